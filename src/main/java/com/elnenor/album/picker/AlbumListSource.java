/*
 * Drives an album picker screen. onHandleMessage takes string-keyed commands, loads albums and
 * their media items through AlbumManager, and pushes the results to an AlbumPickerView (album
 * choice, chrome and clicks) and an AlbumListView (the item list). A ContentObserver registered in
 * onInit on the MediaStore image and video URIs turns media changes into one of two things: a
 * counted reload after an export, or a pending reload that the reload_data command consumes. Album
 * position and page size live in the static PagingState fields, so they outlast this instance.
 * Results reach the screen only after setView and setListener; release unregisters the observer.
 */
package com.elnenor.album.picker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;

import com.elnenor.album.photodb.AlbumItem;
import com.elnenor.album.photodb.AlbumManager;

import java.util.ArrayList;

public class AlbumListSource extends BasePickerSource
{
    /**
     * Both callbacks are volatile, so the null that release writes is seen by readers on other
     * threads; each use below is preceded by a null check.
     */
    private volatile AlbumPickerView view;
    private volatile AlbumListView listener;
    private ContentObserver observer;
    /**
     * Set by every observer callback that schedules a reload. It is cleared by init_load_data on
     * its reload path, where it triggers a scroll to top, and by reload_data, where it is passed
     * on as usePriority.
     */
    private boolean forceRefresh = false;
    /**
     * True from a key_my_album_export_res message with a positive count until the observer
     * callback that finally triggers the reload.
     */
    private boolean awaitingReload = false;
    /**
     * Counts observer callbacks seen while awaitingReload; it is compared against exportCount - 1.
     */
    private int reloadIndex = 0;
    private int exportCount = 0;
    /**
     * Set only by an observer callback outside an export. reload_data does nothing unless this is
     * set, so each such change allows at most one reload.
     */
    private boolean reloadPending = false;

    public AlbumListSource(Context context)
    {
        super(context, 10001);
    }

    public void setView(AlbumPickerView view)
    {
        this.view = view;
    }

    public void setListener(AlbumListView listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onInit(Context context)
    {
        // A Handler on the main looper makes onChange run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper()))
        {
            @Override
            public void onChange(boolean selfChange)
            {
                // after an export, reload only once every exported file has been reported
                if (awaitingReload)
                {
                    // With exportCount 3, the counter goes 0 to 1 to 2 on the first two callbacks;
                    // on the third, 2 >= 2 triggers the reload, so one reload follows the last
                    // reported file.
                    if (reloadIndex >= exportCount - 1)
                    {
                        awaitingReload = false;
                        reloadIndex = 0;
                        // Resets paging to the first album with no offset before reloading.
                        PagingState.position = 0;
                        PagingState.offset = 0;
                        PagingState.count = 0;
                        forceRefresh = true;
                        // The message carries no data, so init_load_data takes its non-reload path
                        // (updateAlbums/updateList).
                        Message msg = obtainMessage();
                        msg.key = "init_load_data";
                        sendMessage(msg);
                    }
                    else
                    {
                        reloadIndex++;
                    }
                }
                else
                {
                    // Outside an export nothing is loaded here; the reload waits for a reload_data
                    // command. PagingState.position is kept.
                    PagingState.offset = 0;
                    PagingState.count = 0;
                    reloadPending = true;
                    forceRefresh = true;
                }
            }
        };
        // notifyForDescendants is true, so changes to individual item URIs under these collections
        // also reach onChange.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    protected void onHandleMessage(Message msg)
    {
        // Messages whose key is missing or not a String are ignored.
        if (msg == null || msg.key == null || !(msg.key instanceof String))
        {
            return;
        }
        String cmd = (String) msg.key;
        switch (cmd)
        {
            case "click_photo":
                if (msg.data != null && msg.data instanceof String && view != null && listener != null)
                {
                    // The second argument is the number of items currently loaded in the list, not
                    // the clicked index.
                    view.onPhotoClick((String) msg.data, listener.getLoadedCount());
                }
                break;
            case "click_video":
                if (msg.data != null && msg.data instanceof String && view != null)
                {
                    view.onVideoClick((String) msg.data);
                }
                break;
            case "show_top_bar":
                if (msg.data != null && msg.data instanceof Boolean && view != null)
                {
                    view.onTopBarVisibilityChanged((boolean) msg.data);
                }
                break;
            case "click_empty_resource_camera_logo":
                if (view != null)
                {
                    view.onEmptyClick();
                }
                break;
            // Loads the first 100 items of the album the view currently shows. The view's album
            // state is reset before the list is replaced. The return on a null album leaves the
            // method, which here has the same effect as break.
            case "key_on_load_new_folder_data":
                if (listener != null && view != null)
                {
                    Album album = view.getCurrentAlbum();
                    if (album == null)
                    {
                        return;
                    }
                    AlbumManager manager = AlbumManager.getInstance(getContext());
                    ArrayList<AlbumItem> items = manager.getMediaItems(getContext(), album, 0, 100);
                    view.resetAlbumState();
                    listener.setList(items);
                }
                break;
            case "scroll_to_top":
                if (msg.data != null && msg.data instanceof Boolean)
                {
                    if (listener != null)
                    {
                        listener.scrollToTop((boolean) msg.data);
                    }
                }
                break;
            case "init_load_data":
                {
                    // Only a Boolean true selects the reload path; absent or non-Boolean data
                    // means an update.
                    boolean isReloadData = false;
                    if (msg.data != null && msg.data instanceof Boolean)
                    {
                        isReloadData = (boolean) msg.data;
                    }
                    AlbumManager manager = AlbumManager.getInstance(getContext());
                    int mediaType = MediaCenter.MEDIA_IMAGE;
                    if (view != null)
                    {
                        // The view's media type is passed to loadAlbums.
                        // Without a view it stays MEDIA_IMAGE.
                        mediaType = view.getMediaType();
                    }
                    ArrayList<Album> albums = manager.loadAlbums(getContext(), mediaType, true);
                    ArrayList<AlbumItem> list = null;
                    // When no albums load, list stays null and that null is passed to the view and
                    // listener.
                    if (albums != null && albums.size() > 0)
                    {
                        int position = PagingState.position;
                        // PagingState.position can outlive the album set; for example, position 5
                        // with 3 albums is reset to 0 and saved back.
                        if (position >= albums.size())
                        {
                            PagingState.position = 0;
                            position = 0;
                        }
                        Album album = albums.get(position);
                        if (album != null)
                        {
                            // PagingState.limit grows as pages are appended, so a full load brings
                            // back as many items as were shown before.
                            list = manager.getMediaItems(getContext(), album, 0, PagingState.limit);
                        }
                    }
                    if (isReloadData)
                    {
                        if (view != null)
                        {
                            view.refreshAlbums(albums);
                        }
                        if (listener != null)
                        {
                            listener.replaceList(list);
                        }
                        // forceRefresh is consumed only on the reload path; the update path leaves
                        // it set.
                        if (forceRefresh && listener != null)
                        {
                            listener.scrollToTop(false);
                            forceRefresh = false;
                        }
                    }
                    else
                    {
                        if (view != null)
                        {
                            view.updateAlbums(albums);
                        }
                        if (listener != null)
                        {
                            listener.updateList(list);
                        }
                    }
                }
                break;
            case "key_my_album_export_res":
                // A non-positive count cancels the wait at once; non-Integer data is ignored.
                if (msg.data != null && msg.data instanceof Integer)
                {
                    awaitingReload = true;
                    exportCount = (int) msg.data;
                    if (exportCount <= 0)
                    {
                        awaitingReload = false;
                    }
                }
                break;
            case "paging_load_data":
                {
                    // Paging needs an Integer position, both callbacks and a current album;
                    // otherwise the message is dropped.
                    if (msg.data == null || !(msg.data instanceof Integer) || listener == null || view == null)
                    {
                        return;
                    }
                    Album album = view.getCurrentAlbum();
                    if (album == null)
                    {
                        return;
                    }
                    int position = (int) msg.data;
                    int loadedCount = listener.getLoadedCount();
                    // Loads when the album has more items than are loaded and the position is
                    // within 10 of the end. With 350 items and 100 loaded, position 90 (>= 90)
                    // fetches up to 101 items from offset 100, while 89 fetches nothing. After the
                    // append, 201 loaded > limit 100, so limit becomes 201.
                    if (album.getCount() > loadedCount && position >= loadedCount - 10)
                    {
                        AlbumManager manager = AlbumManager.getInstance(getContext());
                        ArrayList<AlbumItem> list = manager.loadMoreMediaItems(getContext(), album, loadedCount, 101);
                        listener.appendPage(list);
                        if (listener.getLoadedCount() > PagingState.limit)
                        {
                            PagingState.limit = listener.getLoadedCount();
                        }
                    }
                }
                break;
            case "reload_data":
                // Acts only once per observer change outside an export; repeated reload_data
                // commands without a new change do nothing.
                if (reloadPending)
                {
                    reloadPending = false;
                }
                else
                {
                    break;
                }
                AlbumManager manager = AlbumManager.getInstance(getContext());
                int mediaType = MediaCenter.MEDIA_IMAGE;
                if (view != null)
                {
                    mediaType = view.getMediaType();
                }
                ArrayList<Album> albums = manager.loadAlbums(getContext(), mediaType, true);
                Album selectedAlbum = null;
                ArrayList<AlbumItem> list = null;
                if (albums != null && albums.size() > 0)
                {
                    if (view != null)
                    {
                        selectedAlbum = view.getCurrentAlbum();
                    }
                    Album firstAlbum = albums.get(0);
                    if (selectedAlbum != null)
                    {
                        Album matchedAlbum = null;
                        // The previously shown album is found again by display name in the fresh
                        // list. If it is no longer present, the first album is shown instead.
                        for (Album album : albums)
                        {
                            if (album != null && album.getDisplayName().equals(selectedAlbum.getDisplayName()))
                            {
                                matchedAlbum = album;
                                break;
                            }
                        }
                        selectedAlbum = matchedAlbum != null ? matchedAlbum : firstAlbum;
                    }
                    else
                    {
                        selectedAlbum = firstAlbum;
                    }
                    // Always the first 100 items, regardless of PagingState.limit.
                    list = manager.getMediaItems(getContext(), selectedAlbum, 0, 100);
                }
                if (view != null)
                {
                    view.showAlbums(albums, selectedAlbum);
                }
                if (listener != null)
                {
                    listener.replaceListWithReload(list, forceRefresh);
                }
                // Cleared even when there is no listener to receive it.
                forceRefresh = false;
                break;
        }
    }

    @Override
    public void release()
    {
        // The callbacks are cleared first, so later messages find null and do nothing.
        // super.release runs last.
        view = null;
        listener = null;
        getContext().getContentResolver().unregisterContentObserver(observer);
        observer = null;
        super.release();
    }

    /**
     * Returns true when no listener is attached.
     */
    public boolean canShowIndex(int position)
    {
        return listener == null || listener.isIndexVisible(position);
    }

    /**
     * Album and chrome side of the screen: receives album lists and clicks, and supplies the
     * current album and media type.
     */
    public interface AlbumPickerView
    {
        void showAlbums(ArrayList<Album> albums, Album selectedAlbum);
        void refreshAlbums(ArrayList<Album> albums);
        void updateAlbums(ArrayList<Album> albums);
        void resetAlbumState();
        Album getCurrentAlbum();
        int getMediaType();
        void onTopBarVisibilityChanged(boolean visible);
        void onEmptyClick();
        void onPhotoClick(String resUri, int position);
        void onVideoClick(String resUri);
    }

    /**
     * Item-list side of the screen: receives pages of AlbumItem and reports how many are loaded.
     */
    public interface AlbumListView
    {
        void replaceList(ArrayList<AlbumItem> items);
        void updateList(ArrayList<AlbumItem> items);
        void setList(ArrayList<AlbumItem> items);
        void appendPage(ArrayList<AlbumItem> items);
        void scrollToTop(boolean animated);
        void replaceListWithReload(ArrayList<AlbumItem> items, boolean usePriority);
        int getLoadedCount();
        boolean isIndexVisible(int position);
    }
}
