/*
 * Shows one person's profile page with a collapsing header of user info, a pull-to-refresh list of
 * that person's messages, and a bottom button bar. readIntentArgs stores the account id, and
 * bindViews sets up the views and calls loadContact. The first successful contact load binds the
 * views and fetches the first message page; later loads only rebind. Event-bus intents handled on
 * the main thread reload the messages after a one-second delay, refresh the list, reload the
 * contact or update its frequent-friend flag. The app bar's scroll offset sets the top bar's
 * background alpha and whether the bottom bar is shown.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusBottomButtonsBarForPersonalPage;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;
import compat.ColorUtil;
import com.calnonia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LianXiPersonUseCoordinatorLayoutActivity extends BaseActivity {
    /**
     * Read from the "user_aid" extra, or 0 if it is absent; events are checked against it so that
     * they only act for this person.
     */
    private long userAid;
    private TopBarForMultiFunc topBar;
    private CommonRmsgAdapter rmsgAdapter;
    private CloudContact contact;
    private CusUserInfoBar userInfoBar;
    private CusCanRefreshLayout refreshLayout;
    private CusBottomButtonsBarForPersonalPage bottomButtonsBar;
    private View topBarFrame;
    private AppBarLayout appBarLayout;

    /**
     * Shared with the adapter by reference: loadRmsgs clears and appends to this same list, and
     * bindContact replaces it only once, just before the adapter is built.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList<>();
    /**
     * Reloads from the first page; it is posted with a delay so that several update events close
     * together run it only once.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadRmsgs(null);
        }
    };

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        userAid = bundle.getLong("user_aid");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_lianxi_person;
    }

    @Override
    protected void bindViews(View rootView) {
        initViews(rootView);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent aty) {
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(aty.getAction())) {
            // Removing the pending run first means each new event restarts the one-second wait
            // instead of queuing another reload.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1000);
        }
        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(aty.getAction())) {
            if (rmsgAdapter != null) {
                rmsgAdapter.notifyDataSetChanged();
            }
        }
        if ("com.calnonia.action.ACTION_DELETE_FRIEND".equals(aty.getAction())) {
            // getLongExtra falls back to 0, so an event without "aid" is ignored unless userAid is
            // also 0.
            if (aty.getLongExtra("aid", 0) != userAid) return;
            loadContact();
        }
        if ("com.calnonia.action.ACTION_FRIEND_OFTEN_FLAG_UPDATE".equals(aty.getAction())) {
            try {
                long aid = aty.getLongExtra("accountId", 0);
                int oftenFlag = aty.getIntExtra("oftenFlag", -1);
                // -1 is the default when "oftenFlag" is missing, so such events change nothing.
                if (oftenFlag >= 0) {
                    if (aid != userAid) {
                        return;
                    }
                    // Any exception thrown here or above is caught by the empty catch, and the
                    // event is then dropped.
                    contact.setOftenFriendFlag(oftenFlag);
                    userInfoBar.bind(contact, CusUserInfoBar.Mode.PERSONAL_PAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    private void updateRightButtons() {
        // The more button, index 29, is added only when the page belongs to someone other than the
        // signed-in user.
        if (userAid != BaseApplication.getInstance().getUserId()) {
            topBar.setRightButtons(new int[]{29});
        }
    }

    private void initUserInfoBar() {
        userInfoBar = (CusUserInfoBar) findViewById(R.id.user_info_bar);
        userInfoBar.bind(contact, CusUserInfoBar.Mode.PERSONAL_PAGE);
    }

    private void loadRmsgs(String lastId) {
        if (contact == null) {
            // The first contact load starts the message list itself.
            return;
        }
        // A refresh asks for at least 20 items, or as many as are already loaded, so the list
        // keeps its depth; with 45 loaded it asks for 45. A load-more always asks for 20.
        int count = TextUtils.isEmpty(lastId) ? Math.max(20, rmsgs.size()) : 20;
        AldeRioApi.getPersonalRmsgList(contact.getAccountId(), null, null, null, null, 0, 0, 0, 0, lastId, count, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object tag, String errorMsg) {
                ToastManager.show(errorMsg);
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object tag, JSONObject json) {
                // Items that fail to parse are logged and skipped, so the result can be shorter
                // than the array; onResponse casts its response back to this list type.
                JSONArray arr = JsonUtil.getValue(json, "list", JSONArray.class);
                ArrayList<Rmsg> mRmsgs = new ArrayList<>();
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(obj);
                            mRmsgs.add(rmsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                return mRmsgs;
            }

            @Override
            public void onResponse(Object tag, Object response) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // The old items are cleared inside getItemCount, so replacing and
                        // appending happen together. A first-page load also removes the cache
                        // entry under getRequestTag.
                        if (TextUtils.isEmpty(lastId)) {
                            rmsgs.clear();
                            CacheRemover.getInstance().remove(getRequestTag());
                        }
                        ArrayList<Rmsg> mRmsgs = (ArrayList<Rmsg>) response;
                        if (mRmsgs == null) {
                            return 0;
                        } else {
                            rmsgs.addAll(mRmsgs);
                            // Returns the number of newly added items, not the list's total size.
                            return mRmsgs.size();
                        }
                    }
                });
            }
        });
    }

    private void loadContact() {
        // onNotCached shows a waiting tip, and both onError and onLoaded dismiss it.
        EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, userAid, new EntityCacheController.AbsCacheCallback<CloudContact>() {
            @Override
            public void onNotCached() {
                showWaiting();
            }

            @Override
            public void onError(String s) {
                LianXiPersonUseCoordinatorLayoutActivity.this.dismissTipDelayed();
                // Only this exact error text closes the page after a toast; any other error just
                // dismisses the tip.
                if (s.equals("账户不存在")) {
                    ToastUtil.showToast("账户不存在");
                    finish();
                }
            }

            @Override
            public void onLoaded(CloudContact bean, boolean isFromCache, JSONObject dataJson) {
                LianXiPersonUseCoordinatorLayoutActivity.this.dismissTipDelayed();
                // Only the first load, when contact is still null, asks bindContact to fetch
                // messages; later loads, such as after a delete-friend event, only rebind the
                // existing views.
                boolean isFirstTime = contact == null;
                contact = bean;
                bindContact(!isFirstTime ? false : true);
            }
        });
    }

    private String getRequestTag() {
        // Combines the class name with the account id, or 0 before a contact is loaded; for
        // account 123 it gives "LianXiPersonUseCoordinatorLayoutActivity123".
        return "LianXiPersonUseCoordinatorLayoutActivity" + (contact == null ? 0 : contact.getAccountId());
    }

    private void bindContact(boolean needLoadRsgs) {
        initUserInfoBar();
        // The adapter is built once, on the first bind, around a fresh rmsgs list; later binds
        // only redraw it.
        if (rmsgAdapter == null) {
            rmsgs = new ArrayList<>();
            rmsgAdapter = new CommonRmsgAdapter(self, rmsgs);
            rmsgAdapter.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_AND_RELATION_DEGREE_DISABLE);
            // The empty view goes into the recycler view's parent so it can take the list's place.
            rmsgAdapter.setEmptyView(R.layout.layout_public_empty_view, ((ViewGroup) refreshLayout.getRecyclerView().getParent()));
            refreshLayout.setAdapter(rmsgAdapter);
        } else {
            rmsgAdapter.notifyDataSetChanged();
        }
        bottomButtonsBar.setData(contact);

        updateRightButtons();
        if (needLoadRsgs) {
            loadRmsgs(null);
        }
    }

    private void initTopBar() {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.setMode(1);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.showBackIcon(R.drawable.top_back_darkest);
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int index) {
                // 29 is the button set by updateRightButtons; 99 closes the page like a back
                // press.
                if (index == 29) {
                    WidgetUtil.openMoreSetting(self, contact.getAccountId());
                }
                if (index == 99) {
                    finish();
                }
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {
            }
        });
    }

    protected void initViews(View root) {
        topBarFrame = findViewById(R.id.topbar_frame);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // fade in the top bar background once the header is scrolled past half its height
                float headerHeightHalf = Math.abs(appBarLayout.getMeasuredHeight() / 2);
                if (i < -headerHeightHalf) {
                    float alpha = Math.abs(i + headerHeightHalf) / headerHeightHalf * 2;
                    alpha = alpha <= 1 ? alpha : 1;
                    topBarFrame.setBackgroundColor(ColorUtil.getColor(self, R.color.topbar_background));
                    topBarFrame.getBackground().setAlpha((int) (alpha * 255));
                } else {
                    // Resets to fully transparent, and restores alpha 255 so the next opaque color
                    // starts from a known state.
                    topBarFrame.setBackgroundColor(0x00000000);
                    topBarFrame.getBackground().setAlpha(255);
                }
                if (bottomButtonsBar != null) {
                    // The bottom bar stays visible until the header has scrolled its whole height
                    // out of view.
                    if (i > -appBarLayout.getMeasuredHeight()) {
                        bottomButtonsBar.show();
                    } else {
                        bottomButtonsBar.hide();
                    }
                }
            }
        });
        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.cus_can_refresh_layout);
        // Matches the 20-item page size that loadRmsgs asks for on a load-more.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadRmsgs(null);
            }

            @Override
            public void onLoadMore() {
                // The lastId cursor is built by IdListJoiner from all loaded messages, not from
                // the last one alone.
                loadRmsgs(IdListJoiner.joinIds(rmsgs));
            }
        });
        bottomButtonsBar = (CusBottomButtonsBarForPersonalPage) findViewById(R.id.bottom_button);

        initTopBar();
        // Runs last so that every view the callbacks bind already exists.
        loadContact();
    }

}
