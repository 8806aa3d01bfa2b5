package cn.com.selrilio.busexam.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;

import cn.com.selrilio.busexam.data.HistoryItem;

import java.io.File;

/**
 * Runs one item: a HistoryItem goes in, FileDownloader's Integer result comes out, and Integer
 * percentages are published as progress.
 */
public class DownloadTask extends AsyncTask implements DownloadCallback{
	public static String saveDir = "";
	public static final String baseDir = "51guo" + File.separatorChar;
	HistoryItem item;
	String tempFileName;
	String fileName;
	boolean running = false;
	DownloadHandler handler;

	public DownloadTask(DownloadHandler handler) {
		this.handler = handler;
	}

	/**
	 * Only the base folder under external storage is created here. The per-user subfolder is only
	 * recorded in saveDir, relative to the storage root.
	 */
	public static void prepareDir(int userId) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separatorChar+baseDir;
		File file = new File(dir);
		if(file.exists() == false) {
			file.mkdir();
		}
		// For example, userId 3 gives "51guo/3/".
		saveDir =  baseDir + userId + File.separatorChar;
	}
	
	// 开始下载;
	protected Integer download(HistoryItem... params) {
		running = true;
		item = params[0];
		int index = params[0].url.lastIndexOf('/');
		fileName = params[0].url.substring(index+1);
		// The pattern is a regex, so its dot matches any character; "a.mp4" becomes "a.temp".
		// A name it leaves unchanged gets ".temp" added, so the temp file is never the target.
		tempFileName = fileName.replaceAll(".mp4", ".temp");
		if(tempFileName.equals(fileName))
			tempFileName += ".temp";
        if(handler != null)
        	handler.obtainMessage(DownloadHandler.DOWNLOAD_START, 0, 0, item).sendToTarget();
		FileDownloader filedownloader = new FileDownloader();
		return filedownloader.download(params[0].url, saveDir, tempFileName, this);
	}
	
	// 是否处于下载状态;
	@Override
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * The handler is cleared first, so a cancelled task sends no further progress or result
	 * messages.
	 */
	public void cancelDownload() {
		this.item = null;
		this.handler = null;
		if(!isCancelled())
			super.cancel(true);
	}

	protected void finish(Integer result) {
		running = false;
		boolean rename = false;
	    // Both 1 (local file already complete) and 0 (freshly downloaded) count as success. A
	    // result of -1 sends no message; it releases the current item so the next enqueue starts.
	    if(result == 0 || result == 1) { // 下载成功;
	    	File src = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separatorChar+saveDir+tempFileName);
	    	File dst = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separatorChar+saveDir+fileName);
        	if (src.exists()) {
        		if(dst.exists())
        			dst.delete();
        		rename = src.renameTo(dst);
        		// A second try after deleting the target, in case it appeared between the first
        		// delete and the rename.
        		if(rename == false && dst.exists()) {
        			dst.delete();
        			rename = src.renameTo(dst);
        		}
        	}
        	if(handler != null) {
		    	handler.obtainMessage(DownloadHandler.DOWNLOAD_PROGRESS, 100, 0, item).sendToTarget();
		    	if(rename == false) {
		    		src.delete();
		    		dst.delete();
		    		Message msg = handler.obtainMessage(DownloadHandler.DOWNLOAD_MISC, item);
		    		// Delayed 200 ms so the final 100% progress message is handled first.
		    		handler.sendMessageDelayed(msg, 200);
		    	} else {
		    		Message msg = handler.obtainMessage(DownloadHandler.DOWNLOAD_FINISHED, item);
		    		handler.sendMessageDelayed(msg, 200);
		    	}
        	}
	    } else if(handler != null) { // 下载失败;
	    	handler.manager.stopCurrent();
	    }
	}

	protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if(handler != null)
            	handler.obtainMessage(DownloadHandler.DOWNLOAD_PROGRESS, values[0], 0, item).sendToTarget();
	}

	@Override
	public void onProgress(int percent) {
    	publishProgress(new Integer[]{percent});
	}

	@Override
	protected Object doInBackground(Object... params) {
		return download((HistoryItem) params[0]);
	}

	@Override
	protected void onCancelled() {
		running = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		finish((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		reportProgress((Integer[]) values);
	}
}
