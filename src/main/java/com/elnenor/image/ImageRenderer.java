package com.elnenor.image;

/**
 * Rendering target for an ImageData. TextureFilter draws the texture that loadImage created.
 */
public interface ImageRenderer
{
    /**
     * 设置image数据
     * @param image
     */
    void loadImage(ImageData image);

    /**
     * 输出最终数据
     */
    void draw();

    /**
     * 设置渲染器大小
     * @param width 宽度
     * @param height 高度
     */
    void setSize(int width, int height);
}
