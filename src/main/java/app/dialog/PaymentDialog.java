/*
 * Bottom-sheet dialog for choosing between WeChat Pay and Alipay for a given price; the choice is
 * reported when the user confirms. The content view is inflated in onCreate, which runs on the
 * first show. For that reason showAtBottom() sets the window's width, gravity and animation before
 * calling show(). Tapping either row swaps the two check icons and records "wx" or "alipay".
 * Confirming passes that code to the listener and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class PaymentDialog extends Dialog implements View.OnClickListener

{
	private Context context;
	private String price;
	private String selectedMethod;//wx,alipay
	private PaymentListener listener;
	private ImageView wechatIcon;
	private ImageView alipayIcon;
	public PaymentDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * showAtBottom() reads the context stored here, so create the dialog with this constructor
	 * when showing it that way.
	 */
	public PaymentDialog(Context context, String price) {
		this(context, R.style.DialogMenu_STYLE);
		this.context = context;
		this.price = price;
	}
	private void initViews() {
		((RelativeLayout)findViewById(R.id.confirm_payment)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_payment_wechat)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.rl_payment_alipay)).setOnClickListener(this);
		((TextView)findViewById(R.id.purchasePrice)).setText("￥"+price);
		// 默认选择微信支付
		wechatIcon = (ImageView) findViewById(R.id.payment_wechat);
		// Setting selectedMethod together with the icon means confirming without touching a row
		// still returns "wx".
		wechatIcon.setImageResource(R.drawable.cb_public_checked);
		selectedMethod = "wx";
		alipayIcon = (ImageView) findViewById(R.id.payment_alipay);
	}

	public void setPaymentListener(PaymentListener listener)
	{
		this.listener = listener;
	}
	public void showAtBottom() {
		Window win = getWindow();

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// Screen width in pixels, so the window can span the full display.
		int width = outMetrics.widthPixels;

		win.setWindowAnimations(R.style.share_menu_animstyle);
		WindowManager.LayoutParams params = win.getAttributes();
		params.x = -1;
		params.y = -1;
		params.width = width;
		win.setAttributes(params);

		win.setGravity(Gravity.BOTTOM);
		onWindowAttributesChanged(params);
		setCanceledOnTouchOutside(true);
		// This call sets width to MATCH_PARENT and height to WRAP_CONTENT, replacing the pixel
		// width applied just above.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// show() triggers onCreate on first display, which inflates the layout and runs initViews.
		show();
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; clicks on any other id are ignored.
		int vid = v.getId();
		if(vid == R.id.confirm_payment) {
			if (null != listener) {
				// With no listener the choice is dropped, but the dialog still dismisses.
				listener.onPaymentSelected(selectedMethod);
			}
			dismiss();
		}else if(vid == R.id.rl_payment_wechat) {
			wechatIcon.setImageResource(R.drawable.cb_public_checked);
			selectedMethod = "wx";
			alipayIcon.setImageResource(R.drawable.cb_public_unchecked);
		}else if(vid == R.id.rl_payment_alipay) {
			alipayIcon.setImageResource(R.drawable.cb_public_checked);
			selectedMethod = "alipay";
			wechatIcon.setImageResource(R.drawable.cb_public_unchecked);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cus_select_payment_dialog);
		initViews();
	}

	public interface PaymentListener {
		void onPaymentSelected(String paymentMethod);
	}
}
