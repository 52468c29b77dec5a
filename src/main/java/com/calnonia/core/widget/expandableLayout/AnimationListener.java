package com.calnonia.core.widget.expandableLayout;

/**
 * Told the steps of an ExpandableRelativeLayout's fold: the animation's start and end, whether it
 * opens or closes, and when it is fully open or closed.
 */
public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();

    /** Before the layout unfolds. */
    void onExpandStart();

    /** Before the layout folds up. */
    void onCollapseStart();

    /** The layout is fully open. */
    void onExpanded();

    /** The layout is fully folded up. */
    void onCollapsed();
}
