/*
 * Shows the user's phone contacts merged with server-side account records, so the user can add
 * friends or send SMS invitations. When READ_CONTACTS is granted, contacts come from a local
 * SQLite store, all their mobiles are uploaded, cached cloud records are attached by mobile, and a
 * server query by those mobiles then refreshes the matches and saves a copy of the merged list on
 * a background thread. Without the permission, a header pointing to the app's settings page is
 * shown and cloud contacts are loaded page by page. The shared contacts list backs the adapter,
 * and a select mode switched from the top bar gathers contacts into selectedContacts for one batch
 * add-friend screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.GroupRecommendPersonAdapter;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's ContactViewFiller callbacks, so name, logo and checkbox are filled from
 * this activity's contact data and selection state.
 */
public class GroupLocalContactActivity extends AbsSearchablePersonListActivity<Contact> implements GroupRecommendPersonAdapter.ContactViewFiller {
    /**
     * Created on the first call to onSortData and reused after that.
     */
    protected Comparator<Contact> contactComparator;
    /**
     * The list object handed to the adapter by createAdapter and syncAdapterData. Both loading
     * paths rebuild it in place, so refreshData shows the changes without a new adapter.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();
    protected ContactSelectHelper permissionHelper;
    private View headerView;
    /**
     * Set on each call to loadContactsAfterPermission. onSortData sorts only while this is true,
     * so the paged cloud list keeps its arrival order.
     */
    private boolean hasContactPermission = false;
    private TopBarForMultiFunc topBar;
    /**
     * Filled by item clicks in select mode. Membership uses contains and remove, so it depends on
     * Contact equality.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Comma-joined mobiles from the last local load. While empty, pull-to-refresh reloads local
     * contacts instead of querying the server.
     */
    private String selectedMobiles = "";

    /**
     * Returns true only when the mode really changes, because it XORs the requested mode with the
     * adapter's current one. For example, current true and requested false gives true, which lets
     * onBackPressed consume that press. Swaps the right button to 13 in select mode and back to 12
     * otherwise.
     */
    private boolean toggleSelectMode(boolean selectMode) {
        topBar.setRightButtons(new int[]{selectMode ? 13 : 12});
        boolean needUpdate = selectMode ^ ((GroupRecommendPersonAdapter) adapter).getSelectMode();
        ((GroupRecommendPersonAdapter) adapter).setSelectMode(selectMode);
        ((GroupRecommendPersonAdapter) adapter).setCheckBoxEnabled(false);
        // Redraws every row so checkboxes appear or disappear through onFillingLeftCheckBox.
        adapter.notifyDataSetChanged();
        return needUpdate;
    }

    /**
     * Checks the permission again on every call and switches the screen between the local-contacts
     * layout and the cloud-paged layout. It is reached from the permission callbacks and from
     * pull-down in the denied layout, so a grant made in Settings takes effect on the next
     * refresh.
     */
    protected void loadContactsAfterPermission() {
        hasContactPermission = hasPermission(IPermissionEnum.PERMISSION.READ_CONTACTS);
        if (hasContactPermission) {
            setTopbarEnabled(true);
            headerView.setVisibility(View.GONE);
            // Points the adapter back at contacts before the load rebuilds that list.
            syncAdapterData();
            updateEmptyView();
            loadLocalContacts();
            showEmptyView();
            addSectionDecoration();
            // Local contacts are not paged, so only pull-down is allowed here.
            springView.setGive(SpringView.Give.TOP);
            springView.setListener(new SpringView.SpringListener() {
                @Override
                public void onRefresh() {
                    // Before any mobiles are known, refresh reads the local store again. After
                    // that it only asks the server for fresh cloud data.
                    if (TextUtils.isEmpty(selectedMobiles)) {
                        loadLocalContacts();
                    } else {
                        fetchCloudContacts(selectedMobiles);
                    }
                }

                @Override
                public void onLoadMore() {
                }
            });
        } else {
            setTopbarEnabled(false);
            headerView.setVisibility(View.VISIBLE);
            // Guard so repeated refreshes in the denied layout don't add the header twice.
            if (0 == adapter.getHeaderLayoutCount()) {
                adapter.addHeaderView(headerView);
            }
            removeDividerDecoration();
            recyclerView.scrollToPosition(0);
            updateEmptyView();
            loadFirstPage();
            hideEmptyView();
            // Pull-down checks the permission again and pull-up loads the next cloud page.
            springView.setGive(SpringView.Give.BOTH);
            springView.setListener(new SpringView.SpringListener() {
                @Override
                public void onRefresh() {
                    loadContactsAfterPermission();
                }

                @Override
                public void onLoadMore() {
                    // The next page's argument is the largest account id loaded so far. With ids
                    // 5, 12 and 9 it passes 12. An empty list passes 0, which loadCloudContactPage
                    // treats as a first page and clears the list.
                    long count = 0;
                    for (int i = 0; i < contacts.size(); i++) {
                        count = Math.max(count, contacts.get(i).getCloudContact().getAccountId());
                    }
                    loadCloudContactPage(count);
                }
            });
        }
    }

    //将选中的通讯录联系人处理为好友或者邀请注册

    private void inviteSelectedContacts() {
        if (selectedContacts.isEmpty()) {
            return;
        }
        // Contacts with only a local record add their mobile, and any contact with a cloud record
        // adds its account id. A contact with neither adds nothing. Trailing commas are then
        // stripped.
        String mobiles = "";
        String ids = "";
        for (int i = 0; i < selectedContacts.size(); i++) {
            Contact contact = selectedContacts.get(i);
            if (contact.getCloudContact() == null && contact.getLocalContact() != null) {
                mobiles += contact.getLocalContact().getMobile() + ",";
            } else if (contact.getCloudContact() != null) {
                ids += contact.getCloudContact().getAccountId() + ",";
            }
        }
        mobiles = StringUtil.removeLastComma(mobiles);
        ids = StringUtil.removeLastComma(ids);
        // The screen opens only if at least one list is non-empty, with source "1" as in the
        // single add path.
        if (!TextUtils.isEmpty(mobiles) || !TextUtils.isEmpty(ids)) {
            Intent intent = new Intent(self, AddFriendActivity.class);
            intent.putExtra("idsForMultiSelect", ids);
            intent.putExtra("mobileForMultiSelect", mobiles);
            intent.putExtra("source", "1");
            self.startActivity(intent);
        }
    }

    /**
     * Replaces contacts with the SQLite contacts, uploads their mobiles, attaches cached cloud
     * records by matching mobile, shows that result at once and then asks the server for fresh
     * cloud data.
     */
    private void loadLocalContacts() {
        ArrayList<Contact> localContacts;
        localContacts = ContactHelper.loadSqliteContacts(self);
        contacts.clear();
        if (localContacts != null && !localContacts.isEmpty()) {
            contacts.addAll(localContacts);
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            s.append(contacts.get(i).getMobile());
            // Separator goes only between items, so two contacts "a" and "b" give "a,b" with no
            // trailing comma.
            s.append(i == contacts.size() - 1 ? "" : ",");
        }
        selectedMobiles = s.toString();
        // Null callback, so the upload's result is not used.
        AldeRioApi.uploadContactMobiles(selectedMobiles, null);
        // 加载完本地联系人开始加载云端资料
        ArrayList<Contact> tempContacts = ContactHelper.loadLocalContacts(self);
        if (tempContacts != null) {
            for (int i = 0; i < tempContacts.size(); i++) {
                Contact temp = tempContacts.get(i);
                for (int j = 0; j < contacts.size(); j++) {
                    Contact contact = contacts.get(j);
                    // The first contact with an equal mobile gets the cached record, and the break
                    // stops at that match.
                    if (contact.getMobile().equals(temp.getMobile())) {
                        contact.setCloudContact(temp.getCloudContact());
                        break;
                    }
                }
            }
        }
        // The cached merge is shown before the network result arrives.
        stopLoading();
        refreshData();
        showEmptyView();
        // Uses the mobiles just built, which the refresh listener reuses later.
        fetchCloudContacts(selectedMobiles);
    }

    /**
     * Each server record goes onto the first contact with the same mobile. Records with no such
     * contact are appended as new cloud-only contacts. On failure only the refresh animation is
     * finished.
     */
    private void fetchCloudContacts(String mobiles) {
        AldeRioApi.queryContactsByMobiles(mobiles, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String error) {
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            CloudContact cloudContact = CloudContact.toCloudContact(json, "profileSimple");
                            boolean findContact = false;
                            for (int j = 0; j < contacts.size(); j++) {
                                Contact c = contacts.get(j);
                                if (cloudContact.getMobile().equals(c.getMobile())) {
                                    c.setCloudContact(cloudContact);
                                    findContact = true;
                                    break;
                                }
                            }
                            if (!findContact) {
                                Contact contact = new Contact();
                                contact.setCloudContact(cloudContact);
                                contacts.add(contact);
                            }
                        }
                    }
                    // The view is refreshed whether or not the response held any records.
                    refreshData();
                    springView.onFinishFreshAndLoad();
                    // The background save works on a copy of the list, because the UI thread may
                    // keep changing contacts.
                    final ArrayList<Contact> syncList = new ArrayList<>(contacts);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContactHelper.saveLocalContacts(self, BaseApplication.getInstance().getUserId(), syncList);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only hides the letter side bar, which the denied layout uses because its list is not sorted
     * by letter.
     */
    private void hideEmptyView() {
        getSideBar().setVisibility(View.GONE);
    }

    private void showEmptyView() {
        getSideBar().setVisibility(View.VISIBLE);
        // Letters come from the current contacts, so this is called after they load.
        getSideBar().setLetters(null, CollectionUtil.getSectionLetters(contacts));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header must exist before the permission check, because loadContactsAfterPermission
        // changes its visibility. The helper must exist before requestContactPermission uses it.
        initHeaderView();
        permissionHelper = new ContactSelectHelper(self);
        requestContactPermission();
    }

    protected void initHeaderView() {
        // Inflated without a parent. It is attached as an adapter header only in the denied
        // layout.
        headerView = LayoutInflater.from(self).inflate(R.layout.layout_refuse_local_book_header, null);
        View gotoSet = headerView.findViewById(R.id.goto_setting);
        gotoSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // Opens this app's details page in system settings so the user can grant contacts
                // access there.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //开启设置页面
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                //application data
                Uri uri = Uri.fromParts("package", self.getPackageName(), null);
                mIntent.setData(uri);
                startActivity(mIntent);
            }
        });
    }

    private void loadFirstPage() {
        loadCloudContactPage(0);
    }

    /**
     * Fetches a page of cloud contacts for the user's passport, using count and 50. A count of 0
     * clears contacts first, so a first page replaces old content and later pages append. Loaders
     * are stopped and the view refreshed after success and after failure.
     */
    private void loadCloudContactPage(final long count) {
        AldeRioApi.getCloudContactPage(BaseApplication.getInstance().getAccountInfo().getPassport(), count, 50, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String error) {
                stopLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                if (count == 0) {
                    contacts.clear();
                }
                try {
                    JSONArray array = jsonObject.optJSONArray("list");
                    // A missing list makes the loop throw. The empty catch then keeps whatever was
                    // added, which is nothing after a cleared first page.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        CloudContact contact = CloudContact.toCloudContact(json, "profileSimple");
                        Contact c = new Contact();
                        c.setCloudContact(contact);
                        contacts.add(c);
                    }
                } catch (Exception e) {

                }
                syncAdapterData();
                refreshData();
                stopLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * The check is by object identity, so data is set again only when the adapter holds a
     * different list object.
     */
    private void syncAdapterData() {
        if (adapter != null) {
            List<Contact> old = adapter.getData();
            if (old != contacts) {
                adapter.setData(contacts);
            }
        }
    }

    private void removeDividerDecoration() {
        // Removes the letter-section dividers for the unsorted cloud list. The granted layout adds
        // them back through addSectionDecoration.
        recyclerView.removeItemDecoration(sectionDecoration);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        // Hides the initial loading indicator. Content appears once one of the permission paths
        // loads data.
        hideLoading();
    }

    @Override
    protected void initAdapterExtras() {
        addSectionDecoration();
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The base class gets the result first. Otherwise only a READ_CONTACTS result, checked in
        // the first slot, reloads the screen. It returns true in every case.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }
        if (permissions[0] == IPermissionEnum.PERMISSION.READ_CONTACTS) {
            loadContactsAfterPermission();
        }
        return true;
    }

    public void requestContactPermission() {
        // If the helper reports access, contacts load directly. Otherwise the system is asked, and
        // its answer comes back through onPermissionsResult.
        permissionHelper.checkPermission(new ContactSelectHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                loadContactsAfterPermission();
            }

            @Override
            public void onDenied() {
                requestPermissions(IPermissionEnum.PERMISSION.READ_CONTACTS);
            }
        });
    }

    @Override
    protected ArrayList<Contact> getDataList() {
        // Sorts contacts in place when permission is held, then returns that same list, which
        // createAdapter hands to the adapter.
        onSortData(contacts);
        return contacts;
    }

    @Override
    protected NormalPersonAdapter<Contact> createAdapter() {
        ArrayList<Contact> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<Contact>();
        }
        return new GroupRecommendPersonAdapter(self, dataList);
    }

    @Override
    public boolean fillView(BaseViewHolder helper, BaseContact item, TextView section) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, Contact item, TextView name) {
        // The local name comes before the cloud name. A contact with neither leaves the view's
        // text as it is.
        if (item.getLocalContact() != null) {
            name.setText(item.getLocalContact().getName());
        } else if (item.getCloudContact() != null) {
            name.setText(item.getCloudContact().getName());
        }
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, Contact item, ImageView bottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, Contact item, ImageView tailImg) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, Contact item, CheckBox checkBox) {
        // The checkbox is shown only in select mode and is checked when the row's contact is in
        // selectedContacts. It is disabled in toggleSelectMode, so taps go through onItemClick.
        if (((GroupRecommendPersonAdapter) adapter).getSelectMode()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selectedContacts.contains(item));
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, Contact item, ImageView logo) {
        // A cloud record's logo URL takes priority. A contact that is only local gets the default
        // drawable.
        if (item.getCloudContact() != null) {
            ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.getImageUrl(item.getLogo()));
        } else if (item.getLocalContact() != null) {
            ImageLoader2.getInstance().loadResource(self, logo, R.drawable.default_boy);
        }
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, Contact item, Contact lastItem, TextView section) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press in select mode only leaves select mode. A back press outside it
        // closes the screen.
        if (toggleSelectMode(false)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSortData(ArrayList<Contact> dataList) {
        // The order puts top chars A to Z before any others, then sorts by char value, and on
        // equal chars puts contacts with a cloud record first. For example, 'B' comes before '#',
        // and a 'C' with a cloud record comes before a local-only 'C'.
        if (contactComparator == null) {
            contactComparator = new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    if (o1.getTopChar() >= 'A' && o1.getTopChar() <= 'Z' && (o2.getTopChar() < 'A' || o2.getTopChar() > 'Z')) {
                        return -1;
                    }
                    if ((o2.getTopChar() >= 'A' && o2.getTopChar() <= 'Z') && (o1.getTopChar() < 'A' || o1.getTopChar() > 'Z')) {
                        return 1;
                    }
                    if (o1.getTopChar() > o2.getTopChar()) {
                        return 1;
                    } else if (o1.getTopChar() < o2.getTopChar()) {
                        return -1;
                    } else {
                        if (o1.getCloudContact() != null && o2.getCloudContact() == null) {
                            return -1;
                        } else if (o1.getCloudContact() == null && o2.getCloudContact() != null) {
                            return 1;
                        }
                    }
                    return 0;
                }
            };
        }
        // Sorts the contacts field rather than the argument, and only in the granted layout. It
        // returns false either way.
        if (hasContactPermission) {
            Collections.sort(contacts, contactComparator);
        }
        return false;
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        // Replaces the base top bar with a TopBarForMultiFunc placed in the same parent. parent
        // and group are the same view.
        ViewGroup parent = (ViewGroup) topbar.getParent();
        ViewGroup group = (ViewGroup) topbar.getParent();
        group.removeAllViews();
        topBar = new TopBarForMultiFunc(self);
        topBar.setTitleList("添加手机联系人");
        topBar.showArrowBack();
        topBar.setRightButtons(new int[]{12});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int buttonId) {
                // Button 99 hides the keyboard and closes the screen. Button 12 enters select
                // mode. Button 13 opens the invite screen if anything is selected, and otherwise
                // just leaves select mode.
                if (99 == buttonId) {
                    inputMethodManager.hideSoftInputFromWindow(viewRegistry.findView(9002).getWindowToken(), 0);
                    finish();
                }
                if (12 == buttonId) {
                    toggleSelectMode(true);
                }
                if (13 == buttonId) {
                    if (!selectedContacts.isEmpty()) {
                        inviteSelectedContacts();
                    } else {
                        toggleSelectMode(false);
                    }
                }

            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int titleId) {
            }
        });
        parent.addView(topBar);
    }

    protected void bindAdapterListeners() {
        ((GroupRecommendPersonAdapter) adapter).setActionListener(new GroupRecommendPersonAdapter.ContactActionListener() {
            @Override
            public void onAddButtonClick(BaseContact contact) {
                // A contact with a cloud record opens AddFriendActivity only when its type string
                // equals "添加". A contact without one gets an SMS composer prefilled with
                // invitation text holding the user's name and mobile.
                Contact contact2 = (Contact) contact;
                String desc = contact2.getContactTypeStrForLocalList();
                if (contact2.getCloudContact() != null) {
                    if (desc.equals("添加")) {
                        Intent intent = new Intent(self, AddFriendActivity.class);
                        intent.putExtra("accountId", contact2.getCloudContact().getAccountId());
                        intent.putExtra("source", "1");
                        self.startActivity(intent);
                    }
                } else {
                    String smsUri = "smsto:";
                    // An empty mobile gives a bare "smsto:", so the recipient is left blank.
                    Uri uri = Uri.parse(smsUri + (TextUtils.isEmpty(contact2.getMobile()) ? "" : contact2.getMobile()));
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    String content = "【知友】我是" + BaseApplication.getInstance().getName2() + "正在使用知友，" +
                            "邀请你成为好友，搜索我的手机号：" + BaseApplication.getInstance().getAccountInfo().getContact().getMobile() + "就可以找到我。";
                    it.putExtra("sms_body", content + self.getString(R.string.invite_friend_note_content));
                    startActivity(it);

                }
            }

            @Override
            public boolean onItemClick(BaseContact contact) {

                // In select mode a tap toggles the contact's membership and redraws. It returns
                // false in both modes.
                if (((GroupRecommendPersonAdapter) adapter).getSelectMode()) {
                    Contact c = (Contact) contact;
                    if (selectedContacts.contains(c)) {
                        selectedContacts.remove(c);
                    } else {
                        selectedContacts.add(c);
                    }
                    refreshData();
                }
                return false;
            }
        });
    }

    protected void setTopbarEnabled(boolean enabled) {
        // Turns the actions of the view registered as 9000 on or off. The denied layout turns them
        // off.
        Topbar topbar = viewRegistry.findTypedView(9000, Topbar.class);
        topbar.setActionEnabled(enabled);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Listeners are bound after the base class has created the adapter, because
        // bindAdapterListeners casts it.
        bindAdapterListeners();
    }

    @Override
    protected void onItemSelected(Contact contact) {
    }
}
