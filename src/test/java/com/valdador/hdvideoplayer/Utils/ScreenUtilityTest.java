/*
 * Checks, in Robolectric on a 320 by 470 dp screen at hdpi, that ScreenUtility gives sizes in
 * pixels or dp as its second argument asks.
 */
package com.valdador.hdvideoplayer.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-hdpi")
public class ScreenUtilityTest {

    @Test
    public void sizesInPixelsOrInDensityIndependentUnits() {
        Context context = RuntimeEnvironment.getApplication();
        // hdpi is 1.5 pixels per dp, so 320 dp is 480 pixels; the 0.5 tolerance absorbs rounding.
        assertEquals(480f, ScreenUtility.getDeviceWidth(context, ScreenUtility.PIXEL), 0.5f);
        assertEquals(320f, ScreenUtility.getDeviceWidth(context, ScreenUtility.DPI), 0.5f);
        assertEquals(470f, ScreenUtility.getDeviceHeight(context, ScreenUtility.DPI), 0.5f);
    }
}
