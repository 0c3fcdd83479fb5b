/*
 * Contract for a serializable effect resource that hands out the special effect data it carries.
 */
package com.elnenor.gl.filter.data.specialeffects;

import java.io.Serializable;

public interface ISpecialEffectRes extends Serializable {

    /**
     * 获取当前特效的数据类型
     * @return
     */
    ISpecialEffectData getSpecialEffectData();
}
