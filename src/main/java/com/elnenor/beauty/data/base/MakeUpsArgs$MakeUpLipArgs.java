package com.elnenor.beauty.data.base;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.elnenor.camera21lite.R;

/**
 * Strength runs 0–25 and is shown on a 0–5 slider. The type index picks one of two lip textures.
 */
public class MakeUpsArgs$MakeUpLipArgs extends MakeUpsArgs$AbsMakeUpsArgs implements IMakeUpsArgs$IMakeUpLipArgs {
    private static final long serialVersionUID = -1477155038178055219L;
    /**
     * 嘴唇颜色
     */
    private int mLipColor;
    /**
     * 嘴唇贴图
     */
    private Object mLipRes;
    private Object mLipRes2;
    private int mLipBlendType = 1;
    /**
     * 口红颜色类型
     */
    private int mLipResType;         //口红资源类型

    public MakeUpsArgs$MakeUpLipArgs(int shapeType) {
        super(shapeType);
        init();
    }

    public MakeUpsArgs$MakeUpLipArgs(int shapeType, float scale, float initStrength) {
        super(shapeType, scale, initStrength);
        init();
    }

    private void init() {
        // The shown code never changes mLipColor after this.
        mLipColor = -1;
        setLipRes(lipRes());
        setArea(new StrengthArea(getShapeType(), 0, 25));
        setUIArea(new UIArea(getShapeType(), 0, 5));
    }

    private static Object[] lipRes() {
        Object orangeLip = R.drawable.ic_makeup_lip_orange_res;
        Object pinkLip = R.drawable.ic_makeup_lip_pink_res;
        Object[] res = new Object[]{orangeLip, pinkLip};
        return res;
    }

    private void setLipRes(@Size(2) @NonNull Object[] res) {
        // A null array, or one whose length is not 2, keeps the current textures.
        if (res != null && res.length == 2) {
            mLipRes = res[0];
            mLipRes2 = res[1];
        }
    }

    @Override
    public float getLipAlpha() {
        return getStrength();
    }

    @Override
    public int getLipBlendType() {
        return mLipBlendType;
    }

    @Override
    public int getLipColor() {
        return mLipColor;
    }

    @Override
    public Object getLipRes() {
        // Type 0 gives the first texture. Every other value gives the second.
        return mLipResType == 0 ? mLipRes : mLipRes2;
    }

    @Override
    public int getLipResType() {
        return mLipResType;
    }

    @Override
    public int getMakeUpsTypeIndex() {
        // This is the same field as getLipResType, so setting the type index also changes the
        // resource type.
        return this.mLipResType;
    }

    @Override
    public void setMakeUpsTypeIndex(int typeIndex) {
        this.mLipResType = typeIndex;
    }

    @Override
    public void setStrength(float value) {
        super.setStrength(value);
    }

    @Override
    public void updateMakeUpsArgs(MakeUpsArgs$AbsMakeUpsArgs args) {
        // Other argument types are ignored. Only strength and type index are copied.
        if (args instanceof MakeUpsArgs$MakeUpLipArgs) {
            setStrength(args.getStrength());
            setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
        }
    }

    @Override
    public MakeUpsArgs$MakeUpLipArgs Clone() {
        final MakeUpsArgs$MakeUpLipArgs args = new MakeUpsArgs$MakeUpLipArgs(getShapeType());
        args.setMakeUpsTypeIndex(this.getMakeUpsTypeIndex());
        args.setStrength(getStrength());
        args.setRadius(getRadius());
        CloneArea(args);
        return args;
    }
}
