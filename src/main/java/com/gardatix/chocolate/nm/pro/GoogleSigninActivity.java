/*
 * Shows a login screen whose button launches a sign-in activity for a result. When that result
 * reports success, it saves the account email in shared preferences and closes with result code
 * Constants.GOOGLE_SIGN_IN_REQ_CODE. onCreate builds the sign-in options and googleApiClient
 * before the button can be pressed. The click handler and onActivityResult share that client and
 * the request code signInRequestCode. Connection failures only raise a toast.
 */
package com.gardatix.chocolate.nm.pro;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import c.d.a.a.b.a.a_2;
import c.d.a.a.c.f.d_2;
import c.d.a.a.c.g.b0;
import c.d.a.a.h.s2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.SharedPreference;
import com.gardatix.chocolate.nm.stable.R;

public class GoogleSigninActivity extends AppCompatActivity implements d_2.c_2 {
    public d_2 googleApiClient;
    public Button loginButton;
    /**
     * Request code matched in onActivityResult; it is local to this activity and differs from the
     * code placed on the result sent back to the caller.
     */
    public int signInRequestCode = 1002;
    public SharedPreference preference;
    public String email;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code fall through with no action.
        if (requestCode == signInRequestCode) {
            c.d.a.a.b.a.c.b_2 result =
                    ((c.d.a.a.b.a.c.c.c_2) a_2.h).a(data);

            // Only a successful result stores the email and finishes; on failure the screen stays
            // open so the user can press the button again.
            if (result.b.b()) {
                email = result.c.e;
                preference.putSharedPref(Constants.KEY_EMAIL, email);
                Intent resultIntent=new Intent();
                // The intent carries nothing; the caller reads the email from shared preferences
                // under Constants.KEY_EMAIL instead.
                setResult(Constants.GOOGLE_SIGN_IN_REQ_CODE,resultIntent);
                finish();
            } else {
                Toast.makeText(this, "Google login Failed...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_main);

        loginButton = (Button) findViewById(R.id.login);
        preference = SharedPreference.getInstance(this);
        GoogleSignInOptions.a_2 optionsBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.o);
        optionsBuilder.a.add(GoogleSignInOptions.l);
        GoogleSignInOptions gso = optionsBuilder.a();

        // auto-managed client; connection failures are reported to this activity
        d_2.a_2 clientBuilder = new d_2.a_2(this);
        s2 lifecycle = new s2(this);
        b0.b(true, "clientId must be non-negative");
        clientBuilder.l = 0;
        clientBuilder.m = this;
        clientBuilder.k = lifecycle;
        clientBuilder.a(a_2.g_2, gso);
        // Kept in a field because the click listener needs it to create each sign-in intent.
        googleApiClient = clientBuilder.a();
        ((c.d.a.a.b.a.c.c.c_2) a_2.h).c(googleApiClient);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh intent is made on each click, so repeated presses each launch sign-in
                // under signInRequestCode.
                Intent intent = ((c.d.a.a.b.a.c.c.c_2) a_2.h).a(googleApiClient);
                startActivityForResult(intent, signInRequestCode);
            }
        });
    }

    /**
     * Called back for connection failures; it only informs the user and leaves the screen open.
     */
    @Override
    public void a(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed", Toast.LENGTH_SHORT).show();
    }
}
