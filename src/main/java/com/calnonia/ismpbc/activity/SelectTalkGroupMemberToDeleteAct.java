/*
 * Lets the user choose members of a discussion group and remove them through the room API. It
 * reuses the selection screen of SelectFriendToCreateTalkGroupAct and fills contactList from the
 * members of the group found by roomId. The right top bar button sends the selected account ids in
 * one deletePerson call and closes the screen on success.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.plugin.im.ChatGroupManager;
import com.calnonia.plugin.im.GroupMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectTalkGroupMemberToDeleteAct extends SelectFriendToCreateTalkGroupAct {

    private ChatGroup group;

    /**
     * Left empty, replacing the base initialisation with nothing; the contacts come from
     * loadContacts instead.
     */
    @Override
    protected void initData() {
    }

    /**
     * 将已选择的人移出讨论组
     */
    private void deleteSelectedMembers() {
        // An empty selection returns silently, with no prompt.
        if (selectedContacts.size() == 0) {
            return;
        }
        // The account ids are collected up front into their own list, and that list is what the
        // request sends.
        ArrayList<CloudContact> targetList = new ArrayList<>();
        targetList.addAll(selectedContacts);
        ArrayList<Long> aids = new ArrayList<>();
        for (int i = 0; i < targetList.size(); i++) {
            aids.add(targetList.get(i).getAccountId());
        }

        showWaiting();
        RoomApi.deletePerson(roomId, aids, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errMsg) {
                // On failure the screen stays open; appending an empty string makes a null error
                // message show as text.
                dismissTipDelayed();
                ToastUtil.showWithContext(self, errMsg + "");
            }

            @Override
            public void onSuccess(Object tag, JSONObject resJson) {
                dismissTipDelayed();
                ToastUtil.showWithContext(self, "删除成功");
                finish();
            }
        });
    }

    @Override
    protected void loadContacts() {
        // A missing group shows a toast and finishes the screen before any list is touched.
        group = ChatGroupManager.getInstance().findGroup(roomId);
        if (group == null) {
            ToastUtil.showWithContext(self, "讨论组不存在");
            finish();
            return;
        }
        ArrayList<GroupMember> groupMembers = group.getMembers();

        ArrayList<CloudContact> list = new ArrayList<>();
        for (int i = 0; i < groupMembers.size(); i++) {
            list.add(groupMembers.get(i).toCloudContact());
        }

        // The converted members replace contactList wholesale.
        contactList.clear();
        contactList.addAll(list);
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact prevItem, TextView sectionView) {
        return false;
    }


    @Override
    protected void setupTopbar(Topbar bar) {
        bar.setTitleAndButtons("删除成员", true, false, true);
        bar.setButtonText("删除", Topbar.POSITION_RIGHT);
        bar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View obj) {
                deleteSelectedMembers();
            }

            @Override
            public void onLeftClick(View obj) {
                // Hides the soft keyboard through the window token of view 9002 from viewRegistry
                // before closing.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onTitleClick(View obj) {
            }
        });

    }

}
