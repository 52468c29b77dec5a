/*
 * Keeps contacts in four maps held in static fields, so every ContactCache instance shares the
 * same data. contacts, cachedContacts and pendingContacts live only in memory, while localContacts
 * belongs to the signed-in user and is saved to disk. getInstance compares the current user id
 * with lastUserId and, on a change, loads that user's saved map. It must therefore run before
 * getLocalContact or putLocalContact, which read localContacts through currentCache.
 */
package app.sync;

import android.content.Context;

import com.calnonia.core.model.CloudContact;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;
import task.TaskScheduler;

public class ContactCache {

	/**
	 * Each map is keyed by contact id; the add methods skip null contacts and ids of 0 or less,
	 * and the set methods replace the whole map.
	 */
	private static HashMap<Long, CloudContact> contacts;
	private static HashMap<Long, CloudContact> cachedContacts;
	private static HashMap<Long, CloudContact> pendingContacts;

	// 本地缓存
	private static HashMap<Long, CloudContact> localContacts;

	/**
	 * Built at class load, so the constructor's map resets happen then; getInstance builds another
	 * only if this is null.
	 */
	private static ContactCache instance = new ContactCache();
	/**
	 * Id whose saved map localContacts holds; it starts at 0, so the first non-zero id seen by
	 * getInstance triggers a load.
	 */
	private static long lastUserId;

	/**
	 * The maps are static, so each call to this public constructor empties contacts,
	 * cachedContacts and pendingContacts for every holder; localContacts is left alone.
	 */
	public ContactCache() {
		contacts = new HashMap<Long, CloudContact>();
		cachedContacts = new HashMap<Long, CloudContact>();
		pendingContacts = new HashMap<Long, CloudContact>();
	}

	private static synchronized HashMap<Long, CloudContact> currentCache() {
		return localContacts;
	}
	
	/**
	 * HashMap.clone copies the map but not the CloudContact objects, giving the save task a map
	 * that later puts do not change.
	 */
	private static synchronized HashMap<Long, CloudContact> snapshotCache() {
		return (HashMap<Long, CloudContact>) currentCache().clone();
	}

	public static ContactCache getInstance() {
		if (instance == null) {
			instance = new ContactCache();
		}

		long userId = BaseApplication.getInstance().getUserId();
		// With no user (id 0), every call starts all four maps empty and resets lastUserId.
		if (userId == 0) {
			lastUserId = 0;
			localContacts = new HashMap<Long, CloudContact>();
			contacts = new HashMap<Long, CloudContact>();
			cachedContacts = new HashMap<Long, CloudContact>();
			pendingContacts = new HashMap<Long, CloudContact>();
		} else {
			if (lastUserId != userId) { // 操作的对象是其他用户时
				// 放弃之前用户的缓存
				{
					// 加载指定到账号的缓存
					lastUserId = userId;
					Context context = BaseApplication.getInstance();
					// The file name matches the one saveCache passes to FileUtil.saveObject
					// together with the user id.
					String cachePath = FileUtil.getUserDirectory(context, userId) + "LocalCache1";
					Object object = FileUtil.readObject(cachePath);
					if (object != null) {
						localContacts = (HashMap<Long, CloudContact>) object;
						File file = new File(cachePath);
						ToastUtil.info("LocalCache", "Cache Size = " + file.length());
					} else {
						localContacts = new HashMap<Long, CloudContact>();
					}
				}
			} else {
				if (localContacts == null) {
					localContacts = new HashMap<Long, CloudContact>();
				}
			}
		}

		return instance;
	}

	/**
	 * The user id is read now, while the snapshot is taken later, on the worker, when the task
	 * runs.
	 */
	private static void saveCache(final Context context) {
		final long userId = lastUserId;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				 FileUtil.saveObject(context, "LocalCache1", userId, snapshotCache());
			}
		};
		TaskScheduler.getInstance().execute(106, task);
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes go straight into the cache.
	 */
	public HashMap<Long, CloudContact> getContacts() {
		return contacts;
	}

	public CloudContact getContact(long contactId) {
		if (contacts.containsKey(contactId)) {
			return contacts.get(contactId);
		}
		return null;
	}

	public CloudContact getCachedContact(long contactId) {
		if (cachedContacts.containsKey(contactId)) {
			return cachedContacts.get(contactId);
		}
		return null;
	}

	public HashMap<Long, CloudContact> getCachedContacts() {
		return cachedContacts;
	}

	public CloudContact getPendingContact(long contactId) {
		if (pendingContacts.containsKey(contactId)) {
			return pendingContacts.get(contactId);
		}
		return null;
	}

	public HashMap<Long, CloudContact> getPendingContacts() {
		return pendingContacts;
	}

	public CloudContact getLocalContact(long contactId) {
		if (currentCache().containsKey(contactId)) {
			return currentCache().get(contactId);
		}
		return null;
	}

	/**
	 * The argument is copied, so later changes to it do not reach the cache; a null argument
	 * leaves the current map in place.
	 */
	public void setContacts(Map<Long, CloudContact> contacts) {
		if (contacts != null) {
			ContactCache.contacts = new HashMap<Long, CloudContact>(contacts);
			for (Map.Entry<Long, CloudContact> item : (contacts).entrySet()) {
				ChatHistoryManager.getInstance().updateRemark(item.getKey(), item.getValue().getRemark());
			}
		}
	}

	public void addContact(CloudContact contact) {
		if (contact != null && contact.getId() > 0) {
			ContactCache.contacts.put(contact.getId(), contact);
		}
	}

	public void addCachedContact(CloudContact contact) {
		if (contact != null && contact.getId() > 0) {
			ContactCache.cachedContacts.put(contact.getId(), contact);
		}
	}

	public void setCachedContacts(Map<Long, CloudContact> contacts) {
		if (contacts != null) {
			cachedContacts = new HashMap<Long, CloudContact>(contacts);
		}
	}

	public void addPendingContact(CloudContact contact) {
		if (contact != null && contact.getId() > 0) {
			pendingContacts.put(contact.getId(), contact);
		}
	}

	public void setPendingContacts(Map<Long, CloudContact> contacts) {
		if (contacts != null) {
			pendingContacts = new HashMap<Long, CloudContact>(contacts);
			for (Map.Entry<Long, CloudContact> item : pendingContacts.entrySet()) {
				ChatHistoryManager.getInstance().updateRemark(item.getKey(), item.getValue().getRemark());
			}
		}
	}

	/**
	 * Each accepted put schedules a save of the whole map, so ten puts schedule ten saves.
	 */
	public void putLocalContact(CloudContact contact) {
		if (contact != null && contact.getId() > 0) {
			currentCache().put(contact.getId(), contact);
			saveCache(BaseApplication.getInstance());
		}
	}
}
