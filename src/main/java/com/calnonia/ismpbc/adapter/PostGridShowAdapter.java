/*
 * Shows a post's pictures read-only in a grid, taking each picture's size from the width and
 * height already stored in its ImageBean. Each bind loads the picture, then picks a GIF badge or a
 * long-picture badge from the aspect ratio. The size, ratio and GIF flag are fields shared by all
 * binds and rewritten by each convert call. replaceData swaps the shown list.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.ImageBean;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class PostGridShowAdapter extends BaseQuickAdapter<ImageBean, BaseViewHolder> {

	private Context context;
	private int[] imageSize = new int[2];
	private float aspectRatio = 1;
	private boolean isGif;// 选择的是否是gif图
	
	public void replaceData(List<ImageBean> todos,int color) {
		if (getData() == null) {
			setNewData(todos);
		} else {
			getData().clear();
			getData().addAll(todos);
			notifyDataSetChanged();
		}
	}

	public PostGridShowAdapter(Context context, List<ImageBean> urlPathList,
			int backgroundColor, boolean isDayModel) {
		super(R.layout.item_grid_show_post, urlPathList);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder holder, ImageBean item) {
		ImageView img = holder.getView(R.id.img);
		ImageView icImg = holder.getView(R.id.icImg);// gif或长图底部提示标志
		String imgPath = item.getPath();
		// A ".gif" or ".GIF" found after index 0 counts as a GIF; mixed-case extensions do not.
		if (imgPath.indexOf(".gif") > 0 || imgPath.indexOf(".GIF") > 0) {// gif
			isGif = true;
			icImg.setVisibility(View.VISIBLE);
			icImg.setImageResource(R.drawable.icon_image_gif);
			// GIFs get their URL from getGifUrl, other pictures from getImageUrl.
			String path = ImageUrlUtil.getGifUrl(item.getPath());
			try {
				BaseRequestOptions<RequestOptions> options = new RequestOptions();
				options.diskCacheStrategy(DiskCacheStrategy.ALL);
				// Integer.MIN_VALUE for both sides asks Glide for the original size, and asBitmap
				// puts a still frame into the view.
				options.override(Integer.MIN_VALUE, Integer.MIN_VALUE);
				Glide.with(context).asBitmap().load(path)
						.apply(options).into(img);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 非gif
			isGif = false;
			String path = ImageUrlUtil.getImageUrl(item.getPath());
			icImg.setVisibility(View.GONE);
			ImageLoader2.getInstance().loadImage(context, img, path);
		}
		imageSize[0] = item.getRealWidth();
		imageSize[1] = item.getRealHeight();
		if (imageSize != null && imageSize.length > 1) {
			// A zero side gives ratio 1, so no long badge is shown.
			if (imageSize[1] == 0 || imageSize[0] == 0) {
				aspectRatio = 1;
			} else {
				aspectRatio = imageSize[1] / (imageSize[0] * 1f);
			}
		}
		// E.g. 600x1800 gives 3.0 and shows the long badge even on a GIF; 1000x200 gives 0.2 and
		// shows it only on a non-GIF.
		if (aspectRatio > 2.5 || (aspectRatio < 0.25 && !isGif)) {
			// 长图需要显示查看大图的标志
			icImg.setVisibility(View.VISIBLE);
			icImg.setImageResource(R.drawable.icon_image_long);
		} else {
			if (!isGif) {
				icImg.setVisibility(View.GONE);
			}
		}
	}
}
