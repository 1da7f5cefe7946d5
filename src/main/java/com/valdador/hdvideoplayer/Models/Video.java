/*
 * A media item with a resolution string; toJSONObject extends the base fields with it, wrapping a
 * null as JSONObject.NULL so the key is still written.
 */
package com.valdador.hdvideoplayer.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends MediaItem {
    private String resolution;

    public Video() {
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = toBaseJSONObject();
        try {
            json.put("resolution", JSONObject.wrap(resolution));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
