package app.model;

import java.io.File;

/** A file or folder in the file picker, ordered by name (case-insensitive). */
public class FileItem implements Comparable<FileItem> {
    public File file;
    public boolean checked;

    public FileItem(File file) {
        this.file = file;
    }

    @Override
    public int compareTo(FileItem other) {
        String a = file == null ? "" : file.getName();
        String b = other == null || other.file == null ? "" : other.file.getName();
        return a.compareToIgnoreCase(b);
    }
}
