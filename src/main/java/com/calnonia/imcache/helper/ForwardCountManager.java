/*
 * Caches forward counts per message id and per group id for one minute, and serves them from
 * shared static maps. A load returns the cached count (0 if none) at once and writes it to the
 * TextView. When the entry is stale, it also starts a request whose result later overwrites the
 * text and the cache. Marking an id dirty expires its entry and queues it, so its next successful
 * load fires a debounced refreshTask. That task posts a dataset-change Intent on the EventBus.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;
import android.widget.TextView;

import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.RoomApi;

import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardCountManager {
  private static ForwardCountManager instance = new ForwardCountManager();
  /**
   * Message id to cached entry; the same map serves every caller because the fields are static.
   */
  private static HashMap<Long, ForwardCountEntry> messageCache = new HashMap<Long, ForwardCountEntry>();
  /**
   * Ids marked dirty; the next successful load for each one triggers a list refresh.
   */
  private static ArrayList<Long> pendingMessageIds = new ArrayList<Long>();

  private static HashMap<Long, ForwardCountEntry> groupCache = new HashMap<Long, ForwardCountEntry>();
  private static ArrayList<Long> pendingGroupIds = new ArrayList<Long>();

  private ForwardCountManager() {
  }

  public static ForwardCountManager getInstance() {
    return instance;
  }

  public void clearCaches() {
    synchronized (messageCache) {
      messageCache.clear();
    }

    synchronized (groupCache) {
      groupCache.clear();
    }
  }

  /**
   * Returns the cached count immediately; any request it starts updates the TextView and cache
   * only later, on success, and a failure leaves both unchanged.
   */
  public int loadGroupForwardCount(final long groupId, final TextView textView) {
    synchronized (groupCache) {
      ForwardCountEntry entry = groupCache.get(groupId);
      int c = entry == null ? 0 : entry.count;

      // reload when missing, older than a minute, or the clock went backwards
      if (entry == null || System.currentTimeMillis() - entry.loadedAt >= 60 * 1000 || System.currentTimeMillis() < entry.loadedAt) {
        final ForwardCountEntry fEntry = entry;
        AldeRioApi.requestGroupForwardCount("" + groupId, new RoomApi.JsonCallback() {
          @Override
          public void onSuccess(Object id, JSONObject obj) {
            JSONArray array = obj.optJSONArray("list");
            if (array != null && array.length() != 0) {
              try {
                JSONObject jobj = array.getJSONObject(0);
                // Updates the existing entry object in place when there was one, so anyone holding
                // it sees the new count.
                ForwardCountEntry temp = fEntry == null ? new ForwardCountEntry() : fEntry;
                temp.count = jobj.optInt("forwardCount");
                temp.loadedAt = System.currentTimeMillis();
                synchronized (groupCache) {
                  groupCache.put(groupId, temp);
                }

                if (textView != null) {
                  textView.setText("" + temp.count);
                }

                // A load with no TextView, or one for a dirty id, refreshes the list through
                // refreshTask; the id leaves the pending list so later loads do not refresh again.
                if (textView == null || pendingGroupIds.contains(groupId)) {
                  pendingGroupIds.remove(groupId);

                  // Removing before posting debounces the refresh: several results within 300 ms
                  // produce a single post.
                  BaseApplication.getInstance().getHandler().removeCallbacks(refreshTask);
                  BaseApplication.getInstance().getHandler().postDelayed(refreshTask, 300);
                }


              } catch (JSONException e) {
                e.printStackTrace();
              }


            }
          }

          @Override
          public void onFailure(Object id, String errMsg) {
          }
        });
      }

      if (textView != null) {
        textView.setText("" + c);
      }
      return c;
    }
  }

  public int loadForwardCount(IM im, TextView textView) {
    try {
      // Reads the id from the message text for two file types; any other type, or text that does
      // not parse as a long, returns 0.
      if (im.getFileType() == 26) {
        return loadForwardCount(Long.parseLong(im.getMsg()), textView);
      } else if (im.getFileType() == 27) {
        return loadGroupForwardCount(Long.parseLong(im.getMsg()), textView);
      }
    } catch (Exception ignore) {
    }

    return 0;
  }

  /**
   * Same flow as loadGroupForwardCount, against the message cache, the message pending list and
   * the per-message request.
   */
  public int loadForwardCount(final long messageId, final TextView textView) {
    synchronized (messageCache) {
      ForwardCountEntry entry = messageCache.get(messageId);
      int c = entry == null ? 0 : entry.count;

      // reload when missing, older than a minute, or the clock went backwards
      if (entry == null || System.currentTimeMillis() - entry.loadedAt >= 60 * 1000 || System.currentTimeMillis() < entry.loadedAt) {
        final ForwardCountEntry fEntry = entry;
        AldeRioApi.requestForwardCount("" + messageId, new RoomApi.JsonCallback() {
          @Override
          public void onSuccess(Object id, JSONObject obj) {
            JSONArray array = obj.optJSONArray("list");
            if (array != null && array.length() != 0) {
              try {
                JSONObject jobj = array.getJSONObject(0);
                ForwardCountEntry temp = fEntry == null ? new ForwardCountEntry() : fEntry;
                temp.count = jobj.optInt("forwardCount");
                temp.loadedAt = System.currentTimeMillis();
                synchronized (messageCache) {
                  messageCache.put(messageId, temp);
                }

                if (textView != null) {
                  textView.setText("" + temp.count);
                }

                if (textView == null || pendingMessageIds.contains(messageId)) {
                  pendingMessageIds.remove(messageId);

                  BaseApplication.getInstance().getHandler().removeCallbacks(refreshTask);
                  BaseApplication.getInstance().getHandler().postDelayed(refreshTask, 300);
                }


              } catch (JSONException e) {
                e.printStackTrace();
              }


            }
          }

          @Override
          public void onFailure(Object id, String errMsg) {
          }
        });
      }


      if (textView != null) {
        textView.setText("" + c);
      }
      return c;
    }
  }

  /**
   * Queues the id only once and expires its cache entry, so the next load requests again and then
   * triggers a refresh.
   */
  public void markGroupDirty(long groupId) {
    synchronized (pendingGroupIds) {
      if (pendingGroupIds.contains(groupId))
        return;

      pendingGroupIds.add(groupId);

      ForwardCountEntry entry = groupCache.get(groupId);
      if (entry != null) {
        entry.loadedAt = 0;
      }
    }
  }

  public void markMessageDirty(long messageId) {
    synchronized (pendingMessageIds) {
      if (pendingMessageIds.contains(messageId))
        return;

      pendingMessageIds.add(messageId);

      ForwardCountEntry entry = messageCache.get(messageId);
      if (entry != null) {
        entry.loadedAt = 0;
      }
    }
  }

  private Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      // Subscribers on the default EventBus receive this Intent with the dataset-change action.
      EventBus.getDefault().post(new Intent("com.calnonia.lx.help.group.ACTION_FORCE_NOTIFY_DATASET_CHANGE"));
    }
  };

  /**
   * Cache record: the count last returned by the server and loadedAt in epoch milliseconds.
   */
  public static class ForwardCountEntry {
    long loadedAt;
    int count;
  }
}
