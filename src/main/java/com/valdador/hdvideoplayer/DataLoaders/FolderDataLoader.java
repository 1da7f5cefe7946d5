/*
 * Groups media items into folders by the parent directory of each item's file path, counting the
 * items and summing their sizes, and deletes folders by handing each path to MediaItemDataLoader.
 * The folders come back ordered by lowercase name.
 */
package com.valdador.hdvideoplayer.DataLoaders;

import android.content.Context;

import com.valdador.hdvideoplayer.Models.Folder;
import com.valdador.hdvideoplayer.Models.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderDataLoader {

    private MediaItemDataLoader mediaItemDataLoader;

    public FolderDataLoader(Context context) {
        mediaItemDataLoader = new MediaItemDataLoader(context);
    }

    /**
     * One folder for each directory that directly holds some of the items, with their count and
     * byte total, sorted by name.
     */
    public List<Folder> fetchFolders(List<MediaItem> mediaItems) {
        List<Folder> folders = new ArrayList<>();
        // The map keeps one Folder per directory path, while the list keeps first-seen order until
        // the sort.
        Map<String, Folder> foldersByPath = new HashMap<>();
        for (MediaItem mediaItem : mediaItems) {
            File directory = new File(mediaItem.getData()).getParentFile();
            Folder folder = foldersByPath.get(directory.getPath());
            if (folder == null) {
                // A new folder starts with zero items and zero bytes; the lines below then add
                // this item to it.
                folder = new Folder(directory.getPath(), directory.getName());
                foldersByPath.put(folder.getPath(), folder);
                folders.add(folder);
            }
            // E.g. Movies/a.mp4 of 1000 bytes and Movies/b.mp4 of 3000 bytes give one folder
            // Movies with 2 items and 4000 bytes.
            folder.setTotalVideos(folder.getTotalVideos() + 1);
            folder.setTotalSize(folder.getTotalSize() + mediaItem.getSize());
        }
        Collections.sort(folders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                return folder1.getName().toLowerCase().compareTo(folder2.getName().toLowerCase());
            }
        });
        return folders;
    }

    /**
     * Deletes the media directly in each folder, then the folder once it is empty.
     */
    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            mediaItemDataLoader.deleteMediaItemByFolder(folderPath);
        }
    }
}
