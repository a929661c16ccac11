/*
 * Drives a one-screen BLE client. The open button scans for a peripheral with a fixed name,
 * connects over GATT and subscribes to notifications on the RX characteristic. When the peripheral
 * replies, it either answers on the TX characteristic or shows a locked or unlocked result.
 * Control runs from the scan callback into connectGatt, then through the GATT callbacks in this
 * order: connection change, service discovery, descriptor write and characteristic change, each
 * started by the one before. Two Handler timeouts, shared with the button handler through fields,
 * end a fruitless scan and drop a connection that never notifies.
 */
package com.talralio.blecss;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.primitives.Bytes;
import com.thekhaeng.pushdownanim.PushDownAnim;

import info.androidhive.fontawesome.FontDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

import static com.talralio.blecss.CssBleProfile.CLIENT_CONFIGURATION;
import static com.talralio.blecss.CssBleProfile.DEVICE_NAME_WR;
import static com.talralio.blecss.CssBleProfile.FFLAG;
import static com.talralio.blecss.CssBleProfile.GATT_CONN_TERMINATE_PEER_USER;
import static com.talralio.blecss.CssBleProfile.GATT_ERROR;
import static com.talralio.blecss.CssBleProfile.RX_CHAR_UUID;
import static com.talralio.blecss.CssBleProfile.SERVICE_UUID;
import static com.talralio.blecss.CssBleProfile.TX_CHAR_UUID;

public class MainActivity extends AppCompatActivity {

    String version;
    /**
     * Holds the single name filter built in onCreate, so startScan reports only advertisers named
     * DEVICE_NAME_WR.
     */
    private List<ScanFilter> mFilters = new ArrayList<>();
    /**
     * Set by the GpsUtils callback, and again when the GPS_REQUEST activity result is RESULT_OK.
     */
    private boolean isGPS = false;
    private AES aes =new AES();
    private Utils util = new Utils();
    public  ImageButton open_Door_btn;
    public  ImageButton info_btn;
    /**
     * Static so playAnimation can reach it as MainActivity.state, because that method's parameter
     * of the same name shadows this field.
     */
    static  TextView state;
    /**
     * Decrypted from stored properties in onCreate; the info dialog shows a decimal conversion of
     * its characters from index 7 on.
     */
    private String IMEI;
    /**
     * Payload written to TX: FFLAG's four bytes followed by the byte form of IMEI, built once in
     * onCreate.
     */
    private byte[] BIMEI;
    BluetoothDevice Device;
    /**
     * Guards the scan callback so only the first match connects; the button handler swaps in a
     * fresh instance before each scan, since a spent guard cannot be reset.
     */
    OnceRunnable once = new OnceRunnable();
    public BluetoothLeScanner mBluetoothLeScanner;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;
    public ScanFilter mScanFilter;
    public ScanSettings mScanSettings;
    /**
     * Latest GATT handle from onConnectionStateChange, used by the descriptor timeout to
     * disconnect.
     */
    public BluetoothGatt Gatt;
    public BluetoothGattCallback mBluetoothGattCallback;
    private BroadcastReceiver BleActionListener;
    private ScanCallback mScanCallback;

    /**
     * Both Handlers are created while the activity is constructed, so their runnables run on the
     * main thread and may touch views directly.
     */
    private Handler rejectDeviceHandler = new Handler();
    private Handler rejectScanDeviceHandler = new Handler();
    private Runnable rejectDeviceRunnable;
    private Runnable rejectScanDeviceRunnable;

    /**
     * Static so playAnimation can toggle them; it swaps visibility so the scan view alternates
     * with the locked or unlocked view.
     */
    public static LottieAnimationView animation_locked;
    public static LottieAnimationView animation_scan ;
    public static LottieAnimationView animation_unlocked;

    /**
     * Callbacks are all assigned here before any click can start a scan; mScanCallback reads
     * mBluetoothGattCallback from the field only when a result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        open_Door_btn = findViewById(R.id.open_Door_btn);
        info_btn = findViewById(R.id.info_btn);
        state = findViewById(R.id.app_State);

        animation_locked  = findViewById(R.id.animation_locked);
        animation_scan  = findViewById(R.id.animation_scan);
        animation_unlocked  = findViewById(R.id.animation_unlocked);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
        });

        // Turning Bluetooth off disables the open button. Turning it on re-enables the button
        // after TENABLE_BLE (1000 ms) and fetches a scanner if none was obtained earlier, because
        // getBluetoothLeScanner gives null while the adapter is off.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BleActionListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // This local int shadows the static TextView field inside onReceive.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            open_Door_btn.setEnabled(false);
                            open_Door_btn.setBackgroundResource(R.drawable.btn_background_disable);
                            Utils.toastAlert(getApplicationContext(), "Bluetooth is Off",Toast.LENGTH_SHORT);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            new Handler().postDelayed(() -> {
                                open_Door_btn.setEnabled(true);
                                open_Door_btn.setBackgroundResource(R.drawable.btn_background_open);
                            }, TimeTable.TENABLE_BLE);
                            if ( mBluetoothLeScanner == null){
                                mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = Objects.requireNonNull(mBluetoothManager).getAdapter();
                                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                            }
                            break;
                    }
                }
            }
        };
        // Registered on the application context; onDestroy unregisters it through the same
        // context.
        getApplication().registerReceiver(BleActionListener, filter);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = Objects.requireNonNull(mBluetoothManager).getAdapter();
        // A null adapter is tolerated here so that BluDeviceChecker below can handle devices
        // without Bluetooth.
        mBluetoothLeScanner = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBluetoothLeScanner();

        /* Read from SharedPreferences */
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs only while FIRSTRUN is absent or true. It checks hardware, asks for permissions,
        // generates an identifier, encrypts and stores it, then clears the flag.
        if (sharedPref.getBoolean("FIRSTRUN", true)) {
            BluDeviceChecker();
            Utils.checkPermissions(this,getApplicationContext());

            /* Save to SharedPreferences */
            SharedPreferences.Editor spEdit = sharedPref.edit();
            spEdit.putBoolean("FIRSTRUN", false);
            IMEI = aes.generateIMEIDevice();
            try {
                util.setPropertyValue(getApplicationContext(),aes.encrypt(IMEI,"PLACEHOLDER_AES_KEY"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The flag is cleared even if storing threw IOException, because the catch only prints
            // it.
            spEdit.apply();
        }
        // Requested on every launch, not just the first.
        util.requestLocationPermission(getApplicationContext(),this);

        mScanFilter = new ScanFilter.Builder().setDeviceName(DEVICE_NAME_WR).build();
        mFilters.add(mScanFilter);
        // LOW_LATENCY with ALL_MATCHES reports each advertisement promptly; the once guard keeps
        // the repeats from reconnecting.
        mScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();




        try {
            // If reading throws IOException it is only printed, and IMEI and BIMEI keep their
            // previous values.
            IMEI = aes.decrypt(util.getPropertyValue(getApplicationContext()));
            // Example: FFLAG's 4 bytes plus n bytes from getDeviceByteIMEI give a payload of 4 + n
            // bytes.
            BIMEI = Bytes.concat(FFLAG,Utils.getDeviceByteIMEI(IMEI));
        } catch (IOException e) {
            e.printStackTrace();
        }

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Every match cancels the not-found timeout, including repeats that the guard then
                // ignores.
                rejectScanDeviceHandler.removeCallbacks(rejectScanDeviceRunnable);
                // stopScan runs inside the guard after connectGatt, so results that arrive before
                // the scan halts do nothing.
                once.run(() -> {
                    Device = result.getDevice();
                    // autoConnect false asks for a direct connection; TRANSPORT_LE forces BLE on
                    // dual-mode devices.
                    Device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
                    mBluetoothLeScanner.stopScan(mScanCallback);
                });
            }
        };

        mBluetoothGattCallback = new BluetoothGattCallback() {

            // On success with a connected state, discovery starts unless classic discovery is
            // running. On GATT_ERROR the handle is dropped and the same Device is reconnected at
            // once. On GATT_CONN_TERMINATE_PEER_USER the UI returns to scan after TENABLE (3000
            // ms). Other statuses are ignored.
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Gatt = gatt;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if ((newState == BluetoothGatt.STATE_CONNECTED) && !mBluetoothAdapter.isDiscovering()) {
                        gatt.discoverServices();
                    }
                } else if (status == GATT_ERROR) {
                    rejectDevice(gatt,Device);
                    Device.connectGatt(getApplicationContext(), false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
                }else if (status ==  GATT_CONN_TERMINATE_PEER_USER) {
                    // UI work is posted to the main looper because GATT callbacks arrive on a
                    // binder thread; the inner post adds one more queue pass after the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> new Handler(Looper.getMainLooper()).post(() -> {
                        rejectDevice(gatt,Device);
                        state.setText("");
                        playAnimation("scan");
                        open_Door_btn.setEnabled(true);
                        open_Door_btn.setBackgroundResource(R.drawable.btn_background_open);
                    }), TimeTable.TENABLE);

                }
            }

            // A successful descriptor write arms a TREJECT_DESCRIPTOR (2500 ms) timeout. Only a
            // notification with code 1 cancels it; otherwise the link is dropped and the button
            // and scan view come back.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    rejectDeviceRunnable = () -> {
                        rejectDevice(Gatt, Device);
                        open_Door_btn.setEnabled(true);
                        open_Door_btn.setBackgroundResource(R.drawable.btn_background_open);
                        playAnimation("scan");
                    };
                    rejectDeviceHandler.postDelayed(rejectDeviceRunnable, TimeTable.TREJECT_DESCRIPTOR);

                }
            }

            // Enables RX notifications locally and on the peripheral by writing
            // ENABLE_NOTIFICATION_VALUE to the client configuration descriptor, whose result
            // arrives in onDescriptorWrite. A missing service or RX characteristic ends the flow
            // here.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService commuService = gatt.getService(SERVICE_UUID);
                    if (commuService != null) {
                        BluetoothGattCharacteristic RXValue = commuService.getCharacteristic(RX_CHAR_UUID);
                        if (RXValue != null) {
                            gatt.setCharacteristicNotification(RXValue, true);
                            BluetoothGattDescriptor descriptor = RXValue.getDescriptor(CLIENT_CONFIGURATION);
                            descriptor.setValue(Objects.requireNonNull(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }

            }

            // Branches on the code CheckBleResponse gives for the notification. Code 1 cancels the
            // timeout and writes BIMEI to TX, 4 disconnects and shows the locked view, and 3
            // disconnects and shows the unlocked view. Other codes are ignored.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte [] raw = characteristic.getValue();
                if( (Utils.CheckBleResponse(raw) ) == 1){

                    rejectDeviceHandler.removeCallbacks(rejectDeviceRunnable);
                    BluetoothGattCharacteristic TXValue = gatt.getService(SERVICE_UUID).getCharacteristic(TX_CHAR_UUID);
                    TXValue.setValue(BIMEI);
                    // Reapplies the characteristic's own write type, so the write uses its
                    // existing mode.
                    TXValue.setWriteType(TXValue.getWriteType());
                    gatt.writeCharacteristic(TXValue);
                }else if(( Utils.CheckBleResponse(raw)) == 4){
                    DisconnectBle(gatt,mBluetoothAdapter);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        playAnimation("lock");
                    });
                }else if((Utils.CheckBleResponse(raw)) == 3){
                    DisconnectBle(gatt,mBluetoothAdapter);
                    new Handler(Looper.getMainLooper()).post(() -> playAnimation("unlock"));
                }

            }

        };

        // Each press resets the status text and disables the button while Bluetooth is on. It then
        // starts the filtered scan and arms a SCAN_NOTFOUND (3000 ms) timeout that stops the scan
        // and re-enables the button unless a result cancels it first.
        PushDownAnim.setPushDownAnimTo(open_Door_btn).setScale(0, 0.87f).setOnClickListener(view -> {

            state.setText(R.string.Noting);

            if (mBluetoothAdapter.isEnabled()) {
                open_Door_btn.setEnabled(false);
                open_Door_btn.setBackgroundResource(R.drawable.btn_background_disable);
            }

            // A new guard is needed per press, since the previous one stays spent after its first
            // connection.
            once = new OnceRunnable();
            mBluetoothLeScanner.startScan(mFilters, mScanSettings, mScanCallback);

            // Rebuilt each press; a quick second press replaces the field, so the scan callback
            // cancels only the latest runnable.
            rejectScanDeviceRunnable = () -> {
                state.setText(R.string.NotFound);
                YoYo.with(Techniques.Shake)
                        .duration(400)
                        .repeat(2)
                        .playOn(findViewById(R.id.app_State));
                mBluetoothLeScanner.stopScan(mScanCallback);
                open_Door_btn.setEnabled(true);
                open_Door_btn.setBackgroundResource(R.drawable.btn_background_open);
            };
            rejectScanDeviceHandler.postDelayed(rejectScanDeviceRunnable, TimeTable.SCAN_NOTFOUND);

        });

        // Shows an about dialog with the version name, the release time from util, and a card
        // number from hex2Decimal of IMEI from index 7 to its end.
        info_btn.setOnClickListener(v-> {

            try {
                // If the lookup fails, version keeps its last value, which is null on the first
                // open.
                version = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            FontDrawable drawable = new FontDrawable(this, R.string.fa_info_solid, true, false);
            drawable.setTextColor(ContextCompat.getColor(this, R.color.red));
            drawable.setTextSize(20);

            TextView Message = new TextView(this);
            String releaseDate = String.format(" Date of release : %s", util.getTimeRelease());
            String appVersion = String.format("\n App version : %s", version);
            Message.setText( releaseDate + appVersion + " \n More info : www.lockmaker.example"+ String.format("\n Card No : %s", Utils.hex2Decimal(IMEI.substring(7,IMEI.length()))));
            Message.setTextSize(13);
            new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    .setTitleText("ABOUT CSS")
                    .setCustomImage(drawable)
                    .hideConfirmButton()
                    .setCustomView(Message)
                    .show();
        });

    }

    /**
     * Only GPS_REQUEST is handled: RESULT_OK marks GPS on, and other results leave isGPS as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case AppConstants.GPS_REQUEST:
                if(resultCode == Activity.RESULT_OK) {
                    isGPS = true;
                }
                break;
        }
    }

    /**
     * Retries getting a scanner if none was obtained, then disables the button while the adapter
     * is off; the receiver re-enables it on STATE_ON.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ( mBluetoothLeScanner == null){
            initBleManager();
        }
        if (!mBluetoothAdapter.isEnabled()) {
            open_Door_btn.setEnabled(false);
            open_Door_btn.setBackgroundResource(R.drawable.btn_background_disable);
        }
    }

    /**
     * Exceptions from unregistering, such as when the receiver was never registered, are
     * swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            getApplication().unregisterReceiver(BleActionListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards permission results to EasyPermissions for dispatch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult( requestCode,permissions,grantResults, getApplicationContext());
    }

    public boolean BleDeviceChecker(){
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    /**
     * Finishes the activity after a 300 ms sleep on the calling thread when there is no adapter or
     * no BLE feature.
     */
    public void BluDeviceChecker(){
        if (mBluetoothAdapter == null) {
            try {
                Thread.sleep(300);
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (!BleDeviceChecker()){
            try {
                Thread.sleep(300);
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Cancels classic discovery if it is running, disconnects, and closes the handle after
     * TDISCONNECT (50 ms) so disconnect goes out before release. After TENABLE (3000 ms) it resets
     * the UI to scan.
     */
    public void  DisconnectBle( BluetoothGatt gatt ,BluetoothAdapter adapter) {
        if (Objects.requireNonNull(adapter).isDiscovering()) {
            adapter.cancelDiscovery();
        }
        gatt.disconnect();
        new Handler(Looper.getMainLooper()).postDelayed(() -> new Handler(Looper.getMainLooper()).post(gatt::close), TimeTable.TDISCONNECT);

        new Handler(Looper.getMainLooper()).postDelayed(() -> new Handler(Looper.getMainLooper()).post(() -> {
            state.setText("");
            playAnimation("scan");
            open_Door_btn.setEnabled(true);
            open_Door_btn.setBackgroundResource(R.drawable.btn_background_open);
        }),TimeTable.TENABLE);

    }
    public void initBleManager() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = Objects.requireNonNull(mBluetoothManager).getAdapter();
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * Matches the key case-insensitively. LOCK and UNLOCK hide the scan view and show their own
     * view with its status text; unknown keys do nothing. Must run on the main thread, which
     * callers ensure by posting.
     */
    public void playAnimation(String state) {

        // If the scan view is already showing, neither inner branch matches and only the status
        // text changes.
        if (state.toUpperCase().equals("SCAN")) {
            if ( animation_locked.getVisibility() == View.VISIBLE){
                animation_scan.setEnabled(true);
                animation_scan.setVisibility(View.VISIBLE);
                animation_locked.setEnabled(false);
                animation_locked.setVisibility(View.INVISIBLE);
                animation_scan.playAnimation();
            }else if ( animation_unlocked.getVisibility() == View.VISIBLE){
                animation_scan.setEnabled(true);
                animation_scan.setVisibility(View.VISIBLE);
                animation_unlocked.setEnabled(false);
                animation_unlocked.setVisibility(View.INVISIBLE);
                animation_scan.playAnimation();
            }
            MainActivity.state.setText(R.string.Noting);
        } else if (state.toUpperCase().equals("LOCK")) {
            animation_scan.setEnabled(false);
            animation_scan.setVisibility(View.INVISIBLE);
            MainActivity.state.setText(R.string.AccDenied);
            animation_locked.setEnabled(true);
            animation_locked.setVisibility(View.VISIBLE);
            animation_locked.playAnimation();
        } else if (state.toUpperCase().equals("UNLOCK")){
            animation_scan.setEnabled(false);
            animation_scan.setVisibility(View.INVISIBLE);
            MainActivity.state.setText(R.string.Allow);
            animation_unlocked.setEnabled(true);
            animation_unlocked.setVisibility(View.VISIBLE);
            animation_unlocked.playAnimation();
        }
    }
    /**
     * A null gatt is ignored; otherwise it is disconnected and closed after TDISCONNECT, as in
     * DisconnectBle, but without the UI reset.
     */
    public void rejectDevice(BluetoothGatt gatt, BluetoothDevice device) {
        if (gatt != null) {
            gatt.disconnect();
            new Handler(Looper.getMainLooper()).postDelayed(() -> new Handler(Looper.getMainLooper()).post(gatt::close), TimeTable.TDISCONNECT);
        }
    }

}
