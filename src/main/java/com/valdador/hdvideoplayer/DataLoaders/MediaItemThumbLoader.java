package com.valdador.hdvideoplayer.DataLoaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the media store's content URIs of files, album art and video thumbnails
 */
public class MediaItemThumbLoader {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static Uri getVideoContentUri(Context context, String path) {
        return getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri getAudioContentUri(Context context, String path) {
        return getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri getAudioAlbumArtContentUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    /**
     * The path of the video's thumbnail, or null when the store has none.
     */
    public static String getThumbnailPathForLocalFile(Context context, Uri videoUri) {
        return queryFirst(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                String.valueOf(ContentUris.parseId(videoUri)));
    }

    /**
     * The URI of the table's row whose file is at path, or null when there is none.
     */
    private static Uri getContentUri(Context context, Uri tableUri, String path) {
        String id = queryFirst(context, tableUri, MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA + "=?", path);
        return id == null ? null : ContentUris.withAppendedId(tableUri, Long.parseLong(id));
    }

    private static String queryFirst(Context context, Uri uri, String column, String selection, String arg) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, new String[]{arg}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
