/*
 * Serializable base record for one media entry, holding the metadata fields read from a media
 * listing. Identity rests on the data path alone: equals and hashCode both ignore every other
 * field, so two items with the same path count as one in sets and maps. Subclasses supply
 * toJSONObject and can call toBaseJSONObject to write the shared keys.
 */
package com.valdador.hdvideoplayer.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaItem implements Serializable {
    private long _ID;
    private String title;
    private String name;
    private long size;
    private String dateAdded;
    private String mime;
    private String data;
    private String duration;

    /**
     * Only mediaType of these three is set by the full constructor; sizeReadable stays null and
     * dateAddedMillis stays 0 until their setters run.
     */
    private String mediaType;
    private String sizeReadable;
    private long dateAddedMillis;

    /**
     * Keys used for mediaType and sizeReadable in toBaseJSONObject.
     */
    public static final String MEDIA_TYPE = "media_type";
    public static final String SIZE_READABLE = "size_readable";

    public MediaItem() {
    }

    /**
     * Argument order differs from field order (name comes before title), and both are Strings, so
     * swapped arguments compile and store the wrong values.
     */
    public MediaItem(long _ID, String name, String title, String dateAdded, String duration, long size, String data, String mime, String mediaType) {
        this._ID = _ID;
        this.name = name;
        this.title = title;
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.size = size;
        this.data = data;
        this.mime = mime;
        this.mediaType = mediaType;
    }

    @Override
    public boolean equals(Object item) {
        // isAssignableFrom accepts any subclass, so items of two different subclasses with the
        // same data path are equal.
        if (item == null || !MediaItem.class.isAssignableFrom(item.getClass())) {
            return false;
        }
        final MediaItem mediaItem = (MediaItem)item;
        // Two items whose data are both null are equal.
        return (this.data == null ? mediaItem.data == null : this.data.equals(mediaItem.data));
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only data; a null path gives 0.
        return data == null ? 0 : data.hashCode();
    }

    public abstract JSONObject toJSONObject();

    /**
     * The keys HistoryUtility.getHistory reads back for every item. A null value is written as
     * JSONObject.NULL, since put would drop the key and the reader needs each one.
     */
    protected JSONObject toBaseJSONObject() {
        // dateAddedMillis is not written, so it is not part of this JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("_id", _ID);
            json.put("_display_name", JSONObject.wrap(name));
            json.put("title", JSONObject.wrap(title));
            json.put("date_added", JSONObject.wrap(dateAdded));
            json.put("duration", JSONObject.wrap(duration));
            json.put("_size", size);
            json.put(SIZE_READABLE, JSONObject.wrap(sizeReadable));
            json.put("_data", JSONObject.wrap(data));
            json.put("mime_type", JSONObject.wrap(mime));
            json.put(MEDIA_TYPE, JSONObject.wrap(mediaType));
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    public String getData() {
        return data;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public long getDateAddedMillis() {
        return dateAddedMillis;
    }

    public String getDuration() {
        return duration;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        return sizeReadable;
    }

    public String getTitle() {
        return title;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateAdded(String data) {
        this.dateAdded = data;
    }

    /**
     * Stored independently of dateAdded; nothing here derives one from the other.
     */
    public void setDateAddedMillis(long dateAddedMillis) {
        this.dateAddedMillis = dateAddedMillis;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeReadable(String sizeReadable) {
        this.sizeReadable = sizeReadable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long get_ID() {
        return _ID;
    }

    public void set_ID(long _ID) {
        this._ID = _ID;
    }
}
