/*
 * Exercises pro activation in ProMainActivity against a LicenceServerStandIn, whose base URL
 * replaces both pro URLs in Constants before each test. With no stored email, the activity opens a
 * sign-in dialog. Its positive button leads through GoogleSigninActivity, which stores the account
 * name and returns. The activity then sends an authenticate request followed by a save request.
 * Because the replies arrive off the main thread, waitFor polls a condition while idling the main
 * looper. Each test stops the server object afterwards, and one test stops it early to reach the
 * error path.
 */
package com.gardatix.chocolate.nm.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import app.network.LicenceServerStandIn;

import com.gardatix.chocolate.nm.activities.SettingsActivity;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProActivationTest {

    public LicenceServerStandIn standIn;
    public SharedPreference preference;

    @Before
    public void pointTheUrlsAtTheStandIn() throws Exception {
        standIn = new LicenceServerStandIn(0);
        // These Constants fields are static and are overwritten for every test, so each test's
        // requests go to its own instance.
        Constants.URL_USER_PRO_DATA = standIn.baseUrl() + "authenticate_pro.php";
        Constants.URL_SAVE_PRO_DATA = standIn.baseUrl() + "save_pro_data.php";
        preference = SharedPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopTheStandIn() {
        standIn.stop();
    }

    /**
     * The loop makes at most 200 rounds of 25 ms, about 5 seconds, and idles the main looper each
     * round so that posted work such as toasts can run. The final assert fails the test if the
     * condition never became true.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public ProMainActivity start() {
        // The extra supplies the pro package name that later appears as proPkgName in the save
        // request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProMainActivity.class).putExtra(Constants.KEY_PRO_PKG_NAME, "com.example.pro");
        return Robolectric.buildActivity(ProMainActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAnEmailTheSignInDialogShowsAndExitLeaves() {
        ProMainActivity activity = start();
        // Setup alone shows the dialog, because no email has been stored yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button shows the not-activated toast and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pro features not activated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInThenTheServersRefusalLeavesProLocked() throws Exception {
        ProMainActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in activity is started for a result, and its intent is reused both to build it
        // and to return its result.
        Intent signInStart = shadowOf(activity).getNextStartedActivityForResult().intent;

        GoogleSigninActivity signIn = Robolectric.buildActivity(GoogleSigninActivity.class, signInStart).setup().get();
        signIn.findViewById(R.id.login).performClick();
        Intent googleIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // A result carrying no account name produces only the failure toast.
        shadowOf(signIn).receiveResult(googleIntent, Activity.RESULT_OK, new Intent());
        assertEquals("Google login Failed...", ShadowToast.getTextOfLatestToast());
        // With an account name, the activity stores it under KEY_EMAIL, sets its result code to
        // GOOGLE_SIGN_IN_REQ_CODE and finishes.
        shadowOf(signIn).receiveResult(googleIntent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", preference.getSharedPref(Constants.KEY_EMAIL));
        assertEquals(Constants.GOOGLE_SIGN_IN_REQ_CODE, shadowOf(signIn).getResultCode());
        assertTrue(signIn.isFinishing());

        // Delivering result code GOOGLE_SIGN_IN_REQ_CODE to the pro activity starts the two
        // requests in order.
        shadowOf(activity).receiveResult(signInStart, Constants.GOOGLE_SIGN_IN_REQ_CODE, new Intent());
        waitFor(() -> standIn.requests.size() == 2);
        // The email goes into the query as is, with its @ not percent-encoded.
        assertEquals("/myhome/apis/authenticate_pro.php?email=ann@example.com&appPkgName=" + activity.getPackageName(), standIn.requests.get(0));
        assertEquals("/myhome/apis/save_pro_data.php?email=ann@example.com&appName=" + activity.getString(R.string.app_name)
                + "&appPkgName=" + activity.getPackageName() + "&proPkgName=com.example.pro", standIn.requests.get(1));
        // The extra wait and idle let the reply to the save request be handled before the test
        // checks that pro stays off.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED));
        assertFalse(Utils.isPremium());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((RadioButton) settings.findViewById(R.id.theme_tinder)).setChecked(true);
        // Checking the tinder radio button directly stores nothing, so the theme stays 0 and the
        // locked-feature dialog shows.
        assertEquals(0, preference.getSharedPrefInt(Constants.NHEAD_THEME_KEY));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withTheServerDownTheSaveErrorShows() throws Exception {
        // With the server stopped and an email already stored, setup goes straight to the
        // requests, and the failed connection produces the error toast.
        standIn.stop();
        preference.putSharedPref(Constants.KEY_EMAIL, "ann@example.com");
        ProMainActivity activity = start();
        waitFor(() -> "Some error occurred, please try again..!".equals(ShadowToast.getTextOfLatestToast()));

        // Resetting the toasts makes the second wait depend on a new toast rather than the one
        // already seen.
        ShadowToast.reset();
        // Calling onActivityResult directly with the sign-in code repeats the request path. It
        // fails again and leaves pro off.
        activity.onActivityResult(Constants.GOOGLE_SIGN_IN_REQ_CODE, Constants.GOOGLE_SIGN_IN_REQ_CODE, new Intent());
        waitFor(() -> "Some error occurred, please try again..!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED));
    }
}
