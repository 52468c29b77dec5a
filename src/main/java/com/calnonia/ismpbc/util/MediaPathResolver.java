package com.calnonia.ismpbc.util;

import com.calnonia.core.model.MediaResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the local path of media whose file path names a file on this device, so that viewers
 * open it without downloading.
 */
public class MediaPathResolver {

    public static List<MediaResource> resolveFilePaths(List<MediaResource> mediaList) {
        if (mediaList == null) {
            return new ArrayList<MediaResource>();
        }
        for (MediaResource resource : mediaList) {
            String path = resource.getFilePath();
            if (path == null) {
                continue;
            }
            String localPath = path.startsWith("file://") ? path.substring("file://".length()) : path;
            if (localPath.startsWith("/") && new File(localPath).exists()) {
                resource.setFileLocalPath(localPath);
            }
        }
        return mediaList;
    }
}
