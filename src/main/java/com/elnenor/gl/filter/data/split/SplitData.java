/*
 * Holds a split-screen composition and can build its cell layouts from the split type.
 * computeLayout turns types 2, 3, 4, 9 and 16 into a grid of equal Layout cells, filled row by row
 * from the top-left. Call setS before computeLayout; any other type leaves the layouts as they
 * were. The count, mask data and mask order are set separately and are never checked against the
 * number of layouts.
 */
package com.elnenor.gl.filter.data.split;

public class SplitData implements ISplitData {

    // 组合个数
    private int count;

    // 是否包含背景图
    private int from;

    // 组合每格的布局信息
    private Layout[] layouts;

    // 组合每格的纹理
    private ISplitMaskData[] splitMaskData;
    /**
     * Returned by getMaskIndex as the same array reference that was stored, not a copy.
     */
    private int[] maskIndex;

    // 拼图样式
    private int splitType;

    /**
     * Rebuilds layouts from splitType and replaces any array passed to setLayouts.
     */
    public void computeLayout(){
        int row = 1;
        int col = 1;
        switch (splitType){
            // Types 2 and 3 stack full-width cells vertically as rows, with one column.
            case 2:
                row = 2;
                col = 1;
                break;
            case 3:
                row = 3;
                col = 1;
                break;
            case 4:
                row = 2;
                col = 2;
                break;
            case 9:
                row = 3;
                col = 3;
                break;
            case 16:
                row = 4;
                col = 4;
                break;
            // Other types, including 0 and 1, return early and keep the current layouts.
            default:
                return;
        }
        // Each cell is an equal fraction of the unit square; for type 4, dx=dy=0.5 and for type 9
        // each is one third.
        float dx = 1f/col;
        float dy = 1f/row;
        layouts = new Layout[row * col];
        int index =0;
        // y starts at 0, which Layout treats as the top, so for type 4 index 0 is the top-left
        // cell at (0,0) and index 3 the bottom-right one at (0.5,0.5).
        float startY = 0;
        for(int i = 0;i<row;i++){
            float startX = 0;
            for(int j=0;j<col;j++){
                // The Layout constructor flips y and computes the center and scale, so the stored
                // cells are already in renderer form.
                layouts[index++] = new Layout(startX,startY,dx,dy);
                startX += dx;
            }
            startY += dy;
        }

    }


    public int getCount() {
        return count;
    }

    public int getFrom() {
        return from;
    }

    public Layout[] getLayouts() {
        return layouts;
    }

    public int[] getMaskIndex() {
        return maskIndex;
    }

    public int getS() {
        return splitType;
    }

    public ISplitMaskData[] getSplitMaskData() {
        return splitMaskData;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLayouts(Layout[] layouts) {
        this.layouts = layouts;
    }

    public void setMaskData(ISplitMaskData[] splitMaskData) {
        this.splitMaskData = splitMaskData;
    }

    public void setMaskIndex(int[] maskIndex) {
        this.maskIndex = maskIndex;
    }

    /**
     * Only stores the type; computeLayout must be called afterwards to refresh layouts.
     */
    public void setS(int splitType) {
        this.splitType = splitType;
    }
}
