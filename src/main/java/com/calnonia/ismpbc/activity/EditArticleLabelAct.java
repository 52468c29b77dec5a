/*
 * Lets the user choose tags for an article and saves them as one space-separated string. launch
 * passes the article id and the current tags, and readIntentArgs splits those tags into
 * selectedTags. bindViews builds three lists: tag groups fetched from the server, the children of
 * the chosen group, and a four-column grid of the current selection. The adapters read the
 * activity's own lists, so each change mutates a list and then notifies the adapters. Tags are
 * added by tapping a child, by selecting a group whose first child equals its keyword, or through
 * the add dialog; the right top-bar button sends them with updateArticleTag.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditArticleLabelAct extends BaseActivity {

    /**
     * chooseList shows the selection, levelOneList the tag groups, and levelTwoList the children
     * of the selected group.
     */
    private RecyclerView chooseList, levelOneList, levelTwoList;
    private ParentTagAdapter parentAdapter;
    private ChildTagAdapter childAdapter;
    private SelectedTagAdapter selectedAdapter;
    private Topbar topbar;
    /**
     * These three lists are the adapters' backing data; they are only mutated in place and never
     * reassigned, so the adapters keep seeing the same objects.
     */
    private ArrayList<TagGroup> tagGroups = new ArrayList<>();
    private ArrayList<String> childTagNames = new ArrayList<>();
    private ArrayList<String> selectedTags = new ArrayList<>();

    private String initialTags = "";
    private long articleId = 0;

    /**
     * The labels string uses the same single-space format that joinTags produces and
     * readIntentArgs splits.
     */
    public static void launch(Activity fromActivity, long articleId, String labels) {
        Intent intent = new Intent(fromActivity, EditArticleLabelAct.class);
        intent.putExtra("tags", labels);
        intent.putExtra("articleId", articleId);
        ActivityNavigator.startActivity(fromActivity, intent);
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        chooseList = (RecyclerView) findViewById(R.id.choose);
        chooseList.setLayoutManager(new GridLayoutManager(self, 4));
        levelOneList = (RecyclerView) findViewById(R.id.level_1);
        levelTwoList = (RecyclerView) findViewById(R.id.level_2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        levelOneList.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(self);
        levelTwoList.setLayoutManager(layoutManager2);
        parentAdapter = new ParentTagAdapter(tagGroups);
        childAdapter = new ChildTagAdapter(childTagNames);
        selectedAdapter = new SelectedTagAdapter(selectedTags);
        levelOneList.setAdapter(parentAdapter);
        levelTwoList.setAdapter(childAdapter);
        chooseList.setAdapter(selectedAdapter);
        // Fetches the level 1 tag groups; a failure is ignored and the group list stays empty.
        ArticleApi.getLevelTagList(1, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    // A missing rows array or a row that is not an object throws inside the try;
                    // the loop then stops, and groups already added are not announced, since
                    // notifyDataSetChanged is skipped.
                    JSONArray array = response.optJSONArray("rows");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String keyword = item.optString("keyword");
                        String children = item.optString("childTags");
                        TagGroup group = new TagGroup();
                        group.keyword = keyword;
                        // split always yields at least one element (an empty string gives one
                        // empty piece), so selectGroup can read index 0.
                        group.childTags.addAll(Arrays.asList(children.split(" ")));
                        tagGroups.add(group);
                    }
                    parentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks only the tapped group as selected and replaces the child list with its children. If
     * the first child equals the group keyword, the keyword is also added as a tag: a group "food"
     * with children "food rice" selects "food" automatically, while "rice noodle" adds nothing.
     */
    private void selectGroup(TagGroup data) {
        for (int j = 0; j < tagGroups.size(); j++) {
            tagGroups.get(j).selected = false;
        }
        data.selected = true;
        childTagNames.clear();
        childTagNames.addAll(data.childTags);
        if (childTagNames.get(0).equals(data.keyword)) {
            addTag(data.keyword);
        }
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
    }

    private boolean isTagSelected(String data) {
        return selectedTags.contains(data);
    }

    /**
     * Adding a tag that is already present does nothing, and removeTag likewise does nothing for
     * an absent tag, so repeated taps cannot create duplicates.
     */
    private void addTag(String data) {
        if (!selectedTags.contains(data)) {
            selectedTags.add(data);
            refreshAdapters();
        }
    }

    private void removeTag(String data) {
        if (selectedTags.contains(data)) {
            selectedTags.remove(data);
            refreshAdapters();
        }
    }

    /**
     * A tap on a child flips whether it is selected; on rebind, ChildTagAdapter reads
     * isTagSelected to colour the row.
     */
    private void toggleTag(String data) {
        if (selectedTags.contains(data)) {
            selectedTags.remove(data);
            refreshAdapters();
        } else {
            selectedTags.add(data);
            refreshAdapters();
        }
    }

    /**
     * All three lists are refreshed because one tag change affects both the child highlight and
     * the selection grid.
     */
    private void refreshAdapters() {
        childAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // addAll takes every piece the split yields, so repeated names, or empty pieces from
        // double spaces, enter the selection unchecked; only later additions go through the
        // duplicate check.
        articleId = bundle.getLong("articleId");
        initialTags = bundle.getString("tags");
        if (!TextUtils.isEmpty(initialTags)) {
            selectedTags.addAll(Arrays.asList(initialTags.split(" ")));
        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("设置标签");
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setButtonText("添加", Topbar.POSITION_MIDDLE);
        // The right button submits, the middle button opens the add dialog, and back closes
        // without saving.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onConfirmClick(View view) {
                submitTags();
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onAddClick(View view) {
                showAddTagDialog();
            }
        });
    }

    private void showAddTagDialog() {
        EditDialog.DialogBuilder dialogBuilder = new EditDialog.DialogBuilder(self);
        EditDialog dialog = dialogBuilder.setTitle("添加标签").setEditable(true).
                setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, View view) {
                        EditDialog dialog = (EditDialog) dialogInterface;
                        EditText editText = dialog.getEditText();
                        Editable editable = editText.getEditableText();
                        String inputContent = editable.toString();
                        // Empty input is dropped, but the text is not trimmed or split, so any
                        // non-empty string becomes one tag; the keyboard is hidden either way.
                        if (!TextUtils.isEmpty(inputContent)) addTag(inputContent);
                        KeyboardUtil.hide(self, dialog.getEditText());
                    }
                }).create();
        dialog.show();
    }

    private void submitTags() {
        // On success only a toast is shown and the screen stays open; on failure the server's
        // message is shown.
        ArticleApi.updateArticleTag(articleId, joinTags(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                ToastUtil.show("修改成功");
            }
        });
    }

    /**
     * Joins the tags with single spaces and no trailing space: ["a", "b", "c"] gives "a b c", and
     * an empty selection gives "".
     */
    private String joinTags() {
        String tags = "";
        for (int i = 0; i < selectedTags.size(); i++) {
            tags += selectedTags.get(i) + (i == selectedTags.size() - 1 ? "" : " ");
        }
        return tags;
    }

    /**
     * The selected group's row gets the highlight colour, and tapping a row selects its group.
     */
    private class ParentTagAdapter extends BaseQuickAdapter<TagGroup, BaseViewHolder> {
        public ParentTagAdapter(List<TagGroup> data) {
            super(R.layout.item_edit_article_label_level_1, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final TagGroup data) {
            TextView label = helper.getView(R.id.level1);
            label.setText(data.keyword);
            label.setBackgroundResource(data.selected ? R.color.text_selector_color : R.color.transparent);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditArticleLabelAct.this.selectGroup(data);
                }
            });
        }
    }

    /**
     * Reuses the group row layout; the highlight shows whether the child string is in selectedTags
     * right now.
     */
    private class ChildTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ChildTagAdapter(List<String> data) {
            super(R.layout.item_edit_article_label_level_1, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String data) {
            TextView label = helper.getView(R.id.level1);
            label.setText(data);
            label.setBackgroundResource(EditArticleLabelAct.this.isTagSelected(data) ? R.color.text_selector_color : R.color.transparent);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditArticleLabelAct.this.toggleTag(data);
                }
            });
        }
    }

    /**
     * Only the del icon removes a tag; tapping the label does nothing.
     */
    private class SelectedTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public SelectedTagAdapter(List<String> data) {
            super(R.layout.item_edit_article_label_choose, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final String data) {
            TextView label = helper.getView(R.id.level1);
            label.setText(data);
            helper.getView(R.id.del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditArticleLabelAct.this.removeTag(data);
                }
            });
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_article_label;
    }

    /**
     * selected is the only UI state kept per group, and selectGroup leaves at most one group with
     * it set to true.
     */
    private class TagGroup {
        public String keyword;
        public ArrayList<String> childTags = new ArrayList<>();
        public boolean selected = false;
    }

}
