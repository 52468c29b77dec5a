/*
 * Extends the GSY standard player with three control buttons, one each for aspect ratio, rotation
 * and mirroring, plus playback from a list at a stored index. Each button steps a small counter
 * through a fixed cycle and then applies it to the texture view or to the library's show type.
 * Clicks are ignored until mHadPlay is set. When entering or leaving full screen, the index, ratio
 * and mirror state are copied between the normal and full-screen instances, so both keep the same
 * settings.
 */
package com.calnonia.ismpbc.view.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.shuyu.gsyvideoplayer.enviews.ENDownloadView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.VideoItem;

public class SampleAudio extends StandardGSYVideoPlayer {

    /**
     * Aspect-ratio step from 0 to 4; resolveTypeUI maps it to a label and a show type.
     */
    private int transformSize = 0;

    /**
     * Mirror step from 0 to 2, applied by applyMirror: none, left-right, or top-bottom.
     */
    private int mirrorSize = 0;

    /**
     * Index into sourceList used by setUpPlayList to choose the URL.
     */
    private int playIndex = 0;

    private TextView transformButton;

    private TextView scaleButton;

    private TextView rotateButton;

    private List<VideoItem> sourceList = new ArrayList<>();

    public SampleAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleAudio(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_audio_madia;
    }

    private void initView() {
        scaleButton = (TextView) findViewById(R.id.moreScale);
        rotateButton = (TextView) findViewById(R.id.change_rotate);
        transformButton = (TextView) findViewById(R.id.change_transform);
        // Reuses the base class's total-time field, so setTime and the base class write to the
        // same text view.
        mTotalTimeTextView = (TextView) findViewById(R.id.total);

        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mHadPlay){
                    return;
                }
                // Cycles 0→1→2→3→4→0 and then re-applies the show type.
                if (transformSize == 0) {
                    transformSize = 1;
                } else if (transformSize == 1) {
                    transformSize = 2;
                } else if (transformSize == 2) {
                    transformSize = 3;
                } else if (transformSize == 3) {
                    transformSize = 4;
                } else if (transformSize == 4) {
                    transformSize = 0;
                }
                resolveTypeUI();
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mHadPlay){
                    return;
                }
                // Worked example with mRotate 0: clicks go 90, 180, 270, and the next click sees a
                // difference of 270 and goes back to 0.
                if (mTextureView.getRotation() - mRotate == 270) {
                    mTextureView.setRotation(mRotate);
                    mTextureView.requestLayout();
                } else {
                    mTextureView.setRotation(mTextureView.getRotation() + 90);
                    mTextureView.requestLayout();
                }
            }
        });

        transformButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!mHadPlay){
                    return;
                }
                // Cycles 0→1→2→0.
                if (mirrorSize == 0) {
                    mirrorSize = 1;
                } else if (mirrorSize == 1) {
                    mirrorSize = 2;
                } else if (mirrorSize == 2) {
                    mirrorSize = 0;
                }
                applyMirror();
            }
        });
    }

    private void applyRotation() {
        if(!mHadPlay){
            return;
        }
        mTextureView.setRotation(mRotate);
        mTextureView.requestLayout();
    }

    private void resolveTypeUI() {

        if(!mHadPlay){
            return;
        }
        if (transformSize == 1) {
            scaleButton.setText("16:9");
            // GSYVideoType.setShowType is a static setter, so the chosen ratio applies through the
            // library's shared setting rather than only this view.
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9);
        } else if (transformSize == 2) {
            scaleButton.setText("4:3");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3);
        } else if (transformSize == 3) {
            scaleButton.setText("全屏");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        } else if (transformSize == 4) {
            scaleButton.setText("拉伸全屏");
            GSYVideoType.setShowType(-4);
        } else if (transformSize == 0) {
            scaleButton.setText("默认比例");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        }
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        Debuger.printfLog("changeUiToPlayingBufferingShow");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);

        // Starts the loading animation only while the ENDownloadView reports state 0, so a running
        // animation is not restarted.
        if (mLoadingProgressBar instanceof ENDownloadView) {
            if (((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0)
                ((ENDownloadView) mLoadingProgressBar).start();
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // A new surface has no transform or rotation yet, so the stored rotation and mirror are
        // applied again here.
        applyRotation();
        applyMirror();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
        // The mirror pivot depends on the view's width or height, so a size change needs the
        // matrix rebuilt.
        applyMirror();
    }

    protected void applyMirror() {


        switch (mirrorSize) {

            //默认
            case 0:

                Matrix m_mirror = new Matrix();
                // A scale of 1,1 returns the texture to its unflipped transform.
                m_mirror.setScale(1.0f, 1.0f, mTextureView.getWidth() / 2, 0);

                mTextureView.setTransform(m_mirror);
                transformButton.setText("旋转镜像");
                mTextureView.invalidate();
                break;


            //左右镜像
            case 1:
                Matrix mCenter = new Matrix();

                // Scaling x by -1 around half the width keeps the image in place: at width 1080
                // the pivot is 540, so x 0 maps to 1080.
                mCenter.setScale(-1.0f, 1.0f, mTextureView.getWidth() / 2, 0);
                mTextureView.setTransform(mCenter);
                transformButton.setText("左右镜像");
                mTextureView.invalidate();
                break;

            //上下镜像
            case 2:
                Matrix mCenter1 = new Matrix();
                // Mirrors vertically around half the height, in the same way as the horizontal
                // case.
                mCenter1.setScale(1.0f, -1.0f, 0, mTextureView.getHeight() / 2);
                mTextureView.setTransform(mCenter1);
                transformButton.setText("上下镜像");
                mTextureView.invalidate();
                break;
        }
    }

    /**
     * 在这里将布局的变动状态量，同步到全屏前的数据
     *
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            // The cast assumes the full-screen player is also a SampleAudio.
            SampleAudio sampleVideo = (SampleAudio) gsyVideoPlayer;
            playIndex = sampleVideo.playIndex;
            transformSize = sampleVideo.transformSize;
            mirrorSize = sampleVideo.mirrorSize;
            // Sets up the list again at the copied index, using the base class's stored cache
            // flag, cache path and title.
            setUpPlayList(sourceList, mCache, mCachePath, mTitle);
            resolveTypeUI();
        }
    }


    /**
     * 根据位置顺序播放列表
     *
     * @param urls      数据列表
     * @param cacheWithPlay 是否边播边缓存
     * @param cachePath 缓存路劲
     * @param title     标题
     * @return setUp的结果
     */
    public boolean setUpPlayList(List<VideoItem> urls, boolean cacheWithPlay, File cachePath, String title) {
        this.sourceList = urls;
        // An empty list or an index at or past its size makes List.get throw.
        return setUp(urls.get(playIndex).getUrl(), cacheWithPlay, cachePath, title);
    }

    public void setTime(long list_item_time) {
        if(mTotalTimeTextView == null){
            return;
        }
        // The long value is cast to int before formatting.
        mTotalTimeTextView.setText(CommonUtil.stringForTime((int)list_item_time));
    }

    /**
     * 全屏，同步旋转、比例与列表
     *
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The copied fields are set on the new full-screen instance before resolveTypeUI, so it
        // shows the same ratio label and show type.
        SampleAudio sampleVideo = (SampleAudio) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleVideo.playIndex = playIndex;
        sampleVideo.transformSize = transformSize;
        sampleVideo.mirrorSize = mirrorSize;
        sampleVideo.sourceList = sourceList;
        sampleVideo.resolveTypeUI();
        return sampleVideo;
    }

    @Override
    protected void hideAllWidget() {
    }
}
