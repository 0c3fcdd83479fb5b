/*
 * Shows a full-screen, swipeable preview of album photos and lets the user delete, save or share
 * the current photo, or open it in another preview. A vertical drag slides the content down to
 * reveal a share menu behind a blurred snapshot. SetData takes the photo list and start index, and
 * setupPager builds an AlbumPagerAdapter over them. The page-change and delete paths load further
 * photos from AlbumManager in batches of 100 once the position is within ten of the end of the
 * loaded list. dispatchTouchEvent records the down point, onInterceptTouchEvent decides whether a
 * move is a vertical drag, and onTouchEvent feeds that drag to SwipeGestureDetector, whose
 * callbacks move and settle the content. The listeners made in initViews must exist before
 * layoutFullScreen attaches them to the views it builds.
 */
package com.elnenor.album.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.AlbumDeleteView;
import com.elnenor.album.photodb.AlbumManager;
import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.picker.RecentIdStore;
import com.elnenor.album.preview.site.AlbumPreviewSite;
import com.elnenor.album.tool.AlbumTool;
import com.elnenor.album.tool.ImageSaver;
import com.elnenor.album.ui.ResultDialog;
import com.elnenor.album.ui.SaveErrorDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.image.ImageEffects;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.share.ShareMenuView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import app.share.ShareConfig;
import app.theme.ThemeColors;
import app.ui.privacy.SwipeGestureDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Page hosted by an AlbumPreviewSite, which it calls through `site` to leave for the restored or
 * local preview.
 */
public class AlbumPreviewPage extends CommonPage<AlbumPreviewSite> {
    private FrameLayout contentLayout;
    private ImageView deleteButton;
    private int screenHeight;
    /**
     * Wall-clock time in milliseconds of the last accepted button click; clicks arriving within
     * 500 ms after it are dropped.
     */
    private long lastClickTime;
    /**
     * Show rect of the current image at the time snapshotBitmap was last built; init compares it
     * with the live rect to decide whether to rebuild.
     */
    private RectF imgShowRect;
    /**
     * Pager position to open at; the default -1 means none was given, so setupPager leaves the
     * pager on its first item.
     */
    private int clickIndex = -1;
    private ImageView decorateButton;
    /**
     * Blurred, 360-pixel-wide copy of the page shown in snapshotView while the share menu is being
     * revealed; kept across drags and rebuilt only by init.
     */
    private Bitmap snapshotBitmap;
    /**
     * Set by handleDragOffset and cleared on every ACTION_DOWN; while it is true, init keeps the
     * cached snapshot even if the image rect changed, so move events in one drag do not rebuild
     * the bitmap each time.
     */
    private boolean dragMoved;
    private SwipeGestureDetector.SwipeListener gestureListener;
    /**
     * Down position of the first pointer, used by onInterceptTouchEvent to measure how far and in
     * which direction the finger has moved.
     */
    private float downX2;
    private float downY2;
    /**
     * Loaded photos in pager order; handed to the adapter and to other previews, shrunk on delete
     * and grown in batches of 100 while totalCount is larger.
     */
    private ArrayList<PhotoItem> resList;
    private ImageView snapshotView;
    /**
     * Status bar height plus the share menu height; this is the content's fully open translationY
     * and the base of the drag thresholds and durations.
     */
    private int topBarHeight;
    /**
     * Set when a second pointer goes down; onInterceptTouchEvent also sets it to stop treating the
     * current gesture as a drag candidate.
     */
    private boolean multiTouch;
    private AlbumDeleteView deleteDialog;
    private int screenWidth;
    /**
     * True once the current gesture was judged a vertical drag that can open or close the panel;
     * it makes this view intercept and routes events to gestureHelper. It is cleared on each down
     * and when a panel animation ends.
     */
    private boolean verticalDragging;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;
    private AlbumDeleteView.AlbumDeleteListener deleteDialogListener;
    private SwipeGestureDetector.ThresholdProvider gestureConfig;
    private ShareMenuView.ShareMenuListener shareBarListener;
    /**
     * Read from "exit_save_and_cover_static_info"; when true, onBack calls RecentIdStore.save
     * before leaving.
     */
    private boolean saveAndCoverOnExit;
    /**
     * True from ACTION_DOWN until onInterceptTouchEvent rejects the gesture as multi-touch, fake
     * drag or horizontal.
     */
    private boolean touchStarted;
    private ImageView shareButton;
    /**
     * Guard for animateBottomPanel: new calls are ignored and handleDragOffset stops moving views
     * until the running animation ends.
     */
    private boolean animating;
    private SwipeGestureDetector gestureHelper;
    private PhotosViewPager photoPager;
    private OnAnimationClickListener clickListener;
    private int touchedViewId;
    /**
     * Content translationY at the start of the gesture; drag offsets from the detector are added
     * to it.
     */
    private float startTranslationY;
    private ShareMenuView topBar;
    private ImageView backButton;
    /**
     * Photo count reported by AlbumManager; when it exceeds resList's size, more photos remain to
     * be loaded.
     */
    private int totalCount;
    private ImageSaver.OnConfirmCallback eventCallback;
    private ImageView downloadButton;

    public AlbumPreviewPage(Context context, AlbumPreviewSite site){
        super(context, site);
    }


    /**
     * Builds snapshotBitmap the first time; later it rebuilds only when no drag has moved the
     * content since the last down and the current image rect differs from the recorded one, as
     * judged by isRectChanged.
     */
    private void init(){
        if (snapshotBitmap == null)
        {
            if (imgShowRect != null)
            {
                // Records the rect the new snapshot is built for, so the next call can tell
                // whether the image has moved or zoomed since.
                imgShowRect.set(getCurrentImgShowRect());
            }
            snapshotBitmap = createSnapshotBitmap();
        }
        else if (!dragMoved)
        {
            if (isRectChanged(imgShowRect, getCurrentImgShowRect()))
            {
                if (imgShowRect != null)
                {
                    imgShowRect.set(getCurrentImgShowRect());
                }
                snapshotBitmap = createSnapshotBitmap();
            }
        }
    }

    /**
     * Returns null when the current pager item is not a PreviewPhotoPage or has no glass matrix;
     * callers check for null before using the result.
     */
    private Bitmap createSnapshotBitmap(){
        View viewItem = getPhotoViewerCurrentItem();

        if (viewItem == null || !(viewItem instanceof PreviewPhotoPage))
        {
            return null;
        }

        Matrix bitmapMatrix = ((PreviewPhotoPage)(viewItem)).getGlassBitmapMatrix();
        if (bitmapMatrix == null)
        {
            return null;
        }

        // The snapshot is drawn 360 pixels wide with the page's aspect ratio, e.g. a 1080x2340
        // page gives scale 1/3 and a 360x780 bitmap, and the image matrix is post-scaled by the
        // same factor so the photo keeps its on-screen position.
        float scale = 360 * 1.0f / this.getMeasuredWidth();
        int measuredWidth = 360;
        int measuredHeight = (int) (this.getMeasuredHeight() * measuredWidth * 1.0f / (this.getMeasuredWidth() * 1.0f) );
        bitmapMatrix.postScale(scale,scale);


        Bitmap blurBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurBitmap);
        // White fill, so areas the photo does not cover come out white before the glass effect is
        // applied.
        canvas.drawColor(0xffffffff);
        if (photoPager != null)
        {
            PagerAdapter pagerAdapter = photoPager.getAdapter();
            if (pagerAdapter != null && pagerAdapter instanceof AlbumPagerAdapter)
            {
                Bitmap photoBitmap = ((AlbumPagerAdapter) pagerAdapter).getCurBitmap();
                if (photoBitmap != null && !photoBitmap.isRecycled())
                {
                    canvas.drawBitmap(photoBitmap,bitmapMatrix,new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                }
            }
        }

        // Applies the fake glass effect in place with the white_70 color; the same bitmap is
        // returned.
        ImageEffects.applyFakeGlass(blurBitmap, CompatColorUtils.getColor(getContext(),R.color.white_70));

        return blurBitmap;
    }


    /**
     * Creates the dialog once, on first use, and adds it full size on top of the page; later calls
     * reuse it.
     */
    private void ensureDeleteDialog(){
        if(deleteDialog == null){
            deleteDialog = new AlbumDeleteView(getContext());
            deleteDialog.setCallback(deleteDialogListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(deleteDialog, params);
        }
    }

    private void initListeners(){

        // Passed to ImageSaver.deleteImage from the download path; when called back, it sends
        // event 57 through EventCenter.
        this.eventCallback = () -> EventCenter.sendEvent(57);

        deleteDialogListener = new AlbumDeleteView.AlbumDeleteListener() {
            @Override
            public void onConfirm(AlbumDeleteView view) {
                // Deletes the current photo from resList, AlbumManager and the adapter, in that
                // order. An emptied list leaves for the restored preview, a position near the end
                // of a partial list loads the next batch, and any other case just hides the
                // dialog.
                if(photoPager == null){
                    return;
                }

                int index = photoPager.getCurrentItem();
                if(resList == null){
                    return;
                }
                if(index < 0 || index >= resList.size()){
                    return;
                }
                PhotoItem data = resList.remove(index);
                AlbumManager.getInstance(getContext()).removePhoto(data);
                // Re-read after the removal so the comparison with resList's size below uses the
                // new total.
                totalCount = AlbumManager.getInstance(getContext()).getPhotoCount();

                PagerAdapter adapter = photoPager.getAdapter();
                if(adapter!=null && adapter instanceof AlbumPagerAdapter){
                    ((AlbumPagerAdapter)adapter).deleteItem(index);
                }
                if (resList.size() <= 0 && site != null)
                {
                    view.setVisibility(View.GONE);
                    HashMap<String , Object> args = new HashMap<>();
                    args.put("key_res_list",resList);
                    site.openRestoredPreview(getContext(),args);
                }
                else if(totalCount > resList.size()//如果还有照片，加载照片
                        && photoPager != null && photoPager.getCurrentItem() >= (resList.size() - 10))
                {
                    view.hide();
                    int size = resList.size();
                    // The batch starts at the current list size and the adapter is told the offset
                    // of the last item already present, e.g. 40 items left loads getPhotos(40,
                    // 100) and calls refreshItemInfo with offset 39.
                    int offset = size - 1;
                    ArrayList<PhotoItem> data2 = AlbumManager.getInstance(getContext()).getPhotos(size, 100);
                    if (data2 != null) {
                        resList.addAll(data2);
                    }
                    if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                        ((AlbumPagerAdapter)adapter).refreshItemInfo(data2, offset);
                    }
                } else {
                    view.hide();
                }

            }

            @Override
            public void onCancel(AlbumDeleteView view) {
                view.hide();
            }
        };

        // Vertical thresholds are a third of topBarHeight, e.g. 300 px gives 100 px.
        gestureConfig = new SwipeGestureDetector.ThresholdProvider() {
            @Override
            public int upThreshold() {
                return topBarHeight / 3;
            }
            @Override
            public int downThreshold() {
                return topBarHeight / 3;
            }
            @Override
            public int leftThreshold() {
                return -1;
            }
            @Override
            public int rightThreshold() {
                return -1;
            }
        };

        // Forwards drag progress and the final result to handleDragOffset and handleDragEnd.
        gestureListener = new SwipeGestureDetector.SwipeListener() {

            @Override
            public void onSwipeProgress(float feedback, int action) {
                handleDragOffset(feedback, action);
            }
            @Override
            public void onSwipeFinished(int feedback, int action) {
                handleDragEnd(feedback, action);
            }
        };

        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the selected position in RecentIdStore and resets its count on every
                // page change.
                RecentIdStore.offset = position;
                RecentIdStore.count = 0;
                if(resList!=null){
                    if(totalCount > resList.size()){
                        // Loads the next 100 photos once the user reaches the last ten loaded
                        // items, e.g. with 100 loaded and 250 in total, selecting position 90
                        // calls getPhotos(100, 100) and refreshItemInfo with offset 99.
                        if(position >= (resList.size() - 10)) {
                            int size = resList.size();
                            int offset = size - 1;
                            ArrayList<PhotoItem> data = AlbumManager.getInstance(getContext()).getPhotos(size, 100);
                            if(data!=null){
                                resList.addAll(data);
                            }
                            if(photoPager!=null){
                                PagerAdapter adapter = photoPager.getAdapter();
                                if(adapter!=null && adapter instanceof AlbumPagerAdapter){
                                    ((AlbumPagerAdapter)adapter).refreshItemInfo(data, offset);
                                }
                            }
                        }
                    }
                }
            }
        };

        shareBarListener = new ShareMenuView.ShareMenuListener() {
            @Override
            public void onShareSelected(int type) {
                // Shares the current photo only if its file still exists; otherwise a toast is
                // shown and nothing is shared.
                if(photoPager == null){
                    return;
                }

                int index = photoPager.getCurrentItem();
                if(resList == null){
                    return;
                }
                if(index < 0 || index >= resList.size()){
                    return;
                }
                PhotoItem data = resList.get(index);
                if(data != null){
                    String path = data.getResUri();
                    if(!FileUtils2.isFile2(path)){
                        ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist), 0);
                        return;
                    }

                    ShareInfo info = createShareInfo(type, path);
                    // Request code 1 is the one onActivityResult_2 answers with a result dialog.
                    ShareDialogView.startShareIntent(getContext(), info, 1);
                }
            }
            @Override
            public void close() {
                // Closing the share menu slides the content back to translationY 0.
                animateBottomPanel(false);
            }
        };

        clickListener = new OnAnimationClickListener() {
            @Override
            public void onAnimationClick(View animationView) {
                // Debounces clicks by 500 ms of wall-clock time before dispatching to onViewClick.
                long time = Calendar.getInstance().getTimeInMillis();
                if(time - lastClickTime > 500){
                    lastClickTime = time;
                    onViewClick(animationView);
                }
            }

            @Override
            public void onRelease(View view) {
                touchedViewId = view.hashCode();
            }

            @Override
            public void onTouch(View view) {
                touchedViewId = view.hashCode();
            }
        };
    }



    /**
     * Returns null when there is no pager or its adapter is not an AlbumPagerAdapter.
     */
    private View getPhotoViewerCurrentItem(){
        if(photoPager!=null){
            PagerAdapter adapter = photoPager.getAdapter();
            if(adapter!=null && adapter instanceof AlbumPagerAdapter){
                return ((AlbumPagerAdapter)adapter).getViewItem(photoPager.getCurrentItem());
            }
        }

        return null;
    }

    /**
     * Animates the content and snapshot from the content's current translationY to fully open or
     * closed, with a duration in proportion to the distance left out of 300 ms. With topBarHeight
     * 300 and transY 100, opening takes 200 ms and closing 100 ms. Calls made while another
     * animation runs are ignored.
     */
    private void animateBottomPanel(final boolean show){
        if(contentLayout==null || snapshotView == null || animating){
            return;
        }

        animating = true;

        AnimatorSet set = new AnimatorSet();
        float transY = contentLayout.getTranslationY();
        if(show){
            snapshotView.setVisibility(View.VISIBLE);
            ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", transY, topBarHeight);
            // The snapshot starts from the content's offset, not its own, so both move as one.
            ObjectAnimator snapshotAnim = ObjectAnimator.ofFloat(snapshotView, "translationY", transY, topBarHeight);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(snapshotView, "alpha", snapshotView.getAlpha(), 1f);
            int barTotalHeight = topBarHeight;
            set.playTogether(contentAnim, snapshotAnim, alphaAnim);
            set.setDuration((long)((barTotalHeight-transY) * 300 / barTotalHeight) );
        }else{
            ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", transY, 0);
            ObjectAnimator snapshotAnim = ObjectAnimator.ofFloat(snapshotView, "translationY", transY, 0);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(snapshotView, "alpha", snapshotView.getAlpha(), 0f);
            long time = (long)(transY * 300 / topBarHeight);
            set.playTogether(contentAnim, snapshotAnim, alphaAnim);
            set.setDuration(time);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The snapshot is hidden only after a close finishes, so it stays visible over the
                // content while it fades out.
                if(!show && snapshotView != null){
                    snapshotView.setVisibility(View.GONE);
                }
                animating = false;
                // Ending the drag state here lets the next gesture be classified afresh.
                verticalDragging = false;
            }
        });

        set.start();
    }


    @Override
    protected boolean shouldRelayoutOnSizeChange() {
        return false;
    }

    @Override
    public void initViews(){
        // Screen size is read from ShareData and later sizes the photo pager and its adapter.
        screenWidth = ShareData.m_screenRealWidth;

        screenHeight = ShareData.m_screenHeight;
        imgShowRect = new RectF();
        // Listeners must exist before gestureHelper and layoutFullScreen take them.
        initListeners();

        gestureHelper = new SwipeGestureDetector(this.getContext());
        gestureHelper.setEnabledDirections(false, true);
        gestureHelper.setThresholds(gestureConfig);
        gestureHelper.setListener(gestureListener);
    }


    @Override
    public void SetData(HashMap<String, Object> map) {
        if(map != null){
            Object obj = map.get("key_res_list");
            if(obj!=null && obj instanceof ArrayList<?>){
                resList = (ArrayList<PhotoItem>)obj;
            }
            obj = map.get("key_click_index_in_res_arr");
            if(obj != null && obj instanceof Integer){
                clickIndex = (Integer)obj;
            }
            obj = map.get("exit_save_and_cover_static_info");
            if(obj != null && obj instanceof Boolean){
                saveAndCoverOnExit = (Boolean)obj;
            }
            map.clear();
        }

        setupPager(clickIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The mask drops the pointer index bits so ACTION_POINTER_DOWN from any pointer matches.
        int action = 0xff & ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                verticalDragging = false;
                multiTouch = false;
                dragMoved = false;
                touchStarted = true;
                downX2 = ev.getX();
                downY2 = ev.getY();
                // Assumes layoutFullScreen has already built contentLayout.
                startTranslationY = contentLayout.getTranslationY();
                if (gestureHelper != null)
                {
                    // Gives the detector the down event of every gesture, since onTouchEvent only
                    // sees events once a vertical drag has been detected.
                    gestureHelper.resetTouch(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the current page's cached show rect, or null when the current item is not a
     * PreviewPhotoPage.
     */
    public RectF getCurrentImgShowRect()
    {
        View viewItem = getPhotoViewerCurrentItem();
        if (viewItem == null || !(viewItem instanceof PreviewPhotoPage))
        {
            return null;
        }
        return ((PreviewPhotoPage)(viewItem)).getCacheShowRect();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the share intent; RESULT_OK and any unknown code both show result
        // dialog type 3, while a cancel shows type 4.
        if(requestCode == 1){
            final int type;
            if(Activity.RESULT_OK == resultCode){//成功
                type = 3;
            }else if(Activity.RESULT_CANCELED == resultCode){//中断
                type = 4;
            }else{//失败
                type = 3;
            }
            // The dialog is posted 100 ms later and skipped if the activity is finishing by then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context ctx = getContext();
                    if(ctx instanceof Activity){
                        if(!((Activity)(ctx)).isFinishing()){
                            ResultDialog.showResultDialog((Activity)(ctx),type).show();
                        }
                    }
                }
            },100);
            return true;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        // Nothing happens when there is no site; otherwise the current list goes to the restored
        // preview.
        if (site != null)
        {
            if (saveAndCoverOnExit)
            {
                RecentIdStore.save();
            }
            HashMap<String, Object> bundle = new HashMap<>();
            bundle.put("key_res_list", resList);
            site.openRestoredPreview(getContext(),bundle);
        }
    }

    /**
     * Lets the adapter release its pages after the base class closes the page.
     */
    @Override
    public void onClose() {
        super.onClose();
        if(photoPager!=null){
            PagerAdapter adapter = photoPager.getAdapter();
            if(adapter!=null && adapter instanceof AlbumPagerAdapter){
                ((AlbumPagerAdapter)adapter).onClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Classifies each move until the gesture is accepted as a vertical drag. Multi-touch, a
        // fake drag or a horizontal move past 30 scaled units ends classification for the gesture.
        // A vertical move past 5 scaled units is accepted only when the content is closed and
        // moving down, or fully open and moving up. Any other move leaves touchStarted set, so
        // later moves are checked again.
        if(!verticalDragging){
            float moveX2 = ev.getX();
            float moveY2 = ev.getY();
            switch (ev.getAction() & 0xff){
                case MotionEvent.ACTION_MOVE:
                    if(touchStarted){
                        float deltaY = Math.abs(moveY2 - downY2);
                        float deltaX = Math.abs(moveX2 - downX2);
                        if(multiTouch){
                            touchStarted = false;
                            multiTouch = true;
                            verticalDragging = false;
                            break;
                        }
                        if(photoPager !=null && photoPager.isFakeDragging()){
                            touchStarted = false;
                            multiTouch = true;
                            verticalDragging = false;
                            break;
                        }
                        if(deltaX >= deltaY && deltaX > ScreenScaleUtils.scaleByWidth1080(30)){
                            touchStarted = false;
                            multiTouch = true;
                            verticalDragging = false;
                            break;
                        }
                        if(deltaX < deltaY && deltaY > ScreenScaleUtils.scaleByHeight1920(5)){
                            float delta = moveY2 - downY2;
                            verticalDragging = false;
                            if (contentLayout != null) {
                                float contentTy = contentLayout.getTranslationY();
                                if (contentTy == 0 && delta > 0) {
                                    verticalDragging = true;
                                } else if (contentTy == topBarHeight && delta < 0) {
                                    verticalDragging = true;
                                }
                            }
                            break;
                        }
                    }
                    break;
            }
        }

        // Once verticalDragging is true, this view takes the rest of the gesture and onTouchEvent
        // receives it.
        return super.onInterceptTouchEvent(ev) || verticalDragging;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the total and redraws the pages, so photos changed while the page was hidden
        // are shown correctly.
        totalCount = AlbumManager.getInstance(getContext()).getPhotoCount();

        if(photoPager!=null){
            PagerAdapter adapter = photoPager.getAdapter();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drag events reach the detector, which reports through gestureListener; a move is
        // skipped while a second pointer is down, and every event is consumed.
        if(verticalDragging){
            float moveX2 = event.getX();
            float moveY2 = event.getY();
            switch (event.getAction() & 0xff){
                case MotionEvent.ACTION_DOWN:
                    multiTouch = false;
                    downX2 = moveX2;
                    downY2 = moveY2;
                    startTranslationY = contentLayout.getTranslationY();

                    if (gestureHelper != null)
                    {
                        gestureHelper.handleTouch(event);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if(multiTouch){
                        break;
                    }
                    if (gestureHelper != null)
                    {
                        gestureHelper.handleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (gestureHelper != null)
                    {
                        gestureHelper.handleTouch(event);
                    }
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Creates a new adapter on every call and moves to `from` only when it is a valid index into
     * resList; otherwise the pager stays on item 0.
     */
    private void setupPager(int from){
        totalCount =AlbumManager.getInstance(getContext()).getPhotoCount();

        if(photoPager != null){
            AlbumPagerAdapter adapter = new AlbumPagerAdapter(photoPager, screenWidth, screenHeight);
            if(resList != null){
                adapter.setData(resList);
            }
            photoPager.setAdapter(adapter);
            if(from >= 0 && resList != null){
                if(from < resList.size()){
                    photoPager.setCurrentItem(from);
                }
            }
        }
    }

    /**
     * Builds three layers: a root holding the share menu, contentLayout over it with the pager and
     * both button bars, and snapshotView on top. Sliding contentLayout down by topBarHeight
     * uncovers the menu, which is why topBarHeight adds the status bar height that pads the root.
     */
    @Override
    public void layoutFullScreen(Context context, float maxScale, boolean isPad, int statusBarHeight, int barHeight) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(ThemeColors.getWhite());
        root.setClickable(true);
        root.setPadding(0, statusBarHeight, 0, 0);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.addView(root, rootLp);

        topBar = new ShareMenuView(context);
        topBar.setupMenu(shareBarListener);
        int topBarHeight = topBar.getViewHeight();
        this.topBarHeight = statusBarHeight + topBarHeight;
        FrameLayout.LayoutParams topBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        root.addView(topBar, topBarLp);

        // While translated, this layer intercepts and consumes every touch, so the photos and
        // buttons are inactive with the menu open; a tap that moves no more than 40 scaled units
        // and used one pointer closes the panel.
        contentLayout = new FrameLayout(context){
            private boolean touchMoved;
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return getTranslationY() != 0 || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        touchMoved = false;
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!touchMoved){
                            float deltaX = Math.abs(ev.getX() - downX);
                            float deltaY = Math.abs(ev.getY() - downY);
                            if(deltaX > ScreenScaleUtils.scaleByWidth1080(40) || deltaY > ScreenScaleUtils.scaleByHeight1920(40)){
                                touchMoved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        if(!multiTouch && !touchMoved){
                            animateBottomPanel(false);
                        }
                        break;
                }
                return getTranslationY() != 0 || super.onTouchEvent(ev);
            }
        };
        contentLayout.setBackgroundColor(ThemeColors.getWhite());
        FrameLayout.LayoutParams contentLayoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(contentLayout, contentLayoutLp);

            photoPager = new PhotosViewPager(context);
            photoPager.addOnPageChangeListener(pageChangeListener);
            FrameLayout.LayoutParams photoPagerLp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            // The pager takes the full screen size captured in initViews.
            contentLayout.addView(photoPager, photoPagerLp);

            FrameLayout headBar = new FrameLayout(context);
            headBar.setPadding(0, statusBarHeight, 0, 0);
            // Head bar height is the status bar plus 132 units scaled by screen height, and its
            // padding keeps the back and share buttons below the status bar.
            int barHeight2 = statusBarHeight + ScreenScaleUtils.scaleByHeight1920(132);
            FrameLayout.LayoutParams barHeadLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight2);
            contentLayout.addView(headBar, barHeadLp);

                backButton = new ImageView(context);
                backButton.setOnTouchListener(clickListener);
                backButton.setImageResource(R.drawable.ic_back);
                ThemeColors.applyBlackTint(context,backButton);
                FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
                backLp.gravity = Gravity.CENTER_VERTICAL;
                headBar.addView(backButton, backLp);

                shareButton = new ImageView(context);
                shareButton.setOnTouchListener(clickListener);
                shareButton.setImageResource(R.drawable.ic_share);
                ThemeColors.applyBlackTint(context,shareButton);
                FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
                shareLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                headBar.addView(shareButton, shareLp);

            FrameLayout bottomBar = new FrameLayout(context);
            // Bottom bar 150 scaled units high, holding the delete, decorate and download buttons
            // at the left, centre and right.
            FrameLayout.LayoutParams bottomBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(150));
            bottomBarLp.gravity = Gravity.BOTTOM;
            contentLayout.addView(bottomBar, bottomBarLp);
                deleteButton = new ImageView(context);
                deleteButton.setOnTouchListener(clickListener);
                deleteButton.setImageResource(R.drawable.ic_album_delete);
                ThemeColors.applyBlackTint(context,deleteButton);
                FrameLayout.LayoutParams deleteLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
                deleteLp.gravity = Gravity.CENTER_VERTICAL;
                bottomBar.addView(deleteButton, deleteLp);

                decorateButton = new ImageView(context);
                decorateButton.setOnTouchListener(clickListener);
                decorateButton.setImageResource(R.drawable.ic_album_decorate);
                ThemeColors.applyBlackTint(context, decorateButton);
                FrameLayout.LayoutParams decorateLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
                decorateLp.gravity = Gravity.CENTER;
                bottomBar.addView(decorateButton, decorateLp);

                downloadButton = new ImageView(context);
                downloadButton.setOnTouchListener(clickListener);
                downloadButton.setImageResource(R.drawable.ic_album_download);
                ThemeColors.applyBlackTint(context,downloadButton);
                FrameLayout.LayoutParams downloadLp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
                downloadLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                bottomBar.addView(downloadButton, downloadLp);

            // Added last so it draws above both the menu and the content; it stays hidden until a
            // drag or the share button shows it.
            snapshotView = new ImageView(context);
            snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
            snapshotView.setVisibility(View.GONE);
            FrameLayout.LayoutParams snapshotLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.addView(snapshotView, snapshotLp);
    }

    private void onViewClick(View view) {
        // Share builds or reuses the snapshot and starts it transparent, letting the open
        // animation fade it in.
        if(view == backButton){
            onBack();
        }else if(view == shareButton){
            init();
            if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
            {
                snapshotView.setImageBitmap(snapshotBitmap);
                snapshotView.setAlpha(0f);
            }
            animateBottomPanel(true);
        }else if(view == decorateButton){
            if(site != null){
                HashMap<String, Object> map = new HashMap<>();
                if(photoPager != null){
                    int index = photoPager.getCurrentItem();
                    if(resList != null && index >= 0 && index < resList.size()){
                        map.put("key_res_list", resList);
                        PhotoItem photo = resList.get(index);
                        if(photo != null){
                            String path = photo.getResUri();
                            if(!FileUtils2.isFile2(path)){
                                ToastUtil.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                                return;
                            }
                            map.put("key_click_index_in_res_arr", index);
                        }
                    }
                }
                site.openLocalPreview(getContext(), map);
            }
        }else if(view == deleteButton){
            ensureDeleteDialog();
            // The tip text is formatted for one item, since only the current photo is deleted.
            deleteDialog.setTipsText(getContext().getString(R.string.are_you_sure_want_to_delete_items_formater, 1));
            deleteDialog.setVisibility(View.VISIBLE);
            deleteDialog.show();
        }else if(view == downloadButton){
            // The download path checks, in order, that the file exists, that free storage is at
            // least the file size, and that media permission is granted. The same
            // AlbumTool.showPermissionDialog answers both the storage and the permission failure.
            if (photoPager == null)
            {
                return;
            }

            int index = photoPager.getCurrentItem();
            if(resList == null){
                return;
            }
            if(index < 0 || index >= resList.size()){
                return;
            }
            PhotoItem data = resList.get(index);
            if (data == null)
            {
                return;
            }


            String path = data.getResUri();
            if(!FileUtils2.isFile2(path)){
                Context ctx = getContext();
                if(MediaUtils.isContextInvalid(ctx)){
                    return;
                }
                // Shown only when the context is valid; the cast requires the page's context to be
                // an Activity.
                SaveErrorDialog.create((Activity)(getContext()), 2).show();
                return;
            }

            File file = new File(path);
            long remainCap = FileUtils2.getAvailableStorage();
            long fileCap = file.length();
            if (remainCap < fileCap)
            {
                AlbumTool.showPermissionDialog(getContext());
                return;
            }
            if(!MediaCenter.checkPermission(getContext()))
            {
                AlbumTool.showPermissionDialog(getContext());
                return;
            }

            ImageSaver.deleteImage(getContext(), data, eventCallback);
            // The result dialog is shown as soon as deleteImage (which saves a copy) returns.
            Context ctx = getContext();
            if(ctx!=null && ctx instanceof Activity){
                if(!((Activity)(ctx)).isFinishing()){
                    ResultDialog.showResultDialog((Activity)ctx,1).show();
                }
            }
        }
    }

    /**
     * Fills a ShareInfo for a single image with a fixed caption and the app link from ShareConfig.
     */
    private ShareInfo createShareInfo(int shareType, String imagePath) {
        ShareInfo info = new ShareInfo();
        info.share_channel = shareType;
        info.isVideo = false;
        info.isShareUrl = false;
        info.share_img = imagePath;
        info.share_content = "我用#21相机#分享了一张照片";
        info.invite_page_url = ShareConfig.shareAppUrl;
        return info;
    }

    // Only the two vertical swipe directions (3 and 4) move the content
    private void handleDragOffset(float offset, int direction){
        if (direction == 3 || direction == 4){
            // The offset is added to the start translation and clamped to 0..topBarHeight, e.g.
            // with topBarHeight 300 and a start of 0, an offset of 450 gives 300 and -50 gives 0.
            float ty = startTranslationY + offset;
            if (ty < 0)
            {
                ty = 0;
            }
            else if (ty > topBarHeight)
            {
                ty = topBarHeight;
            }

            // The snapshot fades from alpha 0.5 closed to 1 fully open, e.g. ty 150 of 300 gives
            // ratio 0.5 and alpha 0.75.
            float ratio = (ty * 1.0f / topBarHeight);

            if (snapshotView != null && photoPager != null && !animating)
            {
                init();
                if (snapshotBitmap != null && !snapshotBitmap.isRecycled())
                {
                    snapshotView.setImageBitmap(snapshotBitmap);

                    snapshotView.setAlpha(0.5f + ratio * 0.5f);
                    snapshotView.setTranslationY(ty);
                    snapshotView.setVisibility(View.VISIBLE);
                }
            }

            if(contentLayout != null && !animating)
            {
                contentLayout.setTranslationY(ty);
            }
            // Marks the gesture as moved so later init calls in it reuse the snapshot.
            dragMoved = true;
        }
    }

    /**
     * For direction 3, result 1 opens and 2 closes; direction 4 reverses these. Any other result
     * settles by position, opening when the translation is at least a third of topBarHeight
     * (integer division, e.g. 100 for 300). Other directions are ignored.
     */
    private void handleDragEnd(int result, int direction){
        switch (direction){
            case 3:
                if(result == 1){
                    animateBottomPanel(true);
                }else if(result == 2){
                    animateBottomPanel(false);
                }else if(contentLayout != null){
                    float savedTranslationY = contentLayout.getTranslationY();
                    animateBottomPanel(savedTranslationY >= topBarHeight / 3);
                }
                break;
            case 4:
                if(result == 1){
                    animateBottomPanel(false);
                }else if(result == 2){
                    animateBottomPanel(true);
                }else if(contentLayout != null){
                    float savedTranslationY = contentLayout.getTranslationY();
                    animateBottomPanel(savedTranslationY >= topBarHeight / 3);
                }
                break;
        }
    }

    /**
     * Any null rect counts as changed; otherwise sizes and edges are compared exactly as floats,
     * so any difference at all triggers a rebuild.
     */
    private boolean isRectChanged(RectF rect1, RectF rect2)
    {
        if (rect1 == null || rect2 == null)
        {
            return true;
        }
        if (rect1.width() != rect2.width() || rect1.height() != rect2.height())
        {
            return true;
        }
        if (rect1.left != rect2.left || rect1.top != rect2.top || rect1.right != rect2.right || rect1.bottom != rect2.bottom)
        {
            return true;
        }
        return false;
    }


}
