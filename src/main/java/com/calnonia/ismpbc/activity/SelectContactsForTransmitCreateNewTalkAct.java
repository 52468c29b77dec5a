/*
 * Contact picker that hands the chosen target back to its caller: a contact, a room, or room
 * details forwarded from a child screen started with request code 1000. Its candidates are the
 * current user's concern list, fetched asynchronously and deduplicated by account id before the
 * list is refreshed. Selection checks compare account ids against the inherited selectedContacts.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.account.BaseApplication;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContactsForTransmitCreateNewTalkAct extends SelectFriendToCreateTalkGroupAct {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, and this screen stays open.
        if (resultCode != RESULT_OK) return;
        // Copies each room extra from the child's result into a new intent, with id and privacy
        // defaulting to 0 when missing, then finishes with it.
        if (requestCode == 1000) {
            Intent i = new Intent();
            i.putExtra("RETURN_ROOM_NAME", data.getStringExtra("RETURN_ROOM_NAME"));
            i.putExtra("RETURN_ROOM_ID", data.getLongExtra("RETURN_ROOM_ID", 0l));
            i.putExtra("RETURN_ROOM_LOGO", data.getStringExtra("RETURN_ROOM_LOGO"));
            i.putExtra("RETURN_ROOM_PRIVACY", data.getIntExtra("RETURN_ROOM_PRIVACY", 0));
            i.putExtra("RETURN_ROOM_SELECTLIST", data.getSerializableExtra("RETURN_ROOM_SELECTLIST"));
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Replaces the inherited empty-list tip; this needs super.initData to have set up the
        // adapter's empty view first.
        TextView tv_tip = adapter.getEmptyView().findViewById(R.id.tv_tip);
        tv_tip.setText("没有互相关注的人~");
    }

    /**
     * Returns the room's name and icon taken from vh, not the roomName argument, with privacy
     * fixed at 6.
     */
    @Override
    protected void openGroupChat(long roomId, String roomName, AldeRioInfo vh) {
        Intent i = new Intent();
        i.putExtra("RETURN_ROOM_NAME", vh.getName());
        i.putExtra("RETURN_ROOM_ID", roomId);
        i.putExtra("RETURN_ROOM_LOGO", vh.getIcon());
        i.putExtra("RETURN_ROOM_PRIVACY", 6);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void openPrivateChat(CloudContact cloudContact) {
        Intent i = new Intent();
        i.putExtra("RETURN_CLOUD_CONTACT", cloudContact);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected boolean isSameContact(CloudContact cloudContact1, CloudContact cloudContact2) {
        return cloudContact1.getAccountId() == cloudContact2.getAccountId();
    }

    /**
     * Linear scan by account id that returns true on the first match.
     */
    @Override
    protected boolean isContactSelected(CloudContact cloudContact) {
        for (int i = 0; i < this.selectedContacts.size(); i++) {
            if (isSameContact(cloudContact, this.selectedContacts.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the list immediately and refills it only when the request succeeds; on failure the
     * list stays empty.
     */
    @Override
    protected void loadContacts() {
        contactList.clear();
        if (roomId > 0) {
            memberList = homeInfo.getMemberList();
        }
        AldeRioApi.loadConcernList(BaseApplication.getInstance().getUserId(), 1, new GroupController.GroupCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {

                // Keyed by account id, so repeated entries in the response collapse to the last
                // one parsed.
                Map<Long, CloudContact> temMap = new HashMap();
                JSONArray jsonArray = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
                if (jsonArray.length() >= 0) {
                    CloudContact cloudContact;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            cloudContact = CloudContact.toCloudContact(jsonArray.optJSONObject(i));
                            cloudContact.setConcern(true);
                            temMap.put(cloudContact.getAccountId(), cloudContact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The resulting order follows the HashMap, not the order of the response.
                List<CloudContact> temList = new ArrayList(temMap.values());
                contactList.clear();
                contactList.addAll(temList);
                // Redraws the list once the new data is in place.
                refreshData();

            }

            @Override
            public void onFailure(Object o, String s) {
            }
        });
    }

    /**
     * This override does no work, so the view setup step builds nothing here.
     */
    @Override
    protected void initViews2() {

    }

    @Override
    protected void readIntentArgs(Bundle paramBundle) {
        if (paramBundle != null) {
            AbsFilter filter = (AbsFilter) paramBundle.getSerializable("ARG_FILTER");
        }
        super.readIntentArgs(paramBundle);
    }

}
