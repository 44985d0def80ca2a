/*
 * Covers two heads besides the chat head. A notification from GOOGLE_PLAY_MUSIC_PKG_NAME that
 * reaches ChatHeadService makes it start MusicHeadService. The test then drives that head's popup,
 * play/pause control, edge snapping and close zone with synthetic touches. Clipboard changes reach
 * CopyHeadService through NLService only while the copy-head preference is on and the listener has
 * been started and not yet destroyed.
 */
package com.gardatix.chocolate.nm.services;

import static com.gardatix.chocolate.nm.Heads.app;
import static com.gardatix.chocolate.nm.Heads.builder;
import static com.gardatix.chocolate.nm.Heads.listener;
import static com.gardatix.chocolate.nm.Heads.post;
import static com.gardatix.chocolate.nm.Heads.sbn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicAndCopyHeadTest {

    /**
     * Every event has down time and event time 0, so long presses in this file are produced by
     * advancing the main looper, not by event times.
     */
    public void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void googlePlayMusicNotificationShowsTheMusicHead() {
        // A broadcast PendingIntent with action OPEN_PLAYER makes the popup's click observable as
        // a sent broadcast.
        PendingIntent open = PendingIntent.getBroadcast(app(), 1, new Intent("OPEN_PLAYER"), PendingIntent.FLAG_IMMUTABLE);
        Intent toChatHead = post(listener(), sbn(Utils.GOOGLE_PLAY_MUSIC_PKG_NAME, 1, builder("Song", "Artist").setContentIntent(open).build()));
        // ChatHeadService is started with the music notification's intent, and for that package it
        // starts MusicHeadService in turn.
        Robolectric.buildService(ChatHeadService.class, toChatHead).create().startCommand(0, 1);
        Intent toMusicHead = shadowOf(app()).getNextStartedService();
        assertEquals(MusicHeadService.class.getName(), toMusicHead.getComponent().getClassName());
        MusicHeadService music = Robolectric.buildService(MusicHeadService.class, toMusicHead).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup text joins the notification title and text with a newline.
        assertEquals("Song\nArtist", music.popupContent.getText().toString());

        // a tap shows the popup, which hides again
        touch(music.headView, MotionEvent.ACTION_DOWN, 10, 100);
        // A down and an up at the same point count as a tap.
        touch(music.headView, MotionEvent.ACTION_UP, 10, 100);
        assertEquals(View.VISIBLE, music.popupLayout.getVisibility());
        // beside the left-edge head, not over its play/pause control
        WindowManager.LayoutParams head = (WindowManager.LayoutParams) music.headView.getLayoutParams();
        // The popup's x is the head's x plus the head's width, so it sits right beside the head.
        assertEquals(head.x + music.headView.getWidth(), ((WindowManager.LayoutParams) music.popupLayout.getLayoutParams()).x);
        // After POPUP_SHOW_TIME of looper time the popup hides again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MusicHeadService.POPUP_SHOW_TIME));
        assertEquals(View.GONE, music.popupLayout.getVisibility());

        // Clicking the popup sends the notification's content intent, which is the first broadcast
        // recorded.
        music.popupContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OPEN_PLAYER", shadowOf(app()).getBroadcastIntents().get(0).getAction());

        music.headView.findViewById(R.id.iv_play_pause).performClick();
        // The play/pause click is the second broadcast, carrying the extra command "togglepause",
        // and afterwards isPlaying is true.
        Intent command = shadowOf(app()).getBroadcastIntents().get(1);
        assertEquals("togglepause", command.getStringExtra("command"));
        assertTrue(music.isPlaying);

        // a drag to the right snaps to that edge and saves the position
        touch(music.headView, MotionEvent.ACTION_DOWN, 10, 100);
        // A drag from (10,100) to (300,150) ends past the middle, so after the 200 ms snap the
        // head sits on the right.
        touch(music.headView, MotionEvent.ACTION_MOVE, 300, 150);
        touch(music.headView, MotionEvent.ACTION_UP, 300, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(music.headOnLeft);
        SharedPreference preference = SharedPreference.getInstance(app());
        assertEquals(music.screenSize.x - music.headView.getWidth(), preference.getSharedPrefInt("HEAD_POS_XM"));
        // The stored x is the screen width minus the head width, and the stored y is the vertical
        // drag distance 150 − 100 = 50.
        assertEquals(150 - 100, preference.getSharedPrefInt("HEAD_POS_YM"));

        // a long press and a drag to the bottom centre stop it
        touch(music.headView, MotionEvent.ACTION_DOWN, 300, 150);
        // Holding for 300 ms of looper time without moving counts as a long press and shows the
        // close zone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, music.closeZoneView.getVisibility());
        touch(music.headView, MotionEvent.ACTION_MOVE, music.screenSize.x / 2, music.screenSize.y - 5);
        touch(music.headView, MotionEvent.ACTION_UP, music.screenSize.x / 2, music.screenSize.y - 5);
        // Releasing at the bottom centre stops MusicHeadService.
        assertEquals(MusicHeadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void copiedTextShowsInTheClipboardHeadWhileItIsOn() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // This listener has not been started and the copy-head preference is off, so a new clip
        // starts no service.
        listener();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "not shown"));
        assertNull(shadowOf(app()).getNextStartedService());

        SharedPreference.getInstance(app()).putSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD, true);
        NLService listener = listener();
        // The copy head is enabled before a new listener is created and started with a null
        // intent, so this listener forwards clips.
        listener.onStartCommand(null, 0, 1);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "  copied words "));
        Intent start = shadowOf(app()).getNextStartedService();
        // The copied text "  copied words " starts CopyHeadService.
        assertEquals(CopyHeadService.class.getName(), start.getComponent().getClassName());
        // a restarted listener forwards a clip once, and a destroyed one no more
        assertNull(shadowOf(app()).getNextStartedService());
        // Once the listener is destroyed, a later clip starts nothing.
        listener.onDestroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "later"));
        assertNull(shadowOf(app()).getNextStartedService());
        CopyHeadService copy = Robolectric.buildService(CopyHeadService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After 300 ms of looper time the view shows the clip with its surrounding spaces trimmed.
        assertEquals("copied words", copy.copiedTextView.getText().toString());

        copy.headView.findViewById(R.id.iv_close).performClick();
        // The close icon stops the copy head itself.
        assertTrue(shadowOf(copy).isStoppedBySelf());
    }
}
