/*
 * Factories for camera tab parameter maps, each returning a new map so callers may add to it.
 * defaultTabsV1 and defaultTabsV2 differ only in the tab type values, 1 versus 2.
 * defaultTabsWithSettingPatch uses the V1 values but sets key_setting_to_patch_camera instead of
 * key_is_third_extend.
 */
package app.nav.site;

import java.util.HashMap;

public class DefaultConfig2 {

    public static HashMap<String, Object> defaultTabsV2() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("camera_tab_type_arr", 2);
        params.put("camera_tab_type_show", 2);
        params.put("key_hide_btn_camera_tab_layout", true);
        params.put("key_is_third_extend", true);
        return params;
    }

    public static HashMap<String, Object> defaultTabsV1() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("camera_tab_type_arr", 1);
        params.put("camera_tab_type_show", 1);
        params.put("key_hide_btn_camera_tab_layout", true);
        params.put("key_is_third_extend", true);
        return params;
    }

    public static HashMap<String, Object> defaultTabsWithSettingPatch() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("camera_tab_type_arr", 1);
        params.put("camera_tab_type_show", 1);
        params.put("key_setting_to_patch_camera", true);
        params.put("key_hide_btn_camera_tab_layout", true);
        return params;
    }
}
