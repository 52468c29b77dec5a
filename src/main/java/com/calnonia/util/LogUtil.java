package com.calnonia.util;

/** The logcat helpers of ToastUtil, under the name some classes import. */
public class LogUtil extends ToastUtil {
}
