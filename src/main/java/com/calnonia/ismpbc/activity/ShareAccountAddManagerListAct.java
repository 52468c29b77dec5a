/*
 * Presents the user's friends as a searchable multi-select list and returns the chosen ones to the
 * caller. readIntentArgs seeds the selection from "SELECTED_LIST" and the limit from
 * "SELECTED_NUM". initData fills allContacts from the friend map, and getDataList hands that same
 * list to the base list screen. Tapping a row toggles its contact in selectedContacts by account
 * id; the limit applies only when adding. Each change redraws the rows and updates the right-area
 * button's label and state. The right button returns a non-empty selection under
 * "RETURN_SELECTED_LIST" and then closes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAccountAddManagerListAct extends AbsSearchablePersonListActivity<CloudContact> {
    /**
     * Membership is tested by account id, not object identity, so contacts passed in through the
     * intent still match the rows built from the friend map.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<>();
    private ArrayList<CloudContact> allContacts = new ArrayList<>();
    private Topbar topbar;
    /**
     * Left at 0 when no bundle arrives; otherwise read from "SELECTED_NUM" and compared for
     * equality with the selection size before each add.
     */
    private int maxCount;

    /**
     * The button is made unclickable when nothing is selected and enabled in blue otherwise; its
     * label shows selected over total, e.g. 2 picked out of 15 friends gives "确定(2/15)".
     */
    private void updateTitle()
    {
        if (selectedContacts.isEmpty()) {
            topbar.setRightAreaTextBtnClickable(false);
        }else {
            topbar.enableRightAreaTextBtn(true, self.getResources().getColor(R.color.public_blue_6a70f8));
        }
        topbar.setAreaText(String.format("确定(%d/%d)", selectedContacts.size(), allContacts.size()), Topbar.POSITION_RIGHT);
    }

    /**
     * With an empty selection no result is set, so the caller receives the default cancelled
     * result; otherwise the list goes back with RESULT_OK.
     */
    private void confirmSelection() {
        if (selectedContacts.size() > 0) {
            Intent data = new Intent();
            data.putExtra("RETURN_SELECTED_LIST", selectedContacts);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    protected void initData() {
        // This runs before the friends are added, so the total in the label reads 0 until the next
        // selection change calls updateTitle again.
        updateTitle();
        HashMap<Long, CloudContact> map = ContactHelper.getFriendMap(BaseApplication.getInstance());
        // HashMap values come back in no defined order.
        allContacts.addAll(map.values());
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        // Stored so updateTitle can change the right-area text and state later.
        this.topbar=topbar;
        topbar.setTitle("添加管理员");
        topbar.showAreas(true, false, true);
        topbar.setAreaText("取消", Topbar.POSITION_LEFT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                confirmSelection();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> dataList) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact c, CheckBox cb) {
        // The box is always made visible; it is checked only when some selected contact has this
        // row's account id.
        cb.setVisibility(View.VISIBLE);
        for (int i = 0; i < selectedContacts.size(); i++) {
            CloudContact cc = selectedContacts.get(i);
            if (cc.getAccountId() == c.getAccountId()) {
                cb.setChecked(true);

                return true;
            }
        }
        cb.setChecked(false);
        return true;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact c, ImageView defaultLogoView) {
        // The custom logo view is used only when the row layout contains one; in that case the
        // default logo is hidden but keeps its space (INVISIBLE).
        CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) helper
                .getView(R.id.cus_person_logo);
        if (cusPersonLogoView != null) {
            if (defaultLogoView != null) {
                defaultLogoView.setVisibility(View.INVISIBLE);
            }
            cusPersonLogoView.setVisibility(View.VISIBLE);
            cusPersonLogoView.bindContact(c);
        }
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact c, ImageView defaultLogoBottomIconView) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact c, ImageView defaultNameTailImageView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact c, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact c, CloudContact preContact, TextView sectionView) {
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact c) {

        // First pass: if the contact is already selected, it is removed and the method returns, so
        // a second tap deselects instead of adding a duplicate.
        for (int i = 0; i < selectedContacts.size(); i++) {
            CloudContact contact = selectedContacts.get(i);
            if (contact.getAccountId() == c.getAccountId()) {
                selectedContacts.remove(i);

                adapter.notifyDataSetChanged();
                updateTitle();
                return;
            }

        }

        // Only the add path is limited; e.g. with maxCount 3 and three contacts selected, a fourth
        // tap shows the toast and changes nothing.
        if (maxCount == selectedContacts.size()) {
            ToastUtil.showToast("您只能选择" + maxCount + "管理员");
            return;
        }
        selectedContacts.add(c);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Returns the same list that initData fills, so the friends appear in the list screen
        // without copying.
        return allContacts;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {

            // Contacts passed in as already selected start out checked and count toward the limit.
            final ArrayList<CloudContact> defaultSelectedList = (ArrayList<CloudContact>) bundle.getSerializable("SELECTED_LIST");
            if (defaultSelectedList != null && defaultSelectedList.size() > 0) {
                selectedContacts.addAll(defaultSelectedList);
            }
            // Bundle.getInt gives 0 when "SELECTED_NUM" is absent.
            maxCount = bundle.getInt("SELECTED_NUM");
        }
    }
}
