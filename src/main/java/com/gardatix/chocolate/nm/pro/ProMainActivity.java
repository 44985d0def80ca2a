/*
 * Gates the pro features behind a stored email. onCreate records the pro package name passed in
 * the intent. With no email stored, it asks the user to sign in through GoogleSigninActivity; with
 * an email stored and pro not yet activated, it registers the activation with the server. Sign-in
 * returns through onActivityResult, which exits when no email was saved and otherwise sends an
 * AuthRequest whose outcome goes to AuthResponseListener and AuthErrorListener. The flag
 * Constants.KEY_PRO_ACTIVATED is set only by the save request's success callback, and once it is
 * set later launches make no server call.
 */
package com.gardatix.chocolate.nm.pro;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.AuthErrorListener;
import app.network.AuthRequest;
import app.network.AuthResponseListener;
import app.network.GsonRequest;
import app.network.RequestManager;

import cn.pedant.SweetAlert.R;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.pro.model.AuthResponseModel;
import com.gardatix.chocolate.nm.pro.model.SaveAuthInfoResponseModel;

public class ProMainActivity extends AppCompatActivity {


    public SharedPreference preference;
    /**
     * Package name from the intent extra Constants.KEY_PRO_PKG_NAME; saveProData is only called
     * from onCreate when it is non-empty.
     */
    public String proPkgName;

    /**
     * Posts the stored email, app name, app package and pro package name to
     * Constants.URL_SAVE_PRO_DATA and parses the reply as SaveAuthInfoResponseModel. A reply whose
     * success flag is false changes nothing and shows no message, while a network or server error
     * shows a toast.
     */
    public void saveProData() {

        // method 1 = POST
        Request authRequest = new GsonRequest(1,
                Constants.URL_SAVE_PRO_DATA, SaveAuthInfoResponseModel.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (((SaveAuthInfoResponseModel) response).isSuccess()) {
                            preference.putSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ProMainActivity.this, "Some error occurred, please try again..!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The body is built when Volley sends the request, so it carries the email stored
                // at that moment, in the form email=...&appName=...&appPkgName=...&proPkgName=...,
                // encoded with the platform default charset.
                String params = "email=" + preference.getSharedPref(Constants.KEY_EMAIL);
                params += "&appName=" + getString(R.string.app_name);
                params += "&appPkgName=" + getPackageName();
                params += "&proPkgName=" + proPkgName;
                return params.getBytes();
            }
        };

        // Volley retry policy: 10000 ms initial timeout, up to 1000 retries, and backoff
        // multiplier 1, so each retry's timeout grows by its own length (10 s, 20 s, 40 s and so
        // on).
        authRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1000,
                1f));
        // add it to the RequestQueue
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(authRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The email check comes before the request code, so returning from sign-in without a saved
        // email, whether cancelled or failed, ends this screen whatever the code.
        if (TextUtils.isEmpty(preference.getSharedPref(Constants.KEY_EMAIL))) {
            Toast.makeText(this, "Pro not activated, please try again..!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // Only the sign-in request code triggers the server call; any other code with an email
            // present does nothing.
            if (requestCode == Constants.GOOGLE_SIGN_IN_REQ_CODE) {
                Request authRequest = new AuthRequest(this, 1,
                        Constants.URL_USER_PRO_DATA, AuthResponseModel.class,
                        new AuthResponseListener(this),
                        new AuthErrorListener(this));

                authRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        1000,
                        1f));
                // add it to the RequestQueue
                RequestManager.getInstance(getApplicationContext()).add(authRequest);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.gardatix.chocolate.nm.stable.R.layout.activity_free_verison);

        preference = SharedPreference.getInstance(this);
        proPkgName = getIntent().getStringExtra(Constants.KEY_PRO_PKG_NAME);
        // Stored only when present, so a launch without the extra keeps the package name saved by
        // an earlier launch.
        if (!TextUtils.isEmpty(proPkgName)) {
            preference.putSharedPref(Constants.KEY_PRO_PKG_NAME, proPkgName);
        }

        findViewById(com.gardatix.chocolate.nm.stable.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        String email = preference.getSharedPref(Constants.KEY_EMAIL);
        // No stored email means no sign-in yet; the dialog is not cancelable, so back or an
        // outside touch cannot dismiss it and the user must choose sign in or exit.
        if (TextUtils.isEmpty(email)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(com.gardatix.chocolate.nm.stable.R.layout.signin_dialog);
            builder.setCancelable(false);

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    Intent signInIntent = new Intent(ProMainActivity.this, GoogleSigninActivity.class);
                    // The result comes back to onActivityResult under this same code.
                    startActivityForResult(signInIntent, Constants.GOOGLE_SIGN_IN_REQ_CODE);
                }
            };
            builder.setPositiveButton(com.gardatix.chocolate.nm.stable.R.string.sign_in, onClickListener);

            DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    Toast.makeText(getApplicationContext(),"Pro features not activated",Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            };
            builder.setNegativeButton(com.gardatix.chocolate.nm.stable.R.string.exit, onClickListener1);

            builder.create();
            builder.create().show();
        } else {
            // With an email stored: not activated with a package name registers on the server; not
            // activated without a package name closes the screen; already activated leaves the
            // screen open.
            if (!preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED) && !TextUtils.isEmpty(proPkgName)) {
                saveProData();
            } else if (!preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED)) {
                Log.i("ProMainActivity", "Finishing activity");
                onBackPressed();
            }
        }
    }

    /**
     * The close button, the exit button and onActivityResult all leave the screen through this
     * method, which follows the default back handling with finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
