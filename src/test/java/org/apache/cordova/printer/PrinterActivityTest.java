/*
 * Starts the picker with one paired device and one found only by discovery, then broadcasts
 * discoveries. It checks the rows, the result after a tap and the cleanup on destroy.
 */
package org.apache.cordova.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {
    @Test
    public void listsPairedThenFoundDevicesOnceAndReturnsTheTappedOne() {
        BluetoothDevice paired = CordovaHost.pair("00:11:22:33:44:55", "QR-386");
        // The adapter knows this device, but it is not paired, so it can only appear through a
        // broadcast.
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("QR-200");
        ActivityController<PrinterActivity> picker = Robolectric.buildActivity(PrinterActivity.class).setup();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The found device twice and the paired one again: the duplicates must not add rows.
        for (BluetoothDevice device : new BluetoothDevice[]{found, paired, found}) {
            picker.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Broadcasts are delivered on the main looper, so the looper is idled before the list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView list = (ListView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        // One row for the paired device, listed first, and one for the found device.
        assertEquals(2, list.getCount());
        assertEquals("00:11:22:33:44:55\nQR-386", list.getItemAtPosition(0));
        // Tapping row 1 must stop discovery, finish the picker and return the whole row, address
        // and name, as the extra.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.get().isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals("66:77:88:99:AA:BB\nQR-200", shadowOf(picker.get()).getResultIntent().getStringExtra(PrinterActivity.EXTRA_DEVICE_ADDRESS));
        picker.pause().stop().destroy();
        // Destroy must unregister the discovery receiver.
        assertTrue(shadowOf(picker.get().getApplication()).getRegisteredReceivers().isEmpty());
    }
}
