/*
 * Edits one of the current contact's short description texts, chosen by the type extra, and saves
 * it to the server. initData loads the matching field into a 20-character edit box, keeps a
 * remaining-character counter, and makes the done button clickable only while the text differs
 * from the original. On done, non-empty changed text is written into the contact field for that
 * type, and saveDescription sends the whole contact. On success, the local contact is updated, the
 * signature is returned as the result, and the screen closes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import compat.ColorUtil;

import org.json.JSONObject;

/**
 * 自我描述编辑
 */
public class EditDesActivity extends BaseActivity {

    private Topbar topbar;
    private EditText contentEdit;
    private TextView numberText;

    /**
     * 18 edits the signature, 33 the self description, 34 the other description, and 35 and 36 the
     * fan-facing versions; for any other value no field is loaded or set, yet non-empty input
     * still triggers saveDescription.
     */
    private int editType;
    private CloudContact contact;
    /**
     * The text before editing, used for change detection by both the watcher and the done button.
     */
    private String originalDes = "";

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_des;
    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    private void initData() {
        contact = GroupApplication.getInstance2().getContact2();
        topbar.showButtons(true, false, true);
        topbar.setButtonTexts("", "", "完成");
        topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_38000000));

        editType = getIntent().getIntExtra("type", 0);
        switch (editType) {
            case 18:
                topbar.setTitle("个人介绍");
                contentEdit.setHint("来介绍你自己吧…");
                originalDes = contact.getSignature();
                break;
            case 33:
                topbar.setTitle("个人介绍");
                contentEdit.setHint("来介绍你自己吧…");
                originalDes = contact.getSelfDes();
                break;
            case 34:
                topbar.setTitle("其他介绍");
                contentEdit.setHint("请输入其他介绍");
                originalDes = contact.getOtherDes();
                break;
            case 35:
                topbar.setTitle("自我介绍");
                contentEdit.setHint("请输入粉丝自我介绍");
                originalDes = contact.getSelfDesToFans();
                break;
            case 36:
                topbar.setTitle("其他介绍");
                contentEdit.setHint("请输入粉丝其他介绍");
                originalDes = contact.getOtherDesToFans();
                break;
            default:
                break;
        }
        // An empty field becomes "", so the length and equals calls below work on a real string.
        if (StringUtil.isEmpty(originalDes)) {
            originalDes = "";
        }

        contentEdit.setText(originalDes);
        contentEdit.setSelection(originalDes.length());
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The counter clamps at 0: a 7-character text shows 13, and anything of 20 characters or
        // more shows 0.
        numberText.setText("" + Math.max(0, 20 - originalDes.length()));

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onConfirmClick(View view) {
                // The text is trimmed before it is compared, so an empty or whitespace-only box,
                // or unchanged text, sends nothing.
                String newDes = contentEdit.getText().toString().trim();
                if (StringUtil.isNotEmpty(newDes)) {
                    if (!(originalDes.equals(newDes))) {//更改描述
                        switch (editType) {
                            case 18:
                                contact.setSignature(newDes);
                                break;
                            case 33:
                                contact.setSelfDes(newDes);
                                break;
                            case 34:
                                contact.setOtherDes(newDes);
                                break;
                            case 35:
                                contact.setSelfDesToFans(newDes);
                                break;
                            case 36:
                                contact.setOtherDesToFans(newDes);
                                break;
                        }
                        saveDescription();//在这里直接发请求到服务器修改描述
                    }
                }
            }

            @Override
            public void onBackClick(View view) {
                // finish is overridden below; the keyboard is hidden after it.
                finish();
                KeyboardUtil.hide(self, contentEdit);
            }

            @Override
            public void onAddClick(View view) {
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newDes = s.toString().trim();
                // Only the trimmed length is counted, e.g. "ab  " shows 18; when the trimmed text
                // is empty, neither the button nor the counter changes.
                if (StringUtil.isNotEmpty(newDes)) {
                    if (newDes.equals(originalDes)) {
                        topbar.setRightAreaTextBtnClickable(false);
                    } else
                        topbar.setRightAreaTextBtnClickable(true);
                    numberText.setText("" + Math.max(0, 20 - newDes.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void saveDescription() {
        showWaiting();
        // The whole contact object, with the edited field already set, is sent in one update.
        AldeRioApi.updateContact(contact, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissTipDelayed();
                BaseApplication.getInstance().updateContactAsync(contact);//更新本地联系人
                Intent data = new Intent();
                // The result always carries the signature field, whatever type was edited.
                data.putExtra("return_value", contact.getSignature());
                setResult(RESULT_OK, data);
                // Calls the superclass finish directly, skipping this class's own finish override.
                EditDesActivity.super.finish();
            }
        });
    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        contentEdit = (EditText) findView(R.id.et_content);
        numberText = (TextView) findView(R.id.tv_number);
    }

    @Override
    public void finish() {
        // Every branch ends in super.finish(), so closing never depends on the text.
        String newDes = contentEdit.getText().toString().trim();
        if (StringUtil.isEmpty(newDes)) {
            super.finish();
        } else if (originalDes.equals(newDes)) {
            super.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
