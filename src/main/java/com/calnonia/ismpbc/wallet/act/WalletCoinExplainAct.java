/*
 * Shows the wallet service agreement by reading a bundled asset text file in full and placing it
 * in a text view under a fixed title.
 */
package com.calnonia.ismpbc.wallet.act;

import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import java.io.InputStream;

/**
 * 钱包服务协议
 */

public class WalletCoinExplainAct extends BaseActivity {
    private Topbar topbar;
    private TextView contentView;

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        contentView = findView(R.id.tv_content);
        topbar.setTitle("云桥钱包服务协议");
        contentView.setText(readAssetText("terms_of_payment_service.txt"));
    }

    /**
     * Decodes the asset as UTF-8; any error is printed and an empty string is returned, so the
     * view shows nothing instead of the activity crashing.
     */
    public String readAssetText(String fileName) {
        String content = "";
        try {
            //Return an AssetManager instance for your application's package  
            InputStream is = getResources().getAssets().open(fileName);
            // The buffer is sized from available(), and a single read fills it.
            int size = is.available();
            // Read the entire asset into a local byte buffer.  
            byte[] buffer = new byte[size];
            is.read(buffer);
            // Convert the buffer into a string.  
            content = new String(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;

    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_ciliaocoin_explain;
    }
}
