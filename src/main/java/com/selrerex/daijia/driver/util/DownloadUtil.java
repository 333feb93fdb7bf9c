/*
 * Downloads a URL on a new background thread into a temporary file, then renames it to the name
 * taken from the URL path. Results go to the listener on that download thread, so callers must
 * post to the main thread before touching views. Files go to external download storage, falling
 * back to the cache dir and then to the JVM temp dir.
 */
package com.selrerex.daijia.driver.util;

import android.content.Context;
import android.os.Environment;

import com.selrerex.daijia.driver.activity.EasyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件 (安装包), 保存到程序的下载目录.
 */
public class DownloadUtil {

	public interface DownloadListener {
		/**
		 * 下载完成 (在下载线程回调)
		 */
		void success(File file);

		/**
		 * 下载失败 (在下载线程回调)
		 */
		void error(String msg);
	}

	public void download(final String url, final DownloadListener listener) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				File temp = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.error("下载失败,服务器返回" + conn.getResponseCode());
						return;
					}
					File dir = getDownloadDir();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, getFileName(url));
					// Writing to a .tmp file first means a partial download never replaces an
					// existing file of the final name.
					temp = new File(dir, file.getName() + ".tmp");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
						in.close();
					}
					// The old file is removed before the rename, since File.renameTo may fail when
					// the target already exists.
					if (file.exists()) {
						file.delete();
					}
					if (!temp.renameTo(file)) {
						listener.error("下载失败,无法保存文件");
						return;
					}
					listener.success(file);
				} catch (Exception e) {
					e.printStackTrace();
					if (temp != null) {
						temp.delete();
					}
					listener.error("下载失败,请检查网络");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static File getDownloadDir() {
		Context context = EasyApplication.getInstance();
		if (context != null) {
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			return dir != null ? dir : context.getCacheDir();
		}
		return new File(System.getProperty("java.io.tmpdir"));
	}

	private static String getFileName(String url) {
		String name = url;
		int end = name.indexOf('?');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// Empty names and names pointing at the directory itself or its parent fall back to
		// update.apk; e.g. .../dir/app.apk?v=2 gives app.apk, and .../dir/ gives update.apk.
		return name.length() == 0 || name.equals(".") || name.equals("..") ? "update.apk" : name;
	}
}
