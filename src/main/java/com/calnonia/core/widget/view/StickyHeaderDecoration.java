/*
 * Draws group headers in a vertical RecyclerView. The titles map keys the adapter position where
 * each group starts to its header text. For each such position, getItemOffsets reserves
 * headerHeight above the item and onDraw paints a background bar and the title into that gap.
 * onDrawOver paints a pinned header at the top for the group of the first visible item and pushes
 * it up as the next group arrives. Titles and height must be set before layout, and the layout
 * manager must be a LinearLayoutManager. A title of "星标好友" or "*" is drawn as the star icon
 * followed by that text.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.DrawableRes;
import com.calnonia.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends BaseItemDecoration {
	private static final int[] DIVIDER_ATTRS = new int[] { android.R.attr.listDivider };
	/**
	 * A position without a key belongs to the nearest lower key, as resolved by findTitleAt.
	 */
	protected Map<Integer, String> titles = new HashMap<>();
	/**
	 * Stays 0 until setHeaderHeight is called. At 0, no gap is reserved and the bars have no
	 * height.
	 */
	protected int headerHeight;
	private Context context;
	private Paint textPaint;
	private Paint bgPaint;
	private float fontHeight;
	private float baselineOffset;
	private boolean showHeader = true;
	private Drawable divider;
	private int dividerHeight;
	private Drawable starIcon; //星标好友

	public StickyHeaderDecoration(Context context) {

		// Reads the theme's android:listDivider drawable. The intrinsic-size calls below need the
		// theme to define one.
		TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
		divider = a.getDrawable(0);
		starIcon = context.getResources().getDrawable(DrawableRes.special_friend_star_symbol);
		// Bounds at the intrinsic size let draw paint the icon at the canvas origin after each
		// translate.
		starIcon.setBounds(0, 0, starIcon.getIntrinsicWidth(), starIcon.getIntrinsicHeight());
		a.recycle();
		dividerHeight = divider.getIntrinsicHeight();
		divider.getIntrinsicWidth();
		initPaints(context);
	}
	/**
	 * Draws the bar for each attached child that starts a group into the gap getItemOffsets left
	 * above it. For example, child top 200, top margin 0 and headerHeight 60 put the bar at 140 to
	 * 200.
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
	    for (int i = 0; i < parent.getChildCount(); i++) {
		    View child = parent.getChildAt(i);
		    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
		    if (!titles.containsKey(params.getViewAdapterPosition())){
			    child.getTop();
		    }else {
			    int top = child.getTop() - params.topMargin - headerHeight;
			    int bottom = top + headerHeight;
			    //绘制条目背景色
			     c.drawRect(left, top, right, bottom, bgPaint);
			    //绘制条目标题
		        float textLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
		                context.getResources().getDisplayMetrics());
			    // Centres the font box in the bar, then lifts the baseline by a quarter font
			    // height. With headerHeight 60, fontHeight 20 and offset 5, the baseline sits 25
			    // px above the bar bottom.
			    float textBottom = bottom - (headerHeight - fontHeight) / 2 - baselineOffset;
			    if ("星标好友".equals(titles.get(params.getViewAdapterPosition())) || "*".equals(titles.get(params.getViewAdapterPosition()))) {
			    	// The text starts after the icon width plus 12 dp. The icon is placed at
			    	// textLeft with its bottom 2 dp below the baseline.
			    	c.drawText("星标好友", textLeft + starIcon.getIntrinsicWidth() + ScreenUtil.dp2px(context, 12), textBottom, textPaint);
					// Saving and restoring keeps the icon translate from shifting later children.
					c.save();
					c.translate(textLeft, textBottom - starIcon.getIntrinsicHeight() + ScreenUtil.dp2px(context, 2));
				    starIcon.draw(c);
				    c.restore();

			    } else {
					c.drawText(titles.get(params.getViewAdapterPosition()), textLeft, textBottom, textPaint);
			    }
		    }
	    }
	}
    /**
     * Walks down to the nearest key at or below position and returns null if there is none. For
     * titles {0:A, 5:B}, position 7 gives B and position 4 gives A.
     */
    private String findTitleAt(int position) {
        while (position >= 0) {
            if (titles.containsKey(position)) {
                return titles.get(position);
            }
            position--;
        }
        return null;
    }
    /**
     * The stored context is used later for dp conversion while drawing.
     */
    private void initPaints(Context context) {
        this.context = context;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#999999"));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The font height spans the metrics from top to bottom, and a quarter of it serves as the
        // baseline lift.
        fontHeight = fm.bottom - fm.top;
        baselineOffset = fontHeight / 4;
        
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(context.getResources().getColor(ColorRes.public_bgd));
        
    }
    /**
     * The map is refilled in place, so the object returned by getTitles stays the same.
     */
    public void replaceTitles(Map<Integer, String> newTitles) {
        titles.clear();
        titles.putAll(newTitles);
    }
    @Override
    public void setData(Object data) {
        // Any Map is taken as Map<Integer, String>. Other data leaves titles unchanged.
        if (data instanceof Map<?, ?>) {
        	replaceTitles((Map<Integer, String>) data);
        }
    }
    @Override
    public void setHeaderHeight(int height) {
    	headerHeight = height;
    }
    @Override
    public Map<Integer, String> getTitles() {
    	return titles;
    }
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
        // For an item not yet bound, the position is NO_POSITION (-1). Such an item gets a gap
        // only if titles holds key -1.
        int pos = parent.getChildViewHolder(view).getAdapterPosition();
        if (titles.containsKey(pos)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
	}
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// onDraw runs beneath the item views, so these bars sit in the gaps. The pinned header
		// from onDrawOver is painted above the items.
		drawVertical(c, parent);
	}
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
    	if (!showHeader)
    		return;
        // Returns NO_POSITION when nothing is visible.
        int pos = ((LinearLayoutManager)parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        String title = findTitleAt(pos);
        if (TextUtils.isEmpty(title)){
            return;
        }
        boolean flag = false;
        // Push-up: if the next item belongs to a different group and the first item's bottom is
        // above headerHeight, the header shifts up by the difference. Example: top -30 and height
        // 70 give bottom 40, so with headerHeight 60 the shift is -20.
        if ((findTitleAt(pos + 1) != null) && (!title.equals(findTitleAt(pos + 1)))) {
            if (parent.findViewHolderForAdapterPosition(pos) == null) {
                return;
            }
            View child = parent.findViewHolderForAdapterPosition(pos).itemView;
            if (child.getTop() + child.getMeasuredHeight() < headerHeight) {
                c.save();
                flag = true;
                c.translate(0, child.getTop() + child.getMeasuredHeight() - headerHeight);
            }
        }
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int top = parent.getPaddingTop();
		int bottom = top + headerHeight;
		//绘制条目背景色
		 c.drawRect(left, top, right, bottom, bgPaint);
		//绘制条目标题
        float textLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        
		float textBottom = bottom - (headerHeight - fontHeight) / 2 - baselineOffset;
		if ("星标好友".equals(title) || "*".equals(title)) {
			c.drawText("星标好友", textLeft + starIcon.getIntrinsicWidth() + ScreenUtil.dp2px(context, 12), textBottom, textPaint);
			// The canvas is saved only if the push-up path has not saved already. The flag then
			// marks exactly one save, for the single restore below.
			if (!flag)
		         c.save();
		    c.translate(textLeft, textBottom - starIcon.getIntrinsicHeight() + ScreenUtil.dp2px(context, 2));
		    starIcon.draw(c);
		    flag = true;

		} else {
			c.drawText(title, textLeft, textBottom, textPaint);
		}

        if (flag) {
            c.restore();
        }
	}
}
