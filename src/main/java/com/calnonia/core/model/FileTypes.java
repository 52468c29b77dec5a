package com.calnonia.core.model;

/**
 * File type codes of messages and posts. VALID_TYPES are the ones the chat list shows with a view
 * of their own; other codes fall back to a generic view.
 */
public interface FileTypes {
    int TYPE_TEXT = 0;
    int TYPE_IMAGE = 1;
    int TYPE_GIF = 2;
    int TYPE_VOICE = 3;
    int TYPE_VIDEO = 4;
    int TYPE_FILE = 5;

    int[] VALID_TYPES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 15, 22, 23, 26, 27, 29, 30, 33, 34, 35};
}
