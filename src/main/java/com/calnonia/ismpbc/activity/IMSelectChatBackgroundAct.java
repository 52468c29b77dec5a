/*
 * Lets the user set or clear a chat background for one friend, for one home, or for the whole
 * account, with the target chosen by the toAccountId and homeId intent extras. Album and camera
 * picks first go through a permission request and come back in onActivityResult. They are then
 * passed to uploadBackground, which uploads the file and saves the returned server path through
 * the API that matches the target. Only after the server accepts does ChatBackgroundManager get
 * the local path and an ACTION_CHAT_SET_BG_FINISH event get posted on the event bus, which this
 * screen also listens for so it can close itself. The event bus registration made after the
 * content is set is undone when the activity is destroyed.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ChatBackgroundManager;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.account2.AccountApi;
import upload.UploadProgressListener;
import com.calnonia.util.ToastUtil;

//选择聊天背景
public class IMSelectChatBackgroundAct extends BaseActivity {
    private Topbar topbar;
    private CusSettingBar selectBackgroundImg;
    private CusSettingBar selectBackgroundFromAlbum;
    private CusSettingBar takePhoto;
    private TextView cancel;
    /**
     * Friend whose chat background is edited; it is 0 when the extra is absent, and it is checked
     * before homeId, so a positive value wins over a home.
     */
    private long toAccountId;
    /**
     * Home whose chat background is edited when toAccountId is not positive; if both ids are 0,
     * the account-wide default is edited instead.
     */
    private long homeId;
    /**
     * Titles the bar and gives an action only to the left button, which closes the screen without
     * changing anything.
     */
    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("聊天背景");
        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }

    /**
     * Shows a progress tip, uploads the file at url, then stores the server's filePath for the
     * target. The tip is dismissed on every failure path and on success, and a failure leaves the
     * screen open so the user can pick again.
     */
    private void uploadBackground(String url) {
        showTipMessage("上传中...");
        try {
            HttpClient.uploadFile(AppSingleton.getInstance3().getUploadUrl(), url, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String errorMessage) {
                    dismissTipDelayed();
                    showToast(errorMessage);
                }

                @Override
                public void onSuccess(Object tag, JSONObject jsonObject) {
                    // An upload reply without filePath counts as a failure, because there is then
                    // no server path to save.
                    final String filePath = jsonObject.optString("filePath");
                    if (TextUtils.isEmpty(filePath)) {
                        dismissTipDelayed();
                        showToast("图片上传错误");
                        return;
                    }
                    // Targets are tried in order: friend, then home, else the account setting
                    // bgImageFlag. For example, toAccountId 12 with homeId 7 updates only the
                    // friend's background on the server.
                    if (toAccountId > 0) {
                        // 好友背景图
                        AldeRioApi.setFriendChatBackground(toAccountId, filePath, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errorMessage) {
                                dismissTipDelayed();
                                showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject jsonObject) {
                                // The local manager is given the local url, not the uploaded
                                // filePath, keyed by both ids.
                                ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, url);
                                // This action is the same one this screen's onEventMainThread
                                // matches, so the screen's own handler also calls finish.
                                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                                dismissTipDelayed();
                                finish();
                            }
                        });
                    } else if (homeId > 0) {
                        AldeRioApi.setHomeChatBackground(homeId, filePath, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errorMessage) {
                                dismissTipDelayed();
                                showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject jsonObject) {
                                ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, url);
                                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                                dismissTipDelayed();
                                finish();
                            }
                        });
                    } else {
                        // 默认背景图
                        AccountApi.setAccountConfig("bgImageFlag", filePath, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String errorMessage) {
                                dismissTipDelayed();
                                showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject jsonObject) {
                                ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, url);
                                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                                dismissTipDelayed();
                                finish();
                            }
                        });
                    }
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, float fraction, float speed) {
                }
            });
        } catch (IOException e) {
            // The upload could not start; the tip is closed but no message is shown to the user.
            e.printStackTrace();
            dismissTipDelayed();
        }
    }

    @Override
    public void afterContentSet() {
        // Registered here and unregistered in onActivityDestroyed, so finish events reach the
        // screen only while it is alive.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_im_select_chat_background;
    }

    @Override
    protected void bindViews(View savedInstanceState) {
        initTopbar();
        selectBackgroundImg = findViewById(R.id.select_background_img);
        selectBackgroundFromAlbum = findViewById(R.id.select_background_from_album);
        takePhoto = findViewById(R.id.take_photo);
        cancel = findViewById(R.id.tv_cancle);
        selectBackgroundImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built-in images are chosen on IMModifyBgAct, which gets the same ids, so its
                // choice applies to the same friend, home or account target.
                Intent intent = new Intent(IMSelectChatBackgroundAct.this.self, IMModifyBgAct.class);
                intent.putExtra("toAccountId", toAccountId);
                intent.putExtra("homeId", homeId);
                ActivityNavigator.startActivity(self, intent);
            }
        });
        selectBackgroundFromAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album and the camera open only after the permission result; codes 2001 and
                // 2002 decide which one opens in onPermissionsResult.
                requestPermissionsWithCode(2001, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            }
        });
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionsWithCode(2002, IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no target, the account config is cleared on the server first, and local
                // state and the finish event follow only once that call succeeds.
                if (toAccountId == 0 && homeId == 0) {
                    AccountApi.setAccountConfig("bgImageFlag", "", new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String errorMessage) {
                            showToast(errorMessage);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject jsonObject) {
                            ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, "");
                            eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                            finish();
                        }
                    });
                } else {
                    // For a friend or home, the local background is cleared at once and the server
                    // calls run with no callback, so the screen closes without waiting for their
                    // outcome or reporting it.
                    ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, "");
                    if (toAccountId > 0) {
                        // 好友背景图
                        AldeRioApi.setFriendChatBackground(toAccountId, "", null);
                    }
                    // Unlike in uploadBackground, the two ids are checked separately here, so when
                    // both are set, the friend and home backgrounds are both cleared.
                    if (homeId > 0) {
                        AldeRioApi.setHomeChatBackground(homeId, "", null);
                    }
                    eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[] grantResults) {
        super.onPermissionsResult(requestCode, permission, grantResults);
        // Nothing opens unless every requested permission was granted; the result is reported as
        // handled either way.
        if (hasAllPermissions(grantResults)) {
            if (requestCode == 2001) {
                PhotoPicker.getInstance().openAlbum(self, false);
            } else if (requestCode == 2002) {
                AppSingleton.getInstance3().openCamera(
                        self, 1, new ArrayList<LocalMedia>(), false, false, 1);
            }
        }
        return true;

    }
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped before any extra is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // For 7015 the extra that is read depends on type: 0 takes back_with_photo, 1 takes
        // back_with_token_photo, and any other value leaves the path empty, so nothing is
        // uploaded.
        if (requestCode == 7015) {
            String tokenPhoto = "";
            int type = data.getIntExtra("type", -1);
            if (type == 0) {
                // 拍照
                tokenPhoto = data.getStringExtra("back_with_photo");
            } else if (type == 1) {
                tokenPhoto = data.getStringExtra("back_with_token_photo");
            }
            if (StringUtil.isNotEmpty(tokenPhoto)) {
                if (!tokenPhoto.startsWith("file://")) {
                    uploadBackground("file://" + tokenPhoto);
                } else {
                    uploadBackground(tokenPhoto);
                }
            }
        }
        if (requestCode == 188) {
            if (data == null) {
                return;
            }
            // Only the first selected item is uploaded.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            String path = selectList.get(0).getPath();
            if (StringUtil.isNotEmpty(path)) {
                uploadBackground(path);
            } else {
                ToastUtil.show(self, "图片选择错误，请重试");
            }
        }
        if (requestCode == 3002) {
            if (data == null) {
                return;
            }
            String path = "";
            int type = data.getIntExtra("type", -1);
            if (type == 0) {
                //拍照
                path = data.getStringExtra("back_with_photo");
            } else if (type == 1) {
                path = data.getStringExtra("back_with_token_photo");
            } else if (type == 2) {
                // 选视频
                ToastUtil.show(self, "不支持视频");
                return;
            }

            if (StringUtil.isNotEmpty(path)) {
                uploadBackground(path);
            } else {
                ToastUtil.show(self, "图片选择错误，请重试");
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle arguments) {
        // Missing ids read as 0 through getLong, which selects the account-wide default
        // background.
        if (arguments != null) {
            toAccountId = arguments.getLong("toAccountId");
            homeId = arguments.getLong("homeId");
        }
    }


    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Closes on the finish action whether it was posted by this screen or by another one on
        // the same bus.
        if ("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH".equals(intent.getAction())) {
            finish();
        }
    }
}
