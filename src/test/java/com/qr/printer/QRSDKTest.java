/*
 * Runs without Robolectric and checks QRSDK's static results for one setup call, two valid-printer
 * queries and two model names.
 */
package com.qr.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plain JUnit: Robolectric would replace the native methods. */
public class QRSDKTest {
    @Test
    public void talksToTheAttachedPrinter() {
        assertEquals(0, QRSDK.PrinterInit());
        assertArrayEquals(new int[]{0}, QRSDK.CheckValidPrinter(3));
        assertArrayEquals(new int[0], QRSDK.CheckValidPrinter(0));
        assertTrue(QRSDK.CheckPrinter("QR-386"));
        assertFalse(QRSDK.CheckPrinter("QR-200"));
    }
}
