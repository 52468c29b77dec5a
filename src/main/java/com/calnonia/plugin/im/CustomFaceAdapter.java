/*
 * Binds face items into grid cells, each with an image and a selection checkbox. An item with id
 * -1 is drawn as a fixed add tile with its checkbox hidden and disabled. Every other item loads
 * its image through Glide and mirrors its checked flag. The checkbox shows only in multi-select
 * mode. Checkbox changes go to the registered listener. The adapter never writes the face's own
 * checked flag itself.
 */
package com.calnonia.plugin.im;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.config.ServerUrls;
import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import com.calnonia.core.model.FaceObject;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

public class CustomFaceAdapter extends AbsViewHolderAdapter<FaceObject> {
    private OnFaceCheckListener selectListener;

    private boolean multiSelectMode = false;//是否多项选择

    public interface OnFaceCheckListener {
        void onFaceCheckedChanged(FaceObject face, boolean ischecked);

        void onSelectionChanged();
    }

    public CustomFaceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs fourteen scale keyframes over 150 ms: it grows from half size to 1.3, then settles back
     * to 1.0. X and Y share the keyframes, so the view keeps its proportions.
     */
    private void playScaleAnimation(View v) {
        float[] scales = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", scales);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", scales);

        set.playTogether(scaleX, scaleY);
        set.setDuration(150);
        set.start();
    }

    @Override
    public void convert(BaseViewHodler helper, final FaceObject face) {
        ImageView imageView = helper.getView(IdRes.iv_image);
        final CheckBox checkBox = helper.getView(IdRes.checkBox);
        // The old listener is detached first. Otherwise setChecked on a recycled cell would fire
        // the callback bound for the previous face.
        checkBox.setOnCheckedChangeListener(null);
        if (face.getId() != -1) {
            // CENTER_CROP is the default for real faces. File type 2 switches to CENTER_INSIDE
            // below.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            checkBox.setEnabled(true);
            if (multiSelectMode) {
                //多选才显示
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            String filePath = ImageUrlUtil.getFileUrl(face.getFilePath());
            //文件类型为2时使用域名拼接地址
            if (face.getFileType() == 2) {
                filePath = ImageUrlUtil.getFileUrlWithBase(face.getFilePath(), ServerUrls.domainUrl);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            RequestOptions options = new RequestOptions();
            options.placeholder(DrawableIds.app_default_search_logo).error(DrawableIds.app_default_search_logo_false);
            Glide.with(context).load(filePath).apply(options).into(imageView);
            if (face.isChecked()) {
                checkBox.setChecked(true);

            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setEnabled(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The add tile clears any background left on a recycled view before loading its icon.
            imageView.setBackgroundResource(ColorIds.transparent);
            ImageLoader2.getInstance().loadResource(context, imageView, DrawableIds.icon_face_add_custom);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The pulse plays only on a change from unchecked to checked. Because the model
                // flag is read here, a listener that updates the face first would suppress it.
                if (!face.isChecked() && isChecked) {
                    playScaleAnimation(checkBox);
                }
                // The per-face callback always runs before the aggregate selection callback.
                if (null != selectListener) {
                    selectListener.onFaceCheckedChanged(face, isChecked);
                    selectListener.onSelectionChanged();
                }
            }
        });
    }


    /**
     * Only affects checkbox visibility at the next bind. This setter does not rebind any cells.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }


    public void setSelectListener(OnFaceCheckListener listener) {
        selectListener = listener;
    }

    @Override
    public int getLayoutId() {
        // convert looks up the iv_image and checkBox views inside this layout.
        return LayoutIds.item_im_custom_face;
    }


}
