package com.elnenor.edit.adjust;

import android.graphics.Color;

/**
 * 滑动条的属性配置
 *
 */
public class SliderConfig implements SliderType {
    //======basic=====
    public float minValue = 0;//最小值
    /**
     * SliderView divides by this to place the progress line, marker and end, so it must not be 0.
     */
    public float maxValue = 100;//最大值
    /**
     * Any value other than 0 or 1 makes SliderView report 0 from getCurrentValue and getLastValue.
     */
    public int valueType = 0;//0表示整数,1表示浮点数
    /**
     * Copied into the current value each time the config is set on SliderView.
     */
    public float initialValue;//初始值
    public boolean showLabel;//是否展示描述文字
    /**
     * The label is drawn only when showLabel is set and both this and endStyle are non-null.
     */
    public LabelStyle labelStyle;//描述文字
    public boolean showPlusSign;//是否展示加号
    /**
     * The track runs from padding to width minus padding, so the view must be wider than twice
     * this value.
     */
    public int padding;//两端的间距
    public float offsetY;//垂直偏移的像素值

    //======滚动条线=====
    public boolean showTrackLine = true;//是否展示滚动条线
    public TrackStyle trackStyle;//滚动条的属性

    //======滑块=====
    public ThumbStyle thumbStyle;//滑块

    //======记录进度=====
    public ProgressStyle progressStyle;//当前进度
    public boolean showProgress = true;//是否展示当前进度

    //======滑块的终点=====
    public EndStyle endStyle;//滑块的终点

    SliderConfig() {
    }

    /**
     * 和文字描述有关的属性
     */
    public static class LabelStyle {
        public float labelGap = 10;//label到终点圆的间隔，单位：像素px
        public float labelSize = 10;//描述文字的大小，默认:10
        public int labelColor = Color.WHITE;//描述文字的颜色
    }

    /**
     * 和滑轨条有关的属性
     */
    public static class TrackStyle {
        /**
         * One color draws a solid track; more than one builds a left-to-right gradient across the
         * track.
         */
        public int[] trackColors = {Color.GRAY};//显示的颜色
        public int trackWidth = 10;//滚动条的宽度
        public int trackColor = Color.WHITE;//已滑过部分线条的颜色
    }

    /**
     * 和进度有关的标记
     */
    public static class ProgressStyle {
        /**
         * 0表示形状,1表示图片
         */
        public int styleType = 0;

        /**
         * 标记的进度值
         */
        public float progressValue;

        /**
         * 表示标记点的形状，1表示圆形,2表示方形
         */
        public int shapeType = 0;
        /**
         * With an image marker and fillMode 0, this color also tints the image.
         */
        public int color;//标记的颜色，前提是fillMode=0
        //标记点矩形的宽度和高度
        public int width;//标记的宽度
        public int height;//标记的高度
        public float radius;//标记的半径
        public int imageResId;//标记的图片，前提是styleType=1
        //图片的宽度和高度
        public int imageWidth;//标记点图片的宽度
        public int imageHeight;//标记点图片的高度
        /**
         * 0表示纯色填充,1表示渐变色
         */
        public int fillMode = 0;
    }

    /**
     * size is the diameter of the end dot, and the square the end image is fitted into.
     */
    public static class EndStyle {
        //终点的大小
        public float size;//终点的大小
        /**
         * 是圆形终点还是图标，int 0表示圆形，1表示图标
         */
        public int styleType = 0;
        /**
         * 0表示纯色填充,1表示渐变色
         */
        public int fillMode = 0;//圆形终点的填充方式
        public int color;
        public int imageResId;
    }

    /**
     * Setting alignment to 1 makes touch values run from -maxValue to +maxValue instead of 0 to
     * maxValue.
     */
    public static class ThumbStyle {
        //先设置drawMode，然后再根据drawMode设置对应的资源drawable和color

        /**
         * 0表示形状,1表示图片
         */
        public int drawMode = 0;
        //Mode=0时的设置区===START===
        public int shapeType = 0;//1表示圆形,2表示矩形,3表示圆角矩形
        public int color = Color.WHITE;//滑块的颜色
        //滑块矩形的宽度和高度
        public int width;//滑块矩形宽度
        public int height;//滑块矩形的高度
        public float radius;//滑块圆的半径
        public float cornerRadius;//滑块圆角矩形的半径
        //Mode=0时的设置区===END===

        //Mode=1时的设置区===START===
        public int imageResId;//滑块的图片，前提是drawMode=1
        //图片的宽度和高度
        public int imageWidth;//滑块图片的宽度
        public int imageHeight;//滑块图片的高度
        //Mode=1时的设置区===END===

        //滑块显示的位置,0表示配置的值从起点开始算起(滑块的中心在起点位置),1表示从中间开始算起(滑块的中心在中间位置)
        public int alignment = 0;
    }
}
