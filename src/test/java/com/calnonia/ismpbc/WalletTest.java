package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calnonia.ismpbc.wallet.act.WalletActiveSetPayPwdAct;
import com.calnonia.ismpbc.wallet.act.WalletHomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;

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
