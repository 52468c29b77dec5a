/*
 * Lets the user turn on or off the ways other people can find or add them, shown as a list of
 * GroupSetItem rows. The mobile-search row flips a numeric disable flag. The group-chat, QR-code
 * and recommend rows (source codes 3, 2 and 4) edit one comma-separated list of disabled add
 * sources held in the shared AccountInfo. Each switch first sends its new value to the server;
 * only on an ok reply does it update AccountInfo, save it to file and redraw the list. bindViews
 * must load AccountInfo before initItems, which reads it.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.GroupSetAdapter;
import app.account.BaseApplication;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.AccountInfo;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AccountSettingsApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import http.RequestListener;

import org.json.JSONObject;

public  class SettingAddMeStyleAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private GroupSetAdapter adapter;
    /**
     * Backs both the adapter and onItemClick, so a click position indexes straight into this list,
     * header and divider rows included.
     */
    private ArrayList<GroupSetItem> items;
    private GroupSetItem mobileSearchItem;
    private GroupSetItem groupChatItem;
    private GroupSetItem qrCodeItem;
    private GroupSetItem recommendItem;
    private AccountInfo accountInfo;


    private void initItems() {
        items = new ArrayList<>();
        // Rows built with true act as section headers or dividers rather than switches.
        GroupSetItem line01 = new GroupSetItem(true);
        line01.setText("可通过以下方式找到我");
        items.add(line01);

        mobileSearchItem = new GroupSetItem("手机号", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                showWaiting();
                // Sends the opposite of the current flag: 0 (searchable) becomes 1 (disabled), and
                // any other value becomes 0.
                int i = 0;
                if (accountInfo.getDisableMobileSearch() == 0) {
                    i = 1;
                }
                AccountSettingsApi.setDisableMobileSearch(i, new RequestListener() {
                    @Override
                    public void onSuccess(Object tag, String result) {
                        dismissTip();
                        if (isSuccessResponse(result)) {
                            // The row's checked state flips only after the server accepts, so a
                            // failed request leaves the switch as it was.
                            mobileSearchItem.setChecked(!mobileSearchItem.isChecked());
                            // Derives the stored flag from the new checked state: a row that just
                            // turned unchecked stores 1, which matches the value that was sent.
                            accountInfo.setDisableMobileSearch(!mobileSearchItem.isChecked() ? 1 : 0);
                            BaseApplication.getInstance().saveAccountInfoToFile(accountInfo);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("设置失败");
                        }

                    }

                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        dismissTip();
                        showToast("网络异常");
                    }
                });
            }
        });
        mobileSearchItem.setType(1);
        mobileSearchItem.setBottomText("关闭后，其他用户不能通过上述信息找到你");
        // Checked means searchable, i.e. the disable flag is 0.
        mobileSearchItem.setChecked(accountInfo.getDisableMobileSearch() == 0);
        items.add(mobileSearchItem);

        GroupSetItem line02 = new GroupSetItem(true);
        line02.setText("可通过以下方式添加我");
        items.add(line02);

        groupChatItem = new GroupSetItem("群聊", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                toggleAddSource(3);
            }
        });

        groupChatItem.setType(1);
        // Checked here means code 3 is absent from the disabled list, as returned by
        // isAddSourceDisabled.
        groupChatItem.setChecked(isAddSourceDisabled(3));
        groupChatItem.setShowLine(true);
        items.add(groupChatItem);

        qrCodeItem = new GroupSetItem("我的二维码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                toggleAddSource(2);
            }
        });
        qrCodeItem.setType(1);
        qrCodeItem.setChecked(isAddSourceDisabled(2));
        qrCodeItem.setShowLine(true);

        items.add(qrCodeItem);
        recommendItem = new GroupSetItem("推荐好友", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                toggleAddSource(4);
            }
        });
        recommendItem.setType(1);
        recommendItem.setChecked(isAddSourceDisabled(4));
        items.add(recommendItem);


        GroupSetItem lineLast = new GroupSetItem(true);
        items.add(lineLast);
    }

    /**
     * Reads the boolean "ok" field of the reply; a missing field, a false value or text that is
     * not valid JSON all give false.
     */
    private  boolean isSuccessResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean isSuccess = json.optBoolean("ok");
            String responseMsg = json.optString("msg");
            if (isSuccess) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 返回 true 表示该来源不在禁用列表中
    private boolean isAddSourceDisabled(int sourceCode) {
        String disAddFriendSource = accountInfo.getDisAddFriendSource();
        // An empty or null list means nothing is disabled, so every code reports true.
        if (!StringUtil.isNotEmpty(disAddFriendSource)) {
            return true;
        }
        // Membership is a substring test on the code's digits: with the list "2,4", code 4 is
        // found, gives false, and its row shows unchecked.
        return !disAddFriendSource.contains(sourceCode + "");
    }

    /**
     * Sends the whole new disabled list; the local AccountInfo copy changes only when the server
     * replies ok, and a failure or refusal just shows a toast.
     */
    private void saveAddFriendSource(final String source) {
        showWaiting();
        AccountSettingsApi.setDisAddFriendSource(source, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                dismissTip();
                if (isSuccessResponse(result)) {
                    accountInfo.setDisAddFriendSource(source);
                    BaseApplication.getInstance().saveAccountInfoToFile(accountInfo);
                    // All three rows are recomputed from the saved list instead of flipping only
                    // the clicked one, since one list backs all of them.
                    groupChatItem.setChecked(isAddSourceDisabled(3));
                    qrCodeItem.setChecked(isAddSourceDisabled(2));
                    recommendItem.setChecked(isAddSourceDisabled(4));
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("设置失败");
                }

            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissTip();
                showToast("网络异常");
            }
        });
    }


    /**
     * Builds the new disabled list by removing sourceCode if it is present and adding it
     * otherwise, then hands it to saveAddFriendSource; nothing changes locally until the server
     * replies.
     */
    private void toggleAddSource(int sourceCode) {
        String disAddFriendSource = accountInfo.getDisAddFriendSource();
        if (StringUtil.isEmpty(disAddFriendSource)) {
            disAddFriendSource = "";
        }
        String newDisableSource = "";
        if (StringUtil.isNotEmpty(disAddFriendSource) && disAddFriendSource.contains(sourceCode + "")) {
            // Wrapping both the list and the code in commas lets one replace remove a code at the
            // start, middle or end: in ",2,3,4," the part ",3," is replaced by ",", giving
            // ",2,4,", which is trimmed to "2,4".
            String tmpStr = ",".concat(disAddFriendSource).concat(",");
            String tmp1Str = (",").concat(sourceCode + "").concat(",");
            newDisableSource = tmpStr.replace(tmp1Str, ",");
            newDisableSource = StringUtil.removeLastComma(StringUtil.removeFirstComma(newDisableSource));

        } else {
            // Appending to an empty list gives ",3", so the leading comma must be trimmed; "2"
            // plus code 4 gives "2,4".
            newDisableSource = disAddFriendSource.concat(",").concat(sourceCode + "");
            newDisableSource = StringUtil.removeLastComma(StringUtil.removeFirstComma(newDisableSource));

        }
        saveAddFriendSource(newDisableSource);
    }

    @Override
    protected void bindViews(View view) {
        // accountInfo must be set before initItems, whose rows read it for their initial checked
        // states.
        accountInfo = BaseApplication.getInstance().getAccountInfo();
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setup("添加我的方式", 0, null);
        listView = (ListView) view.findViewById(R.id.set_list);
        listView.setOnItemClickListener(this);
        initItems();
        adapter = new GroupSetAdapter(this, items);
        listView.setAdapter(adapter);

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_set;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the tap to the clicked row's own listener, so the row, not the activity,
        // decides what a click does.
        GroupSetItem item = items.get(position);
        item.listener.onClick();
    }


}
