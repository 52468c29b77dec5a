/*
 * Resolves media paths to full urls with withDomain, which every url spelling in this class
 * reaches, directly or through toFullUrl, the variant that reads the media domain from ServerUrls.
 * isHttpUrl and isLocalPath decide which paths pass through untouched, and isServerRelativePath is
 * what remains once both say no. toRelativePath strips the domain and the "/opt" prefix off a url,
 * so withDomain of its result rebuilds the same url. Upload urls come from buildUploadPath, which
 * appends the api code and the three numeric flags as query parameters.
 */
package com.calnonia.util;

import android.net.Uri;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;
import message.MessageSender;

import java.io.File;
import java.util.Locale;

/**
 * Turns the relative media paths the server stores (filePath, fileImagePath, logo) into full
 * urls on the media domain (ServerUrls.domainUrl), and tells local files from remote ones. The
 * server keeps a thumbnail as a file of its own (fileImagePath), so the thumbnail, gif-still and
 * logo spellings all resolve the given path the same way. Local paths and full urls pass through.
 */
public class ImageUrlUtil {

    // ---------- the one implementation ----------

    /** path on domain: "a/b.jpg" or "/opt/a/b.jpg" on "http://h" gives "http://h/a/b.jpg". */
    public static String withDomain(String path, String domain) {
        // Null or empty input gives "", not the bare domain.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path.trim();
        // Full urls (scheme in either case) and device paths come back as they are, only trimmed;
        // the existence check inside isLocalPath runs before any prefix is stripped.
        if (isHttpUrl(p) || isLocalPath(p)) {
            return p;
        }
        // Only a leading "/opt/" is dropped, keeping its slash: "/opt/a/b.jpg" becomes "/a/b.jpg",
        // while "opt/a.jpg" without the leading slash is kept as is.
        if (p.startsWith("/opt/")) {
            p = p.substring(4);
        }
        // Every leading slash goes, so "//a.jpg" and "/a.jpg" both join as "a.jpg", and with the
        // domain's trailing slashes trimmed below the result has exactly one slash at the join.
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        String d = domain == null ? "" : domain.trim();
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return d + "/" + p;
    }

    public static String toFullUrl(String path) {
        return withDomain(path, ServerUrls.domainUrl);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /** A path on this device: a file:// or content:// uri, or an absolute path that exists. */
    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String p = path.trim();
        // These uri schemes count as local without touching the disk.
        if (p.startsWith("file://") || p.startsWith("content://")) {
            return true;
        }
        if (!p.startsWith("/")) {
            return false;
        }
        // These storage roots count as local even when the file is missing; any other absolute
        // path counts only if it exists, so a server path such as "/a/b.jpg" that is absent on the
        // device is treated as remote.
        if (p.startsWith("/storage/") || p.startsWith("/sdcard/") || p.startsWith("/data/")
                || p.startsWith("/mnt/")) {
            return true;
        }
        return new File(p).exists();
    }

    /** The path the server stored: the media domain and any "/opt" prefix removed. */
    public static String toRelativePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String u = url.trim();
        String domain = ServerUrls.domainUrl;
        if (!TextUtils.isEmpty(domain) && u.startsWith(domain)) {
            u = u.substring(domain.length());
        }
        if (u.startsWith("/opt/")) {
            u = u.substring(4);
        }
        return u;
    }

    /**
     * Upload url for the file server. module: 1 chat / posts, 2 profile; uploadType: 1 image,
     * 2 gif, 3 voice, 4 video; originalFlag 1 keeps the original file.
     */
    public static String buildUploadPath(int uploadModule, int uploadType, int originalFlag) {
        // For module 1, type 1 and flag 0 this is the upload url followed by
        // "?apiCode=<code>&uploadType=1&originalFlag=0&uploadModule=1"; the api code is read from
        // the application on each call.
        return MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2()
                + "&uploadType=" + uploadType + "&originalFlag=" + originalFlag
                + "&uploadModule=" + uploadModule;
    }

    // ---------- spellings of toFullUrl ----------

    public static String getFullUrl(String path) { return toFullUrl(path); }
    /**
     * Each method of this block returns toFullUrl(path) with nothing else done, so the thumbnail,
     * gif, logo and avatar spellings yield the same url for the same path.
     */
    public static String getImageUrl(String path) { return toFullUrl(path); }
    public static String toImageUrl(String path) { return toFullUrl(path); }
    public static String getUrl(String path) { return toFullUrl(path); }
    public static String getFileUrl(String path) { return toFullUrl(path); }
    public static String getThumbnailUrl(String path) { return toFullUrl(path); }
    public static String getThumbnailUrlForMode2(String path) { return toFullUrl(path); }
    public static String getThumbnailUrlForMode4(String path) { return toFullUrl(path); }
    public static String getThumbnailPath(String path) { return toFullUrl(path); }
    public static String getGifUrl(String path) { return toFullUrl(path); }
    public static String toGifUrl(String path) { return toFullUrl(path); }
    public static String gifStillUrl(String path) { return toFullUrl(path); }
    public static String getLogoUrl(String path) { return toFullUrl(path); }
    public static String getMediaUrl(String path) { return toFullUrl(path); }
    public static String normalizeUrl(String path) { return toFullUrl(path); }
    public static String formatImageUrl(String path) { return toFullUrl(path); }
    public static String formatLogoUrl(String path) { return toFullUrl(path); }
    public static String formatUrl(String path) { return toFullUrl(path); }
    public static String fullUrl(String path) { return toFullUrl(path); }
    public static String buildUrl(String path) { return toFullUrl(path); }
    public static String buildImageUrl(String path) { return toFullUrl(path); }
    public static String toFileUrl(String path) { return toFullUrl(path); }
    public static String getScaledUrl(String path) { return toFullUrl(path); }
    public static String getSmallImageUrl(String path) { return toFullUrl(path); }
    public static String getRealUrl(String path) { return toFullUrl(path); }
    public static String getAvatarUrl(String path) { return toFullUrl(path); }
    public static String getHeadUrl(String path) { return toFullUrl(path); }
    public static String getHeadPath(String path) { return toFullUrl(path); }
    public static String getImageUri(String path) { return toFullUrl(path); }
    public static String getDownloadUrl(String path) { return toFullUrl(path); }
    public static String getVideoThumbUrl(String path) { return toFullUrl(path); }
    public static String toUrl(String path) { return toFullUrl(path); }
    public static String toAbsoluteUrl(String path) { return toFullUrl(path); }
    public static String toDisplayUrl(String path) { return toFullUrl(path); }
    public static String toPreviewUrl(String path) { return toFullUrl(path); }
    public static String toThumbUrl(String path) { return toFullUrl(path); }
    public static String toThumbnailUrl(String path) { return toFullUrl(path); }
    public static String toLogoUrl(String path) { return toFullUrl(path); }
    public static String toOriginalLogoUrl(String path) { return toFullUrl(path); }
    public static String toLogoCoverData(String path) { return toFullUrl(path); }
    public static String toThumbUrlList(String path) { return toFullUrl(path); }
    public static String toOriginUrlList(String path) { return toFullUrl(path); }
    public static String toDownloadUrl(String path) { return toFullUrl(path); }
    public static String resolveImageUrl(String path) { return toFullUrl(path); }
    public static String resolveRemoteImageUrl(String path) { return toFullUrl(path); }
    public static String resolveThumbnailUrl(String path) { return toFullUrl(path); }
    public static String resolveLogoUrl(String path) { return toFullUrl(path); }
    public static String resolveMediaUrl(String path) { return toFullUrl(path); }

    /** The full url with spaces and other unsafe characters escaped. */
    public static String encodeUrl(String path) {
        String url = toFullUrl(path);
        // Only http(s) urls are escaped; Uri.encode leaves the listed characters as they are, so
        // the url's structure and any existing %XX escapes survive while a space becomes %20.
        // Local paths and "" come back unchanged.
        return isHttpUrl(url) ? Uri.encode(url, ":/?&=%#@+,;~") : url;
    }

    // ---------- spellings of withDomain ----------

    public static String getFullUrl(String path, String domain) { return withDomain(path, domain); }
    /**
     * Each method of this block is withDomain(path, domain) under another name, with the same
     * argument order.
     */
    public static String getImageUrl(String path, String domain) { return withDomain(path, domain); }
    public static String toFullUrl(String path, String domain) { return withDomain(path, domain); }
    public static String buildUrl(String path, String domain) { return withDomain(path, domain); }
    public static String buildImageUrl(String path, String domain) { return withDomain(path, domain); }
    public static String completeUrl(String path, String domain) { return withDomain(path, domain); }
    public static String joinUrl(String path, String domain) { return withDomain(path, domain); }
    public static String joinDomain(String path, String domain) { return withDomain(path, domain); }
    public static String joinHost(String path, String domain) { return withDomain(path, domain); }
    public static String addDomain(String path, String domain) { return withDomain(path, domain); }
    public static String appendDomain(String path, String domain) { return withDomain(path, domain); }
    public static String resizedUrl(String path, String domain) { return withDomain(path, domain); }
    public static String resolveFileUrl(String path, String domain) { return withDomain(path, domain); }
    public static String resolveUrl(String path, String domain) { return withDomain(path, domain); }
    public static String getMediaUrlWithHost(String path, String domain) { return withDomain(path, domain); }
    public static String getFullUrlWithDomain(String path, String domain) { return withDomain(path, domain); }
    public static String toFullUrlWithDomain(String path, String domain) { return withDomain(path, domain); }
    public static String getFileUrlWithBase(String path, String domain) { return withDomain(path, domain); }
    public static String toFileUrl(String path, String domain) { return withDomain(path, domain); }
    public static String toVideoUrl(String path, String domain) { return withDomain(path, domain); }
    public static String buildUrlKey(String path, String domain) { return withDomain(path, domain); }

    // ---------- local paths ----------

    public static boolean isLocalFile(String path) { return isLocalPath(path); }
    /**
     * isNetUrl and isFullUrl are isHttpUrl, isLocalFile and isLocalUrl are isLocalPath, and
     * isFullPath accepts either.
     */
    public static boolean isLocalUrl(String path) { return isLocalPath(path); }
    public static boolean isNetUrl(String path) { return isHttpUrl(path); }
    public static boolean isFullUrl(String path) { return isHttpUrl(path); }
    public static boolean isFullPath(String path) { return isHttpUrl(path) || isLocalPath(path); }

    /** A path the server stored: neither a full url nor a file on this device. */
    public static boolean isServerRelativePath(String path) {
        // Empty input is not a server path; otherwise it is the case left over by the two checks,
        // so a bare file name such as "a.jpg" qualifies.
        return !TextUtils.isEmpty(path) && !isHttpUrl(path) && !isLocalPath(path);
    }

    public static boolean isRelativePath(String path) {
        return isServerRelativePath(path);
    }

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && (isHttpUrl(path) || isLocalPath(path) || isServerRelativePath(path));
    }

    public static boolean isImagePath(String path) {
        return StringUtil.isImagePath(path);
    }

    public static boolean isImageFile(String path) {
        return StringUtil.isImagePath(path);
    }

    /** Gifs and non-images have no separate thumbnail to load first. */
    public static boolean hasNoThumbnail(String path) {
        // The result is false only for a non-empty path that StringUtil takes as an image and
        // whose file type is not "gif".
        return TextUtils.isEmpty(path) || !StringUtil.isImagePath(path) || "gif".equals(StringUtil.getFileType(path));
    }

    /** A plain file system path: the file:// scheme removed. */
    public static String toLocalPath(String path) {
        if (path == null) {
            return "";
        }
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public static String toPlainPath(String path) { return toLocalPath(path); }
    public static String resolveLocalPath(String path) { return toLocalPath(path); }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    // ---------- upload urls ----------

    public static String getUploadPath(int uploadModule, int uploadType, int originalFlag) {
        // This and the next three methods are buildUploadPath with the same arguments.
        return buildUploadPath(uploadModule, uploadType, originalFlag);
    }

    public static String buildUploadUrl(int uploadModule, int uploadType, int originalFlag) {
        return buildUploadPath(uploadModule, uploadType, originalFlag);
    }

    public static String getUploadUrl(int uploadModule, int uploadType, int originalFlag) {
        return buildUploadPath(uploadModule, uploadType, originalFlag);
    }

    public static String buildThumbParam(int uploadModule, int uploadType, int originalFlag) {
        return buildUploadPath(uploadModule, uploadType, originalFlag);
    }
}
