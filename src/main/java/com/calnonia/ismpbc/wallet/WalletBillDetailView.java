/*
 * A horizontal row that inflates its own layout into itself. Each constructor calls init, which
 * looks up the title and content text views once, and the two setters then only change their text.
 */
package com.calnonia.ismpbc.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

/**
 * One line of a bill's details: a title on the left and its value on the right.
 */
public class WalletBillDetailView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    public WalletBillDetailView(Context context) {
        super(context);
        init();
    }

    public WalletBillDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Inflating with attachToRoot true adds the layout's children to this view itself, so the
        // findViewById calls below can find them; they must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_wallet_bill_detail_view, this, true);
        titleView = (TextView) findViewById(R.id.bill_detail_title);
        contentView = (TextView) findViewById(R.id.bill_detail_content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
