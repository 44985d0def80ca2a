package com.gardatix.chocolate.nm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executors;

/**
 * Builds status bar notifications as the system hands them to NLService, and runs the head
 * service that NLService starts.
 */
public class Heads {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Notification.Builder builder(String title, String text) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(app(), "test")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setShowWhen(true);
    }

    public static StatusBarNotification sbn(String pkg, int id, Notification notification) {
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, notification, Process.myUserHandle(), null, 1000L * id);
    }

    /**
     * AsyncTask's serial executor outlives a test here: each test's status bar cancels (two seconds
     * each) get threads of their own, so that they do not wait behind another test's.
     */
    public static NLService listener() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        return Robolectric.buildService(NLService.class).create().get();
    }

    /** Posts to NLService as the system does; returns the intent it starts the head with, or null. */
    public static Intent post(NLService listener, StatusBarNotification sbn) {
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return shadowOf(app()).getNextStartedService();
    }

    /** A tap on the head: down and up at one point. */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A further start of the running head, as startService gives it. */
    public static void deliver(ChatHeadService head, Intent start) {
        head.onStartCommand(start, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ChatHeadService head(Intent start) {
        ChatHeadService head = Robolectric.buildService(ChatHeadService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return head;
    }
}
