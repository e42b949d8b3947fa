/*
 * Date helpers that format with SimpleDateFormat in the device's default time zone and locale,
 * plus a check of the stored reg_time against today's date.
 */
package com.ixvilia.widget;

import com.zalmezo.utils.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String todayDate() {
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return sd.format(date);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(date);
    }


    public static boolean isRegisteredToday() {
        String regTime = SystemUtil.getSharedString("reg_time");
        if (CommonUtils.isEmpty(regTime))
            return false;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String today = sd.format(new Date());
        // Only the text before the first space is compared with yyyy-MM-dd, so a reg_time stored
        // in another format returns false.
        String regDate = regTime.split(" ")[0];
        return today.equals(regDate);
    }
}
