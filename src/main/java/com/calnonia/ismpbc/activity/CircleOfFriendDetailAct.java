/*
 * The screen loads in sequence: bindViews builds the header and the adapter, and loadFeed then
 * fetches the post, binds it and only then calls loadComments. The comments list is shared with
 * the adapter, so every refill clears it in place and notifies the adapter, which reports back
 * through adapterHandler to redraw the count. Likes and comments both go through FeedApi. After a
 * like the local post is patched and redrawn; after a comment the whole list is reloaded.
 * replyComment links a tapped comment to the next send and is cleared once that send succeeds.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendDetailCommentAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.config.ServerUrls;

/**
 * Detail of one friends'-feed post ("feedId"): the post itself (feed/getFeed) as the list header,
 * its comments below (feedComment/getCommentList), a like toggle and an input to comment or to
 * reply to a comment that was tapped.
 */
public class CircleOfFriendDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * This is read from the intent. A missing extra leaves it at 0, and any value of 0 or below
     * closes the page in bindViews.
     */
    private long feedId;
    /**
     * This is null until getFeed succeeds. toggleLike and the logo tap check for that, while
     * bindPost and bindLike run only after it is set.
     */
    private AldeRioPostInfo post;

    private Topbar topbar;
    private RecyclerView recyclerView;
    private EditText inputEdit;
    private TextView sendButton;

    /**
     * These header views come from the separately inflated header layout, not from the activity
     * layout.
     */
    private CircularLogoImage logoImage;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private LinearLayout imagesLayout;
    private ImageView likeImage;
    private TextView likeNumText;
    private TextView commentNumText;

    /**
     * This is the same list instance that is given to the adapter, so it is cleared and refilled
     * but never replaced.
     */
    private final ArrayList<PostComment> comments = new ArrayList<>();
    private CircleOfFriendDetailCommentAdapter adapter;
    /** The comment being answered; null sends a top-level comment. */
    private PostComment replyComment;

    /** Message 2 comes from the adapter after each full data change: the count is redrawn. */
    private final Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored. The count uses comments.size() after withdrawn
            // comments are filtered out, so five returned with one withdrawn shows "4条评论".
            if (msg.what == 2 && commentNumText != null) {
                commentNumText.setText(comments.size() + "条评论");
            }
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_circle_of_friend_detail;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        // Without extras, feedId stays 0 and the page closes later in bindViews.
        if (extras != null) {
            feedId = extras.getLong("feedId");
        }
    }

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        recyclerView = findView(R.id.recyclerView);
        inputEdit = findView(R.id.et_comment);
        sendButton = findView(R.id.btn_send);

        topbar.setTitle("详情");
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        // The header is added to the adapter below, so it sits above the comments in the same
        // RecyclerView.
        View header = LayoutInflater.from(self).inflate(R.layout.view_circle_of_friend_detail_header, null);
        logoImage = header.findViewById(R.id.iv_logo);
        nameText = header.findViewById(R.id.tv_name);
        timeText = header.findViewById(R.id.tv_time);
        contentText = header.findViewById(R.id.tv_content);
        imagesLayout = header.findViewById(R.id.ll_images);
        likeImage = header.findViewById(R.id.iv_like);
        likeNumText = header.findViewById(R.id.tv_like_num);
        commentNumText = header.findViewById(R.id.tv_comment_num);
        // Taps on the logo, the heart and the send button all go to onClick, which dispatches on
        // the view id.
        logoImage.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        adapter = new CircleOfFriendDetailCommentAdapter(self, comments, adapterHandler);
        adapter.addHeaderView(header);
        adapter.setCommentActionListener(new CircleOfFriendDetailCommentAdapter.OnCommentActionListener() {
            @Override
            public void onAction(int type, int position) {
                // Positions outside the comments list are ignored.
                if (position < 0 || position >= comments.size()) return;
                PostComment comment = comments.get(position);
                switch (type) {
                    case 1:
                    case 2:
                        // Tapping a comment's text answers that comment.
                        replyComment = comment;
                        // A comment without a member yields the hint "回复 " followed by an empty
                        // name.
                        String name = comment.getMember() != null ? comment.getMember().getName() : "";
                        inputEdit.setHint("回复 " + name);
                        inputEdit.requestFocus();
                        break;
                    // Type 4 opens the commenter's page when a member is present. Any other type
                    // reaches default and does nothing.
                    case 4:
                        if (comment.getMember() != null) {
                            ActivityNavigator.openPersonPage(self, comment.getMember().getAccountId());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setAdapter(adapter);

        // A feedId of 0 or less means no request is made: a toast shows and the page closes after
        // the views are set up.
        if (feedId <= 0) {
            showToast("参数异常");
            finish();
            return;
        }
        // Comments are requested only later, from loadFeed's success callback once the post has
        // arrived.
        loadFeed();
    }

    private void loadFeed() {
        FeedApi.getFeed(feedId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // A null payload is treated as a deleted post. post stays null, so like and logo
                // taps do nothing, and comments are never loaded.
                if (data == null) {
                    showToast("动态不存在或已删除");
                    return;
                }
                // post is replaced rather than merged, and bindPost redraws the header from it
                // before the comments load.
                post = new AldeRioPostInfo(data);
                bindPost();
                loadComments();
            }
        });
    }

    private void loadComments() {
        // This is called on first load and after each successful send. Each call replaces the
        // whole list with this one response.
        FeedApi.getCommentList(feedId, ServerUrls.statusCodeA, 1, null, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // The list is cleared before parsing, so a response without a "list" array leaves
                // no comments shown.
                comments.clear();
                JSONArray array = data == null ? null : data.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (item == null) continue;
                        PostComment comment = new PostComment(item);
                        // Withdrawn comments (valid < 0) are not shown.
                        if (comment.getValid() >= 0) {
                            comments.add(comment);
                        }
                    }
                }
                // A full refresh; per the adapterHandler contract, the adapter then sends message
                // 2 to update the count.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bindPost() {
        CloudContact sender = post.getSender();
        if (sender != null) {
            // The logo path is combined with ServerUrls.domainUrl through ImageUrlUtil.buildUrl.
            // Without a sender, the logo and name keep whatever they showed before.
            logoImage.loadLogo(self, ImageUrlUtil.buildUrl(sender.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_PLAIN);
            nameText.setText(sender.getName());
        }
        timeText.setText(DateUtil.formatDayOrTimeFromMillis(post.getCtime()));
        contentText.setVisibility(TextUtils.isEmpty(post.getContent()) ? View.GONE : View.VISIBLE);
        contentText.setText(post.getContent());

        // The layout is cleared first so that binding again does not duplicate the thumbnails.
        imagesLayout.removeAllViews();
        final ArrayList<MediaResource> mediaList = post.getMediaList();
        if (mediaList != null) {
            // Each thumbnail is square at the screen width divided by 3.5. For example, 1080 px
            // gives 308.57, truncated to 308 px.
            int size = (int) (getResources().getDisplayMetrics().widthPixels / 3.5f);
            for (int i = 0; i < mediaList.size(); i++) {
                // The index is copied to a final local so that each click listener opens the
                // gallery at its own position.
                final int index = i;
                ImageView image = new ImageView(self);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The margin is in raw pixels, not scaled by density.
                params.rightMargin = 8;
                imagesLayout.addView(image, params);
                String path = mediaList.get(i).getFileImagePath();
                // When a media item has no image path, its file path is used instead.
                if (TextUtils.isEmpty(path)) {
                    path = mediaList.get(i).getFilePath();
                }
                ImageLoader2.getInstance().loadImage(self, image, ImageUrlUtil.getImageUrl(path));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery receives the whole media list of the post plus the tapped
                        // index.
                        ActivityNavigator.openGalleryDefault(self, mediaList, index, TouchGalleryActivity.TYPE_RECORD);
                    }
                });
            }
        }
        bindLike();
    }

    private void bindLike() {
        // The heart image and the count both follow the post's local like state.
        likeImage.setImageResource(post.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        likeNumText.setText(String.valueOf(post.getLikeCount()));
    }

    /** An unliked post is liked with reaction 1; a liked post is unliked. */
    private void toggleLike() {
        if (post == null) return;
        // The state is captured before the request, so the callback flips from the same state that
        // chose like or unlike.
        final boolean liked = post.isLikeFlag();
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Both like flags are set locally; the content of the reply is not read.
                post.setLikeFlag(!liked);
                post.setLikeFlag_1(!liked);
                // The count is clamped at 0, so unliking at 0 keeps 0 rather than -1. A liked post
                // with 3 drops to 2, and an unliked one with 3 rises to 4.
                post.setLikeCount(Math.max(0, post.getLikeCount() + (liked ? -1 : 1)));
                bindLike();
            }
        };
        if (liked) {
            FeedApi.unlikeFeed(feedId, callback);
        } else {
            FeedApi.likeFeed(feedId, 1, callback);
        }
    }

    private void sendComment() {
        // The text is trimmed, so input of only spaces counts as empty and is rejected.
        final String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("请输入评论内容");
            return;
        }
        // -1 is sent for a top-level comment; otherwise the id of the tapped comment is sent.
        long replyId = replyComment != null ? replyComment.getId() : -1;
        FeedApi.addComment(replyId, feedId, text, "", ServerUrls.statusCodeA, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // On success the input and hint reset and the reply target clears, then the list
                // reloads so the new comment comes from the server's data.
                inputEdit.setText("");
                inputEdit.setHint("评论");
                replyComment = null;
                loadComments();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            sendComment();
        } else if (id == R.id.iv_like) {
            toggleLike();
        } else if (id == R.id.iv_logo) {
            // The sender's page opens only once the post has loaded and carries a sender.
            if (post != null && post.getSender() != null) {
                ActivityNavigator.openPersonPage(self, post.getSender().getAccountId());
            }
        }
    }
}
