/*
 * Lists the elite members of a hall, which is passed in the intent under "hall", and lets the user
 * edit or remove each one. The list loads once in initData and excludes the hall's creator.
 * Tapping a row opens a bottom menu. "Edit" opens an editor with request code 1001, and its result
 * updates that row's guest info. "Remove" calls the server and drops the row when the call
 * succeeds. When any edit has returned a non-empty introduction, finish reports RESULT_OK to the
 * caller.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CadreManageAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Hall;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CadreManageAct extends BaseActivity {
    private SpringView springView;
    private RecyclerView recyclerView;
    private Topbar topbar;
    private CadreManageAdapter adapter;
    private Hall hall;
    private String introduce;
    /**
     * Menu order matters: index 0 ("Edit") opens the editor and any other index removes the
     * member.
     */
    private String[] menuItems = new String[]{"编辑", "移除"};
    /**
     * Records the tapped row so onActivityResult knows which member to update when the editor
     * returns.
     */
    private int selectedPosition;
    private List<AldeRioMember> members = new ArrayList<>();

    private void initData() {
        hall = (Hall) getIntent().getSerializableExtra("hall");
        topbar.setTitle("精英");
        topbar.setButtonsVisible(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        springView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new CadreManageAdapter(self, members);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AldeRioMember menber = members.get(position);
                selectedPosition = position;
                ListMenuDialog dialog = new ListMenuDialog(self, menuItems, false);
                dialog.setOnItemSelectListener((adapter1, p) -> {
                    if (p == 0) {
                        ActivityNavigator.openEditManager(self, hall.getId(), menber, 1001);
                    } else {
                        removeMember(menber);
                    }
                });
                dialog.showAtBottom();
            }
        });
        loadMembers();
    }

    private void removeMember(AldeRioMember menber) {
        showWaiting();
        // The member is removed from the local list only after the server succeeds. On failure the
        // list stays as it was and the message is shown.
        AldeRioApi.removeCadre(hall.getId(), menber.getAid(), 1, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                showToast(message);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {

                showToast("移除成功");
                dismissTipDelayed();
                members.remove(menber);
                adapter.notifyDataSetChanged();

            }
        });
    }

    private void loadMembers() {
        AldeRioApi.getCadreList(hall.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                dismissTipDelayed();
                showToast(message);

            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // Members come from the "common" array. A missing or empty array leaves the list
                // empty, but the adapter is still refreshed and the waiting tip dismissed.
                JSONArray jCents = response.optJSONArray("common");
                if (jCents != null && jCents.length() > 0) {
                    for (int i = 0; i < jCents.length(); i++) {
                        AldeRioMember member = new AldeRioMember(jCents.optJSONObject(i));
                        // The hall's creator is left out of the list, so only other members can be
                        // edited or removed.
                        if (hall.getCreatorId() != member.getAid()) {
                            members.add(member);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                dismissTipDelayed();
            }
        });

    }


    /**
     * Must run before initData, which uses all three views.
     */
    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    @Override
    public void finish() {
        // introduce keeps the last non-empty introduction returned by the editor. The result
        // intent carries no extras, only the RESULT_OK code.
        if (StringUtil.isNotEmpty(introduce)) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // The returned text is written to the row saved in selectedPosition. An empty introduction
        // leaves both the member and the result unchanged.
        if (requestCode == 1001) {
            introduce = data.getStringExtra("introduce");
            if (StringUtil.isNotEmpty(introduce)) {
                members.get(selectedPosition).setGuestInfo(introduce);
                adapter.notifyItemChanged(selectedPosition);
            }
        }
    }
}
