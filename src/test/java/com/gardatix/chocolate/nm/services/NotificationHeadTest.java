/*
 * Follows a notification from NLService to ChatHeadService. post returns the intent that starts
 * the head, or null when the listener filters the notification out, and head builds the service
 * from that intent. The listener also clears forwarded notifications from the status bar: at once
 * for blocked apps, later for delivered ones, and through the static queuedNotifications while the
 * screen is off. The last test covers the head window's layout after a release at the right edge,
 * and the stored height that a later head reuses.
 */
package com.gardatix.chocolate.nm.services;

import static com.gardatix.chocolate.nm.Heads.app;
import static com.gardatix.chocolate.nm.Heads.builder;
import static com.gardatix.chocolate.nm.Heads.deliver;
import static com.gardatix.chocolate.nm.Heads.head;
import static com.gardatix.chocolate.nm.Heads.listener;
import static com.gardatix.chocolate.nm.Heads.post;
import static com.gardatix.chocolate.nm.Heads.sbn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.Heads;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NotificationHeadTest {

    @Test
    public void postedNotificationReachesTheHeadAndLeavesTheStatusBar() throws Exception {
        NLService listener = listener();
        StatusBarNotification sbn = sbn("com.example.chat", 1, builder("Ann", "See you at noon").build());
        Intent start = post(listener, sbn);
        assertEquals(ChatHeadService.class.getName(), start.getComponent().getClassName());
        ChatHeadService head = head(start);

        assertEquals("Ann", head.notifications.get(0).getTitle());
        // notificationCount is static, so it is shared by every ChatHeadService instance rather
        // than held per head.
        assertEquals(1, ChatHeadService.notificationCount);
        assertEquals("1", head.countView.getText().toString());
        assertEquals("Ann", head.messageTitle.getText().toString());
        assertEquals("See you at noon", head.messageText.getText().toString());
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists the views that have been added, and the head
        // view must be among them.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().contains(head.headView));
        // the same notification posted again is not listed twice
        deliver(head, post(listener, sbn));
        // After the duplicate delivery, the list still holds one notification.
        assertEquals(1, head.notifications.size());

        // cancelled from the status bar two seconds later, on a background thread
        for (int i = 0; i < 50 && listener.getActiveNotifications().length > 0; i++) {
            // The loop polls real time, up to 50 × 100 ms = 5 seconds, because the cancel happens
            // off the main looper.
            Thread.sleep(100);
        }
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void filteredNotificationsDoNotReachTheHead() {
        NLService listener = listener();
        SharedPreference preference = SharedPreference.getInstance(app());
        // Mute filters everything, and it is switched back off so the remaining cases test their
        // own filters.
        preference.putSharedPrefBoolean(Utils.IS_MUTE, true);
        assertNull(post(listener, sbn("com.example.chat", 1, builder("a", "b").build())));
        preference.putSharedPrefBoolean(Utils.IS_MUTE, false);

        // Ongoing notifications, group summaries and notifications without showWhen are each
        // dropped, with post returning null.
        assertNull(post(listener, sbn("com.example.chat", 2, builder("a", "b").setOngoing(true).build())));
        assertNull(post(listener, sbn("com.example.chat", 3, builder("a", "b").setGroup("g").setGroupSummary(true).build())));
        assertNull(post(listener, sbn("com.example.chat", 4, builder("a", "b").setShowWhen(false).build())));
        // this app's own notifications pass even without showWhen
        assertTrue(post(listener, sbn(app().getPackageName(), 5, builder("a", "b").setShowWhen(false).build())) != null);

        // The store records the app lists that the listener checks: one app disabled and one
        // blocked.
        NotificationStore store = new NotificationStore(app());
        store.disableApp("com.example.disabled");
        store.blockApp("com.example.blocked");
        StatusBarNotification disabled = sbn("com.example.disabled", 6, builder("a", "b").build());
        StatusBarNotification blocked = sbn("com.example.blocked", 7, builder("a", "b").build());
        assertNull(post(listener, disabled));
        assertNull(post(listener, blocked));
        // a blocked app's notification is cancelled at once, a disabled app's is left alone
        List<String> active = new ArrayList<>();
        // The keys of the notifications still active show which of the two filtered notifications
        // was cancelled.
        for (StatusBarNotification notification : listener.getActiveNotifications()) {
            active.add(notification.getKey());
        }
        assertTrue(active.contains(disabled.getKey()));
        assertFalse(active.contains(blocked.getKey()));
    }

    @Test
    public void screenOffQueuesTheCancelUntilTheUserIsPresentUnlessNotificationsAreKept() {
        NLService listener = listener();
        PowerManager powerManager = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // While the device is not interactive, the cancel is queued in the static
        // queuedNotifications instead of being done.
        shadowOf(powerManager).setIsInteractive(false);
        post(listener, sbn("com.example.chat", 1, builder("a", "b").build()));
        assertEquals(1, NLService.queuedNotifications.size());

        shadowOf(powerManager).setIsInteractive(true);
        // A user-present broadcast with the screen interactive cancels the queued notifications
        // and empties the queue.
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals(0, NLService.queuedNotifications.size());

        // With keep-notifications on, nothing is queued even with the screen off, and the
        // notification stays active.
        SharedPreference.getInstance(app()).putSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS, true);
        shadowOf(powerManager).setIsInteractive(false);
        post(listener, sbn("com.example.chat", 2, builder("a", "b").build()));
        assertEquals(0, NLService.queuedNotifications.size());
        assertEquals(1, listener.getActiveNotifications().length);
    }

    @Test
    public void releasedOnTheRightTheCircleStaysAtTheEdgeWithItsMessageOnItsLeft() {
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("Ann", "Hi").build())));
        View view = head.headView;
        // A drag from (20,100) to (300,150) and a release there puts the head on the right edge.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // the window hangs from the right edge: the circle at its right end, the message on its left
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // With right gravity, x 0 means the window touches the right edge of the screen.
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(0, params.x);
        assertEquals(View.VISIBLE, head.messageView.getVisibility());
        // The circle ends at the window's right edge, and the message fills the space from 0 up to
        // the circle's left side.
        assertEquals(view.getWidth(), head.headContentView.getRight());
        assertEquals(head.headContentView.getLeft(), head.messageView.getRight());
        assertEquals(0, head.messageView.getLeft());
        // After 3 seconds the message hides and the circle is still flush with the window's right
        // edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, head.messageView.getVisibility());
        assertEquals(view.getWidth(), head.headContentView.getRight());

        // a drag to the left still follows the finger
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_DOWN, 300, 150, 0));
        // Moving the finger 50 px to the left raises x from 0 to 50, because with right gravity x
        // counts inward from the right edge.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 250, MotionEvent.ACTION_MOVE, 250, 150, 0));
        assertEquals(50, params.x);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 250, 150, 0));

        // a new head comes back on the right at the stored height
        head = head(post(listener, sbn("com.example.chat", 2, builder("Bob", "Yo").build())));
        // The new head uses the y of 50 stored by the first drag (150 − 100), since the later drag
        // did not change the height.
        params = (WindowManager.LayoutParams) head.headView.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(50, params.y);
    }
}
