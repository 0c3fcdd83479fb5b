/*
 * Static helpers shared by the shape data classes. getShapeCategory splits shape types into
 * category 18 and category 17, which also takes unknown types, and getDefaultStrength and
 * isMakeUpType build on that split. Other helpers compare or check makeup args by strength and
 * type index, write an index and strength into args, map makeup codes to shape types, test type
 * ranges and round floats.
 */
package com.elnenor.beauty.data;

import android.annotation.SuppressLint;

import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.MakeUpsArgs;

import java.math.BigDecimal;

public class ShapeDataUtils {

    /**
     * 默认值
     */
    public static float getDefaultStrength(int shapeTpype) {
        // Only makeup-category types that are neither eye features nor 66 keep 50; e.g. 21 gives
        // 50, 28 (eye feature) gives 0 and 22 (category 17) gives 0.
        float strength = 50f;
        if (ShapeDataUtils.isMakeUpType(shapeTpype)) {
            //眉毛的默认值是 0
            if (isEyeFeatureType(shapeTpype)) {
                strength = 0f;
            } else if (shapeTpype == 66) {
                strength = 0f;
            }
        } else {
            strength = 0f;
        }
        return strength;
    }

    /**
     * 取得指定类型的 UI Value
     */
    public static float getUIValue(AbstractBeautyData data, int shapeType) {
        // A null data object or the -1 type gives 0 without calling getArgs_UI_Value;
        // getArgsUIValue below behaves the same way.
        float f = 0f;
        if (data != null && shapeType != -1) {
            f = data.getArgs_UI_Value(shapeType, 0f);
        }
        return f;
    }

    public static boolean isMakeUpType(int shapetype) {
        return getShapeCategory(shapetype) == 18;
    }

    /**
     * 保留数据
     */
    public static float roundToScale(float f, int scale) {
        // new BigDecimal takes the float's exact binary value before HALF_UP rounding; e.g. 1.25f
        // at scale 1 becomes 1.3, while values with no exact binary form round from that binary
        // value, not their decimal text.
        BigDecimal bg = new BigDecimal(f);
        return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float roundToInt(float f) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2; the
        // int comes back as a float.
        float i = Math.round(f);
        return i * 1f;
    }

    /**
     * 取得指定类型的 UI Value
     */
    public static float getArgsUIValue(AbstractBeautyData data, int shapeType) {
        float f = 0f;
        if (data != null && shapeType != -1) {
            f = data.getArgs_UI_Value(shapeType, 0f);
        }
        return f;
    }

    /**
     * 比较数据
     */
    public static boolean isDifferent(MakeUpsArgs.AbsMakeUpsArgs left, MakeUpsArgs.AbsMakeUpsArgs right) {
        // Starts as different, so null on either side or mismatched arg classes report true.
        boolean different = true;
        if (left == null || right == null) {
            return different;
        }

        if (left instanceof MakeUpsArgs.MakeUpBlusherArgs && right instanceof MakeUpsArgs.MakeUpBlusherArgs) {
            boolean equalIndex = (left.getMakeUpsTypeIndex() == right.getMakeUpsTypeIndex());
            float value = left.getStrength();
            float value2 = right.getStrength();
            // Only the right value is rounded: left 3 and right 3.4 count as equal, but left 3.4
            // and right 3 do not.
            boolean equalStrength = (value == value2 || value == ShapeDataUtils.roundToInt(value2));
            // Equal strengths are enough when either side is 0, whatever the type index; otherwise
            // the indices must also match.
            if ((equalIndex && equalStrength) || (equalStrength && (value == 0 || value2 == 0))) {
                different = false;
            }
        } else if (left instanceof MakeUpsArgs.MakeUpLipArgs && right instanceof MakeUpsArgs.MakeUpLipArgs) {
            boolean equalIndex = (left.getMakeUpsTypeIndex() == right.getMakeUpsTypeIndex());
            float value = left.getStrength();
            float value2 = right.getStrength();
            boolean equalStrength = (value == value2 || value == ShapeDataUtils.roundToInt(value2));
            if ((equalIndex && equalStrength) || (equalStrength && (value == 0 || value2 == 0))) {
                different = false;
            }
        } else if (left instanceof MakeUpsArgs.MakeUpEyeBrowArgs && right instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
            boolean equalIndex = (left.getMakeUpsTypeIndex() == right.getMakeUpsTypeIndex());
            float value = left.getStrength();
            float value2 = right.getStrength();
            boolean equalStrength = (value == value2 || value == ShapeDataUtils.roundToInt(value2));
            if ((equalIndex && equalStrength) || (equalStrength && (value == 0 || value2 == 0))) {
                different = false;
            }
        } else if (left instanceof MakeUpsArgs.MakeUpShadowArgs && right instanceof MakeUpsArgs.MakeUpShadowArgs) {
            // Shadow args are compared by strength only; the type index plays no part.
            float value = left.getStrength();
            float value2 = right.getStrength();
            if (value == value2 || value == roundToInt(value2)) {
                different =  false;
            }
        }
        return different;
    }

    public static boolean isEffective(MakeUpsArgs.AbsMakeUpsArgs args ) {
        boolean effect = true;
        if (args == null) {
            return false;
        }else {
            float value = args.getStrength();
            // roundToInt(0) is 0, so this reduces to value == 0; any non-zero strength, e.g. 0.3,
            // counts as effective.
            boolean eqEffect = (value == 0 && roundToInt(value) == 0);
            if (eqEffect) {
                effect = false;
            }
        }
        return effect;
    }

    public static void applyMakeUpArgs(MakeUpsArgs.AbsMakeUpsArgs args , int index,float strength, int featureType) {
        if (args == null) {
            return;
        }
        // A featureType of -1 leaves the args untouched.
        if (featureType == -1) {
            return;
        }
        args.setMakeUpsTypeIndex(index);
        args.setStrength(strength);
    }

    /**
     * 这个滤镜是属于哪个类别的，18 为美妆类别
     */
    public static int getShapeCategory(int index) {
        // Unlisted types, e.g. 100, keep the initial 17; 28 and 66 are examples of category 18.
        int Category = 17;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 65:
            case 67:
                Category = 17;
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 66:
                Category = 18;
                break;
        }

        return Category;
    }

    public static int getMakeUpIndex(int makeupType) {
        // Six codes map to shape types 30 through 35 and anything else to -1; 4099 to 30 is the
        // same pairing as the face shadow args ShapeDataMale2 creates with type 30 and id 4099.
        int makeupIndex = -1;
        if (makeupType == 4099) {
            makeupIndex = 30;
        } else if (makeupType == 4100) {
            makeupIndex = 31;
        } else if (makeupType == 4101) {
            makeupIndex = 32;
        } else if (makeupType == 4102) {
            makeupIndex = 33;
        } else if (makeupType == 4097) {
            makeupIndex = 34;
        } else if (makeupType == 4103) {
            makeupIndex = 35;
        }
        return makeupIndex;
    }

    @SuppressLint("SwitchIntDef")
    public static boolean isSpecialShape(int shapeType) {
        // True only for 22, 66 and 15 through 20.
        switch (shapeType) {
            case 22:
            case 66:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return true;
            default:
                return false;
        }
    }

    @SuppressLint("SwitchIntDef")
    public static boolean isEyeFeatureType(int featureTYpe) {
        boolean isEyeFeature = false;
        // Covers the range 26 to 36 inclusive.
        switch (featureTYpe) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                isEyeFeature = true;
                break;
            default:
                isEyeFeature = false;
                break;
        }
        return isEyeFeature;
    }

    public static boolean isSpecialFaceType(int shapeType) {
        // Accepts 39 through 51, which includes the special shape types 50 and 51 that
        // ShapeDataMale2 checks.
        return shapeType == 39 ||
                shapeType == 41 ||
                shapeType == 40 ||
                shapeType == 42 ||
                shapeType == 43 ||
                shapeType == 44 ||
                shapeType == 45 ||
                shapeType == 46 ||
                shapeType == 47 ||
                shapeType == 48 ||
                shapeType == 49 ||
                shapeType == 50 ||
                shapeType == 51;
    }
}
