package com.calnonia.util;

/** The number formats of StringUtil, under the name some views import. */
public class NumberFormatUtil extends StringUtil {
}
