package com.calnonia.util;

/** The filter of SpecialCharFilter, under the name some screens use. */
public class InputCharFilter extends SpecialCharFilter {
}
