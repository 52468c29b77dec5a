/*
 * Supplies image tiles to a NineGridView from its own copy of a media resource list. Tile size
 * depends only on the first resource's image dimensions: a landscape or square image gives a wide
 * tile and a portrait image a tall one. getView reuses or creates rounded, center-cropped image
 * views and hands each resource to MediaImageBinder. When there is more than one item, the whole
 * list goes to the binder along with the current item.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.image.RoundedImageView;
import com.calnonia.ismpbc.util.MediaImageBinder;
import com.calnonia.util.DimenUtils;

import java.util.ArrayList;

public class NineGridAdapter implements NineGridView.Adapter<MediaResource> {

    private Context context;

    private ArrayList<MediaResource> items = new ArrayList<>();

    private MediaImageBinder imageLoader;

    /**
     * The items are copied into the adapter's own ArrayList, so later adds or removes on the
     * caller's list do not change getCount.
     */
    public NineGridAdapter(Context context, ArrayList<MediaResource> items) {
        this.context = context;
        this.items.clear();
        this.items.addAll(items);
        imageLoader = new MediaImageBinder();
    }

    /**
     * width is already a third of the grid width, and itemWidth is not read. sizeArr is read as
     * [0] against [1], so it needs at least two entries. Example: width 300 gives 450 by 360 for a
     * landscape image and 360 by 450 for a portrait one.
     */
    private int[] getItemSize(MediaResource res, int width, int itemWidth) {
        int[] xy = new int[2];
        int[] sizeArr = res.getImageSizeArr();

        if (sizeArr[0] >= sizeArr[1]) {
            xy[0] = (int) (width * 1.5f);
            xy[1] = (int) (width * 1.2f);
        } else {
            xy[0] = (int) (width * 1.2f);
            xy[1] = (int) (width * 1.5f);
        }
        return xy;
    }

    @Override
    public int getItemWidth(int width) {
        if (items.isEmpty()) {
            return 0;
        }
        // Example: a grid width of 900 gives 900 / 3 = 300, so a landscape first item yields a
        // tile width of 450. An empty list returns 0 before items.get(0) is reached.
        return getItemSize(items.get(0), width / 3, width)[0];
    }

    @Override
    public int getItemHeight(int width) {
        if (items.isEmpty()) {
            return 0;
        }
        return getItemSize(items.get(0), width / 3, width)[1];
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view) {
        RoundedImageView imageView;
        // A null view means there is nothing to recycle, so a new rounded image view is built.
        // Otherwise the passed view must be a RoundedImageView created here, or the cast fails.
        if (view == null) {
            RoundedImageView riv = new RoundedImageView(context);
            riv.setCornerRadius(DimenUtils.dp2px(context, 10.0F), false);
            riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            riv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView = riv;
        } else {
            imageView = (RoundedImageView) view;
        }

        // A single item is shown without the sibling array. With two or more items, the full list
        // is passed as an array.
        if (items.size() <= 1) {
            imageLoader.showMediaResource(context, items.get(position), imageView);
        } else {
            imageLoader.showMediaResource(context, items.get(position), imageView, items.toArray(new MediaResource[0]));
        }

        return imageView;
    }

    /**
     * pauseLoad forwards width to the binder's setDisplayWidth, and resumeLoad forwards it to
     * setSourceType. Neither method changes adapter state.
     */
    public void pauseLoad(int width) {
        imageLoader.setDisplayWidth(width);
    }

    public void resumeLoad(int width) {
        imageLoader.setSourceType(width);
    }
}
