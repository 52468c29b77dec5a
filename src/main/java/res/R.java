package res;

/**
 * Aliases of com.calnonia.ismpbc.R for the resources this package's views read. Each field
 * names the R value it stands for.
 */
public final class R {

    public static final class color {
        public static final int black = com.calnonia.ismpbc.R.color.black;
        public static final int public_bg_color_f4f4f4 = com.calnonia.ismpbc.R.color.public_bg_color_f4f4f4;
        public static final int public_txt_color_888888 = com.calnonia.ismpbc.R.color.public_txt_color_888888;
        public static final int transparent = com.calnonia.ismpbc.R.color.transparent;

        private color() {
        }
    }

    public static final class drawable {
        public static final int d1 = com.calnonia.ismpbc.R.drawable.d1;
        public static final int d2 = com.calnonia.ismpbc.R.drawable.d2;
        public static final int icon_bottom_down = com.calnonia.ismpbc.R.drawable.icon_bottom_down;
        public static final int icon_face_background = com.calnonia.ismpbc.R.drawable.icon_face_background;
        public static final int im_bottom_more = com.calnonia.ismpbc.R.drawable.im_bottom_more;
        public static final int im_keyboard_input_bg_dark_theme = com.calnonia.ismpbc.R.drawable.im_keyboard_input_bg_dark_theme;
        public static final int im_voice_mode = com.calnonia.ismpbc.R.drawable.im_voice_mode;
        public static final int im_voice_mode_not_allowed = com.calnonia.ismpbc.R.drawable.im_voice_mode_not_allowed;
        public static final int im_voice_mode_white = com.calnonia.ismpbc.R.drawable.im_voice_mode_white;
        public static final int img_keyboard_button = com.calnonia.ismpbc.R.drawable.img_keyboard_button;
        public static final int img_keyboard_button_white = com.calnonia.ismpbc.R.drawable.img_keyboard_button_white;
        public static final int selector_bottomimbar_app_panel_audio_input = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_audio_input;
        public static final int selector_bottomimbar_app_panel_card = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_card;
        public static final int selector_bottomimbar_app_panel_collect = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_collect;
        public static final int selector_bottomimbar_app_panel_create_dynamic = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_create_dynamic;
        public static final int selector_bottomimbar_app_panel_create_new_topic = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_create_new_topic;
        public static final int selector_bottomimbar_app_panel_fast_reply = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_fast_reply;
        public static final int selector_bottomimbar_app_panel_file = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_file;
        public static final int selector_bottomimbar_app_panel_hide_name_enable = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_hide_name_enable;
        public static final int selector_bottomimbar_app_panel_location = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_location;
        public static final int selector_bottomimbar_app_panel_pic = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_pic;
        public static final int selector_bottomimbar_app_panel_pic_from_local = com.calnonia.ismpbc.R.drawable.selector_bottomimbar_app_panel_pic_from_local;
        public static final int selector_face_delete = com.calnonia.ismpbc.R.drawable.selector_face_delete;

        private drawable() {
        }
    }

    public static final class id {
        public static final int IM_Text_BottomLine = com.calnonia.ismpbc.R.id.IM_Text_BottomLine;
        public static final int IM_Text_Edit = com.calnonia.ismpbc.R.id.IM_Text_Edit;
        public static final int IM_Text_Send = com.calnonia.ismpbc.R.id.IM_Text_Send;
        public static final int audio_input_btn_frame = com.calnonia.ismpbc.R.id.audio_input_btn_frame;
        public static final int background = com.calnonia.ismpbc.R.id.background;
        public static final int bottom_bar_quote_close = com.calnonia.ismpbc.R.id.bottom_bar_quote_close;
        public static final int bottom_bar_quote_content = com.calnonia.ismpbc.R.id.bottom_bar_quote_content;
        public static final int bottom_bar_quote_frame = com.calnonia.ismpbc.R.id.bottom_bar_quote_frame;
        public static final int btn_change_voice_cancle = com.calnonia.ismpbc.R.id.btn_change_voice_cancle;
        public static final int btn_change_voice_send = com.calnonia.ismpbc.R.id.btn_change_voice_send;
        public static final int chronometer = com.calnonia.ismpbc.R.id.chronometer;
        public static final int clear_audio_text = com.calnonia.ismpbc.R.id.clear_audio_text;
        public static final int header = com.calnonia.ismpbc.R.id.header;
        public static final int hide_all = com.calnonia.ismpbc.R.id.hide_all;
        public static final int hide_frame = com.calnonia.ismpbc.R.id.hide_frame;
        public static final int hide_voice_input = com.calnonia.ismpbc.R.id.hide_voice_input;
        public static final int icon = com.calnonia.ismpbc.R.id.icon;
        public static final int im_button_face = com.calnonia.ismpbc.R.id.im_button_face;
        public static final int im_button_praise = com.calnonia.ismpbc.R.id.im_button_praise;
        public static final int im_edit_panel = com.calnonia.ismpbc.R.id.im_edit_panel;
        public static final int im_panel_board = com.calnonia.ismpbc.R.id.im_panel_board;
        public static final int iv_image = com.calnonia.ismpbc.R.id.iv_image;
        public static final int ll_change_voice_panel = com.calnonia.ismpbc.R.id.ll_change_voice_panel;
        public static final int ll_facechoose = com.calnonia.ismpbc.R.id.ll_facechoose;
        public static final int name = com.calnonia.ismpbc.R.id.name;
        public static final int not_touch_cover = com.calnonia.ismpbc.R.id.not_touch_cover;
        public static final int not_touch_cover_for_voice_mode = com.calnonia.ismpbc.R.id.not_touch_cover_for_voice_mode;
        public static final int often_face_parent = com.calnonia.ismpbc.R.id.often_face_parent;
        public static final int often_face_recycler = com.calnonia.ismpbc.R.id.often_face_recycler;
        public static final int pager = com.calnonia.ismpbc.R.id.pager;
        public static final int pager_index_1 = com.calnonia.ismpbc.R.id.pager_index_1;
        public static final int pager_index_2 = com.calnonia.ismpbc.R.id.pager_index_2;
        public static final int panel = com.calnonia.ismpbc.R.id.panel;
        public static final int pic_select = com.calnonia.ismpbc.R.id.pic_select;
        public static final int popup_face_name = com.calnonia.ismpbc.R.id.popup_face_name;
        public static final int rb_custom = com.calnonia.ismpbc.R.id.rb_custom;
        public static final int rb_emoji = com.calnonia.ismpbc.R.id.rb_emoji;
        public static final int rb_face = com.calnonia.ismpbc.R.id.rb_face;
        public static final int return_to_text = com.calnonia.ismpbc.R.id.return_to_text;
        public static final int rg_face = com.calnonia.ismpbc.R.id.rg_face;
        public static final int select_lay = com.calnonia.ismpbc.R.id.select_lay;
        public static final int send_audio_text = com.calnonia.ismpbc.R.id.send_audio_text;
        public static final int silent_cover = com.calnonia.ismpbc.R.id.silent_cover;
        public static final int silent_tips = com.calnonia.ismpbc.R.id.silent_tips;
        public static final int simply_voice_board = com.calnonia.ismpbc.R.id.simply_voice_board;
        public static final int swipe_layout = com.calnonia.ismpbc.R.id.swipe_layout;
        public static final int text_input = com.calnonia.ismpbc.R.id.text_input;
        public static final int tv_function = com.calnonia.ismpbc.R.id.tv_function;
        public static final int txt_simple_voice_tip = com.calnonia.ismpbc.R.id.txt_simple_voice_tip;
        public static final int voice_input = com.calnonia.ismpbc.R.id.voice_input;
        public static final int voice_input_for_realtime = com.calnonia.ismpbc.R.id.voice_input_for_realtime;
        public static final int voice_input_text = com.calnonia.ismpbc.R.id.voice_input_text;
        public static final int vp_contains = com.calnonia.ismpbc.R.id.vp_contains;

        private id() {
        }
    }

    public static final class layout {
        public static final int bottom_im_bar = com.calnonia.ismpbc.R.layout.bottom_im_bar;
        public static final int im_layout_panel_item = com.calnonia.ismpbc.R.layout.im_layout_panel_item;
        public static final int popup_face = com.calnonia.ismpbc.R.layout.popup_face;

        private layout() {
        }
    }

    private R() {
    }
}
