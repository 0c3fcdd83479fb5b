/*
 * Reads media items from the Android media store for MediaCenter: single first-item lookups, one
 * item by path, and pages of an album. Each query builds a selection and an argument array whose
 * order must match its placeholders, chosen by whether the album is the all-media album and by the
 * AlbumConfig image, video and mp4 filters. Query exceptions are printed and treated as no cursor.
 * Rows whose file is missing or empty, and videos without a positive duration, are dropped after
 * reading. loadMedia still numbers every row, so an item's albumIndex is its position in the
 * newest-first query result.
 */
package cn.garmevio.albumlibs.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载媒体
 */
public class MediaLoader {

    /**
     * Column in the projection that carries a video's duration.
     */
    public static final String COLUMN_DURATION = "duration";

    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Every query that produces Media uses this projection, so Media.valueOf reads the same
     * columns from each cursor.
     */
    private static final String[] projection = new String[]{
            MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE, COLUMN_DURATION
    };
    private static final String selectionAlbumAll = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Images.Media.SIZE + ">0";
    private static final String selectionAlbumImage = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
    private static final String selectionAlbumVideo = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
    private static final String selectionAlbumImageAndMp4 = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR ("
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND (" + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=? OR "
            + MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?))) AND " + MediaStore.Images.Media.SIZE + ">0";
    /**
     * The video type is written into the text rather than bound, so only the four MIME types go
     * into the arguments, supplied by videoMimeTypeArgs.
     */
    private static final String selectionAlbumVideoAndMp4 = MediaStore.Files.FileColumns.MEDIA_TYPE
            + '=' + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            + " AND " + MediaStore.Images.Media.SIZE + ">0 AND ("
            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
            + MediaStore.Images.Media.MIME_TYPE + "=?)";
    /**
     * Placeholder order: image type, video type, file path, as built by argsForMediaTypesAndPath.
     */
    private static final String selectionItemAll = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.Files.FileColumns.DATA + "=? AND "
            + MediaStore.Images.Media.SIZE + ">0";
    private static final String selectionItemImage = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
    private static final String selectionItemVideo = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
    private static final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private static final String[] mediaTypeArgs = new String[]{
            String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO)
    };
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
     * Returns the shared static array itself, which is passed straight to the query as selection
     * arguments.
     */
    private static String[] videoMimeTypeArgs() {
        return videoMimeTypes;
    }

    private static String[] argsForMediaTypeAndPath(int type, String path) {
        return new String[]{String.valueOf(type), path};
    }

    private static String[] argsForMediaTypeBucketAndPath(
            int type, String bucketId, String path
    ) {
        return new String[]{String.valueOf(type), bucketId, path};
    }

    private static String[] argsForImagesVideosAndMp4() {
        final String[] args = new String[videoMimeTypes.length + 2];
        args[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(videoMimeTypes, 0, args, 2, videoMimeTypes.length);
        return args;
    }

    private static String[] argsForMediaTypeAndBucket(
            int type, String bucketId
    ) {
        return new String[]{String.valueOf(type), bucketId};
    }

    /**
     * The order matches the mixed-media bucket selection in getMedia: image type, video type,
     * bucket id, path.
     */
    private static String[] argsForBucketAndPath(String bucketId, String path) {
        return new String[]{
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), bucketId, path
        };
    }

    private static String[] argsForBucketMedia(String bucketId) {
        return new String[]{
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), bucketId
        };
    }

    /**
     * The bucket id comes first because the bucket mp4 selection in loadMedia starts with the
     * bucket test and writes the video type into the text.
     */
    private static String[] argsForBucketAndVideoMimes(String bucketId) {
        final String[] args = new String[videoMimeTypes.length + 1];
        args[0] = bucketId;
        System.arraycopy(videoMimeTypes, 0, args, 1, videoMimeTypes.length);
        return args;
    }

    /**
     * Order: bucket id, image type, video type, then the four MIME types, following the
     * placeholders of the bucket mixed-media mp4 selection.
     */
    private static String[] argsForBucketAndMimeTypes(String bucketId) {
        final String[] args = new String[videoMimeTypes.length + 3];
        args[0] = bucketId;
        args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        args[2] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(videoMimeTypes, 0, args, 3, videoMimeTypes.length);
        return args;
    }

    /**
     * Compares the text after the last dot, ignoring case, with mp4 and 3gp only: "clip.MP4"
     * passes, while "clip.3gpp" and a name ending in a dot do not.
     */
    private static boolean hasVideoExtension(String path) {
        boolean video = false;
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot + 1 < path.length()) {
            String extension = path.substring(dot + 1);
            if ("mp4".equalsIgnoreCase(extension) || "3gp".equalsIgnoreCase(extension)) {
                video = true;
            }
        }
        return video;
    }

    /**
     * 获取首个图片文件
     *
     * @return 文件地址或 <code>null</code>
     */
    public static String getFirstImage(Context context) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, sortOrder
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            int columnDataInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Rows come newest first; the first path whose file exists with a positive length
            // wins, and null is returned if no row qualifies.
            while (cursor.moveToNext()) {
                path = cursor.getString(columnDataInx);
                if (isFileExist(path)) {
                    break;
                } else {
                    path = null;
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 获取首个文件详情
     *
     * @return 文件详细信息或 <code>null</code>
     */
    @Nullable
    public static Media getFirstMedia(Context context) {
        Media media = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    filesUri, projection, selectionAlbumAll, mediaTypeArgs, sortOrder
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            int columnDataInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path;
            while (cursor.moveToNext()) {
                path = cursor.getString(columnDataInx);
                if (isFileExist(path)) {
                    media = Media.valueOf(null, 0, cursor);
                    // A video whose duration is 0 or less does not end the search, so the walk
                    // moves on to the next existing file.
                    if (!(media.isVideo() && media.duration <= 0)) {
                        break;
                    }
                }
            }
            cursor.close();
        }
        return media;
    }

    /**
     * 获取首个视频文件
     *
     * @return 文件地址或 <code>null</code>
     */
    public static String getFirstVideo(Context context) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, sortOrder
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            int columnDataInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                path = cursor.getString(columnDataInx);
                // Only an existing file with an mp4 or 3gp extension ends the search; any other
                // row resets path to null, so a walk that finds nothing returns null.
                if (isFileExist(path) && hasVideoExtension(path)) {
                    break;
                } else {
                    path = null;
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 获取相册下的指定文件，相册可以是全部照片的相册
     *
     * @return 响应的文件信息或 <code>null</code>
     */
    @Nullable
    public static Media getMedia(Context context, Album album, String path, MediaCenter.AlbumConfig config) {
        Media media = null;
        String selection, sortOrder = MediaLoader.sortOrder;
        String[] args;
        // The all-media album gets no bucket test, while other albums also match BUCKET_ID against
        // the album's id. Only the image and video filters shape this lookup; the mp4 setting is
        // not consulted.
        if (album.isAll()) {
            if (config.onlyShowImages()) {
                selection = selectionItemImage;
                args = argsForMediaTypeAndPath(FileColumns.MEDIA_TYPE_IMAGE, path);
            } else if (config.onlyShowVideos()) {
                selection = selectionItemVideo;
                args = argsForMediaTypeAndPath(FileColumns.MEDIA_TYPE_VIDEO, path);
            } else {
                selection = selectionItemAll;
                args = argsForMediaTypesAndPath(path);
            }
        } else {
            if (config.onlyShowImages()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Images.Media.BUCKET_ID
                        + "=? AND " + MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
                args = argsForMediaTypeBucketAndPath(FileColumns.MEDIA_TYPE_IMAGE, album.getId(), path);
            } else if (config.onlyShowVideos()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Images.Media.BUCKET_ID
                        + "=? AND " + MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
                args = argsForMediaTypeBucketAndPath(FileColumns.MEDIA_TYPE_VIDEO, album.getId(), path);
            } else {
                selection = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND  "
                        + MediaStore.Images.Media.BUCKET_ID + "=? AND " + MediaStore.Files.FileColumns.DATA + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
                args = argsForBucketAndPath(album.getId(), path);
            }
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(filesUri, projection, selection, args, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            // Only the first matching row is read, in newest-first order.
            if (cursor.moveToFirst()) {
                media = Media.valueOf(null, 0, cursor);
            }
            cursor.close();
        }
        return media;
    }

    /**
     * 检查某个文件是否存在，如果文件大小小于 1 byte 也视为无效文件
     */
    public static boolean isFileExist(String path) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    /**
     * 加载相应相册下的媒体文件
     *
     * @param start 照片在相册中的位置，范围为 [0, {@link Album#getCount() 相册总数 - 1}]，
     *              {@link Album#isAll() 全部照片} 相册有效长度为所用照片总数
     * @param count 加载数量，-1 表示全部加载
     */
    @NonNull
    public static List<Media> loadMedia(
            @NonNull Context context, @NonNull Album album, int start, int count,
            MediaCenter.AlbumConfig config
    ) {
        List<Media> medias = new ArrayList<>();

        String selection;
        String[] selectionValues;
        // Same filter choice as AlbumLoader.loadAlbum: images-only ignores the mp4 flag,
        // videos-only honours it, and mixed media keeps every image but restricts videos to the
        // listed MIME types.
        if (album.isAll()) {
            if (config.onlyShowImages()) {
                selection = selectionAlbumImage;
                selectionValues = argsForMediaType(FileColumns.MEDIA_TYPE_IMAGE);
            } else if (config.onlyShowVideos()) {
                if (config.onlyShowMp4()) {
                    selection = selectionAlbumVideoAndMp4;
                    selectionValues = videoMimeTypeArgs();
                } else {
                    selection = selectionAlbumVideo;
                    selectionValues = argsForMediaType(FileColumns.MEDIA_TYPE_VIDEO);
                }
            } else {
                if (config.onlyShowMp4()) {
                    selection = selectionAlbumImageAndMp4;
                    selectionValues = argsForImagesVideosAndMp4();
                } else {
                    selection = selectionAlbumAll;
                    selectionValues = mediaTypeArgs;
                }
            }
        } else {
            if (config.onlyShowImages()) {
                // Albums other than the all-media one add BUCKET_ID=?, so only rows from this
                // album's bucket fill the page.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Images.Media.BUCKET_ID
                        + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
                selectionValues = argsForMediaTypeAndBucket(
                        FileColumns.MEDIA_TYPE_IMAGE, album.getId()
                );
            } else if (config.onlyShowVideos()) {
                if (config.onlyShowMp4()) {
                    // Uses the same inlined video type as selectionAlbumVideoAndMp4 plus a bucket
                    // test, so the arguments are the bucket id followed by the MIME types.
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                            + '=' + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            + " AND  " + MediaStore.Images.Media.BUCKET_ID
                            + "=? AND " + MediaStore.Images.Media.SIZE + ">0 AND ("
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=?)";
                    selectionValues = argsForBucketAndVideoMimes(album.getId());
                } else {
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Images.Media.BUCKET_ID
                            + "=? AND " + MediaStore.Images.Media.SIZE + ">0";
                    selectionValues = argsForMediaTypeAndBucket(
                            FileColumns.MEDIA_TYPE_VIDEO, album.getId()
                    );
                }
            } else {
                if (config.onlyShowMp4()) {
                    // The bucket test comes first, then either the image type or the video type
                    // with one of the listed MIME types; argsForBucketAndMimeTypes supplies values
                    // in that order.
                    selection = MediaStore.Images.Media.BUCKET_ID + "=? AND ("
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR ("
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND ("
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                            + MediaStore.Images.Media.MIME_TYPE + "=?))) AND "
                            + MediaStore.Images.Media.SIZE + ">0";
                    selectionValues = argsForBucketAndMimeTypes(album.getId());
                } else {
                    selection = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND  "
                            + MediaStore.Images.Media.BUCKET_ID + "=? AND "
                            + MediaStore.Images.Media.SIZE + ">0";
                    selectionValues = argsForBucketMedia(album.getId());
                }
            }
        }

        Cursor cursor = null;
        try {
            // sortOrderWithLimit attaches the paging clause to the sort order.
            cursor = context.getContentResolver().query(
                    filesUri, projection, selection, selectionValues, sortOrderWithLimit(start, count)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            // Starting at start - 1 and incrementing before each row gives the first row the
            // position start. The counter advances for every row, kept or not: with start 20 and a
            // missing file in row 21, the list holds positions 20, 22 and so on, and MediaCenter
            // uses these as albumIndex for cache ranges and overlap checks.
            int itemCount = start - 1;
            String path;
            int columnDataInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                path = cursor.getString(columnDataInx);
                itemCount++;
                if (isFileExist(path)) {
                    Media media = Media.valueOf(album, itemCount, cursor);
                    if (!(media.isVideo() && media.duration <= 0)) {
                        medias.add(media);
                    }
                }
            }
            cursor.close();
        }

        return medias;
    }

    /**
     * The limit and offset are appended to the ORDER BY text because this query overload has no
     * limit parameter: start 50 with count 101 gives "date_added DESC limit 101 offset 50". Only a
     * count of exactly -1 means no limit.
     */
    private static String sortOrderWithLimit(int start, int count) {
        if (count == -1) {
            return sortOrder;
        } else {
            return sortOrder + " limit " + count + " offset " + start;
        }
    }

    /**
     * The order matches selectionItemAll: image type, video type, path.
     */
    private static String[] argsForMediaTypesAndPath(String path) {
        return new String[]{
                String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO), path
        };
    }
}
