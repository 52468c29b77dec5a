/*
 * Holds array resource identifiers as int constants. Five of them are blank finals set in the
 * static block, so unlike the inline ones they are not compile-time constants and cannot be switch
 * case labels.
 */
package app.res2;

/**
 * Array resource identifiers.
 */
public final class ArrayResources {
    public static final int change_voice = 0x7f030005;
    public static final int date;
    public static final int left_drawer_names_icons = 0x7f030007;
    public static final int left_drawer_names_title = 0x7f030008;
    public static final int need_full = 0x7f030009;
    public static final int share_icons_al = 0x7f03000c;
    public static final int share_icons_all;
    public static final int share_icons_for_article;
    public static final int share_icons_for_group_all = 0x7f03000f;
    public static final int share_icons_one = 0x7f030010;
    public static final int share_names_al = 0x7f030011;
    public static final int share_names_all;
    public static final int share_names_article;
    public static final int share_names_for_group_all = 0x7f030014;
    public static final int share_names_one = 0x7f030015;
    public static final int velocity = 0x7f030016;

    static {
        // Assigns each blank final exactly once, as Java requires. For example, share_icons_all
        // gets 0x7f03000d and share_names_all gets 0x7f030012.
        date = 0x7f030006;
        share_icons_all = 0x7f03000d;
        share_icons_for_article = 0x7f03000e;
        share_names_all = 0x7f030012;
        share_names_article = 0x7f030013;
    }
}
