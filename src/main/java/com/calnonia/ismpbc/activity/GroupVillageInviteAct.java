/*
 * Lets the user mark contacts as invited with a yes ("1") or no ("2") choice, stored in each
 * contact's title, and hands the marked contacts back to the calling screen. bindViews looks up
 * the views and then runs initData, which reads the preselected contacts from the "list" intent
 * extra, wires the top bar, adapter and search box, and starts loadContacts. Loaded contacts fill
 * allContacts and displayList, and displayList backs the adapter. Each row reads selectedList to
 * show its state, and each click changes selectedList and redraws the avatar strip through
 * updateSelectedView. The right top-bar button returns selectedList under "list" with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircleImg;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupVillageInviteAct extends BaseActivity {
    private Topbar topbar;
    private RelativeLayout noPersonLayout;
    private LinearLayout havePersonLayout;
    private TextView noPersonText;
    private LinearLayout personLayout;
    private TextView personNumText;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private TextView tipText;

    //备选列表
    private ArrayList<CloudContact> displayList = new ArrayList<>();
    /**
     * Unfiltered contacts from the last load; the search filter rebuilds displayList from this
     * list, so displayList is only ever a subset of it.
     */
    private ArrayList<CloudContact> allContacts = new ArrayList<>();
    //已选中的
    private ArrayList<CloudContact> selectedList = new ArrayList<>();
    /**
     * Avatar edge length in pixels for the selected strip, set in initData. For example, a 1080 px
     * wide screen at density 3 gives (1080 - 300 - 40) / 5 = 148.
     */
    private int itemSize = 0;
    private MyAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_village_invite;
    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    private void initData() {
        // The caller must pass a "list" extra. It replaces the empty initial list, and
        // loadContacts, the rows and the done button all read it.
        selectedList = (ArrayList<CloudContact>) getIntent().getSerializableExtra("list");
        topbar.setTitle("邀请");
        topbar.setShowButtons(true, true, true);
        topbar.setButtonTexts("", "", "完成");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // Finishing requires at least one contact marked yes or no; otherwise the screen
                // stays open with a prompt.
                if (selectedList.size() == 0) {
                    showToast("请选择邀请的人");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("list", selectedList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        // five avatars per row in the selected strip
        itemSize = (DimenUtils.getScreenWidth(self) - DimenUtils.dp2px(self, 100.0F) - 40) / 5;
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        // The adapter is given displayList itself, so the search filter and loadContacts change
        // its data by editing that list and then calling notifyDataSetChanged.
        adapter = new MyAdapter(self, displayList);
        recyclerView.setAdapter(adapter);
        loadContacts();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editTxt = s.toString();
                // Each keystroke rebuilds the visible list from allContacts. The match is a
                // case-sensitive substring match on the name, and empty text restores every loaded
                // contact.
                displayList.clear();
                if (StringUtils.isNotEmpty(editTxt)) {
                    for (CloudContact cloudContact : allContacts) {
                        if (cloudContact.getName().contains(editTxt)) {
                            displayList.add(cloudContact);
                        }
                    }
                } else {
                    displayList.addAll(allContacts);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Looks up a selected entry by id rather than by object, so a contact passed in through the
     * intent and the freshly loaded row with the same id count as the same person. Returns null
     * when that id is not selected.
     */
    private CloudContact findSelectedContact(long uid) {
        for (CloudContact contact : selectedList) {
            if (contact.getId() == uid) {
                return contact;
            }
        }
        return null;

    }

    private void loadContacts() {
        AldeRioApi.requestContactList(GroupApplication.getInstance2().getUserId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object taskId, String msg) {
                stopLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                // A missing or empty "list" array takes the else branch and shows the tip instead
                // of the list.
                JSONArray list = result.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    tipText.setVisibility(View.GONE);
                    noPersonLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.length(); i++) {
                        CloudContact contact = CloudContact.toCloudContact(list.optJSONObject(i));
                        // Only contacts whose relation flag is 4 are offered, and the current
                        // user's own account is skipped on the next line.
                        if (contact.getRelationFlag() != 4) continue;
                        if (contact.getAccountId() != GroupApplication.getInstance2().getUserId()) {
                            displayList.add(contact);
                            allContacts.add(contact);
                        }
                    }
                    // Entries can exist yet all be filtered out; in that case the tip is shown
                    // just as for an empty response.
                    if (displayList.size() == 0) {
                        noPersonLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Draws the strip for contacts preselected through the intent, since no click
                    // has happened yet to trigger it.
                    if (selectedList.size() > 0) {
                        updateSelectedView(selectedList);
                    }
                } else {
                    noPersonLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                }
                // Loading is stopped on both the filled and the empty path, and onFailure stops it
                // too.
                stopLoading();
            }
        });
    }

    public class MyAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        private Context context;

        public MyAdapter(Context context, List<CloudContact> datas) {
            // Rows use the item_village_invite layout, and the passed list becomes the adapter's
            // data.
            super(R.layout.item_village_invite, datas);
            this.context = context;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final CloudContact cloudContact) {
            final TextView nameTxt = helper.getView(R.id.tv_name);
            CircularImage logo = helper.getView(R.id.iv_img);
            final TextView yesButton = helper.getView(R.id.tv_qd);
            final TextView noButton = helper.getView(R.id.tv_qm);
            ImageLoader2.getInstance().loadImage(context, logo, cloudContact.getLogo());
            nameTxt.setText(cloudContact.getName());
            // Both buttons are reset first because row views are reused. Without this, a recycled
            // row could keep the previous contact's choice.
            yesButton.setSelected(false);
            noButton.setSelected(false);
            for (CloudContact item : selectedList) {
                if (item.getId() == cloudContact.getId()) {
                    // Title "1" lights the yes button, and any other title lights the no button. A
                    // selected entry must therefore carry a non-null title.
                    if (item.getTitle().equals("1")) {
                        yesButton.setSelected(true);
                        noButton.setSelected(false);
                    } else {
                        yesButton.setSelected(false);
                        noButton.setSelected(true);
                    }
                }
            }

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes works as a toggle. Pressing it again removes the contact. Otherwise it
                    // sets title "1" and either adds the row's contact or updates the entry with
                    // the same id. For example, if id 7 was passed in marked "2", pressing yes
                    // switches that entry to "1" and the count stays the same.
                    noButton.setSelected(false);
                    if (yesButton.isSelected()) {
                        yesButton.setSelected(false);
                        selectedList.remove(findSelectedContact(cloudContact.getId()));
                    } else {
                        yesButton.setSelected(true);
                        cloudContact.setTitle("1");
                        if (findSelectedContact(cloudContact.getId()) == null) {
                            selectedList.add(cloudContact);
                        } else {
                            findSelectedContact(cloudContact.getId()).setTitle("1");
                        }
                    }
                    updateSelectedView(selectedList);
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the yes handler with title "2". Choosing one button always clears
                    // the other, so a contact holds at most one choice.
                    yesButton.setSelected(false);
                    if (noButton.isSelected()) {
                        noButton.setSelected(false);
                        selectedList.remove(findSelectedContact(cloudContact.getId()));
                    } else {
                        noButton.setSelected(true);
                        cloudContact.setTitle("2");
                        if (findSelectedContact(cloudContact.getId()) == null) {
                            selectedList.add(cloudContact);
                        } else {
                            findSelectedContact(cloudContact.getId()).setTitle("2");
                        }
                    }
                    updateSelectedView(selectedList);
                }
            });
        }


    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        noPersonLayout = (RelativeLayout) findView(R.id.rl_no_person);
        havePersonLayout = (LinearLayout) findView(R.id.ll_have_person);
        noPersonText = (TextView) findView(R.id.tv_no_person);
        personLayout = (LinearLayout) findView(R.id.ll_person);
        personNumText = (TextView) findView(R.id.tv_person_num);
        searchEdit = (EditText) findView(R.id.et_search);
        SpringView swipeRefreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
        tipText = (TextView) findView(R.id.tv_tip);
    }

    /**
     * Rebuilds the strip from scratch on every call, so its avatars always match the list's
     * current order and size. With three selected, the label reads 邀请（3） and three avatars are
     * added. All avatars share one params object: itemSize square with a 10 px right margin.
     */
    private void updateSelectedView(List<CloudContact> list) {
        if (list.size() > 0) {
            noPersonText.setVisibility(View.GONE);
            havePersonLayout.setVisibility(View.VISIBLE);
            personNumText.setText("邀请（" + list.size() + "）");
            personLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            for (int i = 0; i < list.size(); i++) {
                CircleImg img = new CircleImg(self);
                layoutParams.setMargins(0, 0, 10, 0);
                img.setLayoutParams(layoutParams);
                ImageLoader2.getInstance().loadImage(self, img, list.get(i).getLogo());
                personLayout.addView(img);
            }
        } else {
            // Once the last selection is removed, the placeholder text returns and the strip is
            // hidden.
            noPersonText.setVisibility(View.VISIBLE);
            havePersonLayout.setVisibility(View.GONE);
        }
    }


}
