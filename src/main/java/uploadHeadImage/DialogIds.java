package uploadHeadImage;

import com.calnonia.ismpbc.R;

/**
 * View ids of the custom dialog layout.
 */
public final class DialogIds {
    public static final int box_custom = R.id.box_custom;

    private DialogIds() {
    }
}
