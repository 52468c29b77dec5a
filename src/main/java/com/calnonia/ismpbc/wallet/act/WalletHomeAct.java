/*
 * Shows the wallet in two tabs, each built from the wallet model and the wallet server
 * configuration. Every onResume clears the old fragments, may query a pending payment order, then
 * starts the wallet and config requests in parallel. A background task waits on CountDownLatch
 * objects until both callbacks have arrived, and only then builds the ViewPager on the main
 * thread. A payment result arrives in two parts: respCode through onActivityResult and the order
 * id through an event-bus Intent. The status query runs only when both are present, and orderLatch
 * makes the wallet reload wait until that query has finished.
 */
package com.calnonia.ismpbc.wallet.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.wallet.ui.WalletBeanFragment;
import app.wallet.ui.WalletCoinFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.WalletApi;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.ismpbc.wallet.model.WalletModel;
import com.calnonia.ismpbc.wallet.model.WalletServerConfig;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import http.RequestListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class WalletHomeAct extends BaseActivity {

    /**
     * Log tag，日志标签
     */
    private static final String TAG     = "WalletHomeAct";

    private Topbar              topbar;
    private SlidingTabLayout    tabLayout;
    private ViewPager           viewPager;
    /**
     * Tab titles in display order; they must line up with the two fragments that setupViewPager
     * adds.
     */
    private String[]            tabTitles = {"\u8054\u516e\u8c46", "\u8054\u516e\u5e01"};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private RelativeLayout      tipLayout;

    private WalletModel walletModel;
    private WalletServerConfig  walletServerConfig;

    /**
     * walletLatch gets a count of 2 on each resume, one for each request, and every callback path
     * counts it down. orderLatch gets a count of 1 only when a payment check starts. Once it has
     * been counted down, later awaits on it return immediately.
     */
    private CountDownLatch      walletLatch      = null;
    private CountDownLatch      orderLatch       = null;
    /**
     * Set by either onFailure and reset on each resume. WalletLoadTask reads it only after
     * walletLatch reaches zero, so both requests have reported by then.
     */
    private boolean             loadFailed       = false;
    /**
     * 保存支付返回码
     */
    private String              payRespCode      = null;
    /**
     * 保存支付订单号
     */
    private static String       pendingOrderId   = null;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet;
    }

    @Override
    public void afterContentSet() {
        // Registers for onEventMainThread; the matching unregister happens in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View rootView) {
        topbar = (Topbar) findView(R.id.topbar);
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setTitle("\u94b1\u5305");
        topbar.setButtonImages(0, 0, 0);
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View view) {
                // 右边按钮
                startActivity(new Intent(self, WalletPaySettingAct.class));

            }

            @Override
            public void onLeftClick(View view) {
                self.finish();
            }

            @Override
            public void onCenterClick(View view) {
                // 中间区域

            }
        });

    }

    /**
     * Both tab fragments receive the same model pair as Serializable arguments. Either model may
     * be null if its request returned not-ok or its parse threw an exception.
     */
    private Fragment createFirstTabFragment() {
        Fragment fragment = new WalletBeanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("walletModel", walletModel);
        bundle.putSerializable("walletServerConfig", walletServerConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment createSecondTabFragment() {
        Fragment fragment = new WalletCoinFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("walletModel", walletModel);
        bundle.putSerializable("walletServerConfig", walletServerConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupViewPager() {

        // The settings button is shown only for status 1. The placeholder model that fetchWallet
        // builds for server code "-1" has status -1, so it hides the button.
        if (walletModel != null && walletModel.getStatus() == 1) {
            topbar.setButtonsVisible(true, false, true);
            topbar.setButtonText("设置", 4);
        } else {
            topbar.setButtonsVisible(true, false, false);

        }

        // Clearing first keeps the list at exactly two fragments, even though this runs after
        // every successful reload.
        fragments.clear();
        Fragment firstTab = createFirstTabFragment();
        fragments.add(firstTab);
        Fragment secondTab = createSecondTabFragment();
        fragments.add(secondTab);

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(fragmentListAdapter);
        // Uses integer division of the screen width in dp. If px2dp yields 360, each tab is 180
        // wide and the indicator is 90.
        tabLayout.setTabWidth((ScreenUtil.px2dp(self, ScreenUtil.getScreenWidth(self))) / 2);
        tabLayout.setIndicatorWidth((ScreenUtil.px2dp(self, ScreenUtil.getScreenWidth(self))) / 4);
        tabLayout.setDividerColor(Color.parseColor("#DBDBDB"));
        tabLayout.setDividerWidth(2.0f);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                tabLayout.setCurrentTab(index);
            }
        });
        // currentTab is only initialized to 0 in this class, so the first tab is selected after
        // each rebuild.
        viewPager.setCurrentItem(currentTab);

    }

    private int currentTab = 0;

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this code carry respCode. Android delivers onActivityResult before
        // onResume, so the stored code is already available when onResume checks for a pending
        // payment.
        if (resultCode == 4128) {
            Bundle extras = data.getExtras();
            String respCode = extras.getString("respCode");
            String respMessage = extras.getString("respMessage");
            payRespCode = respCode;
            ToastUtil.log(TAG, "respCode\uff1a" + respCode + ";respMessage:" + respMessage);
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        // pendingOrderId is static, so an order id received here is still there for a later
        // instance of this activity within the same process.
        if ("com.calnonia.ismpbc.wallet.payment.orderid".equals(intent.getAction())) {
            pendingOrderId = intent.getStringExtra("orderId");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLoading();
        popAllFragments();

        // The query needs both the payment response and the order id. payRespCode is cleared here
        // and pendingOrderId inside PayStatusTask, so a later resume does not query the same order
        // again.
        if (!TextUtils.isEmpty(payRespCode) && StringUtil.isNotEmpty(pendingOrderId)) {
            // The latch is created before either task starts, so WalletLoadTask blocks until the
            // status query has completed.
            orderLatch = new CountDownLatch(1);
            new PayStatusTask().execute();
            payRespCode = null;
        }
        // A fresh latch for each load, with count 2 matching the two requests started in
        // WalletLoadTask.
        walletLatch = new CountDownLatch(2);
        loadFailed = false;
        new WalletLoadTask().execute();
    }

    /**
     * 清空回退栈，并移除已添加的 Fragment
     */
    public void popAllFragments() {

        // The number of entries is read once, and popBackStack is called that many times.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStack();
            }
        }
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            // Removes every fragment currently held by the manager, so setupViewPager starts from
            // new fragments after each resume.
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(i);
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }

        }

    }

    /**
     * Runs in the background in a fixed order: wait for any order query, start both requests, wait
     * for both callbacks, then return loadFailed. An interruption is only logged, and the task
     * carries on.
     */
    private class WalletLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (orderLatch != null) {
                    orderLatch.await();
                }
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            fetchWallet();
            fetchWalletConfig();
            try {
                walletLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return loadFailed;
        }

        @Override
        protected void onPostExecute(Boolean failed) {
            // Runs on the main thread. The tip is visible whenever walletModel is null. A failed
            // network request shows a toast and skips building the pager, so the previous tabs
            // remain.
            stopLoading();
            updateTipVisibility();
            if (failed) {
                showToast(getString(R.string.net_error));
            } else {
                setupViewPager();
            }
        }
    }

    private void updateTipVisibility() {
        if (walletModel != null) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Success paths: if ok is true, the model comes from data.wallet. If the code is "-1", a
     * placeholder with status -1 and the server msg is built. Any other response shows a toast and
     * leaves walletModel unchanged. The finally block counts the latch down even when parsing
     * throws, so the awaiting task is always released.
     */
    private void fetchWallet() {
        WalletApi.getWallet(new RequestListener() {

            @Override
            public void onSuccess(Object tag, String resultData) {
                try {
                    JSONObject result = new JSONObject(resultData);
                    boolean ok = result.optBoolean("ok");
                    String msg = result.optString("msg");
                    String code = result.optString("code");
                    if (ok) {
                        JSONObject data = result.optJSONObject("data");
                        JSONObject walletJsonObject = data.optJSONObject("wallet");
                        walletModel = new WalletModel(walletJsonObject);
                    } else if (code.equals("-1")) {
                        walletModel = new WalletModel();
                        walletModel.setStatus(-1);
                        walletModel.setMsg(msg);
                    } else {
                        showToast(getString(R.string.wallet_error));
                    }
                } catch (Exception e) {
                } finally {
                    walletLatch.countDown();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                // The flag is set before countDown, so the latch guarantees the waiting task sees
                // true once await returns.
                loadFailed = true;
                walletLatch.countDown();
            }
        });
    }

    /**
     * Follows the same latch pattern as fetchWallet, but has no special branch for code "-1".
     */
    private void fetchWalletConfig() {
        WalletApi.getConfiguration(new RequestListener() {
            @Override
            public void onSuccess(Object tag, String resultData) {
                try {
                    JSONObject result = new JSONObject(resultData);
                    boolean ok = result.optBoolean("ok");
                    String msg = result.optString("msg");
                    String code = result.optString("code");
                    if (ok) {
                        JSONObject data = result.optJSONObject("data");
                        JSONObject configJsonObject = data.optJSONObject("config");
                        walletServerConfig = new WalletServerConfig(configJsonObject);
                    } else {
                        showToast(getString(R.string.wallet_error));
                    }
                } catch (Exception e) {
                } finally {
                    walletLatch.countDown();
                }

            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                loadFailed = true;
                walletLatch.countDown();
            }
        });
    }

    /**
     * queryPayStatus returns its result directly, so the query runs on this background thread. The
     * order id is cleared and orderLatch released before the result is returned.
     */
    private class PayStatusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String status = queryPayStatus(pendingOrderId);
            /**
             * 查询订单后，清空ID
             */
            pendingOrderId = null;
            orderLatch.countDown();
            return status;
        }

        @Override
        protected void onPostExecute(String result) {

            // Status "1" shows nothing, "2" shows a success dialog, "-1" a failure dialog, and
            // "statusFail" an error toast. A null result, from a parse error or an unknown status,
            // shows nothing.
            if ("1".equals(result)) {
                return;
            } else if ("2".equals(result)) {
                WalletPrefs.showMessageDialog(self, "", "\u652f\u4ed8\u6210\u529f!", "\u786e\u8ba4");
            } else if ("-1".equals(result)) {
                WalletPrefs.showMessageDialog(self, "", "\u652f\u4ed8\u5931\u8d25!", "\u786e\u8ba4");
            } else if ("statusFail".equals(result)) {
                showToast(getString(R.string.wallet_error));
            }
        }

    }

    private String queryPayStatus(String orderId) {
        String resultData = WalletApi.queryCharge(orderId);
        return parseOrderStatus(resultData);
    }

    /**
     * 解析订单状态，2 支付成功，-1 支付失败
     */
    private String parseOrderStatus(String resultData) {

        // Maps the response to a string. If ok is true, only statuses 1, 2 and -1 produce a value;
        // for example {"ok":true,"data":{"status":2}} gives "2". If ok is false, it returns
        // "statusFail". Any other status, or any exception, returns null.
        try {
            JSONObject result = new JSONObject(resultData);
            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");
            String code = result.optString("code");

            if (ok) {
                JSONObject data = result.optJSONObject("data");
                JSONObject wallet = data.optJSONObject("wallet");
                String orderId = data.optString("orderId");
                int status = data.optInt("status");
                if (status == 1) {
                    return "1";
                } else if (status == 2) {
                    return "2";
                } else if (status == -1) {
                    return "-1";
                }
            } else {
                return "statusFail";
            }
        } catch (Exception e) {
        }
        return null;
    }

}
