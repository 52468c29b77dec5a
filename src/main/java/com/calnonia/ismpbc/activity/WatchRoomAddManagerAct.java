/*
 * Lists the managers of one watch room and lets the room's creator open the add-manager picker or
 * dismiss a manager. readIntentArgs resolves homeId to cached AldeRioInfo, or force-finishes when
 * the id is 0 or not cached. refreshManagerList rebuilds the list from the cached member list in
 * bindViews and on every onResume, so changes made in the picker show up on return. Dismissal runs
 * through a confirm dialog and AldeRioApi.removeManager; on success it edits the member inside
 * homeInfo and refreshes.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CommonDialog;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IntentUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.calnonia.util.ToastUtil;

public class WatchRoomAddManagerAct extends BaseActivity {
    /**
     * 0 when the extra is absent.
     */
    long homeId;
    AldeRioInfo homeInfo;
    /**
     * This list is the adapter's backing data, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<AldeRioMember> managers = new ArrayList();
    /**
     * Created lazily on the first sort and reused afterwards.
     */
    private Comparator<AldeRioMember> payTimeComparator;
    private View addManagerFrame;
    private TextView managerCountText;
    private RecyclerView managerList;
    private ManagerAdapter managerAdapter;

    /**
     * Rebuilds managers from the cached member list, sorted by pay time, then updates the count
     * and the adapter.
     */
    final void refreshManagerList() {
        // Any exception ends the refresh silently, leaving managers with whatever had been added
        // up to that point.
        try {
            this.managers.clear();
            ArrayList<AldeRioMember> members = AldeRioCache.getInstance().getCachedInfo(this.homeId).getMemberList();

            int i;
            // Keeps members whose isManager is true, in cache order, before sorting.
            for (i = 0; i < members.size(); ++i) {
                if ((members.get(i)).isManager()) {
                    this.managers.add(members.get(i));
                }
            }
            this.sortManagersByPayTime();

            this.managerCountText.setText(String.format("当前管理员(%d)", this.managers.size()));
            // An Intent carrying only this action string is posted on the event bus to announce
            // that the manager count changed.
            Intent intent = new Intent("WatchRoomManagerSettingAct_INTENT_UPDATE_MANAGER_COUNT");
            eventBus.post(intent);
            // Notified after sorting, so rows appear in pay-time order.
            this.managerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    private void initTopbar() {
        Topbar topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.setTitle("客厅管理员");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                WatchRoomAddManagerAct.this.finish();
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    private boolean isCurrentUserCreator() {
        return this.homeInfo.isCreator();
    }

    private void sortManagersByPayTime() {
        if (this.payTimeComparator == null) {
            this.payTimeComparator = new Comparator<AldeRioMember>() {
                // Descending by pay time: payTimes 200 and 100 give -1, so 200 comes first; equal
                // times give 0, and because Collections.sort is stable they keep their cache
                // order.
                public int compare(AldeRioMember o1, AldeRioMember o2) {
                    return o1.getPayTime() > o2.getPayTime() ? -1 : (o1.getPayTime() < o2.getPayTime() ? 1 : 0);
                }
            };
        }

        Collections.sort(this.managers, this.payTimeComparator);
    }

    protected void bindViews(View view) {
        this.initTopbar();
        this.addManagerFrame = this.findViewById(R.id.add_manager_frame);
        View frame = this.addManagerFrame;
        // 0 is View.VISIBLE and 8 is View.GONE, so only the creator sees the add frame.
        short visibility;
        if (this.isCurrentUserCreator()) {
            visibility = 0;
        } else {
            visibility = 8;
        }

        frame.setVisibility(visibility);
        this.addManagerFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(self, WatchRoomAddManagerListAct.class);
                // Passes homeId under the same key this screen reads in readIntentArgs.
                intent.putExtra("homeId", WatchRoomAddManagerAct.this.homeId);
                IntentUtil.startActivity(self, intent);
            }
        });
        this.managerCountText = this.findViewById(R.id.manager_count_text);
        this.managerList = (RecyclerView) this.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.self);

        this.managerList.setLayoutManager(linearLayoutManager);
        this.managerAdapter = new ManagerAdapter(this.managers);
        this.managerList.setAdapter(this.managerAdapter);
        // First fill; onResume refreshes again.
        this.refreshManagerList();
    }

    protected int getLayoutId2() {
        return R.layout.act_watch_room_add_manager;
    }

    protected void onResume() {
        super.onResume();
        this.refreshManagerList();
    }

    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // A null bundle returns early, leaving homeId at 0 and homeInfo null.
        if (bundle == null) {
            return;
        }

        this.homeId = bundle.getLong("homeId", 0L);
        // Requires both a nonzero id and a cached entry; otherwise the screen is force-finished.
        if (this.homeId != 0L && AldeRioCache.getInstance().isCached(this.homeId)) {
            this.homeInfo = AldeRioCache.getInstance().getCachedInfo(this.homeId);
        } else {
            this.forceFinish();
        }
    }

    class ManagerAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
        public ManagerAdapter(List<AldeRioMember> datas) {
            super(R.layout.item_watch_room_manager_list, datas);
        }

        protected void convert(BaseViewHolder holder, final AldeRioMember member) {
            CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(R.id.logo);
            logoView.loadLogo(0L, (com.calnonia.core.model.CloudContact) null, member.getLogo());
            // The cover role depends on the room's privacy and its creator's account id.
            logoView.setCoverRole(member.getLogoCoverType(WatchRoomAddManagerAct.this.homeInfo.getPrivacy(), WatchRoomAddManagerAct.this.homeInfo.getCreatorAid()));
            logoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(WatchRoomAddManagerAct.this.self, member.getAccountId());
                }
            });
            TextView nameText = (TextView) holder.getView(R.id.name);
            nameText.setText(member.getNameConcernBackupConcernQuanNick(member.getHomeId()));
            View dismiss = holder.getView(R.id.dismiss);
            // Same rule as the add frame: only the creator sees the dismiss control.
            dismiss.setVisibility(WatchRoomAddManagerAct.this.isCurrentUserCreator() ? 0 : 8);
            // A new listener per bound row captures that row's member.
            dismiss.setOnClickListener(new DismissClickListener(member));
        }

        class DismissClickListener implements View.OnClickListener {
            final AldeRioMember member;

            DismissClickListener(AldeRioMember member) {
                this.member = member;
            }

            public void onClick(View v) {
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(WatchRoomAddManagerAct.this.self);
                builder.setMessage("是否要解除 " + this.member.getNameConcernBackupConcernQuanNick(this.member.getHomeId()) + " 的客厅管理员" + "权限？").setOkButton(new DismissClickListener.DismissConfirmListener()).create().show();
            }

            class DismissConfirmListener implements CommonDialog.DialogBuilder.OnButtonClickListener {
                @Override
                public void onClick(DialogInterface dialog, View v) {
                    // Asks the server to remove this member as manager; the callback runs once the
                    // result arrives.
                    AldeRioApi.removeManager(WatchRoomAddManagerAct.this.homeId, DismissClickListener.this.member.getAccountId(), new DismissClickListener.DismissConfirmListener.RemoveManagerCallback());
                }

                class RemoveManagerCallback extends RoomApi.JsonCallback {
                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        // Linear scan by account id that stops at the first match; if none
                        // matches, nothing is edited but the list still refreshes.
                        for (int i = 0; i < WatchRoomAddManagerAct.this.homeInfo.getMemberList().size(); ++i) {
                            if (WatchRoomAddManagerAct.this.homeInfo.getMemberList().get(i).getAccountId() == DismissClickListener.this.member.getAccountId()) {
                                // Both the string title and the numeric real title are set, so the
                                // two stay consistent.
                                WatchRoomAddManagerAct.this.homeInfo.getMemberList().get(i).setTitle("3");
                                WatchRoomAddManagerAct.this.homeInfo.getMemberList().get(i).setRealTitle(3);
                                break;
                            }
                        }

                        WatchRoomAddManagerAct.this.refreshManagerList();
                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        // On failure the server message is shown and the member list is left
                        // unchanged.
                        ToastUtil.show(message);
                    }
                }
            }
        }
    }
}
