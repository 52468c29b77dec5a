package app.res2;

import com.calnonia.ismpbc.R;

/**
 * Colour resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class ColorIds {

    public static final int black = R.color.black;
    public static final int blackzi = R.color.blackzi;
    public static final int public_bg_color_999999 = R.color.public_bg_color_999999;
    public static final int public_bg_ffd559 = R.color.public_bg_ffd559;
    public static final int public_blue_6a70f8 = R.color.public_blue_6a70f8;
    public static final int public_red_fc213c = R.color.public_red_fc213c;
    public static final int public_txt_color_0074cd = R.color.public_txt_color_0074cd;
    public static final int public_txt_color_007aff = R.color.public_txt_color_007aff;
    public static final int public_txt_color_555555 = R.color.public_txt_color_555555;
    public static final int public_txt_color_ff555555 = R.color.public_txt_color_ff555555;
    public static final int text_selector_color = R.color.text_selector_color;
    public static final int transparent = R.color.transparent;
    public static final int white = R.color.white;

    private ColorIds() {
    }
}
