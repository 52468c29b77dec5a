package listener;

import com.calnonia.ismpbc.view.scrollview.MyScrollView;

/** The scroll position of a MyScrollView changed. */
public interface ScrollViewListener {
    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
