/*
 * Holds 261 named int constants in a final class that cannot be instantiated, so it works only as
 * a table that other code reads by field name. The values rise by one from each field to the next,
 * in field order, except at four jumps, and every value lies between 2131034112 and 2131034381.
 * Each field is static, final and set from a literal, so it is a compile-time constant: the Java
 * compiler copies the number into every class that reads it. A changed value therefore reaches
 * callers only after they are recompiled.
 */
package androidx.appcompat;

/**
 * The dollar sign is a legal identifier character in Java, so source code names this class as
 * R$dimen. Its binary name androidx.appcompat.R$dimen is the same one a nested class dimen inside
 * a class R of this package would have.
 */
public final class R$dimen {
    /**
     * This is the first and lowest id. From here the run climbs by exactly one per field up to
     * abc_text_size_caption_material at 2131034125. Within that run a field's value is 2131034112
     * plus its zero-based position. For example, abc_dialog_min_width_major is the eighth field,
     * so it holds 2131034112 + 7 = 2131034119.
     */
    public static final int abc_cascading_menus_min_smallest_width = 2131034112;
    public static final int abc_dialog_corner_radius_material = 2131034113;
    public static final int abc_dialog_fixed_height_major = 2131034114;
    public static final int abc_dialog_fixed_height_minor = 2131034115;
    public static final int abc_dialog_fixed_width_major = 2131034116;
    public static final int abc_dialog_fixed_width_minor = 2131034117;
    public static final int abc_dialog_min_width_major = 2131034118;
    public static final int abc_dialog_min_width_minor = 2131034119;
    public static final int abc_dialog_padding_top_material = 2131034120;
    public static final int abc_dialog_title_divider_material = 2131034121;
    public static final int abc_text_size_body_1_material = 2131034122;
    public static final int abc_text_size_body_2_material = 2131034123;
    public static final int abc_text_size_button_material = 2131034124;
    public static final int abc_text_size_caption_material = 2131034125;
    /**
     * The sequence jumps from 2131034125 to 2131034127 here, and no field holds 2131034126. Code
     * that walks every number between the lowest and highest id must not expect a field for each
     * one.
     */
    public static final int compat_button_inset_horizontal_material = 2131034127;
    public static final int compat_button_inset_vertical_material = 2131034128;
    public static final int compat_button_padding_horizontal_material = 2131034129;
    public static final int compat_button_padding_vertical_material = 2131034130;
    public static final int compat_control_corner_material = 2131034131;
    /**
     * The compat_ run climbs by one from 2131034127 to 2131034133 on
     * compat_notification_large_icon_max_width, which ends this run.
     */
    public static final int compat_notification_large_icon_max_height = 2131034132;
    public static final int compat_notification_large_icon_max_width = 2131034133;
    /**
     * The values jump from 2131034133 to 2131034136, so neither 2131034134 nor 2131034135 belongs
     * to any field here. The notification_ run then climbs by one to 2131034150.
     */
    public static final int notification_action_icon_size = 2131034136;
    public static final int notification_action_text_size = 2131034137;
    public static final int notification_big_circle_margin = 2131034138;
    public static final int notification_content_margin_start = 2131034139;
    public static final int notification_large_icon_height = 2131034140;
    public static final int notification_large_icon_width = 2131034141;
    public static final int notification_main_column_padding_top = 2131034142;
    public static final int notification_media_narrow_margin = 2131034143;
    public static final int notification_right_icon_size = 2131034144;
    public static final int notification_right_side_padding_top = 2131034145;
    public static final int notification_small_icon_background_padding = 2131034146;
    public static final int notification_small_icon_size_as_large = 2131034147;
    public static final int notification_subtext_size = 2131034148;
    public static final int notification_top_pad = 2131034149;
    public static final int notification_top_pad_large_text = 2131034150;
    /**
     * This is the largest jump in the class, from 2131034150 to 2131034156, and the five values in
     * between have no field. From here the sesl_ run climbs by one per field through 2131034300.
     */
    public static final int sesl_action_bar_background_divider_height = 2131034156;
    public static final int sesl_action_bar_content_inset = 2131034157;
    public static final int sesl_action_bar_content_inset_with_nav = 2131034158;
    public static final int sesl_action_bar_default_height = 2131034159;
    public static final int sesl_action_bar_default_height_padding = 2131034160;
    public static final int sesl_action_bar_elevation = 2131034161;
    public static final int sesl_action_bar_overflow_padding_end = 2131034162;
    public static final int sesl_action_bar_overflow_padding_start = 2131034163;
    public static final int sesl_action_bar_subtitle_top_margin = 2131034164;
    public static final int sesl_action_bar_text_size_menu = 2131034165;
    public static final int sesl_action_bar_text_size_subtitle = 2131034166;
    public static final int sesl_action_bar_text_size_title = 2131034167;
    /**
     * The two title_extend fields are separate constants with adjacent values, 2131034168 and
     * 2131034169. Choosing between them is left to the code that reads them.
     */
    public static final int sesl_action_bar_text_size_title_extend = 2131034168;
    public static final int sesl_action_bar_text_size_title_extend_with_subtitle = 2131034169;
    public static final int sesl_action_button_min_width = 2131034170;
    public static final int sesl_action_button_min_width_overflow = 2131034171;
    public static final int sesl_action_button_padding_horizontal = 2131034172;
    public static final int sesl_action_button_src_size = 2131034173;
    public static final int sesl_action_item_icon_show_button_background_padding_horizontal = 2131034174;
    public static final int sesl_action_item_show_button_background_inset_horizontal = 2131034175;
    public static final int sesl_action_item_show_button_background_inset_vertical = 2131034176;
    public static final int sesl_action_item_show_button_background_padding_horizontal = 2131034177;
    public static final int sesl_alert_dialog_button_bar_height = 2131034178;
    public static final int sesl_appbar_bottom_padding = 2131034179;
    public static final int sesl_background_dim = 2131034180;
    public static final int sesl_badge_additional_width = 2131034181;
    public static final int sesl_badge_default_width = 2131034182;
    public static final int sesl_button_corner_radius = 2131034183;
    public static final int sesl_button_inset_horizontal = 2131034184;
    public static final int sesl_button_inset_vertical = 2131034185;
    public static final int sesl_button_padding_horizontal = 2131034186;
    public static final int sesl_button_padding_vertical = 2131034187;
    public static final int sesl_button_text_size = 2131034188;
    public static final int sesl_checked_text_padding = 2131034189;
    /**
     * The camel-case part of this name is used as it stands. Readers reference this exact
     * spelling, so renaming the field breaks every use of it, while changing only its value breaks
     * nothing until callers are rebuilt.
     */
    public static final int sesl_config_prefDialogWidth = 2131034190;
    public static final int sesl_context_menu_title_bottom_padding = 2131034191;
    public static final int sesl_context_menu_title_end_padding = 2131034192;
    public static final int sesl_context_menu_title_start_padding = 2131034193;
    public static final int sesl_context_menu_title_text_size = 2131034194;
    public static final int sesl_context_menu_title_top_padding = 2131034195;
    public static final int sesl_control_corner = 2131034196;
    public static final int sesl_control_inset = 2131034197;
    public static final int sesl_control_padding = 2131034198;
    public static final int sesl_description_text_size = 2131034199;
    public static final int sesl_dialog_background_inset_horizontal = 2131034200;
    public static final int sesl_dialog_background_inset_vertical = 2131034201;
    public static final int sesl_dialog_body_text_line_spacing_extra = 2131034202;
    public static final int sesl_dialog_body_text_margin_end = 2131034203;
    public static final int sesl_dialog_body_text_margin_start = 2131034204;
    public static final int sesl_dialog_body_text_padding_bottom = 2131034205;
    public static final int sesl_dialog_body_text_padding_top = 2131034206;
    public static final int sesl_dialog_body_text_scroll_margin_bottom = 2131034207;
    public static final int sesl_dialog_body_text_scroll_margin_top = 2131034208;
    public static final int sesl_dialog_body_text_scroll_padding_end = 2131034209;
    public static final int sesl_dialog_body_text_scroll_padding_start = 2131034210;
    public static final int sesl_dialog_body_text_size = 2131034211;
    public static final int sesl_dialog_button_bar_padding_bottom = 2131034212;
    public static final int sesl_dialog_button_bar_padding_horizontal = 2131034213;
    /**
     * The dialog button fields from here to sesl_dialog_button_text_size_with_three_button hold
     * the consecutive values 2131034214 to 2131034226. Each suffix variant, such as
     * with_three_button, is its own id and not an offset computed from a base field.
     */
    public static final int sesl_dialog_button_min_height = 2131034214;
    public static final int sesl_dialog_button_min_width = 2131034215;
    public static final int sesl_dialog_button_padding_horizontal = 2131034216;
    public static final int sesl_dialog_button_padding_horizontal_with_three_button = 2131034217;
    public static final int sesl_dialog_button_padding_vertical = 2131034218;
    public static final int sesl_dialog_button_shape_corner = 2131034219;
    public static final int sesl_dialog_button_shape_inset_horizontal = 2131034220;
    public static final int sesl_dialog_button_shape_inset_vertical = 2131034221;
    public static final int sesl_dialog_button_shape_padding_horizontal = 2131034222;
    public static final int sesl_dialog_button_show_background_inset_horizontal = 2131034223;
    public static final int sesl_dialog_button_show_background_inset_vertical = 2131034224;
    public static final int sesl_dialog_button_text_size = 2131034225;
    public static final int sesl_dialog_button_text_size_with_three_button = 2131034226;
    /**
     * These four fixed size fields share their suffixes with the abc_dialog_fixed_ fields near the
     * top but hold different numbers. For fixed_height_major that is 2131034227 here versus
     * 2131034114 there, so swapping the prefix in a caller changes which id is read.
     */
    public static final int sesl_dialog_fixed_height_major = 2131034227;
    public static final int sesl_dialog_fixed_height_minor = 2131034228;
    public static final int sesl_dialog_fixed_width_major = 2131034229;
    public static final int sesl_dialog_fixed_width_minor = 2131034230;
    public static final int sesl_dialog_list_padding_bottom_no_buttons = 2131034231;
    public static final int sesl_dialog_list_padding_top_no_title = 2131034232;
    public static final int sesl_dialog_min_width_major = 2131034233;
    public static final int sesl_dialog_min_width_minor = 2131034234;
    public static final int sesl_dialog_padding = 2131034235;
    public static final int sesl_dialog_padding_horizontal = 2131034236;
    public static final int sesl_dialog_padding_top = 2131034237;
    public static final int sesl_dialog_padding_vertical = 2131034238;
    public static final int sesl_dialog_title_padding_bottom = 2131034239;
    public static final int sesl_dialog_title_padding_top = 2131034240;
    public static final int sesl_dialog_title_text_size = 2131034241;
    public static final int sesl_dialog_window_elevation = 2131034242;
    public static final int sesl_disabled_color_alpha = 2131034243;
    public static final int sesl_dropdown_list_item_min_width = 2131034244;
    public static final int sesl_edit_text_size = 2131034245;
    public static final int sesl_edit_textfield_cursor_inset = 2131034246;
    public static final int sesl_edit_textfield_cursor_width = 2131034247;
    public static final int sesl_go_to_top_scrollable_view_gap = 2131034248;
    public static final int sesl_go_to_top_scrollable_view_size = 2131034249;
    public static final int sesl_hover_popup_corner_radius = 2131034250;
    public static final int sesl_hover_popup_elevation = 2131034251;
    public static final int sesl_hover_popup_padding_bottom = 2131034252;
    public static final int sesl_hover_popup_padding_left = 2131034253;
    public static final int sesl_hover_popup_padding_right = 2131034254;
    public static final int sesl_hover_popup_padding_top = 2131034255;
    public static final int sesl_hover_popup_text_size = 2131034256;
    public static final int sesl_hover_tooltip_popup_area_margin = 2131034257;
    public static final int sesl_hover_tooltip_popup_bottom_margin = 2131034258;
    public static final int sesl_hover_tooltip_popup_left_margin = 2131034259;
    public static final int sesl_hover_tooltip_popup_right_margin = 2131034260;
    public static final int sesl_hover_tooltip_popup_top_margin = 2131034261;
    /**
     * The list fields from here to sesl_list_subheader_text_size run from 2131034262 to 2131034272
     * without a gap.
     */
    public static final int sesl_list_divider_height = 2131034262;
    public static final int sesl_list_divider_inset = 2131034263;
    public static final int sesl_list_item_padding_horizontal = 2131034264;
    public static final int sesl_list_preferred_item_height = 2131034265;
    public static final int sesl_list_preferred_item_height_small = 2131034266;
    public static final int sesl_list_primary_text_size = 2131034267;
    public static final int sesl_list_secondary_text_size = 2131034268;
    public static final int sesl_list_subheader_min_height = 2131034269;
    public static final int sesl_list_subheader_padding_bottom = 2131034270;
    public static final int sesl_list_subheader_padding_top = 2131034271;
    public static final int sesl_list_subheader_text_size = 2131034272;
    public static final int sesl_menu_item_badge_end_margin = 2131034273;
    public static final int sesl_menu_item_badge_size = 2131034274;
    public static final int sesl_menu_item_badge_text_size = 2131034275;
    public static final int sesl_menu_item_badge_top_margin = 2131034276;
    public static final int sesl_menu_popup_bottom_margin = 2131034277;
    public static final int sesl_menu_popup_bottom_padding = 2131034278;
    public static final int sesl_menu_popup_corner_radius = 2131034279;
    public static final int sesl_menu_popup_elevation = 2131034280;
    public static final int sesl_menu_popup_max_height = 2131034281;
    public static final int sesl_menu_popup_max_height_mobile_keyboard = 2131034282;
    public static final int sesl_menu_popup_offset_horizontal = 2131034283;
    public static final int sesl_menu_popup_offset_vertical = 2131034284;
    public static final int sesl_menu_popup_scale_anim_pivot_x = 2131034285;
    public static final int sesl_menu_popup_stroke_width = 2131034286;
    /**
     * The dark stroke width is a separate constant, one above sesl_menu_popup_stroke_width
     * (2131034287 versus 2131034286). Nothing in this class picks between the two.
     */
    public static final int sesl_menu_popup_stroke_width_dark = 2131034287;
    public static final int sesl_menu_popup_top_margin = 2131034288;
    public static final int sesl_menu_popup_top_padding = 2131034289;
    public static final int sesl_more_show_button_background_inset_left = 2131034290;
    public static final int sesl_more_show_button_background_inset_right = 2131034291;
    public static final int sesl_navigation_bar_height = 2131034292;
    public static final int sesl_panel_menu_list_width = 2131034293;
    public static final int sesl_popup_menu_item_bottom_padding = 2131034294;
    public static final int sesl_popup_menu_item_end_padding = 2131034295;
    public static final int sesl_popup_menu_item_min_height = 2131034296;
    public static final int sesl_popup_menu_item_min_width = 2131034297;
    public static final int sesl_popup_menu_item_start_padding = 2131034298;
    public static final int sesl_popup_menu_item_text_size = 2131034299;
    public static final int sesl_popup_menu_item_top_padding = 2131034300;
    /**
     * The values jump from 2131034300 to 2131034302, and 2131034301 has no field. From here the
     * numbers climb by one per field to the last constant.
     */
    public static final int sesl_preference_item_padding_vertical = 2131034302;
    public static final int sesl_preference_seekbar_value_width = 2131034303;
    public static final int sesl_preference_switch_padding_vertical = 2131034304;
    public static final int sesl_progress_bar_height = 2131034305;
    public static final int sesl_progress_bar_min_height = 2131034306;
    public static final int sesl_progress_bar_size_large = 2131034307;
    public static final int sesl_progress_bar_size_small = 2131034308;
    public static final int sesl_progress_bar_size_small_title = 2131034309;
    public static final int sesl_progress_circle_size = 2131034310;
    public static final int sesl_progress_circle_thickness = 2131034311;
    public static final int sesl_progress_dialog_circle_message_text_size = 2131034312;
    public static final int sesl_progress_dialog_circle_message_width = 2131034313;
    public static final int sesl_progress_dialog_circle_size = 2131034314;
    public static final int sesl_progress_dialog_padding_horizontal = 2131034315;
    public static final int sesl_progress_dialog_padding_vertical = 2131034316;
    public static final int sesl_progress_dialog_text_size = 2131034317;
    /**
     * The value keeps the rise by one from the previous field (2131034317 to 2131034318), even
     * though the name prefix changes from progress_dialog to quick_controller. Value order follows
     * field order, not any grouping by name.
     */
    public static final int sesl_quick_controller_size = 2131034318;
    public static final int sesl_round_stroke_height = 2131034319;
    public static final int sesl_search_dropdown_item_icon_width = 2131034320;
    public static final int sesl_search_margin_end = 2131034321;
    public static final int sesl_search_margin_start = 2131034322;
    public static final int sesl_search_plate_height = 2131034323;
    public static final int sesl_search_plate_radius_size = 2131034324;
    public static final int sesl_search_result_subtitle_text_size = 2131034325;
    public static final int sesl_search_result_title_text_size = 2131034326;
    public static final int sesl_search_view_icon_height = 2131034327;
    public static final int sesl_search_view_icon_width = 2131034328;
    public static final int sesl_search_view_preferred_height = 2131034329;
    public static final int sesl_search_view_preferred_width = 2131034330;
    public static final int sesl_search_view_search_text_size = 2131034331;
    public static final int sesl_search_view_text_min_width = 2131034332;
    public static final int sesl_seekbar_ripple_radius = 2131034333;
    public static final int sesl_seekbar_track_height = 2131034334;
    public static final int sesl_select_dialog_item_padding_horizontal = 2131034335;
    public static final int sesl_select_dialog_item_padding_vertical = 2131034336;
    public static final int sesl_select_dialog_list_item_text_disabled_alpha = 2131034337;
    public static final int sesl_select_dialog_list_item_text_size = 2131034338;
    public static final int sesl_select_dialog_list_item_text_size_secondary = 2131034339;
    public static final int sesl_select_dialog_padding_bottom = 2131034340;
    public static final int sesl_select_dialog_padding_end = 2131034341;
    public static final int sesl_select_dialog_padding_start = 2131034342;
    public static final int sesl_select_dialog_padding_top = 2131034343;
    public static final int sesl_show_button_background_radius = 2131034344;
    public static final int sesl_show_button_background_stroke_width = 2131034345;
    public static final int sesl_spinner_item_bottom_padding = 2131034346;
    public static final int sesl_spinner_item_end_padding = 2131034347;
    public static final int sesl_spinner_item_start_padding = 2131034348;
    public static final int sesl_spinner_item_text_size = 2131034349;
    public static final int sesl_spinner_item_top_padding = 2131034350;
    public static final int sesl_switch_divider_height = 2131034351;
    public static final int sesl_switch_width = 2131034352;
    public static final int sesl_switchbar_height = 2131034353;
    public static final int sesl_switchbar_margin_end = 2131034354;
    public static final int sesl_switchbar_margin_start = 2131034355;
    public static final int sesl_switchbar_progress_margin_right = 2131034356;
    public static final int sesl_text_size_body_1 = 2131034357;
    /**
     * The four display sizes hold 2131034358 to 2131034361. So display_n equals 2131034357 + n,
     * where 2131034357 is the value of sesl_text_size_body_1 just above. For example, display_3 is
     * 2131034357 + 3 = 2131034360.
     */
    public static final int sesl_text_size_display_1 = 2131034358;
    public static final int sesl_text_size_display_2 = 2131034359;
    public static final int sesl_text_size_display_3 = 2131034360;
    public static final int sesl_text_size_display_4 = 2131034361;
    public static final int sesl_text_size_headline = 2131034362;
    public static final int sesl_text_size_large = 2131034363;
    public static final int sesl_text_size_medium = 2131034364;
    public static final int sesl_text_size_menu = 2131034365;
    public static final int sesl_text_size_small = 2131034366;
    public static final int sesl_text_size_subhead = 2131034367;
    public static final int sesl_text_size_title = 2131034368;
    /**
     * The four toast padding fields and sesl_toast_text_size hold 2131034369 to 2131034373 in the
     * order bottom, end, start, top, then text size. Their values follow this field order, not any
     * layout order.
     */
    public static final int sesl_toast_padding_bottom = 2131034369;
    public static final int sesl_toast_padding_end = 2131034370;
    public static final int sesl_toast_padding_start = 2131034371;
    public static final int sesl_toast_padding_top = 2131034372;
    public static final int sesl_toast_text_size = 2131034373;
    public static final int sesl_toolbar_content_inset = 2131034374;
    public static final int sesl_tooltip_horizontal_padding = 2131034375;
    public static final int sesl_tooltip_margin = 2131034376;
    public static final int sesl_tooltip_precise_anchor_extra_offset = 2131034377;
    public static final int sesl_tooltip_precise_anchor_threshold = 2131034378;
    public static final int sesl_tooltip_vertical_padding = 2131034379;
    public static final int sesl_tooltip_y_offset_non_touch = 2131034380;
    /**
     * This is the highest id in the class. The last run, from 2131034302 on
     * sesl_preference_item_padding_vertical up to 2131034381 here, covers 80 fields. Appending a
     * field with 2131034382 keeps the rise by one. Renumbering any earlier field only reaches
     * callers after they are recompiled, because the values are inlined.
     */
    public static final int sesl_tooltip_y_offset_touch = 2131034381;

    /**
     * The constructor is private and empty, so no instance of this class can be created from
     * outside. Together with final on the class, this means the constants are reached only as
     * static fields.
     */
    private R$dimen() {
    }
}
