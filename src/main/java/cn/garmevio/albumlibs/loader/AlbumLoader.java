/*
 * Builds the album list for MediaCenter from one media-store query over external files. loadAlbum
 * picks a selection and a matching argument array from the AlbumConfig filters, then groups the
 * newest-first rows by bucket id into Album objects. sortAlbums moves the Camera and DCIM albums
 * to the front, and an all-media album can be placed before them. Each argument helper must list
 * its values in the same order as the placeholders of the selection it is paired with.
 */
package cn.garmevio.albumlibs.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import androidx.annotation.NonNull;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载相册
 */
public final class AlbumLoader {

    public static final String COLUMN_COUNT = "count";
    /**
     * The files table of the external volume holds images and videos together, so one query can
     * return both media types.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Each result row is one item; loadAlbum groups the rows by bucket, newest first, so an
     * album's cover is its newest item and its count the number of its rows.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA
    };
    // The provider (Android 10+) rejects GROUP BY in a selection: the rows are grouped in loadAlbum.
    private static final String GROUP_BY_BUCKET = "";
    /**
     * Placeholders: image type, then video type, bound from mediaTypeArgs; rows with size 0 are
     * left out.
     */
    private static final String selectionAll = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0" + GROUP_BY_BUCKET;
    private static final String selectionImage = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0" + GROUP_BY_BUCKET;
    private static final String selectionVideo = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0" + GROUP_BY_BUCKET;
    /**
     * Placeholder order: image type, video type, then the four MIME types, matching
     * argsForImagesVideosAndMp4.
     */
    private static final String selectionImageAndMp4 = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR ("
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND (" + MediaStore.MediaColumns.MIME_TYPE + "=? OR " + MediaStore.MediaColumns.MIME_TYPE + "=? OR "
            + MediaStore.MediaColumns.MIME_TYPE + "=? OR " + MediaStore.MediaColumns.MIME_TYPE + "=?))) AND " + MediaStore.MediaColumns.SIZE + ">0" + GROUP_BY_BUCKET;
    /**
     * Placeholder order: video type, then the four MIME types, matching argsWithVideoMimeTypes.
     */
    private static final String selectionVideoAndMp4 = MediaStore.Files.FileColumns.MEDIA_TYPE
            + "=? AND (" + MediaStore.MediaColumns.MIME_TYPE
            + "=? OR " + MediaStore.MediaColumns.MIME_TYPE
            + "=? OR " + MediaStore.MediaColumns.MIME_TYPE
            + "=? OR " + MediaStore.MediaColumns.MIME_TYPE
            + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0" + GROUP_BY_BUCKET;
    private static final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private static final String[] mediaTypeArgs = new String[]{
            String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
    };
    // 相机拍摄照片所在的相册名称
    private static final String CAMERA_ALBUM = "Camera";
    // 系统 DCIM 相册名称
    private static final String DCIM_ALBUM = "DCIM";
    // 仅保留以下 mime-type 的视频
    private static final String[] videoMimeTypes = new String[]{
            "video/avc",
            "video/mp4v-es",
            "video/mp4",
            "video/3gpp"
    };

    private static String[] argsForMediaType(int type) {
        return new String[]{String.valueOf(type)};
    }

    /**
     * @see #videoMimeTypes
     */
    private static String[] argsWithVideoMimeTypes(int type) {
        // With the four MIME types this yields a five-element array: the media type followed by
        // the types in declared order.
        final String[] item = new String[videoMimeTypes.length + 1];
        item[0] = String.valueOf(type);
        System.arraycopy(videoMimeTypes, 0, item, 1, videoMimeTypes.length);
        return item;
    }

    private static String[] argsForImagesVideosAndMp4() {
        final String[] item = new String[videoMimeTypes.length + 2];
        item[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        item[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(videoMimeTypes, 0, item, 2, videoMimeTypes.length);
        return item;
    }

    /**
     * 分相册加载媒体，分相册之后不需要根据相册过滤文件
     *
     * @return 加载成功返回相册列表，否则返回的列表为空
     */
    @NonNull
    public static List<Album> loadAlbum(Context context, MediaCenter.AlbumConfig config) {
        List<Album> albums = new ArrayList<>();

        String path = "", selection;
        String[] args;
        // The branch order sets precedence: images-only ignores the mp4 flag, videos-only honours
        // it, and for mixed media the flag keeps every image but limits videos to the listed MIME
        // types.
        if (config.onlyShowImages()) {
            args = argsForMediaType(FileColumns.MEDIA_TYPE_IMAGE);
            selection = selectionImage;
        } else if (config.onlyShowVideos()) {
            if (config.onlyShowMp4()) {
                args = argsWithVideoMimeTypes(FileColumns.MEDIA_TYPE_VIDEO);
                selection = selectionVideoAndMp4;
            } else {
                args = argsForMediaType(FileColumns.MEDIA_TYPE_VIDEO);
                selection = selectionVideo;
            }
        } else if (config.onlyShowMp4()) {
            args = argsForImagesVideosAndMp4();
            selection = selectionImageAndMp4;
        } else {
            selection = selectionAll;
            args = mediaTypeArgs;
        }

        // An exception from this query is not caught here and reaches the caller.
        Cursor cursor = context.getContentResolver().query(filesUri, projection, selection, args, sortOrder);

        int count = 0;
        boolean addAllAlbum = config.isAddAllAlbum();
        if (cursor != null) {
            Map<String, Album> buckets = new HashMap<>();
            // Rows arrive newest first, so the first row of each bucket becomes its Album and
            // fixes that album's place in the list; later rows of the same bucket only add their
            // counts. The map gives fast lookup by id while the list keeps the order.
            while (cursor.moveToNext()) {
                Album album = Album.valueOf(cursor);
                Album bucket = buckets.get(album.getId());
                if (bucket != null) {
                    bucket.addCount(album.getCount());
                } else {
                    buckets.put(album.getId(), album);
                    albums.add(album);
                }
            }
            sortAlbums(albums);
            if (addAllAlbum) {
                for (Album album : albums) {
                    // The all-media count is the sum of the per-bucket counts, and its cover is
                    // the path of the very first row, the newest item overall.
                    count += album.getCount();
                }
                if (cursor.moveToFirst()) {
                    int columnDataInx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    path = cursor.getString(columnDataInx);
                }
            }
            cursor.close();
        }
        // The all-media album is added even when the cursor is null, then with its initial path
        // and a count of 0. It is inserted at index 0 after sorting, so it stays ahead of Camera
        // and DCIM.
        if (addAllAlbum) {
            String name = config.getAllAlbumName();
            albums.add(0, new Album(Album.ALBUM_ID_ALL, path, name, count));
        }
        return albums;
    }

    /**
     * Trace: [A, DCIM, B, Camera] becomes [DCIM, A, B, Camera] and then [Camera, DCIM, A, B]. When
     * several albums share a name, only the last one found is moved.
     */
    private static void sortAlbums(List<Album> albums) {
        if (albums.isEmpty()) {
            return;
        }
        // 强行将带相机和 DCIM 的相册排在前面
        int dcimIndex = -1, cameraIndex = -1;
        for (int i = 0; i < albums.size(); i++) {
            Album tmp = albums.get(i);
            String name = tmp.getDisplayName();
            if (CAMERA_ALBUM.equals(name)) {
                cameraIndex = i;
            } else if (DCIM_ALBUM.equals(name)) {
                dcimIndex = i;
            }
        }

        if (dcimIndex > -1) {
            Album tmp = albums.get(dcimIndex);
            albums.remove(dcimIndex);
            albums.add(0, tmp);
        }

        if (cameraIndex > -1) {
            // Moving DCIM to the front shifts every album that stood before its old slot one place
            // right, so a Camera index below dcimIndex is bumped: [Camera, A, DCIM] becomes [DCIM,
            // Camera, A], and Camera is then found at 1.
            if (cameraIndex < dcimIndex) {
                cameraIndex++;
            }
            Album tmp = albums.get(cameraIndex);
            albums.remove(cameraIndex);
            albums.add(0, tmp);
        }
    }
}
