/*
 * Hosts a tabbed picker whose pages are album, photo and short-video fragments, with the set of
 * pages chosen by the pos intent extra. Pos 0 gives album and photo, plus video unless showVideo
 * is false; 1 gives photo only, 2 album only, and 4 photo and video. Page changes and onRestart
 * keep the camera tied to whichever capture fragment is visible. Video results with request code
 * 1001 are passed on to the video fragment. On destroy, path state is cleared and the video loader
 * is released.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.CameraFragment;
import com.calnonia.ismpbc.view.NoScrollViewPager;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PathConfig;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.TabFragmentPagerAdapter;
import app.fragment2.SelectPhotoFragment;
import app.fragment2.TakeSightFragment;
import video.VideoLoader;

public class InsActivity extends BaseActivity {
    /**
     * Selects the tab set from pos; only the values 0, 1, 2 and 4 add pages.
     */
    private int position;
    private TabFragmentPagerAdapter pagerAdapter;
    /**
     * Images passed to the album fragment; replaced by the list in the bundle extra when one is
     * given.
     */
    private List<ImageBean> imageList = new ArrayList<>();
    /**
     * When false, the bottom bar is hidden and pager swiping is turned off.
     */
    private boolean showBottomLayout = true;
    private SlidingTabLayout tabLayout;
    private RelativeLayout bottomLayout;
    private NoScrollViewPager viewPager;
    /**
     * Set when a page is selected; it starts at 0, the first page.
     */
    private int currentPage;//当前页数
    private CameraFragment cameraFragment;//拍照
    private TakeSightFragment videoFragment;//视屏
    private boolean showVideo = true;//默认显示视屏





    private void initTabs() {
        if (!showBottomLayout){
            bottomLayout.setVisibility(View.GONE);
            viewPager.setNoScroll(true);
        }
        ArrayList<Fragment> fragments = new ArrayList<>();
        String[] titles = new String[0];
        switch (position){
            case 0:
                fragments.add(SelectPhotoFragment.newInstance(imageList,showBottomLayout));
                fragments.add(cameraFragment = CameraFragment.newInstance());
                if (showVideo) {
                    titles = new String[]{"相册", "拍照", "小视频"};
                    fragments.add(videoFragment = TakeSightFragment.newInstance());
                }else {
                    titles = new String[]{"相册","拍照"};
                }
                break;
            case 1:
                titles = new String[]{"拍照"};
                fragments.add(cameraFragment = CameraFragment.newInstance());
                break;
            case 2:
                titles = new String[]{"相册"};
                fragments.add(SelectPhotoFragment.newInstance(imageList,showBottomLayout));
                break;
            case 4:
                titles = new String[]{"拍照", "小视频"};
                // These instances are kept in cameraFragment and videoFragment so the release
                // and preview calls below reach them.
                fragments.add(cameraFragment = CameraFragment.newInstance());
                fragments.add(videoFragment = TakeSightFragment.newInstance());
                break;
        }
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // cameraPage() is the camera page for the current pos; video follows it.
                // Selecting one releases the other's camera, so only one holds it at a time.
                currentPage = position;
                if (currentPage == cameraPage()){
                    if (videoFragment!=null){
                        videoFragment.releaseCamera();
                    }
                }else if (currentPage == cameraPage() + 1){
                       if (cameraFragment!=null){
                           cameraFragment.releaseCamera();
                       }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each tab gets an equal share of the screen width, e.g. 1080 px over 3 tabs gives 360 px,
        // which is then converted to dp; the indicator is 20 narrower than the tab.
        int width = RecyclerViewUtil.getScreenWidth(self) / titles.length;
        int tabWidth = ScreenUtil.px2dp(self, width);
        tabLayout.setTabWidth(tabWidth);
        tabLayout.setIndicatorWidth(tabWidth-20);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Page index of the photo tab: 1 when pos is 0, because the album comes first, otherwise 0.
     * Pos 2 has no photo tab, but there both capture fragments are null, so the checks that use
     * this do nothing.
     */
    private int cameraPage() {
        return position == 0 ? 1 : 0;
    }

    @Override
    protected int getLayoutId2() {

        return R.layout.activity_ins;
    }

    @Override
    protected void bindViews(View savedInstanceState) {
        tabLayout = findView(R.id.ta);
        bottomLayout = findView(R.id.rl_bottom);
        viewPager = findView(R.id.viewpager);
        initTabs();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data or a result other than OK is dropped before dispatch.
        if (data ==null||resultCode != Activity.RESULT_OK){return;}
        switch (requestCode){
            // Code 1001 is forwarded to the video fragment, which exists only for pos 0 with video
            // shown and for pos 4.
            case 1001:
                //视屏返回结果
                if (videoFragment != null)
                    videoFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PathConfig.clear(9);
        // Releases the video loader when the screen is destroyed.
        VideoLoader.getInstance(self).release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Image loading is paused while the screen is in the background.
        ImageLoader2.getInstance().pause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //其他页面返回的时候，重新唤醒resume
        if (currentPage == cameraPage() + 1){
            // The video page is one past the photo page, e.g. page 2 when pos is 0 or page 1 when
            // pos is 4.
            if (videoFragment!=null) {
                videoFragment.startPreview();

            }
        }

        if (currentPage == cameraPage()){
            if (cameraFragment != null)
                cameraFragment.startPreview();
        }
        
    }

    @Override
    protected void readIntentArgs(Bundle arguments) {
        super.readIntentArgs(arguments);
        if (arguments == null){return;}
        // Defaults are pos 0, bottom bar shown and video tab shown.
        position = arguments.getInt("pos", 0);
        showBottomLayout = arguments.getBoolean("showBtmRl", true);
        showVideo = arguments.getBoolean("showVideo", true);
        Bundle bundle = arguments.getBundle("bundle");
        if (bundle != null){
            // The album's preselected images come from the list entry of the nested bundle.
            imageList = (List<ImageBean>) bundle.getSerializable("list");
        }
    }
}
