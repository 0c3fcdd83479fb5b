/*
 * Checks the defaults that BeautyDefaults builds and the slider-to-strength conversions behind
 * them. The numbers asserted are the values the factories write, so a changed default or range
 * breaks the matching test. Conversions are linear over each range, or split into two halves about
 * a midpoint when a preset or a zero-centred slider says so.
 */
package com.elnenor.beauty.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.elnenor.beauty.data.base.AbsShapeArgs;
import com.elnenor.beauty.data.base.DirectionalShapeParam;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.StrengthArea;
import com.elnenor.beauty.data.base.UIArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The default beauty, shape and makeup data: slider values of the strength configs become native
 * strengths, presets map one slider over their ranges, and copies are independent.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyDefaultsTest {

    @Test
    public void naturalFaceConfigSetsStrengthsFromItsSliderValues() {
        ShapeData2 data = BeautyDefaults.createShapeData39();
        // Config 39 puts smooth skin (15) at 3.5 and eye bags (20) at 5 on 0..10 sliders over 0..100.
        assertEquals(35f, data.getSmoothSkin(), 0.01f);
        assertEquals(50f, data.getEyeBags(), 0.01f);
        // The slider value 3.5 reads back unchanged for argument 15.
        assertEquals(3.5f, data.getArgs_UI_Value(15, 0f), 0.01f);
        // The config number, 39, is kept as the special shape type.
        assertEquals(39, data.getSpecialShapeType());
        // The natural preset is the active special face.
        assertTrue(data.getSpecialFace() instanceof SpecialFaceArgs);
    }

    @Test
    public void emptyShapeDataSetsNoStrength() {
        // The alternative config sets no strength at all, so smooth skin and the whole-face
        // strength both read 0.
        ShapeData2 data = BeautyDefaults.createShapeData39Alt();
        assertEquals(0f, data.getSmoothSkin(), 0.01f);
        assertEquals(0f, data.getSpecialFace().getWholeFace(), 0.01f);
    }

    @Test
    public void presetMapsTheSliderHalfByHalfAboutItsMidpoints() {
        // Preset 39: whole face (37) native 0..50..90 on slider 0..5..10.
        SpecialFaceArgs preset = BeautyDefaults.createStrengthPreset39(5f, 5f);
        assertEquals(50f, preset.getWholeFace(), 0.01f);
        // The two halves scale separately: slider 10 lands on the top value, 90, and 2.5, half of
        // 0..5, lands on half of 0..50, which is 25.
        preset.setValue(10f);
        assertEquals(90f, preset.getWholeFace(), 0.01f);
        preset.setValue(2.5f);
        assertEquals(25f, preset.getWholeFace(), 0.01f);
        // Chin (5) runs the other way: native 50..45..25.
        preset.setValue(10f);
        assertEquals(25f, preset.getChin(), 0.01f);
    }

    @Test
    public void malePresetsAreSpecialFaceDataNotFemaleArgs() {
        // The two type checks keep the male face data apart from the female SpecialFaceArgs.
        ShapeDataMale2 male = BeautyDefaults.createMaleShape50();
        FaceShapeParams face = male.getSpecialFace();
        assertTrue(face instanceof SpecialFaceData);
        assertFalse(face instanceof SpecialFaceArgs);
        // Preset 50 keeps its own argument: round male feature at slider 5 of 0..100.
        assertEquals(50f, male.getMaleFeature(), 0.01f);
        assertEquals(0f, male.getMaleFeatureType(), 0f);
    }

    @Test
    public void sliderAndStrengthConvertBothWays() {
        // Argument 0 maps a 0..10 slider straight onto 0..100, so 7 gives 70 and 70 gives back 7.
        DirectionalShapeParam oneWay = new DirectionalShapeParam(0);
        oneWay.setArea(new StrengthArea(0, 0f, 100f));
        oneWay.setUIArea(new UIArea(0, 0f, 10f));
        assertEquals(70f, oneWay.getValue4UI(7f), 0.01f);
        assertEquals(7f, oneWay.getUI4Value(70f), 0.01f);

        // A slider centred on zero moves the strength both ways from the area's midpoint.
        DirectionalShapeParam twoWay = new DirectionalShapeParam(26);
        twoWay.setArea(new StrengthArea(26, 0f, 100f));
        twoWay.setUIArea(ShapeData2.createUIArea(26));
        assertTrue(twoWay.isBidirectional());
        // Slider 0 gives the midpoint 50 and -5 gives 0, so strength 25 lies halfway down, at
        // slider -2.5.
        assertEquals(50f, twoWay.getValue4UI(0f), 0.01f);
        assertEquals(0f, twoWay.getValue4UI(-5f), 0.01f);
        assertEquals(-2.5f, twoWay.getUI4Value(25f), 0.01f);

        // Lip strength 0..25 shows on a 0..5 slider.
        MakeUpsArgs.MakeUpLipArgs lip = new MakeUpsArgs.MakeUpLipArgs(26);
        // Slider 3 of 5 is three fifths of 25, which is 15.
        assertEquals(15f, lip.getValue4UI(3f), 0.01f);
    }

    @Test
    public void clonesAreIndependentCopies() {
        MakeUpsData2 makeUps = BeautyDefaults.createMakeUpsData();
        // The clone must copy each argument and its area: the copy holds 10, setting it to 20
        // leaves the original at 10, and the two areas are distinct objects.
        makeUps.setStrength(26, 10f);
        MakeUpsData2 copy = makeUps.Clone();
        AbsShapeArgs lip = copy.getArgs(26);
        assertNotSame(makeUps.getArgs(26), lip);
        assertEquals(10f, lip.getStrength(), 0f);
        lip.setStrength(20f);
        assertEquals(10f, makeUps.getStrength(26), 0f);
        assertTrue(copy.getArgs(26).getArea() != makeUps.getArgs(26).getArea());
    }
}
