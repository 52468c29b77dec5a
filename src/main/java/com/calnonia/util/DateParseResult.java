package com.calnonia.util;

import java.util.Calendar;

/**
 * What ChineseDateParser read from a line: the time (starting from now and moved by each date
 * or time word), the words it took as time (keywords) and the text left over, which becomes the
 * title.
 */
public class DateParseResult {

    private final Calendar calendar = Calendar.getInstance();
    private String keywords = "";
    private String text = "";

    public Calendar getCalendar() {
        return calendar;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords == null ? "" : keywords;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text.trim();
    }

    /** The text left once the time words are taken out. */
    public String getRemainder() {
        return text;
    }

    public String getTitle() {
        return text;
    }
}
