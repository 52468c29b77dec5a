/*
 * Holds drawable ids taken from the app's R class, under the same names, as static fields of a
 * class that is never constructed. Each field has the same int as the R field it names and reads
 * it once, at class initialisation. A caller takes an id from here and turns it into an image
 * itself.
 */
package app.res;

import com.calnonia.ismpbc.R;

/**
 * Drawable resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class DrawableRes {

    /**
     * The value is only the resource id, not a loaded image; getting a Drawable from it needs a
     * Resources or Context lookup by the receiver.
     */
    public static final int app_default_search_logo_false_new = R.drawable.app_default_search_logo_false_new;
    /**
     * audio_lock, audio_unlock and im_voice_bg come in plain and _dark_theme forms. The two forms
     * are separate ids with no numeric relation, so picking the dark variant means naming its own
     * field; adding an offset to the plain id does not reach it.
     */
    public static final int audio_lock = R.drawable.audio_lock;
    public static final int audio_lock_dark_theme = R.drawable.audio_lock_dark_theme;
    public static final int audio_recorder_dialog_icon_lock_on = R.drawable.audio_recorder_dialog_icon_lock_on;
    public static final int audio_unlock = R.drawable.audio_unlock;
    public static final int audio_unlock_dark_theme = R.drawable.audio_unlock_dark_theme;
    /**
     * The four slide-button fields form left/right, selected/unselected pairs. Their spellings
     * (selected3, unselect3, select3) differ and must stay exactly as written, because each has to
     * match its R field by name.
     */
    public static final int btn_hon_slide_left_selected3 = R.drawable.btn_hon_slide_left_selected3;
    public static final int btn_hon_slide_left_unselect3 = R.drawable.btn_hon_slide_left_unselect3;
    public static final int btn_hon_slide_right_select3 = R.drawable.btn_hon_slide_right_select3;
    public static final int btn_hon_slide_right_unselect3 = R.drawable.btn_hon_slide_right_unselect3;
    public static final int colorful_rect = R.drawable.colorful_rect;
    /**
     * The contact_logo_cover fields come in _big and _small forms for each role, and each size is
     * its own id. A caller choosing by size must name the right field.
     */
    public static final int contact_logo_circle_stable_friend = R.drawable.contact_logo_circle_stable_friend;
    public static final int contact_logo_cover_group_creator_big = R.drawable.contact_logo_cover_group_creator_big;
    public static final int contact_logo_cover_group_creator_small = R.drawable.contact_logo_cover_group_creator_small;
    public static final int contact_logo_cover_watch_room_creator_big = R.drawable.contact_logo_cover_watch_room_creator_big;
    public static final int contact_logo_cover_watch_room_creator_small = R.drawable.contact_logo_cover_watch_room_creator_small;
    public static final int contact_logo_cover_watch_room_manager_big = R.drawable.contact_logo_cover_watch_room_manager_big;
    public static final int contact_logo_cover_watch_room_manager_small = R.drawable.contact_logo_cover_watch_room_manager_small;
    /**
     * The four contact_type fields are independent ids. Code that maps a contact state to one of
     * them decides the mapping itself, since nothing here links them.
     */
    public static final int contact_type_addable = R.drawable.contact_type_addable;
    public static final int contact_type_black = R.drawable.contact_type_black;
    public static final int contact_type_invitable = R.drawable.contact_type_invitable;
    public static final int contact_type_like_each_other = R.drawable.contact_type_like_each_other;
    public static final int cus_round_ef6f63_50p_5dp = R.drawable.cus_round_ef6f63_50p_5dp;
    public static final int default_boy = R.drawable.default_boy;
    public static final int head_default_group_bg = R.drawable.head_default_group_bg;
    /**
     * The icon_praise series here holds levels 1 and 3 through 7. Each level has a plain, _middle
     * and _small form, and level 7 also has _gray. A table or switch built over levels can only
     * use the combinations listed.
     */
    public static final int icon_praise_1 = R.drawable.icon_praise_1;
    public static final int icon_praise_1_middle = R.drawable.icon_praise_1_middle;
    public static final int icon_praise_1_small = R.drawable.icon_praise_1_small;
    public static final int icon_praise_3 = R.drawable.icon_praise_3;
    public static final int icon_praise_3_middle = R.drawable.icon_praise_3_middle;
    public static final int icon_praise_3_small = R.drawable.icon_praise_3_small;
    public static final int icon_praise_4 = R.drawable.icon_praise_4;
    public static final int icon_praise_4_middle = R.drawable.icon_praise_4_middle;
    public static final int icon_praise_4_small = R.drawable.icon_praise_4_small;
    public static final int icon_praise_5 = R.drawable.icon_praise_5;
    public static final int icon_praise_5_middle = R.drawable.icon_praise_5_middle;
    public static final int icon_praise_5_small = R.drawable.icon_praise_5_small;
    public static final int icon_praise_6 = R.drawable.icon_praise_6;
    public static final int icon_praise_6_middle = R.drawable.icon_praise_6_middle;
    public static final int icon_praise_6_small = R.drawable.icon_praise_6_small;
    public static final int icon_praise_7 = R.drawable.icon_praise_7;
    public static final int icon_praise_7_gray = R.drawable.icon_praise_7_gray;
    public static final int icon_praise_7_middle = R.drawable.icon_praise_7_middle;
    public static final int icon_praise_7_small = R.drawable.icon_praise_7_small;
    public static final int icon_share_account_praise = R.drawable.icon_share_account_praise;
    public static final int im_page_top_selector_index_arrow = R.drawable.im_page_top_selector_index_arrow;
    public static final int im_page_top_selector_index_no_arrow = R.drawable.im_page_top_selector_index_no_arrow;
    /**
     * Normal and pressed backgrounds are separate ids, each again with a dark-theme form, so a
     * pressed-state choice and a theme choice are made independently.
     */
    public static final int im_voice_bg_nor = R.drawable.im_voice_bg_nor;
    public static final int im_voice_bg_nor_dark_theme = R.drawable.im_voice_bg_nor_dark_theme;
    public static final int im_voice_bg_pressed = R.drawable.im_voice_bg_pressed;
    public static final int im_voice_bg_pressed_dark_theme = R.drawable.im_voice_bg_pressed_dark_theme;
    public static final int img_audio_cancel = R.drawable.img_audio_cancel;
    public static final int img_audio_to_short = R.drawable.img_audio_to_short;
    /**
     * loading and loading_icon are two distinct resources, not one id under two names.
     */
    public static final int loading = R.drawable.loading;
    public static final int loading_icon = R.drawable.loading_icon;
    public static final int p_count_gray = R.drawable.p_count_gray;
    public static final int p_no_count_gray_stroke_with_offset = R.drawable.p_no_count_gray_stroke_with_offset;
    public static final int public_custom_label_layout_body_add_flag = R.drawable.public_custom_label_layout_body_add_flag;
    public static final int public_search_edit_bg_gray = R.drawable.public_search_edit_bg_gray;
    public static final int round_rect_gray8_r_5dp = R.drawable.round_rect_gray8_r_5dp;
    public static final int selector_im_edit_panel_collect_white = R.drawable.selector_im_edit_panel_collect_white;
    public static final int selector_im_edit_panel_delete_white = R.drawable.selector_im_edit_panel_delete_white;
    public static final int selector_im_edit_panel_transmit_white = R.drawable.selector_im_edit_panel_transmit_white;
    public static final int special_friend_star_symbol = R.drawable.special_friend_star_symbol;

    /**
     * Private so the class is only ever used through its static ids.
     */
    private DrawableRes() {
    }
}
