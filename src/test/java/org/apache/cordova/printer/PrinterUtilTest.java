package org.apache.cordova.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qr.print.StandInPrinter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Layout JSON to CPCL through PrinterUtil and PrintComponent, as the stand-in printer gets it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterUtilTest {
    private StandInPrinter printer;
    private PrintComponent component;

    @Before
    public void connect() throws Exception {
        printer = new StandInPrinter(CordovaHost.pair("00:11:22:33:44:55", "QR-386"));
        component = new PrintComponent();
        assertTrue(component.getPrintPP_cpcl().connect("00:11:22:33:44:55", "QR-386"));
    }

    private String print(String page, String items) throws Exception {
        // Output received before this call is skipped, so each print returns only its own job.
        int before = printer.received().length();
        PrinterUtil.parse(new JSONArray("[" + page + "," + items + "]"), component);
        assertEquals("OK", component.print());
        return printer.received().substring(before);
    }

    @Test
    public void drawsEachItemType() throws Exception {
        // The plain LINE runs to the page width 400 with width 2. The dashed vertical line from y
        // 0 to 40 gives dashes 0-8, 16-24 and 32-40. A BOX with no bottom-right corner runs to
        // 400, 300. A标 at size 2 is 72 dots wide, so its inverse line ends at 102 with thickness
        // 48. ABCDEFGH in width 40 wraps into ABC, DEF and GH, and height 30 keeps the first two.
        // Barcode type 4 is EAN13, and 42 falls back to 128. QRCODE, CIRCLE and the untyped item
        // add nothing.
        assertEquals("! 0 200 200 300 1\r\nPAGE-WIDTH 400\r\n"
                + "LINE 0 10 400 10 2\r\n"
                + "LINE 5 0 5 8 1\r\nLINE 5 16 5 24 1\r\nLINE 5 32 5 40 1\r\n"
                + "BOX 10 20 400 300 2\r\n"
                + "SETMAG 2 2\r\nSETBOLD 1\r\nUNDERLINE ON\r\nTEXT270 24 0 30 40 A标\r\nINVERSE-LINE 30 40 102 40 48\r\n"
                + "UNDERLINE OFF\r\nSETBOLD 0\r\nSETMAG 0 0\r\n"
                + "TEXT 24 0 0 100 ABC\r\nTEXT 24 0 0 124 DEF\r\n"
                + "BARCODE EAN13 3 1 30 0 0 690123456789\r\nVBARCODE 128 2 1 80 50 60 X1\r\n"
                + "PRINT\r\n",
                print("{\"width\":400,\"height\":300}", "["
                        + "{\"type\":\"LINE\",\"y_start\":10},"
                        + "{\"type\":\"line\",\"x_start\":5,\"y_end\":40,\"is_vertical\":true,\"is_dashed\":true,\"lineWidth\":1},"
                        + "{\"type\":\"BOX\",\"top_left_x\":10,\"top_left_y\":20},"
                        + "{\"type\":\"TEXT\",\"text\":\"A标\",\"x_start\":30,\"y_start\":40,\"font_size\":2,\"rotate\":270,"
                        + "\"is_bold\":true,\"is_underline\":true,\"is_reverse\":true},"
                        + "{\"type\":\"INPUT_TEXT\",\"text\":\"ABCDEFGH\",\"y_start\":100,\"width\":40,\"height\":30},"
                        + "{\"type\":\"BARCODE\",\"text\":\"690123456789\",\"barcode_type\":4},"
                        + "{\"type\":\"BARCODE\",\"text\":\"X1\",\"barcode_type\":42,\"rotate\":true,\"x_start\":50,\"y_start\":60,\"width\":2,\"height\":80},"
                        + "{\"type\":\"QRCODE\",\"text\":\"Q\"},{\"type\":\"CIRCLE\"},{\"text\":\"untyped\"}]"));
    }

    @Test
    public void turnsThePageAndSkipsToTheNextPart() throws Exception {
        // printInVertical false keeps the page 300 wide by 400 high, and true swaps it to 400 wide
        // by 300 high. skipToNextPart adds FORM before PRINT, and the BOX keeps the unswapped page
        // corners either way.
        assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 300\r\nBOX 0 0 300 400 2\r\nFORM\r\nPRINT\r\n",
                print("{\"width\":300,\"height\":400,\"printInVertical\":false,\"skipToNextPart\":true}", "[{\"type\":\"BOX\"}]"));
        assertEquals("! 0 200 200 300 1\r\nPAGE-WIDTH 400\r\nBOX 0 0 300 400 2\r\nPRINT\r\n",
                print("{\"width\":300,\"height\":400,\"printInVertical\":true}", "[{\"type\":\"BOX\"}]"));
    }

    @Test
    public void framesTheAreaInsideThePadding() throws Exception {
        // A 600 by 400 page with padding of 10 across and 5 down leaves a usable width of 580: 600
        // minus 10 on each side.
        component.setCustomPage(600, 400);
        component.setPagePadding(10, 5);
        assertEquals(580, component.getWidth());
        component.drawFrame(2);
        component.drawLine(1, 0, 100, 20, 20, false);
        component.setPrintInHorizontal(1);
        assertEquals("OK", component.print());
        // The frame starts at the padding offset. The line's arguments 0, 100, 20, 20 come out
        // shifted by 10 across and 5 down, running from (10,25) to (110,25).
        assertEquals("! 0 200 200 400 1\r\nPAGE-WIDTH 600\r\nBOX 10 5 590 400 2\r\nLINE 10 25 110 25 1\r\nPRINT\r\n", printer.received());
    }
}
