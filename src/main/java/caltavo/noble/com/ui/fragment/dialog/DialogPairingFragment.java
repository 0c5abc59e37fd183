/*
 * Shows the earbud and case battery levels passed in its arguments and, when the connect view is
 * tapped, starts bonding with the device at the given MAC. The dialog never sees the bond result
 * itself: onDeviceBonded must be called from outside with each newly bonded MAC, and only its own
 * device closes the dialog and connects through MainActivity. The arguments must be set before the
 * dialog is shown, because every method reads them.
 */
package caltavo.noble.com.ui.fragment.dialog;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import caltavo.noble.com.R;
import caltavo.noble.com.activity.MainActivity;
import caltavo.noble.com.ui.widget.BatteryView;

/**
 * Offers to pair earbuds that are not bonded yet. Arguments: device_mac, case_battery and
 * earbuds_battery.
 */
public class DialogPairingFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pairing, container, false);
        int earbuds = getArguments().getInt("earbuds_battery");
        int box = getArguments().getInt("case_battery");
        ((BatteryView) v.findViewById(R.id.bv_ear)).setProgress(earbuds);
        ((BatteryView) v.findViewById(R.id.bv_case)).setProgress(box);
        ((TextView) v.findViewById(R.id.tv_ear_battery)).setText(earbuds + "%");
        ((TextView) v.findViewById(R.id.tv_case_battery)).setText(box + "%");
        v.findViewById(R.id.tv_connect).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // createBond starts bonding asynchronously; the dialog stays open until onDeviceBonded
        // reports this device.
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getArguments().getString("device_mac")).createBond();
    }

    /**
     * Once its device is bonded the dialog closes and the app connects to it.
     */
    public void onDeviceBonded(String mac) {
        if (mac.equals(getArguments().getString("device_mac"))) {
            // The activity reference is taken before dismiss so the connect call still has it.
            MainActivity activity = (MainActivity) getActivity();
            dismiss();
            activity.connectBleDevice(mac);
        }
    }
}
