/*
 * Shows local video files in a three-column grid of square cells, with a checkbox that allows at
 * most one selected video. checkedPosition holds the selected row's index, or -1 for none. When a
 * row is selected, the earlier selection is cleared and redrawn through a Bundle payload, which
 * the payload-aware onBindViewHolder uses to update only that row's checkbox. Each change is
 * reported to the OnSelectListener, if one is set.
 */
package com.calnonia.ismpbc.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.selectphoto.entity.VideoBean;
import com.calnonia.util.ScreenUtil;

import java.io.File;
import java.util.List;

public class SelectVideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {
    private OnSelectListener listener;
    private Context context;
    /**
     * -1 means no video is selected.
     */
    private int checkedPosition = -1;

    public SelectVideoAdapter(Context context, List<VideoBean> datas) {
        super(R.layout.item_video_grid, datas);
        this.context = context;
    }

    /**
     * Grows the view from half size up to 1.3x and settles back to 1.0, with both axes animated
     * together over 150 ms.
     */
    private void playScaleAnimation(View view) {
        float[] values = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
        set.playTogether(scaleX, scaleY);
        set.setDuration(150);
        set.start();
    }

    @Override
    protected void convert(BaseViewHolder helper, final VideoBean item) {
        final RelativeLayout rl = helper.getView(R.id.rl);
        final CheckBox checkBox = helper.getView(R.id.checkBox);

        // Three cells share the screen width less 10dp. For example, 1080 px wide with 10dp = 30
        // px gives (1080 - 30) / 3 = 350 px per side.
        int size = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 10.0f)) / 3;

        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        // rl.getLayoutParams() returns the same object as layoutParams, so both lines edit one
        // params instance.
        rl.getLayoutParams().height = size;
        layoutParams.width = size;

        checkBox.setChecked(item.isChecked());
        // The user toggles the checkbox only through the row's click handler below.
        checkBox.setEnabled(false);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the item's current state flipped.
                boolean checked = !item.isChecked();
                // Selecting a row first unchecks the previous selection, both in its bean and,
                // through the payload, on screen.
                if (checkedPosition >= 0 && checked) {
                    VideoBean videoBean = getData().get(checkedPosition);
                    videoBean.setChecked(false);
                    Bundle payloadBundle = new Bundle();
                    payloadBundle.putSerializable("item", videoBean);
                    notifyItemChanged(checkedPosition, payloadBundle);
                }
                // These checks read item.isChecked() before it is updated below. Checking a row
                // records its position, and unchecking the selected row resets the position to -1.
                if (!item.isChecked() && checked) {
                    checkedPosition = helper.getPosition();
                }
                if (item.isChecked() && !checked) {
                    checkedPosition = -1;
                }
                item.setChecked(checked);
                checkBox.setChecked(checked);
                playScaleAnimation(checkBox);
                if (listener != null) {
                    listener.onChecked(item, item.isChecked());
                }
            }
        });

        ImageView imageView = helper.getView(R.id.iv_video);
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.default_image_load);
        // The thumbnail is loaded from the local file path, and the placeholder drawable shows if
        // loading fails.
        Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).apply(options).into(imageView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be the Bundle built in the click
            // handler.
            Bundle bundle = (Bundle) payloads.get(0);
            VideoBean v = (VideoBean) bundle.getSerializable("item");
            if (v != null) {
                CheckBox checkBox = holder.getView(R.id.checkBox);
                checkBox.setChecked(v.isChecked());
            }
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked video and its new checked state after each toggle.
     */
    public interface OnSelectListener {
        void onChecked(VideoBean selected, boolean isChecked);
    }
}
