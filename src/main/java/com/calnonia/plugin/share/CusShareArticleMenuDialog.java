/*
 * Bottom sheet for an article with two rows. The first is a horizontal list of share targets,
 * built from string and icon arrays only when shareType is 1. The second is a grid of up to four
 * actions (collect, copy link, refresh, report), each shown when its constructor flag is nonzero.
 * The constructor only stores flags and content; onCreate inflates the layout, builds both
 * adapters and then attaches click handlers, so the views exist only after the first show. A share
 * tap maps the tapped label to a code for ShareActionListener and then runs a share through
 * ShareHelper unless a ShareInterceptor takes it, while an action tap calls MemberActionListener
 * or copies the link.
 */
package com.calnonia.plugin.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.NoScrollGridView;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.res2.ArrayResources;
import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.LayoutIds;
import res.StyleIds;
import res.ViewIds;

import app.share.ShareHelper;
import app.share.ShareItem;

public class CusShareArticleMenuDialog extends Dialog {

    /**
     * Stored by setBlurAnchor; the blur setup that runs after layout computes its own offset from
     * the measured height instead of reading this.
     */
    private int blurOffset;
    private BlurringView blurringView;
    private LinearLayout rootLayout;
    private Activity hostActivity;
    private NoScrollGridView shareGridView;
    private ShareMemberAdapter memberAdapter;
    /**
     * Receives 0 for report, 1 for refresh and 2 for collect from the grid items; those items
     * dismiss the dialog only when this is set.
     */
    private MemberActionListener memberActionListener;
    /**
     * Receives 0 to 6 according to which share label was tapped; it is called before the
     * ShareHelper share runs.
     */
    private ShareActionListener shareActionListener;

    /**
     * Only the value 1 fills shareItems, so any other value leaves the share row empty.
     */
    private int shareType = 0;
    private List<ShareItem> shareItems = new ArrayList<>();
    private RecyclerView shareRecyclerView;
    private GroupShareAdapter shareAdapter;

    /**
     * Per-action flags for collect, copy link, refresh and report: 0 leaves the action out of the
     * grid, and any other value is handed to setupMenuItem as the item status.
     */
    private int collectEnabled;

    private int copyLinkEnabled;
    private int refreshEnabled;
    /**
     * Copied by the copy-link item; when null or empty, ShareHelper.defaultLink is copied instead.
     */
    private String articleLink= null;
    private int reportEnabled;
    public ShareInterceptor interceptor;


    private int shareStatus = 1; // 帖子分享状态  0 不支持分享 1 支持分享

    /**
     * Set by setBlurAnchor and read by the global layout listener, which skips blur setup while it
     * is null.
     */
    private View anchorView;

    public interface MemberActionListener {
        void onMemberAction(int type);
    }

    public interface ShareActionListener {
        void onShareAction(int type);
    }

    /**
     * Styles one grid action by status: 0 returns without touching the views, 1 shows disableIcon,
     * 2 shows defaultIcon, and both of those attach clickListener to touchView. Any other value
     * only sets the text color, so that item gets no click handler. Because bindViews never adds
     * an item whose flag is 0, the early return is not reached from this dialog's own grid.
     */
    private void setupMenuItem(int status, ImageView iconView, View touchView, TextView textView, int defaultIcon, int disableIcon, View.OnClickListener clickListener) {
        if (status == 0) {
            return;
        }
        if (status == 1 || status == 2) {
            if (status == 1) {
                iconView.setImageResource(disableIcon);
            } else {
                iconView.setImageResource(defaultIcon);
            }
            touchView.setOnClickListener(clickListener);
            textView.setTextColor(hostActivity.getResources().getColor(ColorIds.public_txt_color_ff555555));
        } else {
            textView.setTextColor(hostActivity.getResources().getColor(ColorIds.public_txt_color_ff555555));
        }
    }

    /**
     * context must be an Activity, since it is cast and kept as hostActivity and the cast throws
     * ClassCastException otherwise; nothing is inflated here, because views are created in
     * onCreate.
     */
    public CusShareArticleMenuDialog(Context context, String link, ShareContent shareContent, int shareType,
                                     int shareStatus, int collect, int copyLink, int refresh, int report) {
        super(context, StyleIds.DialogMenu_STYLE);
        this.articleLink = link;
        hostActivity = (Activity) context;
        this.shareType = shareType;
        this.shareStatus = shareStatus;
        this.collectEnabled = collect;
        this.copyLinkEnabled = copyLink;
        this.refreshEnabled = refresh;
        this.reportEnabled = report;
        this.shareContent = shareContent;
        setOwnerActivity(hostActivity);
    }

    /**
     * Called from onCreate; bindViews needs the content view to be set first, because every
     * findViewById there reads from it.
     */
    private void inflateContent() {
        setContentView(LayoutIds.cus_group_share_article_menu);
        bindViews();
    }

    private void bindViews() {
        shareGridView = findViewById(ViewIds.share_article_gridview);
        LinearLayout shareLayout = findViewById(ViewIds.ll_share_article_first);
        shareRecyclerView = findViewById(ViewIds.recycle_view);
        View emptyView = findViewById(ViewIds.empty_no_friend);
        TextView shareTxt = (TextView) findViewById(ViewIds.shareTxt);
        blurringView = findViewById(ViewIds.blur);
        rootLayout = findViewById(ViewIds.ll_root);

        // Names and icons are paired by index, so the icon array needs at least as many entries as
        // the name array; with shareType 1 and three names, three ShareItems are built in array
        // order.
        String[] names = hostActivity.getResources().getStringArray(ArrayResources.share_names_article);
        TypedArray typedArray = hostActivity.getResources().obtainTypedArray(ArrayResources.share_icons_for_article);
        if (shareType == 1) {
            int count = names.length;
            for (int i = 0; i < count; i++) {
                ShareItem item = new ShareItem();
                item.setIcon(typedArray.getDrawable(i));
                item.setName(names[i]);
                shareItems.add(item);
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        shareRecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // 设置Item的偏移量  比如Item之间的距离
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.left = 0;
                outRect.right = 0;
            }
        };
        shareRecyclerView.addItemDecoration(itemDecoration);
        // Resolves to the nested GroupShareAdapter below, which shadows the package class of the
        // same name and sizes items at a fifth of the screen width.
        shareAdapter = new GroupShareAdapter(hostActivity, shareItems);
        shareRecyclerView.setAdapter(shareAdapter);

        // Five columns match the adapter's cap of five items; at most four are added here, and the
        // empty view shows when none are.
        shareGridView.setNumColumns(5);
        shareGridView.setEmptyView(emptyView);
        memberAdapter = new ShareMemberAdapter(hostActivity);
        List<CloudContact> cloudContactList = new ArrayList<>();
        // Negative account ids mark the built-in actions (-4 collect, -1 copy link, -2 refresh, -3
        // report) so ShareMemberAdapter can tell them from contacts with positive ids. The order
        // added is the order shown: collect 0, copyLink 1, refresh 0 and report 1 give a grid of
        // copy link then report.
        CloudContact collectModel = new CloudContact();
        collectModel.setAccountId(-4);
        if (collectEnabled != 0) {
            cloudContactList.add(collectModel);
        }
        CloudContact copyLinkModel = new CloudContact();
        copyLinkModel.setAccountId(-1);
        if (copyLinkEnabled != 0) {
            cloudContactList.add(copyLinkModel);
        }

        CloudContact refreshModel = new CloudContact();
        refreshModel.setAccountId(-2);
        if (refreshEnabled != 0) {
            cloudContactList.add(refreshModel);
        }

        CloudContact reportModel = new CloudContact();
        reportModel.setAccountId(-3);
        if (reportEnabled != 0) {
            cloudContactList.add(reportModel);
        }
        memberAdapter.setData(cloudContactList);
        shareGridView.setAdapter(memberAdapter);
        // 等布局加载完成后再进行计算模糊背景的高度
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Removed first so the blur is set up once rather than on every later
                        // layout pass.
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // 获取弹窗view的高度
                        int popViewHeight = rootLayout.getHeight();
                        if (anchorView != null) {
                            // Shifts the blur source by the screen space above the sheet: a screen
                            // of 1920, a sheet of 600 and a status bar of 60 give -(1920 - 600 -
                            // 60) = -1260.
                            int offset = -(RecyclerViewUtil.getScreenHeight(hostActivity) -
                                    popViewHeight - KeyboardUtil.getStatusBarHeight(hostActivity));
                                blurringView.setBlurredView(anchorView, offset);
                        }
                    }
                });

        View button = findViewById(ViewIds.btn_cancle);
        button.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before inflateContent, because a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 宽度充满全屏
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Order matters: setItemListeners dereferences shareGridView and shareAdapter, which exist
        // only after inflateContent.
        inflateContent();
        setItemListeners();
    }

    /**
     * Works before or after the dialog is created. Before onCreate, blurringView is still null, so
     * only the anchor is stored and the layout listener applies it later with its computed offset;
     * after onCreate, the given offset is applied at once.
     */
    public void setBlurAnchor(View anchor, int offset) {
        anchorView = anchor;
        blurOffset = offset;
        if (blurringView != null) {
            blurringView.setBlurredView(anchor, offset);
        }
    }

    /**
     * Public, but it must run after the views are bound, otherwise shareGridView and shareAdapter
     * are null; onCreate calls it right after inflateContent.
     */
    public void setItemListeners() {
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // Any status other than 1 blocks sharing: the dialog closes and a short toast is
                // shown.
                if (shareStatus != 1) {
                    dismiss();
                    Toast.makeText(hostActivity, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    final CloudContact cloudContact = (CloudContact) adapterView.getItemAtPosition(position);
                }
            }
        });

        shareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The action is chosen from the tapped item's visible label, not from its
                // position. A missing share_way view leaves the label empty and falls to the
                // default case, so no listener is called, but the share below still runs.
                String shareWay = "";
                TextView shareWayTv = (TextView) view.findViewById(ViewIds.share_way);
                if (shareWayTv != null) {
                    shareWay = shareWayTv.getText().toString().trim();
                }
                if (shareStatus != 1) {
                    dismiss();
                    Toast.makeText(hostActivity, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();

                    // Labels map to codes 0 to 6 in the order listed; a label from the string
                    // array that matches none of them produces no callback.
                    switch (shareWay) {
                        case "发送给好友":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(0);
                            }
                            break;
                        case "分享到自我客厅":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(1);
                            }
                            break;
                        case "发送到自我记录":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(2);
                            }
                            break;
                        case "收藏":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(3);
                            }
                            break;
                        case "在浏览器中打开":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(4);
                            }
                            break;
                        case "发送到客厅":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(5);
                            }
                            break;
                        case "发送到群聊":
                            if (shareActionListener != null) {
                                shareActionListener.onShareAction(6);
                            }
                            break;
                        default:
                            break;
                    }
                    // Kept in a field so an interceptor can hold it and run the share later; it
                    // does nothing when shareContent is null or has no platform.
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            if (shareContent != null) {
                                if (StringUtil.isNotEmpty(shareContent.getPlatform())) {
                                    ShareHelper.share(hostActivity, shareContent.getPlatform(), false, shareContent);
                                }
                            }
                        }
                    };
                    // When the interceptor returns true it takes over and the share is not run
                    // here; when it returns false, or no interceptor is set, the share runs
                    // immediately.
                    if (interceptor != null) {
                        if (interceptor.interceptShare(pendingAction, shareContent)) {
                            return;
                        } else {
                            pendingAction.run();
                        }
                    } else {
                        pendingAction.run();
                    }

                }
            }
        });
    }

    /**
     * The last share runnable built by a share tap, replaced on every tap.
     */
    private Runnable pendingAction;

    public void setMemberActionListener(MemberActionListener listener) {
        memberActionListener = listener;
    }

    public void setShareActionListener(ShareActionListener listener) {
        shareActionListener = listener;
    }

    /**
     * Grid adapter for the built-in actions and any contacts; getCount and getItem both keep it to
     * at most maxVisibleCount entries.
     */
    class ShareMemberAdapter extends AbsViewHolderAdapter<CloudContact> {

        private int maxVisibleCount = 5;

        public ShareMemberAdapter(Context ctx) {
            super(ctx);
        }

        /**
         * Entries with a positive account id only show their name. The four negative ids get a
         * fixed label and go through setupMenuItem with their flag and a click handler, and any
         * other id gets no text or handler set here.
         */
        public void convert(BaseViewHodler holder, CloudContact model) {
            int position = holder.getPosition();
            ImageView logo = (ImageView) holder.getView(ViewIds.logo);
            TextView title = (TextView) holder.getView(ViewIds.name);
            View touchView = holder.getView(ViewIds.root);
            if (model != null) {
                if (position < data.size()) {
                    if (model.getAccountId() > 0L) {
                        title.setText(model.getName());
                    } else {
                        if (model.getAccountId() == -4) { // 收藏
                            int status = collectEnabled;
                            title.setText("收藏");
                            setupMenuItem(status, logo, touchView, title, DrawableIds.share_dialog_icon_collect, DrawableIds.share_dialog_icon_collect,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Collect reports code 2; the dialog stays open when
                                            // no listener is set.
                                            if (memberActionListener != null) {
                                                memberActionListener.onMemberAction(2);
                                                dismiss();
                                            }
                                        }
                                    });
                        } else if (model.getAccountId() == -1) { // 复制帖子链接
                            title.setText("复制链接");
                            int status = copyLinkEnabled;
                            setupMenuItem(status, logo, touchView, title, DrawableIds.icon_share_article_copy_link, DrawableIds.icon_share_article_copy_link,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Unlike the listener-based items, this one always
                                            // dismisses after copying.
                                            if (StringUtil.isNotEmpty(articleLink)) {
                                                KeyboardUtil.copyText(context, articleLink);
                                            } else {
                                                KeyboardUtil.copyText(context, ShareHelper.defaultLink);
                                            }
                                            dismiss();
                                        }
                                    });
                        } else if (model.getAccountId() == -2) { // 刷新
                            title.setText("刷新");
                            int status = refreshEnabled;
                            setupMenuItem(status, logo, touchView, title, DrawableIds.icon_share_article_refresh, DrawableIds.icon_share_article_refresh,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (memberActionListener != null) {
                                                memberActionListener.onMemberAction(1);
                                                dismiss();
                                            }
                                        }
                                    });
                        } else if (model.getAccountId() == -3) { // 投诉
                            title.setText("投诉");
                            int status = reportEnabled;
                            setupMenuItem(status, logo, touchView, title, DrawableIds.share_dialog_icon_report, DrawableIds.share_dialog_icon_report,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (memberActionListener != null) {
                                                memberActionListener.onMemberAction(0);
                                                dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }

        @Override
        public CloudContact getItem(int i) {
            // Returns null for empty data and for any index past the data or past the cap; with
            // six entries and a cap of five, index 5 gives null.
            if (data == null || data.size() == 0) {
                return null;
            }
            if (i < data.size() && i <= maxVisibleCount - 1) {
                return data.get(i);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // The count is the smaller of the data size and maxVisibleCount, so 3 entries give 3
            // and 8 give 5.
            if (data == null || data.isEmpty()) {
                return 0;
            } else {
                if (super.getCount() < maxVisibleCount) {
                    return super.getCount();
                } else {
                    return maxVisibleCount;
                }
            }
        }

        public int getLayoutId() {
            return LayoutIds.cus_group_share_article_member_average_item;
        }

        @Override
        protected boolean allowNullData() {
            return true;
        }
    }

    public void showMenu() {
        showAtBottom();
    }

    /**
     * 在下方中间显示,全屏
     */
    public void showAtBottom() {
        // Window attributes are set before show(), which triggers onCreate on the first call; the
        // dialog's window exists from construction, so this works before the content is inflated.
        Window window = getWindow();
        WindowManager wm = (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        // 得到屏幕宽度
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 宽度为屏幕宽度(全屏)
        int screenWidth = dm.widthPixels;
        window.setWindowAnimations(StyleIds.share_menu_animstyle);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = -1;
        wl.y = -1;

        // 设置窗口宽度为充满全屏
        wl.width = screenWidth;
        // The width is first set to the measured screen width; the later setLayout call replaces
        // it with MATCH_PARENT and a wrap-content height.
        window.setAttributes(wl);

        //设置显示位置
        window.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(wl);
        //设置点击外围解散
        setCanceledOnTouchOutside(true);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shows the sheet at the bottom; a tap outside cancels it.
        show();
    }

    /**
     * Because this is a member class, references to GroupShareAdapter inside this dialog resolve
     * here rather than to the top-level class of the same name.
     */
    public class GroupShareAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {

        private int itemWidth = 0;
        private Context context;

        public GroupShareAdapter(Context context, List<ShareItem> data) {
            super(LayoutIds.cus_group_share_article_menu_average_item, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareItem item) {
            LinearLayout linearLayout = helper.getView(ViewIds.ll_ll);

            TextView tv = helper.getView(ViewIds.share_way);
            ImageView iv = helper.getView(ViewIds.share_icon);
            // Each item takes a fifth of the screen width so that five fill the row: a width of
            // 1080 gives 216. The width is written into the existing params, which are then
            // replaced by fresh params with that width and a wrap-content height.
            itemWidth = helper.getView(ViewIds.ll_ll).getLayoutParams().width = (ScreenUtil.getScreenWidth(context)) / 5;
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setImageDrawable(item.getIcon());
            tv.setText(item.getName());

        }
    }

    /**
     * Set by the constructor and read when a share tap runs; it is passed to the interceptor as
     * the content being shared, and null makes the share runnable do nothing.
     */
    private ShareContent shareContent;
    /**
     * 分享拦截器
     */
    public interface ShareInterceptor {
        /**
         * @param action 拦截分享事件附加的行为
         * @param shareContent 分享的内容
         * @return 是否拦截了分享事件
         */
        boolean interceptShare(Runnable action, ShareContent shareContent);
    }

}
