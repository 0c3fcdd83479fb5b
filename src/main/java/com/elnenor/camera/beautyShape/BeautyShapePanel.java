/*
 * Builds the bottom beauty-editing panel: a tab strip at the bottom, a pager of style, shape and
 * makeup pages above it, and a reset-button row above the pager. Page events reach PanelListener,
 * which writes values into the BeautyShapeManager singleton and forwards the changed data to the
 * PanelCallback. After each edit, scheduleDataCheck runs DataCheckTask on a thread pool; it
 * recomputes the changed flag and sends it back through EventCenter, which shows or hides the
 * reset button and sets whether it is clickable. Pages are always reached by looking up their tag
 * inside the pager, so each page action does nothing when that page is not attached. Confirming
 * the reset dialog commits the manager's temporary data and refreshes every page.
 */
package com.elnenor.camera.beautyShape;

import static com.elnenor.utils.ScreenScaleUtils.scaleByWidth1080;
import static com.elnenor.utils.ScreenScaleUtils.scaleByWidth1920Ratio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import app.beauty.shape.ShapeContainer;
import app.storage.AppPreferences;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.SpecialFaceArgs;
import com.elnenor.beauty.data.SpecialFaceData;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.AreaMap;
import com.elnenor.beauty.data.base.UIArea;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupFramePager;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeFramePager;
import com.elnenor.camera.widget.viewpagerIndicator.TabPageIndicator;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ThreadPoolManager;

/**
 * 改妆面板
 */
public class BeautyShapePanel extends FrameLayout
{
	// 风格、美型、妆容数据提供者
	private BeautyShapeAdapter pagerAdapter;
	/**
	 * Tab list and theme source: a selected index of 0 picks the dark palette, and initSizes
	 * throws if this or its inner config is null.
	 */
	protected ShapeTabConfig uiConfig;

	/**
	 * The three heights stack upward from the bottom edge: the tab bar, then the pager above it,
	 * then the reset area above the pager.
	 */
	private int resetAreaHeight;
	private int bottomBarHeight;
	private int pagerHeight;

	private View divider;
	private ResetButton resetButton;
	private ImageView noteIcon;
	private FrameLayout pagerContainer;
	private FrameLayout tabContainer;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	/**
	 * Written only by onPageSelected.
	 */
	private int currentTabIndex;

	private PanelListener tabListener;
	private View.OnTouchListener touchListener;

	private TipDialog resetDialog;
	private ResetDialogListener dialogListener;

	private PanelCallback callback;
	private AnimatorSet fadeAnimator;
	private boolean animating;
	/**
	 * Cleared while the reset dialog is showing and set again on confirm, cancel or dismiss; while
	 * false, the reset click and note-icon presses are ignored.
	 */
	private boolean touchEnabled = true;
	/**
	 * While false, the pager neither intercepts nor handles touches, so swiping does not change
	 * pages.
	 */
	private boolean pagerScrollable = false;
	/**
	 * True while a seek bar is being dragged, meaning the value callbacks report evenLess as
	 * false.
	 */
	private boolean isInteracting;//是否正在拖动sb

	/**
	 * A single task instance is reused; each scheduleDataCheck call rebinds its listener before it
	 * is queued again.
	 */
	private DataCheckTask checkTask;

	/**
	 * initSizes must run first: it checks the config, computes the heights and creates the
	 * listeners that initViews attaches to the views.
	 */
	public BeautyShapePanel(Context context, ShapeTabConfig config) {
		super(context);
		uiConfig = config;
		initSizes();
		initViews();
	}

	/**
	 * Queues a background recheck of whether any beauty data differs from its default, and
	 * registers a listener that updates the reset button when the result arrives.
	 */
	private void scheduleDataCheck() {
		if (checkTask == null) {
			checkTask = new DataCheckTask();
		}

		final ShapeTabConfig.TabItem currentTab = getCurrentTabUI();
		if (currentTab != null) {
			checkTask.setIndex(currentTab.tabId);
		} else {
			checkTask.setIndex(-1);
		}

		// The listener removes itself on the first event 11 it receives, so each scheduled check
		// updates the button once; false is stored as the task's notifyOnRun.
		checkTask.setListener(new EventCenter.OnEventListener() {
			@Override
			public void onEvent(int id, Object[] data) {
				if (id == 11) {
					EventCenter.removeListener(this);
					// The payload must be a Boolean. Tab id 2 hides the button and any other tab
					// shows it; clickability then follows the flag, so true makes the shown button
					// respond to taps.
					if (data != null && data.length > 0 && data[0] != null && data[0] instanceof Boolean) {
						//当前页面类型为2时隐藏重置按钮
						if (getCurrentTabUI().tabId != 2) {
							animateResetButton(true);
						} else {
							animateResetButton(false);
						}
						boolean hasData = (boolean) data[0];
						setResetViewClickable(hasData);
					}
				}
			}
		}, false);
		// Runs off the UI thread, and the result returns only through EventCenter event 11.
		ThreadPoolManager.getInstance().execute(checkTask);
	}

	private void initListeners() {
		tabListener = new PanelListener();

		// The reset button reacts only on a completed click and only while it is clickable.
		// Pressing the note icon disables the page UI and reports a touch start; releasing it
		// re-enables the UI and reports a touch end.
		touchListener = new OnAnimationClickListener() {
			@Override
			public void onAnimationClick(View v) {
				if (!touchEnabled) return;
				if (v == resetButton && resetButton.isClickable()) {
					//统计恢复默认点击
					BeautyStat.onClickByRes(getContext(), R.string.拍照_恢复);
					showResetDialog(true);
				}
			}

			@Override
			public void onTouch(View view) {
				super.onTouch(view);
				if (view == noteIcon && touchEnabled) {
					setFramePageUIEnable(false);
					if (null != tabListener) {
						tabListener.onTouchStateChanged(true);
					}
				}
			}

			@Override
			public void onRelease(View view) {
				super.onRelease(view);
				if (view == noteIcon && touchEnabled) {
					setFramePageUIEnable(true);
					if (null != tabListener) {
						tabListener.onTouchStateChanged(false);
					}
				}
			}
		};
		// A single object serves as the dialog's show, dismiss and button listener, so touch
		// blocking begins on show and ends on confirm, cancel or dismiss.
		dialogListener = new ResetDialogListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				touchEnabled = true;
				// Sets a static flag on CameraPageV3 every time the dialog is dismissed.
				CameraPageV3.resetDialogDismissed = true;
			}

			@Override
			public void onShow(DialogInterface dialog) {
				touchEnabled = false;
				if (null != callback) {
					callback.onResetDialogShow();
				}
			}

			@Override
			public void onConfirm(TipDialog dialog) {
				touchEnabled = true;
				// Runs before onResetDialogClose so that the callback already sees the reset data.
				resetAllData();
				if (null != callback) {
					callback.onResetDialogClose();
				}
				dialog.cancel();
			}

			@Override
			public void onCancel2(TipDialog dialog) {
				touchEnabled = true;
				if (null != callback) {
					callback.onResetDialogClose();
				}
				dialog.cancel();
			}
		};
	}

	/**
	 * Heights are scaled from a 1920-tall design, for example 352 units for the pager. Listeners
	 * are created here because initViews attaches them immediately.
	 */
	private void initSizes() {
		if (uiConfig == null || uiConfig.config == null) {
			throw new IllegalStateException("config is null or builder not instantiation");
		}
		resetAreaHeight = scaleByWidth1920Ratio(150);
		bottomBarHeight = scaleByWidth1920Ratio(126);
		pagerHeight = scaleByWidth1920Ratio(352);
		initListeners();
	}

	private void initViews() {
		// Index 0 selects the translucent black palette; any other index selects white
		// backgrounds.
		boolean dark = uiConfig.getSelectedIndex() == 0;

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		relativeLayout.setId(View.generateViewId());
		// The reset row spans the real screen width and is lifted above the bar and pager. For
		// example, 126 + 352 = 478 design units of bottom margin place it on top of the pager.
		LayoutParams layoutParams = new LayoutParams(ShareData.m_screenRealWidth, resetAreaHeight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		layoutParams.bottomMargin = bottomBarHeight + pagerHeight;
		addView(relativeLayout, layoutParams);

		resetButton = new ResetButton(getContext());
		resetButton.setId(View.generateViewId());
		// The button starts gone and not clickable; it appears only through animateResetButton
		// once a data check or tab change calls for it.
		resetButton.setVisibility(View.GONE);
		resetButton.setOnTouchListener(touchListener);
		setResetViewClickable(false);

		RelativeLayout.LayoutParams R_layoutParams = new RelativeLayout.LayoutParams(scaleByWidth1080(140), scaleByWidth1920Ratio(72));
		R_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		R_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		R_layoutParams.leftMargin = scaleByWidth1080(20);
		R_layoutParams.bottomMargin = scaleByWidth1920Ratio(36);
		relativeLayout.addView(resetButton, R_layoutParams);

		// The note icon exists only in debug builds. Otherwise noteIcon stays null, and the touch
		// listener's checks against it never match.
		if (AppPreferences.isDebug(getContext())) {
			noteIcon = new ImageView(getContext());
			noteIcon.setVisibility(View.GONE);
			noteIcon.setImageResource(R.drawable.ic_show_notefect);
			noteIcon.setOnTouchListener(touchListener);
			RelativeLayout.LayoutParams v_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			v_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			v_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			relativeLayout.addView(noteIcon, v_layoutParams);
		}

		pagerContainer = new FrameLayout(getContext());
		pagerContainer.setId(View.generateViewId());
		// In dark mode the alpha is 255 * 60 / 100 = 153, so the page area is about 60% opaque
		// black; otherwise it is opaque white.
		pagerContainer.setBackgroundColor(dark ? ColorUtils.setAlphaComponent(Color.BLACK, 255 * 60 / 100) : Color.WHITE);
		LayoutParams frameLayoutP = new LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
		frameLayoutP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		frameLayoutP.bottomMargin = bottomBarHeight;
		addView(pagerContainer, frameLayoutP);

		viewPager = new ViewPager(getContext()) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return pagerScrollable && super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return pagerScrollable && super.onTouchEvent(ev);
			}
		};
		viewPager.setId(R.id.beauty_selector_view_pager);
		// Keeps pages up to two positions away attached, so lookups by tag can reach pages that
		// are not on screen.
		viewPager.setOffscreenPageLimit(2);
		LayoutParams FLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FLayoutParams.gravity = Gravity.CENTER;
		pagerContainer.addView(viewPager, FLayoutParams);

		tabContainer = new FrameLayout(getContext());
		tabContainer.setBackgroundColor(dark ? ColorUtils.setAlphaComponent(Color.BLACK, 255 * 60 / 100) : Color.WHITE);
		tabContainer.setId(View.generateViewId());
		LayoutParams t_layoutParams = new LayoutParams(ShareData.m_screenRealWidth, scaleByWidth1920Ratio(126));
		t_layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		addView(tabContainer, t_layoutParams);

		divider = new View(getContext());
		divider.setBackgroundColor(dark ?
				ColorUtils.setAlphaComponent(Color.WHITE, 255 * 10 / 100) :
				ColorUtils.setAlphaComponent(Color.BLACK, 255 * 10 / 100));
		// A one-unit line across the top of the tab bar, with alpha 255 * 10 / 100 = 25, in white
		// on the dark theme and black on the light one.
		LayoutParams divider_params = new LayoutParams(LayoutParams.MATCH_PARENT, scaleByWidth1920Ratio(1));
		divider_params.gravity = Gravity.TOP;
		tabContainer.addView(divider, divider_params);

		tabIndicator = new TabPageIndicator(getContext());
		tabIndicator.setId(R.id.beauty_selector_view_indicator);
		tabIndicator.setOnPageChangeExListener(tabListener);
		tabIndicator.setOnTabSelectListener(tabListener);
		LayoutParams tabIndicatorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, scaleByWidth1920Ratio(125));
		tabIndicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		tabContainer.addView(tabIndicator, tabIndicatorLayoutParams);

		// The adapter receives tabListener as its data provider, so pages pull their item lists
		// through provideData and report events back to it.
		pagerAdapter = new BeautyShapeAdapter(getContext(), tabListener);
		pagerAdapter.setUiConfig(uiConfig);
		viewPager.setAdapter(pagerAdapter);

		// The configured default tab id is mapped to a position. When the mapping gives -1, the
		// indicator keeps its own selection. The selection is set before the indicator is bound to
		// the pager.
		int defaultIndex = uiConfig.indexOfId(uiConfig.getDefaultIndex());
		if (defaultIndex != -1) {
			tabIndicator.setSelectedTabIndex(defaultIndex);
		}
        tabIndicator.setViewPager(viewPager);
	}

	/**
	 * Commits the manager's temporary data, sends the whole data set with uri -1, sets
	 * clickability from the makeup-changed flag and shows the button. It then clears the style
	 * page, reapplies and refreshes the shape page, and resets the makeup selection before the
	 * final onAllDataReset.
	 */
	private void resetAllData() {
		BeautyShapeManager.getInstance().commitTemp();
		if (callback instanceof PanelCallbackImpl) {
			((PanelCallbackImpl) callback).onShapeDataChanged(-1, BeautyShapeManager.getInstance().getCurrentShapeData());
		}
		setResetViewClickable(BeautyShapeManager.getInstance().isMakeUpsChanged());
		animateResetButton(true);
		resetStylePager();
		//重置美型UI
		reloadShapePager();
		refreshShapePager();
		//重置妆容UI
		refreshMakeupPager();

		if (callback instanceof PanelCallbackImpl) {
			((PanelCallbackImpl) callback).onAllDataReset();
		}
	}

	private void refreshMakeupPager() {
		if (viewPager != null) {
			// Does nothing when the makeup page is not attached.
			View view = viewPager.findViewWithTag("MakeupFramePager");
			if (view instanceof MakeupFramePager) {
				((MakeupFramePager) view).resetSelection();
			}
		}
	}

	/**
	 * Reaches only the pages the pager currently holds as children.
	 */
	private void setFramePageUIEnable(boolean enable) {
		if (viewPager != null) {
			final int count = viewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				View pager = viewPager.getChildAt(i);
				if (pager instanceof PagerUiView) {
					((PagerUiView) pager).setUIEnable(enable);
				}
			}
		}
	}

	private void setResetViewClickable(boolean enable) {
		if (resetButton != null) {
			// The tag mirrors the clickable state, so the flag can also be read from the view's
			// tag.
			resetButton.setTag(enable);
			resetButton.setClickable(enable);
		}
	}

	//region public methods

	/**
	 * 获取当前选中的特殊脸型
	 */
	public int getCurrentSelShapeType() {
		// Returns -1 when the shape page is not attached.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				return ((ShapeFramePager) pager).getCurrentSelShapeType();
			}
		}
		return -1;
	}

	/**
	 * 获取当前风格数据(SeekBar的定位)
	 */
	public float[] getCurrentStyleFrameSeekBarUI() {
		// Returns null when the style page is not attached.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("StyleFramePager");
			if (pager instanceof StylePager) {
				return ((StylePager) pager).getStyleUIValue();
			}
		}
		return null;
	}

	/**
	 * 获取当前风格id
	 */
	public int getCurrentStyleId() {
		// Returns -1 when the style page is missing or has no current style.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("StyleFramePager");
			if (pager instanceof StylePager) {
				ShapeContainer.ShapeSpec spec = ((StylePager) pager).getCurrentStyleInfo();
				if (spec != null) {
					return spec.id;
				}
			}
		}
		return -1;
	}

	/**
	 * 获取当前风格选中位置
	 */
	public int getCurrentStyleSel() {
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("StyleFramePager");
			if (pager instanceof StylePager) {
				return ((StylePager) pager).getCurrentSel();
			}
		}
		return -1;
	}

	@Nullable
	public ShapeTabConfig.TabItem getCurrentTabUI() {
		// Maps the pager's current position to its tab item; returns null if the config or pager
		// is absent, or if getItem finds nothing.
		if (uiConfig != null && viewPager != null) {
			return uiConfig.getItem(viewPager.getCurrentItem());
		}
		return null;
	}

	/**
	 * 当前Tab的类型
	 * @return 类型，没有时为-1
	 */
	public int getCurrentTabUIType() {
		ShapeTabConfig.TabItem item = getCurrentTabUI();
		if (item != null) {
			return item.tabId;
		}
		return -1;
	}

	public ShapeTabConfig getTabUIConfig() {
		return uiConfig;
	}

	/**
	 * Forwards onResume to each attached page that implements LifecycleView; pauseChildren and
	 * release forward onPause and onClose in the same way.
	 */
	public void resumeChildren() {
		if (viewPager != null) {
			final int count = viewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				View pager = viewPager.getChildAt(i);
				if (pager instanceof LifecycleView) {
					((LifecycleView) pager).onResume();
				}
			}
		}
	}

	public void refreshShapeFrame() {
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).reapplySelection();
			}
		}
	}

	/**
	 * Recomputes the same palette as initViews from the current selected index, rebuilds the tab
	 * views and asks each attached page to update its theme.
	 */
	public void applyTheme() {
		boolean dark = uiConfig.getSelectedIndex() == 0;
		pagerContainer.setBackgroundColor(dark ? ColorUtils.setAlphaComponent(Color.BLACK, 255 * 60 / 100) : Color.WHITE);
		tabContainer.setBackgroundColor(dark ? ColorUtils.setAlphaComponent(Color.BLACK, 255 * 60 / 100) : Color.WHITE);
		divider.setBackgroundColor(dark ?
				ColorUtils.setAlphaComponent(Color.WHITE, 255 * 10 / 100) :
				ColorUtils.setAlphaComponent(Color.BLACK, 255 * 10 / 100));
		tabIndicator.populateTabs();
		final int count = viewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			View pager = viewPager.getChildAt(i);
			if (pager instanceof PagerUiView) {
				((PagerUiView) pager).updateTheme();
			}
		}
	}

	//endregion

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

	public void setCallBack(PanelCallback callBack) {
		callback = callBack;
	}

	/**
	 * 通知各页面暂停
	 */
	public void pauseChildren() {
		if (viewPager != null) {
			final int count = viewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				View pager = viewPager.getChildAt(i);
				if (pager instanceof LifecycleView) {
					((LifecycleView) pager).onPause();
				}
			}
		}
	}

	/**
	 * The dialog is created once and then reused along with its listeners; only the message
	 * changes between calls. When allData is false, tab 1 gets the beauty text, tab 4 gets the
	 * makeup text, and other tabs leave the message empty.
	 */
	private void showResetDialog(boolean allData) {
		if (resetDialog == null) {
			resetDialog = TipDialog.create(getContext(), 16);
			resetDialog.setCancelText(getResources().getString(R.string.cancel));
			resetDialog.setConfirmText(getResources().getString(R.string.reset));
			resetDialog.setListener(dialogListener);
			resetDialog.setOnShowListener(dialogListener);
			resetDialog.setOnDismissListener(dialogListener);
			// Not cancelable, so only the two buttons can close the dialog through the listener.
			resetDialog.setCancelable(false);
		}
		String msg = "";
		if (allData) {
			msg = getResources().getString(R.string.page_camera_beauty_shape_view_reset_all_data);
		} else {
			ShapeTabConfig.TabItem tab = getCurrentTabUI();
			if (tab != null) {
				switch (tab.tabId) {
					case 1:
						msg = getResources().getString(R.string.page_camera_beauty_shape_view_reset_beauty_data);
						break;
					case 4:
						msg = getResources().getString(R.string.page_camera_beauty_shape_view_reset_makeups_data);
						break;
				}
			}
		}
		resetDialog.setTipText(msg);
		resetDialog.show();
	}

	public boolean isResetDialogShowing() {
		return resetDialog != null && resetDialog.isShowing();
	}

	public void clearMakeupPager() {
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("MakeupFramePager");
			if (pager instanceof MakeupFramePager) {
				((MakeupFramePager) pager).refreshAdapter();
			}
		}
	}

	public void refreshShapePager() {
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).refreshAdapter();
			}
		}
	}

	public void reloadShapePager() {
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).applySelection();
			}
		}
	}


	/**
	 * Closes each attached page, releases the adapter and dismisses the dialog. It then drops the
	 * adapter, tab listener and callback, so later page events no longer reach a callback.
	 */
	public void release() {
		if (viewPager != null) {
			final int count = viewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				View pager = viewPager.getChildAt(i);
				if (pager instanceof LifecycleView) {
					((LifecycleView) pager).onClose();
				}
			}
		}

		if (pagerAdapter != null) {
			pagerAdapter.release();
		}

		if (resetDialog != null) {
			resetDialog.dismiss();
		}
		if (resetDialog != null) {
			resetDialog.dismiss();
		}
		pagerAdapter = null;
		tabListener = null;
		callback = null;
	}

	/**
	 * over = true fades the button in and false fades it out. When no animation is running and the
	 * visibility already matches the request, the call returns. While an animation is running and
	 * the button is visible, the old animator is stripped of its listeners and cancelled, so its
	 * end handler cannot hide the button. For example, during a fade-out, a request to show starts
	 * a fresh 0-to-1 fade.
	 */
	private void animateResetButton(boolean over) {
		if (resetButton == null) {
			return;
		}

		final boolean show = resetButton.getVisibility() == VISIBLE;
		if (animating) {
			if ((over && show) || (!over && show)) {
				// 取消正在进行的动画
				if (fadeAnimator != null) {
					fadeAnimator.removeAllListeners();
					fadeAnimator.cancel();
				}
			}
		} else {
			if (show == over) {
				return;
			}
		}

		ObjectAnimator animator = over ? ObjectAnimator.ofFloat(resetButton, "alpha", 0f, 1f)
				: ObjectAnimator.ofFloat(resetButton, "alpha", 1f, 0f);
		fadeAnimator = new AnimatorSet();
		fadeAnimator.playTogether(animator);
		fadeAnimator.setDuration(120);
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// A fade-in makes the button visible at the start so the rising alpha can be seen;
				// a fade-out hides it only when the animation ends.
				animating = true;
				if (over) {
					resetButton.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				if (!over) {
					resetButton.setVisibility(GONE);
				}
			}
		});
		fadeAnimator.start();
	}

	/**
	 * 应用特殊脸型
	 */
	public void applyShapeFrame(int index, boolean checkPager, boolean updateData, boolean updateSeek, boolean fromCaptureJumpToBeautyShape) {
		// Passes the special face type and flags to the shape page's selectByUri; does nothing if
		// that page is not attached.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).selectByUri(index, checkPager, updateData, updateSeek, fromCaptureJumpToBeautyShape);
			}
		}
	}

	/**
	 * 设置妆容的可用性
	 */
	public void setMakeupEnabled(boolean enable) {
		// Passes the flag to the makeup page's selectCurrentItem.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("MakeupFramePager");
			if (pager instanceof MakeupFramePager) {
				((MakeupFramePager) pager).selectCurrentItem(enable);
			}
		}
	}

	/**
	 * 设置当前特殊脸型页面需要滚动的位置
	 */
	public void setShapeFrameIndex(int uri) {
		// Scrolls the shape page's list to the entry with this uri.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).scrollToUri(uri);
			}
		}
	}

	/**
	 * 在指定tag的页面上延迟执行
	 */
	public void postToPager(@NonNull String tag, Runnable runnable, long delay) {
		// If no page carries the tag, the runnable is dropped and never runs.
		if (viewPager != null) {
			View pager = viewPager.findViewWithTag(tag);
			if (pager != null) {
				pager.postDelayed(runnable, delay);
			}
		}
	}

	public void resetStylePager() {
		if (viewPager != null) {
			// Releases the style page's adapter and closes its panel, clearing the style selection
			// shown.
			View pager = viewPager.findViewWithTag("StyleFramePager");
			if (pager instanceof StylePager) {
				((StylePager) pager).releaseAdapter();
				((StylePager) pager).togglePanel(false, null);
			}
		}
	}

	public void resetShapeFrame() {
		if (viewPager != null) {
			// Cancels the shape page's selection and animates its panels closed.
			View pager = viewPager.findViewWithTag("ShapeFramePager");
			if (pager instanceof ShapeFramePager) {
				((ShapeFramePager) pager).cancelSelection();
				((ShapeFramePager) pager).animatePanels(false);
			}
		}
	}

	// 线程同步数据，检测数据改动
	private static class DataCheckTask extends ListenerRunnable
	{
		@Override
		public void run() {
			System.currentTimeMillis();
			boolean hasData = BeautyShapeManager.getInstance().updateShapeChangedFlag();
			if (listener != null) {
				EventCenter.removeListener(listener);
				EventCenter.addListener(listener, notifyOnRun);

				EventCenter.sendEvent(11, hasData);
			}
			listener = null;
			notifyOnRun = false;
		}
	}

	/**
	 * Holds the listener and flag handed to the task before it runs; setIndex does nothing in this
	 * base class, and DataCheckTask does not override it.
	 */
	private static abstract class ListenerRunnable implements Runnable
	{
		protected EventCenter.OnEventListener listener;
		protected boolean notifyOnRun;

		public ListenerRunnable setListener(EventCenter.OnEventListener listener, boolean notifyOnRun) {
			this.listener = listener;
			this.notifyOnRun = notifyOnRun;
			return this;
		}

		public void setIndex(int index) {
		}
	}

	/**
	 * Receives page, tab and indicator events; updates BeautyShapeManager, forwards the data to
	 * the callback and supplies item lists to the pages.
	 */
	private class PanelListener extends PanelDataProvider implements TabPageIndicator.OnPageChangeListenerEx,
			TabPageIndicator.OnTabSelectListener {

		@Override
		public void onStyleItemClick(ShapeContainer.ShapeSpec style, int select, int category) {
			if (style != null) {
				// Style ids 16 and 9 make the delayed step reset and rescroll the shape page
				// instead of reapplying the current special face.
				final boolean needRefreshMakeup = style.id == 16 || style.id == 9;
				BeautyShapeManager.getInstance().selectShape(style.id);
				if (callback instanceof PanelCallbackImpl) {
					((PanelCallbackImpl) callback).onShapeDataChanged(-1, BeautyShapeManager.getInstance().getCurrentShapeData());
				}
				// Makeup selection stays enabled only while the manager reports the default
				// makeups.
				setMakeupEnabled(BeautyShapeManager.getInstance().isDefaultMakeUps());
				// The page updates run 120 ms later, on the panel's handler.
				postDelayed(() -> {
					if (needRefreshMakeup) {
						// 重新显示原始参数adapter
						resetShapeFrame();
						setShapeFrameIndex(15);
						// The shape list refresh runs on the shape page a further 100 ms later.
						postToPager("ShapeFramePager", () -> refreshShapePager(), 100);
					} else {
						IShapeDataImpl shape = BeautyShapeManager.getInstance().getCurrentShapeData();
						if (shape != null) {
							//刷新整个adapter
							applyShapeFrame(shape.getSpecialShapeType(), true, true, true, false);
						}
					}
					clearMakeupPager();
				}, 120);

				scheduleDataCheck();
				BeautyStatReporter.reportStyleClick(getContext(), style.id, true);
			}
		}

		@Override
		public void onStyleSeekChanged(ShapeContainer.ShapeSpec spec, float progress, boolean evenLess) {
			// Each area of the style gets a value interpolated from the progress. Special face
			// types write into their special face object, and other types write into ShapeData2
			// strength args. Listeners are notified once, with uri -1, after the loop.
			if (spec != null && spec.params instanceof AreaMap) {
				IBeautyShapeDataImpl currentData = BeautyShapeManager.getInstance().getCurrentShapeData();
				if (currentData != null) {
					AreaMap style = (AreaMap) spec.params;
					SparseArray<UIArea> map = style.getAreas();
					final int count = map.size();
					for (int i = 0; i < count; i++) {
						UIArea sub = map.valueAt(i);
						int uri = sub.getShapeType();
						float value = style.interpolate(progress, sub);
						if (ShapeDataUtils.isSpecialFaceType(uri)) {//特殊脸型单独处理
							SpecialFace data = (SpecialFace) currentData.getSpecialFace(currentData.getSpecialData(), uri);
							if (data instanceof SpecialFaceArgs) {
								((SpecialFaceArgs) data).setValue(value);
							} else if (data instanceof SpecialFaceData) {
								((SpecialFaceData) data).setValue(value);
							}
						} else {//普通脸型
							if (currentData instanceof ShapeData2) {
								((ShapeData2) currentData).setArgs_Strength_Value_4_UI(uri, value);
							}
						}
					}

					if (callback instanceof PanelCallbackImpl) {
						((PanelCallbackImpl) callback).onShapeDataChanged(-1, currentData);
					}
				}
			}

			//只有触摸事件结束的时候才刷新，避免刷新的太频繁
			if (evenLess) {
				refreshShapeFrame();
			}
		}

		@Override
		public void onShapeValueChanged(ShapeContainer.ShapeEntry entry,
										float value, boolean valueOfTemp, boolean evenLess) {
			//是否正在触摸SB
			isInteracting = !evenLess;
			if (entry == null) {
				return;
			}

			// Supported entries write into the current special face object; other entries write
			// the strength for their uri, checking ShapeDataMale2 before ShapeData2.
			if (entry.isSupported()) {
				IBeautyShapeDataImpl data = BeautyShapeManager.getInstance().getCurrentShapeData();
				if (data != null) {
					SpecialFace shape = (SpecialFace) data.getSpecialFace();
					if (shape instanceof SpecialFaceData) {
						((SpecialFaceData) shape).setValue(value);
					} else if (shape instanceof SpecialFaceArgs) {
						((SpecialFaceArgs) shape).setValue(value);
					}
				}
				if (callback instanceof PanelCallbackImpl) {
					((PanelCallbackImpl) callback).onShapeDataChanged(entry.uri, data);
				}
			} else {
				IBeautyShapeDataImpl shape = BeautyShapeManager.getInstance().getCurrentShapeData();
				if (shape instanceof ShapeDataMale2) {
					((ShapeDataMale2) shape).setArgs_Strength_Value_4_UI(entry.uri, value);
				} else if (shape instanceof ShapeData2) {
					((ShapeData2) shape).setArgs_Strength_Value_4_UI(entry.uri, value);
				}
				if (callback instanceof PanelCallbackImpl) {
					((PanelCallbackImpl) callback).onShapeDataChanged(entry.uri, shape);

				}
			}

			// Only at drag end is the style selection cleared and a data check scheduled.
			if (evenLess) {
				resetStylePager();
				scheduleDataCheck();
			}
		}

		@Override
		public void onShapeItemClick(ShapeContainer.ShapeEntry entry, int position) {
			if (entry == null) {
				return;
			}
			if (entry.isSupported()) {
				// A supported shape item clears the style page only when a non-default style is
				// active.
				if (BeautyShapeManager.getInstance().isStyleNotDefault()) {
					resetStylePager();
				}
				scheduleDataCheck();
			}
			if (callback instanceof PanelCallbackImpl) {
				((PanelCallbackImpl) callback).onShapeItemClick(entry, position);
			}
		}

		@Override
		public void onMakeupItemClick(ShapeContainer.ShapeEntry entry, int selection, int category) {
			if (entry != null) {
				// Only makeup uris 30 to 33, 35 and 36 trigger a data check, while every non-null
				// entry is reported to statistics.
				if (entry.uri == 36) {
					scheduleDataCheck();
				} else if (entry.uri == 30 || entry.uri == 31 ||
						entry.uri == 32 || entry.uri == 33 ||
						entry.uri == 35) {
					scheduleDataCheck();
				}
				BeautyStatReporter.reportMakeupClick(getContext(), entry.uri, true);
			}
			if (callback instanceof ItemCallback) {
				((ItemCallback) callback).onMakeupItemClick(entry, selection, category);
			}
		}

		@Override
		public void onPageSelected(int pos) {
			// Tab id 2 hides the reset button. Ids 4 and 1 show it and recheck the data, and id 1
			// also refreshes the shape page. Other ids leave the button unchanged.
			if (pos >= 0) {
				currentTabIndex = pos;
				if (uiConfig != null) {
					ShapeTabConfig.TabItem item = uiConfig.getItem(pos);
					if (item != null) {
						if (item.tabId == 2) {
							animateResetButton(false);
						} else if (item.tabId == 4 || item.tabId == 1) {
							animateResetButton(true);
							scheduleDataCheck();
							if (item.tabId == 1) {
								refreshShapeFrame();
							}
						}
					}
				}

			}
		}

		@Override
		public void onTouchStateChanged(boolean start) {
			if (callback != null) {
				callback.onTouchStateChanged(start);
			}
		}

		@Override
		public Object provideData(int pos, String id, String key, boolean refresh) {
			if (id == null) {
				return null;
			}
			switch (id) {
				case "StyleFramePager":
					if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_style_item")) {
						return ShapeContainer.getFaceShapeList();
					}
				case "ShapeFramePager":
					if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_shape_item")) {
						return ShapeContainer.getShapeItems(getContext());
					}
				case "MakeupFramePager":
					if (!TextUtils.isEmpty(key) && key.equals("bundle_key_data_makeup_item")) {
						return ShapeContainer.getMakeupItems(getContext());
					}
					break;
			}
			return null;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// ignore
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// ignore
		}

		@Override
		public void onViewPagerAttached(int index) {
			// Matches the tab 1 and 4 handling in onPageSelected, but does not refresh the shape
			// page and does not hide the button for other tabs.
			if (index >= 0) {
				if (uiConfig != null) {
					ShapeTabConfig.TabItem item = uiConfig.getItem(index);
					if (item != null) {
						if (item.tabId == 1 || item.tabId == 4) {
							animateResetButton(true);
							scheduleDataCheck();
						}
					}
				}
			}
		}

		@Override
		public void onTabSelected(int position, int extra) {
			// Passes the indicator's extra value to the callback, not the position.
			if (callback != null) {
				callback.onTabClick(extra);
			}
		}

		@Override
		public void onMakeupValueChanged(ShapeContainer.ShapeEntry entry,
										 float progress, boolean valueOfTemp, boolean evenLess) {
			//是否正在触摸SB
			isInteracting = !evenLess;
			if (entry == null) {
				return;
			}
			MakeUpsArgs.AbsMakeUpsArgs makeup = BeautyShapeManager.getInstance().getMakeUpsArgs(entry.uri);
			if (makeup != null) {
				ShapeDataUtils.applyMakeUpArgs(
						makeup,
						progress >= 0 ? 1 : 0,
						makeup.getValue4UI(progress),
						entry.uri);
			}

			IBeautyShapeDataImpl data = BeautyShapeManager.getInstance().getCurrentShapeData();
			if (callback instanceof PanelCallbackImpl) {
				((PanelCallbackImpl) callback).onShapeDataChanged(entry.uri, data);
			}

			// As with shape values, the recheck runs only when the drag ends.
			if (evenLess) {
				scheduleDataCheck();
			}
		}
	}

	/**
	 * Combines the button, show and dismiss listener types so that a single object can be
	 * registered with the dialog all three ways.
	 */
	private abstract class ResetDialogListener extends TipDialog.ClickListener implements DialogInterface.OnShowListener,
			DialogInterface.OnDismissListener {
	}
}
