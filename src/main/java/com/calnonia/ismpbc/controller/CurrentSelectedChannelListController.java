/*
 * Keeps one channel-filter configuration per signed-in user in a static SelectedChannelConfig,
 * read from a per-user file and written back through a scheduled task. getInstance must be called
 * first, because it puts the current user's config in place; the instance methods then lock on
 * that shared object while reading or changing it. A screen can take a copy with copyConfig, edit
 * it, compare it with checkSameCondition, and pass it to updateConfig. updateConfig copies the
 * fields into the shared object and schedules a save. The id strings are built by passing the
 * selected or unselected lists to IdListJoiner.joinIds.
 */
package com.calnonia.ismpbc.controller;

import android.text.TextUtils;

import com.calnonia.ismpbc.model.Channel;
import com.calnonia.util.FileUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.StringUtil;

import task.TaskScheduler;

import app.account.BaseApplication;

import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 频道选择数据类
 */
public class CurrentSelectedChannelListController {
    /**
     * All state is static, so this single instance only serves as the handle for the instance
     * methods.
     */
    private static CurrentSelectedChannelListController instance = new CurrentSelectedChannelListController();
    /**
     * This is the user id whose file was last loaded into selectedConfig; the default 0 means no
     * user file has been read.
     */
    private static long cachedUserId;
    private static SelectedChannelConfig selectedConfig;

    /**
     * With user id 0, an existing config is kept (or a default one created) and cachedUserId is
     * left as it is. With a new id, the user's file is read, falling back to a default config when
     * readObject gives null. With the same id, the config is only created if it is missing.
     */
    public static synchronized CurrentSelectedChannelListController getInstance() {
        long userId = BaseApplication.getInstance().getUserId();
        if (userId == 0) {
            if (selectedConfig == null)
                selectedConfig = new SelectedChannelConfig();
        } else if (cachedUserId != userId) {
            cachedUserId = userId;
            // The name part, "CurrentSelectedChannelListController7", is the same name that
            // saveConfigAsync passes to FileUtil.saveObject.
            String filePath = FileUtil.getUserDirPath(BaseApplication.getInstance(), userId) + "CurrentSelectedChannelListController" + 7;
            SelectedChannelConfig config = (SelectedChannelConfig) FileUtil.readObject(filePath);
            if (config != null) {
                selectedConfig = config;
                String tag = "EntityCacheController";
                String msg = "Cache Size = " + new File(filePath).length();
                ToastUtil.logInfo(tag, msg);
            } else {
                selectedConfig = new SelectedChannelConfig();
            }
        } else if (selectedConfig == null)
            selectedConfig = new SelectedChannelConfig();
        return instance;
    }

    /**
     * Does nothing until some user's config has been loaded (cachedUserId 0). The user id is
     * captured now, while the Runnable reads the static selectedConfig only when it runs.
     * getInstance is called so that a config exists before scheduling.
     */
    public static void saveConfigAsync() {
        final long userId = cachedUserId;
        if (userId == 0)
            return;
        getInstance();
        if (selectedConfig == null)
            return;
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Writing under the config's lock stops updateConfig or the other synchronized
                // methods from changing the lists while they are being serialized.
                synchronized (selectedConfig) {
                    FileUtil.saveObject(BaseApplication.getInstance(), "CurrentSelectedChannelListController7", userId, selectedConfig);
                }
            }
        };
        // Hands the write to TaskScheduler rather than doing it on the caller's thread.
        TaskScheduler.getInstance().execute(128, task);
    }

    /**
     * Builds the ids to exclude. If isSeeFriendQA is false, "9999" comes first. The joined
     * noSelectedList is added after a comma when both parts are present. For example, with
     * isSeeFriendQA false and joinIds returning "3,5", the result is "9999,3,5"; with
     * isSeeFriendQA true and an empty list, it is "".
     */
    public String getUnselectedChannelIds() {
        synchronized (selectedConfig) {
            String default_no_select = "";
            if (!selectedConfig.isSeeFriendQA)
                default_no_select = "9999";
            if (!TextUtils.isEmpty(IdListJoiner.joinIds(selectedConfig.getNoSelectedList())))
                default_no_select += (TextUtils.isEmpty(default_no_select) ? "" : ",") + IdListJoiner.joinIds(selectedConfig.getNoSelectedList());
            return default_no_select;
        }
    }

    /**
     * See-all yields "", so callers get no id filter; otherwise the selected ids are joined.
     */
    public String getSelectedChannelIds() {
        synchronized (selectedConfig) {
            if (selectedConfig.isSeeAll())
                return "";
            return IdListJoiner.joinIds(selectedConfig.getSelectedList());
        }
    }

    /**
     * 获取频道分类后的频道描述
     *
     * @param nodes 获取当前登陆人所有加入的频道
     */
    public String getSelectedChannelNames(SelectedChannelConfig data, ArrayList<Channel> nodes) {
        String info = "";
        if (data.isSeeFriendQA()) {
            info += "" + "朋友问答";
        }
        if (data.isSeeAll()) {
            info += (TextUtils.isEmpty(info) ? "" : "、");
            if (data.getNoSelectedList().isEmpty()) {
                info += "全部俱乐部";
            } else {
                for (int i = 0; i < nodes.size(); i++) {
                    if (!containsChannel(data.getNoSelectedList(), nodes.get(i)))
                        info += nodes.get(i).getName() + "、";
                }
            }
        } else {
            if (!data.getSelectedList().isEmpty()) {
                info += (TextUtils.isEmpty(info) ? "" : "、");
                for (int i = 0; i < data.getSelectedList().size(); i++) {
                    info += data.getSelectedList().get(i).getName() + "、";
                }
            }
        }
        return StringUtil.removeTrailing(info, "、");
    }

    /**
     * Matches by getId() equality, not by equals, so two different Channel objects with the same
     * id count as a match.
     */
    public static boolean containsChannel(ArrayList<Channel> list, Channel channel) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == channel.getId())
                return true;
        }
        return false;
    }

    /**
     * The copy gets new lists that hold the same Channel objects (ArrayList.addAll copies
     * references). Adding to or removing from the copy's lists therefore leaves the shared config
     * unchanged.
     */
    public SelectedChannelConfig copyConfig() {
        synchronized (selectedConfig) {
            SelectedChannelConfig newConfig = new SelectedChannelConfig();
            newConfig.isSeeAll = selectedConfig.isSeeAll;
            newConfig.isSeeFriendQA = selectedConfig.isSeeFriendQA;
            newConfig.selectedList.addAll(selectedConfig.selectedList);
            newConfig.noSelectedList.addAll(selectedConfig.noSelectedList);
            newConfig.requestInt = selectedConfig.requestInt;
            newConfig.symbol = selectedConfig.symbol;
            return newConfig;
        }
    }

    /**
     * Returns true only when see-all, friend QA and the selected list are all off or empty.
     * noSelectedList, requestInt and symbol are not looked at.
     */
    public boolean isDefaultConfig(SelectedChannelConfig config) {
        synchronized (config) {
            if (config.isSeeAll() || config.isSeeFriendQA() || !config.getSelectedList().isEmpty())
                return false;
            return true;
        }
    }

    /**
     * The fields are copied into the existing shared object instead of replacing it, so every lock
     * and reference keeps pointing at one object. The save is scheduled while the lock is held;
     * the scheduled write takes the same lock when it runs.
     */
    public void updateConfig(SelectedChannelConfig config) {
        synchronized (selectedConfig) {
            selectedConfig.setSeeAll(config.isSeeAll());
            selectedConfig.setSeeFriendQA(config.isSeeFriendQA());
            selectedConfig.getSelectedList().clear();
            selectedConfig.getSelectedList().addAll(config.getSelectedList());
            selectedConfig.getNoSelectedList().clear();
            selectedConfig.getNoSelectedList().addAll(config.getNoSelectedList());

            selectedConfig.setRequestInt(config.getRequestInt());
            selectedConfig.setSymbol(config.getSymbol());
            saveConfigAsync();
        }
    }

    /**
     * The fixed serialVersionUID lets files written by saveConfigAsync be read back after class
     * changes that Java serialization treats as compatible. A new config defaults to see-all and
     * friend QA on, with both lists empty.
     */
    public static class SelectedChannelConfig implements Serializable {
        private static final long serialVersionUID = 0L;
        /**
         * 已经选择了的频道列表
         */
        private ArrayList<Channel> selectedList = new ArrayList<Channel>();
        /**
         * 未选择了的频道列表
         */
        private ArrayList<Channel> noSelectedList = new ArrayList<Channel>();
        /**
         * 是否查看全部频道
         */
        private boolean isSeeAll = true;
        /**
         * 是否可以看朋友问答
         */
        private boolean isSeeFriendQA = true;
        /**
         * These two values are only copied and compared in this file; checkSameCondition treats
         * any difference as a change.
         */
        private int requestInt = 0;
        private int symbol = 0;

        /**
         * 判断是否频道选择是否一致
         */
        public static boolean checkSameCondition(SelectedChannelConfig newConfig,
                                                 SelectedChannelConfig original) {
            if (newConfig == null || original == null)
                return false;
            if (newConfig.isSeeAll != original.isSeeAll)
                return false;
            if (newConfig.isSeeFriendQA != original.isSeeFriendQA)
                return false;
            if (newConfig.requestInt != original.requestInt)
                return false;
            if (newConfig.symbol != original.symbol)
                return false;
            if (newConfig.getSelectedList().size() != original.getSelectedList()
                    .size())
                return false;
            if (newConfig.getNoSelectedList().size() != original
                    .getNoSelectedList().size())
                return false;

            // The flag is set to false for each element and set back to true only when a matching
            // id is found in original.
            boolean flagChange = true;
            for (int i = 0; i < newConfig.getSelectedList().size(); i++) {
                flagChange = false;
                for (int j = 0; j < original.getSelectedList().size(); j++) {
                    if (original.getSelectedList().get(j).getId() == newConfig
                            .getSelectedList().get(i).getId()) {
                        flagChange = true;
                        break;
                    }
                }
                if (!flagChange)
                    return false;
            }

            for (int i = 0; i < newConfig.getNoSelectedList().size(); i++) {
                flagChange = false;
                for (int j = 0; j < original.getNoSelectedList().size(); j++) {
                    if (original.getNoSelectedList().get(j).getId() == newConfig
                            .getNoSelectedList().get(i).getId()) {
                        flagChange = true;
                        break;
                    }
                }
                if (!flagChange)
                    return false;
            }
            return true;
        }

        public ArrayList<Channel> getNoSelectedList() {
            return noSelectedList;
        }

        public int getRequestInt() {
            return requestInt;
        }

        public ArrayList<Channel> getSelectedList() {
            return selectedList;
        }

        public int getSymbol() {
            return symbol;
        }

        public boolean isSeeAll() {
            return isSeeAll;
        }

        public boolean isSeeFriendQA() {
            return isSeeFriendQA;
        }

        public void setNoSelectedList(ArrayList<Channel> noSelectedList) {
            this.noSelectedList = noSelectedList;
        }

        public void setRequestInt(int requestInt) {
            this.requestInt = requestInt;
        }

        public void setSeeAll(boolean isSeeAll) {
            this.isSeeAll = isSeeAll;
        }

        public void setSeeFriendQA(boolean isSeeFriendQA) {
            this.isSeeFriendQA = isSeeFriendQA;
        }

        public void setSelectedList(ArrayList<Channel> selectedList) {
            this.selectedList = selectedList;
        }

        public void setSymbol(int symbol) {
            this.symbol = symbol;
        }
    }
}
