/*
 * Carries one attachment's fields, filled either from a server JSON object by newInstanceWithStr
 * or one by one through the setters; the local path, original-picture flag, page JSON and source
 * path type are set only through setters. Two methods derive values: getImageSizeArr parses the
 * "width,height" string into integers, and getRealShowPicPath prefers the local file while it
 * still exists on disk. Instances are Serializable, so every field, the local path included, is
 * carried along when one is serialized.
 */
package com.calnonia.core.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * One attached file of a post, comment or message: a picture, a video, a voice clip or another
 * file. filePath is the server path (or a local path before upload), fileImagePath the cover of
 * a video, fileTime the length of a voice or video, imageSize the picture size as "width,height".
 */
public class MediaResource implements Serializable {
    /**
     * Fixed, so serialized instances stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String filePath;
    private String fileLocalPath;
    private String fileImagePath;
    private String fileName;
    private int fileType;
    private long fileTime;
    private long fileSize;
    private String imageSize;
    private long fromPersonAid;
    private String fromPersonName;
    private String fromPersonLogo;
    private long fromCreateTime;
    private String rowCountAry;
    private String rowCountAryAndroid;
    /**
     * Starts true and newInstanceWithStr leaves it alone, so a parsed resource keeps true until
     * setNeedCheckOriginalPic changes it.
     */
    private boolean needCheckOriginalPic = true;
    private String pageJSon;
    private int sourcePathType;

    /** The resource described by a JSON object of the server; null for null. */
    public static MediaResource newInstanceWithStr(JSONObject json) {
        // A null object yields null rather than an empty resource, so callers must check the
        // result.
        if (json == null) {
            return null;
        }
        MediaResource resource = new MediaResource();
        // The opt getters give "" or 0 for absent keys, so each string field of a parsed resource
        // is non-null even when the server omits it.
        resource.content = json.optString("content");
        resource.filePath = json.optString("filePath");
        resource.fileImagePath = json.optString("fileImagePath");
        resource.fileName = json.optString("fileName");
        resource.fileType = json.optInt("fileType");
        resource.fileTime = json.optLong("fileTime");
        resource.fileSize = json.optLong("fileSize");
        resource.imageSize = json.optString("imageSize");
        resource.fromPersonAid = json.optLong("fromPersonAid");
        resource.fromPersonName = json.optString("fromPersonName");
        resource.fromPersonLogo = json.optString("fromPersonLogo");
        resource.fromCreateTime = json.optLong("fromCreateTime");
        resource.rowCountAry = json.optString("rowCountAry");
        resource.rowCountAryAndroid = json.optString("rowCountAryAndroid");
        // fileLocalPath, pageJSon and sourcePathType keep null, null and 0 here, so
        // getRealShowPicPath on a fresh parse returns filePath.
        return resource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileImagePath() {
        return fileImagePath;
    }

    public void setFileImagePath(String fileImagePath) {
        this.fileImagePath = fileImagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    /** Width and height read from imageSize ("720,1280"); 0 where it does not say. */
    public int[] getImageSizeArr() {
        // The 0 defaults stay for any side the string does not give, including a null or empty
        // imageSize.
        int[] size = new int[]{0, 0};
        if (TextUtils.isEmpty(imageSize)) {
            return size;
        }
        // Example: "720,1280" gives {720, 1280}; "720" gives {720, 0}; the i < 2 bound ignores a
        // third part, as in "720,1280,3".
        String[] parts = imageSize.split(",");
        for (int i = 0; i < parts.length && i < 2; i++) {
            try {
                // Parsed as a double and cast, so "720.9" becomes 720; trim lets "720, 1280"
                // parse.
                size[i] = (int) Double.parseDouble(parts[i].trim());
            } catch (NumberFormatException e) {
                // A bad part counts as 0 without touching the other, so "abc,1280" gives {0,
                // 1280}.
                size[i] = 0;
            }
        }
        return size;
    }

    public long getFromPersonAid() {
        return fromPersonAid;
    }

    public void setFromPersonAid(long fromPersonAid) {
        this.fromPersonAid = fromPersonAid;
    }

    public String getFromPersonName() {
        return fromPersonName;
    }

    public void setFromPersonName(String fromPersonName) {
        this.fromPersonName = fromPersonName;
    }

    public String getFromPersonLogo() {
        return fromPersonLogo;
    }

    public void setFromPersonLogo(String fromPersonLogo) {
        this.fromPersonLogo = fromPersonLogo;
    }

    public long getFromCreateTime() {
        return fromCreateTime;
    }

    public void setFromCreateTime(long fromCreateTime) {
        this.fromCreateTime = fromCreateTime;
    }

    public String getRowCountAry() {
        return rowCountAry;
    }

    public void setRowCountAry(String rowCountAry) {
        this.rowCountAry = rowCountAry;
    }

    public String getRowCountAryAndroid() {
        return rowCountAryAndroid;
    }

    public void setRowCountAryAndroid(String rowCountAryAndroid) {
        this.rowCountAryAndroid = rowCountAryAndroid;
    }

    public boolean isNeedCheckOriginalPic() {
        return needCheckOriginalPic;
    }

    public void setNeedCheckOriginalPic(boolean needCheckOriginalPic) {
        this.needCheckOriginalPic = needCheckOriginalPic;
    }

    /** The local copy when it exists on disk, the server path otherwise. */
    public String getRealShowPicPath() {
        // The disk is checked on every call, so a deleted local file switches the result to
        // filePath from then on; an empty local path skips the check.
        if (!TextUtils.isEmpty(fileLocalPath) && new File(fileLocalPath).exists()) {
            return fileLocalPath;
        }
        // Null if neither setFilePath nor newInstanceWithStr set it.
        return filePath;
    }

    public String getPageJSon() {
        return pageJSon;
    }

    public void setPageJSon(String pageJSon) {
        this.pageJSon = pageJSon;
    }

    public int getSourcePathType() {
        return sourcePathType;
    }

    public void setSourcePathType(int sourcePathType) {
        this.sourcePathType = sourcePathType;
    }
}
