/*
 * Holds one face's beauty and reshape settings: a strength parameter per shape type in the
 * inherited SparseArray, a nose shadow kept outside that map, a list of special face presets with
 * one selected by type, and separate makeup argument objects. initData fills the map with
 * defaults. Setters and getters read and write single shape types, and the combined getters add
 * the selected special face's value onto the stored part. HasDiff4Data and UpdateAllDataTo compare
 * or copy one instance against another, and Clone builds a deep copy of the map, the special list
 * and each makeup object.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.DirectionalShapeParam;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.StrengthArea;
import com.elnenor.beauty.data.base.UIArea;
import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpLip;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

import java.util.ArrayList;

public class ShapeData2 extends AbstractBeautyData<DirectionalShapeParam> implements IBeautyShapeDataImpl {
    private static final String TAG = "ShapeData2";
    private static final long serialVersionUID = 2118524045288742498L;

    /**
     * 眼型
     */
    private IShapeDataImpl.EyeType eyeType = IShapeDataImpl.EyeType.OvalEyes;

    /**
     * 是否为空数据
     */
    private boolean isNone = false;

    // special on face
    @Nullable
    private ArrayList<FaceShapeParams> mSpecialFaceData;
    /**
     * The value -1 means no special face is selected, because getSpecialFace(int) returns null for
     * -1 before it searches mSpecialFaceData. mSpecialFaceData itself stays null until initData or
     * setSpecialData assigns a list, so every reader here null-checks it.
     */
    private int mSpecialFaceType = -1;

    // 鼻翼阴影之外的妆容
    @Nullable
    protected MakeUpsArgs.MakeUpShadowArgs native_makeupShadowArgs = BeautyDefaults.createShadowArgs34();
    /**
     * Nose shadow state is kept here and not in mData. setStrength, getStrength and both UI
     * conversions send shape type 22 to this object, and several of them recreate it from
     * BeautyDefaults if it is null.
     */
    @Nullable
    protected MakeUpsArgs.MakeUpShadowArgs nose_makeupShadowArgs = BeautyDefaults.createShadowArgs22();

    /**
     * The face shadow, eyebrow, lip and blusher objects start as null and are only filled through
     * updateAllMakeupsData or Clone. Their getters return them as is, so a caller can get null.
     */
    @Nullable protected MakeUpsArgs.MakeUpShadowArgs face_makeupShadowArgs; // 保存的脸阴影的妆容
    @Nullable protected MakeUpsArgs.MakeUpEyeBrowArgs makeupEyebrowArgs;// 保存的眉毛的妆容
    @Nullable private MakeUpsArgs.MakeUpLipArgs makeupLipArgs;// 保存的口红的妆容
    @Nullable private MakeUpsArgs.MakeUpBlusherArgs makeupBlusherArgs;// 保存的腮红的妆容

    /**
     * Reports whether this instance's settings differ from other's, returning true at the first
     * difference found. It checks three things in order: each shape strength stored in this map,
     * then the nose shadow, then each special face. It returns false when other is not a
     * ShapeData2. Only shape types present in this map are checked, so a type that exists only in
     * other is never compared. Eye type, radius and makeup arguments are not part of the check.
     */
    @Override
    public boolean HasDiff4Data(AbstractBeautyData other) {
        boolean result = false;
        if (other instanceof ShapeData2) {
            ShapeData2 otherData = (ShapeData2) other;
                SparseArray<DirectionalShapeParam> shapeData = getData();
                // If getData returns null, the shape loop is skipped and the check goes straight
                // on to the nose shadow.
                if (shapeData != null ) {
                    int size = shapeData.size();
                    for (int i = 0; i < size; i++) {
                        DirectionalShapeParam shape = shapeData.valueAt(i);
                        if (shape != null) {
                            float current = shape.getStrength();
                            // Reads through other.getStrength, so the value comes from other's own
                            // map entry for the same shape type.
                            float pre = otherData.getStrength(shape.getShapeType());
                            // same is true when the two strengths match,
                            // either exactly or after formatFloat. So a change too small to
                            // survive formatting does not count as a difference.
                            boolean same = current == pre || formatFloat(current) == formatFloat(pre);
                            if (!same) {
                                return true;
                            }
                        }
                    }
                }
                // 鼻影等diff对比
                float noseShadow = getNoseShadow();
                float preNoseShadow = otherData.getNoseShadow();
                // This is the same rule as the loop above, written as a negation: the shadows
                // differ only if the raw values differ and the formatted values also differ. For
                // example, two values that format to the same result count as equal.
                result = noseShadow != preNoseShadow && formatFloat(noseShadow) != formatFloat(preNoseShadow);
                if (result) {
                    return true;
                }

                ArrayList<FaceShapeParams> specialData = getSpecialData();
                ArrayList<FaceShapeParams> otherSpecialData = otherData.getSpecialData();
                // Special faces are compared only when both lists exist. A face type found in this
                // list but not in other's is skipped, because getSpecialFace returns null for it
                // and the instanceof test then fails.
                if (specialData != null && otherSpecialData != null) {// 对比diff是否一致
                    for (FaceShapeParams params : specialData) {
                        if (params instanceof SpecialFaceArgs) {
                            FaceShapeParams p = otherData.getSpecialFace(params.getFaceType());
                            if (p instanceof SpecialFaceArgs) {
                                // Each matching SpecialFaceArgs pair uses its own HasDiff4Data, so
                                // that class decides what counts as a difference inside a preset.
                                if (((SpecialFaceArgs) params).HasDiff4Data((AbstractBeautyData) p)) {
                                    return true;
                                }
                            }
                        }
                    }
                }

        }

        // When control gets here, result still holds the nose shadow comparison, and that must be
        // false, since a true value returned earlier. So this line returns false for every
        // ShapeData2 that passed all three checks.
        return result;
    }

    /**
     * Makeup shape types get the UI area bounds -5 to 5 with a third argument of 0. Every other
     * type gets 0 to 10. initData calls this for each parameter it registers.
     */
    public static UIArea createUIArea(int shapeType) {
        if (ShapeDataUtils.isMakeUpType(shapeType))
            return new UIArea(shapeType, -5F, 5F, 0F);
        return new UIArea(shapeType, 0F, 10F);
    }

    /**
     * Copies this instance's values into other and returns other, the same reference that was
     * passed in. Three things are copied: each shape strength, then the nose shadow's strength and
     * makeup type index, then each special face whose type exists in both lists. Radius, eye type,
     * isNone and the other makeup objects are not copied. When other is not a ShapeData2, it is
     * returned unchanged.
     */
    @Override
    public AbstractBeautyData UpdateAllDataTo(AbstractBeautyData other) {
        if (other instanceof ShapeData2) {
            ShapeData2 otherData = (ShapeData2) other;
            SparseArray<DirectionalShapeParam> shapeData = getData();
            // 更新正常参数
            if (otherData.getData().size() > 0 && shapeData.size() > 0) {
                // This loop only runs when both maps are non-empty. Each value is written through
                // otherData.setStrength, so the target applies its own handling for the given
                // shape type.
                int size = shapeData.size();
                for (int i = 0; i < size; i++) {
                    DirectionalShapeParam shape = shapeData.valueAt(i);
                    if (shape != null) {
                        otherData.setStrength(shape.getShapeType(), shape.getStrength());
                    }
                }
            }
            // 更新鼻影
            IMakeUpShadow noseShadowData = getNoseShowData();
            // Both nose shadows are read raw from the field, without the lazy default creation. If
            // either one is null, the instanceof test fails and the shadow is not copied.
            IMakeUpShadow otherNoseShadowData = otherData.getNoseShowData();
            if (noseShadowData instanceof MakeUpsArgs.MakeUpShadowArgs && otherNoseShadowData instanceof MakeUpsArgs.MakeUpShadowArgs) {
                ((MakeUpsArgs.MakeUpShadowArgs) otherNoseShadowData).setStrength(((MakeUpsArgs.MakeUpShadowArgs) noseShadowData).getStrength());
                ((MakeUpsArgs.MakeUpShadowArgs) otherNoseShadowData).setMakeUpsTypeIndex(((MakeUpsArgs.MakeUpShadowArgs) noseShadowData).getMakeUpsTypeIndex());
            }
            ArrayList<FaceShapeParams> specialData = getSpecialData();
            ArrayList<FaceShapeParams> otherSpecialData = otherData.getSpecialData();
            // Special faces are copied by face type, and only when both lists exist and are
            // non-empty. A preset that other lacks is not added to other.
            if (specialData != null && specialData.size() > 0 && otherSpecialData != null && otherSpecialData.size() > 0) {
                for (FaceShapeParams params : specialData) {
                    if (params instanceof SpecialFaceArgs) {
                        FaceShapeParams p = otherData.getSpecialFace(params.getFaceType());
                        if (p instanceof SpecialFaceArgs) {
                            ((SpecialFaceArgs) params).UpdateAllDataTo((AbstractBeautyData) p);
                        }
                    }
                }
            }
        }
        return other;
    }

    /**
     * Maps each feature kind to an int code. Only normal, with code -1, is used in this class, by
     * getMaleFeatureType. The type field is public and not final.
     */
    public enum FeatureType {
        normal(-1), male_circle(0), male_angular(1);
        public int type;

        FeatureType(int type) {
            this.type = type;
        }
    }

    /**
     * Registers the default parameter for each supported shape type, keyed by shape type. Calling
     * it again replaces those entries with fresh defaults. It does not clear other keys from
     * mData. Shape type 22 is never registered, because it is handled through
     * nose_makeupShadowArgs.
     */
    @Override
    public void initData() {
        // Replaces any existing special face list with an empty one, so presets set before this
        // call are dropped.
        mSpecialFaceData = new ArrayList<>();
        DirectionalShapeParam arg;

        // Each entry follows the same three steps. First a StrengthArea is set with the type, a
        // minimum and a maximum, plus a fourth value of 50 on some types. Then a UI area is set
        // from createUIArea. Finally the entry is put into mData under its shape type, which
        // replaces any earlier entry for that type.
        arg = new DirectionalShapeParam(15); // 磨皮
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(16);
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(17);
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(18); // 透亮
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(19); // 提亮眼部
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(20); // 祛除眼袋
        arg.setArea(new StrengthArea(arg.getShapeType(), 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        // From this entry on, the StrengthArea is built with a literal type number instead of
        // arg.getShapeType(). That literal must match the number passed to the constructor on the
        // line above, or the area will describe a different type.
        arg = new DirectionalShapeParam(1); // 小脸
        arg.setArea(new StrengthArea(1, 0F, 80F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(2); // 削脸
        arg.setArea(new StrengthArea(2, 0F, 80F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(3); // 大眼
        arg.setArea(new StrengthArea(3, 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(4);
        arg.setArea(new StrengthArea(4, 0F, 80F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(5); // 下巴
        // Entries like this one pass a fourth argument of 50, while others such as type 8 pass
        // only three.
        arg.setArea(new StrengthArea(5, 0F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(6); // 嘴巴
        arg.setArea(new StrengthArea(6, 20F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(7); // 额头
        arg.setArea(new StrengthArea(7, 0F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(8); // 颧骨
        arg.setArea(new StrengthArea(8, 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(9); // 眼角
        arg.setArea(new StrengthArea(9, 20F, 80F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(10); // 眼距
        arg.setArea(new StrengthArea(10, 20F, 80F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(11); // 鼻翼
        arg.setArea(new StrengthArea(11, 30F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(12); // 鼻子高度
        arg.setArea(new StrengthArea(12, 20F, 80F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(13); // 嘴巴高度
        arg.setArea(new StrengthArea(13, 20F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(14); // 微笑嘴角
        arg.setArea(new StrengthArea(14, 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(21); // 鼻头
        // Type 21 is the only entry given a radius of 34 before it is registered. Type 65 below
        // sets its radius to 0, and the other entries leave the radius as the constructor sets it.
        arg.setRadius(34F);
        arg.setArea(new StrengthArea(21, 20F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(23); // 嘴巴厚度
        arg.setArea(new StrengthArea(23, 0F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(24); // 嘴巴宽度
        arg.setArea(new StrengthArea(24, 20F, 80F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        arg = new DirectionalShapeParam(25); // 鼻梁
        arg.setArea(new StrengthArea(25, 30F, 100F, 50F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        // 类似下颚
        arg = new DirectionalShapeParam(65);
        arg.setRadius(0F);
        arg.setArea(new StrengthArea(65, 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

        // 鼻法令
        arg = new DirectionalShapeParam(67);
        arg.setArea(new StrengthArea(67, 0F, 100F));
        arg.setUIArea(createUIArea(arg.getShapeType()));
        mData.put(arg.getShapeType(), arg);

    }

    /**
     * The key is taken from args.getShapeType(), so an existing parameter of the same type is
     * replaced.
     */
    protected void addArgs(@NonNull DirectionalShapeParam args) {
        mData.put(args.getShapeType(), args);
    }

    /**
     * Removes by the parameter's shape type, not by object identity, so any entry under that type
     * is removed even if it is a different instance.
     */
    protected void removeArgs(@NonNull DirectionalShapeParam args) {
        mData.remove(args.getShapeType());
    }

    protected void removeArgs(int shapeType) {
        mData.remove(shapeType);
    }

    // 鼻影
    @Override
    public float getNoseShadow() {
        // If the nose shadow object is null, it is recreated from BeautyDefaults. Because of this,
        // the getter always returns a strength and never throws for a missing object.
        if (nose_makeupShadowArgs == null) {
            nose_makeupShadowArgs = BeautyDefaults.createShadowArgs22();
        }
        return nose_makeupShadowArgs.getStrength();
    }

    /**
     * Also recreates the nose shadow object if it is null, so the strength is never written to a
     * null object.
     */
    @Override
    public void setNoseShadow(float noseShadow) {
        if (nose_makeupShadowArgs == null) {
            nose_makeupShadowArgs = BeautyDefaults.createShadowArgs22();
        }
        nose_makeupShadowArgs.setStrength(noseShadow);
    }

    /**
     * The isNone flag is only stored and returned here. No other method in this class reads it.
     */
    public void setNone(boolean isNone) {
        this.isNone = isNone;
    }

    public boolean isNone() {
        return this.isNone;
    }

    /**
     * Shape type 22 is sent to the nose shadow and always reports true. Every other type goes to
     * the base map. So setStrength(22, x) has the same effect as setNoseShadow(x).
     */
    @Override
    public boolean setStrength(int shapeType, float strength) {
        if (shapeType == 22) {
            setNoseShadow(strength);
            return true;
        }
        return super.setStrength(shapeType, strength);
    }

    /**
     * Mirrors setStrength: type 22 reads the nose shadow, and all other types read the base map.
     */
    @Override
    public float getStrength(int shapeType) {
        if (shapeType == 22) return getNoseShadow();
        return super.getStrength(shapeType);
    }

    /**
     * For type 22, the strength argument is ignored. The UI value is converted from the shadow's
     * stored strength instead.
     */
    @Override
    public float getArgs_UI_Value(int shapeType, float strength) {
        if (shapeType == 22) {
            if (nose_makeupShadowArgs == null) {
                nose_makeupShadowArgs = BeautyDefaults.createShadowArgs22();
            }
            return nose_makeupShadowArgs.getUI4Value(nose_makeupShadowArgs.getStrength());
        }
        return super.getArgs_UI_Value(shapeType, strength);
    }

    @Override
    public float setArgs_Strength_Value_4_UI(int shapeType, float strength) {
        if (shapeType == 22) {
            if (nose_makeupShadowArgs == null) {
                nose_makeupShadowArgs = BeautyDefaults.createShadowArgs22();
            }
            // Converts the UI value to a strength, stores it on the nose shadow, and returns the
            // stored value. The caller therefore gets back what was actually saved.
            float v = nose_makeupShadowArgs.getValue4UI(strength);
            nose_makeupShadowArgs.setStrength(v);
            return v;
        }
        return super.setArgs_Strength_Value_4_UI(shapeType, strength);
    }

    /********************************************
     ************* every ShapeType *************
     ******************************************/
    @Override
    public float getEyeBright() {//亮眼
        // The simple getters and setters below each read or write one fixed shape type through
        // getStrength and setStrength. Changing one of these numbers changes which entry in mData
        // it touches.
        return getStrength(19);
    }

    @Override
    public void setEyeBright(float strength) {
        setStrength(19, strength);
    }

    @Override
    public float getTeethWhitening() {//牙齿美白
        return getStrength(16);
    }

    @Override
    public void setTeethWhitening(float strength) {
        setStrength(16, strength);
    }

    @Override
    public float getSkinWhitening() {//皮肤美白
        return getStrength(17);
    }

    @Override
    public void setSkinWhitening(float strength) {
        setStrength(17, strength);
    }

    @Override
    public float getClarityAlpha() {//透亮
        return getStrength(18);
    }

    @Override
    public void setClarityAlpha(float strength) {
        setStrength(18, strength);
    }

    @Override
    public float getSmoothSkin() {//磨皮
        return getStrength(15);
    }

    @Override
    public void setSmoothSkin(float strength) {
        setStrength(15, strength);
    }

    @Override
    public float getEyeBags() {
        return getStrength(20);// 祛除眼袋
    }

    @Override
    public void setEyeBags(float strength) {
        setStrength(20, strength);
    }
    ////////////////////////////////////

    @Override
    public float getThinFace() {
        // Returns the stored part plus the selected special face's thin face value, or plus 0 when
        // none is selected. For example, a part of 20 with a preset value of 15 gives 35. The
        // _part methods read and write only the stored part.
        FaceShapeParams setSpecail = getSpecialFace();
        return getThinFace_part() + (setSpecail != null? setSpecail.getThinFace():0);
    }

    /**
     * Reads shape type 0, which initData does not register, so the value comes only from whatever
     * has been set through setThinFace_part.
     */
    @Override
    public float getThinFace_part() {
        return getStrength(0);
    }

    @Override
    public float getThinFaceRadius() {
        return getRadius(0);
    }

    public void setThinFace_part(float strength) {
        setStrength(0, strength);
    }

    public void setThinFaceRadius(float radius) {
        setRadius(0, radius);
    }

    //////////////////////////////////

    @Override
    public float getLittleFace() {
        return getStrength(1);
    }

    @Override
    public float getLittleFaceRadius() {
        return getRadius(1);
    }

    public void setLittleFace(float strength) {
        setStrength(1, strength);
    }

    public void setLittleFaceRadius(float radius) {
        setRadius(1, radius);
    }

    /////////////////////////////

    @Override
    public float getShaveFace() {
        // Combined the same way as getThinFace: the stored part for type 2 plus the preset's shave
        // value, or plus 0 when no preset is selected.
        FaceShapeParams setSpecail = getSpecialFace();
        return getShaveFace_part() + (setSpecail != null?setSpecail.getShaveFace():0);
    }

    @Override
    public float getShaveFace_part() {
        return getStrength(2);
    }

    @Override
    public float getShaveFaceRadius() {
        return getRadius(2);
    }

    public void setShaveFace_part(float strength) {
        setStrength(2, strength);
    }

    public void setShaveFaceRadius(float radius) {
        setRadius(2, radius);
    }

    /////////////////////////////

    @Override
    public float getCheekBones() {
        // The stored part for type 8 plus the preset's cheekbone value, or plus 0 when no preset
        // is selected.
        FaceShapeParams setSpecail = getSpecialFace();
        return getCheekBones_part() + (setSpecail != null?setSpecail.getCheekBones():0);
    }

    @Override
    public float getCheekBones_part() {
        return getStrength(8);
    }

    @Override
    public float getCheekBonesRadius() {
        return getRadius(8);
    }

    public void setCheekBones_part(float strength) {
        setStrength(8, strength);
    }

    public void setCheekBonesRadius(float radius) {
        setRadius(8, radius);
    }

    ///////////////////////////////

    /**
     * @return 0-100
     * Get 不加偏移
     */
    @Override
    public float getForehead_part() {
        return getStrength(7);
    }


    /**
     * Get 加偏移
     */
    @Override
    public float getForehead() {
        // The preset value is treated as centred on 50. For example, a part of 60 with a preset
        // forehead of 70 gives 60 + 70 - 50 = 80. With no preset selected, 50 is added and then
        // taken away, so the result is just the part.
        FaceShapeParams setSpecail = getSpecialFace();
        return getForehead_part() + (setSpecail != null ? setSpecail.getForehead():50) - 50;
    }

    @Override
    public float getForeheadRadius() {
        return getRadius(7);
    }

    /**
     * @param strength 0-100
     */
    public void setForehead_part(float strength) {
        setStrength(7, strength);
    }

    public void setForeheadRadius(float radius) {
        setRadius(7, radius);
    }

    /////////////////////

    /**
     * @return 0-100
     */
    @Override
    public float getChin_part() {
        return getStrength(5);
    }


    /**
     * @return 0-100,once数据没有偏移默认50 Get
     */
    @Override
    public float getChin() {
        // Uses the same centred-at-50 rule as getForehead. For example, a part of 60 with a preset
        // chin of 40 gives 50, and with no preset the result is 60.
        FaceShapeParams setSpecail = getSpecialFace();
        return getChin_part() + (setSpecail != null ? setSpecail.getChin():50) - 50;
    }

    @Override
    public float getChinRadius() {
        return getRadius(5);
    }

    public void setChin_part(float strength) {
        setStrength(5, strength);
    }

    public void setChinRadius(float radius) {
        setRadius(5, radius);
    }

    @Override
    public float getBigEye() {
        return getStrength(3);
    }

    @Override
    public float getBigEyeRadius() {
        return getRadius(3);
    }

    public void setBigEye(float strength) {
        setStrength(3, strength);
    }

    public void setBigEyeRadius(float radius) {
        setRadius(3, radius);
    }

    ////////////////////

    @Override
    public float getShrinkNose() {
        return getStrength(4);
    }

    @Override
    public float getShrinkNoseRadius() {
        return getRadius(4);
    }

    public void setShrinkNose(float strength) {
        setStrength(4, strength);
    }

    public void setShrinkNoseRadius(float radius) {
        setRadius(4, radius);
    }

    ////////////////////////

    @Override
    public float getCanthus() {
        return getStrength(9);
    }

    @Override
    public float getCanthusRadius() {
        return getRadius(9);
    }

    public void setCanthus(float strength) {
        setStrength(9, strength);
    }

    public void setCanthusRadius(float radius) {
        setRadius(9, radius);
    }

    ////////////////////

    @Override
    public float getEyeSpan() {
        return getStrength(10);
    }

    @Override
    public float getEyeSpanRadius() {
        return getRadius(10);
    }

    public void setEyeSpan(float strength) {
        setStrength(10, strength);
    }

    public void setEyeSpanRadius(float radius) {
        setRadius(10, radius);
    }

    ////////////////////////

    @Override
    public float getNoseWing() {
        return getStrength(11);
    }

    @Override
    public float getNoseWingRadius() {
        return getRadius(11);
    }

    @Override
    public float getNoseHeight() {
        return getStrength(12);
    }

    @Override
    public float getNoseHeightRadius() {
        return getRadius(12);
    }

    public void setNoseHeight(float strength) {
        setStrength(12, strength);
    }

    public void setNoseHeightRadius(float radius) {
        setRadius(12, radius);
    }

    public void setNoseWing(float strength) {
        setStrength(11, strength);
    }

    public void setNoseWingRadius(float radius) {
        setRadius(11, radius);
    }

    ///////////////////////

    @Override
    public float getMouth() {
        return getStrength(6);
    }

    @Override
    public float getMouthRadius() {
        return getRadius(6);
    }

    public void setMouth(float strength) {
        setStrength(6, strength);
    }

    public void setMouthRadius(float radius) {
        setRadius(6, radius);
    }

    ///////////////////////

    @Override
    public float getMouthHeight() {
        return getStrength(13);
    }

    @Override
    public float getMouthHeightRadius() {
        return getRadius(13);
    }

    public void setMouthHeight(float strength) {
        setStrength(13, strength);
    }

    public void setMouthHeightRadius(float radius) {
        setRadius(13, radius);
    }

    ///////////////////////

    @Override
    public float getSmile() {
        return getStrength(14);
    }

    @Override
    public float getSmileRadius() {
        return getRadius(14);
    }

    public void setSmile(float strength) {
        setStrength(14, strength);
    }

    public void setSmileRadius(float radius) {
        setRadius(14, radius);
    }

    ///////////////////////

    @Override
    public float getNoseTip() {
        return getStrength(21);
    }

    @Override
    public float getNoseTipRadius() {
        return getRadius(21);
    }

    public void setNoseTip(float strength) {
        setStrength(21, strength);
    }

    public void setNoseTipRadius(float radius) {
        setRadius(21, radius);
    }

    /////////////////////

    @Override
    public float getMouthThickness() {
        return getStrength(23);
    }

    @Override
    public float getMouthThicknessRadius() {
        return getRadius(23);
    }

    public void setMouthThickness(float strength) {
        setStrength(23, strength);
    }

    public void setMouthThicknessRadius(float radius) {
        setRadius(23, radius);
    }

    /////////////////////

    @Override
    public float getMouthWidth() {
        return getStrength(24);
    }

    @Override
    public float getMouthWidthRadius() {
        return getRadius(24);
    }

    public void setMouthWidth(float strength) {
        setStrength(24, strength);
    }

    public void setMouthWidthRadius(float radius) {
        setRadius(24, radius);
    }

    /////////////////////

    @Override
    public float getNoseRidge() {
        return getStrength(25);
    }

    @Override
    public float getNoseRidgeRadius() {
        return getRadius(25);
    }

    public void setNoseRidge(float strength) {
        setStrength(25, strength);
    }

    public void setNoseRidgeRadius(float radius) {
        setRadius(25, radius);
    }

    /////////////////////

    @Override
    public float getLowJaw() {
        // The stored part for type 65 plus the preset's low jaw value, or plus 0 when no preset is
        // selected.
        FaceShapeParams setSpecail = getSpecialFace();
        return getLowJaw_part() + (setSpecail != null ?setSpecail.getLowJaw():0);
    }

    /**
     * Unlike getLowJaw, this radius does not add anything from the preset, so it returns the same
     * value as getLowJawRadius_part.
     */
    @Override
    public float getLowJawRadius() {
        return getRadius(65);
    }

    @Override
    public float getLowJaw_part() {
        return getStrength(65);
    }

    @Override
    public float getLowJawRadius_part() {
        return getRadius(65);
    }

    public void setLowJawRadius_part(float radius) {
        setRadius(65, radius);
    }

    public void setLowJaw_part(float strength) {
        setStrength(65, strength);
    }

    //////////// 鼻法令
    @Override
    public float getNasolabial() {
        return getStrength(67);
    }

    public void setNasolabial(float strength) {
        setStrength(67, strength);
    }

    /**
     * The male feature getters return fixed values: 0 for strength and radius, and code -1 from
     * FeatureType.normal for the type. No stored state affects them.
     */
    @Override
    public float getMaleFeature() {
        return 0f;
    }
    @Override
    public float getMaleFeatureType() {
        return FeatureType.normal.type;
    }
    @Override
    public float getMaleFeatureRadius() {
        return 0f;
    }

    /**
     * 眼型
     */
    @Override
    public IShapeDataImpl.EyeType getEyeType() {
        return this.eyeType;
    }

    /**
     * 眼型
     */
    @Override
    public void setEyeType(IShapeDataImpl.EyeType eyeType) {
        this.eyeType = eyeType;
    }
    /**
     * Always returns false here, whatever settings are stored.
     */
    @Override
    public boolean isShrinkNoseTwoWay() {
        return false;
    }

    /**
     * @return true - 圆眼 / false - 锐眼
     */
    @Override
    public boolean isOvalEye() {
        // Compares by getValue, not by enum identity. A null eyeType gives false. The field starts
        // as OvalEyes, so this returns true until setEyeType changes it.
        return this.eyeType != null && this.eyeType.getValue() == IShapeDataImpl.EyeType.OvalEyes.getValue();
    }

    /**
     * The whole face value comes only from the selected preset, and is 0 when none is selected.
     */
    @Override
    public float getWholeFace() {
        FaceShapeParams setSpecail = getSpecialFace();
        return setSpecail != null ? setSpecail.getWholeFace() :0;
    }

    /**
     * The radius is taken from the preset's getIntensity, and is 0 when no preset is selected.
     */
    @Override
    public float getWholeFaceRadius() {
        FaceShapeParams setSpecail = getSpecialFace();
        return setSpecail != null ? setSpecail.getIntensity() :0;
    }

    /**
     * Applies a set of makeup arguments, sorting each one by its class. A null array, an empty
     * array, or an array whose only element is null clears the lip, blusher, eyebrow and face
     * shadow objects. The native and nose shadows are left as they are in that case.
     */
    public void updateAllMakeupsData(@Nullable MakeUpsArgs.AbsMakeUpsArgs... argsArray) {
        if (argsArray == null || argsArray.length == 0 || (argsArray.length == 1 && argsArray[0] == null)) {
            setMakeupLipArgs(null);
            setMakeupBlusherArgs(null);
            setMakeupEyebrowArgs(null);
            setFaceMakeupShadowArgs(null);
        } else {
            // Only the types present in the array are updated, and the others keep their previous
            // objects. If the array holds two of the same type, the later one wins. An array made
            // only of nulls, with more than one element, changes nothing.
            for (MakeUpsArgs.AbsMakeUpsArgs args : argsArray) {
                if (args == null) continue;
                if (args instanceof MakeUpsArgs.MakeUpLipArgs) {
                    setMakeupLipArgs((MakeUpsArgs.MakeUpLipArgs) args);
                } else if (args instanceof MakeUpsArgs.MakeUpBlusherArgs) {
                    setMakeupBlusherArgs((MakeUpsArgs.MakeUpBlusherArgs) args);
                } else if (args instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                    setMakeupEyebrowArgs((MakeUpsArgs.MakeUpEyeBrowArgs) args);
                } else if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) args;
                    // Shadow arguments are split by shadow id. Id 4097 replaces the native shadow,
                    // and id 4103 clears the face shadow without storing the argument.
                    if (shadowArgs.getShadowId() == 4097) {
                        setNativeMakeupShadowArgs(shadowArgs);
                    } else if (shadowArgs.getShadowId() == 4103) {
                        setFaceMakeupShadowArgs(null);
                    } else {
                        // Any other shadow id is stored as the face shadow. Because of this, no
                        // shadow argument here ever reaches the nose shadow.
                        setFaceMakeupShadowArgs(shadowArgs);// 脸阴影来自这
                    }
                }
            }
        }
    }

    @Override
    public IMakeUpLip getLipData() {
        return makeupLipArgs;
    }

    @Override
    public IMakeUpBlusher getBlusherData() {
        return makeupBlusherArgs;
    }

    /**
     * 眉
     */
    @Override
    public IMakeUpEyeBrow getEyeBrowData() {
        return makeupEyebrowArgs;
    }

    /**
     * Like the nose shadow getters, this recreates the native shadow from BeautyDefaults when it
     * is null, so it does not return null.
     */
    @Override
    public IMakeUpShadow getDefaultShowData() {
        if (native_makeupShadowArgs == null) {
            native_makeupShadowArgs = BeautyDefaults.createShadowArgs34();
        }
        return native_makeupShadowArgs;
    }

    /**
     * 鼻影
     */
    @Override
    public IMakeUpShadow getNoseShowData() {
        // Returns the field without recreating it. UpdateAllDataTo relies on this getter and skips
        // the copy when the value is null.
        return nose_makeupShadowArgs;
    }

    /**
     * 脸阴影
     */
    @Override
    public IMakeUpShadow getFaceShowData() {
        return face_makeupShadowArgs;
    }

    private void setMakeupBlusherArgs(@Nullable MakeUpsArgs.MakeUpBlusherArgs makeupBlusherArgs) {
        this.makeupBlusherArgs = makeupBlusherArgs;
    }

    protected void setMakeupEyebrowArgs(@Nullable MakeUpsArgs.MakeUpEyeBrowArgs makeupEyebrowArgs) {
        this.makeupEyebrowArgs = makeupEyebrowArgs;
    }

    protected void setFaceMakeupShadowArgs(@Nullable MakeUpsArgs.MakeUpShadowArgs faceMakeupShadowArgs) {
        this.face_makeupShadowArgs = faceMakeupShadowArgs;
    }

    /**
     * Marked NonNull because getNoseShadow and the other lazy paths would otherwise recreate a
     * default object the next time they are called.
     */
    protected void setNoseMakeupShadowArgs(@NonNull MakeUpsArgs.MakeUpShadowArgs noseMakeupShadowArgs) {
        this.nose_makeupShadowArgs = noseMakeupShadowArgs;
    }

    private void setMakeupLipArgs(@Nullable MakeUpsArgs.MakeUpLipArgs makeupLipArgs) {
        this.makeupLipArgs = makeupLipArgs;
    }

    private void setNativeMakeupShadowArgs(@Nullable MakeUpsArgs.MakeUpShadowArgs args) {
        native_makeupShadowArgs = args;
    }

    /**
     * super.clone gives a field-by-field copy. The lines below then replace the shape map, the
     * special list and each non-null makeup object with copies, so the clone shares none of them
     * with this instance.
     */
    @Override
    public ShapeData2 Clone() {
        ShapeData2 ret = null;
        try {
            ret = (ShapeData2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // If super.clone fails, a new instance is used instead. That instance keeps its own field
        // defaults for anything not set below, such as isNone and the default native and nose
        // shadows.
        if (ret == null) {
            ret = new ShapeData2();
        }
        ret.setEyeType(eyeType);
        ret.setData(cloneData());
        // cloneSpecialFaceData never returns null, so the clone always has a list, even when this
        // instance's list is null.
        ret.setSpecialData(cloneSpecialFaceData());
        ret.setSpecialShapeType(getSpecialShapeType());
        if (native_makeupShadowArgs != null) {//鼻影之外的
            ret.native_makeupShadowArgs = native_makeupShadowArgs.Clone();
        }

        if (nose_makeupShadowArgs != null) {//鼻影
            ret.nose_makeupShadowArgs = nose_makeupShadowArgs.Clone();
        }

        if (native_makeupShadowArgs != null) {//鼻影之外的
            ret.setNativeMakeupShadowArgs(native_makeupShadowArgs.Clone());
        }

        if (nose_makeupShadowArgs != null) {//鼻影
            ret.nose_makeupShadowArgs = nose_makeupShadowArgs.Clone();
        }

        if (face_makeupShadowArgs != null) {//面影
            ret.setFaceMakeupShadowArgs(face_makeupShadowArgs.Clone());
        }

        if (makeupEyebrowArgs != null) {//眉毛
            ret.setMakeupEyebrowArgs(makeupEyebrowArgs.Clone());
        }

        if (makeupBlusherArgs != null) {//腮红
            ret.setMakeupBlusherArgs(makeupBlusherArgs.Clone());
        }

        if (makeupLipArgs != null) {
            ret.setMakeupLipArgs(makeupLipArgs.Clone());
        }

        return ret;
    }

    /**
     * Copies each non-null preset with its Clone method and drops null entries. It returns an
     * empty list when there is nothing to copy.
     */
    protected ArrayList<FaceShapeParams> cloneSpecialFaceData() {
        ArrayList<FaceShapeParams> cloneSpecialFaceData = new ArrayList<>();
        ArrayList<FaceShapeParams> original = getSpecialData();
        if (original != null) {
            for (FaceShapeParams data : original) {
                if (data == null) {
                    continue;
                }
                cloneSpecialFaceData.add((FaceShapeParams) data.Clone());
            }
        }
        return cloneSpecialFaceData;
    }

    /**
     * Returns the live list, not a copy. Changes made to it by the caller affect the presets that
     * getSpecialFace searches.
     */
    @Override
    @Nullable
    public ArrayList<FaceShapeParams> getSpecialData() {
        return mSpecialFaceData;
    }

    @Override
    public void setSpecialShapeType(int specialShapeType) {
        this.mSpecialFaceType = specialShapeType;
    }

    @Override
    public int getSpecialShapeType() {
        return mSpecialFaceType;
    }

    @Override
    @Nullable
    public FaceShapeParams getSpecialFace() {
        return getSpecialFace(mSpecialFaceType);
    }

    @Override
    @Nullable
    public FaceShapeParams getSpecialFace(int faceType) {
        // A face type of -1 means no preset, so the search is skipped. Otherwise it returns the
        // first entry whose face type matches, which means a later duplicate of the same type is
        // never reached.
        if (faceType == -1) {
            return null;
        }
        if (mSpecialFaceData != null) {
            for (FaceShapeParams data : mSpecialFaceData) {
                if (data != null && data.getFaceType() == faceType) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Stores the given list reference directly. Passing null leaves every preset lookup returning
     * null.
     */
    public void setSpecialData(ArrayList<FaceShapeParams> specialData) {
        this.mSpecialFaceData = specialData;
    }

    @Nullable
    @Override
    public DirectionalShapeParam getArgs(int shapeType) {
        return super.getArgs(shapeType);
    }

    @Override
    public void setArgs(int shapeType, DirectionalShapeParam args) {
        super.setArgs(shapeType, args);
    }

    /**
     * Runs the same search as getSpecialFace(int) over a list the caller supplies, so it does not
     * depend on this instance's list.
     */
    @Override
    @Nullable
    public FaceShapeParams getSpecialFace(ArrayList<FaceShapeParams> data, int faceType) {
        if (faceType == -1) {
            return null;
        }
        if (data != null) {
            for (FaceShapeParams d : data) {
                if (d != null && d.getFaceType() == faceType) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Returns a fixed 1, not a value read from any stored state.
     */
    @Override
    public float getForeheadOffset() {
        return 1;
    }

    @Override
    public boolean setRadius(int shapeType, float radius) {
        return super.setRadius(shapeType, radius);
    }

    @Override
    public float getRadius(int shapeType) {
        return super.getRadius(shapeType);
    }

}
