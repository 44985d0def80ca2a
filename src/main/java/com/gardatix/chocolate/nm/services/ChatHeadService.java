/*
 * onCreate applies the stored skin, loads the style, theme and time-format codes into
 * NHeadContext, opens the store and registers with EventBus. onStartCommand builds the head
 * windows once, through createHead, and then turns each intent into a NotificationModel that it
 * stores, reloads and shows. The notifications list is shared with whichever adapter createHead
 * picked and with the paging listener, and refreshList rebuilds it from store page 0. EventBus
 * messages from NLService delete or mark rows and open the panel. onDestroy removes the windows,
 * cancels pending runnables and closes the store.
 */
package com.gardatix.chocolate.nm.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.overlay.SwipeDeleteCallback;
import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.DefaultAdapter;
import com.gardatix.chocolate.nm.nologic.EndlessScrollListener;
import com.gardatix.chocolate.nm.nologic.IBlockDisableApp;
import com.gardatix.chocolate.nm.nologic.MessageEvent;
import com.gardatix.chocolate.nm.nologic.NHeadContext;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.TinderThemeAdapter;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification head. Each notification NLService passes is stored in NotificationStore and
 * shown over other apps as a head with the unread count, its title and text beside it for the
 * chosen show time. The head can be dragged, snaps to the nearer edge, and a long press shows a
 * close zone that stops the service. A tap opens the list panel.
 */
public class ChatHeadService extends Service implements IBlockDisableApp, View.OnTouchListener {

    /** The service's theme for each skin code, NHEAD_SKINS_KEY 0 to 4. */
    public static final int[] SKIN_THEMES = {R.style.DefaultTheme, R.style.DarkTheme, R.style.GreenTheme, R.style.OrangeTheme, R.style.BlackTheme};
    /** The head's colour for each style code: circle, rectangle, black bubble, white bubble, green. */
    public static final int[] STYLE_COLORS = {0xFFECEFF1, 0xFF3F51B5, 0xFF000000, 0xFFFFFFFF, 0xFF43A047};
    /**
     * In milliseconds. An ACTION_UP sooner than this cancels the runnable, so the close zone never
     * appears.
     */
    public static final long LONG_PRESS_TIME = 300;

    /**
     * Static and replaced on each createHead, so it always points at the newest head's icon.
     */
    public static ImageView chatHeadImage;
    public static int notificationCount;

    public WindowManager windowManager;
    public Point screenSize = new Point();
    public SharedPreference preference;
    public NotificationStore store;
    /**
     * Created with the service, so it runs the hide and long-press runnables on the main thread.
     * onDestroy clears it.
     */
    public Handler handler = new Handler();
    public View headView, headContentView, messageView, panelView, closeZoneView;
    public TextView countView, messageTitle, messageText;
    public WindowManager.LayoutParams panelParams;
    public RecyclerView recyclerView;
    public ListView listView;
    public DefaultAdapter defaultAdapter;
    public TinderThemeAdapter tinderAdapter;
    public EndlessScrollListener scrollListener;
    public List<NotificationModel> notifications = new ArrayList<>();
    /**
     * headOnRight is set by placeOnEdge and read by onTouch and snapToEdge to decide which way x
     * counts.
     */
    public boolean isPanelShown, longPressed, inCloseZone, headOnRight;
    /**
     * Recorded on ACTION_DOWN. Each move is measured from these values, not from the previous
     * event.
     */
    public int touchStartX, touchStartY, startParamX, startParamY;
    public int itemBackground;
    public Paint paint = new Paint();

    /** Hides the message beside the head and gives the head its inactive transparency. */
    public Runnable hideMessageRunnable = new Runnable() {
        public void run() {
            messageView.setVisibility(View.GONE);
            // The stored percent becomes an alpha. For example, 60 gives 0.6.
            headView.setAlpha(Utils.getAlphaPercentage(preference) / 100f);
        }
    };

    public Runnable longPressRunnable = new Runnable() {
        public void run() {
            longPressed = true;
            closeZoneView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preference = SharedPreference.getInstance(this);
        int skin = preference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY);
        // setTheme must come before resolveAttribute so the attribute resolves against the chosen
        // skin. A code past the array falls back to the default theme.
        setTheme(skin < SKIN_THEMES.length ? SKIN_THEMES[skin] : R.style.DefaultTheme);
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.itemBackground, value, true);
        // data holds the resolved colour value of itemBackground for this skin.
        itemBackground = value.data;

        // the screens set these only on a change, so they are loaded here
        NHeadContext.getInstance().setStyleCode(preference.getSharedPrefInt(Constants.NHEAD_STYLE_KEY));
        NHeadContext.getInstance().setThemeCode(preference.getSharedPrefInt(Constants.NHEAD_THEME_KEY));
        NHeadContext.getInstance().setTimeFormatCode(preference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT));

        store = new NotificationStore(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Measured once. Edge snapping, the close zone and the panel height all use this size.
        windowManager.getDefaultDisplay().getSize(screenSize);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service.
        Bundle extras = intent == null ? null : intent.getExtras();
        // the music head shows Google Play Music's notifications instead of the list
        if (extras != null && Utils.GOOGLE_PLAY_MUSIC_PKG_NAME.equals(extras.getString("package_name"))) {
            startService(new Intent(this, MusicHeadService.class).putExtras(extras));
            if (headView == null) {
                // stopSelf(startId) stops the service only if no later start has come in. A
                // running head keeps the service alive.
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        // headView stays null until createHead runs, so the windows are added once per service
        // instance.
        if (headView == null) {
            createHead();
        }
        // a sticky restart comes without an intent: the head shows the stored list
        if (extras == null) {
            refreshList();
            return START_STICKY;
        }

        NotificationModel model = new NotificationModel();
        if (extras.getBoolean(Utils.TEST)) {
            model.setTitle("Testing");
            model.setPackageName(getPackageName());
            model.setPostTime(System.currentTimeMillis());
            // A test key is unique to the millisecond, so repeated tests do not collide.
            model.setKey(Utils.TEST + model.getPostTime());
        } else {
            model.setTicker(extras.getString("ticker_text"));
            model.setKey(extras.getString("notification_key"));
            model.setTag(extras.getString("notification_tag"));
            model.setId(extras.getInt("notification_id"));
            model.setTitle(extras.getString("notification_title"));
            model.setTitleBig(extras.getString("notification_title_big"));
            model.setExtraLines(extras.getString("POSTS_COLUMN_EXTRA_LINESsd"));
            model.setText(extras.getString("notification_text"));
            model.setSubText(extras.getString("notification_subText"));
            model.setInfoText(extras.getString("notification_infoText"));
            model.setSummaryText(extras.getString("notification_summaryText"));
            model.setBigText(extras.getString("notification_bigText"));
            model.setPeople(extras.getString("extra_people_ssd"));
            model.setPackageName(extras.getString("package_name"));
            model.setPostTime(extras.getLong("post_time"));
            model.setContentIntent((PendingIntent) extras.getParcelable("HEAD_POS_Y"));
        }
        // a repost of a listed notification is not stored twice
        if (!extras.getBoolean("DONT_COUNT") && !notifications.contains(model)) {
            store.insertNotification(model);
        }
        // Reloading before showMessage lets the badge include the new row by the time the message
        // appears.
        refreshList();
        showMessage(model);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending hide or long-press runnables would otherwise touch views after they are removed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (headView != null) {
            // The panel is its own window, so it is removed first. The head and close zone exist
            // only if createHead ran.
            hidePanel();
            windowManager.removeView(headView);
            windowManager.removeView(closeZoneView);
        }
        store.close();
    }

    public WindowManager.LayoutParams overlayParams(int width, int height, int flags) {
        // NO_LIMITS lets a dragged head reach past the screen edge. The lock-screen flag is read
        // on each call, so only newly created windows follow a change.
        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (preference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN)) {
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        return new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
    }

    public void createHead() {
        LayoutInflater inflater = LayoutInflater.from(this);
        headView = inflater.inflate(R.layout.chat_head, null);
        headContentView = headView.findViewById(R.id.fl_head);
        chatHeadImage = (ImageView) headView.findViewById(R.id.iv_chat_head);
        countView = (TextView) headView.findViewById(R.id.tv_count);
        messageView = headView.findViewById(R.id.ll_message);
        messageTitle = (TextView) headView.findViewById(R.id.tv_message_title);
        messageText = (TextView) headView.findViewById(R.id.tv_message_text);

        int style = NHeadContext.getInstance().getStyleCode();
        GradientDrawable shape = new GradientDrawable();
        // Only the rectangle code gives a rectangle; every other style code gets an oval.
        shape.setShape(style == Constants.NHEAD_STYLE_CODE_RECTANGLE ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setColor(STYLE_COLORS[style]);
        headContentView.setBackground(shape);

        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The side comes from the stored x. On a 1080-wide screen, 1000 is past 540, so the head
        // goes right. An unset value reads 0, which puts the head at the left and top.
        placeOnEdge(params, preference.getSharedPrefInt("HEAD_POS_X") > screenSize.x / 2);
        params.y = preference.getSharedPrefInt("HEAD_POS_Y");
        windowManager.addView(headView, params);
        headView.setOnTouchListener(this);

        closeZoneView = inflater.inflate(R.layout.close_zone, null);
        closeZoneView.setVisibility(View.GONE);
        // NOT_TOUCHABLE lets touches pass through. The zone only marks the spot, and isInCloseZone
        // tests the coordinates.
        WindowManager.LayoutParams closeParams = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(closeZoneView, closeParams);

        panelView = inflater.inflate(R.layout.chat_head_list, null);
        // The panel is 70 percent of the screen height; on a 1920-high screen that is 1344.
        // NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it.
        panelParams = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, screenSize.y * 70 / 100, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        panelParams.gravity = Gravity.BOTTOM;
        recyclerView = (RecyclerView) panelView.findViewById(R.id.rv_notifications);
        listView = (ListView) panelView.findViewById(R.id.lv_notifications);
        // Only one of the two adapters is ever created, and refreshList relies on this to pick the
        // one to notify.
        if (NHeadContext.getInstance().getThemeCode() == Constants.THEME_TINDER) {
            tinderAdapter = new TinderThemeAdapter(this, this, notifications, Constants.THEME_TINDER);
            listView.setAdapter(tinderAdapter);
            listView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            defaultAdapter = new DefaultAdapter(this, this, notifications, Constants.THEME_DEFAULT);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(defaultAdapter);
            new ItemTouchHelper(new SwipeDeleteCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)).attachToRecyclerView(recyclerView);
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // Appends the next stored page and reports only the new range. With 20 rows
                    // loaded and 20 more fetched, the range starts at 20 with a count of 20.
                    int start = notifications.size();
                    notifications.addAll(store.getNotificationPage(page));
                    defaultAdapter.notifyItemRangeInserted(start, notifications.size() - start);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Shows the item's title and text beside the head for the chosen show time (0: it stays),
     * unless only the count is to show; then the head turns inactive.
     */
    public void showMessage(NotificationModel model) {
        // An empty title falls back to the ticker text.
        messageTitle.setText(Utils.isEmpty(model.getTitle()) ? model.getTicker() : model.getTitle());
        messageText.setText(model.getText());
        // Cancelling the pending hide gives each new message its full show time, and the head
        // returns to full opacity.
        handler.removeCallbacks(hideMessageRunnable);
        headView.setAlpha(1f);
        if (preference.getSharedPrefBoolean(Constants.NHEAD_IS_SHOW_ONLY_NCOUNT)) {
            hideMessageRunnable.run();
            return;
        }
        messageView.setVisibility(View.VISIBLE);
        // The stored setting is an index into hideTimeOutArray, and the value found there is the
        // delay in milliseconds.
        int showTime = Constants.hideTimeOutArray[preference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME)];
        if (showTime > 0) {
            handler.postDelayed(hideMessageRunnable, showTime);
        }
    }

    /**
     * Reloads the first page from the store and updates the badge and, in circle style, the head's
     * icon.
     */
    public void refreshList() {
        // Pages loaded by scrolling are dropped. resetState lets paging start again after page 0.
        notifications.clear();
        notifications.addAll(store.getNotificationPage(0));
        if (scrollListener != null) {
            scrollListener.resetState();
        }
        if (defaultAdapter != null) {
            defaultAdapter.notifyDataSetChanged();
        } else {
            tinderAdapter.notifyDataSetChanged();
        }
        showCount();
        // Uses the icon of the app that owns the first listed row.
        if (notificationCount > 0 && NHeadContext.getInstance().getStyleCode() == Constants.NHEAD_STYLE_CODE_CIRCLE) {
            try {
                chatHeadImage.setImageDrawable(getPackageManager().getApplicationIcon(notifications.get(0).getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** Shows the unread count on the badge, which hides at 0. */
    public void showCount() {
        notificationCount = getUnreadCount();
        // The badge is capped at MAX_DISPLY_NOTIFY_COUNT, while notificationCount keeps the real
        // number.
        countView.setText(String.valueOf(Math.min(notificationCount, Constants.MAX_DISPLY_NOTIFY_COUNT)));
        countView.setVisibility(notificationCount > 0 ? View.VISIBLE : View.GONE);
    }

    public int getUnreadCount() {
        // Counts unread rows across the whole table, not only the loaded page.
        return (int) DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "notifications", "is_unread = ?", new String[]{"1"});
    }

    /**
     * Marks the item read (or deletes it, with delete after read) and has NLService cancel its
     * notification. The badge shows the new count, and with auto close the head closes once
     * nothing is unread.
     */
    public void markAsRead(int position) {
        NotificationModel notification = notifications.get(position);
        if (preference.getSharedPrefBoolean(Constants.KEY_IS_DELETE_AFTER_READ)) {
            store.deleteNotification(notification, false);
        } else {
            store.updateUnreadState(notification, 0, false);
        }
        // The in-memory model is updated as well, so the list matches the store without a reload.
        notification.setIsUnread(0);
        EventBus.getDefault().post(new MessageEvent.ChatHeadToNLServiceMSG(notification));
        showCount();
        if (preference.getSharedPrefBoolean(Constants.KEY_IS_AUTO_CLOSE_NHEAD) && notificationCount == 0) {
            // Stopping runs onDestroy, which removes all the windows.
            stopSelf();
        }
    }

    public void deleteNotification(int position) {
        NotificationModel notification = notifications.get(position);
        // Removes the stored row and tells NLService. The notifications list and adapter are not
        // changed here.
        store.deleteNotification(notification, false);
        EventBus.getDefault().post(new MessageEvent.ChatHeadToNLServiceMSG(notification));
    }

    /**
     * Code 1 (the item menu's block) blocks the app, code 2 disables the head for it.
     */
    @Override
    public void blockOrDisableApp(String pkgName, int code, boolean apply) {
        if (code == Constants.FLAG_BLOCK) {
            store.blockApp(pkgName);
        } else if (code == Constants.FLAG_DISABLE) {
            store.disableApp(pkgName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(MessageEvent.NLServiceToChatHeadMSG event) {
        NotificationModel message = event.getMessage();
        // These package names act as command markers from the widget, not as real apps.
        if ("appWidgetRead".equals(message.getPackageName())) {
            notifications.clear();
            // Loads every row, with no limit, so that markAsRead's positions index into the full
            // set.
            notifications.addAll(store.queryNotifications(0, Integer.MAX_VALUE));
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getIsUnread() == 1) {
                    markAsRead(i);
                }
            }
        } else if ("appWidgetDelete".equals(message.getPackageName())) {
            // A null where clause deletes every row. ClearAllMSG then tells the other subscribers.
            store.getWritableDatabase().delete("notifications", null, null);
            EventBus.getDefault().post(new MessageEvent.ClearAllMSG("appWidgetDelete"));
        } else if ("appWidgetShowNList".equals(message.getPackageName())) {
            showPanel();
        } else {
            // removed from the status bar: by key, or by tag and id on an old OS
            store.deleteNotification(message, false);
        }
        // The views and adapters exist only after createHead, so the refresh is skipped before
        // then.
        if (headView != null) {
            refreshList();
        }
    }

    public void showPanel() {
        // The flag keeps the panel from being added twice; adding a view that is already added
        // throws.
        if (headView != null && !isPanelShown) {
            isPanelShown = true;
            refreshList();
            windowManager.addView(panelView, panelParams);
        }
    }

    public void hidePanel() {
        if (isPanelShown) {
            isPanelShown = false;
            windowManager.removeView(panelView);
        }
    }

    public void snapToEdge(int x) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) headView.getLayoutParams();
        // The side is chosen from the finger's x, and the head jumps to that screen edge.
        placeOnEdge(params, x > screenSize.x / 2);
        windowManager.updateViewLayout(headView, params);
        // the circle's place on the screen, which tells createHead the edge
        preference.putSharedPrefInt("HEAD_POS_X", headOnRight ? screenSize.x - headContentView.getWidth() : 0);
        // Saves the current y position so createHead puts a new head back at the same height.
        preference.putSharedPrefInt("HEAD_POS_Y", params.y);
    }

    /**
     * Puts the window at the left or the right edge. On the right it grows to the left: the circle
     * stays at the screen's edge and the message shows on its left.
     */
    public void placeOnEdge(WindowManager.LayoutParams params, boolean onRight) {
        headOnRight = onRight;
        params.gravity = Gravity.TOP | (onRight ? Gravity.RIGHT : Gravity.LEFT);
        // Zeroing x puts the window against the chosen edge. The message is re-added at index 0 on
        // the right, so it sits left of the circle.
        params.x = 0;
        ((ViewGroup) headView).removeView(messageView);
        ((ViewGroup) headView).addView(messageView, onRight ? 0 : 1);
    }

    /**
     * The close zone: the bottom centre of the screen, one and a half heads wide each side.
     */
    public boolean isInCloseZone(int x, int y) {
        // With a head 100 pixels wide the zone reaches 150; on a 1080 by 1920 screen that is x
        // from 390 to 690 with y at 1770 or more.
        int zoneSize = headContentView.getWidth() * 3 / 2;
        return Math.abs(x - screenSize.x / 2) <= zoneSize && y >= screenSize.y - zoneSize;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) headView.getLayoutParams();
        // Raw coordinates are relative to the screen, so they stay steady while the window itself
        // moves.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                startParamX = params.x;
                startParamY = params.y;
                handler.postDelayed(longPressRunnable, LONG_PRESS_TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                // The zone only counts after a long press. While the finger is inside it, the head
                // stops following.
                inCloseZone = longPressed && isInCloseZone(x, y);
                if (!inCloseZone) {
                    // from the right edge the window's x counts to the left
                    params.x = startParamX + (headOnRight ? touchStartX - x : x - touchStartX);
                    params.y = startParamY + y - touchStartY;
                    windowManager.updateViewLayout(headView, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release before LONG_PRESS_TIME cancels the close zone before it shows.
                handler.removeCallbacks(longPressRunnable);
                longPressed = false;
                closeZoneView.setVisibility(View.GONE);
                if (inCloseZone) {
                    inCloseZone = false;
                    stopSelf();
                } else if (Math.abs(x - touchStartX) < Utils.dipToPixels(this, 10) && Math.abs(y - touchStartY) < Utils.dipToPixels(this, 10)) {
                    if (isPanelShown) {
                        hidePanel();
                    } else {
                        showPanel();
                    }
                } else {
                    snapToEdge(x);
                }
                break;
        }
        // Returning true consumes every event, so the head gets the whole gesture.
        return true;
    }
}
