/*
 * Builds a title-less payment confirmation dialog through a fluent builder whose setters only
 * store values until create() reads them. create() inflates the layout, hides each text line whose
 * string is empty and fills the others, then wires the buttons. When confirming is allowed, the
 * confirm area calls the optional listener and dismisses. Otherwise it gets a greyed background
 * and no click handler, and a top-up link is shown instead; that link dismisses the dialog and
 * opens the wallet home activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.wallet.act.WalletHomeAct;
import com.calnonia.util.StringUtil;

public class FansPaymentDialog extends Dialog
{
	public FansPaymentDialog(Context context)
	{
		super(context);
	}
	
	public static class FansPaymentBuilder
	{
		private Context context;
		private FansConfirmListener confirmListener;
		private String paymentBean;
		private String paymentTo;
		/**
		 * Defaults to false, so unless setCanConfirm(true) is called the confirm area stays inert
		 * and the top-up link is shown.
		 */
		private boolean canConfirm;
		private String remainBean;
		
		public FansPaymentBuilder(Context context)
		{
			this.context = context;
		}
		public FansPaymentDialog create() {
			final FansPaymentDialog dialog = new FansPaymentDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wallet_fans_payment);
			ImageView exitButton = (ImageView) dialog.findViewById(R.id.ibtn_exit);
			RelativeLayout btnConfirm = (RelativeLayout) dialog.findViewById(R.id.layout_confirm);
			TextView paymentToView = (TextView) dialog.findViewById(R.id.tv_paymentto);
			TextView paymentBeanView = (TextView) dialog.findViewById(R.id.tv_payment_bean);
			TextView remainBeanView = (TextView) dialog.findViewById(R.id.tv_remain_bean);
			TextView topUp = (TextView) dialog.findViewById(R.id.topup);
			
			// Only this branch installs a click handler on the confirm area; in the other branch
			// tapping it does nothing.
			if(canConfirm){
				topUp.setVisibility(View.GONE);
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(confirmListener!=null){
							confirmListener.onConfirm(dialog, v);
						}
						// Dismissal follows the callback even when no listener is set, so every
						// confirm tap closes the dialog.
						dialog.dismiss();
					}
				});
			}else{
				topUp.setVisibility(View.VISIBLE);
				int btn_bg = R.drawable.btn_group_black_un_click_bgd;
				btnConfirm.setBackgroundResource(btn_bg);
			}
			// An empty value hides the view, so the layout's placeholder text never shows and the
			// line takes no space.
			if(StringUtil.isNotEmpty(paymentTo)){
				paymentToView.setText(paymentTo);
				paymentToView.setVisibility(View.VISIBLE);
			}else{
				paymentToView.setVisibility(View.GONE);
			}
			if(StringUtil.isNotEmpty(paymentBean)){
				paymentBeanView.setText(paymentBean);
				paymentBeanView.setVisibility(View.VISIBLE);
			}else{
				paymentBeanView.setVisibility(View.GONE);
			}
			if(StringUtil.isNotEmpty(remainBean)){
				remainBeanView.setText(remainBean);
				remainBeanView.setVisibility(View.VISIBLE);
			}else{
				remainBeanView.setVisibility(View.GONE);
			}

			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The handler is attached whatever canConfirm is, but the link is only visible when
			// confirming is not allowed.
			topUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					context.startActivity(new Intent(context, WalletHomeAct.class));
				}
			});
			return dialog;
		}
		public FansPaymentBuilder setCanConfirm(boolean canConfirm)
		{
			this.canConfirm = canConfirm;
			return this;
		}
		public FansPaymentBuilder setPaymentBean(String paymentBean)
		{
			this.paymentBean = paymentBean;
			return this;
		}
		public FansPaymentBuilder setPaymentTo(String paymentTo)
		{
			this.paymentTo = paymentTo;
			return this;
		}
		
		public FansPaymentBuilder setConfirmListener(
				FansConfirmListener confirmListener)
		{
			this.confirmListener = confirmListener;
			return this;
		}

		/**
		 * Receives the dialog and the tapped confirm view; the builder dismisses the dialog right
		 * after this returns.
		 */
		public interface FansConfirmListener
		{
			void onConfirm(DialogInterface dialog, View view);
		}

		public FansPaymentBuilder setRemainBean(String remainBean) {
			this.remainBean = remainBean;
			return this;
		}
	}
}
