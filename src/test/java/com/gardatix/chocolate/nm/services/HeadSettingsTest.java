/*
 * Checks how stored preferences shape the ChatHeadService that a posted notification starts. Heads
 * helpers are used throughout: sbn makes a notification record, post hands it to an NLService from
 * listener and returns the intent for the head, head builds the service from that intent, and
 * deliver passes a later intent to an existing head. Most preferences are put before the head is
 * built. The show-time test changes them between deliveries, which shows that the head rereads
 * them for each message.
 */
package com.gardatix.chocolate.nm.services;

import static com.gardatix.chocolate.nm.Heads.app;
import static com.gardatix.chocolate.nm.Heads.builder;
import static com.gardatix.chocolate.nm.Heads.deliver;
import static com.gardatix.chocolate.nm.Heads.head;
import static com.gardatix.chocolate.nm.Heads.listener;
import static com.gardatix.chocolate.nm.Heads.post;
import static com.gardatix.chocolate.nm.Heads.sbn;
import static com.gardatix.chocolate.nm.Heads.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gardatix.chocolate.nm.AppWidget;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.DefaultAdapter;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadSettingsTest {

    public SharedPreference preference = SharedPreference.getInstance(app());

    @Test
    public void styleSkinLockScreenAndTimeFormatShapeTheHead() {
        preference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_RECTANGLE);
        preference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_DARK);
        preference.putSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN, true);
        preference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT, Constants.TIME_FORMAT_24);
        ChatHeadService head = head(post(listener(), sbn("com.example.chat", 1, builder("Ann", "Hi").build())));

        // The rectangle style gives the head content a GradientDrawable of shape RECTANGLE, and
        // the dark skin is expected to set itemBackground to 0xFF424242.
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) head.headContentView.getBackground()).getShape());
        assertEquals(0xFF424242, head.itemBackground);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.headView.getLayoutParams();
        // Show-on-lock-screen is carried as the FLAG_SHOW_WHEN_LOCKED bit of the head window's
        // layout flags.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // Tapping the head opens its list, so the recycler view has a holder at position 0.
        tap(head.headView);
        String time = ((DefaultAdapter.ViewHolder) head.recyclerView.findViewHolderForAdapterPosition(0)).time.getText().toString();
        // The 24-hour format gives two digits, a colon and two digits, for example "14:05". The
        // text itself is passed as the failure message.
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void showTimeAndOnlyCountDecideHowLongTheMessageStays() {
        // Show time 0 hides the message within 3 seconds of looper time, and the idle head fades
        // to the medium percentage divided by 100.
        preference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME, 0);
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("Ann", "Hi").build())));
        assertEquals(View.VISIBLE, head.messageView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, head.messageView.getVisibility());
        assertEquals(Constants.ALPHA_MEDIUM_PERCENTAGE / 100f, head.headView.getAlpha(), 0.001);

        // "Never": the message stays
        preference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME, 6);
        // The show time is changed after the head exists, so the next delivery picks up the new
        // value.
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Bob", "Yo").build())));
        // Even after five minutes of looper time the message stays visible and the head keeps full
        // alpha 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.VISIBLE, head.messageView.getVisibility());
        assertEquals(1f, head.headView.getAlpha(), 0.001);

        // With only-count on, a new message never shows its text: the stored alpha 40 becomes 0.4,
        // and the count reads "3" after the third notification.
        preference.putSharedPrefBoolean(Constants.NHEAD_IS_SHOW_ONLY_NCOUNT, true);
        preference.putSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA, 40);
        deliver(head, post(listener, sbn("com.example.chat", 3, builder("Cy", "Hey").build())));
        assertEquals(View.GONE, head.messageView.getVisibility());
        assertEquals(0.4f, head.headView.getAlpha(), 0.001);
        assertEquals("3", head.countView.getText().toString());
    }

    @Test
    public void deleteAfterReadAndAutoClose() {
        preference.putSharedPrefBoolean(Constants.KEY_IS_DELETE_AFTER_READ, true);
        preference.putSharedPrefBoolean(Constants.KEY_IS_AUTO_CLOSE_NHEAD, true);
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("Ann", "Hi").build())));
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Bob", "Yo").build())));

        // The first mark-as-read followed by refreshList removes the read item, leaving 1 of 2,
        // and with one item left the head keeps running.
        head.markAsRead(0);
        head.refreshList();
        assertEquals(1, head.notifications.size());
        assertFalse(shadowOf(head).isStoppedBySelf());
        // Marking the last remaining item read empties the list, so auto close stops the service
        // itself.
        head.markAsRead(0);
        assertTrue(shadowOf(head).isStoppedBySelf());
    }

    @Test
    public void widgetButtonsReadDeleteAndOpenTheList() {
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("Ann", "Hi").build())));
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Bob", "Yo").build())));
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // Robolectric creates an AppWidget instance from the app_widget layout and returns its
        // view so the buttons can be clicked.
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(AppWidget.class, R.layout.app_widget));

        // Read clears the unread count to 0 but leaves both notifications in the list.
        widget.findViewById(R.id.btn_widget_read).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, head.getUnreadCount());
        assertEquals(2, head.notifications.size());

        widget.findViewById(R.id.btn_widget_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list button opens the head's panel.
        assertTrue(head.isPanelShown);

        // The ongoing notification is posted to the listener, and after delete nothing stays
        // active, the ongoing one included, while the head's list is emptied.
        post(listener, sbn("com.example.chat", 3, builder("Cy", "Hey").setOngoing(true).build()));
        widget.findViewById(R.id.btn_widget_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, head.notifications.size());
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void removalWhileKeptLeavesTheListAndTheCloseZoneStopsTheHead() {
        // With keep-notifications on, the notification stays in the status bar, and removing it
        // there removes it from the head's list.
        preference.putSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS, true);
        NLService listener = listener();
        android.service.notification.StatusBarNotification sbn = sbn("com.example.chat", 1, builder("Ann", "Hi").build());
        ChatHeadService head = head(post(listener, sbn));
        assertEquals(1, head.notifications.size());
        listener.onNotificationRemoved(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, head.notifications.size());

        View view = head.headView;
        // After a down event and LONG_PRESS_TIME of looper time with no movement, the close zone
        // shows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChatHeadService.LONG_PRESS_TIME));
        assertEquals(View.VISIBLE, head.closeZoneView.getVisibility());
        // The release point is the horizontal centre, 5 px above the bottom edge, which lies
        // inside the close zone, so the head stops itself.
        int x = head.screenSize.x / 2;
        int y = head.screenSize.y - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(shadowOf(head).isStoppedBySelf());
    }
}
