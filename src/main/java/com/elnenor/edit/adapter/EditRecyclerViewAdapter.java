/*
 * Supplies the tiles for an editing toolbar: each tile is a vertical LinearLayout, built in code,
 * with an icon above a title. The constructor picks one fixed item list by layoutType (0 main, 1
 * adjust, 2 beauty, 3 face type) and uses userMode to vary the list contents. Binding tags each
 * tile with its item's itemId, and the click and long-click handlers pass that id to the
 * registered ItemEventListener. setSelectedItem records one highlighted position that bindItemView
 * tints mid gray, and the drag callbacks reorder or remove entries in the same backing list.
 */
package com.elnenor.edit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.recyclerView.ItemDragHelperCallback;
import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

import java.util.ArrayList;


/**
 * 描述：美颜和调节界面RecyclerView的Adapter
 */

public class EditRecyclerViewAdapter extends RecyclerView.Adapter<EditRecyclerViewAdapter.ItemViewHolder>
		implements ItemDragHelperCallback.ItemMoveListener
{
	/**
	 * Index into items of the highlighted tile, or -1 for none; set by setSelectedItem through
	 * indexOfId and compared against the bound position in bindItemView.
	 */
	private int selectedPosition = -1;
	@NonNull
	private AppUserMode userMode = AppUserMode.female;
	private Context context;
	private int layoutType;

	/**
	 * userMode is assigned before the init call because initMainItems and initBeautyItems read it.
	 * A layoutType outside 0..3 leaves items null, so getItemCount reports 0.
	 */
	public EditRecyclerViewAdapter(@NonNull Context context, @NonNull AppUserMode userMode, int layoutType)
	{
		this.context = context;
		this.layoutType = layoutType;
		this.userMode = userMode;
		if(layoutType == 0)
		{
			initMainItems();
		} else if(layoutType == 1)
		{
			initAdjustItems();
		} else if(layoutType == 2)
		{
			initBeautyItems();
		} else if(layoutType == 3)
		{
			initFaceTypeItems();
		}
	}

	/**
	 * Per-tile data: progress starts equal to value and changes only through setProgress, while
	 * value keeps its construction-time number.
	 */
	public static class AdjustItem
	{
		String title;
		@DrawableRes
		int iconRes;
		int group;//分组类型
		int itemId;//item id
		int value;//当前adjust的值。
		float progress;//当前进度
		boolean enabled = true;
		boolean bold;

		//构造，不带value，默认value为0
		AdjustItem(String title, @DrawableRes int iconRes, int itemId, boolean bold)
		{
			this.title = title;
			this.iconRes = iconRes;
			this.itemId = itemId;
			this.bold = bold;
		}

		//构造
		AdjustItem(String title, @DrawableRes int iconRes, int group, int value, int itemId, boolean bold)
		{
			this.title = title;
			this.iconRes = iconRes;
			this.group = group;
			this.value = value;
			this.progress = value;
			this.itemId = itemId;
			this.bold = bold;
		}

		/**
		 * The only constructor that sets enabled explicitly; the other two keep the default true.
		 */
		AdjustItem(String title, @DrawableRes int iconRes, int group, int value, boolean enabled, int itemId, boolean bold)
		{
			this.title = title;
			this.iconRes = iconRes;
			this.group = group;
			this.value = value;
			this.enabled = enabled;
			this.progress = value;
			this.itemId = itemId;
			this.bold = bold;
		}

		public int getIconRes()
		{
			return iconRes;
		}

		public int getGroup()
		{
			return group;
		}

		public float getProgress()
		{
			return progress;
		}

		public int getItemId()
		{
			return itemId;
		}

		public String getTitle()
		{
			return title;
		}

		public void setProgress(float progress)
		{
			this.progress = progress;
		}

		public int getValue()
		{
			return value;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public void onProgressChanged(float progress)
		{

		}
	}

	//美化
	private void initBeautyItems()
	{
		// Female mode gets five items with ids 0 to 4; male mode gets three with ids 5, 1 and 2;
		// any other mode leaves the list empty. Ids repeat across modes, so callers must match
		// tiles by id rather than by position.
		items = new ArrayList<>();
		if(userMode == AppUserMode.female)
		{
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_beauty), R.drawable.beauty_mei_fu, 11, 0, 0, true));//美肤
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_skin_white), R.drawable.beauty_fu_se, 11, 0, 1, true));//肤色
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_acne), R.drawable.beauty_qu_dou, 5, 0, 2, true));//祛痘
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_slim), R.drawable.beauty_slim, 5, 0, 3, true));//瘦脸
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_bigeye), R.drawable.beauty_big_eye, 11, 0, 4, true));//大眼
		} else if(userMode == AppUserMode.male)
		{
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_face_clean), R.drawable.beauty_male_qing_jie, 11, 0, 5, true));//清洁
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_skin_white), R.drawable.beauty_male_fu_se, 11, 0, 1, true));//肤色
			items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_acne), R.drawable.beauty_qu_dou, 5, 0, 2, true));//祛痘
		}
	}

	//主界面的item
	private void initMainItems()
	{
		// Ids 0 to 4 equal the positions; only the last title depends on userMode.
		items = new ArrayList<>();
		items.add(new AdjustItem(getStringSafe(R.string.edit_clip), R.drawable.ic_clip, 0, false));//剪裁
		items.add(new AdjustItem(getStringSafe(R.string.edit_face), R.drawable.ic_modified_face, 1, false));//脸型
		items.add(new AdjustItem(getStringSafe(R.string.edit_filter), R.drawable.ic_set_filter, 2, false));//滤镜
		items.add(new AdjustItem(getStringSafe(R.string.edit_edit), R.drawable.ic_adjustment, 3, false));//调节
		items.add(new AdjustItem(getStringSafe(userMode == AppUserMode.female ? R.string.edit_heighten : R.string.edit_heighten_male), R.drawable.ic_heighten, 4, false));//拉高
	}

	//脸型的item，就是形状有哪些
	private void initFaceTypeItems()
	{
		// All eight entries share one icon and differ only in title, with ids 0 to 7 matching
		// their positions.
		items = new ArrayList<>();
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_none), R.drawable.beauty_slim, 0, false));//无类型
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_tuoyuan), R.drawable.beauty_slim, 1, false));//椭圆
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_xinxing), R.drawable.beauty_slim, 2, false));//心形
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_fangxing), R.drawable.beauty_slim, 3, false));//方形
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_changfang), R.drawable.beauty_slim, 4, false));//长方
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_lingxing), R.drawable.beauty_slim, 5, false));//菱形
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_yuanxing), R.drawable.beauty_slim, 6, false));//圆形
		items.add(new AdjustItem(getStringSafe(R.string.edit_face_type_jiaoxing), R.drawable.beauty_slim, 7, false));
	}

	/**
	 * Falls back to an empty string when context is null; onCreateViewHolder and bindItemView use
	 * context directly without this guard.
	 */
	private String getStringSafe(@StringRes int res)
	{
		if(context != null)
		{
			return context.getResources().getString(res);
		}
		return "";
	}

	/**
	 * Finds its views by the ids that onCreateViewHolder assigns, since the tile layout is built
	 * in code rather than inflated; both drag callbacks do nothing.
	 */
	static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemDragHelperCallback.DragStateListener
	{
		ImageView icon;
		TextView title;

		ItemViewHolder(View itemView)
		{
			super(itemView);
			icon = itemView.findViewById(R.id.iv_icon);
			title = itemView.findViewById(R.id.tv_title);
		}

		@Override
		public void onDragStarted()
		{

		}

		@Override
		public void onDragFinished()
		{

		}
	}

	/**
	 * The id passed to both callbacks is the AdjustItem itemId stored in the view tag, not the
	 * adapter position.
	 */
	public interface ItemEventListener
	{
		void onItemClick(View view, int id);

		void onItemLongClick(View view, int id);
	}

	private ArrayList<AdjustItem> items;
	private ItemEventListener listener;

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the Integer set in bindItemView, and the cast unboxes it; here it is read
			// before the listener null check.
			int id = (int)v.getTag();
			if(listener != null)
			{
				listener.onItemClick(v, id);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if(listener != null)
			{
				int id = (int)v.getTag();
				listener.onItemLongClick(v, id);
			}
			// Returning false leaves the long press unconsumed, so the view still fires onClick
			// when the finger lifts.
			return false;
		}
	};

	/**
	 * Shrinks the tile to 0.85 scale over 80 ms on press and clears the animation on release,
	 * cancel or outside. Returning false lets the view go on to its own click and long-click
	 * handling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListener = (v, event)->
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				AnimationUtils2.scaleView(v, 1, 0.85f, 80L, true, null);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				v.clearAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
		}
		return false;
	};
	private EditRecyclerViewAdapter()
	{
	}

	@Override
	public int getItemCount()
	{
		// Guards the null list left by an unknown layoutType.
		return items == null ? 0 : items.size();
	}


	/**
	 * The view type is ignored, so every tile shares one structure: 120 units wide on a 1080 base
	 * with full parent height, and an icon of 90 units for the adjust layout or 108 otherwise. The
	 * initial image and text are overwritten on every bind.
	 */
	@Override
	@NonNull
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i)
	{
		LinearLayout.LayoutParams iconParams;
		LinearLayout root = new LinearLayout(group.getContext());
		root.setGravity(Gravity.CENTER);
		root.setOrientation(LinearLayout.VERTICAL);
		RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(
				ScreenScaleUtils.scaleByWidth1080(120),
				ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rlp);
		ImageView icon = new ImageView(group.getContext());
		icon.setId(R.id.iv_icon);
		ThemeColors.applyBlackTint(context,icon);
		icon.setImageResource(R.drawable.ic_clip);
		if(layoutType == 1)
		{
			iconParams = new LinearLayout.LayoutParams(
					ScreenScaleUtils.scaleByWidth1080(90),
					ScreenScaleUtils.scaleByWidth1080(90)
					);
		}else
		{
			iconParams = new LinearLayout.LayoutParams(
					ScreenScaleUtils.scaleByWidth1080(108),
					ScreenScaleUtils.scaleByWidth1080(108)
			);
		}
		root.addView(icon, iconParams);
		TextView title = new TextView(group.getContext());
		title.setId(R.id.tv_title);
		title.setTextColor(ThemeColors.getBlack());
		title.setText(context.getResources().getString(R.string.edit_clip));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		// The title gets LinearLayout.LayoutParams here, which is what lets bindItemView cast its
		// params to that type.
		root.addView(title, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				));
		return new ItemViewHolder(root);

	}

	/**
	 * The touch animation is attached only if a listener exists when the tile is bound, so
	 * setOnItemClickListener must be called before binding for the press effect. Click delivery
	 * itself checks the listener at click time.
	 */
	@Override
	public void onBindViewHolder(@NonNull ItemViewHolder vh, int i)
	{
		bindItemView(i, vh);
		vh.itemView.setOnClickListener(clickListener);
		vh.itemView.setOnLongClickListener(longClickListener);
		if(listener != null)
		{
			vh.itemView.setOnTouchListener(touchListener);
		}
	}

	/**
	 * Removing first and then inserting into the shortened list puts the item exactly at
	 * toPosition; for example, moving 0 to 2 in [A,B,C] gives [B,C,A].
	 */
	@Override
	public void onItemMoved(int fromPosition, int toPosition)
	{
		AdjustItem item = items.get(fromPosition);
		items.remove(fromPosition);
		items.add(toPosition, item);
		notifyItemMoved(fromPosition, toPosition);
	}

	public void onItemSwiped(int position)
	{
		removeItem(position);
	}


	public void setOnItemClickListener(ItemEventListener l)
	{
		listener = l;
	}

	/**
	 * Linear scan that returns the first matching position, or -1 when no item matches or items is
	 * null.
	 */
	private int indexOfId(int itemId)
	{
		if(items != null)
		{
			int index = 0;
			for(AdjustItem item : items)
			{
				if(item.getItemId() == itemId)
				{
					return index;
				}
				++index;
			}
		}
		return -1;
	}

	/**
	 * Selection changes both the icon tint and the title colour; a selected title is bold only
	 * when its item's bold flag is set, which holds for the adjust and beauty lists but never for
	 * the main or face-type lists.
	 */
	private void bindItemView(int position, ItemViewHolder vh)
	{
		LinearLayout.LayoutParams tlp = null;
		AdjustItem item = items.get(position);
		vh.itemView.setTag(item.getItemId());
		vh.icon.setImageResource(item.getIconRes());
		if(selectedPosition == position)
		{
			ImageUtils2.setImageColorFilter(context,vh.icon,ThemeColors.getMidGray());
		}else
		{
			ThemeColors.applyBlackTint(context,vh.icon);
		}
		vh.title.setText(item.getTitle());
		tlp = (LinearLayout.LayoutParams)vh.title.getLayoutParams();
		// Layouts 0 and 1 set the title's top margin, layout 2 sets the icon's top margin instead,
		// and layout 3 changes neither.
		if(layoutType == 0)
		{
			tlp.topMargin = ShareData.PxToDpi_xxhdpi(12);
		}else if(layoutType == 1)
		{
			tlp.topMargin = ShareData.PxToDpi_xxhdpi(17);
		}else if(layoutType == 2)
		{
			LinearLayout.LayoutParams ilp = (LinearLayout.LayoutParams)vh.icon.getLayoutParams();
			ilp.topMargin = ShareData.PxToDpi_xxhdpi(20);

		}
		if(selectedPosition == position)
		{
			vh.title.setTextColor(ThemeColors.getMidGray());
			vh.title.setTypeface(item.bold ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
		} else
		{
			vh.title.setTextColor(ThemeColors.getBlack());
			vh.title.setTypeface(Typeface.DEFAULT);
		}
		// Setting the params again makes the title pick up the changed margin.
		vh.title.setLayoutParams(tlp);
	}


	//调节
	private void initAdjustItems()
	{
		// Ids 0 to 13 match the positions. Entries built with the seven-argument constructor start
		// disabled, and the rest keep enabled true.
		items = new ArrayList<>();
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_brightness), R.drawable.ic_brightness_adjust, 13, 0, false, 0,true));//亮度
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_contrast), R.drawable.ic_contrast_adjust, 13, 0, false, 1,true));//对比度
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_clarity), R.drawable.ic_clarity_adjust, 13, 0, 2,true));//清晰度
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_warm_tones), R.drawable.ic_warmtone_adjust, 13, 0, false, 3,true));//暖色调
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_saturation), R.drawable.ic_saturation_adjust, 13, 0, false, 4,true));//饱和度
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_highlight_color), R.drawable.ic_highlightcolor, 9, 0, 5,true));//高光色
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_shadow_color), R.drawable.ic_shadowcolor, 9, 0, 6,true));//阴影色
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_fade), R.drawable.ic_desalination_adjust, 13, 0, 7,true));//褪色
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_highlight), R.drawable.ic_highlight_adjust, 13, 0, false, 8,true));//高光
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_shadow), R.drawable.ic_shadow_adjust, 13, 0, false, 9,true));//阴影
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_vignette), R.drawable.ic_darkcorners_adjust, 13, 0, 10,true));//暗角
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_blur), R.drawable.ic_liquefaction_adjust, 0, 0, 11,true));//模糊
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_sharpness), R.drawable.ic_sharpness_adjust, 13, 0, 12,true));//锐化
		items.add(new AdjustItem(getStringSafe(R.string.edit_adjust_particles), R.drawable.ic_particles_adjust, 13, 0, 13,true));//颗粒
	}

	//刷新某一项
	public void refreshItem(int position)
	{
		notifyItemChanged(position);
	}

	//设置某一项为被选中状态
	public void setSelectedItem(int itemId)
	{
		int lastSelectedPosition = selectedPosition;
		selectedPosition = indexOfId(itemId);
		if(lastSelectedPosition != -1)
		{
			refreshItem(lastSelectedPosition);
		}
		if(selectedPosition != -1)
		{
			refreshItem(selectedPosition);
		}
	}

	//移除一项
	private void removeItem(int position)
	{
		items.remove(position);
		notifyItemRemoved(position);
	}

	//查询某个item
	public AdjustItem findItemById(int itemId)
	{
		for(AdjustItem item : items)
		{
			if(item.getItemId() == itemId)
			{
				return item;
			}
		}
		return null;
	}
}
