/*
 * Shows an album's images as a grid of square items with optional checkboxes, a camera tile at
 * position 0, and gif or long-image badges. Check changes are limited to PathConfig.pageSize
 * through selectionLimiter and reported to selectListener. Taps go to an optional
 * PicItemClickListener. setAlbum supplies the data, and images whose paths are in selectedImages
 * are marked checked as their rows bind.
 */
package app.adapter2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.ImageBean;
import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PathConfig;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import app.album.Album;

import java.util.ArrayList;

public class PicSelectAdapter extends RecyclerView.Adapter<PicSelectAdapter.PicViewHolder> {
	PicSelectAct.OnPicCheckListener selectListener;
	Album album;
	private Context context;
	PicSelectAct.PicSelectCallback selectionLimiter;
	private PicItemClickListener itemClickListener;
	private LayoutInflater inflater;
	/**
	 * Shared by all holders; each image's measure callback overwrites it with the latest measured
	 * size.
	 */
	private Point measuredSize = new Point(0, 0);
	private boolean showCheckbox = true;
	private int itemSize;
	private boolean showCamera = true;
	private FrameLayout.LayoutParams itemLayoutParams;
	private ArrayList<ImageBean> selectedImages = new ArrayList<>();

	public static class PicViewHolder extends RecyclerView.ViewHolder {
		MyImageView image;
		CheckBox checkBox;
		ImageView gifIcon;
		public PicViewHolder(View itemView) {
			super(itemView);
		}
	}

	public PicSelectAdapter(Context context, PicSelectAct.PicSelectCallback selectionLimiter, ArrayList<ImageBean> selectedImages) {
		this.context = context;
		this.selectedImages = selectedImages;
		this.inflater = LayoutInflater.from(context);
		this.selectionLimiter = selectionLimiter;
		// The screen width less 12.5dp is split four ways with integer division. If 12.5dp is 37px
		// on a 1080px screen, (1080 - 37) / 4 = 260px per item.
		this.itemSize = (RecyclerViewUtil.getScreenWidth((Activity) context) - ScreenUtil.dp2px(context, 12.5f)) / 4;
		this.itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
	}

	private void playClickAnimation(View iconView) {
		// Both axes run the same keyframes together over 150ms, growing from half size to 1.3 and
		// settling back to 1.0.
		float[] array = { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(iconView, "scaleX", array),
				ObjectAnimator.ofFloat(iconView, "scaleY", array));
		set.setDuration(150);
		set.start();
	}

	@Override
	public int getItemCount() {
		// Zero without an album; otherwise album.count, so album.images must hold at least that
		// many entries.
		return album != null && album.count != 0 ? album.count : 0;
	}

	public Album getAlbum(){ return album; }

	/**
	 * Only the header is decoded, so no pixels are loaded. If the file cannot be decoded,
	 * BitmapFactory leaves -1 in both fields, which gives a ratio of 1.
	 */
	public int[] readImageSize(String path){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		return new int[]{width, height};
	}

	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	@Override
	public void onBindViewHolder(final PicViewHolder holder, int position) {
		final ImageBean image = album.images.get(position);
		if(this.selectedImages != null) {
			// This loop only ever sets the flag to true; nothing here clears it.
			for (ImageBean img : selectedImages) {
				if (img.getPath().equals(image.getPath())) image.setChecked(true);
			}
		}

		// Entry 0 is still read from the album, but the camera tile replaces its picture and hides
		// the checkbox.
		if(position == 0 && this.showCamera) {
			holder.image.setImageResource(R.drawable.take_photo);
			holder.checkBox.setVisibility(View.GONE);
		}else {

			if(showCheckbox) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The old listener is detached and the stored state applied before the new
				// listener is attached, so binding a recycled row runs no listener.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(image.isChecked());
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// At the limit, a new check is undone with a toast. The undo fires this
						// listener again with false, which takes the else branch and reports the
						// image as unchecked. Neither selectionLimiter nor selectListener is
						// null-checked, so both must be set.
						if(selectionLimiter.getCheckedCount() == PathConfig.pageSize && isChecked){
							Toast.makeText(context, "只能选择" + PathConfig.pageSize + "张", Toast.LENGTH_SHORT).show();
							// 恢复原状态
							holder.checkBox.setChecked(image.isChecked());
						}else {
							// The animation plays only when an image goes from unchecked to
							// checked.
							if (!image.isChecked() && isChecked)
								playClickAnimation(holder.checkBox);
							image.setChecked(isChecked);
							selectListener.onImageChecked(image, image.isChecked());
						}
						selectListener.onCheckStateUpdated();
					}
				});
				// This matches the value applied before the listener was attached, so
				// CompoundButton sees no change and the listener does not fire.
				if(image.isChecked()) holder.checkBox.setChecked(true);
				else holder.checkBox.setChecked(false);
			}else {
				holder.checkBox.setVisibility(View.GONE);
			}

			// A path counts as a gif if it contains .gif or .GIF after its first character; other
			// casings are not matched.
			if(image.getPath().indexOf(".gif") > 0 || image.getPath().indexOf(".GIF") > 0){
				holder.gifIcon.setVisibility(View.VISIBLE);
				holder.gifIcon.setImageResource(R.drawable.icon_image_gif);
				ImageLoader2.getInstance().loadImageDefault(context, holder.image, image.getPath());
			}else {
				holder.gifIcon.setVisibility(View.GONE);
				int size[] = readImageSize(image.getPath());
				if(size != null && size.length > 1) {
					// Height over width: 1080 x 3000 gives 2.78 and 4000 x 900 gives 0.225. Both
					// fall outside 0.25 to 2.5, so both get the long-image badge.
					float scale = size[1] * 1.0f / (size[0] * 1.0f);
					if(scale > 2.5f || scale < 0.25f){
						holder.gifIcon.setVisibility(View.VISIBLE);
						holder.gifIcon.setImageResource(R.drawable.icon_image_long);
					}
				}
				ImageLoader2.getInstance().loadImageWithSize(context, holder.image, image.getPath(), -1, R.drawable.friends_sends_pictures_no);
			}
		}

		if(itemClickListener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.cus_picture_selection_item, parent, false);
		PicViewHolder holder = new PicViewHolder(view);
		holder.image = (MyImageView) view.findViewById(R.id.child_image);
		holder.checkBox = (CheckBox) view.findViewById(R.id.child_checkbox);
		holder.gifIcon = (ImageView) view.findViewById(R.id.iv_gif);
		// Every image shares one square LayoutParams of itemSize.
		holder.image.setLayoutParams(itemLayoutParams);
		holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			@Override
			public void onMeasured(int width, int height) {
				measuredSize.set(width, height);
			}
		});
		return holder;
	}

	public void setSelectListener(PicSelectAct.OnPicCheckListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setItemClickListener(PicItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setShowCamera(boolean showCamera) {
		this.showCamera = showCamera;
	}

	public void setAlbum(Album album) {
		this.album = album;
		notifyDataSetChanged();
	}

	public interface PicItemClickListener {
		void onItemClick(View view, int position);
	}
}
