/*
 * Drives the floating music head by touch. A down press records the start positions in
 * MusicHeadService and arms a 300 ms long-press timer. A move drags the head, or, after a long
 * press, snaps it into an enlarged close target at the bottom centre. On release, the service
 * stops if the head is in the close zone. Otherwise a tap toggles a popup beside the head, and in
 * all non-close cases the vertical position is clamped and the head snaps to an edge.
 */
package app.overlay;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.MusicHeadService;

public class MusicHeadTouchListener implements View.OnTouchListener {

    public final MusicHeadService service;
    /**
     * Set true by longPressRunnable after 300 ms of holding; only then does a move test the close
     * zone.
     */
    public boolean longPressed;
    public Handler handler;
    public Runnable longPressRunnable;
    /**
     * True while a long-press drag has the finger inside the close zone; a release in this state
     * stops the service.
     */
    public boolean inCloseZone;
    /**
     * Head content size captured on each down press, used to undo the 1.5x close-zone enlargement.
     */
    public int headWidth;
    public int headHeight;

    /**
     * Touch listener to handle dragging, snapping and open/close actions.
     */
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.headView.getLayoutParams();

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The callback is removed on ACTION_UP, so only a hold of at least 300 ms before
                // release fires it; moving does not cancel it.
                handler.postDelayed(longPressRunnable, 300L);

                headWidth = service.headContentView.getLayoutParams().width;
                headHeight = service.headContentView.getLayoutParams().height;

                service.touchStartX = x;
                service.touchStartY = y;
                service.startParamX = params.x;
                service.startParamY = params.y;

                // A new touch hides any open popup and cancels its pending auto-hide.
                if (service.popupLayout != null) {
                    service.popupLayout.setVisibility(View.GONE);
                    service.handler.removeCallbacks(service.hidePopupRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                longPressed = false;

                service.closeZoneView.setVisibility(View.GONE);

                service.headContentView.getLayoutParams().height = headHeight;
                service.headContentView.getLayoutParams().width = headWidth;
                handler.removeCallbacks(longPressRunnable);

                // A release inside the close zone stops the service and skips the tap and snap
                // logic.
                if (inCloseZone) {
                    service.stopService(new Intent(service, MusicHeadService.class));
                    inCloseZone = false;
                    break;
                }

                int deltaX = x - service.touchStartX;
                int delataY = y - service.touchStartY;

                // A release within 30 pixels of the start on both axes counts as a tap: a travel
                // of (20, -25) is a tap, (31, 0) is not.
                if (Math.abs(deltaX) < 30 && Math.abs(delataY) < 30) {
                    long currentTime = System.currentTimeMillis();
                    if (service.popupLayout != null && service.isPopupShown) {
                        service.popupLayout.setVisibility(View.GONE);
                        service.isPopupShown = false;
                    } else {
                        service.isPopupShown = true;

                        WindowManager.LayoutParams headlp = (WindowManager.LayoutParams) service.headView.getLayoutParams();
                        WindowManager.LayoutParams popuplp = (WindowManager.LayoutParams) service.popupLayout.getLayoutParams();
                        service.popupContent.getLayoutParams().height = service.headView.getHeight();
                        // The popup takes half the screen width and the head's height; a
                        // 1080-pixel-wide screen gives 540.
                        int popupWidth = service.screenSize.x / 2;
                        service.popupContent.getLayoutParams().width = popupWidth;

                        // On the left, the popup starts just right of the panel; on the right, it
                        // sits one popup width left of the head, so its right edge meets the
                        // head's x.
                        if (service.headOnLeft) {
                            popuplp.x = headlp.x + service.panelView.getWidth();
                            popuplp.y = headlp.y;
                            service.popupContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        } else {
                            popuplp.x = headlp.x - popupWidth;
                            popuplp.y = headlp.y;
                            service.popupContent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }

                        service.popupLayout.setVisibility(View.VISIBLE);
                        try {
                            service.windowManager.updateViewLayout(service.popupLayout, popuplp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                y = service.startParamY + delataY;
                int bottomLimit = service.getBottomOffset();

                // Keeps the head between the top and the bottom offset: with a screen height of
                // 1920, a head of 150 and an offset of 100, y is capped at 1670.
                if (y < 0) {
                    y = 0;
                } else if (y + service.headView.getHeight() + bottomLimit > service.screenSize.y) {
                    y = service.screenSize.y - (service.headView.getHeight() + bottomLimit);
                }
                params.y = y;
                inCloseZone = false;
                // Horizontal placement is left to snapToEdge, which receives the raw finger x.
                service.snapToEdge(x);
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = x - service.touchStartX;
                delataY = y - service.touchStartY;
                int newX = service.startParamX + deltaX;
                int newY = service.startParamY + delataY;
                if (longPressed) {
                    int screenCenterX = service.screenSize.x / 2;
                    // The zone spans 1.5 head widths either side of the screen centre and rises
                    // 1.5 head heights above the bottom; a 100-pixel head on a 1080 screen gives x
                    // from 390 to 690.
                    int closeZoneHalfWidth = (int) (headWidth * 1.5);
                    int screenBottomY = service.screenSize.y;

                    int closeZoneHeight = (int) (headHeight * 1.5);
                    // The close target is hit-tested against the raw finger position
                    if (x >= screenCenterX - closeZoneHalfWidth && x <= screenCenterX + closeZoneHalfWidth && y >= screenBottomY - closeZoneHeight) {
                        inCloseZone = true;

                        // Centres the head over the close target by adding half the size
                        // difference between the close-zone view and the head view.
                        params.x = (int) ((service.screenSize.x - (headWidth * 1.5)) / 2) + (Math.abs(service.closeZoneView.getWidth() - service.headView.getWidth()) / 2);
                        params.y = (int) (service.screenSize.y - (headHeight * 1.5 + service.getBottomOffset())) + (Math.abs(service.closeZoneView.getHeight() - service.headView.getHeight()) / 2);

                        // Comparing against the saved height limits the 1.5x enlargement to once
                        // per entry, instead of scaling again on every move event.
                        if (service.headContentView.getLayoutParams().height == headHeight) {
                            service.headContentView.getLayoutParams().height = (int) (headHeight * 1.5);
                            service.headContentView.getLayoutParams().width = (int) (headWidth * 1.5);

                            WindowManager.LayoutParams closeZonelp = (WindowManager.LayoutParams) service.closeZoneView.getLayoutParams();

                            closeZonelp.x = (int) ((service.screenSize.x - (headWidth * 1.5)) / 2);
                            closeZonelp.y = (int) (service.screenSize.y - (headHeight * 1.5 + service.getBottomOffset()));
                            service.windowManager.updateViewLayout(service.closeZoneView, closeZonelp);
                        }
                    } else {
                        inCloseZone = false;

                        // Leaving the zone restores the head size and re-centres the close-zone
                        // view at the bottom, above the offset.
                        service.headContentView.getLayoutParams().height = headHeight;
                        service.headContentView.getLayoutParams().width = headWidth;

                        WindowManager.LayoutParams closeZonelp = (WindowManager.LayoutParams) service.closeZoneView.getLayoutParams();
                        closeZonelp.x = (service.screenSize.x - service.closeZoneView.getWidth()) / 2;
                        closeZonelp.y = service.screenSize.y - (service.closeZoneView.getHeight() + service.getBottomOffset());
                        service.windowManager.updateViewLayout(service.closeZoneView, closeZonelp);


                        params.x = newX;
                        params.y = newY;
                    }
                } else {
                    params.x = newX;
                    params.y = newY;
                }
                // One layout update per move event applies whichever position was chosen above.
                service.windowManager.updateViewLayout(service.headView, params);
                break;
            default:
                Log.d(Utils.LogTag, "chatheadView.setOnTouchListener  -> event.getAction() : default");
        }
        return true;
    }

    public MusicHeadTouchListener(MusicHeadService service) {
        this.service = service;
        longPressed = false;
        inCloseZone = false;
        headWidth = 0;
        headHeight = 0;
        // The Handler is bound to the looper of the thread that builds this listener, and the
        // long-press callback runs there.
        handler = new Handler();

        longPressRunnable = new Runnable() {

            public void run() {
                Log.d(Utils.LogTag, "Into runnable_longClick");

                longPressed = true;
                // The close zone becomes visible only once the long press fires.
                service.closeZoneView.setVisibility(View.VISIBLE);

                service.onLongPress();

            }
        };

    }

}
