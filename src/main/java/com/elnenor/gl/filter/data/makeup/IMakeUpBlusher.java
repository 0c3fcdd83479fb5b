/*
 * Blusher makeup settings: separate untyped left and right resources, an int colour, and an alpha
 * for the pink area documented as 0 to 1.
 */
package com.elnenor.gl.filter.data.makeup;

public interface IMakeUpBlusher extends IBeautyMakeUpsSubData {
    /**
     * 腮红左侧资源
     *
     * @return
     */
    Object getBlusherLeftRes();

    /**
     * 腮红右侧资源
     *
     * @return
     */
    Object getBlusherRightRes();

    /**
     * 腮红颜色
     *
     * @return
     */
    int getBlusherColor();

    /**
     * 腮红粉色区域的Alpha（0-1）
     *
     * @return
     */
    float getBlusherAlpha();
}
