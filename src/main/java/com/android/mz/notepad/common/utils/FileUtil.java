/*
 * Copies and deletes files on disk. copy delegates to the channel variant, which moves the whole
 * source in one transferFrom call; the other copy variant loops through a 2 MB direct buffer
 * instead. delFolder removes a directory tree depth-first.
 */
package com.android.mz.notepad.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

	public static void copy(File inFile, File outFile) throws IOException {
		fileChannelCopy(inFile, outFile);
	}

	public static void delFolder(File folderPath) {
		if (folderPath.isDirectory()) {
			File[] fs = folderPath.listFiles();
			// Each child directory is emptied by the recursive call before its own delete, because
			// File.delete does not remove a directory that still has entries.
			for (File f : fs) {
				if (f.isDirectory())
					delFolder(f);
				f.delete();
			}
		}

		// The folder itself goes last, once its children are gone; a plain file passed in is
		// deleted directly.
		folderPath.delete();
	}

	public static void FileChannelCopy(File in, File out) throws IOException {

		FileInputStream fin = new FileInputStream(in);
		FileOutputStream fout = new FileOutputStream(out);

		FileChannel inc = fin.getChannel();
		FileChannel outc = fout.getChannel();

		int bufferLen = 1024 * 1024 * 2;
		ByteBuffer bb = ByteBuffer.allocateDirect(bufferLen);

		while (inc.read(bb) != -1) {
			// flip limits the buffer to the bytes just read so write sends only those, and clear
			// resets it for the next read.
			bb.flip();
			outc.write(bb);
			bb.clear();
		}
		fin.close();
		fout.flush();
		fout.close();
	}

	public static void fileChannelCopy(File inF, File outF) throws IOException {

		FileInputStream fin = new FileInputStream(inF);

		FileOutputStream fout = new FileOutputStream(outF);

		FileChannel inc = fin.getChannel();
		FileChannel outc = fout.getChannel();

		// Transfers inc.size() bytes starting at position 0 of the destination, so an existing
		// outF is overwritten from its start.
		outc.transferFrom(inc, 0, inc.size());

		fin.close();
		inc.close();
		fout.flush();
		fout.close();
		outc.close();
	}

}
