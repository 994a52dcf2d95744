/*
 * Collects CPCL drawing commands as GBK-encoded bytes in an in-memory label buffer and sends them
 * over one Bluetooth link, wrapped in a header and a PRINT trailer. The connect methods open the
 * link and record an optional name or model for printerType. pageSetup fixes the page size and
 * empties the buffer, and each draw method appends one or more CRLF-terminated command lines.
 * print puts the header and trailer around the buffer and writes the whole job in one send.
 * printerStatus and feed talk to the printer directly and leave the buffer untouched.
 */
package com.qr.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one CPCL label from the draw calls, asks the printer's status and sends the label
 * through one BluetoothPrinterLink. Arguments follow PrintComponent's order.
 */
public class PrintEngine {
    /**
     * Every text command is encoded in GBK, so a Chinese character costs two bytes both on the
     * wire and in textWidth.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Indexed by drawBarCode's type argument: 0 gives 128 and 4 gives EAN13, and any index outside
     * 0 to 8 falls back to 128.
     */
    private static final String[] BARCODE_KINDS = {"128", "39", "93", "CODABAR", "EAN13", "EAN8", "UPCA", "UPCE", "I2OF5"};

    private BluetoothPrinterLink link = new BluetoothPrinterLink();
    /**
     * Holds only the drawing commands of the current label, without header or PRINT. pageSetup
     * replaces it, and print reads it without clearing it, so printing twice sends the same
     * drawing twice.
     */
    private ByteArrayOutputStream label = new ByteArrayOutputStream();
    /**
     * Both stay 0 until pageSetup is called, which would give a header of height 0.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    private String printerName = null;
    private String printerModel = null;

    public boolean connect(String printer_address) {
        // Clearing before connecting keeps a name or model from an earlier connection from
        // outliving a reconnect; the overloads set theirs after this call returns.
        this.printerName = null;
        this.printerModel = null;
        return link.connect(printer_address, 3000);
    }

    public boolean connect(String printer_address, String printer_name) {
        boolean connected = connect(printer_address);
        // Stored whether or not the connection succeeded, so printerType reports it even after a
        // failed connect.
        this.printerName = printer_name;
        return connected;
    }

    public boolean connectEX(String printer_address, String printer_model) {
        boolean connected = connect(printer_address);
        this.printerModel = printer_model;
        return connected;
    }

    public boolean isConnected() {
        return link.connected;
    }

    public void disconnect() {
        link.disconnect();
    }

    public boolean sendCommand(String sCmd) {
        return link.writeText(sCmd);
    }

    public boolean sendCommand(byte[] bCmd) {
        return link.writeBytes(bCmd, 0, bCmd.length);
    }

    /**
     * Asks with ESC h and reads one status byte; the first set bit, in the order below, names it.
     */
    public String printerStatus() {
        // Nothing is sent while the link is down.
        if (!isConnected()) {
            return "Disconnected";
        }
        // Input is flushed before the query goes out, so a byte left over from earlier traffic is
        // not taken as this reply.
        link.flushInput();
        sendCommand(new byte[]{0x1B, 0x68});
        byte[] reply = new byte[1];
        // If no byte comes back within the 500 timeout, the result is NoResponse rather than a
        // status.
        if (!link.readBytes(reply, 1, 500)) {
            return "NoResponse";
        }
        // Cover open is checked first, so a reply of 0x0F reads as CoverOpened. 0x01 counts as
        // Printing only when none of 0x02, 0x04 or 0x08 is set.
        if ((reply[0] & 0x02) != 0) {
            return "CoverOpened";
        }
        if ((reply[0] & 0x04) != 0) {
            return "NoPaper";
        }
        if ((reply[0] & 0x08) != 0) {
            return "BatteryLow";
        }
        if ((reply[0] & 0x01) != 0) {
            return "Printing";
        }
        return "OK";
    }

    public String printerType() {
        if (printerModel != null) {
            return printerModel;
        }
        // Precedence is model, then name, then the device name the link reports.
        return printerName != null ? printerName : link.getDeviceName();
    }

    /**
     * Starts a new label: drawing made before is dropped.
     */
    public void pageSetup(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.label = new ByteArrayOutputStream();
    }

    /**
     * horizontal 1 keeps the page as set up, 0 swaps its width and height; skip 1 adds FORM.
     */
    public String print(int horizontal, int skip) {
        // The label buffer survives a disconnected print, so a print after reconnecting still
        // sends it.
        if (!isConnected()) {
            return "Disconnected";
        }
        // Any value other than 1 swaps the sides: a 400 by 300 setup with horizontal 0 gives
        // header height 400 and PAGE-WIDTH 300.
        int width = horizontal == 1 ? pageWidth : pageHeight;
        int height = horizontal == 1 ? pageHeight : pageWidth;
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        // The header fields are offset 0, a resolution of 200 by 200, the label height and one
        // copy, followed by the page width.
        write(job, "! 0 200 200 " + height + " 1\r\nPAGE-WIDTH " + width + "\r\n");
        byte[] drawing = label.toByteArray();
        job.write(drawing, 0, drawing.length);
        // When FORM is asked for, it sits after the drawing and before PRINT.
        write(job, (skip == 1 ? "FORM\r\n" : "") + "PRINT\r\n");
        // The whole job goes out in a single write, and only a failed write yields SendFailed.
        return sendCommand(job.toByteArray()) ? "OK" : "SendFailed";
    }

    public void feed() {
        // A zero-height label with FORM, sent straight to the printer without touching the label
        // buffer; the send result is ignored.
        sendCommand("! 0 200 200 0 1\r\nFORM\r\nPRINT\r\n");
    }

    public void drawBarCode(int x, int y, String content, int type, int rotate, int moduleWidth, int height) {
        String kind = type >= 0 && type < BARCODE_KINDS.length ? BARCODE_KINDS[type] : "128";
        // rotate 1 selects the vertical form and every other value prints horizontally. The 1
        // after the module width fills the ratio field with a fixed value, and the content goes
        // last.
        addLine((rotate == 1 ? "VBARCODE " : "BARCODE ") + kind + " " + moduleWidth + " 1 " + height + " " + x + " " + y + " " + content);
    }

    public void drawQrCode(int cellWidth, int errCorrection, String content, int cellMethod, int x, int y) {
        // errCorrection 0 to 3 picks L, M, Q or H, and anything else falls back to M.
        char level = errCorrection >= 0 && errCorrection < 4 ? "LMQH".charAt(errCorrection) : 'M';
        // cellMethod is written as the model number after M, and cellWidth as the unit size after
        // U.
        addLine("BARCODE QR " + x + " " + y + " M " + cellMethod + " U " + cellWidth);
        // The data line holds the level letter, then A and a comma before the content, e.g. HA,QR码
        // for level 3.
        addLine(level + "A," + content);
        addLine("ENDQR");
    }

    public void drawGraphic(int x, int y, int width, int height, Bitmap bmp) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bitmapBits(bmp, width, height)) {
            // Masking with 0xFF gives two uppercase hex digits even for negative bytes, e.g. 0xF3
            // rather than a sign-extended value.
            hex.append(String.format("%02X", b & 0xFF));
        }
        // The first field is the bytes per row, the width rounded up to whole bytes: 8 dots give 1
        // and 10 give 2.
        addLine("EG " + (width + 7) / 8 + " " + height + " " + x + " " + y + " " + hex);
    }

    public void drawGraphic2(int x, int y, int width, int height, Bitmap bmp) {
        // Written straight to the buffer instead of through addLine, because the raw bitmap bytes
        // must not go through GBK text encoding, which would change bytes that are not valid text.
        write(label, "CG " + (width + 7) / 8 + " " + height + " " + x + " " + y + " ");
        byte[] bits = bitmapBits(bmp, width, height);
        label.write(bits, 0, bits.length);
        write(label, "\r\n");
    }

    public void drawBox(int lineWidth, int x0, int y0, int x1, int y1) {
        // The argument order differs from BOX's own, where the line width comes last.
        addLine("BOX " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + lineWidth);
    }

    /**
     * Wraps the text into lines no wider than width; lines that start past y + height are dropped.
     */
    public void drawText(int x, int y, int width, int height, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
        // A character starts a new line only when the current line is not empty. Every line
        // therefore holds at least one character, even one wider than width, and an empty text
        // still yields one empty line.
        List<String> lines = new ArrayList<String>();
        String line = "";
        for (char c : text.toCharArray()) {
            if (!line.isEmpty() && textWidth(line + c, fontSize) > width) {
                lines.add(line);
                line = "";
            }
            line += c;
        }
        lines.add(line);
        // Example: ABCDEFGH in a width of 40 at size 1. Each Latin character is 12 dots, so ABC is
        // 36 and ABCD is 48, and the lines are ABC, DEF and GH.
        int lineHeight = 24 * magnification(fontSize);
        // With height 30 and line height 24, rows at offsets 0 and 24 are drawn and GH at 48 is
        // dropped. A negative height draws nothing.
        for (int row = 0; row < lines.size() && row * lineHeight <= height; row++) {
            drawText(x, y + row * lineHeight, lines.get(row), fontSize, rotate, bold, reverse, underline);
        }
    }

    public void drawText(int x, int y, String text, int fontSize, int rotate, int bold, boolean reverse, boolean underline) {
        int mag = magnification(fontSize);
        // Magnification, bold and underline are switched on for this one TEXT and off again after
        // it, in reverse order, so they never carry over to later commands.
        if (mag > 1) {
            addLine("SETMAG " + mag + " " + mag);
        }
        if (bold > 0) {
            addLine("SETBOLD " + bold);
        }
        if (underline) {
            addLine("UNDERLINE ON");
        }
        // Only 90, 180 and 270 pick a rotated command, and any other rotate value prints
        // unrotated.
        String command = rotate == 90 || rotate == 180 || rotate == 270 ? "TEXT" + rotate : "TEXT";
        // Font 24 at size 0 is fixed, and larger text comes only from SETMAG.
        addLine(command + " 24 0 " + x + " " + y + " " + text);
        if (reverse) {
            // The inverse line is as thick as the text is tall. Example: A标 at size 2 is 3 GBK
            // bytes, so its width is 12 × 3 × 2 = 72 dots and the line ends at x + 72 with
            // thickness 48.
            addLine("INVERSE-LINE " + x + " " + y + " " + (x + textWidth(text, fontSize)) + " " + y + " " + 24 * mag);
        }
        if (underline) {
            addLine("UNDERLINE OFF");
        }
        if (bold > 0) {
            addLine("SETBOLD 0");
        }
        if (mag > 1) {
            addLine("SETMAG 0 0");
        }
    }

    public void drawLine(int lineWidth, int x0, int y0, int x1, int y1, boolean dashed) {
        if (!dashed) {
            addLine("LINE " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + lineWidth);
            return;
        }
        // 8-dot dashes with 8-dot gaps, each dash its own LINE.
        double length = Math.hypot(x1 - x0, y1 - y0);
        // Dashes start every 16 dots along the line, and the last one is clipped at the end. From
        // (5,0) to (5,40) this gives dashes 0 to 8, 16 to 24 and 32 to 40.
        for (int start = 0; start < length; start += 16) {
            // Fractions of the true length split diagonal lines evenly along their slope, not
            // along x or y alone.
            double from = start / length;
            double to = Math.min(start + 8, length) / length;
            addLine("LINE " + along(x0, x1, from) + " " + along(y0, y1, from) + " " + along(x0, x1, to) + " " + along(y0, y1, to) + " " + lineWidth);
        }
    }

    /** The coordinate at this fraction of the way from one end to the other, to the nearest dot. */
    private static long along(int from, int to, double fraction) {
        // Math.round of a double returns a long, hence the return type. From 0 to 9 at 0.5 gives 0
        // + round(4.5) = 5.
        return from + Math.round((to - from) * fraction);
    }

    private static int magnification(int fontSize) {
        // Sizes below 2, including 0 and negatives, mean no magnification.
        return fontSize >= 2 ? fontSize : 1;
    }

    /**
     * 12 dots for each single-byte and 24 for each double-byte GBK character, times the magnification.
     */
    private static int textWidth(String text, int fontSize) {
        return 12 * text.getBytes(GBK).length * magnification(fontSize);
    }

    /**
     * The bitmap scaled to width by height, one bit a pixel, 1 where the luminance is under 128,
     * most significant bit first, each row padded to whole bytes.
     */
    private static byte[] bitmapBits(Bitmap bmp, int width, int height) {
        // Without filtering, each target pixel copies one source pixel: a 4 by 1 bitmap scaled to
        // 8 by 2 repeats each pixel twice across and once down.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, false);
        int bytesPerRow = (width + 7) / 8;
        byte[] bits = new byte[bytesPerRow * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = scaled.getPixel(col, row);
                // The weights 0.299, 0.587 and 0.114 are scaled by 1000 for integer math. White
                // gives 255 and no bit, black gives 0 and a set bit, and alpha is never read.
                int luminance = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
                if (luminance < 128) {
                    // Column 10 in a 2-byte row lands in byte 1 of that row with the mask 0x80 >>
                    // 2 = 0x20.
                    bits[row * bytesPerRow + col / 8] |= 0x80 >> (col % 8);
                }
            }
        }
        return bits;
    }

    private void addLine(String line) {
        write(label, line + "\r\n");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // String.getBytes with a Charset replaces characters GBK cannot map with the charset's
        // replacement bytes instead of throwing.
        byte[] bytes = text.getBytes(GBK);
        out.write(bytes, 0, bytes.length);
    }
}
