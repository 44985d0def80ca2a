/*
 * Lets the user pick the chat head's style, theme, skin and how transparent it is while inactive.
 * onCreate reads the saved integer codes from SharedPreference and checks the matching radio
 * buttons. It sets the seek bar, and only then attaches listeners, so this initial setup does not
 * trigger any writes. Each listener stores the new code, in some cases updates NHeadContext, stops
 * ChatHeadService and posts a test notification. Toolbar, up and back navigation all lead back to
 * MainActivity.
 */
package com.gardatix.chocolate.nm.activities;

import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import android.support.v7.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.NHeadContext;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.stable.R;

import java.util.ArrayList;
import java.util.List;

public class ThemesActivity extends AppCompatActivity {

  public static final String TAG = ThemesActivity.class.getSimpleName();
  public SharedPreference sharedPreference;
  /**
   * Preview image whose alpha follows the seek bar. It is kept as a field so the seek bar listener
   * can update it after onCreate returns.
   */
  public ImageView inactiveIcon;

  /**
   * Kept as a field because the theme listener calls clearCheck on it when a non-premium user
   * picks the Tinder theme.
   */
  public RadioGroup themeGroup;

  public Toolbar toolbar;

  @Override
  public void onBackPressed() {
    // Does not call super. It starts MainActivity with CLEAR_TOP, so an existing MainActivity in
    // the task is reused and activities above it are removed, and then it finishes this screen.
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.themes);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(R.drawable.back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    sharedPreference = SharedPreference.getInstance(this);
    int style = sharedPreference.getSharedPrefInt(Constants.NHEAD_STYLE_KEY);
    int theme = sharedPreference.getSharedPrefInt(Constants.NHEAD_THEME_KEY);
    int skin = sharedPreference.getSharedPrefInt(Constants.NHEAD_SKINS_KEY);
    RadioGroup styleGroup = findViewById(R.id.nhead_style);
    SeekBar transparncey = findViewById(R.id.iactive_transperncey_bar);
    inactiveIcon = findViewById(R.id.inactive_transperncy_icon);
    themeGroup = findViewById(R.id.nhead_theme);
    RadioGroup skinGroup = findViewById(R.id.nhead_skins);
    // If the stored style matches none of the five codes, no style button is checked.
    if (style == Constants.NHEAD_STYLE_CODE_CIRCLE) {
      ((RadioButton) styleGroup.findViewById(R.id.nhead_style_circle)).setChecked(true);
    } else if (style == Constants.NHEAD_STYLE_CODE_GREEN) {
      ((RadioButton) styleGroup.findViewById(R.id.nhead_style_green)).setChecked(true);
    } else if (style == Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE) {
      ((RadioButton) styleGroup.findViewById(R.id.nhead_style_black)).setChecked(true);
    } else if (style == Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE) {
      ((RadioButton) styleGroup.findViewById(R.id.nhead_style_white)).setChecked(true);
    } else if (style == Constants.NHEAD_STYLE_CODE_RECTANGLE) {
      ((RadioButton) styleGroup.findViewById(R.id.nhead_style_rect)).setChecked(true);
    }
    // The stored value is a 0–100 percentage, not a raw alpha, so the seek bar can take it
    // directly.
    int alpha = Utils.getAlphaPercentage(sharedPreference);
    transparncey.setProgress(alpha);
    // Scales the percentage to an image alpha. Dividing by 100.0 keeps the math in floating point,
    // so the ratio is not cut to zero by integer division. For example, progress 50 gives half of
    // ALPHA_HIGH, rounded down by the int cast.
    inactiveIcon.setImageAlpha((int) ((Constants.ALPHA_HIGH / 100.0) * alpha));
    // Unlike skins, an unknown theme code leaves every theme button unchecked.
    if (theme == Constants.THEME_DEFAULT) {
      ((RadioButton) themeGroup.findViewById(R.id.theme_default)).setChecked(true);
    } else if (theme == Constants.THEME_TINDER) {
      ((RadioButton) themeGroup.findViewById(R.id.theme_tinder)).setChecked(true);
    }

    if (skin == Constants.SKINS_DEFAULT) {
      ((RadioButton) skinGroup.findViewById(R.id.skins_default)).setChecked(true);
    } else if (skin == Constants.SKINS_DARK) {
      ((RadioButton) skinGroup.findViewById(R.id.skins_dark)).setChecked(true);
    } else if (skin == Constants.SKINS_GREEN) {
      ((RadioButton) skinGroup.findViewById(R.id.skins_green)).setChecked(true);
    } else if (skin == Constants.SKINS_ORANGE) {
      ((RadioButton) skinGroup.findViewById(R.id.skins_orange)).setChecked(true);
    } else if (skin == Constants.SKINS_BLACK) {
      ((RadioButton) skinGroup.findViewById(R.id.skins_black)).setChecked(true);
    } else {
      // Unknown skin codes fall back to the default skin
      ((RadioButton) skinGroup.findViewById(R.id.skins_default)).setChecked(true);
    }
    String lang = Utils.getDisplayLang();
    // Holds the display language, plus "english" as a second entry unless the display language
    // already is English (compared case-insensitively).
    List<String> supportedLangs = new ArrayList<>();
    if ("english".equalsIgnoreCase(lang)) {
      supportedLangs.add(lang);
    } else {
      supportedLangs.add(lang);
      supportedLangs.add("english");
    }

    // The preference is written and NHeadContext updated before the service is stopped and the
    // test notification posted. The stop and notify steps run for any checked id, including ids
    // that match no branch.
    styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioButton selected
        if (checkedId == R.id.nhead_style_circle) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY,
              Constants.NHEAD_STYLE_CODE_CIRCLE);
          NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_CIRCLE);
        } else if (checkedId == R.id.nhead_style_green) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY,
              Constants.NHEAD_STYLE_CODE_GREEN);
          NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_GREEN);
        } else if (checkedId == R.id.nhead_style_black) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY,
              Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE);
          NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_BLACK_BUBBLE);
        } else if (checkedId == R.id.nhead_style_white) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY,
              Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE);
          NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_WHITE_BUBBLE);
        } else if (checkedId == R.id.nhead_style_rect) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_STYLE_KEY,
              Constants.NHEAD_STYLE_CODE_RECTANGLE);
          NHeadContext.getInstance().setStyleCode(Constants.NHEAD_STYLE_CODE_RECTANGLE);
        }
        Activity activity = ThemesActivity.this;
        activity.stopService(new Intent(activity.getApplicationContext(), ChatHeadService.class));
        Utils.generateTestNotification(ThemesActivity.this);
      }
    });
    transparncey.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the same percentage-to-alpha scaling as the initial setup above, so the preview
        // matches what was restored.
        double alpha = (Constants.ALPHA_HIGH / 100.0) * progress;
        // Stores the raw progress, not the scaled alpha, which keeps the saved value in the 0–100
        // range that getAlphaPercentage hands back to setProgress.
        sharedPreference.putSharedPrefInt(Constants.KEY_INACTIVE_NHEAD_ALPHA, progress);
        inactiveIcon.setImageAlpha((int) alpha);
        Activity activity = ThemesActivity.this;
        // Runs on every progress step during a drag, whether or not fromUser is set, so the
        // service may be stopped many times while sliding.
        activity.stopService(new Intent(activity.getApplicationContext(), ChatHeadService.class));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The test notification is posted only when the drag ends, so one drag yields one
        // notification rather than one per step.
        Utils.generateTestNotification(ThemesActivity.this);
      }
    });

    themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioButton selected
        if (checkedId == R.id.theme_default) {
          // Unlike the style listener, this stores the code, stops the service and posts the
          // notification before updating NHeadContext.
          sharedPreference.putSharedPrefInt(Constants.NHEAD_THEME_KEY, Constants.THEME_DEFAULT);
          Activity activity = ThemesActivity.this;
          activity.stopService(new Intent(activity.getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
          NHeadContext.getInstance().setThemeCode(Constants.THEME_DEFAULT);
        } else if (checkedId == R.id.theme_tinder) {
          // The Tinder theme is applied only for premium users. Otherwise the stored theme stays
          // unchanged.
          if (Utils.isPremium()) {
            sharedPreference.putSharedPrefInt(Constants.NHEAD_THEME_KEY, Constants.THEME_TINDER);
            Activity activity = ThemesActivity.this;
            activity.stopService(new Intent(activity.getApplicationContext(), ChatHeadService.class));
            Utils.generateTestNotification(ThemesActivity.this);
            NHeadContext.getInstance().setThemeCode(Constants.THEME_TINDER);
          } else {
            // Clearing the check keeps a non-premium choice from showing as selected. It fires
            // this listener again with an id that matches neither branch, so nothing more happens.
            themeGroup.clearCheck();
            Dialog dialog = new SweetAlertDialog(ThemesActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.info))
                .setContentText(getString(R.string.get_pro))
                .setConfirmText(getString(R.string.proceed))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // The dialog is dismissed before gotoPremiumVersion is called with this
                    // activity.
                    Utils.gotoPremiumVersion(ThemesActivity.this);
                  }
                })
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                  @Override
                  public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                  }
                });
            // Non-cancelable, so only the confirm or cancel button closes the dialog. Touching
            // outside it or pressing back does not.
            dialog.setCancelable(false);
            dialog.show();
          }
        }
      }
    });
    // Unlike the style and theme listeners, skin changes do not update NHeadContext; they only
    // write the preference, stop the service and post the notification. An id that matches no skin
    // button does nothing.
    skinGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.skins_default) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_DEFAULT);
          stopService(new Intent(getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
        } else if (i == R.id.skins_dark) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_DARK);
          stopService(new Intent(getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
        } else if (i == R.id.skins_green) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_GREEN);
          stopService(new Intent(getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
        } else if (i == R.id.skins_orange) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_ORANGE);
          stopService(new Intent(getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
        } else if (i == R.id.skins_black) {
          sharedPreference.putSharedPrefInt(Constants.NHEAD_SKINS_KEY, Constants.SKINS_BLACK);
          stopService(new Intent(getApplicationContext(), ChatHeadService.class));
          Utils.generateTestNotification(ThemesActivity.this);
        }
      }
    });
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation reuses the back-key behavior. Returning true tells the framework the
    // navigation was handled.
    onBackPressed();
    return true;
  }
}
