/*
 * The page is prefilled from the intent when its views are bound. Send trims the text, builds a
 * message with ImDbHelper.buildIm, passes it to ImDbHelper.send and closes the page. Cancel only
 * closes it.
 */
package com.calnonia.plugin.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;

/**
 * Edits the text that voice input recognised ("KEY_CONTENT") before sending it to the chat it
 * came from: a person ("KEY_TOACCOUNT_ID") or a home ("KEY_HOME_ID").
 */
public class VoiceInputTextEditAct extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private long toAccountId;
    private long homeId;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_voice_input_text_edit;
    }

    @Override
    protected void bindViews(View contentView) {
        // A missing extra reads as 0, which the send step below treats as no home.
        toAccountId = getIntent().getLongExtra("KEY_TOACCOUNT_ID", 0L);
        homeId = getIntent().getLongExtra("KEY_HOME_ID", 0L);
        editText = (EditText) findViewById(R.id.voice_input_edit);
        String content = getIntent().getStringExtra("KEY_CONTENT");
        if (content != null) {
            editText.setText(content);
            // Places the cursor after the prefilled text so the user can keep typing.
            editText.setSelection(content.length());
        }
        findViewById(R.id.voice_input_send).setOnClickListener(this);
        findViewById(R.id.voice_input_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_input_send) {
            String text = editText.getText().toString().trim();
            // Text that is empty after trimming, such as only spaces, is refused with a toast, and
            // the page stays open.
            if (TextUtils.isEmpty(text)) {
                showToast("内容不能为空");
                return;
            }
            // A positive homeId sends to the home and passes 0 as the account. Otherwise it sends
            // to toAccountId, with homeId as read. For example, home 12 and account 34 give (0,
            // 12), while home 0 and account 34 give (34, 0).
            IM im = ImDbHelper.buildIm(homeId > 0 ? 0L : toAccountId, homeId, text, System.currentTimeMillis(), 0, 0, null);
            im.setSendToNet(true);
            ImDbHelper.send(this, im);
            finish();
        } else if (v.getId() == R.id.voice_input_cancel) {
            finish();
        }
    }
}
