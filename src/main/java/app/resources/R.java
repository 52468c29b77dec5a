package app.resources;

/**
 * Aliases of com.calnonia.ismpbc.R for the resources this package's views read. Each field
 * names the R value it stands for.
 */
public final class R {

    public static final class id {
        public static final int image_rv_menu = com.calnonia.ismpbc.R.id.image_rv_menu;
        public static final int rb_select = com.calnonia.ismpbc.R.id.rb_select;
        public static final int sdv_image = com.calnonia.ismpbc.R.id.sdv_image;
        public static final int tv_name = com.calnonia.ismpbc.R.id.tv_name;

        private id() {
        }
    }

    public static final class layout {
        public static final int image_layout_gallery_menu_item = com.calnonia.ismpbc.R.layout.image_layout_gallery_menu_item;
        public static final int image_layout_gallery_pop = com.calnonia.ismpbc.R.layout.image_layout_gallery_pop;

        private layout() {
        }
    }

    private R() {
    }
}
