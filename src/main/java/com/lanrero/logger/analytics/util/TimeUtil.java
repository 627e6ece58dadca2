package com.lanrero.logger.analytics.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

	/**
	 * 현재 날짜/시간을 가져와서 String으로 변환한다.<br>
	 * 형태 : yyyy-MM-dd HH:mm:ss
	 * 
	 * @return String
	 *          String으로 변환된 현재시간
	 * 
	 */
	public static String getCurrentDateTime() {
		String time = new String("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);
		return sdf.format(new Date());
	}
	
	/**
	 * 현재 날짜를 가져와서 String으로 변환한다.<br>
	 * 형태 : 20111023
	 * 
	 * @return String
	 *          String으로 변환된 현재시간
	 * 
	 */
	public static String getCurrentDate() {
		String time = new String("yyyyMMdd");
		SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);
		return sdf.format(new Date());
	}
	
	/**
	 * 현재 시간을 초 단위로 잘라 millisecond 값으로 가져온다.
	 * 
	 * @return String
	 *          millisecond 값을 문자열로 변환한 현재시간
	 * 
	 */
    public static String getCurrentTime() {
		String time = new String("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);
		String nowTime = sdf.format(new Date());
		
		try {
			// Formatting then parsing drops the milliseconds, e.g. 12:00:00.789 becomes the epoch
			// millis of 12:00:00.000.
			nowTime = Long.toString(sdf.parse(nowTime).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return nowTime;
	}
    
    /**
     * 인자값으로 받은 두 시간의 차이 계산
     * @param sTime  날짜 형식 yyyy-MM-dd HH:mm:ss
     * @param eTime  날짜 형식 yyyy-MM-dd HH:mm:ss
     * @return long  시간 차이(millis seconds)
     */
	private static long getDiffTime(String sTime, String eTime) {
		long diffTime = 0;
		
		try {
			String time = new String("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);
			
			Date startDate = sdf.parse(sTime);
			Date stopDate = sdf.parse(eTime);
			// Any parse failure returns 0 instead of throwing.
			diffTime = stopDate.getTime() - startDate.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return diffTime;
	}

    /**
     * 인자값으로 받은 시간 차이 계산
     *
     * @param startTime 날짜 형식 yyyy-MM-dd HH:mm:ss
     * @param stopTime  날짜 형식 yyyy-MM-dd HH:mm:ss
     * @return String 시간 차이(millisecond / 600)
     */
    public static String getVisitTime(String startTime, String stopTime) {

        // 천분의 1초를 리턴하기 때문에 계산해서 리턴해준다.
        Long temp = getDiffTime(startTime, stopTime);
        // Total divisor is 600: a 60000 ms difference yields "100".
        temp = temp / 10;
        temp = temp / 60;

        return Long.toString(temp.longValue());
    }

    /**
     * 시작시간과 종료시간을 이용해서 유효기간(일수)을 구한다.
     */
    public static Long getIntervalDay(String startTime, String stopTime) {
		long diffTime = 0;
		try {
			String time = new String("yyyy-MM-dd");
			SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);
			Date startDate = sdf.parse(startTime);
			Date stopDate = sdf.parse(stopTime);
			diffTime = stopDate.getTime() - startDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only dates are parsed, so time of day is ignored; two days apart gives 172800000 /
		// 86400000 = 2. A parse failure yields 0.
		return diffTime / (1000 * 60 * 60 * 24);
	}
    
	/**
	 * 입력받은 값을 유효시간을 지정한 후 millisecond로 반환
	 * */
	public static long convertTime(String sTime, long plusMinute) {
		Long diffTime = Long.valueOf(0);
		
		try {
			String time = new String("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat(time, Locale.KOREA);

			Date startDate = sdf.parse(sTime);
			// The long cast keeps the multiplication from overflowing int; plusMinute 30 adds
			// 1800000 ms. On a parse failure the result is 0.
			diffTime = startDate.getTime() + ((long) 1000 * 60 * plusMinute);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return diffTime;		
	}	

	/** 날짜의 offset 일수 만큼 더해서 더한 값을 날짜 형식으로 리턴한다. **/
	public static String convertDay(String currentDay, int plusDay) {
		// Input and output both use yyyyMMdd; Calendar rolls over months and years, so adding 1 to
		// a month's last day gives the next month's first.
		SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		Date date = null;
		try {
			date = dateFormat.parse(currentDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, plusDay);
		return dateFormat.format(cal.getTime());
	}
	
	/** 날짜로 들어온 String(regex 가 적용된)을 full String(number) 형태로 리턴 **/
	 public static String convertType(String i) {
		// A null argument throws; only '-', ':' and spaces are removed, other characters stay.
		String type = i.trim();
		type = type.replaceAll("-", "");
		type = type.replaceAll(":", "");
		type = type.replaceAll(" ", "");
		
		return type;
	}

	/** 날짜로 들어온 String(regex 가 적용된)을 full String(number)형태의 레코드값을 long형으로 리턴 **/
	 public static long convertLong(String i) {
		String type = i.trim();
		type = type.replaceAll("-", "");
		type = type.replaceAll(":", "");
		type = type.replaceAll(" ", "");
		
		// Throws NumberFormatException when anything other than digits remains.
		return Long.parseLong(type);
	}
	 
	 /** 현재 날짜를 unix 타임스탬프 형식으로 리턴  **/
	 public static long getCurrentSecond() {		 
		return System.currentTimeMillis() / 1000;
	}
	 
	/**날짜값이 있는 데이터를 Calendar 형태로 리턴  **/
	    public static Calendar convertCalendar(String yyyyMMddHHmmss) {
		String times = yyyyMMddHHmmss;
		times = convertType(times);
		// Only the first eight digits (the date) are used, so the resulting Calendar is at
		// midnight; on any failure null is returned.
		times = times.substring(0, 8);
		
		Calendar cal = null;
		try {
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			Date date = sdf.parse(times.substring(0,4)+"/"+times.substring(4,6)+"/"+times.substring(6,8));
			cal = Calendar.getInstance(Locale.getDefault());
			cal.setTime(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}
}
