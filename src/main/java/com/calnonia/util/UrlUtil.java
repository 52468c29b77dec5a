package com.calnonia.util;

/** Same url helpers as ImageUrlUtil, under the name some screens import. */
public class UrlUtil extends ImageUrlUtil {
}
