/*
 * Builds a styled dialog whose title, message lines, optional text input, icon or avatar and ok,
 * cancel and close buttons are set through a fluent builder. DialogBuilder keeps each setting in a
 * field. create() then inflates the layout named by getLayoutId(), binds its views and applies all
 * settings in one pass, so setters must be called before create(). An ok or cancel click runs the
 * matching listener and then dismisses, and EditDialog.dismiss() calls its own dismiss listener
 * first. LocationDialog swaps in another layout and fills in its location text and icon after the
 * base create() has run.
 */
package com.calnonia.core.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.StyleRes;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.core.widget.view.image.CusBgColorEditText;
import com.calnonia.util.StringUtil;

/**
 * Keeps a handle on the builder's input field, so callers can read the typed text after a button
 * click.
 */
public class EditDialog extends Dialog {
	/**
	 * A no-argument callback, separate from DialogInterface.OnDismissListener;
	 * setOnDismissListener below overloads the platform setter rather than replacing it.
	 */
	public interface OnDismissListener{
		public void onDismiss();
	}
	private OnDismissListener dismissListener;
	private EditText editText;

	public EditDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Private because only the builder sets it, at the end of create().
	 */
	private void setEditText(EditText editText) {
		this.editText = editText;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void dismiss() {
		// Runs on every dismiss() call, including those from the ok, cancel and close buttons, and
		// before the window goes away, so the listener can still read getEditText().
		if (dismissListener != null)
			dismissListener.onDismiss();
		super.dismiss();
	}

	/**
	 * Each setter only stores a value and returns this; no view is touched until create(), which
	 * can be called again to inflate a new layout and a new EditDialog from the same settings.
	 */
	public static class DialogBuilder {
		private Context context;
		protected EditDialog dialog;
		private OnButtonClickListener cancelListener, okListener;
		private String okText, cancelText, title, message, message2, hint;
		protected View contentView;
		private boolean hideCancelButton;
		private Button okButton, cancelButton;
		private boolean showCloseButton;
		private ImageButton closeButton;
		private TextView titleView, messageView, message2View;
		private boolean showAvatar;
		private ImageView iconView;
		private int iconResource;
		private View dividerView;

		private View middleView;
		private RelativeLayout customView;
		private ViewGroup customContainer;

		private boolean editable;
		private CusBgColorEditText inputEditText;
		private CircularImage avatarImage;
		/**
		 * Default cap on characters in the input field, applied by create() through a
		 * LengthFilter.
		 */
		private int maxLength = 2000;

		/**
		 * Colour resource ids, where 0 keeps the layout's colour; the text sizes likewise keep the
		 * layout's size when 0.
		 */
		private int messageColor, okTextColor, cancelTextColor;
		private int okTextSize = 0, cancelTextSize = 0;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * create() uses these views without null checks, so any layout returned by getLayoutId()
		 * must contain the ids it relies on.
		 */
		private void bindViews(View v) {
			okButton = (Button) v.findViewById(IdRes.btn_dialog_ok);
			cancelButton = (Button) v.findViewById(IdRes.btn_dialog_cancel);
			titleView = (TextView) v.findViewById(IdRes.tv_dialog_title);
			messageView = (TextView) v.findViewById(IdRes.tv_dialog_msg);
			message2View = (TextView) v.findViewById(IdRes.tv_dialog_msg2);
			closeButton = (ImageButton) v.findViewById(IdRes.ibtn_exit);
			iconView = (ImageView) v.findViewById(IdRes.img);
			avatarImage = (CircularImage) v.findViewById(IdRes.circularImage);
			inputEditText = (CusBgColorEditText) v.findViewById(IdRes.edittext);
			customContainer = (ViewGroup) v.findViewById(IdRes.cus_view_container);
			dividerView = v.findViewById(IdRes.divider_view);
			middleView = v.findViewById(IdRes.iv_middle_view);
		}

		public EditDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The same instance goes into the protected field, which subclasses such as
			// LocationDialog read, and into a final local that the click listeners below capture.
			final EditDialog built = dialog = new EditDialog(context, StyleRes.transparentFrameWindowStyle);
			contentView = inflater.inflate(getLayoutId(), null);
			// Must come before content is added to the window, or the platform throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			bindViews(contentView);

			// The title is shown only when it is non-empty, and it is drawn in fake bold.
			if (StringUtil.isNotEmpty(title)) {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
				titleView.getPaint().setFakeBoldText(true);
			} else {
				titleView.setVisibility(View.GONE);
			}

			// Unlike the title, an empty but non-null message is still shown. Its style depends on
			// the title: with no title it acts as the heading (blackzi colour, 17sp, bold); under
			// a title it is 15sp in public_txt_color_555555 and not bold.
			if (message != null) {
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);

				if (StringUtil.isEmpty(title)) {
					messageView.setTextColor(context.getResources().getColor(ColorRes.blackzi));
					messageView.setTextSize(17);
					messageView.getPaint().setFakeBoldText(true);
				} else {
					messageView.setTextColor(context.getResources().getColor(ColorRes.public_txt_color_555555));
					messageView.setTextSize(15);
					messageView.getPaint().setFakeBoldText(false);
				}
			} else {
				messageView.setVisibility(View.GONE);
			}

			if (StringUtil.isNotEmpty(message2)) {
				message2View.setText(message2);
				message2View.setVisibility(View.VISIBLE);
			} else {
				message2View.setVisibility(View.GONE);
			}

			// Applied after the title-based styling, so a colour from setMessageColor wins over
			// it.
			if (messageColor != 0)
				messageView.setTextColor(context.getResources().getColor(messageColor));

			// A view can have only one parent, so it is detached from any earlier container, for
			// example one from a previous create(), before being added here.
			if (customView != null) {
				if (customView.getParent() != null) {
					ViewGroup parent = ((ViewGroup) customView.getParent());
					parent.removeView(customView);
				}

				customContainer.setVisibility(View.VISIBLE);
				customContainer.addView(customView);
			}

			inputEditText.setVisibility(editable ? View.VISIBLE : View.GONE);
			// setFilters replaces any filters the layout gave the field; with the default, input
			// stops at 2000 characters.
			inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

			if (StringUtil.isNotEmpty(hint))
				inputEditText.setHint(hint);

			// The divider always takes the cancel button's visibility.
			cancelButton.setVisibility(hideCancelButton ? View.GONE : View.VISIBLE);
			dividerView.setVisibility(hideCancelButton ? View.GONE : View.VISIBLE);
			closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);

			// Something is shown only for a positive resource id: with showAvatar it goes to the
			// circular avatar view, otherwise to the plain icon's background; without an id both
			// views are hidden.
			if (showAvatar && iconResource > 0) {
				iconView.setVisibility(View.GONE);
				avatarImage.setVisibility(View.VISIBLE);
				avatarImage.setBackground(context.getResources().getDrawable(iconResource));
			} else if (!showAvatar && iconResource > 0) {
				iconView.setVisibility(View.VISIBLE);
				avatarImage.setVisibility(View.GONE);

				iconView.setBackgroundResource(iconResource);
			} else {
				iconView.setVisibility(View.GONE);
				avatarImage.setVisibility(View.GONE);
			}

			// A null text falls back to the localised ok string, while an empty string is kept and
			// leaves the button blank.
			okButton.setText(okText == null ? context.getString(StringRes.ok) : okText);

			if (okTextColor != 0)
				okButton.setTextColor(context.getResources().getColor(okTextColor));

			if (okTextSize != 0)
				okButton.setTextSize(okTextSize);

			// The listener runs while the dialog is still open, so it can read getEditText();
			// dismissal follows unless the listener throws.
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (okListener != null)
						okListener.onClick(built, v);

					built.dismiss();
				}
			});

			cancelButton.setText(cancelText == null ? context.getString(StringRes.cancel) : cancelText);

			if (cancelTextColor != 0)
				cancelButton.setTextColor(context.getResources().getColor(cancelTextColor));

			if (cancelTextSize != 0)
				cancelButton.setTextSize(cancelTextSize);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (cancelListener != null)
						cancelListener.onClick(built, v);

					built.dismiss();
				}
			});
			// Only dismisses: no ok or cancel listener runs, though the EditDialog dismiss
			// listener still does.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					built.dismiss();

				}
			});

			dialog.setCancelable(cancelable);
			dialog.setEditText(inputEditText);
			return dialog;
		}

		/**
		 * Defaults to true, so the back key can close the dialog.
		 */
		private boolean cancelable = true;

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public DialogBuilder setPositiveButton(String text, OnButtonClickListener listener) {
			return setOkButton(text, listener);
		}

		public DialogBuilder setConfirmButton(String text, OnButtonClickListener listener) {
			return setOkButton(text, listener);
		}

		/**
		 * Passes null text, so any earlier ok label is cleared and create() uses the default ok
		 * string.
		 */
		public DialogBuilder setOkListener(OnButtonClickListener listener) {
			return setOkButton(listener);
		}

		/** Colour resource of the message. */
		public DialogBuilder setMessageColor(int colorRes) {
			this.messageColor = colorRes;
			return this;
		}

		/** Only the ok button when true. */
		public DialogBuilder setSingleButton(boolean single) {
			// true hides cancel and its divider; a later setCancelButton(String, ...) or
			// setNegativeButton shows them again.
			return setHideCancelButton(single);
		}

		public DialogBuilder setSubMessage(String message) {
			return setMessage2(message);
		}

		/** Adds a line to the message. */
		public DialogBuilder addMessage(String line) {
			// Joins lines with a newline: after setMessage("A"), addMessage("B") gives "A\nB"; on
			// a null message the line becomes the whole message.
			return setMessage(message == null ? line : message + "\n" + line);
		}

		public DialogBuilder setShowEditText(boolean show) {
			return setEditable(show);
		}

		public DialogBuilder setNegativeButton(String text, OnButtonClickListener listener) {
			return setCancelButton(text, listener);
		}

		/** Colour resource of the cancel button's text. */
		public DialogBuilder setNegativeTextColor(int colorRes) {
			return setCancelTextColor(colorRes);
		}

		/** Colour resource of the ok button's text. */
		public DialogBuilder setPositiveTextColor(int colorRes) {
			return setOkTextColor(colorRes);
		}

		/**
		 * Subclasses override this to run the same create() on another layout.
		 */
		public int getLayoutId() {
			return LayoutIds.lx_dialog;
		}

		public DialogBuilder setEditable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public DialogBuilder setHideCancelButton(boolean hideCancelButton) {
			this.hideCancelButton = hideCancelButton;
			return this;
		}

		public DialogBuilder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		/**
		 * Handed to a LengthFilter in create(), so 0 blocks all typing.
		 */
		public DialogBuilder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		/**
		 * An empty string still shows the message view; only null hides it.
		 */
		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setMessage2(String message) {
			this.message2 = message;
			return this;
		}

		public DialogBuilder setCancelButton(int textRes, OnButtonClickListener listener) {
			// Reads a string resource with the builder's context; unlike the String overload, this
			// leaves hideCancelButton unchanged.
			this.cancelText = (String) context.getText(textRes);
			this.cancelListener = listener;
			return this;
		}

		public DialogBuilder setCancelButton(OnButtonClickListener listener) {
			// Passes null text, which clears any earlier label so create() uses the default cancel
			// string, and it also un-hides the button.
			return this.setCancelButton(null, listener);
		}

		public DialogBuilder setCancelButton(String text, OnButtonClickListener listener) {
			this.cancelText = text;
			this.cancelListener = listener;
			// Setting a cancel button undoes an earlier setSingleButton(true) or
			// setHideCancelButton(true).
			this.hideCancelButton = false;
			return this;
		}

		public DialogBuilder setCancelTextColor(int cancelTextColor) {
			this.cancelTextColor = cancelTextColor;
			return this;
		}

		public DialogBuilder setCancelTextSize(int cancelTextSize) {
			this.cancelTextSize = cancelTextSize;

			return this;
		}

		public DialogBuilder setOkButton(int textRes, OnButtonClickListener listener) {
			this.okText = (String) context.getText(textRes);
			this.okListener = listener;
			return this;
		}

		public DialogBuilder setOkButton(OnButtonClickListener listener) {
			return this.setOkButton(null, listener);
		}

		public DialogBuilder setOkButton(String text, OnButtonClickListener listener) {
			this.okText = text;
			this.okListener = listener;
			return this;
		}

		public DialogBuilder setOkTextColor(int okTextColor) {
			this.okTextColor = okTextColor;

			return this;
		}

		public DialogBuilder setOkTextSize(int okTextSize) {
			this.okTextSize = okTextSize;

			return this;
		}

		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Receives the built dialog as a DialogInterface, along with the button view that was
		 * clicked.
		 */
		public interface OnButtonClickListener {
			public void onClick(DialogInterface dialog, View view);
		}
	}

	/**
	 * Its layout must also contain the ids the base create() binds, since that create() runs on
	 * it.
	 */
	public static class LocationDialog extends DialogBuilder {
		private String location;
		/**
		 * -1 means no icon was set; create() changes the image only for positive ids.
		 */
		private int iconResource2 = -1;
		private TextView locationView;
		private ImageView iconView2;

		public LocationDialog(Context context) {
			super(context);
		}

		@Override
		public EditDialog create() {
			// The base create() inflates getLayoutId(), here the location layout, and sets the
			// dialog field that is returned below.
			super.create();

			locationView = (TextView) contentView.findViewById(IdRes.location);
			iconView2 = (ImageView) contentView.findViewById(IdRes.locationIcon);

			// A null or empty location leaves the layout's own text.
			if (StringUtil.isNotEmpty(location))
				locationView.setText(location);

			if (iconResource2 > 0)
				iconView2.setImageResource(iconResource2);

			return dialog;
		}

		@Override
		public int getLayoutId() {
			return LayoutIds.lx_dialog_location;
		}

		public LocationDialog setIconResource(int iconResource) {
			this.iconResource2 = iconResource;
			return this;
		}

		public LocationDialog setLocation(String location) {
			this.location = location;
			// 视图在 create() 之前尚未创建
			if (locationView != null)
				locationView.setText(location);
			return this;
		}
	}
}
