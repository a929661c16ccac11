/*
 * Checks the GPS provider and, when it is off, sends the user to the system location settings. The
 * Context given to the constructor must be an Activity for that launch to work. The caller learns
 * the state through onGpsListener.
 */
package com.talralio.blecss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

class GpsUtils {
    private final Context context;
    private final LocationManager locationManager;

    GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /* Tells whether GPS is on; when it is off, opens the location settings for a result */
    void turnGPSOn(onGpsListener listener) {
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnable) {
            ((Activity) context).startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.GPS_REQUEST);
        }
        // This runs in both cases with the state read before the settings screen opened, so it
        // reports false even if the user then turns GPS on.
        listener.gpsStatus(isGPSEnable);
    }

    interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
