/*
 * Compares epoch-millisecond timestamps at millisecond or whole-second precision, and derives
 * midnight boundaries and formatted strings with the default time zone.
 */
package cn.com.brivotia.IDCard.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    /**
     * Codes for the precision argument of the three-argument compareTo.
     */
    public static final int PRECISION_MILLSECOND = 0;
    
    public static final int PRECISION_SECOND = 1;
    
    public static boolean isSameTime(long time1, long time2){
        // Dividing by 1000 and multiplying back truncates to whole seconds: 1999 and 1000 both
        // become 1000, so they count as the same time.
        long t1 = (time1 / 1000) * 1000;
        long t2 = (time2 / 1000) * 1000;
        if(t1 == t2) return true;
        return false;
    }

    public static int compareTo(long time1, long time2){
        long t1 = (time1 / 1000) * 1000;
        long t2 = (time2 / 1000) * 1000;
        if(t1 == t2) return 0;
        if(t1 > t2) return 1;
        return -1;
    }

    /**
     * Any precision other than 0 or 1 returns 1, whatever the times.
     */
    public static int compareTo(long time1, long time2, int precision){
        if(precision == 0){
            long t1 = (time1 );
            long t2 = (time2 );
            if(t1 == t2){
                return 0;
            }
            if(t1 > t2){
                return 1;
            }
            return -1;
        }
        else if(precision == 1){
            long t1 = (time1 / 1000) * 1000;
            long t2 = (time2 / 1000) * 1000;
            if(t1 == t2){
                return 0;
            }
            if(t1 > t2){
                return 1;
            }
            return -1;
        }
        else{
            return 1;
        }
    }

    /**
     * Gives local midnight at the start of the day after startTime plus days: days 0 gives the
     * next midnight; start on the 10th at 15:30 with days 2 gives the 13th at 00:00.
     */
    public static long calcEndTime(long startTime, int days){
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date(startTime));
        cl.add(Calendar.DAY_OF_MONTH, days + 1);
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        return cl.getTime().getTime();
    }

    public static long getLongTime(){
        Date d = new Date();
        return d.getTime();
    }

    /**
     * 将指定的日期按格式(yyyyMMdd HH:mm:ss SSS)转化
     *@param date 待转化的日期 
     *@return 格式化后的字符串
     */
    public static String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyyMMdd HH:mm:ss SSS");
        return sdf.format(date);
    }
}
