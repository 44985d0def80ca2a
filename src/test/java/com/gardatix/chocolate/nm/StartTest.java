package com.gardatix.chocolate.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardatix.chocolate.nm.activities.MainActivity;
import com.gardatix.chocolate.nm.activities.SettingsActivity;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsWithSuggestionAndEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NLService.class.getName(), service.getComponent().getClassName());
        activity.findViewById(R.id.settings_entry).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
