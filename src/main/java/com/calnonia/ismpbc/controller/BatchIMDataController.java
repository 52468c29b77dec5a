/*
 * Holds the batch-message selection, which is the selected contacts, the banned contacts and a
 * select-all flag, shared through one singleton. load rebuilds both lists from SharedPreferences,
 * where each is stored as account ids joined by commas, and looks each id up in the contact map.
 * save does the reverse and posts an Intent on EventBus so subscribers can react. A registered
 * selection view is refreshed after load.
 */
package com.calnonia.ismpbc.controller;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.view.CusBatchIMSelectionView;
import com.calnonia.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class BatchIMDataController {

    private static BatchIMDataController instance = new BatchIMDataController();

    private ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
    private ArrayList<CloudContact> bannedContacts = new ArrayList<CloudContact>();
    private boolean selectAll;
    private CusBatchIMSelectionView selectionView;

    public static BatchIMDataController getInstance() {
        return instance;
    }

    private BatchIMDataController() {

    }

    /**
     * Replaces the contents of the caller's two lists with the current selected and banned
     * entries; the caller keeps its own list objects.
     */
    public void fillSelection(ArrayList<CloudContact> originData, ArrayList<CloudContact> originData2, Boolean isSelectAll) {
        originData.clear();
        originData.addAll(selectedContacts);
        originData2.clear();
        originData2.addAll(bannedContacts);
    }

    /**
     * Joins account ids with commas and no trailing comma: ids 12 and 34 give "12,34", and an
     * empty selection gives an empty string.
     */
    public String getSelectedIds() {
        String result = "";
        for (int i = 0; i < selectedContacts.size(); i++) {
            result += selectedContacts.get(i).getAccountId() + (i == selectedContacts.size() - 1 ? "" : ",");
        }
        return result;
    }

    /**
     * Returns the live list, so a caller that changes it changes the controller's state.
     */
    public ArrayList<CloudContact> getSelectedContacts() {
        return selectedContacts;
    }

    public void load() {
        // When the user is logged out, both lists keep their previous contents.
        if (!BaseApplication.getInstance().isLoggedIn()) return;
        selectedContacts.clear();
        HashMap<Long, CloudContact> contacts = ContactHelper.getContactMap(BaseApplication.getInstance());
        String ids = SharedPrefUtils.getStringPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "SELECT_KEY", "");
        // No stored selection means every known contact is selected. Because save writes an empty
        // string for an empty selection, an empty selection also reloads as all contacts.
        if (TextUtils.isEmpty(ids)) {
            selectedContacts.addAll(contacts.values());
        } else {
            String[] splits = ids.split(",");
            for (int i = 0; i < splits.length; i++) {
                try {
                    // Ids that don't parse or no longer match a contact are skipped, so stale
                    // entries disappear on the next load.
                    CloudContact contact = contacts.get(Long.parseLong(splits[i]));
                    if (contact != null)
                        selectedContacts.add(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        bannedContacts.clear();
        ids = SharedPrefUtils.getStringPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "BAN_KEY", "");
        if (!TextUtils.isEmpty(ids)) {
            String[] splits = ids.split(",");
            for (int i = 0; i < splits.length; i++) {
                try {
                    CloudContact contact = contacts.get(Long.parseLong(splits[i]));
                    if (contact != null)
                        bannedContacts.add(contact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The flag defaults to true when it has never been saved.
        selectAll = SharedPrefUtils.getBooleanPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "IS_SELECT_ALL_KEY", true);
        if (selectionView != null)
            selectionView.refresh();
    }

    /**
     * Updates memory first, then stores the flag and both id strings in the same format that load
     * parses.
     */
    public void save(ArrayList<CloudContact> selected, ArrayList<CloudContact> banned, Boolean isSelectAll) {
        selectedContacts.clear();
        selectedContacts.addAll(selected);
        bannedContacts.clear();
        bannedContacts.addAll(banned);
        selectAll = isSelectAll;
        String result = "";
        for (int i = 0; i < selected.size(); i++) {
            result += selected.get(i).getAccountId() + (i == selected.size() - 1 ? "" : ",");
        }
        String result2 = "";
        for (int i = 0; i < banned.size(); i++) {
            result2 += banned.get(i).getAccountId() + (i == banned.size() - 1 ? "" : ",");
        }
        SharedPrefUtils.putBooleanPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "IS_SELECT_ALL_KEY", isSelectAll);
        SharedPrefUtils.putStringPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "SELECT_KEY", result);
        SharedPrefUtils.putStringPref(BaseApplication.getInstance(), "SP_BatchIMDataController", "BAN_KEY", result2);

        // Posted as an Intent object on EventBus rather than as an Android broadcast, so only
        // EventBus subscribers for Intent receive it.
        Intent intent = new Intent("BatchIMDataController_INTENT_UPDATE_BATCH_IM_TARGET");
        EventBus.getDefault().post(intent);
    }

    public void setSelectionView(CusBatchIMSelectionView selectionView) {
        this.selectionView = selectionView;
    }
}
