/*
 * Contract for initializing plugin loading and listing plugin descriptions with a Context.
 */
package app.plugin;

import android.content.Context;

import java.util.List;

public interface PluginLoader {

    public void initialize(Context context);

    public List<PluginInfo> listPlugins(Context context);
}
