/*
 * A single static forwarder to ActivityNavigator.openReport, the same call that PageNavigator and
 * PageRouter also expose.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.ismpbc.model.GroupReportModel;

/** Opens the report page, through {@link ActivityNavigator}. */
public class ReportHelper {

    public static void openReport(Context context, int from, GroupReportModel model) {
        ActivityNavigator.openReport(context, from, model);
    }
}
