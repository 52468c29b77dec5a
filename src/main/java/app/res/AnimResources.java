/*
 * Maps animation names to fixed integer IDs, held as public static final int fields. Most fields
 * get their value inline, which makes them compile-time constants that other classes copy in when
 * they compile and may use as switch case labels. The rest are blank finals assigned once in the
 * static initializer at the end. Those are read at run time, need the class to be initialized
 * first, and cannot serve as case labels. Values rise with declaration order but skip some
 * numbers.
 */
package app.res;

/**
 * 动画资源 ID
 * */
public final class AnimResources {

    /**
     * Lowest ID in the table. Every later entry is larger, so sorting the fields by value gives
     * their declaration order.
     */
    public static final int blankAnim = 2130771968;
    /**
     * Blank final whose value, 2130771969, comes from the static block. It sits one above
     * blankAnim, so the two fill the first two IDs of the sequence.
     */
    public static final int emptyAnim;
    public static final int abc_fade_in = 2130771970;
    public static final int abc_fade_out = 2130771971;
    public static final int abc_grow_fade_in_from_bottom = 2130771972;
    public static final int abc_popup_enter = 2130771973;
    public static final int abc_popup_exit = 2130771974;
    public static final int abc_shrink_fade_out_from_bottom = 2130771975;
    public static final int abc_slide_in_bottom = 2130771976;
    public static final int abc_slide_in_top = 2130771977;
    public static final int abc_slide_out_bottom = 2130771978;
    public static final int abc_slide_out_top = 2130771979;
    public static final int abc_tooltip_enter = 2130771980;
    public static final int abc_tooltip_exit = 2130771981;
    /**
     * Interpolator names take their IDs from the same rising sequence as the animation names
     * around them.
     */
    public static final int accelerate_interpolator = 2130771982;
    public static final int act_fade_in = 2130771983;
    public static final int act_fade_out = 2130771984;
    public static final int alpha_exit = 2130771985;
    public static final int alpha_left_in = 2130771986;
    public static final int alpha_left_out = 2130771987;
    public static final int alpha_right_in = 2130771988;
    public static final int alpha_right_out = 2130771989;
    /**
     * These two blank finals are set in the static block to 2130771993 and 2130771994. Since
     * alpha_right_out ends at 2130771989, the three values between are used by no field.
     */
    public static final int anim_guide_alpha_in;
    public static final int anim_guide_alpha_out;
    public static final int anim_none = 2130771995;
    public static final int anim_pushlist = 2130771996;
    public static final int bottom_enter = 2130771997;
    public static final int bottom_exit = 2130771998;
    public static final int bottom_menu_enter = 2130771999;
    public static final int bottom_menu_exit = 2130772000;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130772001;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130772002;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130772003;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130772004;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130772005;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130772006;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130772007;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772008;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772009;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772010;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772011;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772012;
    public static final int cus_red_point_explode;
    public static final int decelerate_interpolator = 2130772014;
    public static final int design_bottom_sheet_slide_in = 2130772015;
    public static final int design_bottom_sheet_slide_out = 2130772016;
    public static final int design_snackbar_in = 2130772017;
    public static final int design_snackbar_out = 2130772018;
    public static final int dialog_anim_default_enter = 2130772019;
    public static final int dialog_anim_default_exit = 2130772020;
    public static final int dialog_enter = 2130772021;
    public static final int dialog_exit = 2130772022;
    /**
     * Gap: dialog_exit is 2130772022 and down_out is 2130772025, so 2130772023 and 2130772024
     * belong to no field. One ID cannot be derived from another by adding an offset.
     */
    public static final int down_out = 2130772025;
    public static final int enter_ios_anim = 2130772026;
    public static final int exit_ios_anim = 2130772027;
    public static final int fade_in = 2130772034;
    public static final int fade_out = 2130772035;
    /**
     * left_in and left_out jump from fade_out's 2130772035 to 2130772040 and 2130772041, both
     * assigned in the static block.
     */
    public static final int left_in;
    public static final int left_out;
    public static final int modal_in;
    /**
     * modal_out is an inline constant while its partner modal_in, 2130772042, is a blank final, so
     * of the two only modal_out can be a switch case label.
     */
    public static final int modal_out = 2130772043;
    public static final int mtrl_bottom_sheet_slide_in = 2130772044;
    public static final int mtrl_bottom_sheet_slide_out = 2130772045;
    public static final int mtrl_card_lowers_interpolator = 2130772046;
    public static final int notification_enter_anim = 2130772047;
    public static final int notification_exit_anim = 2130772048;
    public static final int photo_album_dismiss = 2130772049;
    public static final int photo_album_show = 2130772050;
    public static final int photo_anticipate_interpolator = 2130772051;
    public static final int photo_overshoot_interpolator = 2130772052;
    public static final int pickerview_dialog_scale_in = 2130772053;
    public static final int pickerview_dialog_scale_out = 2130772054;
    public static final int pickerview_slide_in_bottom;
    public static final int pickerview_slide_out_bottom;
    public static final int pop_from_bottom_anim_in = 2130772057;
    public static final int pop_from_bottom_anim_out = 2130772058;
    public static final int right_in;
    public static final int right_out;
    public static final int rotate_down;
    public static final int rotate_up;
    public static final int settingswindow_in_anim = 2130772067;
    public static final int settingswindow_out_anim = 2130772068;
    /**
     * Blank finals that the static block sets to 2130772069 through 2130772073, between
     * settingswindow_out_anim and top_menu_enter.
     */
    public static final int singlelineloading;
    public static final int slide_in_from_bottom;
    public static final int slide_in_from_top;
    public static final int slide_out_to_bottom;
    public static final int slide_out_to_top;
    public static final int top_menu_enter = 2130772076;
    public static final int top_menu_exit = 2130772077;
    public static final int ucrop_close = 2130772078;
    public static final int ucrop_loader_circle_path = 2130772079;
    public static final int ucrop_loader_circle_scale = 2130772080;
    /**
     * Highest ID in the table, 2130772081.
     */
    public static final int up_in = 2130772081;

    static {
        // Runs once when the class is initialized, before any blank final can be read. Each blank
        // final must be assigned exactly once here or the class does not compile.
        emptyAnim = 2130771969;
        anim_guide_alpha_in = 2130771993;
        anim_guide_alpha_out = 2130771994;
        cus_red_point_explode = 2130772013;
        left_in = 2130772040;
        left_out = 2130772041;
        modal_in = 2130772042;
        pickerview_slide_in_bottom = 2130772055;
        pickerview_slide_out_bottom = 2130772056;
        right_in = 2130772063;
        right_out = 2130772064;
        rotate_down = 2130772065;
        rotate_up = 2130772066;
        singlelineloading = 2130772069;
        slide_in_from_bottom = 2130772070;
        slide_in_from_top = 2130772071;
        slide_out_to_bottom = 2130772072;
        slide_out_to_top = 2130772073;
    }
}
