/*
 * Drives the plugin end to end through CordovaHost: exec starts printerByQRPrint, pick answers the
 * picker, and lastResult holds the status and message sent back to JavaScript. The tests cover a
 * successful print with its exact CPCL, each failure word, an unknown action, bridge access by
 * origin and the location permission request. Each printed job closes its socket, so tests that
 * print more than once reset the Bluetooth shadow and attach a new StandInPrinter between jobs.
 */
package org.apache.cordova.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.qr.print.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintPluginTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The args are a JSON array holding the page object, here 400 by 300, and the items array,
     * here one TEXT item.
     */
    private static final String LABEL = "[{\"width\":400,\"height\":300},[{\"type\":\"TEXT\",\"text\":\"标签A\",\"x_start\":10,\"y_start\":20}]]";

    @Test
    public void printsTheLabelOnThePickedPrinter() throws Exception {
        CordovaHost host = new CordovaHost();
        StandInPrinter printer = new StandInPrinter(CordovaHost.pair(ADDRESS, "QR-386"));
        host.exec("printerByQRPrint", LABEL);
        host.pick(0);
        assertEquals("OK 打印成功", host.lastResult());
        // The page becomes header height 300 and PAGE-WIDTH 400, with no FORM because the page
        // does not ask to skip.
        assertEquals("! 0 200 200 300 1\r\nPAGE-WIDTH 400\r\nTEXT 24 0 10 20 标签A\r\nPRINT\r\n", printer.received());
    }

    /** Runs one job in a new host, tapping the given row of the picker (none when negative). */
    private static String printWith(String args, int row) throws Exception {
        CordovaHost host = new CordovaHost();
        host.exec("printerByQRPrint", args);
        host.pick(row);
        return host.lastResult();
    }

    /** Each job closes the socket it printed on; Robolectric hands the next one a new socket. */
    private static StandInPrinter newPrinter(BluetoothDevice device) throws Exception {
        ShadowBluetoothDevice.reset();
        return new StandInPrinter(device);
    }

    @Test
    public void answersEachFailureWithItsWord() throws Exception {
        BluetoothDevice device = CordovaHost.pair(ADDRESS, "QR-386");
        newPrinter(device);
        // Leaving the picker without a tap returns the empty address it set up front, and this is
        // answered as no device chosen.
        assertEquals("ERROR 没有选择设备", printWith(LABEL, -1));
        CordovaHost cancelled = new CordovaHost();
        cancelled.exec("printerByQRPrint", LABEL);
        // A cancelled picker with no result intent ends the same way as an empty choice.
        cancelled.cordova.onActivityResult(shadowOf(cancelled.activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR 没有选择设备", cancelled.lastResult());
        // An empty page and item list reports nothing to print, yet the job still uses row 0's
        // socket, as the next line shows.
        assertEquals("ERROR 没有打印内容", printWith("[{},[]]", 0));
        // That job closed the socket, and a closed socket cannot connect again.
        assertEquals("ERROR 连接失败", printWith(LABEL, 0));
        newPrinter(device);
        // A width that is not a number fails the parse.
        assertEquals("ERROR 解析失败", printWith("[{\"width\":\"wide\"},[]]", 0));
        StandInPrinter printer = newPrinter(device);
        // 0x04 is the no-paper bit. The printer receives nothing, so the status is read before the
        // label would be sent.
        printer.setStatus(0x04);
        assertEquals("ERROR 缺纸", printWith(LABEL, 0));
        assertEquals("", printer.received());
    }

    @Test
    public void reportsNoDeviceWhenTheStatusGoesUnanswered() throws Exception {
        CordovaHost.pair(ADDRESS, "QR-386");
        CordovaHost host = new CordovaHost();
        host.exec("printerByQRPrint", LABEL);
        // Nothing answers the status query, so the link's clock has to move on.
        CordovaHost.withClockRunning(() -> {
            host.pick(0);
            return null;
        });
        // No reply within the link's wait is reported as no device found.
        assertEquals("ERROR 没有找到设备", host.lastResult());
    }

    @Test
    public void refusesAnUnknownActionAndForeignPages() throws Exception {
        CordovaHost host = new CordovaHost();
        host.exec("scan", "[]");
        // An action the plugin does not handle is answered with INVALID_ACTION.
        assertEquals("INVALID_ACTION Invalid action", host.lastResult());
        // Bridge access is expected only for the app's own localhost page.
        assertTrue(host.webView.getPluginManager().shouldAllowBridgeAccess("https://localhost/index.html"));
        assertFalse(host.webView.getPluginManager().shouldAllowBridgeAccess("https://elsewhere.example/"));
    }

    @Test
    public void asksForLocationOnlyWhenNotGranted() throws Exception {
        CordovaHost host = new CordovaHost();
        // Without the permission and with a rationale to show, loading the plugin requests coarse
        // location and shows a toast.
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        host.webView.getPluginManager().getPlugin("PrintPlugin");
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("shouldShowRequestPermissionRationale", ShadowToast.getTextOfLatestToast());

        CordovaHost granted = new CordovaHost();
        shadowOf(granted.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        granted.webView.getPluginManager().getPlugin("PrintPlugin");
        // With the permission already granted, loading the plugin requests nothing.
        assertNull(shadowOf(granted.activity).getLastRequestedPermission());
    }
}
