/*
 * Keeps a per-user list pairing remote file paths with local download paths, persisted as
 * serialized files in the user directory. getInstance reloads the main file when the logged-in
 * user id changes, and updateDownloadedFile replaces or appends an entry by remote path and then
 * schedules a background save. saveToDisk splits the list into the main file of up to 500000
 * entries, numbered backups of 1000000 entries cut from the tail, and a _cache file for the rest;
 * unlike AppointmentMsgController, this class never reads the backup or _cache files back.
 */
package com.calnonia.ismpbc.util;

import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.util.FileUtil;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFilesPathController {
    private static DownloadedFilesPathController instance = new DownloadedFilesPathController();
    private static long accountId;
    private static ArrayList<DownloadedFile> downloadedFiles;
    /**
     * Set by getInstance to one past the highest existing backup index; saveToDisk writes any new
     * backups starting there.
     */
    private static int backupIndex = -1;

    private DownloadedFilesPathController() {

    }

    /**
     * Returns the highest backup index found by probing from 0, or -1 when backup_0 is missing.
     */
    private static int findLastBackupIndex() {
        int index = 0;
        while (true) {
            File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), accountId) + "DownloadedFilesPathController3_backup_" + index);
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
     * Class-locked access to the live list, not a copy.
     */
    private static synchronized ArrayList<DownloadedFile> getDownloadedFiles() {
        return downloadedFiles;
    }

    /**
     * The list is reloaded from the main file only when the logged-in user id changes. User id 0
     * gets a fresh empty list on every call and resets accountId to 0.
     */
    public static synchronized DownloadedFilesPathController getInstance() {
        long curAccountId = BaseApplication.getInstance().getUserId();
        if (curAccountId == 0) {
            downloadedFiles = new ArrayList<>();
            accountId = 0;
        } else {
            if (accountId != curAccountId) {
                accountId = curAccountId;
                String cacheFileName = FileUtil.getUserDir(BaseApplication.getInstance(), curAccountId) + "DownloadedFilesPathController3";
                ArrayList<DownloadedFile> cache = (ArrayList<DownloadedFile>) FileUtil.readObject(cacheFileName);
                if (cache != null) {
                    downloadedFiles = cache;
                    File file = new File(cacheFileName);
                    ToastUtil.log("DownloadedFilesPathController", "Cache Size = " + file.length());
                } else {
                    downloadedFiles = new ArrayList<>();
                }
                backupIndex = findLastBackupIndex() + 1;
            } else {
                if (downloadedFiles == null) {
                    downloadedFiles = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    //定时器
    public static void scheduleSave() {
        // Copies when the scheduled code runs, because saveToDisk empties the list it receives.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ArrayList<DownloadedFile> files = new ArrayList<>(getDownloadedFiles());
                saveToDisk(files);
            }
        };
        TaskScheduler.getInstance().schedule(124, run);
    }

    //包含备份
    private static void saveToDisk(List<DownloadedFile> inList) {
        // The main file takes the first min(500000, size) entries, and backups need at least
        // 1000000 left after that; with 600000 entries the main file gets 500000, no backup is
        // written and 100000 go to _cache. The input list always ends empty.
        List<DownloadedFile> inFiles = inList;
        ArrayList<DownloadedFile> files1 = new ArrayList<>();
        int num = 500000;
        int num2 = Math.min(num, inFiles.size());
        for (int i = 0; i < num2; i++) {
            files1.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), "DownloadedFilesPathController3", accountId, files1);
        //如果剩下的数据仍然很多，则保存到备份中
        if (inFiles.size() >= 1000000) {
            ArrayList<DownloadedFile> files = new ArrayList<>();
            int start = Math.max(0, Math.max(0, backupIndex));
            while (inFiles.size() >= 1000000) {
                files.clear();
                int size = inFiles.size();
                for (int i = size - 1; i >= Math.max(0, size - 1000000); i--) {
                    files.add(0, inFiles.remove(inFiles.size() - 1));
                }
                FileUtil.writeObject(BaseApplication.getInstance(), "DownloadedFilesPathController3_backup_" + start, accountId, files);
                start++;
            }

            // Removes higher-numbered backups from earlier saves that were not overwritten this
            // time.
            while (true) {
                File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), accountId) + "DownloadedFilesPathController3_backup_" + start);
                if (file.exists()) {
                    file.delete();
                    start++;
                } else {
                    break;
                }
            }
        }
        //保存剩下的到cache中
        ArrayList<DownloadedFile> files2 = new ArrayList<>();
        int cacheLenth = Math.min(1000000, inFiles.size());
        for (int i = 0; i < cacheLenth; i++) {
            files2.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), "DownloadedFilesPathController3_cache", accountId, files2);
    }

    /**
     * Keyed by remote path: the first entry with an equal net path is replaced in place, otherwise
     * the pair is appended. Empty arguments return without a save; otherwise the finally block
     * schedules one even after the early return, and exceptions are swallowed.
     */
    public void updateDownloadedFile(String sharedNetFilePath, String localFilePath) {
        if (TextUtils.isEmpty(sharedNetFilePath) || TextUtils.isEmpty(localFilePath)) {
            return;
        }
        // Locks the list object itself, which getInstance must have created first; the class lock
        // used by getDownloadedFiles is not taken.
        synchronized (downloadedFiles) {
            try {
                DownloadedFile file = new DownloadedFile(localFilePath, sharedNetFilePath);

                for (int i = 0; i < downloadedFiles.size(); i++) {
                    if (downloadedFiles.get(i).getNetFilePath().equals(sharedNetFilePath)) {
                        downloadedFiles.set(i, file);
                        return;
                    }
                }
                downloadedFiles.add(file);
            } catch (Exception e) {
                // ignored
            } finally {
                scheduleSave();
            }
        }
    }

    /**
     * Serializable pair stored in the files; the fixed serialVersionUID keeps earlier files
     * readable while the fields stay compatible.
     */
    public static class DownloadedFile implements Serializable {
        private static final long serialVersionUID = 0;
        private String localFilePath = "";
        private String netFilePath = "";

        public DownloadedFile(String localFilePath, String netFilePath) {
            this.localFilePath = localFilePath;
            this.netFilePath = netFilePath;
        }

        public String getLocalFilePath() {
            return localFilePath;
        }

        public String getNetFilePath() {
            return netFilePath;
        }

        public void setLocalFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
        }

        public void setNetFilePath(String netFilePath) {
            this.netFilePath = netFilePath;
        }
    }

}
