/*
 * Lets the user edit one of eight privacy restriction lists of contacts, chosen by mode, shown as
 * a five-column grid. The server list is loaded into both allContacts and selectedContacts. The
 * grid then edits only selectedContacts; when not editing, an add (-1) and a delete (-2)
 * placeholder sit at the end of the list. Contacts arrive from a picker through onActivityResult
 * and are dropped with per-item delete buttons in editing mode. On submit, contacts that were
 * loaded but are no longer listed, plus every contact now listed, are sent one request at a time,
 * and the screen closes after the last one succeeds.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.IntentUtil;

import listener.DismissListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingPrivacyAddLimitPersonAct extends BaseActivity {
    /**
     * Ranges over 0 to 7 and selects the title, the request code for loading and the API used for
     * saving.
     */
    private int mode = 0;
    private Topbar topbar;
    private CusSubmitButton submitButton;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * While true, placeholders are removed and real contacts show a delete button. Back and the
     * left topbar button leave this state instead of closing the screen.
     */
    private boolean editing;
    /**
     * Set by any add or delete and never cleared here, so the submit button stays enabled once the
     * user has made an edit.
     */
    private boolean changed = false;
    /**
     * Is the adapter's own backing list, so every change must be followed by a notify call for the
     * grid to update.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList();
    /**
     * Holds the server list as it was when loaded. submitChanges compares it with selectedContacts
     * to find contacts the user dropped.
     */
    private ArrayList<CloudContact> allContacts = new ArrayList();

    //逐个提交修改
    private void saveContactsSequentially(ArrayList<CloudContact> addList, ArrayList<CloudContact> removeList) {
        // Drains addList before removeList, so entries sent with type 0 always go out before
        // entries sent with type 1. Each call sends a single contact, and the next call is made
        // only from the success callback.
        CloudContact contact = null;
        if (!addList.isEmpty())
            contact = addList.remove(0);
        int type = 0;
        if (contact == null) {
            if (!removeList.isEmpty()) {
                contact = removeList.remove(0);
                type = 1;
            }
        }
        // Reached once both lists are empty; the screen finishes only after the success notice is
        // dismissed.
        if (contact == null) {
            showSuccessWithCallback("修改成功", new DismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        } else {
            int finalType = type;
            GroupController.GroupCallback cb = new GroupController.GroupCallback() {
                @Override
                public void onFailure(Object o, String s) {
                    // A failure ends the chain, and contacts still in either list are not sent.
                    showError(s);
                }

                @Override
                public void onSuccess(Object ctx, JSONObject object) {
                    saveContactsSequentially(addList, removeList);
                }
            };
            // Exactly one of these branches matches when mode is between 0 and 7; the same
            // callback serves all of them.
            if (mode == 0) {
                AldeRioApi.setHideTheirShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 1) {
                AldeRioApi.setHideTheirContactsShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 2) {
                AldeRioApi.setBlockThemFromMyShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 3) {
                AldeRioApi.setBlockThemFromMyContactsShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 4) {
                AldeRioApi.setBlockMyContactsFromTheirShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 5) {
                AldeRioApi.setBlockMyContactsFromTheirContactsShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 6) {
                AldeRioApi.setBlockTheirContactsFromMyShares(contact.getAccountId(), finalType, cb);
            }
            if (mode == 7) {
                AldeRioApi.setBlockTheirContactsFromMyContactsShares(contact.getAccountId(), finalType, cb);
            }
        }
    }

    private void loadContacts() {
        AldeRioApi.getPrivacyLimitList(getRequestCode(), new GroupController.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object ctx, String errstr) {
                // The activity may be closing by the time the request fails, so the retry is
                // skipped.
                if (isFinishing())
                    return;
                // 加载失败时一秒后重试
                BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity can start finishing during the
                        // one-second delay.
                        if (isFinishing())
                            return;
                        loadContacts();
                    }
                }, 1000);
            }

            @Override
            public Object onSuccess(Object ctx, JSONObject object) {
                JSONArray array = object.optJSONArray("list");
                ArrayList<CloudContact> data = new ArrayList();
                // A missing or empty "list" gives an empty result. Entries that fail to convert
                // are logged and skipped, so the remaining entries still load.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); ++i) {
                        try {
                            data.add(CloudContact.toCloudContact(array.getJSONObject(i), "profile"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return data;
            }

            @Override
            public void onResponse(Object ctx, Object data) {
                stopLoading();
                recyclerView.setVisibility(View.VISIBLE);
                // Replaces the snapshot used as the baseline in submitChanges.
                allContacts.clear();
                allContacts.addAll((ArrayList<CloudContact>) data);
                refreshList((ArrayList<CloudContact>) data, true);
            }
        });
    }

    /**
     * Maps mode to the list id sent to the server, for example mode 2 gives 9. Mode 0, and any
     * value outside 1 to 7, gives 10.
     */
    private int getRequestCode() {
        if (mode == 1)
            return 12;
        if (mode == 2)
            return 9;
        if (mode == 3)
            return 11;
        if (mode == 4)
            return 14;
        if (mode == 5)
            return 16;
        if (mode == 6)
            return 13;
        if (mode == 7)
            return 15;
        return 10;
    }

    private void refreshList(ArrayList<CloudContact> data, boolean first) {
        // With first, the selection is rebuilt from scratch. Otherwise the new contacts are placed
        // in front of the existing ones, and they are not checked against contacts already listed.
        if (first)
            selectedContacts.clear();
        // Inserting at the head keeps the placeholders at the tail, which submitChanges depends on
        // when it trims them.
        if (data != null)
            selectedContacts.addAll(0, data); //追加到头部
        addPlaceholders();
        adapter.notifyDataSetChanged();
    }

    private void updateSubmitState() {
        submitButton.setEnable(changed);
    }

    // 非编辑状态下在末尾补上“添加”(-1)和“删除”(-2)占位项
    private void addPlaceholders() {
        // Both placeholders are skipped in editing mode.
        if (editing)
            return;
        // Scanning first prevents a second copy of a placeholder that is already present. Entries
        // with id 0 count as neither placeholders nor real contacts.
        boolean add = true;
        boolean del = true;
        boolean realData = false;
        for (int i = 0; i < selectedContacts.size(); ++i) {
            if (selectedContacts.get(i).getId() == -1) {
                add = false;
            } else if (selectedContacts.get(i).getId() == -2) {
                del = false;
            } else if (selectedContacts.get(i).getId() > 0) {
                realData = true;
            }
        }
        // The delete placeholder only appears when there is at least one real contact. For
        // example, an empty list gets just [-1], while [A] becomes [A, -1, -2].
        if (!realData) {
            del = false;
        }
        if (add) {
            CloudContact o = new CloudContact();
            o.setId(-1);
            selectedContacts.add(o);
        }
        if (del) {
            CloudContact o = new CloudContact();
            o.setId(-2);
            selectedContacts.add(o);
        }
        adapter.notifyDataSetChanged();
    }

    private void removePlaceholders() {
        for (int i = 0; i < selectedContacts.size(); ++i) {
            if (selectedContacts.get(i).getId() < 0) {
                selectedContacts.remove(i);
                // Steps back so the element shifted into index i is checked too; otherwise two
                // placeholders next to each other would leave the second one in place.
                --i;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private String getTitleText() {
        switch (mode) {
            case 0:
                return "不看他分享的信息";
            case 1:
                return "不看他的人脉分享的信息";
            case 2:
                return "不让他看我分享的信息";
            case 3:
                return "不让他看我的人脉分享的信息";
            case 4:
                return "不让我的人脉看他分享的信息";
            case 5:
                return "不让我的人脉看他的人脉分享的信息";
            case 6:
                return "不让他的人脉看我分享的信息";
            case 7:
                return "不让他的人脉看我的人脉分享的信息";
            default:
                return "选择联系人";
        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(getTitleText());
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                if (editing) {
                    setEditing(false);
                } else {
                    finish();
                }
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
        submitButton = WidgetUtil.addSubmitButton(topbar, new CusSubmitButton.ClickListener() {
            @Override
            public void onSubmit() {
                submitChanges();
            }
        });
        updateSubmitState();
    }

    private void submitChanges() {
        ArrayList<CloudContact> addList = new ArrayList();
        ArrayList<CloudContact> removeList = new ArrayList();
        // Starts from every listed contact and trims placeholders from the tail, stopping at the
        // first real contact. For example, [A, B, -1, -2] becomes [A, B]. In editing mode there
        // are no placeholders, so the loop stops at once.
        removeList.addAll(selectedContacts);
        for (int i = removeList.size() - 1; i >= 0; --i) {
            if (removeList.get(i).getId() <= 0)
                removeList.remove(i);
            else
                break;
        }
        // Collects loaded contacts whose accountId no longer appears in the selection. For
        // example, with allContacts [A, B, C] and selection [A, D], addList is [B, C] and
        // removeList is [A, D].
        for (int i = 0; i < allContacts.size(); ++i) {
            CloudContact c = allContacts.get(i);
            if (c.getId() > 0) {
                boolean inalllist = false;
                for (int j = 0; j < selectedContacts.size(); ++j) {
                    if (c.getAccountId() == selectedContacts.get(j).getAccountId()) {
                        inalllist = true;
                        break;
                    }
                }
                if (!inalllist) {
                    addList.add(c);
                }
            }
        }
        showWaiting();
        saveContactsSequentially(addList, removeList);
    }

    private void removeContact(CloudContact contact) {
        if (contact == null)
            return;
        int removeIndex = -1;
        for (int i = 0; i < selectedContacts.size(); ++i) {
            // Only the first entry with a matching accountId is removed.
            if (selectedContacts.get(i).getAccountId() == contact.getAccountId()) {
                selectedContacts.remove(i);
                removeIndex = i;
                break;
            }
        }
        // Emptying the list ends editing, and setEditing restores the add placeholder and
        // refreshes the whole grid.
        if (selectedContacts.isEmpty()) {
            setEditing(false);
            return;
        } else {
            // Has no effect while editing, because addPlaceholders returns early in that state.
            addPlaceholders();
        }
        if (removeIndex >= 0) {
            adapter.notifyItemRemoved(removeIndex);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Five columns; the explicit vertical orientation matches the GridLayoutManager default.
        LinearLayoutManager manager = new GridLayoutManager(self, 5);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ContactAdapter(selectedContacts);
        recyclerView.setAdapter(adapter);
        // Stays hidden until the first successful load in onResponse makes it visible.
        recyclerView.setVisibility(View.GONE);
        hideLoading();
        loadContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // 100 is the request code used by the add placeholder when it opens the contact picker.
        if (requestCode == 100) {
            ArrayList<CloudContact> selected = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            if (selected != null) {
                refreshList(selected, false); //追加方式添加联系人  不删除老的数据
                changed = true;
                updateSubmitState();
            }
        }
    }

    /**
     * Calls notify before changing the list, and the placeholder helpers notify again after
     * changing it, so the delete-button visibility and the list contents both get redrawn.
     */
    public void setEditing(boolean valueo) {
        editing = valueo;
        adapter.notifyDataSetChanged();
        if (editing) {
            topbar.setButtonText("取消", Topbar.POSITION_LEFT);
            removePlaceholders();
        } else {
            topbar.setButtonImage(R.drawable.topbar_goback_selector, Topbar.POSITION_LEFT);
            addPlaceholders();
        }
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            setEditing(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        // mode is read from the launch extras, which BaseActivity hands in here.
        if (savedInstanceState != null) {
            // When the bundle is null, mode stays 0, which gives mode 0's title and request code
            // 10.
            mode = savedInstanceState.getInt("BUNDLE_KEY_MODE", 0);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_setting_privacy_add_limit_person;
    }

    private class ContactAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public ContactAdapter(ArrayList<CloudContact> list) {
            super(R.layout.item_qj_information_person, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
            ImageView v = (ImageView) helper.getView(R.id.iv_title);
            TextView tv_name = helper.getView(R.id.tv_name);
            View deleteFrame = helper.getView(R.id.delete_frame);
            // Placeholders never show a delete button, even in editing mode.
            deleteFrame.setVisibility(editing && item.getId() > 0 ? View.VISIBLE : View.GONE);
            deleteFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContact(item);
                    changed = true;
                    updateSubmitState();
                }
            });
            // Cleared first because placeholder rows set no name and would otherwise keep the text
            // from a reused view.
            tv_name.setText("");
            if (item.getId() == -1) {
                logo.showPlainLogo(R.drawable.icon_qj_info_invent);
                v.setVisibility(View.GONE);
            } else if (item.getId() == -2) {
                logo.showPlainLogo(R.drawable.icon_qj_info_remove);
                v.setVisibility(View.GONE);
            } else {
                logo.bindContact(item);
                tv_name.setTextColor(self.getResources().getColor(R.color.public_txt_color_333333));
                tv_name.setText(item.getName());
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A real contact opens its profile page. The add placeholder opens the picker,
                    // passing the current selection under KEY_TAKE_OUT. The delete placeholder
                    // switches into editing mode.
                    if (item.getId() > 0) {
                        ActivityNavigator.openPersonPage(SettingPrivacyAddLimitPersonAct.this.self, item.getId());
                    } else if (item.getId() == -1) {
                        Intent intent = new Intent(SettingPrivacyAddLimitPersonAct.this.self, SelectContactListPublicAct.class);
                        intent.putExtra("KEY_TAKE_OUT", selectedContacts);
                        IntentUtil.startActivityForResult(SettingPrivacyAddLimitPersonAct.this.self, intent, 100);
                    } else if (item.getId() == -2) {
                        setEditing(true);
                    }
                }
            });
        }
    }
}
