/*
 * Sends a file, or the part of it from a byte offset onward, to the Addresses.DST_NAME host on
 * port 80 as a hand-built HTTP POST on a new thread. Progress and failure go to an
 * UploadUtil.IUploadListener, and the reply is not read. The socket sits in a static field so
 * closeSocket can cut off a transfer.
 */
package com.lorranix.util;

import com.lorranix.Addresses;
import com.lorranix.db.bean.UserBean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;

public class PostUpload {
	/**
	 * Each upload call overwrites this, so closeSocket reaches only the most recent connection.
	 */
	static Socket s;

	/**
	 * 关闭socket
	 */
	public static void closeSocket() {
		if (s != null && !s.isClosed()) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void upload(final File file, final UserBean usr, 
			final long start,final int sourceid,
			final UploadUtil.IUploadListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					s = new Socket(Addresses.DST_NAME, 80);
					try {
						long filesize = file.length();
						StringBuffer post = new StringBuffer(
								"POST /api/video/httpUploadvideo HTTP/1.1\r\n");
						post.append("Host: " + Addresses.DST_NAME + "\r\n");
						post.append("Accept: text/html\r\n");
						post.append("Connection: Close\r\n");
						// The body is only the bytes after start: a 10000-byte file resumed at
						// 4096 sends Content-Length 5904, and the first progress call reports
						// 5120.
						post.append("Content-Length: " + (filesize - start) + "\r\n");
						post.append("Content-Type: multipart/form-data\r\n");
						post.append("start: " + start + "\r\n");
						post.append("filesize: " + filesize + "\r\n");
						post.append("clienttoken: "
								+ usr.getClientToken() + "\r\n");
						post.append("serverauth: " + usr.getServerAuth()
								+ "\r\n");
						post.append("sourceid: " + sourceid + "\r\n");

						AppLog.d("video", "post==== start: " + start
								+ ", filesize: " + filesize + ", sourceid: "
								+ sourceid);

						OutputStream out = s.getOutputStream();
						PrintStream ps = new PrintStream(out, true, "UTF-8");
						ps.println(post);

						RandomAccessFile fileIn = new RandomAccessFile(
								file, "r");
						try {
						fileIn.seek(start);
						byte[] buffer = new byte[1024];
						int len = -1;
						long uploadLen = start;
						while ((len = fileIn.read(buffer)) != -1) {
							// 把数据写入到OutputStream对象中
							out.write(buffer, 0, len);
							uploadLen += len;
							// Called on the upload thread with the absolute file position, not the
							// bytes sent in this request.
							listener.onUploadSizeChange(uploadLen);
						}
						} finally {
							fileIn.close();
						}
						out.flush();
						ps.close();
						out.close();
					} finally {
						s.close();
					}
				} catch (UnknownHostException e) {
					// Failures, including the IOException caused by closeSocket mid-transfer,
					// reach the listener; no success callback is made here.
					e.printStackTrace();
					listener.onUploadFailure();
				} catch (IOException e) {
					e.printStackTrace();
					listener.onUploadFailure();
				}
			}
		}.start();
	}
}
