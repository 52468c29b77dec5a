/*
 * Lets the user pick a device picture from a four-column grid and returns it to the caller.
 * bindViews builds the grid, folder label and popup, then starts a GalleryLoadTask whose callbacks
 * fill the shared items list. Pages are appended as the scan finds them, and the finished map
 * replaces everything and supplies the popup's folder names. A tapped cell returns that picture's
 * uri and path and finishes the activity.
 */
package com.calnonia.plugin.imaging;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.gallery.ImageItem;
import app.imaging.GalleryImageScanner;
import app.imaging.GalleryLoadTask;
import app.imaging.ImageGalleryPopup;

/**
 * Picks a picture to edit: the device's pictures in a grid (shown as the scan finds them), the
 * folders in a popup. A tapped picture comes back as the "IMAGE_URI" and "IMAGE_PATH" extras.
 */
public class IMGGalleryActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";

    /**
     * Backs the grid adapter; it grows during the scan and is rebuilt once the scan ends.
     */
    private final List<ImageItem> items = new ArrayList<>();
    private GridAdapter adapter;
    private ImageGalleryPopup folderPopup;
    private TextView folderView;

    @Override
    protected int getLayoutId2() {
        return R.layout.image_gallery_activity;
    }

    @Override
    protected void bindViews(View contentView) {
        RecyclerView grid = (RecyclerView) findViewById(R.id.image_gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        folderView = (TextView) findViewById(R.id.image_gallery_folder);
        folderView.setText(GalleryImageScanner.ALL);
        folderPopup = new ImageGalleryPopup(this);
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderPopup.showBelow(v);
            }
        });
        // Started last, so adapter and folderPopup are assigned before the task's callbacks can
        // use them.
        new GalleryLoadTask(this).execute();
    }

    /** A page of pictures found while scanning. */
    public void onGalleryProgress(List<ImageItem> page) {
        items.addAll(page);
        adapter.notifyDataSetChanged();
    }

    /** The scan ended: all pictures, by folder. */
    public void onGalleryLoaded(Map<String, List<ImageItem>> folders) {
        if (folders == null) {
            return;
        }
        List<ImageItem> all = folders.get(GalleryImageScanner.ALL);
        // Clearing first drops the pages appended during progress, so pictures are not shown
        // twice; with no ALL entry the grid ends empty.
        items.clear();
        if (all != null) {
            items.addAll(all);
        }
        adapter.notifyDataSetChanged();
        // Folder names come from the map's keys, so their order is whatever the map gives.
        folderPopup.setFolders(new ArrayList<>(folders.keySet()));
    }

    private void onPicked(ImageItem item) {
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE_URI, item.uri);
        data.putExtra(EXTRA_IMAGE_PATH, item.path);
        // Hands the choice back to the starting activity and closes the picker.
        setResult(RESULT_OK, data);
        finish();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // A quarter of the parent's width keeps cells near square, e.g. a 1080-pixel grid
            // gives 270-pixel rows; before the parent is measured its width is 0 and the height
            // falls back to WRAP_CONTENT.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ImageItem item = items.get(position);
            // Glide loads the picture asynchronously into the recycled ImageView, dropping any
            // earlier request made for that view.
            Glide.with(IMGGalleryActivity.this).load(item.uri).into((ImageView) holder.itemView);
            // The listener is set again on every bind so a recycled cell picks the item now at its
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
