/*
 * Builds one flat list of RmsgComment rows, each tagged with a numeric item type, by chaining
 * three requests: praise users, then sessions, then the first comment page. Each request starts
 * only inside the previous one's callback. Rows end up in this order: a 2007/2009 pair when any
 * praise user parsed; a 2001 row followed by sessions (2003) or a single 2002; one 2004 marker;
 * then comments (2006 or 2010) or a single 2005. A failed request shows a toast but still
 * continues the chain with placeholder rows, and the list reaches the base class through
 * showFirstPageData at the end.
 */
package com.calnonia.ismpbc.view;

import android.text.TextUtils;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgDescRewardCommentView extends AbsCategoryView {
    private long rmsgId;
    /**
     * Shared by every callback; because each stage appends, row order depends on the callbacks
     * running in sequence.
     */
    private ArrayList<RmsgComment> comments = new ArrayList<>();

    protected CusRmsgDescRewardCommentView() {
        super(null);
    }

    /**
     * Removes the first 2004 row and every row after it. i-- keeps the index on the element that
     * shifted into slot i. Example: types [2001, 2003, 2004, 2006, 2006] become [2001, 2003].
     */
    private void removeTrailingItems() {
        boolean zz = false;
        for (int i = 0; i < comments.size(); i++) {
            RmsgComment comment = comments.get(i);
            if (comment.getItemType() == 2004) {
                zz = true;
            }

            if (zz) {
                comments.remove(i);
                i--;
            }
        }
    }

    /**
     * Clears the list first, so each praise load restarts the whole sequence. Entries that fail to
     * parse are skipped rather than stopping the loop.
     */
    private void setPraiseUsers(JSONArray jListUser) {
        if (comments.size() > 0) {
            comments.clear();
        }
        ArrayList<CloudContact> list = new ArrayList<>();

        if (jListUser != null && jListUser.length() > 0) {
            for (int i = 0; i < jListUser.length(); i++) {
                try {
                    list.add(CloudContact.toCloudContact(jListUser.getJSONObject(i), ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Praise rows are added only when at least one user parsed. A failed request passes an
        // empty array, so nothing is added here, but the chain still continues.
        if (list.size() > 0) {
            RmsgComment comment = new RmsgComment();
            comment.setItemType(2007);
            comments.add(comment);

            RmsgComment comment2 = new RmsgComment();
            comment2.setItemType(2009);
            comment2.setPraiseList(list);
            comments.add(comment2);
        }
        loadFirstComments();
    }

    private void loadFirstComments() {
        AldeRioApi.getRmsgSessionList(rmsgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                // On failure, adds the same rows as a successful response with no sessions: 2001
                // followed by 2002.
                com.calnonia.util.ToastUtil.show(s);
                RmsgComment comment = new RmsgComment();
                comment.setItemType(2001);
                comments.add(comment);

                RmsgComment headerComment = new RmsgComment();
                headerComment.setItemType(2002);
                comments.add(headerComment);

                loadComments(null);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                JSONArray jListUser = jsonObject.optJSONArray("list");
                ArrayList<RmsgComment> sessionList = new ArrayList<>();

                // Entries that fail to parse are skipped, so sessionList may be shorter than the
                // response array.
                if (jListUser != null && jListUser.length() > 0) {
                    for (int i = 0; i < jListUser.length(); i++) {
                        try {
                            JSONObject json = jListUser.getJSONObject(i);
                            RmsgComment comment = new RmsgComment(json);
                            comment.setItemType(2003);
                            sessionList.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The 2001 row always comes before the sessions; 2002 stands in for them only when
                // none parsed.
                RmsgComment comment = new RmsgComment();
                comment.setItemType(2001);
                comments.add(comment);
                if (sessionList.size() > 0) {
                    comments.addAll(sessionList);
                } else {
                    RmsgComment comment2 = new RmsgComment();
                    comment2.setItemType(2002);
                    comments.add(comment2);
                }
                loadComments(null);

            }
        });
    }

    private void loadPraiseUsers() {
        // Requests a page of 20 praise users. On failure an empty array keeps the chain going.
        AldeRioApi.getRmsgPraiseList(rmsgId, 20, "", 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                ToastUtil.showToast(s);
                setPraiseUsers(new JSONArray());
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                final JSONArray jListUser = jsonObject.optJSONArray("list");
                setPraiseUsers(jListUser);
            }
        });
    }

    private void loadComments(String cursor) {
        // A null cursor requests the first page of 20 comments.
        AldeRioApi.getRmsgCommentList(rmsgId, cursor, 20, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                com.calnonia.util.ToastUtil.show(s);
                // The marker is ensured before the 2005 row, so the placeholder always sits after
                // the 2004 row.
                ensureFooter();
                RmsgComment comment = new RmsgComment();
                comment.setItemType(2005);
                comments.add(comment);
                showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                // Parsing and list edits happen inside getItemCount, so they run whenever the base
                // class queries the provider. The returned count is the number of parsed comments,
                // not the list size.
                showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        JSONArray jListUser = jsonObject.optJSONArray("list");
                        ArrayList<RmsgComment> sessionList = new ArrayList<>();

                        if (jListUser != null && jListUser.length() > 0) {
                            for (int i = 0; i < jListUser.length(); i++) {
                                try {
                                    JSONObject json = jListUser.getJSONObject(i);
                                    RmsgComment comment = new RmsgComment(json);
                                    // A comment whose first comment has a different id gets 2010
                                    // (id 7 with first comment id 3). A comment with no first
                                    // comment, or with a matching id, gets 2006.
                                    if (comment.getFirstComment() != null && comment.getId() != comment.getFirstComment().getId()) {
                                        comment.setItemType(2010);
                                    } else {
                                        comment.setItemType(2006);
                                    }
                                    sessionList.add(comment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // On the first page (empty cursor), the old marker and everything after it
                        // are dropped before the marker is re-added, so a reload does not
                        // duplicate comments.
                        if (TextUtils.isEmpty(cursor)) {
                            removeTrailingItems();
                        }
                        ensureFooter();
                        // On a later page (non-empty cursor), an empty result adds nothing. Only
                        // an empty first page gets the 2005 placeholder.
                        if (sessionList.size() > 0 || !TextUtils.isEmpty(cursor)) {
                            comments.addAll(sessionList);
                        } else {
                            RmsgComment comment = new RmsgComment();
                            comment.setItemType(2005);
                            comments.add(comment);
                        }
                        return sessionList.size();
                    }
                });
            }
        });
    }

    /**
     * Joins the session aids of every row after the first 2004 marker, for example "4,9" for two
     * such rows with aids 4 and 9. Rows before the marker, and the marker itself, are not
     * included. StringUtil.removeLastComma strips the trailing comma.
     */
    private String getSecondSessionListExistIds() {
        String ids = "";
        boolean zz = false;
        for (int i = 0; i < comments.size(); i++) {
            RmsgComment comment = comments.get(i);
            if (zz) {
                ids += comments.get(i).getSessionAid() + ",";
            } else if (comment.getItemType() == 2004) {
                zz = true;
            }

        }
        return StringUtil.removeLastComma(ids);
    }

    /**
     * Appends a 2004 row only when none exists, so this method never adds a second marker.
     */
    private void ensureFooter() {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getItemType() == 2004) {
                return;
            }
        }

        RmsgComment comment = new RmsgComment();
        comment.setItemType(2004);
        comments.add(comment);
    }

    /**
     * Starts the chain with the praise request.
     */
    @Override
    public void initViews() {
        loadPraiseUsers();
    }
}
