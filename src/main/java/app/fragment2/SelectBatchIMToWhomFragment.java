/*
 * Lets the user choose which friends receive a batch message, with tag groups, an "all friends"
 * switch and an exclusion list. The friend list is first filled from the locally cached friend map
 * and then replaced by a server response, while selection is kept in selectedContacts and matched
 * by account id rather than by object identity. Excluded friends are moved out of contacts into
 * excludedContacts by applyExcludedIds, so every list operation that works on contacts skips them
 * automatically. Most changes end in refreshViews, and the send button saves the selection through
 * BatchIMDataController and closes the screen.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.CustomLabelLayoutUseCusViewHighPerformance;
import com.calnonia.core.widget.view.EnhancedSingleLine;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ContactLabelSettingAct;
import com.calnonia.ismpbc.activity.GroupAddFriendFansActivity;
import com.calnonia.ismpbc.activity.SelectBlackListForBatchIMAct;
import com.calnonia.ismpbc.controller.BatchIMDataController;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.view.LinearMultiLogoViewForSelectBatchIMToWhom;
import com.calnonia.ismpbc.view.SelectBatchIMToWhomLabelView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;
import app.fragment.PersonListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBatchIMToWhomFragment extends PersonListFragment<CloudContact> implements TopBarForMultiFunc.ButtonListener {
    /**
     * Request code for the exclusion picker; onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_GO_TO_BLACK_LIST_ACTIVITY = 20000;

    protected ArrayList<PersonTagStateController.PersonTagNode> tagNodes = new ArrayList<>();
    /**
     * Visible, non-excluded friends; getDataList hands this same list object to the adapter, so
     * changes here show up after a refresh without a new adapter.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * Chosen recipients, kept free of duplicate account ids by selectContact and toggleContact,
     * and stripped of excluded ids by applyExcludedIds.
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<>();
    /**
     * Friends removed from contacts by the exclusion list; applyExcludedIds returns them to
     * contacts before it applies a new exclusion list.
     */
    protected ArrayList<CloudContact> excludedContacts = new ArrayList<>();
    private boolean loaded;
    private Comparator<CloudContact> contactComparator;
    private CustomLabelLayoutUseCusViewHighPerformance<SelectBatchIMToWhomLabelView> tagLabelLayout;
    private EnhancedSingleLine excludeListView;
    private TextView settingButton;
    private ViewGroup headerView;
    private LinearMultiLogoViewForSelectBatchIMToWhom selectedLogoView;
    private TextView selectedCountView;
    private TopBarForMultiFunc topBar;
    /**
     * Comma-joined account ids of excluded friends, built in onActivityResult, for example "5,7";
     * an empty string means no exclusions.
     */
    private String excludedIds = "";
    /**
     * Comma-joined display names matching excludedIds, used only to build the exclusion hint text.
     */
    private String excludedNames = "";
    /**
     * Set while a reload is running; reloadContacts checks it so that only one server request is
     * in flight.
     */
    private boolean loading = false;
    private boolean refreshPending = false;//是否延迟刷新
    /**
     * Drives the selected state of the "all friends" label; it starts true even though
     * selectedContacts starts empty.
     */
    private Boolean allSelected = true;
    /**
     * Posts the five-second retry after a failed friend-list request.
     */
    private Handler handler = new Handler();

    private void unselectContact(CloudContact cloudContact) {
        // The selection check matches by account id, but the removal uses the passed object, so
        // only that exact instance is taken out.
        CloudContact tmp = findSelected(cloudContact);
        if (tmp == null) {
            return;
        }
        selectedContacts.remove(cloudContact);
    }

    private void selectContact(CloudContact cloudContact) {
        // Skips the add when any selected entry already has this account id, which keeps one entry
        // per friend.
        CloudContact tmp = findSelected(cloudContact);
        if (tmp != null) {
            return;
        }
        selectedContacts.add(cloudContact);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setData(contacts);
        }
    }

    /**
     * Rebuilds the exclusion from scratch: previously excluded friends go back into contacts
     * first, so calling this again with a changed excludedIds never loses anyone. Example:
     * excluded was {5}, excludedIds is now "7"; friend 5 returns to contacts, friend 7 moves out,
     * and any selected entry with id 7 is dropped.
     */
    private void applyExcludedIds() {
        contacts.addAll(excludedContacts);
        excludedContacts.clear();
        if (excludedIds.isEmpty()) {
            return;
        }
        String[] excIds = excludedIds.split(",");
        for (int i = 0; i < excIds.length; i++) {
            // Only the first contact with a matching id is moved; the break matters because
            // contacts.remove(j) shifts the later indices.
            for (int j = 0; j < contacts.size(); j++) {
                if (("" + contacts.get(j).getAccountId()).equals(excIds[i])) {
                    excludedContacts.add(contacts.remove(j));// 排除名单存根
                    break;
                }
            }
            // An excluded friend must not stay selected, otherwise saveSelection would store a
            // recipient that is also on the exclusion list.
            for (int k = 0; k < selectedContacts.size(); k++) {
                if (("" + selectedContacts.get(k).getAccountId()).equals(excIds[i])) {
                    selectedContacts.remove(k);
                    break;
                }
            }
        }
    }

    private void setContactSelected(CloudContact cloudContact, boolean select) {
        if (select) {
            selectContact(cloudContact);
        } else {
            unselectContact(cloudContact);
        }
    }

    /**
     * Applies a tag group's select or unselect to every listed id found in contacts. Ids that are
     * currently excluded are not in contacts, so they are skipped; the return value is true when
     * at least one listed id belongs to an excluded friend. Example: aids "3,9" with 9 excluded
     * selects 3 and returns true.
     */
    private boolean setSelectedByIds(String aids, boolean select) {
        if (TextUtils.isEmpty(aids)) {
            return false;
        }

        String[] ids = aids.split(",");
        boolean isInExcludes = false;

        // ids come from a comma split, so an id string with spaces around it would not match the
        // "" + accountId comparison.
        for (int i = 0; i < ids.length; i++) {
            String aid = ids[i];

            for (int j = 0; j < contacts.size(); j++) {
                if (aid.equals("" + contacts.get(j).getAccountId())) {
                    setContactSelected(contacts.get(j), select);
                    break;
                }
            }

            if (!isInExcludes) {
                for (int k = 0; k < excludedContacts.size(); k++) {
                    if (aid.equals("" + excludedContacts.get(k).getAccountId())) {
                        isInExcludes = true;
                    }
                }
            }

        }
        // Refreshes even when no id matched, so the checkboxes, header and send button always
        // reflect the current selection.
        refreshViews();
        return isInExcludes;
    }

    private void updateTopBarState() {
        // Button type 13 is the send button set up in onSetupData; it is enabled only while at
        // least one friend is selected. topBar has no null guard here, so it must be created
        // before any call that reaches this method.
        this.topBar.setRightButtonEnabled(13, !this.selectedContacts.isEmpty());
    }

    private void saveSelection() {
        // Hands over both lists and the all-friends flag, then closes the hosting activity;
        // nothing here waits for the save to finish.
        BatchIMDataController.getInstance().save(this.selectedContacts, this.excludedContacts, this.allSelected);
        this.finishFragmentActivity();
    }

    private void updateExcludeHint() {
        if (this.excludeListView == null) {
            return;
        }
        // With no names, a fixed "none set" text is shown instead of an empty list.
        if (TextUtils.isEmpty(this.excludedNames)) {
            this.excludeListView.setText("未设置任何排除名单");
            return;
        }
        // Joins the names with a Chinese enumeration comma and adds the count as a separate
        // suffix. Example: "A,B" gives the prefix text followed by "A、B", with the suffix showing
        // 2 people, so the widget can keep the count visible when it shortens the line.
        String[] names = this.excludedNames.split(",");
        String value = "排除名单包括：";
        for (int i = 0; i < names.length; i++) {
            value = value + names[i] + (i == names.length - 1 ? "" : "、");
        }
        this.excludeListView.setTextWithSuffix(value, "等" + names.length + "人");
    }

    /**
     * Row click handler: flips one friend's selection by account id, removing the stored entry
     * rather than the passed object.
     */
    private void toggleContact(CloudContact contact) {
        CloudContact selected = findSelected(contact);
        if (selected != null) {
            selectedContacts.remove(selected);
        } else {
            selectedContacts.add(contact);
        }
        // 如果 contact 有标签，要同步标签的显示
        String tag = PersonTagStateController.getInstance().getTagNameOf(contact.getAccountId());
        // A tag label's selected state depends on whether all its members are selected, so only
        // friends with a tag force the labels to be rebuilt.
        if (!TextUtils.isEmpty(tag)) {
            refreshTagLabels();
        }
        refreshViews();
    }

    /**
     * Sets up the tag label row and its click handling, then builds the labels; tagLabelLayout
     * must already be found in the header before this runs.
     */
    private void initLabelLayout() {
        tagLabelLayout.setItemClass(SelectBatchIMToWhomLabelView.class);
        tagLabelLayout.setAutoCutWidth(true);
        tagLabelLayout.setMaxLines(0);
        tagLabelLayout.setUnlimitCountPerLine(true);
        tagLabelLayout.setTouchEnable(true);
        tagLabelLayout.setListAdapterMode(false);
        tagLabelLayout.setAllowClick(true);
        tagLabelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnBodyClickListener() {
            @Override
            public void onBodyClick(CustomLabelLayout.LabelItem labelItem) {
                // Special labels are recognised by the marker prefix that refreshTagLabels puts in
                // front of their text.
                if (labelItem.getBody().toString().contains("ALL!#@@@@@#!")) {// 全部好友按钮
                    allSelected = !allSelected;
                    // Switching "all" on selects every friend in contacts, which holds no excluded
                    // friends; switching it off clears all selections, including those made
                    // through tags.
                    selectedContacts.clear();
                    if (allSelected) {
                        selectedContacts.addAll(contacts);
                    }
                    refreshTagLabels();
                    refreshViews();
                } else if (labelItem.getBody().toString().contains("SET!#@@@@@#!")) {// 标签设置按钮
                    Intent intent = new Intent(activity, ContactLabelSettingAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                } else {
                    String labelText = labelItem.getBody().toString();
                    boolean select = labelItem.isSelected();
                    // Tag labels read "tag(count)"; lastIndexOf strips only the final count, so a
                    // tag name that itself contains "(" still resolves. Example: "Work(3)" gives
                    // "Work".
                    int pos = labelText.lastIndexOf("(");
                    if (pos == -1) {
                        return;
                    }
                    String tag = labelText.substring(0, pos);
                    PersonTagStateController.PersonTagNode node = PersonTagStateController.getInstance().findNodeByTag(tag);
                    if (node == null) {
                        return;
                    }
                    // Uses the label's selected state as the target, so one click selects or
                    // unselects the whole group.
                    setSelectedByIds(node.getAids(), select);
                }
            }
        });
        refreshTagLabels();
    }

    /**
     * Recomputes the starred display flag for every contact; it is set only when the contact is a
     * friend marked as an often friend, or a fan-friend marked as an often fan-friend.
     */
    private void updateOftenFlags() {
        List<CloudContact> commonFiends = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact cloudContact = contacts.get(i);
            // The flag is cleared first so that a contact that lost its often mark after a reload
            // is no longer shown as starred.
            cloudContact.setOftenFlagForDisplay(false);// 清除
            if (cloudContact.getFriendFlag() == 1 && cloudContact.getOftenFriendFlag() == 1) {
                cloudContact.setOftenFlagForDisplay(true);
            } else if (cloudContact.getFansFriendFlag() == 1 && cloudContact.getOftenFansFriendFlag() == 1) {
                cloudContact.setOftenFlagForDisplay(true);
            }
        }
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact contact, ImageView logo) {
        boolean result = false;
        // 显示圆形头像
        CusPersonLogoView logoView = holder.getView(R.id.cus_person_logo);
        if (logoView != null) {
            if (logo != null) {
                logo.setVisibility(View.INVISIBLE);
            }
            logoView.setVisibility(View.VISIBLE);
            logoView.showLogo(contact.getId(), contact, contact.getLogo(), 1);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact contact, ImageView logoBottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder holder, CloudContact contact, TextView name) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact contact, CloudContact previous, TextView section) {
        // Draws group separators with the row's own top and bottom lines instead of a section
        // header view.
        View line_top = holder.getView(R.id.line_top), line_bottom = holder.getView(R.id.line_bottom);
        if (line_top == null || line_bottom == null) {
            return false;
        }

        // The adapter position includes header views, so the header count is subtracted to get the
        // index into contacts.
        int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        int lineTopVisibility = View.GONE;
        // The top line is shown only between two rows of the same group: same initial and same
        // starred state, where the XOR is false only when both flags match. Example: two "B" rows,
        // neither starred, get a line; a starred "B" row next to a plain "B" row does not.
        if (previous != null && position != 0 && previous.getTopChar() == contact.getTopChar()
                && !(previous.isOftenFlagForDisplay() ^ contact.isOftenFlagForDisplay())) {// 异或
            lineTopVisibility = View.VISIBLE;
        }

        line_bottom.setVisibility(View.GONE);
        // Only the last data row shows a bottom line. Example: one header and 10 contacts gives
        // position 10.
        if (holder.getAdapterPosition() == contacts.size() + adapter.getHeaderLayoutCount() - 1) {
            line_bottom.setVisibility(View.VISIBLE);
        }

        line_top.setVisibility(lineTopVisibility);
        return true;
    }

    @Override
    protected void updateHeaderLetters(List<CloudContact> list) {
        if (headerDecoration == null) {
            return;
        }
        if (list == null) {
            return;
        }
        // Keys are shifted by the header count so they match adapter positions rather than list
        // indices.
        int headerOffset = adapter.getHeaderLayoutCount();
        // 把按首字母分组的item设置进去
        HashMap<Integer, String> headerLetters = new HashMap<>();
        String lastLetter = "";
        for (int i = 0; i < list.size(); i++) {
            String letter = "" + list.get(i).getTopChar();
            if (TextUtils.isEmpty(letter))
                continue;
            // All starred contacts share one fixed title, matching the sort that places them
            // first.
            if (list.get(i).isOftenFlagForDisplay()) {
                letter = "星标好友";
            }
            // A title is recorded only when it differs from the previous row's. Example: initials
            // A, A, B give headers at list indices 0 and 2 only.
            if (!lastLetter.equals("")) {// 不是第一项
                if (lastLetter.equals(letter)) {// 上一项与这一项相同
                    continue;// ，则不显示这一项
                } else {
                    headerLetters.put(i + headerOffset, letter);
                    lastLetter = letter;
                }
            } else {
                headerLetters.put(i + headerOffset, letter);// 第一项
                lastLetter = letter;
            }
        }
        headerDecoration.setHeaders(headerLetters);
    }

    /**
     * Matching is by account id, because after a reload contacts holds new objects while
     * selectedContacts may still hold the old ones.
     */
    private CloudContact findSelected(CloudContact contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            CloudContact item = selectedContacts.get(i);
            if (item.getAccountId() == contact.getAccountId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * String form of the account-id match, used for the comma-separated ids stored on tag nodes.
     */
    private boolean isIdSelected(String aid) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            CloudContact item = selectedContacts.get(i);
            if (aid.equals("" + item.getAccountId())) {
                return true;
            }
        }
        return false;
    }

    private void loadTagNodes() {
        tagNodes.clear();
        // Only tags that have members are shown as labels.
        ArrayList<PersonTagStateController.PersonTagNode> nodes = PersonTagStateController.getInstance().getNonEmptyNodes();
        tagNodes.addAll(nodes);
    }

    /**
     * Common redraw after any change to the selection: list checkboxes, the selected-avatars
     * header, the send button and the exclusion hint.
     */
    private void refreshViews() {
        refreshList();
        updateSelectedView();
        updateTopBarState();
        updateExcludeHint();
    }

    private void updateSelectedView() {
        // headerView is null until initHeaderView has run, and persistSelection reaches this
        // method earlier, during reloadContacts.
        if (headerView == null) {
            return;
        }
        if (selectedContacts.isEmpty()) {
            selectedLogoView.setVisibility(View.GONE);
            selectedCountView.setVisibility(View.GONE);
        } else {
            selectedLogoView.setVisibility(View.VISIBLE);
            selectedCountView.setVisibility(View.VISIBLE);
        }
        // The data and count text are always updated, even when they are hidden, so they are
        // current when shown again.
        selectedLogoView.setData(selectedContacts);
        String selectedTitle = "等" + selectedContacts.size() + "位好友";
        selectedCountView.setText(selectedTitle);
    }

    /**
     * Rebuilds every label and works out which ones show as selected: "all" follows allSelected,
     * and a tag counts as selected only when each of its member ids is selected.
     */
    private void refreshTagLabels() {
        ArrayList<String> selectedLabels = new ArrayList<>();
        ArrayList<String> labels2 = new ArrayList<>();
        // 首先添加全部好友按钮
        labels2.add("ALL!#@@@@@#!" + "全部好友");
        if (allSelected) {
            selectedLabels.add("ALL!#@@@@@#!" + "全部好友");
        }
        // Tag nodes are reloaded from the controller each time, so label changes made on the tag
        // settings screen appear on the next rebuild.
        loadTagNodes();
        String tNameText;
        for (int i = 0; i < tagNodes.size(); i++) {
            PersonTagStateController.PersonTagNode tNode = tagNodes.get(i);
            String aids = tNode.getAids();
            int count = tNode.getCount();
            tNameText = tNode.getPersonTag() + "(" + tNode.getCount() + ")";
            labels2.add(tNameText);
            boolean tnodeAllSelected = false;// 判断该标签分组内的人是不是都在选中列表里面
            // A tag with a zero count stays unselected; without this check the empty member loop
            // would mark it selected.
            if (count != 0) {
                String[] taids = aids.split(",");
                tnodeAllSelected = true;// 没有发现不在选中名单中的人，说明该分组所有人都被选中
                for (int j = 0; j < taids.length; j++) {
                    if (!isIdSelected(taids[j])) {
                        tnodeAllSelected = false;// 该标签分组内有一个人不在选中名单
                        break;
                    }
                }
            }
            if (tnodeAllSelected) {
                selectedLabels.add(tNameText);
            }
        }
        // The settings label always comes last, after all the tag labels.
        labels2.add("SET!#@@@@@#!" + "设置标签分组");
        this.tagLabelLayout.setBodies(labels2);
        // Selected bodies are applied only when there are any; with none, the layout keeps
        // whatever state setBodies leaves.
        if (!selectedLabels.isEmpty()) {
            this.tagLabelLayout.setSelectedBodies(selectedLabels.toArray(new String[0]));
        }
    }

    private void persistSelection() {
        // Pushes the current selection into the controller without closing the screen, then
        // updates the header and the send button.
        BatchIMDataController.getInstance().fillSelection(selectedContacts, excludedContacts, allSelected);
        this.updateSelectedView();
        this.updateTopBarState();
    }

    /**
     * Both arguments are null in every call shown here, so the self and oftenFriend branches are
     * not reached from this class.
     */
    private void loadContactsFromServer(CloudContact oftenFriend, CloudContact self) {
        ContactHelper.requestFriendList(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object token, String failMsg) {
                // On failure the cached list stays in place; the flags are reset so a later
                // reloadContacts is not blocked.
                refreshList();

                loaded = false;
                loading = false;
                // Retries every five seconds for as long as the user is logged in, until a request
                // succeeds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.getInstance().isLoggedIn()) {
                            loadContactsFromServer(null, null);
                        }
                    }
                }, 5000);// 获取好友列表失败后，继续发送拉人请求
            }

            @Override
            public void onSuccess(Object token, final JSONObject json) {
                // Keyed by account id, so duplicate entries in the response collapse into one, and
                // a later entry wins.
                final HashMap friendMap = new HashMap();
                JSONArray list = JsonUtil.getValue(json, "list", JSONArray.class);
                if (list.length() >= 0) {
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            // A malformed entry is logged and skipped, so one bad item does not
                            // stop the rest of the list from loading.
                            BaseContact friend = CloudContact.toCloudContact(list.optJSONObject(i));
                            friend.setFriendFlag(1);
                            friendMap.put(friend.getAccountId(), friend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (self != null) {
                        self.setFriendFlag(1);
                        friendMap.put(self.getAccountId(), self);
                    }
                }
                ArrayList cloudContacts = new ArrayList<>(friendMap.values());
                contacts.clear();
                contacts.addAll(cloudContacts);
                if (oftenFriend != null) {
                    contacts.add(oftenFriend);
                }
                // Clearing first stops applyExcludedIds from adding the old excluded objects onto
                // the freshly loaded list; the exclusion is then applied again from excludedIds.
                excludedContacts.clear();
                applyExcludedIds();
                updateOftenFlags();
                refreshList();
                // 在子线程中存储好友列表
                new Thread() {
                    @Override
                    public void run() {
                        ContactHelper.saveFriendMap(activity, friendMap);
                    }
                }.start();
                loaded = true;
                loading = false;

                // A reload requested during this request was deferred by reloadContacts; it runs
                // now, once, instead of being lost.
                if (refreshPending) {
                    refreshPending = false;
                    reloadContacts();
                }
            }
        });
    }

    /**
     * Builds the list header: the exclusion hint and button, the tag labels and the
     * selected-avatars strip, then applies the current exclusion.
     */
    private void initHeaderView() {
        RecyclerViewUtil.addFooterSpace(activity, adapter, ScreenUtil.dp2px(activity, 15));
        adapter.setLogoDp(36);
        adapter.setSmallStyle(true);
        headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.header_select_batch_im_to_whom_fragment, null);
        excludeListView = headerView.findViewById(R.id.exclude_name_list);
        settingButton = headerView.findViewById(R.id.go_to_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到黑名单选择界面
                Intent intent = new Intent(activity, SelectBlackListForBatchIMAct.class);
                // Passes the current excluded list so the picker opens with those friends already
                // marked.
                intent.putExtra("KEY_SELECTED", excludedContacts);
                ActivityNavigator.startActivityForResult(
                        SelectBatchIMToWhomFragment.this,
                        activity,
                        intent,
                        REQUEST_GO_TO_BLACK_LIST_ACTIVITY);
            }
        });
        LinearLayout rootLayout = headerView.findViewById(R.id.header_root);
        tagLabelLayout = headerView.findViewById(R.id.label_high_performance_view);
        initLabelLayout();
        // The header is added as an adapter header, which is why other methods offset positions by
        // getHeaderLayoutCount.
        adapter.addHeaderView(headerView);
        hideEmptyIcon();
        selectedLogoView = headerView.findViewById(R.id.selected_multi_logo);
        selectedCountView = headerView.findViewById(R.id.selected_count_title);
        // The avatar and count views are found just above, so this update cannot run before they
        // exist.
        updateSelectedView();
        applyExcludedIds();
        updateExcludeHint();
    }


    @Override
    protected void onItemSelected(CloudContact item) {
    }

    @Override
    protected void onSearchTextChanged(EditText v, CharSequence text) {
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> list) {
        if (contactComparator == null) {
            contactComparator = new Comparator<CloudContact>() {// 排序
                @Override
                public int compare(CloudContact lhs, CloudContact rhs) {
                    // Order: starred first; then contacts whose initial is A–Z before all other
                    // initials; then by character value. Example: 'B' comes before '#', and 'A'
                    // before 'B'.
                    if (lhs.isOftenFlagForDisplay() && !rhs.isOftenFlagForDisplay()) {
                        return -1;
                    } else if (!lhs.isOftenFlagForDisplay() && rhs.isOftenFlagForDisplay()) {
                        return 1;
                    }
                    if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z' && (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {// 不等于#，自往上排
                        return -1;
                    }
                    if (rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z' && (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z')) {// 不等于#，自往上排
                        return 1;
                    }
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
        Collections.sort(contacts, contactComparator);
        return false;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Sorts on every call, so the adapter's list is ordered whenever data is fetched through
        // here.
        onSortData(contacts);
        return contacts;
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        // The adapter receives the same contacts object, so later clear and addAll calls change
        // what it shows.
        ArrayList<CloudContact> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return new SelectableContactAdapter(activity, dataList);
    }

    @Override
    protected void setupAdapter() {
        // Order matters: contacts are loaded before the adapter gets them, and initHeaderView
        // needs the adapter to exist.
        reloadContacts();
        refreshAdapter();
        initHeaderView();
        super.setupAdapter();
    }

    /**
     * Reloads from the cache right away and then from the server. A call made while a load is
     * running only sets refreshPending, and the load's success handler runs it afterwards.
     */
    protected void reloadContacts() {// 重新加载
        if (loading) {
            refreshPending = true;
            return;
        }
        loading = true;
        contacts.clear();
        // The cached list is shown before the server reply; exclusions are applied to it only when
        // the server reply arrives.
        HashMap<Long, CloudContact> baseContactHashMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
        if (baseContactHashMap != null) {
            contacts.addAll(baseContactHashMap.values());
            updateOftenFlags();
        }
        persistSelection();
        refreshList();
        loadContactsFromServer(null, null);
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder viewHolder, CloudContact item, TextView name) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact item, ImageView nameTailImg) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_abs_person_list_for_dynamic_blur;
    }

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitle("通讯录");
        topbar.showButtons(true, false, true);
        topbar.setButtonImage(R.drawable.topbar_add_friend, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
                ActivityNavigator.startActivity(activity, intent);
            }

            @Override
            public void onLeftClick(View v) {
                finishFragmentActivity();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // 隐藏掉原有的Topbar
        ViewGroup parent = (ViewGroup) topbar.getParent();
        parent.removeView(topbar);
    }

    /**
     * Shows the starred letter on the side index when any contact carries an often flag. This
     * checks the raw often flags, not the display flag, so it does not also require the friend
     * flags that updateOftenFlags needs.
     */
    @Override
    protected void refreshList() {
        super.refreshList();
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact contact = contacts.get(i);
            if (contact.getOftenFriendFlag() == 1) {
                QuickSideBarView quickSideBarView = (QuickSideBarView) getSideBar();
                quickSideBarView.showOftenLetter();
                return;
            }
            if (contact.getOftenFansFriendFlag() == 1) {
                QuickSideBarView quickSideBarView = (QuickSideBarView) getSideBar();
                quickSideBarView.showOftenLetter();
                return;
            }
        }
        QuickSideBarView quickSideBarView = (QuickSideBarView) getSideBar();
        quickSideBarView.hideOftenLetter();
    }

    @Override
    protected void onSetupData() {

        // Hides the default top shadow and line; a shadow under the search bar is added further
        // down instead.
        rootView.findViewById(R.id.abs_top_shadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.abs_top_line).setVisibility(View.GONE);

        View listView = viewFinder.findView(9998);
        listView.setBackgroundResource(R.color.white);

        // 设置边栏的右边距
        getSideBar().setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getSideBar().getLayoutParams();
        // Adds 9dp to the side index's existing right margin rather than replacing it.
        lp.rightMargin += ScreenUtil.dp2px(activity, 9);
        getSideBar().requestLayout();

        final ViewGroup touchBlockRoot = (ViewGroup) rootView.findViewById(R.id.block_touch_root);
        View searchParent = viewFinder.findView(9001);


        // Adds an add-friend button to the right of the search box and places the search box left
        // of it; the button is hidden at the end of this setup.
        ImageView mSearchAddButton = new ImageView(activity);
        RelativeLayout.LayoutParams paramsr = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsr.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSearchAddButton.setLayoutParams(paramsr);
        mSearchAddButton.setId(R.id.book_add_btn);
        mSearchAddButton.setImageResource(R.drawable.topbar_add_friend);
        mSearchAddButton.setPadding(ScreenUtil.dp2px(activity, 3),
                ScreenUtil.dp2px(activity, 5),
                ScreenUtil.dp2px(activity, 15),
                ScreenUtil.dp2px(activity, 5));
        ViewGroup rr = (ViewGroup) searchParent.getParent();
        rr.addView(mSearchAddButton);
        View shadow = LayoutInflater.from(activity).inflate(R.layout.layout_top_shadow, null);
        RelativeLayout.LayoutParams shadowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shadowLp.addRule(RelativeLayout.BELOW, R.id.search_parent);
        shadow.setLayoutParams(shadowLp);
        touchBlockRoot.addView(shadow);

        // 调整搜索输入框的右边距
        RelativeLayout.LayoutParams sLp = (RelativeLayout.LayoutParams) searchParent.getLayoutParams();
        sLp.addRule(RelativeLayout.LEFT_OF, R.id.book_add_btn);

        searchParent.requestLayout();

        mSearchAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().showInviteCodeDialog(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        });
        mSearchAddButton.setVisibility(View.GONE);


        topBar = new TopBarForMultiFunc(getContext());
        topBar.setVisibility(View.VISIBLE);
        topBar.setId(R.id.topbar);
        // Inserted at index 0 so that it is the first child of the root.
        touchBlockRoot.addView(topBar, 0);
        topBar.setTitleList("选择群发的好友");
        // Type 13 is the send button, whose enabled state follows the selection in
        // updateTopBarState.
        topBar.setRightButtons(new int[]{13});
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setLogoUrl(BaseApplication.getInstance().getLogo2());
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int btnType) {
                if (btnType == 13) {
                    saveSelection();
                }

                // Type 99 closes the activity without saving.
                if (btnType == 99) {
                    finishActivity();
                }
            }

            @Override
            public void onLogoClick() {


            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onMoodClick() {

            }
        });
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder viewHolder, CloudContact contact, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        CloudContact tmp = findSelected(contact);
        if (tmp == null) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        return true;
    }

    @Override
    public void onViewReady() {
        // Registration pairs with onCleanup; while registered, Intent events arrive in
        // onEventMainThread.
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onButtonClick(int btnType) {
        // Type 16 opens the add-friend screen; other types are ignored.
        if (btnType == 16) {
            Intent intent = new Intent(activity, GroupAddFriendFansActivity.class);
            ActivityNavigator.startActivity(activity, intent);
        }
    }

    @Override
    protected void bindSearchInput() {
        super.bindSearchInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_GO_TO_BLACK_LIST_ACTIVITY:// 从 排除成员界面 返回
                // The picker returns the full new exclusion list, so the id and name strings are
                // rebuilt from nothing rather than merged.
                ArrayList<CloudContact> selectedExcludedList = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
                excludedIds = "";
                excludedNames = "";
                if (selectedExcludedList != null) {
                    for (int i = 0; i < selectedExcludedList.size(); i++) {
                        // Joins with commas and no trailing separator. Example: ids 5 and 7 named
                        // A and B give "5,7" and "A,B"; a null list leaves both empty, which
                        // removes every exclusion.
                        excludedIds += selectedExcludedList.get(i).getAccountId() + (i == selectedExcludedList.size() - 1 ? "" : ",");
                        excludedNames += selectedExcludedList.get(i).getName() + (i == selectedExcludedList.size() - 1 ? "" : ",");
                    }
                }
                applyExcludedIds();
                // Tag labels are rebuilt because excluded friends were just removed from the
                // selection.
                refreshTagLabels();
                refreshViews();
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent i) {
        if (i == null) {
            return;
        }
        if ("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE".equals(i.getAction())) {// 更新好友列表
            try {
                // Exceptions from the reload are swallowed, so a failure here does not end event
                // delivery.
                reloadContacts();
            } catch (Exception e) {
            }
        }
        // Both tag events lead to the same rebuild of the labels.
        if ("SelectBatchIMToWhomFragment_INTENT_UPDATE_TAG_DATA".equals(i.getAction())) {
            this.refreshTagLabels();
        }
        if ("EVENT_UPDATE_TAGS".equals(i.getAction())) {
            refreshTagLabels();
        }
    }

    @Override
    protected void onAdapterReady() {
        // Applies the header visibility for the current search text before the first list refresh.
        updateSearchState();
        this.refreshList();
    }

    @Override
    protected void updateSearchState() {
        super.updateSearchState();
        if (this.headerView == null) {
            return;
        }

        // The header is hidden while a search is active so that only matching rows show.
        if (hasSearchText) {
            this.headerView.setVisibility(View.GONE);
        } else {
            this.headerView.setVisibility(View.VISIBLE);
        }
    }

    private class SelectableContactAdapter extends NormalPersonAdapter<CloudContact> {
        public SelectableContactAdapter(Context context, ArrayList<CloudContact> list) {
            super(context, list);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final CloudContact cloudContact) {
            super.convert(holder, cloudContact);
            holder.getView(R.id.logo_frame).setPadding(0, ScreenUtil.dp2px(context, 9), 0, ScreenUtil.dp2px(context, 9));
            // 给整个View添加点击事件
            holder.getView(R.id.content_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleContact(cloudContact);
                }
            });
        }

        @Override
        protected boolean useDegreeNameWidget(CloudContact contact, CusAutoSizeNameAndRelationDegreeView user_name, CusPersonLogoView cusPersonLogoLayout) {
            // Accounts with ids above 10000 use the degree-name widget in contact-book mode; for
            // other ids it returns false and the base adapter's handling applies.
            if (contact.getAccountId() > 10000) {
                cusPersonLogoLayout.bindContact(contact, 0);
                user_name.setContactBookMode(true);
                user_name.showName(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, false);
                return true;
            }
            return false;
        }

        @Override
        protected void fillDivider(BaseViewHolder holder, TextView divider, CloudContact previous, CloudContact curr) {

        }
    }


}
