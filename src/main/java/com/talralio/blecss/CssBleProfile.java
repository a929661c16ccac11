/*
 * Holds the GATT identifiers, the scan name, the payload prefix and the status codes the activity
 * uses to find the peripheral, use its service and react to connection failures.
 */
package com.talralio.blecss;

import com.google.common.primitives.Ints;

import java.util.UUID;

class CssBleProfile {

    static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static String DEVICE_NAME_CY ="CY70603601";
    static String DEVICE_NAME_WR ="WR28793544";
    /**
     * Four big-endian bytes of this int, placed in front of the identifier payload.
     */
    static final byte[] FFLAG = Ints.toByteArray(-1430533118);

    static final int GATT_ERROR= 133;
    static final int GATT_CONN_TERMINATE_PEER_USER= 19;
    static final int GATT_ERROR_EXT= 6;

}
