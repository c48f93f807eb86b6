/*
 * Extracts a zip archive into a folder entry by entry, making folders as needed and copying each
 * file through an 8 KB buffer. Each file's pair of streams and the archive itself are closed even
 * when a read or write throws, and the IOException then reaches the caller.
 */
package com.ralbetro.mobiletool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipToFile {
	/**
	 * Unpacks every entry of the zip into folder, keeping the entries' paths.
	 */
	public static void upZipFile(String zipPath, String folder) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry may come before its folder's entry, or have no folder entry at all, so
				// the parent is made for every file. An existing file at the path is overwritten.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1)
						out.write(buffer, 0, count);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
