/*
 * Static checks report whether the app holds one runtime permission each, and public integers
 * serve as request codes. Below Android M (API 23) every check returns true without asking.
 * Otherwise it asks ContextCompat.checkSelfPermission for one manifest permission and returns true
 * only for PERMISSION_GRANTED.
 */
package com.gardatix.chocolate.nm.nologic;

import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * class PermissionUtils provides utility methods that help in checking permissions used by the APP.
 */
public class PermissionUtils {

    /**
     * The request codes are public and not final, so any caller can change them; none of them is
     * read by the checks in this class.
     */
    public  static int DUMMY_REQU_CODE=3090;
    public static int CAMERA_PERMISSION_CODE = 27;
    public static int CONTACTS_PERMISSION_CODE = 26;
    public static int PHONE_PERMISSION_CODE = 25;
    public static int STORAGE_PERMISSION_CODE = 23;
    public static int BLUETOOTH_PERMISSION_CODE = 29;
    public static int WIFI_PERMISSION_CODE = 28;

    public static boolean hasPhonePermissions(Context context) {
        boolean granted = true;

        // Before API 23, permissions are granted when the app is installed, so the initial true is
        // returned with no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }

        // Only READ_PHONE_STATE is checked; PERMISSION_DENIED or any other result yields false.
        granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        return granted;

    }

    public static boolean hasCameraPermissions(Context context) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }

        granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        return granted;

    }

    public static boolean hasWifiPermissions(Context context) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }

        // Only CHANGE_WIFI_STATE is checked; a true result says nothing about any other Wi-Fi or
        // location permission.
        granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;

        return granted;

    }

    public static boolean hasBluetoothPermissions(Context context) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }

        // Only the BLUETOOTH permission is checked, not BLUETOOTH_ADMIN.
        granted = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                == PackageManager.PERMISSION_GRANTED;

        return granted;

    }

    public static boolean hasReadContactsPermissions(Context context) {
        boolean granted = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }

        // Only READ_CONTACTS is checked, so holding the permission to write contacts does not make
        // this true.
        granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;

        return granted;

    }

    /**
     * These two request codes are declared apart from the others and are likewise not read by any
     * method here.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1294;
    public static int NOTIFICATION_PERMISSION_REQ_CODE = 2083;
}
