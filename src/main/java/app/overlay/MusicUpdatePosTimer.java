/*
 * One-shot countdown that does nothing on each tick; when it finishes, it first pushes the head
 * view's layout params to the window manager and then saves x and y under the music head
 * preference keys.
 */
package app.overlay;

import android.os.CountDownTimer;
import android.view.WindowManager;

import com.gardatix.chocolate.nm.services.MusicHeadService;

public class MusicUpdatePosTimer extends CountDownTimer {

    public WindowManager.LayoutParams layoutParams;

    public final MusicHeadService service;

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // If this call throws, the position is not saved, because the preference writes come after
        // it.
        service.windowManager.updateViewLayout(service.headView, layoutParams);
        service.preference.putSharedPrefInt("HEAD_POS_XM", layoutParams.x);
        service.preference.putSharedPrefInt("HEAD_POS_YM", layoutParams.y);
    }

    public MusicUpdatePosTimer(MusicHeadService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.layoutParams = (WindowManager.LayoutParams) service.headView.getLayoutParams();
    }
}
