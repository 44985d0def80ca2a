/*
 * Static helpers shared by the screens and services. They cover preference key names, the key that
 * identifies a notification, the device and app language, post-time formatting, the overlay and
 * premium checks, a self-posted test notification and store or app launches. Several of them read
 * SharedPreference or NHeadContext, so both must be set up before use.
 */
package com.gardatix.chocolate.nm.nologic;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.App;
import com.gardatix.chocolate.nm.stable.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static final String LogTag = "NHead";
    public static final String TEST = "TEST";
    public static final String IS_MUTE = "IS_MUTE";
    public static final String SHOW_ON_LOCK_SCREEN = "SHOW_ON_LOCK_SCREEN";
    public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static final String GOOGLE_PLAY_MUSIC_PKG_NAME = "com.google.android.music";
    public static final String TEST_CHANNEL_ID = "nhead_test";

    /**
     * True for null and for a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Below API 21 notifications have no key, so they are told apart by package, id and tag.
     */
    public static boolean isOldOS() {
        // LOLLIPOP is API 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The key NLService files a notification under in recentNotifications.
     */
    public static String getKey(NotificationModel notification) {
        if (isOldOS()) {
            // Plain string concatenation is used. For example, package "a.b", id 5 and a null tag
            // give "a.b5null".
            return notification.getPackageName() + notification.getId() + notification.getTag();
        }
        return notification.getKey();
    }

    public static float dipToPixels(Context context, float dipValue) {
        // Scales by screen density. For example, 10 dip at density 3 gives 30 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    public static boolean canDrawOverlayViews(Context context) {
        // This check is the one MainActivity uses to decide whether to open the overlay permission
        // screen.
        return Settings.canDrawOverlays(context);
    }

    public static String getSystemCurrentLangCode() {
        // Resources.getSystem() reflects the device locale, so a language set through
        // changeLanguage does not show here.
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The device's language by name, e.g. "English": the entry for code 10 in the language lists.
     */
    public static String getDisplayLang() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getDisplayLanguage();
    }

    public static void changeLanguage(Context context, String langCode) {
        // Changes the JVM default locale and this context's resources. Views that are already
        // inflated keep their text until they are recreated.
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The post time as the hour and minute, in the 12 or 24 hour format that NHeadContext holds.
     */
    public static String getDateFromMills(long millis) {
        // Any code other than TIME_FORMAT_24 gives the 12-hour form. For example, 14:05 shows as
        // "14:05" or as "02:05" with the locale's PM marker.
        String pattern = NHeadContext.getInstance().getTimeFormatCode() == Constants.TIME_FORMAT_24 ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The stored inactive transparency in percent, ALPHA_MEDIUM_PERCENTAGE while none is stored.
     */
    public static int getAlphaPercentage(SharedPreference preference) {
        // The contains check matters because an unset int reads as 0, which would make the head
        // fully transparent. For example, a stored 40 gives 40, and ChatHeadService turns that
        // into alpha 0.4.
        if (!preference.sharedPreferences.contains(Constants.KEY_INACTIVE_NHEAD_ALPHA)) {
            return Constants.ALPHA_MEDIUM_PERCENTAGE;
        }
        return preference.getSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA);
    }

    public static String getAppNameFromPkgName(String pkgName, String fallback) {
        try {
            PackageManager packageManager = App.appContext.getPackageManager();
            // An uninstalled package throws NameNotFoundException, and the caller's fallback text
            // is returned instead.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgName, 0)).toString();
        } catch (Exception e) {
            return fallback;
        }
    }

    public static void showInfoDialog(Activity activity, String title, String text) {
        new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(text)
                .show();
    }

    /**
     * Posts a notification from this app. NLService forwards it like any other, so the head shows
     * with the current settings.
     */
    public static void generateTestNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same channel id is used every time. Creating an existing channel again does not add
        // a second one.
        manager.createNotificationChannel(new NotificationChannel(TEST_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, TEST_CHANNEL_ID)
                .setSmallIcon(R.mipmap.read_v2)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.test_notification))
                .setShowWhen(true)
                .build();
        // The tag and id stay fixed, so each test notification replaces the previous one instead
        // of adding another.
        manager.notify(TEST_CHANNEL_ID, 1, notification);
    }

    /**
     * True only once the pro activation has stored KEY_PRO_ACTIVATED.
     */
    public static boolean isPremium() {
        // Reads through the singleton with the application context, so it works from any caller.
        return SharedPreference.getInstance(App.appContext).getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED);
    }

    public static void gotoPremiumVersion(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PREMIUM_APP_PKG_NAME));
        // NEW_TASK lets a non-activity context start the store screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Used when no app handles the market scheme; the same intent is retried with a web
            // address. If that also fails, its exception reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + Constants.PREMIUM_APP_PKG_NAME));
            context.startActivity(intent);
        }
    }

    public static void startGooglePlayMusic(Context context) {
        // A launch intent is null when the package is not installed, so nothing happens in that
        // case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(GOOGLE_PLAY_MUSIC_PKG_NAME);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
