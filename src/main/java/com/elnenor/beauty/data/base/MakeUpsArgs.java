/*
 * Defines the makeup arguments for blusher, eyebrow, lip and shadow. Each one stores a strength
 * that its alpha getter hands out, a type index that picks between two variants, and fixed
 * strength and slider areas that its own init sets after the base constructor. AbsMakeUpsArgs
 * converts between strength and slider values with one-decimal rounding and treats types 26 to 28
 * as signed. Clone builds a fresh instance through the constructor, copies the chosen state and
 * then the areas, while updateMakeUpsArgs copies only selected fields from an argument of the same
 * kind.
 */
package com.elnenor.beauty.data.base;

import androidx.annotation.IntRange;
import com.elnenor.beauty.data.ShapeDataUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import com.elnenor.camera21lite.R;
import androidx.annotation.Nullable;
import com.elnenor.beauty.data.BeautyDefaults;

/**
 * Holds the makeup argument classes for blusher, eyebrow, lip and shadow as nested types.
 */
public class MakeUpsArgs {
    /**
     * Base for makeup arguments. It converts between strength values and slider values through the two
     * areas. Each subclass replaces both areas in its own init.
     */
    public abstract static class AbsMakeUpsArgs extends AbsShapeArgs<StrengthArea, UIArea> {
        public AbsMakeUpsArgs(int shapeType) {
            super(shapeType);
            // AbsMakeUpsArgs.init is private, so this always calls the empty method here and never
            // a subclass's init; each subclass constructor calls its own init afterwards.
            init();
        }

        public AbsMakeUpsArgs(int shapeType, float scale, float initStrength) {
            // scale becomes the radius and initStrength the strength; the subclass init later
            // replaces the areas but not these two values.
            super(shapeType, scale, initStrength);
            init();
        }

        private void init() {
        }

        /**
         * getUI4Value reads this to choose the sign for types 26 to 28.
         */
        public abstract int getMakeUpsTypeIndex();

        /**
         * Subclasses treat 0 as the first variant. Only the blusher and lip getters treat every other
         * value as the second.
         */
        public abstract void setMakeUpsTypeIndex(@IntRange(from = 0, to = 1) int typeIndex);

        /**
         * Each subclass ignores args of another kind and copies only the fields it lists, never
         * the areas.
         */
        public abstract void updateMakeUpsArgs(AbsMakeUpsArgs args);

        /**
         * Does nothing for null. Clone calls this last on the new copy, after its constructor has
         * already set default areas.
         */
        protected final void CloneArea(AbsMakeUpsArgs shape) {
            if (shape == null) return;
            // cloneArea copies from this argument into shape, so a clone keeps custom ranges set
            // through setArea or setUIArea; when this argument lacks an area, shape keeps the
            // default its constructor gave it.
            super.cloneArea(shape);
            super.cloneUIArea(shape);
        }

        @Override
        public float getUI4Value(float v) {
            // Stays 0 when either area is missing or has zero width.
            float ui = 0;
            switch ((getShapeType())) {
                // default is written first, but the switch still sends types 26, 27 and 28 to
                // their own case below; every other type takes this branch.
                default:
                    final StrengthArea strengthArea = getArea();
                    final UIArea uiArea = getUIArea();
                    if (AbsShapeArgs.checkAreaValid(strengthArea) && AbsShapeArgs.checkAreaValid(uiArea)) {
                        // For blusher areas (strength 0 to 35, UI 0 to 5), strength 14 gives 14 *
                        // 5 / 35 = 2 and strength 35 gives 5.
                        float uiNormalValue = AbsShapeArgs.native2UIValue(uiArea.getMinValue(), uiArea.getMaxValue(), strengthArea.getMinValue(), strengthArea.getMaxValue(), v);
                        // A strength of 15 on 0 to 35 maps to 2.142..., which is shown as 2.1.
                        ui = ShapeDataUtils.roundToScale(uiNormalValue, 1);
                    }
                    break;
                // For shape types 26–28 the UI value is signed. A type index of 0 or below shows it as
                // negative.
                case 26:
                case 27:
                case 28:
                    UIArea uiArea1 = getUIArea();
                    StrengthArea strengthArea1 = getArea();
                    if (AbsShapeArgs.checkAreaValid(strengthArea1) && AbsShapeArgs.checkAreaValid(uiArea1)) {
                        float min = strengthArea1.getMinValue();
                        float max = strengthArea1.getMaxValue();
                        // The magnitude is mapped as usual, and only the sign depends on the type
                        // index. With strength 0 to 100 and UI 0 to 10, strength 35 gives 3.5,
                        // shown as -3.5 when the index is 0 or less and as 3.5 otherwise.
                        float ui4Value = AbsShapeArgs.native2UIValue(uiArea1.getMinValue(),
                                uiArea1.getMaxValue(), min, max, v);
                        float native4Value = ui4Value;

                        // the first type index is shown as negative UI values
                        if (getMakeUpsTypeIndex() <= 0) {
                            // Zero is left alone so that -0.0 is never produced.
                            native4Value = native4Value != 0 ? -1 * native4Value : native4Value;
                        }
                        ui = ShapeDataUtils.roundToScale(native4Value, 1);
                    }
                    break;
            }

            return ui;
        }

        @Override
        public float getValue4UI(float v) {
            // Stays 0 when either area is missing or has zero width, so a caller that stores this
            // result stores 0.
            float result = 0;
            switch (getShapeType()) {
                default:
                    final StrengthArea strengthArea = getArea();
                    final UIArea uiArea = getUIArea();
                    if (AbsShapeArgs.checkAreaValid(strengthArea) && AbsShapeArgs.checkAreaValid(uiArea)) {
                        // For eyebrow areas (UI 0 to 5, strength 0 to 100), slider 2.5 gives 2.5 *
                        // 100 / 5 = 50.
                        float native4Value = AbsShapeArgs.ui2NativeValue(strengthArea.getMinValue(), strengthArea.getMaxValue(),
                                uiArea.getMinValue(), uiArea.getMaxValue(), v);
                        // A slider value of 0.1 on blusher areas gives 0.1 * 35 / 5 = 0.7.
                        result = ShapeDataUtils.roundToScale(native4Value, 1);
                    }
                    break;
                // The sign is dropped here, so -3 and 3 give the same strength. The side is held only
                // by the type index.
                case 26:
                case 27:
                case 28:
                    // negative UI values map to the same strength as positive ones
                    float native4Value = v < 0 ? v * -1 : v;
                    UIArea uiArea1 = getUIArea();
                    StrengthArea strengthArea1 = getArea();
                    if (AbsShapeArgs.checkAreaValid(strengthArea1) && AbsShapeArgs.checkAreaValid(uiArea1)) {
                        // Continuing the signed example above, slider -3.5 becomes 3.5 and maps
                        // back to strength 35, so the round trip returns the same value while the
                        // index stays the same.
                        float v1 = AbsShapeArgs.ui2NativeValue(
                                strengthArea1.getMinValue(),
                                strengthArea1.getMaxValue(),
                                uiArea1.getMinValue(),
                                uiArea1.getMaxValue(), native4Value);
                        result = ShapeDataUtils.roundToScale(v1, 1);
                    }
                    break;
            }
            return result;
        }

        /**
         * The indexes 0 and 1 match the range allowed by setMakeUpsTypeIndex.
         */
        public enum SlidePosition {
            left(0),
            right(1);

            public int index;

            SlidePosition(int index) {
                this.index = index;
            }
        }
    }

    /**
     * Strength runs 0–35 and is shown on a 0–5 slider. The type index picks one of two colours.
     */
    public static class MakeUpBlusherArgs extends AbsMakeUpsArgs implements IMakeUpsArgs.IMakeUpBlusherArgs {
        private static final long serialVersionUID = 7204283368153587728L;
        /**
         * 腮红预览图
         */
        private Object mBlusherLeftRes;
        /**
         * The second preview, set from the second element of blusherRes.
         */
        private Object mBlusherRightRes;
        /**
         * 腮红颜色
         */
        private int mBlusherColor;
        /**
         * Returned by getBlusherColor whenever the colour type is not 0.
         */
        private int mBlusherColor2;

        /**
         * 颜色类型
         */
        private int mBlusherColorType;

        public MakeUpBlusherArgs(int shapeType) {
            super(shapeType);
            // getShapeType() is already set by the base constructor at this point, so the new
            // areas carry this argument's type.
            init();
        }

        public MakeUpBlusherArgs(int shapeType, float scale, float initStrength) {
            super(shapeType, scale, initStrength);
            init();
        }

        /**
         * This runs after the base constructor, so the areas set here replace any areas the base set.
         */
        private void init() {
            // A fresh two-element array, so the length check in setBlusherColor always passes
            // here.
            setBlusherColor(colors());
            Object[] res = blusherRes();
            // Index 0 becomes the left preview and index 1 the right one.
            setBlusherLeftRes(res[0]);
            setBlusherRightRes(res[1]);
            setArea(new StrengthArea(getShapeType(), 0f, 35));
            setUIArea(new UIArea(getShapeType(), 0, 5));
        }

        private static Object[] blusherRes() {
            return new Object[]{R.drawable.ic_makeup_blusher_left_res, R.drawable.ic_makeup_blusher_right_res};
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
            // The alpha is the stored strength on the 0 to 35 scale, not the slider value; slider
            // 2 stores strength 14, which is also the alpha.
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
            // No range check: any int is stored despite the 0 to 1 annotation on the base
            // declaration.
            this.mBlusherColorType = typeIndex;
        }

        @Override
        public void setStrength(float strength) {
            super.setStrength(strength);
        }

        @Override
        public void updateMakeUpsArgs(AbsMakeUpsArgs args) {
            // Other argument types are ignored. Only strength and type index are copied, and the
            // colours and previews stay as they are.
            if (args instanceof MakeUpBlusherArgs) {
                setStrength(args.getStrength());
                // The copied index also changes which colour getBlusherColor returns.
                setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
            }
        }

        @Override
        public MakeUpBlusherArgs Clone() {
            // The constructor already sets colours, previews and both areas to their defaults; the
            // lines below copy the type index, strength and radius, and set the same default
            // colours and previews again.
            final MakeUpBlusherArgs args = new MakeUpBlusherArgs(getShapeType());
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

    /**
     * Strength runs 0–100 and is shown on a 0–5 slider. The type index picks one of two colour
     * entries.
     */
    public static class MakeUpEyeBrowArgs extends AbsMakeUpsArgs implements IMakeUpsArgs.IMakeUpEyeBrowArgs {
        private static final long serialVersionUID = -99848360065233573L;
        /**
         * 眉毛资源颜色，颜色透明度由Strength决定
         */
        @Nullable
        private Object mEyeBrowColor;
        /**
         * The second colour entry, returned by getEyeBrowColor when the type index is not 0.
         */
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
        /**
         * The type index; it decides which colour entry getEyeBrowColor returns.
         */
        private int mEyeBrowColorIndex;
        /**
         * Returned by getEyeBrowBlendType; this class never changes it.
         */
        private int mEyeBrowBlendType = 1;
        /**
         * Copied by Clone and updateMakeUpsArgs, but not read by getEyeBrowColor.
         */
        private int mEyeBrowColorType;

        public MakeUpEyeBrowArgs(int shapeType) {
            super(shapeType);
            init();
        }

        public MakeUpEyeBrowArgs(int shapeType, float scale, float initStrength) {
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
            // Index 0 is stored as the first colour entry and index 1 as the second.
            return new Object[]{R.drawable.ic_makeup_eye_brow_shallow_res, R.drawable.ic_makeup_eye_brow_deep_res};
        }

        @Override
        public void setEyeBrowColorType(int type) {
            mEyeBrowColorType = type;
        }

        @Override
        public int getEyeBrowColorType() {
            return mEyeBrowColorType;
        }

        /**
         * Public, unlike the blusher and lip setters, so callers can swap the pair after init.
         */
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
            // The alpha is the raw strength on the 0 to 100 scale.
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
            // For an eyebrow argument of type 26 to 28, this index would also set the sign that
            // getUI4Value shows.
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
        public void updateMakeUpsArgs(AbsMakeUpsArgs args) {
            // Copies strength, type index and colour type, and nothing else.
            if (args instanceof MakeUpEyeBrowArgs) {
                setStrength(args.getStrength());
                setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
                setEyeBrowColorType(((MakeUpEyeBrowArgs) args).getEyeBrowColorType());
            }
        }

        @Override
        public MakeUpEyeBrowArgs Clone() {
            // The constructor runs init, so the copy starts with the eyebrowRes colours, colour
            // type 1 and the default areas; its colour type is then overwritten with this one's.
            final MakeUpEyeBrowArgs args = new MakeUpEyeBrowArgs(getShapeType());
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

    /**
     * Strength runs 0–25 and is shown on a 0–5 slider. The type index picks one of two lip textures.
     */
    public static class MakeUpLipArgs extends AbsMakeUpsArgs implements IMakeUpsArgs.IMakeUpLipArgs {
        private static final long serialVersionUID = -1477155038178055219L;
        /**
         * 嘴唇颜色
         */
        private int mLipColor;
        /**
         * 嘴唇贴图
         */
        private Object mLipRes;
        /**
         * The second texture, returned by getLipRes when the resource type is not 0.
         */
        private Object mLipRes2;
        /**
         * Returned by getLipBlendType; this class never changes it.
         */
        private int mLipBlendType = 1;
        /**
         * 口红颜色类型
         */
        private int mLipResType;         //口红资源类型

        public MakeUpLipArgs(int shapeType) {
            super(shapeType);
            init();
        }

        public MakeUpLipArgs(int shapeType, float scale, float initStrength) {
            super(shapeType, scale, initStrength);
            init();
        }

        private void init() {
            // The shown code never changes mLipColor after this.
            mLipColor = -1;
            // lipRes always returns two elements, so both textures are set.
            setLipRes(lipRes());
            setArea(new StrengthArea(getShapeType(), 0, 25));
            setUIArea(new UIArea(getShapeType(), 0, 5));
        }

        private static Object[] lipRes() {
            Object orangeLip = R.drawable.ic_makeup_lip_orange_res;
            Object pinkLip = R.drawable.ic_makeup_lip_pink_res;
            // The first element becomes mLipRes, used for type index 0, and the second becomes
            // mLipRes2.
            return new Object[]{orangeLip, pinkLip};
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
            // The raw strength on the 0 to 25 scale; slider 2 maps to strength 2 * 25 / 5 = 10.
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
            // No range check; the value is stored and read back by getLipRes and getLipResType.
            this.mLipResType = typeIndex;
        }

        @Override
        public void setStrength(float value) {
            super.setStrength(value);
        }

        @Override
        public void updateMakeUpsArgs(AbsMakeUpsArgs args) {
            // Other argument types are ignored. Only strength and type index are copied.
            if (args instanceof MakeUpLipArgs) {
                setStrength(args.getStrength());
                // The copied index also picks the texture that getLipRes returns.
                setMakeUpsTypeIndex(args.getMakeUpsTypeIndex());
            }
        }

        @Override
        public MakeUpLipArgs Clone() {
            // The constructor sets the textures, lip colour and default areas, so only the type
            // index, strength and radius are copied before CloneArea.
            final MakeUpLipArgs args = new MakeUpLipArgs(getShapeType());
            args.setMakeUpsTypeIndex(this.getMakeUpsTypeIndex());
            args.setStrength(getStrength());
            args.setRadius(getRadius());
            CloneArea(args);
            return args;
        }
    }

    /**
     * Strength runs 0–100 and is shown on a 0–10 slider. There is no type index.
     */
    public static class MakeUpShadowArgs extends AbsMakeUpsArgs implements IMakeUpsArgs.IMakeUpShadowArgs {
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

        public MakeUpShadowArgs(int shapeType) {
            super(shapeType);
            // The id starts at -1 and the resource at null until a setter or updateMakeUpsArgs fills
            // them.
            this.shadowId = -1;
            init();
        }

        public MakeUpShadowArgs(int shapeType, float scale, float initStrength) {
            super(shapeType, scale, initStrength);
            this.shadowId = -1;
            init();
        }

        private void init() {
            setArea(new StrengthArea(getShapeType(), 0, 100));
            // The slider here runs to 10, so one slider step is 10 strength points: slider 3.5
            // gives strength 35.
            setUIArea(new UIArea(getShapeType(), 0, 10));
        }

        @Override
        public float getShadowAlpha() {
            // The raw strength on the 0 to 100 scale.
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
            // Changing the id alone leaves shadowRes as it was; only updateMakeUpsArgs and Clone
            // fetch the resource for the id.
            this.shadowId = shadowId;
        }

        @Override
        public void setShadowType(int shadowType) {
            // Stored without a range check; ShadowType names the keys 0 to 2.
            this.shadowType = shadowType;
        }

        @Override
        public void setStrength(float strength) {
            super.setStrength(strength);
        }

        @Override
        public void updateMakeUpsArgs(AbsMakeUpsArgs args) {
            if (args instanceof MakeUpShadowArgs) {
                // Strength, id, the looked-up resource and the shadow type are copied; radius and
                // areas are not.
                setStrength(args.getStrength());
                final MakeUpShadowArgs shadowArgs = (MakeUpShadowArgs) args;
                setShadowId(shadowArgs.getShadowId());
                // The resource is looked up again from the id, not taken from args, so both always
                // match the copied id.
                setShadowRes(BeautyDefaults.getShadowResource(shadowArgs.getShadowId()));
                setShadowType(shadowArgs.getShadowType());
            }
        }

        @Override
        public MakeUpShadowArgs Clone() {
            // The new instance starts with id -1, no resource and the default areas before the
            // fields below are copied.
            final MakeUpShadowArgs args = new MakeUpShadowArgs(getShapeType());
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
}
