package com.calnonia.util;

/** The preferences of SharedPrefUtils, under the name some classes import. */
public class PrefsUtil extends SharedPrefUtils {
}
