package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;

/** 编辑订阅号或订阅群 */
public class SubscribeAccountOrGroupEditDescAct extends BaseActivity {
    private Topbar topBar;
    private EditText contentEdit;
    private TextView numberText;

    private String originalDesc = "";
    private AldeRioInfo homeInfo;
    /**
     * 1 means subscription account and 2 means subscription group; any other value leaves the hint
     * and title unset.
     */
    private int type;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_subscribe_account_or_group_edit_desc;
    }

    @Override
    protected void bindViews(View view) {
        // initViews must run first, because initData uses topBar, contentEdit and numberText,
        // which are only assigned there.
        initViews();
        initData();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            homeInfo = (AldeRioInfo) bundle.getSerializable("INTENT_HOMEINFO");
            type = bundle.getInt("INTENT_HOMEINFO_TYPE");
        }
    }

    private void initViews() {
        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.getLine().setVisibility(View.VISIBLE);
        contentEdit = (EditText) findViewById(R.id.et_content);
        if (type == 1) {
            contentEdit.setHint("请输入订阅号介绍");
        } else if (type == 2) {
            contentEdit.setHint("请输入订阅群介绍");
        }
        numberText = (TextView) findViewById(R.id.tv_number);
    }

    private void initData() {
        topBar.showButtons(true, false, true);
        if (type == 1) {
            topBar.setTitle("设置订阅号描述");
        } else if (type == 2) {
            topBar.setTitle("设置订阅群描述");
        }
        topBar.setButtonTexts("", "", "完成");
        topBar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_38000000));

        // homeInfo must be non-null. A missing description becomes "", so the later length and
        // equals calls always work on a real string.
        originalDesc = homeInfo.getDes();
        if (StringUtil.isEmpty(originalDesc))
            originalDesc = "";
        contentEdit.setText(originalDesc);
        contentEdit.setSelection(originalDesc.length());
        // The 500-character filter is added after setText, so an existing longer description is
        // loaded untruncated. The counter is then clamped at 0 instead of going negative.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        // Remaining characters. For example, a 120-character description shows 380.
        numberText.setText(Math.max(0, (500 - originalDesc.length())) + "");

        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                String content = contentEdit.getText().toString().trim();
                // The trimmed text is returned only when it is non-empty and differs from the
                // original. Otherwise the tap does nothing and the screen stays open.
                if (StringUtil.isNotEmpty(content) && !originalDesc.equals(content)) {
                    Intent intent = new Intent();
                    intent.putExtra("return_value", content);
                    setResult(RESULT_OK, intent);
                    KeyboardUtil.hideKeyboard(self, contentEdit);
                    finish();
                }
            }

            @Override
            public void onLeftClick(View view) {
                finish();
                KeyboardUtil.hideKeyboard(self, contentEdit);
            }

            @Override
            public void onMiddleClick(View view) {
            }

        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter uses the trimmed length, so "  abc " shows 497. Empty or
                // whitespace-only text updates neither the counter nor the button.
                String trimmed = s.toString().trim();
                if (StringUtil.isNotEmpty(trimmed)) {
                    if (trimmed.equals(originalDesc)) {
                        topBar.setRightAreaTextBtnClickable(false);
                    } else {
                        topBar.setRightAreaTextBtnClickable(true);
                    }
                    numberText.setText(Math.max(0, (500 - trimmed.length())) + "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
