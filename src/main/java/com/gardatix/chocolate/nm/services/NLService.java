/*
 * Receives every posted notification and decides whether to show it in a chat head or leave it
 * alone, based on the mute preference, its flags, its showWhen extra and the package rule maps
 * from NotificationFilter. A shown notification has its text extras copied into an Intent that
 * starts ChatHeadService. Unless the keep preference is set, the original is then dismissed: after
 * a 2 s background delay when the screen is interactive, or later through the static queue that
 * cancelQueuedNotifications flushes. EventBus messages let the chat head side dismiss one or all
 * notifications, and removals are posted back only when notifications are kept. A clipboard
 * listener, attached according to a preference, forwards copied text to CopyHeadService.
 */
package com.gardatix.chocolate.nm.services;

import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Keep;
import android.util.Log;

import com.gardatix.chocolate.nm.services.NotificationFilter;
import app.overlay.ClipboardChangeListener;

import com.gardatix.chocolate.nm.UserPresentBroadcastReceiver;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.MessageEvent;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NLService extends NotificationListenerService implements UserPresentBroadcastReceiver.UserPresentListener {

    public String tag = NLService.class.getSimpleName();
    /**
     * Notifications posted while the screen was off and not kept. The list is static, so it is
     * shared by every instance of the service, and only cancelQueuedNotifications empties it.
     */
    public static List<StatusBarNotification> queuedNotifications = new ArrayList<StatusBarNotification>();
    /**
     * Keyed by package+id+tag on old OS versions and by the notification key otherwise. Because
     * one entry is dropped when size exceeds 30 before each put, the map holds at most 31 entries.
     */
    public static Map<String, StatusBarNotification> recentNotifications = new HashMap<String, StatusBarNotification>();
    public SharedPreference sharedPreference;
    /**
     * Supplies the blocked and IP rule maps, both keyed by package name, that onNotificationPosted
     * checks.
     */
    public NotificationFilter notificationFilter;
    /**
     * Registered in onCreate, and unregistered in both onUnbind and onDestroy.
     */
    public UserPresentBroadcastReceiver userPresentReceiver;
    /** The one clipboard listener that updateClipboardListener keeps attached; null when none is. */
    public ClipboardChangeListener clipboardListener;

    /**
     * Builds a readable dump of a bundle, recursing into nested bundles and printing arrays with
     * Arrays.toString. For example, keys a=1 and b=int[]{1,2} give "Bundle[a=other=1, b=[1, 2]]",
     * in keySet iteration order.
     */
    public String bundleToString(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        builder.append("Bundle[");
        // A null bundle, top-level or nested, prints as "Bundle[null]".
        if (bundle == null) {
            builder.append("null");
        } else {
            boolean first = true;
            for (String key : bundle.keySet()) {
                // The first flag puts ", " only between entries, never before the first one.
                if (!first) {
                    builder.append(", ");
                }
                builder.append(key).append('=');
                Object value = bundle.get(key);
                if (value instanceof int[]) {
                    builder.append(Arrays.toString((int[])value));
                } else if (value instanceof byte[]) {
                    builder.append(Arrays.toString((byte[]) value));
                } else if (value instanceof boolean[]) {
                    builder.append(Arrays.toString((boolean[]) value));
                } else if (value instanceof short[]) {
                    builder.append(Arrays.toString((short[]) value));
                } else if (value instanceof long[]) {
                    builder.append(Arrays.toString((long[]) value));
                } else if (value instanceof float[]) {
                    builder.append(Arrays.toString((float[]) value));
                } else if (value instanceof double[]) {
                    builder.append(Arrays.toString((double[]) value));
                } else if (value instanceof String[]) {
                    builder.append(Arrays.toString((String[]) value));
                } else if (value instanceof CharSequence[]) {
                    builder.append(Arrays.toString((CharSequence[]) value));
                } else if (value instanceof Parcelable[]) {
                    builder.append(Arrays.toString((Parcelable[]) value));
                } else if (value instanceof Bundle) {
                    builder.append(bundleToString((Bundle) value));
                } else if (value instanceof Bundle[]) {
                    Bundle[] bundles = (Bundle[]) value;
                    for (int indStr = 0; indStr < bundles.length; indStr++) {
                        builder.append(bundleToString(bundles[indStr]));
                    }
                } else {
                    // A null value makes toString throw; the exception is caught, so the key is
                    // still printed followed by "=" and nothing else.
                    try {
                        builder.append("other=" + value.toString());
                    } catch (Exception ex) {
                        // a null or unprintable value is skipped
                    }
                }
                first = false;
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Called through the listener set in onCreate; it flushes whatever was queued while the screen
     * was off.
     */
    @Override
    public void onUserPresent() {
        Log.i(tag, "onUpdate");
        cancelQueuedNotifications();
    }

    /**
     * Synchronized on the service. It returns early, leaving the queue untouched, when the screen
     * is off, mute is on, or notifications are kept. Otherwise it dismisses each queued
     * notification and always empties the list. sharedPreference must already be set, because the
     * keep check is not guarded.
     */
    public synchronized void cancelQueuedNotifications() {

        boolean isMute = false;
        try {
            // If reading the mute flag fails, it stays false and flushing goes ahead.
            isMute = sharedPreference.getSharedPrefBoolean(Utils.IS_MUTE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        // The queue is only flushed while the device is in use.
        boolean isScreenOff = false;

        // isScreenOn is used below API 20 and isInteractive from 20 on; the else branch covers
        // every other level.
        if (Build.VERSION.SDK_INT < 20) {
            isScreenOff = !powerManager.isScreenOn();
        } else if (Build.VERSION.SDK_INT >= 20) {
            isScreenOff = !powerManager.isInteractive();
        }

        if (isScreenOff) {
            return;
        }

        if (isMute) {
            return;
        }

        // With keep enabled, queued notifications are left in both the list and the status bar.
        if (sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS)) {
            return;
        }

        try {
            for (StatusBarNotification queuedNotification : queuedNotifications) {

                // Below API 21, a notification is cancelled by package, tag and id, since the
                // key-based call exists only from 21.
                if (Build.VERSION.SDK_INT < 21) {
                    cancelNotification(queuedNotification.getPackageName(), queuedNotification.getTag(),
                            queuedNotification.getId());
                } else {
                    cancelNotification(queuedNotification.getKey());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The list is cleared in finally, so if one cancel throws, the entries after it are
            // dropped without being cancelled.
            queuedNotifications.clear();
        }

    }

    /**
     * Runs from onCreate and from every onStartCommand. Enabled, it swaps the old listener for a
     * new one; disabled, it detaches the listener and nulls the field. Any failure, such as
     * sharedPreference being unset, is swallowed.
     */
    public void updateClipboardListener() {
        try {

            boolean clipboardPersist = sharedPreference.getSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD);

            final ClipboardManager clipboardManager = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboardPersist) {

                // The listener attached before is replaced, so one clip is forwarded once. The
                // preference is also read again on every clip change.
                clipboardManager.removePrimaryClipChangedListener(clipboardListener);
                // The assignment inside the call stores the new listener in the field, so the next
                // update or onDestroy removes this same instance.
                clipboardManager.addPrimaryClipChangedListener(clipboardListener = new ClipboardChangeListener() {
                    @Override
                    public void onPrimaryClipChanged() {

                        boolean clipboardPersist = sharedPreference.getSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD);

                        if (!clipboardPersist) {
                            return;
                        }

                        String copiedText;
                        try {
                            // Throws when there is no clip, the clip has no items, or the first
                            // item has no text; the catch then forwards an empty string.
                            copiedText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            copiedText = "";
                        }
                        // The Intent gives CopyHeadService the fixed title "Clipboard", the app's
                        // own package name and the trimmed text.
                        Intent chatHeadServiceIntent = new Intent(getApplicationContext(), CopyHeadService.class);
                        chatHeadServiceIntent.putExtra(Utils.TEST, false);
                        chatHeadServiceIntent.putExtra("ticker_text",
                                copiedText.trim());
                        chatHeadServiceIntent.putExtra("notification_id",
                                -1);
                        chatHeadServiceIntent.putExtra("notification_title",
                                "Clipboard");

                        chatHeadServiceIntent.putExtra("package_name", getApplicationContext().getPackageName());
                        // Repeating the key replaces the earlier -1, so the service receives
                        // Constants.COPY_NOTIFICATION_ID.
                        chatHeadServiceIntent.putExtra("notification_id", Constants.COPY_NOTIFICATION_ID);
                        // Wall-clock millis at the clip change, standing in for a notification
                        // post time.
                        chatHeadServiceIntent.putExtra("post_time",
                                Calendar.getInstance().getTimeInMillis()
                        );
                        startService(chatHeadServiceIntent);



                    }
                });

            } else {
                clipboardManager.removePrimaryClipChangedListener(clipboardListener);
                clipboardListener = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {


            if (sharedPreference == null) {
                sharedPreference = SharedPreference.getInstance(this);
            }

            sharedPreference.putSharedPrefBoolean("HAS_NOTIFICATION_ACCESS", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreference = SharedPreference.getInstance(this);
        notificationFilter = new NotificationFilter(this);

        EventBus.getDefault().register(this);


        updateClipboardListener();

        userPresentReceiver = new UserPresentBroadcastReceiver();
        // One receiver gets screen on, screen off and user present broadcasts; setListener links
        // it back to onUserPresent.
        IntentFilter intentFilterTwo = new IntentFilter("android.intent.action.SCREEN_ON");
        intentFilterTwo.addAction("android.intent.action.SCREEN_OFF");

        intentFilterTwo.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(userPresentReceiver, intentFilterTwo);
        userPresentReceiver.setListener(this);

    }


    @Override
    public void onDestroy() {



        super.onDestroy();
        Log.i(tag, "onDestroy");

        try {
            if (userPresentReceiver != null) {
                unregisterReceiver(userPresentReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);

    }

    @Override
    public void onListenerConnected() {
        Log.i(tag, "onListenerConnected");
        cancelQueuedNotifications();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(MessageEvent.ChatHeadToNLServiceMSG event) {
        NotificationModel message = event.getMessage();

        Log.i("key received from chat head service", message.getPackageName());
        if (android.os.Build.VERSION.SDK_INT < 21) {
            cancelNotification(message.getPackageName(),
                    message.getTag(), message.getId());
        } else {
            cancelNotification(message.getKey());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onMessage(MessageEvent.ClearAllMSG event) {
        cancelAllNotifications();


    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {


        Bundle bundle = notification.getNotification().extras;

        Log.i(tag, "**********  onNotificationPosted");


        boolean isMute = false;
        // With mute on, nothing is forwarded, cancelled or queued.
        isMute = sharedPreference.getSharedPrefBoolean(Utils.IS_MUTE);

        if (isMute) {
            return;
        }

        Intent i = new Intent(this, ChatHeadService.class);
        i.putExtra(Utils.TEST, false);


        Notification newNotification = notification.getNotification();
        // Group summaries are skipped, so only their child notifications are forwarded.
        boolean isFilteredNotification = (newNotification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;


        if (!notification.isClearable() || notification.isOngoing() || isFilteredNotification) {
            return;
        }

        // A missing android.showWhen key passes this check. When the key is present and false, the
        // notification is dropped unless it comes from this app's own package.
        if (!bundle.containsKey("android.showWhen")) {

        } else {
            boolean isShowWhen = bundle.getBoolean("android.showWhen");
            try {
                if (!getApplicationContext().getPackageName().equals(notification.getPackageName())) {
                    if (!isShowWhen) {
                        Log.i("NLService", "showWhen is false, so returning");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only whether a package is present in a map matters; the Integer values are not read
        // here.
        Map<String, Integer> blockedRules = this.notificationFilter.getBlockedRules();
        Map<String, Integer> iPRules = this.notificationFilter.getIpRules();
        boolean isIPRuleNotification =
                iPRules.containsKey(notification.getPackageName());
        // IP rule packages are neither forwarded nor cancelled. This check runs first, so a
        // package found in both maps is left alone.
        if (isIPRuleNotification) {
            return;
        }

        boolean isBlockedNotification = blockedRules.containsKey(notification.getPackageName());
        // Blocked packages are dismissed from the status bar without being forwarded.
        if (isBlockedNotification) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                cancelNotification(notification.getPackageName(),
                        notification.getTag(), notification.getId());
            } else {
                cancelNotification(notification.getKey());
            }
            return;
        }

        // Set to 1 only when the ticker text is non-empty; otherwise it stays 0.
        int isValidNotification = 0;
        if (notification.getNotification().tickerText != null &&
                !Utils.isEmpty(notification.getNotification().tickerText + "")) {
            isValidNotification = 1;
            i.putExtra("ticker_text",
                    notification.getNotification().tickerText
            );
        }


        // Below API 21 there is no key, so one is made from the clock. The (int) cast keeps the
        // low 32 bits of the millis, so the value can be negative.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            i.putExtra("notification_tag",
                    notification.getTag()
            );
            i.putExtra("notification_id",
                    notification.getId()
            );

            i.putExtra("notification_key",
                    (int) System.currentTimeMillis() + ""
            );
        } else {
            i.putExtra("notification_key",
                    notification.getKey()
            );
        }
        // Each extra is copied only when Utils.isEmpty reports a value, and CharSequence values
        // are flattened with toString.
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_TITLE))) {
            i.putExtra("notification_title",
                    bundle.get(Notification.EXTRA_TITLE).toString()
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_TITLE_BIG))) {
            i.putExtra("notification_title_big",
                    bundle.get(Notification.EXTRA_TITLE_BIG).toString()
            );
        }
        // Each line is followed by a newline, so lines "a" and "b" become "a\nb\n".
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_TEXT_LINES))) {
            String lineslines = "";
            for (int iStr = 0; iStr < bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length; iStr++) {
                lineslines += bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[iStr].toString() + "\n";
            }
            i.putExtra("POSTS_COLUMN_EXTRA_LINESsd",
                    lineslines
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_TEXT))) {
            i.putExtra("notification_text",
                    bundle.get(Notification.EXTRA_TEXT).toString()
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_SUB_TEXT))) {
            i.putExtra("notification_subText",
                    bundle.get(Notification.EXTRA_SUB_TEXT).toString()
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_INFO_TEXT))) {
            i.putExtra("notification_infoText",
                    bundle.get(Notification.EXTRA_INFO_TEXT).toString()
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_SUMMARY_TEXT))) {
            i.putExtra("notification_summaryText",
                    bundle.get(Notification.EXTRA_SUMMARY_TEXT).toString()
            );
        }
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_BIG_TEXT))) {
            i.putExtra("notification_bigText",
                    bundle.get(Notification.EXTRA_BIG_TEXT).toString()
            );
        }
        // Each person is followed by ":separator:", so two entries x and y give
        // "x:separator:y:separator:".
        if (!Utils.isEmpty(bundle.get(Notification.EXTRA_PEOPLE))) {
            String peopleStr = "";
            int localInt = 0;
            for (; localInt < bundle.getCharSequenceArray(Notification.EXTRA_PEOPLE).length; localInt++) {
                peopleStr += bundle.getCharSequenceArray(Notification.EXTRA_PEOPLE)[localInt].toString() + ":separator:";
            }
            i.putExtra("extra_people_ssd",
                    peopleStr
            );
        }
        // Written for every API level; below 21 this puts the same tag again.
        i.putExtra("notification_tag",
                notification.getTag()
        );

        i.putExtra("package_name", notification.getPackageName());
        i.putExtra("post_time",
                notification.getPostTime()
        );

        // Carries the notification's contentIntent PendingIntent, which can be null, under the
        // HEAD_POS_Y key.
        i.putExtra("HEAD_POS_Y",
                notification.getNotification().contentIntent
        );

        boolean keepNotifications = false;
        keepNotifications = sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS);
        boolean onScreenFlicker = false;
        onScreenFlicker = sharedPreference.getSharedPrefBoolean(Constants.NHEAD_FIX_SOUND_ISSUE);

        // Every notification that reaches this point passes, since isValidNotification is either 0
        // or 1.
        if (isValidNotification >= 0) {

            i.putExtra("DONT_COUNT", false);

            this.startService(i);
            // Removing the first key in HashMap order before the put caps the map: 31 entries
            // become 30, then 31 again after the put.
            if (recentNotifications.size() > 30) {
                // drop one entry to keep the map bounded
                recentNotifications.remove(recentNotifications.keySet().iterator().next());
            }
            // On old OS versions the key is package, id and tag concatenated, so package p with id
            // 5 and a null tag gives "p5null".
            if (Utils.isOldOS()) {
                recentNotifications.put(notification.getPackageName() +
                                notification.getId() + notification.getTag(),
                        notification);
            } else {
                recentNotifications.put(notification.getKey(),
                        notification);
            }
            // When the screen is interactive, the original is dismissed after the task's delay.
            // Otherwise it waits in the queue until onUserPresent or onListenerConnected flushes
            // it.
            if (!keepNotifications) {
                PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = false;

                if (Build.VERSION.SDK_INT < 20) {


                    isScreenOn = powerManager.isScreenOn();

                } else if (Build.VERSION.SDK_INT >= 20) {
                    isScreenOn = powerManager.isInteractive();
                }

                if (isScreenOn) {
                    // A new task is created for each notification, and the id is passed as a
                    // string because the task's parameters are Strings.
                    NotificationClearTask nct = new NotificationClearTask();
                    if (Build.VERSION.SDK_INT < 21) {
                        nct.execute(notification.getPackageName(), notification.getTag(),
                                notification.getId() + "");
                    } else {
                        nct.execute(notification.getKey());
                    }

                } else {

                    queuedNotifications.add(notification);

                }

            }

        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        Log.i(tag, "********** onNOtificationRemoved " + notification.toString());
        Log.i(tag, "ID :" + notification.getId() + "t" + notification.getPackageName());


        // removals are only forwarded to the chat head when notifications are kept
        boolean keepNotifications = false;
        keepNotifications = sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS);
        if (!keepNotifications) {
            return;
        }
        if (!Utils.isOldOS()) {
            super.onNotificationRemoved(notification);
        }

        NotificationModel notificationModel = new NotificationModel();
        if (Utils.isOldOS()) {
            notificationModel.setTag(notification.getTag());
            notificationModel.setId(notification.getId());
        } else {
            notificationModel.setKey(notification.getKey());
        }
        notificationModel.setPackageName(notification.getPackageName());
        MessageEvent.NLServiceToChatHeadMSG msg =
                new MessageEvent.NLServiceToChatHeadMSG(notificationModel);
        EventBus.getDefault().post(msg);
    }


    /**
     * Every start command refreshes the clipboard listener after a preference change. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updateClipboardListener();
        return START_STICKY;

    }


    @Override
    public boolean onUnbind(Intent intent) {
        try {


            if (sharedPreference == null) {

                sharedPreference = SharedPreference.getInstance(this);
            }

            sharedPreference.putSharedPrefBoolean("HAS_NOTIFICATION_ACCESS", false);


            if (userPresentReceiver != null) {
                unregisterReceiver(userPresentReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }

    /**
     * Sleeps 2000 ms on a background thread and then dismisses one notification. params is [key]
     * from API 21, otherwise [package, tag, id as a string], matching the same SDK split in
     * onNotificationPosted.
     */
    public class NotificationClearTask extends AsyncTask<String, String, String> {
        public String resp;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            publishProgress("Sleeping..."); // Calls onProgressUpdate()

            int time = 2000;

            try {
                Thread.sleep(time);
                resp = "Slept for " + params[0] + " seconds";

                if (android.os.Build.VERSION.SDK_INT >= 21) {

                    cancelNotification(params[0]);

                } else {

                    int idInt = 0;
                    try {
                        // A null or non-numeric id falls back to 0, so notification id 0 of that
                        // package and tag is the one cancelled.
                        if (params[2] != null) {
                            idInt = Integer.parseInt(params[2]);
                        }
                    } catch (Exception e) {
                        idInt = 0;
                    }
                    cancelNotification(params[0], params[1], idInt);
                }

                return resp;
            } catch (InterruptedException e) {
                e.printStackTrace();
                resp = e.getMessage();
                return resp;
            } catch (Exception e) {
                e.printStackTrace();
                resp = e.getMessage();
                return resp;
            }


        }

        @Override
        public void onProgressUpdate(String... text) {

        }

        // -- gets called just after thread completes, running in foreground
        @Override
        public void onPostExecute(String result) {

        }
    }


}
