/*
 * Hosts the camera screen: a bottom tab strip of photo and video tabs sits over a lazily created
 * CameraPageView preview. SetData reads the tab settings, and applyTabConfig builds the tabs,
 * selects one and creates the preview. Tab clicks go through animateToTabType, which slides the
 * preview in or switches its mode. Lifecycle, key, result and back calls are forwarded to the
 * preview while a camera tab is active. Status and navigation bar hiding is tracked in
 * savedSystemUi and currentUiState and applied through applySystemUi, using the static
 * restorePending flag that focus changes set.
 */
package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.BasePage2;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.MediaUtils;
import com.bumptech.glide.Glide;

import app.camera.CameraConfig;
import app.camera.ScreenRatio;
import app.nav.site.CameraSite;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraPageV3 extends BasePage2<CameraSite> implements IPageHost<CameraSite>
{
	/**
	 * Static, so a focus loss recorded by one instance is seen and cleared by any other instance's
	 * consumePendingRestore.
	 */
	public static boolean restorePending = false;
	public static boolean updateDialogDismissed;
	/** Set when the page's dialogs close (update, user mode, tips, reset) and once the user has touched the tabs. */
	public static boolean dialogDismissed, userModeDialogClosed, resetDialogDismissed, hasInteracted, sInitialized;

	/**
	 * Created in the constructor and never replaced, so the helpers that dereference it are safe
	 * after construction.
	 */
	private SlidingTabLayout tabStrip;
	/**
	 * When true, the strip stays GONE whatever setTabStripVisible is asked, and
	 * getSlidingTabLayout returns null.
	 */
	public boolean hideTabLayout;

	/**
	 * The array returned by tabStrip.setTabs; position i here is tab position i in the strip.
	 */
	private View[] tabViews;
	/**
	 * Null until a camera tab first needs it, and set back to null in onClose.
	 */
	private CameraPageView previewView;

	protected int tabType = 1;    //	当前页面需要展开的tab
	protected int tabTypeArr = 3;    //	tab显示模式

	//	第三方展开
	public boolean thirdExtend = false;

	/**
	 * Back-result parameters held until the preview exists, with the key "back_result_site_id"
	 * added for addPreviewView to read.
	 */
	@Nullable
	private HashMap<String, Object> pendingParams;

	/**
	 * Must be assigned by setupTabLayout before createTabStrip registers it on the strip.
	 */
	private SlidingTabLayout.OnLayoutChangeListener tabChangeListener;

	/**
	 * Makes onClose run its teardown only once.
	 */
	private boolean closed = false;
	/**
	 * True from the start of the slide-in animation until its end; tab switches and back handling
	 * are ignored meanwhile.
	 */
	private boolean animating;

	private int tabStripHeight;
	/**
	 * Last scroll state from the strip; any non-zero value blocks toggleTabPage.
	 */
	private int scrollState = 0;

	/**
	 * 保存系统ui大小
	 */
	protected int savedSystemUi = -1;

	/**
	 * 当前系统ui大小
	 */
	protected int currentUiState = -1;

	/**
	 * Set back to true at every resume, so each pause shows the system UI again unless a subclass
	 * clears it first.
	 */
	protected boolean restoreOnPause = true;

	public CameraPageV3(Context context, BaseSite site)
	{
		super(context, site);

		// Order matters: setupTabLayout creates tabChangeListener, which createTabStrip then hands
		// to the strip; the other order would register null.
		setupTabLayout(context);
		createTabStrip(context);
	}

	/**
	 * Writes the current tab and tab set into the site's input parameters, so the next
	 * sendPreviewParams or SetData sees them.
	 */
	private void putPreviewParams()
	{
		setValue("camera_preview_back", true);
		if(site.m_inParams != null)
		{
			site.m_inParams.put("camera_tab_type_show", tabType);
			site.m_inParams.put("camera_tab_type_arr", tabTypeArr);
		}
	}

	private void saveSettings()
	{
		CameraConfig.getInstance().Save(getContext());
	}

	private boolean addPreviewView()
	{
		// Creates the preview once; later calls return false, which callers use to send the
		// initial parameters only on creation.
		if(previewView == null)
		{
			previewView = new CameraPageView(getContext(), this);
			if(pendingParams != null)
			{
				// Parameters from an earlier onBackResult are delivered now that a preview exists
				// to receive them.
				int siteId = (Integer) pendingParams.remove("back_result_site_id");
				previewView.restoreVideoList(siteId, pendingParams);
				pendingParams = null;
			}
			// Inserted at the strip's index, which pushes the strip after it so the strip draws
			// over the full-screen preview.
			addView(previewView, getTabStripLayoutIndex(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.CENTER));
			return true;
		}
		return false;
	}

	private void saveVersionTag()
	{
		TagMgr.SetTagValue(getContext(), "camera_page_version", Integer.toString(CommonUtils.GetAppVerCode(getContext())));
		TagMgr.SaveIn(getContext());
	}

	/**
	 * Normalises tabTypeArr to bit 1 (photo) and bit 2 (video) and makes tabType one of the
	 * allowed bits, preferring photo. For example tabTypeArr 2 and tabType 1 gives all 2, 1 & 2 is
	 * 0, so tabType becomes 2. With tabTypeArr 0 no tab is created and tabType is left as it was.
	 */
	private void applyTabConfig()
	{
		setTabStripVisible(!hideTabLayout);

		int all = 0;
		if((tabTypeArr & 1) != 0)
		{
			all = 1;
		}

		if((tabTypeArr & 2) != 0)
		{
			all |= 2;
		}

		if((tabType & all) == 0)
		{
			if((all & 1) != 0)
			{
				tabType = 1;
			}
			else if((all & 2) != 0)
			{
				tabType = 2;
			}
		}
		tabTypeArr = all;
		AppCompatTextViewEx[] tabViews = createTabViewArray(tabTypeArr);
		selectTabPosition(tabViews, tabType);
		setTabStripLayout(tabViews);
		toggleTabPage(true);

		// Parameters go to the preview only when this call created it; an existing preview keeps
		// its state.
		if(addPreviewView())
		{
			sendPreviewParams(tabType, tabTypeArr);
		}
		selectTab(tabType, true);
	}

	private boolean isPreviewShown()
	{
		return previewView != null && previewView.getVisibility() == View.VISIBLE;
	}

	private void disableTabClick()
	{
		setTabStripClick(false);
	}

	private void saveAll()
	{
		putPreviewParams();
		onReserved();
		saveSettings();
	}

	/**
	 * Posted 300 ms after SetData, so it fires after the tab configuration has been applied.
	 */
	private void sendTabEvent()
	{
		EventCenter.sendEvent(400);
	}

	/**
	 * Re-enables tab clicks 500 ms after a switch, so a quick second tap cannot start another
	 * switch while the preview is changing mode.
	 */
	private void enableTabClickDelayed()
	{
		postDelayed(() -> setTabStripClick(true), 500);
	}

	private int getTabStripCurrentItem()
	{
		return tabStrip.getTabStripCurrentItem();
	}

	private int getTabStripLayoutIndex()
	{
		return indexOfChild(tabStrip);
	}

	/**
	 * Builds a view for each bit set in type, photo first, so the array order is the strip order.
	 * The ids R.id.tab_picture and R.id.tab_video identify the tabs.
	 */
	private AppCompatTextViewEx[] createTabViews(int type)
	{
		ArrayList<AppCompatTextViewEx> views = new ArrayList<>(3);

		if((type & 1) != 0)
		{
			AppCompatTextViewEx view = createTabView("拍照", 1);
			view.setId(R.id.tab_picture);
			views.add(view);
		}

		if((type & 2) != 0)
		{
			AppCompatTextViewEx view = createTabView("拍视频", 2);
			view.setId(R.id.tab_video);
			views.add(view);
		}

		// With both tabs present, weight 0 keeps each at its fixed 100 dp width instead of
		// stretching; this relies on createTabView having set LinearLayout params.
		if(views.size() == 2)
		{
			for(View view : views)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.weight = 0;
			}
		}
		return views.toArray(new AppCompatTextViewEx[0]);
	}

	private AppCompatTextViewEx[] createTabViewArray(int type)
	{
		return createTabViews(type);
	}

	/**
	 * Returns true only when the slide-in animation was started. If the preview is already
	 * visible, the page mode changes directly with clicks briefly locked. If not, the preview is
	 * created or shown and slides in from the right screen edge to 0 over 150 ms.
	 */
	private boolean animateToTabType(final int type)
	{
		if(animating)
		{
			return false;
		}

		boolean animate = false;
		final boolean added;

		if((type == 2 || type == 1) && !isPreviewShown())
		{
			animate = true;
			added = addPreviewView();
		}
		else
		{
			added = false;
		}
		// Stored before the animation, so onAnimationEnd passes the new tabType to setPageMode.
		tabType = type;

		if(!animate)
		{
			if((type == 2 || type == 1) && previewView != null)
			{
				disableTabClick();
				previewView.setPageMode(type);
				enableTabClickDelayed();
			}
			return false;
		}
		ObjectAnimator tabTypeAnimator = ObjectAnimator.ofFloat(previewView, View.TRANSLATION_X, ShareData.m_screenRealWidth, 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(tabTypeAnimator);
		animatorSet.setDuration(150);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				animating = false;
				toggleTabPage(true);

				// A preview made by this call still needs its data; posting it runs the call on a
				// later message-loop pass, after the listener returns.
				if(added)
				{
					CameraPageV3.this.postDelayed(() -> sendPreviewParams(type, tabTypeArr), 0);
				}
				else
				{
					if(previewView != null)
					{
						previewView.setPageMode(tabType);
					}
				}
				enableTabClickDelayed();
			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				// Visibility is set only when the animation starts, so the preview does not flash
				// at its old position before sliding in.
				animating = true;
				disableTabClick();
				if(previewView != null)
				{
					previewView.setVisibility(View.VISIBLE);
				}
			}
		});

		animatorSet.start();
		return true;
	}

	@Override
	public boolean isMale()
	{
		return super.isMale();
	}

	// Whether the system UI should be hidden again; clears the focus-loss flag.
	protected boolean consumePendingRestore()
	{
		if(isCameraTabActive() && previewView != null && previewView.isCountdownActive())
		{
			return true;
		}
		if(restorePending)
		{
			restorePending = false;
			return true;
		}
		return false;
	}

	public boolean isCameraTabActive()
	{
		return tabType == 2 || tabType == 1;
	}

	/**
	 * 重置当前状态：默认初始状态
	 */
	protected void resetPendingState()
	{
		currentUiState = -1;
	}

	/**
	 * Restyles every tab against the strip's current item. The length check skips this when that
	 * item is outside the tab array.
	 */
	public void updateTabColors()
	{
		int currentItem = getTabStripCurrentItem();
		if(tabViews != null && tabViews.length > currentItem)
		{
			for(int i = 0; i < tabViews.length; i++)
			{
				styleTab((TextView) tabViews[i], i == currentItem, tabType);
			}
		}
	}

	@Override
	public void SetData(HashMap<String, Object> params)
	{
		if(params != null)
		{
			// Each key overrides its field only when present; missing keys keep the current value.
			hideTabLayout = getMapValue(params, "key_hide_btn_camera_tab_layout", hideTabLayout, Boolean.class);
			thirdExtend = getMapValue(params, "key_is_third_extend", thirdExtend, Boolean.class);

			Object type = params.get("camera_tab_type_arr");
			if(type instanceof Integer)
			{
				tabTypeArr = (Integer) (type);
			}

			type = params.get("camera_tab_type_show");
			if(type instanceof Integer)
			{
				// The shown-tab key is removed once read, so the same map passed again does not
				// force this tab a second time.
				params.remove("camera_tab_type_show");
				tabType = (Integer) (type);
			}

			type = params.get("key_setting_to_patch_camera");
			if(type instanceof Boolean)
			{
				// A true "key_setting_to_patch_camera" forces the photo tab, overriding
				// "camera_tab_type_show" read just above.
				if((boolean) type)
				{
					tabType = 1;
				}
			}
		}

		applyTabConfig();

		postDelayed(() -> sendTabEvent(), 300);
	}

	/**
	 * Passing true has no effect beyond the guards; only false can lead to leaving the page. For a
	 * camera tab the preview sees the back press first, and the page exits only when
	 * handleBackPress returns true.
	 */
	public void toggleTabPage(boolean tabPage)
	{
		if(animating || scrollState != 0)
		{
			return;
		}
		if(isCameraTabActive() && !tabPage && previewView != null && !previewView.handleBackPress())
		{
			return;
		}
		// Only back (tabPage false) leaves the page; showing the tab page must not exit.
		if(!tabPage)
		{
			site.exitWithConfirm(getContext(), null, true);
		}
	}

	@Override
	public AppUserMode getAppuserMode()
	{
		return super.getAppuserMode();
	}

	public int getBottomMaskHeight()
	{
		return previewView != null ? previewView.getBottomMaskHeight() : 0;
	}

	@Nullable
	public SlidingTabLayout getSlidingTabLayout()
	{
		return hideTabLayout ? null : tabStrip;
	}

	public int getTopMaskHeight()
	{
		return previewView != null ? previewView.getTopMaskHeight() : 0;
	}

	/**
	 * An active camera preview consumes the key first; the base class gets it only when the
	 * preview declines.
	 */
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		if(isCameraTabActive() && previewView != null && previewView.handleKeyEvent(keyCode, event))
		{
			return true;
		}
		return super.onActivityKeyDown(keyCode, event);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		if(isCameraTabActive() && previewView != null && previewView.handleActivityResult(requestCode, resultCode, data))
		{
			return true;
		}
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	@Override
	public void onBack()
	{
		toggleTabPage(false);
	}

	/**
	 * Both paths deliver params once. With no preview yet they wait in pendingParams for
	 * addPreviewView. With a preview they are delivered at once and the pending copy is dropped.
	 * The site id is put into the caller's map itself.
	 */
	@Override
	public void onBackResult(int backSiteID, HashMap<String, Object> params)
	{
		super.onBackResult(backSiteID, params);
		pendingParams = params;
		if(pendingParams != null)
		{
			pendingParams.put("back_result_site_id", backSiteID);
		}
		if(previewView != null)
		{
			pendingParams = null;
			previewView.restoreVideoList(backSiteID, params);
		}
	}

	@Override
	public void onClose()
	{
		if(closed)
		{
			return;
		}
		closed = true;
		super.onClose();
		// Settings are saved while the preview still exists; the preview is destroyed afterwards.
		unregisterEventBus();
		saveAll();

		// System UI is restored only when there is no preview, or when neither beautyRunning nor
		// communityOpened is set.
		boolean restore = previewView == null || (!previewView.beautyRunning && !previewView.communityOpened);
		if(restore)
		{
			// 切换回系统ui模式
			applySystemUi(View.VISIBLE);

			((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);

			ShareData.setStatusBarColor(getContext(), 0);
		}
		if(previewView != null)
		{
			previewView.onPageDestroy();
			removeView(previewView);
			previewView = null;
		}
		// 清空glide内存缓存
		Glide.get(getContext()).clearMemory();
	}

	@Override
	public void onPageResult(int siteID, HashMap<String, Object> params)
	{
		if(isCameraTabActive() && previewView != null)
		{
			previewView.handleEvent(siteID, params);
		}
		super.onPageResult(siteID, params);
	}

	/**
	 * Saves state and hides the preview before the system UI is shown for whatever comes next.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveAll();
		if(previewView != null)
		{
			previewView.onPageHide();
		}

		if(restoreOnPause)
		{
			applySystemUi(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(isCameraTabActive())
		{
			toggleTabPage(true);
			if(previewView != null)
			{
				previewView.onPageShow();
			}
		}

		// Hide the system UI only while this page is on top
		if(isCameraTabActive())
		{
			if(previewView != null && previewView.captureMode == -1)
			{
				if(SiteNavigator.getTopPage(getContext()) instanceof CameraPageV3)
				{
					this.applySystemUi(View.GONE);
				}
			}
		}
		else
		{
			// 隐藏系统ui
			this.applySystemUi(View.GONE);
		}
		restoreOnPause = true;
	}

	/**
	 * 参照{@link Activity#onWindowFocusChanged(boolean)}
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing focus marks a pending restore. On regaining focus the bars are hidden again after
		// 200 ms. currentUiState is reset first so applySystemUi cannot skip the call as
		// unchanged.
		if(hasFocus && consumePendingRestore())
		{
			postDelayed(() -> {
				resetPendingState();
				// 隐藏系统ui
				applySystemUi(View.GONE);
			}, 200);
		}
		else if(!hasFocus)
		{
			restorePending = true;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// When a restore is pending, an invisible window shows the system UI and any other
		// visibility hides it. Either way the pending flag is consumed.
		if(consumePendingRestore())
		{
			applySystemUi(visibility == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	public void setTabStripTab(int tab)
	{
		selectTab(tab, false);
	}

	public void setTabStripVisible(boolean visible)
	{
		tabStrip.setVisibility(visible && !hideTabLayout ? View.VISIBLE : View.GONE);
	}

	private void setTabStripClick(boolean allow)
	{
		tabStrip.setClickTab(allow);
	}

	private void setTabStripColor(@ColorInt int color)
	{
		tabStrip.setTabStripColor(color);
	}

	/**
	 * Enables user scrolling on the strip only for the two-tab layout, then keeps the views the
	 * strip returns as tabViews.
	 */
	private void setTabStripLayout(View[] views)
	{
		if(views != null && views.length == 2)
		{
			tabStrip.setUserScrollerMode(true);
		}
		tabViews = tabStrip.setTabs(views);
	}

	private void setTabStripLayoutBg(@ColorInt int color)
	{
		tabStrip.setTabStripLayoutBg(color);
	}

	@Override
	public CameraSite getSite()
	{
		return site;
	}

	private void createTabStrip(Context context)
	{
		tabStrip = new SlidingTabLayout(context);
		setTabStripLayoutBg(Color.TRANSPARENT);
		tabStrip.setOnLayoutPageChangeListener(tabChangeListener);

		// Taller strip for screens longer than 16:9. For example 2340x1080 gives 2.17 > 1.78, so
		// the height is 140 scaled instead of 100.
		tabStripHeight = MediaUtils.scaleByDensity(100);
		if(ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth > 1.7777778f)
		{
			tabStripHeight = MediaUtils.scaleByDensity(140);
		}

		// 默认全面屏状态距离底部距离
		ScreenRatio.setStatusOffset(tabStripHeight);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabStripHeight);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		addView(tabStrip, params);
	}

	/**
	 * 手动隐藏状态栏或者显示状态栏
	 */
	protected void applySystemUi(int state)
	{
		if(state != currentUiState)
		{
			int uiVisibility = ShareData.showOrHideStatusAndNavigation(getContext(), state == View.VISIBLE, savedSystemUi, state == View.VISIBLE, ShareData.m_HasNotch);
			if(savedSystemUi == -1 && state == View.GONE)
			{
				savedSystemUi = uiVisibility;
			}
			currentUiState = state;
		}
	}

	private void setupTabLayout(Context context)
	{
		MediaUtils.updateDensity((Activity) context);
		registerEventBus();

		tabChangeListener = new SlidingTabLayout.OnLayoutChangeListener()
		{
			@Override
			public void onTabClick(View tab, int position)
			{
				// A click on the already-active tab is ignored, so neither the animation nor the
				// statistic fires twice.
				int clickTabType = ((AppCompatTextViewEx) tab).getTabType();
				if(tabType == clickTabType)
				{
					return;
				}
				animateToTabType(clickTabType);

				if(clickTabType == 2)
				{
					// 切换到拍视频的统计
					onClickStat(R.string.切换拍摄模式_切换为拍视频);
				}
				else if(clickTabType == 1)
				{
					// 切换到拍照片的统计
					onClickStat(R.string.切换拍摄模式_切换为拍照);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				scrollState = state;
			}

			@Override
			public void onPageSelected(int currentPage)
			{
				if(tabViews == null || currentPage >= tabViews.length)
				{
					return;
				}

				int currentTabType = ((AppCompatTextViewEx) tabViews[currentPage]).getTabType();
				for(int i = 0; i < tabViews.length; i++)
				{
					View tabItem = tabViews[i];
					if(tabItem instanceof TextView)
					{
						TextView view = (TextView) tabItem;
						styleTab(view, i == currentPage, currentTabType);
					}
				}
			}
		};
		saveVersionTag();
	}

	/**
	 * Only types 1 and 2 are styled; any other type leaves the view untouched. isMale is true when
	 * getBottomMaskHeight returns 0, which also holds when there is no preview. It gives white
	 * text, otherwise dark when selected and grey when not. A selected tab also sets the strip's
	 * indicator colour.
	 */
	private void styleTab(@NonNull TextView tabView, boolean selected, int type)
	{
		if(type == 2 || type == 1)
		{
			boolean isMale = getBottomMaskHeight() == 0;
			if(isMale)
			{
				tabView.setTextColor(Color.WHITE);
			}
			else
			{
				tabView.setTextColor(selected ? 0xff222222 : 0xffaeaeae);
			}
			if(selected)
			{
				@ColorInt int color = isMale ? Color.WHITE : getResources().getColor(R.color.app_launcher_splash_color);
				setTabStripColor(color);
			}
		}
	}

	@Nullable
	@Override
	public Object getExtra(String name)
	{
		if(site != null && site.m_myParams != null)
		{
			return site.m_myParams.get(name);
		}
		return null;
	}

	/**
	 * Writes into the site's own parameter map and does nothing when the site or map is null.
	 */
	@Override
	public void setValue(String name, Object value)
	{
		if(site != null && site.m_myParams != null)
		{
			site.m_myParams.put(name, value);
		}
	}

	/**
	 * One-shot read: the value is removed from the site's map, so a second call returns null.
	 * getExtra reads without removing.
	 */
	@Nullable
	@Override
	public Object getValue(String name)
	{
		if(site != null && site.m_myParams != null)
		{
			return site.m_myParams.remove(name);
		}
		return null;
	}

	@Override
	public void onAppUserModeChanged(@NonNull AppUserMode mode)
	{
		// Taken before super updates the mode, so the preview is told both old and new modes.
		AppUserMode oldMode = getAppuserMode();
		super.onAppUserModeChanged(mode);
		if(previewView != null)
		{
			previewView.onUserModeChanged(oldMode, mode);
		}
	}

	private AppCompatTextViewEx createTabView(String text, int mode)
	{
		AppCompatTextViewEx textView = new AppCompatTextViewEx(getContext());
		textView.setTabType(mode);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xffaeaeae);
		// Fixed 100 dp by 50 dp cell with weight 1, so a single tab fills the strip width;
		// createTabViews clears the weight when two tabs share it.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		textView.setLayoutParams(params);
		return textView;
	}

	/**
	 * Chooses the first view with the wanted type as the strip's initial position, falling back to
	 * 0 when none matches.
	 */
	private void selectTabPosition(View[] tabViews, int type)
	{
		int pos = 0;
		if(tabViews != null)
		{
			for(int i = 0; i < tabViews.length; i++)
			{
				View view = tabViews[i];
				if(view != null)
				{
					if(((AppCompatTextViewEx) view).getTabType() == type)
					{
						pos = i;
						break;
					}
				}
			}
		}
		if(tabStrip != null)
		{
			tabStrip.setInitSelectedPosition(pos);
		}
	}

	/**
	 * Moves the strip to the first tab whose type matches; anim only decides whether that tab is
	 * restyled at once. No match leaves the strip unchanged.
	 */
	public void selectTab(int tabType, boolean anim)
	{
		if(tabViews != null)
		{
			for(int i = 0; i < tabViews.length; i++)
			{
				if(((AppCompatTextViewEx) tabViews[i]).getTabType() == tabType)
				{
					tabStrip.setTabStripCurrentItem(i);
					if(anim)
					{
						styleTab((AppCompatTextViewEx) tabViews[i], true, tabType);
					}
					break;
				}
			}
		}
	}

	/**
	 * Copies the site's input parameters and then overwrites the two tab keys, so the values given
	 * here take precedence. It also routes the preview's back action to onBack.
	 */
	private void sendPreviewParams(int tabType, int tabArr)
	{
		if(previewView != null)
		{
			HashMap<String, Object> params = new HashMap<>();
			if(site.m_inParams != null && site.m_inParams.size() > 0)
			{
				params.putAll(site.m_inParams);
			}

			params.put("camera_tab_type_arr", tabArr);
			params.put("camera_tab_type_show", tabType);
			previewView.setData(params);
			previewView.setOnClickBackListener(this::onBack);
		}
	}

	/**
	 * Text view that carries the tab's type bit; the page's listeners cast tab views to this class
	 * to read it.
	 */
	protected static final class AppCompatTextViewEx extends AppCompatTextView
	{
		private int tabType;

		public AppCompatTextViewEx(Context context)
		{
			this(context, null);
		}

		public int getTabType()
		{
			return tabType;
		}

		public void setTabType(int tabType)
		{
			this.tabType = tabType;
		}

		public AppCompatTextViewEx(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
	}

	private void onReserved()
	{
	}

	@Override
	public BasePage2 getIPageImpl()
	{
		return this;
	}
}
