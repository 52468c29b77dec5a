/*
 * Lists the download tasks held by the TasksManager singleton in a RecyclerView and opens a tapped
 * item in the media player. bindViews builds the adapter over the manager's task list and starts
 * downloads, passing this activity only through a weak reference. refreshTasks posts message 100,
 * which makes messageHandler redraw the adapter. onDestroy releases the manager, drops pending
 * messages and clears the adapter, so refreshes that arrive late do nothing.
 */
package com.calnonia.ismpbc.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.download.DownloadBaseActivity;
import app.download.TasksManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.downloader.TasksManagerModel;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.TaskItemAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.lang.ref.WeakReference;

/**
 * 下载管理Activity
 */
public class DownLoaderManagerActivity extends DownloadBaseActivity {
    private Topbar topBar;
    private RecyclerView recyclerView;
    private TaskItemAdapter taskAdapter;
    private long userAid;

    /**
     * Created with the activity on the main thread, so the redraw runs there whichever thread
     * calls refreshTasks. Returning false lets Handler continue its own handling of the message.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 100 is the only code handled. The null check covers messages that arrive after
            // onDestroy.
            if (msg.what == 100 && taskAdapter != null) {
                taskAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_down_loader_manager;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = findViewById(R.id.recyclerView);
        userAid = BaseApplication.getInstance().getUserId();
        topBar = findViewById(R.id.topbar);
        topBar.showButtons(true, false, false);
        topBar.setTitle("离线");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the manager's task list, and item clicks index into the same list.
        taskAdapter = new TaskItemAdapter(self, userAid, TasksManager.getInstance().getTasks());
        recyclerView.setAdapter(taskAdapter);
        // A WeakReference lets the manager reach this activity without keeping it alive.
        TasksManager.getInstance().startDownload(new WeakReference<DownloadBaseActivity>(this));
        taskAdapter.notifyDataSetChanged();

        taskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks past the last task are ignored. With 3 tasks, position 3 returns because
                // 3 - 1 < 3.
                if (TasksManager.getInstance().getTasks().size() - 1 < position)
                    return;

                TasksManagerModel tasksManagerModel = TasksManager.getInstance().getTasks().get(position);
                // Types 0 and 1 both open the simple player with the task's path, image path and
                // name. Any other type does nothing.
                if (tasksManagerModel.getType() == 0) {
                    ActivityNavigator.openMediaPlayerSimple(self,
                            tasksManagerModel.getPath(),
                            tasksManagerModel.getImgPath(),
                            tasksManagerModel.getName());
                } else if (tasksManagerModel.getType() == 1) {
                    ActivityNavigator.openMediaPlayerSimple(self,
                            tasksManagerModel.getPath(),
                            tasksManagerModel.getImgPath(),
                            tasksManagerModel.getName());
                }
            }
        });

        taskAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
    }

    @Override
    protected void refreshTasks() {
        // After onDestroy, taskAdapter is null, so no message is posted.
        if (taskAdapter != null && messageHandler != null) {
            messageHandler.sendEmptyMessage(100);
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is released and pending messages removed before super.onDestroy, so no
        // redraw reaches a destroyed adapter.
        TasksManager.getInstance().release();
        messageHandler.removeMessages(100);
        taskAdapter = null;
        super.onDestroy();
    }
}
