/*
 * One-shot countdown like the save timer, but in the opposite order: it first applies the head
 * view's layout params to the window, then stores their x and y in preferences.
 */
package app.overlay;

import android.os.CountDownTimer;
import android.view.WindowManager;

import com.gardatix.chocolate.nm.services.CopyHeadService;

public class CopyHeadUpdateTimer extends CountDownTimer {

    public WindowManager.LayoutParams layoutParams;

    public final CopyHeadService service;

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        try {
            service.windowManager.updateViewLayout(service.headView, layoutParams);
            service.preference.putSharedPrefInt("COPY_HEAD_POS_X", layoutParams.x);
            service.preference.putSharedPrefInt("COPY_HEAD_POS_Y", layoutParams.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CopyHeadUpdateTimer(CopyHeadService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.layoutParams = (WindowManager.LayoutParams) service.headView.getLayoutParams();
    }
}
