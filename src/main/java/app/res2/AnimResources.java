/*
 * Holds animation resource identifiers as int constants. Most are initialized inline, which makes
 * them compile-time constants that are copied into any class using them. Three are blank finals
 * assigned in the static block, so they are read from this class at run time. No two names share a
 * value, and the values rise with the alphabetical order of the names, from a3 at 0x7f010000 to
 * up_in at 0x7f010071.
 */
package app.res2;

/**
 * Anim resource identifiers.
 */
public final class AnimResources {
    /**
     * anim_guide_alpha_in and anim_guide_alpha_out are adjacent, at 0x7f010019 and 0x7f01001a, but
     * only the first is an inline constant; the second is set in the static block.
     */
    public static final int anim_guide_alpha_in = 0x7f010019;
    /**
     * A blank final: the static block must assign it exactly once, or the class does not compile.
     * Because it is not a constant variable, it cannot be a case label in a switch statement,
     * unlike its inline neighbours.
     */
    public static final int anim_guide_alpha_out;
    public static final int anim_none = 0x7f01001b;
    public static final int anim_pushlist = 0x7f01001c;
    public static final int ucrop_close = 0x7f01006e;
    public static final int abc_fade_in = 0x7f010002;
    public static final int abc_fade_out = 0x7f010003;
    public static final int act_fade_in = 0x7f01000f;
    public static final int up_in = 0x7f010071;
    public static final int modal_out = 0x7f01004b;
    public static final int cus_red_point_explode = 0x7f01002d;
    public static final int modal_in = 0x7f01004a;
    public static final int bottom_menu_exit = 0x7f010020;
    public static final int singlelineloading = 0x7f010065;
    public static final int dialog_enter = 0x7f010035;
    /**
     * push_bottom_in and push_bottom_out are also blank finals, assigned 0x7f01005d and 0x7f01005e
     * below. A switch over animation ids can use anim_none as a case label, but not these two.
     */
    public static final int push_bottom_in;
    public static final int push_bottom_out;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010027;
    public static final int dialog_exit = 0x7f010036;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010004;
    public static final int abc_slide_out_top = 0x7f01000b;
    public static final int slide_in_from_bottom = 0x7f010066;
    public static final int fade_out = 0x7f010043;
    public static final int right_in = 0x7f01005f;
    public static final int abc_slide_in_top = 0x7f010009;
    public static final int bottom_menu_enter = 0x7f01001f;
    public static final int abc_popup_exit = 0x7f010006;
    public static final int pop_from_bottom_anim_in = 0x7f010059;
    public static final int pop_from_bottom_anim_out = 0x7f01005a;
    public static final int rotate_down = 0x7f010061;
    public static final int rotate_up = 0x7f010062;
    public static final int dialog_anim_default_exit = 0x7f010034;
    public static final int image_fade_out = 0x7f010047;
    public static final int image_fade_in = 0x7f010046;
    public static final int left_in = 0x7f010048;
    public static final int image_dialog_enter = 0x7f010044;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010007;
    public static final int slide_out_to_top = 0x7f010069;
    public static final int act_fade_out = 0x7f010010;
    public static final int abc_slide_out_bottom = 0x7f01000a;
    public static final int photo_album_show = 0x7f010052;
    public static final int slide_out_to_bottom = 0x7f010068;
    public static final int settingswindow_out_anim = 0x7f010064;
    public static final int slide_in_from_top = 0x7f010067;
    public static final int top_menu_exit = 0x7f01006d;
    public static final int right_out = 0x7f010060;
    public static final int abc_slide_in_bottom = 0x7f010008;
    public static final int abc_popup_enter = 0x7f010005;
    public static final int top_menu_enter = 0x7f01006c;
    public static final int image_dialog_exit = 0x7f010045;
    public static final int dialog_anim_default_enter = 0x7f010033;
    public static final int photo_anticipate_interpolator = 0x7f010053;
    public static final int settingswindow_in_anim = 0x7f010063;
    public static final int left_out = 0x7f010049;
    public static final int abc_tooltip_exit = 0x7f01000d;
    public static final int abc_tooltip_enter = 0x7f01000c;
    public static final int photo_album_dismiss = 0x7f010051;
    public static final int photo_overshoot_interpolator = 0x7f010054;
    public static final int enter_ios_anim = 0x7f01003a;
    public static final int bottom_enter = 0x7f01001d;
    public static final int exit_ios_anim = 0x7f01003b;
    public static final int alpha_exit = 0x7f010011;
    /**
     * a3 holds the lowest value in the class and a5 the next one. The order by name starts here,
     * even though the declarations are not listed in sorted order.
     */
    public static final int a3 = 0x7f010000;
    public static final int a5 = 0x7f010001;
    public static final int accelerate_interpolator = 0x7f01000e;
    public static final int alpha_left_in = 0x7f010012;
    public static final int alpha_left_out = 0x7f010013;
    public static final int alpha_right_in = 0x7f010014;
    public static final int alpha_right_out = 0x7f010015;
    public static final int bottom_exit = 0x7f01001e;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010021;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010022;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010023;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010024;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010025;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010026;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010028;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010029;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01002a;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01002b;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01002c;
    public static final int decelerate_interpolator = 0x7f01002e;
    public static final int design_bottom_sheet_slide_in = 0x7f01002f;
    public static final int design_bottom_sheet_slide_out = 0x7f010030;
    public static final int design_snackbar_in = 0x7f010031;
    public static final int design_snackbar_out = 0x7f010032;
    public static final int down_out = 0x7f010039;
    public static final int fade_in = 0x7f010042;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01004c;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01004d;
    public static final int mtrl_card_lowers_interpolator = 0x7f01004e;
    public static final int notification_enter_anim = 0x7f01004f;
    public static final int notification_exit_anim = 0x7f010050;
    public static final int pickerview_dialog_scale_in = 0x7f010055;
    public static final int pickerview_dialog_scale_out = 0x7f010056;
    public static final int pickerview_slide_in_bottom = 0x7f010057;
    public static final int pickerview_slide_out_bottom = 0x7f010058;
    public static final int toast_enter = 0x7f01006a;
    public static final int toast_exit = 0x7f01006b;
    public static final int ucrop_loader_circle_path = 0x7f01006f;
    /**
     * ucrop_loader_circle_scale, at 0x7f010070, is one below up_in. A new entry needs a value not
     * already used here, or two names could not be told apart.
     */
    public static final int ucrop_loader_circle_scale = 0x7f010070;

    static {
        // Runs once, when the class is initialized. Java's definite-assignment rules require each
        // blank final above to be assigned here exactly once, so deleting a line or adding a
        // second assignment is a compile error.
        anim_guide_alpha_out = 0x7f01001a;
        push_bottom_in = 0x7f01005d;
        push_bottom_out = 0x7f01005e;
    }
}
