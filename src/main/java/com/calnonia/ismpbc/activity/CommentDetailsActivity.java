/*
 * Shows one comment as a header above its replies, lets the user load, page, reply to, quote,
 * like, copy, delete and report them, and hands the updated comment back to the calling screen.
 * readIntentArgs must fill comment, the ids and the membership from the launch bundle before
 * bindViews runs, because initAdapter and the first load both read comment. Every change to
 * replies or to the header's like state happens in a network callback, which mutates comments or
 * comment in place and then refreshes the adapter or the header views. highlightPosition marks at
 * most one reply as changed; sending, tapping and scrolling each clear it. When commentChanged is
 * set, finish returns the list position, the comment and the reply count as the activity result.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostSecondCommentAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.HallSessionManager;
import com.calnonia.ismpbc.util.ImageSizeUtils;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.VillageJoinDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.config.ServerUrls;
import http.RequestListener;
import upload.UploadProgressListener;
import com.calnonia.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that onClick handles both the send button of the input bar
 * and the heart image in the header.
 */
public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private View headerView;
    private SpringView springView;
    private PostSecondCommentAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initAdapter and is only cleared or
     * appended to afterwards, so changing it and then calling notifyDataSetChanged is how the
     * reply list updates.
     */
    private ArrayList<PostComment> comments;
    private CircularLogoImage userHead;
    private TextView nameText, contentText, timeText, likeCountText;
    private ImageView heartImage, genderImage, mediaImage;
    /**
     * commentCount starts from the server's "num", goes up on each send and down on each delete,
     * and feeds both the title and the result. layoutThreshold is one third of the screen height
     * and is how far the root layout must grow before the keyboard counts as closed.
     */
    private int commentCount, layoutThreshold;
    /**
     * 1-based index into comments of the highlighted reply; 0 means none. For example, 3 refers to
     * comments.get(2), which is why every clear first checks that comments.size() >=
     * highlightPosition.
     */
    private int highlightPosition;
    private boolean isPaa, isDetail;
    private PostComment comment;
    /**
     * All four ids come from the launch bundle. posId names a reply to highlight when it appears
     * in a loaded page; 0 turns highlighting off.
     */
    private long homeId, postId, fromId, posId;
    /**
     * The current user's membership, either from the bundle or built in joinCircle; isJoined reads
     * only this field.
     */
    private AldeRioMember member;
    CusInputBottomBar inputBottomBar;
    EditText inputEditText;
    /**
     * True while setInputMode last opened the input; the layout listener collapses the input bar
     * only when this is set.
     */
    private boolean inputVisible;
    private AppSingleton appSingleton;
    private ImageView addImage;
    private String photoPath;
    /**
     * finish sets a result only when this is true, so actions that leave it false are not reported
     * to the caller.
     */
    private boolean commentChanged;
    /**
     * Caller's list position, echoed back under "pos". readIntentArgs overwrites the -1 with
     * Bundle.getInt, which yields 0 when the key is missing.
     */
    private int position = -1;
    /**
     * Sent with every new comment. readIntentArgs replaces this default with the bundle value,
     * which is 0 when "appType" is absent.
     */
    private int appType = ServerUrls.statusCodeB;
    RelativeLayout commentLayout;
    private RelativeLayout rootLayout;
    // 文字复制
    ClipboardManager clipboardManager;
    private ListMenuDialog actionDialog;

    /**
     * Number of replies requested per load, for both refresh and load-more.
     */
    private int pageSize = 5;
    /**
     * replyTarget and replyToId choose what the next send answers. The quote menu item sets both;
     * setInputMode(false) and readIntentArgs reset replyToId to the header comment's id, so a
     * plain send answers the header.
     */
    PostComment replyTarget;
    long replyToId = -1;
    /**
     * Handed to the adapter. A message with what 2 scrolls to the last row and sets the adapter's
     * ignore-change flag, which the scroll listener needs before it will clear the highlight.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 2) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                adapter.setIgnoreChange(true);
            }
            return false;
        }
    });

    /**
     * Posts a reply and, on success, appends a locally built PostComment authored by the current
     * user, so the list updates without a reload. mediaResource is null for text-only sends and is
     * stored on the new item as given.
     */
    private void sendComment(long homeId, long replyId, long postId, String text, String mediaList, long fromId, MediaResource mediaResource) {
        // Clears any existing highlight before sending. The size check keeps highlightPosition - 1
        // inside the list; for example, highlight 3 needs at least 3 items and reads index 2.
        if (highlightPosition > 0) {
            if (comments.size() >= highlightPosition) {
                adapter.getData().get(highlightPosition - 1).setChanged(false);
                adapter.notifyDataSetChanged();
                highlightPosition = 0;
            }
        }

        AldeRioApi.sendComment(homeId, replyId, postId, text, mediaList, fromId, appType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                // Both callbacks empty the text field and restore the hint, so the typed text is
                // gone even when the send fails.
                inputEditText.setText("");
                inputEditText.setHint("评论");
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                inputEditText.setText("");
                commentChanged = true;
                // Clearing photoPath and restoring the add icon makes the next send text-only
                // unless a new image is picked, since onClick branches on photoPath being empty.
                photoPath = "";
                ImageLoader2.getInstance().loadResource(self, addImage, R.drawable.ic_add_bottom);
                inputBottomBar.setCancelImgVisibility(View.GONE);
                inputEditText.setHint("评论");
                // The count and the title are kept in step locally. For example, 4 replies becomes
                // "5条回复" after one send.
                commentCount++;

                topbar.setTitle(commentCount + "条回复");
                PostComment c;
                // optLong gives 0 when the response has no "id", and that value becomes the new
                // item's id.
                long commentId = responseData.optLong("id");
                AldeRioMember member2 = new AldeRioMember(BaseApplication.getInstance().getUserId(), BaseApplication.getInstance().getName2(), BaseApplication.getInstance().getLogo2(), 1);
                // A replyId other than the header's id means a quote. With header id 100 and
                // replyTarget id 205, replyId is 205, so the new item records 205 and that reply's
                // author, and it keeps replyTarget as its target comment. Otherwise it records the
                // header's id and author.
                if (replyId != comment.getId()) {
                    c = new PostComment(commentId, System.currentTimeMillis(), text, mediaResource, true, replyTarget.getId(), replyTarget.getMember().getName());
                    c.setTargetComment(replyTarget);

                } else {
                    c = new PostComment(commentId, System.currentTimeMillis(), text, mediaResource, true, comment.getId(), comment.getMember().getName());
                }
                c.setMember(member2);
                comments.add(c);
                // Storing the list on comment means the comment finish returns carries the new
                // reply.
                comment.setComments(comments);
                // Marks the first item as changed. The ignore-change flag is set false so the
                // scroll listener leaves the highlight alone until messageHandler sets it true
                // again.
                highlightPosition = 1;
                adapter.setIgnoreChange(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a bottom menu whose first entry is the "name:content" line; the listener maps the
     * selected index to an action. For the user's own reply, 1 copies and 2 deletes; for anyone
     * else's, 1 quotes, 2 copies and 3 deletes or reports.
     */
    private void showCommentMenu(final PostComment comment, final int position) {
        final String name = comment.getMember().getName() + ":" + comment.getContent();
        // A reply counts as the user's own when its author's aid equals the logged-in user id.
        if (comment.getMember().getAid() == BaseApplication.getInstance().getUserId()) {
            // 自己的评论
            String[] descArray = new String[]{name, "复制", "删除"};
            int[] colorArray = new int[]{1, -2, -1};
            actionDialog = new ListMenuDialog(self, descArray, colorArray, true);

            actionDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int selectedPosition) {
                    if (selectedPosition == 1) {
                        // Copy puts the reply's content on the clipboard and confirms with a short
                        // toast; the other branch does the same through a ClipData.
                        clipboardManager.setText(comment.getContent());
                        Toast.makeText(self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();

                    } else if (selectedPosition == 2) {
                        // position is the index captured when the menu opened, and deleteComment
                        // removes that index on success.
                        deleteComment(comment.getId(), position);

                    }
                }
            });
        } else {
            String[] descArray;
            int[] colorAray;
            // When the user is the reply's receiver, the fourth entry reads delete instead of
            // report.
            boolean canDel = comment.getReceiverAid() == BaseApplication.getInstance().getUserId();
            if (canDel) {
                // 是楼主
                descArray = new String[]{name, "引用", "复制", "删除"};
                colorAray = new int[]{1, -2, -2, -1};
            } else {
                // 非楼主
                descArray = new String[]{name, "引用", "复制", "投诉"};
                colorAray = new int[]{1, -2, -2, -1};
            }

            actionDialog = new ListMenuDialog(self, descArray, colorAray, true);
            actionDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int selectedPosition) {
                    if (selectedPosition == 3) {
                        // 删除 投诉
                        if (comment.getReceiverAid() == BaseApplication.getInstance().getUserId()) {
                            // 删除
                            deleteComment(comment.getId(), position);
                        } else {
                            // 投诉
                            String[] options = new String[]{"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
                            ListMenuDialog mDialogg = new ListMenuDialog(self, options, new int[]{-2, -2, -2, -2, -2});
                            mDialogg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(BaseAdapter adapter, int cPosition) {
                                    // cPosition indexes the same options array the dialog shows,
                                    // so the chosen label text itself is sent as the reason.
                                    reportComment(comment.getId(), options[cPosition]);
                                }
                            });
                            mDialogg.showAtBottom();
                        }
                    }
                    //复制
                    else if (selectedPosition == 2) {
                        ClipData mClipData = ClipData.newPlainText("Label", comment.getContent());
                        clipboardManager.setPrimaryClip(mClipData);
                        Toast.makeText(self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                    // 引用
                    else if (selectedPosition == 1) {
                        // Quoting stores this reply as the target, changes the hint to name its
                        // author, and swaps the collapsed comment bar for the input bar with
                        // focus.
                        replyTarget = comment;
                        replyToId = comment.getId();
                        inputEditText.setFocusable(true);
                        inputEditText.requestFocus();
                        inputEditText.setHint("引用" + comment.getMember().getName());
                        setInputMode(true);
                        commentLayout.setVisibility(View.GONE);
                        inputBottomBar.setVisibility(View.VISIBLE);
                        setInputMode(true);
                    }
                }
            });
        }
        // actionDialog is replaced on every call; it is shown only when it is not already on
        // screen.
        if (actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.showAtBottom();
        }
    }

    /**
     * loadMode 0 refreshes and clears the list on success; loadMode 1 appends. For load-more with
     * items present, the ids already held are joined with commas and sent as foldIds; for example,
     * ids 11 and 12 become "11,12" once the trailing comma is cut off.
     */
    private void loadComments(long commentId, int loadMode) {
        // showLoading is paired with stopLoading in both callbacks, and each callback also ends
        // the pull gesture on springView.
        showLoading();
        String foldIds = "";
        if (loadMode != 0 && loadMode == 1 && comments.size() != 0) {
            for (PostComment comment : comments) {
                foldIds += (comment.getId() + ",");
            }
            foldIds = foldIds.substring(0, foldIds.length() - 1);
        }

        AldeRioApi.getCommentList(commentId, foldIds, pageSize, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String failDesc) {
                stopLoading();
                springView.onFinishFreshAndLoad();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                stopLoading();
                springView.onFinishFreshAndLoad();
                // The list is cleared only on success, so a failed refresh keeps the rows already
                // shown.
                if (loadMode == 0) {
                    comments.clear();
                }
                commentCount = responseData.optInt("num");
                // The title shows the reply count when it is above zero and the quote title
                // otherwise; deleteComment follows the same rule.
                if (commentCount > 0) {
                    topbar.setTitle(commentCount + "条回复");
                } else {
                    topbar.setTitle("引用");
                }
                JSONArray arr = responseData.optJSONArray("list");
                // Each entry becomes a PostComment appended in server order. A match on posId sets
                // highlightPosition to i + 1; a match at i = 2 gives 3.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    PostComment c = new PostComment(obj);
                    comments.add(c);
                    if (posId != 0) {
                        if (posId == c.getId()) {
                            highlightPosition = i + 1;
                            c.setChanged(true);
                        }
                    }
                }
                // The header's like count is reset from comment on every load.
                likeCountText.setText(comment.getLikeCount() + "");
                adapter.refreshMemberNames();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Must run after readIntentArgs, because the adapter is given the header author's aid. The
     * adapter is given comments itself, which is why the rest of the class mutates that list and
     * never reassigns it.
     */
    private void initAdapter() {
        comments = new ArrayList<PostComment>();
        adapter = new PostSecondCommentAdapter(self, comments, comment.getMember().getAid(), isPaa, messageHandler);
        appSingleton = AppSingleton.getInstance3();
    }

    /**
     * Outside isPaa every action is allowed. Inside, a user who is not joined gets the join
     * dialog, and the caller returns, so the tapped action is dropped and not retried after
     * joining.
     */
    private boolean checkJoined() {
        if (!isPaa) {
            return true;
        } else {
            boolean isJoined = isJoined();
            if (!isJoined) {
                showJoinDialog();
            }
            return isJoined;
        }
    }

    /**
     * After a successful join the local member is created if needed and set so isJoined holds:
     * status 1, title "5" (not "0") and the user's account id. It is then stored in
     * HallSessionManager, the cache is refreshed, and two refresh intents go out on eventBus.
     */
    private void joinCircle(int type) {
        showWaiting();
        AldeRioApi.joinHome(homeId, type, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                eventBus.post(new Intent("com.calnonia.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                // 更新本地缓存
                if (member == null) {
                    member = new AldeRioMember(BaseApplication.getInstance().getUserId(), BaseApplication.getInstance().getName2(), BaseApplication.getInstance().getLogo2(), 1);
                }
                member.setStatus(1);
                member.setTitle("5");
                member.setAccountId(BaseApplication.getInstance().getUserId());
                HallSessionManager.getInstance().setHomeMember(member);
                AldeRioCache.scheduleRefresh();
                showToast("你已加入圈子");
                eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
            }
        });
    }

    /**
     * Removes the row by list index only after the server confirms, then updates the count and the
     * title the same way loadComments does.
     */
    final void deleteComment(long commentId, final int position) {
        showWaiting();
        AldeRioApi.deleteComment(commentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                comments.remove(position);
                commentCount--;
                if (commentCount > 0) {
                    topbar.setTitle(commentCount + "条回复");
                } else {
                    topbar.setTitle("引用");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Like and unlike change the local flag and count by exactly one after success, so a failure
     * leaves the row untouched.
     */
    private void likeComment(final PostComment item) {
        showWaiting();
        AldeRioApi.likeComment(item.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                item.setLikeCount(item.getLikeCount() + 1);
                item.setLikeFlag(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same request as likeComment, but for the header comment. The header views are set directly
     * because they are not rebound by notifyDataSetChanged, and commentChanged makes finish report
     * the new like state.
     */
    private void likeMain(final PostComment item, boolean foldFlag) {
        showWaiting();
        AldeRioApi.likeComment(item.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                commentChanged = true;
                comment.setLikeFlag(true);
                comment.setLikeCount(comment.getLikeCount() + 1);
                heartImage.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
                likeCountText.setText(comment.getLikeCount() + "");
            }
        });
    }

    /**
     * Mirror of likeComment: after success the flag is cleared and the count lowered by one.
     */
    private void unlikeComment(final PostComment item) {
        showWaiting();
        AldeRioApi.unlikeComment(item.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                item.setLikeFlag(false);
                item.setLikeCount(item.getLikeCount() - 1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of likeMain for the header: clears the flag, lowers the count and redraws the heart
     * and the number.
     */
    private void unlikeMain(final PostComment item, boolean foldFlag) {
        showWaiting();
        AldeRioApi.unlikeComment(item.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                commentChanged = true;
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                heartImage.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
                likeCountText.setText(comment.getLikeCount() + "");
            }
        });
    }

    /**
     * Sends the reason label chosen in showCommentMenu and only shows a toast; the list is not
     * changed.
     */
    final void reportComment(long commentId, String reason) {
        showWaiting();
        AldeRioApi.reportComment(commentId, reason, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String failDesc) {
                dismissTip();
                showToast(failDesc);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseData) {
                dismissTip();
                showToast("投诉成功");
            }
        });
    }

    /**
     * The dialog's join action calls joinCircle with type 0.
     */
    private void showJoinDialog() {
        VillageJoinDialog d = new VillageJoinDialog(self);
        d.setListener(new VillageJoinDialog.JoinListener() {

            @Override
            public void onJoin() {
                joinCircle(0);
            }
        });
        d.show();
    }

    /**
     * Width and height of the picked image, filled in onActivityResult and sent as "width,height"
     * by onClick.
     */
    private int[] imgSize;

    /**
     * Uploads photoPath, reads data.filePath from the response into mediaResource, serializes a
     * one-element list with Gson as the media list, and then calls sendComment. The waiting tip
     * stays up until sendComment's callback dismisses it; a JSON error or upload failure dismisses
     * it and sends nothing.
     */
    private void uploadAndSend(final String text, final long replyId, final MediaResource mediaResource) {
        showWaiting();

        try {
            HttpClient.uploadFile(appSingleton.getUploadUrl(), photoPath, new RequestListener() {

                @Override
                public void onSuccess(Object tag, String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        JSONObject mObject = responseObj.optJSONObject("data");
                        String filePath = mObject.optString("filePath");
                        mediaResource.setFilePath(filePath);
                        List<MediaResource> list = new ArrayList<>();
                        list.add(mediaResource);
                        String content = new Gson().toJson(list);
                        sendComment(homeId, replyId, postId, text, content, fromId, mediaResource);

                    } catch (JSONException e) {
                        dismissTip();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Object tag, HTTPException exception) {
                    dismissTip();
                    showToast("上传失败");
                }
            }, new UploadProgressListener() {

                @Override
                public void onProgress(long hasSend, long totleSize, float byteSpeed,
                                       float KBSpeed) {

                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            dismissTip();
        }
    }

    @Override
    protected void bindViews(View convertView) {

        // For example, a 1920-pixel-high screen gives a threshold of 640.
        layoutThreshold = ScreenUtil.getScreenHeight(self) / 3;

        // Creates comments and the adapter before any view code below references them.
        initAdapter();
        clipboardManager = (ClipboardManager) self.getSystemService(CLIPBOARD_SERVICE);
        topbar = (Topbar) convertView.findViewById(R.id.topbar);
        topbar.setTitle("引用");
        if (!isDetail) {
            topbar.setButtons(true, false, false);
        } else {
            topbar.setButtons(true, false, false);
        }
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onRightClick(View view) {
                // The right button closes the input before leaving.
                setInputMode(false);
                finish();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        inputBottomBar = (CusInputBottomBar) convertView.findViewById(R.id.bottombar);
        commentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        inputEditText = inputBottomBar.getIM_Text_Edit();
        inputBottomBar.setSendListener(this);
        addImage = inputBottomBar.getAddImg();
        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Inflated with the list's parent only for layout parameters and not attached (false); the
        // adapter places it via addHeaderView.
        headerView = self.getLayoutInflater().inflate(R.layout.header_comment_deatils, (ViewGroup) recyclerView.getParent(), false);
        userHead = (CircularLogoImage) headerView.findViewById(R.id.user_head);
        nameText = (TextView) headerView.findViewById(R.id.nameTxt);
        contentText = (TextView) headerView.findViewById(R.id.contentTxt);
        timeText = (TextView) headerView.findViewById(R.id.timeTxt);
        heartImage = (ImageView) headerView.findViewById(R.id.heartImg);
        genderImage = (ImageView) headerView.findViewById(R.id.genderImg);
        likeCountText = (TextView) headerView.findViewById(R.id.numberTxt);
        mediaImage = (ImageView) headerView.findViewById(R.id.img);
        // With this one header at adapter position 0, the reply at list index k sits at row k + 1,
        // which matches the 1-based highlightPosition used by the scroll listener.
        adapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setAdapter(adapter);

        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        springView.setType(SpringView.Type.FOLLOW);

        heartImage.setOnClickListener(this);
        // Tapping the collapsed bar opens the input without touching replyToId, so the send
        // answers whatever the last quote or setInputMode(false) left there.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentLayout.setVisibility(View.GONE);
                inputBottomBar.setVisibility(View.VISIBLE);
                inputEditText.setFocusable(true);
                inputEditText.requestFocus();
                setInputMode(true);
            }
        });

        // Treats a large growth of the root layout as the keyboard closing and collapses the input
        // back to the comment bar. For example, with threshold 640, bottom growing from 1100 to
        // 1920 (820) collapses it. Zero bottoms are skipped, and nothing happens while the face or
        // image panel is open.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((inputBottomBar.getFaceviewVisibility() == View.GONE)
                        && (inputBottomBar.getImgviewVisibility() == View.GONE)
                        && inputVisible
                    ) {
                    if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > layoutThreshold)) {
                        setInputMode(false);
                        commentLayout.setVisibility(View.VISIBLE);
                        inputBottomBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Fills the header from the comment passed in; content is run through face spans first and
        // URL links second.
        if (comment != null) {
            heartImage.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            contentText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(comment.getContent())) {
                contentText.setVisibility(View.VISIBLE);
                SpannableString ss = RichTextUtil.linkifyUrls(RichTextUtil.applyFaces(new SpannableString(comment.getContent()), self, contentText), self);
                contentText.setText(ss);
            } else {
                contentText.setVisibility(View.GONE);
            }

            // Outside isPaa the plain style is used. Otherwise title "1" and then "3" are checked
            // before followFlag 2, so a followed author whose title is "1" still gets the creator
            // style.
            if (!isPaa) {
                userHead.setLogoWithBadge(self, ImageUrlUtil.getFullUrl(comment.getMember().getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_PLAIN);
            } else {
                if ("1".equals(comment.getMember().getTitle())) {
                    userHead.setLogoWithBadge(self, ImageUrlUtil.getFullUrl(comment.getMember().getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_CREATOR);
                } else if ("3".equals(comment.getMember().getTitle())) {
                    userHead.setLogoWithBadge(self, ImageUrlUtil.getFullUrl(comment.getMember().getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_MANAGER);
                } else if (comment.getMember().getFollowFlag() == 2) {
                    userHead.setLogoWithBadge(self, ImageUrlUtil.getFullUrl(comment.getMember().getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_FOLLOWED);
                } else {
                    userHead.setLogoWithBadge(self, ImageUrlUtil.getFullUrl(comment.getMember().getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_OTHER);
                }
            }

            // Only the single media resource is shown, loaded from its file path made absolute
            // against the server domain.
            if (comment.getMediaResource() != null) {
                List<MediaResource> list = new ArrayList<>();
                list.add(comment.getMediaResource());
                ImageLoader2.getInstance().loadImage(self, mediaImage, ImageUrlUtil.getFullUrl(list.get(0).getFilePath(), ServerUrls.domainUrl));
            }
            nameText.setText(comment.getMember().getName());
            timeText.setText(DateUtil.formatDayOrTimeFromMillis(comment.getCtime()));

            // The combined icon stays unless gender is 1 or 2.
            int genderId = R.drawable.icon_public_gender_boy_or_girl;
            if (comment.getMember().getGender() == 1) {
                genderId = R.drawable.icon_public_gender_boy;
            } else if (comment.getMember().getGender() == 2) {
                genderId = R.drawable.icon_public_gender_girl;
            }
            genderImage.setImageResource(genderId);
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Ignores taps past the end of the data; with 3 replies, position 3 or higher
                // returns.
                if (comments.size() - 1 < position) return;

                // The highlight is cleared before the membership check, so a tap clears it even
                // when the menu is then refused.
                if (highlightPosition > 0) {
                    if (comments.size() >= highlightPosition) {
                        CommentDetailsActivity.this.adapter.getData().get(highlightPosition - 1).setChanged(false);
                        CommentDetailsActivity.this.adapter.notifyDataSetChanged();
                        highlightPosition = 0;
                    }
                }

                if (!checkJoined()) return;
                showCommentMenu(CommentDetailsActivity.this.adapter.getItem(position), position);
            }
        });
        // Type 0 deletes (and sets commentChanged), type 1 opens the same menu as a row tap, and
        // type 2 toggles like according to the reply's current flag.
        adapter.setOnCommentActionListener(new PostSecondCommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(int type, int position) {

                if (comments.size() - 1 < position) return;

                if (!checkJoined()) return;

                PostComment item = CommentDetailsActivity.this.adapter.getItem(position);
                switch (type) {
                    case 0:
                        commentChanged = true;
                        deleteComment(item.getId(), position);
                        break;
                    case 1:
                        showCommentMenu(item, position);
                        break;
                    case 2:
                        if (item.isLikeFlag()) {
                            unlikeComment(item);
                        } else {
                            likeComment(item);
                        }
                        break;
                }
            }
        });

        // Hides the face panel, drops focus and requests storage permission; the picker itself
        // opens in onPermissionsResult.
        inputBottomBar.setOnInputImgClickListener(new CusInputBottomBar.OnInputImgClickListener() {
            @Override
            public void onInputImgClick(int type) {
                inputBottomBar.hideFaceView();
                inputBottomBar.setInputFocus(false);
                requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            }
        });

        contentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-scans the header text for http or https links and opens every match in turn
                // through KeyboardUtil.openLink.
                SpannableString ss = RichTextUtil.linkifyUrls(new SpannableString(comment.getContent()), self);
                Pattern pattern = Pattern
                        .compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2E80-\u9FFF]");
                Matcher matcher = pattern.matcher(ss);
                while (matcher.find()) {
                    String subject = matcher.group();
                    if (!TextUtils.isEmpty(subject)) {
                        KeyboardUtil.openLink(self, subject, true);
                    }
                }
            }
        });

        // Pull-down reloads from scratch (mode 0); pull-up appends the next page (mode 1).
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadComments(comment.getId(), 0);
            }

            @Override
            public void onLoadMore() {
                loadComments(comment.getId(), 1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, while the ignore-change flag is true, the highlight is
                // cleared once its row is fully off screen. For example, with highlight 3, a first
                // visible row of 5 clears it, and so does a last visible row of 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                        int visibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (adapter.getIgnoreChange()) {
                            if (highlightPosition != 0 && adapter.getData() != null) {
                                if (adapter.getData().size() >= highlightPosition) {
                                    int lastVisibleItemPosition2 = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                                    if (visibleItemPosition > highlightPosition) {
                                        adapter.getData().get(highlightPosition - 1).setChanged(false);
                                        adapter.notifyDataSetChanged();
                                        highlightPosition = 0;
                                    } else if (lastVisibleItemPosition2 < highlightPosition) {
                                        adapter.getData().get(highlightPosition - 1).setChanged(false);
                                        adapter.notifyDataSetChanged();
                                        highlightPosition = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // First load; it runs after all listeners are attached so its callback can update the
        // header and the adapter.
        loadComments(comment.getId(), 0);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The base class handles the result first. Otherwise the picker opens only when the first
        // requested permission is storage and was granted.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }
        if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && grantResults[0]) {
            AppSingleton.getInstance3().openImagePicker(self, true, false, 1);
        }
        return true;
    }

    public boolean isJoined() {
        // Every condition must hold. For example, a member with status 1 but title "0" is not
        // joined, and a null title is rejected before equals is called.
        return member != null && member.getAccountId() != 0 && member.getTitle() != null
                && !member.getTitle().equals("0") && member.getStatus() == 1;
    }

    /**
     * Both panels are hidden either way. Turning input off also points replyToId back at the
     * header comment, so a finished quote does not carry over into the next send.
     */
    public void setInputMode(boolean isinputfocus) {
        inputVisible = isinputfocus;
        inputBottomBar.hideFaceView();
        inputBottomBar.hideImageView();
        if (isinputfocus) {
            inputBottomBar.setInputFocus(true);
        } else {
            replyToId = comment.getId();
            inputBottomBar.setInputFocus(false);
        }
    }

    @Override
    public void finish() {
        // Without commentChanged no result is set, so the caller receives whatever default result
        // the activity has.
        if (commentChanged) {
            Intent mIntent = new Intent();
            mIntent.putExtra("pos", position);
            mIntent.putExtra("comment", comment);
            mIntent.putExtra("num", commentCount);
            setResult(RESULT_OK, mIntent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 7015) {
            if (data != null) {
                String path = data.getStringExtra("back_with_photo");
                if (StringUtil.isNotEmpty(path)) {
                    imgSize = ImageSizeUtils.getImageSize(path);
                    photoPath = path.startsWith("file://") ? path : "file://" + path;
                    ImageLoader2.getInstance().loadImage(self, addImage, photoPath);
                    inputBottomBar.setCancelImgVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.showToast(self, "图片错误，请重试");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open input bar; only a second press leaves the screen.
        if (inputBottomBar != null && inputBottomBar.getVisibility() == View.VISIBLE) {
            setInputMode(false);
            commentLayout.setVisibility(View.VISIBLE);
            inputBottomBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Send requires membership, a header comment, and either trimmed text or a picked
                // photo.
                if (!checkJoined()) {
                    return;
                }
                if (comment == null) {
                    return;
                }
                String sendText = inputEditText.getText().toString().trim();
                if (StringUtil.isEmpty(sendText) && TextUtils.isEmpty(photoPath)) {
                    Toast.makeText(CommentDetailsActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(photoPath)) {
                    //只发文字
                    sendComment(homeId, replyToId, postId, sendText, "", fromId, null);
                } else { //发文字 图片
                    MediaResource resource = new MediaResource();
                    resource.setSourcePathType(1);
                    // A path ending in ".gif" gets file type 2; anything else gets 1. imgSize
                    // becomes a string such as "800,600".
                    resource.setFileType(StringUtil.isNotEmpty(photoPath) && photoPath.endsWith(".gif") ? 2 : 1);
                    resource.setImageSize(imgSize[0] + "," + imgSize[1]);
                    uploadAndSend(sendText, replyToId, resource);
                }
                // replyToId has already been passed by value, so resetting it here does not change
                // the send in progress; the input collapses before the network reply arrives.
                setInputMode(false);
                commentLayout.setVisibility(View.VISIBLE);
                inputBottomBar.setVisibility(View.GONE);
                break;
            case R.id.heartImg:
                // The header heart toggles like on the header comment according to its current
                // flag.
                if (!checkJoined()) return;
                if (comment != null) {
                    if (comment.isLikeFlag()) {
                        unlikeMain(comment, true);
                    } else {
                        likeMain(comment, true);
                    }
                }
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent == null)
            return;
        comment = (PostComment) intent.getSerializable("comment");
        homeId = intent.getLong("homeId");
        postId = intent.getLong("postId");
        fromId = intent.getLong("fromId");
        posId = intent.getLong("posId");
        isDetail = intent.getBoolean("isDetail");
        member = (AldeRioMember) intent.getSerializable("member");
        position = intent.getInt("pos");
        isPaa = intent.getBoolean("isPaa");
        appType = intent.getInt("appType");
        replyToId = comment.getId();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_comment_details;
    }
}
