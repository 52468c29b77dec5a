/*
 * Keeps one shared, reference-counted list of home info objects that callers are expected to
 * retain and release in pairs. retain registers the id as a loading node with TopicRoomController
 * and either adds an entry with count 1 or raises the count of an existing one. release clears the
 * loading node and then either lowers the count and sets the dirty flag, or removes the entry on
 * its last reference and passes its info to the account's entity cache through saveHome.
 * getCachedInfo, isCached and consumeDirtyFlag find entries by a linear scan on the id, and
 * consumeDirtyFlag also resets the flag. None of the methods is synchronized.
 */
package com.calnonia.ismpbc.controller;

import com.calnonia.imcache.helper.TopicRoomController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;

import java.util.ArrayList;

/**
 * 空间信息内存缓存，按引用计数保留
 */
public class AldeRioCache {

    /**
     * Created eagerly; the private constructor makes it the only instance.
     */
    private static AldeRioCache instance = new AldeRioCache();

    // 缓存条目：info + dirty 标志 + 引用计数
    private class CacheEntry {
        AldeRioInfo info;  // 空间信息
        /**
         * Set by every release that leaves the entry in the list, and stays true until
         * consumeDirtyFlag reads and resets it.
         */
        boolean dirty;        // 引用未归零时被释放过则为 true
        /**
         * Starts at 1 on the first retain. An entry never stays in the list below 1, because
         * release removes it instead of going from 1 to 0.
         */
        int refCount;         // 引用计数
    }

    // 缓存的空间列表
    private ArrayList<CacheEntry> cachedEntries = new ArrayList<>();

    private AldeRioCache() {

    }

    public static AldeRioCache getInstance() {
        return instance;
    }

    // ---------- 公共 API ----------

    /**
     * 从内存中获取缓存的空间信息
     *
     * @param infoId 空间 ID
     * @return 缓存中的空间对象，不存在返回 null
     */
    public AldeRioInfo getCachedInfo(long infoId) {
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).info.getId() == infoId) {
                return cachedEntries.get(i).info;
            }
        }
        return null;
    }

    /**
     * 检查缓存中是否存在指定空间
     *
     * @param infoId 空间 ID
     * @return true 表示缓存存在
     */
    public boolean isCached(long infoId) {
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).info.getId() == infoId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放一次引用：引用归零时移除条目，否则计数减一并标记 dirty
     *
     * @param infoId 空间 ID
     */
    public void release(long infoId) {
        // Runs before the lookup, so the loading node is cleared even when the id is not cached.
        TopicRoomController.getInstance().clearLoadingNode(infoId);
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).info.getId() == infoId) {
                // Example: after two retains the count is 2. The first release takes the else
                // branch (count 1, dirty true), and the second removes the entry.
                if (cachedEntries.get(i).refCount == 1) {
                    CacheEntry entry = cachedEntries.remove(i);
                    // 引用归零，移除并交给实体缓存保存
                    EntityCacheController.switchAccountCache().saveHome(entry.info);
                } else {
                    cachedEntries.get(i).refCount--;
                    cachedEntries.get(i).dirty = true;
                }
                break;
            }
        }
    }

    /**
     * 读取并清除缓存的 dirty 标志
     *
     * @param infoId 空间 ID
     * @return 清除前的 dirty 标志，不存在返回 false
     */
    public boolean consumeDirtyFlag(long infoId) {
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).info.getId() == infoId) {
                boolean dirty = cachedEntries.get(i).dirty;
                cachedEntries.get(i).dirty = false;
                return dirty;
            }
        }
        return false;
    }

    /**
     * 将空间信息缓存到内存中
     * 如果缓存中已存在，则引用计数加一
     *
     * @param info 空间对象
     */
    public void retain(AldeRioInfo info) {
        TopicRoomController.getInstance().addLoadingNode(info.getId());
        // A repeat retain keeps the info object from the first retain and does not store the new
        // one.
        for (int i = 0; i < cachedEntries.size(); i++) {
            if (cachedEntries.get(i).info.getId() == info.getId()) {
                // 引用计数自增，支持嵌套访问
                cachedEntries.get(i).refCount++;
                return;
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.info = info;
        entry.refCount = 1;
        cachedEntries.add(entry);
    }
}
