package com.calnonia.util;

/** The sizes of ScreenUtil, under the name some views import. */
public class DisplayUtil extends ScreenUtil {
}
