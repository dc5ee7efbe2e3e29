/*
 * Zips files and folders into one archive and extracts an archive into a folder, streaming through
 * 8 KB buffers. Folders are walked recursively, and each file is stored under its path from the
 * listed item. Example: folder a holding b.txt becomes entry a/b.txt, while an empty folder gives
 * no entry. Extraction rebuilds the entry paths under the target folder and overwrites existing
 * files.
 */
package com.android.mznote.tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压笔记目录
 */
public class ZipUtils {
	private static final int BUFF_SIZE = 8 * 1024;

	/**
	 * 压缩文件列表(子目录递归)到zipFile, 条目名相对于列表所在目录
	 */
	public static boolean zipFiles(File[] resFileList, File zipFile, String comment) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
		try {
			for (File resFile : resFileList) {
				zipFile(resFile, zipout, "");
			}
			// The comment is set before close, because close writes the archive's central
			// directory, which holds it.
			zipout.setComment(comment);
		} finally {
			// The output is closed even when a file fails, and the exception then propagates.
			zipout.close();
		}
		// Success returns true; failures surface as IOException, never as false.
		return true;
	}

	private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws IOException {
		String name = rootpath + resFile.getName();
		if (resFile.isDirectory()) {
			for (File file : resFile.listFiles()) {
				// The prefix grows by one folder name per level, so entry names keep the relative
				// path with "/" as separator.
				zipFile(file, zipout, name + "/");
			}
			return;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
		try {
			// Only files get entries, so the archive lists files alone, each under its full
			// relative name.
			zipout.putNextEntry(new ZipEntry(name));
			copy(in, zipout);
			zipout.closeEntry();
		} finally {
			in.close();
		}
	}

	/**
	 * 解压zipFile的全部条目到folderPath, 目录不存在时创建
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		desDir.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				// Parent folders are created even when no directory entry precedes the file, as is
				// the case in archives written by zipFiles.
				desFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				try {
					copy(in, out);
				} finally {
					// Both streams are closed per entry, so a failure on one file does not leave
					// handles open while the exception propagates.
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		int realLength;
		// Copies until read returns -1 at end of stream, writing only the bytes actually read on
		// each pass.
		while ((realLength = in.read(buffer)) > 0) {
			out.write(buffer, 0, realLength);
		}
	}
}
