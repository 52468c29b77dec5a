/*
 * Lets the user name a contact tag and choose its members, then saves it through
 * PersonTagStateController.renameTagSync, passing a null old name when creating and originalName
 * when editing. readIntentArgs supplies the mode, the original name and the original member id
 * string; bindViews preselects friends from that string, lists them with letter headers, and
 * enables Done only while the trimmed name is non-empty. selectedContacts is the one list shared
 * by the adapter, the picker result, the delete buttons and both save calls, and each change to it
 * is followed by a letter index refresh and an adapter refresh. In edit mode, leaving with changes
 * asks whether to save.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.InterceptAllWhenOnSwipeLayout;
import com.calnonia.core.widget.view.StickyHeaderDecoration;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SpecialCharFilter;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates a tag (mode == 1) or edits an existing one (mode == 0). selectedContacts holds the
 * chosen members, edited is the "edited" flag, originalName is the original name, and
 * originalAids is the original member id string.
 */
public class ContactCreateNewOrChangeSettingLabelAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    // 填写标签名称
    private EditText labelNameEdit;
    // 联系人数量显示
    private TextView contactCountText;
    // 添加成员的按钮
    private View addContactBtn;

    /**
     * The adapter is built on this same instance, so it must be changed in place and never
     * reassigned, or the list on screen would stop tracking it.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<>();//选中的数据

    private ContactLabelMemberAdapter adapter;
    private StickyHeaderDecoration headerDecoration;

    // 是否有编辑,true即有
    private boolean edited = false;
    /**
     * Stays 0 (edit) when the bundle has no KEY_MODE.
     */
    private int mode = 0;// 模式：1为新建，0为设置
    private String originalName;// 事前标签名称
    /**
     * Read by loadSelectedContacts, which matches friend ids against it as substrings.
     */
    private String originalAids;// 事前标签已选中的联系人

    private void openContactPicker() {
        // 打开当前列表所选中的
        Intent intent = new Intent(self, SelectContactListPublicAct.class);
        // Hands the current selection to the picker; its answer comes back in onActivityResult
        // under request code 100.
        intent.putExtra("KEY_SELECTED", selectedContacts);
        ActivityUtil.startForResult(self, intent, 100);
    }

    // 更新标签成员人数
    private void updateContactCountLabel() {
        contactCountText.setText(String.format("标签成员（%d）", selectedContacts.size()));
    }

    /**
     * 保存标签
     */
    private void saveLabel() {
        // Builds the account id list in selection order; both save paths send the trimmed name,
        // not the raw text.
        ArrayList<Long> aids = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            aids.add(selectedContacts.get(i).getAccountId());
        }
        String name = labelNameEdit.getText().toString().trim();
        showWaiting();
        // Renames originalName to the new name with the new member list; on success the tag change
        // is broadcast through notifyTagsUpdated before the screen closes.
        PersonTagStateController.getInstance().renameTagSync(originalName, name, aids, new PersonTagStateController.PersonTagCallback() {
            @Override
            public void onSuccess() {
                PersonTagStateController.getInstance().notifyTagsUpdated();
                dismissTipDelayed();
                finish();
            }

            @Override
            public void onError(String msg) {
                dismissTipDelayed();
                // The error text is parsed as JSON with code and msg fields; code -1 is shown in a
                // dialog the user must dismiss, every other code as a toast.
                int code = JsonUtil.getField(msg, "code", Integer.class);
                String errorMsg = JsonUtil.getField(msg, "msg", String.class);
                if (code == -1) {
                    new EditDialog.DialogBuilder(self).setMessage(errorMsg).setSingleButton(true).create().show();
                } else {
                    ToastUtil.show(errorMsg);
                }
            }
        });
    }

    /**
     * 校验标签名称
     *
     * @return true-验证通过，否则验证失败
     */
    private boolean validateLabelName() {
        // 验证名称
        if (TextUtils.isEmpty(labelNameEdit.getText().toString().trim())) {
            ToastUtil.show("请输入标签内容");
            return false;
        }
        // Checks the untrimmed text, so "my tag" and "tag " both fail here even though the trimmed
        // "tag" passed the empty check above.
        if (labelNameEdit.getText().toString().contains(" ")) {
            ToastUtil.show("标签名称不允许有空格");
            return false;
        }

        return true;
    }

    /**
     * 创建标签
     */
    private void createLabel() {
        ArrayList<Long> aids = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            aids.add(selectedContacts.get(i).getAccountId());
        }
        String name = labelNameEdit.getText().toString().trim();
        showWaiting();
        // A null old name makes this call create the tag instead of renaming one.
        PersonTagStateController.getInstance().renameTagSync(null, name, aids, new PersonTagStateController.PersonTagCallback() {
            @Override
            public void onSuccess() {
                PersonTagStateController.getInstance().notifyTagsUpdated();
                dismissTipDelayed();
                finish();
            }

            @Override
            public void onError(String msg) {
                dismissTipDelayed();
                int code = JsonUtil.getField(msg, "code", Integer.class);
                String errorMsg = JsonUtil.getField(msg, "msg", String.class);
                if (code == -1) {
                    new EditDialog.DialogBuilder(self).setMessage(errorMsg).setSingleButton(true).create().show();
                } else {
                    ToastUtil.show(errorMsg);
                }
            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        // The title depends on mode, so the mode must already be read when this runs.
        topbar.setTitleWithButtons(mode == 0 ? "设置标签" : "新建标签", true, false, true);
        topbar.setRightText("完成", 4);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // confirmExit may close the screen at once or first show the save prompt.
                confirmExit();
                KeyboardUtil.hideKeyboard(self, labelNameEdit);
            }

            @Override
            public void onRightClick(View v) {
                onConfirmClicked();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    private void loadSelectedContacts() {
        // Matching is by substring of originalAids. For example, originalAids "123" selects friends
        // with aids 1, 2, 3, 12, 23 and 123.
        if (!TextUtils.isEmpty(originalAids)) {
            // 收集事前已选中的联系人
            HashMap<Long, CloudContact> friendMap = com.calnonia.core.controller.ContactHelper.getFriendMap(BaseApplication.getInstance());
            if (friendMap != null) {
                for (Long aId : friendMap.keySet()) {
                    if (originalAids.contains(aId + "")) {
                        selectedContacts.add(friendMap.get(aId));
                    }
                }
            }
        }
    }

    /**
     * Runs only after the name passes validation; an unchanged name with no member changes in edit
     * mode closes without any request.
     */
    private void onConfirmClicked() {
        // 检验名称
        if (validateLabelName()) {
            if (mode == 1) {
                createLabel();

            } else {
                // Compares the raw text, so adding only a trailing space counts as an edit even
                // though the saved name, once trimmed, is the same.
                if (!originalName.equals(labelNameEdit.getText().toString())) {
                    edited = true;
                }
                if (edited == false) {
                    finish();
                } else {
                    saveLabel();
                }
            }
        }
    }

    /**
     * 退出页面前确认是否保存编辑
     */
    private void confirmExit() {
        // Create mode closes without asking, discarding the typed name and the chosen members.
        if (mode == 1) {
            finish();
        } else {
            if (!originalName.equals(labelNameEdit.getText().toString())) {
                edited = true;
            }
            if (edited == true) {
                new EditDialog.DialogBuilder(self).setMessage("保存此次编辑？")
                        .setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                finish();
                            }
                        })
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                saveLabel();
                            }
                        })
                        .create().show();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        labelNameEdit = (EditText) findViewById(R.id.edit_label_name);
        labelNameEdit.setFilters(new InputFilter[]{new SpecialCharFilter()});
        labelNameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Done is enabled only while the trimmed text is non-empty; for example "  "
                // disables it.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    topbar.setRightAreaTextBtnClickable(false);
                } else {
                    topbar.setRightAreaTextBtnClickable(true);
                }
            }
        });
        // Set after the watcher is attached, so the initial name sets the Done button state; an
        // empty originalName leaves it disabled.
        labelNameEdit.setText(originalName);
        contactCountText = (TextView) findViewById(R.id.label_contact_number);
        addContactBtn = findViewById(R.id.add_contact);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });
        LinearLayoutManager tagsLayoutManager = new LinearLayoutManager(self);
        tagsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(tagsLayoutManager);

        // Preselection happens before the adapter is created, so the first layout already shows
        // those members and the count label is right.
        loadSelectedContacts();
        {
            updateContactCountLabel();
            // This local adapter shadows the field; the assignment below is what onActivityResult
            // relies on.
            ContactLabelMemberAdapter adapter = new ContactLabelMemberAdapter(selectedContacts);
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
            {
                StickyHeaderDecoration decoration = new StickyHeaderDecoration(self);
                // Each letter header is 34 dp tall, converted to pixels for this screen.
                decoration.setHeaderHeight(ScreenUtil.dp2px(self, 34));
                // headerDecoration is assigned before refreshLetterIndex, which returns early while
                // headerDecoration is null.
                this.headerDecoration = decoration;
                refreshLetterIndex();
                recyclerView.addItemDecoration(decoration);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the selection and the edited flag unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            // 选择成员对话框的返回
            edited = true;
            // selectedContacts is refilled in place because the adapter holds this same list.
            selectedContacts.clear();
            // The list was cleared first, so a result without this extra leaves the tag with no
            // members.
            ArrayList<CloudContact> result = (ArrayList<CloudContact>) data
                    .getSerializableExtra("RETURN_KEY_SELECTED");
            if (result != null) {
                selectedContacts.addAll(result);
            }
            updateContactCountLabel();
            refreshLetterIndex();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        if (b != null) {
            // Missing keys keep mode at its default and set both original strings to empty.
            mode = b.getInt("KEY_MODE", mode);
            // Defaults to "" so that comparisons with originalName never see null once a bundle
            // exists.
            originalName = b.getString("KEY_LABEL_ORI_NAME", "");
            originalAids = b.getString("KEY_LABEL_CONTAINS_AIDS", "");
        }
    }

    /**
     * Maps the position of each first contact whose top letter differs from the previous one to
     * that letter; for example top letters A, A, B, A give {0: A, 2: B, 3: A}.
     */
    protected void refreshLetterIndex() {
        if (headerDecoration == null) {
            return;
        }
        if (selectedContacts == null) {
            return;
        }

        String pre = "";
        HashMap<Integer, String> result = new HashMap<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            String topChar = selectedContacts.get(i).getTopChar() + "";
            if (!TextUtils.isEmpty(topChar) && (pre.equals("") || !pre.equals(topChar))) {
                result.put(i, topChar);
                pre = topChar;
            }
        }
        // Replaces all header titles at once, so positions from an older list are dropped.
        headerDecoration.replaceTitles(result);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_contact_create_new_label;
    }

    private class ContactLabelMemberAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public ContactLabelMemberAdapter(List<CloudContact> data) {
            // Rows are drawn straight from the shared selectedContacts list passed in here.
            super(R.layout.item_contact_label_setting_include_list, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final CloudContact item) {
            InterceptAllWhenOnSwipeLayout swipeMenuLayout = (InterceptAllWhenOnSwipeLayout) holder.getView(R.id.swipe_layout);
            // A tap closes an open swipe menu.
            swipeMenuLayout.setClickToClose(true);
            CircularImage logo = (CircularImage) holder.getView(R.id.logo);
            ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.toLogoUrl(item.getLogo()));
            TextView name = (TextView) holder.getView(R.id.name);
            name.setText(item.getName());
            holder.getView(R.id.content_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body opens that contact's person page; the delete button
                    // sits in the same swipe row.
                    ActivityNavigator.openPersonPage(self, item.getAccountId());
                }
            });
            holder.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first contact equal to this item from the shared list, marks the
                    // tag edited and refreshes the headers and rows; the count label is not
                    // refreshed here.
                    edited = true;
                    selectedContacts.remove(item);
                    refreshLetterIndex();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
