/*
 * Shows the wallet's transaction-safety settings as a grouped list and keeps it in step with the
 * gesture state stored in WalletPrefs. buildItems derives the rows from those preferences.
 * bindViews builds the rows once and hands them to the adapter. Later changes go through
 * refreshHandler, which rebuilds the rows and swaps them into the adapter. Row taps reach each
 * row's own listener through onItemClick. The activity registers on eventBus after content is set
 * and unregisters on destruction, so a gesture.success event from the gesture editor can flip the
 * switch while the screen exists.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.GroupSetAdapter;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.GroupSetItem;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.WalletPrefs;

import java.util.ArrayList;

public class TransactionSafetyAct extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Rows in display order. onItemClick indexes this list by position, so it must be the same
     * list the adapter holds.
     */
    private ArrayList<GroupSetItem> items;
    /**
     * Points at the current toggle row; each rebuild replaces it with a fresh object.
     */
    private GroupSetItem gestureItem;
    private ListView settingsList;
    private GroupSetAdapter adapter;

    /**
     * Builds the rows in this order: spacer, change and forgot transaction-password entries,
     * spacer, gesture toggle, a change-gesture entry only when the gesture is enabled, then two
     * spacers. That gives 8 rows when the gesture is enabled and 7 when it is not. Type 2 is set
     * on the plain entries and type 1 on the toggle.
     */
    private void buildItems() {
        items = new ArrayList<>();

        GroupSetItem spacerTop = new GroupSetItem(true);
        items.add(spacerTop);

        GroupSetItem changePwd = new GroupSetItem("修改交易密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                WalletNavigator.openVerifyPayPwd(self, 1);
            }
        });
        changePwd.setType(2);
        items.add(changePwd);

        GroupSetItem forgotPwd = new GroupSetItem("忘记交易密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                WalletNavigator.openForgetDealPwd(self);
            }
        });
        forgotPwd.setType(2);
        items.add(forgotPwd);

        GroupSetItem spacerMid = new GroupSetItem(true);
        items.add(spacerMid);

        gestureItem = new GroupSetItem("手势密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                // With a stored gesture, a tap flips the switch, saves the new flag, clears the
                // stored gesture and queues a rebuild. Without one, it opens the
                // transaction-password check with mode 3 instead.
                if (WalletPrefs.hasGesture(self)) {
                    gestureItem.setChecked(!gestureItem.isChecked());
                    WalletPrefs.setGestureEnabled(self, gestureItem.isChecked());
                    WalletPrefs.clearGesture(self);
                    adapter.notifyDataSetChanged();
                    refreshHandler.sendEmptyMessage(1001);
                } else {
                    WalletNavigator.openVerifyPayPwd(self, 3);
                }
            }
        });
        // The hint under the switch shows only while the gesture is disabled.
        gestureItem.setBottomText(WalletPrefs.isGestureEnabled(self) ? "" : "开启后，进入钱包时需验证手势密码。");
        gestureItem.setType(1);
        gestureItem.setChecked(WalletPrefs.isGestureEnabled(self));
        items.add(gestureItem);

        GroupSetItem changeGesture = new GroupSetItem("修改手势密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                WalletNavigator.openVerifyPayPwd(self, 4);
            }
        });
        changeGesture.setType(2);
        if (WalletPrefs.isGestureEnabled(self)) {
            items.add(changeGesture);
        }

        GroupSetItem spacerEnd = new GroupSetItem(true);
        items.add(spacerEnd);

        GroupSetItem spacerFinal = new GroupSetItem(true);
        items.add(spacerFinal);
    }

    // Rebuilds the list when message 1001 arrives
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Rebuilding rereads WalletPrefs, so the change-gesture row follows the new flag.
            // setItems keeps the adapter on the same list that onItemClick indexes.
            if (msg.what == 1001) {
                buildItems();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void afterContentSet() {
        this.eventBus.register(this);
    }

    @Override
    protected void afterInit(boolean isFirst) {
    }

    @Override
    protected void bindViews(View contentView) {
        Topbar topBar = (Topbar) this.findView(R.id.topbar);
        topBar.initTopbar("交易安全", 0, null);
        this.settingsList = (ListView) this.findView(R.id.set_list);
        this.settingsList.setOnItemClickListener(this);
        buildItems();
        this.adapter = new GroupSetAdapter(this, this.items);
        this.settingsList.setAdapter(this.adapter);
    }

    @Override
    public void onActivityDestroyed() {
        this.eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent action) {
        if (action == null) {
            return;
        }
        if ("com.calnonia.ismpbc.wallet.gesture.success".equals(action.getAction())) {
            // Only type 3, the mode-3 flow from the gesture editor, flips the switch; other types
            // leave the list unchanged.
            int resultType = action.getIntExtra("type", 0);
            if (resultType == 3) {
                // The null checks cover an event arriving before bindViews has created the row and
                // the adapter.
                if (this.gestureItem != null) {
                    this.gestureItem.setChecked(!this.gestureItem.isChecked());
                    WalletPrefs.setGestureEnabled(self, this.gestureItem.isChecked());
                }
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                refreshHandler.sendEmptyMessage(1001);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // position maps straight into items, with the spacer rows counted.
        GroupSetItem item = this.items.get(position);
        item.getListener().onClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the default key handling still runs after it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_transaction_safety;
    }
}
