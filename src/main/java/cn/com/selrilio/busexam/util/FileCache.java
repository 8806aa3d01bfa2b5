package cn.com.selrilio.busexam.util;

import android.os.Environment;

import cn.com.selrilio.busexam.download.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Files under the external storage root; paths given to it are relative to that root.
 */
public class FileCache {
	private static FileCache instance = null;

	public FileCache() {
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	public String getCachePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public boolean exists(File file) {
		return file.exists();
	}

	/**
	 * 0 when the file is absent.
	 */
	public long getSize(String relativePath) {
		return new File(getCachePath() + relativePath).length();
	}

	/**
	 * Writes the stream into dir/name from byte start on, reporting the percent of total. Returns
	 * null when writing fails or the callback stops running.
	 */
	public File save(String dir, String name, InputStream in, int start, int total,
			DownloadCallback callback) {
		File folder = new File(getCachePath() + dir);
		folder.mkdirs();
		File file = new File(folder, name);
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			out.seek(start);
			byte[] buf = new byte[8192];
			long done = start;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (!callback.isRunning()) {
					return null;
				}
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					callback.onProgress(percent);
				}
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
