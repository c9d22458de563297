package com.demo.mytooldemo.allbase.tool;

/**
 * Holds only NetworkType. NETWORK_UNKNOWN and NETWORK_NO are separate values, so a connection of
 * unrecognised type is distinct from no connection.
 */
public final class NetworkTool {
    /**
     * The enum Network type.
     */
    public enum NetworkType {
        /**
         * Ethernet network type.
         */
        NETWORK_ETHERNET,
        /**
         * Wifi network type.
         */
        NETWORK_WIFI,
        /**
         * 4g network type.
         */
        NETWORK_4G,
        /**
         * 3g network type.
         */
        NETWORK_3G,
        /**
         * 2g network type.
         */
        NETWORK_2G,
        /**
         * Unknown network type.
         */
        NETWORK_UNKNOWN,
        /**
         * No network type.
         */
        NETWORK_NO
    }
}
