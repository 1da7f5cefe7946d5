/*
 * Pairs a media path string with its thumbnail Uri; equals and hashCode use only the path, so two
 * thumbs for the same path count as one in a set even when their Uris differ.
 */
package com.valdador.hdvideoplayer.Models;

import android.net.Uri;

public class MediaItemThumb {
    private String data;
    private Uri thumb;

    public MediaItemThumb() {
    }

    public MediaItemThumb(String data, Uri thumb) {
        this.data = data;
        this.thumb = thumb;
    }

    @Override
    public boolean equals(Object item) {
        // Any subclass instance passes this check, so equality crosses subclasses.
        if (item == null || !MediaItemThumb.class.isAssignableFrom(item.getClass())) {
            return false;
        }
        final MediaItemThumb mediaItemThumb = (MediaItemThumb)item;
        // Null paths on both sides compare equal.
        return (this.data == null ? mediaItemThumb.data == null : this.data.equals(mediaItemThumb.data));
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }

    public String getData() {
        return data;
    }

    public Uri getThumb() {
        return thumb;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setThumb(Uri thumb) {
        this.thumb = thumb;
    }
}
