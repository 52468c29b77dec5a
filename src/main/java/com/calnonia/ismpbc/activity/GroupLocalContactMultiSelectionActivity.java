/*
 * Shows the phone's address-book contacts as a multi-select invite list, reusing the list, sidebar
 * and adapter of GroupLocalContactActivity. Once READ_CONTACTS is granted, loadLocalContacts
 * rebuilds the inherited contacts list from SQLite and merges cached cloud profiles by mobile.
 * loadCloudContacts then asks the server for fresh profiles and saves the merged list on a
 * background thread. Row clicks and the floating select-all button toggle entries in
 * selectedContacts2, and each toggle goes through refreshData, which also relabels that button.
 * The topbar's right button passes the selection to AddFriendActivity as comma-separated account
 * ids and mobiles.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.GroupRecommendPersonAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.CusLocalContactSelectAllView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLocalContactMultiSelectionActivity extends GroupLocalContactActivity {
    private CusLocalContactSelectAllView selectAllView;
    /**
     * Contacts ticked by the user. Membership is tested with contains, so it relies on Contact
     * equality. Its size is compared with getDataList to decide the select-all state.
     */
    private ArrayList<Contact> selectedContacts2 = new ArrayList<>();


    /**
     * Sends every contact's mobile in one request, e.g. three contacts give "a,b,c" with no
     * trailing comma, because the separator is skipped on the last index.
     */
    private void loadCloudContacts() {
        StringBuilder phones = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            phones.append(contacts.get(i).getMobile()).append(i == contacts.size() - 1 ? "" : ",");
        }
        AldeRioApi.queryContactsByMobiles(phones.toString(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                try {
                    JSONArray list = result.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            CloudContact cloudContact = CloudContact.toCloudContact(object, "profileSimple");

                            // Each returned profile is attached to the first contact with an equal
                            // mobile; later contacts with the same number keep their old cloud
                            // data.
                            for (int j = 0; j < contacts.size(); j++) {
                                Contact contact = contacts.get(j);
                                if (cloudContact.getMobile().equals(contact.getMobile())) {
                                    contact.setCloudContact(cloudContact);
                                    break;
                                }
                            }
                        }
                    }
                    // Redraws before the save starts, so new avatars and names appear without
                    // waiting for the disk write.
                    refreshData();

                    // 重新保存
                    final ArrayList<Contact> a = new ArrayList<>(contacts);
                    // The thread writes a snapshot copy, so later changes to the contacts list
                    // itself, such as removals in getDataList, do not affect what is saved.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContactHelper.saveLocalContacts(self, BaseApplication.getInstance().getUserId(), a);
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed query leaves the locally loaded data on screen; nothing is retried.
            @Override
            public void onFailure(Object tag, String descrip) {

            }
        });
    }

    /**
     * Splits the selection into two comma lists: contacts with a cloud profile contribute their
     * account id, local-only contacts contribute their mobile, and a contact with neither is
     * skipped. For example, one local-only and two cloud contacts give one mobile and "id1,id2".
     */
    private void inviteSelectedContacts() {
        if (selectedContacts2.isEmpty())
            return;
        String mobile = "";
        String ids = "";
        for (int i =0; i < selectedContacts2.size(); i++) {
            Contact contact = selectedContacts2.get(i);
            if (contact.getCloudContact() == null && contact.getLocalContact() != null){
                mobile += contact.getLocalContact().getMobile() + ",";
            }
            else if (contact.getCloudContact() != null) {
                ids += contact.getCloudContact().getAccountId() + ",";
            }
        }
        mobile = StringUtil.trimLastComma(mobile);
        ids = StringUtil.trimLastComma(ids);
        // Stops when every selected contact was skipped, so AddFriendActivity is never opened with
        // both lists empty.
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(ids)){
            return;
        }

        // Both extras are always sent, one of them possibly empty, along with source "1".
        Intent intent = new Intent(self, AddFriendActivity.class);
        intent.putExtra("idsForMultiSelect", ids);
        intent.putExtra("mobileForMultiSelect", mobile);
        intent.putExtra("source", "1");
        self.startActivity(intent);

    }

    /**
     * Rebuilds contacts from scratch. The SQLite rows replace the list, then cloud profiles from
     * ContactHelper.loadLocalContacts are copied onto entries with the same mobile, all before the
     * server refresh in loadCloudContacts.
     */
    private void loadLocalContacts() {
        ArrayList<Contact> contacts = ContactHelper.loadSqliteContacts(self);
        // Cleared even when the load returns null or empty, so a failed read shows an empty list
        // rather than stale rows.
        this.contacts.clear();
        if (contacts != null && !contacts.isEmpty()) {
            this.contacts.addAll(contacts);
        }
        ArrayList<Contact> result = ContactHelper.loadLocalContacts(self);
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                Contact contact = result.get(i);
                for (int j = 0; j < this.contacts.size(); j++) {
                    Contact contact1 = this.contacts.get(j);
                    if (contact1.getMobile().equals(contact.getMobile())){
                        contact1.setCloudContact(contact.getCloudContact());
                        break;
                    }

                }
            }

        }

        refreshData();

        showEmptyView();

        // 刷新联系人头像 等
        loadCloudContacts();
    }

    /**
     * Makes the sidebar visible and feeds it index data built from contacts; it runs after
     * contacts is rebuilt, so the letters match the rows.
     */
    private void showEmptyView () {
        getSideBar().setVisibility(View.VISIBLE);
        getSideBar().bindData(null, CollectionUtil.toIndexData(contacts));
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        initHeaderView();

        // The select-all button floats over the list, centred horizontally and 15dp above the
        // bottom of block_touch_root.
        ViewGroup block_touch_root = findViewById(R.id.block_touch_root);
        selectAllView = new CusLocalContactSelectAllView(self);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = ScreenUtil.dp2px(self, 15.0F);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        block_touch_root.addView(selectAllView, lp);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal sizes stand for "everything selected": the click then clears the
                // selection, otherwise it replaces it with every row getDataList currently
                // returns.
                if (selectedContacts2.size() == getDataList().size()) {
                    selectedContacts2.clear();
                } else {
                    selectedContacts2.clear();
                    selectedContacts2.addAll(getDataList());
                }
                refreshData();
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] ps, boolean[] results) {
        // The base class gets the first chance. Only if it does not consume the result is the
        // READ_CONTACTS grant checked, and only the first entry of ps and results is examined.
        if (super.onPermissionsResult(requestCode, ps, results))
            return true;
        if (ps[0] == PERMISSION.READ_CONTACTS) {
            if (results[0]) {
                loadLocalContacts();
            }
        }
        // Returns true even when the permission was denied.
        return true;
    }

    @Override
    protected ArrayList<Contact> getDataList() {
        //微聊联系人不显示已添加的
        for(int i = 0;i < contacts.size();i++){
            // Removal happens in place on contacts, so every call permanently drops contacts typed
            // "已添加" (already added). The i-- re-checks the element that slides into index i, e.g.
            // adjacent matches at 3 and 4 are both removed.
            if(contacts.get(i).getContactTypeStrForLocalList().equals("已添加")){
                contacts.remove(i);
                i--;
            }

        }
        onSortData(contacts);
        // Callers get the live contacts list, not a copy; the adapter built in createAdapter holds
        // this same object.
        return contacts;
    }

    @Override
    protected void onItemSelected(Contact contact) {

    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, Contact item, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        // The checked state is recomputed from selectedContacts2 on every bind, so a recycled row
        // never keeps an old tick.
        boolean b = selectedContacts2.contains(item);
        checkBox.setChecked(b);
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, Contact item, ImageView ivBottom) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, Contact item, ImageView ivLogo) {
        // Cloud contacts show their server logo through a full URL, and local-only contacts get
        // the default drawable. A contact with neither leaves the image untouched but still
        // returns true.
        if (item.getCloudContact() != null) {
            ImageLoader2.getInstance().loadImage(self, ivLogo, ImageUrlUtil.getFullUrl(item.getLogo()));
        } else if (item.getLocalContact() != null) {
            ImageLoader2.getInstance().loadResource(self, ivLogo, R.drawable.default_boy);
        }
        return true;
    }


    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, Contact item, ImageView ivTail) {
        return false;
    }


    @Override
    public boolean onFillingName(BaseViewHolder helper, Contact contact, TextView tvName) {
        // Always shows the address-book name, even when a cloud profile is attached; a contact
        // without a local record keeps whatever text the view already had.
        if (contact.getLocalContact() != null) {
            tvName.setText(contact.getLocalContact().getName());
        }
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, Contact item, Contact preItem, TextView tvSection) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<Contact> contactList) {
        // The comparator is built once and cached in the inherited contactComparator field.
        if (contactComparator == null) {
            contactComparator = new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    // Puts rows whose top char is A–Z before all others. For example, 'B' versus
                    // '#': the first test passes because 'B' is a letter; the second fails because
                    // '#' is not a letter and 'B' is, so -1 puts 'B' first. Rows in the same group
                    // sort by character, and on equal characters contacts with a cloud profile
                    // come first.
                    if (o1.getTopChar() >= 'A' && o1.getTopChar() <= 'Z' || o2.getTopChar() < 'A' || o2.getTopChar() > 'Z') {
                        if (o2.getTopChar() >= 'A' && o2.getTopChar() <= 'Z' || o1.getTopChar() < 'A' || o1.getTopChar() > 'Z') {
                            if (o1.getTopChar() > o2.getTopChar())
                                return 1;
                            else if (o1.getTopChar() < o2.getTopChar())
                                return -1;
                            else {
                                if (o1.getCloudContact() != null && o2.getCloudContact() == null)
                                    return -1;
                                if (o1.getCloudContact() == null && o2.getCloudContact() != null)
                                    return 1;
                                return 0;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return 1;
                    }
                }
            };
        }
        // What gets sorted is the contacts field itself; the contactList argument is not read.
        Collections.sort(contacts, contactComparator);
        return false;
    }

    @Override
    protected NormalPersonAdapter<Contact> createAdapter() {
        // The adapter is built on the same list object that getDataList later filters and sorts
        // again, so those in-place changes reach the adapter's data.
        ArrayList<Contact> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return new GroupRecommendPersonAdapter<Contact>(self, dataList);
    }

    @Override
    protected void initAdapterExtras() {
        loadContactsAfterPermission();
    }

    @Override
    protected void setupAdapter() {
        // The casts below rely on createAdapter having built a GroupRecommendPersonAdapter.
        super.setupAdapter();
        ((GroupRecommendPersonAdapter) adapter).setSelectMode(true);
        ((GroupRecommendPersonAdapter) adapter).setActionListener(new GroupRecommendPersonAdapter.ContactActionListener() {
            @Override
            public void onAddButtonClick(BaseContact data) {
                Contact contact = (Contact) data;

                // A contact with a cloud profile opens the add-friend screen by account id only
                // when its type text is "添加"; other types do nothing. A contact without a profile
                // is opened by mobile.
                String name = contact.getContactTypeStrForLocalList();
                if (contact.getCloudContact() != null) {
                    if (name.equals("添加")) {
                        Intent intent = new Intent(self, AddFriendActivity.class);
                        intent.putExtra("accountId", ((Contact) data).getCloudContact().getAccountId());
                        intent.putExtra("source", "1");
                        self.startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent(self, AddFriendActivity.class);
                    intent.putExtra("mobile", data.getMobile());
                    intent.putExtra("source", "1");
                    self.startActivity(intent);
                }

            }

            @Override
            public boolean onItemClick(BaseContact data) {
                Contact contact = (Contact) data;
                // Toggles the tapped contact in selectedContacts2; the following refreshData also
                // updates the select-all label.
                if (selectedContacts2.contains(contact)) {
                    selectedContacts2.remove(contact);
                } else {
                    selectedContacts2.add(contact);
                }
                refreshData();
                return true;
            }
        });
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.initTitleBar("手机联系人", true, false, true);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // "完成" sends the current selection to AddFriendActivity but leaves this screen
                // open.
                inviteSelectedContacts();
            }

            @Override
            public void onLeftClick(View v) {
                // 关闭输入法
                inputMethodManager.hideSoftInputFromWindow(
                        viewRegistry.findView(9002).getWindowToken(), 0);
                // Leaving discards the selection without inviting anyone.
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // With an empty list both sizes are 0, so the button reads "取消全选" (deselect all).
        // Otherwise it reads "全选" (select all) until every row is selected.
        if (selectedContacts2.size() == getDataList().size()) {
            selectAllView.setSelectAllText("取消全选");
        } else {
            selectAllView.setSelectAllText("全选");
        }
    }

    @Override
    public boolean fillView(BaseViewHolder helper, BaseContact data, TextView line) {
        return false;
    }
}
