package com.calnonia.ismpbc.activity;

import android.app.Activity;

/**
 * Declares no members and only inherits Activity behaviour.
 */
public class FileDownloadActivity extends Activity {
}
