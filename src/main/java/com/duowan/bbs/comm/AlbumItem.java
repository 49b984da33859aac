/*
 * Holds the pictures found in one folder, with the folder path and a first image path that is set
 * on its own; the album name shown is derived from the folder path.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

/**
 * The pictures of one folder; the album is named after the folder.
 */
public class AlbumItem {
    public ArrayList<ImageItem> images = new ArrayList<>();
    private String albumDir;
    private String firstImagePath;

    public void setAlbumDir(String albumDir) {
        this.albumDir = albumDir;
    }

    public String getAlbumName() {
        // Keeps the text after the last '/'; for example "/sdcard/DCIM/Camera" gives "Camera". A
        // path with no '/' is returned whole, because lastIndexOf gives -1 and the substring
        // starts at 0.
        return albumDir.substring(albumDir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
