// Stand-in for the maker's GAIA library: BLE packet = vendor (2 bytes BE), command (2 bytes BE), payload.
package com.kiss.qti.libraries.gaia.packets;

public class GaiaPacketBLE extends GaiaPacket {
    public GaiaPacketBLE(int vendor, int command) { this(vendor, command, null); }

    public GaiaPacketBLE(int vendor, int command, byte[] payload) { super(vendor, command, payload); }

    @Override
    public byte[] getBytes() {
        byte[] b = new byte[4 + payload.length];
        b[0] = (byte) (vendor >> 8);
        b[1] = (byte) vendor;
        b[2] = (byte) (command >> 8);
        b[3] = (byte) command;
        System.arraycopy(payload, 0, b, 4, payload.length);
        return b;
    }
}
