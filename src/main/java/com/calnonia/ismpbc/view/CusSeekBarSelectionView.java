/*
 * Inflates a title, a data label and a DoubleSeekBarView, and turns the two pointer percents
 * passed to onPointerChange into label text built from items. Each percent is divided by step to
 * get an index, which is capped at the last item. Equal indices show one item; otherwise the label
 * reads "first - second". An optional DealDataTextListener can take over the label text entirely,
 * and the computed indices are kept for the slice getters.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.DoubleSeekBarView;
import com.calnonia.ismpbc.R;

public class CusSeekBarSelectionView extends RelativeLayout implements DoubleSeekBarView.OnPointerChangeListener {
    private DoubleSeekBarView seekBar;
    private TextView dataText;
    private String[] items;//标签数组
    private int preSlice;//前一项数据角标
    private int afterSlice;//后一项数据角标
    private float step;//刻度
    private DealDataTextListener dealDataListener;//处理数据标签的监听

    public CusSeekBarSelectionView(Context context) {
        this(context, null);
    }

    /**
     * 标签文字的更新
     */
    private void updateSelection(int prePointerPercent, int afterPointerPercent) {
        if (dealDataListener != null) {
            // When the listener returns true, the method returns before preSlice and afterSlice
            // are recomputed, so the slice getters keep their last values.
            if (dealDataListener.interceptText(prePointerPercent, afterPointerPercent, dataText)) {
                return;
            }
        }
        // Truncating division gives the index. Example: step 25 with 4 items, pre 30 gives 1, and
        // after 100 gives 4, capped to 3, so the label is items[1] + " - " + items[3].
        preSlice = (int) (prePointerPercent / step);
        afterSlice = (int) (afterPointerPercent / step);
        if (preSlice > (items.length - 1)) {
            preSlice = items.length - 1;
        }
        if (afterSlice > (items.length - 1)) {
            afterSlice = items.length - 1;
        }

        String selectionText;
        if (preSlice == afterSlice) {
            selectionText = items[preSlice];
        } else {
            selectionText = items[preSlice] + " - " + items[afterSlice];
        }
        dataText.setText(selectionText);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_cus_seek_bar_selection_view, this);
        TextView titleText = findViewById(R.id.title);
        dataText = findViewById(R.id.data);
        seekBar = findViewById(R.id.seekBar);
    }

    @Override
    public void onPointerChange(DoubleSeekBarView seekBar, int prePointerPercent, int afterPointerPercent) {
        updateSelection(prePointerPercent, afterPointerPercent);
    }

    /**
     * The pointer value is read live from the seek bar and is not cached here.
     */
    public int getAfterPointerPercentInt() {
        return seekBar.getAftOil();
    }

    public int getAfterSliceInt() {
        return afterSlice;
    }

    public int getPrePointerPercentInt() {
        return seekBar.getPreOil();
    }

    public int getPreSliceInt() {
        return preSlice;
    }

    public int getSeekBarMode() {//获取滚动条状态
        return seekBar.getMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setOnDealDataTextListener(DealDataTextListener dealDataTextListener) {
        this.dealDataListener = dealDataTextListener;
    }

    public void setSeekBarMode(int mode) {//设置滚动条状态
        seekBar.setSeekBarMode(mode);
    }

    public CusSeekBarSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusSeekBarSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Return true after setting dataText yourself to skip the default index-based label.
     */
    public interface DealDataTextListener {//处理数据标签文字的回调
        boolean interceptText(int prePointerPercent, int afterPointerPercent, TextView dataText);
    }

}
