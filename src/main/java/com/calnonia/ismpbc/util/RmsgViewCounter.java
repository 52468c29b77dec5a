/*
 * Keeps a view count per rmsg id in memory, in one shared instance. record and getCount are
 * synchronized, so counts from several threads are not lost, and an id that was never recorded
 * reads as 0.
 */
package com.calnonia.ismpbc.util;

import java.util.HashMap;

/**
 * Counts how often each rmsg was shown in this session.
 */
public class RmsgViewCounter {

    private static final RmsgViewCounter instance = new RmsgViewCounter();

    private final HashMap<Long, Integer> counts = new HashMap<Long, Integer>();

    public static RmsgViewCounter getInstance() {
        return instance;
    }

    public synchronized void record(long rmsgId) {
        Integer count = counts.get(rmsgId);
        counts.put(rmsgId, count == null ? 1 : count + 1);
    }

    public synchronized int getCount(long rmsgId) {
        Integer count = counts.get(rmsgId);
        return count == null ? 0 : count;
    }
}
