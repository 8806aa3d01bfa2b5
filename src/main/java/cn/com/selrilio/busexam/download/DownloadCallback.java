/*
 * Callback a downloader is handed to report percent done and to read a running flag.
 */
package cn.com.selrilio.busexam.download;

public interface DownloadCallback {
	public void onProgress(int percent);
	public boolean isRunning();
}
