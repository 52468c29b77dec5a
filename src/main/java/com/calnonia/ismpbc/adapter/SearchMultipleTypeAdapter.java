/*
 * Renders a mixed search-results list: each ListItem's item type picks a layout and a branch of
 * convert. Section headers, "more" footers that post a page-switch event, comments, articles,
 * users, IM history rows, subscription and WeChat official accounts are bound here; ranges of
 * rmsg, channel and organization types go to other adapters' static binders. The keyword,
 * highlight position, display index and display mode are plain fields set by setters and read only
 * when a row binds. Most content branches end with the same divider rule, and IM history rows fill
 * in group or contact data later through asynchronous callbacks.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleDiscussDescAct;
import com.calnonia.ismpbc.activity.SearchIMListAct;
import com.calnonia.ismpbc.activity.WxgzhSubscribedListAct;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.IMHistory;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.sync.ContactCache;

/**
 * Holds render state that convert reads on every bind; none of the setters refresh the list, so
 * rows already on screen keep their old keyword or divider state until they are rebound.
 */
public class SearchMultipleTypeAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {
    private Context context;
    private String keyword;
    /**
     * Goes into RenderConfig.setCellWidth for rmsg rows and nowhere else.
     */
    private int displayIndex;
    /**
     * Goes into RenderConfig.setGridSpacing for rmsg rows and nowhere else.
     */
    private int displayMode;
    /**
     * Starts at -1 so that the divider test (highlightPosition > 0) is false until a positive
     * value is set; 1 is the smallest value that can match, and it matches the item at position 0.
     */
    private int highlightPosition = -1;

    public SearchMultipleTypeAdapter(Context context, List<ListItem> data) {
        super(data);
        this.context = context;
        // Runs from the constructor, so the type-to-layout map is complete before any row binds;
        // because the method is protected, a subclass override runs before that subclass's own
        // field initializers.
        registerItemTypes();
    }

    /**
     * Maps each item type code to a layout; a new type needs an entry here and a matching case or
     * range in convert, or its rows get a layout but no data.
     */
    protected void registerItemTypes() {
        addItemType(1, R.layout.item_discuss_for_reply_quote);
        addItemType(4, R.layout.item_article);
        addItemType(19, R.layout.item_search_user);

        // Header types: they share one section layout, and convert picks the title text from the
        // type.
        addItemType(0, R.layout.item_search_title_section);
        addItemType(3, R.layout.item_search_title_section);
        addItemType(18, R.layout.item_search_title_section);

        addItemType(21, R.layout.item_search_title_section);

        addItemType(27, R.layout.item_search_title_section);


        // "More" footer types: they share one layout whose frame posts a page-switch event when
        // clicked.
        addItemType(2, R.layout.item_search_more_title_section);
        addItemType(5, R.layout.item_search_more_title_section);
        addItemType(20, R.layout.item_search_more_title_section);
        addItemType(23, R.layout.item_search_more_title_section);
        addItemType(29, R.layout.item_search_more_title_section);

        // Rmsg types; convert binds them through its 1000–1199 range check, not through individual
        // cases.
        addItemType(1001, R.layout.item_rmsg_list_pic_and_text);
        addItemType(1101, R.layout.item_rmsg_sb_join_relation_circle);
        addItemType(1002, R.layout.item_rmsg_list_share_url);
        addItemType(1003, R.layout.item_rmsg_list_vote);
        addItemType(1199, R.layout.item_rmsg_list_unknown);

        addItemType(6, R.layout.item_search_title_section);
        addItemType(8, R.layout.item_search_more_title_section);

        // IM history row, bound by bindIMHistory.
        addItemType(2000, R.layout.item_conv_list_item_for_im_list);

        addItemType(9, R.layout.item_search_title_section);
        addItemType(11, R.layout.item_search_more_title_section);

        addItemType(24, R.layout.item_search_title_section);
        addItemType(26, R.layout.item_search_more_title_section);

        addItemType(15, R.layout.item_search_title_section);
        addItemType(17, R.layout.item_search_more_title_section);

        // All three fall in convert's 1200–1204 range and are cast to Channel, though 1201 uses a
        // different layout.
        addItemType(1200, R.layout.item_channel);
        addItemType(1201, R.layout.item_share_account);
        addItemType(1204, R.layout.item_channel);

        // 1311 reaches convert's 1300–1311 organization range; 1500 and 1600 have their own cases.
        addItemType(1311, R.layout.item_organization);
        addItemType(1500, R.layout.item_subscribe_account);
        addItemType(1600, R.layout.item_wxgzh);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ListItem item) {
        // Dispatches on the type: explicit cases first, then the default branch tests numeric
        // ranges.
        int itemType = item.getItemType();
        switch (itemType) {
            case 0:
            case 3:
            case 18:
            case 6:
            case 21:

            case 9:
            case 24:
            case 15:
            case 27:
                // Each ternary keeps the previous value unless the type matches, so exactly one
                // label survives for a header type; a type with no match would show an empty
                // title.
                TextView title = helper.getView(R.id.title);
                String titleStr = "";
                titleStr = item.getItemType() == 0 ? "评论" : titleStr;
                titleStr = item.getItemType() == 3 ? "文章" : titleStr;
                titleStr = item.getItemType() == 18 ? "用户" : titleStr;
                titleStr = item.getItemType() == 6 ? "内容" : titleStr;
                //im
                titleStr = item.getItemType() == 9 ? "聊天记录" : titleStr;
                //俱乐部
                titleStr = item.getItemType() == 24 ? "俱乐部" : titleStr;
                //分享号
                titleStr = item.getItemType() == 15 ? "分享号" : titleStr;
                //组织
                titleStr = item.getItemType() == 21 ? "组织" : titleStr;
                //订阅号
                titleStr = item.getItemType() == 27 ? "订阅号" : titleStr;
                title.setText(titleStr);
                break;
            case 2:
            case 5:
            case 20:
            case 23:
            case 29:
            case 8:

            case 11:
            case 26:
            case 17:
                // pageIndex defaults to 0, and only some types override it: 2 and 8 give 1, 11
                // gives 2, 20 gives 3, 26 gives 4 and 29 gives 5. Types 5, 17 and 23 set only the
                // text, so their footers post 0.
                TextView moreTitle = helper.getView(R.id.title);
                View moreTitleFrame = helper.getView(R.id.more_title_frame);
                String titleStrMore = "";
                int pageIndex = 0;
                if (item.getItemType() == 2) {
                    titleStrMore = "更多评论";
                    pageIndex = 1;
                }

                if (item.getItemType() == 5) titleStrMore = "更多文章";

                if (item.getItemType() == 20) {
                    titleStrMore = "更多用户";
                    pageIndex = 3;
                }

                //俱乐部
                if (item.getItemType() == 26) {
                    titleStrMore = "更多俱乐部";
                    pageIndex = 4;
                }

                //分享号
                if (item.getItemType() == 17) titleStrMore = "更多分享号";

                if (item.getItemType() == 8) {
                    titleStrMore = "更多内容";
                    pageIndex = 1;
                }

                if (item.getItemType() == 23) titleStrMore = "更多组织";

                if (item.getItemType() == 29) {
                    titleStrMore = "更多订阅号";
                    pageIndex = 5;
                }

                //im
                if (item.getItemType() == 11) {
                    titleStrMore = "更多聊天记录";
                    pageIndex = 2;
                }

                moreTitle.setText(titleStrMore);
                // Copied into a local that is never reassigned, because the anonymous listener can
                // capture only effectively final locals and pageIndex is reassigned above.
                int pageIndexValue = pageIndex;
                moreTitleFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Intent is never started; it is posted on the default EventBus, and
                        // any subscriber receives the action string with the pageIndex extra.
                        Intent intent = new Intent("SearchAllAct_INTENT_GOTO_PAGE");
                        intent.putExtra("pageIndex", pageIndexValue);
                        EventBus.getDefault().post(intent);
                    }
                });
                break;
            case 1://评论
                // Comment layout binding is delegated to the shared comment binder, with the
                // search keyword and a null final argument.
                final Comment comment = (Comment) item;
                DiscussFollowAndRecommendAdapter.bindCommentView(
                        context, helper,
                        comment, keyword,null);
                // The divider flag is true only when highlightPosition is positive and one past
                // this item's position; for example, highlightPosition 3 gives true for the item
                // at position 2 and false for every other item.
                WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                break;
            case 1600:
                final WeChatOfficialAccount wxAccount = (WeChatOfficialAccount) item;
                ImageView logo = helper.getView(R.id.logo);
                // An empty logo URL loads the bundled icon directly; otherwise the URL is loaded
                // center-cropped, with the same icon as placeholder.
                if (StringUtil.isNotEmpty(wxAccount.getWxLogo())) {
                    ImageLoader2.getInstance().loadImageWithScaleType(context, logo, wxAccount.getWxLogo(), -1, R.drawable.wechat_official_account_icon, ImageView.ScaleType.CENTER_CROP);
                } else {
                    ImageLoader2.getInstance().loadResource(context, logo, R.drawable.wechat_official_account_icon);
                }
                TextView name = helper.getView(R.id.name);
                name.setText(wxAccount.getWxName());
                TextView account = helper.getView(R.id.account);
                account.setText("微信号： " + wxAccount.getWxAccount());
                TextView desc = helper.getView(R.id.desc);
                desc.setText(wxAccount.getWxDesc());
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WxgzhSubscribedListAct.class);
                        // The account object travels as an Intent extra, and putExtra accepts it
                        // only as a Serializable or Parcelable value.
                        intent.putExtra("BUNDLE_WXGZH", wxAccount);
                        ActivityNavigator.startActivity(context, intent);
                    }
                });
                WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                break;
            case 4://文章
                final Article article = (Article) item;
                DiscussFollowAndRecommendAdapter.bindArticleWithKeyword(context, helper, null, article,keyword);
                TextView rmsgAttitude = (TextView) helper.getView(R.id.show_attitude_des);
                String description = "本文分值";
                // Builds the score text: a positive score gets a "+" prefix (5 becomes "+5"), a
                // negative score keeps its own minus sign (-2 stays "-2"), and zero gives "0". The
                // comment, forward and view counts follow, joined by " • ".
                description = description + (article.getRealScore() > 0 ? "+" + article.getRealScore() :
                        article.getRealScore() < 0 ? String.valueOf(article.getRealScore()) :
                                article.getRealScore() == 0 ? "0" : "");

                description = description + " • " + article.getCommentNum() + "评论";
                description = description + " • " + article.getForwardNum() + "表态";
                description = description + " • " + article.getViewNum() + "阅读";
                rmsgAttitude.setText(description);
                // Tapping the stats line opens the article's discussion page; this branch calls
                // context.startActivity directly, while the other branches go through
                // ActivityNavigator.
                rmsgAttitude.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ArticleDiscussDescAct.class);
                        intent.putExtra("article", article);
                        context.startActivity(intent);
                    }
                });
                TextView firstCommentSender = (TextView) helper.getView(R.id.first_comment_sender_name);
                    final CloudContact firstCommenter = article.getFirstCommenter();
                // Rows are recycled, so the else branch must clear the text, or a row without a
                // first commenter would show the previous row's name.
                if (firstCommenter != null) {
                    firstCommentSender.setText(firstCommenter.getName());
                    firstCommentSender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          NavigationHelper.openPersonPage(context,firstCommenter.getAccountId());
                        }
                    });
                }else {
                    firstCommentSender.setText("");
                }

                WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                break;
            case 19://用户
                // User row: the logo, the name view (handed the search keyword through
                // setRemarkName), the follow button and the tap target all bind from the same
                // contact.
                final CloudContact contact = (CloudContact) item;
                final CusPersonLogoView personLogoView = helper.getView(R.id.person_logo);
                personLogoView.bindContact(contact);
                final CusAutoSizeNameAndRelationDegreeView personName = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.person_name);
                personName.setRemarkName(keyword);
                personName.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
                CusFollowStateButton personFollowBtn = (CusFollowStateButton) helper.getView(R.id.person_follow_btn);
                personFollowBtn.bindFollowState(contact, null);
                helper.getView(R.id.user_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationHelper.openPersonPage(context, contact.getAccountId());
                    }
                });
                WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                break;
            case 2000:
                bindIMHistory(helper, (IMHistory) item);
                break;
            case 1500:
                final AldeRioInfo subscribe = (AldeRioInfo) item;
                // Subscription rows are bound by the custom view, with a true flag and the search
                // keyword.
                int position3 = helper.getLayoutPosition() - getHeaderLayoutCount();
                CusSubscribeAccountInfoView cusSubscribeAccountInfoView = helper.getView(R.id.subscribe_account_view);
                cusSubscribeAccountInfoView.bind(subscribe, true,keyword);
                WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                break;
            default:
                // Types outside the three ranges below reach no branch, so their rows keep
                // whatever the recycled holder last showed.
                if (itemType >= 1000 && itemType <= 1199) {
                    final Rmsg rmsg = (Rmsg) item;
                    // A new config is built on every bind: text is capped at 6 lines, the bottom
                    // tip is hidden, and displayMode and displayIndex feed grid spacing and cell
                    // width.
                    CommonRmsgAdapter.RenderConfig config = new CommonRmsgAdapter.RenderConfig();
                    config.setContext(context);
                    config.setGridSpacing(displayMode);
                    config.setCellWidth(displayIndex);
                    config.setTextLineLimit(6);
                    config.onKeywordChanged("SearchMultipleTypeAdapter");
                    config.setKeyword(keyword);
                    config.setShowBottomTip(false);
                    CommonRmsgAdapter.bindRmsg(helper, rmsg, config);
                    WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                } else if (itemType >= 1200 && itemType <= 1204) {
                    final Channel channel = (Channel) item;
                    // Layout position minus the header count gives the item's index in the data
                    // list; for example, with one header, layout position 5 becomes 4.
                    int pos = helper.getLayoutPosition() - getHeaderLayoutCount();
                    ChannelAdapter.bindItem(helper, channel, keyword, pos, 0, false, null);
                    WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                } else if (itemType >= 1300 && itemType <= 1311) {
                    final AldeRioInfo organization = (AldeRioInfo) item;
                    int position = helper.getLayoutPosition() - getHeaderLayoutCount();
                    OrganizationAdapter.bindOrganizationDefault(helper, organization, keyword,position,0, null);
                    WidgetUtil.setDividerVisibility(item, helper, highlightPosition > 0 && highlightPosition == item.getItemPosition() + 1 ? true : false);
                }
                break;
        }
    }
    /**
     * Group rows show the group's logo set, sized by the guest-list count, and a name that does
     * not open a personal page when tapped.
     */
    private void bindGroupInfo(AldeRioInfo aldeRioInfo, CusAutoSizeNameAndRelationDegreeView groupNameView, MultiLogoView groupLogoView) {
        String displayName = aldeRioInfo.getName();
        groupLogoView.setLogos(aldeRioInfo.getChatGroupLogos(), aldeRioInfo.getGuestNumFirstCheckListSize());
        groupNameView.setClickToPersonalPage(false);
        groupNameView.bindNameDefault(displayName);
    }

    /**
     * A null contact is replaced by a stub built from the history's rids, name and logo, so the
     * row still shows something when no cached contact exists; the name view is then linked to the
     * logo view.
     */
    private void bindContact(IMHistory history, CloudContact contact, CusAutoSizeNameAndRelationDegreeView nameView, CusPersonLogoView logoView) {
        if (contact == null) {
            contact = new CloudContact();
            contact.setAccountId(history.getRids());
            contact.setName(history.getName());
            contact.setLogo(history.getLogo());
        }
        logoView.bindContact(contact);

        nameView.setClickToPersonalPage(false);
        nameView.setBindCusPersonLogoView(logoView);
        nameView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
    }

    /**
     * Resets a recycled IM row to a plain search layout: swipe is off, every status flag is hidden
     * and the content is one line with the keyword highlighted. A nonzero room id binds group
     * info, while otherwise a positive rids binds a single contact; both arrive asynchronously.
     */
    private void bindIMHistory(BaseViewHolder helper, final IMHistory history) {

        final SwipeLayout swipeLayout = helper.getView(R.id.swipe_layout);
        swipeLayout.setSwipeEnabled(false);
        final View io = helper.getView(R.id.video_icon);
        io.setVisibility(View.GONE);
        View appointmentFlag = helper.getView(R.id.appointment_flag_icon);
        appointmentFlag.setVisibility(View.GONE);
        View status = helper.getView(R.id.hurry_flag_icon);
        status.setVisibility(View.GONE);
        //火焰对象
        SVGAImageView svgaImageView = helper.getView(R.id.logo_fire);
        svgaImageView.setEnabled(false);
        View needToDoFLag = helper.getView(R.id.wait_to_do_flag_icon);
        needToDoFLag.setVisibility(View.GONE);
        View todayHasMood = helper.getView(R.id.mood_icon);
        todayHasMood.setVisibility(View.GONE);
        final CusPersonLogoView logoView = helper.getView(R.id.cus_person_logo);
        final CusAutoSizeNameAndRelationDegreeView nameViewForTwoColumn = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.nameView);

        final MultiLogoView groupLogoView = helper.getView(R.id.groupLogo);
        final View nameView = helper.getView(R.id.single_nameView);
        final long rids = history.getRids();
        final View nameViewParent = helper.getView(R.id.nameView_parent);
        View ring = helper.getView(R.id.ring_icon);
        ring.setVisibility(View.GONE);


        nameViewParent.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        helper.getView(R.id.logo_view_not_contact).setVisibility(View.GONE);

        nameView.setVisibility(View.GONE);
        helper.getView(R.id.at_you).setVisibility(View.GONE);
        helper.getView(R.id.cus_marquee_for_im_list_view).setVisibility(View.GONE);

        View dateView = helper.getView(R.id.dateView);
        dateView.setVisibility(View.GONE);

        final CusAutoSizeNameAndRelationDegreeView finalNameViewForTwoColumn = nameViewForTwoColumn;
        // The name from the history shows at once and is replaced when the group or contact
        // callback binds.
        finalNameViewForTwoColumn.bindNameDefault(history.getName());

        final HighLightKeyWordMultiLinesTextView contentTv = (HighLightKeyWordMultiLinesTextView) helper.getView(R.id.contentView);
        contentTv.setMaxLines(1);
        contentTv.setKeywordText(history.getDisplayStr(), keyword);
        final long groupID = history.getRoomId();
        // A nonzero room id marks a group chat: the single-person logo is swapped for the
        // multi-logo view before the group info loads.
        if (groupID != 0) {
            logoView.setVisibility(View.GONE);
            groupLogoView.setVisibility(View.VISIBLE);
            AldeRioController.getInstance().getInfo(groupID, new AldeRioController.InfoCallback() {
                @Override
                public void onInfoLoaded(AldeRioInfo cachedHome) {
                    bindGroupInfo(cachedHome, finalNameViewForTwoColumn, groupLogoView);
                }

                // A failed group load leaves the name from the history and the group logo view as
                // they are.
                @Override
                public void onFailure() {
                }
            });
        } else if (rids > 0) {
            //单聊
            logoView.setVisibility(View.VISIBLE);
            groupLogoView.setVisibility(View.GONE);

            // Single chat: the contact is fetched through the per-account entity cache with a
            // false flag, and each of the three callback outcomes ends in bindContact.
            EntityCacheController controller = EntityCacheController.switchAccountCache();
            EntityCacheController.AbsCacheCallback<CloudContact> absCacheCallback = new EntityCacheController.AbsCacheCallback<CloudContact>() {
                @Override
                public void onError(String errMsg) {
                    // On error, the cached model by id is tried; if that is null too, bindContact
                    // falls back to the stub built from the history.
                    CloudContact contactHeader = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, rids);
                    bindContact(history, contactHeader, finalNameViewForTwoColumn, logoView);
                }

                @Override
                public void onNotCached() {
                    bindContact(history, null, finalNameViewForTwoColumn, logoView);

                }

                @Override
                public void onLoaded(CloudContact item, boolean cacheFlag, JSONObject jsonObject) {
                    // A contact that ContactCache reports as pending gets its min depth set to 1
                    // before binding.
                    if (ContactCache.getInstance().getPendingContact(rids) != null) {
                        item.setMinDepth(1);
                    }
                    bindContact(history, item, finalNameViewForTwoColumn, logoView);
                }
            };
            controller.fetchModelFromServer(CloudContact.class, rids, false, absCacheCallback);
        }
        helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly one match, the chat opens at the matched message (message id 0 when
                // there is no current message), and room id 0 means a single chat. With several
                // matches, the list of matching messages opens instead.
                if (history.getSearchResultCount() == 1) {
                    long startMsgId = 0;
                    if (history.getCurrentDisplayIM() == null) {
                        startMsgId = 0;
                    } else {
                        startMsgId = history.getCurrentDisplayIM().getImId();
                    }
                    if (history.getRoomId() == 0) {
                        //单聊
                        ChatNavigator.startSingleChat(context, history.getRids(), startMsgId);
                    } else {
                        //群聊
                        ChatNavigator.startChatWithMsg(context, history.getRoomId(), 0, startMsgId);
                    }
                } else {
                    Intent intent = new Intent(context, SearchIMListAct.class);
                    intent.putExtra("BUNDLE_IM_HISTORY", history);
                    ActivityNavigator.startActivity(context, intent);
                }
            }
        });

    }

    /**
     * Only rmsg rows read this, as the cell width.
     */
    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    /**
     * Rows use the new keyword only when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Used in the divider test as one past the target item's position; any value of 0 or below
     * turns every divider flag off.
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    /**
     * Only rmsg rows read this, as the grid spacing.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
