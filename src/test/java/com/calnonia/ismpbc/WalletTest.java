package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnonia.ismpbc.wallet.act.WalletActiveSetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletHomeAct;
import com.calnonia.ismpbc.wallet.act.WalletTransactionAct;
import com.calnonia.util.CacheKeyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.wallet.ui.BeanRechargeFragment;
import app.wallet.ui.WalletActivateFragment;

/** J54 wallet, J55 equity wallet. */
public class WalletTest extends AppTestBase {

    private static final String PWD = "abc12345";

    private static long loggedIn(String name) {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, PWD, name);
        loginToMain(mobile, PWD);
        return aid;
    }

    /** The child fragment of the wallet's bean tab that is showing. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shownChild(FragmentActivity act, Class<T> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c) && !c.isHidden() && c.getView() != null) {
                    return (T) c;
                }
            }
        }
        return null;
    }

    /** The texts of the dialog shown last. */
    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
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
        backend.activateWallet(aid, CacheKeyUtil.encode("123456"));
        WalletHomeAct home = Robolectric.buildActivity(WalletHomeAct.class).setup().get();
        assertTrue("recharge shown", waitUntil(() -> shownChild(home, BeanRechargeFragment.class) != null));
        View page = shownChild(home, BeanRechargeFragment.class).getView();
        GridView gears = page.findViewById(R.id.gv_variousRechargeAmount);
        assertEquals(3, gears.getAdapter().getCount());
        gears.performItemClick(gears.getAdapter().getView(1, null, gears), 1, 1);
        page.findViewById(R.id.layout_confirm).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.rl_payment_alipay).performClick();
        pay.findViewById(R.id.confirm_payment).performClick();
        assertTrue("order made", waitUntil(() -> backend.walletOrders(aid).size() == 1));
        Map<String, Object> order = backend.walletOrders(aid).get(0);
        assertEquals(30L, order.get("amount"));
        assertEquals("alipay", order.get("channel"));
        assertEquals(1, order.get("status"));

        page.findViewById(R.id.transactions).performClick();
        WalletTransactionAct bills = startNext(WalletTransactionAct.class);
        RecyclerView list = bills.findViewById(R.id.recyclerView_publish);
        assertTrue("bill listed", waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void activatesTheWalletWithAPayPassword() {
        long aid = loggedIn("Payer");
        WalletHomeAct home = Robolectric.buildActivity(WalletHomeAct.class).setup().get();
        assertTrue("activation shown", waitUntil(() -> shownChild(home, WalletActivateFragment.class) != null));
        shownChild(home, WalletActivateFragment.class).getView().findViewById(R.id.rl_acitive).performClick();
        WalletActiveSetPayPwdAct set = startNext(WalletActiveSetPayPwdAct.class);
        ((EditText) set.findViewById(R.id.lel_payPwd)).setText("123456");
        ((EditText) set.findViewById(R.id.lel_confirmPayPwd)).setText("123456");
        set.findViewById(R.id.rl_submit).performClick();
        assertTrue("activated", waitUntil(() -> backend.walletActive(aid)));
    }
}
