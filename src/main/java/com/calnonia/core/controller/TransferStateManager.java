/*
 * Keeps an in-memory, process-wide list of transfer items, each found by string key or by numeric
 * id, with their 0–100 progress. The markPending methods create or reset an item as active at
 * progress 0, the setProgress methods update it and mark it inactive at 100, and lookups of an
 * unknown item report 100 or inactive. Every access to the list is synchronized on the list
 * itself.
 */
package com.calnonia.core.controller;

import com.calnonia.core.model.TransferItem;

import java.util.ArrayList;

public class TransferStateManager {
    private static TransferStateManager instance = new TransferStateManager();
    private CompletionListener completionListener;
    private final ArrayList<TransferItem> items = new ArrayList<>();
    private String currentKey;

    private TransferStateManager() {
    }

    public static TransferStateManager getInstance() {
        return instance;
    }

    /**
     * Removes items whose isCompleted is true; stepping i back keeps the loop on the element that
     * moved into the removed slot.
     */
    public void removeCompleted() {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.isCompleted()) {
                    items.remove(i);
                    i--;
                }
            }
        }
    }

    public interface CompletionListener {
        void onComplete(String key);
    }

    /**
     * Progress 100 also marks the item inactive through setProgressByKey.
     */
    public void markFinished(String key) {
        setProgressByKey(key, 100);
    }

    public void markFinishedById(long id) {
        setProgressById(id, 100);
    }

    public int getProgress(String key) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.getKey().equals(key)) {
                    return item.getProgress();
                }
            }
            // An unknown key reports 100, so callers treat it as finished.
            return 100;
        }
    }

    public int getProgressById(long id) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.getId() == id) {
                    return item.getProgress();
                }
            }
            return 100;
        }
    }

    public boolean isActiveById(long id) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.getId() == id) {
                    return item.isActive();
                }
            }
            // An unknown id counts as not active.
            return false;
        }
    }

    public void markPendingByKey(String key) {
        synchronized (items) {
            // A registered completion listener for this key is called once and then both listener
            // and key are cleared, before the item is reset.
            if (completionListener != null && key.equals(currentKey)) {
                completionListener.onComplete(key);
                completionListener = null;
                currentKey = null;
            }

            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.getKey().equals(key)) {
                    // Only an item whose id is 0 is reset here; any other item with this key is
                    // left unchanged, and no new item is added for it.
                    if (item.getId() == 0) {
                        item.setProgress(0);
                        item.updateTimestamp();
                        item.setActive(true);
                    }
                    return;
                }
            }

            // No item has this key yet, so a new active item is added with only the key set.
            TransferItem item = new TransferItem();
            item.setKey(key);
            item.updateTimestamp();
            item.setActive(true);
            items.add(item);
        }
    }

    public void markPendingById(long id, String key) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                // The first item with this id is reset and given the new key; otherwise a new item
                // is added with both id and key.
                if (item.getId() == id) {
                    item.setProgress(0);
                    item.setKey(key);
                    item.updateTimestamp();
                    item.setActive(true);
                    return;
                }
            }

            TransferItem item = new TransferItem();
            item.setId(id);
            item.setKey(key);
            item.updateTimestamp();
            item.setActive(true);
            items.add(item);
        }
    }

    public void setProgressByKey(String key, int progress) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                // Only the first item with this key is updated; an unknown key is ignored.
                if (item.getKey().equals(key)) {
                    item.setProgress(progress);
                    if (progress == 100) {
                        item.setActive(false);
                    }
                    return;
                }
            }
        }
    }

    public void setProgressById(long id, int progress) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                // Same rules as setProgressByKey, matched by id.
                if (item.getId() == id) {
                    item.setProgress(progress);
                    if (progress == 100) {
                        item.setActive(false);
                    }
                    return;
                }
            }
        }
    }
}
