/*
 * Settings list for transaction security: changing or recovering the pay password, switching the
 * gesture password on or off, and changing the gesture. buildItems rebuilds the whole row list
 * from GestureStorage each time it runs, and refreshHandler reruns it after a change and hands the
 * new list to the adapter. Row clicks go through onItemClick to each item's own listener. The
 * screen registers on the event bus after its content is set and unregisters when destroyed, so a
 * gesture-success event can flip the switch and refresh the list.
 */
package com.calnonia.ismpbc.equity;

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

import java.util.ArrayList;

public class TransactionSafetyAct extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    private GroupSetAdapter adapter;
    private ArrayList<GroupSetItem> items;
    private GroupSetItem gestureItem;

    /**
     * Message 1001 rebuilds items and swaps the new list into the adapter. Because the message is
     * queued on the handler's looper, the rebuild happens after the current click or event handler
     * returns.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                buildItems();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.equity_act_transaction_safety;
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View contentView) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.initTitle("交易安全", 0, null);
        listView = (ListView) findView(R.id.set_list);
        listView.setOnItemClickListener(this);
        buildItems();
        // The adapter is created with the list object currently held in items. buildItems later
        // replaces items with a new list, so setItems must follow every rebuild.
        adapter = new GroupSetAdapter(this, items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void readIntentArgs(Bundle args) {

    }



    @Override
    protected void afterInit(boolean inited) {

    }

    private void buildItems() {

        // A new list is created on every call, so rows added or removed as the gesture state
        // changes never pile up.
        items = new ArrayList<>();

        GroupSetItem item0 = new GroupSetItem(true);
        items.add(item0);

        GroupSetItem item1 = new GroupSetItem("修改交易密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                // Mode 1 makes VerifyPayPwdAct ask for the old password and then open SetPayPwdAct
                // in modify mode.
                EquityNavigator.startVerifyPayPwd(self,1);
            }
        });
        // Row kind for GroupSetAdapter: 2 is used for the plain navigation rows and 1 for the
        // gesture switch row.
        item1.setType(2);
        items.add(item1);

        GroupSetItem item2 = new GroupSetItem("忘记交易密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                EquityNavigator.startForgetDealPwd(self);
            }
        });
        item2.setType(2);
        items.add(item2);

        GroupSetItem item3 = new GroupSetItem(true);
        items.add(item3);

         gestureItem = new GroupSetItem("手势密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
                // If a gesture is already stored, a click only toggles the enabled flag. Without
                // one, the user must first verify the pay password in mode 3 and create a gesture,
                // and the switch is flipped later in onEventMainThread.
                if(GestureStorage.hasGesturePassword(self)){
                    gestureItem.setChecked(!gestureItem.isChecked());
                    GestureStorage.setGestureEnabled(self,gestureItem.isChecked());
                    GestureStorage.refreshGestureState(self);
                    // notifyDataSetChanged shows the new check state at once. The queued 1001
                    // message then rebuilds the list, so the modify-gesture row and the bottom
                    // text follow the new state.
                    adapter.notifyDataSetChanged();
                    refreshHandler.sendEmptyMessage(1001);
                }else{
                    EquityNavigator.startVerifyPayPwd(self,3);
                }
            }
        });
         // The explanatory text is shown only while gestures are off.
         gestureItem.setBottomText(GestureStorage.isGestureEnabled(self)?"":"开启后，进入钱包时需验证手势密码。");
         gestureItem.setType(1);
         gestureItem.setChecked(GestureStorage.isGestureEnabled(self));
        items.add( gestureItem);

        GroupSetItem gesture  = new GroupSetItem("修改手势密码", new GroupSetItem.GroupSetItemClickListener() {
            @Override
            public void onClick() {
              EquityNavigator.startVerifyPayPwd(self,4);
            }
        });
        gesture.setType(2);
        // The modify-gesture row is present only while gestures are enabled, so every row after it
        // shifts position by one when the state changes.
        if(GestureStorage.isGestureEnabled(self)) {
            items.add(gesture);
        }

        GroupSetItem item5 = new GroupSetItem(true);
        items.add(item5);

        GroupSetItem item6 = new GroupSetItem(true);
        items.add(item6);


    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes items directly, so this relies on the adapter showing exactly this list
        // in the same order.
        items.get(position).getListener().onClick();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is still passed on to the superclass.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Only type 3, the enable flow, is handled: the switch is flipped, its state is saved, and
        // the list is rebuilt. The null checks cover an event that arrives before bindViews has
        // created the row or the adapter.
        if ("com.calnonia.ismpbc.equity.set.gesture.success".equals(action)) {
            int  type = intent.getIntExtra("type",0);
            if(type==3){
                if(gestureItem!=null) {
                    gestureItem.setChecked(!gestureItem.isChecked());
                    GestureStorage.setGestureEnabled(self,gestureItem.isChecked());
                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                refreshHandler.sendEmptyMessage(1001);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityDestroyed() {
        // Pairs with the register call in afterContentSet, so the destroyed screen stops receiving
        // bus events.
        eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
