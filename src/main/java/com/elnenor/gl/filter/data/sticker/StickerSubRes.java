/*
 * Holds the settings of one sticker sub-resource as a mutable bean: each setter stores a value and
 * the matching getter, mostly implementing IStickerSubRes, returns it. Only setScale and
 * setBlendAlpha change their input before storing it; all other setters assign directly, and
 * lists, maps and arrays are kept by reference, so later changes by the caller show through the
 * getters. No call order is needed; reference fields stay null until set, while the scalar fields
 * start from the defaults given below.
 */
package com.elnenor.gl.filter.data.sticker;

import com.elnenor.gl.filter.data.ar.IARGroupItemRes;
import com.elnenor.gl.filter.data.ar.IARSubResDesc;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSubRes implements IStickerSubRes {
    private String typeName;
    private float scale = 1; // 缩放系数
    private int tier; // 层次
    private ArrayList<String> filesName; // 素材名称
    private ArrayList<String> imgNames; // 对应的图片名称
    private int blendType = 0; // 混合方式
    /**
     * Held as a 0 to 1 fraction, while setBlendAlpha takes a 0 to 100 percentage, so this default
     * of 1 equals a setter input of 100.
     */
    private float blendAlpha = 1; // 混合透明度
    private float[] offset; // 素材的偏移量
    /**
     * Stays -1 until setAction is called.
     */
    private int action = -1; // 动作
    /**
     * Each ratio flag is set apart from its offset array, and the class does not tie one to the
     * other, so a ratio can be enabled while its offset is still null.
     */
    private boolean enable1_1 = false;
    private boolean enable3_4 = false;
    private boolean enable16_9 = false;
    private float[] offset1_1, offset3_4, offset16_9; // 不同比例的偏移量
    private ArrayList<String> arModelData; // AR模型数据
    private ArrayList<IARGroupItemRes> arGroupItemRes; // AR 组图的数据
    private ArrayList<IARSubResDesc> arSubResDesc; // AR 的贴纸信息
    private int arSubType = 1; // AR 子资源类型，默认为1
    private boolean fullEnable = true;

    /**
     * Protected, so subclasses can read or replace these lists directly without the setters.
     */
    protected ArrayList<IFrameInfo> mFrames;
    protected ArrayList<IStickerMeta> mStickerMetas;
    /**
     * Keyed by string; null until setRatios is called.
     */
    private HashMap<String, ISubResRatio> ratios;

    public void setTier(int tier) {
        this.tier = tier;
    }

    @Override
    public int getTier() {
        return tier;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setScale(float scale) {
        //缩放系数，默认为1；非正数时取最小值 0.001
        this.scale = scale <= 0 ? 0.001f : scale;
    }

    @Override
    public float getScale() {
        return scale;
    }

    public void setOffset(float[] offset) {
        this.offset = offset;
    }

    @Override
    public float[] getOffset() {
        return offset;
    }

    public void set1_1Enable(boolean enable1_1) {
        this.enable1_1 = enable1_1;
    }

    @Override
    public boolean is1_1Enable() {
        return enable1_1;
    }

    public void set1_1Offset(float[] offset1_1) {
        this.offset1_1 = offset1_1;
    }

    @Override
    public float[] get1_1Offset() {
        return offset1_1;
    }

    public void set3_4Enable(boolean enable3_4) {
        this.enable3_4 = enable3_4;
    }

    @Override
    public boolean is3_4Enable() {
        return enable3_4;
    }

    public void set3_4Offset(float[] offset3_4) {
        this.offset3_4 = offset3_4;
    }

    @Override
    public float[] get3_4Offset() {
        return offset3_4;
    }

    public void set16_9Enable(boolean enable16_9) {
        this.enable16_9 = enable16_9;
    }

    @Override
    public boolean is16_9Enable() {
        return enable16_9;
    }

    public void set16_9Offset(float[] offset16_9) {
        this.offset16_9 = offset16_9;
    }

    @Override
    public float[] get16_9Offset() {
        return offset16_9;
    }

    public void setFilesName(ArrayList<String> filesName) {
        this.filesName = filesName;
    }

    @Override
    public ArrayList<String> getFilesName() {
        return filesName;
    }

    public void setFrames(ArrayList<IFrameInfo> frames) {
        this.mFrames = frames;
    }

    @Override
    public ArrayList<IFrameInfo> getFrames() {
        return mFrames;
    }

    public void setImgNames(ArrayList<String> imgs) {
        this.imgNames = imgs;
    }

    @Override
    public ArrayList<String> getImgs() {
        return imgNames;
    }

    public void setStickerMetas(ArrayList<IStickerMeta> metas) {
        this.mStickerMetas = metas;
    }

    /**
     * The list is declared with IStickerMeta elements, so callers can read each element as
     * IMetaInfo but cannot add to it through this wildcard type.
     */
    @Override
    public ArrayList<? extends IMetaInfo> getStickerMetas() {
        return mStickerMetas;
    }

    public void setBlendType(int type) {
        this.blendType = type;
    }

    @Override
    public int getBlendType() {
        return blendType;
    }

    public void setBlendAlpha(float alpha) {
        //透明度限制在 0~100 之间，再换算为 0~1
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 100) {
            alpha = 100;
        }
        // Dividing after the clamp keeps the stored value within 0 to 1.
        alpha /= 100f;
        this.blendAlpha = alpha;
    }

    @Override
    public float getBlendAlpha() {
        return blendAlpha;
    }

    public void setAction(int action) {
        //对于此素材的动作
        this.action = action;
    }

    @Override
    public int getAction() {
        return action;
    }

    public void setRatios(HashMap<String, ISubResRatio> ratios) {
        this.ratios = ratios;
    }

    @Override
    public HashMap<String, ISubResRatio> getRatios() {
        return ratios;
    }

    public void setARModelData(ArrayList<String> arModelData) {
        this.arModelData = arModelData;
    }

    @Override
    public ArrayList<String> getARModelData() {
        return arModelData;
    }

    public void setARGroupItemRes(ArrayList<IARGroupItemRes> arGroupItemRes) {
        this.arGroupItemRes = arGroupItemRes;
    }

    @Override
    public ArrayList<IARGroupItemRes> getARGroupItemRes() {
        return arGroupItemRes;
    }

    public void setARSubResDesc(ArrayList<IARSubResDesc> arSubResDesc) {
        this.arSubResDesc = arSubResDesc;
    }

    @Override
    public ArrayList<IARSubResDesc> getARSubResDesc() {
        return arSubResDesc;
    }

    public void setARSubType(int arSubType) {
        // Stored as given, with no range check; the default is 1.
        this.arSubType = arSubType;
    }

    @Override
    public int getARSubType() {
        return arSubType;
    }

    public void setFullEnable(boolean fullEnable) {
        // Defaults to true, so a sub-resource counts as full-enabled unless this is called with
        // false.
        this.fullEnable = fullEnable;
    }

    public boolean isFullEnable() {
        return fullEnable;
    }

}
