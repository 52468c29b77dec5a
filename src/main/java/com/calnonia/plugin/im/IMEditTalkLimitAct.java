/*
 * Shows and changes two chat restrictions for one group: a message frequency limit in seconds and
 * a silence-all flag. The group id comes from intent arguments and the group from
 * ChatGroupManager. Current values are read from per-user ChatSettings under keys built from the
 * group id with CacheKeys.buildKey. Each change goes to RoomApi first, and only a successful reply
 * writes the value to ChatSettings and redraws from there. The screen therefore shows the stored
 * value rather than the requested one.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.util.KeyboardUtil;
import app.account.BaseApplication;
import app.res2.IdRes;
import app.res2.LayoutIds;
import settings.CacheKeys;
import settings.ChatSettings;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class IMEditTalkLimitAct extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before super.onCreate; bindViews stores its views here.
     */
    private ViewHolder viewMapper;
    private ChatSettings chatSettings;
    private ChatGroup group;
    private long groupId;
    /**
     * Replaced each time showFrequencyDialog builds a dialog; the OK, cancel and Done handlers all
     * read it.
     */
    private EditText frequencyInput;

    @Override
    protected void bindViews(View mContentView) {
        // Key 0 is the frequency row and 1 its label; 2 is the silence-all row, 3 its checkbox and
        // 4 its description.
        viewMapper.putView(findView(IdRes.talk_limit_frame), 0);
        viewMapper.putView(findView(IdRes.talk_limit_type), 1);
        viewMapper.putView(findView(IdRes.silent_all_frame), 2);
        viewMapper.putView(findView(IdRes.checkbox_silent_all), 3);
        viewMapper.putView(findView(IdRes.silent_all_desc), 4);
        viewMapper.findView(0).setOnClickListener(this);
        viewMapper.findView(2).setOnClickListener(this);
        initTopbar();
        refreshAll();
    }

    // Returns -1 for empty input and -2 for anything that is not a number from 0 to 60.
    private int parseFrequency(String input) {
        try {
            if (TextUtils.isEmpty(input)) {
                return -1;
            }
            // "45" returns 45 and "75" returns -2. Text too long for an int throws
            // NumberFormatException, which is caught and also yields -2.
            int p = Integer.parseInt(input);
            if (p < 0 || p > 60) {
                return -2;
            }
            return p;
        } catch (Exception e) {
        }
        return -2;
    }

    private void submitFrequencyInput(EditText editText) {
        String input = editText.getEditableText().toString();
        int p = parseFrequency(input);
        // The keyboard is hidden whatever the result. An empty input (-1) submits nothing and
        // shows no message.
        KeyboardUtil.hideKeyboard(self, editText);
        if (p == -2) {
            ToastUtil.showToast(self, "输入格式错误");
        } else if (p != -1) {
            updateFrequency(p);
        }
    }

    private void showFrequencyDialog() {
        final EditDialog dialog = new EditDialog.DialogBuilder(self).setEditable(true).setMessage("设置发言频率").setOkButton(
                new EditDialog.DialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        submitFrequencyInput(frequencyInput);
                    }
                }).setCancelButton(new EditDialog.DialogBuilder.OnButtonClickListener() {

            @Override
            public void onClick(DialogInterface dialog, View v) {
                KeyboardUtil.hideKeyboard(self, frequencyInput);
            }
        }).create();
        frequencyInput = dialog.getEditText();
        // The number input type with the default digits listener accepts plain digits only, so no
        // minus sign can be typed. Values above 60 are still rejected by parseFrequency.
        frequencyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        frequencyInput.setKeyListener(DigitsKeyListener.getInstance());
        frequencyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key both submits and closes the dialog, returning true to consume the
                // action. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitFrequencyInput(frequencyInput);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        frequencyInput.setHint("0~60秒间的数字");
        dialog.show();

        // Focus and the keyboard are requested only after show, when the dialog's edit text is on
        // screen.
        frequencyInput.setFocusable(true);
        frequencyInput.setFocusableInTouchMode(true);
        frequencyInput.requestFocus();
        KeyboardUtil.showKeyboard(this, frequencyInput, 200L);
    }

    private void refreshSilentAll() {
        String key = CacheKeys.buildKey(group.getId(), "KEY_GROUP_DISABLE_CHAT");
        // The status defaults to 2 when nothing is stored. GroupJoinOptions.getApprovalEnabled
        // turns it into the checkbox state.
        int status = chatSettings.getValue(key, Integer.class, 2);
        CheckBox checkBox = viewMapper.findViewOfType(3, CheckBox.class);
        boolean allwoFlag = GroupJoinOptions.getApprovalEnabled(status);
        checkBox.setChecked(allwoFlag);
        // The silence-all row and its description are visible only when the current user's admin
        // flag for this group is 2; otherwise both are gone.
        if (group.getMemberAdminFlag(BaseApplication.getInstance().getUserId()) == 2) {
            viewMapper.findView(2).setVisibility(View.VISIBLE);
            viewMapper.findView(4).setVisibility(View.VISIBLE);
        } else {
            viewMapper.findView(2).setVisibility(View.GONE);
            viewMapper.findView(4).setVisibility(View.GONE);
        }
    }

    private void refreshFrequency() {
        String key = CacheKeys.buildKey(group.getId(), "KEY_GROUP_CHAT_FREQUENCY");
        // The frequency defaults to 0. A value of 60 gives the one-minute label and 1 to 59 a
        // seconds label, so 45 shows "45秒". Zero or anything else shows the unrestricted label.
        int frequency = chatSettings.getValue(key, Integer.class, 0);

        String freq = "不限制";
        if (frequency == 60) {
            freq = "1分钟";
        } else if (frequency > 0 && frequency < 60) {
            freq = frequency + "秒";
        }
        TextView freqView = viewMapper.findTextView(1);
        freqView.setText(freq);
    }

    private void initTopbar() {
        final Topbar topbar = (Topbar) findView(IdRes.topbar);
        viewMapper.putView(topbar, 1000);
        topbar.setTitleConfig("群内发言限制", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    private void loadGroup() {
        group = ChatGroupManager.getInstance().getGroupWithCallback(BaseApplication.getInstance().getUserId(), groupId, 0,
                false, null);
        // A null group closes the screen with a toast, and refreshAll checks for it.
        if (group == null) {
            ToastUtil.showToast(self, "该群不存在");
            finish();
        }
    }

    private void saveSilentAll(int status) {
        String key = CacheKeys.buildKey(group.getId(), "KEY_GROUP_DISABLE_CHAT");
        chatSettings.putValue(self, key, status);
    }

    private void saveFrequency(int frequency) {
        String key = CacheKeys.buildKey(group.getId(), "KEY_GROUP_CHAT_FREQUENCY");
        chatSettings.putValue(self, key, frequency);
    }

    private void refreshAll() {
        if (group == null) {
            return;
        }
        refreshFrequency();
        refreshSilentAll();
    }

    private void updateFrequency(final int freq) {
        // On success the value is saved and the label redrawn from ChatSettings. On failure the
        // server message is shown and nothing is stored.
        RoomApi.changeChatRestriction(group.getId(), freq, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String message) {
                dismissTipDelayed();
                ToastUtil.showToast(self, "" + message);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject json) {
                dismissTipDelayed();
                saveFrequency(freq);
                refreshFrequency();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == viewMapper.findView(0)) {
            String[] labels = new String[]{"不限制", "5秒", "10秒", "30秒", "1分钟", "自定义"};
            ListMenuDialog menu = new ListMenuDialog(self, labels);
            // Labels and this array share indexes 0 to 4 in seconds, so position 3 sends 30.
            // Position 5, the last label, has no entry here and opens the custom dialog instead.
            final int[] frequencys = {0, 5, 10, 30, 60};
            menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 5) {
                        // 自定义选项
                        showFrequencyDialog();
                    } else {
                        updateFrequency(frequencys[position]);
                    }
                }
            });
            menu.showAtBottom();
        }
        if (v == viewMapper.findView(2)) {
            final CheckBox checkBox = viewMapper.findViewOfType(3, CheckBox.class);
            // The checkbox flips before the request so the status code is built from the new
            // state. If the server refuses, refreshSilentAll restores the box from the stored
            // value.
            checkBox.setChecked(!checkBox.isChecked());
            final int status = GroupJoinOptions.toStatusCode(checkBox.isChecked());
            showWaiting();
            RoomApi.changeDisableChatFlag(group.getId(), status, new RoomApi.JsonCallback() {

                @Override
                public void onFailure(Object taskId, String message) {
                    dismissTipDelayed();
                    refreshSilentAll();
                    ToastUtil.showToast(self, "" + message);
                }

                @Override
                public void onSuccess(Object taskId, JSONObject json) {
                    dismissTipDelayed();
                    saveSilentAll(status);
                    refreshSilentAll();
                }
            });
        }
    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_im_edit_talk_limit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        viewMapper = new ViewHolder();
        // Settings are per user, keyed by the current user id.
        chatSettings = ChatSettings.getInstance(this, BaseApplication.getInstance().getUserId());
        super.onCreate(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        groupId = args.getLong("ARG_GROUP_ID");
        loadGroup();
    }
}
