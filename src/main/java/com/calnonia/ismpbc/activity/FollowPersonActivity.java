/*
 * Lets the user pick one followed person to @-mention, built on the list behaviour of
 * ModelActivity. At most one member is selected at a time: toggleSelect sets, moves or clears
 * selectedMember and its change flag, and onFillingLeftCheckBox reads both to tick a row. The
 * confirm button, or a result with request code 1000, passes the selection to
 * EmptyHolder.atSelectedMember together with the view cached under 9002. Members whose aid already
 * appears in atIds are refused with a toast.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EmptyHolder;
import com.calnonia.util.CollectionUtil;

import java.util.ArrayList;

public class FollowPersonActivity extends ModelActivity<AldeRioMember> {
    private View headerView;
    private View footerView;
    private EmptyHolder memberHelper = new EmptyHolder();
    /**
     * The single selected member, or null; its change flag is set while it is selected.
     */
    private AldeRioMember selectedMember;
    private ArrayList<AldeRioMember> members;
    private ListView listView;
    /**
     * Ids already mentioned, read from the saved bundle; toggleSelect tests it with a substring
     * check, so "12,34" blocks aid 34.
     */
    private String atIds;

    public FollowPersonActivity() {
        members = new ArrayList<AldeRioMember>();
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        savedInstanceState.getLong("id");
        atIds = savedInstanceState.getString("atIds");
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitle("@关注的人");
        topbar.showButtons(true, false, true);
        topbar.setRightText("确定", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                inputManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRightClick(View v) {
                if (selectedMember != null) {
                    memberHelper.atSelectedMember(viewCache.getView(9002), selectedMember);
                } else {
                    inputManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                    finish();
                }

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    private boolean isSelected(AldeRioMember member) {
        // Members are matched by aid, not by object identity.
        long id = member.getAid();
        if (selectedMember != null) {
            long selectId = selectedMember.getAid();
            return selectId == id;
        }
        return false;
    }

    @Override
    protected ArrayList<AldeRioMember> getMemberList() {
        // The list is sorted in place every time it is requested.
        onSortData(members);
        return members;
    }

    @Override
    protected void showBottomBar() {
        getBottomBar().setVisibility(View.VISIBLE);
        getBottomBar().bind(null, CollectionUtil.isEmpty(members));
    }

    @Override
    protected void updateHeaderFooter() {
        super.updateHeaderFooter();
        // Header and footer are never shown together: showFooter swaps the header for the footer,
        // and its absence swaps them back.
        if (showFooter) {
            listView.removeHeaderView(headerView);
            listView.addFooterView(footerView);
        } else {
            listView.addHeaderView(headerView);
            listView.removeFooterView(footerView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Cancelled or other results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // This result carries a member in the "info" extra. The member is applied if present, and
        // the screen closes either way.
        if (requestCode == 1000) {
            selectedMember = (AldeRioMember) data.getSerializableExtra("info");
            if (selectedMember != null) {
                memberHelper.atSelectedMember(viewCache.getView(9002), selectedMember);
            }
            inputManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, AldeRioMember item, TextView v) {
        ContactHelper.highlightSearchKey(self, item, v, searchListView.getSearchKey(), item.getName());
        return true;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, AldeRioMember item, ImageView v) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, AldeRioMember item, CheckBox v) {
        v.setVisibility(View.VISIBLE);
        // A row is ticked only if it is the selected member and that member's change flag is set.
        if (isSelected(item) && selectedMember.isChange()) {
            v.setChecked(true);
        } else {
            v.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onSortData(ArrayList<AldeRioMember> contacts) {
        ContactHelper.sortContacts(members);
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, AldeRioMember item, ImageView v) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, AldeRioMember item, ImageView v) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, AldeRioMember item, AldeRioMember lastItem, TextView v) {
        // The first row, or a row whose top char differs from the previous row's, shows that char
        // as a section header; rows A, A, B show headers on the first and third rows.
        if (helper.getPosition() == 0 || lastItem.getTopChar() != item.getTopChar()) {
            v.setText(item.getTopChar() + "");
            v.setVisibility(View.VISIBLE);
        } else {
            if (lastItem.getTopChar() == item.getTopChar()) {
                v.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    protected void toggleSelect(AldeRioMember model) {
        // A member whose aid text already appears in atIds cannot be picked again.
        if (!TextUtils.isEmpty(atIds) && atIds.contains("" + model.getAid())) {
            showToast("已经@过了，不能重复@");
            return;
        }
        // Tapping the selected member deselects it, and tapping another member moves the selection
        // and its change flag. With nothing selected, the tapped member becomes selected.
        if (selectedMember != null) {
            selectedMember.setChange(false);
            if (!isSelected(model)) {
                selectedMember = model;
                selectedMember.setChange(true);
            } else {
                selectedMember.setChange(false);
                selectedMember = null;
            }
        } else {
            selectedMember = model;
            selectedMember.setChange(true);
        }
    }


}
