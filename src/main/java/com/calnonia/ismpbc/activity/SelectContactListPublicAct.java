/*
 * Lets the user pick up to 100 friends from a searchable, letter-sectioned list and returns them
 * to the caller. Friends come from the cached friend map, minus any contacts passed in to exclude,
 * and are sorted with A–Z initials ahead of other characters. Every add or remove goes through
 * selectedContacts and then refreshes four things: the main list's checkboxes, the horizontal
 * strip of selected logos above the search box, that strip's width, and the count on the 完成
 * button. Tapping a logo in the strip removes that contact, and 完成 returns the selection as the
 * result.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 选择好友公用模块
 */
public class SelectContactListPublicAct extends AbsSearchablePersonListActivity<CloudContact> {

    /**
     * Horizontal strip of the selected contacts' logos, inflated into the search bar by
     * initViews2; it is null until then, so the width code checks it.
     */
    private RecyclerView selectedListView;
    private SelectedLogoAdapter selectedAdapter;


    /**
     * Set from the intent extras, then overwritten with the current selection size before each
     * add, where it is checked against the limit of 100.
     */
    private int selectedCount;

    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
    /**
     * Backing list shared with SelectedLogoAdapter, so changes here show in the strip after
     * notifyDataSetChanged.
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
    /**
     * Contacts to drop from the friend list; readIntentArgs replaces this list and can leave it
     * null.
     */
    protected ArrayList<CloudContact> excludedContacts = new ArrayList<CloudContact>();


    protected Comparator<CloudContact> contactComparator;

    // 横向列表固定后的宽度及固定时的选中数
    private int expandedWidth = 0;
    private int expandedPosition = 0;


    /**
     * Runs after a layout pass, posted by setSelectedListWidth, so getWidth reflects the
     * wrap_content size. Once the strip reaches 55% of the screen width, that width and the
     * selection count that produced it are stored, and no later call measures again. For example,
     * on a 1080 px screen a 600 px strip gives 0.556, so 600 px is pinned at, say, 8 selections; a
     * 500 px strip gives 0.46 and keeps wrapping its content.
     */
    private synchronized void measureListWidth(int selectedCount) {
        // Width already pinned, so there is nothing more to measure.
        if (expandedWidth > 0)
            return;
        final int measuredWidth = selectedListView.getWidth();
        // A width of 0 here means the strip has not been laid out yet.
        if (measuredWidth <= this.expandedWidth)
            return;
        int screenWidth = RecyclerViewUtil.getScreenWidth(self);
        float widthPrecent = (float) measuredWidth / (float) screenWidth;
        int targetWidth = measuredWidth;
        if (widthPrecent >= 0.55f) {
            if (expandedWidth != 0) {
                targetWidth = expandedWidth;
            }
            else {
                expandedWidth = measuredWidth;
                expandedPosition = selectedCount;
            }
        }
        selectedListView.getLayoutParams().width = targetWidth;
        selectedListView.requestLayout();
    }

    /**
     * 设置横向列表的宽度，不然要占满整行
     */
    private void setSelectedListWidth(int selectedCount) {
        if (selectedListView == null)
            return;
        // Once the width is pinned, any count at or above the pinning count reuses the stored
        // width, so the strip stops growing and scrolls instead. Below that count the strip wraps
        // its content again and is remeasured after layout. For example, if pinned at 8, a count
        // of 9 gets the fixed width and a count of 7 gets wrap_content.
        if (this.expandedPosition != 0 && selectedCount >= this.expandedPosition)
            selectedListView.getLayoutParams().width = this.expandedWidth;
        else {
            selectedListView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            selectedListView.post(new Runnable() {
                @Override
                public void run() {
                    measureListWidth(selectedCount);
                }
            });
        }
        selectedListView.requestLayout();
    }

    /**
     * For each excluded contact, removes only the first friend with the same account id; friends
     * with no match are kept. This must run after loadContacts, which refills contacts.
     */
    private void removeExcludedContacts() {
        if (this.excludedContacts != null) {
            for (int i = 0; i < this.excludedContacts.size(); i++) {
                CloudContact c = this.excludedContacts.get(i);
                for (int j = 0; j < this.contacts.size(); j++) {
                    if (contacts.get(j).getAccountId() == c.getAccountId()) {
                        contacts.remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Order matters here. The search bar and strip must exist before later updates touch them,
     * contacts must be loaded before exclusions are removed, and the list is refreshed only after
     * both steps.
     */
    @Override
    protected void initData() {
        initViews2();
        loadContacts();
        removeExcludedContacts();
        refreshData();
        getSideBar().setVisibility(View.VISIBLE);
        updateConfirmButton();
    }

    protected void addSelectedContact(final CloudContact c) {
        this.selectedContacts.add(c);
        this.refreshData();
        if (selectedAdapter != null && selectedListView != null) {
            selectedAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the adapter change is laid out, which brings
            // the newest logo into view.
            this.selectedListView.post(new Runnable() {
                @Override
                public void run() {
                    selectedListView.scrollToPosition(selectedContacts.size() - 1);
                }
            });
        }
        setSelectedListWidth(selectedContacts.size());
        updateConfirmButton();
    }

    /**
     * Shows 完成 alone when nothing is selected and, for example, 完成(3) with three selected. The
     * button is disabled at zero, so an empty selection cannot be returned.
     */
    protected void updateConfirmButton() {
        Topbar topbar = viewRegistry.typedView(9000, Topbar.class);
        topbar.setRightText("完成" + (this.selectedContacts.size() > 0 ? String.format("(%d)", this.selectedContacts.size()) : ""), Topbar.POSITION_RIGHT);
        topbar.setRightAreaTextBtnClickable(this.selectedContacts.size() > 0);
    }

    /**
     * Identity is the account id alone, so two distinct objects for the same account count as one
     * contact.
     */
    protected boolean isSameContact(CloudContact c1, CloudContact c2) {
        return c1.getAccountId() == c2.getAccountId();
    }

    /**
     * Scans first to decide between remove and add; removal delegates to removeSelectedContact,
     * which finds the match again by account id.
     */
    protected void toggleContact(CloudContact c) {
        boolean isContains = false;
        for (int i = 0; i < this.selectedContacts.size(); i++) {
            if (isSameContact(this.selectedContacts.get(i), c)) {
                isContains = true;
                break;
            }
        }
        if (isContains) {
            // 删除
            for (int i = 0; i < this.selectedContacts.size(); i++) {
                if (isSameContact(this.selectedContacts.get(i), c)) {
                    removeSelectedContact(c);
                    break;
                }
            }
        }
        else {
            this.selectedCount = this.selectedContacts.size();
            // Enforces the cap of 100: with 99 selected the add goes through, and with 100 a toast
            // is shown instead.
            if (this.selectedCount < 100) {
                addSelectedContact(c);
            }
            else {
                ToastUtil.showToast("最多选100个");
            }
        }
    }

    protected void returnSelection() {
        Intent i = new Intent();
        // The selection goes back as a serializable ArrayList under RETURN_KEY_SELECTED.
        i.putExtra("RETURN_KEY_SELECTED", this.selectedContacts);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Replaces the content of container 10000 with a search bar that holds the selected-logo
     * strip. It then registers the search container, the edit box and the clear button under ids
     * 9001–9003, so other methods can look them up.
     */
    protected void initViews2() {
        this.viewRegistry.container(10000).removeAllViews();
        LayoutInflater.from(self).inflate(R.layout.layout_search_top_bar_with_logos_public, viewRegistry.container(10000));
        selectedListView = (RecyclerView) findViewById(R.id.recyclerView);
        selectedListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedListView.setLayoutManager(layoutManager);
        // The adapter is given selectedContacts itself rather than a copy.
        selectedAdapter = new SelectedLogoAdapter(selectedContacts);
        selectedAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a logo in the strip deselects that contact.
                removeSelectedContact(selectedContacts.get(position));
            }
        });
        selectedListView.setAdapter(selectedAdapter);

        viewRegistry.register(findView(R.id.group_search_rl), 9001);
        View searchContainer = viewRegistry.viewById(9001);
        viewRegistry.register(searchContainer.findViewById(R.id.EditText_Search), 9002);
        viewRegistry.register(searchContainer.findViewById(R.id.btn_del_search_parent), 9003);
        final View deleteButton = viewRegistry.viewById(9003);

        final EditText searchEdit = viewRegistry.typedView(9002, EditText.class);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters the list adapter, then sets hasSearchText and shows or
                // hides the clear button depending on whether the box has text.
                if (adapter != null && getDataList() != null)
                    adapter.getFilter().filter(s);
                if (!StringUtil.isEmpty(searchEdit.getText().toString())) {
                    hasSearchText = true;
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else {
                    hasSearchText = false;
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                updateSearchState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // Tapping anywhere in the search container focuses the box and requests the soft keyboard.
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // In the starting state the clear button is hidden while the box is empty; INVISIBLE keeps
        // its space in the layout.
        if (StringUtil.isEmpty(searchEdit.getText().toString())) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces contacts with the values of the friend map, or leaves the list as it is when the
     * map is null. HashMap order is arbitrary, so getDataList sorts the list afterwards.
     */
    protected void loadContacts() {
        HashMap<Long, CloudContact> fs = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (fs != null) {
            contacts.clear();
            contacts.addAll(fs.values());
        }
    }

    /**
     * Always shows the checkbox and checks it only when the row's account id is in
     * selectedContacts; it returns true in both cases.
     */
    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder viewHolder, CloudContact object, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        for (int i = 0; i < this.selectedContacts.size(); i++) {
            if (isSameContact(object, this.selectedContacts.get(i))) {
                checkBox.setChecked(true);
                return true;
            }
        }
        checkBox.setChecked(false);
        return true;
    }

    @Override
    protected void onBindEmptyTip(TextView emptyTipTextView) {
        emptyTipTextView.setText("没有更多联系人了");
    }

    @Override
    protected void onItemSelected(CloudContact selectedPerson) {
        toggleContact(selectedPerson);
    }

    /**
     * Removes only the first entry with a matching account id, then refreshes the same views as
     * addSelectedContact, without scrolling.
     */
    protected void removeSelectedContact(CloudContact c) {
        for (int i = 0; i < this.selectedContacts.size(); i++) {
            if (isSameContact(this.selectedContacts.get(i), c)) {
                this.selectedContacts.remove(i);
                break;
            }
        }
        this.refreshData();
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
        setSelectedListWidth(selectedContacts.size());
        updateConfirmButton();
    }

    private class ContactPersonAdapter extends NormalPersonAdapter<CloudContact> {

        public ContactPersonAdapter(Context context, ArrayList<CloudContact> data) {
            super(context, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            super.convert(helper, item);
        }

        /**
         * For account ids above 10000 this method draws the row in contact-book mode and returns
         * true; for all other rows it returns false.
         */
        @Override
        protected boolean useDegreeNameWidget(CloudContact cloudContact, CusAutoSizeNameAndRelationDegreeView nameAndDegreeView, CusPersonLogoView logoView) {
            if (cloudContact.getAccountId() > 10000) {
                logoView.setDepth(cloudContact,0);
                nameAndDegreeView.setContactBookMode(true);
                nameAndDegreeView.bindContactWithLayout(cloudContact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, false);
                return true;
            }
            return false;
        }

        @Override
        protected void fillDivider(BaseViewHolder holder, TextView dividerView, CloudContact model, CloudContact precedingModel) {
            // Do nothing
        }
    }

    /**
     * Sorts contacts in place on every call before returning it, so callers always get the same
     * shared, sorted list.
     */
    @Override
    protected ArrayList<CloudContact> getDataList() {
        onSortData(contacts);
        return contacts;
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        // Falls back to an empty list so the adapter is never built on null.
        ArrayList<CloudContact> dataList = getDataList();
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        return new ContactPersonAdapter(self, dataList);
    }

    /**
     * Builds the comparator once and reuses it, and sorts the contacts field whatever list is
     * passed in; it returns false. If both initials are in A–Z, or neither is, they compare by
     * char value; otherwise the A–Z one comes first. For example, '#' against 'B' returns 1, so
     * 'B' sorts before '#'; 'C' against 'B' also returns 1, by char order.
     */
    @Override
    public boolean onSortData(ArrayList<CloudContact> data) {
        if (this.contactComparator == null) {
            this.contactComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact lhs, CloudContact rhs) {
                    // A-Z 开头的排在其他字符前面
                    if (!(lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z'
                            || rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'))
                        return 1;
                    if (!((rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')
                            || lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'))
                        return -1;

                    if (lhs.getTopChar() > rhs.getTopChar())
                        return 1;
                    else if (lhs.getTopChar() < rhs.getTopChar())
                        return -1;
                    else
                        return 0;
                }
            };
        }

        Collections.sort(contacts, this.contactComparator);
        return false;
    }

    /**
     * Reads the preselected contacts (KEY_SELECTED, appended to any already held), a count, and
     * the contacts to exclude (KEY_TAKE_OUT). With no extras, all three keep their defaults.
     */
    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            ArrayList<CloudContact> selected = (ArrayList<CloudContact>) extras.getSerializable("KEY_SELECTED");
            this.selectedCount = extras.getInt("KEY_SELECTED_COUNT");
            if (selected != null) {
                this.selectedContacts.addAll(selected);
            }
            // Assigned even when the extra is absent, which leaves the field null;
            // removeExcludedContacts checks for null.
            this.excludedContacts = (ArrayList<CloudContact>) extras.getSerializable("KEY_TAKE_OUT");
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitle(getTitleText(), true, false, true);
        topbar.setRightText("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                returnSelection();
            }

            @Override
            public void onLeftClick(View v) {
                // Hides the keyboard using the search box's window token, then closes without
                // setting a result.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.viewById(9002).getWindowToken(), 0);
                finish();
            }
        });
        // Makes the button reflect any selection already held, such as contacts preselected
        // through the intent.
        updateConfirmButton();
    }

    /**
     * Adds the section decoration, then refreshes the list.
     */
    @Override
    protected void initAdapterExtras() {
        addSectionDecoration();
        refreshData();
    }

    protected String getTitleText() {
        return "选择联系人";
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact model, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact model, ImageView logoBottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact contact, TextView tv) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact contact, ImageView customTailImageView) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact model, CloudContact preceding, TextView sectionTextView) {
        return false;
    }

    /**
     * Hook called after each strip logo is bound; it does nothing here, so subclasses can add to
     * the logo.
     */
    protected void fillSelectedLogo(CloudContact contact, CusPersonLogoView logoView) {
        // 自定义扩展效果
    }

    private class SelectedLogoAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public SelectedLogoAdapter(List<CloudContact> data) {
            super(R.layout.item_select_contact_list_public_selected_list_logo, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
            logo.setDepth(item,0);
            logo.bindContact(item);
            fillSelectedLogo(item, logo);
            // Only the last logo gets a 15 dp right margin, and the others get 6 dp. Adds and
            // removes call notifyDataSetChanged, so every logo is rebound and the previous last
            // one drops back to 6 dp.
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).rightMargin = ScreenUtil.dp2px(self, 15f);
            } else {
                ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).rightMargin = ScreenUtil.dp2px(self, 6f);
            }
            logo.requestLayout();
        }
    }

}
