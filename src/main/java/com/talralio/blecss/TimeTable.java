/*
 * Millisecond delays passed to Handler.postDelayed for timeouts and UI resets.
 */
package com.talralio.blecss;

class TimeTable {
    static final int TENABLE_BLE = 1000;
    static final int TENABLE = 3000;
    static final int SCAN_NOTFOUND = 3000;
    static final int TDISCONNECT = 50;
    static final int TREJECT_DESCRIPTOR = 2500;
}
