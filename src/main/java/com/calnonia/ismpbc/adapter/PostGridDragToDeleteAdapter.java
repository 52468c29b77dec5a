/*
 * Binds ImageBean items into post grid cells, with dragging supplied by BaseItemDraggableAdapter.
 * A long press on a cell starts a drag through the base adapter's item touch helper, except on the
 * add tile (empty path), which getItemId marks with -1. Each bind resets per-cell views, then
 * loads the picture: GIFs through Glide as a still bitmap, others through ImageLoader2. It
 * resolves the size into the item and picks a GIF, long-picture or play badge. Cell taps go to an
 * OnItemClickListener and delete taps to an OnItemDeleteListener, both reporting the holder's
 * position at tap time.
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
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.ImageBean;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.ImageSizeUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import itemtouch.HighlightableHolder;
import itemtouch.ImageItemCallback;

public class PostGridDragToDeleteAdapter
		extends BaseItemDraggableAdapter<ImageBean, PostGridDragToDeleteAdapter.ItemViewHolder> {

	/**
	 * Highlight state is shown by switching the cell background between two colour resources.
	 */
	public static class ItemViewHolder extends BaseViewHolder implements HighlightableHolder {
		public ItemViewHolder(View view) {
			super(view);
		}

		@Override
		public void clearHighlight() {
			itemView.setBackgroundResource(R.color.transparent);
		}

		@Override
		public void highlight() {
			itemView.setBackgroundResource(R.color.gray);
		}
	}

	public interface OnItemDeleteListener {
		void onItemDelete(int position);
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private Context context;
	/**
	 * imageSize, aspectRatio and isGif are shared by all binds and rewritten by each convert call
	 * for an image item.
	 */
	private int[] imageSize = new int[2];
	private float aspectRatio = 1;
	private boolean isGif;// 选择的是否是gif图
	private OnItemDeleteListener deleteListener;
	private OnItemClickListener itemClickListener;
	private boolean deletable = false;
	private boolean diskCacheEnabled = true;// 是否使用缓存

	public PostGridDragToDeleteAdapter(Context context, List<ImageBean> dataSet,
			ImageItemCallback imageItemCallback, boolean delete) {
		super(R.layout.item_grid_post, dataSet);
		this.context = context;
		this.deletable = delete;
	}

	// 路径为空（添加按钮）时返回-1，长按时不拖动
	@Override
	public long getItemId(int position) {
		// Only the sign is read, by the long-click handler below: -1 for the add tile blocks
		// dragging, 0 for any image allows it.
		return TextUtils.isEmpty(getItem(position).getPath()) ? -1 : 0;
	}

	public void setDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected ItemViewHolder createBaseViewHolder(View view) {
		return new ItemViewHolder(view);
	}

	@Override
	protected void convert(final ItemViewHolder holder, ImageBean item) {
		// Cells are recycled, so each bind restores visibility and hides the play icon before
		// deciding what this item needs.
		holder.itemView.setVisibility(View.VISIBLE);
		View playIcon = holder.getView(R.id.play_icon);
		playIcon.setVisibility(View.GONE);
		final ImageView img = holder.getView(R.id.img);
		// The tag holds the raw path so Glide callbacks can tell whether this view still shows
		// this item.
		img.setTag(R.id.img, item.getPath());
		ImageView icImg = holder.getView(R.id.icImg);// gif或长图底部提示标志

		ImageView delete = holder.getView(R.id.deleteImg);
		if (deletable) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
		// An empty path is the add tile: the add drawable, no badge and no delete button.
		if (TextUtils.isEmpty(item.getPath())) {
			ImageLoader2.getInstance().loadImageRes(context, img,
					R.drawable.icon_add_post_pic);
			icImg.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.VISIBLE);
			// Remote images take their size from the item's stored width and height; local files
			// are measured after the load starts.
			if (!ImageUrlUtil.isLocalPath(item.getPath())) {
				String path = ImageUrlUtil.getImageUrl(item.getPath());
				imageSize = new int[]{item.getRealWidth(), item.getRealHeight()};
				if (path.indexOf(".gif") <= 0 && path.indexOf(".GIF") <= 0) {
					isGif = false;
					icImg.setVisibility(View.GONE);
					ImageLoader2.getInstance().loadImageWithCache(context, img, path,
							diskCacheEnabled);
				} else {
					icImg.setVisibility(View.VISIBLE);
					icImg.setImageResource(R.drawable.icon_image_gif);
					isGif = true;
					// The request loads the converted URL, while itemPath holds the raw path the
					// tag was set to, so the staleness check compares like with like.
					String fullPath = path;
					final String itemPath = item.getPath();
					try {
						BaseRequestOptions<RequestOptions> options = new RequestOptions();
						options.skipMemoryCache(!diskCacheEnabled)
								.diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.ALL
										: DiskCacheStrategy.NONE);

						// Integer.MIN_VALUE for both target sides asks Glide for the original
						// size, and asBitmap decodes a still bitmap rather than an animation.
						Glide.with(context).asBitmap()
								.load(fullPath).apply(options).into(
										new SimpleTarget<Bitmap>(
												Integer.MIN_VALUE,
												Integer.MIN_VALUE) {

											@Override
											public void onResourceReady(
													Bitmap resource,
													Transition<? super Bitmap> glideAnimation) {
												if (!itemPath.equals(img.getTag(R.id.img))) {
													return;
												}
												// These writes reach whichever array the imageSize
												// field holds when the callback fires, after this
												// bind has already computed its ratio and stored
												// size.
												imageSize[0] = resource
														.getWidth();
												imageSize[1] = resource
														.getHeight();
												img.setImageBitmap(resource);
											}
										});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (item.getPath().indexOf(".gif") <= 0
						&& item.getPath().indexOf(".GIF") <= 0) {
					// Both branches load the image the same way; the mime type only decides the
					// play icon.
					if (item.getMimeType() == 2) {// mimeType为2时显示播放图标
						isGif = false;
						icImg.setVisibility(View.GONE);
						playIcon.setVisibility(View.VISIBLE);
						ImageLoader2.getInstance().loadImageWithCache(context, img,
								item.getPath(), diskCacheEnabled);
					} else {
						isGif = false;
						icImg.setVisibility(View.GONE);
						ImageLoader2.getInstance().loadImageWithCache(context, img,
								item.getPath(), diskCacheEnabled);
					}
				} else {
					icImg.setVisibility(View.VISIBLE);
					icImg.setImageResource(R.drawable.icon_image_gif);
					isGif = true;
					final String itemPath = item.getPath();
					try {
						BaseRequestOptions<RequestOptions> options = new RequestOptions();
						options.skipMemoryCache(!diskCacheEnabled)
								.diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.ALL
										: DiskCacheStrategy.NONE);
						Glide.with(context).asBitmap()
								.load(item.getPath()).apply(options).into(
										new SimpleTarget<Bitmap>(
												Integer.MIN_VALUE,
												Integer.MIN_VALUE) {

											@Override
											public void onResourceReady(
													Bitmap resource,
													Transition<? super Bitmap> glideAnimation) {
												if (!itemPath.equals(img.getTag(R.id.img))) {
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
				// A zero side would give 0 or divide by zero, so the ratio falls back to 1, which
				// shows no long badge.
				if (imageSize[1] == 0 || imageSize[0] == 0) {
					aspectRatio = 1;
				} else {
					aspectRatio = imageSize[1] / (imageSize[0] * 1f);
				}
			} else {
				imageSize = new int[2];
				imageSize[0] = 500;
				imageSize[1] = 500;
				aspectRatio = 1;
			}
			// Stored back so that later binds of a remote item read this size from the item.
			item.setRealWidth(imageSize[0]);
			item.setRealHeight(imageSize[1]);
			// Above 2.5 (e.g. 600x1800 gives 3.0) the long badge replaces even a GIF badge; below
			// 0.25 (e.g. 1000x200 gives 0.2) only non-GIFs get it.
			if (aspectRatio > 2.5 || (aspectRatio < 0.25 && !isGif)) {
				// 长图需要显示查看大图的标志
				icImg.setVisibility(View.VISIBLE);
				icImg.setImageResource(R.drawable.icon_image_long);
			} else {
				if (!isGif) {
					icImg.setVisibility(View.GONE);
				}
			}
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						// The position is read at tap time, so it reflects drags made after this
						// bind.
						deleteListener.onItemDelete(holder.getPosition());
					}
				}
			});

			// Hidden after the listener is attached, so image cells end each bind with the delete
			// button hidden, as the add tile does above.
			delete.setVisibility(View.GONE);
		}
		View imgRoot = holder.getView(R.id.img_root);
		imgRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// itemClickListener is called without a null check, so setItemClickListener must
				// be called before any cell can be tapped.
				itemClickListener.onItemClick(holder.getPosition());
			}
		});
		imgRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The add tile consumes the long press without dragging; returning true in both
				// cases keeps the press from also firing the click listener.
				if (getItemId(holder.getPosition()) < 0) {
					return true;
				} else {
					mItemTouchHelper.startDrag(holder);
				}
				return true;
			}
		});
	}
}
