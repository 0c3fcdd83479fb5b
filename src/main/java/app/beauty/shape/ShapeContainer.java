/*
 * Builds the static menu data for a beauty camera's shape and makeup panels. It produces two kinds
 * of output: a list of face-shape presets as ShapeSpec records, and lists of adapter items for
 * ShapeAdapter and MakeupAdapter. The two shape builders read the stored user mode on each call
 * and switch to separate private builders for male mode, which have their own entries, uris and
 * icons. Every adapter item is made from ShapeEntry records that carry a uri, a drawable id and a
 * resolved label. A single entry becomes a one-slot item, while a group becomes one ItemInfo whose
 * slot 0 is the group button and whose parallel arrays hold the members. Each call builds new
 * lists and entries from scratch, and labels fall back to empty strings when the Context is null.
 */
package app.beauty.shape;

import android.content.Context;

import androidx.annotation.StringRes;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.camera.beautyShape.recycler.makeup.MakeupAdapter;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeAdapter;
import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;

import java.util.ArrayList;

/**
 * The class has only static builders and two nested record types, with no fields. Its results
 * therefore depend only on the stored user mode, the Context passed in, and what the
 * BeautyDefaults calls return.
 */
public class ShapeContainer {
    /**
     * A mutable record for one menu entry. uri is the identifier copied into an item's uri arrays,
     * logo is a drawable resource id boxed as an Object, and name is a label already resolved from
     * a string resource. Entries are handed on to the adapters in two ways: as m_ex on standalone
     * items, or inside the list passed to setData on group items.
     */
    public static final class ShapeEntry {
        public String name;
        public Object logo;
        /**
         * -1 means the uri was never assigned. Every entry built in this class sets its uri before
         * the entry is stored in a list.
         */
        public int uri = -1;

        /**
         * The answer comes entirely from ShapeDataUtils.isSpecialFaceType applied to uri. No
         * builder in this class calls it, so it only matters to code that receives the entries.
         */
        public boolean isSupported() {
            return ShapeDataUtils.isSpecialFaceType(uri);
        }
    }

    /**
     * A record for one preset in the face-shape list. kind defaults to 3, which every real shape
     * keeps, and only the leading no-effect entry sets it to 1. icon is a drawable id, label is a
     * fixed Chinese string rather than a resource, and id is the preset number. params holds the
     * strength data from BeautyDefaults and stays null on the no-effect entry.
     */
    public static final class ShapeSpec {
        public int kind = 3;
        public Object icon;
        public String label;
        public int id;
        public Object params;
    }

    /**
     * 获取脸型列表，男性模式返回男性脸型列表
     *
     * @return 脸型规格列表
     */
    public static ArrayList<ShapeSpec> getFaceShapeList() {
        // The mode is read again on every call, so a mode switch shows up the next time the list
        // is built. Male mode returns an entirely different list, with a different no-effect id
        // and different shape ids.
        if (SettingStorage.getAppUserMode() == AppUserMode.male) {
            return getMaleFaceShapeList();
        }
        ArrayList<ShapeSpec> list = new ArrayList<>();

        // The no-effect entry always comes first, with kind 1 and no params. Code that reads
        // params from this list has to expect null at index 0.
        ShapeSpec none = new ShapeSpec();
        none.kind = 1;
        none.icon = R.drawable.ic_style_none;
        none.label = "无";
        none.id = 16;
        list.add(none);

        // Each real shape sets kind 3 explicitly, the same value as the field default, and takes
        // its params from its own createStrengthConfig call. The suffixes 39 to 44 match the uris
        // of the face group in getShapeItems, while the ids here run 17 to 22 in list order.
        ShapeSpec natural = new ShapeSpec();
        natural.kind = 3;
        natural.icon = R.drawable.ic_shape_face_1;
        natural.label = "自然脸";
        natural.id = 17;
        natural.params = BeautyDefaults.createStrengthConfig39();
        list.add(natural);

        ShapeSpec round = new ShapeSpec();
        round.kind = 3;
        round.icon = R.drawable.ic_shape_face_2;
        round.label = "圆脸专属";
        round.id = 18;
        round.params = BeautyDefaults.createStrengthConfig40();
        list.add(round);

        ShapeSpec longFace = new ShapeSpec();
        longFace.kind = 3;
        longFace.icon = R.drawable.ic_shape_face_3;
        longFace.label = "长脸专属";
        longFace.id = 19;
        longFace.params = BeautyDefaults.createStrengthConfig41();
        list.add(longFace);

        ShapeSpec heart = new ShapeSpec();
        heart.kind = 3;
        heart.icon = R.drawable.ic_shape_face_4;
        heart.label = "心形脸专属";
        heart.id = 20;
        heart.params = BeautyDefaults.createStrengthConfig42();
        list.add(heart);

        ShapeSpec diamond = new ShapeSpec();
        diamond.kind = 3;
        diamond.icon = R.drawable.ic_shape_face_5;
        diamond.label = "菱形脸专属";
        diamond.id = 21;
        diamond.params = BeautyDefaults.createStrengthConfig43();
        list.add(diamond);

        ShapeSpec square = new ShapeSpec();
        square.kind = 3;
        square.icon = R.drawable.ic_shape_face_6;
        square.label = "方脸专属";
        square.id = 22;
        square.params = BeautyDefaults.createStrengthConfig44();
        list.add(square);

        // The result always has seven entries: index 0 is the no-effect item with id 16, followed
        // by the natural, round, long, heart, diamond and square shapes.
        return list;
    }

    /**
     * 男性模式脸型列表
     */
    private static ArrayList<ShapeSpec> getMaleFaceShapeList() {
        // Builds the no-effect entry plus seven shapes, eight entries in all. The ids are not
        // contiguous: 9 for no effect, 23 to 25 for the first three shapes, then 32 to 35 for the
        // rest. Code that maps ids back to entries cannot assume a range.
        ArrayList<ShapeSpec> list = new ArrayList<>();

        // 无效果按钮
        ShapeSpec none = new ShapeSpec();
        // Id 9 here differs from the 16 used in the female list. Code that recognizes the
        // no-effect entry by id must therefore accept both values, depending on the mode active
        // when the list was built.
        none.kind = 1;
        none.icon = R.drawable.ic_style_none;
        none.label = "无";
        none.id = 9;
        list.add(none);

        // 脸型效果
        ShapeSpec oval = new ShapeSpec();
        oval.kind = 3;
        oval.icon = R.drawable.ic_shape_face_male_1;
        oval.label = "椭圆形脸";
        oval.id = 23;  // 脸型：椭圆形
        // Every male shape calls createStrengthTable with the same trailing arguments 0, 10 and 5.
        // Only the first argument changes, running 45 to 51 in list order, which are the same uris
        // getMaleFaceRows assigns to the matching face types.
        oval.params = BeautyDefaults.createStrengthTable(45, 0.0F, 10.0F, 5.0F);
        list.add(oval);

        ShapeSpec heart = new ShapeSpec();
        heart.kind = 3;
        heart.icon = R.drawable.ic_shape_face_male_2;
        heart.label = "心形脸";
        heart.id = 24;  // 脸型：心形
        heart.params = BeautyDefaults.createStrengthTable(46, 0.0F, 10.0F, 5.0F);
        list.add(heart);

        ShapeSpec square = new ShapeSpec();
        square.kind = 3;
        square.icon = R.drawable.ic_shape_face_male_3;
        square.label = "方形脸";
        square.id = 25;  // 脸型：方形
        square.params = BeautyDefaults.createStrengthTable(47, 0.0F, 10.0F, 5.0F);
        list.add(square);

        ShapeSpec rect = new ShapeSpec();
        rect.kind = 3;
        rect.icon = R.drawable.ic_shape_face_male_4;
        rect.label = "长方形脸";
        rect.id = 32;  // 脸型：长方形
        rect.params = BeautyDefaults.createStrengthTable(48, 0.0F, 10.0F, 5.0F);
        list.add(rect);

        ShapeSpec rhombus = new ShapeSpec();
        rhombus.kind = 3;
        rhombus.icon = R.drawable.ic_shape_face_male_5;
        rhombus.label = "菱形脸";
        rhombus.id = 33;  // 脸型：菱形
        rhombus.params = BeautyDefaults.createStrengthTable(49, 0.0F, 10.0F, 5.0F);
        list.add(rhombus);

        ShapeSpec round = new ShapeSpec();
        round.kind = 3;
        round.icon = R.drawable.ic_shape_face_male_6;
        round.label = "圆形脸";
        round.id = 34;  // 脸型：圆形
        round.params = BeautyDefaults.createStrengthTable(50, 0.0F, 10.0F, 5.0F);
        list.add(round);

        ShapeSpec angular = new ShapeSpec();
        angular.kind = 3;
        angular.icon = R.drawable.ic_shape_face_male_7;
        angular.label = "角形脸";
        angular.id = 35; // 脸型：角形
        angular.params = BeautyDefaults.createStrengthTable(51, 0.0F, 10.0F, 5.0F);
        list.add(angular);

        return list;
    }

    /**
     * Builds the makeup panel in two parts. First come four standalone items, each a
     * MakeupItemInfo with a single uri; then one grouped MakeupAdapter.ItemInfo for shading with
     * six slots. The result always has five items in that order. Unlike the shape builders, this
     * one does not check the user mode, so both modes get the same makeup items.
     */
    public static ArrayList<MakeupAdapter.ItemInfo> getMakeupItems(Context context) {
        ArrayList<MakeupAdapter.ItemInfo> items = new ArrayList<>();
        {
            // Standalone makeup entries, in display order: none (36), lip (26), blush (27) and
            // eyebrow (28). A null context leaves every name as an empty string.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.uri = 36;
            entry.logo = R.drawable.makeup_mode_none;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_none);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 26;
            entry.logo = R.drawable.makeup_mode_lipcolor;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_lip);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 27;
            entry.logo = R.drawable.makeup_mode_cheekcolor;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_blusher);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 28;
            entry.logo = R.drawable.makeup_mode_eyebrow;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_eyebrow);
            list.add(entry);

            // Each entry becomes a one-slot item. The logo, uri and name arrays hold only that
            // entry, m_uri equals that single uri, and m_ex keeps the ShapeEntry object itself so
            // the adapter can reach it later. For example, the lip entry becomes m_uri 26 with
            // m_uris {26}.
            for (int i = 0; i < list.size(); i++) {
                entry = list.get(i);

                MakeupAdapter.MakeupItemInfo info = new MakeupAdapter.MakeupItemInfo();
                info.m_uri = entry.uri;
                info.m_logos = new Object[]{entry.logo};
                info.m_uris = new int[]{info.m_uri};
                info.m_names = new String[]{entry.name};
                info.m_ex = entry;

                items.add(info);
            }
        }
        {
            // The shading group: index 0 (uri 29) is the group button, and the rest are its
            // choices with uris 35, 30, 31, 32 and 33 in display order. Fields are assigned in a
            // different order from the other entries, but each entry still ends up with all three
            // fields set.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading);
            entry.logo = R.drawable.makeup_mode_shading;
            entry.uri = 29;
            list.add(entry);

            entry = new ShapeEntry();
            entry.logo = R.drawable.ic_style_none;
            entry.uri = 35;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading_non);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 30;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading_1);
            entry.logo = R.drawable.makeup_mode_shading_effect1;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 31;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading_2);
            entry.logo = R.drawable.makeup_mode_shading_effect2;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 32;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading_3);
            entry.logo = R.drawable.makeup_mode_shading_effect3;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 33;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_mode_shading_4);
            entry.logo = R.drawable.makeup_mode_shading_effect4;
            list.add(entry);

            // The group item's own uri is taken from the button, so the whole group is identified
            // by 29. The member uris appear only in the arrays.
            MakeupAdapter.ItemInfo info = new MakeupAdapter.ItemInfo();
            info.m_uri = list.get(0).uri;

            // Four parallel arrays sized to the entry list, six slots here; slot i of each array
            // describes list entry i. downs is never written, so every slot stays at Java's
            // default of false.
            int[] uris = new int[list.size()];
            Object[] logos = new Object[list.size()];
            String[] names = new String[list.size()];
            boolean[] downs = new boolean[list.size()];

            // Slot 0 is filled from the first entry before the loop, and the loop starts at 1, so
            // every slot is written exactly once. list.get(0) would throw
            // IndexOutOfBoundsException if the list were empty, so each group needs at least its
            // button entry.
            uris[0] = list.get(0).uri;
            logos[0] = list.get(0).logo;
            names[0] = list.get(0).name;

            for (int i = 1; i < list.size(); i++) {
                entry = list.get(i);
                uris[i] = entry.uri;
                logos[i] = entry.logo;
                names[i] = entry.name;
            }
            // The arrays and the entry list passed to setData all come from the same list, so they
            // share one length and one order: entry k of the list matches slot k of every array.
            info.setData(uris, logos, names, downs, list);

            items.add(info);
        }
        return items;
    }

    /**
     * 男性模式：美肤组
     */
    private static ArrayList<Object[]> getSkinBeautyRows(Context context) {
        // Each row is an Object array of {uri, drawable id, label} in that order, with the ints
        // autoboxed to Integer. getMaleShapeItems casts row[0] to Integer and row[2] to String, so
        // any other layout throws ClassCastException there. These four rows become standalone
        // items.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{15, R.drawable.tailor_made_male_smooth_skin, getStringOrEmpty(context, R.string.shape_cus_beauty_face_clean)});//去油
        rows.add(new Object[]{66, R.drawable.tailor_made_male_skin_whitening, getStringOrEmpty(context, R.string.shape_cus_beauty_skin_color)});//肤色
        rows.add(new Object[]{18, R.drawable.tailor_made_clarityalpha, getStringOrEmpty(context, R.string.shape_cus_beauty_clarity)});
        rows.add(new Object[]{1, R.drawable.tailor_made_male_littleface, getStringOrEmpty(context, R.string.beauty_selector_view_shape_littleface)});
        return rows;
    }

    /**
     * 男性模式：脸型组
     */
    private static ArrayList<Object[]> getMaleFaceRows(Context context) {
        // Rows for the male face group, uris 45 to 51 in order. getMaleShapeItems places them
        // after the group button, so they occupy slots 1 to 7.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{45, R.drawable.tailor_made_male_face_oval, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_oval)});
        rows.add(new Object[]{46, R.drawable.tailor_made_male_face_heart, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_heart)});
        rows.add(new Object[]{47, R.drawable.tailor_made_male_face_square, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_square)});//方形脸
        rows.add(new Object[]{48, R.drawable.tailor_made_male_face_square, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_slim)});
        rows.add(new Object[]{49, R.drawable.tailor_made_male_face_rhombus, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_rhombus)});
        rows.add(new Object[]{50, R.drawable.tailor_made_male_face_circle, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_circle)});
        rows.add(new Object[]{51, R.drawable.tailor_made_male_face_angular, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_male_angular)});
        return rows;
    }

    /**
     * 男性模式：脸部细节组
     */
    private static ArrayList<Object[]> getFaceFeatureRows(Context context) {
        // Eight face-detail rows that become standalone items with no group button. They share uri
        // 28 and the eyebrow label with the makeup panel's eyebrow entry.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{65, R.drawable.tailor_made_mandibula, getStringOrEmpty(context, R.string.beauty_selector_view_shape_mandibula)});
        rows.add(new Object[]{2, R.drawable.tailor_made_male_shavedface, getStringOrEmpty(context, R.string.beauty_selector_view_shape_shavedface)});
        rows.add(new Object[]{30, R.drawable.tailor_made_male_face_shadow, getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_shadow)});
        rows.add(new Object[]{7, R.drawable.tailor_made_male_forehead, getStringOrEmpty(context, R.string.beauty_selector_view_shape_hairline)});
        rows.add(new Object[]{8, R.drawable.tailor_made_male_cheekbones, getStringOrEmpty(context, R.string.beauty_selector_view_shape_cheekbones)});
        rows.add(new Object[]{5, R.drawable.tailor_made_male_chin, getStringOrEmpty(context, R.string.beauty_selector_view_shape_chin)});
        rows.add(new Object[]{67, R.drawable.tailor_made_nasolabial, getStringOrEmpty(context, R.string.beauty_selector_view_shape_nasolabial)});
        rows.add(new Object[]{28, R.drawable.makeup_mode_male_eyebrow, getStringOrEmpty(context, R.string.beauty_selector_view_shape_makeup_eyebrow)});
        return rows;
    }

    /**
     * 男性模式：眼睛组
     */
    private static ArrayList<Object[]> getEyeRows(Context context) {
        // Eye rows. The uris 3, 19, 20, 9 and 10 match the female eye group in the same order, so
        // only the group's placement differs between the modes.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{3, R.drawable.tailor_made_eye, getStringOrEmpty(context, R.string.beauty_selector_view_shape_bigeye)});
        rows.add(new Object[]{19, R.drawable.tailor_made_eye_bright, getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyebright)});
        rows.add(new Object[]{20, R.drawable.tailor_made_eye_bag, getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyebags)});
        rows.add(new Object[]{9, R.drawable.tailor_made_canthus, getStringOrEmpty(context, R.string.beauty_selector_view_shape_canthus)});
        rows.add(new Object[]{10, R.drawable.tailor_made_eyespan, getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyespan)});
        return rows;
    }

    /**
     * 男性模式：鼻子组
     */
    private static ArrayList<Object[]> getNoseRows(Context context) {
        // Nose rows, with the same uris in the same order as the female nose group: 4, 25, 22, 11,
        // 21 and 12.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{4, R.drawable.tailor_made_nose, getStringOrEmpty(context, R.string.beauty_selector_view_shape_shrinknose)});
        rows.add(new Object[]{25, R.drawable.tailor_made_noseridge, getStringOrEmpty(context, R.string.beauty_selector_view_shape_noseridge)});
        rows.add(new Object[]{22, R.drawable.tailor_made_nose_face_shadow, getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosefaceshadow)});
        rows.add(new Object[]{11, R.drawable.tailor_made_nosewing, getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosewing)});
        rows.add(new Object[]{21, R.drawable.tailor_made_nosetip, getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosetip)});
        rows.add(new Object[]{12, R.drawable.tailor_made_noseheight, getStringOrEmpty(context, R.string.beauty_selector_view_shape_noseheight)});
        return rows;
    }

    /**
     * 男性模式：嘴巴组
     */
    private static ArrayList<Object[]> getMouthRows(Context context) {
        // Mouth rows, with the same uris in the same order as the female mouth group: 6, 16, 23,
        // 24, 13 and 14.
        ArrayList<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{6, R.drawable.tailor_made_mouth, getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouth)});
        rows.add(new Object[]{16, R.drawable.tailor_made_teeth_whitening, getStringOrEmpty(context, R.string.shape_cus_beauty_whiten_teeth)});
        rows.add(new Object[]{23, R.drawable.tailor_made_mouth_thickness, getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouththickness)});
        rows.add(new Object[]{24, R.drawable.tailor_made_mouth_width, getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouthwidth)});
        rows.add(new Object[]{13, R.drawable.tailor_made_mouse_height, getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouseheight)});
        rows.add(new Object[]{14, R.drawable.tailor_made_smile, getStringOrEmpty(context, R.string.beauty_selector_view_shape_smlie)});
        return rows;
    }

    /**
     * Returns the shape panel items for the current mode. In female mode the list holds, in order:
     * four standalone skin items, the face group, six standalone detail items, then the eye, nose
     * and mouth groups, fourteen items in all. Standalone items are ShapeItemInfo with one slot;
     * each group item is a ShapeAdapter.ItemInfo whose slot 0 is the group button.
     */
    public static ArrayList<ShapeAdapter.ItemInfo> getShapeItems(Context context) {
        if (SettingStorage.getAppUserMode() == AppUserMode.male) {
            return getMaleShapeItems(context);
        }
        ArrayList<ShapeAdapter.ItemInfo> items = new ArrayList<>();
        {
            // Standalone skin and face-slimming entries, with uris 15, 17, 18 and 1 in display
            // order.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.uri = 15;
            entry.logo = R.drawable.tailor_made_smooth_skin;
            entry.name = getStringOrEmpty(context, R.string.shape_cus_beauty_skin_beauty);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 17;
            entry.logo = R.drawable.tailor_made_skin_whitening;
            entry.name = getStringOrEmpty(context, R.string.shape_cus_beauty_skin_color);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 18;
            entry.logo = R.drawable.tailor_made_clarityalpha;
            entry.name = getStringOrEmpty(context, R.string.shape_cus_beauty_clarity);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 1;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_littleface);
            entry.logo = R.drawable.tailor_made_littleface;
            list.add(entry);

            // Same one-slot pattern as the makeup builder. Each entry becomes its own
            // ShapeItemInfo, with m_ex pointing back at the entry.
            for (int i = 0; i < list.size(); i++) {
                entry = list.get(i);

                ShapeAdapter.ShapeItemInfo info = new ShapeAdapter.ShapeItemInfo();
                info.m_uri = entry.uri;
                info.m_logos = new Object[]{entry.logo};
                info.m_uris = new int[]{info.m_uri};
                info.m_names = new String[]{entry.name};
                info.m_ex = entry;

                items.add(info);
            }
        }
        {
            // The face group: button uri 100 at index 0, then the six face types 39 to 44. That
            // gives seven slots in total.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.uri = 100;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_thinface);
            entry.logo = R.drawable.tailor_made_face;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 39;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_natural);
            entry.logo = R.drawable.tailor_made_face_natural;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 40;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_circle);
            entry.logo = R.drawable.tailor_made_face_circle;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 41;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_slim);
            entry.logo = R.drawable.tailor_made_face_slim;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 42;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_heart);
            entry.logo = R.drawable.tailor_made_face_heart;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 43;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_rhombus);
            entry.logo = R.drawable.tailor_made_face_rhombus;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 44;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_face_square);
            entry.logo = R.drawable.tailor_made_face_square;
            list.add(entry);

            // The group carries the button's uri, 100, as its m_uri.
            ShapeAdapter.ItemInfo info = new ShapeAdapter.ItemInfo();
            info.m_uri = list.get(0).uri;

            // Parallel arrays, one slot per list entry. downs stays all false because nothing
            // writes to it.
            int[] uris = new int[list.size()];
            Object[] logos = new Object[list.size()];
            String[] names = new String[list.size()];
            boolean[] downs = new boolean[list.size()];

            // Slot 0 is the button; the loop fills slots 1 to 6 from the same list.
            uris[0] = list.get(0).uri;
            logos[0] = list.get(0).logo;
            names[0] = list.get(0).name;

            for (int i = 1; i < list.size(); i++) {
                entry = list.get(i);
                uris[i] = entry.uri;
                logos[i] = entry.logo;
                names[i] = entry.name;
            }
            // The arrays and the entry list are handed over together and stay index-aligned.
            info.setData(uris, logos, names, downs, list);

            items.add(info);
        }
        {
            // Six standalone detail entries (uris 65, 2, 7, 8, 5 and 67), each becoming its own
            // one-slot item, like the skin entries.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.uri = 65;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mandibula);
            entry.logo = R.drawable.tailor_made_mandibula;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 2;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_shavedface);
            entry.logo = R.drawable.tailor_made_shavedface;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 7;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_forehead);
            entry.logo = R.drawable.tailor_made_forehead;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 8;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_cheekbones);
            entry.logo = R.drawable.tailor_made_cheekbones;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 5;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_chin);
            entry.logo = R.drawable.tailor_made_chin;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 67;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nasolabial);
            entry.logo = R.drawable.tailor_made_nasolabial;
            list.add(entry);

            // One ShapeItemInfo per detail entry, appended right after the face group.
            for (int i = 0; i < list.size(); i++) {
                entry = list.get(i);

                ShapeAdapter.ShapeItemInfo info = new ShapeAdapter.ShapeItemInfo();
                info.m_uri = entry.uri;
                info.m_logos = new Object[]{entry.logo};
                info.m_uris = new int[]{info.m_uri};
                info.m_names = new String[]{entry.name};
                info.m_ex = entry;

                items.add(info);
            }
        }
        {
            // The eye group: button 101 at index 0, then five eye adjustments. That gives six
            // slots.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyegrounp);
            entry.logo = R.drawable.tailor_made_eyegrounp;
            entry.uri = 101;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 3;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_bigeye);
            entry.logo = R.drawable.tailor_made_eye;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 19;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyebright);
            entry.logo = R.drawable.tailor_made_eye_bright;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 20;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyebags);
            entry.logo = R.drawable.tailor_made_eye_bag;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 9;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_canthus);
            entry.logo = R.drawable.tailor_made_canthus;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 10;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyespan);
            entry.logo = R.drawable.tailor_made_eyespan;
            list.add(entry);

            // The group is identified by the button uri, 101.
            ShapeAdapter.ItemInfo info = new ShapeAdapter.ItemInfo();
            info.m_uri = list.get(0).uri;

            int[] uris = new int[list.size()];
            Object[] logos = new Object[list.size()];
            String[] names = new String[list.size()];
            boolean[] downs = new boolean[list.size()];

            uris[0] = list.get(0).uri;
            logos[0] = list.get(0).logo;
            names[0] = list.get(0).name;

            // The loop starts at 1 because slot 0 already holds the button.
            for (int i = 1; i < list.size(); i++) {
                entry = list.get(i);
                uris[i] = entry.uri;
                logos[i] = entry.logo;
                names[i] = entry.name;
            }
            info.setData(uris, logos, names, downs, list);

            items.add(info);
        }
        {
            // The nose group: button 102, then six nose adjustments. That gives seven slots.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosegrounp);
            entry.logo = R.drawable.tailor_made_nosegrounp;
            entry.uri = 102;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 4;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_shrinknose);
            entry.logo = R.drawable.tailor_made_nose;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 25;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_noseridge);
            entry.logo = R.drawable.tailor_made_noseridge;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 22;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosefaceshadow);
            entry.logo = R.drawable.tailor_made_nose_face_shadow;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 11;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosewing);
            entry.logo = R.drawable.tailor_made_nosewing;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 21;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosetip);
            entry.logo = R.drawable.tailor_made_nosetip;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 12;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_noseheight);
            entry.logo = R.drawable.tailor_made_noseheight;
            list.add(entry);

            // The group takes the button uri, 102.
            ShapeAdapter.ItemInfo info = new ShapeAdapter.ItemInfo();
            info.m_uri = list.get(0).uri;

            int[] uris = new int[list.size()];
            Object[] logos = new Object[list.size()];
            String[] names = new String[list.size()];
            boolean[] downs = new boolean[list.size()];

            uris[0] = list.get(0).uri;
            logos[0] = list.get(0).logo;
            names[0] = list.get(0).name;

            // Slots 1 to 6 are copied from the list in order.
            for (int i = 1; i < list.size(); i++) {
                entry = list.get(i);
                uris[i] = entry.uri;
                logos[i] = entry.logo;
                names[i] = entry.name;
            }
            info.setData(uris, logos, names, downs, list);

            items.add(info);
        }
        {
            // The mouth group: button 103, then six mouth adjustments. This is the last item in
            // the female list.
            ArrayList<ShapeEntry> list = new ArrayList<>();

            ShapeEntry entry = new ShapeEntry();
            entry.uri = 103;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouthgrounp);
            entry.logo = R.drawable.tailor_made_mouthgrounp;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 6;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouth);
            entry.logo = R.drawable.tailor_made_mouth;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 16;
            entry.logo = R.drawable.tailor_made_teeth_whitening;
            entry.name = getStringOrEmpty(context, R.string.shape_cus_beauty_whiten_teeth);
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 23;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouththickness);
            entry.logo = R.drawable.tailor_made_mouth_thickness;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 24;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouthwidth);
            entry.logo = R.drawable.tailor_made_mouth_width;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 13;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouseheight);
            entry.logo = R.drawable.tailor_made_mouse_height;
            list.add(entry);

            entry = new ShapeEntry();
            entry.uri = 14;
            entry.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_smlie);
            entry.logo = R.drawable.tailor_made_smile;
            list.add(entry);

            // The group takes the button uri, 103.
            ShapeAdapter.ItemInfo info = new ShapeAdapter.ItemInfo();
            info.m_uri = list.get(0).uri;

            int[] uris = new int[list.size()];
            Object[] logos = new Object[list.size()];
            String[] names = new String[list.size()];
            boolean[] downs = new boolean[list.size()];

            uris[0] = list.get(0).uri;
            logos[0] = list.get(0).logo;
            names[0] = list.get(0).name;

            for (int i = 1; i < list.size(); i++) {
                entry = list.get(i);
                uris[i] = entry.uri;
                logos[i] = entry.logo;
                names[i] = entry.name;
            }
            info.setData(uris, logos, names, downs, list);
            // isDrawLine is set to false only on this final group item. Every other item keeps
            // whatever value ShapeAdapter sets by default.
            info.isDrawLine = false;

            items.add(info);
        }
        return items;
    }

    /**
     * 男性模式美型页面，按类别分组
     * 每组第一个是组按钮
     *
     * 分组结构：
     * 1. 美肤组
     * 2. 脸型组
     * 3. 脸部细节组
     * 4. 眼睛组
     * 5. 鼻子组
     * 6. 嘴巴组
     */
    private static ArrayList<ShapeAdapter.ItemInfo> getMaleShapeItems(Context context) {
        // Items come out in the order listed above: four standalone skin items, the face group,
        // eight standalone detail items, then the eye, nose and mouth groups, sixteen items in
        // all. Each group follows the same steps. First a button entry is created with uri 100 to
        // 103. Then the arrays are sized one larger than the row count, the button goes in slot 0,
        // and row i goes in slot i + 1.
        ArrayList<ShapeAdapter.ItemInfo> items = new ArrayList<>();
        
        // 美肤组
        ArrayList<Object[]> skinRows = getSkinBeautyRows(context);
        // Each skin row becomes a one-slot ShapeItemInfo, as in female mode. The casts depend on
        // the {uri, drawable, label} row layout.
        for (Object[] row : skinRows) {
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];

            ShapeAdapter.ShapeItemInfo info = new ShapeAdapter.ShapeItemInfo();
            info.m_uri = entry.uri;
            info.m_logos = new Object[]{entry.logo};
            info.m_uris = new int[]{info.m_uri};
            info.m_names = new String[]{entry.name};
            info.m_ex = entry;
            items.add(info);
        }
        
        // 脸型组
        ArrayList<Object[]> faceRows = getMaleFaceRows(context);
        ArrayList<ShapeEntry> faceList = new ArrayList<>();
        // The face group button reuses uri 100 and the thin-face label from female mode, but uses
        // a male icon.
        ShapeEntry faceGroupBtn = new ShapeEntry();
        faceGroupBtn.uri = 100;
        faceGroupBtn.logo = R.drawable.tailor_made_male_face;
        faceGroupBtn.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_thinface);
        faceList.add(faceGroupBtn);

        // The +1 leaves slot 0 for the group button. With seven face rows, each array has eight
        // slots.
        int[] uris = new int[faceRows.size() + 1];
        Object[] logos = new Object[faceRows.size() + 1];
        String[] names = new String[faceRows.size() + 1];
        boolean[] downs = new boolean[faceRows.size() + 1];

        // The group item is identified by the button uri, 100, which is also written into slot 0.
        ShapeAdapter.ItemInfo faceInfo = new ShapeAdapter.ItemInfo();
        faceInfo.m_uri = faceGroupBtn.uri;
        uris[0] = faceInfo.m_uri;
        logos[0] = faceGroupBtn.logo;
        names[0] = faceGroupBtn.name;

        // Row i lands in slot i + 1 and is also appended to faceList after the button. faceList
        // and the arrays therefore stay in step, with faceList.get(k) describing slot k; for
        // example, row 0 (uri 45) sits in slot 1.
        for (int i = 0; i < faceRows.size(); i++) {
            Object[] row = faceRows.get(i);
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];
            faceList.add(entry);
            
            uris[i + 1] = entry.uri;
            logos[i + 1] = entry.logo;
            names[i + 1] = entry.name;
        }
        // downs was never written, so every slot is false when it is handed to setData.
        faceInfo.setData(uris, logos, names, downs, faceList);
        items.add(faceInfo);

        // 脸部细节组（无组按钮）
        ArrayList<Object[]> featureRows = getFaceFeatureRows(context);
        // Detail rows are standalone: each becomes its own ShapeItemInfo, placed between the face
        // group and the eye group.
        for (Object[] row : featureRows) {
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];
            
            ShapeAdapter.ShapeItemInfo info = new ShapeAdapter.ShapeItemInfo();
            info.m_uri = entry.uri;
            info.m_logos = new Object[]{entry.logo};
            info.m_uris = new int[]{info.m_uri};
            info.m_names = new String[]{entry.name};
            info.m_ex = entry;
            items.add(info);
        }
        
        // 眼睛组
        ArrayList<Object[]> eyeRows = getEyeRows(context);
        // The eye group is built the same way as the face group, with button uri 101.
        ArrayList<ShapeEntry> eyeList = new ArrayList<>();
        ShapeEntry eyeGroupBtn = new ShapeEntry();
        eyeGroupBtn.uri = 101;
        eyeGroupBtn.logo = R.drawable.tailor_made_eyegrounp;
        eyeGroupBtn.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_eyegrounp);
        eyeList.add(eyeGroupBtn);

        // Five eye rows plus the button make six slots.
        int[] eyeUris = new int[eyeRows.size() + 1];
        Object[] eyeLogos = new Object[eyeRows.size() + 1];
        String[] eyeNames = new String[eyeRows.size() + 1];
        boolean[] eyeDowns = new boolean[eyeRows.size() + 1];

        ShapeAdapter.ItemInfo eyeInfo = new ShapeAdapter.ItemInfo();
        eyeInfo.m_uri = eyeGroupBtn.uri;
        eyeUris[0] = eyeInfo.m_uri;
        eyeLogos[0] = eyeGroupBtn.logo;
        eyeNames[0] = eyeGroupBtn.name;

        // Each eye row goes into slot i + 1 and is appended to eyeList, keeping the two aligned.
        for (int i = 0; i < eyeRows.size(); i++) {
            Object[] row = eyeRows.get(i);
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];
            eyeList.add(entry);
            
            eyeUris[i + 1] = entry.uri;
            eyeLogos[i + 1] = entry.logo;
            eyeNames[i + 1] = entry.name;
        }
        eyeInfo.setData(eyeUris, eyeLogos, eyeNames, eyeDowns, eyeList);
        items.add(eyeInfo);

        // 鼻子组
        ArrayList<Object[]> noseRows = getNoseRows(context);
        // The nose group, with button uri 102.
        ArrayList<ShapeEntry> noseList = new ArrayList<>();
        ShapeEntry noseGroupBtn = new ShapeEntry();
        noseGroupBtn.uri = 102;
        noseGroupBtn.logo = R.drawable.tailor_made_nosegrounp;
        noseGroupBtn.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_nosegrounp);
        noseList.add(noseGroupBtn);

        // Six nose rows plus the button make seven slots.
        int[] noseUris = new int[noseRows.size() + 1];
        Object[] noseLogos = new Object[noseRows.size() + 1];
        String[] noseNames = new String[noseRows.size() + 1];
        boolean[] noseDowns = new boolean[noseRows.size() + 1];

        ShapeAdapter.ItemInfo noseInfo = new ShapeAdapter.ItemInfo();
        noseInfo.m_uri = noseGroupBtn.uri;
        noseUris[0] = noseInfo.m_uri;
        noseLogos[0] = noseGroupBtn.logo;
        noseNames[0] = noseGroupBtn.name;

        // Each nose row goes into slot i + 1 and is appended to noseList in the same order.
        for (int i = 0; i < noseRows.size(); i++) {
            Object[] row = noseRows.get(i);
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];
            noseList.add(entry);
            
            noseUris[i + 1] = entry.uri;
            noseLogos[i + 1] = entry.logo;
            noseNames[i + 1] = entry.name;
        }
        noseInfo.setData(noseUris, noseLogos, noseNames, noseDowns, noseList);
        items.add(noseInfo);
        
        // 嘴巴组
        ArrayList<Object[]> mouthRows = getMouthRows(context);
        // The mouth group, with button uri 103. It is the last group built.
        ArrayList<ShapeEntry> mouthList = new ArrayList<>();
        ShapeEntry mouthGroupBtn = new ShapeEntry();
        mouthGroupBtn.uri = 103;
        mouthGroupBtn.logo = R.drawable.tailor_made_mouthgrounp;
        mouthGroupBtn.name = getStringOrEmpty(context, R.string.beauty_selector_view_shape_mouthgrounp);
        mouthList.add(mouthGroupBtn);

        // Six mouth rows plus the button make seven slots.
        int[] mouthUris = new int[mouthRows.size() + 1];
        Object[] mouthLogos = new Object[mouthRows.size() + 1];
        String[] mouthNames = new String[mouthRows.size() + 1];
        boolean[] mouthDowns = new boolean[mouthRows.size() + 1];

        ShapeAdapter.ItemInfo mouthInfo = new ShapeAdapter.ItemInfo();
        mouthInfo.m_uri = mouthGroupBtn.uri;
        mouthUris[0] = mouthInfo.m_uri;
        mouthLogos[0] = mouthGroupBtn.logo;
        mouthNames[0] = mouthGroupBtn.name;

        // Each mouth row goes into slot i + 1 and is appended to mouthList in step.
        for (int i = 0; i < mouthRows.size(); i++) {
            Object[] row = mouthRows.get(i);
            ShapeEntry entry = new ShapeEntry();
            entry.uri = (Integer) row[0];
            entry.logo = row[1];
            entry.name = (String) row[2];
            mouthList.add(entry);
            
            mouthUris[i + 1] = entry.uri;
            mouthLogos[i + 1] = entry.logo;
            mouthNames[i + 1] = entry.name;
        }
        mouthInfo.setData(mouthUris, mouthLogos, mouthNames, mouthDowns, mouthList);
        // Appending the mouth group brings the male list to its full sixteen items.
        items.add(mouthInfo);
        
        return items;
    }

    /**
     * Resolves a string resource, returning an empty string when context is null so the builders
     * still produce complete item lists without a Context. A resId that does not exist still makes
     * getString throw Resources.NotFoundException.
     */
    private static String getStringOrEmpty(Context context, @StringRes int resId) {
        return context != null ? context.getString(resId) : "";
    }
}
