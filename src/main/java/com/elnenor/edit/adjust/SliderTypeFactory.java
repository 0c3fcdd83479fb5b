/*
 * Maps an integer style code to a new SliderType instance on every call.
 */
package com.elnenor.edit.adjust;

public class SliderTypeFactory {
    //调节控件显示样式
    public static final int TYPE_SIMPLE_SLIDER = 1;//简单样式的调节控件

    /**
     * 通过{@code TYPE_XXX}来创建对应的SeekBar样式，若不存在会默认返回{@link SliderConfig}
     */
    public static SliderType createType(int sliderType) {
        switch (sliderType) {
            case TYPE_SIMPLE_SLIDER:
                return new SimpleSliderType();
            default:
                // Any code other than TYPE_SIMPLE_SLIDER, e.g. 0, yields a default SliderConfig.
                return new SliderConfig();
        }
    }
}
