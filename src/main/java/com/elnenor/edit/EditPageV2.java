/*
 * Runs the photo edit home page: it fills a photo list from a named album through AlbumManager,
 * from a list passed in, or from a single file, shows it in an ImageViewer, and hands the shown
 * bitmap to tool pages picked from a bottom list. Tool results come back through onPageResult and
 * are kept in editPaths, a capped history that historyIndex walks for undo and redo, while the
 * preview collapses to a one-item list. Saving runs ImageSaver and then either passes the path to
 * a SaveSite or opens a share panel, sometimes after reloading the list. Album queries run on a
 * worker thread and reach loadCallback through the main Handler, and a ContentObserver counts
 * media changes so onResume can reload. The lists, currentIndex, currentBitmap and the loading,
 * edited and pendingShare flags are shared by all of these paths.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.display.ImageViewer;
import app.share.ShareConfig;
import app.storage.AppPaths;
import app.theme.ThemeColors;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.photodb.AlbumItem;
import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.picker.PagingState;
import com.elnenor.album.tool.AlbumTool;
import com.elnenor.album.tool.ImageSaver;
import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adapter.EditRecyclerViewAdapter;
import com.elnenor.edit.overlay.ToggleBitmapView;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.edit.page.BaseEditSite;
import com.elnenor.edit.page.SaveSite;
import com.elnenor.edit.widget.portrait.UndoRedoBar;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.AppUserMode;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.PendingStats;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 修图主页 V2
 */
public class EditPageV2 extends CommonPage<BaseEditSite> {
    /**
     * Built in initListeners and attached by layoutFullScreen as the back button's touch listener;
     * every animated click ends in onButtonClick.
     */
    private OnAnimationClickListener clickListener;
    // ==================== UI组件 ====================

    /**
     * 根容器
     */
    private FrameLayout rootLayout;

    /**
     * 顶部栏
     */
    private FrameLayout topBar;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 撤销恢复控件
     */
    private UndoRedoBar undoRedoBar;

    /**
     * 撤销恢复回调
     */
    private UndoRedoBar.UndoRedoCallback undoRedoCallback;

    /**
     * 保存布局
     */
    private FrameLayout saveLayout;

    /**
     * 图片容器
     */
    private FrameLayout imageContainer;

    /**
     * 图片查看器
     */
    private ImageViewer imageViewer;

    /**
     * 位图切换视图
     */
    private ToggleBitmapView overlayView;

    /**
     * 加载遮罩
     */
    private FrameLayout loadingMask;

    /**
     * 底部容器
     */
    private FrameLayout bottomContainer;

    /**
     * Handles taps on the bottom tool list; the tapped adapter position becomes the tool entry
     * that openTool switches on once the bars have animated out.
     */
    private EditRecyclerViewAdapter.ItemEventListener itemClickListener;

    // ==================== 数据 ====================

    /**
     * 本地图片总数
     */
    private int albumCount;

    /**
     * 顶部栏高度
     */
    private int topHeight;

    /**
     * 底部栏高度
     */
    private int bottomHeight;

    /**
     * 当前索引
     */
    private volatile int currentIndex = -1;

    /**
     * 当前位图
     */
    private Bitmap currentBitmap;

    /**
     * 缓存位图（用于切换）
     */
    private Bitmap cachedBitmap;

    /**
     * 当前相册（用于刷新照片列表）
     */
    private Album currentAlbum;

    /**
     * 是否自动翻页加载
     */
    private boolean autoPaging;

    /**
     * 编辑历史图片路径，配合 historyIndex 使用
     */
    private List<String> editPaths;

    /**
     * 已保存的图片路径
     */
    private List<String> savedPaths;

    /**
     * Called by ImageViewer when the shown picture changes; it keeps the base entry of editPaths
     * in step with the shown picture and pages more photos in near the end of the list.
     */
    private ImageViewer.SwitchListener switchListener;

    /**
     * 当前展示的图片集合
     */
    private ArrayList<PhotoItem> photos;

    /**
     * 历史记录当前索引
     */
    private int historyIndex;

    /**
     * 列表来源（system / local_db）
     */
    private String listSource;

    /**
     * 滤镜选择
     */
    private int[] filterIds = new int[]{-1, -1};

    // ==================== 标志位 ====================

    /**
     * 是否正在加载
     */
    private volatile boolean loading;

    /**
     * 页面是否已关闭
     */
    private boolean closed;

    /**
     * 编辑标记
     */
    private boolean edited;

    /**
     * 保存后等待展示分享
     */
    private volatile boolean pendingShare;

    /**
     * 确定离开时退出标记
     */
    private boolean exitOnConfirm;

    // ==================== 工具 ====================

    /**
     * 主线程Handler
     */
    private Handler handler;

    /**
     * 分享面板
     */
    private ShareDialogView shareDialog;

    /**
     * 等待中的回调
     */
    private ClipBaseView pendingCallback;

    /**
     * 分享信息
     */
    private ShareInfo shareInfo;
    /**
     * 离开提示
     */
    private TipDialog abandonDialog;

    /**
     * 构造函数
     */
    public EditPageV2(Context context, BaseEditSite site) {
        // The base page is set up first, so stats, the event bus and getContext() all work on a
        // constructed page.
        super(context, site);
        onClickStat(R.string.修图_修图主页);
        // Paired with onPageEndStat in onClose, so the page-time stat covers the whole life of
        // this page.
        onPageStartStat(R.string.修图主页);
        // Registration follows the page lifecycle: onPagePause and onClose unregister, and
        // onPageResume registers again.
        registerEventBus();
    }

    /**
     * 更新撤销/恢复按钮可用状态
     */
    private void updateUndoRedoState() {
        // Returns while initViews or layoutFullScreen have not yet created the history list or the
        // bar.
        if (editPaths == null || undoRedoBar == null) {
            return;
        }
        int size = editPaths.size();
        // Undo needs an earlier entry inside the list; with three paths, historyIndex 2 allows
        // undo, and historyIndex 0 or a value past 2 does not.
        boolean canUndo = historyIndex > 0 && historyIndex <= size - 1;
        if (canUndo) {
            undoRedoBar.setCanUndo(true);
        } else {
            undoRedoBar.setCanUndo(false);
        }
        // Redo needs a later entry; with three paths, historyIndex 0 or 1 allows it and
        // historyIndex 2, the newest entry, does not.
        boolean canRedo = size > 0 && historyIndex >= 0 && historyIndex < size - 1;
        if (canRedo) {
            undoRedoBar.setCanRedo(true);
        } else {
            undoRedoBar.setCanRedo(false);
        }
    }

    // ==================== 监听器 ====================

    private ImageSaver.OnPathResultCallback pictureChangeListener;
    /**
     * Receives every album query result; when a handler is passed, queryPhotosInAlbum posts it to
     * the main thread, so the UI can be updated here.
     */
    private PhotoLoadCallback loadCallback;
    /**
     * Lets the viewer report its events so the long-press comparison overlay can be hidden again.
     */
    private ImageViewer.OnEventListener onEventListener;
    /**
     * Shows the unedited bitmap over the preview for as long as the overlay stays enabled.
     */
    private View.OnLongClickListener imageLongClickListener;

    /**
     * 相册变化观察者
     */
    private ContentObserver mediaObserver;

    /**
     * 相册变化计数
     */
    private volatile int newMediaCount;

    /**
     * 相册变化标记
     */
    private volatile boolean newMediaPending;

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 保存完成回调
        pictureChangeListener = path -> {
            // A null source is mapped to "" so it falls to the default case. The reload branches
            // return early, and the share panel then opens from the reload's own completion code
            // rather than here.
            switch (listSource == null ? "" : listSource) {
                case "local_db":
                    // For the local list the whole list is reloaded whenever there is no edit
                    // history, so the newly saved file can appear in it.
                    if (needsExitConfirm()) {
                        loadSystemPhotos();
                        return;
                    }
                    break;
                case "system":
                    if (needsExitConfirm()) {
                        // The observer state is reset before the reload so changes made after this
                        // point are counted again from zero.
                        newMediaPending = false;
                        // Grows the page by the number of media changes seen; with 100 photos
                        // shown and 2 changes counted, the reload asks for 102 items so the new
                        // files fit in.
                        int size = photos.size() + newMediaCount;
                        newMediaCount = 0;
                        // Entry 0 of the history is the picture the edits began from, so the
                        // reload selects that picture again.
                        String str = editPaths.get(0);
                        loadPhotos(currentAlbum.getDisplayName(), size, str, loadCallback);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Shares directly only when the save asked for it and the page has been set up; the
            // work is posted to the main thread because the saver callback may arrive on another
            // thread.
            if (pendingShare && handler != null) {
                MainHandler.post(() -> {
                    if (pendingCallback != null) {
                        pendingCallback.reset();
                        throw null;
                    }
                    // The flag is cleared before the panel opens so a later callback for the same
                    // save does not open it a second time.
                    pendingShare = false;
                    showShareWith(path);
                });
            }
        };

        // 图片加载回调
        loadCallback = (photoList, album, bitmap, index) -> {
            // 相册不存在：回到初始态
            if (album == null) {
                // No matching album was found, which includes the case of an empty album name: the
                // paging position is reset and the site is reopened with no parameters, with a
                // toast to tell the user.
                PagingState.position = 0;
                if (site != null) {
                    site.open(getContext(), null);
                    ToastUtil.show(getContext(), ResListUtils.getStringFormat(getContext(), R.string.album_not_exist_and_reset));
                }
                return;
            }
            // Clearing loading lets onButtonClick accept the save button again.
            loading = false;
            if (loadingMask != null) {
                loadingMask.setVisibility(View.GONE);
            }
            // 更新数据
            if (photos != null && photoList != null) {
                photos.clear();
                photos.addAll(photoList);
                currentIndex = index;
                currentBitmap = bitmap;
                currentAlbum = album;
                // A full refresh is used because the list object behind the viewer's images was
                // just refilled.
                refreshEditor(true, currentBitmap);
            }
            // A save that triggered this reload asked for sharing; the panel uses the shareInfo
            // that dispatchSavedPath built before the reload began.
            if (pendingShare) {
                if (pendingCallback != null) {
                    pendingCallback.reset();
                    throw null;
                }
                pendingShare = false;
                showShareView();
            }
        };

        // 按钮点击监听
        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                onButtonClick(v);
            }
        };

        // 撤销/恢复监听
        undoRedoCallback = new UndoRedoBar.UndoRedoCallback() {
            @Override
            public void onUndo() {
                // Undo moves one step back and shows that history file; with paths [a, b, c] and
                // historyIndex 2, it decodes b and leaves historyIndex at 1.
                if (editPaths == null) {
                    return;
                }
                historyIndex--;
                if (historyIndex < 0 || historyIndex >= editPaths.size()) {
                    return;
                }
                // setPreviewBitmap reads editPaths at historyIndex, so the index must be moved
                // before it is called.
                Bitmap bmp = ImageUtils2.decodeShowBitmap(getContext(), editPaths.get(historyIndex));
                setPreviewBitmap(bmp);
                updateUndoRedoState();
                // Stepping through history counts as an edit, so back asks for confirmation and
                // save writes a new file.
                edited = true;
            }

            @Override
            public void onRedo() {
                // Redo is the mirror of undo; with paths [a, b, c] and historyIndex 0, it decodes
                // b and leaves historyIndex at 1.
                if (editPaths == null) {
                    return;
                }
                historyIndex++;
                if (historyIndex < 0 || historyIndex >= editPaths.size()) {
                    return;
                }
                Bitmap bmp = ImageUtils2.decodeShowBitmap(getContext(), editPaths.get(historyIndex));
                setPreviewBitmap(bmp);
                updateUndoRedoState();
                edited = true;
            }
        };

        // 列表项点击监听
        itemClickListener = new EditRecyclerViewAdapter.ItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // If the picture at the current history step no longer exists on disk,
                // checkPhotoExists shows a toast and no tool opens.
                if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                    String currentPath = editPaths.get(historyIndex);
                    if (checkPhotoExists(currentPath)) {
                        return;
                    }
                }
                // The bars slide out first, and openTool runs only when the bottom bar's animation
                // ends.
                animateSwitch(false, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        };

        // 长按对比原图
        imageLongClickListener = v -> {
            // cachedBitmap is the bitmap captured by switchListener before any edit, so a long
            // press compares the edited preview with the unedited picture. Returning false leaves
            // the long click unconsumed.
            overlayView.setBitmap(cachedBitmap);
            overlayView.setDrawEnabled(true);
            return false;
        };

        // 事件监听
        onEventListener = () -> {
            // The comparison overlay is turned off only after an edit and only when it is showing,
            // so the viewer's events return the preview to the edited picture.
            if (edited && overlayView != null && overlayView.isDrawEnabled()) {
                overlayView.setDrawEnabled(false);
            }
        };

        // 切换监听
        switchListener = (item, index) -> {
            // Before any edit, the single history entry follows the picture being shown: an empty
            // list gets it added, and a one-entry list gets it replaced. Once a tool result has
            // been added, the history is no longer touched here.
            if (editPaths != null) {
                if (editPaths.size() == 0 && !TextUtils.isEmpty(item.getResUri())) {
                    editPaths.add(item.getResUri());
                } else if (editPaths.size() == 1 && !TextUtils.isEmpty(item.getResUri())) {
                    editPaths.clear();
                    editPaths.add(item.getResUri());
                }
            }
            // The comparison bitmap is taken only while nothing has been edited, so it stays the
            // unedited picture.
            if (!edited && imageViewer != null) {
                cachedBitmap = imageViewer.getCurBitmap();
            }
            // Single-picture pages and pages with no source never page in more photos.
            if (!TextUtils.isEmpty(listSource) && !listSource.equals("only_one_picture")) {
                switch (listSource) {
                    case "system":
                        // Paging runs only with autoPaging on and no edit history, because an edit
                        // leaves the viewer with a single-item list.
                        if (editPaths != null && editPaths.size() <= 1) {
                            if (autoPaging) {
                                if (currentAlbum != null && currentAlbum.getCount() > photos.size()) {
                                    // Loads more when the shown index is within the last 10 loaded
                                    // items; with 100 loaded and an album of 350, showing index 90
                                    // or later fetches up to 101 items from offset 100. Only
                                    // PhotoItem entries are added, and the query runs on the
                                    // calling thread.
                                    if (index >= photos.size() - 10) {
                                        ArrayList<AlbumItem> list = AlbumManager.getInstance(getContext()).loadMoreMediaItems(getContext(), currentAlbum, photos.size(), 101);
                                        if (list != null && list.size() > 0) {
                                            for (int i = 0, size = list.size(); i < size; i++) {
                                                AlbumItem albumItem = list.get(i);
                                                if (albumItem instanceof PhotoItem) {
                                                    PhotoItem photoItem = (PhotoItem) albumItem;
                                                    photos.add(photoItem);
                                                }
                                            }
                                            if (imageViewer != null) {
                                                imageViewer.updateImages(photos, true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case "local_db":
                        if (editPaths != null && editPaths.size() <= 1) {
                            if (autoPaging) {
                                AlbumManager albumManager = AlbumManager.getInstance(getContext());
                                // The total is read again on each switch, so photos added since
                                // the list was built are counted.
                                albumCount = albumManager.getPhotoCount();
                                if (photos != null) {
                                    int loadedCount = photos.size();
                                    if (albumCount > loadedCount) {
                                        // With 100 loaded and 250 in the database, showing index
                                        // 90 or later fetches the next 100 starting at 100.
                                        if (index >= loadedCount - 10) {
                                            ArrayList<PhotoItem> list = albumManager.getPhotos(loadedCount, 100);
                                            if (list != null) {
                                                photos.addAll(list);
                                                if (imageViewer != null) {
                                                    imageViewer.updateImages(photos, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * True once at least one tool result has been added after the base picture, which is when
     * album refreshes are held back.
     */
    private boolean hasMultipleEdits() {
        return editPaths != null && editPaths.size() > 1;
    }

    /**
     * True when the site is a SaveSite or a subclass of it; in that mode a saved or chosen picture
     * goes to site.onSave instead of the share panel.
     */
    private boolean isSaveSiteActive() {
        return SaveSite.class.isAssignableFrom(site.getClass());
    }

    /**
     * Rebuilds the local photo list so it includes a new file, then selects the picture the edits
     * began from. The query and decoding run on the calling thread, and only the list swap is
     * posted to the main thread.
     */
    private void loadSystemPhotos() {
        if (editPaths == null || editPaths.size() < 1) {
            return;
        }
        int targetIndex = currentIndex;
        List<PhotoItem> allPhotos = new ArrayList<>();
        String targetPath = editPaths.get(0);
        // One more than the shown count leaves room for the newly saved picture; with 40 shown, 41
        // are requested from offset 0.
        int loadCount = photos.size() + 1;
        ArrayList<PhotoItem> list = AlbumManager.getInstance(getContext()).getPhotos(0, loadCount);
        if (list != null) {
            int size = list.size();
            Bitmap foundBitmap = null;
            boolean found = false;
            for (int i = 0; i < size; i++) {
                PhotoItem item = list.get(i);
                // The match counts only while the base path is still a file; if the same path
                // appears more than once, the last match is selected.
                if (item != null && FileUtils2.isFile2(targetPath) && item.getResUri().equals(targetPath)) {
                    foundBitmap = ImageUtils2.decodeShowBitmap(getContext(), item.getResUri());
                    targetIndex = i;
                    found = true;
                }
                allPhotos.add(item);
            }
            // Without a match, the previous index is kept and clamped to the last item; with index
            // 45 and 41 items loaded it becomes 40, and that picture is decoded instead.
            if (!found && targetIndex >= 0) {
                if (targetIndex > size - 1) {
                    targetIndex = size - 1;
                }
                PhotoItem item = allPhotos.get(targetIndex);
                if (item != null) {
                    foundBitmap = ImageUtils2.decodeShowBitmap(getContext(), item.getResUri());
                }
            }
            int finalIndex = targetIndex;
            Bitmap finalBitmap = foundBitmap;
            // Shared state is replaced on the main thread so the viewer is never refreshed from
            // the worker thread.
            MainHandler.post(() -> {
                if (photos != null) {
                    photos.clear();
                    photos.addAll(allPhotos);
                    currentIndex = finalIndex;
                    currentBitmap = finalBitmap;
                    refreshEditor(true, currentBitmap);
                }
                if (pendingShare) {
                    if (pendingCallback != null) {
                        pendingCallback.reset();
                        throw null;
                    }
                    pendingShare = false;
                    showShareView();
                }
            });
        }
    }

    /**
     * Returns to the site with the list size, the viewer's selected index and the shown path, so
     * the caller can restore its position.
     */
    private void saveResult() {
        HashMap<String, Object> out;
        if (site != null) {
            out = new HashMap<>();
            out.put("key_picture_list_size", photos.size());
            out.put("key_current_picture_index", imageViewer.getCurSel());
            if (imageViewer != null && imageViewer.getCurImage() != null) {
                out.put("key_current_show_picture_path", imageViewer.getCurImage().getResUri());
            }
            site.open(getContext(), out);
        }
    }

    /**
     * initViews sets up data, listeners and the media observer; the UI is built separately in
     * layoutFullScreen.
     */
    @Override
    public void initViews() {
        // Several methods skip their work while these lists are null, so this is where the page's
        // data life begins.
        photos = new ArrayList<>();
        editPaths = new ArrayList<>();
        savedPaths = new ArrayList<>();
        // Both heights are scaled for the screen and reused for the image container's height and
        // the parameters sent to tools.
        topHeight = ScreenScaleUtils.scaleByHeight1920(132);
        bottomHeight = ScreenScaleUtils.scaleByHeight1920(348);
        // Listeners must exist before layoutFullScreen attaches them, and the handler before the
        // observer that is bound to it.
        initListeners();
        handler = new Handler(Looper.getMainLooper());
        // Observer callbacks run on the main handler. They only count changes while there is no
        // edit history; needsExitConfirm and onResume use the count to decide on a reload and how
        // large it should be.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // 有编辑操作时不刷新照片
                if (hasMultipleEdits()) {
                    return;
                }
                newMediaCount++;
                newMediaPending = true;
            }
        };
        // With notifyForDescendants set to true, changes to any item under the images URI are
        // counted; the observer is unregistered in onClose.
        getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /**
     * Creates the share panel once and maps channel ids 1 to 5 to click-stat resources; any other
     * id records no stat.
     */
    void init() {
        if (shareDialog == null) {
            shareDialog = new ShareDialogView(getContext(), true);
            shareDialog.setOnClickShare(id -> {
                int statId;
                switch (id) {
                    case 2:
                        statId = R.string.分享修图_分享微信朋友圈;
                        break;
                    case 3:
                        statId = R.string.分享修图_分享QQ好友;
                        break;
                    case 4:
                        statId = R.string.分享修图_分享QQ空间;
                        break;
                    case 5:
                        statId = R.string.分享修图_分享微信好友;
                        break;
                    case 1:
                        statId = R.string.分享修图_分享微博;
                        break;
                    default:
                        statId = -1;
                        break;
                }
                if (statId != -1) {
                    BeautyStat.onClickByRes(getContext(), statId);
                }
            });
        }
        // The panel is attached only when it has no parent, because adding a view that already has
        // one throws.
        if (shareDialog.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(shareDialog, params);
        }
    }

    // ==================== 页面生命周期方法 ====================

    /**
     * 设置数据
     *
     * @param params 参数
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        // Album name and target path stay null unless the caller passes them, which decides
        // whether a query runs and what it selects.
        String albumName = null;
        String targetPath = null;

        // Used as the query page size when the caller passes no size.
        int pageSize = 100;

        if (params != null) {
            // 列表来源
            listSource = null;
            Object src = params.get("key_picture_list_from");
            if (src instanceof String) listSource = (String) src;

            // 分页大小
            Object sizeObj = params.get("key_picture_list_size");
            if (sizeObj instanceof Integer) pageSize = (Integer) sizeObj;

            // 相册名
            Object album = params.get("key_picture_list_album_name");
            if (album instanceof String) albumName = (String) album;

            // 选中索引
            Object idxObj = params.get("key_current_picture_index");
            // Any integer is accepted here; each use checks the range before indexing.
            if (idxObj instanceof Integer) currentIndex = (Integer) idxObj;

            // 直接传入列表
            Object listObj = params.get("key_photo_arr");
            // The list is copied in with an unchecked cast, so its elements are taken to be
            // PhotoItem. The bitmap is decoded only when the selected index is inside the list.
            if (listObj instanceof ArrayList<?>) {
                if (photos != null) {
                    photos.clear();
                    photos.addAll((ArrayList<PhotoItem>) listObj);
                    if (currentIndex >= 0 && currentIndex < photos.size()) {
                        PhotoItem item = photos.get(currentIndex);
                        if (item != null) {
                            currentBitmap = ImageUtils2.decodeShowBitmap(getContext(), item.getResUri());
                        }
                    }
                }
            }

            // 直接传入目标图片：构造单图列表
            Object pathObj = params.get("key_current_show_picture_path");
            if (pathObj instanceof String) {
                targetPath = (String) pathObj;
                // A single-item list is built only for a path that is a file, when the source is
                // only_one_picture or no album is named, and when no list was passed in; the new
                // item is selected at index 0.
                if (FileUtils2.isFile2(targetPath) && ((listSource != null && listSource.equals("only_one_picture")) || TextUtils.isEmpty(albumName))) {
                    if (photos != null && photos.size() <= 0) {
                        PhotoItem item = new PhotoItem();
                        item.setResUri(targetPath);
                        item.setMimeType("image");
                        item.setCreateDate(System.currentTimeMillis());
                        photos.clear();
                        photos.add(item);
                        currentIndex = photos.size() - 1;
                        currentBitmap = ImageUtils2.decodeShowBitmap(getContext(), targetPath);
                    }
                }
            }

            // 自动翻页加载
            Object autoResume = params.get("key_auto_paging_load");
            if (autoResume instanceof Boolean) autoPaging = (Boolean) autoResume;

            Object ecType = null;
            if (params.containsKey("EC_TYPE")) {
                ecType = params.get("EC_TYPE");
            }
            // The caller's map is emptied except for EC_TYPE, so later readers of the same map see
            // only that key.
            params.clear();
            if (ecType != null) {
                params.put("EC_TYPE", ecType);
            }
        }

        // Clears any pending save stat left over from an earlier picture.
        PendingStats.setPictureInfo(null);

        // With a bitmap already decoded, the viewer is filled right away; otherwise the mask
        // covers the image, loading blocks saving, and the album query fills the page through
        // loadCallback.
        if (currentBitmap != null) {
            refreshEditor(false, currentBitmap);
        } else {
            if (loadingMask != null) {
                loadingMask.setVisibility(View.VISIBLE);
            }
            loading = true;
            loadPhotos(albumName, pageSize, targetPath, loadCallback);
        }
    }

    /**
     * Activity结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     * @return 是否处理
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // The share panel receives activity results before the base class handles them.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * 返回
     */
    @Override
    public void onBack() {
        if (pendingCallback != null) {
            pendingCallback.reset();
            throw null;
        }
        // Unsaved edits ask for confirmation first; otherwise the page returns to the site with
        // its current position.
        if (edited) {
            showAbandonDialog();
        } else {
            onClickStat(R.string.修图_返回相册);
            saveResult();
        }
    }

    /**
     * 关闭
     */
    @Override
    public void onClose() {
        // Setting closed stops a running album query at its next check, without a callback, and
        // the media observer is released before the base page closes.
        unregisterEventBus();
        closed = true;
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        onPageEndStat(R.string.修图主页);
        super.onClose();
    }

    /**
     * 暂停
     */
    @Override
    public void onPagePause() {
        // The event bus is released while the page is paused and registered again in onPageResume.
        super.onPagePause();
        unregisterEventBus();
    }

    /**
     * 页面结果
     *
     * @param requestCode 请求码
     * @param params      参数
     */
    @Override
    public void onPageResult(int requestCode, HashMap<String, Object> params) {
        // A tool page has returned: the layout is reapplied, the edit result is added to the
        // history, and the bars animate back in.
        super.onPageResult(requestCode, params);
        applyLayout(false);
        if (params != null) {
            // This local hides the edited field; only the key's presence is checked here, and
            // handleEditResult reads its value.
            boolean edited = params.containsKey("key_is_edited");
            if (edited) {
                handleEditResult(params);
            }
        }
        // 滤镜选择
        if (requestCode == 9 && params != null) {
            Object ids = params.get("key_use_filter_tj_ids");
            // Only an int[] is accepted; the save stat later reads index 1 of it.
            if (ids instanceof int[]) filterIds = (int[]) ids;
        }
        // Request 16 returns before the bars animate back in.
        if (requestCode == 16) {
            return;
        }
        animateSwitch(true, -1);
    }

    /**
     * 恢复
     */
    @Override
    public void onPageResume() {
        super.onPageResume();
        registerEventBus();
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        // 有编辑操作时不刷新照片
        if (needsExitConfirm() && !TextUtils.isEmpty(listSource)) {
            if (listSource.equals("system")) {
                loading = true;
                newMediaPending = false;
                if (loadingMask != null) {
                    loadingMask.setVisibility(View.VISIBLE);
                }
                // The page grows by the counted changes; with 100 shown and 3 changes counted, 103
                // are requested, and the base history path is selected again.
                int newItemCount = photos.size() + newMediaCount;
                newMediaCount = 0;
                if (editPaths.size() > 0) {
                    String str = editPaths.get(0);
                    loadPhotos(currentAlbum.getDisplayName(), newItemCount, str, loadCallback);
                }
            } else if (listSource.equals("local_db")) {
                // The local list is reloaded by the viewer itself.
                if (imageViewer != null) {
                    imageViewer.reload();
                }
            }
        }
    }

    // ==================== 布局方法 ====================

    /**
     * 布局
     *
     * @param context     上下文
     * @param screenRatio 屏幕宽高比
     * @param hasNotch 是否有刘海屏
     * @param statusBar   状态栏
     * @param bottomBar   底部栏
     */
    @Override
    public void layoutNormal(Context context, float screenRatio, boolean hasNotch, int statusBar, int bottomBar) {
        // Container height is the screen height minus the status bar, top bar, bottom bar and
        // navigation bar; for example 2000 − 60 − 132 − 348 − 0 gives 1460 pixels.
        if (imageContainer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
            params.height = ShareData.m_screenRealHeight - statusBar - topHeight - bottomHeight - bottomBar;
            imageContainer.setLayoutParams(params);
        }
    }

    /**
     * 用户模式变化
     *
     * @param mode        用户模式
     */
    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode) {
        super.onAppUserModeChanged(mode);
    }

    /**
     * 布局全屏
     *
     * @param context     上下文
     * @param screenRatio 屏幕宽高比
     * @param hasNotch 是否有刘海屏
     * @param statusBar   状态栏
     * @param bottomBar   底部栏
     */
    @Override
    public void layoutFullScreen(Context context, float screenRatio, boolean hasNotch, int statusBar, int bottomBar) {
        // Builds the whole view tree: the top bar with back, undo/redo and save, then the image
        // area with viewer, overlay and loading mask, then the bottom tool list.
        setBackgroundColor(ThemeColors.getWhite());
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(ThemeColors.getWhite());
        // The status bar height becomes top padding, so child margins are measured from below it.
        rootLayout.setPadding(0, statusBar, 0, 0);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootParams);

        topBar = new FrameLayout(context);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
        rootLayout.addView(topBar, topParams);

        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        ThemeColors.applyBlackTint(getContext(), backButton);
        // Back uses the animated click listener, while save uses a scale-and-alpha touch effect
        // plus a plain click listener; both end in onButtonClick.
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backParams);

        undoRedoBar = new UndoRedoBar(context);
        // Both buttons start disabled until updateUndoRedoState sees a history.
        undoRedoBar.setCanRedo(false);
        undoRedoBar.setCanUndo(false);
        undoRedoBar.setCallback(undoRedoCallback);
        FrameLayout.LayoutParams undoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        undoParams.gravity = Gravity.CENTER;
        topBar.addView(undoRedoBar, undoParams);

        saveLayout = new FrameLayout(context);
        // Converts dp to pixels and rounds to nearest with +0.5; at a density of 3, 70 dp gives
        // 210 pixels.
        int saveWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()) + 0.5f);
        int saveHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()) + 0.5f);
        saveLayout.setBackgroundResource(R.drawable.shape_page_edit_share_save_layout_bg);
        saveLayout.setOnTouchListener(MediaUtils.createScaleAlphaTouchListener(0.8f));
        saveLayout.setOnClickListener(v -> onButtonClick(v));
        FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(saveWidth, saveHeight);
        saveParams.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()) + 0.5f);
        saveParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        topBar.addView(saveLayout, saveParams);

        TextView saveText = new TextView(context);
        saveText.setTextSize(13);
        saveText.setTextColor(Color.WHITE);
        saveText.setGravity(Gravity.CENTER);
        saveText.setText(R.string.page_preview_save);
        FrameLayout.LayoutParams saveTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveTextParams.gravity = Gravity.CENTER;
        saveLayout.addView(saveText);

        // Same height formula as layoutNormal, so the image fills the space between the two bars.
        int containerHeight = ShareData.m_screenRealHeight - statusBar - topHeight - bottomHeight - bottomBar;
        imageContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);
        // The top margin places the image area right under the top bar.
        containerParams.topMargin = topHeight;
        rootLayout.addView(imageContainer, containerParams);

        imageViewer = new ImageViewer(context);
        // Zoom is turned off in the viewer.
        imageViewer.setScaleEnabled(false);
        imageViewer.setOnEventListener(onEventListener);
        imageViewer.setSwitchListener(switchListener);
        imageViewer.setOnLongClickListener(imageLongClickListener);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageContainer.addView(imageViewer, imageParams);

        // The overlay draws above the viewer but is neither clickable nor long-clickable, so
        // touches pass through to the viewer underneath.
        overlayView = new ToggleBitmapView(context);
        overlayView.setClickable(false);
        overlayView.setLongClickable(false);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageContainer.addView(overlayView, overlayParams);

        // The mask is added last so it draws on top; being clickable, it takes touches while
        // loading so the viewer does not get them.
        loadingMask = new FrameLayout(context);
        loadingMask.setVisibility(View.GONE);
        loadingMask.setBackgroundColor(Color.WHITE);
        loadingMask.setClickable(true);
        loadingMask.setLongClickable(true);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageContainer.addView(loadingMask, maskParams);

        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        loadingMask.addView(progressBar, progressParams);

        bottomContainer = new FrameLayout(context);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(bottomContainer, bottomParams);

        // Horizontal list of tool entries; the adapter position is what openTool receives.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are turned off and their duration set to 0, so items update in place
        // without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 90 scaled units of space after it. The first item also gets 60
                // units before it, and the last item's trailing space becomes 60 units; a single
                // item takes only the first-item branch.
                int spacing = ScreenScaleUtils.scaleByWidth1080(36 + 24 + 12 + 18);
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter == null) {
                    return;
                }
                int count = adapter.getItemCount();
                int position = parent.getChildAdapterPosition(view);
                int start = 0;
                int end = spacing;
                if (position == 0) {
                    start = ScreenScaleUtils.scaleByWidth1080(48 + 12);
                } else if (position == count - 1) {
                    end = ScreenScaleUtils.scaleByWidth1080(48 + 12);
                }
                outRect.set(start, 0, end, 0);
            }
        });
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomContainer.addView(recyclerView, listParams);
        // The adapter is built with the page's appUserMode and mode 0, and its clicks go to
        // itemClickListener.
        EditRecyclerViewAdapter adapter = new EditRecyclerViewAdapter(getContext(), appUserMode, 0);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the list with one item for the history file at historyIndex and shows the given
     * bitmap, so after an edit the viewer no longer pages through the album.
     */
    private void setPreviewBitmap(Bitmap bmp) {
        if (editPaths == null) {
            return;
        }
        PhotoItem photoItem = new PhotoItem();
        photoItem.setResUri(editPaths.get(historyIndex));
        photos.clear();
        photos.add(photoItem);
        // The viewer is given the new list, its view state is reset, and then position 0 shows the
        // bitmap.
        imageViewer.updateImages(photos, true);
        imageViewer.resetView();
        imageViewer.showImage(0, bmp);
    }

    /**
     * fromScratch uses updateImages after the list has been refilled; otherwise setImages hands
     * the list over for first display. Either way the viewer resets and shows currentIndex with
     * the given bitmap.
     */
    private void refreshEditor(boolean fromScratch, Bitmap bitmap) {
        if (fromScratch) {
            imageViewer.updateImages(photos, true);
        } else {
            imageViewer.setImages(photos);
        }
        imageViewer.setIsNeedWaterMark(false);
        imageViewer.resetView();
        imageViewer.showImage(currentIndex, bitmap);
    }

    private void animateSwitch(boolean fromTool, int position) {
        // Returning from a tool, both bars fade in over 150 ms while sliding from their hidden
        // offsets back to 0.
        if (fromTool) {
            AnimationUtils2.fadeAndSlide(topBar, 150, 0f, 1f, -ScreenScaleUtils.scaleByWidth1920Ratio(87 + 87), 0f, null);
            AnimationUtils2.fadeAndSlide(bottomContainer, 150, 0f, 1f, ScreenScaleUtils.scaleByWidth1920Ratio(87 + 87), 0f, null);
        } else {
            // Opening a tool, the image fades out and the bars slide off in opposite directions;
            // the tool opens from the bottom bar's end callback.
            imageViewer.fadeOutImage(150);
            AnimationUtils2.fadeAndSlide(topBar, 150, 1f, 0f, 0f, -ScreenScaleUtils.scaleByWidth1920Ratio(87 + 87), null);
            AnimationUtils2.fadeAndSlide(bottomContainer, 150, 1f, 0f, 0f, ScreenScaleUtils.scaleByWidth1920Ratio(87 + 87), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    openTool(position);
                }
            });
        }
    }

    /**
     * Adds a tool result to the edit history and shows it. The bitmap is scaled through MakeBmp to
     * fit 1280×1280, the path is added at the current history step, and the preview and buttons
     * are refreshed.
     */
    private void handleEditResult(HashMap<String, Object> params) {
        // The value is unboxed, so a present key has to map to a Boolean.
        boolean isEdited = params.containsKey("key_is_edited") ? (boolean) params.get("key_is_edited") : false;
        if (isEdited) {
            Bitmap resultBitmap;
            edited = true;
            int size = 0;
            if (editPaths != null) {
                size = editPaths.size();
                if (params.containsKey("key_edit_bmp")) {
                    resultBitmap = (Bitmap) params.get("key_edit_bmp");
                    // The displayed bitmap becomes the tool's output, passed through
                    // MakeBmp.CreateBitmap with a 1280×1280 limit.
                    currentBitmap = MakeBmp.CreateBitmap(resultBitmap, 1280, 1280, -1.0f, 0, Bitmap.Config.ARGB_8888);
                }

                String editPath = "";
                if (params.containsKey("key_edit_path")) {
                    editPath = (String) params.get("key_edit_path");
                    // The path key is removed from the map once it has been read.
                    params.remove("key_edit_path");
                }
                // Beyond 10 entries the oldest is dropped before the new path is added.
                if (editPaths.size() > 10) {
                    editPaths.remove(0);
                }
                // 当前索引为最后一个，追加新图
                if (historyIndex == size - 1 && !TextUtils.isEmpty(editPath)) {
                    editPaths.add(editPath);
                    historyIndex = editPaths.size() - 1;
                }
                // 当前索引在中间：清理未使用的图片
                else if (historyIndex < size - 1 && !TextUtils.isEmpty(editPath)) {
                    for (int i = historyIndex + 1; i < size - 1; i++) {
                        String str = editPaths.get(i);
                        File oldFile = new File(str);
                        // Only existing files whose path contains the edit folder are deleted, so
                        // a base album picture outside it stays on disk.
                        if (!TextUtils.isEmpty(str) && oldFile.exists() && oldFile.isFile() && str.contains(AppPaths.getEditFolder())) {
                            oldFile.delete();
                        }
                    }
                    // subList gives a view of the old list, so the add that follows writes through
                    // it.
                    editPaths = editPaths.subList(0, historyIndex + 1);
                    editPaths.add(editPath);
                    historyIndex = editPaths.size() - 1;
                }
                // The preview and buttons are refreshed even when no path came back, using the
                // rescaled bitmap.
                setPreviewBitmap(currentBitmap);
                updateUndoRedoState();
            }
        }
    }

    /**
     * Decides whether the list should be reloaded from the media store: the system source needs
     * counted changes and at most one history entry, the local source needs only at most one
     * entry, and any other source never reloads.
     */
    private boolean needsExitConfirm() {
        if (TextUtils.isEmpty(listSource)) {
            return false;
        }
        switch (listSource) {
            case "system":
                return newMediaPending && !hasMultipleEdits();
            case "local_db":
                return !hasMultipleEdits();
            default:
                return false;
        }
    }

    /**
     * Result of an album query: the photo list, the matched album, the decoded bitmap to show and
     * its index; a null album means no match.
     */
    private interface PhotoLoadCallback {
        void onPhotosLoaded(ArrayList<PhotoItem> photos, Album album, Bitmap bitmap, int index);
    }

    private void onButtonClick(View v) {
        // Back is handled even while loading; the method then goes on, but a back view never
        // matches the save branch.
        if (v == backButton) {
            onBack();
        }
        if (loading) {
            return;
        }

        // Save first checks that the shown file exists and that there is enough storage; only an
        // edited picture is written again, while an unedited one goes straight to the save site or
        // the share panel.
        if (v == saveLayout) {
            onClickStat(R.string.修图_保存);
            if (imageViewer != null) {
                String picPath = imageViewer.getCurImage() != null ? imageViewer.getCurImage().getResUri() : "";
                if (checkPhotoExists(picPath)) {
                    return;
                }

                if (!TextUtils.isEmpty(picPath)) {
                    if (!FileUtils2.hasEnoughSpace(getContext())) {
                        AlbumTool.showPermissionDialog(getContext());
                        return;
                    }
                    if (edited) {
                        // The edited flag is cleared before saving, so back afterwards does not
                        // ask for confirmation.
                        edited = false;
                        if (savedPaths != null) {
                            savedPaths.add(picPath);
                        }
                        // Set before the save starts so the reload and share paths that follow
                        // know to open the share panel.
                        pendingShare = true;
                        ImageSaver.saveImage(getContext(), picPath, null, null, false,
                                path -> dispatchSavedPath(path));

                        MyBeautyStat.PictureSaveInfo save = new MyBeautyStat.PictureSaveInfo();
                        // The filter stat uses the second id only when two ids were returned and
                        // it is not negative.
                        if (filterIds.length == 2 && filterIds[1] >= 0) {
                            save.filterId = Integer.toString(filterIds[1]);
                        }
                        PendingStats.setPictureInfo(save);
                        PendingStats.flushPicture(getContext());
                    } else {
                        if (isSaveSiteActive()) {
                            launchWithImage(picPath);
                        } else {
                            showShareWith(picPath);
                        }
                    }
                }
            }
        }
    }

    private void loadPhotos(String albumName, int pageSize, String targetPath, PhotoLoadCallback callback) {
        // On the main thread the query is moved to a new thread; off it, it runs inline. Either
        // way the result is posted through handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Runnable runnable = () -> queryPhotosInAlbum(albumName, pageSize, targetPath, callback, handler);
            new Thread(runnable).start();
        } else {
            queryPhotosInAlbum(albumName, pageSize, targetPath, callback, handler);
        }
    }

    /**
     * 展示确认退出弹窗
     */
    private void showAbandonDialog() {
        // The dialog is created once and reused; confirming with exitOnConfirm set leaves through
        // site.onBack, and otherwise saveResult returns with the current position.
        if (abandonDialog == null) {
            abandonDialog = TipDialog.create(getContext(), 1);
            abandonDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            abandonDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onCancel2(TipDialog dialog) {
                    exitOnConfirm = false;
                }

                @Override
                public void onConfirm(TipDialog dialog) {
                    if (exitOnConfirm) {
                        if (site != null) {
                            site.onBack(getContext(), null);
                        }
                    } else {
                        saveResult();
                    }
                }
            });
        }
        abandonDialog.show();
    }

    /**
     * 构建分享信息
     *
     * @param picPath 图片路径
     * @return 分享信息
     */
    private ShareInfo buildShareInfo(String picPath) {
        // One ShareInfo is reused and overwritten on each call, so showShareView shows the last
        // picture that was built.
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
        }
        shareInfo.isShareUrl = false;
        shareInfo.isVideo = false;
        shareInfo.share_img = picPath;
        shareInfo.share_content = "我用#21相机#分享了一张照片";
        shareInfo.invite_page_url = ShareConfig.shareAppUrl;
        return shareInfo;
    }

    private void dispatchSavedPath(String path) {
        // In a SaveSite the saved path is handed on; otherwise the share info is built first,
        // because the reload branches of pictureChangeListener open the panel later from that
        // stored info.
        if (isSaveSiteActive()) {
            launchWithImage(path);
        } else {
            buildShareInfo(path);
            if (pictureChangeListener != null) {
                pictureChangeListener.onPathResult(path);
            }
        }
    }

    private void launchWithImage(String path) {
        // Posted with no delay so it runs after the current callback returns; EC_TYPE from the
        // site's input parameters is passed on with the image path.
        scheduleDelayed(() -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("img", path);
            if (site.m_inParams != null && site.m_inParams.containsKey("EC_TYPE")) {
                params.put("EC_TYPE", site.m_inParams.get("EC_TYPE"));
            }
            site.onSave(getContext(), params);
        }, 0);
    }

    private void scheduleDelayed(Runnable runnable, long delay) {
        // Nothing runs while handler is null, which is before initViews.
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    private void showShareWith(String path) {
        // init makes sure the panel exists and is attached before it is shown.
        init();
        shareDialog.show();
        shareDialog.setShareInfo(buildShareInfo(path));
    }

    private void showShareView() {
        init();
        // Uses the last built info and does nothing if the panel is already visible.
        if (shareInfo != null) {
            shareDialog.setShareInfo(shareInfo);
        }
        if (shareDialog == null || shareDialog.getVisibility() == View.VISIBLE) {
            return;
        }
        shareDialog.show();
    }

    private void openTool(int entry) {
        if (site == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The face cache is reset before any tool opens, and the displayed bitmap, when there is
        // one, becomes the bitmap sent to the tool.
        FaceCache.reset();
        if (imageViewer != null && imageViewer.getCurBitmap() != null) {
            currentBitmap = imageViewer.getCurBitmap();
        }
        switch (entry) {
            // Entries 0 to 4 open the template, face, filter, adjust and heighten tools, and any
            // other entry opens nothing. Each needs a bitmap and sends the history index and path
            // with it; entries 0 and 4 also send the displayed area's size and top, the bitmap
            // size and the bar heights.
            case 0:
                if (currentBitmap != null) {
                    if (imageViewer != null && imageViewer.getCurCache() != null) {
                        params.put("imgShowW", imageViewer.getCurCache().width());
                        params.put("imgShowH", imageViewer.getCurCache().height());
                        params.put("imgShowTop", imageViewer.getCurCache().top);
                    }
                    params.put("imgW", currentBitmap.getWidth());
                    params.put("imgH", currentBitmap.getHeight());
                    params.put("topHeight", topHeight);
                    params.put("bottomHeight", bottomHeight);
                    if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                        params.put("key_current_show_picture_path", editPaths.get(historyIndex));
                    }
                    params.put("key_current_show_image_position", historyIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    onClickStat(R.string.修图_裁剪);
                    site.openTemplate(getContext(), params);
                }
                break;
            case 1:
                onClickStat(R.string.修图_人像);
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", historyIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                        params.put("key_current_show_picture_path", editPaths.get(historyIndex));
                    }
                    site.openModifiedFace(getContext(), params);
                }
                break;
            case 2:
                onClickStat(R.string.修图_滤镜);
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", historyIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                        params.put("key_current_show_picture_path", editPaths.get(historyIndex));
                    }
                    site.openFilter(getContext(), params);
                }
                break;
            case 3:
                onClickStat(R.string.修图_编辑);
                if (currentBitmap != null) {
                    params.put("key_current_show_image_position", historyIndex);
                    if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                        params.put("key_current_show_picture_path", editPaths.get(historyIndex));
                    }
                    params.put("key_current_show_bitmap", currentBitmap);
                    site.openAdjust(getContext(), params);
                }
                break;
            case 4:
                onClickStat(R.string.修图_增高);
                if (currentBitmap != null) {
                    if (imageViewer != null && imageViewer.getCurCache() != null) {
                        params.put("imgShowW", imageViewer.getCurCache().width());
                        params.put("imgShowH", imageViewer.getCurCache().height());
                        params.put("imgShowTop", imageViewer.getCurCache().top);
                    }
                    params.put("imgW", currentBitmap.getWidth());
                    params.put("imgH", currentBitmap.getHeight());
                    params.put("topHeight", topHeight);
                    params.put("bottomHeight", bottomHeight);
                    if (editPaths != null && historyIndex >= 0 && historyIndex < editPaths.size()) {
                        params.put("key_current_show_picture_path", editPaths.get(historyIndex));
                    }
                    params.put("key_current_show_image_position", historyIndex);
                    params.put("key_current_show_bitmap", currentBitmap);
                    site.openHeighten(getContext(), params);
                }
                break;
        }
    }

    /**
     * Returns true when the path is not a file, after showing a toast, so callers stop on a true
     * result.
     */
    private boolean checkPhotoExists(String picPath) {
        if (!FileUtils2.isFile2(picPath)) {
            ToastUtil.show(getContext(), getContext().getString(R.string.PhotoNotExist));
            return true;
        }
        return false;
    }

    /**
     * 查询相册内容
     *
     * @param albumName  相册名
     * @param pageSize   分页大小
     * @param targetPath 指定图片
     * @param callback   结果回调
     * @param uiHandler  主线程Handler（可为空）
     */
    private void queryPhotosInAlbum(String albumName, int pageSize, String targetPath, PhotoLoadCallback callback, Handler uiHandler) {
        // Runs on the thread it is called from, usually a worker thread. With an empty album name,
        // or no album matching it, the callback receives a null album, which loadCallback treats
        // as a missing album.
        ArrayList<PhotoItem> photoList = null;
        Album targetAlbum = null;
        Bitmap targetBitmap = null;
        // Starts from the current selection, so it is kept when the target path is not found.
        int index = currentIndex;

        if (!TextUtils.isEmpty(albumName)) {
            // 加载相册列表
            ArrayList<Album> albums = AlbumManager.getInstance(getContext()).loadAlbums(getContext(), 1, true);
            if (albums != null) {
                Iterator<Album> iterator = albums.iterator();
                while (iterator.hasNext()) {
                    Album item = iterator.next();
                    // A closed page stops the search and posts no callback.
                    if (closed) {
                        return;
                    }
                    // Albums are matched by display name and the first match is used.
                    if (item != null && item.getDisplayName().equals(albumName)) {
                        targetAlbum = item;
                        break;
                    }
                }
            }

            if (closed) {
                return;
            }

            if (targetAlbum != null) {
                ArrayList<AlbumItem> items = AlbumManager.getInstance(getContext()).getMediaItems(getContext(), targetAlbum, 0, pageSize);
                if (items != null) {
                    photoList = new ArrayList<>();
                    int size = items.size();
                    boolean found = false;
                    for (int i = 0; i < size; i++) {
                        if (closed) {
                            break;
                        }
                        AlbumItem item = items.get(i);
                        if (item != null && item instanceof PhotoItem) {
                            if (!TextUtils.isEmpty(targetPath)) {
                                PhotoItem photoItem = (PhotoItem) item;
                                if (photoItem.getResUri().equals(targetPath)) {
                                    found = true;
                                    // The index counts only photo items; with a video at position
                                    // 0, a target at position 3 gets index 2.
                                    index = photoList.size();
                                    targetBitmap = ImageUtils2.decodeShowBitmap(getContext(), photoItem.getResUri());
                                }
                            }
                            photoList.add((PhotoItem) item);
                        }
                    }
                    // Without a match, the earlier index is clamped to the last photo and that
                    // photo is decoded; an empty list leaves no bitmap.
                    if (!found && index >= 0) {
                        if (index > photoList.size() - 1) {
                            index = photoList.size() - 1;
                        }
                        if (index >= 0 && index < photoList.size()) {
                            AlbumItem item = photoList.get(index);
                            if (item != null && item instanceof PhotoItem) {
                                PhotoItem photoItem = (PhotoItem) item;
                                targetBitmap = ImageUtils2.decodeShowBitmap(getContext(), photoItem.getResUri());
                            }
                        }
                    }
                }
            }
        }

        if (closed) {
            return;
        }

        ArrayList<PhotoItem> finalPhotoList = photoList;
        Album finalAlbum = targetAlbum;
        Bitmap finalBitmap = targetBitmap;
        int finalIndex = index;
        // Results go through the handler when there is one; otherwise the callback runs on this
        // thread.
        if (uiHandler != null) {
            uiHandler.post(() -> {
                if (callback != null) {
                    callback.onPhotosLoaded(finalPhotoList, finalAlbum, finalBitmap, finalIndex);
                }
            });
        } else if (callback != null) {
            callback.onPhotosLoaded(finalPhotoList, finalAlbum, finalBitmap, finalIndex);
        }
    }

}
