/*
 * A bottom-anchored share menu dialog. The nested builder collects the shared content, an optional
 * preview view, extra channel and function buttons, visibility flags and a listener, and `build()`
 * hands that builder to a new dialog. On first creation the dialog fills two horizontal lists: the
 * built-in social channels, adjusted by removals and positional inserts, and the function buttons.
 * Every item tap goes through `handleItemClick`, which either asks the listener whether to
 * dismiss, or checks that the target app is installed, stamps the platform onto the content and
 * calls `ShareHelper.share`. The preview view can be captured into a bitmap and saved to a share
 * or temp directory.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.BitmapSaver;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import app.share.ShareHelper;
import platform.AppInstallUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so instances come only from `ShareMenuBuilder.build()`, which
 * guarantees `builder` is set before `onCreate` reads it.
 */
public class CusShareMenuNewDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * The dialog keeps a reference to this builder and reads its fields directly when its views
	 * are created. Calls made after `build()` but before the first show are therefore still seen.
	 */
	public static class ShareMenuBuilder {
		private Context context;
		private ShareContent shareContent;
		private View customView;

		public ShareMenuBuilder(Context context) {
			this.context = context;
		}

		private boolean thirdPartyVisible = true;
		private ArrayList<ShareMenuItem> removedThirdButtons = new ArrayList<>();
		private ArrayList<ShareMenuItem> addedThirdButtons = new ArrayList<>();
		/**
		 * Parallel to `addedThirdButtons`: the entry at the same index is the insert position for
		 * that button.
		 */
		private ArrayList<Integer> addedPositions = new ArrayList<>();

		private ArrayList<FunctionButtonEnum> functionButtons = new ArrayList<>();

		/**
		 * Function buttons appear in call order, and duplicates are not filtered.
		 */
		public ShareMenuBuilder addFunctionButton(FunctionButtonEnum fbe) {
			functionButtons.add(fbe);
			return this;
		}

		/**
		 * 追加一个三方分享按钮. position 为 -1 时插在最前, 为 -2 时追加到末尾.
		 */
		public ShareMenuBuilder addThirdButton(ShareMenuItem item,
				int position) {
			// Inserts are applied in call order during view setup, each against the list left by
			// earlier inserts. Other positions go to `ArrayList.add(index)`, which throws if out
			// of range. For example, from [WF, WC, QQ, QS], `add(X, -1)` and then `add(Y, 2)`
			// gives [X, WF, Y, WC, QQ, QS].
			addedThirdButtons.add(item);
			addedPositions.add(position);
			return this;
		}

		/**
		 * Nothing is validated here. `handleItemClick` dereferences `shareContent` for the four
		 * social channels, so it must be set before those can be tapped.
		 */
		public CusShareMenuNewDialog build() {
			CusShareMenuNewDialog dialog = new CusShareMenuNewDialog(context);
			dialog.applyBuilder(this);
			return dialog;
		}

		/**
		 * 分享内容支持自定义界面!追加一个自定义的View进去.
		 * 
		 * @param customView
		 * @return
		 */
		public ShareMenuBuilder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		/**
		 * 设置三方分享是否可见
		 * 
		 * @param thirdPartyVisible
		 * @return
		 */
		public ShareMenuBuilder setThirdPartyVisible(boolean thirdPartyVisible) {
			this.thirdPartyVisible = thirdPartyVisible;
			return this;
		}

		private ShareMenuListener listener;

		public ShareMenuBuilder setListener(ShareMenuListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * 设置需要分享的内容.
		 * 
		 * @param shareContent
		 * @return
		 */
		public ShareMenuBuilder setShareContent(ShareContent shareContent) {
			this.shareContent = shareContent;
			return this;
		}
	}

	private ShareMenuBuilder builder;
	private Context context;
	private View cancelButton;

	/**
	 * This must run before `onCreate`, because `initViews` and every click path read `builder` and
	 * `context`.
	 */
	public void applyBuilder(ShareMenuBuilder builder) {
		this.builder = builder;
		this.context = builder.context;
	}

	public void showAtBottom() {
		Window window = getWindow();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		window.setWindowAnimations(R.style.share_menu_animstyle);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = -1;
		lp.y = -1;
		lp.width = width;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
		// `-1` is `MATCH_PARENT`, so this overrides the width set above and the window covers the
		// whole screen. Taps outside the panel land on the layout root, whose click listener
		// dismisses.
		getWindow().setLayout(-1, -1);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, which is why this precedes
		// `initViews` and its `setContentView`.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		initViews();
	}

	private RecyclerView thirdPartyRecycler;
	private RecyclerView funcRecycler;
	private ViewGroup contentContainer;
	private ViewGroup shareParentFrame;

	private MyFuncItemAdapter thirdPartyAdapter;
	private MyFuncItemAdapter funcAdapter;
	private ArrayList<ShareMenuItem> thirdPartyItems = new ArrayList<>();
	private ArrayList<ShareMenuItem> funcItems = new ArrayList<>();

	/**
	 * This is posted so that heights are measured after layout. With screen 1920, panel 600 and
	 * 40dp = 120 px, 1200 px is available. Content of 1500 px scales to 0.8 and keeps its top
	 * edge, because the pivot is top-centre. Content of 1000 px stays at 1.0 and moves down 100 px
	 * to centre in the free space.
	 */
	private void scaleContentToFit() {
		if (builder.customView == null)
			return;
		shareParentFrame.post(new Runnable() {
			@Override
			public void run() {
				int parentHeight = shareParentFrame.getHeight();
				int screenHeight = KeyboardUtil.getScreenHeight(context);
				int availableHeight = screenHeight - parentHeight
						- ScreenUtil.dpToPx(context, 40);
				int contentHeight = contentContainer.getHeight();
				float scaleFactor = Math.min(1f, (float) availableHeight
						/ (float) contentHeight);
				contentContainer.setPivotX(contentContainer.getWidth() / 2f);
				contentContainer.setPivotY(0);
				contentContainer.setScaleX(scaleFactor);
				contentContainer.setScaleY(scaleFactor);
				int translationY = (availableHeight - contentHeight) / 2;
				if (translationY > 0) {
					contentContainer.setTranslationY(translationY);
				} 
			}
		});
	}

	private void initViews() {
		setContentView(R.layout.cus_group_sharemenu_new);
		findViewById(R.id.ll_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		contentContainer = (ViewGroup) findViewById(R.id.content_container);
		// The preview area is collapsed unless a custom view was supplied.
		contentContainer.setVisibility(View.GONE);
		shareParentFrame = (ViewGroup) findViewById(R.id.share_parent_frame);
		if (builder.customView != null) {
			contentContainer.setVisibility(View.VISIBLE);
			contentContainer.addView(builder.customView);
			scaleContentToFit();
		}
		thirdPartyRecycler = (RecyclerView) findViewById(R.id.recycle_view_third_party);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), LinearLayoutManager.HORIZONTAL, false);
		thirdPartyRecycler.setLayoutManager(layoutManager);
		// 添加内置第三方分享渠道
		thirdPartyItems.add(ThirdButtonEnum.WECHAT_FRIEND);
		thirdPartyItems.add(ThirdButtonEnum.WECHAT_CIRCLE);
		thirdPartyItems.add(ThirdButtonEnum.QQ);
		thirdPartyItems.add(ThirdButtonEnum.QQ_SPACE);

		// 移除排除的渠道
		for (int i = 0; i < builder.removedThirdButtons.size(); i++) {
			ShareMenuItem item = builder.removedThirdButtons.get(i);
			// For enum constants, `==` is equality. Only the first match is removed, and excluded
			// items not present are ignored.
			for (int j = 0; j < thirdPartyItems.size(); j++) {
				if (thirdPartyItems.get(j) == item) {
					thirdPartyItems.remove(j);
					break;
				}
			}
		}

		// 插入用户自定义渠道
		for (int i = 0; i < builder.addedThirdButtons.size(); i++) {
			ShareMenuItem item = builder.addedThirdButtons.get(i);
			// -1 and -2 are sentinel values. Any other value is an absolute index into the list as
			// it stands at that point.
			int position = builder.addedPositions.get(i);
			if (position == -1) {
				thirdPartyItems.add(0, item);
			} else if (position == -2) {
				thirdPartyItems.add(item);
			} else {
				thirdPartyItems.add(position, item);
			}
		}
		thirdPartyAdapter = new MyFuncItemAdapter(context, thirdPartyItems);
		thirdPartyRecycler.setAdapter(thirdPartyAdapter);
		// When hidden, the recycler is still given its adapter and items.
		if (!builder.thirdPartyVisible) {
			thirdPartyRecycler.setVisibility(View.GONE);
		}

		funcRecycler = (RecyclerView) findViewById(R.id.recycle_view_func);
		layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		funcRecycler.setLayoutManager(layoutManager);

		funcItems.addAll(builder.functionButtons);
		funcAdapter = new MyFuncItemAdapter(context, funcItems);
		funcRecycler.setAdapter(funcAdapter);
		cancelButton = findViewById(R.id.btn_cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Read once here during `onCreate`, so `hideFuncList` has no effect on a dialog whose
		// views already exist.
		if (!funcVisible) {
			funcRecycler.setVisibility(View.GONE);
		}
	}

	private boolean funcVisible = true;

	/**
	 * `onItemClick` returning `true` dismisses the dialog. `onPlatformClick` runs after the
	 * platform has been set on `shareContent`, so the listener can read or change it, and
	 * returning `false` skips `ShareHelper.share`.
	 */
	public interface ShareMenuListener {
		/**
		 * @return 是否关闭对话框
		 */
		boolean onItemClick(CusShareMenuNewDialog dialog,
				CusShareMenuNewDialog.ShareMenuItem item);

		/**
		 * @return 是否继续执行三方分享
		 */
		boolean onPlatformClick(CusShareMenuNewDialog dialog,
				CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent);
	}

	/**
	 * Both lists use this adapter, and every tap, whatever the list, is routed to the outer
	 * `handleItemClick`.
	 */
	public class MyFuncItemAdapter extends
			BaseQuickAdapter<ShareMenuItem, BaseViewHolder> {
		private int itemWidth = 0;
		private Context context;

		public MyFuncItemAdapter(Context context, List<ShareMenuItem> list) {
			super(R.layout.cus_group_sharemenu_item, list);
			this.context = context;
		}

		@Override
		protected void convert(BaseViewHolder viewHolder, final ShareMenuItem item) {

			LinearLayout layout = ((LinearLayout) viewHolder
					.getView(R.id.ll_ll));
			TextView name = ((TextView) viewHolder.getView(R.id.share_way));
			ImageView shareIcon = ((ImageView) viewHolder
					.getView(R.id.share_icon));

			// Width in pixels is the screen width minus 100, split five ways with integer
			// division. For example, 1080 gives 196, so about five items fit and further items
			// scroll horizontally.
			itemWidth = viewHolder.getView(R.id.ll_ll).getLayoutParams().width = (ScreenUtil
					.getScreenWidth(context) - 100) / 5;
			layout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			shareIcon.setImageResource(item.getIconRes());
			name.setText(item.getButtonName());
			// The listener is reset on each bind, so a recycled row always acts on the item it
			// currently shows.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleItemClick(item);
				}
			});

		}
	}

	/**
	 * APP, APP_FRIEND and SAVE_PICTURE go only to onItemClick and return early. The four external
	 * channels go through the install check and then onPlatformClick, and that path never dismisses
	 * the dialog.
	 */
	private void handleItemClick(ShareMenuItem item) {
		if (ThirdButtonEnum.APP == item) {
			boolean performDismiss = true;
			if (builder.listener != null) {
				performDismiss = builder.listener.onItemClick(this, item);
			}
			if (performDismiss) {
				dismiss();
			}
			return;
		} else if (ThirdButtonEnum.APP_FRIEND == item) {
			boolean performDismiss = true;
			if (builder.listener != null) {
				performDismiss = builder.listener.onItemClick(this, item);
			}
			if (performDismiss) {
				dismiss();
			}
			return;
		} else if (ThirdButtonEnum.SAVE_PICTURE == item) {
			boolean performDismiss = true;
			if (builder.listener != null) {
				performDismiss = builder.listener.onItemClick(this, item);
			}
			if (performDismiss) {
				dismiss();
			}
			return;
		}
		
		boolean jumpSuccess = true; // 调用三方跳转之前判断三方App是否存在
		// Only one of these four checks can match a given item. When the app is missing,
		// `jumpSuccess` becomes `false` and the toast is the only feedback.
		if (ThirdButtonEnum.WECHAT_FRIEND == item) {
			if (AppInstallUtil.isWechatInstalled(context)) {
				builder.shareContent.setPlatform("Wechat");
			} else {
				jumpSuccess = false;
				Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
			}
		}
		if (ThirdButtonEnum.WECHAT_CIRCLE == item) {
			if (AppInstallUtil.isWechatInstalled(context)) {
				builder.shareContent.setPlatform("WechatMoments");
			} else {
				jumpSuccess = false;
				Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
			}
		}
		if (ThirdButtonEnum.QQ == item) {
			if (AppInstallUtil.isQQInstalled(context)) {
				builder.shareContent.setPlatform("QQ");
			} else {
				jumpSuccess = false;
				Toast.makeText(context, "请先安装QQ~", Toast.LENGTH_SHORT).show();
			}
		}
		if (ThirdButtonEnum.QQ_SPACE == item) {
			if (AppInstallUtil.isQQInstalled(context)) {
				builder.shareContent.setPlatform("QZone");
			} else {
				jumpSuccess = false;
				Toast.makeText(context, "请先安装QQ~", Toast.LENGTH_SHORT).show();
			}
		}

		// When the channel's app is installed, ShareHelper.share runs unless the listener returns
		// false from onPlatformClick. With no listener it then always runs.
		if (item instanceof ThirdButtonEnum) {
			if (!jumpSuccess) {
				return;
			}
			boolean performShare = true;
			if (builder.listener != null) {
				performShare = builder.listener.onPlatformClick(this, item,
						builder.shareContent);
			}
			if (performShare) {
				ShareHelper.share(context, builder.shareContent.getPlatform(), false,
						builder.shareContent);
			}
		} else {
			// This branch takes function buttons and any custom `ShareMenuItem` added through
			// `addThirdButton`. None of these match the install checks, so `jumpSuccess` is still
			// `true`, and dismissal defaults to yes unless the listener declines.
			if (jumpSuccess) {
				boolean performDismiss = true;
				if (builder.listener != null) {
					performDismiss = builder.listener.onItemClick(this, item);
				}
				if (performDismiss) {
					dismiss();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 截图
	 * 
	 * @return
	 */
	public Bitmap captureBitmap() {
		// These are layout sizes, not changed by the scale set in `scaleContentToFit`. A collapsed
		// or not-yet-laid-out container gives zero, and `Bitmap.createBitmap` rejects zero sizes.
		int height = contentContainer.getHeight();
		int width = contentContainer.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		contentContainer.draw(canvas);
		return bitmap;
	}

	/**
	 * 此方法需要在方法initViews()调用前调用
	 */
	public void hideFuncList() {
		funcVisible = false;
	}

	public String saveShareImage(boolean toShare) {
		// 生成图片并保存
		Bitmap bitmap = captureBitmap();
		// The temp copy always uses this fixed name, so each save overwrites the last. Share
		// copies get a millisecond prefix, as in `<millis>_share_comment_picture.png`.
		String fileName = "share_comment_picture.png";
		if (toShare) {
			fileName = System.currentTimeMillis() + "_" + fileName;
		} 

		// 如果沒有目錄,就創建
		String tempDirectory = toShare ? StoragePaths.shareDir
				: StoragePaths.tempDir;
		File directory = new File(tempDirectory);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// The return value is whatever `BitmapSaver` reports for the written file.
		return BitmapSaver.saveBitmapToDir(context, bitmap, tempDirectory,
				fileName, toShare);
	}

	public interface ShareMenuItem {
		String getButtonName();

		int getIconRes();
	}

	/**
	 * Labels and icons are shared in places: COLLECT and UN_COLLECT share an icon, while the two
	 * `WEB_VIEW` entries share a label but have different icons.
	 */
	public enum FunctionButtonEnum implements ShareMenuItem {
		COLLECT(4, "收藏", R.drawable.share_dialog_icon_collect), UN_COLLECT(5,
				"取消收藏", R.drawable.share_dialog_icon_collect), COPY_LINK(6,
				"复制链接", R.drawable.share_dialog_icon_save), REPORT(7, "举报",
				R.drawable.share_dialog_icon_report), REFRESH(8, "刷新",
				R.drawable.share_dialog_icon_refresh), DELETE(9, "删除",
				R.drawable.share_dialog_icon_delete), WEB_VIEW_NOT_CAPTURED(10,
				"内容快照", R.drawable.share_dialog_icon_not_captured), WEB_VIEW_CAPTURED(
				11, "内容快照", R.drawable.share_dialog_icon_captured), BUILD_PICTURE_CARD(
				12, "生成卡片", R.drawable.share_dialog_icon_build_card), BUILD_PICTURE_CARD_TO_INVITE(
				13, "卡片邀请", R.drawable.share_dialog_icon_build_card);
		private String buttonName;
		private int id;
		private int iconRes;

		FunctionButtonEnum(int id, String buttonName, int iconRes) {
			this.id = id;
			this.buttonName = buttonName;
			this.iconRes = iconRes;
		}

		@Override
		public String getButtonName() {
			return buttonName;
		}

		@Override
		public int getIconRes() {
			return iconRes;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Only the last four are added by default and go through the install check and `ShareHelper`.
	 * APP, APP_FRIEND and SAVE_PICTURE appear only if added through `addThirdButton`.
	 */
	public enum ThirdButtonEnum implements ShareMenuItem {
		APP_FRIEND(-3, "星云好友", R.drawable.sc_share_lianxifriend), APP(-2,
				"星云", R.drawable.sc_share_lianxi), SAVE_PICTURE(-1, "保存图片",
				R.drawable.logo_save_pic), WECHAT_FRIEND(0, "微信好友",
				R.drawable.logo_wechat), WECHAT_CIRCLE(1, "朋友圈",
				R.drawable.logo_wechatmoments), QQ(2, "QQ",
				R.drawable.logo_qq), QQ_SPACE(3, "QQ空间", R.drawable.logo_qqzone);
		private String buttonName;
		private int id;
		private int iconRes;

		ThirdButtonEnum(int id, String buttonName, int iconRes) {
			this.id = id;
			this.buttonName = buttonName;
			this.iconRes = iconRes;
		}

		@Override
		public String getButtonName() {
			return buttonName;
		}

		@Override
		public int getIconRes() {
			return iconRes;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * The dialog style is applied here, and `builder` stays null until `applyBuilder` runs.
	 */
	private CusShareMenuNewDialog(Context context) {
		super(context, R.style.DialogMenu_STYLE);
	}

}
