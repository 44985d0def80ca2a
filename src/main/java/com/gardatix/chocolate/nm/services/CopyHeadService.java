/*
 * Runs a floating overlay that shows the ticker text, or else the title, of notifications
 * delivered as intent extras to onStartCommand. onCreate loads the saved head position and theme,
 * and onStartCommand creates the overlay once and updates its text. A touch listener lets the user
 * drag the head, snaps it to the nearer screen side on release, and stops the service when a long
 * press drags it into a zone at the bottom centre. onDestroy removes the overlay, and
 * onConfigurationChanged keeps the head within the rotated screen. The saved position, side flag
 * and stored screen size come from shared preferences.
 */
package com.gardatix.chocolate.nm.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.overlay.CopyHeadSaveTimer;
import app.overlay.CopyHeadUpdateTimer;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

public class CopyHeadService extends Service {
    public String tag = CopyHeadService.class.getSimpleName();
    public WindowManager windowManager;
    /**
     * Live display size in pixels, refreshed in createHeadView and on each configuration change;
     * snapping, the close zone and clamping all measure against it.
     */
    public Point screenSize = new Point();
    public RelativeLayout headView;
    /**
     * Raw finger position and head position captured at ACTION_DOWN; each move places the head at
     * the start position plus the finger's travel.
     */
    public int touchStartX, touchStartY, startParamX, startParamY;
    /**
     * Side the head last snapped to; snapToEdge persists it as HEAD_IS_LEFT.
     */
    public boolean headOnLeft = true;
    public TextView copiedTextView;
    /**
     * Ticker from the most recent start intent with extras; each such start replaces it, possibly
     * with null.
     */
    public String lastTicker = "";
    /**
     * Default head position, replaced by loadPreferences when a saved position exists.
     */
    public int posX = 0, posY = 400;
    public SharedPreference preference;
    public boolean snapEnabled = true;
    /**
     * Screen size read from stored preferences rather than the live display; panelHeight is 70
     * percent of one of them, depending on orientation.
     */
    public int screenHeight, screenWidth, panelHeight;
    /**
     * Guards createHeadView so the overlay is added to the window manager only once per service
     * instance.
     */
    public boolean viewsCreated = false;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag, "onBind");
        // No binder is returned, so binding clients receive no interface; the service works only
        // through start commands.
        return null;
    }

    /**
     * Relies on createHeadView having run, since windowManager and headView are set only there.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-measures the display so the checks below use the rotated size.
        windowManager.getDefaultDisplay().getSize(screenSize);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) headView.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> landscap");

            int paramY = params.y;
            int headHeight = headView.getHeight();
            // Example: landscape height 1080 px, head height 120 px and head size 69 px give a
            // limit of 891, so a head at y 950 is moved up to y 891.
            if (paramY + headHeight + getHeadSizePx() > screenSize.y) {
                // off screen (or below), move it up
                headHeight = headView.getHeight();
                params.y = screenSize.y - (headHeight + getHeadSizePx());
                windowManager.updateViewLayout(headView, params);
            }

            //snap to side, if needed
            int paramX = params.x;
            // A head at exactly x 0 already sits on the left edge and is left alone; any other x
            // inside the width is snapped according to its own position.
            if (paramX != 0 && paramX < screenSize.x) {
                // not at the edge, move over
                snapToEdge(paramX);
            }

            // Landscape uses the stored width and portrait the stored height, each at 70 percent;
            // for example, 1080 gives 756.
            panelHeight = screenWidth * 70 / 100;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> portrait");

            //snap to side, if needed
            int paramX = params.x;
            // A head beyond the narrower portrait width is sent right, because the full width is
            // always more than half of itself.
            if (paramX > screenSize.x) {
                // not at the edge, move over
                snapToEdge(screenSize.x);
            }
            panelHeight = screenHeight * 70 / 100;
        }

        WindowManager.LayoutParams paramsView = null;
        if (preference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN)) {
            paramsView = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, panelHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
        } else {
            paramsView = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, panelHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        paramsView.windowAnimations = android.R.style.Animation_Dialog;
        paramsView.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(Utils.LogTag, "ChatHeadService.onCreate()");

        // Loads preferences before any start command, so posX, posY and the theme are set by the
        // time createHeadView runs.
        loadPreferences();

    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();

        // Removes the overlay only if it was created, so stopping before any start command never
        // touches the unset window manager.
        if (headView != null) windowManager.removeView(headView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The overlay exists before any message is handled, so showMessage finds headView set.
        if (!viewsCreated) createHeadView();

        Log.i(tag, "onStartCommand");

        // A null intent, as on a system restart of a sticky service, skips message handling
        // entirely.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            final NotificationModel model = new NotificationModel();

            // create model
            if (extras != null && !extras.getBoolean("DONT_COUNT")) {
                if (!extras.getBoolean(Utils.TEST)) {
                    String key = extras.getString("notification_key");
                    String tag = extras.getString("notification_tag");
                    String ticker = extras.getString("ticker_text");
                    String title = extras.getString("notification_title");
                    String pkgName = extras.getString("package_name");
                    long postTime = extras.getLong("post_time");


                    model.setKey(key);
                    model.setTicker(ticker);
                    model.setTitle(title);
                    model.setPackageName(pkgName);
                    model.setPostTime(postTime);
                    model.setTag(tag);
                } else {
                    model.setTitle("Testing");
                }
            }


            String title = null;
            if (extras != null) {
                // Overwritten even when the extras lack a ticker, so an older ticker is not shown
                // again for a later message.
                lastTicker = extras.getString("ticker_text");
                title = extras.getString("notification_title");
            }
            // A model left without a ticker (not counted, a test, or a title alone) shows what
            // the intent carries.
            if (model.getTicker() == null) model.setTicker(Utils.isEmpty(lastTicker) ? title : lastTicker);


            // show message
            if (lastTicker != null && lastTicker.length() > 0 || title != null && title.length() > 0) {
                // Nothing is shown unless the ticker or title is non-empty. startId is 1 on the
                // first start since the service was created, and Service.START_STICKY also equals
                // 1. So only that first message is posted with a 300 ms delay, while later ones
                // replace the text at once.
                if (startId == Service.START_STICKY) {
                    // show after a short delay
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    showMessageOn(CopyHeadService.this, model);
                                }
                            }, 300);
                } else {
                    // refresh msg
                    showMessage(model);
                }
            }

        }


        // On that first start createHeadView does nothing, because viewsCreated is already true,
        // and Service's default return value is used; later starts return START_NOT_STICKY.
        if (startId == Service.START_STICKY) {
            createHeadView();
            return super.onStartCommand(intent, flags, startId);
        } else return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean retBoolean = super.onUnbind(intent);

        Log.i(tag, "onUnbind");
        return retBoolean;

    }

    /**
     * Converts a 25 dp head size to pixels, rounding up; for example, density 2.75 gives 68.75,
     * returned as 69.
     */
    public final int getHeadSizePx() {
        float chatHeadSize = 25;

        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) Math.ceil(density * chatHeadSize);
    }

    /**
     * Picks a side by comparing the given x with half the current width; on a 1080 px wide screen,
     * x 540 counts as left and x 541 as right. Either way the choice is stored as HEAD_IS_LEFT.
     */
    public final void snapToEdge(int posX) {

        if (posX <= screenSize.x / 2) {
            // left side
            headOnLeft = true;

            new CopyHeadSaveTimer(CopyHeadService.this, 100, 5).start();
        } else {
            // snap to right
            headOnLeft = false;

            snapToRightEdge();
        }
        preference.putSharedPrefBoolean("HEAD_IS_LEFT", headOnLeft);
    }

    public final void snapToRightEdge() {
        new CopyHeadUpdateTimer(CopyHeadService.this, 100, 5).start();
    }

    /**
     * Static entry used by the delayed Runnable in onStartCommand; it forwards to the instance
     * method.
     */
    public static void showMessageOn(CopyHeadService ch, NotificationModel sMsg) {
        ch.showMessage(sMsg);
    }

    public final void showMessage(NotificationModel sMsg) {
        // Messages arriving before the overlay exists are dropped, not queued.
        if (headView != null) {
            Log.d(Utils.LogTag, "ChatHeadService.showMsg -> sMsg=" + sMsg);
            String length = sMsg.getTicker();
            // Shows the model's ticker, which onStartCommand has already filled with the title
            // when no ticker came.
            copiedTextView.setText(length);
        }
    }


    /**
     * Inflates the overlay, adds it at the saved position, snaps it and wires its touch handling.
     * viewsCreated is set first, so a repeated call returns without adding a second window.
     */
    public final void createHeadView() {
        if (!viewsCreated) {
            viewsCreated = true;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            headView = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.copy_text_view_layout, null);
            copiedTextView = (TextView) headView.findViewById(R.id.tv_copied_text);

            ImageView ivClose = (ImageView) headView.findViewById(R.id.iv_close);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping the service leads to onDestroy, which removes this overlay.
                    stopSelf();
                }
            });

            int targetAPI = Build.VERSION.SDK_INT;

            windowManager.getDefaultDisplay().getSize(screenSize);

            // FLAG_NOT_FOCUSABLE leaves key input with the window underneath;
            // FLAG_SHOW_WHEN_LOCKED is added only when showing on the lock screen is enabled in
            // preferences.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | (preference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN) ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED : 0),
                    PixelFormat.TRANSLUCENT);
            // With top-left gravity, params.x and params.y are pixel offsets from the top-left
            // corner, which the snapping, clamping and dragging code all assume.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = posX;
            params.y = posY;
            params.windowAnimations = android.R.style.Animation_Dialog;

            this.windowManager.addView(headView, params);
            // Snaps right after adding, so a saved x is pulled to a side before the first touch.
            snapToEdge(posX);

            headView.setOnTouchListener(new View.OnTouchListener() {

                public long downTime = 0, upTime = 0;
                // State kept across the events of one gesture: whether the 300 ms long press has
                // armed, and whether the finger is in the close zone.
                public boolean longClickActive = false, inCloseZone = false;
                // Base for the close zone's size, fixed when the listener is created.
                public int offsetX = getHeadSizePx(), offsetY = getHeadSizePx();

                public android.os.Handler handler = new android.os.Handler();
                public Runnable runnable_longClick = new Runnable() {
                    public void run() {
                        Log.d(Utils.LogTag, "Into runnable_longClick");
                        longClickActive = true;
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The same LayoutParams object is edited in place and pushed back through
                    // updateViewLayout.
                    WindowManager.LayoutParams param = (WindowManager.LayoutParams) headView.getLayoutParams();
                    // Raw coordinates are screen-based, matching the screen-based layout offsets.
                    int curX = (int) event.getRawX();
                    int curY = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            downTime = System.currentTimeMillis();

                            // if the user holds for longer than 300 ms, it's a long click,
                            // which allows dragging the head to the close zone
                            handler.postDelayed(runnable_longClick, 300);


                            // save these for remembering where head ended up
                            touchStartX = curX;
                            touchStartY = curY;
                            // Start values are kept so each move is computed from the gesture
                            // start rather than accumulated step by step.
                            startParamX = param.x;
                            startParamY = param.y;

                            break;
                        case MotionEvent.ACTION_UP:

                            longClickActive = false;
                            // Releasing within 300 ms cancels the pending long press, so it cannot
                            // arm during a later gesture.
                            handler.removeCallbacks(runnable_longClick);

                            // stopService ends this service, and onDestroy then removes the
                            // overlay.
                            if (inCloseZone) {
                                // close this chat head
                                stopService(new Intent(CopyHeadService.this, CopyHeadService.class));
                                inCloseZone = false;
                            } else {

                                // save for future calculation
                                int diffX = curX - touchStartX;
                                int diffY = curY - touchStartY;

                                // Set the positive threshold by converting dip to px
                                if (Math.abs(diffX) < Utils.dipToPixels(CopyHeadService.this, 10) &&
                                        Math.abs(diffY) < Utils.dipToPixels(CopyHeadService.this, 10)) {
                                    upTime = System.currentTimeMillis();
                                }

                                // New y is the start y plus vertical travel, clamped to the
                                // screen. A negative value becomes 0; with screen height 1920,
                                // head height 120 and head size 69, any y above 1731 becomes 1800.
                                int diffHeadY = startParamY + diffY;

                                if (diffHeadY < 0) {
                                    diffHeadY = 0;
                                } else {
                                    if (diffHeadY + getHeadSizePx() + headView.getHeight() > screenSize.y) {
                                        // off the screen
                                        diffHeadY = screenSize.y - headView.getHeight();
                                    }
                                }
                                param.y = diffHeadY;
                                inCloseZone = false;

                                // align head on left or right side
                                if (snapEnabled) snapToEdge(curX);
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            int diffX = curX - touchStartX;
                            int diffY = curY - touchStartY;

                            // Example: the head started at x 0 and the finger moved 150 px right,
                            // so the head is placed at x 150.
                            int diffHeadX = startParamX + diffX;
                            int diffHeadY = startParamY + diffY;

                            if (longClickActive) {
                                // are we in the 'close' zone
                                int centerX = screenSize.x / 2;
                                int cZoneLeft = centerX - (int) (offsetX * 1.5);
                                int cZoneRight = centerX + (int) (offsetX * 1.5);
                                int cZoneBottom = screenSize.y - (int) (offsetY * 1.5);

                                // Inside the zone the head is not moved and stays where the finger
                                // entered; leaving the zone resumes following the finger.
                                if (curX >= cZoneLeft && curX <= cZoneRight && curY >= cZoneBottom) {
                                    inCloseZone = true;
                                    int headSize = getHeadSizePx();
                                } else {
                                    inCloseZone = false;


                                    param.x = diffHeadX;
                                    param.y = diffHeadY;
                                }
                            } else {
                                param.x = diffHeadX;
                                param.y = diffHeadY;
                            }
                            windowManager.updateViewLayout(headView, param);

                            break;
                    }
                    // Returning true consumes every event that reaches this listener.
                    return true;
                }
            });

            screenHeight = preference.getSharedPrefInt(Utils.SCREEN_HEIGHT);
            screenWidth = preference.getSharedPrefInt(Utils.SCREEN_WIDTH);

            // Starts from the portrait rule using the stored height; for example, 1920 gives 1344.
            panelHeight = screenHeight * 70 / 100;

            WindowManager.LayoutParams paramsView = null;
            if (preference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN)) {
                paramsView = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        panelHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                        PixelFormat.TRANSLUCENT);
            } else {
                paramsView = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        panelHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
            }
            paramsView.windowAnimations = android.R.style.Animation_Dialog;
            paramsView.gravity = Gravity.BOTTOM;

        }
    }

    /**
     * On the first run the defaults x 0, y 400 and left side are written, and the field defaults
     * already match them; later runs read the stored position and side. Must run before
     * createHeadView, which reads preference, posX and posY.
     */
    public void loadPreferences() {
        preference = SharedPreference.getInstance(this);

        if (preference.getSharedPrefBoolean("IS_HEAD_POSITION_SET")) {
            posX = preference.getSharedPrefInt("COPY_HEAD_POS_X");
            posY = preference.getSharedPrefInt("COPY_HEAD_POS_Y");
            headOnLeft = preference.getSharedPrefBoolean("HEAD_IS_LEFT");
        } else {
            preference.putSharedPrefBoolean("IS_HEAD_POSITION_SET",true);
            preference.putSharedPrefInt("COPY_HEAD_POS_X", 0);
            preference.putSharedPrefInt("COPY_HEAD_POS_Y", 400);
            preference.putSharedPrefBoolean("HEAD_IS_LEFT",true);
        }

        int skinType = preference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY);

        // Any skin value other than Constants.SKINS_DEFAULT selects the dark theme.
        setTheme(skinType == Constants.SKINS_DEFAULT ? R.style.DefaultTheme : R.style.DarkTheme);

    }
}
