/*
 * Volley request that sends a form-style body built from the stored email preference and this
 * app's package name, reusing GsonRequest to parse the JSON reply.
 */
package app.network;

import com.android.volley.Response;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.pro.ProMainActivity;

public class AuthRequest extends GsonRequest {

    public final ProMainActivity activity;

    @Override
    public byte[] getBody() {
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append("email=").append(activity.preference.getSharedPref(Constants.KEY_EMAIL));
        urlStringBuilder.append("&appPkgName=").append(activity.getPackageName());
        // The body reads email=<stored email>&appPkgName=<package name>, encoded with the platform
        // default charset.
        return urlStringBuilder.toString().getBytes();
    }

    public AuthRequest(ProMainActivity activity, int method, String url, Class responseClass, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseClass, responseListener, errorListener);
        this.activity = activity;
    }
}
