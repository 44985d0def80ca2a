/*
 * Handles the confirm button of the autostart dialog: it records that autostart permission was
 * given, then goes to the next missing step, notification access and then overlay permission, or
 * posts a test notification when all are granted.
 */
package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.nologic.Utils;

public class AutostartPermissionListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public AutostartPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        activity.preferences.putSharedPrefBoolean("KEY_IS_AUTOSTART_PERMISSION_GIVEN", true);
        // Reloads the static flag from preferences so the check below uses the stored value.
        MainActivity.hasNotificationAccess = activity.preferences.getSharedPrefBoolean("HAS_NOTIFICATION_ACCESS");
        if (MainActivity.hasNotificationAccess && activity.hasRequiredPermissions()) {

            if (!Utils.canDrawOverlayViews(activity.getApplicationContext())) {
                activity.preferences.putSharedPrefBoolean("HAS_NOTIFICATION_ACCESS", false);
                activity.requestOverlayPermission();
            } else {
                Utils.generateTestNotification(activity);
            }
        } else {
            activity.requestNotificationAccess();
        }
    }
}
