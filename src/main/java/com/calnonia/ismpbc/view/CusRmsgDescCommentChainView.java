/*
 * Shows a message's comments, each row with a preview of its replies. loadComments fills the
 * shared commentList through the provider given to showFirstPageData, clearing it first when the
 * cursor is empty, and the inner CommentChainAdapter renders the rows. Tapping a row or its reply
 * count opens the comment session screen through WidgetUtil. A long press posts a quote event and
 * shows a copy/delete menu, and a successful delete posts a page-update event instead of editing
 * the list.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgDescCommentChainView extends AbsCategoryView {


    private Rmsg rmsg;
    private ArrayList<RmsgComment> commentList;
    private Context context;
    /**
     * Forwarded to every comment session the adapter opens.
     */
    private long sessionId;

    public CusRmsgDescCommentChainView(Context context, Rmsg rmsg, long sessionId) {
        super(context);
        this.context = context;
        this.rmsg = rmsg;
        this.sessionId = sessionId;
    }


    private void loadComments(String cursor) {
        // Requests up to 50 entries for this message; the other arguments are fixed as shown.
        AldeRioApi.getCommentChainList(0, rmsg.getId(),
                0,
                0,
                0, 0, "", 50, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        ToastUtil.show(errMsg);
                        showFirstPageData(null);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jContent) {
                        showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                            @Override
                            public int getItemCount() {
                                // An empty cursor means a first-page load, so the old rows are
                                // dropped before this page is appended.
                                if (StringUtil.isEmpty(cursor) && commentList.size() > 0) {
                                    commentList.clear();
                                }
                                JSONArray jsonArray = jContent.optJSONArray("list");
                                ArrayList<RmsgComment> moreList = new ArrayList<>();
                                if (jsonArray != null && jsonArray.length() > 0)
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            RmsgComment rmsgComment = new RmsgComment(json);
                                            // 2006 is the only item type CommentChainAdapter
                                            // registers a layout for, so every row carries it.
                                            rmsgComment.setItemType(2006);
                                            moreList.add(rmsgComment);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                if (moreList.size() > 0) {
                                    commentList.addAll(moreList);
                                }
                                return moreList.size();
                            }
                        });
                    }
                });
    }

    @Override
    public void initViews() {
        loadComments("");
    }


    public void setupView() {
        commentList = new ArrayList<>();
        CommentChainAdapter adapter = new CommentChainAdapter(context, commentList, sessionId);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
        TextView tv_tip = (TextView) adapter.getEmptyView().findViewById(R.id.tv_tip);
        tv_tip.setText("当前还没有人表态哦～");
        setAdapter(adapter);
        setCurPageSize(20);
        setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                initViews();
            }

            @Override
            public void onLoadMore() {
                // The load-more cursor is the joined ids of all comments currently listed.
                loadComments(IdListJoiner.joinIds(commentList));
            }
        });
        initViews();
    }


    /**
     * Renders commentList rows with a single layout and reads sessionId from the enclosing view.
     */
    class CommentChainAdapter extends BaseMultiItemQuickAdapter<RmsgComment, BaseViewHolder> {
        private Context context;

        public CommentChainAdapter(Context context, List<RmsgComment> data, long viewMode) {
            super(data);
            this.context = context;
            addItemType(2006, R.layout.item_rmsg_desc_new_comment);
        }

        /**
         * Opens the comment session for this comment, passing its message, session account id,
         * sender name and id, plus the view's sessionId.
         */
        private void openComment(RmsgComment rmsgComment, View view) {
            Rmsg rmsg = rmsgComment.getRmsg();
            WidgetUtil.openRmsgCommentSession(mContext, rmsg, rmsgComment, rmsgComment.getSessionAid(), rmsgComment.getSender().getName(), rmsgComment.getId(), sessionId);
        }

        /**
         * Calls the same WidgetUtil method with the same arguments as openComment, so the
         * reply-count link and a tap on the row lead to the same screen.
         */
        private void openMoreReplies(RmsgComment comment, View view) {
            Rmsg rmsg = comment.getRmsg();
            WidgetUtil.openRmsgCommentSession(mContext, rmsg, comment, comment.getSessionAid(), comment.getSender().getName(), comment.getId(), sessionId);
        }

        private boolean showPopupMenu(RmsgComment comment, View v, String copyText, View vClicked) {

            // Posted on EventBus before the menu is built, so subscribers receive the comment on
            // every long press, whichever item is picked afterwards.
            final Intent intentAmin = new Intent("EVENT_MODIFY_QUOTE_LAYOUT");
            intentAmin.putExtra("INTENT_QUOTE_BEAN", comment);
            EventBus.getDefault().post(intentAmin);

            ActionMenu.PopupMenuBuilder builder = ActionMenu.with(v);
            // The menu is placed at the last raw touch position recorded by
            // RecordTouchEventRelativeLayout, and the comment is attached as its tag.
            builder.setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(comment)
                    .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                @Override
                public void onItemClick(int groupId, ActionMenu.PopupMenuItem item, Object extra) {
                    switch (item.getId()) {
                        case 3:
                            // copyText is the text shown in the row. Nothing is copied when it is
                            // empty.
                            if (StringUtil.isNotEmpty(copyText))
                                ClipboardUtil.copyToClipboard(context, copyText);
                            break;
                        case 4:
                            // The row is not removed here. On success the page depends on a
                            // subscriber to EVENT_UPDATE_PAGE to reload, and on failure only a
                            // toast shows.
                            AldeRioApi.deleteComment(
                                    comment.getId(),
                                    new RoomApi.JsonCallback() {
                                        @Override
                                        public void onFailure(Object tag, String errMsg) {
                                            ToastUtil.show(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(Object tag, JSONObject jContent) {
                                            EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                                        }
                                    });
                            break;

                        default:
                            break;
                    }
                }
            });

            builder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
            builder.addItem(new ActionMenu.PopupMenuItem(4, "删除"));
            builder.show();
            // Returning true consumes the long click, so the row's click listener does not also
            // fire.
            return true;
        }

        @Override
        protected void convert(BaseViewHolder helper, RmsgComment rmsgComment) {
            View view = helper.getView(R.id.discuss_root);
            // Listeners are set on every bind because recycled rows would otherwise keep the
            // previous comment's handlers.
            view.setOnClickListener(v -> openComment(rmsgComment, v));
            CusPersonLogoView iv_logo = ((CusPersonLogoView) helper.getView(R.id.logo));
            TextView tv_time = ((TextView) helper.getView(R.id.time));
            CusAutoSizeNameAndRelationDegreeView tv_name = ((CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.nameijk));
            TextView tv_content = ((TextView) helper.getView(R.id.content));
            iv_logo.bindContact(rmsgComment.getSender());
            tv_name.bindContactWithLayout(rmsgComment.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
            tv_time.setText(DateUtil.formatPastTime(rmsgComment.getCreateTime()));
            //处理有回复的内容
            LinearLayout ll_moreForward = helper.getView(R.id.ll_moreForward);
            CusCommonCommentChainView commentChainView = helper.getView(R.id.commentChainView);
            TextView tv_moreReply = helper.getView(R.id.moreReply);
            // Each branch sets visibility explicitly so a recycled row does not keep a previous
            // comment's replies on show.
            if (rmsgComment.getSubCommentList() != null && rmsgComment.getSubCommentList().size() > 0) {
                ll_moreForward.setVisibility(View.VISIBLE);
                commentChainView.setData(rmsgComment);
                // The reply link appears only when getMoreSubFlag is 1, and its count comes from
                // getCanReadSubCount; for example, 7 gives 共7条回复>>.
                if (rmsgComment.getMoreSubFlag() == 1) {
                    tv_moreReply.setVisibility(View.VISIBLE);
                    tv_moreReply.setText(String.format("共%d条回复>>", rmsgComment.getCanReadSubCount()));
                    tv_moreReply.setOnClickListener(v -> openMoreReplies(rmsgComment, v));
                } else {
                    tv_moreReply.setVisibility(View.GONE);
                }
            } else {
                ll_moreForward.setVisibility(View.GONE);
            }
            // The text is chosen in this order. With a non-empty location the raw content is used.
            // Otherwise the helper's preview is used, and if that is empty, the content, or an
            // empty string when the content is empty or null. For example, an empty preview, no
            // location and content "hi" give "hi".
            String summary = RmsgTextHelper.getCommentPreview(rmsgComment);
            if (StringUtil.isNotEmpty(rmsgComment.getLocation())) {
                summary = rmsgComment.getContent();
            } else {
                if (!StringUtil.isNotEmpty(summary)) {
                    if (TextUtils.isEmpty(rmsgComment.getContent())) {
                        summary = "";
                    } else {
                        summary = rmsgComment.getContent();
                    }
                }
            }
            tv_content.setText(RichTextUtil.applyFaces(new SpannableString(summary), mContext, tv_content));
            // copyText holds the plain summary from before faces were applied, and it is captured
            // for the menu's copy item.
            String copyText = summary;
            view.setOnLongClickListener(v -> showPopupMenu(rmsgComment, view, copyText, v));
        }
    }


}
