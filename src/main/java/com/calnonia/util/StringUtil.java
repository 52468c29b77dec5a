/*
 * Null-tolerant string checks, separator trimming, joining, count and size formatting, file-type
 * and url tests, and Base64 with optional gzip. Every method is static and keeps no state. The
 * many alias methods (isNull, removeLastComma, joinIds, isImage and others) each forward to one
 * core method, so changing a core method changes all of its aliases. The String-returning methods
 * never return null for null input; they give "" (or "0" from the count formatters). compress and
 * decodeBase64 are a pair: text goes through gzip and then Base64, and decoding undoes those steps
 * in reverse order.
 */
package com.calnonia.util;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String checks and small conversions. A string counts as empty when it is null, blank, or the
 * literal "null" that the server sends for missing values.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        if (str == null) {
            return true;
        }
        // Trimming first makes "  null " and a lone tab count as empty, and equalsIgnoreCase makes
        // "NULL" count too.
        String s = str.toString().trim();
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNull(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isValid(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // Unlike isEmpty, the text "null" is not blank here: isBlank("null") is false while
        // isEmpty("null") is true.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean isNumeric(String str) {
        if (isBlank(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only digits pass, so signs, spaces and decimal points fail: "-1" and " 12" are false
            // here, though isCode accepts both.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A search keyword is a code when it is a plain number (a room or account number). */
    public static boolean isCode(String str) {
        if (isBlank(str)) {
            return false;
        }
        try {
            // The input is trimmed and may carry a sign, so " -42 " counts as a code. A number
            // outside the long range, such as one with twenty digits, throws and gives false.
            Long.parseLong(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A keyword searched as an exact code rather than as text. */
    public static boolean isExactMatch(String str) {
        return isCode(str);
    }

    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    /** null becomes "", surrounding blanks and line breaks go. */
    public static String normalize(String str) {
        if (str == null) {
            return "";
        }
        // The \r is removed before \n becomes a space, so "a\r\nb" turns into "a b" rather than "a
        // b".
        return str.replace("\r", "").replace("\n", " ").trim();
    }

    public static String normalizeText(String str) {
        return normalize(str);
    }

    public static String formatName(String name) {
        // The literal "null" becomes "", the same as in isEmpty.
        return isEmpty(name) ? "" : name.trim();
    }

    // ---------- trailing / leading separators ----------

    /** Removes every trailing occurrence of suffix, e.g. ("1,2,,", ",") gives "1,2". */
    public static String trimEnd(String str, String suffix) {
        if (str == null) {
            return "";
        }
        // An empty suffix would never shorten the string, so the loop below would not end;
        // returning early prevents that.
        if (TextUtils.isEmpty(suffix)) {
            return str;
        }
        // Each pass removes one suffix: ("a,,", ",") goes to "a," and then to "a".
        while (str.endsWith(suffix)) {
            str = str.substring(0, str.length() - suffix.length());
        }
        return str;
    }

    public static String trimEnd(String str) {
        return trimEnd(str, ",");
    }

    public static String trimStart(String str, String prefix) {
        if (str == null) {
            return "";
        }
        // An empty prefix is returned early for the same reason as in trimEnd: the loop could
        // never end.
        if (TextUtils.isEmpty(prefix)) {
            return str;
        }
        while (str.startsWith(prefix)) {
            // ",,1" with "," goes to ",1" and then to "1".
            str = str.substring(prefix.length());
        }
        return str;
    }

    public static String removeLastComma(String str) {
        return trimEnd(str, ",");
    }

    public static String removeFirstComma(String str) {
        return trimStart(str, ",");
    }

    public static String removeTrailingComma(String str) {
        return trimEnd(str, ",");
    }

    public static String trimTrailingComma(String str) {
        return trimEnd(str, ",");
    }

    public static String trimLastComma(String str) {
        return trimEnd(str, ",");
    }

    public static String trimComma(String str) {
        // The end is trimmed first, then the start: ",1,2," gives ",1,2" and then "1,2".
        return trimStart(trimEnd(str, ","), ",");
    }

    public static String trimSeparator(String str, String separator) {
        return trimStart(trimEnd(str, separator), separator);
    }

    public static String removeTrailing(String str, String suffix) {
        return trimEnd(str, suffix);
    }

    public static String trimTrailingDelimiter(String str, String delimiter) {
        return trimEnd(str, delimiter);
    }

    /** Drops the last character, e.g. a separator left by a join loop. */
    public static String removeLastChar(String str) {
        // Null or empty input gives "", so the substring below never gets an end index of -1.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.substring(0, str.length() - 1);
    }

    public static String truncate(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        // A negative maxLength, or a string no longer than maxLength, is returned unchanged.
        if (maxLength < 0 || str.length() <= maxLength) {
            return str;
        }
        // The dots are added on top of maxLength, so ("abcdef", 3) gives "abc...", which is six
        // characters.
        return str.substring(0, maxLength) + "...";
    }

    public static String replace(String str, String target, String replacement) {
        if (str == null) {
            return "";
        }
        // String.replace with an empty target would put the replacement between every character
        // ("ab" would become "xaxbx"), so an empty target returns the input.
        if (TextUtils.isEmpty(target)) {
            return str;
        }
        // A null replacement deletes every occurrence of target.
        return str.replace(target, replacement == null ? "" : replacement);
    }

    // ---------- joining ----------

    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            // Null elements are skipped and get no separator: [a, null, b] gives "a,b".
            if (o == null) {
                continue;
            }
            // The separator depends on the builder's length, so an empty string at the front adds
            // nothing and no separator follows it. ["", "a"] gives "a", while ["a", "", "b"] gives
            // "a,,b".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return "";
        }
        // Arrays.asList wraps the array, so null elements are skipped here too.
        return join(java.util.Arrays.asList(items), separator);
    }

    public static String join(long[] items, String separator) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Primitive elements cannot be null, so every element appears: {1, 2, 3} gives "1,2,3".
        for (long item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String join(Collection<?> items) {
        return join(items, ",");
    }

    public static String join(Object[] items) {
        return join(items, ",");
    }

    public static String join(long[] items) {
        return join(items, ",");
    }

    public static String joinIds(Collection<?> ids) {
        return join(ids, ",");
    }

    public static String joinIds(long[] ids) {
        return join(ids, ",");
    }

    public static String joinIds(Object[] ids) {
        return join(ids, ",");
    }

    public static String joinWithComma(Collection<?> items) {
        return join(items, ",");
    }

    public static String listToString(Collection<?> items) {
        return join(items, ",");
    }

    // ---------- numbers ----------

    /** More than five digits is shown in units of ten thousand: 123456 gives "12.35万+". */
    public static String formatCount(long count) {
        String result = String.valueOf(count);
        // The test uses the length of the decimal text, so 99999 stays "99999". 100000 gives
        // "10.00万+", and 123456 gives 12.3456, shown as "12.35万+". The pattern always prints two
        // decimals.
        if (result.length() > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            result = df.format(count * Math.pow(10, -4)) + "万+";
        }
        return result;
    }

    public static String formatCount(String count) {
        // Null, blank or "null" gives "0".
        if (isEmpty(count)) {
            return "0";
        }
        try {
            return formatCount(Long.parseLong(count.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "1.5k", is returned as it came.
            return count;
        }
    }

    /** 10000 and more is shown as "1.2万", below that the number itself. */
    public static String formatNumber(long number) {
        // Any negative number is below 10000, so it is returned as plain digits.
        if (number < 10000) {
            return String.valueOf(number);
        }
        // "#.#" keeps at most one decimal and drops a trailing zero: 12345 gives "1.2万", 15000
        // gives "1.5万" and 10000 gives "1万".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(number / 10000.0) + "万";
    }

    public static String formatNumber(String number) {
        if (isEmpty(number)) {
            return "0";
        }
        try {
            return formatNumber(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String formatFileSize(long size) {
        // Sizes below 1024 print as whole bytes, for example "512B".
        if (size < 1024) {
            return size + "B";
        }
        // Two decimals are always printed: 1536 gives "1.50K" and 1048576 gives "1.00M".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        }
        if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        // G is the largest unit, so 2 TiB prints as "2048.00G".
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    public static float getTextHeight(Paint.FontMetrics fontMetrics) {
        // Ascent is negative, so this equals -(ascent + descent) / 2, the offset from a line's
        // centre to the baseline that centres the text. With ascent -30 and descent 10 it gives
        // 10, and the text is drawn at centreY + 10.
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }

    // ---------- paths and urls ----------

    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        // The last dot is used, so "a.tar.gz" gives "gz". No dot, or a dot at the very end, gives
        // "".
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        // Lowercasing with Locale.ROOT gives the same result whatever the device language, so
        // "PHOTO.JPG" gives "jpg".
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isImagePath(String path) {
        if (isEmpty(path)) {
            return false;
        }
        String type = getFileType(path);
        // The type is already lowercase, so the match ignores case.
        return type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif")
                || type.equals("bmp") || type.equals("webp") || type.equals("heic");
    }

    public static boolean isImageFile(String path) {
        return isImagePath(path);
    }

    public static boolean isImage(String path) {
        return isImagePath(path);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    public static boolean isUrl(String url) {
        return isHttpUrl(url) || (url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("www."));
    }

    public static boolean isRemoteUrl(String path) {
        return isHttpUrl(path);
    }

    /** A path is usable when it is a remote url, a path on the server or a file that exists on this device. */
    public static boolean isValidPath(String path) {
        if (isEmpty(path)) {
            return false;
        }
        // Short-circuit order means the disk is checked only when the path is not an http url.
        return isHttpUrl(path) || new java.io.File(path).exists() || ImageUrlUtil.isServerRelativePath(path);
    }

    // ---------- system messages ----------

    public static boolean isRemoteError(String message) {
        if (message == null) {
            return false;
        }
        String s = message.toLowerCase(Locale.ROOT);
        // The match is on lowercase substrings, so "android.os.DeadObjectException" matches
        // "deadobject".
        return s.contains("remote") || s.contains("binder") || s.contains("deadobject");
    }

    /** ACTION_CLOSE_SYSTEM_DIALOGS carries "homekey" when the home key closed them. */
    public static boolean isHomeKeyReason(String reason) {
        // The constant comes first, so a null reason gives false.
        return "homekey".equals(reason);
    }

    // ---------- encoding ----------

    public static String base64Encode(String str) {
        if (str == null) {
            return "";
        }
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Reverses compress: Base64, then gunzip when the bytes are gzip, as UTF-8 text. */
    public static String decodeBase64(String str) {
        if (str == null) {
            return "";
        }
        // The input must be valid Base64: decode throws IllegalArgumentException otherwise, and
        // only the gunzip step below is guarded.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        // Bytes 0x1f 0x8b start a gzip stream; & 0xff turns the signed byte into 0 to 255 before
        // comparing. Any other bytes are read as plain UTF-8, so output from base64Encode also
        // decodes here.
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try {
                GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                // Truncated or corrupt gzip data gives "".
                return "";
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Gzips the text and returns it as Base64 (callers swap '/' and '+' for the URL-safe form that
     * decodeBase64's callers undo). Returns "" when compression fails.
     */
    public static String compress(String str) {
        // Null and empty input give "", and decodeBase64("") also gives "".
        if (str == null || str.length() == 0) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // close must come before toByteArray: it finishes the compressed data and writes the
            // gzip trailer, and without it decodeBase64 could not gunzip the result.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
