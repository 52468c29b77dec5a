package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;

import app.account.BaseApplication;
import span.ColorClickableSpan;
import span.SelectableMovementMethod;
import styleable.StyleableAttrs;

import java.util.ArrayList;

/**
 * Lists contacts as clickable names, each followed by a like icon. Other users' flag 7 entries are
 * folded into one grey count at the end.
 */
public class PraiseLayoutView extends AppCompatTextView {
    private int defaultColor;
    private int selectedColor;
    private Context context;

    private ArrayList<CloudContact> datas;
    public ArrayList<CloudContact> getDatas() {
        return datas;
    }
    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setDatas(ArrayList<CloudContact> datas) {
        this.datas = datas;
        updateText();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This constructor skips readAttributes, so both colours stay 0 until set.
     */
    public PraiseLayoutView(Context context) {
        super(context);
        this.context = context;
    }
    public PraiseLayoutView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        readAttributes(attr);
    }

    public PraiseLayoutView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        readAttributes(attr);
    }

    private void readAttributes(AttributeSet attr) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray attributes = theme.obtainStyledAttributes(attr,
                StyleableAttrs.PraiseListView, 0, 0);

        try {
            // Indexes 0 and 1 of PraiseListView; resource colours are the fallback. The finally
            // block recycles the TypedArray even if a read throws.
            defaultColor = attributes.getColor(0, getResources().getColor(R.color.praise_item_default));
            selectedColor = attributes.getColor(1, getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            attributes.recycle();
        }
    }

    private SpannableString createNameSpan(CloudContact data, final int position) {
        // The second trailing space is covered by the icon span. For example, "Ann" becomes "Ann
        // " (length 5) and the icon covers index 4.
        String content = data.getName() + "  ";
        SpannableString nameSpan = new SpannableString(content);
        //点击事件
        nameSpan.setSpan(new ColorClickableSpan(defaultColor) {
            @Override
            public void onClick(View widget) {
                // position indexes the visible list, not datas, because hidden entries are removed
                // first.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        }, 0, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //不喜欢显示为灰色
        if (data.getLikeFlag() == 7) {
            // Flag 7 names are drawn grey but stay clickable.
            nameSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_999999)), 0,
                    nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //点赞图标
        SmsImageSpan likeSpan = new SmsImageSpan(context, getLikeIconRes(data.getLikeFlag()), 1);
        nameSpan.setSpan(likeSpan, nameSpan.length() - 1, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameSpan;
    }

    private SpannableString createHiddenSpan(ArrayList<CloudContact> data) {
        // For example, 3 hidden entries give "3个朋友不喜欢 ", and the trailing space is covered by the
        // flag 7 icon.
        String content = data.size() + "个朋友不喜欢 ";
        SpannableString nameSpan = new SpannableString(content);

        //颜色
        nameSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_999999)), 0,
                nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //图标
        SmsImageSpan likeSpan = new SmsImageSpan(context, R.drawable.icon_praise_7, 1);

        nameSpan.setSpan(likeSpan, nameSpan.length() - 1, nameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameSpan;
    }

    public void updateText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null or empty list sets empty text.
        if(datas!=null && datas.size()>0 ) {

            ArrayList<CloudContact> showCache = new ArrayList<>();
            ArrayList<CloudContact> hiddenCache = new ArrayList<>();

            for (int i = 0; i < datas.size(); i++) {
                CloudContact data = datas.get(i);

                //他人的不喜欢汇总显示
                if (data != null && data.getAccountId() != BaseApplication.getInstance().getUserId() && data.getLikeFlag() == 7) {
                    hiddenCache.add(data);
                } else {
                    showCache.add(data);
                }
            }
            //1.将转换完成后的文本添加入容器
            if (showCache.size() > 0) {
                for (int i = 0; i < showCache.size(); i++) {
                    CloudContact data = showCache.get(i);
                    if (data == null) continue;
                    //保证不多添加,
                    builder.append(createNameSpan(data, i));
                    // A separator follows every visible name except the last, unless the hidden
                    // summary comes after it.
                    if (i != showCache.size() - 1 || hiddenCache.size()>0) {
                        builder.append(", ");
                    }
                }
            }
            //2.处理隐藏的不喜欢
            if (hiddenCache.size() > 0) {
                builder.append(createHiddenSpan(hiddenCache));
            }
        }
        setText(builder);
        // A movement method is required for ClickableSpan clicks to reach the spans.
        setMovementMethod(new SelectableMovementMethod(selectedColor));

    }

    /**
     * Flags 1 to 7 each have their own icon; any other value falls back to icon 1.
     */
    public static int getLikeIconRes(int likeFlag){
        if(likeFlag==1){
            return R.drawable.icon_praise_1;
        }else if(likeFlag==2){
            return R.drawable.icon_praise_2;
        }else if(likeFlag==3){
            return R.drawable.icon_praise_3;
        }else if(likeFlag==4){
            return R.drawable.icon_praise_4;
        }else if(likeFlag==5){
            return R.drawable.icon_praise_5;
        }else if(likeFlag==6){
            return R.drawable.icon_praise_6;
        }else if(likeFlag==7){
            return R.drawable.icon_praise_7;
        }else{
            return R.drawable.icon_praise_1;
        }
    }

    /**
     * Receives the index into the visible list, not into the list passed to setDatas.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
