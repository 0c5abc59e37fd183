/*
 * Filters Bluetooth LE scan results and reports matching devices to one registered callback during
 * a fixed scan window. startLeScanAndConnect stores the callback and a connected-device address,
 * starts the adapter's LE scan and arms a one-shot Timer that later stops the scan and signals the
 * end. Each result goes through leScanCallback, which requires a strong enough signal, a matching
 * manufacturer-specific advertising structure from filterScanRecord and membership in the
 * adapter's bonded set from isDeviceBonded. All of this state lives in the single shared instance
 * returned by getInstance.
 */
package caltavo.noble.com.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BleScannerManager {
    private static BleScannerManager mInstance;
    private BluetoothAdapter adapter;
    /**
     * Milliseconds the scan runs before the timer stops it.
     */
    private static final int SCAN_TIME = 16000;
    /**
     * Strict lower bound used in onLeScan: a result at -60 dBm is dropped, one at -59 dBm passes.
     */
    private int minRssi = -60;
    private OnDeviceFoundCallback callback;
    private Timer scanTimer;
    private String connectedDevice;

    private BleScannerManager() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public interface OnDeviceFoundCallback {
        void onDeviceFound(String pairDevice, String connectedDevice, boolean isPairing);

        void onScanedFinished();
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The && order means the cheap RSSI test runs first and the bonded-set lookup, which
            // iterates every bonded device, runs only for results that passed the other two tests.
            if (rssi > minRssi && filterScanRecord(scanRecord) && isDeviceBonded(device.getAddress())) {
                Log.d("scan", "onscaned" + rssi + device.getAddress());
                if (callback != null) {
                    // When a connected address was supplied, it is reported in place of the
                    // scanned device's address; every call in this callback passes null as the
                    // first argument and false for isPairing.
                    if (connectedDevice != null) {
                        callback.onDeviceFound(null, connectedDevice, false);
                    } else {
                        // The length test keeps index 14 inside the array before it is read.
                        if (scanRecord.length > 14 && scanRecord[14] == 0x01 && device.getBondState() == BluetoothDevice.BOND_NONE) {
                            callback.onDeviceFound(null, device.getAddress(), false);
                        } else {
                            callback.onDeviceFound(null, device.getAddress(), false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Created on the first call and returned on every later one, so the callback, timer and
     * connected address are shared by all callers.
     */
    public static BleScannerManager getInstance() {
        if (mInstance == null)
            mInstance = new BleScannerManager();
        return mInstance;
    }

    public void stopLeScan() {
        adapter.stopLeScan(leScanCallback);
    }

    /**
     * A second call while the timer is still pending restarts scanning and replaces the callback
     * field, but keeps the first deadline instead of opening a new 16 s window.
     */
    public void startLeScanAndConnect(final OnDeviceFoundCallback callback, String connectedDevice) {
        this.callback = callback;
        adapter.startLeScan(leScanCallback);

        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    adapter.stopLeScan(leScanCallback);
                    if (callback != null)
                        callback.onScanedFinished();
                    scanTimer.cancel();
                    // A cancelled Timer cannot schedule again, so clearing the field lets the next
                    // start create a fresh one.
                    scanTimer = null;
                }
            }, SCAN_TIME); // 16s
        }
        this.connectedDevice = connectedDevice;
    }

    boolean isDeviceBonded(String macAddress) {
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            if (device.getAddress().equals(macAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the advertising payload as length-prefixed structures: byte pos holds the structure
     * length and byte pos+1 its type, where 0xFF is manufacturer-specific data. For example, a
     * record starting 02 01 06 has type 0x01 at pos 0, so pos advances by 2+1 to 3 and the next
     * structure is tested.
     */
    boolean filterScanRecord(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int pos = 0;
        byte length;
        // A zero length byte ends the used part of the record; the pos + 11 bound keeps every
        // index probed below inside the array.
        while (pos < scanRecord.length && scanRecord[pos] != 0) {
            length = scanRecord[pos];
            if (pos + 11 < scanRecord.length
                    && (scanRecord[pos + 1] == (byte) 0xFF) && scanRecord[pos + 2] == (byte) 0xDC
                    && (scanRecord[pos + 3] == 0x08)
                    && scanRecord[pos + 11] == 0x03) {
                return true;
            }
            // Masking with 0xFF reads the length as unsigned, so a length byte above 0x7F still
            // moves pos forward.
            pos += (length & 0xFF) + 1;
        }
        return false;
    }
}
