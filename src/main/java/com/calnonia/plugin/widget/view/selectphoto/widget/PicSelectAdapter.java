/*
 * Feeds a grid of selectable pictures from an image folder, with an optional camera tile in the
 * first cell. getView binds each recycled cell through a ViewHolder: check state is read from and
 * written back to each ImageBean, the host hears of changes through the check listener, and the
 * callback's checked count caps how many can be chosen. GIF files load through Glide as a still
 * bitmap and get a badge; other files load through ImageLoader2 and get a badge when very tall or
 * very wide.
 */
package com.calnonia.plugin.widget.view.selectphoto.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnonia.core.model.ImageBean;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.PathConfig;

import gallery.ImageFolder;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

/**
 * 图片选择 Adapter
 */
public class PicSelectAdapter extends BaseAdapter {

    Context context;
    PicSelectAct.OnPicCheckListener listener;
    PicSelectAct.PicSelectCallback callback;
    ImageFolder dataSource;
    /**
     * Updated with the size each image cell reports when it measures; all cells share this one
     * point, so it holds the latest report.
     */
    private Point measuredSize = new Point(0, 0);
    /**
     * When false, checkboxes are hidden on every picture cell.
     */
    private boolean checkable = true;
    /**
     * When true, position 0 shows the camera tile instead of a picture and has no checkbox.
     */
    private boolean showCamera = true;

    public PicSelectAdapter(Context context, GridView gridView, PicSelectAct.PicSelectCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Pops the view from half size up to 1.3 and back to normal on both axes at once within 150
     * ms, as feedback when a picture is newly checked.
     */
    private void playScaleAnimation(View v) {
        float[] scales = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f};
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", scales);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", scales);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are allocated; returns
     * width then height as BitmapFactory reports them.
     */
    public int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int[] imageSize = {options.outWidth, options.outHeight};
        return imageSize;
    }

    public void setOnPicCheckListener(PicSelectAct.OnPicCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the folder and redraws the grid; the folder's count, not its list size, sets how
     * many cells appear.
     */
    public void setData(ImageFolder groupedImageBeans) {
        dataSource = groupedImageBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null folder and a count of zero both give an empty grid.
        return dataSource != null && dataSource.count != 0 ? dataSource.count : 0;
    }

    @Override
    public Object getItem(int i) {
        return dataSource == null ? null : dataSource.images.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final ImageBean imageBean = (ImageBean) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, LayoutIds.cus_picture_selection_item, null);
            holder.imageView = (MyImageView) convertView.findViewById(IdRes.child_image);
            holder.checkBox = (CheckBox) convertView.findViewById(IdRes.child_checkbox);
            holder.gifIcon = (ImageView) convertView.findViewById(IdRes.iv_gif);
            // The measure listener is attached once per inflated cell; recycled cells keep it.
            holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasure(int width, int height) {
                    measuredSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Badge and bound path are cleared first because a recycled cell may still carry them from
        // its previous picture.
        holder.gifIcon.setVisibility(View.GONE);
        holder.boundPath = null;
        if (position == 0 && showCamera) {
            holder.imageView.setImageResource(DrawableIds.take_photo);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The previous listener is detached and the bean's state applied before the new
                // listener is attached, so binding a recycled checkbox fires no listener.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(imageBean.isChecked());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // At the limit a new check is refused with a toast and the box is put back
                        // to the bean's stored state; unchecking always goes through. In both
                        // branches the host then hears onSelectionChanged.
                        if (callback.getCheckedCount() == PathConfig.pageSize && isChecked) {
                            Toast.makeText(context, "只能选择" + PathConfig.pageSize + "张", Toast.LENGTH_SHORT).show();
                            holder.checkBox.setChecked(imageBean.isChecked());
                        } else {
                            // The pop plays only on a real unchecked-to-checked change, not when
                            // re-applying a state the bean already holds.
                            if (!imageBean.isChecked() && isChecked) {
                                playScaleAnimation(holder.checkBox);
                            }
                            imageBean.setChecked(isChecked);
                            listener.onPicChecked(imageBean, imageBean.isChecked());
                        }
                        listener.onSelectionChanged();
                    }
                });
                if (imageBean.isChecked()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Matches paths containing .gif or .GIF after the first character; other casings such
            // as .Gif fall through to the static-image branch.
            if (imageBean.getPath().indexOf(".gif") > 0 || imageBean.getPath().indexOf(".GIF") > 0) { //gif frame
                holder.gifIcon.setVisibility(View.VISIBLE);
                holder.gifIcon.setImageResource(DrawableIds.icon_image_gif);
                // Recording the path lets the asynchronous Glide result check that this holder
                // still shows the same picture.
                holder.boundPath = imageBean.getPath();
                try {
                    // asBitmap decodes the GIF to a single still frame, and the Integer.MIN_VALUE
                    // size asks Glide for the original dimensions.
                    Glide.with(context)
                            .asBitmap()
                            .load(imageBean.getPath())
                            .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // If the cell was rebound to another picture before loading
                                    // finished, boundPath no longer matches and the bitmap is
                                    // dropped.
                                    if (imageBean.getPath().equals(holder.boundPath)) {
                                        holder.imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                int[] size = getImageSize(imageBean.getPath());
                if (size != null && size.length > 1) {
                    int width = size[0];
                    int height = size[1];
                    // Height over width decides the long-image badge: 1000 by 3000 gives 3.0,
                    // above 2.5, and 4000 by 800 gives 0.2, below 0.25, so both get it, while 1000
                    // by 2000 gives 2.0 and does not.
                    float ph = height * 1.0f / width;
                    if (ph > 2.5f || ph < 0.25f) {      //长图
                        holder.gifIcon.setVisibility(View.VISIBLE);
                        holder.gifIcon.setImageResource(DrawableIds.icon_image_long);
                    }
                }
                ImageLoader2.getInstance().loadImageWithSize(context, holder.imageView, imageBean.getPath(), -1, DrawableIds.friends_sends_pictures_no);
            }
        }
        return convertView;
    }

    /**
     * Child views of one cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    public static class ViewHolder {
        public MyImageView imageView;
        public CheckBox checkBox;
        public ImageView gifIcon;
        /**
         * Path of the GIF whose load this cell awaits, or null when no pending load should be
         * applied.
         */
        String boundPath;
    }

}
