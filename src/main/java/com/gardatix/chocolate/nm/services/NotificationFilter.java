package com.gardatix.chocolate.nm.services;

import android.content.Context;

import app.storage.NotificationStore;

import java.util.Map;

/**
 * The rules NLService applies to each posted notification, read from NotificationStore on every
 * call: blocked apps are cancelled, disabled ("IP") apps are left alone and not shown.
 */
public class NotificationFilter {

    public NotificationStore store;

    public NotificationFilter(Context context) {
        store = new NotificationStore(context);
    }

    public Map<String, Integer> getBlockedRules() {
        return store.getBlockedApps();
    }

    public Map<String, Integer> getIpRules() {
        return store.getDisabledApps();
    }
}
