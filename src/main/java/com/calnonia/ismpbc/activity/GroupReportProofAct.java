/*
 * Collects evidence for a complaint, a trimmed text description and up to nine gallery images, and
 * submits it for the target that the intent describes. Picking runs from a permission request to
 * the gallery and back through onActivityResult, which fills imageBeans; while fewer than nine
 * images are chosen, a trailing empty ImageBean serves as the add cell. On submit, local image
 * paths are uploaded first, and the returned paths plus any already-remote ones are joined into
 * uploadedPaths. A uiHandler message then calls sendReport, which builds target-specific params
 * from complaintFrom and posts them. bindViews reads complaintType and complaintReason, which
 * readIntentArgs fills from the intent extras.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;
import app.sync.MediaUploader;

/**
 * 群组举报逻辑
 */
public class GroupReportProofAct extends BaseActivity implements View.OnClickListener {
    /**
     * These target identifiers are copied from reportModel in readIntentArgs according to
     * complaintFrom; only those for that source are set, and the rest stay 0 or null.
     */
    private long feedId;
    private long feedCommentId;
    private int complaintType;
    private int complaintFrom;
    private long showAccountId;
    private long homeId;
    private int subtype;
    private long areaId;
    private String reportedCurl;
    private String complaintReason;
    private Topbar topbar;
    private PostGridAdapter imageAdapter;
    /**
     * Backs the image grid; index 0 having a path means at least one image is chosen, and below
     * nine images the last element has a null path and acts as the add cell.
     */
    private List<ImageBean> imageBeans = new ArrayList<>();
    private RecyclerView photoRecyclerView;
    /**
     * The delete listener removes the same index from this list and from imageBeans, so picked
     * entries are expected to line up by position.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Comma-separated remote image paths, built by collectLocalPaths and onImagesUploaded and
     * split again in sendReport.
     */
    private String uploadedPaths = "";
    private EditText contentEditText;
    private TextView contentNumberView;
    private TextView submitView;
    private TextView noticeView;
    private String reasonText;
    /**
     * Trimmed description text; the text watcher keeps it current and sendReport re-reads it from
     * the EditText.
     */
    private String content = "";
    private TextView picNumView;
    private GroupReportModel reportModel = new GroupReportModel();
    private TextView reportDesView;
    private CusSubmitButton submitButton;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissTip();
            switch (msg.what) {
                case 1:
                    sendReport();
                    break;
                case 2:
                    //上传失败
                    ToastHelper.showText(self, "上传失败");
                    dismissTip();
                    sendReport();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateSubmitState() {
        // The button is disabled only when there is no text, no image in the first slot, and
        // complaintType is not 8, so type 8 can be sent empty; for example, empty text, no image
        // and type 3 give disabled.
        if (content.length() == 0 && imageBeans.get(0).getPath() == null && complaintType != 8) {
            submitButton.setEnable(false);
        } else {
            submitButton.setEnable(true);
        }
    }

    /**
     * Runs on the UI thread so that appending and messaging happen on the main thread. It appends
     * after any remote paths that collectLocalPaths already wrote; for example, beans [remote a,
     * local b, empty] leave "a,", and the uploaded [B] makes "a,B".
     */
    private void onImagesUploaded(ArrayList<String> imagePaths) {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int position = 0; position < imagePaths.size(); position++) {
                    if (position == imagePaths.size() - 1) {
                        uploadedPaths += imagePaths.get(position);
                    } else {
                        uploadedPaths += imagePaths.get(position) + ",";
                    }
                }
                // Strips every backslash from the joined path string.
                uploadedPaths = uploadedPaths.replace("\\", "");
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Turns the adapter's disk cache on only when every bean reports isCache, then recomputes
     * submit state from imageBeans and redraws the grid.
     */
    private void refreshImageGrid(List<ImageBean> list) {
        // 判断是否全为缓存图片
        boolean isAllCache = true;
        for (ImageBean imageBean : list) {
            if (!imageBean.isCache()) {
                isAllCache = false;
                break;
            }
        }
        updateSubmitState();
        imageAdapter.setDiskCacheEnabled(isAllCache);
        imageAdapter.notifyDataSetChanged();
    }

    private void showPickDialog() {
        String[] items = {"从手机相册选择"};
        ListMenuDialog dialog = new ListMenuDialog(self,
                items);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (position == 0) {
                    // Asks for camera and storage permissions; the gallery opens from
                    // onPermissionsResult once all the requested ones are granted.
                    requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        dialog.showMenu();
    }

    private void submitReport() {
        // Uploads only when the first slot holds a path; otherwise the report goes out straight
        // away with the current uploadedPaths.
        if (imageBeans.size() > 0 && !TextUtils.isEmpty(imageBeans.get(0).getPath())) {
            showTipMessage("正在上传,请稍等...");
            uploadImages(imageBeans);
        } else {
            sendReport();
        }
    }

    private void uploadImages(List<ImageBean> list) {
        // Resets the joined string so that collectLocalPaths starts a fresh list.
        uploadedPaths = "";
        ArrayList<String> pendingPaths = collectLocalPaths(list);
        MediaUploader uploader = new MediaUploader();
        uploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onSuccess(ArrayList<String> imagePaths) {
                onImagesUploaded(imagePaths);
            }

            @Override
            public void onError() {
                uiHandler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress() {
            }
        });
        // When every picked path is already remote there is nothing to upload, so it goes straight
        // to message 1 with uploadedPaths already built.
        if (pendingPaths.size() == 0) {
            uiHandler.sendEmptyMessage(1);
        } else {
            uploader.uploadFiles(AldeRioApi.getUploadUrl(1, 0, 2, null), pendingPaths, false);
        }
    }

    /**
     * Builds the preview list for the gallery. With fewer than nine beans it takes size minus one,
     * which leaves out the trailing add cell, and otherwise it takes the first nine; for example,
     * 3 picked plus the add cell gives 3 resources. Paths ending in .gif get type 2 and all others
     * type 1, and the size is stored as "width,height".
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (imageBeans == null || imageBeans.size() == 0) return null;
        ArrayList<MediaResource> paths = new ArrayList<>();
        int total = imageBeans.size() < 9 ? imageBeans.size() - 1 : 9;
        for (int i = 0; i < total; i++) {
            MediaResource mediaResource = new MediaResource();
            mediaResource.setFilePath(imageBeans.get(i).getPath());
            mediaResource.setFileType(StringUtil.isNotEmpty(imageBeans.get(i).getPath()) && imageBeans.get(i).getPath().endsWith(".gif") ? 2 : 1);
            mediaResource.setImageSize(imageBeans.get(i).getRealWidth() + "," + imageBeans.get(i).getRealHeight());
            paths.add(mediaResource);
        }
        return paths;
    }

    /**
     * Local paths go to the returned upload list. Any other non-null path is appended to
     * uploadedPaths followed by a comma, except the list's last item, which gets no comma. Null
     * paths, such as the add cell, are skipped.
     */
    private ArrayList<String> collectLocalPaths(List<ImageBean> list) {
        ArrayList<String> pendingPaths = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageBean bean = list.get(i);
            if (ImageUrlUtil.isLocalPath(bean.getPath())) {
                pendingPaths.add(bean.getPath());
            } else {
                if (i == list.size() - 1) {
                    if (bean.getPath() != null) {
                        uploadedPaths += bean.getPath();
                    }
                    continue;
                }
                if (bean.getPath() != null) {
                    uploadedPaths += bean.getPath() + ",";
                }
            }
        }
        return pendingPaths;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_report_proof_layout;
    }

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        photoRecyclerView = (RecyclerView) findView(R.id.recycle_view);
        contentEditText = (EditText) findView(R.id.et_content);
        contentNumberView = (TextView) findView(R.id.tv_content_number);
        submitView = (TextView) findView(R.id.tv_submit);
        // Starts disabled; the topbar submitButton is the control that updateSubmitState toggles.
        submitView.setEnabled(false);
        noticeView = (TextView) findView(R.id.tv_notice);
        picNumView = (TextView) findView(R.id.tv_pic_num);
        reportDesView = (TextView) findView(R.id.tv_report_des);
        // Picks the description text by complaintType; types not listed keep the layout's default
        // text.
        switch (complaintType) {
            case 8:
                reportDesView.setText(R.string.report_des_404);
                break;
            case 1:
                reportDesView.setText(R.string.report_des_youhai);
                break;
            case 2:
                reportDesView.setText(R.string.report_des_yinhui);
                break;
            case 3:
                reportDesView.setText(R.string.report_des_weifa);
                break;
            case 4:
                reportDesView.setText(R.string.report_des_renshen);
                break;
            case 5:
                reportDesView.setText(R.string.report_des_youhai);
                reportDesView.setText(R.string.report_des_404);
                break;
            default:
                break;
        }
        reasonText = complaintReason;
        topbar.setTitle("投诉");
        // Replaces whatever container 4 of the topbar holds with the custom submit button, then
        // centers it vertically with a 14dp right margin inside that RelativeLayout.
        RelativeLayout parent = topbar.getContainer(4);
        parent.removeAllViews();
        submitButton = new CusSubmitButton(self);
        parent.addView(submitButton);
        submitButton.setListener(new CusSubmitButton.ClickListener() {
            @Override
            public void onSubmit() {
                submitReport();
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = ScreenUtil.dp2px(self, 14.0F);
        submitButton.requestLayout();
        submitView.setOnClickListener(this);
        noticeView.setOnClickListener(this);

        // Seeds the single empty add cell before the adapter is built, so the grid opens with one
        // tappable slot.
        imageBeans.add(new ImageBean());
        imageAdapter = new PostGridAdapter(self, imageBeans, null, true);
        // Shows the images as a three-column grid.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 打开预览界面
                ArrayList<MediaResource> paths = buildMediaResources();

                if (paths != null) {
                    // Any cell other than the last bean opens the preview. The last bean opens the
                    // picker dialog when its path is empty and the preview when it holds an image,
                    // which happens when nine are chosen.
                    if (position >= 9 || position != imageBeans.size() - 1) {
                        ActivityNavigator.openTouchGallery(self, paths, position, TouchGalleryActivity.TYPE_RECORD);
                    } else {
                        if (StringUtil.isEmpty(imageBeans.get(position).getPath())) {
                            showPickDialog();
                        } else {
                            ActivityNavigator.openTouchGallery(self, paths, position, TouchGalleryActivity.TYPE_RECORD);
                        }
                    }
                }
            }
        });

        imageAdapter.setDeleteListener(new PostGridAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                // Removes the same index from both lists so they stay aligned.
                imageBeans.remove(position);
                localMediaList.remove(position);
                // The count shown leaves out the add cell. For example, 4 picked plus the add cell
                // is 5 beans; after one delete there are 4 with the last empty, giving "3张". With
                // 9 picked, one delete leaves 8 real images, giving "8张".
                if (imageBeans.size() == 8 && !StringUtil.isEmpty(imageBeans.get(imageBeans.size() - 1).getPath())) {
                    picNumView.setText("8张");
                } else if (imageBeans.size() == 8 && StringUtil.isEmpty(imageBeans.get(imageBeans.size() - 1).getPath())) {
                    picNumView.setText(imageBeans.size() - 1 + "张");
                } else if (imageBeans.size() < 8) {
                    picNumView.setText(imageBeans.size() - 1 + "张");
                }
                // If the list was full, so that the last bean still holds an image, a new add cell
                // is appended.
                if (!StringUtil.isEmpty(imageBeans.get(imageBeans.size() - 1).getPath())) {
                    imageBeans.add(new ImageBean());
                }
                refreshImageGrid(imageBeans);
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of 500 characters remain, counted on the trimmed text.
                String trimmed = s.toString().trim();
                int num = 500 - trimmed.length();
                contentNumberView.setText(num + "");
                content = trimmed;
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the first state: with no text and no image the button is disabled unless the type
        // is 8.
        updateSubmitState();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult) {
        if (hasAllPermissions(grantResult)) {
            switch (requestCode) {
                default:
                    // Any fully granted request opens the gallery with the current selection,
                    // unless its first permission is LOCATION.
                    if (permissions.length <= 0 || permissions[0] != IPermissionEnum.PERMISSION.LOCATION) {
                        //打开相册
                        PhotoPicker.getInstance().openGallery(this, localMediaList);
                    }
                    break;
            }
        } else {
            // Shown when any requested permission is denied.
            showToast("需要照相机权限");
        }
        return super.onPermissionsResult(requestCode, permissions, grantResult);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    if (data != null) {
                        //相册
                        localMediaList = PictureSelector.obtainMultipleResult(data);
                        //图片列表不为空，清空已选图片路径列表
                        if (localMediaList != null && !localMediaList.isEmpty()) {
                            imageBeans.clear();
                        }
                        for (int i = 0; i < localMediaList.size(); i++) {
                            ImageBean imageBean = new ImageBean();
                            imageBean.setRealWidth(localMediaList.get(i).getWidth());
                            imageBean.setRealHeight(localMediaList.get(i).getHeight());
                            // Uses the compressed file when the picker made one, else the original
                            // path.
                            if (localMediaList.get(i).getCompressPath() != null)
                                imageBean.setPath(localMediaList.get(i).getCompressPath());
                            else
                                imageBean.setPath(localMediaList.get(i).getPath());
                            imageBeans.add(imageBean);
                        }
                        // Below nine it appends an add cell and shows the count without it, so 4
                        // selected gives 5 beans and "4张"; at nine there is no add cell.
                        if (localMediaList.size() < 9) {
                            imageBeans.add(new ImageBean());
                            picNumView.setText(imageBeans.size() - 1 + "张");
                        } else {
                            picNumView.setText("9张");
                        }
                        refreshImageGrid(imageBeans);
                    } else {
                        ToastHelper.showMessage(self, "参数错误，请重试");
                    }
                    break;
                default:
                    ToastHelper.showMessage(self, "参数异常");
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Needs either raw text or an image in the first slot before submitting.
                if (TextUtils.isEmpty(contentEditText.getText().toString()) && (imageBeans.size() == 0 || TextUtils.isEmpty(imageBeans.get(0).getPath()))) {
                    ToastUtil.show("请输入要投诉的内容证据！");
                } else {
                    submitReport();
                }
                break;
            case R.id.tv_notice:
                ActivityNavigator.openReportNotice(self);
                break;
            default:
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // For sources 0 to 5 the switch reads fields from reportModel, so the intent must carry a
        // GroupReportModel for them.
        complaintType = getIntent().getIntExtra("complaintType", 0);
        complaintFrom = getIntent().getIntExtra("complaintFrom", 0);
        complaintReason = getIntent().getStringExtra("complaintReason");
        reportModel = (GroupReportModel) getIntent().getSerializableExtra("GroupReportModel");
        switch (complaintFrom) {
            case 0:
                feedId = reportModel.getFeedId();
                reportedCurl = reportModel.getReportedcurl();
                break;
            case 1:
                feedCommentId = reportModel.getFeedCommentId();
                break;
            case 2:
                homeId = reportModel.getHomeId();
                break;
            case 3:
                showAccountId = reportModel.getShowAccountId();
                areaId = reportModel.getAreaid();
                subtype = reportModel.getSubtype();
                break;
            case 4:
                showAccountId = reportModel.getShowAccountId();
                break;
            case 5:
                showAccountId = reportModel.getShowAccountId();
                reportedCurl = reportModel.getReportedcurl();
                reportModel.getReportTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Params depend on complaintFrom, and sources 5 and 6 read straight from reportModel. Image
     * paths go out as a JSON array of strings; for example, "a,b" becomes ["a","b"], and an empty
     * uploadedPaths splits into one empty string, giving [""].
     */
    public void sendReport() {
        showWaiting();
        content = contentEditText.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<String, Object>();
        switch (complaintFrom) {
            case 0:
                params.put("feedId", feedId);
                params.put("reportedcurl", reportedCurl);
                break;
            case 1:
                params.put("feedCommentId", feedCommentId);
                break;
            case 2:
                params.put("homeId", homeId);
                break;
            case 3:
                params.put("showAccountId", showAccountId);
                params.put("areaid", areaId);
                params.put("subtype", subtype);
                break;
            case 4:
                params.put("showAccountId", showAccountId);
                break;
            case 5:
                params.put("articleId", reportModel.getArticleId());
                params.put("reportedcurl", reportModel.getReportedcurl());
                break;
            case 6:
                params.put("rmsgId", reportModel.getRmsgId());
                break;
            default:
                break;
        }
        String[] uplArrList = uploadedPaths.split(",");
        JSONArray array = new JSONArray();
        for (int i = 0; i < uplArrList.length; i++) {
            array.put(uplArrList[i]);
        }
        Log.d("test", "sendReport: -----" + array);
        Log.d("test", "sendReport: -----" + array.toString());
        String pathsJson = array.toString();
        // The regex matches one backslash, which removes the "\/" escaping that org.json adds to
        // slashes in the serialized array.
        pathsJson = pathsJson.replaceAll("\\\\", "");
        // On success it opens the success screen; on failure it dismisses the tip and shows a
        // toast.
        AldeRioApi.reportComplaint(complaintFrom, params, reasonText, pathsJson, content, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                dismissTipDelayed();
                showToast("投诉失败，请稍后再试~");
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissTipDelayed();
                Intent intent = new Intent(GroupReportProofAct.this, GroupReportSuccessActivity.class);
                startActivity(intent);
            }
        });
    }
}
