/*
 * Shows one message's detail list in two sections held in a single commentList: first a praise
 * section, then comments. initViews starts with loadTopPraises, which clears the list, adds the
 * praise rows and, only on success, chains into loadComments. loadComments appends its rows and
 * calls showFirstPageData, so both sections reach the screen together. Load-more calls
 * loadComments again with the constructor's pageCursor and the joined ids of the rows already
 * listed. A failed praise request stops the chain, so no comments are requested.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.RmsgDescCommentAndParticipationAdapter;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgDescCommentAndParticipationView extends AbsCategoryView {
    /**
     * Passed unchanged to the adapter.
     */
    private long viewMode;
    /**
     * Set once in the constructor and sent as the cursor on every comment request, for the first
     * page and for load-more alike.
     */
    private String pageCursor;
    private Rmsg rmsg;
    private ArrayList<RmsgComment> commentList;
    private Context context;

    public CusRmsgDescCommentAndParticipationView(Context context, Rmsg rmsg, String pageCursor, long viewMode) {
        super(context);
        this.context = context;
        this.rmsg = rmsg;
        this.pageCursor = pageCursor;
        this.viewMode = viewMode;
    }


    private void loadComments(String lastCursor, String excludeIds) {
        // Asks for 50 comments for this message and its sender's account id. excludeIds is null on
        // the first load and the joined ids of the listed rows on load-more.
        AldeRioApi.getCommentList(lastCursor, rmsg.getId(), rmsg.getSender().getAccountId(), excludeIds, 50, new RoomApi.JsonCallback() {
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
                        JSONArray jsonArray = jContent.optJSONArray("list");
                        ArrayList<RmsgComment> moreList = new ArrayList<>();
                        if (jsonArray != null && jsonArray.length() > 0)
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    RmsgComment rmsgComment = new RmsgComment(json);
                                    // Every parsed comment gets item type 2015, which keeps it
                                    // apart from the section rows added below.
                                    rmsgComment.setItemType(2015);
                                    moreList.add(rmsgComment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        // A section row is appended on every call, ahead of the comments. Its item
                        // type is 2013 for message type 2 and 2016 for type 4, and it is not set
                        // here for any other type.
                        RmsgComment rmsgComment = new RmsgComment();
                        if (rmsg.getType() == 2) {
                            rmsgComment.setItemType(2013);
                        } else if (rmsg.getType() == 4) {
                            rmsgComment.setItemType(2016);
                        }
                        commentList.add(rmsgComment);
                        if (moreList.size() > 0) {
                            commentList.addAll(moreList);
                        } else {
                            // With no comments parsed, a type 2014 row is added in their place, so
                            // the section gets a row after its header.
                            RmsgComment empty = new RmsgComment();
                            empty.setItemType(2014);
                            commentList.add(empty);
                        }
                        // Returns the number of parsed comments without the section rows, so a
                        // page with no comments reports 0 even though two rows were added.
                        return moreList.size();
                    }
                });
            }
        });
    }


    private void loadTopPraises() {
        AldeRioApi.getPraiseList(rmsg.getId(), 20, "", 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
                // A failed praise request shows the error and ends here; loadComments is not
                // called.
                showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jContent) {
                // The list is cleared here rather than in loadComments, so a refresh empties it,
                // while load-more skips this method and only appends.
                if (commentList.size() > 0) {
                    commentList.clear();
                }
                JSONArray jsonArray = jContent.optJSONArray("list");
                ArrayList<CloudContact> otherInfoList = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            otherInfoList.add(CloudContact.toCloudContact(jsonArray.getJSONObject(i), ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A type 2007 row always opens the praise section. It is followed by one type 2009
                // row carrying all parsed contacts, or by a type 2008 row when none parsed.
                RmsgComment label = new RmsgComment();
                label.setItemType(2007);
                commentList.add(label);

                if (otherInfoList.size() > 0) {
                    RmsgComment praise = new RmsgComment();
                    praise.setItemType(2009);
                    praise.setPraiseList(otherInfoList);
                    commentList.add(praise);
                } else {
                    RmsgComment empty = new RmsgComment();
                    empty.setItemType(2008);
                    commentList.add(empty);
                }
                // Chains into the comment request; the rows added above reach the screen only when
                // that callback calls showFirstPageData.
                loadComments(pageCursor, null);
            }
        });
    }

    @Override
    public void initViews() {
        loadTopPraises();
    }


    public void setupView() {
        commentList = new ArrayList<>();
        RmsgDescCommentAndParticipationAdapter adapter = new RmsgDescCommentAndParticipationAdapter(context, commentList, viewMode);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
        TextView tv_tip = (TextView) adapter.getEmptyView().findViewById(R.id.tv_tip);
        tv_tip.setText("当前还没有人表态哦～");
        setAdapter(adapter);
        setCurPageSize(20);
        setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // onRefresh() rebuilds both sections from the praises down. onLoadMore() below only
                // appends comments.
                initViews();
            }

            @Override
            public void onLoadMore() {
                loadComments(pageCursor, IdListJoiner.joinIds(commentList));
            }
        });
        initViews();
    }


}
