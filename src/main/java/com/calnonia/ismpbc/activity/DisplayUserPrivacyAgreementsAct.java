/*
 * Shows one of two bundled text documents, the user agreement or the privacy policy, chosen by the
 * "INTENT_PRIVACY_PARAMS" extra. The matching title goes on the top bar, and the asset file's text
 * is read into a TextView. The back key and the top bar's left button both end the page through
 * closePage.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.FileUtil;

/**
 * 用户协议界面
 */
public class DisplayUserPrivacyAgreementsAct extends Activity {
    private String privacyType = "";

    private void closePage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_privacy_agreements);

        Bundle bundle = getIntent().getExtras();
        // Without extras, privacyType stays empty, which matches neither branch below.
        if (bundle != null)
            privacyType = bundle.getString("INTENT_PRIVACY_PARAMS");
        else
            privacyType = "";

        Topbar topBar = (Topbar) findViewById(R.id.topbar);
        TextView content = (TextView) findViewById(R.id.content);

        // Only "PRIVACY_USER" and "PRIVACY_PRI" are recognised. Any other value leaves the title
        // and content as the layout defines them.
        if (privacyType.equals("PRIVACY_USER")) {
            topBar.setTitleText("用户使用协议");
            content.setText(FileUtil.readAssetsText(this, "terms_of_service.txt"));
        } else if (privacyType.equals("PRIVACY_PRI")) {
            topBar.setTitleText("隐私政策");
            content.setText(FileUtil.readAssetsText(this, "terms_of_service_privacy.txt"));
        }

        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                closePage();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }
}
