/*
 * Shows the signed-in user's friend feed in a RecyclerView inside a pull-to-refresh SpringView. A
 * header carries the cover image, avatar, name, signature and unread-reply entry, and a footer is
 * shown once no further page is expected. loadPosts fills the shared postList, which the adapter
 * reads directly. Likes, comments, deletes and follow changes edit entries in postList in place
 * and then notify the adapter. Comment entry passes through selectedPost, replyComment and
 * replyToId, which are set when the input bar opens and read by onClick when the user sends.
 * Picker, crop, detail and publish screens report back through onActivityResult, while bus events
 * reload or patch the list in onEventMainThread.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.account.BaseApplication;
import analytics.Analytics;
import compat.ColorUtil;
import app.task2.NamedThreadFactory;
import app.config.ServerUrls;
import app.fragment.BaseFragment;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastHelper;
import app.alderio.AldeRioPostDiffCallback;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendAdapter;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveGZ;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.CircleSettingsPrefs;
import com.calnonia.ismpbc.util.MessagePrefs;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.IntentUtils;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.ViewUtils;

import http.RequestListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import upload.UploadProgressListener;

public class CircleOfFriendFragment extends BaseFragment implements View.OnClickListener {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private SpringView springView;
    private BaseApplication userSession;
    private CircularImage headerLogo;
    private CircularImage messageLogo;
    private View headerView;
    private View footerView;
    private TextView messageCountText;
    private TextView nameText;
    private TextView signatureText;
    private ImageView headerBgImage;
    private View messageView;
    private TextView privacyDescText;
    private LinearLayout privacyLayout;
    CircleOfFriendAdapter adapter;
    private RelativeLayout rootLayout;
    private CusInputBottomBar inputBar;
    private EditText inputEdit;
    /**
     * Publish choice from showPublishMenu ("0" text, "1" camera, "2" album); it is forwarded as
     * the "flag" extra when album images return under request 3001.
     */
    private String shareType = "0";
    private String backgroundPath;
    /**
     * Comment being replied to. When it is set, the send handler copies its id into replyToId, and
     * sendComment reads its id and member to build the local reply.
     */
    private PostComment replyComment;
    /**
     * Created lazily together with executor in updateFollowFlag.
     */
    private NamedThreadFactory threadFactory;
    /**
     * One worker thread, so follow diffs run one at a time in submission order; the queue holds
     * 1024 jobs and AbortPolicy throws RejectedExecutionException beyond that.
     */
    private ThreadPoolExecutor executor;


    /**
     * Second step of a cover change: after uploadBackgroundImage has stored the file on the
     * server, this records the returned path as the user's background.
     */
    private void saveBackground(String path) {
        AldeRioApi.updateBackground(path, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object taskId, String errDesc) {
                showTipDialog();
                showToastText(errDesc);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject jsonObj) {
                // 更新内存中的用户信息
                BaseApplication.getInstance().getContact2().setBackground(path);
                // Persists the edited app-level contact in the background so other screens see the
                // new cover.
                BaseApplication.getInstance().updateContactAsync(BaseApplication.getInstance().getContact2());
                // 更新当前页面显示的联系人信息
                ownerContact.setBackground(path);
                refreshHeader();
                showTipDialog();
            }
        });
    }


    /**
     * Contact shown in the header; initArguments sets it from the app session and loadUserContact
     * replaces it with server data. refreshHeader and updatePrivacyFooter do nothing while it is
     * null.
     */
    protected CloudContact ownerContact;

    /**
     * Empty means a first-page load that replaces postList. A comma-joined list of loaded post ids
     * (built in onLoadmore) means load-more, and the results are appended.
     */
    private String pageIds;

    /**
     * One third of the screen height, set in initViews. A root layout growth larger than this
     * while input is open is read as the keyboard closing.
     */
    private int keyboardThreshold;

    /**
     * 输入框状态跟踪，仅通过 setInputVisible() 修改
     */
    private boolean inputShowing;


    /**
     * Runs on the single worker thread. It snapshots (id, followFlag) for every post, sets the new
     * flag on each post whose sender has the target's account id, and diffs the snapshot against
     * the edited list. For example, if account 7 has three posts and the flag goes from 0 to 1,
     * all three are changed and reported. The result is handed to MainHandler, which applies it on
     * the main thread. synchronized keeps two callers from both creating the lazy executor.
     */
    private synchronized void updateFollowFlag(final AldeRioPostInfo target, final int flag) {
        if (threadFactory == null) {
            threadFactory = new NamedThreadFactory.Builder().namingPattern("follow-qpool-%d").daemon(true).build();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1024),
                    threadFactory, new ThreadPoolExecutor.AbortPolicy());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 记录修改前的状态，再更新同一发送者的关注标记，计算差异后交给主线程刷新
                List<AldeRioPostInfo> oldList = new ArrayList<>();
                for (AldeRioPostInfo info : postList) {
                    oldList.add(new AldeRioPostInfo(info.getId(), info.getFollowFlag()));
                    if (info.getSender().getAccountId() == target.getSender().getAccountId()) {
                        info.setFollowFlag(flag);
                    }
                }
                // Moves are not detected because only flags change and the order stays the same.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AldeRioPostDiffCallback(oldList, postList), false);
                Message message = new Message();
                // 1 is the only code MainHandler acts on.
                message.what = 1;
                message.obj = diffResult;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Called after every change to the list's length, so the footer follows noMoreData.
     */
    final void updateFooter() {
        if (postList == null) {
            return;
        }
        updatePrivacyFooter();
    }

    private void showCommentInput(AldeRioPostInfo post) {
        // Target post for the next send. For a reply the caller sets replyComment before calling
        // this.
        selectedPost = post;
        inputBar.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();

        // Sets inputShowing so the root layout listener starts treating a large layout growth as
        // the keyboard closing.
        setInputVisible(true);


    }

    /**
     * On server success, clears the general like flag and all seven reaction flags, lowers the
     * count with a floor of 0 (3 becomes 2, 0 stays 0), removes the first liker entry whose
     * account id is the current user, then redraws the whole list.
     */
    private void unlikePost(final AldeRioPostInfo feed, final int pos) {
        showWaitDialog();
        FeedApi.unlikeFeed(feed.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDialog();
                showToastText(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject res) {

                dismissTipDialog();
                feed.setLikeFlag(false);
                feed.setLikeFlag_1(false);
                feed.setLikeFlag_2(false);
                feed.setLikeFlag_3(false);
                feed.setLikeFlag_4(false);
                feed.setLikeFlag_5(false);
                feed.setLikeFlag_6(false);
                feed.setLikeFlag_7(false);
                if (feed.getLikeCount() < 1) {
                    feed.setLikeCount(0);
                } else {
                    feed.setLikeCount(feed.getLikeCount() - 1);
                }
                if (feed.getLikePersonList() != null && feed.getLikePersonList().size() > 0) {
                    for (int i = 0; i < feed.getLikePersonList().size(); i++) {
                        if (feed.getLikePersonList().get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                            feed.getLikePersonList().remove(i);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * Footer row is shown only when noMoreData is set. INVISIBLE rather than GONE keeps its space
     * reserved while more pages may still load.
     */
    private void updatePrivacyFooter() {
        if (this.ownerContact == null) {
            return;
        }

        privacyDescText.setText("·");

        if (noMoreData) {
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            privacyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * First step of a cover change: uploads the file at backgroundPath, reads data.filePath from
     * the JSON reply and passes it to saveBackground.
     */
    private void uploadBackgroundImage() {
        showWaitDialog();
        try {
            HttpClient.upload(
                    AppSingleton.getInstance3().getUploadUrl(),
                    backgroundPath,
                    new RequestListener() {
                        @Override
                        public void onFailure(Object tag, HTTPException e) {
                            dismissTipDialog();
                            showToastText("头像上传失败");
                        }

                        @Override
                        public void onSuccess(Object tag, String json) {
                            showToastText("背景上传成功");
                            try {
                                JSONObject jo = new JSONObject(json);
                                JSONObject jsonData = jo.optJSONObject("data");
                                final String filePath = jsonData.optString("filePath");
                                saveBackground(filePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new UploadProgressListener() {
                        @Override
                        public void onUploadProgress(long totalSize, long uploadSize, float speed,
                                                     float progress) {
                        }
                    }
            );
        } catch (IOException e) {
            e.printStackTrace();
            dismissTipDialog();
        }
    }

    /**
     * Cover falls back to the app session contact's background when ownerContact has none; if
     * neither has one, the image view is left unchanged. An empty signature hides its view with
     * GONE.
     */
    private void refreshHeader() {
        if (ownerContact == null) {
            return;
        }
        if (StringUtil.isNotEmpty(ownerContact.getBackground())) {
            ImageLoader2.getInstance().loadImage(activity, headerBgImage, ownerContact.getBackground());
        } else {
            if (StringUtil.isNotEmpty(BaseApplication.getInstance().getContact2().getBackground())) {
                ImageLoader2.getInstance().loadImage(activity, headerBgImage, BaseApplication.getInstance().getContact2().getBackground());
            }
        }
        ImageLoader2.getInstance().loadImage(activity, headerLogo, ownerContact.getLogo());
        nameText.setText(ownerContact.getName());

        signatureText.setText(StringUtil.isEmpty(ownerContact.getSignature()) ? "" : ownerContact.getSignature());
        signatureText.setVisibility(StringUtil.isEmpty(ownerContact.getSignature()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Unread count comes from ReplyMeController. When it is above zero, the entry shows "N条新消息"
     * with the first node's commenter avatar, or a default drawable when there are no nodes. Zero
     * hides the entry.
     */
    private void refreshMessageEntry() {
        int count = ReplyMeController.getInstance().getUnreadCount();
        if (count > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageCountText.setText(count + "条新消息");
            ArrayList<ReplyMeController.ReplyMeNode> list = ReplyMeController.getInstance().getAllNodes();
            if (list != null && list.size() > 0) {
                ImageLoader2.getInstance().loadImage(activity, messageLogo, list.get(0).getCurrentCommentPersonLogo());
            } else {
                ImageLoader2.getInstance().loadResource(activity, messageLogo, R.drawable.default_boy);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * replyId of -1 means a top-level comment; any other value makes a reply to replyComment. On
     * success the comment is built locally from the session user and appended to selectedPost's
     * list, so no reload is needed. Both outcomes clear selectedPost, replyComment and replyToId.
     * The reply branch reads replyComment, so it must still be set when the callback runs.
     */
    private void sendComment(long replyId, final long postId, final String text, String inviteMembers, final MediaResource sticker) {
        FeedApi.addComment(replyId, postId, text, inviteMembers, ServerUrls.statusCodeA, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDialog();
                selectedPost = null;
                replyComment = null;
                replyToId = -1;
                inputEdit.setText("");
                inputEdit.setHint("评论");
                showToastText(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissTipDialog();
                // Server id of the new comment, used as the local comment's id.
                long id = res.optLong("id");
                inputEdit.setText("");
                inputEdit.setHint("评论");
                if (replyId == -1) {
                    AldeRioMember mb = new AldeRioMember(userSession.getUserId(), userSession.getName2(), userSession.getLogo2(), userSession.getContact2().getGender());
                    // false, 0L and "" mark the comment as not a reply; the reply branch passes
                    // true, the replied comment id and its author's name.
                    PostComment comment = new PostComment(id, System.currentTimeMillis(), text, sticker, false, 0L, "");
                    comment.setMember(mb);
                    selectedPost.getCommentList().add(comment);
                } else {
                    AldeRioMember mb = new AldeRioMember(userSession.getUserId(), userSession.getName2(), userSession.getLogo2(), userSession.getContact2().getGender());
                    PostComment comment = new PostComment(id, System.currentTimeMillis(), text, sticker, true, replyComment.getId(), replyComment.getMember().getName());
                    comment.setMember(mb);
                    comment.setTargetAid_person(replyComment.getMember());
                    selectedPost.getCommentList().add(comment);
                }
                selectedPost = null;
                replyComment = null;
                replyToId = -1;
                adapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * Shared by reference with the adapter, which is built from it in initAdapter, and read by
     * DeletePostListener and DeletePostCallback.
     */
    ArrayList<AldeRioPostInfo> postList = new ArrayList<>();

    /**
     * One-shot request, set by scrollToPosition and consumed by refreshIfAtTop.
     */
    private boolean needScrollToTop = false;
    /**
     * A page with fewer posts than this sets noMoreData; for example, 20 returned keeps paging on
     * and 7 turns it off.
     */
    private int pageSize = 20;
    private AldeRioPostInfo selectedPost;
    /**
     * -1 means not a reply. It is filled from replyComment on send and reset by
     * setInputVisible(false) and by sendComment.
     */
    private long replyToId = -1;

    /**
     * Returns the parsed posts when "ok" is true. When "ok" is false it shows "msg" and returns an
     * empty list. Any exception, including a missing data or list node, yields null, and callers
     * treat null as no posts.
     */
    private ArrayList<AldeRioPostInfo> parsePostList(String info) {
        ArrayList<AldeRioPostInfo> posts = new ArrayList<>();

        try {
            JSONObject jo = new JSONObject(info);
            boolean ok = jo.optBoolean("ok");
            String msg = jo.optString("msg");
            if (ok) {
                JSONObject body = jo.optJSONObject("data");
                JSONArray arr = body.optJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    AldeRioPostInfo post = new AldeRioPostInfo(item);
                    posts.add(post);
                }
            } else {
                showToastText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            posts = null;
        }
        return posts;
    }

    /**
     * Set by each loadPosts success; read by updatePrivacyFooter.
     */
    private boolean noMoreData = false;

    /**
     * Both arguments are required. On success the comment object is removed from the post's own
     * comment list, with no reload.
     */
    private void deleteComment(final AldeRioPostInfo message, final PostComment comment) {
        if (!(message != null && comment != null)) {
            showToastText("参数异常");
            return;
        }
        showWaitDialog();
        FeedApi.deleteFeedComment(comment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDialog();
                showToastText(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissTipDialog();
                if (message.getCommentList() != null && message.getCommentList().size() > 0) {
                    message.getCommentList().remove(comment);
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The position is captured when the dialog is built; DeletePostListener deletes whatever post
     * sits at that index when OK is pressed.
     */
    private void confirmDeletePost(final int i) {
        new EditDialog.DialogBuilder(activity)
                .setMessage("确定删除？")
                .setOkTextColor(R.color.blackzi)
                .setOkButton("确定", new DeletePostListener(this, i))
                .setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View button) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Both outcomes stop the spring animation and close the dialogs. With a non-empty pageIds the
     * page is appended; with an empty one it replaces postList, and the newest post id is saved
     * through MessagePrefs. noMoreData becomes true whenever the page is missing or smaller than
     * pageSize.
     */
    private void loadPosts() {
        FeedApi.getLatestFriendFeed(pageSize, pageIds, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.onFinishFreshAndLoad();
                dismissTipDialog();
                hideLoading();
                updateFooter();
                showToastText(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String info) {
                springView.onFinishFreshAndLoad();
                dismissTipDialog();
                hideLoading();
                if (StringUtil.isNotEmpty(pageIds)) {
                    ArrayList<AldeRioPostInfo> list = parsePostList(info);
                    if (list != null) {
                        postList.addAll(list);
                    }
                    if (list != null && list.size() > 0 && list.size() >= pageSize) {
                        noMoreData = false;
                    } else {
                        noMoreData = true;
                    }
                } else {
                    ArrayList<AldeRioPostInfo> list = parsePostList(info);
                    postList.clear();
                    if (list != null) {
                        postList.addAll(list);
                    }
                    if (list != null && list.size() > 0 && list.size() >= pageSize) {
                        noMoreData = false;
                    } else {
                        noMoreData = true;
                    }
                    if (postList != null && postList.size() > 0) {
                        MessagePrefs.saveLastFeedId(activity, postList.get(0).getId());
                    }

                }

                // Creates the adapter on the first load or notifies it, and rebinds the click
                // listeners.
                bindAdapterListeners();
                updateFooter();
            }

        });


    }

    /**
     * Fetches the current user's contact from the server, replaces ownerContact and redraws the
     * header. Both outcomes hide the loading view shown in initViews.
     */
    private void loadUserContact() {
        ContactHelper.queryMobilePerson(0, BaseApplication.getInstance().getUserId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object taskId, String errDesc) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object taskId, JSONObject jsonObj) {
                hideLoading();
                ownerContact = CloudContact.toCloudContact(jsonObj);
                refreshHeader();
            }
        });
    }

    /**
     * Item 0 opens the text post screen directly. Items 1 and 2 check a stored preference: when it
     * is empty they request permissions (2004 or 2003, handled in onPermissionsResult); otherwise
     * they open the publish screen with a mode string.
     */
    private void showPublishMenu() {
        String[] titles = {"随感", "拍摄", "从手机相册选择"};
        String[] subtitle = {"", "照片或视频", ""};
        ListMenuDialog dlg = new ListMenuDialog(activity, titles, subtitle);
        dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        shareType = "0";
                        ActivityNavigator.openPostDynamic(activity, "0");
                        break;
                    case 1:
                        shareType = "1";
                        if (StringUtil.isEmpty(SharedPrefUtils.getStringPref(activity, "SHAR_TYPE_VIDEO", "SHAR_TYPE_VIDEO"))) {
                            requestPermissions(2004, IPermissionEnum.PERMISSION.RECORD_AUDIO, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        } else {
                            ActivityNavigator.openPostDynamic(activity, "SHAR_TYPE_VIDEO_FLAG");
                        }
                        break;
                    case 2:
                        shareType = "2";
                        if (StringUtil.isEmpty(SharedPrefUtils.getStringPref(activity, "SHAR_TYPE", "SHAR_TYPE_KEY_GRAPHIC"))) {
                            requestPermissions(2003, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        } else {
                            ActivityNavigator.openPostDynamic(activity, "SHAR_TYPE_GRAPHIC_FLAG");
                        }
                        break;
                }
            }
        });
        dlg.showAtBottom();
    }

    /**
     * Footer is inflated once and attached to the adapter, so initAdapter must already have run.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(activity).inflate(R.layout.view_circle_of_friend_privacy_footer, null);
        privacyLayout = footerView.findViewById(R.id.ll_footer);
        privacyDescText = footerView.findViewById(R.id.tv_desc_privacy);
        updatePrivacyFooter();
        adapter.addFooterView(footerView);
    }

    /**
     * Builds the header and attaches it to the adapter. Tapping the cover starts the cover-change
     * path: cover menu, picker, permission request, picker result, crop, upload, then
     * saveBackground.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.view_circle_of_friend_header, null);
        headerBgImage = headerView.findViewById(R.id.iv_circle_bgd);
        headerLogo = headerView.findViewById(R.id.iv_person_logo);
        nameText = headerView.findViewById(R.id.tv_name);
        signatureText = headerView.findViewById(R.id.tv_signature);
        messageView = headerView.findViewById(R.id.view_message);
        messageLogo = messageView.findViewById(R.id.iv_new_message_logo);
        messageCountText = messageView.findViewById(R.id.tv_message_num);
        refreshHeader();
        refreshMessageEntry();
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReplyMeListAct.class);
                intent.putExtra("KEY_TYPE", 1);
                IntentUtils.startIntent(activity, intent);
            }
        });
        headerBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传照片
                showCoverMenu();
            }
        });
        headerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(activity, BaseApplication.getInstance().getUserId());
            }
        });
        adapter.addHeaderView(headerView);
    }

    /**
     * Both options need camera and storage permission. 2001 leads to a single-image pick (result
     * 3002) and 2002 to pickMedia.
     */
    private void showBackgroundPicker() {
        String[] titles = {"从手机相册选择", "拍一张"};
        ListMenuDialog dlg = new ListMenuDialog(activity, titles);
        dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        requestPermissions(2001, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        requestPermissions(2002, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                }
            }
        });
        dlg.showAtBottom();
    }

    /**
     * The single item opens the background picker.
     */
    private void showCoverMenu() {
        String[] titles = {"更换相册封面"};
        ListMenuDialog dlg = new ListMenuDialog(activity, titles);
        dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        showBackgroundPicker();
                        break;
                }
            }
        });
        dlg.showAtBottom();
    }

    /**
     * reaction is expected to be 1 to 7. Any other value leaves all seven reaction flags false.
     * The like count rises only if the post was not already liked, so switching from reaction 2 to
     * 5 keeps the count and just moves the flag. The user's old liker entry is removed and a new
     * one carrying the reaction is inserted at index 0.
     */
    private void likeWithReaction(final AldeRioPostInfo post, final int position, final int reaction) {
        showWaitDialog();
        FeedApi.likeFeed(post.getId(), reaction, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDialog();
                showToastText(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissTipDialog();
                if (!post.isLikeFlag()) {
                    post.setLikeFlag(true);
                    post.setLikeCount(post.getLikeCount() + 1);
                }
                post.setLikeFlag_1(false);
                post.setLikeFlag_2(false);
                post.setLikeFlag_3(false);
                post.setLikeFlag_4(false);
                post.setLikeFlag_5(false);
                post.setLikeFlag_6(false);
                post.setLikeFlag_7(false);
                switch (reaction) {
                    case 1:
                        post.setLikeFlag_1(true);
                        break;
                    case 2:
                        post.setLikeFlag_2(true);
                        break;
                    case 3:
                        post.setLikeFlag_3(true);
                        break;
                    case 4:
                        post.setLikeFlag_4(true);
                        break;
                    case 5:
                        post.setLikeFlag_5(true);
                        break;
                    case 6:
                        post.setLikeFlag_6(true);
                        break;
                    case 7:
                        post.setLikeFlag_7(true);
                        break;
                }
                if (post.getLikePersonList() != null && post.getLikePersonList().size() > 0) {
                    for (int i = 0; i < post.getLikePersonList().size(); i++) {
                        if (post.getLikePersonList().get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                            post.getLikePersonList().remove(i);
                            break;
                        }
                    }
                }
                CloudContact contact = new CloudContact();
                contact.setAccountId(BaseApplication.getInstance().getContact2().getAccountId());
                contact.setName(BaseApplication.getInstance().getContact2().getName());
                contact.setLikeFlag(reaction);
                post.getLikePersonList().add(0, contact);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private final MainHandler handler = new MainHandler(this);

    /**
     * Static, but it holds a strong reference to the fragment, whose adapter receives the diff.
     */
    private static class MainHandler extends Handler {
        private final CircleOfFriendFragment fragment;

        public MainHandler(CircleOfFriendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // UI operation here
                DiffUtil.DiffResult diffResult = (DiffUtil.DiffResult) msg.obj;
                diffResult.dispatchUpdatesTo(fragment.adapter);
                return;
            }
        }
    }

    /**
     * canScrollVertically(-1) is false only at the very top. The refresh then fires once per
     * scrollToPosition request.
     */
    private void refreshIfAtTop() {
        if (!recyclerView.canScrollVertically(-1)) {
            // 无法向上滚动，说明已到 RecyclerView 顶部
            if (needScrollToTop) {
                needScrollToTop = false; // 只触发一次，避免重复刷新
                triggerRefresh();
            }
        }
    }

    /**
     * The adapter receives postList itself, so later edits to the list show after a notify. The
     * first-load flag, taken from the praise-hint preference, controls the like hint.
     */
    private void initAdapter() {
        adapter = new CircleOfFriendAdapter(activity, postList);
        recyclerView.setAdapter(adapter);
        boolean notTipsOrIsLocal = CircleSettingsPrefs.isPraiseHintEnabled(activity);
        adapter.setFirstLoad(notTipsOrIsLocal);
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on every successful load and rebinds all four listeners each time. The index guards
     * return early for negative positions.
     */
    private void bindAdapterListeners() {
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (position < 0 || position > postList.size())
                return;
            Analytics.getInstance().onEvent("clk_concern_item_enter_detail");
            AldeRioPostInfo post = postList.get(position);
            ActivityNavigator.openCircleDetail(activity, post.getId());
        });

        // Action 5 replies to the tapped comment, and 8 deletes it.
        adapter.setCommentActionListener((action, position, comment) -> {
            if (position < 0 || position > postList.size())
                return;
            AldeRioPostInfo post = postList.get(position);
            switch (action) {
                case 5:
                    replyComment = comment;
                    showCommentInput(post);
                    break;
                case 8:
                    deleteComment(post, comment);
                    break;
                default:
                    break;
            }
        });

        // Action 4 opens comment input, 2 toggles like with reaction 1, 6 opens the sender's page
        // and 1 asks to delete. Action 2 and action 7 also turn off the praise hint, both in the
        // adapter and in the stored preference.
        adapter.setPostActionListener((action, position) -> {
            if (position < 0 || position > postList.size())
                return;
            AldeRioPostInfo post = postList.get(position);
            switch (action) {
                case 4:
                    showCommentInput(post);
                    break;
                case 2:
                    if (!post.isLikeFlag())
                        likeWithReaction(post, position, 1);
                    else unlikePost(post, position);
                    if (adapter.isFirstLoad()) {
                        adapter.setFirstLoad(false);
                        adapter.notifyDataSetChanged();
                        CircleSettingsPrefs.setPraiseHintEnabled(activity, false);
                    }
                    break;
                case 6:
                    ActivityNavigator.openPersonPage(
                            activity,
                            post.getSender().getAccountId()
                    );
                    break;
                case 7: {
                    if (adapter.isFirstLoad()) {
                        adapter.setFirstLoad(false);
                        adapter.notifyDataSetChanged();
                        CircleSettingsPrefs.setPraiseHintEnabled(activity, false);
                    }
                    break;
                }
                case 1:
                    confirmDeletePost(position);
                    break;
                default:
                    break;
            }
        });

        // Action 3 is a reaction pick; the chosen reaction number is passed straight to
        // likeWithReaction.
        adapter.setItemActionListener((action, position, reaction) -> {
            if (position < 0 || position > postList.size()) return;
            AldeRioPostInfo post = postList.get(position);
            // 点击 Emoji 后，执行点赞操作
            if (action == 3) {
                likeWithReaction(post, position, reaction);
            }
        });
    }

    /**
     * Does nothing before initViews has found the SpringView; resetMoveFlag runs before callFresh.
     */
    public void triggerRefresh() {
        if (springView == null)
            return;

        springView.resetMoveFlag();
        springView.callFresh();
    }

    /**
     * needScrollToTop asks for one refresh once the list reaches the top. The check runs
     * immediately in case the list is already there, and onScrolled repeats it during a smooth
     * scroll.
     */
    public void scrollToPosition(int position, boolean smooth, boolean needScrollToTop) {
        if (recyclerView == null)
            return;

        this.needScrollToTop = needScrollToTop;
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }

        refreshIfAtTop();
    }

    public void initStatusBar() {
        StatusBarHelper.setStatusBarMode(activity, 0, topbar);
        StatusBarHelper.setLightStatusBar(activity);
    }


    /**
     * An open input bar consumes the back press: the reply target is cleared and the bar is hidden
     * instead of leaving.
     */
    @Override
    public boolean handleBackPressed() {
        if (inputBar != null && inputBar.getVisibility() == View.VISIBLE) {
            replyComment = null;
            setInputVisible(false);
            inputBar.setVisibility(View.GONE);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister in onCleanup; it lets the two onEventMainThread handlers
        // receive bus events.
        eventBus.register(this);
    }

    @Override
    protected void initViews(View rootView) {
        // Taken before any layout change arrives, since the root layout listener compares against
        // it.
        keyboardThreshold = ScreenUtil.getScreenHeight(activity) / 3;
        topbar = findView(R.id.topbar);
        recyclerView = findView(R.id.recyclerView);
        springView = findView(R.id.swipeRefreshLayout);
        rootLayout = findViewGeneric(R.id.rl);
        inputBar = findView(R.id.bottombar);
        inputEdit = inputBar.getIM_Text_Edit();
        inputBar.setSendListener(this);
        topbar.setVisibility(View.VISIBLE);
        initStatusBar();
        topbar.setTitleConfig("", true, false, true);
        topbar.getLine().setVisibility(View.GONE);
        topbar.setIcon(R.drawable.top__circle_photo_black, Topbar.POSITION_RIGHT);
        topbar.setIcon(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
        topbar.getTitleView().setTextColor(ColorUtil.getColor(activity, R.color.white));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // When the invite-code dialog is shown, the publish menu stays closed.
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                showPublishMenu();
            }

            @Override
            public void onLeftClick(View v) {
                activity.finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        //注册适配器的监听
        bindAdapterListeners();
        // Removes any header left from an earlier view creation so the header is not added twice.
        if (null != adapter)
            adapter.removeAllHeaderView();
        initHeader();
        initFooter();
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Without change animations, notifyItemChanged payload updates do not cross-fade the row.
        animator.setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // An empty pageIds makes loadPosts replace the list.
                pageIds = "";
                loadPosts();
            }

            @Override
            public void onLoadmore() {
                // Each id is prepended, so the string ends up in reverse list order. For ids 11,
                // 12, 13 it builds "13,12,11," and removeLastComma trims it to "13,12,11". With an
                // empty list pageIds is left unchanged.
                if (postList != null && postList.size() > 0) {
                    pageIds = "";
                    for (int i = 0; i < postList.size(); i++) {
                        pageIds = postList.get(i).getId() + "," + pageIds;
                    }
                    pageIds = StringUtil.removeLastComma(pageIds);
                }
                loadPosts();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running vertical scroll offset, built from the dy deltas.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshIfAtTop();
                totalDy = totalDy + dy;
                // Beyond 330dp the top bar is fully white with a title and dark icons.
                if (totalDy > ScreenUtil.dp2px(activity, 330.0F)) {
                    topbar.resetStyle(0, 0, 0);
                    topbar.setTitle("朋友圈");
                    topbar.setIcon(R.drawable.top__circle_photo_black, Topbar.POSITION_RIGHT);
                    topbar.setIcon(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                    topbar.getTitleView().setTextColor(ColorUtil.getColor(activity, R.color.public_txt_color_222222));
                    topbar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    StatusBarHelper.setStatusBarColor(activity, Color.argb(255, 255, 255, 255), 0);
                } else {
                    // Fade percentage over 330dp. For example, with 330dp at 990px and totalDy at
                    // 396, alpha1 is 40 and alpha is 102. Above 40 the icons and title switch to
                    // dark.
                    double alpha1 = (totalDy * 100) / (ScreenUtil.dp2px(activity, 330.0F));
                    int alpha = (int) (255 * alpha1 / 100);
                    if (alpha1 > 40) {
                        topbar.resetStyle(0, 0, 0);
                        topbar.setTitle("朋友圈");
                        topbar.setIcon(R.drawable.top__circle_photo_black, Topbar.POSITION_RIGHT);
                        topbar.setIcon(R.drawable.bg_back_black_arrow, Topbar.POSITION_LEFT);
                        topbar.getTitleView().setTextColor(ColorUtil.getColor(activity, R.color.public_txt_color_222222));
                    } else {
                        topbar.setTitle("");
                        topbar.setIcon(R.drawable.top__circle_photo_white, Topbar.POSITION_RIGHT);
                        topbar.setIcon(R.drawable.bg_back_white_arrow, Topbar.POSITION_LEFT);
                        topbar.getTitleView().setTextColor(ColorUtil.getColor(activity, R.color.white));
                    }
                    topbar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                    StatusBarHelper.setStatusBarColor(activity, Color.argb(alpha, 255, 255, 255), 0);

                }

            }
        });
        // 监听根布局的布局变化
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (inputBar.getFaceviewVisibility() == View.GONE &&
                        inputBar.getImgviewVisibility() == View.GONE &&
                        inputShowing && // 仅用户主动开过输入才判断键盘
                        oldBottom != 0 && bottom != 0) {

                    int keyboardHeightDiff = bottom - oldBottom;
                    if (keyboardHeightDiff > keyboardThreshold) {
                        setInputVisible(false);
                        inputBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The loading view stays up until loadUserContact or loadPosts hides it.
        showLoading();
        loadUserContact();
        loadPosts();
        ViewUtils.addKeyboardListener(activity, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int oldHeight, int height) {

                // A negative height moves the bar after a 100ms delay. Otherwise the bar is hidden
                // unless its own panel is showing, and it is moved at once.
                if (height < 0) { //收缩
                    inputBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputBar.setTranslationY(height);
                        }
                    }, 100);
                } else { //展开
                    if (!inputBar.isPanelShowing()) {
                        inputBar.setVisibility(View.GONE);
                    }
                    inputBar.setTranslationY(height);
                }
            }
        });


    }

    /**
     * On a full grant: 2001 picks one image (result 3002), 2002 picks media, 2003 picks up to 9
     * images (result 3001), 2004 opens the camera (result 1003) and 2005 opens audio (result
     * 10001). Any denial shows a single toast. The method returns true in every case.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results) {
        super.onPermissionsResult(requestCode, permissions, results);
        if (allPermissionsGranted(results)) {
            if (requestCode == 2001) {
                AppSingleton.getInstance3().pickImages(activity, 1, new ArrayList<>(), false, false, 2, 3002);
            } else if (requestCode == 2002) {
                AppSingleton.getInstance3().pickMedia(activity, 1, new ArrayList<>(), false, false, 1);
            } else if (requestCode == 2003) {
                AppSingleton.getInstance3().pickImages(activity, 9, new ArrayList<>(), false, true, 2, 3001);
            } else if (requestCode == 2004) {
                ActivityNavigator.openCameraPersonPublic(activity, 1003);
            } else if (requestCode == 2005) {
                ActivityNavigator.openAudio(activity, -1L, 2, 10001);
            }
        } else {
            showToastText("需要录音，存储，相机等权限");
        }
        return true;
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch in this block needs RESULT_OK. Request 1003 is handled below, because the
        // camera screen reports its own result codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    // Detail screen result. A delete removes the row, a changed follow flag runs
                    // updateFollowFlag, and an edit rebinds the row with the new post as payload.
                    // A pos of -1 or a missing post scrolls to the top and refreshes.
                    AldeRioPostInfo post = (AldeRioPostInfo) data.getSerializableExtra("info");
                    Boolean isDelete = data.getBooleanExtra("isDelete", false);
                    Boolean isChange = data.getBooleanExtra("isChange", false);
                    int isFollow = data.getIntExtra("isFollow", -1);
                    int pos = data.getIntExtra("pos", -1);
                    // current is null when pos is outside postList, which blocks the follow
                    // branch.
                    AldeRioPostInfo current = pos > -1 && pos < postList.size() ? postList.get(pos) : null;
                    if (post != null && postList != null && postList != null && postList.size() > pos) {
                        if (pos > -1) {
                            if (isDelete) {
                                postList.remove(pos);
                                adapter.notifyItemRemoved(pos);
                                updateFooter();
                            } else if (isFollow > -1 && current != null && current.getFollowFlag() != isFollow) {
                                updateFollowFlag(current, isFollow);
                            } else if (isChange) {
                                Bundle payload = new Bundle();
                                payload.putSerializable("newPost", post);
                                adapter.notifyItemChanged(pos, payload);
                            }
                        } else {
                            scrollToPosition(0, true, true);
                        }
                    } else {
                        scrollToPosition(0, true, true);
                    }
                }
            } else if (requestCode == 1002 || requestCode == 10001) {
                // A newly published post goes to the top. The first item uses a full notify, while
                // later ones use notifyItemInserted so the list animates.
                ActiveGZ activeGz = (ActiveGZ) data.getSerializableExtra("active");
                if (activeGz == null || adapter == null || postList == null) {
                    return;
                }
                // 新动态插入列表顶部
                postList.add(0, activeGz.getInfo());
                if (postList.size() == 1) {
                    adapter.notifyDataSetChanged();
                } else if (postList.size() > 1) {
                    adapter.notifyItemInserted(0);
                }

                // false because the new post is already in the list, so no refresh is needed.
                scrollToPosition(0, true, false);
                updateFooter();
            } else if (requestCode == 3001) {
                if (data == null) {
                    return;
                }
                List<ImageBean> list = new ArrayList<>();
                // Selected album images go to the publish screen together with the shareType
                // chosen in showPublishMenu.
                list = (List<ImageBean>) data.getSerializableExtra("back_with_photo");
                if (list.size() > 0) {
                    Intent intent = new Intent(activity, PostPublistActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("flag", shareType);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast("最少要选择一张照片哦！");
                }
            } else if (requestCode == 3002) {
                if (data == null) {
                    return;
                }
                // Result from the single-image pick. Types 0 and 1 read the path from different
                // extras, while type 2 (video) is refused. The path is then sent to crop with
                // 7012.
                int type = data.getIntExtra("type", -1);
                String tempFilePath = "";
                if (type == 0) {
                    tempFilePath = data.getStringExtra("back_with_photo");
                } else if (type == 1) {
                    tempFilePath = data.getStringExtra("back_with_token_photo");
                } else if (type == 2) {
                    ToastHelper.showToast(activity, "不支持视频");
                    return;
                }
                if (StringUtil.isNotEmpty(tempFilePath)) {
                    Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                    AppSingleton.getInstance3().cropImage(activity, null, tempFilePath, 7012);
                } else {
                    ToastHelper.showToast(activity, "拍照错误，请重试");
                }
            } else if (requestCode == 7011 || requestCode == 7012) {
                if (data != null) {
                    String path = data.getStringExtra("image-path");
                    Log.v("test", "PHOTO_CROP path =" + path);
                    if (StringUtil.isNotEmpty(path)) {
                        if (!path.startsWith("file://")) {
                            path = "file://" + path;
                        }
                        backgroundPath = path;
                        uploadBackgroundImage();
                    }
                } else {
                    ToastHelper.showToast(activity, "拍照错误，请重试");
                }
            } else if (requestCode == 7014) {
                // The file taken by the camera is cropped with 7011, which returns to the branch
                // above.
                if (AppSingleton.getInstance3().getTakePhotoFile() != null && AppSingleton.getInstance3().getTakePhotoFile().exists()) {
                    String tempFilePath = AppSingleton.getInstance3().getTakePhotoFile().getPath();
                    AppSingleton.getInstance3().cropImage(activity, null, tempFilePath, 7011);
                } else {
                    ToastHelper.showToast(activity, "拍照错误，请重试");
                }
            }
        }
        if (requestCode == 1003) {
            if (data == null) {
                return;
            }
            // 1111 carries a photo path and 1110 a video path; each opens the publish screen with
            // its own flag.
            if (resultCode == 1111) {
                ArrayList<ImageBean> list = new ArrayList<>();
                String path = data.getStringExtra("path");
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(path);

                list.add(imageBean);
                Intent intent = new Intent(activity, PostPublistActivity.class);
                intent.putExtra("list", list);
                intent.putExtra("flag", "FLAG_TYPE_GRAPHIC");
                startActivity(intent);
            } else if (resultCode == 1110) {
                String path = data.getStringExtra("path");
                Intent intent = new Intent(activity, PostPublistActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("flag", "FLAG_TYPE_VIDEO");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_send) {
            // A comment that is empty after trimming is refused and the input stays open.
            String content = inputEdit.getText().toString().trim();
            if (StringUtil.isEmpty(content)) {
                Toast.makeText(activity, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Copies the reply target's id; replyToId is passed by value to sendComment before
            // setInputVisible(false) resets it.
            if (replyComment != null && replyComment.getId() > 0) {
                replyToId = replyComment.getId();
            }
            if (selectedPost != null && selectedPost.getId() > 0)
                sendComment(replyToId, selectedPost.getId(), content,
                        "", null);
            // The input is cleared and closed even when no post was selected, in which case
            // nothing is sent.
            inputEdit.setText("");
            setInputVisible(false);
            inputBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // Each action is checked separately. Reload actions fetch the first page. Delete removes
        // the post with a matching id, and praise or comment replaces it with the sent copy.
        String action = intent.getAction();
        if ("CircleOfFriendListAct_ACTION_UPDATE_DATA_FROM_NET".equals(action)) {
            pageIds = "";
            loadPosts();
        }
        if ("com.calnonia.action.updata.bgd.success".equals(action)) {
            loadUserContact();
        }
        if ("com.calnonia.action.create.post.success".equals(action)) {
            // A one-second delay before reloading after a new post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIds = "";
                    loadPosts();
                }
            }, 1000);
        }
        if ("com.calnonia.action.delete.post".equals(action)) {
            AldeRioPostInfo post;
            post = (AldeRioPostInfo) intent.getSerializableExtra("postInfo");
            if (post == null) {
                return;
            }
            if (postList != null && postList.size() > 0) {
                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getId() == post.getId()) {
                        postList.remove(i);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateFooter();
        }
        if ("com.calnonia.action.praise.post".equals(action) || "com.calnonia.action.comment.post".equals(action)) {
            AldeRioPostInfo post;
            post = (AldeRioPostInfo) intent.getSerializableExtra("postInfo");
            if (post == null) {
                return;
            }

            if (postList != null && postList.size() > 0) {
                for (int i = 0; i < postList.size(); i++) {
                    if (postList.get(i).getId() == post.getId()) {
                        postList.set(i, post);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateFooter();
        }
    }

    @Override
    protected <T extends View> T findViewGeneric(int viewId) {
        return rootView.findViewById(viewId);
    }

    @Override
    protected void initArguments(Bundle localData) {
        // Seeds ownerContact from the session so the header can draw before loadUserContact
        // returns.
        userSession = BaseApplication.getInstance();
        this.ownerContact = BaseApplication.getInstance().getContact2();
    }

    /**
     * 统一管理输入框可见性
     * <p>
     * true：打开评论输入（点击评论、回复评论）
     * false：关闭输入（返回、发送评论、键盘收起等），同时清除回复目标
     */
    public void setInputVisible(boolean show) {
        // Read by the root layout listener; only this method changes it.
        inputShowing = show;
        inputBar.resetInput();
        inputBar.hideFaceAndImage();
        if (show) {
            inputBar.setInputEnabled(true);
        } else {
            // Only replyToId is reset here; replyComment is cleared by sendComment or a back press.
            replyToId = -1;
            inputBar.setInputEnabled(false);
        }
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Type 128 refreshes the unread-reply entry in the header.
        if (event.getType() == 128) {
            refreshMessageEntry();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_circle_of_friend_list;
    }
}
