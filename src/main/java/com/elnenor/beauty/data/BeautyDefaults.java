/*
 * Builds fresh default beauty objects: ShapeData2 and ShapeDataMale2 face-shape data for special
 * shape types 39 to 51, and a MakeUpsData2 holding lip, eyebrow, blusher and eye-shadow arguments.
 * Each shape factory creates its data object, sets the special shape type, and attaches a list of
 * per-type SpecialFaceArgs or SpecialFaceData presets. It then feeds an AreaMap strength table
 * through applyStrengthArgs, which writes each area's scale into the data, keyed by shape type.
 * Each preset is built in a fixed order: strength areas first, then UI areas with bounds 0 and 10,
 * then a strength for each stored ShapeArgs from getValue4UI. Every method is static and the class
 * has no fields, so calls share no state and each call returns newly built objects.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.base.AbsShapeArgs;
import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.AreaMap;
import com.elnenor.beauty.data.base.BaseArea;
import com.elnenor.beauty.data.base.IMakeUpsArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArgs;
import com.elnenor.beauty.data.base.SpecialArgsUIArea;
import com.elnenor.beauty.data.base.StrengthArea;
import com.elnenor.beauty.data.base.UIArea;
import com.elnenor.camera21lite.R;

import java.util.ArrayList;

/**
 * Default beauty, shape and make-up data.
 */
public class BeautyDefaults {

    /**
     * Pairs the six presets for types 39 to 44, all built with UI value 5 and UI default 5, with
     * the strength table whose own row is type 39.
     */
    public static ShapeData2 createShapeData39() {
        ShapeData2 data = new ShapeData2();
        // The list always holds presets for every type from 39 to 44, whatever special type this
        // object gets next. Between these factories only the special type and the strength table
        // change.
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(39);
        // Runs after the special type is set. applyStrengthArgs writes one value for each of the
        // 28 shape types in this table through setArgs_Strength_Value_4_UI.
        applyStrengthArgs(data, createStrengthConfig39());
        return data;
    }

    /**
     * Same steps as createShapeData39, with 40 used both as the special shape type and as the
     * table's own row.
     */
    public static ShapeData2 createShapeData40() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(40);
        applyStrengthArgs(data, createStrengthConfig40());
        return data;
    }

    /**
     * Same steps as createShapeData39, with 41 used as the special type and as the table's own
     * row.
     */
    public static ShapeData2 createShapeData41() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(41);
        applyStrengthArgs(data, createStrengthConfig41());
        return data;
    }

    /**
     * Same steps as createShapeData39, with 42 used as the special type and as the table's own
     * row.
     */
    public static ShapeData2 createShapeData42() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(42);
        applyStrengthArgs(data, createStrengthConfig42());
        return data;
    }

    /**
     * Same steps as createShapeData39, with 43 used as the special type and as the table's own
     * row.
     */
    public static ShapeData2 createShapeData43() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(43);
        applyStrengthArgs(data, createStrengthConfig43());
        return data;
    }

    /**
     * Same steps as createShapeData39, with 44 used as the special type and as the table's own
     * row.
     */
    public static ShapeData2 createShapeData44() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(44);
        applyStrengthArgs(data, createStrengthConfig44());
        return data;
    }

    /**
     * Builds exactly what createShapeData39 builds, with the same preset values, type and table,
     * and new objects on each call.
     */
    public static ShapeData2 createShapeData39Default() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(5f, 5f));
        data.setSpecialShapeType(39);
        applyStrengthArgs(data, createStrengthConfig39());
        return data;
    }

    /**
     * Alternative for type 39 with two differences. The presets get UI value 0 instead of 5, while
     * the UI default stays 5. The strength table comes from createEmptyStrengthConfig rather than
     * createStrengthConfig39.
     */
    public static ShapeData2 createShapeData39Alt() {
        ShapeData2 data = new ShapeData2();
        data.setSpecialData(createPresetList40(0f, 5f));
        data.setSpecialShapeType(39);
        applyStrengthArgs(data, createEmptyStrengthConfig());
        return data;
    }

    /**
     * Keys each make-up argument by its shape type: 26 for lip, 28 for eyebrow and 27 for blusher,
     * then the five shadow entries from createShadowArgsList under 30, 31, 32, 33 and 35.
     */
    public static MakeUpsData2 createMakeUpsData() {
        MakeUpsData2 data = new MakeUpsData2();
        data.setArgs(26, createLipArgs());
        data.setArgs(28, createEyeBrowArgs());
        data.setArgs(27, createBlusherArgs());
        // The list is typed by the shadow interface, and only entries that are MakeUpShadowArgs
        // get registered. An entry of any other implementation would be skipped without notice.
        // All five entries built by createShadowArgsList pass this check.
        for (IMakeUpsArgs.IMakeUpShadowArgs shadowArgs : createShadowArgsList()) {
            if (shadowArgs instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs realArgs = (MakeUpsArgs.MakeUpShadowArgs) shadowArgs;
                // The key is read from the args themselves, so it always matches the type given to
                // the MakeUpShadowArgs constructor.
                data.setArgs(realArgs.getShapeType(), realArgs);
            }
        }
        return data;
    }

    /**
     * The presets are the seven types 45 to 51, at centre value 5 and default 5. The table's type
     * comes from data.getSpecialShapeType(), which is read back after setSpecialShapeType(45), so
     * the table's own row follows the type set here.
     */
    public static ShapeDataMale2 createMaleShape45() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(45);
        data.setSpecialData(createAllPresets(5, 5));
        // With the arguments 0, 10, 5 the table's own row becomes UIArea(45, 0, 10, 5), the same
        // numbers the 39 to 44 tables use for their own row.
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Alternative for 45 with two differences. The presets use centre value 0, while the default
     * stays 5. The table comes from createScaledStrengthTable, whose loop gives every area a scale
     * of 0 before applyStrengthArgs reads getScale().
     */
    public static ShapeDataMale2 createMaleShape45Alt() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(45);
        data.setSpecialData(createAllPresets(0, 5));
        applyStrengthArgs(data, createScaledStrengthTable(45));
        return data;
    }

    /**
     * Builds the same result as createMaleShape45, with new objects on each call.
     */
    public static ShapeDataMale2 createMaleShapeDefault45() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(45);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 46 as the special type, so the table's own row is
     * UIArea(46, 0, 10, 5) and the presets stay 45 to 51.
     */
    public static ShapeDataMale2 createMaleShape46() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(46);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 47 as the special type and the table's own row.
     */
    public static ShapeDataMale2 createMaleShape47() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(47);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 48 as the special type and the table's own row.
     */
    public static ShapeDataMale2 createMaleShape48() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(48);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 49 as the special type and the table's own row.
     */
    public static ShapeDataMale2 createMaleShape49() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(49);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 50 as the special type and the table's own row.
     */
    public static ShapeDataMale2 createMaleShape50() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(50);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Same steps as createMaleShape45 with 51 as the special type and the table's own row.
     */
    public static ShapeDataMale2 createMaleShape51() {
        ShapeDataMale2 data = new ShapeDataMale2();
        data.setSpecialShapeType(51);
        data.setSpecialData(createAllPresets(5, 5));
        applyStrengthArgs(data, createStrengthTable(data.getSpecialShapeType(), 0, 10, 5));
        return data;
    }

    /**
     * Returns a new mutable list of five shadow args in type order 30, 31, 32, 33, 35. The first
     * four have strength 40 and shadow type 2; the last has strength 0 and shadow type 0.
     * createMakeUpsData only registers entries that are MakeUpShadowArgs.
     */
    @NonNull
    public static ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> createShadowArgsList() {
        ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> list = new ArrayList<>();
        list.add(createShadowArgs30());
        list.add(createShadowArgs31());
        list.add(createShadowArgs32());
        list.add(createShadowArgs33());
        list.add(createShadowArgs35());
        return list;
    }

    /**
     * Fixed table of 28 UIAreas keyed by their shape type. Only the row for 39 carries the numbers
     * 0, 10, 5, and the same three numbers are passed to the AreaMap itself.
     */
    public static AreaMap createStrengthConfig39() {
        // A SparseArray keeps its keys sorted, so applyStrengthArgs visits these rows in ascending
        // type order rather than in the order they are put here.
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        // Each put uses area.getShapeType() as its key, so key and area cannot disagree. A second
        // area with the same type would replace the first.
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(39, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        // The AreaMap's type and three numbers mirror the row for 39 above, so the map and its own
        // row agree.
        return new AreaMap(39, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Same table as createStrengthConfig39, except that type 40 is used for the special row and
     * for the AreaMap.
     */
    public static AreaMap createStrengthConfig40() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        // This is the only row that differs from createStrengthConfig39.
        area = new UIArea(40, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(40, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Same table as createStrengthConfig39, except that type 41 is used for the special row and
     * for the AreaMap.
     */
    public static AreaMap createStrengthConfig41() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(41, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(41, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Same table as createStrengthConfig39, except that type 42 is used for the special row and
     * for the AreaMap.
     */
    public static AreaMap createStrengthConfig42() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(42, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(42, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Same table as createStrengthConfig39, except that type 43 is used for the special row and
     * for the AreaMap.
     */
    public static AreaMap createStrengthConfig43() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(43, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(43, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Same table as createStrengthConfig39, except that type 44 is used for the special row and
     * for the AreaMap.
     */
    public static AreaMap createStrengthConfig44() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 3.5f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 2.5f, 2.5f, 2.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 3.5f, 3.5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 5f, 5f, 5f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 0.8f, 0.8f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 4.0f, 4.0f, 4.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(44, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(44, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Table used by createShapeData39Alt, with the same 28 shape types as createStrengthConfig39
     * but different numbers. Every first number is 0. The second is 10 or 5, or 0 for type 67. The
     * third is 0 except in the row for 39, which keeps 0, 10, 5.
     */
    private static AreaMap createEmptyStrengthConfig() {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(17, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        // Types 7, 5, 9, 10, 25, 11, 12, 6, 23, 24, 13 and 21 get 5 as their second number here;
        // the remaining rows before 39 get 10.
        area = new UIArea(7, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0f, 5.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0f, 10.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        // Matches the type-39 row and the AreaMap numbers of createStrengthConfig39, so this map
        // is tied to type 39 just as that table is.
        area = new UIArea(39, 0.0f, 10.0f, 5.0f);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0f, 0.0f, 0.0f);
        areas.put(area.getShapeType(), area);
        return new AreaMap(39, areas, 0.0f, 10, 5.0f);
    }

    /**
     * Builds one SpecialFaceArgs for each type from 39 to 44, in that order, all from the same two
     * values. The regular factories pass (5, 5) and createShapeData39Alt passes (0, 5). A new list
     * is returned on each call.
     */
    private static ArrayList<FaceShapeParams> createPresetList40(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        ArrayList<FaceShapeParams> list = new ArrayList<>();
        list.add(createStrengthPreset39(centerValue, defaultValue));
        list.add(createStrengthPreset40(centerValue, defaultValue));
        list.add(createStrengthPreset41(centerValue, defaultValue));
        list.add(createStrengthPreset42(centerValue, defaultValue));
        list.add(createStrengthPreset43(centerValue, defaultValue));
        list.add(createStrengthPreset44(centerValue, defaultValue));
        return list;
    }

    // Same table, but every area is reset to zero with a 0..5 or 0..10 range.
    private static AreaMap createScaledStrengthTable(int uiMax) {
        // The uiMax argument is passed as the table's type number. For createMaleShape45Alt's 45
        // this gives the row UIArea(45, 0, 10, 5) before the loop below changes it.
        AreaMap map = createStrengthTable(uiMax, 0, 10, 5);
        SparseArray<UIArea> areas = map.getAreas();
        int count = areas.size();

        for (int i = 0; i < count; ++i) {
            BaseArea area = areas.valueAt(i);
            // Only ShapeDataUtils.isMakeUpType on the area's type decides the branch. Both
            // branches set scale 0, and scale is the value applyStrengthArgs passes on, so every
            // type in this table is later written as 0.
            if (ShapeDataUtils.isMakeUpType(area.getShapeType())) {
                area.setMinValue(0);
                area.setMaxValue(5);
                area.setScale(0);
            } else {
                area.setMinValue(0);
                area.setMaxValue(10);
                area.setScale(0);
            }
        }

        return map;
    }

    /**
     * Gives the six shape types 37, 0, 8, 5, 7 and 65 each a SpecialArgsUIArea with bounds 0 and
     * 10 and the two supplied values. It returns the same object it was given. For a null argument
     * it returns null and sets nothing.
     */
    public static SpecialFaceArgs applyUiAreas(SpecialFaceArgs args, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiLeft, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiRight) {
        if (args == null) {
            return null;
        } else {
            // These six keys are the same ones createStrengthPreset39 to 44 register strength
            // areas for, so every strength entry in those presets also gets a UI area.
            args.setUIArea(37, new SpecialArgsUIArea(37, 0.0F, 10.0F, uiLeft, uiRight));
            args.setUIArea(0, new SpecialArgsUIArea(0, 0.0F, 10.0F, uiLeft, uiRight));
            args.setUIArea(8, new SpecialArgsUIArea(8, 0.0F, 10.0F, uiLeft, uiRight));
            args.setUIArea(5, new SpecialArgsUIArea(5, 0.0F, 10.0F, uiLeft, uiRight));
            args.setUIArea(7, new SpecialArgsUIArea(7, 0.0F, 10.0F, uiLeft, uiRight));
            args.setUIArea(65, new SpecialArgsUIArea(65, 0.0F, 10.0F, uiLeft, uiRight));
            return args;
        }
    }

    /**
     * Builds the type-39 preset in three ordered steps. First come six StrengthAreas with fixed
     * numbers. Next, applyUiAreas adds UI areas with 5 as the first UI value and uiDefault as the
     * second. Last, each stored ShapeArgs gets a strength from getValue4UI(uiValue). With the (5,
     * 5) used by createPresetList40, both UI values are 5.
     */
    public static SpecialFaceArgs createStrengthPreset39(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(39);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 90.0F, 50.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 30.0F, 15.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 30.0F, 10.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 25.0F, 45.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 20.0F, 40.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 70.0F, 60.0F));
        // preset is never null at this point, so applyUiAreas returns the same object and the
        // reassignment keeps it.
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        // Radius is set to 0 only for types 37 and 65; the other four strength areas are left as
        // constructed.
        preset.setRadius(37, 0.0F);
        preset.setRadius(65, 0.0F);

        // The conversion runs after every area and radius is in place, so whatever getValue4UI
        // reads already holds its final value. A null map or a null entry is skipped rather than
        // failing.
        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    // Every entry's strength comes from the same uiValue. createShapeData39Alt
                    // passes 0 here where the other factories pass 5.
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Same steps as createStrengthPreset39, with type 40 and its own six StrengthArea numbers; for
     * example, type 37 gets 0, 100, 60 instead of 0, 90, 50.
     */
    public static SpecialFaceArgs createStrengthPreset40(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(40);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 100.0F, 60.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 40.0F, 20.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 20.0F, 10.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 65.0F, 55.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 65.0F, 55.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 70.0F, 60.0F));
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        preset.setRadius(37, 0.0F);
        preset.setRadius(65, 0.0F);

        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Same steps as createStrengthPreset39, with type 41's numbers. The radius calls here set 65
     * before 37.
     */
    public static SpecialFaceArgs createStrengthPreset41(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(41);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 100.0F, 50.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 40.0F, 10.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 30.0F, 15.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 20.0F, 40.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 15.0F, 35.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 70.0F, 60.0F));
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        preset.setRadius(65, 0.0F);
        preset.setRadius(37, 0.0F);

        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Same steps for type 42. Here the type-0 area's third number is 0 (0, 30, 0), whereas the
     * other presets in 39 to 44 give it a non-zero third number.
     */
    public static SpecialFaceArgs createStrengthPreset42(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(42);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 90.0F, 50.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 30.0F, 0.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 40.0F, 15.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 20.0F, 35.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 30.0F, 40.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 70.0F, 45.0F));
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        preset.setRadius(65, 0.0F);
        preset.setRadius(37, 0.0F);

        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Same steps for type 43, with its own numbers; for example, type 65 gets 0, 90, 70 and type 8
     * gets 0, 60, 30.
     */
    public static SpecialFaceArgs createStrengthPreset43(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(43);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 90.0F, 50.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 35.0F, 10.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 60.0F, 30.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 15.0F, 30.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 30.0F, 40.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 90.0F, 70.0F));
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        preset.setRadius(65, 0.0F);
        preset.setRadius(37, 0.0F);

        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Same steps for type 44, with its own numbers; for example, type 65 gets 0, 100, 70 and both
     * 5 and 7 get 50, 15, 40.
     */
    public static SpecialFaceArgs createStrengthPreset44(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float uiDefault) {
        SpecialFaceArgs preset = new SpecialFaceArgs();
        preset.setShapeType(44);
        preset.setStrengthArea(37, new StrengthArea(37, 0.0F, 100.0F, 60.0F));
        preset.setStrengthArea(0, new StrengthArea(0, 0.0F, 40.0F, 30.0F));
        preset.setStrengthArea(8, new StrengthArea(8, 0.0F, 40.0F, 20.0F));
        preset.setStrengthArea(5, new StrengthArea(5, 50.0F, 15.0F, 40.0F));
        preset.setStrengthArea(7, new StrengthArea(7, 50.0F, 15.0F, 40.0F));
        preset.setStrengthArea(65, new StrengthArea(65, 0.0F, 100.0F, 70.0F));
        preset = applyUiAreas(preset, 5.0F, uiDefault);
        preset.setRadius(65, 0.0F);
        preset.setRadius(37, 0.0F);

        SparseArray<ShapeArgs> args = preset.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs arg = args.valueAt(i);
                if (arg != null) {
                    arg.setStrength(arg.getValue4UI(uiValue));
                }
            }
        }

        return preset;
    }

    /**
     * Builds the seven SpecialFaceData presets for types 45 to 51, in order, from the same pair of
     * values. The male factories pass (5, 5) and createMaleShape45Alt passes (0, 5).
     */
    private static ArrayList<FaceShapeParams> createAllPresets(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        ArrayList<FaceShapeParams> allPresets = new ArrayList<>();
        allPresets.add(createStrengthPreset45(centerValue, defaultValue));
        allPresets.add(createStrengthPreset46(centerValue, defaultValue));
        allPresets.add(createStrengthPreset47(centerValue, defaultValue));
        allPresets.add(createStrengthPreset48(centerValue, defaultValue));
        allPresets.add(createStrengthPreset49(centerValue, defaultValue));
        allPresets.add(createStrengthPreset50(centerValue, defaultValue));
        allPresets.add(createStrengthPreset51(centerValue, defaultValue));
        return allPresets;
    }

    /**
     * applyUiAreas uses a fixed list of six keys; this method instead creates one
     * SpecialArgsUIArea for each non-null entry in data.getData() at call time, keyed by that
     * entry's shape type. Entries added after the call get no UI area from it. The presets pass 5
     * and then their own defaultValue, the same order applyUiAreas receives its values in.
     */
    private static void applyUiAreaRanges(@NonNull SpecialFaceData data, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue) {
        SparseArray<ShapeArgs> args = data.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                AbsShapeArgs subArea = args.valueAt(i);
                if (subArea != null) {
                    // The bounds are always 0 and 10, the same UI range the 39 to 44 presets get.
                    // defaultValue and centerValue go in as the fourth and fifth constructor
                    // arguments, in that order.
                    BaseArea mainArea = new SpecialArgsUIArea(subArea.getShapeType(), 0.0F, 10.0F, defaultValue, centerValue);
                    data.setUIArea(mainArea.getShapeType(), mainArea);
                }
            }
        }

    }

    /**
     * Sets each non-null entry's strength to getValue4UI(value4UI), the same conversion the 39 to
     * 44 presets perform inline. A null map leaves the data unchanged.
     */
    private static void applyStrengthValues(@NonNull SpecialFaceData data, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float value4UI) {
        SparseArray<ShapeArgs> args = data.getData();
        if (args != null) {
            int count = args.size();

            for (int i = 0; i < count; ++i) {
                ShapeArgs record = args.valueAt(i);
                if (record != null) {
                    record.setStrength(record.getValue4UI(value4UI));
                }
            }
        }

    }

    /**
     * Builds 28 fixed UIAreas plus one for typeNum. The typeNum row gets the three numbers in the
     * order given, and the AreaMap gets the same three numbers. If typeNum equals a fixed key,
     * only one area survives: the typeNum area replaces an earlier fixed row (15, 66, 18, 1), and
     * any later fixed row replaces it. For 45 to 51, as the male factories pass, no key clashes
     * and the table has 29 entries.
     */
    public static AreaMap createStrengthTable(int typeNum, float defaultValue, float minValue, float maxValue) {
        SparseArray areas = new SparseArray<>();
        BaseArea area;
        area = new UIArea(15, 4.0F, 4.0F, 4.0F);
        areas.put(area.getShapeType(), area);
        // Compared with createStrengthConfig39, this table has type 66 in place of 17, adds 28,
        // and uses different numbers, such as 6 for types 19 and 20.
        area = new UIArea(66, 2.0F, 2.0F, 2.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(18, 4.0F, 4.0F, 4.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(1, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        // Callers pass 0, 10, 5, so for typeNum 46 this row is UIArea(46, 0, 10, 5).
        area = new UIArea(typeNum, defaultValue, minValue, maxValue);
        areas.put(area.getShapeType(), area);
        area = new UIArea(65, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(2, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(7, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(8, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(5, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(3, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(19, 6.0F, 6.0F, 6.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(20, 6.0F, 6.0F, 6.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(9, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(10, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(4, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(25, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(22, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(11, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(21, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(12, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(6, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(16, 3.0F, 3.0F, 3.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(23, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(24, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(13, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(14, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(28, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        area = new UIArea(67, 0.0F, 0.0F, 0.0F);
        areas.put(area.getShapeType(), area);
        // The map's type and numbers repeat the typeNum row, so the map and its own row agree.
        return new AreaMap(typeNum, areas, defaultValue, minValue, maxValue);
    }

    /**
     * Only types 0 and 5 get strength areas here. The calls run in the order areas, UI ranges,
     * strengths; applyUiAreaRanges and applyStrengthValues both act on whatever entries getData()
     * holds when they are called.
     */
    public static SpecialFaceData createStrengthPreset45(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(45);
        optimalScheme.setStrengthArea(0, new StrengthArea(0, 0.0F, 50.0F, 25.0F));
        optimalScheme.setStrengthArea(5, new StrengthArea(5, 50.0F, 35.0F, 40.0F));
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Type 46 registers four strength areas, for types 0, 5, 8 and 65, before the shared UI-range
     * and strength steps.
     */
    public static SpecialFaceData createStrengthPreset46(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(46);
        // Types 46 to 51 use the three-argument StrengthArea constructor, whereas type 45 and the
        // 39 to 44 presets use four arguments.
        optimalScheme.setStrengthArea(0, new StrengthArea(0, 0.0F, 30.0F));
        optimalScheme.setStrengthArea(5, new StrengthArea(5, 50.0F, 70.0F));
        optimalScheme.setStrengthArea(8, new StrengthArea(8, 0.0F, 25.0F));
        optimalScheme.setStrengthArea(65, new StrengthArea(65, 0.0F, 45.0F));
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Type 47 registers strength areas only for types 5 and 8.
     */
    public static SpecialFaceData createStrengthPreset47(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(47);
        optimalScheme.setStrengthArea(5, new StrengthArea(5, 50.0F, 20.0F));
        optimalScheme.setStrengthArea(8, new StrengthArea(8, 0.0F, 50.0F));
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Type 48 registers strength areas for types 5, 8 and 2.
     */
    public static SpecialFaceData createStrengthPreset48(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(48);
        optimalScheme.setStrengthArea(5, new StrengthArea(5, 50.0F, 55.0F));
        optimalScheme.setStrengthArea(8, new StrengthArea(8, 0.0F, 70.0F));
        optimalScheme.setStrengthArea(2, new StrengthArea(2, 0.0F, 7.0F));
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Type 49 registers a single strength area, for type 65.
     */
    public static SpecialFaceData createStrengthPreset49(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(49);
        optimalScheme.setStrengthArea(65, new StrengthArea(65, 0.0F, 80.0F));
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * The only area is keyed by type 50 itself, read back through area.getShapeType() so that the
     * key always matches the constructor argument.
     */
    public static SpecialFaceData createStrengthPreset50(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(50);
        BaseArea area = new StrengthArea(50, 0.0F, 100.0F);
        optimalScheme.setStrengthArea(area.getShapeType(), area);
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Same as createStrengthPreset50, but the single area and its key are type 51.
     */
    public static SpecialFaceData createStrengthPreset51(@FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float centerValue, @FloatRange(
            from = 0.0D,
            to = 10.0D
    ) float defaultValue) {
        SpecialFaceData optimalScheme = new SpecialFaceData();
        optimalScheme.setShapeType(51);
        BaseArea area = new StrengthArea(51, 0.0F, 100.0F);
        optimalScheme.setStrengthArea(area.getShapeType(), area);
        applyUiAreaRanges(optimalScheme, 5.0F, defaultValue);
        applyStrengthValues(optimalScheme, centerValue);
        return optimalScheme;
    }

    /**
     * Blusher args for type 27 start with strength 0 and the slide index of SlidePosition.right.
     */
    public static MakeUpsArgs.MakeUpBlusherArgs createBlusherArgs() {
        MakeUpsArgs.MakeUpBlusherArgs args = new MakeUpsArgs.MakeUpBlusherArgs(27);
        args.setStrength(0.0F);
        args.setMakeUpsTypeIndex(MakeUpsArgs.AbsMakeUpsArgs.SlidePosition.right.index);
        return args;
    }

    /**
     * Eyebrow args for type 28 use the same strength and slide index as the blusher, and also set
     * the colour type to the key of ColorType.table_res.
     */
    public static MakeUpsArgs.MakeUpEyeBrowArgs createEyeBrowArgs() {
        MakeUpsArgs.MakeUpEyeBrowArgs args = new MakeUpsArgs.MakeUpEyeBrowArgs(28);
        args.setStrength(0.0F);
        args.setEyeBrowColorType(MakeUpsArgs.MakeUpEyeBrowArgs.ColorType.table_res.key());
        args.setMakeUpsTypeIndex(MakeUpsArgs.AbsMakeUpsArgs.SlidePosition.right.index);
        return args;
    }

    /**
     * Lip args for type 26 use strength 0 and the slide index of SlidePosition.right, the same as
     * the other two.
     */
    public static MakeUpsArgs.MakeUpLipArgs createLipArgs() {
        MakeUpsArgs.MakeUpLipArgs args = new MakeUpsArgs.MakeUpLipArgs(26);
        args.setStrength(0.0F);
        args.setMakeUpsTypeIndex(MakeUpsArgs.AbsMakeUpsArgs.SlidePosition.right.index);
        return args;
    }

    /**
     * Each shadow factory passes the same id to getShadowResource and to setShadowId, so the
     * drawable and the id stay paired; changing one without the other would split them. Type 33
     * uses id 4102, strength 40 and shadow type 2.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs33() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(33);
        args.setStrength(40.0F);
        args.setShadowRes(getShadowResource(4102));
        args.setShadowType(2);
        args.setShadowId(4102);
        return args;
    }

    /**
     * Type 32 uses id 4101, with strength 40 and shadow type 2.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs32() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(32);
        args.setStrength(40.0F);
        args.setShadowRes(getShadowResource(4101));
        args.setShadowType(2);
        args.setShadowId(4101);
        return args;
    }

    /**
     * Type 31 uses id 4100, with strength 40 and shadow type 2.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs31() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(31);
        args.setStrength(40.0F);
        args.setShadowRes(getShadowResource(4100));
        args.setShadowType(2);
        args.setShadowId(4100);
        return args;
    }

    /**
     * Type 30 uses id 4099, with strength 40 and shadow type 2.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs30() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(30);
        args.setStrength(40.0F);
        args.setShadowRes(getShadowResource(4099));
        args.setShadowType(2);
        args.setShadowId(4099);
        return args;
    }

    /**
     * getShadowResource has no case for 4103, so the resource set here is null, while the id 4103
     * is still stored. Strength and shadow type are both 0.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs35() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(35);
        args.setStrength(0.0F);
        args.setShadowRes(getShadowResource(4103));
        args.setShadowType(0);
        args.setShadowId(4103);
        return args;
    }

    /**
     * Type 22 uses id 4098, with strength 50 and shadow type 1. It is the only shadow factory here
     * with shadow type 1.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs22() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(22);
        args.setStrength(50.0F);
        args.setShadowRes(getShadowResource(4098));
        args.setShadowType(1);
        args.setShadowId(4098);
        return args;
    }

    /**
     * Type 34 uses id 4097, with strength 30 and shadow type 0.
     */
    public static MakeUpsArgs.MakeUpShadowArgs createShadowArgs34() {
        MakeUpsArgs.MakeUpShadowArgs args = new MakeUpsArgs.MakeUpShadowArgs(34);
        args.setStrength(30.0F);
        args.setShadowRes(getShadowResource(4097));
        args.setShadowType(0);
        args.setShadowId(4097);
        return args;
    }

    /**
     * Maps shadow ids 4097 to 4102 to drawable resource ids, returned boxed as Integer through the
     * Object return type. Any other id, 4103 included, gives null, so callers must accept a null
     * resource.
     */
    @Nullable
    public static Object getShadowResource(int shadowId) {
        switch (shadowId) {
            case 4097:
                return R.drawable.ic_makeup_shadow_native_res;
            case 4098:
                return R.drawable.shape_nose_3d_10;
            case 4099:
                return R.drawable.ic_makeup_shadow_1_res;
            case 4100:
                return R.drawable.ic_makeup_shadow_2_res;
            case 4101:
                return R.drawable.ic_makeup_shadow_3_res;
            case 4102:
                return R.drawable.ic_makeup_shadow_4_res;
            default:
                return null;
        }
    }

    /**
     * Copies one value per table entry into data: for each UIArea, setArgs_Strength_Value_4_UI
     * receives the area's shape type and getScale(). SparseArray.valueAt walks the keys in
     * ascending order, so type 1 is written before type 15. An empty table writes nothing. This
     * method does not read the map's own type and numbers, or any area value other than its scale.
     */
    public static void applyStrengthArgs(@NonNull AbstractBeautyData data, @NonNull AreaMap table) {
        SparseArray<UIArea> areas = table.getAreas();
        int count = areas.size();

        for (int i = 0; i < count; ++i) {
            UIArea area = areas.valueAt(i);
            data.setArgs_Strength_Value_4_UI(area.getShapeType(), area.getScale());
        }
    }
}
