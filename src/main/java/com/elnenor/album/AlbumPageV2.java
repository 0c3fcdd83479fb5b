/*
 * Builds and runs an album screen with up to two swipeable pages, a system album list with a
 * folder picker and a my-album photo grid, chosen by bits of albumType. SetData parses the input
 * params into flags. initPages then creates one controller per enabled tab, registers each page
 * view with MessageSource under its hashCode, and starts loading either at once or from a
 * background thread. The controllers call back through folderListener and myAlbumListener, which
 * update the folder title, the folder list, the choose button and the top bar, and which forward
 * clicks to the site's editor, preview or video detail pages. Static paging state in PagingState,
 * RecentIdStore and ListStateHolder is restored or reset on entry and saved or reset on close.
 * layoutFullScreen reads listeners and heights that initViews creates, so initViews must run
 * first.
 */
package com.elnenor.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.album.picker.MessageSource;
import app.theme.ThemeColors;
import app.media.model.MediaClip;
import app.video.importer.VideoImportChecker;
import app.media.video.info.BaseVideoInfo;
import app.util.VideoToolkit;
import app.util.VideoUtils;
import app.ui.privacy.IconTextView;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.customview.ProgressView;
import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.picker.AlbumListSource;
import com.elnenor.album.picker.BasePickerSource;
import com.elnenor.album.picker.ListStateHolder;
import com.elnenor.album.picker.PagingState;
import com.elnenor.album.picker.PhotoGridSource;
import com.elnenor.album.picker.RecentIdStore;
import com.elnenor.album.sites.AlbumBaseSite;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.sequenceMosaics.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed on AlbumBaseSite, so the site field gives access to openPictureEditor, openPreview,
 * openVideoDetail, goHome, goBack and m_inParams, which this page uses to leave or hand off.
 */
public class AlbumPageV2 extends CommonPage<AlbumBaseSite> {

    /**
     * Lets a host take over the back action: onBack calls onBackRequested instead of site.goBack
     * when a listener is set and init did not consume the press.
     */
    @FunctionalInterface
    public interface AlbumPageListener {
        void onBackRequested();
    }

    /**
     * Main-looper handler created in initViews and used to defer folder list and choose-button
     * updates by 50 and 30 ms. It stays null until initViews runs, and while it is null those
     * deferred updates are skipped entirely.
     */
    private Handler handler;
    /**
     * Set in onClose. The background loader thread started by initPages checks it once before
     * sending its load commands, so a page closed before that thread runs sends none.
     */
    private boolean closed;
    private FrameLayout topBar;
    private ImageView backButton;
    private ImageView cameraButton;
    private TextView chooseButton;
    /**
     * Full-screen overlay that holds the dim view, the folder list and the tab strip. It is hidden
     * while choose mode is active.
     */
    private FrameLayout bottomPanel;
    private IconTextView folderTitle;
    private TextView myAlbumTab;
    private RecyclerView folderList;
    /**
     * Progress 0 marks the system tab and 1 marks my album, with fractions in between while
     * swiping. It is hidden when fewer than two tabs exist.
     */
    private ProgressView tabIndicator;
    private AlbumViewPager viewPager;
    private View dimView;

    /**
     * These configuration flags are filled only by parseParams and are written back under the same
     * keys in onSaveInstanceState.
     */
    private boolean canSlideBack;
    /**
     * Read only through hasTab. With neither bit set, initPages creates no controllers and leaves
     * pages null, so the pager gets an adapter with zero pages.
     */
    private int albumType;
    private boolean restoreStatus;
    private boolean exitSaveAndCoverStaticInfo;
    private boolean showTopCameraButton;
    private boolean showMyAlbumSelectButton;
    private boolean canOpenCameraWhenMyAlbumEmpty;
    private boolean canOpenCameraWhenSystemAlbumEmpty;
    /**
     * Passed to the system page under key 1001. When it equals MEDIA_VIDEO, the page start and end
     * statistics use the video page string no matter which tab is shown.
     */
    private int systemMediaType = MediaCenter.MEDIA_IMAGE;
    private boolean loadDataInMainThread;
    /**
     * Set in initViews from 132 passed through scaleByHeight1920, then the status bar height is
     * added in layoutFullScreen. For example, a scaled value of 132 plus a 72 px status bar gives
     * a 204 px top bar.
     */
    private int toolbarHeight;
    /**
     * Height of the folder list and also its collapsed translationY. The list sits at translationY
     * equal to this value when hidden and at 0 when shown, which is what the myAlbumTab click
     * tests.
     */
    private int folderPanelHeight;
    /**
     * Tracks the intended panel state apart from the animation. It is toggled by the folder title
     * and cleared wherever the panel is closed.
     */
    private boolean folderExpanded;
    private boolean dataLoading;

    /**
     * Written from controller callbacks and click handlers. The folder click compares its display
     * name to skip reloading the folder already shown.
     */
    private volatile Album currentAlbum;
    /**
     * Replaced by every controller callback. The folder title click only opens the panel when
     * element 0 of this list has a count above zero.
     */
    private volatile ArrayList<Album> albumList;
    /**
     * Latest selection total reported by the my-album controller. The choose button is shown only
     * when this total is nonzero.
     */
    private volatile int selectedCount;
    /**
     * Index 0 holds the system album view when that tab exists, and the last index holds the
     * my-album view.
     */
    private View[] pages;
    private OnAnimationClickListener clickListener;
    private View.OnClickListener viewClickListener;
    private EventCenter.OnEventListener eventListener;
    private PhotoGridSource.PhotoGridEvents myAlbumListener;
    private AlbumListSource.AlbumPickerView folderListener;
    private AlbumFolderAdapter.OnAlbumClickListener folderClickListener;
    private ItemViewProvider pageSource;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Created in initPages only when the matching tab bit is set. Otherwise they stay null, and
     * every command send checks for null first.
     */
    private volatile AlbumListSource systemAlbumController;
    private volatile PhotoGridSource myAlbumController;

    /**
     * Called once, near the end of onClose, after the page views have been unbound and
     * unregistered.
     */
    private void releaseControllers() {
        if (systemAlbumController != null) {
            systemAlbumController.release();
        }
        if (myAlbumController != null) {
            myAlbumController.release();
        }
    }

    /**
     * Creates every callback object kept in the fields above and registers eventListener with
     * EventCenter, which onClose removes again. It runs from initViews, so layoutFullScreen and
     * initPages can attach these objects afterwards.
     */
    private void setupListeners() {
        eventListener = (eventId, params) -> {
            // Events 56 and 57 both reload the data. 56 makes the my-album controller run
            // init_load_data, while 57 runs reload_data; the system controller always gets
            // reload_data.
            if (eventId == 56) {
                reloadData(true);
            } else if (eventId == 57) {
                reloadData(false);
            }
        };
        EventCenter.addListener(eventListener);
        folderClickListener = new AlbumFolderAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(Album album, int position) {
                // A click on the folder already shown, with a null album, or before currentAlbum
                // is known, does not reload anything, but the panel still closes below.
                if (null != album && null != currentAlbum) {
                    if (!currentAlbum.getDisplayName().equals(album.getDisplayName())) {
                        // Stores the chosen folder index so that refreshAlbums and updateAlbums
                        // can restore the same folder's title after later reloads.
                        PagingState.position = position;
                        currentAlbum = album;
                        if (null != folderTitle) {
                            folderTitle.setText(album.getDisplayName());
                        }
                        // The id is resolved through MessageSource.find, where initPages
                        // registered the system page's hashCode next to PagingState.addRecentId.
                        // Only an AlbumListSource receives the folder-load key, and an id of 0 or
                        // less sends nothing.
                        int id = PagingState.getLatestId();
                        if (id > 0) {
                            MessageSource controller = MessageSource.find(id);
                            if (null != controller && controller instanceof AlbumListSource) {
                                MessageSource.Message command = controller.obtainMessage();
                                command.key = "key_on_load_new_folder_data";
                                controller.sendMessage(command);
                            }
                        }
                    }
                }
                // Runs for every click, including the same folder and null cases, so choosing
                // always collapses the panel.
                folderExpanded = false;
                animateFolderPanel(false);
            }
        };
        pageSource = new ItemViewProvider() {
            @Override
            public int getCount() {
                // With pages null, because no tab bit was set, the adapter reports zero pages.
                return null != pages ? pages.length : 0;
            }

            @Override
            public View getView(int position) {
                if (null != pages) {
                    // An index outside pages returns null instead of throwing.
                    if (position >= 0 && position < pages.length) {
                        return pages[position];
                    }
                }
                return null;
            }
        };
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the resting call at page 1 with offset 0 is skipped, so the indicator is
                // not pulled back to 0 there. During a drag from page 0, offset 0.5 puts the
                // indicator halfway, and a settled page 0 gives 0.
                if (position != 1 || positionOffset != 0) {
                    if (null != tabIndicator) {
                        tabIndicator.setProgress(positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Saving the tab in ListStateHolder lets initPages reopen the same page and lets
                // onClose choose the end statistic.
                ListStateHolder.position = position;
                setAlbumTabStatus(position);
            }
        };
        folderListener = new AlbumListSource.AlbumPickerView() {
            @Override
            public void refreshAlbums(ArrayList<Album> albums) {
                // Builds a new adapter on each call, whereas showAlbums updates the adapter that
                // is already installed.
                albumList = albums;
                // Uses the index saved by the folder click. For example, after folder 3 was
                // picked, a refresh with at least four albums shows folder 3's name. An index out
                // of range leaves both the title and currentAlbum unchanged.
                int position = PagingState.position;
                if (null != albums) {
                    if (position >= 0 && position < albums.size() && null != folderTitle) {
                        Album album = albums.get(position);
                        currentAlbum = album;
                        if (null != album) {
                            folderTitle.setText(album.getDisplayName());
                        }
                    }
                }
                if (null != folderList) {
                    AlbumFolderAdapter adapter = new AlbumFolderAdapter();
                    adapter.setAlbums(albums);
                    adapter.setOnAlbumClickListener(folderClickListener);
                    folderList.setAdapter(adapter);
                }
            }

            @Override
            public void updateAlbums(ArrayList<Album> albums) {
                // The list is stored at once, but the deferred task reads the field 50 ms later,
                // so a newer list stored in between is the one shown.
                albumList = albums;
                if (null != handler) {
                    handler.postDelayed(() -> {
                        int position = PagingState.position;
                        if (null != albumList) {
                            if (position >= 0 && position < albumList.size() && null != folderTitle) {
                                Album album = albumList.get(position);
                                currentAlbum = album;
                                if (null != album) {
                                    folderTitle.setText(album.getDisplayName());
                                }
                            }
                        }
                        if (null != folderList) {
                            AlbumFolderAdapter adapter = new AlbumFolderAdapter();
                            adapter.setAlbums(albumList);
                            adapter.setOnAlbumClickListener(folderClickListener);
                            folderList.setAdapter(adapter);
                        }
                    }, 50);
                }
            }

            @Override
            public int getMediaType() {
                // This returns the media type from params ("system_media_type", default 1).
                return systemMediaType;
            }

            @Override
            public void resetAlbumState() {
                if (null != topBar) {
                    topBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public Album getCurrentAlbum() {
                return currentAlbum;
            }

            @Override
            public void showAlbums(ArrayList<Album> albums, Album current) {
                albumList = albums;
                currentAlbum = current;
                if (null != current) {
                    folderTitle.setText(current.getDisplayName());
                }
                // Reuses the installed adapter only when it is an AlbumFolderAdapter. If
                // refreshAlbums has not installed one yet, the list is left unchanged.
                if (null != folderList) {
                    RecyclerView.Adapter adapter = folderList.getAdapter();
                    if (null != adapter && adapter instanceof AlbumFolderAdapter) {
                        AlbumFolderAdapter folderAdapter = (AlbumFolderAdapter) adapter;
                        folderAdapter.setAlbums(albums);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPhotoClick(String uri, int count) {
                // Only an existing file opens the editor. The params carry the system origin, the
                // path, the count reported by the controller and, when known, the current folder's
                // name.
                if (FileUtils2.isFile2(uri)) {
                    if (null != site) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_media_from", "system");
                        params.put("key_media_path", uri);
                        params.put("key_media_list_size", count);
                        if (null != currentAlbum) {
                            params.put("key_media_album_name", currentAlbum.getDisplayName());
                        }
                        site.openPictureEditor(getContext(), params);
                    }
                } else {
                    ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                }
            }

            @Override
            public void onVideoClick(String uri) {
                if (FileUtils2.isFile2(uri)) {
                    // Probes the file. A null probe result or a failed import check returns
                    // silently, and only a missing file shows a toast.
                    BaseVideoInfo data = VideoToolkit.getVideoInfo(uri);
                    if (null != data) {
                        Context context = getContext();
                        if (VideoImportChecker.checkVideoImport(context, data)) {
                            VideoBean videoBean = new VideoBean();
                            videoBean.path = uri;
                            videoBean.data = data;
                            videoBean.isFromCamera = false;
                            videoBean.rotation = data.rotation;
                            videoBean.video_ratio = VideoUtils.getAspectType(data.width, data.height, videoBean.rotation);
                            // When m_inParams holds a VideoBean under the camera page key, the
                            // clip is marked as coming from the camera, and its ratio, durations
                            // and section are copied over, replacing the ratio computed above.
                            if (null != site && null != site.m_inParams) {
                                Object object = site.m_inParams.get("key_camera_page_video_bean");
                                if (object instanceof VideoBean) {
                                    VideoBean bean = (VideoBean) object;
                                    videoBean.isFromCamera = true;
                                    videoBean.video_ratio = bean.video_ratio;
                                    videoBean.videoDuration = bean.videoDuration;
                                    videoBean.leftDuration = bean.leftDuration;
                                    videoBean.videoSection = bean.videoSection;
                                }
                            }
                            long duration = data.duration;
                            MediaClip videoSource = null;
                            // clips shorter than 450 are not imported
                            if (duration >= 450L) {
                                videoSource = new MediaClip(videoBean.path, duration, data.width, data.height, data.rotation);
                            }
                            // A clip below the duration threshold returns here without any toast.
                            if (null == videoSource) {
                                return;
                            }
                            // Inside the callback, the first returned VideoInfo replaces the
                            // bean's probed data. The bean is added only when the list is
                            // non-null, while the list key is always put, even when it is null.
                            VideoImportChecker.loadVideos(context, videoSource, videos -> {
                                if (null != site) {
                                    VideoInfo info = null;
                                    if (null != videos && videos.size() > 0) {
                                        info = videos.get(0);
                                    }

                                    if (null != info) {
                                        videoBean.data = info.transferToVideoBaseInfo();
                                    }

                                    HashMap<String, Object> params = new HashMap<>();
                                    if (null != videos) {
                                        params.put("key_video_bean", videoBean);
                                    }

                                    params.put("key_video_info_list", videos);
                                    site.openVideoDetail(getContext(), params);
                                }
                            });
                        }
                    }
                } else {
                    ToastUtil.show(getContext(), getResources().getString(R.string.video_not_exist));
                }
            }

            @Override
            public void onTopBarVisibilityChanged(boolean visible) {
                // Both controllers report top-bar visibility through animateTopBar, so the slide
                // animation only runs on a real change.
                animateTopBar(visible);
            }

            @Override
            public void onEmptyClick() {
                if (null != site) {
                    site.goHome(getContext(), null);
                }
            }
        };
        myAlbumListener = new PhotoGridSource.PhotoGridEvents() {
            @Override
            public void onTotalChanged(int total) {
                // The button appears only when the total is nonzero, the select flag is set and
                // the pager is on index 1. For example, a total of 5 while on page 0 keeps it
                // hidden.
                selectedCount = total;
                if (null != viewPager) {
                    int index = viewPager.getCurrentItem();
                    boolean visible = total != 0;
                    boolean show = visible && showMyAlbumSelectButton && index == 1;
                    if (null != chooseButton) {
                        chooseButton.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onChooseModeCancelled() {
                if (null != topBar) {
                    topBar.setVisibility(View.VISIBLE);
                }
                if (null != bottomPanel) {
                    bottomPanel.setVisibility(View.VISIBLE);
                }
                if (null != viewPager) {
                    viewPager.setScrollEnable(true);
                }
            }

            @Override
            public void onPhotoClick(String uri, ArrayList<PhotoItem> list, int position) {
                // Opens the preview with the whole list and the tapped index. The list size is
                // added only when the list is non-null.
                if (FileUtils2.isFile2(uri)) {
                    if (null != site) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_media_from", "local_db");
                        params.put("key_media_path", uri);
                        params.put("key_media_list", list);
                        if (null != list) {
                            params.put("key_media_list_size", list.size());
                        }
                        params.put("key_media_index", position);
                        site.openPreview(getContext(), params);
                    }
                } else {
                    ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                }
            }

            @Override
            public void onChoiceChanged(int selectedCount) {
                // Inside the posted task, selectedCount means this method's parameter, not the
                // field, so each post applies the value it was given. The field is updated
                // immediately for setAlbumTabStatus.
                AlbumPageV2.this.selectedCount = selectedCount;
                if (null != handler) {
                    handler.postDelayed(() -> {
                        dataLoading = false;
                        if (null != viewPager) {
                            int index = viewPager.getCurrentItem();
                            boolean visible = selectedCount != 0;
                            boolean show = visible && showMyAlbumSelectButton && index == 1;
                            if (null != chooseButton) {
                                chooseButton.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        }
                    }, 30);
                }
            }

            @Override
            public void onEditClick(PhotoItem item) {
                // A null item is ignored. Otherwise the toast shows whenever the file check fails
                // or site is null.
                if (null != item) {
                    if (FileUtils2.isFile2(item.getResUri()) && null != site) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_media_from", "only_one_picture");
                        params.put("key_media_path", item.getResUri());
                        site.openPictureEditor(getContext(), params);
                    } else {
                        ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                    }
                }
            }

            @Override
            public void onTopBarVisibilityChanged(boolean visible) {
                animateTopBar(visible);
            }

            @Override
            public void onEmptyClick() {
                if (null != site) {
                    site.goHome(getContext(), null);
                }
            }
        };
        // Attached as a touch listener to the back, camera and choose buttons and to both tabs,
        // and routed to onButtonClick. The plain click listener below serves the top bar and the
        // dim view.
        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                onButtonClick(v);
            }
        };
        viewClickListener = v -> onOverlayClick(v);
    }

    /**
     * Views and listeners are not created here; initViews and layoutFullScreen build them.
     */
    public AlbumPageV2(Context context, AlbumBaseSite site) {
        super(context, site);
    }

    @Override
    public boolean isGestureEnabled() {
        return canSlideBack;
    }

    @Override
    public void initViews() {
        // The main looper makes the deferred callback work touch views on the UI thread, even when
        // the callbacks arrive from elsewhere.
        handler = new Handler(Looper.getMainLooper());
        // The folder panel height is 1440 and the toolbar height 132, each passed through
        // scaleByHeight1920. Both must be set before layoutFullScreen reads them.
        folderPanelHeight = ScreenScaleUtils.scaleByHeight1920(1440);
        toolbarHeight = ScreenScaleUtils.scaleByHeight1920(132);
        setupListeners();
    }

    @Override
    protected void onSwipeBack() {
        if (null != site) {
            site.goBack(getContext(), null);
        }
    }

    /**
     * Returns true when a back press was consumed. On tab 0 it collapses an open folder panel. On
     * tab 1 it returns whatever myAlbumController.hasItems returns (the my-album view handles back there).
     */
    public boolean init() {
        if (null != viewPager) {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                if (folderExpanded) {
                    animateFolderPanel(false);
                    folderExpanded = false;
                    return true;
                }
            } else if (index == 1) {
                if (null != myAlbumController) {
                    return myAlbumController.hasItems();
                }
            }
        }
        return false;
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        parseParams(params);
        if (null != params) {
            // The caller's map is cleared in place and refilled with only the camera video bean
            // and three optional theme and tab keys. key_camera_page_video_bean is always present
            // afterwards, and it holds null when it was absent.
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("key_camera_page_video_bean", params.get("key_camera_page_video_bean"));
            if (params.containsKey("key_theme_art_id")) {
                temp.put("key_theme_art_id", params.get("key_theme_art_id"));
            }
            if (params.containsKey("key_params_theme_sub_id")) {
                temp.put("key_params_theme_sub_id", params.get("key_params_theme_sub_id"));
            }
            if (params.containsKey("specified_tab")) {
                temp.put("specified_tab", params.get("specified_tab"));
            }
            params.clear();
            params.putAll(temp);
        }
        // Built only after the flags are parsed, because initPages reads albumType, the visibility
        // flags and the media type.
        initPages(loadDataInMainThread);
    }

    @Override
    public void onBack() {
        // init returns true when the press was consumed by collapsing the folder panel or by the
        // my-album controller. Only otherwise does the page leave.
        if (!init()) {
            if (albumPageListener != null) {
                albumPageListener.onBackRequested();
            } else if (null != site) {
                site.goBack(getContext(), null);
            }
        }
    }

    @Override
    public void onBackResult(int backFlag, HashMap<String, Object> params) {
        // Re-parses returned params. An album_restore_status key here restores or resets the
        // static state again, but the pages are not rebuilt.
        parseParams(params);
    }

    @Override
    public void onClose() {
        // The event listener is removed first, so no reload event reaches the controllers during
        // teardown.
        if (null != eventListener) {
            EventCenter.removeListener(eventListener);
        }

        if (systemMediaType == MediaCenter.MEDIA_VIDEO) {
            onPageEndStat(R.string.视频相册页);
        } else {
            if (ListStateHolder.position == 0) {
                onPageEndStat(R.string.系统相册页);
            } else {
                onPageEndStat(R.string.我的相册页);
            }
        }
        // Set before the page loop, so a background loader that has not yet run sees the page as
        // closed.
        closed = true;
        if (null != pages) {
            for (View view : pages) {
                if (null != view) {
                    if (view instanceof SystemAlbumView) {
                        ((SystemAlbumView) view).unbind(exitSaveAndCoverStaticInfo);
                    } else if (view instanceof MyAlbumView) {
                        ((MyAlbumView) view).release(exitSaveAndCoverStaticInfo);
                    }
                    // Uses the same hashCode that initPages registered. Both recent-id stores are
                    // cleared for every page whatever its type.
                    MessageSource.unregister(view.hashCode());
                    PagingState.removeRecentId(view.hashCode());

                    RecentIdStore.removeRecentId(view.hashCode());
                }
            }
        }
        // When saving is on, the paging, id and tab state outlive this page for a later restore;
        // otherwise the state is wiped.
        if (exitSaveAndCoverStaticInfo) {
            PagingState.save();

            RecentIdStore.save();

            ListStateHolder.save();
        } else {
            PagingState.reset();

            RecentIdStore.reset();

            ListStateHolder.reset();
        }
        // Controllers are released only after their views have been unregistered from
        // MessageSource.
        releaseControllers();

        // Dropping the listener stops a later onBack from reaching the host.
        albumPageListener = null;
        AlbumManager.release(getContext());
        super.onClose();
    }

    @Override
    public void onDestroy() {
        // AlbumManager.release is called both here and in onClose.
        AlbumManager.release(getContext());
        super.onDestroy();
    }

    @Override
    public void onPageResult(int backFlag, HashMap<String, Object> params) {
        // Results are forwarded only to MyAlbumView pages. The map is then cleared, so its entries
        // are not seen again by any later reader.
        super.onPageResult(backFlag, params);
        if (null != pages) {
            for (View view : pages) {
                if (null != view) {
                    if (view instanceof MyAlbumView) {
                        ((MyAlbumView) view).onDataEvent(backFlag, params);
                    }
                }
            }
        }
        if (null != params) {
            params.clear();
        }
    }

    @Override
    public void onResume() {
        // Every resume sends reload_data to both controllers.
        super.onResume();
        reloadData(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the flags back under the keys parseParams reads, so a recreated page parses the
        // same configuration. Nothing is written when site or its m_inParams is null.
        if (null != site) {
            if (null != site.m_inParams) {
                site.m_inParams.put("album_type", albumType);
                site.m_inParams.put("album_restore_status", restoreStatus);
                site.m_inParams.put("album_can_slide_back", canSlideBack);
                site.m_inParams.put("exit_save_and_cover_static_info", exitSaveAndCoverStaticInfo);
                site.m_inParams.put("is_show_top_camera_click_btn", showTopCameraButton);
                site.m_inParams.put("is_show_my_album_select_btn", showMyAlbumSelectButton);
                site.m_inParams.put("can_open_camera_when_system_album_empty", canOpenCameraWhenSystemAlbumEmpty);
                site.m_inParams.put("can_open_camera_when_my_album_empty", canOpenCameraWhenMyAlbumEmpty);
                site.m_inParams.put("system_media_type", systemMediaType);
                site.m_inParams.put("load_data_in_main_thread", loadDataInMainThread);
            }
        }
        super.onSaveInstanceState(outState);
    }

    private AlbumPageListener albumPageListener;

    public void setAlbumPageListener(AlbumPageListener listener) {
        this.albumPageListener = listener;
    }

    /**
     * A top-bar tap scrolls the current page's list to the top, and a dim-view tap closes the
     * folder panel.
     */
    private void onOverlayClick(View v) {
        if (v == topBar) {
            if (null != pages && null != viewPager) {
                int index = viewPager.getCurrentItem();
                int length = pages.length;
                // With one page, whichever tab exists is scrolled. For example, albumType 4 alone
                // scrolls my album. With two pages, the pager index picks the controller.
                if (length == 1) {
                    if (hasTab(2)) {
                        scrollToTop(2, systemAlbumController);
                    } else if (hasTab(4)) {
                        scrollToTop(4, myAlbumController);
                    }
                } else if (length > 1) {
                    if (index == 0) {
                        scrollToTop(2, systemAlbumController);
                    } else if (index == 1) {
                        scrollToTop(4, myAlbumController);
                    }
                }
            }
        } else if (v == dimView) {
            folderExpanded = false;
            animateFolderPanel(false);
        }
    }

    // album type bits: 2 = system album tab, 4 = my album tab
    private boolean hasTab(int mode) {
        // For example, albumType 6 enables both tabs, while 4 gives false for hasTab(2) and true
        // for hasTab(4).
        return (albumType & mode) != 0;
    }

    /**
     * Page 0 is the system album and page 1 is my album. When only the my-album bit is set, my
     * album is page 0. Each tab view is registered with NativeLibInitializer under its hashCode, and that
     * is how folderClickListener finds the system album controller again.
     */
    private void initPages(boolean loadInMainThread) {
        // size counts the enabled tabs, from 0 to 2, and fixes the length of pages.
        int size = 0;
        if (hasTab(2)) {
            size++;
            systemAlbumController = new AlbumListSource(getContext());
            if (null != folderTitle) {
                folderTitle.setVisibility(View.VISIBLE);
            }
        }
        if (hasTab(4)) {
            size++;
            myAlbumController = new PhotoGridSource(getContext());
            if (null != myAlbumTab) {
                myAlbumTab.setVisibility(View.VISIBLE);
            }
        }
        // A single page needs no tab indicator. With zero pages, pages stays null.
        if (size > 0) {
            pages = new View[size];
            if (size == 1) {
                if (null != tabIndicator) {
                    tabIndicator.setVisibility(View.GONE);
                }
            }
        } else {
            if (null != tabIndicator) {
                tabIndicator.setVisibility(View.GONE);
            }
        }
        if (null != systemAlbumController) {
            // The camera button is shown at start only when the saved tab is 0 and the flag is
            // set.
            int index = ListStateHolder.position;
            if (index == 0) {
                if (null != cameraButton) {
                    cameraButton.setVisibility(showTopCameraButton ? View.VISIBLE : View.GONE);
                }
            }
            SystemAlbumView child = new SystemAlbumView(getContext());
            // The system page's id goes into PagingState, which folderClickListener reads back,
            // and the controller is registered under the same id.
            PagingState.addRecentId(child.hashCode());
            MessageSource.register(child.hashCode(), systemAlbumController);
            if (size > 0) {
                pages[0] = child;
            }
            systemAlbumController.setView(folderListener);

            // The child view receives its settings through a sparse array. Keys 1000 and 1001
            // carry the empty-album camera flag and the media type, and the my-album page uses key
            // 2000.
            SparseArray<Object> array = new SparseArray<>();
            array.put(1000, canOpenCameraWhenSystemAlbumEmpty);
            array.put(1001, systemMediaType);

            child.setInitData(array);
            child.initialize();
            // In main-thread mode, init_load_data with data true is sent right here. Otherwise the
            // background thread at the end sends it with data false.
            if (loadInMainThread) {
                MessageSource.Message command = systemAlbumController.obtainMessage();
                command.key = "init_load_data";
                command.data = true;
                systemAlbumController.sendMessage(command);
            }
        }
        if (null != myAlbumController) {
            int index = ListStateHolder.position;
            if (index == 1) {
                if (null != chooseButton) {
                    chooseButton.setVisibility(showMyAlbumSelectButton ? View.VISIBLE : View.GONE);
                }
            }
            MyAlbumView child = new MyAlbumView(getContext());
            RecentIdStore.addRecentId(child.hashCode());
            MessageSource.register(child.hashCode(), myAlbumController);
            if (size > 0) {
                // With both tabs this is index 1; with only my album it is index 0.
                pages[size - 1] = child;
            }
            // The my-album controller reports through setEvents, whereas the system controller
            // uses setView with folderListener.
            myAlbumController.setEvents(myAlbumListener);

            SparseArray<Object> array = new SparseArray<>();
            array.put(2000, canOpenCameraWhenMyAlbumEmpty);

            child.setInitData(array);
            child.initialize();
            if (loadInMainThread) {
                MessageSource.Message command = myAlbumController.obtainMessage();
                command.key = "init_load_data";
                command.data = true;
                myAlbumController.sendMessage(command);
            }
        }
        // Statistics, the adapter and the initial page depend on viewPager. If layoutFullScreen
        // has not run, no adapter is attached.
        if (null != viewPager) {
            if (systemMediaType == MediaCenter.MEDIA_VIDEO) {
                onPageStartStat(R.string.视频相册页);
            } else {
                if (ListStateHolder.position == 0) {
                    onPageStartStat(R.string.系统相册页);
                } else {
                    onPageStartStat(R.string.我的相册页);
                }
            }
            AlbumPagerAdapter adapter = new AlbumPagerAdapter();
            adapter.setProvider(pageSource);
            viewPager.setAdapter(adapter);
            // Reopens the tab saved in ListStateHolder, which parseParams may just have restored
            // or reset to its default.
            viewPager.setCurrentItem(ListStateHolder.position);
        }

        if (!loadInMainThread) {
            // The closed check happens once at the start, and the load commands are then sent from
            // this worker thread.
            new Thread(() -> {
                if (closed) {
                    return;
                }
                if (null != systemAlbumController) {
                    MessageSource.Message command = systemAlbumController.obtainMessage();
                    command.key = "init_load_data";
                    command.data = false;
                    systemAlbumController.sendMessage(command);
                }
                if (null != myAlbumController) {
                    MessageSource.Message command = myAlbumController.obtainMessage();
                    command.key = "init_load_data";
                    command.data = false;
                    myAlbumController.sendMessage(command);
                }
            }).start();
        }
    }

    /**
     * Does nothing unless the dim view, folder list, folder title and its arrow image all exist,
     * so folderExpanded can change without any animation. Showing slides the list from
     * folderPanelHeight to 0, turns the arrow from 0 to 180 degrees and fades the dim view from 0
     * to 1. Hiding reverses all three, and everything lasts 200 ms.
     */
    private void animateFolderPanel(final boolean show) {
        if (null != dimView) {
            if (null != folderList) {
                if (null != folderTitle) {
                    if (null != folderTitle.getImageView()) {
                        float start = show ? folderPanelHeight : 0;
                        float end = show ? 0 : folderPanelHeight;
                        ObjectAnimator folderAnim = ObjectAnimator.ofFloat(folderList, "translationY", start, end);

                        ObjectAnimator arrowAnim = ObjectAnimator.ofFloat(folderTitle.getImageView(), "rotation", show ? 0 : 180, show ? 180 : 0);

                        float fromAlpha = show ? 0f : 1f;
                        float toAlpha = show ? 1f : 0f;
                        // The dim view is made visible in both directions so the fade-out can be
                        // seen. It is set to GONE only when a hide animation ends.
                        dimView.setVisibility(View.VISIBLE);
                        ObjectAnimator dimAnim = ObjectAnimator.ofFloat(dimView, "alpha", fromAlpha, toAlpha);
                        dimAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!show) {
                                    dimView.setVisibility(View.GONE);
                                }
                            }
                        });

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(folderAnim, arrowAnim, dimAnim);
                        set.setDuration(200);
                        set.start();
                    }
                }
            }
        }
    }

    private void animateTopBar(boolean show) {
        // Visibility changes at once and the animation only adds motion. A call that repeats the
        // current state does nothing.
        if (null == topBar) {
            return;
        }
        if (show && topBar.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
            topBar.setVisibility(View.VISIBLE);
            topBar.startAnimation(animation);
        } else if (!show && topBar.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
            topBar.setVisibility(View.GONE);
            topBar.startAnimation(animation);
        }
    }

    public void reloadData(boolean init) {
        // The system controller always gets reload_data. The init flag only switches the my-album
        // command to init_load_data.
        if (null != systemAlbumController) {
            MessageSource.Message command = systemAlbumController.obtainMessage();
            command.key = "reload_data";
            systemAlbumController.sendMessage(command);
        }
        if (null != myAlbumController) {
            MessageSource.Message command = myAlbumController.obtainMessage();
            command.key = init ? "init_load_data" : "reload_data";
            myAlbumController.sendMessage(command);
        }
    }

    private void onButtonClick(View v) {
        if (v == backButton) {
            onBack();
        } else if (v == cameraButton) {
            if (null != site) {
                site.goHome(getContext(), null);
            }
        } else if (v == chooseButton) {
            if (null != topBar) {
                topBar.setVisibility(View.GONE);
            }
            if (null != bottomPanel) {
                bottomPanel.setVisibility(View.GONE);
            }
            if (null != viewPager) {
                viewPager.setScrollEnable(false);
            }
            if (null != myAlbumController) {
                MessageSource.Message command = myAlbumController.obtainMessage();
                command.key = "trigger_choose_mode";
                myAlbumController.sendMessage(command);
            }
        } else if (v == folderTitle) {
            if (hasTab(2)) {
                if (null != viewPager) {
                    int index = viewPager.getCurrentItem();
                    // On page 1, the folder title acts as the system tab and switches to page 0.
                    // On other pages it toggles the panel, but only when the first album exists
                    // and holds at least one item.
                    if (index != 1) {
                        if (null != folderList && null != albumList) {
                            final int MIN_SIZE = 1;
                            if (albumList.size() >= MIN_SIZE) {
                                Album album = albumList.get(0);
                                if (null != album) {
                                    if (album.getCount() > 0) {
                                        folderExpanded = !folderExpanded;
                                        animateFolderPanel(folderExpanded);
                                    }
                                }
                            }
                        }
                    } else {
                        onClickStat(R.string.修图_系统相册页);
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        } else if (v == myAlbumTab) {
            if (hasTab(4)) {
                // While the panel is fully open, with translationY 0, a tap on the my-album tab
                // only closes it. Otherwise it switches to page 1 if not already there.
                if (null != folderList && folderList.getTranslationY() == 0) {
                    folderExpanded = false;
                    animateFolderPanel(false);
                } else {
                    if (null != viewPager) {
                        int index = viewPager.getCurrentItem();
                        if (index != 1) {
                            onClickStat(R.string.修图_我的相册页);
                            viewPager.setCurrentItem(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void layoutFullScreen(Context context, float shadow, boolean light, int statusBar, int navigationBar) {
        setBackgroundColor(ThemeColors.getWhite());

        FrameLayout container = new FrameLayout(context);
        addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager = new AlbumViewPager(context);
        // A limit of 3 is above the maximum of two pages, so both page views stay attached while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setPadding(0, statusBar, 0, 0);
        container.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        topBar = new FrameLayout(context);
        topBar.setOnClickListener(viewClickListener);
        topBar.setBackgroundColor(ThemeColors.getWhite());
        topBar.setPadding(0, statusBar, 0, 0);
        // The top bar has status-bar padding, so its height grows by the same amount to keep the
        // buttons below the status bar.
        toolbarHeight += statusBar;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
        container.addView(topBar, params);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setClickable(true);
        backButton.setOnTouchListener(clickListener);
        // Back and camera buttons are squares of 132 passed through scaleByWidth1080, centred
        // vertically. The camera button is aligned to the end.
        params = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
        params.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, params);

        cameraButton = new ImageView(context);
        cameraButton.setVisibility(View.GONE);
        cameraButton.setClickable(true);
        cameraButton.setImageResource(R.drawable.ic_camera);
        ThemeColors.applyBlackTint(context, cameraButton);
        cameraButton.setOnTouchListener(clickListener);
        params = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        topBar.addView(cameraButton, params);

        chooseButton = new TextView(context);
        chooseButton.setClickable(true);
        chooseButton.setVisibility(View.GONE);
        chooseButton.setOnTouchListener(clickListener);
        chooseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        chooseButton.setText(getResources().getString(R.string.choose));
        chooseButton.setTextColor(0xff000000);
        chooseButton.setGravity(Gravity.BOTTOM);
        // Bottom gravity plus bottom padding places the choose label low in the full-height bar.
        chooseButton.setPadding(0, 0, 0, ScreenScaleUtils.scaleByHeight1920(46));
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        params.rightMargin = ScreenScaleUtils.scaleByWidth1080(30);
        topBar.addView(chooseButton, params);

        bottomPanel = new FrameLayout(context);
        // The bottom panel is full size so that the dim view inside it can cover the whole screen.
        // Its children are aligned to the bottom.
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        container.addView(bottomPanel, params);

        dimView = new View(context);
        dimView.setVisibility(View.GONE);
        dimView.setBackgroundColor(0xcc000000);
        dimView.setOnClickListener(viewClickListener);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomPanel.addView(dimView, params);

        folderList = new RecyclerView(context);
        // Starts translated down by its own height, behind the tab block added later.
        // animateFolderPanel slides it between this value and 0.
        folderList.setTranslationY(folderPanelHeight);
        folderList.setBackgroundColor(ThemeColors.getWhite());
        folderList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        folderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every folder row gets a top gap of 30 scaled by height and a left gap of 30
                // scaled by width.
                outRect.top = ScreenScaleUtils.scaleByHeight1920(30);
                outRect.left = ScreenScaleUtils.scaleByWidth1080(30);
            }
        });
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, folderPanelHeight);
        params.gravity = Gravity.BOTTOM;
        // The bottom margin equals the tab block height of 146, so the open list ends just above
        // the tab strip.
        params.bottomMargin = ScreenScaleUtils.scaleByHeight1920(146);
        bottomPanel.addView(folderList, params);

        FrameLayout block = new FrameLayout(context);
        block.setBackgroundColor(ThemeColors.getWhite());
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(146));
        params.gravity = Gravity.BOTTOM;
        bottomPanel.addView(block, params);

        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        block.addView(tabLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The folder title shows its text before the arrow image, which is then rotated by
        // animateFolderPanel.
        IconTextView.Style style = new IconTextView.Style();
        style.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        style.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        style.textSize = 14;
        style.textColor = 0xff000000;
        style.textMargin = ScreenScaleUtils.scaleByWidth1080(15);
        style.textBeforeImage = true;
        style.imageWidth = ScreenScaleUtils.scaleByWidth1080(32);
        style.imageHeight = ScreenScaleUtils.scaleByHeight1920(20);

        folderTitle = new IconTextView(context, style);
        // Starts hidden. initPages shows it only when the system tab exists, and with weight 1
        // both tabs share the strip width equally.
        folderTitle.setVisibility(View.GONE);
        folderTitle.setOnTouchListener(clickListener);
        folderTitle.setImage(R.drawable.ic_album_arrow_up_black);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tabLayout.addView(folderTitle, lp);

        myAlbumTab = new TextView(context);
        myAlbumTab.setVisibility(View.GONE);
        myAlbumTab.setText(getResources().getString(R.string.my_album));
        myAlbumTab.setTextColor(0xffaaaaaa);
        myAlbumTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        myAlbumTab.setGravity(Gravity.CENTER);
        myAlbumTab.setOnTouchListener(clickListener);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tabLayout.addView(myAlbumTab, lp);

        // A 4 px scaled strip along the bottom of the tab block, driven by pager scroll and
        // setAlbumTabStatus.
        tabIndicator = new ProgressView(context);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(4));
        params.gravity = Gravity.BOTTOM;
        block.addView(tabIndicator, params);
    }

    private void parseParams(HashMap<String, Object> params) {
        // Each key is applied only when present with the expected type. Missing or mistyped keys
        // keep the previous value, so partial params from onBackResult change only what they
        // carry.
        if (null != params) {
            Object object = params.get("album_type");
            if (null != object && object instanceof Integer) {
                albumType = (int) object;
            }
            object = params.get("album_from");
            if (null != object && object instanceof Integer) {
                int from = (int) object;
            }
            object = params.get("album_can_slide_back");
            if (null != object && object instanceof Boolean) {
                canSlideBack = (boolean) object;
            }
            object = params.get("album_restore_status");
            if (null != object && object instanceof Boolean) {
                // The static state is restored or reset as soon as the key is read, before
                // initPages reads ListStateHolder.position for the initial tab.
                restoreStatus = (boolean) object;
                if (restoreStatus) {
                    PagingState.restore();

                    RecentIdStore.restore();

                    ListStateHolder.restore();
                } else {
                    PagingState.reset();

                    RecentIdStore.reset();

                    ListStateHolder.reset();
                }
            }
            object = params.get("exit_save_and_cover_static_info");
            if (null != object && object instanceof Boolean) {
                exitSaveAndCoverStaticInfo = (boolean) object;
            }
            object = params.get("is_show_top_camera_click_btn");
            if (null != object && object instanceof Boolean) {
                showTopCameraButton = (boolean) object;
            }
            object = params.get("is_show_my_album_select_btn");
            if (null != object && object instanceof Boolean) {
                showMyAlbumSelectButton = (boolean) object;
            }
            object = params.get("can_open_camera_when_my_album_empty");
            if (null != object && object instanceof Boolean) {
                canOpenCameraWhenMyAlbumEmpty = (boolean) object;
            }
            object = params.get("can_open_camera_when_system_album_empty");
            if (null != object && object instanceof Boolean) {
                canOpenCameraWhenSystemAlbumEmpty = (boolean) object;
            }
            object = params.get("system_media_type");
            if (null != object && object instanceof Integer) {
                systemMediaType = (int) object;
            }
            object = params.get("load_data_in_main_thread");
            if (null != object && object instanceof Boolean) {
                loadDataInMainThread = (boolean) object;
            }
        }
    }

    private void setAlbumTabStatus(int index) {
        // Acts only when both tab bits are set. A single-tab page never changes styles or
        // statistics here.
        if (hasTab(2)) {
            if (hasTab(4)) {
                boolean selectMine = index == 1;
                // The end and start statistics swap, so each tab change closes one page timing and
                // opens the other.
                if (selectMine) {
                    onPageEndStat(R.string.系统相册页);
                    onPageStartStat(R.string.我的相册页);
                } else {
                    onPageEndStat(R.string.我的相册页);
                    onPageStartStat(R.string.系统相册页);
                }
                if (tabIndicator != null) {
                    tabIndicator.setProgress(selectMine ? 1 : 0);
                }
                if (folderTitle != null) {
                    folderTitle.setTextColor(selectMine ? 0xffaaaaaa : 0xff000000);
                    folderTitle.setImage(selectMine ? R.drawable.ic_album_arrow_up_aaaaaa : R.drawable.ic_album_arrow_up_black);
                }
                if (myAlbumTab != null) {
                    myAlbumTab.setTextColor(selectMine ? 0xff000000 : 0xffaaaaaa);
                }
                if (cameraButton != null) {
                    cameraButton.setVisibility(showTopCameraButton && !selectMine ? View.VISIBLE : View.GONE);
                }
                if (chooseButton != null) {
                    // Equivalent to selectedCount nonzero, select flag set and my album selected.
                    // For example, 3 selected on the my-album page with the flag on shows the
                    // button, and 0 selected hides it.
                    boolean visible = !(selectedCount == 0 || !showMyAlbumSelectButton || !selectMine);
                    chooseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                // The top bar is forced visible when the newly selected page's controller allows
                // index -1. Otherwise its visibility is left as it was.
                if (!selectMine && systemAlbumController != null && systemAlbumController.canShowIndex(-1)) {
                    if (topBar != null) {
                        topBar.setVisibility(View.VISIBLE);
                    }
                } else if (selectMine && myAlbumController != null && myAlbumController.canShowIndex(-1)) {
                    if (topBar != null) {
                        topBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void scrollToTop(int type, BasePickerSource controller) {
        // Skipped when the tab is disabled or its controller is null. reset clears the reused
        // message before the key and data are set.
        if (hasTab(type)) {
            if (null != controller) {
                MessageSource.Message command = controller.obtainMessage();
                command.reset();
                command.key = "scroll_to_top";
                command.data = true;
                controller.sendMessage(command);
            }
        }
    }

    @Override
    protected boolean shouldRelayoutOnSizeChange() {
        // Declines the size-change relayout offered by CommonPage; the layout is built once in
        // layoutFullScreen.
        return false;
    }
}
