/*
 * A publish-article screen that makes the user choose where the post goes before it is published.
 * Picking from the bottom menu sets publishType and calls openPublishPage. Type 1 forwards the
 * stored url and the typed text to PublishRecommendArticleAct and closes this screen. Type 3 first
 * opens an organization picker for a result. onActivityResult then forwards the same data, plus
 * the chosen organization id, to OrganizePublishRecommendArticleAct. url is read from the launch
 * arguments in readIntentArgs.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.AllMyOrganizationListInterimAct;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

public class InterimPublishRecommendArticleAct extends PublishRecommendArticleAct {
	/**
	 * Link taken from the launch arguments; it may stay null until openPublishPage or
	 * onActivityResult turns a blank value into "".
	 */
	private String url;
	/**
	 * Routing code checked by openPublishPage: 1 goes straight to PublishRecommendArticleAct, 3
	 * goes through the organization picker, and -1 blocks publishing. It starts at 1.
	 */
	private int publishType = 1;

	@Override
	protected void bindViews(View root) {
		super.bindViews(root);
		findViewById(R.id.select_publish).setOnClickListener(this);
		// The prompt to pick a destination first is shown each time the views are bound.
		ToastUtil.showToastWithMode("请先 '选择发布'." ,1);
		topbar.setTitle("发布到");
		hideAllToggles();
	}

	@Override
	protected boolean collectSelectedTags() {
		// When publishType is -1, tag collection is refused before the parent runs it, so
		// publishing stops with the same prompt.
		if(publishType == -1) {
			ToastUtil.showToast("请先 '选择发布'.");
			return false;
		}
		if(super.collectSelectedTags()==false) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The parent handles its own clicks first; only select_publish gets extra handling here.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.select_publish) {
			// Entry 0 is a heading line, so only positions 1 and 2 change publishType.
			String[] ms = {"请选择你要发布内容的区域", "外链内转","组织" };
			ListMenuDialog dlg = new ListMenuDialog(self, ms, true);
			dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener(){
				@Override
				public void onItemSelected(BaseAdapter parent, int position) {
					switch(position) {
						case 1:// 外链内转
							publishType = 1;
							openPublishPage(PublishRecommendArticleAct.class);
							break;
						case 2:// 组织
							publishType = 3;
							openPublishPage(OrganizePublishRecommendArticleAct.class);
							break;
						case 0:// 请选择你要发布内容的区域
							break;
					}
				}
			});
			dlg.showAtBottom();
		}
	}
	
	/**
	 * cls: PublishRecommendArticleAct 或 OrganizePublishRecommendArticleAct
	 */
	@Override
	public void openPublishPage(final Class cls) {
		// With publishType -1, a request for the base PublishRecommendArticleAct class returns
		// silently; any other class also shows the prompt.
		if(publishType == -1) {
			if(cls != PublishRecommendArticleAct.class) {
				ToastUtil.showToast("请先 '选择发布'.");
			}
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Both accepted classes run the same branch. The screen actually opened depends on
		// publishType, not on cls.
		if (cls == PublishRecommendArticleAct.class|| cls== OrganizePublishRecommendArticleAct.class) {
			//外链文字
			EditText editText=findViewById(R.id.content);
			String interim_Content = editText.getText().toString();
			KeyboardUtil.hideKeyboard(self, editText);
			// Blank link and text become "" so the next screen always gets both keys.
			if (StringUtil.isEmpty(url)) {
				url = "";
			}
			if (StringUtil.isEmpty(interim_Content)) {
				interim_Content = "";
			}
			if(publishType==1) {
				bundle.putString("url", url);
				bundle.putString("interim_Content", interim_Content);
				intent.putExtras(bundle);
				intent.setClass(self, PublishRecommendArticleAct.class);
				startActivity(intent);
				// The interim screen closes so back navigation skips it.
				finish();
			}else if(publishType==3){
				Intent organizationPickerIntent=new Intent(self, AllMyOrganizationListInterimAct.class);
				// Request code 10093 is the one onActivityResult matches to continue the
				// organization flow.
				startActivityForResult(organizationPickerIntent,10093);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed pick does nothing, and the user stays on this screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 10093:
					// The picker must return a AldeRioInfo under "INTENT_HOME_INFO". Its id
					// becomes BUNDLE_KEY_ORGANIZATION_ID.
					AldeRioInfo aldeRioInfo = (AldeRioInfo) intent.getSerializableExtra("INTENT_HOME_INFO");
					// The text is read again here because the user returns from the picker, and
					// the bundle is built from the current field value.
					EditText editText=findViewById(R.id.content);
					String interim_Content = editText.getText().toString();
					KeyboardUtil.hideKeyboard(self, editText);
					if (StringUtil.isEmpty(url)) {
						url = "";
					}
					if (StringUtil.isEmpty(interim_Content)) {
						interim_Content = "";
					}
					//跳转组织间转发
					intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("interim_Content",interim_Content);
					// The picker's result must carry an AldeRioInfo; its long id goes to the next
					// screen.
					bundle.putLong("BUNDLE_KEY_ORGANIZATION_ID", aldeRioInfo.getId());
					intent.putExtras(bundle);
					intent.setClass(self, OrganizePublishRecommendArticleAct.class);
					startActivity(intent);
					finish();
					//剪切板保存数据清空
					WidgetUtil.clearClipboard(this);
					break;
			}
		}
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		super.readIntentArgs(args);
		if (args != null) {
			// With null args, url stays null and is later normalized to "".
			url = args.getString("url");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_interim_publish_rec_article;
	}

}
