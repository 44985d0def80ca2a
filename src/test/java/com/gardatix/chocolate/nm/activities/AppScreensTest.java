/*
 * Robolectric tests of the screens reached from MainActivity: the block and disable lists, the
 * permissions screen and the launcher apps list. Before each test, two packages with launcher
 * activities are installed, so the lists hold those two plus the app itself. The block and disable
 * screens share checkAppSwitches, which drives the switches and menu; each caller then checks that
 * only its own map in NotificationStore changed. AsyncTask runs on a cached thread pool, so list
 * loads happen on real threads, and waitForList polls until the list view is visible again.
 */
package com.gardatix.chocolate.nm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.nologic.AppListAdapter;
import com.gardatix.chocolate.nm.nologic.PermissionUtils;
import com.gardatix.chocolate.nm.stable.R;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    public Application app = RuntimeEnvironment.getApplication();
    public NotificationStore store = new NotificationStore(app);

    /** Installs an app with a launcher activity. */
    public void install(String pkg, String label) {
        // The label is given as nonLocalizedLabel, so it is what the package manager returns as
        // the app's name.
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = pkg;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Attaching the ApplicationInfo to the activity lets a launcher query resolve the app's
        // label and package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).applicationInfo = applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN with LAUNCHER is what makes this activity show up in queries for launcher apps.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void installApps() {
        // Background list loads get threads of their own instead of queuing behind work left by an
        // earlier test.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // "Zoom" is capitalised and "apple" is not, so the expected order apple, app name, Zoom
        // shows the sorting ignores case; by character code, "Zoom" would come first.
        install("com.example.zoom", "Zoom");
        install("com.example.apple", "apple");
    }

    public AppListAdapter.ViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_app_list);
        // Returns null for a row that is not laid out, so only rows on screen can be checked.
        return (AppListAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    public void waitForList(Activity activity) throws InterruptedException {
        // At most 200 tries of 25 ms, about five seconds; when time runs out it returns quietly
        // and the following assertions fail.
        for (int i = 0; i < 200 && activity.findViewById(R.id.rv_app_list).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            // Idling on each turn lets the background task's result reach the list on the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The rows sorted by name, a row's switch, the menu's all and none, and reopening the screen. */
    public Activity checkAppSwitches(Class<? extends Activity> screen, int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        // The screen is built from the intent MainActivity started, so whatever the entry put in
        // it reaches the screen.
        Activity activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("apple", row(activity, 0).appName.getText().toString());
        assertEquals(app.getString(R.string.app_name), row(activity, 1).appName.getText().toString());
        assertEquals("Zoom", row(activity, 2).appName.getText().toString());

        // Row 2 is Zoom; its switch is saved at once, as the freshly built screen below reads it
        // back checked while apple stays off.
        row(activity, 2).switchButton.performClick();
        activity = Robolectric.buildActivity(screen).setup().get();
        assertTrue(row(activity, 2).switchButton.isChecked());
        assertFalse(row(activity, 0).switchButton.isChecked());
        // Turns Zoom off again so it does not remain in the store.
        row(activity, 2).switchButton.performClick();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_block_all));
        // Block all reloads the list in the background; the rows are read only after the list is
        // visible again.
        waitForList(activity);
        assertTrue(row(activity, 0).switchButton.isChecked());
        assertTrue(row(activity, 2).switchButton.isChecked());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_unblock_all));
        // For unblock all, only the main looper is idled before the rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(activity, 0).switchButton.isChecked());
        // Leaves apple switched on, so each caller expects exactly that one package in its map.
        row(activity, 0).switchButton.performClick();
        return activity;
    }

    @Test
    public void blockAppsListsLauncherAppsAndBlocksThem() throws Exception {
        checkAppSwitches(BlockAppsActivity.class, R.id.block_apps_entry);
        // The block screen writes only the blocked map; the disabled map stays empty.
        assertEquals(1, store.getBlockedApps().size());
        assertTrue(store.getBlockedApps().containsKey("com.example.apple"));
        assertTrue(store.getDisabledApps().isEmpty());
    }

    @Test
    public void disableAppsListsLauncherAppsAndDisablesThem() throws Exception {
        checkAppSwitches(DisableAppsActivity.class, R.id.disable_apps_entry);
        // The disable screen writes only the disabled map; the blocked map stays empty.
        assertEquals(1, store.getDisabledApps().size());
        assertTrue(store.getDisabledApps().containsKey("com.example.apple"));
        assertTrue(store.getBlockedApps().isEmpty());
    }

    @Test
    public void permissionEntriesOpenTheirSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.permissions_entry).performClick();
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.notification_permission).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // With overlays denied, the popup entry opens the overlay settings; once they are allowed,
        // it shows a dialog instead.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.popup_permission).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.popup_permission).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        activity.findViewById(R.id.wifi_access_hint).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The WiFi hint opens this app's own details page, chosen through a "package:" URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // phone, then contacts, then camera
        activity.onRequestPermissionsResult(PermissionUtils.PHONE_PERMISSION_CODE, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied phone permission still moves on to the contacts request, and a granted one
        // moves on to camera.
        assertEquals(PermissionUtils.CONTACTS_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(PermissionUtils.CONTACTS_PERMISSION_CODE, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void appsListShowsLauncherAppsAndLaunchesTheTappedOne() {
        AppsListActivity activity = Robolectric.buildActivity(AppsListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.apps_list);
        // Stays -1 when the package is missing, and getView below then fails.
        int zoom = -1;
        for (int i = 0; i < activity.appDetails.size(); i++) {
            // The row is found by package name because the shown order of the list is not fixed
            // here.
            if ("com.example.zoom".equals(activity.appDetails.get(i).name.toString())) {
                zoom = i;
            }
        }
        View row = list.getAdapter().getView(zoom, null, list);
        assertEquals("Zoom", ((TextView) row.findViewById(R.id.item_app_label)).getText().toString());
        assertEquals("com.example.zoom", ((TextView) row.findViewById(R.id.item_app_name)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.item_app_icon)).getDrawable() != null);

        list.performItemClick(row, zoom, zoom);
        // Tapping the row starts an activity of the tapped app's package.
        assertEquals("com.example.zoom", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
