/*
 * Base for activities whose task list is refreshed from the download manager.
 */
package app.download;

import com.calnonia.core.widget.activity.BaseActivity;

public abstract class DownloadBaseActivity extends BaseActivity {
    protected abstract void refreshTasks();
}
