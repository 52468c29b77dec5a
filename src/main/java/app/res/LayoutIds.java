/*
 * Holds a flat table of named int ids, each public static final, with no methods and no behaviour
 * beyond giving every name one value. Two forms of field are mixed. Most carry their number in the
 * declaration and are compile-time constants. The rest are blank finals that the static block at
 * the end assigns when the JVM initializes the class. Both forms interleave in declaration order
 * and share one strictly rising sequence of numbers, so no two fields hold the same value. Callers
 * only read fields; no call order is needed beyond the class initialization the JVM performs
 * itself.
 */
package app.res;

/**
 * Final, and every member is static, so all state lives on the class itself. No constructor is
 * declared, so the compiler supplies a public no-argument one; an instance would carry no fields
 * of its own.
 */
public final class LayoutIds {

    /**
     * Opens the lowest value in the class. From here through abc_tooltip the values step by
     * exactly one per field: 32 fields, 2131492864 up to 2131492864 + 31 = 2131492895.
     */
    public static final int __leak_canary_display_leak = 2131492864;

    /**
     * Like every field with its value in the declaration, this is a constant variable in Java's
     * sense. javac copies the number into any class that reads it, so reading it never loads or
     * initializes this class. A class compiled against an older value keeps that older number
     * until it is recompiled.
     */
    public static final int __leak_canary_leak_row = 2131492865;

    public static final int __leak_canary_ref_row = 2131492866;

    public static final int __leak_canary_ref_top_row = 2131492867;

    /**
     * Such constant fields may serve as switch case labels and annotation arguments, because those
     * need constant expressions. The blank finals further down cannot, even though their values
     * are just as fixed at run time.
     */
    public static final int abc_action_bar_title_item = 2131492868;

    public static final int abc_action_bar_up_container = 2131492869;

    public static final int abc_action_menu_item_layout = 2131492870;

    public static final int abc_action_menu_layout = 2131492871;

    public static final int abc_action_mode_bar = 2131492872;

    public static final int abc_action_mode_close_item_material = 2131492873;

    public static final int abc_activity_chooser_view = 2131492874;

    public static final int abc_activity_chooser_view_list_item = 2131492875;

    public static final int abc_alert_dialog_button_bar_material = 2131492876;

    public static final int abc_alert_dialog_material = 2131492877;

    public static final int abc_alert_dialog_title_material = 2131492878;

    public static final int abc_cascading_menu_item_layout = 2131492879;

    public static final int abc_dialog_title_material = 2131492880;

    public static final int abc_expanded_menu_layout = 2131492881;

    public static final int abc_list_menu_item_checkbox = 2131492882;

    public static final int abc_list_menu_item_icon = 2131492883;

    public static final int abc_list_menu_item_layout = 2131492884;

    public static final int abc_list_menu_item_radio = 2131492885;

    public static final int abc_popup_menu_header_item_layout = 2131492886;

    public static final int abc_popup_menu_item_layout = 2131492887;

    public static final int abc_screen_content_include = 2131492888;

    public static final int abc_screen_simple = 2131492889;

    public static final int abc_screen_simple_overlay_action_mode = 2131492890;

    public static final int abc_screen_toolbar = 2131492891;

    public static final int abc_search_dropdown_item_icons_2line = 2131492892;

    public static final int abc_search_view = 2131492893;

    public static final int abc_select_dialog_material = 2131492894;

    public static final int abc_tooltip = 2131492895;

    /**
     * Blank final: it gets no value here. The static block assigns it 2131492896, which falls
     * exactly between abc_tooltip (2131492895) and the next field (2131492897). The one-step run
     * therefore carries on unbroken through 2131492898, even though its values are written in two
     * places.
     */
    public static final int act_abs_person_list;

    /**
     * Initialized in place, yet it sits between two fields that are assigned later. To find or
     * change a value, check both the declaration and the static block, because a given name is
     * assigned in only one of them.
     */
    public static final int act_abs_person_list_for_dynamic_blur = 2131492897;

    /**
     * Its value 2131492898 is assigned in the static block. Reading this field from another class
     * is an access to a non-constant static field, so it triggers initialization of LayoutIds if
     * that has not happened yet.
     */
    public static final int act_abs_person_list_use_can_refresh_layout;

    /**
     * After 2131492898 the sequence jumps to 2131492984, a gap of 86. Values are not contiguous,
     * so code must not derive one id from another by adding an offset or counting positions.
     */
    public static final int act_empty = 2131492984;

    /**
     * Assigned 2131493037 in the static block, which lies between act_empty (2131492984) and
     * act_parent_recycler_frame (2131493111). The rising order holds across both forms of field.
     */
    public static final int act_image_browser;

    public static final int act_parent_recycler_frame;

    public static final int act_test_msg_count = 2131493232;

    public static final int act_video_record;

    /**
     * Assigned 2131493296 below. That is larger than act_video_record's 2131493241 and smaller
     * than activity_location's 2131493325, so declaration order and numeric order still agree
     * here.
     */
    public static final int activity_capture;

    public static final int activity_location = 2131493325;

    public static final int activity_main = 2131493327;

    public static final int activity_picture_play_audio = 2131493341;

    public static final int after_save_action = 2131493375;

    public static final int audio_dialog = 2131493377;

    public static final int banner = 2131493378;

    /**
     * book_reading_toast and bottom_im_bar get 2131493382 and 2131493383 in the static block.
     * bottom_menu_ios then continues with 2131493384, so a consecutive run can mix both field
     * forms.
     */
    public static final int book_reading_toast;

    public static final int bottom_im_bar;

    public static final int bottom_menu_ios = 2131493384;

    public static final int bottom_menu_kongzue = 2131493385;

    public static final int bottom_menu_material = 2131493386;

    public static final int bottom_menu_miui = 2131493387;

    public static final int brvah_quick_view_load_more = 2131493390;

    public static final int calendar = 2131493391;

    /**
     * Assigned 2131493392, the value between calendar (2131493391) and calendar_selector
     * (2131493393). Editing either neighbour's number without this one could break the rising
     * order every other field keeps.
     */
    public static final int calendar_item;

    public static final int calendar_selector = 2131493393;

    public static final int choose_contact = 2131493399;

    public static final int contact_row = 2131493401;

    /**
     * Starts a stretch of blank finals, all assigned in the static block with values from
     * 2131493403 to 2131493462. None of them can be used where Java demands a constant expression.
     */
    public static final int cus_collapsible_textview;

    public static final int cus_contact_logo;

    public static final int cus_fame_layout;

    public static final int cus_item_selectlist_layout;

    public static final int cus_label_view_item;

    public static final int cus_list_menu_dialog;

    public static final int cus_list_menu_dialog_item;

    public static final int cus_list_menu_dialog_item_subhead;

    public static final int cus_multi_select_dialog;

    public static final int cus_picture_preview;

    public static final int cus_picture_selector;

    public static final int cus_slide_topbar_view;

    public static final int cus_voice_seekbar_view;

    public static final int cus_voice_seekbar_view_for_active;

    /**
     * Back to an inline constant. custom_dialog is 2131493466 and the blank final
     * default_video_view_layout takes 2131493467 right after it.
     */
    public static final int custom_dialog = 2131493466;

    public static final int default_video_view_layout;

    /**
     * Starts a consecutive run of 15 fields, 2131493468 to 2131493468 + 14 = 2131493482, ending at
     * design_text_input_start_icon.
     */
    public static final int design_bottom_navigation_item = 2131493468;

    public static final int design_bottom_sheet_dialog = 2131493469;

    public static final int design_layout_snackbar = 2131493470;

    public static final int design_layout_snackbar_include = 2131493471;

    public static final int design_layout_tab_icon = 2131493472;

    public static final int design_layout_tab_text = 2131493473;

    public static final int design_menu_item_action_area = 2131493474;

    public static final int design_navigation_item = 2131493475;

    public static final int design_navigation_item_header = 2131493476;

    public static final int design_navigation_item_separator = 2131493477;

    public static final int design_navigation_item_subheader = 2131493478;

    public static final int design_navigation_menu = 2131493479;

    public static final int design_navigation_menu_item = 2131493480;

    public static final int design_text_input_end_icon = 2131493481;

    public static final int design_text_input_start_icon = 2131493482;

    public static final int dialog_alert_edit = 2131493487;

    public static final int dialog_bottom_item_layout = 2131493488;

    public static final int dialog_custom = 2131493493;

    public static final int dialog_ensure_layout = 2131493499;

    public static final int dialog_full_screen = 2131493507;

    /**
     * The two dialog_pickerview fields are blank finals set to 2131493513 and 2131493514, between
     * dialog_full_screen (2131493507) and dialog_select (2131493519).
     */
    public static final int dialog_pickerview_custom;

    public static final int dialog_pickerview_default;

    public static final int dialog_select = 2131493519;

    public static final int dialog_select_ios = 2131493521;

    public static final int dialog_select_miui = 2131493522;

    public static final int dialog_share_ios = 2131493523;

    public static final int dialog_share_kongzue = 2131493524;

    public static final int dialog_share_material = 2131493525;

    public static final int dialog_share_miui = 2131493526;

    public static final int dialog_wait = 2131493532;

    public static final int drag_item_recycler_view;

    public static final int edit_act;

    public static final int file_save = 2131493572;

    public static final int fixed_swipebacklayout;

    public static final int fra_invite_code_share_pop_window_contacts = 2131493595;

    /**
     * im_btmbar_changevoice is 2131493692. The blank final im_edit_panel follows with 2131493693,
     * again a step of one across the two forms.
     */
    public static final int im_btmbar_changevoice = 2131493692;

    public static final int im_edit_panel;

    public static final int im_layout_panel_item;

    public static final int im_smiley_item_1;

    public static final int im_smiley_item_2;

    public static final int im_smiley_item_3;

    public static final int include_pickerview_topbar = 2131493773;

    public static final int include_play_page_volume_bar = 2131493774;

    public static final int isb_indicator = 2131493775;

    public static final int item_bottom_menu_ios = 2131493797;

    public static final int item_bottom_menu_kongzue = 2131493798;

    public static final int item_bottom_menu_material = 2131493799;

    public static final int item_bottom_menu_miui = 2131493800;

    public static final int item_cus_popup_window_like_wechat;

    public static final int item_cus_simple_fragment_photo;

    public static final int item_hot_title_loop = 2131493971;

    public static final int item_image_gallery;

    public static final int item_invite_code_pop_window = 2131493983;

    public static final int item_multiple_praise_person_info;

    public static final int item_normal_person_layout;

    public static final int item_select_contact_list_public_selected_list_logo = 2131494164;

    public static final int item_share_ios = 2131494175;

    public static final int item_share_kongzue = 2131494176;

    public static final int item_share_material = 2131494177;

    /**
     * The jz run goes 2131494219 through 2131494223 in steps of one, then jz_layout_std skips to
     * 2131494225. A gap of one is enough to rule out index arithmetic.
     */
    public static final int jz_dialog_brightness = 2131494219;

    public static final int jz_dialog_progress = 2131494220;

    public static final int jz_dialog_volume = 2131494221;

    public static final int jz_layout_clarity = 2131494222;

    public static final int jz_layout_clarity_item = 2131494223;

    public static final int jz_layout_std = 2131494225;

    public static final int layout_auto_hidden_indicator_node;

    public static final int layout_auto_size_name_and_relation_degree;

    public static final int layout_basepickerview;

    public static final int layout_bottom_shadow = 2131494239;

    public static final int layout_classic_refresh;

    public static final int layout_color_bg;

    public static final int layout_cus_can_refresh_layout;

    public static final int layout_cus_can_refresh_layout_use_parent_recycler_view;

    public static final int layout_cus_editable;

    /**
     * Six consecutive constants, 2131494276 to 2131494281. Because they are inlined, renaming or
     * renumbering them changes nothing in already compiled callers until those are rebuilt.
     */
    public static final int layout_cus_follow_state_button = 2131494276;

    public static final int layout_cus_follow_state_button_for_active = 2131494277;

    public static final int layout_cus_follow_state_button_for_channel_join_in = 2131494278;

    public static final int layout_cus_follow_state_button_for_personal_page = 2131494279;

    public static final int layout_cus_follow_state_button_medium = 2131494280;

    public static final int layout_cus_follow_state_button_small = 2131494281;

    public static final int layout_cus_linear_selector;

    public static final int layout_cus_linear_selector_node;

    public static final int layout_cus_linear_selector_node_for_chat_group;

    public static final int layout_cus_marquee_for_im_list_view;

    public static final int layout_cus_marquee_for_single_chat_im_view;

    public static final int layout_cus_person_list_dialog = 2131494301;

    public static final int layout_cus_person_logo;

    public static final int layout_cus_popup_window_audio;

    public static final int layout_cus_popup_window_for_multiple_praise;

    public static final int layout_cus_popup_window_like_wechat;

    public static final int layout_cus_setting_bar;

    public static final int layout_cus_top_selection_pager;

    public static final int layout_google_refresh;

    public static final int layout_icon_round_corner_progress_bar;

    /**
     * Blank final assigned 2131494388. Several neighbours here are blank finals too, so reading
     * any of them first forces the whole static block to run once.
     */
    public static final int layout_im_voice_input_button;

    public static final int layout_item_category;

    public static final int layout_item_text;

    public static final int layout_listview_divider_line = 2131494398;

    public static final int layout_multi_logo_like_wechat;

    public static final int layout_multi_logo_new;

    public static final int layout_my_tab_view = 2131494408;

    public static final int layout_personal_info_businesscard_content = 2131494415;

    public static final int layout_public_empty_single_content_view = 2131494419;

    public static final int layout_public_empty_view;

    public static final int layout_public_empty_view_no_login = 2131494421;

    public static final int layout_public_im_bottom_bar_header;

    public static final int layout_quick_side_bar_bubble;

    public static final int layout_rotate_refresh;

    public static final int layout_round_corner_progress_bar;

    public static final int layout_sample_cus_view;

    public static final int layout_search_bar_for_person_list_act = 2131494443;

    public static final int layout_search_bar_for_person_list_act_not_clickable = 2131494444;

    public static final int layout_search_bar_for_person_list_act_white_bg = 2131494445;

    public static final int layout_search_bar_for_person_list_act_white_bg_not_clickable = 2131494446;

    public static final int layout_search_bar_simple = 2131494447;

    public static final int layout_search_top_bar_with_logos = 2131494450;

    public static final int layout_search_top_bar_with_logos_public = 2131494451;

    public static final int layout_shape_refresh = 2131494461;

    public static final int layout_text_round_corner_progress_bar;

    public static final int layout_top_msg_bar;

    public static final int layout_top_shadow = 2131494481;

    public static final int layout_unread_im_counter;

    public static final int layout_verification_code = 2131494493;

    public static final int layout_yalantis_refresh;

    public static final int location = 2131494513;

    public static final int login_item_textview;

    public static final int lx_dialog;

    public static final int lx_dialog_deprecated;

    public static final int lx_dialog_location;

    public static final int lx_dialog_password;

    public static final int lx_progressdialog;

    /**
     * Starts the longest unbroken one-step run in the class: 96 fields, from here down to
     * pullrefresh_recycler_default_header. The values go from 2131494527 to 2131494527 + 95 =
     * 2131494622, and blank finals such as pickerview_options (2131494590) fill their slots inside
     * it.
     */
    public static final int material_chip_input_combo = 2131494527;

    public static final int material_clock_display = 2131494528;

    public static final int material_clock_display_divider = 2131494529;

    public static final int material_clock_period_toggle = 2131494530;

    public static final int material_clock_period_toggle_land = 2131494531;

    public static final int material_clockface_textview = 2131494532;

    public static final int material_clockface_view = 2131494533;

    public static final int material_radial_view_group = 2131494534;

    public static final int material_textinput_timepicker = 2131494535;

    public static final int material_time_chip = 2131494536;

    public static final int material_time_input = 2131494537;

    public static final int material_timepicker = 2131494538;

    public static final int material_timepicker_dialog = 2131494539;

    public static final int material_timepicker_textinput_display = 2131494540;

    public static final int media_select = 2131494541;

    public static final int media_select_row = 2131494542;

    public static final int mtrl_alert_dialog = 2131494543;

    public static final int mtrl_alert_dialog_actions = 2131494544;

    public static final int mtrl_alert_dialog_title = 2131494545;

    public static final int mtrl_alert_select_dialog_item = 2131494546;

    public static final int mtrl_alert_select_dialog_multichoice = 2131494547;

    public static final int mtrl_alert_select_dialog_singlechoice = 2131494548;

    public static final int mtrl_calendar_day = 2131494549;

    public static final int mtrl_calendar_day_of_week = 2131494550;

    public static final int mtrl_calendar_days_of_week = 2131494551;

    public static final int mtrl_calendar_horizontal = 2131494552;

    public static final int mtrl_calendar_month = 2131494553;

    public static final int mtrl_calendar_month_labeled = 2131494554;

    public static final int mtrl_calendar_month_navigation = 2131494555;

    public static final int mtrl_calendar_months = 2131494556;

    public static final int mtrl_calendar_vertical = 2131494557;

    public static final int mtrl_calendar_year = 2131494558;

    public static final int mtrl_layout_snackbar = 2131494559;

    public static final int mtrl_layout_snackbar_include = 2131494560;

    public static final int mtrl_picker_actions = 2131494561;

    public static final int mtrl_picker_dialog = 2131494562;

    public static final int mtrl_picker_fullscreen = 2131494563;

    public static final int mtrl_picker_header_dialog = 2131494564;

    public static final int mtrl_picker_header_fullscreen = 2131494565;

    public static final int mtrl_picker_header_selection_text = 2131494566;

    public static final int mtrl_picker_header_title_text = 2131494567;

    public static final int mtrl_picker_header_toggle = 2131494568;

    public static final int mtrl_picker_text_input_date = 2131494569;

    public static final int mtrl_picker_text_input_date_range = 2131494570;

    public static final int notification_action = 2131494571;

    public static final int notification_action_tombstone = 2131494572;

    public static final int notification_ios = 2131494573;

    public static final int notification_kongzue = 2131494574;

    public static final int notification_material = 2131494575;

    public static final int notification_media_action = 2131494576;

    public static final int notification_media_cancel_action = 2131494577;

    public static final int notification_template_big_media = 2131494578;

    public static final int notification_template_big_media_custom = 2131494579;

    public static final int notification_template_big_media_narrow = 2131494580;

    public static final int notification_template_big_media_narrow_custom = 2131494581;

    public static final int notification_template_custom_big = 2131494582;

    public static final int notification_template_icon_group = 2131494583;

    public static final int notification_template_lines_media = 2131494584;

    public static final int notification_template_media = 2131494585;

    public static final int notification_template_media_custom = 2131494586;

    public static final int notification_template_part_chronometer = 2131494587;

    public static final int notification_template_part_time = 2131494588;

    public static final int number_picker_with_selector_wheel = 2131494589;

    /**
     * pickerview_options and pickerview_time are assigned 2131494590 and 2131494591. They sit
     * between number_picker_with_selector_wheel (2131494589) and picture_activity_external_preview
     * (2131494592), keeping the run intact.
     */
    public static final int pickerview_options;

    public static final int pickerview_time;

    public static final int picture_activity_external_preview = 2131494592;

    public static final int picture_activity_video_play = 2131494593;

    public static final int picture_album_folder_item;

    public static final int picture_alert_dialog = 2131494595;

    public static final int picture_audio_dialog;

    public static final int picture_camera_pop_layout = 2131494597;

    public static final int picture_empty;

    public static final int picture_image_grid_item = 2131494599;

    public static final int picture_image_preview = 2131494600;

    public static final int picture_item_camera = 2131494601;

    public static final int picture_preview = 2131494602;

    public static final int picture_selector = 2131494603;

    public static final int picture_selector_gv_filter_image;

    public static final int picture_title_bar = 2131494605;

    public static final int picture_wind_base_dialog_xml = 2131494606;

    public static final int picture_window_folder = 2131494607;

    public static final int popup_face;

    public static final int public_bottom_dialog = 2131494609;

    public static final int public_divider_line = 2131494610;

    public static final int public_divider_line_14000000 = 2131494611;

    public static final int public_divider_line_2px = 2131494612;

    public static final int public_divider_line_2px_black = 2131494613;

    public static final int public_divider_line_2px_c9c9c9 = 2131494614;

    public static final int public_divider_line_2px_dark = 2131494615;

    public static final int public_divider_thick_line = 2131494616;

    public static final int public_listitem_bottom_dialog = 2131494617;

    /**
     * The pullrefresh fields alternate between forms: 2131494618, 2131494619 and 2131494621 are
     * assigned in the static block, while 2131494620 and 2131494622 are inline. Moving a field
     * from one form to the other changes whether it is inlined and whether it can be a case label.
     */
    public static final int pullrefresh_header_horizontal;

    public static final int pullrefresh_header_vertical;

    public static final int pullrefresh_recycler_default_empty_footer = 2131494620;

    public static final int pullrefresh_recycler_default_footer;

    public static final int pullrefresh_recycler_default_header = 2131494622;

    /**
     * After 2131494622 the sequence jumps to 2131494629, which ends the long run that began at
     * material_chip_input_combo.
     */
    public static final int record_audio = 2131494629;

    public static final int sample_frag;

    public static final int sd_circle_move_layout = 2131494633;

    public static final int sd_rotate_image_view = 2131494634;

    public static final int sd_skip_load_view = 2131494635;

    public static final int sd_title_layout = 2131494636;

    public static final int sd_toast_layout = 2131494637;

    public static final int sd_zoom_image_view = 2131494638;

    public static final int select_dialog_item_material = 2131494641;

    public static final int select_dialog_multichoice_material = 2131494642;

    public static final int select_dialog_singlechoice_material = 2131494643;

    public static final int selecttext_fragment_select_text = 2131494644;

    public static final int selecttext_item_select_text_pop;

    public static final int selecttext_pop_operate;

    public static final int side_gift_icon;

    public static final int ssr_classic_header_footer = 2131494648;

    public static final int ssr_classic_header_footer_horizontal = 2131494649;

    public static final int support_simple_spinner_dropdown_item = 2131494651;

    public static final int swipeback_layout = 2131494652;

    /**
     * Nine consecutive values, 2131494655 to 2131494663. The text_view fields then continue
     * straight on from 2131494664 to 2131494668.
     */
    public static final int test_action_chip = 2131494655;

    public static final int test_chip_zero_corner_radius = 2131494656;

    public static final int test_design_checkbox = 2131494657;

    public static final int test_design_radiobutton = 2131494658;

    public static final int test_reflow_chipgroup = 2131494659;

    public static final int test_toolbar = 2131494660;

    public static final int test_toolbar_custom_background = 2131494661;

    public static final int test_toolbar_elevation = 2131494662;

    public static final int test_toolbar_surface = 2131494663;

    public static final int text_view_with_line_height_from_appearance = 2131494664;

    public static final int text_view_with_line_height_from_layout = 2131494665;

    public static final int text_view_with_line_height_from_style = 2131494666;

    public static final int text_view_with_theme_line_height = 2131494667;

    public static final int text_view_without_line_height = 2131494668;

    /**
     * topbar_component_general is 2131494670. The two blank finals after it take 2131494672 and
     * 2131494673, so the topbar values are not all contiguous.
     */
    public static final int topbar_component_general = 2131494670;

    public static final int topbar_include_custom_selection_bar_layout;

    public static final int topbar_layout;

    public static final int ucrop_activity_photobox = 2131494676;

    public static final int ucrop_aspect_ratio = 2131494677;

    public static final int ucrop_controls = 2131494678;

    public static final int ucrop_layout_rotate_wheel = 2131494679;

    public static final int ucrop_layout_scale_wheel = 2131494680;

    public static final int ucrop_picture_activity_multi_cutting = 2131494681;

    public static final int ucrop_picture_gf_adapter_edit_list = 2131494682;

    public static final int ucrop_view = 2131494683;

    public static final int video_brightness = 2131494684;

    public static final int video_layout_custom = 2131494685;

    public static final int video_layout_normal = 2131494686;

    public static final int video_layout_standard = 2131494687;

    public static final int video_progress_dialog = 2131494688;

    public static final int video_volume_dialog = 2131494689;

    /**
     * Blank final assigned 2131494704, the highest value in the class: 15 above
     * video_volume_dialog's 2131494689.
     */
    public static final int view_face_bar;

    static {
        // Runs once, when the JVM initializes the class, and assigns each blank final exactly once
        // in the order written. Every blank final declared above must get exactly one assignment
        // here, or compilation fails. A read of one of these fields during this class's own
        // initialization, before its line has run, would see 0.
        act_abs_person_list = 2131492896;
        act_abs_person_list_use_can_refresh_layout = 2131492898;
        act_image_browser = 2131493037;
        act_parent_recycler_frame = 2131493111;
        act_video_record = 2131493241;
        activity_capture = 2131493296;
        book_reading_toast = 2131493382;
        bottom_im_bar = 2131493383;
        calendar_item = 2131493392;
        cus_collapsible_textview = 2131493403;
        cus_contact_logo = 2131493404;
        cus_fame_layout = 2131493409;
        cus_item_selectlist_layout = 2131493428;
        cus_label_view_item = 2131493429;
        cus_list_menu_dialog = 2131493433;
        cus_list_menu_dialog_item = 2131493434;
        cus_list_menu_dialog_item_subhead = 2131493435;
        cus_multi_select_dialog = 2131493439;
        cus_picture_preview = 2131493442;
        cus_picture_selector = 2131493447;
        cus_slide_topbar_view = 2131493454;
        cus_voice_seekbar_view = 2131493461;
        cus_voice_seekbar_view_for_active = 2131493462;
        default_video_view_layout = 2131493467;
        dialog_pickerview_custom = 2131493513;
        dialog_pickerview_default = 2131493514;
        drag_item_recycler_view = 2131493538;
        edit_act = 2131493539;
        fixed_swipebacklayout = 2131493577;
        im_edit_panel = 2131493693;
        im_layout_panel_item = 2131493754;
        im_smiley_item_1 = 2131493756;
        im_smiley_item_2 = 2131493757;
        im_smiley_item_3 = 2131493758;
        item_cus_popup_window_like_wechat = 2131493852;
        item_cus_simple_fragment_photo = 2131493853;
        item_image_gallery = 2131493975;
        item_multiple_praise_person_info = 2131494008;
        item_normal_person_layout = 2131494021;
        layout_auto_hidden_indicator_node = 2131494232;
        layout_auto_size_name_and_relation_degree = 2131494233;
        layout_basepickerview = 2131494234;
        layout_classic_refresh = 2131494242;
        layout_color_bg = 2131494245;
        // The two can_refresh_layout values, 2131494263 and 2131494264, are adjacent. Each lies
        // below layout_cus_editable's 2131494275, matching the declaration order above.
        layout_cus_can_refresh_layout = 2131494263;
        layout_cus_can_refresh_layout_use_parent_recycler_view = 2131494264;
        layout_cus_editable = 2131494275;
        layout_cus_linear_selector = 2131494289;
        layout_cus_linear_selector_node = 2131494290;
        layout_cus_linear_selector_node_for_chat_group = 2131494291;
        layout_cus_marquee_for_im_list_view = 2131494294;
        layout_cus_marquee_for_single_chat_im_view = 2131494295;
        layout_cus_person_logo = 2131494302;
        layout_cus_popup_window_audio = 2131494307;
        layout_cus_popup_window_for_multiple_praise = 2131494308;
        layout_cus_popup_window_like_wechat = 2131494309;
        layout_cus_setting_bar = 2131494314;
        layout_cus_top_selection_pager = 2131494321;
        layout_google_refresh = 2131494351;
        layout_icon_round_corner_progress_bar = 2131494383;
        layout_im_voice_input_button = 2131494388;
        layout_item_category = 2131494392;
        layout_item_text = 2131494393;
        layout_multi_logo_like_wechat = 2131494404;
        layout_multi_logo_new = 2131494405;
        layout_public_empty_view = 2131494420;
        layout_public_im_bottom_bar_header = 2131494422;
        layout_quick_side_bar_bubble = 2131494426;
        layout_rotate_refresh = 2131494439;
        layout_round_corner_progress_bar = 2131494440;
        layout_sample_cus_view = 2131494442;
        layout_text_round_corner_progress_bar = 2131494477;
        layout_top_msg_bar = 2131494480;
        layout_unread_im_counter = 2131494492;
        layout_yalantis_refresh = 2131494508;
        login_item_textview = 2131494514;
        lx_dialog = 2131494520;
        lx_dialog_deprecated = 2131494521;
        lx_dialog_location = 2131494522;
        lx_dialog_password = 2131494523;
        lx_progressdialog = 2131494525;
        // These two fill 2131494590 and 2131494591 inside the run that started at 2131494527.
        // Changing either breaks the one-step pattern that the inline neighbours rely on.
        pickerview_options = 2131494590;
        pickerview_time = 2131494591;
        picture_album_folder_item = 2131494594;
        picture_audio_dialog = 2131494596;
        picture_empty = 2131494598;
        picture_selector_gv_filter_image = 2131494604;
        popup_face = 2131494608;
        pullrefresh_header_horizontal = 2131494618;
        pullrefresh_header_vertical = 2131494619;
        pullrefresh_recycler_default_footer = 2131494621;
        sample_frag = 2131494631;
        selecttext_item_select_text_pop = 2131494645;
        selecttext_pop_operate = 2131494646;
        side_gift_icon = 2131494647;
        topbar_include_custom_selection_bar_layout = 2131494672;
        topbar_layout = 2131494673;
        // Last assignment and the largest number in the class. A new blank final needs both a
        // declaration above and one line in this block.
        view_face_bar = 2131494704;
    }
}
