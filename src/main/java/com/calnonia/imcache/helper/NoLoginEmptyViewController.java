/*
 * Swaps a tab's content for a login prompt built in code, or back again, according to the loggedIn
 * flag the caller passes. bindView does the work, and the other public methods all funnel into it;
 * showNoLoginView and showView use the list's parent as root and force the logged-out case. The
 * placeholder is found again by its tag, so repeated calls add at most one per root. One lazily
 * created instance is shared by every caller.
 */
package com.calnonia.imcache.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.login.PreLogin;

/**
 * The "log in to see this" placeholder of the tabs that need an account. When logged out the
 * tab's content is hidden and the placeholder, whose button opens the login, is shown in its
 * place; when logged in the content comes back.
 */
public class NoLoginEmptyViewController {

    /**
     * Each constant carries the tip text shown above the login button.
     */
    public enum ViewTypeEnum {
        TAB_RMSG_LIST("登录后查看动态"),
        TAB_CHANNEL_LIST("登录后查看频道"),
        TAB_COLLECT("登录后查看收藏"),
        TAB_NOTIFICATION("登录后查看通知");

        private final String tip;

        ViewTypeEnum(String tip) {
            this.tip = tip;
        }

        public String getTip() {
            return tip;
        }
    }

    /**
     * Set on the placeholder in createView and looked up in bindView, so a later call can find an
     * existing placeholder to skip or remove.
     */
    private static final String TAG = "no_login_empty_view";
    private static NoLoginEmptyViewController instance;

    /**
     * Synchronized, so two threads calling at the same time cannot each create their own instance.
     */
    public static synchronized NoLoginEmptyViewController getInstance() {
        if (instance == null) {
            instance = new NoLoginEmptyViewController();
        }
        return instance;
    }

    /** Shows content when logged in, else the placeholder in root instead of content. */
    public void bindView(Context context, ViewTypeEnum type, ViewGroup root, View content, boolean loggedIn) {
        // With no root there is nowhere to find or add the placeholder, so nothing changes,
        // including content's visibility.
        if (root == null) {
            return;
        }
        View placeholder = root.findViewWithTag(TAG);
        if (loggedIn) {
            if (placeholder != null) {
                root.removeView(placeholder);
            }
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        // Skipping when a placeholder already exists keeps repeated logged-out calls from stacking
        // copies; the new one matches root's width and height.
        if (placeholder == null) {
            root.addView(createView(context, type),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void bindLoginState(Context context, ViewTypeEnum type, ViewGroup root, View content, boolean loggedIn) {
        bindView(context, type, root, content, loggedIn);
    }

    /** Puts the placeholder where the list is (the list's parent takes it). */
    public void showNoLoginView(Context context, ViewTypeEnum type, View list) {
        // A list that is not attached, or whose parent is not a ViewGroup, gets no placeholder and
        // stays visible.
        if (list != null && list.getParent() instanceof ViewGroup) {
            bindView(context, type, (ViewGroup) list.getParent(), list, false);
        }
    }

    public void showView(Context context, ViewTypeEnum type, View list) {
        showNoLoginView(context, type, list);
    }

    private View createView(final Context context, ViewTypeEnum type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setTag(TAG);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the placeholder stop here and do not reach the views beneath
        // it.
        layout.setClickable(true);
        TextView tip = new TextView(context);
        tip.setText(type.getTip());
        tip.setTextColor(Color.GRAY);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(tip);
        TextView login = new TextView(context);
        login.setText("登录");
        login.setTextColor(Color.parseColor("#FF6A70F8"));
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 12 dp to pixels, e.g. 36 px at density 3.0, truncated to int.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        login.setPadding(pad, pad, pad, pad);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreLogin.class);
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context; an Activity context starts the login without it.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        layout.addView(login);
        return layout;
    }
}
