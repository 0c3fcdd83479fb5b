/*
 * Places a list of ShapeEx items inside a rectangle using hard-coded preset arrangements chosen by
 * how many items there are. InitLayout switches on the list size to one of nine builder methods;
 * each builder creates its preset tables afresh and asks nextCycleIndex which one to return. That
 * index comes from a single static counter that every builder shares and moves forward or back by
 * one per call, so repeated calls step through the presets for a given count. The chosen preset's
 * fractions are then turned into an absolute position, a uniform scale and a rotation on each
 * item.
 */
package cn.garmevio.puzzles;

import cn.garmevio.graphics.ShapeEx;

import java.util.ArrayList;

/**
 * All members are static and nothing here creates an instance; the only state kept between calls
 * is rotateOffset.
 */
public class ImagesLayout
{
	/**
	 * Read and changed by nextCycleIndex on every InitLayout call with a non-empty list, whatever
	 * the item count. It starts at 0 and is never reset here, so the preset picked for one count
	 * depends on all earlier calls, including calls made for other counts.
	 */
	private static int rotateOffset = 0;//更新排版方式时使用
	/**
	 * One slot in a preset: where an item's centre goes, how wide it is and how it is rotated, all
	 * relative to the target rectangle.
	 */
	private static class ItemLayout
	{
		/**
		 * Horizontal centre as a fraction of rect_w, where 0 is the left edge of the area and 1
		 * the right edge.
		 */
		public float m_cx;
		/**
		 * Vertical centre as a fraction of rect_h.
		 */
		public float m_cy;
		/**
		 * Target item width as a fraction of rect_w; it drives both scale axes.
		 */
		public float m_w;
		/**
		 * Rotation value copied unchanged into ShapeEx.m_degree.
		 */
		public float m_degree;
	}
	
	/**
	 * Positions, scales and rotates the first min(size, 9) items of list in place. offsetX and
	 * offsetY move the rectangle's origin. isInitRotate sets the direction for the shared counter:
	 * true steps to the next preset, false steps back one. Items after the ninth are not touched.
	 */
	public static void InitLayout(float rect_w, float rect_h, float offsetX, float offsetY, ArrayList<ShapeEx> list, boolean isInitRotate)
	{
		int len = list.size();
		
		ItemLayout[] layouts = null;
		
		// An empty list skips everything, which also leaves rotateOffset unchanged.
		if(len > 0)
		{
			switch(len)
			{
				case 1:
					layouts = buildSingleLayouts(isInitRotate);
					break;
				case 2:
					layouts = buildTwoLayouts(isInitRotate);
					break;
				case 3:
					layouts = buildThreeLayouts(isInitRotate);
					break;
				case 4:
					layouts = buildFourLayouts(isInitRotate);
					break;
				case 5:
					layouts = buildFiveLayouts(isInitRotate);
					break;
				case 6:
					layouts = buildSixLayouts(isInitRotate);
					break;
				case 7:
					layouts = buildSevenLayouts(isInitRotate);
					break;
				case 8:
					layouts = buildEightLayouts(isInitRotate);
					break;
				// Any size of nine or more uses the nine-slot preset.
				default:
					layouts = buildNineLayouts(isInitRotate);
					break;
			}
			
			// Every preset for cases 1 to 8 has exactly as many slots as its case value, so here
			// count equals len and list.get(i) stays in range. For larger lists count is capped at
			// 9.
			int count = layouts.length;
			
			// Item i of the list always takes slot i of the preset, so list order decides which
			// item gets a large or centre slot.
			for(int i = 0; i < count; i++)
			{
				ShapeEx item = list.get(i);
				// Sets m_x so that m_x + m_centerX lands at cx of the rectangle width. Example:
				// rect_w 1000, cx 0.25, m_centerX 150 and offsetX 20 give m_x = 250 - 150 + 20 =
				// 120.
				item.m_x = layouts[i].m_cx * rect_w - item.m_centerX + offsetX;
				item.m_y = layouts[i].m_cy * rect_h - item.m_centerY + offsetY;
				// The scale makes the item's drawn width equal m_w of rect_w. Example: rect_w
				// 1000, m_w 0.4 and item width 500 give 400 / 500 = 0.8.
				item.m_scaleX = (rect_w * layouts[i].m_w) / item.m_w;
				// The Y scale uses the same width-based value as X, so the item keeps its aspect
				// ratio and its height is not fitted to rect_h.
				item.m_scaleY = (rect_w * layouts[i].m_w) / item.m_w;
				// Preset rotations are either small tilts of a few units or 45 for the
				// diamond-style arrangements.
				item.m_degree = layouts[i].m_degree;
			}
		}
	}
	
	/**
	 * Returns an index in [0, count) that a builder uses to pick one of its presets, and moves the
	 * shared rotateOffset by one on each call where count > 0. When count is 0 or less, it returns
	 * 0 and leaves the counter unchanged.
	 */
	private static int nextCycleIndex(int count, boolean isUpdate)
	{
		int next = 0;
		
		if(count > 0)
		{
			// When isUpdate is true the counter moves to the next preset; when it is false the
			// counter moves back one.
			if(isUpdate)
			{
				rotateOffset++;
			}
			else
			{
				rotateOffset--;
			}
			
			// Java's % keeps the sign of the dividend, so a negative counter gives a negative
			// remainder here. Example: rotateOffset -1 with count 4 gives -1.
			next = rotateOffset % count;
			
			// Folds a negative remainder back into range: -1 + 4 = 3, the last preset.
			if(next < 0)
			{
				next += count;
			}
		}
		
		return next;
	}
	
	//1
	private static ItemLayout[] buildSingleLayouts(boolean isUpdate)
	{
		// There is only one preset, so the index is always 0. The call still moves rotateOffset,
		// which changes the next pick for every other count.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
		
		ItemLayout[] cycle0 = new ItemLayout[1];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.5f; cycle0[0].m_cy = 0.5f; cycle0[0].m_w = 0.7f; cycle0[0].m_degree = -10;
		list.add(cycle0);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//2
	private static ItemLayout[] buildTwoLayouts(boolean isUpdate)
	{
		// Four two-slot presets: one above the other, side by side, top-left with bottom-right,
		// and bottom-left with top-right. Like every builder here, it allocates new arrays on each
		// call, so InitLayout gets fresh ItemLayout objects every time.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //上下
		ItemLayout[] cycle0 = new ItemLayout[2];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.5f; cycle0[0].m_cy = 0.25f; cycle0[0].m_w = 0.4f; cycle0[0].m_degree = 45;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.5f; cycle0[1].m_cy = 0.75f; cycle0[1].m_w = 0.4f; cycle0[1].m_degree = 45;
		list.add(cycle0);
        //左右
		ItemLayout[] cycle1 = new ItemLayout[2];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.25f; cycle1[0].m_cy = 0.5f; cycle1[0].m_w = 0.4f; cycle1[0].m_degree = 8;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.75f; cycle1[1].m_cy = 0.5f; cycle1[1].m_w = 0.4f; cycle1[1].m_degree = -3;
		list.add(cycle1);
        //左上右下
		ItemLayout[] cycle2 = new ItemLayout[2];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.25f; cycle2[0].m_cy = 0.25f; cycle2[0].m_w = 0.4f; cycle2[0].m_degree = 5;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.75f; cycle2[1].m_cy = 0.75f; cycle2[1].m_w = 0.4f; cycle2[1].m_degree = 3;
		list.add(cycle2);
        //左下右上
		ItemLayout[] cycle3 = new ItemLayout[2];
		cycle3[0] = new ItemLayout(); cycle3[0].m_cx = 0.25f; cycle3[0].m_cy = 0.75f; cycle3[0].m_w = 0.4f; cycle3[0].m_degree = -5;
		cycle3[1] = new ItemLayout(); cycle3[1].m_cx = 0.75f; cycle3[1].m_cy = 0.25f; cycle3[1].m_w = 0.4f; cycle3[1].m_degree = -3;
		list.add(cycle3);
		
		// With rotateOffset at 0, a first call with true gives 1 % 4 = 1, so the side-by-side
		// preset is chosen rather than the first in the list.
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//3
	private static ItemLayout[] buildThreeLayouts(boolean isUpdate)
	{
		// Three presets: a vertical column of three equal slots, a larger top slot over two
		// smaller ones with all three rotated 45, and two small top slots above one wider bottom
		// slot.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //呼机
		ItemLayout[] cycle0 = new ItemLayout[3];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.5f; cycle0[0].m_cy = 0.18f; cycle0[0].m_w = 0.32f; cycle0[0].m_degree = -5;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.5f; cycle0[1].m_cy = 0.5f; cycle0[1].m_w = 0.32f; cycle0[1].m_degree = 5;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.5f; cycle0[2].m_cy = 0.82f; cycle0[2].m_w = 0.32f; cycle0[2].m_degree = -10;
		list.add(cycle0);
        //钻石
		ItemLayout[] cycle1 = new ItemLayout[3];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.5f; cycle1[0].m_cy = 0.32f; cycle1[0].m_w = 0.45f; cycle1[0].m_degree = 45;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.25f; cycle1[1].m_cy = 0.75f; cycle1[1].m_w = 0.3f; cycle1[1].m_degree = 45;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.75f; cycle1[2].m_cy = 0.75f; cycle1[2].m_w = 0.3f; cycle1[2].m_degree = 45;
		list.add(cycle1);
        //杠铃1
		ItemLayout[] cycle2 = new ItemLayout[3];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.25f; cycle2[0].m_cy = 0.22f; cycle2[0].m_w = 0.35f; cycle2[0].m_degree = 4;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.75f; cycle2[1].m_cy = 0.22f; cycle2[1].m_w = 0.35f; cycle2[1].m_degree = -5;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.5f; cycle2[2].m_cy = 0.65f; cycle2[2].m_w = 0.5f; cycle2[2].m_degree = -5;
		list.add(cycle2);
		
		// The modulus here is 3, so one counter value picks a different position than in the
		// four-preset builders. Example: rotateOffset 5 picks index 2 here but index 1 in
		// buildTwoLayouts.
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//4
	private static ItemLayout[] buildFourLayouts(boolean isUpdate)
	{
		// Four presets: a 2 by 2 grid, three small slots in a row above one wide slot, the same
		// with the row at the bottom, and a narrower 2 by 2 grid with every slot rotated 45.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //四叶草
		ItemLayout[] cycle0 = new ItemLayout[4];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.25f; cycle0[0].m_cy = 0.25f; cycle0[0].m_w = 0.4f; cycle0[0].m_degree = -5;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.75f; cycle0[1].m_cy = 0.25f; cycle0[1].m_w = 0.4f; cycle0[1].m_degree = -5;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.25f; cycle0[2].m_cy = 0.75f; cycle0[2].m_w = 0.4f; cycle0[2].m_degree = -5;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.75f; cycle0[3].m_cy = 0.75f; cycle0[3].m_w = 0.4f; cycle0[3].m_degree = 2;
		list.add(cycle0);
        //眼镜
		ItemLayout[] cycle1 = new ItemLayout[4];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.16f; cycle1[0].m_cy = 0.2f; cycle1[0].m_w = 0.3f; cycle1[0].m_degree = -5;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.5f; cycle1[1].m_cy = 0.2f; cycle1[1].m_w = 0.3f; cycle1[1].m_degree = 4;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.84f; cycle1[2].m_cy = 0.2f; cycle1[2].m_w = 0.3f; cycle1[2].m_degree = 3;
		cycle1[3] = new ItemLayout(); cycle1[3].m_cx = 0.5f; cycle1[3].m_cy = 0.65f; cycle1[3].m_w = 0.6f; cycle1[3].m_degree = 2;
		list.add(cycle1);
        //杠铃2
		ItemLayout[] cycle2 = new ItemLayout[4];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.165f; cycle2[0].m_cy = 0.8f; cycle2[0].m_w = 0.3f; cycle2[0].m_degree = -6;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.5f; cycle2[1].m_cy = 0.8f; cycle2[1].m_w = 0.3f; cycle2[1].m_degree = -4;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.835f; cycle2[2].m_cy = 0.8f; cycle2[2].m_w = 0.3f; cycle2[2].m_degree = -3;
		cycle2[3] = new ItemLayout(); cycle2[3].m_cx = 0.5f; cycle2[3].m_cy = 0.35f; cycle2[3].m_w = 0.6f; cycle2[3].m_degree = -2;
		list.add(cycle2);
        //菱形
		ItemLayout[] cycle3 = new ItemLayout[4];
		cycle3[0] = new ItemLayout(); cycle3[0].m_cx = 0.25f; cycle3[0].m_cy = 0.25f; cycle3[0].m_w = 0.3f; cycle3[0].m_degree = 45;
		cycle3[1] = new ItemLayout(); cycle3[1].m_cx = 0.75f; cycle3[1].m_cy = 0.25f; cycle3[1].m_w = 0.3f; cycle3[1].m_degree = 45;
		cycle3[2] = new ItemLayout(); cycle3[2].m_cx = 0.25f; cycle3[2].m_cy = 0.75f; cycle3[2].m_w = 0.3f; cycle3[2].m_degree = 45;
		cycle3[3] = new ItemLayout(); cycle3[3].m_cx = 0.75f; cycle3[3].m_cy = 0.75f; cycle3[3].m_w = 0.3f; cycle3[3].m_degree = 45;
		list.add(cycle3);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//5
	private static ItemLayout[] buildFiveLayouts(boolean isUpdate)
	{
		// Four presets: four corners around a larger centre slot, three across the top over two
		// wide bottom slots, four across the bottom under one wide top slot, and the
		// corners-plus-centre arrangement rotated 45. In the first preset the fifth list item
		// takes the larger centre slot.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //上下排
		ItemLayout[] cycle0 = new ItemLayout[5];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.25f; cycle0[0].m_cy = 0.18f; cycle0[0].m_w = 0.32f; cycle0[0].m_degree = 1;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.75f; cycle0[1].m_cy = 0.18f; cycle0[1].m_w = 0.32f; cycle0[1].m_degree = -1;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.25f; cycle0[2].m_cy = 0.82f; cycle0[2].m_w = 0.32f; cycle0[2].m_degree = -3;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.75f; cycle0[3].m_cy = 0.82f; cycle0[3].m_w = 0.32f; cycle0[3].m_degree = -2;
		cycle0[4] = new ItemLayout(); cycle0[4].m_cx = 0.5f; cycle0[4].m_cy = 0.50f; cycle0[4].m_w = 0.5f; cycle0[4].m_degree = 2;
		list.add(cycle0);
        //眼镜杠铃
		ItemLayout[] cycle1 = new ItemLayout[5];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.16f; cycle1[0].m_cy = 0.2f; cycle1[0].m_w = 0.3f; cycle1[0].m_degree = 3;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.5f; cycle1[1].m_cy = 0.2f; cycle1[1].m_w = 0.3f; cycle1[1].m_degree = -3;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.84f; cycle1[2].m_cy = 0.2f; cycle1[2].m_w = 0.3f; cycle1[2].m_degree = -3;
		cycle1[3] = new ItemLayout(); cycle1[3].m_cx = 0.25f; cycle1[3].m_cy = 0.65f; cycle1[3].m_w = 0.48f; cycle1[3].m_degree = -3;
		cycle1[4] = new ItemLayout(); cycle1[4].m_cx = 0.75f; cycle1[4].m_cy = 0.65f; cycle1[4].m_w = 0.48f; cycle1[4].m_degree = 3;
		list.add(cycle1);
        //一排杠铃
		ItemLayout[] cycle2 = new ItemLayout[5];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.125f; cycle2[0].m_cy = 0.8f; cycle2[0].m_w = 0.23f; cycle2[0].m_degree = 3;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.375f; cycle2[1].m_cy = 0.8f; cycle2[1].m_w = 0.23f; cycle2[1].m_degree = 3;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.625f; cycle2[2].m_cy = 0.8f; cycle2[2].m_w = 0.23f; cycle2[2].m_degree = 3;
		cycle2[3] = new ItemLayout(); cycle2[3].m_cx = 0.875f; cycle2[3].m_cy = 0.8f; cycle2[3].m_w = 0.23f; cycle2[3].m_degree = -3;
		cycle2[4] = new ItemLayout(); cycle2[4].m_cx = 0.5f; cycle2[4].m_cy = 0.35f; cycle2[4].m_w = 0.6f; cycle2[4].m_degree = -3;
		list.add(cycle2);
        //菱形
		ItemLayout[] cycle3 = new ItemLayout[5];
		cycle3[0] = new ItemLayout(); cycle3[0].m_cx = 0.25f; cycle3[0].m_cy = 0.18f; cycle3[0].m_w = 0.28f; cycle3[0].m_degree = 45;
		cycle3[1] = new ItemLayout(); cycle3[1].m_cx = 0.75f; cycle3[1].m_cy = 0.18f; cycle3[1].m_w = 0.28f; cycle3[1].m_degree = 45;
		cycle3[2] = new ItemLayout(); cycle3[2].m_cx = 0.25f; cycle3[2].m_cy = 0.82f; cycle3[2].m_w = 0.28f; cycle3[2].m_degree = 45;
		cycle3[3] = new ItemLayout(); cycle3[3].m_cx = 0.75f; cycle3[3].m_cy = 0.82f; cycle3[3].m_w = 0.28f; cycle3[3].m_degree = 45;
		cycle3[4] = new ItemLayout(); cycle3[4].m_cx = 0.5f; cycle3[4].m_cy = 0.50f; cycle3[4].m_w = 0.5f; cycle3[4].m_degree = 45;
		list.add(cycle3);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//6
	private static ItemLayout[] buildSixLayouts(boolean isUpdate)
	{
		// Three presets: two columns of three, and three down the left plus two along the bottom
		// around a wide slot at upper right. The third is rotated 45, with three small top slots,
		// two bottom slots and a large centre slot last.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //两纵排
		ItemLayout[] cycle0 = new ItemLayout[6];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.25f; cycle0[0].m_cy = 0.18f; cycle0[0].m_w = 0.3f; cycle0[0].m_degree = -2;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.75f; cycle0[1].m_cy = 0.18f; cycle0[1].m_w = 0.3f; cycle0[1].m_degree = 0;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.25f; cycle0[2].m_cy = 0.5f; cycle0[2].m_w = 0.3f; cycle0[2].m_degree = -1;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.75f; cycle0[3].m_cy = 0.5f; cycle0[3].m_w = 0.3f; cycle0[3].m_degree = 2;
		cycle0[4] = new ItemLayout(); cycle0[4].m_cx = 0.25f; cycle0[4].m_cy = 0.82f; cycle0[4].m_w = 0.3f; cycle0[4].m_degree = 3;
		cycle0[5] = new ItemLayout(); cycle0[5].m_cx = 0.75f; cycle0[5].m_cy = 0.82f; cycle0[5].m_w = 0.3f; cycle0[5].m_degree = -3;
		list.add(cycle0);
        //倒L
		ItemLayout[] cycle1 = new ItemLayout[6];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.17f; cycle1[0].m_cy = 0.17f; cycle1[0].m_w = 0.3f; cycle1[0].m_degree = -2;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.17f; cycle1[1].m_cy = 0.5f; cycle1[1].m_w = 0.3f; cycle1[1].m_degree = 0;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.17f; cycle1[2].m_cy = 0.83f; cycle1[2].m_w = 0.3f; cycle1[2].m_degree = -1;
		cycle1[3] = new ItemLayout(); cycle1[3].m_cx = 0.5f; cycle1[3].m_cy = 0.83f; cycle1[3].m_w = 0.3f; cycle1[3].m_degree = 2;
		cycle1[4] = new ItemLayout(); cycle1[4].m_cx = 0.83f; cycle1[4].m_cy = 0.83f; cycle1[4].m_w = 0.3f; cycle1[4].m_degree = 3;
		cycle1[5] = new ItemLayout(); cycle1[5].m_cx = 0.67f; cycle1[5].m_cy = 0.33f; cycle1[5].m_w = 0.6f; cycle1[5].m_degree = -3;
		list.add(cycle1);
        //一排杠铃
		ItemLayout[] cycle2 = new ItemLayout[6];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.165f; cycle2[0].m_cy = 0.18f; cycle2[0].m_w = 0.22f; cycle2[0].m_degree = 45;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.5f; cycle2[1].m_cy = 0.18f; cycle2[1].m_w = 0.22f; cycle2[1].m_degree = 45;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.835f; cycle2[2].m_cy = 0.18f; cycle2[2].m_w = 0.22f; cycle2[2].m_degree = 45;
		cycle2[3] = new ItemLayout(); cycle2[3].m_cx = 0.25f; cycle2[3].m_cy = 0.8f; cycle2[3].m_w = 0.28f; cycle2[3].m_degree = 45;
		cycle2[4] = new ItemLayout(); cycle2[4].m_cx = 0.75f; cycle2[4].m_cy = 0.8f; cycle2[4].m_w = 0.28f; cycle2[4].m_degree = 45;
		cycle2[5] = new ItemLayout(); cycle2[5].m_cx = 0.5f; cycle2[5].m_cy = 0.5f; cycle2[5].m_w = 0.55f; cycle2[5].m_degree = 45;
		list.add(cycle2);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//7
	private static ItemLayout[] buildSevenLayouts(boolean isUpdate)
	{
		// Three presets, each with its centre slot last. The first has three slots across the top
		// and three across the bottom around a wide centre. The second has two side columns of
		// three around a smaller centre. The third is a 45-rotated version of the first with
		// narrower slots.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //3行
		ItemLayout[] cycle0 = new ItemLayout[7];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.165f; cycle0[0].m_cy = 0.18f; cycle0[0].m_w = 0.3f; cycle0[0].m_degree = -2;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.5f; cycle0[1].m_cy = 0.18f; cycle0[1].m_w = 0.3f; cycle0[1].m_degree = 0;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.835f; cycle0[2].m_cy = 0.18f; cycle0[2].m_w = 0.3f; cycle0[2].m_degree = -1;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.165f; cycle0[3].m_cy = 0.82f; cycle0[3].m_w = 0.3f; cycle0[3].m_degree = 3;
		cycle0[4] = new ItemLayout(); cycle0[4].m_cx = 0.5f; cycle0[4].m_cy = 0.82f; cycle0[4].m_w = 0.3f; cycle0[4].m_degree = -3;
		cycle0[5] = new ItemLayout(); cycle0[5].m_cx = 0.835f; cycle0[5].m_cy = 0.82f; cycle0[5].m_w = 0.3f; cycle0[5].m_degree = -3;
		cycle0[6] = new ItemLayout(); cycle0[6].m_cx = 0.5f; cycle0[6].m_cy = 0.50f; cycle0[6].m_w = 0.6f; cycle0[6].m_degree = 2;
		list.add(cycle0);
        //四角内圆
		ItemLayout[] cycle1 = new ItemLayout[7];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.165f; cycle1[0].m_cy = 0.165f; cycle1[0].m_w = 0.29f; cycle1[0].m_degree = -2;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.825f; cycle1[1].m_cy = 0.165f; cycle1[1].m_w = 0.29f; cycle1[1].m_degree = 0;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.165f; cycle1[2].m_cy = 0.5f; cycle1[2].m_w = 0.29f; cycle1[2].m_degree = -1;
		cycle1[3] = new ItemLayout(); cycle1[3].m_cx = 0.825f; cycle1[3].m_cy = 0.5f; cycle1[3].m_w = 0.29f; cycle1[3].m_degree = 3;
		cycle1[4] = new ItemLayout(); cycle1[4].m_cx = 0.165f; cycle1[4].m_cy = 0.825f; cycle1[4].m_w = 0.29f; cycle1[4].m_degree = -3;
		cycle1[5] = new ItemLayout(); cycle1[5].m_cx = 0.825f; cycle1[5].m_cy = 0.825f; cycle1[5].m_w = 0.29f; cycle1[5].m_degree = -3;
		cycle1[6] = new ItemLayout(); cycle1[6].m_cx = 0.5f; cycle1[6].m_cy = 0.50f; cycle1[6].m_w = 0.33f; cycle1[6].m_degree = 2;
		list.add(cycle1);
        //一排杠铃
		ItemLayout[] cycle2 = new ItemLayout[7];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.165f; cycle2[0].m_cy = 0.18f; cycle2[0].m_w = 0.22f; cycle2[0].m_degree = 45;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.5f; cycle2[1].m_cy = 0.18f; cycle2[1].m_w = 0.22f; cycle2[1].m_degree = 45;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.835f; cycle2[2].m_cy = 0.18f; cycle2[2].m_w = 0.22f; cycle2[2].m_degree = 45;
		cycle2[3] = new ItemLayout(); cycle2[3].m_cx = 0.165f; cycle2[3].m_cy = 0.82f; cycle2[3].m_w = 0.22f; cycle2[3].m_degree = 45;
		cycle2[4] = new ItemLayout(); cycle2[4].m_cx = 0.5f; cycle2[4].m_cy = 0.82f; cycle2[4].m_w = 0.22f; cycle2[4].m_degree = 45;
		cycle2[5] = new ItemLayout(); cycle2[5].m_cx = 0.835f; cycle2[5].m_cy = 0.82f; cycle2[5].m_w = 0.22f; cycle2[5].m_degree = 45;
		cycle2[6] = new ItemLayout(); cycle2[6].m_cx = 0.5f; cycle2[6].m_cy = 0.5f; cycle2[6].m_w = 0.5f; cycle2[6].m_degree = 45;
		list.add(cycle2);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//8
	private static ItemLayout[] buildEightLayouts(boolean isUpdate)
	{
		// Five presets, so for eight items the choice repeats every five calls in one direction
		// instead of every three or four.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //4排
		ItemLayout[] cycle0 = new ItemLayout[8];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.25f; cycle0[0].m_cy = 0.125f; cycle0[0].m_w = 0.25f; cycle0[0].m_degree = -2;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.75f; cycle0[1].m_cy = 0.125f; cycle0[1].m_w = 0.25f; cycle0[1].m_degree = 0;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.25f; cycle0[2].m_cy = 0.375f; cycle0[2].m_w = 0.25f; cycle0[2].m_degree = -1;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.75f; cycle0[3].m_cy = 0.375f; cycle0[3].m_w = 0.25f; cycle0[3].m_degree = 2;
		cycle0[4] = new ItemLayout(); cycle0[4].m_cx = 0.25f; cycle0[4].m_cy = 0.625f; cycle0[4].m_w = 0.25f; cycle0[4].m_degree = 3;
		cycle0[5] = new ItemLayout(); cycle0[5].m_cx = 0.75f; cycle0[5].m_cy = 0.625f; cycle0[5].m_w = 0.25f; cycle0[5].m_degree = -3;
		cycle0[6] = new ItemLayout(); cycle0[6].m_cx = 0.25f; cycle0[6].m_cy = 0.875f; cycle0[6].m_w = 0.25f; cycle0[6].m_degree = -3;
		cycle0[7] = new ItemLayout(); cycle0[7].m_cx = 0.75f; cycle0[7].m_cy = 0.875f; cycle0[7].m_w = 0.25f; cycle0[7].m_degree = 2;
		list.add(cycle0);
        //4角内圆加左右大图
		ItemLayout[] cycle1 = new ItemLayout[8];
		cycle1[0] = new ItemLayout(); cycle1[0].m_cx = 0.165f; cycle1[0].m_cy = 0.165f; cycle1[0].m_w = 0.29f; cycle1[0].m_degree = 2;
		cycle1[1] = new ItemLayout(); cycle1[1].m_cx = 0.5f; cycle1[1].m_cy = 0.165f; cycle1[1].m_w = 0.29f; cycle1[1].m_degree = 0;
		cycle1[2] = new ItemLayout(); cycle1[2].m_cx = 0.825f; cycle1[2].m_cy = 0.165f; cycle1[2].m_w = 0.29f; cycle1[2].m_degree = -1;
		cycle1[3] = new ItemLayout(); cycle1[3].m_cx = 0.165f; cycle1[3].m_cy = 0.825f; cycle1[3].m_w = 0.29f; cycle1[3].m_degree = 2;
		cycle1[4] = new ItemLayout(); cycle1[4].m_cx = 0.5f; cycle1[4].m_cy = 0.825f; cycle1[4].m_w = 0.29f; cycle1[4].m_degree = 3;
		cycle1[5] = new ItemLayout(); cycle1[5].m_cx = 0.825f; cycle1[5].m_cy = 0.825f; cycle1[5].m_w = 0.29f; cycle1[5].m_degree = -3;
		cycle1[6] = new ItemLayout(); cycle1[6].m_cx = 0.25f; cycle1[6].m_cy = 0.5f; cycle1[6].m_w = 0.4f; cycle1[6].m_degree = -3;
		cycle1[7] = new ItemLayout(); cycle1[7].m_cx = 0.75f; cycle1[7].m_cy = 0.5f; cycle1[7].m_w = 0.4f; cycle1[7].m_degree = 2;
		list.add(cycle1);
        //4角内圆加上下大图
		ItemLayout[] cycle2 = new ItemLayout[8];
		cycle2[0] = new ItemLayout(); cycle2[0].m_cx = 0.17f; cycle2[0].m_cy = 0.18f; cycle2[0].m_w = 0.29f; cycle2[0].m_degree = 2;
		cycle2[1] = new ItemLayout(); cycle2[1].m_cx = 0.5f; cycle2[1].m_cy = 0.18f; cycle2[1].m_w = 0.29f; cycle2[1].m_degree = 0;
		cycle2[2] = new ItemLayout(); cycle2[2].m_cx = 0.83f; cycle2[2].m_cy = 0.18f; cycle2[2].m_w = 0.29f; cycle2[2].m_degree = -1;
		cycle2[3] = new ItemLayout(); cycle2[3].m_cx = 0.125f; cycle2[3].m_cy = 0.85f; cycle2[3].m_w = 0.22f; cycle2[3].m_degree = 2;
		cycle2[4] = new ItemLayout(); cycle2[4].m_cx = 0.375f; cycle2[4].m_cy = 0.85f; cycle2[4].m_w = 0.22f; cycle2[4].m_degree = 3;
		cycle2[5] = new ItemLayout(); cycle2[5].m_cx = 0.625f; cycle2[5].m_cy = 0.85f; cycle2[5].m_w = 0.22f; cycle2[5].m_degree = -3;
		cycle2[6] = new ItemLayout(); cycle2[6].m_cx = 0.875f; cycle2[6].m_cy = 0.85f; cycle2[6].m_w = 0.22f; cycle2[6].m_degree = -3;
		cycle2[7] = new ItemLayout(); cycle2[7].m_cx = 0.5f; cycle2[7].m_cy = 0.50f; cycle2[7].m_w = 0.6f; cycle2[7].m_degree = 2;//中间
		list.add(cycle2);

		// Four narrow slots across the middle row, with two wider slots above and two below.
		ItemLayout[] cycle3 = new ItemLayout[8];
		cycle3[0] = new ItemLayout(); cycle3[0].m_cx = 0.125f; cycle3[0].m_cy = 0.50f; cycle3[0].m_w = 0.22f; cycle3[0].m_degree = 2;
		cycle3[1] = new ItemLayout(); cycle3[1].m_cx = 0.375f; cycle3[1].m_cy = 0.50f; cycle3[1].m_w = 0.22f; cycle3[1].m_degree = 0;
		cycle3[2] = new ItemLayout(); cycle3[2].m_cx = 0.625f; cycle3[2].m_cy = 0.50f; cycle3[2].m_w = 0.22f; cycle3[2].m_degree = -1;
		cycle3[3] = new ItemLayout(); cycle3[3].m_cx = 0.875f; cycle3[3].m_cy = 0.50f; cycle3[3].m_w = 0.22f; cycle3[3].m_degree = 2;
		cycle3[4] = new ItemLayout(); cycle3[4].m_cx = 0.25f; cycle3[4].m_cy = 0.2f; cycle3[4].m_w = 0.35f; cycle3[4].m_degree = 3;
		cycle3[5] = new ItemLayout(); cycle3[5].m_cx = 0.75f; cycle3[5].m_cy = 0.2f; cycle3[5].m_w = 0.35f; cycle3[5].m_degree = 4;
		cycle3[6] = new ItemLayout(); cycle3[6].m_cx = 0.255f; cycle3[6].m_cy = 0.8f; cycle3[6].m_w = 0.35f; cycle3[6].m_degree = -3;
		cycle3[7] = new ItemLayout(); cycle3[7].m_cx = 0.75f; cycle3[7].m_cy = 0.8f; cycle3[7].m_w = 0.35f; cycle3[7].m_degree = 2;
		list.add(cycle3);
        //一排杠铃加中间菱形
		ItemLayout[] cycle4 = new ItemLayout[8];
		cycle4[0] = new ItemLayout(); cycle4[0].m_cx = 0.125f; cycle4[0].m_cy = 0.15f; cycle4[0].m_w = 0.2f; cycle4[0].m_degree = 45;
		cycle4[1] = new ItemLayout(); cycle4[1].m_cx = 0.375f; cycle4[1].m_cy = 0.15f; cycle4[1].m_w = 0.2f; cycle4[1].m_degree = 45;
		cycle4[2] = new ItemLayout(); cycle4[2].m_cx = 0.625f; cycle4[2].m_cy = 0.15f; cycle4[2].m_w = 0.2f; cycle4[2].m_degree = 45;
		cycle4[3] = new ItemLayout(); cycle4[3].m_cx = 0.875f; cycle4[3].m_cy = 0.15f; cycle4[3].m_w = 0.2f; cycle4[3].m_degree = 45;
		cycle4[4] = new ItemLayout(); cycle4[4].m_cx = 0.165f; cycle4[4].m_cy = 0.8f; cycle4[4].m_w = 0.25f; cycle4[4].m_degree = 45;
		cycle4[5] = new ItemLayout(); cycle4[5].m_cx = 0.5f; cycle4[5].m_cy = 0.8f; cycle4[5].m_w = 0.25f; cycle4[5].m_degree = 45;
		cycle4[6] = new ItemLayout(); cycle4[6].m_cx = 0.835f; cycle4[6].m_cy = 0.8f; cycle4[6].m_w = 0.25f; cycle4[6].m_degree = 45;
		cycle4[7] = new ItemLayout(); cycle4[7].m_cx = 0.5f; cycle4[7].m_cy = 0.5f; cycle4[7].m_w = 0.5f; cycle4[7].m_degree = 45;
		list.add(cycle4);
		
		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
	
	//9
	private static ItemLayout[] buildNineLayouts(boolean isUpdate)
	{
		// Holds one 3 by 3 grid preset, used for nine or more items. Like buildSingleLayouts, it
		// always returns index 0 but still moves rotateOffset.
		ArrayList<ItemLayout[]> list = new ArrayList<ItemLayout[]>();
        //3×3
		ItemLayout[] cycle0 = new ItemLayout[9];
		cycle0[0] = new ItemLayout(); cycle0[0].m_cx = 0.165f; cycle0[0].m_cy = 0.165f; cycle0[0].m_w = 0.29f; cycle0[0].m_degree = -2;
		cycle0[1] = new ItemLayout(); cycle0[1].m_cx = 0.5f; cycle0[1].m_cy = 0.165f; cycle0[1].m_w = 0.29f; cycle0[1].m_degree = 0;
		cycle0[2] = new ItemLayout(); cycle0[2].m_cx = 0.825f; cycle0[2].m_cy = 0.165f; cycle0[2].m_w = 0.29f; cycle0[2].m_degree = -1;
		cycle0[3] = new ItemLayout(); cycle0[3].m_cx = 0.165f; cycle0[3].m_cy = 0.5f; cycle0[3].m_w = 0.29f; cycle0[3].m_degree = 2;
		cycle0[4] = new ItemLayout(); cycle0[4].m_cx = 0.5f; cycle0[4].m_cy = 0.5f; cycle0[4].m_w = 0.29f; cycle0[4].m_degree = 3;
		cycle0[5] = new ItemLayout(); cycle0[5].m_cx = 0.825f; cycle0[5].m_cy = 0.495f; cycle0[5].m_w = 0.29f; cycle0[5].m_degree = -3;
		cycle0[6] = new ItemLayout(); cycle0[6].m_cx = 0.165f; cycle0[6].m_cy = 0.825f; cycle0[6].m_w = 0.29f; cycle0[6].m_degree = -3;
		cycle0[7] = new ItemLayout(); cycle0[7].m_cx = 0.5f; cycle0[7].m_cy = 0.825f; cycle0[7].m_w = 0.29f; cycle0[7].m_degree = 2;
		cycle0[8] = new ItemLayout(); cycle0[8].m_cx = 0.825f; cycle0[8].m_cy = 0.825f; cycle0[8].m_w = 0.29f; cycle0[8].m_degree = -2;
		list.add(cycle0);

		return list.get(nextCycleIndex(list.size(), isUpdate));
	}
}
