/*
 * Lets the user pick an icon and a name and then create a chat room. Tapping the icon opens a
 * two-item menu. The chosen item sets pickMode and requests permissions, and onPermissionsResult
 * then launches either the image picker or the camera according to pickMode. The picker, camera
 * and crop results come back through onActivityResult and leave a file path in iconPath, which is
 * also shown in iconView. Submitting uploads that file first, and only the upload's success
 * callback calls AldeRioApi.createAldeRio with the returned URL and then opens the new room.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import listener.DismissListener;
import com.calnonia.util.ToastHelper;
import app.sync.MediaUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CusCreateChatRoomAct extends BaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private EditText nameInput;
    /**
     * Local file path of the chosen icon. It is set only in onActivityResult, and submitChatRoom
     * stops with a toast while it is empty.
     */
    private String iconPath;
    /**
     * 0 means the album picker and 1 the camera. The menu sets it before asking for permissions,
     * and onPermissionsResult reads it back, since that callback carries no other record of which
     * item was chosen.
     */
    private int pickMode = 0;

    /**
     * dialog_root gets the click listener but has no case in onClick, so taps on it are taken
     * without effect, while close and dialog_frame both finish the screen.
     */
    private void initViews(){
        findViewById(R.id.dialog_root).setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.chatRoomName);
        iconView = (ImageView) findViewById(R.id.chatroom_icon);
        iconView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.chatRoomCreate).setOnClickListener(this);
        findViewById(R.id.dialog_frame).setOnClickListener(this);
    }

    private void submitChatRoom(){
        // The icon is checked before the name, so with both missing only the icon message appears.
        if (StringUtil.isEmpty(iconPath)){
            ToastUtil.showToast("请选择聊天室的头像!");
            return;
        }
        if (StringUtil.isEmpty(nameInput.getText().toString())){
            ToastUtil.showToast("请输入聊天室的名称!");
            return;
        }
        showWaiting();

        // The name is read once here and captured by the callbacks, so edits made while the upload
        // runs do not change the created room's name.
        String name = nameInput.getText().toString();
        MediaUploader mediaUploader = new MediaUploader();
        mediaUploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onFailure() {
                ToastHelper.showFailure("上传图片失败");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(ArrayList<String> uploadedUrls) {
                // Runs only after the icon upload succeeds; the single file queued below yields
                // the URL at index 0, which becomes the room icon.
                AldeRioApi.createAldeRio(name,"","",0,uploadedUrls.get(0),0, 7, null,"","",0,0, new RoomApi.MainThreadParsingCallback() {
                    @Override
                    public void onFailure(Object target, String error) {
                        showError(error);
                    }

                    @Override
                    public Object onSuccess(Object target, JSONObject response) {
                        // onResponse casts its result to AldeRioInfo, matching the object built
                        // here from the response.
                        AldeRioInfo vhi = new AldeRioInfo(response);
                        return vhi;
                    }

                    @Override
                    public void onResponse(Object target, final Object result) {
                        // Posts an Intent with this action on the event bus, so subscribers keyed
                        // on that action can react once the room exists.
                        eventBus.post(new Intent("OrganizationListFragment_INTENT_UPDATE_MY_ORGANIZATION_LIST"));

                        // The screen closes and the new room opens only after the success message
                        // is dismissed, with the parsed AldeRioInfo handed to openHomeChat.
                        showSuccessWithCallback("创建成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                finish();
                                WidgetUtil.openHomeChat(self, (AldeRioInfo) result);
                            }
                        });
                    }
                });
            }
        });


        // The callback is attached before the upload starts, and the upload list holds just
        // iconPath, so onSuccess can read index 0.
        String uploadURL = AldeRioApi.buildUploadUrl(1,0,2,iconPath);
        ArrayList<String> urlList = new ArrayList<String>();
        urlList.add(iconPath);
        mediaUploader.uploadFiles(uploadURL,urlList,false);
    }

    private void showIconPicker() {
        // Position 0 is the album and position 1 the camera; the switch below depends on this
        // order.
        String[] dataList = new String[]{"从手机相册选择", "拍一张"};
        final ListMenuDialog menuDialog = new ListMenuDialog(self, dataList);
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        pickMode = 0;
                        // Both branches ask for camera permission; only the album branch also asks
                        // for storage writing.
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        pickMode = 1;
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA);
                        break;
                    default:
                        break;
                }
            }
        });
        menuDialog.showAtBottom();

    }


    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Lets content draw under the status bar and uses dark status bar icons.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true).init();
    }

    @Override
    protected void addColorBackground() {
        // Turns off swipe-back, so the swipe gesture cannot dismiss this screen.
        getSwipeBackLayout().setEnableGesture(false);
    }

    @Override
    protected void bindViews(View parentView) {
        initViews();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult) {
        // If any permission is refused nothing is launched, and the user must tap the icon again
        // to retry.
        if (hasAllPermissions(grantResult)) {
            if (pickMode == 0){
                AppSingleton.getInstance3().pickImage(self, 1, new ArrayList<LocalMedia>(), false, false, 1);
            } else if (pickMode == 1){
                PhotoPicker.getInstance().openCamera(this, true);
            }
        }
        return super.onPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit transition with a fade-out of this screen and no entry animation for
        // the screen beneath.
        this.overridePendingTransition(0, R.anim.image_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any earlier iconPath stays in place.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                // 图片选择
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // When the picker produced a cropped file, its path is preferred over the
                    // original picture path.
                    if (selectList != null && selectList.get(0).getCutPath() != null) {
                        iconPath = selectList.get(0).getCutPath();
                    } else {
                        iconPath = selectList.get(0).getPath();
                    }
                    ImageLoader2.getInstance().loadImage(self,iconView,iconPath);
                    break;
                // Camera result. The photo path comes from back_with_photo or, failing that, from
                // back_with_token_photo, and is sent to cropping with request code 7012, so the
                // cropped file arrives in the next case.
                case 7015:
                    if (data != null) {
                        String tempPhotoPath = data
                                .getStringExtra("back_with_photo");
                        if (StringUtil.isEmpty(tempPhotoPath)) {
                            tempPhotoPath = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtil.isNotEmpty(tempPhotoPath)) {
                            AppSingleton.getInstance3().cropImage(self, tempPhotoPath, 7012);
                        } else {
                            ToastHelper.showMessageIn(self, "拍照错误，请重试");
                        }
                    }
                    break;
                case 7012:
                    // UCrop returns the cropped file's Uri, and its path becomes the icon that
                    // submitChatRoom uploads.
                    Uri outputUri = UCrop.getOutput(data);
                    iconPath = outputUri.getPath();
                    if (StringUtil.isNotEmpty(iconPath)){
                        ImageLoader2.getInstance().loadImage(self,iconView,iconPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
            case R.id.dialog_frame:
                finish();
                break;
            case R.id.chatroom_icon:
                showIconPicker();
                break;
            case R.id.chatRoomCreate:
                submitChatRoom();
                break;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.cus_create_chat_room;
    }
}
