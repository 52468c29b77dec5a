/*
 * Shows the device's contacts in an alphabetical list with a letter side bar, where each row has
 * an invite button that opens the SMS composer with a message carrying the current user's name and
 * the invite code set through setInviteCode. setupAdapter drives loading: loadContacts requests
 * READ_CONTACTS when it is missing, otherwise it copies the contacts into the shared contacts
 * list, rebuilds the side bar letters and refreshes the list. A granted permission result calls
 * loadContacts again. getDataList sorts that same list before the adapter is built, and
 * updateHeaderLetters and onFillingSection derive section letters and row lines from the sorted
 * order. The topbar is removed from the layout, and the fragment registers on the event bus in
 * onViewReady and unregisters in onCleanup.
 */
package app.fragment2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;
import app.fragment.PersonListFragment;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InviteContactsFragment extends PersonListFragment<Contact> implements TopBarForMultiFunc.ButtonListener {

    /**
     * Backing list for the adapter and side bar; loadContacts refills it in place rather than
     * assigning a new list, and onSortData and onFillingSection read it directly.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Lookup by mobile number used by onFillingContentView; a row shows its extra text only when
     * its mobile is a key here.
     */
    protected HashMap<String, Contact> contactsByMobile = new HashMap<String, Contact>();
    /**
     * Embedded in each SMS invite and read when the button is clicked, so a value set after the
     * rows are bound is still used.
     */
    private String inviteCode;

    /**
     * Dereferences adapter without a null check, so setupAdapter must only call this once the
     * adapter exists.
     */
    private void configureAdapter() {
        adapter.setLogoDp(36);
        adapter.setSmallStyle(true);
        hideEmptyIcon();
    }


    private void setAdapterData() {
        // With no adapter yet nothing is pushed here; createAdapter builds the adapter from the
        // same contacts list through getDataList.
        if (adapter != null) {
            adapter.setData(contacts);
        }
    }

    @Override
    protected void onAdapterReady() {
        // The decoration is added before refreshing because updateHeaderLetters does nothing while
        // headerDecoration is null.
        addHeaderDecoration();
        refreshList();
    }

    @Override
    protected void updateSearchState() {
        super.updateSearchState();
    }

    @Override
    protected void onSetupData() {
        rootView.findViewById(R.id.abs_top_shadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.abs_top_line).setVisibility(View.GONE);
        viewFinder.findView(9998).setBackgroundResource(R.color.white);//去掉topbar阴影
        // Shows the letter side bar and moves it 9dp further from the right edge; the margin is
        // added with +=, so each run of onSetupData shifts it by another 9dp, and requestLayout
        // applies the change.
        getSideBar().setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) getSideBar().getLayoutParams()).rightMargin += ScreenUtil.dp2px(activity, 9.0F);
        getSideBar().requestLayout();
    }

    @Override
    protected void updateHeaderLetters(List<Contact> data) {
        // Returns without touching the decoration when there is no decoration or no data, leaving
        // any earlier letter map in place.
        if (headerDecoration == null) return;
        if (data == null) return;
        // Keys are adapter positions, so the number of header rows before the data is added to
        // each data index.
        int headerCount = adapter.getHeaderLayoutCount();
        HashMap<Integer, String> letterMap = new HashMap<Integer, String>();
        String preChar = "";
        String topChar;
        // Records a letter only on the first item of each run of equal top characters; with one
        // header row and top characters A, A, B the map becomes {1: A, 3: B}. The data must
        // already be sorted by top character, otherwise the same letter is recorded at several
        // positions.
        for (int i = 0; i < data.size(); i++) {
            topChar = data.get(i).getTopChar() + "";
            if (TextUtils.isEmpty(topChar)) continue;
            if (!preChar.equals("") && preChar.equals(topChar)) {
                continue;//保持第一个
            }
            letterMap.put(i + headerCount, topChar);
            preChar = topChar;
        }
        headerDecoration.setLetterMap(letterMap);
    }

    protected void loadContacts() {
        PERMISSION permission = PERMISSION.READ_CONTACTS;
        // Without the contacts permission this only starts the request and returns, leaving the
        // list as it was; onPermissionsResult calls back here once the permission is granted.
        if (!hasPermission(permission)) {
            requestPermissionsDefault(permission);
            return;
        }

        ArrayList<Contact> contacts = ContactHelper.loadSqliteContacts(activity);
        // Refilled in place, so the list object handed to the adapter by createAdapter and the one
        // sorted by onSortData stay the same object.
        this.contacts.clear();
        this.contacts.addAll(contacts);
        // Side bar letters are built from the newly loaded contents; refreshList then redraws both
        // the list and the side bar.
        getSideBar().setData(null, CollectionUtil.buildLetterMap(this.contacts));
        refreshList();
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, Contact item, TextView contentView) {
        String mobile = item.getMobile();
        // The content view shows the local name of the contact stored under this row's mobile, and
        // is hidden when the mobile has no entry.
        Contact contact = contactsByMobile.get(mobile);
        if (contact != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contact.getLocalContact().getName());
        } else {
            contentView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, Contact item, CheckBox view) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, Contact item, ImageView view) {
        // Every row gets the same default image rather than a contact photo.
        view.setImageResource(R.drawable.default_boy);
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, Contact item, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, Contact person, Contact prevPerson, TextView headerTitle) {
        boolean isContainTop = true;
        View top = helper.getView(R.id.line_top);
        View bottom = helper.getView(R.id.line_bottom);
        // Rows whose layout lacks either line view get no section handling here and return false.
        if (top == null || bottom == null) {
            isContainTop = false;
        }
        if (!isContainTop) {
            return false;
        }
        // Position within the data only, with header rows subtracted.
        int position = helper.getAdapterPosition() - adapter.getHeaderLayoutCount();
        int topVisibility;
        // The top line appears only between two consecutive rows with the same top character; it
        // stays hidden on the first data row, when there is no previous row, and on a row that
        // starts a new letter.
        topVisibility = prevPerson == null || position == 0 ? View.GONE : prevPerson.getTopChar() == person.getTopChar() ? View.VISIBLE : View.GONE;
        int bottomVisibility = View.GONE;
        bottom.setVisibility(bottomVisibility);
        // Only the last data row shows its bottom line: with one header and five contacts that is
        // adapter position 5.
        if (helper.getAdapterPosition() == contacts.size() + adapter.getHeaderLayoutCount() - 1) {
            bottom.setVisibility(View.VISIBLE);
        }
        top.setVisibility(topVisibility);
        return true;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, Contact item, TextView view) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, Contact item, ImageView view) {
        return false;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Row adapter for the invite layout; each bound row gets 9dp of vertical padding around the
     * logo and a click handler on its invite button.
     */
    private class InviteContactAdapter extends NormalPersonAdapter<Contact> {
        public InviteContactAdapter(Context context, ArrayList<Contact> persons) {
            super(context, R.layout.item_invite_code_pop_window, persons);
        }

        @Override
        protected void convert(BaseViewHolder helper, Contact item) {
            super.convert(helper, item);
            View logoFrame = helper.getView(R.id.logo_frame);
            logoFrame.setPadding(0, ScreenUtil.dp2px(context, 9.0F), 0, ScreenUtil.dp2px(context, 9.0F));
            View inviteButton = helper.getView(R.id.invite_button);
            // The listener is attached again on every bind; the message it sends does not depend
            // on the row's contact.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An smsto: URI with nothing after the scheme opens the composer with no
                    // recipient; the body is formatted with the user's name from the application
                    // and inviteCode, and a null inviteCode is written as the text null.
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", String.format("【友邻】%s 正在使用友邻，邀请你成为好友，注册时填写邀请码 %s，就可以找到我。下载地址： http://download.example", BaseApplication.getInstance().getName2(), inviteCode));
                    startActivity(intent);
                }
            });
        }


        @Override
        protected void fillDivider(BaseViewHolder helper, TextView divider, Contact current, Contact pre) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_invite_code_share_pop_window_contacts;
    }

    @Override
    protected void initArguments(Bundle bundle) {
    }


    @Override
    public void onCleanup() {
        // Undoes the registration made in onViewReady.
        eventBus.unregister(this);
    }

    @Override
    protected HashMap<Character, Integer> buildLetterMap(ArrayList<Contact> list) {
        return CollectionUtil.buildLetterMap(list);
    }

    @Override
    protected void onItemSelected(Contact item) {
    }

    @Override
    public void onButtonClick(int buttonId) {
        // Only button id 16 is handled, opening GroupAddFriendFansActivity; all other ids are
        // ignored.
        if (buttonId == 16) {
            Intent it = new Intent(activity, GroupAddFriendFansActivity.class);
            ActivityNavigator.start(activity,it);
        }
    }

    @Override
    protected ArrayList<Contact> getDataList() {
        // Sorts contacts in place and returns that same list object.
        onSortData(contacts);
        return contacts;
    }

    @Override
    protected void bindSearchInput() {
        super.bindSearchInput();
        // hideTopView runs after the base search binding has been set up.
        hideTopView();
    }

    @Override
    protected void onSearchTextChanged(EditText editText, CharSequence text) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
        // The base class gets the first chance; only results it does not consume reach the code
        // below, which checks just the first grant flag because READ_CONTACTS is the only
        // permission this class requests.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) return true;
        if (grantResults[0]) {
            loadContacts();
        } else {
            onPermissionDenied();
        }
        return true;
    }

    private void onPermissionDenied() {

    }

    /**
     * Created lazily on the first sort and reused afterwards.
     */
    private Comparator<Contact> sortComparator;

    @Override
    public boolean onSortData(ArrayList<Contact> data) {
        if (sortComparator == null) {
            sortComparator = new Comparator<Contact>() {//创建一个比较器
                @Override
                public int compare(Contact contact1, Contact contact2) {
                    // letters A-Z come before any other character
                    if (!(contact1.getTopChar() >= 'A' && contact1.getTopChar() <= 'Z') && contact2.getTopChar() >= 'A' && contact2.getTopChar() <= 'Z') {
                        // A top character outside A-Z always sorts after a letter: comparing '#'
                        // with 'B' returns 1 here, placing '#' last. Two letters, or two
                        // non-letters, fall through to ordering by their char values.
                        return 1;
                    }
                    if (!(contact2.getTopChar() >= 'A' && contact2.getTopChar() <= 'Z') && contact1.getTopChar() >= 'A' && contact1.getTopChar() <= 'Z') {
                        return -1;
                    }
                    if (contact1.getTopChar() > contact2.getTopChar()) {
                        return 1;
                    } else if (contact1.getTopChar() < contact2.getTopChar()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        // Collections.sort is stable, so contacts with the same top character keep their loaded
        // order.
        Collections.sort(contacts, sortComparator);
        return false;
    }

    @Override
    protected NormalPersonAdapter<Contact> createAdapter() {
        ArrayList<Contact> list = getDataList();
        // Falls back to an empty list so the adapter is never built with null.
        if (list == null) list = new ArrayList<>();
        return new InviteContactAdapter(activity, list);
    }

    @Override
    protected void setupAdapter() {
        // Order matters: contacts are loaded first, pushed into the adapter if it exists, the
        // adapter is styled, and only then does the base setup run.
        loadContacts();
        setAdapterData();
        configureAdapter();
        super.setupAdapter();
    }

    @Override
    protected void setupTopbar(final Topbar topbar) {
        // Removes the topbar from its parent entirely rather than hiding it, so the topbar must
        // already be attached when this runs.
        ViewGroup vg = (ViewGroup) topbar.getParent();
        vg.removeView(topbar);
    }

    @Override
    protected void refreshList() {
        // After the base refresh the side bar is redrawn too; it must be a QuickSideBarView or the
        // cast throws.
        super.refreshList();
        ((QuickSideBarView) getSideBar()).refresh();
    }
}
