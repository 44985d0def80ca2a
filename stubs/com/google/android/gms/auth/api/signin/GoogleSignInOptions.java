package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google sign-in's options, under the names GoogleSigninActivity uses: o the default
 * options, l the e-mail scope, a_2 the builder whose a holds the scopes.
 */
public class GoogleSignInOptions {
    public static final Object l = "email";
    public static final GoogleSignInOptions o = new GoogleSignInOptions(new HashSet<Object>());

    public final Set<Object> scopes;

    public GoogleSignInOptions(Set<Object> scopes) {
        this.scopes = scopes;
    }

    public static class a_2 {
        public final Set<Object> a;

        public a_2(GoogleSignInOptions options) {
            a = new HashSet<Object>(options.scopes);
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(a);
        }
    }
}
