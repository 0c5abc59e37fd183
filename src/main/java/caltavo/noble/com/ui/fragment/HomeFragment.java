/*
 * Runs the main earbud screen: it reads Bluetooth and GPS state, runs a BLE scan through the
 * shared BleScannerManager, and shows a device card with volume, battery and codec once the
 * hosting MainActivity reports a BLE connection. MainActivity calls back through the
 * MessageListener methods registered in onCreate, and the fragment calls into the activity to
 * request settings, set volume and start or abort upgrades. The isShowCard and hasFound flags are
 * shared by the scan callback and the connection callbacks, so a found device leads to one connect
 * or pairing dialog until the flags are reset. The upgrade flow runs through dialogs that are
 * built on first use: confirm, battery check, progress, then success or failure with retry.
 */
package caltavo.noble.com.ui.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import caltavo.noble.com.R;
import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.activity.MainActivity.MessageListener;
import caltavo.noble.com.ble.BleScannerManager;
import caltavo.noble.com.models.BasicInfo;
import caltavo.noble.com.ui.fragment.dialog.DialogPairingFragment;
import caltavo.noble.com.ui.widget.WhiteBatteryView;
import caltavo.noble.com.util.EventListener;
import caltavo.noble.com.util.FragmentUtil;
import caltavo.noble.com.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends Fragment implements
        OnClickListener,
        MessageListener,
        OnSeekBarChangeListener,
        OnBackPressed {

    public static final String TAG = "HomeFragment";

    /**
     * Set to true by onBleDeviceConnected and cleared only by disappearCard. While true, the scan
     * callback ignores new devices.
     */
    private boolean isShowCard = false;

    /**
     * Keeps at most one decimal place, so an upgrade progress of 12.34 shows as "12.3" and 50.0
     * shows as "50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");
    private RelativeLayout rlCard;
    private SeekBar volumeSeekbar;

    private LinearLayout llVolume;
    private BleScannerManager manager;

    private RelativeLayout rlNotFound;
    private Dialog upgradeDialog;
    private Dialog upgradeFailDialog;
    private Dialog upgradeProgressDialog;
    private TextView tvCodec;
    private TextView tvUpgradeProgress;
    private GifDrawable gifSearch;
    private GifImageView givSearch;
    private TextView tvUpgradeTips;
    /**
     * The handler is bound to the looper of the thread that builds the fragment. onScanedFinished
     * posts through it so the banner change runs on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView tvTips;
    /**
     * Set by onGetBasicInfo and read when the upgrade entry is tapped.
     */
    private boolean hasUpdate = false;
    private Dialog batteryLowDialog;
    /**
     * Both earbuds must report at least this level before an upgrade starts. For example, left 49
     * and right 90 opens the battery-low dialog instead.
     */
    private static final int BATTERY_LIMIT = 50;
    private DialogPairingFragment dialogPairingFragment;
    private TextView tvBatteryLowText;
    /**
     * Set by the scan callback on the first accepted device, so later results are dropped. It is
     * reset by startScan and onHiddenChanged.
     */
    private boolean hasFound = false;
    /**
     * Request code for the location settings screen. The state is refreshed when the fragment
     * comes back, because onResume calls checkPermission.
     */
    private static final int REQUEST_GPS = 2;
    private RelativeLayout rlBluetooth;
    private RelativeLayout rlLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the views that the callbacks update later, and wires clicks either directly to
        // this fragment or through EventListener via findClickView.
        View view = inflater.inflate(R.layout.fm_home, container, false);

        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        llVolume = view.findViewById(R.id.ll_volume);
        tvCodec = view.findViewById(R.id.tv_codec);
        try {
            // The search animation is loaded from the app assets. An IOException is only printed,
            // and gifSearch then keeps its default null value.
            gifSearch = new GifDrawable(getAct().getAssets(), "gif.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        givSearch = view.findViewById(R.id.giv_search);
        givSearch.setImageDrawable(gifSearch);
        tvTips = view.findViewById(R.id.tv_tips);
        rlBluetooth = view.findViewById(R.id.rl_bluetooth);
        rlLocation = view.findViewById(R.id.rl_location);
        rlNotFound = view.findViewById(R.id.rl_not_found);
        llBottom = view.findViewById(R.id.ll_bottom);
        llBatteryLeft = view.findViewById(R.id.ll_battery_left);
        llBatteryRight = view.findViewById(R.id.ll_battery_right);
        view.findViewById(R.id.sw).setOnClickListener(this);
        findClickView(view, R.id.tv_eq);

        findClickView(view, R.id.tv_gerneric_setting);
        findClickView(view, R.id.tv_main_upgrade);
        findClickView(view, R.id.tv_key_setting);
        findClickView(view, R.id.tv_research);
        tvBatteryLeft = view.findViewById(R.id.tv_battery_left);
        tvBatteryRight = view.findViewById(R.id.tv_battery_right);
        batteryLeft = view.findViewById(R.id.battery_left);
        batteryRight = view.findViewById(R.id.battery_right);
        rlLocation.setOnClickListener(this);
        rlCard = view.findViewById(R.id.rl_card);
        volumeSeekbar = view.findViewById(R.id.asb_volume);
        volumeSeekbar.setOnSeekBarChangeListener(this);
        // The volume row starts hidden, and this class never makes it visible again.
        llVolume.setVisibility(View.GONE);
        // 600ms slide-in transition; built here but not attached to any layout
        LayoutTransition transition = new LayoutTransition();
        float scale = getResources().getDisplayMetrics().density;
        // Density converts 221 dp to pixels. For example, a density of 3.0 gives a starting offset
        // of 663 px.
        float startY = scale * 221;
        PropertyValuesHolder slideUp = PropertyValuesHolder.ofFloat("translationY", startY, 0f);
        transition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofPropertyValuesHolder((View) null,
                slideUp));
        transition.setDuration(600);

        return view;
    }

    /**
     * T must match the real view type at the call site. Clicks go through an EventListener
     * wrapping this fragment instead of being set on the fragment directly.
     */
    public <T extends View> T findClickView(View view, int id) {
        // If the id is absent from the view, t is null and the next line throws a
        // NullPointerException.
        T t = view.findViewById(id);
        t.setOnClickListener(new EventListener(this));
        return t;
    }

    /**
     * Shows the card only while the fragment is visible. The caller sets isShowCard first.
     */
    void showCard() {
        if (isVisible()) {
            rlCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the fragment is not visible, the flag stays true, so a later onHiddenChanged or
     * disconnect can hide the card then.
     */
    void disappearCard() {
        if (isVisible() && isShowCard) {
            isShowCard = false;
            rlCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner is a process-wide singleton shared with other users of BleScannerManager.
        manager = BleScannerManager.getInstance();
        // Registers this fragment as the activity's listener. The host must be a MainActivity, or
        // the cast in getAct fails.
        getAct().setUpgradeListener(this);
    }

    private LinearLayout llBottom;

    /**
     * Lives inside the upgrade confirmation dialog and is assigned when that dialog is first
     * built.
     */
    private TextView tvVersion;
    private WhiteBatteryView batteryLeft;
    private WhiteBatteryView batteryRight;
    private TextView tvBatteryLeft;
    private TextView tvBatteryRight;
    private LinearLayout llBatteryLeft;
    private LinearLayout llBatteryRight;

    @Override
    public void onClick(View v) {
        // Handles taps from the main layout and from every dialog this fragment builds, all
        // matched by view id. The numeric ids passed to gotoFragment are resolved by FragmentUtil.
        switch (v.getId()) {
            case R.id.iv_setting:
                gotoFragment(44549, null, null);
                break;
            case R.id.sw:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Turning the adapter on is asynchronous, so checkPermission may still see
                // Bluetooth as off. A later onGetBroadcast refreshes the state again.
                bluetoothAdapter.enable();
                checkPermission();
                break;
            case R.id.rl_location:
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationIntent, REQUEST_GPS);
                break;
            case R.id.tv_research:
                rlNotFound.setVisibility(View.GONE);
                startScan();
                break;
            case R.id.tv_eq:
                // The EQ screen opens only while A2DP audio is playing, after the current EQ
                // settings are requested. Otherwise a toast asks the user to play music.
                if (getAct().isA2dpPlaying()) {
                    getAct().getEqSetting();
                    gotoFragment(44547, null, null);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.play_music_tips),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_main_upgrade:
                if (hasUpdate) {
                    showUpgradDialog();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.has_no_update),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_key_setting:
                gotoFragment(44558, null, null);
                break;
            case R.id.tv_gerneric_setting:
                gotoFragment(44550, null, null);
                break;
            case R.id.tv_cancel:
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    upgradeDialog.dismiss();
                }
                break;
            case R.id.tv_upgrade:
                // tv_upgrade exists only in upgradeDialog, so the dialog has already been built
                // when this runs.
                if (upgradeDialog.isShowing()) {
                    upgradeDialog.dismiss();
                }
                // Uses the progress of the battery widgets, which onGetBattery last filled in. A
                // side that reported 0 keeps its previous value.
                if (batteryLeft.getProgress() < BATTERY_LIMIT || batteryRight.getProgress() < BATTERY_LIMIT) {
                    showBatteryLowDialog();
                } else {
                    getAct().startUpgrade();
                    showUpgradeProgressDialog();
                }
                break;
            case R.id.tv_abort:
                getAct().abortUpgrade();
                if (upgradeProgressDialog.isShowing()) {
                    upgradeProgressDialog.dismiss();
                }
                break;
            case R.id.tv_fail_cancel:
                getAct().abortUpgrade();
                if (upgradeFailDialog != null && upgradeFailDialog.isShowing()) {
                    upgradeFailDialog.dismiss();
                }
                break;
            case R.id.tv_retry:
                // A retry restarts the upgrade and reopens the progress dialog, which resets its
                // text to "0%".
                getAct().startUpgrade();
                if (upgradeFailDialog.isShowing()) {
                    upgradeFailDialog.dismiss();
                }
                showUpgradeProgressDialog();
                break;
            case R.id.tv_get:
                // tv_get here belongs to the battery-low dialog. The success dialog installs its
                // own listener on its tv_get.
                if (batteryLowDialog.isShowing()) {
                    batteryLowDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void showUpgradDialog() {
        // The dialog is built once and reused. It is not cancelable, so only its cancel or upgrade
        // buttons close it.
        if (upgradeDialog == null) {
            upgradeDialog = new Dialog(getContext(), R.style.mdialog);
            upgradeDialog.setContentView(R.layout.dialog_upgrade);
            upgradeDialog.setCancelable(false);
            Window dialogWindow = upgradeDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;
            dialogWindow.setAttributes(lp);
            upgradeDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
            upgradeDialog.findViewById(R.id.tv_upgrade).setOnClickListener(this);
            tvVersion = upgradeDialog.findViewById(R.id.tv_version);
        }
        // Fills the version_tips format with the fixed text "2.0".
        tvVersion.setText(getResources().getString(R.string.version_tips, "2.0"));
        upgradeDialog.show();
    }

    private void showUpgradeProgressDialog() {
        // A full-screen dialog that cannot be cancelled. When it is reused, its text is reset to
        // "0%"; the first build shows whatever the layout holds.
        if (upgradeProgressDialog == null) {
            upgradeProgressDialog = new Dialog(getContext(), R.style.fulldialog);
            upgradeProgressDialog.setContentView(R.layout.dialog_upgrade_progress);
            upgradeProgressDialog.setCancelable(false);
            Window dialogWindow = upgradeProgressDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.getDecorView().setClipToOutline(false);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogBottomInAnima;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            tvUpgradeProgress = upgradeProgressDialog.findViewById(R.id.tv_upgrade_progress);
            tvUpgradeTips = upgradeProgressDialog.findViewById(R.id.tv_upgrade_warn);
            upgradeProgressDialog.findViewById(R.id.tv_abort).setOnClickListener(this);
        } else {
            tvUpgradeProgress.setText("0%");
        }
        // The estimated time is based on the firmware file's size in KiB, from a fixed file name
        // in the external cache directory. For example, 512000 bytes passes 500 to
        // Utils.caculateUpgradeTime. File.length returns 0 if the file is absent.
        File file = new File(getActivity().getExternalCacheDir().getAbsolutePath() +
                "/H5B_Noble_3020_ADK6.3.2.24_AAC_20191225_app_v1.3.bin");
        tvUpgradeTips.setText(getString(R.string.upgrade_warn,
                Utils.caculateUpgradeTime((file.length() / 1024))));
        upgradeProgressDialog.show();
    }

    private void showUpgradFailDialog() {
        // The failure dialog is cancelable. Its buttons either abort the upgrade or retry it.
        if (upgradeFailDialog == null) {
            upgradeFailDialog = new Dialog(getContext(), R.style.mdialog);
            upgradeFailDialog.setContentView(R.layout.dialog_upgrade_fail);
            upgradeFailDialog.setCancelable(true);
            Window dialogWindow = upgradeFailDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;
            dialogWindow.setAttributes(lp);
            upgradeFailDialog.findViewById(R.id.tv_fail_cancel).setOnClickListener(this);
            upgradeFailDialog.findViewById(R.id.tv_retry).setOnClickListener(this);
        }
        upgradeFailDialog.show();
    }

    private void showUpgradSuccessDialog(){
        // A new dialog is built each time. It reuses the battery-low layout with its text
        // replaced, and its tv_get only dismisses this dialog.
        Dialog successDialog = new Dialog(getContext(), R.style.mdialog);
        successDialog.setContentView(R.layout.dialog_batterylow);
        successDialog.setCancelable(true);
        Window dialogWindow = successDialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.windowAnimations = R.style.dialogUpInAnima;
        dialogWindow.setAttributes(lp);
        TextView textView=successDialog.findViewById(R.id.tv_battery_tips);
        textView.setText(R.string.upgrade_success);
         successDialog.findViewById(R.id.tv_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
            }
        });
        successDialog.show();
    }



    private void showBatteryLowDialog() {
        // Built once. Its tv_get is routed back to onClick, which dismisses it.
        if (batteryLowDialog == null) {
            batteryLowDialog = new Dialog(getContext(), R.style.mdialog);
            batteryLowDialog.setContentView(R.layout.dialog_batterylow);
            batteryLowDialog.setCancelable(true);
            Window dialogWindow = batteryLowDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;
            dialogWindow.setAttributes(lp);
            tvBatteryLowText = batteryLowDialog.findViewById(R.id.tv_battery_tips);

            batteryLowDialog.findViewById(R.id.tv_get).setOnClickListener(this);
        }
        batteryLowDialog.show();
    }

    void gotoFragment(int fragmentId, Bundle bundle, Integer reqCode) {
        // Hides whatever fragment sits in frame_main, adds the target on top and records the
        // change on the back stack, so going back reveals the hidden fragment again. Every
        // destination uses the same tag.
        FragmentTransaction trans = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // 设置切换动画
        trans.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out, R.anim.stable, R.anim.slide_right_out);
        Fragment top = FragmentUtil.getFragmentById(fragmentId);
        if (bundle != null) {
            top.setArguments(bundle);
        }
        if (top == null) {
            return;
        }
        Fragment hide = getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.frame_main);
        if (hide != null) {
            trans.hide(hide);
        }
        if (reqCode != null) {
            // Makes the hidden fragment the target for results carrying reqCode.
            top.setTargetFragment(hide, reqCode);
        }
        trans.add(R.id.frame_main, top, "SetNameFragment");
        trans.addToBackStack("SetNameFragment");
        trans.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "on hidden changed:" + hidden);
        // On return from a child screen, hasFound is cleared so the next scan can act. The card is
        // hidden if BLE dropped in the meantime.
        if (!hidden) {
            hasFound = false;
            if (isShowCard && !getAct().isBleConnected()) {
                disappearCard();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the radios on every resume, including the return from the location settings
        // screen.
        checkPermission();
    }

    void startScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enableBluetooth = bluetoothAdapter.isEnabled();
        // The Bluetooth and location banners are shown while their radio is off, so the user can
        // turn it on.
        rlBluetooth.setVisibility(enableBluetooth ? View.GONE : View.VISIBLE);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        rlLocation.setVisibility(enableGPS ? View.GONE : View.VISIBLE);

        // Scanning needs both Bluetooth and GPS. Unlike checkPermission, this path leaves the
        // bottom panel as it is.
        if (!(enableBluetooth && enableGPS)) {
            return;
        }
        if (!getAct().isBleConnected()) {
            llBottom.setVisibility(View.GONE);
            gifSearch.start();
            hasFound = false;
            // Passes the currently connected A2DP device to the scanner, and clears hasFound so
            // the next result is acted on.
            manager.startLeScanAndConnect(callback, getAct().getConnectedA2dpDevice());
        } else {
            llBottom.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
        }
    }

    void checkPermission() {
        // Refreshes the same banners as startScan, but also shows the bottom panel when a radio is
        // off and toggles the tips text.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enableBluetooth = bluetoothAdapter.isEnabled();
        rlBluetooth.setVisibility(enableBluetooth ? View.GONE : View.VISIBLE);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean enableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        rlLocation.setVisibility(enableGPS ? View.GONE : View.VISIBLE);

        if (!(enableBluetooth && enableGPS)) {
            llBottom.setVisibility(View.VISIBLE);
            return;
        }
        if (!getAct().isBleConnected()) {
            llBottom.setVisibility(View.GONE);
            tvTips.setVisibility(View.VISIBLE);
            // The scan starts only once the A2DP proxy exists. Until then, onA2dpServiceConnected
            // starts it through startScan.
            if (getAct().getmA2dp() != null) {
                gifSearch.start();
                manager.startLeScanAndConnect(callback, getAct().getConnectedA2dpDevice());
            }
        } else {
            llBottom.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the overlay (draw over other apps) permission. Below Android M it always returns
     * true.
     */
    public boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) { // 没有SYSTEM_ALERT_WINDOW的权限
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public MainActivity getAct() {
        // Returns null once the fragment is detached, which is why onScanedFinished checks it.
        return (MainActivity)
                getActivity();
    }

    @Override
    public void onA2dpServiceConnected() {
        // The A2DP proxy is now available, so the scan that checkPermission skipped can run.
        startScan();
    }

    @Override
    public void onA2dpStateChanged(boolean isConnected) {

    }

    @Override
    public void onBleDeviceConnected() {
        // The card is shown and the search animation stopped only on the first connect while the
        // card is hidden.
        if (!isShowCard) {
            isShowCard = true;
            showCard();
            gifSearch.stop();
        }
        if (!getAct().isUpdating()) {
            // Outside an upgrade, these requests are answered through onGetVolume, onGetBattery
            // and onGetBasicInfo. During an upgrade, only the A2DP link is restored.
            getAct().getVolume();
            getAct().getBattery();
            getAct().getKeyConfig();
            getAct().getVoicePrompt();
            getAct().getBasicInfo();
            String codec = getAct().getCodec();
            if (codec != null) {
                tvCodec.setText(codec);
            }

        } else {
            if (!getAct().isA2dpConnected()) {
                getAct().connectA2dp(getAct().getConnectedDevice());
            }
        }
    }

    /**
     * Receives scan results from BleScannerManager and decides between a pairing dialog and a
     * direct BLE connect.
     */
    private BleScannerManager.OnDeviceFoundCallback callback = new BleScannerManager.OnDeviceFoundCallback() {
        @Override
        public void onDeviceFound(String deviceName, String deviceMac, boolean isPairing) {
            // Scanning stops on the first result, even one that is then ignored.
            manager.stopLeScan();
            if (isShowCard || hasFound || getAct().getBleConnectedState() == BluetoothProfile.STATE_CONNECTED) {
                return;
            }
            hasFound = true;
            if (isPairing) {
                Bundle args = new Bundle();
                args.putString("device_mac", deviceMac);
                // The pairing dialog always receives 100 for both battery arguments.
                args.putInt("case_battery", 100);
                args.putInt("earbuds_battery", 100);
                dialogPairingFragment = new DialogPairingFragment();
                dialogPairingFragment.setArguments(args);
                dialogPairingFragment.show(getFragmentManager(), "DialogPairingFragment");
            } else {
                getAct().connectBleDevice(deviceMac);
            }
        }

        @Override
        public void onScanedFinished() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the not-found banner only if the fragment is still attached and BLE is
                    // still unconnected.
                    if (getAct() !=null && !getAct().isBleConnected()) {
                        rlNotFound.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    public void onBleDeviceDisconnected() {
        Log.d("DDD", "on ble device disconnected");
        // During an upgrade the card stays and no scan starts, so the upgrade flow handles
        // reconnection.
        if (!getAct().isUpdating()) {
            disappearCard();
            startScan();
        }
    }

    @Override
    public void onGetVolume(int volume) {
        Log.d(TAG, "level:" + volume);
        // Setting the progress from code calls onProgressChanged with fromUser false, so this does
        // not echo the volume back to the device.
        volumeSeekbar.setProgress(volume);
    }

    @Override
    public void onGetBattery(int left, int right) {
        // A zero level hides that side's row until a later level shows it again.
        if (left==0) {
            llBatteryLeft.setVisibility(View.GONE);
        } else {
            llBatteryLeft.setVisibility(View.VISIBLE);
            batteryLeft.setProgress(left);
            // Shows a label such as "L:85%" beside the bar.
            tvBatteryLeft.setText("L:" + left + "%");
        }
        if (right==0) {
            llBatteryRight.setVisibility(View.GONE);
        } else {
            llBatteryRight.setVisibility(View.VISIBLE);
            batteryRight.setProgress(right);
            tvBatteryRight.setText("R:" + right + "%");
        }
    }

    @Override
    public void onGetBasicInfo(BasicInfo basicInfo) {
        // An update is offered if either earbud's version is below 8194. For example, left 8194
        // and right 8193 sets hasUpdate to true.
        if (basicInfo.getLeftVersion() >= 8194 &&
                basicInfo.getRightVersion() >= 8194) {
            hasUpdate = false;
        } else {
            hasUpdate = true;
        }
    }

    @Override
    public void onGetBroadcast() {
        // A broadcast from the activity reruns the radio check and may start a scan.
        checkPermission();
    }

    @Override
    public void onEnterDFUMode(boolean isTrue) {
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        // Forwards the bond only if a pairing dialog was created by the scan callback.
        if (dialogPairingFragment != null) {
            dialogPairingFragment.onDeviceBonded(device.getAddress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are sent to the device.
        if (fromUser) {
            getAct().setVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onUpgradeProgress(float progress) {
        // Requires the progress dialog to have been built by showUpgradeProgressDialog before
        // progress arrives.
        tvUpgradeProgress.setText(decimalFormat.format(progress) + "%");
    }

    @Override
    public void onUpgradeFinished() {
        Log.d(TAG, "on update success");
        // Closes the progress dialog before showing a fresh success dialog.
        if (upgradeProgressDialog.isShowing()) {
            upgradeProgressDialog.dismiss();
        }
        showUpgradSuccessDialog();
    }

    @Override
    public void onDataTransfored() {

    }

    @Override
    public void onUpgradeFailed() {
        if (upgradeProgressDialog.isShowing()) {
            upgradeProgressDialog.dismiss();
        }
        // Shows the failure dialog and then asks the activity to reconnect BLE, so a retry has a
        // link to use.
        showUpgradFailDialog();
        getAct().reconnectBleDevice();
    }

    @Override
    public void onBackClick() {
        // Back on this screen ends the whole process instead of popping the back stack.
        System.exit(0);
    }

}
