package org.apache.cordova.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The plugin's host as a Cordova app runs it, on Robolectric: an AppCompatActivity, Cordova's
 * interface and web view, the plugin entries parsed from plugin.xml, and the bridge's exec.
 */
public class CordovaHost {
    public final AppCompatActivity activity;
    public final CordovaInterfaceImpl cordova;
    public final CordovaWebView webView;
    /** Each plugin result as its status name and message, e.g. "OK 打印成功". */
    public final List<String> results = new ArrayList<>();

    public CordovaHost() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        CordovaPreferences preferences = new CordovaPreferences();
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences)) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                results.add(PluginResult.Status.values()[result.getStatus()] + " " + result.getStrMessage());
                super.sendPluginResult(result, callbackId);
            }
        };
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        parser.parse(xml);
        webView.init(cordova, parser.getPluginEntries(), preferences);
        cordova.onCordovaInit(webView.getPluginManager());
    }

    /** Switches Bluetooth on and pairs a device with this address and name. */
    public static BluetoothDevice pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** Calls the plugin as the JavaScript bridge does. */
    public void exec(String action, String jsonArgs) {
        webView.getPluginManager().exec("PrintPlugin", action, "PrintPlugin" + results.size(), jsonArgs);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String lastResult() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /**
     * Opens the picker that the plugin started, taps the given row (none when negative), and
     * hands the picker's result to Cordova as CordovaActivity does.
     */
    public void pick(int row) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<PrinterActivity> picker = Robolectric.buildActivity(PrinterActivity.class, started.intent).setup();
        if (row >= 0) {
            ListView list = (ListView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
            list.performItemClick(null, row, row);
        }
        picker.pause().stop().destroy();
        ShadowActivity shadowPicker = shadowOf((Activity) picker.get());
        cordova.onActivityResult(started.requestCode, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a call that waits on SystemClock while the clock moves on, as it would on a device;
     * Robolectric's clock stands still otherwise.
     */
    public static <T> T withClockRunning(Callable<T> call) throws Exception {
        final AtomicBoolean done = new AtomicBoolean(false);
        Thread clock = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!done.get()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        clock.start();
        try {
            return call.call();
        } finally {
            done.set(true);
            clock.join();
        }
    }
}
