package app.filedesc;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件与文件夹描述抽象器。
 * 可径行使用DefaultFileDescriber默认实现，
 * 也可以通过实际App情况，做出相应的文件或文件夹描述。
 */
public abstract class FileDescriber {

	/**
	 * 描述文件或文件夹
	 * 
	 * @param context
	 *            Context
	 * @param file
	 *            file or folder object
	 * @param filter
	 *            file type filter while describing folder attributes
	 * @return description, or null if context or file is null
	 */
	public String describe(Context context, File file, FileFilter filter) {
		// Returns null before touching the file system when either argument is missing.
		if (context == null || file == null) {
			return null;
		}

		// Anything that is not a regular file, including a path that does not exist, takes the
		// folder branch.
		if (file.isFile()) {
			return describeFile(context, file);
		} else {
			// listFiles returns null when the path is not a readable directory. A null filter
			// keeps every entry.
			File[] files = file.listFiles(filter);
			return describeFolder(context, files);
		}
	}

	/**
	 * 描述文件夹，回调内容参考describe(Context context, File file,
	 * FileFilter filter)注释
	 */
	public abstract String describeFolder(Context context, File[] files);

	/**
	 * 描述文件，回调内容参考describe(Context context, File file, FileFilter filter)注释
	 */
	public abstract String describeFile(Context context, File file);

}
