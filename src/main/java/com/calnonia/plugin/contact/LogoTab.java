/*
 * Shows one contact as a small tab: a logo image, a triangle marker and a name label, inflated
 * from a layout into this RelativeLayout. The view-based constructor inflates the layout and keeps
 * the three child views. The contact constructor then fills in the name and asks ImageLoader2 to
 * load the contact's logo into the icon. When both sizes are non-zero, it resizes the icon and its
 * frame in dp. Each setter does nothing if the layout had no view with the matching id, because
 * findViewById then returns null.
 */
package com.calnonia.plugin.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.Contact;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ScreenUtil;

import app.res2.IdRes;
import app.res2.LayoutIds;

public class LogoTab extends RelativeLayout {
	private ImageView icon;
	private ImageView triangle;
	private TextView nameText;
	/**
	 * Requested size in dp, set only by the contact constructor; if either value is 0, the
	 * layout's own sizes are kept.
	 */
	int width = 0, height = 0;
	private Contact contact;
	private Context context;

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setIcon(int resId) {
		if (icon != null) {
			icon.setImageResource(resId);
		}
	}

	public void setIcon(Drawable drawable) {
		if (icon != null) {
			icon.setImageDrawable(drawable);
		}
	}

	public void setNameText(String name) {
		if (nameText != null) {
			nameText.setText(name);
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setTraggleVisible(int visible) {
		if (triangle != null) {
			triangle.setVisibility(visible);
		}
	}

	public void setNameVisible(int visible) {
		if (nameText != null) {
			nameText.setVisibility(visible);
		}
	}

	public LogoTab(Context context) {
		this(context, null);
	}

	/**
	 * Chains to the inflating constructor first, so icon and nameText exist before they are
	 * filled. The context is cast to Activity whenever contact is non-null, so a non-Activity
	 * context would throw ClassCastException.
	 */
	public LogoTab(Context context, Contact contact, final int wDP, int hDP) {
		this(context, null);
		this.contact = contact;
		if (contact != null) {
			setNameText(contact.getName());
			ImageLoader2.getInstance().loadImage((Activity) context, icon,
					contact.getLogo());
		}
		width = wDP;
		height = hDP;
		if (width != 0 && height != 0)
			updateLayoutSize();
	}

	/**
	 * The icon is centred inside logoFrame, and the frame is 4 dp wider and taller. For 44×44 dp
	 * this gives a 44 dp icon in a 48 dp frame, a 2 dp margin on each side. The icon gets
	 * FrameLayout params, so logoFrame must be the icon's FrameLayout parent.
	 */
	private void updateLayoutSize() {
		FrameLayout frame = (FrameLayout) findViewById(IdRes.logoFrame);
		int w = ScreenUtil.dp2px(context, width);
		int h = ScreenUtil.dp2px(context, height);
		int w1 = ScreenUtil.dp2px(context, width + 4);
		int h1 = ScreenUtil.dp2px(context, height + 4);
		FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(w, h);
		imgLayout.gravity = Gravity.CENTER;
		icon.setLayoutParams(imgLayout);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(w1,
				h1);
		frame.setLayoutParams(layout);
	}

	public LogoTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogoTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated views as children, so the findViewById calls
		// below can find them.
		inflator.inflate(LayoutIds.cus_select_contact_logo_tab,
				this);
		icon = (ImageView) findViewById(IdRes.image);
		triangle = (ImageView) findViewById(IdRes.triangle);
		nameText = (TextView) findViewById(IdRes.name);

	}

	private LogoTabClickListener mClickListener;

	public interface LogoTabClickListener {
	}

	public LogoTabClickListener getmClickListener() {
		return mClickListener;
	}

	public void setmClickListener(LogoTabClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
}
