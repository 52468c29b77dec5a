/*
 * Contact picker that starts a chat with the chosen contact. initData fills the list from the
 * current user's cached follow map and creates the comparator. getListData sorts with that
 * comparator before handing the list to the base activity, which renders the rows through the
 * onFilling hooks and the index bar. Tapping a contact hides the keyboard, opens the chat and
 * closes the picker.
 */
package com.calnonia.plugin.im;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.plugin.activity.BasePersonListActivity;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectContactsForIM extends
        BasePersonListActivity<CloudContact> {
    /**
     * Single shared list; loadContacts refills this instance in place, and the adapter, the sorter
     * and the index bar all read it.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
    protected Comparator<CloudContact> contactComparator;

    @Override
    protected void refreshIndexBar() {
        getIndexBar().setVisibility(View.VISIBLE);
        // Makes the index bar visible and fills it with a letter map built from the current
        // contacts.
        getIndexBar().setData(null,
                CollectionUtil.buildLetterMap(CollectionUtil.copyOf(contacts)));
    }

    protected void loadContacts() {
        HashMap<Long, CloudContact> map = ContactHelper.getCachedFollowMap(
                BaseApplication.getInstance(),
                BaseApplication.getInstance().getUserId());
        // With no cached map the list keeps its previous contents; otherwise it is replaced by the
        // cached values.
        if (map != null) {
            contacts.clear();
            contacts.addAll(map.values());
        }
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item,
                                    CloudContact preItem, TextView section) {
        section.setVisibility(View.VISIBLE);
        // A header letter shows on the first row and wherever the top character differs from the
        // previous row, which groups correctly only because the list is sorted by that character.
        // Example: rows A, A, B show A, nothing, B.
        if (helper.getPosition() == 0 || (preItem != null && preItem.getTopChar() != item.getTopChar())) {
            section.setText(item.getTopChar() + "");
        } else {
            section.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onItemClick(CloudContact contact) {
        // Hides the keyboard tied to top bar child 9002, opens the chat, then finishes this
        // screen.
        KeyboardUtil.hideSoftInput(mContext, titleBar.getChildView(9002));
        ChatNavigator.startChat(mContext, contact.getAccountId(), contact.getName());
        finish();
    }

    protected void initAdapterAndSorter() {
        // A null adapter is skipped, but the comparator is still created.
        if (personAdapter != null)
            personAdapter.setData(contacts);
        // Letters A to Z sort before all other top characters, and entries within each group sort
        // by character code. Example: C comes before #, A before C, and two # entries compare
        // equal.
        contactComparator = new Comparator<CloudContact>() {
            @Override
            public int compare(CloudContact t1, CloudContact t2) {
                // 字母开头的排在非字母开头的前面
                if (t1.getTopChar() >= 'A' && t1.getTopChar() <= 'Z'
                        && (t2.getTopChar() < 'A' || t2.getTopChar() > 'Z')) {
                    return -1;
                } else if ((t2.getTopChar() >= 'A' && t2.getTopChar() <= 'Z')
                        && (t1.getTopChar() < 'A' || t1.getTopChar() > 'Z')) {
                    return 1;
                } else if (t1.getTopChar() > t2.getTopChar()) {
                    return 1;
                } else if (t1.getTopChar() < t2.getTopChar()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    @Override
    protected ArrayList<CloudContact> getListData() {
        // Sorts in place on every call with the comparator from initAdapterAndSorter, so initData
        // must have run first.
        onSortData(contacts);
        return contacts;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> list) {
        Collections.sort(list, contactComparator);
        return true;
    }

    @Override
    protected void initData(Bundle bundle) {
        // Contacts load before the adapter is given the list.
        loadContacts();
        initAdapterAndSorter();
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper,
                                         CloudContact item, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact tag,
                                 TextView name) {
        return false;
    }

    @Override
    protected void initTopbar(Topbar mTopbar) {
        mTopbar.setupTitle("选择对象", true, false, false);
        mTopbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                // Hides the same top bar child's keyboard as onItemClick before closing.
                inputMethodManager.hideSoftInputFromWindow(
                        titleBar.getChildView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item,
                                 ImageView logo) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper,
                                           CloudContact item, ImageView logoBottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper,
                                        CloudContact item, ImageView nameTailImg) {
        return false;
    }
}
