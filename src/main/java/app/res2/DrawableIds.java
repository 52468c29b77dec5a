/*
 * Holds a second set of drawable ids from the app's R class as static fields of a class that is
 * never constructed. Each field copies its R value at class initialisation. Where a name also
 * appears in the other drawable holder, both read the same R field and so hold the same int.
 */
package app.res2;

import com.calnonia.ismpbc.R;

/**
 * Drawable resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class DrawableIds {

    /**
     * app_default_search_logo and app_default_search_logo_false are distinct ids. Together with
     * app_default_search_logo_false_new in the other holder, they are three separate resources,
     * not variants of one.
     */
    public static final int app_default_search_logo = R.drawable.app_default_search_logo;
    public static final int app_default_search_logo_false = R.drawable.app_default_search_logo_false;
    public static final int btn_del_search = R.drawable.btn_del_search;
    /**
     * These _small_circle fields are ids of their own, different from the _small fields of the
     * same role in the other holder. Switching between the two forms means switching fields.
     */
    public static final int contact_logo_cover_watch_room_creator_small_circle = R.drawable.contact_logo_cover_watch_room_creator_small_circle;
    public static final int contact_logo_cover_watch_room_manager_small_circle = R.drawable.contact_logo_cover_watch_room_manager_small_circle;
    /**
     * Also present in the other drawable holder; both fields read
     * R.drawable.contact_type_invitable, so comparing ids from either holder gives equality.
     */
    public static final int contact_type_invitable = R.drawable.contact_type_invitable;
    public static final int friends_sends_pictures_no = R.drawable.friends_sends_pictures_no;
    public static final int ic_preference_middle = R.drawable.ic_preference_middle;
    public static final int icon_face_add_custom = R.drawable.icon_face_add_custom;
    public static final int icon_gray_white_add = R.drawable.icon_gray_white_add;
    public static final int icon_gray_white_delete = R.drawable.icon_gray_white_delete;
    public static final int icon_image_gif = R.drawable.icon_image_gif;
    public static final int icon_image_long = R.drawable.icon_image_long;
    /**
     * icon_location_checked and icon_location_unckeced form a checked/unchecked pair. The second
     * name must stay spelled as it is, since it has to match its R field exactly.
     */
    public static final int icon_location_checked = R.drawable.icon_location_checked;
    public static final int icon_location_unckeced = R.drawable.icon_location_unckeced;
    public static final int icon_map_back = R.drawable.icon_map_back;
    public static final int icon_reputation_down_grade = R.drawable.icon_reputation_down_grade;
    public static final int icon_reputation_up_grade = R.drawable.icon_reputation_up_grade;
    public static final int icon_search = R.drawable.icon_search;
    public static final int icon_set_category_chosen = R.drawable.icon_set_category_chosen;
    public static final int icon_share_article_copy_link = R.drawable.icon_share_article_copy_link;
    public static final int icon_share_article_refresh = R.drawable.icon_share_article_refresh;
    /**
     * Selected and unselected check-box images are two ids. A view showing the check state swaps
     * between them rather than deriving one from the other.
     */
    public static final int im_check_box_select = R.drawable.im_check_box_select;
    public static final int im_check_box_unselect = R.drawable.im_check_box_unselect;
    public static final int im_comment_hide_name_logo = R.drawable.im_comment_hide_name_logo;
    public static final int im_send_error_icon = R.drawable.im_send_error_icon;
    /**
     * The key_word_pic fields are a set of ten independent ids. Code that maps a word to one of
     * them keeps that mapping itself, since nothing here orders or groups them.
     */
    public static final int key_word_pic_2_hearts = R.drawable.key_word_pic_2_hearts;
    public static final int key_word_pic_big_heart = R.drawable.key_word_pic_big_heart;
    public static final int key_word_pic_cash = R.drawable.key_word_pic_cash;
    public static final int key_word_pic_congratulation = R.drawable.key_word_pic_congratulation;
    public static final int key_word_pic_flower = R.drawable.key_word_pic_flower;
    public static final int key_word_pic_gift = R.drawable.key_word_pic_gift;
    public static final int key_word_pic_kiss = R.drawable.key_word_pic_kiss;
    public static final int key_word_pic_money = R.drawable.key_word_pic_money;
    public static final int key_word_pic_pill = R.drawable.key_word_pic_pill;
    public static final int key_word_pic_ring = R.drawable.key_word_pic_ring;
    public static final int keyboard_delete_img = R.drawable.keyboard_delete_img;
    /**
     * The share_dialog_icon set includes a best/unbest pair, so a toggle between the two states
     * names both fields.
     */
    public static final int share_dialog_icon_best = R.drawable.share_dialog_icon_best;
    public static final int share_dialog_icon_collect = R.drawable.share_dialog_icon_collect;
    public static final int share_dialog_icon_delete = R.drawable.share_dialog_icon_delete;
    public static final int share_dialog_icon_more_person = R.drawable.share_dialog_icon_more_person;
    public static final int share_dialog_icon_report = R.drawable.share_dialog_icon_report;
    public static final int share_dialog_icon_save = R.drawable.share_dialog_icon_save;
    public static final int share_dialog_icon_unbest = R.drawable.share_dialog_icon_unbest;
    public static final int take_photo = R.drawable.take_photo;
    public static final int template_custom_bg = R.drawable.template_custom_bg;
    public static final int template_fixed_bg = R.drawable.template_fixed_bg;

    /**
     * Private so only the static ids are used.
     */
    private DrawableIds() {
    }
}
