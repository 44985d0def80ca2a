/*
 * Dismisses the dialog and tries to open the autostart settings screen through MainActivity; only
 * if that call throws does it fall back to the permission checks.
 */
package app.ui.handlers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.nologic.Utils;

public class RetryPermissionListener implements SweetAlertDialog.OnSweetClickListener {
    public final MainActivity activity;

    public RetryPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();
        try {
            activity.openAutostartSettings();
        } catch (Exception e) {
            // Fallback order: request notification access when it or other required permissions
            // are missing, else request overlay permission if it is missing; when all are granted
            // nothing more happens.
            if (MainActivity.hasNotificationAccess && activity.hasRequiredPermissions()) {
                if (!Utils.canDrawOverlayViews(activity.getApplicationContext())) {
                    activity.preferences.putSharedPrefBoolean("HAS_NOTIFICATION_ACCESS", false);
                    activity.requestOverlayPermission();
                }
            } else {
                activity.requestNotificationAccess();
            }
        }
    }
}
