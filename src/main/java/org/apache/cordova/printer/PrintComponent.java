/*
 * Wraps one PrintPP_CPCL job builder and keeps the page size, the padding and the print flags.
 * Line and frame calls add the padding origin (start_x, start_y) to their coordinates. Text and
 * barcode calls pass their coordinates through unchanged. PrinterUtil calls setCustomPage and the
 * draw methods while it parses a job. print then sends the job with the orientation and skip
 * flags, and disconnect ends the connection.
 */
package org.apache.cordova.printer;

import com.qr.print.PrintPP_CPCL;

public class PrintComponent {
    /**
     * These defaults hold until setCustomPage replaces them. With no padding they are also the
     * sizes that getWidth and getHeight report.
     */
    private static int DEFAULT_WIDTH = 600;
    private static int DEFAULT_HEIGHT = 1200;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int paddingTop = 0;
    private int paddingLeftAndRight = 0;
    private int start_x = 0;
    private int start_y = 0;
    private PrintPP_CPCL printPP_cpcl;
    /**
     * Passed as the first argument of print. PrinterUtil sets it to 1 unless the job asks for
     * printInVertical.
     */
    private int printInHorizontal = 0;
    /**
     * Either 1 or 0, set by setSkipToNextPart, and passed as the second argument of print.
     */
    private int needSkip = 0;
    public PrintComponent(){
        printPP_cpcl = new PrintPP_CPCL();
    }

    public PrintPP_CPCL getPrintPP_cpcl() {
        return printPP_cpcl;
    }

    /**
     * With the default width 600 and a side padding of 10, this gives 600 - 2*10 = 580.
     */
    public int getWidth() {
        // Usable width is the page width less the padding on both sides.
        return this.width - this.paddingLeftAndRight*2;
    }
    /**
     * Only the top padding is subtracted. With height 1200 and paddingTop 20, this gives 1180.
     */
    public int getHeight(){
        return this.height - this.paddingTop;
    }
    /**
     * Stores the size and sends it to the job builder at once. The padding is left unchanged.
     */
    public void setCustomPage(int width,int height){
        this.height = height;
        this.width = width;
        printPP_cpcl.pageSetup(width,height);
    }

    public void setSkipToNextPart(boolean skip){
        this.needSkip = skip?1:0;
    }

    /**
     * Only stores the values. Later line and frame calls pick them up, and the page setup is not
     * resent.
     */
    public void setPagePadding(int paddingLeftAndRight,int paddingTop){
        // The drawing origin is the padding.
        this.start_x = paddingLeftAndRight;
        this.start_y = paddingTop;
        this.paddingLeftAndRight = paddingLeftAndRight;
        this.paddingTop = paddingTop;
    }

    /**
     * The line ends at height - y, not at a fixed length. With y 50 and height 1200 it runs from
     * 50 to 1150, and both ends are then shifted by start_y.
     */
    public void drawVerticalLine(int lineWidth,int x,int y,boolean isDashed){
        this.drawLine(lineWidth,x,x,y,this.height-y,isDashed);
    }
    /**
     * As with vertical lines, the end is width - x. With x 20 and width 600 it runs from 20 to 580
     * before start_x is added.
     */
    public void drawHorizontalLine(int lineWidth,int x,int y,boolean isDashed){
        this.drawLine(lineWidth,x,this.width-x,y,y,isDashed);
    }

    /**
     * Both endpoints are offset by the padding origin, so callers give coordinates relative to the
     * padded area.
     */
    public void drawLine(int lineWidth,int x_start,int x_end,int y_start,int y_end,boolean isDashed){
        this.printPP_cpcl.drawLine(lineWidth,this.start_x+x_start,this.start_y+y_start,
                this.start_x+x_end,this.start_y+y_end,isDashed);
    }

    /**
     * The coordinates go to the job builder as given, without the padding offset.
     */
    public void drawInputText(String label,int x,int y,int width,int height, int font_size,int font_rotate,int font_bold_level,boolean is_font_reverse,boolean underline){
        this.printPP_cpcl.drawText(x,y,width,height,
                label,font_size,font_rotate,font_bold_level
                ,is_font_reverse,underline);
    }

    public void drawText(String label,int x,int y, int font_size,int font_rotate,int font_bold_level,boolean is_font_reverse,boolean underline){
        this.printPP_cpcl.drawText(x,y,label,font_size,font_rotate,font_bold_level
                ,is_font_reverse,underline);
    }

    /**
     * The boolean rotate becomes 1 or 0, and the arguments are reordered to the x, y, content,
     * type, rotate, width, height order of the job builder.
     */
    public void drawBarCode(String content,int width,int height,int x,int y,int type,boolean rotate){
        this.printPP_cpcl.drawBarCode(x,y,content,type,rotate?1:0,width,height);
    }

    public void drawFrame(int line_width){
        // The frame is the usable area.
        this.drawFrame(line_width,0,0,getWidth(),getHeight());
    }

    /**
     * Both corners are offset by the padding origin, like the line endpoints.
     */
    public void drawFrame(int line_width,int top_left_x,int top_left_y,int bottom_right_x,int bottom_right_y){
        this.printPP_cpcl.drawBox(line_width,this.start_x+top_left_x,this.start_y+top_left_y,this.start_x+bottom_right_x,this.start_y+bottom_right_y);
    }

    /**
     * Turns the library's status code into a user-facing message. Any code not listed leaves the
     * empty string, which PrintPlugin reports as device not found.
     */
    public String getPrinterStatus(){
        String status = "";
        switch (printPP_cpcl.printerStatus()) {
            case "OK":
                status = "OK";
                break;

            case "CoverOpened":
                status = "纸舱盖打开";
                break;

            case "NoPaper":
                status = "缺纸";
                break;

            case "Printing":
                status = "正在打印中";
                break;

            case "BatteryLow":
                status = "低电压";
                break;
        }
        return status;
    }

    /**
     * Returns the library's result string. PrintPlugin treats a case-insensitive "OK" as success.
     */
    public String print(){
        return this.printPP_cpcl.print(this.printInHorizontal,this.needSkip);
    }

    public void setPrintInHorizontal(int printInHorizontal){
        this.printInHorizontal = printInHorizontal;
    }

    public boolean isConnect(){
        return this.printPP_cpcl.isConnected();
    }
    public void disconnect(){
        this.printPP_cpcl.disconnect();
    }

}
