package com.calnonia.core.model;

/**
 * A row of the mixed lists (search results, collections): its id, its view type, its search
 * category, its position in the list and the separator lines drawn under it. Rows that keep no
 * position or lines answer with the defaults.
 */
public interface ListItem {

    long getId();

    int getItemType();

    default int getSearchType() {
        return getItemType();
    }

    default int getItemPosition() {
        return 0;
    }

    default void setItemPosition(int position) {
    }

    default boolean hasThinBottomLine() {
        return false;
    }

    default void setHasBottomThinLine(boolean hasLine) {
    }

    default boolean hasThickBottomLine() {
        return false;
    }

    default void setHasBottomThickLine(boolean hasLine) {
    }
}
