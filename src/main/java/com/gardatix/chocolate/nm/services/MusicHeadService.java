package com.gardatix.chocolate.nm.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.overlay.MusicContentClickListener;
import app.overlay.MusicHeadTouchListener;
import app.overlay.MusicPlayPauseListener;
import app.overlay.MusicSavePosTimer;
import app.overlay.MusicUpdatePosTimer;

import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.stable.R;

/**
 * The music head for Google Play Music's notifications, which ChatHeadService hands over: a head
 * with a play/pause control, a popup with the track's title and text, and a close zone. The
 * handlers in app.overlay do the touching, clicking and saving of the position.
 */
public class MusicHeadService extends Service {

    public static final long POPUP_SHOW_TIME = 3000;

    public WindowManager windowManager;
    public Point screenSize = new Point();
    public Handler handler = new Handler();
    public SharedPreference preference;
    public View headView, headContentView, panelView, popupLayout, closeZoneView;
    public TextView popupContent;
    public int touchStartX, touchStartY, startParamX, startParamY;
    public boolean headOnLeft = true;
    public boolean isPopupShown, isPlayerStarted, isPlaying;
    public NotificationModel notification = new NotificationModel();

    public Runnable hidePopupRunnable = new Runnable() {
        public void run() {
            popupLayout.setVisibility(View.GONE);
            isPopupShown = false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preference = SharedPreference.getInstance(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        LayoutInflater inflater = LayoutInflater.from(this);

        headView = inflater.inflate(R.layout.music_head, null);
        headContentView = headView.findViewById(R.id.iv_music_head);
        // the whole head, content and play/pause: a left-edge head's popup opens beside it
        panelView = headView;
        panelView.findViewById(R.id.iv_play_pause).setOnClickListener(new MusicPlayPauseListener(this));
        WindowManager.LayoutParams headParams = overlayParams();
        headParams.x = preference.getSharedPrefInt("HEAD_POS_XM");
        headParams.y = preference.getSharedPrefInt("HEAD_POS_YM");
        windowManager.addView(headView, headParams);
        headView.setOnTouchListener(new MusicHeadTouchListener(this));

        popupLayout = inflater.inflate(R.layout.music_popup, null);
        popupContent = (TextView) popupLayout.findViewById(R.id.tv_music_content);
        popupContent.setOnClickListener(new MusicContentClickListener(this));
        popupLayout.setVisibility(View.GONE);
        windowManager.addView(popupLayout, overlayParams());

        closeZoneView = inflater.inflate(R.layout.close_zone, null);
        closeZoneView.setVisibility(View.GONE);
        windowManager.addView(closeZoneView, overlayParams());
    }

    public WindowManager.LayoutParams overlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            notification = new NotificationModel();
            notification.setPackageName(extras.getString("package_name"));
            notification.setTitle(extras.getString("notification_title"));
            notification.setText(extras.getString("notification_text"));
            notification.setContentIntent((PendingIntent) extras.getParcelable("HEAD_POS_Y"));
            popupContent.setText(notification.getTitle() + "\n" + notification.getText());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        windowManager.removeView(headView);
        windowManager.removeView(popupLayout);
        windowManager.removeView(closeZoneView);
    }

    /**
     * The height of the navigation bar, which the head keeps clear of at the bottom.
     */
    public int getBottomOffset() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Runs at the end of every release of the head: moves it to the nearer edge and saves its
     * position through the timers. A popup that the release opened shows its content and hides
     * again after POPUP_SHOW_TIME.
     */
    public void snapToEdge(int x) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) headView.getLayoutParams();
        if (x <= screenSize.x / 2) {
            headOnLeft = true;
            params.x = 0;
            new MusicSavePosTimer(this, 100, 5).start();
        } else {
            headOnLeft = false;
            params.x = screenSize.x - headView.getWidth();
            new MusicUpdatePosTimer(this, 100, 5).start();
        }
        if (isPopupShown) {
            popupContent.setVisibility(View.VISIBLE);
            handler.postDelayed(hidePopupRunnable, POPUP_SHOW_TIME);
        }
    }

    /**
     * A long press hides the popup and puts the close zone at the bottom centre.
     */
    public void onLongPress() {
        hidePopupRunnable.run();
        WindowManager.LayoutParams closeZoneParams = (WindowManager.LayoutParams) closeZoneView.getLayoutParams();
        closeZoneParams.x = (screenSize.x - closeZoneView.getWidth()) / 2;
        closeZoneParams.y = screenSize.y - (closeZoneView.getHeight() + getBottomOffset());
        windowManager.updateViewLayout(closeZoneView, closeZoneParams);
    }
}
