/*
 * Builds an immutable media record from the current cursor row in valueOf, tying it to the album
 * and row index the caller passes; isImage and isVideo classify the record by MIME type prefix.
 */
package cn.garmevio.albumlibs.model;

import android.database.Cursor;
import android.provider.MediaStore;

import cn.garmevio.albumlibs.loader.MediaLoader;

/**
 * 相册中的一个图片或视频
 */
public class Media {

    public final long id;
    public final String mimeType;
    public final String path;
    public final long size;
    /**
     * 视频时长（毫秒），图片为 0
     */
    public final long duration;
    /**
     * 所在相册，可为 <code>null</code>
     */
    public final Album album;
    /**
     * 在相册查询结果中的位置
     */
    public final int albumIndex;

    /**
     * Private, so valueOf is the only way to build one.
     */
    private Media(long id, String mimeType, String path, long size, long duration, Album album, int albumIndex) {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.album = album;
        this.albumIndex = albumIndex;
    }

    public static Media valueOf(Album album, int albumIndex, Cursor cursor) {
        // A missing duration column or an SQL NULL duration both give 0.
        int durationIndex = cursor.getColumnIndex(MediaLoader.COLUMN_DURATION);
        return new Media(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                durationIndex >= 0 && !cursor.isNull(durationIndex) ? cursor.getLong(durationIndex) : 0,
                album, albumIndex);
    }

    public boolean isImage() {
        // A null MIME type is neither image nor video; "image/jpeg" matches because only the
        // prefix is checked.
        return mimeType != null && mimeType.startsWith("image");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }
}
