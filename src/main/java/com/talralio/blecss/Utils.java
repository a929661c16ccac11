/*
 * Helpers for the app. They request Bluetooth and location permissions through EasyPermissions and
 * keep the device number in a private properties file. They also check the header of frames from
 * the lock and parse hex text. Only the frame check and hex parsing need no Context.
 */
package com.talralio.blecss;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import pub.devrel.easypermissions.EasyPermissions;

import static com.talralio.blecss.CssBleProfile.FFLAG;

class Utils {
    private static final String PROPERTY_FILE = "device.properties";
    private static final String PROPERTY_IMEI = "imei";
    private static final String TIME_RELEASE = "2026-08-01";

    static void toastAlert(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    static void checkPermissions(Activity activity, Context context) {
        // API 31 and later need the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions,
        // while older levels use BLUETOOTH and BLUETOOTH_ADMIN. This request and the location
        // request share the LOCATION_REQUEST code.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
        // hasPermissions is true only when every listed permission is granted, so one missing
        // permission requests the whole set again.
        if (!EasyPermissions.hasPermissions(context, permissions)) {
            EasyPermissions.requestPermissions(activity, "Bluetooth is needed to open the door",
                    AppConstants.LOCATION_REQUEST, permissions);
        }
    }

    void requestLocationPermission(Context context, Activity activity) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(activity, "Location is needed to find the door",
                    AppConstants.LOCATION_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    void setPropertyValue(Context context, String value) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(PROPERTY_IMEI, value);
        // Without MODE_APPEND the file is replaced on each call, so it holds only the imei key.
        try (OutputStream out = context.openFileOutput(PROPERTY_FILE, Context.MODE_PRIVATE)) {
            properties.store(out, null);
        }
    }

    /**
     * Throws FileNotFoundException if setPropertyValue has never run, and returns null if the file
     * has no imei key.
     */
    String getPropertyValue(Context context) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.openFileInput(PROPERTY_FILE)) {
            properties.load(in);
        }
        return properties.getProperty(PROPERTY_IMEI);
    }

    /* One ASCII byte a digit, sent to the lock after FFLAG */
    static byte[] getDeviceByteIMEI(String imei) {
        return imei.getBytes(StandardCharsets.US_ASCII);
    }

    /* The command byte of a frame from the lock (AA BB CC and the command), 0 if it is none */
    static int CheckBleResponse(byte[] raw) {
        // The null and length tests short-circuit before any index is read. A frame starting AA BB
        // CC returns its fourth byte, so AA BB CC 03 gives 3 and AA BB CD 03 gives 0. A command
        // byte of 0x80 or more comes back negative because Java bytes are signed, and a command of
        // 0 cannot be told apart from a rejected frame.
        if (raw == null || raw.length < FFLAG.length
                || raw[0] != FFLAG[0] || raw[1] != FFLAG[1] || raw[2] != FFLAG[2]) {
            return 0;
        }
        return raw[3];
    }

    String getTimeRelease() {
        return TIME_RELEASE;
    }

    static long hex2Decimal(String hex) {
        // Throws NumberFormatException on an empty or non-hex string or on a value above
        // Long.MAX_VALUE. For example, "10" gives 16 and "00000100" gives 256.
        return Long.parseLong(hex, 16);
    }
}
