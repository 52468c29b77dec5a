/*
 * Lets the user pick one video from device storage and returns its path. bindViews builds the
 * three-column grid, then scans external storage on a worker thread into the shared videos list
 * and posts message 101 to loadHandler. On the main thread, that message either redraws the list
 * or shows an empty view. Selecting a video stores it and shows a "1" badge in the topbar; the
 * right-hand 完成 button returns its path under "back_with_sight".
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.SelectVideoAdapter;
import com.calnonia.plugin.widget.view.selectphoto.entity.VideoBean;

import video.VideoLoader;
import compat.ColorUtil;

import java.util.ArrayList;

public class VideoListActivity extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;

    private SelectVideoAdapter adapter;
    private ArrayList<VideoBean> videos;
    private VideoLoader videoLoader;
    private VideoBean selectedVideo;

    /**
     * Must run before the adapter is attached, since it creates the list and adapter used below.
     */
    private void initData() {
        videos = new ArrayList<>();
        adapter = new SelectVideoAdapter(self, videos);
        videoLoader = VideoLoader.getInstance(self);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_video_list;
    }

    /**
     * Created with the activity on the main thread, so its callback can touch the views.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                stopLoading();
                // With no videos found, the adapter shows the empty layout in the RecyclerView's
                // parent instead of redrawing.
                if (videos.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
                }
            }
            return false;
        }
    });

    @Override
    protected void bindViews(View rootView) {
        initData();
        topbar = (Topbar) findViewById(R.id.topbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        topbar.setTitleText("选择小视频");
        topbar.setItemsVisible(true, false, true);
        topbar.setItemTexts("", "", "完成");
        recyclerView.setLayoutManager(new GridLayoutManager(self, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        hideLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                videos.clear();
                // If scanning throws, message 101 is never sent, so stopLoading and the list
                // update do not happen.
                try {
                    videos.addAll(videoLoader.scanVideos(Environment.getExternalStorageDirectory()));
                    loadHandler.sendEmptyMessage(101);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View rightView) {
                // Pressing 完成 with nothing selected does nothing.
                if (selectedVideo != null) {
                    Intent data = new Intent();
                    data.putExtra("back_with_sight", selectedVideo.getPath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterClick(View centerView) {

            }
        });
        adapter.setOnSelectListener(new SelectVideoAdapter.OnSelectListener() {
            @Override
            public void onChecked(VideoBean item, boolean checked) {
                // Only one video is kept: a new check replaces the previous one, and any uncheck
                // clears both the selection and the badge.
                if (item != null && checked) {
                    selectedVideo = item;
                    topbar.setItemTextWithBackground("1", Topbar.POSITION_MIDDLE, R.drawable.cus_top_circle, ColorUtil.getColor(self, R.color.public_txt_color_222222));
                }
                if (!checked) {
                    selectedVideo = null;
                    topbar.setItemTextWithBackground("", Topbar.POSITION_MIDDLE, -1, ColorUtil.getColor(self, R.color.public_txt_color_222222));
                }
            }
        });
    }
}
