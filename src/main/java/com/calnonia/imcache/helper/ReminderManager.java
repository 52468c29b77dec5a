/*
 * Holds the current user's reminder items in one static list, saved as a JSON array string in that
 * user's chat settings under the reminder cache key. getInstance reloads the list whenever the
 * logged-in user id differs from the last one seen. Each mutating method rewrites the whole list
 * after changing it. Items stay grouped by type in ascending order, newest first within a type,
 * and findItem relies on this order when it scans.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import settings.CacheKeys;
import settings.ChatSettings;

public class ReminderManager {

  private static ReminderManager instance = new ReminderManager();
  /**
   * Shared by every caller; mutating methods synchronize on it.
   */
  private static final ArrayList<ReminderItem> items = new ArrayList<ReminderItem>();
  /**
   * User id whose items are loaded; compared on each getInstance call.
   */
  private static long lastUserId;

  /**
   * One reminder: parent and child are the lookup keys, keyId is the related id and type selects
   * the kind.
   */
  public static class ReminderItem {
    String parent;
    String child;
    String fromWho;
    long keyId;
    String msg;
    String icon;
    boolean clickable = true;
    int type;

    public String getChild() {
      return child;
    }

    public long getKeyId() {
      return keyId;
    }

    public String getMsg() {
      return msg;
    }

    public int getType() {
      return type;
    }

    public boolean isClickable() {
      return clickable;
    }

    /** For a message reminder (types 0 and 2) the key is the message's id. */
    public long getImId() {
      return keyId;
    }

    /** For a discussion reminder (type 1) the key is the discussion's id. */
    public String getDiscussId() {
      return String.valueOf(keyId);
    }
  }

  private ReminderManager() {
  }

  private static boolean addSorted(ReminderItem r) {
    int type = r.type;

    if (items.size() == 0) {
      items.add(r);
      return true;
    }

    // Inserts at the front, then sorts stably by type, so a new item lands first among its type;
    // for example, types [0, 1] plus a new 0 give [new 0, 0, 1].
    items.add(0, r);
    Collections.sort(items, new Comparator<ReminderItem>() {
      @Override
      public int compare(ReminderItem indexInfo1, ReminderItem indexInfo2) {
        if (indexInfo1.type > indexInfo2.type) {
          return 1;
        } else if (indexInfo1.type < indexInfo2.type) {
          return -1;
        }
        return 0;
      }
    });

    // Every path returns true.
    return true;
  }

  /**
   * True only when exactly one item has this parent; the scan stops at the second match.
   */
  private boolean isUnique(String parent) {
    synchronized (items) {
      boolean same = false;
      int count = 0;
      try {
        for (int i = 0; i < items.size(); i++) {
          same = items.get(i).parent.equals(parent);
          if (same) {
            count++;
          }
          if (count >= 2) {
            return false;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (count == 1) {
        return true;
      } else {
        return false;
      }
    }
  }

  private boolean allNonEmpty(String... r) {
    // A null array counts as all non-empty; any null or empty element fails the check.
    if (r == null)
      return true;

    for (int i = 0; i < r.length; i++) {
      if (TextUtils.isEmpty(r[i]))
        return false;
    }
    return true;
  }

  private static ArrayList<ReminderItem> parseItems(String s) {
    try {
      // Empty text, as toString writes for an empty list, gives an empty list; malformed JSON does
      // as well.
      if (TextUtils.isEmpty(s)) {
        return new ArrayList<ReminderManager.ReminderItem>();
      }

      ArrayList<ReminderItem> newItems = new ArrayList<ReminderManager.ReminderItem>();

      JSONArray array = new JSONArray(s);
      for (int i = 0; i < array.length(); i++) {
        JSONObject obj = array.getJSONObject(i);
        ReminderItem item = new ReminderItem();

        item.parent = obj.optString("parent");
        item.child = obj.optString("child");
        item.fromWho = obj.optString("fromWho");
        item.keyId = obj.optLong("keyId");
        item.msg = obj.optString("msg");
        item.icon = obj.optString("icon");
        // A missing clickable defaults to true, the same as the field's initial value.
        item.clickable = obj.optBoolean("clickable", true);
        item.type = obj.optInt("type");

        newItems.add(item);
      }

      return newItems;
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<ReminderManager.ReminderItem>();
    }
  }

  public synchronized static ReminderManager getInstance() {
    long newUserId = BaseApplication.getInstance().getUserId();
    if (newUserId != lastUserId) {
      loadItems();
      lastUserId = newUserId;
    }

    return instance;
  }

  private static void loadItems() {
    String cacheKey = CacheKeys.getReminderKey();

    String s = ChatSettings.getInstance(BaseApplication.getInstance(),
        BaseApplication.getInstance().getUserId()).getString(cacheKey, "");

    // Replaces the contents in place, so the final list instance stays the same.
    items.clear();
    items.addAll(parseItems(s));
  }

  private void saveItems() {
    String cacheKey = CacheKeys.getReminderKey();

    // Serializes the whole list, or gives an empty string when the list is empty.
    String json = toString();
    ChatSettings
        .getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId())
        .putString(BaseApplication.getInstance(), cacheKey, json);
  }

  public void removeByParent(String parent) {
    synchronized (items) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).parent.equals(parent)) {
          items.remove(i);
          // Steps back after a removal so the element shifted into index i is checked too.
          i--;
        }
      }
      saveItems();
    }
  }

  public int getCount(String parent) {
    return getCount(parent, null);
  }

  public int getCount(String parent, String child) {
    synchronized (items) {
      int count = 0;
      for (int i = 0; i < items.size(); i++) {
        ReminderItem item = items.get(i);

        // An empty parent counts every item of any type; otherwise only type 0 items with that
        // parent count, matching the child as well when one is given.
        if (TextUtils.isEmpty(parent) ||
            (item.parent.equals(parent)
                && (TextUtils.isEmpty(child) || child.equals(item.child))
                && item.type == 0)) {
          count++;
        }
      }

      return count;
    }
  }

  // 这个是用来找与当前类型相同的最顶部条数
  public ReminderItem findItem(String parent, String child) {
    synchronized (items) {
      int type = -1;
      ReminderItem item = null;

      for (int i = 0; i < items.size(); i++) {
        ReminderItem rItem = items.get(i);
        if (rItem.parent.equals(parent)) {
          // Items are grouped by type, so reaching a matching item of another type ends the first
          // type's run and returns the item found so far.
          if ((type != -1) && (type != rItem.getType())) {
            return item;
          }

          if (item == null) {
            // A type 1 item whose child equals the requested child is not taken as the default
            // result.
            if (rItem.getType() == 1 && !TextUtils.isEmpty(child) && child.equals(rItem.child)) {

            } else {
              type = rItem.getType();
              item = rItem;
            }
          }

          // Without a child, the first chosen item is returned at once.
          if (TextUtils.isEmpty(child)) {
            return item;
          } else if (!TextUtils.isEmpty(child) && child.equals(rItem.child)) {
            // With a child, a child match of a type other than 1 wins over the default; for parent
            // P with [type 0 child A, type 0 child B], asking for B picks A first, then returns B.
            if (rItem.getType() != 1) {
              return rItem;
            }
          }
        }
      }
      return item;
    }
  }

  public boolean addItem(int type, String parent, String child, long keyId, String fromWho, String msg,
                         String icon, String action) {
    // Parent and msg must be non-empty; child, fromWho and icon may be empty.
    if (!allNonEmpty(parent, msg)) {
      return false;
    }

    ReminderItem finded = new ReminderItem();
    finded.parent = parent;
    finded.child = child;
    finded.fromWho = fromWho;
    finded.keyId = keyId;
    finded.msg = msg;
    finded.icon = icon;
    finded.type = type;

    boolean added;
    synchronized (items) {
      added = addSorted(finded);
      saveItems();
    }

    // Because added is always true, the action Intent is posted whenever action is non-empty.
    if (isUnique(parent) || added) {
      if (!TextUtils.isEmpty(action))
        EventBus.getDefault().post(new Intent(action));
    }
    return added;
  }

  public boolean removeItem(ReminderItem item) {
    synchronized (items) {
      // Removes by equals, which ReminderItem does not override, so only the same instance
      // matches.
      boolean removed = items.remove(item);
      saveItems();

      return removed;
    }
  }

  public boolean removeMatching(String parent, String child) {
    synchronized (items) {
      boolean removed = false;
      for (int i = 0; i < items.size(); i++) {
        ReminderItem item = items.get(i);
        // An empty child removes every item with the parent.
        if (item.parent.equals(parent) && (TextUtils.isEmpty(child) || child.equals(item.child))) {
          items.remove(i);
          i--;
          removed = true;
        }
      }
      // Saved even when nothing was removed.
      saveItems();

      return removed;
    }
  }

  @Override
  public String toString() {
    // An empty list serializes to an empty string rather than "[]".
    if (items == null || items.isEmpty()) {
      return "";
    }

    JSONArray array = new JSONArray();
    try {
      for (int i = 0; i < items.size(); i++) {
        ReminderItem item = items.get(i);
        JSONObject obj = new JSONObject();

        obj.put("parent", item.parent);
        obj.put("child", item.child);
        obj.put("fromWho", item.fromWho);
        obj.put("keyId", item.keyId);
        obj.put("msg", item.msg);
        obj.put("icon", item.icon);
        obj.put("clickable", item.clickable);
        obj.put("type", item.type);

        array.put(obj);
      }

      return array.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }
}
