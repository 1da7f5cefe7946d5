package com.valdador.hdvideoplayer.Utils;

import android.content.Context;

import com.valdador.hdvideoplayer.Models.Audio;
import com.valdador.hdvideoplayer.Models.MediaItem;
import com.valdador.hdvideoplayer.Models.Video;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has utility methods to add/remove/get items in history
 */

public class HistoryUtility {

    // File internal name
    private static final String HISTORY = "history";


    /**
     * Remove item at a specific position
     */
    public static void removeItemAt(Context context, int itemAt) {

        // JSON array of items
        JSONArray array = new JSONArray();

        // Retrieve the list of items previously added to history
        List<MediaItem> itemsList = getHistory(context);

        // If there's elements and the one requested to remove is a valid one
        if(itemsList != null && itemsList.size() >= (itemAt + 1)) {

            // Remove the item at the requested position
            itemsList.remove(itemAt);

            // Add the new list in the array
            for(MediaItem item: itemsList) array.put(item.toJSONObject());

            // Write down the new JSONArray to the file
            writeJSONArrayToFile(context, array);

        }

    }

    /**
     * Add a new item at history
     */
    public static void addItem(Context context, MediaItem item) {

        // JSON array of items
        JSONArray array = new JSONArray();

        // Create a jsonObject
        JSONObject newItem = item.toJSONObject();

        // Retrieve the list of items previously added to history
        List<MediaItem> itemsList = getHistory(context);

        // If there's elements
        if(itemsList != null && itemsList.size() != 0) {

            // Avoid duplicate items
            if(itemsList.contains(item)) return;

            // Limit history to 10 elements
            if(itemsList.size() < 10) { itemsList.add(0, item); }
            else { itemsList.remove(9); itemsList.add(0, item); }

            // Add the old list in the array
            for(MediaItem oldItem: itemsList) array.put(oldItem.toJSONObject());

        } else {
            // With no history yet there is nothing to deduplicate or trim, so the file gets this
            // single item.
            array.put(newItem);
        }

        // Write down the new JSONArray to the file
        writeJSONArrayToFile(context, array);

    }

    /**
     * Get an array list of items
     * @return Null if no object was found in history, else return filled list
     */
    public static List<MediaItem> getHistory(Context context) {

        // List of items
        List<MediaItem> itemsList = new ArrayList<>();

        // Returns null when the file is missing or holds an empty array. A read or parse error
        // instead returns the items built so far, possibly an empty list, so callers must handle
        // both null and empty.
        try {

            // File input stream
            FileInputStream fis = context.openFileInput(HISTORY);

            // Buffered input stream
            BufferedInputStream bfs = new BufferedInputStream(fis);

            // Bytes buffer, decoded as UTF-8 once all are read
            ByteArrayOutputStream saved = new ByteArrayOutputStream();

            // While there are bytes to read
            while (bfs.available() != 0) { saved.write(bfs.read()); }

            // Close streams
            fis.close();
            bfs.close();

            // The final JSON array
            JSONArray array = new JSONArray(saved.toString("UTF-8"));

            // If elements were written
            if(array.length() > 0) {


                // Items come back in file order; addItem inserts at index 0, so the newest entry
                // is first.
                for(int i = 0; i < array.length(); i++) {

                    MediaItem media;

                    // Any media_type other than "video", including a misspelled one, is read as
                    // audio.
                    if(array.getJSONObject(i).getString(MediaItem.MEDIA_TYPE).equals("video")) { media = new Video(); }
                    else { media = new Audio(); }

                    // Update media information item
                    if(media instanceof Video) {

                        // These keys must match what toJSONObject writes. A missing key makes
                        // getString throw JSONException, and every later item is dropped.
                        media.set_ID(array.getJSONObject(i).getInt("_id"));
                        media.setName(array.getJSONObject(i).getString("_display_name"));
                        media.setTitle(array.getJSONObject(i).getString("title"));
                        media.setDateAdded(array.getJSONObject(i).getString("date_added"));
                        media.setDuration(array.getJSONObject(i).getString("duration"));
                        ((Video) media).setResolution(array.getJSONObject(i).getString("resolution"));
                        media.setSize(array.getJSONObject(i).getLong("_size"));
                        media.setSizeReadable(array.getJSONObject(i).getString(MediaItem.SIZE_READABLE));
                        media.setData(array.getJSONObject(i).getString("_data"));
                        media.setMime(array.getJSONObject(i).getString("mime_type"));
                        media.setMediaType("video");

                    // Update media information item
                    } else {

                        media.set_ID(array.getJSONObject(i).getInt("_id"));
                        media.setName(array.getJSONObject(i).getString("_display_name"));
                        media.setTitle(array.getJSONObject(i).getString("title"));
                        media.setDateAdded(array.getJSONObject(i).getString("date_added"));
                        media.setDuration(array.getJSONObject(i).getString("duration"));
                        ((Audio) media).setArtist(array.getJSONObject(i).getString("artist"));
                        ((Audio) media).setAlbum(array.getJSONObject(i).getString("album"));
                        media.setSize(array.getJSONObject(i).getLong("_size"));
                        media.setSizeReadable(array.getJSONObject(i).getString(MediaItem.SIZE_READABLE));
                        media.setData(array.getJSONObject(i).getString("_data"));
                        media.setMime(array.getJSONObject(i).getString("mime_type"));
                        media.setMediaType("audio");

                    }

                    // The entry is added only after all its fields parsed, so a failing entry is
                    // never half-filled.
                    itemsList.add(media);
                }

            } else {

                // An empty array is reported as null, the same as "no history file".
                itemsList = null;

            }

        } catch (FileNotFoundException e) {

            // No history file yet is normal on first use and is not logged.
            itemsList = null;

        } catch (IOException | JSONException e) {

            e.printStackTrace();

        }

        return itemsList;

    }

    /**
     * Write a jsonArray to file
     */
    private static void writeJSONArrayToFile(Context context, JSONArray array) {

        // Write to file
        try {

            // MODE_PRIVATE replaces the whole file, so every write must carry the full list, never
            // only the change.
            FileOutputStream fos = context.openFileOutput(HISTORY, Context.MODE_PRIVATE);
            fos.write(array.toString().getBytes("UTF-8"));
            fos.close();

        } catch (IOException e) { e.printStackTrace(); }

    }

}
