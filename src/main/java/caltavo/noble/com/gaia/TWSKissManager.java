/*
 * Builds request packets for device settings (volume, battery, voice control, voice prompt
 * language, EQ, key mapping, name, basic info, DFU) and passes each to createRequest. Outgoing
 * bytes leave through the sendGAIAPacket override, which forwards them to the listener's
 * sendKissPacket. Successful acknowledgements come back to receiveSuccessfulAcknowledgement, which
 * dispatches on the same command numbers the getters send, decodes the payload and calls the
 * matching listener method. Several setters append a four-byte timestamp of the current time in
 * seconds when the listener, cast to KissGATTBLEService, reports isPro. The listener passed to the
 * constructor must therefore be a KissGATTBLEService, or those setters throw ClassCastException.
 */
package caltavo.noble.com.gaia;

import android.util.Log;

import caltavo.noble.com.kisslib.KissManager;
import caltavo.noble.com.kisslib.KissPacket;
import caltavo.noble.com.models.BasicInfo;
import caltavo.noble.com.models.EqSetting;
import caltavo.noble.com.models.KeyConfig;
import caltavo.noble.com.service.KissGATTBLEService;
import caltavo.noble.com.util.StringUtil;
import caltavo.noble.com.util.Utils;

import java.io.UnsupportedEncodingException;

/**
 * This class allows to send GAIA requests and to receive responses and notifications of the GAIA protocol.
 */
public class TWSKissManager extends KissManager {
    private final String TAG = "TWSKissManager";
    private static final boolean DEBUG = true;
    private static final int MAX_VOLUME = 127;
    private final GaiaManagerListener mListener;

    /**
     * The on* methods receive decoded acknowledgement payloads; sendKissPacket is the transport
     * this manager writes through, and its result is returned from sendGAIAPacket.
     */
    public interface GaiaManagerListener {

        void onGetBatteryLevel(int left, int right);

        void onGetVolume(int vol);

        void onGetVoicePromptLan(int lan);

        void onGetEqConfig(EqSetting eq);

        void onGetKeyConfig(KeyConfig config);

        void onGetBasicInfo(BasicInfo info);

        void onGetVoiceControlState(boolean enable);

        void onEnterDFUMode(boolean success);

        boolean sendKissPacket(byte[] data);
    }

    /**
     * Annotation type used only to hold int constants; fields declared in an annotation are
     * implicitly public static final.
     */
    public @interface KeyFunction {
        int VOLUME_UP = 0x00;
        int VOLUME_DOWN = 0x01;
        int NEXT_SONG = 0x02;
        int PREVIOUS_SONG = 0x03;
        int PAUSE_PLAY = 0x04;

    }

    public TWSKissManager(GaiaManagerListener listener) {
        this.mListener = listener;
    }

    public void getVolume() {
        createRequest(createPacket(2));
    }

    public void setVolume(int level) {
        // The cast keeps only the low eight bits: a level of 127 is sent as 0x7F, while 200 would
        // go out as 0xC8.
        createRequest(createPacket(3, new byte[]{(byte) level}));
    }

    public void getBatteryLevel() {
        createRequest(createPacket(1));
    }

    public void getVoiceControlState() {
        createRequest(createPacket(5));
    }

    public void getVoicePromptLan() {
        createRequest(createPacket(7));
    }

    public void getEqConfig() {
        createRequest(createPacket(161));
    }

    public void getKeyConfig() {
        createRequest(createPacket(10));
    }

    public void getBasicInfo() {
        createRequest(createPacket(166));
    }

    public void enterDfuMode(short companyId) {
        // Sends command 163 with an empty payload; the device's answer arrives through
        // onEnterDFUMode.
        createRequest(createPacket(163, new byte[]{}));
    }

    @Override
    protected boolean sendGAIAPacket(byte[] packet) {
        return mListener.sendKissPacket(packet);
    }

    public void setName(String devicesName) {
        if (devicesName == null) {
            return;
        }
        try {
            byte[] data = devicesName.getBytes("UTF-8");
            // The limit counts UTF-8 bytes, not characters: a name of 18 ASCII letters fits, but
            // an accented letter counts as two bytes. Longer names are dropped with no request and
            // no callback.
            if (data.length > 18) return;
            createRequest(createPacket(8, data));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void setVoiceControlState(boolean enable) {
        createRequest(createPacket(4, new byte[]{(byte) (enable ? 1 : 0)}));
    }

    public void setVoicePromptLan(int connectKey) {
        byte[] voiceLan;
        // The pro payload is five bytes, [connectKey, t0, t1, t2, t3], taken from the first four
        // bytes returned by Utils.getBytesOfTime; other devices get the single key byte.
        if (((KissGATTBLEService) mListener).isPro()) {
            byte timestamp[] = Utils.getBytesOfTime(System.currentTimeMillis() / 1000L);
            voiceLan = new byte[5];
            voiceLan[0] = (byte) connectKey;
            voiceLan[1] = timestamp[0];
            voiceLan[2] = timestamp[1];
            voiceLan[3] = timestamp[2];
            voiceLan[4] = timestamp[3];
            Log.d(TAG, StringUtil.byte2hex(timestamp));
        } else
            voiceLan = new byte[]{(byte) connectKey};

        createRequest(createPacket(6, voiceLan));
    }

    /**
     * pos must be 0 to 9. In the non-pro array a larger index throws
     * ArrayIndexOutOfBoundsException, and in the pro array an index of 10 to 13 is overwritten by
     * the timestamp written afterwards.
     */
    public void setEqConfig(int pos, byte value) {
        byte[] eqConfigs = null;
        if (((KissGATTBLEService) mListener).isPro()) {
            byte timestamp[] = Utils.getBytesOfTime(System.currentTimeMillis() / 1000L);
            eqConfigs = new byte[14];
            // Every band is filled with 0x0F before one is replaced. For example, pos 3 with value
            // 0x12 gives 0F 0F 0F 12 0F 0F 0F 0F 0F 0F, followed by the timestamp on pro devices.
            for (int i = 0; i < 10; i++)
                eqConfigs[i] = 0x0F;
            eqConfigs[pos] = value;
            eqConfigs[10] = timestamp[0];
            eqConfigs[11] = timestamp[1];
            eqConfigs[12] = timestamp[2];
            eqConfigs[13] = timestamp[3];
        } else {
            eqConfigs = new byte[10];
            for (int i = 0; i < 10; i++)
                eqConfigs[i] = 0x0F;
            eqConfigs[pos] = value;
        }
        createRequest(createPacket(162, eqConfigs));
    }

    /**
     * Sends the whole curve in one request: the first ten entries of getBands are each cast to a
     * byte, so the array needs at least ten entries. On pro devices the four timestamp bytes
     * follow at indexes 10 to 13.
     */
    public void setEqConfig(EqSetting eqSetting) {
        byte[] bands = null;
        if (((KissGATTBLEService) mListener).isPro()) {
            bands = new byte[14];
            bands[0] = (byte) eqSetting.getBands()[0];
            bands[1] = (byte) eqSetting.getBands()[1];
            bands[2] = (byte) eqSetting.getBands()[2];
            bands[3] = (byte) eqSetting.getBands()[3];
            bands[4] = (byte) eqSetting.getBands()[4];
            bands[5] = (byte) eqSetting.getBands()[5];
            bands[6] = (byte) eqSetting.getBands()[6];
            bands[7] = (byte) eqSetting.getBands()[7];
            bands[8] = (byte) eqSetting.getBands()[8];
            bands[9] = (byte) eqSetting.getBands()[9];

            byte timestamp[] = Utils.getBytesOfTime(System.currentTimeMillis() / 1000L);
            bands[10] = timestamp[0];
            bands[11] = timestamp[1];
            bands[12] = timestamp[2];
            bands[13] = timestamp[3];
        } else {
            bands = new byte[10];
            bands[0] = (byte) eqSetting.getBands()[0];
            bands[1] = (byte) eqSetting.getBands()[1];
            bands[2] = (byte) eqSetting.getBands()[2];
            bands[3] = (byte) eqSetting.getBands()[3];
            bands[4] = (byte) eqSetting.getBands()[4];
            bands[5] = (byte) eqSetting.getBands()[5];
            bands[6] = (byte) eqSetting.getBands()[6];
            bands[7] = (byte) eqSetting.getBands()[7];
            bands[8] = (byte) eqSetting.getBands()[8];
            bands[9] = (byte) eqSetting.getBands()[9];
        }
        createRequest(createPacket(162, bands));
    }

    public void resetEq() {
        // Pro devices get a dedicated command 169 that carries only the timestamp array as
        // returned. Other devices reuse set-EQ command 162 with ten zero bytes.
        if (((KissGATTBLEService) mListener).isPro()) {
            byte timestamp[] = Utils.getBytesOfTime(System.currentTimeMillis() / 1000L);
            createRequest(createPacket(169, timestamp));
        } else
            createRequest(createPacket(162, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        // Copies the first 16 bytes of keyConfig.getBytes(), which must therefore hold at least
        // 16, then appends the timestamp to make 20 bytes. Non-pro devices get getBytes()
        // unchanged.
        if (((KissGATTBLEService) mListener).isPro()) {
            byte timestamp[] = Utils.getBytesOfTime(System.currentTimeMillis() / 1000L);
            byte[] config = new byte[20];
            System.arraycopy(keyConfig.getBytes(), 0, config, 0, 16);
            config[16] = timestamp[0];
            config[17] = timestamp[1];
            config[18] = timestamp[2];
            config[19] = timestamp[3];
            createRequest(createPacket(9, config));
        } else
            createRequest(createPacket(9, keyConfig.getBytes()));
    }

    @Override
    protected void receiveSuccessfulAcknowledgement(KissPacket packet) {
        // Dispatches on the command number of the original request. Commands with no case, and the
        // setter acknowledgements handled by empty cases, produce no callback.
        int command = packet.getCommand();
        switch (command) {
            case 2:
                // The byte is read as signed, so 0x7F gives 127, while a byte of 0x80 or above
                // would come out negative.
                int vol = packet.getPayload()[0];
                mListener.onGetVolume(vol);
                break;
            case 3:

                break;
            case 1:
                // Masking with 0x7F drops the top bit of each earbud's byte: 0x64 gives 100 and
                // 0x85 gives 5.
                int left = packet.getPayload()[0] & 0x7f;
                int right = packet.getPayload()[1] & 0x7f;

                mListener.onGetBatteryLevel(left, right);
                break;
            case 5:
                // Only a value of exactly 0x01 counts as enabled; any other byte reports false.
                mListener.onGetVoiceControlState(packet.getPayload()[0] == 0x01);
                break;
            case 4:
                break;
            case 6:
                break;
            case 7:
                int lanId = packet.getPayload()[0];
                mListener.onGetVoicePromptLan(lanId);
                break;
            case 161:
                // The raw payload is handed to the model constructors, which do all the field
                // decoding for EQ, key and basic-info replies.
                EqSetting eqSetting = new EqSetting(packet.getPayload());
                mListener.onGetEqConfig(eqSetting);
                break;
            case 10:
                KeyConfig keyConfig = new KeyConfig(packet.getPayload());
                mListener.onGetKeyConfig(keyConfig);
                Log.d(TAG, "on Get");
                break;
            case 9:
                break;
            case 8:
                break;
            case 166:
                BasicInfo basicInfo = new BasicInfo(packet.getPayload());
                mListener.onGetBasicInfo(basicInfo);
                break;
            case 163:
                // Success is reported only when the first payload byte is 0x01.
                mListener.onEnterDFUMode(packet.getPayload()[0] == 0x01);
                break;

            case 162:

                break;
        }
    }


    /**
     * Rejected requests end here with no listener callback, so callers see no reply for them.
     */
    @Override
    protected void receiveUnsuccessfulAcknowledgement(KissPacket packet) {


    }

    /**
     * Returns false for every packet that reaches this hook.
     */
    @Override
    protected boolean manageReceivedPacket(KissPacket packet) {
        return false;
    }

    /**
     * Acknowledgement timeouts are not passed on to the listener.
     */
    @Override
    protected void hasNotReceivedAcknowledgementPacket(KissPacket packet) {


    }

    /**
     * Send failures are not passed on to the listener; the boolean from sendKissPacket is the only
     * failure signal that leaves this class.
     */
    @Override
    protected void onSendingFailed(KissPacket packet) {


    }
}
