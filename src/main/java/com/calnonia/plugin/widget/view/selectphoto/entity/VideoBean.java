/*
 * A serializable item for the video picker holding a video's path, its duration and whether the
 * user has ticked it.
 */
package com.calnonia.plugin.widget.view.selectphoto.entity;

import java.io.Serializable;

/** A local video in the video picker: its path, length and whether it is ticked. */
public class VideoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    /**
     * Stored as given; this class does not convert or check the unit.
     */
    private long duration;
    /**
     * Starts false; the picker flips it through setChecked.
     */
    private boolean checked;

    /**
     * Leaves path null and duration 0 until the setters are called.
     */
    public VideoBean() {
    }

    public VideoBean(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
