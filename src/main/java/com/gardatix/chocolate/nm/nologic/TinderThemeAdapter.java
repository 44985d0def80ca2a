/*
 * Renders stored notification records as list rows for the chat-head service, and turns each row
 * into a small control panel for the notification it shows. getView inflates one of two row
 * layouts and caches its views in a ViewHolder kept as the row's tag. It fills the header and body
 * from the record's text fields, skipping repeated text, and resolves the app icon and label
 * through the PackageManager. It then looks up the live StatusBarNotification in
 * NLService.recentNotifications to wire inline reply, a big picture and up to five action buttons
 * that fire the notification's PendingIntents. A successful send or action click calls
 * activity.markAsRead(position) and then notifyDataSetChanged, and the row menu passes block or
 * disable choices to IBlockDisableApp.
 */
package com.gardatix.chocolate.nm.nologic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TinderThemeAdapter extends BaseAdapter {

	/**
	 * Host service: it is the Context for system services, the package manager and the theme, and
	 * it owns markAsRead, which the click handlers call by row position.
	 */
	public ChatHeadService activity;

	/**
	 * Held by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged. getView, getCount, getItem and the menu click all index into it by
	 * position.
	 */
	public List<NotificationModel> mFeedItems;
	/**
	 * Created lazily on the first inflation and reused for every later row.
	 */
	public LayoutInflater inflater;

	/**
	 * Compared with THEME_DEFAULT and THEME_TINDER to choose the row layout and whether
	 * appIconBlur is bound.
	 */
	public int themeCode;

	/**
	 * Receives the block and disable choices from each row's popup menu.
	 */
	public IBlockDisableApp iBlockDisableApp;

	/**
	 * Resolved once in the constructor, so a later theme change does not reach rows bound by this
	 * adapter.
	 */
	public final int unreadTextColor;

	public final int readTextColor;

	/**
	 * Caches view lookups once per inflated row; recycled rows get it back through getTag and skip
	 * findViewById.
	 */
	public static class ViewHolder {

		public TextView title;
		public TextView time;

		public TextView appName;
		public ImageView appIcon;
		public LinearLayout main;
		public ImageView lockIcon;
		public LinearLayout appIconBlur;

		public TextView content;
		public ImageView menu;

		public ImageView image;

		public LinearLayout replayMain;
		public EditText replayText;
		public ImageView send;

		public HorizontalScrollView actionsMain;
		public TextView action1;
		public TextView action2;
		public TextView action3;
		public TextView action4;
		public TextView action5;
		/**
		 * Holds the same five buttons as action1 to action5, so the action loop can index a button
		 * by the notification's action index.
		 */
		public TextView[] actions = new TextView[5];

		public View hlAboveActions;

		/**
		 * Private, so rows get holders only from getView in the enclosing adapter.
		 */
		private ViewHolder() {}

	}


	/**
	 * Stores the inputs and resolves both text colors from the host theme. resolveAttribute with
	 * resolveRefs true follows references, and value.data is kept as the color int.
	 */
	public TinderThemeAdapter(ChatHeadService activity, IBlockDisableApp iBlockDisableApp, List<NotificationModel> mFeedItems, int themeCode) {

		this.activity = activity;

		this.iBlockDisableApp = iBlockDisableApp;

		this.mFeedItems = mFeedItems;

		this.themeCode = themeCode;

		final TypedValue value = new TypedValue ();
		this.activity.getTheme ().resolveAttribute (R.attr.unreadTextColor, value, true);
		unreadTextColor = value.data;

		final TypedValue value2 = new TypedValue ();
		this.activity.getTheme ().resolveAttribute (R.attr.readTextColor, value2, true);
		readTextColor = value2.data;

	}

	/**
	 * Binds one row. It inflates or recycles the view, then resets every visibility the previous
	 * item might have left: lock icon, reply area, picture, actions row and buttons. Only then
	 * does it show what the current item and its live notification support.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A null convertView means no recycled row is available, so a layout is inflated and a
		// fresh holder is stored as its tag.
		if (convertView == null) {

			if (inflater == null) {
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			if (themeCode == Constants.THEME_DEFAULT) {
				convertView = inflater.inflate(R.layout.default_notification_item, parent,
						false);
			} else if (themeCode == Constants.THEME_TINDER) {
				convertView = inflater.inflate(R.layout.tinder_notification_item, parent, false);
			}

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.notification_title);

			viewHolder.time = (TextView) convertView.findViewById(R.id.time);

			viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);

			viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);

			// Both layouts hold the lock icon; appIconBlur is bound only for theme 1.
			viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock_icon);
			if(themeCode == Constants.THEME_TINDER) {
				viewHolder.appIconBlur = (LinearLayout) convertView.findViewById(R.id.notification_main);
			}

			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_notification_content);

			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);

			viewHolder.main = (LinearLayout) convertView.findViewById(R.id.notification_main);

			viewHolder.replayMain = (LinearLayout) convertView.findViewById(R.id.rl_reply_main);
			viewHolder.replayText = (EditText) convertView.findViewById(R.id.tv_replay_text);
			viewHolder.send = (ImageView) convertView.findViewById(R.id.b_send_reply);

			viewHolder.menu = (ImageView) convertView.findViewById(R.id.item_menu);

			viewHolder.actionsMain = (HorizontalScrollView) convertView.findViewById(R.id.sv_actions);
			viewHolder.action1 = (TextView) convertView.findViewById(R.id.tv_action1);
			viewHolder.action2 = (TextView) convertView.findViewById(R.id.tv_action2);
			viewHolder.action3 = (TextView) convertView.findViewById(R.id.tv_action3);
			viewHolder.action4 = (TextView) convertView.findViewById(R.id.tv_action4);
			viewHolder.action5 = (TextView) convertView.findViewById(R.id.tv_action5);

			viewHolder.hlAboveActions = (View) convertView.findViewById(R.id.v_empty_space_above_actions);

			viewHolder.actions[0] = viewHolder.action1;
			viewHolder.actions[1] = viewHolder.action2;
			viewHolder.actions[2] = viewHolder.action3;
			viewHolder.actions[3] = viewHolder.action4;
			viewHolder.actions[4] = viewHolder.action5;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The position indexes mFeedItems directly and must be below getCount.
		final NotificationModel currentItem = mFeedItems.get(position);

		// Shown only when the key is exactly this literal; a null key hides the icon.
		if(currentItem.getKey() != null && currentItem.getKey().equals("KEY_NOTIFICATION_VIEW_LOCK_SCREEN")) {
			viewHolder.lockIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lockIcon.setVisibility(View.GONE);
		}

		// Only an isUnread value of exactly 1 counts as unread; any other value gets the read
		// color. The colors are set on every bind because recycled rows keep the previous item's
		// colors.
		if (currentItem.getIsUnread() == 1) {
			viewHolder.title.setTextColor(unreadTextColor);
			viewHolder.time.setTextColor(unreadTextColor);
			viewHolder.appName.setTextColor(unreadTextColor);
			viewHolder.content.setTextColor(unreadTextColor);
		} else {
			viewHolder.title.setTextColor(readTextColor);
			viewHolder.time.setTextColor(readTextColor);
			viewHolder.appName.setTextColor(readTextColor);
			viewHolder.content.setTextColor(readTextColor);
		}

		viewHolder.title.setVisibility(View.VISIBLE);

		viewHolder.time.setText(Utils.getDateFromMills(currentItem.getPostTime()));

		// Acts as an accumulator of text already shown. The first non-empty value of title, ticker
		// or titleBig becomes the header and seeds it, and the body then skips any field this
		// string already contains.
		String title = "";
		viewHolder.title.setText(title);

		if (!Utils.isEmpty(currentItem.getTitle())) {
			title += currentItem.getTitle();
			viewHolder.title.setText(currentItem.getTitle());
		} else if (!Utils.isEmpty(currentItem.getTicker())) {
			title += currentItem.getTicker();
			viewHolder.title.setText(currentItem.getTicker());
		} else if (!Utils.isEmpty(currentItem.getTitleBig())) {
			title += currentItem.getTitleBig();
			viewHolder.title.setText(currentItem.getTitleBig());
		}

		// Body text, built from titleBig, ticker, subText, bigText, text and extraLines in that
		// order, each followed by a newline. For example, title "Anna", ticker "Anna" and text
		// "hi" give header "Anna"; the ticker is skipped because "Anna" contains it, and the body
		// is "hi\n".
		StringBuffer msg = new StringBuffer();

		if(currentItem.getTitleBig() != null && !currentItem.getTitleBig().isEmpty() && !title.contains(currentItem.getTitleBig())) {
			msg.append(currentItem.getTitleBig());
			msg.append("\n");
			// Each appended field is added to the accumulator, so a later field that repeats it is
			// skipped too.
			title += currentItem.getTitleBig();
		}

		if (currentItem.getTicker() != null && !currentItem.getTicker().isEmpty() && !title.contains(currentItem.getTicker())) {
			msg.append(currentItem.getTicker());
			msg.append("\n");
			title += currentItem.getTicker();
		}

		if(currentItem.getSubText() != null && !currentItem.getSubText().isEmpty() && !title.contains(currentItem.getSubText())) {
			msg.append(currentItem.getSubText());
			msg.append("\n");
			title += currentItem.getSubText();
		}

		if(currentItem.getBigText() != null && !currentItem.getBigText().isEmpty() && !title.contains(currentItem.getBigText())) {
			msg.append(currentItem.getBigText());
			msg.append("\n");
			title += currentItem.getBigText();
		}

		if(currentItem.getText() != null && !currentItem.getText().isEmpty() && !title.contains(currentItem.getText())) {
			msg.append(currentItem.getText());
			msg.append("\n");
			title += currentItem.getText();
		}

		// extraLines is not added to the accumulator. For this one package name no newline follows
		// it; every other package gets one.
		if (currentItem.getExtraLines() != null && !currentItem.getExtraLines().isEmpty() && !title.contains(currentItem.getExtraLines())) {
			if(currentItem.getPackageName().equals("com.whatsapp")) {
				msg.append(currentItem.getExtraLines());
			} else {
				msg.append(currentItem.getExtraLines());
				msg.append("\n");
			}
		}

		// Drops the last character when the buffer holds more than one, which after the
		// newline-ended appends is the trailing newline: "hi\n" becomes "hi".
		try {
			if(msg.length() > 1) {
				msg = msg.replace((msg.length() - 1), msg.length(), "");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		String packageName = currentItem.getPackageName();
		// If the package cannot be found, the row shows the default icon and getAppName's "NA".
		try {
			ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);

			Drawable icon = activity.getPackageManager().getApplicationIcon(applicationInfo);

			CharSequence applicationName = activity.getPackageManager().getApplicationLabel(applicationInfo);

			viewHolder.appIcon.setImageDrawable(icon);

			viewHolder.appName.setText(applicationName.toString());

			// When the first row is unread and the chat head uses the circle style, the static
			// chat-head image takes this app's icon.
			if(position == 0 && currentItem.getIsUnread() == 1) {
				if (NHeadContext.getInstance().getStyleCode() == Constants.NHEAD_STYLE_CODE_CIRCLE) {
					ChatHeadService.chatHeadImage.setImageDrawable(icon);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			viewHolder.appIcon.setImageDrawable(activity.getPackageManager().getDefaultActivityIcon());
			viewHolder.appName.setText(getAppName(packageName));
		}

		viewHolder.content.setText(msg.toString());

		// Hidden on every bind; it is shown again below only when a reply-capable action is found.
		viewHolder.replayMain.setVisibility(View.GONE);

		// Null when the notification is not in the recent map. In that case the row shows no reply
		// box, picture or action buttons, and the earlier listeners are not replaced.
		final StatusBarNotification sbn = NLService.recentNotifications.get(Utils.getKey(currentItem));

		// Set when the wearable path below finds a reply action, so the standard-action pass does
		// not overwrite the reply hint or the send listener.
		boolean replayFound = false;
		if(sbn != null) {

			// If not able to get extras on this device, then no action are possible
			if(sbn.getNotification().extras != null) {
				Bundle extras = sbn.getNotification().extras;
				// The wearable extension bundle is read only when it exists; notifications without
				// it go straight to the picture and action handling.
				if(extras.get("android.wearable.EXTENSIONS") != null) {
					// Look for actions

					Notification notification = sbn.getNotification();

					List<NotificationCompat.Action> actions = new ArrayList<>();
					ArrayList<Notification> pages = new ArrayList<>();


					// read the actions and pages of the wearable extension
					Bundle notificationExtras = notification.extras;
					Bundle wearableBundle = notificationExtras != null ? notificationExtras.getBundle("android.wearable.EXTENSIONS") : null;
					if (wearableBundle != null) {
						// Wearable actions are taken from WearableExtender only when the bundle
						// has an "actions" list.
						ArrayList<Parcelable> actionList = wearableBundle.getParcelableArrayList("actions");
						if (actionList != null) {
							actions.addAll(new NotificationCompat.WearableExtender(notification).getActions());
						}
						Parcelable[] pageArray = wearableBundle.getParcelableArray("pages");
						Notification[] notifications;
						// A pages array not typed as Notification[] is copied element by element
						// into one and written back under the same key.
						if (pageArray instanceof Notification[] || pageArray == null) {
							notifications = (Notification[]) pageArray;
						} else {
							notifications = new Notification[pageArray.length];
							for (int i = 0; i < pageArray.length; i++) {
								notifications[i] = (Notification) pageArray[i];
							}
							wearableBundle.putParcelableArray("pages", notifications);
						}
						if (notifications != null) {
							Collections.addAll(pages, notifications);
						}
					}

					// Every wearable action with at least one remote input shows the reply box and
					// sets its title as the hint. The loop does not stop, so the last such
					// action's title is the one shown.
					for(NotificationCompat.Action act : actions) {
						if(act != null) {
							if(act.getRemoteInputs() != null) {
								final RemoteInput[] actionList = act.getRemoteInputs();

								RemoteInput[] remoteInputs = new RemoteInput[actionList.length];

								// Sets replayFound when act.getRemoteInputs() is non-null and non-empty. This
								// makes the per-action reply setup below skip, so the send button
								// keeps the wearable listener.
								if (actionList.length > 0) {
									remoteInputs[0] = actionList[0];
									viewHolder.replayMain.setVisibility(View.VISIBLE);
									viewHolder.replayText.setHint(act.title);
									replayFound = true;
								}
							}
						}
					}

					final ViewHolder finalViewHolder = viewHolder;
					// Reads the wearable actions again at click time rather than using the
					// bind-time list. It sends the typed text to the first action whose
					// PendingIntent fires; a CanceledException is logged and the loop moves on to
					// the next action.
					viewHolder.send.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Notification notification = sbn.getNotification();

							List<NotificationCompat.Action> actions = new ArrayList<>();
							ArrayList<Notification> pages = new ArrayList<>();


							Bundle notificationExtras = notification.extras;
							Bundle wearableBundle = notificationExtras != null ? notificationExtras.getBundle("android.wearable.EXTENSIONS") : null;
							if (wearableBundle != null) {
								ArrayList<Parcelable> actionList = wearableBundle.getParcelableArrayList("actions");
								if (actionList != null) {
									actions.addAll(new NotificationCompat.WearableExtender(notification).getActions());
								}
								Parcelable[] pageArray = wearableBundle.getParcelableArray("pages");
								Notification[] notifications;
								if (pageArray instanceof Notification[] || pageArray == null) {
									notifications = (Notification[]) pageArray;
								} else {
									notifications = new Notification[pageArray.length];
									for (int i = 0; i < pageArray.length; i++) {
										notifications[i] = (Notification) pageArray[i];
									}
									wearableBundle.putParcelableArray("pages", notifications);
								}
								if (notifications != null) {
									Collections.addAll(pages, notifications);
								}
							}

							for(NotificationCompat.Action act : actions) {
								if(act != null) {
									if(act.getRemoteInputs() != null) {
										final RemoteInput[] actionList = act.getRemoteInputs();

										RemoteInput[] remoteInputs = new RemoteInput[actionList.length];

										Intent localIntent = new Intent();
										localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										Bundle localBundle = new Bundle();

										int remoteInputCount = actionList.length;

										int i = 0;
										// Every entry of act.getRemoteInputs() gets the same typed text under its
										// own result key, in a bundle of its own; the posted
										// notification's extras stay as they are.
										for (int in = 0; in < remoteInputCount; ++in) {
											remoteInputs[i] = actionList[in];
											localBundle.putCharSequence(remoteInputs[i].getResultKey(), finalViewHolder.replayText.getText().toString());
											++i;
										}
										// Attaches the bundle as remote-input results on the
										// fill-in intent, so the receiving app reads the typed
										// text under its result keys.
										RemoteInput.addResultsToIntent(remoteInputs, localIntent, localBundle);

										try {
											// Fires with the service as Context and localIntent as
											// the fill-in. On success it clears the box, shows a
											// toast, hides the keyboard, marks the row read,
											// refreshes the list and leaves the loop.
											act.actionIntent.send(activity, 0, localIntent);
											finalViewHolder.replayText.setText("");
											Toast.makeText(activity, "Sent", Toast.LENGTH_SHORT).show();
											hideKeyboard(finalViewHolder.replayText);
											activity.markAsRead(position);
											notifyDataSetChanged();
											break;
										} catch (PendingIntent.CanceledException e) {
											Log.e("NDialogAdapter",
													"replyToLastNotification error: " + e.getLocalizedMessage());
										}
									}
								}
							}
						}
					});
				}
			}
		}

		// Hidden on every bind; shown only when the live notification's extras carry
		// EXTRA_PICTURE, whose value is cast to a Bitmap.
		viewHolder.image.setVisibility(View.GONE);
		// show the notification's big picture below the text
		if(sbn != null && sbn.getNotification() != null) {
			Bundle extras = sbn.getNotification().extras;
			if(extras.containsKey(Notification.EXTRA_PICTURE)) {

				Bitmap image = (Bitmap) extras.get(Notification.EXTRA_PICTURE);

				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.image.setImageBitmap(image);
			}
		}

		// The actions row and its divider start hidden. They appear only when a plain action
		// button is shown, and the row also appears for a reply action when no wearable reply was
		// found.
		viewHolder.actionsMain.setVisibility(View.GONE);
		viewHolder.hlAboveActions.setVisibility(View.GONE);

		if(sbn != null) {
			final Notification.Action[] actions = sbn.getNotification().actions;
			if(actions != null && actions.length != 0) {

				// All five buttons are hidden first because a recycled row may still show buttons
				// from its earlier item.
				viewHolder.action1.setVisibility(android.view.View.GONE);
				viewHolder.action2.setVisibility(android.view.View.GONE);
				viewHolder.action3.setVisibility(android.view.View.GONE);
				viewHolder.action4.setVisibility(android.view.View.GONE);
				viewHolder.action5.setVisibility(android.view.View.GONE);

				final int actionLength = actions.length;
				// Walks the notification's actions by index, using NotificationCompat.getAction to
				// get each one with its remote inputs.
				for(int j = 0; j < actionLength; j++) {
					// A null result for position j skips that action, and its button stays hidden, as
					// does a plain action past the five buttons.
					NotificationCompat.Action action = NotificationCompat.getAction(sbn.getNotification(), j);

					// no action available
					if(action == null || action.getRemoteInputs() == null && j >= viewHolder.actions.length)
						continue;

					// action without reply option
					if(action.getRemoteInputs() == null) {

						// A plain action is shown on the button with the same index. The row and
						// divider become visible, and the button shows the title from the platform
						// action array.
						if(viewHolder.actionsMain != null && viewHolder.actionsMain.getVisibility() != View.VISIBLE) {
							viewHolder.actionsMain.setVisibility(View.VISIBLE);
						}

						viewHolder.actions[j].setVisibility(View.VISIBLE);
						viewHolder.hlAboveActions.setVisibility(View.VISIBLE);
						viewHolder.actions[j].setText(actions[j].title);
						// Copied into a final local so the click listener can index the platform
						// action array.
						final int actionIndex = j;
						// A click marks the row read and refreshes the list before firing the
						// action's PendingIntent with no fill-in intent. A cancelled intent is
						// only printed.
						viewHolder.actions[j].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									activity.markAsRead(position);
									notifyDataSetChanged();
									actions[actionIndex].actionIntent.send();
								} catch (PendingIntent.CanceledException e) {
									e.printStackTrace();
								}
							}
						});
					} else { // action with reply option
						// Reply actions are wired only when the wearable path found none. Each one
						// replaces the send listener, so the last reply action in the array is the
						// one the send button targets.
						if(!replayFound) {
							if(viewHolder.actionsMain != null && viewHolder.actionsMain.getVisibility() != View.VISIBLE) {


								viewHolder.actionsMain.setVisibility(View.VISIBLE);
							}

							final RemoteInput[] actionList = action.getRemoteInputs();

							RemoteInput[] remoteInputs = new RemoteInput[actionList.length];

							// The hint is set only when the action has at least one remote input;
							// an empty array still replaces the send listener.
							if (actionList.length > 0) {
								remoteInputs[0] = actionList[0];
								viewHolder.replayMain.setVisibility(View.VISIBLE);
								viewHolder.replayText.setHint(action.title);
							}

							final ViewHolder finalViewHolder = viewHolder;
							// Same send procedure as the wearable listener, but for this single
							// captured action. Every remote input receives the same typed text,
							// and a CanceledException is only logged.
							viewHolder.send.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									final RemoteInput[] actionList = action.getRemoteInputs();

									RemoteInput[] remoteInputs = new RemoteInput[actionList.length];

									Intent localIntent = new Intent();
									localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle localBundle = new Bundle();

									int remoteInputCount = actionList.length;

									int i = 0;
									for (int in = 0; in < remoteInputCount; ++in) {
										remoteInputs[i] = actionList[in];
										localBundle.putCharSequence(remoteInputs[i].getResultKey(), finalViewHolder.replayText.getText().toString());
										++i;
									}
									RemoteInput.addResultsToIntent(remoteInputs, localIntent, localBundle);

									try {
										action.actionIntent.send(activity, 0, localIntent);
										finalViewHolder.replayText.setText("");
										Toast.makeText(activity, "Sent", Toast.LENGTH_SHORT).show();
										hideKeyboard(finalViewHolder.replayText);
										activity.markAsRead(position);
										notifyDataSetChanged();
									} catch (PendingIntent.CanceledException e) {
										Log.e("NDialogAdapter",
												"replyToLastNotification error: " + e.getLocalizedMessage());
									}
								}
							});
						}
					}
				}
			}
		}

		// The menu anchors at the app name view, and its choices go to IBlockDisableApp.
		final ViewHolder finalViewHolder = viewHolder;
		viewHolder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(activity, finalViewHolder.appName);
				MenuInflater menuInflater = popup.getMenuInflater();
				menuInflater.inflate(R.menu.item_menu, popup.getMenu());

				// Read at click time, so it names whatever item holds this position in the list
				// when the menu opens.
				final String pkgName = mFeedItems.get(position).getPackageName();

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// Block passes FLAG_BLOCK and disable passes FLAG_DISABLE, both with true
						// as the third argument. Each toast uses getAppName, which can read "NA".
						if (item.getItemId() == R.id.block_nhead_for_this_app) {

							iBlockDisableApp.blockOrDisableApp(pkgName, Constants.FLAG_BLOCK, true);
							Toast.makeText(activity, getAppName(pkgName) + " " + activity.getString(R.string.notifications_blocked), Toast.LENGTH_LONG).show();

						} else if (item.getItemId() == R.id.disable_nhead_for_this_app) {

							iBlockDisableApp.blockOrDisableApp(pkgName, Constants.FLAG_DISABLE, true);
							Toast.makeText(activity, activity.getString(R.string.nhead_disabled_for) + " " + getAppName(pkgName), Toast.LENGTH_LONG).show();

						}

						// Returns true for every item, so each click counts as handled, including
						// ids that match neither branch.
						return true;
					}
				});

				popup.show();
			}
		});

		// Only when the host package matches this name and the row is the first one; the only
		// effect is a log line.
		if ("com.gardatix.chocolate.nm".equalsIgnoreCase(activity.getPackageName())) {
			if (position == 0) {
				Log.i("tinder theme", "Loading add");
			}
		}

		return convertView;
	}

	/**
	 * Toggles the soft keyboard with SHOW_FORCED against the view's application window token; a
	 * null view does nothing.
	 */
	private void displayKeyboard(TextView et) {
		if (et != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow (et.getApplicationWindowToken (), InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Hides the soft keyboard for the view's window. The send handlers call it after a successful
	 * reply.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Looks up the app label for a package name. Any exception, including an unknown package,
	 * returns "NA".
	 */
	public String getAppName(String pkgName) {
		try {
			final PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
			return activity.getPackageManager().getApplicationLabel(ai).toString();
		}catch(Exception e) {
			e.printStackTrace();
			return "NA";
		}
	}

	@Override
	public int getCount() {
		// One row per list element; an empty list shows no rows.
		return mFeedItems.size();
	}

	@Override
	public Object getItem(int location) {
		return mFeedItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids change when items are inserted or removed before a
		// row.
		return position;
	}
}
