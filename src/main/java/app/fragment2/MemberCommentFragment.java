/*
 * Shows a room's member comments in a pull-to-refresh list that is kept sorted by ascending
 * comment id, reloading them whenever the fragment becomes visible. loadComments serves three
 * modes through one request. With both ids zero it clears the list and reloads. With hId set to
 * the largest id held it loads more, and with id set to the smallest id held it refreshes. Each
 * response is merged into the shared comments list, skipping ids already present, then resorted
 * and finished through RecyclerViewUtil before the loading indicators are cleared. roomId and
 * privacy come from the arguments, and homeInfo is looked up in onCreateView to add member role
 * covers to sender avatars.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat2.CacheRefresher;
import app.fragment.LazyFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupImDetailsBaseActivity;
import com.calnonia.ismpbc.activity.MemberCommentDetailAct;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.IntentHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.tixa.core.observableView.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCommentFragment extends LazyFragment {

    private SpringView springView;
    private ObservableRecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * Looked up in onCreateView only while still null; the adapter passes it to findMemberIn and
     * reads its privacy and creator only when a member is found.
     */
    private AldeRioInfo homeInfo;
    private long roomId;
    private int privacy = 0;

    private void loadComments(final long id, final long hId) {
        AldeRioApi.fetchComments(roomId, "", 0, id, hId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                try {
                    int expectSize = 0;
                    // Only the initial load (both ids zero) drops the current comments; refresh
                    // and load-more merge into them.
                    if (id == 0 && hId == 0) {
                        comments.clear();
                    }
                    JSONArray arr = json.optJSONArray("list");
                    if (arr != null && arr.length() > 0) {
                        // expectSize counts every returned item, including ones skipped as
                        // duplicates, and is what the finish helpers receive.
                        expectSize = arr.length();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json2 = arr.optJSONObject(i);
                            PostComment comment = new PostComment(json2);
                            addCommentIfAbsent(comment);
                        }
                    }
                    // Resorting after each merge keeps the list ascending by id, which loadMore
                    // and refreshComments rely on when they read the last and first entries.
                    sortComments();
                    // hId is checked before id; the initial load instead finishes with the total
                    // list size.
                    if (hId > 0) {
                        RecyclerViewUtil.finishLoadMore(recyclerView, adapter, springView, expectSize);
                    } else if (id > 0) {
                        RecyclerViewUtil.finishRefresh(recyclerView, adapter, springView, expectSize);
                    } else {
                        RecyclerViewUtil.finishLoad(recyclerView, adapter, comments.size(), 0);
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed; the loading indicator and spring state are
                    // still cleared below, just as in onFailure.
                    e.printStackTrace();
                }
                hideLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                // A failure leaves the current comments untouched.
                hideLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private String getTypeLabel() {
        // Any privacy other than 0 gets the second label; the label only feeds the empty-view
        // text.
        if (privacy == 0) {
            return "厅";
        }
        return "群";
    }

    /**
     * Shared by the adapter and the paging code: it is cleared and refilled in place, never
     * replaced, and holds at most one comment per id.
     */
    private ArrayList<PostComment> comments = new ArrayList<>();

    private void loadMore() {
        long hId = 0;
        if (!comments.isEmpty()) {
            // The last entry has the largest id because the list is sorted ascending; an empty
            // list sends hId 0, which loadComments treats as a full reload.
            hId = comments.get(comments.size() - 1).getId();
        }
        loadComments(0, hId);
    }

    private void refreshComments() {
        long id = 0;
        if (!comments.isEmpty()) {
            // An empty list sends id 0, which also becomes a full reload.
            id = comments.get(0).getId();
        }
        loadComments(id, 0);
    }

    private void addCommentIfAbsent(PostComment comment) {
        // Linear scan by id, so merging n results into m comments takes about n×m comparisons; for
        // a duplicate id the copy already held is kept.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == comment.getId()) return;
        }
        comments.add(comment);
    }

    private Comparator<PostComment> commentComparator;

    private void sortComments() {
        if (commentComparator == null) {
            commentComparator = new Comparator<PostComment>() {
                @Override
                public int compare(PostComment item1, PostComment item2) {
                    // Compares with < and > instead of subtracting, so long ids never have to fit
                    // in the int result.
                    if (item1.getId() < item2.getId()) {
                        return -1;
                    } else if (item1.getId() > item2.getId()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }

        Collections.sort(comments, commentComparator);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        Intent it = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_DANMU_VISIBLE");
        it.putExtra("show", false);
        // Posted on every visibility change, hidden or shown, always with show set to false.
        EventBus.getDefault().post(it);
        if (visible) {
            // Each time the page becomes visible the comments are reloaded from scratch,
            // discarding any pages loaded before.
            loadComments(0, 0);
        }
        // Runs whether the page is being shown or hidden.
        CacheRefresher.refresh(roomId, 2);
    }

    @Override
    protected void initViews(View rootView) {
        springView = ((SpringView) rootView.findViewById(R.id.springView));
        recyclerView = ((ObservableRecyclerView) rootView.findViewById(R.id.recyclerView));
        // Enables both pull-down refresh and pull-up load-more, routed to refreshComments and
        // loadMore by the listener below.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the comments field itself, which loadComments then clears, fills
        // and sorts.
        adapter = new CommentAdapter(comments);
        RecyclerViewUtil.addDivider(activity, adapter, ScreenUtil.dp2px(activity, 50.0F));
        // The empty-state text depends on privacy through getTypeLabel.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_tip)).setText("还没有" + getTypeLabel() + "评内容");
        adapter.setEmptyView(emptyView);
        // The host activity must be a GroupImDetailsBaseActivity, since the next line casts to it
        // to hand over the list and spring views.
        recyclerView.setAdapter(adapter);
        ((GroupImDetailsBaseActivity) activity).onListViewsReady(recyclerView, springView);
        // The indicator stays until a response, success or failure, calls hideLoading.
        showLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // privacy 6 reads from AldeRioController and every other value from AldeRioCache; the
        // result is not checked for null.
        if (homeInfo == null) {
            if (privacy == 6) {
                homeInfo = AldeRioController.getInstance().findInfo(roomId);
            } else {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
            }
        }
        return rootView;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // A null bundle leaves roomId and privacy at 0, and missing keys also read as 0.
        if (bundle != null) {
            roomId = bundle.getLong("roomId");
            privacy = bundle.getInt("privacy");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_member_comment_list;
    }


    @Override
    protected void onLazyShown() {

    }

    /**
     * Binds one comment per row: avatar with an optional role cover, display name, content, the
     * quoted original content, relative time, and two click handlers.
     */
    private class CommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {

        public CommentAdapter(List<PostComment> data) {
            super(R.layout.item_member_comment_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final PostComment item) {
            CusPersonLogoView logoView = helper.getView(R.id.logo);
            logoView.bindContact(item.getSender());
            // The role cover is set only when the sender is found among homeInfo's members.
            AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo, item.getSender().getAccountId());
            if (member != null) {
                logoView.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the avatar opens the sender's person page for the comment's home.
                    IntentHelper.openPersonPageFrom(activity,item.getSenderAid(),item.getHomeId());
                }
            });
            ((TextView)helper.getView(R.id.name)).setText(item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId()));
            ((TextView) helper.getView(R.id.comment_content)).setText(item.getContent());
            ((TextView) helper.getView(R.id.target_comment_content)).setText(item.getFormatOriginContent());
            ((TextView) helper.getView(cn.jzvd.R.id.time)).setText(DateUtil.formatRelativeTime(item.getCtime()));
            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(activity, MemberCommentDetailAct.class);
                    // The detail screen receives the comment object together with this fragment's
                    // roomId and privacy.
                    it.putExtra("VALUE_POST_COMMENT", item);
                    it.putExtra("VALUE_HOME_ID", roomId);
                    it.putExtra("VALUE_HOME_PRIVACY", privacy);
                    ActivityNavigator.start(activity, it);
                }
            });

        }
    }
}
