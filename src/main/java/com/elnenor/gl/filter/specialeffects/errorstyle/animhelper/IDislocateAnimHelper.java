/*
 * Set a listener, call update() repeatedly, then destroy(); concrete listener types extend the
 * empty marker below.
 */
package com.elnenor.gl.filter.specialeffects.errorstyle.animhelper;

public interface IDislocateAnimHelper {
    void destroy();

    void setDislocateAnimListener(DislocateAnimListener mDislocateAnimListener);

    void update();

    interface DislocateAnimListener{

    }

}
