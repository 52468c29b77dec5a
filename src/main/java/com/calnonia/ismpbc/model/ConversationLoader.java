/*
 * Passes its six query arguments unchanged to the platform CursorLoader, which runs the content
 * resolver query in the background and delivers the resulting cursor.
 */
package com.calnonia.ismpbc.model;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * Loads conversation rows of the conversation table.
 */
public class ConversationLoader extends CursorLoader {

    public ConversationLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
