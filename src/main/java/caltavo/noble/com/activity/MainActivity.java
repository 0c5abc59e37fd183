/*
 * MainActivity connects the app's screens to a bound BLE GATT service (bleService) and to the
 * system A2DP profile proxy. It registers a receiver for Bluetooth and location broadcasts and
 * dispatches service messages in handleMessageFromService. Both paths are forwarded to one
 * MessageListener, and most public methods are thin wrappers that call bleService only when it is
 * bound. Firmware upgrade is a state machine spread over several messages, driven by the shared
 * fields isUpgrading, needSendDfu, divder, mainProgress and anotherEarbudsMac. startUpgrade
 * requests DFU mode, MSG_DFU_MODE starts the file transfer, and UPGRADE_FINISHED may reconnect to
 * the other earbud and repeat the process. Battery level is polled on a Timer from GATT ready
 * until disconnection, transfer completion or destroy.
 */
package caltavo.noble.com.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;

import caltavo.noble.com.R;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.models.BasicInfo;
import caltavo.noble.com.models.BatteryBean;
import caltavo.noble.com.models.EqRecordBean;
import caltavo.noble.com.models.EqSetting;
import caltavo.noble.com.models.KeyConfig;
import caltavo.noble.com.service.KissGATTBLEService;
import caltavo.noble.com.service.MainService;
import caltavo.noble.com.ui.fragment.SetEqFragment;
import caltavo.noble.com.util.ActivityUtil;
import caltavo.noble.com.util.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ServiceActivity {

    /**
     * Raw action string for location provider changes; it is registered in onCreate next to the
     * Bluetooth actions and handled the same way as an adapter state change.
     */
    private static final String GPS_ENABLED_ACTION = "android.location.PROVIDERS_CHANGED";

    private static final String TAG = "MainAcitvity";

    /**
     * A2DP profile proxy, set in mListener.onServiceConnected and cleared on disconnect. It stays
     * null until the asynchronous getProfileProxy call made in onCreate delivers it, so the A2DP
     * helpers below check it or rely on reflection catching the failure.
     */
    private BluetoothA2dp mA2dp;

    /**
     * The only receiver of forwarded events; setUpgradeListener replaces it, so only the last
     * registered screen is notified, and every call site skips the event when it is null.
     */
    private MessageListener messageListener;
    //升级状态
    private boolean isUpgrading = false;

    private File mFile;

    /**
     * Offset added to each UPGRADE_PROGRESS value: 0 while the first earbud transfers, set to 50
     * when the first of two earbuds finishes.
     */
    private float mainProgress = 0.0f;

    /**
     * Number of earbuds in the current upgrade (1 or 2), chosen by startUpgrade. Transfer progress
     * is divided by it so two transfers fill one bar: with 2, a reported 40 shows as 20 for the
     * first earbud and 50 + 20 = 70 for the second.
     */
    private int divder = 1;

    /**
     * Set when the link is dropped so the other earbud can be upgraded. On the next MSG_GATT_READY
     * during an upgrade, it makes the activity send enterDfuMode instead of reporting a plain
     * connection; it is cleared once data is transferred or the upgrade ends.
     */
    private boolean needSendDfu = false;

    /**
     * MAC of the earbud that is not the current GATT device, worked out from BasicInfo in
     * MSG_BASIC_INFO. It is the reconnect target when the upgrade moves to the second earbud, and
     * it decides which branch UPGRADE_FINISHED takes.
     */
    private String anotherEarbudsMac;

    /**
     * Left and right versions from the last BasicInfo, read only by getVersionString.
     */
    private int leftVersion;

    private int rightVersion;

    /**
     * Handler bound to the thread that creates the activity. Connects and disconnects are posted
     * to it in FIFO order, and the delayed upgrade steps run through it.
     */
    private Handler mHandler = new Handler();

    private static final int GET_BATTERY_INTERVAL = 6000;

    /**
     * Non-null only while polling; startGetBatteryTimer and stopGetBatteryTimer keep at most one
     * Timer alive.
     */
    private Timer getBatteryTimer;


    /**
     * Registered in onCreate and unregistered in onDestroy; it turns system broadcasts into
     * MessageListener calls, and only when a listener is set.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                // Adapter on/off and location changes both map to onGetBroadcast with no argument,
                // so the listener must re-read the current state itself.
                case BluetoothAdapter.ACTION_STATE_CHANGED: {

                    if (messageListener != null) {
                        messageListener.onGetBroadcast();
                    }
                    break;
                }

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The default of 0 never equals BOND_BONDED, so only a finished bonding is
                    // forwarded; bonding-in-progress and bond removal are ignored.
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                    if (state == BluetoothDevice.BOND_BONDED) {
                        if (messageListener != null) {
                            messageListener.onDeviceBonded(device);
                        }
                    }
                    break;
                }
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);

                    if (messageListener != null) {
                        // Every state other than connected, including connecting, is reported as
                        // false.
                        messageListener.onA2dpStateChanged(state == BluetoothProfile.STATE_CONNECTED);
                    }
                    break;
                }
                case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);

                    break;
                }

                case GPS_ENABLED_ACTION: {

                    if (messageListener != null) {
                        messageListener.onGetBroadcast();
                    }
                    break;
                }

            }
        }
    };

    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {

            // Only the A2DP proxy is requested in onCreate, so other profiles are ignored here and
            // below.
            if (profile == BluetoothProfile.A2DP)
                mA2dp = null;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) proxy;
                Log.d("DDD", "on a2dp service connected");

                if (mListener != null) {
                    if (messageListener != null) {
                        messageListener.onA2dpServiceConnected();
                    }
                }
            }
        }
    };

    /**
     * Returns the string form of the GATT device, which for BluetoothDevice is its MAC address, or
     * "" when the service is not bound.
     */
    public String getConnectedDevice() {
        if (bleService == null) {
            return "";
        }

        return bleService.getDevice().toString();
    }

    /**
     * Finds the bonded device with this MAC and calls BluetoothA2dp's hidden connect method by
     * reflection on mA2dp. An address that is not bonded returns without doing anything; any
     * reflection failure, including a null mA2dp, is caught and printed.
     */
    public void connectA2dp(String macAddress) {
        Set<BluetoothDevice> set = mBtAdapter.getBondedDevices();
        BluetoothDevice connectDevice = null;
        for (BluetoothDevice device : set) {

            if (device.getAddress().equals(macAddress)) {
                connectDevice = device;
                Log.d("DDDDD", device.getBluetoothClass().toString());
                break;
            }
        }

        if (connectDevice == null) {
            return;
        }

        try {
            Boolean connect = false;
            Method[] methods = BluetoothA2dp.class.getDeclaredMethods();
            // Methods are matched by name only, so every declared method called connect is
            // invoked; getCodecStatus is invoked just to log the codec.
            for (Method method : methods) {
                Log.d(TAG, method.getName());
                if (method.getName().equals("connect")) {
                    Object o = method.invoke(mA2dp, connectDevice);
                    connect = (Boolean) o;
                }

                if (method.getName().equals("getCodecStatus")) {
                    Object codec = method.invoke(mA2dp, connectDevice);
                    Log.d(TAG, "codec" + codec.toString());
                }
            }

            Log.d(TAG, "开始连接" + connect);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when an A2DP-connected device matches the left or right MAC in the
     * service's BasicInfo and that device is streaming; if both match, the later one in the list
     * is checked. Before BasicInfo has been fetched, or before the proxy arrives, it returns
     * false.
     */
    public boolean isA2dpPlaying() {

        if (mA2dp == null) {
            return false;
        }

        if (bleService.getDevice() == null) {
            return false;
        }

        if (bleService.fetchBasicInfo() == null) {
            return false;
        }

        BluetoothDevice connectDevice = null;
        List<BluetoothDevice> deviceList = mA2dp.getConnectedDevices();
        for (BluetoothDevice device : deviceList) {
            Log.d(TAG, "connected device:" + device.getAddress()
                    + bleService.fetchBasicInfo().getLeftMac() + bleService.fetchBasicInfo().getRightMac());
            if (device.getAddress().equals
                    (bleService.fetchBasicInfo().getLeftMac())
                    || device.getAddress().equals
                    (bleService.fetchBasicInfo().getRightMac())) {
                connectDevice = device;
            }
        }

        if (connectDevice == null) {
            return false;
        }

        Log.d(TAG, "is a2dpPlaying:" + mA2dp.isA2dpPlaying(connectDevice));

        // The SCO state is only logged and does not affect the result.
        AudioManager audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        Log.d(TAG, "is :" + audioManager.isBluetoothScoOn());
        return mA2dp.isA2dpPlaying(connectDevice);
    }

    /**
     * Invokes the hidden getCodecStatus on the GATT device and takes its string form from index 25
     * up to the first comma. It returns null when the service or device is missing, when no such
     * method exists, or when the call or substring throws, because codecType is assigned only
     * after substring succeeds.
     */
    public String getCodec() {

        if (bleService == null) {
            return null;
        }

        if (bleService.getDevice() == null) {
            return null;
        }

        String codecType = null;
        try {

            Method[] methods = BluetoothA2dp.class.getDeclaredMethods();
            for (Method method : methods) {
                Log.d(TAG, method.getName());
                if (method.getName().equals("getCodecStatus")) {
                    Object codec = method.invoke(mA2dp, bleService.getDevice());
                    String codecStatus = codec.toString();
                    int begin = 25;
                    int end = codecStatus.indexOf(",");
                    codecType = codecStatus.substring(begin, end);
                    Log.d(TAG, "codec" + codecType);
                }
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return codecType;
    }

    /**
     * Same lookup and reflection pattern as connectA2dp, but it invokes the hidden disconnect
     * method; an unbonded address or a reflection failure leaves the A2DP state unchanged.
     */
    public void disconnectA2dp(String macAddress) {

        Set<BluetoothDevice> set = mBtAdapter.getBondedDevices();
        BluetoothDevice connectDevice = null;
        for (BluetoothDevice device : set) {

            if (device.getAddress().equals(macAddress)) {
                connectDevice = device;
                Log.d("DDDDD", device.getBluetoothClass().toString());
                break;
            }
        }

        if (connectDevice == null) {
            return;
        }

        try {
            Boolean connect = false;
            Method[] methods = BluetoothA2dp.class.getDeclaredMethods();
            for (Method method : methods) {

                Log.d(TAG, method.getName());
                if (method.getName().equals("disconnect")) {
                    Object o = method.invoke(mA2dp, connectDevice);
                    connect = (Boolean) o;
                }

                if (method.getName().equals("getCodecStatus")) {
                    Object codec = method.invoke(mA2dp, connectDevice);
                    Log.d(TAG, "codec" + codec.toString());
                }
            }

            Log.d(TAG, "开始连接" + connect);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // -1 means no language was picked; otherwise the stored choice is applied before any
        // fragment is shown.
        int language = SharePreferenHelper.getSelectLan(this);
        if (language != -1) {
            Utils.setLanguage(language, this);
        }

        IntentFilter filter =
                new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(GPS_ENABLED_ACTION);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver is registered before the proxy is requested, so adapter and A2DP broadcasts
        // are not missed while the proxy is pending.
        registerReceiver(receiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives later through mListener; until then mA2dp is null and the A2DP helpers
        // return false or null.
        mBtAdapter.getProfileProxy(getApplicationContext(), mListener, BluetoothProfile.A2DP);

        // An empty stored record means first run. Three identical "Default" presets are then built
        // and saved as JSON through fastjson, so later reads always find a record.
        if (SharePreferenHelper.getEqRecord(getApplicationContext()).equals("")) {
            //添加默认的eq
            EqRecordBean eqRecordBean = new EqRecordBean();

            // One preset for each of the EQ screen's three tabs.
            EqSetting[] eqSettings = new EqSetting[3];
            for (int i = 0; i < eqSettings.length; i++) {
                EqSetting eqSetting = new EqSetting(new byte[]{0, (byte) 0xff, (byte) 0xfd, 02, 0, 0, (byte) 0xfe, 0, (byte) 0xfe, 0});
                eqSetting.setName("Default");
                eqSettings[i] = eqSetting;
            }
            eqRecordBean.setRecords(eqSettings);
            SharePreferenHelper.saveEqRecord(getApplicationContext(), JSON.toJSONString(eqRecordBean));
        }

        boolean isFirst = SharePreferenHelper.isFirstTime(getApplicationContext());

        // Which screen opens depends on the first-run flag; the two codes are passed as given to
        // goToFragment.
        goToFragment(isFirst ? 44545 : 44546, false);
        // On API 23 and above this may open the overlay-permission screen, and its result returns
        // in onActivityResult with request code 0.
        checkPermission();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getResources().getDisplayMetrics();
        Log.d(TAG, "size" + getResources().getDisplayMetrics().density
                + getResources().getDisplayMetrics().widthPixels
                + getResources().getDisplayMetrics().heightPixels
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An upgrade is aborted on destroy only when the device is still connected. Battery
        // polling, the A2DP proxy and the receiver registered in onCreate are released here.
        if (isUpdating()&&isBleConnected()) {
            abortUpgrade();
        }
        stopGetBatteryTimer();
        mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dp);

        unregisterReceiver(receiver);
    }

    /**
     * Central dispatcher for messages from KissGATTBLEService; the type of msg.obj depends on
     * msg.what, and each case casts it accordingly.
     */
    @Override
    protected void handleMessageFromService(Message msg) {

        switch (msg.what) {
            case KissGATTBLEService.MSG_CONNECTION_STATE: {
                int state = (int) msg.obj;
                Log.d(TAG, "Handle a message from Bluetooth service: CONNECTION_STATE_HAS_CHANGED: "
                        + (state == BluetoothProfile.STATE_CONNECTED ? "CONNECTED" :
                        state == BluetoothProfile.STATE_CONNECTING ? "CONNECTING" :
                                state == BluetoothProfile.STATE_DISCONNECTING ? "DISCONNECTING" :
                                        state == BluetoothProfile.STATE_DISCONNECTED ? "DISCONNECTED" :
                                                "UNKNOWN"));

                // Only disconnection acts here. A connected link is reported later through
                // MSG_GATT_READY, once the GATT side is usable.
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED: {
                        break;
                    }
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        // Event for disconnection, show and log the state
                        if (messageListener != null) {
                            messageListener.onBleDeviceDisconnected();
                        }
                        stopGetBatteryTimer();

                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case KissGATTBLEService.MSG_BASIC_INFO: {
                BasicInfo basicInfo = (BasicInfo) msg.obj;
                // If the connected address equals the left MAC, the other earbud is the right one;
                // in every other case, including a match with neither, the left MAC is chosen.
                // Example: connected to the right earbud, so anotherEarbudsMac becomes the left
                // MAC.
                String macForLeft = bleService.getDevice().getAddress();
                anotherEarbudsMac = macForLeft.equals((basicInfo.getLeftMac())) ? basicInfo.getRightMac() : basicInfo.getLeftMac();
                Log.d(TAG, anotherEarbudsMac);

                // Brings up audio to the earbud already connected over GATT when neither earbud is
                // A2DP-connected; toString on BluetoothDevice gives the address that connectA2dp
                // looks up.
                if (!isA2dpConnected()) {
                    connectA2dp(bleService.getDevice().toString());
                }

                if (messageListener != null) {
                    messageListener.onGetBasicInfo(basicInfo);
                }

                leftVersion = basicInfo.getLeftVersion();
                rightVersion = basicInfo.getRightVersion();

                break;
            }

            case KissGATTBLEService.MSG_LINK_FAILED: {
                // A link failure matters only during an upgrade, where it aborts the transfer and
                // reports failure; otherwise it is ignored.
                if (isUpdating()) {
                    abortUpgrade();

                    if (messageListener != null) {
                        messageListener.onUpgradeFailed();
                    }
                }
                break;
            }

            case KissGATTBLEService.MSG_BATTERY: {

                BatteryBean batteryBean = (BatteryBean) msg.obj;
                if (messageListener != null) {
                    messageListener.onGetBattery(batteryBean.getLeftBattery(), batteryBean.getRightBattery());
                }
                break;
            }

            case KissGATTBLEService.MSG_VOICE_PROMPT:
            case KissGATTBLEService.MSG_VOICE_CONTROL: {

                break;
            }

            case KissGATTBLEService.MSG_EQ: {

                // The EQ reply reaches the UI only when SetEqFragment is showing in frame_main;
                // otherwise it is dropped.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
                if(currentFragment instanceof SetEqFragment){

                    ((SetEqFragment) currentFragment).onGetEq((EqSetting) msg.obj);

                }


                break;
            }

            // Reached after enterDfuMode. After a 3000 ms wait the transfer starts from a fixed
            // file name in the external cache directory; the private startUpgrade checks only for
            // null, not whether the file exists.
            case KissGATTBLEService.MSG_DFU_MODE: {
                // Start the upgrade with the firmware file from the cache directory after a delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(getExternalCacheDir().getAbsolutePath()
                                + "/H5B_Noble_3020_ADK6.3.2.24_AAC_20191225_app_v1.3.bin");
                        startUpgrade(file);
                    }
                }, 3000);
                break;
            }

            case KissGATTBLEService.MSG_GATT_READY: {

                Log.d("TAG", "on kiss ready");
                // During an upgrade with needSendDfu set, the newly reconnected second earbud is
                // told to enter DFU mode and the listener is not told about the connection. In all
                // other cases the listener hears onBleDeviceConnected.
                if (isUpgrading) {
                    if (needSendDfu) {
                        enterDfuMode((short) 8194);
                    } else {
                        if (messageListener != null) {
                            messageListener.onBleDeviceConnected();
                        }
                    }

                } else {
                    if (messageListener != null) {
                        messageListener.onBleDeviceConnected();
                    }
                }
                // Runs for every GATT-ready event; repeat calls are ignored because a Timer
                // already exists.
                startGetBatteryTimer();
                break;
            }

            case KissGATTBLEService.MSG_UPGRADE: {
                onReceiveUpgradeMessage(msg.arg1, msg.obj);
                break;
            }

            case KissGATTBLEService.MSG_VOLUME: {

                if (messageListener != null) {
                    messageListener.onGetVolume((int) msg.obj);
                }
                break;
            }

            default:
                Log.d(TAG, "Handle a message from Bluetooth service: UNKNOWN MESSAGE: " + msg.what);

        }
    }

    /**
     * Posting to mHandler keeps connects after any disconnect already posted by disconnectDevice.
     * startUpgrade relies on this order when it drops one earbud and connects to the other.
     */
    public void connectBleDevice(final String mac) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bleService != null) {
                    bleService.connectToDevice(mac);
                }
            }
        });
    }

    public BluetoothA2dp getmA2dp() {
        return mA2dp;
    }

    /**
     * Debug logs and upgrade support are switched on each time the service binds, and upgrade
     * support is switched off again on unbind.
     */
    @Override
    protected void onServiceConnected() {
        Log.d("MainActivity", "on service connected");
        bleService.enableDebugLogs(true);
        bleService.enableUpgrade(true);
    }

    @Override
    protected void onServiceDisconnected() {
        bleService.enableUpgrade(false);

    }

    /**
     * Starts MainService at most once, using isServiceWork to check. From API 23 this requires
     * overlay permission: without it, the settings screen opens with request code 0 and the method
     * returns false. Below 23 it starts the service directly and returns true.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (!ActivityUtil.isServiceWork(this, MainService.class.getName())) {
                    startService(new Intent(this, MainService.class));
                }
                return true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
                return false;
            }
        } else {
            if (!ActivityUtil.isServiceWork(this, MainService.class.getName())) {
                startService(new Intent(this, MainService.class));
            }
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from checkPermission. If the user returns without granting overlay
        // permission the whole process exits; otherwise the service is started without the
        // isServiceWork check.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                System.exit(0);
            } else {
                startService(new Intent(this, MainService.class));
            }
        }
    }


    /**
     * 获取蓝牙设备连接状态
     */
    public int getBleConnectedState() {
        // STATE_DISCONNECTED is reported whenever the service is not bound.
        int state = BluetoothProfile.STATE_DISCONNECTED;
        if (bleService != null) {
            state = bleService.getConnectionState();
        }

        return state;
    }

    /**
     * 获取蓝牙设备名
     */
    public String getDeviceName() {

        return bleService.getDevice().getName();
    }

    /**
     * 获取电池电量
     */
    public void getBattery() {

        if (bleService != null) {
            // Only sends the request; the level comes back asynchronously as MSG_BATTERY.
            bleService.getBatteryLevel();
        }
    }

    /**
     * 获取按键配置
     */
    public void getKeyConfig() {

        if (bleService != null) {
            bleService.getKeyConfig();
        }
    }

    public void getEqSetting() {

        if (bleService != null) {
            bleService.getEqConfig();
        }
    }

    public KeyConfig fetchKeyConfig() {

        // Returns whatever the service currently holds, or null when it is not bound.
        if (bleService == null) {
            return null;
        }

        return bleService.fetchKeyConfig();
    }

    public void setKeyConfig(KeyConfig keyConfig) {

        if (bleService != null) {
            bleService.setKeyConfig(keyConfig);
        }
    }

    /**
     * Forwards the version argument to the service; every call in this activity passes 8194, and
     * MSG_DFU_MODE follows when the device accepts.
     */
    public void enterDfuMode(short version) {
        if (bleService != null) {
            bleService.enterDfuMode(version);
        }
    }


    /**
     * Returns the address of the first A2DP-connected device, whichever device it is, or null when
     * the proxy is missing or nothing is connected.
     */
    public String getConnectedA2dpDevice() {

        if (mA2dp == null) {
            return null;
        }

        if (mA2dp.getConnectedDevices().size() == 0) {
            return null;
        }

        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {

            Log.d("DDDDD", device.getAddress() + ":" + device.getName());
        }

        return mA2dp.getConnectedDevices().get(0).getAddress();
    }

    /**
     * True when any A2DP-connected device has the left or right MAC from the service's BasicInfo.
     * It is false before the proxy, the GATT device or BasicInfo is available, so MSG_BASIC_INFO
     * calls it only after BasicInfo exists.
     */
    public boolean isA2dpConnected() {

        if (mA2dp == null) {
            return false;
        }

        if (bleService.getDevice() == null) {
            return false;
        }

        if(bleService.fetchBasicInfo()==null){
            return false;
        }

        List<BluetoothDevice> deviceList = mA2dp.getConnectedDevices();
        for (BluetoothDevice device : deviceList) {
            Log.d(TAG, "connected device:" + device.getAddress());
            if (device.getAddress().equals
                    (bleService.fetchBasicInfo().getLeftMac())
                    || device.getAddress().equals
                    (bleService.fetchBasicInfo().getRightMac())) {
                return true;
            }
        }

        return false;

    }

    /**
     * Expects a bound service whose BasicInfo is already fetched. It resets progress, sets
     * isUpgrading and decides how many earbuds to upgrade and which one goes first.
     */
    public void startUpgrade() {

        BasicInfo info = bleService.fetchBasicInfo();
        mainProgress = 0;
        isUpgrading = true;
        needSendDfu = false;
        //两只耳机都需要升级
        if ((info.getLeftVersion() != 8194)
                & (info.getRightVersion() != 8194)) {
            divder = 2;
        } else {
            divder = 1;
        }

        // Example: left 8194, right something else, connected to the left earbud. divder is 1 and
        // the connected side reports 8194, so the link drops, needSendDfu is set and the right
        // earbud is connected; its GATT-ready event then sends enterDfuMode.
        if (divder == 1) {
            if (info.isLeftEarbud(bleService.getDevice().getAddress())) {
                if (info.getLeftVersion() == 8194) {
                    disconnectDevice();
                    needSendDfu = true;
                    connectBleDevice(anotherEarbudsMac);
                } else {
                    enterDfuMode((short) 8194);
                }
            } else {
                if (info.getRightVersion() == 8194) {
                    disconnectDevice();
                    needSendDfu = true;
                    connectBleDevice(anotherEarbudsMac);
                } else {
                    enterDfuMode((short) 8194);
                }
            }
        } else {
            enterDfuMode((short) 8194);
        }
    }

    /**
     * Ignores null, keeps the file in mFile and hands it to the service; progress then arrives as
     * UPGRADE_PROGRESS messages.
     */
    private void startUpgrade(File path) {

        if (path == null) {
            return;
        }

        mFile = path;

        bleService.startUpgrade(mFile);
    }


    /**
     * Types 2 to 5 are accepted automatically. Transfer-complete is accepted, reported to the
     * listener and also stops battery polling. Any other type gets no reply.
     */
    private void askForConfirmation(int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5: {
                bleService.sendConfirmation(type, true);
                return;
            }
            case KissGATTBLEService.CONFIRMATION_TRANSFER_COMPLETE: {
                bleService.sendConfirmation(type, true);
                if (messageListener != null) {
                    messageListener.onDataTransfored();
                }

                stopGetBatteryTimer();
                return;
            }

            default: {
            }
        }
    }

    /**
     * Posted rather than called directly, so it runs in order with connectBleDevice calls on the
     * same handler.
     */
    public void disconnectDevice() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bleService != null) {
                    bleService.disconnectDevice();
                }
            }
        });

    }

    /**
     * 定时获取电量
     */
    private void startGetBatteryTimer() {

        // First request goes out immediately, then every 6000 ms on the Timer's own background
        // thread; a request is sent only while GATT is ready.
        if (getBatteryTimer == null) {

            getBatteryTimer = new Timer();

            getBatteryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if ((bleService != null) && (bleService.isGattReady())) {
                        bleService.getBatteryLevel();
                    }
                }
            }, 0, GET_BATTERY_INTERVAL);
        }
    }

    private void stopGetBatteryTimer() {

        if (getBatteryTimer != null) {
            // A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and
            // startGetBatteryTimer builds a new one next time.
            getBatteryTimer.cancel();
            getBatteryTimer = null;
        }
    }


    /**
     * 获取升级状态
     */
    public boolean isUpdating() {

        // Reports false whenever the service is unbound, even if isUpgrading is still set.
        if (bleService == null) {
            return false;
        }
        return isUpgrading;
    }


    /**
     * 获取版本
     */
    public String getVersionString() {

        // Values above 8192 are shown with 8192 subtracted and others are shown as they are.
        // Example: left 8194, right 8195 gives "L:2  R:3".
        int left = leftVersion;
        int right = rightVersion;
        if (left > 8192) {
            left -= 8192;
        }
        if (right > 8192) {
            right -= 8192;
        }
        return "L:" + left + "  R:" + right;
    }

    /**
     * Has the same effect as abortUpgrade: the flag is cleared first, then the service is asked to
     * abort.
     */
    public void stopUpgrading() {
        isUpgrading = false;
        if (bleService != null) {
            bleService.abortUpgrade();
        }
    }

    /**
     * Despite the name, this replaces the listener for every forwarded event, not only upgrade
     * ones.
     */
    public void setUpgradeListener(MessageListener listener) {
        messageListener = listener;
    }

    /**
     * Handles upgrade state messages from the service.
     */
    private void onReceiveUpgradeMessage(int type, Object obj) {

        switch (type) {
            case KissGATTBLEService.UPGRADE_FINISHED: {

                // A finish on a device other than anotherEarbudsMac means the first earbud is
                // done. With two earbuds, progress is set to 50, the link drops, needSendDfu is
                // set and the other earbud is connected after 3000 ms; MSG_GATT_READY then sends
                // enterDfuMode.
                if (!bleService.getDevice().getAddress().equals(anotherEarbudsMac)) {
                    if (divder == 2) {
                        mainProgress = 50;
                        bleService.disconnectDevice();
                        needSendDfu = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectBleDevice(anotherEarbudsMac);
                            }
                        }, 3000);
                        return;
                    } else {
                        // Single-earbud run finished: state is reset, the listener is told, and
                        // fresh BasicInfo is requested so the versions update.
                        isUpgrading = false;
                        needSendDfu = false;
                        mainProgress = 0;
                        if (messageListener != null) {
                            messageListener.onUpgradeFinished();
                        }
                        getBasicInfo();
                    }
                } else {
                    // Finishing on anotherEarbudsMac ends the run whatever divder holds.
                    isUpgrading = false;
                    needSendDfu = false;
                    mainProgress = 0;
                    if (messageListener != null) {
                        messageListener.onUpgradeFinished();
                    }
                    getBasicInfo();
                    break;
                }
                break;
            }
            case KissGATTBLEService.UPGRADE_CONFIRMATION: {
                askForConfirmation((Integer) obj);
                break;
            }
            case KissGATTBLEService.UPGRADE_STEP: {
                int state = (int) obj;
                // Once the data is transferred, needSendDfu is cleared, so a reconnect after the
                // device restarts reports a plain connection instead of re-entering DFU.
                if (state == KissGATTBLEService.STEP_DATA_TRANSFERRED) {
                    needSendDfu = false;

                    if (messageListener != null) {
                        messageListener.onDataTransfored();
                    }
                }
                break;
            }

            case KissGATTBLEService.UPGRADE_ERROR: {
                // Only the flag and offset are reset; divder and needSendDfu keep their values
                // until the next startUpgrade.
                isUpgrading = false;
                mainProgress = 0;
                if (messageListener != null) {
                    messageListener.onUpgradeFailed();
                }
                break;
            }

            case KissGATTBLEService.UPGRADE_PROGRESS: {
                double progress = (double) obj;
                if (messageListener != null) {
                    // obj is unboxed from a Double. Example: second of two earbuds, mainProgress
                    // 50, progress 60, so the listener gets 50 + 60 / 2 = 80.
                    messageListener.onUpgradeProgress(mainProgress + (float) progress / divder);
                }

                Log.d(TAG, "upload progress:" + progress);

                break;
            }
        }
    }

    /**
     * Requests fresh device info; startUpgrade needs it, and MSG_BASIC_INFO updates
     * anotherEarbudsMac and the stored versions.
     */
    public void getBasicInfo() {

        if (bleService != null) {
            bleService.getBasicInfo();
        }
    }

    /**
     * Changes only the local flag; the service's transfer is not started or stopped.
     */
    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public void setEqSetting(int client, byte value){

        if(bleService!=null){
            bleService.setEqConfig(client,value);
        }
    }

    public void setEqSetting(EqSetting setting){

        if(bleService!=null){
            bleService.setEqConfig(setting);
        }
    }

    public void resetEq(){
        if(bleService!=null){

            bleService.resetEq();
        }
    }


    public void setVoicePromptLan(int lanId){
        if(bleService!=null){
            bleService.setVoicePromptLan(lanId);
        }
    }

    /**
     * -1 means the service is not bound.
     */
    public int fetchVoicePrompt(){
        if(bleService==null){
            return -1;
        }

        return bleService.fetchVoicePromptLan();
    }


    /**
     * Connected here means the service reports GATT ready, not merely that a link exists;
     * onDestroy uses it before aborting.
     */
    public boolean isBleConnected() {

        if (bleService == null) {
            return false;
        }
        return bleService.isGattReady();
    }

    /**
     * Used by onDestroy and on MSG_LINK_FAILED; the flag is cleared even when the service is
     * unbound.
     */
    public void abortUpgrade(){

        isUpgrading = false;
        if(bleService!=null){
            bleService.abortUpgrade();
        }
    }

    public void reconnectBleDevice(){

        if(bleService==null){
            return;
        }
        // A reconnect is attempted only when GATT is not ready, so calling this while connected
        // does nothing.
        if(!bleService.isGattReady()){
            bleService.reconnectToDevice();
        }
    }

    public EqSetting fetchEq(){
        if(bleService==null){
            return null;
        }

        return  bleService.fetchEqSetting();
    }

    public void getVolume(){

        if(bleService!=null){
            bleService.getVolume();
        }
    }

    public void getVoicePrompt(){
        if(bleService!=null){
            bleService.getVoicePromptLan();
        }
    }


    public void setVolume(int volume){

        if(bleService!=null){
            bleService.setVolume(volume);
        }
    }

    /**
     * Callbacks fed by the broadcast receiver, the A2DP proxy listener and service messages; the
     * implementer sees only the events listed here.
     */
    public interface MessageListener {



        public void onGetBasicInfo(BasicInfo info);

        public void onBleDeviceDisconnected();

        public void onBleDeviceConnected();

        public void onA2dpStateChanged(boolean a2dp);

        public void onDeviceBonded(BluetoothDevice device);

        public void onA2dpServiceConnected();

        public void onEnterDFUMode(boolean operation);

        /**
         * Receives mainProgress plus the transfer progress divided by divder.
         */
        public void onUpgradeProgress(float progress);

        public void onUpgradeFailed();

        public void onUpgradeFinished();

        public void onDataTransfored();

        /**
         * Left and right levels are forwarded from the BatteryBean carried by MSG_BATTERY.
         */
        public void onGetBattery(int left, int right);

        public void onGetBroadcast();

        public void onGetVolume(int volume);
    }

}
