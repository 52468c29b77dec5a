/*
 * A RelativeLayout that inflates item_float_integral into itself and shows a signed number in that
 * layout's integral text view.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class CusFloatView extends RelativeLayout{
    private Context context;
    private TextView integralText;

    /**
     * Delegates to the two-argument constructor, so both constructors inflate the layout.
     */
    public CusFloatView(Context context) {
        this(context,null);
    }

    public CusFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_float_integral,this);
        integralText = view.findViewById(R.id.integral);
    }

    /**
     * Prefixes the value with a plus sign; setData(5) displays +5.
     */
    public void setData(int integral){
        integralText.setText("+"+integral);
    }
}
