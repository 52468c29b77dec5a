/*
 * Holds colour ids taken from the app's R class as static fields of a class that is never
 * constructed; callers read an id here and pass it wherever a colour resource id is expected.
 */
package app.res;

import com.calnonia.ismpbc.R;

/**
 * Colour resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class ColorRes {

    /**
     * Each field takes its R value once, when the class initialises, so both names carry the same
     * int. Renaming a colour in the resources means changing the right-hand side here, and
     * removing one stops the build at that line. The left-hand names are what callers use, so
     * renaming them touches every caller.
     */
    public static final int black = R.color.black;
    public static final int blackzi = R.color.blackzi;
    public static final int gray3 = R.color.gray3;
    public static final int main_blue = R.color.main_blue;
    public static final int public_bg_color_ef6f63 = R.color.public_bg_color_ef6f63;
    public static final int public_bg_color_yellow_fc962c = R.color.public_bg_color_yellow_fc962c;
    public static final int public_bgd = R.color.public_bgd;
    public static final int public_blue_6a70f8 = R.color.public_blue_6a70f8;
    public static final int public_btn_red_ff6165 = R.color.public_btn_red_ff6165;
    public static final int public_select_normal = R.color.public_select_normal;
    public static final int public_text_167aee = R.color.public_text_167aee;
    public static final int public_txt_color_09c6d2 = R.color.public_txt_color_09c6d2;
    public static final int public_txt_color_101010 = R.color.public_txt_color_101010;
    public static final int public_txt_color_555555 = R.color.public_txt_color_555555;
    public static final int public_txt_color_666666 = R.color.public_txt_color_666666;
    public static final int public_txt_color_777777 = R.color.public_txt_color_777777;
    public static final int public_txt_color_999999 = R.color.public_txt_color_999999;
    public static final int public_txt_color_ECECEC = R.color.public_txt_color_ECECEC;
    public static final int rich_rank_selection_bar_selected = R.color.rich_rank_selection_bar_selected;
    public static final int rich_rank_selection_bar_unselected = R.color.rich_rank_selection_bar_unselected;
    public static final int status_bar_color = R.color.status_bar_color;
    public static final int topbar_selected_text_color = R.color.topbar_selected_text_color;
    public static final int topbar_text_color = R.color.topbar_text_color;
    public static final int transparent = R.color.transparent;

    /**
     * Private so the class stays a holder of static ids and no instance is ever made.
     */
    private ColorRes() {
    }
}
