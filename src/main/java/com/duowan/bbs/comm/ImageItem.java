package com.duowan.bbs.comm;

import java.io.Serializable;

/**
 * A picked picture. Two items with the same path are the same picture, so selections survive the
 * round trip through an Intent.
 */
public class ImageItem implements Serializable {
    public String path;
    /**
     * Sent as it is instead of being scaled down before upload.
     */
    public boolean isOriginal;

    public ImageItem(String path, boolean isOriginal) {
        this.path = path;
        this.isOriginal = isOriginal;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && (path == null ? ((ImageItem) o).path == null : path.equals(((ImageItem) o).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
