/*
 * Shows one share account's messages in a pull-to-refresh list beneath a header that describes the
 * account. readIntentArgs takes the id, and bindViews builds the list and adapter, then calls
 * loadChannel. Once the channel is fetched with status 0, the top bar is set up for admins and
 * followers or for guests, the header is bound, and the first page is requested. loadRmsgs parses
 * each server page in onSuccess and merges it into the shared rmsgs list inside the refresh
 * layout's item-count callback. Following from the guest bar switches it to the member bar.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.LinearMultiLogoView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.IdJoinUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;
import com.calnonia.util.TipsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAccountRmsgListAct extends BaseActivity {
    private CusCanRefreshLayout refreshLayout;
    /**
     * Shared with the adapter; it is cleared and appended to only inside the getItemCount callback
     * in loadRmsgs.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList<>();
    private CommonRmsgAdapter adapter;
    /**
     * Kept as a string but turned into a long with Long.parseLong at each use, so it must hold a
     * numeric id.
     */
    private String shareAccountId;
    private Channel channel;
    private TopBarForMultiFunc topBar;
    private View headerView;

    @Override
    public void afterContentSet() {
        // Registration here is paired with the unregister in onActivityDestroyed, so events stop
        // arriving after the screen is gone.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent paramIntent) {
        super.onEventMainThread(paramIntent);
        // Null intents and intents without an action are dropped; no action is handled past this
        // point.
        if (paramIntent == null) {
            return;
        }

        String action = paramIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_share_account_rmsg_list;
    }

    @Override
    protected void bindViews(View rootView) {
        topBar = (TopBarForMultiFunc) rootView.findViewById(R.id.topbar);
        topBar.showArrowBack();

        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // A null lastids marks a full reload, so the merge step clears rmsgs before adding
                // the new page.
                loadRmsgs(null);
            }

            @Override
            public void onLoadMore() {
                // The ids of every loaded message are joined and sent, so the next page continues
                // after what is already shown.
                loadRmsgs(IdJoinUtil.joinIds(rmsgs));
            }
        });
        adapter = new CommonRmsgAdapter(self, rmsgs);
        // The empty view is attached to the recycler view's parent, and the header stays visible
        // while the list is empty.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(R.layout.layout_public_empty_view, ((ViewGroup) refreshLayout.getRecyclerView().getParent()));

        // Every message here comes from the same account, which the header already names.
        adapter.setHideChannelName(true);
        refreshLayout.setAdapter(adapter);
        // Called last so the adapter exists before the channel callback binds the header and loads
        // messages.
        loadChannel();

    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle == null) {
            return;
        }
        // A missing key yields "", which is treated like an empty id: a tip is shown and the
        // screen is force-finished.
        shareAccountId = bundle.getString("BUNDLE_KEY_CHANNEL_ID", "");
        if (TextUtils.isEmpty(shareAccountId)) {
            TipsUtil.showTip("分享号加载失败");
            forceFinish();
        }
    }

    private void loadRmsgs(String lastids) {
        // A reload asks for at least as many items as are already loaded, e.g. 47 shown gives 47
        // and 5 shown gives 20; load-more always asks for 20.
        int size = TextUtils.isEmpty(lastids) ? Math.max(20, (adapter == null ? 0 : adapter.getData().size())) : 20;

        AldeRioApi.getRmsgList(null, null, 2, shareAccountId, null, 0, 0, 0, 0, 0, 0, lastids, size, 1, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object tag, JSONObject response) {
                // A missing or empty "list" gives an empty result; an entry that fails to parse is
                // skipped, and the rest are kept.
                JSONArray array = JsonUtil.getValue(response, "list", JSONArray.class);
                ArrayList<Rmsg> result = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject channelObj = array.getJSONObject(i);
                            result.add(new Rmsg(channelObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onResponse(Object tag, Object model) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {

                        // The merge runs when the layout asks for the count: reloads replace the
                        // old messages, pages append, and the returned count is only this page's
                        // size, or 0 for a null model.
                        if (TextUtils.isEmpty(lastids)) {
                            rmsgs.clear();
                        }
                        ArrayList<Rmsg> loadedRmsgs = (ArrayList<Rmsg>) model;
                        if (loadedRmsgs == null) {
                            return 0;
                        }
                        rmsgs.addAll(loadedRmsgs);
                        return loadedRmsgs.size();
                    }
                });
            }

            @Override
            public void onFailure(Object tag, String error) {
                // On failure no provider is passed, so rmsgs is left unchanged.
                refreshLayout.showFirstPageData(null);
            }
        });


    }

    private void loadChannel() {
        // The id is parsed here, so a non-numeric shareAccountId throws before any request is
        // made.
        EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, Long.parseLong(shareAccountId), true, new EntityCacheController.AbsCacheCallback<Channel>() {
            @Override
            public void onLoaded(Channel model, boolean fromServer, JSONObject response) {
                channel = model;
                // Any status other than 0 shows a tip and closes the screen, skipping the header
                // and the message load.
                if (channel.getStatus() != 0) {
                    TipsUtil.showTip("该分享号已删除");
                    finish();
                    return;
                } else {
                    // Admins and followers (followFlag 1) get the member bar; everyone else gets
                    // the guest bar.
                    if (channel.isAdmin() || channel.getFollowFlag() == 1) {
                        setupMemberTopBar(topBar);
                    } else {
                        setupGuestTopBar(topBar);
                    }
                }
                // The header is bound before the first page is requested, and only after channel
                // is set, because bindHeader reads from it.
                bindHeader();
                loadRmsgs(null);
            }

            @Override
            public void onNotCached() {

            }

            @Override
            public void onError(String error) {
                TipsUtil.showTip("分享号加载失败");
                finish();
            }
        });
    }

    /**
     * 未关注
     */
    private void setupGuestTopBar(TopBarForMultiFunc topBar) {
        // Button 11 triggers followChannel and 14 opens the detail screen for this account; the
        // listener also finishes the screen on id 99.
        topBar.setRightButtons(new int[]{11, 14});
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {
                if (id == 11) {
                    followChannel();
                }
                if (id == 99) {
                    finish();
                }
                if (id == 14) {
                    Intent intent = new Intent(self, RmsgShareAccountDetailAct.class);
                    intent.putExtra("shareaccount_id", Long.parseLong(shareAccountId));
                    ActivityNavigator.start(self, intent);
                }
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onTitleClick(int i) {

            }
        });
    }

    /**
     * 已关注或管理员
     */
    private void setupMemberTopBar(TopBarForMultiFunc topBar) {
        // Admins get button 0, which opens PublishShareAccountArticleAct, as well as 14; followers
        // get only 14.
        if (channel.isAdmin()) {
            topBar.setRightButtons(new int[]{0, 14});
        } else {
            topBar.setRightButtons(new int[]{14});
        }
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {

                if (id == 99) {
                    finish();
                }
                if (id == 0) {
                    Intent intent = new Intent(self, PublishShareAccountArticleAct.class);
                    intent.putExtra("SHAREACCOUNT_ID", Long.parseLong(shareAccountId));
                    self.startActivity(intent);
                }
                if (id == 14) {
                    Intent intent = new Intent(self, RmsgShareAccountDetailAct.class);
                    intent.putExtra("shareaccount_id", Long.parseLong(shareAccountId));
                    ActivityNavigator.start(self, intent);
                }
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onTitleClick(int i) {

            }
        });
    }

    private void followChannel() {
        // On success the follow flag is set locally and the bar is rebuilt as a member bar,
        // without refetching the channel; on failure the error text is shown.
        AldeRioApi.followChannel(channel.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                TipsUtil.showMessage(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                channel.setFollowFlag(1);
                setupMemberTopBar(topBar);
            }
        });
    }

    private void bindHeader() {
        // The header is inflated and attached only once; later calls reuse it and only rebind its
        // fields.
        if (headerView == null) {
            headerView = LayoutInflater.from(self).inflate(R.layout.header_share_account_rmsg_list, null);
            adapter.setHeaderView(headerView);
        }

        ImageView logoView = (ImageView) headerView.findViewById(R.id.channel_logo);
        ImageLoader2.getInstance().display(self, logoView,
                ImageUrlUtil.getFullUrl(channel.getLogo()));

        TextView nameView = (TextView) headerView.findViewById(R.id.channel_name);
        nameView.setText(channel.getName());
        // Passes the space left for the name (screen width minus 100 dp) and two dp sizes, 18 and
        // 12, along with bold style.
        BaseApplication.getInstance().onTextStyle(nameView, KeyboardUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 100), ScreenUtil.dp2px(self, 18), ScreenUtil.dp2px(self, 12), Typeface.BOLD);

        TextView follwCount = (TextView) headerView.findViewById(R.id.channel_follow_count);
        follwCount.setText("共有" + channel.getFollowerNum() + "人关注");


        TextView descView = (TextView) headerView.findViewById(R.id.channel_desc);
        String des = channel.getDes();
        // An empty description hides its view entirely rather than leaving a blank line.
        if (TextUtils.isEmpty(des)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(des);
        }

        View relationFollowView = headerView.findViewById(R.id.relation_follow_view);
        LinearMultiLogoView followPersonLogos = (LinearMultiLogoView) headerView.findViewById(R.id.follow_person_logos);
        TextView followDesc = (TextView) headerView.findViewById(R.id.follow_desc);
        int relationFollowerCount = channel.getRelationFollowerNum();
        // With no related followers the row is hidden; otherwise up to 4 gives "有", e.g.
        // "有3个人脉朋友关注", and more gives "等", e.g. "等7个人脉朋友关注".
        if (relationFollowerCount == 0) {
            relationFollowView.setVisibility(View.GONE);
        } else {
            relationFollowView.setVisibility(View.VISIBLE);
            followPersonLogos.setData(channel.getRelationFollowerList());
            followDesc.setText((relationFollowerCount <= 4 ? "有" : "等") + relationFollowerCount + "个人脉朋友关注");
        }
    }
}
