/*
 * Keeps the app's files: each account gets a directory under the internal files dir, and objects
 * are stored there with Java serialization and read back by the same name. Downloads and copies
 * both end in writeStream, which creates missing parent directories and closes both streams.
 * Reading, writing, downloading and copying catch their failures, log them and report them through
 * the return value (-1, false, null or "") instead of throwing. Many public methods are other
 * names that delegate to one implementation, so a change in behaviour belongs in the
 * implementation and not in the alias.
 */
package com.calnonia.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app: serialized objects kept per account under files/<accountId>/, downloads,
 * copies and small readers.
 */
public class FileUtil {

    // ---------- per-account directory ----------

    /** files/<accountId>/, created on demand, with a trailing separator. */
    public static String getUserDir(Context context, long accountId) {
        // The directory name is the account id in decimal, so account 42 gives <filesDir>/42/; the
        // trailing separator lets callers append a file name directly, as readObject does.
        File dir = new File(context.getFilesDir(), String.valueOf(accountId));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Each of these aliases returns getUserDir's result, and so also creates the directory when it
     * is missing.
     */
    public static String getUserDirPath(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getUserDirectory(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getUserCacheDir(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getUserCachePath(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getCachePath(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getCacheDirPath(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getAccountDir(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getAccountPath(Context context, long accountId) { return getUserDir(context, accountId); }
    public static String getDirectory(Context context, long accountId) { return getUserDir(context, accountId); }

    // ---------- serialized objects ----------

    /** Writes obj (Serializable) to dir + name; false when it could not be written. */
    public static boolean writeObject(String dir, String name, Object obj) {
        // new File(dir, name) gives the same path whether or not dir ends with a separator, so
        // both getUserDir's result and a bare directory path work.
        File file = new File(dir, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // written beside it first and then put in its place, so that a reader on another thread
        // (the push service reads the account) never finds it half written
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        // The part name carries the id of the writing thread, so two threads saving the same name
        // at once write to different part files, and each rename moves a complete file.
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(part));
            out.writeObject(obj);
            // Closed before the rename so every buffered byte is on disk when the file appears
            // under its real name; the close in finally then has nothing left to do.
            out.close();
            // The method reports success exactly when the rename succeeds.
            return part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Stores under the account's directory; getUserDir creates that directory first if needed.
     */
    public static boolean writeObject(Context context, String name, long accountId, Object obj) {
        return writeObject(getUserDir(context, accountId), name, obj);
    }

    public static boolean saveObject(Context context, String name, long accountId, Object obj) { return writeObject(context, name, accountId, obj); }
    public static boolean writeUserObject(Context context, String name, long accountId, Object obj) { return writeObject(context, name, accountId, obj); }
    public static boolean writeCache(Context context, String name, long accountId, Object obj) { return writeObject(context, name, accountId, obj); }
    public static boolean writeUserCache(Context context, String name, long accountId, Object obj) { return writeObject(context, name, accountId, obj); }

    /** The object stored at path, or null when there is none or it cannot be read. */
    public static Object readObject(String path) {
        // An empty path, a missing file, a stream that cannot be read and a class that no longer
        // matches all give null, which looks the same as a stored null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static Object readObject(Context context, String name, long accountId) {
        // getUserDir ends with a separator, so plain concatenation gives the same path that
        // writeObject used.
        return readObject(getUserDir(context, accountId) + name);
    }

    public static Object readUserObject(Context context, String name, long accountId) {
        return readObject(context, name, accountId);
    }

    // ---------- download and copy ----------

    /** Saves url to path; the number of bytes written, or -1 on failure. */
    public static int download(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting gives up after 15 s, and each read gives up after 30 s without data; both
            // raise exceptions and so return -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any 2xx status is accepted: 200 / 100 is 2, while a 304 (3) or a 404 (4) returns -1
            // without creating the file at path.
            if (conn.getResponseCode() / 100 != 2) {
                return -1;
            }
            // writeStream takes over the response stream and closes it; the result is the number
            // of bytes saved.
            return (int) writeStream(conn.getInputStream(), new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early -1 for a status outside 2xx.
                conn.disconnect();
            }
        }
    }

    public static int downloadFile(String url, String path) {
        return download(url, path);
    }

    /** Copies src to dst (replacing it when overwrite); bytes copied, or -1. */
    public static int copyFile(File src, File dst, boolean overwrite) {
        if (src == null || dst == null || !src.exists()) {
            return -1;
        }
        // With overwrite false, an existing dst is left alone and reported as -1, the same value
        // as a missing src.
        if (dst.exists() && !overwrite) {
            return -1;
        }
        try {
            // The input stream goes to writeStream, which closes it even when the copy fails.
            return (int) writeStream(new FileInputStream(src), dst);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int copy(File src, File dst, boolean overwrite) {
        return copyFile(src, dst, overwrite);
    }

    /** src may be a local path or an http(s) url, which is downloaded. */
    public static int copyFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return -1;
        }
        // An http(s) source goes through download, so the same timeouts and the same -1 convention
        // apply.
        if (ImageUrlUtil.isHttpUrl(src)) {
            return download(src, dst);
        }
        // A local source always overwrites dst, unlike the File form, where the caller chooses.
        return copyFile(new File(ImageUrlUtil.toLocalPath(src)), new File(dst), true);
    }

    public static int copyFileByPath(String src, String dst) {
        return copyFile(src, dst);
    }

    private static long writeStream(InputStream in, File dst) throws Exception {
        // Missing parent directories are created, so a target inside a directory that does not
        // exist yet can still be written.
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dst);
        long total = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the 8 KB buffer keeps
            // memory use the same whatever the file size.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
            }
            out.flush();
        } finally {
            // Both streams are closed here, including the input the caller passed in, so callers
            // must not use that stream again.
            closeQuietly(in);
            closeQuietly(out);
        }
        return total;
    }

    // ---------- directories ----------

    /** Creates dir and, when deleteExisting, removes an old dir/fileName; returns dir. */
    public static String ensureDir(String dir, String fileName, boolean deleteExisting) {
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        // Only the named file is removed; anything else in dir stays.
        if (deleteExisting && !TextUtils.isEmpty(fileName)) {
            File old = new File(d, fileName);
            if (old.exists()) {
                old.delete();
            }
        }
        // The returned path has no trailing separator, unlike getUserDir's result.
        return d.getPath();
    }

    /** Deletes what the directory holds and keeps the directory. */
    public static void clearDirectory(File dir) {
        // A null argument, a missing directory or a plain file is ignored.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries; the delete below then removes the empty directory itself.
                clearDirectory(f);
            }
            f.delete();
        }
    }

    public static void clearDirectory(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            clearDirectory(new File(dir));
        }
    }

    public static void deleteDirectory(File dir) {
        // Emptied first for the same reason: delete only removes an empty directory.
        clearDirectory(dir);
        if (dir != null) {
            dir.delete();
        }
    }

    public static void deleteDirectory(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            deleteDirectory(new File(dir));
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        // false for a missing file as well as for a failed delete, so the result cannot tell the
        // two apart.
        return f.exists() && f.delete();
    }

    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
        // The external cache dir is null when shared storage is unavailable; then only the
        // internal cache is cleared.
        if (context.getExternalCacheDir() != null) {
            clearDirectory(context.getExternalCacheDir());
        }
    }

    // ---------- file kinds ----------

    /** The extension without the dot, lower case; "" when there is none. */
    public static String getFileExtension(String path) {
        return StringUtil.getFileType(path);
    }

    public static String getFileSuffix(String path) {
        return StringUtil.getFileType(path);
    }

    public static boolean isGifFile(String path, String mimeType) {
        // A given MIME type decides on its own and the path is not looked at: "image/GIF" is true,
        // and "image/png" is false even for a .gif path.
        if (mimeType != null) {
            return mimeType.toLowerCase().contains("gif");
        }
        return "gif".equals(getFileExtension(path));
    }

    public static boolean isVideoFile(String path, String mimeType) {
        if (mimeType != null) {
            return mimeType.toLowerCase().startsWith("video");
        }
        String ext = getFileExtension(path);
        return ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov") || ext.equals("avi")
                || ext.equals("mkv") || ext.equals("webm") || ext.equals("m4v");
    }

    /** A file on this device (not an http url) that exists. */
    public static boolean isLocalFile(String path, String mimeType) {
        // A remote url never counts as local, even if a file of that name exists.
        if (TextUtils.isEmpty(path) || ImageUrlUtil.isHttpUrl(path)) {
            return false;
        }
        return new File(ImageUrlUtil.toLocalPath(path)).exists();
    }

    /** Fills outSize with width and height of the image at path; false when it is no image. */
    public static boolean getImageSize(String path, int[] outSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so no pixel memory is allocated; a file that
        // cannot be decoded leaves the sizes non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        // An outSize shorter than two is not written, and only the boolean carries the result.
        if (outSize != null && outSize.length >= 2) {
            outSize[0] = options.outWidth;
            outSize[1] = options.outHeight;
        }
        return true;
    }

    /** An image more than three times as tall as wide; its size goes into outSize. */
    public static boolean isLongImage(String path, int[] outSize) {
        // The caller's array is used when it is big enough, so the caller receives the size too;
        // otherwise a scratch array is used.
        int[] size = outSize != null && outSize.length >= 2 ? outSize : new int[2];
        if (!getImageSize(path, size)) {
            return false;
        }
        // The height must be strictly greater than three widths: 1000x3001 is long, 1000x3000 is
        // not.
        return size[1] > size[0] * 3;
    }

    // ---------- readers and writers ----------

    public static byte[] readBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file ends up in one array, so memory use grows with the file size.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readAssetText(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            // Read as UTF-8 line by line; readLine drops \n, \r and \r\n endings, so "a\r\nb\n"
            // comes back as "a\nb".
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is "", which cannot be told apart from an empty asset.
            return "";
        } finally {
            closeQuietly(reader);
        }
    }

    public static String readAssetsText(Context context, String fileName) {
        return readAssetText(context, fileName);
    }

    /** Saves bitmap as a JPEG in the app's picture folder; returns its path, or "" on failure. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files dir is used instead.
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Compressed as JPEG at quality 90 into the new file, which is named from the current
            // time in milliseconds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(out);
        }
    }

    /** A file path for a file:// or media content:// uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Any other uri is asked for the MediaStore DATA column; an empty result or a provider
            // that rejects the query gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return with a found row.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Close errors are swallowed, so cleanup in a finally block never replaces the method's real
     * result or exception.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
