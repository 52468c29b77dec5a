package pager;

import android.content.Context;
import android.view.View;

/**
 * Builds the view of one banner page from its data.
 */
public interface PageViewCreator {
    View createView(Context context, int position, Object data);
}
