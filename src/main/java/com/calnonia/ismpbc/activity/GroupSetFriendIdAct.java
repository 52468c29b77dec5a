/*
 * Lets the user set their own social ID. It loads the cached contact and pre-fills the box with
 * the current ID. The Done button is greyed while the text equals that ID, and a clear icon shows
 * while the box is not empty. Done runs a chain of checks, then asks for confirmation, and only
 * then calls the server. On success the contact is updated and saved and the new ID is returned as
 * the activity result; on failure the box goes back to the old ID.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import compat.ColorUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GroupSetFriendIdAct extends BaseActivity {

    private Topbar topbar;
    private ImageView headImage;
    private TextView nameText;
    private TextView idText;
    private EditText idEdit;
    private ImageView deleteIdImage;

    /**
     * Read once in initData; the Done checks, the text watcher and both save callbacks all use
     * this same reference.
     */
    private CloudContact contact;
    private String socialId;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_set_friend_id;
    }

    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    private void bindViews() {
        topbar = (Topbar) this.findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        headImage = (ImageView) this.findView(R.id.iv_head);
        nameText = (TextView) this.findView(R.id.tv_name);
        idText = (TextView) this.findView(R.id.tv_id);
        idEdit = (EditText) this.findView(R.id.et_id);
        deleteIdImage = (ImageView) this.findView(R.id.iv_delete_id);
    }

    private void initData() {
        contact = GroupApplication.getInstance2().getContact2();

        topbar.setTitle("设置云朵号");
        topbar.setButtonTexts("", "", "完成");
        topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_999999));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            // Checks stop at the first failure: empty input, then an unchanged ID (which returns
            // silently with no toast), then the pattern, then the yearly limit. The change is
            // refused when DateUtil.isSameYear puts the last ID change time and now in the same
            // year.
            @Override
            public void onRightClick(View v) {
                socialId = idEdit.getText().toString().trim();
                if (StringUtil.isEmpty(socialId)) {
                    showToast("请输入好友ID");
                    return;
                }

                if (socialId.equals(contact.getSocialId())) {
                    return;
                }

                if (!isSocialIdValid(socialId)) {
                    showToast("好友ID不符合格式");
                    return;
                }

                if (DateUtil.isSameYear(contact.getSocialUpdateTime(), System.currentTimeMillis())) {
                    showToast("同一年只能修改一次");
                    return;
                }

                showConfirmDialog(socialId);
            }

            @Override
            public void onExtraClick(View v) {

            }
        });

        ImageLoader2.getInstance().loadImage(self, headImage, contact.getLogo());
        nameText.setText(contact.getName());
        // With no ID yet, the current-ID line is hidden and the box starts empty. Otherwise the
        // cursor is placed after the pre-filled ID.
        if (StringUtil.isNotEmpty(contact.getSocialId())) {
            idText.setVisibility(View.VISIBLE);
            idEdit.setText(contact.getSocialId());
            idEdit.setSelection(contact.getSocialId().length());

            idText.setText("云朵号：" + contact.getSocialId());
        } else {
            idText.setVisibility(View.GONE);
        }

        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Greys Done while the text equals the current ID, where pressing it does nothing,
              // and darkens it otherwise. The clear icon shows only for non-empty text.
              if(s.toString().equals(contact.getSocialId())) {
                  topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_999999));
              } else {
                  topbar.getButton3().setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_222222));
              }
                if(StringUtil.isNotEmpty(s.toString())) {
                    deleteIdImage.setVisibility(View.VISIBLE);
                } else {
                    deleteIdImage.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteIdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.setText("");
            }
        });
    }

    /**
     * Cancel only dismisses the dialog. OK calls saveSocialId with the ID that already passed
     * every check.
     */
    private void showConfirmDialog(final String socialId) {
            EditDialog.DialogBuilder dialogBuilder = new EditDialog.DialogBuilder(self)
                    .setTitle("确定好友ID")
                    .setMessage("确定将好友ID设置为" + socialId + "？确定后将不可修改").setOkTextColor(R.color.blackzi)
                    .setOkButton("确定", new EditDialog.DialogBuilder.OnButtonClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, View clickView) {
                            saveSocialId(socialId);
                        }
                    })
                    .setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, View clickView) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.create().show();
    }

    private void saveSocialId(final String socialId) {
        showWaiting();
        // The waiting tip covers the request, and both callbacks dismiss it.
        AldeRioApi.updateSocialId(socialId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissTipDelayed();
                showToast("设置好友ID成功");
                // The new ID and the change time are stored on the cached contact and saved
                // asynchronously. The caller receives the new ID under "socialId".
                contact.setSocialId(socialId);
                contact.setUpdateSocialIdTime(System.currentTimeMillis());
                BaseApplication.getInstance().updateContactAsync(contact);
                Intent intent = new Intent();
                intent.putExtra("socialId", socialId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Object o, String message) {
                // Resets the box to the stored ID with the cursor at the end, and keeps the screen
                // open so the user can try again.
                idEdit.setText(contact.getSocialId());
                idEdit.setSelection(idEdit.getText().length());
                dismissTipDelayed();
                showToast(message);
            }
        });
    }

    // 以字母开头，共6到20位字母、数字、下划线或减号
    private boolean isSocialIdValid(String socialId) {
        // A null ID returns false before the pattern is compiled.
        if (socialId == null) {
            return false;
        }
        // For example, "a_1234" (6 characters) and "User-2024" pass. "1abcde" fails on its first
        // character, and "abcde" is one character short.
        String regex = "^[a-zA-Z][a-zA-Z0-9_-]{5,19}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(socialId);
        return matcher.matches();
    }
}
