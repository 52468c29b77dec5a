// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity (library version not served).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
