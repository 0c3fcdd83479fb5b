/*
 * Makeup data whose initData fills mData with eight argument objects, each keyed by its shape
 * type: lip, blusher and eyebrow args, then five shadow args, each set to shadow type 2. Clone
 * returns an instance carrying the result of cloneData.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import com.elnenor.beauty.data.base.AbsShapeArgs;
import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.StrengthArea;
import com.elnenor.beauty.data.base.UIArea;

public class MakeUpsData2 extends AbstractBeautyData<MakeUpsArgs.AbsMakeUpsArgs> implements ExtendedBeautyData {
    @SuppressWarnings("unchecked")
    @Override
    public MakeUpsData2 Clone() {
        // If super.clone() throws, the exception is only printed and a fresh instance is used
        // instead. Either way setData(cloneData()) runs last, so the returned object gets
        // cloneData's result rather than whatever super.clone left in place.
        MakeUpsData2 ret = null;
        try {
            ret = (MakeUpsData2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (ret == null) {
            ret = new MakeUpsData2();
        }

        ret.setData(cloneData());

        return ret;
    }

    @Override
    public boolean HasDiff4Data(AbstractBeautyData from) {
        boolean ret = false;
        if (from instanceof MakeUpsData2) {
            MakeUpsData2 fromData = (MakeUpsData2) from;
        }
        return ret;
    }

    @Override
    public AbstractBeautyData UpdateAllDataTo(AbstractBeautyData to) {
        if (to instanceof MakeUpsData2) {
            MakeUpsData2 toData = (MakeUpsData2) to;

        }
        return to;
    }

    @Override
    public void initData() {
        // Entries are added with put, keyed by getShapeType(), so if two args report the same
        // shape type, only the later one stays in the map.
        AbsShapeArgs<StrengthArea, UIArea> tmpArgs = new MakeUpsArgs.MakeUpLipArgs(26);
        ((SparseArray) mData).put(tmpArgs.getShapeType(), tmpArgs);

        tmpArgs = new MakeUpsArgs.MakeUpBlusherArgs(27);
        ((SparseArray) mData).put(tmpArgs.getShapeType(), tmpArgs);

        tmpArgs = new MakeUpsArgs.MakeUpEyeBrowArgs(28);
        ((SparseArray) mData).put(tmpArgs.getShapeType(), tmpArgs);

        MakeUpsArgs.MakeUpShadowArgs tmpShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(30);
        tmpShadowArgs.setShadowType(2);
        mData.put(tmpShadowArgs.getShapeType(), tmpShadowArgs);


        tmpShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(31);
        tmpShadowArgs.setShadowType(2);
        mData.put(tmpShadowArgs.getShapeType(), tmpShadowArgs);


        tmpShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(32);
        tmpShadowArgs.setShadowType(2);
        mData.put(tmpShadowArgs.getShapeType(), tmpShadowArgs);


        tmpShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(33);
        tmpShadowArgs.setShadowType(2);
        mData.put(tmpShadowArgs.getShapeType(), tmpShadowArgs);


        // This anonymous subclass overrides the getters, so whatever is set on it, this entry
        // reports a null shadow resource and 0 strength and alpha. Its serialVersionUID fixes its
        // serialized class version.
        tmpShadowArgs = new MakeUpsArgs.MakeUpShadowArgs(35) {
            @Override
            public Object getShadowRes() {
                return null;
            }

            @Override
            public float getStrength() {
                return 0;
            }

            @Override
            public float getShadowAlpha() {
                return 0;
            }

            private static final long serialVersionUID = 8824923895688566501L;
        };
        tmpShadowArgs.setShadowType(2);
        mData.put(tmpShadowArgs.getShapeType(), tmpShadowArgs);


    }
}
