/*
 * Handles string-keyed commands for a photo grid. It loads photos through AlbumManager, pushes
 * them to a PhotoGridView, and reports counts and clicks to PhotoGridEvents. The first page size
 * comes from the static RecentIdStore.limit, which grows as pages are appended, so a later
 * init_load_data reloads as many photos as were shown. totalCount is refreshed from AlbumManager
 * on each load and decides whether paging continues. Results reach the screen only once setView
 * and setEvents have been called; release clears both.
 */
package com.elnenor.album.picker;

import android.content.Context;

import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;

import java.util.ArrayList;

public class PhotoGridSource extends BasePickerSource
{
    private PhotoGridView view;
    private PhotoGridEvents events;
    /**
     * Photo total from the last AlbumManager count; paging stops once the view holds this many.
     */
    private int totalCount = 0;

    public PhotoGridSource(Context context)
    {
        super(context, 10002);
    }

    public void setView(PhotoGridView view)
    {
        this.view = view;
    }

    /**
     * Returns false when no view is attached.
     */
    public boolean hasItems()
    {
        return view != null && view.hasItems();
    }

    public void setEvents(PhotoGridEvents events)
    {
        this.events = events;
    }

    @Override
    protected void onInit(Context context) {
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
            case "init_load_data":
                {
                    // A Boolean true replaces the list and reports onTotalChanged; anything else
                    // updates it and reports onChoiceChanged. Both report the loaded count after
                    // the list has changed.
                    boolean isReloadData = false;
                    if (msg.data != null && msg.data instanceof Boolean)
                    {
                        isReloadData = (boolean) msg.data;
                    }
                    AlbumManager manager = AlbumManager.getInstance(getContext());
                    totalCount = manager.getPhotoCount();
                    // Fetches from offset 0 up to RecentIdStore.limit photos.
                    ArrayList<PhotoItem> list = manager.getPhotos(0, RecentIdStore.limit);
                    if (view != null)
                    {
                        if (isReloadData)
                        {
                            view.replaceList(list);
                        }
                        else
                        {
                            view.updateList(list);
                        }
                        if (events != null)
                        {
                            if (isReloadData)
                            {
                                events.onTotalChanged(view.getLoadedCount());
                            }
                            else
                            {
                                events.onChoiceChanged(view.getLoadedCount());
                            }
                        }
                    }
                }
                break;
            case "paging_load_data":
                {
                    if (msg.data == null || !(msg.data instanceof Integer))
                    {
                        return;
                    }
                    AlbumManager manager = AlbumManager.getInstance(getContext());
                    // Recounted on every paging request, so additions or deletions since the last
                    // load affect the stop condition.
                    totalCount = manager.getPhotoCount();
                    int position = (int) msg.data;
                    if (view != null)
                    {
                        int loadedCount = view.getLoadedCount();
                        // With 250 photos and 100 loaded, position 90 (>= 90) fetches up to 101
                        // photos from offset 100, and 89 fetches nothing. After the append, 201 >
                        // limit 100, so RecentIdStore.limit becomes 201.
                        if (totalCount > loadedCount && position >= loadedCount - 10)
                        {
                            ArrayList<PhotoItem> list = manager.getPhotos(loadedCount, 101);
                            view.appendPage(list);
                            if (events != null)
                            {
                                events.onTotalChanged(view.getLoadedCount());
                            }
                            if (view.getLoadedCount() > RecentIdStore.limit)
                            {
                                RecentIdStore.limit = view.getLoadedCount();
                            }
                        }
                    }
                }
                break;
            case "reload_data":
                if (view != null)
                {
                    // Only clears the grid by passing null; no photos are fetched here.
                    view.setList(null);
                }
                break;
            case "scroll_to_top":
                if (msg.data != null && msg.data instanceof Boolean)
                {
                    if (view != null)
                    {
                        view.scrollToTop((boolean) msg.data);
                    }
                }
                break;
            case "trigger_choose_mode":
                if (view != null)
                {
                    view.enterChooseMode();
                }
                break;
            case "cancel_choose_mode":
                if (events != null && view != null)
                {
                    // The total is reported before the cancel callback, so handlers of the cancel
                    // already see the current count.
                    events.onTotalChanged(view.getLoadedCount());
                    events.onChooseModeCancelled();
                }
                break;
            case "edit_btn_click":
                if (msg.data != null && msg.data instanceof PhotoItem)
                {
                    if (events != null)
                    {
                        events.onEditClick((PhotoItem) msg.data);
                    }
                }
                break;
            case "on_select_photo":
                if (msg.data != null && msg.data instanceof Integer)
                {
                    if (view != null)
                    {
                        int position = (int) msg.data;
                        view.selectPhoto(position);
                    }
                }
                break;
            case "click_photo":
                if (msg.data != null && msg.data instanceof Integer && events != null)
                {
                    if (view != null)
                    {
                        // The Integer is an index into the view's list; the photo's URI, the whole
                        // list and that index are passed on.
                        PhotoItem photo = view.getPhoto((int) msg.data);
                        events.onPhotoClick(photo.getResUri(), view.getList(), (int) msg.data);
                    }
                }
                break;
            case "show_top_bar":
                if (msg.data != null && msg.data instanceof Boolean)
                {
                    if (events != null)
                    {
                        events.onTopBarVisibilityChanged((boolean) msg.data);
                    }
                }
                break;
            case "click_empty_resource_camera_logo":
                if (events != null)
                {
                    events.onEmptyClick();
                }
                break;
        }
    }

    @Override
    public void release()
    {
        events = null;
        view = null;
        totalCount = 0;
        super.release();
    }

    /**
     * Returns true when no view is attached.
     */
    public boolean canShowIndex(int position)
    {
        return view == null || view.isIndexVisible(position);
    }

    /**
     * Grid side: holds the loaded photos and exposes them by index, and handles selection and
     * choose mode.
     */
    public interface PhotoGridView
    {
        int getLoadedCount();
        void updateList(ArrayList<PhotoItem> photoList);
        void replaceList(ArrayList<PhotoItem> photoList);
        void setList(ArrayList<PhotoItem> photoList);
        void appendPage(ArrayList<PhotoItem> photoList);
        ArrayList<PhotoItem> getList();
        boolean isIndexVisible(int position);
        void scrollToTop(boolean autoSelectFirst);
        void enterChooseMode();
        void selectPhoto(int position);
        boolean hasItems();
        PhotoItem getPhoto(int position);
    }

    /**
     * Host side: receives counts, chrome changes and clicks from the grid.
     */
    public interface PhotoGridEvents
    {
        void onTotalChanged(int count);
        void onChoiceChanged(int count);
        void onTopBarVisibilityChanged(boolean visible);
        void onChooseModeCancelled();
        void onEditClick(PhotoItem item);
        void onPhotoClick(String sizeKey, ArrayList<PhotoItem> list, int position);
        void onEmptyClick();
    }
}
