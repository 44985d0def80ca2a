/*
 * Forwards the device-unlock broadcast ACTION_USER_PRESENT to the listener given through
 * setListener; screen on, screen off and shutdown are matched but do nothing. Which broadcasts
 * arrive depends on the filter it is registered with.
 */
package com.gardatix.chocolate.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardatix.chocolate.nm.nologic.SharedPreference;

public class UserPresentBroadcastReceiver extends BroadcastReceiver {
    public UserPresentListener listener;
    public SharedPreference preferences;

    public void setListener(UserPresentListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (preferences == null) {
            preferences = SharedPreference.getInstance(context);
        }
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            try {
                // With no listener set this throws NullPointerException, which the catch prints,
                // so the broadcast is dropped.
                listener.onUserPresent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

        }
    }

    public interface UserPresentListener {
        void onUserPresent();


    }


}
