/*
 * Fetches a URL into saveDir plus tempFileName through FileCache, which writes the stream and is
 * handed the callback. The server's content length is compared with the size already on disk:
 * equal sizes skip the transfer, a different nonzero size is resumed with an HTTP Range request,
 * and zero starts from the beginning. The stream and connection are closed in the finally block on
 * every return path.
 */
package cn.com.selrilio.busexam.download;

import cn.com.selrilio.busexam.util.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
	// 返回值: 1 本地文件已完整, 0 下载成功, -1 下载失败;
	public int download(String url, String saveDir, String tempFileName, DownloadCallback callback) {	
		InputStream in = null;       
        HttpURLConnection urlConn = null;
        int webFileSize = 0;
		try  {
            FileCache fileCacher = new FileCache();     // 文件缓存处理类;

            urlConn = openConnection(url);
            if(urlConn == null)
            	return -1;
            // getContentLength connects the first connection and gives -1 when the server sends no
            // length.
            webFileSize = urlConn.getContentLength();   // 得到待下载文件的大小;
            long size = fileCacher.getSize(saveDir + tempFileName);    // 获取已下载到本地的文件大小;
            
            File localFile = null;
            if(webFileSize != size) {                       // 本地文件未下载完整;
            	if(size != 0) {   // 断点续传;
            		// A fresh connection is needed because request headers cannot be set once a
            		// connection has connected.
            		urlConn.disconnect();
            		
            		urlConn = openConnection(url);
            		// For example, size 400 gives "bytes=400-", the rest of the file.
            		String sProperty = "bytes=" + size +"-";//resume from last position
		            urlConn.setRequestProperty("Range", sProperty);
            		urlConn.connect();
            		// Any reply other than 206 is the whole file, so FileCache writes it from
            		// offset 0.
            		if(urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
            			size = 0; // 服务器不支持断点续传, 从头写入;
            		in = urlConn.getInputStream();               // 获取输入流;
            		localFile = fileCacher.save(saveDir, tempFileName, in, (int) size, webFileSize, callback);    // 将文件保存到本地;
            	} else { // 本地不存在，第一次创建video;
            		in = urlConn.getInputStream();
            		localFile = fileCacher.save(saveDir, tempFileName, in, (int) size, webFileSize, callback);
            	}
            }
            // size still holds the local size from before the transfer, so 1 means nothing was
            // fetched.
            if(webFileSize == size)
            	return 1;
            else if(localFile != null)
            	return 0;
            else
            	return -1;
        }catch (IOException e) {
	        e.printStackTrace();
	        return -1;
		} finally {
			try {
				if(in != null)
					in.close();
				if(urlConn != null)
					urlConn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null if the URL is malformed or the connection cannot be opened; download then
	 * returns -1. Nothing is connected yet.
	 */
	public  HttpURLConnection openConnection(String url) {
		HttpURLConnection urlConn = null;
		try {
			URL urlRef = new URL(url);                           // 获取URL对象;
			urlConn = (HttpURLConnection) urlRef.openConnection();     // 获取远程连接对象;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return urlConn;
	}
	
}
