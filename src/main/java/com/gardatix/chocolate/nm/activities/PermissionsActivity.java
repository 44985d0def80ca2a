/*
 * Shows a permissions screen with three tappable texts: one opens the system notification-listener
 * settings, one opens the overlay permission screen or, if overlays are already allowed, an info
 * dialog, and one opens this app's details page in system settings. onRequestPermissionsResult
 * chains runtime requests so only one dialog is open at a time: a phone result leads to contacts,
 * a contacts result to camera, each asked only while not yet granted. Results of the settings
 * screens started for a result are only logged.
 */
package com.gardatix.chocolate.nm.activities;

import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatix.chocolate.nm.nologic.PermissionUtils;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.stable.R;

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions);

        TextView notifyAccess = (TextView) findViewById(R.id.notification_permission);
        TextView drawPopup = (TextView) findViewById(R.id.popup_permission);
        TextView wifiAccessHint = (TextView) findViewById(R.id.wifi_access_hint);

        notifyAccess.setOnClickListener(this);
        drawPopup.setOnClickListener(this);
        wifiAccessHint.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.notification_permission) {
            // Opens the settings screen without checking the current state; the request code comes
            // back only to onActivityResult, which just logs.
            requestNotificationAccess(PermissionUtils.NOTIFICATION_PERMISSION_REQ_CODE);
        } else if (view.getId() == R.id.popup_permission) {

            // Overlay settings are opened only when the app can't draw overlays yet; otherwise the
            // dialog tells the user where else to look.
            if(!Utils.canDrawOverlayViews(getApplicationContext())) {
                requestPermissions(PermissionUtils.OVERLAY_PERMISSION_REQ_CODE);
            } else {
                showPopupSuggestionDialog();
            }
        } else if (view.getId() == R.id.wifi_access_hint) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // A "package:" URI with this app's package name selects its own details page rather
            // than the list of all apps.
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivity(intent);
        }
    }

    public void requestNotificationAccess(int requestCode) {

        Log.i(TAG, "requestNotificationAccess");
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, requestCode);
    }

    /**
     * The package: data URI makes the overlay settings screen open on this app's own entry.
     */
    void requestPermissions(int requestCode) {

        Log.i(TAG, "request permissions");
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    public void showPopupSuggestionDialog() {

        Log.i(TAG, "showPopupSuggDialog");
        // Title and message are literal English strings, not resources, so they stay in English
        // whatever the app language.
        Utils.showInfoDialog(PermissionsActivity.this, "Info!", "You have enabled popup window, if you couldn't find chat head please goto app details, scroll down, click on permission manager, give permission to display popup..");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtils.PHONE_PERMISSION_CODE) {
            // grantResults can be empty when the request is interrupted, so an empty array counts
            // as a denial, as does a first result other than granted.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denied, tell the user
                Toast.makeText(PermissionsActivity.this, "Oops you just denied the permission, so you will not be able to see phone call notifications", Toast.LENGTH_LONG).show();
            }

            // Ask for contacts permission first, then for camera permission
            if (!PermissionUtils.hasReadContactsPermissions(this)) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                // The contacts answer comes back to the CONTACTS_PERMISSION_CODE branch below,
                // which then moves on to camera; this runs whether phone access was granted or
                // not.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PermissionUtils.CONTACTS_PERMISSION_CODE);
            } else if(!PermissionUtils.hasCameraPermissions(this)) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionUtils.CAMERA_PERMISSION_CODE);
            }

        } else if(PermissionUtils.CONTACTS_PERMISSION_CODE == requestCode) {
            if (grantResults.length > 0){
                int contactsGranted = grantResults[0];
            }

            // Camera is asked after the contacts answer, whatever it was, unless camera is already
            // granted.
            if(!PermissionUtils.hasCameraPermissions(this)) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionUtils.CAMERA_PERMISSION_CODE);
            }
        } else if (PermissionUtils.CAMERA_PERMISSION_CODE == requestCode) {
            // Camera, Wi-Fi and Bluetooth results end the chain: each branch only reads the first
            // grant value when one exists.
            if (grantResults.length > 0){
                int cameraGranted = grantResults[0];
            }
        } else if (PermissionUtils.WIFI_PERMISSION_CODE == requestCode) {
            if (grantResults.length > 0){
                int wifiGranted = grantResults[0];
            }
        } else if (PermissionUtils.BLUETOOTH_PERMISSION_CODE == requestCode) {
            if (grantResults.length > 0){
                int bluetoothGranted = grantResults[0];
            }
        }
    }
}
