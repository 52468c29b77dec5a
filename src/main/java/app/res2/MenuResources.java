/*
 * Holds menu resource identifiers. image_menu_gallery is set in the static block, so it is not a
 * compile-time constant.
 */
package app.res2;

/**
 * Menu resource identifiers.
 */
public final class MenuResources {
    public static final int edit_options = 0x7f0d0000;
    public static final int image_menu_gallery;
    public static final int select_options = 0x7f0d0002;
    public static final int ucrop_menu_activity = 0x7f0d0003;

    static {
        image_menu_gallery = 0x7f0d0001;
    }
}
