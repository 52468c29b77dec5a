package res;

import com.calnonia.ismpbc.R;

/**
 * View resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class ViewIds {

    public static final int blur = R.id.blur;
    public static final int btn_cancle = R.id.btn_cancle;
    public static final int empty_no_friend = R.id.empty_no_friend;
    public static final int ll_ll = R.id.ll_ll;
    public static final int ll_root = R.id.ll_root;
    public static final int ll_share_article_first = R.id.ll_share_article_first;
    public static final int logo = R.id.logo;
    public static final int name = R.id.name;
    public static final int recycle_view = R.id.recycle_view;
    public static final int root = R.id.root;
    public static final int shareTxt = R.id.shareTxt;
    public static final int share_article_gridview = R.id.share_article_gridview;
    public static final int share_icon = R.id.share_icon;
    public static final int share_way = R.id.share_way;

    private ViewIds() {
    }
}
