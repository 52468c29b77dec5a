/*
 * Gives the file picker its subtitle text. A folder shows how many entries its listing holds, and
 * a file shows a kind label that kindOf picks from the name's extension alone, never from the
 * file's content.
 */
package app.filetype;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Describes files by their kind (picture, video, audio, document, package, other) and folders by
 * how many files they hold.
 */
public class FileDescriber extends app.filedesc.FileDescriber {

    @Override
    public String describeFolder(Context context, File[] files) {
        // Counts every entry of the array, files and subfolders alike; a null listing counts as
        // zero.
        return (files == null ? 0 : files.length) + "项";
    }

    @Override
    public String describeFile(Context context, File file) {
        return kindOf(file.getName());
    }

    /** The kind of a file, by its extension. */
    public static String kindOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Only the text after the last dot counts, lowercased with the root locale, so "Photo.JPG"
        // gives "jpg" and "a.tar.gz" gives "gz". A name with no dot, or one ending in a dot, gives
        // "", which falls to the default label.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "webp":
            case "bmp":
                return "图片";
            case "mp4":
            case "3gp":
            case "mov":
            case "avi":
            case "mkv":
                return "视频";
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
            case "m4a":
                return "音频";
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "txt":
                return "文档";
            case "zip":
            case "rar":
            case "7z":
            case "apk":
                return "压缩包";
            default:
                return "其他文件";
        }
    }
}
