package com.callerix.cloudclassroom_dlyxx.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 解压到压缩包所在的文件夹
	 */
	public static void unZip(String zipPath) throws IOException {
		File dir = new File(zipPath).getParentFile();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
				os.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
