/*
 * Shows one theme's detail page: a cover image, a text block and a list of filter images in a
 * ListView, with a bottom action bar that unlocks, downloads or applies the theme, and a slide-up
 * share sheet. SetData reads the ids and the source cell's geometry, seeds the list with any
 * passed ThemeItem, can play a zoom-in from the tapped cell, and then requests the theme from the
 * server. responseCallback merges the reply into themeData and rebuilds itemList. Clicks go
 * through clickListener, download progress comes back through downloadCallback, and both redraw
 * the bar with setBtnState. Leaving goes through onBack, which hands need_refresh back to the
 * site.
 */
package com.elnenor.resourceShop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera21lite.R;
import com.elnenor.config.AppConfigHolder;
import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.config.ResourceConfigProxy;
import com.elnenor.config.ThemeUnlockStorage;
import com.elnenor.content.widget.SlidePanel;
import com.elnenor.edit.preview.IconLabelItem;
import com.elnenor.framework.ShareInfoKeys;
import com.elnenor.image.ImageEffects;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.AbsThemeRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.Type;
import com.elnenor.resource2.remote.ResultCallback;
import com.elnenor.resource2.remote.ThemeResourceLoader;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.cache.ThemeFilterResManager;
import com.elnenor.resourceShop.site.ThemeIntroRedirectSite;
import com.elnenor.resourceShop.site.ThemeIntroSite;
import com.elnenor.setting.AppUserMode;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.PointEvaluator;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import retrofit2.Call;

public class ThemeIntroPage extends IPage {
    protected IconLabelItem wechatButton;
    protected IconLabelItem qqButton;
    protected IconLabelItem momentsButton;
    protected IconLabelItem qqZoneButton;
    protected IconLabelItem sinaButton;
    private SlidePanel overlayPanel;
    protected TextView actionText;
    protected ProgressBar progressBar;
    protected ImageView actionIcon;
    protected LinearLayout actionLayout;
    protected ImageView closeButton;
    private ImageView thumbView;
    /**
     * Passed to the SlidePanel constructor. The value is 424 in xxhdpi units, scaled for the
     * device by ShareData.PxToDpi_xxhdpi.
     */
    protected int coverSizePx;
    private RelativeLayout loadingLayout;
    private LinearLayout loadFailLayout;
    /**
     * Captured and darkened copy of the page, used as the share sheet background. It is built on
     * the first share tap, reused on later taps and recycled in onClose.
     */
    private Bitmap blurBitmap;
    private ThemeIntroSite themeSite;
    /**
     * The theme shown. It comes from SetData and is filled in or updated by responseCallback. Most
     * handlers null-check it because a caller may pass only the ids.
     */
    private ThemeItem themeData;
    /**
     * Rows backing ThemeListAdapter: position 0 is the cover, 1 the text block, and 2 and above
     * are filter images (see getItemViewType). onClose sets it to null, and the adapter checks for
     * that.
     */
    private ArrayList<BaseRes> itemList = new ArrayList<>();
    private ListView listView;
    private ThemeListAdapter listAdapter;
    private ImageView backButton;
    private ImageView shareButton;
    /**
     * With viewWidth, the size of the source cell from SetData ("viewH" and "viewW"). The
     * thumbnail animates between this size and a screen-wide square.
     */
    private int viewHeight;
    /**
     * themeArtId and themeSearchKey form the key pair sent to ThemeResourceLoader.requestTheme.
     * The retry button only fires when both are non-zero.
     */
    private int themeArtId;
    private int themeSearchKey;
    /**
     * Set when the loaded theme resolves as Normal, or when a download group completes or fails.
     * finishWithRefresh and the apply action pass it to the site as need_refresh.
     */
    private boolean needRefresh = false;
    private int viewWidth;
    /**
     * When true, SetData plays the zoom-in and onBack plays the zoom-out. The edge swipe clears it
     * so the page leaves without the zoom-out.
     */
    private boolean hasAnim = false;
    /**
     * centerX and centerY are the left and top offsets of the source cell. playHideAnimation shows
     * how centerX becomes a left margin.
     */
    private int centerX;
    private int centerY;
    /**
     * Guards both thumbnail animations against re-entry. Each animation sets it false when it
     * starts. Only the show animation's end and SetData set it back to true, so after the zoom-out
     * starts, later calls return at once.
     */
    private boolean canAnimate = true;
    /**
     * itemIconSize and itemIconHeight size the icon in ThemeItemView. That inner class is
     * non-static so it can read them.
     */
    private int itemIconSize;
    private int itemIconHeight;
    private ResourceConfigProxy configProxy;

    /**
     * Instance field initializers, including clickListener, responseCallback and downloadCallback,
     * run before this body. initViews therefore wires listeners that are already set. The cast
     * requires a ThemeIntroSite; any other BaseSite throws ClassCastException here.
     */
    public ThemeIntroPage(Context context, BaseSite site) {
        super(context, site);
        themeSite = (ThemeIntroSite) site;
        coverSizePx = ShareData.PxToDpi_xxhdpi(424);
        itemIconSize = ShareData.PxToDpi_xxhdpi(120);
        itemIconHeight = itemIconSize;
        setBackgroundColor(ThemeColors.getWhite());
        setupEmpty();
        initViews();
    }

    /**
     * Creates overlayPanel first because initShareButtons adds its rows to it. The list, back and
     * share buttons, progress bar and action bar go into the overlay layer. The animation
     * thumbnail is added to the page itself.
     */
    private void initViews() {
        // Overlay panel (share sheet)
        overlayPanel = new SlidePanel(this, coverSizePx);
        // When SlidePanel reports a close, the event is replayed as a closeButton click, so it
        // takes the same clickListener branch as the close button.
        overlayPanel.setOnCloseListener(new SlidePanel.OnCloseListener() {
            @Override
            public void onClose() {
                if (clickListener != null) clickListener.onClick(closeButton);
            }
        });
        initShareButtons();

        // ListView inside overlay
        listView = new ListView(getContext());
        listView.setBackgroundColor(ThemeColors.getWhite());
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        // The bottom padding equals the 150-unit height of the action bar, so the last row can
        // scroll clear of the bar.
        listView.setPadding(0, 0, 0, ShareData.PxToDpi_xxhdpi(150));
        FrameLayout.LayoutParams listLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listLayoutParams);
        overlayPanel.addOverlayView(listView);

        // Back button
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.gravity = Gravity.TOP | Gravity.START;
        backLayoutParams.topMargin = ShareData.PxToDpi_xxhdpi(30);
        backLayoutParams.leftMargin = ShareData.PxToDpi_xxhdpi(30);
        // On notched screens both top buttons move down by the real status bar height.
        if (ShareData.m_HasNotch) {
            backLayoutParams.topMargin += ShareData.m_realStatusBarHeight;
        }
        backButton.setLayoutParams(backLayoutParams);
        overlayPanel.addOverlayView(backButton);

        // Share button
        shareButton = new ImageView(getContext());
        // Stays hidden until setBtnState finds the theme shareable. setLoadFailVisible hides it
        // again.
        shareButton.setVisibility(GONE);
        shareButton.setImageResource(R.drawable.ic_content_share);
        shareButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams shareLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        shareLayoutParams.gravity = Gravity.TOP | Gravity.END;
        shareLayoutParams.topMargin = ShareData.PxToDpi_xxhdpi(30);
        shareLayoutParams.rightMargin = ShareData.PxToDpi_xxhdpi(30);
        if (ShareData.m_HasNotch) {
            shareLayoutParams.topMargin += ShareData.m_realStatusBarHeight;
        }
        shareButton.setLayoutParams(shareLayoutParams);
        overlayPanel.addOverlayView(shareButton);

        // Progress bar
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.themeintro_progress_gradient));
        // Starts full. setBtnState uses 100 for every state except Downloading, where it shows
        // themeData.position.
        progressBar.setProgress(100);
        progressBar.setMax(100);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(150));
        progressLayoutParams.gravity = Gravity.BOTTOM;
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setVisibility(GONE);
        overlayPanel.addOverlayView(progressBar);

        // Action (unlock/download) button
        actionLayout = new LinearLayout(getContext());
        actionLayout.setVisibility(GONE);
        actionLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams actionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(150));
        actionLayoutParams.gravity = Gravity.BOTTOM;
        actionLayout.setLayoutParams(actionLayoutParams);
        actionLayout.setOnClickListener(clickListener);
        overlayPanel.addOverlayView(actionLayout);

        actionIcon = new ImageView(getContext());
        actionIcon.setImageResource(R.drawable.master_share_friend);
        LinearLayout.LayoutParams actionIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actionIcon.setLayoutParams(actionIconLayoutParams);
        actionLayout.addView(actionIcon);

        actionText = new TextView(getContext());
        actionText.setTextColor(0xFFFFFFFF);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        actionText.getPaint();
        actionText.setText(getResources().getString(R.string.mgr_unlock));
        LinearLayout.LayoutParams actionTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        actionTextLayoutParams.leftMargin = ShareData.PxToDpi_xxhdpi(20);
        actionText.setLayoutParams(actionTextLayoutParams);
        actionLayout.addView(actionText);

        // Theme thumbnail used by the enter/exit animation
        thumbView = new ImageView(getContext());
        // Height starts at the real screen width. Both animations rewrite its width, height and
        // margins on every frame.
        FrameLayout.LayoutParams thumbLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.m_screenRealWidth);
        thumbLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        thumbView.setLayoutParams(thumbLayoutParams);
        // Added to the page itself rather than the overlay, so it stays visible while the overlay
        // content is hidden or faded.
        addView(thumbView);
    }

    /**
     * Reverse of playShowAnimation. It shrinks the thumbnail from a screen-wide square back to the
     * source cell's size and position while fading it out, and then finishes the page through the
     * site.
     */
    private void playHideAnimation() {
        if (!canAnimate) {
            return;
        }
        canAnimate = false;
        thumbView.setVisibility(VISIBLE);
        thumbView.clearAnimation();
        // The content is hidden so that only the shrinking thumbnail is seen.
        overlayPanel.getContentContainer().setVisibility(GONE);

        int thumbSize = ShareData.m_screenWidth;
        ValueAnimator sizeAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                new Point(thumbSize, thumbSize),
                new Point(viewWidth, viewHeight));
        sizeAnimator.setInterpolator(new DecelerateInterpolator());
        sizeAnimator.addUpdateListener(valueAnimator -> {
            Point p = (Point) valueAnimator.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.height = p.y;
            params.width = p.x;
            thumbView.setLayoutParams(params);
        });
        sizeAnimator.setDuration(350);

        // thumbView is centered horizontally, so FrameLayout puts its left edge at (parent width −
        // width)/2 + leftMargin. On a screen-wide page, subtracting (screenWidth − viewWidth)/2
        // cancels that offset at the end size and leaves the edge at centerX. Example: screen
        // 1080, viewWidth 300, centerX 400 gives targetX 400 − 390 = 10, and 390 + 10 = 400.
        int targetX = centerX - (ShareData.m_screenWidth - viewWidth) / 2;
        ValueAnimator moveAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                new Point(0, 0),
                new Point(targetX, centerY));
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        moveAnimator.addUpdateListener(valueAnimator -> {
            Point p = (Point) valueAnimator.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.topMargin = p.y;
            params.leftMargin = p.x;
            thumbView.setLayoutParams(params);
        });
        moveAnimator.setDuration(350);

        // The fade runs from 250 ms to 350 ms, so the thumbnail vanishes during the last 100 ms of
        // the 350 ms shrink.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.addUpdateListener(valueAnimator -> {
            // The animated value is a Float; this converts it to a float through its string form.
            float alpha = Float.valueOf(valueAnimator.getAnimatedValue() + "");
            thumbView.setAlpha(alpha);
        });
        alphaAnimator.setDuration(100);
        alphaAnimator.setStartDelay(250);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                thumbView.clearAnimation();
                // The site gets need_refresh as soon as the motion ends, and the page is then
                // hidden.
                finishWithRefresh();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // A transparent background lets whatever is behind the page show around the
                // shrinking thumbnail.
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // All three animators start together; the fade's start delay places it at the end.
        animatorSet.play(sizeAnimator).with(moveAnimator).with(alphaAnimator);
        animatorSet.start();
    }

    /**
     * Requests the theme by (themeArtId, themeSearchKey) using the app's raw resource config, and
     * shows the spinner. The reply arrives in responseCallback. When no config is available, no
     * request is sent but the spinner is still shown.
     */
    private void loadThemeData() {
        IResourceConfig config = AppConfigHolder.getResourceConfig();
        if (config != null) {
            ThemeResourceLoader.requestTheme(this.getContext(), config,
                    config.getUniqueCode(),
                    new Pair<>(themeArtId, themeSearchKey),
                    responseCallback);
        }
        setLoadingVisible(true);
    }

    /**
     * Returns through the site with needRefresh under "need_refresh". onBack's plain path and the
     * end of playHideAnimation both use it.
     */
    private void finishWithRefresh() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("need_refresh", needRefresh);
        themeSite.onBack(this.getContext(), result);
    }

    /**
     * Shown when a share or unlock tap finds no network connection.
     */
    private void showNetworkError() {
        Toast.makeText(this.getContext().getApplicationContext(), "网络不好，请检查你的网络设置", Toast.LENGTH_SHORT).show();
    }

    /**
     * Slides the page out over 350 ms and then calls onBack. The edge-swipe handler clears hasAnim
     * first, so onBack finishes directly unless the share sheet is open.
     */
    private void exitWithSlide() {
        AnimationUtils2.translateView(this, 350, 0f, 1f, 0f, 0f, true, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onBack();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Grows a copy of the theme thumbnail from the tapped cell's rectangle to a screen-wide square
     * at the top, fades the page content in, then hides the thumbnail. It needs centerX, centerY,
     * viewWidth and viewHeight from SetData. It returns without effect while canAnimate is false
     * or when there is no themeData.
     */
    private void playShowAnimation() {
        if (!canAnimate || themeData == null) {
            return;
        }
        canAnimate = false;
        thumbView.setVisibility(VISIBLE);
        int thumbSize = ShareData.m_screenWidth;
        // The thumb may be a URL string or a drawable resource id. Any other type leaves the view
        // empty, but the animation still runs.
        Object thumb = themeData.themeRes != null ? themeData.themeRes.getThumb() : null;
        if (thumb instanceof String) {
            Glide.with(thumbView.getContext()).load((String) thumb).override(thumbSize, thumbSize).into(thumbView);
        } else if (thumb instanceof Integer) {
            Glide.with(thumbView.getContext()).load((Integer) thumb).override(thumbSize, thumbSize).into(thumbView);
        }
        thumbView.setScaleType(ImageView.ScaleType.CENTER);
        thumbView.clearAnimation();
        // The content starts invisible; alphaAnimator fades it in.
        overlayPanel.getContentContainer().setAlpha(0.0f);

        int overshootSize = thumbSize;
        // A cell narrower than the screen gets an overshoot. The thumbnail grows 50 px past the
        // screen width, settles back, and is stretched with FIT_XY while it does so.
        if (viewWidth < thumbSize) {
            overshootSize = thumbSize + 50;
            thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        ValueAnimator sizeAnimator;
        // With three points, ValueAnimator reaches the middle one at the halfway fraction.
        // Example: on a 1080 px screen a 300x400 cell goes 300x400 → 1130x1130 → 1080x1080 over
        // 550 ms. A full-width cell goes straight from 1080xH to 1080x1080 in 350 ms.
        if (overshootSize > thumbSize) {
            sizeAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point(viewWidth, viewHeight),
                    new Point(overshootSize, overshootSize),
                    new Point(thumbSize, thumbSize));
            sizeAnimator.setDuration(550);
        } else {
            sizeAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point(viewWidth, viewHeight),
                    new Point(overshootSize, overshootSize));
            sizeAnimator.setDuration(350);
        }
        sizeAnimator.addUpdateListener(valueAnimator -> {
            Point p = (Point) valueAnimator.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.height = p.y;
            params.width = p.x;
            thumbView.setLayoutParams(params);
        });

        // Same centering correction as in playHideAnimation, so the first frame sits over the
        // source cell.
        int targetX = centerX - (ShareData.m_screenWidth - viewWidth) / 2;
        ValueAnimator moveAnimator;
        if (overshootSize > thumbSize) {
            // The move overshoot matches the size overshoot: the thumbnail rises 50 px above the
            // top before it lands at (0, 0).
            moveAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point(targetX, centerY),
                    new Point(0, -50),
                    new Point(0, 0));
        } else {
            moveAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point(targetX, centerY),
                    new Point(0, 0));
        }
        moveAnimator.addUpdateListener(valueAnimator -> {
            Point p = (Point) valueAnimator.getAnimatedValue();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.topMargin = p.y;
            params.leftMargin = p.x;
            thumbView.setLayoutParams(params);
        });
        moveAnimator.setDuration(350);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = Float.valueOf(valueAnimator.getAnimatedValue() + "");
                overlayPanel.getContentContainer().setAlpha(alpha);
            }
        });
        // The content fade runs from 200 ms to 350 ms and ends together with the move.
        alphaAnimator.setStartDelay(200);
        alphaAnimator.setDuration(150);

        AnimatorSet animatorSet = new AnimatorSet();
        // The interpolator is set on the AnimatorSet, so it applies to all three child animators.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                thumbView.clearAnimation();
                // The thumbnail is removed once the real cover is visible underneath, and
                // canAnimate is opened again.
                thumbView.setVisibility(GONE);
                canAnimate = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // The two play calls chain the three animators so they all start at the same moment.
        animatorSet.play(sizeAnimator).with(moveAnimator);
        animatorSet.play(moveAnimator).with(alphaAnimator);
        animatorSet.start();
    }

    /**
     * Lazily wraps the app resource config once per page. The wrapper narrows the page-type map to
     * the single filter type that matches the user mode, with only the Recommend and Download
     * groups. Filter saving and state resolution also use this proxy's getAppUserMode.
     */
    private IResourceConfig getResourceConfigProxy() {
        if (configProxy == null) {
            configProxy = new ResourceConfigProxy(AppConfigHolder.getResourceConfig()) {
                private static final long serialVersionUID = 8517405338896613519L;
                // Cached result. It stays null, and is read again on the next call, when the
                // wrapped config returns null.
                private volatile HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> mResourcePageTypeMap;

                @NonNull
                @Override
                public HashMap<ConfigKey.Page.PageType, EnumSet<ConfigKey.Page.Group>> getResourcePageTypeMap() {
                    if (mResourcePageTypeMap == null) {
                        mResourcePageTypeMap = super.getResourcePageTypeMap();
                        if (mResourcePageTypeMap != null) {
                            AppUserMode mode = getAppUserMode();
                            // The first key whose type matches the mode wins. Example: mode male
                            // with keys "type_filter_male" and "type_filter_female" yields {male
                            // key → [Recommend, Download]}. A mode that matches no key keeps the
                            // whole map from super.
                            for (ConfigKey.Page.PageType type : mResourcePageTypeMap.keySet()) {
                                if (mode == AppUserMode.male && "type_filter_male".equals(type.getType())) {
                                    mResourcePageTypeMap = new HashMap<>();
                                    mResourcePageTypeMap.put(type, EnumSet.of(ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download));
                                    return mResourcePageTypeMap;
                                } else if (mode == AppUserMode.female && "type_filter_female".equals(type.getType())) {
                                    mResourcePageTypeMap = new HashMap<>();
                                    mResourcePageTypeMap.put(type, EnumSet.of(ConfigKey.Page.Group.Recommend, ConfigKey.Page.Group.Download));
                                    return mResourcePageTypeMap;
                                }
                            }
                        }
                    }
                    return mResourcePageTypeMap;
                }
            };
        }
        return configProxy;
    }

    /**
     * Redraws the bottom bar from an item's lock flag, unlock type and download state. Locked
     * items show an unlock prompt based on the unlock type. Unlocked items show download,
     * progress, resume or use. A null item leaves the bar unchanged.
     */
    private void setBtnState(ThemeItem item) {
        if (item == null) {
            return;
        }

        actionLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (item.isLocked()) {
            // For "share_weixin" the separate share button is hidden and the bar itself starts the
            // unlock share. "5star" keeps the share button visible, and the bar opens the store
            // page. Any other unlock type keeps the bar's previous icon and text.
            if (item.getUnlockType().equals("share_weixin")) {
                progressBar.setProgress(100);
                shareButton.setVisibility(GONE);
                actionIcon.setVisibility(VISIBLE);
                actionIcon.setImageResource(R.drawable.master_share_friend);
                actionText.setText(getResources().getString(R.string.themeUnlockFriend));
            } else if (item.getUnlockType().equals("5star")) {
                progressBar.setProgress(100);
                shareButton.setVisibility(VISIBLE);
                actionIcon.setVisibility(VISIBLE);
                actionIcon.setImageResource(R.drawable.ic_perfect);
                actionText.setText(getResources().getString(R.string.themeUnlock5Store));
            }
        } else {
            shareButton.setVisibility(VISIBLE);
            // Unlocked themes always show the share button. Continue looks the same as
            // Need_download, and clickListener starts a download for both.
            Type.State state = item.getState();
            if (state == Type.State.Need_download) {
                progressBar.setProgress(100);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.mgr_download_icon);
                actionText.setText(getResources().getString(R.string.download_now));
            } else if (state == Type.State.Downloading) {
                // The progress comes from themeData.position, which downloadCallback writes on
                // each group progress report. Every caller here passes themeData itself.
                progressBar.setProgress(themeData.position);
                actionIcon.setVisibility(View.GONE);
                actionText.setText(getResources().getString(R.string.downloading));
            } else if (state == Type.State.Continue) {
                progressBar.setProgress(100);
                actionIcon.setVisibility(View.VISIBLE);
                actionIcon.setImageResource(R.drawable.mgr_download_icon);
                actionText.setText(getResources().getString(R.string.download_now));
            } else if (state == Type.State.Normal) {
                progressBar.setProgress(100);
                actionIcon.setVisibility(View.GONE);
                actionText.setText(getResources().getString(R.string.use_now));
            }
        }
    }

    /**
     * Fills the share sheet with a row of five equal-width channel buttons and a close button
     * below it. Each button is screenWidth/5 wide, for example 216 px on a 1080 px screen.
     * initViews must create overlayPanel before calling this. clickListener maps each button to a
     * share channel.
     */
    protected void initShareButtons() {
        LinearLayout buttonsContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.topMargin = ShareData.PxToDpi_xxhdpi(100);
        buttonsContainer.setLayoutParams(containerLayoutParams);
        overlayPanel.addContent(buttonsContainer);

        int buttonWidth = ShareData.m_screenWidth / 5;
        momentsButton = new IconLabelItem(getContext(), R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend, ShareData.PxToDpi_xxhdpi(20));
        momentsButton.setLabelText(getResources().getString(R.string.Moments));
        addShareButton(buttonsContainer, momentsButton, buttonWidth);

        wechatButton = new IconLabelItem(getContext(), R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin, ShareData.PxToDpi_xxhdpi(20));
        wechatButton.setLabelText(getResources().getString(R.string.Wechat));
        addShareButton(buttonsContainer, wechatButton, buttonWidth);

        sinaButton = new IconLabelItem(getContext(), R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina, ShareData.PxToDpi_xxhdpi(20));
        sinaButton.setLabelText(getResources().getString(R.string.Sina));
        addShareButton(buttonsContainer, sinaButton, buttonWidth);

        qqZoneButton = new IconLabelItem(getContext(), R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone, ShareData.PxToDpi_xxhdpi(20));
        qqZoneButton.setLabelText(getResources().getString(R.string.QQZone));
        addShareButton(buttonsContainer, qqZoneButton, buttonWidth);

        qqButton = new IconLabelItem(getContext(), R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq, ShareData.PxToDpi_xxhdpi(20));
        qqButton.setLabelText(getResources().getString(R.string.QQ));
        addShareButton(buttonsContainer, qqButton, buttonWidth);

        closeButton = new ImageView(getContext());
        ThemeColors.applyBlackTint(getContext(), closeButton);
        closeButton.setImageResource(R.drawable.ic_share_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeButton.setLayoutParams(closeLayoutParams);
        overlayPanel.addContent(closeButton);
        closeButton.setOnClickListener(this.clickListener);
    }

    /**
     * Reads the launch parameters, seeds the list and the animation, and then always starts the
     * network load. Values of an unexpected type are ignored and keep the earlier value.
     */
    @Override
    public void SetData(HashMap<String, Object> params) {
        if (params != null) {
            // A passed ThemeItem sets both ids first. Explicit key_theme_art_id and
            // key_theme_search_key entries below override them, and String values go through
            // ResListUtils.parseIntSafe.
            Object data = params.get("key_theme_data");
            if (data instanceof ThemeItem) {
                themeData = (ThemeItem) data;
                if (themeData.themeRes != null) {
                    themeArtId = themeData.themeRes.getId();
                    themeSearchKey = themeData.themeRes.getSearchKey();
                }
            }
            data = params.get("key_theme_art_id");
            if (data instanceof Integer) {
                themeArtId = (int) data;
            } else if (data instanceof String) {
                themeArtId = ResListUtils.parseIntSafe((String) data);
            }
            data = params.get("key_theme_search_key");
            if (data instanceof Integer) {
                themeSearchKey = (int) data;
            } else if (data instanceof String) {
                themeSearchKey = ResListUtils.parseIntSafe((String) data);
            }

            // Geometry of the source cell that playShowAnimation starts from and playHideAnimation
            // returns to.
            data = params.get("hasAnim");
            if (data instanceof Boolean) {
                hasAnim = (boolean) data;
            }
            data = params.get("centerX");
            if (data instanceof Integer) {
                centerX = (int) data;
            }
            data = params.get("centerY");
            if (data instanceof Integer) {
                centerY = (int) data;
            }
            data = params.get("viewH");
            if (data instanceof Integer) {
                viewHeight = (int) data;
            }
            // viewWidth falls back to the screen width when "viewW" is absent, and then
            // playShowAnimation takes the path without overshoot.
            viewWidth = ShareData.m_screenWidth;
            data = params.get("viewW");
            if (data instanceof Integer) {
                viewWidth = (int) data;
            }
        }
        if (themeData != null) {
            if (themeData.themeRes != null) {
                // Until the server replies, the list holds only the cover row (type 0).
                // responseCallback later replaces it with the full list.
                itemList.add(themeData.themeRes);
                listAdapter = new ThemeListAdapter();
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            }
            if (hasAnim) {
                // canAnimate is forced open so that nothing blocks the zoom-in.
                canAnimate = true;
                playShowAnimation();
            }
        }
        // Always runs. Ids that nothing supplied stay at their default of 0.
        loadThemeData();
    }

    private boolean edgeSwipeActive = false;
    private float swipeStartX = 0;

    /**
     * Implements an edge swipe back. With the share sheet closed, a press in the left tenth of the
     * screen arms it. A release more than a tenth of the screen to the right of the press then
     * leaves the page. Example on 1080 px: down at 80 and up at 300 (220 > 108) triggers, while up
     * at 150 (70) does not. Every event still goes on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!overlayPanel.isVisible()) {
                    if (event.getX() <= ShareData.getScreenW() * 1.0f / 10) {
                        edgeSwipeActive = true;
                        swipeStartX = event.getX();
                    } else {
                        edgeSwipeActive = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                if (edgeSwipeActive && endX - swipeStartX > ShareData.getScreenW() * 1.0f / 10) {
                    // Clearing hasAnim makes the later onBack skip the zoom-out.
                    hasAnim = false;
                    // A ThemeIntroRedirectSite leaves at once, without the slide.
                    if (themeSite instanceof ThemeIntroRedirectSite) {
                        onBack();
                    } else {
                        exitWithSlide();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the theme's first filter id, or 0 when the theme, its resource or its filter ids are
     * missing or empty. It is sent as key_params_theme_sub_id when the theme is applied.
     */
    public int getThemeSubId(){
        if(themeData != null && themeData.themeRes != null && themeData.themeRes.getFilterIds() != null
                && themeData.themeRes.getFilterIds().length > 0){
            return themeData.themeRes.getFilterIds()[0];
        }
        return 0;
    }

    private boolean pendingShareResult;

    /**
     * Handles the result of shareWith, which starts the share screen with request code 4097. Other
     * codes go to super. Returning true marks the result as handled.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4097) {
            // The flag makes the window focus and visibility handlers restore the system bar state
            // once the share screen has gone.
            pendingShareResult = true;
            if (resultCode == Activity.RESULT_OK && data != null) {
                Serializable info = data.getSerializableExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY);
                if (info instanceof ShareInfo) {
                    ShareInfo shareInfo = (ShareInfo) info;
                    switch (shareInfo.share_channel) {
                        case 2: {// 朋友圈
                            // Only shareUnlockResource sets isUnlcokResource, and it always uses
                            // channel 2. So only an unlock share unlocks the theme and starts its
                            // download.
                            if (shareInfo.isUnlcokResource) {
                                unlockTheme(themeData);
                            }
                            break;
                        }
                    }
                }
                Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
            }
            return true;

        } else return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Back works in three levels: close the open share sheet; otherwise play the zoom-out when the
     * page came in animated; otherwise finish at once. The load-fail panel is hidden before the
     * zoom-out.
     */
    @Override
    public void onBack() {
        if (overlayPanel != null && overlayPanel.isVisible()) {
            overlayPanel.setShown(false);
        } else if (hasAnim) {
            setLoadFailVisible(false);
            playHideAnimation();
        } else {
            finishWithRefresh();
        }
    }

    /**
     * Releases the list data and the blurred bitmap before super.onClose. Afterwards itemList is
     * null, which the adapter methods treat as an empty list.
     */
    @Override
    public void onClose() {
        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }
        if (listAdapter != null) {
            listAdapter = null;
        }
        setBackgroundColor(0xff000000);
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        super.onClose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Works with onWindowVisibilityChanged to hide the system bars again after another window,
     * such as the share screen, took focus. Losing focus arms pendingShareResult. Regaining focus
     * with the flag set waits 200 ms and resets currentBarVisibility to -1, so
     * applyStatusBarVisibility cannot skip the hide as unchanged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && pendingShareResult) {
            pendingShareResult = false;
            postDelayed(() -> {
                currentBarVisibility = -1;
                applyStatusBarVisibility(GONE);
            }, 200);
        } else if (!hasFocus) {
            pendingShareResult = true;
        }
    }

    /**
     * When the flag is armed, a window going GONE shows the bars and any other visibility hides
     * them. The flag is consumed in either case.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (pendingShareResult) {
            pendingShareResult = false;
            applyStatusBarVisibility(visibility != GONE ? GONE : VISIBLE);
        }
    }

    // --- Inner adapter ---

    /** Adapter for the theme item list (thumbnail images + filter label views). */
    class ThemeListAdapter extends BaseAdapter {

        /**
         * A null itemList after onClose reads as an empty list.
         */
        @Override
        public int getCount() {
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the resource itself. getView reads itemList directly instead.
            return itemList == null ? null : itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row by view type and binds it. The casts of convertView hold because
         * ListView recycles views only within the type reported by getItemViewType.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 0) {
                // Position 0: theme cover image
                if (convertView == null) {
                    convertView = new ImageView(parent.getContext());
                    // A screen-wide square minimum size keeps the cover row at full height before
                    // Glide delivers the image.
                    convertView.setMinimumHeight(ShareData.m_screenWidth);
                    convertView.setMinimumWidth(ShareData.m_screenWidth);
                }
                if (itemList != null && itemList.size() > position) {
                    bindThumb(convertView, itemList.get(position), position);
                }
            } else if (type == 1) {
                // Text item view
                if (convertView == null) convertView = new ThemeItemView(parent.getContext());
                if (itemList != null && itemList.size() > position) {
                    bindTextItem((ThemeItemView) convertView, (AbsThemeRes) itemList.get(position));
                }
            } else if (type == 2) {
                // Image item view (filter detail)
                if (convertView == null) {
                    convertView = new ThemeImageItemView(parent.getContext());
                    convertView.setMinimumHeight(ShareData.m_screenWidth);
                }
                if (itemList != null && itemList.size() > position) {
                    bindThumb(convertView, itemList.get(position), position);
                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 3; // 0=ImageView, 1=ThemeItemView, 2=ThemeImageItemView
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the cover, 1 the text block, and every later position a filter image.
            // For 5 items the types are 0, 1, 2, 2, 2. responseCallback puts themeRes at both 0
            // and 1 to fill the first two rows.
            return position >= 2 ? 2 : position;
        }

        /**
         * Picks the image URL and loads it with Glide into either the cover ImageView or a filter
         * row. url_thumb is the default. A String thumb on a theme, or a String list thumb on a
         * filter, replaces it. A non-String value keeps url_thumb.
         */
        private void bindThumb(View convertView, BaseRes item, int position) {
            String thumbregion = item.url_thumb;
            if (item instanceof AbsThemeRes) {
                AbsThemeRes constItem = (AbsThemeRes) item;
                if (constItem.getThumb() instanceof String) {
                    thumbregion = (String) constItem.getThumb();
                }
            } else if (item instanceof FilterRes) {
                FilterRes filterItem = (FilterRes) item;
                if (filterItem.getListThumb() instanceof String) {
                    thumbregion = (String) filterItem.getListThumb();
                }
            }
            // ThemeImageItemView is a FrameLayout, not an ImageView, so the two branches never
            // overlap.
            if (convertView instanceof ImageView) {
                DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
                RequestOptions requestOptions = new RequestOptions()
                        .override(ShareData.m_screenWidth, ShareData.m_screenHeight)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // The image is requested at screen width by screen height, the transformed result
                // is kept in the disk cache, and a cross-fade shows it.
                Glide.with(convertView.getContext()).load(thumbregion)
                        .transition(transitionOptions.crossFade())
                        .apply(requestOptions).into((ImageView) convertView);

            } else if (convertView instanceof ThemeImageItemView) {
                DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
                RequestOptions imgRO = new RequestOptions()
                        .fitCenter()
                        .override(ShareData.m_screenWidth, ShareData.m_screenHeight)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                Glide.with(convertView.getContext()).load(thumbregion)
                        .transition(transitionOptions.crossFade())
                        .apply(imgRO)
                        .into(((ThemeImageItemView) convertView).imageView);

                // Only filter rows get a label. It takes the theme's tag colour at alpha 230 of
                // 255, so a parsed 0xFF336699 becomes 0xE6336699, and shows the filter name.
                if(item instanceof FilterRes){
                    ThemeImageItemView tiv = (ThemeImageItemView) convertView;
                    if(themeData != null && themeData.themeRes != null){
                        int color = ResListUtils.parseColorSafe(themeData.themeRes.getTagColor());
                        color = Color.argb(230, Color.red(color), Color.green(color), Color.blue(color));
                        tiv.labelView.setBackgroundColor(color);
                    }
                    tiv.labelView.setText(((FilterRes) item).m_name);
                }
            }
        }

        /**
         * Fills the text block from the theme. The title comes from m_name, and each escaped
         * line-break tag in the description becomes a newline. The icon and subtitle are hidden.
         * An empty description leaves desc null, which clears the text.
         */
        private void bindTextItem(ThemeItemView view, AbsThemeRes item) {
            if (view == null || item == null) return;
            String desc = null;
            if (!TextUtils.isEmpty(item.getDesc())) {
                desc = item.getDesc().replaceAll("&lt;br rel=auto&gt;", "\n");
            }
            view.iconView.setVisibility(View.GONE);
            view.titleView.setText(item.m_name);
            view.subtitleView.setVisibility(View.GONE);
            view.descView.setText(desc);
        }
    }

    /** List item showing a filter image with a name label. */
    static class ThemeImageItemView extends FrameLayout {
        private ImageView imageView;
        private TextView labelView;

        /**
         * Stacks a screen-wide square image with a name label pinned to the top right, 30 units in
         * from the top and right edges. The class is static and needs only the Context; bindThumb
         * reaches its private fields from the enclosing class.
         */
        public ThemeImageItemView(Context context) {
            super(context);
            imageView = new ImageView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ShareData.m_screenWidth, ShareData.m_screenWidth);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            labelView = new TextView(getContext());
            int padding = ShareData.PxToDpi_xxhdpi(30);
            labelView.setPadding(padding, 0, padding, 0);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(0xFFFFFFFF);
            labelView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams paramsRL = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ShareData.PxToDpi_xxhdpi(90));
            paramsRL.gravity = Gravity.TOP | Gravity.RIGHT;
            paramsRL.topMargin = ShareData.PxToDpi_xxhdpi(30);
            paramsRL.rightMargin = paramsRL.topMargin;
            labelView.setLayoutParams(paramsRL);
            addView(labelView);
        }
    }

    /**
     * Vertical text block for row 1, holding icon, title, subtitle and description from top to
     * bottom. The class is non-static so it can read itemIconSize and itemIconHeight from the
     * page.
     */
    class ThemeItemView extends LinearLayout {
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView descView;

        public ThemeItemView(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            this.setPadding(0, ShareData.PxToDpi_xxhdpi(150), 0, ShareData.PxToDpi_xxhdpi(120));
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(itemIconSize, itemIconHeight);
            ivParams.gravity = Gravity.CENTER_HORIZONTAL;
            ivParams.bottomMargin = ShareData.PxToDpi_xxhdpi(30);
            iconView.setLayoutParams(ivParams);
            addView(iconView);

            titleView = new TextView(context);
            titleView.setTextColor(ThemeColors.getBlack());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_HORIZONTAL;
            tvParams.bottomMargin = ShareData.PxToDpi_xxhdpi(70);
            titleView.setLayoutParams(tvParams);
            addView(titleView);

            subtitleView = new TextView(context);
            subtitleView.setTextColor(ThemeColors.getBlack());
            subtitleView.setPadding(ShareData.PxToDpi_xxhdpi(120), 0, ShareData.PxToDpi_xxhdpi(120), 0);
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            LinearLayout.LayoutParams subLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subLP.gravity = Gravity.CENTER_HORIZONTAL;
            subLP.bottomMargin = ShareData.PxToDpi_xxhdpi(50);
            subtitleView.setLayoutParams(subLP);
            addView(subtitleView);

            descView = new TextView(context);
            descView.setPadding(ShareData.PxToDpi_xxhdpi(50), 0, ShareData.PxToDpi_xxhdpi(50), 0);
            descView.setTextColor(0xFFcbcbcb);
            // The description's line height is multiplied by 1.3, plus 1 px.
            descView.setLineSpacing(1.0f, 1.3f);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            LinearLayout.LayoutParams descLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descView.setLayoutParams(descLP);
            addView(descView);
        }
    }

    /**
     * Receives the theme request started by loadThemeData or by the retry button. onSuccess merges
     * the server copy into themeData and rebuilds the list. The other callbacks only hide the
     * spinner, show a toast or show the retry panel.
     */
    private ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>> responseCallback = new ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>>() {
        @Override
        public void onSuccess(ResourceResponse<ListBean<ThemeBeanNetwork>> result) {
            setLoadFailVisible(false);
            setLoadingVisible(false);
            // Nothing more happens when the body, its data or its list is missing; the spinner has
            // already been hidden above.
            if (result != null && result.getData() != null && result.getData().getList() != null) {
                // Only the first converted entry is used.
                ArrayList list = ThemeResourceLoader.toThemeFilterResList(result.getData(), 4);
                ThemeFilterRes data = null;
                if (list.size() > 0) {
                    data = (ThemeFilterRes) list.get(0);
                }
                if (data != null && themeData != null) {
                    // A page opened with a ThemeItem that has no resource adopts the server
                    // object. One that has a resource keeps its own object and copies in the
                    // unlock, statistics, filter-id and resource-list fields. When SetData got no
                    // ThemeItem, themeData is null and the reply is dropped.
                    if (themeData.themeRes == null) {
                        themeData.themeRes = data;
                    } else {
                        themeData.themeRes.setStatShareId(data.getStatShareId());
                        themeData.themeRes.setTjId(data.getTjId());
                        themeData.themeRes.setUnlockImg(data.getUnlockImg());
                        themeData.themeRes.setUnlockUrl(data.getUnlockUrl());
                        themeData.themeRes.setUnlockTitle(data.getUnlockTitle());
                        themeData.themeRes.setUnlockStr(data.getUnlockStr());
                        themeData.themeRes.setUnlock(data.getUnlock());
                        themeData.themeRes.setFilterIds(data.getFilterIds());
                        themeData.themeRes.setResArr(data.getResArr());
                    }

                    // Uses the proxy's user mode, the same mode passed to resolveState and to the
                    // filter save calls.
                    ThemeFilterResManager.getInstance().updateFilterInfo(getContext(), (ThemeFilterRes) themeData.themeRes, getResourceConfigProxy().getAppUserMode());

                    Type.State state = themeData.resolveState(getContext(), themeData.themeRes, themeData.resType, getResourceConfigProxy().getAppUserMode());
                    // Replaces the list SetData seeded. themeRes goes in twice to fill rows 0 and
                    // 1, and the filter resources follow as type-2 rows.
                    itemList = new ArrayList<>();
                    itemList.add(themeData.themeRes);
                    itemList.add(themeData.themeRes);
                    ArrayList<BaseRes> resArr = themeData.themeRes.getResArr();
                    if (resArr != null && resArr.size() > 0) {
                        itemList.addAll(resArr);
                    }
                    if (listAdapter == null) {
                        listAdapter = new ThemeListAdapter();
                        listView.setAdapter(listAdapter);
                    }
                    listAdapter.notifyDataSetChanged();
                    // A theme resolved as Downloading gets downloadThemeRes again, so this page's
                    // downloadCallback receives its progress. A Normal theme refreshes its filters
                    // in the background and sets needRefresh.
                    if (state == Type.State.Downloading) {
                        downloadThemeRes(themeData.themeRes);
                    } else if (state == Type.State.Normal) {
                        ThemeFilterResManager.getInstance().updateFilterAsync(getContext(), (ThemeFilterRes) themeData.themeRes, true, getResourceConfigProxy().getAppUserMode());
                        needRefresh = true;
                    }
                    setBtnState(themeData);
                }
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Runs 600 ms after the request ends. It re-applies the bar for a Normal theme, shows
            // the retry panel and hides the spinner.
            postDelayedRun(() -> {
                if (themeData != null && themeData.getState() == Type.State.Normal) {
                    setBtnState(themeData);
                }
                setLoadFailVisible(true);
                setLoadingVisible(false);
            }, 600);
        }

        @Override
        public void onExpired() {

        }

        @Override
        public void onFailure(Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> call, Throwable e) {
            // On a transport failure the spinner is hidden and a request-failed toast is shown.
            // onError does the same with a parameter-error message.
            setLoadingVisible(false);
            ToastUtil.show(getContext(), getContext().getResources().getString(R.string.requet_fail));
        }

        @Override
        public void onError(int code, String msg) {
            setLoadingVisible(false);
            ToastUtil.show(getContext(), getContext().getResources().getString(R.string.request_params_error));
        }
    };
    /**
     * Listens to the group download started by downloadThemeRes. Only the group events do
     * anything; each one updates themeData's state and redraws the bar.
     */
    private AbsDownloadMgr.Callback2 downloadCallback = new AbsDownloadMgr.Callback2() {
        @Override
        public void OnProgress(int id, IDownload download, int progress) {

        }

        @Override
        public void OnComplete(int id, IDownload download) {

        }

        @Override
        public void OnFail(int id, IDownload download) {

        }

        @Override
        public void OnGroupProgress(int groupId, IDownload[] downloads, int progress) {
            if (themeData != null) {
                themeData.setState(Type.State.Downloading);
                // The progress is stored in themeData.position for setBtnState to display.
                themeData.position = progress;
            }
            setBtnState(themeData);
        }

        @Override
        public void OnGroupComplete(int groupId, IDownload[] downloads) {
            needRefresh = true;
            if (themeData != null) {
                themeData.setState(Type.State.Normal);
                // Collects the ids of the downloads that are FilterRes and skips other types.
                // Example: three downloads, two of them FilterRes with ids 11 and 12, give [11,
                // 12]. That array replaces the theme's filter ids before the theme is saved.
                ArrayList<Integer> filterIds = new ArrayList<Integer>();
                if (downloads != null) {
                    for (IDownload d : downloads) {
                        if (d instanceof FilterRes) {
                            filterIds.add(((FilterRes) d).getId());
                        }
                    }
                }
                themeData.themeRes.setFilterIds(ResListUtils.toIntArray(filterIds));
                ThemeFilterResManager.getInstance().saveFilterAsync(getContext(), (ThemeFilterRes) themeData.themeRes, getResourceConfigProxy().getAppUserMode());
            }
            setBtnState(themeData);
        }

        @Override
        public void OnGroupFail(int groupId, IDownload[] downloads) {
            needRefresh = true;
            if (themeData != null) {
                themeData.setState(Type.State.Need_download);
            }
            setBtnState(themeData);
            // The download-failed toast appears only when no network is connected.
            if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
                Toast.makeText(getContext().getApplicationContext(), R.string.downloadFailed, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * One listener serves every button on the page; it dispatches by comparing the clicked view
     * with the fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBack();
            } else if (v == shareButton) {
                // The page is captured and darkened only once. Later taps reuse blurBitmap, so the
                // sheet background shows the page as it looked on the first share tap.
                if (blurBitmap == null) {
                    Bitmap bmp = AlbumTool.captureViewBitmap(ThemeIntroPage.this);
                    ImageEffects.applyFakeGlass(bmp, 0x99000000);
                    blurBitmap = bmp;
                    if (blurBitmap != null) {
                        overlayPanel.setOverlayBitmap(blurBitmap);
                    }

                }
                overlayPanel.setShown(true);
            } else if (v == closeButton) {
                overlayPanel.setShown(false);
            } else if (v == momentsButton || v == wechatButton || v == sinaButton || v == qqZoneButton || v == qqButton) {
                if (MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
                    String imgUrl = null;
                    String url = null;
                    String title = null;
                    String content = null;
                    if (themeData != null && themeData.themeRes != null) {
                        imgUrl = themeData.themeRes.getShareImg();
                        url = themeData.themeRes.getShareUrl();
                        title = themeData.themeRes.getShareTitle();
                        content = themeData.themeRes.getShareStr();
                    }
                    if (TextUtils.isEmpty(imgUrl)) {
                        // Without a share image the tap does nothing.
                        return;
                    }
                    RequestOptions requestOptions = new RequestOptions()
                            .override(230, 230)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                    // url, title and content are reassigned above, so copies are taken into final
                    // locals that the Glide target can capture.
                    String finalUrl = url;
                    String finalTitle = title;
                    String finalContent = content;
                    Glide.with(ThemeIntroPage.this.getContext())
                            .asBitmap()
                            .load(imgUrl)
                            .apply(requestOptions)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap source, @Nullable Transition<? super Bitmap> transition) {
                                    ShareInfo shareInfo = new ShareInfo();
                                    // The clicked view v is captured, so the loaded image can
                                    // still be matched to its button: momentsButton 2,
                                    // wechatButton 5, sinaButton 1, qqZoneButton 4, qqButton 3.
                                    if (v == momentsButton) {
                                        shareInfo.share_channel = 2;//朋友圈
                                    } else if (v == wechatButton) {
                                        shareInfo.share_channel = 5;//朋友
                                    } else if (v == sinaButton) {
                                        shareInfo.share_channel = 1;//微博
                                    } else if (v == qqZoneButton) {
                                        shareInfo.share_channel = 4;//qq空间
                                    } else if (v == qqButton) {
                                        shareInfo.share_channel = 3;//qq
                                    }
                                    shareInfo.share_img = MediaUtils.saveBitmapToCache(ThemeIntroPage.this.getContext(), source);
                                    shareInfo.invite_page_url = finalUrl;
                                    shareInfo.share_title = finalTitle;
                                    shareInfo.share_content = finalContent;
                                    shareInfo.isVideo = false;
                                    // Channel 1 leaves isShareUrl at its default. Every other
                                    // channel marks the share as a URL share.
                                    if( shareInfo.share_channel != 1 )
                                    {
                                        shareInfo.isShareUrl = true;
                                    }
                                    shareWith(shareInfo);
                                }
                            });
                } else {
                    showNetworkError();
                }
            } else if (v == actionLayout) {
                // On the action bar, locked themes take the unlock path for their unlock type and
                // downloadable ones start downloading. Normal ones are applied by exiting to the
                // site with the art id, the first filter id and needRefresh.
                if (themeData != null) {
                    if (themeData.isLocked()) {//需要解锁
                        if ("share_weixin".equals(themeData.getUnlockType())) {
                            shareUnlockResource(themeData);
                        } else if ("5star".equals(themeData.getUnlockType())) {
                            openMarketRate(themeData);
                        }
                    } else if (themeData.getState() == Type.State.Need_download || themeData.getState() == Type.State.Continue) {
                        downloadThemeRes(themeData.themeRes);
                        // The state is set to Downloading at once, so the bar reads "downloading"
                        // before the first progress report.
                        themeData.setState(Type.State.Downloading);
                        setBtnState(themeData);
                    } else if (themeData.getState() == Type.State.Normal) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("key_theme_art_id", themeData.themeRes.getId());
                        map.put("key_params_theme_sub_id", getThemeSubId());
                        map.put("need_refresh", needRefresh);
                        themeSite.onExit(getContext(), map);
                    }
                }
            }
        }
    };

    /**
     * Creates the spinner on first use and then toggles it. Its bottom margin of 448 is in raw
     * pixels and is not passed through PxToDpi_xxhdpi.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (loadingLayout == null) {
            loadingLayout = new RelativeLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, 448);
            loadingLayout.setLayoutParams(layoutParams);
            loadingLayout.setBackgroundResource(R.drawable.ic_loadingfoot);
            addView(loadingLayout);
        }

        if (loadingLayout != null) {
            if (isVisible) {
                loadingLayout.setVisibility(VISIBLE);
                AnimationUtils2.startSpinAnimation(loadingLayout);
            } else {
                loadingLayout.clearAnimation();
                loadingLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows or hides the retry panel and builds it on the first show. A newly added panel is
     * visible by default, so only later shows need setVisibility. Showing the panel also hides the
     * share button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setLoadFailVisible(boolean isVisible) {
        if (isVisible) {
            if (loadFailLayout == null) {
                loadFailLayout = new LinearLayout(getContext());
                loadFailLayout.setOrientation(LinearLayout.VERTICAL);
                loadFailLayout.setBackgroundColor(ThemeColors.getWhite());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(150));
                loadFailLayout.setLayoutParams(layoutParams);
                addView(loadFailLayout);

                TextView textView = new TextView(getContext());
                textView.setText(R.string.loading_fail);
                textView.setTextColor(Color.parseColor("#8c8c8c"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(106));
                textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                loadFailLayout.addView(textView, textLayoutParams);

                TextView tryAgainTextView = new TextView(getContext());
                tryAgainTextView.setText(R.string.loading_again);
                tryAgainTextView.setTextColor(getResources().getColor(R.color.camera_21_main_color));
                tryAgainTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tryAgainTextView.setOnTouchListener(new ScaleClickListener() {
                    @Override
                    public void onAnimationClick(View v) {
                        // Retry runs only when both ids are set. It uses the proxy config, and the
                        // reply comes back through responseCallback.
                        if (themeArtId != 0 && themeSearchKey != 0) {
                            setLoadFailVisible(false);
                            setLoadingVisible(true);

                            IResourceConfig config = getResourceConfigProxy();
                            if (config != null) {
                                ThemeResourceLoader.requestTheme(getContext(), config,
                                        config.getUniqueCode(),
                                        new Pair<>(themeArtId, themeSearchKey),
                                        responseCallback);
                            }
                        }
                    }
                });
                LinearLayout.LayoutParams tryAgainLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tryAgainLayoutParams.setMargins(0, 0, 0, ShareData.PxToDpi_xxhdpi(238));
                tryAgainLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                loadFailLayout.addView(tryAgainTextView, tryAgainLayoutParams);
            } else {
                loadFailLayout.setVisibility(VISIBLE);
            }
            shareButton.setVisibility(View.GONE);
        } else {
            if (loadFailLayout != null) {
                loadFailLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Records the unlock, recomputes the item's state, redraws the bar and starts downloading the
     * theme's resources. It is called after a successful unlock share, and item.themeRes must be
     * non-null.
     */
    private void unlockTheme(ThemeItem item) {
        if (item == null) {
            return;
        }
        ThemeUnlockStorage.unlockTheme(getContext(), item.themeRes.getId());
        item.resolveState(getContext(), getResourceConfigProxy().getAppUserMode());
        setBtnState(item);
        downloadThemeRes(item.themeRes);
    }

    /**
     * UI flags returned the first time the bars are hidden, passed back to
     * ShareData.showOrHideStatusAndNavigation on every call. -1 means nothing has been captured
     * yet.
     */
    private int originalUiFlags = -1;
    /**
     * Last visibility applied. -1 forces the next call through.
     */
    private int currentBarVisibility = -1;

    /**
     * Shows the system bars for VISIBLE and hides them for any other value, but skips a repeat of
     * the current value. Example: GONE followed by GONE makes only one call, unless
     * onWindowFocusChanged resets the cache to -1 in between.
     */
    private void applyStatusBarVisibility(int visibility) {
        if (visibility != currentBarVisibility) {
            boolean full = visibility == VISIBLE;
            int result = ShareData.showOrHideStatusAndNavigation(getContext(), full, originalUiFlags, full, ShareData.m_HasNotch);
            if (originalUiFlags == -1 && visibility == GONE) {
                originalUiFlags = result;
            }
            currentBarVisibility = visibility;
        }
    }

    /**
     * Starts the unlock share, always on channel 2 with isUnlcokResource set, which
     * onActivityResult_2 checks before unlocking. Without network it shows the network toast;
     * without a share image it does nothing.
     */
    private void shareUnlockResource(ThemeItem item) {
        if (item == null || item.themeRes == null) {
            return;
        }
        if (MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
            String imgUrl = item.themeRes.getShareImg();
            String url = item.themeRes.getShareUrl();
            String title = item.themeRes.getShareTitle();
            String content = item.themeRes.getShareStr();
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            RequestOptions requestOptions = new RequestOptions()
                    .override(230, 230)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(getContext())
                    .asBitmap()
                    .load(imgUrl)
                    .override(230, 230)
                    .apply(requestOptions)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.share_channel = 2;//朋友圈
                            shareInfo.share_img = MediaUtils.saveBitmapToCache(getContext(), resource);
                            shareInfo.invite_page_url = url;
                            shareInfo.share_title = title;
                            shareInfo.share_content = content;
                            shareInfo.isUnlcokResource = true;
                            shareInfo.isVideo = false;
                            shareInfo.isShareUrl = true;
                            shareWith(shareInfo);
                        }

                        // No view holds this bitmap, so there is nothing to clear.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            showNetworkError();
        }
    }

    private void postDelayedRun(@NonNull Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    /**
     * Opens this app's store page and then unlocks the theme whether or not the store opened. If
     * the launch fails, the error is only logged and a toast is shown.
     */
    private void openMarketRate(ThemeItem item) {
        if (item == null) {
            return;
        }
        if (item.themeRes != null) {
            try {
                Uri uri = Uri.parse("market://details?id=" + getContext().getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Toast.makeText(getContext().getApplicationContext(), "打开安装应用商店失败", Toast.LENGTH_SHORT).show();
            }

            ThemeUnlockStorage.unlockTheme(getContext(), item.themeRes.getId());
            item.resolveState(getContext(), getResourceConfigProxy().getAppUserMode());
            setBtnState(item);
            downloadThemeRes(item.themeRes);
        }
    }

    /**
     * onActivityResult_2 matches request code 4097 to handle the share result.
     */
    private void shareWith(@NonNull ShareInfo info) {
        ShareDialogView.startShareIntent(getContext(), info, 4097);
    }

    /**
     * Downloads the theme's resource list as one group, reporting to downloadCallback. A null list
     * sends an empty array, and a null item does nothing.
     */
    private void downloadThemeRes(AbsThemeRes item) {
        if (item != null) {
            ArrayList<BaseRes> download = new ArrayList<>();
            if (item.getResArr() != null) {
                download.addAll(item.getResArr());
            }
            BaseRes[] arr = download.toArray(new BaseRes[0]);
            ResourceManager.getInstance().DownloadRes(arr, false, downloadCallback);
        }
    }

    /**
     * Gives a share button its fixed width, centres it vertically in the row and attaches
     * clickListener.
     */
    protected void addShareButton(LinearLayout container, View button, int width) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(params);
        container.addView(button);
        button.setOnClickListener(this.clickListener);
    }

    private void setupEmpty() {
    }

}
