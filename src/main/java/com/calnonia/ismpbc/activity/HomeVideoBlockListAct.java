/*
 * Lists the members of one home who are flagged as not seeing the user's video feed, next to the
 * user's avatar, name in that home and a count. readIntentArgs resolves the home from
 * AldeRioController when privacy is 6, or from AldeRioCache otherwise, and finishes the screen if
 * none is found. loadMembers repeats that lookup and rebuilds memberList, which the adapter
 * shares. Tapping the block bar opens HomeVideoSelectBlockPersonAct with homeId and privacy. A
 * matching update intent on the event bus, registered in afterContentSet, triggers a reload.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoBlockListAct extends BaseActivity {

    private Topbar topbar;
    private ImageView logo;
    private TextView nameText;
    private TextView contentText;
    private CusSettingBar blockPersonFrame;
    private RecyclerView recyclerView;
    private BlockListAdapter adapter;

    /**
     * Shared with the adapter; loadMembers clears and refills it in place.
     */
    private ArrayList<AldeRioMember> memberList = new ArrayList<>();
    private long homeId;
    private AldeRioInfo home;
    private AldeRioMember currentMember;
    private int privacy;

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("脸聊屏蔽");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    private void loadMembers() {

        // Privacy 6, also the default, reads the home from AldeRioController; any other value
        // reads it from AldeRioCache. The home is looked up again on every call, so the update
        // event sees fresh data.
        if (privacy == 6) {
            home = AldeRioController.getInstance().findInfo(homeId);
        } else
            home = AldeRioCache.getInstance().getCachedInfo(homeId);
        // If the home can no longer be found, the views keep whatever they showed before.
        if (home == null) return;
        // The user's own entry in this home supplies the name and the count shown at the top.
        currentMember = AldeRioController.getInstance().findMemberIn(home, BaseApplication.getInstance().getUserId());
        nameText.setText(currentMember.getNameConcernBackupConcernQuanNick(homeId));
        contentText.setText("有" + currentMember.getBeNoSeeVideoFeedCount() + "个人不喜欢我");
        final ArrayList<AldeRioMember> members = home.getMemberList();
        memberList.clear();
        // Skips the user's own account. For example, members A (flagged), self and B (unflagged)
        // give the list [A] and the tail text "1".
        for (int i = 0; i < members.size(); i++) {
            AldeRioMember e = members.get(i);
            if (e.getAccountId() != BaseApplication.getInstance().getUserId()) {
                //这里计算屏蔽的数量
                if (e.isNoSeeVideoFeedFlag())
                    memberList.add(e);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The bar's tail shows the number of listed members.
        blockPersonFrame.setTailText(memberList.size() + "");
    }

    @Override
    public void afterContentSet() {

        // Registration here is paired with unregistering in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {

        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {

        if (intent == null) return;
        // Only this exact action string triggers a reload; other intents are ignored.
        if ("HomeVideoSelectBlockPersonAct_INTENT_UPDATE_HOME_VIDEO_BLOCK_LIST".equals(intent.getAction())) {
            loadMembers();
        }
    }

    @Override
    protected void bindViews(View view) {

        initTopbar();

        logo = (ImageView) findViewById(R.id.logo);
        ImageLoader2.getInstance().loadImage360p(self, logo, ImageUrlUtil.getFullUrl(BaseApplication.getInstance().getLogo2()));
        nameText = (TextView) findViewById(R.id.name);
        contentText = (TextView) findViewById(R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(lm);
        // The adapter is set up before loadMembers is first called below, so that call's notify
        // reaches it.
        adapter = new BlockListAdapter(memberList);
        recyclerView.setAdapter(adapter);

        blockPersonFrame = (CusSettingBar) findViewById(R.id.block_person_frame);
        blockPersonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same home id and privacy so the picker resolves the same home.
                Intent i = new Intent(self, HomeVideoSelectBlockPersonAct.class);
                i.putExtra("KEY_EXTRA_1", homeId);
                i.putExtra("KEY_EXTRA_2", privacy);
                IntentUtil.startActivity(self, i);
            }
        });

        loadMembers();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {

        if (bundle != null) {
            homeId = bundle.getLong("homeId");
            // A missing privacy value defaults to 6, which selects AldeRioController as the
            // source.
            privacy = bundle.getInt("privacy", 6);
            if (privacy == 6) {
                home = AldeRioController.getInstance().findInfo(homeId);

            } else
                home = AldeRioCache.getInstance().getCachedInfo(homeId);
        }

        // A null bundle or an unresolved home leaves home null, and the screen is finished.
        if (home == null) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_home_video_block_list;
    }


    private class BlockListAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public BlockListAdapter(List<AldeRioMember> data) {
            super(R.layout.item_home_video_block_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioMember member) {

            CusPersonLogoView fl = (CusPersonLogoView) helper.getView(R.id.logo);
            fl.bindContact(member);
            // The cover role depends on the home's privacy and creator, read from the home last
            // set by loadMembers.
            fl.setCoverRole(member.getLogoCoverType(home.getPrivacy(), home.getCreatorAid()));
            ((TextView) helper.getView(R.id.name)).setText(member.getNameConcernBackupConcernQuanNick(homeId));
            // Tapping a row opens that member's person page in the context of this home.
            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openPersonPageFrom(self, member.getAccountId(), homeId);
                }
            });
        }
    }
}
