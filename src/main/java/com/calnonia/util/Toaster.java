package com.calnonia.util;

/** The toasts of ToastUtil, under the name some screens import. */
public class Toaster extends ToastUtil {
}
