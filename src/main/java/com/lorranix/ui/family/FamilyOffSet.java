/*
 * Converts the family tree's fixed dip sizes to pixels for the device's screen density. Each size
 * has a private dip value and a public pixel field. The pixel fields stay 0 until dip2pxAll runs,
 * so it has to be called before any layout reads them. scale is read once, from the application's
 * display metrics, when the class loads.
 */
package com.lorranix.ui.family;

import com.lorranix.EternalApp;
import com.lorranix.util.AppLog;

/**
 * view中比较重要的距离或者大小尺寸的单位处理
 */

public class FamilyOffSet {

    // view中比较重要的距离或者大小尺寸的单位处理
    // 公共参数
    public static int LINE_LENGTH_PX; // 线条长度
    /**
     * Each *_DIP value feeds the *_PX field of the same name in dip2pxAll; changing a dip value
     * has no effect on pixels that were already computed until dip2pxAll runs again.
     */
    private static int LINE_LENGTH_DIP = 20; // 线条长度

    public static int LINE_HALF_LENGTH_PX; // 线条一半长度
    private static int LINE_HALF_LENGTH_DIP = 10; // 线条一半长度

    public static int LINE_SPOUSE_CORNER_V_LENGHT_PX; // 线条长度，连接配偶的竖角垂直部分
    private static int LINE_SPOUSE_CORNER_V_LENGHT_DIP = 25; // 同上

    public static int LINE_DOWN_LENGTH_PX; // 下垂直方向的折角高度
    private static int LINE_DOWN_LENGTH_DIP = 35; // 同上

    public static int LINE_LONG_LENGTH_PX; // 连接父母线条的长度
    private static int LINE_LONG_LENGTH_DIP = 242;

    // 本人信息布局大小
    public static int HUSBAND_TEXTVIEW_WIDTH_PX; // 丈夫,孩子布局大小
    private static int HUSBAND_TEXTVIEW_WIDTH_DIP = 100; // 同上

    public static int HUSBAND_TEXTVIEW_HEIGHT_PX;
    private static int HUSBAND_TEXTVIEW_HEIGHT_DIP = 44;

    public static int WIFE_TEXTVIEW_WIDTH_PX; // 妻子布局大小
    private static int WIFE_TEXTVIEW_WIDTH_DIP = 100;

    public static int WIFE_TEXTVIEW_HEIGHT_PX;
    private static int WIFE_TEXTVIEW_HEIGHT_DIP = 44;

    public static int SPOUSE_OFFSET_LENGTH_PX; // 家人框和配偶之间距高
    private static int SPOUSE_OFFSET_LENGTH_DIP = 1;

    public static int FONT_SIZE_PX; // 字的大小
    private static int FONT_SIZE_DIP = 17;

    // 屏幕密度
    public static final float scale = EternalApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;

    /**
     * 将所有单位转成px
     */
    public static void dip2pxAll() {
        // 公共部分
        LINE_LENGTH_PX = dip2px(scale, LINE_LENGTH_DIP); // 线条长度
        // The int dip values here select the float overload of dip2px, because float is the more
        // specific widening target than double.
        LINE_HALF_LENGTH_PX = dip2px(scale, LINE_HALF_LENGTH_DIP); // 线条一半长度
        LINE_DOWN_LENGTH_PX = dip2px(scale, LINE_DOWN_LENGTH_DIP); // 下垂直方向的折角高度
        LINE_SPOUSE_CORNER_V_LENGHT_PX = dip2px(scale, LINE_SPOUSE_CORNER_V_LENGHT_DIP); // 线条长度，连接配偶的竖角垂直部分
        LINE_LONG_LENGTH_PX = dip2px(scale, LINE_LONG_LENGTH_DIP); // 连接父母线条的长度
        // 本人信息布局大小
        HUSBAND_TEXTVIEW_WIDTH_PX = dip2px(scale, HUSBAND_TEXTVIEW_WIDTH_DIP); // 丈夫,孩子布局大小
        HUSBAND_TEXTVIEW_HEIGHT_PX = dip2px(scale, HUSBAND_TEXTVIEW_HEIGHT_DIP);
        WIFE_TEXTVIEW_WIDTH_PX = dip2px(scale, WIFE_TEXTVIEW_WIDTH_DIP); // 妻子布局大小
        WIFE_TEXTVIEW_HEIGHT_PX = dip2px(scale, WIFE_TEXTVIEW_HEIGHT_DIP);
        SPOUSE_OFFSET_LENGTH_PX = dip2px(scale, SPOUSE_OFFSET_LENGTH_DIP); // 家人框和配偶之间距高
        FONT_SIZE_PX = dip2px(scale, FONT_SIZE_DIP);
        // Logs every computed pixel size and the density, so the results can be checked per
        // device.
        AppLog.i("MMM", "LINE_LENGTH_PX = " + LINE_LENGTH_PX + "  LINE_HALF_LENGTH_PX =" + LINE_HALF_LENGTH_PX + "  LINE_LONG_LENGTH_PX = "
                + LINE_LONG_LENGTH_PX + "  HUSBAND_TEXTVIEW_WIDTH_PX =" + HUSBAND_TEXTVIEW_WIDTH_PX + "  HUSBAND_TEXTVIEW_HEIGHT_PX = "
                + HUSBAND_TEXTVIEW_HEIGHT_PX + "  WIFE_TEXTVIEW_WIDTH_PX = " + WIFE_TEXTVIEW_WIDTH_PX + "  WIFE_TEXTVIEW_HEIGHT_PX = "
                + WIFE_TEXTVIEW_HEIGHT_PX + " scale = " + scale);

    }

    /**
     * Adds 0.5 and then truncates, which rounds positive values to the nearest pixel: 20 dip at
     * scale 1.5 gives 30.5 and so 30, 25 dip gives 38.0 and so 38, and 17 dip at 2.75 gives 47.25
     * and so 47.
     */
    public static int dip2px(float scale, float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding as the float version, computed in double precision for callers that pass a
     * double.
     */
    public static int dip2px(float scale, double dpValue) {
        return (int) (dpValue * scale + 0.5);
    }

}
