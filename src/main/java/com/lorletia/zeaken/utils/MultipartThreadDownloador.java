/*
 * Downloads one URL into a file with several threads at once. download first reads the length with
 * a HEAD request on a background thread, presizes the file, splits it into threadNum byte ranges
 * and starts a PartThread for each. Every part adds its bytes through addDownloaded and reports
 * itself through partFinished; both are synchronized on the downloader because all parts share the
 * counters. Progress and completion are posted to the handler, so they are handled on the
 * handler's thread.
 */
package com.lorletia.zeaken.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程分段下载一个文件。进度以 what=100、arg1=百分比发给 handler，下载完成发 what=3
 */
public class MultipartThreadDownloador {
	public static final int WHAT_PROGRESS = 100;
	public static final int WHAT_COMPLETE = 3;

	private Handler handler;
	private String url;
	private int threadNum;
	private File loadFile;
	private long fileSize;
	private long downloaded;
	private int finishedThreads;
	private int lastPercent = -1;

	public MultipartThreadDownloador(Handler handler, String url, int threadNum,
			String dir, String fileName) {
		this.handler = handler;
		this.url = url;
		this.threadNum = threadNum;
		this.loadFile = new File(dir, fileName);
	}

	public File getLoadFile() {
		return loadFile;
	}

	/**
	 * 在后台线程取文件长度，再分 threadNum 段同时下载
	 */
	public void download() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(20000);
					fileSize = conn.getContentLength();
					conn.disconnect();
					// An unknown or zero length (getContentLength gives -1 when it is absent) ends
					// the download without any message to the handler.
					if (fileSize <= 0) {
						return;
					}
					RandomAccessFile raf = new RandomAccessFile(loadFile, "rw");
					// Presizing lets every part seek to its own offset and write there
					// independently.
					raf.setLength(fileSize);
					raf.close();
					// Rounds up so the parts cover the whole file. Example: 10 bytes and 3 threads
					// give block 4 and ranges 0-3, 4-7, 8-9.
					long block = (fileSize + threadNum - 1) / threadNum;
					for (int i = 0; i < threadNum; i++) {
						long start = i * block;
						long end = Math.min(start + block, fileSize) - 1;
						// With more threads than bytes, e.g. 2 bytes and 3 threads, the third
						// range starts at 2 and ends at 1; it is counted as finished at once so
						// the count still reaches threadNum.
						if (start > end) {
							partFinished();
							continue;
						}
						new PartThread(start, end).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private synchronized void addDownloaded(int len) {
		downloaded += len;
		int percent = (int) (downloaded * 100 / fileSize);
		// A message goes out only when the whole percent changes, so there are at most 101
		// progress messages.
		if (percent != lastPercent) {
			lastPercent = percent;
			Message msg = handler.obtainMessage(WHAT_PROGRESS);
			msg.arg1 = percent;
			handler.sendMessage(msg);
		}
	}

	private synchronized void partFinished() {
		finishedThreads++;
		// WHAT_COMPLETE goes out once, when the last of threadNum parts reports.
		if (finishedThreads == threadNum) {
			handler.sendEmptyMessage(WHAT_COMPLETE);
		}
	}

	/**
	 * 下载 start 到 end(含)这一段，写到文件的同一位置
	 */
	private class PartThread extends Thread {
		private long start;
		private long end;

		PartThread(long start, long end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				// The inclusive Range header asks for exactly this part; the loop writes whatever
				// bytes the stream gives, starting at start.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream is = conn.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(loadFile, "rw");
				raf.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					addDownloaded(len);
				}
				raf.close();
				is.close();
				conn.disconnect();
				// Reached only after the stream ends; a part that throws is never counted, so
				// WHAT_COMPLETE is not sent in that case.
				partFinished();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
