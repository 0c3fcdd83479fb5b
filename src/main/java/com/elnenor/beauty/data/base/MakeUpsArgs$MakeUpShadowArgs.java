package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.BeautyDefaults;

/**
 * Strength runs 0–100 and is shown on a 0–10 slider. There is no type index.
 */
public class MakeUpsArgs$MakeUpShadowArgs extends MakeUpsArgs$AbsMakeUpsArgs implements IMakeUpsArgs$IMakeUpShadowArgs {
    private static final long serialVersionUID = 759921037198030547L;
    /**
     * 阴影Id
     */
    private int shadowId;
    /**
     * 阴影资源
     */
    private Object shadowRes;
    private int shadowType; //0： 默认 1：鼻影  2：面影

    public MakeUpsArgs$MakeUpShadowArgs(int shapeType) {
        super(shapeType);
        // The id starts at -1 and the resource at null until a setter or updateMakeUpsArgs fills
        // them.
        this.shadowId = -1;
        init();
    }

    public MakeUpsArgs$MakeUpShadowArgs(int shapeType, float scale, float initStrength) {
        super(shapeType, scale, initStrength);
        this.shadowId = -1;
        init();
    }

    private void init() {
        setArea(new StrengthArea(getShapeType(), 0, 100));
        setUIArea(new UIArea(getShapeType(), 0, 10));
    }

    @Override
    public float getShadowAlpha() {
        return getStrength();
    }


    /**
     * 阴影Id
     */
    @Override
    public int getShadowId() {
        return shadowId;
    }

    @Override
    public Object getShadowRes() {
        return shadowRes;
    }

    @Override
    public int getShadowType() {
        return shadowType;
    }

    @Override
    public void setShadowRes(Object resId) {
        this.shadowRes = resId;
    }

    @Override
    public void setShadowId(int shadowId) {
        this.shadowId = shadowId;
    }

    @Override
    public void setShadowType(int shadowType) {
        this.shadowType = shadowType;
    }

    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);
    }

    @Override
    public void updateMakeUpsArgs(MakeUpsArgs$AbsMakeUpsArgs args) {
        if (args instanceof MakeUpsArgs$MakeUpShadowArgs) {
            setStrength(args.getStrength());
            final MakeUpsArgs$MakeUpShadowArgs shadowArgs = (MakeUpsArgs$MakeUpShadowArgs) args;
            setShadowId(shadowArgs.getShadowId());
            // The resource is looked up again from the id, not taken from args, so both always
            // match the copied id.
            setShadowRes(BeautyDefaults.getShadowResource(shadowArgs.getShadowId()));
            setShadowType(shadowArgs.getShadowType());
        }
    }

    @Override
    public MakeUpsArgs$MakeUpShadowArgs Clone() {
        final MakeUpsArgs$MakeUpShadowArgs args = new MakeUpsArgs$MakeUpShadowArgs(getShapeType());
        args.setShadowId(this.getShadowId());
        // Same lookup as updateMakeUpsArgs, so the clone's resource follows its id.
        args.setShadowRes(BeautyDefaults.getShadowResource(this.getShadowId()));
        args.setShadowType(this.getShadowType());
        args.setStrength(getStrength());
        args.setRadius(getRadius());
        CloneArea(args);
        return args;
    }

    @Override
    public int getMakeUpsTypeIndex() {
        // This is always 0. For shape types 26–28, getUI4Value would therefore show negative
        // values.
        return 0;
    }

    @Override
    public void setMakeUpsTypeIndex(int typeIndex) {

    }

    /**
     * The keys are the values stored in shadowType.
     */
    public enum ShadowType {
        default_(0), nose(1), face(2);
        private int key;

        ShadowType(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }
    }
}
