package c.d.a.a.c.f;

import android.content.Context;

import c.d.a.a.h.s2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google's API client that GoogleSigninActivity builds: it holds what its builder was
 * given and connects to nothing.
 */
public class d_2 {
    public final Context context;
    public final GoogleSignInOptions options;

    public d_2(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The connection-failed listener. */
    public interface c_2 {
        void a(ConnectionResult connectionResult);
    }

    /** The client's builder: k the lifecycle holder, l the client id, m the failure listener. */
    public static class a_2 {
        public final Context context;
        public s2 k;
        public int l;
        public c_2 m;
        public GoogleSignInOptions options;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Object api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public d_2 a() {
            return new d_2(context, options);
        }
    }
}
