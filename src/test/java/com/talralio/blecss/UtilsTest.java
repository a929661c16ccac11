/*
 * Checks that CheckBleResponse returns the command only for a frame starting AA BB CC. It returns
 * 0 for null, for the header alone and for a wrong third byte.
 */
package com.talralio.blecss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void onlyTheLocksFramesCarryACommand() {
        assertEquals(3, Utils.CheckBleResponse(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 3}));
        assertEquals(0, Utils.CheckBleResponse(null));
        assertEquals(0, Utils.CheckBleResponse(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC}));
        assertEquals(0, Utils.CheckBleResponse(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCD, 3}));
    }
}
