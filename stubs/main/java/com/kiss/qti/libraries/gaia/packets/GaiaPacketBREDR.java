// Stand-in for the maker's GAIA library: BR/EDR packet = FF, 01, flags, length, vendor, command, payload[, XOR checksum].
package com.kiss.qti.libraries.gaia.packets;

public class GaiaPacketBREDR extends GaiaPacket {
    private final boolean checksum;

    public GaiaPacketBREDR(int vendor, int command, boolean checksum) { this(vendor, command, null, checksum); }

    public GaiaPacketBREDR(int vendor, int command, byte[] payload, boolean checksum) {
        super(vendor, command, payload);
        if (this.payload.length > 0xFF) throw new IllegalArgumentException("payload too long");
        this.checksum = checksum;
    }

    @Override
    public byte[] getBytes() {
        int n = 8 + payload.length;
        byte[] b = new byte[checksum ? n + 1 : n];
        b[0] = (byte) 0xFF;
        b[1] = 0x01;
        b[2] = (byte) (checksum ? 0x01 : 0x00);
        b[3] = (byte) payload.length;
        b[4] = (byte) (vendor >> 8);
        b[5] = (byte) vendor;
        b[6] = (byte) (command >> 8);
        b[7] = (byte) command;
        System.arraycopy(payload, 0, b, 8, payload.length);
        if (checksum) {
            byte x = 0;
            for (int i = 0; i < n; i++) x ^= b[i];
            b[n] = x;
        }
        return b;
    }
}
