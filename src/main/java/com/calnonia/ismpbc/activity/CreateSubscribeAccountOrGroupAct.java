/*
 * Screen that creates either a subscription account (createType 1) or a subscription group
 * (createType 2) from a name, an optional introduction, an icon and, for accounts only, a
 * hide-from-search switch. Picking an icon runs through a bottom menu, then a permission request,
 * then the gallery picker or the camera plus crop, and each path ends in onActivityResult storing
 * iconPath and previewing it. Pressing the top bar's right button validates input, uploads
 * iconPath if there is one, and passes the resulting URL to the create API. On success the new
 * entity is logged as a local message, cached, announced on the event bus, and the screen closes
 * after the success dialog.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import app.account.BaseApplication;
import com.calnonia.util.NoticeUtil;
import listener.DismissListener;
import app.sync.MediaUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建订阅号或订阅群
 */
public class CreateSubscribeAccountOrGroupAct extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the log lines that record which picked or cropped path became the icon.
     */
    private static final String TAG = CreateSubscribeAccountOrGroupAct.class.getSimpleName();
    private EditText nameEdit, contentEdit;
    private CusSettingBar notShowInSearchBar;
    /**
     * createType selects every type-specific text, the search-bar visibility and the server type
     * code; pickSource carries the menu choice across the asynchronous permission request.
     */
    private int createType, pickSource = 0;

    //头像
    private LinearLayout iconPlaceholderLayout;
    private ImageView iconView;
    /**
     * Stays null until a pick or crop succeeds; submitCreate reads it both to require an icon for
     * accounts and to decide whether an upload is needed.
     */
    private String iconPath;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_publish_account;
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        // A missing extra falls back to 1, so the screen acts as account creation by default.
        createType = intent.getInt("CREATE_TYPE", 1);//1 创建订阅号  2 订阅群
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar(rootView);
        findViewById(R.id.choice_pic).setOnClickListener(this);

        iconPlaceholderLayout = (LinearLayout) findViewById(R.id.channelIconNoshow);
        iconView = (ImageView) findViewById(R.id.channelIcon);
        // The placeholder is shown until onActivityResult has an icon path, which then swaps the
        // two views.
        iconPlaceholderLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.name);
        // Any createType other than 1 or 2 gets the generic hint, and the same three-way choice is
        // repeated for the intro and icon title.
        nameEdit.setHint(createType == 1 ? "请输入订阅号名称" : createType == 2 ? "请输入订阅群名称" : "请输入名称");
        TextView nameNumTv = (TextView) findViewById(R.id.name_limit);
        // The counter shows remaining characters, starting from a limit of 16 for the name and 200
        // for the intro.
        bindLimitCounter(nameEdit, nameNumTv, 16);

        contentEdit = (EditText) findViewById(R.id.content);
        contentEdit.setHint(createType == 1 ? "请输入订阅号介绍(选填)" : createType == 2 ? "请输入订阅群介绍(选填)" : "请输入介绍(选填)");
        TextView contentNumTv = (TextView) findViewById(R.id.content_limit);
        bindLimitCounter(contentEdit, contentNumTv, 200);

        TextView iconTitle = (TextView) findViewById(R.id.icon_title);
        iconTitle.setText(createType == 1 ? "订阅号头像" : createType == 2 ? "订阅群头像" : "头像");

        notShowInSearchBar = (CusSettingBar) findViewById(R.id.notShowInSearchList);
        // For any other createType the bar keeps the visibility set by the layout.
        if (createType == 1) {
            notShowInSearchBar.setVisibility(View.VISIBLE);
        } else if (createType == 2) {
            notShowInSearchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows limitCount minus the current length after every change; with a limit of 16 and 5 typed
     * characters it shows 11.
     */
    private void bindLimitCounter(EditText editText, final TextView tv, final int limitCount) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv.setText(String.valueOf(limitCount - s.length()));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sets up the top bar: the left button closes the screen and the right button runs
     * submitCreate.
     */
    protected void initTopbar(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, true);
        topbar.setButtonText("创建", Topbar.POSITION_RIGHT);
        // For a createType other than 1 or 2 no title is set here.
        if (createType == 1) {
            topbar.setTitle("创建订阅号");
        } else if (createType == 2) {
            topbar.setTitle("创建订阅群");
        }
        RelativeLayout rightLayout = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        // The right slot's default content is cleared so that only the custom 52×25 dp rounded
        // "创建" label remains, inset 15 dp from the edge.
        rightLayout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView publishTv = new TextView(this);
        publishTv.setText("创建");
        publishTv.setTextColor(self.getResources().getColor(R.color.white));
        publishTv.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        publishTv.setGravity(Gravity.CENTER);
        publishTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        publishTv.setHeight(ScreenUtil.dp2px(this, 25));
        publishTv.setWidth(ScreenUtil.dp2px(this, 52));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams2.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        publishTv.setLayoutParams(layoutParams2);
        rightLayout.addView(publishTv);

        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                //创建
                submitCreate();
            }
        });
    }

    /**
     * 发起创建
     */
    private void submitCreate() {
        // An icon is mandatory only for accounts; groups may be created without one and then send
        // an empty icon URL.
        if (StringUtils.isEmpty(iconPath) && createType == 1) {
            ToastUtil.showToast("请选择订阅号的头像");
            return;
        }
        final String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast(createType == 1 ? "请输入订阅号名称" : createType == 2 ? "请输入订阅群名称" : "请输入名称");
            return;
        }
        // Reduces an empty intro to "", so createAccount always gets a non-null string.
        final String content = StringUtils.isEmpty(contentEdit.getText().toString()) ? "" : contentEdit.getText().toString();
        // Groups always send 0; an account sends -1 when the hide-from-search box is checked,
        // otherwise 0.
        final long flag = createType == 2 ? 0L : notShowInSearchBar.getCheckBoxState() ? -1 : 0;

        //区分创建类型8订阅号,9订阅群，其他为0
        int tempType = 0;
        // Maps the screen type to the server type code: 1 becomes 8, 2 becomes 9, anything else
        // stays 0; createAccount also checks 8 to choose its message text.
        if (createType == 1) {
            tempType = 8;
        } else if (createType == 2) {
            tempType = 9;
        }
        final int type = tempType;
        // The waiting indicator stays up until showError or the success dialog from createAccount
        // replaces it.
        showWaiting();
        MediaUploader mu = new MediaUploader();
        // The callback is attached before uploadFiles is called, so the upload result can reach
        // createAccount.
        mu.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onError() {
                showError("上传图片失败");
            }

            @Override
            public void onSuccess(ArrayList<String> urls) {
                // Only one file is uploaded, so the first returned URL is used as the icon.
                createAccount(name, content, urls.get(0), flag, type);
            }

            @Override
            public void onProgress() {
            }
        });

        // Without an icon the upload step is skipped and creation proceeds directly with an empty
        // icon URL.
        if (StringUtils.isEmpty(iconPath)) {
            createAccount(name, content, "", flag, type);
        } else {
            String uploadUrl = AldeRioApi.getUploadUrl(1, 0, 2, iconPath);
            ArrayList<String> imageFiles = new ArrayList<String>();
            imageFiles.add(iconPath);
            mu.uploadFiles(uploadUrl, imageFiles, false);
        }
    }

    /**
     * Calls the create API with the collected fields and fixed defaults for the remaining
     * parameters. onSuccess turns the JSON into an AldeRioInfo and returns it as the bean passed
     * to onResponse, which then finishes the flow.
     */
    private void createAccount(String name, String content, String path, long flag, int type) {
        AldeRioApi.createAldeRio(name, content, "", 0, path, 0, type, null, "", "", 0, 0, flag, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object requestParams, JSONObject jsonObject) {
                AldeRioInfo h = new AldeRioInfo(jsonObject);
                long dateTime = JsonUtil.getValue(jsonObject, "createTime", Long.class);
                String prefixName = BaseApplication.getInstance().getString(R.string.politics_warning);
                // Type 8 (account) logs the fixed text "创建订阅号"; every other type uses the
                // politics_warning string resource.
                if (type == 8) {
                    prefixName = "创建订阅号";
                }
                // Records the creation as a local message under the new entity id, timestamped
                // with the server's createTime.
                ImDbHelper.insertMessage(self, 0, h.getId(), prefixName, dateTime, 0, type, "");
                // Puts the new entity in the account cache, so it can be found without another
                // fetch.
                EntityCacheController.switchAccountCache().putModel(h, true);
                return h;
            }

            @Override
            public void onResponse(Object requestParams, Object bean) {
                // Broadcasts the refresh action so the listing page reloads and shows the new
                // entry.
                eventBus.post(new Intent("GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE"));

                showSuccessWithCallback("创建成功", new DismissListener() {

                    @Override
                    public void onDismiss() {
                        // The screen closes only after the user dismisses the success dialog.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Object requestParams, String failedMsg) {
                showError(failedMsg);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so iconPath and the preview keep their previous
        // state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // A cropped file is preferred; the original path is used only when the picker
                    // reports no crop path.
                    if (selectList != null && selectList.get(0).getCutPath() != null) {
                        iconPath = selectList.get(0).getCutPath();
                    } else {
                        iconPath = selectList.get(0).getPath();
                    }
                    NoticeUtil.log(TAG, "相册: " + iconPath);
                    iconPlaceholderLayout.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, iconView, iconPath);
                    break;
                // Camera result: the photo path comes from one of two extras and is sent to
                // cropping, whose result comes back under 7012.
                case 7015:
                    if (data != null) {
                        String path = data.getStringExtra("back_with_photo");
                        if (StringUtils.isEmpty(path)) {
                            path = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtils.isNotEmpty(path)) {
                            AppSingleton.getInstance3().startCrop(self, path, 7012);
                        } else {
                            NoticeUtil.showToast(self, "拍照错误，请重试");
                        }
                    }
                    break;
                case 7012:
                    // The crop result replaces iconPath, and the preview is updated only when a
                    // non-empty path came back.
                    final Uri resultUri = UCrop.getOutput(data);
                    iconPath = resultUri.getPath();
                    if (StringUtils.isNotEmpty(iconPath)) {
                        NoticeUtil.log(TAG, "照相机: " + iconPath);
                        iconPlaceholderLayout.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                        ImageLoader2.getInstance().loadImage(self, iconView, iconPath);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choice_pic:
                showIconPicker();
                break;
        }
    }

    /**
     * Menu item 0 (album) sets pickSource 1, and item 1 (camera) sets pickSource 0. The action
     * itself starts in onPermissionsResult after the permission request returns.
     */
    private void showIconPicker() {
        String[] itemList = {"从手机相册选择", "拍一张"};
        final ListMenuDialog dialog = new ListMenuDialog(self, itemList);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapterView, int position) {
                switch (position) {
                    case 0:
                        pickSource = 1;
                        // The album path asks for both camera and storage permission, and the
                        // camera path asks only for camera permission.
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        pickSource = 0;
                        requestPermissions(IPermissionEnum.PERMISSION.CAMERA);
                        break;
                }
            }
        });
        dialog.showAtBottom();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] result) {
        // Nothing opens unless every requested permission was granted; the user has to tap the
        // icon again to retry.
        if (hasAllPermissions(result)) {
            if (pickSource == 0) {
                // Camera capture returns through onActivityResult case 7015, and the album picker
                // returns through PictureConfig.CHOOSE_REQUEST.
                AppSingleton.getInstance3().openCamera(self, 1, new ArrayList<>(), false, false, 1);
            } else if (pickSource == 1) {
                PhotoPicker.getInstance().pickPhoto(this, true);
            }
        }
        // Always hands the result on to the base class and returns its answer, whether or not a
        // picker was opened.
        return super.onPermissionsResult(requestCode, permissions, result);
    }
}
