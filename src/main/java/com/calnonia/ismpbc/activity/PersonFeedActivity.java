/*
 * Lists one person's posts as video thumbnails with durations and plays a post's media on tap.
 * initData reads the person id, starts the first load and wires the list, adapter and
 * pull-to-refresh. loadFeed requests posts of feed type 4, excluding the ids in lastIds, and
 * appends them to feedPosts, the list the adapter is built on. Refresh empties both the list and
 * lastIds; load-more rebuilds lastIds from every loaded post.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import analytics.Analytics;
import app.config.ServerUrls;

/**
 * 个人发布内容
 */

public class PersonFeedActivity extends BaseActivity {

    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private long personId;
    /**
     * Comma-separated ids of posts already loaded, or empty for a first page; sent with each
     * request.
     */
    private String lastIds = "";
    private List<AldeRioPostInfo> feedPosts;
    private int feedType;
    private MyAdapter adapter;

    private void initData() {
        // -1 when the intent carries no "id" extra.
        personId = getIntent().getLongExtra("id", -1);
        topbar.setButtonsVisible(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("他的脸聊");
        feedPosts = new ArrayList<>();
        loadFeed();
        adapter = new MyAdapter(feedPosts);
        // The empty view is inflated into the RecyclerView's parent and shown by the adapter while
        // feedPosts is empty.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);
        springView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes feedPosts directly because the adapter wraps this same list.
                AldeRioPostInfo feedPost = feedPosts.get(position);
                MediaResource mr = null;
                boolean needWatchStatusEnable = false;
                // Only a post whose first media has file type 4 or 5 goes on; no media or any
                // other type ignores the tap.
                if (feedPost.getMediaList() != null && feedPost.getMediaList().size() > 0) {
                    mr = feedPost.getMediaList().get(0);
                    // only file types 4 and 5 are playable
                    if (mr.getFileType() != 5 && mr.getFileType() != 4) {
                        return;
                    }
                }
                if (mr == null) {
                    return;
                }

                Analytics.getInstance().onEvent("clk_concern_item_video");
                // A paid post with seeMp4 above 0 that the viewer has not bought and did not send
                // plays its first media file. In every other case the second media file is played
                // when one exists, else the first. The cover image always comes from the first
                // media.
                if (feedPost.getPrice() > 0
                        && feedPost.getSeeMp4() > 0
                        && !feedPost.isBuyFlag()
                        && feedPost.getSender().getAccountId() != BaseApplication.getInstance().getCurrentAccountId()
                        ) {
                    needWatchStatusEnable = true;
                }
                if (needWatchStatusEnable) {
                    String mp4Url = ImageUrlUtil.completeUrl(mr.getFilePath(), ServerUrls.domainUrl);
                    ActivityNavigator.openMediaPlayerSimple(PersonFeedActivity.this, ImageUrlUtil.completeUrl(mp4Url, ServerUrls.domainUrl), ImageUrlUtil.completeUrl(mr.getFileImagePath(), ServerUrls.domainUrl), feedPost.getTitle());
                } else {
                    String mp4Url = "";
                    if (feedPost.getMediaList().size() > 1) {
                        MediaResource mpmr = feedPost.getMediaList().get(1);
                        mp4Url = ImageUrlUtil.completeUrl(mpmr.getFilePath(), ServerUrls.domainUrl);
                    } else {
                        mp4Url = ImageUrlUtil.completeUrl(mr.getFilePath(), ServerUrls.domainUrl);
                    }
                    ActivityNavigator.openMediaPlayerSimple(PersonFeedActivity.this, ImageUrlUtil.completeUrl(mp4Url, ServerUrls.domainUrl), ImageUrlUtil.completeUrl(mr.getFileImagePath(), ServerUrls.domainUrl), feedPost.getTitle());
                }
            }
        });
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list and cursor, so the next response fills an empty list
                // instead of appending.
                feedPosts.clear();
                adapter.notifyDataSetChanged();
                lastIds = "";
                loadFeed();
            }

            @Override
            public void onLoadMore() {
                // Ids are prepended, so posts with ids 7, 8, 9 build "7," then "8,7," then
                // "9,8,7,", and the trailing comma is cut to give "9,8,7". With no posts the
                // string stays empty and nothing is cut.
                lastIds = "";
                for (int i = 0; i < feedPosts.size(); i++) {
                    lastIds = feedPosts.get(i).getId() + "," + lastIds;
                }
                if (StringUtil.isNotEmpty(lastIds)) {
                    lastIds = lastIds.substring(0, lastIds.length() - 1);
                }
                loadFeed();
            }
        });
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    @Override
    protected void bindViews(View view) {
        findViews();
        initData();
    }

    public void loadFeed() {
        showWaiting();
        // Feed type is fixed at 4 for every request.
        feedType = 4;
        AldeRioApi.getPersonPosts(personId, feedType, lastIds, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object inputParam, String msg) {
                dismissTip();
                springView.onFinishFreshAndLoad();
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(Object loadTag, JSONObject job) {
                dismissTip();
                springView.onFinishFreshAndLoad();
                // Posts are appended in response order, and the adapter is notified only when
                // "list" has entries. The refresh animation and tip stop either way.
                JSONArray jarr = job.optJSONArray("list");
                if (jarr != null && jarr.length() > 0) {
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jo = jarr.optJSONObject(i);
                        AldeRioPostInfo feedPost = new AldeRioPostInfo(jo);
                        feedPosts.add(feedPost);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_personfeed;
    }

    /**
     * Single-layout adapter drawing each post's first media as a thumbnail with title and
     * duration.
     */
    public class MyAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
        public MyAdapter(List<AldeRioPostInfo> data) {
            super(R.layout.item_personfeed_list, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AldeRioPostInfo aldeRioPostInfo) {

            // Binding is skipped with no context or no media, so such a row keeps whatever its
            // recycled views last showed.
            if (mContext == null) {
                return;
            }
            if (aldeRioPostInfo == null || aldeRioPostInfo.getMediaList() == null || aldeRioPostInfo.getMediaList().size() <= 0) {
                return;
            }
            MediaResource mediaResource = aldeRioPostInfo.getMediaList().get(0);

            TextView file_time = baseViewHolder.getView(R.id.file_time);
            TextView feed_title = baseViewHolder.getView(R.id.item_personfeed_title);
            ImageView iv_video = baseViewHolder.getView(R.id.iv_video);

            // Visibility is reset first because holders are reused. A duration of 0 or less hides
            // the label; otherwise whole seconds split into minutes and seconds, e.g. 125 gives 2
            // and 5, each passed through DateUtil.padTwoDigits and joined with a colon.
            file_time.setVisibility(View.VISIBLE);
            long fileTime = mediaResource.getFileTime();
            if (fileTime <= 0) {
                file_time.setVisibility(View.GONE);
            } else {
                int seconds = (int) fileTime;
                int min = seconds / 60;
                int sec = seconds % 60;
                file_time.setText(DateUtil.padTwoDigits(min) + ":" + DateUtil.padTwoDigits(sec));
            }
            feed_title.setText(aldeRioPostInfo.getTitle());
            // The thumbnail uses the first media's image path, completed with the server domain.
            ImageLoader2.getInstance().loadImage(mContext, iv_video, ImageUrlUtil.completeUrl(mediaResource.getFileImagePath(), ServerUrls.domainUrl));

        }
    }
}
