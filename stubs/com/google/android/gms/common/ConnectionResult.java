package com.google.android.gms.common;

/**
 * Stand-in for Google's connection result, handed to a client's connection-failed listener.
 */
public class ConnectionResult {
}
