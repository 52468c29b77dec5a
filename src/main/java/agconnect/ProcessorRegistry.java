/*
 * Process-wide registry of named value processors, each turning options into a string, held in one
 * static HashMap.
 */
package agconnect;

import java.util.HashMap;
import java.util.Map;

public final class ProcessorRegistry {
    private static final Map<String, ValueProcessor> processors = new HashMap<String, ValueProcessor>();

    /**
     * Returns the field itself, so changes made through it reach every caller.
     */
    public static Map<String, ValueProcessor> getProcessors() {
        return ProcessorRegistry.processors;
    }

    public static void register(final String key, final ValueProcessor processor) {
        // A second registration under the same key replaces the first.
        ProcessorRegistry.processors.put(key, processor);
    }

    public interface ValueProcessor {
        String process(AGConnectOptions p0);
    }
}
