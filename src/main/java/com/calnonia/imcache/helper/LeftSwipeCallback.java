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
   * Replaces the centered drop area with one built from the list's x position and a 50 dp width.
   */
  @Override
  protected Rect computeDeleteRect(RecyclerView recyclerView) {
    int deleteWidth = ScreenUtil.dp2px(BaseApplication.getInstance(), 50.0F);

    int left = (int) recyclerView.getX();
    int right = (int) (recyclerView.getX() - deleteWidth);

    int bottom = 0;

    Rect r = new Rect(left, right, recyclerView.getWidth(), bottom);
    return r;
  }
}
