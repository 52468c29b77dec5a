package com.calnonia.util;

public class PathConfig {
	static String tempDir = "/temp";
	public static int pageSize=9;
	public static String getTempDir() {
		return tempDir;
	}
	public static void setPageSize(int pageSize) {
		 PathConfig.pageSize = pageSize;
	}

	/** Back to pickers of defaultPageSize pictures, once a screen that changed it closes. */
	public static void clear(int defaultPageSize) {
		pageSize = defaultPageSize;
	}
}
