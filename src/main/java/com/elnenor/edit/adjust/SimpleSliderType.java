/*
 * Empty SliderType implementation, constructible only inside this package.
 */
package com.elnenor.edit.adjust;

public class SimpleSliderType implements SliderType {
    SimpleSliderType() {
    }
}
