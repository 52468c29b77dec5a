/*
 * Inflates a subscription-account card into this RelativeLayout and fills its logo, name and
 * description from an AldeRioInfo. bindData shows the data only when the privacy code is 8, and it
 * makes a tap open the subscribe account list for that account and source id. setData binds with
 * source id 0.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

public class CusIMSubscribeCardView extends RelativeLayout {
    private ImageView logoImage;
    private TextView nameText;
    private TextView descText;

    public CusIMSubscribeCardView(Context context) {
        super(context);
        initView();
    }

    public CusIMSubscribeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CusIMSubscribeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }


    /**
     * Every constructor calls this. Inflating with this as root attaches the children, so
     * findViewById can resolve the three views right after.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cus_im_subscribe_card, this);

        logoImage=findViewById(R.id.subscribe_account_logo);
        nameText=findViewById(R.id.subscribe_account_name);
        descText=findViewById(R.id.desc);
    }

    public void bindData(final AldeRioInfo info, final long sourceId) {
        // On any other privacy code the method returns before touching anything, so the logo,
        // texts and click listener stay as they were.
        if (info.getPrivacy()!= 8)return;
        ImageLoader2.getInstance().loadImage(getContext(), logoImage, ImageUrlUtil.toUrl(info.getLogo()));
        nameText.setText(info.getName());
        descText.setText(info.getDesDisplay());
        // The listener captures info and sourceId, and each successful bind replaces the previous
        // one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetUtil.openSubscribeAccountList(getContext(), info.getId(), sourceId);
            }
        });
    }

    public void setData(AldeRioInfo info) {
        bindData(info, 0);
    }


}
