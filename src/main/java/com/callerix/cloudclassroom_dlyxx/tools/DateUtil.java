/*
 * Builds year and month label arrays from the current calendar and formats today's or a shifted
 * date as text.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Slot 0 holds the "全部" label and the years follow newest first. In 2024, for example,
	 * length_year is 14, the array has 16 slots, i=1 writes 2010 to slot 15 and i=15 writes 2024
	 * to slot 1.
	 */
	public static String[] Arr_SubjectDate(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int length_year = year - 2010;
		String[] category_years = new String[length_year+2];

		for(int i = 0;i<(length_year+2);i++){
			if(i == 0){
				category_years[0] = "全部";
			}else{
				category_years[length_year+2 - i] = (i-1+2010) + "";
			}
		}

		return category_years;
	}
	/**
	 * Lists years from the current one down to 2010; in 2024 this gives 15 entries, "2024" through
	 * "2010".
	 */
	public static String[] Arr_YearsDate(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int length_year = year - 2010;
		String[] years = new String[length_year+1];
		for(int i = 0;i<(length_year+1);i++){
			years[length_year - i] = (i+2010) + "";
		}

		return years;
	}
	/**
	 * Lists months from the current one down to January, zero-padded; in March this gives "03",
	 * "02", "01".
	 */
	public static String[] Arr_MonthDate(){
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH)+1;
		int length_month = month;
		String[] cal_month = new String[length_month];
		for(int k = 0;k<(length_month);k++){
			String monthText;
			if(month - k < 10){
				monthText="0"+(month - k);
			}else{
				monthText= String.valueOf(month - k);
			}
			cal_month[k] = monthText;
		}
		return cal_month;
	}

	/**
	 * Shifts today by n days, with negative n going back, and formats the result as
	 * year-month-day.
	 */
	public static String getBetweenTime(int n){
		Calendar c=Calendar.getInstance();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		c.add(Calendar.DATE,n);

		return dateFormat.format(c.getTime());
	}

	public static String getdate() {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(d);
	}

	public static String getCurrentTime() {
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}

}
