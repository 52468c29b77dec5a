/*
 * Screen for creating a circle: the user enters a name and an intro, picks a logo by camera,
 * gallery or crop, and submits through a button added to the top bar. updateSubmitState gates that
 * button on the agreement flag and a non-blank name, and the text watchers and the agreement
 * toggle call it again after each change. Picture picking runs in two steps: a permission request
 * first, then onActivityResult, which writes the chosen path into avatarPath and previews it.
 * submitCircle reads that path, uploads it if it is local, and then calls the create API.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SpanTouchMovementMethod;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.InputCharFilter;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UploadHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import textfilter.MaxLengthFilter;
import com.calnonia.util.ToastUtil;
import listener.OnTipDismissListener;

public class CreateCircleAct extends BaseActivity {
	/**
	 * Holds either a local file path from the picker, camera or crop, or the uploaded address set
	 * in the upload callback; submitCircle decides whether to upload by checking which of the two
	 * it holds.
	 */
	private String avatarPath;
	private EditText circleNameEdit;
	private Topbar topbar;
	private TextView restNumText;// 剩余字数
	private CusSubmitButton submitButton;
	private EditText circleIntroEdit;
	private ImageView logoView;

	/**
	 * The button is enabled only when agreeChecked is true and the trimmed name is non-empty, so a
	 * name made only of spaces keeps it disabled.
	 */
	private void updateSubmitState() {
		String circleName = circleNameEdit.getEditableText().toString().trim();

		if (agreeChecked && !TextUtils.isEmpty(circleName))
			submitButton.setEnable(true);
		else
			submitButton.setEnable(false);
	}

	/**
	 * This runs in two passes when the avatar is local. The first pass uploads it, and the success
	 * callback replaces avatarPath with the returned url and calls this method again. If that url
	 * does not count as a local file, the second pass skips the upload branch and creates the
	 * circle. A null or non-local path goes straight to creation.
	 */
	private void submitCircle() {
		// 本地头像需先上传，上传成功后以返回的地址重新提交
		if (ImageUrlUtil.isLocalFile(avatarPath)) {
			File file = new File(avatarPath);
			if (!file.exists()) {
				showError("头像异常，请重新设置");
				return;
			}
			showTipMessage("上传头像");
			UploadHelper.getInstance().uploadImage(avatarPath, new UploadHelper.UploadCallback() {

				@Override
				public void onFailure() {
					showError("头像上传出错");
				}

				@Override
				public void onSuccess(String url) {
					avatarPath = url;
					submitCircle();
				}
			});
			// Returning here keeps the create request from going out with the local path while the
			// upload is still running.
			return;
		}
		String circleName = circleNameEdit.getText().toString().trim();
		String intro = circleIntroEdit.getText().toString().trim();
		showTipMessage("创建中");
		// The created circle's logo is the current avatarPath, which at this point is no longer a
		// local file.
		AldeRioApi.createAldeRio(circleName, intro, "", 0, avatarPath, 0, 6, null, "",
				"", 0, 0, new RoomApi.MainThreadParsingCallback() {

					@Override
					public void onResponse(Object code, Object response) {
						// Signals other listeners on the event bus to reload their data from the
						// network, and the screen closes only after the success tip is dismissed.
						eventBus.post(new Intent("GET_DATE_FROM_NET"));
						showSuccessWithCallback("创建成功",new OnTipDismissListener() {

							@Override
							public void onDismiss() {
								finish();
							}
						});
					}

					@Override
					public void onFailure(Object tag, String message) {
						showError(message);

					}

					@Override
					public Object onSuccess(Object tag, JSONObject json) {
						AldeRioInfo info = new AldeRioInfo(json);
						EntityCacheController.switchAccountCache().saveHome(info);
						return info;
					}
				});

	}

	/**
	 * Starts as true, so the agreement counts as accepted until the user taps to toggle it off.
	 */
	private boolean agreeChecked = true;
	private TextView privacyText;

	private void setupPrivacyText() {
		SpannableString spannableString = new SpannableString(
				privacyText.getText().toString());
		CallbackClickableSpan circleRootSpan = new CallbackClickableSpan();
		circleRootSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
			@Override
			public void onSpanClick(View view) {
				ToastUtil.show("圈主协议");
			}
		});
		circleRootSpan.setColor(compat.ColorUtil.getColor(self, R.color.public_txt_color_33559C));
		// Character offsets 6 to 12 and 13 to 19 must match the layout's privacy text; if that
		// text changes length, the spans will cover the wrong characters.
		spannableString.setSpan(circleRootSpan, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		CallbackClickableSpan usePolicyNext = new CallbackClickableSpan();
		usePolicyNext.setListener(new CallbackClickableSpan.SpanClickListener() {
			@Override
			public void onSpanClick(View view) {
				ToastUtil.show("隐私政策");
			}
		});
		usePolicyNext.setColor(compat.ColorUtil.getColor(self, R.color.public_txt_color_33559C));
		spannableString.setSpan(usePolicyNext, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		privacyText.setText(spannableString);
		SpanTouchMovementMethod spanTouchMovementMethod = new SpanTouchMovementMethod();
		// This click listener on the movement method flips the agreement flag, swaps the left
		// compound drawable, and re-checks the submit button.
		spanTouchMovementMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				agreeChecked = !agreeChecked;
				Drawable resDrawable = self.getResources().getDrawable(agreeChecked ? R.drawable.check_agree_on : R.drawable.check_agree_off);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so they are
				// set to its intrinsic size.
				resDrawable.setBounds(0, 0, resDrawable.getIntrinsicWidth(), resDrawable.getIntrinsicHeight());
				privacyText.setCompoundDrawables(resDrawable, null, null, null);
				updateSubmitState();
			}
		});

		privacyText.setMovementMethod(spanTouchMovementMethod);
	}

	@Override
	protected void bindViews(View view) {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("创建圈子");
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View obj) {
				finish();

			}

			@Override
			public void onRightClick(View obj) {

			}

			@Override
			public void onTitleClick(View obj) {

			}
		});

		restNumText = (TextView) findViewById(R.id.rest_num);
		circleNameEdit = (EditText) findViewById(R.id.et_circle_name);
		// The name is limited by a 32-length filter and by InputCharFilter, applied in that order.
		circleNameEdit.setFilters(new InputFilter[] { new MaxLengthFilter(32), new InputCharFilter() });
		circleNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				updateSubmitState();
			}
		});
		// The counter starts at 10 because the intro starts empty; it shows how many of the 10
		// allowed intro characters are left.
		restNumText.setText("10");
		circleIntroEdit = (EditText) findViewById(R.id.et_circle_intro);
		circleIntroEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Deleting here fires this watcher again, but the second time len is 10, so
				// nothing more is deleted. Example: pasting 15 characters leaves the first 10 and
				// shows 0.
				int len = s.length();
				if (len > 10) {
					s.delete(10, s.length());
					len = 10;
				}
				restNumText.setText((10 - len) + "");
			}
		});

		submitButton = WidgetUtil.addSubmitButton(topbar, new CusSubmitButton.ClickListener() {
			@Override
			public void onSubmit() {
				submitCircle();
			}
		});

		privacyText = (TextView) findViewById(R.id.privacy_text);
		setupPrivacyText();
		int minRvSize = ScreenUtil.dp2px(self, 50.0F);
		final TextView warningView = (TextView) findViewById(R.id.warning);
		// Posted so that topbar.getHeight and warningView.getY have their laid-out values.
		// Example: with a 2000px screen, a 60px status bar and a 140px top bar, maxHeight is 1800;
		// at y=1500 the height becomes 300, but it never drops below 50dp.
		warningView.post(new Runnable() {
			@Override
			public void run() {
				int maxHeight = RecyclerViewUtil.getScreenHeight(self) - RecyclerViewUtil.getStatusBarHeight(self) - topbar.getHeight();
				int adaptHeight = (int) Math.max(minRvSize, maxHeight - warningView.getY());
				warningView.getLayoutParams().height = adaptHeight;
				warningView.requestLayout();
			}
		});

		logoView = (ImageView) findViewById(R.id.logo);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ListMenuDialog builder = new ListMenuDialog(self, new String[]{"拍照", "从手机相册选择"});
				builder.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
					@Override
					public void onItemSelected(BaseAdapter adapter, int position) {
						// The request code records which option was chosen: 10021 opens the camera
						// and 10022 the gallery in onPermissionsResult.
						if (position == 0)
							requestPermissionsWithCode(10021, PERMISSION.CAMERA);
						else
							requestPermissionsWithCode(10022, PERMISSION.CAMERA);
					}
				});
				builder.showAtBottom();
			}
		});
		// Runs once after setup; with an empty name this leaves the button disabled.
		updateSubmitState();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_create_circle;
	}

	@Override
	public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
		super.onPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, since each request asks for a single permission.
		if (requestCode == 10021 && grantResults[0]) {
			AppSingleton.getInstance3().openCamera(self, 1, new ArrayList<>(), false, false, 1);
		}
		if (requestCode == 10022 && grantResults[0]) {
			PhotoPicker.getInstance().openGallery(self, false, true);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 图库选择
		if (requestCode == PictureConfig.CHOOSE_REQUEST) {
			// 图片选择结果回调
			if (data != null) {
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				// A cropped path is preferred over the original, so a cropped gallery pick becomes
				// the avatar.
				if (selectList.get(0).getCutPath() != null) {
					avatarPath = selectList.get(0).getCutPath();
				} else {
					avatarPath = selectList.get(0).getPath();
				}
				if (StringUtil.isNotEmpty(avatarPath)) {
					ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.getImageUri(avatarPath));
				} else {
					ToastUtil.showToast(self, "路径错误请重试");
				}
			}
		}
		// 拍照
		if (requestCode == 7015) {
			//获取拍照的照片
			if (data != null) {
				String photo = data.getStringExtra("back_with_photo");
				// The photo path may come under either of two extra keys, and the second key is
				// tried only when the first is empty.
				if (StringUtil.isEmpty(photo)) {
					photo = data.getStringExtra("back_with_token_photo");
				}
				if (StringUtil.isNotEmpty(photo)) {
					AppSingleton.getInstance3().cropImage(self, photo, 7012);
				} else {
					ToastUtil.showToast(self, "拍照错误，请重试");
				}
			}
		}
		// 裁剪结果
		if (requestCode == 7012) {
			// 加载裁剪后的图片
			Uri photoUri = UCrop.getOutput(data);
			String path = photoUri.getPath();
			if (StringUtil.isNotEmpty(path)) {
				avatarPath = path;
				ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.getImageUri(avatarPath));
			}
		}
		// Results with this code carry the image path in the "image-path" extra and use it as the
		// avatar without cropping.
		if (requestCode == 7011) {
			if (data != null) {
				String photo = data.getStringExtra("image-path");
				if (StringUtil.isNotEmpty(photo)) {
					avatarPath = photo;
					ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.getImageUri(photo));
				}
			}
		}
	}
}
