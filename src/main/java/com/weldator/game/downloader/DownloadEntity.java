package com.weldator.game.downloader;

/**
 * One APK download of the update check. Status: 104 downloading, 108 done, 106 failed.
 */
public class DownloadEntity {
	public static final int STATUS_DOWNLOADING = 104;
	public static final int STATUS_FAILED = 106;
	public static final int STATUS_DONE = 108;

	public String url;
	public String packagename;
	public String version;
	public String info;
	public boolean mustUpdate;
	public DownloadListener listener;

	private int downloadStatus;
	private int totalSize;
	private int downloadedSize;

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getVersion() {
		return version;
	}

	void setStatus(int status, int total, int downloaded) {
		downloadStatus = status;
		totalSize = total;
		downloadedSize = downloaded;
		if (listener != null) {
			listener.onDownloadedStatusChange(this);
		}
	}
}
