package c.d.a.a.b.a.c.c;

import android.accounts.AccountManager;
import android.content.Intent;

import c.d.a.a.b.a.c.b_2;
import c.d.a.a.c.f.d_2;

/**
 * Stand-in for Google sign-in's client. The sign-in intent starts no real service. The result read
 * from the intent that comes back is a success carrying the account's e-mail only when that intent
 * holds an account name, and a failure otherwise. Sign-out does nothing.
 */
public class c_2 {

    public Intent a(d_2 client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public b_2 a(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return new b_2(email);
    }

    public void c(d_2 client) {
    }
}
