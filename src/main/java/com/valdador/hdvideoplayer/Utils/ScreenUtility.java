package com.valdador.hdvideoplayer.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * This class has utility methods to retrieve device information/specifications
 * in a formatted way
 */

public class ScreenUtility {

    public static final String PIXEL = "pixel";
    public static final String DPI = "dpi";

    /**
     * Get device width in DPI or PIXEL
     */
    public static float getDeviceWidth(Context context, String type) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        // Stays -1 when type is neither PIXEL nor DPI.
        float deviceW = -1;

        // type must not be null; a switch on a null String throws NullPointerException.
        switch (type) {
            case PIXEL:
                deviceW = metrics.widthPixels;
                break;
            case DPI:
                // DPI gives the width in density-independent pixels.
                deviceW = metrics.widthPixels / metrics.density;
                break;
            default:
                break;
        }

        return deviceW;

    }

    /**
     * Get device height in DPI or PIXEL
     */
    public static float getDeviceHeight(Context context, String type) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        // Device specifications
        float deviceH = -1;

        // type must not be null; a switch on a null String throws NullPointerException. Any other
        // value returns -1.
        switch (type) {

            case PIXEL:
                deviceH = metrics.heightPixels;
                break;
            case DPI:
                deviceH = metrics.heightPixels / metrics.density;
                break;
            default:
                break;
        }

        return deviceH;

    }

}
