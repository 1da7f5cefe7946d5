/*
 * Stand-in for the device's media provider (the media store and its scanner), which Robolectric
 * lacks. A ContentProvider for the authority "media" on SQLite: one files table, whose ids are
 * shared by every kind and whose media_type tells audio from video, and a video thumbnails table.
 * It answers query, insert and delete for external/video/media, external/audio/media,
 * external/file and external/video/thumbnails, with or without an id, and a delete removes the
 * files of the deleted rows as the device's provider does. scan() fills it as the device's
 * scanner would. The start command and the tests register it under "media".
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String FILES = "files";
    private static final String THUMBNAILS = "thumbnails";
    private static final String VIDEO = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    private static final String AUDIO = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] PATHS = {"external/video/media", "external/audio/media", "external/file", "external/video/thumbnails"};

    static {
        for (String video : new String[]{"mp4:video/mp4", "m4v:video/mp4", "3gp:video/3gpp", "webm:video/webm", "mkv:video/x-matroska", "avi:video/avi", "mov:video/quicktime"}) {
            MIME_TYPES.put(video.split(":")[0], video.split(":")[1]);
        }
        for (String audio : new String[]{"mp3:audio/mpeg", "m4a:audio/mp4", "aac:audio/aac", "ogg:audio/ogg", "wav:audio/x-wav", "flac:audio/flac"}) {
            MIME_TYPES.put(audio.split(":")[0], audio.split(":")[1]);
        }
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI("media", PATHS[i], 2 * i);
            MATCHER.addURI("media", PATHS[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + FILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, date_added INTEGER, duration INTEGER, resolution TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, _size INTEGER, mime_type TEXT, media_type INTEGER)");
        db.execSQL("CREATE TABLE " + THUMBNAILS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER)");
        return true;
    }

    /**
     * Adds a row for each audio or video file under the folder (kind and MIME type by extension,
     * title from the file name, size and date from the file, duration 0), and a thumbnail row for
     * each video, whose image is not drawn.
     */
    public static void scan(ContentResolver resolver, File folder) {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(resolver, file);
            } else {
                scanFile(resolver, file);
            }
        }
    }

    /**
     * The content URI of the file's row, made when the file is media and has none yet; null for
     * any other file.
     */
    public static Uri scanFile(ContentResolver resolver, File file) {
        String name = file.getName();
        String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        if (mime == null) {
            return null;
        }
        boolean video = mime.startsWith("video");
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor existing = resolver.query(table, new String[]{"_id"}, "_data=?", new String[]{file.getPath()}, null);
        try {
            if (existing.moveToFirst()) {
                return ContentUris.withAppendedId(table, existing.getLong(0));
            }
        } finally {
            existing.close();
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        values.put("date_added", file.lastModified() / 1000);
        values.put("duration", 0);
        values.put("_size", file.length());
        values.put("mime_type", mime);
        Uri uri = resolver.insert(table, values);
        if (video) {
            ContentValues thumbnail = new ContentValues();
            thumbnail.put("video_id", ContentUris.parseId(uri));
            thumbnail.put("_data", new File(System.getProperty("java.io.tmpdir"), "thumbnails/" + ContentUris.parseId(uri) + ".jpg").getPath());
            resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match == 0 || match == 2) {
            values.put("media_type", match == 0 ? VIDEO : AUDIO);
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        List<String> paths = new ArrayList<>();
        Cursor cursor = db.query(table(uri), new String[]{"_data"}, where, whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        int deleted = db.delete(table(uri), where, whereArgs);
        for (String path : paths) {
            new File(path).delete();
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in does not update");
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match / 2 == 3 ? THUMBNAILS : FILES;
    }

    /**
     * The kind of the URI's table, its id and the caller's selection, joined, their values added
     * to args in order.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        int match = MATCHER.match(uri);
        List<String> clauses = new ArrayList<>();
        if (match / 2 < 2) {
            clauses.add("media_type=?");
            args.add(match / 2 == 0 ? VIDEO : AUDIO);
        }
        if (match % 2 == 1) {
            clauses.add("_id=?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            clauses.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return clauses.isEmpty() ? null : String.join(" AND ", clauses);
    }
}
