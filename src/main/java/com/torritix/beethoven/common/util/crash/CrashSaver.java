/*
 * Saves a throwable's stack trace, then each chained cause's trace, to a crash log under the log
 * storage path, but only when external storage exists. The file name is an MD5 of the trace with
 * bracketed text removed, so repeats of one crash share a file. Each save reads the repeat count
 * from that file's first line, deletes the file and writes a new snapshot with the count raised by
 * one.
 */
package com.torritix.beethoven.common.util.crash;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃信息记录器
 */
class CrashSaver {
	public static final void save(Context context, Throwable ex,
								  boolean uncaught) {
		if (StorageUtil.isExternalStorageExist()) {
			/**
			 * 【I】崩溃日志 obtain crash log string
			 */
			String info = "";
			Writer writer = null;
			PrintWriter printWriter = null;
			try {
				writer = new StringWriter();
				printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				Throwable cause = ex.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				info = writer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null)
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (printWriter != null)
					printWriter.close();
			}
			// 【I】

			/**
			 * 【II】根据去除参数后的info生成 关键字id keyid [维持关键字不变崩溃文档共用]
			 */
			final String keyid = MD5.getStringMD5(info.replaceAll("\\([^\\(]*\\)", "")); // 源串去除括号内变量的部分（函数跳转字串），防止因变量改变而导致关键字id变化的情况
			// The pattern drops each bracketed span, so "at a.B.run(B.java:42)" is hashed as "at
			// a.B.run". An empty id ends the save with nothing written.
			if (TextUtils.isEmpty(keyid)) return;
			// 【II】

			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String now = sdf.format(date);
			/**
			 * 写入文件
			 */

			BufferedWriter bw = null;
			try {
				File crashFile = new File(StorageUtil.getWritePath(keyid
						+ ".crashlog", StorageType.TYPE_LOG));
				File parent = crashFile.getParentFile();
				// Creates the log directory on first use.
				if (!parent.exists()) {
					parent.mkdirs();
				}

				int count = 1;
				if (crashFile.exists()) {
					/**
					 * 读取计数
					 */
					LineNumberReader reader = null;
					try {
						reader = new LineNumberReader(new FileReader(crashFile));
						String countLine = reader.readLine();
						// A first line of "count:3" gives a new count of 4. A missing or malformed
						// line, or an unparsable number, leaves the count at 1, either through the
						// catch or the skipped checks.
						if (countLine.startsWith("count")) {
							int index = countLine.indexOf(":");
							if (-1 != index) {
								String countText = countLine.substring(index + 1);
								if (countText != null) {
									count = Integer.parseInt(countText.trim()) + 1;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					/**
					 * 删除原文件
					 */
					crashFile.delete();
				}
				crashFile.createNewFile();
				// The file was just created empty, so append mode still leaves only this snapshot
				// in it. Counting only continues next time if the snapshot's first line has the
				// form count:N.
				bw = new BufferedWriter(new FileWriter(crashFile, true));

				bw.append(CrashSnapshot.snapshot(context, uncaught, now,
						info, count));
				bw.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
