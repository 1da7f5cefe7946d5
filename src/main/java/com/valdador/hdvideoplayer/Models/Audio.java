/*
 * A media item with artist, album and album id; toJSONObject adds artist and album to the base
 * fields, and JSONObject.wrap turns a null into JSONObject.NULL so the keys are still written.
 */
package com.valdador.hdvideoplayer.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends MediaItem {
    private String artist;
    private String album;
    private long albumId;

    public Audio() {
    }

    @Override
    public JSONObject toJSONObject() {
        // Starts from the shared fields so only the audio ones are added here.
        JSONObject json = toBaseJSONObject();
        try {
            json.put("artist", JSONObject.wrap(artist));
            json.put("album", JSONObject.wrap(album));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
