package com.qr.print;

import android.graphics.Bitmap;

/**
 * Thin facade: every call goes straight to one PrintEngine owned by this instance, so connection
 * state lives there.
 */
public class PrintPP_CPCL {
    public final static String Version="2.2.2_20180320";
    public final static String Author="jdoe(jdoe@mail.example)  weixin: jdoe  QQ: 10000";

    private PrintEngine printPP = new PrintEngine();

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
     * Package-private, so raw commands can be sent only from inside this package.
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

    /**
     * Page setup goes before the draw calls and print, which lay content out on that page.
     */
    public void pageSetup(int pageWidth, int pageHeight) {
        printPP.pageSetup(pageWidth, pageHeight);
    }

    public String print(int rotation, int offset) {
        return printPP.print(rotation, offset);
    }

    public void feed() {
        printPP.feed();
    }

    public void drawBarCode(int type, int ratio, String content, int barsWidth, int barsHeight, int x, int y) {
        printPP.drawBarCode(type, ratio, content, barsWidth, barsHeight, x, y);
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

    public void drawBox(int x, int y, int width, int height, int line_width) {
        printPP.drawBox(x, y, width, height, line_width);
    }

    public void drawText(int font_size, int font_type, int x, int y, String text, int horizontalScale, int verticalScale, int angle, boolean changeLine, boolean reverse) {
        printPP.drawText(font_size, font_type, x, y, text, horizontalScale, verticalScale, angle, changeLine, reverse);
    }

    public void drawText(int x, int y, String text, int extra_chars, int cols, int gap_width, boolean changeLine, boolean reverse) {
        printPP.drawText(x, y, text, extra_chars, cols, gap_width, changeLine, reverse);
    }

    public void drawLine(int x, int y, int width, int height, int type, boolean dash_line) {
        printPP.drawLine(x, y, width, height, type, dash_line);
    }
}
