/*
 * Lets the user build a list of tags for a channel and returns it to the caller. The screen holds
 * three label layouts: the tags chosen so far, one "create" cell that mirrors the search text, and
 * recommended tags loaded from a hot-tag request for the channel. Typing updates the create cell
 * and schedules that request with a delay on the application handler. Clicks in any of the three
 * layouts go to updateSelection, which keeps selectedTags and the chosen-tags layout in step. The
 * topbar's right button returns the chosen layout's selection as a String array under
 * "INTENT_TAG_LIST" with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import com.calnonia.util.NoticeUtil;

/**
 * 动态标签扩展界面
 */
public class CreateNewTagAct extends BaseActivity implements View.OnClickListener {
    /**
     * Delay between the last text change or Enter and the hot-tag request. scheduleSearch removes
     * any pending post first, so typing quickly produces one request 300 ms after the last change.
     */
    private static long SEARCH_DELAY_MS = 300;

    /**
     * Read from "INTENT_CHANNEL_ID" and passed to the hot-tag request. It stays 0 when no bundle
     * is given.
     */
    private long channelId;
    private CustomLabelLayout currentTagsLayout;
    // 保存已选择的标签
    private List<String> selectedTags = new ArrayList<>();

    private EditText searchEdit;

    /**
     * Starts as "" rather than null, so the equals check in updateSelection and the emptiness
     * check in updateRecommendVisibility work before anything is typed.
     */
    private String searchKeyword = "";
    private TextView cancelView;
    private ImageView clearButton;

    private CustomLabelLayout createTagLayout;
    private CustomLabelLayout recommendTagLayout;
    private List<String> recommendTags = new ArrayList<>();

    private TextView recommendTitleView;
    private TextView createTitleView;
    /**
     * One runnable instance is kept so that removeCallbacks can find and drop a post that is still
     * pending.
     */
    private Runnable searchRunnable = this::onSearchDelayed;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_add_new_tag;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            this.channelId = bundle.getLong("INTENT_CHANNEL_ID");
        }
    }

    @Override
    protected void bindViews(android.view.View view) {
        // The title views must be assigned before updateRecommendVisibility runs, because it sets
        // their visibility. The text watcher set up in initSearchViews uses createTagLayout, which
        // is only assigned further down, so text changes are expected to arrive only after
        // bindViews returns.
        initTopbar();
        initSearchViews();
        this.recommendTitleView = (TextView) findViewById(R.id.recommendTitle);
        this.createTitleView = (TextView) findViewById(R.id.createTitle);
        updateRecommendVisibility();
        this.currentTagsLayout = (CustomLabelLayout) findViewById(R.id.currentTags);
        setupLabelLayout(this.currentTagsLayout);
        // Each layout routes its clicks to updateSelection along with itself, so the handler knows
        // where the click came from.
        this.currentTagsLayout.setOuterBodyClickListener(this::onCurrentTagClicked);

        this.createTagLayout = (CustomLabelLayout) findViewById(R.id.createTag);
        setupLabelLayout(this.createTagLayout);
        this.createTagLayout.setOuterBodyClickListener(this::onCreateTagClicked);

        this.recommendTagLayout = (CustomLabelLayout) findViewById(R.id.recommendTag);
        setupLabelLayout(this.recommendTagLayout);
        this.recommendTagLayout.setOuterBodyClickListener(this::onRecommendTagClicked);
    }

    private void onCreateTagClicked(CustomLabelLayout.LabelItem item) {
        updateSelection(this.createTagLayout, item);
    }

    private void onRecommendTagClicked(CustomLabelLayout.LabelItem item) {
        updateSelection(this.recommendTagLayout, item);
    }

    private void onCurrentTagClicked(CustomLabelLayout.LabelItem item) {
        updateSelection(this.currentTagsLayout, item);
    }

    /**
     * Treats the item's selected flag as the new state. Selected adds its text to selectedTags
     * once, and deselected removes it. Either way, the chosen layout is rebuilt from the list with
     * every cell marked selected. Example: selecting "A" in the recommend layout, then "B" in the
     * create cell, gives [A, B]. Deselecting "A" again in the chosen layout gives [B] and also
     * unchecks "A" in the recommend layout.
     */
    private void updateSelection(CustomLabelLayout layout, CustomLabelLayout.LabelItem item) {
        String value = item.getBody().toString();
        if (item.isSelected()) {
            if (!this.selectedTags.contains(value)) {
                this.selectedTags.add(value);
                // Cells are rebuilt first and then all marked selected, because every tag in the
                // chosen layout is by definition a chosen tag.
                this.currentTagsLayout.setBodies(this.selectedTags);
                this.currentTagsLayout.setSelectedBodies(this.selectedTags
                        .toArray(new String[this.selectedTags.size()]));
            }
        } else {
            if (this.selectedTags.contains(value)) {
                this.selectedTags.remove(value);
                this.currentTagsLayout.setBodies(this.selectedTags);
                this.currentTagsLayout.setSelectedBodies(this.selectedTags
                        .toArray(new String[this.selectedTags.size()]));
            }
            // A tag removed from the chosen layout must also be unchecked where it came from. That
            // is the create cell if it still shows the same keyword, and the recommend layout.
            if (layout == this.currentTagsLayout) {
                if (this.searchKeyword.equals(value)) {
                    // The create layout only holds the current keyword, so clearing its whole
                    // selection unchecks just that tag.
                    this.createTagLayout.clearSelection();
                }
                ArrayList curSelectedUserList = this.recommendTagLayout.getCurrentSelection();
                // Removal is by value. If the tag was not selected among the recommendations, the
                // list is unchanged and the same selection is reapplied.
                curSelectedUserList.remove(value);
                this.recommendTagLayout.setSelectedBodies((String[]) curSelectedUserList
                        .toArray(new String[curSelectedUserList.size()]));
            }
        }
    }

    private void initSearchViews() {
        this.cancelView = (TextView) findViewById(R.id.tv_cancel);
        this.clearButton = (ImageView) findViewById(R.id.btn_del_search);
        this.searchEdit = (EditText) findViewById(R.id.editText_Search);
        // The keyboard request is posted with a 200 ms delay on the edit text's queue, so it runs
        // after bindViews returns rather than during view setup.
        this.searchEdit.postDelayed(this::showSearchKeyboard, 200);
        this.searchEdit.setHint("搜索");
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // On every change: both titles are shown, and the raw text, untrimmed, becomes the
            // create cell. Empty text cancels any pending request and hides the clear button; any
            // other text shows the button and reschedules the request.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CreateNewTagAct.this.showSearchResults();
                CreateNewTagAct.this.searchKeyword = CreateNewTagAct.this.searchEdit
                        .getText().toString();
                CreateNewTagAct.this.createTagLayout.setBody(CreateNewTagAct.this.searchKeyword);
                if (StringUtil.isEmpty(CreateNewTagAct.this.searchEdit.getText().toString())) {
                    CreateNewTagAct.this.cancelScheduledSearch();
                    CreateNewTagAct.this.clearButton.setVisibility(View.INVISIBLE);
                } else {
                    CreateNewTagAct.this.clearButton.setVisibility(View.VISIBLE);
                    CreateNewTagAct.this.scheduleSearch();
                }
            }
        });
        this.clearButton.setOnClickListener(this::onClearClicked);
        this.cancelView.setOnClickListener(this::onCancelClicked);
        this.searchEdit.setOnKeyListener(this::onSearchKey);
    }

    private void showSearchKeyboard() {
        KeyboardUtil.showKeyboard(self, searchEdit);
    }

    private void onClearClicked(android.view.View view) {
        // Setting empty text fires onTextChanged, which already cancels the pending request.
        // updateRecommendVisibility then hides the titles only if no recommended tags have been
        // loaded.
        this.searchEdit.setText("");
        updateRecommendVisibility();
        cancelScheduledSearch();
    }

    private void onCancelClicked(android.view.View view) {
        KeyboardUtil.hideKeyboard(self, searchEdit);
        finish();
    }

    /**
     * Enter overwrites the keyword with its trimmed text, schedules a request if anything is left,
     * and hides the keyboard. Both key-down and key-up match KEYCODE_ENTER, but the debounce
     * collapses them into one request. Returning false leaves the event to default handling.
     */
    private boolean onSearchKey(android.view.View view, int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            this.searchKeyword = this.searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(this.searchKeyword)) {
                scheduleSearch();
            }
            KeyboardUtil.hideKeyboard(self, searchEdit);
        }
        return false;
    }

    private void onSearchDelayed() {
        requestRecommendTags();
    }

    /**
     * Removing before posting keeps at most one pending request.
     */
    private void scheduleSearch() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        BaseApplication.getInstance().getHandler().postDelayed(searchRunnable, SEARCH_DELAY_MS);
    }

    /**
     * Requests page 1 with up to 100 hot tags for channelId. Only the channel id and paging are
     * sent, not searchKeyword.
     */
    private void requestRecommendTags() {
        // 获取动态标签
        ArticleApi.getHotTagListByChannel(channelId, 1, 100, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // Old results are cleared so each response replaces the list instead of appending
                // to it.
                if (CreateNewTagAct.this.recommendTags.size() > 0) {
                    CreateNewTagAct.this.recommendTags.clear();
                }
                // A missing or empty "list" leaves recommendTags empty, and setBodies still runs
                // with that empty list.
                JSONArray array = response.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // org.json optString yields "" when an entry has no "name".
                            CreateNewTagAct.this.recommendTags.add(jsonObject.optString("name"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                CreateNewTagAct.this.recommendTagLayout.setBodies(CreateNewTagAct.this.recommendTags);
            }

            @Override
            public void onFailure(Object tag, String message) {
                // On failure only an error toast appears; the recommendations already shown stay
                // unchanged.
                NoticeUtil.toastError(message);
            }
        });
    }

    private void showSearchResults() {
        this.createTitleView.setVisibility(View.VISIBLE);
        this.recommendTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Can only hide the titles, and only when there are no recommendations and no keyword;
     * showSearchResults is what shows them.
     */
    private void updateRecommendVisibility() {
        if (this.recommendTags.size() == 0 && StringUtil.isEmpty(this.searchKeyword)) {
            this.recommendTitleView.setVisibility(View.GONE);
            this.createTitleView.setVisibility(View.GONE);
        }
    }

    private void setupLabelLayout(CustomLabelLayout labelLayout) {
        labelLayout.setVisibility(View.VISIBLE);
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setIsAllowScroll(false);
        labelLayout.setAllowClick(true);
        labelLayout.setBodyTextSizeSp(13);
        // Multi-selection, so several tags can be checked at once in each of the three layouts
        // that share this styling.
        labelLayout.setSingleSelection(false);
        labelLayout.setCellMarginDp(10, 10);
        labelLayout.setSingleCellHorizontalSpacingDp(15);
        labelLayout.setCellExtWidthForPoint9Theme(20);
        labelLayout.setColorsAndBackgrounds(getResources().getColor(R.color.blackzi),
                getResources().getColor(R.color.gray8),
                R.drawable.bg_txt_post_follow_normal, R.drawable.bg_txt_post_follow_pressed);
        labelLayout.setChangeToSelectedWhenAppend(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
        }
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        // Container 4 is emptied and replaced with a "完成" text view 52×25 dp with a 10 dp right
        // margin, converted to pixels via dp2px.
        RelativeLayout layout = topbar.getButtonContainer(4);
        layout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_save = new TextView(this);
        tv_save.setText("完成");
        tv_save.setTextColor(self.getResources().getColor(R.color.blackzi));
        tv_save.setBackgroundResource(R.color.white);
        tv_save.setGravity(Gravity.CENTER);
        tv_save.setHeight(ScreenUtil.dp2px(this, 25));
        tv_save.setWidth(ScreenUtil.dp2px(this, 52));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(this, 10), 0);
        tv_save.setLayoutParams(params);
        layout.addView(tv_save);
        topbar.setTitle("添加标签");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The result comes from the chosen layout's current selection, not from
                // selectedTags. A null or empty selection shows a toast and keeps the screen open.
                ArrayList curSelectedUserList = currentTagsLayout.getCurrentSelection();
                if (curSelectedUserList != null && curSelectedUserList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_TAG_LIST", (String[]) curSelectedUserList
                            .toArray(new String[curSelectedUserList.size()]));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showAltToast("您还未选中标签");
                }
            }
        });
    }

    /**
     * Drops a pending hot-tag request without posting a new one; used when the text becomes empty
     * or is cleared.
     */
    public void cancelScheduledSearch() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
    }
}
