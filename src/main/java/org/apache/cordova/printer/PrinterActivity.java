/*
 * Shows a list of Bluetooth devices, adding paired ones at once and discovered ones as the system
 * reports them, and finishes with the tapped row as its result. onCreate sets a default result,
 * builds the list, adds the bonded devices, registers the discovery receiver and only then starts
 * discovery. onDestroy stops discovery and unregisters the receiver, matching that registration.
 */
package org.apache.cordova.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The device picker: paired printers first, then those the scan finds. Each row holds the
 * address and the name on two lines, and the tapped row goes back as EXTRA_DEVICE_ADDRESS.
 */
public class PrinterActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> devices;

    /**
     * Runs for each broadcast while the activity is registered; actions other than ACTION_FOUND
     * are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until a row is tapped, leaving answers with an empty choice.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, ""));
        devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery is stopped before finishing, so scanning does not go on after a
                // choice.
                bluetoothAdapter.cancelDiscovery();
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, devices.getItem(position)));
                finish();
            }
        });
        setContentView(list);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // Rows are compared as whole strings. A device reported again under the same name is added
        // once, while the same address under a different name gives a second row.
        String row = device.getAddress() + "\n" + device.getName();
        if (devices.getPosition(row) < 0) {
            devices.add(row);
        }
    }

    @Override
    protected void onDestroy() {
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
