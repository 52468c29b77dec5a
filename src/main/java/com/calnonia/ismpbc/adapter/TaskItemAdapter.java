/*
 * Binds download tasks to item_task_item rows: the task name, a progress line and a cover image.
 * The model does not store progress; each bind asks the TasksManager singleton for the bytes done
 * and the file size by task id. Rows therefore show fresh numbers only when they are rebound.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.downloader.TasksManagerModel;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

import app.download.TasksManager;

import java.util.List;

/**
 * Download tasks of the user: name, cover and how much of the file has arrived.
 */
public class TaskItemAdapter extends BaseQuickAdapter<TasksManagerModel, BaseViewHolder> {

    protected final Context context;
    private final long userAid;

    public TaskItemAdapter(Context context, long userAid, List<TasksManagerModel> data) {
        super(R.layout.item_task_item, data);
        this.context = context;
        this.userAid = userAid;
    }

    @Override
    protected void convert(BaseViewHolder helper, TasksManagerModel item) {
        helper.setText(R.id.task_name, item.getName());
        long done = TasksManager.getInstance().getDownloadedBytes(item.getId());
        long total = TasksManager.getInstance().getFileSize(item.getId());
        // Formatter.formatFileSize renders each count for the context's locale. For example,
        // 1,500,000 of 3,000,000 bytes reads about "1.5 MB/3.0 MB" on recent platform versions.
        helper.setText(R.id.task_progress, Formatter.formatFileSize(context, done) + "/" + Formatter.formatFileSize(context, total));
        ImageLoader2.getInstance().loadImage(context, (ImageView) helper.getView(R.id.task_img), item.getImgPath());
    }
}
