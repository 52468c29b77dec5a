/*
 * Shows a four-column grid of local images with a large preview image above it, starting from a
 * list of already selected images that the caller passes in. initViews reads the arguments, marks
 * those images as old, seeds selectImages with them, builds the adapter and asks for write-storage
 * permission. Once the permission is granted, loadImages queries the repository on a worker thread
 * and posts message 4097 to handler, which fills the adapter with an album. picSelectListener
 * keeps selectImages in step with the checkboxes. The topbar's right button returns either the
 * preview path or selectImages to the calling activity, depending on PathConfig.pageSize.
 */
package app.fragment2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.GridDividerItemDecoration;
import com.calnonia.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PathConfig;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;
import app.adapter2.PicSelectAdapter;
import app.fragment.BaseFragment;
import app.model.LocalAlbum;
import app.repository.LocalImageRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoFragment extends BaseFragment {
    private static final String TAG = SelectPhotoFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private PicSelectAdapter adapter;

    private GridLayoutManager gridLayoutManager;

    /**
     * The currently selected images, seeded with the incoming list. Its size is the count given to
     * the adapter and shown in the topbar badge.
     */
    private ArrayList<ImageBean> selectImages = new ArrayList<>();

    private Topbar topbar;

    private ImageView img;
    /**
     * Only its path is used: it is the image in the large preview, and an empty path means nothing
     * is chosen yet.
     */
    private ImageBean img_select_item = new ImageBean();
    private LocalImageRepository mRep = new LocalImageRepository();
    private ArrayList<ImageBean> list_imgs = new ArrayList<>();

    private AppBarLayout app_bar_layout;
    /**
     * A third of the screen height, set in initViews. totalDy is the summed vertical scroll of the
     * grid, in pixels.
     */
    private int scrollThreshold = 0;
    private int totalDy = 0;
    private ImageView goTopImg;
    private boolean showBtmRl = true;
    /**
     * photoList must actually be an ArrayList, because initViews casts the stored argument back to
     * ArrayList.
     */
    public static SelectPhotoFragment newInstance(List<ImageBean> photoList, boolean showBtmRl) {
        Bundle args = new Bundle();
        args.putSerializable("list", (Serializable) photoList);
        args.putBoolean("showBtmRl", showBtmRl);
        SelectPhotoFragment fragment = new SelectPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * recyclerView间隔线
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        GridDividerItemDecoration gridItemDecoration = new GridDividerItemDecoration(1);
        // Gives a 5dp gap between grid cells, both vertically and horizontally.
        gridItemDecoration.setDefaultHeight(ScreenUtil.dp2px(this.activity, 5f));
        gridItemDecoration.setDefaultWidth(ScreenUtil.dp2px(this.activity, 5f));
        return gridItemDecoration;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 4097 is the code loadImages sets after querying the repository.
            if (4097 == msg.what) {
                List<ImageBean> list = (List<ImageBean>) msg.obj;
                // With no images found, the adapter still gets an album of count 1 holding a
                // single blank ImageBean.
                if (list == null || list.size() == 0) {
                    List<ImageBean> imageList = new ArrayList<ImageBean>();
                    ImageBean imageBean = new ImageBean();
                    imageList.add(imageBean);
                    LocalAlbum localalbum = new LocalAlbum("", 1, imageList, "");
                    adapter.setAlbum(localalbum);
                } else {
                    // The album is filled from mRep.getImageList() rather than from msg.obj, and
                    // the first image becomes the preview.
                    LocalAlbum localalbum = new LocalAlbum();
                    localalbum.name = "本地相册";
                    localalbum.coverPath = mRep.getCoverPath();
                    List<ImageBean> src_list = mRep.getImageList();
                    if (src_list != null && !src_list.isEmpty()) {
                        localalbum.count = src_list.size();
                        localalbum.images.addAll(src_list);
                        img_select_item.setPath(src_list.get(0).getPath());
                        ImageLoader2.getInstance().displayImage(activity, img, img_select_item.getPath());
                    }
                    adapter.setAlbum(localalbum);
                }
                adapter.notifyDataSetChanged();
            }else {
                // Any other message code sets the preview's own layout params back on it, which
                // requests a new layout.
                ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                img.setLayoutParams(layoutParams);
            }
        }

    };
    /**
     * 第一步，实现获取已选择图片的总数
     */
    PicSelectAct.SelectedCountProvider selctedCountProvider = new PicSelectAct.SelectedCountProvider() {

        @Override
        public int getCount() {
            return getSelectedCount();
        }
    };

    private int getSelectedCount(){
        return selectImages.size();

    }
    /**
     * 第二步，获取图片选择或是删除监听,并对应修改总数显示
     */
    PicSelectAct.PicSelectListener picSelectListener = new PicSelectAct.PicSelectListener() {

        @Override
        public void onSelectionChanged() {
            // Rewrites the topbar badge with the current size of selectImages.
            topbar.setRightCircleText(""+ getSelectedCount(), Topbar.POSITION_MIDDLE, R.drawable.cus_top_circle, ColorUtil.getColor(SelectPhotoFragment.this.activity, R.color.public_txt_color_222222));
        }

        @Override
        public void onPicChecked(ImageBean imageBean, boolean picSelect) {
            // Entries are matched by path. Unchecking a selected path removes the first match and
            // clears its old flag. Checking a path that is already present changes nothing.
            // Example: incoming image A (old) is unchecked, so it is removed and A.old becomes
            // false; checking A again finds no match, and because it is not old it is added.
            String filePath = imageBean.getPath();
            for (int i = 0; i < selectImages.size(); i++) {
                ImageBean img = selectImages.get(i);
                if(img.getPath().equals(filePath) && !picSelect){
                    //判断删除
                    imageBean.setOld(false);
                    selectImages.remove(i);
                    return;
                    //判向添加
                }else if(img.getPath().equals(filePath) && picSelect){
                    return;
                }
            }
            if (picSelect) {
                // An unmatched image that is still flagged old only has its flag cleared and is
                // not added.
                if (imageBean.isOld()){
                    imageBean.setOld(false);
                }else{
                    selectImages.add(imageBean);
                }
            }
        }
    };

    @Override
    protected void initArguments(Bundle bundle) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_select_photo;
    }

    @Override
    protected void initViews(View containView) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("相册");
        topbar.setVisibilities(true, true, true);
        topbar.setTexts("", "", "完成");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                activity.finish();
            }

            @Override
            public void onRightClick(View view) {
                // The preview path doubles as the "something is chosen" test in both modes.
                if (StringUtil.isEmpty(img_select_item.getPath())){
                    ToastUtil.showToast(activity,"你还没有选择图片");
                }else{
                    Intent intent = new Intent();
                    // With pageSize 1, the single-select result is the preview path as a String
                    // extra. Otherwise the whole selectImages list is sent under the same key.
                    if (PathConfig.pageSize == 1){
                        intent.putExtra("type", 0);
                        intent.putExtra("back_with_photo",  img_select_item.getPath());
                    }else{
                        ToastUtil.logD(TAG,"count = "+selectImages.size());
                        intent.putExtra("type", 0);
                        intent.putExtra("back_with_photo",  selectImages);
                    }
                    activity.setResult(Activity.RESULT_OK,intent);
                    activity.finish();
                }
            }

            @Override
            public void onCenterClick(View view) {

            }
        });


        img = (ImageView) findView(R.id.img);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        app_bar_layout = (AppBarLayout) findView(R.id.app_bar_layout);
        goTopImg = (ImageView) findView(R.id.goTopImg);
        rootLayout = (CoordinatorLayout) findView(R.id.root_layout);
        //第一步，创建GridLayoutManger
        gridLayoutManager = new GridLayoutManager(this.activity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // These are the same objects that go into selectImages and the adapter, so the old flags
        // set below are seen by both.
        list_imgs = (ArrayList<ImageBean>) getArguments().getSerializable("list");
        showBtmRl = getArguments().getBoolean("showBtmRl");
        for(int i = 0; i < list_imgs.size(); i++){
            list_imgs.get(i).setOld(true);
        }
        selectImages.addAll(list_imgs);
        // When the bottom area is not shown, the root layout's bottom margin is set to 0 on its
        // existing params.
        if (!showBtmRl){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }
        //第二步，传入Adapter对象，初始化Adapter
        adapter = new PicSelectAdapter(this.activity, selctedCountProvider, list_imgs);
        //第三步，设置图片监听选择
        adapter.setSelectListener(picSelectListener);

        //第四步，RecyclerView设置图片展示的Adapter
        if (PathConfig.pageSize == 1){
            adapter.setShowCheckbox(false);
        }else{
            adapter.setShowCheckbox(true);
        }
        adapter.setShowCamera(false);
        adapter.setItemClickListener(new PicSelectAdapter.PicItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Takes the path from the adapter's current album at the clicked position, and
                // expands the app bar so the preview comes into view.
                img_select_item.setPath(adapter.getAlbum().images.get(position).getPath());
                ImageLoader2.getInstance().displayImage(activity ,img, img_select_item.getPath());
                app_bar_layout.setExpanded(true);

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(createItemDecoration());
        scrollThreshold = RecyclerViewUtil.getScreenHeight(this.activity)/3;

        setListener();
        // Images are not loaded here. Loading starts from onPermissionsResult once request 10003
        // is granted.
        requestPermissions(10003, PERMISSION.WRITE_EXTERNAL_STORAGE);
    }

    private void setListener() {
        goTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolling back by the summed distance returns the grid to its top. onScrolled
                // brings totalDy back toward 0 as the scroll runs.
                recyclerView.smoothScrollBy(0,-totalDy);
                goTopImg.setVisibility(View.GONE);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list scrolled down. Example: on a 1920 px screen the
                // threshold is 640, so the go-to-top button appears once totalDy reaches 640 and
                // hides again when it drops to 639 or below.
                totalDy = totalDy + dy;
                if (totalDy >= scrollThreshold) {
                    if (goTopImg.getVisibility() == View.GONE) {
                        goTopImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (goTopImg.getVisibility() == View.VISIBLE) {
                        goTopImg.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // init runs before queryImages on this worker thread. The result is handed to
                // handler so the adapter is touched only from the handler's thread.
                Message msg = new Message();
                msg.what = 4097;
                mRep.init();
                msg.obj = mRep.queryImages(loadAll);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
        // The base class gets the first chance. If it reports the result as handled, this method
        // stops there.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }
        if (requestCode == 10003) {
            // Only the first entry is checked, matching the single permission requested. A denial
            // finishes the activity.
            if (grantResults[0] == true) {
                loadImages();
            } else {
                finishActivity();
            }
        }
        // Returns true for every request code, including ones other than 10003.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passed to queryImages. Nothing in this class changes it, so every query uses true.
     */
    private boolean loadAll = true;
    /**
     * Assigned in initViews; read only to change its bottom margin.
     */
    private CoordinatorLayout rootLayout;


}
