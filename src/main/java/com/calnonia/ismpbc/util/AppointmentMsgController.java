/*
 * Keeps a per-user list of appointments, newest first, in static fields backed by serialized files
 * in the user directory, and also stores each appointment as a chat message in the IM store.
 * getInstance reloads the main file when the logged-in user id changes and starts a thread that
 * appends the _cache file. Older entries sit in numbered backup files that loadBackup appends one
 * at a time, newest first. Most edits are followed by scheduleSave, which writes through
 * TaskScheduler, and notifyAppointmentsChanged, which posts on EventBus; merges swap the list
 * reference under the class lock.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.EventMessage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.PreLogin;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.NotificationHelper;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import im.message.ImMessageManager;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppointmentMsgController {
    private static AppointmentMsgController instance = new AppointmentMsgController();
    /**
     * User id whose files the list was loaded from; getInstance compares it with the logged-in id
     * to detect an account switch, and every file name is built from it.
     */
    private static long cacheUserId;
    private static ArrayList<Appointment> appointments;
    /**
     * Stays -1 until an account load, then holds one past the highest existing backup index;
     * getPreviousBackupPath counts it down, and saveToDisk starts writing backups at it.
     */
    private static int backupIndex = -1;
    public static int APPOINTMENT_TYPE_ONE = 900001;
    public static int APPOINTMENT_TYPE_TWO = 900002;
    private static int[] APPOINTMENT_TYPES = {APPOINTMENT_TYPE_ONE, APPOINTMENT_TYPE_TWO};

    /**
     * Accepts the payload bare or wrapped under an "appointment" key; in the bare case jobj itself
     * is checked and stored.
     */
    public static void saveAppointmentMessage(JSONObject jobj, String content) {
        JSONObject appointment = JsonUtil.optValue(jobj, "appointment", JSONObject.class);
        String defContent = jobj.optString("content", "相约");
        if (appointment == null) {
            appointment = jobj;
        }
        // Anything whose appType is not 10002, including a missing appType (optInt gives 0),
        // returns before any write.
        if (appointment.optInt("appType") != 10002)
            return;
        long createTime = jobj.optLong("createTime");
        long sAid = jobj.optLong("sAid", 0);
        long rAid = jobj.optLong("rAid", 0);
        JSONObject sProfileSimple = jobj.optJSONObject("sProfileSimple");
        // jobj must carry sProfileSimple, since optJSONObject yields null when it is absent and
        // this call would then throw.
        String logo = sProfileSimple.optString("logo");
        String name = sProfileSimple.optString("nickname");
        IM im = new IM();
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(sAid);
        im.setToAccount(rAid);
        im.setFromAccountLogo(logo);
        im.setFromAccountName(name);
        // The content argument wins; when it is null or empty, jobj's "content" is used, or a
        // fixed default text if that key is missing.
        im.setMsg(TextUtils.isEmpty(content) ? defContent : content);
        im.setFileType(14);
        im.setDate(createTime);
        // 0 when the current user sent it and 1 otherwise; the same value is stored on the message
        // and used to pick the thread.
        int mytype = sAid == BaseApplication.getInstance().getUserId() ? 0 : 1;
        im.setType(mytype);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appointment", appointment);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String extJson = jsonObj.toString();
        im.setExtJson(extJson);
        long groupId = ImThreadManager.getOrCreateThreadId(BaseApplication.getInstance(), im, mytype);
        im.setGroupId(groupId);
        ImDbHelper.insertMessage(BaseApplication.getInstance(), im);
        ImMessageManager.notifyNewMessage(im);
        try {
            ContentValues cv = new ContentValues();
            cv.put("type_2", 1);
            // Sets type_2 to 1 on the conversation row whose _id is the group id; a failure here
            // is only logged and the message stays stored.
            BaseApplication.getInstance().getContentResolver().update(ImConversationUri.getConversationUri(BaseApplication.getInstance()), cv, "_id = ? ", new String[]{"" + groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an outgoing appointment from the current user to rAid with the current time; unlike
     * saveAppointmentMessage it wraps jobj whole with no appType check, and neither calls
     * notifyNewMessage nor updates the conversation row.
     */
    public static void sendAppointmentMessage(JSONObject jobj, String content, long rAid) {
        String defContent = jobj.optString("content", "相约");
        IM im = new IM();
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(rAid);
        im.setFromAccountLogo(BaseApplication.getInstance().getLogo2());
        im.setFromAccountName(BaseApplication.getInstance().getName2());
        im.setMsg(TextUtils.isEmpty(content) ? defContent : content);
        im.setFileType(14);
        im.setDate(System.currentTimeMillis());
        int mytype = 0;
        im.setType(mytype);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appointment", jobj);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String extJson = jsonObj.toString();
        im.setExtJson(extJson);
        long groupId = ImThreadManager.getOrCreateThreadId(BaseApplication.getInstance(), im, mytype);
        im.setGroupId(groupId);
        ImDbHelper.insertMessage(BaseApplication.getInstance(), im);
    }

    private void sortByCreateTimeDesc(List<Appointment> list) {
        if (list == null || list.size() <= 0)
            return;
        // Orders by createTime descending, so times 5, 9, 7 become 9, 7, 5; equal times keep their
        // order because Collections.sort is stable.
        Collections.sort(list, new Comparator<Appointment>() {
            public int compare(Appointment cg1, Appointment cg2) {
                long absStart1 = cg1.getCreateTime();
                long absStart2 = cg2.getCreateTime();
                if (absStart1 < absStart2) {
                    return 1;
                }
                if (absStart1 > absStart2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Trims overlap before a chunk is appended: while the chunk's first id is at least the id of
     * the current list's last entry, that element is dropped. With a last cached id of 40, a chunk
     * 45, 40, 38, 30 becomes 38, 30. Only the front is scanned, and an empty current list removes
     * nothing.
     */
    private static void dropStaleAppointments(ArrayList<Appointment> cache) {
        //本地丢弃重复的或者在最前面的（未读的）老数据
        if (cache != null) {
            while (!cache.isEmpty() && !getCachedAppointments().isEmpty() && cache.get(0).getId() >= getCachedAppointments().get(getCachedAppointments().size() - 1).getId()) {
                cache.remove(0);
            }
        }
    }

    public static void notifyAppointmentsChanged() {
        EventMessage msg = new EventMessage(117);
        EventBus.getDefault().post(msg);
    }

    /**
     * Probes backup_0, backup_1 and so on until one is missing and returns the highest existing
     * index, or -1 when backup_0 is absent; with 0, 1 and 2 present it returns 2.
     */
    private static int findLastBackupIndex() {
        int index = 0;
        while (true) {
            File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "AppointmentMsgController3_backup_" + index);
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
     * Returns the live list, not a copy, under the same class lock as the other synchronized
     * members and blocks.
     */
    private static synchronized ArrayList<Appointment> getCachedAppointments() {
        return appointments;
    }

    public static synchronized AppointmentMsgController getInstance() {
        long curAccountId = BaseApplication.getInstance().getUserId();
        // No logged-in user: a fresh empty list on every call, and cacheUserId reset so the next
        // login reloads.
        if (curAccountId == 0) {
            cacheUserId = 0;
            appointments = new ArrayList<>();
        } else {
            if (cacheUserId != curAccountId) {
                cacheUserId = curAccountId;
                // Account switch: the main file replaces the list, or an empty list when it cannot
                // be read, and backupIndex moves past the last backup file.
                String cacheFileName = FileUtil.getUserDir(BaseApplication.getInstance(), curAccountId) + "AppointmentMsgController3";
                ArrayList<Appointment> cache = (ArrayList<Appointment>) FileUtil.readObject(cacheFileName);
                if (cache != null) {
                    appointments = cache;
                    File file = new File(cacheFileName);
                    ToastUtil.log("ConcernListMsgHelper", "Cache Size = " + file.length());
                } else {
                    appointments = new ArrayList<>();
                }
                // The thread's addAppointments call is class-synchronized, so its merge waits
                // until this method returns and releases the lock.
                loadCacheAsync();
                backupIndex = findLastBackupIndex() + 1;
            } else {
                if (appointments == null) {
                    appointments = new ArrayList<>();
                }
            }
        }
        return instance;
    }

    public static boolean isAppointmentType(int type) {
        for (int i = 0; i < APPOINTMENT_TYPES.length; i++) {
            if (APPOINTMENT_TYPES[i] == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of current entries plus the trimmed chunk and swaps the reference, so
     * anyone iterating the old list is undisturbed; a null chunk, as from a missing file, does
     * nothing.
     */
    private static synchronized void addAppointments(ArrayList<Appointment> appointments1) {
        if (appointments1 != null) {
            dropStaleAppointments(appointments1);
            ArrayList<Appointment> merged = new ArrayList<>(getCachedAppointments());
            merged.addAll(appointments1);
            appointments = merged;
            notifyAppointmentsChanged();
        }
    }

    //定时器
    public static void scheduleSave() {
        // The copy is taken when the scheduled code runs; saveToDisk empties the list it gets, so
        // the live list must not be passed.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ArrayList<Appointment> msgs = new ArrayList<>(getCachedAppointments());
                saveToDisk(msgs);
            }
        };
        TaskScheduler.getInstance().schedule(117, run);
    }

    //包含备份
    private static void saveToDisk(List<Appointment> inList) {
        //直接保存未读的，至少50条
        int readIndex;
        // The main-file count comes from the live list's first read entry: first read at index 10
        // gives max(50, 10) = 50, at index 80 gives 80, none read among 30 gives 30, and an empty
        // list or a read head gives 50. That many leading entries, capped by the list size, go to
        // the main file.
        int numNotRead = 50;
        int tempIndex = 0;
        for (int i = 0; i < getCachedAppointments().size(); i++) {
            if (getCachedAppointments().get(i).isRead()) {
                tempIndex = Math.max(numNotRead, i);
                break;
            } else {
                if (i == (getCachedAppointments().size() - 1)) {
                    tempIndex = getCachedAppointments().size();
                }
            }
        }
        readIndex = tempIndex == 0 ? numNotRead : tempIndex;
        List<Appointment> inFiles = inList;
        ArrayList<Appointment> files1 = new ArrayList<>();
        int num2 = Math.min(readIndex, inFiles.size());
        for (int i = 0; i < num2; i++) {
            files1.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), "AppointmentMsgController3", cacheUserId, files1);
        //如果剩下的数据仍然很多，则保存到备份中
        if (inFiles.size() >= 1000) {
            // When 1000 or more remain, 1000-element chunks are cut from the tail into backup
            // files starting at backupIndex; 2500 remaining yield two backups and leave 500, and
            // add(0, ...) keeps each chunk in list order.
            ArrayList<Appointment> files = new ArrayList<>();
            int start = Math.max(0, Math.max(0, backupIndex));
            while (inFiles.size() >= 1000) {
                files.clear();
                int size = inFiles.size();
                for (int i = size - 1; i >= Math.max(0, size - 1000); i--) {
                    files.add(0, inFiles.remove(inFiles.size() - 1));
                }
                FileUtil.writeObject(BaseApplication.getInstance(), "AppointmentMsgController3_backup_" + start, cacheUserId, files);
                start++;
            }

            // Deletes higher-numbered backups left by earlier saves, so paging stops at the files
            // just written.
            while (true) {
                File file = new File(FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "AppointmentMsgController3_backup_" + start);
                if (file.exists()) {
                    file.delete();
                    start++;
                } else {
                    break;
                }
            }
        }
        //保存剩下的到cache中
        ArrayList<Appointment> files2 = new ArrayList<>();
        // What is left, under 1000 by now, goes to the _cache file, so the input list ends empty;
        // loadCacheAsync appends it on the next account load.
        int cacheLenth = Math.min(1000, inFiles.size());
        for (int i = 0; i < cacheLenth; i++) {
            files2.add(inFiles.remove(0));
        }
        FileUtil.writeObject(BaseApplication.getInstance(), "AppointmentMsgController3_cache", cacheUserId, files2);
    }

    /**
     * Reads _cache for whatever cacheUserId holds when the thread runs; a missing file reaches
     * addAppointments as null and is ignored.
     */
    private static void loadCacheAsync() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<Appointment> cache = (ArrayList<Appointment>) FileUtil.readObject(FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "AppointmentMsgController3_cache");
                addAppointments(cache);
            }
        }.start();
    }

    /**
     * Replaces any cached entry with the same id, stores the chat message outside the lock, puts
     * the new entry first and re-sorts, then saves, posts the event and notifies.
     */
    public void onAppointmentReceived(JSONObject appointment) {
        Appointment a = new Appointment(appointment);
        //删除旧的
        synchronized (AppointmentMsgController.class) {
            for (Appointment a1 : getCachedAppointments()) {
                if (a1.getId() == a.getId()) {
                    getCachedAppointments().remove(a1);
                    // Breaking right after the removal keeps the for-each from continuing over a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        saveAppointmentMessage(appointment, null);
        synchronized (AppointmentMsgController.class) {
            getCachedAppointments().add(0, a);
            sortByCreateTimeDesc(getCachedAppointments());
        }
        scheduleSave();
        notifyAppointmentsChanged();
        showNotification(a);
    }

    public void onAppointmentSent(JSONObject appointment) {
        Appointment a = new Appointment(appointment);
        saveAppointmentMessage(appointment, null);
        notifyAppointmentsChanged();
        showNotification(a);
    }

    public void showNotification(Appointment appointment) {
        // Three silent exits: the app is in the foreground, MsgNotifySettings reports the disturb
        // flag, or the activity stack is empty.
        if (KeyboardUtil.isAppForeground()) {
            return;
        }
        //判断相约消息是否屏蔽消息
        if (MsgNotifySettings.isFollowMsgDisturb(BaseApplication.getInstance())) {
            return;
        }
        String title = BaseApplication.getInstance().getResources().getString(R.string.app_name);
        String content = "给你发了一个邀约";

        String message = appointment.getSender().getName() + content;
        String ticker = message;
        Activity tActivity = ActivityStack.getInstance().top();
        if (tActivity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(BaseApplication.getInstance(), PreLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String tag = "concern_" + appointment.getId();
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.showNotification(BaseApplication.getInstance(), tag, title, message, ticker, appointment.getNotificationTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call steps to the next older backup: with backups 0 to 2, backupIndex starts at 3 and
     * calls return backup_2, backup_1, backup_0, then null, with backupIndex clamped at 0 so later
     * calls also return null. At -1 it uses the probed index.
     */
    public String getPreviousBackupPath() {
        int index = findLastBackupIndex();
        if (backupIndex != -1) {
            index = backupIndex - 1;
        }
        backupIndex = Math.max(0, index);
        if (index < 0)
            return null;
        return FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "AppointmentMsgController3_backup_" + index;
    }

    public ArrayList<Appointment> getAppointments() {
        return getCachedAppointments();
    }

    public ArrayList<Appointment> getUnreadAppointments() {
        ArrayList<Appointment> nS = new ArrayList<>();
        for (Appointment c : getCachedAppointments()) {
            if (!c.isRead()) {
                nS.add(c);
            }
        }
        return nS;
    }

    /**
     * On a new thread, reads the next older backup, trims overlap and appends by swapping the
     * list; the callback runs on that thread, gets true only when entries were appended plus
     * elapsed milliseconds, and no change event is posted.
     */
    public void loadBackup(final AppointmentLoadCallback cb) {
        new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                String path = getPreviousBackupPath();
                if (TextUtils.isEmpty(path)) {
                    cb.onLoaded(false, System.currentTimeMillis() - startTime);
                    return;
                }
                ArrayList<Appointment> cache = (ArrayList<Appointment>) FileUtil.readObject(path);
                if (cache != null) {
                    dropStaleAppointments(cache);
                    if (cache.isEmpty()) {
                        cb.onLoaded(false, System.currentTimeMillis() - startTime);
                        return;
                    }
                    synchronized (AppointmentMsgController.class) {
                        ArrayList<Appointment> merged = new ArrayList<>(getCachedAppointments());
                        merged.addAll(cache);
                        appointments = merged;
                    }
                    cb.onLoaded(true, System.currentTimeMillis() - startTime);
                } else {
                    cb.onLoaded(false, System.currentTimeMillis() - startTime);
                }
            }

        }.start();
    }

    /**
     * Copies the editable fields onto the cached entry with the same id; with no match nothing
     * changes, yet the save and event still happen.
     */
    public void updateAppointment(Appointment appointment) {
        for (Appointment a : getCachedAppointments()) {
            if (appointment.getId() == a.getId()) {
                a.setModify(appointment.isModify());
                a.setStatus(appointment.getStatus());
                a.setTimeFlag(appointment.getTimeFlag());
                a.setAddressFlag(appointment.getAddressFlag());
                a.setTimeJarList(appointment.getTimeJarList());
                a.setAddressJarList(appointment.getAddressJarList());
                break;
            }
        }
        scheduleSave();
        notifyAppointmentsChanged();
    }

    /**
     * Once the head is read, the next save's main file holds max(50, 0) = 50 entries and the rest
     * go to _cache or backups.
     */
    public void markAllRead() {
        for (Appointment a : getCachedAppointments()) {
            a.setRead(true);
        }
        scheduleSave();
        notifyAppointmentsChanged();
    }

    public interface AppointmentLoadCallback {
        void onLoaded(boolean result, long cost);
    }

}
