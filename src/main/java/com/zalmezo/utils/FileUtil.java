/*
 * Static file helpers: an existence check, reading a whole file into bytes, writing bytes back to
 * a path, and classifying file names. getSuffix extracts an extension, getCategory maps it to a
 * FileCagegorys int code, and getCategoryName turns that code into a display label. getFileLength
 * formats a byte count for display. I/O failures return false or null rather than throwing, and
 * the methods share no state.
 */
package com.zalmezo.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
	/**
	 * Any exception while building or probing the File, such as the NullPointerException a null
	 * path causes, is reported as false.
	 */
	public static boolean fileExist(String path) {
		boolean isExist = false;
		try {
			File file = new File(path);
			isExist = file.exists();
		} catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Returns the whole file contents, or null for a null file or for any IOException while
	 * opening or reading it.
	 */
	public static byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 4);
			byte[] b = new byte[1024 * 4];
			int n;
			// read returns how many bytes it filled, so only the first n bytes of the 4 KB buffer
			// are copied each pass, and -1 marks the end of the file.
			while ((n = stream.read(b)) != -1) {
				out.write(b, 0, n);
			}
			stream.close();
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
			// everything written.
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Expects the extension without its dot, as getSuffix returns it. Matching is exact and
	 * case-sensitive, so "jpg" gives FILE_CATEGORY_PICTURE while "JPG" falls through to
	 * FILE_CATEGORY_OTHER.
	 */
	public static int getCategory(String suffix) {
		if (TextUtils.isEmpty(suffix)) {
			return FileCagegorys.FILE_CATEGORY_OTHER;
		} else if ("apk".equals(suffix)) {
			return FileCagegorys.FILE_CATEGORY_APK;
		} else if ("doc".equals(suffix) || "xls".equals(suffix) || "ppt".equals(suffix) || "pdf".equals(suffix) || "txt".equals(suffix)
				|| "docx".equals(suffix) || "xlsx".equals(suffix) || "pptx".equals(suffix)
				// 代码
				|| "java".equals(suffix) || "xml".equals(suffix) || "log".equals(suffix)) {
			return FileCagegorys.FILE_CATEGORY_DOCUMENT;
		} else if ("jpg".equals(suffix) || "png".equals(suffix) || "bmp".equals(suffix)
				|| "jpeg".equals(suffix) || "gif".equals(suffix)) {
			return FileCagegorys.FILE_CATEGORY_PICTURE;
		} else if (
		// 影音
		"avi".equals(suffix) || "mp4".equals(suffix) || "mpeg".equals(suffix) || "mov".equals(suffix) || "rm".equals(suffix)
				|| "rmvb".equals(suffix) || "mkv".equals(suffix) || "3gp".equals(suffix) || "mpg".equals(suffix) || "wmv".equals(suffix)
				// 音乐
				|| "mp3".equals(suffix) || "wma".equals(suffix) || "APE".equals(suffix) || "FLAC".equals(suffix) || "WAV".equals(suffix)
				|| "AAC".equals(suffix) || "m4r".equals(suffix) || "cwpk".equals(suffix)) {
			return FileCagegorys.FILE_CATEGORY_VIDEO_AUDIO;
		}
		return FileCagegorys.FILE_CATEGORY_OTHER;
	}

	/**
	 * getCategory never returns FILE_CATEGORY_FOLDER, and only getCategoryName names it.
	 */
	public static class FileCagegorys {
		public static final int FILE_CATEGORY_FOLDER = 0;
		public static final int FILE_CATEGORY_APK = 1;// 应用
		public static final int FILE_CATEGORY_DOCUMENT = 2;// 文档
		public static final int FILE_CATEGORY_PICTURE = 3;// 图片
		public static final int FILE_CATEGORY_VIDEO_AUDIO = 4;// 影音
		public static final int FILE_CATEGORY_OTHER = 5;// 其它
	}

	public static String getCategoryName(int category) {
		if (category == FileCagegorys.FILE_CATEGORY_APK) {
			return "应用";
		} else if (category == FileCagegorys.FILE_CATEGORY_DOCUMENT) {
			return "文档";
		} else if (category == FileCagegorys.FILE_CATEGORY_PICTURE) {
			return "图片";
		} else if (category == FileCagegorys.FILE_CATEGORY_VIDEO_AUDIO) {
			return "影音";
		} else if (category == FileCagegorys.FILE_CATEGORY_OTHER) {
			return "其它";
		} else if (category == FileCagegorys.FILE_CATEGORY_FOLDER) {
			return "文件夹";
		}
		// Values outside 0 to 5 fall through to this fallback label.
		return "未知";
	}

	/**
	 * Uses the largest unit not above the size and formats it with "#.00": 1536 becomes 1536/1024
	 * = 1.5 and prints as "1.50KB", while 512 stays "512B".
	 */
	public static String getFileLength(long length) {
		DecimalFormat m = new DecimalFormat("#.00");
		// 小于1k
		if (length < 1024) {
			return String.valueOf(length) + "B";
		}
		// 小于1M
		else if (length >= 1024 && length < Math.pow(1024, 2)) {
			return String.valueOf(m.format(((float) length) / 1024)) + "KB";
		}
		// 小于1G
		else if (length >= Math.pow(1024, 2) && length < Math.pow(1024, 3)) {
			return String.valueOf(m.format(length / Math.pow(1024, 2))) + "MB";
		}
		// 小于1T
		else if (length >= Math.pow(1024, 3) && length < Math.pow(1024, 4)) {
			return String.valueOf(m.format(length / Math.pow(1024, 3))) + "GB";
		}
		// 小于1P
		else if (length >= Math.pow(1024, 4) && length < Math.pow(1024, 5)) {
			return String.valueOf(m.format(length / Math.pow(1024, 4))) + "TB";
		}
		// Sizes of 1024^5 bytes or more match no branch and give an empty string.
		return "";

	}

	/**
	 * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives "". A name
	 * with no dot, or an empty name, also gives "".
	 */
	public static String getSuffix(String name) {
		String suffix = "";
		if (!TextUtils.isEmpty(name) && name.contains(".")) {
			suffix = name.substring(name.lastIndexOf(".") + 1);
		}
		return suffix;
	}

	/**
	 * byte转File
	 * 
	 * @return File, or null when the bytes could not be written
	 */
	public static File saveFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while opening or writing yields null instead of a partly written File.
			file = null;
		} finally {
			// Closing the buffered stream flushes its pending bytes, so a failure here may leave
			// the data unwritten, and the result is nulled too.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}
		}
		return file;
	}
}
