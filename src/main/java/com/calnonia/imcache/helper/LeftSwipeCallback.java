/*
 * Gives the inherited drag behaviour a drop area immediately to the left of the list instead of
 * below it.
 */
package com.calnonia.imcache.helper;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;

public class LeftSwipeCallback extends GridDragCallback {
  public LeftSwipeCallback(BaseItemDraggableAdapter adapter) {
    super(adapter);
  }

  /**
   * Replaces the centered drop area with a 50 dp wide strip ending at the list's x position.
   */
  @Override
  protected Rect computeDeleteRect(RecyclerView recyclerView) {
    int deleteWidth = ScreenUtil.dp2px(BaseApplication.getInstance(), 50.0F);

    // Example: a list at x = 300 with a 150 px strip gives left 150 and right 300; the strip spans
    // the list's full height from its y position.
    int left = (int) (recyclerView.getX() - deleteWidth);
    int right = (int) recyclerView.getX();

    int top = (int) recyclerView.getY();
    int bottom = top + recyclerView.getHeight();

    return new Rect(left, top, right, bottom);
  }
}
