/*
 * Pins down the input rules of StringUtil, JsonUtil, DateUtil and AccountApi by calling their
 * static helpers directly with edge cases and asserting the exact results. No screen or backend is
 * involved, and each test checks one family of helpers on its own. The families are emptiness
 * checks, count formatting and joining, numeric codes, typed JSON reads with defaults, date
 * parsing and formatting, and mobile and password validation.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import app.account2.AccountApi;

/** Rules from the util classes that the screens and API calls rely on. */
public class UtilRulesTest extends AppTestBase {

    @Test
    public void stringEmptinessTreatsServerNullAsEmpty() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty("  "));
        // isEmpty trims its input and treats the literal text null, in any letter case, as empty,
        // so text from the server that reads null counts as no value.
        assertTrue(StringUtil.isEmpty("null"));
        assertTrue(StringUtil.isEmpty(" NULL "));
        assertFalse(StringUtil.isEmpty("a"));
        // isBlank does not share that rule: for isBlank, the text null counts as content.
        assertFalse(StringUtil.isBlank("null"));
    }

    @Test
    public void countsAndJoins() {
        assertEquals("99999", StringUtil.formatCount(99999));
        // Counts above 99999 switch to units of 万 with two decimals and a trailing plus: 123456
        // becomes 12.3456, which rounds to 12.35万+.
        assertEquals("12.35万+", StringUtil.formatCount(123456));
        assertEquals("0", StringUtil.formatCount("null"));
        // formatNumber uses one decimal and no plus, so 12000 gives 1.2万; the two formatters are
        // not interchangeable.
        assertEquals("1.2万", StringUtil.formatNumber(12000));
        // Null elements are skipped rather than written, so the result is 1,3 and not 1,null,3.
        assertEquals("1,3", StringUtil.join(Arrays.asList(1, null, 3), ","));
        assertEquals("1,2", StringUtil.join(new long[]{1, 2}));
        // removeLastComma strips every trailing comma, not only the last one.
        assertEquals("1,2", StringUtil.removeLastComma("1,2,,"));
        assertEquals("1,2", StringUtil.trimComma(",1,2,"));
    }

    @Test
    public void codeKeywordIsAPlainNumber() {
        // isCode trims before checking, so surrounding spaces still count as a number.
        assertTrue(StringUtil.isCode(" 12345 "));
        assertFalse(StringUtil.isCode(""));
        // a text keyword is not a code, and searching with it goes on as a text search
        assertFalse(StringUtil.isCode("咖啡"));
    }

    @Test
    public void jsonValuesAreTypedWithEmptyDefaults() throws Exception {
        JSONObject o = new JSONObject("{\"n\":\"42\",\"b\":1,\"s\":null,\"o\":{\"x\":2}}");
        // A numeric string is converted to the requested type, so "42" reads as Long or Integer,
        // and the overload that takes JSON text parses it first.
        assertEquals(Long.valueOf(42), JsonUtil.getValue(o, "n", Long.class));
        assertEquals(Integer.valueOf(42), JsonUtil.getValue(o.toString(), "n", Integer.class));
        // The number 1 reads as Boolean true.
        assertEquals(Boolean.TRUE, JsonUtil.getValue(o, "b", Boolean.class));
        // A JSON null and a missing key both give "" for String and 0 for Integer, never null.
        assertEquals("", JsonUtil.getValue(o, "s", String.class));
        assertEquals("", JsonUtil.getValue(o, "missing", String.class));
        assertEquals(Integer.valueOf(0), JsonUtil.getValue(o, "missing", Integer.class));
        assertEquals(2, JsonUtil.getValue(o, "o", JSONObject.class).getInt("x"));
        // Unparsable JSON text gives null for JSONObject rather than throwing.
        assertNull(JsonUtil.getValue("not json", "o", JSONObject.class));
    }

    @Test
    public void datesFormatAndParse() {
        long t = DateUtil.parseDateTime("2024-03-07 14:09");
        assertTrue(t > 0);
        // The expected text for this date starts with a space and carries no month or day, only
        // the time.
        assertEquals(" 14:09", DateUtil.formatMonthDayTime(t));
        assertEquals("2020-03-07", DateUtil.formatDayOrTime(DateUtil.parseDate("2020-03-07")));
        // parseDate gives 0 for text it cannot parse, and formatDayOrTime turns 0 into an empty
        // string.
        assertEquals(0, DateUtil.parseDate("bad"));
        assertEquals("", DateUtil.formatDayOrTime(0));
    }

    @Test
    public void mobileAndPasswordRules() {
        // A mobile number must be exactly 11 digits with no country prefix: both a 10-digit number
        // and a +86 form fail.
        assertTrue(AccountApi.isValidMobileNumber("13800000000"));
        assertFalse(AccountApi.isValidMobileNumber("+8613800000000"));
        assertFalse(AccountApi.isValidMobileNumber("1380000000"));
        // Six characters pass and symbols are allowed, but five characters fail, a space fails,
        // and 20 characters fail.
        assertTrue(AccountApi.isValidPassword("abc123"));
        assertTrue(AccountApi.isValidPassword("a@b#c$1"));
        assertFalse(AccountApi.isValidPassword("abc12"));
        assertFalse(AccountApi.isValidPassword("abc 123"));
        assertFalse(AccountApi.isValidPassword("abcdefghij1234567890"));
    }
}
