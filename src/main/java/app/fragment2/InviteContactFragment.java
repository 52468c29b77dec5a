/*
 * Lists the phone's contacts, read through ContactHelper once READ_CONTACTS is granted, as a
 * letter-sectioned list with a quick side bar and a tick icon per row for picking contacts. The
 * loaded contacts live in one list. The adapter, the side-bar indexer and the section titles all
 * read that list, and it is re-sorted with letters A–Z ahead of other section characters whenever
 * getDataList runs. Taps on a row's tick icon add or remove that contact in selectedContacts,
 * which callers read through getSelectedContacts. A granted permission answer reloads the contacts
 * through onPermissionsResult.
 */
package app.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupAddFriendFansActivity;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.ScreenUtil;
import app.fragment.PersonListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InviteContactFragment extends PersonListFragment<Contact> implements TopBarForMultiFunc.ButtonListener {
    /**
     * loadContacts clears and refills this same list object instead of replacing it.
     */
    protected ArrayList<Contact> contacts = new ArrayList();
    /**
     * Looked up by mobile number in onFillingContentView; a row shows its extra text only when its
     * mobile has an entry here.
     */
    protected HashMap<String, Contact> contactsByMobile = new HashMap();
    private Comparator<Contact> contactComparator;
    /**
     * Created in onSetupData and null before that.
     */
    private ArrayList<Contact> selectedContacts;
    /**
     * -1 means there is no cap on selections; a positive value caps the size of selectedContacts.
     */
    private int selectLimit = -1;

    public InviteContactFragment() {
    }

    @Override
    protected HashMap<Character, Integer> buildLetterMap(ArrayList<Contact> dataList) {
        return CollectionUtil.getLetterPositions(dataList);
    }

    @Override
    protected void initArguments(Bundle argument) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_invite_code_share_pop_window_contacts;
    }

    @Override
    protected NormalPersonAdapter<Contact> createAdapter() {
        // getDataList sorts contacts in place before returning it, so the adapter starts from the
        // sorted list.
        ArrayList<Contact> dataList = this.getDataList();
        if (dataList == null) {
            dataList = new ArrayList();
        }

        return new InviteContactAdapter(this.activity, dataList);
    }

    private void configureAdapter() {
        this.adapter.setLogoDp(36);
        this.adapter.setSmallStyle(true);
        this.hideTopView();
    }

    private void refreshAdapterData() {
        if (this.adapter != null) {
            this.adapter.setData(this.contacts);
        }
    }

    @Override
    protected void onItemSelected(Contact item) {
    }

    @Override
    protected void setupAdapter() {
        // Contacts are loaded before the adapter gets its data and before the base setup runs, so
        // the first layout already shows them. Without the permission, loadContacts only sends the
        // request, and the adapter gets whatever contacts already holds.
        this.loadContacts();
        this.refreshAdapterData();
        this.configureAdapter();
        super.setupAdapter();
    }

    @Override
    protected void onSetupData() {
        // 8 is View.GONE, which hides the top shadow and the top line.
        this.rootView.findViewById(R.id.abs_top_shadow).setVisibility(8);
        this.rootView.findViewById(R.id.abs_top_line).setVisibility(8);
        this.viewFinder.findView(9998).setBackgroundResource(R.color.white);

        this.getSideBar().setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.getSideBar().getLayoutParams();
        // Adds 9dp, converted to pixels for this screen, to the side bar's existing right margin;
        // requestLayout makes the new margin take effect.
        marginParams.rightMargin += ScreenUtil.dip2px(this.activity, 9.0F);
        this.getSideBar().requestLayout();

        // Selection state exists only from here on.
        selectedContacts = new ArrayList<>();
    }

    @Override
    protected void updateHeaderLetters(List<Contact> data) {
        if (this.headerDecoration != null) {
            if (data == null) {
                return;
            }

            // Maps each adapter position where a new first letter begins to that letter, offset by
            // the header count. Example: with one header and letters A, A, B, positions 1 and 3
            // get "A" and "B". This relies on the data being sorted so that each letter forms a
            // single run.
            int headerCount = this.adapter.getHeaderLayoutCount();
            HashMap<Integer, String> letters2 = new HashMap();
            String lastLetter = "";

            for (int i = 0; i < data.size(); ++i) {
                String topStr = "" + data.get(i).getTopChar();
                if (!TextUtils.isEmpty(topStr) && (lastLetter.equals("") || !lastLetter.equals(topStr))) {
                    letters2.put(i + headerCount, topStr);
                    lastLetter = topStr;
                }
            }

            this.headerDecoration.setSectionTitles(letters2);
        }

    }

    public ArrayList<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    protected void bindSearchInput() {
        super.bindSearchInput();
        this.hideSearchView();
    }

    @Override
    protected void onSearchTextChanged(EditText input, CharSequence text) {
    }

    @Override
    protected void updateSearchState() {
        super.updateSearchState();
    }

    @Override
    protected void reloadData() {
        this.refreshData();
        this.refreshList();
    }

    @Override
    protected ArrayList<Contact> getDataList() {
        // The sort runs on every call, so each read of the data list returns contacts in section
        // order.
        this.onSortData(this.contacts);
        return this.contacts;
    }

    @Override
    public boolean onSortData(ArrayList<Contact> dataList) {
        // The comparator is built once and then reused. The sort always applies to the contacts
        // field, and the method always returns false.
        if (this.contactComparator == null) {
            // Letters A-Z come before any other section character
            this.contactComparator = new Comparator<Contact>() {
                @Override
                public int compare(Contact o1, Contact o2) {
                    // If o1 is not a letter and o2 is, o1 goes after (1); if o1 is a letter and o2
                    // is not, o1 goes first (-1); otherwise plain char order decides. Examples:
                    // '#' against 'B' gives 1, and 'C' against 'A' gives 1.
                    return o1.getTopChar() >= 'A' && o1.getTopChar() <= 'Z' || o2.getTopChar() < 'A' || o2.getTopChar() > 'Z' ? (o2.getTopChar() >= 'A' && o2.getTopChar() <= 'Z' || o1.getTopChar() < 'A' || o1.getTopChar() > 'Z' ? (o1.getTopChar() > o2.getTopChar() ? 1 : (o1.getTopChar() < o2.getTopChar() ? -1 : 0)) : -1) : 1;
                }
            };
        }

        Collections.sort(this.contacts, this.contactComparator);
        return false;
    }

    protected void loadContacts() {
        // Without the permission this only sends a request; onPermissionsResult calls back here
        // once the permission is granted.
        if (!this.hasPermission(IPermissionEnum.PERMISSION.READ_CONTACTS)) {
            this.requestPermissionsDefault(IPermissionEnum.PERMISSION.READ_CONTACTS);
        } else {
            ArrayList<Contact> list = ContactHelper.getPhoneContacts(this.activity);

            // Clearing and refilling keeps the same list instance that the adapter was given.
            this.contacts.clear();
            this.contacts.addAll(list);

            ((QuickSideBarView) this.getSideBar()).setIndexer(null, CollectionUtil.getLetterPositions(this.contacts));
            this.refreshList();
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        ((ViewGroup) topbar.getParent()).removeView(topbar);
    }

    @Override
    protected void refreshList() {
        // After the base refresh, the quick side bar is reset as well.
        super.refreshList();
        ((QuickSideBarView) this.getSideBar()).reset();
    }

    @Override
    public void onViewReady() {
        // This registration is paired with the unregister call in onCleanup.
        this.eventBus.register(this);
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, Contact item, ImageView logo) {
        // Every row gets the same default picture, and true is returned once the logo has been
        // filled here.
        logo.setImageResource(R.drawable.default_boy);
        return true;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, Contact item, TextView name) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, Contact item, Contact lastItem, TextView divider) {
        View lineTop = helper.getView(R.id.line_top);
        View lineBottom = helper.getView(R.id.line_bottom);
        if (lineTop != null && lineBottom != null) {
            // p is the row's index among the contacts, with header views excluded.
            int p = helper.getAdapterPosition() - this.adapter.getHeaderLayoutCount();
            int top;
            // Within a run of one letter the top line is shown (0, View.VISIBLE). At the first
            // contact and wherever the letter changes, it is hidden (8, View.GONE). Example:
            // letters A, A, B show the line only on row 1.
            if (lastItem != null && p != 0 && lastItem.getTopChar() == item.getTopChar()) {
                top = 0;
            } else {
                top = 8;
            }

            lineBottom.setVisibility(View.GONE);
            // Only the last contact row shows the bottom line; with one header and 5 contacts,
            // that is adapter position 5.
            if (helper.getAdapterPosition() == this.adapter.getHeaderLayoutCount() + this.contacts.size() - 1) {
                lineBottom.setVisibility(View.VISIBLE);
            }

            lineTop.setVisibility(top);
            return true;
        } else {
            // Returns false when the row layout lacks either line view.
            return false;
        }
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, Contact data, TextView contentView) {
        String mobile = data.getMobile();
        Contact contact = this.contactsByMobile.get(mobile);
        if (contact != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contact.getLocalContact().getName());
        } else {
            contentView.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, Contact dataObj, ImageView tailImg) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, Contact dataObj, ImageView iconImg) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, Contact data, CheckBox checkBox) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // A result the base class has already consumed is not treated as the contacts permission
        // answer.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }

        // Only the first grant result is read, which matches the single READ_CONTACTS request made
        // in loadContacts.
        if (grantResults[0]) {
            this.loadContacts();
        } else {
            this.onContactPermissionDenied();
        }

        return true;
    }

    private void onContactPermissionDenied() {
    }

    @Override
    public void onCleanup() {
        this.eventBus.unregister(this);
    }

    @Override
    public void onButtonClick(int resId) {
        // Only button id 16 opens GroupAddFriendFansActivity.
        if (resId == 16) {
            Intent intent = new Intent(this.activity, GroupAddFriendFansActivity.class);
            ActivityNavigator.startActivity(this.activity, intent);
        }

    }

    /**
     * Row adapter built on the item_shareaccount_mgr_contact layout; fillDivider is overridden to
     * do nothing.
     */
    private class InviteContactAdapter extends NormalPersonAdapter<Contact> {
        public InviteContactAdapter(Context context, ArrayList<Contact> dataList) {
            super(context, R.layout.item_shareaccount_mgr_contact, dataList);
        }

        @Override
        protected void fillDivider(BaseViewHolder helper, TextView divider, Contact dataObj, Contact lastItem) {
        }

        @Override
        protected void convert(BaseViewHolder helper, Contact data) {
            super.convert(helper, data);
            View logoFrame = helper.getView(R.id.logo_frame);

            // Pads the logo frame by 9dp above and below on each bind.
            logoFrame.setPadding(0, ScreenUtil.dip2px(context, 9.0F), 0, ScreenUtil.dip2px(context, 9.0F));

            ImageView selectIcon = (ImageView) helper.getView(R.id.btn_select);
            // The icon is redrawn from selectedContacts on every bind, because rows are recycled
            // and can hold a different contact than before.
            selectIcon.setImageResource(InviteContactFragment.this.selectedContacts != null && InviteContactFragment.this.selectedContacts.contains(data) ? R.drawable.check_agree_on : R.drawable.check_agree_off);
            helper.getView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a contact that is already selected unselects it.
                    if (InviteContactFragment.this.selectedContacts.contains(data)) {
                        selectIcon.setImageResource(R.drawable.check_agree_off);
                        InviteContactFragment.this.selectedContacts.remove(data);
                    } else {
                        selectIcon.setImageResource(R.drawable.check_agree_on);
                        // A contact is added only while selectLimit is -1 or selectedContacts is
                        // still below the limit. Example: with a limit of 3 and 3 already chosen,
                        // a fourth tap adds nothing.
                        if (InviteContactFragment.this.selectLimit == -1 || InviteContactFragment.this.selectLimit > 0 && InviteContactFragment.this.selectLimit > InviteContactFragment.this.selectedContacts.size()) {
                            InviteContactFragment.this.selectedContacts.add(data);
                        }
                    }

                }
            });
        }
    }
}
