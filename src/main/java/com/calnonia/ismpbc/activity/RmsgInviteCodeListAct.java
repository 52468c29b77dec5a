/*
 * Shows the current user's invite codes in a list under a collapsing header, with used and
 * remaining counts, a progress bar and a bottom drawer for sharing one unused code. bindViews sets
 * up the top bar, the drawer holding a one-fragment pager and the share buttons, and a
 * RecyclerView bound to the shared inviteCodes list, then requests the codes from the server. The
 * success callback appends codes, tallies status 1 as used and status 0 as remaining, fetches the
 * contact for each used code into usersByAid, and refreshes the counts. A missing or empty list
 * replaces this screen with InviteCodeZeroAct. Tapping an unused row stores its code in
 * inviteCodeValue and opens the drawer, so both share buttons act on the last tapped code.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InviteCode;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.view.drawer.GenericDrawerLayout;
import com.calnonia.plugin.im.GroupController.JsonCallback;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.plugin.widget.view.progressview.LineProView;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import compat.ColorUtil;
import app.fragment2.InviteContactsFragment;
import platform.AppInstallUtil;
import app.share.ShareHelper;
import com.calnonia.util.TipUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请码列表
 */
public class RmsgInviteCodeListAct extends BaseActivity implements View.OnClickListener {
    private TopBarForMultiFunc topBar;
    private View topBarFrame;
    private AppBarLayout appBar;
    private GenericDrawerLayout drawerLayout;
    /**
     * Backing list handed to InviteCodeAdapter; loadInviteCodes appends to this same instance and
     * then notifies the adapter, so it must not be replaced.
     */
    private List<InviteCode> inviteCodes = new ArrayList<>();
    /**
     * Contacts keyed by a code's used aid; filled asynchronously by the cache callback and read by
     * convert while binding used rows.
     */
    private Hashtable<Long, CloudContact> usersByAid = new Hashtable<>();
    private InviteCodeAdapter inviteCodeAdapter;
    /**
     * The remaining and successful counts are only ever incremented, once per status 0 or status 1
     * item; their sum is shown as the total quota.
     */
    private int remainInviteCount;
    private int successInviteCount;
    /**
     * Read from the response and multiplied by 100 before it is handed to the progress bar in
     * refreshCountViews.
     */
    private int activeScoreRate;
    private int activeScore;
    private InviteContactsFragment inviteCodeFragment;
    /**
     * Code of the unused row tapped last; stays null until a row is tapped, and is put into both
     * share URLs.
     */
    private String inviteCodeValue;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_invitecode_list_new;
    }

    /**
     * Remembers which title color is applied, so the color changes only when the fade crosses the
     * half-way point, not on every offset callback.
     */
    private boolean isExpanded = true;

    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleColor(R.color.white);
        topBar.setTitleList("邀请码");
        topBar.layoutTitleWithRight();
        topBar.setMode(1);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {
                // Only button id 99 finishes the screen; all other ids are ignored.
                if (id == 99) {
                    finish();
                }
            }

            @Override
            public void onTitleClick(int position) {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }
        });
        topBarFrame = findViewById(R.id.topbar_frame);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // Runs after a 200 ms delay so the top bar has a measured height; the minimum is the bar
        // plus the status bar, so the header stops collapsing with the bar still shown.
        collapsingToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    collapsingToolbar.setMinimumHeight(topBar.getHeight() + ImmersionBar.getStatusBarHeight(self));
                } catch (Exception e) {

                }
            }
        }, 200);
        // 监听AppBarLayout的偏移
        appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // tbh is 50dp in pixels and is the scroll range over which the frame fades in.
                // With density 2, tbh is 100: offset -30 gives factor 0.3 and alpha 76 with a
                // white title; -60 gives 0.6, alpha 153, and the title turns blackzi; -100 or
                // beyond takes the else branch at alpha 255. At exactly 0.5 neither branch changes
                // the title.
                float tbh = Math.abs(ScreenUtil.dp2px(self, 50.0F));
                if (verticalOffset > -tbh) {
                    float factory = Math.min(Math.abs(verticalOffset) / tbh, 1.0f);
                    if (factory > 0.5f && isExpanded) {
                        // ：折叠状态
                        isExpanded = false;
                        topBar.setTitleColor(R.color.blackzi);
                    } else if (factory < 0.5f && !isExpanded) {
                        // 展开状态
                        isExpanded = true;
                        topBar.setTitleColor(R.color.white);
                    }
                    // Setting the color first gives the frame a background drawable whose alpha
                    // then follows the scroll factor.
                    topBarFrame.setBackgroundColor(ColorUtil.getColor(self, R.color.topbar_background));
                    topBarFrame.getBackground().setAlpha((int) (255 * factory));
                } else {
                    topBarFrame.getBackground().setAlpha(255);
                }
            }
        });
    }


    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        //设置共同的沉浸式样式
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true).init();
    }

    @Override
    protected void bindViews(View rootView) {
        initTopBar();
        drawerLayout = findViewById(R.id.genericdrawerlayout);
        // The drawer slides from the bottom and holds the inflated share layout.
        drawerLayout.setDrawerGravity(Gravity.BOTTOM);
        drawerLayout.setContentLayout(View.inflate(this, R.layout.act_invitcode_drawer_include_layout, null));
        initViewPager();

        drawerLayout.setOpaqueWhenTranslating(true);
        drawerLayout.setOpennable(true);
        // Converts 100dp to pixels, rounding half up; with density 3 this is (int) 300.5 = 300,
        // used as the drawer's empty size.
        float scale = this.getResources().getDisplayMetrics().density;
        int padding_in_dp = 100;
        int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        drawerLayout.setDrawerEmptySize(padding_in_px);


        RecyclerView recyclerView = findViewById(R.id.inviteCodeRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        inviteCodeAdapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(inviteCodeAdapter);

        // Started only once the adapter exists, because the callback writes into inviteCodes and
        // notifies the adapter.
        loadInviteCodes();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechatShare:
               shareToPlatform("Wechat");
                break;
            case R.id.qqShare:
               shareToPlatform("QQ");
                break;
        }
    }

    /**
     * Both platforms get the same URL with the user id and inviteCodeValue, set through setWxUrl
     * for "Wechat" and setUrl for "QQ". If the matching app is not installed, a toast is shown and
     * nothing is shared.
     */
    private void shareToPlatform(String platform) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(BaseApplication.getInstance().getName2() + "邀请你一起玩转友聚，联系网友间的兴趣");
        shareContent.setContent("通过你的专属邀请码可直接注册友聚");
        shareContent.setPicUrl(BaseApplication.getInstance().getLogo2());
        if (platform.equals("Wechat")) {
            shareContent.setWxUrl(String.format("http://web.youju.example/invite-friends/friends.html?showAccountId=%d&resetQRCodeTime=1&inviteType=1&regCode=%s", BaseApplication.getInstance().getUserId(),inviteCodeValue));
        } else if (platform.equals("QQ")) {
            shareContent.setUrl(String.format("http://web.youju.example/invite-friends/friends.html?showAccountId=%d&resetQRCodeTime=1&inviteType=1&regCode=%s", BaseApplication.getInstance().getUserId(),inviteCodeValue));

        }
        shareContent.setType(82);
        if (platform.equals("Wechat")) {
            if (!AppInstallUtil.isWechatInstalled(self)) {
                Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (platform.equals("QQ")) {
            if (!AppInstallUtil.isQQInstalled(self)) {
                Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The platform is always set from the argument here, so the non-empty check passes for
        // both callers of this method.
        shareContent.setPlatform(platform);
        //分享
        if (StringUtil.isNotEmpty(shareContent.getPlatform())) {
            ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
        }
    }

    private void loadInviteCodes() {
        AldeRioApi.requestInviteCodeList(new JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                TipUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject customObj) {
                customObj.optInt("n");
                activeScoreRate = customObj.optInt("activeScoreRate");
                activeScore = customObj.optInt("activeScore");
                JSONArray jsonArray = customObj.optJSONArray("list");
                // A missing or empty list opens InviteCodeZeroAct and finishes this screen instead
                // of showing counts.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is parsed on its own; an item that throws is logged and
                        // skipped, and the rest are still added.
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            InviteCode code = new InviteCode(obj);
                            // Status 1 marks a used code: it counts as a successful invite and its
                            // user is fetched. Status 0 counts as remaining. Codes with other
                            // statuses are listed but counted in neither total.
                            if (code.getStatus() == 1) {
                                successInviteCount++;
                                // usersByAid is filled from this callback, which also redraws the
                                // rows, as the contact may arrive after the list below is shown.
                                EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, code.getUsedAid(), true, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                                    @Override
                                    public void onNotCached() {

                                    }

                                    @Override
                                    public void onLoaded(CloudContact obj, boolean isDBObj, JSONObject tag) {
                                        // Each contact arrival redraws the whole list, so rows
                                        // fill in as contacts load, in any order.
                                        usersByAid.put(code.getUsedAid(), obj);
                                        inviteCodeAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(String errCode) {

                                    }
                                });
                            } else if (code.getStatus() == 0) {
                                remainInviteCount++;
                            }
                            // Every parsed code is listed, whatever its status.
                            inviteCodes.add(code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // One redraw and one count refresh after the loop, not per item.
                    inviteCodeAdapter.notifyDataSetChanged();
                    refreshCountViews();
                } else {
                    self.startActivity(new Intent(self, InviteCodeZeroAct.class));
                    finish();
                }
            }
        });
    }

    /**
     * Counts come from the fields filled in loadInviteCodes; for example 3 remaining and 2 used
     * show 3, 2 and a total of 5.
     */
    private void refreshCountViews() {
        TextView tvRemain = findViewById(R.id.tv_inviteRemainNum);
        TextView tvInviteNum = findViewById(R.id.tv_inviteSuccessNum);
        TextView tvTips = findViewById(R.id.tv_inviteTotalNum);
        tvRemain.setText(String.format("剩余邀请次数 %d", remainInviteCount));
        tvInviteNum.setText(String.format("已成功邀请%d人", successInviteCount));
        tvTips.setText(String.format("您共有%d个邀请码名额，邀请好友一起玩转友聚", remainInviteCount + successInviteCount));
        LineProView lpv = findViewById(R.id.lineProgressbar);
        lpv.setProgress(activeScoreRate * 100);
    }

    private class InviteCodeAdapter extends BaseQuickAdapter<InviteCode, BaseViewHolder> {

        public InviteCodeAdapter(List<InviteCode> inviteCodes) {
            super(R.layout.item_rmsg_invitecode, inviteCodes);
        }

        @Override
        protected void convert(BaseViewHolder holder, InviteCode code) {
            // Used rows show a gray code and the user block; all other rows show a blue code and
            // the tappable text area.
            LinearLayout ll = holder.getView(R.id.ll_text);
            LinearLayout llUser = holder.getView(R.id.ll_img_user);
            TextView tvCode = holder.getView(R.id.code);
            tvCode.setText(code.getIcid());
            if (code.getStatus() == 1) {
                tvCode.setTextColor(self.getResources().getColor(R.color.gray));
                llUser.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                CusPersonLogoView image = holder.getView(R.id.userLogo);
                TextView username = holder.getView(R.id.username);
                // The contact may arrive after the rows are drawn. Until then the row shows no
                // name, and its arrival redraws the list.
                CloudContact user = usersByAid.get(code.getUsedAid());
                if (user != null) {
                    image.bindContact(user);
                    username.setText(user.getName());
                } else {
                    username.setText("");
                }
            } else {
                tvCode.setTextColor(self.getResources().getColor(R.color.main_blue));
                llUser.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                // The listener is set on each bind and captures that row's code, so a recycled row
                // acts on its current item: it passes the code to the fragment, keeps it for
                // sharing and opens the drawer.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteCodeFragment.setInviteCode(code.getIcid());
                        inviteCodeValue=code.getIcid();
                        drawerLayout.openDrawer();
                    }
                });
            }
        }
    }

    /**
     * Builds a pager with a single InviteContactsFragment and keeps a reference so rows can pass
     * their code to it; it also routes both share buttons to this activity's onClick.
     */
    private void initViewPager() {
        findViewById(R.id.wechatShare).setOnClickListener(this);
        findViewById(R.id.qqShare).setOnClickListener(this);
        CusViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        ArrayList<Fragment> fragments = new ArrayList<>();
        inviteCodeFragment = new InviteContactsFragment();
        fragments.add(inviteCodeFragment);

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListAdapter);
    }
}
