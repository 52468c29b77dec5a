/*
 * Lets the user build a certification request: choose an option, industry and field from resource
 * string arrays, attach up to nine images or one video, then submit. imageList is the grid's data
 * and is handed to the adapter. updateImageList keeps an empty-path placeholder tile at the end
 * while there is room for more. Media come in through onActivityResult from the photo picker or
 * camera screen. They leave through drag-to-delete, the adapter's delete button, or an event-bus
 * delete broadcast. The top-bar Done button checks the inputs, then PublishCertificationTask
 * uploads each file and passes the returned server paths to submitIdentity.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostGridDragToDeleteAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.DragSwipeCallback;
import com.calnonia.imcache.helper.LeftSwipeCallback;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import app.account.BaseApplication;
import itemtouch.ImageItemCallback;
import message.MessageSender;
import com.calnonia.util.Logger;

/**
 * 认证编辑页
 */
public class LPCertificationEditorAct extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LPCertificationEditorAct.class.getSimpleName();
    /**
     * Labels for the auth option picker. The index chosen here also selects entries in the
     * parallel description and icon arrays, so those resource arrays must be at least as long.
     */
    private String[] authOptions;
    private int authOptionIndex;
    private String[] industries;
    private int industryIndex;
    private String industryName;
    private String[] skilledFields;
    private int skilledFieldIndex;
    private String skilledFieldName;
    /**
     * Upload hint for the current option. Done shows it as the toast when no real media is
     * attached, and falls back to a generic prompt if it is empty.
     */
    private String authOptionDesc = null;
    /**
     * Grid data, including the placeholder. Every change is followed by an adapter notify call,
     * and getRealImageCount relies on the placeholder being sorted last.
     */
    private List<ImageBean> imageList = new ArrayList<>();
    /**
     * Single shared "add" tile. It is never given a path, and an empty path is how the rest of the
     * code recognises it.
     */
    private ImageBean addPlaceholder = new ImageBean();
    private PostGridDragToDeleteAdapter imageAdapter;
    /**
     * Built lazily on the first updateImageList call and reused after that.
     */
    private Comparator<ImageBean> imageComparator;
    private TextView qualificationDesc;
    private Topbar topbar;
    private RecyclerView imageRecyclerView;
    private ItemTouchHelper itemTouchHelper;
    private LeftSwipeCallback dragCallback;
    /**
     * Delete target shown only while a tile is being dragged. qualificationDesc is hidden for that
     * time and restored when the drag finishes.
     */
    private View dragDeleteFrame;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_certification;
    }

    /**
     * Paired with the unregister in onActivityDestroyed. It lets onEventMainThread receive delete
     * broadcasts while the page exists.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View mView) {
        initTopbar(mView);
        bindViews2(mView);
    }

    /**
     * Recomputes whether the placeholder belongs in the list, then sorts it to the end. The first
     * item with a path sets the limit: a non-image (mimeType other than 1) allows 1 item, an image
     * allows 9. Example: [video, placeholder] has size 2, which is more than 1, so the placeholder
     * is dropped. With no video, 9 images plus the placeholder make 10, more than 9, so it is also
     * dropped. With 3 images and no placeholder, the size is under 9, so it is added back.
     */
    private void updateImageList() {
        if (!imageList.isEmpty()) {
            //有图片
            int imgCount = 9;
            //处理图片
            for (int i = 0; i < imageList.size(); i++) {
                //空path, 既是新添加的占位图
                if (TextUtils.isEmpty(imageList.get(i).getPath())) {
                    continue;
                }
                int mimeType = imageList.get(i).getMimeType();
                imgCount = mimeType != 1 ? 1 : 9;
                break;
            }
            // Both branches test contains, so the placeholder is added at most once. The second
            // branch only fires when it is absent and the list is below the limit.
            if (imageList.contains(addPlaceholder) && imageList.size() > imgCount) {
                imageList.remove(addPlaceholder);
            }else if ((imageList.contains(addPlaceholder) || imageList.size() < imgCount) && !imageList.contains(addPlaceholder)) {
                //添加占位图
                imageList.add(addPlaceholder);
            }
        } else {
            //无图片
            imageList.add(addPlaceholder);
        }
        // Empty-path items compare as greater, so they move to the end. Collections.sort is
        // stable, so real items keep their relative order.
        if (imageComparator == null) {
            imageComparator = new Comparator<ImageBean>() {
                @Override
                public int compare(ImageBean o1, ImageBean o2) {
                    if (TextUtils.isEmpty(o1.getPath())) return 1;
                    if (TextUtils.isEmpty(o2.getPath())) return -1;
                    return 0;
                }
            };
        }
        //排序，空的排在最后
        Collections.sort(imageList, imageComparator);
        // A full refresh is used because sorting may have moved items anywhere.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the submit flow. onPreExecute runs on the UI thread and doInBackground on a worker. It
     * must be started only after the Done checks have passed.
     */
    private class PublishCertificationTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            showLoading();
            // The placeholder is taken out here, on the main thread that the grid reads from, so
            // that only real files are uploaded.
            imageList.remove(addPlaceholder);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Upload endpoint. The query carries the api code from BaseApplication plus fixed
            // upload flags.
            String mUploadPath = MessageSender.UPLOAD_URL + "?apiCode="
                    + BaseApplication.getInstance().getApiCode2() + "&uploadType=1&originalFlag=1&uploadModule=1";
            String resp = null;
            StringBuilder sb = new StringBuilder();
            // Uploads the files one at a time. An upload that throws, or a response with no
            // filePath field, leaves resp null, and that file is left out of the joined result.
            for (int i = 0, size = imageList.size(); i < size; i++) {
                resp = null;
                try {
                    resp = HttpClient.uploadFile(mUploadPath, imageList.get(i).getPath(), null);
                    // Only the server-side path of the uploaded file is kept, not the whole
                    // response.
                    resp = JsonUtil.getField(resp, "filePath", String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //保存数据
                if (StringUtil.isNotEmpty(resp)) {
                    sb.append(resp);
                    // The separator is decided by position in the list, not by how many uploads
                    // have succeeded so far.
                    if (i != imageList.size() - 1) {
                        sb.append(",");
                    }
                }
            }
            Logger.debug(TAG, "认证选项:" + authOptionIndex + ";\t从事行业:" + industryName + ";\t擅长领域:" + skilledFieldName + ";\t图片服务器地址:" + sb.toString());
            // Called on the worker thread, with the index, the names and the comma-joined server
            // paths.
            submitIdentity(authOptionIndex, industryName, skilledFieldName, sb.toString());
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            stopLoading();
        }
    }

    /**
     * Updates the option label, the upload hint and the icon, all read at the same index. Index 0
     * counts as "nothing chosen" for the Done check.
     */
    private void setAuthOption(int index) {
        authOptionIndex = index;
        ((TextView) findViewById(R.id.tv_authOption)).setText(authOptions[authOptionIndex]);
        authOptionDesc = getResources().getStringArray(R.array.auth_Option_upload_desc)[authOptionIndex];
        qualificationDesc.setText(authOptionDesc);
        ((ImageView) findViewById(R.id.iv_authOption))
                .setImageResource(getResources().obtainTypedArray(R.array.auth_Option_resid).getResourceId(index, -1));
    }

    /**
     * Also stores the name that PublishCertificationTask sends as the industry.
     */
    private void setIndustry(int index) {
        industryIndex = index;
        ((TextView) findViewById(R.id.tv_industry)).setText(industryName = industries[industryIndex]);
    }

    private void setSkilledField(int index) {
        skilledFieldIndex = index;
        ((TextView) findViewById(R.id.tv_skilledField)).setText(skilledFieldName = skilledFields[skilledFieldIndex]);
    }

    /**
     * Counts tiles with real media. If the last item has an empty path it is the placeholder and
     * is not counted. Example: 4 images plus the placeholder gives 4.
     */
    private int getRealImageCount() {
        if (imageList == null || imageList.isEmpty()) {
            return 0;
        } else {
            // This only checks the last slot, which is correct because updateImageList sorts the
            // placeholder to the end.
            if (TextUtils.isEmpty(imageList.get(imageList.size() - 1).getPath())) {
                return imageList.size() - 1;
            } else {
                return imageList.size();
            }
        }
    }

    /**
     * Sets the title and replaces the right-button area with a custom rounded "Done" label, 52×25
     * dp, centred, with a 15 dp right margin.
     */
    private void initTopbar(View root) {
        topbar = (Topbar) root.findViewById(R.id.topbar);
        topbar.setTitle("云桥认证");
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        RelativeLayout rl = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        // Clears whatever setButtonText placed there so that only the custom label shows.
        rl.removeAllViews();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(this);
        textView.setText("完成");
        textView.setTextColor(self.getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.cus_rect_9b69fd_to_6a70f8_radius25_right_area);
        textView.setGravity(Gravity.CENTER);
        textView.setHeight(ScreenUtil.dp2px(this, 25.0F));
        textView.setWidth(ScreenUtil.dp2px(this, 52.0F));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlp.setMargins(0, 0, ScreenUtil.dp2px(this, 15.0F), 0);
        textView.setLayoutParams(rlp);
        rl.addView(textView);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // Submission is refused while the option is still at index 0 or no real media is
                // attached. Otherwise the upload task starts.
                if (authOptionIndex == 0) {
                    ToastUtil.showToast("选择「认证选项」");
                    return;
                }
                // 占位图不算作资质证明
                if (getRealImageCount() == 0) {
                    if (StringUtil.isNotEmpty(authOptionDesc)) {
                        ToastUtil.showToast(authOptionDesc);
                    } else {
                        ToastUtil.showToast("请提供资质证明");
                    }
                    return;
                }
                new PublishCertificationTask().execute();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    /**
     * Wires the three picker rows, loads the arrays and sets the defaults: option 1, industry 0,
     * field 0. It then builds a three-column grid with drag and delete support, and finally seeds
     * the placeholder.
     */
    private void bindViews2(View anchor) {
        anchor.findViewById(R.id.ll_authOption).setOnClickListener(this);
        anchor.findViewById(R.id.ll_industry).setOnClickListener(this);
        anchor.findViewById(R.id.ll_skilledField).setOnClickListener(this);
        qualificationDesc = (TextView) anchor.findViewById(R.id.tv_qualification_desc);
        dragDeleteFrame = anchor.findViewById(R.id.drag_pic_to_delete_frame);

        authOptions = getResources().getStringArray(R.array.auth_Option);
        industries = getResources().getStringArray(R.array.auth_industry);
        skilledFields = getResources().getStringArray(R.array.auth_skilledField);

        // setAuthOption reads qualificationDesc, so it must run after that view is found above.
        setAuthOption(1);
        setIndustry(0);
        setSkilledField(0);
        imageRecyclerView = (RecyclerView) anchor.findViewById(R.id.rv_img);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter is given imageList itself, which is why the list changes below are followed
        // by adapter notifications.
        imageAdapter = new PostGridDragToDeleteAdapter(self, imageList, new ImageItemCallback() {}, true);
        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setAdapter(imageAdapter);

        // LeftSwipeCallback drives the ItemTouchHelper. Its listener reports hover over, and
        // removal at, the delete target.
        dragCallback = new LeftSwipeCallback(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(imageRecyclerView);
        dragCallback.setListener(new DragSwipeCallback.DragListener() {
            @Override
            public void onDragStarted(int position) {
                // Removes the item at position. If the list becomes empty, or drops to 8 (for
                // example 9 images with no placeholder, minus one), updateImageList runs so the
                // placeholder returns. Otherwise only that row is animated out.
                Logger.debug(TAG, "开始删除。。。。" + position);
                imageList.remove(position);
                if (imageList.isEmpty() || imageList.size() == 8) {
                    updateImageList();
                    notifyImagesChanged();
                } else {
                    imageAdapter.notifyItemRemoved(position);
                }
            }

            @Override
            public void onDragFinished() {
                Logger.debug(TAG, "结束接触。。。。");
                dragDeleteFrame.setVisibility(View.GONE);
                qualificationDesc.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHoverChanged(boolean isHovering) {
                Logger.debug(TAG, "接触到了。。。。" + isHovering);
                // Red while the dragged tile is over the target, gray otherwise.
                dragDeleteFrame.setBackgroundResource(isHovering ? R.color.red : R.color.gray);
            }
        });
        imageAdapter.enableDragItem(itemTouchHelper);
        imageAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Each drag starts from a clean state, with hover detection on, before the helper
                // takes the view holder.
                dragCallback.resetDragState();  // 重置拖拽状态
                dragCallback.setHoverEnabled(true); // 开启当前拖拽的悬停检测

                itemTouchHelper.startDrag(viewHolder);

                dragDeleteFrame.setVisibility(View.VISIBLE);
                dragDeleteFrame.setBackgroundResource(R.color.gray);
                qualificationDesc.setVisibility(View.GONE);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });
        // buildMediaResources skips empty-path items and the placeholder is sorted last, so for
        // real tiles position matches the same index in mediaResources. The placeholder's position
        // equals the list's size, so it opens the source dialog.
        imageAdapter.setItemClickListener(new PostGridDragToDeleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                final ArrayList<MediaResource> mediaResources = buildMediaResources();
                if (mediaResources == null || mediaResources.isEmpty() || position >= mediaResources.size()) {
                    showImageSourceDialog();
                    return;
                }
                MediaResource mediaResource = mediaResources.get(position);
                if (TextUtils.isEmpty(mediaResource.getFilePath())) {
                    // 空的地方弹窗选择上传
                    showImageSourceDialog();
                } else {
                    // fileType 5 is what buildMediaResources assigns to mimeType 2 entries. These
                    // open in the full-screen player, and everything else opens in the managed
                    // gallery at the same index.
                    if (mediaResource.getFileType() == 5) {
                        ActivityNavigator.openMediaPlayerFull(self, -1L, -1L,
                                ImageUrlUtil.getFullUrl(mediaResource.getFilePath()),
                                ImageUrlUtil.getFullUrl(mediaResource.getFilePath()), null,
                                "", false, mediaResource.getFileTime(), false, true, -1);
                    } else {
                        ActivityNavigator.openGalleryDefault(self, mediaResources,
                                position, TouchGalleryActivity.TYPE_MANAGE);
                    }
                }
            }
        });

        // updateImageList already calls notifyDataSetChanged. notifyItemRemoved follows with the
        // position that was removed.
        imageAdapter.setDeleteListener(new PostGridDragToDeleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                imageList.remove(position);
                updateImageList();
                imageAdapter.notifyItemRemoved(position);
                notifyImagesChanged();
            }
        });

        // Seeds the placeholder so an empty grid still shows an add tile.
        updateImageList();
        notifyImagesChanged();
    }

    private void notifyImagesChanged() {

    }

    /**
     * Offers album or camera. Both routes cap the selection at 9 minus the current real count, for
     * example 6 when 3 are attached.
     */
    private void showImageSourceDialog() {
        String[] itemsArray = {"从手机相册选择", "拍一张"};
        ListMenuDialog listMenuDialog = new ListMenuDialog(self, itemsArray);
        listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        PhotoPicker.getInstance().pickImages(self, 9 - getRealImageCount());
                        break;
                    case 1:
                        Intent faceVideoPic = new Intent(self, FaceChatCameraActivity.class);
                        // Camera mode: 6 when nothing is attached, 2 when the first item is not an
                        // image (index 0 is real because the placeholder sorts last), and 0
                        // otherwise.
                        int type = 0;
                        if (!imageList.isEmpty() && getRealImageCount() != 0) {
                            if (imageList.get(0).getMimeType() != 1) {
                                type = 2;
                            }
                        } else {
                            type = 6;
                        }
                        faceVideoPic.putExtra(FaceChatCameraActivity.faceTypeKey, type);
                        faceVideoPic.putExtra(FaceChatCameraActivity.selectMaxKey, 9 - getRealImageCount());
                        faceVideoPic.putExtra("tagForActive", "tagForActive");
                        // The result comes back in onActivityResult under request code 10021.
                        ActivityUtil.startActivityForResult(self, faceVideoPic, 10021);
                        break;
                }
            }
        });
        listMenuDialog.showAtBottom();
    }

    /**
     * Each picker row opens a bottom list of its array. The chosen position goes to the matching
     * setter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_authOption) {
            ListMenuDialog listMenuDialog = new ListMenuDialog(self, authOptions, false);
            listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    setAuthOption(position);
                }
            });
            listMenuDialog.showAtBottom();
        } else if (id == R.id.ll_industry) {
            ListMenuDialog listMenuDialog = new ListMenuDialog(self, industries, false);
            listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    setIndustry(position);
                }
            });
            listMenuDialog.showAtBottom();
        } else if (id == R.id.ll_skilledField) {
            ListMenuDialog listMenuDialog = new ListMenuDialog(self, skilledFields, false);
            listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    setSkilledField(position);
                }
            });
            listMenuDialog.showAtBottom();
        }
    }

    /**
     * Sends the chosen option, industry, field and comma-joined file paths. On success it says so
     * and reloads the user's own contact so the cached profile shows the new identity; a failure
     * is shown and the page stays.
     */
    private void submitIdentity(int authOptions, String industry, String specialty, String identityUrls) {
        // The result arrives through the callback, and this method returns without waiting for it.
        AldeRioApi.editIdentity(authOptions, industry, specialty, identityUrls, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object ctx, JSONObject json) {
                Logger.debug(TAG, "editIdentity --> server response json:" + json);
                // Shown once the server has taken the submission. Its OK button closes the page.
                EditDialog editDialog = new EditDialog.DialogBuilder(self)
                        .setTitle("提交成功")
                        .setMessage("工作人员将会在3个工作日内审核你的申请，请耐心等待")
                        .setHideCancelButton(true)
                        .setOkButton("知道了", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View v) {
                                LPCertificationEditorAct.this.finish();
                            }
                        })
                        .create();
                editDialog.show();
                // Contact id 0 with the current user id is queried again so the refreshed profile
                // can be stored through updateContactAsync.
                ContactHelper.queryMobilePerson(0, GroupApplication.getInstance2().getUserId(),
                        new RoomApi.JsonCallback() {
                            @Override
                            public void onSuccess(Object ctx, JSONObject json) {
                                Logger.debug(TAG, "getMobilePerson --> server response json:" + json);
                                // A failed contact reload is ignored; only the failure of
                                // editIdentity is logged and shown.
                                CloudContact cloudContact = CloudContact.toCloudContact(json);
                                GroupApplication.getInstance2().updateContactAsync(cloudContact);
                            }

                            @Override
                            public void onFailure(Object ctx, String errMsg) {

                            }
                        });
            }

            @Override
            public void onFailure(Object ctx, String errMsg) {
                // Logged and toasted only. No dialog appears and the page stays open.
                Logger.warn(errMsg);
                ToastUtil.showToast(errMsg);
            }
        });
    }

    /**
     * Balances the register in afterContentSet.
     */
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Returns null for an empty list. Otherwise it returns only entries with a path, in list
     * order, so the placeholder never appears. Types: a .gif suffix (any case) gives 2, else
     * mimeType 2 gives 5, else 1. Size is stored as "width,height".
     */
    private ArrayList<MediaResource> buildMediaResources() {
        if (imageList == null || imageList.size() == 0) {
            return null;
        } else {
            ArrayList<MediaResource> mediaResourceList = new ArrayList<>();
            for (int i = 0, size = imageList.size(); i < size; i++) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(imageList.get(i).getPath());
                if (StringUtil.isNotEmpty(imageList.get(i).getPath())) {
                    if (imageList.get(i).getPath().toLowerCase().endsWith(".gif")) {
                        mediaResource.setFileType(2);
                    } else {
                        if (imageList.get(i).getMimeType() == 2) {
                            mediaResource.setFileType(5);
                        } else {
                            mediaResource.setFileType(1);
                        }
                    }
                    mediaResource.setImageSize(imageList.get(i).getRealWidth()+","+imageList.get(i).getRealHeight());
                    mediaResourceList.add(mediaResource);
                }
            }
            return mediaResourceList;
        }
    }

    /**
     * Handles three routes. Request 7015 with no data just refreshes the grid. Request 188 reads
     * picker results. Request 10021 tries a single photo path, then a photo list, then a video
     * path, in that order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check runs before the RESULT_OK test, so a 7015 return with no data refreshes even
        // if the result was cancelled.
        if (data == null && 7015 == requestCode) {
            updateImageList();
            notifyImagesChanged();
            return;
        }
        if (resultCode == RESULT_OK) {
            List<ImageBean> imageBeans = new ArrayList<ImageBean>();
            switch (requestCode) {
                // For each selection, the compressed path is used when present, else the original.
                // The type comes from PictureMimeType.
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setRealWidth(selectList.get(i).getWidth());
                        imageBean.setRealHeight(selectList.get(i).getHeight());
                        imageBean.setMimeType(PictureMimeType.getMimeType(selectList.get(i).getMimeType()));
                        if (selectList.get(i).getCompressPath() != null) {
                            imageBean.setPath(selectList.get(i).getCompressPath());
                        } else {
                            imageBean.setPath(selectList.get(i).getPath());
                        }
                        imageBeans.add(imageBean);
                    }
                    // New items are appended after the placeholder. updateImageList sorts them
                    // ahead of it and re-applies the limit.
                    imageList.addAll(imageBeans);
                    updateImageList();
                    notifyImagesChanged();
                    break;
                case 10021:
                    // A single photo is always stored as mimeType 1.
                    String imagePath = data.getStringExtra(FaceChatCameraActivity.returnKeyPic);
                    if (!TextUtils.isEmpty(imagePath)) {
                        ImageBean imageBean = new ImageBean();
                        imageBean.setMimeType(1);
                        imageBean.setPath(imagePath);
                        imageList.add(imageBean);
                        updateImageList();
                        notifyImagesChanged();
                        break;
                    } else {
                        String imagePathList = data.getStringExtra(FaceChatCameraActivity.returnKeyPicList);
                        if (!TextUtils.isEmpty(imagePathList)) {
                            // The list extra only acts as a flag here. The items themselves are
                            // read through PictureSelector from the same intent.
                            List<LocalMedia> localDatas = PictureSelector.obtainMultipleResult(data);
                            for (int i = 0; i < localDatas.size(); i++) {
                                ImageBean imageBean = new ImageBean();
                                imageBean.setRealWidth(localDatas.get(i).getWidth());
                                imageBean.setRealHeight(localDatas.get(i).getHeight());
                                imageBean.setMimeType(PictureMimeType.getMimeType(localDatas.get(i).getMimeType()));
                                if (localDatas.get(i).getCompressPath() != null) {
                                    imageBean.setPath(localDatas.get(i).getCompressPath());
                                } else {
                                    imageBean.setPath(localDatas.get(i).getPath());
                                }
                                imageBeans.add(imageBean);
                            }
                            imageList.addAll(imageBeans);
                            updateImageList();
                            notifyImagesChanged();
                            break;
                        } else {
                            //本地视频路径
                            String videoPath = data.getStringExtra(FaceChatCameraActivity.returnKeyVideo);
                            // A video is stored as mimeType 2. updateImageList then lowers the
                            // limit to 1 if the video is first.
                            if (!TextUtils.isEmpty(videoPath)) {
                                ImageBean imageBean = new ImageBean();
                                imageBean.setMimeType(2);
                                imageBean.setPath(videoPath);
                                imageList.add(imageBean);
                                updateImageList();
                                notifyImagesChanged();
                            }
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Handles delete broadcasts from other screens. Other actions, a null intent, or an empty path
     * are ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) return;
        if ("PostDynamicActivity_INTENT_DELETE_SELECTED_DATA".equals(intent.getAction())) {
            //删除对应的图片
            String changedPath = intent.getStringExtra("path");
            if (TextUtils.isEmpty(changedPath)) return;
            for (int i = 0; i < imageList.size(); i++) {
                // Matches by suffix, so a full path or URL ending in the stored path counts. Only
                // the first match is removed.
                if (changedPath.endsWith(imageList.get(i).getPath())) {
                    imageList.remove(i);
                    updateImageList();
                    notifyImagesChanged();
                    imageAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
