package com.calnonia.ismpbc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter2.GroupSetAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.util.KeyboardUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class SettingAboutAct extends BaseActivity {
    /**
     * All view fields are assigned in bindViews, and every helper below assumes that has already
     * happened.
     */
    private ListView aboutList;
    private TextView versionText;
    private TextView bottomText;
    private GroupSetAdapter adapter;
    private ArrayList<GroupSetItem> items;
    private TextView privacyText;
    private TextView agreeText;

    private void showCopyright() {
        bottomText.setText("示范集团\n\nCopyright © 2019.All Rights Reserved.");
    }

    private void initSettingItems() {
        // Only two entries reach the list, and both use the boolean constructor. The adapter reads
        // this same list, so click positions index it directly.
        items = new ArrayList<>();
        GroupSetItem item = new GroupSetItem(true);
        items.add(item);
        // The following items are built but not added to the list
        GroupSetItem rateItem = new GroupSetItem("喜欢我们，去评分",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        ActivityNavigator.openPersonPageByIdAlt(self, 9527L, 0L, "0", 0);
                    }
                });
        rateItem.setType(2);
        GroupSetItem welcomeItem = new GroupSetItem("欢迎页",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
        welcomeItem.setType(2);
        welcomeItem.setShowLine(true);
        GroupSetItem contactItem = new GroupSetItem("联系我们",
                new GroupSetItem.GroupSetItemClickListener() {
                    @Override
                    public void onClick() {
                        ActivityNavigator.openPersonPageByIdAlt(self, 9527L, 0L, "0", 0);
                    }
                });
        contactItem.setType(2);
        contactItem.setShowLine(false);

        GroupSetItem bottomLineItem = new GroupSetItem(true);
        items.add(bottomLineItem);

        adapter = new GroupSetAdapter(this, items);
        // The adapter and click handler are attached only when the list view was found. Otherwise
        // the items are built but never displayed.
        if (null != aboutList) {
            aboutList.setAdapter(adapter);
            aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes straight into items, so the list and the
                    // adapter must keep the same order and length.
                    items.get(position).getListener().onClick();
                }
            });
        }
    }

    private void showTermsOfService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        // If the asset cannot be read, readAssetFile yields its initial empty result and the
        // dialog shows no terms text.
        String termsText = readAssetFile("terms_of_service.txt");
        builder.setMessage(termsText + "\n\n");
        // The button handler is empty because an AlertDialog button closes the dialog by itself.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        // This follows the same flow as the terms dialog but reads a different asset file.
        String privacyPolicyText = readAssetFile("terms_of_service_privacy.txt");
        builder.setMessage(privacyPolicyText + "\n\n");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_set_about;
    }

    @Override
    protected void bindViews(View mainView) {
        Topbar topbar = (Topbar) mainView.findViewById(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        versionText = (TextView) mainView.findViewById(R.id.versions);
        aboutList = (ListView) mainView.findViewById(R.id.list_about);
        agreeText = (TextView) findView(R.id.tv_agree);
        privacyText = (TextView) findView(R.id.tv_agree_privacy);
        bottomText = (TextView) mainView.findViewById(R.id.bottom_text2);
        // The version name comes from KeyboardUtil and is appended after a fixed label and two
        // spaces.
        versionText.setText("版本  " + KeyboardUtil.getVersionName(SettingAboutAct.this));
        topbar.setTitle("关于示例");
        // The order matters here: list, footer and link setup all dereference the fields bound
        // just above.
        initSettingItems();
        showCopyright();
        setAgreementLink();
        setPrivacyLink();
    }

    public String readAssetFile(String file) {
        String result = "";
        try {
            InputStream is = getResources().getAssets().open(file);
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8, so the whole file is held in memory at once.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            result = new String(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setAgreementLink() {
        // Because first and last are empty, whole is exactly the bracketed title and indexOf finds
        // it at 0.
        String first = "";
        String about = first + "《示例平台服务使用协议》";
        String last = "";
        String whole = about + last;
        try {
            SpannableString spStr = new SpannableString(whole);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // This colours the link with the app's accent colour resource and removes the
                    // default underline.
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showTermsOfService();
                }
            };

            // The span runs from 0 to 12, the title's full length, so the entire text is the link.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge outside the
            // link.
            spStr.setSpan(clickableSpan,
                    whole.indexOf("《示例平台服务使用协议》"),
                    whole.indexOf("《示例平台服务使用协议》") + "《示例平台服务使用协议》".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight hides the tint LinkMovementMethod paints on tap. The
            // movement method itself is what delivers taps to the ClickableSpan.
            agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
            agreeText.setMovementMethod(LinkMovementMethod.getInstance());
            agreeText.setText(spStr);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the same string is shown without the span, so the text stays visible
            // but cannot be tapped.
            agreeText.setText(whole);
        }
    }

    public void setPrivacyLink() {
        String first = "";
        // Here whole starts with the enumeration comma, so the span runs from 0 to 9 and the comma
        // is part of the link.
        String about = first + "、《用户隐私协议》";
        String last = "";
        String whole = about + last;
        try {
            SpannableString spStr = new SpannableString(whole);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_6a70f8));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    showPrivacyPolicy();
                }
            };

            spStr.setSpan(clickableSpan,
                    whole.indexOf("、《用户隐私协议》"),
                    whole.indexOf("、《用户隐私协议》") + "、《用户隐私协议》".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setHighlightColor(getResources().getColor(R.color.transparent));
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setText(spStr);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the text is shown plain, as in setAgreementLink.
            privacyText.setText(whole);
        }
    }
}
