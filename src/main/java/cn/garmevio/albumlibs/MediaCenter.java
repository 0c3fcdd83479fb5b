/*
 * Keeps one process-wide cache of album lists and a sliding window of media for a photo picker,
 * read from the Android media store through AlbumLoader and MediaLoader. getAlbums must run first,
 * because it fills the album list that findAlbum, the window loaders and shouldLoadMedia all index
 * into. getMedias and loadMoreMedias replace cachedMedias with a fresh slice and record in
 * selectedAlbumIndex which album it belongs to. shouldLoadMedia uses the cached albumIndex range
 * to decide whether a requested position still lies inside that slice. Any config setter that
 * changes a value drops both caches, so later reads reload under the new settings.
 */
package cn.garmevio.albumlibs;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.PermissionChecker;

import cn.garmevio.albumlibs.loader.AlbumLoader;
import cn.garmevio.albumlibs.loader.MediaLoader;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取相册和媒体
 */
public final class MediaCenter {

    /**
     * Values for AlbumConfig.mediaType set through setMediaType; AlbumConfig only compares against
     * MEDIA_IMAGE and MEDIA_VIDEO, so any other value takes the same loader branches as MEDIA_ALL.
     */
    public static final int MEDIA_ALL = 0;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * release sets it back to null.
     */
    @Nullable
    private static volatile MediaCenter instance;

    /**
     * Position in albums of the album whose media sit in cachedMedias; shouldLoadMedia compares
     * the album at this position with the requested one by reference, and clearAlbum resets it to
     * 0.
     */
    private int selectedAlbumIndex = 0;
    private Context context;

    // 缓存配置
    private int cacheSize;
    /**
     * Distance, in albumIndex steps, from either end of the cached window at which shouldLoadMedia
     * asks for a reload.
     */
    private int cacheGap;

    // 缓存的相册数据
    private List<Album> albums;

    // 缓存的照片数据
    private List<Media> cachedMedias;

    // 相册配置信息
    private AlbumConfig albumConfig;

    /**
     * 是否有读媒体数据的权限
     */
    private boolean permissionGranted;

    public MediaCenter(Context context) {
        // Keeping the application context means the singleton does not retain whatever component
        // was passed in.
        this.context = context.getApplicationContext();
        // With 101, loadMediaWindow starts at index - 50 (101 / 2 = 50 in integer division) and
        // reads 101 items, so the centre index has 50 items on each side.
        cacheSize = 101;
        cacheGap = 5;

        cachedMedias = new ArrayList<>();
        albums = new ArrayList<>();

        albumConfig = new AlbumConfig();
    }

    /**
     * 清空所有缓存数据
     */
    private void clearAll() {
        clearCache();
        clearAlbum();
    }

    /**
     * 检查读媒体权限
     */
    public static boolean checkPermission(Context context) {
        // A real query is tried only when the runtime permission is granted; any exception it
        // throws is printed and the method returns false.
        if (PermissionChecker.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PermissionChecker.PERMISSION_GRANTED) {
            Cursor cursor = null;
            try {
                // 查询一次媒体库，确认确实可以读取媒体记录
                ContentResolver resolver = context.getContentResolver();
                // The cursor is opened only to prove the query succeeds; its rows are never read,
                // and the finally block closes it whether or not the query threw.
                cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null
                );
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * 获取首张图片的路径或 <code>null</code>
     */
    @Nullable
    public static String getFirstImage(Context context) {
        // These static helpers check permission on every call, since no instance and no cached
        // permission result are involved.
        if (!checkPermission(context)) {
            return null;
        }
        return MediaLoader.getFirstImage(context);
    }

    /**
     * 获取首张图片/视频的详情或 <code>null</code>
     */
    @Nullable
    public static Media getFirstMedia(Context context) {
        if (!checkPermission(context)) {
            return null;
        }
        return MediaLoader.getFirstMedia(context);
    }

    /**
     * 获取首个视频的路径或 <code>null</code>
     */
    @Nullable
    public static String getFirstVideo(Context context) {
        if (!checkPermission(context)) {
            return null;
        }
        return MediaLoader.getFirstVideo(context);
    }

    /**
     * The unsynchronized test skips locking once the instance exists; the second test inside the
     * lock stops two threads that both saw null from each building an instance. Only the first
     * caller's context is kept.
     */
    public static MediaCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaCenter.class) {
                if (instance == null) {
                    instance = new MediaCenter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only a positive result is remembered; a denial is checked again on the next call, so a
     * permission granted later takes effect without a new instance.
     */
    private boolean hasPermission() {
        if (!permissionGranted) {
            permissionGranted = checkPermission(context);
        }
        return permissionGranted;
    }

    /**
     * 清空相册列表
     */
    public void clearAlbum() {
        albums.clear();
        // Resetting the index keeps it from pointing past the now empty list; shouldLoadMedia then
        // sees an index at or past the size and asks for a reload.
        selectedAlbumIndex = 0;
    }

    /**
     * 清空照片缓存
     */
    public void clearCache() {
        cachedMedias.clear();
    }

    /**
     * 获取所有相册数据
     */
    @NonNull
    public List<Album> getAlbums() {
        if (!hasPermission()) {
            return new ArrayList<>();
        }
        // Albums load lazily once and are reused until clearAlbum or a config change empties the
        // list; a new list is returned so callers cannot alter the cache.
        if (albums.isEmpty()) {
            albums.addAll(AlbumLoader.loadAlbum(context, albumConfig));
        }
        return new ArrayList<>(albums);
    }

    /**
     * 获取所有媒体信息
     */
    @WorkerThread
    public List<Media> getAllMedias(Album album) {
        if (!hasPermission()) {
            return new ArrayList<>();
        }
        // findAlbum falls back to the first cached album and yields null only when getAlbums has
        // not filled the list; the count of -1 loads every item with no limit clause.
        Album selectedAlbum = findAlbum(album);
        if (selectedAlbum == null) {
            return new ArrayList<>();
        }
        return MediaLoader.loadMedia(context, selectedAlbum, 0, -1, albumConfig);
    }

    /**
     * 获取照片缓存数据的结束角标（缓存的最后一张照片角标）
     */
    public int getCacheEndIndex() {
        // An empty cache reports 0, the same value as a cache whose last item sits at position 0.
        if (cachedMedias.isEmpty()) {
            return 0;
        } else {
            // albumIndex is the row position that MediaLoader.loadMedia assigned and counts
            // skipped rows too, so the end index can be larger than start + size - 1.
            return cachedMedias.get(cachedMedias.size() - 1).albumIndex;
        }
    }

    /**
     * 获取预加载照片数据的缓存间隙
     */
    public int getCacheGap() {
        return cacheGap;
    }

    /**
     * 获取照片缓存数量
     */
    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * 获取照片缓存数据的开始角标（缓存的第一张照片角标）
     */
    public int getCacheStartIndex() {
        if (cachedMedias.isEmpty()) {
            return 0;
        } else {
            return cachedMedias.get(0).albumIndex;
        }
    }

    /**
     * 在缺省相册中获取指定路径的文件
     */
    @Nullable
    public Media getMedia(Album album, String path) {
        if (!hasPermission()) {
            return null;
        }
        Album selectedAlbum = findAlbum(album);
        if (selectedAlbum == null) {
            return null;
        }
        // The file must exist with a positive length before the media store is queried for it.
        if (!MediaLoader.isFileExist(path)) {
            return null;
        }
        return MediaLoader.getMedia(context, selectedAlbum, path, albumConfig);
    }

    /**
     * Adding loadSize / 2 here and subtracting it again in loadMediaWindow makes index the first
     * item of the window rather than its centre: index 10 with loadSize 20 gives centre 20 and
     * start 20 - 10 = 10. A non-positive loadSize falls back to cacheSize.
     */
    public List<Media> getMedias(Album album, int index, int loadSize) {
        if (loadSize <= 0) {
            loadSize = cacheSize;
        }
        return loadMediaWindow(album, index + loadSize / 2, loadSize);
    }

    /**
     * 设置是否仅加载 mp4 格式的视频
     *
     * @return true - 值发生变更
     */
    public boolean isOnlyMp4(boolean onlyMp4) {
        // clearAll runs before the flag changes, so no album or media cached under the old filter
        // survives.
        if (albumConfig.onlyMp4 != onlyMp4) {
            clearAll();
            albumConfig.onlyMp4 = onlyMp4;
            return true;
        }
        return false;
    }

    /**
     * 加载一段照片数据，并去除开头与缓存数据重复的照片
     */
    public List<Media> loadMoreMedias(Album album, int index, int count) {
        if (!hasPermission()) {
            return new ArrayList<>();
        }
        Album selectedAlbum = findAlbum(album);
        if (selectedAlbum == null) {
            return new ArrayList<>();
        }
        // Looked up before loading, while selectedAlbumIndex is updated only after the new slice
        // is in hand.
        int newAlbumIndex = albums.indexOf(selectedAlbum);
        // 防止页码越界，index为图片顺序在相应分类相册里的位置，最小为0
        int startIndex = index < 0 ? 0 : index;
        List<Media> medias = MediaLoader.loadMedia(context, selectedAlbum, startIndex, count, albumConfig);

        int cacheCount = cachedMedias.size();
        int loadCount = medias.size();
        // Overlap is possible only when the last cached position is at or past the first loaded
        // one; then the leading run of loaded items already in the cache is dropped, stopping at
        // the first new item. Example: the cache ends at 99 and a load from 95 returns 95..120, so
        // 95..99 are removed and 100..120 remain.
        if (cacheCount > 0 && loadCount > 0 &&
                cachedMedias.get(cacheCount - 1).albumIndex >= medias.get(0).albumIndex) {
            // 去除重复项
            List<Media> duplicates = new ArrayList<>();
            for (Media media : medias) {
                int lastIndex = cachedMedias.lastIndexOf(media);
                if (lastIndex >= 0) {
                    duplicates.add(media);
                } else {
                    break;
                }
            }
            if (!duplicates.isEmpty()) {
                medias.removeAll(duplicates);
            }
        }
        // The cache is replaced, not extended, by the new items; an empty result leaves the old
        // cache in place while selectedAlbumIndex still moves to the requested album.
        if (!medias.isEmpty()) {
            // 缓存数据
            cachedMedias.clear();
            cachedMedias.addAll(medias);
        }
        selectedAlbumIndex = newAlbumIndex;
        return medias;
    }

    public void release() {
        // After release this object has no context; the next getInstance call builds a new
        // instance.
        clearAll();
        context = null;
        instance = null;
    }

    /**
     * 设置是否在相册列表中添加一个全部照片的相册
     *
     * @return true - 值发生变更
     */
    public boolean setAddAllAlbum(boolean addAllAlbum) {
        if (albumConfig.addAllAlbum != addAllAlbum) {
            clearAll();
            albumConfig.addAllAlbum = addAllAlbum;
            return true;
        }
        return false;
    }

    /**
     * 设置添加的 “全部照片” 的相册的名字
     *
     * @return true - 值发生变更
     */
    public boolean setAllAlbumName(String allAlbumName) {
        // A null argument never equals the stored name, so it clears the caches and stores null.
        if (!albumConfig.allAlbumName.equals(allAlbumName)) {
            clearAll();
            albumConfig.allAlbumName = allAlbumName;
            return true;
        }
        return false;
    }

    /**
     * 设置预加载照片数据的缓存间隙
     */
    public void setCacheGap(int cacheGap) {
        // Non-positive values are ignored and the previous gap is kept.
        if (cacheGap > 0) {
            this.cacheGap = cacheGap;
        }
    }

    /**
     * 设置照片缓存数量
     */
    public void setCacheSize(int cacheSize) {
        if (cacheSize > 0) {
            this.cacheSize = cacheSize;
        }
    }

    /**
     * 设置加载媒体文件的类型，取值为 {@link #MEDIA_ALL}、{@link #MEDIA_IMAGE} 或 {@link #MEDIA_VIDEO}
     *
     * @return true - 值发生变更
     */
    public boolean setMediaType(int type) {
        if (albumConfig.mediaType != type) {
            clearAll();
            albumConfig.mediaType = type;
            return true;
        }
        return false;
    }

    /**
     * 检查是否需要加载照片数据
     */
    public boolean shouldLoadMedia(Album album, int albumIndex) {
        // A reload is forced when nothing is cached, when selectedAlbumIndex is past the album
        // list, or when the cached slice belongs to another album object.
        if (cachedMedias.isEmpty() || selectedAlbumIndex >= albums.size() ||
                albums.get(selectedAlbumIndex) != album) {
            return true;
        }

        // 防止页码越界，小于0默认以0页加载缓存数据
        int offset = albumIndex < 0 ? 0 : albumIndex;
        int endIndex = cachedMedias.size() - 1;
        // Since && binds tighter than ||, each end is tested on its own. Example with gap 5 and a
        // cache covering positions 0..100 of a 500-item album: the limits are 5 and 95. Position 3
        // needs no reload because the cache already starts at 0; position 97 reloads because 100
        // is not the last position 499. A slice whose ends differ by at most twice the gap always
        // reloads.
        int startPageLimit = cachedMedias.get(0).albumIndex + cacheGap;
        int endPageLimit = cachedMedias.get(endIndex).albumIndex - cacheGap;
        // 缓存范围小于两倍间隙，或检索位置接近缓存两端且该端还有未缓存的照片时，需要重新加载缓存数据
        boolean overCacheRange = startPageLimit >= endPageLimit || cachedMedias.get(0).albumIndex != 0 &&
                offset < startPageLimit || cachedMedias.get(endIndex).albumIndex != album.getCount() - 1 &&
                offset > endPageLimit;
        return overCacheRange;
    }

    /**
     * 加载缓存长度的照片数据
     *
     * @param index 加载照片数组中位于中间的 index 的照片
     */
    @NonNull
    public List<Media> getMedias(Album album, int index) {
        // Centres the window on index: index 60 with cacheSize 101 loads positions 10..110.
        return loadMediaWindow(album, index, cacheSize);
    }

    /**
     * 加载一段照片，照片数量与加载数目不一致时重复检索会重新加载照片
     *
     * @param index 加载照片数组中位于中间的 index 的照片
     */
    @NonNull
    private List<Media> loadMediaWindow(Album album, int index, int loadSize) {
        if (!hasPermission()) {
            return new ArrayList<>();
        }
        Album selectedAlbum = findAlbum(album);
        if (selectedAlbum == null) {
            return new ArrayList<>();
        }
        int newAlbumIndex = albums.indexOf(selectedAlbum);

        if (shouldLoadMedia(selectedAlbum, index) || cachedMedias.size() != loadSize) {
            // Example: index 30 with loadSize 101 gives 30 - 50 = -20, which is clamped to 0, so
            // the window starts at the album's first item.
            int offset = index - loadSize / 2;
            // 防止页码越界，小于0默认以0页加载缓存数据
            int startIndex = offset < 0 ? 0 : offset;
            List<Media> medias = MediaLoader.loadMedia(context, selectedAlbum, startIndex, loadSize, albumConfig);
            // 缓存数据
            cachedMedias.clear();
            cachedMedias.addAll(medias);

            selectedAlbumIndex = newAlbumIndex;

            return medias;
        } else {
            // A copy is returned so callers cannot change the cache.
            return new ArrayList<>(cachedMedias);
        }
    }

    /**
     * 检索一个相册，有效则返回该相册，无效返回第一个相册
     */
    private Album findAlbum(Album album) {
        // The album object itself is used when the list contains it; otherwise an album with the
        // same id is searched for, and failing that, or for a null album, the first album is used.
        // Null comes back only when the list is empty, as it is before getAlbums runs or after a
        // config change.
        if (albums.indexOf(album) >= 0) {
            return album;
        }
        int index = 0;
        if (album != null) {
            String target = album.getId();
            for (int i = 0; i < albums.size(); i++) {
                if (target.equals(albums.get(i).getId())) {
                    index = i;
                    break;
                }
            }
        }
        return index < albums.size() ? albums.get(index) : null;
    }

    /**
     * Holds the filter settings read by AlbumLoader and MediaLoader; only MediaCenter can create
     * it or write its fields, so every change goes through the setters that clear the caches.
     */
    public static final class AlbumConfig {
        /**
         * 是否添加 “全部照片” 的相册
         */
        private boolean addAllAlbum;
        private String allAlbumName;
        /**
         * 加载媒体文件的类型，取值范围 [{@link #MEDIA_ALL}, {@link #MEDIA_VIDEO}] 之间
         */
        private int mediaType;
        /**
         * 是否仅加载 mp4 格式的视频
         */
        private boolean onlyMp4;

        private AlbumConfig() {
            // Defaults: an all-media album named "Albums" is added, both images and videos load,
            // and videos of any format are kept.
            addAllAlbum = true;
            allAlbumName = "Albums";
            mediaType = MEDIA_ALL;
            onlyMp4 = false;
        }

        /**
         * 返回 “全部照片” 相册的名字
         */
        public String getAllAlbumName() {
            return allAlbumName;
        }

        /**
         * 返回是否在相册列表存在一个 “全部照片” 相册
         */
        public boolean isAddAllAlbum() {
            return addAllAlbum;
        }

        /**
         * @see #MEDIA_IMAGE
         */
        public boolean onlyShowImages() {
            return mediaType == MEDIA_IMAGE;
        }

        /**
         * 返回是否仅返回 .mp4 格式的视频
         */
        public boolean onlyShowMp4() {
            return onlyMp4;
        }

        /**
         * @see #MEDIA_VIDEO
         */
        public boolean onlyShowVideos() {
            return mediaType == MEDIA_VIDEO;
        }
    }
}
