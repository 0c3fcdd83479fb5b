/*
 * Horizontal row for an expandable entry, with the group view always first. When open, the row
 * holds one sub-item for every extra uri. Opening and closing animate the container's own width
 * between mMinW and mMaxW, and onMeasure forces that width. Sub-views are removed when a close
 * finishes, and setState jumps to either state without animating. setItemInfo must run before
 * addItemViews, which reads the stored info.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemContainer extends LinearLayout
{
	private BaseExAdapter.ItemInfo itemInfo;//数据源
	public boolean isOpen = false;//是否处于展开状态
	public boolean isDoingAnim = false;//是否正在执行展开，合并动画
	public static int DURATION = 200;//动画执行时长
	protected ValueAnimator mValueAnimator;//动画器

	protected int mMaxW;//展开时的最大宽度
	protected int mMinW;//合并时的最小宽度
	protected int mWidth;//当前宽度

	protected AbsExConfig mConfig;//属性配置类
	public BaseGroup mGroupItem;//规整view
	public List<BaseItem> mSubItems;//展开子view

	private AnimationCallBack animationCallBack;//动画回调

	public BaseItemContainer(Context context, AbsExConfig config)
	{
		super(context);
		mConfig = config;
		init();
	}


	protected void init()
	{
		mSubItems = new ArrayList<>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mConfig.def_item_w, mConfig.def_item_h);
		layoutParams.gravity = Gravity.CENTER;
		mGroupItem = initGroupView();
		addView(mGroupItem, layoutParams);

		//设置规整成对象最小的宽度 和 展开时最大的宽度
		mMinW = mConfig.def_item_w;
		mMaxW = mMinW;
		mWidth = mMaxW;

		//创建动画器
		mValueAnimator = new ValueAnimator();
		mValueAnimator.setDuration(DURATION);
		mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mValueAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// isDoingAnim lets onOpen and onClose reverse a running animation instead of
				// restarting it.
				isDoingAnim = true;
				if(isOpen)
				{
					mGroupItem.onOpen();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				isDoingAnim = false;
				// Sub-views are dropped only once a close finishes, so they stay visible while the
				// width shrinks.
				if(!isOpen)
				{   //isOpen是否打开变量，变量的状态判断是否移除View
					removeItemViews();
					mGroupItem.onClose();
				}
				// The callback lasts for one animation only and must be set again before the next
				// one.
				animationCallBack = null;
			}
		});
		mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			//根据动画值更新当前宽度
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				if(animationCallBack != null) animationCallBack.onChange(animation.getAnimatedFraction());
				mWidth = (int)animation.getAnimatedValue();
				requestLayout();
			}
		});
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//根据改变的宽度进行重新测量
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 关闭展开栏，子view隐藏
	 */
	public void onClose()
	{
		if(isOpen)
		{
			isOpen = !isOpen;
			// reverse() runs back from the current point. For example, a close at 40% of an
			// opening returns from there instead of jumping to mMaxW first.
			if(isDoingAnim)
			{
				//动画进行中时从当前状态反向执行
				mValueAnimator.reverse();
			}
			else
			{
				mValueAnimator.setIntValues(mMaxW, mMinW);
				mValueAnimator.start();
			}
		}
	}

	/**
	 * 展开当前这一行选项
	 */
	public void onOpen()
	{
		// This method adds no sub-views itself. They come from addItemViews, which does nothing
		// while isDoingAnim is set.
		if(!isOpen)
		{
			//设置展开
			isOpen = !isOpen;

			if(isDoingAnim)
			{
				//动画进行中时从当前状态反向执行
				mValueAnimator.reverse();
			}
			else
			{
				mValueAnimator.setIntValues(mMinW, mMaxW);
				mValueAnimator.start();
			}
		}
	}


	/*
	 * 添加展开的子view
	 * */
	public void addItemViews()
	{
		if(!isDoingAnim)
		{  //若此时动画不执行，添加ItemViews
			removeItemViews();
			// Index 0 is shown by the group view, so a row with three uris gets two sub-items, for
			// positions 1 and 2.
			for(int i = 1; i < itemInfo.m_uris.length; i++)
			{   //第一个由规整view显示，其余创建子view
				BaseItem subItem = initItemView();
				subItem.SetData(itemInfo, i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mConfig.def_sub_w,mConfig.def_sub_h);
				params.gravity = Gravity.CENTER;
				params.leftMargin = mConfig.def_sub_l;
				params.leftMargin = mConfig.def_sub_l;
				// Left padding goes only on the first sub-item and right padding only on the last,
				// so a single sub-item gets both.
				if(i == 1)params.leftMargin += mConfig.def_sub_padding_l;
				if(i == itemInfo.m_uris.length - 1)params.rightMargin = mConfig.def_sub_padding_r;
				addView(subItem, params);
				mSubItems.add(subItem);
			}
		}
	}


	public void removeItemViews()
	{
		for(int i = 0; i < mSubItems.size(); i++)
		{
			removeView(mSubItems.get(i));
		}
		mSubItems.clear();
	}

	public BaseItem setSelected(int position)
	{
		mGroupItem.onSelected();
		// Position 0 is the group and position n maps to mSubItems[n - 1]. The group is always
		// marked selected, and null is returned for position 0 or any position past the sub-items.
		position--;
		BaseItem item = null;
		for(int i = 0; i < mSubItems.size(); i++)
		{
			if(position == i)
			{
				mSubItems.get(i).onSelected();
				item = mSubItems.get(i);
			}
			else mSubItems.get(i).onUnSelected();
		}
		return item;
	}

	public void setUnSelected()
	{
		mGroupItem.onUnSelected();
		for(int i = 0; i < mSubItems.size(); i++)
		{
			mSubItems.get(i).onUnSelected();
		}
	}


	public void setState(boolean isOpen)
	{
		this.isOpen = isOpen;
		mValueAnimator.cancel();
		if(isOpen)
		{
			mGroupItem.onOpen();
			addItemViews();
			mWidth = mMaxW;
		}
		else
		{
			mGroupItem.onClose();
			removeItemViews();
			mWidth = mMinW;
		}
		requestLayout();
	}

	public void setItemInfo(BaseExAdapter.ItemInfo info, int mCurPressPosition)
	{
		removeItemViews();
		itemInfo = info;
		// Full width is the group plus one slot and gap per sub-item plus both paddings. For
		// example, min 100, three uris, sub width 80, gap 10 and paddings 5 and 5 give 100 + 2*90
		// + 10 = 290.
		mMaxW = mMinW + (itemInfo.m_uris.length - 1) * (mConfig.def_sub_w + mConfig.def_sub_l) + mConfig.def_sub_padding_l +
				mConfig.def_sub_padding_r;
		mGroupItem.SetData(info, mCurPressPosition);
	}

	public abstract BaseGroup initGroupView();

	public abstract BaseItem initItemView();

	//展开 折叠动画回调
	public interface AnimationCallBack
	{
		void onChange(float delta);
	}

	public void setAnimationCallBack(AnimationCallBack callBack)
	{
		animationCallBack = callBack;
	}
}
