/*
 * Displays the terms of service as plain text by reading a bundled asset file into a TextView when
 * the views are bound.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GroupSetingUserAgreement extends BaseActivity {
    private TextView contentView;

    /**
     * Returns an empty string when the asset cannot be opened, so the screen then shows blank text
     * instead of failing.
     */
    private String loadAssetsTxt(Context context, String fname) {
        AssetManager assets = context.getAssets();
        String text = "";
        try {
            InputStream in = assets.open(fname);
            text = readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * readLine drops line terminators and none are appended, so the lines are concatenated with no
     * separator between them. A read error is swallowed and whatever was read so far is returned.
     * Closing the BufferedReader also closes the stream passed in.
     */
    private String readStream(InputStream in) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return builder.toString();
    }
    @Override
    protected int getLayoutId2() {
        return R.layout.act_set_user_agreement;
    }
    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitleAndButtons("示例平台服务使用协议", true, false, false);
        // Only the first topbar button is enabled above; all three button labels are then cleared.
        topbar.setButtonTexts("", "", "");
        contentView = (TextView) view.findViewById(R.id.text_content);
        contentView.setText(loadAssetsTxt(self, "terms_of_service.txt"));
        afterContentLoaded();
    }

    private void afterContentLoaded() {
    }
}
