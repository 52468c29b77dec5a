/*
 * Queries the device's phone numbers sorted by display name, normalizes each number, and keeps the
 * first contact for each distinct number in a LinkedHashMap. Any exception, including a missing
 * contacts permission, is printed, and the entries read up to that point are returned. queryAll
 * and loadAllContacts return the same result as queryContactMap.
 */
package com.calnonia.core.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.Contact;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads the phone book of the device: one Contact per mobile number (spaces and dashes removed,
 * "+86" dropped), holding the name and number as its local contact. Without permission or phone
 * book the maps are empty.
 */
public class SqliteContactDao {

    /**
     * Spaces and dashes are removed before the prefix is checked, so "+86 138-0000" becomes
     * "+861380000" and then "1380000"; null becomes an empty string, which the caller skips.
     */
    private static String normalize(String number) {
        if (number == null) {
            return "";
        }
        String n = number.replace(" ", "").replace("-", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        }
        return n;
    }

    /** Mobile number to contact, in the order of the phone book. */
    public static HashMap<String, Contact> queryContactMap(Context context) {
        // A LinkedHashMap keeps insertion order, which here is the display-name order of the
        // query, even though callers see only the HashMap type.
        HashMap<String, Contact> result = new LinkedHashMap<String, Contact>();
        Cursor cursor = null;
        try {
            // The column indexes 0, 1 and 2 used below follow the order of this projection.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                String number = normalize(cursor.getString(2));
                // The first contact with a given number wins; a later contact, or another format
                // of the same number that normalizes to the same string, is dropped.
                if (TextUtils.isEmpty(number) || result.containsKey(number)) {
                    continue;
                }
                BaseContact local = new BaseContact();
                local.setId(cursor.getLong(0));
                local.setName(cursor.getString(1));
                local.setMobile(number);
                local.setContactType(BaseContact.TYPE_CONTACT_LOCAL);
                result.put(number, new Contact(null, local));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception part way through
            // the rows.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static HashMap<String, Contact> queryAll(Context context) {
        return queryContactMap(context);
    }

    public static HashMap<String, Contact> loadAllContacts(Context context) {
        return queryContactMap(context);
    }
}
