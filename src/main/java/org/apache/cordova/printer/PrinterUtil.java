/*
 * Turns a JSON job into drawing calls on a PrintComponent. Element 0 of the array is an object of
 * page settings, and element 1 is an array of items. Each item's "type" is matched
 * case-insensitively to one of the private parse methods. Items with no type or an unknown type
 * are skipped without error. Missing optional keys take defaults, some of which come from the
 * component's current usable size.
 */
package org.apache.cordova.printer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class PrinterUtil {

    /**
     * A missing "width" or "height" keeps the component's current usable size. With no padding
     * that is 600 by 1200, but padding already set reduces it before it is stored as the new page
     * size.
     */
    public static void parse(JSONArray params,PrintComponent printComponent) throws JSONException {
            JSONObject baseInfo = params.getJSONObject(0);
            printComponent.setCustomPage(getIntInJSON(baseInfo, "width",printComponent.getWidth()), getIntInJSON(baseInfo, "height",printComponent.getHeight()));
            printComponent.setSkipToNextPart(getBooleanInJSON(baseInfo, "skipToNextPart"));
            // The flag is inverted: printInVertical true gives 0, and a missing or false value
            // gives 1.
            printComponent.setPrintInHorizontal(getBooleanInJSON(baseInfo, "printInVertical")?0:1);
            JSONArray data = params.getJSONArray(1);
            // getJSONObject throws JSONException for an element that is not an object, which ends
            // the whole parse.
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                if (item.has("type")) {
                    switch (item.getString("type").toUpperCase(Locale.ROOT)){
                        case "LINE":
                            parseLine(item,printComponent);
                            break;
                        case "BOX":
                            parseBox(item,printComponent);
                            break;
                        case "TEXT":
                            parseText(item,printComponent);
                            break;
                        case "BARCODE":
                            parseBarcode(item,printComponent);
                            break;
                        case "QRCODE":
                            parseQRCode(item,printComponent);
                            break;
                        case "INPUT_TEXT":
                            parseInputText(item,printComponent);
                            break;
                    }
                }
            }
    }

    /**
     * A missing key gives false. A value that org.json cannot read as a boolean throws
     * JSONException.
     */
    private static boolean getBooleanInJSON(JSONObject item,String key) throws JSONException {
        return item.has(key) ? item.getBoolean(key) : false;
    }
    /**
     * A missing key gives defaultVal. A present value that is not numeric throws JSONException.
     */
    private static int getIntInJSON(JSONObject item,String key,int defaultVal) throws JSONException {
        return item.has(key) ? item.getInt(key) : defaultVal;
    }

    /**
     * "text" is required, and getString throws JSONException when it is absent. The other keys
     * fall back to a 50 by 20 box at 0, 0.
     */
    private static void parseInputText(JSONObject item,PrintComponent printer) throws JSONException{
        int x_start = getIntInJSON(item, "x_start",0);
        int y_start = getIntInJSON(item, "y_start",0);
        int width = getIntInJSON(item, "width",50);
        int height = getIntInJSON(item, "height",20);
        int font_size = getIntInJSON(item, "font_size",0);
        int rotate = getIntInJSON(item, "rotate",0);
        // The boolean is_bold becomes bold level 1 or 0, so no other level can be requested from
        // JSON.
        int bold_level = getBooleanInJSON(item, "is_bold") ? 1 : 0;
        boolean is_font_reverse = getBooleanInJSON(item, "is_reverse");
        boolean underline = getBooleanInJSON(item, "is_underline");
        printer.drawInputText(
                item.getString("text"),
                x_start,
                y_start,
                width,
                height,
                font_size,
                rotate,
                bold_level,
                is_font_reverse,
                underline);
    }

    private static void parseQRCode(JSONObject item,PrintComponent printer) throws JSONException {
        // 二维码暂不绘制，只读取坐标
        getIntInJSON(item, "x_start",0);
        getIntInJSON(item, "y_start",0);
    }

    /**
     * The defaults are width 3, height 30 and type 0. The text is required and becomes the barcode
     * content.
     */
    private static void parseBarcode(JSONObject item,PrintComponent printer) throws JSONException {
        int x_start = getIntInJSON(item, "x_start",0);
        int y_start = getIntInJSON(item, "y_start",0);
        int width = getIntInJSON(item, "width",3);
        int height = getIntInJSON(item, "height",30);
        int barCodeType = getIntInJSON(item, "barcode_type",0);
        boolean rotate = getBooleanInJSON(item, "rotate");
        printer.drawBarCode(
                item.getString("text"),
                width,
                height,
                x_start,
                y_start,
                barCodeType,
                rotate);
    }

    /**
     * The same defaults as input text, but with no box size, and the text is required.
     */
    private static void parseText(JSONObject item,PrintComponent printer) throws JSONException{
        int x_start = getIntInJSON(item, "x_start",0);
        int y_start = getIntInJSON(item, "y_start",0);
        int font_size = getIntInJSON(item, "font_size",0);
        int rotate = getIntInJSON(item, "rotate",0);
        int bold_level = getBooleanInJSON(item, "is_bold") ? 1 : 0;
        boolean is_font_reverse = getBooleanInJSON(item, "is_reverse");
        boolean underline = getBooleanInJSON(item, "is_underline");
        printer.drawText(
                item.getString("text"),
                x_start,
                y_start,
                font_size,
                rotate,
                bold_level,
                is_font_reverse,
                underline);
    }

    /**
     * A missing corner defaults to the usable width or height. So a box item with no coordinates
     * frames the whole padded area, as drawFrame(line_width) does.
     */
    private static void parseBox(JSONObject item,PrintComponent printer) throws JSONException {
        int top_left_x = getIntInJSON(item, "top_left_x",0);
        int top_left_y = getIntInJSON(item, "top_left_y",0);
        int bottom_right_x = getIntInJSON(item,
                "bottom_right_x",printer.getWidth());
        int bottom_right_y = getIntInJSON(item,
                "bottom_right_y",printer.getHeight());
        int lineWidth = getIntInJSON(item, "lineWidth",2);
        printer.drawFrame(
                lineWidth,
                top_left_x,
                top_left_y,
                bottom_right_x,
                bottom_right_y);
    }

    /**
     * A missing end keeps the line straight. A vertical line keeps x_start and runs to the usable
     * height. A horizontal one keeps y_start and runs to the usable width, so
     * {"x_start":10,"y_start":40} on a 600-wide page draws (10,40) to (600,40) before padding is
     * added.
     */
    private static void parseLine(JSONObject item,PrintComponent printer) throws JSONException {
        int x_start = getIntInJSON(item, "x_start",0);
        int y_start = getIntInJSON(item, "y_start",0);
        boolean isVertical = getBooleanInJSON(item, "is_vertical");
        int x_end = getIntInJSON(item,"x_end",
                isVertical ? x_start:printer.getWidth());
        int y_end = getIntInJSON(item,"y_end",
                isVertical ? printer.getHeight():y_start);
        int lineWidth = getIntInJSON(item, "lineWidth",2);
        boolean isDashed = getBooleanInJSON(item, "is_dashed");
        printer.drawLine(lineWidth, x_start, x_end, y_start, y_end, isDashed);
    }

}
