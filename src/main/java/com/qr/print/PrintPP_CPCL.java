/*
 * Presents a printer API that forwards every call, with its arguments unchanged, to one private
 * PrintEngine and hands back whatever that engine returns. Connection, status, page setup, drawing
 * and printing therefore all act on whatever state that single engine keeps, so this class adds no
 * checks, conversions or ordering rules of its own.
 */
package com.qr.print;

import android.graphics.Bitmap;

public class PrintPP_CPCL {
    public final static String Version="2.2.2_20180320";
    public final static String Author="jdoe(jdoe@mail.example)  weixin: jdoe  QQ: 10000";

    /**
     * Created with this object and never replaced, so every call on one instance reaches the same
     * engine.
     */
    private PrintEngine printPP = new PrintEngine();

    /**
     * The two connect overloads and connectEX reach three separate engine methods, passing a name,
     * nothing, or a model along with the address.
     */
    public boolean connect(String printer_address, String printer_name) {
        return printPP.connect(printer_address, printer_name);
    }

    public boolean connect(String printer_address) {
        return printPP.connect(printer_address);
    }

    public boolean connectEX(String printer_address, String printer_model) {
        return printPP.connectEX(printer_address, printer_model);
    }

    public boolean isConnected() {
        return printPP.isConnected();
    }

    public void disconnect() {
        printPP.disconnect();
    }

    /**
     * Package-private, so raw commands, as a String or as bytes, can be sent only from within this
     * package.
     */
    boolean portSendCmd(String sCmd) {
        return printPP.sendCommand(sCmd);
    }

    boolean portSendCmd(byte[] bCmd) {
        return printPP.sendCommand(bCmd);
    }

    public String printerStatus() {
        return printPP.printerStatus();
    }

    public String printerType() {
        return printPP.printerType();
    }

    public void pageSetup(int pageWidth, int pageHeight) {
        printPP.pageSetup(pageWidth, pageHeight);
    }

    /**
     * Returns the engine's result string unchanged.
     */
    public String print(int horizontal, int skip) {
        return printPP.print(horizontal, skip);
    }

    public void feed() {
        printPP.feed();
    }

    public void drawBarCode(int x, int y, String content, int type, int rotate, int moduleWidth, int height) {
        printPP.drawBarCode(x, y, content, type, rotate, moduleWidth, height);
    }

    public void drawQrCode(int cellWidth, int errCorrection, String content, int cellMethod, int x, int y) {
        printPP.drawQrCode(cellWidth, errCorrection, content, cellMethod, x, y);
    }

    public void drawGraphic(int x, int y, int width, int height, Bitmap bmp) {
        printPP.drawGraphic(x, y, width, height, bmp);
    }

    public void drawGraphic2(int x, int y, int width, int height, Bitmap bmp) {
        printPP.drawGraphic2(x, y, width, height, bmp);
    }

    public void drawBox(int line_width, int x0, int y0, int x1, int y1) {
        printPP.drawBox(line_width, x0, y0, x1, y1);
    }

    public void drawText(int x, int y, int width, int height, String text, int font_size, int rotate, int bold, boolean reverse, boolean underline) {
        printPP.drawText(x, y, width, height, text, font_size, rotate, bold, reverse, underline);
    }

    public void drawText(int x, int y, String text, int font_size, int rotate, int bold, boolean reverse, boolean underline) {
        printPP.drawText(x, y, text, font_size, rotate, bold, reverse, underline);
    }

    public void drawLine(int line_width, int x0, int y0, int x1, int y1, boolean dash_line) {
        printPP.drawLine(line_width, x0, y0, x1, y1, dash_line);
    }
}
