/*
 * Lists group chats with a white header strip and a footer that shows the total. readIntentArgs
 * reads the mode and keeps every group with privacy 1 from the static groupsJson text. In mode 1,
 * initData appends those groups to groupList and refreshes. getDataList sorts groupList in place
 * and updates the footer on every call. The adapter is built over that same list instance, so
 * later additions show after refreshData. Each row fetches its name and logos from
 * AldeRioController when it is bound, and swipe is enabled only in mode 0.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.InterceptAllWhenOnSwipeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.ScreenUtil;
import app.chat2.WatchRoomEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonGroupListActivity extends AbsSearchablePersonListActivity<AldeRioInfo> {
    // 当前页面显示的群列表
    protected ArrayList<AldeRioInfo> groupList = new ArrayList<>();
    /**
     * Built on the first onSortData call and reused after that.
     */
    protected Comparator<AldeRioInfo> comparator;
    /**
     * Read from "KEY_MODE", default 0. Mode 0 enables row swipe, and mode 1 merges the private
     * groups into the list.
     */
    private int mode;
    /**
     * Static, so its value is shared by every instance. readIntentArgs parses it as a JSON array
     * of group objects and does not clear it.
     */
    public static String groupsJson;
    private List<AldeRioInfo> privateGroupList = new ArrayList<>();

    @Override
    protected void initData() {
        // The private groups are merged before the search area is hidden; both happen once per
        // initData call.
        addPrivateGroups();//合并私密群聊
        hideSearchParent();
    }

    private void addPrivateGroups() {
        if (this.mode != 1) {
            return;
        }
        if (privateGroupList.size() > 0) {
            // Groups are appended as they are, with no duplicate check against what groupList
            // already holds.
            for (int index = 0; index < privateGroupList.size(); index++) {
                groupList.add(privateGroupList.get(index));
            }
            // The list is only refreshed when something was actually added.
            refreshData();
        }
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder viewHolder, AldeRioInfo model, ImageView personalLogo) {
        // INVISIBLE keeps the logo's space in the row, unlike GONE. Returning true marks the logo
        // as handled here.
        personalLogo.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    protected void onItemSelected(AldeRioInfo group) {
        // Tapping a row enters the group by its id; null is passed as the third argument.
        WatchRoomEntry.enterHomeSimple(self, group.getId(), null);
    }

    @Override
    protected ArrayList<AldeRioInfo> getDataList() {
        // Sorting here means every caller, including createAdapter, gets the same list already
        // sorted, and the footer count always matches it.
        onSortData(groupList);
        updateCountView();
        return groupList;
    }

    @Override
    protected void hideSearchParent() {
        // A view with id 10000 must exist; otherwise findViewById returns null and setVisibility
        // throws.
        findViewById(10000).setVisibility(View.GONE);
    }

    @Override
    public boolean onSortData(ArrayList<AldeRioInfo> dataList) {
        if (null == comparator) {
            comparator = new Comparator<AldeRioInfo>() {

                // 首字母为A-Z的排在其他字符之前，其余按首字母排序
                @Override
                public int compare(AldeRioInfo group1, AldeRioInfo group2) {

                    // A-Z first letters come before everything else, and ties are broken by char
                    // code. For example, 'B', '#', 'A' sort to 'A', 'B', '#'. A lowercase 'a'
                    // counts as outside A-Z, so it sorts after 'Z'.
                    if ((group1.getTopChar() < 'A' || group1.getTopChar() > 'Z') && group2.getTopChar() >= 'A' && group2.getTopChar() <= 'Z') {
                        return 1;
                    }

                    if ((group2.getTopChar() < 'A' || group2.getTopChar() > 'Z') && group1.getTopChar() >= 'A' && group1.getTopChar() <= 'Z') {
                        return -1;
                    }

                    if (group1.getTopChar() > group2.getTopChar()) {
                        return 1;
                    }

                    if (group1.getTopChar() < group2.getTopChar()) {
                        return -1;
                    }

                    return 0;
                }

            };
        }
        // Collections.sort is stable, so groups with the same first letter keep their existing
        // order.
        Collections.sort(dataList, comparator);
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder viewHolder, AldeRioInfo model, CheckBox resultCBox) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder viewHolder, AldeRioInfo model, TextView resultTextView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder viewHolder, AldeRioInfo model, ImageView resultIsAuthImage) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder viewHolder, AldeRioInfo model, ImageView personalLogo) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder viewHolder, AldeRioInfo model, AldeRioInfo mode1, TextView resultSectionResult) {
        return false;
    }

    @Override
    protected void readIntentArgs(Bundle paramBundle) {
        if (paramBundle != null) {
            this.mode = paramBundle.getInt("KEY_MODE", 0);
            // Private groups are kept only when "list" is non-empty. The key must be present
            // whenever groupsJson is set, because list.size() is called on it.
            List list = (List) paramBundle.getSerializable("list");
            if (groupsJson != null) {
                try {
                    JSONArray groupsArray = new JSONArray(groupsJson);
                    for (int pos = 0; pos < groupsArray.length(); pos++) {
                        JSONObject group = groupsArray.optJSONObject(pos);
                        AldeRioInfo info = new AldeRioInfo(group);
                        if (info.getPrivacy() == 1 && list.size() > 0) {
                            privateGroupList.add(info);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop; groups collected before it stay in
                    // privateGroupList.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected NormalPersonAdapter<AldeRioInfo> createAdapter() {
        // The adapter is built over the list instance returned by getDataList, so later changes to
        // groupList reach it through refreshData.
        ArrayList<AldeRioInfo> dataList = getDataList();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return new GroupAdapter(self, dataList);
    }

    class GroupAdapter extends NormalPersonAdapter<AldeRioInfo> {

        public GroupAdapter(Context context, ArrayList<AldeRioInfo> data) {
            super(context, R.layout.item_commongrouplist, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final AldeRioInfo model) {
            super.convert(holder, model);
            final MultiLogoView logoView = (MultiLogoView) holder.getView(R.id.groupLogo);
            TextView nameView = (TextView) holder.getView(R.id.name);
            InterceptAllWhenOnSwipeLayout swipeLayout = (InterceptAllWhenOnSwipeLayout) holder.getView(R.id.swipe_layout);
            swipeLayout.setClickToClose(true);
            // Swiping is allowed only in mode 0. setClickToClose lets a tap close an opened row.
            if (mode == 0) {
                swipeLayout.setSwipeEnabled(true);
            } else {
                swipeLayout.setSwipeEnabled(false);
            }
            // The name and logos are fetched for each bind and written into the views captured at
            // bind time. On failure the views are left as super.convert set them.
            AldeRioController.getInstance().getInfo(model.getId(), new AldeRioController.InfoCallback() {
                @Override
                public void onInfoLoaded(AldeRioInfo home) {
                    logoView.setLogos(home.getChatGroupLogos(), home.getGuestNumFirstCheckListSize());
                    nameView.setText(home.getName());
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Footer showing the group count. It is null until setupAdapter creates it.
     */
    protected TextView countView;

    @Override
    protected void setupAdapter() {

        // The base setup runs first so the adapter exists before the footer and header are
        // attached.
        super.setupAdapter();
        // 加入可以用来显示当前列表总个数的一个统计View
        countView = new TextView(self);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(lp);
        countView.setGravity(Gravity.CENTER);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setTextColor(self.getResources().getColor(R.color.public_bg_color_999999));
        countView.setPadding(0, ScreenUtil.dpToPx(self, 4), 0, ScreenUtil.dpToPx(self, 15));
        adapter.addFooterView(countView);

        // 初始化个数值
        updateCountView();

        // A 5dp white strip is added as the list header.
        View headerView = new View(self);
        LayoutParams headerLP = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(self, 5));
        headerView.setLayoutParams(headerLP);
        headerView.setBackgroundColor(Color.WHITE);//白色
        adapter.addHeaderView(headerView);

    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setTitleWithButtons("共同群聊", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View topbarView) {

            }

            @Override
            public void onLeftClick(View topbarView) {
                finish();
            }

            @Override
            public void onCenterClick(View topbarView) {

            }

        });
    }

    // 更新列表上显示的总个数
    private void updateCountView() {
        // Updates requested before setupAdapter creates countView are skipped. setupAdapter calls
        // this once itself right after creating it.
        if (countView == null) {
            return;
        }
        if (groupList.isEmpty()) {
            countView.setVisibility(View.INVISIBLE);
        } else {
            countView.setVisibility(View.VISIBLE);
            // For example, 3 groups show "3个群聊". An empty list makes the footer INVISIBLE, which
            // keeps its height.
            countView.setText(groupList.size() + "个群聊");
        }
    }
}
