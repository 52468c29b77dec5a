package com.calnonia.core.model;

/**
 * A model kept in the app's lists and upload queue that can tell whether another item stands for
 * the same thing.
 */
public interface ModelItem {
    boolean checkSameModel(ModelItem item);
}
