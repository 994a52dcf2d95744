/*
 * Declares the native entry points of the printer library "QR386SDK", which the static initializer
 * loads once when the class is first initialized, before any of these methods can run.
 */
package com.qr.printer;

public class QRSDK {
    public static final String INFO = "devname(devname@mail.example)微信：devnameQQ: 00000000";
    /**
     * If the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and
     * initialization of this class fails.
     */
    static
    {
        // 加载打印机本地库
        System.loadLibrary("QR386SDK");
    }
    //****************************
    // 打印机初始化函数
    //****************************
    public static native int PrinterInit();
    //**************************************************************
    //函数说明：检测USB端口，用来判断USB端口连接了什么打印机。
    //函数输入：参数1为检测次数。
    //函数输出：返回一个整形数组，元素为各打印机的状态码。
    //**************************************************************
    public static native int[] CheckValidPrinter(int nTimes);
    //**************************************************************
    //函数说明：检测打印机是否正确。
    //函数输入：参数1为打印机名。
    //函数输出：打印机可用true，不可用false。
    //**************************************************************
    public static native boolean CheckPrinter(String lpPrinterName);
}
