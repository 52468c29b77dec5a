/*
 * Lets the user pick room members to promote to manager, starting from the room info held in
 * AldeRioCache for the homeId passed in. readIntentArgs copies the cached member list into
 * memberList, which getDataList hands to the list. It drops creators ranked above manager and pins
 * the other existing managers as fixed rows that cannot be changed. Taps toggle members in
 * selectedMembers, which drives both the checkbox state and the confirm button count. The confirm
 * button sends the selected account ids as one comma-joined string and, on success, marks those
 * members in homeInfo before closing.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加管理员界面
 */
public class WatchRoomAddManagerListAct extends AbsSearchablePersonListActivity<AldeRioMember> {
    /**
     * Members ticked on this screen; only these are sent on confirm.
     */
    private ArrayList<AldeRioMember> selectedMembers = new ArrayList<>();
    /**
     * Existing managers other than the creator: shown disabled, counted in the button total, but
     * never submitted.
     */
    private ArrayList<AldeRioMember> fixedMembers = new ArrayList<>();
    /**
     * Rows shown in the list: the cached members minus creators ranked above manager.
     */
    private ArrayList<AldeRioMember> memberList = new ArrayList<>();
    private AldeRioInfo homeInfo;
    private long homeId;
    private Topbar topbar;

    /**
     * Disables the confirm button while nothing is picked, otherwise styles it blue, and refreshes
     * its label either way. The label counts picked plus fixed over all rows, e.g. 2 picked, 3
     * fixed and 10 rows give 确定(5/10). Needs topbar to have been stored by setupTopbar first.
     */
    private void refreshConfirmButton() {
        if (selectedMembers.isEmpty()) {
            topbar.setRightAreaTextBtnClickable(false);
        } else {
            topbar.setRightAreaTextBtnStyle(true, self.getResources().getColor(R.color.public_blue_6a70f8));
        }
        topbar.setButtonText(String.format("确定(%d/%d)", selectedMembers.size() + fixedMembers.size(), memberList.size()), Topbar.POSITION_RIGHT);
    }

    private void submitManagers() {
        // Joins account ids with commas and no trailing comma, e.g. ids 11, 12 and 13 become
        // "11,12,13".
        String ids = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            ids += selectedMembers.get(i).getAccountId() + (i != selectedMembers.size() - 1 ? "," : "");
        }
        showWaiting();
        // Final copy so the anonymous callback can read the joined ids.
        String idList = ids;
        AldeRioApi.addManagers(homeId, ids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object error, String errorMsg) {
                // On failure the message is shown and the waiting tip removed, but the screen
                // stays open with the selection kept.
                ToastUtil.show(errorMsg);
                dismissTip();
            }

            @Override
            public void onSuccess(Object response, JSONObject rawJson) {
                // Splits the ids back apart and, for each one, finds the member with the same
                // account id in homeInfo's member list, comparing as strings. It sets that
                // member's title to "2" and real title to 2, stopping at the first match.
                String[] names = idList.split(",");
                for (int i = 0; i < names.length; i++) {
                    for (int j = 0; j < homeInfo.getMemberList().size(); j++) {
                        if ((homeInfo.getMemberList().get(j).getAccountId() + "").equals(names[i])) {
                            homeInfo.getMemberList().get(j).setTitle("2");
                            homeInfo.getMemberList().get(j).setRealTitle(2);
                            break;
                        }
                    }
                }
                dismissTip();
                finish();
            }
        });
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, AldeRioMember peopleNode, TextView textView) {
        return false;
    }

    @Override
    protected void initData() {
        refreshConfirmButton();
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, AldeRioMember peopleNode, CheckBox checkBox) {
        // Each row first gets a visible, enabled checkbox, so a reused view that was disabled for
        // a fixed member is reset before the checks below.
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setEnabled(true);

        //如果列表里已经有成员了，不允许修改
        for (int i = 0; i < fixedMembers.size(); i++) {
            if (fixedMembers.get(i).getAccountId() == peopleNode.getAccountId()) {
                checkBox.setEnabled(false);
                return true;
            }
        }

        // Checked state follows membership in selectedMembers by account id; it is cleared
        // otherwise because the row view may be reused.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getAccountId() == peopleNode.getAccountId()) {
                checkBox.setChecked(true);
                return true;
            }
        }
        checkBox.setChecked(false);
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, AldeRioMember peopleNode, AldeRioMember nextPeopleNode, TextView tvSection) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, AldeRioMember peopleNode, ImageView imageView) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, AldeRioMember peopleNode, ImageView imageView) {
        // Uses the row's CusPersonLogoView when the layout has one, hiding the plain image view so
        // only one avatar shows. The cover role comes from the member together with the room's
        // privacy and creator id.
        CusPersonLogoView logoView = helper.getView(R.id.cus_person_logo);
        if (logoView != null) {
            if (imageView != null)
                imageView.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);
            logoView.loadLogo(peopleNode.getId(), peopleNode, peopleNode.getLogo());
            logoView.setCoverRole(peopleNode.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, AldeRioMember peopleNode, ImageView imageView) {
        return false;
    }

    @Override
    protected void onItemSelected(AldeRioMember peopleNode) {
        //如果列表里已经有成员了，不允许修改
        for (int i = 0; i < fixedMembers.size(); i++) {
            if (fixedMembers.get(i).getAccountId() == peopleNode.getAccountId()) {
                return;
            }
        }

        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getAccountId() == peopleNode.getAccountId()) {
                selectedMembers.remove(i);
                adapter.notifyDataSetChanged();
                refreshConfirmButton();
                return;
            }
        }
        selectedMembers.add(peopleNode);
        adapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    @Override
    public boolean onSortData(ArrayList<AldeRioMember> dataList) {
        return false;
    }

    @Override
    protected ArrayList<AldeRioMember> getDataList() {
        return memberList;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // If the room is not in the cache the screen closes at once, so homeInfo is only read on
        // the cached path.
        if (bundle != null) {
            homeId = bundle.getLong("homeId");
            if (!AldeRioCache.getInstance().isCached(homeId)) {
                forceFinish();
                return;
            } else {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            }
            memberList.addAll(homeInfo.getMemberList());

            //如果已经是管理员，不可以再添加
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).isAboveManager()) {
                    if (homeInfo.isCreator(memberList.get(i).getAccountId())) {
                        memberList.remove(i);
                        i--;
                    } else {
                        fixedMembers.add(memberList.get(i));
                    }

                }
            }
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        this.topbar = topbar;
        topbar.setTitle("添加管理员");
        topbar.setButtonVisibility(true, false, true);
        topbar.setButtonText("取消", Topbar.POSITION_LEFT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                submitManagers();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }



}
