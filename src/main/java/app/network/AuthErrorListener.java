/*
 * On a failed authentication request, stores pro data locally, but only when pro mode is not yet
 * flagged as activated and the activity holds a non-empty pro package name.
 */
package app.network;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.pro.ProMainActivity;

public class AuthErrorListener implements Response.ErrorListener {

    public final ProMainActivity activity;

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED) && !TextUtils.isEmpty(activity.proPkgName)) {
            activity.saveProData();
        }
    }

    public AuthErrorListener(ProMainActivity activity) {
        this.activity = activity;
    }
}
