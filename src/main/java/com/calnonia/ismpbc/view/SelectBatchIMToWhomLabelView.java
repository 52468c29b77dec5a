/*
 * Shows one pill-shaped label whose text may carry a prefix before the separator marker
 * "!#@@@@@#!". setContent splits that text, chooses an optional left icon and computes the pixel
 * width the label needs, which getWidgetWidth then reports. updateSelectedState picks the
 * highlight colours through isNotSetTarget, which reads the same prefix back from the stored
 * content.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.widget.view.AbsCustomView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

import compat.ColorUtil;

public class SelectBatchIMToWhomLabelView extends AbsCustomView
{
    private TextView labelContent;
    private ImageView leftIcon;
    private View labelRoot;
    /**
     * Raw text from the last setContent call, including any prefix and marker; isNotSetTarget
     * reads it back through getContent.
     */
    private String content = "";
    /**
     * Pixel width computed by setContent; it stays 0 until setContent is first called.
     */
    private int width;

    public SelectBatchIMToWhomLabelView(Context context)
    {
        super(context);
        // initViews runs in every constructor because setContent and updateSelectedState use the
        // child views it looks up.
        initViews();
    }

    public SelectBatchIMToWhomLabelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public SelectBatchIMToWhomLabelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    @Override
    public void bindData(Object src)
    {

    }

    /**
     * Returns false only when the content has the marker and the part before it is exactly SET;
     * text without the marker, an ALL prefix or any other prefix all return true.
     */
    public static boolean isNotSetTarget(SelectBatchIMToWhomLabelView labelView)
    {
        String labelText = labelView.getContent().toString();
        if (!labelText.contains("!#@@@@@#!"))
        {
            return true;
        }
        String idx = labelText.split("!#@@@@@#!")[0];
        if ("ALL".equals(idx))
        {
            return true;
        }
        return !"SET".equals(idx);
    }

    @Override
    public void updateSelectedState(boolean isSelected)
    {
        //所有分组也需要选中状态
        boolean isSelectedSomeOne = isSelected && isNotSetTarget(this);
        // A selected label gets the blue background and white text unless its prefix is SET, in
        // which case it stays on the grey style.
        labelRoot.setBackgroundResource(isSelectedSomeOne ? R.drawable.round_rect_radius_1000dp_main_blue : R.drawable.cus_radius_1000dp_eeeeee);
        labelContent.setTextColor(ColorUtil.getColor(getContext(), isSelectedSomeOne ? R.color.white : R.color.blackzi));
    }

    @Override
    public CharSequence getContent()
    {
        return content;
    }

    @Override
    public int getWidgetHeight()
    {
        // Height is fixed at 28dp whatever the content.
        return ScreenUtil.dp2px(getContext(), 28.0F);
    }

    @Override
    public int getWidgetWidth()
    {
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.cus_select_batch_im_to_whom_label_item_view, this);
        leftIcon = findViewById(R.id.left_icon);
        labelContent = findViewById(R.id.label_content);
        labelRoot = findViewById(R.id.label_root);
    }

    @Override
    public void setContent(CharSequence obString)
    {
        this.content = obString.toString();
        // Width starts at 20dp; with the marker another 18dp is added for the icon, then the
        // measured text width plus one pixel. For example, at density 2 with 100.4px of text: 40 +
        // 36 + 100.4 + 1 = 177.4, which the compound assignment truncates to 177.
        int value = ScreenUtil.dp2px(getContext(), 20.0F);
        if (obString.toString().contains("!#@@@@@#!"))
        {
            leftIcon.setVisibility(View.VISIBLE);
            String idx = obString.toString().split("!#@@@@@#!")[0];
            String info = obString.toString().split("!#@@@@@#!")[1];
            labelContent.setText(info);
            // A prefix other than ALL or SET keeps the icon visible with whatever image it already
            // had.
            if ("ALL".equals(idx))
            {
                leftIcon.setImageResource(R.drawable.icon_select_batch_im_to_whom_all);
            }
            else if ("SET".equals(idx))
            {
                leftIcon.setImageResource(R.drawable.icon_select_batch_im_to_whom_setting);
            }
            value += ScreenUtil.dp2px(getContext(), 18.0F);
        }
        else
        {
            leftIcon.setVisibility(View.GONE);
            labelContent.setText(obString);
        }
        // Measures the text actually shown, so a prefixed value is measured without its prefix and
        // marker.
        value += labelContent.getPaint().measureText(labelContent.getText().toString()) + 1.0F;
        width = value;
    }
}
