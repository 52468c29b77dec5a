/*
 * Creates an organization from a chosen avatar image and a typed name. The avatar comes from the
 * gallery or the camera. The menu records the choice in pickSource before asking for permissions,
 * and onPermissionsResult reads it to open the matching picker. Camera photos go through a crop
 * step, and every picker result ends in avatarPath and the avatar view. On submit, the avatar is
 * uploaded first. The upload's first URL and the name are then sent to the create call, which
 * saves a local message, posts a list-refresh Intent on the event bus and finishes after a success
 * dialog.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import listener.DismissListener;
import com.calnonia.util.NoticeUtil;
import app.sync.MediaUploader;

public class CreateOrganizationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to NoticeUtil.log for this screen's log lines.
     */
    private static final String logTag = CreateOrganizationAct.class.getSimpleName();

    private ImageView avatarView;
    private LinearLayout avatarPlaceholder;
    /**
     * 0 opens the gallery and 1 opens the camera in onPermissionsResult. It is set in
     * showAvatarPicker just before permissions are requested.
     */
    private int pickSource = 0;
    private EditText nameEdit;
    /**
     * Null until a picker result arrives. submitCreate refuses to continue while it is empty.
     */
    private String avatarPath;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_organise;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {

    }

    @Override
    protected void bindViews(View container) {
        initTopbar(container);
        findViewById(R.id.choice_pic).setOnClickListener(this);
        avatarPlaceholder = findViewById(R.id.channelIconNoshow);
        avatarView = findViewById(R.id.channelIcon);
        // Until an avatar is picked the placeholder is shown and the image hidden; each successful
        // picker result swaps the two.
        avatarPlaceholder.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        nameEdit = findViewById(R.id.name);
        TextView limitView = findViewById(R.id.name_limit);
        bindNameLimit(nameEdit, limitView, 16);
    }

    /**
     * Only keeps the counter text at maxLength minus the current length. For example, "abc" with
     * 16 shows 13. Any cap on input length is not applied here.
     */
    private void bindNameLimit(EditText nameEdit, final TextView limitView, final int maxLength) {
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int beforeX, int count) {
                NoticeUtil.log(logTag, "onTextChanged: s:" + s + ";start:" + start + ";beforeX:"
                        + beforeX + ";count:" + count);
                limitView.setText(String.valueOf(maxLength - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onPermissionsResult(int requestCode,
                                       PERMISSION[] permissions, boolean[] grantResults) {
        // A picker opens only if every requested permission was granted; super is called in all
        // cases.
        if (this.hasAllPermissions(grantResults)) {
            if (this.pickSource == 0) {
                AppSingleton.getInstance3().openGallery(self, 1,
                        new ArrayList<>(), false, false, 1);
            } else if (pickSource == 1) {
                PhotoPicker.getInstance().takePhoto(this, true);
            }
        }
        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void initTopbar(View container) {
        Topbar tb = (Topbar) container.findViewById(R.id.topbar);
        // A right button text is set, but the container is then emptied, so the rounded "创建" view
        // added below is what appears.
        tb.setButtonsVisible(true, false, true);
        tb.setButtonText("创建", Topbar.POSITION_RIGHT);
        tb.setTitle("创建组织");
        RelativeLayout layout = tb.getButtonContainer(Topbar.POSITION_RIGHT);
        layout.removeAllViews();
        // 圆角按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_save = new TextView(this);
        tv_save.setText("创建");
        tv_save.setTextColor(self.getResources().getColor(R.color.white));
        tv_save.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        tv_save.setGravity(Gravity.CENTER);
        // 13 dp text in a 52×25 dp box, centered, with a 15 dp right margin, all converted to
        // pixels via dp2px.
        tv_save.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv_save.setHeight(ScreenUtil.dp2px(this, 25));
        tv_save.setWidth(ScreenUtil.dp2px(this, 52));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        tv_save.setLayoutParams(params);
        layout.addView(tv_save);
        tb.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onTitleClick(View v3) {

            }

            @Override
            public void onLeftClick(View v2) {
                finish();
            }

            // The custom view sits in the right container, and pressing the right button submits.
            @Override
            public void onRightClick(View v1) {
                submitCreate();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any previously chosen avatar stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7012:// 照相
                    // The 7015 branch passes 7012 to startCrop, so this branch receives the crop
                    // output, and UCrop.getOutput gives its file Uri.
                    avatarPath = UCrop.getOutput(data).getPath();
                    if (StringUtil.isNotEmpty(this.avatarPath)) {
                        NoticeUtil.log(logTag,"照相机: " + this.avatarPath);
                        this.avatarPlaceholder.setVisibility(View.GONE);
                        this.avatarView.setVisibility(View.VISIBLE);
                        ImageLoader2.getInstance().loadImage(self, this.avatarView, this.avatarPath);
                    }
                    break;
                // The photo path is read from "back_with_photo", falling back to
                // "back_with_token_photo". A non-empty path is sent to cropping, so a camera photo
                // only reaches avatarPath after the crop returns under 7012.
                case 7015: // 拍照返回
                    if (data != null) {
                        String filePath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isEmpty(filePath)) {
                            filePath = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtil.isNotEmpty(filePath)) {
                            AppSingleton.getInstance3().startCrop(self, filePath, 7012);
                        } else {
                            NoticeUtil.toastWithContext(self,"拍照错误，请重试");
                        }
                    }
                    break;
                // Only the first picked item is used. Its cut path is preferred and its original
                // path is the fallback.
                case 188: // 相册
                    List<LocalMedia> pathList = PictureSelector.obtainMultipleResult(data);
                    if (pathList != null && pathList.get(0).getCutPath() != null) {
                        avatarPath = pathList.get(0).getCutPath();
                    } else {
                        avatarPath = pathList.get(0).getPath();
                    }
                    NoticeUtil.log(logTag,"相册: " + this.avatarPath);
                    this.avatarPlaceholder.setVisibility(View.GONE);
                    this.avatarView.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, this.avatarView, this.avatarPath);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the avatar area is wired to this listener, in bindViews.
            case R.id.choice_pic:
                showAvatarPicker();
                break;
        }
    }

    /**
     * Checks the avatar first and then the name. The name is not trimmed, so text made only of
     * spaces passes. Only then is the waiting view shown, and the upload started.
     */
    private void submitCreate() {
        if (StringUtil.isEmpty(this.avatarPath)) {
            ToastUtil.showToast("请选择组织的头像!");
        } else if (StringUtil.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.showToast("请输入组织名称!");
        } else {
            this.showWaiting();
            // Captured as final so the upload callback sends the name as it was at submit time.
            final String name = nameEdit.getText().toString();

            MediaUploader mu = new MediaUploader();
            mu.setStringCallback(new MediaUploader.UrlUploadCallback() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onFailure() {
                    NoticeUtil.toastTip("上传图片失败");
                }

                @Override
                public void onSuccess(ArrayList<String> urlArray) {

                    // Fixed creation settings sent for every organization; only the name and the
                    // uploaded avatar URL come from the user. Since exactly one file is uploaded,
                    // urlArray.get(0) is the avatar URL.
                    int publicProperty = 0;
                    int strategyId = 6;
                    String password = null;
                    String desc = "";
                    String issueType = "";
                    int issueKeepType = 0;
                    int joinType = 0;
                    AldeRioApi.createAldeRio(name, desc, issueType, issueKeepType,
                            urlArray.get(0), publicProperty, strategyId, password,
                            "",
                            "",
                            joinType, publicProperty, new RoomApi.MainThreadParsingCallback() {
                                @Override
                                public Object onSuccess(Object tag, JSONObject response) {
                                    // Builds the info from the response, and its id keys the local
                                    // "创建组织" message, stamped with the server's createTime.
                                    AldeRioInfo info = new AldeRioInfo(response);
                                    long createTime = JsonUtil.getValue(response, "createTime", Long.class);
                                    ImDbHelper.saveMessage(self, 0L, info.getId(), "创建组织", createTime, 0, 6, "");
                                    return info;
                                }

                                @Override
                                public void onResponse(Object tag, Object parseResponse) {
                                    // An Intent carrying this action string is posted on the event
                                    // bus, so subscribers can refresh the organization list.
                                    eventBus.post(new Intent("OrganizationListFragment_INTENT_UPDATE_MY_ORGANIZATION_LIST"));
                                    // The activity finishes only when the success dialog is
                                    // dismissed.
                                    showSuccessWithCallback("创建成功", new DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Object tag, String message) {
                                    showError(message);
                                }
                            }
                    );
                }
            });
            // The callback is set before uploadFiles starts, so the result is not missed. The list
            // holds only avatarPath.
            String uploadUrl = AldeRioApi.getUploadUrl(1, 0, 2, this.avatarPath);
            ArrayList<String> files = new ArrayList<>();
            files.add(this.avatarPath);
            mu.uploadFiles(uploadUrl, files, false);
        }
    }

    private void showAvatarPicker() {
        // Position 0 asks for camera and storage permissions for the gallery; position 1 asks for
        // camera only.
        String[] items = new String[]{"从手机相册选择", "拍一张"};
        ListMenuDialog dialog = new ListMenuDialog(self, items);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        pickSource = 0;
                        requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        pickSource = 1;
                        requestPermissions(PERMISSION.CAMERA);
                        break;
                }
            }
        });
        dialog.showAtBottom();
    }
}
