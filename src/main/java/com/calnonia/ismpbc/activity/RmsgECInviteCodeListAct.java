/*
 * Drives the invite-code screen. bindViews wires the top bar, a bottom drawer that holds
 * InviteContactsFragment in a view pager, and the click targets, then fires two independent
 * requests: one for the user's code and one for the invite list. The inviteCode field is shared
 * state that starts null, is set only by loadInviteCode, and is read by copy, share and the
 * drawer. While the app bar collapses, a listener fades in the top-bar background and switches the
 * title colour between white and dark.
 */
package com.calnonia.ismpbc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InviteCode;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.view.drawer.GenericDrawerLayout;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;
import compat.ColorUtil;
import platform.AppInstallUtil;
import app.fragment2.InviteContactsFragment;
import app.adapter2.FragmentListAdapter;
import app.share.ShareHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmsgECInviteCodeListAct extends BaseActivity implements View.OnClickListener {


    private TopBarForMultiFunc topBar;
    private String inviteCode;
    private InviteCodeAdapter inviteCodeAdapter;

    private View topBarFrame;
    private AppBarLayout appBar;

    /**
     * Tracks the current title colour so setTitleColor runs only on a change. It starts true to
     * match the white title set in setupTopBar.
     */
    private boolean isTitleWhite = true;

    Hashtable<Integer, Fragment> map = new Hashtable<Integer, Fragment>();
    private List<InviteCode> inviteCodes = new ArrayList<>();
    private TextView inviteCodeView;
    private TextView inviteCountView;
    private InviteContactsFragment inviteFragment;
    private GenericDrawerLayout drawerLayout;

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // With fitsSystemWindows off, the content draws under the status bar, and the top bar gets
        // its padding later from ImmersionBar.setTitleBar.
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true).init();
    }

    @Override
    protected void bindViews(View rootView) {
        setupTopBar();
        drawerLayout = findViewById(R.id.genericdrawerlayout);
        // The drawer opens from the bottom, and its content is inflated here rather than declared
        // in the activity layout.
        drawerLayout.setDrawerGravity(Gravity.BOTTOM);
        View conentView = View.inflate(RmsgECInviteCodeListAct.this, R.layout.act_invitcode_drawer_include_layout, null);
        drawerLayout.setContentLayout(conentView);

        // setupViewPager also creates inviteFragment, which onClick needs before the invite button
        // can open the drawer.
        setupViewPager();
        drawerLayout.setOpaqueWhenTranslating(true);
        drawerLayout.setOpennable(true);

        float density = getResources().getDisplayMetrics().density;
        // Converts 100dp to pixels, rounded to the nearest pixel: at density 2.625 this is 262.5 +
        // 0.5 = 263.0, so 263.
        float h = 100.0f * density + 0.5f;
        drawerLayout.setDrawerEmptySize((int) h);

        RecyclerView recyclerView = findViewById(R.id.inviteCodeRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        inviteCodeAdapter = new InviteCodeAdapter(inviteCodes);
        inviteCodeAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) recyclerView.getParent());
        // getEmptyView returns the view that setEmptyView inflated, so its tip text is replaced
        // for this screen only.
        TextView textView = inviteCodeAdapter.getEmptyView().findViewById(R.id.tv_tip);
        textView.setText("当前还没有内容哦～");
        recyclerView.setAdapter(inviteCodeAdapter);

        inviteCodeView = findViewById(R.id.tv_invit_code);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.iv_refreshCode).setOnClickListener(this);
        findViewById(R.id.tv_invit).setOnClickListener(this);

        inviteCountView = findViewById(R.id.tv_list_title);

        // The two loads run in parallel and update different views, so their order of completion
        // does not matter.
        loadInviteCode();
        loadInviteCount();
    }

    /**
     * Binds each InviteCode row to item_rmsg_ec_invitecode; the name text is set to an empty
     * string on every bind.
     */
    private class InviteCodeAdapter extends BaseQuickAdapter<InviteCode, BaseViewHolder> {

        public InviteCodeAdapter(List<InviteCode> data) {
            super(R.layout.item_rmsg_ec_invitecode, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, InviteCode item) {
            CusPersonLogoView logoView = viewHolder.getView(R.id.logo);
            TextView textView = viewHolder.getView(R.id.tv_name);
            textView.setText("");
            TextView tvTime = viewHolder.getView(R.id.tv_time);
        }
    }

    private void setupViewPager() {
        View wechatShare = findViewById(R.id.wechatShare);
        wechatShare.setOnClickListener(this);

        View qqShare = findViewById(R.id.qqShare);
        qqShare.setOnClickListener(this);

        final CusViewPager viewPager = findViewById(R.id.view_pager);
        // The pager holds a single fragment, inviteFragment, which the invite button later feeds
        // the current code.
        viewPager.setOffscreenPageLimit(1);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        inviteFragment = new InviteContactsFragment();
        fragmentList.add(inviteFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
    }


    private void setupTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleColor(R.color.white);
        topBar.setTitleList("邀请码");
        topBar.layoutTitleWithRight();
        topBar.setMode(1);
        // Pads the top bar by the status-bar height, which the non-fitting status bar set up in
        // initStatusBar requires.
        ImmersionBar.setTitleBar(this, topBar);
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int id) {
                // 99 is the back button
                if (id == 99) {
                    finish();
                }
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }
        });

        topBarFrame = findViewById(R.id.topbar_frame);
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        // Delayed by 200ms so the top bar has been measured; the minimum height then equals top
        // bar plus status bar, so collapsing stops just below the visible bar. Any exception is
        // swallowed and the minimum height stays as it was.
        collapsingToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    collapsingToolbar.setMinimumHeight(topBar.getHeight() + ImmersionBar.getStatusBarHeight(self));
                } catch (Exception e) {
                }
            }
        }, 200);

        appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fade distance is 50dp in pixels. verticalOffset is 0 when the bar is
                // expanded and grows more negative as it collapses.
                float offset = Math.abs(ScreenUtil.dp2px(self, 50.0F));
                float alpha;
                if (verticalOffset > -offset) {
                    // Example at density 3: offset is 150, and verticalOffset -90 gives alpha 0.6,
                    // so the title turns dark and the background alpha becomes 153. At exactly 0.5
                    // neither branch runs, so the title keeps its current colour.
                    alpha = Math.abs(verticalOffset) / offset;
                    alpha = Math.min(alpha, 1f);
                    if (alpha > 0.5f) {
                        if (isTitleWhite) {
                            isTitleWhite = false;
                            topBar.setTitleColor(R.color.blackzi);
                        }
                    } else if (alpha < 0.5f) {
                        if (!isTitleWhite) {
                            isTitleWhite = true;
                            topBar.setTitleColor(R.color.white);
                        }
                    }
                    topBarFrame.setBackgroundColor(ColorUtil.getColor(self, R.color.topbar_background));
                    topBarFrame.getBackground().setAlpha((int) (255 * alpha));
                } else {
                    // Past 50dp of collapse, only the alpha changes, to fully opaque; the
                    // background drawable itself comes from the branch above.
                    topBarFrame.getBackground().setAlpha(255);
                }
            }
        });

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_ec_invitecode_list_new;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                // optString yields an empty string when the code is missing, so a failed or empty
                // load leads to the retry toast instead of copying.
                if (StringUtils.isEmpty(inviteCode)) {
                    ToastUtil.showToast("请展示邀请码后，重试！");
                } else {
                    ClipboardManager cm = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", inviteCode);
                    cm.setPrimaryClip(mClipData);

                    Toast.makeText(self, "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_refreshCode:
                loadInviteCode();
                break;
            case R.id.tv_invit:
                // 刷新数据
                inviteFragment.setInviteCode(inviteCode);
                drawerLayout.openDrawer();
                break;
            case R.id.wechatShare:
                shareInviteCode("Wechat");
                break;
            case R.id.qqShare:
                shareInviteCode("QQ");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share card, then returns early with a toast when the target app is not installed.
     * The two types differ only in which URL setter gets the link: setWxUrl for "Wechat" and
     * setUrl for "QQ".
     */
    private void shareInviteCode(final String type) {
        ShareContent content = new ShareContent();
        content.setTitle(BaseApplication.getInstance().getName2() + "邀请你一起玩转乐友，联系网友间的兴趣");
        content.setContent("通过你的专属邀请码可直接注册乐友");
        content.setPicUrl(BaseApplication.getInstance().getLogo2());

        if (type.equals("Wechat")) {
            // inviteCode is not checked here; if it is still null, the %s conversion writes the
            // text "null" into the link.
            content.setWxUrl(String.format("http://web.invite.example/app/invite-friends/friends.html?showAccountId=%d&resetQRCodeTime=1&inviteType=1&regCode=%s", BaseApplication.getInstance().getUserId(), inviteCode));
        } else if (type.equals("QQ")) {
            content.setUrl(String.format("http://web.invite.example/app/invite-friends/friends.html?showAccountId=%d&resetQRCodeTime=1&inviteType=1&regCode=%s", BaseApplication.getInstance().getUserId(), inviteCode));
        }

        content.setType(82);
        // The install checks run after the content is built, so the link is formatted even when
        // sharing is then abandoned.
        if (type.equals("Wechat") && !AppInstallUtil.isWechatInstalled(self)) {
            Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type.equals("QQ") && !AppInstallUtil.isQQInstalled(self)) {
            Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
            return;
        }
        content.setPlatform(type);
        // Stops when the platform is empty. Any other type string skips both URL setters and is
        // still shared under its own name.
        if (!StringUtils.isNotEmpty(content.getPlatform())) {
            return;
        }

        ShareHelper.share(self, content.getPlatform(), false, content);
    }

    //加载邀请列表
    private void loadInviteCount() {
        AldeRioApi.getInviteList(50, "", new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String exception) {
                com.calnonia.util.ToastUtil.show(exception);
            }

            @Override
            public void onSuccess(Object tag, JSONObject optResult) {
                // The displayed number is the length of the array in this single response. An
                // empty array hides the count line instead of showing zero.
                JSONArray jsonArray = optResult.optJSONArray("list");
                if (jsonArray.length() == 0) {
                    inviteCountView.setVisibility(View.GONE);
                } else {
                    inviteCountView.setVisibility(View.VISIBLE);
                    inviteCountView.setText(String.format("已成功邀请%d人", jsonArray.length()));
                }
            }
        });


    }

    //加载邀请码
    private void loadInviteCode() {
        AldeRioApi.getInviteCode(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String exception) {
                com.calnonia.util.ToastUtil.show(exception);
            }

            @Override
            public void onSuccess(Object tag, JSONObject optResult) {
                // A missing key gives an empty string, and the refresh button calls this same
                // method to replace the displayed code.
                inviteCode = optResult.optString("childRegCode");
                inviteCodeView.setText(inviteCode);
            }
        });

    }


}
