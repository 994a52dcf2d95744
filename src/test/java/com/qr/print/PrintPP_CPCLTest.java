/*
 * Checks PrintPP_CPCL's drawing calls, naming after connect and status words, and
 * BluetoothPrinterLink's checksummed block send. The printer is a StandInPrinter paired under a
 * fixed address, and the expected strings spell out every byte it must receive.
 */
package com.qr.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.apache.cordova.printer.CordovaHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

/** The PrintPP_CPCL calls that nothing in the project calls, and the link's block transfer. */
@RunWith(RobolectricTestRunner.class)
public class PrintPP_CPCLTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private StandInPrinter printer;
    private PrintPP_CPCL printPP = new PrintPP_CPCL();

    @Before
    public void pair() throws Exception {
        printer = new StandInPrinter(CordovaHost.pair(ADDRESS, "QR-386"));
    }

    @Test
    public void drawsQrCodeAndGraphicsAndFeeds() throws Exception {
        assertTrue(printPP.connect(ADDRESS));
        // Black, black, white, black: doubled by the scaling to 8 by 2, 11110011 in each row.
        Bitmap bmp = Bitmap.createBitmap(new int[]{Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK}, 4, 1, Bitmap.Config.ARGB_8888);
        printPP.pageSetup(200, 100);
        // This line is dropped by the second pageSetup, and the expected output has no LINE to
        // confirm it.
        printPP.drawLine(1, 0, 0, 9, 9, false);
        printPP.pageSetup(200, 100);
        // Level 3 is expected as H, and cell method 2 as the model after M.
        printPP.drawQrCode(6, 3, "QR码", 2, 10, 20);
        printPP.drawGraphic(30, 40, 8, 2, bmp);
        printPP.drawGraphic2(50, 60, 8, 2, bmp);
        // Skip 0, so no FORM comes before PRINT.
        assertEquals("OK", printPP.print(1, 0));
        // Expected as a separate zero-height label after the first job's PRINT.
        printPP.feed();
        assertEquals("! 0 200 200 100 1\r\nPAGE-WIDTH 200\r\n"
                + "BARCODE QR 10 20 M 2 U 6\r\nHA,QR码\r\nENDQR\r\n"
                + "EG 1 2 30 40 F3F3\r\n"
                + "CG 1 2 50 60 " + new String(new byte[]{(byte) 0xF3, (byte) 0xF3}, Charset.forName("GBK")) + "\r\n"
                + "PRINT\r\n"
                + "! 0 200 200 0 1\r\nFORM\r\nPRINT\r\n", printer.received());
        printPP.disconnect();
        // After disconnect, print reports Disconnected instead of sending.
        assertEquals("Disconnected", printPP.print(1, 0));
    }

    @Test
    public void namesThePrinterAfterEachConnect() {
        assertTrue(printPP.connect(ADDRESS, "Label-1"));
        assertEquals("Label-1", printPP.printerType());
        assertTrue(printPP.connectEX(ADDRESS, "QR-380A"));
        assertEquals("QR-380A", printPP.printerType());
        assertTrue(printPP.connect(ADDRESS));
        assertEquals("QR-386", printPP.printerType());
    }

    @Test
    public void readsEachStatusBit() {
        assertEquals("Disconnected", printPP.printerStatus());
        assertTrue(printPP.connect(ADDRESS));
        // 0x0F has every bit set and still reads as CoverOpened, the first bit checked.
        int[] bits = {0x00, 0x02, 0x04, 0x08, 0x01, 0x0F};
        String[] words = {"OK", "CoverOpened", "NoPaper", "BatteryLow", "Printing", "CoverOpened"};
        for (int i = 0; i < bits.length; i++) {
            printer.setStatus(bits[i]);
            assertEquals(words[i], printPP.printerStatus());
        }
    }

    @Test
    public void sendsAChecksummedBlock() throws Exception {
        final BluetoothPrinterLink link = new BluetoothPrinterLink();
        final byte[] block = new byte[72];
        for (int i = 0; i < block.length; i++) {
            // The values run from -100 upward in steps of 7, so the block mixes negative bytes
            // with values that wrap past 127.
            block[i] = (byte) (i * 7 - 100);
        }
        // Not connected yet: the send fails and nothing arrives to read.
        assertFalse(link.sendChecksummedBlock(block));
        assertEquals(0, link.available());
        assertTrue(link.connect(ADDRESS, 3000));
        assertTrue(link.sendChecksummedBlock(block));
        // A device that answers nothing.
        CordovaHost.pair("66:77:88:99:AA:BB", "QR-200");
        org.robolectric.shadows.ShadowBluetoothDevice.reset();
        assertTrue(link.connect("66:77:88:99:AA:BB", 3000));
        // The link waits on SystemClock for an answer, so the clock must run for the wait to end
        // in failure.
        assertFalse(CordovaHost.withClockRunning(() -> link.sendChecksummedBlock(block)));
    }
}
