package com.calnonia.util;

/** The string helpers of StringUtil, under the name some views import. */
public class StringHelper extends StringUtil {
}
