/*
 * Picks a contact for a personal-card recommendation. readIntentArgs stores the receiving account,
 * the model being recommended and two mode flags, and loadContacts removes the receiving account
 * from the list. Tapping or selecting a row opens a RecommendDialog with a prefilled message.
 * Confirming the dialog either returns the chosen contact and message to the caller or posts two
 * event-bus intents, the card first and the message after a short delay, before closing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.util.KeyboardUtil;

public class SelectPersonToRecommendAct extends SelectContactListPublicAct {

    private AbsModel recommendModel;//推荐给这个人的对象
    private long targetAccountId;//接收对象的接受者aid
    private boolean returnResultOnly = false;//是否只作返回，不做发送人名片的动作
    /**
     * When this is true and recommendModel is a CloudContact, the dialog is built around the
     * tapped contact instead of recommendModel.
     */
    private boolean recommendToSelected = false;

    @Override
    protected String getTitleText() {
        return "选择联系人";
    }

    /**
     * 发送推荐的人名片
     */
    private void sendRecommendation(final CloudContact selectContact, final String leaveMsg, final RecommendDialog dialog) {
        KeyboardUtil.hideKeyboard(self, dialog.getEditText());

        // Result-only mode stops here: the caller receives the message and the contact, and no
        // event-bus intents are posted.
        if (returnResultOnly) {
            Intent data = new Intent();
            data.putExtra("KEY_LEAVE_MSG", leaveMsg);
            data.putExtra("KEY_CONTACT", selectContact);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // The card event carries the chosen contact and the receiving account id to listeners on
        // eventBus.
        Intent result = new Intent("SelectPersonToRecommendAct_INTENT_SEND_PERSON_CARD");
        result.putExtra("KEY_CONTACT", selectContact);
        result.putExtra("toAccountId", targetAccountId);
        eventBus.post(result);

        // The leave message is posted 200 ms after the card event, and only then is the dialog
        // dismissed and the screen finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("SelectPersonToRecommendAct_INTENT_SEND_LEAVE_MSG");
                intent.putExtra("KEY_LEAVE_MSG", leaveMsg);
                eventBus.post(intent);
                dialog.dismiss();
                finish();
            }
        }, 200);

    }

    @Override
    protected void loadContacts() {
        super.loadContacts();
        // Removes the first contact whose id matches the receiving account, so that account is not
        // offered in the list.
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact contact = contacts.get(i);
            if (contact.getAccountId() == targetAccountId) {
                contacts.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        // Switches the adapter to single selection on every row bind, then returns false without
        // touching the box.
        adapter.setSingleSelection(true);
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView nameView) {
        ContactHelper.highlightSearchKey(self, item, nameView, adapter.getSearchKey(), item.getName());
        return true;
    }

    @Override
    protected void onItemSelected(CloudContact item) {
        // Selecting a row behaves exactly like tapping it.
        onItemClick(item);
    }

    @Override
    protected void onItemClick(final CloudContact item) {
        // Both branches prefill the message with the recommend-friend prefix and a real name, and
        // both send the tapped item on confirm. They differ in whose contact the dialog shows and
        // whose name fills the prefix.
        if (recommendToSelected && recommendModel instanceof CloudContact) {
            final String leaveMsg = String.format("[推荐好友]%s", ((CloudContact) recommendModel).getRealName());
            final RecommendDialog dialog = new RecommendDialog(self, 0, item, leaveMsg, null);
            dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
                @Override
                public void onOk(String content) {
                    sendRecommendation(item, content, dialog);
                }
            });
            dialog.show();
        } else {
            final String leaveMsg = String.format("[推荐好友]%s", item.getRealName());
            final RecommendDialog dialog = new RecommendDialog(self, 0, recommendModel, leaveMsg, null);
            dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
                @Override
                public void onOk(String content) {
                    sendRecommendation(item, content, dialog);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void readIntentArgs(Bundle intentData) {
        super.readIntentArgs(intentData);
        // Missing keys fall back to id 0 and to false for both flags, which turns off result-only
        // mode and the selected-target mode.
        targetAccountId = intentData.getLong("KEY_EXTRA_1", 0L);
        intentData.getString("KEY_EXTRA_2");
        intentData.getString("KEY_EXTRA_3");
        recommendModel = (AbsModel) intentData.getSerializable("KEY_EXTRA_4");
        returnResultOnly = intentData.getBoolean("KEY_EXTRA_5");
        recommendToSelected = intentData.getBoolean("KEY_EXTRA_6");
    }

    @Override
    protected void setupTopbar(Topbar bar) {
        super.setupTopbar(bar);
        bar.setButtonsVisible(true, false, false);
    }
}
