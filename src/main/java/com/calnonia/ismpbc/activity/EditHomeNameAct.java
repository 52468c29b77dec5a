/*
 * Lets the user rename a home or group. The edit field starts with the name passed in, and the
 * top-bar finish button is enabled only while the trimmed text differs from that name. Saving
 * sends the new name through AldeRioApi.updateName; on success it updates the loaded AldeRioInfo,
 * saves the controller cache, notifies listeners and closes the screen. Leaving with unsaved
 * edits, by the top-left button or Back, first asks whether to save. The privacy value read in
 * readIntentArgs selects the title texts, whether an empty name is rejected, and where homeInfo
 * comes from.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class EditHomeNameAct extends BaseActivity {
    private TextView title1View;
    private TextView tipView;
    private Topbar topBar;
    private EditText editText;

    /**
     * Home id from the intent, used only to look up homeInfo.
     */
    private long homeId;
    /**
     * Name passed in by the caller; the edit field starts with it and every edit is compared
     * against it.
     */
    private String oriName;
    private AldeRioInfo homeInfo;
    /**
     * 0 selects the first set of texts, refuses an empty name and reads homeInfo from the cache.
     * Any other value uses the second set of texts and loads homeInfo through the controller.
     */
    private int privacy;

    /**
     * True while the trimmed text differs from oriName; it drives both the finish button and the
     * exit prompt.
     */
    private boolean nameChanged;

    private void setupTopbar() {
        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitle(privacy == 0 ? "客厅名称" : "群名称");
        topBar.setRightAreaText("完成", Topbar.POSITION_RIGHT);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                saveName(editText.getText().toString().trim());
            }

            @Override
            public void onLeftClick(View view) {
                confirmExit();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        // Starts disabled because the field begins with the unchanged name; the text watcher
        // enables it once the text differs.
        topBar.setRightAreaTextBtnClickable(false);

        if (privacy == 0) {
            title1View.setText("客厅名称");
            tipView.setText("客厅名称最多可设置16个字");
        } else {
            title1View.setText("群名称");
            tipView.setText("群名称最多可设置16个字");
        }
    }

    private void saveName(final String name) {
        // An empty trimmed name is refused only when privacy is 0; for other values an empty name
        // is sent to the server.
        if (TextUtils.isEmpty(name) && privacy == 0) {
            ToastUtil.showShortToast("客厅名称不能为空");
            return;
        }
        showWaiting();
        // The id comes from homeInfo, so loadHomeInfo must have set it by the time the user saves.
        AldeRioApi.updateName(homeInfo.getId(), name, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissTipDelayed();

                // The name is set on the shared model before saveCache, so the stored copy holds
                // the new name and listeners notified next read the update.
                homeInfo.setName(name);
                AldeRioController.saveCache();
                AldeRioController.getInstance().notifyGroupInfoUpdated(homeInfo.getId());
                finish();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                dismissTipDelayed();
                // The screen stays open on failure, so the user can retry or leave.
                ToastUtil.showToast(self, "" + errMsg);
            }
        });
    }

    private void confirmExit() {
        // With no change the screen closes at once. Otherwise "save" goes through saveName, which
        // closes only when the request succeeds.
        if (nameChanged) {
            new EditDialog.DialogBuilder(self)
                    .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            saveName(editText.getText().toString().trim());
                        }
                    })
                    .setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            finish();
                        }
                    })
                    .setMessage("将此次编辑内容保存？")
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    protected void bindViews(View v) {
        title1View = (TextView) findViewById(R.id.title_1);
        tipView = (TextView) findViewById(R.id.title_2);
        // Runs after the two title views are found, since setupTopbar writes to them. Its
        // listeners read editText only when clicked, so finding editText afterwards works.
        setupTopbar();
        editText = (EditText) findViewById(R.id.edit_text);
        // Set before the watcher is attached, so this initial text fires no change and nameChanged
        // stays false.
        editText.setText(oriName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString().trim();
                // A null oriName never equals the text, so in that case any content, even empty,
                // counts as a change.
                if (newName.equals(oriName)) {
                    nameChanged = false;
                } else {
                    nameChanged = true;
                }
                topBar.setRightAreaTextBtnClickable(nameChanged);
            }
        });
    }

    @Override
    public void finish() {
        // Every path that closes the screen, including a successful save and both exit-dialog
        // buttons, passes through here and hides the keyboard first.
        KeyboardUtil.hideKeyboard(self, editText);
        super.finish();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_home_name;
    }

    @Override
    protected void readIntentArgs(Bundle bd) {
        oriName = bd.getString("KEY_ORI_NAME");
        homeId = bd.getLong("KEY_HOME_ID");
        privacy = bd.getInt("KEY_HOME_PRIVACY");
        // Runs after homeId and privacy are read, since it needs both.
        loadHomeInfo();
    }

    /**
     * For privacy 0, homeInfo is read at once from AldeRioCache. Otherwise it is set when the
     * controller calls back, and a failed load closes the screen.
     */
    protected void loadHomeInfo() {
        if (privacy == 0) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            return;
        }
        AldeRioController.getInstance().getInfo(homeId, new AldeRioController.InfoCallback() {
            @Override
            public void onInfoLoaded(AldeRioInfo info) {
                homeInfo = info;
            }

            @Override
            public void onFailure() {
                ToastUtil.showToast(self, "获取群聊信息失败");
                forceFinish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back follows the same unsaved-changes check as the top-left button.
        confirmExit();
    }
}
