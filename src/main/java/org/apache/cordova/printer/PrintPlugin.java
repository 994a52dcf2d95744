/*
 * Exposes one Cordova action, printerByQRPrint, which prints a JSON job on a Bluetooth-style
 * printer. execute stores the arguments and callback in fields, then runs printerByQRPrint on the
 * UI thread. If no printer is connected, a PrinterActivity picker is opened, and onActivityResult
 * connects, checks the status and prints the stored data. Otherwise the job prints at once. print
 * parses the job with PrinterUtil, sends it, reports the outcome through the callback and
 * disconnects.
 */
package org.apache.cordova.printer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PrintPlugin extends CordovaPlugin {
    /**
     * Request code for the location permission request made in initialize, matched again in
     * onRequestPermissionResult.
     */
    private int REQUEST_ACCESS_COARSE_LOCATION = 999;
    private PrintComponent printComponent;
    /**
     * These hold the most recent execute call, because the picker result in onActivityResult
     * arrives later and must still reach that job and callback. A second execute before then
     * replaces both.
     */
    private JSONArray data;
    private CallbackContext callbackContext;

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // No opinion: Cordova's own rule decides which pages may reach the bridge.
        return null;
    }

    /**
     * On Android 6.0 and later, asks for coarse location if it is not yet granted. The request
     * does not block plugin setup or printing.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.printComponent = new PrintComponent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.cordova.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.cordova.getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
                if (ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(cordova.getActivity(), "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true only for printerByQRPrint, so Cordova keeps the call open while the posted
     * Runnable finishes and answers later through callbackContext.
     */
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.data = args;
        this.callbackContext = callbackContext;
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only printerByQRPrint is handled; false for any other action lets Cordova answer
                // INVALID_ACTION.
                if (action.equals("printerByQRPrint")) {
                    printerByQRPrint(args);
                }
            }
        });
        return action.equals("printerByQRPrint");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode,permissions,grantResults);
        if (requestCode == this.REQUEST_ACCESS_COARSE_LOCATION) {
            if(!permissions[0].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                    grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(cordova.getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                } else {
                }
            }
        }
    }

    /**
     * Handles the picker opened by printerByQRPrint. The callback used here is the one stored by
     * the last execute call.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker gives a result other than OK, answered as no device chosen.
        if (resultCode != Activity.RESULT_OK) {
            callbackContext.error("没有选择设备");
        } else {
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The extra is split on newlines. The first two parts are passed to connect in
                    // order, so "A\nB" gives connect("A", "B").
                    String connectDeviceWholeInfo = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
                    if (connectDeviceWholeInfo.equals("")) {
                        callbackContext.error("没有选择设备");
                        return;
                    }
                    String[] connectDeviceInfo = connectDeviceWholeInfo.split("\n");
                    if (!(printComponent.getPrintPP_cpcl().connect(connectDeviceInfo[0],connectDeviceInfo[1]))) {
                        callbackContext.error("连接失败");
                    } else {
                        // An empty status means the code was not recognized, which is reported as
                        // device not found.
                        String statusStr = printComponent.getPrinterStatus();
                        if (statusStr.equals("")) {
                            statusStr = "没有找到设备";
                        }
                        Toast.makeText(PrintPlugin.this.cordova.getActivity(), statusStr.equals("OK")?"设备连接成功,开始打印" : statusStr, Toast.LENGTH_SHORT).show();
                        // Only a case-insensitive "OK" goes on to print. Any other message ends
                        // the call with an error.
                        if (!statusStr.toUpperCase().equals("OK")) {
                            // 走到error后依然执行下面的代码，所以用else
                            callbackContext.error(statusStr);
                        } else {
                            // Prints the arguments saved by execute, because this Runnable runs
                            // long after execute returned.
                            PrintPlugin.this.print(PrintPlugin.this.data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Prints at once when already connected. Otherwise it starts the picker, and onActivityResult
     * continues the flow.
     */
    private void printerByQRPrint(final JSONArray args){
        if (!printComponent.getPrintPP_cpcl().isConnected()) {
            Intent intent = new Intent(this.cordova.getActivity(), PrinterActivity.class);
            this.cordova.startActivityForResult(this, intent, 0);
        } else {
            String statusStr = printComponent.getPrinterStatus();
            if (statusStr.equals("")) {
                statusStr = "没有找到设备";
            }
            if (!statusStr.toUpperCase().equals("OK")) {
                callbackContext.error(statusStr);
            } else {
                Toast.makeText(this.cordova.getActivity(), statusStr.equals("OK") ? "开始打印" : statusStr, Toast.LENGTH_SHORT).show();
                print(args);
            }
        }
    }

    /**
     * Every path that ends normally or with a JSONException disconnects. So the next job finds no
     * connection and goes through the picker again.
     */
    private void print(JSONArray data){
        try {
            PrinterUtil.parse(data,printComponent);
            // Checked after parse, so the page setup and flags are already applied when an empty
            // item list is rejected.
            if (data.getJSONArray(1).length() == 0){
                callbackContext.error("没有打印内容");
                printComponent.disconnect();
                return;
            }
            String callbackMsg = printComponent.print();
            if(callbackMsg.toUpperCase().equals("OK")){
                callbackContext.success("打印成功");
            }else{
                callbackContext.error("打印失败");
            }
            printComponent.disconnect();
            Toast.makeText(this.cordova.getActivity(), callbackMsg.toUpperCase().equals("OK")?"打印成功" : "打印失败", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            printComponent.disconnect();
            callbackContext.error("解析失败");
        }
    }
}
