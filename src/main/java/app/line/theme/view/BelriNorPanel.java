/*
 * Builds a line-picking panel in code: a white backdrop, a ViewPager of BelriNorRes items, a
 * capture button below it, and a bottom strip with an arrow and a caption. The vertical positions
 * grow by an extra top offset on tall screens. Page changes go to
 * LineThemeListener.onLineSelected, and the capture button reports onLineConfirmed(true). flipTo
 * plays a two-stage 3D rotation of the pager, and at the edge-on midpoint it switches the target
 * item's mode and recentres preloading. The shared animating flag blocks new flips until the
 * second stage ends, and the loading pulse view is created on its first show.
 */
package app.line.theme.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.adapter.MyPagerAdapterV2;
import com.elnenor.camera.widget.GradientPathView;
import com.elnenor.camera.widget.CompositionUseView;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.widget.portrait.PulseView;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.Rotate3dAnimation;

import app.line.theme.LineThemeListener;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Locale;

public class BelriNorPanel extends FrameLayout
{
	private ViewPager pager;

	private MyPagerAdapterV2 adapter;

	private LineThemeListener callback;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private MyPagerAdapterV2.PageListener adapterListener;

	/**
	 * Set by onPageSelected and consumed when the scroll next goes idle, so the mode reset runs
	 * once per page change.
	 */
	private boolean userScrolled;

	/**
	 * Index given to the latest flipTo; the mid-flip mode switch and the idle-scroll reset both
	 * read it.
	 */
	private int currentIndex;
	/**
	 * Initial rotation centre; before each flip, flipTo overwrites centerX and centerY with half
	 * the pager's width and height.
	 */
	private int centerX = ScreenScaleUtils.scaleByWidth1920Ratio(400);
	private int centerY = ScreenScaleUtils.scaleByWidth1920Ratio(400);
	private int cameraDepth = ScreenScaleUtils.scaleByWidth1920Ratio(400);
	/**
	 * Length of each of the two rotation stages in milliseconds, so a whole flip takes about 300
	 * ms.
	 */
	private int animDuration = 150;

	/**
	 * Each is built on the first flip in its direction and reused for later flips.
	 */
	private Rotate3dAnimation rotateInAnimation;
	private Rotate3dAnimation rotateOutAnimation;

	/**
	 * True from the start of a first stage until its second stage ends; while it is set, flipTo
	 * returns false.
	 */
	private boolean animating;

	public CompositionUseView captureButton;
	private PulseView loadingView;

	private FrameLayout seekBarContainer;
	private GradientPathView arrowView;
	private TextView seekBarText;

	private CompositionUseView.OnScreenCapClickListener captureListener;

	/**
	 * Listeners are built first because initViews hands them to the pager, the adapter and the
	 * capture button; in the other order those would be registered as null.
	 */
	public BelriNorPanel(@NonNull Context context)
	{
		super(context);
		initListeners();
		initViews();
	}

	/**
	 * Bottom edge of the seek-bar strip in this panel's coordinates; before layout, top and height
	 * are both 0, so the result is 0.
	 */
	public int getSeekBarBottom()
	{
		return null != seekBarContainer ? (seekBarContainer.getTop() + seekBarContainer.getHeight()) : 0;
	}

	public void release()
	{

	}

	public void setCallback(LineThemeListener callback)
	{
		this.callback = callback;
	}

	public void setData(ArrayList<BelriNorRes> data)
	{
		if (null != adapter)
		{
			adapter.setItems(data);
		}
	}

	/**
	 * When this changes the page, ViewPager calls onPageSelected, so the callback's onLineSelected
	 * fires just as it does for a swipe.
	 */
	public void setLine(int index)
	{
		if (null != pager)
		{
			pager.setCurrentItem(index);
		}
	}

	public void setSeekBarArrowAngle(@FloatRange(from = 0, to = 1) float angle)
	{
		if(null != arrowView)
		{
			arrowView.setProgress(angle);
		}
	}

	public void setSeekBarTextAlpha(@FloatRange(from = 0, to = 1) float alpha)
	{
		if(null != seekBarText)
		{
			seekBarText.setAlpha(alpha);
		}
	}

	public void setSeekBarTextVisible(boolean visible)
	{
		if(null != seekBarText)
		{
			seekBarText.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	private void initListeners()
	{
		if(null == pageChangeListener)
		{
			pageChangeListener = new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					// Records that a page change happened, so the next idle state resets the
					// item's mode.
					userScrolled = true;
					if(null != callback)
					{
						callback.onLineSelected(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					if(state == ViewPager.SCROLL_STATE_IDLE)
					{
						if(userScrolled)
						{
							userScrolled = false;
							if(null != adapter)
							{
								// Once scrolling is at rest after a page change, the item at
								// currentIndex (set only by flipTo) goes back to mode 0 and the
								// pager refreshes; an item already in mode 0 causes no refresh.
								BelriNorRes item = adapter.getItem(currentIndex);
								if(null != item && item.mode != 0)
								{
									adapter.getItem(currentIndex).mode = 0;
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			};
		}

		if(null == adapterListener)
		{
			adapterListener = new MyPagerAdapterV2.PageListener() {};
		}

		if(null == captureListener)
		{
			captureListener = new CompositionUseView.OnScreenCapClickListener(){
				@Override
				public void onScreenCapClicked()
				{
					if(null != callback)
					{
						callback.onLineConfirmed(true);
					}
				}
			};
		}
	}

	private void initRotateInAnimation()
	{
		if (null == rotateInAnimation)
		{
			// First stage of a forward flip turns from 360 to 270 degrees with acceleration;
			// fillAfter holds that pose until the second stage starts.
			rotateInAnimation = new Rotate3dAnimation(360f, 270f, centerX, centerY, cameraDepth, true);
			rotateInAnimation.setDuration(animDuration);
			rotateInAnimation.setFillAfter(true);
			rotateInAnimation.setInterpolator(new AccelerateInterpolator());
			rotateInAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// The second stage is built anew each time, so it uses the centre values
					// current at that moment; it turns from 90 to 0 degrees with deceleration and
					// clears animating when it ends.
					Animation rotateHideAmin = new Rotate3dAnimation(90f, 0f, centerX, centerY, cameraDepth, false);
					rotateHideAmin.setDuration(animDuration);
					rotateHideAmin.setFillAfter(true);
					rotateHideAmin.setInterpolator(new DecelerateInterpolator());
					rotateHideAmin.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}
					});

					// The content changes while the pager is edge-on: the target item moves to
					// mode 1 and preloading recentres on it, and an index the adapter rejects
					// skips both steps.
					if(null != adapter && adapter.isValidPosition(currentIndex))
					{
						adapter.getItem(currentIndex).mode = 1;
						adapter.updatePreloadPositions(currentIndex);
					}
					pager.startAnimation(rotateHideAmin);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	private void initViews()
	{
		// The height/width ratio is rounded to two decimals through a string, and Locale.ENGLISH
		// keeps the decimal mark a '.', which Float.valueOf needs. For example, 2340/1080 = 2.1667
		// gives 2.17, which is at least 2.0, so the screen gets a scaled 60 px top offset.
		// 1920/1080 gives 1.78 and no offset, and 1.996 rounds to 2.00 and counts as tall.
		Locale r = Locale.ENGLISH;
		float temp = 1.0f * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth;
		float value = Float.valueOf(String.format(r, "%.2f", temp).trim());
		int extraTop = 0;
		if(value >= 2.0f)
		{
			extraTop = ScreenScaleUtils.scaleByHeight1920(60);
		}

		View whiteBg = new View(getContext());
		whiteBg.setBackgroundColor(ThemeColors.getWhite());
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgParams.topMargin = extraTop;
		// The bottom margin matches the seek-bar strip's height (the same scaled 162), so the
		// white area stops where the strip begins.
		bgParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(162);
		addView(whiteBg, bgParams);

		pager = new ViewPager(getContext());
		pager.setId(R.id.vp_belriNor);

		adapter = new MyPagerAdapterV2(getContext());
		adapter.setPageListener(adapterListener);
		// The adapter's preload range is set to the pager's current offscreen page limit.
		adapter.setPreloadRange(pager.getOffscreenPageLimit());
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(pageChangeListener);

		LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1080(1229));
		pagerParams.topMargin = extraTop;
		addView(pager, pagerParams);

		captureButton = new CompositionUseView(getContext());
		captureButton.setOnScreenCapClickListener(captureListener);

		LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(138));
		btnParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
		btnParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
		// The capture button sits below the pager and moves down by the same extraTop.
		btnParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(1265) + extraTop;
		addView(captureButton, btnParams);

		seekBarContainer = new FrameLayout(getContext());
		LayoutParams seekBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(162));
		// The strip is pinned to the bottom, and the arrow and caption are stacked vertically and
		// centred inside it.
		seekBarParams.gravity = Gravity.BOTTOM;
		addView(seekBarContainer, seekBarParams);

		LinearLayout seekBarLayout = new LinearLayout(getContext());
		seekBarLayout.setGravity(Gravity.CENTER);
		seekBarLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		seekBarContainer.addView(seekBarLayout, layoutParams);

		arrowView = new GradientPathView(getContext());
		arrowView.setColors(0xFF000000, 0xFFFFFFFF);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.bottomMargin = ShareData.getRealPixel_720P(18);
		seekBarLayout.addView(arrowView, arrowParams);

		seekBarText = new TextView(getContext());
		seekBarText.setText(R.string.more_line);
		seekBarText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		seekBarText.setTextColor(0xFFFFFFFF);
		LinearLayout.LayoutParams seekBarTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBarLayout.addView(seekBarText, seekBarTextParams);
	}

	private void initRotateOutAnimation()
	{
		if (null == rotateOutAnimation)
		{
			rotateOutAnimation = new Rotate3dAnimation(0f, 90f, centerX, centerY, cameraDepth, true);
			rotateOutAnimation.setDuration(animDuration);
			rotateOutAnimation.setFillAfter(true);
			rotateOutAnimation.setInterpolator(new AccelerateInterpolator());
			rotateOutAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					Animation rotateHideAmin = new Rotate3dAnimation(270f, 360f, centerX, centerY, cameraDepth, false);
					rotateHideAmin.setDuration(animDuration);
					rotateHideAmin.setFillAfter(true);
					rotateHideAmin.setInterpolator(new DecelerateInterpolator());
					rotateHideAmin.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}
					});

					if(null != adapter && adapter.isValidPosition(currentIndex))
					{
						adapter.getItem(currentIndex).mode = 0;
						adapter.updatePreloadPositions(currentIndex);
					}
					pager.startAnimation(rotateHideAmin);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	public void setLoadingVisible(boolean visible)
	{
		if(visible)
		{
			if(null == loadingView)
			{
				// Same tall-screen offset test as in initViews.
				Locale r = Locale.ENGLISH;
				float temp = 1.0f * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth;
				float value = Float.valueOf(String.format(r, "%.2f", temp).trim());
				int extraTop = 0;
				if(value >= 2.0f)
				{
					extraTop = ScreenScaleUtils.scaleByHeight1920(60);
				}

				int padding = ScreenScaleUtils.scaleByWidth1080(20);
				// Centres a width of three quarters of the scaled 1229 value across the real
				// screen width, then shifts right by padding.
				int leftMargin = (int) ((ShareData.m_screenRealWidth - ScreenScaleUtils.scaleByWidth1920Ratio(1229) * 3 / 4f) / 2f) + padding;
				int topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(1090) + extraTop;

				loadingView = new PulseView(getContext(), ScreenScaleUtils.scaleByWidth1080(60), ScreenScaleUtils.scaleByWidth1080(30));
				LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				loadingParams.leftMargin = leftMargin;
				loadingParams.topMargin = topMargin;
				addView(loadingView, loadingParams);
			}
			// Later calls reuse this view and only switch its visibility and its pulse.
			loadingView.setVisibility(VISIBLE);
			loadingView.startPulse();
		}
		else
		{
			if(null != loadingView)
			{
				loadingView.stopPulse();
				loadingView.setVisibility(GONE);
			}
		}
	}

	public boolean isPointInPager(float x, float y)
	{
		return MediaUtils.isTouchInsideScreen(pager, x, y);
	}

	/**
	 * Returns false and does nothing while any flip is running; the started/ended checks also
	 * catch a first stage that is still playing. New centre values reach only the animations built
	 * after this point, and with an unlaid-out pager they would be 0,0.
	 */
	public boolean flipTo(int index, boolean forward)
	{
		if (animating)
		{
			return false;
		}
		if (null != rotateInAnimation && rotateInAnimation.hasStarted() && !rotateInAnimation.hasEnded())
		{
			return false;
		}
		if (null != rotateOutAnimation && rotateOutAnimation.hasStarted() && !rotateOutAnimation.hasEnded())
		{
			return false;
		}
		centerX = pager.getWidth() / 2;
		centerY = pager.getHeight() / 2;
		currentIndex = index;
		if (forward)
		{
			initRotateInAnimation();
			pager.startAnimation(rotateInAnimation);
		}
		else
		{
			initRotateOutAnimation();
			pager.startAnimation(rotateOutAnimation);
		}
		return true;
	}

	public boolean isPointInSeekBar(float x, float y)
	{
		return MediaUtils.isTouchInsideScreen(seekBarContainer, x, y);
	}
}
