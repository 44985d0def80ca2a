package com.gardatix.chocolate.nm.nologic;

import android.os.Parcelable;

/**
 * Define methods in derived classes.
 */
public abstract class ListActions implements Parcelable {

}
