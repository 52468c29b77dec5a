package com.calnonia.core.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the mixed lists (search results, collections): its id, its view type, its search
 * category, its position in the list and the separator lines drawn under it. Rows that keep no
 * position or lines answer with the defaults.
 */
public interface ListItem extends MultiItemEntity {

    /** The id of the row's model; 0 for rows without one. */
    default long getId() {
        return 0;
    }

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
