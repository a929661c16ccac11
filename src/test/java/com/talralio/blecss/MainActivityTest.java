/*
 * Robolectric tests drive MainActivity through the whole open-door flow. Each test taps Open,
 * answers the scan with a fake device, accepts the GATT connection and sends frames on the RX
 * characteristic. It then checks the activity's static views and the connection state. Timeouts
 * are reached by running the main looper for TimeTable delays. The helpers lockFound, lockConnects
 * and lockSends must run in that order, since each reads state the previous one created. The
 * device number the app stores in its private file is read back through Utils and AES.
 */
package com.talralio.blecss;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE;
import static android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
import static android.view.View.VISIBLE;
import static com.talralio.blecss.CssBleProfile.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.common.primitives.Bytes;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/* MainActivity as Robolectric starts it; the tests play the lock through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The adapter comes from the BluetoothManager service so that its shadow is the one
     * MainActivity sees.
     */
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();

    /**
     * Runs before each test so that MainActivity passes its BLE and adapter checks. Tests needing
     * another state override it afterwards.
     */
    @Before
    public void bluetoothLeOn() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void launchAsksPermissionsAndKeepsOneDeviceNumber() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity first = shadowOf(Robolectric.setupActivity(MainActivity.class));
        assertNotNull(first.getContentView().findViewById(R.id.animation_scan));
        // The expected pair matches the API 31+ branch of Utils.checkPermissions, so the test
        // relies on running at that level or higher.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                first.getLastRequestedPermission().requestedPermissions);
        String stored = new Utils().getPropertyValue(app);
        assertTrue(deviceNumber().matches("\\d{15}"));
        // The stored text is the encrypted form: it decrypts to 15 digits, yet it does not contain
        // those digits.
        assertFalse(stored.contains(deviceNumber()));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity second = shadowOf(Robolectric.setupActivity(MainActivity.class));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                second.getLastRequestedPermission().requestedPermissions);
        // A second launch asks only for location and leaves the stored value unchanged, so the
        // number is created once and kept.
        assertEquals(stored, new Utils().getPropertyValue(app));
    }

    @Test
    public void launchWithoutBluetoothLeFinishes() {
        // Overrides the feature flag set in bluetoothLeOn.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
    }

    @Test
    public void openDoorAllowed() throws IOException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothGatt gatt = lockConnects(lockFound(activity));
        lockSends(gatt, frame(1));
        // A frame with command 1 makes the app write FFLAG followed by one ASCII byte per digit.
        // getBytes() with the default charset gives the same bytes for digits.
        assertArrayEquals(Bytes.concat(FFLAG, deviceNumber().getBytes()), shadowOf(gatt).getLatestWrittenBytes());

        // Command 3 shows the unlocked animation and the Allow text and drops the connection.
        // After TENABLE the screen returns to scanning.
        lockSends(gatt, frame(3));
        assertEquals(VISIBLE, MainActivity.animation_unlocked.getVisibility());
        assertEquals(app.getString(R.string.Allow), MainActivity.state.getText().toString());
        assertFalse(shadowOf(gatt).isConnected());
        idle(TimeTable.TENABLE);
        assertBackAtScan(activity);
    }

    @Test
    public void openDoorDeniedAndForeignFrameIgnored() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothGatt gatt = lockConnects(lockFound(activity));
        // These bytes do not start with AA BB CC, so CheckBleResponse gives 0. The connection
        // stays up and the scan animation stays on.
        lockSends(gatt, new byte[]{1, 2, 3, 4});
        assertTrue(shadowOf(gatt).isConnected());
        assertEquals(VISIBLE, MainActivity.animation_scan.getVisibility());

        lockSends(gatt, frame(4));
        assertEquals(VISIBLE, MainActivity.animation_locked.getVisibility());
        assertEquals(app.getString(R.string.AccDenied), MainActivity.state.getText().toString());
        assertFalse(shadowOf(gatt).isConnected());
    }

    @Test
    public void lockNotFound() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Nobody answers the scan. After SCAN_NOTFOUND the NotFound text shows, the scan is
        // stopped and Open can be tapped again.
        activity.open_Door_btn.performClick();
        idle(TimeTable.SCAN_NOTFOUND);
        assertEquals(app.getString(R.string.NotFound), MainActivity.state.getText().toString());
        assertTrue(shadowOf(activity.mBluetoothLeScanner).getActiveScans().isEmpty());
        assertTrue(activity.open_Door_btn.isEnabled());
    }

    @Test
    public void connectionLostIsMadeAgainThenEndedByTheLock() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothDevice lock = lockFound(activity);
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        // A GATT_ERROR disconnect makes the app close that GATT after TDISCONNECT and open a
        // second one, read at index 1.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, STATE_DISCONNECTED);
        idle(TimeTable.TDISCONNECT);
        assertTrue(shadowOf(gatt).isClosed());
        BluetoothGatt again = shadowOf(lock).getBluetoothGatts().get(1);

        // A disconnect ended by the peer is not retried, and Open stays disabled until TENABLE has
        // passed.
        shadowOf(again).getGattCallback().onConnectionStateChange(again, GATT_CONN_TERMINATE_PEER_USER, STATE_DISCONNECTED);
        assertFalse(activity.open_Door_btn.isEnabled());
        idle(TimeTable.TENABLE);
        assertBackAtScan(activity);
    }

    @Test
    public void lockSilentAfterNotificationsIsDropped() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothGatt gatt = lockConnects(lockFound(activity));
        // The lock never answers after notifications are enabled. Idling the descriptor timeout
        // and the disconnect delay together leaves the GATT closed and Open enabled.
        idle(TimeTable.TREJECT_DESCRIPTOR + TimeTable.TDISCONNECT);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(activity.open_Door_btn.isEnabled());
    }

    @Test
    public void aboutShowsReleaseVersionAndCardNumber() throws IOException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.info_btn.performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ABOUT CSS", dialog.getTitleText());
        ViewGroup custom = dialog.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container);
        String message = ((TextView) custom.getChildAt(0)).getText().toString();
        assertTrue(message, message.contains("Date of release : " + new Utils().getTimeRelease()));
        assertTrue(message, message.contains("App version : 1.0"));
        // The card number is the last 8 of the 15 digits read as hex, so "...12345678" gives
        // 305419896. Eight decimal digits parse at most to 0x99999999, which fits in a long.
        assertTrue(message, message.contains("Card No : " + Long.parseLong(deviceNumber().substring(7), 16)));
    }

    @Test
    public void bluetoothOffAndOn() {
        // The controller is kept so that pause and resume can be driven later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        app.sendBroadcast(stateChanged(BluetoothAdapter.STATE_OFF));
        // idle(0) runs the broadcast delivery posted to the main looper.
        idle(0);
        assertFalse(activity.open_Door_btn.isEnabled());
        assertEquals("Bluetooth is Off", ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(stateChanged(BluetoothAdapter.STATE_ON));
        // Open is enabled again only after TENABLE_BLE has passed.
        idle(TimeTable.TENABLE_BLE);
        assertTrue(activity.open_Door_btn.isEnabled());

        // The adapter is turned off without a broadcast, so only the state check on resume can
        // disable the button.
        shadowOf(adapter).setEnabled(false);
        controller.pause().resume();
        assertFalse(activity.open_Door_btn.isEnabled());
    }

    @Test
    public void gpsOffAsksForLocationSettings() {
        LocationManager location = app.getSystemService(LocationManager.class);
        // With GPS off, GpsUtils starts the location settings screen for a result with
        // GPS_REQUEST.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowActivity.IntentForResult asked = shadowOf(Robolectric.setupActivity(MainActivity.class))
                .getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(AppConstants.GPS_REQUEST, asked.requestCode);

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, no activity is started for a result.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivityForResult());
    }

    /* Taps Open; the lock answers the scan. */
    private BluetoothDevice lockFound(MainActivity activity) {
        activity.open_Door_btn.performClick();
        assertFalse(activity.open_Door_btn.isEnabled());
        ShadowBluetoothLeScanner scanner = shadowOf(activity.mBluetoothLeScanner);
        // The first active scan must filter on DEVICE_NAME_WR.
        ShadowBluetoothLeScanner.ScanParams scan = scanner.getActiveScans().get(0);
        assertEquals(DEVICE_NAME_WR, scan.scanFilters().get(0).getDeviceName());
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        // A result with no scan record and an RSSI of -50 stands for the lock. The app must stop
        // scanning on the first result, as the next assertion checks.
        scan.scanCallback().onScanResult(0, new ScanResult(lock, null, -50, 0));
        assertTrue(scanner.getActiveScans().isEmpty());
        return lock;
    }

    /* The lock offers its service and accepts the connection; the app enables its notifications. */
    private static BluetoothGatt lockConnects(BluetoothDevice lock) {
        // The first GATT the app opened for this device, so this helper must follow lockFound.
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // RX notifies through a client configuration descriptor, and TX accepts writes, the layout
        // the app looks for after discovery.
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX_CHAR_UUID, PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX_CHAR_UUID, PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the app's request for notifications on RX succeed.
        shadowOf(gatt).allowCharacteristicNotification(rx);
        // Reports the link as up, so the app discovers services and writes
        // ENABLE_NOTIFICATION_VALUE to the descriptor, checked as the latest written bytes.
        shadowOf(gatt).notifyConnection(lock.getAddress());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        return gatt;
    }

    private static void lockSends(BluetoothGatt gatt, byte[] frame) {
        BluetoothGattCharacteristic rx = gatt.getService(SERVICE_UUID).getCharacteristic(RX_CHAR_UUID);
        rx.setValue(frame);
        // The three-argument callback receives the frame directly, and the value is also set on rx
        // for code that reads it back. idle(0) then runs any work the app posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx, frame);
        idle(0);
    }

    private static byte[] frame(int command) {
        // The int command is narrowed to its low 8 bits.
        return new byte[]{FFLAG[0], FFLAG[1], FFLAG[2], (byte) command};
    }

    private String deviceNumber() throws IOException {
        // Decrypts with the fixed key of AES.decrypt, and throws if the app has stored nothing
        // yet.
        return new AES().decrypt(new Utils().getPropertyValue(app));
    }

    private static Intent stateChanged(int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs every task that falls due; with 0 only
        // tasks due now run.
        ShadowLooper.idleMainLooper(millis, MILLISECONDS);
    }

    private static void assertBackAtScan(MainActivity activity) {
        assertEquals(VISIBLE, MainActivity.animation_scan.getVisibility());
        assertTrue(activity.open_Door_btn.isEnabled());
    }
}
