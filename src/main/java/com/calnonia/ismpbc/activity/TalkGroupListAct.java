/*
 * Shows a searchable list of group entries whose behaviour depends on the KEY_MODE intent
 * argument. Mode 1 shows only entries saved to the book and allows swipe-to-delete. Mode 3 shows
 * joined home entries and refreshes them from the server. Modes 2 and 3 let the user tap to pick
 * up to 10 entries, which the top-bar right button returns as RETURN_ROOM_SELECTLIST. initData
 * fills displayList from the local controller or cache first, then loadList asks the server and
 * its callbacks rebuild displayList and call refreshData. Event-bus intents reload the list or
 * close the screen; registration happens in afterContentSet and unregistration in
 * onActivityDestroyed.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.InterceptAllWhenOnSwipeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

public class TalkGroupListAct extends AbsSearchablePersonListActivity<AldeRioInfo> {

    /**
     * The list the adapter shows; getDataList sorts and returns this same instance, so every
     * reload clears and refills it instead of replacing it.
     */
    protected ArrayList<AldeRioInfo> displayList = new ArrayList<>();
    /**
     * Staging list for the mode 3 server response; onDataLoaded copies it into displayList.
     */
    protected ArrayList<AldeRioInfo> fetchedList = new ArrayList<>();
    /**
     * Entries picked in modes 2 and 3, matched by id; toggleSelected caps it at 10 and the confirm
     * button puts it in the result intent.
     */
    protected ArrayList<AldeRioInfo> selectedList = new ArrayList<>();
    /**
     * Ids listed here block selection: containsId checks it to disable a row's checkbox and to
     * ignore taps on that row.
     */
    protected ArrayList<AldeRioInfo> savedList = new ArrayList<>();

    /**
     * Created on the first onSortData call and reused afterwards.
     */
    protected Comparator<AldeRioInfo> sortComparator;

    /**
     * Read from KEY_MODE, 0 when absent; drives loading, filtering, titles, swipe and click
     * behaviour.
     */
    private int mode;
    private int selectedCount;

    /**
     * When true, rows show no checkbox and the confirm button text is never updated.
     */
    private boolean singleSelection = false;

    /**
     * Footer created in setupAdapter; updateCountText skips it while it is still null.
     */
    protected TextView countView;

    /**
     * Linear scan of savedList by id; false when savedList is empty.
     */
    private boolean containsId(long id) {
        for (int i = 0; i < savedList.size(); i++) {
            AldeRioInfo info = savedList.get(i);
            if (info.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry if one with the same id is already selected, otherwise adds it unless 10
     * are selected. For example, with 10 selected, tapping an unselected row sets selectedCount to
     * 10, shows the limit toast and adds nothing.
     */
    private void toggleSelected(AldeRioInfo vhn) {
        boolean selected = false;
        for (int i = 0; i < selectedList.size(); i++) {
            AldeRioInfo temp = selectedList.get(i);
            if (isSameInfo(temp, vhn)) {
                selected = true;
                break;
            }
        }
        if (selected) {
            for (int i = 0; i < selectedList.size(); i++) {
                AldeRioInfo temp = selectedList.get(i);
                if (isSameInfo(temp, vhn)) {
                    removeSelected(vhn);
                    return;
                }
            }
        } else {
            selectedCount = selectedList.size();
            if (selectedCount >= 10) {
                ToastUtil.showToast("最多选10个");
                return;
            }
            addSelected(vhn);
        }
    }

    /**
     * The view is inflated without a parent. In mode 3 the default tip text is overwritten before
     * the view is handed on.
     */
    private void showEmptyView() {
        View view = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_single_content_view, null);
        emptyTipView = view.findViewById(R.id.tv_tip);
        ((TextView) emptyTipView).setText("你可通过群聊中的“保存到通讯录”选项，将其保存到这里");

        if (mode == 3) {
            ((TextView) emptyTipView).setText("你还没有加入客厅");
        }
        // Must call the super method, because this class's own setEmptyView calls showEmptyView
        // and would loop.
        super.setEmptyView(view);
        updateEmptyView();
    }

    /**
     * Sends the id as a string. On success it clears the saved flag on the controller's shared
     * entry and rebuilds the list, so in mode 1 the row drops out through the isSaveToBook filter.
     */
    private void cancelSaveToBook(final AldeRioInfo entry) {
        AldeRioApi.requestCancelSaveToBook("" + entry.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object sender, String error_str) {
                ToastHelper.showToast(error_str);
            }

            @Override
            public void onSuccess(Object sender, JSONObject retObj) {
                final AldeRioInfo vh = AldeRioController.getInstance().findInfo(entry.getId());
                if (vh != null) {
                    vh.setSaveToBook(false);
                }
                reloadDisplayList();
            }
        });
    }

    /**
     * Mode 1 syncs saved flags with the server, mode 3 fetches the home list, and any other mode
     * only stops the loading indicator.
     */
    private void loadList() {
        if (mode == 1) {
            AldeRioApi.requestSaveToBookList(new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object sender, String error_str) {
                    stopLoading();
                }

                @Override
                public void onSuccess(Object sender, JSONObject retObj) {
                    try {
                        JSONArray jsonArray = retObj.optJSONArray("list");
                        // An empty or missing list leaves every local flag unchanged and skips the
                        // reload.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<AldeRioInfo> infoList = AldeRioController.getInstance().copyInfoList();

                            // Each controller entry is first reset to unsaved, then marked saved
                            // if its id appears anywhere in the server list; for n entries and m
                            // server items this is n × m comparisons.
                            for (int i = 0; i < infoList.size(); i++) {
                                AldeRioInfo info = AldeRioController.getInstance().findInfo(infoList.get(i).getId());
                                info.setSaveToBook(false);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject temp = jsonArray.getJSONObject(j);
                                    if (temp.optLong("id") == info.getId()) {
                                        info.setSaveToBook(true);
                                    }
                                }
                            }
                            // Flags are persisted before the rebuild so the cache matches what is
                            // shown.
                            AldeRioController.saveCache();
                            reloadDisplayList();
                        }
                        stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (mode == 3) {
            loadRemoteList();
        } else {
            stopLoading();
        }
    }

    /**
     * fetchedList is cleared before the request so that only this response ends up in displayList.
     */
    private void loadRemoteList() {
        fetchedList.clear();
        AldeRioApi.requestHomeList(5, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object sender, String error_str) {
                // On failure, the entries already shown are copied back, so onDataLoaded leaves
                // the screen unchanged.
                fetchedList.addAll(displayList);
                onDataLoaded();
            }

            @Override
            public void onSuccess(Object sender, JSONObject retObj) {
                try {
                    JSONArray jsonArray = retObj.optJSONArray("list");
                    // Server entries are added without the joinFlag filter that reloadDisplayList
                    // applies to cached entries. A parse error keeps the entries read before it.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject retInfo = jsonArray.getJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(retInfo);
                            fetchedList.add(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onDataLoaded();
            }
        });
    }

    /**
     * Compares ids, so a different instance of the same entry still counts as selected.
     */
    private boolean isSelected(AldeRioInfo item) {

        for (int i = 0; i < selectedList.size(); i++) {
            AldeRioInfo info = selectedList.get(i);
            if (info.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    private void onDataLoaded() {
        displayList.clear();
        displayList.addAll(fetchedList);
        refreshData();
        stopLoading();
    }

    /**
     * Shows the size of displayList with a unit that depends on the mode; for example, 7 entries
     * in mode 3 give "7个客厅". INVISIBLE keeps the footer's space when the list is empty.
     */
    private void updateCountText() {
        if (countView != null) {
            if (displayList.isEmpty()) {
                countView.setVisibility(View.INVISIBLE);
            } else {
                countView.setVisibility(View.VISIBLE);
                String unit = "个群聊";
                if (mode == 3) {
                    unit = "个客厅";
                }
                countView.setText(displayList.size() + unit);
            }
        }
    }

    /**
     * Non-home modes start from a copy of the controller's list, while mode 3 starts from the home
     * cache list and drops entries with joinFlag 0.
     */
    private void reloadDisplayList() {
        displayList.clear();
        ArrayList<AldeRioInfo> loadList = null;
        if (mode != 3) {
            loadList = AldeRioController.getInstance().copyInfoList();
        } else {
            loadList = AldeRioCache.getInstance().getHomeInfoList();
            for (int i = 0; i < loadList.size(); i++) {
                AldeRioInfo entry = loadList.get(i);
                if (entry.getJoinFlag() == 0) {
                    // Stepping i back after a removal keeps the next entry from being skipped. For
                    // [a(0), b(0), c(1)], removing a at i=0 moves b to index 0, which is checked
                    // next.
                    loadList.remove(i);
                    i--;
                }
            }
        }

        // Only mode 1 filters by the saved flag, so mode 3 keeps every joined entry.
        if (mode == 1) {
            for (int i = 0; i < loadList.size(); i++) {
                AldeRioInfo entry = loadList.get(i);
                if (!entry.isSaveToBook()) {
                    loadList.remove(i);
                    i--;
                }
            }
        }
        displayList.addAll(loadList);
        refreshData();
    }

    /**
     * Local data is shown immediately, then the server request updates it.
     */
    @Override
    protected void initData() {
        hideLoading();
        topShadow.setVisibility(View.VISIBLE);
        reloadDisplayList();
        loadList();
        updateConfirmButton();
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * The scroll is posted so that it runs after the adapter change is applied; it targets the
     * position equal to the selected count minus one.
     */
    protected void addSelected(AldeRioInfo sel) {
        selectedList.add(sel);
        refreshData();
        if (adapter != null && recyclerView != null) {
            adapter.notifyDataSetChanged();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(selectedList.size() - 1);
                }
            });
        }
        updateConfirmButton();
    }

    /**
     * The denominator is the smaller of displayList's size and 10. With 4 entries and 2 selected
     * the button reads "确定(2/4)", and with 25 entries it reads "/10". The button is clickable only
     * when at least one entry is selected.
     */
    protected void updateConfirmButton() {
        if (singleSelection) {
            return;
        }
        Topbar topbar = viewRegistry.findTypedView(9000, Topbar.class);
        int count = 10;
        if (displayList != null && displayList.size() > 10) {
            count = 10;
        } else if (displayList != null && displayList.size() <= 10) {
            count = displayList.size();
        } else {
            count = 0;
        }
        if (selectedList.size() > 0) {
            topbar.setRightAreaTextBtn("确定(" + String.format("%d", selectedList.size()) + "/" + count + ")", Topbar.POSITION_RIGHT);
        } else {
            topbar.setRightAreaTextBtn("确定(" + String.format("%d", selectedList.size()) + "/" + count + ")", Topbar.POSITION_RIGHT);
        }
        topbar.setRightAreaTextBtnClickable(selectedList.size() > 0);
    }

    /**
     * Identity is the id alone; toggleSelected and removeSelected rely on this.
     */
    protected boolean isSameInfo(AldeRioInfo a1, AldeRioInfo a2) {
        return a1.getId() == a2.getId();
    }

    /**
     * Returns true in every branch. A row whose creator account id is in savedList gets a disabled
     * checkbox and a non-selector background, and its checked state is left untouched.
     */
    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, AldeRioInfo item, CheckBox leftCheckBox) {
        if (singleSelection) {
            leftCheckBox.setVisibility(View.GONE);
            return true;
        }
        leftCheckBox.setVisibility(View.VISIBLE);
        if (containsId(item.getCreator().getAccountId())) {
            leftCheckBox.setEnabled(false);
            helper.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_normal);
            return true;
        }
        helper.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
        leftCheckBox.setEnabled(true);
        if (isSelected(item)) {
            leftCheckBox.setChecked(true);
        } else {
            leftCheckBox.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, AldeRioInfo item, ImageView view) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, AldeRioInfo item, AldeRioInfo prevItem, TextView sectionTxtView) {
        return false;
    }

    /**
     * The base logo view is hidden; convert draws the logos in the row's own views.
     */
    @Override
    public boolean onFillingLogo(BaseViewHolder helper, AldeRioInfo item, ImageView logoImg) {
        logoImg.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Row taps are handled by the content_frame listener set in convert instead.
     */
    @Override
    protected void onItemSelected(AldeRioInfo item) {
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, AldeRioInfo item, TextView nameTxtView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, AldeRioInfo item, ImageView nameTailImgView) {
        return false;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Removes only the first entry with a matching id, then redraws and updates the confirm
     * button.
     */
    protected void removeSelected(AldeRioInfo sel) {
        for (int i = 0; i < selectedList.size(); i++) {
            AldeRioInfo temp = selectedList.get(i);
            if (isSameInfo(temp, sel)) {
                selectedList.remove(i);
                break;
            }
        }
        refreshData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateConfirmButton();
    }

    /**
     * The count reads displayList, not searchedList, so it does not shrink while a search is
     * active.
     */
    @Override
    protected void onFilterResult(List<AldeRioInfo> searchedList) {
        updateCountText();
    }

    /**
     * Sorts displayList in place and updates the footer each time it is called, including from
     * createAdapter.
     */
    @Override
    protected ArrayList<AldeRioInfo> getDataList() {
        onSortData(displayList);
        updateCountText();
        return displayList;
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }

        // The two actions are checked independently: a saved-list change rebuilds the list, and a
        // finish action closes the screen.
        if ("com.calnonia.lx.help.group.ACTION_SAVE_TO_BOOK_LIST_CHANGE".equals(intent.getAction())) {
            reloadDisplayList();
        }

        if ("com.calnonia.lx.help.group.ACTION_SAVE_TO_BOOK_FINISH".equals(intent.getAction())) {
            finish();
        }
    }

    /**
     * Entries whose top char is A–Z come before all others, then entries are ordered by top char
     * value, then those with a last chat record come before those without, with newer dates first.
     * For example, 'B' sorts before '#', and of two 'C' entries with dates 200 and 100, the one
     * dated 200 comes first.
     */
    @Override
    public boolean onSortData(ArrayList<AldeRioInfo> dataList) {
        if (sortComparator == null) {
            sortComparator = new Comparator<AldeRioInfo>() {
                @Override
                public int compare(AldeRioInfo o1, AldeRioInfo o2) {
                    if ((o2.getTopChar() >= 'A' && o2.getTopChar() <= 'Z') && (o1.getTopChar() < 'A' || o1.getTopChar() > 'Z')) {
                        return 1;
                    }
                    if ((o1.getTopChar() >= 'A' && o1.getTopChar() <= 'Z') && (o2.getTopChar() < 'A' || o2.getTopChar() > 'Z')) {
                        return -1;
                    }

                    if (o1.getTopChar() > o2.getTopChar()) {
                        return 1;
                    }
                    if (o1.getTopChar() < o2.getTopChar()) {
                        return -1;
                    }

                    IM sm1 = o1.getLastChatRecord();
                    IM sm2 = o2.getLastChatRecord();
                    if (sm1 == null && sm2 != null) {
                        return 1;
                    }
                    if (sm1 != null && sm2 == null) {
                        return -1;
                    }
                    if (sm1 == null) {
                        return 0;
                    }

                    if (sm1.getDate() < sm2.getDate()) {
                        return 1;
                    }
                    if (sm1.getDate() > sm2.getDate()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(dataList, sortComparator);
        return true;
    }

    /**
     * With no bundle, mode stays 0 and singleSelection stays false.
     */
    @Override
    protected void readIntentArgs(Bundle intentBundle) {
        if (intentBundle != null) {
            mode = intentBundle.getInt("KEY_MODE", 0);
            singleSelection = intentBundle.getBoolean("KEY_SINGLE_SELECTION", false);
        }
    }

    /**
     * getDataList also sorts the list; the empty-list fallback only applies if it returns null.
     */
    @Override
    protected NormalPersonAdapter<AldeRioInfo> createAdapter() {
        ArrayList<AldeRioInfo> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<AldeRioInfo>();
        }
        return new TalkGroupAdapter(self, dataList);
    }

    /**
     * Runs after super so the adapter exists. It adds the count footer and a 5dp white header.
     */
    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        this.countView = new TextView(self);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(lp);
        countView.setGravity(Gravity.CENTER);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setTextColor(self.getResources().getColor(R.color.public_bg_color_999999));
        countView.setPadding(0, DimenUtils.dp2px(self, 4), 0, DimenUtils.dp2px(self, 15));
        adapter.addFooterView(countView);
        updateCountText();

        View view = new View(self);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(self, 5));
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.WHITE);
        adapter.addHeaderView(view);
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        String title = "群聊";
        if (mode == 3) {
            title = "客厅";
        }
        // The title is "客厅" in mode 3 and "群聊" otherwise.
        topbar.setupTitle(title, true, false, false);

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                Intent intent = new Intent();
                // Returns the selectedList instance as the result extra and closes the screen.
                intent.putExtra("RETURN_ROOM_SELECTLIST", selectedList);
                setResult(RESULT_OK, intent);
                TalkGroupListAct.this.finish();
            }

            @Override
            public void onBackClick(View view) {
                // Hides the keyboard using view 9002's window token before finishing.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.findView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onCenterClick(View view) {
            }
        });
    }

    /**
     * Besides the base refresh, view 9001 is hidden while displayList is empty.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        if (displayList.isEmpty()) {
            viewRegistry.findView(9001).setVisibility(View.GONE);
        } else {
            viewRegistry.findView(9001).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The given view is ignored; showEmptyView builds its own.
     */
    @Override
    protected void setEmptyView(View emptyView) {
        showEmptyView();
    }

    /**
     * Binds each row: swipe-to-delete in mode 1, a single logo with a name tail in mode 3,
     * combined group logos otherwise, and click handling that depends on the mode.
     */
    class TalkGroupAdapter extends NormalPersonAdapter<AldeRioInfo> {

        public TalkGroupAdapter(Context context, ArrayList<AldeRioInfo> data) {
            super(context, R.layout.item_talk_group_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            super.convert(helper, item);
            final AldeRioInfo info = item;
            InterceptAllWhenOnSwipeLayout swipeLayout = helper.getView(R.id.swipe_layout);
            swipeLayout.setClickToClose(true);
            // Only mode 1 can swipe to reveal the delete button, which calls cancelSaveToBook for
            // this row's entry.
            if (mode == 1) {
                swipeLayout.setSwipeEnabled(true);
            } else {
                swipeLayout.setSwipeEnabled(false);
            }

            helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSaveToBook(info);
                }
            });

            View multiLogoFrame = helper.getView(R.id.multi_logo_frame);
            MultiLogoView groupLogo = helper.getView(R.id.groupLogo);
            ImageView multiLogo = helper.getView(R.id.multi_logo);
            TextView groupName = helper.getView(R.id.name);
            // The name width is reset to wrap content on each bind, before mode 3's
            // measureFromTail.refresh lays out the name and its tail.
            groupName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            CusMeasureSizeFromTailLayout measureFromTail = helper.getView(R.id.measure_from_tail);
            TextView nameTail = helper.getView(R.id.name_tail);

            if (mode == 3) {
                multiLogoFrame.setVisibility(View.VISIBLE);
                groupLogo.setVisibility(View.GONE);
                nameTail.setVisibility(View.VISIBLE);
                String logoPath = item.getOnlyLogo();
                // An empty logo path shows the grey color resource instead of loading an image.
                if (TextUtils.isEmpty(logoPath)) {
                    multiLogo.setImageResource(R.color.public_bg_color_999999);
                } else {
                    ImageLoader2.getInstance().loadImage(context, multiLogo, ImageUrlUtil.getImageUrl(logoPath));
                }
                groupName.setText(item.getName());
                measureFromTail.refresh();
            } else {
                multiLogoFrame.setVisibility(View.GONE);
                nameTail.setVisibility(View.GONE);
                groupLogo.setVisibility(View.VISIBLE);
                groupLogo.showLogos(item.getChatGroupLogos(), item.getGuestNumFirstCheckListSize());
                groupName.setText(item.getName());
            }

            helper.getView(R.id.content_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Modes 2 and 3 toggle selection, ignoring rows whose id is in savedList.
                    // Other modes open the chat; mode 1 also posts a close-panel intent and
                    // finishes.
                    if (mode == 2 || mode == 3) {
                        long id = info.getId();
                        if (containsId(id)) {
                            return;
                        }
                        toggleSelected(info);
                    } else {
                        ChatNavigator.startChat(context, info.getId(), 0);
                        if (mode == 1) {
                            eventBus.post(new Intent("MainActivity_INTENT_CLOSE_PANEL"));
                            finish();
                        }
                    }
                }
            });
        }
    }
}
