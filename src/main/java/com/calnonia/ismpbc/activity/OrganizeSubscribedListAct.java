/*
 * Lists the subscribers of one organisation and lets the user add new ones or delete a selection.
 * The list is fetched from the server on every onResume and after each change, and the result
 * rewrites the contacts list that the adapter displays. A manage mode, switched from the top bar,
 * shows checkboxes whose taps fill selectedContacts. The delete button sends one request per
 * selected contact and reloads once every request has answered. Adding opens
 * OrganizeSelectUserSubscribe for a result and posts the chosen account ids as one comma-separated
 * string.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.SpreadWay;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.MessageToast;

/**
 * 该activity作用是展示并管理本订阅点的受订者列表
 */

public class OrganizeSubscribedListAct extends BaseActivity implements View.OnClickListener {
    private TopBarForMultiFunc topbar;
    private SubscribedAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    /**
     * Filled by row taps in manage mode and emptied by exitManageMode; the delete button sends
     * these contacts.
     */
    private List<CloudContact> selectedContacts = new ArrayList<>();
    /**
     * The adapter reads this on every bind to choose between rows with checkboxes and click
     * handlers and plain rows.
     */
    public boolean inManageMode;
    /**
     * Must be non-zero: readIntentArgs closes the screen when the bundle gives 0.
     */
    private long organizationId;


    /**
     * Replaces contacts with the server's "list" array, converts each entry to a CloudContact, and
     * then redraws. An absent or empty array leaves the previous rows unchanged.
     */
    private void loadSubscribedList() {
        AldeRioApi.getSubscribedList(organizationId, "", new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object sender, JSONObject result) {
                JSONArray list = result.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    if (contacts.size() > 0) {
                        contacts.clear();
                    }
                    for (int i = 0; i < list.length(); i++) {
                        CloudContact contact = CloudContact.toCloudContact(list.optJSONObject(i), "");
                        contacts.add(contact);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object sender, String errMsg) {
                MessageToast.show(errMsg);
            }
        });
    }

    @Override
    protected void bindViews(View layout) {
        initTopbar(layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        // The adapter shares contacts, so the changes loadSubscribedList makes show after
        // notifyDataSetChanged.
        adapter = new SubscribedAdapter(contacts);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ll_add_subscribed).setOnClickListener(this);

    }

    protected void initTopbar(View layout) {
        topbar = layout.findViewById(R.id.topbar);
        topbar.setTitleList("本点受订者");
        topbar.showArrowBack();
        topbar.setRightButtons(new int[]{5});
        topbar.layoutTitleWithRight();
        topbar.makeRootTransparent();
        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int resId) {
                // 99: back, 5: enter manage mode, 21: delete the selected subscribers
                if (resId == 99) {
                    if (inManageMode) {
                        exitManageMode();
                    } else {
                        finish();
                    }
                }
                // Swaps the right button and redraws so that every row binds its checkbox and
                // click handler.
                if (resId == 5) {
                    topbar.setRightButtons(new int[]{21});
                    topbar.showLeftButtonText("取消");
                    inManageMode = true;
                    adapter.notifyDataSetChanged();
                }
                if (resId == 21) {
                    // With nothing selected, pressing delete does nothing.
                    if (!selectedContacts.isEmpty()) {
                        // One request is sent per selected subscriber, without waiting for the
                        // previous one. The answers are counted, failures among them.
                        final int total = selectedContacts.size();
                        // answered[0] counts replies of either kind and answered[1] counts
                        // failures; an array is used so the anonymous callbacks can increment
                        // them.
                        final int[] answered = {0, 0};
                        final Runnable reload = new Runnable() {
                            @Override
                            public void run() {
                                exitManageMode();
                                loadSubscribedList();
                            }
                        };
                        // selectedContacts is still intact while this loop sends; it is cleared
                        // only later, in the delayed reload.
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            AldeRioApi.deleteSubscriber(organizationId, selectedContacts.get(i).getId(), new RoomApi.JsonCallback() {
                                @Override
                                public void onSuccess(Object sender, JSONObject result) {
                                    // refresh once every selected item has been answered
                                    if (++answered[0] == total) {
                                        // The success toast appears only if no reply failed. For
                                        // example, 3 selected with 1 failure end at answered {3,
                                        // 1}, so no toast is shown, but the reload still runs.
                                        if (answered[1] == 0) {
                                            ToastUtil.showToast("批量删除成功!");
                                        }
                                        // Waits one second after the last answer, then leaves
                                        // manage mode, which clears the selection, and fetches the
                                        // list again.
                                        new Handler().postDelayed(reload, 1000);
                                    }
                                }

                                @Override
                                public void onFailure(Object sender, String errMsg) {
                                    MessageToast.show(errMsg);
                                    answered[1]++;
                                    if (++answered[0] == total) {
                                        new Handler().postDelayed(reload, 1000);
                                    }
                                }
                            });
                        }
                    }
                }

            }
        });

    }

    /**
     * Restores the manage button and the back arrow, clears the selection, and redraws so the
     * checkboxes disappear. It is used by the back button in manage mode and after a batch delete.
     */
    private void exitManageMode() {
        topbar.setRightButtons(new int[]{5});
        topbar.showLeftButtonText("");
        inManageMode = false;
        adapter.notifyDataSetChanged();
        if (!selectedContacts.isEmpty()) {
            selectedContacts.clear();
        }
        topbar.showArrowBack();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 10099 is the request code onClick uses when it opens the picker.
        if (requestCode == 10099) {
            // The picker returns its choice under RETURN_KEY_SELECTED as a serialized list.
            ArrayList<CloudContact> selecteds = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            String ids = "";
            // Joins the account ids with commas and no trailing comma; for example, ids 11, 12 and
            // 13 give "11,12,13".
            for (int i = 0; i < selecteds.size(); i++) {
                ids += selecteds.get(i).getAccountId() + (i == selecteds.size() - 1 ? "" : ",");
            }
            // All chosen ids go to the server in one request; on success the list reloads one
            // second later.
            AldeRioApi.addAdmins(organizationId, ids, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object sender, JSONObject result) {
                    ToastUtil.showToast("添加成功!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadSubscribedList();
                        }
                    }, 1000);
                }

                @Override
                public void onFailure(Object sender, String errMsg) {
                    MessageToast.show(errMsg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_add_subscribed) {
            Intent intent = new Intent(self, OrganizeSelectUserSubscribe.class);
            intent.putExtra("INTENT_TOPBAR_TITLE", "添加本点受订者");
            ActivityNavigator.startActivityForResult(self, intent, 10099);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every return to the screen, including when the picker closes.
        loadSubscribedList();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            organizationId = bundle.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            // An id of 0, which includes a missing key, closes the screen at once; a null bundle
            // skips this check.
            if (organizationId == 0) {
                forceFinish();
                return;
            }
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_subscribed_list;
    }


    /**
     * Binds each contact's logo, name and the names of its SpreadWays. In manage mode, tapping a
     * row toggles its checkbox and adds the contact to selectedContacts or removes it.
     */
    private class SubscribedAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public SubscribedAdapter(List<CloudContact> data) {
            super(R.layout.item_org_subscribed, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, CloudContact contact) {
            View rootNode = holder.getView(R.id.rootNode);
            CusPersonLogoView logo = holder.getView(R.id.logo);
            logo.bindContact(contact);
            logo.setCoverRole(2);
            TextView nameText = holder.getView(R.id.name);
            nameText.setText(contact.getName());
            CheckBox checkBox = holder.getView(R.id.check);
            // Listeners are set or cleared on every bind because rows are reused across both
            // modes.
            if (inManageMode) {
                checkBox.setVisibility(View.VISIBLE);
                rootNode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            selectedContacts.remove(contact);

                        } else {
                            checkBox.setChecked(true);
                            selectedContacts.add(contact);
                        }
                    }
                });

            } else {
                checkBox.setVisibility(View.GONE);
                rootNode.setOnClickListener(null);
            }
            List<SpreadWay> ways = contact.getSpreadWays();
            StringBuffer buffer = new StringBuffer();
            // Joins the names with "、" and adds none after the last one; for example, ways A and B
            // give "A、B", and with no ways the label shows only its prefix.
            for (int i = 0; i < ways.size(); i++) {
                SpreadWay way = ways.get(i);
                if (i != ways.size() - 1) {
                    buffer.append(way.getName() + "、");
                } else {
                    buffer.append(way.getName());
                }
            }

            TextView sublist = holder.getView(R.id.sublist);
            sublist.setText(String.format("所在组织：%s", buffer.toString()));
        }
    }
}
