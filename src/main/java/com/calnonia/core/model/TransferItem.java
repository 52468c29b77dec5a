package com.calnonia.core.model;

/**
 * The state of one upload or download: the local id and key it is known by, its progress in
 * percent, whether it is running, and when it last changed.
 */
public class TransferItem {

    private long id;
    private String key;
    private int progress;
    private boolean active;
    private long timestamp = System.currentTimeMillis();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCompleted() {
        return progress >= 100;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        timestamp = System.currentTimeMillis();
    }
}
