/*
 * Lists files for selection, each row showing the name, formatted size, modified-day label, an
 * icon chosen by file type, and a checkbox. Checked state lives in a map keyed by row position
 * rather than in the views, so it survives view recycling. The constructor fills the map with
 * false for each file, convert restores a row's box from it, and the box's listener writes changes
 * back under the same position.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.BaseApplication;

import app.filedesc.DefaultFileDescriber;

import app.filetype.FileDescriber;

public class FileSelAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    /**
     * Maps layout position to checked state; entries exist only for positions that were in the
     * list when initCheckStates ran.
     */
    private Map<Integer, Boolean> checkedStates;
    private Context context;
    private String imagePath;
    private List<File> files = new ArrayList<>();

    public FileSelAdapter(Context context, List<File> files) {
        super(R.layout.item_filesel, files);
        new DefaultFileDescriber();
        new FileDescriber();
        this.context = context;
        checkedStates = new HashMap<>();
        this.files = files;
        initCheckStates();
    }

    @Override
    protected void convert(BaseViewHolder holder, File file) {
        // The listener below captures this layout position and uses it as the map key for this
        // row.
        int i = holder.getLayoutPosition();
        ImageView file_item_image = (ImageView) holder.getView(R.id.file_item_image);
        TextView file_item_name = (TextView) holder.getView(R.id.file_item_name);
        TextView file_item_size_or_count = (TextView) holder.getView(R.id.file_item_size_or_count);
        TextView file_item_modify = (TextView) holder.getView(R.id.file_item_modify);
        CheckBox file_item_checkbox = (CheckBox) holder.getView(R.id.file_item_checkbox);

        file_item_name.setText(file.getName());
        file_item_size_or_count.setText(StringUtil.formatFileSize(file.length()));
        file_item_modify.setText(DateUtil.formatDayLabel(file.lastModified()));

        String fileNamePoint = file.getName();
        String type = StringUtil.getFileType(fileNamePoint);

        // The icon path is looked up from the application by the type StringUtil derives from the
        // name; the field keeps only the path of the row bound last.
        imagePath = BaseApplication.getInstance().getFileIcon(type);
        ImageLoader2.getInstance().loadImage(context, file_item_image, imagePath);

        file_item_checkbox.setVisibility(View.VISIBLE);
        // Tapping the box does not toggle it, so its state changes only through setChecked calls.
        file_item_checkbox.setClickable(false);
        // The old listener is cleared first, so restoring the stored value on a recycled view does
        // not write it back under the position the view held before.
        file_item_checkbox.setOnCheckedChangeListener(null);
        file_item_checkbox.setChecked(checkedStates.get(i));
        file_item_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(i, isChecked);
            }
        });
    }

    /**
     * Sets every position from 0 to size-1 to unchecked; an empty list leaves the map unchanged.
     */
    public void initCheckStates() {
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                checkedStates.put(i, false);
            }
        }
    }
}
