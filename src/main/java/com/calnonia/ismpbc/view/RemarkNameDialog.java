/*
 * Builds a dialog in code with a title, a single-line field and cancel and confirm buttons.
 * setContact fills the field with the contact's current remark. Confirm trims the text and sends
 * it through AldeRioApi.setRemarkName; only on success is the contact updated, the Intent posted
 * on the default EventBus and the dialog closed. On failure the reason is toasted and the dialog
 * stays open with its text.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Edits the remark name the user gives a contact. The new name is sent to the server, kept on
 * the contact and announced with ACTION_UPDATE_PERSON_REMARK.
 */
public class RemarkNameDialog extends Dialog {

    /**
     * Action of the Intent posted on success; receivers read its "accountId" and "remark" extras.
     */
    public static final String ACTION_UPDATE_PERSON_REMARK = "com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK";

    private final EditText editText;
    private CloudContact contact;

    public RemarkNameDialog(Context context) {
        super(context);
        // 16dp in pixels; the buttons use half of it vertically.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("设置备注名");
        root.addView(title);
        editText = new EditText(context);
        // A single line keeps Enter from adding line breaks to the name.
        editText.setSingleLine(true);
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setPadding(pad, pad / 2, pad, pad / 2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    public void setContact(CloudContact contact) {
        this.contact = contact;
        // A null contact clears the field, and save then only closes the dialog.
        editText.setText(contact == null ? "" : contact.getRemark());
    }

    private void save() {
        if (contact == null) {
            dismiss();
            return;
        }
        // Trimmed, so "  abc " becomes "abc"; a blank field is sent as an empty string.
        final String remark = editText.getText().toString().trim();
        AldeRioApi.setRemarkName(contact.getAccountId(), remark, new GroupController.JsonCallback() {
            @Override
            public void onFailure(Object tag, String reason) {
                // The dialog is not dismissed on failure, so the user can retry with the same
                // text.
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The remark was captured when confirm was tapped, so later edits to the field do
                // not change what is stored.
                contact.setRemark(remark);
                Intent intent = new Intent(ACTION_UPDATE_PERSON_REMARK);
                intent.putExtra("accountId", contact.getAccountId());
                intent.putExtra("remark", remark);
                // The Intent is used as the event object on EventBus; only EventBus subscribers
                // receive it here.
                EventBus.getDefault().post(intent);
                dismiss();
            }
        });
    }
}
