/*
 * Per-contact settings screen for a CloudContact that readIntentArgs loads from the account cache
 * by accountId. Each switch change is sent to the server through an AldeRioApi flag update. A
 * SettingUpdateCallback then writes the new flag into the same contact object on success, or flips
 * the switch back on failure. Many switches show the inverse of a server flag, so checked means
 * flag 0, and some flags are shared by a direct switch in the stranger frame and an inverted one
 * in the friend frame. CheckBoxLinkController couples pairs of switches. The screen also opens the
 * remark editor, deletes the friend along with local chat data, and rereads the contact when a
 * remark-update event arrives.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CheckBoxLinkController;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 更多设置
 */
public class CloudContactMoreSettingAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {

    private long accountId;
    /**
     * The cached contact that every switch reads from and every successful update writes to. If it
     * is missing, the screen is force-finished.
     */
    private CloudContact contact;

    private View batchImFrame;
    private CusSettingBar strangerNoSeeSwitch;
    private CusSettingBar notReceiveBatchIm;
    private CusSettingBar specialNotifyBatchIm;
    private View strangerFrame;
    private View friendFrame;
    private View deleteFriendFrame;
    /**
     * Holds the switch-pair rules built in linkCheckBoxes. onCheckChanged consults it on every
     * change.
     */
    private CheckBoxLinkController linkController;

    /**
     * These eight bars are all inverted: checked sends and stores flag value 0, unchecked sends 1.
     */
    private CusSettingBar dontSeeWhoBar;
    private CusSettingBar dontSeeWhosMoreBar;
    private CusSettingBar notAllowSeeMeBar;
    private CusSettingBar notAllowSeeMyMoreBar;
    private CusSettingBar dontLetMyMoreSeeWhoBar;
    private CusSettingBar dontLetMyMoreSeeWhosMoreBar;
    private CusSettingBar notAllowWhosMoreSeeMeBar;
    private CusSettingBar notAllowWhosMoreSeeMyMoreBar;

    private CusSettingBar remarkBar;
    private CusSettingBar oftenFriendBar;
    private CusSettingBar notAllowAddTagBar;//不允许贴标签

    /**
     * Direct view of the same flag that notAllowSeeMeBar shows inverted.
     */
    private CusSettingBar strangerNotAllowSeeMe;


    @Override
    public void afterContentSet() {
        // Registration is paired with the unregister in onActivityDestroyed. It lets
        // onEventMainThread receive remark updates.
        eventBus.register(this);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // A missing extra gives id 0. Whatever the id, a cache miss finishes the screen,
            // because every handler dereferences contact.
            accountId = bundle.getLong("accountId", 0);
            contact = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, accountId);
            if (contact == null) {
                forceFinish();
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_cloud_contact_more_setting;
    }


    private void initTopbar() {
        final Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setupTitle("设置", 0, null);
    }

    @Override
    protected void bindViews(View rootView) {
        // All bars must be looked up before linkCheckBoxes, which reads their checkboxes.
        // refreshSettings runs last so the switches start from the contact's stored flags.
        initTopbar();

        deleteFriendFrame = findViewById(R.id.delete_friend_frame);
        deleteFriendFrame.setOnClickListener(this);


        dontSeeWhoBar = findViewById(R.id.dontSeeWhoBar);
        dontSeeWhosMoreBar = findViewById(R.id.dontSeeWhosMoreBar);
        notAllowSeeMeBar = findViewById(R.id.notAllowSeeMeBar);
        notAllowSeeMyMoreBar = findViewById(R.id.notAllowSeeMyMoreBar);
        dontLetMyMoreSeeWhoBar = findViewById(R.id.dontLetMyMoreSeeWhoBar);
        dontLetMyMoreSeeWhosMoreBar = findViewById(R.id.dontLetMyMoreSeeWhosMoreBar);
        notAllowWhosMoreSeeMeBar = findViewById(R.id.notAllowWhosMoreSeeMeBar);
        notAllowWhosMoreSeeMyMoreBar = findViewById(R.id.notAllowWhosMoreSeeMyMoreBar);

        remarkBar = findViewById(R.id.friend_remark_and_tag);
        oftenFriendBar = findViewById(R.id.add_often_friend);
        notAllowAddTagBar = findViewById(R.id.notAllowAddTagBar);


        strangerNoSeeSwitch = findViewById(R.id.stranger_no_see_ta);
        strangerNotAllowSeeMe = findViewById(R.id.stranger_not_allow_see_me);


        batchImFrame = findViewById(R.id.batch_im_frame);
        notReceiveBatchIm = findViewById(R.id.not_receive_batch_im);
        specialNotifyBatchIm = findViewById(R.id.special_notify_batch_im);
        strangerFrame = findViewById(R.id.stranger_frame);
        friendFrame = findViewById(R.id.friend_frame);

        dontSeeWhoBar.setCheckBoxStateChangeListener(this);
        dontSeeWhosMoreBar.setCheckBoxStateChangeListener(this);
        notAllowSeeMeBar.setCheckBoxStateChangeListener(this);
        notAllowSeeMyMoreBar.setCheckBoxStateChangeListener(this);
        dontLetMyMoreSeeWhoBar.setCheckBoxStateChangeListener(this);
        dontLetMyMoreSeeWhosMoreBar.setCheckBoxStateChangeListener(this);
        notAllowWhosMoreSeeMeBar.setCheckBoxStateChangeListener(this);
        notAllowWhosMoreSeeMyMoreBar.setCheckBoxStateChangeListener(this);


        // The remark bar is handled as a click that opens the editor, not as a checkbox.
        remarkBar.setOnClickListener(this);
        oftenFriendBar.setCheckBoxStateChangeListener(this);
        notAllowAddTagBar.setCheckBoxStateChangeListener(this);
        strangerNoSeeSwitch.setCheckBoxStateChangeListener(this);
        strangerNotAllowSeeMe.setCheckBoxStateChangeListener(this);

        notReceiveBatchIm.setCheckBoxStateChangeListener(this);
        specialNotifyBatchIm.setCheckBoxStateChangeListener(this);


        linkCheckBoxes();
        // Runs only here, so friend/stranger visibility is not recomputed when a remark event
        // refreshes the switches.
        updateFriendFrames();
        refreshSettings();
    }


    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onCheckChanged(CusSettingBar view, SwitchButton button, boolean checked) {
        // Applies the link rules for the changed box before any request is sent.
        linkController.syncState(button, checked ? CheckBoxLinkController.LinkOperation.ON : CheckBoxLinkController.LinkOperation.OFF);
        // A fresh callback per change captures this bar and value, so overlapping requests each
        // revert or store their own switch.
        SettingUpdateCallback callback = new SettingUpdateCallback();
        callback.setBar(view);
        callback.setChecked(checked);

        // Each bar is matched by identity, so one change triggers at most one request.
        // Stranger-frame and batch switches send checked as 1. Friend-frame bars send the inverse.
        // For example, checking dontSeeWhoBar sends no-see flag 0, while checking
        // strangerNoSeeSwitch sends 1 for that same flag.
        if (view == notReceiveBatchIm) {
            AldeRioApi.updateUnReceiveBatchImFlag(contact.getAccountId(), checked ? 1 : 0, callback);
        }

        if (view == specialNotifyBatchIm) {
            AldeRioApi.updateNotifyBatchImFlag(contact.getAccountId(), checked ? 1 : 0, callback);
        }
        if (view == strangerNoSeeSwitch) {
            AldeRioApi.updateNoSeeRmsgFlag(contact.getAccountId(), checked ? 1 : 0, callback);
        }
        if (view == strangerNotAllowSeeMe) {
            AldeRioApi.updateBeDisShowRmsgFlag(contact.getAccountId(), checked ? 1 : 0, callback);
        }
        if (view == dontSeeWhoBar) {
            AldeRioApi.updateNoSeeRmsgFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == notAllowAddTagBar) {
            AldeRioApi.updateNoStickerFlag(contact.getAccountId(), checked ? 1 : 0, callback);
        }
        if (view == dontSeeWhosMoreBar) {
            AldeRioApi.updateNoSeeMoreRmsgFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == notAllowSeeMeBar) {
            AldeRioApi.updateBeDisShowRmsgFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == notAllowSeeMyMoreBar) {
            AldeRioApi.updateBeDisShowMoreRmsgFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == dontLetMyMoreSeeWhoBar) {
            AldeRioApi.updateNoSeeRmsgToMoreFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == dontLetMyMoreSeeWhosMoreBar) {
            AldeRioApi.updateNoSeeMoreRmsgToMoreFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == notAllowWhosMoreSeeMeBar) {
            AldeRioApi.updateBeDisShowRmsgToMoreFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == notAllowWhosMoreSeeMyMoreBar) {
            AldeRioApi.updateBeDisShowMoreRmsgToMoreFlag(contact.getAccountId(), checked ? 0 : 1, callback);
        }
        if (view == oftenFriendBar) {
            // This is the only update that sends the boolean itself rather than a 0/1 value.
            AldeRioApi.updateOftenFriendFlag(contact.getAccountId(), checked, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // Both checks run on every click, but a view can only match one.
        if (v == remarkBar) {
            WidgetUtil.openRemark(self, contact);
        }
        if (v == deleteFriendFrame) {
            showDeleteFriendDialog();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        final String action = intent.getAction();
        if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
            refreshSettings();
        }
    }

    /**
     * Direct switches are on when their flag is 1, and inverted bars are on when their flag is 0.
     * For example, no-see flag 1 turns strangerNoSeeSwitch on and dontSeeWhoBar off. A value other
     * than 0 or 1 leaves both off.
     */
    private void refreshSettings() {
        oftenFriendBar.setCheckBoxState(contact.getOftenFriendFlag() == 1);//常用好友
        remarkBar.setTailText(contact.getRemark());//备注和标签

        // The batch message section is shown only when getMinDepth(0) returns 1.
        batchImFrame.setVisibility(contact.getMinDepth(0) == 1 ? View.VISIBLE : View.GONE);
        notReceiveBatchIm.setCheckBoxState(contact.getUnReceiveBatchImFlag() == 1);
        specialNotifyBatchIm.setCheckBoxState(contact.getNotifiBatchImFlag() == 1);
        strangerNoSeeSwitch.setCheckBoxState(contact.getNoSeeRmsgFlag() == 1);

        dontSeeWhoBar.setCheckBoxState(contact.getNoSeeRmsgFlag() == 0);
        dontSeeWhosMoreBar.setCheckBoxState(contact.getNoSeeMoreRmsgFlag() == 0);
        notAllowAddTagBar.setCheckBoxState(contact.getNoStickerFlag() == 1);//不允许贴标签
        dontLetMyMoreSeeWhoBar.setCheckBoxState(contact.getNoSeeRmsgToMoreFlag() == 0);
        dontLetMyMoreSeeWhosMoreBar.setCheckBoxState(contact.getNoSeeMoreRmsgToMoreFlag() == 0);

        strangerNotAllowSeeMe.setCheckBoxState(contact.getBeDisShowRmsgFlag() == 1);//不让陌生人看我
        notAllowSeeMeBar.setCheckBoxState(contact.getBeDisShowRmsgFlag() == 0);
        notAllowSeeMyMoreBar.setCheckBoxState(contact.getBeDisShowMoreRmsgFlag() == 0);
        notAllowWhosMoreSeeMeBar.setCheckBoxState(contact.getBeDisShowRmsgToMoreFlag() == 0);
        notAllowWhosMoreSeeMyMoreBar.setCheckBoxState(contact.getBeDisShowMoreRmsgToMoreFlag() == 0);
    }

    /**
     * friendFlag 1 shows the friend frame and the delete row and hides the stranger frame. Any
     * other value does the reverse.
     */
    private void updateFriendFrames() {
        boolean isForeverFriend = contact.getFriendFlag() == 1;
        if (isForeverFriend) {
            friendFrame.setVisibility(View.VISIBLE);
            strangerFrame.setVisibility(View.GONE);
            deleteFriendFrame.setVisibility(View.VISIBLE);
        } else {
            friendFrame.setVisibility(View.GONE);
            strangerFrame.setVisibility(View.VISIBLE);
            deleteFriendFrame.setVisibility(View.GONE);
        }
    }


    /**
     * 关联checkbox
     */
    private void linkCheckBoxes() {
        // Each link pairs a source checkbox and operation with a target checkbox, an operation and
        // the target's bar. The two batch-message pairs join ON of one with OFF of the other. In
        // each of the other three pairs, OFF on the first bar is paired with OFF on its "More"
        // partner, and ON on the "More" bar is paired with ON on the first bar.
        linkController = CheckBoxLinkController.create()
                .link(notReceiveBatchIm.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        specialNotifyBatchIm.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        specialNotifyBatchIm)
                .link(specialNotifyBatchIm.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        notReceiveBatchIm.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        notReceiveBatchIm)
                .link(notAllowSeeMeBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        notAllowSeeMyMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        notAllowSeeMyMoreBar)
                .link(notAllowSeeMyMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        notAllowSeeMeBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        notAllowSeeMeBar)

                .link(dontLetMyMoreSeeWhoBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        dontLetMyMoreSeeWhosMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        dontLetMyMoreSeeWhosMoreBar)
                .link(dontLetMyMoreSeeWhosMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        dontLetMyMoreSeeWhoBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        dontLetMyMoreSeeWhoBar)


                .link(notAllowWhosMoreSeeMeBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        notAllowWhosMoreSeeMyMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.OFF,
                        notAllowWhosMoreSeeMyMoreBar)
                .link(notAllowWhosMoreSeeMyMoreBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        notAllowWhosMoreSeeMeBar.getCheckBox(),
                        CheckBoxLinkController.LinkOperation.ON,
                        notAllowWhosMoreSeeMeBar);
    }


    /**
     * 删除好友提示
     */
    private void showDeleteFriendDialog() {
        // On confirmation, the friend is deleted on the server. A failure only shows the server
        // message.
        EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(self)
                .setMessage("确认删除好友？")
                .setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        AldeRioApi.deleteFriend(contact.getAccountId() + "", new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String msg) {
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject rs) {
                                // The delete broadcast goes out first. Local history, messages,
                                // the conversation and unread counts for this account are then
                                // cleared before friend and follow data are refreshed.
                                Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_FRIEND");
                                intent.putExtra("aid", contact.getAccountId());
                                eventBus.post(intent);

                                ChatHistoryManager.getInstance().clearHistory(contact.getAccountId(), null);
                                ImDbHelper.deleteMessages(self, contact.getAccountId(), 1);
                                ImDbHelper.deleteConversation(self, contact.getAccountId());
                                GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, contact.getAccountId(), 0L, 0);
                                GroupApplication.getInstance2().refreshFriendAndFollowData();

                                // The rids extra carries a single account id as a long.
                                Intent releaseIntent = new Intent("com.calnonia.lx.help.group.ACTION_FINISH_ALL_IM_RELATION_ACT");
                                releaseIntent.putExtra("rids", contact.getAccountId());
                                eventBus.post(releaseIntent);

                                PersonTagStateController.getInstance().notifyTagsUpdated();

                                // The screen closes after all cleanup and broadcasts are done.
                                finish();
                            }
                        });
                    }
                });
        builder.create().show();
    }


    /**
     * Per-request callback. setBar and setChecked must be called before the request is sent,
     * because both handlers read these fields.
     */
    private class SettingUpdateCallback extends RoomApi.JsonCallback {
        private CusSettingBar bar;
        private boolean checked;

        @Override
        public void onFailure(Object tag, String errMsg) {
            ToastUtil.show(errMsg);
            // Restores the switch to the state it had before the user's change.
            bar.setCheckBoxState(!checked);
        }

        @Override
        public void onSuccess(Object tag, JSONObject rs) {
            // Mirrors the mapping in onCheckChanged, including the inversions. This keeps the
            // cached contact matching what refreshSettings will display. For example, confirming
            // an unchecked notAllowSeeMyMoreBar stores flag 1.
            if (bar == specialNotifyBatchIm) {
                contact.setNotifiBatchImFlag(checked ? 1 : 0);
            }
            if (bar == notReceiveBatchIm) {
                contact.setUnReceiveBatchImFlag(checked ? 1 : 0);
            }
            if (bar == strangerNoSeeSwitch) {
                contact.setNoSeeRmsgFlag(checked ? 1 : 0);
            }
            if (bar == dontSeeWhoBar) {
                contact.setNoSeeRmsgFlag(checked ? 0 : 1);
            }
            if (bar == notAllowAddTagBar) {
                contact.setNoStickerFlag(checked ? 1 : 0);
            }
            if (bar == dontSeeWhosMoreBar) {
                contact.setNoSeeMoreRmsgFlag(checked ? 0 : 1);
            }
            if (bar == strangerNotAllowSeeMe) {
                contact.setBeDisShowRmsgFlag(checked ? 1 : 0);
            }
            if (bar == notAllowSeeMeBar) {
                contact.setBeDisShowRmsgFlag(checked ? 0 : 1);
            }
            if (bar == notAllowSeeMyMoreBar) {
                contact.setBeDisShowMoreRmsgFlag(checked ? 0 : 1);
            }
            if (bar == dontLetMyMoreSeeWhoBar) {
                contact.setNoSeeRmsgToMoreFlag(checked ? 0 : 1);
            }
            if (bar == dontLetMyMoreSeeWhosMoreBar) {
                contact.setNoSeeMoreRmsgToMoreFlag(checked ? 0 : 1);
            }
            if (bar == notAllowWhosMoreSeeMeBar) {
                contact.setBeDisShowRmsgToMoreFlag(checked ? 0 : 1);
            }
            if (bar == notAllowWhosMoreSeeMyMoreBar) {
                contact.setBeDisShowMoreRmsgToMoreFlag(checked ? 0 : 1);
            }
            if (bar == oftenFriendBar) {
                contact.setOftenFriendFlag(checked ? 1 : 0);
            }
        }

        public void setBar(CusSettingBar bar) {
            this.bar = bar;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
