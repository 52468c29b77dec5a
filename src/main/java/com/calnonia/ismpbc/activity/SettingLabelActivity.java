/*
 * Edits the whitespace-separated tag list of the account whose id arrives in the "accoutId" extra.
 * The upper FlowLayout holds one TextView chip per chosen tag, followed by an EditText for typing
 * a new tag. The lower TagFlowLayout lists every tag known to PersonTagStateController and marks
 * the chosen ones as checked. selectedTags is the list that gets saved, and chip creation, chip
 * deletion and taps on the lower list all update it. reapplyTagSelection then re-derives the lower
 * list's checks from it. Saving goes through PersonTagStateController and closes the screen on
 * success. Leaving by the back button asks first whether to save.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingLabelActivity extends BaseActivity {
    private TagFlowLayout tagFlowLayout;
    private TagAdapter<String> tagAdapter;
    /**
     * Every tag offered by the controller, in node order; an index here is a position in the lower
     * list.
     */
    private List<String> allTags = new ArrayList<String>();
    /**
     * Tag texts sent on save. Chip creation, chip deletion, the Done key and lower-list taps all
     * add to or remove from it.
     */
    private List<String> selectedTags = new ArrayList<String>();
    private List<String> initialTags;
    private LinearLayout.LayoutParams tagLayoutParams;
    private FlowLayout flowLayout;

    private EditText inputEdit;
    /**
     * Set in addTag's duplicate scan to the text of the chip last compared; saveTags compares
     * pending input against it.
     */
    private String lastTag;
    private long accountId;

    /**
     * tagViews and tagDeleteStates are parallel lists: entry i of tagDeleteStates is true while
     * chip i shows the delete mark. Every add or remove must touch both at the same index.
     */
    final List<TextView> tagViews = new ArrayList<TextView>();
    final List<Boolean> tagDeleteStates = new ArrayList<Boolean>();
    /**
     * Positions in allTags that are checked in the lower list.
     */
    final Set<Integer> checkedPositions = new HashSet<>();

    private void initData() {
        String tagStr = PersonTagStateController.getInstance().getTagNameOf(accountId);
        if (!TextUtils.isEmpty(tagStr)) {
            // Splits on runs of whitespace, so "a  b" gives [a, b]. A leading space gives an empty
            // first element, which addTag skips but selectedTags still holds.
            String[] strings = tagStr.split("\\s+");
            initialTags = new ArrayList<>(Arrays.asList(strings));
            // Dedupes in place before copying, so an account stored as "a b a" starts with two
            // chips, not three.
            removeDuplicates(initialTags);
            for (String tag : initialTags) {
                selectedTags.add(tag);
            }
        }
        loadAllTags();

        for (int i = 0; i < selectedTags.size(); i++) {
            // Each pass makes a detached EditText only to carry one text into addTag. The real
            // input field is built afterwards by setupInputField, which reassigns inputEdit and
            // appends it after these chips.
            inputEdit = new EditText(getApplicationContext());
            inputEdit.setText(selectedTags.get(i));
            addTag(inputEdit);
        }

        setupInputField();

        // Runs last so reapplyTagSelection sees both selectedTags and allTags already filled.
        setupTagList();
    }


    /**
     * 添加标签视图，并处理相关的用户交互
     */
    private boolean addTag(EditText inputEdit) {
        // Returns true on every path. Empty text adds nothing.
        String tagText = inputEdit.getText().toString();

        if (StringUtils.isEmpty(tagText)) {
            return true;
        }

        // Linear scan of the chip texts. A chip showing the delete mark has " ×" appended, so it
        // does not match plain text.
        for (TextView tagView : tagViews) {
            lastTag = tagView.getText().toString();
            if (lastTag.equals(tagText)) {
                inputEdit.setText("");
                inputEdit.requestFocus();
                selectedTags.remove(tagView);
                return true;
            }
        }

        // 创建标签视图并添加到视图容器中
        final TextView tagView = createTagView(inputEdit.getText().toString());
        tagView.setTextSize(13);
        // The click handler below finds the chip's index again on each tap, because earlier
        // removals shift positions.
        tagViews.add(tagView);
        tagDeleteStates.add(false);

        // 为标签视图设置点击事件
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tagViews.indexOf(tagView);
                if (!tagDeleteStates.get(index)) {
                    tagView.setText(tagView.getText() + " ×");
                    tagView.setBackgroundResource(R.drawable.label_del);
                    tagView.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
                    tagDeleteStates.set(index, true); // 标记为可删除状态
                } else {

                    flowLayout.removeView(tagView); // 从视图容器中移除标签视图
                    // Removing the same index from both parallel lists keeps them aligned.
                    tagViews.remove(index); // 从标签视图列表中移除
                    tagDeleteStates.remove(index); // 从删除状态列表中移除

                    // The text still ends in " ×" at this point. Strip the mark to get the plain
                    // tag text, e.g. "work ×" becomes "work".
                    String targetString = tagView.getText().toString();

                    // 找到删除标记 " ×" 出现的第一个位置
                    int markIndex = targetString.indexOf(" ×");

                    // 截取删除标记之前的标签文字
                    String newString = targetString.substring(0, markIndex);
                    // List.remove(Object) drops only the first equal entry.
                    selectedTags.remove(newString);
                    // Drops one empty entry, such as the one the Done key adds when the input is
                    // empty.
                    selectedTags.remove("");

                    // Unchecks the deleted tag in the lower list if it appears there.
                    reapplyTagSelection();
                    tagAdapter.notifyDataChanged();
                }
            }
        });

        // 将标签视图添加到视图容器中
        flowLayout.addView(tagView);

        // For a field inside a ViewGroup this moves it to the end of the children, so it stays
        // after the new chip. The detached fields used by initData have no parent, so nothing
        // moves for them.
        inputEdit.bringToFront();
        inputEdit.setText("");
        inputEdit.requestFocus();
        return true;
    }

    /**
     * Rebuilds checkedPositions from selectedTags and hands it to the lower list: every allTags
     * position whose text is a selected tag is checked. For example, selectedTags [b] with
     * allTags [a, b, c] selects position 1.
     */
    private void reapplyTagSelection() {
        checkedPositions.clear();
        for (int i = 0; i < selectedTags.size(); i++) {
            for (int j = 0; j < allTags.size(); j++) {
                if (selectedTags.get(i).equals(allTags.get(j))) {
                    checkedPositions.add(j);
                }
            }
        }
        tagAdapter.setSelectedList(checkedPositions);
    }

    private void saveTags() {
        // Text still in the input field, not yet turned into a chip, is saved as an extra tag.
        String tagText = inputEdit.getText().toString();

        if (StringUtils.isEmpty(tagText)) {
            // The request sends selectedTags. Only onSuccess notifies listeners, shows the toast
            // and finishes, so the screen stays open otherwise.
            PersonTagStateController.getInstance().setPersonTags(accountId, selectedTags,
                    new PersonTagStateController.PersonTagCallback() {
                        @Override
                        public void onSuccess() {
                            PersonTagStateController.getInstance().notifyTagsUpdated();
                            ToastUtil.showToast("设置成功");
                            finish();
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }
                    });

            return;
        }

        // Matches only the chip that addTag's scan compared last. For example, with chips [a, b],
        // typing "b" is refused here, but typing "a" is appended.
        if (tagText.equals(lastTag)) {

            ToastUtil.showToast("标签重复");
            return;
        }

        selectedTags.add(tagText);

        PersonTagStateController.getInstance().setPersonTags(accountId, selectedTags,
                new PersonTagStateController.PersonTagCallback() {
                    @Override
                    public void onSuccess() {

                        PersonTagStateController.getInstance().notifyTagsUpdated();
                        ToastUtil.showToast("设置成功");
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                });
    }


    /**
     * 创建一个带有文本的TextView作为标签视图
     */
    private TextView createTagView(String tagName) {
        TextView tagTextView = new TextView(getApplicationContext());
        tagTextView.setTextSize(13);
        tagTextView.setBackgroundResource(R.drawable.label_normal_all);
        tagTextView.setTextColor(getResources().getColor(R.color.white));
        tagTextView.setText(tagName);
        // All chips and the input field share one LayoutParams instance, created in initViews with
        // 20 px margins on every side.
        tagTextView.setLayoutParams(tagLayoutParams);
        return tagTextView;
    }

    /**
     * 设置标签列表视图。
     */
    private void setupTagList() {
        // Each item inflates flag_adapter as a TextView, with tagFlowLayout as parent for layout
        // params but not attached.
        tagAdapter = new TagAdapter<String>(allTags) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView tagText = (TextView) getLayoutInflater().inflate(R.layout.flag_adapter, tagFlowLayout, false);
                tagText.setText(tag);
                return tagText;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        // Preselect every already chosen tag in the lower list.
        reapplyTagSelection();
        tagAdapter.notifyDataChanged();
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // With no chips the tag is added directly. It is routed through the real input
                // field because addTag reads an EditText, so any half-typed text there is replaced
                // and then cleared.
                if (tagViews.size() == 0) {
                    inputEdit.setText(allTags.get(position));
                    addTag(inputEdit);
                    selectedTags.add(allTags.get(position));
                } else {
                    // Snapshot of the chip texts, used to decide whether the tapped tag should be
                    // removed or added.
                    List<String> shownTags = new ArrayList<>();
                    for (int i = 0; i < tagViews.size(); i++) {
                        shownTags.add(tagViews.get(i).getText().toString());
                    }
                    if (shownTags.contains(allTags.get(position))) {
                        for (int s = 0; s < shownTags.size(); s++) {
                            if (allTags.get(position).equals(shownTags.get(s))) {
                                flowLayout.removeView(tagViews.get(s));
                                tagViews.remove(s);
                                tagDeleteStates.remove(s);
                                // Removes the chip, its delete state and one selectedTags entry,
                                // so tapping a shown tag in the lower list acts like deleting its
                                // chip.
                                selectedTags.remove(shownTags.get(s));
                            }
                        }
                    } else {
                        inputEdit.setText(allTags.get(position));
                        addTag(inputEdit);
                        selectedTags.add(allTags.get(position));
                    }
                }
                return false;
            }
        });
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                checkedPositions.clear();
                checkedPositions.addAll(selectPosSet);
            }
        });
    }

    /**
     * 设置标签输入字段。
     */
    private void setupInputField() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent. Only the inner EditText is added to the flow layout, after any
        // chips that initData created.
        View inputContainer = inflater.inflate(R.layout.activity_setting_label_edit, null);
        View inputView = inputContainer.findViewById(R.id.act_setting_label_edit);
        inputView.setLayoutParams(tagLayoutParams);
        inputEdit = (EditText) inputView;
        flowLayout.addView(inputView);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done appends the text to selectedTags without making a chip, and returns true so
                // the key is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputEdit.requestFocus();
                    selectedTags.add(inputEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including addTag clearing the field, takes every chip out of the
                // delete state.
                clearDeleteMarks();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = inputEdit.getText().toString();
                // Only shows a toast at 14 or more characters.
                if (inputText.length() >= 14) {
                    ToastUtil.showToast("最多输入14个字");
                }
            }
        });
    }

    /**
     * 初始化视图组件和点击事件。
     */
    private void initViews() {
        flowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_two);
        tagLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels.
        tagLayoutParams.setMargins(20, 20, 20, 20);

        // A tap on the empty area of the chip container adds the typed text as a chip and to
        // selectedTags. With nothing typed, it takes all chips out of the delete state.
        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newTagText = inputEdit.getText().toString();
                if (TextUtils.isEmpty(newTagText)) {
                    clearDeleteMarks();
                } else {
                    addTag(inputEdit);
                    selectedTags.add(newTagText);
                }
            }
        });
    }

    /**
     * 加载并保存所有可用标签。
     */
    private void loadAllTags() {
        // Called once from initData. allTags is not cleared first, so a second call would append
        // duplicates.
        ArrayList<PersonTagStateController.PersonTagNode> personTagNodes = PersonTagStateController.getInstance().getAllNodes();
        for (int i = 0; i < personTagNodes.size(); i++) {
            allTags.add(personTagNodes.get(i).getPersonTag());
        }
    }

    /**
     * 移除列表中的重复项
     *
     * @param list 包含字符串的列表
     */
    private static void removeDuplicates(List<String> list) {
        // Keeps the first copy of each string in its original order, for example [a, b, a, c]
        // becomes [a, b, c]. The passed list itself is refilled, so callers keep their reference.
        List<String> distinct = new ArrayList<>(list.size());
        for (String element : list) {
            if (!distinct.contains(element)) {
                distinct.add(element);
            }
        }
        list.clear();
        list.addAll(distinct);
    }

    /**
     * 清除所有标签的删除标记
     */
    private void clearDeleteMarks() {
        // 遍历tagDeleteStates列表，检查每个标签的删除状态
        for (int i = 0; i < tagDeleteStates.size(); i++) {
            if (tagDeleteStates.get(i)) {
                TextView tagView = tagViews.get(i);
                // replace removes every " ×" in the text. The colour set here differs from the
                // white used by createTagView.
                tagView.setText(tagView.getText().toString().replace(" ×", ""));
                tagDeleteStates.set(i, false);
                tagView.setBackgroundResource(R.drawable.label_normal_all);
                tagView.setTextColor(getResources().getColor(R.color.public_txt_color_222222));
            }
        }
    }
    /**
     * 弹出有编辑未保存对话框
     */
    public void showUnsavedDialog() {
        final EditDialog.DialogBuilder dialogBuilder = new EditDialog.DialogBuilder(this);
        dialogBuilder.setMessage("将此次编辑内容保存");
        // "不保存" closes without saving, while "确认" runs saveTags, which closes only after the
        // server accepts.
        dialogBuilder.setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                finish();
            }
        });
        dialogBuilder.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                saveTags();
            }
        });
        dialogBuilder.setOkTextColor(R.color.public_txt_color_101010);
        dialogBuilder.setMessageColor(R.color.public_txt_color_101010);
        EditDialog unsavedDialog = dialogBuilder.create();
        unsavedDialog.show();

    }

    /**
     * 设置页面布局 ID。
     *
     * @return 页面布局 ID。
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.activity_settinglabel;
    }

    /**
     * 绑定页面视图和初始化逻辑。
     *
     * @param contentView 页面内容视图。
     */
    @Override
    protected void bindViews(View contentView) {
        Topbar bar = (Topbar) findViewById(R.id.act_settinglabel_topbar);
        // accountId is 0 when the extra is absent.
        accountId = getIntent().getLongExtra("accoutId", 0);
        bar.setTitleAndButtons("标签", true, false, true);
        // The right "完成" button saves immediately. The left button shows the unsaved-changes
        // dialog instead of closing directly.
        bar.setRightButtonText("完成", 4);
        bar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onClickRightButton(View v) {
                saveTags();
            }

            @Override
            public void onClickLeftButton(View v) {

                showUnsavedDialog();
            }

            @Override
            public void onClickTitle(View v) {

            }
        });
        // initViews must run first, because initData's addTag needs flowLayout and
        // tagLayoutParams.
        initViews();
        initData();
    }


}
