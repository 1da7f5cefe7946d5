/*
 * Reads video and audio rows from the device's external MediaStore, turns each into a Video or
 * Audio model, and removes media rows and folders. Two private query helpers run a
 * content-resolver query with a fixed projection, and two mappers walk the resulting cursor row by
 * row, reading columns by their position in that projection. The fetch methods pair each query
 * with its mapper, close the cursor, and return videos first, then audio. Both the folder filter
 * and the folder delete go through fetchMediaItemByFolder, which first checks the disk for
 * subdirectories to choose its SQL pattern.
 */
package com.valdador.hdvideoplayer.DataLoaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.Models.Video;
import com.valdador.hdvideoplayer.Utils.TimeAndDateUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaItemDataLoader {

    /**
     * Projection for the video query. getVideosFromCursor reads columns by their index in this
     * array, so reordering or inserting entries shifts every mapped field.
     */
    private String[] VIDEO_COLUMNS = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.RESOLUTION,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.MIME_TYPE
    };

    /**
     * Projection for the audio query, indexed the same way by getAudiosFromCursor: index 8 is SIZE
     * and index 10 is MIME_TYPE.
     */
    private String[] AUDIO_COLUMNS = {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DATE_ADDED,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.MIME_TYPE
    };

    private Context context;

    public MediaItemDataLoader(Context context) {
        // The application context is kept rather than the caller's, so a loader held longer than
        // an activity does not keep that activity alive.
        this.context = context.getApplicationContext();
    }

    private Cursor getAudioCursor(String selection, String[] selectionArgs, String sortOrder) {
        // The resolver may return null, so both callers check the cursor before mapping it.
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AUDIO_COLUMNS,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Consumes the cursor from its current position to the end without closing it; the caller owns
     * and closes it. An _ID that does not parse as a long throws NumberFormatException and aborts
     * the whole list.
     */
    private List<Audio> getAudiosFromCursor(Cursor cursor) {

        List<Audio> audios = new ArrayList<Audio>();

        while (cursor.moveToNext()) {

            Audio audio = new Audio();

            // Date, duration and size are read with getLong, which gives 0 for a null value, so
            // one row without them still lists.
            audio.set_ID(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[0]))));
            audio.setName(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[1])));
            audio.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[2])));
            // DATE_ADDED holds seconds, so it is multiplied by 1000 before formatting: a stored
            // 1500 becomes 1500000 ms.
            audio.setDateAdded(TimeAndDateUtility.humanReadableDate(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[3])) * 1000));
            audio.setDateAddedMillis(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[3])));
            // The duration is passed as the decimal text of the millisecond count, so 90000 is
            // passed as "90000".
            audio.setDuration(TimeAndDateUtility.parseTimeFromMilliseconds(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[4])))));
            audio.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[5])));
            audio.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[6])));
            audio.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[7])));
            audio.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[8])));
            audio.setSizeReadable(TimeAndDateUtility.humanReadableByteCount(cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[8])), false));
            audio.setData(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[9])));
            audio.setMime(cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_COLUMNS[10])));
            // Tags the item so callers holding a plain MediaItem can tell audio from video.
            audio.setMediaType("audio");

            audios.add(audio);
        }

        return audios;
    }

    private Cursor getVideoCursor(String selection, String[] selectionArgs, String sortOrder) {

        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_COLUMNS,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Mirrors getAudiosFromCursor for video rows, and the caller again closes the cursor.
     * RESOLUTION is stored as the provider's text, without parsing.
     */
    private List<Video> getVideosFromCursor(Cursor cursor) {

        List<Video> videos = new ArrayList<Video>();

		while (cursor.moveToNext()) {

			Video video = new Video();

			video.set_ID(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[0]))));
			video.setName(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[1])));
			video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[2])));
			video.setDateAdded(TimeAndDateUtility.humanReadableDate(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[3])) * 1000));
			video.setDateAddedMillis(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[3])));
			video.setDuration(TimeAndDateUtility.parseTimeFromMilliseconds(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[4])))));
			video.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[5])));
			video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[6])));
			video.setSizeReadable(TimeAndDateUtility.humanReadableByteCount(cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[6])), false));
			video.setData(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[7])));
			video.setMime(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_COLUMNS[8])));
            video.setMediaType("video");

            videos.add(video);
		}

        return videos;
    }

    /**
     * Looks only at direct children and stops at the first directory found. A path that is no
     * directory, or one that can't be listed, has none.
     */
    public Boolean checkIfContainsSubdirectories(String path) {

        boolean isSubdir = false;
        File files[] = null;
        File folder = new File(path);

        if (folder.isDirectory()) {
            files = folder.listFiles();
        }

        if (files != null) {
            for (File file : files) {

                if (file.isDirectory()) {
                    isSubdir = true;
                    break;
                }
            }
        }
        return isSubdir;
    }

    public boolean deleteMediaItemByFolder(String folderPath) {
        File folder = new File(folderPath);
        // Media rows are looked up only when the path is an existing directory, but the directory
        // delete below runs either way.
        if (folder.exists() && folder.isDirectory()) {
            List<MediaItem> mediaItems = fetchMediaItemByFolder(folderPath);
            for (MediaItem mediaItem : mediaItems) {
                File file = new File(mediaItem.getData());
                // Only rows whose file sits directly in the folder are removed. The parent is
                // compared case-insensitively, so a folderPath with a trailing slash matches
                // nothing.
                if (file.getParent().equalsIgnoreCase(folderPath)) {
                    // The Files table covers every media type, so one URI built from the row ID
                    // serves both videos and audio.
                    context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaItem.get_ID()), null, null);
                }
            }
        }
        // File.delete removes a directory only when it is empty, so any file left inside, media or
        // not, makes this return false.
        return folder.delete();
    }

    public void deleteVideos(List<Long> videoIds){
        for (Long videoId : videoIds) {
            // IDs go to the shared Files table, so any MediaStore ID works here, not just video
            // ones. An ID with no row deletes nothing.
            context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), videoId), null, null);
        }
    }

	/**
	 * Lists every external video, then every external audio item. No sort order is given, so each
	 * group comes in the provider's default order, and a null cursor just leaves that group out.
	 */
	public List<MediaItem> fetchAllMediaItems() {

        List<MediaItem> mediaItems = new ArrayList<MediaItem>();

        // prepare video list
		Cursor mCursor = getVideoCursor(null, null, null);
		if (mCursor != null) {
            mediaItems.addAll(getVideosFromCursor(mCursor));
            mCursor.close();
		}

        // prepare audios list
		Cursor aCursor = getAudioCursor(null, null, null);
		if (aCursor != null) {
            mediaItems.addAll(getAudiosFromCursor(aCursor));
            aCursor.close();
		}

		return mediaItems;
	}

    public List<MediaItem> fetchMediaItemByFolder(String folderPath){

        String looseSelection;
        String orginalSelection;
        String orginalSelectionNoSubdir;

        // The on-disk check chooses the pattern. When the folder has subdirectories, a second NOT
        // LIKE term drops media inside them. For "/sdcard/Movies", the file "/sdcard/Movies/a.mp4"
        // matches only "/sdcard/Movies/%". The file "/sdcard/Movies/Trip/b.mp4" also matches
        // "/sdcard/Movies/%/%" and is excluded.
        Boolean checkSubDirsExists = checkIfContainsSubdirectories(folderPath);

		String[] selectionArgs;
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();

		if (checkSubDirsExists) {
            // The video DATA constant names the data column shared through MediaColumns, so the
            // same clause also filters the audio table below.
            orginalSelection =  MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?";
            orginalSelectionNoSubdir = MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?";
            selectionArgs = new String[]{
                    folderPath + "/%",
                    folderPath + "/%/%"
            };
		} else {
            orginalSelection =  MediaStore.Video.Media.DATA + " LIKE ?";
            orginalSelectionNoSubdir = MediaStore.Video.Media.DATA + " LIKE ?";
            selectionArgs = new String[] {
                    folderPath + "/%"
            };
		}
        looseSelection = orginalSelection;

        // prepare videos list
		Cursor mCursor = getVideoCursor(looseSelection, selectionArgs, null);
		if (mCursor != null) {
            mediaItems.addAll(getVideosFromCursor(mCursor));
            mCursor.close();
		}

		// The audio query reuses the same clause and the same one or two patterns as the video
		// query.
		looseSelection = orginalSelectionNoSubdir;
		if (checkSubDirsExists) {
			selectionArgs = new String[] {
                    folderPath + "/%",
                    folderPath + "/%/%"
            };
		} else {
            selectionArgs = new String[] {
                    folderPath + "/%"
            };
		}

        // prepare audios list
        Cursor aCursor = getAudioCursor(looseSelection, selectionArgs, null);
		if (aCursor != null) {
            mediaItems.addAll(getAudiosFromCursor(aCursor));
            aCursor.close();
		}

		return mediaItems;
	}
}
