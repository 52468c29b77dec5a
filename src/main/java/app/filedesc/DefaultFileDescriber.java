/*
 * Describes a folder as the count of its listed entries followed by a localized item label, and a
 * file as its byte length scaled to B, KB, MB, GB or TB in steps of 1024.
 */
package app.filedesc;

import android.content.Context;

import com.calnonia.ismpbc.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 默认文件与文件夹描述器。
 */
public class DefaultFileDescriber extends FileDescriber {

	/**
	 * The pattern always prints two decimals, so 1536 bytes becomes 1.5 and is shown as 1.50KB.
	 */
	private DecimalFormat formatter = new DecimalFormat("#.00");

	@Override
	public String describeFolder(Context context, File[] files) {
		// A null array, which listFiles returns when the path cannot be listed, counts as zero
		// entries.
		return (files == null ? 0 : files.length) + " " + context.getResources().getString(R.string.dfileselector_folder_item);
	}

	@Override
	public String describeFile(Context context, File file) {
		long size = file.length();
		String result = null;
		if (size < 1024) {
			result = String.valueOf(size) + "B";
		} else if (size < 1024 * 1024) {
			result = formatter.format(((double) size) / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			result = formatter.format(((double) size) / (1024 * 1024)) + "MB";
		} else if (size < 1024L * 1024L * 1024L * 1024L) {
			result = formatter.format(((double) size) / (1024 * 1024 * 1024))
					+ "GB";
		} else {
			// The divisor is built from long factors because 1024 to the fourth power does not fit
			// in an int.
			result = formatter.format(((double) size)
					/ (1024L * 1024L * 1024L * 1024L))
					+ "TB";
		}

		return result;
	}

}
