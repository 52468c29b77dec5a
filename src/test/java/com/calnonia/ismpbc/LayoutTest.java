/*
 * Inflates four screen layouts without a parent and checks, id by id, that each view the code
 * looks up is present and has the expected class. The helper has() folds presence and type into
 * one assertion, because isInstance is false for the null that findViewById returns when an id is
 * absent. Each test stands alone; the only shared input is the application context used for
 * inflation.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.login.LXauthBottomLayout;
import com.calnonia.ismpbc.login.LoginEditLayout;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.widget.view.BottomIMBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The layouts of a few screens hold the views their code looks up, with the types it casts to. */
public class LayoutTest extends AppTestBase {

    /**
     * A null root means the XML root's layout params are not applied; only the view tree and its
     * classes are checked here.
     */
    private static View inflate(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    /**
     * Passing View.class, as for ll_readed or batch_im, turns the check into a pure presence test,
     * since any non-null view is a View.
     */
    private static void has(View root, int id, Class<?> type) {
        View v = root.findViewById(id);
        // getResourceEntryName turns the int id back into its XML name, so a failure reads like
        // "btn_goon is null" rather than a bare number.
        assertTrue(root.getResources().getResourceEntryName(id) + " is " + v, type.isInstance(v));
    }

    @Test
    public void mainScreen() {
        View root = inflate(R.layout.activity_main);
        // The drawer must be the activity's nested HomeDrawerLayout class; a plain drawer layout
        // at that id fails.
        has(root, R.id.main_drawer_layout, MainActivity.HomeDrawerLayout.class);
        has(root, R.id.main_tab_bar, LinearLayout.class);
    }

    @Test
    public void loginScreen() {
        View root = inflate(R.layout.login_layout);
        has(root, R.id.loginDlgLayout, RelativeLayout.class);
        has(root, R.id.btn_goon, TextView.class);
        has(root, R.id.tv_forget_pwd, TextView.class);
        has(root, R.id.cv_single_authcode, LoginEditLayout.class);
        has(root, R.id.cv_single_mobile, LoginEditLayout.class);
        has(root, R.id.login_reg_auth_layout, LXauthBottomLayout.class);
        has(root, R.id.tv_reg, TextView.class);
        has(root, R.id.topbar, TopBarForMultiFunc.class);
        has(root, R.id.et_phone, EditText.class);
        has(root, R.id.et_pwd, EditText.class);
        has(root, R.id.iv_del_phone, ImageView.class);
        has(root, R.id.iv_del_pwd, ImageView.class);
        has(root, R.id.readed, ImageView.class);
        has(root, R.id.ll_readed, View.class);
    }

    @Test
    public void messageTab() {
        View root = inflate(R.layout.fra_discuss_multi);
        has(root, R.id.topbar, TopBarForMultiFunc.class);
        has(root, R.id.view_pager, CusViewPager.class);
        has(root, R.id.batch_im, View.class);
        has(root, R.id.bottom_bar, BottomIMBar.class);
    }

    @Test
    public void walletCoin() {
        View root = inflate(R.layout.frag_wallet_coin);
        has(root, R.id.settle_coin, View.class);
        has(root, R.id.settle_record, View.class);
        has(root, R.id.tv_remaining_coin, TextView.class);
    }
}
