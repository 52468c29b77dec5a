package app.res2;

import com.calnonia.ismpbc.R;

/**
 * String resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class ResStrings {

    public static final int authorities_im = R.string.authorities_im;
    public static final int photos_wall_menu_title_take_photo = R.string.photos_wall_menu_title_take_photo;
    public static final int photos_wall_menu_title_take_photo_from_local = R.string.photos_wall_menu_title_take_photo_from_local;
    public static final int share_to_sms = R.string.share_to_sms;

    private ResStrings() {
    }
}
