/*
 * Shows a captured photo full screen with a watermark overlay and lets the user go back, save it,
 * or save and share it. SetData takes a bitmap or file path from the page or site parameters and
 * passes it to setBmp2View, which positions the image and schedules applyWaterMark.
 * toggleWaterMark slides a watermark picker panel in and out. A save runs save → checkAndSave →
 * PreviewHandler (message 16) → saveAndNotify → generatePreview, and EventCenter event 13 brings
 * the written path back to eventListener, which calls onSaveResult to leave the page or open the
 * share dialog. Three pieces of shared state join these steps: busy, which makes taps be ignored;
 * savedPath, which lets a repeat save reuse the written file; and refreshFlag, which lets the next
 * focus or visibility change re-hide the system bars after a dialog closes.
 */
package com.elnenor.edit.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.tool.ImageSaver;
import com.elnenor.album.ui.ResultDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.feedback.site.LoadingSite;
import com.elnenor.edit.preview.ImagePreviewView;
import com.elnenor.edit.preview.PointHolder;
import com.elnenor.edit.preview.RulerListener;
import com.elnenor.framework.BasePage2;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.CustomView.CommonItemDecoration;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter2;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.statistics.PendingStats;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import app.camera.ScreenRatio;
import app.share.ShareConfig;
import app.storage.AppPaths;
import app.theme.ThemeColors;

import java.util.HashMap;
import java.util.Locale;

public class PreviewPage extends BasePage2<LoadingSite> {
    /**
     * Row holding the cancel, save and save-and-share buttons; it is hidden while the watermark
     * panel is open and shown again when the panel closes.
     */
    private RelativeLayout bottomLayout;

    /**
     * Panel holding the horizontal watermark list and the close strip; it slides in from the
     * bottom when opened.
     */
    private LinearLayout waterMarkLayout;
    private FrameLayout closeLayout;
    private RecyclerView waterMarkRecycler;
    private WaterMarkRecyclerAdapter2 waterMarkAdapter;
    /**
     * Position of the chosen watermark in WatermarkManager's list, or -1 when none is chosen. Both
     * applyWaterMark and the adapter's select listener write it.
     */
    private int selectedIndex = -1;
    /**
     * True from the start of a slide animation until its end; while it is set, toggleWaterMark
     * ignores requests.
     */
    private boolean animating;
    private boolean waterMarkShown;
    /**
     * Sum of the panel's list area height, close strip height and close strip bottom margin, added
     * up once in initBottomViews. onReset raises the preview's watermark by this amount plus 20
     * scaled pixels so the watermark sits above the open panel.
     */
    private int totalHeight;
    /**
     * Watermark id kept as a decimal string and parsed with Integer.parseInt wherever it is used;
     * "0" is written when watermarks are disabled in settings.
     */
    private String watermarkId = "0";
    private boolean waterMarkEnabled;
    /**
     * Width divided by height of the displayed bitmap, set in setBmp2View. updateButtonColors
     * picks label and icon variants from it; until an image is set it stays 0, which selects the
     * white variants.
     */
    private float ratio = 0f;
    /**
     * Value returned by ShareData.showOrHideStatusAndNavigation the first time the bars are
     * hidden; it is passed back on every later call.
     */
    private int navStatus = -1;
    /**
     * Visibility last applied by setStatusBarVisible. The value -1 forces the next call to act.
     */
    private int currentStatus = -1;

    /**
     * File written by the last successful save-only action. It is cleared when the watermark
     * changes so that the next save renders the image again.
     */
    private String savedPath;
    /**
     * Set while a save is being prepared or written, and cleared by the handler and by the event
     * 13 listener; clickListener drops every tap while it is true.
     */
    private boolean busy = false;
    /**
     * Created in the constructor, so it runs on the constructing thread; the background thread in
     * checkAndSave posts its result through it.
     */
    private PreviewHandler handler;
    /**
     * Holds either a String path or a Bitmap; the handler replaces it with whatever a
     * PreviewMessage carried, and checkAndSave branches on its runtime type.
     */
    private Object imagePath = null;
    /**
     * Set when a loading, result or share dialog is dismissed; consumeRefreshFlag reads it once
     * and clears it.
     */
    private boolean refreshFlag = false;
    private boolean fromCamera = false;
    /**
     * True when the site parameters show the page was reopened after onClose; SetData then hides
     * the status bar.
     */
    private boolean previewIsBack = false;
    /**
     * Chooses which decoder SetData uses for a path image.
     */
    private boolean isFastGl = false;
    /**
     * Rotation in degrees; setBmp2View only tests orientation % 180 to detect a sideways shot.
     */
    private int orientation;
    /**
     * Top offset in pixels used as the image's top edge in the non-rotated layout of setBmp2View.
     */
    private int topMask;
    private EventCenter.OnEventListener eventListener;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading once it has been
     * dismissed.
     */
    private LoadingDialog loadingDialog;
    private ShareDialogView shareDialog;
    /**
     * Image currently displayed. checkAndSave reads it through getBitmap when imagePath is not
     * usable.
     */
    private Bitmap bitmap = null;

    /**
     * The listeners must exist before initView runs, because initView hands clickListener and
     * previewListener to the views it builds; reversing these two calls would attach null
     * listeners.
     */
    public PreviewPage(Context context, BaseSite site) {
        super(context, site);
        onClickStat(R.string.拍照预览_拍照预览页);
        onPageStartStat(R.string.拍照预览页);
        initListeners();
        initView();
    }

    /**
     * Returns true only once for each time refreshFlag is set, and clears the flag. After a dialog
     * closes, only the first of onWindowFocusChanged and onWindowVisibilityChanged to run acts on
     * it.
     */
    private boolean consumeRefreshFlag() {
        if (refreshFlag) {
            refreshFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Dismisses only a showing dialog, and only while the context is still valid; in that case the
     * field is set to null so showLoading builds a new dialog next time. An invalid context leaves
     * the reference in place.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!MediaUtils.isContextInvalid(getContext())) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // Read once at construction. applyWaterMark and refreshWaterMark test this cached value
        // rather than the live setting.
        waterMarkEnabled = SettingStorage.getSettingInfo().isWaterMarkEnabled();

        handler = new PreviewHandler();
        // Handles event 13, which saveAndNotify sends with params[0] as the file path and
        // params[1] as the action. For a save-only action (-1), an existing file is cached in
        // savedPath; a missing file clears the cache and shows the save-failure toast.
        // onSaveResult then routes by action, and busy is cleared.
        eventListener = new EventCenter.OnEventListener() {
            @Override
            public void onEvent(int eventId, Object[] params) {
                if (eventId == 13) {
                    dismissLoading();

                    int action = -1;
                    String path = null;
                    if (params != null && params.length > 0) {
                        path = (String) params[0];
                        action = (int) params[1];
                        boolean valid = isValidPath(path);
                        if (valid) {
                            if (action == -1) {
                                savedPath = path;
                            }
                        } else {
                            if (action == -1) {
                                savedPath = null;
                                ToastUtil.show(getContext(), getContext().getString(R.string.saveFail));
                            }
                        }
                    }

                    onSaveResult(path, action);
                    busy = false;
                }
                // The listener unregisters itself after every event it receives, so saveAndNotify
                // registers it again right before each send.
                EventCenter.removeListener(eventListener);
            }
        };

        // Callbacks from ImagePreviewView. onFinish closes the watermark panel, and onReset flips
        // it between open and closed.
        previewListener = new RulerListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinish() {
                if (waterMarkShown) {
                    // toggleWaterMark returns false only when it started a transition. Only then
                    // is the preview watermark's vertical offset reset to 0.
                    if (!toggleWaterMark(false)) {
                        previewView.setWaterMarkTranslationY(0);
                    }
                }
            }

            @Override
            public void onReset() {
                // When opening, the watermark is lifted by totalHeight plus 20 scaled pixels so it
                // stays clear of the panel; when closing, it drops back to 0. Nothing moves if the
                // panel is already in that state or is animating.
                boolean increase = !waterMarkShown;
                if (!toggleWaterMark(increase)) {
                    previewView.setWaterMarkTranslationY(increase ? (totalHeight + ScreenScaleUtils.scaleByWidth1920Ratio(20)) : 0);
                }
            }
        };

        // One touch listener shared by the three buttons, the normal layout and the close strip. A
        // tap is dropped while busy, or if it comes within 600 ms of the last accepted tap.
        // lastClickTime changes only on accepted taps: with taps at 1000 and 1400 ms, the second
        // is dropped and the reference time stays 1000.
        clickListener = new ScaleClickListener() {
            private long lastClickTime;

            @Override
            public void onAnimationClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (busy) {
                    return;
                }
                if (currentTime - lastClickTime < 600) {
                    return;
                }
                lastClickTime = currentTime;

                int i = v.getId();
                // Each branch matches either the view reference or its id. The action codes -11
                // (save and share) and -1 (save only) are the same values onSaveResult switches
                // on.
                if (v == cancelView || i == R.id.iv_cancel) {
                    onClickStat(R.string.拍照预览_返回);
                    goBack(null);
                } else if (v == savePublishView || i == R.id.iv_save_publish) {
                    onClickStat(R.string.拍照预览_分享);
                    save(-11);
                } else if (v == onlySaveView || i == R.id.iv_only_save) {
                    onClickStat(R.string.拍照预览_保存);
                    save(-1);
                } else if (v == closeLayout) {
                    boolean increase = !waterMarkShown;
                    if (!toggleWaterMark(increase)) {
                        previewView.setWaterMarkTranslationY(0);
                    }
                }
            }

            @Override
            public float getTouchScale() {
                return 0.85f;
            }
        };
    }

    /**
     * Sets watermarkId from settings, or to "0" when watermarks are disabled. It looks up the
     * matching item, and if there is none it falls back to a normal-type "none" item. The item
     * goes to the preview, which redraws, and its list index is stored. It runs 150 ms after
     * setBmp2View and after refreshWaterMark reselects an item.
     */
    private void applyWaterMark() {
        if (waterMarkEnabled) {
            watermarkId = Integer.toString(SettingStorage.getWatermarkValue());
        } else {
            watermarkId = "0";
        }

        if (previewView != null) {
            int watermarkIntId = Integer.parseInt(watermarkId);
            WatermarkManager.WatermarkItem watermark = WatermarkManager.getInstance().findById(watermarkIntId);
            if (watermark == null) {
                watermark = new WatermarkManager.WatermarkItem(WatermarkType.normal, null, R.drawable.ic_watermark_big_none, 0, 0);
            }
            previewView.setWaterMark(watermark);
            previewView.refresh();
        }
        // Runs even when previewView is null, so the selection index stays in step with
        // watermarkId. refreshWaterMark treats a result of -1 as "not in the list".
        selectedIndex = WatermarkManager.getInstance().indexOfId(Integer.parseInt(watermarkId));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Inflated without a parent, then added with MATCH_PARENT parameters so the layout fills
        // the whole page.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.page_preview_pre, null, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootLayout, params);

        RelativeLayout normalLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_normal_view);
        // Taps here pass through clickListener but match none of its branches.
        normalLayout.setOnTouchListener(clickListener);
        normalLayout.setBackgroundColor(ThemeColors.getWhite());

        // 初始化底部view
        initBottomViews(normalLayout);
    }

    /**
     * Builds the list the first time the panel opens. The null check on the adapter makes later
     * calls do nothing, so the decoration and layout manager are added only once.
     */
    private void initWaterMarkList() {
        if (waterMarkAdapter == null) {
            waterMarkAdapter = new WaterMarkRecyclerAdapter2(getContext());
            waterMarkAdapter.setSelectListener(new WaterMarkRecyclerAdapter2.WaterMarkSelectListener() {
                @Override
                public void onSelect(int position, WatermarkManager.WatermarkItem watermark, View view) {
                    // A selection is accepted when nothing is selected yet, when a different item
                    // is tapped, or when watermarks are off ("0"). Tapping the item that is
                    // already selected does nothing in the other cases.
                    if (selectedIndex == -1
                            || selectedIndex != position
                            || watermarkId.equals("0")) {
                        watermarkId = Integer.toString(watermark.id);
                        selectedIndex = position;

                        // A new watermark makes the cached file stale, so the next save writes the
                        // image again with the new overlay.
                        savedPath = null; // 清除缓存地址

                        scrollToView(view);

                        if (previewView != null) {
                            previewView.setWaterMark(watermark);
                            previewView.refresh();
                        }
                    }
                }

                // Centres the tapped item by scrolling by its on-screen centre minus half the
                // screen width. An item at x=700 that is 200 wide on a 1080-wide screen gives 800
                // − 540 = 260 px to the right.
                private void scrollToView(View view) {
                    if (view != null && waterMarkRecycler != null) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        int width = view.getWidth();
                        float itemCenter = 1f * location[0] + width / 2f;
                        float listCenter = 1f * ShareData.m_screenRealWidth / 2;
                        int offset = (int) (itemCenter - listCenter);
                        waterMarkRecycler.smoothScrollBy(offset, 0);
                    }
                }
            });
            waterMarkRecycler.setItemAnimator(new DefaultItemAnimator());
            CommonItemDecoration itemDecoration = new CommonItemDecoration(1);
            waterMarkRecycler.addItemDecoration(itemDecoration);
            waterMarkRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            waterMarkRecycler.setAdapter(waterMarkAdapter);
        }
    }

    /**
     * Reads the layout hints first and then the image source. A final_beauty_bmp bitmap is taken
     * first; a final_beauty_path string in the same map is decoded afterwards and replaces it. A
     * bitmap left in site.m_myParams overrides both. Keys that are used up are removed so a later
     * SetData does not reuse them.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        long startTime = System.currentTimeMillis();

        if (params != null) {
            Object temp = params.get("orientation");
            if (temp instanceof Integer) {
                orientation = (Integer) temp;
            }

            temp = params.get("topMask");
            if (temp instanceof Integer) {
                topMask = (Integer) temp;
            }

            temp = params.get("bottomMask");
            if (temp instanceof Integer) {
                int bottomMask = (Integer) temp;
            }

            // is_fast_gl has to be read before the path is decoded, because it selects the decoder
            // below.
            temp = params.get("is_fast_gl");
            if (temp instanceof Boolean) {
                isFastGl = (boolean) temp;
            }

            // 获取预览的图像
            temp = params.get("final_beauty_bmp");
            if (temp instanceof Bitmap) {
                bitmap = (Bitmap) temp;
                params.remove("final_beauty_bmp");
            }

            temp = params.get("from_camera");
            if (temp instanceof Boolean) {
                fromCamera = (boolean) temp;
                params.remove("from_camera");
            }

            temp = params.get("final_beauty_path");
            if (temp instanceof String) {
                imagePath = temp;

                if (isFastGl) {
                    bitmap = Utils.DecodeImage(getContext(), imagePath, 0, -1, -1, -1);
                } else {
                    // The non-fast path casts the context to Activity and passes 1920 + 640 = 2560
                    // as the last decoder argument.
                    bitmap = Utils.DecodeShowImage((Activity) getContext(), imagePath, 0, -1, 0, 1920 + 640);
                }
            }

            if (params.get("img_file") != null) {
                params.remove("img_file");
            }
        }

        // img_file is dropped from both the incoming map and the site's own map.
        if (site.m_myParams.get("img_file") != null) {
            site.m_myParams.remove("img_file");
        }

        Object temp = site.m_myParams.get("final_beauty_bmp");
        if (temp instanceof Bitmap) {
            bitmap = (Bitmap) temp;
            site.m_myParams.remove("final_beauty_bmp");
        }

        // setBmp2View sets ratio and shows a not-exist toast when the bitmap is null or recycled.
        setBmp2View(bitmap);

        // onClose stores this flag; removing it here means it takes effect for one SetData only.
        temp = site.m_myParams.get("preview_is_back");
        if (temp instanceof Boolean) {
            previewIsBack = (boolean) temp;
            site.m_myParams.remove("preview_is_back");
        }

        if (previewIsBack) {
            setStatusBarVisible(GONE);
        }

        LogUtils.logErrorWithTag("PreviewPageV4", "SetData: " + (System.currentTimeMillis() - startTime));
        // Has to run after setBmp2View, because the colours depend on the ratio computed there.
        updateButtonColors();
    }

    /**
     * Request code 1 shows result dialog type 3 on RESULT_OK and type 4 on RESULT_CANCELED, both
     * over black at alpha (int)(255 × 0.6) = 153. Dismissing either dialog sets refreshFlag. Any
     * other result code for request 1 is still reported as handled; other request codes go to the
     * superclass.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ResultDialog resultDialog = ResultDialog.createResultDialogWithColor((Activity) getContext(), 3,
                        ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.6f)));
                resultDialog.setListener(new ResultDialog.ResultDialogListener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        refreshFlag = true;
                    }
                });
                resultDialog.clearIconFilter();
                resultDialog.setMessageColor(Color.WHITE);
                resultDialog.show();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ResultDialog resultDialog = ResultDialog.createResultDialogWithColor((Activity) getContext(), 4,
                        ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.6f)));
                resultDialog.setListener(new ResultDialog.ResultDialogListener() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        refreshFlag = true;
                    }
                });
                resultDialog.clearIconFilter();
                resultDialog.setMessageColor(Color.WHITE);
                resultDialog.show();
            }
            return true;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Follows the same route as the cancel button: ignored while loading, and if the watermark
     * panel is open it closes the panel instead of leaving.
     */
    @Override
    public void onBack() {
        goBack(null);
    }

    /**
     * Marks preview_is_back in the site parameters so the next SetData hides the status bar. It
     * then unregisters the save listener, closes any loading dialog and drops the image
     * references.
     */
    @Override
    public void onClose() {
        super.onClose();
        onPageEndStat(R.string.拍照预览页);
        clearState();
        site.m_myParams.put("preview_is_back", true);
        EventCenter.removeListener(eventListener);
        dismissLoading();
        bitmap = null;
        imagePath = null;
        eventListener = null;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
    }

    @Override
    public void onPageResult(int siteID, HashMap<String, Object> params) {
        super.onPageResult(siteID, params);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Syncs the watermark with settings that may have changed while the page was in the
     * background.
     */
    @Override
    public void onResume() {
        // 触发刷新水印
        refreshWaterMark();
    }

    /**
     * Stores the image source in m_inParams under the same keys SetData reads: the path when
     * imagePath is a String, and the current bitmap otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (site != null && site.m_inParams != null) {
            site.m_inParams.put("from_camera", fromCamera);
            if (imagePath instanceof String) {
                site.m_inParams.put("final_beauty_path", imagePath);
            } else {
                site.m_inParams.put("final_beauty_bmp", bitmap);
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * After a dialog has been dismissed, regaining focus waits 200 ms, resets currentStatus so
     * setStatusBarVisible cannot skip the call, and then hides the bars.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (consumeRefreshFlag()) {
                postDelayed(() -> {
                    resetStatus();
                    setStatusBarVisible(GONE);
                }, 200);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Consuming the flag here stops the focus handler from repeating the work. When the window
        // goes GONE the bars are shown; any other visibility hides them.
        if (consumeRefreshFlag()) {
            setStatusBarVisible(visibility == GONE ? VISIBLE : GONE);
        }
    }

    /**
     * Setting -1 matches no real visibility value, so the next setStatusBarVisible call always
     * applies.
     */
    public void resetStatus() {
        currentStatus = -1;
    }

    /**
     * Delegates to FileUtils2.isFile2. It is used for savedPath, for imagePath strings and for
     * paths returned with event 13.
     */
    private boolean isValidPath(String path) {
        return FileUtils2.isFile2(path);
    }

    /**
     * Assigned in initListeners before initView attaches them to views.
     */
    private RulerListener previewListener;
    private OnAnimationClickListener clickListener;
    private RelativeLayout rootLayout;
    private ImagePreviewView previewView;
    private ImageView cancelView;
    private TextView cancelText;
    private ImageView savePublishView;
    private TextView savePublishText;
    private ImageView onlySaveView;
    private TextView onlySaveText;
    /**
     * Given an empty click listener in initBottomViews; a view with a click listener consumes
     * taps, so taps on it do not reach the views underneath.
     */
    private ImageView interruptView;

    /**
     * Shows the message in a CustomToast. If the activity is finishing, the application context is
     * used instead, so the "saved" message still appears while the page is being left.
     */
    private void sendPageEvent(String msg) {
        Context context = getContext();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            context = LiteFrameworkApp.getLiteApp().getApplicationContext();
        }

        if (context == null) {
            return;
        }

        CustomToast customToast = new CustomToast();
        customToast.setMessage(msg);
        customToast.show(context);
    }

    /**
     * Casts the context to Activity and does nothing if it is finishing. The dialog is created
     * once, cannot be cancelled, and sets refreshFlag when dismissed. A null or empty message is
     * shown as an empty string.
     */
    private void showLoading(String msg) {
        if (!((Activity) getContext()).isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog((Activity) getContext());
                loadingDialog.setCancelable(false);
                loadingDialog.setOnDismissListener(dialog -> refreshFlag = true);
            }

            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }

            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    /**
     * Flushes pending statistics first. If savedPath still names an existing file, the result is
     * reported straight away without encoding again; otherwise the full save path runs.
     */
    private void save(int action) {
        PendingStats.flushCamera(getContext());

        boolean valid = isValidPath(savedPath);
        if (!valid) {
            checkAndSave(action);
        } else {
            onSaveResult(savedPath, action);
        }
    }

    /**
     * 滚动到指定位置的 item
     */
    private void scrollToItem(int position) {
        // Uses the item's x within the list, so it only scrolls when the item is laid out;
        // findViewByPosition returns null for an item off screen. For example, an item at x=900
        // that is 180 wide in a 1080-wide list scrolls by 990 − 540 = 450 px.
        if (waterMarkRecycler != null) {
            View view = waterMarkRecycler.getLayoutManager().findViewByPosition(position);
            if (view != null) {
                float listCenter = 1f * waterMarkRecycler.getWidth() / 2f;
                float itemCenter = view.getX() + (1f * view.getWidth() / 2f);
                waterMarkRecycler.smoothScrollBy((int) (itemCenter - listCenter), 0);
            }
        }
    }

    /**
     * Sets busy first, so taps are blocked from this point. A usable bitmap or existing file in
     * imagePath is posted to the handler at once. Otherwise the loading dialog is shown (for save
     * only) and a background thread fetches the bitmap and posts it. Either route continues in
     * PreviewHandler with message 16.
     */
    private void checkAndSave(int action) {
        boolean isValid = false;
        if (imagePath instanceof Bitmap) {
            isValid = isBitmapValid((Bitmap) imagePath);
        } else {
            if (imagePath instanceof String) {
                isValid = isValidPath((String) imagePath);
            }
        }
        busy = true;
        if (isValid) {
            PreviewMessage msg = new PreviewMessage();
            msg.action = action;
            msg.data = imagePath;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 16;
                message.obj = msg;
                handler.sendMessage(message);
            }
        } else {
            if (action == -1) {
                showLoading(getResources().getString(R.string.page_preview_photo_saving));
            }

            // The worker only reads the bitmap field; the handler then stores what it read into
            // imagePath on the handler's thread.
            new Thread(() -> {
                Bitmap bitmap = getBitmap();

                PreviewMessage msg = new PreviewMessage();
                msg.action = action;
                msg.data = bitmap;
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 16;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
            }, "check_preview_thread").start();
        }
    }

    private Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds the share dialog once. Its click callback records a statistic for share types 1 to 5
     * and ignores any other type. The dialog is added as a full-size child and shown only when
     * detached. Share info is replaced on every call, so each share uses the latest path.
     */
    private void share(String shareImg) {
        if (shareDialog == null) {
            shareDialog = new ShareDialogView(getContext(), true);
            shareDialog.setOnDialogListener(new ShareDialogView.ShareDialogListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {
                    refreshFlag = true;
                }
            });
            shareDialog.setOnClickShare(type -> {
                int typeId = -1;
                switch (type) {
                    case 1:
                        typeId = R.string.分享照片_分享微博;
                        break;
                    case 2:
                        typeId = R.string.分享照片_分享微信朋友圈;
                        break;
                    case 3:
                        typeId = R.string.分享照片_分享QQ好友;
                        break;
                    case 4:
                        typeId = R.string.分享照片_分享QQ空间;
                        break;
                    case 5:
                        typeId = R.string.分享照片_分享微信好友;
                        break;
                }
                if (typeId != -1) {
                    onClickStat(typeId);
                }
            });
        }
        if (shareDialog != null) {
            if (shareDialog.getParent() == null) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(shareDialog, params);
                shareDialog.show();
            }
            shareDialog.setShareInfo(buildShareInfo(shareImg));
        }
    }

    /**
     * Describes an image-only share: it is not a video and not a URL share. It carries the given
     * file, a fixed caption and the app link from ShareConfig.
     */
    private ShareInfo buildShareInfo(String shareImg) {
        ShareInfo info = new ShareInfo();
        info.isVideo = false;
        info.isShareUrl = false;
        info.share_img = shareImg;
        info.share_content = "\u6211\u7528#21\u76f8\u673a#\u5206\u4eab\u4e86\u4e00\u5f20\u7167\u7247";
        info.invite_page_url = ShareConfig.shareAppUrl;
        return info;
    }

    /**
     * Returns false when it starts a transition, and true when it ignores the request because the
     * panel is already in that state or an animation is running. Callers reset the watermark
     * offset only on false. Opening builds the list, syncs the selection, hides the buttons and
     * slides the panel in; closing shows the buttons, slides the panel out and hides it when the
     * animation ends.
     */
    private boolean toggleWaterMark(boolean increase) {
        if (waterMarkShown != increase && !animating) {
            waterMarkShown = increase;
            if (increase) {
                initWaterMarkList();

                waterMarkAdapter.setSelectedPosition(selectedIndex);

                bottomLayout.setVisibility(GONE);
                waterMarkLayout.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        waterMarkLayout.clearAnimation();
                        animating = false;

                        int selected = waterMarkAdapter.getSelectedPosition();
                        if (selected >= 0) {
                            // Scrolls the selected item into view right away, then after 150 ms,
                            // once it is laid out, scrollToItem centres it.
                            waterMarkRecycler.smoothScrollToPosition(selected);
                        }
                        waterMarkLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int selected = waterMarkAdapter.getSelectedPosition();
                                if (selected >= 0) {
                                    scrollToItem(selected);
                                }
                            }
                        }, 150);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                waterMarkLayout.startAnimation(animation);
            } else {
                bottomLayout.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        waterMarkLayout.clearAnimation();
                        waterMarkLayout.setVisibility(GONE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                waterMarkLayout.startAnimation(animation);
            }
            return false;
        }
        return true;
    }

    /**
     * Sizes the button row to 401 scaled pixels. On screens taller than 16:9 it also adds 40
     * density-scaled pixels of bottom margin: for example, 2340 / 1080 ≈ 2.17 > 1.78 gets the
     * margin, while 1920 / 1080 ≈ 1.778 does not.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initBottomViews(RelativeLayout root) {
        bottomLayout = (RelativeLayout) root.findViewById(R.id.rl_preview_bottom);
        bottomLayout.setClickable(false);

        ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            // 调整底部功能区高度
            params.height = ScreenScaleUtils.scaleByWidth1920Ratio(401);

            float ratio = 1f * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth;
            if (ratio > 1.7777778f) { // 16/9
                // 全面屏 底部安全区域加上 添加底部高度
                params.bottomMargin = MediaUtils.scaleByDensity(40);
            }

            bottomLayout.setLayoutParams(layoutParams);
        }


        previewView = new ImagePreviewView(getContext());
        previewView.setListener(previewListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inserted at index 0, so the preview is drawn beneath the buttons and the watermark
        // panel.
        root.addView(previewView, 0, params);

        // 添加底部的取消、保存和保存并分享
        cancelView = (ImageView) root.findViewById(R.id.iv_cancel);
        cancelView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ViewGroup.LayoutParams lp = cancelView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            lp.width = ScreenScaleUtils.scaleByWidth1080(262);
            lp.height = ScreenScaleUtils.scaleByWidth1920Ratio(262);
            cancelView.setLayoutParams(lp);
        }
        cancelView.setOnTouchListener(clickListener);

        cancelText = root.findViewById(R.id.tv_cancel);

        onlySaveView = root.findViewById(R.id.iv_only_save);
        onlySaveView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lp = onlySaveView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            lp.width = ScreenScaleUtils.scaleByWidth1080(262);
            lp.height = ScreenScaleUtils.scaleByWidth1920Ratio(262);
            onlySaveView.setLayoutParams(lp);
        }
        onlySaveView.setOnTouchListener(clickListener);
        onlySaveText = root.findViewById(R.id.tv_only_save);

        savePublishView = (ImageView) root.findViewById(R.id.iv_save_publish);
        savePublishView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lp = savePublishView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            lp.width = ScreenScaleUtils.scaleByWidth1080(262);
            lp.height = ScreenScaleUtils.scaleByWidth1920Ratio(262);
            savePublishView.setLayoutParams(lp);
        }
        savePublishView.setOnTouchListener(clickListener);
        savePublishText = root.findViewById(R.id.tv_save_publish);

        waterMarkLayout = (LinearLayout) root.findViewById(R.id.ll_water_mark);

        // The panel's list area is 280 height-scaled pixels plus 30 with a notch or 75 without.
        // This, the 100-pixel close strip and the strip's 26-pixel margin are all added to
        // totalHeight, so it covers the whole panel. These additions happen only once, from the
        // constructor.
        FrameLayout topLayout = new FrameLayout(getContext());
        int height = ScreenScaleUtils.scaleByHeight1920(280);
        if (ShareData.m_HasNotch) {
            height += ScreenScaleUtils.scaleByWidth1920Ratio(30);
            totalHeight += height;
        } else {
            height += ScreenScaleUtils.scaleByWidth1920Ratio(75);
            totalHeight += height;
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        waterMarkLayout.addView(topLayout, param);

        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.gravity = Gravity.TOP;
        waterMarkRecycler = new RecyclerView(getContext());
        topLayout.addView(waterMarkRecycler, listParams);

        closeLayout = new FrameLayout(getContext());
        closeLayout.setOnTouchListener(clickListener);
        int closeHeight = ScreenScaleUtils.scaleByHeight1920(100);
        totalHeight += closeHeight;
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, closeHeight);
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(26);
        totalHeight += closeParams.bottomMargin;
        waterMarkLayout.addView(closeLayout, closeParams);

        ImageView close = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), close);
        close.setImageResource(R.drawable.ic_preview_click_close);
        LayoutParams closeIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeIconParams.gravity = Gravity.CENTER;
        closeLayout.addView(close, closeIconParams);
        interruptView = root.findViewById(R.id.iv_interrupt);
        interruptView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Does nothing if the visibility matches currentStatus. Otherwise it shows or hides the status
     * and navigation bars together. The first hide stores the returned value in navStatus for
     * later calls.
     */
    public void setStatusBarVisible(int visibility) {
        if (visibility != currentStatus) {
            int bottom = ShareData.showOrHideStatusAndNavigation(getContext(), visibility == VISIBLE,
                    navStatus, visibility == VISIBLE, ShareData.m_HasNotch);
            if (navStatus == -1 && visibility == GONE) {
                navStatus = bottom;
            }
            currentStatus = visibility;
        }
    }

    // action: -1 仅保存，-11 保存并分享
    private void onSaveResult(String path, int action) {
        dismissLoading();
        boolean isPathValid = isValidPath(path);
        if (isPathValid) {
            if (action == -1) {
                sendPageEvent(ResListUtils.getStringFormat(getContext(), R.string.saved));
                goBack(null);
            } else if (action == -11) {
                share(path);
                showShareDialogIfHidden();
            }
        } else {
            ToastUtil.show(getContext(), getResources().getString(R.string.page_preview_photo_no_exist_photo));
        }
    }

    /**
     * If savedPath is still a file, event 13 is re-sent with it straight away. Otherwise the image
     * is written with the current watermark, and event 13 is sent from the write callback with the
     * new path. The listener is registered just before each send because it removes itself.
     */
    private void saveAndNotify(Object img, int action) {
        if (isValidPath(savedPath)) {
            Object[] eventParams = new Object[]{savedPath, action};
            EventCenter.addListener(eventListener);
            EventCenter.sendEvent(13, eventParams);
        } else {
            busy = true;
            if (action == -1) {
                showLoading(getContext().getString(R.string.page_preview_photo_saving));
            }
            generatePreview(img, action == -1, path -> {
                Object[] eventParams = new Object[]{path, action};
                EventCenter.addListener(eventListener);
                EventCenter.sendEvent(13, eventParams);
            });
        }
    }

    /**
     * A null image is reported to the callback as a null path, and nothing is written because null
     * matches neither type check. A Bitmap or String is written to a new timestamped file together
     * with the watermark item for the current id. The sixth argument is true only for the share
     * action.
     */
    private void generatePreview(Object imgPath, boolean isSaving, ImageSaver.OnPathResultCallback callback) {
        if (imgPath == null) {
            if (callback != null) {
                callback.onPathResult(null);
            }
        }

        if (imgPath instanceof Bitmap || imgPath instanceof String) {
            String path = generateImageName();
            ImageSaver.OnPathResultCallback listener = resultPath -> {
                if (callback != null) {
                    callback.onPathResult(resultPath);
                }
            };
            WatermarkManager.WatermarkItem item = WatermarkManager.getInstance().findById(Integer.parseInt(watermarkId));
            ImageSaver.saveImage(getContext(), imgPath, path, item, true, !isSaving, listener);
        }
    }

    /**
     * Carries the image (bitmap or path) and the action code from checkAndSave to PreviewHandler.
     */
    private static class PreviewMessage {
        Object data;
        int action = -1;
    }

    /**
     * For message 16 it clears busy and stores the carried image in imagePath, so a later save can
     * reuse it. An existing file path is also written to m_inParams. Only actions -1 and -11
     * continue to saveAndNotify.
     */
    private class PreviewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 16) {
                busy = false;
                if (msg.obj instanceof PreviewMessage) {
                    PreviewMessage message = (PreviewMessage) msg.obj;
                    imagePath = message.data;
                    // Clearing the message's reference means the Message object no longer holds
                    // the bitmap after it is handled.
                    message.data = null;
                    if (imagePath instanceof String && isValidPath((String) imagePath)) {
                        if (site != null && site.m_inParams != null) {
                            site.m_inParams.put("final_beauty_path", imagePath);
                        }
                    }

                    int action = message.action;
                    if (action == -1 || action == -11) {
                        saveAndNotify(imagePath, message.action);
                    }
                }
            }
        }
    }

    /**
     * Names the file with the current time in milliseconds, under the edit directory from
     * AppPaths. Locale.ENGLISH keeps the digits ASCII. Two saves in the same millisecond would get
     * the same name.
     */
    private String generateImageName() {
        return AppPaths.getEditFilePath(String.format(Locale.ENGLISH, "camera_21_beauty_%d.jpg", System.currentTimeMillis()));
    }

    /**
     * A bitmap is usable only when it is present and not recycled.
     */
    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Ignored while the loading dialog is showing. If the watermark panel is open, it closes the
     * panel and stays on the page. Otherwise it asks the site to open its next page with the given
     * parameters.
     */
    private void goBack(HashMap<String, Object> params) {
        if (isLoadingShowing()) {
            return;
        }
        if (waterMarkShown) {
            if (!toggleWaterMark(false)) {
                previewView.setWaterMarkTranslationY(0);
            }
            return;
        }
        site.open(getContext(), params);
    }

    private void clearState() {

    }

    /**
     * share shows the dialog only when attaching it. This call shows it again when it is attached
     * but not visible.
     */
    private void showShareDialogIfHidden() {
        if (shareDialog == null || shareDialog.getVisibility() == VISIBLE) {
            return;
        }
        shareDialog.show();
    }

    /**
     * For ratio ≥ 0.75 (3:4 is exactly 0.75, a square is 1.0), labels are grey 0xff7f7f7f and the
     * non-white icons are used; narrower images such as 9:16 (0.5625) get white labels and white
     * icons. The panel is translucent (alpha 0xe6) only when ratio ≤ 0.5625. Every icon is
     * stretched to 228 scaled units.
     */
    private void updateButtonColors() {
        cancelText.setTextColor(ratio >= 0.75 ? 0xff7f7f7f : 0xffffffff);
        savePublishText.setTextColor(ratio >= 0.75 ? 0xff7f7f7f : 0xffffffff);
        onlySaveText.setTextColor(ratio >= 0.75 ? 0xff7f7f7f : 0xffffffff);
        waterMarkLayout.setBackgroundColor(ratio <= 0.5625f ? 0xe6ffffff : 0xffffffff);
        int width = ScreenScaleUtils.scaleByWidth1080(228);
        int height = ScreenScaleUtils.scaleByWidth1920Ratio(228);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                ratio >= 0.75 ? R.drawable.ic_preview_back : R.drawable.ic_preview_back_white);
        Bitmap cancel = MakeBmp.CreateTensileBitmap(bmp, width, height, 0, Bitmap.Config.ARGB_8888);
        cancelView.setImageBitmap(cancel);
        bmp = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_preview_only_save);
        bmp = MakeBmp.CreateTensileBitmap(bmp, width, height, 0, Bitmap.Config.ARGB_8888);
        onlySaveView.setImageBitmap(bmp);
        bmp = BitmapFactory.decodeResource(getResources(),
                ratio >= 0.75 ? R.drawable.ic_preview_save_publish : R.drawable.ic_preview_save_publish_white);
        bmp = MakeBmp.CreateTensileBitmap(bmp, width, height, 0, Bitmap.Config.ARGB_8888);
        savePublishView.setImageBitmap(bmp);
    }

    /**
     * Acts only when watermarks were enabled at construction and the settings watermark is in the
     * list but differs from the current selection. The cached save file is cleared even if the
     * list has not been built yet. If the setting is still enabled, the new item is selected,
     * scrolled to and applied after 150 ms; otherwise the list returns to the current selection
     * and the current watermarkId is redrawn.
     */
    private void refreshWaterMark() {
        if (waterMarkEnabled) {
            int top = WatermarkManager.getInstance().indexOfId(SettingStorage.getWatermarkValue());
            if (selectedIndex != top && top != -1) {
                // 需更新水印
                savedPath = null;

                if (waterMarkAdapter == null || waterMarkRecycler == null) {
                    return;
                }

                if (SettingStorage.getSettingInfo().isWaterMarkEnabled()) {
                    waterMarkAdapter.setSelectedPosition(top);
                    waterMarkAdapter.notifyDataSetChanged();
                    waterMarkRecycler.smoothScrollToPosition(top);
                    RecyclerView.LayoutManager manager = waterMarkRecycler.getLayoutManager();
                    if (manager != null) {
                        manager.scrollToPosition(top);
                        postDelayed(this::applyWaterMark, 150);
                    }
                } else {
                    if (selectedIndex >= 0) {
                        waterMarkRecycler.smoothScrollToPosition(selectedIndex);
                    }
                    WatermarkManager.WatermarkItem item = WatermarkManager.getInstance().findById(Integer.parseInt(watermarkId));
                    if (item != null) {
                        previewView.setWaterMark(item);
                        previewView.refresh();
                    }
                }
            }
        }
    }

    /**
     * ratio is width/height. scale fits the image to screen width, capped so the height fits a 4:3
     * area; screenScale fits the whole screen, and halfHeight is half the displayed height. The
     * result is the vertical centre handed to the preview. Example: a 1440×1080 image, rotated
     * 90°, on a 1080×2340 screen gives screenScale = min(0.75, 2.17) = 0.75, halfHeight 405,
     * offset (2340 − 810) / 2 = 765, and centre 1170.
     */
    private void setBmp2View(Bitmap bitmap) {
        if (isBitmapValid(bitmap)) {
            ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
            float fourThirdsHeight = (int) (ShareData.m_screenRealWidth * 4f / 3);
            float scale = 1f * ShareData.m_screenRealWidth / bitmap.getWidth();
            float heightScale = fourThirdsHeight / bitmap.getHeight();
            scale = scale > heightScale ? heightScale : scale;
            float screenScale = Math.min(1.0f * ShareData.m_screenRealWidth / bitmap.getWidth(),
                    1.0f * ShareData.m_screenRealHeight / bitmap.getHeight());
            int halfHeight = (int) (screenScale * bitmap.getHeight() / 2f);
            int offset;
            // The rotated layout is used only for images exactly 4:3 wide or at least 2:1. Wide
            // images are centred on the screen using scale; 4:3 images are centred on screens
            // taller than 16:9, and otherwise within the 4:3 area.
            if (orientation % 180 > 0 && (ratio == 4 * 1f / 3 || ratio >= 2f)) {
                if (ratio >= 2f) {
                    offset = (int) (1f * (ShareData.m_screenRealHeight - bitmap.getHeight() * scale) / 2f);
                } else if (1f * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth > 16 * 1f / 9) {
                    offset = (int) ((ShareData.m_screenRealHeight - 2f * halfHeight) / 2f);
                } else {
                    offset = (int) ((1f * fourThirdsHeight - bitmap.getHeight() * scale) / 2f);
                }
            } else {
                // Otherwise the image's top sits at topMask. When the snapped height/width ratio,
                // rounded to two decimals, is at most 9/16 rounded the same way (0.56) and topMask
                // is 0, the image is centred vertically instead.
                float imageRatio = bitmap.getHeight() * 1f / bitmap.getWidth();
                offset = topMask;
                imageRatio = ScreenRatio.snapRatio(imageRatio);
                if (Float.valueOf(String.format(Locale.CHINA, "%.2f", imageRatio).trim()) <= Float.valueOf(String.format(Locale.CHINA, "%.2f", 9f / 16).trim())
                        && topMask == 0) {
                    offset = (int) ((ShareData.m_screenRealHeight - 2f * halfHeight) / 2f);
                }
            }
            PointHolder holder = new PointHolder();
            holder.position.x = ShareData.m_screenRealWidth / 2;
            holder.position.y = offset + halfHeight;
            previewView.setConfig(holder);
            previewView.setBgColor(0xffffffff);
            previewView.setImage(bitmap);
            previewView.requestLayout();

            // The watermark is applied 150 ms later through applyWaterMark, after the preview has
            // received its image and layout request.
            postDelayed(this::applyWaterMark, 150); // 设置水印
        } else {
            // Shown for a null or recycled bitmap. In that case the preview is left unchanged and
            // no watermark is scheduled.
            ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist));
        }
    }
}
