/*
 * Builds a bottom-anchored share sheet: a horizontal row of share targets, an optional grid of up
 * to five friends, and an optional grid of up to five action tiles such as report, save, collect,
 * delete, essence and QR reset. The constructors only record the share type, the action flags and
 * the content; the views are built in onCreate, which runs on first show, so the flags and labels
 * are read at that point. Clicking a share target sets a platform on the shared ShareContent,
 * calls the listeners and logs analytics for known pages. It then builds a runnable that performs
 * the share, which an optional interceptor may defer. Action tiles and friend tiles report back
 * through the listener interfaces and dismiss the dialog.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.calnonia.core.blur.BlurringView;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.NoScrollGridView;
import com.calnonia.plugin.share.GroupShareAdapter;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.account.BaseApplication;
import analytics.Analytics;
import app.res2.ArrayResources;
import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import app.res2.ResStrings;
import app.res2.StyleIds;
import platform.AppInstallUtil;

/**
 * A Dialog whose content is built lazily in onCreate from fields set by the constructors and
 * setters; listeners must be set before the user taps a tile, since they are read at click time.
 */
public class ShareMenuDialog extends Dialog implements View.OnClickListener {


    /**
     * Adapter for the horizontal share-target row, created in bindViews from shareItems.
     */
    private GroupShareAdapter shareAdapter;
    /**
     * The content to share; share clicks change its platform and, for SMS, its text, so callers
     * see those changes on the object they passed in.
     */
    private ShareContent shareContent;
    /**
     * Called after a platform is chosen and the app for it is installed, before the share runnable
     * runs.
     */
    public ShareListener shareListener;
    /**
     * When set, decides whether the built share runnable runs at once or is handed over to be run
     * later.
     */
    public ShareInterceptor interceptor;
    /**
     * The share action last built by a share-row click; it reads shareContent when run, not when
     * built.
     */
    private Runnable pendingShare;
    private LinearLayout otherLayout, rootLayout;
    private NoScrollGridView funcGridView;
    private NoScrollGridView friendGridView;
    private ContactMenuAdapter memberAdapter;
    private View anchorView;
    private ContactSelectListener contactListener;
    private MenuActionListener menuListener;
    private FriendGridAdapter friendAdapter;
    private RecyclerView recyclerView;
    private LinearLayout friendLayout;
    private LinearLayout thirdPartLayout;
    /**
     * Chooses which share targets and which rows bindViews shows; 0 through 6 are handled, and any
     * other value adds no share items.
     */
    private int shareType = 0;
    /**
     * Sharing is allowed only when this is 1; any other value makes every share or friend click
     * dismiss the dialog with a "sharing forbidden" toast.
     */
    private int shareStatus;
    /**
     * Appended to ShareHelper.SHARE_LINK_PREFIX to build the link when no shareText was given.
     */
    private long shareId;
    private int deleteFlag;
    private int reportFlag;
    private int collectFlag;
    private int bestFlag;
    private MoreShareListener moreListener;
    private int saveLocalFlag;
    /**
     * Page code selecting analytics events: 12, 13 and 14 each map to their own event names, and
     * any other value logs nothing.
     */
    private int fromPage = 10;
    /**
     * Parallel to the share-name array after filtering by shareType; filled once in bindViews.
     */
    private List<ShareItem> shareItems = new ArrayList<>();
    private Activity activity;
    /**
     * Link or text used by SMS and copy link; when empty, both fall back to the prefix plus
     * shareId.
     */
    private String shareText = null;
    /**
     * Label for the delete tile, read each time the tile is bound, so setDeleteText must run
     * before the grid draws.
     */
    private String deleteText = "删除";
    /**
     * Nonzero adds the QR-reset tile (account id -6) to the action grid.
     */
    int refreshFlag = 0;

    /**
     * Shows share targets only: all action flags stay 0, so the action grid is hidden. The context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public ShareMenuDialog(Context context, String zhuanfa, ShareContent shareContent, int shareType, int fromPage) {
        super(context, StyleIds.DialogMenu_STYLE);
        this.shareText = zhuanfa;
        this.activity = (Activity) context;
        this.shareType = shareType;
        this.fromPage = fromPage;
        shareStatus = 1;
        bestFlag = 0;
        refreshFlag = 0;
        this.shareContent = shareContent;
        setOwnerActivity(activity);


    }

    /**
     * Like the first constructor, but takes the report, delete, save, collect flags and the share
     * status; the essence flag stays 0.
     */
    public ShareMenuDialog(Context context, String zhuanfa, ShareContent shareContent, int shareType, int fromPage, int deleteFlag,
                           int reportFlag, int shareStatus, int saveLocalFlag, int collectFlag) {
        super(context, StyleIds.DialogMenu_STYLE);
        this.shareText = zhuanfa;
        this.activity = (Activity) context;
        this.shareType = shareType;
        this.deleteFlag = deleteFlag;
        this.reportFlag = reportFlag;
        this.shareStatus = shareStatus;
        this.saveLocalFlag = saveLocalFlag;
        this.collectFlag = collectFlag;
        this.fromPage = fromPage;
        this.bestFlag = 0;
        this.shareContent = shareContent;
        setOwnerActivity(activity);


    }

    /**
     * Full form including the essence flag; for essence, 1 shows "set" and 2 shows the cancel
     * label.
     */
    public ShareMenuDialog(Context context, String share, ShareContent shareContent, int shareType, int fromPage, int deleteFlag,
                           int reportFlag, int shareStatus, int saveLocalFlag, int collectFlag, int best) {
        super(context, StyleIds.DialogMenu_STYLE);
        this.shareText = share;
        this.activity = (Activity) context;
        this.shareType = shareType;
        this.deleteFlag = deleteFlag;
        this.reportFlag = reportFlag;
        this.shareStatus = shareStatus;
        this.saveLocalFlag = saveLocalFlag;
        this.collectFlag = collectFlag;
        this.fromPage = fromPage;
        this.bestFlag = best;
        this.shareContent = shareContent;
        setOwnerActivity(activity);


    }

    /**
     * Takes no share text, so SMS and copy link always use the prefix plus shareId; shareStatus is
     * forced to 1 so sharing is allowed.
     */
    public ShareMenuDialog(Context context, ShareContent shareContent, int shareType, int fromPage, int saveLocalFlag, int refreshFlag) {
        super(context, StyleIds.DialogMenu_STYLE);
        this.activity = (Activity) context;
        this.shareType = shareType;
        this.fromPage = fromPage;
        shareStatus = 1;
        this.saveLocalFlag = saveLocalFlag;
        this.refreshFlag = refreshFlag;
        this.shareContent = shareContent;
        setOwnerActivity(activity);

    }


    /**
     * Applies one action flag to a tile. 0 leaves the tile untouched. 1 and 2 show an icon, make
     * it clickable and use black text; 1 picks bestRes and 2 picks unbestRes. Any other value
     * shows bestRes in grey with no click listener. For the essence tile, flag 1 shows the best
     * icon beside "设置精华", and flag 2 shows the unbest icon beside the cancel label.
     */
    private void bindOption(int opType, CusPersonLogoView cusPersonLogoView,
                            View rootView, TextView nameText, int unbestRes,
                            int bestRes, View.OnClickListener onClickListener) {
        switch (opType) {
            case 0://不显示
                break;
            case 1://显示 可点击
            case 2://显示取消 可点击
                boolean isShowBest = opType == 1;
                if (isShowBest) {
                    cusPersonLogoView.showPlainLogo(bestRes);
                } else {
                    cusPersonLogoView.showPlainLogo(unbestRes);
                }
                rootView.setOnClickListener(onClickListener);
                nameText.setTextColor(activity.getResources().getColor(ColorIds.blackzi));
                break;
            default://显示 不可点击
                cusPersonLogoView.showPlainLogo(bestRes);
                nameText.setTextColor(activity.getResources().getColor(ColorIds.public_bg_color_999999));
                break;
        }

    }

    /**
     * A single abstract method, so a lambda can implement it; fired for WeChat and QQ targets once
     * the app check passes.
     */
    public interface ShareListener {

        void onShare();
    }

    /**
     * 获取最多5个好友联系人
     */
    private ArrayList<CloudContact> getRecentContacts() {
        // Copies all friend-map values and keeps the first five in HashMap iteration order, with
        // no sorting; a null map gives an empty list.
        ArrayList<CloudContact> contactsList = new ArrayList<CloudContact>();
        HashMap<Long, CloudContact> cntMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (cntMap != null) {
            contactsList.clear();
            contactsList.addAll(cntMap.values());
        }
        ArrayList<CloudContact> temp = new ArrayList<CloudContact>();
        BaseApplication.getInstance().getUserId();
        for (int i = 0; i < Math.min(5, contactsList.size()); i++) {
            temp.add(contactsList.get(i));

        }
        return temp;
    }

    /**
     * Must run after requestWindowFeature, since the window feature has to be requested before
     * content is set.
     */
    private void setupView() {
        this.setContentView(LayoutIds.cus_group_sharemenu);
        bindViews();
    }

    /**
     * Looks up the views, fills shareItems for the current shareType, and builds the action-tile
     * list from the flags. bindListeners relies on friendGridView and shareAdapter being set here
     * first.
     */
    private void bindViews() {
        friendGridView = (NoScrollGridView) findViewById(IdRes.share_friend_gridview);
        friendLayout = (LinearLayout) findViewById(IdRes.ll_share_friend);
        thirdPartLayout = (LinearLayout) findViewById(IdRes.ll_share_third_part);
        recyclerView = (RecyclerView) findViewById(IdRes.recycle_view);
        View emptyNoFriendView = findViewById(IdRes.empty_no_friend);
        TextView shareTxt = (TextView) findViewById(IdRes.shareTxt);
        otherLayout = (LinearLayout) findViewById(IdRes.otherLayout);
        LinearLayout layout = (LinearLayout) findViewById(IdRes.layout);
        LinearLayout reportll = (LinearLayout) findViewById(IdRes.reportLl);
        ImageView deleteImg = (ImageView) findViewById(IdRes.deleteImg);
        LinearLayout saveGalleryLl = (LinearLayout) findViewById(IdRes.saveGalleryLl);
        LinearLayout collectLl = (LinearLayout) findViewById(IdRes.collectLl);
        LinearLayout deleteLl = (LinearLayout) findViewById(IdRes.deleteLl);
        TextView delete_txt = (TextView) findViewById(IdRes.delete_txt);
        funcGridView = (NoScrollGridView) findViewById(IdRes.share_func_gridview);
        rootLayout = (LinearLayout) findViewById(IdRes.ll_root);
        BlurringView mblur = (BlurringView) findViewById(IdRes.blur);


        // Removes itself on first call, so it runs once after the first layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                rootLayout.getHeight();
            }
        });

        findViewById(IdRes.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Names and icons are parallel arrays; index i of one must match index i of the other,
        // since each item pairs shareArray[i] with getDrawable(i).
        String[] shareArray = activity.getResources().getStringArray(ArrayResources.share_names_all);
        TypedArray shareimgArray = activity.getResources().obtainTypedArray(ArrayResources.share_icons_all);
        // Type 0 shows every share target in the third-party row and hides friends.
        if (shareType == 0) {
            friendLayout.setVisibility(View.GONE);
            thirdPartLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < shareArray.length; i++) {
                ShareItem item = new ShareItem();
                item.setIcon(shareimgArray.getDrawable(i));
                item.setName(shareArray[i]);
                shareItems.add(item);
            }
        } else if (shareType == 1) {
            // Type 1 keeps only the two labels matched below, in array order; the third-party row
            // keeps its layout-defined visibility.
            friendLayout.setVisibility(View.GONE);
            for (int i = 0; i < shareArray.length; i++) {
                if (shareArray[i].equals("联兮好友") || shareArray[i].equals("更多分享")) {
                    ShareItem item = new ShareItem();
                    item.setIcon(shareimgArray.getDrawable(i));
                    item.setName(shareArray[i]);
                    shareItems.add(item);
                }
            }
        } else if (shareType == 2) {
            // Type 2 keeps only the single label matched below.
            friendLayout.setVisibility(View.GONE);
            for (int i = 0; i < shareArray.length; i++) {
                if (shareArray[i].equals("联兮好友")) {
                    ShareItem item = new ShareItem();
                    item.setIcon(shareimgArray.getDrawable(i));
                    item.setName(shareArray[i]);
                    shareItems.add(item);
                }
            }
        } else if (shareType == 3) {
            // Type 3 shows the friend grid, five columns, and all share targets; with no friends,
            // the empty view takes the grid's place.
            thirdPartLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.VISIBLE);
            friendGridView.setNumColumns(5);
            friendAdapter = new FriendGridAdapter(
                    activity);
            ArrayList<CloudContact> datas = getRecentContacts();
            friendAdapter.setData(datas);
            friendGridView.setAdapter(friendAdapter);
            friendGridView.setEmptyView(emptyNoFriendView);
            for (int i = 0; i < shareArray.length; i++) {
                ShareItem item = new ShareItem();
                item.setIcon(shareimgArray.getDrawable(i));
                item.setName(shareArray[i]);
                shareItems.add(item);
            }
        } else if (shareType == 4) {
            // Type 4 keeps the two in-app labels matched below.
            friendLayout.setVisibility(View.GONE);
            for (int i = 0; i < shareArray.length; i++) {
                if (shareArray[i].equals("联兮好友") || shareArray[i].equals("联兮朋友圈")) {
                    ShareItem item = new ShareItem();
                    item.setIcon(shareimgArray.getDrawable(i));
                    item.setName(shareArray[i]);
                    shareItems.add(item);
                }
            }
        } else if (shareType == 5) {
            thirdPartLayout.setVisibility(View.VISIBLE);
            // The loop stops at length - 1, so the last name in the array is never offered for
            // types 5 and 6. The in-app friend label is skipped as well.
            for (int i = 0; i < shareArray.length - 1; i++) {
                if (!shareArray[i].equals("联兮好友")) {   //跳过好友项
                    ShareItem item = new ShareItem();
                    item.setIcon(shareimgArray.getDrawable(i));
                    item.setName(shareArray[i]);
                    shareItems.add(item);
                }
            }
            friendLayout.setVisibility(View.VISIBLE);
            friendGridView.setNumColumns(5);
            friendAdapter = new FriendGridAdapter(
                    activity);
            ArrayList<CloudContact> datas = getRecentContacts();
            friendAdapter.setData(datas);
            friendGridView.setAdapter(friendAdapter);
            friendGridView.setEmptyView(emptyNoFriendView);
        } else if (shareType == 6) {
            // Type 6 has the same target filtering as type 5 but no friend grid.
            thirdPartLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < shareArray.length - 1; i++) {
                if (!shareArray[i].equals("联兮好友")) {   //跳过好友项
                    ShareItem item = new ShareItem();
                    item.setIcon(shareimgArray.getDrawable(i));
                    item.setName(shareArray[i]);
                    shareItems.add(item);
                }
            }
            friendLayout.setVisibility(View.GONE);

        }
        // Horizontal list, not reversed; the decoration below clears left and right item offsets,
        // so tiles sit edge to edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 0;        //左右间距
                outRect.right = 0;
            }
        };

        recyclerView.addItemDecoration(itemDecoration);
        shareAdapter = new GroupShareAdapter(activity, shareItems);
        recyclerView.setAdapter(shareAdapter);
        // The action grid is shown only if at least one of the six flags is nonzero; otherLayout
        // is hidden in both branches.
        if (deleteFlag == 0 && reportFlag == 0 && collectFlag == 0 && saveLocalFlag == 0 && bestFlag == 0 && refreshFlag == 0) {
            otherLayout.setVisibility(View.GONE);
            funcGridView.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.GONE);
            funcGridView.setVisibility(View.VISIBLE);
        }


        // Each action is a placeholder CloudContact with a negative account id, in fixed order: -1
        // report, -2 save, -3 collect, -4 delete, -5 essence, -6 QR reset. ContactMenuAdapter
        // turns these ids into tiles.
        funcGridView.setNumColumns(5);
        memberAdapter = new ContactMenuAdapter(
                activity);
        ArrayList<CloudContact> datas = new ArrayList<CloudContact>();
        // A tile is added only when its flag is nonzero. The adapter caps the count at five, so
        // with all six flags set the sixth entry, QR reset, is not shown.
        CloudContact contact = new CloudContact();
        contact.setAccountId(-1);
        if (reportFlag != 0) {
            datas.add(contact);
        }
        CloudContact contact1 = new CloudContact();
        contact1.setAccountId(-2);
        if (saveLocalFlag != 0) {
            datas.add(contact1);
        }
        CloudContact contact2 = new CloudContact();
        contact2.setAccountId(-3);
        if (collectFlag != 0) {
            datas.add(contact2);
        }
        CloudContact contact3 = new CloudContact();
        contact3.setAccountId(-4);
        if (deleteFlag != 0) {
            datas.add(contact3);
        }
        CloudContact contact4 = new CloudContact();
        contact4.setAccountId(-5);
        if (bestFlag != 0) {
            datas.add(contact4);
        }

        CloudContact contact5 = new CloudContact();
        contact5.setAccountId(-6);
        if (refreshFlag != 0) {
            datas.add(contact5);
        }

        memberAdapter.setData(datas);
        funcGridView.setAdapter(memberAdapter);
    }

    /**
     * Requires bindViews to have run, since it dereferences friendGridView and shareAdapter;
     * onCreate calls the two in that order.
     */
    public void bindListeners() {

        // Both branches dismiss first; the share-status check decides whether the contact listener
        // is told at all.
        friendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shareStatus != 1) {
                    dismiss();
                    Toast.makeText(activity, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();

                // getItemAtPosition returns the adapter's getItem, which is null past the friend
                // limit. A null item is the "more friends" tile and reports (0, 1). Otherwise the
                // call passes the account id, with type 1 only when friendFlag is 1.
                CloudContact item = (CloudContact) parent.getItemAtPosition(position);
                if (item == null) { //点击“更多好友”
                    if (contactListener != null)
                        contactListener.onContactSelected(0, 1);

                } else {
                    if (contactListener != null)
                        contactListener.onContactSelected(item.getAccountId(), item.getFriendFlag() == 1 ? 1 : 0);

                }
            }
        });

        // The clicked target is identified by the text shown in the tile, not by position, so
        // labels in the resource array must match the case strings exactly.
        shareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // If the tile has no share_way TextView, result stays empty and falls to the
                // default case.
                String result = "";
                TextView baseItemTxt = (TextView) view.findViewById(IdRes.share_way);
                if (baseItemTxt != null) {
                    result = baseItemTxt.getText().toString().trim();
                }

                // This check comes after reading the label but before any action, so a blocked
                // post never reaches the switch or the share runnable.
                if (shareStatus != 1) {
                    dismiss();
                    Toast.makeText(activity, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // In-app targets go to moreListener with codes 0, 1 and 2; external apps first
                // check that the app is installed and toast if not.
                switch (result) {
                    case "联兮好友":
                        if (moreListener != null)
                            moreListener.onMoreShare(0);
                        break;
                    case "联兮朋友圈":
                        if (moreListener != null)
                            moreListener.onMoreShare(1);
                        break;
                    case "更多分享":
                        if (moreListener != null)
                            moreListener.onMoreShare(2);
                        break;
                    case "微信好友":
                        // A missing app only shows a toast; the platform is left as it was, and
                        // the runnable below still runs.
                        if (AppInstallUtil.isWeChatInstalled(activity)) {
                            shareContent.setPlatform("Wechat");
                            if (shareListener != null)
                                shareListener.onShare();
                            // Event names depend on fromPage: 13, 12 or 14 each log their own
                            // event; other pages log nothing.
                            if (fromPage == 13) {
                                Analytics.getInstance().onEvent("clk_essenceDetail_wechat");
                            } else if (fromPage == 12) {
                                Analytics.getInstance().onEvent("clk_homeDetail_share_wechat");
                            } else if (fromPage == 14) {
                                Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChat");
                            }
                        } else {
                            Toast.makeText(activity, "请先安装微信~", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "QQ好友":
                        if (AppInstallUtil.isQQInstalled(activity)) {
                            shareContent.setPlatform("QQ");
                            if (shareListener != null)
                                shareListener.onShare();
                            if (fromPage == 13) {
                                Analytics.getInstance().onEvent("clk_essenceDetail_share_qq");
                            } else if (fromPage == 12) {
                                Analytics.getInstance().onEvent("clk_homeDetail_share_qq");
                            } else if (fromPage == 14) {
                                Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQ");
                            }
                        } else {
                            Toast.makeText(activity, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "微信朋友圈":
                        if (AppInstallUtil.isWeChatInstalled(activity)) {
                            shareContent.setPlatform("WechatMoments");
                            if (shareListener != null)
                                shareListener.onShare();
                            if (fromPage == 13) {
                                Analytics.getInstance().onEvent("clk_essenceDetail_wechatMoments");
                            } else if (fromPage == 12) {
                                Analytics.getInstance().onEvent("clk_homeDetail_share_wechatMoments");
                            } else if (fromPage == 14) {
                                Analytics.getInstance().onEvent("clk_mine_QRCode_shareWeChatMoments");
                            }
                        } else {
                            Toast.makeText(activity, "请先安装微信~", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "QQ空间":
                        if (AppInstallUtil.isQQInstalled(activity)) {
                            shareContent.setPlatform("QZone");
                            if (shareListener != null)
                                shareListener.onShare();
                            if (fromPage == 13) {
                                Analytics.getInstance().onEvent("clk_essenceDetail_share_qqzone");
                            } else if (fromPage == 12) {
                                Analytics.getInstance().onEvent("clk_homeDetail_share_qqzone");

                            } else if (fromPage == 14) {
                                Analytics.getInstance().onEvent("clk_mine_QRCode_shareQQZone");
                            }
                        } else {
                            Toast.makeText(activity, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // SMS needs no installed-app check. The platform is set, then the content text
                    // is rewritten.
                    case "短信":
                        shareContent.setPlatform("ShortMessage");
                        // With shareText "T" and content "Hello", the text becomes "Hello T 【精英】";
                        // the suffix is 【圈子】 instead when the content contains "圈子". With no
                        // content, it becomes the SMS prefix string, a colon and shareText.
                        if (StringUtil.isNotEmpty(shareText)) {
                            if (StringUtil.isNotEmpty(shareContent.getContent())) {
                                if (shareContent.getContent().contains("圈子")) {
                                    shareContent.setContent(shareContent.getContent() + " " + shareText + " 【圈子】");
                                } else {
                                    shareContent.setContent(shareContent.getContent() + " " + shareText + " 【精英】");
                                }
                            } else {
                                shareContent.setContent(activity.getString(ResStrings.share_to_sms) + ":" + shareText);
                            }
                        } else {
                            // With no shareText, the message is the SMS prefix string, a colon,
                            // then SHARE_LINK_PREFIX and shareId.
                            shareContent.setContent(activity.getString(ResStrings.share_to_sms) + ":" + ShareHelper.SHARE_LINK_PREFIX + shareId);
                        }
                        if (fromPage == 13) {
                            Analytics.getInstance().onEvent("clk_essenceDetail_share_sms");
                        } else if (fromPage == 12) {
                            Analytics.getInstance().onEvent("clk_homeDetail_share_sms");
                        }
                        break;
                    case "保存图片":
                        // Posts an Intent through the default EventBus. Whatever is subscribed for
                        // Intent events handles the save; the dialog does not.
                        EventBus.getDefault().post(new Intent("com.calnonia.action_save_img_to_gallery"));
                        break;
                    // Copies shareText if it is non-empty, else the prefix plus shareId; no
                    // platform is set here.
                    case "复制链接":
                        if (StringUtil.isNotEmpty(shareText)) {
                            KeyboardUtil.copyText(activity, shareText);
                        } else {
                            KeyboardUtil.copyText(activity, ShareHelper.SHARE_LINK_PREFIX + shareId);
                        }
                        if (fromPage == 13) {
                            Analytics.getInstance().onEvent("clk_essenceDetail_copylink");
                        } else if (fromPage == 12) {
                            Analytics.getInstance().onEvent("clk_homeDetail_share_copylink");
                        }
                        break;
                    case "微博":
                        Toast.makeText(activity, "微博分享暂未开通~", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                // Built after every non-blocked click, whatever the target. It shares only when
                // shareContent is non-null and carries a non-empty platform, read at run time.
                pendingShare = new Runnable() {
                    @Override
                    public void run() {
                        if (shareContent == null) return;
                        if (StringUtil.isNotEmpty(shareContent.getPlatform())) {
                            ShareHelper.share(activity, shareContent.getPlatform(), false, shareContent);
                        }
                    }
                };
                // If the interceptor returns true, it owns the runnable and this click does
                // nothing more. If it returns false, or there is no interceptor, the share runs
                // now.
                if (interceptor != null) {
                    boolean bIntercepted = interceptor.interceptShare(pendingShare, shareContent);
                    if (bIntercepted) return;
                    pendingShare.run();
                } else {
                    pendingShare.run();
                }
            }
        });

    }

    /**
     * Read when an action tile is clicked; with no listener, the tile click neither reports nor
     * dismisses.
     */
    public void setMenuListener(MenuActionListener listener) {
        this.menuListener = listener;
    }

    public void setMoreListener(MoreShareListener listener) {
        this.moreListener = listener;
    }

    public void setContactListener(ContactSelectListener listener) {
        this.contactListener = listener;
    }

    /**
     * Sizes the window to the full screen width at the bottom with a slide animation. Calling
     * show() triggers onCreate the first time, which builds the views.
     */
    public void showMenu() {

        Window window = getWindow();
        // 底部弹出形式
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display metrics of the default display; widthPixels becomes the window width.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 屏幕宽
        window.setWindowAnimations(StyleIds.share_menu_animstyle); // 添加一个动画
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Sets x and y offsets of -1 together with Gravity.BOTTOM, then applies the attributes.
        lp.x = -1;
        lp.y = -1;
        lp.width = screenWidth;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);// 显示在底部
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);

        // Re-applies width MATCH_PARENT and height WRAP_CONTENT right before show, so the height
        // follows the content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        show();
    }

    /**
     * Maps four view ids to action codes 0 to 3 and dismisses only when a menu listener is set. It
     * fires only for views this dialog is registered on as click listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.reportLl) {
            if (menuListener != null) {
                menuListener.onMenuAction(0);//举报
                dismiss();
            }
        } else if (id == IdRes.saveGalleryLl) {
            if (menuListener != null) {
                menuListener.onMenuAction(1);//保存
                dismiss();
            }
        } else if (id == IdRes.collectLl) {
            if (menuListener != null) {
                menuListener.onMenuAction(2);//收藏
                dismiss();
            }
        } else if (id == IdRes.deleteLl) {
            if (menuListener != null) {
                menuListener.onMenuAction(3);//删除
                dismiss();
            }
        }
    }

    /**
     * Order matters: the title feature is removed before setupView sets content, and listeners are
     * bound after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupView();
        bindListeners();
    }

    /**
     * Only the view is stored; the position argument is ignored.
     */
    public void setAnchorView(View view, int position) {

        this.anchorView = view;
    }

    /**
     * Must be called before the action grid draws to affect the delete tile label.
     */
    public void setDeleteText(String text) {
        this.deleteText = text;
    }

    /**
     * Used for the essence tile when bestFlag is 2; otherwise the fixed "设置精华" label is shown.
     */
    private String cancelEssenceText = "取消精华";

    /** The label of the essence tile when the post is already an essence. */
    public void setCancelEssenceText(String text) {
        this.cancelEssenceText = text;
    }

    /**
     * Alias of setMenuListener; both set the same field.
     */
    public void setMenuActionListener(MenuActionListener listener) {
        setMenuListener(listener);
    }

    public void setMoreShareListener(MoreShareListener listener) {
        setMoreListener(listener);
    }

    public void setContactSelectListener(ContactSelectListener listener) {
        setContactListener(listener);
    }

    /**
     * Alias of showMenu.
     */
    public void display() {
        showMenu();
    }

    /**
     * Every method has a default, so this is not a functional interface and must be implemented by
     * a class. Override either method; onMenuAction forwards to onAction, which does nothing by
     * default.
     */
    public interface MenuActionListener {

        /**
         * @param which 0举报, 1保存本地, 2收藏, 3删除, 4精华, 5重置二维码
         */
        default void onMenuAction(int which) {
            // Codes sent: 0 report, 1 save, 2 collect, 3 delete, 4 essence, 5 QR reset.
            onAction(which);
        }

        default void onAction(int which) {
        }

    }

    /**
     * Called with (0, 1) for the "more friends" tile, and otherwise with the contact id and 1 when
     * friendFlag is 1, else 0.
     */
    public interface ContactSelectListener {
        default void onContactSelected(long accountId, int type) {
            onSelect(accountId, type);
        }

        default void onSelect(long accountId, int type) {
        }
    }

    /**
     * Receives 0, 1 or 2 for the three in-app share labels in the share-row switch.
     */
    public interface MoreShareListener {
        default void onMoreShare(int type) {
            onItemClick(type);
        }

        default void onItemClick(int type) {
        }
    }

    public interface ShareInterceptor {
        /**
         * Returning true takes ownership of the pending runnable; the dialog will not run it. The
         * default returns false, so the share runs immediately.
         */
        default boolean interceptShare(Runnable pending, ShareContent item) {
            return intercept(pending, item);
        }

        default boolean intercept(Runnable pending, ShareContent item) {
            return false;
        }
    }

    /**
     * Read at click time, so it can be set before or after show.
     */
    public void setInterceptor(ShareInterceptor interceptor) {
        this.interceptor = interceptor;
    }


    /**
     * Grid adapter for the action tiles; it also renders real contacts when their account id is
     * positive. It shows at most five entries.
     */
    class ContactMenuAdapter extends AbsViewHolderAdapter<CloudContact> {
        private int limit = 5;    //最多显示5个

        public ContactMenuAdapter(Context context) {
            super(context);
        }

        /**
         * Dispatches on account id: positive ids show a contact, and -1 to -6 show action tiles
         * through bindOption. Null items, or positions past the data, show "more friends".
         */
        @Override
        public void convert(BaseViewHodler holder, CloudContact item) {
            int position = holder.getPosition();
            CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(IdRes.logo);
            TextView tvtitle = (TextView) holder.getView(IdRes.name);
            View rootView = holder.getView(IdRes.root);
            // Handles null items, which getItem returns for positions past the data or the limit.
            if (item == null || position >= data.size()) {
                tvtitle.setText("更多好友");
                logoView.showPlainLogo(DrawableIds.share_dialog_icon_more_person);
                return;
            }
            // Positive id means a real contact: the avatar and name are bound, and no click
            // handler is attached here.
            if (item.getAccountId() > 0) {
                logoView.bindContact(item);
                tvtitle.setText(item.getName());
            }


            //投诉
            else if (item.getAccountId() == -1) {
                // Label for the report tile; reportFlag decides icon, colour and clickability
                // through bindOption.
                tvtitle.setText("投诉");
                bindOption(reportFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_report
                        , DrawableIds.share_dialog_icon_report, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(0);//举报
                            dismiss();
                        }

                    }
                });
            }

            //保存本地
            else if (item.getAccountId() == -2) {
                tvtitle.setText("保存本地");
                bindOption(saveLocalFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_save,
                        DrawableIds.share_dialog_icon_save, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (menuListener != null) {
                                    menuListener.onMenuAction(1);//保存
                                    dismiss();
                                }

                            }
                        });
            }

            //收藏
            else if (item.getAccountId() == -3) {
                // Collect flag 2 labels the tile "取消收藏" (uncollect); bindOption then uses the same
                // icon for both states.
                tvtitle.setText(collectFlag == 2 ? "取消收藏" : "收藏");

                bindOption(collectFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_collect
                        , DrawableIds.share_dialog_icon_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(2);//收藏
                            dismiss();
                        }

                    }
                });
            }

            //删除
            else if (item.getAccountId() == -4) {
                tvtitle.setText(deleteText);
                bindOption(deleteFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_delete
                        , DrawableIds.share_dialog_icon_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(3);//删除
                            dismiss();
                        }

                    }
                });
            }

            //设置精华或取消精华
            else if (item.getAccountId() == -5) {
                // Essence is the only tile whose two bindOption icons differ, so flag 1 and flag 2
                // look different.
                tvtitle.setText(bestFlag == 2 ? cancelEssenceText : "设置精华");
                bindOption(bestFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_unbest
                        , DrawableIds.share_dialog_icon_best, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(4);
                            dismiss();
                        }

                    }
                });
            } else if (item.getAccountId() == -6) {
                // QR reset reports code 5; only this adapter renders the -6 tile.
                tvtitle.setText("重置二维码");

                bindOption(refreshFlag, logoView, rootView, tvtitle, DrawableIds.icon_share_article_refresh
                        , DrawableIds.icon_share_article_refresh, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(5);
                            dismiss();
                        }

                    }
                });
            }



        }

        /**
         * Lets null items reach convert, which draws them as the "more friends" tile.
         */
        @Override
        protected boolean allowNullData() {
            return true;
        }

        /**
         * min(size, limit): 3 entries give 3, and 7 entries give 5.
         */
        @Override
        public int getCount() {
            if (data == null || data.isEmpty())
                return 0;
            return super.getCount() < limit
                    ? super.getCount()
                    : limit;
        }

        @Override
        public CloudContact getItem(int position) {
            if (data == null || data.size() == 0)
                return null;
            // Valid for positions 0 to 4 inside the data; otherwise null.
            return position < data.size() && position <= limit - 1
                    ? data.get(position)
                    : null;
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.item_talk_group_member_list;
        }

    }

    /**
     * Grid adapter for the friend row, limited to five tiles. It carries the same action-tile
     * branches as ContactMenuAdapter except QR reset (-6).
     */
    class FriendGridAdapter extends AbsViewHolderAdapter<CloudContact> {
        private int limit = 5;    //最多显示5个

        public FriendGridAdapter(Context context) {
            super(context);
        }

        /**
         * Same rendering as the action adapter; a position past the data, or a null item, shows
         * "more friends".
         */
        @Override
        public void convert(BaseViewHodler holder, CloudContact item) {
            int position = holder.getPosition();
            CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(IdRes.logo);
            TextView tvtitle = (TextView) holder.getView(IdRes.name);
            View rootView = holder.getView(IdRes.root);
            if (item == null || position >= data.size()) {
                tvtitle.setText("更多好友");
                logoView.showPlainLogo(DrawableIds.share_dialog_icon_more_person);
                return;
            }
            if (item.getAccountId() > 0) {
                logoView.bindContact(item);
                tvtitle.setText(item.getName());
            }


            //投诉
            else if (item.getAccountId() == -1) {
                tvtitle.setText("投诉");
                bindOption(reportFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_report
                        , DrawableIds.share_dialog_icon_report, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(0);//举报
                            dismiss();
                        }

                    }
                });
            }

            //保存本地
            else if (item.getAccountId() == -2) {
                tvtitle.setText("保存本地");
                bindOption(saveLocalFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_save,
                        DrawableIds.share_dialog_icon_save, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (menuListener != null) {
                                    menuListener.onMenuAction(1);//保存
                                    dismiss();
                                }

                            }
                        });
            }

            //收藏
            else if (item.getAccountId() == -3) {
                tvtitle.setText(collectFlag == 2 ? "取消收藏" : "收藏");

                bindOption(collectFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_collect
                        , DrawableIds.share_dialog_icon_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(2);//收藏
                            dismiss();
                        }

                    }
                });
            }

            //删除
            else if (item.getAccountId() == -4) {
                tvtitle.setText(deleteText);
                bindOption(deleteFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_delete
                        , DrawableIds.share_dialog_icon_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(3);//删除
                            dismiss();
                        }

                    }
                });
            }

            //设置精华或取消精华
            else if (item.getAccountId() == -5) {
                tvtitle.setText(bestFlag == 2 ? cancelEssenceText : "设置精华");
                bindOption(bestFlag, logoView, rootView, tvtitle, DrawableIds.share_dialog_icon_unbest
                        , DrawableIds.share_dialog_icon_best, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuListener != null) {
                            menuListener.onMenuAction(4);
                            dismiss();
                        }

                    }
                });
            }



        }

        @Override
        protected boolean allowNullData() {
            return true;
        }

        @Override
        public int getCount() {
            if (data == null || data.isEmpty())
                return 0;
            return super.getCount() < limit
                    ? super.getCount()
                    : limit;
        }

        /**
         * Unlike the action adapter, the bound is limit - 1, so only positions 0 to 3 return data.
         */
        @Override
        public CloudContact getItem(int position) {
            if (data == null || data.size() == 0)
                return null;
            // With five friends, position 4 gets null. The item click then reports it as "more
            // friends" with (0, 1).
            return position < data.size() && position < limit - 1
                    ? data.get(position)
                    : null;
        }

        @Override
        public int getLayoutId() {
            return LayoutIds.item_talk_group_member_list;
        }


    }

}
