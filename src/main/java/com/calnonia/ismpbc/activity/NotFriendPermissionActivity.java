/*
 * Lets the user limit what one other account can see of their mood, card, friend circle and nearby
 * posts; that account's id comes from the launching Intent. Each row toggles its checkbox and flag
 * at once, then sends the new value to the server. On failure the callback restores both from the
 * value captured before the toggle. The card, feed and nearby flags start from Intent extras,
 * while the mood flag starts at 0. The top bar's back button asks PersonTagStateController to
 * refresh tags before finishing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 功能：非好友权限
 */
public class NotFriendPermissionActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Each box mirrors one flag: checked means hidden from that account, unchecked means allowed.
     */
    private CheckBox cbMood, cbCard, cbFriendCircle, cbNearby;

    private long accountId;
    /**
     * 0 means allowed. Any non-zero start value is shown as checked, and toggles only ever write 0
     * or 1.
     */
    private int cardFlag = 0, moodFlag = 0, feedFlag = 0, nearFeedFlag = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_notfriendpermission;
    }

    @Override
    protected void bindViews(View savedInstanceState) {
        Topbar topbar = (Topbar) findViewById(R.id.act_friendpermission_topbar);
        topbar.setTitleAndButtons("设置朋友权限",
                true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                // The refresh is requested before finish, so it is issued while this page is still
                // open.
                PersonTagStateController.getInstance().refreshTags();
                finish();
            }
            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        initViewsAndState();

    }



    public void initViewsAndState() {
        Intent intent = getIntent();
        // A missing extra leaves the account id at 0 and every flag at 0, so all boxes start
        // unchecked.
        accountId = intent.getLongExtra("accountId", 0);
        cardFlag = intent.getIntExtra("disShowCardFlag", 0);
        feedFlag = intent.getIntExtra("disShowFeedFlag", 0);
        nearFeedFlag=intent.getIntExtra("disShowNearFeedFlag", 0);

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.act_friendpermission_rl1);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.act_friendpermission_rl2);
        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.act_friendpermission_rl3);
        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.act_friendpermission_rl4);
        cbMood = (CheckBox) findViewById(R.id.act_friendpermission_checkBox1);
        cbCard = (CheckBox) findViewById(R.id.act_friendpermission_checkBox2);
        cbFriendCircle = (CheckBox) findViewById(R.id.act_friendpermission_checkBox3);
        cbNearby=(CheckBox) findViewById(R.id.act_friendpermission_checkBox4);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        // Any non-zero extra, for example 2, checks the box. The next toggle on that row then
        // sends 0.
        if (cardFlag == 0) {
            cbCard.setChecked(false);
        } else {
            cbCard.setChecked(true);
        }
        if (feedFlag == 0) {
            cbFriendCircle.setChecked(false);
        } else {
            cbFriendCircle.setChecked(true);
        }
        if (nearFeedFlag == 0) {
            cbNearby.setChecked(false);
        } else {
            cbNearby.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_friendpermission_rl1://限制他查看我的心情动态
                // The old value is kept in a final local so the anonymous callback can restore it.
                // Example: with moodFlag 0, a tap checks the box and sends 1; if the call fails,
                // the flag goes back to 0 and the box is unchecked.
                final int oldMoodFlag = moodFlag;
                if (moodFlag == 0) {
                    cbMood.setChecked(true);
                    moodFlag = 1;
                } else {
                    cbMood.setChecked(false);
                    moodFlag = 0;
                }
                // The new value is sent after the box and flag have already changed, so the screen
                // shows the new state before the server answers.
                AldeRioApi.setDisShowMoodFlag(accountId, moodFlag, new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject successResultObject) {
                        // The toast text is chosen from the box's state when the reply arrives,
                        // not from the value that was sent.
                        if (cbMood.isChecked()) {
                            ToastUtil.showToast("禁止他看我的心情设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的心情");
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String failResultMsg) {
                        moodFlag = oldMoodFlag;
                        cbMood.setChecked(oldMoodFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }
                });
                break;
            case R.id.act_friendpermission_rl2://限制他查看我的名片
                // Same toggle, send and restore-on-failure steps as the mood row, applied to the
                // card flag.
                final int oldCardFlag = cardFlag;
                if (cardFlag == 0) {
                    cbCard.setChecked(true);
                    cardFlag = 1;
                } else {
                    cbCard.setChecked(false);
                    cardFlag = 0;
                }
                AldeRioApi.setDisShowCardFlag(accountId, cardFlag, new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject successResultObject) {
                        if (cbCard.isChecked()) {
                            ToastUtil.showToast("禁止他看我的名片设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的名片");
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String failResultMsg) {
                        cardFlag = oldCardFlag;
                        cbCard.setChecked(oldCardFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }
                });
                break;
            case R.id.act_friendpermission_rl3://限制他查看朋友圈
                // Same steps for the friend-circle flag, which was loaded from the disShowFeedFlag
                // extra.
                final int oldFeedFlag = feedFlag;
                if (feedFlag == 0) {
                    cbFriendCircle.setChecked(true);
                    feedFlag = 1;
                } else {
                    cbFriendCircle.setChecked(false);
                    feedFlag = 0;
                }
                AldeRioApi.setDisShowFeedFlag(accountId, feedFlag, new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject successResultObject) {
                        if (cbFriendCircle.isChecked()) {
                            ToastUtil.showToast("禁止他看我的朋友圈设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的朋友圈");
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String failResultMsg) {
                        feedFlag = oldFeedFlag;
                        cbFriendCircle.setChecked(oldFeedFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }
                });
                break;
            // The braces give this case its own scope for the saved old value.
            case R.id.act_friendpermission_rl4:{
                final int oldNearFeedFlag = nearFeedFlag;
                if (nearFeedFlag == 0) {
                    cbNearby.setChecked(true);
                    nearFeedFlag = 1;
                } else {
                    cbNearby.setChecked(false);
                    nearFeedFlag = 0;
                }
                AldeRioApi.setDisShowNearFeedFlag(accountId, nearFeedFlag, new RoomApi.JsonCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject successResultObject) {
                        if (cbNearby.isChecked()) {
                            ToastUtil.showToast("禁止他看我的地盘设置成功");
                        } else {
                            ToastUtil.showToast("允许他看我的地盘");
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String failResultMsg) {
                        nearFeedFlag = oldNearFeedFlag;
                        cbNearby.setChecked(oldNearFeedFlag != 0);
                        ToastUtil.showToast("设置失败");
                    }
                });
            }break;
        }

    }

    @Override
    protected void onResume() {
        // Only delegates to the base class. The checkboxes are not reloaded on resume.
        super.onResume();
    }

}
