/*
 * Called on every DownloadEntity status change with a snapshot copy of the entity.
 */
package com.weldator.game.downloader;

public interface DownloadListener {
	void onDownloadedStatusChange(DownloadEntity entity);
}
