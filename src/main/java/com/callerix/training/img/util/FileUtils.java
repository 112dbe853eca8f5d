/*
 * Makes a compressed copy of a picture at a chosen path and deletes files by path. compressFile
 * lets ImageScal.scal write a scaled temporary file, copies its bytes to newPath in 8 KB blocks,
 * then deletes the temporary file, so only the copy remains.
 */
package com.callerix.training.img.util;

import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.training.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件：压缩到指定位置、删除
 */
public class FileUtils {

	/**
	 * 按上传图片的规格压缩（ImageScal.scal），写到 newPath
	 */
	public static File compressFile(String oldpath, String newPath) {
		File temp = ImageScal.scal(oldpath, MyApp.getAppContext());
		File newFile = new File(newPath);
		try {
			InputStream in = new FileInputStream(temp);
			OutputStream out = new FileOutputStream(newFile);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream; n can be smaller than the buffer, so only the
			// first n bytes of each block are written.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp.delete();
		return newFile;
	}

	public static void delFile(String path) {
		FileUtil.delete(new File(path));
	}
}
