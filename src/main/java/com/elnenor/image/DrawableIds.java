/*
 * Exposes drawable resource ids from the cn.garmevio.renascence R class as int constants of this
 * package. BeautyFilters.adjustSkinTone reads skin_white and skin_black from here and passes them
 * with a Context to ImageEffects.loadResourceArgb. An id is therefore only a handle resolved
 * against that Context's resources, not image data.
 */
package com.elnenor.image;

/**
 * Drawable ids copied from the cn.garmevio.renascence R class, so this package can refer to resources
 * without importing R directly. Each value follows the generated id, so renaming or removing a
 * drawable there breaks this file at compile time.
 */
public final class DrawableIds
{
	/**
	 * Like every entry, this holds only the int id; decoding the drawable and recycling the
	 * resulting bitmap are left to the code that passes the id to a loader.
	 */
	public static final int darkcon_v2 = cn.garmevio.renascence.R.drawable.darkcon_v2;
	public static final int blurmask = cn.garmevio.renascence.R.drawable.blurmask;
	/**
	 * The mask adjustSkinTone loads for a negative skinTone; it is filtered through
	 * PocoNativeFilter.LoadfilterWithNoMask and blended at |skinTone|/100 opacity.
	 */
	public static final int skin_black = cn.garmevio.renascence.R.drawable.skin_black;
	/**
	 * Chosen for any skinTone above 0; swapping this value with skin_black would make a positive
	 * tone load the black mask.
	 */
	public static final int skin_white = cn.garmevio.renascence.R.drawable.skin_white;

	/**
	 * Ids generated by the Android build can change between builds, so code should refer to this
	 * constant rather than store the number.
	 */
	public static final int teethwhite = cn.garmevio.renascence.R.drawable.teethwhite;
	/**
	 * The abc_ entries through abc_vector_test mirror the R class name for name, so a lookup by
	 * resource name and one through the constant reach the same drawable.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_ab_share_pack_mtrl_alpha;
	public static final int abc_action_bar_item_background_material = cn.garmevio.renascence.R.drawable.abc_action_bar_item_background_material;
	public static final int abc_btn_borderless_material = cn.garmevio.renascence.R.drawable.abc_btn_borderless_material;
	public static final int abc_btn_check_material = cn.garmevio.renascence.R.drawable.abc_btn_check_material;
	public static final int abc_btn_check_to_on_mtrl_000 = cn.garmevio.renascence.R.drawable.abc_btn_check_to_on_mtrl_000;
	public static final int abc_btn_check_to_on_mtrl_015 = cn.garmevio.renascence.R.drawable.abc_btn_check_to_on_mtrl_015;
	public static final int abc_btn_colored_material = cn.garmevio.renascence.R.drawable.abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape = cn.garmevio.renascence.R.drawable.abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material = cn.garmevio.renascence.R.drawable.abc_btn_radio_material;
	public static final int abc_btn_radio_to_on_mtrl_000 = cn.garmevio.renascence.R.drawable.abc_btn_radio_to_on_mtrl_000;
	public static final int abc_btn_radio_to_on_mtrl_015 = cn.garmevio.renascence.R.drawable.abc_btn_radio_to_on_mtrl_015;
	public static final int abc_btn_switch_to_on_mtrl_00001 = cn.garmevio.renascence.R.drawable.abc_btn_switch_to_on_mtrl_00001;
	public static final int abc_btn_switch_to_on_mtrl_00012 = cn.garmevio.renascence.R.drawable.abc_btn_switch_to_on_mtrl_00012;
	public static final int abc_cab_background_internal_bg = cn.garmevio.renascence.R.drawable.abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material = cn.garmevio.renascence.R.drawable.abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = cn.garmevio.renascence.R.drawable.abc_control_background_material;
	public static final int abc_dialog_material_background = cn.garmevio.renascence.R.drawable.abc_dialog_material_background;
	public static final int abc_edit_text_material = cn.garmevio.renascence.R.drawable.abc_edit_text_material;
	public static final int abc_ic_ab_back_material = cn.garmevio.renascence.R.drawable.abc_ic_ab_back_material;
	public static final int abc_ic_arrow_drop_right_black_24dp = cn.garmevio.renascence.R.drawable.abc_ic_arrow_drop_right_black_24dp;
	public static final int abc_ic_clear_material = cn.garmevio.renascence.R.drawable.abc_ic_clear_material;
	public static final int abc_ic_commit_search_api_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = cn.garmevio.renascence.R.drawable.abc_ic_go_search_api_material;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = cn.garmevio.renascence.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = cn.garmevio.renascence.R.drawable.abc_ic_menu_overflow_material;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = cn.garmevio.renascence.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = cn.garmevio.renascence.R.drawable.abc_ic_search_api_material;
	public static final int abc_ic_star_black_16dp = cn.garmevio.renascence.R.drawable.abc_ic_star_black_16dp;
	public static final int abc_ic_star_black_36dp = cn.garmevio.renascence.R.drawable.abc_ic_star_black_36dp;
	public static final int abc_ic_star_black_48dp = cn.garmevio.renascence.R.drawable.abc_ic_star_black_48dp;
	public static final int abc_ic_star_half_black_16dp = cn.garmevio.renascence.R.drawable.abc_ic_star_half_black_16dp;
	public static final int abc_ic_star_half_black_36dp = cn.garmevio.renascence.R.drawable.abc_ic_star_half_black_36dp;
	public static final int abc_ic_star_half_black_48dp = cn.garmevio.renascence.R.drawable.abc_ic_star_half_black_48dp;
	public static final int abc_ic_voice_search_api_material = cn.garmevio.renascence.R.drawable.abc_ic_voice_search_api_material;
	public static final int abc_item_background_holo_dark = cn.garmevio.renascence.R.drawable.abc_item_background_holo_dark;
	public static final int abc_item_background_holo_light = cn.garmevio.renascence.R.drawable.abc_item_background_holo_light;
	public static final int abc_list_divider_material = cn.garmevio.renascence.R.drawable.abc_list_divider_material;
	public static final int abc_list_divider_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_list_divider_mtrl_alpha;
	public static final int abc_list_focused_holo = cn.garmevio.renascence.R.drawable.abc_list_focused_holo;
	public static final int abc_list_longpressed_holo = cn.garmevio.renascence.R.drawable.abc_list_longpressed_holo;
	public static final int abc_list_pressed_holo_dark = cn.garmevio.renascence.R.drawable.abc_list_pressed_holo_dark;
	public static final int abc_list_pressed_holo_light = cn.garmevio.renascence.R.drawable.abc_list_pressed_holo_light;
	public static final int abc_list_selector_background_transition_holo_dark = cn.garmevio.renascence.R.drawable.abc_list_selector_background_transition_holo_dark;
	public static final int abc_list_selector_background_transition_holo_light = cn.garmevio.renascence.R.drawable.abc_list_selector_background_transition_holo_light;
	public static final int abc_list_selector_disabled_holo_dark = cn.garmevio.renascence.R.drawable.abc_list_selector_disabled_holo_dark;
	public static final int abc_list_selector_disabled_holo_light = cn.garmevio.renascence.R.drawable.abc_list_selector_disabled_holo_light;
	public static final int abc_list_selector_holo_dark = cn.garmevio.renascence.R.drawable.abc_list_selector_holo_dark;
	public static final int abc_list_selector_holo_light = cn.garmevio.renascence.R.drawable.abc_list_selector_holo_light;
	public static final int abc_menu_hardkey_panel_mtrl_mult = cn.garmevio.renascence.R.drawable.abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult = cn.garmevio.renascence.R.drawable.abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material = cn.garmevio.renascence.R.drawable.abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material = cn.garmevio.renascence.R.drawable.abc_ratingbar_material;
	public static final int abc_ratingbar_small_material = cn.garmevio.renascence.R.drawable.abc_ratingbar_small_material;
	public static final int abc_scrubber_control_off_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_scrubber_control_off_mtrl_alpha;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = cn.garmevio.renascence.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = cn.garmevio.renascence.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
	public static final int abc_scrubber_primary_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_scrubber_primary_mtrl_alpha;
	public static final int abc_scrubber_track_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_scrubber_track_mtrl_alpha;
	public static final int abc_seekbar_thumb_material = cn.garmevio.renascence.R.drawable.abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material = cn.garmevio.renascence.R.drawable.abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material = cn.garmevio.renascence.R.drawable.abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha = cn.garmevio.renascence.R.drawable.abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material = cn.garmevio.renascence.R.drawable.abc_spinner_textfield_background_material;
	public static final int abc_switch_thumb_material = cn.garmevio.renascence.R.drawable.abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material = cn.garmevio.renascence.R.drawable.abc_tab_indicator_material;
	public static final int abc_tab_indicator_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_tab_indicator_mtrl_alpha;
	public static final int abc_text_cursor_material = cn.garmevio.renascence.R.drawable.abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl_dark = cn.garmevio.renascence.R.drawable.abc_text_select_handle_left_mtrl_dark;
	public static final int abc_text_select_handle_left_mtrl_light = cn.garmevio.renascence.R.drawable.abc_text_select_handle_left_mtrl_light;
	public static final int abc_text_select_handle_middle_mtrl_dark = cn.garmevio.renascence.R.drawable.abc_text_select_handle_middle_mtrl_dark;
	public static final int abc_text_select_handle_middle_mtrl_light = cn.garmevio.renascence.R.drawable.abc_text_select_handle_middle_mtrl_light;
	public static final int abc_text_select_handle_right_mtrl_dark = cn.garmevio.renascence.R.drawable.abc_text_select_handle_right_mtrl_dark;
	public static final int abc_text_select_handle_right_mtrl_light = cn.garmevio.renascence.R.drawable.abc_text_select_handle_right_mtrl_light;
	public static final int abc_textfield_activated_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha = cn.garmevio.renascence.R.drawable.abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material = cn.garmevio.renascence.R.drawable.abc_textfield_search_material;
	public static final int abc_vector_test = cn.garmevio.renascence.R.drawable.abc_vector_test;
	/**
	 * The notification and notify_panel entries follow the same one-to-one aliasing as the rest.
	 */
	public static final int notification_action_background = cn.garmevio.renascence.R.drawable.notification_action_background;
	public static final int notification_bg = cn.garmevio.renascence.R.drawable.notification_bg;
	public static final int notification_bg_low = cn.garmevio.renascence.R.drawable.notification_bg_low;
	public static final int notification_bg_low_normal = cn.garmevio.renascence.R.drawable.notification_bg_low_normal;
	public static final int notification_bg_low_pressed = cn.garmevio.renascence.R.drawable.notification_bg_low_pressed;
	public static final int notification_bg_normal = cn.garmevio.renascence.R.drawable.notification_bg_normal;
	public static final int notification_bg_normal_pressed = cn.garmevio.renascence.R.drawable.notification_bg_normal_pressed;
	public static final int notification_icon_background = cn.garmevio.renascence.R.drawable.notification_icon_background;
	public static final int notification_template_icon_bg = cn.garmevio.renascence.R.drawable.notification_template_icon_bg;
	public static final int notification_template_icon_low_bg = cn.garmevio.renascence.R.drawable.notification_template_icon_low_bg;
	public static final int notification_tile_bg = cn.garmevio.renascence.R.drawable.notification_tile_bg;
	public static final int notify_panel_notification_icon_bg = cn.garmevio.renascence.R.drawable.notify_panel_notification_icon_bg;
	/**
	 * A drawable added to the R class reaches this package only once a matching line is added
	 * here.
	 */
	public static final int tooltip_frame_dark = cn.garmevio.renascence.R.drawable.tooltip_frame_dark;
	public static final int tooltip_frame_light = cn.garmevio.renascence.R.drawable.tooltip_frame_light;
}
