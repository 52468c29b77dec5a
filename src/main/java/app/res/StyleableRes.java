/*
 * Holds the styleable arrays and attribute indices of the app's R class for custom views that read
 * their XML attributes. A view passes an int[] field to obtainStyledAttributes, and the int fields
 * with the same prefix are positions in the TypedArray that call returns.
 */
package app.res;

import com.calnonia.ismpbc.R;

/**
 * Styleable resource ids under the names this package uses. Each field names the R value it
 * stands for: the attribute arrays and indices that aapt2 generated from values/attrs.xml.
 */
public final class StyleableRes {

    /**
     * The array field refers to the same array object as R, not a copy, so writing into it would
     * change R's array as well; treat it as read-only.
     */
    public static final int[] CusDashLineView = R.styleable.CusDashLineView;
    /**
     * Index constants are positions within the array of their own prefix. For example,
     * CusDashLineView_mode only means something against a TypedArray obtained with
     * CusDashLineView; used with another array it reads an unrelated attribute.
     */
    public static final int CusDashLineView_bg_color = R.styleable.CusDashLineView_bg_color;
    public static final int CusDashLineView_crossPositionY = R.styleable.CusDashLineView_crossPositionY;
    public static final int CusDashLineView_hollow_width = R.styleable.CusDashLineView_hollow_width;
    public static final int CusDashLineView_mode = R.styleable.CusDashLineView_mode;
    public static final int CusDashLineView_offset = R.styleable.CusDashLineView_offset;
    public static final int CusDashLineView_solid_color = R.styleable.CusDashLineView_solid_color;
    public static final int CusDashLineView_solid_width = R.styleable.CusDashLineView_solid_width;
    public static final int[] CusMeasureSizeFromTailLayout = R.styleable.CusMeasureSizeFromTailLayout;
    public static final int CusMeasureSizeFromTailLayout_gravity_rule = R.styleable.CusMeasureSizeFromTailLayout_gravity_rule;
    public static final int CusMeasureSizeFromTailLayout_wrapContent_rule = R.styleable.CusMeasureSizeFromTailLayout_wrapContent_rule;
    public static final int[] CusPersonLogoView = R.styleable.CusPersonLogoView;
    public static final int CusPersonLogoView_borderWidth = R.styleable.CusPersonLogoView_borderWidth;
    public static final int CusPersonLogoView_showBorder = R.styleable.CusPersonLogoView_showBorder;
    public static final int CusPersonLogoView_useBigBorder = R.styleable.CusPersonLogoView_useBigBorder;
    public static final int CusPersonLogoView_useHardwareAccelerate = R.styleable.CusPersonLogoView_useHardwareAccelerate;
    public static final int CusPersonLogoView_useSmallBorder = R.styleable.CusPersonLogoView_useSmallBorder;
    public static final int[] CustomSelectionBar = R.styleable.CustomSelectionBar;
    public static final int CustomSelectionBar_leftButtonName = R.styleable.CustomSelectionBar_leftButtonName;
    public static final int CustomSelectionBar_ratioFixed = R.styleable.CustomSelectionBar_ratioFixed;
    public static final int CustomSelectionBar_rightButtonName = R.styleable.CustomSelectionBar_rightButtonName;
    public static final int CustomTheme_gifMoviewViewStyle = R.styleable.CustomTheme_gifMoviewViewStyle;
    public static final int[] GifMoviewView = R.styleable.GifMoviewView;
    public static final int GifMoviewView_gif = R.styleable.GifMoviewView_gif;
    public static final int GifMoviewView_paused = R.styleable.GifMoviewView_paused;
    /**
     * The TypedArray getter used with ratio or isFitInside has to match the format declared for
     * that attribute in attrs.xml, or the read falls back to the default passed in.
     */
    public static final int[] SquareRelativeLayoutRatio = R.styleable.SquareRelativeLayoutRatio;
    public static final int SquareRelativeLayoutRatio_isFitInside = R.styleable.SquareRelativeLayoutRatio_isFitInside;
    public static final int SquareRelativeLayoutRatio_ratio = R.styleable.SquareRelativeLayoutRatio_ratio;

    /**
     * Private so the class is never constructed.
     */
    private StyleableRes() {
    }
}
