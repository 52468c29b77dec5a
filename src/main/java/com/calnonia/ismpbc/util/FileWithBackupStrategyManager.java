/*
 * Generic three-tier storage for any Serializable item that reports a read flag: a main file named
 * cachePath plus typeKey, a _cache file and numbered _backup_ files, all under the user directory
 * for userId. loadCache reads the main file, records the next backup index, and can deliver the
 * _cache file from a thread after 500 ms; loadBackup then pages older backups newest first.
 * saveToDisk splits a list the way the appointment store does, but in 10000-element chunks.
 */
package com.calnonia.ismpbc.util;

import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileWithBackupStrategyManager<T extends FileWithBackupStrategyManager.ReadStateCallback> {
    private final String cacheFileName;
    private final String backupPrefix;
    private final String baseName;

    private long userId;
    /**
     * -1 until loadCache or getPreviousBackupPath sets it; saveToDisk starts new backups at max(0,
     * value).
     */
    private int lastBackupIndex = -1;

    /**
     * Names are plain concatenations relative to the user directory: cachePath "list" with typeKey
     * 3 gives "list3", "list3_cache" and "list3_backup_".
     */
    public FileWithBackupStrategyManager(String cachePath, int typeKey, long userId) {
        this.baseName = cachePath + typeKey;
        this.cacheFileName = cachePath + typeKey + "_cache";
        this.backupPrefix = cachePath + typeKey + "_backup_";
        this.userId = userId;
    }

    private int findLastBackupIndex() {
        int index = 0;
        while (true) {
            File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), userId) + backupPrefix + index);
            if (file.exists()) {
                index++;
            } else {
                index--;
                break;
            }
        }
        return index;
    }

    /**
     * Steps back one backup per call: after loadCache finds backups 0 and 1 it holds 2, so calls
     * return _backup_1, _backup_0, then null.
     */
    public String getPreviousBackupPath() {
        int index = findLastBackupIndex();
        if (lastBackupIndex != -1) {
            index = lastBackupIndex - 1;
        }
        lastBackupIndex = Math.max(0, index);
        if (index < 0)
            return null;
        return FileUtil.getUserDir(BaseApplication.getInstance(), userId) + backupPrefix + index;
    }

    public String getBaseName() {
        return baseName;
    }

    /**
     * Reads the main file synchronously and returns it, possibly null; with a callback, a thread
     * waits 500 ms and passes it the _cache contents, possibly null, on that thread.
     */
    public ArrayList<T> loadCache(final CacheLoadCallback<T> callback) {
        String path = FileUtil.getUserDir(BaseApplication.getInstance(), userId) + baseName;
        ArrayList<T> cache = (ArrayList<T>) FileUtil.readObject(path);
        lastBackupIndex = findLastBackupIndex() + 1;
        if (callback != null) {
            // start the async loading after 0.5 seconds
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ArrayList<T> cache = (ArrayList<T>) FileUtil.readObject(FileUtil.getUserDir(BaseApplication.getInstance(), userId) + cacheFileName);
                    callback.onLoaded(cache);
                }
            }.start();
        }
        return cache;
    }

    /**
     * callback must not be null; it runs on a new thread and receives null when no older backup
     * remains, otherwise whatever readObject returned.
     */
    public void loadBackup(final BackupLoadCallback<T> callback) {
        new Thread() {
            @Override
            public void run() {
                String path = getPreviousBackupPath();
                if (TextUtils.isEmpty(path)) {
                    callback.onLoaded(null);
                    return;
                }

                ArrayList<T> cache = (ArrayList<T>) FileUtil.readObject(path);
                callback.onLoaded(cache);
            }

        }.start();
    }

    /**
     * The main file takes leading entries up to the first read one in inList, at least 50, then
     * tail chunks of 10000 go to backups and the rest to _cache. 25000 entries left after the main
     * file give two backups and 5000 in _cache; the list ends empty, so pass a copy.
     */
    public void saveToDisk(List<T> inList) {
        List<T> inFiles = inList;
        int readIndex;
        int numNotRead = 50;
        int tempIndex = 0;
        for (int i = 0; i < inFiles.size(); i++) {
            if (inFiles.get(i).isRead()) {
                tempIndex = Math.max(numNotRead, i);
                break;
            } else {
                if (i == (inFiles.size() - 1)) {
                    tempIndex = inFiles.size();
                }
            }
        }
        readIndex = tempIndex == 0 ? numNotRead : tempIndex;
        ArrayList<T> files1 = new ArrayList<>();
        int base = 10000;
        int num2 = Math.min(readIndex, inFiles.size());
        for (int i = 0; i < num2; i++) {
            files1.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), baseName, userId, files1);

        //如果剩下的数据仍然很多，则保存到备份中
        if (inFiles.size() >= base) {
            ArrayList<T> files = new ArrayList<>();
            int start = Math.max(0, Math.max(0, lastBackupIndex));
            while (inFiles.size() >= base) {
                files.clear();
                int size = inFiles.size();
                for (int i = size - 1; i >= Math.max(0, size - base); i--) {
                    files.add(0, inFiles.remove(inFiles.size() - 1));
                }
                FileUtil.writeObject(BaseApplication.getInstance(), backupPrefix + start, userId, files);
                start++;
            }

            while (true) {
                File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), userId) + backupPrefix + start);
                if (file.exists()) {
                    file.delete();
                    start++;
                } else {
                    break;
                }
            }
        }

        ArrayList<T> files2 = new ArrayList<>();
        int cacheLenth = Math.min(base, inFiles.size());
        for (int i = 0; i < cacheLenth; i++) {
            files2.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), cacheFileName, userId, files2);
    }

    public interface CacheLoadCallback<T> {
        public void onLoaded(ArrayList<T> cache);
    }

    public interface BackupLoadCallback<T> {
        public void onLoaded(ArrayList<T> cache);
    }

    /**
     * Items must be Serializable to be written, and isRead decides where the main file ends.
     */
    public interface ReadStateCallback extends Serializable {
        boolean isRead();
    }
}
