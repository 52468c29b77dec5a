/*
 * Shows a contact's name with an optional head text, a relation-degree label, a tail text, and a
 * styled tail to the right of the degree. The name is sized to whatever width the others leave.
 * Binding waits until the view's width is known. bindContent stores its arguments and, if no width
 * is cached or a relayout is forced, marks needsRebind and returns. requestLayout clears the
 * cached width, so the next onMeasure records it and replays bindContactFull without forcing. Most
 * public bind methods pass through bindContactFull into bindContent, which fills the texts and may
 * ask for relation data through bindRelation.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import com.calnonia.core.model.CloudContact;
import com.calnonia.util.DimenUtils;
import compat.ColorUtil;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.sync.ContactCache;

/**
 * 自适应计算宽度的名字和度数控件
 */


public class CusAutoSizeNameAndRelationDegreeView extends RelativeLayout {
	private CloudContact contact;
	private CusPersonLogoView bindCusPersonLogoView;
	private Mode mode;
	private int textSize;
	private int textColor;
	/**
	 * In pixels; starts from the inflated name view's size and is passed to onTextStyle as the
	 * starting size.
	 */
	private float nameTextSize = 0;// auto-size text size
	/**
	 * Pixel value passed to onTextStyle beside nameTextSize; starts at 12dp and is lowered by
	 * setTextSizes when the name size goes below it.
	 */
	private int nameTextSizeDp = 0;// auto-size text min size
	private TextView nameText;
	/**
	 * Set when a bind was deferred for lack of a width; onMeasure checks it and replays the bind.
	 */
	private boolean needsRebind = false;
	/**
	 * Cleared for good once the user's own account is bound, so later binds keep it false unless a
	 * bind method sets it again.
	 */
	private boolean showDegreeForNonSelf = true;
	private View nameAndRelationFrame;
	private View degreeFrame;
	/**
	 * Width cached from the first measure after a layout request; 0 means unknown and defers
	 * binding.
	 */
	private int measuredWidth;
	private TextView tailText;
	private TextView tailTextRightOfDegree;
	private TextView headText;
	private boolean contactBookMode = false;
	private CharSequence tailTextValue = "";
	private int tailPaddingH = 5;
	private int tailBgResId = 0;
	private String remarkName = "";
	/**
	 * Kept so the bind can be replayed from onMeasure, setRemarkName and
	 * bindContactWithoutRequest.
	 */
	private TailStyle[] tailStyles;
	private TextView relationDegreeText;
	private boolean maxNameWrapMode = false;
	private int maxNameWidth = 0;
	private boolean degreeClickable = false;
	private boolean degreeSmall = false;

	public CusAutoSizeNameAndRelationDegreeView(Context context) {
		super(context);
		initViews();
	}

	public CusAutoSizeNameAndRelationDegreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CusAutoSizeNameAndRelationDegreeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * CENTER and LEFT pick the alignment of the name frame; the NO_REQUEST variants align the same
	 * way but skip the bindRelation call at the end of bindContent.
	 */
	public enum Mode {
		CENTER,// 中间,包含度数控制
		CENTER_AND_NO_REQUEST,// 中间,不请求
		LEFT,// 左对齐,包含度数控制
		LEFT_AND_NO_REQUEST// 左对齐,不请求
	}

	/**
	 * Maps the current mode to its requesting form; null gives LEFT.
	 */
	private Mode normalizeMode() {
		if (mode == null) {
			return Mode.LEFT;
		} else if (mode == Mode.LEFT || mode == Mode.LEFT_AND_NO_REQUEST) {
			return Mode.LEFT;
		} else if (mode == Mode.CENTER || mode == Mode.CENTER_AND_NO_REQUEST) {
			return Mode.CENTER;
		}
		return Mode.LEFT;
	}

	/**
	 * Inflates the layout into this view and finds the children; every bind and setter below
	 * depends on these references.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(LayoutIds.layout_auto_size_name_and_relation_degree, this);
		nameAndRelationFrame = findViewById(IdRes.name_and_relation_frame);
		nameText = (TextView) findViewById(IdRes.name_and_relation_name);
		relationDegreeText = (TextView) findViewById(IdRes.relation_degree_text);
		tailText = (TextView) findViewById(IdRes.name_and_relation_tail_text);
		tailTextRightOfDegree = (TextView) findViewById(IdRes.name_and_relation_tail_text_right_of_degree);
		headText = (TextView) findViewById(IdRes.name_and_relation_head_text);
		degreeFrame = findViewById(IdRes.name_and_relation_degree_frame);
		nameTextSize = nameText.getTextSize();
		nameTextSizeDp = DimenUtils.dp2px(getContext(), 12);
	}

	/**
	 * Takes the larger of the pending-contact count and the account's friend count.
	 */
	private int getMyFriendCount() {
		return Math.max(ContactCache.getInstance().getPendingContacts().size(),
				BaseApplication.getInstance().getContact2().getFriendCount());
	}

	private void bindContent(final CloudContact contact, Mode mode, boolean forceRelayout,
			final CusAutoSizeNameAndRelationDegreeView.TailStyle... tailStyles) {
		this.tailStyles = tailStyles;
		this.contact = contact;
		this.mode = mode;
		// Without a known width the sizes below can't be computed, so the arguments are kept and
		// the work waits for onMeasure.
		if (measuredWidth == 0 || forceRelayout) {
			if (forceRelayout) {
				// This override also resets measuredWidth to 0, so the next measure records a
				// fresh width and replays the bind with forceRelayout false, which ends the cycle.
				requestLayout();
			}
			needsRebind = true;
			return;
		}
		needsRebind = false;
		// 布局模式设置
		if (mode == Mode.CENTER || mode == Mode.CENTER_AND_NO_REQUEST) {
			((RelativeLayout.LayoutParams) nameAndRelationFrame.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			// Centre mode also makes the frame wrap its content so the centring rule can take
			// effect.
			findViewById(IdRes.name_and_relation_frame).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			findViewById(IdRes.name_and_relation_frame).requestLayout();
		} else if (mode == Mode.LEFT || mode == Mode.LEFT_AND_NO_REQUEST) {
			((RelativeLayout.LayoutParams) nameAndRelationFrame.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		// Contact-book mode asks the contact for its depth and relation text with argument 1,
		// otherwise with 0.
		int curDepth = contact.getMinDepth(contactBookMode ? 1 : 0);
		relationDegreeText.setText(contact.getCurDepthRelationStr(contactBookMode ? 1 : 0));
		// With fewer than 6 friends, a depth of 2 or more is shown as "?度" instead of the
		// contact's relation text.
		if (getMyFriendCount() < 6 && curDepth >= 2) {
			relationDegreeText.setText("?度");
		}
		// setup autosize
		float degreeWidth = degreeFrame.getMeasuredWidth();
		// The degree width is taken as a fixed 38dp, or 25dp after setDegreeSmallStyle, not from
		// the measured frame.
		degreeWidth = DimenUtils.dp2px(getContext(), 38);
		if (degreeSmall) {
			degreeWidth = DimenUtils.dp2px(getContext(), 25);
		}
		// Space for the right-of-degree tail: text width plus both paddings plus its left margin,
		// plus the right drawable and its padding when one is set.
		float tailWidth = tailTextRightOfDegree.getPaint().measureText(tailTextRightOfDegree.getText().toString())
				+ tailTextRightOfDegree.getPaddingLeft() + tailTextRightOfDegree.getPaddingRight()
				+ ((ViewGroup.MarginLayoutParams) tailTextRightOfDegree.getLayoutParams()).leftMargin;
		if (tailTextRightOfDegree.getCompoundDrawables()[2] != null) {
			tailWidth += tailTextRightOfDegree.getCompoundDrawablePadding()
					+ tailTextRightOfDegree.getCompoundDrawables()[2].copyBounds().width();
		}

		int tailTextRealWidth = (int) tailText.getPaint().measureText(tailText.getText().toString())
				+ tailText.getPaddingLeft() + tailText.getPaddingRight();
		float headWidth = headText.getPaint().measureText(headText.getText().toString());
		// setup views state
		float nameShowMaxWidth = 0;
		// The degree is shown only for another account, when showing is allowed and the depth is
		// nonzero. Otherwise it is hidden, but its width is freed only if showing is off, so a
		// depth-0 contact still reserves the degree width.
		if (contact.getAccountId() != BaseApplication.getInstance().getUserId() && showDegreeForNonSelf
				&& curDepth != 0) {
			degreeFrame.setVisibility(View.VISIBLE);
		} else {
			if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
				showDegreeForNonSelf = false;
			}
			if (!showDegreeForNonSelf) {
				degreeWidth = 0;
			}
			degreeFrame.setVisibility(View.GONE);
		}
		// The listener casts the context to Activity, so a clickable degree needs an Activity
		// context. Turning clickability off later doesn't remove a listener set here.
		if (degreeClickable) {
			degreeFrame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseApplication.getInstance().onContactChanged((Activity) getContext(), contact, true);
				}
			});
		}
		// For example, width 300px, degree 76px, tail 40px, head 20px and 5dp = 10px leaves 154px
		// for the name.
		nameShowMaxWidth = measuredWidth - degreeWidth - tailWidth - headWidth - DimenUtils.dp2px(getContext(),
				5);
		// A positive maxNameWidth replaces the computed space, even when it is larger.
		if (maxNameWidth > 0) {
			nameShowMaxWidth = maxNameWidth;
		}
		if (maxNameWrapMode) {
			findViewById(IdRes.cus_name_root).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			findViewById(IdRes.cus_name_root).requestLayout();
			findViewById(IdRes.name_and_relation_frame).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			findViewById(IdRes.name_and_relation_frame).requestLayout();
		}
		// The name is formatted together with the remark name before auto-sizing.
		CharSequence charsequence = BaseApplication.getInstance().formatText(contact.getName(), remarkName,
				0xFFFC962C);
		nameText.setText(charsequence);
		BaseApplication.getInstance().onTextStyle(nameText, (int) nameShowMaxWidth, nameTextSize, nameTextSizeDp,
				2);
		// The width actually used by the name after sizing, capped at its allowed maximum.
		float nameWidth =
				Math.min(nameText.getPaint().measureText(nameText.getText(), 0, nameText.getText().length()),
						nameShowMaxWidth);
		// The main tail text gets whatever width is left after the name and the other parts, and
		// is ellipsized at the end to fit. An empty tail keeps the text set by setTailAndHeadText.
		float tailMaxWidth = measuredWidth - nameWidth - degreeWidth - tailWidth - headWidth - DimenUtils.dp2px(
				getContext(), 5);
		if (!TextUtils.isEmpty(tailTextValue)) {
			charsequence = TextUtils.ellipsize(tailTextValue, tailText.getPaint(), tailMaxWidth,
					TextUtils.TruncateAt.END);
			tailText.setText(charsequence);
		}
		onClickStateChanged();

		// 设置关系的文字
		if (showDegreeForNonSelf && curDepth == 0 && mode != Mode.LEFT_AND_NO_REQUEST
				&& mode != Mode.CENTER_AND_NO_REQUEST) {
			BaseApplication.getInstance().bindRelation(this, contact.getAccountId(), tailStyles);
		}
	}

	private void onClickStateChanged() {
	}

	/**
	 * 在不请求度数的话,直接使用绑定的内容进行重绑定
	 */
	public void bindContactWithoutRequest(CloudContact contact) {
		// The bind always waits for the next measure because it forces a relayout; head and tail
		// texts are left as they are.
		bindContent(contact, getModeWithoutRequest(), true, tailStyles);
	}

	public Mode getModeWithoutRequest() {
		if (mode == null) {
			return Mode.LEFT_AND_NO_REQUEST;
		} else if (mode == Mode.LEFT || mode == Mode.LEFT_AND_NO_REQUEST) {
			return Mode.LEFT_AND_NO_REQUEST;
		} else if (mode == Mode.CENTER || mode == Mode.CENTER_AND_NO_REQUEST) {
			return Mode.CENTER_AND_NO_REQUEST;
		}
		return Mode.LEFT_AND_NO_REQUEST;
	}

	/**
	 * @param remarkName 备注名
	 */
	public void setRemarkName(String remarkName) {
		// Rebinds only if a contact was bound before; otherwise the remark is used by the next
		// bind.
		this.remarkName = remarkName;
		if (contact != null) {
			bindContent(contact, mode, true, tailStyles);
		}
	}

	/**
	 * sets the drawable to the right compound drawable of the name view
	 */
	public void setNameIcon(int res) {
		// setCompoundDrawables draws with the drawable's own bounds, so each side is capped at
		// 20dp; for example, a 48px icon at density 2 is set to 40px.
		Drawable right = getContext().getResources().getDrawable(res);
		int w = DimenUtils.dp2px(getContext(), 20);
		right.setBounds(0, 0, Math.min(w, right.getIntrinsicWidth()), Math.min(w, right.getIntrinsicHeight()));
		nameText.setCompoundDrawables(null, null, right, null);
		nameText.setCompoundDrawablePadding(DimenUtils.dp2px(getContext(), 5));
	}

	/**
	 * @param headText 头部显示的文字
	 * @param tailText 尾部显示的文字
	 */
	public void bindContactFull(CloudContact contact, Mode mode, boolean showDegreeForNonSelf,
			String headText, CharSequence tailText,
			int textSize, int textColor, boolean forceRelayout, final TailStyle... tailStyles) {
		// Values are stored first so that onMeasure can replay this call. The two tail views are
		// filled before bindContent because it measures their text.
		this.showDegreeForNonSelf = showDegreeForNonSelf;
		this.tailTextValue = tailText;
		this.textSize = textSize;
		this.textColor = textColor;
		setTailRightOfDegree(tailStyles);
		setTailAndHeadText(headText, tailText, textSize, textColor);
		bindContent(contact, mode, forceRelayout, tailStyles);
	}

	public CusPersonLogoView getBindCusPersonLogoView() {
		return bindCusPersonLogoView;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * @return the name text view
	 */
	public View getNameFrame() {
		// Returns the name TextView itself.
		return nameText;
	}

	/**
	 * @param showDegreeForNonSelf 设置显示度数信息
	 */
	public void bindContactWithStyle(CloudContact contact, Mode mode, boolean showDegreeForNonSelf,
			boolean forceRelayout, final TailStyle... tailStyle) {
		// Binds with empty head and tail texts at 15dp in black.
		bindContactFull(contact, mode, showDegreeForNonSelf, "", "", 15, Color.BLACK, forceRelayout, tailStyle);
	}

	/**
	 * @param showDegreeForNonSelf 设置显示度数信息
	 */
	public void bindContactWithLayout(CloudContact contact, Mode mode, boolean showDegreeForNonSelf,
			final TailStyle... tailStyle) {
		bindContactWithStyle(contact, mode, showDegreeForNonSelf, true, tailStyle);
	}

	public void bindContactInMode(CloudContact contact, Mode mode, final TailStyle... tailStyle) {
		bindContactWithLayout(contact, mode, true, tailStyle);
	}

	public void bindContactDefault(CloudContact contact, final TailStyle... tailStyle) {
		bindContactInMode(contact, normalizeMode(), tailStyle);
	}

	public void bindNameOnly(String name, boolean showDegreeForNonSelf, final TailStyle... tailStyle) {
		// A contact holding only the name, always aligned left.
		CloudContact contact = new CloudContact();
		contact.setName(name);
		bindContactWithLayout(contact, Mode.LEFT, showDegreeForNonSelf, tailStyle);
	}

	public void bindNameDefault(String name, final TailStyle... tailStyle) {
		bindNameOnly(name, true, tailStyle);
	}

	/* 设置尾部文本 和 头部文本 */
	public void setTailAndHeadText(String headText, CharSequence tailText, int textSize, int textColor) {
		// tailText must not be null. An empty tail drops its padding and background so it takes no
		// space; otherwise it gets 5dp sides, 2dp top and bottom, and the background from
		// setTailTextBgResId.
		this.tailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		this.tailText.setTextColor(textColor);
		if (tailText.toString().isEmpty()) {
			this.tailText.setPadding(0, 0, 0, 0);
			this.tailText.setBackgroundResource(0);
		} else {
			this.tailText.setPadding(DimenUtils.dp2px(getContext(), tailPaddingH), DimenUtils.dp2px(getContext(), 2),
					DimenUtils.dp2px(getContext(), tailPaddingH), DimenUtils.dp2px(getContext(), 2));
			this.tailText.setBackgroundResource(tailBgResId);
		}
		this.tailText.setText(tailText);
		this.headText.setText(headText);
		this.headText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		this.headText.setTextColor(textColor);
	}

	@Override
	protected void onMeasure(int ws, int hs) {
		super.onMeasure(ws, hs);
		if (measuredWidth > 0) {
			return;
		}
		measuredWidth = getMeasuredWidth();
		if (needsRebind) {
			bindContactFull(contact, mode, showDegreeForNonSelf, headText.getText().toString(), tailTextValue,
					textSize, textColor, false, tailStyles);
		}
	}

	/**
	 * The name size is converted from dp to px. If it falls below the current value passed with it
	 * to onTextStyle, that value becomes 2px less; for example, 10dp at density 2 gives 20px,
	 * below 24px, so it becomes 18. The rebind passes no tail styles, so the stored styles become
	 * an empty array.
	 */
	public void setTextSizes(int nameSize, int headSize, int tailSize) {
		nameTextSize = DimenUtils.dp2px(getContext(), nameSize);
		if (nameTextSize < nameTextSizeDp) {
			nameTextSizeDp = (int) (nameTextSize - 2);
		}
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
		headText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headSize);
		tailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tailSize);
		if (contact != null) {
			bindContent(contact, mode, true);
		}
	}

	/**
	 * Sets a smaller degree label; degreeSmall affects widths from the next bind on.
	 */
	public void setDegreeSmallStyle() {
		degreeSmall = true;
		relationDegreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		((ViewGroup.MarginLayoutParams) relationDegreeText.getLayoutParams()).leftMargin =
				DimenUtils.dp2px(getContext(), 3);
		relationDegreeText.getLayoutParams().width = DimenUtils.dp2px(getContext(), 22);
		relationDegreeText.getLayoutParams().height = DimenUtils.dp2px(getContext(), 12);
		relationDegreeText.requestLayout();
	}

	/**
	 * Each layout request clears the cached width, so the next measure recomputes it and can
	 * replay a pending bind.
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();
		measuredWidth = 0;
	}

	public void setBindCusPersonLogoView(CusPersonLogoView bindCusPersonLogoView) {
		this.bindCusPersonLogoView = bindCusPersonLogoView;
	}

	public void setClickToPersonalPage(boolean clickToPersonalPage) {
		onClickStateChanged();
	}

	/**
	 * Changes which depth the next bind reads.
	 */
	public void setContactBookMode(boolean contactBookMode) {
		this.contactBookMode = contactBookMode;
	}

	public void setDegreeViewClickable(boolean clickable) {
		degreeClickable = clickable;
	}

	/**
	 * Also makes the name root and frame wrap their content on the next bind.
	 */
	public void setMaxNameAndWrapContentMode(int maxTextWidth) {
		maxNameWrapMode = true;
		maxNameWidth = maxTextWidth;
	}

	public void setMaxNameWidth(int maxNameWidth) {
		this.maxNameWidth = maxNameWidth;
	}

	public void setNameTextColor(int color) {
		nameText.setTextColor(color);
	}

	/**
	 * @param tailTextRightOfDegree 设置度数和名字右侧的文本
	 */
	public void setTailRightOfDegree(final TailStyle... tailTextRightOfDegree) {
		// Only the first style is used; null or empty clears the text, margin, padding and
		// background. setOnClickListener with a non-null listener makes the view clickable, and a
		// null one leaves clickability as it was, so it is turned off explicitly.
		if (tailTextRightOfDegree == null || tailTextRightOfDegree.length == 0) {

			((ViewGroup.MarginLayoutParams) this.tailTextRightOfDegree.getLayoutParams()).leftMargin = 0;
			this.tailTextRightOfDegree.setText("");
			this.tailTextRightOfDegree.setPadding(0, 0, 0, 0);
			this.tailTextRightOfDegree.setBackgroundResource(0);
		} else {
			((ViewGroup.MarginLayoutParams) this.tailTextRightOfDegree.getLayoutParams()).leftMargin =
					tailTextRightOfDegree[0].getLeftMargin();
			this.tailTextRightOfDegree.setText(tailTextRightOfDegree[0].getText());
			this.tailTextRightOfDegree.setPadding(tailTextRightOfDegree[0].getHorizontalPadding(),
					tailTextRightOfDegree[0].getVerticalPadding(),
					tailTextRightOfDegree[0].getHorizontalPadding(), tailTextRightOfDegree[0].getVerticalPadding());
			this.tailTextRightOfDegree.setBackgroundResource(tailTextRightOfDegree[0].getBackgroundRes());
			this.tailTextRightOfDegree.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					tailTextRightOfDegree[0].getTextSizeDp());
			this.tailTextRightOfDegree.setTextColor(tailTextRightOfDegree[0].getTextColor());
			this.tailTextRightOfDegree.setCompoundDrawablePadding(tailTextRightOfDegree[0].getDrawablePadding());
			this.tailTextRightOfDegree.setCompoundDrawables(null, null, tailTextRightOfDegree[0].getRightDrawable(),
					null);
			this.tailTextRightOfDegree.setOnClickListener(tailTextRightOfDegree[0].getOnClickListener());
			if (tailTextRightOfDegree[0].getOnClickListener() == null) {
				this.tailTextRightOfDegree.setClickable(false);
			}
		}
	}

	public void setTailTextBgResId(int tailTextBgResId) {
		tailBgResId = tailTextBgResId;
	}

	/**
	 * Head and tail text are set to 15dp.
	 */
	public void setTextSizeInDp(int size) {
		setTextSizes(size, 15, 15);
	}

	/**
	 * Look and behaviour of the tail shown right of the degree; getTextSizeDp is applied in dp,
	 * while padding and margin values go straight to pixel-based setters.
	 */
	public interface TailStyle {
		/*文字大小 dp*/
		int getTextSizeDp();

		/*文字内容*/

		String getText();

		/*文字颜色*/
		int getTextColor();

		/*图标与文字的间距*/
		int getDrawablePadding();

		/*左边距*/
		int getLeftMargin();

		/*上下的偏移*/
		int getVerticalPadding();

		/*左右的偏移*/
		int getHorizontalPadding();

		/*文字的背景*/
		int getBackgroundRes();

		/*点击事件*/
		OnClickListener getOnClickListener();

		/*右侧的icon*/
		Drawable getRightDrawable();
	}

	/**
	 * Fixed label style: 12dp text, a 5dp left margin, and no icon or click listener. Padding of
	 * 10 and 3 is passed on as raw pixels.
	 */
	public static class AcceptedTailStyle implements TailStyle {
		private Context context;

		public AcceptedTailStyle(Context context) {
			this.context = context;
		}

		@Override
		public String getText() {
			return "已承接";
		}

		@Override
		public int getDrawablePadding() {
			return 0;
		}

		@Override
		public int getLeftMargin() {
			return DimenUtils.dp2px(context, 5);
		}

		@Override
		public OnClickListener getOnClickListener() {
			return null;
		}

		@Override
		public int getTextSizeDp() {
			return 12;
		}

		@Override
		public int getVerticalPadding() {
			return 3;
		}

		@Override
		public Drawable getRightDrawable() {
			return null;
		}

		@Override
		public int getTextColor() {
			return ColorUtil.getColor(context, ColorRes.main_blue);
		}

		@Override
		public int getBackgroundRes() {
			return DrawableRes.round_rect_gray8_r_5dp;
		}

		@Override
		public int getHorizontalPadding() {
			return 10;
		}
	}

	public void bindPerson(CloudContact contact, Mode mode, boolean showDegreeForNonSelf,
			String headText, CharSequence tailText, int textSize, int textColor, boolean forceRelayout,
			final TailStyle... tailStyles) {
		bindContactFull(contact, mode, showDegreeForNonSelf, headText, tailText, textSize, textColor, forceRelayout, tailStyles);
	}

	public void showName(CloudContact contact, Mode mode, boolean showDegreeForNonSelf, final TailStyle... tailStyle) {
		bindContactWithLayout(contact, mode, showDegreeForNonSelf, tailStyle);
	}
}
