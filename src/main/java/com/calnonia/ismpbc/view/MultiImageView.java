/*
 * Lays out a list of MediaResource images in rows: one image is shown alone at its own aspect
 * ratio, four as a 2x2 grid, and any other count in rows of three. Cell size depends on the static
 * MAX_WIDTH shared by every instance. Until it is known, layoutImages adds an empty placeholder so
 * onMeasure can record the width and call setList again to build the real layout. setList derives
 * the cell size and a 180 dp cap for a single image, then layoutImages creates each view through
 * createImageView, which sets its size and listeners and starts loading. Clicks and long clicks
 * report the image's list index to optional listeners.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnonia.core.model.MediaResource;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;

import java.util.List;

/**
 * 九宫格图片控件
 */
public class MultiImageView extends LinearLayout {

	/**
	 * Static, so once any instance records a width, every later instance builds its grid from it
	 * without waiting for a measure.
	 */
	public static int MAX_WIDTH = 0;
	private List<MediaResource> mediaList;

	/**
	 * Side of a grid cell, and the smallest longer side a single image is scaled up to.
	 */
	private int imageSize = 0;

	// 每张图片之间的距离。
	private int spacing = ScreenUtil.dp2px(getContext(), 6);

	// 九宫格的列数，将换算成实际的数据

	private int columnCount = 3;

	// 图片最大范围
	private int maxImageSize;

	// 每一行的线性布局参数。
	private LayoutParams rowParams;

	private Context context;
	private LinearLayout.LayoutParams firstInRowParams;
	private LinearLayout.LayoutParams otherParams;

	public MultiImageView(Context context) {
		super(context);
		this.context = context;
	}

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 创建ImageView图片
	 *
	 * @return
	 */
	private ImageView createImageView(final int position, boolean isInGrid) {
		// position indexes mediaList across all rows, not within a row.
		final MediaResource info = mediaList.get(position);

		ColorFilterImageView imageView = new ColorFilterImageView(getContext());
		if (isInGrid) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Rows start at multiples of columnCount, so position % columnCount is 0 only for the
			// first cell of a row, which gets no left margin.
			if (position % columnCount == 0) {
				imageView.setLayoutParams(firstInRowParams);
			} else {
				imageView.setLayoutParams(otherParams);
			}
		} else {
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int w = 500;
			int h = 500;
			// The size text is split on a comma into width and height; with fewer than two parts
			// the 500x500 default is kept.
			String sizeStr[] = info.getImageSize().split(",");
			if (sizeStr.length > 1) {
				w = Integer.parseInt(sizeStr[0]);
				h = Integer.parseInt(sizeStr[1]);
			}
			// A zero width or height falls back to a square grid cell.
			if (w == 0 || h == 0) {
				imageView.setLayoutParams(firstInRowParams);
			} else {
				// radio is height over width. A 400x800 image with maxImageSize 540 has radio 2,
				// so h becomes 540 and w 270; a 100x50 image with imageSize 300 has radio 0.5, so
				// w becomes 300 and h 150. Sizes between the two bounds are kept.
				float radio = (float) h / (float) w;
				if (radio > 1) {
					if (h > maxImageSize) {
						w = (int) (maxImageSize / radio);
						h = maxImageSize;
					} else {
						if (h < imageSize) {
							w = (int) (imageSize / radio);
							h = imageSize;
						}
					}
				} else {
					if (w > maxImageSize) {
						h = (int) (maxImageSize * radio);
						w = maxImageSize;

					} else {
						if (w < imageSize) {
							h = (int) (imageSize * radio);
							w = imageSize;
						}
					}
				}
				imageView
						.setLayoutParams(new LayoutParams(w, h));
			}
		}
		imageView.setCornerRadius(5);
		imageView.setOnClickListener(new ImageClickListener(position));
		imageView.setOnLongClickListener(new ImageLongClickListener(position));
		String filePath = info.getFilePath();
		// A path is treated as a GIF when ".gif" or ".GIF" appears after its first character;
		// asBitmap makes Glide deliver a single still frame.
		if (filePath.indexOf(".gif") > 0 || filePath.indexOf(".GIF") > 0) {
			String url = ImageUrlUtil.getGifUrl(info.getFilePath());
			try {
				BaseRequestOptions<RequestOptions> options = new RequestOptions();
				options.diskCacheStrategy(DiskCacheStrategy.ALL);
				Glide.with(getContext()).asBitmap().load(url).apply(options)
						.into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
							@Override
							public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
								imageView.setImageBitmap(resource);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			String ImageUrl = ImageUrlUtil.getImageUrl(info
					.getFilePath());
			ImageLoader2.getInstance().loadImage(getContext(), imageView, ImageUrl);
		}

		return imageView;
	}

	/**
	 * 初始化LayoutParams
	 */
	private void initLayoutParams() {

		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		firstInRowParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		otherParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		// Cells after the first in a row are spaced from their left neighbour by this margin.
		otherParams.setMargins(spacing, 0, 0, 0);

		rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 根据imageView的数量，布局图片
	 *
	 */
	private void layoutImages() {
		int rowCount;
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		// The placeholder gives the view a child so that onMeasure runs and can record MAX_WIDTH;
		// the real images are added on a later setList call.
		if (MAX_WIDTH == 0) {
			// 为了触发onMeasure()来测量MultiImageView的最大宽度，MultiImageView的宽设置为match_parent
			addView(new View(getContext()));
			return;
		}
		if (mediaList == null || mediaList.size() == 0) {
			return;
		}
		// A single image skips the row layout and uses the aspect-ratio sizing in createImageView.
		if (mediaList.size() == 1) {
			addView(createImageView(0, false));
			return;
		} else if (mediaList.size() == 4) {
			columnCount = 2;
		} else {
			columnCount = 3;
		}
		// Rounds up: 7 images in 3 columns give 7/3 = 2 plus 1, so 3 rows with 1 image in the
		// last.
		rowCount = mediaList.size() / columnCount
				+ (mediaList.size() % columnCount > 0 ? 1 : 0);

		for (int rowCursor = 0; rowCursor < rowCount; rowCursor++) {
			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(rowParams);

			if (rowCursor != 0) {
				// Rows after the first get top padding equal to the gap between columns.
				rowLayout.setPadding(0, spacing, 0, 0);
			}
			// This local copy shrinks to the last row's count only on the final row, while
			// rowOffset uses the field so indices stay continuous; 5 images give rows of 3 and 2
			// starting at indices 0 and 3.
			int columnCount = this.columnCount;
			int lastRowCount;
			if (mediaList.size() % columnCount == 0) {
				lastRowCount = columnCount;
			} else {
				lastRowCount = mediaList.size() % columnCount;
			}
			// 如果是最后一行，则需要计算列数
			if (rowCursor == (rowCount - 1)) {
				columnCount = lastRowCount;
			}
			addView(rowLayout);

			int rowOffset = rowCursor * this.columnCount;
			// 添加imageView
			for (int columnCursor = 0; columnCursor < columnCount; columnCursor++) {
				rowLayout.addView(createImageView(rowOffset + columnCursor,
						true));
			}
		}
	}

	/**
	 * 根据提供的布局参数，获取测量的尺寸。
	 */
	private int getMeasuredSize(int measureSpec) {

		//通过布局参数获得的测量模式和参数值。
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		//最终的测量值
		int size = 0;

		//分情况讨论。
		//测量模式为
		// EXACTLY（MATCH_PARENT固定的精确值）
		// AT_MOST（WRAP_CONTENT，最大的特定值）
		// UNSPECIFIED(父控件没有对子控件进行约束，一般不会用到）
		switch (specMode) {
			//如果是MeasureSpec.EXACTLY，那么我们把specSize作为 size使用。
			//比如 android:layout_width="match_parent" 或者android:layout_width="123dp"
			case MeasureSpec.EXACTLY:
				size = specSize;
				break;

			case MeasureSpec.AT_MOST:
				size = Math.min(0, specSize);
				break;
			//如果mode为UNSPECIFIED，继续使用默认的size值
			default:
				break;
		}

		return size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MAX_WIDTH == 0) {
			int width = getMeasuredSize(widthMeasureSpec);
			// getMeasuredSize returns a positive width only for an EXACTLY spec, so MAX_WIDTH is
			// set on the first measure with an exact width.
			if (width > 0) {
				MAX_WIDTH = width;

				if (mediaList != null && mediaList.size() > 0) {
					// Rebuilds the children now that the width is known, before super.onMeasure
					// measures them.
					setList(mediaList);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 根据图片列表设置图片。
	 * @param imageList
	 * @throws IllegalArgumentException
	 */
	public void setList(List<MediaResource> imageList)
			throws IllegalArgumentException {
		// A null list throws; an empty list is accepted and leaves no images.
		if (imageList == null) {
			throw new IllegalArgumentException("imageList is null...");
		}
		mediaList = imageList;

		if (MAX_WIDTH > 0) {
			// Three cells and two gaps fill the width: MAX_WIDTH 1000 with spacing 18 gives (1000
			// - 36) / 3 = 321.
			imageSize = (MAX_WIDTH - spacing * 2) / 3;
			maxImageSize = ScreenUtil.dp2px(context, 180);
			initLayoutParams();
		}
		layoutImages();

	}

	/**
	 * 长按图片点击的回调接口。
	 */
	public static interface ItemLongClickListener {
		void onItemLongClick(View v, int position);
	}

	/**
	 * 图片点击的回调接口。
	 */
	public interface ItemClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * 设置ImageView长按的监听事件。
	 * @param listener
     */
	public void setOnLongItemClickListener(ItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * 设置ImageView点击监听事件。
	 * @param listener
     */
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private class ImageLongClickListener implements OnLongClickListener {

		private int position;

		public ImageLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				itemLongClickListener.onItemLongClick(v, position);
				// The long press is consumed only when a listener is set.
				return true;
			}
			return false;
		}
	}

	private class ImageClickListener implements OnClickListener {

		private int position;

		public ImageClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, position);
			}
		}
	}

	/**
	 * Listeners are read when a click happens, so setting them after the images are built still
	 * takes effect.
	 */
	private ItemLongClickListener itemLongClickListener;

	private ItemClickListener itemClickListener;


}
