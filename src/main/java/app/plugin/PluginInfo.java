/*
 * Holds a plugin class, a host class and the preload and lazy flags, exposed only through getters;
 * nothing here assigns them.
 */
package app.plugin;

public class PluginInfo {
    private Class<?> pluginClass;
    private Class<?> hostClass;
    private boolean preload;
    private boolean lazy;

    public Class<?> getHostClass() {
        return hostClass;
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isLazy() {
        return lazy;
    }
}
