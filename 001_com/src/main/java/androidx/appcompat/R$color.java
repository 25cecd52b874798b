/*
 * Holds integer identifiers for color resources, one public static final int per named color. Code
 * refers to a color by a checked Java name instead of a raw number and passes it to Android
 * resource lookups such as Resources.getColor or ContextCompat.getColor, which resolve it for the
 * current configuration. The class carries no state and runs no logic; the private constructor
 * blocks instantiation, so it serves purely as a namespace of constants. Values rise by one in the
 * order the names appear, with a few skipped values.
 */
package androidx.appcompat;

/**
 * Every member is a constant variable under Java rules, so code that reads one of these fields has
 * the number fixed when that code is compiled. Editing a value here changes nothing for existing
 * callers until they are rebuilt. A caller built against a different set of values can end up
 * holding an identifier that points at another resource.
 */
public final class R$color {
    /**
     * The first identifier in the class. Each following name in this first run takes the next
     * integer, so accent_material_dark is 2130968577 and foreground_material_light is 2130968584.
     */
    public static final int abc_tint_btn_checkable = 2130968576;
    /**
     * Identifiers follow the alphabetical order of the names, which places each _dark entry
     * directly before its _light partner. Nothing in this class links the two, so a caller must
     * pick the variant itself; the suffix is the only marker.
     */
    public static final int accent_material_dark = 2130968577;
    public static final int accent_material_light = 2130968578;
    public static final int background_floating_material_dark = 2130968579;
    public static final int background_floating_material_light = 2130968580;
    public static final int background_material_dark = 2130968581;
    public static final int background_material_light = 2130968582;
    public static final int foreground_material_dark = 2130968583;
    public static final int foreground_material_light = 2130968584;
    /**
     * The sequence jumps here: foreground_material_light is 2130968584 and material_blue_grey_800
     * is 2130968587, so 2130968585 and 2130968586 belong to no field in this class. Never compute
     * one identifier from another by adding an offset, and never treat the range between two
     * fields as filled.
     */
    public static final int material_blue_grey_800 = 2130968587;
    public static final int material_blue_grey_900 = 2130968588;
    public static final int material_blue_grey_950 = 2130968589;
    public static final int material_deep_teal_200 = 2130968590;
    public static final int material_deep_teal_500 = 2130968591;
    /**
     * The grey shades are ordered as text, not as numbers, which is why material_grey_50
     * (2130968594) falls after material_grey_300 (2130968593) and before material_grey_600
     * (2130968595). The numeric suffix therefore does not predict where an identifier sits.
     */
    public static final int material_grey_100 = 2130968592;
    public static final int material_grey_300 = 2130968593;
    public static final int material_grey_50 = 2130968594;
    public static final int material_grey_600 = 2130968595;
    public static final int material_grey_800 = 2130968596;
    public static final int material_grey_850 = 2130968597;
    public static final int material_grey_900 = 2130968598;
    /**
     * Two identifiers with a notification prefix and no light or dark variant, so the same name is
     * used whatever variant the caller is working in.
     */
    public static final int notification_action_color_filter = 2130968599;
    public static final int notification_icon_bg_color = 2130968600;
    /**
     * A second gap: notification_icon_bg_color is 2130968600 and this field is 2130968602, leaving
     * 2130968601 unassigned among these fields.
     */
    public static final int primary_dark_material_dark = 2130968602;
    public static final int primary_dark_material_light = 2130968603;
    public static final int primary_material_dark = 2130968604;
    public static final int primary_material_light = 2130968605;
    public static final int primary_text_default_material_dark = 2130968606;
    public static final int primary_text_default_material_light = 2130968607;
    public static final int ripple_material_light = 2130968608;
    public static final int secondary_text_default_material_dark = 2130968609;
    public static final int secondary_text_default_material_light = 2130968610;
    /**
     * From here through sesl_white the names carry the sesl prefix and run without gaps from
     * 2130968611 to 2130968837, which is 227 consecutive identifiers. That continuity is a fact of
     * this listing, not a rule callers may depend on.
     */
    public static final int sesl_action_bar_background_color_dark = 2130968611;
    public static final int sesl_action_bar_background_color_light = 2130968612;
    public static final int sesl_action_bar_ripple_color_light = 2130968613;
    public static final int sesl_action_bar_text_color_menu_dark = 2130968614;
    public static final int sesl_action_bar_text_color_menu_light = 2130968615;
    public static final int sesl_action_bar_text_color_subtitle_dark = 2130968616;
    public static final int sesl_action_bar_text_color_subtitle_light = 2130968617;
    public static final int sesl_action_bar_text_color_title_dark = 2130968618;
    public static final int sesl_action_bar_text_color_title_light = 2130968619;
    public static final int sesl_action_bar_toast_text_color_light = 2130968620;
    /**
     * Not every sesl group is paired. sesl_action_bar_ripple_color_light and
     * sesl_action_bar_toast_text_color_light above have no _dark partner, so a caller switching
     * variants by suffix would name a field that does not exist and fail to compile.
     */
    public static final int sesl_action_menu_text_dark = 2130968621;
    public static final int sesl_action_menu_text_light = 2130968622;
    public static final int sesl_background_cache_hint_selector_light = 2130968623;
    public static final int sesl_background_color_dark = 2130968624;
    public static final int sesl_background_color_light = 2130968625;
    public static final int sesl_background_floating_dark = 2130968626;
    public static final int sesl_background_floating_light = 2130968627;
    /**
     * Single-valued colors with no variant suffix, usable as they stand.
     */
    public static final int sesl_black = 2130968628;
    /**
     * Button colors come in several parallel sets (background, default, default text, text), each
     * split into _dark and _light. sesl_btn_colored_borderless_text is unsuffixed and sits
     * alphabetically between them.
     */
    public static final int sesl_btn_background_color_dark = 2130968629;
    public static final int sesl_btn_background_color_light = 2130968630;
    public static final int sesl_btn_colored_borderless_text = 2130968631;
    public static final int sesl_btn_default_color_dark = 2130968632;
    public static final int sesl_btn_default_color_light = 2130968633;
    public static final int sesl_btn_default_text_color_dark = 2130968634;
    public static final int sesl_btn_default_text_color_light = 2130968635;
    public static final int sesl_btn_text_color_dark = 2130968636;
    public static final int sesl_btn_text_color_light = 2130968637;
    public static final int sesl_check_off = 2130968638;
    public static final int sesl_check_on = 2130968639;
    /**
     * This group mixes an unsuffixed name with a _dark name rather than a _dark/_light pair. Here
     * the unsuffixed entry plays the role a _light entry plays elsewhere, as far as the names
     * show.
     */
    public static final int sesl_context_menu_title_text_color = 2130968640;
    public static final int sesl_context_menu_title_text_color_dark = 2130968641;
    public static final int sesl_control_activated_color = 2130968642;
    public static final int sesl_control_normal_color_light = 2130968643;
    public static final int sesl_description_text_color_dark = 2130968644;
    public static final int sesl_description_text_color_light = 2130968645;
    /**
     * Dialog colors form the largest block of pairs. Some names also carry a material segment, and
     * those are distinct identifiers from the plain dialog names: resolving one does not resolve
     * the other.
     */
    public static final int sesl_dialog_body_text_color_dark = 2130968646;
    public static final int sesl_dialog_body_text_color_light = 2130968647;
    public static final int sesl_dialog_button_text_color_dark = 2130968648;
    public static final int sesl_dialog_button_text_color_light = 2130968649;
    public static final int sesl_dialog_divider_color_dark = 2130968650;
    public static final int sesl_dialog_divider_color_light = 2130968651;
    public static final int sesl_dialog_divider_color_material_dark = 2130968652;
    public static final int sesl_dialog_divider_color_material_light = 2130968653;
    public static final int sesl_dialog_list_text_color_dark = 2130968654;
    public static final int sesl_dialog_list_text_color_light = 2130968655;
    public static final int sesl_dialog_scrollbar_handle_tint_color_mtrl_dark = 2130968656;
    public static final int sesl_dialog_scrollbar_handle_tint_color_mtrl_light = 2130968657;
    public static final int sesl_dialog_show_button_background_color_light = 2130968658;
    public static final int sesl_dialog_sub_text_color_material_dark = 2130968659;
    public static final int sesl_dialog_sub_text_color_material_light = 2130968660;
    public static final int sesl_dialog_text_body_color_light = 2130968661;
    public static final int sesl_dialog_title_text_color_dark = 2130968662;
    public static final int sesl_dialog_title_text_color_light = 2130968663;
    public static final int sesl_dialog_window_background_color_material_dark = 2130968664;
    public static final int sesl_dialog_window_background_color_material_light = 2130968665;
    public static final int sesl_dropdown_scrollbar_handle_color = 2130968666;
    public static final int sesl_dropdown_scrollbar_handle_color_dark = 2130968667;
    /**
     * sesl_edit_text, sesl_edit_text_dark and sesl_edit_text_light are separate identifiers from
     * the sesl_edit_text_color_ entries below them. Alphabetical ordering interleaves the two
     * families, so neighbours in this list need not be related.
     */
    public static final int sesl_edit_text = 2130968668;
    public static final int sesl_edit_text_color_dark = 2130968669;
    public static final int sesl_edit_text_color_light = 2130968670;
    public static final int sesl_edit_text_dark = 2130968671;
    public static final int sesl_edit_text_disabled_color_dark = 2130968672;
    public static final int sesl_edit_text_disabled_color_light = 2130968673;
    public static final int sesl_edit_text_hint_color_dark = 2130968674;
    public static final int sesl_edit_text_hint_color_light = 2130968675;
    public static final int sesl_edit_text_hint_light = 2130968676;
    public static final int sesl_edit_text_light = 2130968677;
    public static final int sesl_edit_text_tint_color_disabled_dark = 2130968678;
    public static final int sesl_edit_text_tint_color_disabled_light = 2130968679;
    public static final int sesl_edit_text_tint_color_unfocused_dark = 2130968680;
    public static final int sesl_edit_text_tint_color_unfocused_light = 2130968681;
    /**
     * One error color with no variant; callers in either variant share it.
     */
    public static final int sesl_error_color = 2130968682;
    public static final int sesl_extended_appbar_subtitle_dark = 2130968683;
    public static final int sesl_extended_appbar_subtitle_light = 2130968684;
    public static final int sesl_highlighted_text_color_dark = 2130968685;
    public static final int sesl_highlighted_text_color_light = 2130968686;
    public static final int sesl_input_method_navigation_guard = 2130968687;
    public static final int sesl_list_divider_color_dark = 2130968688;
    public static final int sesl_list_divider_color_light = 2130968689;
    /**
     * Five parts (arrow bottom, arrow top, inner round, outer round, ripple) each have a _dark and
     * _light identifier, ten fields in all, numbered from 2130968690 to 2130968699.
     */
    public static final int sesl_list_go_to_top_arrow_bottom_dark = 2130968690;
    public static final int sesl_list_go_to_top_arrow_bottom_light = 2130968691;
    public static final int sesl_list_go_to_top_arrow_top_dark = 2130968692;
    public static final int sesl_list_go_to_top_arrow_top_light = 2130968693;
    public static final int sesl_list_go_to_top_inner_round_dark = 2130968694;
    public static final int sesl_list_go_to_top_inner_round_light = 2130968695;
    public static final int sesl_list_go_to_top_outer_round_dark = 2130968696;
    public static final int sesl_list_go_to_top_outer_round_light = 2130968697;
    public static final int sesl_list_go_to_top_ripple_dark = 2130968698;
    public static final int sesl_list_go_to_top_ripple_light = 2130968699;
    public static final int sesl_list_ripple_color_dark = 2130968700;
    public static final int sesl_list_ripple_color_light = 2130968701;
    public static final int sesl_list_subheader_text_color = 2130968702;
    public static final int sesl_list_subheader_text_color_dark = 2130968703;
    /**
     * The trailing 1 and 2 are part of the names, not indexes. The two identifiers happen to be
     * adjacent, 2130968704 and 2130968705, but must still be referenced by name.
     */
    public static final int sesl_loading_progress_color1 = 2130968704;
    public static final int sesl_loading_progress_color2 = 2130968705;
    public static final int sesl_menu_badge_background_color = 2130968706;
    public static final int sesl_menu_badge_text_color = 2130968707;
    public static final int sesl_menu_popup_background_color = 2130968708;
    public static final int sesl_menu_popup_background_color_dark = 2130968709;
    public static final int sesl_menu_popup_background_stroke_color = 2130968710;
    public static final int sesl_menu_popup_background_stroke_color_dark = 2130968711;
    /**
     * Popup menu item colors use two naming patterns: checked text has _dark and _light, while
     * disabled and normal text have an unsuffixed form and a _dark form.
     */
    public static final int sesl_popup_menu_item_text_color_checked_dark = 2130968712;
    public static final int sesl_popup_menu_item_text_color_checked_light = 2130968713;
    public static final int sesl_popup_menu_item_text_color_disabled = 2130968714;
    public static final int sesl_popup_menu_item_text_color_disabled_dark = 2130968715;
    public static final int sesl_popup_menu_item_text_color_normal = 2130968716;
    public static final int sesl_popup_menu_item_text_color_normal_dark = 2130968717;
    public static final int sesl_popup_menu_item_text_dark = 2130968718;
    public static final int sesl_popup_menu_item_text_light = 2130968719;
    /**
     * Primary colors appear both as sesl_primary_color_ and sesl_primary_dark_color_. In the
     * second name, dark is part of the color's name, and the final suffix still selects the
     * variant, so sesl_primary_dark_color_light is a valid distinct entry.
     */
    public static final int sesl_primary_color_dark = 2130968720;
    public static final int sesl_primary_color_light = 2130968721;
    public static final int sesl_primary_dark_color_dark = 2130968722;
    public static final int sesl_primary_dark_color_light = 2130968723;
    public static final int sesl_primary_text_color_dark = 2130968724;
    public static final int sesl_primary_text_color_light = 2130968725;
    public static final int sesl_primary_text_dark = 2130968726;
    public static final int sesl_primary_text_light = 2130968727;
    /**
     * Progress dialog entries exist here with _light names only; there is no _dark counterpart
     * among these fields.
     */
    public static final int sesl_progress_control_color_activated_dark = 2130968728;
    public static final int sesl_progress_control_color_activated_light = 2130968729;
    public static final int sesl_progress_control_color_normal_dark = 2130968730;
    public static final int sesl_progress_control_color_normal_light = 2130968731;
    public static final int sesl_progress_dialog_background_color_light = 2130968732;
    public static final int sesl_progress_dialog_circle_text_color_light = 2130968733;
    public static final int sesl_progress_dialog_horizontal_text_color_light = 2130968734;
    public static final int sesl_ripple_color_dark = 2130968735;
    public static final int sesl_ripple_color_light = 2130968736;
    public static final int sesl_round_and_bgcolor_dark = 2130968737;
    public static final int sesl_round_and_bgcolor_light = 2130968738;
    public static final int sesl_round_stroke_dark = 2130968739;
    public static final int sesl_round_stroke_light = 2130968740;
    /**
     * Two scrollbar handle tints follow; separate dialog-specific scrollbar tints appear earlier
     * under the dialog block with a material segment.
     */
    public static final int sesl_scrollbar_handle_tint_color_dark = 2130968741;
    public static final int sesl_scrollbar_handle_tint_color_light = 2130968742;
    /**
     * Search entries mix unsuffixed names, _dark names and state-named url text entries (normal,
     * pressed, selected). Each is its own identifier, and nothing here groups the states together.
     */
    public static final int sesl_search_result_subtitle_text_color = 2130968743;
    public static final int sesl_search_result_title_text_color = 2130968744;
    public static final int sesl_search_textfield_color = 2130968745;
    public static final int sesl_search_textfield_color_dark = 2130968746;
    public static final int sesl_search_url_text = 2130968747;
    public static final int sesl_search_url_text_normal = 2130968748;
    public static final int sesl_search_url_text_pressed = 2130968749;
    public static final int sesl_search_url_text_selected = 2130968750;
    public static final int sesl_search_view_hint_text_color = 2130968751;
    public static final int sesl_search_view_hint_text_color_dark = 2130968752;
    public static final int sesl_search_view_icon_color = 2130968753;
    public static final int sesl_search_view_icon_color_dark = 2130968754;
    public static final int sesl_search_view_text_color = 2130968755;
    public static final int sesl_search_view_text_color_dark = 2130968756;
    public static final int sesl_secondary_text_color_dark = 2130968757;
    public static final int sesl_secondary_text_color_light = 2130968758;
    public static final int sesl_secondary_text_dark = 2130968759;
    public static final int sesl_secondary_text_light = 2130968760;
    /**
     * Seekbar entries are split by role (control, disable, overlap) and by state words in the
     * name. Only some carry a variant suffix, so check the exact name before assuming a _dark form
     * exists.
     */
    public static final int sesl_seekbar_control_color_activated = 2130968761;
    public static final int sesl_seekbar_control_color_normal = 2130968762;
    public static final int sesl_seekbar_control_color_secondary = 2130968763;
    public static final int sesl_seekbar_disable_color_activated_dark = 2130968764;
    public static final int sesl_seekbar_disable_color_activated_light = 2130968765;
    public static final int sesl_seekbar_overlap_color_activated = 2130968766;
    public static final int sesl_seekbar_overlap_color_normal = 2130968767;
    public static final int sesl_seekbar_overlap_color_normal_dark = 2130968768;
    /**
     * Three identifiers for one purpose: an unsuffixed form plus _dark and _light, which makes
     * three choices rather than a pair.
     */
    public static final int sesl_select_dialog_list_item_text = 2130968769;
    public static final int sesl_select_dialog_list_item_text_dark = 2130968770;
    public static final int sesl_select_dialog_list_item_text_light = 2130968771;
    /**
     * Show button fill and stroke each have a base, a default and a disabled identifier, six
     * consecutive values from 2130968772 to 2130968777.
     */
    public static final int sesl_show_button_background_color = 2130968772;
    public static final int sesl_show_button_background_color_default = 2130968773;
    public static final int sesl_show_button_background_color_disabled = 2130968774;
    public static final int sesl_show_button_background_stroke_color = 2130968775;
    public static final int sesl_show_button_background_stroke_color_default = 2130968776;
    public static final int sesl_show_button_background_stroke_color_disabled = 2130968777;
    /**
     * Spinner colors cover dropdown items, icons and item text, with disabled and normal states.
     * Most come as an unsuffixed name plus a _dark name; the checkmark entry has a single form.
     */
    public static final int sesl_spinner_dropdown_item_checkmark = 2130968778;
    public static final int sesl_spinner_dropdown_item_text_color_disabled = 2130968779;
    public static final int sesl_spinner_dropdown_item_text_color_disabled_dark = 2130968780;
    public static final int sesl_spinner_dropdown_item_text_color_normal = 2130968781;
    public static final int sesl_spinner_dropdown_item_text_color_normal_dark = 2130968782;
    public static final int sesl_spinner_dropdown_text_color_dark = 2130968783;
    public static final int sesl_spinner_dropdown_text_color_light = 2130968784;
    public static final int sesl_spinner_icon_color_disabled = 2130968785;
    public static final int sesl_spinner_icon_color_disabled_dark = 2130968786;
    public static final int sesl_spinner_icon_color_normal = 2130968787;
    public static final int sesl_spinner_icon_color_normal_dark = 2130968788;
    public static final int sesl_spinner_item_text_color_disabled = 2130968789;
    public static final int sesl_spinner_item_text_color_disabled_dark = 2130968790;
    public static final int sesl_spinner_item_text_color_normal = 2130968791;
    public static final int sesl_spinner_item_text_color_normal_dark = 2130968792;
    public static final int sesl_spinner_item_text_dark = 2130968793;
    public static final int sesl_spinner_item_text_light = 2130968794;
    /**
     * The status bar pair uses an unsuffixed name and a _dark name.
     */
    public static final int sesl_status_bar_color = 2130968795;
    public static final int sesl_status_bar_color_dark = 2130968796;
    /**
     * Switch colors are split by thumb or track, on or off, disabled or not, and fill or stroke.
     * Suffix use is uneven, for example sesl_switch_thumb_on_stroke_color_dark and _light versus
     * sesl_switch_track_on_stroke_color with only a _dark partner, so each name has to be checked
     * individually.
     */
    public static final int sesl_switch_divider_color_dark = 2130968797;
    public static final int sesl_switch_divider_color_light = 2130968798;
    public static final int sesl_switch_thumb_off_color = 2130968799;
    public static final int sesl_switch_thumb_off_disabled_color = 2130968800;
    public static final int sesl_switch_thumb_off_disabled_color_dark = 2130968801;
    public static final int sesl_switch_thumb_off_disabled_stroke_color = 2130968802;
    public static final int sesl_switch_thumb_off_disabled_stroke_color_dark = 2130968803;
    public static final int sesl_switch_thumb_off_stroke_color = 2130968804;
    public static final int sesl_switch_thumb_on_color = 2130968805;
    public static final int sesl_switch_thumb_on_disabled_color = 2130968806;
    public static final int sesl_switch_thumb_on_disabled_color_dark = 2130968807;
    public static final int sesl_switch_thumb_on_disabled_stroke_color = 2130968808;
    public static final int sesl_switch_thumb_on_disabled_stroke_color_dark = 2130968809;
    public static final int sesl_switch_thumb_on_stroke_color_dark = 2130968810;
    public static final int sesl_switch_thumb_on_stroke_color_light = 2130968811;
    public static final int sesl_switch_track_off_color = 2130968812;
    public static final int sesl_switch_track_off_disabled_color = 2130968813;
    public static final int sesl_switch_track_off_disabled_stroke_color = 2130968814;
    public static final int sesl_switch_track_off_stroke_color = 2130968815;
    public static final int sesl_switch_track_on_color_dark = 2130968816;
    public static final int sesl_switch_track_on_color_light = 2130968817;
    public static final int sesl_switch_track_on_disabled_color = 2130968818;
    public static final int sesl_switch_track_on_disabled_stroke_color = 2130968819;
    public static final int sesl_switch_track_on_disabled_stroke_color_dark = 2130968820;
    public static final int sesl_switch_track_on_stroke_color = 2130968821;
    public static final int sesl_switch_track_on_stroke_color_dark = 2130968822;
    /**
     * Switchbar entries pair off-state colors by variant, while the on-state background has a
     * single unsuffixed identifier.
     */
    public static final int sesl_switchbar_off_background_color_dark = 2130968823;
    public static final int sesl_switchbar_off_background_color_light = 2130968824;
    public static final int sesl_switchbar_off_text_color_dark = 2130968825;
    public static final int sesl_switchbar_off_text_color_light = 2130968826;
    public static final int sesl_switchbar_on_background_color = 2130968827;
    public static final int sesl_switchbar_on_text_color_dark = 2130968828;
    public static final int sesl_switchbar_on_text_color_light = 2130968829;
    public static final int sesl_switchbar_ripple_color_light = 2130968830;
    public static final int sesl_thumb_control_color_activated = 2130968831;
    public static final int sesl_thumb_tint_color_disabled = 2130968832;
    /**
     * Tooltip background and foreground each have _dark and _light identifiers.
     */
    public static final int sesl_tooltip_background_dark = 2130968833;
    public static final int sesl_tooltip_background_light = 2130968834;
    public static final int sesl_tooltip_foreground_dark = 2130968835;
    public static final int sesl_tooltip_foreground_light = 2130968836;
    /**
     * Last identifier of the unbroken run, 2130968837.
     */
    public static final int sesl_white = 2130968837;
    /**
     * A third gap: 2130968838 through 2130968843, six values, are not assigned to any field here,
     * and the sequence resumes at 2130968844 for this final pair.
     */
    public static final int switch_thumb_normal_material_dark = 2130968844;
    public static final int switch_thumb_normal_material_light = 2130968845;

    /**
     * Blocking construction, together with the final class modifier, keeps this a holder of
     * constants that is neither instantiated nor extended; members are reached through the class
     * name alone.
     */
    private R$color() {
    }
}
