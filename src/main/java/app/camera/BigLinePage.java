/*
 * Shows composition lines full-screen in a ViewPager, one card per line. Tapping a card flips it
 * between a collapsed and an expanded view using two half-turn 3D rotations. The share button
 * slides open a menu that sits under the content inside a SlidingLayout, with a blurred screenshot
 * of the page faded in over the content. Sharing loads the current line's cover with Glide before
 * sending it to a share channel. The use button saves the choice and opens the camera, and back
 * returns the theme id and position to the previous page. `SetData` must run after construction to
 * fill `lines` and build the adapter, and `position`, `expanded`, `animating` and `menuOpen` are
 * shared by the listeners, animations and touch handling.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.statisticlibs.BeautyStat;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.customview.SlidingLayout;
import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera.adapter.BigLineViewAdapter;
import com.elnenor.camera.widget.CompositionUseView;
import com.elnenor.camera21lite.R;
import com.elnenor.content.widget.BeautifyItemView;
import com.elnenor.edit.widget.portrait.PulseView;
import com.elnenor.image.ImageEffects;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.share.ShareDialogView;
import com.elnenor.share.ShareInfo;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.GlideImageLoader;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.Rotate3dAnimation;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShareImageUtils;
import com.elnenor.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.nav.site.PageSite;
import app.belrinor.BelriNorCache;
import app.share.ShareConfig;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模板选择大图预览页面
 */

public class BigLinePage extends IPage
{
	/**
	 * The base site cast to PageSite, used for goBack in returnResult and openCamera in
	 * notifySelect.
	 */
	private PageSite site;
	/**
	 * Set in SetData, then written back by saveSelection and returnResult.
	 */
	private int themeId;
	/**
	 * Pivot of the flip animations, recomputed from the pager size on every toggleExpand. The
	 * first-half animations are built only once, so they keep the pivot from the first tap. The
	 * second halves are created at each end callback and read the current values.
	 */
	private int centerX;
	private int centerY;
	/**
	 * Holds the last blurred screenshot so it can be recycled when loadBlurBackground replaces it.
	 */
	private Bitmap blurBitmap;
	/* 构图线viewpager */
	private ViewPager viewPager;
	/* 构图线数据adapter */
	private BigLineViewAdapter adapter;
	// 是否展开
	private boolean expanded;
	/* 动画 */
	//收起动画
	private Rotate3dAnimation forwardAnim;
	//点击大图展开的动画
	private Rotate3dAnimation reverseAnim;
	//是否执行动画中
	private boolean animating;
	/**
	 * Duration of each half of a flip in milliseconds, so a full flip takes about 300 ms.
	 */
	private int animDuration = 150;
	/**
	 * Can be overridden by "key_is_can_delete_line" in SetData and is passed to adapter.onToggle.
	 */
	private boolean canDeleteLine = true;//是否能删除构图线 true可以 false不可以
	/**
	 * Depth passed to every Rotate3dAnimation, scaled from 400 on a 1920-high design.
	 */
	private int slideDistance = ScreenScaleUtils.scaleByHeight1920(400);//旋转动画的深度
	/**
	 * Reset on every page change, so the next menu slide takes a fresh screenshot of the new card.
	 */
	private boolean bitmapCaptured;//是否存的截图
	/**
	 * Added last in buildContentView, so it draws over all content; a click on it closes the menu.
	 */
	private ImageView overlayImage; // 用于显示viewpager屏幕截图，做分享菜单呼出时的背景
	private SlidingLayout sliderLayout;
	private RelativeLayout shareMenuLayout; // 分享菜单
	private RelativeLayout contentLayout; // 带title的viewpager及底部的适用按钮头的父容器
	private LinearLayout actionRow;
	//user action if show true
	private boolean showActions;
	private TextView userNameView;
	/* 用户头像和昵称 */
	private ImageView userAvatar;
	/* 构图线数据源list */
	private ArrayList<BelriNorRes> lines = new ArrayList<>();
	//固定相中的底部所选使用区
	private CompositionUseView screenCapView;
	//页面参数
	private HashMap<String, Object> params = new HashMap<>();
	/**
	 * True while tag "camera_line_tip_anm" is 0, which is also the default. The first card tap
	 * stores "1", so the tip stays off on later visits.
	 */
	private boolean lineTipAnimEnabled; // 点击一下大图，播放当前触发的tip动画效果
	//分享菜单分割线
	private View divider;
	//点击选择构图线后的位置，滑动这个位置做一次binginfo
	private int position = 0;
	/* 显示收藏成功 */
	private TextView collectHint;
	/**
	 * Created on first use in updatePortrait and placed in contentLayout.
	 */
	private PulseView portraitWidget;//人像动画布局
	//手指touch down
	private float touchDownX;
	private float touchDownY;
	/**
	 * Set by setMenuOpen and also by sliderListener when progress reaches 0 or 1, so a drag of the
	 * panel keeps it in step.
	 */
	private boolean menuOpen = false;
	/**
	 * Channel of the most recent shareLine call; a Glide result for an older call with a different
	 * channel is dropped.
	 */
	private int pendingShareChannel = -1;
	/**
	 * Set when the page changes while a card is expanded; consumed once the pager goes idle.
	 */
	private boolean pendingNotify;
	/**
	 * Reacts only to taps on the card view (fl_line_show). The first such tap also turns the tip
	 * pulse off and persists that.
	 */
	private BigLineViewAdapter.OnItemClickListener itemClickListener = new BigLineViewAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (view.getId() == R.id.fl_line_show)  {
				toggleExpand();

				if (lineTipAnimEnabled) {
					lineTipAnimEnabled = false;
					updatePortrait(false); //强制设置为隐藏tip的无动画状态
					// lineTipAnimEnabled is already false here, so this always stores "1", which
					// initPageState reads back as disabled.
					TagMgr.SetTagValue(getContext(), "camera_line_tip_anm", lineTipAnimEnabled ? "0" : "1");
					TagMgr.getInstance().Save(getContext());
				}
			}
		}
	};

	/**
	 * Treats progress 0 as fully closed and 1 as fully open; any value in between fades the
	 * blurred overlay to that alpha.
	 */
	private SlidingLayout.SliderListener sliderListener = new SlidingLayout.SliderListener()
	{
		@Override
		public void onSlide(float progress)
		{
			if(progress == 0)
			{
				if(overlayImage != null)
				{
					if(overlayImage.getVisibility() != INVISIBLE)
					{
						overlayImage.setVisibility(INVISIBLE);
					}
				}
				menuOpen = false;
			}
			if(progress == 1)
			{
				menuOpen = true;
			}
			if(progress > 0 && overlayImage != null)
			{
				//渲染背景图
				loadBlurBackground();
				//显示渲染图片
				if (overlayImage.getVisibility() != VISIBLE)
				{
					overlayImage.setVisibility(VISIBLE);
				}
				//设置透明
				overlayImage.setAlpha(progress);
			}
		}
	};

	/**
	 * ViewPager 滑动监听
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The adapter refresh is held back until scrolling stops, so pages are not rebuilt in
			// the middle of a swipe.
			if (state == ViewPager.SCROLL_STATE_IDLE
					&& pendingNotify) {
				pendingNotify = false;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only the flag is cleared here; the card views are refreshed by the deferred notify
			// when the pager becomes idle.
			if (expanded)
			{
				//下一页先缩小
				expanded = false;
				// 页面停住之后再切换数据
				pendingNotify = true;
			}
			bitmapCaptured = false;
			// bindLine also stores the new index in `position`, which the animations, sharing and
			// selection all read.
			bindLine(position);
		}
	};

	/**
	 * 底部使用按钮监听
	 */
	private CompositionUseView.OnScreenCapClickListener screenCapListener = new CompositionUseView.OnScreenCapClickListener() {
		@Override
		public void onScreenCapClicked() {
			// Saves the choice first so CameraConfig already holds it when the camera is opened
			// with the same line.
			saveSelection();
			selectCurrentLine();
		}
	};

	/**
	 * Attached as a touch listener and dispatched by view id. Each share button maps to a fixed
	 * channel code that shareLine copies into ShareInfo.share_channel.
	 */
	private ScaleClickListener clickListener = new ScaleClickListener() {
		@Override
		public void onAnimationClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					onBack();
					break;
				case R.id.share_icon:
					setMenuOpen(true);
					break;
				case R.id.share_weixincircle:
					shareLine(2);
					break;
				case R.id.share_weixinfriend:
					shareLine(5);
					break;
				case R.id.share_sina:
					shareLine(1);
					break;
				case R.id.share_qqzone:
					shareLine(4);
					break;
				case R.id.share_qq:
					shareLine(3);
					break;
				case R.id.iv_closeShare:
					setMenuOpen(false);
					break;
			}
		}
	};

	/**
	 * -1 until the first call that hides the bars; after that it holds the flag that call
	 * returned.
	 */
	private int navFlag = -1;

	/**
	 * 构图线大图页
	 * @param context 上下文
	 * @param site 页面site
	 */
	public BigLinePage(Context context, BaseSite site) {
		// The page state and views are built here, but nothing is shown until SetData supplies the
		// lines.
		super(context, site);
		this.site = (PageSite) site;
		initPageState();
		initViews();
	}

	//返回数据
	private void returnResult(){
		// Reuses the page's params map, so any earlier entries are dropped first.
		params.clear();
		//返回"构图线"预览页刷新标志
		params.put("key_refresh_mine_line", null);
		params.put("key_theme_id", themeId);
		params.put("key_position", position);
		site.goBack(getContext(), params);
	}

	private boolean isActionsShown()
	{
		return showActions;
	}

	//构造图片及底部，渲染截图在上层
	@SuppressLint("ClickableViewAccessibility")
	private void buildContentView()
	{
		//图片容器
		contentLayout = new RelativeLayout(getContext());
		contentLayout.setBackgroundColor(ThemeColors.getWhite());
		contentLayout.setClickable(true);

		//返回图片
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backBtnParams.setMargins(ScreenScaleUtils.scaleByWidth1080(30),ScreenScaleUtils.scaleByHeight1920(30),0,0);

		ImageView backBtn = new ImageView(getContext());
		backBtn.setId(R.id.iv_back);
		backBtn.setImageResource(R.drawable.ic_bigline_back);
		ThemeColors.applyBlackTint(getContext(),backBtn);
		backBtn.setOnTouchListener(clickListener);
		contentLayout.addView(backBtn,backBtnParams);

		//头像和名字
		RelativeLayout.LayoutParams userpicParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		userpicParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		userpicParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		userpicParams.topMargin = ScreenScaleUtils.scaleByHeight1920( 30);
		LinearLayout userLayout = new LinearLayout(getContext());
		userLayout.setOrientation(LinearLayout.HORIZONTAL);
		userLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(userLayout, userpicParams);

		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
				ScreenScaleUtils.scaleByWidth1080(72),
				 ScreenScaleUtils.scaleByHeight1920(72));
		avatarParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(9);
		userAvatar = new ImageView(getContext());
		userLayout.addView(userAvatar, avatarParams);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		nameParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(9);
		userNameView = new TextView(getContext());
		userNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		userNameView.setTextColor(ThemeColors.getBlack());
		userNameView.setSingleLine();
		// Long user names are cut to one line of about eight ems and end with an ellipsis.
		userNameView.setMaxEms(8);
		userNameView.setEllipsize(TextUtils.TruncateAt.END);
		userLayout.addView(userNameView, nameParams);


		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				ScreenScaleUtils.scaleByWidth1080(800),
				ScreenScaleUtils.scaleByHeight1920(132));
		hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hintParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		collectHint = new TextView(getContext());
		collectHint.setBackgroundColor(ThemeColors.getWhite());
		collectHint.setText(getContext().getString(R.string.collected_line_to_mine));
		collectHint.setTextColor(ThemeColors.getBlack());
		collectHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		collectHint.setGravity(Gravity.CENTER);
		// Added hidden; it overlays the header area at the top when made visible.
		collectHint.setVisibility(View.GONE);
		contentLayout.addView(collectHint, hintParams);

		//分享按钮
		RelativeLayout.LayoutParams shareBtnParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shareBtnParams.setMargins(0, ScreenScaleUtils.scaleByHeight1920(30), ScreenScaleUtils.scaleByWidth1080(30), 0);
		shareBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView shareBtn = new ImageView(getContext());
		shareBtn.setId(R.id.share_icon);
		shareBtn.setImageResource(R.drawable.ic_bigline_share);
		ThemeColors.applyBlackTint(getContext(),shareBtn);
		shareBtn.setOnTouchListener(clickListener);
		contentLayout.addView(shareBtn, shareBtnParams);

		RelativeLayout.LayoutParams vpLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// RelativeLayout resolves these id rules at layout time, so pointing at screenCapView
		// before it is added still places the pager between the back button and the bottom bar.
		vpLayoutParams.addRule(RelativeLayout.BELOW, R.id.iv_back);
		vpLayoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_screenCapAndUse);
		viewPager = new ViewPager(getContext());
		viewPager.addOnPageChangeListener(pageListener);
		contentLayout.addView(viewPager, vpLayoutParams);

		screenCapView = new CompositionUseView(getContext());
		screenCapView.setId(R.id.ll_screenCapAndUse);
		screenCapView.setOnScreenCapClickListener(screenCapListener);
		RelativeLayout.LayoutParams screenCapParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenScaleUtils.scaleByHeight1920( 144));
		screenCapParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLayout.addView(screenCapView, screenCapParams);

		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		overlayImage = new ImageView(getContext());
		overlayImage.setVisibility(View.INVISIBLE);
		overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
		overlayImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setMenuOpen(false);
			}
		});

		contentLayout.addView(overlayImage, overlayParams);
	}

	/**
	 * The collapse flip turns the pager from 0 to 90 degrees, where it is edge-on. It then
	 * switches the card to mode 0, refreshes the adapter, and turns from 270 to 360 so the card
	 * comes back facing front with the new content.
	 */
	private void initForwardAnimation() {
		forwardAnim = new Rotate3dAnimation(0, 90, centerX, centerY, slideDistance, true);
		forwardAnim.setDuration(animDuration);
		forwardAnim.setFillAfter(true);
		forwardAnim.setInterpolator(new AccelerateInterpolator());
		forwardAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = false;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation animation1 = new Rotate3dAnimation(270, 360, centerX, centerY, slideDistance, false);
				animation1.setDuration(animDuration);
				animation1.setFillAfter(true);
				animation1.setInterpolator(new DecelerateInterpolator());
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				// If the index is outside the adapter's list, the data switch and the second half
				// are skipped.
				if (adapter != null && !adapter.isOutOfRange(position)) {
					adapter.lines.get(position).mode = 0;
					adapter.notifyDataSetChanged();
					viewPager.startAnimation(animation1);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Starts the page statistic that onClose ends with the same string resource.
	 */
	private void initPageState()
	{
		BeautyStat.onPageStartByRes(this.getContext(), R.string.构图线大图页);
		lineTipAnimEnabled = TagMgr.GetTagIntValue(getContext(), "camera_line_tip_anm", 0) == 0;
	}

	//加载模糊背景
	private void loadBlurBackground()
	{
		if (!bitmapCaptured)
		{
			//获取截图
			Bitmap bitmap = AlbumTool.captureViewBitmap(this);
			if(bitmap != null)
			{
				//加渲
				ImageEffects.applyFakeGlass(bitmap, CompatColorUtils.getColor(getContext(), R.color.black_10));
				if(bitmap != null)
				{
					//设置渲染图片
                    overlayImage.setImageBitmap(bitmap);
                    // The previous bitmap is recycled only after the ImageView has been given the
                    // new one, so it is never drawn after recycling.
                    if (blurBitmap != null && !blurBitmap.isRecycled())
                    {
                        blurBitmap.recycle();
                        blurBitmap = null;
                    }
                    blurBitmap = bitmap;
				}
				bitmapCaptured = true;
			}
		}
	}

	/**
	 * The expand flip mirrors the collapse: 360 to 270, switch the card to mode 1 while it is
	 * edge-on, then 90 to 0. `animating` stays true from the start of the first half to the end of
	 * the second.
	 */
	private void initReverseAnimation()
	{
		//点击大图展开
		reverseAnim = new Rotate3dAnimation(360, 270, centerX, centerY, slideDistance, true);
		reverseAnim.setDuration(animDuration);
		reverseAnim.setFillAfter(true);
		reverseAnim.setInterpolator(new AccelerateInterpolator());
		reverseAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation animation1 = new Rotate3dAnimation(90, 0, centerX, centerY, slideDistance, false);
				animation1.setDuration(animDuration);
				animation1.setFillAfter(true);
				animation1.setInterpolator(new DecelerateInterpolator());
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				if (adapter != null && !adapter.isOutOfRange(position)) {
					adapter.lines.get(position).mode = 1;
					adapter.notifyDataSetChanged();
					viewPager.startAnimation(animation1);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	/**
	 * Builds a top-aligned panel with five share buttons of equal weight (weightSum 5), a divider,
	 * an action row holding a report button, and a close button. The divider and action row are
	 * shown or hidden in bindLine.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void buildShareMenu()
	{
		shareMenuLayout = new RelativeLayout(getContext());
		shareMenuLayout.setBackgroundColor(ThemeColors.getPaleGray());
		RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		shareLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL); // 垂直
		shareMenuLayout.addView(root, shareLayoutParams);


		LinearLayout.LayoutParams lpCancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpCancelParams.setMargins(ShareData.PxToDpi_xxhdpi(45), ShareData.PxToDpi_xxhdpi(46), 0, 0);

		/* 分享行布局 */
		LinearLayout.LayoutParams lpShareRowParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpShareRowParams.setMargins(0, ShareData.PxToDpi_xxhdpi(100), 0, 0);
		lpShareRowParams.gravity = Gravity.CENTER_HORIZONTAL;


		LinearLayout shareRow = new LinearLayout(getContext());
		shareRow.setWeightSum(5);
		shareRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(shareRow, lpShareRowParams);

		/* 分享行 微信朋友圈 */
		LinearLayout.LayoutParams weixinfcircleLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		weixinfcircleLp.weight = 1;
		BeautifyItemView weixinfcircleBtn = new BeautifyItemView(getContext(),
				R.drawable.ic_save_pic_weixinfriend,
				R.drawable.ic_save_pic_weixinfriend);
		weixinfcircleBtn.setId(R.id.share_weixincircle);
		weixinfcircleBtn.setTipText(getContext().getString(
				R.string.Moments));
		weixinfcircleBtn.setTipVisible(false);
		weixinfcircleBtn.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		weixinfcircleBtn.setOnTouchListener(clickListener);
		shareRow.addView(weixinfcircleBtn, weixinfcircleLp);

		/* 分享行 微信朋友 */
		BeautifyItemView weixinfriend = new BeautifyItemView(getContext(),
				R.drawable.ic_save_pic_weixin,
				R.drawable.ic_save_pic_weixin);
		weixinfriend.setId(R.id.share_weixinfriend);
		weixinfriend.setTipText(getContext().getString(
				R.string.Wechat));
		weixinfriend.setTipVisible(false);
		weixinfriend.setOnTouchListener(clickListener);
		weixinfriend.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		LinearLayout.LayoutParams weixinfriendParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		weixinfriendParams.weight = 1;
		shareRow.addView(weixinfriend, weixinfriendParams);

		/* 分享行 sina */
		BeautifyItemView sina = new BeautifyItemView(getContext(),
				R.drawable.ic_save_pic_sina,
				R.drawable.ic_save_pic_sina);
		sina.setId(R.id.share_sina);
		sina.setTipText(getContext().getString(R.string.Sina));
		sina.setTipVisible(false);
		sina.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		sina.setOnTouchListener(clickListener);
		LinearLayout.LayoutParams sinaParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sinaParams.weight = 1;
		shareRow.addView(sina, sinaParams);

		/* 分享行 QQ空间 */
		BeautifyItemView qqzone = new BeautifyItemView(getContext(),
				R.drawable.ic_save_pic_qqzone,
				R.drawable.ic_save_pic_qqzone);
		qqzone.setId(R.id.share_qqzone);
		qqzone.setTipText(getContext().getString(
				R.string.QQZone));
		qqzone.setTipVisible(false);
		qqzone.setTextMargin(ShareData.PxToDpi_xxhdpi(20));
		qqzone.setOnTouchListener(clickListener);
		LinearLayout.LayoutParams qqzoneParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		qqzoneParams.weight = 1;
		shareRow.addView(qqzone, qqzoneParams);

		/* 分享行 QQ */
		BeautifyItemView qq = new BeautifyItemView(getContext(),
				R.drawable.ic_save_pic_qq,
				R.drawable.ic_save_pic_qq);
		qq.setId(R.id.share_qq);
		qq.setTipText(getContext().getString(
				R.string.QQ));
		qq.setTipVisible(false);
		qq.setOnTouchListener(clickListener);
		LinearLayout.LayoutParams qqParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		qqParams.weight = 1;
		shareRow.addView(qq, qqParams);

		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(2));
		dividerParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(20);
		dividerParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(20);
		dividerParams.topMargin = ScreenScaleUtils.scaleByHeight1920(66);
		divider = new View(getContext());
		divider.setBackgroundColor(getResources().getColor(R.color.white_6));
		root.addView(divider, dividerParams);

		actionRow = new LinearLayout(getContext());
		actionRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		actionParams.setMargins(0, ShareData.PxToDpi_xxhdpi(50), 0, 0);
		root.addView(actionRow, actionParams);

		LinearLayout.LayoutParams reportParams = new LinearLayout.LayoutParams(
				ShareData.m_screenWidth / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		BeautifyItemView reportBtn = new BeautifyItemView(getContext(),
				R.drawable.ic_report,
				R.drawable.ic_delete);
		reportBtn.setId(R.id.btn_report);
		reportBtn.setTipText(getContext().getString(R.string.report));
		reportBtn.setTipVisible(false);
		reportBtn.setOnTouchListener(clickListener);
		actionRow.addView(reportBtn, reportParams);

		/* 关闭分享面板的按钮 */
		LinearLayout.LayoutParams shareCloseParams = new LinearLayout.LayoutParams(
				ShareData.PxToDpi_xxhdpi(300),
				ShareData.PxToDpi_xxhdpi(117));
		shareCloseParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		ImageView close = new ImageView(getContext());
		close.setId(R.id.iv_closeShare);
		close.setImageResource(R.drawable.ic_share_close);
		ThemeColors.applyBlackTint(getContext(),close);
		close.setOnTouchListener(clickListener);
		root.addView(close, shareCloseParams);
	}

	/**
	 * The share menu is registered as the slide content before contentLayout is added, so the
	 * content is drawn over the menu and moved as the slider view.
	 */
	private void initViews()
	{
		//整个布局
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// On notched screens the whole page starts below the real status bar.
		layoutParams.topMargin = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
		sliderLayout = new SlidingLayout(getContext());
		sliderLayout.setSliderListener(sliderListener);
		addView(sliderLayout, layoutParams);

		//分享菜单
		buildShareMenu();
		RelativeLayout.LayoutParams paramsTemp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTemp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sliderLayout.setSlideContent(shareMenuLayout, 0, paramsTemp, 0);
		//页面
		buildContentView();
		RelativeLayout.LayoutParams paramsTemp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		sliderLayout.addView(contentLayout, paramsTemp2);
		sliderLayout.setSliderView(contentLayout);
	}
	//保存这次选择的构图线id
	private void saveSelection() {
		AppUserMode datumEnum = SettingStorage.getAppUserMode();
		int themeId = this.themeId;
		int g_id = isValidIndex(lines, position) ? lines.get(position).m_id : -1;
		CameraConfig.setBelrinorTid(themeId, datumEnum);
		CameraConfig.setBelrinorId(g_id, datumEnum);
		CameraConfig.getInstance().Save(getContext());
	}
	//点击方法
	private void toggleExpand() {
		centerX  = viewPager.getWidth()/2;
		centerY = viewPager.getHeight()/2;
		if(reverseAnim == null)
		{
			//点击大图构图线变换的动画点击大图展开
			initReverseAnimation();
		}

		if(forwardAnim == null)
		{
			initForwardAnimation();
		}
		// A tap during any stage of a flip is ignored rather than queued.
		if(animating)
		{
			return;
		}
		if(reverseAnim.hasStarted() && !reverseAnim.hasEnded())
		{
			return;
		}
		if(forwardAnim.hasStarted() && !forwardAnim.hasEnded())
		{
			return;
		}
		if(expanded)
		{
			viewPager.startAnimation(forwardAnim);
		}
		else
		{
			viewPager.startAnimation(reverseAnim);
		}
		expanded = !expanded;
	}

	/**
	 * Opens the camera with the current line and a "key_line_to" value of 1.
	 */
	private void selectCurrentLine() {
		// 用户选中某一个构图线之后返回
		notifySelect(1);
	}

	//设置数据
	@SuppressWarnings("unchecked")
	@Override
	public void SetData(HashMap<String, Object> params) {
		if (params != null) {
			ArrayList<BelriNorRes> settingRes = null;
			Object o = params.get("key_res_data");
			if (o != null && o instanceof ArrayList) {
				settingRes = (ArrayList<BelriNorRes>) o;
			}
			int themePosition = -1;
			o = params.get("key_theme_position");
			if (o != null && o instanceof Integer) {
				themePosition = (Integer) o;
			}
			int position = -1;

			o = params.get("key_position");
			if (o != null && o instanceof Integer) {
				position = (Integer) o;
			}

			o = params.get("key_is_can_delete_line");
			if (o != null && o instanceof Boolean) {
				canDeleteLine = (Boolean) o;
			}
			if (themePosition != -1 && position != -1) {
				themeId = BelriNorCache.getThemeIdAt(themePosition);
				this.position = position;
			} else {
				// 取设置中保存的themeId和positionid
				int[] tids = CameraConfig.getBelrinorIds(SettingStorage.getAppUserMode());
				if (tids != null) {
					themeId = tids[0];
					if (tids[0] < 0) {
						this.position = 0;
						themePosition = 0;
					} else {
						themePosition = BelriNorCache.indexOfThemeId(tids[0]);
						this.position = tids[1] < 0 ? 0 : BelriNorCache.indexOfBelriNorId(themePosition, tids[1]);
					}
				}
			}

			// A non-empty "key_res_data" list wins. Otherwise the lines of the theme group are
			// read from the cache under the theme index as a string, e.g. "0". When neither
			// applies, `lines` keeps its old content.
			if (settingRes != null && settingRes.size() > 0) {
				lines.clear();
				lines.addAll(settingRes);
			} else if (themePosition != -1) {
				lines.clear();
				// This local list shadows the field; the copy goes into this.lines.
				ArrayList<BelriNorRes> lines = BelriNorCache.teachLinesByGroup.get(String.valueOf(themePosition));
				if (lines != null && !lines.isEmpty()) {
					this.lines.addAll(lines);
				}
			}
			//数据绑定
			adapter = new BigLineViewAdapter(getContext(), lines, this.position);
			adapter.onToggle(canDeleteLine);
			// 绑定数据
			viewPager.setAdapter(adapter);
			// 绑定监听器
			adapter.setListener(itemClickListener);
			// 默认显示点击的item
			viewPager.setCurrentItem(this.position);
			// Selecting item 0 on a fresh adapter leaves the current item unchanged, so
			// onPageSelected does not run and the header is bound here instead.
			if (this.position == 0) {
				bindLine(0);
			}
			// 更新人像
			updatePortrait(lineTipAnimEnabled);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float curX = ev.getRawX();
		float curY = ev.getRawX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = ev.getX();
				touchDownY = ev.getY();

				// A down outside the pager zeroes the stored point, which the `touchDownY != 0`
				// test on ACTION_UP then rejects.
				if (!MediaUtils.isTouchInsideView(viewPager, touchDownX, touchDownY)) {
					touchDownX = 0;
					touchDownY = 0;
				}
				break;

			case MotionEvent.ACTION_MOVE:

				break;

			case MotionEvent.ACTION_UP:
				if (expanded && Math.abs(touchDownX - ev.getX()) < 20 && Math.abs(touchDownY - ev.getY()) < 20 && touchDownY != 0) {
					toggleExpand();
				}
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBack();
				return true;
		}
		return super.onActivityKeyDown(keyCode, event);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (Activity.RESULT_OK == resultCode) {
					ToastUtil.show(getContext().getApplicationContext(), "分享成功", 0);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					ToastUtil.show(getContext().getApplicationContext(), "取消分享", 0);
				}
				break;
		}
		return true;
	}

	@Override
	public void onBack() {
		if (menuOpen) {
			setMenuOpen(false);
		} else {
			returnResult();
		}
	}

	@Override
	public void onClose() {
		super.onClose();
		// After this, lines and params are null; isValidIndex treats a null list as invalid.
		BeautyStat.onPageEndByRes(this.getContext(), R.string.构图线大图页);
		this.lines = null;
		this.params = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the status and navigation bars again each time the window regains focus.
		if (hasFocus) {
			applyNavVisibility(View.GONE);
		}
	}

	//分享数据
	private void shareLine(int channel) {
		pendingShareChannel = channel;
		if (!MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext())) {
			ToastUtil.show(getContext(), getContext().getString(R.string.network_worse), 0);
			return;
		}
		// Like notifySelect and saveSelection, this path checks that position indexes into lines
		// first.
		BelriNorRes lineRes = isValidIndex(lines, position) ? lines.get(position) : null;
		if (lineRes != null && lineRes.getCover() != null) {
			String cover = lines.get(position).getCover();
			//设置GLide
			Glide.with(getContext()).asBitmap().load(cover).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new CustomTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					if (channel != pendingShareChannel) {
						//每次保证只有最新的分享请求被处理
						return;
					}
					// An empty path from savePoster ends the share without any message.
					String SHARE_IMAGE_PATH = ShareImageUtils.savePoster(getContext(), resource);

					if (!TextUtils.isEmpty(SHARE_IMAGE_PATH)) {
						ShareInfo shareInfo = new ShareInfo();
						shareInfo.share_content = "使用此构图线，即可简单方便地拍出如“示例图”般的照片。更有“自拍、他拍、情侣、闺蜜、生活、男友”等更多分类模板等你使用！";
						shareInfo.invite_page_url = ShareConfig.shareAppUrl;
						shareInfo.share_img = SHARE_IMAGE_PATH;
						shareInfo.share_channel = channel;
						shareInfo.isVideo = false;
						ShareDialogView.startShareIntent(getContext(), shareInfo, 1);
					}
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			});
		}
	}

	//通知改变
	private void notifySelect(int lineTo) {
		if (isValidIndex(lines, position)) {
			BelriNorRes line = lines.get(position);
			params.clear();
			params.put("key_line_to", lineTo);
			params.put("key_select_line", line);
			site.openCamera(getContext(), params);
		}
	}

	/**
	 * Records the page index and fills the author header. A missing user info hides both the name
	 * and the avatar, and an empty avatar URL hides only the avatar. The header height is
	 * re-measured after the action row's visibility changes.
	 */
	private void bindLine(int position) {
		this.position = position;

		BelriNorRes.UserInfo userinfo = isValidIndex(lines, this.position) ? lines.get(this.position).getUserInfo() : null;
		if (userinfo != null) {
			userNameView.setVisibility(VISIBLE);
			userNameView.setText(userinfo.getUserName());

			if (!TextUtils.isEmpty(userinfo.getUserPic())) {
				userAvatar.setVisibility(VISIBLE);
				GlideImageLoader.loadImage(this.getContext(), userAvatar, userinfo.getUserPic(), R.drawable.ic_man_empty);
			} else {
				userAvatar.setVisibility(INVISIBLE);
			}
		} else {
			userNameView.setVisibility(INVISIBLE);
			userAvatar.setVisibility(INVISIBLE);
		}
		if (isActionsShown()) {
			actionRow.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			sliderLayout.observeHeaderHeight();
		} else {
			actionRow.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			sliderLayout.observeHeaderHeight();
		}
	}

	private void updatePortrait(boolean animated) {
		if (animated && canShowPortrait()) {
			if (portraitWidget == null) {
				// Lifts the pulse above the bottom bar. Take half the space left after the status
				// bar (on notched screens), a 114 header, the 144 bottom bar and a width×4/3
				// image, then add 24 and 144. For example, if the scale helpers return their input
				// on a 1080x1920 screen without a notch: (1920-114-144-1440)/2 = 111, and
				// 111+24+144 = 279.
				int bottomMargin = ((ShareData.m_screenRealHeight - (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0) - ScreenScaleUtils.scaleByHeight1920(114) - ScreenScaleUtils.scaleByHeight1920(144) - (int) (ShareData.m_screenRealWidth * 1.3333334f)) / 2) + ScreenScaleUtils.scaleByHeight1920(24) + ScreenScaleUtils.scaleByHeight1920(144);
				portraitWidget = new PulseView(getContext(), ScreenScaleUtils.scaleByWidth1080(60), ScreenScaleUtils.scaleByWidth1080(30));
				RelativeLayout.LayoutParams lpParms3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lpParms3.leftMargin = ScreenScaleUtils.scaleByWidth1080(34);
				lpParms3.bottomMargin = bottomMargin;
				lpParms3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentLayout.addView(portraitWidget, lpParms3);
			}
			portraitWidget.setVisibility(View.VISIBLE);
			// Runs on every call with `animated` true, including repeated calls when the widget
			// already exists.
			portraitWidget.startPulse();
		} else {
			if (portraitWidget != null) {
				portraitWidget.stopPulse();
				portraitWidget.setVisibility(View.GONE);

			}
		}
	}

	private boolean canShowPortrait() {
		return true;
	}
	//验证下标是否在列表范围内
	private boolean isValidIndex(ArrayList list, int p) {
		return list != null && p >= 0 && p < list.size();
	}

	private void applyNavVisibility(int vis) {
		int flag = ShareData.showOrHideStatusAndNavigation(getContext(),
				vis == View.VISIBLE,
				navFlag,
				vis == View.VISIBLE,
				ShareData.m_HasNotch);
		// Only the first hide stores the returned flag; later calls pass that stored flag back to
		// the helper.
		if (navFlag == -1 && vis == View.GONE) {
			navFlag = flag;
		}
	}

	/**
	 * 切换分享面板。
	 *
	 * @param open 开、关
	 */
	private void setMenuOpen(boolean open) {
		if (menuOpen != open) {
			if (open) {
				sliderLayout.setSliderOpen(true, 300);
			} else {
				sliderLayout.setSliderOpen(false, 300);
			}
			menuOpen = open;
		}
	}
}
