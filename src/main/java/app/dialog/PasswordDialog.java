/*
 * Builds a title-less dialog that shows payment details above a password entry view, using a
 * fluent builder whose setters only store values until create() runs. create() hides each detail
 * line whose string is empty, then calls setup on the password view with the payment id and a
 * listener that forwards its events to the caller's callbacks. A forget event clears the typed
 * text and calls the forget callback. A complete event calls the complete callback with the dialog
 * and leaves dismissal to it. The exit icon only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.widget.view.PayPsdInputView;
import com.calnonia.util.StringUtil;

public class PasswordDialog extends Dialog
{

	public PasswordDialog(Context context)
	{
		super(context);
	}
	public static class PasswordDialogBuilder
	{
		private Context context;
		private String paymentBean;
		private String paymentTo;
		private PasswordCallback forgetListener;
		private PasswordCallback completeListener;
		/**
		 * Kept as a field so the anonymous listener can clear it in onForget; each create() call
		 * overwrites it, so a builder reused for two dialogs points at the newest one.
		 */
		private PayPsdInputView psdView;
		private String paymentId;
		private String remainBean;

		/**
		 * The payment id is required up front because create() passes it to the password view's
		 * setup.
		 */
		public PasswordDialogBuilder(String paymentId,Context context)
		{
			this.paymentId = paymentId;
			this.context = context;
		}
		public PasswordDialog create() {
			final PasswordDialog dialog = new PasswordDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wallet_fans_payment_typing_pwd);
			ImageView exitButton = (ImageView) dialog.findViewById(R.id.ibtn_exit);
			TextView paymentToView = (TextView) dialog.findViewById(R.id.tv_paymentto);
			TextView paymentBeanView = (TextView) dialog.findViewById(R.id.tv_payment_bean);
			TextView remainBeanView = (TextView) dialog.findViewById(R.id.tv_remain_bean);
			psdView = (PayPsdInputView) dialog.findViewById(R.id.psdView);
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

			psdView.setup(true,paymentId, new PayPsdInputView.PsdInputListener() {
				@Override
				public void onInput(String inputContent) {
				}
				@Override
				public void onForget() {
					// The typed text is cleared before the forget callback runs, so the callback
					// sees an empty field.
					psdView.setText("");
					if(forgetListener!=null){
						forgetListener.onCallback(dialog);
					}
				}
				@Override
				public void onComplete(final String psd) {
					if(completeListener!=null){
						completeListener.onCallback(dialog);
					}
				}
			});
			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			return dialog;
		}
		public PasswordDialogBuilder setPaymentBean(String paymentBean)
		{
			this.paymentBean = paymentBean;
			return this;
		}
		public PasswordDialogBuilder setPaymentTo(String paymentTo)
		{
			this.paymentTo = paymentTo;
			return this;
		}
		public PasswordDialogBuilder setForgetListener(PasswordCallback forgetListener)
		{
			this.forgetListener = forgetListener;
			return this;
		}
		
		public PasswordDialogBuilder setCompleteListener(PasswordCallback completeListener)
		{
			this.completeListener = completeListener;
			return this;
		}

		/**
		 * Shared by the forget and complete events; both receive the dialog so the caller can
		 * dismiss it.
		 */
		public interface PasswordCallback
		{
			void onCallback(DialogInterface dialog);
		}

		public PasswordDialogBuilder setRemainBean(String remainBean) {
			this.remainBean = remainBean;
			return this;
		}
	}
}
