package com.valdador.hdvideoplayer.MediaPlayerViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that sizes itself for a screen size mode ("Fit Screen", "Crop", "Stretch",
 * "100%") and zooms in steps from the mode's own size.
 */
public class ResizeableSurfaceView extends SurfaceView {

    private static final int ZOOM_STEP = 10;

    private String mScreenSize;
    private int mModeWidth;
    private int mModeHeight;
    private int mZoomPercentage = 100;

    public ResizeableSurfaceView(Context context) {
        super(context);
    }

    public ResizeableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fit Screen keeps the whole video inside the area and Crop fills the area, both keeping the
     * aspect ratio; Stretch takes the area itself and 100% the video's own pixels. A video of no
     * known size leaves the surface as it is.
     */
    public void adjustSize(float areaWidth, float areaHeight, int videoWidth, int videoHeight, String screenSize) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float widthScale = areaWidth / videoWidth;
        float heightScale = areaHeight / videoHeight;
        switch (screenSize) {
            case "Crop":
                widthScale = heightScale = Math.max(widthScale, heightScale);
                break;
            case "Stretch":
                break;
            case "100%":
                widthScale = heightScale = 1f;
                break;
            default:
                widthScale = heightScale = Math.min(widthScale, heightScale);
                break;
        }
        mScreenSize = screenSize;
        mModeWidth = Math.round(videoWidth * widthScale);
        mModeHeight = Math.round(videoHeight * heightScale);
        mZoomPercentage = 100;
        setSize(mModeWidth, mModeHeight);
    }

    /**
     * One step up for "z_in", one down for "z_out", from the size of the given mode.
     */
    public void zoomVideo(float areaWidth, float areaHeight, int videoWidth, int videoHeight, String screenSize, String type) {
        if (!screenSize.equals(mScreenSize)) {
            adjustSize(areaWidth, areaHeight, videoWidth, videoHeight, screenSize);
        }
        if ("z_in".equals(type)) {
            mZoomPercentage += ZOOM_STEP;
        } else if ("z_out".equals(type) && mZoomPercentage > ZOOM_STEP) {
            mZoomPercentage -= ZOOM_STEP;
        }
        setSize(mModeWidth * mZoomPercentage / 100, mModeHeight * mZoomPercentage / 100);
    }

    public int getZoomPercentage() {
        return mZoomPercentage;
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
