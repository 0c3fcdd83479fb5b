/*
 * Empty serializable marker shared by the base filter and rect map entries.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle;

import java.io.Serializable;

public interface IErrorStyleSubData extends Serializable {
}
