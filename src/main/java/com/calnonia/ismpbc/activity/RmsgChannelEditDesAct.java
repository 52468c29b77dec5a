/*
 * Lets the user edit a channel's description, up to 200 typed characters, and hands the new text
 * back to the calling screen. The Channel arrives as a Serializable under "channel" in
 * readIntentArgs, and initData dereferences it, so that extra must be present. The finish button
 * returns RESULT_OK with the trimmed text under "return_value" only when that text is non-empty
 * and differs from the starting text. In every other case the screen stays open, and the back
 * button finishes without setting a result.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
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
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;

public class RmsgChannelEditDesAct extends BaseActivity {
    private Topbar topbar;
    private EditText contentEdit;
    private TextView numberText;
    /**
     * Holds the starting description, with empty turned into "". It is compared against the edited
     * text to decide whether anything changed.
     */
    private  String originalDes="";
    private Channel channel;

    @Override
    protected void bindViews(View rootView) {
        initViews();
        initData();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            channel = (Channel) bundle.getSerializable("channel");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_channel_edit_des;
    }

    private void initViews(){
        topbar = findViewById(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        contentEdit = findViewById(R.id.et_content);
        numberText =findViewById(R.id.tv_number);
    }

    private void initData(){
        topbar.setButtonsVisible(true, false,true);
        topbar.setTitle("修改介绍");
        topbar.setButtonsText("", "", "完成");
        topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_38000000));

        String des = channel.getDes();
        // An empty description, as StringUtil.isEmpty judges it, becomes "". This ensures
        // setSelection and the counter arithmetic below always work on a real string.
        if(StringUtil.isEmpty(des)){
            des="";
        }
        originalDes=des;
        contentEdit.setText(des);
        contentEdit.setSelection(des.length());
        // The filter is set after setText, so it limits later edits only. A starting description
        // of 230 characters stays in full, and Math.max shows 0 in the counter instead of -30.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        numberText.setText((Math.max(0, 200 - des.length())) + "");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
                KeyboardUtil.hideKeyboard(self, contentEdit);
            }

            @Override
            public void onRightClick(View v) {
                String content = contentEdit.getText().toString().trim();
                // Trimmed text is compared, so adding only leading or trailing spaces counts as
                // unchanged. Blank or unchanged text returns here without a result and leaves the
                // screen open.
                if (StringUtil.isNotEmpty(content)) {
                    if (originalDes.equals(content)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("return_value", content);
                    setResult(Activity.RESULT_OK, intent);
                    KeyboardUtil.hideKeyboard(self, contentEdit);
                    finish();
                }
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                // The button state and the counter update only while the trimmed text is
                // non-empty; clearing the field leaves both at their last values. The counter
                // counts trimmed characters, so "  abc " shows 197.
                if (StringUtil.isNotEmpty(content)) {
                    if (content.equals(originalDes)) {
                        topbar.setRightAreaTextBtnClickable(false);
                    } else topbar.setRightAreaTextBtnClickable(true);
                    numberText.setText((Math.max(0, 200 - content.length())) + "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
