/*
 * Lets the user pick who can see a share, with modes 0, 1 and 2 matched to the all, self and
 * custom rows. The starting mode and id string come from the intent. Row clicks switch the mode,
 * the label and the single visible check icon. Picker results under request codes 10086 or 10010
 * update the contact list, the count labels and the id string. The right topbar button returns
 * mode, label, ids and contacts together.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.SingleLineView;

import java.util.ArrayList;

public class ShareToAct extends BaseActivity implements View.OnClickListener {

    private Topbar topbar;
    private SingleLineView selfView, allView, customView;

    /**
     * Holds the custom contacts' ids joined by commas. It is filled from the intent or from a
     * 10086 result and emptied by a 10010 result.
     */
    String whiteIds = "";
    private String shareToText="";
    /**
     * Mode 0, 1 or 2; it stays 0 unless the intent or a row click sets it.
     */
    private int shareToWho=0;
    /**
     * Stays null until a picker returns RESULT_OK with data.
     */
    private ArrayList<CloudContact> whiteContacts = null;

    /**
     * Unknown values fall back to the all label, so 5 gives the same text as 0.
     */
    private String getShareToLabel(int toseetype){
        switch (toseetype) {
            case 0:
                return getResources().getString(R.string.edit_share_to_all);
            case 1:
                return getResources().getString(R.string.edit_share_to_self);
            case 2:
                return getResources().getString(R.string.edit_share_to_custom);
            default:
                return getResources().getString(R.string.edit_share_to_all);
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            // A missing key defaults to mode 1, the self row. The label is derived from the
            // restored mode so the two agree; with a null bundle the label stays empty.
            shareToWho = bundle.getInt("shareToWho", 1);
            whiteIds = bundle.getString("whiteIds","");
            shareToText=getShareToLabel(shareToWho);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_shareto;
    }

    protected void initViews(View inflate) {
        topbar = (Topbar) inflate.findViewById(R.id.topbar);
        topbar.setTitleText(getStringById(R.string.edit_title_share_to));
        topbar.setButtonTexts("返回", "", "完成");
        allView = (SingleLineView) inflate.findViewById(R.id.sl_all);
        selfView = (SingleLineView) inflate.findViewById(R.id.sl_self);
        customView = (SingleLineView) inflate.findViewById(R.id.sl_custom);
        ListView listView = (ListView) inflate.findViewById(R.id.listView_0);
    }

    /**
     * Values outside 0–2 match no case and leave the icons as they are.
     */
    private void selectShareOption(int toseetype) {
        switch (toseetype) {
            case 0:
                showSelectedIcon(allView);
                break;
            case 1:
                showSelectedIcon(selfView);
                break;
            case 2:
                showSelectedIcon(customView);
                break;
        }
    }

    private void showSelectedIcon(SingleLineView selectedView) {
        // All three icons are hidden first, so at most one is visible afterwards.
        allView.getIvIcon().setVisibility(View.INVISIBLE);
        selfView.getIvIcon().setVisibility(View.INVISIBLE);
        customView.getIvIcon().setVisibility(View.INVISIBLE);
        if (selectedView == allView) {
            allView.getIvIcon().setVisibility(View.VISIBLE);
        } else if (selectedView == selfView) {
            selfView.getIvIcon().setVisibility(View.VISIBLE);
        } else if (selectedView == customView) {
            customView.getIvIcon().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindViews(View inflate) {
        initViews(inflate);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onCenterClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
                // The current state is returned even if nothing changed; whiteContacts may still
                // be null here.
                Intent intent = new Intent();
                intent.putExtra("share", shareToText);
                intent.putExtra("toseetype", shareToWho);
                intent.putExtra("whiteids", whiteIds);
                intent.putExtra("whiteContacts", whiteContacts);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        allView.setOnClickListener(this);
        selfView.setOnClickListener(this);
        customView.setOnClickListener(this);
        // Shows the check icon for the mode read from the intent.
        selectShareOption(shareToWho);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                // The contacts are assigned for any request code with RESULT_OK, before the
                // request code is checked.
                whiteContacts = (ArrayList<CloudContact>)data.getSerializableExtra("selected_friend");
                if (requestCode == 10086 && whiteContacts != null && whiteContacts.size() > 0) {
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < whiteContacts.size(); i++) {
                        // The last id gets no trailing comma, so ids 3, 7 and 9 become "3,7,9".
                        if (i == whiteContacts.size() - 1) {
                            ids.append(whiteContacts.get(i).getId());
                        } else {
                            ids.append(whiteContacts.get(i).getId() + ",");
                        }
                    }
                    // The custom row shows the count as a number followed by 位, and the self row's
                    // text is cleared.
                    customView.getTvAttr().setText(whiteContacts.size() + "位");
                    selfView.getTvAttr().setText("");
                    whiteIds = ids.toString().trim();

                }
                // This code shows the count on the self row instead and empties the id string, so
                // no custom ids are returned.
                if(requestCode == 10010){
                    selfView.getTvAttr().setText(whiteContacts.size() + "位");
                    customView.getTvAttr().setText("");
                    whiteIds = "";
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each row click sets the label, icon and mode together. It leaves whiteIds and
        // whiteContacts untouched, so earlier custom ids are still returned after switching modes.
        switch (v.getId()) {

            case R.id.sl_all:
                shareToText=getResources().getString(R.string.edit_share_to_all);
                showSelectedIcon(allView);
                shareToWho = 0;
                break;
            case R.id.sl_self:
                shareToText=getResources().getString(R.string.edit_share_to_self);
                showSelectedIcon(selfView);
                shareToWho = 1;
                break;
            case R.id.sl_custom:
                shareToText=getResources().getString(R.string.edit_share_to_custom);
                showSelectedIcon(customView);
                shareToWho = 2;
                break;

        }
    }
}
