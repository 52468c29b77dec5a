/*
 * Lets callers decide per position whether a tag may be selected.
 */
package ui.flowtag.listener;

/**
 * Description : Tag是否可点击的过滤器
 */
public interface TagSelectableFilter {
    boolean isSelectable(int position);
}
