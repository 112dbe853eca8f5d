package com.callerix.cloudclassroom_dlyxx.tools;

/**
 * 整数（小于一万）转中文数字，如 12 → 十二，105 → 一百零五
 */
public class chineseNumberInt {
	private static final String DIGITS = "零一二三四五六七八九";
	private static final String[] UNITS = { "", "十", "百", "千" };

	public static String foematInteger(int num) {
		String s = String.valueOf(num);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < s.length(); i++) {
			int d = s.charAt(i) - '0';
			int unit = s.length() - 1 - i;
			if (d == 0) {
				zero = sb.length() > 0;
				continue;
			}
			if (zero) {
				sb.append('零');
				zero = false;
			}
			// 10-19 读作"十几"
			if (!(d == 1 && unit == 1 && i == 0)) {
				sb.append(DIGITS.charAt(d));
			}
			sb.append(UNITS[unit]);
		}
		return sb.length() == 0 ? "零" : sb.toString();
	}
}
