/*
 * Shows the images and videos of one chat in a four-column grid grouped by day, and lets the user
 * select items to save, forward, delete, collect or mark as best. readIntentArgs fills homeId,
 * accountId, privacy and homeInfo. bindViews then runs findViews and initData, which starts
 * AlbumLoader on a worker thread. AlbumLoader queries the IM content provider, fills allItems, the
 * three parallel preview lists and sections, then posts initAdapter back to the main thread.
 * Selection state lives in the editMode flag, in selectedItems and in the ImMessageManager
 * singleton, and the two are kept in step on every tap. Saving downloads files off the main thread
 * and reports back to albumHandler with message codes 20 for images and 10001 for videos, while
 * several other actions only post an Intent on the eventBus.
 */
package com.calnonia.ismpbc.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusEditPanel;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SquareRelativeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.MySection;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.EventManager;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import app.config.ServerUrls;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GroupSearchAlbumImageSelectAct extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Room id read from the intent; 0 selects the personal-chat query, which also filters on
     * accountId.
     */
    private long homeId;
    private long accountId;

    /**
     * Every loaded image or video message, in the provider's "date asc" order; filled by
     * AlbumLoader on a worker thread.
     */
    private List<IM> allItems = new ArrayList<>();

    /**
     * Stays null until the first initAdapter call on the main thread, so enterEditMode returns
     * early while loading is still running.
     */
    private AlbumAdapter adapter;
    private Topbar topbar;
    /**
     * Messages ticked in edit mode; mirrored into ImMessageManager on each tap and cleared by
     * exitEditMode.
     */
    private List<IM> selectedItems = new ArrayList<>();
    private AldeRioInfo homeInfo;
    /**
     * The adapter's data list, holding header and item sections interleaved. AlbumLoader fills it
     * before the adapter is built, so the adapter starts with the full list.
     */
    private List<MySection> sections = new ArrayList<>();
    /**
     * Written only through AlbumAdapter.setEditMode; convert reads it to show the check boxes and
     * to choose between selecting and opening an item.
     */
    private boolean editMode = false;
    private int privacy;
    private CusEditPanel editPanel;
    private View footerView;
    /**
     * Full image paths for the preview gallery. Index i here matches index i in thumbPaths and
     * imageSizes, because AlbumLoader appends to all three together.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Each entry is "width,height" from the message's ext JSON, or "0,0" when that JSON can't be
     * read.
     */
    private ArrayList<String> imageSizes = new ArrayList<>();
    private ArrayList<String> thumbPaths = new ArrayList<>();

    // 图片保存目录
    private static final String imageDir = StoragePaths.getStorageDir("PICTURE") + File.separator;
    // 视频保存目录
    private static final String videoDir = StoragePaths.getStorageDir("VIDEO") + File.separator;
    /**
     * Image written out by handler code 10002 as JPEG, then recycled; it must be set before that
     * message arrives.
     */
    protected Bitmap bitmap;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity; worker
     * threads and download callbacks post here to reach the UI.
     */
    @SuppressLint("HandlerLeak")
    protected Handler albumHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Image download finished: msg.obj is the downloaded file and the bundle carries
                // the target name built by saveImage.
                case 20:
                    File downloaded = (File) msg.obj;
                    File targetDir = new File(imageDir);
                    String fileName = msg.getData().getString("fileName");
                    if (!targetDir.exists()) {
                        // Creates the picture directory on first use; the copy below would fail if
                        // it were missing.
                        targetDir.mkdirs();
                    }
                    File targetFile = new File(imageDir + fileName);
                    try {
                        FileUtil.copyFile(downloaded, targetFile, true);
                        // The media-scanner broadcast makes the copied file show in the device
                        // gallery.
                        Intent scannIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scannIntent.setData(Uri.fromFile(new File(imageDir + fileName)));
                        sendBroadcast(scannIntent);
                        Log.d("test", "handleMessage: ---->图片保存于" + imageDir + fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy toasts and leaves edit mode, so the selection is dropped.
                        ToastUtil.showToast("保存失败");
                        exitEditMode();
                    }
                    break;
                // Video save result: msg.obj is the int flag, and any value above 0 counts as
                // success. Local paths arrive here with flag 10002, which also passes.
                case 10001:
                    // 触发隐藏弹出对话框
                    dismissTipDelayed();
                    int flag = (int) msg.obj;
                    if (flag > 0) {
                        String videoPath = msg.getData().getString("videoPath");
                        Intent scannIntent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scannIntent2.setData(Uri.fromFile(new File(videoPath)));
                        sendBroadcast(scannIntent2);
                        Log.d("test", "handleMessage: ---->视频保存于" + videoPath);
                    } else {
                        Toast.makeText(self, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Writes the bitmap field as JPEG at quality 85 into the video directory, with
                // msg.obj as the file name, then scans the file and recycles the bitmap.
                case 10002:
                    String fileName2 = (String) msg.obj;
                    File targetDir2 = new File(videoDir);
                    if (!targetDir2.exists()) {
                        targetDir2.mkdirs();
                    }
                    File targetFile2 = new File(videoDir + fileName2);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(targetFile2));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        bos.flush();
                        bos.close();
                        Intent scannIntent3 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scannIntent3.setData(Uri.fromFile(new File(videoDir + fileName2)));
                        sendBroadcast(scannIntent3);
                        IntentLauncher.recycleBitmap(bitmap);
                        Log.d("test", "handleMessage: ---->本地视频保存于" + videoDir + fileName2);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * For each message, picks image or video saving from its file path. The loop index goes into
     * the file names, so items in the same batch get different names.
     */
    private synchronized void saveItems(List<IM> saveAlbumList) {
        for (int i = 0; i < saveAlbumList.size(); i++) {
            if (StringUtil.isImagePath(saveAlbumList.get(i).getFilePath())) {
                saveImage(saveAlbumList.get(i).getFilePath(), i);
            } else {
                saveVideo(saveAlbumList.get(i).getFilePath(), i);
            }
        }
    }

    private void saveVideo(String url, int index) {
        if (url.startsWith("/upload") || url.startsWith("http://") || url.startsWith("https://")) {
            // Relative paths get the API base URL in front. For example, "/upload/v.mp4" becomes
            // ServerUrls.API_BASE_URL + "/upload/v.mp4"; full URLs are left as they are.
            if (!url.contains("http://") && !url.contains("https://")) {
                url = ServerUrls.API_BASE_URL + url;
            }
            // Built on the calling thread, before the download thread starts, so the worker and
            // the handler message use the same target path.
            final String videoPath = buildVideoPath(index);
            showWaiting();
            final String finalUrl = url;
            new Thread() {
                public void run() {
                    try {
                        // Blocking download on the worker thread; its int result becomes msg.obj,
                        // and the handler reads it as the success flag.
                        int result = FileUtil.downloadFile(finalUrl, videoPath);
                        android.os.Message msg = new android.os.Message();
                        msg.what = 10001;
                        msg.obj = result;
                        Bundle bundle = new Bundle();
                        bundle.putString("videoPath", videoPath);
                        msg.setData(bundle);
                        // sendMessage moves the result onto albumHandler's thread, where the
                        // broadcast and the toast are made.
                        albumHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("保存失败");
                        exitEditMode();
                    }
                }


            }.start();
        } else {
            android.os.Message msg = new android.os.Message();
            msg.what = 10001;
            msg.obj = 10002;
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", url);
            msg.setData(bundle);
            albumHandler.sendMessage(msg);
        }
    }

    private void exitEditMode() {
        // The panel is set to GONE only in onEnd, after the 300 ms slide-out, so the animation
        // stays visible.
        YoYo.with(Techniques.SlideOutDown)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        editPanel.setVisibility(View.GONE);
                    }
                })
                .playOn(editPanel);
        adapter.setEditMode(false);
        if (allItems.size() != 0) {
            for (int i = 0; i < allItems.size(); i++) {
                // Resets every item's click state, not just the selected ones.
                allItems.get(i).setUnclicked();
            }
        }
        if (selectedItems.size() != 0) {
            selectedItems.clear();
        }
        // Puts the right top-bar button back to its non-edit text; onRightClick uses editMode, not
        // this text, to choose its action.
        topbar.setButtonTexts("", "", "选择");
        // The footer is a 47 dp spacer that keeps the last grid row clear of the edit panel, so it
        // is hidden together with the panel.
        footerView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The first call builds the adapter, footer, grid and empty view. Later calls only refresh,
     * because the adapter already holds a reference to sections.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(R.layout.item_im_custom_album_layout, R.layout.item_im_custom_album_header_layout, sections);
            footerView = new View(self);
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dp2px(self, 47));
            footerView.setLayoutParams(viewLayoutParams);
            // The footer is added once, at creation time, and after that only its visibility
            // changes.
            adapter.addFooterView(footerView);
            footerView.setVisibility(View.GONE);

            // Four columns; section headers fill a whole row through setFullSpan in
            // onBindViewHolder.
            GridLayoutManager layoutManager = new GridLayoutManager(self, 4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // The empty view is placed in the RecyclerView's parent and shows when the query
            // returned no rows.
            adapter.setEmptyView(com.calnonia.ismpbc.R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs off the main thread and writes allItems, sections and the three preview lists, which
     * the main thread reads only after the posted initAdapter.
     */
    private class AlbumLoader implements Runnable {

        @Override
        public void run() {
            Cursor mCursor = queryAlbumCursor(self, homeId, accountId);
            // A null or empty cursor skips loading, so the later loop adds no sections and the
            // empty view shows.
            if (mCursor != null && mCursor.moveToFirst()) {
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.moveToPosition(i);
                    int fileType = mCursor.getInt(mCursor.getColumnIndexOrThrow("filetype"));
                    String filePath = mCursor.getString(mCursor.getColumnIndexOrThrow("filepath"));
                    String absoluteFilePath = mCursor.getString(mCursor.getColumnIndexOrThrow("fileimagepath"));
                    Long date = mCursor.getLong(mCursor.getColumnIndexOrThrow("date"));
                    // Turns the "date" column (milliseconds) into a day string such as
                    // "yyyy-MM-dd"; items with equal strings fall under one header.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String format = sdf.format(date);
                    IM im = new IM(mCursor);
                    im.setDateFormat(format);
                    // The image test uses the fileimagepath column, while imagePaths stores
                    // getFilePath, so previews open the full file and thumbPaths keeps the
                    // thumbnail path.
                    if (StringUtil.isImagePath(absoluteFilePath)) {
                        imagePaths.add(im.getFilePath());
                        thumbPaths.add(im.getFileImagePath());
                        String extJson = im.getExtJson();
                        try {
                            // Reads imageSize.width and imageSize.height from the ext JSON. Any
                            // parse or cast failure lands in the catch, so imageSizes still gains
                            // exactly one entry and stays aligned with imagePaths.
                            JSONObject imageSize = JsonUtil.parseField(extJson, "imageSize", JSONObject.class);
                            int width = JsonUtil.getField(imageSize, "width", Integer.class);
                            int height = JsonUtil.getField(imageSize, "height", Integer.class);
                            imageSizes.add(width + "," + height);
                        } catch (Exception e) {
                            imageSizes.add("0,0");
                        }
                    }
                    allItems.add(im);
                }
                mCursor.close();
            }
            // Adds a header whenever the day string differs from the previous item's. Example:
            // days A, A, B give header A, item, item, header B, item.
            for (int i = 0; i < allItems.size(); i++) {
                // The first item always opens a header, because sections is still empty.
                if (sections.size() == 0) {
                    MySection mySection = new MySection(true, allItems.get(i).getDateFormat());
                    sections.add(mySection);
                } else {
                    if (i == allItems.size() - 1) {
                        if (!allItems.get(i).getDateFormat().equals(allItems.get(i - 1).getDateFormat())) {
                            MySection mySection = new MySection(true, allItems.get(i).getDateFormat());
                            sections.add(mySection);
                        }
                    } else {
                        if (!allItems.get(i).getDateFormat().equals(allItems.get(i - 1).getDateFormat())) {
                            MySection mySection = new MySection(true, allItems.get(i).getDateFormat());
                            sections.add(mySection);
                        }
                    }
                }
                // Each message gets its own item section right after any header it needed.
                MySection mySection = new MySection(allItems.get(i));
                sections.add(mySection);
            }
            // The loader runs on a worker thread. The adapter is created or refreshed on the main
            // thread through albumHandler, 300 ms after loading finishes.
            albumHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAdapter();
                }
            }, 300);
        }
    }

    /**
     * Builds the selection for the IM provider: room id, the current user's account id, and file
     * types 5, 4, 1 or 2. Only the personal case (roomId 0) also requires the chat partner's
     * accountId on either the to or the from side.
     */
    private Cursor queryAlbumCursor(Context context, long roomId, long accountId) {
        String where;
        StringBuilder builder = new StringBuilder("imgroupid = ");
        // For example, roomId 0 with accountId 7 adds "and (toacccountid = 7 or fromaccountid =
        // 7)", so only that conversation matches.
        if (roomId == 0) {
            // 个人
            builder.append(roomId)
                    .append(" and ")
                    .append("accountid")
                    .append(" = ")
                    .append(GroupApplication.getInstance2().getUserId())
                    .append(" and  ( ")
                    .append("filetype")
                    .append(" = ")
                    .append(5)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(4)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(1)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(2)
                    .append(" ) ")
                    .append(" and (")
                    .append("toacccountid")
                    .append(" = ")
                    .append(accountId)
                    .append(" or ")
                    .append("fromaccountid")
                    .append(" = ")
                    .append(accountId)
                    .append(")");
            where = builder.toString();
        } else {
            builder.append(roomId)
                    .append(" and ")
                    .append("accountid")
                    .append(" = ")
                    .append(GroupApplication.getInstance2().getUserId())
                    .append(" and  ( ")
                    .append("filetype")
                    .append(" = ")
                    .append(5)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(4)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(1)
                    .append(" or ")
                    .append("filetype")
                    .append(" = ")
                    .append(2)
                    .append(" ) ");
            where = builder.toString();
        }
        Uri uri = ImDbUri.getImUri(context);
        ContentResolver resolver = context.getContentResolver();
        // Passes no projection and no selection args; every value is a number added to the text,
        // and rows come back oldest first.
        return resolver.query(uri, null, where, null, "date asc");
    }

    /**
     * Creates the video directory if needed and returns a ".mp4" path there. The name is the
     * numeric sum of the index and System.nanoTime(); for example, index 2 with nanoTime 1000
     * gives "1002.mp4".
     */
    private String buildVideoPath(int index) {
        String dir = StoragePaths.getStorageDir("VIDEO") + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = index + System.nanoTime() + ".mp4";
        return dir + fileName;
    }

    /**
     * Binds MySection entries to either a day-header layout or an image cell with a play icon and
     * a check box.
     */
    private class AlbumAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {

        public AlbumAdapter(int layoutResId, int sectionHeadResId, List data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case SECTION_HEADER_VIEW:
                    setFullSpan(holder);
                    convertHead(holder, mData.get(holder.getLayoutPosition() - getHeaderLayoutCount()));
                    break;
                default:
                    super.onBindViewHolder(holder, position);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, MySection item) {
            ImageView ivImage = helper.getView(com.calnonia.ismpbc.R.id.iv_image);
            ImageView ivVideoPlay = helper.getView(com.calnonia.ismpbc.R.id.iv_album_play);
            SquareRelativeLayout itemLayout = helper.getView(R.id.itemLayout);
            ImageView checkBox = helper.getView(R.id.checkBox);
            int fileType3 = item.t.getFileType();
            if (fileType3 == 5 || fileType3 == 4) {
                ivVideoPlay.setVisibility(View.VISIBLE);
            } else {
                ivVideoPlay.setVisibility(View.GONE);
            }
            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkBox.setEnabled(true);
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            ImMessageImageHelper.loadImageMessage(self, ivImage, item.t, null);
            // Uses List.contains, so ticking depends on IM equality as implemented by IM.
            if (selectedItems.contains(item.t)) {
                checkBox.setImageResource(R.drawable.cb_public_checked);
            } else {
                checkBox.setImageResource(R.drawable.cb_public_unchecked);
            }

            final String filePath2 = item.t.getFilePath();
            // A new listener is set on every bind, so each click acts on the item bound to that
            // cell at the time.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        // A tap toggles the item both in selectedItems and in ImMessageManager.
                        // Delete later reads its ids from ImMessageManager, so the two must stay
                        // in step.
                        if (selectedItems.contains(item.t)) {
                            selectedItems.remove(item.t);
                            ImMessageManager.getInstance().removeMessage(item.t);
                        } else {
                            selectedItems.add(item.t);
                            ImMessageManager.getInstance().addMessage(item.t);
                        }
                        ImMessageManager.getInstance().toggleSelectedById(item.t.getId(), item.t.getImId());
                        // Button 0 of the edit panel is enabled only while at least one item is
                        // ticked.
                        editPanel.setButtonEnabled(0, selectedItems.size() > 0);
                        notifyDataSetChanged();
                    } else {
                        int fileType2 = item.t.getFileType();
                        // File types 5 and 4 open the video player with a full URL built against
                        // DOMAIN_URL; every other type opens the image preview from this cell's
                        // ImageView.
                        if (fileType2 == 5 || fileType2 == 4) {
                            ActivityNavigator.playVideo(self,
                                    ImageUrlUtil.toFullUrl(filePath2, ServerUrls.DOMAIN_URL),
                                    ImageUrlUtil.toImageUrl(item.t.getFileImagePath()), "");
                        } else {
                            showPreview(item.t, ivImage);
                        }
                    }

                }
            });
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Uses the position in mData directly; header sections get SECTION_HEADER_VIEW and
            // items get 0.
            MySection mySection = mData.get(position);
            if (mySection.isHeader) {
                return SECTION_HEADER_VIEW;
            }
            return 0;
        }

        /**
         * Changes the outer activity's flag; the caller must refresh the adapter for the check
         * boxes to update.
         */
        public void setEditMode(boolean editMode) {
            GroupSearchAlbumImageSelectAct.this.editMode = editMode;
        }

        protected void convertHead(BaseViewHolder helper, final MySection item) {
            TextView textView = (TextView) helper.getView(R.id.tv_header_text);
            textView.setText(item.header);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == SECTION_HEADER_VIEW) {
                return createBaseViewHolder(getItemView(mSectionHeadResId, parent));
            }
            return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void bindViews(View parentView) {
        // findViews must run first, since initData uses topbar and editPanel.
        findViews();
        initData();
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        SpringView swipeRefreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
        recyclerView.setBackgroundColor(Color.WHITE);
        editPanel = (CusEditPanel) findView(R.id.multi_select_board);
    }

    @Override
    public void onActivityDestroyed() {
        // Matches the register call in afterContentSet, so the activity stops getting events after
        // it is destroyed.
        eventBus.unregister(this);
    }

    @Override
    public void afterContentSet() {
        // Registration is needed for onEventMainThread to receive the edit-mode-close action.
        eventBus.register(this);
    }

    /**
     * The name is the loop index, then a Date built from System.nanoTime() formatted as
     * yyyyMMddHHmmss, then the URL's suffix from FileUtil.getFileSuffix.
     */
    private void saveImage(String url, int index) {
        final long system = System.nanoTime();
        final Date date = new Date(system);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String endTag = FileUtil.getFileSuffix(url);
        String fileName = index + sdf.format(date) + endTag;
        downloadImage(url, fileName);
    }

    private void downloadImage(String imgUrl, final String fileName) {
        // A URL known to EventManager is replaced by its mapped form before formatting and
        // downloading.
        if (EventManager.getInstance().isMapped(imgUrl)) {
            imgUrl = EventManager.getInstance().mapUrl(imgUrl);
        }
        imgUrl = KeyboardUtil.formatUrl(imgUrl);
        // Glide-based download into a cache file; the copy to the picture directory happens later
        // in handler code 20.
        ImageLoader2.getInstance().downloadOnly(self, imgUrl, new SimpleTarget<File>() {

            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                android.os.Message msg = new android.os.Message();
                // A missing or null file sends no message, so nothing is copied and no error toast
                // is shown for this item.
                if (resource != null && resource.exists()) {
                    msg.what = 20;
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", fileName);
                    msg.setData(bundle);
                    msg.obj = resource;
                    albumHandler.sendMessage(msg);
                }
            }
        });

    }

    private void initData() {
        topbar.setButtonVisibility(true, false, true);
        topbar.setTitle("图片及视频");
        topbar.setButtonTexts("", "", "选择");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // The right button switches between entering and leaving edit mode, based on the
                // editMode flag.
                if (!editMode) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        AlbumLoader loader = new AlbumLoader();
        // Loading starts here, so the grid stays unbuilt until AlbumLoader posts initAdapter.
        new Thread(loader).start();
        // Which panel buttons show depends on homeInfo.isAboveManager: that case shows 1, 2, 3 and
        // 4, and all other cases, including a null homeInfo, show 1, 2, 3 and 5.
        if (homeInfo != null && homeInfo.isAboveManager()) {
            editPanel.setVisibleButtons(1, 2, 3, 4);
        } else {
            editPanel.setVisibleButtons(1, 2, 3, 5);
        }
        editPanel.setOnClickDownLoadCallback(new CusEditPanel.OnDownloadClickListener() {

            @Override
            public void onDownloadClick() {
                showWaiting();
                // Starts the image and video saves, which finish on their own threads and
                // callbacks.
                saveItems(selectedItems);
                // The finish step is timed: 1000 ms after saveItems returns, it leaves edit mode,
                // shows the success toast and dismisses the waiting tip.
                albumHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitEditMode();
                        ToastUtil.showToast("保存成功");
                        dismissTip();
                    }
                }, 1000);
            }
        });
        editPanel.setOnClickCallback(new CusEditPanel.OnEditButtonClickListener() {

            @Override
            public void onSetBestClick() {
                // Only posts an Intent on the eventBus; the set-best work is done by whatever
                // handles that action.
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_NEED_IM_CONVER_DETAILS_ACT_TRIGGER_SET_BEST_IM");
                eventBus.post(intent);
            }

            @Override
            public void onTransmitClick() {
                if (selectedItems.isEmpty()) {
                    return;
                }
                // Position 0 sets showAll to false and position 1 sets it to true before the
                // target picker opens.
                ListMenuDialog dialog2 = new ListMenuDialog(self, new String[]{"合并转发", "逐条转发"});
                dialog2.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int position) {
                        if (position == 0) {
                            ImMessageManager.getInstance().setShowAll(false);
                        } else {
                            ImMessageManager.getInstance().setShowAll(true);
                        }
                        Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                        // Request code 1000 is checked in onActivityResult, which then posts the
                        // transmit action.
                        ActivityNavigator.startForResult(self, intent, 1000);

                    }
                });
                dialog2.showAtBottom();
            }

            @Override
            public void onDeleteClick() {
                // Runs first, but the ids below come from ImMessageManager, which exitEditMode
                // leaves unchanged, so clearing selectedItems here does not lose the selection.
                exitEditMode();
                ArrayList<Long> selectedIds = ImMessageManager.getInstance().getSelectedIds();
                ArrayList<Long> imIds = ImMessageManager.getInstance().getSelectedImIds();
                // Deletes the rows from the local IM database with homeId and accountId; accountId
                // is passed in two positions.
                ImDbHelper.deleteMessages(self, selectedIds, homeId, accountId, accountId, 0);
                for (int i = 0; i < imIds.size(); i++) {
                    long imId = imIds.get(i);
                    // Removes only the first item in allItems whose imId matches, then moves to
                    // the next id.
                    for (int j = 0; j < allItems.size(); j++) {
                        if (allItems.get(j).getImId() == imId) {
                            allItems.remove(j);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                String imIdsString = StringUtil.joinIds(imIds);
                // homeId above 0 sends type 1, account 0 and the home id; otherwise it sends type
                // 0 and the chat partner's accountId. The ids are sent as one string built by
                // StringUtil.joinIds.
                RoomApi.markDeleteIm(homeId > 0 ? 1 : 0,
                        homeId > 0 ? 0 : accountId,
                        homeId,
                        imIdsString,
                        null
                );
            }

            @Override
            public void onCollectClick() {
                // With nothing ticked, no collect event is posted.
                if (selectedItems.isEmpty()) {
                    return;
                }
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_NEED_IM_CONVER_DETAILS_ACT_TRIGGER_COLLECT");
                eventBus.post(intent);
            }
        });
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Null intents or intents with no action are ignored after the base class has handled
        // them.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        switch (intent.getAction()) {
            case "com.calnonia.lx.help.group.ACTION_EDIT_MODE_CLOSE":
                exitEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode and does not close the activity.
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    private void enterEditMode() {
        // Does nothing until the album has loaded and initAdapter has created the adapter and
        // footer.
        if (adapter == null) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        topbar.setButtonTexts("", "", "取消");
        // Uses the current selection size to set button 0's enabled state; selectedItems is empty
        // here after a normal exit, so the button starts disabled.
        editPanel.setButtonEnabled(0, selectedItems.size() > 0);
        // 显示底部功能栏
        YoYo.with(Techniques.SlideInUp)
                .duration(300)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        editPanel.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(editPanel);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clears the shared ImMessageManager state so each edit session starts with no messages or
        // ids from an earlier one.
        ImMessageManager.getInstance().clearMessages();
        ImMessageManager.getInstance().clearSelection();

    }

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        this.homeId = args.getLong("homeId", 0);
        // With no default given, a missing "accountId" reads as 0.
        this.accountId = args.getLong("accountId");
        privacy = args.getInt("privacy");
        if (homeInfo == null) {
            // Privacy 6 looks the home up through AldeRioController. Other values read
            // AldeRioCache. homeId defaults to 0, the personal-chat case.
            if (privacy == 6) {
                this.homeInfo = AldeRioController.getInstance().findInfo(homeId);
            } else {
                this.homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    /**
     * Opens the image viewer. imgY shifts the zoom animation's start when the tapped cell is
     * partly off screen or above the top of the grid.
     */
    protected void showPreview(IM im, @Nullable View thumbView) {
        int imgY = 0;
        String imgUrl = im.getFilePath();
        if (thumbView != null) {
            int[] location = new int[2];
            int[] recyclerLocation = new int[2];
            recyclerView.getLocationOnScreen(recyclerLocation);
            thumbView.getLocationOnScreen(location);

            // Cell cut off at the bottom: with screen height 2000, cell top 1900 and cell height
            // 200, imgY = -(200 - (2000 - 1900)) = -100.
            if (location[1] + thumbView.getHeight() > KeyboardUtil.getScreenHeight(self)) {
                imgY = -(thumbView.getHeight() - (KeyboardUtil.getScreenHeight(self) - location[1]));
            }
            // Cell above the grid's top: with the grid at 300 and the cell at 250, imgY becomes
            // 50. This check runs second, so it wins when both apply.
            if (location[1] < recyclerLocation[1]) {
                imgY = recyclerLocation[1] - location[1];
            }
        }
        if (imagePaths != null && !imagePaths.isEmpty()) {
            int pos = imagePaths.size() - 1;
            boolean foundInPhoto = false;
            // Finds the tapped image's index in imagePaths so the gallery opens on it with its
            // neighbours. pos is set to the last index first, but it is used only when a match is
            // found.
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i).equals(imgUrl)) {
                    pos = i;
                    foundInPhoto = true;
                    break;
                }
            }
            if (foundInPhoto) {
                if (thumbView != null) {//播放缩放动画
                    IntentLauncher.previewImagesWithThumbs(self, imagePaths, thumbPaths, imageSizes, pos, thumbView, imgY);
                } else {
                    IntentLauncher.previewImages(self, imagePaths, pos);
                }
                return;
            }
        }
        // 从单张
        String[] split = imgUrl.split(",");
        ArrayList<String> singleImages = new ArrayList<>(Arrays.asList(split));
        if (thumbView != null) {//播放缩放动画
            IntentLauncher.previewImagesAnimated(self, singleImages, imageSizes, 0, thumbView, imgY);
        } else {
            IntentLauncher.previewImages(self, singleImages, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1000) {
            //转发
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_NEED_IM_CONVER_DETAILS_ACT_TRIGGER_TRANSMIT");
            eventBus.post(intent);
            exitEditMode();
        }
    }
}
