/*
 * Robolectric tests of the app's start: App setup, then MainActivity with its chain of SweetAlert
 * dialogs and its menu entries. Every test shares one SharedPreference instance with the code
 * under test, so a value put before building the activity decides which dialogs it shows. The
 * dialogs come in a fixed order: the YouTube suggestion, then the autostart question, then a
 * settings screen for notification access or the overlay. The click helper presses a dialog button
 * and then idles the main looper, so the next dialog or started activity exists before the
 * assertions run.
 */
package com.gardatix.chocolate.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import app.storage.NotificationStore;

import com.gardatix.chocolate.nm.activities.BlockAppsActivity;
import com.gardatix.chocolate.nm.activities.DisableAppsActivity;
import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.activities.PermissionsActivity;
import com.gardatix.chocolate.nm.activities.SettingsActivity;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The start: App, then the launcher activity with its dialogs and entries. Run alone, it is the
 * app's start in its host: mvn test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The cast holds only when the test runner creates the application as App.
     */
    public App app = (App) Heads.app();
    public SharedPreference preference = SharedPreference.getInstance(app);

    public SweetAlertDialog dialog() {
        // Only the most recently shown dialog is returned, so after each click this is the next
        // dialog in the chain.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    public void click(SweetAlertDialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling runs whatever the button's handler posted to the main thread, such as showing the
        // following dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appInstallsTheCrashHandlerFontAndStoredLanguage() {
        // App.onCreate has already run before the test, so its handler must be the default one and
        // nothing may have been logged under the app's tag.
        assertSame(App.crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ShadowLog.getLogsForTag(Utils.LogTag).toString(), ShadowLog.getLogsForTag(Utils.LogTag).isEmpty());

        Locale.setDefault(Locale.FRENCH);
        // With English stored, French as the default locale is replaced by "en" on create and on
        // each configuration change.
        preference.putSharedPrefInt(Constants.NHEAD_APP_LANGUAGE, Constants.APP_LANG_ENGLISH);
        app.onCreate();
        assertEquals("en", Locale.getDefault().getLanguage());

        Locale.setDefault(Locale.FRENCH);
        app.onConfigurationChanged(new Configuration());
        assertEquals("en", Locale.getDefault().getLanguage());

        Locale.setDefault(Locale.FRENCH);
        // A stored 0 leaves the default locale alone, so French stays "fr".
        preference.putSharedPrefInt(Constants.NHEAD_APP_LANGUAGE, 0);
        app.onConfigurationChanged(new Configuration());
        assertEquals("fr", Locale.getDefault().getLanguage());

        // a crash still reaches the handler that was there before; like the platform's, it ends
        // the process, here by throwing, so the exit after it is not reached
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        // The recorder keeps the crash and throws, so the call returns control to the test instead
        // of ending it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            reported.add(e);
            throw new IllegalStateException("process ended");
        });
        // Reinstalling makes App.crashHandler pick up the recorder as the handler it forwards to.
        app.installCrashHandler();
        RuntimeException crash = new RuntimeException("crash");
        App.crashHandler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), reported);
        // Restores the runner's handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void acceptedSuggestionDisablesYouTubeThenAutostartAsksForNotificationAccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity starts NLService before any dialog is answered.
        assertEquals(NLService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Confirming the YouTube suggestion disables that package in NotificationStore and counts
        // the suggestion as shown once.
        click(dialog(), cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(new NotificationStore(app).getDisabledApps().containsKey(MainActivity.YOUTUBE_PKG_NAME));
        assertEquals(1, preference.getSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT));

        // Confirming autostart stores the flag and, with no notification access yet, opens the
        // listener settings.
        click(dialog(), cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(preference.getSharedPrefBoolean(Constants.KEY_IS_AUTOSTART_PERMISSION_GIVEN));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // the next start skips both dialogs and asks again
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A count of 1 and the stored flag skip both dialogs, but access is still missing, so the
        // settings open again.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void dismissedSuggestionThenAutostartRetryWithAccessAsksForOverlay() {
        // Access is granted both in the preference and in the secure setting that lists NLService,
        // while overlays are denied.
        preference.putSharedPrefBoolean("HAS_NOTIFICATION_ACCESS", true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", new ComponentName(app, NLService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancelling keeps YouTube enabled but still counts the suggestion, so it is not offered
        // again.
        click(dialog(), cn.pedant.SweetAlert.R.id.cancel_button);
        assertFalse(new NotificationStore(app).getDisabledApps().containsKey(MainActivity.YOUTUBE_PKG_NAME));
        assertEquals(1, preference.getSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT));

        // no vendor autostart screen here: the permission chain goes on
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlay, new ResolveInfo());
        // With checkActivities on, starting an intent that nothing resolves throws; the overlay
        // intent was registered just above so it resolves.
        shadowOf(app).checkActivities(true);
        click(dialog(), cn.pedant.SweetAlert.R.id.cancel_button);
        // Cancelling autostart stores no flag, and the chain goes on to the overlay settings
        // instead of notification access.
        assertFalse(preference.getSharedPrefBoolean(Constants.KEY_IS_AUTOSTART_PERMISSION_GIVEN));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(preference.getSharedPrefBoolean("HAS_NOTIFICATION_ACCESS"));
    }

    @Test
    public void entriesOpenTheirScreensAndBackAsksBeforeExit() {
        // These two values skip the suggestion and autostart dialogs.
        preference.putSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT, 1);
        preference.putSharedPrefBoolean(Constants.KEY_IS_AUTOSTART_PERMISSION_GIVEN, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the notification settings start so the next intents read are the entries'.
        shadowOf(activity).getNextStartedActivity();
        // Entries and screens are parallel arrays: entry i must start screen i.
        int[] entries = {R.id.settings_entry, R.id.block_apps_entry, R.id.disable_apps_entry, R.id.permissions_entry};
        Class<?>[] screens = {SettingsActivity.class, BlockAppsActivity.class, DisableAppsActivity.class, PermissionsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        activity.onBackPressed();
        // Back only shows the exit dialog; the activity finishes once confirm is pressed.
        assertFalse(activity.isFinishing());
        click(dialog(), cn.pedant.SweetAlert.R.id.confirm_button);
        assertTrue(activity.isFinishing());
    }
}
