package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.activity.SelectBatchIMToWhomAct;
import com.calnonia.ismpbc.controller.BatchIMDataController;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;

/**
 * Who a batch message goes to: the logos of the chosen people and how many they are, read from
 * BatchIMDataController on each refresh; a tap opens the choice (SelectBatchIMToWhomAct).
 */
public class CusBatchIMSelectionView extends LinearLayout {

    private final LinearMultiLogoView logosView;
    private final TextView countView;

    public CusBatchIMSelectionView(Context context) {
        this(context, null);
    }

    public CusBatchIMSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        logosView = new LinearMultiLogoView(context);
        addView(logosView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countView = new TextView(context);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // a tap opens the choice of whom the batch message goes to
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(getContext(), new Intent(getContext(), SelectBatchIMToWhomAct.class));
            }
        });
    }

    public void refresh() {
        ArrayList<CloudContact> selected = BatchIMDataController.getInstance().getSelectedContacts();
        logosView.setData(selected);
        int count = selected == null ? 0 : selected.size();
        countView.setText(count > 0 ? "群发给" + count + "人" : "选择群发对象");
    }
}
