/*
 * Plain holder pairing an app's icon with two text values, name and label.
 */
package com.gardatix.chocolate.nm.nologic;

import android.graphics.drawable.Drawable;

public class AppDetail {
    public Drawable icon;
    public CharSequence name,label;
}
