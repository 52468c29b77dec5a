// Stand-in for the audio player library's Music item (com.audio.play; the library is not
// served): one track of a play list.
package com.audio.play;

import java.io.Serializable;

public class Music implements Serializable {
    private long id;
    private String title;
    private String path;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
