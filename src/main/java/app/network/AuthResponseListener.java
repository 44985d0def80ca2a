/*
 * Handles a parsed authentication reply: a positive result persists the pro-activated flag, and a
 * negative one saves pro data under the same conditions the error listener uses.
 */
package app.network;

import android.text.TextUtils;

import com.android.volley.Response;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.pro.ProMainActivity;
import com.gardatix.chocolate.nm.pro.model.AuthResponseModel;

public class AuthResponseListener implements Response.Listener {

    public final ProMainActivity activity;

    @Override
    public void onResponse(Object response) {
        // The cast holds only when the request was built with AuthResponseModel as its response
        // class.
        AuthResponseModel responseModel = (AuthResponseModel) response;
        if (responseModel.isAuthentication()) {
            activity.preference.putSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED, true);
        } else {
            if (!activity.preference.getSharedPrefBoolean(Constants.KEY_PRO_ACTIVATED) && !TextUtils.isEmpty(activity.proPkgName)) {
                activity.saveProData();
            }
        }
    }

    public AuthResponseListener(ProMainActivity activity) {
        this.activity = activity;
    }
}
