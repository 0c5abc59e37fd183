package caltavo.noble.com.models;

/**
 * Key configuration of the pair, 16 bytes: left double click, right double click, left triple
 * click, right triple click, then bytes this app keeps as they came. Codes: 1 pause/play,
 * 32 volume down, 16 volume up, 4 previous song, 8 next song.
 */
public class KeyConfig {
    private static final int LEFT_DOUBLE = 0;
    private static final int RIGHT_DOUBLE = 1;
    private static final int LEFT_TRIPLE = 2;
    private static final int RIGHT_TRIPLE = 3;

    private final byte[] bytes = new byte[16];

    public KeyConfig(byte[] payload) {
        System.arraycopy(payload, 0, bytes, 0, Math.min(payload.length, bytes.length));
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public int getLeftDoubleClick() {
        return bytes[LEFT_DOUBLE] & 0xFF;
    }

    public void setLeftDoubleClick(int code) {
        bytes[LEFT_DOUBLE] = (byte) code;
    }

    public int getRightDoubleClick() {
        return bytes[RIGHT_DOUBLE] & 0xFF;
    }

    public void setRightDoubleClick(int code) {
        bytes[RIGHT_DOUBLE] = (byte) code;
    }

    public int getLeftTribleClick() {
        return bytes[LEFT_TRIPLE] & 0xFF;
    }

    public void setLeftTribleClick(int code) {
        bytes[LEFT_TRIPLE] = (byte) code;
    }

    public int getRightTribleClick() {
        return bytes[RIGHT_TRIPLE] & 0xFF;
    }

    public void setRightTribleClick(int code) {
        bytes[RIGHT_TRIPLE] = (byte) code;
    }
}
