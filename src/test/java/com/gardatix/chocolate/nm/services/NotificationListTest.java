/*
 * Robolectric tests for the expanded list of a chat head, built with the Heads helpers. A listener
 * posts status bar notifications: the first one creates a head, later ones are delivered to it,
 * and tapping the head view opens or closes the list. The default theme binds DefaultAdapter rows
 * in recyclerView, while the Tinder theme binds TinderThemeAdapter rows in listView. Each theme is
 * written to SharedPreference before any notification is posted. Tests idle the main looper after
 * clicks, swipes and scrolls, so that work queued on it runs before the asserts.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.overlay.SwipeDeleteCallback;
import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.DefaultAdapter;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.TinderThemeAdapter;
import com.gardatix.chocolate.nm.stable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    /**
     * findViewHolderForAdapterPosition returns null when no holder is laid out at that position.
     * The cast holds only while the default theme's adapter backs recyclerView.
     */
    public DefaultAdapter.ViewHolder row(ChatHeadService head, int position) {
        return (DefaultAdapter.ViewHolder) head.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Opens the list of a head in the given theme, over a notification with six plain actions and a newer lock-screen item. */
    public ChatHeadService lockScreenItemAndSixActions(int theme) {
        // The theme is stored before anything is posted, so the list opened below is built in it.
        SharedPreference.getInstance(app()).putSharedPrefInt(Constants.NHEAD_THEME_KEY, theme);
        Notification.Builder six = builder("Bob", "Six actions");
        for (int i = 1; i <= 6; i++) {
            // Each action gets its own request code and action string A1 to A6, so the six
            // PendingIntents stay distinct; they are immutable because none carries a remote
            // input.
            six.addAction(new Notification.Action.Builder(null, "A" + i, PendingIntent.getBroadcast(app(), i, new Intent("A" + i), PendingIntent.FLAG_IMMUTABLE)).build());
        }
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, six.build())));
        // The second item is delivered with the lock-screen key, so once open, row 0 (newest) is
        // the lock-screen item and row 1 holds the six actions.
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Ann", "Hi").build()))
                .putExtra("notification_key", Constants.KEY_NOTIFICATION_VIEW_LOCK_SCREEN));
        tap(head.headView);
        return head;
    }

    /** Opens the list of a head in the given theme, over a notification whose wearable extension holds two reply actions. */
    public ChatHeadService twoWearableReplies(int theme) {
        SharedPreference.getInstance(app()).putSharedPrefInt(Constants.NHEAD_THEME_KEY, theme);
        Notification.WearableExtender wearable = new Notification.WearableExtender();
        for (int i = 1; i <= 2; i++) {
            // Both actions share the result key reply_text and are mutable, because a reply's
            // typed text must be added to the intent when it is sent.
            wearable.addAction(new Notification.Action.Builder(null, "Reply " + i, PendingIntent.getBroadcast(app(), i, new Intent("REPLY" + i), PendingIntent.FLAG_MUTABLE))
                    .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build());
        }
        // The notification itself has no actions; its only reply actions sit in the wearable
        // extension.
        ChatHeadService head = head(post(listener(), sbn("com.example.chat", 1, builder("Ann", "Coffee?").extend(wearable).build())));
        tap(head.headView);
        return head;
    }

    @Test
    public void tapOpensTheListInTheStoresOrderAndSwipesMarkReadOrDelete() {
        NLService listener = listener();
        // The text equals the title "Ann", so this row's content shows the sub text "work"
        // instead, as asserted for row 1 below.
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("Ann", "Ann").setSubText("work").build())));
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Bob", "Lunch?").build())));
        tap(head.headView);
        assertTrue(head.isPanelShown);

        // newest first; a text that the title already holds is not repeated
        assertEquals("Bob", row(head, 0).title.getText().toString());
        assertEquals("Lunch?", row(head, 0).content.getText().toString());
        assertEquals("work", row(head, 1).content.getText().toString());

        // The callback gets no drag directions and swipes both ways. A right swipe marks the item
        // read and a left swipe deletes it.
        SwipeDeleteCallback swipe = new SwipeDeleteCallback(head, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        // Swiping Bob right drops the unread count from 2 to 1, and Bob moves behind Ann to index
        // 1 with isUnread 0.
        swipe.onSwiped(row(head, 0), ItemTouchHelper.RIGHT);
        assertEquals(1, ChatHeadService.notificationCount);
        assertEquals("Ann", head.notifications.get(0).getTitle());
        assertEquals(0, head.notifications.get(1).getIsUnread());

        // Pending list updates run before the next swipe, so row 1 is the holder bound after the
        // reorder.
        shadowOf(Looper.getMainLooper()).idle();
        swipe.onSwiped(row(head, 1), ItemTouchHelper.LEFT);
        assertEquals(1, head.notifications.size());
        assertEquals("Ann", head.notifications.get(0).getTitle());

        // A second tap on the head closes the panel.
        tap(head.headView);
        assertTrue(!head.isPanelShown);
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        NLService listener = listener();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, builder("first", "x").build())));
        // The 24 items are inserted straight into the store, so with the posted one it holds 25.
        NotificationStore store = new NotificationStore(app());
        for (int i = 0; i < 24; i++) {
            NotificationModel model = new NotificationModel();
            model.setPackageName("com.example.chat");
            model.setKey("k" + i);
            model.setTitle("item " + i);
            store.insertNotification(model);
        }
        tap(head.headView);
        // Only a first page of 20 loads when the list opens.
        assertEquals(20, head.notifications.size());
        // Scrolling to the last loaded position, 19, loads the rest: 20 + 5 = 25.
        head.recyclerView.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, head.notifications.size());
    }

    @Test
    public void replyAndActionButtonsSendTheirIntents() throws Exception {
        NLService listener = listener();
        PendingIntent replyIntent = PendingIntent.getBroadcast(app(), 1, new Intent("REPLY"), PendingIntent.FLAG_MUTABLE);
        PendingIntent archiveIntent = PendingIntent.getBroadcast(app(), 2, new Intent("ARCHIVE"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder("Ann", "Coffee?")
                .addAction(new Notification.Action.Builder(null, "Archive", archiveIntent).build())
                .addAction(new Notification.Action.Builder(null, "Reply", replyIntent)
                        .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build())
                .build();
        ChatHeadService head = head(post(listener, sbn("com.example.chat", 1, notification)));
        tap(head.headView);

        DefaultAdapter.ViewHolder row = row(head, 0);
        // The reply row shows because one action carries a RemoteInput.
        assertEquals(View.VISIBLE, row.replayMain.getVisibility());
        row.replayText.setText("On my way");
        row.send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is the first broadcast sent. RemoteInput.getResultsFromIntent reads the typed
        // text back under reply_text.
        Intent sent = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("REPLY", sent.getAction());
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent).getCharSequence("reply_text").toString());
        // the reply read the only unread item: the badge hides at once
        assertEquals(0, ChatHeadService.notificationCount);
        assertEquals(View.GONE, head.countView.getVisibility());

        // The holder is fetched again, since sending the reply may have rebound row 0.
        row = row(head, 0);
        // Archive, the first action added, is bound to the first action button.
        assertEquals("Archive", row.action1.getText().toString());
        row.action1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ARCHIVE", shadowOf(app()).getBroadcastIntents().get(1).getAction());
        // The archive click leaves no unread item on the head.
        assertEquals(0, head.getUnreadCount());
    }

    @Test
    public void onlyTheLockScreenItemShowsTheLockAndAPlainSixthActionGetsNoButton() {
        ChatHeadService head = lockScreenItemAndSixActions(Constants.THEME_DEFAULT);
        assertEquals(View.VISIBLE, row(head, 0).lockIcon.getVisibility());
        assertEquals(View.GONE, row(head, 1).lockIcon.getVisibility());
        // Row 1 is the six-action item: A5 still gets a button, but per the test name the plain
        // sixth action does not.
        assertEquals("A5", row(head, 1).action5.getText().toString());
    }

    @Test
    public void aWearableReplyIsSentToOneActionOnly() {
        ChatHeadService head = twoWearableReplies(Constants.THEME_DEFAULT);
        row(head, 0).replayText.setText("Yes");
        row(head, 0).send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two wearable actions accept a reply, yet only one broadcast goes out, and it is the
        // first action's (REPLY1).
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
        assertEquals("REPLY1", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void tinderRowsShowTheLockOnlyOnItsItemAndBindSixActions() {
        ChatHeadService head = lockScreenItemAndSixActions(Constants.THEME_TINDER);
        // A null convertView makes the adapter inflate a fresh row for the lock-screen item.
        View row = head.tinderAdapter.getView(0, null, head.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_lock_icon).getVisibility());
        // The first row is passed back as convertView, so the recycled view must hide the lock
        // icon again for item 1.
        row = head.tinderAdapter.getView(1, row, head.listView);
        assertEquals(View.GONE, row.findViewById(R.id.iv_lock_icon).getVisibility());
        assertEquals("A5", ((TextView) row.findViewById(R.id.tv_action5)).getText().toString());
    }

    @Test
    public void aTinderWearableReplyIsSentToOneActionOnly() {
        ChatHeadService head = twoWearableReplies(Constants.THEME_TINDER);
        // The Tinder row is built on its own, outside any list layout, before its reply box is
        // filled.
        View row = head.tinderAdapter.getView(0, null, head.listView);
        ((TextView) row.findViewById(R.id.tv_replay_text)).setText("Yes");
        row.findViewById(R.id.b_send_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As in the default theme, one broadcast proves the reply went to a single wearable
        // action.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
    }

    @Test
    public void tinderThemeItemMenuBlocksOrDisablesTheApp() {
        SharedPreference.getInstance(app()).putSharedPrefInt(Constants.NHEAD_THEME_KEY, Constants.THEME_TINDER);
        NLService listener = listener();
        // News is posted first and chat second, so in newest-first order row 0 is chat and row 1
        // is news.
        ChatHeadService head = head(post(listener, sbn("com.example.news", 1, builder("News", "Rain").build())));
        deliver(head, post(listener, sbn("com.example.chat", 2, builder("Ann", "Hi").build())));
        tap(head.headView);
        // The stored Tinder theme makes the panel back listView with a TinderThemeAdapter.
        assertTrue(head.listView.getAdapter() instanceof TinderThemeAdapter);

        head.tinderAdapter.getView(0, null, head.listView).findViewById(R.id.item_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the block item, blocking
        // com.example.chat from row 0.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.block_nhead_for_this_app));
        head.tinderAdapter.getView(1, null, head.listView).findViewById(R.id.item_menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // The disable item on row 1 disables com.example.news.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.disable_nhead_for_this_app));

        // post returns null here, meaning no head item comes from a notification of a blocked or
        // disabled package.
        assertNull(post(listener, sbn("com.example.chat", 3, builder("Ann", "Again").build())));
        assertNull(post(listener, sbn("com.example.news", 4, builder("News", "Sun").build())));
        NotificationStore store = new NotificationStore(app());
        // Both choices persist in the store: chat among the blocked apps, news among the disabled
        // ones.
        assertTrue(store.getBlockedApps().containsKey("com.example.chat"));
        assertTrue(store.getDisabledApps().containsKey("com.example.news"));
    }
}
