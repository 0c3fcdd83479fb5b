/*
 * Mutable implementation of IARGroupItemRes. Its image list can be replaced whole through setImgs
 * or grown one entry at a time through addImg.
 */
package com.elnenor.gl.filter.data.ar;

import java.util.ArrayList;

public class StickerARGroupItemRes implements IARGroupItemRes {
    private ArrayList<String> imgs;
    private int itemIndex;

    @Override
    public ArrayList<String> getImgs() {
        return imgs;
    }

    @Override
    public int getItemIndex() {
        return itemIndex;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Creates the list lazily on the first add, so getImgs returns null until setImgs or addImg
     * has been called.
     */
    public void addImg(String img){
        if(imgs == null){
            imgs = new ArrayList<>();
        }
        imgs.add(img);
    }
}
