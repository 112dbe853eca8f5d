// Stand-in for the maker's MuPDF wrapper (native renderer, not to be had): reads the page count and sizes from the file, draws blank pages.
package com.callerix.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	/** 页对象,不含 /Pages */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

	private List<PointF> pageSizes = new ArrayList<PointF>();

	public MuPDFCore(Activity activity, String path) throws Exception {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
		} finally {
			in.close();
		}
		String text = new String(data, "ISO-8859-1");
		if (!text.startsWith("%PDF"))
			throw new Exception("Cannot open document: " + path);
		// 页未写 MediaBox 时取 /Pages 的,再没有取 Letter
		PointF inherited = new PointF(612, 792);
		Matcher m = PAGES.matcher(text);
		if (m.find()) {
			PointF size = mediaBox(text, m.start());
			if (size != null)
				inherited = size;
		}
		m = PAGE.matcher(text);
		while (m.find()) {
			PointF size = mediaBox(text, m.start());
			pageSizes.add(size != null ? size : inherited);
		}
		// 页对象在压缩流里时找不到,至少算一页
		if (pageSizes.isEmpty())
			pageSizes.add(inherited);
	}

	/** 包含 pos 的对象(obj 到 endobj)里的 MediaBox 宽高 */
	private static PointF mediaBox(String text, int pos) {
		int start = Math.max(0, text.lastIndexOf(" obj", pos));
		int end = text.indexOf("endobj", pos);
		Matcher m = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
		if (!m.find())
			return null;
		return new PointF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
				Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
	}

	public int countPages() {
		return pageSizes.size();
	}

	public PointF getPageSize(int page) {
		return pageSizes.get(page);
	}

	public Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int cookie) {
		return drawPage1(page, pageW, pageH, patchX, patchY, patchW, patchH, (long) cookie);
	}

	/** 页内容不绘制,返回区块大小的白图 */
	public Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookie) {
		// MuPDF renders the page scaled to pageW by pageH and cuts out the patch at patchX,
		// patchY, but this stub ignores page, pageW, pageH, patchX, patchY and cookie and uses
		// only patchW and patchH as the bitmap size.
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
