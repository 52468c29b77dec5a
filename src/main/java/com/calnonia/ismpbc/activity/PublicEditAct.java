/*
 * Reads the field's settings from the intent extras, sets up the top bar and the editor, and keeps
 * a character counter in step with the text. The length filter and the text watcher are both in
 * place before the original text is set, so that text is cut to the cap and counted like typed
 * input. Done passes the trimmed text, the edit type and the home id to the controller; back, or a
 * missing edit type, just closes.
 */
package com.calnonia.ismpbc.activity;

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
import com.calnonia.ismpbc.util.PublicEditController;

/**
 * A plain text editor for one field of a circle (its name or introduction, "BUNDLE_KEY_ENUM_TYPE").
 * The text starts as "BUNDLE_KEY_ORI_CONTENT", is capped at "BUNDLE_KEY_LIMIT_COUNT" characters
 * (0 for no cap) and may be kept to one line. Done hands the text to PublicEditController, which
 * saves an introduction or returns a name to the caller.
 */
public class PublicEditAct extends BaseActivity {
    private PublicEditController.EditType editType;
    private long homeId;
    private int limitCount;
    private String oriContent;
    private String topbarTitle;
    private boolean singleLine;

    private EditText contentEdit;
    private TextView countText;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_public_edit;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        // Without extras every field keeps its default: no edit type, home id 0, no cap,
        // multi-line, and no original text or title.
        if (extras != null) {
            editType = (PublicEditController.EditType) extras.getSerializable("BUNDLE_KEY_ENUM_TYPE");
            homeId = extras.getLong("BUNDLE_KEY_HOME_ID");
            limitCount = extras.getInt("BUNDLE_KEY_LIMIT_COUNT");
            oriContent = extras.getString("BUNDLE_KEY_ORI_CONTENT");
            topbarTitle = extras.getString("BUNDLE_KEY_TOPBAR_TITLE");
            singleLine = extras.getBoolean("BUNDLE_KEY_SINGLE_LINE_MODE");
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        contentEdit = findView(R.id.et_content);
        countText = findView(R.id.tv_count);

        topbar.setTitleWithButtons(topbarTitle == null ? "" : topbarTitle, true, false, true);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // With no edit type there is nothing to save, so Done only closes the screen.
                if (editType == null) {
                    finish();
                    return;
                }
                // Spaces are trimmed only here, so the counter can show more characters than are
                // handed on.
                PublicEditController.getInstance().updateCircleInfo(self, contentEdit.getText().toString().trim(), editType, homeId);
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });

        contentEdit.setSingleLine(singleLine);
        // A cap of 0 or below adds no filter, so the length is unlimited.
        if (limitCount > 0) {
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitCount)});
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // setText passes through the length filter, so an original longer than the cap is cut; the
        // cursor goes to the end of the text actually shown, e.g. 20 for a 25-character original
        // under a cap of 20.
        if (oriContent != null) {
            contentEdit.setText(oriContent);
            contentEdit.setSelection(contentEdit.getText().length());
        }
        // Needed when there is no original text, since then no change fires the watcher and the
        // counter would stay unset.
        updateCount();
    }

    /**
     * Shows the current length over the cap, e.g. "12/30"; with no cap the counter is hidden.
     */
    private void updateCount() {
        if (limitCount > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(contentEdit.getText().length() + "/" + limitCount);
        } else {
            countText.setVisibility(View.GONE);
        }
    }
}
