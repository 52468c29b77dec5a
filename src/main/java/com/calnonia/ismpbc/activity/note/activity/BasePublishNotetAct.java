/*
 * Screen for composing and publishing a broadcast note: an upper container swaps between text,
 * voice, picture, camera and location panels, and a lower panel sits beneath them. Every panel
 * gets the one NoteElement through its arguments and reports back through the StateListener and
 * MediaListener callbacks, which recolour the publish button or trigger submission. Publishing
 * first validates each PublishFragment the fragment manager holds, then submits when the text or
 * location panel is on top. Media panels submit through onMediaChanged instead. A server reply
 * that lists sensitive words can set sensitiveFlag, so the next submission carries the user's
 * confirmation.
 */
package com.calnonia.ismpbc.activity.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.AppCacheManager;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import note.publish.GroupMemberFragment;
import note.publish.LocationFragment;
import note.publish.PublishFragment;
import note.publish.TextFragment;
import note.publish.VoiceFragment;

import listener.DismissListener;

import java.util.List;

import org.json.JSONObject;

import app.fragment2.PostImageFragment;

/**
 * 发布帖子
 */
public class BasePublishNotetAct extends BaseActivity implements PublishFragment.StateListener, PublishFragment.MediaListener, View.OnClickListener
{
	/**
	 * Shared note model, created in the constructor and placed in the panels' arguments;
	 * submitNote reads it.
	 */
	protected NoteElement noteElement;
	protected TextView publishButton;
	protected Topbar topbar;

	private ImageView textToggle;//文字笔记的按钮
	private ImageView voiceToggle;//语音笔记的按钮
	private ImageView picToggle;//图片笔记的按钮
	private ImageView cameraToggle;//拍照笔记的按钮
	private ImageView locationToggle;//定位笔记按钮

	protected PublishFragment textFragment;// 文字笔记面板
	protected PublishFragment voiceFragment;// 语音笔记面板
	protected PublishFragment picFragment;// 图片笔记面板
	protected PublishFragment cameraFragment;//拍照笔记面板
	protected PublishFragment locationFragment;//定位笔记面板

	protected PublishFragment belowFragment;// 下方面板

	private long homeId;
	private int sensitiveFlag = 0; //0：第一次发请求；含有敏感词并确认后为1
	
	/**
	 * The panels are created once here, so each toggle puts the same instance back into the upper
	 * container.
	 */
	public BasePublishNotetAct()
	{
		noteElement = new NoteElement();
		textFragment = new TextFragment();
		voiceFragment = new VoiceFragment();
		picFragment = new PostImageFragment();
		cameraFragment = new PostImageFragment();
		locationFragment = new LocationFragment();
		belowFragment = new GroupMemberFragment();
	}

	/**
	 * All five icons are reset first, so at most one shows its pressed image; an id matching none
	 * of them leaves all five normal.
	 */
	private void updateToggleIcons(int targetId){
		resetAllToggleIcons();
		if (targetId == R.id.iv_toggle_text){
			textToggle.setImageResource(R.drawable.icon_note_text_pressed);
		}else if (targetId == R.id.iv_toggle_voice){
			voiceToggle.setImageResource(R.drawable.icon_note_voice_pressed);
		}else if (targetId == R.id.iv_toggle_pic){
			picToggle.setImageResource(R.drawable.icon_note_pic_pressed);
		}else if (targetId == R.id.iv_toggle_camera){
			cameraToggle.setImageResource(R.drawable.icon_note_camera_pressed);
		}else if(targetId == R.id.iv_toggle_location){
			locationToggle.setImageResource(R.drawable.icon_note_location_pressed);
		}
	}

	private void resetAllToggleIcons() {
		textToggle.setImageResource(R.drawable.icon_note_text_normal);
		voiceToggle.setImageResource(R.drawable.icon_note_voice_normal);
		picToggle.setImageResource(R.drawable.icon_note_pic_normal);
		cameraToggle.setImageResource(R.drawable.icon_note_camera_normal);
		locationToggle.setImageResource(R.drawable.icon_note_location_normal);
	}
	
	/**
	 * homeId is copied into the note before any bundle is built, so it must already have been read
	 * from the intent args. The text, lower, voice and location panels share one bundle. Picture
	 * and camera each get their own bundle with selection mode 1 and a different direct-select
	 * mode. Only the text and lower panels are attached here; the rest are attached when their
	 * toggle is tapped.
	 */
	private void initFragments()
	{
		noteElement.setHomeId(homeId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("BUNDLE_NOTE_ELEMENT", noteElement);
		textFragment.setArguments(bundle);
		textFragment.setStateListener(this);
		replaceFragment(R.id.above_container, textFragment, "TAG_ABOVE_FRAGMENT");
		updateToggleIcons(R.id.iv_toggle_text);

		belowFragment.setArguments(bundle);
		belowFragment.setStateListener(this);
		replaceFragment(R.id.below_container, belowFragment, "TAG_BELOW_FRAGMENT");

		Bundle picBundle = new Bundle();
		picBundle.putSerializable("BUNDLE_NOTE_ELEMENT", noteElement);
		picBundle.putInt("BUNDLE_SELECTION_MODE", 1);
		picBundle.putString("BUNDLE_DIRECTLY_SELECT_MODE", "DIRECTLY_SELECT_MEDIA");
		picFragment.setArguments(picBundle);
		picFragment.setStateListener(this);
		picFragment.setMediaListener(this);

		Bundle cameraBundle = new Bundle();
		cameraBundle.putSerializable("BUNDLE_NOTE_ELEMENT", noteElement);
		cameraBundle.putInt("BUNDLE_SELECTION_MODE", 1);
		cameraBundle.putString("BUNDLE_DIRECTLY_SELECT_MODE", "DIRECTLY_SELECT_CAMERA");
		cameraFragment.setArguments(cameraBundle);
		cameraFragment.setStateListener(this);
		cameraFragment.setMediaListener(this);

		voiceFragment.setArguments(bundle);
		voiceFragment.setStateListener(this);
		voiceFragment.setMediaListener(this);

		locationFragment.setArguments(bundle);
		locationFragment.setStateListener(this);
		locationFragment.setMediaListener(this);
	}
	
	/**
	 * Every panel swap goes through this, and the shared TAG_ABOVE_FRAGMENT tag lets publish find
	 * whichever panel is in the upper container.
	 */
	private void replaceFragment(int resId, Fragment fragment, String tag)
	{
		getSupportFragmentManager().beginTransaction().replace(resId, fragment, tag).commit();
	}
	
	/**
	 * initFragments runs last because its updateToggleIcons call needs all five toggle views
	 * already bound.
	 */
	@Override
	protected void bindViews(View view)
	{
		// 创建Topbar, 状态栏
		initTopbar();
		
		// 切换面板按钮
		textToggle = (ImageView) findViewById(R.id.iv_toggle_text);
		textToggle.setOnClickListener(this);

		voiceToggle = (ImageView) findViewById(R.id.iv_toggle_voice);
		voiceToggle.setOnClickListener(this);

		picToggle = (ImageView) findViewById(R.id.iv_toggle_pic);
		picToggle.setOnClickListener(this);

		cameraToggle = (ImageView) findViewById(R.id.iv_toggle_camera);
		cameraToggle.setOnClickListener(this);

		locationToggle = (ImageView) findViewById(R.id.iv_toggle_location);
		locationToggle.setOnClickListener(this);
		
		initFragments();
	}

	/**
	 * 验证正文与其他扩展面板的合法性
	 */
	protected boolean publish()
	{
		// Walks every fragment in the manager, including the hidden lower panel, and stops at the
		// first PublishFragment whose isInputValid fails: it toasts that panel's hint and returns
		// false. If all are valid, it submits only when the upper panel is text or location. With
		// the picture panel on top it returns true without submitting, because in this class
		// picture, camera and voice reach submitNote only through onMediaChanged.
		showTipMessage("正在发布");
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		PublishFragment fragment = null;
		for(int i = 0; i<fragments.size(); i++)
		{
			if(fragments.get(i) instanceof PublishFragment)
			{
				fragment = (PublishFragment) fragments.get(i);
				if(!fragment.isInputValid())
				{
					ToastUtil.showToast( fragment.getHint());
					return false;
				}
			}
		}
		// The panel is looked up by the shared tag, so it is the one from the last toggle tapped.
		Fragment topFragment = getSupportFragmentManager().findFragmentByTag("TAG_ABOVE_FRAGMENT");
		if(topFragment instanceof TextFragment){
			submitNote(noteElement);
		}
		if(topFragment instanceof LocationFragment){
			submitNote(noteElement);
		}
		return true;
	}
	
	/**
	 * UPDATE_PUBLISH_BUTTON picks the look from the note's current content: highlighted when
	 * non-empty, grey otherwise. The LIGHT and GRAY tags force one look. UPLOAD_VOICE_FAILED shows
	 * params[0], so that tag must come with at least one parameter. Other tags are ignored.
	 */
	@Override
	public void onStateChanged(Fragment fragment, String tag, String... params)
	{
		if((tag.equals("UPDATE_PUBLISH_BUTTON")))
		{
			String content = noteElement.getContent();
			if (StringUtil.isNotEmpty(content)) publishButton.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
			else publishButton.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_20percent_10dp);
		}else if((tag.equals("UPDATE_PUBLISH_BUTTON_LIGHT"))){
			publishButton.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
		}else if((tag.equals("UPDATE_PUBLISH_BUTTON_GRAY"))){
			publishButton.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_20percent_10dp);
		}else if(tag.equals("UPLOAD_VOICE_FAILED")){
			showError(params[0]);
		}
	}

	/**
	 * Any media change from a panel with this listener submits the note at once, whatever the tag.
	 */
	@Override
	public void onMediaChanged(Fragment fragment,String tag) {
		submitNote(noteElement);
	}

	/**
	 * The lower panel is hidden, not removed, so it stays in the manager: publish still validates
	 * it and onActivityResult still reaches it.
	 */
	protected void removeBelowFragment() {
		getSupportFragmentManager().beginTransaction().hide(belowFragment).commit();
	}
	
	/**
	 * Clears the right button slot and puts a TextView publish button there: 52dp wide (104/2 in
	 * integer math), 25dp tall and 15dp in from the right edge. It starts grey. Tapping it runs
	 * publish, and the left button closes the screen.
	 */
	protected void initTopbar()
	{
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("群发信息");
		topbar.setButtonsVisible(true,false,true);
		RelativeLayout rl = topbar.getButtonContainer(Topbar.POSITION_RIGHT);
		rl.removeAllViews();
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		publishButton = new TextView(this);
		publishButton.setText("发布");
		publishButton.setTextColor(self.getResources().getColor(R.color.white));
		publishButton.setBackgroundResource(R.drawable.cus_round_rect_black_alpha_20percent_10dp);
		publishButton.setGravity(Gravity.CENTER);
		publishButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		publishButton.setHeight(ScreenUtil.dp2px(this, 25.0f));
		publishButton.setWidth(ScreenUtil.dp2px(this, 104/2));
		rlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlParam.setMargins(0, 0, ScreenUtil.dp2px(this, 15.0f), 0);
		publishButton.setLayoutParams(rlParam);
		rl.addView(publishButton);
		topbar.setmListener(new Topbar.TopbarListener(){

			@Override
			public void onRightClick(View v)
			{
				publish();
			}

			@Override
			public void onLeftClick(View v)
			{
				finish();
			}

			@Override
			public void onCenterClick(View v)
			{

			}
		});
	}
	
	/**
	 * 发布群发信息
	 */
	protected void submitNote(NoteElement element)
	{
		// Sends homeId, the recipients, content, media list, ext and the current sensitiveFlag. On
		// success a dialog is shown and the screen closes when it is dismissed; onFailure does
		// nothing. A detailed failure whose body has sensitiveList after position 0 shows the
		// warning, and if the user confirms, sensitiveFlag becomes 1 for the next attempt. Any
		// other detailed failure shows statusDesp.
		AldeRioApi.publishNote(homeId, 10001,
				element.getToAids(),"",0L,element.getContent(),"",
				element.getMediaList(),element.getExt(),sensitiveFlag,new RoomApi.JsonCallback() {

					@Override
					public void onSuccess(Object tag, JSONObject obj){
						showSuccessWithCallback("发布成功", new DismissListener() {
							@Override
							public void onDismiss() {
								finish();
							}
						});
					}

					@Override
					public void onFailure(Object tag, String statusDesp) {
					}

					@Override
					public void onFailureDetail(Object tag, String statusDesp, String body) {
						if (body.indexOf("sensitiveList")>0) {
							if (SensitiveWordChecker.showSensitiveWarning(self,body)) {
								sensitiveFlag = 1;
							}
						} else {
							showError(statusDesp);
						}
					}
				});
	}

	/**
	 * Results other than RESULT_OK are dropped. The rest go to every PublishFragment in the
	 * manager, visible or hidden, which is how the location pick opened with request code 10003
	 * reaches the panels.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		PublishFragment fragment = null;
		for(int i = 0; i < fragments.size(); i++)
		{
			if(fragments.get(i) instanceof PublishFragment)
			{
				fragment = (PublishFragment) fragments.get(i);
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Each toggle puts its panel into the upper container under the shared tag and updates the
	 * icons. The location toggle also initialises the app cache and opens location selection with
	 * request code 10003.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_toggle_camera:
				replaceFragment(R.id.above_container, cameraFragment, "TAG_ABOVE_FRAGMENT");
				updateToggleIcons(R.id.iv_toggle_camera);
				break;
			case R.id.iv_toggle_pic:
				replaceFragment(R.id.above_container, picFragment, "TAG_ABOVE_FRAGMENT");
				updateToggleIcons(R.id.iv_toggle_pic);
				break;
			case R.id.iv_toggle_text:
				replaceFragment(R.id.above_container, textFragment, "TAG_ABOVE_FRAGMENT");
				updateToggleIcons(R.id.iv_toggle_text);
				break;
			case R.id.iv_toggle_location:
				replaceFragment(R.id.above_container, locationFragment, "TAG_ABOVE_FRAGMENT");
				updateToggleIcons(R.id.iv_toggle_location);

				AppCacheManager.getInstance().init();

				ActivityNavigator.openLocationSelect(self,10003);
				break;
			case R.id.iv_toggle_voice:
				replaceFragment(R.id.above_container,voiceFragment,"TAG_ABOVE_FRAGMENT");
				updateToggleIcons(R.id.iv_toggle_voice);
				break;
			default:
				break;
		}

	}

	@Override
	protected void readIntentArgs(Bundle bundle)
	{
		// Without a bundle homeId keeps its default of 0, and the note is published with that
		// value.
		if(null != bundle)
		{
			homeId = bundle.getLong("BUNDLE_HOME_ID");
		}
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.act_publish_note;
	}
}
