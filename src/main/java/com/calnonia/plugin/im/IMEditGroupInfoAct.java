/*
 * Lets the user edit a chat group's avatar, name, description and location, using the group cached
 * in ChatGroupManager. readIntentArgs loads the group by id, and bindViews wires the clickable
 * rows and fills the views. Each row opens an editor or picker started for result, and
 * onActivityResult routes the answer by request code to an update method. Every update sends the
 * change through RoomApi and, on success, writes it into the cached group, persists it with
 * updateOrInsertGroup and posts an update intent on eventBus. onEventMainThread receives that
 * intent and reloads and redraws. The avatar goes through crop, then upload, then a room update.
 */
package com.calnonia.plugin.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnonia.core.controller.ViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.activity.SearchLocationAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import app.chat.GroupAvatarHelper;
import app.config.ServerUrls;
import app.res2.IdRes;
import app.res2.LayoutIds;
import app.res2.ResStrings;
import settings.ChatSettings;
import app.sync.MediaUploader;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class IMEditGroupInfoAct extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "ARG_GROUP_ID" argument. Bundle.getLong yields 0 when the argument is absent,
     * and loadGroup then looks up group 0.
     */
    private long groupId;
    /**
     * The update callbacks mutate this object in place before persisting it, and loadGroup
     * replaces it when an update event arrives. It is null after a failed lookup, and refreshInfo
     * guards against that.
     */
    private ChatGroup group;
    /**
     * Views are keyed by small integers. Keys 0, 2, 10 and 13 are the clickable frames; 1, 3, 11,
     * 12 and 14 are the avatar, text and id fields; 1000 is the topbar.
     */
    private ViewHolder viewMapper;

    @Override
    public void afterContentSet() {
        // Pairs with the unregister in onActivityDestroyed. While registered, onEventMainThread
        // also receives the update intents this activity posts itself.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View mContentView) {
        viewMapper = new ViewHolder();
        viewMapper.putView(findView(IdRes.group_info_logo_frame), 0);
        viewMapper.putView(findView(IdRes.group_info_logo), 1);
        viewMapper.putView(findView(IdRes.group_name_frame), 2);
        viewMapper.putView(findView(IdRes.group_name_str), 3);
        viewMapper.putView(findView(IdRes.group_introduce_frame), 10);
        viewMapper.putView(findView(IdRes.group_introduce), 11);
        viewMapper.putView(findView(IdRes.group_id), 12);
        viewMapper.putView(findView(IdRes.group_position_frame), 13);
        viewMapper.putView(findView(IdRes.group_position_str), 14);
        // Only the four frames get the click listener, and onClick tells them apart by identity
        // against these same keys.
        viewMapper.findView(0).setOnClickListener(this);
        viewMapper.findView(2).setOnClickListener(this);
        viewMapper.findView(10).setOnClickListener(this);
        viewMapper.findView(13).setOnClickListener(this);
        initTopbar();
        // Views are filled once here; later changes arrive through onEventMainThread.
        refreshInfo();
    }

    @Override
    protected int getLayoutId2() {
        return LayoutIds.act_im_group_info;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            // Checks the camera file that GroupAvatarHelper holds. If it is missing or was never
            // written, an error toast is shown; otherwise the file is sent to cropping, whose
            // result comes back under 7011.
            if (requestCode == 7014) {
                if (GroupAvatarHelper.getInstance().getCameraFile() == null || !GroupAvatarHelper.getInstance().getCameraFile().exists()) {
                    ToastUtil.showError(self, "拍照错误，请重试");
                } else {
                    String tempFilePath = GroupAvatarHelper.getInstance().getCameraFile().getPath();
                    GroupAvatarHelper.getInstance().cropImage(self, null, tempFilePath, 7011);
                }
                return;
            } else if (requestCode == 7015) {
                ArrayList<String> tempFilePaths = data.getStringArrayListExtra("images_strlist");
                if (tempFilePaths == null || tempFilePaths.isEmpty()) {
                    ToastUtil.showError(self, "图片错误，请重试");
                } else {
                    String tempFilePath = tempFilePaths.get(0);
                    Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                    GroupAvatarHelper.getInstance().cropImage(self, null, tempFilePath, 7012);
                }
                return;
            }
            String path;
            String value;
            double lat;
            double lng;
            String adress;
            if (requestCode == 7012 || requestCode == 7011) {
                if (data != null) {
                    path = data.getStringExtra("image-path");
                    Log.v("test", "PHOTO_CROP path =" + path);
                    if (StringUtil.isNotEmpty(path)) {
                        if (!path.startsWith("file://")) {
                            path = "file://" + path;
                        }
                        uploadLogo(path);
                    }
                } else {
                    ToastUtil.showError(self, "拍照错误，请重试");
                }
                return;

            } else if (requestCode == 1000) {
                // This is the answer from the editor opened with request code 1000. An empty
                // value, or one equal to the current name, makes no server call.
                value = data.getStringExtra("return_value");
                if (TextUtils.isEmpty(value)) {
                    return;
                } else if (value.equals(group.getName())) {
                    return;
                }
                updateName(value);
                return;
            } else if (requestCode == 1001) {
                // The current room type is the default, so a result without "qun_tag" resends the
                // existing type.
                int tab = data.getIntExtra("qun_tag", group.getRoomType());
                updateRoomType(tab);
                return;
            } else if (requestCode == 1002) {
                // Follows the same rule as the name: empty or unchanged descriptions are skipped.
                value = data.getStringExtra("return_value");
                if (TextUtils.isEmpty(value)) {
                    return;
                } else if (value.equals(group.getDesc())) {
                    return;
                }
                updateDesc(value);
                return;
            } else if (requestCode != 1003) {
                // Any code not handled above ends here without action; only 1003, from
                // showLocationPicker, falls through to the location branch.
                return;
            } else {
                adress = data.getStringExtra("key_return_title2");
                // -180.0 is the value returned when an extra is missing. If either coordinate
                // still equals it, for example lat present but lng absent, the update is refused
                // with a toast.
                lat = data.getDoubleExtra("key_return_position_lat", -180.0D);
                lng = data.getDoubleExtra("key_return_position_lng", -180.0D);
                if (lat == -180.0D || lng == -180.0D) {
                    ToastUtil.showError(self, "位置信息异常");
                    return;
                }
                updateLocation(lat, lng, adress);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the frames stored under keys 0, 2, 10 and
        // 13.
        if (v == viewMapper.findView(0)) {
            showPhotoMenu();
        }
        if (v == viewMapper.findView(2)) {
            showNameDialog();
        }
        if (v == viewMapper.findView(10)) {
            showDescDialog();
        }
        if (v == viewMapper.findView(13)) {
            showLocationPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obtained for the current user before super.onCreate; the returned instance is not kept
        // here.
        ChatSettings.getInstance(self, BaseApplication.getInstance().getUserId());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEventMainThread(Intent event) {
        if (event == null) return;
        String action = event.getAction();
        if ("com.calnonia.help.action.update.group.info".equals(action)) {
            // The update intents this class posts carry no "roomId" extra, so getLongExtra returns
            // 0 and every such post triggers a reload. An intent naming a different room is
            // ignored.
            long roomId = event.getLongExtra("roomId", 0L);
            if (roomId == 0 || roomId == groupId) {
                // loadGroup runs before refreshInfo so the views redraw from the group currently
                // held by ChatGroupManager. If that lookup fails, loadGroup finishes the screen
                // and refreshInfo does nothing.
                loadGroup();
                refreshInfo();
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        groupId = args.getLong("ARG_GROUP_ID");
        loadGroup();
    }

    private void updateRoomType(final int tab) {
        showWaiting();
        // Only the room type is sent; the other slots are passed as -1 or null. The cached group
        // changes only after the server accepts the change.
        RoomApi.updateRoomSimple(groupId, -1, tab, null, null, null, null, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String message) {
                ToastUtil.showError(self, "编辑群类型失败");
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object taskId, JSONObject json) {
                group.setRoomType(tab);
                // The manager is updated before the event is posted, so the loadGroup run by
                // onEventMainThread looks the group up after the change was handed over.
                ChatGroupManager.getInstance().updateOrInsertGroup(self, group);
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                dismissTipDelayed();
            }
        });
    }

    private void showDescDialog() {
        // Opens the text editor under request code 1002, prefilled with the current description.
        // Its result is handled in onActivityResult.
        ActivityNavigator.startEditTextForResult(this, 1002, 2, 200, "请输入群简介", "编辑群简介",
                group.getDesc(), "", "保存");
    }

    private void showNameDialog() {
        // Opens the text editor under request code 1000, prefilled with the current name.
        ActivityNavigator.startEditTextForResult(this, 1000, 1, 20, "请输入群名称", "编辑群名称", group.getName(),
                "", "保存");
    }

    private void showLocationPicker() {
        // The picker opens at the group's current coordinates and address. It answers under
        // request code 1003 with the keys read in onActivityResult.
        double origLat = group.getLat();
        double origLng = group.getLng();
        String searchName = group.getAddress();
        Intent intent = new Intent(self, SearchLocationAct.class);
        intent.putExtra("key_intent_lat", origLat);
        intent.putExtra("key_intent_lng", origLng);
        intent.putExtra("key_intent_searchname", searchName);
        intent.putExtra("key_need_right_button", true);
        ActivityNavigator.startActivityForResult(self, intent, 1003);
    }

    private void showPhotoMenu() {
        String[] labels = new String[]{self.getResources().getString(ResStrings.photos_wall_menu_title_take_photo),
                self.getResources().getString(ResStrings.photos_wall_menu_title_take_photo_from_local)};
        ListMenuDialog menu = new ListMenuDialog(self, labels);
        menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // Positions follow the labels array: 0 is the take-photo entry and 1 the
                // local-photo entry.
                switch (position) {
                    case 0:
                        GroupAvatarHelper.getInstance().openCamera(self);
                        break;
                    case 1:
                        GroupAvatarHelper.getInstance().openGallery(self);
                        break;
                    default:
                        break;
                }

            }
        });
        menu.showAtBottom();
    }

    private void showGroupId() {
        final TextView groupid_text = viewMapper.findTextView(12);
        // Concatenating with "" turns the long id into its decimal text.
        groupid_text.setText("" + groupId);
    }

    private void showDesc() {
        String desc = group.getDesc();
        final TextView group_introduce = viewMapper.findTextView(11);
        group_introduce.setText(desc);
    }

    private void showLogo() {
        // The stored logo is expanded to a full URL against ServerUrls.domainUrl. Privacy and room
        // type are passed to the loader along with the target image view.
        GroupAvatarHelper.loadGroupIcon(self, ImageUrlUtil.buildUrl(group.getLogo(), ServerUrls.domainUrl), group.getPrivacy(), group.getRoomType(), viewMapper.findImageView(1));
    }

    private void showName() {
        TextView group_name_str = viewMapper.findTextView(3);
        group_name_str.setText(group.getName());
    }

    private void showAddress() {
        TextView group_position_str = viewMapper.findTextView(14);
        group_position_str.setText(group.getAddress());
    }

    // The callbacks may arrive off the main thread, so the dialog is dismissed on the UI thread.
    @Override
    public void dismissTipDelayed() {
        self.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The qualified IMEditGroupInfoAct.super is required inside the anonymous
                // Runnable. A plain super there would refer to the Runnable's own superclass, and
                // calling this override again would just post another Runnable.
                IMEditGroupInfoAct.super.dismissTipDelayed();
            }
        });
    }

    private void initTopbar() {
        final Topbar topbar = (Topbar) findView(IdRes.topbar);
        viewMapper.putView(topbar, 1000);
        topbar.setTitleConfig("编辑群资料", true, false, false);
        // Only the left button acts, closing the screen; title and right clicks do nothing.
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
        // On a null result the user is told the group does not exist and the activity finishes.
        // group stays null, which refreshInfo checks for.
        group = ChatGroupManager.getInstance().findGroup(groupId);
        if (group == null) {
            ToastUtil.showToast(self, "该群不存在");
            finish();
        }
    }

    private void refreshInfo() {
        if (group == null) {
            return;
        }
        showLogo();
        showName();
        showDesc();
        showGroupId();
        showAddress();
    }

    private void uploadLogo(String path) {
        showWaiting();
        final MediaUploader uploader = new MediaUploader();
        // The two steps are chained: the file is uploaded first, and only the URL it returns is
        // sent to the room as the new logo.
        uploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onError() {
                ToastUtil.showToastWithDuration(self, "上传群头像失败", 0);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(ArrayList<String> picUrls) {
                // Only the first URL is used, matching the single path given to uploadFiles below.
                final String logoUrl = picUrls.get(0);
                RoomApi.updateRoomSimple(groupId, -1, -1, null, logoUrl, null, null, new RoomApi.JsonCallback() {

                    @Override
                    public void onFailure(Object taskId, String message) {
                        ToastUtil.showError(self, "上传群头像失败");
                        dismissTipDelayed();
                    }

                    @Override
                    public void onSuccess(Object taskId, JSONObject json) {
                        group.setLogo(logoUrl);
                        ChatGroupManager.getInstance().updateOrInsertGroup(self, group);

                        eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                        dismissTipDelayed();
                    }
                });
            }

            @Override
            public void onProgress() {
            }

        });
        ArrayList<String> pathParams = new ArrayList<>();
        pathParams.add(path);
        // The one-element list holds the cropped path; the temp directory comes from
        // GroupAvatarHelper.
        uploader.uploadFiles(GroupAvatarHelper.getInstance().getTempDir(), pathParams, true);
    }

    private void updateDesc(final String desc) {
        showWaiting();
        // Only the description slot is non-null. On success the same cache, persist and post
        // sequence as the other updates follows.
        RoomApi.updateRoomSimple(groupId, -1, -1, null, null, null, desc, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String message) {
                ToastUtil.showError(self, "编辑群简介失败");
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object taskId, JSONObject json) {
                group.setDesc(desc);
                ChatGroupManager.getInstance().updateOrInsertGroup(self, group);
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                dismissTipDelayed();
            }
        });
    }

    private void updateName(final String name) {
        showWaiting();
        // Only the name slot is non-null; the other arguments are -1 or null.
        RoomApi.updateRoomSimple(groupId, -1, -1, name, null, null, null, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String message) {
                ToastUtil.showError(self, "编辑群名称失败");
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object taskId, JSONObject json) {
                group.setName(name);
                ChatGroupManager.getInstance().updateOrInsertGroup(self, group);
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                dismissTipDelayed();
            }
        });
    }

    private void updateLocation(final double lat, final double lng, final String address) {
        showWaiting();
        // Uses updateRoom, which takes lat, lng and address as extra arguments. On failure the
        // server's message is shown as given.
        RoomApi.updateRoom(groupId, -1, -1, null, null, null, null, lat, lng, address, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String message) {
                ToastUtil.showError(self, message);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object taskId, JSONObject json) {
                group.setLat(lat);
                group.setLng(lng);
                group.setAddress(address);
                ChatGroupManager.getInstance().updateOrInsertGroup(self, group);
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                dismissTipDelayed();
            }
        });
    }

}
