/*
 * Restricts an amount field as the user types. For each edit the method returns null to accept the
 * new text, an empty string to drop it, or the replaced part of dest to leave the field unchanged.
 * Only digits and one decimal point get through, and the resulting value may not exceed 20000. A
 * point may not follow a value of exactly 20000.
 */
package com.calnonia.ismpbc.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.calnonia.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {
    /**
     * matches() needs the whole new text to be digits; an empty string also matches.
     */
    Pattern numberPattern = Pattern.compile("[0-9]*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        /*
         * source: 新输入的字符串 start: 新输入字符串的起始下标 end: 新输入字符串的结束下标
         * dest: 输入之前文本框内容 dstart: 被替换内容在dest中的起始坐标 dend: 被替换内容在dest中的结束坐标
         */

        String sourceText = dest.toString();
        System.out.println(sourceText);
        Matcher m;
        if ("".equals(source.toString())) {// 删除等特殊字符，直接返回
            return null;
        }
        m = numberPattern.matcher(source);// 以下才是对输入数字的判断
        if (sourceText.contains(".")) {
            if (!m.matches()) {
                return "";
            }
        } else {
            // Before any point exists, a lone "." is the only non-digit insert allowed.
            if (!m.matches() && !".".equals(source.toString())) {
                return "";
            }
        }
        if (!source.toString().equals("")) {
            double d;
            try {
                // The new text replaces the span [dstart, dend) of dest, e.g. inserting
                // "9" at the end of "1999" gives 19999. Unparsable text counts as 0.
                d = Double.parseDouble(sourceText.substring(0, dstart)
                        + source.subSequence(start, end) + sourceText.substring(dend));
            } catch (NumberFormatException e) {
                d = 0;
            }
            // For example, appending "1" to "2000" gives 20001, which is refused and keeps the
            // field at "2000".
            if (d > 20000) {
                ToastUtil.showToast("输入的最大金额不能大于20000大米");
                return dest.subSequence(dstart, dend);
            }else if (d == 20000) {
                // Typing "." after "20000" parses as 20000.0, so this case refuses any fraction
                // after the maximum.
                if (source.toString().equals(".")) {
                    ToastUtil.showToast("输入的最大金额不能小于0大米");
                    return dest.subSequence(dstart, dend);
                }
            }
        }
        // 验证输入金额的小数位数
        if (sourceText.contains(".")) {
            // 如果已经存在点的话
            int pointLength = dend - sourceText.indexOf(".");
            // pointLength is how far the edit lies past the point. In "12.5", typing at the end
            // gives 4 - 2 = 2 and is refused, while typing right after the point gives 1 and is
            // kept.
            if (pointLength > 1) {
                return dest.subSequence(dstart, dend);
            } else {
                return source.subSequence(start, end);
            }
        }
        return source.subSequence(start, end);
    }
}
