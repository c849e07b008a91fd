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

	/**
	 * Tells the listener of a new status. It gets a copy, because it reads the status later on the
	 * UI thread, when this entity may have moved on.
	 */
	void setStatus(int status, int total, int downloaded) {
		downloadStatus = status;
		totalSize = total;
		downloadedSize = downloaded;
		DownloadEntity copy = new DownloadEntity();
		copy.url = url;
		copy.packagename = packagename;
		copy.version = version;
		copy.info = info;
		copy.mustUpdate = mustUpdate;
		copy.downloadStatus = status;
		copy.totalSize = total;
		copy.downloadedSize = downloaded;
		if (listener != null) {
			listener.onDownloadedStatusChange(copy);
		}
	}
}
