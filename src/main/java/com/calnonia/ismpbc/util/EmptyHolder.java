package com.calnonia.ismpbc.util;

/**
 * Declares no fields or methods, so its instances carry no state.
 */
public class EmptyHolder {
}
