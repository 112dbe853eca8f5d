/*
 * Creates directories and deletes them recursively. It also keeps uuidList.txt, a text file with
 * one entry per line in the directory from MyApp.getUserDir(), appending one entry per call and
 * reading all entries back as a list.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.content.Context;

import com.callerix.training.MyApp;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录创建/删除，及推送标签列表 uuidList.txt 的读写
 */
public class FileHelper {

	public static void createDirectory(String path) {
		// mkdirs also creates any missing parent directories; its result is not checked.
		new File(path).mkdirs();
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteDirectory(String path) {
		FileUtil.delete(new File(path));
	}

	private static File uuidFile() {
		return new File(MyApp.getUserDir(), "uuidList.txt");
	}

	/**
	 * 追加一行到 uuidList.txt
	 */
	public void SavedToText(Context context, String text) {
		try {
			FileWriter writer = new FileWriter(uuidFile(), true);
			// Each entry ends with a newline so readFromFile can split on it. A repeated entry is
			// written again, not merged.
			writer.write(text + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读出 uuidList.txt 的各行，文件不存在时返回 null
	 */
	public List<String> readFromFile(Context context) {
		if (!uuidFile().exists()) {
			// null here means the file does not exist, while an existing empty file gives an empty
			// list.
			return null;
		}
		String text = FileUtil.ReadTxtFile(uuidFile().getPath());
		List<String> list = new ArrayList<String>();
		for (String line : text.split("\n")) {
			// Skips the empty piece after the trailing newline and any blank lines.
			if (line.length() > 0) {
				list.add(line);
			}
		}
		return list;
	}
}
