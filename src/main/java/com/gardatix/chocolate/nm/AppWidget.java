/*
 * Runs a home-screen widget whose three buttons send commands to the rest of the app. onUpdate
 * gives every instance a layout whose buttons broadcast ACTION1, ACTION2 and ACTION4 back to this
 * provider. onReceive turns each of those into a NotificationModel whose package name holds a
 * command string, wraps it in an NLServiceToChatHeadMSG and posts it on the default EventBus for
 * whichever subscriber handles it. Every broadcast, matched or not, then goes to the base class.
 */
package com.gardatix.chocolate.nm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.gardatix.chocolate.nm.nologic.MessageEvent;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.stable.R;

import org.greenrobot.eventbus.EventBus;

public class AppWidget extends AppWidgetProvider {
    public AppWidget() {
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

    }

    @Override
    public void onEnabled(Context context) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageEvent.NLServiceToChatHeadMSG message;
        // ACTION1 and ACTION2 are compared case-sensitively, ACTION3 and ACTION4 ignoring case.
        if (intent.getAction().equals("ACTION1")) {
            NotificationModel n = new NotificationModel();
            // The package name field carries the command here, not a real package.
            n.setPackageName("appWidgetRead");
            message = new MessageEvent.NLServiceToChatHeadMSG(n);
            EventBus.getDefault().post(message);
        } else if (intent.getAction().equals("ACTION2")) {
            NotificationModel n = new NotificationModel();
            n.setPackageName("appWidgetDelete");
            message = new MessageEvent.NLServiceToChatHeadMSG(n);
            EventBus.getDefault().post(message);
        } else if (intent.getAction().equalsIgnoreCase("ACTION3")) {
            // ACTION3 is ignored
        } else if (intent.getAction().equalsIgnoreCase("ACTION4")) {
            NotificationModel n = new NotificationModel();
            n.setPackageName("appWidgetShowNList");
            message = new MessageEvent.NLServiceToChatHeadMSG(n);
            EventBus.getDefault().post(message);
        }
        // The base class routes system widget broadcasts, such as the update broadcast, to
        // onUpdate and the other callbacks.
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        int[] idArray = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
        for (int widgetId : idArray) {
            // A fresh RemoteViews replaces each widget's whole layout; each button's tap sends its
            // command back to onReceive.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
            views.setOnClickPendingIntent(R.id.btn_widget_read, command(context, "ACTION1"));
            views.setOnClickPendingIntent(R.id.btn_widget_delete, command(context, "ACTION2"));
            views.setOnClickPendingIntent(R.id.btn_widget_list, command(context, "ACTION4"));
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /** The broadcast that a button's tap sends back here with its command. */
    public PendingIntent command(Context context, String action) {
        // All three use request code 0 and differ only in action, which keeps them separate
        // PendingIntents; with equal actions they would collapse into one.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AppWidget.class).setAction(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
