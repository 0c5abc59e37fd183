/*
 * Shows a setup checklist of three conditions (Bluetooth on, the GPS location provider on,
 * fine-location permission granted) and unlocks the next step once all three hold. The no-argument
 * checkPermission() is the one place that reads system state and redraws the rows. It runs on
 * every resume, after a Bluetooth enable request, after a granted permission request, and from a
 * broadcast receiver registered in onCreate and unregistered in onDestroy. Each row is tappable
 * only while its condition is unmet. The next row saves the first-run flag before handing over to
 * the hosting activity.
 */
package caltavo.noble.com.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import caltavo.noble.com.R;
import caltavo.noble.com.base.BaseFragmentActivity;
import caltavo.noble.com.db.SharePreferenHelper;

import rx.functions.Action1;

public class PermissionFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "PermissionFragment";
    private TextView tvBluetooth;
    private TextView tvLocation;
    private TextView tvLocationPerm;
    private TextView tvNext;


    /**
     * Same string as LocationManager.PROVIDERS_CHANGED_ACTION, which is broadcast when a location
     * provider such as GPS is switched on or off.
     */
    private static final String GPS_ENABLED_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Request code for the location settings screen. onActivityResult does not act on it, so the
     * row refreshes through onResume and the providers-changed broadcast when the user returns.
     */
    private static final int REQUEST_GPS = 2;
    public static final int REQUEST_PERMISSION_OVERLAY = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fm_permission, container, false);

        tvBluetooth = rootView.findViewById(R.id.tv_bluetooth);
        tvLocation = rootView.findViewById(R.id.tv_location);
        tvLocationPerm = rootView.findViewById(R.id.tv_location_permission);
        tvNext = rootView.findViewById(R.id.tv_next);

        tvBluetooth.setOnClickListener(this);
        tvLocationPerm.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connection-state broadcasts reach the receiver but fall through its switch; only adapter
        // on/off changes and provider changes trigger a refresh.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(GPS_ENABLED_ACTION);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bluetooth:
                // enable() only starts switching the adapter on and returns at once, so the
                // refresh right after may still show it off. The ACTION_STATE_CHANGED broadcast
                // refreshes again once the state really changes.
                BluetoothAdapter.getDefaultAdapter().enable();
                checkPermission();
                break;

            case R.id.tv_location:
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS);
                break;

            case R.id.tv_location_permission:

                // The request emits true only if the user grants the permission; a denial leaves
                // the row unchanged and still tappable.
                RxPermissions rxPermissions = new RxPermissions(getActivity()); // where this is an Activity instance
                rxPermissions
                        .request(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    checkPermission();
                                }
                            }
                        });

                break;

            case R.id.tv_next:
                // Clears the saved first-time flag, then asks the host activity, which must be a
                // BaseFragmentActivity, to show the next fragment with slide animations.
                SharePreferenHelper.saveFirstTime(getContext(), false);
                ((BaseFragmentActivity) getActivity()).goToFragment(44546, R.anim.slide_right_in, R.anim.slide_left_out, null, null, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    void checkPermission() {

        //蓝牙
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isOpenBluetooth = adapter.isEnabled();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would be zero-sized and not appear.
        Drawable bluetoothDrawable = getResources().getDrawable(isOpenBluetooth ? R.mipmap.ic_selected : R.mipmap.ic_gray_next);
        bluetoothDrawable.setBounds(0, 0, bluetoothDrawable.getMinimumWidth(), bluetoothDrawable.getMinimumHeight());
        tvBluetooth.setCompoundDrawables(null, null, bluetoothDrawable, null);
        // A satisfied row stops being clickable, so its action cannot be started again.
        tvBluetooth.setClickable(!isOpenBluetooth);

        //定位
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; location from other providers alone leaves this row unmet.
        boolean isOpenLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Drawable locationDrawable = isOpenLocation ? getResources().getDrawable(R.mipmap.ic_selected) : getResources().getDrawable(R.mipmap.ic_gray_next);
        locationDrawable.setBounds(0, 0, locationDrawable.getMinimumWidth(), locationDrawable.getMinimumHeight());
        tvLocation.setCompoundDrawables(null, null, locationDrawable, null);
        tvLocation.setClickable(!isOpenLocation);

        RxPermissions rxPermissions = new RxPermissions(getActivity()); // where this is an Activity instance
        boolean isOpenLocationPermission = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);

        Drawable locationPermissionDrawable = getResources().getDrawable(isOpenLocationPermission ? R.mipmap.ic_selected : R.mipmap.ic_gray_next);
        locationPermissionDrawable.setBounds(0, 0, locationPermissionDrawable.getMinimumWidth(), locationPermissionDrawable.getMinimumHeight());
        tvLocationPerm.setCompoundDrawables(null, null, locationPermissionDrawable, null);
        tvLocationPerm.setClickable(!isOpenLocationPermission);


        boolean isOpenFloating = checkPermission(getActivity());
        Drawable floatingDrawable = isOpenFloating ? getResources().getDrawable(R.mipmap.ic_selected) : getResources().getDrawable(R.mipmap.ic_gray_next);
        floatingDrawable.setBounds(0, 0, floatingDrawable.getMinimumWidth(), floatingDrawable.getMinimumHeight());

        // Every refresh re-evaluates this, so Next is disabled again if Bluetooth, GPS or the
        // permission is later lost.
        if (isOpenBluetooth && isOpenLocation && isOpenLocationPermission) {
            tvNext.setEnabled(true);
        } else {
            tvNext.setEnabled(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it. Both
     * handled actions rerun the full refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    checkPermission();
                    break;
                case GPS_ENABLED_ACTION:
                    checkPermission();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Before API 23 there is no runtime overlay check, so older versions report true; from 23 on
     * the answer comes from Settings.canDrawOverlays.
     */
    public boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return Settings.canDrawOverlays(activity);
        }
    }
}
