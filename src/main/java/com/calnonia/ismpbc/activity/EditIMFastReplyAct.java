/*
 * Edits one quick-reply text kept in shared preferences. The field is filled with the saved text,
 * a counter shows how many of 30 characters remain, and the finish button is enabled only while
 * the text differs from the saved value. Finish writes the text as typed and closes; the left
 * button closes without writing.
 */
package com.calnonia.ismpbc.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.FastReplyBottomIMBar;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SharedPrefUtils;

public class EditIMFastReplyAct extends BaseActivity {
    private Topbar topBar;
    private EditText editText;
    private TextView leftNumView;

    /**
     * Value last read from preferences; an empty string when nothing has been saved.
     */
    private String savedReply = "";

    private FastReplyBottomIMBar bottomBar;

    private void updateSaveButton() {
        String newMsg = editText.getText().toString();
        if (newMsg.equals(savedReply)) {
            // Text equal to the saved reply has nothing new to store, so the button is turned off.
            topBar.setRightAreaTextBtnClickable(false);
        } else {
            topBar.setRightAreaTextBtnClickable(true);
        }
    }

    private void setupTopbar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitle("设置快捷回复");
        topBar.setRightAreaText("完成", Topbar.POSITION_RIGHT);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                // Stored without trimming, so leading and trailing spaces are kept.
                SharedPrefUtils.putStringPref(self, "SP_FAST_REPLY", "KEY_FAST_REPLY", editText.getText().toString());
                KeyboardUtil.hideKeyboard(self, editText);
                finish();
            }

            @Override
            public void onLeftClick(View view) {
                KeyboardUtil.hideKeyboard(self, editText);
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    protected void bindViews(View v) {
        setupTopbar();
        editText = findViewById(R.id.edit_text);
        bottomBar = findViewById(R.id.bottom);
        // Hands the edit field to the bottom bar so the bar works on the same input.
        bottomBar.setInputEditText(editText);
        leftNumView = findViewById(R.id.left_num);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // characters left out of 30
                int leftNum = 30 - (TextUtils.isEmpty(s) ? 0 : s.length());
                // Clamped so longer text shows 0 rather than a negative number; 35 characters
                // gives 30 - 35 = -5, shown as 0.
                leftNum = Math.max(0, leftNum);
                leftNumView.setText("" + leftNum);
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Read after the watcher is attached and before setText, so the change event fills the
        // counter and compares against the loaded value. For example, a saved "hi" shows 28 and
        // leaves the button off.
        savedReply = SharedPrefUtils.getStringPrefOrDefault(self, "SP_FAST_REPLY", "KEY_FAST_REPLY", "");
        editText.setText(savedReply);

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_im_fast_reply;
    }

    @Override
    public void finish() {
        super.finish();
        KeyboardUtil.hideKeyboard(this, editText);
    }
}
