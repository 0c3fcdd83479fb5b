package com.elnenor.beauty.data.base;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.elnenor.camera21lite.R;

/**
 * Strength runs 0–35 and is shown on a 0–5 slider. The type index picks one of two colours.
 */
public class MakeUpsArgs$MakeUpBlusherArgs extends MakeUpsArgs$AbsMakeUpsArgs implements IMakeUpsArgs$IMakeUpBlusherArgs {
    private static final long serialVersionUID = 7204283368153587728L;
    /**
     * 腮红预览图
     */
    private Object mBlusherLeftRes;
    private Object mBlusherRightRes;
    /**
     * 腮红颜色
     */
    private int mBlusherColor;
    private int mBlusherColor2;

    /**
     * 颜色类型
     */
    private int mBlusherColorType;

    public MakeUpsArgs$MakeUpBlusherArgs(int shapeType) {
        super(shapeType);
        init();
    }

    public MakeUpsArgs$MakeUpBlusherArgs(int shapeType, float scale, float initStrength) {
        super(shapeType, scale, initStrength);
        init();
    }

    /**
     * This runs after the base constructor, so the areas set here replace any areas the base set.
     */
    private void init() {
        setBlusherColor(colors());
        Object[] res = blusherRes();
        setBlusherLeftRes(res[0]);
        setBlusherRightRes(res[1]);
        setArea(new StrengthArea(getShapeType(), 0f, 35));
        setUIArea(new UIArea(getShapeType(), 0, 5));
    }

    private static Object[] blusherRes() {
        Object[] res = new Object[]{R.drawable.ic_makeup_blusher_left_res, R.drawable.ic_makeup_blusher_right_res};
        return res;
    }

    /**
     * A new array is returned on each call, so clones never share it.
     */
    private int[] colors() {
        return new int[]{-194026753, -481008129};
    }

    /**
     * A null array, or one whose length is not 2, leaves both colours unchanged.
     */
    private void setBlusherColor(@Size(2) @NonNull int[] colors) {
        if (colors != null && colors.length == 2) {
            this.mBlusherColor = colors[0];
            this.mBlusherColor2 = colors[1];
        }
    }

    private void setBlusherLeftRes(Object res) {
        mBlusherLeftRes = res;
    }

    private void setBlusherRightRes(Object res) {
        mBlusherRightRes = res;
    }

    @Override
    public Object getBlusherLeftRes() {
        return mBlusherLeftRes;
    }

    @Override
    public Object getBlusherRightRes() {
        return mBlusherRightRes;
    }

    @Override
    public float getBlusherAlpha() {
        return getStrength();
    }

    @Override
    public int getBlusherColor() {
        // Type 0 gives the first colour. Every other value, including out-of-range ones, gives the
        // second.
        return mBlusherColorType == 0 ? mBlusherColor : mBlusherColor2;
    }

    @Override
    public int getMakeUpsTypeIndex() {
        return this.mBlusherColorType;
    }

    @Override
    public void setMakeUpsTypeIndex(int typeIndex) {
        this.mBlusherColorType = typeIndex;
    }

    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);
    }

    @Override
    public void updateMakeUpsArgs(MakeUpsArgs$AbsMakeUpsArgs args) {
        // Other argument types are ignored. Only strength and type index are copied, and the
        // colours and previews stay as they are.
        if (args instanceof MakeUpsArgs$MakeUpBlusherArgs) {
            setStrength(args.getStrength());
            setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
        }
    }

    @Override
    public MakeUpsArgs$MakeUpBlusherArgs Clone() {
        final MakeUpsArgs$MakeUpBlusherArgs args = new MakeUpsArgs$MakeUpBlusherArgs(getShapeType());
        args.setMakeUpsTypeIndex(this.getMakeUpsTypeIndex());
        args.setBlusherColor(colors());
        final Object[] blusherRes = blusherRes();
        args.setBlusherLeftRes(blusherRes[0]);
        args.setBlusherRightRes(blusherRes[1]);
        args.setStrength(getStrength());
        args.setRadius(getRadius());
        CloneArea(args);
        return args;
    }
}
