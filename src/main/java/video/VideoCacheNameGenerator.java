package video;

import com.danikula.videocache.file.FileNameGenerator;

import java.security.MessageDigest;

/**
 * Names a cached video after its address without the query, so the same video fetched with
 * different signatures or tokens is cached once: the MD5 of that address, plus its extension.
 */
public class VideoCacheNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String extension = "";
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot > slash && path.length() - dot - 1 <= MAX_EXTENSION_LENGTH && dot < path.length() - 1) {
            extension = path.substring(dot);
        }
        return md5(path) + extension;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
