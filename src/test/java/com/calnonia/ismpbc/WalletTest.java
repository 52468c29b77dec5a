/*
 * Walks the wallet and equity-wallet screens end to end. The flows covered are recharging beans,
 * paying a fans-friend request with the pay password, activating the wallet, the equity pages and
 * activation form, and changing or verifying the pay password. Each test logs a user in and seeds
 * the test backend through activateWallet, addPaidCharge or registerAccount. It then drives the
 * real activities and dialogs through Robolectric, follows each screen to the next with startNext
 * and polls conditions with waitUntil. Results are read back from the UI (dialog texts gathered by
 * dialogText, toasts, list rows) and from what the backend records: orders, sign-ins and the
 * stored pay password. Pay passwords given to or read from the backend are in CacheKeyUtil.encode
 * form.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.equity.EquityActivateAct;
import com.calnonia.ismpbc.equity.EquityHomeAct;
import com.calnonia.ismpbc.equity.EquityRewardsAct;
import com.calnonia.ismpbc.equity.EquityShowKeysAct;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.ismpbc.wallet.WalletNavigator;
import com.calnonia.ismpbc.wallet.WalletPrefs;
import com.calnonia.ismpbc.wallet.act.ApplyFansFriendAct;
import com.calnonia.ismpbc.wallet.act.SetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.VerifyPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletActiveSetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletHomeAct;
import com.calnonia.ismpbc.wallet.act.WalletModifyPaymentPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletPaySettingAct;
import com.calnonia.ismpbc.wallet.act.WalletSetPasswordAct;
import com.calnonia.ismpbc.wallet.act.WalletTransactionAct;
import com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.util.CacheKeyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.wallet.ui.BeanRechargeFragment;
import app.wallet.ui.WalletActivateFragment;
import app.wallet.ui.WalletCoinFragment;

/** Wallet and equity wallet. */
public class WalletTest extends AppTestBase {

    private static final String PWD = "abc12345";

    /** The child fragment of the wallet's bean tab that is showing. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shownChild(FragmentActivity act, Class<T> type) {
        // The search goes only one level down, into the child managers of top-level fragments. A
        // child counts when it has the right type, is not hidden and has a view, so a fragment
        // that is added but not yet created is skipped.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c) && !c.isHidden() && c.getView() != null) {
                    return (T) c;
                }
            }
        }
        // null means no such child is showing yet, and the callers keep polling until it is not
        // null.
        return null;
    }

    /** The texts of the dialog shown last. */
    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        // The whole view tree of the latest dialog is read, so a message split across several
        // TextViews is still matched by contains; if no dialog has been shown, getLatestDialog is
        // null and this throws NullPointerException.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Buttons and EditTexts extend TextView, so their texts are gathered too, each followed by
        // a newline.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void rechargeStaysUnpaidAndShowsInTheBills() {
        long aid = loggedIn("Buyer");
        // The wallet is made active with the encoded password 123456 before the screen opens, so
        // the recharge page is shown instead of activation.
        backend.activateWallet(aid, CacheKeyUtil.encode("123456"));
        WalletHomeAct home = Robolectric.buildActivity(WalletHomeAct.class).setup().get();
        assertTrue("recharge shown", waitUntil(() -> shownChild(home, BeanRechargeFragment.class) != null));
        View page = shownChild(home, BeanRechargeFragment.class).getView();
        GridView gears = page.findViewById(R.id.gv_variousRechargeAmount);
        assertEquals(3, gears.getAdapter().getCount());
        // performItemClick gets the adapter's own view for position 1 and id 1, the same arguments
        // a real tap on the second amount would deliver.
        gears.performItemClick(gears.getAdapter().getView(1, null, gears), 1, 1);
        page.findViewById(R.id.layout_confirm).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // Alipay is picked in the payment dialog before confirming, and the order's channel must
        // be alipay.
        pay.findViewById(R.id.rl_payment_alipay).performClick();
        pay.findViewById(R.id.confirm_payment).performClick();
        assertTrue("order made", waitUntil(() -> backend.walletOrders(aid).size() == 1));
        Map<String, Object> order = backend.walletOrders(aid).get(0);
        // The second amount is 30, so the order must record 30.
        assertEquals(30L, order.get("amount"));
        assertEquals("alipay", order.get("channel"));
        assertEquals(1, order.get("status"));

        page.findViewById(R.id.transactions).performClick();
        WalletTransactionAct bills = startNext(WalletTransactionAct.class);
        RecyclerView list = bills.findViewById(R.id.recyclerView_publish);
        assertTrue("bill listed", waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        // findViewHolderForAdapterPosition returns null until the list has been laid out, so the
        // list is measured and laid out by hand; 1080 by 2000 gives room for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        View bill = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("充值(未支付)", ((TextView) bill.findViewById(R.id.subject)).getText().toString());
        // shown as the recharge page shows the amount, at a readable time
        assertEquals("+30豆", ((TextView) bill.findViewById(R.id.price)).getText().toString());
        assertTrue(((TextView) bill.findViewById(R.id.createtime)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // The coin tab: coins can't be settled yet.
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling the main looper runs the page change, so the coin fragment exists before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View coins = null;
        // Only top-level fragments are searched; if WalletCoinFragment is not among them, coins
        // stays null and the click below throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WalletCoinFragment) {
                coins = f.getView();
            }
        }
        coins.findViewById(R.id.settle_coin).performClick();
        // Settling answers with a dialog rather than a new screen, and the test looks for the
        // 暂未开通! text in it.
        assertTrue(dialogText().contains("暂未开通!"));
    }

    /** Applying to be a fans friend of a contact whose friendship costs 0.3 yuan (30 beans). */
    private static ApplyFansFriendAct applyFansFriend() {
        CloudContact star = new CloudContact();
        star.setName("Star");
        star.setPrice("0.3");
        star.setDay("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyFansFriendAct.class)
                .putExtra("cloudContact", star);
        ApplyFansFriendAct act = Robolectric.buildActivity(ApplyFansFriendAct.class, intent).setup().get();
        EditText remark = act.findViewById(R.id.remark);
        // A filled remark field is the sign that the wallet data has arrived, so confirm is
        // clicked only after that.
        assertTrue("wallet loaded", waitUntil(() -> remark.getText().length() > 0));
        act.findViewById(R.id.confirm_payment).performClick();
        return act;
    }

    private static void clickText(Dialog dialog, String text) {
        // When the found view is not clickable and has a View parent, the parent gets the click
        // instead, which covers a label whose listener is on its container.
        View v = findText(dialog.getWindow().getDecorView(), text);
        (v.isClickable() || !(v.getParent() instanceof View) ? v : (View) v.getParent()).performClick();
    }

    @Test
    public void payingChecksThePayPassword() {
        long aid = loggedIn("Fan");
        backend.activateWallet(aid, CacheKeyUtil.encode("123456"));
        // The paid charge gives the wallet a balance before paying; the activation test seeds none
        // and is offered a top-up instead.
        backend.addPaidCharge(aid, 100);
        ApplyFansFriendAct act = applyFansFriend();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        PayPsdInputView box = ShadowDialog.getLatestDialog().findViewById(R.id.psdView);
        // The box checks as soon as six digits are set, with no submit click; 654321 differs from
        // the active 123456, so the error dialog shows and the activity stays open.
        box.setText("654321");
        assertTrue(dialogText().contains("支付密码错误，请重试"));
        assertFalse(act.isFinishing());

        // Retrying shows a new password box, so the latest dialog and its psdView are looked up
        // again rather than reusing box.
        clickText(ShadowDialog.getLatestDialog(), "重试");
        ((PayPsdInputView) ShadowDialog.getLatestDialog().findViewById(R.id.psdView)).setText("123456");
        // The right password completes the payment, and the activity finishes with RESULT_OK for
        // its caller.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void activatesTheWalletWithAPayPassword() {
        long aid = loggedIn("Payer");
        // No activateWallet call is made here, so the payment dialog offers the topup view; its
        // own text is read and passed to clickText to reach the wallet home.
        applyFansFriend();
        clickText(ShadowDialog.getLatestDialog(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.topup)).getText().toString());
        WalletHomeAct home = startNext(WalletHomeAct.class);
        // An inactive wallet shows the activation child instead of the recharge one.
        assertTrue("activation shown", waitUntil(() -> shownChild(home, WalletActivateFragment.class) != null));
        shownChild(home, WalletActivateFragment.class).getView().findViewById(R.id.rl_acitive).performClick();
        WalletActiveSetPayPwdAct set = startNext(WalletActiveSetPayPwdAct.class);
        ((EditText) set.findViewById(R.id.lel_payPwd)).setText("123456");
        ((EditText) set.findViewById(R.id.lel_confirmPayPwd)).setText("123456");
        set.findViewById(R.id.rl_submit).performClick();
        // Both fields get the same six digits, and success is judged from the backend's state, not
        // from the screen.
        assertTrue("activated", waitUntil(() -> backend.walletActive(aid)));
    }

    @Test
    public void equityWalletSignsInShowsItsPagesAndChecksActivation() {
        long aid = loggedIn("Holder");
        EquityHomeAct home = Robolectric.buildActivity(EquityHomeAct.class).setup().get();
        // The header shows the logged-in name right after setup, with no waiting.
        assertEquals("Holder", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        home.findViewById(R.id.tv_sign_in).performClick();
        // A single tap must record exactly one sign-in for this account.
        assertTrue("signed in", waitUntil(() -> backend.equitySignIns(aid) == 1));
        home.findViewById(R.id.ll_jiangli).performClick();
        EquityRewardsAct rewards = startNext(EquityRewardsAct.class);
        assertEquals(10, ((RecyclerView) rewards.findViewById(R.id.rlv_view)).getAdapter().getItemCount());
        home.findViewById(R.id.view_header).performClick();
        EquityShowKeysAct keys = startNext(EquityShowKeysAct.class);
        ((Topbar) keys.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // The top bar button on the keys page opens the equity bill list.
        com.calnonia.ismpbc.equity.BillListAct bills = startNext(com.calnonia.ismpbc.equity.BillListAct.class);
        // The header and footer views that the pull-to-refresh list adds are subtracted from the
        // adapter count, leaving 20 bill rows.
        assertEquals(20, ((PullToRefreshListView) bills.findViewById(R.id.list)).getRefreshableView().getAdapter().getCount()
                - ((PullToRefreshListView) bills.findViewById(R.id.list)).getRefreshableView().getHeaderViewsCount()
                - ((PullToRefreshListView) bills.findViewById(R.id.list)).getRefreshableView().getFooterViewsCount());

        home.findViewById(R.id.tv_activie).performClick();
        EquityActivateAct activate = startNext(EquityActivateAct.class);
        ((LoginEditLayout) activate.findViewById(R.id.cv_single_mobile)).getEditText().setText("abc12345");
        ((LoginEditLayout) activate.findViewById(R.id.cv_single_authcode)).getEditText().setText("abc12346");
        // The form checks its fields in order: first the two entries must match, then the
        // agreement box must be ticked. Only when both checks pass does the activity finish.
        activate.findViewById(R.id.regGoon).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((LoginEditLayout) activate.findViewById(R.id.cv_single_authcode)).getEditText().setText("abc12345");
        activate.findViewById(R.id.regGoon).performClick();
        assertEquals("未同意用户协议", ShadowToast.getTextOfLatestToast());
        activate.findViewById(R.id.cb_agree).performClick();
        activate.findViewById(R.id.regGoon).performClick();
        assertTrue(activate.isFinishing());
    }

    @Test
    public void changesThePayPasswordAfterCheckingTheOldOne() {
        long aid = loggedIn("Saver");
        backend.activateWallet(aid, CacheKeyUtil.encode("123456"));
        WalletHomeAct home = Robolectric.buildActivity(WalletHomeAct.class).setup().get();
        assertTrue(waitUntil(() -> shownChild(home, BeanRechargeFragment.class) != null));
        ((Topbar) home.findViewById(R.id.topbar)).getRightArea(4).performClick();
        WalletPaySettingAct settings = startNext(WalletPaySettingAct.class);
        settings.findViewById(R.id.ll_change_pay_password).performClick();
        WalletModifyPaymentPwdAct check = startNext(WalletModifyPaymentPwdAct.class);
        PayPsdInputView old = check.findViewById(R.id.psdView);
        // Until the wallet is loaded the box compares with nothing; a wrong entry then shows the error.
        assertTrue("refused", waitUntil(() -> {
            // Filling and clearing the box on alternate polls makes each fill a new complete
            // entry, so the check runs again every other poll until it is refused.
            old.setText(old.length() == 0 ? "000000" : "");
            return ShadowDialog.getLatestDialog() != null && dialogText().contains("支付密码错误，请重试");
        }));
        // Once the old password is right, this screen finishes and hands over to setting the new
        // one.
        old.setText("123456");
        assertTrue(check.isFinishing());
        WalletSetPasswordAct set = startNext(WalletSetPasswordAct.class);
        ((EditText) set.findViewById(R.id.lel_payPwd)).setText("654321");
        ((EditText) set.findViewById(R.id.lel_confirmPayPwd)).setText("654321");
        set.findViewById(R.id.rl_submit).performClick();
        // The backend stores the new password in the same encoded form that activateWallet
        // received, so the encoded value is what gets compared.
        assertTrue("changed", waitUntil(() -> CacheKeyUtil.encode("654321").equals(backend.payPasswordOf(aid))));
    }

    @Test
    public void verifiesTheSavedPayPasswordBeforeChangingIt() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Keeper");
        MainActivity main = loginToMain(mobile, "abc12345");
        // The pay password is saved only in WalletPrefs, with no activateWallet call, so the check
        // runs against the locally saved value.
        WalletPrefs.setDealPwd(main, "654321");
        WalletNavigator.openVerifyPayPwd(main, 1);
        VerifyPayPwdAct verify = startNext(VerifyPayPwdAct.class);
        PayPsdInputView box = verify.findViewById(R.id.psdView);
        box.setText("123456");
        // On this screen, a wrong entry gives only a toast, unlike the error dialog of the other
        // screens, and the screen stays open.
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        box.setText("654321");
        assertTrue(verify.isFinishing());
        // A correct entry is expected to lead on to SetPayPwdAct.
        startNext(SetPayPwdAct.class);
    }
}
