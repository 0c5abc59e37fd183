package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import caltavo.noble.com.service.KissGATTBLEService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the earbuds (a device), on Robolectric's Bluetooth shadows: two bonded earbuds in
 * their case. Each has its MAC, battery and firmware version; the pair shares volume, voice
 * prompt language, EQ and key configuration. They advertise, serve the GATT service that
 * KissGATTBLEService uses, answer every command from their state (a set changes what the next
 * get returns) as acknowledgements, and take a firmware upload.
 */
public class Earbuds {
    public static final String NAME = "Noble";
    private static final int VENDOR = 10;
    private static final int ACK = 0x8000;
    /** The value a band of a partial EQ set carries when it is to stay as it is. */
    private static final int BAND_UNCHANGED = 0x0F;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Earbud left = new Earbud("A0:B1:C2:D3:E4:01", 80);
    public final Earbud right = new Earbud("A0:B1:C2:D3:E4:02", 70);

    public int volume = 64;
    public int voicePromptLan = 0;
    public boolean voiceControl = true;
    public String name = NAME;
    public final byte[] eq = new byte[10];
    public final byte[] keyConfig = new byte[16];
    public int caseBattery = 90;
    /** While false, requests are taken and never answered. */
    public boolean answering = true;
    /** A command answered with a failure status, -1 for none. */
    public int refusedCommand = -1;

    private int opened;
    private int closed;

    public class Earbud {
        public final String mac;
        public final BluetoothDevice device;
        public int battery;
        public int version = 8193;
        /** What the earbud took of an upload while in DFU mode. */
        public final ByteArrayOutputStream image = new ByteArrayOutputStream();
        public boolean dfu;
        public BluetoothGatt gatt;
        private BluetoothGattCharacteristic response;
        private BluetoothGattCallback app;

        Earbud(String mac, int battery) {
            this.mac = mac;
            this.battery = battery;
            device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName(NAME);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        }

        private void onNewGatt(BluetoothGatt newGatt) {
            final ShadowBluetoothGatt shadow = shadowOf(newGatt);
            BluetoothGattService service = new BluetoothGattService(KissGATTBLEService.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(KissGATTBLEService.COMMAND_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(KissGATTBLEService.RESPONSE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(KissGATTBLEService.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(command);
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            gatt = newGatt;
            response = notify;
            app = shadow.getGattCallback();
            final BluetoothGattCallback appCallback = app;
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    appCallback.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    appCallback.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    appCallback.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    appCallback.onCharacteristicWrite(g, c, status);
                    onRequest(Earbud.this, shadow.getLatestWrittenBytes());
                }
            });
            // A link comes up a moment after it is asked for.
            handler.post(() -> shadow.notifyConnection(mac));
        }

        /** The link drops without the phone asking. */
        public void dropLink() {
            shadowOf(gatt).notifyDisconnection(mac);
        }

        /** The earbud's own advertisement, which the home screen's scan looks for. */
        public void advertise(int rssi) {
            byte[] record = new byte[31];
            byte[] data = {0x0C, (byte) 0xFF, (byte) 0xDC, 0x08, 0x01, 0, 0, 0, 0, 0, 0, 0x03};
            System.arraycopy(data, 0, record, 0, data.length);
            deliver(device, rssi, record);
        }
    }

    /** Bonds both earbuds to the phone. */
    public Earbuds() {
        Set<BluetoothDevice> bonded = new HashSet<>(Arrays.asList(left.device, right.device));
        shadowOf(adapter).setBondedDevices(bonded);
        keyConfig[0] = 1;
        keyConfig[1] = 1;
        keyConfig[2] = 8;
        keyConfig[3] = 4;
    }

    /** The lid opens: the case advertises its state with a new open count. */
    public void openCase() {
        opened = opened % 7 + 1;
        advertiseCase(opened);
    }

    /** The lid closes: the case advertises its state with a new close count. */
    public void closeCase() {
        closed = closed % 7 + 1;
        advertiseCase(8 + closed);
    }

    /** The case repeats its last advertisement. */
    public void advertiseCaseAgain(boolean open) {
        advertiseCase(open ? opened : 8 + closed);
    }

    private void advertiseCase(int lid) {
        byte[] record = new byte[31];
        record[0] = 0x1E;
        record[1] = (byte) 0xFF;
        record[2] = (byte) 0xDC;
        record[3] = 0x08;
        record[4] = 0x13;
        String[] mac = left.mac.split(":");
        for (int i = 0; i < 6; i++) {
            record[8 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        record[14] = 0x01;
        record[20] = (byte) Math.min(left.battery, right.battery);
        record[22] = (byte) caseBattery;
        record[23] = (byte) lid;
        deliver(left.device, -50, record);
    }

    private void deliver(BluetoothDevice device, int rssi, byte[] record) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    private void onRequest(Earbud bud, byte[] data) {
        if (!answering || data == null || data.length < 4) {
            return;
        }
        int command = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        byte[] in = Arrays.copyOfRange(data, 4, data.length);
        int status = command == refusedCommand ? 1 : 0;
        byte[] out = status == 0 ? answer(bud, command, in) : new byte[0];
        if (out == null) {
            status = 1;
            out = new byte[0];
        }
        byte[] ack = new byte[5 + out.length];
        ack[0] = (byte) (VENDOR >> 8);
        ack[1] = (byte) VENDOR;
        ack[2] = (byte) ((command | ACK) >> 8);
        ack[3] = (byte) command;
        ack[4] = (byte) status;
        System.arraycopy(out, 0, ack, 5, out.length);
        final BluetoothGatt gatt = bud.gatt;
        handler.post(() -> {
            bud.response.setValue(ack);
            bud.app.onCharacteristicChanged(gatt, bud.response);
        });
    }

    /** The answer's data, or null to refuse the request. */
    private byte[] answer(Earbud bud, int command, byte[] in) {
        switch (command) {
            case 1:
                return new byte[]{(byte) left.battery, (byte) right.battery};
            case 2:
                return new byte[]{(byte) volume};
            case 3:
                volume = in[0];
                return new byte[0];
            case 4:
                voiceControl = in[0] == 1;
                return new byte[0];
            case 5:
                return new byte[]{(byte) (voiceControl ? 1 : 0)};
            case 6:
                voicePromptLan = in[0];
                return new byte[0];
            case 7:
                return new byte[]{(byte) voicePromptLan};
            case 8:
                name = new String(in);
                return new byte[0];
            case 9:
                System.arraycopy(in, 0, keyConfig, 0, 16);
                return new byte[0];
            case 10:
                return keyConfig.clone();
            case 161:
                return eq.clone();
            case 162:
                for (int i = 0; i < 10; i++) {
                    if (in[i] != BAND_UNCHANGED) {
                        eq[i] = in[i];
                    }
                }
                return new byte[0];
            case 169:
                Arrays.fill(eq, (byte) 0);
                return new byte[0];
            case 163:
                bud.dfu = true;
                bud.image.reset();
                return new byte[]{1};
            case 166:
                return basicInfo();
            case KissGATTBLEService.UPGRADE_DATA:
                if (!bud.dfu || readInt(in, 0) != bud.image.size()) {
                    return null;
                }
                bud.image.write(in, 4, in.length - 4);
                return new byte[0];
            case KissGATTBLEService.UPGRADE_COMMIT:
                return commit(bud, readInt(in, 0), readInt(in, 4));
            case KissGATTBLEService.UPGRADE_ABORT:
                bud.dfu = false;
                bud.image.reset();
                return new byte[0];
            default:
                return null;
        }
    }

    /** The new firmware keeps its version in its first two bytes. */
    private byte[] commit(Earbud bud, int length, int crc) {
        byte[] image = bud.image.toByteArray();
        CRC32 check = new CRC32();
        check.update(image);
        if (!bud.dfu || image.length != length || (int) check.getValue() != crc || image.length < 2) {
            return null;
        }
        bud.version = ((image[0] & 0xFF) << 8) | (image[1] & 0xFF);
        bud.dfu = false;
        return new byte[0];
    }

    private byte[] basicInfo() {
        byte[] info = new byte[16];
        for (int side = 0; side < 2; side++) {
            Earbud bud = side == 0 ? left : right;
            String[] mac = bud.mac.split(":");
            for (int i = 0; i < 6; i++) {
                info[side * 6 + i] = (byte) Integer.parseInt(mac[i], 16);
            }
            info[12 + side * 2] = (byte) (bud.version >> 8);
            info[13 + side * 2] = (byte) bud.version;
        }
        return info;
    }

    private static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }
}
