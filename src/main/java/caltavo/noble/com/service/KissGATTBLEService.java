/*
 * Runs the GATT connection to a single earbud and relays its traffic both ways. connectToDevice
 * starts the connection; the callback then discovers services and enables notifications on the
 * response characteristic, and only after that descriptor write succeeds does the link count as
 * ready, so send refuses packets before MSG_GATT_READY. Outgoing packets, from the TWSKissManager
 * through sendKissPacket or from the upgrade code, share one write queue that releases the next
 * packet only after the previous write completes. Notifications for upgrade commands are handled
 * here and all others go to the manager, whose results return through the listener methods, where
 * some are cached for the fetch methods and most are broadcast. An upgrade needs enterDfuMode,
 * then startUpgrade, then sendConfirmation.
 */
package caltavo.noble.com.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import caltavo.noble.com.gaia.TWSKissManager;
import caltavo.noble.com.kisslib.KissPacket;
import caltavo.noble.com.models.BasicInfo;
import caltavo.noble.com.models.BatteryBean;
import caltavo.noble.com.models.EqSetting;
import caltavo.noble.com.models.KeyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * Keeps the BLE link to one earbud: connects, turns on notifications, writes one packet at a
 * time, hands what comes back to its TWSKissManager, and sends the firmware file in chunks. Bound
 * activities get its events as Messages (see the MSG_ constants).
 */
public class KissGATTBLEService extends Service implements TWSKissManager.GaiaManagerListener {
    private static final String TAG = "KissGATTBLEService";

    /**
     * Commands are written to COMMAND_UUID, and replies arrive as notifications on RESPONSE_UUID,
     * both under SERVICE_UUID.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ae86-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND_UUID = UUID.fromString("0000ae87-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE_UUID = UUID.fromString("0000ae88-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Bluetooth client characteristic configuration descriptor; writing the
     * enable-notification value to it turns on notifications for RESPONSE_UUID.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Upgrade commands: a chunk (4-byte offset, then data), the commit (4-byte length, 4-byte
     * CRC32 of the whole file) and the abort.
     */
    public static final int UPGRADE_DATA = 0x0640;
    public static final int UPGRADE_COMMIT = 0x0641;
    public static final int UPGRADE_ABORT = 0x0642;
    /**
     * Bytes of file data per UPGRADE_DATA packet; with the 4-byte offset and the 4-byte header a
     * full packet is 168 bytes.
     */
    private static final int CHUNK_SIZE = 160;

    /**
     * The what values of the Messages sent to registered handlers; obj carries the result, such as
     * a BatteryBean for MSG_BATTERY or an Integer state for MSG_CONNECTION_STATE.
     */
    public static final int MSG_CONNECTION_STATE = 0;
    public static final int MSG_VOICE_PROMPT = 4;
    public static final int MSG_VOICE_CONTROL = 5;
    public static final int MSG_UPGRADE = 7;
    public static final int MSG_BATTERY = 8;
    public static final int MSG_VOLUME = 9;
    public static final int MSG_EQ = 13;
    public static final int MSG_DFU_MODE = 15;
    public static final int MSG_GATT_READY = 16;
    public static final int MSG_BASIC_INFO = 17;
    public static final int MSG_LINK_FAILED = 18;

    /**
     * arg1 of MSG_UPGRADE.
     */
    public static final int UPGRADE_FINISHED = 0;
    public static final int UPGRADE_CONFIRMATION = 1;
    public static final int UPGRADE_STEP = 2;
    public static final int UPGRADE_ERROR = 3;
    public static final int UPGRADE_PROGRESS = 4;
    /**
     * CONFIRMATION_TRANSFER_COMPLETE is the obj of UPGRADE_CONFIRMATION and the only type
     * sendConfirmation acts on; STEP_DATA_TRANSFERRED is the obj of UPGRADE_STEP.
     */
    public static final int CONFIRMATION_TRANSFER_COMPLETE = 1;
    public static final int STEP_DATA_TRANSFERRED = 2;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Copy-on-write, so sendMessage can iterate while handlers are added or removed on other
     * threads without a ConcurrentModificationException.
     */
    private final List<Handler> mHandlers = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Packets waiting to be written; mWriting is true while one write awaits
     * onCharacteristicWrite. Both are read and changed only under the queue's lock.
     */
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean mWriting = false;

    private TWSKissManager mManager;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCommandCharacteristic;
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private boolean mGattReady = false;
    /**
     * Set by disconnectDevice so the disconnect callback can tell a requested disconnect from a
     * lost link; connectToDevice clears it.
     */
    private boolean mDisconnecting = false;
    private boolean mShowDebugLogs = false;
    /**
     * startUpgrade does nothing until enableUpgrade(true) has been called.
     */
    private boolean mUpgradeEnabled = false;
    /**
     * The linked earbud is in DFU mode: it takes a file until the commit or an abort.
     */
    private boolean mDfuMode = false;

    private BasicInfo mBasicInfo;
    private KeyConfig mKeyConfig;
    private EqSetting mEqSetting;
    /**
     * -1 until the earbud reports its voice prompt language.
     */
    private int mVoicePromptLan = -1;

    /**
     * The file being sent and how much of it the earbud has taken; null when no upgrade runs.
     */
    private byte[] mImage;
    /**
     * Bytes of mImage already acknowledged, which is also the offset written into the next chunk.
     */
    private int mOffset;

    /**
     * Returned from onBind, so an activity bound in this process gets the service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public KissGATTBLEService getService() {
            return KissGATTBLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager uses this service as both its listener and its packet sender; onCreate runs
        // before any binding, so the manager exists before a client can call through to it.
        mManager = new TWSKissManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addHandler(Handler handler) {
        mHandlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Posts a new Message to each registered handler, with arg2 always 0; with no handlers
     * registered the event is lost.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        for (Handler handler : mHandlers) {
            handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }

    private void log(String text) {
        if (mShowDebugLogs) {
            Log.d(TAG, text);
        }
    }

    public void enableDebugLogs(boolean enable) {
        mShowDebugLogs = enable;
    }

    public void enableUpgrade(boolean enable) {
        mUpgradeEnabled = enable;
    }

    /**
     * Any earlier GATT object is closed first so only one connection stays live; autoConnect false
     * makes a direct attempt whose outcome arrives in mGattCallback.
     */
    public void connectToDevice(String mac) {
        if (mGatt != null) {
            mGatt.close();
        }
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        mDisconnecting = false;
        setConnectionState(BluetoothProfile.STATE_CONNECTING);
        mGatt = mDevice.connectGatt(this, false, mGattCallback);
    }

    /**
     * Does nothing until connectToDevice has set a device.
     */
    public void reconnectToDevice() {
        if (mDevice != null) {
            connectToDevice(mDevice.getAddress());
        }
    }

    /**
     * Only marks the disconnect as requested; the cleanup runs when the callback reports
     * STATE_DISCONNECTED.
     */
    public void disconnectDevice() {
        if (mGatt != null) {
            mDisconnecting = true;
            mGatt.disconnect();
        }
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isGattReady() {
        return mGattReady;
    }

    /**
     * Pro earbuds want a time stamp after each setting.
     */
    public boolean isPro() {
        // getName can return null before the system has read the name, hence the check.
        return mDevice != null && mDevice.getName() != null && mDevice.getName().contains("Pro");
    }

    /**
     * The request methods only forward to the manager; their results come back later through the
     * listener callbacks at the end of the class.
     */
    public void getBatteryLevel() {
        mManager.getBatteryLevel();
    }

    public void getVolume() {
        mManager.getVolume();
    }

    public void setVolume(int volume) {
        mManager.setVolume(volume);
    }

    public void getKeyConfig() {
        mManager.getKeyConfig();
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        // Cached before sending, so fetchKeyConfig returns the new config even before the earbud
        // acknowledges it.
        mKeyConfig = keyConfig;
        mManager.setKeyConfig(keyConfig);
    }

    public void getEqConfig() {
        mManager.getEqConfig();
    }

    public void setEqConfig(int pos, byte value) {
        mManager.setEqConfig(pos, value);
    }

    public void setEqConfig(EqSetting setting) {
        mManager.setEqConfig(setting);
    }

    public void resetEq() {
        mManager.resetEq();
    }

    public void getVoicePromptLan() {
        mManager.getVoicePromptLan();
    }

    public void setVoicePromptLan(int lan) {
        mManager.setVoicePromptLan(lan);
    }

    public void getBasicInfo() {
        mManager.getBasicInfo();
    }

    public void enterDfuMode(short version) {
        mManager.enterDfuMode(version);
    }

    /**
     * The fetch methods return the last cached value: null, or -1 for the language, until the
     * earbud has reported one.
     */
    public BasicInfo fetchBasicInfo() {
        return mBasicInfo;
    }

    public KeyConfig fetchKeyConfig() {
        return mKeyConfig;
    }

    public EqSetting fetchEqSetting() {
        return mEqSetting;
    }

    public int fetchVoicePromptLan() {
        return mVoicePromptLan;
    }

    /**
     * Sends the file to the connected earbud once it is in DFU mode. A missing file reports an
     * error.
     */
    public void startUpgrade(File file) {
        // Ignored unless upgrades are enabled and onEnterDFUMode has reported success.
        if (!mUpgradeEnabled || !mDfuMode) {
            return;
        }
        // The whole file is held in memory. read is called in a loop because one call may return
        // fewer bytes than asked, and reaching the end of the stream before the array is full
        // counts as an error.
        byte[] image = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < image.length) {
                int n = in.read(image, read, image.length - read);
                if (n < 0) {
                    throw new IOException("short read");
                }
                read += n;
            }
        } catch (IOException e) {
            log("upgrade file: " + e.getMessage());
            sendMessage(MSG_UPGRADE, UPGRADE_ERROR, null);
            return;
        }
        // Only the first chunk goes out here; each successful UPGRADE_DATA acknowledgement sends
        // the next one.
        mImage = image;
        mOffset = 0;
        sendNextChunk();
    }

    /**
     * Confirmation 1, transfer complete: true commits the file on the earbud, false aborts.
     */
    public void sendConfirmation(int type, boolean confirm) {
        if (type != CONFIRMATION_TRANSFER_COMPLETE || mImage == null) {
            return;
        }
        if (!confirm) {
            abortUpgrade();
            return;
        }
        // For a 1000-byte file the payload starts 00 00 03 E8, followed by the CRC32 of all its
        // bytes, cast to int with the same bit pattern.
        CRC32 crc = new CRC32();
        crc.update(mImage);
        byte[] payload = new byte[8];
        putInt(payload, 0, mImage.length);
        putInt(payload, 4, (int) crc.getValue());
        send(new KissPacket(KissPacket.VENDOR, UPGRADE_COMMIT, payload).getBytes());
    }

    /**
     * Takes the earbud out of DFU mode; it drops what it was sent.
     */
    public void abortUpgrade() {
        // mImage is cleared too, so onUpgradeAcknowledgement drops any acknowledgements that
        // arrive late.
        if (mDfuMode) {
            mDfuMode = false;
            mImage = null;
            send(new KissPacket(KissPacket.VENDOR, UPGRADE_ABORT, null).getBytes());
        }
    }

    private void sendNextChunk() {
        // The last chunk can be shorter: a 1000-byte file goes out as six 160-byte chunks, then at
        // mOffset 960 one of 40 bytes.
        int length = Math.min(CHUNK_SIZE, mImage.length - mOffset);
        byte[] payload = new byte[4 + length];
        putInt(payload, 0, mOffset);
        System.arraycopy(mImage, mOffset, payload, 4, length);
        send(new KissPacket(KissPacket.VENDOR, UPGRADE_DATA, payload).getBytes());
    }

    /**
     * Big-endian, most significant byte first, the same order KissPacket uses for its header.
     */
    private static void putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
    }

    private void onUpgradeAcknowledgement(KissPacket packet) {
        // No transfer is running, for instance after an abort or an error, so the acknowledgement
        // is dropped.
        if (mImage == null) {
            return;
        }
        // A failed acknowledgement for a chunk or for the commit ends the transfer and reports
        // UPGRADE_ERROR.
        if (packet.getStatus() != KissPacket.SUCCESS) {
            mImage = null;
            sendMessage(MSG_UPGRADE, UPGRADE_ERROR, null);
            return;
        }
        // The commit acknowledgement finishes the upgrade and ends DFU mode.
        if (packet.getCommand() == UPGRADE_COMMIT) {
            mImage = null;
            mDfuMode = false;
            sendMessage(MSG_UPGRADE, UPGRADE_FINISHED, null);
            return;
        }
        // Advances by the size of the chunk just sent, using the same formula as sendNextChunk.
        // Progress is a Double percentage: 480 of 1000 bytes gives 48.0.
        mOffset += Math.min(CHUNK_SIZE, mImage.length - mOffset);
        sendMessage(MSG_UPGRADE, UPGRADE_PROGRESS, mOffset * 100.0 / mImage.length);
        // Once every byte is acknowledged, handlers learn that the data step is done and are asked
        // to confirm; sendConfirmation(1, ...) then commits or aborts.
        if (mOffset < mImage.length) {
            sendNextChunk();
        } else {
            sendMessage(MSG_UPGRADE, UPGRADE_STEP, STEP_DATA_TRANSFERRED);
            sendMessage(MSG_UPGRADE, UPGRADE_CONFIRMATION, CONFIRMATION_TRANSFER_COMPLETE);
        }
    }

    /**
     * Queues a packet; the writes go out one at a time, each after the last one completed.
     */
    private boolean send(byte[] data) {
        // Before notifications are enabled nothing is queued and the caller gets false, which
        // KissManager treats as a failed send.
        if (!mGattReady) {
            return false;
        }
        synchronized (mWriteQueue) {
            mWriteQueue.add(data);
        }
        // Draining always runs on the main looper. If a write is already in flight the runnable
        // returns at once, and the next onCharacteristicWrite drains the queue.
        mHandler.post(mWriteNext);
        return true;
    }

    private final Runnable mWriteNext = new Runnable() {
        @Override
        public void run() {
            byte[] data;
            synchronized (mWriteQueue) {
                // Only one characteristic write is in flight at a time; the other packets stay
                // queued until onCharacteristicWrite clears mWriting.
                if (mWriting || mWriteQueue.isEmpty() || mGatt == null) {
                    return;
                }
                data = mWriteQueue.poll();
                mWriting = true;
            }
            mCommandCharacteristic.setValue(data);
            // On a refused write no write callback will follow, so mWriting is cleared here to let
            // later sends go out.
            if (!mGatt.writeCharacteristic(mCommandCharacteristic)) {
                log("write refused: " + data.length + " bytes");
                synchronized (mWriteQueue) {
                    mWriting = false;
                }
            }
        }
    };

    private void setConnectionState(int state) {
        mConnectionState = state;
        sendMessage(MSG_CONNECTION_STATE, 0, state);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log("connection state " + newState + " status " + status);
            // Discovery starts right away, but the link is not usable until notifications are
            // enabled in onDescriptorWrite.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mGatt = gatt;
                setConnectionState(BluetoothProfile.STATE_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean failed = !mDisconnecting;
                // All per-link state is reset: the GATT object is closed, readiness and DFU mode
                // are cleared, pending requests and their timers are dropped, and queued writes
                // are discarded, so a new connection starts with nothing pending.
                gatt.close();
                // mGatt is cleared only when this callback belongs to the current connection, so a
                // late callback from an earlier, closed GATT object does not wipe a newer one.
                if (gatt == mGatt) {
                    mGatt = null;
                }
                mGattReady = false;
                mDfuMode = false;
                mManager.reset();
                synchronized (mWriteQueue) {
                    mWriteQueue.clear();
                    mWriting = false;
                }
                setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                // The link went down without being asked to: a running upgrade is lost.
                if (failed) {
                    sendMessage(MSG_LINK_FAILED, 0, null);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Without the expected service the link stays connected but never becomes ready.
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                log("no kiss service");
                return;
            }
            mCommandCharacteristic = service.getCharacteristic(COMMAND_UUID);
            BluetoothGattCharacteristic response = service.getCharacteristic(RESPONSE_UUID);
            // Notifications need both the local registration and the descriptor write to the
            // earbud; readiness waits for the write's callback.
            gatt.setCharacteristicNotification(response, true);
            BluetoothGattDescriptor descriptor = response.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write of the configuration descriptor marks the link ready and
            // lets send queue packets.
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                mGattReady = true;
                sendMessage(MSG_GATT_READY, 0, null);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Runs for each completed write whatever its status, which frees the queue for the
            // next packet.
            synchronized (mWriteQueue) {
                mWriting = false;
            }
            mHandler.post(mWriteNext);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            KissPacket packet = KissPacket.fromBytes(data);
            // Acknowledgements for the three upgrade commands, 0x0640 to 0x0642, stop here.
            // Upgrade packets are sent through send directly, not through the manager's
            // createRequest, so they are not in its pending list.
            if (packet != null && packet.isAcknowledgement()
                    && packet.getCommand() >= UPGRADE_DATA && packet.getCommand() <= UPGRADE_ABORT) {
                onUpgradeAcknowledgement(packet);
            } else {
                mManager.onReceiveKissPacket(data);
            }
        }
    };

    @Override
    public void onGetBatteryLevel(int left, int right) {
        sendMessage(MSG_BATTERY, 0, new BatteryBean(left, right));
    }

    @Override
    public void onGetVolume(int vol) {
        sendMessage(MSG_VOLUME, 0, vol);
    }

    @Override
    public void onGetVoicePromptLan(int lan) {
        mVoicePromptLan = lan;
        sendMessage(MSG_VOICE_PROMPT, 0, lan);
    }

    @Override
    public void onGetEqConfig(EqSetting eq) {
        mEqSetting = eq;
        sendMessage(MSG_EQ, 0, eq);
    }

    /**
     * Cached only; no message is broadcast, so screens read the value through fetchKeyConfig.
     */
    @Override
    public void onGetKeyConfig(KeyConfig config) {
        mKeyConfig = config;
    }

    @Override
    public void onGetBasicInfo(BasicInfo info) {
        mBasicInfo = info;
        sendMessage(MSG_BASIC_INFO, 0, info);
    }

    @Override
    public void onGetVoiceControlState(boolean enable) {
        sendMessage(MSG_VOICE_CONTROL, 0, enable);
    }

    @Override
    public void onEnterDFUMode(boolean success) {
        // A failed entry is reported as an upgrade error and leaves mDfuMode false, so
        // startUpgrade will do nothing.
        mDfuMode = success;
        if (success) {
            sendMessage(MSG_DFU_MODE, 0, null);
        } else {
            sendMessage(MSG_UPGRADE, UPGRADE_ERROR, null);
        }
    }

    /**
     * The manager's packets share the write queue with the upgrade packets.
     */
    @Override
    public boolean sendKissPacket(byte[] data) {
        return send(data);
    }
}
