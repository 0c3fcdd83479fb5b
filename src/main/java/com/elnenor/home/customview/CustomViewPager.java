/*
 * Reorders drawing so the child whose horizontal centre lies nearest the pager's centre is drawn
 * last, on top, and farther children are drawn first. The order is rebuilt from on-screen
 * positions at the start of each drawing pass and reused for the remaining indices.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

public class CustomViewPager extends ViewPager {
    private SparseArray<Integer> positionMap = new SparseArray<>();
    private ArrayList<Integer> drawOrder = new ArrayList<>();

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Rebuilt when a pass starts (index 0) or the child count changed; positionMap maps a
        // centre distance to a child index, and drawOrder holds those distances.
        if (index == 0 || positionMap.size() != childCount) {
            drawOrder.clear();
            positionMap.clear();

            int centerX = getCenterX(this);
            int distance;
            //假设现有4个item,控件流的中心位置为0，item中心点相对控件中心点的距离为1,2,3,4（没有中心点）;
            //这里就需要把item相对其父控件中心点的距离和其对应在父控件中的位置放在一个集合里,这样距离和位置一一对应;
            //sparse[1,1] sparse[2,2] sparse[3,3] sparse[4,4]
            for (int i = 0; i < childCount; i++) {
                distance = Math.abs(centerX - getCenterX(getChildAt(i)));
                //如果该距离已存在,就要加1,以便和其它重复项位置做出区别
                //sparse[1,1] sparse[2,2] sparse[2,3] sparse[3,4]
                if (positionMap.get(distance) != null) {
                    // A repeated distance is bumped by one so both children get keys: pager centre
                    // 500 and child centres 200, 500 and 800 give 300, 0 and 301, sorted to 0,
                    // 300, 301, so indices 0, 1, 2 draw children 2, 0, 1.
                    distance += 1;
                }
                drawOrder.add(distance);
                positionMap.append(distance, i);
            }
            //升序排列，那么最大的距离将排在最后，而viewPager占满时，最后一个应该是中间的那个item；
            Collections.sort(drawOrder);
        }
        //index：第几次执行，返回sparse中第几项; positionMap.get(drawOrder.get(i))：得到对应索引处的item
        //4
        //4 3
        //4 3 2
        //4 3 2 1
        return positionMap.get(drawOrder.get(childCount - 1 - index));
    }

    /**
     * 获取控件的X坐标的中心值
     *
     * @param v
     * @return
     */
    private int getCenterX(View v) {
        // Screen coordinates let the pager and its children, which sit in different parent
        // coordinate systems, be compared in one frame.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[0] + v.getWidth() / 2;
    }
}
