package org.apache.cordova.printer;

import com.qr.print.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs printerByQRPrint in Cordova's host with the JSON args array from the file that
 * -Dlabel names (the sample label by default), taps the stand-in printer in the picker, and
 * prints the plugin's result and the CPCL that reached the printer.
 * Run with: mvn test -Dtest=PrintHost [-Dlabel=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class PrintHost {
    @Test
    public void start() throws Exception {
        String label = new String(Files.readAllBytes(Paths.get(System.getProperty("label", "src/test/resources/sample-label.json"))), StandardCharsets.UTF_8);
        CordovaHost host = new CordovaHost();
        StandInPrinter printer = new StandInPrinter(CordovaHost.pair("00:11:22:33:44:55", "QR-386"));
        host.exec("printerByQRPrint", label);
        host.pick(0);
        System.out.println("Result: " + host.lastResult());
        System.out.println("CPCL received by the printer:");
        System.out.println(printer.received());
    }
}
