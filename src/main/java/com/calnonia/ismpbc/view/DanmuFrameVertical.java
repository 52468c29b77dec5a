/*
 * Inflates the vertical danmaku layout, takes the danmaku view out of its layout parent and hands
 * it to the surface view. Rendering is started right away, during construction. Callers add node
 * infos, and each one is wrapped in a DanmakuItem sized from this frame before being queued. Pause
 * and resume pass straight through to the danmaku view.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.DanmakuItem;
import com.calnonia.plugin.widget.view.DanmakuNodeInfo;
import com.calnonia.util.ScreenUtil;

public class DanmuFrameVertical extends RelativeLayout {
    private DanmakuViewVertical danmakuView;
    private DanmuSurfaceView surfaceView;
    private boolean autoResume = true;  //是否自动恢复渲染
    private View btnFrame;

    public DanmuFrameVertical(Context context) {
        super(context);
        initViews();
    }

    public DanmuFrameVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DanmuFrameVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_for_vertical, this);
        surfaceView = (DanmuSurfaceView) findViewById(R.id.danmu_surfaceview);
        //设置弹幕
        danmakuView = (DanmakuViewVertical) findViewById(R.id.danmu);
        //从父布局中移除弹幕控件
        ViewGroup parent = (ViewGroup) danmakuView.getParent();
        parent.removeView(danmakuView);
        danmakuView.setPlayMode(0);

        danmakuView.resumeRendering();

        surfaceView.setTargetView(danmakuView);
        surfaceView.setDanmakuViewVertical(danmakuView);

        btnFrame = findViewById(R.id.btn_frame);
    }

    public void addDanmaku(DanmakuNodeInfo danmakuInfo) {
        // Uses this frame's current height and a fixed 175 dp. Before the first layout getHeight()
        // returns 0, so items added that early get height 0.
        DanmakuItem danmaku = new DanmakuItem(getContext(), danmakuInfo, getHeight(), ScreenUtil.dp2px(getContext(), 175.0F));
        danmakuView.addDanmaku(danmaku);
    }

    public void setShowCommentCmd(String cmdId){}

    public void pauseDanmaku() {
        danmakuView.pauseRendering();
    }

    /**
     * Resumes only while autoResume is true. It starts as true and nothing shown here changes it.
     */
    public void resumeDanmaku() {
        if (autoResume) {
            danmakuView.resumeRendering();
        }
    }
}
