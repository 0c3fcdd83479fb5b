/*
 * Groups the makeup argument interfaces: each one extends a filter-side makeup interface, and some
 * add setters that the argument classes implement.
 */
package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpLip;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

/**
 * Holds the makeup argument interfaces for blusher, eyebrow, lip and shadow as nested types.
 */
public interface IMakeUpsArgs {
    /**
     * Blusher makeup arguments; adds nothing to IMakeUpBlusher.
     */
    public interface IMakeUpBlusherArgs extends IMakeUpBlusher {
    }

    /**
     * Eyebrow makeup arguments that also let callers set the colour type.
     */
    public interface IMakeUpEyeBrowArgs extends IMakeUpEyeBrow {
        /**
         * MakeUpEyeBrowArgs stores the value as given, without checking it against its ColorType
         * keys.
         */
        void setEyeBrowColorType(int type);
    }

    /**
     * Lip makeup arguments; adds nothing to IMakeUpLip.
     */
    public interface IMakeUpLipArgs extends IMakeUpLip {
    }

    /**
     * Shadow makeup arguments with setters for the resource, id and type.
     */
    public interface IMakeUpShadowArgs extends IMakeUpShadow {
        /**
         * In MakeUpShadowArgs this value is kept as given until updateMakeUpsArgs or Clone looks
         * the resource up again from the id.
         */
        void setShadowRes(Object shadowRes);

        void setShadowId(int shadowId);

        void setShadowType(int shadowType);
    }
}
