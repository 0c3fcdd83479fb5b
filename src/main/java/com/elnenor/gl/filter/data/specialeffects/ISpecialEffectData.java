/*
 * Root contract for special effect data, which reports its kind as an integer effect type.
 */
package com.elnenor.gl.filter.data.specialeffects;

import java.io.Serializable;

public interface ISpecialEffectData extends Serializable {

    /**
     * 获取当前特效的类型
     *
     * @return
     */
    int getEffectType();
}
