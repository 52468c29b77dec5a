/*
 * Shows the guest members of one home, lets the user check some of them, and asks the server to
 * remove the checked ones. readArguments reads an optional filter and homeInfo from the bundle,
 * then builds the sort comparator. onRefresh hides the side bar and loads one page through
 * HomeApi.getHomeGuestList. parseMemberList keeps only entries titled "3", and the result replaces
 * contacts. getMemberList filters and sorts that list for display, and each row's checkbox mirrors
 * selectedContacts. The top bar's right button joins the selected account ids and sends them to
 * HomeApi.deleteGuest, and the screen closes once the server answers ok.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.adapter2.LogoSelectAdapter;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;

import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requires homeInfo to be set by readArguments before loadMembers or submitRemoval run, because
 * both dereference it without a null check.
 */
public class QJInfoGuestMemberRemoveAct extends ModelActivity<CloudContact> {
    /**
     * Built in setupAdapter and used by onSortData, so sorting before readArguments would run
     * without it.
     */
    protected Comparator<CloudContact> contactComparator;
    /**
     * Optional filter taken from "ARG_FILTER". When it is present, onSortData applies it to the
     * list in place before sorting.
     */
    protected AbsFilter filter;
    /**
     * Created lazily by refreshAdapter over the same selectedContacts list object, so adds and
     * removes show up after notifyDataSetChanged.
     */
    private LogoSelectAdapter memberAdapter;
    protected ArrayList<CloudContact> contacts = new ArrayList();
    /**
     * Holds the checked rows. toggleSelect changes it, onFillingLeftCheckBox reads it, and
     * submitRemoval turns it into the id string.
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList();
    /**
     * Private and never reassigned in this class, so loadMembers always takes its replace-the-list
     * branch.
     */
    private int pageIndex = 1;
    private int pageSize = 101;

    protected AldeRioInfo homeInfo;

    private void prepareView() {
    }

    /**
     * Keeps only entries whose title is exactly "3". When ok is false, the server msg is toasted
     * and an empty list is returned. Any exception while parsing, including a missing "data"
     * object or a null title, makes the result an empty list, dropping entries already parsed.
     */
    private ArrayList<AldeRioMember> parseMemberList(String res) {
        ArrayList list = new ArrayList();
        try {
            JSONObject json = new JSONObject(res);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                JSONArray idArray = json.optJSONObject("data").optJSONArray("list");
                // A missing or empty "list" array leaves the result empty without raising an
                // error.
                if ((idArray != null) && (idArray.length() > 0))
                    for (int m = 0; m < idArray.length(); m++) {
                        AldeRioMember homePerson = AldeRioMember.homePersonJson(idArray.getJSONObject(m));
                        if (homePerson.getTitle().equals("3"))
                            list.add(homePerson);
                    }
            }
            else {
                // When ok is false, only the server message is shown and the list stays empty, so
                // the screen then shows no members.
                showToast(msg);
            }
        } catch (Exception e) {
            list = new ArrayList();
        }
        return list;
    }

    private void refreshAdapter() {
        // The first call only builds the adapter. Later calls tell it that selectedContacts
        // changed.
        if (memberAdapter != null)
            memberAdapter.notifyDataSetChanged();
        else
            this.memberAdapter = new LogoSelectAdapter(this.self, this.selectedContacts);
    }

    private void updateContactList() {
        // The side bar is hidden but still receives the current contacts.
        getSideBar().setVisibility(View.GONE);
        this.getSideBar().setData(null, CollectionUtil.toList(this.contacts));
        View view = this.viewCache.findView(9006);
        // Detaches view 9006 from any current parent before it is made visible. Android refuses to
        // add a view to a new parent while it still has one.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        this.viewCache.findView(9006).setVisibility(View.VISIBLE);
    }

    private void setupAdapter() {
        // personAdapter may not exist yet at this point, so it only receives the contacts list
        // when it is already set.
        if (this.personAdapter != null)
            this.personAdapter.setData(this.contacts);
        // Contacts starting with A-Z come before all others, then by first char
        this.contactComparator = new java.util.Comparator<CloudContact>() {
            @Override
            public int compare(CloudContact contact, CloudContact otherContact) {
                // Worked cases: 'B' against '#' returns -1, so the letter comes first, and '#'
                // against 'B' returns 1. For 'C' against 'B', or '#' against '$', both fall into
                // the same group, and the plain character comparison decides (1 and -1).
                if (((contact.getTopChar() >= 'A') && (contact.getTopChar() <= 'Z')) || (otherContact.getTopChar() < 'A') || (otherContact.getTopChar() > 'Z')) {
                    if (((otherContact.getTopChar() >= 'A') && (otherContact.getTopChar() <= 'Z')) || (contact.getTopChar() < 'A') || (contact.getTopChar() > 'Z')) {
                        if (contact.getTopChar() > otherContact.getTopChar())
                            return 1;
                        if (contact.getTopChar() < otherContact.getTopChar())
                            return -1;
                        return 0;
                    }
                    return -1;
                }
                return 1;
            }
        };
    }


    @Override
    protected void onRefresh() {
        this.prepareView();
        // The side bar and view setup run before the network request, so the layout is ready when
        // refreshData fires from the callback.
        this.updateContactList();
        this.loadMembers();
    }

    @Override
    protected void readArguments(Bundle args) {
        // A null bundle leaves filter and homeInfo null. The list is still reset and the
        // comparator still built.
        if (args != null) {
            filter = (AbsFilter) args.getSerializable("ARG_FILTER");
            homeInfo = (AldeRioInfo) args.getSerializable("homeInfo");
        }
        resetList();
        this.setupAdapter();
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitle(getTopbarTitle(), true, false, true);
        topbar.setRightText("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                submitRemoval();
            }

            @Override
            public void onLeftClick(View view) {
                // Hides the soft keyboard using view 9002's window token before closing, so the
                // keyboard does not stay on screen after finish.
                inputMethodManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onCenterClick(View view) {

            }

        });
    }

    protected String getTopbarTitle() {
        return "移除精英";
    }

    /**
     * Returning true here keeps the 200-entry cap in toggleSelect. An override returning false
     * lets the selection grow without the dialog.
     */
    protected boolean canSelectMore() {
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact paramCloudContact, CheckBox paramCheckBox) {
        paramCheckBox.setVisibility(View.VISIBLE);
        helper.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);

        paramCheckBox.setEnabled(true);
        // Checked state comes from selectedContacts.contains, which matches by equals, so recycled
        // rows always reflect the current selection.
        if (this.selectedContacts.contains(paramCloudContact)) {
            paramCheckBox.setChecked(true);
        } else {
            paramCheckBox.setChecked(false);
        }
        return true;
    }


    protected void notifyListChanged() {
        // Refreshes the member list and then the selection adapter. Unlike setupAdapter, this
        // assumes personAdapter is already set.
        this.personAdapter.notifyDataSetChanged();
        this.refreshAdapter();
    }

    protected void refreshSelection() {
        this.notifyListChanged();
    }

    @Override
    protected void toggleSelect(CloudContact contact) {
        long l = contact.getAccountId();
        boolean bool = false;
        // Membership is tested by account id, so a different object with the same id counts as
        // already selected. The removal below then goes through List.remove, which matches by
        // equals.
        for (int m = 0; m < this.selectedContacts.size(); m++) {
            if (this.selectedContacts.get(m).getAccountId() == l) {
                bool = true;
                break;
            }

        }
        // Example: with 200 selected, tapping a selected row removes it, while tapping an
        // unselected row only shows the dialog and adds nothing.
        if (bool)
            this.selectedContacts.remove(contact);
        else if ((this.selectedContacts.size() >= 200) && (this.canSelectMore()))
            new EditDialog.DialogBuilder(self).setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群").setHideCancelButton(true).create().show();
        else
            this.selectedContacts.add(contact);
        this.refreshSelection();
    }

    @Override
    protected ArrayList<CloudContact> getMemberList() {
        // Filters and sorts the live contacts list in place on every call, then returns that same
        // list rather than a copy.
        this.onSortData(this.contacts);
        return this.contacts;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> data) {
        if (this.filter != null)
            this.filter.doFilter(data);
        // Runs after the filter, so entries the filter drops are never compared.
        Collections.sort(data, this.contactComparator);
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact data, ImageView logoView) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact data, ImageView bottomIconView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact data, ImageView tailImgView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact data, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact data, CloudContact previousData, TextView tvSection) {
        return false;
    }

    protected void submitRemoval() {
        // With nothing selected, a toast is shown and no request or waiting dialog starts.
        if (selectedContacts.size() == 0) {
            ToastUtil.show("请选择移除对象");
            return;
        }
        ArrayList<Long> removeIdList = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            removeIdList.add(selectedContacts.get(i).getAccountId());
        }
        // The account ids are collected in selection order, then handed to StringUtil.join to form
        // the request string.
        String ids = StringUtil.join(removeIdList);

        new ArrayList<>().addAll(selectedContacts);

        // The waiting indicator opened here is closed by dismissTip in both request callbacks.
        showWaiting();
        requestRemoveMembers(homeInfo.getId(), ids);

    }

    protected void requestRemoveMembers(long id, String joinString) {
        // The request takes the home id from homeInfo and the joined account ids from joinString.
        HomeApi.deleteGuest(homeInfo.getId(), joinString, new RequestListener() {
            @Override
            public void onFailure(Object reqContextObj, HTTPException exception) {
                dismissTip();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object reqContextObj, String response) {
                dismissTip();
                try {
                    JSONObject responseJson = new JSONObject(response);
                    boolean ok = responseJson.optBoolean("ok");
                    String msg = responseJson.optString("msg");
                    // On ok, the onRemoveSucceeded hook runs before finish. A refusal toasts the
                    // server message and keeps the screen open with the selection intact.
                    if (ok) {
                        onRemoveSucceeded();
                        finish();
                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                    // A response that is not valid JSON is reported with the same message as a
                    // network failure.
                    showToast("网络异常");
                }
            }

        });
    }

    /**
     * Empty hook for subclasses. It runs after a confirmed removal and before the activity closes.
     */
    protected void onRemoveSucceeded() {
    }

    protected void loadMembers() {
        HomeApi.getHomeGuestList(homeInfo.getId(), pageIndex, pageSize, new RequestListener() {
            @Override
            public void onFailure(Object reqContextObj, HTTPException exception) {
                // Both callbacks close the tip and stop the loading state first, so a failed
                // request does not leave the spinner running.
                dismissTip();
                stopLoading();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object reqContextObj, String response) {
                dismissTip();
                stopLoading();
                ArrayList<AldeRioMember> members = parseMemberList(response);
                // Page 1 replaces the list with the new members, and later pages would append to
                // it.
                if (pageIndex > 1) {
                    contacts.addAll(members);
                } else {
                    contacts.clear();
                    contacts.addAll(members);
                }
                refreshData();
            }
        });
    }

}
