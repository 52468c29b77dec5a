/*
 * Tab view that inflates the layout from getInfalteLayoutId into itself and exposes its icon,
 * title, red point, click areas and right-hand image for callers to configure. Because the layout
 * id comes from an overridable method called in the constructor, subclasses can swap the layout as
 * long as it keeps the same view ids and types.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;

public class BottomTab extends FrameLayout {

    private ImageView iconView;
    private CheckedTextView titleView;

    private View longClickableView;
    private View clickableView;

    private CusRedPointView redPointView;
    private ImageView rightImgView;
    private View rightFrame;

    public BottomTab(Context context) {
        // Delegates with null attributes so both constructors share one inflation path.
        this(context, null);
    }

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getInfalteLayoutId(), this);
        // Lets child views draw past the tab's own bounds.
        setClipChildren(false);
        // Each id must exist in the inflated layout with a matching type, or the casts or the
        // title colour call fail.
        this.iconView = (ImageView) findViewById(R.id.imageview);
        this.titleView = (CheckedTextView) findViewById(R.id.textview);
        this.titleView.setTextColor(getResources().getColor(R.color.bottom_tab_check));
        redPointView = (CusRedPointView) this.findViewById(R.id.tab_new_num);
        clickableView = this.findViewById(R.id.tab_content_frame);
        longClickableView = this.findViewById(R.id.tab_whole_frame);
        rightFrame = findViewById(R.id.imageview_right);
        rightImgView = (ImageView) findViewById(R.id.imageview_mood);
    }

    public View getClickableView() {
        return clickableView;
    }

    public View getLongClickableView() {
        return longClickableView;
    }

    public CusRedPointView getRedPointView() {
        return redPointView;
    }

    public View getTabRightFrame() {
        return rightFrame;
    }

    public ImageView getTabRightImgView() {
        return rightImgView;
    }

    /**
     * get the id of inflated layout for this tab, predefined widgets' ID are
     *
     * <ul>
     * <li>imageview: icon view</li>
     * <li>textview: name under the icon view</li>
     * </ul>
     */
    protected int getInfalteLayoutId() {
        return R.layout.bottom_tab;
    }

    /**
     * Sets the drawable as the icon's background, whereas the resource overload below sets the
     * image content.
     */
    public void setIcon(Drawable d) {
        if (this.iconView != null) {
            this.iconView.setBackgroundDrawable(d);
        }
    }

    public void setIcon(int resid) {
        if (this.iconView != null) {
            this.iconView.setImageResource(resid);
        }
    }

    /**
     * Index 0 gets a 15dp left margin and index 2 a 15dp right margin on the clickable area; other
     * indexes leave margins as they are. The clickable view's params must be MarginLayoutParams.
     */
    public void setIndexForSettingMargin(int index) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) clickableView.getLayoutParams();
        if (index == 0) {
            marginLayoutParams.leftMargin = DimenUtils.dp2px(getContext(), 15.0F);
        } else if (index == 2) {
            marginLayoutParams.rightMargin = DimenUtils.dp2px(getContext(), 15.0F);
        }
        // Needed so the changed margins take effect in the next layout pass.
        clickableView.requestLayout();
    }

    public void setText(String text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    public void setText(int resid) {
        if (this.titleView != null) {
            // getText keeps any styling the string resource holds.
            this.titleView.setText(getResources().getText(resid));
        }
    }

    public void setTextColor(int color) {
        if (this.titleView != null) {
            this.titleView.setTextColor(color);
        }
    }

}
