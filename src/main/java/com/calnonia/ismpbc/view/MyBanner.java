/*
 * Extends CusBanner with top and bottom bounds that are passed to an image preview, and defines an
 * image loader for banner items. The loader handles MediaResource items of file type 1 or 2 by
 * copying their paths and size into an IM object. Type 1 is displayed through
 * ImMessageImageHelper, and type 2 is loaded from a local temp file when one exists, otherwise
 * from a GIF URL. Tapping a loaded image opens ImagePreviewHelper with the bounds held at that
 * moment. setParentKey and setChildKey accept a key and do nothing with it.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

import org.json.JSONObject;

import app.chat.ImagePreviewHelper;

public class MyBanner extends CusBanner {

	/**
	 * The bounds are read when an image is tapped, so setting them after display still affects the
	 * preview.
	 */
	private int bottomBound;
	private int topBound;

	public MyBanner(Context context) {
		super(context);
	}

	public MyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setParentKey(String parentKey) {

	}

	public void setChildKey(String childKey) {

	}

	/**
	 * Banner加载图片
	 */
	private class GlideImageLoader extends ImageLoader {
		@Override
		public ImageView createImageView(Context context) {
			ImageView imageView = super.createImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void displayImage(Context context, Object mediaObj, final ImageView imageView) {
			final MediaResource media = (MediaResource) mediaObj;
			final IM im = new IM();
			// Items of any other file type get neither an image nor a click listener.
			if ((media.getFileType() == 1) || (media.getFileType() == 2)) {
				String imageSize = media.getImageSize();
				im.setTempFilePath(media.getFileLocalPath());
				im.setFilePath(media.getFilePath());
				im.setFileImagePath(media.getFilePath());
				if (!TextUtils.isEmpty(imageSize)) {
					try {
						JSONObject json = new JSONObject();
						// The size text must hold width and height separated by a comma; a value
						// without one throws inside the try and the imageSize node is left out.
						json.put("width", imageSize.split(",")[0]);
						json.put("height", imageSize.split(",")[1]);
						im.addExtJsonNode("imageSize", json);
					} catch (Exception e) {

					}
				}
				if (media.getFileType() == 1) {
					im.setActiveType(true, 0);
					ImMessageImageHelper.displayImage(context, imageView, im, null);
				} else {
					String ImageUrl = ImageUrlUtil.getGifUrl(im.getFilePath());
					String tempImgFilePath = im.getTempFilePath();
					File tempFile = null;
					if (!TextUtils.isEmpty(tempImgFilePath)) {
						tempFile = new File(tempImgFilePath);
					}
					im.setActiveType(true, 0);
					// prepareImage runs on the IM object before the local or remote source is
					// chosen.
					ImMessageImageHelper.prepareImage(context, im);
					// The local temp file is used only when its path is local and the file exists;
					// otherwise the GIF URL is loaded.
					if (ImageUrlUtil.isLocalPath(tempImgFilePath) && tempFile != null && tempFile.exists()) {
						ImageLoader2.getInstance().loadImage(context, imageView, tempImgFilePath);
					} else {
						ImageLoader2.getInstance().loadImage(context, imageView, ImageUrl);
					}
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast needs the context passed to displayImage to be an Activity.
						Activity activity = (Activity) context;
						ImagePreviewHelper.showImageMessage(activity, im, imageView, topBound, bottomBound);
					}
				});
			}
		}
	}

	public void setBottomBound(int bottomBound) {
		this.bottomBound = bottomBound;
	}

	public void setTopBound(int topBound) {
		this.topBound = topBound;
	}
}
