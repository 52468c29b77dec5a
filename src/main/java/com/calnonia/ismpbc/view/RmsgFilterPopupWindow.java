/*
 * Shows a full-screen overlay that drops a filter panel under a header bar and lets the user pick
 * one of four filters for a message list: browse mode, channel, relation depth, or a two-level
 * content tag. bindViews wires the header cells to show(), which records filterType, places
 * contentRoot under the header, fills either the simple list or the two tag lists, and slides the
 * panel in. Item taps go through onItemClicked, which updates selected flags in the shared item
 * lists and in selectedTags. Closing through hidePopup(false) posts an Intent on the default
 * EventBus carrying the chosen filter. Closing with backPressed true posts nothing and rolls the
 * tag panel back to the snapshot taken by saveState. Tag data starts from a built-in tree in
 * tagChildren and is replaced when the server's tag tree arrives.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImCopyUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringHelper;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息列表过滤弹窗
 */
public class RmsgFilterPopupWindow extends FrameLayout {
    //过滤器类型 -1 频道类型 0 浏览模式 1 标签 2 关系强度
    private int filterType = 0;

    /***
     * 浏览模式列表
     */
    private ArrayList<FilterItem> modeItems = new ArrayList<>();

    /***
     * 频道类型列表
     */
    private ArrayList<FilterItem> channelItems = new ArrayList<>();

    /***
     * 关系强度列表
     */
    private ArrayList<FilterItem> relationItems = new ArrayList<>();

    /***
     * 一级标签列表
     */
    private ArrayList<NodeTag> levelOneTags = new ArrayList<>();

    /***
     * 二级标签列表
     */
    private ArrayList<NodeTag> levelTwoTags = new ArrayList<>();

    /***
     * 二级标签数据源
     * key :一级标签 value : 二级标签列表
     */
    private LinkedHashMap<String, String[]> tagChildren = new LinkedHashMap<>();

    /***
     * 已经选择的标签列表
     */
    private ArrayList<NodeTag> selectedTags = new ArrayList<>();
    /**
     * Snapshots taken by saveState each time the tag panel opens; restoreState refills the live
     * lists from them when the panel is dismissed with backPressed true, undoing tag changes made
     * while it was open.
     */
    private ArrayList<NodeTag> savedLevelOneTags = new ArrayList<>();
    private ArrayList<NodeTag> savedLevelTwoTags = new ArrayList<>();
    private ArrayList<NodeTag> savedSelectedTags = new ArrayList<>();

    /**
     * contentFrame is the view animated by animateIn, while contentRoot is shifted by show to sit
     * just below the header and reset to 0 by hidePopup. tagFrame holds both tag lists and is
     * shown only for filter type 1; simpleRecycler serves the other three types.
     */
    private View contentFrame;
    private View contentRoot;
    private View tagFrame;
    private RecyclerView simpleRecycler;
    private RecyclerView levelOneRecycler;
    private RecyclerView levelTwoRecycler;

    /**
     * simpleAdapter is shared by three filter types, and refreshContent swaps its data between
     * channelItems, relationItems and modeItems. The two tag adapters stay bound to the
     * levelOneTags and levelTwoTags objects, so those lists are changed in place with clear and
     * add.
     */
    private SimpleFilterAdapter simpleAdapter;
    private LevelOneTagAdapter levelOneAdapter;
    private LevelTwoTagAdapter levelTwoAdapter;

    /**
     * buttonLayout holds reset and confirm and is visible only in multi-select mode; multiButton's
     * text flips between the two mode labels in setMultiSelect.
     */
    private View buttonLayout;
    private View resetButton;
    private View confirmButton;
    private TextView multiButton;

    //下拉箭头drawable
    private Drawable arrowDownDrawable;
    /**
     * The up arrow marks the header label of the filter type that is currently open; both
     * drawables get their bounds once in initViews.
     */
    private Drawable arrowUpDrawable;

    //是否多选
    private boolean multiSelect = false;

    /**
     * Multi-select flag captured by saveState and put back by restoreState together with the tag
     * lists.
     */
    private boolean savedMultiSelect;

    //浏览模式
    private TextView modeText;
    //频道类型
    private TextView channelText;
    //关系强度
    private TextView relationText;
    //内容分类
    private TextView tagText;

    /**
     * Each constructor inflates the layout and loads default data through initViews; the view
     * starts GONE and becomes visible only through show.
     */
    public RmsgFilterPopupWindow(Context context) {
        super(context);
        initViews();
    }

    public RmsgFilterPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RmsgFilterPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /***
     * 广播过滤器变化事件
     */
    private void broadcastFilterChange() {
        // Only the first selected channel counts. With the defaults, index 0 "全部俱乐部" carries an
        // empty channelId, so the default choice posts an empty string; if nothing is selected,
        // the empty string also stays.
        String channelId = "";
        for (int i = 0; i < channelItems.size(); i++) {
            ChannelFilterItem channelFilterItem = (ChannelFilterItem) channelItems.get(i);
            if (channelFilterItem.selected) {
                channelId = channelFilterItem.channelId;
                break;
            }
        }

        // depth and symbol come from the first selected relation item's level and kind. For
        // example, "3度" gives depth 3 and symbol 0, and "关注" gives depth -1 and symbol 1. With no
        // selection both stay 0, which matches "全部人脉".
        int depth = 0;
        int symbol = 0;
        for (int i = 0; i < relationItems.size(); i++) {
            RelationFilterItem relationFilterItem = (RelationFilterItem) relationItems.get(i);
            if (relationFilterItem.selected) {
                depth = relationFilterItem.level;
                symbol = relationFilterItem.kind;
                break;
            }
        }

        // Tags are collected unless the head of levelOneTags is a selected "全部内容分类". Each selected
        // level-two tag adds its searchTag plus a comma, so picking 搞笑 and 美食 builds "搞笑,美食,"
        // before it goes through StringHelper.trimEnd. Level-one entries in selectedTags are
        // skipped.
        String tags = "";
        if (!levelOneTags.isEmpty()) {
            NodeTag firstTag = levelOneTags.get(0);
            if (!firstTag.content.equals("全部内容分类") || !firstTag.isSelected()) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    NodeTag nodeTag = selectedTags.get(i);
                    if (!nodeTag.isLevelOne) {
                        tags = tags + nodeTag.searchTag + ",";
                    }
                }
                tags = StringHelper.trimEnd(tags);
            }
        }

        // When the tag panel was the open filter and no level-two tag is chosen, it returns to
        // single-select and reselects "全部内容分类". The next opening then starts from the unfiltered
        // state.
        if (TextUtils.isEmpty(tags)) {
            if (filterType == 1) {
                setMultiSelect(false, true);
                clearTagSelection(true);
            }
        }

        // The Intent is only a payload object posted to EventBus subscribers, not an Android
        // broadcast. Subscribers read depth, kind, channel id and the tag string from these four
        // extras.
        Intent intent = new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_RELATION_DEPTH_CHANGE");
        intent.putExtra("KEY_REQUEST_INT", depth);
        intent.putExtra("KEY_REQUEST_SYMBOLE", symbol);
        intent.putExtra("KEY_REQUEST_CHANNEL_IDS", channelId);
        intent.putExtra("KEY_REQUEST_TAGS", tags);
        EventBus.getDefault().post(intent);
    }

    /**
     * 广播浏览模式变化事件
     */
    private void broadcastLookModeChange() {
        // Posts the mode of the first selected mode item, or 0 when none is selected.
        int currentMode = getCurrentLookMode();
        Intent intent = new Intent("INTENT_ACTION_CHANGE_LOOK_MODE");
        intent.putExtra("KEY_BROWSER_MODE", currentMode);
        EventBus.getDefault().post(intent);
    }

    /**
     * 刷新内容
     */
    private void refreshContent() {
        // Both panels are hidden first, and then only the one for the current filterType is shown.
        // Types -1, 2 and 0 reuse simpleRecycler with a different backing list; any other value
        // leaves both panels hidden.
        tagFrame.setVisibility(GONE);
        simpleRecycler.setVisibility(GONE);

        //频道事件
        if (filterType == -1) {
            simpleRecycler.setVisibility(VISIBLE);
            simpleAdapter.setNewData(channelItems);
        }

        //关系强度事件
        if (filterType == 2) {
            simpleRecycler.setVisibility(VISIBLE);
            simpleAdapter.setNewData(relationItems);
        }

        //浏览模式事件
        if (filterType == 0) {
            simpleRecycler.setVisibility(VISIBLE);
            simpleAdapter.setNewData(modeItems);
        }

        //标签事件
        if (filterType == 1) {
            // The snapshot is taken before any tag change, so a later dismissal with backPressed
            // true restores exactly what the panel showed when it opened.
            saveState();

            tagFrame.setVisibility(VISIBLE);

            // The second list stays hidden until setMultiSelect finds a selected level-one tag and
            // loadLevelTwoTags makes it visible. With "全部内容分类" selected it stays hidden.
            levelTwoRecycler.setVisibility(INVISIBLE);

            // Re-applying the current mode with init true adds or removes the "全部内容分类" head entry
            // to fit the mode. It also rebuilds the level-two list for the selected parent without
            // clearing earlier choices.
            setMultiSelect(multiSelect, true);

            updateSelectedIndicator();
        }
    }

    /**
     * 获取当前浏览模式
     *
     * @return
     */
    private int getCurrentLookMode() {
        // Returns the mode of the first selected item. With only the default entry in modeItems
        // this is 0, the same value returned when nothing is selected.
        for (int i = 0; i < modeItems.size(); i++) {
            if (modeItems.get(i).isSelected()) {
                LookModeFilterItem item = (LookModeFilterItem) modeItems.get(i);
                return item.mode;
            }
        }
        return 0;
    }

    /***
     * 设置多选
     * @param isMultiSelect 是否多选
     * @param init 是否第一次初始化多选模式
     */
    private void setMultiSelect(boolean isMultiSelect, boolean init) {
        // True only when switching from multi-select to single-select. It is computed before
        // multiSelect is overwritten, and it decides whether level-two choices are dropped and
        // whether the head entry may start selected.
        boolean changeByMulti = multiSelect && !isMultiSelect;

        multiSelect = isMultiSelect;
        multiButton.setText(multiSelect ? "取消多选" : "多选");

        //回到非多选模式
        if (!multiSelect) {
            buttonLayout.setVisibility(View.GONE);
            //从多选模式到非多选模式切换,舍弃所有二级标签选择
            if (changeByMulti) {
                // Leaving multi-select drops level-two choices under every parent, because
                // willUpdate is false; single-select keeps at most one choice.
                resetLevelTwoSelection(false, true);
            }

            // In single-select the head of levelOneTags must be "全部内容分类"; this check reads index
            // 0, so levelOneTags must not be empty here.
            if (!levelOneTags.get(0).content.equals("全部内容分类")) {
                //添加全部内容分类标签,只有当切换时如果没有选中任何标签才将其默认选择
                NodeTag nodeTag = new NodeTag();
                nodeTag.content = "全部内容分类";
                nodeTag.searchTag = "";
                boolean isSelected = false;
                if (changeByMulti) {
                    for (int i = 0; i < levelOneTags.size(); i++) {
                        if (levelOneTags.get(i).isSelected()) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                // The head entry starts selected only if selectedTags is empty and, when leaving
                // multi-select, no level-one tag is selected. For example, entering with nothing
                // chosen gives true, while a level-one tag still listed in selectedTags gives
                // false.
                nodeTag.selected = !(isSelected || hasSelectedTag(null));
                levelOneTags.add(0, nodeTag);
            }

        } else {
            buttonLayout.setVisibility(View.VISIBLE);

            //移除全部内容分类
            if (levelOneTags.get(0).content.equals("全部内容分类")) {
                // Multi-select has no "all" entry, so the head is removed; if the head was the
                // selected tag, no level-one tag remains selected.
                levelOneTags.remove(0);

            }
        }

        //遍历一级标签列表,选择被选择项,并加载二级标签列表
        for (int i = 0; i < levelOneTags.size(); i++) {
            // Only the first selected parent rebuilds the level-two list. If no parent is
            // selected, the list keeps its previous contents and visibility.
            if (levelOneTags.get(i).isSelected()) {
                loadLevelTwoTags(levelOneTags.get(i), init);
                break;
            }
        }

        updateLevelOneIndicators();
        levelOneAdapter.notifyDataSetChanged();
    }

    /***
     * 给标签设置选择状态，管理已选择列表
     * 设置选择状态
     *
     * @param nodeTag  标签对象
     * @param selected 是否选择
     */
    private void setTagSelected(NodeTag nodeTag, boolean selected) {
        // Sets the flag and keeps selectedTags free of duplicate content. Selecting content
        // already listed returns early and skips updateSelectedIndicator. Deselecting removes the
        // first entry with the same content, even if it is a different NodeTag object.
        nodeTag.setSelected(selected);

        //添加标签对象到已选择列表
        if (selected) {
            for (int i = 0; i < selectedTags.size(); i++) {
                if (selectedTags.get(i).content.equals(nodeTag.getContent())) {
                    return;
                }
            }
            selectedTags.add(nodeTag);
        }
        //从已选择列表移除标签对象
        else {
            for (int i = 0; i < selectedTags.size(); i++) {
                if (selectedTags.get(i).content.equals(nodeTag.getContent())) {
                    selectedTags.remove(i);
                    break;
                }
            }
        }

        updateSelectedIndicator();
    }

    /***
     * 更新一级标签小红点指示器
     */
    private void updateLevelOneIndicators() {
        // Recomputes the red-dot flag for every level-one tag by matching each selected level-two
        // entry's levelOneTagContent to the tag's content. For example, a selected 美食 under 生活
        // marks only 生活.
        for (int i = 0; i < levelOneTags.size(); i++) {
            NodeTag nodeTag = levelOneTags.get(i);
            nodeTag.hasLevelTwoTagSelected = false;
            for (int j = 0; j < selectedTags.size(); j++) {
                if (!selectedTags.get(j).isLevelOne &&
                        selectedTags.get(j).levelOneTagContent.equals(nodeTag.getContent())) {
                    nodeTag.hasLevelTwoTagSelected = true;
                    break;
                }
            }
        }
        levelOneAdapter.notifyDataSetChanged();
    }

    /**
     * 更新当前选中一级标签的小红点指示器
     */
    private void updateSelectedIndicator() {
        // Cheaper variant that refreshes only the first selected level-one tag; every other tag
        // keeps its old flag. When no parent is selected it returns without notifying the adapter.
        NodeTag levelOneNodeTag = null;
        for (int i = 0; i < levelOneTags.size(); i++) {
            if (levelOneTags.get(i).isSelected()) {
                levelOneNodeTag = levelOneTags.get(i);
                break;
            }
        }
        if (levelOneNodeTag == null) {
            return;
        }
        levelOneNodeTag.hasLevelTwoTagSelected = false;
        for (int i = 0; i < selectedTags.size(); i++) {
            if (!selectedTags.get(i).isLevelOne &&
                    selectedTags.get(i).levelOneTagContent.equals(levelOneNodeTag.getContent())) {
                levelOneNodeTag.hasLevelTwoTagSelected = true;
                break;
            }
        }

        levelOneAdapter.notifyDataSetChanged();
    }

    /***
     * 更新过滤器标签
     */
    private void updateFilterLabels() {
        //箭头方向
        modeText.setCompoundDrawables(null, null, getVisibility() != GONE && filterType == 0 ? arrowUpDrawable : arrowDownDrawable, null);
        // A label shows the up arrow only while the overlay is visible and its own filter is open.
        // hidePopup sets GONE before calling this method, so after a close every arrow points
        // down.
        channelText.setCompoundDrawables(null, null, getVisibility() != GONE && filterType == -1 ? arrowUpDrawable : arrowDownDrawable, null);
        tagText.setCompoundDrawables(null, null, getVisibility() != GONE && filterType == 1 ? arrowUpDrawable : arrowDownDrawable, null);
        relationText.setCompoundDrawables(null, null, getVisibility() != GONE && filterType == 2 ? arrowUpDrawable : arrowDownDrawable, null);

        //默认黑色字体
        modeText.setTextColor(ColorUtil.getColor(getContext(), R.color.blackzi));
        // Every label is reset to black first and turns blue below only when its filter differs
        // from the default.
        channelText.setTextColor(ColorUtil.getColor(getContext(), R.color.blackzi));
        tagText.setTextColor(ColorUtil.getColor(getContext(), R.color.blackzi));
        relationText.setTextColor(ColorUtil.getColor(getContext(), R.color.blackzi));

        //浏览模式
        String modeFilterText = "浏览模式";
        // Modes 1 and 2 have their own label text; any other value shows the default text.
        if (getCurrentLookMode() == 1) {
            modeFilterText = "缩略模式";
        } else if (getCurrentLookMode() == 2) {
            modeFilterText = "极简模式";
        }

        modeText.setText(modeFilterText);
        //是否被选择,切换成蓝色字体
        for (int i = 0; i < modeItems.size(); i++) {
            // Index 0 is the default entry in each list, so only a selection past it turns the
            // label blue. For example, "2度" at index 2 colours the relation label, while "全部人脉"
            // leaves it black.
            if (modeItems.get(i).isSelected() && i > 0) {
                //如果不选择浏览模式首项，则变为蓝色
                modeText.setTextColor(ColorUtil.getColor(getContext(), R.color.main_blue));
                break;
            }
        }

        //频道类型
        for (int i = 0; i < channelItems.size(); i++) {
            if (channelItems.get(i).isSelected() && i > 0) {
                channelText.setTextColor(ColorUtil.getColor(getContext(), R.color.main_blue));
                break;
            }
        }

        //关系强度
        for (int i = 0; i < relationItems.size(); i++) {
            if (relationItems.get(i).isSelected() && i > 0) {
                relationText.setTextColor(ColorUtil.getColor(getContext(), R.color.main_blue));
                break;
            }
        }

        //标签
        String tags = "";
        // Builds the same tag string as broadcastFilterChange but without the head-entry check;
        // any selected level-two tag turns the tag label blue.
        for (int i = 0; i < selectedTags.size(); i++) {
            NodeTag nodeTag = selectedTags.get(i);
            if (!nodeTag.isLevelOne) {
                tags = tags + nodeTag.searchTag + ",";
            }
        }
        tags = StringHelper.trimEnd(tags);

        if (!TextUtils.isEmpty(tags)) {
            tagText.setTextColor(ColorUtil.getColor(getContext(), R.color.main_blue));
        }
    }

    /**
     * 清空标签选择
     */
    private void clearTagSelection(boolean notify) {
        //删除已选择的标签
        while (selectedTags.size() > 0) {
            // Each removed entry also has its flag cleared. A displayed level-two tag that is the
            // same object as a listed one is therefore unselected too.
            selectedTags.remove(0).setSelected(false);
        }

        //重置一级标签
        for (int i = 0; i < levelOneTags.size(); i++) {
            // notify decides whether "全部内容分类" ends selected. true restores the unfiltered state,
            // while false, as used by loadLevelTwoTags, leaves every parent unselected so the
            // caller can select its own.
            NodeTag nodeTag = levelOneTags.get(i);
            if (nodeTag.content.equals("全部内容分类")) {
                nodeTag.setSelected(notify);
            } else {
                nodeTag.setSelected(false);
            }
        }

        //重置二级标签
        levelTwoRecycler.setVisibility(View.INVISIBLE);
        // updateSelectedIndicator refreshes the level-one list only if some parent is still
        // selected; with notify false no parent is, so that list is not redrawn here.
        updateSelectedIndicator();
        levelTwoAdapter.notifyDataSetChanged();
    }

    /***
     * 重置二级标签数据
     * @param willUpdate true 更新当前二级标签列表已选择项
     * @param notify 更新列表数据
     */
    private void resetLevelTwoSelection(boolean willUpdate, boolean notify) {
        //获取已选择一级标签
        NodeTag levelOneSelectedTag = null;
        // The selected parent is needed only when willUpdate is true, to limit removal to its
        // children.
        for (int i = 0; i < levelOneTags.size(); i++) {
            if (levelOneTags.get(i).isSelected()) {
                levelOneSelectedTag = levelOneTags.get(i);
                break;
            }
        }

        //删除二级标签已选项
        for (int i = 0; i < selectedTags.size(); i++) {
            // With willUpdate false every level-two entry is removed. With willUpdate true only
            // entries under the selected parent go, so clearing under 生活 keeps a chosen 冬奥 under
            // 体育. Level-one entries always stay.
            if (!selectedTags.get(i).isLevelOne) {
                boolean needRemove = true;

                if (willUpdate) {
                    needRemove = false;
                    if (levelOneSelectedTag != null) {
                        if (levelOneSelectedTag.content.equals(selectedTags.get(i).levelOneTagContent)) {
                            needRemove = true;
                        }
                    }
                }

                if (needRemove) {
                    selectedTags.remove(i).setSelected(false);
                    // Step back after a removal so the element that shifted into slot i is checked
                    // too.
                    i--;
                }
            }
        }

        // Also clears flags on the displayed list, which covers rebuilt entries that are separate
        // objects from those in selectedTags.
        for (int j = 0; j < levelTwoTags.size(); j++) {
            levelTwoTags.get(j).setSelected(false);
        }

        // A partial reset can change only the current parent's dot, while a full reset can change
        // any parent's dot.
        if (willUpdate) {
            updateSelectedIndicator();
        } else {
            updateLevelOneIndicators();
        }

        if (notify) {
            levelTwoAdapter.notifyDataSetChanged();
        }
    }

    /***
     * 列表项点击事件
     * @param item 列表项
     */
    private void onItemClicked(FilterItem item) {
        //频道类型
        if (item instanceof ChannelFilterItem) {
            // Single choice by content: entries whose text equals the tapped one become selected
            // and all others are cleared.
            for (int i = 0; i < channelItems.size(); i++) {
                FilterItem filterItem = channelItems.get(i);
                if (filterItem.getContent().equals(item.getContent())) {
                    filterItem.setSelected(true);
                } else {
                    filterItem.setSelected(false);
                }
            }
        }
        //浏览模式
        else if (item instanceof LookModeFilterItem) {
            for (int i = 0; i < modeItems.size(); i++) {
                FilterItem filterItem = modeItems.get(i);
                if (filterItem.getContent().equals(item.getContent())) {
                    filterItem.setSelected(true);
                } else {
                    filterItem.setSelected(false);
                }
            }
        }
        //关系强度
        else if (item instanceof RelationFilterItem) {
            for (int i = 0; i < relationItems.size(); i++) {
                FilterItem filterItem = relationItems.get(i);
                if (filterItem.getContent().equals(item.getContent())) {
                    filterItem.setSelected(true);
                } else {
                    filterItem.setSelected(false);
                }
            }
        }
        //标签
        else if (item instanceof NodeTag) {
            //一级标签
            if (((NodeTag) item).isLevelOne) {
                // Whether the tapped parent was already selected is read before the loop changes
                // it, so tapping the current parent again does not rebuild its children.
                boolean select = item.isSelected();
                for (int i = 0; i < levelOneTags.size(); i++) {
                    FilterItem filterItem = levelOneTags.get(i);
                    if (filterItem.getContent().equals(item.getContent())) {
                        // Going through setTagSelected also adds the tapped parent to selectedTags
                        // and removes the others, which hasSelectedTag(null) reads later.
                        setTagSelected((NodeTag) filterItem, true);
                    } else {
                        setTagSelected((NodeTag) filterItem, false);
                    }
                }

                if (!multiSelect) {
                    // In single-select, tapping the head entry closes the popup and posts at once;
                    // broadcastFilterChange then sends an empty tag string because the head is
                    // selected.
                    if (item.getContent().equals("全部内容分类")) {
                        hidePopup(false);
                    } else {
                        if (select) {
                            return;
                        }
                        // In single-select, loadLevelTwoTags clears earlier choices before listing
                        // the new children.
                        loadLevelTwoTags((NodeTag) item, false);
                    }
                } else {
                    if (select) {
                        return;
                    }
                    loadLevelTwoTags((NodeTag) item, false);
                }
            }
            //二级标签
            else {
                //非多选模式,选择二级标签后直接关闭弹窗
                if (!multiSelect) {
                    // Single-select keeps one level-two choice, matched by content, and then
                    // closes so the choice is posted immediately.
                    for (int i = 0; i < levelTwoTags.size(); i++) {
                        FilterItem filterItem = levelTwoTags.get(i);
                        if (filterItem.getContent().equals(item.getContent())) {
                            setTagSelected((NodeTag) filterItem, true);
                        } else {
                            setTagSelected((NodeTag) filterItem, false);
                        }
                    }

                    hidePopup(false);
                }
                //在多选模式下
                else {
                    //全部内容
                    if (item.getContent().startsWith("全部")) {

                        boolean isSelectedAll = true;
                        for (int i = 0; i < levelTwoTags.size(); i++) {
                            if (!levelTwoTags.get(i).isSelected()) {
                                isSelectedAll = false;
                                break;
                            }
                        }
                        //已经选择全部了,此时取消全选
                        if (isSelectedAll) {
                            resetLevelTwoSelection(true, true);
                        } else {
                            selectAllLevelTwo(true);
                        }
                    }
                    //普通项
                    else {
                        // Toggles a single child; the "全部" entry keeps its own flag when a child
                        // is cleared.
                        setTagSelected((NodeTag) item, !item.isSelected());
                        levelTwoAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Tag taps return here and keep the panel open unless a branch above closed it. Taps
            // in the simple lists fall through and close the popup, which posts the new choice.
            return;
        }
        hidePopup(false);
    }

    /***
     * 初始化标签树
     */
    private void initTagData() {
        // Built-in default tree. The insertion order of this LinkedHashMap sets the order of the
        // level-one tags, and a child name may appear under more than one parent, as 婚姻 does.
        tagChildren.put("生活", new String[]{"搞笑", "民生", "婚姻", "美女", "健康", "铁链女", "美食", "王晓燕", "美图", "吃瓜", "玄学", "记录"});
        tagChildren.put("社会", new String[]{"丰县", "徐州"});
        tagChildren.put("军事", new String[]{"俄乌战争"});
        tagChildren.put("时政", new String[]{"台湾", "日本"});
        tagChildren.put("法制", new String[]{"政法", "法治进行时", "法治"});
        tagChildren.put("体育", new String[]{"冬奥"});
        tagChildren.put("科技金融", new String[]{"互联网", "科学", "编程"});
        tagChildren.put("教育", new String[]{"知识", "少儿", "科普"});
        tagChildren.put("文化", new String[]{"文学"});
        tagChildren.put("医疗", new String[]{"疫情"});
        tagChildren.put("旅行", new String[]{"路书"});
        tagChildren.put("历史", new String[]{"易中天"});
        tagChildren.put("职场", new String[]{"沟通"});
        tagChildren.put("影视娱乐", new String[]{"电影", "美剧", "视频"});
        tagChildren.put("情感", new String[]{"婚姻"});
        tagChildren.put("汽车", new String[]{"越野"});
        tagChildren.put("宠物", new String[]{"猫"});

        //先从网络拉取
        AldeRioApi.requestTagTree(new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object userData, JSONObject obj) {
                updateTagsFromServer(obj);
            }

            @Override
            public void onFailure(Object userData, String errMsg) {

            }
        });

        //使用本地默认标签树数据
        updateTagsFromServer(null);
    }

    /**
     * 初始化默认过滤器数据
     */
    private void initDefaultItems() {
        //浏览模式
        LookModeFilterItem item = new LookModeFilterItem();
        // Index 0 of each list is its default and starts selected; updateFilterLabels relies on
        // that position to pick the label colour.
        item.content = "浏览模式";
        item.selected = true;
        item.mode = 0;
        modeItems.add(item);

        //频道类型
        ChannelFilterItem channelFilterItem = new ChannelFilterItem();
        channelFilterItem.content = "全部俱乐部";
        channelFilterItem.selected = true;
        // channelId is posted as-is in KEY_REQUEST_CHANNEL_IDS; the default entry posts an empty
        // string.
        channelFilterItem.channelId = "";
        channelItems.add(channelFilterItem);

        ChannelFilterItem channelFilterItem2 = new ChannelFilterItem();
        channelFilterItem2.content = "精彩瞬间";
        channelFilterItem2.channelId = "2";
        channelItems.add(channelFilterItem2);

        ChannelFilterItem channelFilterItem3 = new ChannelFilterItem();
        channelFilterItem3.content = "外链内转";
        channelFilterItem3.channelId = "3";
        channelItems.add(channelFilterItem3);

        ChannelFilterItem channelFilterItem6 = new ChannelFilterItem();
        channelFilterItem6.content = "求助悬赏";
        channelFilterItem6.channelId = "9998";
        channelItems.add(channelFilterItem6);

        ChannelFilterItem channelFilterItem7 = new ChannelFilterItem();
        channelFilterItem7.content = "朋友问答";
        channelFilterItem7.channelId = "9999";
        channelItems.add(channelFilterItem7);

        ChannelFilterItem channelFilterItem4 = new ChannelFilterItem();
        channelFilterItem4.content = "投票";
        channelFilterItem4.channelId = "20";
        channelItems.add(channelFilterItem4);

        //所有人脉
        RelationFilterItem relationFilterItem = new RelationFilterItem();
        // level becomes the posted depth and kind the posted symbol. Every numbered depth uses
        // kind 0, while the "关注" entry below uses level -1 with kind 1.
        relationFilterItem.content = "全部人脉";
        relationFilterItem.level = 0;
        relationFilterItem.kind = 0;
        relationFilterItem.selected = true;
        relationItems.add(relationFilterItem);

        RelationFilterItem relationFilterItem1 = new RelationFilterItem();
        relationFilterItem1.content = "1度";
        relationFilterItem1.level = 1;
        relationFilterItem1.kind = 0;
        relationFilterItem1.selected = false;
        relationItems.add(relationFilterItem1);

        RelationFilterItem relationFilterItem2 = new RelationFilterItem();
        relationFilterItem2.content = "2度";
        relationFilterItem2.level = 2;
        relationFilterItem2.kind = 0;
        relationFilterItem2.selected = false;
        relationItems.add(relationFilterItem2);

        RelationFilterItem relationFilterItem3 = new RelationFilterItem();
        relationFilterItem3.content = "3度";
        relationFilterItem3.level = 3;
        relationFilterItem3.kind = 0;
        relationFilterItem3.selected = false;
        relationItems.add(relationFilterItem3);

        RelationFilterItem relationFilterItem4 = new RelationFilterItem();
        relationFilterItem4.content = "4度";
        relationFilterItem4.level = 4;
        relationFilterItem4.kind = 0;
        relationFilterItem4.selected = false;
        relationItems.add(relationFilterItem4);

        RelationFilterItem relationFilterItem5 = new RelationFilterItem();
        relationFilterItem5.content = "5度";
        relationFilterItem5.level = 5;
        relationFilterItem5.kind = 0;
        relationFilterItem5.selected = false;
        relationItems.add(relationFilterItem5);

        RelationFilterItem relationFilterItem6 = new RelationFilterItem();
        relationFilterItem6.content = "关注";
        relationFilterItem6.level = -1;
        relationFilterItem6.kind = 1;
        relationFilterItem6.selected = false;
        relationItems.add(relationFilterItem6);

        //标签
        initTagData();
    }

    /***
     * 获取二级标签列表
     * @param nodeTag 一级标签
     * @param init 初始化
     */
    private void loadLevelTwoTags(NodeTag nodeTag, boolean init) {
        //全部内容分类没有遍历二级标签必要
        if (nodeTag.content.equals("全部内容分类")) {
            // The head entry has no children; choosing it hides the second list and drops every
            // level-two choice.
            levelTwoRecycler.setVisibility(View.INVISIBLE);
            resetLevelTwoSelection(false, true);
            return;
        }

        //清除二级项选项
        if (!multiSelect && !init) {
            // In single-select a new parent replaces the old choice: clearTagSelection(false)
            // empties selectedTags and unselects every parent, and the parent is then reselected
            // directly without entering selectedTags. This is skipped when init is true, so
            // reopening keeps earlier choices.
            clearTagSelection(false);
            nodeTag.setSelected(true);
        }

        //生成二级标签列表
        levelTwoTags.clear();
        // Children are rebuilt as new objects each time, so earlier selection carries over by
        // content through hasSelectedTag. For example, with 美食 in selectedTags the new 美食 entry
        // starts selected. The first entry searches by the parent's own name.
        NodeTag cloneTag = new NodeTag();
        cloneTag.content = "全部" + nodeTag.content;
        cloneTag.searchTag = nodeTag.content;
        cloneTag.isLevelOne = false;
        cloneTag.levelOneTagContent = nodeTag.content;
        cloneTag.selected = hasSelectedTag(cloneTag);
        levelTwoTags.add(cloneTag);

        // Expects the parent's content to be a key of tagChildren; the returned array is used
        // without a null check.
        String[] token = tagChildren.get(nodeTag.content);
        for (int i = 0; i < token.length; i++) {
            cloneTag = new NodeTag();
            cloneTag.isLevelOne = false;
            cloneTag.content = token[i];
            cloneTag.searchTag = token[i];
            cloneTag.levelOneTagContent = nodeTag.content;
            cloneTag.selected = hasSelectedTag(cloneTag);
            levelTwoTags.add(cloneTag);
        }

        levelTwoRecycler.setVisibility(View.VISIBLE);
        levelTwoAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout and hides it; show makes it visible again.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_rmsg_filter_popup_window, this);

        setVisibility(View.GONE);
        contentFrame = findViewById(R.id.content_frame);
        contentRoot = findViewById(R.id.content_root);
        tagFrame = findViewById(R.id.tag_frame);
        buttonLayout = findViewById(R.id.button_layout);
        multiButton = (TextView) findViewById(R.id.multi_btn);
        resetButton = findViewById(R.id.reset);
        confirmButton = findViewById(R.id.confirm);

        simpleRecycler = (RecyclerView) findViewById(R.id.simple_recycler);
        simpleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        simpleAdapter = new SimpleFilterAdapter();
        simpleRecycler.setAdapter(simpleAdapter);

        levelOneRecycler = (RecyclerView) findViewById(R.id.tag_level_one_recycler);
        levelOneRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        levelOneAdapter = new LevelOneTagAdapter();
        // The adapters stay bound to these list objects; initDefaultItems runs last because
        // updateTagsFromServer needs levelOneAdapter to exist.
        levelOneAdapter.setNewData(levelOneTags);
        levelOneRecycler.setAdapter(levelOneAdapter);

        levelTwoRecycler = (RecyclerView) findViewById(R.id.tag_level_two_recycler);
        levelTwoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        levelTwoAdapter = new LevelTwoTagAdapter();
        levelTwoAdapter.setNewData(levelTwoTags);
        levelTwoRecycler.setAdapter(levelTwoAdapter);

        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
        // here to the intrinsic size.
        arrowUpDrawable = ColorUtil.getDrawable(getContext(), R.drawable.watch_room_enter_card_arrow_up);
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());

        arrowDownDrawable = ColorUtil.getDrawable(getContext(), R.drawable.watch_room_enter_card_arrow_down);
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());

        multiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With init false, leaving multi-select reloads the selected parent through
                // loadLevelTwoTags, which clears all choices and keeps only that parent selected.
                setMultiSelect(!multiSelect, false);
            }
        });

        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset drops level-two choices under every parent but keeps the current parent
                // and leaves the panel open.
                resetLevelTwoSelection(false, true);
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes with backPressed false, so the current filter is posted.
                hidePopup(false);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the overlay itself counts as a dismissal: backPressed true posts
                // nothing and rolls the tag panel back.
                hidePopup(true);
            }
        });

        //加载数据
        initDefaultItems();
    }

    /***
     * 从服务器更新标签数据
     */
    private void updateTagsFromServer(JSONObject jsonObject) {
        // Rebuilds levelOneTags in place, with the selected head "全部内容分类" first and then one tag
        // per key in map order. Earlier parent selection is lost, while selectedTags is left as it
        // was.
        levelOneTags.clear();

        NodeTag nodeTag = new NodeTag();
        nodeTag.content = "全部内容分类";
        nodeTag.searchTag = "";
        nodeTag.selected = true;
        levelOneTags.add(nodeTag);

        if (jsonObject != null) {
            // Each row gives a keyword and a space-separated childTags string. For example, "a b"
            // yields two children, while a missing or empty childTags yields one empty-string
            // child.
            JSONArray rows = JsonUtil.getValue(jsonObject, "rows", JSONArray.class);
            try {
                // The new tree is swapped in only after every row parses. A missing rows array
                // makes rows.length() throw inside the try, which shows the failure toast and
                // keeps the old tree; a repeated keyword keeps the later row.
                LinkedHashMap<String, String[]> newTagTree = new LinkedHashMap<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject item = rows.getJSONObject(i);
                    String keyword = item.optString("keyword");
                    String[] tokens = item.optString("childTags").split(" ");
                    newTagTree.put(keyword, tokens);
                }
                tagChildren.clear();
                tagChildren.putAll(newTagTree);
                ToastUtil.show("从服务器导入标签数据成功");
            } catch (Exception e) {
                ToastUtil.show("从服务器导入标签数据失败");
            }
        }

        for (String content : tagChildren.keySet()) {
            nodeTag = new NodeTag();
            nodeTag.content = content;
            nodeTag.searchTag = content;
            nodeTag.selected = false;
            nodeTag.isLevelOne = true;
            levelOneTags.add(nodeTag);
        }

        // Re-binding with the same list object refreshes the level-one list.
        levelOneAdapter.setNewData(levelOneTags);
    }

    /**
     * 是否包含标签
     *
     * @param nodeTag
     * @return
     */
    private boolean hasSelectedTag(NodeTag nodeTag) {
        // A null argument asks whether anything is selected, level-one entries included; otherwise
        // the match is by content only.
        if (nodeTag == null) {
            return !selectedTags.isEmpty();
        }
        
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).content.equals(nodeTag.content)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renders channel, relation and mode rows the same way, with a grey background and blue text
     * for the selected row; each bind sets a fresh click listener on the text.
     */
    private class SimpleFilterAdapter extends BaseQuickAdapter<FilterItem, BaseViewHolder> {
        public SimpleFilterAdapter() {
            super(R.layout.item_rmsg_filter_simple_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, FilterItem item) {
            TextView contentText = helper.getView(R.id.content);
            contentText.setText(item.getContent());
            contentText.setBackgroundResource(item.isSelected() ? R.color.public_gray_e7e7ef : R.color.transparent);
            contentText.setTextColor(ColorUtil.getColor(RmsgFilterPopupWindow.this.getContext(), item.isSelected() ? R.color.main_blue : R.color.blackzi));

            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }
    }

    private class LevelOneTagAdapter extends BaseQuickAdapter<NodeTag, BaseViewHolder> {
        public LevelOneTagAdapter() {
            super(R.layout.item_rmsg_filter_tag_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, NodeTag item) {
            TextView contentText = helper.getView(R.id.content);
            contentText.setText(item.getContent());
            // The head entry never gets the highlight background or left bar, only blue text when
            // it is selected.
            contentText.setBackgroundResource(item.isSelected() && !item.content.equals("全部内容分类") ? R.color.color_EEEEEE : R.color.transparent);
            contentText.setTextColor(ColorUtil.getColor(RmsgFilterPopupWindow.this.getContext(), item.isSelected() ? R.color.main_blue : R.color.blackzi));

            helper.getView(R.id.left_line).setVisibility(item.isSelected() && !item.content.equals("全部内容分类") ? View.VISIBLE : View.GONE);

            // The red dot is shown only in multi-select mode and follows hasLevelTwoTagSelected.
            helper.getView(R.id.right_point).setVisibility(multiSelect && item.hasLevelTwoTagSelected ? View.VISIBLE : View.GONE);

            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }
    }

    private class LevelTwoTagAdapter extends BaseQuickAdapter<NodeTag, BaseViewHolder> {
        public LevelTwoTagAdapter() {
            super(R.layout.item_rmsg_filter_tag_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, NodeTag item) {
            // Reuses the level-one row layout with a fixed grey root. The checkbox is shown only
            // in multi-select and mirrors the flag, and clicks are taken on the text.
            helper.getView(R.id.root).setBackgroundResource(R.color.color_EEEEEE);

            TextView contentText = helper.getView(R.id.content);
            contentText.setText(item.getContent());
            contentText.setTextColor(ColorUtil.getColor(RmsgFilterPopupWindow.this.getContext(), item.isSelected() ? R.color.main_blue : R.color.blackzi));

            CheckBox checkBox = helper.getView(R.id.check_box);
            checkBox.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.isSelected());

            contentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }
    }

    /**
     * Common view of every row type, so one adapter and onItemClicked can handle them all; this
     * class compares items by getContent text.
     */
    private interface FilterItem {
        String getContent();

        boolean isSelected();

        void setSelected(boolean selected);
    }

    /**
     * channelId is the value posted in KEY_REQUEST_CHANNEL_IDS when this entry is the first
     * selected one.
     */
    private class ChannelFilterItem implements FilterItem {
        String content;
        String channelId;
        boolean selected = false;

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * mode is posted in KEY_BROWSER_MODE and picks the header label text.
     */
    private class LookModeFilterItem implements FilterItem {
        String content;
        int mode;
        boolean selected = false;

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * level is posted as KEY_REQUEST_INT and kind as KEY_REQUEST_SYMBOLE.
     */
    private class RelationFilterItem implements FilterItem {
        String content;
        int level;
        int kind;
        boolean selected = false;

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Used for both tag levels. Parents have isLevelOne true, while children carry their parent's
     * content in levelOneTagContent, which the dot indicators and partial reset match on.
     */
    public static class NodeTag implements FilterItem, Serializable {
        //标签名称
        String content;
        //标签搜索字段
        String searchTag;
        //是否在列表中选中
        boolean selected = false;
        //是否有二级标签被选中
        boolean hasLevelTwoTagSelected = false;
        //是否一级标签
        boolean isLevelOne = true;
        //所属一级标签
        String levelOneTagContent;

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Moves the target from 200dp above its resting place down to its resting place; reset leaves
     * the view unchanged.
     */
    private class SlideDownAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationY", new float[]{-ScreenUtil.dp2px(RmsgFilterPopupWindow.this.getContext(), 200.0F), 0}));
        }

        @Override
        public void reset(View target) {

        }
    }

    /**
     * Call this before the first show, because updateFilterLabels uses the four label views
     * assigned at the end. Each header cell calls WidgetUtil.checkLoggedIn and stops when it
     * returns true; otherwise it opens its filter type. The context must be an Activity.
     */
    public void bindViews(View rootView) {
        //搜索
        rootView.findViewById(R.id.filter_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn((Activity) RmsgFilterPopupWindow.this.getContext())) return;

                Intent intent = new Intent(getContext(), SearchAllAct.class);
                ActivityNavigator.startActivity(getContext(), intent);
            }
        });

        //浏览模式弹窗
        rootView.findViewById(R.id.filter_mode_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn((Activity) RmsgFilterPopupWindow.this.getContext())) return;

                // The popup is placed under rootView rather than the tapped cell, so every filter
                // type opens at the same height.
                RmsgFilterPopupWindow.this.show(rootView, 0);
            }
        });

        //频道类型获取
        rootView.findViewById(R.id.filter_channel_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn((Activity) RmsgFilterPopupWindow.this.getContext())) return;

                RmsgFilterPopupWindow.this.show(rootView, -1);
            }
        });

        //人脉类型获取
        rootView.findViewById(R.id.filter_relation_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn((Activity) RmsgFilterPopupWindow.this.getContext())) return;

                RmsgFilterPopupWindow.this.show(rootView, 2);
            }
        });

        //标签类型获取
        rootView.findViewById(R.id.filter_tag_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn((Activity) RmsgFilterPopupWindow.this.getContext())) return;

                RmsgFilterPopupWindow.this.show(rootView, 1);
            }
        });

        modeText = (TextView) rootView.findViewById(R.id.filter_mode);
        channelText = (TextView) rootView.findViewById(R.id.filter_channel);
        tagText = (TextView) rootView.findViewById(R.id.filter_tag);
        relationText = (TextView) rootView.findViewById(R.id.filter_relation);
    }

    /**
     * 重置过滤器
     */
    public void resetFilters() {
        //频道类别
        for (int i = 0; i < channelItems.size(); i++) {
            // Every channel, including the default at index 0, is unselected; the posted channel
            // id is then empty and the channel label stays black.
            channelItems.get(i).setSelected(false);
        }

        //关系强度
        for (int i = 0; i < relationItems.size(); i++) {
            // Only "关注" stays selected, so the next post carries depth -1 and symbol 1 and the
            // relation label turns blue. The browse mode is not reset.
            relationItems.get(i).setSelected(false);
            if (relationItems.get(i).getContent().equals("关注")) {
                //默认只显示关注类型
                relationItems.get(i).setSelected(true);
            }
        }

        //清除标签数据
        clearTagSelection(true);

        //更新过滤器文字显示
        updateFilterLabels();

        //自动关闭弹窗
        if (!hidePopup(false)) {
            //不是关闭也需要广播自动通知更新
            broadcastFilterChange();
        }
    }

    /**
     * 关闭弹窗
     */
    public boolean hidePopup(boolean backPressed) {
        // Returns false when the popup is already hidden, so callers know whether a close happened
        // and an event was posted.
        if (getVisibility() == View.GONE) {
            return false;
        }

        // The shift is cleared here, and show sets it again from the header position.
        contentRoot.setTranslationY(0);
        setVisibility(View.GONE);

        // Labels are updated after GONE, so every arrow points down again.
        updateFilterLabels();

        // A normal close posts the mode event for type 0 and the filter event for the other types.
        // A dismissal posts nothing and rolls back only the tag panel.
        if (!backPressed) {
            if (filterType != 0) {
                broadcastFilterChange();
            } else {
                broadcastLookModeChange();
            }
        } else {
            if (filterType == 1) {
                restoreState();
            }
        }
        return true;
    }

    /**
     * 恢复备份数据
     */
    private void restoreState() {
        // Refills the same list objects from the snapshots so the adapters stay bound to them; the
        // adapters are notified the next time the tag panel opens.
        levelOneTags.clear();
        levelOneTags.addAll(savedLevelOneTags);

        levelTwoTags.clear();
        levelTwoTags.addAll(savedLevelTwoTags);

        selectedTags.clear();
        selectedTags.addAll(savedSelectedTags);

        multiSelect = savedMultiSelect;
    }

    /**
     * 保存当前标签
     */
    private void saveState() {
        // Each snapshot is wrapped in a new ArrayList, so later add or remove calls on the live
        // lists do not change it.
        savedLevelOneTags = new ArrayList<>(ImCopyUtil.deepCopy(levelOneTags));
        savedLevelTwoTags = new ArrayList<>(ImCopyUtil.deepCopy(levelTwoTags));
        savedSelectedTags = new ArrayList<>(ImCopyUtil.deepCopy(selectedTags));
        savedMultiSelect = multiSelect;
    }

    /**
     * 选择所有二级标签
     */
    private void selectAllLevelTwo(boolean init) {
        //获取已选择一级标签
        NodeTag levelOneSelectedTag = null;
        // A selected parent is required; without one nothing changes.
        for (int i = 0; i < levelOneTags.size(); i++) {
            if (levelOneTags.get(i).isSelected()) {
                levelOneSelectedTag = levelOneTags.get(i);
                break;
            }
        }

        if (levelOneSelectedTag == null) {
            return;
        }

        //添加选择所有
        for (int i = 0; i < levelTwoTags.size(); i++) {
            // Every displayed child, including the "全部" entry, goes through setTagSelected, which
            // skips content already listed.
            setTagSelected(levelTwoTags.get(i), true);
        }

        updateSelectedIndicator();

        // init only controls whether the level-two list is redrawn.
        if (init) {
            levelTwoAdapter.notifyDataSetChanged();
        }
    }

    public void show(View view, int filterType) {
        // The popup becomes visible first so updateFilterLabels sees it as open and draws the up
        // arrow on the chosen label.
        setVisibility(View.VISIBLE);
        this.filterType = filterType;
        int[] position = new int[2];
        // The panel is pushed to the bottom edge of the header in window coordinates; for example,
        // a header at y 300 with height 48 puts contentRoot at 348.
        view.getLocationInWindow(position);

        // Attached to the Activity's decor view on the first show only; later shows reuse the
        // attached view.
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this);
        }

        contentRoot.setTranslationY(position[1] + view.getHeight());

        updateFilterLabels();

        // refreshContent must come after filterType is set; for the tag type it also takes the
        // snapshot used by a later dismissal.
        refreshContent();

        animateIn();
    }

    public void animateIn() {
        // Slides contentFrame down over 200 ms and makes it visible when the animation starts.
        YoYo.with(new SlideDownAnimator())
                .duration(200)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        contentFrame.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(contentFrame);
    }

}
