/*
 * Builds a title-less dialog that reports whether a payment succeeded, using a fluent builder
 * whose setters store the values create() reads. Success and failure pick different icons,
 * headings and button labels, and failure also hides the prompt line. Content and price go to
 * their views as given, with no empty check. The confirm button calls the optional listener before
 * dismissing, and the exit icon only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class PaymentStatusDialog extends Dialog
{
	public PaymentStatusDialog(Context context)
	{
		super(context);
	}

	public static class PaymentStatusBuilder
	{
		private Context context;
		private PaymentStatusListener confirmListener;
		/**
		 * Defaults to false, so a builder without setSuccess(true) produces the failure layout.
		 */
		private boolean success;
		private String price;
		private String content;

		public PaymentStatusBuilder(Context context)
		{
			this.context = context;
		}

		public PaymentStatusDialog create()
		{
			final PaymentStatusDialog dialog = new PaymentStatusDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wallet_payment_status);
			ImageView exitButton = (ImageView) dialog.findViewById(R.id.ibtn_exit);
			RelativeLayout btnConfirm = (RelativeLayout) dialog.findViewById(R.id.layout_confirm);
			ImageView paymentStatusIcon = (ImageView) dialog.findViewById(R.id.iv_payment_icon);
			TextView paymentStatus = (TextView) dialog.findViewById(R.id.tv_payment_result);
			TextView paymentContent = (TextView) dialog.findViewById(R.id.tv_payment_content);
			TextView paymentBeanPrice = (TextView) dialog.findViewById(R.id.tv_payment_bean_price);
			TextView confirmStr = (TextView) dialog.findViewById(R.id.tv_confirm);
			TextView prompt = (TextView) dialog.findViewById(R.id.tv_prompt);
			// Only the failure branch touches the prompt view; on success it keeps the visibility
			// the layout declares.
			if (success)
			{
				paymentStatusIcon.setImageResource(R.drawable.wallet_status_success);
				paymentStatus.setText("支付成功");
				confirmStr.setText("完成");
			}
			else
			{
				paymentStatusIcon.setImageResource(R.drawable.wallet_status_fail);
				paymentStatus.setText("支付失败");
				confirmStr.setText("确认");
				prompt.setVisibility(View.GONE);
			}

			// A null content or price reaches setText directly, and TextView shows empty text for
			// null.
			paymentContent.setText(content);
			paymentBeanPrice.setText(price);

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (confirmListener != null) {
						confirmListener.onConfirm(dialog, v);
					}
					// Dismissal follows the callback whether or not a listener was set.
					dialog.dismiss();
				}
			});

			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;
		}

		public PaymentStatusBuilder setContent(String content)
		{
			this.content = content;
			return this;
		}

		public PaymentStatusBuilder setSuccess(boolean success)
		{
			this.success = success;
			return this;
		}

		public PaymentStatusBuilder setPrice(String price)
		{
			this.price = price;
			return this;
		}

		public PaymentStatusBuilder setConfirmListener(PaymentStatusListener listener)
		{
			this.confirmListener = listener;
			return this;
		}

		/**
		 * Called with the dialog and the tapped view before the builder dismisses the dialog.
		 */
		public interface PaymentStatusListener
		{
			void onConfirm(DialogInterface dialog, View view);
		}
	}
}
