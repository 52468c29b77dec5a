/*
 * Keeps per-group report counts in one static map, loaded from a cache file for the current group
 * and saved back after each server refresh. init must run before refreshCount, because init
 * creates or loads the map. refreshCount fetches the group's report list, stores the list's
 * length, saves a copy of the map on a background task and posts a number-update Intent.
 */
package com.calnonia.imcache.helper;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.FileUtil;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

public class GroupReportManager {
  private static GroupReportManager instance = new GroupReportManager();

  private static long lastGroupId;
  private static HashMap<Long, Integer> reportCounts;

  private static synchronized HashMap<Long, Integer> getCounts() {
    return reportCounts;
  }

  private static synchronized HashMap<Long, Integer> copyCounts() {
    // Saving writes a shallow copy taken under the class lock, so the background write does not
    // iterate the live map.
    return (HashMap<Long, Integer>) getCounts().clone();
  }

  private GroupReportManager() {
  }

  public static GroupReportManager init(final Context act, long groupId) {
    // A group id of 0 starts an empty map and touches neither lastGroupId nor the file.
    if (groupId == 0) {
      reportCounts = new HashMap<Long, Integer>();
    } else {
      // Only a change of group reads the file; a missing result gives an empty map.
      if (lastGroupId != groupId) {
        lastGroupId = groupId;
        HashMap<Long, Integer> map = (HashMap<Long, Integer>) FileUtil.readObject(FileUtil.getCachePath(act, groupId) + "groupReportManager1");
        if (map != null) {
          reportCounts = map;
        } else {
          reportCounts = new HashMap<Long, Integer>();
        }
      } else {
        if (reportCounts == null) {
          reportCounts = new HashMap<Long, Integer>();
        }
      }
    }

    return instance;
  }

  private static void persistCounts(final Context act) {
    // Captures the group id now, so the task saves under the group that was current at call time,
    // even if init switches groups before the task runs.
    final long groupId = lastGroupId;
    Runnable r = new Runnable() {
      @Override
      public void run() {
        FileUtil.saveObject(act, "groupReportManager1", groupId, copyCounts());
      }
    };
    TaskScheduler.getInstance().execute(104, r);
  }

  public void refreshCount(final Context act, final long groupId) {
    AldeRioApi.requestGroupReportList(groupId, new RoomApi.JsonCallback() {
      @Override
      public void onSuccess(Object id, JSONObject obj) {
        JSONArray array = obj.optJSONArray("list");
        try {
          // A missing list counts as 0; otherwise the count is the list's length.
          int count = array != null && array.length() > 0 ? array.length() : 0;
          // If init has not created the map, this throws; the catch swallows it and no event is
          // posted.
          getCounts().put(groupId, count);
          persistCounts(act);
          EventBus.getDefault().post(new Intent("com.calnonia.lx.help.group.ACTION_GROUP_REPORT_NUMBER_UPDATE"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Object id, String errMsg) {
        ToastUtil.show("DEBUG", "获取投诉列表个数失败，" + errMsg);
      }
    });
  }

}
