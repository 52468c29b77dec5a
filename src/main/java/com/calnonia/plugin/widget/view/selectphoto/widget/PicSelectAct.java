/*
 * Lets the user tick pictures from every image the device's media store lists and hands the ticked
 * paths back to the caller. bindViews builds the grid's adapter with two hooks: a count callback
 * that reads the live selected list and a check listener that adds or removes pictures there and
 * then refreshes the done button. loadImages fills the adapter once, before the grid is attached.
 * Pressing the done button is the only path to finishWithSelection, which returns the paths in the
 * order they were ticked.
 */
package com.calnonia.plugin.widget.view.selectphoto.widget;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.PathConfig;

import java.util.ArrayList;

import gallery.ImageFolder;

/**
 * Picks up to PathConfig.pageSize pictures from the device's pictures, newest first; "完成"
 * returns their paths as the "images_strlist" extra.
 */
public class PicSelectAct extends BaseActivity {

    /** Hears a picture ticked or unticked, and that the selection changed. */
    public interface OnPicCheckListener {
        default void onPicChecked(ImageBean imageBean, boolean checked) {
        }

        default void onSelectionChanged() {
        }

        /**
         * Each of the two spellings forwards to its first-pair counterpart, so overriding
         * onPicChecked and onSelectionChanged is enough whichever name the adapter calls.
         */
        default void onImageChecked(ImageBean imageBean, boolean checked) {
            onPicChecked(imageBean, checked);
        }

        default void onCheckStateUpdated() {
            onSelectionChanged();
        }
    }

    public interface PicSelectListener extends OnPicCheckListener {
    }

    /** Tells the grid how many pictures are selected, so it can stop at the limit. */
    public interface PicSelectCallback {
        int getCount();

        /**
         * Forwards to getCount, so implementing getCount alone answers both names.
         */
        default int getCheckedCount() {
            return getCount();
        }

    }

    public interface SelectedCountProvider extends PicSelectCallback {
    }

    public static final String EXTRA_IMAGES = "images_strlist";

    /**
     * Holds the ticked pictures in tick order, which is also the order of the returned paths;
     * List.contains and remove match by equals.
     */
    private final ArrayList<ImageBean> selected = new ArrayList<>();
    private TextView doneView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_pic_select;
    }

    @Override
    protected void bindViews(View contentView) {
        GridView gridView = (GridView) findViewById(R.id.pic_select_grid);
        doneView = (TextView) findViewById(R.id.pic_select_done);
        // The callback reads selected.size() at each call, so the adapter always sees the current
        // count and not a copy taken here.
        PicSelectAdapter adapter = new PicSelectAdapter(this, gridView, new PicSelectCallback() {
            @Override
            public int getCount() {
                return selected.size();
            }
        });
        adapter.setOnPicCheckListener(new OnPicCheckListener() {
            @Override
            public void onPicChecked(ImageBean imageBean, boolean checked) {
                if (checked) {
                    // The contains check keeps a picture from being listed twice if its tick is
                    // reported again.
                    if (!selected.contains(imageBean)) {
                        selected.add(imageBean);
                    }
                } else {
                    selected.remove(imageBean);
                }
            }

            @Override
            public void onSelectionChanged() {
                updateDone();
            }
        });
        adapter.setData(loadImages());
        gridView.setAdapter(adapter);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        // Sets the label and the disabled state before anything is ticked, so the button starts at
        // a count of 0.
        updateDone();
    }

    private void updateDone() {
        doneView.setText("完成(" + selected.size() + "/" + PathConfig.pageSize + ")");
        // With nothing ticked the button is disabled, so the button never returns an empty list.
        doneView.setEnabled(!selected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageBean bean : selected) {
            paths.add(bean.getPath());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_IMAGES, paths);
        // Each path appears once in the extra; the caller gets RESULT_OK only through this call.
        setResult(RESULT_OK, data);
        finish();
    }

    /** All pictures of the device, newest first. */
    private ImageFolder loadImages() {
        ImageFolder folder = new ImageFolder();
        Cursor cursor = null;
        try {
            // With DATA as the only projected column, column 0 below is the file path;
            // DATE_MODIFIED DESC puts the newest first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path are skipped instead of becoming ImageBeans with a null
                    // path.
                    if (path != null) {
                        folder.images.add(new ImageBean(path));
                    }
                }
            }
        } catch (Exception e) {
            // A failed query leaves the folder empty or partly filled rather than ending the
            // screen; finally still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // count is taken from the list after loading, so it is 0 whenever nothing could be read.
        folder.count = folder.images.size();
        return folder;
    }
}
