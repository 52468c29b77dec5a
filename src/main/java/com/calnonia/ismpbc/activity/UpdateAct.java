/*
 * Shows the latest version's name and update log, taken from the serializable "obj" extra, in a
 * full-screen window with no title. The cancel icon just closes it. The update button sends two
 * broadcasts, the second carrying the version, when the application's pendingCount is 1 or 2;
 * otherwise it opens the app's store page, falling back to a web page when no store app exists.
 * The screen then closes.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.UrlOpener;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.model.LXVersion;

import app.account.BaseApplication;

public class UpdateAct extends Activity {

    // 保存新版本的信息
    private LXVersion version;

    private Context context;

    private void bindViews() {
        ImageView iv = (ImageView) this.findViewById(R.id.iv_cancle);
        TextView update_version = (TextView) findViewById(R.id.update_version);
        TextView content = (TextView) findViewById(R.id.content);
        TextView tv_up = (TextView) this.findViewById(R.id.tv_up);

        // A missing version shows empty text rather than failing.
        String strContent = version == null ? "" : version.getUpdateLog();

        // 把文本中字面的 \n 转成真正的换行
        strContent = strContent.replace("\\n", "\n");

        content.setText(strContent);
        content.setMovementMethod(new ScrollingMovementMethod());// 文本滚动
        update_version.setText("最新版本:" + (version == null ? "" : version.getLatestVersionName()));

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeOrOpenMarket();
            }
        });
    }

    private void upgradeOrOpenMarket() {
        // The broadcast path runs only for pendingCount 1 or 2; any other value, including 0, goes
        // to the store.
        if (BaseApplication.getInstance().pendingCount == 2
                || BaseApplication.getInstance().pendingCount == 1) {
            Intent intent = new Intent("com.calnonia.action.clear.update.client.office");
            sendBroadcast(intent);
            Intent it = new Intent("com.calnonia.action.upgrade.client");
            it.putExtra("LXVersion", version);
            sendBroadcast(it);
        } else {// 去应用市场
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ACTION_VIEW on a market URI throws when no app handles it, so the catch falls
                // back to a browser URL.
                UrlOpener.openUrl(context, "http://www.vendor.example");
            }
        }
        // Closes the screen on both paths, after the broadcasts or the store launch.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The window feature and flags are set before setContentView, as Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.view_login_dialog_update);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        version = (LXVersion) intent.getSerializableExtra("obj");// 获取新的版本数据

        bindViews();
    }

}
