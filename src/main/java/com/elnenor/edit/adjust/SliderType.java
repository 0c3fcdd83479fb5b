/*
 * Marker interface with no methods that slider style types implement, extending Cloneable.
 */
package com.elnenor.edit.adjust;

public interface SliderType extends Cloneable {
}
