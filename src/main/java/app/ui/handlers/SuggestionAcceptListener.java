/*
 * Dismisses the suggestion dialog, stores 1 under KEY_YOUTUBE_SUGG_COUNT, then hands control to
 * MainActivity.acceptSuggestion.
 */
package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.nologic.Constants;

public class SuggestionAcceptListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public SuggestionAcceptListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        // The preference is written before acceptSuggestion runs, so the saved value does not
        // depend on what that call does.
        activity.preferences.putSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT, 1);
        activity.acceptSuggestion();
    }
}
