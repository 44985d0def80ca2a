/*
 * Closes the dialog with its animation and then finishes MainActivity.
 */
package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;

public class ExitDialogListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        activity.finish();
    }
}
