package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.ble.BleScannerManager;
import caltavo.noble.com.db.SharePreferenHelper;
import caltavo.noble.com.service.KissGATTBLEService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * Stand-in for the phone's side that Robolectric does not play: Bluetooth and GPS, the overlay
 * permission, A2DP connected to the earbuds, binding the app's BLE service as Android would, and
 * the user's answers to permission dialogs.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final Earbuds earbuds = new Earbuds();
    public final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);

    /** Bluetooth and GPS on, overlays allowed, A2DP connected to the left earbud, no music, service bindable. */
    public Phone() {
        newAppProcess();
        PlayingA2dp.musicOn = false;
        // Apps that target Android 11 or lower hold these through their BLUETOOTH permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a2dp).addDevice(earbuds.left.device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(a2dp).setCodecStatus(earbuds.left.device, new BluetoothCodecStatus.Builder()
                .setCodecConfig(new BluetoothCodecConfig.Builder()
                        .setCodecType(BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC).build()).build());
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        KissGATTBLEService service = Robolectric.setupService(KissGATTBLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KissGATTBLEService.class), service.onBind(null));
    }

    /** Robolectric keeps static fields between tests; a new process would start with none. */
    private static void newAppProcess() {
        try {
            Field instance = BleScannerManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher starts the app; not on a first run when the permission screen was passed before. */
    public MainActivity launch(boolean firstRun) {
        if (!firstRun) {
            SharePreferenHelper.saveFirstTime(app, false);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The app starts past the first run with the earbuds near the phone, and connects to them. */
    public MainActivity launchNearEarbuds() {
        MainActivity activity = launch(false);
        earbuds.left.advertise(-50);
        idle();
        return activity;
    }

    /** The user turns Bluetooth on or off. */
    public void setBluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    /** The user turns GPS on or off in the location settings. */
    public void setGps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        idle();
    }

    /**
     * The user answers the activity's last permission request. A granted location permission
     * holds the whole location group, as on Android 9.
     */
    public void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> granted = new ArrayList<>(Arrays.asList(request.requestedPermissions));
        if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            granted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Lets the main thread run what is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due now, then lets time pass on the main thread. */
    public static void idleFor(long millis) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
