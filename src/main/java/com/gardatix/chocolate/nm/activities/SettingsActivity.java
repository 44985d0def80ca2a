/*
 * Shows the settings screen for the notification head and keeps each control in step with
 * SharedPreference. onCreate first reads every stored value, then finds the views and sets their
 * state, and only then attaches listeners, so the initial setChecked and setProgress calls write
 * nothing back. Each listener saves its new value at once. Several also update the NHeadContext
 * singleton, stop ChatHeadService or NLService, or ask Utils for a test notification. Changing the
 * app language saves the choice and ends the process after scheduling MainActivity to start again,
 * while back navigation returns to MainActivity through onBackPressed.
 */
package com.gardatix.chocolate.nm.activities;

import android.support.v7.app.AppCompatActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.NHeadContext;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.services.NLService;
import com.gardatix.chocolate.nm.stable.R;

public class SettingsActivity extends AppCompatActivity {

    public static final String TAG = SettingsActivity.class.getSimpleName();
    public Toolbar toolbar;
    public SharedPreference sharedPreference;
    /**
     * Kept as a field because the seek bar listener updates its alpha as a live preview of the
     * inactive head's transparency.
     */
    public ImageView inactiveIcon;
    /**
     * Kept as a field so the theme listener can clear the selection when the premium theme is
     * refused.
     */
    public RadioGroup themeGroup;

    /**
     * Stays false until the language spinner's first onItemSelected call, which only sets it, so
     * the selection made in onCreate neither saves nor restarts. As an instance field it starts
     * false again whenever the activity is created anew.
     */
    public boolean languageSwitched = false;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same route as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity rather than returning to whatever screen lay below. With
        // FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are closed, and finish removes this screen either way.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; no setting is reapplied here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.keyboard_backspace);
        // The navigation listener routes the toolbar icon to onBackPressed, so this screen always
        // leaves to MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All preferences are read before any listener exists; these values only seed the controls
        // below.
        sharedPreference = SharedPreference.getInstance(this);
        boolean isSwipeEnabled = sharedPreference.getSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN);
        int style = sharedPreference.getSharedPrefInt(Constants.NHEAD_STYLE_KEY);
        boolean isDeleteAfterRead = sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_DELETE_AFTER_READ);
        boolean isAutoCloseNhead = sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_AUTO_CLOSE_NHEAD);
        boolean isKeepNotificationsOnNotiBar = sharedPreference.getSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS);
        int nheadTheme = sharedPreference.getSharedPrefInt(Constants.NHEAD_THEME_KEY);
        int notificationTimeout = sharedPreference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME);
        int skins = sharedPreference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY);
        boolean isEnableCopyHead = sharedPreference.getSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD);
        boolean isShowOnlyNcount = sharedPreference.getSharedPrefBoolean(Constants.NHEAD_IS_SHOW_ONLY_NCOUNT);
        int appLanguage = sharedPreference.getSharedPrefInt(Constants.NHEAD_APP_LANGUAGE);
        int timeFormat = sharedPreference.getSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT);

        CheckBox swipeableCb = (CheckBox) findViewById(R.id.show_on_lock_screen);

        RadioGroup styleGroup = (RadioGroup) findViewById(R.id.nhead_style);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.iactive_transperncey_bar);
        inactiveIcon = (ImageView) findViewById(R.id.inactive_transperncy_icon);

        CheckBox deleteAfterReadCb = (CheckBox) findViewById(R.id.delete_after_read);
        CheckBox autoCloseNhead = (CheckBox) findViewById(R.id.auto_close_nhead);
        CheckBox keepNotificationsOnNotiBar = (CheckBox) findViewById(R.id.keep_notifications_on_notifibar);

        themeGroup = (RadioGroup) findViewById(R.id.nhead_theme);

        RadioGroup skinsGroup = (RadioGroup) findViewById(R.id.nhead_skins);

        CheckBox copyHeadCb = (CheckBox) findViewById(R.id.cb_copy_head);

        CheckBox showOnlyNcountCb = (CheckBox) findViewById(R.id.cb_show_only_ncount);

        Spinner sNotificationTimeOut = (Spinner) findViewById(R.id.s_notification_timeout);

        Spinner sAppLanguage = (Spinner) findViewById(R.id.s_app_language);

        Spinner sTimeFormat = (Spinner) findViewById(R.id.s_time_format);

        // Each stored flag maps straight to a checkbox state. These calls run before the listener
        // is attached, so they save nothing.
        if(isSwipeEnabled){
            swipeableCb.setChecked(true);
        }else{
            swipeableCb.setChecked(false);
        }

        // Each of the four style codes selects one radio button. A stored code matching none of
        // them leaves the group with nothing checked until the user picks one.
        if(style == Constants.NHEAD_STYLE_CODE_CIRCLE){
            RadioButton radioButton = (RadioButton)styleGroup.findViewById(R.id.nhead_style_circle);
            radioButton.setChecked(true);
        }else if(style == Constants.NHEAD_STYLE_CODE_RECTANGLE){
            RadioButton radioButton = (RadioButton)styleGroup.findViewById(R.id.nhead_style_rect);
            radioButton.setChecked(true);
        }else if(style == Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE){
            RadioButton radioButton = (RadioButton)styleGroup.findViewById(R.id.nhead_style_black);
            radioButton.setChecked(true);
        }else if(style == Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE){
            RadioButton radioButton = (RadioButton)styleGroup.findViewById(R.id.nhead_style_white);
            radioButton.setChecked(true);
        }
        // The seek bar holds the stored percentage directly, and the preview icon's alpha is that
        // percentage of ALPHA_HIGH, truncated: with ALPHA_HIGH at 200 and 37 percent, (200/100)*37
        // = 74. Doubles keep the division by 100 from truncating first, as integer division would
        // turn any ALPHA_HIGH below 100 into zero.
        int alphaPercent = Utils.getAlphaPercentage(sharedPreference);
        double baseRange = Constants.ALPHA_HIGH;
        double val = alphaPercent;
        seekBar.setProgress(alphaPercent);
        inactiveIcon.setImageAlpha((int)((baseRange/100) * val));

        if(isDeleteAfterRead){
            deleteAfterReadCb.setChecked(true);
        }else{
            deleteAfterReadCb.setChecked(false);
        }

        if(isAutoCloseNhead){
            autoCloseNhead.setChecked(true);
        }else{
            autoCloseNhead.setChecked(false);
        }

        if(isKeepNotificationsOnNotiBar){
            keepNotificationsOnNotiBar.setChecked(true);
        }else{
            keepNotificationsOnNotiBar.setChecked(false);
        }

        // Only the default and tinder theme codes are mapped; any other stored theme leaves both
        // buttons unchecked.
        if(nheadTheme == Constants.THEME_DEFAULT){
            RadioButton radioButton = (RadioButton) themeGroup.findViewById(R.id.theme_default);
            radioButton.setChecked(true);
        }else if(nheadTheme == Constants.THEME_TINDER){
            RadioButton radioButton = (RadioButton) themeGroup.findViewById(R.id.theme_tinder);
            radioButton.setChecked(true);
        }

        // The saved timeout is the position in this array, not a number of seconds, running from 0
        // for "3 Sec" to 6 for "Never". Reordering or inserting entries therefore changes what
        // already saved values mean.
        String s_notification_timeout [] = new String[]
                {
                        "3 Sec",
                        "5 Sec",
                        "15 Sec",
                        "30 Sec",
                        "45 Sec",
                        "60 Sec",
                        "Never"
                };

        ArrayAdapter adapter_sansor_delay = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,s_notification_timeout);
        sNotificationTimeOut.setAdapter(adapter_sansor_delay);

        // Selects the stored position; the listener later writes the selected position back under
        // the same key.
        sNotificationTimeOut.setSelection(notificationTimeout);

        if(skins == Constants.SKINS_DEFAULT){
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_default);
            defaultSK.setChecked(true);
        }else if(skins == Constants.SKINS_DARK){
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_dark);
            defaultSK.setChecked(true);
        }else if(skins == Constants.SKINS_GREEN){
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_green);
            defaultSK.setChecked(true);
        }else if(skins == Constants.SKINS_ORANGE){
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_orange);
            defaultSK.setChecked(true);
        }else if(skins == Constants.SKINS_BLACK){
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_black);
            defaultSK.setChecked(true);
        }else{
            // unknown skin code falls back to the default skin
            RadioButton defaultSK = (RadioButton)skinsGroup.findViewById(R.id.skins_default);
            defaultSK.setChecked(true);
        }

        if(isEnableCopyHead){
            copyHeadCb.setChecked(true);
        }else{
            copyHeadCb.setChecked(false);
        }

        if(isShowOnlyNcount){
            showOnlyNcountCb.setChecked(true);
        }else{
            showOnlyNcountCb.setChecked(false);
        }

        // The language list holds the display language first and, unless that is already english,
        // "english" second, so it has one or two entries.
        String langCode = Utils.getDisplayLang();
        String s_app_language [];
        if("english".equalsIgnoreCase(langCode)){
            s_app_language = new String[]
                    {
                            langCode
                    };
        }else{
            s_app_language = new String[]
                    {
                            langCode,
                            "english"
                    };
        }
        ArrayAdapter adapter_lang = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,s_app_language);
        sAppLanguage.setAdapter(adapter_lang);

        // 10 = system language, 11 = English
        if(appLanguage == Constants.APP_LANG_DEVICE){
            // The stored language choice is applied each time this screen is created. The
            // selection at position 0 mirrors code 10 and the last one, "english", code 11.
            Utils.changeLanguage(this, Utils.getSystemCurrentLangCode());
            sAppLanguage.setSelection(0);
        }else if(appLanguage == Constants.APP_LANG_ENGLISH){
            Utils.changeLanguage(this, "en");
            // length - 1 points at "english" when the list has two entries, and at the only entry,
            // position 0, when the display language is english itself.
            sAppLanguage.setSelection(s_app_language.length - 1);
        }

        // Position 0 is the 12-hour entry and position 1 the 24-hour one. The stored format is
        // that position, reused by setSelection and by NHeadContext.setTimeFormatCode.
        String s_time_format [] = new String[]
                {
                        "12 "+getString(R.string.hour),
                        "24 "+getString(R.string.hour)
                };
        ArrayAdapter adapter_time_format = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,s_time_format);
        sTimeFormat.setAdapter(adapter_time_format);

        sTimeFormat.setSelection(timeFormat);

        // From here on, each control gets a listener that saves its value as soon as the user
        // changes it.
        swipeableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves under the same key that was read into isSwipeEnabled above.
                sharedPreference.putSharedPrefBoolean(Utils.SHOW_ON_LOCK_SCREEN, isChecked);
            }
        });

        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // Saves the style code and mirrors it in NHeadContext so the two stay equal. An id
                // matching no button saves nothing.
                if(id == R.id.nhead_style_circle) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_CIRCLE);
                    NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_CIRCLE);
                } else if(id == R.id.nhead_style_rect) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_RECTANGLE);
                    NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_RECTANGLE);
                }else if(id == R.id.nhead_style_black) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE);
                    NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE);
                }else if(id == R.id.nhead_style_white) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY, Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE);
                    NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE);
                }
                // Runs for every id, matched or not: the running ChatHeadService is stopped, then
                // Utils posts a test notification.
                stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                Utils.generateTestNotification(SettingsActivity.this);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // The test notification is posted only when the finger lifts, not on each progress
                // step, so one drag produces a single notification.
                Utils.generateTestNotification(SettingsActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // Each step saves the raw progress, repeats the onCreate alpha formula on the
                // preview, then stops ChatHeadService. The setProgress call in onCreate ran before
                // this listener was attached, so it triggers none of this.
                double baseRange = Constants.ALPHA_HIGH;
                double val = progress;
                sharedPreference.putSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA, progress);
                inactiveIcon.setImageAlpha((int)((baseRange/100) * val));
                stopService(new Intent(getApplicationContext(), ChatHeadService.class));
            }
        });

        deleteAfterReadCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.putSharedPrefBoolean(Constants.KEY_IS_DELETE_AFTER_READ, isChecked);
            }
        });

        autoCloseNhead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.putSharedPrefBoolean(Constants.KEY_IS_AUTO_CLOSE_NHEAD, isChecked);
            }
        });

        keepNotificationsOnNotiBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.putSharedPrefBoolean(Constants.KEY_IS_KEEP_NOTIFICATIONS, isChecked);
            }
        });

        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // The default theme is free: save, stop ChatHeadService, post a test notification,
                // then update NHeadContext.
                if(id == R.id.theme_default) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_THEME_KEY, Constants.THEME_DEFAULT);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                    NHeadContext.getInstance().setThemeCode(Constants.THEME_DEFAULT);
                }else if(id == R.id.theme_tinder){
                    // The tinder theme is saved only when Utils.isPremium is true; otherwise
                    // nothing is stored and NHeadContext keeps its theme.
                    if(Utils.isPremium()){
                        sharedPreference.putSharedPrefInt(Constants.NHEAD_THEME_KEY, Constants.THEME_TINDER);
                        stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                        Utils.generateTestNotification(SettingsActivity.this);
                        NHeadContext.getInstance().setThemeCode(Constants.THEME_TINDER);
                    }else{
                        // clearCheck unchecks every button, including the default, and calls this
                        // listener again with -1. That matches neither branch, so nothing is
                        // saved, and the group then shows no selection although the stored theme
                        // is unchanged.
                        themeGroup.clearCheck();
                        // The warning dialog offers the premium version. With
                        // setCancelable(false), back cannot dismiss it, only its two buttons can.
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(SettingsActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.info))
                                .setContentText(getString(R.string.get_pro))
                                .setConfirmText(getString(R.string.proceed))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // Dismisses the dialog first, then hands this activity to
                                        // Utils.gotoPremiumVersion.
                                        Utils.gotoPremiumVersion(SettingsActivity.this);
                                    }
                                })
                                .setCancelText(getString(R.string.cancel))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }
                }
            }
        });

        sNotificationTimeOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the spinner position itself, matching the array order above. The spinner's
                // first callback for the initial selection writes back the value just read.
                sharedPreference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_SHOW_TIME, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        skinsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // Each skin saves its code, stops ChatHeadService and posts a test notification.
                // Unlike the style listener, an id matching no button does nothing here, and
                // NHeadContext is not updated for skins.
                if(id == R.id.skins_default) {
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_DEFAULT);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                }else if(id == R.id.skins_dark){
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_DARK);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                }else if(id == R.id.skins_green){
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_GREEN);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                }else if(id == R.id.skins_orange){
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_ORANGE);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                }else if(id == R.id.skins_black){
                    sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_BLACK);
                    stopService(new Intent(getApplicationContext(), ChatHeadService.class));
                    Utils.generateTestNotification(SettingsActivity.this);
                }
            }
        });

        copyHeadCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.putSharedPrefBoolean(Constants.NHEAD_IS_ENABLE_COPY_HEAD, isChecked);
                // The flag is saved before NLService is stopped and started again, so the new run
                // begins with the value already stored.
                stopService(new Intent(getApplicationContext(), NLService.class)); // service stop
                startService(new Intent(getApplicationContext(), NLService.class));//service start
            }
        });

        showOnlyNcountCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreference.putSharedPrefBoolean(Constants.NHEAD_IS_SHOW_ONLY_NCOUNT, isChecked);
            }
        });

        sAppLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // the first call comes from the initial selection; only later ones restart the app
                    if (languageSwitched) {
                        // Maps list position to stored code: 0 to APP_LANG_DEVICE and 1 to
                        // APP_LANG_ENGLISH. Any other position would be stored as is, but the list
                        // built above has at most two entries.
                        int vi = i;
                        if (i == 0)
                            vi = Constants.APP_LANG_DEVICE;
                        else if (i == 1)
                            vi = Constants.APP_LANG_ENGLISH;
                        sharedPreference.putSharedPrefInt(Constants.NHEAD_APP_LANGUAGE, vi);
                        // schedule MainActivity and exit so the new language takes effect
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        intent.putExtra("isRestart", true);
                        // FLAG_ONE_SHOT lets the pending intent be used only once, and the
                        // isRestart extra reaches MainActivity when it starts.
                        final int PERSONAL_REQUEST_CODE = 0;
                        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), PERSONAL_REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
                        final AlarmManager alarmMgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
                        final int RESTART_TIME = 200;
                        // AlarmManager.RTC fires 200 ms from now on the wall clock without waking
                        // a sleeping device. The alarm is held by the system, so it still fires
                        // after System.exit ends this process.
                        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_TIME, pendingIntent);
                        // Ends the process at once with status 2, so nothing after this line runs
                        // in this call.
                        System.exit(2);
                    }
                // Set on every call, so the first selection only arms the spinner and each later
                // one saves and restarts.
                languageSwitched = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sTimeFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the position and passes it to NHeadContext in the same step, so the
                // running state matches the stored value. The initial spinner callback repeats the
                // stored index.
                sharedPreference.putSharedPrefInt(Constants.NHEAD_NOTIFICATION_TIME_FORMAT, i);
                NHeadContext.getInstance().setTimeFormatCode(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
