/*
 * Passes one JSON object between screens through a static slot, and wraps each message of it in
 * ChatMessageInfo. setRecordSet, setCurrentRecordSet and parseRecordSet all just store the object
 * through cacheJson, replacing whatever was there. takeCachedJson hands the object out once and
 * then empties the slot. Both methods that touch the slot are synchronized on the class, so a
 * store and a take never interleave.
 */
package com.calnonia.ismpbc.util;

import org.json.JSONObject;

/**
 * Hands a chat record set (the extJson of a merged-forward message, holding clientJson.recordSet)
 * from the screen that opens it to RecordSetListAct, and parses its messages.
 */
public class ChatSummaryHelper {

    /**
     * There is a single shared slot. A second cacheJson before a take overwrites the first object,
     * and a take after that returns null.
     */
    private static JSONObject cachedJson;

    public static synchronized void cacheJson(JSONObject json) {
        cachedJson = json;
    }

    public static void setRecordSet(JSONObject json) {
        cacheJson(json);
    }

    public static void setCurrentRecordSet(JSONObject json) {
        cacheJson(json);
    }

    /**
     * Only stores json, like cacheJson; no parsing happens here, and a null argument empties the
     * slot.
     */
    public static void parseRecordSet(JSONObject json) {
        cacheJson(json);
    }

    /**
     * Returns the cached record set once; later calls return null until one is cached again.
     */
    public static synchronized JSONObject takeCachedJson() {
        // Reading and clearing happen in one synchronized step, so two callers can never both
        // receive the same object.
        JSONObject json = cachedJson;
        cachedJson = null;
        return json;
    }

    /**
     * One message of a record set.
     */
    public static class ChatMessageInfo {

        private String msg;
        private String extJson;
        private int fileType;
        private String filePath;
        private String fileImagePath;
        private int fileTime;
        private long fileSize;
        private int imageWidth;
        private int imageHeight;
        private long createTime;
        private long fromCreateTime;
        private long senderAid;
        private String senderName;
        private String senderLogo;
        private String localPath;

        /**
         * Fields are read with optString, optInt and optLong, so missing keys give empty strings
         * or 0. A null json leaves every string field null and every number 0. localPath is never
         * read from JSON and is set only through setLocalPath.
         */
        public ChatMessageInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            msg = json.optString("msg");
            extJson = json.optString("extJson");
            fileType = json.optInt("fileType");
            filePath = json.optString("filePath");
            fileImagePath = json.optString("fileImagePath");
            fileTime = json.optInt("fileTime");
            fileSize = json.optLong("fileSize");
            imageWidth = json.optInt("imageWidth");
            imageHeight = json.optInt("imageHeight");
            createTime = json.optLong("createTime");
            // fromCreateTime defaults to createTime, so a message that carries only createTime
            // 1500 reports 1500 for both. This depends on createTime being read on the line
            // before.
            fromCreateTime = json.optLong("fromCreateTime", createTime);
            senderAid = json.optLong("senderAid");
            senderName = json.optString("senderName");
            senderLogo = json.optString("senderLogo");
        }

        public String getMsg() {
            return msg;
        }

        public String getExtJson() {
            return extJson;
        }

        public int getFileType() {
            return fileType;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileImagePath() {
            return fileImagePath;
        }

        public int getFileTime() {
            return fileTime;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getFromCreateTime() {
            return fromCreateTime;
        }

        public long getSenderAid() {
            return senderAid;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getSenderLogo() {
            return senderLogo;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
