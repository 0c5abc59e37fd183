// Stand-in for the maker's GAIA library: a GAIA packet (vendor id, command id, payload).
package com.kiss.qti.libraries.gaia.packets;

public abstract class GaiaPacket {
    protected final int vendor;
    protected final int command;
    protected final byte[] payload;

    protected GaiaPacket(int vendor, int command, byte[] payload) {
        this.vendor = vendor;
        this.command = command;
        this.payload = payload == null ? new byte[0] : payload.clone();
    }

    /** The bytes to send over the transport. */
    public abstract byte[] getBytes();
}
