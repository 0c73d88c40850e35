/*
 * Extracts each entry of a zip archive into a target folder and creates the folder first when
 * needed. Any entry whose resolved path falls outside that folder is refused. File entries are
 * copied with Tool.copyStream, and the streams and the archive are closed in finally blocks.
 */
package com.lorranix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 压缩包工具
 */
public class ZipUtils {

	/**
	 * 把zipFile解压到folderPath目录下
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				String base = folder.getCanonicalPath() + File.separator;
				// Adding the separator to both sides stops a sibling folder such as out2 from
				// passing as inside out. An entry like ../x aborts the extraction with
				// ZipException, and entries already written stay on disk.
				if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
					throw new ZipException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are created here because a file entry can come without its
				// own directory entry.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					Tool.copyStream(in, os);
				} finally {
					in.close();
					os.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
