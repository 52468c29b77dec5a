/*
 * Holds a process-wide singleton that keeps download task records in SQLite and reads their
 * progress and status from the FileDownloader service. The nested TasksDao does all database reads
 * and writes. Almost every read here first calls reloadTasks, which replaces the tasks list with
 * the current user's rows. A separate SparseArray holds BaseDownloadTask objects that callers
 * register by id. startDownload binds the service and attaches a connection listener that calls
 * refreshTasks on the given activity; release detaches that listener and forgets the stored tasks.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import app.account.BaseApplication;
import com.calnonia.core.downloader.TasksManagerModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.BaseDownloadTask;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class TasksManager {
    private FileDownloadConnectListener callback;
    private TasksManager() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization ensures it is created once even across threads.
     */
    private static final class InstanceHolder {
        private static final TasksManager instance = new TasksManager();
    }

    public static TasksManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Maps download ids to tasks. Entries are added by putListener and removed only by
     * removeListener and clearListeners.
     */
    private SparseArray<BaseDownloadTask> listeners = new SparseArray<>();

    //----------------------sqlite storage----------------------//
    private TasksDao dao = new TasksDao();
    /**
     * Last list read from the database. reloadTasks assigns a new list, so a reference returned
     * earlier by getTasks does not see later reloads.
     */
    private ArrayList<TasksManagerModel> tasks;

    public static class TasksDao {
        private TasksDbHelper dbHelper;

        public TasksDao() {
            // A DAO is created when the singleton is constructed, so BaseApplication.getInstance()
            // must already return a usable application by then.
            this.dbHelper = new TasksDbHelper(BaseApplication.getInstance().getApplicationContext());
        }

        // returns the new model, or null if the insert failed.
        public TasksManagerModel insertTask(long id, int aid, String name, String imgUrl, String url, String path) {
            // Rejects a negative id or an empty url, path or name before opening anything; imgUrl
            // may be empty.
            if (id < 0 || TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(name))
                return null;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            boolean succeed;

            // The key comes only from url and path, so the same url saved to the same path always
            // yields the same row key.
            int key = FileDownloadUtils.generateId(url, path);
            final TasksManagerModel model = new TasksManagerModel();
            model.setId(key);
            model.setAid(id);
            model.setType(aid);
            model.setName(name);
            model.setUrl(url);
            model.setImgPath(imgUrl);
            model.setPath(path);
            ContentValues cv = new ContentValues();
            cv.put("id", key);
            // The id argument is stored in the aid column and the aid argument in type, matching
            // the model setters above.
            cv.put("aid", id);
            cv.put("type", aid);
            cv.put("name", name);
            cv.put("url", url);
            cv.put("imgPath", imgUrl);
            cv.put("fPath", path);

            // insert returns -1 on failure, for example a duplicate primary key when this url and
            // path were stored before. The database is closed whether or not the insert succeeded.
            succeed = database.insert("tasksmanger", null, cv) != -1;
            database.close();
            return succeed ? model : null;
        }

        /**
         * 删除记录
         */
        public int deleteById(long id) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // An id of 0 deletes nothing and returns 0. Otherwise the result is the number of rows
            // removed, at most 1 since id is the primary key.
            if (id == 0) return 0;
            int result = database.delete("tasksmanger",
                    "id=?", new String[]{id + ""});

            database.close();
            return result;
        }

        public ArrayList<TasksManagerModel> queryTasks(long aid) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            // An aid of 0 returns every row whatever its owner; any other value returns only rows
            // whose aid column matches.
            if (aid == 0)
                cursor = database.rawQuery("select * from tasksmanger", null);
            else
                cursor = database.query("tasksmanger",
                        new String[]{"id", "aid", "type", "name", "url", "imgPath", "fPath"}
                        , "aid=?", new String[]{aid + ""}, null, null, null);

            ArrayList<TasksManagerModel> list = new ArrayList<>();
            try {
                // Walks the cursor from its last row back to the first, so the list comes out in
                // reverse query order. An empty result returns the empty list at once.
                if (!cursor.moveToLast())
                    return list;
                do {
                    TasksManagerModel model = new TasksManagerModel();
                    model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setAid(cursor.getLong(cursor.getColumnIndex("aid")));
                    model.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    model.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                    model.setPath(cursor.getString(cursor.getColumnIndex("fPath")));

                    list.add(model);
                } while (cursor.moveToPrevious());

            } catch (Exception e) {
                // Any read error yields an empty list rather than a partial one, and the finally
                // block still closes the cursor.
                e.printStackTrace();
                return new ArrayList<>();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            database.close();
            return list;
        }
    }

    /**
     * Removes the previous connection listener first, so this manager keeps at most one
     * registered. The activity is held weakly, and once it is collected the callbacks do nothing.
     */
    private void registerCallback(final WeakReference<DownloadBaseActivity> activity) {
        if (callback != null) {
            FileDownloader.getImpl().removeServiceConnectListener(callback);
        }
        callback = new FileDownloadConnectListener() {
            @Override
            public void connected() {
                if (activity != null && activity.get() != null)
                    activity.get().refreshTasks();
            }
            @Override
            public void disconnected() {
                if (activity != null && activity.get() != null)
                    activity.get().refreshTasks();
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(callback);
    }

    public TasksManagerModel createTask(long id, int type, String name, String imgPath, String url) {
        // Uses the downloader's default save path for the url. An empty url gives a null path,
        // which createTaskWithPath then rejects.
        return createTaskWithPath(id, type, name, imgPath, url, getSavePath(url));
    }

    /**
     * 得到最新的 数据库数据，创建 任务对象
     */
    public TasksManagerModel createTaskWithPath(long id, int type, String name, String imgPath, String url, String path) {
        // Reloads first so that the duplicate check below sees rows written since the last read.
        reloadTasks();
        if (id < 0 || TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(name))
            return null;
        // An existing task with the same url and path is returned without a second insert. The
        // check only sees rows for the current user id: a matching row stored under another aid is
        // not found, the insert below then hits the primary key, and the method returns null.
        final TasksManagerModel exists = findTaskById(FileDownloadUtils.generateId(url, path));
        if (exists != null)
            return exists;

        final TasksManagerModel model = dao.insertTask(id, type, name, imgPath, url, path);

        // Only a successful insert is appended, keeping tasks in step with the table until the
        // next reload.
        if (model != null)
            tasks.add(model);
        return model;
    }

    public void putListener(BaseDownloadTask listener) {
        listeners.put(listener.getId(), listener);
    }

    /**
     * 根据下载地址 获取 保存路径
     */
    public String getSavePath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }


    /**
     * 删除 任务
     */
    public int deleteTaskById(int id) {
        // Removes the row only; the in-memory list changes at the next reload.
        if (dao == null) return 0;
        return dao.deleteById(id);
    }

    public TasksManagerModel getTaskAt(int index) {
        reloadTasks();
        // The index is into the freshly reloaded list; an index outside it throws
        // IndexOutOfBoundsException.
        return tasks.get(index);
    }

    public TasksManagerModel findTaskById(int id) {
        reloadTasks();
        for (TasksManagerModel model : tasks) {
            if (model.getId() == id)
                return model;
        }
        return null;
    }

    /**
     * 重新从数据库获取
     */
    public void reloadTasks() {
        // The current user id selects the rows, so a user id of 0 loads every stored task.
        tasks = dao.queryTasks(BaseApplication.getInstance().getUserId());
    }


    public ArrayList<TasksManagerModel> getTasks() {
        reloadTasks();
        return tasks;
    }

    public long getDownloadedBytes(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public int getDownloadStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public BaseDownloadTask getListener(int id) {
        final BaseDownloadTask listener = listeners.get(id);
        if (listener == null) {
            return null;
        }
        return listener;
    }

    /**
     * @param id The download task ID.
     */
    public long getFileSize(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public boolean isErrorCode(int code) {
        // Only -3 counts as an error code; every other value returns false.
        return code == -3;
    }

    public boolean isDownloadRunning(){
        // Reports whether the service is connected, not whether any transfer is running.
        return FileDownloader.getImpl().isServiceConnected();
    }

    public void startDownload(WeakReference<DownloadBaseActivity> activity) {
        reloadTasks();


        // ensure downloader started.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // Binding and listener registration happen only while the service is disconnected. If
            // it is already connected, the existing listener, and the activity it refreshes, stays
            // in place.
            FileDownloader.getImpl().bindService();
            registerCallback(activity);
        }

    }

    public void release() {
        // Leaves the service bound and the database rows untouched; it only detaches the
        // connection listener and drops every stored task.
        unregisterCallback();
        clearListeners();
    }
    public void clearListeners() {
        listeners.clear();
    }
    public void removeListener(int id) {
        // Reloads the task list as a side effect before dropping the entry. An id with no entry is
        // ignored.
        reloadTasks();
        listeners.remove(id);
    }
    public void unregisterCallback() {
        FileDownloader.getImpl().removeServiceConnectListener(callback);
        callback = null;
    }
    public void notifyListener(int id,Object note){
        // Stores note as the tag of the task registered for id; an id with no task is silently
        // ignored.
        final BaseDownloadTask listener = listeners.get(id);
        if (listener == null) {
            return;
        }
        listener.setTag(note);
    }
}
