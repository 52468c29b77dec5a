/*
 * An Android screen for creating a customized club: the user picks an icon (from the gallery or
 * camera plus crop), enters a name and an introduction, ticks one or more content templates,
 * chooses a category in a separate screen and ticks the rules checkbox. Picker, permission and
 * activity-result callbacks fill the shared fields imagePath, category, agreed and the templates'
 * selected flags. Tapping the top bar's right button runs submit, which checks those fields,
 * uploads the icon, then creates the club with the returned file reference. On success, after the
 * tip is dismissed, it posts a list-refresh event, refreshes the channel cache and closes the
 * screen.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusExpandableGridView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.CustomChannelTemplate;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import app.adapter2.ChannelTemplateAdapter;
import listener.DismissListener;
import tips.MsgUtil;
import app.sync.MediaUploader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 功能：创建自定义类型的俱乐部
 */
public class CreateCustomizedChannelAct extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Tag passed to every MsgUtil.log call in this screen.
     */
    private static final String TAG = CreateCustomizedChannelAct.class.getSimpleName();
    private TextView agreementText;
    private ImageView readedIcon;
    private TextView categoryNameText;
    private EditText nameEdit;

    private EditText contentEdit;
    private GridView gridView;
    private ImageView channelIconView;

    private LinearLayout placeholderLayout;//无头像的占位置布局
    private String imagePath;//头像的图片路径
    private List<CustomChannelTemplate> templates;
    /**
     * Toggled only by tapping ll_readed; submit refuses to continue while it is false.
     */
    private boolean agreed;
    /**
     * Stays null until the category screen returns with request code 1000; submit needs it
     * non-null before uploading.
     */
    private OfficialChannelNode category = null;
    private ChannelTemplateAdapter templateAdapter;
    /**
     * Written by the pick dialog before the permission request and read in onPermissionsResult to
     * decide which picker to open.
     */
    private int pickSource=0;    //0：拍照  1：相册
    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; if opening
     * or reading throws, the trace is printed and the initial empty Result is returned.
     */
    private String readAssetText(String name){
        String Result="";
        try {
            //得到assets中的数据流
            InputStream in=getResources().getAssets().open(name);
            //得到数据的大小
            int length=in.available();
            byte [] buffer=new byte[length];
            in.read(buffer);
            Result=new String(buffer,"UTF-8");
            in.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return Result;
    }
    /**
     * Makes counterText show how many characters remain under limit each time the text changes;
     * the watcher only updates the counter and sets no cap on input.
     */
    private void bindLimitCounter(final EditText edit, final TextView counterText, final int limit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int beforeX, int count) {
                MsgUtil.log(TAG, "onTextChanged: s:" + s + ";start:" + start + ";beforeX:" + beforeX + ";count:" + count);
                // Remaining count is limit minus current length, e.g. limit 16 with "abc" typed
                // shows 13.
                counterText.setText(limit - s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in a fixed order (icon, name, introduction, templates, category, agreement) and
     * the first failing one shows a toast and returns; only when all pass does the two-step
     * upload-then-create sequence start.
     */
    private void submit() {
        if (StringUtils.isEmpty(imagePath)) {
            ToastUtil.showToast("请选择俱乐部的头像!");
            return;
        }
        String name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast("请输入俱乐部名称!");
            return;
        }
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入俱乐部介绍!");
            return;
        }
        List<CustomChannelTemplate> items = templateAdapter.getData();
        // When the adapter holds no templates the else branch at the end shows the template prompt
        // instead.
        if (items != null && items.size() > 0) {
            String tplId = "";
            for (int i = 0; i < items.size(); i++) {
                CustomChannelTemplate tpl = items.get(i);
                if (tpl.isSelected()) {
                    // Builds a comma list with a trailing comma, e.g. templates 1 and 3 selected
                    // give "1,3,", which the substring below trims to "1,3".
                    tplId += tpl.getId() + ",";
                }
            }
            // Still empty here means no template is selected.
            if (StringUtils.isEmpty(tplId)) {
                ToastUtil.showToast("请先选择俱乐部模板!");
                return;
            } else {
                tplId = tplId.substring(0, tplId.length() - 1);
            }
            if (category == null) {
                ToastUtil.showToast("请先选择分类!");
                return;
            }
            if (!agreed) {
                ToastUtil.showToast("请先阅读协议!");
                return;
            }
            // Waiting indicator shown before the asynchronous upload; the create-failure and
            // upload-error paths dismiss it through dismissTipDelayed.
            showWaiting();
            // Final copy so the anonymous callbacks below can capture the template list.
            final String tpl = tplId;
            MediaUploader uploader = new MediaUploader();
            uploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
                @Override
                public void onProgress() {

                }

                @Override
                public void onSuccess(ArrayList<String> object) {
                    // Name and introduction are read again when the upload finishes, so edits made
                    // during the upload are what get sent; object.get(0) is the result for the
                    // single file queued below.
                    AldeRioApi.createCustomChannel(nameEdit.getText().toString(),
                            object.get(0), contentEdit.getText().toString(), null, tpl
                            , category.getType(), null, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object tag, String errMsg) {
                                    dismissTipDelayed();
                                    MsgUtil.showMessage(errMsg);
                                }

                                @Override
                                public void onSuccess(Object tag, JSONObject response) {
                                    // optLong yields 0 when the response has no "id" field.
                                    final long roomId = response.optLong("id");
                                    showSuccessWithCallback("创建俱乐部成功", new DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // The Intent is posted on EventBus as a plain event
                                            // object, not sent as an Android broadcast;
                                            // subscribers recognise it by its action string.
                                            Intent intent = new Intent("RmsgChannelListFragment_INTENT_UPDATE_SELF_CREATE_CHANNEL_LIST");
                                            EventBus.getDefault().post(intent);
                                            // These steps run only after the user dismisses the
                                            // success tip, then the screen closes.
                                            EntityCacheController.switchAccountCache().refreshChannel(roomId);
                                            finish();
                                        }
                                    });
                                }
                            });
                }

                @Override
                public void onError() {
                    // This path calls dismissTipDelayed, like the create-failure path above.
                    dismissTipDelayed();
                    MsgUtil.showTip("上传图片失败");
                }
            });
            String url = AldeRioApi.buildUploadUrl(1, 0,
                    2, imagePath);
            // Only imagePath is queued, which is why onSuccess reads just the first result.
            ArrayList<String> filePaths = new ArrayList<>();
            filePaths.add(imagePath);
            uploader.uploadFiles(url,
                    filePaths, false);
        } else {
            ToastUtil.showToast("请选择俱乐部模板!");
        }

    }

    private void showPickDialog() {

        // Menu position 0 is the album and 1 the camera, so position 0 sets pickSource to 1 and
        // position 1 sets it to 0.
        String[] items = {"从手机相册选择", "拍一张"};
        ListMenuDialog dialog = new ListMenuDialog(self, items);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        pickSource=1;
                        // Album needs camera and storage permissions, camera only the camera one;
                        // the picker itself opens in onPermissionsResult.
                        requestPermissions(PERMISSION.CAMERA,PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1:
                        pickSource=0;
                        requestPermissions(PERMISSION.CAMERA);
                        break;
                }
            }

        });
        dialog.showAtBottom();
    }

    /**
     * Shows the rules text from the asset in a plain alert; the OK button only closes it.
     */
    private void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        String text = readAssetText("terms_of_service_privacy.txt");
        builder.setMessage(text);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void readIntentArgs(Bundle args) {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_custom_channel;
    }

    /**
     * Wires the screen: the icon placeholder stays visible until an image is chosen, the name and
     * introduction counters are bound with limits 16 and 200, and the template grid is filled with
     * three fixed entries.
     */
    @Override
    protected void bindViews(View v) {
        initTopbar(v);
        findViewById(R.id.choice_pic).setOnClickListener(this);
        placeholderLayout = (LinearLayout) findViewById(R.id.channelIconNoshow);
        channelIconView = (ImageView) findViewById(R.id.channelIcon);
        channelIconView.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);

        nameEdit = (EditText) findViewById(R.id.name);
        final TextView limitName = (TextView) findViewById(R.id.name_limit);
        bindLimitCounter(nameEdit, limitName, 16);

        contentEdit = (EditText) findViewById(R.id.content);
        TextView limitContent = (TextView) findViewById(R.id.content_limit);
        bindLimitCounter(contentEdit, limitContent, 200);
        gridView = (CusExpandableGridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);

        // Template ids 1, 2 and 3 are the values joined into the template list in submit.
        templates = new ArrayList<>();
        templates.add(new CustomChannelTemplate(1, "文字/图/视频", new ArrayList<Integer>() {
            {
                add(R.drawable.icon_channel_text);
                add(R.drawable.icon_channel_pic);
                add(R.drawable.icon_channel_video);
            }
        }, true));
        templates.add(new CustomChannelTemplate(2, "链接", new ArrayList<Integer>() {
            {
                add(R.drawable.icon_channel_link);
            }
        }, true));

        templates.add(new CustomChannelTemplate(3, "投票", new ArrayList<Integer>() {
            {
                add(R.drawable.icon_channel_vote);
            }
        }, true));
        templateAdapter = new ChannelTemplateAdapter(self);
        templateAdapter.setData(templates);
        gridView.setAdapter(templateAdapter);
        agreementText = (TextView) findViewById(R.id.agreement);
        initAgreementText();
        findViewById(R.id.ll_readed).setOnClickListener(this);
        readedIcon = (ImageView) findViewById(R.id.readed);
        findViewById(R.id.ll_classific).setOnClickListener(this);
        categoryNameText = (TextView) findViewById(R.id.categoryName);
    }
    /**
     * Opens the camera or gallery only when every requested permission was granted; the chosen
     * image comes back through onActivityResult. super is called in every case.
     */
    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissionsGranted, boolean[] paramsGranted) {
        if(hasAllPermissions(paramsGranted)){
            if(pickSource==0) {
                AppSingleton.getInstance3().openCamera(self, 1, new ArrayList<>(), false, false,
                        1);
            }else if(pickSource==1){
                PhotoPicker.getInstance().openGallery(this, true);
            }
        }
        return super.onPermissionsResult(requestCode,permissionsGranted,paramsGranted);
    }
    /**
     * The span covers the whole text, since indexOf returns 0 and the end is the text length, so
     * tapping anywhere on the label opens the rules dialog.
     */
    public void initAgreementText() {
        String text = "" + "《俱乐部规则》" + "";
        SpannableString spanableInfo = null;
        try {
            spanableInfo = new SpannableString(text);
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAgreementDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置链接颜色并去掉超链接的下划线
                    ds.setColor(getResources().getColor(R.color.public_bg_color_blue_4A81F8));
                    ds.setUnderlineText(false);
                }

            }, text.indexOf("《俱乐部规则》"), text.indexOf("《俱乐部规则》") + "《俱乐部规则》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setHighlightColor(getResources().getColor(
                    R.color.transparent)); // 设置指定文本超链接背景颜色(透明)
            // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the span
            // would only be styled.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(spanableInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the plain, non-clickable label if building the span throws.
            agreementText.setText(text);
        }
    }

    /**
     * Sets up the top bar: left tap closes the screen and right tap runs submit, with the right
     * area showing a custom rounded "创建" label.
     */
    protected void initTopbar(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setShowAreas(true,  false,true);
        topbar.setAreaText("创建", 4);
        topbar.setTitle("创建俱乐部");
        RelativeLayout layout = topbar.getAreaLayout(4);
        // Clears whatever the area held, including the text set just above, before adding the
        // custom label.
        layout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText("创建");
        textView.setTextColor(self.getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setHeight(ScreenUtil.dip2px(this, 25));
        textView.setWidth(ScreenUtil.dip2px(this, 52));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dip2px(this, 15), 0);
        textView.setLayoutParams(params);
        layout.addView(textView);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View index) {
                finish();
            }

            @Override
            public void onCenterClick(View index) {

            }

            @Override
            public void onRightClick(View index) {
                submit();
            }
        });
    }

    /**
     * Handles four request codes, and only when the result is RESULT_OK; cancelled pickers leave
     * the current state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Prefers the cropped path and falls back to the original file path when no crop
                // path is set.
                case 188://相册选择的返回结果
                    List<LocalMedia> files;
                    files = PictureSelector.obtainMultipleResult(data);
                    if (files != null && files.get(0).getCutPath() != null) {
                        imagePath = files.get(0).getCutPath();//裁剪过的图片的路径，如果返回此为，裁剪成功了
                    } else {
                        imagePath = files.get(0).getPath();
                    }
                    MsgUtil.log(TAG, "相册: " + imagePath);
                    placeholderLayout.setVisibility(View.GONE);
                    channelIconView.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(self, channelIconView, imagePath);
                    break;
                // Camera result: the photo path is looked up under two extra keys in turn, then
                // handed to the crop screen with request code 7012, whose result arrives in the
                // case below.
                case 7015://拍照页面的返回结果
                    if (data != null) {
                        String fullPath =data.getStringExtra("back_with_photo");//full photo path
                        if(StringUtils.isEmpty(fullPath)){
                            fullPath =data.getStringExtra("back_with_token_photo");//full photo path
                        }
                        if (StringUtils.isNotEmpty(fullPath)) {
                            AppSingleton.getInstance3().startCrop(self, fullPath,
                                    7012);
                        } else {
                            MsgUtil.showToast(self, "拍照错误，请重试");
                        }
                    }
                    break;
                case 7012://拍照裁剪之后的回调
                    // UCrop.getOutput reads the cropped image Uri from the result intent; its file
                    // path becomes the icon.
                    final Uri cameraRes = UCrop.getOutput(data);
                    imagePath = cameraRes.getPath();
                    if (StringUtils.isNotEmpty(imagePath)) {
                        MsgUtil.log(TAG, "照相机: " + imagePath);
                        placeholderLayout.setVisibility(View.GONE);
                        channelIconView.setVisibility(View.VISIBLE);
                        ImageLoader2.getInstance().loadImage(self, channelIconView, imagePath);
                    }
                    break;
                // Result of the category screen opened from ll_classific; the stored node's type
                // is what submit sends.
                case 1000:
                     category = (OfficialChannelNode) data.getSerializableExtra("category");
                    MsgUtil.log(TAG, "onActivityResult: " + category.getName() + category.getLogo());
                    categoryNameText.setText(category.getName());
                    break;

            }
        }
    }

    /**
     * Routes taps on the icon picker, the agreement row and the category row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choice_pic:
                showPickDialog();
                break;
            case R.id.ll_readed:
                // Icon and flag are switched together so the checkbox image always matches agreed.
                if (agreed) {
                    readedIcon.setImageResource(R.drawable.check_agree_off);
                } else {
                    readedIcon.setImageResource(R.drawable.check_agree_on);
                }
                agreed = !agreed;
                break;
            case R.id.ll_classific:
                startActivityForResult(new Intent(self, ChannelCategoryListAct.class), 1000);
                break;
        }
    }

    /**
     * Flips the tapped template's selected flag and its check image; submit reads these flags from
     * the adapter's data to build the template list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomChannelTemplate template = templateAdapter.getItem(position);
        ImageView select_template = (ImageView) parent.getChildAt(position).findViewById(R.id.select_template);
        if (template.isSelected()) {
            select_template.setImageResource(R.drawable.check_agree_off);
            template.setSelected(false);
        } else {
            select_template.setImageResource(R.drawable.check_agree_on);
            template.setSelected(true);
        }
    }

}
