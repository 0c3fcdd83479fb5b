package com.elnenor.beauty.data.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.elnenor.camera21lite.R;

/**
 * Strength runs 0–100 and is shown on a 0–5 slider. The type index picks one of two colour
 * entries.
 */
public class MakeUpsArgs$MakeUpEyeBrowArgs extends MakeUpsArgs$AbsMakeUpsArgs implements IMakeUpsArgs$IMakeUpEyeBrowArgs {
    private static final long serialVersionUID = -99848360065233573L;
    /**
     * 眉毛资源颜色，颜色透明度由Strength决定
     */
    @Nullable
    private Object mEyeBrowColor;
    @Nullable
    private Object mEyeBrowColor2;
    /**
     * 眉毛资源
     */
    @Nullable
    private Object mEyeBrowRes;
    /**
     * 眉毛坐标
     */
    private float[] mEyeBrowKeyPoints;
    private int mEyeBrowColorIndex;
    private int mEyeBrowBlendType = 1;
    private int mEyeBrowColorType;

    public MakeUpsArgs$MakeUpEyeBrowArgs(int shapeType) {
        super(shapeType);
        init();
    }

    public MakeUpsArgs$MakeUpEyeBrowArgs(int shapeType, float scale, float initStrength) {
        super(shapeType, scale, initStrength);
        init();
    }

    /**
     * This is public and is called from both constructors. Calling it again resets the colours,
     * the colour type and both areas.
     */
    public void init() {
        // The two drawable resources are stored as the colour pair.
        setEyeBrowColor(eyebrowRes());
        // The colour type starts as table_res, which has key 1.
        setEyeBrowColorType(ColorType.table_res.key());
        setArea(new StrengthArea(getShapeType(), 0, 100));
        setUIArea(new UIArea(getShapeType(), 0, 5));
    }

    private static Object[] eyebrowRes() {
        Object[] res = new Object[]{R.drawable.ic_makeup_eye_brow_shallow_res, R.drawable.ic_makeup_eye_brow_deep_res};
        return res;
    }

    @Override
    public void setEyeBrowColorType(int type) {
        mEyeBrowColorType = type;
    }

    @Override
    public int getEyeBrowColorType() {
        return mEyeBrowColorType;
    }

    public void setEyeBrowColor(@Size(2) @NonNull Object[] colors) {

        // A length other than 2 leaves the colours unchanged. A null array throws
        // NullPointerException.
        if (colors.length != 2) return;

        this.mEyeBrowColor = colors[0];
        this.mEyeBrowColor2 = colors[1];
    }

    @Override
    @Nullable
    public Object getEyeBrowRes() {
        return mEyeBrowRes;
    }

    @Override
    public float getEyeBrowAlpha() {
        return getStrength();
    }

    public int getEyeBrowBlendType() {
        return mEyeBrowBlendType;
    }

    @Override
    public float[] getEyeBrowKeyPoints() {
        return mEyeBrowKeyPoints;
    }

    @Override
    @Nullable
    public Object getEyeBrowColor() {
        // This compares the type index, not mEyeBrowColorType, with color_int's key 0. Index 0
        // gives the first entry; any other index gives the second.
        return mEyeBrowColorIndex != ColorType.color_int.key() ? mEyeBrowColor2 : mEyeBrowColor;
    }

    @Override
    public int getMakeUpsTypeIndex() {
        return mEyeBrowColorIndex;
    }

    @Override
    public void setMakeUpsTypeIndex(int typeIndex) {
        this.mEyeBrowColorIndex = typeIndex;
    }


    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);
    }

    @Override
    public void updateMakeUpsArgs(MakeUpsArgs$AbsMakeUpsArgs args) {
        // Copies strength, type index and colour type, and nothing else.
        if (args instanceof MakeUpsArgs$MakeUpEyeBrowArgs) {
            setStrength(args.getStrength());
            setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
            setEyeBrowColorType(((MakeUpsArgs$MakeUpEyeBrowArgs) args).getEyeBrowColorType());
        }
    }

    @Override
    public MakeUpsArgs$MakeUpEyeBrowArgs Clone() {
        final MakeUpsArgs$MakeUpEyeBrowArgs args = new MakeUpsArgs$MakeUpEyeBrowArgs(getShapeType());
        args.setMakeUpsTypeIndex(this.getMakeUpsTypeIndex());
        args.setEyeBrowColorType(this.getEyeBrowColorType());
        args.setStrength(getStrength());
        args.setRadius(getRadius());
        CloneArea(args);
        return args;
    }

    /**
     * The keys 0 and 1 are the values stored in mEyeBrowColorType.
     */
    public enum ColorType {
        color_int(0), table_res(1);

        private int key;

        ColorType(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }
    }
}
