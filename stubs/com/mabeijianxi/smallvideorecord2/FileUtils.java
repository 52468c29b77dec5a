// Stand-in for small-video-record's FileUtils (com.mabeijianxi.smallvideorecord2; the library is
// not served).
package com.mabeijianxi.smallvideorecord2;

import java.io.File;

public class FileUtils {
    /** Deletes the file at path; true when it is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
