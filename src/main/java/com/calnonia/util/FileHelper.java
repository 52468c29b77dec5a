package com.calnonia.util;

/** File helpers of FileUtil, and the names the download screens use. */
public class FileHelper extends FileUtil {

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    /** Where the downloader keeps a file while it is still coming in ("<path>.temp"). */
    public static String getFallbackPath(String path) {
        return path + ".temp";
    }
}
