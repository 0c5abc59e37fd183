package caltavo.noble.com.models;

import caltavo.noble.com.util.StringUtil;

/**
 * Basic info of the pair. Payload: left MAC (6 bytes), right MAC (6 bytes), left version and right
 * version (2 bytes each, big-endian). 8194 is the current firmware.
 */
public class BasicInfo {
    private final byte[] payload;

    public BasicInfo(byte[] payload) {
        this.payload = payload;
    }

    public String getLeftMac() {
        return mac(0);
    }

    public String getRightMac() {
        return mac(6);
    }

    public int getLeftVersion() {
        return version(12);
    }

    public int getRightVersion() {
        return version(14);
    }

    public boolean isLeftEarbud(String mac) {
        return getLeftMac().equals(mac);
    }

    private String mac(int offset) {
        byte[] mac = new byte[6];
        System.arraycopy(payload, offset, mac, 0, 6);
        return StringUtil.byteToMac(mac);
    }

    private int version(int offset) {
        return ((payload[offset] & 0xFF) << 8) | (payload[offset + 1] & 0xFF);
    }
}
