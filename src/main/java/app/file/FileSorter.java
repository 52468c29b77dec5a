/*
 * Reorders a list of file items in place, with folders first and regular files after, each group
 * sorted by FileItem's natural ordering.
 */
package app.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.FileItem;
import app.util.ListUtils;

/**
 * @Title: FileSorter
 * @Description: 文件排序 文件夹在前，文件在后，分别排序
 */

public class FileSorter
{
	public FileSorter()
	{
	}

	public void sortFiles(List<FileItem> files)
	{
		if (ListUtils.isEmpty(files)) {
			return;
		}

		ArrayList<FileItem> orignfiles = new ArrayList<>();
		ArrayList<FileItem> orignfolds = new ArrayList<>();
		int size = files.size();

		for (int i = 0; i < size; i++) {
			FileItem item = files.get(i);

			// Null items and items without a File are dropped, because the list is cleared and
			// rebuilt only from the two groups.
			if (item == null) {
				continue;
			}

			File file = item.file;
			if (file == null) {
				continue;
			}

			// Any path that is not a regular file, including one that no longer exists, is grouped
			// with the folders.
			if (file.isFile()) { // 文件
				orignfiles.add(item);
			} else {
				orignfolds.add(item);
			}
		}

		Collections.sort(orignfiles);
		Collections.sort(orignfolds);

		files.clear();
		files.addAll(orignfolds);// 文件夹放在前面
		files.addAll(orignfiles);
	}
}
