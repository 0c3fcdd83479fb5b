/*
 * Static helpers that turn a preview aspect ratio, taken as height over width, into pixel bounds
 * of the preview on the real screen. They use the screen size, notch and status-bar data from
 * ShareData plus module state set through the setters. getMaskRect combines the left, top, right
 * and bottom edges. Each edge method checks isRotated90 and the notch layout (layoutMode 2);
 * otherwise it falls back to the portrait formulas built from getTopMargin, getHorizontalMargin
 * and getTotalInset. The state is static and shared, so the setters must run before bounds are
 * read.
 */
package app.camera;

import android.graphics.Rect;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.framework.MyApplication;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;

/**
 * 负责屏幕方向、刘海屏、比例
 */
public class ScreenRatio {

    // 布局模式，为 2 时按刘海屏布局计算
    private static int layoutMode = 1;

    // 当前预览比例
    private static float defaultRatio = 4 * 1.0f / 3;

    // 设备旋转角度
    private static int rotation = 0;

    // 预览是否镜像
    private static boolean mirrored = false;

    // 状态栏偏移量
    private static int statusOffset = 0;

    // 缓存的标题栏高度
    private static int cachedTopBarHeight = 0;

    /**
     * 设置预览比例
     */
    public static void setDefaultRatio(float ratio) {
        // getScaledWidth and getHorizontalMargin read this value, so changing it moves most
        // bounds.
        defaultRatio = ratio;
    }

    /**
     * 设置设备旋转方向
     */
    public static void setRotation(int rot) {
        // Only rotation % 180 matters: 90 and 270 count as rotated, while 0 and 180 do not.
        rotation = rot;
    }

    /**
     * 设置预览镜像状态
     */
    public static void setMirrored(boolean m) {
        mirrored = m;
    }

    /**
     * 获取预览镜像状态
     */
    public static boolean isMirrored() {
        return mirrored;
    }

    /**
     * 获取屏幕宽度
     */
    private static int getScreenWidth() {
        return ShareData.m_screenRealWidth;
    }

    /**
     * 获取基于当前预览比例缩放后的宽度
     */
    private static int getScaledWidth() {
        // Preview height for the default ratio at full screen width, for example 1080 × 4/3 =
        // 1440.
        return Math.round(getScreenWidth() * defaultRatio);
    }

    /**
     * 获取基于指定比例缩放后的宽度
     */
    private static int getWidthFor(float ratio) {
        return Math.round(getScreenWidth() * ratio);
    }

    /**
     * 判断设备是否处于横屏方向
     */
    private static boolean isRotated90() {
        return rotation % 180 != 0;
    }

    /**
     * 获取预览画面左边界
     */
    public static int getLeftBound(float ratio) {
        return getLeftOffsetFor(ratio, isRotated90());
    }

    /**
     * 获取预览画面左边界
     */
    public static int getLeftOffsetFor(float ratio, boolean rotated) {
        int leftOffset = 0;

        // 刘海屏模式下横屏时需要单独计算
        if (isNotchLayout() && rotated) {
            // 16:9 比例不需要偏移
            if (ratio == 0.5625f) {
                // 不需要额外偏移
            }
            // 0.426 比例在屏幕内水平居中
            else if (ratio == 0.42553192f) {
                // Only the exact 0.42553192f ratio in a rotated notch layout is shifted. With
                // width 1080 and a default of 4/3: wMax is 1440, realW is (int) 612.77 = 612, and
                // the offset is (1080 − 612)/2 = 234. Every other case stays 0.
                int wMax = getScaledWidth();               // 以当前预览比例计算窗口宽度
                int realW = (int) (ratio * wMax);     // 当前 0.426 窗口宽度
                leftOffset = (getScreenWidth() - realW) / 2;    // 居中偏移
            }
            else if (ratio == 1.3333334f) {

            }
            else if (ratio > 4.0 / 3) {
            } else if (ratio == 4.0 / 3) {
            } else {
            }
        }
        return leftOffset;
    }

    /**
     * 将接近 0.5625 的比例修正为 0.5625
     */
    public static float snapRatio(float ratio) {
        // Snaps values strictly between 0.5615 and 0.5635 so they match the exact 0.5625f
        // comparisons in the edge methods.
        if (ratio != 0 && ratio > 0.5615f && ratio < 0.5635f) {
            return 0.5625f;
        }
        return ratio;
    }

    /**
     * 获取遮罩矩形，描述预览区域的左上右下
     */
    public static Rect getMaskRect(float ratio) {
        // Each edge reads rotation, layout mode and mirroring, so all four must be set before this
        // call.
        return new Rect(getLeftBound(ratio), getHeightBound(ratio), getRightBound(ratio), getBottomEdgeAuto(ratio));
    }

    /**
     * 获取预览区域右边界 x
     */
    public static int getRightBound(float ratio) {
        return getRightEdgeFor(ratio, isRotated90());
    }

    /**
     * 预览右边界
     */
    public static int getRightEdgeFor(float ratio, boolean rotated) {
        int rightX = getScreenWidth();
        // 刘海屏模式下横屏时需要单独计算
        if (isNotchLayout() && rotated) {
            if (ratio == 0.5625f) {
                rightX = getScreenWidth();
            }
            // 0.426 比例在屏幕内水平居中
            else if (ratio == 0.42553192f) {
                int wMax = getScaledWidth();     // 以当前预览比例计算窗口宽度
                int realW = (int) (ratio * wMax);     // 当前 0.426 窗口宽度
                // The right edge is the screen width in every case except this centred one; with
                // the numbers above it is 612 + 234 = 846.
                rightX = realW + (getScreenWidth() - realW) / 2;    // 居中偏移
            }
            else if (ratio == 1.3333334f) {
                rightX = getScreenWidth();
            }
            else if (ratio > 4.0 / 3) {
                rightX = getScreenWidth();
            } else if (ratio == 4.0 / 3) {
                rightX = getScreenWidth();
            } else {
                rightX = getScreenWidth();
            }
        }
        else {
            rightX = getScreenWidth();
        }
        return rightX;
    }

    /**
     * 获取预览区域底边 y
     */
    public static int getBottomEdgeAuto(float ratio) {
        return getBottomEdge(ratio, isRotated90());
    }

    /**
     * 预览底部 y
     */
    public static int getBottomEdge(float ratio, boolean rotated) {
        // 刘海屏模式下横屏时需要单独计算
        if (isNotchLayout() && rotated) {
            if (ratio == 0.5625f) {
                return getTopMargin(ratio) + getScaledWidth();
            }
            else if (ratio == 0.42553192f) {
                return getTopMargin(ratio) + getScaledWidth();
            }
            else if (ratio == 1.3333334f) {
                // The 1.3333334f case, and the mirrored 16:9 and long cases below, measure with
                // the reciprocal ratio.
                return ShareData.m_screenRealHeight - getBottomOffset(1.0f / ratio);
            }
            else if (ratio == 16.0f / 9) {
                if (mirrored) {
                    return ShareData.m_screenRealHeight - getBottomOffset(1.0f / ratio);
                }
                return ShareData.m_screenRealHeight - getBottomOffset(ratio);
            } else if (!(ratio > 23.0f / 12) && !(1.0f / ratio > 23.0f / 12)) {
                return ShareData.m_screenRealHeight - getBottomOffset(ratio);
            } else if (!(ratio > 23.0f / 12)) {
                // Ratios whose reciprocal exceeds 23/12 end at the default-ratio preview height.
                return getScaledWidth();
            } else if (mirrored) {
                return ShareData.m_screenRealHeight - getBottomOffset(1.0f / ratio);
            } else {
                // For ratios above 23/12, getBottomOffset is 0, so this returns the full screen
                // height.
                return ShareData.m_screenRealHeight - getBottomOffset(ratio);
            }
        }
        else {
            // Here the bottom is H − getBottomOffset(ratio) = getTotalInset(ratio) + W·ratio, so
            // the preview is W·ratio tall under its top edge. Example: on a 1080 × 1920 screen
            // with no notch and ratio and default both 4/3, the inset is 0 and the bottom is 1440.
            return ShareData.m_screenRealHeight - getBottomOffset(ratio);
        }
    }

    /**
     * 根据预览比例获取顶部偏移量
     */
    public static int getTopMargin(float ratio) {
        // Outside the notch layout only the inset counts; inside it, the larger of the inset and
        // the centring padding is used.
        if (!isNotchLayout()) {
            return getTopInset(ratio);
        }
        final int insetTop = getTopInset(ratio);
        final int vy = getVerticalPadding(ratio);
        if (vy < insetTop) {
            return insetTop;
        }
        return vy;
    }

    /**
     * 顶部预留偏移：标题区加状态栏
     */
    public static int getTopInset(float ratio) {
        int insetTop = 0;
        // Ratios above 16/9 get no inset. Otherwise the top bar height is added on screens taller
        // than 23:12, and the real status bar height is added on notched devices.
        if (ratio <= 16.0f / 9f) {    //1.7777778
            int yOff = 0;
            final float screenRatio = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
            if (screenRatio > 23.0f / 12) {
                yOff = getTopBarHeight();
            }
            insetTop += yOff;
            // 异形屏设备加上状态栏高度
            if (ShareData.m_HasNotch) {
                insetTop += ShareData.m_realStatusBarHeight;
            }
        }
        return insetTop;
    }

    /**
     * 长屏设备上预览区域上下居中时的顶部边距
     */
    public static int getVerticalPadding(float ratio) {
        int vy = 0;
        // Centres the default-ratio preview vertically; the ratio argument only gates it. Example:
        // 1080 × 2400 with a default of 4/3 gives (2400 − 1440)/2 = 480.
        if (ratio <= 16.0f / 9f && ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth > 23.0f / 12) {
            int size = getScaledWidth();
            vy = (ShareData.m_screenRealHeight - size) / 2;
        }
        return vy;
    }

    /**
     * 布局模式是否为刘海屏模式
     */
    private static boolean isNotchLayout() {
        return layoutMode == 2;
    }

    /**
     * 顶部偏移加水平边距
     */
    private static int getTotalInset(float ratio) {
        // 0 and ratios above 16/9 fill the screen, so they get no inset.
        if (ratio == 0 || ratio > 16.0F / 9F) {
            return 0;
        }
        return getTopMargin(ratio) + getHorizontalMargin(ratio);
    }

    /**
     * Same centring as getVerticalPadding, but sized by ratio2; computeTopBarHeight passes 16/9
     * twice, so 1080 × 2400 gives (2400 − 1920)/2 = 240.
     */
    public static int getVerticalOffsetFor(float ratio, float ratio2) {
        int vy = 0;
        if (ratio <= 16.0F / 9F && ShareData.m_screenRealHeight * 1.0F / ShareData.m_screenRealWidth > 23.0F / 12) {
            int size = getWidthFor(ratio2);
            vy = (ShareData.m_screenRealHeight - size) / 2;
        }
        return vy;
    }

    /**
     * Offset that centres a shorter preview inside the default-ratio frame. With a default of 4/3
     * and ratio 1.0 on a 1080-wide screen, round(1080 × 0.3333 / 2) = 180, so a 1080-tall square
     * sits 180 px down in the middle of the 1440 px area.
     */
    private static int getHorizontalMargin(float ratio) {
        int leftMargin = 0;
        if (defaultRatio > 23.0F / 12) {
            if (ratio < 23.0F / 12) {
                // With a default above 23/12, a fixed fraction built from two density-scaled sizes
                // is subtracted from the default before centring.
                float ratio_iPhoneX = ShareData.PxToDpi_xhdpi(420) * 1.0F / ShareData.PxToDpi_xhdpi(720);
                leftMargin = Math.round(ShareData.m_screenRealWidth * ((defaultRatio - ratio_iPhoneX) - ratio) / 2.0F);
            }
        } else if (defaultRatio == 16.0F / 9F) {
            // With a 16:9 default, the offset is measured against a 4:3 frame.
            final float dis = 4.0F / 3 - ratio;
            if (ratio < 16.0F / 9F) {
                leftMargin = Math.round(ShareData.m_screenRealWidth * dis / 2.0F);
            }
        } else {
            if (ratio < 4.0F / 3) {
                leftMargin = Math.round(ShareData.m_screenRealWidth * (defaultRatio - ratio) / 2.0F);
            }
        }
        return leftMargin;
    }

    public static int getBottomBoundFor(float ratio, boolean rotated) {
        int heightBound = 0;
        // Top edge: the rotated notch layout checks exact ratios before the range tests. Without
        // that, 0.42553192f, being below 12/23, would fall into the branch that adds nothing.
        if (isNotchLayout() && rotated) {
            if (ratio == 0.5625f) {
                heightBound = getTopMargin(ratio);
            }
            else if (ratio == 0.42553192f) {
                heightBound = getTopMargin(ratio);
            }
            else if (ratio == 1.3333334f) {
                heightBound = getTotalInset(1.0f / ratio);
            }
            else if (ratio == 16.0f / 9) {
                // When mirrored, the reciprocal ratio is below 16/9 and so gets a nonzero inset.
                if (mirrored) {
                    heightBound = getTotalInset(1.0f / ratio);
                } else {
                    heightBound = getTotalInset(ratio);
                }
            }
            else if ((ratio > 23.0f / 12) || (1.0f / ratio > 23.0f / 12)) {
                if (ratio > 23.0f / 12) {
                    if (mirrored) {
                        heightBound = getTotalInset(1.0f / ratio);
                    } else {
                        heightBound = getTotalInset(ratio);
                    }
                } else {
                    // 横向长比例不加偏移
                }
            } else {
                heightBound = getTotalInset(ratio);
            }
        } else {
            heightBound = getTotalInset(ratio);
        }
        return heightBound;
    }

    /**
     * 预览画面边框 上坐标
     */
    public static int getHeightBound(float ratio) {
        return getBottomBoundFor(ratio, isRotated90());
    }

    /**
     * 获取标题栏高度，首次计算后缓存
     */
    public static int getTopBarHeight() {
        // 0 marks "not computed", so a computed 0 is recomputed on every call; a nonzero value
        // stays cached even if statusOffset changes later.
        if (cachedTopBarHeight != 0) return cachedTopBarHeight;
        cachedTopBarHeight = computeTopBarHeight();
        return cachedTopBarHeight;
    }

    private static int computeTopBarHeight() {
        // Loads the screen metrics before they are read below.
        ShareData.InitData(MyApplication.getInstance());
        int defaultHeight = ScreenScaleUtils.scaleByWidth1920Ratio(132);
        final float screenRatio = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
        // Screens no taller than 16:9 use the scaled default height.
        if (screenRatio > 16.0f / 9) {
            int yOff = defaultHeight;
            if (screenRatio > 23.0f / 12) {
                yOff = MediaUtils.scaleByDensity(110);
            }
            int verticalOffsetFor = ScreenRatio.getVerticalOffsetFor(16.0F / 9, 16.0F / 9);
            // Top is the larger of the fixed offset and the space that centres a 16:9 preview.
            int top = (verticalOffsetFor > yOff ? verticalOffsetFor : yOff);
            int used = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight + top : top;
            // 16:9 预览区域之外剩余的高度
            int realHight = ShareData.m_screenRealHeight - used - (int) (16.0f * ShareData.m_screenRealWidth / 9);
            // If the space left under a 16:9 preview is positive but smaller than statusOffset,
            // the default height is used. With statusOffset at its initial 0 this never applies.
            // Example: 1080 × 2400, no notch, top 240 leaves 2400 − 240 − 1920 = 240, so a
            // statusOffset of 300 yields the default.
            if (realHight > 0 && realHight < getStatusOffset()) {
                return defaultHeight;
            }
            return top;
        }
        return defaultHeight;
    }

    private static int getBottomOffset(float ratio) {
        int yOff = 0;
        if (ratio != 0) {
            if (ratio <= 16.0f / 9) {
                // Space below the preview: screen height minus the top inset minus W·ratio.
                yOff = Math.round(ShareData.m_screenRealHeight - getTotalInset(ratio) - ShareData.m_screenRealWidth * ratio);
            }
        }
        return yOff;
    }

    /**
     * 设置状态栏偏移量
     */
    public static void setStatusOffset(int offset) {
        statusOffset = offset;
    }

    /**
     * 获取状态栏偏移量
     */
    public static int getStatusOffset() {
        return statusOffset;
    }

    public static void setLayoutMode(int mode) {
        layoutMode = mode;
    }
}
