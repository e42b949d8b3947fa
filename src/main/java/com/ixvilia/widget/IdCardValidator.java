/*
 * Validates a 15- or 18-character ID string. All characters must be digits except an optional
 * final X, the first two digits must be a provinceNames key, and the birth year, month and day
 * must be in range. An 18-character ID must also end with the check code derived from a weighted
 * sum of its first seventeen digits. The 15-character form holds a two-digit year, which
 * getBirthYear widens to four digits.
 */
package com.ixvilia.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IdCardValidator {
    // 省份
    final static Map<Integer, String> provinceNames;

    static {
        provinceNames = new HashMap<Integer, String>();
        provinceNames.put(11, "北京");
        provinceNames.put(12, "天津");
        provinceNames.put(13, "河北");
        provinceNames.put(14, "山西");
        provinceNames.put(15, "内蒙古");

        provinceNames.put(21, "辽宁");
        provinceNames.put(22, "吉林");
        provinceNames.put(23, "黑龙江");

        provinceNames.put(31, "上海");
        provinceNames.put(32, "江苏");
        provinceNames.put(33, "浙江");
        provinceNames.put(34, "安徽");
        provinceNames.put(35, "福建");
        provinceNames.put(36, "江西");
        provinceNames.put(37, "山东");

        provinceNames.put(41, "河南");
        provinceNames.put(42, "湖北");
        provinceNames.put(43, "湖南");
        provinceNames.put(44, "广东");
        provinceNames.put(45, "广西");
        provinceNames.put(46, "海南");

        provinceNames.put(50, "重庆");
        provinceNames.put(51, "四川");
        provinceNames.put(52, "贵州");
        provinceNames.put(53, "云南");
        provinceNames.put(54, "西藏");

        provinceNames.put(61, "陕西");
        provinceNames.put(62, "甘肃");
        provinceNames.put(63, "青海");
        provinceNames.put(64, "宁夏");
        provinceNames.put(65, "新疆");

        provinceNames.put(71, "台湾");
        provinceNames.put(81, "香港");
        provinceNames.put(82, "澳门");

        provinceNames.put(91, "外国");
    }

    // 每位加权因子
    final static int[] weights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    // 第18位校检码
    final static int[] checkCodes = new int[]{
            '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'
    };

    /**
     * Parses positions 6–11 as yyMMdd. SimpleDateFormat places the two-digit year within 80 years
     * before and 20 years after now, and, being lenient by default, rolls an out-of-range month or
     * day into later dates instead of failing.
     */
    private static String getBirthYear(String id) {
        String strDate = id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        Date birthday = null;
        try {
            birthday = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }

        // 基本格式校验
        if (!(idCard.length() == 15 || idCard.length() == 18)) {
            return false;
        }

        // Upper-casing lets a lowercase x count as the final X.
        char[] idcard = idCard.toUpperCase().toCharArray();
        int i = 0, lSum = 0;

        //校验位数
        for (; i < idcard.length; i++) {
            if (i == idcard.length - 1 && idcard[i] == 'X') {
                break;
            }
            // Running this digit check first guarantees that every later parseInt and valueOf
            // slice holds only digits; a final X lies beyond every slice.
            if (idcard[i] < '0' || idcard[i] > '9') {
                return false;
            }
            if (i < idcard.length - 1) {
                // Each of the first 17 digits is multiplied by the weight at its index. The final
                // comparison uses checkCodes[lSum % 11], so remainder 0 expects '1' and remainder
                // 2 expects 'X'.
                lSum += (idcard[i] - '0') * weights[i];
            }
        }

        // 省份校验
        if (!provinceNames.containsKey(Integer.valueOf(idCard.substring(0, 2)))) {
            return false;
        }

        // 年份校验
        int year = Integer.parseInt(idCard.length() == 15 ? getBirthYear(idCard) : idCard.substring(6, 10));
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.YEAR);
        if (year < 1900 || year > now) {
            return false;
        }

        // 月份校验
        int month = Integer.parseInt(idCard.length() == 15 ? idCard.substring(8, 10) : idCard.substring(10, 12));
        if (month < 1 || month > 12) {
            return false;
        }

        // 日期校验
        int day = Integer.parseInt(idCard.length() == 15 ? idCard.substring(10, 12) : idCard.substring(12, 14));
        // Any month accepts days up to 31.
        if (day < 1 || day > 31) {
            return false;
        }

        // 15位直接判定是否合法
        if (idCard.length() == 15) {
            // A 15-character ID has no check code, so the range checks decide.
            return true;
        }

        // 18位还要判断校验位
        return idcard[idcard.length - 1] == checkCodes[lSum % 11];
    }
}
