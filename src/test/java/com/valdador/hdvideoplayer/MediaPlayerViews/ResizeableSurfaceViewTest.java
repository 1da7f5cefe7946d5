/*
 * Tests how ResizeableSurfaceView sets its layout size for a 1000x1000 display area and a 1600x900
 * video in each screen mode, and how zoom steps scale that size by ten percent at a time.
 */
package com.valdador.hdvideoplayer.MediaPlayerViews;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeableSurfaceViewTest {

    private final ResizeableSurfaceView surface = new ResizeableSurfaceView(RuntimeEnvironment.getApplication());

    private String sizeIn(String screenSize) {
        // Passes a 1000x1000 area and a 1600x900 video; adjustSize writes its result into the
        // view's layout params.
        surface.adjustSize(1000, 1000, 1600, 900, screenSize);
        return size();
    }

    private String size() {
        ViewGroup.LayoutParams params = surface.getLayoutParams();
        return params.width + "x" + params.height;
    }

    @Test
    public void eachModeSizesTheSurface() {
        // Layout params must exist before adjustSize can set their width and height.
        surface.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        // Fit Screen keeps the shape inside the area: 1000 × 900 / 1600 = 562.5, rounded to 563;
        // Crop fills the height instead: 1000 × 1600 / 900 ≈ 1777.8, rounded to 1778.
        assertEquals("1000x563", sizeIn("Fit Screen"));
        assertEquals("1778x1000", sizeIn("Crop"));
        assertEquals("1000x1000", sizeIn("Stretch"));
        assertEquals("1600x900", sizeIn("100%"));
        // A video of size zero leaves the previous 1600x900 size in place.
        surface.adjustSize(1000, 1000, 0, 0, "Crop");
        assertEquals("1600x900", size());
    }

    @Test
    public void zoomStepsFromTheModesOwnSize() {
        surface.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        // One step in gives 110% of the 100% size, 1760x990; two steps out reach 90%, 1440x810.
        surface.zoomVideo(1000, 1000, 1600, 900, "100%", "z_in");
        assertEquals(110, surface.getZoomPercentage());
        assertEquals("1760x990", size());
        surface.zoomVideo(1000, 1000, 1600, 900, "100%", "z_out");
        surface.zoomVideo(1000, 1000, 1600, 900, "100%", "z_out");
        assertEquals("1440x810", size());
        // Switching to Stretch restarts from that mode's own size, so one step in gives 110% of
        // 1000x1000 rather than 100% from the earlier 90%.
        surface.zoomVideo(1000, 1000, 1600, 900, "Stretch", "z_in");
        assertEquals(110, surface.getZoomPercentage());
        assertEquals("1100x1100", size());
    }
}
