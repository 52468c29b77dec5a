/*
 * Hands out one shared store per package name, created lazily as a PackageScopedStoreImpl and
 * cached in a static map. getInstance resolves the caller's package from the application context.
 * A repeat request for the same package returns the cached store, and the context passed on that
 * later call goes unused.
 */
package app.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.options.StoreOptions;
import app.storeimpl.PackageScopedStoreImpl;

@Deprecated
public abstract class PackageScopedStore implements StoreOptions {

    private static final Map<String, PackageScopedStore> instances = new HashMap<>();

    private static final Object lock = new Object();

    public static PackageScopedStore getInstance(Context context) {
        // Uses the application context when one exists, so the cached store does not hold a
        // shorter-lived context.
        Context applicationCtx = context.getApplicationContext();
        if(applicationCtx != null) {
            context = applicationCtx;
        }
        return getInstanceForPackage(context, context.getPackageName());
    }

    // one cached instance per package name
    public static PackageScopedStore getInstanceForPackage(Context context, String packageName) {
        // The lock makes the lookup and insert one step, so two threads asking for the same
        // package cannot create two stores.
        synchronized (lock) {
            Map<String, PackageScopedStore> storeInstances = instances;
            PackageScopedStore store = storeInstances.get(packageName);
            if (store == null) {
                store = new PackageScopedStoreImpl(context, packageName);
                storeInstances.put(packageName, store);
            }
            return store;
        }
    }

}
