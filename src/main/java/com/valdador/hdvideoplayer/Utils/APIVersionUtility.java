/*
 * Tells whether the running platform's API level is Lollipop's or higher.
 */
package com.valdador.hdvideoplayer.Utils;

import android.os.Build;

public class APIVersionUtility {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
