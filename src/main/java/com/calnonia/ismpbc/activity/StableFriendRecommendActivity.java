/*
 * Shows a pull-to-refresh list of friend recommendations fetched through AldeRioApi. The list is
 * split into a new-friend group and the rest, and each row's add button is styled by the contact's
 * type label. Startup inflates the permission header, checks the contact permission and loads the
 * local address book on a background thread. The permission callbacks and each pull call
 * refreshList, which toggles the header, topbar action and side bar and reloads the list. Results
 * fill the shared contacts list, get new-friend flags from assistant nodes, and are sorted only
 * while the permission is held.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.sqlite.SqliteContactDao;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.GroupRecommendPersonAdapter;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;
import app.location.LocationHelper;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StableFriendRecommendActivity extends AbsSearchablePersonListActivity<CloudContact> implements GroupRecommendPersonAdapter.ContactViewFiller {
    /**
     * Single list shared with the adapter; it is cleared and refilled in place on each load, so
     * the adapter's identity check in syncAdapterData stays valid.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();
    protected ContactSelectHelper permissionHelper;
    protected Comparator<CloudContact> contactComparator;
    /**
     * Set only by refreshList; onSortData sorts only while this is true.
     */
    private boolean hasContactPermission = false;
    /**
     * Local address-book entries keyed by mobile number, swapped in on the main thread by
     * loadLocalContacts and read per row by onFillingContentView.
     */
    protected HashMap<String, Contact> localContactMap = new HashMap<>();
    /**
     * Inflated once in initHeader, before any call that reaches refreshList, which dereferences it
     * unconditionally.
     */
    private View headerView;

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setupTitle("好友推荐", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                // The soft keyboard is hidden using the window token of view 9002 before the
                // activity finishes.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.findView(9002).getWindowToken(), 0);
                StableFriendRecommendActivity.this.finish();
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
    }

    /**
     * Both branches reload the recommendations; only the view state differs by permission.
     */
    private void refreshList() {
        // Re-read each time, so a permission granted in system settings takes effect on the next
        // pull.
        hasContactPermission = hasPermission(PERMISSION.READ_CONTACTS);
        if (hasContactPermission) {
            viewRegistry.findViewAs(9000, Topbar.class).setActionEnabled(true);
            headerView.setVisibility(View.GONE);
            // Re-attaches the shared contacts list in case the adapter holds a different one.
            syncAdapterData();
            updateEmptyView();
            loadRecommendList();
            showProgress();
        } else {
            viewRegistry.findViewAs(9000, Topbar.class).setActionEnabled(false);
            headerView.setVisibility(View.VISIBLE);
            // Guards against stacking the same header twice when refreshList runs repeatedly
            // without permission.
            if (adapter.getHeaderLayoutCount() == 0) {
                adapter.addHeaderView(headerView);
            }
            // Without permission, the section decoration is removed.
            removeItemDecoration();
            recyclerView.scrollToPosition(0);
            updateEmptyView();
            hideProgress();
            loadRecommendList();
        }
    }

    private void initHeader() {
        // Inflated with a null parent, so it is attached later through adapter.addHeaderView.
        headerView = LayoutInflater.from(self).inflate(R.layout.layout_refuse_local_book_header, null);
        headerView.findViewById(R.id.section).setVisibility(View.GONE);
        headerView.findViewById(R.id.goto_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the system details screen for this app's own package, where the user can
                // grant the contact permission; returning and pulling re-checks it in refreshList.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", self.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Despite the name, this only hides the side bar.
     */
    private void hideProgress() {
        getSideBar().setVisibility(View.GONE);
    }

    /**
     * Shows the side bar and rebuilds its index from the current contacts.
     */
    private void showProgress() {
        getSideBar().setVisibility(View.VISIBLE);
        getSideBar().setIndexData(null, CollectionUtil.toList(contacts));
    }

    private void removeItemDecoration() {
        recyclerView.removeItemDecoration(sectionDecoration);
    }

    private void loadRecommendList() {
        AldeRioApi.getRecommendFriendList(0L, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String reason) {
                // On failure the contacts list is left as it was; only the loading and refresh
                // indicators are stopped.
                springView.onFinishFreshAndLoad();
                stopLoading();
            }

            @Override
            public void onSuccess(Object object, JSONObject jsonObject) {
                try {
                    // Cleared before parsing, so a missing or empty "list" array leaves the list
                    // empty rather than stale.
                    contacts.clear();
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            CloudContact cloudContact = CloudContact.toCloudContact(json, "profileSimple");
                            contacts.add(cloudContact);
                        }
                    }
                    // Flags are applied before refreshData so the new-friend grouping is in place
                    // when the list is refreshed.
                    markNewFriends();
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    // Senders of assistant nodes of type 210009 are flagged as new friends in the list
    private void markNewFriends() {
        ArrayList<QuanAssistantController.QuanAssistantNode> list = QuanAssistantController.getInstance().getNodesByType(210009);
        for (int i = 0; i < list.size(); i++) {
            QuanAssistantController.QuanAssistantNode node = list.get(i);
            // A node without a sender yields 0 and is skipped by the check below.
            long accountId = node.getSender() == null ? 0L : node.getSender().getAccountId();
            if (accountId > 0) {
                for (int j = 0; j < contacts.size(); j++) {
                    if (contacts.get(j).getAccountId() == accountId) {
                        contacts.get(j).setIsMarkAsNewFriend(true);
                        // Only the first contact with a matching account id is flagged; later
                        // duplicates keep their flag unchanged.
                        break;
                    }
                }
            }
        }
    }

    private void syncAdapterData() {
        if (adapter != null) {
            // Compares references, not contents.
            if (adapter.getData() != contacts) {
                adapter.setData(contacts);
            }
        }
    }

    @Override
    public void afterContentSet() {
        // Registration here pairs with the unregister in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View containView) {
        super.bindViews(containView);
        springView.setGive(SpringView.Give.TOP);
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Pulling down runs the full permission check and reload; onLoadMore does nothing,
                // so the list is never paged.
                refreshList();
            }

            @Override
            public void onLoadMore() {
            }
        });
        hideLoading();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header must exist before requestContactPermission, whose granted path calls
        // refreshList.
        initHeader();
        permissionHelper = new ContactSelectHelper(self);
        requestContactPermission();
        loadLocalContacts();
    }

    @Override
    protected void initAdapterExtras() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Consumes the assistant nodes of this type, so the same senders are not flagged again in
        // later launches.
        QuanAssistantController.getInstance().clearByType(210009);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // An external broadcast of this action reloads the list without changing the permission
        // view state.
        if ("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE".equals(intent.getAction())) {
            loadRecommendList();
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
        // The base class gets the first chance to handle the result; if it does, nothing else runs
        // here.
        if (super.onPermissionsResult(requestCode, permissions, grantResults))
            return true;
        // Only the first entry is inspected, so the arrays must hold at least one entry.
        if (permissions[0] == PERMISSION.READ_CONTACTS) {
            refreshList();
        }
        return true;
    }

    public void requestContactPermission() {
        // Granted leads straight to refreshList; denied asks the system, whose answer arrives in
        // onPermissionsResult.
        permissionHelper.checkPermission(new ContactSelectHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                refreshList();
            }

            @Override
            public void onDenied() {
                requestPermissions(PERMISSION.READ_CONTACTS);
            }
        });
    }

    public void loadLocalContacts() {
        new Thread() {
            @Override
            public void run() {
                // The database query runs off the main thread; only the map swap is posted back.
                final HashMap<String, Contact> localMap = SqliteContactDao.queryContactMap(self);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The map is replaced on the main thread because row binding reads it
                        // there; notifyDataSetChanged then redraws the rows with local names.
                        localContactMap.clear();
                        localContactMap.putAll(localMap);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }


    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Of the filler hooks, only onFillingContentView and onFillingSection write to their views;
     * the others leave them untouched and return false.
     */
    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact contact, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact contact, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact contact, TextView tv) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact contact, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder holder, CloudContact contact, TextView tv) {
        String mobile = contact.getMobile();
        // Matching is by exact mobile string; a contact whose mobile is not in the local book gets
        // no second line.
        Contact localContact = localContactMap.get(mobile);
        if (localContact != null) {
            tv.setVisibility(View.VISIBLE);
            // The second line shows the name saved in the local address book, not the cloud
            // profile name.
            tv.setText(localContact.getLocalContact().getName());
        } else {
            tv.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact contact, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean fillView(BaseViewHolder holder, BaseContact contact, TextView tv) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact contact, CloudContact preCard, TextView sectionTv) {
        sectionTv.setVisibility(View.VISIBLE);
        // The index is taken relative to the headers, so with one header at adapter position 1 the
        // index is 0 and the label always shows; preCard is only read when the index is not 0.
        // Further rows show a label only where the new-friend flag differs from the row before, so
        // grouping relies on the sort in onSortData.
        if (holder.getAdapterPosition() - adapter.getHeaderLayoutCount() != 0 && contact.isMarkAsNewFriend() == preCard.isMarkAsNewFriend()) {
            sectionTv.setVisibility(View.GONE);
        } else {
            if (contact.isMarkAsNewFriend()) {
                sectionTv.setText("最新推荐");
            } else {
                sectionTv.setText("有你手机号的朋友们");
            }
        }
        return true;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Sorting happens each time the list is fetched, and the returned list is the shared field
        // itself.
        onSortData(contacts);
        return contacts;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> list) {
        // The comparator is built lazily once and reused for later sorts.
        if (contactComparator == null) {
            contactComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact lhs, CloudContact rhs) {
                    // Flagged new friends come first, whatever their letter.
                    if (lhs.isMarkAsNewFriend() && !rhs.isMarkAsNewFriend()) {
                        return -1;
                    }
                    if (!lhs.isMarkAsNewFriend() && rhs.isMarkAsNewFriend()) {
                        return 1;
                    }
                    // Within a group, a top character in uppercase A to Z sorts before any other,
                    // so 'B' precedes '#', and lowercase letters sort with the non-letters.
                    if ((lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z') && (rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')) {
                        return 1;
                    }
                    if ((rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z') && (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z')) {
                        return -1;
                    }
                    // Both in range or both out: plain char order, so 'A' before 'C', and '#' (35)
                    // before 'a' (97).
                    if (lhs.getTopChar() > rhs.getTopChar()) {
                        return 1;
                    } else if (lhs.getTopChar() < rhs.getTopChar()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        // Sorts the contacts field, which is also the list getDataList passes in; without
        // permission the server order is kept.
        if (hasContactPermission) {
            Collections.sort(contacts, contactComparator);
        }
        // Always returns false after sorting.
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact contact) {
        ActivityNavigator.startPersonInfoActivity(this, contact.getAccountId(), 0L, "1", 1);
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        ArrayList<CloudContact> list = getDataList();
        // Falls back to an empty list so the adapter never gets null.
        ArrayList<CloudContact> exactList = list == null ? new ArrayList<CloudContact>() : list;
        return new StableFriendAdapter(this.self, exactList);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        ((GroupRecommendPersonAdapter) adapter).setActionListener(new GroupRecommendPersonAdapter.ContactActionListener() {

            @Override
            public boolean onItemClick(BaseContact contact) {
                return false;
            }

            @Override
            public void onAddButtonClick(BaseContact contact) {
                // The contact is cast to Contact, the type whose cloud-contact and label accessors
                // decide the action.
                Contact contactTemp = (Contact) contact;
                String btnTag = contactTemp.getContactTypeStrForLocalList();
                // With a cloud contact, only the "添加" label opens AddFriendActivity; any other
                // label does nothing. Without one, a friend application is sent directly by mobile
                // with the last saved location.
                if (contactTemp.getCloudContact() != null) {
                    if (btnTag.equals("添加")) {
                        Intent intent = new Intent(self, AddFriendActivity.class);
                        intent.putExtra("accountId", contactTemp.getCloudContact().getAccountId());
                        intent.putExtra("source", "0");
                        self.startActivity(intent);
                    }
                } else {
                    AldeRioApi.applyFriend("", contact.getMobile(), "", "", "1", LocationHelper.getSavedLatitude(self), LocationHelper.getSavedLongitude(self), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object object, String reason) {
                            // The server's reason text is shown as is.
                            ToastUtil.show(reason);
                        }

                        @Override
                        public void onSuccess(Object object, JSONObject jsonObject) {
                            ToastUtil.show("发送好友申请成功");
                        }
                    });
                }
            }
        });
    }

    private class StableFriendAdapter extends GroupRecommendPersonAdapter<CloudContact> {
        public StableFriendAdapter(Context context, ArrayList<CloudContact> data) {
            super(context, R.layout.item_recommend_stable_friend_list, data);
        }

        @Override
        protected void bindAddButton(BaseViewHolder helper, final CloudContact contact, TextView buttonView) {
            // Each branch sets background, size, text colour and click listener, since recycled
            // rows would otherwise keep the previous contact's styling and action.
            String btnTag = contact.getContactTypeStrForLocalList();
            buttonView.setText(btnTag);
            if (btnTag.equals("添加")) {
                buttonView.setBackgroundResource(R.drawable.cus_round_colorful_1000dp);
                // Fixed 65 by 26 dp pill converted to pixels for this device; other labels use
                // wrap-content instead.
                buttonView.getLayoutParams().width = ScreenUtil.dp2px(BaseApplication.getInstance(), 65.0F);
                buttonView.getLayoutParams().height = ScreenUtil.dp2px(BaseApplication.getInstance(), 26.0F);
                buttonView.requestLayout();
                buttonView.setTextColor(Color.WHITE);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the account id with source "0", the same extras used by
                        // onAddButtonClick.
                        Intent intent = new Intent(context, AddFriendActivity.class);
                        intent.putExtra("accountId", contact.getAccountId());
                        intent.putExtra("source", "0");
                        startActivity(intent);
                    }
                });
            } else if (btnTag.equals("等待验证")) {
                buttonView.setBackgroundResource(R.color.transparent);
                buttonView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonView.requestLayout();
                buttonView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.public_bg_color_999999));
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A pending application only shows a toast instead of sending another
                        // request.
                        ToastUtil.show("申请已发送，请稍后再试");
                    }
                });
            } else {
                // Any other label gets no click action, so stale listeners from reused rows are
                // cleared.
                buttonView.setOnClickListener(null);
                buttonView.setBackgroundResource(R.color.transparent);
                buttonView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonView.requestLayout();
                buttonView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.public_bg_color_999999));
            }
        }

        /**
         * Left empty, so no bottom content is filled for rows.
         */
        protected void onFillingBottom(BaseViewHolder helper, CloudContact data) {
        }
    }

}
