package com.calnonia.core.model;

/**
 * An entry of the local record drawer (a saved record of the user).
 */
public interface RecordItem {
}
