package com.elnenor.gl.filter.data.makeup;

/**
 * 贴纸实时美妆资源
 */

public interface IRealTimeMakeUpRes {
    /**
     * 设置索引区间
     * like,[1,2]
     *
     * @param frameRange
     */
    void setFrameRange(int[] frameRange);
}
