/*
 * Holds a downloaded resource's type together with a refresh flag; the type starts as null and the
 * flag as false until the setters are called.
 */
package com.elnenor.resourceShop.entity;

import com.elnenor.resource.ResType;

public class ResDownMsg {

    private ResType mResType = null;

    private boolean need_refresh;

    public ResType getResType() {
        return mResType;
    }

    public boolean isNeed_refresh() {
        return need_refresh;
    }

    public void setNeed_refresh(boolean need_refresh) {
        this.need_refresh = need_refresh;
    }

    public void setResType(ResType resType) {
        this.mResType = resType;
    }

}
