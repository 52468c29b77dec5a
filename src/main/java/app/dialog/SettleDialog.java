/*
 * Builds a title-less message dialog with an optional title, two optional message lines and one
 * confirm button, set up through a fluent builder. The setters only store values; create() hides
 * each text view whose value is empty and fills the rest. The button label falls back to the app's
 * ok string. Tapping the button calls the optional listener and then dismisses. The exit icon
 * dismisses without calling the listener.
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
import com.calnonia.util.StringUtil;

public class SettleDialog extends Dialog
{
	public SettleDialog(Context context)
	{
		super(context);
	}
	
	public static class SettleDialogBuilder
	{
		private Context context;
		private SettleConfirmListener confirmListener;
		private String title;
		private String message;
		private String secondaryMessage;
		private String confirmText;
		
		public SettleDialogBuilder(Context context)
		{
			this.context = context;
		}

		public SettleDialog create() {
			final SettleDialog dialog = new SettleDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wallet_settle);
			ImageView exitButton = (ImageView) dialog.findViewById(R.id.ibtn_exit);
			RelativeLayout btnConfirm = (RelativeLayout) dialog.findViewById(R.id.layout_confirm);
			TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
			// settleureMsg and settleureMsg2 are the main and secondary message views.
			TextView settleureMsg = (TextView) dialog.findViewById(R.id.tv_dialog_msg);
			TextView settleureMsg2 = (TextView) dialog.findViewById(R.id.tv_dialog_msg2);
			TextView confirmStr = (TextView) dialog.findViewById(R.id.tv_confirm);
			// View.GONE removes an empty title's space from the layout instead of leaving a blank
			// line.
			if(StringUtil.isNotEmpty(title)){
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}else{
				titleView.setVisibility(View.GONE);
			}
			
			
			if(StringUtil.isNotEmpty(message)){
				settleureMsg.setText(message);
				settleureMsg.setVisibility(View.VISIBLE);
			}else{
				settleureMsg.setVisibility(View.GONE);
			}
			if(StringUtil.isNotEmpty(secondaryMessage)){
				settleureMsg2.setText(secondaryMessage);
				settleureMsg2.setVisibility(View.VISIBLE);
			}else{
				settleureMsg2.setVisibility(View.GONE);
			}
			
			// For example, setConfirmButton(null, listener) keeps the listener but labels the
			// button with R.string.ok.
			confirmStr.setText(StringUtil.isNotEmpty(confirmText)?confirmText:context.getString(R.string.ok));
			
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(confirmListener!=null){
						confirmListener.onConfirm(dialog, v);
					}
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
		
		public SettleDialogBuilder setMessage(String message)
		{
			this.message = message;
			return this;
		}
		public SettleDialogBuilder setSecondaryMessage(String message)
		{
			this.secondaryMessage = message;
			return this;
		}
		
		/**
		 * Label and listener are set together; a null listener gives a button that only dismisses.
		 */
		public SettleDialogBuilder setConfirmButton(String text, SettleConfirmListener listener)
		{
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}
		
		public SettleDialogBuilder setTitle(String title)
		{
			this.title = title;
			return this;
		}
		
		/**
		 * Invoked while the dialog is still showing, because dismissal happens after the call.
		 */
		public interface SettleConfirmListener
		{
			void onConfirm(DialogInterface dialog, View view);
		}
	}
	
}
