/*
 * Part of the backend stand-in: the files it serves, made in code (pictures, PDFs, sound and video).
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] png(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.brighter());
		g.fillOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A PDF of pages landscape pages, each naming the title and its page number. */
	static byte[] pdf(String title, int pages) {
		String t = title.replace("\\", "").replace("(", "").replace(")", "");
		List<String> objs = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			String text = "BT /F1 28 Tf 60 400 Td (" + t + ") Tj 0 -60 Td (Page " + (i + 1) + " / " + pages + ") Tj ET";
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 800 600] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) {
			sb.append(String.format("%010d 00000 n \n", o));
		}
		sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Silent MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104-byte frames of 1152 samples. */
	static byte[] mp3Frames(int seconds) {
		int frames = seconds * 44100 / 1152;
		byte[] data = new byte[frames * 104];
		for (int i = 0; i < frames; i++) {
			data[i * 104] = (byte) 0xFF;
			data[i * 104 + 1] = (byte) 0xFB;
			data[i * 104 + 2] = (byte) 0x10;
			data[i * 104 + 3] = (byte) 0xC4;
		}
		return data;
	}

	/** An MP4 (ISO BMFF) with one sound track holding the MP3 frames (object type 0x6B). */
	static byte[] mp4(byte[] mp3) throws IOException {
		int frames = mp3.length / 104;
		int duration = frames * 1152;
		int[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
		byte[] ftyp = box("ftyp", ascii("isom"), i32(512), ascii("isom"), ascii("mp41"));
		byte[] mvhd = box("mvhd", i32(0), i32(0), i32(0), i32(44100), i32(duration), i32(0x10000), i16(0x100), new byte[10], ints(matrix), new byte[24], i32(2));
		byte[] tkhd = box("tkhd", i32(7), i32(0), i32(0), i32(1), i32(0), i32(duration), new byte[8], i16(0), i16(0), i16(0x100), i16(0), ints(matrix), i32(0), i32(0));
		byte[] mdhd = box("mdhd", i32(0), i32(0), i32(0), i32(44100), i32(duration), i16(0x55C4), i16(0));
		byte[] hdlr = box("hdlr", i32(0), i32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
		byte[] esds = box("esds", i32(0), new byte[] { 3, 21, 0, 1, 0, 4, 13, 0x6B, 0x15, 0, 0, 0 }, i32(32000), i32(32000), new byte[] { 6, 1, 2 });
		byte[] mp4a = box("mp4a", new byte[6], i16(1), new byte[8], i16(1), i16(16), i16(0), i16(0), i32(44100 << 16), esds);
		byte[] stsd = box("stsd", i32(0), i32(1), mp4a);
		byte[] stts = box("stts", i32(0), i32(1), i32(frames), i32(1152));
		byte[] stsc = box("stsc", i32(0), i32(1), i32(1), i32(frames), i32(1));
		byte[] stsz = box("stsz", i32(0), i32(104), i32(frames));
		byte[] dinf = box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1))));
		byte[] smhd = box("smhd", i32(0), i32(0));
		// the chunk offset is known once moov's size is: ftyp + moov + mdat header
		int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + smhd.length + dinf.length
				+ 8 + stsd.length + stts.length + stsc.length + stsz.length + 20;
		byte[] stco = box("stco", i32(0), i32(1), i32(ftyp.length + moovSize + 8));
		byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
		byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", smhd, dinf, stbl))));
		return cat(ftyp, moov, box("mdat", mp3));
	}

	private static byte[] box(String type, byte[]... parts) throws IOException {
		byte[] body = cat(parts);
		return cat(i32(body.length + 8), ascii(type), body);
	}

	private static byte[] cat(byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p);
		}
		return out.toByteArray();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] i32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	private static byte[] i16(int v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}

	private static byte[] ints(int[] values) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int v : values) {
			out.write(i32(v));
		}
		return out.toByteArray();
	}
}
