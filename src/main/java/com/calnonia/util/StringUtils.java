package com.calnonia.util;

/** Same helpers as StringUtil, under the name some screens import. */
public class StringUtils extends StringUtil {
}
