/*
 * A full-screen music panel: a background image, and over it a content layer holding a back band,
 * a horizontal theme row and a ViewPager with one music list per theme. The content layer slides
 * vertically through its top margin, either under a vertical drag intercepted from the children or
 * through animateSlide, and the background fades as it slides. Two (theme index, music) pairs,
 * selectedMusic and playingMusic, are updated by the MusicSelector given to the pager adapter and
 * by setThemeAndMusic, and they drive the MediaPlayerController and the item states. When a slide
 * out finishes, commitMusicSelection reconciles the two pairs before uiCallback is told to clear
 * the music. While uiLocked or inAnimation is set, every touch is swallowed.
 */
package com.elnenor.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.adapter.MusicPagerAdapter;
import com.elnenor.camera.adapter.MusicRecyclerViewAdapter;
import com.elnenor.camera.adapter.MusicThemeRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.OnItemClickListener;
import com.elnenor.camera21lite.R;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeMusicManager;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ScreenScaleUtils;

import app.camera.MusicCallback;
import app.camera.MusicSelector;
import app.belrinor.Pair2;
import app.media.MediaPlayerController;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicPanelView extends FrameLayout {

    /**
     * The theme row spans from topOffset to topOffset + itemHeight; a touch that starts inside
     * that band is left to the row instead of becoming a panel drag.
     */
    private int itemHeight = ScreenScaleUtils.scaleByWidth1920Ratio(230);
    private int topOffset = ScreenScaleUtils.scaleByWidth1920Ratio(233);
    private ImageView backgroundImage;
    private FrameLayout contentLayout;
    private RecyclerView themeRecyclerView;
    private ViewPager viewPager;
    private MusicPagerAdapter pagerAdapter;
    private ArrayList<ThemeMusicRes> themeList;
    private int currentThemeIndex;
    /**
     * Top margin at which the content is fully off screen; the slide, the background alpha and the
     * release thresholds are all measured against it.
     */
    private int screenHeight = ShareData.m_screenRealHeight;
    private MusicThemeRecyclerViewAdapter themeAdapter;
    /**
     * Music list per theme, keyed by the theme index written as a string.
     */
    private HashMap<String, ArrayList<MusicRes>> musicCache;
    private MusicCallback uiCallback;
    /**
     * Key is a theme index, or -1 when there is no music; set by downloadMusic and
     * setThemeAndMusic, while playingMusic is what the player was last pointed at.
     */
    private Pair2<Integer, MusicRes> selectedMusic;
    private Pair2<Integer, MusicRes> playingMusic;
    /**
     * Scratch field reused by every layout step and by each drag or animation frame, so it holds
     * whatever params were assigned last.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean inAnimation;
    /**
     * Drag baseline: the content top and the finger y captured at touch down, and taken again at
     * the moment a drag starts.
     */
    private int startTop;
    private int touchDownY;
    private boolean uiLocked;
    private int touchDownX;
    private boolean isHorizontalSwipe;
    private boolean isDragging;
    private boolean paused;
    private OnItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private VelocityTracker velocityTracker;
    private MusicSelector musicCallback;
    /**
     * Vertical speed in pixels per second, refreshed on each move and read on release.
     */
    private float velocityY = 0;
    private MediaPlayerController mediaPlayerHelper;

    public MusicPanelView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * 获取是否在执行动画
     */
    public boolean getIsInAnm() {
        return inAnimation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting everything while busy routes the gesture to onTouchEvent, which swallows it
        // as well.
        if (isBusy()) {
            return true;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = touchX;
                touchDownY = touchY;
                startTop = contentLayout.getTop();
                isHorizontalSwipe = false;
                isDragging = false;
                velocityY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                /**
                 * 按下位置不在主题列表区域内，或已在拖动时才判断
                 */
                if ((touchDownY <= topOffset || touchDownY >= topOffset + itemHeight) || isDragging) {
                    int pointerCount = event.getPointerCount();
                    // A second finger marks the rest of the gesture as horizontal, so it can no
                    // longer start a drag.
                    if (pointerCount > 1 || isHorizontalSwipe) {
                        isHorizontalSwipe = true;
                    } else {
                        int dx = touchX - touchDownX;
                        int dy = touchY - touchDownY;

                        // Mostly sideways movement before a drag starts is left to the ViewPager
                        // and the theme row.
                        if (Math.abs(dx) > Math.abs(dy) && !isDragging) {
                            isHorizontalSwipe = true;
                        } else {
                            isHorizontalSwipe = false;
                            boolean isStartDragging = false;
                            boolean isInTop = false;
                            // Pages carry their position as tag, so this finds the current page;
                            // isInTop is true when that list cannot scroll further up.
                            if (viewPager != null
                                    && viewPager.findViewWithTag(viewPager.getCurrentItem()) != null) {
                                isInTop = !viewPager.findViewWithTag(viewPager.getCurrentItem()).canScrollVertically(-1);
                            }
                            int recyclerViewTop = startTop + dy;
                            // A drag starts only when the list is already at its top or the touch
                            // began in the back band, the new top stays within 0..screenHeight,
                            // and the finger moved more than a scaled 3 pixels.
                            if (isInTop || touchDownY < topOffset) {
                                if (recyclerViewTop >= 0
                                        && recyclerViewTop <= screenHeight
                                        && Math.abs(dy) > ScreenScaleUtils.scaleByWidth1920Ratio(3)) {
                                    isStartDragging = true;
                                }
                            }
                            if (isStartDragging) {
                                // Taking a new baseline when the drag starts keeps the panel from
                                // jumping by the distance already moved past the threshold.
                                if (!isDragging) {
                                    touchDownY = touchY;
                                    startTop = contentLayout.getTop();
                                }
                                isDragging = true;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isHorizontalSwipe = true;
                break;
        }

        // Returning true for multi-touch or a drag takes the rest of the gesture from the children
        // and sends it to onTouchEvent.
        return event.getPointerCount() > 1
                || isDragging
                || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isBusy()) {
            return true;
        }

        int touchY = (int) event.getY();

        // One tracker serves a gesture; it is recycled and set to null on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // A unit of 1000 gives pixels per second, capped at the platform's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                velocityY = velocityTracker.getYVelocity();

                int dy = touchY - touchDownY;
                int top = startTop + dy;

                // Alpha comes from the unclamped top; e.g. with screenHeight 2000 and top 500 the
                // background alpha is 0.75.
                backgroundImage.setAlpha(1 - (top * 1.0f / screenHeight));

                // Keeps the content between fully shown (0) and fully hidden (screenHeight).
                top = Math.max(0, top);
                top = Math.min(top, screenHeight);

                layoutParams = (LayoutParams) contentLayout.getLayoutParams();
                // A negative bottom margin matching the top moves the content down without
                // shrinking it.
                layoutParams.setMargins(0, top, 0, -top);
                contentLayout.requestLayout();
                break;

            case MotionEvent.ACTION_UP:
            // On release, a tap that began above topOffset and moved less than a scaled 3 pixels
            // slides the panel out. Otherwise it slides out on a downward speed over 1000 px/s and
            // in on an upward one beyond -1000. Between those, it slides out when the finger moved
            // down and the top passed 30% of screenHeight, or did not move up and the top passed
            // 50%; e.g. with screenHeight 2000, speed 0, a 100-pixel downward move and top 700
            // (over 600) slide it out, and any upward move slides it in.
            case MotionEvent.ACTION_CANCEL:
                /**
                 * 没有拖动判断为点击
                 */
                if (touchDownY < topOffset
                        && Math.abs(touchY - touchDownY) < ScreenScaleUtils.scaleByWidth1920Ratio(3)) {
                    animateSlide(false);
                } else if (isDragging || contentLayout.getTop() != screenHeight || contentLayout.getTop() != 0) {
                    /**
                     * velocityY > 1000滑出
                     * velocityY < -1000滑入
                     * 拖动距离滑入滑出
                     */
                    animateSlide(
                            !(velocityY > 1000
                                    || !(velocityY < -1000)
                                    && (((touchY - touchDownY) > 0
                                    && contentLayout.getTop() > (screenHeight * 0.3f))
                                    || ((touchY - touchDownY) >= 0
                                    && contentLayout.getTop() > (screenHeight * 0.5f)))));
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // The panel is clickable, so the superclass consumes the event and the panel keeps
        // receiving the gesture.
        return super.onTouchEvent(event);
    }

    public void setCameraMusicUICallback(MusicCallback callback) {
        uiCallback = callback;
    }

    public void setMediaPlayerHelper(MediaPlayerController helper) {
        this.mediaPlayerHelper = helper;
    }

    public void setTheme(ThemeMusicRes themeMusicRes) {
        if (themeMusicRes == null) {
            return;
        }
        // Asking for the theme already shown, matched by m_id, changes nothing.
        if (themeList != null && currentThemeIndex >= 0 && currentThemeIndex < themeList.size()
                && themeList.get(currentThemeIndex) != null && themeList.get(currentThemeIndex).m_id == themeMusicRes.m_id)
            return;
        try {
            // indexOfTheme gives -1 for an unknown theme; the catch keeps a failure in
            // setCurrentItem from propagating.
            currentThemeIndex = indexOfTheme(themeMusicRes);
            viewPager.setCurrentItem(currentThemeIndex);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * downloadMusic sets this to true and nothing in this class sets it back, so touch stays off
     * until a caller passes false.
     */
    public void setUiLock(boolean value) {
        uiLocked = value;
    }

    private void clearItemAt(int themeIndex) {
        // Only a page view present in the ViewPager can be found by its tag; otherwise nothing is
        // stopped.
        MusicRecyclerViewAdapter musicAdapter = getAdapterAt(themeIndex);
        if (musicAdapter != null) {
            musicAdapter.stopPlaying();
        }
    }

    private void clearPlayingMusic() {
        if (playingMusic != null) {
            playingMusic.clear();
            playingMusic = null;
        }
    }

    private void clearSelectedMusic() {
        if (selectedMusic != null) {
            selectedMusic.clear();
            selectedMusic = null;
        }
    }

    private void initViews() {
        // Listeners and data must exist before setupViews, because the adapters built there
        // receive them.
        initListeners();
        initData();
        setupViews();
    }

    private void addBackButton() {
        FrameLayout backLayout = new FrameLayout(getContext());
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, topOffset);
        // The back band is the strip above the theme row; a near-still tap in it closes the panel.
        contentLayout.addView(backLayout, layoutParams);

        ImageView backView = new ImageView(getContext());
        backView.setImageResource(R.drawable.ic_music_back);
        layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(99);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        backLayout.addView(backView, layoutParams);
    }

    private void initData() {
        loadThemeList();
        buildMusicCache();
    }

    private void initListeners() {
        if (itemClickListener == null) {
            // A tap on a theme moves the pager, and when the page changes onPageSelected updates
            // the row's selection.
            itemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    viewPager.setCurrentItem(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            };
        }

        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentThemeIndex and the theme row in step with swipes as well as
                    // taps.
                    selectThemeIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        }

        if (musicCallback == null) {
            // Handed to the pager adapter in initViewPager, so actions on the items of every page
            // arrive here.
            musicCallback = new MusicSelector() {
                @Override
                public void clearSelection() {
                    // Drops the playing pair and pauses the player; selectedMusic is kept.
                    clearPlayingMusic();
                    if (mediaPlayerHelper != null) {
                        mediaPlayerHelper.pausePlayback();
                    }
                }

                @Override
                public void onItemClick(View view, int position) {
                    // When the theme adapter reports new resources for the current theme, the row
                    // selects that theme again.
                    if (themeAdapter != null && themeAdapter.hasNewRes(currentThemeIndex)) {
                        themeAdapter.setSelectedPosition(currentThemeIndex);
                    }
                }

                @Override
                public void selectMusic(MusicRes res) {
                    if (uiCallback != null) {
                        uiCallback.setMusic(res);
                    }
                }

                @Override
                public void setPreviewMusic(MusicRes res) {
                    // A preview for the selected music, matched by m_id, clears the selection and
                    // then asks the callback to play the preview.
                    if (res != null
                            && selectedMusic != null && selectedMusic.getValue() != null) {
                        MusicRes musicRes = selectedMusic.getValue();
                        if (musicRes.m_id == res.m_id) {
                            clearSelectedMusic();
                            if (uiCallback != null) {
                                uiCallback.playPreview();
                            }
                        }
                    }
                }

                @Override
                public void downloadMusic(MusicRes res) {
                    ThemeMusicRes themeMusicRes = null;
                    if (themeAdapter != null) {
                        themeMusicRes = themeAdapter.getItem(currentThemeIndex);
                    }
                    if (res != null && themeMusicRes != null) {
                        // The item of an earlier selection is notified of a change first; then the
                        // pair points at the current theme and res.
                        if (selectedMusic == null) {
                            selectedMusic = new Pair2<Integer, MusicRes>();
                        } else {
                            int lastThemeIndex = -1;
                            if (selectedMusic.getKey() != null) {
                                lastThemeIndex = selectedMusic.getKey();
                            }
                            int lastMusicIndex = indexOfMusic(lastThemeIndex, selectedMusic.getValue());
                            highlightItem(lastThemeIndex, lastMusicIndex);
                        }
                        selectedMusic.set(currentThemeIndex, res);
                        // Touch stays disabled from here until setUiLock(false) is called.
                        setUiLock(true);
                        if (mediaPlayerHelper != null) {
                            // Restarts playback from the beginning.
                            mediaPlayerHelper.seekTo(0);
                            mediaPlayerHelper.startPlayback();
                        }
                        if (uiCallback != null) {
                            uiCallback.setThemeMusic(res, themeMusicRes);
                        }
                    }
                }

                @Override
                public void markDownloaded(MusicRes res) {
                    if (res != null) {
                        if (playingMusic == null) {
                            playingMusic = new Pair2<Integer, MusicRes>();
                        } else if (playingMusic.getKey() != currentThemeIndex) {
                            clearItemAt(playingMusic.getKey());
                        }
                        playingMusic.set(currentThemeIndex, res);
                        if (mediaPlayerHelper != null) {
                            mediaPlayerHelper.playPath(res.getMp3Res());
                        }
                    }
                }

                @Override
                public boolean isLoading() {
                    // True only while the panel is not paused, not animating and visible.
                    return !paused && !inAnimation && getVisibility() == VISIBLE;
                }

                @Override
                public MusicRes getSelectedMusic() {
                    return selectedMusic != null
                            ? selectedMusic.getValue()
                            : null;
                }

                @Override
                public MusicRes getPlayingMusic() {
                    return playingMusic != null
                            ? playingMusic.getValue()
                            : null;
                }
            };
        }
    }

    private void initViewPager() {
        viewPager = new ViewPager(getContext());
        viewPager.setBackgroundResource(R.color.white);
        layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager starts below the theme row, overlapping its bottom by a scaled 28 pixels.
        layoutParams.topMargin = topOffset + itemHeight - ScreenScaleUtils.scaleByWidth1920Ratio(28);
        contentLayout.addView(viewPager, layoutParams);

        pagerAdapter = new MusicPagerAdapter(getContext(), themeList, musicCache);
        // Item actions from every page reach musicCallback.
        pagerAdapter.setMusicListener(musicCallback);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void buildMusicCache() {
        // Built only once; later calls, such as the one from selectThemeIndex, leave the existing
        // map as it is.
        if (musicCache == null) {
            musicCache = new HashMap<String, ArrayList<MusicRes>>();
            if (themeList != null && themeList.size() > 0) {
                for (int i = 0; i < themeList.size(); i++) {
                    ArrayList musicList = themeList.get(i).getResArr();
                    if (musicList != null) {
                        // A theme with a null list gets no entry, so indexOfMusic returns -1 for
                        // it.
                        musicCache.put(i + "", musicList);
                    }
                }
            }
        }
    }

    private void initRecyclerView() {
        themeRecyclerView = new RecyclerView(getContext());
        themeRecyclerView.setBackgroundResource(R.color.white);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        layoutParams.topMargin = topOffset;
        contentLayout.addView(themeRecyclerView, layoutParams);

        themeRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        themeRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        themeRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Items are separated by a scaled 72-pixel right gap; the first item gets a scaled
                // 30-pixel left inset, and the last one a 30-pixel right gap instead of 72. With a
                // single item, only the first-item rule applies.
                int space = ScreenScaleUtils.scaleByWidth1080(72);
                int itemCount = 0;
                if (parent.getAdapter() != null) {
                    itemCount = parent.getAdapter().getItemCount();
                }
                int paddingLeft = 0;
                int paddingRight = space;
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    paddingLeft = ScreenScaleUtils.scaleByWidth1080(30);
                } else if (childAdapterPosition == itemCount - 1) {
                    paddingRight = ScreenScaleUtils.scaleByWidth1080(30);
                }
                outRect.set(paddingLeft, 0, paddingRight, 0);
            }
        });
        if (themeRecyclerView.getItemAnimator() != null) {
            // Short change animation for selection updates on the theme row.
            themeRecyclerView.getItemAnimator().setChangeDuration(120);
        }
        themeAdapter = new MusicThemeRecyclerViewAdapter(getContext(), themeList);
        themeAdapter.setListener(itemClickListener);
        // currentThemeIndex still holds its default 0 here, so the first theme starts selected.
        themeAdapter.setSelectedPosition(currentThemeIndex);
        themeRecyclerView.setAdapter(themeAdapter);
    }

    private void loadThemeList() {
        themeList = ThemeMusicManager.getInstance().getMusicList(getContext());
    }

    private void setupViews() {
        // Clickable makes the superclass consume touches that the children leave, so the panel
        // keeps the gesture.
        setClickable(true);
        backgroundImage = new ImageView(getContext());
        backgroundImage.setImageResource(R.drawable.ic_music_fake_glass);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first so it draws beneath the content layer, which reveals it with changing alpha
        // as it slides.
        addView(backgroundImage, layoutParams);
        /**
         * 内容部分
         */
        contentLayout = new FrameLayout(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);

        // The pager is added last, so it draws over the 28 pixels of the theme row it overlaps.
        addBackButton();
        initRecyclerView();
        initViewPager();
    }

    private boolean isBusy() {
        return uiLocked || inAnimation;
    }

    private void commitMusicSelection() {
        // With no selection, whatever is playing is stopped and the player is paused.
        if (selectedMusic == null || selectedMusic.getValue() == null) {
            if (playingMusic != null) {
                clearItemAt(playingMusic.getKey());
                clearPlayingMusic();
                if (mediaPlayerHelper != null) {
                    mediaPlayerHelper.pausePlayback();
                }
            }
        } else {
            Integer themeIndex = selectedMusic.getKey();
            MusicRes musicRes = selectedMusic.getValue();
            // With a selection, playback switches only when something is already playing and it
            // differs by m_id; when nothing is playing, the selection is not started.
            if (playingMusic != null) {
                Integer themeIndexPlaying = playingMusic.getKey();
                if (!isSameMusic(musicRes, playingMusic.getValue())) {
                    clearItemAt(themeIndexPlaying);
                    updateItemState(
                            themeIndex,
                            indexOfMusic(themeIndex, musicRes),
                            true);
                    playingMusic.set(themeIndex, musicRes);
                    if (mediaPlayerHelper != null) {
                        mediaPlayerHelper.playPath(musicRes.getMp3Res());
                    }
                }
            }
        }
    }

    private MusicRecyclerViewAdapter getAdapterAt(int position) {
        if (viewPager != null) {
            // Pages are found by a tag equal to their position, and the tagged page is cast to
            // RecyclerView.
            RecyclerView recyclerView = viewPager.findViewWithTag(position);
            if (recyclerView != null) {
                return (MusicRecyclerViewAdapter) recyclerView.getAdapter();
            }
        }
        return null;
    }

    public void stopPlayback() {
        // Clears the playing pair and stops the items on both affected themes, but keeps
        // selectedMusic so commitMusicSelection can still read it.
        if (playingMusic != null) {
            clearItemAt(playingMusic.getKey());
            clearPlayingMusic();
        }
        if (selectedMusic != null) {
            clearItemAt(selectedMusic.getKey());
        }
        if (mediaPlayerHelper != null) {
            mediaPlayerHelper.pausePlayback();
        }
    }

    public void resume() {
        // Only clears the flag; playback is not restarted.
        paused = false;
    }

    public void setThemeAndMusic(ThemeMusicRes themeRes, MusicRes musicRes) {
        if (themeRes == null) {
            return;
        }
        if (selectedMusic == null) {
            selectedMusic = new Pair2<Integer, MusicRes>();
        }
        // Same theme as shown: update the pair and refresh the item without moving the pager.
        if (themeList != null && currentThemeIndex >= 0 && currentThemeIndex < themeList.size()
                && themeList.get(currentThemeIndex) != null && themeList.get(currentThemeIndex).m_id == themeRes.m_id) {
            // isSameMusic is false when either side is null, so a null musicRes always resets the
            // pair to (-1, null).
            if (!isSameMusic(selectedMusic.getValue(), musicRes)) {
                int musicThemeIndex = -1;
                if (musicRes != null) {
                    musicThemeIndex = currentThemeIndex;
                }
                selectedMusic.set(musicThemeIndex, musicRes);
                highlightItem(musicThemeIndex, indexOfMusic(musicThemeIndex, musicRes));
            }
        } else {

            // Different theme: the pair takes the new index and the pager switches page, and
            // onPageSelected then updates the row.
            currentThemeIndex = indexOfTheme(themeRes);

            int musicThemeIndex = -1;
            if (!isSameMusic(selectedMusic.getValue(), musicRes)) {
                if (musicRes != null) {
                    musicThemeIndex = currentThemeIndex;
                }
                selectedMusic.set(musicThemeIndex, musicRes);
            }
            try {
                viewPager.setCurrentItem(currentThemeIndex);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private boolean isSameMusic(BaseRes baseRes1, BaseRes baseRes2) {
        // Compares by m_id only; two nulls do not count as the same.
        return baseRes1 != null && baseRes2 != null && baseRes1.m_id == baseRes2.m_id;
    }

    private void selectThemeIndex(int themeIndex) {
        currentThemeIndex = themeIndex;
        themeAdapter.setSelectedPosition(themeIndex);
        themeAdapter.notifyItemChangedAt(themeIndex);
        // Has no effect once the cache exists.
        buildMusicCache();
    }

    private void highlightItem(int themeIndex, int index) {
        // A -1 from indexOfTheme, indexOfMusic or an empty pair skips the update.
        if (themeIndex != -1 && index != -1) {
            MusicRecyclerViewAdapter adapter = getAdapterAt(themeIndex);
            if (adapter != null) {
                adapter.notifyItemChangedAt(index);
            }
        }
    }

    private void updateItemState(int themeIndex, int position, boolean isPlaying) {
        if (themeIndex != -1 && position != -1) {
            MusicRecyclerViewAdapter adapter = getAdapterAt(themeIndex);
            if (adapter != null) {
                adapter.setPlaying(position, isPlaying);
            }
        }
    }

    private int indexOfMusic(int themeIndex, MusicRes musicRes) {
        int position = -1;
        if (musicCache != null) {
            // Key is the theme index as a string, matching buildMusicCache; the first item with
            // the same m_id wins.
            ArrayList<MusicRes> list = musicCache.get(String.valueOf(themeIndex));
            if (list != null && musicRes != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).m_id == musicRes.m_id) {
                        position = i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    private int indexOfTheme(ThemeMusicRes themeMusicRes) {
        int position = -1;
        if (themeList != null && themeMusicRes != null) {
            for (int i = 0; i < themeList.size(); i++) {
                if (themeList.get(i) != null && themeList.get(i).m_id == themeMusicRes.m_id) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void animateSlide(boolean slideIn) {
        // A slide already in progress makes further calls return at once.
        if (inAnimation) {
            return;
        }
        inAnimation = true;
        float startValue;
        float endValue;
        int duration = 300;
        int currentTop = contentLayout.getTop();
        if (slideIn) {
            // A slide in from top 0 restarts from screenHeight. The 300 ms base duration is scaled
            // by the distance left, e.g. with screenHeight 2000 a top of 500 gives 500 / 2000 *
            // 300 = 75 ms.
            startValue = currentTop == 0 ? screenHeight : currentTop;
            endValue = 0;
            int dy = (int) (1.0f * startValue / screenHeight * duration);
            duration = dy;
        } else {
            // A slide out from a fully hidden top restarts from 0 and is scaled the same way: top
            // 500 of 2000 gives 1500 / 2000 * 300 = 225 ms.
            startValue = currentTop == screenHeight ? 0 : currentTop;
            endValue = (float) screenHeight;
            int dy = (int) ((screenHeight - startValue) * 1.0f / screenHeight * duration);
            duration = dy;
        }

        // Nothing to animate: finish at once, still notifying clearMusic for a slide out.
        if (startValue == endValue) {
            inAnimation = false;
            if (endValue == screenHeight && uiCallback != null) {
                uiCallback.clearMusic();
            }
            return;
        }
        // Integer target checked in each frame, copied to a local so the listener can capture it.
        int finalDistanceY = (int) endValue;
        AnimationUtils2.animateFloat(duration, startValue, endValue, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (float) animation.getAnimatedValue();
                int top = value.intValue();
                backgroundImage.setAlpha(1 - (top * 1.0f / screenHeight));
                layoutParams = (LayoutParams) contentLayout.getLayoutParams();
                layoutParams.setMargins(0, top, 0, -top);
                contentLayout.requestLayout();
                // inAnimation is cleared only on the frame whose integer top equals the target; on
                // a slide out, the selection is committed before uiCallback clears the music.
                if (top == finalDistanceY) {
                    inAnimation = false;
                    if (!slideIn) {
                        commitMusicSelection();
                        if (uiCallback != null) {
                            uiCallback.clearMusic();
                        }
                    }
                }
            }
        });
    }

    public void pause() {
        // Setting paused makes isLoading report false; playback is then stopped.
        paused = true;
        stopPlayback();
    }
}
