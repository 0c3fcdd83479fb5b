/*
 * Gathers one sticker effect's parts and keeps its sub-resources as a list of name-to-wrapper-list
 * entries sorted for drawing. setStickerSubRes copies a map into that list, ordered by the first
 * wrapper's tier and then its layer, and calculateMaxDuration walks the same list to find the
 * longest frame sequence. Both cast list items to StickerSubResWrap, so the lists must hold that
 * class or a ClassCastException follows. The map-typed getStickerRes from the interface throws
 * instead of returning data.
 */
package com.elnenor.gl.filter.data.sticker;

import android.text.TextUtils;

import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.makeup.IRealTimeMakeUpRes;
import com.elnenor.gl.filter.data.split.ISplitScreenRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class StickerRes implements IStickerRes {
    private IColorFilterRes colorFilterRes;
    private int action;
    private boolean arRes;
    private int id;
    private int sWidth;
    private int sHeight;
    private int maxFrameDurations;
    private IStickerSound soundRes;
    private String name;
    private IRealTimeMakeUpRes realTimeMakeUpRes;
    private ISplitScreenRes splitScreenRes;

    /**
     * -1 is the default face count; setFaceNum ignores 0, so 0 is never stored here.
     */
    private int faceNum = -1;
    private String filterPos;

    //每个StickerSubResWrap存储一个AR效果,整体保存一个map
    private ArrayList<Map.Entry<String, ArrayList<IStickerSubResWrap>>> orderStickerRes;
    /**
     * Returns the longest total frame duration among the entries and looks only at the first
     * wrapper of each; an entry with no list, no wrapper or no frames is skipped. Example: first
     * wrappers with frames 0.1+0.1+0.2 and a single 0.5 give 0.5.
     */
    public float calculateMaxDuration() {
        float totalDuration = 0;
        // Returns 0 when setStickerSubRes last received a null or empty map.
        if(orderStickerRes == null || orderStickerRes.isEmpty()){
            return 0;
        }
        float maxDuration = 0;
        for (Map.Entry<String, ArrayList<IStickerSubResWrap>> stickerItem : orderStickerRes) {
            if (stickerItem == null){
                continue;
            }
            ArrayList<IStickerSubResWrap> subitems = stickerItem.getValue();
            if(subitems == null || subitems.isEmpty()){
                continue;
            }
            // Only the first wrapper counts; getFrames is called on the concrete class, hence the
            // cast.
            StickerSubResWrap wrap = (StickerSubResWrap) subitems.get(0);
            if (wrap == null || wrap.getFrames() == null) {
                continue;
            }
            // Reset for each entry so that every sum covers a single entry's frames.
            totalDuration = 0;
            for (IFrameInfo sticker : wrap.getFrames()) {
                // Null frames add nothing to the sum.
                if(sticker == null){
                    continue;
                }
                totalDuration += sticker.getDuration();
            }
            if (totalDuration >= maxDuration) {
                maxDuration = totalDuration;
            }
        }
        return maxDuration;
    }

    public int getAction() {
        return action;
    }

    public IColorFilterRes getColorFilterRes() {
        return colorFilterRes;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public String getFilterPos() {
        return filterPos;
    }

    public int getId() {
        return id;
    }

    /**
     * A stored int that calculateMaxDuration neither reads nor updates.
     */
    public int getMaxFrameDurations() {
        return this.maxFrameDurations;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the internal list itself, so sorting or editing it changes this object; it may be
     * null.
     */
    public ArrayList<Map.Entry<String, ArrayList<IStickerSubResWrap>>> getOrderStickerRes() {
        return this.orderStickerRes;
    }

    public String[] getRatios() {
        return ratios;
    }

    public IRealTimeMakeUpRes getRealTimeMakeUpRes() {
        return realTimeMakeUpRes;
    }

    public int getSHeight() {
        return this.sHeight;
    }

    public int getSWidth() {
        return sWidth;
    }

    public IStickerSound getSoundRes() {
        return soundRes;
    }

    public ISplitScreenRes getSplitScreenRes() {
        return splitScreenRes;
    }

    public HashMap<String,? extends ArrayList<IStickerSubRes>> getStickerRes(){
        // Always throws NullPointerException; ordered sub-resources are available from
        // getOrderStickerRes.
        throw new NullPointerException("not implement this method!!!");
    }
    public boolean isARRes() {
        return arRes;
    }

    public void setARRes(boolean arRes) {
        this.arRes = arRes;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setColorFilterRes(IColorFilterRes colorFilterRes) {
        this.colorFilterRes = colorFilterRes;
    }

    public void setFaceNum(int faceNum) {
        // 0 is ignored and the previous value, initially -1, is kept; negative values are stored.
        if (faceNum == 0) {
            return;
        }
        this.faceNum = faceNum;
    }

    public void setFilterPos(String filterPos) {
        // Null or empty strings are ignored, so the previous position stays.
        if (TextUtils.isEmpty(filterPos)) {
            return;
        }
        this.filterPos = filterPos;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxFrameDurations(int maxFrameDurations) {
        this.maxFrameDurations = maxFrameDurations;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String[] ratios;

    public void setRatios(String[] ratios) {
        this.ratios = ratios;
    }

    public void setRealTimeMakeUpRes(IRealTimeMakeUpRes realTimeMakeUpRes) {
        this.realTimeMakeUpRes = realTimeMakeUpRes;
    }

    public void setSHeight(int sHeight) {
        this.sHeight = sHeight;
    }

    public void setSWidth(int sWidth) {
        this.sWidth = sWidth;
    }

    public void setSoundRes(IStickerSound soundRes) {
        this.soundRes = soundRes;
    }

    public void setSplitScreen(ISplitScreenRes splitScreenRes) {
        this.splitScreenRes = splitScreenRes;
    }

    /**
     * Replaces orderStickerRes: a non-empty map becomes a new sorted list, and a null or empty map
     * sets it to null.
     */
    public void setStickerSubRes(HashMap<String, ArrayList<IStickerSubResWrap>> hashMap) {
        if (hashMap != null && !hashMap.isEmpty()) {
            // The entries are copied into a new list so they can be sorted; the map's iteration
            // order is not kept.
            this.orderStickerRes = new ArrayList<>(hashMap.entrySet());
            // Sorts ascending by tier and then by layer within one tier: tiers 1 and 0 come out as
            // 0, 1, and at equal tiers, layers 3 and 2 come out as 2, 3.
            Collections.sort(this.orderStickerRes, new Comparator<Map.Entry<String, ArrayList<IStickerSubResWrap>>>() {
                public int compare(Map.Entry<String, ArrayList<IStickerSubResWrap>> entry, Map.Entry<String, ArrayList<IStickerSubResWrap>> entry2) {
                    ArrayList<IStickerSubResWrap> subRes1 = entry.getValue();
                    ArrayList<IStickerSubResWrap> subRes2 = entry2.getValue();
                    // When either list is null or empty, the first argument is reported as
                    // smaller, whichever side lacks wrappers.
                    if(subRes1 == null || subRes1.isEmpty() || subRes2 == null || subRes2.isEmpty()){
                        return -1;
                    }
                    StickerSubResWrap subResWrap1 = (StickerSubResWrap) subRes1.get(0);
                    StickerSubResWrap subResWrap2 = (StickerSubResWrap) subRes2.get(0);
                    // The same -1 result applies when either first wrapper is null.
                    if (subResWrap1 == null || subResWrap2 == null){
                        return -1;
                    }

                    if (subResWrap1.getTier() < subResWrap2.getTier()) {
                        return -1;
                    }
                    if (subResWrap1.getTier() == subResWrap2.getTier()) {
                        if (subResWrap1.getLayer() < subResWrap2.getLayer()) {
                            return -1;
                        }
                        if (subResWrap1.getLayer() == subResWrap2.getLayer()) {
                            return 0;
                        }
                    }
                    // Reached when the first tier is greater, or when the tiers match and the
                    // first layer is greater.
                    return 1;
                }
            });
            return;
        }
        // Drops any earlier list, so calculateMaxDuration then returns 0.
        this.orderStickerRes = null;
    }
}
