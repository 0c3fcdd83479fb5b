/*
 * Grid of photo cells with a selection mode, each cell tagged with its position on bind. Outside
 * select mode, a tap sends "click_photo" with the position. In select mode, a tap flips the item's
 * selected flag, keeps selectedItems in step and sends "on_select_photo" with the new selected
 * count. Events go as messages to the PhotoGridSource whose id RecentIdStore reports as latest.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.picker.PhotoGridSource;
import com.elnenor.album.picker.RecentIdStore;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import com.elnenor.album.picker.MessageSource;

import java.util.ArrayList;
import java.util.Iterator;

public class MyAlbumItemAdapter extends RecyclerView.Adapter {
    private ArrayList<PhotoItem> items;
    /**
     * Holds the same PhotoItem objects as items in the order they were tapped; each item's own
     * selected flag mirrors whether it is in this list.
     */
    private ArrayList<PhotoItem> selectedItems = new ArrayList<>();
    private boolean selectMode;
    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {

            // In either mode, a cell whose image has not loaded only shows a toast, and no event
            // is sent.
            if (v instanceof SelectablePhotoView && !((SelectablePhotoView) v).isImageLoaded()) {
                ToastUtil.show(v.getContext(), v.getContext().getString(R.string.PhotoNotExist));
                return;
            }

            boolean dispatch = true;
            int position = (int) v.getTag();
            Object item = getItem(position);
            String eventName = null;
            Object data = null;
            if (selectMode) {
                if (item instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) item;
                    // Selecting two photos sends count 1, then 2; tapping one of them again
                    // removes it and sends 1.
                    if (photoItem.isSelected()) {
                        photoItem.setSelected(false);
                        if (selectedItems != null) {
                            selectedItems.remove(item);
                        }
                    } else {
                        photoItem.setSelected(true);
                        if (selectedItems != null) {
                            selectedItems.add(photoItem);
                        }
                    }
                    eventName = "on_select_photo";
                    data = getSelectedCount();
                    notifyItemChanged(position);
                } else {
                    // With a null or non-PhotoItem entry, select mode sends nothing.
                    dispatch = false;
                }
            } else {
                eventName = "click_photo";
                data = position;
            }

            if (dispatch) {
                dispatchEvent(eventName, data);
            }
        }
    };

    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectablePhotoView view = new SelectablePhotoView(parent.getContext());
        view.setOnTouchListener(clickListener);
        // Square cells, 356 units on the 1080-wide scale, give three columns across a 1080 width.
        int size = ScreenScaleUtils.scaleByWidth1080(356);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView != null) {
            Object item = getItem(position);
            itemView.setTag(position);
            if (item != null && itemView instanceof SelectablePhotoView && item instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) item;
                SelectablePhotoView selectablePhotoView = (SelectablePhotoView) itemView;
                selectablePhotoView.setImage(photoItem.getResUri());
                // Passes both the mode and the item's flag, so a cell redraws correctly when
                // select mode changes.
                selectablePhotoView.setSelected(selectMode, photoItem.isSelected());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Replaces the list and redraws, but leaves selectedItems alone, so an earlier selection stays
     * until clearSelection.
     */
    public void setItems(ArrayList<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears every item's flag and empties the list without notifying; cells show the change on
     * their next bind, for example after setSelectMode.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            for (PhotoItem photoItem : selectedItems) {
                photoItem.setSelected(false);
            }
            selectedItems.clear();
        }
    }

    /**
     * Returns the adapter's own list, so any change the caller makes also changes the adapter's
     * selection.
     */
    public ArrayList<PhotoItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectMode(boolean enable) {
        selectMode = enable;
        notifyDataSetChanged();
    }

    private void dispatchEvent(String eventName, Object data) {
        MessageSource control;
        // An id of zero or below, or a found source that is not a PhotoGridSource, drops the event
        // silently.
        int id = RecentIdStore.getLatestId();
        if (id > 0) {
            control = MessageSource.find(id);
            if (control != null && control instanceof PhotoGridSource) {
                MessageSource.Message callback = control.obtainMessage();
                callback.key = eventName;
                callback.data = data;
                control.sendMessage(callback);
            }
        }
    }


    private Object getItem(int position) {
        Object item = null;
        if (items != null && position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    /**
     * Removes null entries and those whose URI FileUtils2.isFile2 rejects, then returns the
     * remaining count; with three selected and one file gone, it returns 2. The removed items keep
     * their selected flag.
     */
    public int removeInvalidSelected() {
        if (selectedItems != null) {
            Iterator<PhotoItem> it = selectedItems.iterator();
            while (it.hasNext()) {
                PhotoItem photoItem = it.next();
                if (photoItem == null || !FileUtils2.isFile2(photoItem.getResUri())) {
                    it.remove();
                }
            }
            return selectedItems.size();
        } else {
            return 0;
        }
    }
}
