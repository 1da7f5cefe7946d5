/*
 * Fills row_media_item rows for SelectableAdapter with a media item's title, duration and readable
 * size, taken from its getters as they are; inflating, selection and highlighting stay in the base
 * class.
 */
package com.valdador.hdvideoplayer.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.R;

import java.util.List;

public class MediaItemsAdapter extends SelectableAdapter<MediaItem> {

    public MediaItemsAdapter(Context context, List<MediaItem> mediaItems) {
        super(context, mediaItems, R.layout.row_media_item);
    }

    /**
     * Called from onBindViewHolder after the row's background has been set.
     */
    @Override
    protected void bindRow(View row, MediaItem mediaItem) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(mediaItem.getTitle());
        ((TextView) row.findViewById(R.id.tv_duration)).setText(mediaItem.getDuration());
        ((TextView) row.findViewById(R.id.tv_size)).setText(mediaItem.getSizeReadable());
    }
}
