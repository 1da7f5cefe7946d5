/*
 * A folder's path and display name, fixed at construction, plus a mutable item count and byte
 * total that start at zero and are filled in as media items are grouped.
 */
package com.valdador.hdvideoplayer.Models;

public class Folder {
    private String path;
    private String name;
    private int totalVideos;
    private long totalSize;

    public Folder(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }
}
