/*
 * Male variant of the shape data model: the constructor takes the parent's defaults and then sets
 * up nose-shadow, face-shadow and eyebrow makeup args, removes entry 17 and adds a directional
 * param for type 66. Shape types 22, 28 and 30 are served from those three makeup-args fields
 * instead of the mData map, so getStrength, setStrength, getArgs_UI_Value and
 * setArgs_Strength_Value_4_UI each branch on them before deferring to ShapeData2. UpdateAllDataTo
 * and HasDiff4Data pair this object with another ShapeDataMale2, copying or comparing map
 * strengths, the three makeup args and special data matched by face type. Clone builds an instance
 * through the constructor and overwrites its state with copies.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.DirectionalShapeParam;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArgs;
import com.elnenor.beauty.data.base.StrengthArea;
import com.elnenor.camera21lite.R;
import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpLip;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

import java.util.ArrayList;

public class ShapeDataMale2 extends ShapeData2 {
    private static final long serialVersionUID = -2278169592983109195L;

    /**
     * Runs super() first so the parent's state exists, then replaces or adds the male-specific
     * pieces; both shadow args start at strength 0.
     */
    public ShapeDataMale2(){
        super();
        setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        // Nose shadow args are created for shape type 22, the type that getStrength and
        // setStrength route to this field.
        nose_makeupShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(22);
        nose_makeupShadowArgs.setStrength(0f);
        nose_makeupShadowArgs.setShadowRes(R.drawable.shape_nose_3d_10);
        nose_makeupShadowArgs.setShadowType(MakeUpsArgs.MakeUpShadowArgs.ShadowType.nose.key());
        nose_makeupShadowArgs.setShadowId(4098);

        // Face shadow args use type 30; the same instance is assigned to the field and passed to
        // setFaceMakeupShadowArgs.
        face_makeupShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(30);
        face_makeupShadowArgs.setStrength(0f);
        face_makeupShadowArgs.setShadowRes(R.drawable.ic_makeup_shadow_male_1_res);
        face_makeupShadowArgs.setShadowType(MakeUpsArgs.MakeUpShadowArgs.ShadowType.face.key());
        face_makeupShadowArgs.setShadowId(4099);
        setFaceMakeupShadowArgs(face_makeupShadowArgs);

        // Eyebrow args use type 28 and start at the right slide position.
        makeupEyebrowArgs = new MakeUpsArgs.MakeUpEyeBrowArgs(28);
        makeupEyebrowArgs.setEyeBrowColorType(1);
        makeupEyebrowArgs.setMakeUpsTypeIndex(MakeUpsArgs.AbsMakeUpsArgs.SlidePosition.right.index);

        //去口红
        removeArgs(17);

        // Adds a DirectionalShapeParam for type 66 with its own StrengthArea and a UI area built
        // from its shape type; SparseArray.put replaces any entry the parent already stored under
        // that key.
        StrengthArea makeupArea= new StrengthArea(66,-100,100,0);
        DirectionalShapeParam area = new DirectionalShapeParam(66);
        area.setArea(makeupArea);
        area.setUIArea(createUIArea(area.getShapeType()));
        mData.put(area.getShapeType(),area);

        this.native_makeupShadowArgs = null;
    }

    @Override
    public AbstractBeautyData UpdateAllDataTo(AbstractBeautyData abstractBeautyData) {
        // Only another ShapeDataMale2 is updated; any other argument is returned untouched.
        if (abstractBeautyData instanceof ShapeDataMale2) {
            ShapeDataMale2 target = (ShapeDataMale2) abstractBeautyData;
            SparseArray<DirectionalShapeParam> data = getData();
            SparseArray<DirectionalShapeParam> targetData = target.getData();
            // Strengths are pushed key by key through target.setStrength, so any type 22, 28 or 30
            // entry lands in the target's makeup args rather than its map; nothing is copied when
            // either map is empty.
            if (targetData.size() > 0 && data.size() > 0) {
                for (int i = 0, size = data.size(); i < size; i++) {
                    DirectionalShapeParam param = data.valueAt(i);
                    if (param != null) {
                        target.setStrength(param.getShapeType(), param.getStrength());
                    }
                }
            }
            IMakeUpShadow noseShadow = getNoseShowData();
            IMakeUpShadow targetNoseShadow = target.getNoseShowData();
            MakeUpsArgs.MakeUpShadowArgs noseArgs = null;
            MakeUpsArgs.MakeUpShadowArgs targetNoseArgs = null;
            IMakeUpEyeBrow eyeBrow = getEyeBrowData();
            IMakeUpEyeBrow targetEyeBrow = target.getEyeBrowData();
            MakeUpsArgs.MakeUpEyeBrowArgs targetEyeBrowArgs = null;
            MakeUpsArgs.MakeUpEyeBrowArgs eyeBrowArgs = null;

            IMakeUpShadow faceShadow = getFaceShowData();
            IMakeUpShadow targetFaceShadow = target.getFaceShowData();
            MakeUpsArgs.MakeUpShadowArgs faceArgs = null;
            MakeUpsArgs.MakeUpShadowArgs targetFaceArgs = null;

            // Each makeup block copies strength and type index only when both sides hold the
            // concrete args class; a null or a different implementation on either side skips that
            // block.
            if ((noseShadow instanceof MakeUpsArgs.MakeUpShadowArgs) && (targetNoseShadow instanceof MakeUpsArgs.MakeUpShadowArgs)) {
                targetNoseArgs = (MakeUpsArgs.MakeUpShadowArgs) targetNoseShadow;
                noseArgs = (MakeUpsArgs.MakeUpShadowArgs) noseShadow;
                targetNoseArgs.setStrength(noseArgs.getStrength());
                targetNoseArgs.setMakeUpsTypeIndex(noseArgs.getMakeUpsTypeIndex());
            }

            if ((eyeBrow instanceof MakeUpsArgs.MakeUpEyeBrowArgs) && (targetEyeBrow instanceof MakeUpsArgs.MakeUpEyeBrowArgs)) {
                targetEyeBrowArgs = (MakeUpsArgs.MakeUpEyeBrowArgs) targetEyeBrow;
                eyeBrowArgs = (MakeUpsArgs.MakeUpEyeBrowArgs) eyeBrow;
                targetEyeBrowArgs.setStrength(eyeBrowArgs.getStrength());
                targetEyeBrowArgs.setMakeUpsTypeIndex(eyeBrowArgs.getMakeUpsTypeIndex());
            }

            if ((faceShadow instanceof MakeUpsArgs.MakeUpShadowArgs) && (targetFaceShadow instanceof MakeUpsArgs.MakeUpShadowArgs)) {
                targetFaceArgs = (MakeUpsArgs.MakeUpShadowArgs) targetFaceShadow;
                faceArgs = (MakeUpsArgs.MakeUpShadowArgs) faceShadow;
                targetFaceArgs.setStrength(faceArgs.getStrength());
                targetFaceArgs.setMakeUpsTypeIndex(faceArgs.getMakeUpsTypeIndex());
            }

            // Special faces are matched by face type; an entry with no SpecialFaceData counterpart
            // in the target is skipped, and each match copies its own data recursively.
            ArrayList<FaceShapeParams> specialData = this.getSpecialData();
            ArrayList<FaceShapeParams> targetSpecialData = target.getSpecialData();
            if (specialData != null && specialData.size() > 0 && targetSpecialData != null && targetSpecialData.size() > 0) {
                for (int i = 0, size = specialData.size(); i < size; i++) {
                    FaceShapeParams specialFace = specialData.get(i);
                    if (specialFace instanceof SpecialFaceData) {
                        if (target.getSpecialFace(specialFace.getFaceType()) instanceof SpecialFaceData) {
                            ((SpecialFaceData) specialFace).UpdateAllDataTo((AbstractBeautyData) target.getSpecialFace(specialFace.getFaceType()));
                        }
                    }
                }
            }
        }
        // Returns the same object it was given, which may have been changed in place.
        return abstractBeautyData;
    }

    @Override
    public boolean HasDiff4Data(AbstractBeautyData abstractBeautyData) {

        // An argument that isn't a ShapeDataMale2 is reported as having no difference.
        if (abstractBeautyData instanceof ShapeDataMale2) {
            ShapeDataMale2 other = (ShapeDataMale2) abstractBeautyData;

            SparseArray<DirectionalShapeParam> data = getData();
            // Walks only this object's map keys and reads the other side through getStrength, so
            // keys present only in the other map are never checked.
            if (data != null) {
                for (int i = 0, size = data.size(); i < size; i++) {
                    DirectionalShapeParam param = data.valueAt(i);
                    if (param != null) {
                        float f = param.getStrength();
                        float v = other.getStrength(param.getShapeType());

                        // Values count as equal when identical or when formatFloat gives the same
                        // result for both.
                        boolean equal = (f == v || (formatFloat(f) == formatFloat(v)));
                        if (!equal) {
                            return true;
                        }
                    }
                }

            }
            // Nose shadow, face shadow (type 30) and eyebrow (type 28) are compared through the
            // overridden getters, which read the makeup args rather than the map.
            float f = getNoseShadow();
            float v = other.getNoseShadow();
            boolean equal = (f == v || (formatFloat(f) == formatFloat(v)));
            if (!equal) {
                return true;
            }
            f = getStrength(30);
            v = other.getStrength(30);
            equal = (f == v || (formatFloat(f) == formatFloat(v)));
            if (!equal) {
                return true;
            }

            f = getStrength(28);
            v = other.getStrength(28);
            equal = (f == v || (formatFloat(f) == formatFloat(v)));
            if (!equal) {
                return true;
            }

            // Special faces are compared per face type; one without a SpecialFaceData counterpart
            // on the other side is not counted as a difference.
            ArrayList<FaceShapeParams> specialData = getSpecialData();
            ArrayList<FaceShapeParams> otherSpecialData = other.getSpecialData();
            if (specialData != null && otherSpecialData != null) {
                for (FaceShapeParams param : specialData) {
                    if (param instanceof SpecialFaceData) {
                        FaceShapeParams specialFace = other.getSpecialFace(param.getFaceType());
                        if (specialFace instanceof SpecialFaceData) {
                            boolean b = ((SpecialFaceData) param).HasDiff4Data((AbstractBeautyData) specialFace);
                            if (b) {
                                return true;
                            }
                        }
                    }
                }

            }
        }
        // Reaching here means no check found a difference.
        return false;
    }

    @Override
    public float getMaleFeatureType() {
        int specialType = getSpecialShapeType();
        // Special shape type 50 maps to male_circle, 51 to male_angular and any other type to
        // normal; the enum's type value is returned as a float.
        return specialType == 50 ?
                FeatureType.male_circle.type :
                specialType == 51 ?
                        FeatureType.male_angular.type :
                        FeatureType.normal.type;
    }

    @Override
    public float getMaleFeatureRadius() {
        // Radius comes from the ShapeArgs stored under the current special type (50 or 51) in the
        // special face data; any other type, a face that isn't SpecialFaceData or missing args all
        // yield 0.
        int specialType = getSpecialShapeType();
        if (specialType == 51 || specialType == 50) {
            FaceShapeParams params = getSpecialFace();
            if (params instanceof SpecialFaceData) {
                ShapeArgs args = ((SpecialFaceData) params).getArgs(specialType);
                if (args != null) {
                    return args.getRadius();
                }
            }
        }
        return 0.0f;
    }

    @Override
    public float getMaleFeature() {
        // Same lookup as getMaleFeatureRadius, but it returns the args' strength, again 0 when any
        // step fails.
        int specialType = getSpecialShapeType();
        if (specialType == 51 || specialType == 50) {
            FaceShapeParams params = getSpecialFace();
            if (params instanceof SpecialFaceData) {
                ShapeArgs args = ((SpecialFaceData) params).getArgs(specialType);
                if (args != null) {
                    return args.getStrength();
                }
            }
        }
        return 0.0f;
    }

    /**
     * Default shadow data is null for this variant, as are blusher and lip data below, so callers
     * must check before use.
     */
    @Override
    public IMakeUpShadow getDefaultShowData() {
        return null;
    }

    @Override
    public IMakeUpShadow getFaceShowData() {
        return super.getFaceShowData();
    }

    @Override
    public IMakeUpEyeBrow getEyeBrowData() {
        return super.getEyeBrowData();
    }

    @Override
    public IMakeUpBlusher getBlusherData() {
        return null;
    }

    @Override
    public IMakeUpLip getLipData() {
        return null;
    }

    @Override
    public boolean isOvalEye() {
        return super.isOvalEye();
    }

    @Override
    public IMakeUpShadow getNoseShowData() {
        return super.getNoseShowData();
    }

    @Override
    public float getStrength(int shapeType) {
        // Types 22, 28 and 30 read from their makeup args; if a field is null the fallback is
        // getDefaultStrength, which gives 0 for all three (22 and 30 are outside the makeup
        // category, 28 is an eye feature type). Every other type goes to ShapeData2.
        if (shapeType == 22) {
            if (nose_makeupShadowArgs != null) {
                return nose_makeupShadowArgs.getStrength();
            }else {
                return ShapeDataUtils.getDefaultStrength(shapeType);
            }
        }else if (shapeType == 28) {
            if (makeupEyebrowArgs != null) {
                return makeupEyebrowArgs.getStrength();
            }else {
                return ShapeDataUtils.getDefaultStrength(shapeType);
            }
        }else if (shapeType == 30) {
            if (face_makeupShadowArgs != null) {
                return face_makeupShadowArgs.getStrength();
            }else {
                return ShapeDataUtils.getDefaultStrength(shapeType);
            }
        }else {
            return super.getStrength(shapeType);
        }
    }

    @Override
    public float getArgs_UI_Value(int shapeType, float defaultValue) {
        // Converts the stored strength with the args' own getUI4Value; unlike getStrength, a null
        // field returns the caller's defaultValue.
        if (shapeType == 22) {
            if (nose_makeupShadowArgs != null) {
                return nose_makeupShadowArgs.getUI4Value(nose_makeupShadowArgs.getStrength());
            }else {
                return defaultValue;
            }
        }else if (shapeType == 28) {
            if (makeupEyebrowArgs != null) {
                return makeupEyebrowArgs.getUI4Value(makeupEyebrowArgs.getStrength());
            }else {
                return defaultValue;
            }
        }else if (shapeType == 30) {
            if (face_makeupShadowArgs != null) {
                return face_makeupShadowArgs.getUI4Value(face_makeupShadowArgs.getStrength());
            }else {
                return defaultValue;
            }
        }else {
            return super.getArgs_UI_Value(shapeType, defaultValue);
        }
    }

    @Override
    public float getSkinWhitening() {
        // Skin whitening is just the strength stored for type 66, the entry the constructor adds.
        return this.getStrength(66);
    }

    @Override
    public void setSkinWhitening(float value) {
        setStrength(66, value);
    }

    @Override
    public float getNoseShadow() {
        // Mirrors getStrength(22): it returns 0 through getDefaultStrength when the nose args are
        // null.
        if (nose_makeupShadowArgs != null) {
            return nose_makeupShadowArgs.getStrength();
        }else {
            return ShapeDataUtils.getDefaultStrength(22);
        }
    }

    @Override
    public void setNoseShadow(float value) {
        // Ignores the value when there are no nose args, whereas setStrength(22, ...) reports
        // false in that case.
        if (nose_makeupShadowArgs != null) {
            nose_makeupShadowArgs.setStrength(value);
        }
    }

    @Override
    public boolean setStrength(int shapeType, float value) {
        // A null nose field returns false without trying the parent, but a null eyebrow or face
        // field falls through to super.setStrength with the same type.
        if (shapeType == 22) {
            if (nose_makeupShadowArgs != null) {
                nose_makeupShadowArgs.setStrength(value);
                return true;
            }else {
                return false;
            }
        }
        else if (shapeType == 28) {
            if (makeupEyebrowArgs != null) {
                makeupEyebrowArgs.setStrength(value);
                return true;
            }
        }else if (shapeType == 30) {
            if (face_makeupShadowArgs != null) {
                face_makeupShadowArgs.setStrength(value);
                return true;
            }
        }
        return super.setStrength(shapeType, value);
    }

    @Override
    public float setArgs_Strength_Value_4_UI(int shapeTpype, float value) {
        // For the three makeup types, the sign picks the type index (1 for zero or positive, 0 for
        // negative) and the args turn the UI value into a stored strength; e.g. -20 sets index 0
        // and strength getValue4UI(-20). The converted strength is returned, or 0 from
        // getDefaultStrength if the field is null.
        if (shapeTpype == 22 || shapeTpype == 28 ||
                shapeTpype == 30) {
            MakeUpsArgs.AbsMakeUpsArgs args = null;
            if (shapeTpype == 22) {
                args = nose_makeupShadowArgs;
            }else if (shapeTpype == 28) {
                args = makeupEyebrowArgs;
            }else if (shapeTpype == 30) {
                args = face_makeupShadowArgs;
            }
            if (args != null) {
                int type = value >= 0f ? 1 : 0;
                float percent = args.getValue4UI(value);
                ShapeDataUtils.applyMakeUpArgs(args, type, percent, shapeTpype);
                return percent;
            }else {
                return ShapeDataUtils.getDefaultStrength(shapeTpype);
            }
        }else {
            return super.setArgs_Strength_Value_4_UI(shapeTpype, value);
        }
    }

    @Override
    protected void setNoseMakeupShadowArgs(@NonNull MakeUpsArgs.MakeUpShadowArgs shadowArgs) {
        super.setNoseMakeupShadowArgs(shadowArgs);
    }

    @Override
    public float getThinFace() {
        return super.getThinFace();
    }

    @Override
    public float getWholeFaceRadius() {
        return super.getWholeFaceRadius();
    }

    @Override
    public float getWholeFace() {
        return super.getWholeFace();
    }

    @Override
    public float getForeheadOffset() {
        return super.getForeheadOffset();
    }

    @Override
    public float getForehead() {
        return super.getForehead();
    }

    @Override
    public float getChin() {
        return super.getChin();
    }

    @Override
    public float getLowJawRadius() {
        return super.getLowJawRadius();
    }

    @Override
    public float getLowJaw() {
        return super.getLowJaw();
    }

    @Override
    public float getCheekBones() {
        return super.getCheekBones();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public ShapeDataMale2 Clone() {
        // Starts from a constructor-built object whose makeup args already hold defaults; each one
        // is replaced by a clone only when this object's field is non-null, otherwise the copy
        // keeps the constructor's default.
        ShapeDataMale2 dataMale2 = new ShapeDataMale2();
        dataMale2.setNone(isNone());
        dataMale2.setEyeType(getEyeType());
        dataMale2.setData(cloneData());
        ArrayList<FaceShapeParams> specialFaceData = cloneSpecialFaceData();
        dataMale2.setSpecialData(specialFaceData);
        dataMale2.setSpecialShapeType(getSpecialShapeType());

        if (this.nose_makeupShadowArgs != null) {
            dataMale2.setNoseMakeupShadowArgs(this.nose_makeupShadowArgs.Clone());
        }
        if (this.face_makeupShadowArgs != null) {
            dataMale2.setFaceMakeupShadowArgs(this.face_makeupShadowArgs.Clone());
        }
        if (this.makeupEyebrowArgs != null) {
            dataMale2.setMakeupEyebrowArgs(this.makeupEyebrowArgs.Clone());
        }
        return dataMale2;
    }
}
