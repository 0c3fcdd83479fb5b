/*
 * Feeds a ViewPager with tutorial pages built from a list of BelriNorRes items, and reuses page
 * views that destroyItem puts into recycledViews. instantiateItem builds or reuses a
 * RelativeLayout whose tag holds an ItemHolder, tags it with its position, and passes it to
 * bindItem. bindItem fills either a picture page (mode 0: cover, tags, star difficulty and page
 * indicator) or a prompt page (five prompts and a picture), and both use the holder's spinner as
 * the Glide placeholder. updatePreloadPositions records the current page's neighbours and triggers
 * notifyDataSetChanged; getItemPosition then keeps only those pages and lets the others be
 * destroyed and rebuilt.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.camera21lite.R;
import com.elnenor.camera.widget.LineIntroView;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import app.belrinor.BelriNorCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 教程页面适配器V2
 * 使用CircularProgressDrawable作为加载占位图，每个Item持有自己的加载动画
 */
public class MyPagerAdapterV2 extends PagerAdapter
{
	/**
	 * Used for every view built in createItemView and the indicators, and for colour resources;
	 * the ItemHolder spinner takes the container's context instead.
	 */
	private Context    context;
	/**
	 * Page views released by destroyItem and already detached from the pager; instantiateItem
	 * takes them from the front, so they are reused in the order they were released.
	 */
	private LinkedList<View>      recycledViews;
	/**
	 * The adapter's own copy of the data, never reassigned, so setItems changes its contents
	 * without touching the caller's list.
	 */
	private ArrayList<BelriNorRes> items = new ArrayList<>();

	/**
	 * 预加载的位置列表
	 */
	private ArrayList<Integer> preloadPositions;

	/**
	 * 预加载范围，指定 position 前后各取几页，默认值为 1
	 */
	private int preloadRange = 1;

	public MyPagerAdapterV2(Context context)
	{
		super();
		this.context = context;
		recycledViews = new LinkedList<>();
	}

	// =========================================================================
	// 数据管理
	// =========================================================================

	public void setItems(ArrayList<BelriNorRes> belriNorResArray)
	{
		// Clearing before copying means a null argument leaves an empty adapter;
		// notifyDataSetChanged makes the pager call getItemPosition on each page, and any page not
		// listed for preload is rebuilt.
		items.clear();
		if(belriNorResArray != null)
		{
			items.addAll(belriNorResArray);
		}
		notifyDataSetChanged();
	}

	public BelriNorRes getItem(int position)
	{
		if(isValidPosition(position))
		{
			return items.get(position);
		}
		return null;
	}

	public boolean isValidPosition(int position)
	{
		return position >= 0 && position < getCount();
	}

	/**
	 * Builds the list of pages that getItemPosition keeps in place: up to preloadRange pages
	 * before currentPosition, nearest first, then up to preloadRange pages after it. With
	 * currentPosition 5, preloadRange 2 and 7 items, the list is [4, 3, 6], because 7 is out of
	 * range. An invalid currentPosition changes nothing and sends no notification.
	 */
	public void updatePreloadPositions(int currentPosition)
	{
		if(isValidPosition(currentPosition))
		{
			if(preloadPositions == null)
			{
				preloadPositions = new ArrayList<>();
			}
			else
			{
				preloadPositions.clear();
			}

			for(int i = 0; i < preloadRange; i++)
			{
				int prevPos = currentPosition - 1 - i;
				if(isValidPosition(prevPos))
				{
					preloadPositions.add(prevPos);
				}
			}

			for(int i = 0; i < preloadRange; i++)
			{
				int nextPos = currentPosition + 1 + i;
				if(isValidPosition(nextPos))
				{
					preloadPositions.add(nextPos);
				}
			}

			// The current page is never added to the list, so this notification rebuilds it along
			// with every page outside the range.
			notifyDataSetChanged();
		}
	}

	public void setPreloadRange(int preloadRange)
	{
		// Values below 1 become 1, so 0 or -3 still keep one neighbour on each side.
		if(preloadRange < 1)
		{
			this.preloadRange = 1;
			return;
		}
		this.preloadRange = preloadRange;
	}

	// =========================================================================
	// PagerAdapter 核心方法
	// =========================================================================

	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	/**
	 * A shared scratch field that createItemView and instantiateItem overwrite on every call; it
	 * refers to the page being built or reused only during one instantiateItem call.
	 */
	private RelativeLayout itemLayout;

	/**
	 * 创建并配置 item 视图，优先复用已回收的视图
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		// A new holder, and with it a new spinner, is built on every call; when a recycled view is
		// reused, this holder is dropped in favour of the one stored in the view's tag.
		ItemHolder holder = new ItemHolder(container.getContext());
		if(recycledViews.size() == 0)
		{
			itemLayout = (RelativeLayout) createItemView(holder);
			itemLayout.setTag(holder);
		}
		else
		{
			itemLayout = (RelativeLayout) recycledViews.removeFirst();
			// A recycled view whose first child is an LRecyclerView is not reused: a fresh page is
			// built, and that recycled view stays out of the pool.
			if(itemLayout.getChildAt(0) instanceof LRecyclerView)
			{
				itemLayout = (RelativeLayout) createItemView(holder);
				itemLayout.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) itemLayout.getTag();
			}
		}
		// getItemPosition reads this tag to decide whether the page survives notifyDataSetChanged.
		itemLayout.setTag(R.id.tag_line_pos, position);
		bindItem(holder, position);
		// A view can only be added when it has no parent, which is why destroyItem detaches views
		// before pooling them.
		container.addView(itemLayout);
		return itemLayout;
	}


	/**
	 * 预加载列表中的页面保持不变，其余页面重新创建
	 */
	@Override
	public int getItemPosition(@Nullable Object object)
	{
		// Each matching preload entry is consumed once. With preloadPositions [4, 3, 6], a page
		// tagged 3 stays in place and the list becomes [4, 6]. A page tagged 5, or one with no
		// Integer tag, gets POSITION_NONE, so the pager destroys it and calls instantiateItem
		// again.
		if(object instanceof View)
		{
			View child = (View) object;
			Object tag = child.getTag(R.id.tag_line_pos);
			int position = getIntTag(tag, -1);
			if(position != -1 && preloadPositions != null)
			{
				int preloadIndex = preloadPositions.indexOf(position);
				if(preloadIndex >= 0)
				{
					preloadPositions.remove(preloadIndex);
					return POSITION_UNCHANGED;
				}
			}
		}
		return POSITION_NONE;
	}


	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// instantiateItem returns the page view itself, so comparing identity is enough.
		return view == object;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		if(object != null)
		{
			View child = (View) object;
			Object tag = container.getTag();
			if(tag != null && tag instanceof ItemHolder)
			{
				((ItemHolder) tag).stopLoading();
			}
			// Removing the view before pooling it lets instantiateItem add it to a container
			// again; clearDisappearingChildren drops any views still held for a removal animation.
			container.removeView(child);
			container.clearDisappearingChildren();
			recycledViews.add(child);
		}
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return null;
	}

	// =========================================================================
	// ViewHolder
	// =========================================================================

	public final class ItemHolder
	{
		/**
		 * Holder fields are filled once by createItemView and travel with the page view through
		 * its tag; lineShowLayout is the picture page's frame, sized there to 922 by 1229 design
		 * pixels.
		 */
		public FrameLayout lineShowLayout;
		public ImageView lineShowImage;
		public TextView tipText1;
		public TextView tipText2;
		public LinearLayout takePicTipLayout;
		public LinearLayout degreeLayout;
		public LinearLayout starLayout;
		public LinearLayout pageIndicator;
		public TextView degreeText;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public ImageView starArrow;
		public ImageView backImage;
		public FrameLayout introductionLayout;
		public LinearLayout infoLayout;
		public ImageView radarImage;
		public TextView prompt1;
		public TextView prompt2;
		public TextView prompt3;
		public TextView prompt4;
		public TextView prompt5;

		/**
		 * 每个Item独立持有CircularProgressDrawable，用作图片加载占位图
		 */
		public CircularProgressDrawable loadingDrawable;
		/**
		 * A Glide transformation that rounds the loaded bitmap's corners with a 6-pixel radius,
		 * shared by both page modes.
		 */
		public RoundedCorners           roundedCorners;

		public ItemHolder(Context context)
		{
			// 创建白色加载圆圈
			loadingDrawable = new LoadingDrawable(this, context, MyPagerAdapterV2.this, context);
			// Sizes are given for a 1080-pixel-wide design and scaled to the screen: a radius of
			// 42 and a stroke of 5.
			loadingDrawable.setCenterRadius(ScreenScaleUtils.scaleByWidth1080(42));
			loadingDrawable.setStrokeWidth(ScreenScaleUtils.scaleByWidth1080(5));
			loadingDrawable.setColorSchemeColors(Color.WHITE);
			roundedCorners = new RoundedCorners(6);
		}

		/**
		 * 开启加载动画
		 */
		public void startLoading()
		{
			// Starting only when the spinner is idle means repeated binds leave a running
			// animation alone.
			if(loadingDrawable != null && !loadingDrawable.isRunning())
			{
				loadingDrawable.start();
			}
		}

		/**
		 * 停止加载动画
		 */
		public void stopLoading()
		{
			if(loadingDrawable != null && loadingDrawable.isRunning())
			{
				loadingDrawable.stop();
			}
		}
	}

	// =========================================================================
	// View 创建
	// =========================================================================

	private ViewGroup createItemView(ItemHolder holder)
	{
		// Builds one page by placing a LineIntroView inside a new RelativeLayout and looking up
		// its views into the holder; it also assigns the shared itemLayout field and returns that
		// same layout.
		itemLayout = new RelativeLayout(context);
		// The page fills the width and is 1229 pixels tall on a 1920-pixel-high design, scaled to
		// the screen.
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(1229));
		View entView = new LineIntroView(context);

		holder.lineShowLayout = entView.findViewById(R.id.fl_line_show);
		// The frame's existing layout params are changed in place before the page is attached, so
		// the new size takes effect at the first layout.
		FrameLayout.LayoutParams aParams = (FrameLayout.LayoutParams) holder.lineShowLayout.getLayoutParams();
		aParams.width = ScreenScaleUtils.scaleByWidth1080(922);
		aParams.height = ScreenScaleUtils.scaleByHeight1920(1229);

		holder.lineShowImage = entView.findViewById(R.id.iv_line_show);
		holder.takePicTipLayout = entView.findViewById(R.id.ll_takepic_tip);
		holder.tipText1 = entView.findViewById(R.id.tv_takepic_tip_1);
		holder.tipText2 = entView.findViewById(R.id.tv_takepic_tip_2);

		holder.degreeLayout = entView.findViewById(R.id.ll_line_degree);
		holder.starLayout = entView.findViewById(R.id.ll_line_star);
		holder.degreeText = entView.findViewById(R.id.tv_line_degree);
		holder.star1 = entView.findViewById(R.id.iv_line_star_1);
		holder.star2 = entView.findViewById(R.id.iv_line_star_2);
		holder.star3 = entView.findViewById(R.id.iv_line_star_3);
		holder.star4 = entView.findViewById(R.id.iv_line_star_4);
		holder.star5 = entView.findViewById(R.id.iv_line_star_5);
		holder.starArrow = entView.findViewById(R.id.iv_line_star_arrow);
		holder.pageIndicator = entView.findViewById(R.id.ll_page_indicator);
		holder.backImage = entView.findViewById(R.id.iv_line_back);
		holder.introductionLayout = entView.findViewById(R.id.fl_line_introduction);
		holder.infoLayout = entView.findViewById(R.id.ll_info);
		holder.radarImage = entView.findViewById(R.id.iv_line_radar);
		// The radar image is tinted once when the page is built, not on every bind.
		ImageUtils2.setImageColorFilter(context, holder.radarImage, Color.parseColor("#5981e9"));
		holder.prompt1 = entView.findViewById(R.id.tv_1);
		holder.prompt2 = entView.findViewById(R.id.tv_2);
		holder.prompt3 = entView.findViewById(R.id.tv_3);
		holder.prompt4 = entView.findViewById(R.id.tv_4);
		holder.prompt5 = entView.findViewById(R.id.tv_5);
		itemLayout.addView(entView, layoutParams);

		return itemLayout;
	}

	// =========================================================================
	// 数据绑定
	// =========================================================================

	private void bindItem(ItemHolder holder, int position)
	{
		// A position with no item returns before the spinner starts, leaving the page as it was.
		BelriNorRes belriNorRes = getItem(position);
		if(belriNorRes == null)
		{
			return;
		}

		// 每次绑定开始加载动画
		holder.startLoading();

		// Mode 0 is the picture page and any other mode shows the prompt page; each branch hides
		// the other branch's layout at its end.
		if(belriNorRes.mode == 0)
		{
			bindRatioStyle(holder, position);
			bindIndicator(holder, position);

			String ent_img = belriNorRes.getCover();
			RequestBuilder<Bitmap> builder = Glide.with(holder.lineShowImage.getContext())
				.asBitmap().load(ent_img)
				.transform(holder.roundedCorners);
			// The holder's spinner shows until the cover bitmap arrives, and the bitmap is rounded
			// by the holder's RoundedCorners.
			builder.placeholder(holder.loadingDrawable)
				.into(holder.lineShowImage);

			// At most two tags are shown. tipText2 shows only when the list has exactly two, so a
			// single tag hides it and an empty or null list hides both.
			if(belriNorRes.getTags() != null && belriNorRes.getTags().size() >= 1)
			{
				holder.tipText1.setText(belriNorRes.getTags().get(0).getContent());
				holder.tipText1.setVisibility(View.VISIBLE);
				if(belriNorRes.getTags().size() == 2)
				{
					holder.tipText2.setText(belriNorRes.getTags().get(1).getContent());
					holder.tipText2.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tipText2.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.tipText1.setVisibility(View.GONE);
				holder.tipText2.setVisibility(View.GONE);
			}

			// The difficulty string is read as a star count. "3" shows stars 0 to 2 and hides 3
			// and 4; 5 or more shows all; 0 or less hides all; a non-numeric string throws
			// NumberFormatException. With no difficulty, the degree and star views keep whatever a
			// previous bind left.
			if(belriNorRes.getDifficulty() != null)
			{
				int star = Integer.parseInt(belriNorRes.getDifficulty());
				holder.degreeLayout.setVisibility(View.VISIBLE);
				for(int i = 0; i < 5; i++)
				{
					if(i < star)
					{
						holder.starLayout.getChildAt(i).setVisibility(View.VISIBLE);
					}
					else
					{
						holder.starLayout.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}

			holder.backImage.setVisibility(View.GONE);
			holder.introductionLayout.setVisibility(View.GONE);
			holder.lineShowLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			ArrayList<BelriNorRes.LinePrompt> prompts = belriNorRes.getPrompts();
			// Prompt texts are set only when there are at least five; with fewer, the five text
			// views keep their earlier text.
			if(prompts != null && prompts.size() >= 5)
			{
				holder.prompt1.setText(prompts.get(0).getContent());
				holder.prompt2.setText(prompts.get(1).getContent());
				holder.prompt3.setText(prompts.get(2).getContent());
				holder.prompt4.setText(prompts.get(3).getContent());
				holder.prompt5.setText(prompts.get(4).getContent());
			}
			String promptPic = belriNorRes.getPromptPic();
			RequestBuilder<Bitmap> builder = Glide.with(holder.radarImage.getContext())
				.asBitmap().load(promptPic)
				.transform(holder.roundedCorners);
			// DiskCacheStrategy.AUTOMATIC lets Glide choose what to keep in its disk cache for
			// this picture.
			builder.placeholder(holder.loadingDrawable)
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
				.into(holder.radarImage);
			holder.backImage.setVisibility(View.VISIBLE);
			holder.introductionLayout.setVisibility(View.VISIBLE);
			holder.lineShowLayout.setVisibility(View.GONE);
		}
	}

	private void bindRatioStyle(ItemHolder holder, int position)
	{
		// "1:1" and "3:4" each get their own margin, tag colours and degree-text colour; any other
		// converted ratio leaves all three as a previous bind set them.
		BelriNorRes belriNorRes = getItem(position);
		if(belriNorRes != null)
		{
			String _ratio = BelriNorRes.ConvertRatio(belriNorRes.getRatio());
			int tagsSize = belriNorRes.getTags() != null ? belriNorRes.getTags().size() : 0;
			setBottomMargin(holder, _ratio);
			applyTagStyle(holder, _ratio, tagsSize);
			if("1:1".equals(_ratio))
			{
				holder.degreeText.setTextColor(Color.BLACK);
			}
			else if("3:4".equals(_ratio))
			{
				holder.degreeText.setTextColor(Color.WHITE);
			}
		}
	}

	// =========================================================================
	// 指示器与样式
	// =========================================================================

	private int getIntTag(Object tagObj, int defaultValue)
	{
		// Returns defaultValue for null or for a tag that is not an Integer, so an untagged view
		// reads as -1 wherever callers pass -1.
		if(tagObj != null && tagObj instanceof Integer)
		{
			return (Integer) tagObj;
		}
		return defaultValue;
	}

	/**
	 * Only "1:1" gets black indicators; "3:4" and every other ratio get white, with the unselected
	 * colour taken from the black_50 or white_50 resource.
	 */
	private int getIndicatorColor(String ratio, boolean isCurrent)
	{
		// 根据 ratio 返回指示器颜色
		if("1:1".equals(ratio))
		{
			return isCurrent ? Color.BLACK : context.getResources().getColor(R.color.black_50);
		}
		else if("3:4".equals(ratio))
		{
			return isCurrent ? Color.WHITE : context.getResources().getColor(R.color.white_50);
		}
		else
		{
			return isCurrent ? Color.WHITE : context.getResources().getColor(R.color.white_50);
		}
	}

	/**
	 * Draws one dot per entry in the item's theme. When pageIndicator's tag shows that the same
	 * theme was drawn last, it only recolours the existing dots and relies on their count still
	 * matching total; otherwise it rebuilds them. With total 4 and currentIndex 2, dot 2 takes the
	 * selected colour and dots 0, 1 and 3 the unselected one.
	 */
	private void drawDotIndicator(ItemHolder holder, int position, int total, int currentIndex, int themePos)
	{
		if(holder == null || holder.pageIndicator == null)
		{
			return;
		}
		// A negative theme or index, an empty theme, or an index past the end leaves the indicator
		// untouched.
		if(themePos < 0 || total == 0 || currentIndex < 0 || currentIndex >= total)
		{
			return;
		}

		// A missing item falls back to the "3:4" colours.
		String ratio = getItem(position) != null
			? BelriNorRes.ConvertRatio(getItem(position).getRatio())
			: "3:4";
		int selectedColor = getIndicatorColor(ratio, true);
		int unselectedColor = getIndicatorColor(ratio, false);

		Object tagObj = holder.pageIndicator.getTag(R.id.tag_theme_pos);
		int lastThemePos = getIntTag(tagObj, -1);
		if(themePos == lastThemePos)
		{
			for(int i = 0; i < total; i++)
			{
				if(i == currentIndex)
				{
					holder.pageIndicator.getChildAt(i).setBackgroundColor(selectedColor);
				}
				else
				{
					holder.pageIndicator.getChildAt(i).setBackgroundColor(unselectedColor);
				}
			}
		}
		else
		{
			holder.pageIndicator.removeAllViews();
			for(int i = 0; i < total; i++)
			{
				ImageView view = new ImageView(context);
				if(i == currentIndex)
				{
					view.setBackgroundColor(selectedColor);
				}
				else
				{
					view.setBackgroundColor(unselectedColor);
				}
				// Each dot is 13 by 13 design pixels, and every dot after the first has a 13-pixel
				// left gap.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(13), ScreenScaleUtils.scaleByHeight1920(13));
				if(i != 0)
				{
					params.leftMargin = ScreenScaleUtils.scaleByWidth1080(13);
				}
				holder.pageIndicator.addView(view, params);
			}
			holder.pageIndicator.setVisibility(View.VISIBLE);
		}
		// Recording the theme lets the next bind of the same theme take the recolouring path
		// instead of rebuilding.
		holder.pageIndicator.setTag(R.id.tag_theme_pos, themePos);
		holder.pageIndicator.setTag(R.id.tag_line_pos, currentIndex);
	}

	/**
	 * Shows the position as two texts, for example "3/" and "12" for currentIndex 2 of 12. For the
	 * theme drawn last, it updates only the left text and both colours, and only when there are
	 * exactly two children; the total text stays as first drawn.
	 */
	private void drawTextIndicator(ItemHolder holder, int position, int total, int currentIndex, int themePos)
	{
		if(holder == null || holder.pageIndicator == null)
		{
			return;
		}
		if(themePos < 0 || total == 0 || currentIndex < 0 || currentIndex >= total)
		{
			return;
		}

		String ratio = getItem(position) != null
			? BelriNorRes.ConvertRatio(getItem(position).getRatio())
			: "3:4";
		int selectedColor = getIndicatorColor(ratio, true);
		int unselectedColor = getIndicatorColor(ratio, false);

		Object tagObj = holder.pageIndicator.getTag(R.id.tag_theme_pos);
		int lastThemePos = getIntTag(tagObj, -1);
		if(themePos == lastThemePos)
		{
			if(holder.pageIndicator.getChildCount() == 2)
			{
				View leftView = holder.pageIndicator.getChildAt(0);
				if(leftView != null && leftView instanceof TextView)
				{
					TextView tv = (TextView) leftView;
					tv.setText(String.valueOf(currentIndex + 1) + "/");
					tv.setTextColor(selectedColor);
				}
				View rightView = holder.pageIndicator.getChildAt(1);
				if(rightView != null && rightView instanceof TextView)
				{
					TextView tv = (TextView) rightView;
					tv.setTextColor(unselectedColor);
				}
			}
		}
		else
		{
			holder.pageIndicator.removeAllViews();
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView leftView = new TextView(context);
			// Both texts use a 12dp size, so they scale with screen density but not with the
			// user's font-size setting.
			leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			leftView.setTextColor(selectedColor);
			leftView.setText(String.valueOf(currentIndex + 1) + "/");
			holder.pageIndicator.addView(leftView, leftParams);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView rightView = new TextView(context);
			rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			rightView.setTextColor(unselectedColor);
			rightView.setText(String.valueOf(total));
			holder.pageIndicator.addView(rightView, rightParams);
			holder.pageIndicator.setVisibility(View.VISIBLE);
		}
		holder.pageIndicator.setTag(R.id.tag_theme_pos, themePos);
	}

	/**
	 * Theme, entry count and index come from BelriNorCache; a negative theme or index makes either
	 * draw method return without changing the indicator.
	 */
	private void bindIndicator(ItemHolder holder, int position)
	{
		BelriNorRes belriNorRes = getItem(position);
		if(belriNorRes != null)
		{
			int themePos = BelriNorCache.indexOfThemeOf(belriNorRes);
			int total = BelriNorCache.getBelriNorCount(themePos);
			int currentIndex = BelriNorCache.indexOfBelriNorId(themePos, belriNorRes.m_id);
			// 超过10条使用文字指示器，否则使用圆点指示器
			if(total > 10)
			{
				drawTextIndicator(holder, position, total, currentIndex, themePos);
			}
			else
			{
				drawDotIndicator(holder, position, total, currentIndex, themePos);
			}
		}
	}

	private void setBottomMargin(ItemHolder holder, String ratio)
	{
		// The cast requires lineShowImage to sit in a FrameLayout. "1:1" lifts the image by 77
		// design pixels, "3:4" removes the margin, and other ratios keep the last margin.
		ViewGroup.LayoutParams aParam = holder.lineShowImage.getLayoutParams();
		FrameLayout.LayoutParams request = (FrameLayout.LayoutParams) aParam;
		if("1:1".equals(ratio))
		{
			request.bottomMargin = ScreenScaleUtils.scaleByHeight1920(77);
		}
		else if("3:4".equals(ratio))
		{
			request.bottomMargin = ScreenScaleUtils.scaleByHeight1920(0);
		}
	}

	private void applyTagStyle(ItemHolder holder, String ratio, int tagsSize)
	{
		// "1:1" gives white text on black and "3:4" gives black text on white; the second tag is
		// styled only when there are exactly two, matching how bindItem shows it.
		if("1:1".equals(ratio))
		{
			if(tagsSize >= 1)
			{
				setTagBackground(holder.tipText1, Color.WHITE, Color.BLACK);
				if(tagsSize == 2)
				{
					setTagBackground(holder.tipText2, Color.WHITE, Color.BLACK);
				}
			}
		}
		else if("3:4".equals(ratio))
		{
			if(tagsSize >= 1)
			{
				setTagBackground(holder.tipText1, Color.BLACK, Color.WHITE);
				if(tagsSize == 2)
				{
					setTagBackground(holder.tipText2, Color.BLACK, Color.WHITE);
				}
			}
		}
	}

	private void setTagBackground(TextView tv, int textColor, int bgColor)
	{
		if(tv != null)
		{
			// An existing ShapeDrawable is recoloured and redrawn in place rather than replaced,
			// so repeated binds of a reused page keep one background; any other background is
			// replaced by a new rounded rectangle of radius 6.
			Drawable background = tv.getBackground();
			if(background instanceof ShapeDrawable)
			{
				ShapeDrawable shapeDrawable = (ShapeDrawable) background;
				shapeDrawable.getPaint().setColor(bgColor);
				shapeDrawable.invalidateSelf();
			}
			else
			{
				tv.setBackground(ShapeDrawables.createRoundRectDrawable(bgColor, 6));
			}
			tv.setTextColor(textColor);
		}
	}

	// =========================================================================
	// 监听
	// =========================================================================

	public void setPageListener(PageListener pageListener)
	{
	}

	public interface PageListener
	{

	}
}
