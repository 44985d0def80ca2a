/*
 * Drives the settings and themes screens under Robolectric. SharedPreference values are put before
 * an activity is built, the test checks that its widgets show them, then it changes the widgets
 * and checks what is written back. Both tests use the application-wide SharedPreference obtained
 * once per test object, so any value put before setup is what the screen reads on creation. A
 * style or skin change is expected to stop ChatHeadService and leave exactly one posted
 * notification. assertHeadRestartedWithTestNotification checks both and then clears the
 * notifications so the next check counts from zero again.
 */
package com.gardatix.chocolate.nm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.NHeadContext;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Robolectric supplies a fresh application for each test, and the preference instance below is
     * bound to it.
     */
    public Application app = RuntimeEnvironment.getApplication();
    public SharedPreference preference = SharedPreference.getInstance(app);

    /**
     * The cast covers checkboxes, switches and radio buttons alike; an id that names some other
     * kind of view fails with a ClassCastException.
     */
    public boolean checked(android.app.Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Each call pops one stopped-service record, so calls must match stops one for one. cancelAll
     * is needed because without it a second call would count two notifications instead of one.
     */
    public void assertHeadRestartedWithTestNotification() {
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        manager.cancelAll();
    }

    @Test
    public void settingsShowTheStoredValuesAndStoreChanges() {
        // These values are stored before MainActivity is created, so SettingsActivity reads them
        // when it builds its widgets.
        preference.putSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN, true);
        preference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE);
        preference.putSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA, 30);
        preference.putSharedPrefBoolean(Constants.KEY_IS_DELETE_AFTER_READ, true);
        preference.putSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS, true);
        preference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_ORANGE);
        preference.putSharedPrefBoolean(Constants.NHEAD_IS_SHOW_ONLY_NCOUNT, true);
        preference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME, 4);
        preference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT, Constants.TIME_FORMAT_24);
        preference.putSharedPrefInt(Constants.NHEAD_APP_LANGUAGE, Constants.APP_LANG_ENGLISH);
        preference.putSharedPrefInt(Constants.KEY_YOUTUBE_SUGG_COUNT, 1);
        preference.putSharedPrefBoolean(Constants.KEY_IS_AUTOSTART_PERMISSION_GIVEN, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_entry).performClick();
        // The click only records the launch intent, so SettingsActivity is built here from that
        // recorded intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Running pending main-looper work lets any posted widget setup, such as spinner
        // selection, finish before the widgets are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(checked(settings, R.id.show_on_lock_screen));
        assertTrue(checked(settings, R.id.nhead_style_black));
        // The seek bar shows the stored percentage directly: 30 stored gives progress 30.
        assertEquals(30, ((SeekBar) settings.findViewById(R.id.iactive_transperncey_bar)).getProgress());
        assertTrue(checked(settings, R.id.delete_after_read));
        // Auto close was never stored, so its box is expected to show unchecked.
        assertFalse(checked(settings, R.id.auto_close_nhead));
        assertTrue(checked(settings, R.id.keep_notifications_on_notifibar));
        assertTrue(checked(settings, R.id.theme_default));
        assertTrue(checked(settings, R.id.skins_orange));
        assertFalse(checked(settings, R.id.cb_copy_head));
        assertTrue(checked(settings, R.id.cb_show_only_ncount));
        // The stored show time 4 appears as spinner position 4, and TIME_FORMAT_24 is expected at
        // position 1.
        assertEquals(4, ((Spinner) settings.findViewById(R.id.s_notification_timeout)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.s_time_format)).getSelectedItemPosition());
        // The item text is lowercased before comparing, so the label's capitalisation does not
        // matter.
        assertEquals("english", ((Spinner) settings.findViewById(R.id.s_app_language)).getSelectedItem().toString().toLowerCase());

        // Each click toggles its box: auto close goes from false to true and lock screen from true
        // to false, and both are written at once without idling the looper.
        settings.findViewById(R.id.auto_close_nhead).performClick();
        settings.findViewById(R.id.show_on_lock_screen).performClick();
        assertTrue(preference.getSharedPrefBoolean(Constants.KEY_IS_AUTO_CLOSE_NHEAD));
        assertFalse(preference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN));

        settings.findViewById(R.id.nhead_style_rect).performClick();
        assertEquals(Constants.NHEAD_STYLE_CODE_RECTANGLE, preference.getSharedPrefInt(Constants.NHEAD_STYLE_KEY));
        // The new style is written both to the preference and to the NHeadContext singleton the
        // head reads.
        assertEquals(Constants.NHEAD_STYLE_CODE_RECTANGLE, NHeadContext.getInstance().getStyleCode());
        assertHeadRestartedWithTestNotification();

        settings.findViewById(R.id.skins_dark).performClick();
        assertEquals(Constants.SKINS_DARK, preference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY));
        assertHeadRestartedWithTestNotification();

        ((SeekBar) settings.findViewById(R.id.iactive_transperncey_bar)).setProgress(80);
        // Moving the bar writes 80 and stops ChatHeadService, but only the stop is checked here
        // because no test notification is counted for this change.
        assertEquals(80, preference.getSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA));
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.findViewById(R.id.cb_copy_head).performClick();
        assertTrue(preference.getSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD));
        // Enabling the copy head stops NLService. The first service started after that is skipped,
        // and the second one must be NLService again.
        assertEquals(NLService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app).getNextStartedService();
        assertEquals(NLService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((Spinner) settings.findViewById(R.id.s_notification_timeout)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.s_time_format)).setSelection(0);
        // Spinner selection callbacks are delivered through the main looper, so it is idled before
        // the stored values are read. Position 1 stores 1, and position 0 stores TIME_FORMAT_12,
        // which also reaches NHeadContext.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME));
        assertEquals(Constants.TIME_FORMAT_12, preference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT));
        assertEquals(Constants.TIME_FORMAT_12, NHeadContext.getInstance().getTimeFormatCode());

        // the tinder theme is locked until the pro activation: the pro dialog shows instead
        settings.findViewById(R.id.theme_tinder).performClick();
        // The stored theme stays THEME_DEFAULT, and the latest dialog is a SweetAlertDialog that
        // is still showing.
        assertEquals(Constants.THEME_DEFAULT, preference.getSharedPrefInt(Constants.NHEAD_THEME_KEY));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Going back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finishes the
        // settings screen.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themesShowTheStoredValuesAndStoreChanges() {
        // Only style and skin are stored in this test. The inactive alpha is left unset, and the
        // bar is expected to show ALPHA_MEDIUM_PERCENTAGE.
        preference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_GREEN);
        preference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_BLACK);
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        assertTrue(checked(themes, R.id.nhead_style_green));
        assertTrue(checked(themes, R.id.skins_black));
        assertTrue(checked(themes, R.id.theme_default));
        assertEquals(Constants.ALPHA_MEDIUM_PERCENTAGE, ((SeekBar) themes.findViewById(R.id.iactive_transperncey_bar)).getProgress());

        themes.findViewById(R.id.nhead_style_circle).performClick();
        assertEquals(Constants.NHEAD_STYLE_CODE_CIRCLE, preference.getSharedPrefInt(Constants.NHEAD_STYLE_KEY));
        // The circle style, like the rectangle in the settings test, stops the head and posts one
        // notification.
        assertHeadRestartedWithTestNotification();
        themes.findViewById(R.id.skins_green).performClick();
        assertEquals(Constants.SKINS_GREEN, preference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY));
        assertHeadRestartedWithTestNotification();
        ((SeekBar) themes.findViewById(R.id.iactive_transperncey_bar)).setProgress(10);
        // Setting progress 10 writes 10 straight through to KEY_INACTIVE_NHEAD_ALPHA.
        assertEquals(10, preference.getSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA));

        // The themes screen locks tinder in the same way: the theme stays default and a dialog
        // shows.
        themes.findViewById(R.id.theme_tinder).performClick();
        assertEquals(Constants.THEME_DEFAULT, preference.getSharedPrefInt(Constants.NHEAD_THEME_KEY));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
