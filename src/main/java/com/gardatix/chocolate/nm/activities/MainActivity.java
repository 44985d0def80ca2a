/*
 * Launch runs one chain of prompts. onCreate shows the suggestion dialog only while its stored
 * count is 0; otherwise it calls checkPermissions at once. acceptSuggestion and dismissSuggestion
 * both end in checkPermissions, so the chain goes on whatever the answer. Each call of
 * checkPermissions offers only the first step still missing: the autostart dialog, then
 * notification access, then the overlay permission. The static hasNotificationAccess flag is
 * reloaded from preferences on every create, and checkPermissions reads it.
 */
package com.gardatix.chocolate.nm.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.storage.NotificationStore;
import app.ui.handlers.AutostartPermissionListener;
import app.ui.handlers.ExitDialogListener;
import app.ui.handlers.RetryPermissionListener;
import app.ui.handlers.SuggestionAcceptListener;
import app.ui.handlers.SuggestionDismissListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.PermissionUtils;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

/**
 * The launcher screen: its entries open Settings, Block apps, Disable apps and Permissions. On
 * create it starts NLService, then offers in turn the YouTube suggestion, the autostart dialog and
 * the notification access and overlay permission screens, each while it is still needed.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * acceptSuggestion turns the head off for this package through NotificationStore.disableApp.
     */
    public static final String YOUTUBE_PKG_NAME = "com.google.android.youtube";
    /**
     * Vendor screens where the user lets an app start on its own.
     */
    public static final ComponentName[] AUTOSTART_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    };

    /**
     * Static, so it lives beyond one activity instance, but onCreate overwrites it from the stored
     * HAS_NOTIFICATION_ACCESS value each time.
     */
    public static boolean hasNotificationAccess;
    public SharedPreference preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Preferences must be loaded before the suggestion check and checkPermissions read them.
        preferences = SharedPreference.getInstance(this);
        hasNotificationAccess = preferences.getSharedPrefBoolean("HAS_NOTIFICATION_ACCESS");

        findViewById(R.id.settings_entry).setOnClickListener(this);
        findViewById(R.id.block_apps_entry).setOnClickListener(this);
        findViewById(R.id.disable_apps_entry).setOnClickListener(this);
        findViewById(R.id.permissions_entry).setOnClickListener(this);

        // The service is started before any dialog, so it runs however the user answers the
        // prompts.
        startService(new Intent(this, NLService.class));

        // An unset count reads as 0, so a first launch always shows the suggestion.
        if (preferences.getSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT) == 0) {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.suggestion_title))
                    .setContentText(getString(R.string.suggestion_text))
                    .setConfirmText(getString(R.string.yes))
                    .setConfirmClickListener(new SuggestionAcceptListener(this))
                    .setCancelText(getString(R.string.no))
                    .setCancelClickListener(new SuggestionDismissListener(this))
                    .show();
        } else {
            // Without the suggestion dialog, the permission chain starts right away.
            checkPermissions();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. A click from any other view does nothing.
        if (view.getId() == R.id.settings_entry) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (view.getId() == R.id.block_apps_entry) {
            startActivity(new Intent(this, BlockAppsActivity.class));
        } else if (view.getId() == R.id.disable_apps_entry) {
            startActivity(new Intent(this, DisableAppsActivity.class));
        } else if (view.getId() == R.id.permissions_entry) {
            startActivity(new Intent(this, PermissionsActivity.class));
        }
    }

    /**
     * Shows the autostart dialog until it has been answered, then asks for notification access or
     * the overlay permission while either is missing.
     */
    public void checkPermissions() {
        // The else-if chain makes each call show at most one prompt. A later step is reached only
        // once the earlier ones are satisfied.
        if (!preferences.getSharedPrefBoolean(Constants.KEY_IS_AUTOSTART_PERMISSION_GIVEN)) {
            new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.autostart_title))
                    .setContentText(getString(R.string.autostart_text))
                    .setConfirmText(getString(R.string.autostart_done))
                    .setConfirmClickListener(new AutostartPermissionListener(this))
                    .setCancelText(getString(R.string.autostart_open))
                    .setCancelClickListener(new RetryPermissionListener(this))
                    .show();
        } else if (!hasNotificationAccess || !hasRequiredPermissions()) {
            // The stored flag alone is enough to open the listener settings, even when the system
            // already lists this app as a listener.
            requestNotificationAccess();
        } else if (!Utils.canDrawOverlayViews(getApplicationContext())) {
            // The overlay permission comes last, because the head service needs it to draw over
            // other apps.
            requestOverlayPermission();
        }
    }

    public void acceptSuggestion() {
        // The store is opened for this single write and closed before the chain goes on.
        NotificationStore store = new NotificationStore(this);
        store.disableApp(YOUTUBE_PKG_NAME);
        store.close();
        // After the choice is saved, the permission chain continues just as it does after a
        // dismissal.
        checkPermissions();
    }

    public void dismissSuggestion() {
        checkPermissions();
    }

    /**
     * True when this app is among the system's enabled notification listeners.
     */
    public boolean hasRequiredPermissions() {
        // Compares package names, so any enabled listener in this package counts.
        return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
    }

    public void requestNotificationAccess() {
        // The request code lets the returned result be told apart from the overlay request.
        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), PermissionUtils.NOTIFICATION_PERMISSION_REQ_CODE);
    }

    public void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI narrows the overlay settings screen to this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, PermissionUtils.OVERLAY_PERMISSION_REQ_CODE);
    }

    /**
     * Opens the first vendor autostart screen that this device has; throws where none exists.
     */
    public void openAutostartSettings() {
        // Screens are tried in array order. startActivity throws ActivityNotFoundException when a
        // component is absent, and the loop then moves to the next one.
        for (ComponentName screen : AUTOSTART_SCREENS) {
            try {
                startActivity(new Intent().setComponent(screen));
                // Stops at the first screen that opens, so later entries are never tried.
                return;
            } catch (ActivityNotFoundException e) {
                // not this vendor's device
            }
        }
        // Reached only when every entry failed, so callers must be ready to catch this.
        throw new ActivityNotFoundException("No autostart settings on this device");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself. Leaving happens only
        // through the dialog's confirm listener.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.exit_question))
                .setConfirmText(getString(R.string.exit))
                .setConfirmClickListener(new ExitDialogListener(this))
                .setCancelText(getString(R.string.cancel))
                .show();
    }
}
