/*
 * Binds a list of ImageBean items into grid cells for composing a post. An item with an empty path
 * is drawn as an add-picture tile. Any other item is drawn as a thumbnail with a delete button
 * and, where it applies, a badge for a GIF or a very tall or wide picture. ItemTouchAdapter
 * callbacks reorder and remove entries in the adapter's own data list and notify the RecyclerView.
 * Each bind resolves the picture's size, stores it back into the item and derives the aspect ratio
 * that picks the badge. Delete taps go to the listener set with setDeleteListener.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.calnonia.ismpbc.util.ImageSizeUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import com.bumptech.glide.request.transition.Transition;

import java.util.Collections;
import java.util.List;

import itemtouch.HighlightableHolder;
import itemtouch.ImageItemCallback;
import itemtouch.ItemTouchAdapter;

public class PostGridAdapter extends BaseQuickAdapter<ImageBean, PostGridAdapter.ItemViewHolder> implements ItemTouchAdapter {

	/**
	 * Highlight state is shown by switching the cell background between two fixed opaque colours:
	 * the darker one in highlight, the lighter one in clearHighlight.
	 */
	public static class ItemViewHolder extends BaseViewHolder implements HighlightableHolder {
		public ItemViewHolder(View view) {
			super(view);
		}

		@Override
		public void clearHighlight() {
			itemView.setBackgroundColor(0xFFFFFFFF);
		}

		@Override
		public void highlight() {
			itemView.setBackgroundColor(0xFFCCCCCC);
		}
	}

	/**
	 * Receives the adapter position of the cell whose delete button was tapped; the adapter
	 * removes nothing itself on a tap.
	 */
	public interface OnItemDeleteListener {
		void onItemDelete(int position);
	}

	private Context context;
	/**
	 * imageSize, aspectRatio and isGif are shared by every bind. Each convert call of an image
	 * cell overwrites them.
	 */
	private int[] imageSize = new int[2];
	private float aspectRatio = 1;
	private boolean isGif;// 选择的是否是gif图
	private OnItemDeleteListener deleteListener;
	private boolean deletable = false;
	/**
	 * When false, GIF loads bypass both Glide's memory and disk caches; the flag is also passed to
	 * ImageLoader2 for other images.
	 */
	private boolean diskCacheEnabled = true;// 是否使用缓存

	public PostGridAdapter(Context context, List<ImageBean> dataSet,
			ImageItemCallback imageItemCallback, boolean delete) {
		super(R.layout.item_grid_post, dataSet);
		this.context = context;
		this.deletable = delete;
	}

	public void setDiskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
	}

	public void setDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	protected ItemViewHolder createBaseViewHolder(View view) {
		return new ItemViewHolder(view);
	}

	@Override
	public void removeItem(int position) {
		// position must be a valid index into the data list, or List.remove throws
		// IndexOutOfBoundsException before any notification is sent.
		getData().remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean moveItem(int fromPosition, int toPosition) {
		// The add tile (empty path) refuses to move; returning false reports that the move was not
		// applied.
		if (TextUtils.isEmpty(getData().get(fromPosition).getPath())) {
			return false;
		}
		// Adjacent swaps shift the item one step at a time, so every item in between moves by one,
		// which matches notifyItemMoved; e.g. moving from 0 to 3 swaps (0,1), (1,2), (2,3),
		// leaving the old items 1..3 at 0..2.
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(getData(), i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(getData(), i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onDragFinished() {
	}

	@Override
	protected void convert(final ItemViewHolder holder, ImageBean item) {
		final ImageView img = holder.getView(R.id.img);
		// Tagging the view with this item's path lets a later Glide callback check that a recycled
		// view still shows this item before setting its bitmap.
		img.setTag(R.id.img, item.getPath());
		// Set on every bind because the add tile switches the recycled view to CENTER_INSIDE.
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView icImg = holder.getView(R.id.icImg);// gif或长图底部提示标志
		ImageView delete = holder.getView(R.id.deleteImg);
		// This visibility is provisional: both branches below set it again, hidden for the add
		// tile and shown for an image.
		if (deletable) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(item.getPath())) {
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader2.getInstance().loadImageRes(context, img,
					R.drawable.icon_add_post_pic);
			icImg.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
			// Remote images take their size from the width and height already stored in the item;
			// local files are measured after their load starts.
			if (!ImageUrlUtil.isLocalPath(item.getPath())) {
				String path = ImageUrlUtil.getImageUrl(item.getPath());
				imageSize = new int[]{item.getRealWidth(), item.getRealHeight()};
				// indexOf gives -1 when absent, and <= 0 also treats a match at index 0 as not
				// GIF; only the exact lower- or upper-case extension counts, so "a.Gif" goes
				// through the plain branch.
				if (path.indexOf(".gif") <= 0 && path.indexOf(".GIF") <= 0) {
					isGif = false;
					icImg.setVisibility(View.GONE);
					ImageLoader2.getInstance().loadImageWithCache(context, img, path,
							diskCacheEnabled);
				} else {
					icImg.setVisibility(View.VISIBLE);
					icImg.setImageResource(R.drawable.icon_image_gif);
					isGif = true;
					// The raw item path is kept for the staleness check because that is what the
					// view tag holds, while the request loads the converted URL.
					final String fullPath = item.getPath();
					try {
						BaseRequestOptions<RequestOptions> options = new RequestOptions();
						// With caching off, both the memory cache and the disk cache are bypassed;
						// with it on, DiskCacheStrategy.ALL keeps source and decoded data.
						options.skipMemoryCache(!diskCacheEnabled)
								.diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.ALL
										: DiskCacheStrategy.NONE);
						// Integer.MIN_VALUE as target size asks Glide for the original size. The
						// callback runs later, so the ratio computed below in this call does not
						// use the loaded size.
						Glide.with(context).asBitmap()
								.load(path).apply(options).into(
										new SimpleTarget<Bitmap>(
												Integer.MIN_VALUE,
												Integer.MIN_VALUE) {

											@Override
											public void onResourceReady(
													Bitmap resource,
													Transition<? super Bitmap> glideAnimation) {
												// Drops the bitmap when the view has meanwhile been
												// rebound to another item.
												if (!fullPath.equals(img.getTag(R.id.img))) {
													return;
												}
												imageSize[0] = resource
														.getWidth();
												imageSize[1] = resource
														.getHeight();
												img.setImageBitmap(resource);
											}
										});
					} catch (Exception e) {
						// A failure while starting the request is printed, and the bind carries on
						// with the GIF badge already set.
						e.printStackTrace();
					}
				}
			} else {
				if (item.getPath().indexOf(".gif") <= 0
						&& item.getPath().indexOf(".GIF") <= 0) {
					isGif = false;
					icImg.setVisibility(View.GONE);
					ImageLoader2.getInstance().loadImageWithCache(context, img,
							item.getPath(), diskCacheEnabled);
				} else {
					icImg.setVisibility(View.VISIBLE);
					icImg.setImageResource(R.drawable.icon_image_gif);
					isGif = true;
					final String fullPath = item.getPath();
					try {
						BaseRequestOptions<RequestOptions> options = new RequestOptions();
						options.skipMemoryCache(!diskCacheEnabled)
								.diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.ALL
										: DiskCacheStrategy.NONE);
						Glide.with(context).asBitmap()
								.load(fullPath).apply(options).into(
										new SimpleTarget<Bitmap>(
												Integer.MIN_VALUE,
												Integer.MIN_VALUE) {

											@Override
											public void onResourceReady(
													Bitmap resource,
													Transition<? super Bitmap> glideAnimation) {
												if (!fullPath.equals(img.getTag(R.id.img))) {
													return;
												}
												img.setImageBitmap(resource);
											}
										});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Measured after the load is started; a null or one-element result falls back to
				// 500x500 below.
				imageSize = ImageSizeUtils.getImageSize(item.getPath());
			}
			if (imageSize != null && imageSize.length > 1) {
				// A zero side would give a ratio of 0 or a division by zero, so the ratio falls
				// back to 1, which shows no long badge.
				if (imageSize[1] == 0 || imageSize[0] == 0) {
					aspectRatio = 1;
				} else {
					// Height over width, e.g. 600 wide by 1800 high gives 3.0.
					aspectRatio = imageSize[1] / (imageSize[0] * 1f);
				}
			} else {
				imageSize = new int[2];
				aspectRatio = 1;
				imageSize[0] = 500;
				imageSize[1] = 500;
			}
			// A remote item keeps this size for later binds, because the remote branch reads it
			// back from these fields.
			item.setRealWidth(imageSize[0]);
			item.setRealHeight(imageSize[1]);
			// Above 2.5 (tall, e.g. 600x1800 gives 3.0) the long badge replaces even a GIF badge;
			// below 0.25 (wide, e.g. 1000x200 gives 0.2) only non-GIFs get it, so a wide GIF keeps
			// its GIF badge.
			if (aspectRatio > 2.5 || (aspectRatio < 0.25 && !isGif)) {
				// 长图需要显示查看大图的标志
				icImg.setVisibility(View.VISIBLE);
				icImg.setImageResource(R.drawable.icon_image_long);
			} else {
				// Only non-GIFs hide the badge here, so a GIF keeps the GIF badge set earlier.
				if (!isGif) {
					icImg.setVisibility(View.GONE);
				}
			}
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						// getPosition is read at tap time, so the reported position reflects moves
						// made after this bind.
						deleteListener.onItemDelete(holder.getPosition());
					}
				}
			});
		}
	}
}
