/*
 * Gathers values shared across the app: preference key strings, small integer codes for head
 * styles, skins, themes, time formats and languages, block and disable flags, donation SKU
 * identifiers, server endpoint URLs and a palette of hex colour strings. Its only behaviour is
 * static initialisation, where the two endpoint URLs are concatenated from AUTH_BASE_URL. Some
 * fields are final and others plain static, so the non-final ones can be reassigned at runtime.
 */
package com.gardatix.chocolate.nm.nologic;

public class Constants {
    public static final String fbPageLikeURL = "https://www.facebook.com/examplelabs/";
    /**
     * Style codes run from 0 to 4 and are plain static ints, not final.
     */
    public static int NHEAD_STYLE_CODE_CIRCLE = 0;
    public static int NHEAD_STYLE_CODE_RECTANGLE = 1;
    public static int NHEAD_STYLE_CODE_BLACK_BUBBLE = 2;
    public static int NHEAD_STYLE_CODE_WHITE_BUBBLE = 3;
    public static int NHEAD_STYLE_CODE_GREEN = 4;

    public static String NHEAD_STYLE_KEY = "NHEAD_STYLE";
    public static String NHEAD_THEME_KEY = "nhead_theme";
    public static String NHEAD_APP_LANGUAGE = "nheadapplanguage";
    public static String NHEAD_NOTIFICATION_TIME_FORMAT = "notifitimeformat";
    public static String NHEAD_IS_ENABLE_COPY_HEAD = "NHEAD_IS_ENABLE_COPY_HEAD";
    public static String KEY_IS_DELETE_AFTER_READ = "delete_after_read";
    public static String KEY_IS_SHOW_LOCK_WIDGETS = "show_lock_widgets";

    public static String KEY_INACTIVE_NHEAD_ALPHA = "ALPHA_INACTIVE";
    /**
     * ALPHA_HIGH is full opacity on the 0–255 alpha scale, while ALPHA_MEDIUM_PERCENTAGE is a
     * percentage rather than an alpha value; applied to 255 it gives 255 * 60 / 100 = 153.
     */
    public static int ALPHA_HIGH = 255;
    public static int ALPHA_MEDIUM_PERCENTAGE = 60;

    public static String MISSED_CALL_NOTIFICATION_ID = "nhead.phone";
    public static String COPY_NOTIFICATION_ID = "nhead.copy";

    public static String NHEAD_NOTIFICATION_SHOW_TIME = "nheadNotificationShowTIme";


    public static String NHEAD_SKINS_KEY = "nhead_skins";
    public static String NHEAD_FIX_SOUND_ISSUE = "nhead_fix_sound_issue";

    public static String IS_APP_NOT_FIRST_TIME_OPEN = "IS_APP_NOT_FIRST_TIME_OPEN2";
    public static String KEY_IS_AUTO_CLOSE_NHEAD = "auto_close_nhead2";
    public static String NHEAD_IS_SHAKE_ENABLED_KEY = "nhead_shake_enabled";
    public static String KEY_IS_KEEP_NOTIFICATIONS = "keep_notifications_in_notify_bar";
    public static String NHEAD_IS_SHOW_ONLY_NCOUNT = "nhead_show_only_ncount";
    public static final String KEY_SELECTED_COLOR_INDEX = "KEY_SELECTED_COLOR_INDEX9iik";
    public static final String KEY_TINDER_ALL_CAUGHT_UP_MSG_CARD = "KEY_TINDER_ALL_CAUGHT_UP_MSG_CARD";

    public static final String KEY_NOTIFICATION_VIEW_LOCK_SCREEN = "KEY_NOTIFICATION_VIEW_LOCK_SCREEN";
    public static final String KEY_DONT_ASK_POPUPPERMISSION = "KEYDONT_ASK_POPUPPERMISSION";
    public static final String KEY_IS_AUTOSTART_PERMISSION_GIVEN = "KEY_IS_AUTOSTART_PERMISSION_GIVEN";
    public static final String KEY_YOUTUBE_SUGG_COUNT = "KEY_YOUTUBE_SUGG_COUNTdsds";

    /**
     * Skin codes run from 0 to 4 and theme codes from 0 to 1, so each set can serve as a
     * zero-based index.
     */
    public static final int SKINS_DEFAULT = 0;
    public static final int SKINS_DARK = 1;
    public static final int SKINS_GREEN = 2;
    public static final int SKINS_ORANGE = 3;
    public static final int SKINS_BLACK = 4;
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_TINDER = 1;

    public static final int TIME_FORMAT_12 = 0;
    public static final int TIME_FORMAT_24 = 1;

    /**
     * Seven entries at indexes 0 to 6; the first six ascend from 3000 to 60000 and the last one is
     * 0.
     */
    public static final int[] hideTimeOutArray = {3000,5000,15000,30000,45000,60000,0};

    /**
     * Language codes start at 10, so they cannot collide with the 0–4 style, skin, theme or
     * time-format codes.
     */
    public static final int APP_LANG_DEVICE = 10;
    public static final int APP_LANG_ENGLISH = 11;

    //region premium
    public static int GOOGLE_SIGN_IN_REQ_CODE = 1212;
    public static final String PREMIUM_APP_PKG_NAME = "com.gardatix.chocolate.nm.premium";
    public static final String FREE_APP_PKG_NAME = "com.gardatix.chocolate.nm";
    public static String KEY_PRO_PKG_NAME = "proPkgName";
    public static String KEY_EMAIL = "email";
    public static String KEY_PRO_ACTIVATED = "isProActivated";


    /**
     * FLAG_BLOCK and FLAG_DISABLE are separate bits, and FLAG_BLOCK_OR_DISABLE equals 1 | 2 = 3. A
     * bitwise AND of 3 with either single flag is therefore non-zero. AppListAdapter sends this
     * combined value on every switch toggle.
     */
    public static final int FLAG_BLOCK = 1;
    public static final int FLAG_DISABLE = 2;

    public static final int FLAG_BLOCK_OR_DISABLE = 3;
    public static final String DONATE_LOW_SKU = "lowsupport4app";
    public static final String DONATE_MEDIUM_SKU = "mediumsupport4app";
    public static final String DONATE_HIGH_SKU = "highsupport4app";
    /**
     * The array order matches the DONATE_ indexes below; for example DONATE_SKUS[DONATE_MEDIUM] is
     * "mediumsupport4app".
     */
    public static final String[] DONATE_SKUS={DONATE_LOW_SKU,DONATE_MEDIUM_SKU,DONATE_HIGH_SKU};
    public static final int DONATE_LOW = 0;
    public static final int DONATE_MEDIUM = 1;
    public static final int DONATE_HIGH = 2;


    public static String AUTH_BASE_URL = "https://auth.example/myhome/apis/";
    /**
     * These URLs are concatenated once, when the class initialises, so reassigning AUTH_BASE_URL
     * afterwards does not change them.
     */
    public static String URL_SAVE_PRO_DATA = AUTH_BASE_URL + "save_pro_data.php";
    public static String URL_USER_PRO_DATA = AUTH_BASE_URL + "authenticate_pro.php";
    //endregion premium

    public static final int MAX_DISPLY_NOTIFY_COUNT = 99;

    /**
     * 38 colour strings at indexes 0 to 37, each in "#RRGGBB" form as accepted by
     * android.graphics.Color.parseColor.
     */
    public static String[] colors = {
            "#CCEBDC", "#AED8C7", "#7ACBA5",
            "#C7E9EB", "#A9DBD8", "#68D5D9",
            "#6EC3D4", "#F2DAD5", "#F2D5E1",
            "#FBCAD2", "#FFA7A8", "#CBDAEC",
            "#D7D3EB", "#E5C0EB", "#D0DEB1",
            "#DEE0B4", "#E6DFA8", "#F7E9A8",
            "#FFD1A4", "#FF8A8C", "#FF5978",
            "#F56056", "#F56056", "#DC6E4F",
            "#73C780", "#E6E365", "#2293A4",
            "#219ED9", "#2B5AA6", "#74676A",
            "#48324D", "#DEE3E9", "#D9DADE",
            "#C0C1C4", "#7E90A3", "#55626F",
            "#243640", "#162127"
    };
}
