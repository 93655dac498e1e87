/*
 * Describes one download for AsyncHttpClient: the target file, whether data goes first to a .tmp
 * sibling, a resume offset and a stop flag. Its callbacks are empty for subclasses to override.
 * The byte[] success callback decodes the path and forwards it to the String one.
 */
package com.normero.teacher.download.http;

import java.io.File;

/**
 * 把下载内容写到目标文件；回调都在主线程
 */
public class FileHttpResponseHandler {
	private final File file;
	private final boolean useTempFile;
	/**
	 * This is volatile because the download loop reads it on a pool thread while another thread
	 * may set it.
	 */
	private volatile boolean interrupt;
	private long previousFileSize;

	public FileHttpResponseHandler(String filePath) {
		this(filePath, false);
	}

	/**
	 * @param useTempFile 先写到 .tmp 文件，完成后再改名为目标文件
	 */
	public FileHttpResponseHandler(String filePath, boolean useTempFile) {
		this.file = new File(filePath);
		this.useTempFile = useTempFile;
	}

	public File getFile() {
		return file;
	}

	/** 下载时写入的文件 */
	public File getTempFile() {
		// A new File is built on each call, e.g. /sdcard/a.apk gives /sdcard/a.apk.tmp.
		return useTempFile ? new File(file.getAbsolutePath() + ".tmp") : file;
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	/** 已下载的字节数，下载从这里续传 */
	public long getPreviousFileSize() {
		return previousFileSize;
	}

	public void setPreviousFileSize(long previousFileSize) {
		this.previousFileSize = previousFileSize;
	}

	public void onStart() {
	}

	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	/** 下载完成，参数为目标文件路径的字节 */
	public void onSuccess(byte[] binaryData) {
		onSuccess(new String(binaryData));
	}

	/** 下载完成，参数为目标文件路径 */
	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}
}
