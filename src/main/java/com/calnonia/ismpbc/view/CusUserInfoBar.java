/*
 * Builds the profile header for a contact: avatar, name with relation degree, follower counts,
 * score frames, per-depth link counts, relation chains and relation tags. Construction inflates
 * the layout and caches the views. bind then fills them and stores the contact and mode that
 * onClick later reads to route each tap. The mode decides which frames are visible and clickable,
 * and a logged-out viewer in MYSELF_SETTING sees only the login prompt. The static toggleRelation
 * follows or unfollows a contact through AldeRioApi, and SpecialFriendStarStyle draws and toggles
 * the star-friend marker after the name.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ImagePreviewHelper;
import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.RelationTag;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CustomLabelLayoutUseCusView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllRelationChainListAct;
import com.calnonia.ismpbc.activity.RmsgScoreListAct;
import com.calnonia.ismpbc.activity.RmsgSocialValAct;
import com.calnonia.imcache.helper.PageJumpHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ResultListener;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CusUserInfoBar extends RelativeLayout implements View.OnClickListener {
	private CusPersonLogoView logoView;
	private CusAutoSizeNameAndRelationDegreeView nameView;
	private TextView hotRateText, scoreText;
	private TextView relationScoreText;
	private View hotRateFrame, scoreFrame;
	private View relationScoreFrame;
	private TextView personalPageText, followFansText;
	private TextView introduceView, chainMoreText;
	private TextView emptyTagText;
	/**
	 * Five depth frames, with index 0 to 4 matching d1 to d5, filled once in initViews.
	 */
	private ArrayList<View> frameViews = new ArrayList<>();
	/**
	 * Five count labels in the same d1 to d5 order. bind writes the depth-1 to depth-5 link counts
	 * into index 0 to 4, so this list must keep exactly this order and size.
	 */
	private ArrayList<TextView> tagTexts = new ArrayList<>();
	/**
	 * Constructor context, used to build tag views and intents. getCurrentContext substitutes the
	 * top activity when this context is not an Activity.
	 */
	private Context context;
	private Mode mode;//个人主页模式设置模式
	/**
	 * Stored by bind after the logged-out check. onClick reads it, and the listeners that lead to
	 * onClick are attached only on that same path.
	 */
	private CloudContact contact;
	private View part1Frame, part2Frame;
	/**
	 * tagLayout and emptyTagText are looked up in bind rather than in initViews, and both must be
	 * set before bindRelationTags runs.
	 */
	private CustomLabelLayoutUseCusView tagLayout;
	private LinearLayout relationChainLayout;
	private CusRelationChainView chainView;
	private ImageView specialFriendIcon;
	private View notLoginFrame,loginTipView;
	private View loggedInFrame;


	/**
	 * In the layout editor each constructor adds a gray placeholder labelled with the class name
	 * instead of inflating the real layout, so every cached field stays null there.
	 */
	public CusUserInfoBar(Context context) {
		super(context);
		if (isInEditMode()) {
			initEditPreview(context);
		} else {
			initViews(context);
		}
	}

	public CusUserInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			initEditPreview(context);
		} else {
			initViews(context);
		}
	}

	public CusUserInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (isInEditMode()) {
			initEditPreview(context);
		} else {
			initViews(context);
		}
	}

	/**
	 * Caches each child view once. The d1 to d5 frames and labels are appended in order, so a list
	 * index matches depth minus one.
	 */
	private void initViews(Context context) {
		this.context = context;
		LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_user_info_bar, this);
		logoView = (CusPersonLogoView) findViewById(R.id.user_info_logo);
		nameView = (CusAutoSizeNameAndRelationDegreeView) findViewById(R.id.tv_name);
		introduceView = (TextView) findViewById(R.id.introduce);
		part1Frame = findViewById(R.id.part_1);


		notLoginFrame=findViewById(R.id.not_login_frame);
		loginTipView=findViewById(R.id.tv_tip_login);
		loggedInFrame=findViewById(R.id.all_ready_login_frame);
		hotRateText = (TextView) findViewById(R.id.personal_hot_rate);
		relationScoreFrame = findViewById(R.id.relation_score_frame);
		relationScoreText = (TextView) findViewById(R.id.relation_score_text);
		scoreText = (TextView) findViewById(R.id.personal_score);
		specialFriendIcon = (ImageView) findViewById(R.id.icon_special_friend);

		hotRateFrame = findViewById(R.id.personal_hot_rate_frame);
		scoreFrame = findViewById(R.id.personal_score_frame);
		personalPageText = (TextView) findViewById(R.id.personal_page_text);
		followFansText = (TextView) findViewById(R.id.follow_and_fans_count);

		part2Frame = findViewById(R.id.part_2);
		relationChainLayout = (LinearLayout) findViewById(R.id.ll_relationChain);
		chainView = (CusRelationChainView) findViewById(R.id.relationChainView);
		chainMoreText = (TextView) findViewById(R.id.tv_chainMore);
		// The link to more chains starts hidden, and bind shows it only when the full chain list
		// has more than one entry.
		chainMoreText.setVisibility(GONE);


		frameViews.add(findViewById(R.id.d1_frame));
		frameViews.add(findViewById(R.id.d2_frame));
		frameViews.add(findViewById(R.id.d3_frame));
		frameViews.add(findViewById(R.id.d4_frame));
		frameViews.add(findViewById(R.id.d5_frame));

		tagTexts.add((TextView) findViewById(R.id.d1));
		tagTexts.add((TextView) findViewById(R.id.d2));
		tagTexts.add((TextView) findViewById(R.id.d3));
		tagTexts.add((TextView) findViewById(R.id.d4));
		tagTexts.add((TextView) findViewById(R.id.d5));


	}

	/**
	 * 加关注或取消关注
	 */
	public static void toggleRelation(final Activity activity, final CloudContact contact, final ResultListener listener) {
		// When WidgetUtil.checkLoggedIn returns true, no request is sent and the listener is never
		// called.
		if (WidgetUtil.checkLoggedIn(activity)) {
			return;
		}

		// A relation flag of 2 or 4 counts as already followed, so the call cancels; any other
		// value follows. After success the flag becomes 2 or 1, so a second call toggles back; for
		// example, flag 4 becomes 1, and then 1 becomes 2.
		boolean isFriend = contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4;
		if (!isFriend) {
			AldeRioApi.addFollow(contact.getAccountId(), contact.getName(), new GroupController.JsonCallback() {
				@Override
				public void onSuccess(Object sender, JSONObject json) {
					// The flag is updated before the listener runs, so a listener that re-reads
					// the contact sees the new state.
					contact.setRelationFlag(2);
					listener.onSuccess();

				}

				@Override
				public void onFailure(Object sender, String message) {
					// A failure shows the server message and leaves the flag unchanged.
					ToastUtil.show(message);
					listener.onFailure();
				}


			});
		} else {
			AldeRioApi.cancelFollow(contact.getAccountId(), new GroupController.JsonCallback() {
				@Override
				public void onSuccess(Object sender, JSONObject json) {
					contact.setRelationFlag(1);
					listener.onSuccess();

				}

				@Override
				public void onFailure(Object sender, String message) {
					ToastUtil.show(message);
					listener.onFailure();

				}

			});
		}

	}

	private void initEditPreview(Context context) {
		setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 100.0F)));
		textView.setGravity(Gravity.CENTER);
		textView.setText(this.getClass().getSimpleName());
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(Color.GRAY);
		addView(textView);
	}

	/**
	 * 绑定标签展示
	 */
	public void bindRelationTags(CloudContact contact) {
		// Sets up the tag layout for unlimited lines, multi-select, long clicks, no scrolling and
		// no built-in add flag. An add view may be appended by hand further down.
		tagLayout.setAddFlagNeedShown(false);
		tagLayout.setIsAllowScroll(false);
		tagLayout.setAllowClick(true);
		tagLayout.setMaxLines(-1);
		tagLayout.setLongClickable(true);
		tagLayout.setBodyTextSizeSp(13);
		tagLayout.setSingleSelection(false);
		tagLayout.setSpacingDp(10, 10);
		tagLayout.setSingleCellHorizontalSpacingDp(15);
		tagLayout.setCellExtWidthForPoint9Theme(20);
		tagLayout.setChangeToSelectedWhenAppend(true);

		// Views are added in this order: the contact's own tags (type 0), then friends' tags (type
		// 1), then an optional add cell. For example, two own tags and one friend tag on a
		// stranger's profile give three views; with no tags and no add cell, the empty text shows
		// instead.
		ArrayList subViews = new ArrayList<>();
		if (contact.getSelfRelationTagList() != null && contact.getSelfRelationTagList().size() > 0) {
			for (RelationTag relationTag : contact.getSelfRelationTagList()) {
				CusRelationTagView singleCus = new CusRelationTagView(context);
				// The type is written onto the RelationTag object itself, marking which list it
				// came from before the tag view binds it.
				relationTag.setType(0);
				singleCus.bindTag(relationTag, contact, this);
				subViews.add(singleCus);
			}
		}

		if (contact.getFriendRelationTagList() != null && contact.getFriendRelationTagList().size() > 0) {
			for (RelationTag relationTag : contact.getFriendRelationTagList()) {
				CusRelationTagView singleCus = new CusRelationTagView(context);
				relationTag.setType(1);
				singleCus.bindTag(relationTag, contact, this);
				subViews.add(singleCus);
			}
		}

		//如果是自己的好友就还可以加
		if (contact.getMinDepth(1) == 1 || contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
			// The add cell also appears on one's own profile, because the condition matches when
			// the contact's account id equals the logged-in user id.
			CusRelationTagAddView singleCus = new CusRelationTagAddView(context);
			singleCus.bindContact(contact, this);
			subViews.add(singleCus);
		}

		if (subViews.size() > 0) {
			tagLayout.setVisibility(VISIBLE);
			tagLayout.setViews(subViews);
			emptyTagText.setVisibility(GONE);
		} else {
			tagLayout.setVisibility(GONE);
			emptyTagText.setVisibility(VISIBLE);
		}


	}

	/**
	 * Expects a non-null contact. The mode decides which frames are shown and which taps reach
	 * onClick.
	 */
	public void bind(final CloudContact contact, Mode mode) {
		contact.setName(contact.getName());


		// A logged-out viewer of the own-settings header sees only the login prompt. The method
		// returns before it stores contact or mode and before any counts or listeners are bound.
		if(!BaseApplication.getInstance().isLoggedIn() && mode == Mode.MYSELF_SETTING){
			notLoginFrame.setVisibility(VISIBLE);
			loggedInFrame.setVisibility(GONE);
			loginTipView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WidgetUtil.openLogin((Activity) getCurrentContext());
				}
			});
			return;
		}
		String fansCount;
		// Example: 12 fans and 3 follows give the text "粉丝 12 丨 关注 3".
		fansCount = "粉丝 "+contact.getFansCount();

		String followCount = "关注 "+contact.getFollowCount();
		String shareData = fansCount+" 丨 "+followCount;
		followFansText.setText(shareData);
		part2Frame.setOnClickListener(this);
		// The separate star icon is hidden on every bind; when a star is shown, it is the tail
		// drawable on nameView instead.
		specialFriendIcon.setVisibility(GONE);
		notLoginFrame.setVisibility(GONE);
		loggedInFrame.setVisibility(VISIBLE);
		this.contact = contact;
		this.mode = mode;
		// MYSELF_SETTING turns the name, score frame, part 1 and avatar into edit entry points.
		// The avatar's own jump to the personal page is turned off, so its tap is handled in
		// onClick.
		if (mode == Mode.MYSELF_SETTING) {
			personalPageText.setVisibility(VISIBLE);//个人主页
			personalPageText.setOnClickListener(this);//个人主页
			nameView.setNameIcon(R.drawable.summon_type_icon_normal);
			nameView.getNameFrame().setOnClickListener(this);
			scoreFrame.setVisibility(VISIBLE);//积分

			scoreFrame.setOnClickListener(this);
			part1Frame.setOnClickListener(this);
			logoView.setOuterClickListener(this);
			logoView.setCanJumpToPersonalPage(false);
			bindSettingLayout();
		} else if (mode == Mode.PERSONAL_PAGE) {
			// PERSONAL_PAGE hides the settings-only items; the avatar still routes its tap to
			// onClick, which opens a large preview in this mode.
			personalPageText.setVisibility(GONE);//个人主页
			scoreFrame.setVisibility(GONE);//积分
			logoView.setOuterClickListener(this);
			bindPersonalLayout();
		}

		if (TextUtils.isEmpty(contact.getSignature())) {
			introduceView.setVisibility(GONE);
		} else {
			introduceView.setVisibility(VISIBLE);
			introduceView.setText(contact.getSignature());
		}
		logoView.setDepth(contact, 2);
		logoView.bindContact(contact);

		nameView.setTextSizeInDp(20);
		nameView.setBindCusPersonLogoView(logoView);

		//如果不是自己也不方是好友就直接显示 不用显示特别朋友点击
		//自己或者不是好友
		if(contact.getAccountId() != BaseApplication.getInstance().getUserId()
				&& contact.getFriendFlag() == 1) {
			// The star starts filled when getOftenFriendFlag returns 1, and grey otherwise.
			boolean isSelected = contact.getOftenFriendFlag() == 1;
			SpecialFriendStarStyle tailStyle = new SpecialFriendStarStyle(context, contact.getAccountId(), isSelected);
			nameView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.CENTER, tailStyle);
		} else {//如果搭上陌生人就不需要显示了
			nameView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.CENTER);
		}
		BusinessCard businessCard = contact.getBusinessCard();
		if (businessCard != null && contact.getAuthFlag() == 1) {
			String field = businessCard.getAuthField();
			String industry = businessCard.getAuthIndustry();
			if (!TextUtils.isEmpty(field)) {

			}
			if (!TextUtils.isEmpty(industry)) {

			}
		}

		// The three scores pass through StringUtil.formatCount, while the depth counts below are
		// written as plain digits.
		hotRateText.setText("人气值 " + StringUtil.formatCount(contact.getInteractScore()));
		hotRateFrame.setOnClickListener(this);
		scoreText.setText("积分 " + StringUtil.formatCount(contact.getActiveScore()));
		relationScoreFrame.setOnClickListener(this);
		relationScoreText.setText("传播力 " + StringUtil.formatCount(contact.getRelationScore()));
		// tagTexts index n shows the depth n+1 link count.
		tagTexts.get(0).setText(contact.getDepth1LinkCount() + "");

		tagTexts.get(1).setText(contact.getDepth2LinkCount() + "");

		tagTexts.get(2).setText(contact.getDepth3LinkCount() + "");

		tagTexts.get(3).setText(contact.getDepth4LinkCount() + "");

		tagTexts.get(4).setText(contact.getDepth5LinkCount() + "");


		// The chain block appears only when there is at least one chain. The more link also needs
		// more than one entry in the full list.
		if (contact.getRelationChainList() != null && contact.getRelationChainList().size() > 0) {
			relationChainLayout.setVisibility(VISIBLE);
			chainView.setData(contact.getRelationChainList());
			if (contact.getAllRelationChainList() != null && contact.getAllRelationChainList().size() > 1) {
				chainMoreText.setVisibility(VISIBLE);
				chainMoreText.setOnClickListener(this);
			} else {
				chainMoreText.setVisibility(View.GONE);
			}
		} else {
			relationChainLayout.setVisibility(GONE);
		}


		// These lookups run on every bind and must come before bindRelationTags, which
		// dereferences both fields.
		emptyTagText = (TextView) findViewById(R.id.tag_empty);
		tagLayout = (CustomLabelLayoutUseCusView) findViewById(R.id.cus_tag);
		bindRelationTags(contact);
	}

	private void bindPersonalLayout() {
	}

	private void bindSettingLayout() {

	}

	/**
	 * Returns the stored context when it is an Activity, and the top of ActivityStack otherwise.
	 * Callers cast the result to Activity, so they rely on one of the two being an Activity.
	 */
	public Context getCurrentContext() {
		if (context instanceof Activity) {
			return context;
		} else {
			return ActivityStack.getInstance().top();
		}
	}


	@Override
	public void onClick(View v) {

		// Each branch compares the tapped view by identity and none of them returns, so every
		// matching branch runs. A view reaches this method only if bind attached this listener to
		// it.
		if (v == part2Frame) {
			WidgetUtil.openRelationDegree((Activity) context, contact, false);
		}
		if (v == personalPageText) {
			PageJumpHelper.openPersonPage(context, BaseApplication.getInstance().getUserId());
		}
		// Opens the name editor, pre-filled with the contact's current name.
		if (v == nameView.getNameFrame()) {
			//设置姓名
			ActivityNavigator.openInputEdit(context, 9, 1, 16, "请输入名字", "设置名字", contact.getName());
		}
		if(v == scoreFrame){
			Intent intent = new Intent(context,RmsgScoreListAct.class);
			ActivityNavigator.startActivity(context,intent);
		}
		// In MYSELF_SETTING the avatar opens the card editor. In any other mode it opens a
		// preview, building both the thumbnail and original URL lists from the single logo value
		// and passing the status bar height along.
		if (v == logoView) {
			if (mode == Mode.MYSELF_SETTING) {
				//修改名片
				PageJumpHelper.openPersonInfoEdit(getContext(), contact.getAccountId(), contact);
			} else {
				//大图预览
				ImagePreviewHelper.showImageListDefault((Activity) getCurrentContext(), ImageUrlUtil.toThumbUrlList(contact.getLogo()),
						ImageUrlUtil.toOriginUrlList(contact.getLogo()),
						1, 1, logoView.getImageView(), 0, KeyboardUtil.getStatusBarHeight(getContext()));
			}
		}

		if (v == part1Frame) {
			//修改名片
			PageJumpHelper.openPersonInfoEdit(getContext() , contact.getAccountId() , contact);
		}
		if(v == relationScoreFrame){
			context.startActivity(new Intent(context , RmsgSocialValAct.class));
		}

		// The popularity page opens only on one's own profile; a tap on anyone else's does
		// nothing.
		if (v == hotRateFrame) {
			if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
				WidgetUtil.openPopularity((Activity) getCurrentContext());
			}
		}
		// The full chain list is passed as an extra under the key BUNDLE_LIST.
		if (v == chainMoreText) {
			Intent intent = new Intent(context, AllRelationChainListAct.class);
			intent.putExtra("BUNDLE_LIST", contact.getAllRelationChainList());
			ActivityNavigator.startActivity(context,intent);
		}
	}

	public enum Mode {
		//自己 | 个人页面设置
		MYSELF_SETTING,

		//个人页面
		PERSONAL_PAGE,
	}

	/**
	 * Tail style for nameView that draws a star after the name and toggles the star-friend state
	 * on tap. It supplies no text, padding or background.
	 */
	public static class SpecialFriendStarStyle implements CusAutoSizeNameAndRelationDegreeView.TailStyle {
		private Context context;
		/**
		 * Set at construction and flipped after each successful click, so the drawable and the
		 * value sent next follow the current state.
		 */
		private boolean selected = false;
		private long accountId;

		public SpecialFriendStarStyle(Context context, long accountId, boolean selected) {
			this.context = context;
			this.selected = selected;
			this.accountId = accountId;
		}

		@Override
		public String getText() {
			return "";
		}

		@Override
		public int getTextColor() {
			return ColorUtil.getColor(context, R.color.main_blue);
		}

		@Override
		public int getTextSizeDp() {
			return 12;
		}

		@Override
		public int getLeftMargin() {
			return ScreenUtil.dp2px(context, 5.0F);
		}

		@Override
		public int getVerticalPadding() {
			return 0;
		}

		@Override
		public int getHorizontalPadding() {
			return 0;
		}

		@Override
		public View.OnClickListener getOnClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Sends the opposite of the current state. A success updates selected, shows
					// a toast and refreshes the star drawable.
					final boolean toggleSelected = !selected;
					AldeRioApi.setStarFriend(accountId, toggleSelected, new GroupController.JsonCallback() {
						@Override
						public void onSuccess(Object sender, JSONObject json) {
							selected = toggleSelected;
							// Only the right compound drawable is swapped; the other three are
							// kept from the view's current set.
							if (v instanceof TextView) {
								Drawable[] drawables = ((TextView) v).getCompoundDrawables();
								((TextView) v).setCompoundDrawables(drawables[0], drawables[1],
										SpecialFriendStarStyle.this.getRightDrawable(), drawables[3]);
							}
							if (toggleSelected) {
								ToastUtil.show("已设为星标好友");
							} else {
								ToastUtil.show("已取消星标好友");
							}
						}

						@Override
						public void onFailure(Object sender, String message) {
							// On failure, selected and the drawable stay as they were, so the next
							// tap sends the same request again.
							ToastUtil.show(message);
						}
					});
				}
			};
		}

		@Override
		public int getDrawablePadding() {
			return 0;
		}

		@Override
		public Drawable getRightDrawable() {
			// The bounds are set to the intrinsic size because setCompoundDrawables, which the
			// click handler uses, draws with the drawable's existing bounds.
			Drawable defaultDrawable = ColorUtil.getDrawable(context, selected ? R.drawable.special_friend_star_symbol : R.drawable.special_friend_star_symbol_gray);
			defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
			return defaultDrawable;
		}

		@Override
		public int getBackgroundRes() {
			return 0;
		}
	}


}
