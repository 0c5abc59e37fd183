package caltavo.noble.com.gaia;

import com.kiss.qti.libraries.gaia.GaiaManager;
import com.kiss.qti.libraries.gaia.packets.GaiaPacket;
import com.kiss.qti.libraries.gaia.packets.GaiaPacketBLE;
import com.kiss.qti.libraries.gaia.packets.GaiaPacketBREDR;

/**
 * This class allows to send GAIA requests and to receive responses and notifications of the GAIA protocol.
 */
abstract class AGaiaManager extends GaiaManager {
    private final boolean hasChecksum;
    private final int mVendor;

    AGaiaManager(final int transport) {
        super(transport);
        hasChecksum = false;
        mVendor = 10;
        showDebugLogs(false);
    }

    // transport type 0 is BLE, anything else BR/EDR
    GaiaPacket createPacket(int command) {
        return this.getTransportType() == 0 ? new GaiaPacketBLE(mVendor, command)
                : new GaiaPacketBREDR(mVendor, command, hasChecksum);
    }

    GaiaPacket createPacket(int command, byte[] payload) {
        return this.getTransportType() == 0 ? new GaiaPacketBLE(mVendor, command, payload)
                : new GaiaPacketBREDR(mVendor, command, payload, hasChecksum);
    }
}
