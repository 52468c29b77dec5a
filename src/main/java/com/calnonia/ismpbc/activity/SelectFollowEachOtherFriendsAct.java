/*
 * Lets the user pick several mutually followed contacts and returns their account ids to the
 * caller. readArguments reads an optional filter and fills contacts from the locally cached friend
 * map. It then replaces that list with the follow list fetched from the network, and setupSorting
 * binds the list to personAdapter and builds the comparator. getMemberList filters and sorts
 * contacts in place before handing back the same list, and each row's box is checked by whether
 * the contact is in selectedContacts. Tapping a row toggles it in selectedContacts, and the right
 * top bar button joins the selected account ids into a result intent.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFollowEachOtherFriendsAct extends ModelActivity<CloudContact> {

    /**
     * 所有选项
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * 已选择项
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<>();
    /**
     * Puts contacts whose top char is a letter before all others; it is built in setupSorting and
     * used by onSortData.
     */
    protected Comparator<CloudContact> contactComparator;
    /**
     * Optional filter read from the ARG_FILTER argument; when it is null, onSortData only sorts.
     */
    protected AbsFilter filter;

    private void prepareBeforeLoad(){}

    /**
     * An empty selection shows a prompt and keeps the screen open. Otherwise the account ids, in
     * selection order, are joined by StringUtil.join into one string and returned under
     * RETURN_PERSON_IDS with RESULT_OK.
     */
    private void submitSelection() {
        if (selectedContacts.size() == 0) {
            ToastUtil.show("请选择对象");
            return;
        }
        ArrayList<Long> aids = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            aids.add(selectedContacts.get(i).getAccountId());
        }
        String ids= StringUtil.join(aids);
        Intent intent = new Intent();
        intent.putExtra("RETURN_PERSON_IDS",ids);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void notifyDataChanged() {
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the side bar but still feeds it the top characters of the current contacts, then
     * detaches the cached view 9006 from any parent before making it visible.
     */
    private void showEmptyState() {
        getSideBar().setVisibility(View.GONE);
        getSideBar().setLetters(null, CollectionUtil.collectTopChars(contacts));
        View view = viewCache.getView(9006);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        viewCache.getView(9006).setVisibility(View.VISIBLE);
    }


    private void setupSorting() {
        if (personAdapter != null) personAdapter.setData(contacts);

        // Two-tier order: a top char in 'A'..'Z' sorts before one outside that range, and
        // otherwise chars compare by code. For example, 'B' vs '#' gives -1, 'C' vs 'A' gives 1
        // and '#' vs '#' gives 0.
        contactComparator = new Comparator<CloudContact>() {
            @Override
            public int compare(CloudContact lhs, CloudContact rhs) {
                if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z' && (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'))
                    return -1;
                if (rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z' && (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'))
                    return 1;

                if (lhs.getTopChar() > rhs.getTopChar()) return 1;
                else if (lhs.getTopChar() < rhs.getTopChar()) return -1;
                else return 0;
            }
        };
    }

    @Override
    protected void onRefresh() {
        prepareBeforeLoad();
        showEmptyState();
    }


    protected void loadFollowContacts() {
        // The cached friend map for the current user gives a list to show before the network reply
        // arrives; a null map leaves contacts unchanged.
        HashMap<Long, CloudContact> friendsMap = ContactHelper.getFriendMapForUser(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId());

        if (friendsMap != null) {
            contacts.clear();
            contacts.addAll(friendsMap.values());
        }
        refreshData();
        AldeRioApi.getFollowList(BaseApplication.getInstance().getUserId(), 1, new RoomApi.JsonCallback(){

            @Override
            public void onSuccess(Object tag, JSONObject resJson) {
                // Keyed by account id, so an account listed twice keeps only its last parsed
                // entry.
                HashMap<Long, CloudContact> followMapNet = new HashMap<>();
                JSONArray list = JsonUtil.getValue(resJson, "list", JSONArray.class);
                if (list.length() >= 0) {
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            // A row that fails to parse is logged and skipped without stopping the
                            // rest of the list.
                            CloudContact contact = CloudContact.toCloudContact(list.optJSONObject(i));
                            contact.setConcern(true);
                            followMapNet.put(contact.getAccountId(), contact);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ArrayList<CloudContact> followListNew = new ArrayList<>(followMapNet.values());
                // The network list replaces the cached contacts outright rather than merging with
                // them.
                contacts.clear();
                contacts.addAll(followListNew);
                refreshData();
                // The fresh follow map is written to the local store on a separate thread, off the
                // UI thread.
                new Thread(){
                    @Override
                    public void run() {
                        ContactHelper.saveFollowMap(self, BaseApplication.getInstance().getUserId(), followMapNet);
                    }
                }.start();
            }

            // On failure nothing changes, so the cached list stays on screen.
            @Override
            public void onFailure(Object tag, String message) {

            }
        });
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, ImageView logoView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView nameTailView) {
        return false;
    }


    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact prevItem, TextView sectionView) {
        return false;
    }

    /**
     * Unlike the other filling hooks here, this one fills the view itself and returns true. Each
     * bound row works out its checked state again from selectedContacts, which relies on
     * CloudContact equality through contains.
     */
    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        helper.getView(R.id.content_frame)
                .setBackgroundResource(R.drawable.public_full_divider_blank_selector);
        checkBox.setEnabled(true);
        if (selectedContacts.contains(item)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView iconView) {
        return false;
    }

    @Override
    protected void onItemClick(CloudContact contact) {
        // Membership is decided by account id. The contact is then removed from or appended to
        // selectedContacts, and the rows are rebound so their boxes show the change.
        boolean hasAdded = false;
        long uid = contact.getAccountId();
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getAccountId() == uid) {
                hasAdded = true;
                break;
            }
        }
        if (hasAdded) {
            selectedContacts.remove(contact);
        } else {
            selectedContacts.add(contact);
        }
        refreshSelection();
    }

    protected void refreshSelection() {
        notifyDataChanged();
    }

    /**
     * Filters and sorts contacts in place, so the caller gets the same list object that the field
     * holds.
     */
    @Override
    protected ArrayList<CloudContact> getMemberList() {
        onSortData(contacts);
        return contacts;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> dataList) {
        if (filter != null) {
            filter.doFilter(dataList);
        }
        Collections.sort(dataList, contactComparator);
        return false;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        if (bundle != null) {
            filter = (AbsFilter) bundle.getSerializable("ARG_FILTER");
        }
        loadFollowContacts();
        setupSorting();
    }

    @Override
    protected void setupTopbar(Topbar bar) {
        bar.setTitleAndButtons("互相关注的人", true, false, true);
        bar.setButtonText("完成", Topbar.POSITION_RIGHT);
        bar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View obj) {
                submitSelection();
            }

            @Override
            public void onLeftClick(View obj) {
                // Hides the soft keyboard through the window token of cached view 9002 before
                // closing without a result.
                inputMethodManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onTitleClick(View obj) {
            }
        });
    }
}
