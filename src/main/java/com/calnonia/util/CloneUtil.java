package com.calnonia.util;

/** The copies of ImCopyUtil, under the name some classes import. */
public class CloneUtil extends ImCopyUtil {
}
