/*
 * Static helpers for the signed-in user's contact lists: they send relation and account requests
 * through HttpClient, keep id-keyed maps of followed people, friends and fans-friends in two
 * layers, colour a search match inside a displayed name, and sort contacts. The memory layer is
 * ContactCache (contacts for follows, pending contacts for friends, cached contacts for
 * fans-friends); the second layer is FileUtil files named by the constants near the end and keyed
 * by a person id. Reads use the memory map when non-empty, otherwise read the file and store the
 * result in memory. Follow lists from the server reach the cache through parseCloudContacts, which
 * filters and then calls saveFollowMap.
 */
package com.calnonia.core.controller;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.res.ColorRes;
import app.sync.ContactCache;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.sqlite.SqliteContactDao;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import http.DefaultRequestParams;
import http.JsonRequestListener;
import http.ObjectRequestListener;
import http.RequestListener;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactHelper {

    private static final String resetQrCodeTimeUrl = ServerUrls.baseUrlSlash + "account/getResetQRCodeTime";
    private static final String oauthQrCodeUrl = ServerUrls.baseUrlSlash + "account/oauthByQRCode";

    public static final String followListUrl = ServerUrls.baseUrlSlash + "relation/getFollowList";
    public static final String friendListUrl = ServerUrls.baseUrlSlash + "relation/getFriendList";

    private static String mobilePersonUrl = ServerUrls.baseUrlSlash + "account/getMobilePerson";
    private static String deleteInviteUrl = ServerUrls.baseUrlSlash + "relation/deleteInvite";

    /**
     * 撤销邀请
     */
    public static void deleteInvite(String showAccountIds, RequestListener requestListener) {
        // showAccountIds goes out as one string parameter; the reply goes straight to
        // requestListener.
        DefaultRequestParams requestParams = new DefaultRequestParams();
        requestParams.putString("showAccountIds", showAccountIds);
        HttpClient.request(deleteInviteUrl, requestParams, requestListener);
    }

    public static void drawContactName(Context context, AbsModel contact, TextView nameTextView, String searchKey) {
        // Always passes hideAlias true, so a Contact with a cloud part and a local name shows
        // both.
        drawContactNameWithAlias(context, contact, nameTextView, searchKey, true);
    }

    /**
     * Sets the view to contactName and colours at most one run of it, trying three sources in
     * turn: the upper-cased name, the sort key read as space-separated pairs, then fAlpha, whose
     * letter positions map onto those pairs. Any exception, such as a null sort key, falls back to
     * the plain name.
     */
    public static void highlightSearchKey(Context context, AbsModel contact, TextView nameTextView, String searchKey, String contactName) {
        // Invalid arguments log an error and leave the view unchanged.
        if (context == null || contact == null || nameTextView == null) {
            ToastUtil.error("contact", "drawContactNameBySearchKey args is invalid !!!");
            return;
        }
        contact.initSortIndexByName();

        String spellStr = contact.getSort_key();
        String fAlpha = contact.getfAlpha();
        try {
            if (StringUtil.isEmpty(searchKey)) {
                nameTextView.setText(contactName);
            } else if (contactName.toUpperCase(Locale.getDefault()).contains(searchKey) && contactName.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length() <= contactName.length()) {
                SpannableString spannableString = new SpannableString(contactName);
                spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.public_blue_6a70f8)), contactName.toUpperCase(Locale.getDefault()).indexOf(searchKey), contactName.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTextView.setText(spannableString);
            } else {
                // The sort key is read as alternating tokens: even positions are compared with
                // searchKey and the token after a match is what gets coloured in the name. With
                // tokens [AB, x, CD, y] and key CD, i = 2 matches and the first y in contactName
                // is coloured. Only the first matching pair is used; if its text is absent from
                // the name, the name shows uncoloured.
                if (spellStr.contains(searchKey)) {
                    for (int i = 0; i < spellStr.split(" ").length; i = i + 2) {
                        if (spellStr.split(" ")[i].contains(searchKey) && (i + 1) < spellStr.split(" ").length) {
                            String nearStr = spellStr.split(" ")[i+1];
                            SpannableString spannableString = new SpannableString(contactName);
                            if (contactName.contains(nearStr) && (contactName.indexOf(nearStr) + nearStr.length()) <= contactName.length()) {
                                spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.public_blue_6a70f8)), contactName.indexOf(nearStr), contactName.indexOf(nearStr) + nearStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            nameTextView.setText(spannableString);
                            return;
                        }
                    }
                    nameTextView.setText(contactName);
                } else if (fAlpha.contains(searchKey)) {
                    String choose = null;
                    int i = 2 * fAlpha.indexOf(searchKey) + 1;
                    if (i < spellStr.split(" ").length) {
                        choose = spellStr.split(" ")[i];
                    }

                    if ((choose != null && contactName.contains(choose) && (contactName.indexOf(choose) + searchKey.length()) <= contactName.length())) {
                        SpannableString spannableString = new SpannableString(contactName);
                        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.public_blue_6a70f8)), contactName.indexOf(choose), contactName.indexOf(choose) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nameTextView.setText(spannableString);

                    } else {
                        nameTextView.setText(contactName);
                    }
                } else {
                    nameTextView.setText(contactName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            nameTextView.setText(contactName);
        }
    }

    /**
     * With hideAlias false the plain name is used. With true, a Contact with a cloud contact and a
     * non-empty local contact name is drawn as name（local name）, and highlighting runs over that
     * combined text; every other case uses the plain name.
     */
    public static void drawContactNameWithAlias(Context context, AbsModel contact, TextView nameTextView, String searchKey, boolean hideAlias) {

        if (!hideAlias) {
            highlightSearchKey(context, contact, nameTextView, searchKey, contact.getName());
        } else if (contact instanceof Contact) {
            Contact contacts = (Contact) contact;
            String aliasName = contacts.getLocalContact() == null ? null : contacts.getLocalContact().getName();
            if (!TextUtils.isEmpty(aliasName) && (contacts.getCloudContact() != null)) {
                highlightSearchKey(context, contact, nameTextView, searchKey, contact.getName() + "（" + aliasName
                        + "）");
            } else {
                highlightSearchKey(context, contact, nameTextView, searchKey, contact.getName());
            }
        } else {
            highlightSearchKey(context, contact, nameTextView, searchKey, contact.getName());
        }
    }

    /**
     * Any loadType other than 0, 1 and 3 reads the cache and then also requests the server.
     * getCachedFollowMap returns an empty map rather than null, so an empty map is treated as no
     * cache and goes to onLocalEmpty.
     */
    public static void loadContactMap(Context context, long personId, int loadType, ContactCallback callback) {
        // loadType: 1 只请求服务器，0 只读本地缓存，3 本地缓存存在时不再请求服务器
        if (loadType != 1) {
            HashMap<Long, CloudContact> contacts = getCachedFollowMap(context, personId);
            if (contacts != null && !contacts.isEmpty()) {
                if (callback != null) {
                    callback.onLocalLoaded(contacts);
                }
                if (loadType == 3) {
                    return;
                }
            } else {
                if (callback != null)
                    callback.onLocalEmpty(null);
            }
        }

        if (loadType == 0) {
            return;
        }

        // The reply reaches the callback as raw JSON and is neither parsed nor cached here;
        // parseCloudContacts is what turns such a list into the saved map. Failures report an
        // empty message.
        requestFollowList(context, personId, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String resJson) {
                if (callback != null)
                    callback.onServerSuccess(resJson);
            }

            @Override
            public void onFailure(Object o, HTTPException e) {
                if (callback != null)
                    callback.onServerFailure("");
            }
        });
    }

    public static void requestFollowList(Context context, long personId, RequestListener requestListener) {
        DefaultRequestParams requestParams = new DefaultRequestParams();
        // personId is sent as a string here, whereas requestFriendList uses putLong.
        requestParams.putString("personId", personId + "");
        HttpClient.request(followListUrl, requestParams, requestListener);
    }

    /**
     * ContactCache holds a single follow map, updated only for the current user, while the file is
     * keyed by personId. The memory cache is updated before the file write.
     */
    public synchronized static void saveFollowMap(Context context, long personId, HashMap<Long, CloudContact> contactMap) {
        if (personId == BaseApplication.getInstance().getUserId()) {
            ContactCache.getInstance().setContacts(contactMap);
        }
        FileUtil.writeObject(context, GROUP_CLOUD_CONTACT_IN_APP_LIST_NAME,
                personId, contactMap);
    }

    /**
     * A non-empty memory follow map is returned as is. Otherwise the current user's file is read,
     * a missing result becomes an empty map, and that map is stored in memory; while it stays
     * empty, every call reads the file again.
     */
    public static HashMap<Long, CloudContact> getCachedCloudContacts(Context context) {
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) FileUtil.readObject(
                    context, GROUP_CLOUD_CONTACT_IN_APP_LIST_NAME,
                    BaseApplication.getInstance().getUserId());
            if (contacts == null) {
                contacts = new HashMap<Long, CloudContact>();
            }
            ContactCache.getInstance().setContacts(contacts);
        }
        return contacts;
    }

    /**
     * Same two-level read as getCachedCloudContacts, but the file read is the one keyed by
     * personId.
     */
    public static HashMap<Long, CloudContact> getCachedFollowMap(Context context, long personId) {
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) FileUtil.readObject(
                    context, GROUP_CLOUD_CONTACT_IN_APP_LIST_NAME, personId);
            ContactCache.getInstance().setContacts(contacts);
            if (contacts == null) {
                contacts = new HashMap<Long, CloudContact>();
            }
        }
        return contacts;
    }

    /** The people the current user follows (the cached follow list). */
    public static HashMap<Long, CloudContact> getContactMap(Context context) {
        return getCachedCloudContacts(context);
    }

    public static HashMap<Long, CloudContact> getConcernContacts(Context context) {
        return getCachedFollowMap(context, BaseApplication.getInstance().getUserId());
    }

    /** People seen lately but not followed (profiles cached while browsing). */
    public static HashMap<Long, CloudContact> getTempContactMap(Context context) {
        // Returns the map getFansFriendMap fills, with no file fallback, so it can be empty until
        // that method or queryMobilePerson has filled it.
        return ContactCache.getInstance().getCachedContacts();
    }

    /** People known on this device only (looked up locally, not yet synced). */
    public static HashMap<Long, CloudContact> getLocalContacts(Context context) {
        // Returns the same pending map that getFriendMap and saveFriendMap use, with no file
        // fallback.
        return ContactCache.getInstance().getPendingContacts();
    }

    /** The phone book of the device, one contact per mobile number. */
    public static ArrayList<Contact> getPhoneContacts(Activity activity) {
        // Delegates to loadSqliteContacts; the Activity serves only as a Context.
        return loadSqliteContacts(activity);
    }

    public static ArrayList<Contact> loadLocalContacts(Context appContext) {
        // No empty-list substitution is made, so a null from FileUtil reaches the caller.
        return (ArrayList<Contact>) FileUtil.readObject(appContext, LOCAL_CONTACT_IN_APP_LIST_NAME,
                BaseApplication.getInstance().getUserId());
    }

    public synchronized static void saveLocalContacts(Context appContext, long personId,
                                                      ArrayList<Contact> contactList) {
        // Writes only the file; this list has no memory copy.
        FileUtil.writeObject(appContext, LOCAL_CONTACT_IN_APP_LIST_NAME,
                personId, contactList);
    }

    public static HashMap<Long, CloudContact> getFriendMapForUser(Context context, long personId) {
        // personId is not used; the current user's friend map is returned.
        return getFriendMap(context);
    }

    /**
     * An empty pending map makes this read the current user's friend file and store the result, or
     * a new empty map, back in memory.
     */
    public static HashMap<Long, CloudContact> getFriendMap(Context context) {
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getPendingContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getPendingContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) FileUtil.readObject(
                    context, GROUP_FRIEND_IN_APP_LIST_NAME,
                    BaseApplication.getInstance().getUserId());
            if (contacts == null) {
                contacts = new HashMap<Long, CloudContact>();
            }
            ContactCache.getInstance().setPendingContacts(contacts);
        }
        return contacts;
    }

    public static void requestFriendList(RequestListener requestListener) {
        DefaultRequestParams requestParams = new DefaultRequestParams();
        requestParams.putLong("personId", BaseApplication.getInstance().getUserId());
        HttpClient.request(friendListUrl, requestParams, requestListener);
    }

    /**
     * Same memory-then-file read as getFriendMap, using the cached-contacts map and the
     * fans-friend file.
     */
    public static HashMap<Long, CloudContact> getFansFriendMap(Context context) {
        HashMap<Long, CloudContact> contacts = null;
        if (!ContactCache.getInstance().getCachedContacts().isEmpty()) {
            contacts = ContactCache.getInstance().getCachedContacts();
        } else {
            contacts = (HashMap<Long, CloudContact>) FileUtil.readObject(
                    context, GROUP_FANS_FRIEND_IN_APP_LIST_NAME,
                    BaseApplication.getInstance().getUserId());
            if (contacts == null) {
                contacts = new HashMap<Long, CloudContact>();
            }
            ContactCache.getInstance().setCachedContacts(contacts);
        }
        return contacts;
    }

    public synchronized static void saveFriendMap(Context context, HashMap<Long, CloudContact> contactMap) {
        // Unlike saveFollowMap, memory is always replaced, and the file is keyed by the current
        // user.
        ContactCache.getInstance().setPendingContacts(contactMap);
        FileUtil.writeObject(context, GROUP_FRIEND_IN_APP_LIST_NAME, BaseApplication.getInstance().getUserId(),
                contactMap);
    }

    public static void requestResetQrCodeTime(long personId, RequestListener requestListener) {
        DefaultRequestParams requestParams = new DefaultRequestParams();
        requestParams.putLong("personId", personId);
        HttpClient.request(resetQrCodeTimeUrl, requestParams, requestListener);
    }

    /**
     * Builds an id-keyed map, dropping entries whose id is not positive or equals the current
     * user's; a repeated id keeps the later entry. Ids [5, 0, self, 5] give one entry, for 5. The
     * map is saved even when empty, so a null or empty array clears the saved follow list for
     * personId.
     */
    public static HashMap<Long, CloudContact> parseCloudContacts(Context appContext, long personId, JSONArray contacts) {
        HashMap<Long, CloudContact> contactIds = new HashMap<>();
        if (contacts != null && contacts.length() > 0) {
            CloudContact contact;
            for (int i = 0; i < contacts.length(); i++) {
                contact = CloudContact.toCloudContact(contacts.optJSONObject(i));
                if (contact.getId() > 0 && contact.getId() != BaseApplication.getInstance().getUserId())
                    contactIds.put(contact.getId(), contact);
            }
        }
        saveFollowMap(appContext, personId, contactIds);
        return contactIds;
    }

    public static boolean isFollowing(long id) {
        // The user never counts as following themself; otherwise this is key membership in the
        // current user's follow map.
        if (id == BaseApplication.getInstance().getUserId())
            return false;
        BaseContact bc = getCachedFollowMap(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId()).get(id);
        return bc == null ? false : true;
    }

    /**
     * 是否是好友
     */
    public static boolean isFriend(long id) {
        if (id == BaseApplication.getInstance().getUserId())
            return false;
        BaseContact bc = getFriendMap(BaseApplication.getInstance()).get(id);
        return bc == null ? false : true;
    }

    public static ArrayList<Contact> loadSqliteContacts(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Copies the DAO's values into a new list, in the returned map's iteration order.
        contacts.addAll(SqliteContactDao.queryAll(context).values());
        return contacts;
    }

    public static void oauthByQrCode(String pageId, RequestListener requestListener) {
        DefaultRequestParams requestParams = new DefaultRequestParams();
        requestParams.putString("pageId", pageId);
        HttpClient.request(oauthQrCodeUrl, requestParams, requestListener);
    }

    /**
     * Requests one person's profile with clientType 1, recordFlag from useDataBase and
     * showAccountId aid. All handling is in parseResponse, since onResponse and onSuccess are
     * empty: the reply updates the friend and fans-friend memory maps, then the raw JSON goes on
     * to callback.
     */
    public static void queryMobilePerson(int useDataBase, long aid, final RequestListener callback) {
        final ObjectRequestListener requestListener = new ObjectRequestListener() {

            @Override
            public void onResponse(Object tag, Object response) {
            }

            @Override
            public void onSuccess(Object tag, String response) {
            }

            @Override
            public void onFailure(Object tag, HTTPException error) {
                if (callback != null)
                    callback.onFailure(tag, error);
            }

            @Override
            public Object parseResponse(Object tag, String responseStr) {
                try {
                    // The aid in the response, not the argument, selects the cached entries below;
                    // a parse error is printed and the callback is still called.
                    int flag = JsonUtil.getValue(responseStr, "authFlag", Integer.class);
                    long clickAid = JsonUtil.getValue(responseStr, "aid", Long.class);
                    JSONObject data = JsonUtil.getValue(responseStr, "data", JSONObject.class);
                    {
                        CloudContact friend = CloudContact.toCloudContact(data);
                        // A person flagged as friend is passed to addPendingContact, with the
                        // fans-friend flag cleared, only if already in the friend map.
                        if (friend.getFriendFlag() == 1) {
                            CloudContact cachedFriend = getFriendMap(BaseApplication.getInstance()).get(clickAid);
                            if (cachedFriend != null) {
                                friend.setFansFriendFlag(0);
                                ContactCache.getInstance().addPendingContact(friend);
                            }
                        }
                        // The data is parsed again for the fans-friend check; a match already in
                        // the fans-friend map goes to addCachedContact with the friend flag
                        // cleared.
                        CloudContact fansFriend = CloudContact.toCloudContact(data);
                        if (fansFriend.getFansFriendFlag() == 1) {
                            CloudContact cachedFriend = getFansFriendMap(BaseApplication.getInstance()).get(clickAid);
                            if (cachedFriend != null) {
                                fansFriend.setFriendFlag(0);
                                ContactCache.getInstance().addCachedContact(fansFriend);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    // These two listener types get onSuccess on the thread running parseResponse;
                    // any other listener has it posted through the application Handler.
                    if (callback instanceof ObjectRequestListener
                            || callback instanceof JsonRequestListener) {
                        callback.onSuccess(tag, responseStr);
                    } else {
                        BaseApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(tag, responseStr);
                            }
                        });
                    }
                }
                return null;
            }
        };

        DefaultRequestParams requestParams = new DefaultRequestParams();
        requestParams.putInt("clientType", 1);
        requestParams.putInt("recordFlag", useDataBase);
        requestParams.putLong("showAccountId", aid);

        requestParams.setTag("getMobilePerson");

        HttpClient.request(mobilePersonUrl, requestParams, requestListener);
    }

    /**
     * Each file is further keyed by the person id passed to FileUtil alongside the name.
     */
    private static final String LOCAL_CONTACT_IN_APP_LIST_NAME = "group_LOCAL_CONTACT_IN_APP_LIST_NAME_2.tx";// 结构
    // ArrayList<Contact>
    private static final String GROUP_CLOUD_CONTACT_IN_APP_LIST_NAME = "group_cloudContact_6.tx";// 结构
    // HashMap<Long,
    // CloudContact>
    private static final String GROUP_FRIEND_IN_APP_LIST_NAME = "group_friend_2.tx";// 结构
    // HashMap<Long,
    // CloudContact>
    // 记录
    private static final String GROUP_FANS_FRIEND_IN_APP_LIST_NAME = "group_fans_friend_1.tx";// 结构
    // HashMap<Long,
    // CloudContact>
    // 记录

    public static <T extends BaseContact> ArrayList<T> sortContacts(
            ArrayList<T> contacts) {
        // A null argument yields a new empty list; otherwise the argument is sorted in place and
        // returned.
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else {
            try {
                // Sets a process-wide system property that stays set after this method returns.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Keys in order, first difference wins: marked new friends (checked only when both
                // are CloudContact), isOften, contactType above 0 before 0, blacklist state,
                // higher contactType first, then top character. Collections.sort is stable, so
                // full ties keep their input order.
                Collections.sort(contacts, new Comparator<T>() {

                    @Override
                    public int compare(T first, T second) {
                        //新朋友排在前面
                        if (first instanceof CloudContact && second instanceof CloudContact) {
                            if (!((CloudContact) first).isMarkAsNewFriend() && ((CloudContact) second).isMarkAsNewFriend()) {
                                return 1;
                            }
                            if (((CloudContact) first).isMarkAsNewFriend() && !((CloudContact) second).isMarkAsNewFriend()) {
                                return -1;
                            }
                        }

                        if (first.isOften() != second.isOften()) {
                            return first.isOften() ? -1 : 1;
                        }
                        if ((first.getContactType() > 0 && second.getContactType() == 0)) {
                            return -1;
                        }
                        if ((first.getContactType() == 0 && second.getContactType() > 0)) {
                            return 1;
                        }
                        // 黑名单排在后面
                        if (first.isBlack() && !second.isBlack()) {
                            return 1;
                        }
                        if (!first.isBlack() && second.isBlack()) {
                            return -1;
                        }

                        if (first.getContactType() < second.getContactType()) {
                            return 1;
                        } else if (first.getContactType() > second.getContactType()) {
                            return -1;
                        }
                        // A 至 Z 排在其他字符的前面
                        if ((first.getTopChar() >= 'A' && first.getTopChar() <= 'Z')
                                || second.getTopChar() < 'A' || second.getTopChar() > 'Z') {
                            if ((second.getTopChar() >= 'A' && second.getTopChar() <= 'Z')
                                    || (first.getTopChar() < 'A' || first.getTopChar() > 'Z')) {
                                if (first.getTopChar() > second.getTopChar()) {
                                    return 1;
                                } else if (first.getTopChar() < second.getTopChar()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }
}
