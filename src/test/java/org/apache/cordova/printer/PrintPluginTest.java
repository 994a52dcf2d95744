package org.apache.cordova.printer;

import static org.junit.Assert.assertEquals;

import com.qr.print.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintPluginTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void printsTheLabelOnThePickedPrinter() throws Exception {
        CordovaHost host = new CordovaHost();
        StandInPrinter printer = new StandInPrinter(CordovaHost.pair(ADDRESS, "QR-386"));
        host.exec("printerByQRPrint", "[{\"width\":400,\"height\":300},[{\"type\":\"TEXT\",\"text\":\"标签A\",\"x_start\":10,\"y_start\":20}]]");
        host.pick(0);
        assertEquals("OK 打印成功", host.lastResult());
        assertEquals("! 0 200 200 300 1\r\nPAGE-WIDTH 400\r\nTEXT 24 0 10 20 标签A\r\nPRINT\r\n", printer.received());
    }
}
