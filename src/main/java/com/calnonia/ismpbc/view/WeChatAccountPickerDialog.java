/*
 * Lets the user pick one WeChat official account from a list and passes the choice to a callback.
 * The nested builder holds the accounts, the listener and the current selection. create() inflates
 * the dialog, binds the list through an inner adapter, and wires the close and submit buttons. The
 * adapter writes the selection into the builder's fields and the submit handler reads it, so the
 * two share that state. setAccounts must be called before create(), since the adapter receives the
 * list only then.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.List;

public class WeChatAccountPickerDialog extends Dialog {
    public WeChatAccountPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class WeChatAccountPickerBuilder {
        private Context context;
        private OnAccountSelectedListener listener;
        private List<WeChatOfficialAccount> wechatAccounts;
        private WeChatAccountAdapter adapter;
        /**
         * Compared by reference in convert, so a row shows as checked only when it holds the same
         * object the user tapped.
         */
        private WeChatOfficialAccount selectedAccount;
        /**
         * The holder currently showing the checked icon. It is updated whenever the selected
         * account's row is bound, so unchecking targets the holder that now shows that account.
         */
        private BaseViewHolder selectedHolder;

        public WeChatAccountPickerBuilder(Context context) {
            this.context = context;
        }

        public WeChatAccountPickerBuilder setAccounts(List<WeChatOfficialAccount> wechatAccounts, OnAccountSelectedListener listener) {
            this.wechatAccounts = wechatAccounts;
            this.listener = listener;

            return this;
        }

        private class WeChatAccountAdapter extends BaseQuickAdapter<WeChatOfficialAccount, BaseViewHolder> {
            private Context context;

            public WeChatAccountAdapter(Context context, @Nullable List<WeChatOfficialAccount> data) {
                super(R.layout.item_wechat_official_account, data);
                this.context = context;
            }

            @Override
            protected void convert(BaseViewHolder holder, WeChatOfficialAccount account) {
                ImageView logo = holder.getView(R.id.logo);
                // Loads the account's logo URL when it is non-empty, with the default icon as
                // placeholder. Otherwise it shows the default icon directly.
                if (StringUtil.isNotEmpty(account.getWxLogo())) {
                    ImageLoader2.getInstance().loadImageWithScaleType(context, logo, account.getWxLogo(), -1,
                            R.drawable.wechat_official_account_icon,
                            ImageView.ScaleType.CENTER_CROP);
                } else {
                    ImageLoader2.getInstance().loadResource(context, logo, R.drawable.wechat_official_account_icon);
                }
                ((TextView) holder.getView(R.id.name)).setText(account.getWxName());
                ((TextView) holder.getView(R.id.account)).setText("微信号： " + account.getWxAccount());
                ((TextView) holder.getView(R.id.desc)).setText(account.getWxDesc());

                View selectLayout = holder.getView(R.id.select_layout);
                ImageView selectIcon = holder.getView(R.id.select);
                // Every bind sets the icon one way or the other, so a recycled holder never keeps
                // a stale check mark.
                if (account == selectedAccount) {
                    selectedHolder = holder;
                    selectIcon.setImageResource(R.drawable.check_agree_on);
                } else {
                    selectIcon.setImageResource(R.drawable.check_agree_off);
                }
                // Single choice is kept by remembering only the holder showing the selected row.
                // Each tap unchecks that one and checks the new row.
                selectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectedHolder is null until a row is tapped or the selected row has
                        // been bound.
                        if (selectedHolder != null) {
                            ((ImageView) selectedHolder.getView(R.id.select)).setImageResource(R.drawable.check_agree_off);
                        }
                        selectedHolder = holder;
                        selectedAccount = account;
                        selectIcon.setImageResource(R.drawable.check_agree_on);
                    }
                });
            }
        }

        public interface OnAccountSelectedListener {
            void onAccountSelected(WeChatOfficialAccount account);
        }

        public WeChatAccountPickerDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final WeChatAccountPickerDialog dialog = new WeChatAccountPickerDialog(context, R.style.transparentFrameWindowStyle);
            View layout = inflater.inflate(R.layout.dialog_wechat_offical_account_list, null);
            // Requested before setContentView, as Android requires. Outside taps also close the
            // dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView titleView = layout.findViewById(R.id.title);
            titleView.setText("请选择想要绑定的微信公众号");
            layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is built on each create(), but selectedAccount lives on the builder. A
            // second create() therefore starts with the earlier choice still selected.
            adapter = new WeChatAccountAdapter(context, wechatAccounts);
            recyclerView.setAdapter(adapter);
            layout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submitting without a selection only shows a toast and keeps the dialog open.
                    if (selectedAccount == null) {
                        ToastUtil.showAltToast("请先选择一个！");
                        return;
                    }

                    // The dialog is dismissed before the listener runs, so the callback runs after
                    // the dialog has closed.
                    dialog.dismiss();
                    listener.onAccountSelected(selectedAccount);
                }
            });

            return dialog;
        }
    }
}
