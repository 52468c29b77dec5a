/*
 * Lists, page by page, the AldeRioInfo entries returned for one WeChatOfficialAccount passed in
 * the intent, under a header that describes that account. readIntentArgs closes the screen when no
 * account arrives. bindViews sets up the back button, the refresh layout and an adapter that
 * shares the items list, draws the header and requests the first page. Each request goes through
 * loadAccounts: onSuccess parses the response into one page of items and records the total on
 * first pages, and onResponse lets the refresh layout apply that page, which replaces or extends
 * items and updates the header count.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class WxgzhSubscribedListAct extends BaseActivity {
    private TopBarForMultiFunc topBar;
    private CusCanRefreshLayout refreshLayout;
    private SubscribeAdapter adapter;

    private ArrayList<AldeRioInfo> items = new ArrayList<>();
    private WeChatOfficialAccount account;
    private View headerView;
    private TextView descView;
    /**
     * Total taken from the first page's "n" value; -1 means not yet known and keeps the header
     * count hidden.
     */
    private int totalCount = -1;

    private void loadAccounts(final String nextId) {
        // A first-page request asks for at least as many items as are already shown, so a refresh
        // after 45 loaded items asks for 45 and the list keeps its length; later pages ask for 20.
        int expectCount;
        if (TextUtils.isEmpty(nextId)) {
            expectCount = Math.max(20, items.size());
        } else {
            expectCount = 20;
        }
        AldeRioApi.getWxgzhSubscribedList(account.getId(), nextId, expectCount, new RoomApi.MainThreadParsingCallback() {

            @Override
            public void onFailure(Object actionScene, String message) {
                ToastUtil.showMessage(message);
                WxgzhSubscribedListAct.this.refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object actionTag, JSONObject data) {
                if (TextUtils.isEmpty(nextId)) {
                    // optInt gives 0 when "n" is missing, so the header would then show a count of
                    // 0.
                    totalCount = data.optInt("n");
                }
                JSONArray array = JsonUtil.getValue(data, "list", JSONArray.class);
                ArrayList<AldeRioInfo> loadItems = new ArrayList<>();
                if (null != array && array.length() > 0) {
                    // Entries that fail to parse are skipped, so a page may hold fewer items than
                    // the array.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject o = array.getJSONObject(i);
                            AldeRioInfo info = new AldeRioInfo(o);
                            loadItems.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return loadItems;
            }

            @Override
            public void onResponse(Object actionTag, final Object method_rtn) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {

                    // Applies the loaded page and returns its item count
                    @Override
                    public int getItemCount() {
                        // items changes only inside this provider: a first-page result replaces
                        // the current list, and a next-page result is appended.
                        ArrayList<AldeRioInfo> loadItems = (ArrayList<AldeRioInfo>) method_rtn;
                        if (StringUtils.isEmpty(nextId) && items.size() > 0) {
                            items.clear();
                        }
                        items.addAll(loadItems);
                        fillHeader();
                        // Returns only this page's count, such as 20 for a full next page, not the
                        // list's total.
                        return loadItems.size();
                    }
                });
            }
        });
    }

    /**
     * The header is inflated and added to the adapter only once; later calls only refresh the
     * count line.
     */
    private void fillHeader() {
        if (null == headerView) {
            headerView = LayoutInflater.from(self).inflate(R.layout.header_wxgzh_subscribed_list, null);
            adapter.addHeaderView(headerView);
            descView = headerView.findViewById(R.id.subscribe_desc);
            ImageView logoView = headerView.findViewById(R.id.logo);
            if (StringUtils.isNotEmpty(account.getWxLogo())) {
                ImageLoader2.getInstance().displayImage(self, logoView, account.getWxLogo(), -1, R.drawable.wechat_official_account_icon, ImageView.ScaleType.CENTER_CROP);
            } else {
                ImageLoader2.getInstance().displayImageRes(self, logoView, R.drawable.wechat_official_account_icon);
            }
            TextView nameView = headerView.findViewById(R.id.name);
            nameView.setText(account.getWxName());
            TextView accountView = headerView.findViewById(R.id.account);
            accountView.setText("微信号： " + account.getWxAccount());
            // This local descView is the account description view (desc) and shadows the field,
            // which holds the subscribe_desc count line.
            TextView descView = headerView.findViewById(R.id.desc);
            descView.setText(account.getWxDesc());
        }
        if (totalCount < 0) {
            // INVISIBLE keeps the line's space, so the header height does not change when the
            // count arrives.
            descView.setVisibility(View.INVISIBLE);
        } else {
            descView.setVisibility(View.VISIBLE);
            // For example, totalCount 12 gives "共12个订阅号收录了“…”" with the account's name inside the
            // quotes.
            String desc = String.format("共%d个订阅号收录了“%s”", totalCount, account.getWxName());
            descView.setText(desc);
        }
    }

    @Override
    protected void bindViews(View root) {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onButtonClick(int buttonType) {
                // Only button type 99 closes the screen; the other callbacks do nothing.
                if (buttonType == 99) {
                    finish();
                }
            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onTitleClick(int keyCode) {

            }
        });

        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {

            // Reloads from the first page
            @Override
            public void onRefresh() {
                loadAccounts(null);
            }

            // Loads the next page
            @Override
            public void onLoadMore() {
                // The next-page key is built by IdListJoiner from all items already loaded.
                loadAccounts(IdListJoiner.joinIds(items));
            }
        });
        adapter = new SubscribeAdapter(items);
        // Lets the header stay visible together with the adapter's empty view.
        adapter.setHeaderAndEmpty(true);
        refreshLayout.setAdapter(adapter);
        // Drawn before the first load so the account header shows at once, with the count hidden
        // because totalCount is still -1.
        fillHeader();
        loadAccounts(null);
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (null != extras) {
            account = (WeChatOfficialAccount) extras.getSerializable("BUNDLE_WXGZH");
        }
        // Closes the screen when the bundle is missing or holds no account, since both the header
        // and every load read account.
        if (null == account) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wxgzh_subscribed_list;
    }

    /**
     * Binds each item to a CusSubscribeAccountInfoView inflated from item_subscribe_account.
     */
    private class SubscribeAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public SubscribeAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_subscribe_account, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            CusSubscribeAccountInfoView view = helper.getView(R.id.subscribe_account_view);
            view.bind(item, true, null);
        }
    }
}
