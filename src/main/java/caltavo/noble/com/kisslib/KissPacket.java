package caltavo.noble.com.kisslib;

/**
 * A packet on the wire: vendor (2 bytes), command (2 bytes), payload, all big-endian. An
 * acknowledgement carries the command with ACK_MASK set and a status byte (SUCCESS = 0) before its
 * data.
 */
public class KissPacket {
    public static final int VENDOR = 10;
    public static final int ACK_MASK = 0x8000;
    public static final int SUCCESS = 0;

    private final int vendor;
    private final int command;
    private final byte[] payload;

    public KissPacket(int vendor, int command, byte[] payload) {
        this.vendor = vendor;
        this.command = command;
        this.payload = payload == null ? new byte[0] : payload;
    }

    /**
     * Null when the bytes are too short to hold a header.
     */
    public static KissPacket fromBytes(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        byte[] payload = new byte[data.length - 4];
        System.arraycopy(data, 4, payload, 0, payload.length);
        return new KissPacket(((data[0] & 0xFF) << 8) | (data[1] & 0xFF),
                ((data[2] & 0xFF) << 8) | (data[3] & 0xFF), payload);
    }

    public byte[] getBytes() {
        byte[] data = new byte[4 + payload.length];
        data[0] = (byte) (vendor >> 8);
        data[1] = (byte) vendor;
        data[2] = (byte) (command >> 8);
        data[3] = (byte) command;
        System.arraycopy(payload, 0, data, 4, payload.length);
        return data;
    }

    /**
     * The command without the acknowledgement bit.
     */
    public int getCommand() {
        return command & ~ACK_MASK;
    }

    public boolean isAcknowledgement() {
        return (command & ACK_MASK) != 0;
    }

    /**
     * The status of an acknowledgement, -1 when there is none.
     */
    public int getStatus() {
        return isAcknowledgement() && payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    /**
     * An acknowledgement's data after its status byte; the whole payload otherwise.
     */
    public byte[] getPayload() {
        if (!isAcknowledgement() || payload.length == 0) {
            return payload;
        }
        byte[] data = new byte[payload.length - 1];
        System.arraycopy(payload, 1, data, 0, data.length);
        return data;
    }
}
