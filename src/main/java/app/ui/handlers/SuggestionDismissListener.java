package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;

public class SuggestionDismissListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public SuggestionDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        activity.preferences.getSharedPrefInt("KEY_YOUTUBE_SUGG_COUNTdsds");
        // Either button leaves the counter at 1, as SuggestionAcceptListener does, before
        // dismissSuggestion runs.
        activity.preferences.putSharedPrefInt("KEY_YOUTUBE_SUGG_COUNTdsds", 1);
        activity.dismissSuggestion();
    }
}
