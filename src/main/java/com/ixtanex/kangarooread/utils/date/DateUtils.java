/*
 * Static helpers for dates and times: date-picker dialogs capped at the current moment,
 * conversions between millisecond timestamps, Dates and formatted strings, timestamps at a fixed
 * time of day on a given day, duration and relative-time text, and month calendar arithmetic. Each
 * formatting or parsing call builds its own SimpleDateFormat with the default locale and the
 * default time zone. Parse failures are printed and turned into 0L or null rather than thrown, so
 * callers have to check for those values.
 */
package com.ixtanex.kangarooread.utils.date;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.ixtanex.kangarooread.utils.MonPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * 显示日期拾取器
     * @param activity
     * @param year
     * @param month
     * @param callBack
     */
    public static void showDatePickerDialog(Activity activity, int year,
                                            int month, DatePickerDialog.OnDateSetListener callBack) {
        // The day shown at first is today's day of month, whatever year and month are passed;
        // setMaxDate below keeps the picker from going past now.
        MonPickerDialog monPickerDialog=new MonPickerDialog(activity,2,callBack,
                year,month,Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        DatePicker monPicker = monPickerDialog.getDatePicker();
        monPicker.setMaxDate(System.currentTimeMillis());
        monPickerDialog.show();
    }
    /**
     * 显示日期拾取器
     * @param activity
     * @param year
     * @param month
     * @param day
     * @param callBack
     */
    public static void showDatePickerDialog(Activity activity, int year,
                                            int month,int day, DatePickerDialog.OnDateSetListener callBack) {
        MonPickerDialog monPickerDialog=new MonPickerDialog(activity,2,callBack, year,month,day);
        DatePicker monPicker = monPickerDialog.getDatePicker();
        monPicker.setMaxDate(System.currentTimeMillis());
        monPickerDialog.show();
    }
    /**
     * 显示日期拾取器
     * @param activity
     * @param year
     * @param month
     * @param hour
     * @param minute
     * @param callBack
     */
    public static void showDatePickerDialog(Activity activity, int year,
                                            int month, int hour, int minute, DatePickerDialog.OnDateSetListener callBack) {
        // Same as the first overload, but also passes an hour and minute to MonPickerDialog.
        MonPickerDialog monPickerDialog=new MonPickerDialog(activity,2,callBack,
                year,month,Calendar.getInstance().get(Calendar.DAY_OF_MONTH),hour,minute);
        DatePicker monPicker = monPickerDialog.getDatePicker();
        monPicker.setMaxDate(System.currentTimeMillis());
        monPickerDialog.show();
    }
    /**
     * Formats an epoch-millisecond value in the default time zone, e.g. 0 with "yyyy-MM-dd" gives
     * 1970-01-01 when that zone is UTC.
     */
    public static String getDate2String(long time, String format) {
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d);
    }

    // 日期转时间戳
    public  static Long date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Returns milliseconds since the epoch; an unparseable or null string ends up in the
            // catch and yields 0L.
            return sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }
    //字符串转日期
    public static Date string2Date(String time,String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.getDefault());
        try {
            // Returns null instead of throwing when the text does not match the pattern.
            return sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static String get2MonthAfter(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String nowTime;
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps to the last valid day, e.g. 2023-12-31 plus two months gives "2024-02-29
        // 00:00:00".
        calendar.add(Calendar.MONTH,2);
        nowTime= format.format(calendar.getTime())+" 00:00:00";
        return nowTime;
    }

    /**
     * 获取格式化后的时间戳
     * @param startTime
     * @param errorTime
     * @return
     */
    public static Long getTodayTimestamp (long startTime, String errorTime){
        Date d = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Keeps only the calendar day of startTime and adds errorTime, which must be in HH:mm:ss
        // form, e.g. "09:30:00"; a time that does not parse returns 0L.
        String str_time=sdf.format(d)+ " "+errorTime;
        return  date2TimeStamp(str_time ,"yyyy-MM-dd HH:mm:ss");
    }
    /**
     * 获取格式化后的时间戳
     * @param startTime
     * @return
     */
    public static Long getToday16Timestamp(long startTime){
        Date d = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String str_time=sdf.format(d)+ " "+"16:00:00";
        return  date2TimeStamp(str_time ,"yyyy-MM-dd HH:mm:ss");
    }
    /**
     * 获取格式化后的时间戳
     * @param startTime
     * @return
     */
    public static Long getToday18Timestamp(long startTime){
        Date d = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String str_time=sdf.format(d)+ " "+"18:00:00";
        return  date2TimeStamp(str_time ,"yyyy-MM-dd HH:mm:ss");
    }
    /**
     * 获取格式化后的时间戳
     * @param startTime
     * @return
     */
    public static Long getToday6Timestamp(long startTime){
        Date d = new Date(startTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The single-digit hour still parses as 06:00, because SimpleDateFormat ignores the count
        // of pattern letters when parsing this number.
        String str_time=sdf.format(d)+ " "+"6:00:00";
        return  date2TimeStamp(str_time ,"yyyy-MM-dd HH:mm:ss");
    }
    /**
     * 格式化时间值
     * @param time
     * @return
     */
    public static String formatTimeS(long time){
        // Turns a duration in seconds into mm:ss, or into hh:mm:ss from one hour up, e.g. 3725
        // gives "01:02:05" and 125 gives "02:05".
        StringBuffer buffer = new StringBuffer();
        if(time>=3600){
            int hour=((int)(time/3600));

            if( hour<10){
                buffer.append("0"+ hour+":");
            }else{
                buffer.append(""+ hour+":");
            }
            int minute = (int)(time%3600/60);
            changeSeconds(time, minute, buffer);
        }else {
            int minute = (int)(time%3600/60);
            changeSeconds(time, minute, buffer);
        }
        return buffer.toString();
    }

    /**
     * Appends the minutes f2 as two digits, a colon, then the two-digit seconds taken from time.
     */
    private static void changeSeconds(long time, int f2, StringBuffer buffer) {
        if( f2 <10){
            buffer.append("0"+ f2 +":");
        }else{
            buffer.append(""+ f2 +":");
        }
        int f4 = (int)(time%3600%60);
        if(f4 <10){
            buffer.append("0"+f4);
        }else{
            buffer.append(""+f4);
        }
    }

    /**
     * 计算当前指定月份的第一天是星期几
     * @param currentYear
     * @param currentMonth
     * @return
     */
    public static int getWeekdayOfMonth(int currentYear,int currentMonth){
        Calendar cal=Calendar.getInstance();//获取当前日期
        cal.set(currentYear,currentMonth-1,1);
        // DAY_OF_WEEK counts from Sunday = 1, so the result runs from 0 for Sunday to 6 for
        // Saturday.
        return cal.get(Calendar.DAY_OF_WEEK)-1;
    }

    /**
     * 取得当月天数
     * */
    public static int getDaysOfMonth(int currentYear,int currentMonth) {
        Calendar time = Calendar.getInstance();
        // Clearing first leaves day 1 and midnight, so today's day of month cannot roll the date
        // into the next month; e.g. 2024, 2 gives 29.
        time.clear();
        time.set(Calendar.YEAR, currentYear);//年
        time.set(Calendar.MONTH, currentMonth-1);//月份本来是从0开始的,所以要-1
        return time.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    /**
     * 取得指定月份上一个月的最后一天
     * */
    public static int getLastDayOfMonth(int currentYear,int currentMonth) {
        Calendar time = Calendar.getInstance();
        // Day 0 of a month means the day before the 1st, e.g. 2024, 3 gives 29, the last day of
        // February.
        time.set(currentYear, currentMonth-1, 0);
        return time.get(Calendar.DATE);
    }

    /**
     * 某一时间之前
     * @param startTime
     * @return
     */
    public static String fromNow(long startTime) {
        // Elapsed whole seconds; the largest non-zero unit wins, e.g. 7300 seconds gives "2小时前".
        long time = (System.currentTimeMillis() - startTime) / 1000;
        int day = (int) time / 86400;
        int hour = (int) time / 3600;
        int min = (int) time / 60;
        if (day > 0) {
            return day + "天前";
        } else if (hour > 0) {
            return hour + "小时前";
        } else if (min > 0) {
            return min + "分钟前";
        } else if (time < 1) {
            return "1秒钟前";
        } else {
            return time + "秒钟前";
        }
    }

    // 判断给定日期是不是今天
    public static boolean isToday(long timeMillis) {
        // Compares calendar days as strings in the default time zone, so two times on either side
        // of local midnight count as different days.
        return getDate2String(timeMillis, "yyyy-MM-dd").equals(getDate2String(System.currentTimeMillis(),"yyyy-MM-dd"));
    }
}
