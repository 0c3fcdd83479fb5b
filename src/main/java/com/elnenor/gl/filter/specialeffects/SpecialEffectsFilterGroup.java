/*
 * Creates effect filters by id from the constants in SpecialEffectsMode: glitch effects 1–6, base
 * error-style effects 11–13 and region error-style effects 21–22. isValidId accepts exactly those
 * ranges, and SpecialEffectFilter uses it to check a glitch type before drawing.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.DoubleImageFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.LookupTableFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.MosaicFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.RGBDislocateFilter;
import com.elnenor.gl.filter.specialeffects.errorstyle.WindTemplateFilter;
import com.elnenor.gl.filter.specialeffects.glitch.DazzlingFilter;
import com.elnenor.gl.filter.specialeffects.glitch.GlitchFilter;
import com.elnenor.gl.filter.specialeffects.glitch.LineGlitchFilter;
import com.elnenor.gl.filter.specialeffects.glitch.Mirror4Filter;
import com.elnenor.gl.filter.specialeffects.glitch.VHSFilter;
import com.elnenor.gl.filter.specialeffects.glitch.VHSShadowFilter;

public class SpecialEffectsFilterGroup extends AbsFilterGroup {

    public SpecialEffectsFilterGroup(Context context) {
        super(context);
    }


    @Override
    protected DefaultFilter initFilterById(int id) {
        // An id with no matching case yields null.
        DefaultFilter filter = null;
        switch (id) {
            case SpecialEffectsMode.Dazzling:
                filter = new DazzlingFilter(mContext);
                break;
            // 故障效果
            case SpecialEffectsMode.Glitch:
                filter = new GlitchFilter(mContext);
                break;
            case SpecialEffectsMode.VHSShadow:
                filter = new VHSShadowFilter(mContext);
                break;
            case SpecialEffectsMode.LineGlitch:
                filter = new LineGlitchFilter(mContext);
                break;
            case SpecialEffectsMode.VHS:
                filter = new VHSFilter(mContext);
                break;
            case SpecialEffectsMode.Mirror4:
                filter = new Mirror4Filter(mContext);
                break;
            // 错误风格
            case SpecialEffectsMode.LookupTable:
                filter = new LookupTableFilter(mContext);
                break;
            case SpecialEffectsMode.RGBDislocate:
                filter = new RGBDislocateFilter(mContext);
                break;
            case SpecialEffectsMode.DoubleImage:
                filter = new DoubleImageFilter(mContext);
                break;
            case SpecialEffectsMode.Mosaic:
                filter = new MosaicFilter(mContext);
                break;
            case SpecialEffectsMode.WindTemplate:
                filter = new WindTemplateFilter(mContext);
                break;
        }
        return filter;
    }

    @Override
    protected boolean isValidId(int filterId) {
        // Examples: 6 and 11 pass, 7, 10, 14 and 23 fail, and 21 and 22 pass; 0 and negative ids
        // always fail.
        return (filterId > 0 && filterId < 7) || (filterId > 10 && filterId < 14)|| (filterId > 20 && filterId < 23);
    }
}
