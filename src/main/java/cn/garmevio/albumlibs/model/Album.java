/*
 * Holds one album row from a media cursor: valueOf reads the bucket id, cover path and name, and
 * addCount lets callers raise the count after construction.
 */
package cn.garmevio.albumlibs.model;

import android.database.Cursor;
import android.provider.MediaStore;

import cn.garmevio.albumlibs.loader.AlbumLoader;

/**
 * 相册：一个 bucket，或 id 为 {@link #ALBUM_ID_ALL} 的全部照片相册
 */
public class Album {

    /**
     * The id "-1"; isAll compares ids to it with equals, so a null id is never the all-photos
     * album.
     */
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private final String id;
    private final String coverPath;
    private final String displayName;
    /**
     * Not final, so rows counted as one item each can be summed through addCount.
     */
    private int count;

    public Album(String id, String coverPath, String displayName, int count) {
        this.id = id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * One row per bucket. Without the count column, the row stands for one item.
     */
    public static Album valueOf(Cursor cursor) {
        // getColumnIndex gives -1 when the count column is absent, which selects a count of 1; the
        // other three columns throw IllegalArgumentException if missing.
        int countIndex = cursor.getColumnIndex(AlbumLoader.COLUMN_COUNT);
        return new Album(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)),
                countIndex >= 0 ? cursor.getInt(countIndex) : 1);
    }

    public String getId() {
        return id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCount() {
        return count;
    }

    public void addCount(int more) {
        count += more;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }
}
