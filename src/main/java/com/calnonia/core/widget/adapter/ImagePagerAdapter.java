/*
 * Builds one zoomable picture view per media item for a ViewPager. An item with a local file is
 * loaded from its show path, and any other item from its file path. Pages are created and dropped
 * as the pager scrolls, and photoViews tracks the live ones by position so startTransitionOut can
 * find the shown picture. With transition parameters set, the first page created scales and moves
 * from the thumbnail's rectangle to full size, and startTransitionOut runs the reverse; both
 * report their end to the transition listener. The view-tap listener must be set before pages are
 * created, while the click and long-click listeners are read when the event happens.
 */
package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.SmoothImageView;
import com.calnonia.util.ImageLoader2;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of the picture gallery: one zoomable picture per media item. With transition
 * parameters, pictures grow from the thumbnail's place when shown and shrink back into it when
 * the gallery closes (startTransitionOut).
 */
public class ImagePagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(View view, int position);
    }

    private final Context context;
    private final List<MediaResource> mediaList;
    /**
     * Live pages keyed by position: instantiateItem adds to it and destroyItem removes from it, so
     * it holds only the pages the pager currently keeps.
     */
    private final SparseArray<PhotoView> photoViews = new SparseArray<PhotoView>();
    private int thumbnailSuffix;
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private SmoothImageView.OnTransformListener transitionListener;
    private boolean transition;
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;
    private int changeHeight;
    /**
     * Set by the first page created after transition parameters are given, so only that page grows
     * from the thumbnail; later pages appear without animation.
     */
    private boolean transitionInDone;

    public ImagePagerAdapter(Context context, List<MediaResource> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    public void setThumbnailSuffix(int suffix) {
        this.thumbnailSuffix = suffix;
    }

    /** Screen place and size of the thumbnail; changeHeight corrects y for a status bar. */
    public void setTransitionParameters(int x, int y, int width, int height, int changeHeight) {
        this.transition = true;
        this.startX = x;
        this.startY = y;
        this.startWidth = width;
        this.startHeight = height;
        this.changeHeight = changeHeight;
    }

    public void setTransitionListener(SmoothImageView.OnTransformListener listener) {
        this.transitionListener = listener;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public ImageView getPhotoViewByPosition(int position) {
        return photoViews.get(position);
    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged makes the pager drop and rebuild
        // all pages from mediaList.
        return POSITION_NONE;
    }

    private String pathOf(MediaResource media) {
        // An item with a local file is shown from getRealShowPicPath, otherwise from getFilePath;
        // an empty result leaves the picture unloaded.
        if (!TextUtils.isEmpty(media.getFileLocalPath())) {
            return media.getRealShowPicPath();
        }
        return media.getFilePath();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        // Registered first so that startTransitionOut can match this page by its position.
        photoViews.put(position, photoView);
        MediaResource media = mediaList.get(position);
        String path = pathOf(media);
        if (!TextUtils.isEmpty(path)) {
            ImageLoader2.getInstance().loadImage(context, photoView, path);
        }
        if (onViewTapListener != null) {
            photoView.setOnViewTapListener(onViewTapListener);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(v, position);
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a long-click listener the press is not consumed.
                return onItemLongClickListener != null && onItemLongClickListener.onItemLongClicked(v, position);
            }
        });
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (transition && !transitionInDone) {
            transitionInDone = true;
            // Posted so the animation runs after layout, once the view has a size and a place on
            // screen; otherwise animate skips straight to the end.
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    animate(photoView, true);
                }
            });
        }
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        photoViews.remove(position);
        container.removeView((View) object);
    }

    /**
     * Shrinks the picture of the path back into the thumbnail's place; false (nothing done) without
     * transition parameters or when the picture is not shown.
     */
    public boolean startTransitionOut(String filePath) {
        if (!transition) {
            return false;
        }
        for (int i = 0; i < photoViews.size(); i++) {
            int position = photoViews.keyAt(i);
            // Matches on getFilePath only; the bound check keeps a page whose position is past the
            // list's end from being read.
            if (position < mediaList.size() && TextUtils.equals(mediaList.get(position).getFilePath(), filePath)) {
                animate(photoViews.valueAt(i), false);
                return true;
            }
        }
        return false;
    }

    private void animate(final View view, final boolean in) {
        // With no measured size or no thumbnail size the scales cannot be computed, so the
        // listener is told at once that the transition finished.
        if (view.getWidth() == 0 || view.getHeight() == 0 || startWidth == 0 || startHeight == 0) {
            notifyTransform(in);
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Scaling pivots on the view's centre by default, so these values map the view's box onto
        // the thumbnail's centre to centre. For example, a 200x200 thumbnail at (100, 500) with
        // changeHeight 50 and a 1000x2000 view at (0, 0) give sx 0.2 and sy 0.1. They also give tx
        // = 100 + 100 - 500 = -300 and ty = 500 - 50 + 100 - 1000 = -450.
        float sx = startWidth / (float) view.getWidth();
        float sy = startHeight / (float) view.getHeight();
        float tx = startX + startWidth / 2f - (location[0] + view.getWidth() / 2f);
        float ty = startY - changeHeight + startHeight / 2f - (location[1] + view.getHeight() / 2f);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                notifyTransform(in);
            }
        };
        if (in) {
            // Entering starts the view shrunk onto the thumbnail and animates it to its natural
            // size and place; leaving animates the other way, over 250 ms.
            view.setScaleX(sx);
            view.setScaleY(sy);
            view.setTranslationX(tx);
            view.setTranslationY(ty);
            view.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(250).withEndAction(end).start();
        } else {
            view.animate().scaleX(sx).scaleY(sy).translationX(tx).translationY(ty).setDuration(250).withEndAction(end).start();
        }
    }

    private void notifyTransform(boolean in) {
        if (transitionListener != null) {
            transitionListener.onTransformComplete(in ? SmoothImageView.STATE_TRANSFORM_IN : SmoothImageView.STATE_TRANSFORM_OUT);
        }
    }
}
