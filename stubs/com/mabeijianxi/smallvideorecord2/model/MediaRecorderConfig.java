// Stand-in for small-video-record's MediaRecorderConfig (com.mabeijianxi.smallvideorecord2; the
// library is not served): the recording settings, made with its Buidler (the library's spelling).
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

public class MediaRecorderConfig implements Serializable {
    private final boolean fullScreen;
    private final int smallVideoWidth;
    private final int smallVideoHeight;
    private final int recordTimeMax;
    private final int recordTimeMin;
    private final int maxFrameRate;
    private final int videoBitrate;
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler b) {
        fullScreen = b.fullScreen;
        smallVideoWidth = b.smallVideoWidth;
        smallVideoHeight = b.smallVideoHeight;
        recordTimeMax = b.recordTimeMax;
        recordTimeMin = b.recordTimeMin;
        maxFrameRate = b.maxFrameRate;
        videoBitrate = b.videoBitrate;
        captureThumbnailsTime = b.captureThumbnailsTime;
    }

    public boolean getFullScreen() { return fullScreen; }
    public int getSmallVideoWidth() { return smallVideoWidth; }
    public int getSmallVideoHeight() { return smallVideoHeight; }
    public int getRecordTimeMax() { return recordTimeMax; }
    public int getRecordTimeMin() { return recordTimeMin; }
    public int getMaxFrameRate() { return maxFrameRate; }
    public int getVideoBitrate() { return videoBitrate; }
    public int getCaptureThumbnailsTime() { return captureThumbnailsTime; }

    public static class Buidler {
        private boolean fullScreen;
        private int smallVideoWidth = 480;
        private int smallVideoHeight = 360;
        private int recordTimeMax = 6000;
        private int recordTimeMin = 1500;
        private int maxFrameRate = 20;
        private int videoBitrate = 580000;
        private int captureThumbnailsTime = 1;

        public Buidler fullScreen(boolean fullScreen) { this.fullScreen = fullScreen; return this; }
        public Buidler smallVideoWidth(int width) { this.smallVideoWidth = width; return this; }
        public Buidler smallVideoHeight(int height) { this.smallVideoHeight = height; return this; }
        public Buidler recordTimeMax(int ms) { this.recordTimeMax = ms; return this; }
        public Buidler recordTimeMin(int ms) { this.recordTimeMin = ms; return this; }
        public Buidler maxFrameRate(int rate) { this.maxFrameRate = rate; return this; }
        public Buidler videoBitrate(int bitrate) { this.videoBitrate = bitrate; return this; }
        public Buidler captureThumbnailsTime(int seconds) { this.captureThumbnailsTime = seconds; return this; }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
