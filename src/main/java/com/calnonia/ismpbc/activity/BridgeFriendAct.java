/*
 * Shows the connection path ("bridge") between the signed-in user and one contact: a row of
 * avatars drawn over a curved view, one list row for the bridge request, and the request's reason
 * text. readIntentArgs supplies the contact and an intent type, and the type decides how the
 * avatar row is built. bindViews first tells the curved view how many avatars there will be. When
 * it reports their coordinates, onCoordinates rebuilds the same list and places each avatar at its
 * point. Event-bus broadcasts either refresh the row's state or close the screen, so registration
 * is tied to content creation and activity destruction.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;

import com.calnonia.core.model.BridgeBean;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.BridgeFriendAdapter;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.view.CusBridgingFriendsRadianView;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives avatar positions from the curved view through CoordinateListener; bridgeList only ever
 * holds the single bridge of personInfo.
 */
public class BridgeFriendAct extends BaseActivity implements CusBridgingFriendsRadianView.CoordinateListener {
    private static final String TAG = BridgeFriendAct.class.getSimpleName();
    private Topbar topbar;
    private BridgeFriendAdapter adapter;
    private List<BridgeBean> bridgeList = new ArrayList<>();
    private String intentType;
    private CloudContact personInfo;

    /**
     * Only the back button is shown; back closes the screen and the other callbacks do nothing.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("人脉搭桥");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }


    //更新item类型
    private BridgeBean updateItemType(BridgeBean bean) {
        // The item type depends on the user's role in the bridge and on its processing state. If
        // the user is the sender (said) it is 2222. If the user is the receiver (raid) it is 2227,
        // 2228 or 2226, and for anyone else 2224, 2225 or 2223. In both cases a state of -1 picks
        // the first code, 1 the second, and any other value the third. Example: user is the
        // receiver and state 1 gives 2228.
        int processType = QuanAssistantController.getInstance().getProcessState(bean.getDealId());
        if (bean.getSaid() == BaseApplication.getInstance().getContact2().getAccountId()) {
            bean.setItemType(2222);
        } else if (bean.getRaid() == BaseApplication.getInstance().getContact2().getAccountId()) {
            if (processType == -1) {
                bean.setItemType(2227);
            } else if (processType == 1) {
                bean.setItemType(2228);
            } else {
                bean.setItemType(2226);
            }
        } else {
            if (processType == -1) {
                bean.setItemType(2224);
            } else if (processType == 1) {
                bean.setItemType(2225);
            } else {
                bean.setItemType(2223);
            }
        }
        return bean;
    }

    /**
     * Makes one avatar per id in the comma-separated getAllBridgeAids string, keeping that order.
     * Each id is checked against the sender, the receiver, the bridge profile (only when it
     * exists) and finally the viewed contact, and the first match wins. An id matching none of
     * them gets the anonymous placeholder, so the list size always equals the number of split ids.
     */
    private List<CusPersonLogoView> buildNotifyAvatars() {
        BridgeBean bean = personInfo.getBridge();
        String[] aids = bean.getAllBridgeAids().split(",");
        List<CusPersonLogoView> mCusPersonLogoViews = new ArrayList<>();
        for (int i = 0; i < aids.length; i++) {
            CusPersonLogoView mCusPersonLogoView = new CusPersonLogoView(self);

            if (aids[i].equals(String.valueOf(bean.getsProfileSimple().getAccountId()))) {
                mCusPersonLogoView.bindContact(bean.getsProfileSimple());
                mCusPersonLogoViews.add(mCusPersonLogoView);

            } else if (aids[i].equals(String.valueOf(bean.getrProfileSimple().getAccountId()))) {
                mCusPersonLogoView.bindContact(bean.getrProfileSimple());
                mCusPersonLogoViews.add(mCusPersonLogoView);
            } else if (bean.getbProfileSimple() != null && aids[i].equals(String.valueOf(bean.getbProfileSimple().getAccountId()))) {
                mCusPersonLogoView.bindContact(bean.getbProfileSimple());
                mCusPersonLogoViews.add(mCusPersonLogoView);
            } else if (aids[i].equals(String.valueOf(personInfo.getAccountId()))) {
                mCusPersonLogoView.bindContact(personInfo);
                mCusPersonLogoViews.add(mCusPersonLogoView);
            } else {
                mCusPersonLogoView.showPlainLogo(R.drawable.avatar_anonymous);
                mCusPersonLogoViews.add(mCusPersonLogoView);
            }
        }
        return mCusPersonLogoViews;
    }

    /**
     * Builds the user's avatar, then anonymous placeholders for the hops between, then the
     * contact's avatar. Example: depth 3 gives 2 placeholders, 4 avatars in all. Depth 2 gives 1
     * placeholder, 3 avatars. Depth 1 gives none, only 2 avatars.
     */
    private List<CusPersonLogoView> buildPersonAvatars() {
        int min_depth = personInfo.getMinDepth(1);
        List<CusPersonLogoView> mCusPersonLogoViews = new ArrayList<>();

        CusPersonLogoView mCusPersonLogoView1 = new CusPersonLogoView(self);
        mCusPersonLogoView1.bindContact(BaseApplication.getInstance().getContact2());
        mCusPersonLogoViews.add(mCusPersonLogoView1);

        int loop = min_depth == 2 ? 1 : min_depth - 1;
        for (int i = 0; i < loop; i++) {
            CusPersonLogoView mCusPersonLogoView = new CusPersonLogoView(self);
            mCusPersonLogoView.showPlainLogo(R.drawable.avatar_anonymous);
            mCusPersonLogoViews.add(mCusPersonLogoView);

        }
        CusPersonLogoView mCusPersonLogoView2 = new CusPersonLogoView(self);
        mCusPersonLogoView2.bindContact(personInfo);
        mCusPersonLogoViews.add(mCusPersonLogoView2);
        return mCusPersonLogoViews;

    }

    @Override
    public void afterContentSet() {
        // Registered here and unregistered in onActivityDestroyed, so onEventMainThread only fires
        // while the screen exists.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        CusBridgingFriendsRadianView mCusPersonLogoView1 = (CusBridgingFriendsRadianView) findViewById(R.id.radianView);
        mCusPersonLogoView1.setOnClickListener(this);
        // Only the avatar count is passed here; the views themselves are built again in
        // onCoordinates, so both calls must yield the same count.
        if (intentType.equals("intent_type_person_page")) {
            mCusPersonLogoView1.setData(buildPersonAvatars().size());
        } else if (intentType.equals("intent_type_notify_page")) {
            mCusPersonLogoView1.setData(buildNotifyAvatars().size());
        }

        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(self);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(mLinearLayoutManager);

        // personInfo must already be set by readIntentArgs; its bridge becomes the only row in the
        // list.
        bridgeList.add(updateItemType(personInfo.getBridge()));
        adapter = new BridgeFriendAdapter(self, bridgeList);
        recycler_view.setAdapter(adapter);

        TextView reason = (TextView) findViewById(R.id.reason);
        // The sender does not see the reason; everyone else sees the bridge content, or an empty
        // text when it has none.
        if (personInfo.getBridge().getSaid() == BaseApplication.getInstance().getContact2().getAccountId()) {
            reason.setVisibility(View.GONE);
        } else {
            String content = StringUtil.isEmpty(personInfo.getBridge().getContent()) ? "" : personInfo.getBridge().getContent();
            reason.setVisibility(View.VISIBLE);
            reason.setText(content);
        }


    }

    @Override
    public void onCoordinates(Map<String, Object> coordinates) {
        // Expects the "coordinate" entry to be a List of int pairs {x, y}, one per avatar and in
        // the same order as the built avatar list.
        if (coordinates.get("coordinate") != null) {
            List<int[]> array_coordinate = (List<int[]>) coordinates.get("coordinate");
            List<CusPersonLogoView> mCusPersonLogoViews = null;
            if (intentType.equals("intent_type_person_page")) {
                mCusPersonLogoViews = buildPersonAvatars();
            } else if (intentType.equals("intent_type_notify_page")) {
                mCusPersonLogoViews = buildNotifyAvatars();
            }

            // Positions are matched by index, so if the counts differ it only logs the mismatch
            // and adds no avatars.
            if (mCusPersonLogoViews.size() != array_coordinate.size()) {
                ToastUtil.log(TAG, "onBridgeViewDrawFinish: Different size======List<CusPersonLogoView>.size():"
                        + mCusPersonLogoViews.size() + ";\tcoordinates.size():" + array_coordinate.size());
                return;
            }
            // Coordinates are relative to the curved view, so the topbar height is added to the
            // vertical offsets to place avatars below the bar.
            int titleHeight = topbar.getHeight();
            for (int i = 0; i < mCusPersonLogoViews.size(); i++) {
                CusPersonLogoView mCusPersonLogoView = mCusPersonLogoViews.get(i);
                // 先获取到当前view的布局参数
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCusPersonLogoView.getLayoutParams();
                // 如果为空,则重新设置其布局参数
                if (layoutParams == null) {
                    // Falls back to a 100x100 box when the view has no parameters yet.
                    layoutParams = new LinearLayout.LayoutParams(100, 100);
                }

                // Example: point (40, 200) with a 120 px topbar gives left 40, top 320, right 140,
                // bottom 420.
                layoutParams.leftMargin = array_coordinate.get(i)[0];// 设置距离左边的距离
                layoutParams.topMargin = array_coordinate.get(i)[1] + titleHeight;// 设置距离顶部的距离
                layoutParams.rightMargin = array_coordinate.get(i)[0] + 100;// 设置距离右边的距离
                layoutParams.bottomMargin = array_coordinate.get(i)[1] + 100 + titleHeight;// 设置距离底部的距离
                // 将布局参数对象设置到view上去
                mCusPersonLogoView.setLayoutParams(layoutParams);
                // Each avatar is added as an extra layer over the activity's content.
                addContentView(mCusPersonLogoView, layoutParams);
            }
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // A UI-update broadcast recomputes the single row's item type, for instance after the
        // processing state changed. A request-finish broadcast closes the screen.
        if ("com.calnonia.action.update.current_bridgepage_ui".equals(intent.getAction())) {
            bridgeList.clear();
            bridgeList.add(updateItemType(personInfo.getBridge()));
            adapter.notifyDataSetChanged();
        } else if ("com.calnonia.action.update.request_bridge_finish".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    protected void readIntentArgs(Bundle bd) {
        if (bd != null) {
            // Both values are needed later: intentType picks the avatar builder and personInfo
            // supplies the bridge, so a null bundle leaves them unset.
            intentType = bd.getString("intent_type");
            personInfo = (CloudContact) bd.getSerializable("INTENT_PERSON_INFO");
            bd.getString("source");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_bridge_friend;
    }


}
