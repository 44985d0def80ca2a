/*
 * Dismisses the suggestion dialog, stores 1 under KEY_YOUTUBE_SUGG_COUNT, then hands control to
 * MainActivity.dismissSuggestion.
 */
package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.nologic.Constants;

public class SuggestionDismissListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public SuggestionDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        // Writes the same value as SuggestionAcceptListener, so the stored count does not show
        // whether the suggestion was accepted or dismissed.
        activity.preferences.putSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT, 1);
        activity.dismissSuggestion();
    }
}
