/*
 * Builds the app's storage paths. Fixed folders under the internal files directory and under
 * external storage are computed once when the class loads. Per-user folders read the user id on
 * every call. Several public names are aliases that return the same external root or user folder.
 */
package com.calnonia.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.account.BaseApplication;

import java.io.File;

public class StoragePaths {
	public static final String internalDir = BaseApplication.getInstance().getFilesDir()
			+ File.separator
			+ "brightnest";

	public static final String snapshotDir = getExternalDir()
			+ File.separator
			+ "明巢网页快照";

	public static final String shareDir = getExternalDir()
			+ File.separator
			+ "明巢分享";

	public static final String tempDir = getExternalDir()
			+ File.separator
			+ "Temp";

	@Deprecated
	public static String getDefaultUserDir(){
		return getUserDir("");
	}

	/**
	 * A null or empty name maps to OTHERS. For example, user 42 and VIDEO give
	 * <filesDir>/brightnest/YB/42/VIDEO.
	 */
	public static String getUserDir(String dirName) {
		if(TextUtils.isEmpty(dirName)){
			dirName = "OTHERS";
		}
		return internalYbDir
				+ File.separator
				+ BaseApplication.getInstance().getUserId()
				+ File.separator + dirName;
	}

	public static final String externalDir = getExternalDir();

	private static String getExternalDir(){
		// From API 31 the folder sits under the shared Pictures directory; on older releases it
		// sits at the root of external storage.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/brightnest";
		}else {
			return Environment.getExternalStorageDirectory()
					+ File.separator
					+ "brightnest";
		}
	}

	public static final String externalYbDir = externalDir + File.separator + "YB";

	public static final String internalYbDir = internalDir + File.separator + "YB";

	public static String getDefaultExternalYbDir(){
		return getExternalYbDir("");
	}

	/**
	 * Uses the same empty-name rule as getUserDir, but the folder is external and has no user id
	 * level.
	 */
	public static String getExternalYbDir(String dirName) {
		if(TextUtils.isEmpty(dirName)){
			dirName = "OTHERS";
		}
		return externalYbDir
				+ File.separator + dirName;
	}

	public static String getFilesDirPath() {
		// Concatenating with an empty string turns the File into its path text.
		return "" + BaseApplication.getInstance().getFilesDir();
	}

	/** The app's folder on external storage, under the names callers use. */
	public static final String rootPath = externalDir;
	public static final String EXTERNAL_DIR = externalDir;
	public static final String externalRootDir = externalDir;

	public static String getRootDir() {
		return externalDir;
	}

	/** The current user's folder of the given kind ("AUDIO", "VIDEO", "PICTURE" ...). */
	public static String getDir(String dirName) {
		return getUserDir(dirName);
	}

	public static String getDirPath(String dirName) {
		return getUserDir(dirName);
	}

	public static String getStorageDir(String dirName) {
		return getUserDir(dirName);
	}
}
