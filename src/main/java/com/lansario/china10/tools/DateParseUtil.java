/*
 * Turns timestamps into short Chinese display labels. getTime takes epoch seconds as a string. It
 * compares the time with local midnight, stepping back a day at a time, to choose today,
 * yesterday, the day before, or a weekday name plus HH:mm. Older times get the full date. echotime
 * parses "yyyy-MM-dd HH:mm:ss" text into relative labels such as minutes or hours ago.
 */
package com.lansario.china10.tools;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class DateParseUtil {
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String time)
	{
		// The input is in seconds. Non-numeric text throws NumberFormatException, which is not
		// caught here.
		long nowTime = Long.parseLong(time) * 1000;
		Date date = new Date(nowTime);
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		Date now = new Date();
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(now);
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		String string;
		// The year test runs first. On 1 January, a time from 31 December at 23:00 gets the full
		// date rather than "yesterday".
		if(dateCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR))
		{
			SimpleDateFormat   sfd   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm");
			string  = sfd.format(date);
			return string;
		}
		SimpleDateFormat   sfd   =   new   SimpleDateFormat("HH:mm");
		// after() is strict, so exactly midnight falls to the next branch. Future times count as
		// today.
		if(dateCalendar.after(todayCalendar))
		{
			string = "今天";
			return string+sfd.format(date);
		}
		else
		{
			todayCalendar.add(Calendar.DATE, -1);
			if(dateCalendar.after(todayCalendar))
			{
				string = "昨天";
				return string+sfd.format(date);
			}
			else
			{
				todayCalendar.add(Calendar.DATE, -1);
				if(dateCalendar.after(todayCalendar))
				{
					string = "前天";
					return string+sfd.format(date);
				}
				else
				{
					// The boundary is now six days before today's midnight. If today is Friday,
					// times from Saturday through Tuesday get a weekday name.
					todayCalendar.add(Calendar.DATE, -4);
					if(dateCalendar.after(todayCalendar))
					{
						string = getWeek(nowTime);
						string+= " ";
						string += sfd.format(date);
						return string;
					}
					else
					{
						SimpleDateFormat   sfd1   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm");
						string  = sfd1.format(date);
						return string;
					}
				}
			}
		}
		
	}
	/**
	 * Expects milliseconds. Exactly one of the seven checks matches.
	 */
	public static String getWeek(long time){
		String Week = "";
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.SUNDAY){
			Week += "周日";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.MONDAY){
			Week += "周一";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.TUESDAY){
			Week += "周二";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.WEDNESDAY){
			Week += "周三";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.THURSDAY){
			Week += "周四";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.FRIDAY){
			Week += "周五";
		}
		if(c.get(Calendar.DAY_OF_WEEK) ==Calendar.SATURDAY){
			Week += "周六";
		}
		return Week;
	}
	@SuppressLint("SimpleDateFormat")
	public static String echotime(String timeString){
		String ret="";
		long time=System.currentTimeMillis();
		long t   = 0;   
		try {   
			  DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  Date d1 = df.parse(timeString);
		      t = time - d1.getTime();
		      // A negative difference (a future time) also yields "刚刚". For a time 125 minutes
		      // ago, t = 7,500,000 ms, which yields "2小时前".
		      if (t < (1000*60)){
		    	  ret="刚刚";
		      }else if (t < (1000*3600)){
		    	  ret=(int) (t / (1000*60)) + "分钟前";
		      }
              else if (t < (1000*3600)*24){
		    	  ret=(int) (t / (1000*3600)) + "小时前";
		      }else{
		    	  //超过一天返回日期
		    	  StringTokenizer st = new StringTokenizer(timeString, " ");
		    	  // After a day, this returns the "yyyy-MM-dd" part before the first space.
		    	  ret=st.nextToken();
		      }
		    } catch (ParseException pe) {
		    	pe.printStackTrace();
		    	// 解析失败时同样返回第一个空格前的部分(没有时为空)
		    	StringTokenizer st = new StringTokenizer(timeString, " ");
		    	// This guard is needed because an empty string has no tokens and nextToken would
		    	// throw. In that case the result stays "".
		    	if (st.hasMoreTokens())
		    		ret=st.nextToken();
		    }
		return ret;
	}
}
