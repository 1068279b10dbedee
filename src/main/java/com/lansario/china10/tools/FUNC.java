/*
 * Blocking HTTP and file helpers that load each whole body into memory through readAll, which
 * closes the stream it reads. getByUrl decodes the response as UTF-8 and returns null on any I/O
 * error. downloadImg writes to a ".tmp" file next to the target and then renames it, so a partly
 * downloaded file never sits at the target path. Connections time out after 10 seconds for
 * connecting and 30 seconds for reading.
 */
package com.lansario.china10.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络与文件读写
 */
public class FUNC {

	//读取网页内容,失败时返回 null
	public static String getByUrl(String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				// HttpURLConnection throws IOException from getInputStream for status 400 or
				// above, so error pages also give null.
				return new String(readAll(conn.getInputStream()), "UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	//读取文件内容,失败时返回空字符串
	public static String readFile(File file) {
		try {
			// A missing or unreadable file gives "", the same result as an empty file.
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	//把链接返回的内容保存到指定路径,成功返回 true
	public static boolean downloadImg(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			HttpURLConnection conn = open(url);
			try {
				// The result of mkdirs is ignored; if the folder cannot be made, the
				// FileOutputStream call throws and the catch below deletes the temporary file.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(tmp);
				try {
					out.write(readAll(conn.getInputStream()));
				} finally {
					out.close();
				}
			} finally {
				conn.disconnect();
			}
			// Only a successful rename counts as success; its false result is returned as it is.
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
