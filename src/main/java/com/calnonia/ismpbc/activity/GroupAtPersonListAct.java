/*
 * Extends the group member list used for @-mentions by adding an @everyone row at the top, shown
 * only to group admins. Each refreshList call first lets the parent rebuild the list and then adds
 * the header. The header shows the cached remaining count first, then the count fetched from the
 * server. Tapping the row passes a GroupMember built here to the parent's onItemClicked, the same
 * path a tapped member takes.
 */
package com.calnonia.ismpbc.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.account.BaseApplication;
import app.chat.GroupAvatarHelper;
import com.calnonia.util.ToastHelper;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.GroupMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

public class GroupAtPersonListAct extends GroupMemberListAct {
    @Override
    protected void refreshList() {
        super.refreshList();
        addAtAllHeader();
    }

    //增加@全体成员按钮
    private void addAtAllHeader() {
        //只有超级管理员和管理员能@全体成员
        if (chatGroup.getMemberAdminFlag(BaseApplication.getInstance().getUserId()) == 0)
            return;

        //增加header
        final View headView = LayoutInflater.from(self).inflate(R.layout.layout_at_person_header, null);
        final CircularImage logo = (CircularImage) headView.findViewById(R.id.logo);
        final TextView left_times = (TextView) headView.findViewById(R.id.left_times);

        GroupAvatarHelper.loadGroupIcon(self, chatGroup.getLogo(), chatGroup.getPrivacy(), chatGroup.getRoomType(), logo);
        // The cached count is shown first, so the label has a value before the server replies. A
        // failed request leaves it unchanged.
        left_times.setText("剩余" + chatGroup.getAtAllLeftTimes() + "次");

        //获取剩余@全体成员次数
        RoomApi.getAtAllRemain(groupId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                int remain = JsonUtil.optValue(response, "atallremain", Integer.class);
                // Storing the count on chatGroup lets the click handler below check the latest
                // value.
                chatGroup.setAtAllLeftTimes(remain);
                left_times.setText("剩余" + remain + "次");
            }

            @Override
            public void onFailure(Object tag, String error) {
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact count of 0 blocks the pick.
                if (chatGroup.getAtAllLeftTimes() == 0) {
                    ToastHelper.showToast(self, "当天@全体成员的次数已用尽");
                    return;
                }

                GroupMember member = new GroupMember();
                // The member gets account id -20 and the all-members name, then goes through
                // onItemClicked like a tapped list row.
                member.setAccountId(-20L);
                member.setName("全体成员");

                onItemClicked(member);
            }
        });

        addHeaderView(headView);
    }
}
