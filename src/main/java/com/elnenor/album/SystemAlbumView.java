/*
 * Shows album items in a three-column grid inside a frame, with a centered progress bar and, for
 * an empty list, either a camera-style placeholder or a media-type message panel. The expected
 * order is construction, setInitData, then initialize, which creates the main-thread handler and
 * the listeners, builds the grid and registers a list callback with the AlbumListSource that
 * PagingState.getLatestId() names. That source then pushes whole lists, delayed updates, appended
 * pages and scroll-to-top requests, and each of these ends in showItems and scrollToOffset. Scroll
 * events go back to the same source as keyed messages. The first visible position and its pixel
 * offset are kept, so unbind can store them in PagingState for setInitData to read back later.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.photodb.AlbumItem;
import com.elnenor.album.picker.AlbumListSource;
import com.elnenor.album.picker.PagingState;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import com.elnenor.album.picker.MessageSource;

import java.util.ArrayList;

public class SystemAlbumView extends FrameLayout {
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayout emptyCameraLayout;
    private ImageView emptyCameraImage;
    private OnAnimationClickListener emptyClickListener;
    private LinearLayout authorityLayout;
    private ProgressBar progressBar;

    /**
     * Bound to the main looper in initialize. updateList schedules its redraw only when this is
     * set, so before initialize it records the list but shows nothing.
     */
    private Handler handler;

    private int scrollPosition;//滚轮位置
    private int scrollOffset;//滚轮偏移
    private int mediaType;//媒体类型
    private boolean useCameraEmptyStyle;//空内容时，是否使用相机风格
    private boolean loading;//数据源是否正在加载中
    /**
     * The list on screen. Full updates replace it by reference, and appendPage grows it in place.
     */
    private volatile ArrayList<AlbumItem> items;

    /**
     * Builds no children. initialize must run before the source delivers any list.
     */
    public SystemAlbumView(@NonNull Context context) {
        super(context);

    }

    /**
     * Returns null until the recycler exists and holds a SystemAlbumItemAdapter. The list
     * callbacks use that null to tell showItems to create the first adapter.
     */
    private SystemAlbumItemAdapter getSystemAlbumItemAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof SystemAlbumItemAdapter) {
                return (SystemAlbumItemAdapter) adapter;
            }
        }
        return null;
    }

    /**
     * Values of the wrong type are ignored and leave the defaults. A null params also skips the
     * restore from PagingState, so scrolling starts at position 0, offset 0. Call this before the
     * first list is shown, because showItems reads both flags when it lazily builds an empty
     * panel.
     */
    public void setInitData(SparseArray<Object> params) {
        if (params != null) {
            Object obj = params.get(1000);
            if (obj != null && obj instanceof Boolean) {
                useCameraEmptyStyle = (boolean) obj;
            }
            obj = params.get(1001);
            if (obj != null && obj instanceof Integer) {
                mediaType = (int) obj;
            }
            // unbind(true) writes scrollPosition into PagingState.offset and scrollOffset into
            // PagingState.count, so this reads them back in the same pairing.
            scrollPosition = PagingState.offset;
            scrollOffset = PagingState.count;
        }
    }

    private void initListeners() {
        scrollListener = new RecyclerView.OnScrollListener() {
            // Records the position only once scrolling settles, so a fling saves where the list
            // stopped and not the positions passed along the way.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm != null && lm instanceof GridLayoutManager) {
                        int position = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
                        View v = lm.findViewByPosition(position);
                        int offset = 0;
                        RecyclerView.ItemDecoration id = null;
                        int count = recyclerView.getItemDecorationCount();
                        if (count > 0) {
                            // Takes the last added decoration. In this class that is the single
                            // grid-spacing decoration from setupRecyclerView.
                            id = recyclerView.getItemDecorationAt(count - 1);
                        }
                        if (v != null) {
                            Rect outRect = new Rect();
                            if(id != null) {
                                id.getItemOffsets(outRect, v, recyclerView, null);
                            }
                            // scrollToPositionWithOffset measures from the item's decorated edge,
                            // so the top inset is removed here. For example, a first-row view with
                            // top 150 and inset 132 stores offset 18. If no view is found, the
                            // offset stays 0.
                            offset = v.getTop() - outRect.top;
                        }
                        SystemAlbumView.this.scrollPosition = position;
                        SystemAlbumView.this.scrollOffset = offset;
                    }
                }
            }

            // A positive dy means the content moves up. The last visible adapter position is then
            // sent as a paging request, and the top bar is hidden. Any negative dy shows the bar
            // again, and a zero dy sends nothing.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        int position = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                        sendEvent("paging_load_data", position);
                    }
                    sendEvent("show_top_bar", false);
                } else if (dy < 0) {
                    sendEvent("show_top_bar", true);
                }
            }
        };

        emptyClickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                if (v == emptyCameraImage) {
                    sendEvent("click_empty_resource_camera_logo", null);
                }
            }
        };

        AlbumListSource.AlbumListView albumListView = new AlbumListSource.AlbumListView() {
            // Hides the progress bar and shows the list at once. On the first call no adapter
            // exists yet, so showItems creates one. The saved position from setInitData or the
            // last idle scroll is then restored.
            @Override
            public void replaceList(ArrayList<AlbumItem> list) {
                items = list;
                loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }

                showItems(items, getSystemAlbumItemAdapter() == null);
                //滚动到指定滚轮置顶位置并偏移指定像素
                scrollToOffset(scrollPosition, scrollOffset);
            }

            // Stores the list at once but redraws 50 ms later on the main thread. The runnable
            // reads the field when it runs, so if a newer list is assigned within those 50 ms,
            // that newer list is the one shown.
            @Override
            public void updateList(ArrayList<AlbumItem> list) {
                items = list;
                if (handler != null) {
                    handler.postDelayed(() -> {
                        loading = false;
                        if (progressBar != null) {
                            progressBar.setVisibility(GONE);
                        }
                        showItems(items, getSystemAlbumItemAdapter() == null);
                        //滚动到指定滚轮置顶位置并偏移指定像素
                        scrollToOffset(scrollPosition, scrollOffset);
                    }, 50);
                }

            }

            // Adds the page to the current list in place and passes that same list to the adapter.
            // The call is ignored when there is no current list or the page is null or empty. It
            // never toggles the empty panels, never scrolls and never creates an adapter.
            @Override
            public void appendPage(ArrayList<AlbumItem> list) {
                if (items != null && list != null && list.size() > 0) {
                    items.addAll(list);
                    SystemAlbumItemAdapter adapter = getSystemAlbumItemAdapter();
                    if (adapter != null) {
                        adapter.setItems(items);
                    }
                }
            }

            @Override
            public void setList(ArrayList<AlbumItem> list) {
                // Clears the previous list object in place before swapping, so any holder of that
                // reference sees it empty. showItems is given false here, so only an existing
                // adapter is updated.
                if (items != null) {
                    items.clear();
                }
                items = list;
                showItems(items, false);

                scrollOffset = 0;
                scrollPosition = 0;
                // Both arguments are zero, since scrollPosition was just reset.
                scrollToOffset(scrollPosition, scrollPosition);
            }

            // Same swap as setList, but the saved position survives unless scrollToTop is true,
            // and the list is then restored to that position.
            @Override
            public void replaceListWithReload(ArrayList<AlbumItem> list, boolean scrollToTop) {
                if (items != null) {
                    items.clear();
                }
                items = list;
                showItems(items, false);
                if (scrollToTop) {
                    scrollPosition = 0;
                    scrollOffset = 0;
                }
                //滚动到指定滚轮置顶位置并偏移指定像素
                scrollToOffset(scrollPosition, scrollOffset);
            }

            @Override
            public int getLoadedCount() {
                // Counts the items held, including appended pages. With no list yet the count is
                // 0.
                return items != null ? items.size() : 0;
            }

            // Answers only for negative indices. It returns true when the grid cannot scroll
            // further up, meaning its top is reached. An index of zero or more, or a missing
            // recycler, always gives false.
            @Override
            public boolean isIndexVisible(int index) {
                if (recyclerView != null) {
                    if (index < 0) {
                        if (!recyclerView.canScrollVertically(index)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            // Resets the stored position too, so a later unbind(true) saves the top rather than
            // the old place.
            @Override
            public void scrollToTop(boolean showToast) {
                scrollOffset = 0;
                scrollPosition = 0;
                scrollToOffset(scrollPosition, scrollPosition);
                if (showToast) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.back_to_the_top));
                }
            }
        };
        // Without an AlbumListSource under the latest id, no callback is set and this view never
        // receives a list.
        int latestId = PagingState.getLatestId();
        MessageSource config = MessageSource.find(latestId);
        if (config != null && config instanceof AlbumListSource) {
            ((AlbumListSource) config).setListener(albumListView);
        }
    }

    public void initialize() {
        // initListeners must run before setupRecyclerView, which attaches scrollListener. The
        // empty camera panel, built later, also needs emptyClickListener.
        handler = new Handler(Looper.getMainLooper());
        initListeners();
        setupRecyclerView(getContext());
    }

    private void setupRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        // Turning off change animations, and zeroing the change duration, applies item change
        // updates to the grid without the change animation.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Sets the gaps from each child's adapter position and the current item count. The
            // scroll listener reuses this same calculation to find the top inset.
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null) {
                    int count = parent.getAdapter().getItemCount();
                    RecyclerView.LayoutManager lm = parent.getLayoutManager();
                    if (lm != null && lm instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) lm).getSpanCount();
                        int countV = count % spanCount;
                        int position = parent.getChildAdapterPosition(view);
                        // The first row, positions 0 up to spanCount - 1, gets a top gap of 132 on
                        // the 1920-height scale. Every later row gets 6.
                        if (position >= 0 && position < spanCount) {
                            outRect.top = ScreenScaleUtils.scaleByHeight1920(132);
                        } else {
                            outRect.top = ScreenScaleUtils.scaleByHeight1920(6);
                        }
                        // With three columns, (position + 2) % 3 == 0 matches positions 1, 4 and
                        // 7, the middle column, which gets left 2. (position + 1) % 3 == 0 matches
                        // 2, 5 and 8, the right column, which gets left 4. The left column gets no
                        // left inset.
                        if ((position + spanCount - 1) % spanCount == 0) {
                            outRect.left = ScreenScaleUtils.scaleByWidth1080(2);
                        }else if((position + 1) % spanCount == 0) {
                            outRect.left = ScreenScaleUtils.scaleByWidth1080(4);
                        }
                        // Adds the bottom gap to the last row only. With 9 items countV is 0, so
                        // positions 6 to 8 qualify. With 7 items countV is 1, so only position 6
                        // does.
                        if (countV == 0) {
                            if (position >= count - spanCount && position < count) {
                                outRect.bottom = ScreenScaleUtils.scaleByHeight1920(146);
                            }
                        } else {
                            if (position >= count - countV && position < count) {
                                outRect.bottom = ScreenScaleUtils.scaleByHeight1920(146);
                            }
                        }
                    }
                }
            }
        });
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(recyclerView, flp);

        // Added after the grid, so it is drawn over it. It stays visible until replaceList or the
        // delayed updateList runnable hides it.
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(progressBar, lp);
    }


    //滚动到指定滚轮位置，并使第一个可见item top偏移offset
    private void scrollToOffset(int scrollPosition, int offset) {
        // Does nothing while the grid is GONE, which showItems sets for an empty list.
        if (recyclerView != null && recyclerView.getVisibility() != GONE) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null && lm instanceof GridLayoutManager) {
                ((GridLayoutManager) lm).scrollToPositionWithOffset(scrollPosition, offset);
            }
        }
    }

    /**
     * 创建自定义相机空图片样式
     */
    private void createEmptyCameraLayout(Context context) {
        // Built once on first need and stacked above the grid and progress bar. After that,
        // showItems only toggles its visibility.
        if (emptyCameraLayout == null) {
            emptyCameraLayout = new LinearLayout(context);
            emptyCameraLayout.setVisibility(GONE);
            emptyCameraLayout.setOrientation(LinearLayout.VERTICAL);
            emptyCameraLayout.setBackgroundColor(Color.WHITE);
            emptyCameraLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.topMargin = ScreenScaleUtils.scaleByHeight1920(642);
            addView(emptyCameraLayout, flp);

            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(0x33FFFFFF);
            tv.setText(getResources().getString(R.string.album_show_photo_tips));
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            emptyCameraLayout.addView(tv, llp);

            emptyCameraImage = new ImageView(context);
            emptyCameraImage.setImageResource(R.drawable.ic_album_my_empty);
            // emptyClickListener is assigned in initListeners before the list callback is
            // registered, so it already exists by the time showItems reaches this line.
            emptyCameraImage.setOnTouchListener(emptyClickListener);
            llp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(243), ScreenScaleUtils.scaleByWidth1080(243));
            emptyCameraLayout.addView(emptyCameraImage, llp);
        }
    }

    /**
     * 创建系统相册访问权限提示界面
     *
     * @param context
     * @param type    媒体类型，2 为视频
     */
    private void createAuthorityLayout(Context context, int type) {
        // Built once, like the camera panel. The message uses the type passed on the first call.
        if (authorityLayout == null) {
            authorityLayout = new LinearLayout(context);
            authorityLayout.setVisibility(GONE);
            authorityLayout.setOrientation(LinearLayout.VERTICAL);
            authorityLayout.setBackgroundColor(Color.WHITE);
            authorityLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.topMargin = ScreenScaleUtils.scaleByHeight1920(746);
            this.addView(authorityLayout, flp);

            ImageView logo = new ImageView(context);
            logo.setImageResource(R.drawable.ic_album_authority_pic);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(243), ScreenScaleUtils.scaleByWidth1080(243));
            authorityLayout.addView(logo, llp);

            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTextColor(0xFF585858);
            // The text is chosen once, on first creation. A media type of MEDIA_VIDEO picks the video
            // message, and later changes of mediaType do not update it.
            tv.setText(type == MediaCenter.MEDIA_VIDEO ? getResources().getString(R.string.album_empty_video) : getResources().getString(R.string.album_empty_photo));
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = ScreenScaleUtils.scaleByHeight1920(60);
            authorityLayout.addView(tv, llp);
        }
    }

    /**
     * Looks the source up again on every call, so events follow whichever source PagingState names
     * now. Nothing is sent if that source is missing, is not an AlbumListSource or returns no
     * message.
     */
    private void sendEvent(String eventName, Object data) {
        int latestId = PagingState.getLatestId();
        MessageSource object = MessageSource.find(latestId);
        if (object != null && object instanceof AlbumListSource) {
            MessageSource.Message callback = object.obtainMessage();
            if (callback != null) {
                callback.key = eventName;
                callback.data = data;
                object.sendMessage(callback);
            }

        }
    }

    //显示数据
    private void showItems(ArrayList<AlbumItem> items, boolean isInit) {
        // A null list changes nothing, so no panel, visibility or adapter is touched.
        if (items == null) {
            return;
        }
        // Only the panel chosen by useCameraEmptyStyle is created and toggled. It is visible
        // exactly when the grid is hidden.
        boolean showList = items.size() > 0;
        if (useCameraEmptyStyle) {
            createEmptyCameraLayout(getContext());
            if (emptyCameraLayout != null) {
                emptyCameraLayout.setVisibility(showList ? GONE : VISIBLE);
            }
        } else {
            createAuthorityLayout(getContext(), mediaType);
            if (authorityLayout != null) {
                authorityLayout.setVisibility(showList ? GONE : VISIBLE);
            }
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(showList ? VISIBLE : GONE);
            // With isInit true a new adapter is created and attached. Otherwise the existing
            // adapter is updated, and nothing happens if there is none yet.
            if (isInit) {
                SystemAlbumItemAdapter adapter = new SystemAlbumItemAdapter();
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                SystemAlbumItemAdapter adapter = getSystemAlbumItemAdapter();
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        }
    }


    /**
     * Passing true saves the last idle position for the next setInitData. The source's listener is
     * cleared only when the latest id is positive, which stops callbacks from reaching this view.
     */
    public void unbind(boolean recordPosition) {
        if (recordPosition) {
            PagingState.offset = scrollPosition;
            PagingState.count = scrollOffset;
        }
        //cancel data source listener
        int latestId = PagingState.getLatestId();
        if (latestId > 0) {
            MessageSource mc = MessageSource.find(latestId);
            if (mc != null && mc instanceof AlbumListSource) {
                ((AlbumListSource) mc).setListener(null);
            }
        }
    }
}
