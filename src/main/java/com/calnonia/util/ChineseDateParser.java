/*
 * Pulls date and time phrases out of a Chinese sentence and applies them, in the order they
 * appear, to one DateParseResult, leaving the rest of the sentence as its text. parse finds tokens
 * with one combined regex and hands each to parseToken. parseToken moves the result's Calendar
 * either by absolute fields (month, day, hour, minute) or by day offsets from whatever the
 * Calendar already holds. The instance keeps the result, the token list and the afternoon flag
 * between calls, so each token's effect depends on the tokens handled before it.
 */
package com.calnonia.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calnonia.util.ToastUtil;

public class ChineseDateParser {

    /**
     * Result shared by every parseToken call and returned by parse; each token changes its
     * Calendar in place, so relative words such as 明天 count from the value left by earlier tokens.
     */
    DateParseResult calendar = new DateParseResult();
    /**
     * Tokens found by parse, in text order. Nothing in this class clears it, and parse walks the
     * whole list on each call.
     */
    private List<String> matches = new ArrayList<>();
    /**
     * Set by 中午, 下午, 晚上 and 明晚 and cleared by 凌晨 and 明早; later hour tokens read it to move their
     * hour into the 12 to 23 range.
     */
    boolean afternoon = false;

    public ChineseDateParser(Context context) {
    }


    /**
     * 解析分词，并写入 calendar 成员变量
     */
    private boolean parseToken(String keyWord) {
        // The return value starts true. It is replaced by action, meaning whether any branch wrote
        // the Calendar, in every branch that sets no minutes, and also when a 分 token fails to
        // parse or a 刻 token is not 一刻. parse ignores it.
        boolean changed = true;
        boolean action = false;

        //配置日期
        if (keyWord.contains("月")) {
            try {
                // Takes the digits before 月, so 5月 passes 5; text that does not parse throws, is
                // only printed, and leaves the month as it was.
                calendar.getCalendar().set(Calendar.MONTH, Integer.parseInt(keyWord.substring(0, keyWord.length() - 1)));
                action = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyWord.contains("周") || keyWord.contains("星期") || keyWord.contains("礼拜")) {
            // Checked before the single 下 forms because 下下周 also contains 下周.
            if (keyWord.contains("下下周") || keyWord.contains("下下星期") || keyWord.contains("下下礼拜")) {
                int days = 0;
                try {
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so n + 1 − DAY_OF_WEEK is
                    // the offset to weekday n (Monday = 1) of the current week, and 14 moves it
                    // two weeks on. A Chinese numeral as the last character makes parseInt throw,
                    // and the catch converts it instead.
                    days = 14 + Integer.parseInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) - (calendar.getCalendar().get(Calendar.DAY_OF_WEEK)) + 1;
                } catch (Exception e) {
                    days = 14 + chineseNumberToInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) - (calendar.getCalendar().get(Calendar.DAY_OF_WEEK)) + 1;
                    e.printStackTrace();
                }
                calendar.getCalendar().set(Calendar.DATE, days + calendar.getCalendar().get(Calendar.DATE));
                action = true;
            } else if (keyWord.contains("下周") || keyWord.contains("下星期") || keyWord.contains("下礼拜")) {
                int days = 0;
                try {
                    // Example: 下周三 on a Monday (DAY_OF_WEEK 2) gives 7 + 3 − 2 + 1 = 9 days, the
                    // Wednesday of next week.
                    days = 7 + Integer.parseInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) - (calendar.getCalendar().get(Calendar.DAY_OF_WEEK)) + 1;
                } catch (Exception e) {
                    days = 7 + chineseNumberToInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) - (calendar.getCalendar().get(Calendar.DAY_OF_WEEK)) + 1;
                    e.printStackTrace();
                }
                calendar.getCalendar().set(Calendar.DATE, days + calendar.getCalendar().get(Calendar.DATE));
                //下周
                action = true;
            } else if (keyWord.length() >= 2 && StringUtil.isNotEmpty(keyWord.substring(keyWord.length() - 1, keyWord.length()))) {
                try {
                    calendar.getCalendar().add(Calendar.DATE, Integer.parseInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) + 1 - calendar.getCalendar().get(Calendar.DAY_OF_WEEK));
                } catch (Exception e) {
                    //中文数字
                    calendar.getCalendar().add(Calendar.DATE, chineseNumberToInt(keyWord.substring(keyWord.length() - 1, keyWord.length())) + 1 - calendar.getCalendar().get(Calendar.DAY_OF_WEEK));
                    e.printStackTrace();
                }
                action = true;
            }
        }
        if (keyWord.contains("号") || keyWord.contains("日")) {
            try {
                // Day of month from the text before 号 or 日, so 15号 sets 15. Week tokens ending in
                // 日 reach this branch too; their prefix fails parseInt and the exception is only
                // printed.
                calendar.getCalendar().set(Calendar.DATE, Integer.parseInt(keyWord.substring(0, keyWord.length() - 1)));
                action = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyWord.matches("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}")) {
            String[] ymd = keyWord.split("-");
            // MONTH is zero-based, so the written month is taken down by one.
            calendar.getCalendar().set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            action = true;
        }
        //配置日期
        if (keyWord.contains("天") && !keyWord.contains("今天")) {
            // 大后天 is tested before 后天 because it contains 后天; in the other order it would add 2
            // days instead of 3. 今天 is excluded by the outer test and changes nothing.
            if (keyWord.contains("明天")) {
                //加天数
                calendar.getCalendar().add(Calendar.DATE, 1);
                action = true;
            } else if (keyWord.contains("大后天")) {
                //加天数
                calendar.getCalendar().add(Calendar.DATE, 3);
                action = true;
            } else if (keyWord.contains("后天")) {
                //加天数
                calendar.getCalendar().add(Calendar.DATE, 2);
                action = true;
            }
        }

        //入参分词为 时间相关
        if (keyWord.equals("早上") || keyWord.equals("早晨")) {
            // These words set a fixed hour. A following n点 token then replaces it, and the else
            // branch further down resets the minutes to 0 for these words.
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 8);
            action = true;
        } else if (keyWord.equals("上午")) {
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 10);
            action = true;
        } else if (keyWord.equals("中午")) {
            afternoon = true;
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 12);
            action = true;
        } else if (keyWord.equals("下午")) {
            afternoon = true;
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 15);
            action = true;
        } else if (keyWord.equals("晚上")) {
            afternoon = true;
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 20);
            action = true;
        } else if (keyWord.equals("凌晨")) {
            afternoon = false;
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 24);
            action = true;
        } else if (keyWord.equals("明晚")) {
            afternoon = true;
            // 明晚 and 明早 each move one day forward and set the hour within the same token.
            calendar.getCalendar().add(Calendar.DATE, 1);
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 20);
            action = true;
        } else if (keyWord.equals("明早")) {
            afternoon = false;
            calendar.getCalendar().add(Calendar.DATE, 1);
            calendar.getCalendar().set(Calendar.HOUR_OF_DAY, 8);
            action = true;
        }
        //补充设置
        if (keyWord.contains("点") || keyWord.contains("时")) {
            // The hour is the text before 点 or 时. Tokens are handled in text order, so "下午" must
            // come before "3点" to get 3+12 = 15. afternoon stays set for every later hour token.
            // 12 stays noon after 中午 and becomes 24, midnight, after 下午 or 晚上.
            String shishi = keyWord.substring(0, keyWord.contains("点") ? keyWord.indexOf("点") : keyWord.contains("时") ? keyWord.indexOf("时") : 0);
            try {
                if (afternoon) {
                    int hour = Integer.parseInt(shishi);
                    calendar.getCalendar().set(Calendar.HOUR_OF_DAY, hour < 12 || (hour == 12 && calendar.getCalendar().get(Calendar.HOUR_OF_DAY) != 12) ? hour + 12 : hour);
                } else {
                    calendar.getCalendar().set(Calendar.HOUR_OF_DAY, Integer.parseInt(shishi));
                }
                action = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //入参分钟 时间相关
        if (keyWord.contains("分")) {
            try {
                // Minutes are the text between 点 and the final 分, so 3点20分 gives 20. Without 点,
                // indexOf returns −1 and the text from the start is tried.
                calendar.getCalendar().set(Calendar.MINUTE, Integer.parseInt(keyWord.substring(keyWord.indexOf("点") + 1, keyWord.length() - 1)));
            } catch (Exception e) {
                e.printStackTrace();
                changed = action;
            }
        } else if (keyWord.contains("刻")) {
            // Only a single quarter hour is recognised, and the regex in parse produces no other 刻
            // token.
            if (keyWord.equals("一刻") || keyWord.contains("1刻")) {
                calendar.getCalendar().set(Calendar.MINUTE, 15);
            } else {
                changed = action;
            }
        } else if (keyWord.contains("半")) {
            // Any token containing 半, such as 3点半, sets 30 minutes; the hour step above has
            // already read the part before 点.
            calendar.getCalendar().set(Calendar.MINUTE, 30);
        } else {
            // An hour or time-of-day token without 分, 刻 or 半 sets the minutes written after 点, or 0.
            // Date tokens leave the minutes as they are.
            if (keyWord.contains("点") || keyWord.matches("早晨|早上|中午|上午|下午|晚上|凌晨|明晚|明早")) {
                String fen = keyWord.contains("点") ? keyWord.substring(keyWord.indexOf("点") + 1) : "";
                calendar.getCalendar().set(Calendar.MINUTE, fen.isEmpty() ? 0 : Integer.parseInt(fen));
            }
            changed = action;
        }
        ToastUtil.log("changed", "changed = " + changed);
        return changed;
    }

    /**
     * Maps a single numeral from 一 to 七 onto 1 to 7 by its position in the string; anything else,
     * 日 included, gives 0. For 周日 that means 0 + 1 − DAY_OF_WEEK days, which lands on the day of
     * the current week whose DAY_OF_WEEK is 1.
     */
    private int chineseNumberToInt(String chinese) {
        int result = 0;
        String digits = new String("一二三四五六七");
        if (digits.contains(chinese)) {
            for (int i = 0; i < digits.length(); i++) {
                if (digits.substring(i, i + 1).equals(chinese)) {
                    result = i + 1;
                    break;
                }

            }
        }
        return result;
    }

    public DateParseResult parse(String string) {
        //去空格
        String before = string.trim();

        // Matches full yyyy-MM-dd dates with calendar checks: 31 only in months that have 31 days,
        // 29 or 30 in every month except February, and 02-29 only in leap years. 2024-02-29
        // matches through 20 + 24. 1900-02-29 does not, because a year ending in 00 needs a
        // century divisible by 4, as in 2000.
        String datePattern = "((?!0000)[0-9]{4}-((0?[13578]|1[02])-31|(0?[13-9]|1[0-2])-(29|30)|(0?[1-9]|1[0-2])-(0?[1-9]|1[0-9]|2[0-8]))|([0-9]{2}(0[48]|[2468][048]|[13579][26])|(0[48]|[2468][048]|[13579][26])00)-02-29)";
        // Month 1 to 12 with 月, day 1 to 31 with 日 or 号, the relative day words, and week words.
        // Only 周 can take one or more 下 before it, so in 下星期三 the match found is 星期三.
        String datePattern2 = "((("
                + "[1][012]|[0]?[1-9]" + ")月)|(" + "[3][01]|[12][0-9]|[0]?[1-9]" + ")日|(" + "[3][01]|[12][0-9]|[0]?[1-9]" + ")号)|(明天|今天|大?后天|明年|(((下+)?周|星期|礼拜)(" + "一|二|三|四|五|六|日" + "|" + "1|2|3|4|5|6|7" + ")))";
        String datePattern3 = "(早晨|早上|中午|上午|下午|晚上|凌晨|明晚|明早)";
        // Hour 0 to 23 and 点, then optionally 一刻, 半, or minutes 0 to 59 with or without 分; 3点,
        // 15点半 and 8点05分 all match.
        String datePattern4 = "(([01]?[0-9]|2[0-3])点(一刻|半|(((" + "[12345][0-9]|[0]?[0-9]" + ")(分?))?)))";
        //完整的
        final Pattern pattern = Pattern.compile(datePattern + "|" + datePattern2 + "|" + datePattern3 + "|" + datePattern4);
        Matcher matcher = pattern.matcher(before);
        boolean rs = matcher.find();
        while (rs) {
            System.out.println("start(): " + matcher.start());
            System.out.println("end(): " + matcher.end());
            System.out.println("---" + before.substring(matcher.start(), matcher.end()) + "---");
            String token = before.substring(matcher.start(), matcher.end());
            if (StringUtil.isNotEmpty(token)) {
                matches.add(token);
                System.out.println("=================================");
            }


            rs = matcher.find();
        }
        //解析日期
        if (matches.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = matches.size(); i < size; i++) {
                String token = matches.get(i);
                parseToken(token);
                sb.append(token + "  ");
                // replace removes every occurrence of the token from the remaining text. Example:
                // 明天下午3点开会 yields 明天, 下午 and 3点, which gives 15:00 on the next day with the text
                // 开会.
                before = before.replace(token, "");
                ToastUtil.log("i=" + i, token);
            }
            //含义
            calendar.setKeywords(sb.toString().trim());
            //剩余内容
            calendar.setText(before);
        }
        // When no token matched, this stores the trimmed input as the text.
        if (StringUtil.isEmpty(calendar.getText())) {
            calendar.setText(before);
        }
        return calendar;
    }

    @Override
    public String toString() {
        // MONTH is printed as Calendar stores it, counting from zero.
        return calendar.getText() +
                calendar.getCalendar().get(Calendar.MONTH) + "月" +
                calendar.getCalendar().get(Calendar.DATE) + "日" +
                calendar.getCalendar().get(Calendar.HOUR_OF_DAY) + "时" +
                calendar.getCalendar().get(Calendar.MINUTE) + "分";
    }
}
