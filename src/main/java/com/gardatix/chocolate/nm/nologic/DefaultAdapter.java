/*
 * Binds a list of notification records into scrolling cards for the chat-head service. Each card
 * shows a title, merged body text, the app icon and label, the post time, an optional large
 * picture, up to five plain action buttons and one inline reply field. Each bind looks up the live
 * StatusBarNotification kept in NLService.recentNotifications under Utils.getKey of the record;
 * without one, the card shows only the stored text. Reply and action clicks fire the
 * notification's PendingIntents, then call markAsRead on the owning service and redraw the whole
 * list. The list passed to the constructor is kept by reference and changed in place by addItem
 * and removeItem.
 */
package com.gardatix.chocolate.nm.nologic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAdapter extends RecyclerView.Adapter<DefaultAdapter.ViewHolder> {
    /**
     * Owning service, used as the Context for package lookups, toasts, PendingIntent sends and the
     * keyboard service, and as the target of markAsRead after a reply or action click.
     */
    public ChatHeadService activity;
    /**
     * Backing list; an index into it is the adapter position, and getItemId returns that same
     * index.
     */
    public List<NotificationModel> mFeedItems;
    public IBlockDisableApp iBlockDisableApp;
    /**
     * Both colors are resolved once from the service theme in the constructor, so a theme change
     * needs a new adapter to take effect.
     */
    public final int readTextColor;
    public final int unreadTextColor;
    public int themeCode;
    public LayoutInflater inflater;

    public DefaultAdapter(ChatHeadService activity, IBlockDisableApp iBlockDisableApp, List<NotificationModel> mFeedItems, int themeCode) {
        this.activity = activity;
        this.iBlockDisableApp = iBlockDisableApp;
        this.mFeedItems = mFeedItems;
        this.themeCode = themeCode;

        // resolveAttribute is called with resolveRefs true, so a theme attribute that points at a
        // color resource is followed through and data holds the final color value.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.unreadTextColor, typedValue, true);
        unreadTextColor = typedValue.data;
        TypedValue typedValueRead = new TypedValue();
        theme.resolveAttribute(R.attr.readTextColor, typedValueRead, true);
        readTextColor = typedValueRead.data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches each item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.default_notification_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Appends at the end and notifies only the new index. For example, with 3 items the new one
     * lands at index 3 and only index 3 is animated in.
     */
    public void addItem(NotificationModel feedItem) {
        mFeedItems.add(feedItem);
        notifyItemInserted(mFeedItems.size() - 1);
    }


    /**
     * Later items shift down by one. The range-changed call asks RecyclerView to rebind from
     * position onward, because each bound card captures its position in click listeners and the
     * last-card spacer depends on the count.
     */
    public void removeItem(int position) {
        mFeedItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mFeedItems.size());
    }

    /**
     * Returns the PackageManager label for packageName, or the literal "NA" when the lookup
     * throws; for example, an uninstalled package raises NameNotFoundException, which is printed
     * and swallowed.
     */
    public String getAppName(String packageName) {

        String appName = "NA";
        ApplicationInfo app = null;
        try {
            app = activity.getPackageManager().getApplicationInfo(packageName, 0);
            appName = activity.getPackageManager().getApplicationLabel(app).toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Holders are recycled, so every conditional view (lock icon, spacer, reply row, picture,
     * action row) is reset on each bind before it may be turned on again.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final NotificationModel feedItem = mFeedItems.get(position);

        // The lock icon shows only when the key equals that exact marker string; a null key hides
        // it.
        if (feedItem.getKey() != null && feedItem.getKey().equals("KEY_NOTIFICATION_VIEW_LOCK_SCREEN")) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // A record counts as unread only when getIsUnread() is exactly 1; 0 or any other value
        // gets the read color on all four text views.
        if (feedItem.getIsUnread() == 1) {
            holder.title.setTextColor(unreadTextColor);
            holder.time.setTextColor(unreadTextColor);
            holder.appName.setTextColor(unreadTextColor);
            holder.content.setTextColor(unreadTextColor);
        } else {
            holder.title.setTextColor(readTextColor);
            holder.time.setTextColor(readTextColor);
            holder.appName.setTextColor(readTextColor);
            holder.content.setTextColor(readTextColor);
        }

        // Spacer shown only on the last card. With 4 items, only position 3 gets it.
        if (position == getItemCount() - 1) {
            holder.emptySpace.setVisibility(View.VISIBLE);
        } else {
            holder.emptySpace.setVisibility(View.GONE);
        }
        holder.title.setVisibility(View.VISIBLE);
        String time = Utils.getDateFromMills(feedItem.getPostTime());
        holder.time.setText(time);

        // The title is the first non-empty value of title, ticker, titleBig, in that order. The
        // setText("") first clears text left on a recycled holder. The local title string collects
        // every piece shown so far, and the body below uses it to skip duplicates.
        String title = "";
        holder.title.setText(title);
        if (!Utils.isEmpty(feedItem.getTitle())) {
            title = title + (feedItem.getTitle());
            holder.title.setText(feedItem.getTitle());
        } else if (!Utils.isEmpty(feedItem.getTicker())) {
            title = title + (feedItem.getTicker());
            holder.title.setText(feedItem.getTicker());
        } else if (!Utils.isEmpty(feedItem.getTitleBig())) {
            title = title + (feedItem.getTitleBig());
            holder.title.setText(feedItem.getTitleBig());
        }
        // The body takes titleBig, ticker, subText, bigText and text in that order. Each is
        // appended with a newline only when non-empty and not already a substring of what was
        // collected. Example: with title "Anna" and text "Anna: hi", the text is kept because
        // "Anna" does not contain it; with text "Anna" it would be skipped.
        StringBuffer content = new StringBuffer();

        if (feedItem.getTitleBig() != null && !feedItem.getTitleBig().isEmpty() && !title.contains(feedItem.getTitleBig())) {
            content.append(feedItem.getTitleBig());
            content.append("\n");
            title = title + feedItem.getTitleBig();
        }
        if (feedItem.getTicker() != null && !feedItem.getTicker().isEmpty() && !title.contains(feedItem.getTicker())) {
            content.append(feedItem.getTicker());
            content.append("\n");
            title = title + feedItem.getTicker();
        }
        if (feedItem.getSubText() != null && !feedItem.getSubText().isEmpty() && !title.contains(feedItem.getSubText())) {
            content.append(feedItem.getSubText());
            content.append("\n");
            title = title + feedItem.getSubText();
        }
        if (feedItem.getBigText() != null && !feedItem.getBigText().isEmpty() && !title.contains(feedItem.getBigText())) {
            content.append(feedItem.getBigText());
            content.append("\n");
            title = title + feedItem.getBigText();
        }
        if (feedItem.getText() != null && !feedItem.getText().isEmpty() && !title.contains(feedItem.getText())) {
            content.append(feedItem.getText());
            content.append("\n");
            title = title + feedItem.getText();
        }
        // extraLines comes last, so it is checked against the collected text but not added to it.
        // For one hard-coded package name it is appended without the trailing newline.
        if (feedItem.getExtraLines() != null && !feedItem.getExtraLines().isEmpty() && !title.contains(feedItem.getExtraLines())) {
            if (feedItem.getPackageName().equals("com.whatsapp")) {
                content.append(feedItem.getExtraLines());
            } else {
                content.append(feedItem.getExtraLines());
                content.append("\n");
            }
        }

        //Remove last \n
        try {
            // Drops the final character, normally the newline left by the last append. A body of
            // length 0 or 1 is left untouched.
            content = (content.length() > 1) ? content.replace(content.length() - 1, content.length(), "") : content;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // On NameNotFoundException the card falls back to the default activity icon and to
        // getAppName, which yields "NA" for the same missing package.
        String packageName = feedItem.getPackageName();
        ApplicationInfo app = null;
        try {
            app = activity.getPackageManager().getApplicationInfo(packageName, 0);
            Drawable applicationIcon = activity.getPackageManager().getApplicationIcon(app);
            String appName = activity.getPackageManager().getApplicationLabel(app).toString();
            holder.appIcon.setImageDrawable(applicationIcon);
            holder.appName.setText(appName);

            // Only for the first item, while it is unread and the head style is the circle style,
            // the static chat-head image on ChatHeadService also takes this app's icon.
            if (position == 0 && feedItem.getIsUnread() == 1
                    && NHeadContext.getInstance().getStyleCode() == Constants.NHEAD_STYLE_CODE_CIRCLE) {
                ChatHeadService.chatHeadImage.setImageDrawable(applicationIcon);
            }


        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.appIcon.setImageDrawable(activity.getPackageManager().getDefaultActivityIcon());
            holder.appName.setText(getAppName(packageName));
        }

        holder.content.setText(content.toString());
        // The reply row starts hidden and is shown only when an action with remote inputs is found
        // below.
        holder.replayMain.setVisibility(View.GONE);

        // A null result means the notification is not tracked, so no reply field, picture or
        // action buttons appear for this card.
        StatusBarNotification sbn = NLService.recentNotifications.get(Utils.getKey(feedItem));
        boolean repliedToLastNotification = false;
        if (sbn != null) {

            android.os.Bundle extras = sbn.getNotification().extras;
            // The first reply path reads actions from the notification's wearable extensions
            // through NotificationCompat.WearableExtender.
            if (extras != null && extras.get("android.wearable.EXTENSIONS") != null) {

                // Read the actions kept in the wearable extensions bundle
                Notification notification = sbn.getNotification();
                final List<NotificationCompat.Action> actions = new ArrayList<>();
                final ArrayList<Notification> pages = new ArrayList<Notification>();


                Bundle notificationExtras = notification.extras;
                final Bundle wearableBundle = notificationExtras != null
                        ? notificationExtras.getBundle("android.wearable.EXTENSIONS") : null;

                if (wearableBundle != null) {
                    ArrayList<Parcelable> actionList = wearableBundle.getParcelableArrayList("actions");
                    if (actionList != null) {
                        actions.addAll(new NotificationCompat.WearableExtender(notification).getActions());
                    }

                    Parcelable[] parcelables = wearableBundle.getParcelableArray("pages");
                    Notification[] notifications = null;
                    // A pages array that is not already a Notification[] is copied element by
                    // element into one and written back into the bundle; a null array stays null.
                    if (parcelables instanceof Notification[] || parcelables == null) {
                        notifications = (Notification[]) parcelables;
                    } else {
                        notifications = new Notification[parcelables.length];
                        for (int i = 0; i < parcelables.length; i++) {
                            notifications[i] = (Notification) parcelables[i];
                        }
                        wearableBundle.putParcelableArray("pages", notifications);
                    }

                    if (notifications != null) {
                        Collections.addAll(pages, notifications);
                    }

                }

                // For each wearable action with remote inputs, only its first input is used (k <
                // 1). It shows the reply row with the action title as hint and sets the flag that
                // stops the standard-actions loop below from installing its own Send handler. If
                // several actions qualify, the last one's title becomes the hint.
                for (final NotificationCompat.Action action : actions) {
                    if (action != null && (action.getRemoteInputs() != null)) {
                        RemoteInput[] remoteInputs = action.getRemoteInputs();

                        final RemoteInput[] fillInRemoteInputs = new RemoteInput[remoteInputs.length];
                        for (int k = 0; k < remoteInputs.length && k < 1; k++) {
                            final RemoteInput remoteInput = remoteInputs[k];
                            fillInRemoteInputs[k] = remoteInput;
                            holder.replayMain.setVisibility(View.VISIBLE);
                            holder.replayText.setHint(action.title);
                            repliedToLastNotification = true;
                        }


                    }
                }

                // The click re-reads the wearable bundle from sbn instead of reusing the lists
                // built above. It sends the typed text to the first action with remote inputs
                // that takes it.
                holder.send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sbn is the notification found at bind time, so a notification reposted
                        // later under the same key is not seen by this click.
                        Notification notification = sbn.getNotification();
                        final List<NotificationCompat.Action> actions = new ArrayList<>();
                        final ArrayList<Notification> pages = new ArrayList<Notification>();


                        Bundle notificationExtras = notification.extras;
                        final Bundle wearableBundle = notificationExtras != null
                                ? notificationExtras.getBundle("android.wearable.EXTENSIONS") : null;

                        if (wearableBundle != null) {
                            ArrayList<Parcelable> actionList = wearableBundle.getParcelableArrayList("actions");
                            if (actionList != null) {
                                actions.addAll(new NotificationCompat.WearableExtender(notification).getActions());
                            }

                            Parcelable[] parcelables = wearableBundle.getParcelableArray("pages");
                            Notification[] notifications = null;
                            if (parcelables instanceof Notification[] || parcelables == null) {
                                notifications = (Notification[]) parcelables;
                            } else {
                                notifications = new Notification[parcelables.length];
                                for (int i = 0; i < parcelables.length; i++) {
                                    notifications[i] = (Notification) parcelables[i];
                                }
                                wearableBundle.putParcelableArray("pages", notifications);
                            }

                            if (notifications != null) {
                                Collections.addAll(pages, notifications);
                            }

                        }

                        // Each action with remote inputs gets a fresh Intent, and the same typed
                        // text is stored under every one of its input result keys. The break after
                        // a successful send stops the loop; a CanceledException is logged and the
                        // next qualifying action is tried.
                        for (final NotificationCompat.Action action : actions) {
                            if (action != null && (action.getRemoteInputs() != null)) {
                                Intent intent = null;
                                RemoteInput[] remoteInputs = action.getRemoteInputs();

                                // fillInRemoteInputs has remoteInputs.length slots and i advances
                                // with k, so every slot is filled before the results are added.
                                final RemoteInput[] fillInRemoteInputs = new RemoteInput[remoteInputs.length];
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final Bundle localBundle = new Bundle();
                                int i = 0;
                                for (int k = 0; k < remoteInputs.length; k++) {
                                    final RemoteInput remoteInput = remoteInputs[k];
                                    fillInRemoteInputs[i++] = remoteInput;
                                    // The reply text goes into a bundle of its own under each
                                    // input's result key; sbn's extras stay as posted.
                                    localBundle.putCharSequence(remoteInput.getResultKey(), holder.replayText.getText().toString());
                                }

                                // The inputs collected above and localBundle go to RemoteInput.addResultsToIntent with
                                // the new intent before it is sent.
                                RemoteInput.addResultsToIntent(fillInRemoteInputs, intent, localBundle);

                                try {
                                    // The service is passed as the Context with request code 0 and
                                    // the filled intent. On success the field is cleared, a toast
                                    // shown, the keyboard hidden, the captured position marked
                                    // read and the whole list redrawn.
                                    action.actionIntent.send(activity,
                                            0, intent);
                                    holder.replayText.setText("");
                                    Toast.makeText(activity, "Sent", Toast.LENGTH_SHORT).show();
                                    hideKeyboard(holder.replayText);
                                    activity.markAsRead(position);
                                    notifyDataSetChanged();
                                    break;
                                } catch (PendingIntent.CanceledException e) {
                                    Log.e("NDialogAdapter", "replyToLastNotification error: " + e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                });

            }
        }


        // The large picture is read from EXTRA_PICTURE and cast to Bitmap; without that key the
        // image view stays hidden.
        holder.image.setVisibility(View.GONE);
        if (sbn != null && sbn.getNotification() != null) {
            android.os.Bundle extras = sbn.getNotification().extras;
            if (extras.containsKey(android.app.Notification.EXTRA_PICTURE)) {
                Bitmap decodedString = (Bitmap) extras.get(android.app.Notification.EXTRA_PICTURE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(decodedString);
            }
        }

        // The action row and its divider start hidden and are turned on only when at least one
        // button is filled below.
        holder.actionsMain.setVisibility(View.GONE);
        holder.hlAboveActions.setVisibility(View.GONE);

        if (sbn != null) {
            android.app.Notification.Action[] actions = sbn.getNotification().actions;
            if (actions != null && actions.length != 0) {
                // All five button slots are hidden first, so buttons left over from a recycled
                // card never show.
                holder.action1.setVisibility(View.GONE);
                holder.action2.setVisibility(View.GONE);
                holder.action3.setVisibility(View.GONE);
                holder.action4.setVisibility(View.GONE);
                holder.action5.setVisibility(View.GONE);

                // The platform action array is walked by index, and each entry is converted with
                // NotificationCompat.getAction to check for remote inputs. A plain action keeps
                // its own index as its slot: a reply action at index 0 leaves slot 0 hidden, and
                // the next plain action goes in slot 1.
                for (int i = 0, count = actions.length; i < count; i++) {
                    NotificationCompat.Action action = NotificationCompat.getAction(sbn.getNotification(), i);
                    if (action != null && action.getRemoteInputs() == null && i < holder.actions.length) {
                        if (holder.actionsMain != null && holder.actionsMain.getVisibility() != View.VISIBLE) {
                            holder.actionsMain.setVisibility(View.VISIBLE);
                        }
                        final int j = i;
                        // holder.actions has five slots, so later plain actions get no button.
                        holder.actions[i].setVisibility(View.VISIBLE);
                        holder.hlAboveActions.setVisibility(View.VISIBLE);
                        holder.actions[i].setText(actions[i].title);
                        // A click marks the item read and redraws before sending the action's
                        // PendingIntent with no fill-in intent; a cancelled intent is only
                        // printed.
                        holder.actions[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    activity.markAsRead(position);
                                    notifyDataSetChanged();
                                    actions[j].actionIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else if (action != null && (action.getRemoteInputs() != null)) {
                        if (!repliedToLastNotification) {
                            if (holder.actionsMain != null && holder.actionsMain.getVisibility() != View.VISIBLE) {
                                holder.actionsMain.setVisibility(View.VISIBLE);
                            }
                            final NotificationCompat.Action action1 = action;
                            RemoteInput[] remoteInputs = action.getRemoteInputs();

                            final RemoteInput[] fillInRemoteInputs = new RemoteInput[remoteInputs.length];                            final Bundle localBundle = sbn.getNotification().extras;
                            for (int k = 0; k < remoteInputs.length && k < 1; k++) {
                                final RemoteInput remoteInput = remoteInputs[k];
                                fillInRemoteInputs[k] = remoteInput;
                                holder.replayMain.setVisibility(View.VISIBLE);
                                holder.replayText.setHint(action.title);
                            }

                            // Send fills and fires only action1, with the same result-key filling
                            // as the wearable path but no fallback to another action if the send
                            // is cancelled.
                            holder.send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    if (action1 != null && (action1.getRemoteInputs() != null)) {
                                        Intent intent = null;
                                        RemoteInput[] remoteInputs = action1.getRemoteInputs();

                                        final RemoteInput[] fillInRemoteInputs = new RemoteInput[remoteInputs.length];
                                        intent = new Intent();
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        final Bundle localBundle = new Bundle();
                                        int i = 0;
                                        for (int k = 0; k < remoteInputs.length; k++) {
                                            final RemoteInput remoteInput = remoteInputs[k];
                                            fillInRemoteInputs[i++] = remoteInput;
                                            localBundle.putCharSequence(remoteInput.getResultKey(), holder.replayText.getText().toString());
                                        }

                                        RemoteInput.addResultsToIntent(fillInRemoteInputs, intent, localBundle);

                                        try {
                                            action1.actionIntent.send(activity,
                                                    0, intent);
                                            holder.replayText.setText("");
                                            Toast.makeText(activity, "Sent", Toast.LENGTH_SHORT).show();
                                            hideKeyboard(holder.replayText);
                                            activity.markAsRead(position);
                                            notifyDataSetChanged();
                                        } catch (PendingIntent.CanceledException e) {
                                            Log.e("NDialogAdapter", "replyToLastNotification error: " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

            }
        }


        // The popup is anchored on the app name, and the package is read from mFeedItems at the
        // position captured at bind time when the menu opens.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, holder.appName);
                popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());
                final String pkgName = mFeedItems.get(position).getPackageName();
                PopupMenu.OnMenuItemClickListener mListener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Block and disable both call the callback with true and differ only in
                        // the flag constant and the wording of the toast.
                        if (item.getItemId() == R.id.block_nhead_for_this_app) {
                            iBlockDisableApp.blockOrDisableApp(pkgName, Constants.FLAG_BLOCK, true);
                            Toast.makeText(activity, getAppName(pkgName) + " " + activity.getString(R.string.notifications_blocked), Toast.LENGTH_LONG).show();
                            return true;
                        } else if (item.getItemId() == R.id.disable_nhead_for_this_app) {
                            iBlockDisableApp.blockOrDisableApp(pkgName, Constants.FLAG_DISABLE, true);
                            Toast.makeText(activity, activity.getString(R.string.nhead_disabled_for) + " " + getAppName(pkgName), Toast.LENGTH_LONG).show();
                            return true;
                        }

                        // Any other menu item is also reported as handled, so no item click falls
                        // through to other handlers.
                        return true;
                    }
                };
                popup.setOnMenuItemClickListener(mListener);
                popup.show();


            }
        });
    }


    /**
     * This count also decides which card gets the bottom spacer.
     */
    @Override
    public int getItemCount() {
        return mFeedItems.size();
    }

    /**
     * An item's id is its current index, so it changes when an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each card's views once, so later binds only set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time, appName, content;
        public LinearLayout main;
        public LinearLayout replayMain;
        public ImageView appIcon;
        public ImageView image, menu;
        /**
         * Holds the same five views as action1 to action5, so notification action i can be placed
         * with actions[i].
         */
        public TextView[] actions = new TextView[5];
        public View emptySpace;
        public EditText replayText;
        public ImageView send;
        public ImageView lockIcon;
        public HorizontalScrollView actionsMain;
        public LinearLayout appIconBlur;

        public View hlAboveActions;
        public TextView action1;
        public TextView action2;
        public TextView action3;
        public TextView action4;
        public TextView action5;


        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.notification_title);
            time = (TextView) itemView.findViewById(R.id.time);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            content = (TextView) itemView.findViewById(R.id.tv_notification_content);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            lockIcon = (ImageView) itemView.findViewById(R.id.iv_lock_icon);

            main = (LinearLayout) itemView.findViewById(R.id.notification_main);
            replayMain = (LinearLayout) itemView.findViewById(R.id.rl_reply_main);
            replayText = (EditText) itemView.findViewById(R.id.tv_replay_text);
            send = (ImageView) itemView.findViewById(R.id.b_send_reply);
            menu = (ImageView) itemView.findViewById(R.id.item_menu);
            emptySpace = itemView.findViewById(R.id.v_empty_space);

            actionsMain = (HorizontalScrollView) itemView.findViewById(R.id.sv_actions);
            action1 = (TextView) itemView.findViewById(R.id.tv_action1);
            action2 = (TextView) itemView.findViewById(R.id.tv_action2);
            action3 = (TextView) itemView.findViewById(R.id.tv_action3);
            action4 = (TextView) itemView.findViewById(R.id.tv_action4);
            action5 = (TextView) itemView.findViewById(R.id.tv_action5);

            // The order maps action index i to tv_action(i+1); changing it changes which button
            // shows which action.
            actions[0] = action1;
            actions[1] = action2;
            actions[2] = action3;
            actions[3] = action4;
            actions[4] = action5;

            hlAboveActions = itemView.findViewById(R.id.v_empty_space_above_actions);

        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, using flags 0.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
