/*
 * Static helpers over java.io.File for file names, existence checks and deletion.
 */
package com.normero.teacher.utils;

import java.io.File;

/**
 * 本地文件的查询与删除
 */
public class FileUtil {

	/** 路径中的文件名，如 /a/b/c.jpg 得 c.jpg */
	public static String getFileName(String filePath) {
		if (filePath == null) {
			return "";
		}
		// With no separator, lastIndexOf gives -1 and the whole string is returned. A trailing
		// separator gives an empty name.
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}

	public static boolean deleteFileWithPath(String filePath) {
		File file = new File(filePath);
		return file.isFile() && file.delete();
	}

	/** 删除文件夹中的所有内容，保留文件夹本身 */
	public static void clearFileWithPath(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Directories are emptied first because File.delete fails on a non-empty directory.
			if (file.isDirectory()) {
				clearFileWithPath(file.getPath());
			}
			file.delete();
		}
	}

	public static boolean checkFilePathExists(String filePath) {
		return filePath != null && new File(filePath).exists();
	}
}
