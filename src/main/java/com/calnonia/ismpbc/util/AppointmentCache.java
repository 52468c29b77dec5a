/*
 * Keeps one account's appointment messages in a static in-memory list and mirrors it to
 * per-account files. getInstance reads the head file synchronously when the signed-in account
 * changes, then merges the tail cache file on a background thread. While that load runs, persist
 * requests are deferred through two volatile flags. Mutators lock the list, change entries,
 * schedule a persist of a copy and post a refresh event. Persisting splits the copy into a head
 * file, numbered backup files of 1000 entries cut from the end, and a tail cache file.
 */
package com.calnonia.ismpbc.util;

import android.app.PendingIntent;
import android.content.Intent;

import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.login.PreLogin;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.NotificationHelper;
import com.calnonia.ismpbc.model.TimeAddress;
import com.calnonia.util.FileUtil;
import com.calnonia.util.KeyboardUtil;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppointmentCache {
    public static int APPOINTMENT_TYPE = 600001;
    private static int[] VALID_TYPES=new int[]{600001};
    /**
     * Linear scan of VALID_TYPES; returns false for any id not listed, including when the array is
     * empty.
     */
    public static boolean isValidType(int id) {
        for(int i=0; i<VALID_TYPES.length; i++) {
            if(VALID_TYPES[i]==id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called with the list's monitor held. It only inspects the head of the incoming list: while
     * its first id is at least the id of the last cached entry, that entry is dropped. Example:
     * cache ends with id 40 and incoming ids are [45, 40, 30]; 45 and 40 are removed and [30]
     * remains. With an empty cache nothing is dropped.
     */
    private static void dropAlreadyCached(ArrayList<Appointment> listFromServer) {
        if(listFromServer==null)
            return;
        synchronized(appointments) {
            while(!listFromServer.isEmpty() && !appointments.isEmpty() && listFromServer.get(0).getId()>=appointments.get(appointments.size()-1).getId()) {
                listFromServer.remove(0);
            }
        }
    }

    /**
     * Merges a tail loaded from disk after the in-memory head, then notifies listeners; a null
     * list changes nothing and posts no event.
     */
    private static void addToCache(ArrayList<Appointment> listFromServer) {
        if(listFromServer==null)
            return;
        synchronized(appointments) {
            dropAlreadyCached(listFromServer);
            appointments.addAll(listFromServer);
            postRefreshEvent();
        }
    }

    /**
     * Work runs on the scheduler, not the caller's thread. If the tail cache is still loading,
     * saving now would overwrite the tail file with a list that lacks it, so the request is only
     * recorded and the loader re-issues it.
     */
    public static void persistAsync() {
        TaskScheduler.getInstance().schedule(121, new Runnable() {
            @Override
            public void run() {
                synchronized(appointments) {
                    if(tailLoading) {
                        persistPending = true;
                        return;
                    }
                    // A copy is passed because persistToFile consumes its argument by removing
                    // entries.
                    persistToFile(new ArrayList<Appointment>(appointments));
                }
            }
        });
    }

    private static void persistToFile(List<Appointment> list) {
        synchronized(appointments) {
            //1、先取前面的未读内容（至少50条）持久化到主缓存
            ArrayList<Appointment> tobeSavedListAtFront = new ArrayList<Appointment>();
            // Computed from the live list, but it indexes the copy; both hold the same order while
            // the lock is held.
            int firstReadIndexExclusive = 0;
            for (int i = 0; i < appointments.size(); i++) {
                if (appointments.get(i).isRead()) {
                    // At least 50 entries go to the head file even when a read entry appears
                    // earlier. Examples: first read at index 3 gives 50; first read at index 60
                    // gives 60; if no entry is read, all entries go to the head.
                    firstReadIndexExclusive = Math.max(50, i);
                    break;
                } else {
                    if (i == appointments.size() - 1) {
                        firstReadIndexExclusive = appointments.size();
                    }
                }
            }


            // The value is 0 only when the list is empty, and then min(50, 0) saves an empty head.
            int max = Math.min(firstReadIndexExclusive == 0 ? 50 : firstReadIndexExclusive, list.size());
            for (int i = 0; i < max; i++) {
                Appointment node = list.remove(0);
                tobeSavedListAtFront.add(node);
            }
            FileUtil.saveObject(BaseApplication.getInstance(), "FindMapMsgController3", cacheUserId, tobeSavedListAtFront);

            //2、剩余内容从尾部起按每1000条划分，持久化到多个备份文件，并删除多余的旧备份
            if (list.size() >= 1000) {
                ArrayList<Appointment> tobeSavedListBackup = new ArrayList<Appointment>();
                // nextBackupIndex is -1 until getInstance computes it, so numbering starts at 0 at
                // the lowest.
                int startIndex = Math.max(0, nextBackupIndex);
                int i = startIndex;
                while (list.size() >= 1000) {
                    tobeSavedListBackup.clear();
                    int size = list.size();
                    // Moves the last 1000 entries, inserting each at position 0 so the chunk keeps
                    // list order. Example: 2550 remaining entries give chunks from 1550 to 2549
                    // and then from 550 to 1549, leaving 550.
                    for (int j = size - 1; j >= Math.max(0, size - 1000); j--) {
                        Appointment node = list.remove(list.size() - 1);
                        tobeSavedListBackup.add(0, node);
                    }
                    FileUtil.saveObject(BaseApplication.getInstance(), "FindMapMsgController3_backup_" + i, cacheUserId, tobeSavedListBackup);
                    i++;
                }
                // Backups numbered from the first unused index onward are deleted until a number
                // has no file, so older files beyond the new set do not linger.
                for (int j = i; ; j++) {
                    File f = new File(FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "FindMapMsgController3_backup_" + j);
                    if (f.exists()) {
                        f.delete();
                    } else {
                        break;
                    }
                }
            }

            //3、最后将剩余的前1000条内容持久化到后台缓存
            ArrayList<Appointment> tobeSavedListAtBackEnd = new ArrayList<Appointment>();
            // The bound shrinks as entries are removed, but because list.size() is re-read and i
            // grows, at most 1000 are taken; fewer than 1000 always remain here, since step 2 runs
            // while 1000 or more remain.
            for (int i = 0; i < Math.min(1000, list.size()); i++) {
                tobeSavedListAtBackEnd.add(list.remove(0));
            }
            FileUtil.saveObject(BaseApplication.getInstance(), "FindMapMsgController3_cache", cacheUserId, tobeSavedListAtBackEnd);
        }
    }

    /**
     * List and account are captured up front so the thread can tell later whether getInstance has
     * since replaced the list.
     */
    private static void loadCacheAsync() {
        final ArrayList<Appointment> target = appointments;
        final long uid = cacheUserId;
        // Set before the thread starts so any persistAsync issued meanwhile defers instead of
        // saving a tail-less list.
        tailLoading = true;
        persistPending = false;
        new Thread() {
            @Override
            public void run() {
                ArrayList<Appointment> cacheFromLocalEnd = (ArrayList<Appointment>) FileUtil.readObject(FileUtil.getUserDir(BaseApplication.getInstance(),uid) + "FindMapMsgController3_cache");
                synchronized(target) {
                    // A different list means the account changed; the stale result is discarded.
                    if(target!=appointments)
                        return;
                    tailLoading = false;
                    addToCache(cacheFromLocalEnd);
                    // Replays a persist that was deferred while loading.
                    if(persistPending) {
                        persistPending = false;
                        persistAsync();
                    }
                }
            }
        }.start();
    }

    /**
     * Sorts newest first by create time; lists that are null or empty are left untouched.
     */
    private void sortByCreateTime(List<Appointment> list) {
        if(list!=null && list.size()>0)
            Collections.sort(list, new Comparator<Appointment>() {
                public int compare(Appointment lhs, Appointment rhs) {
                    long time1 = lhs.getCreateTime();
                    long time2 = rhs.getCreateTime();
                    if(time1<time2)
                        return 1;
                    else if(time1>time2)
                        return -1;
                    return 0;
                }
            });
    }

    /**
     * Probes backup_0, backup_1 and so on until a file is missing, returning the last existing
     * number or -1 when there is none. Example: backup_0 and backup_1 exist, so it returns 1 and
     * nextBackupIndex becomes 2.
     */
    private static int findLastBackupIndex() {
        int i = 0;
        for (; ; i++) {
            String fname = FileUtil.getUserDir(BaseApplication.getInstance(), cacheUserId) + "FindMapMsgController3_backup_" + i;
            File f = new File(fname);
            if (!f.exists()) {
                break;
            }
        }
        return i - 1;
    }

    /**
     * Account whose files back the list; 0 means no cached account.
     */
    private static long cacheUserId;
    /**
     * Shared list and also the lock used by every mutator; getInstance replaces it on an account
     * change.
     */
    private static ArrayList<Appointment> appointments;
    private static int nextBackupIndex = -1;
    /**
     * True from the start of loadCacheAsync until its merge completes.
     */
    private static volatile boolean tailLoading;
    /**
     * Records that a persist was requested while the tail was loading.
     */
    private static volatile boolean persistPending;
    private static AppointmentCache instance = new AppointmentCache();

    /**
     * All state is static, so the returned object is only a handle. Locking on the class
     * serializes account switches.
     */
    public static synchronized AppointmentCache getInstance() {
        long userid = BaseApplication.getInstance().getUserId();
        // Account 0 gets a fresh empty list on every call and resets cacheUserId.
        if(userid==0) {
            appointments = new ArrayList<>();
            cacheUserId = 0;
        } else if (cacheUserId != userid) {
            cacheUserId = userid;
            // The head file is read on the calling thread; the larger tail file is read in the
            // background.
            String key = FileUtil.getUserDir(BaseApplication.getInstance(),cacheUserId) + "FindMapMsgController3";
            ArrayList<Appointment> cacheFromLocalAbove50 = (ArrayList<Appointment>) FileUtil.readObject(key);
            if (cacheFromLocalAbove50 != null) {
                appointments = cacheFromLocalAbove50;
                ToastUtil.log("ConcernListMsgHelper", "Cache Size = " + (new File(key)).length());
            } else {
                appointments = new ArrayList<>();
            }
            loadCacheAsync();
            // New backups are numbered after the last existing one.
            nextBackupIndex = findLastBackupIndex() + 1;
        } else {
            if(appointments==null) {
                appointments = new ArrayList<>();
            }
        }
        return instance;
    }
    /**
     * Returns the live list; callers iterating it should synchronize on it, as the methods here
     * do.
     */
    public ArrayList<Appointment> getAppointments() {
        return appointments;
    }

    /**
     * Builds a new list of unread entries, but the entries themselves are the cached objects.
     */
    public ArrayList<Appointment> getUnreadAppointments() {
        synchronized(appointments) {
            ArrayList<Appointment> unreadAppointments = new ArrayList<>();
            for (Appointment a:appointments) {
                if(!a.isRead()) {
                    unreadAppointments.add(a);
                }
            }
            return unreadAppointments;
        }
    }
    /**
     * Only the first entry with the id has its look flag set; with no match the list is still
     * persisted and a refresh posted.
     */
    public void markAppointmentRead(long id) {
        synchronized(appointments) {
            for (Appointment a:appointments) {
                if(id==a.getId()) {
                    a.setLook(true);
                    break;
                }
            }
            persistAsync();
            postRefreshEvent();
        }
    }
    /**
     * 更新数据
     * @param newAppointment
     * @param newCommentId
     */
    public void updateAppointment(Appointment newAppointment,long newCommentId) {
        synchronized(appointments) {
            for (Appointment a:appointments) {
                // Entries are matched by comment id, not by id; only the first match is updated,
                // and it takes newCommentId as its new comment id.
                if(a.getCommentId()!=newAppointment.getCommentId())
                    continue;
                a.setCommentId(newCommentId);
                a.setModify(newAppointment.isModify());
                a.setStatus(newAppointment.getStatus());
                a.setTimeFlag(newAppointment.getTimeFlag());
                a.setAddressFlag(newAppointment.getAddressFlag());
                a.setTimeJarList(newAppointment.getTimeJarList());
                a.setAddressJarList(newAppointment.getAddressJarList());
                a.setReplyJarList(newAppointment.getReplyJarList());
                break;
            }
            persistAsync();
            postRefreshEvent();
        }
    }
    /**
     * 更新追加回复数据
     * @param json
     */
    public void applyReplyJson(JSONObject json) {
        synchronized(appointments) {
            // A candidate appointment is built from the parsed reply; it becomes a new entry only
            // if no existing one matches.
            ReplyMeForVideoFeedController.ReplyMeNode replyNode = new ReplyMeForVideoFeedController.ReplyMeNode();
            replyNode.parseData(json);
            Appointment newAppointment = new Appointment();
            newAppointment.setId(replyNode.getOriId());
            newAppointment.setCommentId(replyNode.getCurrentCommentId());
            newAppointment.setCreateTime(replyNode.getDate());
            CloudContact oneSender = new CloudContact();
            oneSender.setId(replyNode.getCurrentCommentPersonAccountId());
            oneSender.setName(replyNode.getCurrentCommentPersonName());
            oneSender.setLogo(replyNode.getCurrentCommentPersonLogo());
            newAppointment.setSender(oneSender);
            boolean exists = false;
            // A match needs both the same appointment id and a comment id equal to the reply's
            // target comment id.
            for (Appointment a:appointments) {
                if(a.getId()!=newAppointment.getId() || a.getCommentId()!=replyNode.getTargetCommentId())
                    continue;
                exists = true;
                TimeAddress timeJar = new TimeAddress();
                timeJar.setAid(replyNode.getCurrentCommentPersonAccountId());
                timeJar.setMsg(replyNode.getCurrentCommentContent());
                timeJar.setTime(replyNode.getDate());
                timeJar.setPersonName(replyNode.getCurrentCommentPersonName());
                a.getReplyJarList().add(timeJar);
                // Clears the look flag on the matched entry, in contrast to markAppointmentRead,
                // which sets it.
                a.setLook(false);
                break;
            }
            if(!exists) {
                List<TimeAddress> replyJar = new ArrayList<TimeAddress>();
                TimeAddress timeJar = new TimeAddress();
                timeJar.setAid(replyNode.getCurrentCommentPersonAccountId());
                timeJar.setMsg(replyNode.getCurrentCommentContent());
                timeJar.setPersonName(replyNode.getCurrentCommentPersonName());
                timeJar.setTime(replyNode.getDate());
                replyJar.add(timeJar);
                newAppointment.setReplyJarList(replyJar);
                // Inserted at the head, but the sort below decides its final place.
                appointments.add(0,newAppointment);
            }
            sortByCreateTime(appointments);
            persistAsync();
            postRefreshEvent();
            // Runs for both new and appended replies; the candidate carries the reply's sender,
            // whose name is shown.
            showNotification(newAppointment);
        }
    }
    /**
     * 显示推送
     * @param newAppointment
     */
    public void showNotification(Appointment newAppointment) {
        // No notification while the soft keyboard shows, while message notifications are muted, or
        // when no activity is on the stack.
        if(KeyboardUtil.isShowing())
            return;
        if(MsgNotifySettings.isMuted(BaseApplication.getInstance())) {
            return;
        }

        String appName = BaseApplication.getInstance().getResources().getString(R.string.app_name);
        String content = newAppointment.getSender().getName()+"给你发了一个邀约";
        if (ActivityStack.getInstance().top() == null) {
            return;
        }
        // 点开后
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(BaseApplication.getInstance(), PreLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The tag is derived from the appointment id, so together with FLAG_UPDATE_CURRENT a later
        // reply to the same appointment updates one notification rather than adding another.
        String tag = "concern_"+newAppointment.getId();
        new NotificationHelper().showNotification(BaseApplication.getInstance(),tag,appName,content,content,newAppointment.getNotificationTime(),intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Marking every entry read also shrinks the next persisted head to 50 entries, since the first
     * read entry is then at index 0.
     */
    public void markAllRead() {
        synchronized(appointments) {
            for (Appointment a : appointments) {
                a.setRead(true);
            }
            persistAsync();
            postRefreshEvent();
        }
    }
    /**
     * 发送更新通知
     */
    public static void postRefreshEvent() {
        // Posted synchronously from inside callers' locks; subscribers receive it on whatever
        // thread mode they declare.
        EventMessage eventMessage = new EventMessage(121);
        EventBus.getDefault().post(eventMessage);
    }

}
