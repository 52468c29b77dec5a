/*
 * Stores string values per package in a private SharedPreferences file, writing with apply so
 * callers do not wait for the disk.
 */
package app.storeimpl;

import android.content.Context;
import android.content.SharedPreferences;

import app.store.PackageScopedStore;

/** The store of one package: the prefs file "store_" + package name. */
public class PackageScopedStoreImpl extends PackageScopedStore {

    private final SharedPreferences prefs;

    public PackageScopedStoreImpl(Context context, String packageName) {
        // Two stores built with the same package name share one file, so values written through
        // one are seen by the other.
        prefs = context.getSharedPreferences("store_" + packageName, Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates the in-memory copy at once, so a getString right after sees the new value
        // before the disk write ends.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
