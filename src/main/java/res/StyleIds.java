package res;

import com.calnonia.ismpbc.R;

/**
 * Style resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class StyleIds {

    public static final int DialogMenu_STYLE = R.style.DialogMenu_STYLE;
    public static final int share_menu_animstyle = R.style.share_menu_animstyle;
    public static final int transparentFrameWindowStyle = R.style.transparentFrameWindowStyle;

    private StyleIds() {
    }
}
