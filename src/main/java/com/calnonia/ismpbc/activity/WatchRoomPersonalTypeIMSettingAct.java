/*
 * Settings screen for a personal room (客厅), built on TalkGroupIMSettingAct and driven by homeInfo,
 * which loadHomeInfo reads from AldeRioCache by roomId. bindViews finds the views and registers
 * the name, mute, send-top and member-name bars in viewHolder under integer keys. It ends with
 * refreshAll, which redraws every section from homeInfo and runs again after a follow succeeds.
 * Mute, send-top and follow changes go to AldeRioApi. On success they update homeInfo and the
 * local caches and post EventBus messages so other screens reload; on failure they show a toast
 * and flip a switch back. Logo changes return through onActivityResult as a local image, which is
 * uploaded and then saved to the room with updateHomeLogo.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.account.BaseApplication;
import app.chat.ImagePreviewHelper;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.WatchRoomLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UploadHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import settings.CacheKeys;
import settings.ChatSettings;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WatchRoomPersonalTypeIMSettingAct extends TalkGroupIMSettingAct {
    private TextView unfollowButton;
    private CusSettingBar logoFrame;
    /**
     * Tail view of logoFrame showing the room logo. The 7011/7012 path updates it only after the
     * server accepts the new URL, while the 188 path shows the picked file at once.
     */
    private WatchRoomLogoView logoView;
    protected CusSettingBar introduceFrame;
    protected TextView introduceText;
    /**
     * Holds the full introduction text. It is shown only when the description is non-empty and is
     * linked to introduceFrame in refreshIntroduce.
     */
    protected View introduceTextFrame;

    static {
        // The converted size is not kept.
        ScreenUtil.dp2px(BaseApplication.getInstance(), 375.0F);
    }

    /**
     * Sets the mute bar (key 7) from homeInfo.isMute() and installs a listener that sends the new
     * flag to the server: 3 when switched on, 1 when off. It is called from refreshAll, so it runs
     * on every redraw.
     */
    private void setupMuteSwitch() {
        final CusSettingBar settingBar = (CusSettingBar) viewHolder.findView(7);
        settingBar.setCheckBoxState(homeInfo.isMute());
        settingBar.setCheckBoxStateChangeListener(new CusSettingBar.OnCheckChangeListener() {

            @Override
            public void onCheckBoxStateChanged(final CusSettingBar settingBase, SwitchButton button, final boolean checked) {
                AldeRioApi.setMessageFlag(homeInfo.getId(), checked ? 3 : 1, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        // On success the same flag goes into homeInfo and the util AldeRioCache.
                        // The next line's expression gives the same 3/1 mapping, written the other
                        // way round.
                        homeInfo.setMyMessageFlag(checked ? 3 : 1);

                        com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateMyMessageFlag(homeInfo.getId(), !checked ? 1 : 3);

                        // Keeps the comma-separated list of muted room ids in per-user
                        // ChatSettings in step with the server. Example: "12,34" is stored and
                        // room 34 is switched off, so the list [12, 34] loses 34 and the joined
                        // list is stored. If instead nothing is stored and room 34 is switched on,
                        // the string starts as "34", the list already holds it and nothing is
                        // added.
                        ChatSettings settings = ChatSettings.getInstance(self, BaseApplication.getInstance().getUserId());
                        String key = CacheKeys.getMutedHomesKey();
                        String mutedGroupsString = settings.getString(key, "");
                        if (TextUtils.isEmpty(mutedGroupsString)) {
                            if (checked) {
                                mutedGroupsString += homeInfo.getId();
                            }
                        }

                        // Arrays.asList returns a fixed-size list, so it is copied into an
                        // ArrayList before any remove or add.
                        List<String> mutedGroupsId = Arrays.asList(mutedGroupsString.split(","));
                        List<String> tempMutedGroupsId = new ArrayList<>(mutedGroupsId);

                        if (tempMutedGroupsId.contains(homeInfo.getId() + "") && !checked) {
                            tempMutedGroupsId.remove(homeInfo.getId() + "");
                        }
                        if (!tempMutedGroupsId.contains(homeInfo.getId() + "") && checked) {
                            tempMutedGroupsId.add(homeInfo.getId() + "");
                        }

                        String result = StringUtil.join(tempMutedGroupsId);
                        settings.putString(self, key, result);

                        // Both events are posted only after homeInfo, the cache and the settings
                        // are written, so listeners read the new state.
                        eventBus.post(new EventMessage(9000000));
                        eventBus.post(new EventMessage(128));
                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        // The server refused the change, so the switch goes back to its previous
                        // value and the UI matches the server again.
                        ToastUtil.show(message);
                        settingBase.setCheckBoxState(!checked);
                    }
                });
            }
        });
    }

    /**
     * Runs in two stages. First it checks whether a description exists: when it is empty the bar
     * shows "未设置" and the text frame is hidden. Then it sets the edit state by role.
     */
    private void refreshIntroduce() {
        final String des = homeInfo.getDes();
        if (TextUtils.isEmpty(des)) {
            introduceFrame.setTailText("未设置");
            introduceTextFrame.setVisibility(View.GONE);
            introduceFrame.setTailMode(CusSettingBar.TAIL_MODE_ARROW);
        } else {
            introduceFrame.setTailText("");
            introduceFrame.setTailMode(CusSettingBar.TAIL_MODE_READ_ONLY);
            introduceTextFrame.setVisibility(View.VISIBLE);
            introduceText.setText(des);
        }
        introduceFrame.setLinkedViewId(R.id.group_introduce_text_frame);
        // This role check runs last and sets the tail mode again. The final arrow or read-only
        // state of introduceFrame therefore depends only on isAboveManager, not on the
        // description, and logoFrame follows the same rule.
        if (homeInfo.isAboveManager()) {
            introduceFrame.setTailMode(CusSettingBar.TAIL_MODE_ARROW);
            logoFrame.setTailMode(CusSettingBar.TAIL_MODE_ARROW);
        } else {
            introduceFrame.setTailMode(CusSettingBar.TAIL_MODE_READ_ONLY);
            logoFrame.setTailMode(CusSettingBar.TAIL_MODE_READ_ONLY);
        }
    }

    @Override
    protected void refreshAfterQuit() {
        // After leaving, asks the room list to reload by posting an Intent action through
        // EventBus.
        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
    }

    @Override
    protected void updateSendTop(final boolean topFlag) {
        // One callback serves both set and cancel. On success the flag is stored in homeInfo and
        // the util cache, and the room list is told to reset its values. On failure the send-top
        // bar (key 9) is flipped back to its state before the tap.
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                homeInfo.setTopMsgFlag(topFlag);
                com.calnonia.ismpbc.util.AldeRioCache.getInstance().updateTopMsgFlag(homeInfo.getId(), topFlag);
                EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_RESET_SOME_HOME_VALUE"));
            }

            @Override
            public void onFailure(Object tag, String message) {
                CusSettingBar settingBar = viewHolder.findViewOfType(9, CusSettingBar.class);
                settingBar.setCheckBoxState(!topFlag);
                ToastUtil.show(message);
            }
        };

        if (topFlag) {
            AldeRioApi.setTopMessage(2, homeInfo.getId(), callback);
        } else {
            AldeRioApi.cancelTopMessage(2, homeInfo.getId(), callback);
        }
    }

    @Override
    protected void bindViews(View activityRootView) {
        NestedScrollView contentParent = (NestedScrollView) findViewById(R.id.group_content_parent);
        unfollowButton = (TextView) findViewById(R.id.unfollow_home);
        logoFrame = (CusSettingBar) findViewById(R.id.quan_logo_frame);
        logoView = new WatchRoomLogoView(self);
        // The logo is drawn 40dp square from the display form of the stored logo URL.
        logoView.init(ScreenUtil.dp2px(self, 40.0F), ScreenUtil.dp2px(self, 40.0F), ImageUrlUtil.toDisplayUrl(homeInfo.getOnlyLogo()));
        logoFrame.addTailView(logoView);
        logoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Managers get a menu to take a photo or pick one from the album; everyone else
                // only gets a preview of the current logo.
                if (homeInfo.isAboveManager()) {
                    String[] stringArray = new String[]{"拍照", "从本地相册选择"};
                    final ListMenuDialog menuDialog = new ListMenuDialog(self, stringArray);
                    menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseAdapter adapter, int position) {
                            if (position == 0) {
                                // The camera needs permission first. onPermissionsResult sees
                                // request code 10021 and only then starts takePhoto.
                                requestPermissionsWithCode(10021, IPermissionEnum.PERMISSION.CAMERA);
                            }
                            if (position == 1) {
                                // The album pick result comes back through onActivityResult.
                                PhotoPicker.getInstance().pickFromAlbum(self, false);
                            }
                            if (position == 2) {
                                ImagePreviewHelper.showPreview(self, homeInfo.getOnlyLogo(), ImageUrlUtil.toPreviewUrl(homeInfo.getOnlyLogo()), 1, 1, logoView, 0, KeyboardUtil.getStatusBarHeight(self));
                            }
                        }
                    });
                    menuDialog.showDialog();
                } else {
                    ImagePreviewHelper.showPreview(self, homeInfo.getOnlyLogo(), ImageUrlUtil.toPreviewUrl(homeInfo.getOnlyLogo()), 1, 1, logoView, 0, KeyboardUtil.getStatusBarHeight(self));
                }
            }
        });

        introduceFrame = (CusSettingBar) findViewById(R.id.group_introduce_frame);
        introduceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-manager tapping an empty description gets a notice saying who may edit it.
                // In every other case, a manager or any description present, the edit screen opens
                // with the room id.
                if (TextUtils.isEmpty(homeInfo.getDes()) && !homeInfo.isAboveManager()) {
                    // 当简介不存在时，点击会显示只有管理员可以进行编辑的提醒
                    long creatorAid = homeInfo.getCreatorAid();
                    TextUtils.isEmpty(AldeRioController.getInstance().getMemberNicknameIn(homeInfo, creatorAid));
                    new EditDialog.DialogBuilder(self)
                            .setMessage("只有" + getRoomUnit() + "主才能修改" + getRoomWord() + "介绍。")
                            .setCancelable(true)
                            .setPositiveButton("我知道了", null)
                            .create()
                            .show();
                } else {
                    Intent editIntroduceActIntent = new Intent(self, GroupIntroduceEditAndPublishAct.class);
                    if (AldeRioCache.getInstance().isCached(homeInfo.getId())) {
                        editIntroduceActIntent.putExtra("homeId", homeInfo.getId());
                    } else {
                        editIntroduceActIntent.putExtra("homeId", homeInfo.getId());
                    }
                    ActivityNavigator.startActivity(self, editIntroduceActIntent);
                }
            }
        });
        introduceText = (TextView) findViewById(R.id.group_introduce_text);
        introduceTextFrame = findViewById(R.id.group_introduce_text_frame);

        // These keys let later code find bars by number: 4 is the name bar, 7 mute, 9 send-top and
        // 13 display member name. onClick, updateSendTop and refreshAll rely on them.
        viewHolder.bindView(findView(R.id.quan_name_frame), 4);
        viewHolder.bindView(findView(R.id.group_disturb_frame), 7);
        viewHolder.bindView(findView(R.id.group_send_top_frame), 9);
        viewHolder.bindView(findView(R.id.group_display_member_name_frame), 13);

        viewHolder.setClickListener(this,
                4,
                11,
                7);

        // The send-top and member-name switches report to the listener this activity inherits. The
        // mute bar instead gets its own listener in setupMuteSwitch.
        viewHolder.findViewOfType(9, CusSettingBar.class).setCheckBoxStateChangeListener(this);
        viewHolder.findViewOfType(13, CusSettingBar.class).setCheckBoxStateChangeListener(this);

        // These run last because refreshAll reads introduceFrame, introduceText, logoFrame,
        // unfollowButton and the viewHolder keys set up above.
        initTopbar();
        refreshAll();
    }

    @Override
    protected void updateBottomButton() {
        // A joinFlag of 1 hides the button. Otherwise onlyFollow() chooses between an unfollow
        // action and a follow action.
        if (homeInfo.getJoinFlag() == 1) {
            unfollowButton.setVisibility(View.GONE);
        } else {
            unfollowButton.setVisibility(View.VISIBLE);
            if (homeInfo.onlyFollow()) {
                unfollowButton.setText("取消关注");
                unfollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AldeRioApi.unfollowHome(homeInfo.getId(), new RoomApi.JsonCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject response) {
                                homeInfo.setFollowFlag(0);
                                // The follower count is clamped at 0, so a count of 0 stays 0
                                // rather than becoming -1.
                                homeInfo.setNewFollowerNum(Math.max(0, homeInfo.getNewFollowerNum() - 1));
                                EntityCacheController.switchAccountCache().saveHome(homeInfo);

                                Intent intent = new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW");
                                intent.putExtra("homeId", homeInfo.getId());
                                eventBus.post(intent);
                                eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                                // Unfollowing closes the screen, but only after the cache is saved
                                // and every reload event is posted.
                                finish();
                            }

                            @Override
                            public void onFailure(Object tag, String message) {
                                ToastUtil.show(message);
                            }
                        });
                    }
                });
            } else {
                unfollowButton.setText("关注");
                unfollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AldeRioApi.followHome(homeInfo.getId(), new RoomApi.JsonCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject response) {
                                // Following keeps the screen open: the cache is saved, the events
                                // are posted, and refreshAll redraws the screen from the updated
                                // homeInfo.
                                homeInfo.setFollowFlag(1);
                                homeInfo.setNewFollowerNum(homeInfo.getNewFollowerNum() + 1);
                                EntityCacheController.switchAccountCache().saveHome(homeInfo);
                                EventBus.getDefault().post(new Intent("com.calnonia.help.action.update.group.info"));
                                EventBus.getDefault().post(new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW"));
                                EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                refreshAll();
                            }

                            @Override
                            public void onFailure(Object tag, String message) {
                                ToastUtil.show(message);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected void updateSendTopState() {
        CusSettingBar settingBar = viewHolder.findViewOfType(9,
                CusSettingBar.class);
        // The send-top switch always mirrors the cached top flag.
        if (homeInfo.isTopMsgFlag()) {
            settingBar.setCheckBoxState(true);
        } else {
            settingBar.setCheckBoxState(false);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // grantResults[0] is the result for the single CAMERA permission requested under 10021.
        // The method returns true for every request code after calling super.
        super.onPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10021:
                if (grantResults[0]) {
                    AppSingleton.getInstance3().takePhoto(self, 1, new ArrayList<>(), false, false, 1);
                }
        }
        return true;
    }

    @Override
    protected void refreshName() {
        // An empty name becomes "未命名". If the current user created the room, the stored name is
        // replaced by their name plus "的个人客厅", so a user named X sees "X的个人客厅". The bar is always
        // read-only, and onClick ignores taps on it.
        String groupName = homeInfo.getName();
        if (TextUtils.isEmpty(groupName)) {
            groupName = "未命名";
        }
        if (homeInfo.getCreatorAid() == BaseApplication.getInstance().getUserId()) {
            groupName = BaseApplication.getInstance().getName2() + "的个人客厅";
        }
        viewHolder.findViewOfType(4,
                CusSettingBar.class).setTailText(groupName);
        viewHolder.findViewOfType(4,
                CusSettingBar.class).setTailMode(CusSettingBar.TAIL_MODE_READ_ONLY);
    }

    /**
     * No text result is handled on this screen.
     */
    @Override
    protected void onReceiveText(String key) {

    }

    @Override
    protected String getRoomWord() {
        return "客厅";
    }

    @Override
    protected String getWatchRoomTitle() {
        return "邀请厅宾二维码名片";
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_personal_type_setting;
    }

    @Override
    protected void initTopbar() {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        // The top bar is registered under key 1000 in viewHolder. Its left button closes the
        // screen, and the right and center clicks do nothing.
        viewHolder.bindView(topbar, 1000);
        topbar.setupTitle("个人的客厅信息", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onCenterClick(View view) {

            }
        });
        topbar.getLine().setVisibility(View.VISIBLE);
    }

    /**
     * Combined with getRoomWord to build the notice "只有厅主才能修改客厅介绍。".
     */
    protected String getRoomUnit() {
        return "厅";
    }

    @Override
    protected void loadHomeInfo() {
        // If the room is not in AldeRioCache the screen closes. The rest of the class assumes
        // homeInfo is non-null.
        homeInfo = AldeRioCache.getInstance().getCachedInfo(roomId);
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected void refreshAll() {
        // Redraw order: send-top state, inherited settings, name, bottom button, member-name bar
        // made visible, introduction, and last the mute switch with its listener.
        updateSendTopState();
        refreshSettingState();
        refreshName();
        updateBottomButton();
        viewHolder.findViewOfType(13, CusSettingBar.class).setVisibility(View.VISIBLE);
        refreshIntroduce();

        setupMuteSwitch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results return before super.onActivityResult, so the parent class only sees OK
        // results.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 7011 and 7012 deliver a finished image path under "image-path". 7012 is the request
            // code that cropPhoto uses in the 7015 branch, so a camera shot travels 7015, then
            // crop, then this branch. The file is uploaded, the returned URL is saved to the room,
            // and only then are logoView and homeInfo updated.
            case 7011:
            case 7012:
                if (data != null) {
                    String oringlePath = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(oringlePath)) {
                        showWaiting();
                        UploadHelper.getInstance().upload(oringlePath, new UploadHelper.UploadCallback() {
                            @Override
                            public void onFailure() {
                                ToastUtil.show("头像上传异常");
                                dismissTipDelayed();
                            }

                            @Override
                            public void onSuccess(String url) {
                                AldeRioApi.updateHomeLogo(homeInfo.getId(), url, new RoomApi.JsonCallback() {
                                    @Override
                                    public void onSuccess(Object tag, JSONObject response) {
                                        logoView.setLogo(ImageUrlUtil.toDisplayUrl(url));
                                        homeInfo.setLogo(url);
                                        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                        ToastUtil.show("客厅头像修改成功");
                                        dismissTipDelayed();
                                    }

                                    @Override
                                    public void onFailure(Object tag, String message) {
                                        ToastUtil.show(message);
                                        dismissTipDelayed();
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            case 7015:
                if (data != null) {
                    // The camera result may carry its path under either extra. If both are empty,
                    // a toast asks the user to retry and nothing is cropped.
                    String photoPath = data.getStringExtra("back_with_photo");
                    if (StringUtil.isEmpty(photoPath)) {
                        photoPath = data.getStringExtra("back_with_token_photo");
                    }
                    if (StringUtil.isNotEmpty(photoPath)) {
                        AppSingleton.getInstance3().cropPhoto(self, null, photoPath, 7012);
                    } else {
                        ToastUtil.showToast(self, "拍照错误，请重试");
                    }
                }
                break;
            case 188:
                String icon;
                // PictureSelector result: the cropped path is preferred over the original path.
                // The logo is shown at once, before the upload, while homeInfo changes only after
                // the server accepts the URL.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.get(0).getCutPath() != null) {
                    icon = selectList.get(0).getCutPath();
                } else {
                    icon = selectList.get(0).getPath();
                }
                logoView.setLogo(icon);
                if (StringUtil.isNotEmpty(icon)) {
                    showWaiting();
                    UploadHelper.getInstance().upload(icon, new UploadHelper.UploadCallback() {
                        @Override
                        public void onFailure() {
                            ToastUtil.show("头像上传异常");
                            dismissTipDelayed();
                        }

                        @Override
                        public void onSuccess(String url) {
                            AldeRioApi.updateHomeLogo(homeInfo.getId(), url, new RoomApi.JsonCallback() {
                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    homeInfo.setLogo(url);
                                    eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                                    ToastUtil.show("客厅头像修改成功");
                                    dismissTipDelayed();
                                }

                                @Override
                                public void onFailure(Object tag, String message) {
                                    ToastUtil.show(message);
                                    dismissTipDelayed();
                                }
                            });
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps on the name bar (4) and mute bar (7) stop here; the mute change is handled by its
        // switch listener. Every other view, including key 11, goes on to super.
        if (v == viewHolder.findView(4)) {
            return;
        }
        if (v == viewHolder.findView(7)) {
            return;
        }
        super.onClick(v);
    }
}
