/*
 * Lets the user pick which members of a home are blocked from their video feed, and saves only the
 * changes. loadContacts lists every member except the current user, preselects those already
 * flagged and copies that preselection into originalBlocked. When the selection is returned,
 * buildChangeLists compares the two lists and passes the additions and removals to
 * submitBlockChanges. That method makes one server call; on success it updates the cached members,
 * saves the cache, posts a refresh intent and closes the screen. Every step needs homeInfo, which
 * readIntentArgs resolves or else force-finishes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;

import app.account.BaseApplication;

import com.calnonia.util.ToastHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeVideoSelectBlockPersonAct extends SelectContactListPublicAct {
    private AldeRioInfo homeInfo;
    private long homeId;
    private int homeType;
    /**
     * Snapshot of the members who were blocked when the list loaded. It is filled by loadContacts
     * and emptied of matched entries by buildChangeLists.
     */
    private ArrayList<CloudContact> originalBlocked = new ArrayList<>();

    /**
     * A pending change for one account: blockFlag 1 means block, 0 means unblock.
     */
    private class BlockChange {
        long accountId;
        int blockFlag;
    }

    /**
     * Diffs the current selection against originalBlocked. Example: originally blocked {A,B}, now
     * selected {B,C}; B is dropped from both lists, C becomes a block and A an unblock. Both
     * fields are changed in place, so afterwards they hold only the differing contacts.
     */
    private void buildChangeLists() {
        ArrayList<BlockChange> toUnblock = new ArrayList<>();
        ArrayList<BlockChange> toBlock = new ArrayList<>();

        // contacts that were blocked before and are still selected need no change
        for (int i = 0; i < selectedContacts.size(); i++) {
            BaseContact selected = selectedContacts.get(i);
            boolean contains = false;
            for (int j = 0; j < originalBlocked.size(); j++) {
                BaseContact blocked = originalBlocked.get(j);
                if (selected.getAccountId() == blocked.getAccountId()) {
                    originalBlocked.remove(j);
                    contains = true;
                    break;
                }
            }
            if (contains) {
                // The list shrinks after remove, so stepping i back keeps the next element from
                // being skipped.
                selectedContacts.remove(i);
                i--;
            }
        }
        for (int i = 0; i < selectedContacts.size(); i++) {
            BlockChange change = new BlockChange();
            change.accountId = selectedContacts.get(i).getAccountId();
            change.blockFlag = 1;
            toBlock.add(change);
        }
        for (int i = 0; i < originalBlocked.size(); i++) {
            BlockChange change = new BlockChange();
            change.accountId = originalBlocked.get(i).getAccountId();
            change.blockFlag = 0;
            toUnblock.add(change);
        }
        // Nothing changed, so the screen closes without calling the server.
        if (toUnblock.isEmpty() && toBlock.isEmpty()) {
            finish();
            return;
        }
        submitBlockChanges(toUnblock, toBlock);
    }

    /**
     * Joins each list's account ids with commas and no trailing comma, e.g. ids 5, 7, 9 become
     * "5,7,9"; an empty list gives "". The ids from toBlock go in the second argument and those
     * from toUnblock in the third.
     */
    private void submitBlockChanges(final ArrayList<BlockChange> toUnblock, final ArrayList<BlockChange> toBlock) {
        String blockAccountIds = "";
        for (int i = 0; i < toUnblock.size(); i++) {
            if (i == toUnblock.size() - 1) {
                blockAccountIds = blockAccountIds + toUnblock.get(i).accountId;
            } else {
                blockAccountIds += toUnblock.get(i).accountId + ",";
            }
        }
        String blockedAccountIds = "";
        for (int i = 0; i < toBlock.size(); i++) {
            if (i == toBlock.size() - 1) {
                blockedAccountIds = blockedAccountIds + toBlock.get(i).accountId;
            } else {
                blockedAccountIds += toBlock.get(i).accountId + ",";
            }
        }
        AldeRioApi.updateNoSeeVideoFeed(homeId, blockedAccountIds, blockAccountIds,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        // Members not found in homeInfo are skipped. An unblock lowers the
                        // member's count by one, but never below 0.
                        for (int i = 0; i < toUnblock.size(); i++) {
                            BlockChange change = toUnblock.get(i);
                            AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo, change.accountId);
                            if (member != null) {
                                member.setNoSeeVideoFeedFlag(change.blockFlag == 1);
                                member.setBeNoSeeVideoFeedCount(Math.max(0, member.getBeNoSeeVideoFeedCount() - 1));
                            }
                        }
                        // A block raises the member's count by one and sets the flag, since
                        // blockFlag is 1 here.
                        for (int i = 0; i < toBlock.size(); i++) {
                            BlockChange change = toBlock.get(i);
                            AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo, change.accountId);
                            if (member != null) {
                                member.setNoSeeVideoFeedFlag(change.blockFlag == 1);
                                member.setBeNoSeeVideoFeedCount(Math.max(0, member.getBeNoSeeVideoFeedCount() + 1));
                            }
                        }
                        // The cache is saved after both loops, so it is written once with every
                        // change applied.
                        AldeRioController.saveCache();
                        dismissTipDelayed();
                        // Other screens can listen for this action to refresh their block list.
                        eventBus.post(new Intent("HomeVideoSelectBlockPersonAct_INTENT_UPDATE_HOME_VIDEO_BLOCK_LIST"));
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        // On failure the screen stays open and the server's message is shown.
                        dismissTipDelayed();
                        ToastHelper.show(msg);
                    }
                });
    }

    @Override
    protected void returnSelection() {
        // Confirming the selection submits the diff rather than handing the selection back.
        buildChangeLists();
    }

    @Override
    protected void loadContacts() {
        contacts.clear();
        contacts.addAll(homeInfo.getMemberList());
        for (int i = 0; i < contacts.size(); i++) {
            // Removes only the first contact whose account id matches the current user.
            if (contacts.get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                contacts.remove(i);
                break;
            }
        }
        selectedContacts.clear();
        for (int idx = 0; idx < contacts.size(); idx++) {
            // Items are cast to AldeRioMember, so the member list must hold only that type.
            AldeRioMember member = (AldeRioMember) contacts.get(idx);
            // Members with the flag set are preselected; any member whose aid is the current user
            // is also skipped.
            if (member.isNoSeeVideoFeedFlag() && member.getAid() != BaseApplication.getInstance().getUserId()) {
                selectedContacts.add(member);
            }
        }
        originalBlocked.addAll(selectedContacts);
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        super.readIntentArgs(extras);
        // homeId falls back to 0 when the extra is absent.
        this.homeId = extras.getLong("KEY_EXTRA_1", 0L);
        // Type 6 is the default. It looks the home up through AldeRioController; any other
        // type reads AldeRioCache.
        this.homeType = extras.getInt("KEY_EXTRA_2", 6);
        if (this.homeType == 6) {
            this.homeInfo = AldeRioController.getInstance().findInfo(this.homeId);
        } else {
            this.homeInfo = AldeRioCache.getInstance().getCachedInfo(this.homeId);
        }
        // Later methods dereference homeInfo, so a home that cannot be found ends the screen here.
        if (this.homeInfo == null)
            forceFinish();
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        return new BlockPersonAdapter(this.self, this.contacts);
    }

    /**
     * Left empty, so selection changes do not update the confirm button here.
     */
    @Override
    protected void updateConfirmButton() {
    }

    @Override
    protected String getTitleText() {
        return "脸聊屏蔽";
    }

    private class BlockPersonAdapter extends NormalPersonAdapter<CloudContact> {
        public BlockPersonAdapter(Context context, ArrayList<CloudContact> items) {
            super(context, items);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CloudContact contact) {
            super.convert(baseViewHolder, contact);
            AldeRioMember aldeRioMember = AldeRioController.getInstance().findMemberIn(homeInfo, contact.getAccountId());
            TextView contentView = (TextView) baseViewHolder.getView(R.id.contentView);
            // The count line appears only when the viewer is the creator and the contact is found
            // among the home's members; otherwise it is hidden.
            if (!(!homeInfo.isCreator() || aldeRioMember == null)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText("有" + aldeRioMember.getBeNoSeeVideoFeedCount() + "个人不喜欢他");
            } else {
                contentView.setVisibility(View.GONE);
            }
            CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) baseViewHolder.getView(R.id.cus_person_logo);
            // The logo cover role depends on the home's privacy and its creator aid, and is set
            // only when the member is found.
            if (aldeRioMember != null)
                cusPersonLogoView.setCoverRole(aldeRioMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
        }
    }
}
