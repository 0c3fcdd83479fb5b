/*
 * Stores one cell's normalized rectangle and derives the values a renderer needs. set flips y to a
 * bottom-origin axis, maps the cell center into the -1..1 range as tx/ty, and reuses width and
 * height as scales. Both constructors with arguments and both set overloads funnel into the
 * five-argument set.
 */
package com.elnenor.gl.filter.data.split;

import java.io.Serializable;

public class Layout implements Serializable {
    private static final long serialVersionUID = -5298115980129553436L;
    /**
     * Leaves every field at 0 except scaleX and scaleY, which stay 1.
     */
    public Layout() {

    }
    public Layout(float x,float y,float width,float height) {
        set(x,y,width,height,0);
    }
    public Layout(float x,float y,float width,float height,float rotate) {
        set(x,y,width,height,rotate);
    }

    private float x;
    private float y;
    private float width;
    private float height;
    private float rotate;
    private float tx;
    private float ty;
    /**
     * Default 1 keeps a no-argument Layout at unit scale until set is called.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    public float getHeight() {
        return height;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTx() {
        return tx;
    }

    public float getTy() {
        return ty;
    }

    public float getWidth() {
        return width;
    }
    public void set(float x,float y,float width,float height) {
        set(x,y,width,height,0);
    }
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void set(float x,float y,float width,float height,float rotate) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Rotation stays within (-360, 360); Java's % keeps the sign, so -450 becomes -90 and 370
        // becomes 10.
        this.rotate = rotate % 360;
        // Flips y from a top-left origin to a bottom-left one: y=0 with height=0.5 becomes
        // 1-0-0.5=0.5.
        this.y = 1 - this.y - this.height;
        // Maps the cell center from 0..1 to -1..1: x=0 with width=0.5 gives tx=(0+0.25)*2-1=-0.5.
        this.tx = (this.x + 0.5f * this.width) * 2 - 1;
        // Uses the already flipped y, so the top half (input y=0, height=0.5) gets
        // ty=(0.5+0.25)*2-1=0.5.
        this.ty = (this.y + 0.5f * this.height) * 2 - 1;
        // Width and height are reused directly as scale factors, so a half-width cell gets scaleX
        // 0.5.
        this.scaleX = this.width;
        this.scaleY = this.height;
    }
}
