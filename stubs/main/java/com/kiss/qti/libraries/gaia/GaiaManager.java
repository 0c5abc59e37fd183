// Stand-in for the maker's GAIA library (com.kiss.qti.libraries.gaia), which is not served: transport type and log flag.
package com.kiss.qti.libraries.gaia;

public abstract class GaiaManager {
    private final int transport;
    private boolean debugLogs;

    protected GaiaManager(int transport) { this.transport = transport; }

    public void showDebugLogs(boolean show) { debugLogs = show; }

    /** 0 = BLE, anything else BR/EDR. */
    public int getTransportType() { return transport; }
}
