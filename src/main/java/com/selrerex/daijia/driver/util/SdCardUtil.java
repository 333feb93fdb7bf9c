/*
 * Reads, writes and deletes one named text file in the app's external files directory, falling
 * back to internal files storage when external storage is unavailable. Text is UTF-8 both ways,
 * and I/O failures come back as return values rather than exceptions.
 */
package com.selrerex.daijia.driver.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读写程序文件目录 (有存储卡时为存储卡上的程序目录) 下的一个文本文件.
 */
public class SdCardUtil {
	private final File file;

	/**
	 * @param context
	 * @param name 文件名
	 */
	public SdCardUtil(Context context, String name) {
		// Resolved once here, so storage mounted or removed later does not change the file this
		// instance uses.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		file = new File(dir, name);
	}

	/**
	 * 写入文件 (覆盖原内容)
	 * @return 提示信息
	 */
	public String write(String content) {
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// Opening the stream truncates the file, so the old content is gone even if the write
			// below then fails.
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			return "保存成功";
		} catch (IOException e) {
			e.printStackTrace();
			return "保存失败";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取文件
	 * @return 文件内容, 文件不存在或读取失败时返回null
	 */
	public String read() {
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
			}
			// All bytes are collected before decoding, so a multi-byte character split across two
			// buffer reads still decodes correctly.
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除文件
	 */
	public void deleteFile() {
		if (file.exists()) {
			file.delete();
		}
	}
}
