/*
 * Turns epoch-millisecond timestamps into short Chinese display strings (clock times, "刚刚",
 * "N分钟前", "昨天", dates with or without the year). It also parses date strings back into timestamps,
 * measures gaps between two timestamps, and turns weekday repeat lists for alarms into labels. All
 * methods are static, and formatters and calendars are created inside each call rather than kept
 * in fields. The only shared state is a fixed GMT+08:00 zone, and it is used only when parsing
 * through parseDateWithPattern. Most formatters read the current time themselves and compare it
 * with the input, so their output depends on when they are called. The short methods near the end
 * forward to the main implementations under the other names callers use.
 */
package com.calnonia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import com.calnonia.util.ToastUtil;

public class DateUtil {
    /**
     * Applied only in parseDateWithPattern. Strings parsed there (birthdays, and the yyyyMMdd
     * strings in daysBetweenDateStrings) are read as GMT+08:00 regardless of the device zone,
     * while all formatting uses the default zone.
     */
    private static final TimeZone gmt8Zone = TimeZone.getTimeZone("GMT+08:00");

    /***
     * 将时间戳转换为相对(多久前)时间
     */
    public static String formatRelativeTime(long timestamp) {
        // Zero and negative timestamps stop here with an empty string; the Date overload itself
        // only checks for null.
        if (timestamp <= 0) return "";
        return formatRelativeTime(new Date(timestamp));
    }

    public static String formatSmartDate(long timestamp) {
        if (timestamp <= 0) return "";
        // Non-positive timestamps give an empty string before the Date overload is reached.
        return formatSmartDate(new Date(timestamp));
    }

    /***
     * 将时间戳拆分为年、月、日
     */
    public static int[] splitYearMonthDay(long millis) {
        // A non-positive input yields {0, 0, 0} instead of a real date, so a year of 0 marks "no
        // date" for callers.
        if (millis <= 0) return new int[]{0, 0, 0};

        Date date = new Date(millis);
        // Formatting to "yyyy,M,d" in the default zone and splitting on commas gives the local
        // calendar fields. For example, 5 March 2024 local time gives "2024,3,5", which becomes
        // {2024, 3, 5}, with the month 1-based, unlike Calendar.MONTH.
        String yearMonthDay = new SimpleDateFormat("yyyy,M,d", Locale.getDefault()).format(date);
        return new int[]{Integer.parseInt(yearMonthDay.split(",")[0]), Integer.parseInt(yearMonthDay.split(",")[1]), Integer.parseInt(yearMonthDay.split(",")[2])};
    }

    /***
     * 将时间戳转换为带时间段的时间 10月12日 下午2:09
     */
    public static String formatDateWithPeriod(long millis) {
        if (millis <= 0) return "";

        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat_YearMonthDay = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        SimpleDateFormat simpleDateFormat_MonthDay = new SimpleDateFormat("M月d日", Locale.getDefault());
        SimpleDateFormat simpleDateFormat_YearMonthDayHour = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault());
        SimpleDateFormat hourSDF = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat minSDF = new SimpleDateFormat("mm", Locale.getDefault());

        // 号数 差别
        int dayOfMonthInterval = dayOfMonthDifference(date);
        // Each difference compares one raw field of now with the same field of the date,
        // independently of the others. Viewing 30 Jan on 2 Feb gives a month difference of 1 and a
        // day difference of -28, so the branch chosen depends on the fields, not on elapsed time.
        int yearInterval = yearDifference(date);
        int monthInterval = monthDifference(date);

        // A positive year or month difference shows the full year, month and day before the period
        // word.
        if(yearInterval > 0 || monthInterval > 0) {
            String timePeriod = "";
            int hour = 0;
            String minute = "";
            try {
                hour = Integer.parseInt(hourSDF.format(date));
                // Period buckets are 0–5 凌晨, 6–9 早上, 10–11 上午, 12–18 下午 and 19–23 晚上. The hour
                // keeps its 24-hour value without padding, so 14:09 reads "下午14:09".
                if(hour < 6) {
                    timePeriod = "凌晨";
                } else if(hour >= 6 && hour < 10) {
                    timePeriod = "早上";
                } else if(hour >= 10 && hour < 12) {
                    timePeriod = "上午";
                } else if(hour >= 12 && hour < 19) {
                    timePeriod = "下午";
                } else if(hour >= 19) {
                    timePeriod = "晚上";
                }
                minute = minSDF.format(date);
            } catch (Exception e) {
            }
            // If formatting threw, hour stays 0 and minute stays empty, and the string is still
            // built from those defaults.
            return simpleDateFormat_YearMonthDay.format(date) + " " + timePeriod + hour + ":" + minute;
        } else if (dayOfMonthInterval > 1) {
            String timePeriod = "";
            int hour = 0;
            String minute = "";
            try {
                hour = Integer.parseInt(hourSDF.format(date));
                if(hour < 6) {
                    timePeriod = "凌晨";
                } else if(hour >= 6 && hour < 10) {
                    timePeriod = "早上";
                } else if(hour >= 10 && hour < 12) {
                    timePeriod = "上午";
                } else if(hour >= 12 && hour < 19) {
                    timePeriod = "下午";
                } else if(hour >= 19) {
                    timePeriod = "晚上";
                }
                minute = minSDF.format(date);
            } catch (Exception e) {
            }
            // Same year and month but more than one day-of-month back drops the year, e.g. "3月5日
            // 下午14:09".
            return simpleDateFormat_MonthDay.format(date) + " " + timePeriod + hour + ":" + minute;
        }
        // Reached when neither the year nor the month difference is positive and the day
        // difference is at most 1. A later day this month (negative difference) falls through to
        // the full date and time at the last branch.
        if (dayOfMonthInterval <= 1) {
            int hour = 0;
            String minute = "";
            try {
                hour = Integer.parseInt(hourSDF.format(date));
                minute = minSDF.format(date);
            } catch (Exception e) {
            }
            if (dayOfMonthInterval == 0) {
                // The same day of the month gives a bare unpadded hour, e.g. 9:05 becomes "9:05".
                return hour + ":" + minute;
            } else if (dayOfMonthInterval == 1) {
                return "昨天" + " " + hour + ":" + minute;
            } else {
                return simpleDateFormat_YearMonthDayHour.format(date);
            }
        }
        return "";
    }

    /***
     * 将时间戳转换为相对(多久前)时间
     */
    public static String formatPastTime(long millis) {
        if (millis <= 0) return "";

        Date date = new Date(millis);
        Date now = new Date();
        long diff = now.getTime() - date.getTime();
        // A timestamp at or after the current instant reads as "刚刚".
        if (diff <= 0) return "刚刚";

        SimpleDateFormat smdYear = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
        SimpleDateFormat smdToday = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat smdLastDay = new SimpleDateFormat("MM-dd", Locale.getDefault());

        // 号数 差别
        int dayOfMonthInterval = dayOfMonthDifference(date);
        int yearInterval = yearDifference(date);
        int monthInterval = monthDifference(date);
        // Tests run in order. An earlier year gives yy-MM-dd. Any earlier month, or more than one
        // day back in this month, gives MM-dd. Yesterday in this month gives "昨天 HH:mm". Because
        // diff is positive, only timestamps from earlier today reach the elapsed-time tiers below.
        if (yearInterval > 0) return smdYear.format(date); // 超过一年
        else if (dayOfMonthInterval > 1 && monthInterval == 0 || monthInterval > 0) return smdLastDay.format(date);
        else if (dayOfMonthInterval == 1 && monthInterval == 0) return "昨天 " + smdToday.format(date);
        else if (diff <= 60 * 1000)
            // 一分钟内，显示刚刚
            return "刚刚";
        else if (diff <= 60 * 60 * 1000) {
            // 一小时内展示分钟前
            long min = diff / 1000 / 60;
            // Elapsed milliseconds are truncated to whole minutes, e.g. 150 000 ms is 2, so the
            // result is "2分钟前". Taking the larger of the quotient and 1 keeps "0分钟前" from
            // appearing.
            return "" + (min > 0 ? min : 1) + "分钟前";
        } else if (diff <= 24 * 60 * 60 * 1000) {
            // 一天内展示小时前
            long hours = diff / 1000 / 60 / 60;
            // Whole hours are truncated, e.g. 3 h 40 min (13 200 000 ms) gives "3小时前".
            return "" + (hours > 0 ? hours : 1) + "小时前";
        } else {
            return smdYear.format(date);
        }
    }

    /***
     * 将时间戳转换为未来时间
     */
    public static String formatFutureTime(long millis) {
        if (millis <= 0) return "";

        Date date = new Date(millis);
        Date now = new Date();
        long diff = date.getTime() - now.getTime();
        // Past and current timestamps give an empty string; only future ones are formatted.
        if (diff <= 0) return "";

        SimpleDateFormat smdYear = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat smdToday = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat smdUpComingDay = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // 号数 差别
        int dayOfMonthInterval = dayOfMonthDifference(date);
        int yearInterval = yearDifference(date);
        int monthInterval = monthDifference(date);

        // The differences are now minus the date, so a negative value means a later year, month or
        // day of the month. A later year shows yy-MM-dd HH:mm, a later month or day shows MM-dd
        // HH:mm, and anything else, such as later today, shows only HH:mm.
        if (yearInterval < 0) return smdYear.format(date);
        else if (monthInterval < 0) return smdUpComingDay.format(date);
        else if (dayOfMonthInterval < 0) return smdUpComingDay.format(date);
        else {
            return smdToday.format(date);
        }

    }

    /***
     * 将时间戳转换为友好的简短时间
     */
    public static String formatShortDateTime(long millis) {
        if (millis <= 0) return "";

        Date date = new Date(millis);
        Date now = new Date();
        long diff = now.getTime() - date.getTime();
        SimpleDateFormat smdYearMonth = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
        SimpleDateFormat smdLastDay = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());

        //号数 差别
        int dayOfMonthInterval = dayOfMonthDifference(date);
        int yearInterval = yearDifference(date);
        int monthInterval = monthDifference(date);
        // Only the year difference picks the output: an earlier year gets yy/MM/dd HH:mm, and
        // every other input, past or future, gets MM/dd HH:mm.
        if (yearInterval > 0)
            return smdYearMonth.format(date);
        return smdLastDay.format(date);
    }

    /***
     * 将时间戳转换为日期标签格式<br>
     *     HH:mm | 昨天 | M月d日  | yyyy年M月d日（非同年）
     */
    public static String formatDayLabel(long millis) {
        if (millis <= 0) return "";

        Date date = new Date(millis);
        Date now = new Date();
        SimpleDateFormat smdYearMonth = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        SimpleDateFormat smdLastDay = new SimpleDateFormat("M月d日", Locale.getDefault());
        SimpleDateFormat smdToday = new SimpleDateFormat("HH:mm", Locale.getDefault());
        //号数 差别
        int dayOfMonthInterval = countDaysBetween(date, now);
        int yearInterval = yearDifference(date);
        int monthInterval = monthDifference(date);

        // An earlier year is tested first, so 31 Dec seen on 1 Jan shows the full "yyyy年M月d日"
        // rather than "昨天".
        if (yearInterval > 0)
            return smdYearMonth.format(date);
        else if (dayOfMonthInterval > 1)
            return smdLastDay.format(date);
        else if (dayOfMonthInterval == 1)
            return "昨天";

        // A gap of zero or less, when the year is not earlier, shows only HH:mm; this includes
        // future days of the same year.
        return smdToday.format(date);
    }

    /***
     * 按 MM-dd HH:mm 格式化后截去前 5 个字符(月日部分)
     */
    public static String formatMonthDayTime(long millis) {
        // Only exactly 0 is rejected here; negative timestamps are still formatted.
        if (millis == 0) return "";
        SimpleDateFormat sim = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        String noYear = sim.format(millis);
        // The "MM-dd HH:mm" output has fixed width, so dropping the first five characters removes
        // the month and day and keeps the space. For example, "03-05 14:09" becomes " 14:09".
        return noYear.substring(5);
    }

    /**
     * 将时间戳转换为日期或者时间字符串<br>
     *
     * <li>如果时间戳是今天，则返回时间 "HH:mm"</li>
     * <li>如果时间戳在今日以前 3 天之内，则返回 xxx天前</li>
     * <li>如果时间戳在今日以前 3 天之前、一年以内，则返回 "MM-dd"</li>
     * <li>更早或者未来的时间返回 "yyyy-MM-dd"</li>
     */
    public static String formatDayOrTime(long contentTime) {
        // Non-positive timestamps give an empty string before the Date overload is reached.
        if (contentTime <= 0) return "";
        return formatDayOrTime(new Date(contentTime));
    }

    /**
     * 将时间戳转换为日期或者时间字符串<br>
     *
     * <li>如果时间戳是今天，则返回时间 "HH:mm"</li>
     * <li>如果时间戳在今日以前 3 天之内，则返回 xxx天前</li>
     * <li>如果时间戳在今日以前 3 天之前、一年以内，则返回 "MM-dd"</li>
     * <li>更早或者未来的时间返回 "yyyy-MM-dd"</li>
     */
    public static String formatDayOrTime(Date date) {
        if (date == null) return "";
        Date now = new Date();

        String result = "";
        long time = System.currentTimeMillis();
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Both dates are reduced to yyyyMMdd in the default zone, and daysBetweenDateStrings then
        // parses both in the same fixed zone. The gap is therefore in whole calendar days, e.g.
        // "20240301" against "20240305" is 4, which gives "4天前".
        String timeStamp = sdfYMD.format(date);
        String today = sdfYMD.format(now);
        long delta = Math.abs(time - date.getTime());
        int deltaTime = daysBetweenDateStrings(timeStamp, today);
        // Gaps above 365 days show yyyy-MM-dd, gaps of 4 to 365 show MM-dd, and gaps of 1 to 3
        // show "N天前".
        if (deltaTime > 0) {
            if (deltaTime > 365) {
                result = sdfFullDate.format(date);
            } else if (deltaTime > 3) {
                result = sdfDate.format(date);
            } else {
                result = deltaTime + "天前";
            }
        } else if (deltaTime == 0) {// 今天
            // All four hour buckets format the same HH:mm, so any time today yields just the clock
            // time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 6) {
                result = sdfTime.format(date);
            } else if (hour >= 6 && hour < 12) {
                result = sdfTime.format(date);
            } else if (hour >= 12 && hour < 18) {
                result = sdfTime.format(date);
            } else if (hour >= 18 && hour < 24) {
                result = sdfTime.format(date);
            }
        } else {// 未来的日期
            // A negative gap is a later calendar day and shows the full yyyy-MM-dd.
            result = sdfFullDate.format(date);
        }
        return result;
    }

    /**
     * @param dateTimeStr 时间日期格式的字符串  "2014-08-11 18:45"
     */
    public static long parseDateTime(String dateTimeStr) {
        long milliseconds;
        // No locale or zone is set, so the string is read in the default zone. "2014-08-11 18:45"
        // becomes the epoch millis of that local minute.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date parsedDate = sdfDateTime.parse(dateTimeStr);
            milliseconds = parsedDate.getTime();
            return milliseconds;
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text prints the stack trace and returns 0, the value the formatters in
            // this class treat as "no time".
            return 0;
        }
    }

    /**
     * @param dateStr 日期格式的字符串  "yyyy-MM-dd"
     */
    public static long parseDate(String dateStr) {
        long milliseconds;
        // The date is read as local midnight in the default zone, unlike parseDateWithPattern,
        // which uses GMT+08:00.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = sdfDate.parse(dateStr);
            milliseconds = parsedDate.getTime();
            return milliseconds;
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns 0, the same as parseDateTime.
            return 0;
        }
    }

    /**
     * 判断时间戳是否存于单个闹钟的时间范围内
     *
     * @param startTime  闹钟开始时间戳
     * @param endTime    闹钟结束时间戳
     * @param time       校验时间戳
     * @param repeatDays 重复星期值
     */
    public static boolean isInRepeatTimeRange(long startTime, long endTime, long time, String repeatDays) {
        try {
            Calendar calendar = Calendar.getInstance();
            // A time of 0 becomes null, which setTime cannot take. The resulting exception lands
            // in the catch below and yields false.
            calendar.setTime(toDateOrNull(time));

            int day = calendar.get(Calendar.DAY_OF_WEEK); //获取星期
            // Calendar numbers Sunday 1 through Saturday 7. This remap gives Monday 1 through
            // Sunday 7, the codes also produced by getWeekdayCode and read by formatRepeatDays.
            if (day == Calendar.SUNDAY) {
                day = 7;
            } else {
                day = day - 1;
            }
            // An empty repeat string means a one-shot alarm, checked as an inclusive range on the
            // full timestamps.
            if (StringUtil.isEmpty(repeatDays)) {// 一次性闹钟
                return time >= startTime && time <= endTime;
            }
            // For a repeating alarm, the weekday digit must occur in repeatDays, and the
            // zero-padded "HH:mm" strings compare lexically in clock order with both ends
            // inclusive. The window cannot wrap past midnight: with start 22:00 and end 06:00, no
            // time satisfies both comparisons.
            if (repeatDays.contains("" + day) && formatTimestamp(startTime, "HH:mm").compareTo(formatTimestamp(time, "HH:mm")) <= 0 & formatTimestamp(endTime, "HH:mm").compareTo(formatTimestamp(time, "HH:mm")) >= 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null pattern result from formatTimestamp for a zero start
            // or end, reports false.
            return false;
        }
    }


    /**
     * 格式化日期时间字符串
     */
    public static String formatWeekdayDate(long time) {
        // 获取当前时间,年
        Calendar calendar = Calendar.getInstance();
        // The current year is read before the same Calendar is moved to the input time.
        int nowYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);

        SimpleDateFormat dateFormat;
        // Dates in the current year drop the year. The day is padded to two digits, the month is
        // not, and the weekday name comes from the default locale.
        if (year == nowYear) {// 今年
            dateFormat = new SimpleDateFormat("M月dd日EEEE", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("yyyy年M月dd日EEEE", Locale.getDefault());
        }

        return dateFormat.format(new Date(time));
    }

    /**
     * 获得两个时间戳相隔的天数
     * @param startTime
     * @param endTime
     */
    public static String formatDaysBetween(long startTime, long endTime){
        // Ranges where end is not after start give an empty string.
        if(endTime <= startTime)
            return "";
        // Whole 24-hour periods, truncated: a 36-hour gap gives "1".
        int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
        return days+"";
    }

    /**
     * 获得两个时间戳相隔的小时数（不足一天的小时数）
     * @param startTime
     * @param endTime
     */
    public static String formatHoursBetween(long startTime, long endTime){
        if(endTime <= startTime)
            return "";
        long fmTime = endTime - startTime;
        // Whole days are removed first, leaving the hours of the last partial day. For example, 26
        // h 30 min leaves 2 h 30 min, which gives "2".
        fmTime -= (int)(fmTime / (1000 * 60 * 60 * 24))*(1000L * 60 * 60 * 24);
        return (int)(fmTime/(1000 * 60 * 60))+"";
    }

    /**
     * 获得两个时间戳相隔的分钟数（不足一小时的分钟数）
     * @param startTime
     * @param endTime
     */
    public static String formatMinutesBetween(long startTime, long endTime){
        if(endTime <= startTime)
            return "";
        long fmTime = endTime - startTime;
        fmTime -= (int)(fmTime / (1000 * 60 * 60 * 24))*(1000L * 60 * 60 * 24);
        // Whole days and then whole hours are removed, leaving the minutes. For example, 26 h 30
        // min leaves 30 min, which gives "30".
        fmTime -= (int)(fmTime/(1000 * 60 * 60))*(1000 * 60 * 60);
        return (int)(fmTime/(1000 * 60))+"";
    }

    /**
     * 获得两个时间戳相隔的月数（约数）
     * @param startTime
     * @param endTime
     */
    public static String formatMonthsBetween(long startTime, long endTime){
        if(endTime <= startTime)
            return "";
        // The gap is divided by a 30-day span counted in seconds (2 592 000), then by 1000. For
        // example, 60 days (5 184 000 000 ms) gives 2000, then 2, so "2" is returned.
        return (int) ((endTime - startTime) / (60 * 60 * 24 * 30L))/1000+"";
    }

    /**
     * 根据制定的格式将时间戳转为时间字符串
     * @param millis 时间戳
     * @param formatPattern 时间格式
     * 	默认："yyyy-MM-dd HH:mm:ss"
     */
    public static String formatTimestamp(long millis, String formatPattern) {
        // Returns null rather than an empty string for 0, and every alias below that maps null to
        // 0 inherits this. Negative values are formatted normally.
        if(millis == 0)
            return null;
        String pattern = (StringUtil.isEmpty(formatPattern)) ? "yyyy-MM-dd HH:mm:ss" : formatPattern;
        // DateFormat.format(Object) accepts the boxed long as epoch milliseconds, in the default
        // zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    public static Date toDateOrNull(long timestamp) {
        // Only 0 maps to null; any other value, including a negative one, becomes a Date.
        return timestamp == 0 ? null : new Date(timestamp);
    }

    /**
     * Counts calendar-day boundaries from start to end in the default zone, ignoring time of day;
     * the result is negative when end falls on an earlier day of the same year.
     */
    public static int countDaysBetween(Date start, Date end) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(start);
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(end);

        int dayFrom = calendarFrom.get(Calendar.DAY_OF_YEAR);
        int dayTo = calendarTo.get(Calendar.DAY_OF_YEAR);
        int yearFrom = calendarFrom.get(Calendar.YEAR);
        int yearTo = calendarTo.get(Calendar.YEAR);

        if (yearFrom == yearTo) {
            return dayTo - dayFrom;
        }

        int totalDays = 0;

        // For different years, the length of each year from yearFrom up to yearTo−1 is added, then
        // adjusted by the day-of-year difference. For example, 30 Dec 2023 (day 364) to 2 Jan 2024
        // (day 2) gives 365 + (2 − 364) = 3. When start lies in a later year the loop adds
        // nothing, so the earlier date goes first, as getDayOffsetFromToday arranges.
        for (int k = yearFrom; k < yearTo; ++k) {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
            if ((k % 4 == 0 && k % 100 != 0) || k % 400 == 0) {
                totalDays += 366;
            } else {
                totalDays += 365;
            }
        }

        return totalDays + (dayTo - dayFrom);
    }

    public static String formatRelativeTime(Date date) {
        if (date == null) return "";
        SimpleDateFormat smdYear = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat smdToday = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat smdLastDay = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat smdHour = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat smdMinute = new SimpleDateFormat("mm", Locale.getDefault());

        // Counts full elapsed 24-hour periods, not calendar days, so 47 hours back is 1.
        int dayInterval = daysSince(date);

        // Values below 1, including future dates, use the absolute distance from now in
        // milliseconds.
        if (dayInterval < 1) {
            long timeInterval = Math.abs(System.currentTimeMillis() - date.getTime());
            // Up to 60 s reads "刚刚". Up to an hour gives whole minutes, e.g. 25 min gives "25分钟前".
            // Beyond that it gives whole hours, e.g. 5 h 59 min gives "5小时前".
            if (timeInterval <= 60 * 1000)
                // 一分钟内，显示刚刚
                return "刚刚";
            else if (timeInterval > 60 * 1000 && timeInterval <= 60 * 60 * 1000)
                // 一小时内展示分钟前
                return "" + (timeInterval / (60 * 1000) > 0 ? (timeInterval / (60 * 1000)) : "1") + "分钟前";
            else if (timeInterval > 60 * 60 * 1000)
                // 一天内展示小时前
                return "" + (timeInterval / (60 * 60 * 1000) > 0 ? (timeInterval / (60 * 60 * 1000)) : "1") + "小时前";
            else
                return formatDate(date, "yyyy/MM/dd");
        } else if (dayInterval >= 1 && dayInterval < 3)
            return dayInterval + "天前";
        else {
            // One or two full days give "1天前" or "2天前"; three or more show yyyy/MM/dd.
            return formatDate(date, "yyyy/MM/dd");
        }

    }

    public static String formatSmartDate(Date date) {
        if (date == null) return "";
        Date now = new Date();
        SimpleDateFormat smdYear = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        SimpleDateFormat smdToday = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat smdLastDay = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());

        // Date's field getters read the default zone. A different year shows yyyy/MM/dd, the same
        // month and day show HH:mm, and any other day this year shows MM/dd HH:mm.
        if (now.getYear() != date.getYear())
            return smdYear.format(date);
        else {
            if (now.getMonth() == date.getMonth() && now.getDate() == date.getDate())
                return smdToday.format(date);
            else return smdLastDay.format(date);
        }
    }

    public static String formatDate(Date date, String formatPattern) {
        if (date == null) return "";
        // An empty pattern falls back to "MM月dd日" and "HH:mm" separated by four spaces.
        String pattern = StringUtil.isNotEmpty(formatPattern) ? formatPattern : "MM月dd日" + "    " + "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static int dayOfMonthDifference(Date date) {
        if (date == null) return -1;
        // Only the day-of-month numbers are subtracted, ignoring month and year: 30 Jan against
        // today 2 Feb gives -28. A null date gives -1.
        return (new Date()).getDate() - date.getDate();
    }

    public static int daysSince(Date date) {
        if (date == null) return -1;
        // Elapsed milliseconds are divided by 86 400 000 and truncated toward zero, so 47 hours
        // gives 1 and dates within a day in the future give 0.
        return (int) (((new Date()).getTime() - date.getTime()) / (60 * 60 * 1000 * 24));
    }

    public static int monthDifference(Date date) {
        if (date == null) return -1;
        // Only the month fields are subtracted, with the year ignored. January now against
        // December gives -11. Month numbering being 0-based cancels out in the difference.
        return (new Date()).getMonth() - date.getMonth();
    }

    public static int yearDifference(Date date) {
        if (date == null) return -1;
        // getYear counts from 1900 for both dates, so the offset cancels and the result is the
        // plain year gap.
        return (new Date()).getYear() - date.getYear();
    }

    /**
     * 格式化已发生的时间
     * @param now 现在的时间戳，单位毫秒
     * @param before 过去的时间戳，单位毫秒
     */
    public static String formatElapsed(long now, long before) {
        long time = (now - before);
        // A `before` later than `now` yields "0".
        if(time < 0) return "0";
        String formatTime = "0";
        // Converted to whole seconds; anything under 60 s, including 0, stays "0".
        time = time / 1000;
        if(time > 0 && time < 60) {
            formatTime = "0";
        } else if (time >= 60 && time < 3600) {
            formatTime = (time / 60) + "分钟";
        } else if (time >= 3600 && time < 3660) {
            // Between 3600 and 3659 s the minute part is 0, so only the hour is shown.
            formatTime = (time / 3600) + "小时";
        } else if (time >= 3660 && time < 86400) {
            // For example, 5430 s is 1 hour with 1830 s left, i.e. 30 minutes, giving "1小时30分钟".
            // Exactly 7200 s has a zero remainder and gives "2小时".
            long mod = (time % 3600) / 60;
            if (mod == 0) formatTime = (time / 3600 ) + "小时";
            else formatTime = (time / 3600 ) + "小时" + mod + "分钟";
        } else if (time >= 86400) {
            // A day or more shows only whole days, e.g. 90 000 s gives "1天".
            formatTime = (time / 86400) + "天";
        }
        return formatTime;
    }

    public static String padTwoDigits(int value){
        // Values below 10 gain a leading zero, e.g. 7 gives "07", while 12 gives "12".
        if(value < 10)
            return "0"+value;
        return ""+value;
    }

    /**
     * 根据生日计算年龄
     */
    public static int getAgeFromBirthday(String birthday) {
        // Blank or unparseable birthdays yield age 0.
        Date birthDate = parseDateWithPattern(birthday, "yyyy-MM-dd");
        if (birthDate == null) {
            return 0;
        }

        Date now = new Date();
        // Only calendar years are compared. A birthday of 2000-12-31 gives 24 on 2024-01-01.
        int yearDif = now.getYear() - birthDate.getYear();
        // A zero or negative year gap, such as a birthday this year or in the future, gives 0.
        if (yearDif > 0) {
            return yearDif;
        } else {
            return 0;
        }
    }

    public static Date parseDateWithPattern(String dateStr, String regx) {
        // Null, empty or whitespace-only input returns null without parsing.
        if (dateStr == null || dateStr.trim().equals("")) {
            return null;
        }

        SimpleDateFormat format = new SimpleDateFormat(regx, Locale.getDefault());
        // Parsed in the fixed GMT+08:00 zone, independent of the device zone.
        format.setTimeZone(gmt8Zone);
        try {
            return format.parse(dateStr);
        } catch (Exception e) {
            // Any parse failure maps to null, which callers read as "no date".
            return null;
        }
    }

    /**
     * 根据yyyyMMdd格式，计算日期字符串之间相隔的天数
     */
    public static int daysBetweenDateStrings(String startTime, String endTime) {
        Date start = parseDateWithPattern(startTime, "yyyyMMdd");
        Date end = parseDateWithPattern(endTime, "yyyyMMdd");
        // If either string does not parse, 0 is returned, the same value as for the same day.
        if (start == null || end == null) {
            return 0;
        }
        // Both midnights are in a zone without daylight saving, so the gap is an exact multiple of
        // 86 400 000 ms. For example, "20231230" to "20240102" gives 3.
        return (int) (((end.getTime() - start.getTime()) / 1000 / 60 / 60 / 24));
    }

    /**
     * 获取指定时间距离当前的天数
     *
     * @param time
     */
    public static int getDayOffsetFromToday(long time) {
        Calendar now = Calendar.getInstance();
        int yearNow = now.get(Calendar.YEAR);
        // Today's year and day of year are captured before the same Calendar is moved to the
        // target time.
        int dayOfYearNow = now.get(Calendar.DAY_OF_YEAR);
        now.setTimeInMillis(time);
        int yearAlarm = now.get(Calendar.YEAR);
        int offset;
        if (yearNow == yearAlarm) {
            // Within one year, the result is the day-of-year difference: a target of 10 March with
            // today 8 March gives 2, and earlier days give negative values.
            offset = now.get(Calendar.DAY_OF_YEAR) - dayOfYearNow;
        } else {
            // Across a year boundary the calendar-day gap is counted from the earlier date to the
            // later one, and negated for past days.
            offset = yearAlarm > yearNow ? countDaysBetween(new Date(), now.getTime()) : -countDaysBetween(now.getTime(), new Date());
        }

        return offset;
    }

    /////////////////////////////重复日期转换///////////////////////////////////

    /**
     * 换算重复日期
     *
     * @param repeatDays
     */
    public static String formatRepeatDays(String repeatDays) {
        // Null or empty input gives an empty label.
        if (StringUtil.isEmpty(repeatDays)) {
            return "";
        }
        // Only comma-separated lists are converted and sorted; a single item goes straight to the
        // label tests.
        if (repeatDays.contains(",")) {
            String[] repeatlist = repeatDays.split(",");
            List<Integer> daylist = new ArrayList<>();

            //如果是中文日期字符串 先转换成数字
            if (repeatlist[0] != null && repeatlist[0].contains("每周")) {
                for (int i = 0; i < repeatlist.length; i++) {
                    if(repeatlist[i].equals("每周一")){
                        daylist.add(1);
                    }
                    if(repeatlist[i].equals("每周二")){
                        daylist.add(2);
                    }
                    if(repeatlist[i].equals("每周三")){
                        daylist.add(3);
                    }
                    if(repeatlist[i].equals("每周四")){
                        daylist.add(4);
                    }
                    if(repeatlist[i].equals("每周五")){
                        daylist.add(5);
                    }
                    if(repeatlist[i].equals("每周六")){
                        daylist.add(6);
                    }
                    if(repeatlist[i].equals("每周日")){
                        daylist.add(7);
                    }
                }
            } else {
                for (int i = 0; i < repeatlist.length; i++) {
                    // Numeric items are parsed directly, so a non-numeric item throws
                    // NumberFormatException to the caller.
                    daylist.add(Integer.parseInt(repeatlist[i]));
                }
            }

            // Sorting ascending lets the substring tests below see "7,1,2" as "1,2,7". Duplicates
            // are kept.
            Collections.sort(daylist);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < daylist.size(); i++) {
                sb.append(daylist.get(i) + ",");
            }
            String joinedDays = sb.toString();
            // Removes the trailing comma appended after the last day.
            repeatDays = joinedDays.substring(0, joinedDays.length() - 1);
        }
        // These tests on the sorted list are tried in order: all seven and 1–5 as substrings, then
        // exactly 6,7. A list containing 1 through 5 reads as 工作日 even with 6 or 7 added.
        if (repeatDays.contains("1,2,3,4,5,6,7"))
            return "每周";
        else if (repeatDays.contains("1,2,3,4,5"))
            return "工作日";
        else if (repeatDays.equals("6,7"))
            return "周末";
        else {
            // Each digit found anywhere in the string adds its weekday name in Monday-to-Sunday
            // order, e.g. "1,3,6" gives "周一,周三,周六".
            String repeat = "";
            if (repeatDays.contains("1")) {
                repeat = "周一";
            }
            if (repeatDays.contains("2")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周二";
                else
                    repeat += ",周二";
            }
            if (repeatDays.contains("3")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周三";
                else
                    repeat += ",周三";
            }
            if (repeatDays.contains("4")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周四";
                else
                    repeat += ",周四";
            }
            if (repeatDays.contains("5")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周五";
                else
                    repeat += ",周五";
            }
            if (repeatDays.contains("6")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周六";
                else
                    repeat += ",周六";
            }
            if (repeatDays.contains("7")) {
                if (StringUtil.isEmpty(repeat))
                    repeat = "周日";
                else
                    repeat += ",周日";
            }
            return repeat;
        }
    }

    /**
     * 获取时间相对于当天的时间描述
     *
     * @param time
     */
    public static String formatRelativeDay(long time) {
        // A calendar-day offset from today: positive for future days, negative for past ones.
        int distance = getDayOffsetFromToday(time);
        // Logs the offset on each call through ToastUtil.
        ToastUtil.log("getReletativeDay", "distance = " + distance);

        if (distance > 0) {
            // One to three days ahead get the words 明天, 后天 and 大后天; further days use
            // NumberUtil.format with "天后".
            if (distance == 1) {
                return "明天";
            } else if (distance == 2) {
                return "后天";
            } else if (distance == 3) {
                return "大后天";
            } else {
                return NumberUtil.format(distance) + "天后";
            }
        } else if (distance == 0) {
            return "今天";
        } else if (distance == -1) {
            return "昨天";
        } else if (distance == -2) {
            return "前天";
        } else if (distance == -3) {
            return "大前天";
        } else {
            // For −4 or less, the negative offset itself goes to NumberUtil.format.
            return NumberUtil.format(distance) + "天前";
        }
    }

    /**
     * 将剩下的毫秒数换算成天时分
     *
     * @param millis
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) {
            return "";
        }

        int day;
        int hour;
        int minute;

        long dayUnit = 24 * 3600 * 1000;
        int hourUnit = 3600 * 1000;
        int minUnit = 60 * 1000;

        // Whole days, then whole hours, then whole minutes are peeled off. For example, 90 061 000
        // ms is 1 day with 3 661 000 left, then 1 hour with 61 000 left, then 1 minute, giving
        // "1天1时1分".
        day = (int) (millis / dayUnit);
        millis -= day * dayUnit;
        hour = (int) (millis / hourUnit);
        millis -= hour * hourUnit;
        minute = (int) (millis / minUnit);

        // A positive duration under one minute is shown as "1分" rather than an empty string.
        if (day == 0 && hour == 0 && minute == 0) {
            minute = 1;
        }

        String res = "";

        // Zero units are omitted, so exactly two days gives "2天".
        if (day != 0) {
            res += day + "天";
        }
        if (hour != 0) {
            res += hour + "时";
        }
        if (minute != 0) {
            res += minute + "分";
        }

        return res;
    }

    public static String getWeekdayCode(long timestamp) {
        // Calendar.DAY_OF_WEEK (Sunday 1 … Saturday 7) indexes this table, giving Monday "1" …
        // Saturday "6" and Sunday "7", the repeat-day codes used by isInRepeatTimeRange.
        String[] codes = {"7", "1", "2", "3", "4", "5", "6"};
        Calendar cal = Calendar.getInstance();
        Date date = new Date(timestamp);
        cal.setTime(date);
        int index = cal.get(Calendar.DAY_OF_WEEK);
        return "" + codes[index - 1];
    }

    public static String getChineseWeekday(Date date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK minus 1 puts Sunday at index 0.
        int weekdayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[weekdayIndex];
    }

    public static boolean isSameDay(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(timestamp2);
        // Year, month and day of month are compared in the default zone, so times of day are
        // ignored.
        boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return sameYear && sameMonth && sameDay;
    }

    public static boolean isToday(long timestamp) {
        // Non-positive timestamps are never today; a fresh Calendar holds the current instant.
        if (timestamp <= 0) return false;
        Calendar cal = Calendar.getInstance();
        return isSameDay(cal.getTimeInMillis(), timestamp);
    }

    public static boolean isSameYear(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static boolean isTomorrow(long timestamp) {
        if (timestamp <= 0) return false;
        Calendar cal = Calendar.getInstance();
        // Adds exactly 24 hours to now and checks whether that instant falls on the same calendar
        // day as the timestamp.
        return isSameDay(cal.getTimeInMillis() + 24 * 60 * 60 * 1000, timestamp);
    }

    public static boolean isYesterday(long timestamp) {
        if (timestamp <= 0) return false;
        Calendar cal = Calendar.getInstance();
        // Subtracts exactly 24 hours from now and compares calendar days.
        return isSameDay(cal.getTimeInMillis() - 24 * 60 * 60 * 1000, timestamp);
    }

    /**
     * 将时间戳转换为日期或者时间字符串，规则同 formatDayOrTime
     *
     * @param contentTime
     */
    public static String formatDayOrTimeFromMillis(long contentTime) {
        if (contentTime <= 0) return "";
        // Non-positive timestamps give an empty string before formatDayOrTimeCompact is reached.
        return formatDayOrTimeCompact(new Date(contentTime));
    }

    /**
     * 将时间戳转换为日期或者时间字符串<br>
     * <li>如果时间戳是今天，则返回时间 "HH:mm"</li>
     * <li>如果时间戳在今日以前 3 天之内，则返回 xxx天前</li>
     * <li>如果时间戳在今日以前 3 天之前、一年以内，则返回 "MM-dd"</li>
     * <li>更早或者未来的时间返回 "yyyy-MM-dd"</li>
     */
    public static String formatDayOrTimeCompact(Date day) {
        if (day == null) return "";
        Date now = new Date();

        String result = "";
        long time = System.currentTimeMillis();
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sdfFullDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeStamp = sdfYMD.format(day);
        String today = sdfYMD.format(now);
        long delta = Math.abs(time - day.getTime());

        // Same steps as formatDayOrTime(Date): both dates become yyyyMMdd strings, and their
        // calendar-day gap picks yyyy-MM-dd, MM-dd, "N天前", HH:mm or the full date for future days.
        int deltaTime = daysBetweenDateStrings(timeStamp, today);
        if (deltaTime > 0) {
            if (deltaTime > 365) {
                result = sdfFullDate.format(day);
            } else if (deltaTime > 3) {
                result = sdfDate.format(day);
            } else {
                result = deltaTime + "天前";
            }
        } else if (deltaTime == 0) {// 今天
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 6) {
                result = sdfTime.format(day);
            } else if (hour >= 6 && hour < 12) {
                result = sdfTime.format(day);
            } else if (hour >= 12 && hour < 18) {
                result = sdfTime.format(day);
            } else if (hour >= 18 && hour < 24) {
                result = sdfTime.format(day);
            }
        } else {// 未来的日期
            result = sdfFullDate.format(day);
        }
        return result;
    }

    // ---------- other names callers use for the formats above ----------

    /** "yyyy-MM-dd HH:mm"; null for 0, as formatTimestamp. */
    public static String formatTime(long millis) {
        return formatTimestamp(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(Long millis, String pattern) {
        // A null millis becomes 0, so formatTimestamp returns null.
        return formatTimestamp(millis == null ? 0 : millis, pattern);
    }

    public static String format(long millis, String pattern) {
        return formatTimestamp(millis, pattern);
    }

    public static String format(Long millis, String pattern) {
        // A null millis becomes 0, so the result is null.
        return formatTimestamp(millis == null ? 0 : millis, pattern);
    }

    public static String twoDigits(int value) {
        return padTwoDigits(value);
    }

    public static String formatTwoDigits(int value) {
        return padTwoDigits(value);
    }

    public static String padZero(int value) {
        return padTwoDigits(value);
    }

    /** Calendar days from time to today: 0 today, 1 yesterday. */
    public static int getDaysAgo(Long time) {
        // A null time is treated as timestamp 0. The sign flip makes past days positive.
        return -getDayOffsetFromToday(time == null ? 0 : time);
    }

    /** What is left until endTime, in days, hours and minutes (formatDuration). */
    public static String getDaysLeft(Long endTime) {
        // A null end counts as 0. A past end clamps to 0, which formatDuration turns into an empty
        // string.
        long left = (endTime == null ? 0 : endTime) - System.currentTimeMillis();
        return formatDuration(Math.max(0, left));
    }

    public static int getAge(String birthday) {
        return getAgeFromBirthday(birthday);
    }

    public static String formatRRule(String repeatDays) {
        return formatRepeatDays(repeatDays);
    }

    /** The weekday code of time, the repeat rule of a weekly appointment. */
    public static String toRRule(long time) {
        // Produces the single weekday code of the time, "1" for Monday through "7" for Sunday.
        return getWeekdayCode(time);
    }

    public static boolean isInRepeatRange(long startTime, long endTime, long time, String repeatDays) {
        return isInRepeatTimeRange(startTime, endTime, time, repeatDays);
    }

    public static String getDayDiff(long startTime, long endTime) {
        // Whole 24-hour periods between the two timestamps, as text; empty when end is not after
        // start.
        return formatDaysBetween(startTime, endTime);
    }

    /** "yyyy-MM-dd"; null for null or 0. */
    public static String formatDate(Long millis) {
        return formatTimestamp(millis == null ? 0 : millis, "yyyy-MM-dd");
    }

    public static String formatDate(long millis, String pattern) {
        return formatTimestamp(millis, pattern);
    }
}
