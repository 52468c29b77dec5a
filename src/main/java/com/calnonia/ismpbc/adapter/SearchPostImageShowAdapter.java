/*
 * Shows the images of a post in a search result, one ImageBean per cell. GIF paths load a static
 * bitmap through Glide with a GIF badge, and other paths go through ImageLoader2. After loading,
 * each cell computes the image's height-to-width ratio from the bean's real size and marks very
 * tall or very wide images with a "long image" badge. isGif, realSize and aspectRatio are fields
 * rewritten on every bind, so they describe only the most recently bound cell.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.view.image.RoundedImageView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.UrlUtil;

import java.util.List;

/**
 * Function : 搜索结果页面帖子的图片适配器
 */
public class SearchPostImageShowAdapter extends BaseQuickAdapter<ImageBean, BaseViewHolder> {
    private Context context;
    private int[] realSize = new int[2];
    //高宽比
    private float aspectRatio = 1;

    public SearchPostImageShowAdapter(Context context, List<ImageBean> imags, int imgType, boolean isLocalImgs) {
        super(R.layout.item_search_post_image_show_post, imags);
        this.context = context;
    }

    /**
     * Replaces the adapter contents with llBeans.
     */
    public void replaceData(List<ImageBean> llBeans, int number) {
        // With no backing list, setNewData installs llBeans itself. Otherwise its items are copied
        // into the existing list and the whole list is redrawn.
        if (getData() == null) {
            setNewData(llBeans);
        } else {
            getData().clear();
            getData().addAll(llBeans);
            notifyDataSetChanged();
        }
    }

    private boolean isGif;

    @Override
    protected void convert(BaseViewHolder holder, ImageBean picIndex) {
        RoundedImageView imageView = holder.getView(R.id.img);
        ImageView imgCrop = (ImageView) holder.getView(R.id.icImg);
        String path = picIndex.getPath();
        // Matches ".gif" or ".GIF" anywhere after the first character, for example at index 1 in
        // "a.gif". A path that starts with ".gif" does not count.
        if (path.indexOf(".gif") > 0 || path.indexOf(".GIF") > 0) {
            //gif
            isGif = true;
            imgCrop.setVisibility(View.VISIBLE);
            imgCrop.setImageResource(R.drawable.icon_image_gif);
            String gifUrl = UrlUtil.toGifUrl(picIndex.getPath());
            try {
                // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap is decoded at
                // its source size. asBitmap yields a still frame, not an animation.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Glide.with(context)
                        .asBitmap()
                        .load(gifUrl)
                        .apply(options)
                        .into(new BitmapImageViewTarget(imageView));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isGif = false;
            String postUrlPic = UrlUtil.toImageUrl(picIndex.getPath());
            imgCrop.setVisibility(View.GONE);
            // This cancels any Glide request still bound to this recycled view, such as a GIF load
            // from an earlier row, so it cannot overwrite the image ImageLoader2 is about to set.
            Glide.with(context).clear(imageView);
            ImageLoader2.getInstance().loadImage(context, imageView, postUrlPic);
        }
        realSize[0] = picIndex.getRealWidth();
        realSize[1] = picIndex.getRealHeight();
        if (null != realSize && realSize.length > 1) {
            if (0 != realSize[1] && 0 != realSize[0]) {
                // The ratio is height over width. For example, 300 wide by 900 high gives 3.0. A
                // zero dimension falls back to 1, which is treated as square.
                aspectRatio = realSize[1] / (realSize[0] * 1f);
            } else {
                aspectRatio = 1;
            }
        }
        // Above 2.5 the long badge shows even on GIFs, replacing the GIF badge. Below 0.25 (for
        // example, 1000 wide by 200 high gives 0.2) it shows only for non-GIFs. Otherwise a GIF
        // keeps its GIF badge.
        if ((aspectRatio > 2.5f) || ((aspectRatio < 0.25f) && (!isGif))) {
            imgCrop.setVisibility(View.VISIBLE);
            imgCrop.setImageResource(R.drawable.icon_image_long);
        } else if (!isGif) {
            imgCrop.setVisibility(View.GONE);
        }
    }
}
