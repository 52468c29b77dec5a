package app.options;

/** A small key/value store. */
public interface StoreOptions {
    void putString(String key, String value);

    String getString(String key, String defValue);

    void remove(String key);
}
