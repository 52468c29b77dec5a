/*
 * Edits what the user keeps about one contact (remark name, description, phone numbers, remark
 * image and tags) and shows that contact's personal record list of text, image, voice and video
 * entries, read from RecordManager by account id and tagFriend. Intent extras seed the fields in
 * bindViews, and initViews lays them out according to the contact's friend flag. The text watchers
 * keep hasChanges and the top bar's done button in step, and saveRemark sends the remark name and,
 * unless only the name changed, the remark info JSON, finishing on success. Records are listed ten
 * at a time, played through VoiceRecorder, and acted on from a long-press menu or a multi-select
 * bottom bar. Favoriting, sending and forwarding share pendingAction, selectedRecords and
 * uploadIndex: local media is uploaded one file at a time, each success swaps in the server path,
 * and uploadHandler completes the merged forward or merged favorite once the queue is drained.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CommonDialog;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyFriendRecordAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import app.sync.MediaUploader;
import com.calnonia.ismpbc.view.HeartPointTipsDialog;
import com.calnonia.ismpbc.view.ScrollInterceptScrollView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.KeyboardWatcher;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import app.config.ServerUrls;
import http.RequestListener;
import message.MessageSender;
import notice.Notifier;
import upload.UploadProgressListener;
import app.chat2.FavoriteManager;
import app.chat2.RecordSender;
import app.share.ShareHelper;
import app.share.ShareMenuDialog;
import app.chat.SpeechManager;
import app.chat.VoiceTranslator;
import uploader.FileUploader;
import app.voice.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the image, description and label rows; the record list's
 * taps, long presses and selections arrive through the adapter listeners set in initRecordAdapter.
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	private Topbar topbar;
	private LinearLayout labelContainer,remarkContainer,phoneContainer;
	private LinearLayout customLabelContainer;
	private LinearLayout recordListContainer;
	private LinearLayout describeContainer;
	private EditText remarkNameEdit;
	private EditText addNameEdit,firstPhoneEdit,descEdit,lastPhoneEdit;
	private CustomLabelLayout labelLayout;
	private ImageView headImage;
	private TextView imageHintText;
	private ScrollInterceptScrollView scrollView;
	private BottomIMBar bottomBar;
	private RecyclerView recordRecyclerView;
	private MyFriendRecordAdapter recordAdapter;
	protected VoiceRecorder audioPlayer;
	private TextView labelAddText;
	private LinearLayout recordFooter,addRecordContainer,phoneLine;
	private CusVoiceSeekBarView currentVoiceSeekBar = null;
	private String remarkDes,personTags;
	private ArrayList<String> mobileList;
	private String source;
	private Intent launchIntent;
	private ArrayList<String> phoneList;
	private String remarkImage;
	private String mobiles,phoneText,currentMobile,currentDesc;
	private long accountId;
	private CloudContact cloudContact;
	private boolean hasChanges;
	private String originalRemark;
	private ImageView phoneAddIcon;
	/**
	 * Grows by 10 each time the scroll view reaches the bottom and is passed as a string limit to
	 * getRecordsByTag, so every page load re-reads the list from the start with a larger limit.
	 */
	private int pageSize=10; //每张页显示的数量
	/**
	 * Cleared once a reload returns a count that is not a multiple of 10, and set back to true by
	 * onRecordsChanged whenever the list holds exactly 10 records.
	 */
	private boolean hasMoreRecords=true;
	/**语音播放的进度*/
	private int playProgress;
	/**
	 * Queue of records that uploadForwardRecords uploads in sequence; uploadIndex points at the
	 * entry in flight, and onRecordUploaded writes each server path back into it.
	 */
	private List<MyRecord> playRecords;
	private MyRecord currentRecord;
	private int tagFriend;
	private List<MyRecord> records = new ArrayList<MyRecord>();
	private ArrayList<EditText> phoneEdits=new ArrayList<EditText>();
	private String localImagePath="";
	private int audioOutputMode=VoiceRecorder.VOICE_CALL_STREAM;
	/**
	 * Upload callbacks and uploadHandler read this to decide what follows a finished upload, so it
	 * must be set before any upload starts; values 2 and 3 take the single-record path, and 0 and
	 * 1 take the queued path.
	 */
	private int pendingAction=0;// 0=转发, 1=合并收藏, 2=单条收藏, 3=单条发送
	/**
	 * Index into records that several flows rely on: multi-select seeds its first selection from
	 * it, pendingAction 3 forwards the record at it, and deleteRecord(-1) and
	 * updateRecordContent(-1) act on it.
	 */
	private int selectedPosition=0;
	private List<MyRecord> selectedRecords = new ArrayList<MyRecord>();
	private boolean multiSelectMode;
	/**
	 * Filled by onRecordUploaded and read by uploadHandler to point forwarded IMs at their
	 * uploaded files; cleared when multi-select mode ends.
	 */
	private Map<String, String> uploadedPathMap = new HashMap<String, String>();         // originalPath -> serverPath
	private List<IM> imForwardList;
	/**
	 * Forward target chosen in SelectTransmitTargetAct; recordToIm copies these three values into
	 * every IM it builds, and privacy 0 marks the IM as a watch-room IM.
	 */
	private long toAccountId = 0;
	private long imGroupId = 0;
	private int privacy = -1;
	/**
	 * Position in playRecords; uploadHandler resets it to 0 on both completion (message 1) and
	 * failure (message 2), so the next queue starts from its first entry.
	 */
	private int uploadIndex = 0;
	/**
	 * Set when the add-record row or footer opens the keyboard, and consumed by the keyboard
	 * watcher, which focuses the bar's text field once and then clears it.
	 */
	private boolean pendingKeyboardFocus;
	/**
	 * Server id returned by publishRecord; the video forward-path retry reads this field instead
	 * of its own argument.
	 */
	private long uploadedId;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_remark;
	}
	
	@Override
	public void registerEventBus() {
		// Registers for onEventMainThread, which receives the tag-update, record-modify and
		// record-delete Intents.
		eventBus.register(this);
	}
	
	@Override
	public void unregisterEventBus() {

		eventBus.unregister(this);
	}
	
	@Override
	protected void bindViews(View view) {
		Intent intent = getIntent();
		// Each extra may be absent; the later code guards remark, remarkImage, remarkDes and
		// mobiles with isNotEmpty before using them.
		originalRemark = intent.getStringExtra("remark");
		remarkImage=intent.getStringExtra("remarkImage");
		remarkDes=intent.getStringExtra("remarkDes");
		mobiles=intent.getStringExtra("mobiles");
		intent.getStringExtra("flag");
		accountId = intent.getLongExtra("accountId", 0);
		// Required: initViews and saveRemark call getFriendFlag on this without a null check.
		cloudContact=(CloudContact) intent.getSerializableExtra("cloudContact");
		tagFriend = intent.getIntExtra("tagFriend", 0);
		source = intent.getStringExtra("source");
		source = "1";
		// The label layout only displays tags; refreshTags fills it, and max height -1 together
		// with no scrolling lets it grow to show every tag.
		labelLayout = (CustomLabelLayout) findViewById(R.id.act_remark_label_layout);
		labelLayout.setVisibility(View.VISIBLE);
		labelLayout.setMaxHeight(-1);
		labelLayout.setAddFlagNeedShown(false);
		labelLayout.setIsAllowScroll(false);
		labelLayout.setAllowClick(true);
		labelLayout.setBodyTextSizeSp(13);
		labelLayout.setCellSpacingDp(10, 10);
		labelLayout.setSingleCellHorizontalSpacingDp(15);
		labelLayout.setCellExtWidthForPoint9Theme(20);
		labelLayout.setCellStyle(getResources().getColor(R.color.public_txt_color_222222),
				getResources().getColor(R.color.public_txt_color_222222),
				R.drawable.label_normal,R.drawable.label_normal);
		topbar = (Topbar) findViewById(R.id.act_remark_topbar);
		// Runs after topbar and labelLayout are bound because initViews and refreshTags use both.
		initViews();
	}
	
	public void initViews() {
		remarkNameEdit=(EditText) findViewById(R.id.act_remark_remarkname);
		labelContainer=(LinearLayout) findViewById(R.id.act_remark_label);
		LinearLayout phone=(LinearLayout) findViewById(R.id.act_remark_phone);
		remarkContainer=(LinearLayout) findView(R.id.ll_remark);
		phoneContainer=(LinearLayout) findViewById(R.id.act_remark_phone_ll);
		recordListContainer = (LinearLayout) findViewById(R.id.linearlayout_for_user_record);
		addNameEdit=(EditText) findViewById(R.id.act_remark_addname);
		describeContainer=(LinearLayout) findViewById(R.id.act_remark_describe_ll);
		describeContainer.setOnClickListener(this);
		labelAddText=(TextView) findView(R.id.et_label);
		labelAddText.setOnClickListener(this);
		LinearLayout addext=(LinearLayout) findViewById(R.id.act_remark_addext);
		descEdit=(EditText) findViewById(R.id.act_remark_edit_describe);
		customLabelContainer=(LinearLayout) findViewById(R.id.act_remark_customlabel);
		headImage=(ImageView) findViewById(R.id.act_remark_headimg);
		imageHintText = (TextView) findViewById(R.id.act_remark__text);
		LinearLayout imgbg=(LinearLayout) findViewById(R.id.ll_imgbg);
		scrollView = (ScrollInterceptScrollView) findViewById(R.id.scroll_view);
		bottomBar = (BottomIMBar) findViewById(R.id.bottom_bar_user_record);
		recordFooter = (LinearLayout) findViewById(R.id.linearlayout_for_two);
		// When the bar is shown, more than 5 records puts the footer row at the bottom of the
		// list; otherwise the inline add row stays visible, matching loadRecords and
		// onRecordsChanged.
		bottomBar.setBottomBarVisbile(new BottomIMBar.BottomBarVisibleListener() {
			@Override
			public void onShow() {
				if(records.size() > 5){
					addRecordContainer.setVisibility(View.GONE);
					recordFooter.setVisibility(View.VISIBLE);
				}else{
					addRecordContainer.setVisibility(View.VISIBLE);
					recordFooter.setVisibility(View.GONE);
				}
			}
		});

		// Either condition keeps the remark and custom-label sections and gives the title that
		// mentions tags; otherwise both sections are hidden.
		if(tagFriend ==1 || source.equals("1")){
			topbar.setTitleConfig("设置备注及标签", true,false, true);
		}else{
			topbar.setTitleConfig("设置备注", true,false, true);
			remarkContainer.setVisibility(View.GONE);
			customLabelContainer.setVisibility(View.GONE);
		}
		topbar.setRightText("完成", Topbar.POSITION_RIGHT);
		// Called before the phone rows and record bar are built, so the tag area and its add
		// prompt are already in the right state.
		refreshTags();
		
		customLabelContainer.setOnClickListener(this);
		labelContainer.setOnClickListener(this);
		imgbg.setOnClickListener(this);
		
		// Creates the first phone row and assigns firstPhoneEdit, which the mobile prefill below
		// and bindTextWatchers both need.
		addPhoneItem(null);
		initRecordBar();

		// Friend flag 0 uses descEdit for the description and hides the phone rows and extra
		// fields; any other value uses addNameEdit for the description and shows the phone rows
		// and remark image.
		if(cloudContact.getFriendFlag() == 0){//判断是否是好友
			if (StringUtil.isNotEmpty(originalRemark)) {
				remarkNameEdit.setText(originalRemark);
				remarkNameEdit.setSelection(remarkNameEdit.length());
			}
			addNameEdit.setVisibility(View.GONE);
			describeContainer.setVisibility(View.VISIBLE);
			addext.setVisibility(View.GONE);
			phone.setVisibility(View.GONE);
			if (StringUtil.isNotEmpty(remarkDes)) {
				descEdit.setText(remarkDes);
			}
		}else{
			phone.setVisibility(View.VISIBLE);
			describeContainer.setVisibility(View.GONE);
			addext.setVisibility(View.VISIBLE);
			remarkNameEdit.setSelection(remarkNameEdit.length());
			if (StringUtil.isNotEmpty(originalRemark)) {
				remarkNameEdit.setText(originalRemark);
			}
			if (StringUtil.isNotEmpty(remarkImage)) {
				headImage.setVisibility(View.VISIBLE);
				imageHintText.setVisibility(View.GONE);
				ImageLoader2.getInstance().display(this, headImage,ImageUrlUtil.toImageUrl(remarkImage));
			}
			if (StringUtil.isNotEmpty(remarkDes)) {
				addNameEdit.setText(remarkDes);
			}
			// phoneText becomes the baseline that the phone watchers compare against; the rows
			// themselves are built from cloudContact's comma-separated mobiles, not from this
			// extra.
			if (StringUtil.isNotEmpty(mobiles)) {
				phoneText = mobiles;
				String sTemp = cloudContact.getMobiles();
				// For example "111,222" gives two entries: the default row is dropped and two rows
				// are inflated, each registered through addPhoneItem.
				String[] arrayS = sTemp.split(",");
				mobileList=new ArrayList<String>(Arrays.asList(arrayS));
				if(mobileList.size() == 1){
					firstPhoneEdit.setText(this.mobiles);
				}else if(mobileList.size() > 1){
					phoneContainer.removeAllViews();
					for(int i=0;i<mobileList.size();i++){
						currentMobile = mobileList.get(i);
						View view = LayoutInflater.from(self).inflate(R.layout.item_add_phone, null);
						addPhoneItem(view);
						lastPhoneEdit = (EditText) view.findViewById(R.id.act_remark_phone_item_edit);
						lastPhoneEdit.setText(currentMobile);
					}
				}
				// Gives every row a remove icon and then turns the last row's icon into the add
				// icon.
				bindPhoneItems();
			}
		}
		// Must run last, after the prefills above, so that setting the initial text does not mark
		// the screen as changed.
		bindTextWatchers();

	}

	/**初始化录音列表和录音按钮*/
	@SuppressLint("ClickableViewAccessibility")
	private void initRecordBar(){
		// Clears any earlier record view, so the list, adapter hooks and bar listeners are not
		// stacked twice.
		recordListContainer.removeAllViews();
		View view = LayoutInflater.from(self).inflate(R.layout.item_add_user_record, null);
		addRecordContainer = (LinearLayout) view.findViewById(R.id.linearlayout_for_add_record);
		recordRecyclerView = (RecyclerView) view.findViewById(R.id.rv_user_record);
		SpringView swipeRefreshLayout=(SpringView) view.findViewById(R.id.swipeRefreshLayout);
		// Needs addRecordContainer and recordRecyclerView assigned first, because loadRecords sets
		// the adapter and toggles the add row's visibility.
		initRecordAdapter();
		recordListContainer.addView(view);
		// The bar is attached to the root layout, offset by the negative status bar height.
		bottomBar.bindRootView(findViewById(R.id.ll_root), -KeyboardUtil.getStatusBarHeight(self));
		bottomBar.setOnlyFriendSend(true);
		bottomBar.cancelVoiceRecord();
		
		// Opening the bar from the add row: in flag modes 0 and 2 the keyboard is shown and
		// pendingKeyboardFocus defers the focus request until the keyboard watcher reports the
		// change.
		addRecordContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordFooter.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);

				if(bottomBar.getFlagMode() == 0||bottomBar.getFlagMode() == 2){
					KeyboardUtil.showKeyboard(self, bottomBar.getIM_Text_Edit());
					pendingKeyboardFocus = true;
				}else{
					pendingKeyboardFocus = false;
				}
			}
		});
		
		// Same behaviour as the add row above, reached from the footer shown when there are more
		// than 5 records.
		recordFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomBar.setVisibility(View.VISIBLE);
				recordFooter.setVisibility(View.GONE);

				if(bottomBar.getFlagMode() == 0||bottomBar.getFlagMode() == 2){
					KeyboardUtil.showKeyboard(self, bottomBar.getIM_Text_Edit());
					pendingKeyboardFocus = true;
				}else{
					pendingKeyboardFocus = false;
				}
			}
		});
		
		// Focus goes to the bar's text field only on a change with negative dh while a request is
		// pending, and the flag is then cleared so later keyboard changes leave focus alone.
		KeyboardWatcher.watch(self, new KeyboardWatcher.Listener() {
			@Override
			public void onKeyboardChanged(int height, int dh) {
				if (null==scrollView){
					return;
				}
				if (dh<0 && pendingKeyboardFocus){
					bottomBar.getIM_Text_Edit().requestFocus();
					pendingKeyboardFocus = false;
				}
			}
		});
		
		// View.setOnScrollChangeListener needs API 23, so on older devices the list never loads
		// more pages.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY,
						int oldScrollX, int oldScrollY) {
					int height = v.getMeasuredHeight();
					int scrollViewHeight = scrollView.getChildAt(0).getMeasuredHeight();
	
					//滚动到底部
					if (scrollY==(scrollViewHeight-height)){
						// A list of 1 to 9 records is already complete. An empty list, or one with
						// 10 or more, goes on to the paging branch.
						if (records.size()>0 && records.size()<10 ){
							ToastUtil.showToast("没有数据了");
						}else {
							if (hasMoreRecords){
								// Each step reloads from the start with a limit 10 larger; for
								// example pageSize 20 returning 17 records is not a multiple of
								// 10, so paging resets to 10 and stops.
								pageSize+=10;
								records.clear();
								records.addAll(RecordManager.getInstance().getRecordsByTag(self, accountId,tagFriend,String.valueOf(pageSize)));
								recordAdapter.notifyDataSetChanged();
								if (records.size()%10 !=0){
									pageSize=10;
									hasMoreRecords=false;
								}
							}else {
								ToastUtil.showToast("没有数据了");
							}
						}
					}
				}
			});
		}
		
		// Sending a text record: the invite-code check may block it, an empty field is ignored,
		// and after sending the list is reloaded and the bar is folded back to the footer.
		bottomBar.setSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaseApplication.getInstance().showInviteCodeDialog(self)){
					return;
				}
				String message= bottomBar.getEditString();
				if (StringUtil.isNotEmpty(message)) {
					bottomBar.toggleSoftInput(false);
					// Type 1 is a text record, saved under this account and tagFriend.
					RecordSender.getInstance().sendRecord(self, 1, bottomBar.getEditString(), null, accountId, tagFriend);
					bottomBar.getIM_Text_Edit().setText("");
					bottomBar.hideFaceChooser();
					//发送完消息重新初始化录音列表
					reloadRecords();
					bottomBar.setVisibility(View.GONE);
					recordFooter.setVisibility(View.VISIBLE);
				}
			}
		});

		// Merged forward: showAll false makes onForwardTarget upload the local media first and
		// then send one combined record message built by uploadHandler.
		bottomBar.setTransmitTogetherRunnable(new Runnable(){
			@Override
			public void run() {
				pendingAction = 0;
				ImMessageManager.getInstance().clearMessages();
				ImMessageManager.getInstance().setShowAll(false);
				ImMessageManager.getInstance().setAllowAllFileTypes(true);
				// The IMs are built now, while selectedRecords still holds the selection, because
				// uploadForwardRecords leaves multi-select mode and clears it before the queue is
				// processed.
				imForwardList = collectSelectedIms();
				for (IM im : imForwardList) {
					ImMessageManager.getInstance().addMessage(im);
				}
				Intent intent = new Intent(self, SelectTransmitTargetAct.class);
				com.calnonia.ismpbc.helper.ActivityNavigator.startForResult(self, intent, 1000);
			}
		});

		// One-by-one forward: showAll true makes onForwardTarget send each IM on its own once a
		// target is chosen.
		bottomBar.setTransmitOneByOneRunnable(new Runnable(){
			@Override
			public void run() {
				pendingAction = 0;
				ImMessageManager.getInstance().clearMessages();
				ImMessageManager.getInstance().setShowAll(true);
				ImMessageManager.getInstance().setAllowAllFileTypes(true);
				imForwardList = collectSelectedIms();
				for (IM im : imForwardList) {
					ImMessageManager.getInstance().addMessage(im);
				}
				Intent intent = new Intent(self, SelectTransmitTargetAct.class);
				com.calnonia.ismpbc.helper.ActivityNavigator.startForResult(self, intent, 1000);
			}
		});

		// Merged favorite: only image, voice and video records whose path lacks the "/upload"
		// prefix need uploading; uploadHandler then collects the whole selection once the queue is
		// drained.
		bottomBar.setCollectTogetherRunnable(new Runnable() {
			@Override
			public void run() {
				pendingAction = 1;
				List<MyRecord> recordsToUpload = new ArrayList<MyRecord>();
				for (MyRecord record : selectedRecords) {
					if (record.getType() == 2 || record.getType() == 4 || record.getType() == 3) {
						String filePath = record.getMediaList().get(0).getFilePath();
						if (!filePath.startsWith("/upload")) {
							recordsToUpload.add(record);
						}
					}
				}
				self.showTipMessage("正在合并收藏...");
				uploadForwardRecords(recordsToUpload);
			}
		});

		// Deletes every selected record from the list and from the store, then leaves multi-select
		// mode, which also clears the selection.
		bottomBar.setDeleteRunnable(new Runnable() {
			@Override
			public void run() {
				if (selectedRecords.size()>0){
					for (MyRecord item:
							selectedRecords) {
						records.remove(item);
						recordAdapter.notifyDataSetChanged();
					}
					RecordManager.getInstance().deleteRecords(self, selectedRecords);

					setMultiSelectMode(false);
				}
			}
		});

		bottomBar.setVoiceRecordMaxTime(600);
		bottomBar.setVoiceHandlerListener(new VoiceRecorder.RecordCallback() {
			@Override
			public void onRecordFinish(int tag, String srcPath, boolean flag) {
				if (!flag){
					bottomBar.resetVoiceState();
				}
				File file = new File(srcPath);
				long length;
				if (file.exists()) {
					length = file.length();
					if (length==0){
						Toast.makeText(self, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
						return;
					}
				}else {
					Toast.makeText(self, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sending the copy rather than srcPath keeps the record pointing at a file in the
				// user audio folder; an empty return means the copy failed.
				String localPath = copyAudioToLocal(srcPath);
				if (StringUtil.isNotEmpty(localPath)) {
					ArrayList<String> filesPath = new ArrayList<String>();
					filesPath.add(localPath);
					RecordSender.getInstance().sendRecord(self, 3, "", filesPath, accountId, tagFriend);
					reloadRecords();
				} else {
					Toast.makeText(self, "录音文件错误，请重新录制", Toast.LENGTH_SHORT).show();
				}
			}

			@Override public void onRecordStart() {}
			@Override public void onBeforeStop() {}
			@Override public void onRecordFailed() {}
			@Override public void onCancel() {}
			@Override public void onPlayStart() {}
			@Override public void onPlayComplete() {}
			@Override public void onPlayError() {}
			@Override public void onPlayStop() {}
			@Override public void onTooShort() {}
		});
	}

	/**
	 * With null and an empty container this creates the first row and resets phoneEdits. Any other
	 * call appends the given row, which must then be non-null, registers its field, and re-runs
	 * bindPhoneItems so the new row becomes the one with the add icon.
	 */
	private View addPhoneItem(View boundViewIfNotEmpty) {
		View view = boundViewIfNotEmpty;
		if (phoneContainer.getChildCount() == 0 && view == null) {
			// 第一次添加
			phoneEdits.clear();
			view = LayoutInflater.from(self).inflate(R.layout.item_add_phone, null);
			phoneAddIcon = (ImageView) view.findViewById(R.id.act_remark_phone_item_img);
			firstPhoneEdit = (EditText) view.findViewById(R.id.act_remark_phone_item_edit);
			phoneEdits.add(firstPhoneEdit);
			phoneLine = (LinearLayout) view.findViewById(R.id.act_remark_line1);
			phoneAddIcon.setTag("add");
			phoneAddIcon.setOnClickListener(this);
			phoneAddIcon.setImageResource(R.drawable.icon_moble_add);
			phoneContainer.addView(view);
			// 初始化原始号码文本
			phoneText = firstPhoneEdit.getText().toString();
		} else {
			// 后续添加
			phoneContainer.addView(view);
			lastPhoneEdit = (EditText) view.findViewById(R.id.act_remark_phone_item_edit);
			phoneEdits.add(lastPhoneEdit);
			lastPhoneEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Compares the trimmed row text with phoneText, the joined number string, so a
					// row only counts as unchanged when it alone equals that whole string.
					hasChanges = !s.toString().trim().equals(phoneText);
					topbar.setRightAreaTextBtnClickable(hasChanges);
				}
			});
			bindPhoneItems();
		}
		return view;
	}
	
	/**
	 * Completion is always handed to uploadHandler on the UI thread as message 1, whether the
	 * queue was empty or fully uploaded.
	 */
	private void postSendResult() {
		self.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				uploadHandler.sendEmptyMessage(1);
			}
		});
	}
	
	/**
	 * Records the original-to-server path pair for uploadHandler, writes the server path into the
	 * record and the store, then starts the next queued record by type (2 image, 3 voice, 4 video)
	 * until the queue is exhausted.
	 */
	private void onRecordUploaded(String serverPath) {
		uploadedPathMap.put(playRecords.get(uploadIndex).getMediaList().get(0).getFilePath(), serverPath);
		playRecords.get(uploadIndex).getMediaList().get(0).setFilePath(serverPath);
		RecordManager.getInstance().updateExistingRecord(self, playRecords.get(uploadIndex));
		uploadIndex++;
		if (uploadIndex < playRecords.size()) {
			MyRecord next = playRecords.get(uploadIndex);
			if (next.getType() == 2) {
				uploadFileRecord(next, next.getMediaList().get(0).getFilePath());
			} else if (next.getType() == 3) {
				uploadAudioRecord(next, next.getMediaList().get(0).getFilePath());
			} else if (next.getType() == 4) {
				uploadVideoRecord(next, next.getMediaList().get(0).getFilePath());
			}
		} else {
			postSendResult();
		}
	}
	
	/**
	 * Entry point for single-record favorite (pendingAction 2) and send (pendingAction 3). Text
	 * needs no upload, media already on the server ("/upload" prefix) is used as is, and other
	 * media is uploaded first, with the upload callback finishing the action.
	 */
	private void handleRecordAction(MyRecord record) {
		// Without storage permission it only requests it and clears the tip; the user must trigger
		// the action again once permission is granted.
		if (!self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
			self.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
			self.dismissTip();
			return;
		}
		self.showWaiting();
		switch (record.getType()) {
		case 1: {
			if (pendingAction == 2) {
				FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(),
						record.getContent(), null, null);
			} else if (pendingAction == 3) {
				sendRecordMessage(record, record.getContent(), null);
			}
			break;
		}
		case 2: {
			String filePath = record.getMediaList().get(0).getFilePath();
			if (filePath.startsWith("/upload")) {
				if (pendingAction == 2) {
					FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(),
							"", record.getMediaList(), null);
				} else if (pendingAction == 3) {
					sendRecordMessage(record, "", record.getMediaList());
				}
			} else {
				uploadFileRecord(record, filePath);
			}
			break;
		}
		case 3: {
			String filePath = record.getMediaList().get(0).getFilePath();
			if (filePath.startsWith("/upload")) {
				if (pendingAction == 2) {
					FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(),
							"", record.getMediaList(), null);
				} else if (pendingAction == 3) {
					sendRecordMessage(record, "", record.getMediaList());
				}
			} else {
				File audioFile = new File(filePath);
				// 52428800 bytes is 50 × 1024 × 1024. Local voice or video at or above it is
				// refused with the dialog for the current action, and image uploads have no such
				// check.
				if (audioFile.length() >= 52428800L) {
					self.dismissTipDelayed();
					if (pendingAction == 2) {
						showOversizeDialog(0);
					} else if (pendingAction == 3) {
						showOversizeDialog(1);
					}
				} else {
					uploadAudioRecord(record, filePath);
				}
			}
			break;
		}
		case 4: {
			String filePath = record.getMediaList().get(0).getFilePath();
			if (filePath.startsWith("/upload")) {
				if (pendingAction == 2) {
					FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(),
							"", record.getMediaList(), null);
				} else if (pendingAction == 3) {
					sendRecordMessage(record, "", record.getMediaList());
				}
			} else {
				File videoFile = new File(filePath);
				if (videoFile.length() >= 52428800L) {
					self.dismissTipDelayed();
					if (pendingAction == 2) {
						showOversizeDialog(0);
					} else if (pendingAction == 3) {
						showOversizeDialog(1);
					}
				} else {
					uploadVideoRecord(record, filePath);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * key comes from the adapter and selects the menu: 1 offers copy, favorite, delete and
	 * multi-select on text; 2 offers favorite, delete and multi-select; 3 adds speaker and
	 * recognition items for voice; 4 adds playback for video; 31 copies or forwards the recognized
	 * audio text.
	 */
	private void showRecordMenu(final int key, final int position, final MyRecord record, int x, int y) {
		// Stored first because the multi-select item seeds the selection with
		// records.get(selectedPosition).
		selectedPosition = position;
		ActionMenu.PopupMenuBuilder builder = ActionMenu.create(null).setLocation(x, y).setTag(record).setOnItemClickListener(new ActionMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int type, ActionMenu.MenuItem item, Object p) {
				switch (key) {
				case 1:
					if (item.getId() == 1) {
						ClipboardManager cm = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("Label", record.getContent());
						cm.setPrimaryClip(mClipData);
						Toast.makeText(self, "复制成功", Toast.LENGTH_SHORT).show();
					} else if (item.getId() == 2) {
						pendingAction = 2;
						handleRecordAction(record);
					} else if (item.getId() == 3) {
						RecordManager.getInstance().deleteById(self, record.getId());
						records.remove(record);
						recordAdapter.notifyDataSetChanged();
					} else {
						setMultiSelectMode(true);
					}
					break;
				case 2:
					if (item.getId() == 1) {
						pendingAction = 2;
						handleRecordAction(record);
					} else if (item.getId() == 2) {
						RecordManager.getInstance().deleteById(self, record.getId());
						records.remove(record);
						recordAdapter.notifyDataSetChanged();
					} else {
						setMultiSelectMode(true);
					}
					break;
				case 3:
					if (item.getId() == 1) {
						// Toggles the stream and stores the matching speaker flag, using the same
						// mapping as below, where a speaker flag of true means VOICE_CALL_STREAM.
						if (audioOutputMode == VoiceRecorder.VOICE_CALL_STREAM) {
							audioOutputMode = VoiceRecorder.MUSIC_STREAM;
							MsgNotifySettings.setSpeakerOn(self, false);
						} else {
							audioOutputMode = VoiceRecorder.VOICE_CALL_STREAM;
							MsgNotifySettings.setSpeakerOn(self, true);
						}
					} else if (item.getId() == 2) {
						// Without recognized text the record is queued for recognition with
						// audio_source "-2". With text present, the text is cleared, its edited
						// flag reset, and the record saved.
						if (StringUtil.isEmpty(record.getAudioText())) {
							Runnable run = new Runnable() {
								public void run() {
									SpeechManager.getInstance().getRecognizer().setParameter("audio_source", "-2");
									VoiceTranslator.getInstance().enqueue(record, SpeechManager.getInstance().getRecognizer());
								}
							};
							// Runs on the calling UI thread; the Runnable only groups the two
							// calls.
							run.run();
						} else {
							record.setAudioText("");
							record.setAudioTextEdited(false);
							RecordManager.getInstance().updateExistingRecord(self, record);
							recordAdapter.notifyDataSetChanged();
						}
					} else if (item.getId() == 3) {
						pendingAction = 2;
						handleRecordAction(record);
					} else if (item.getId() == 4) {
						RecordManager.getInstance().deleteById(self, record.getId());
						records.remove(record);
						recordAdapter.notifyDataSetChanged();
					} else {
						setMultiSelectMode(true);
					}
					break;
				case 4:
					if (item.getId() == 1) {
						MediaResource mr = record.getMediaList().get(0);
						// Passes the file and thumbnail paths joined with FILE_HOST, plus the
						// stored duration, to the video player.
						ActivityNavigator.startVideoPlayer(self, -1, -1,
								ImageUrlUtil.joinHost(mr.getFilePath(), ServerUrls.FILE_HOST),
								ImageUrlUtil.joinHost(mr.getFileImagePath(), ServerUrls.FILE_HOST),
								null, "", false, mr.getFileTime(), true, -1);
					} else if (item.getId() == 2) {
						pendingAction = 2;
						handleRecordAction(record);
					} else if (item.getId() == 3) {
						RecordManager.getInstance().deleteById(self, record.getId());
						records.remove(record);
						recordAdapter.notifyDataSetChanged();
					} else {
						setMultiSelectMode(true);
					}
					break;
				case 31:
					if (item.getId() == 1) {
						ClipboardManager cm = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("Label", record.getAudioText());
						cm.setPrimaryClip(mClipData);
						Toast.makeText(self, "复制成功", Toast.LENGTH_SHORT).show();
					} else {
						// Remembered so that the 1001 result in onActivityResult knows which
						// record to forward to the chosen friend.
						setCurrentRecord(record);
						ActivityNavigator.startSelectFriend(self, 1, null, 1001);
					}
					break;
				}
			}
		});
		switch (key) {
		case 1:
			builder.addItem(new ActionMenu.MenuItem(1, "复制"));
			builder.addItem(new ActionMenu.MenuItem(2, "收藏"));
			builder.addItem(new ActionMenu.MenuItem(3, "删除"));
			builder.addItem(new ActionMenu.MenuItem(4, "多选"));
			break;
		case 2:
			builder.addItem(new ActionMenu.MenuItem(1, "收藏"));
			builder.addItem(new ActionMenu.MenuItem(2, "删除"));
			builder.addItem(new ActionMenu.MenuItem(3, "多选"));
			break;
		case 3:
			// Read fresh each time the menu opens, so the first item's label reflects the stored
			// speaker setting.
			audioOutputMode = MsgNotifySettings.isSpeakerOn(self) ? VoiceRecorder.VOICE_CALL_STREAM : VoiceRecorder.MUSIC_STREAM;
			if (audioOutputMode == VoiceRecorder.VOICE_CALL_STREAM) {
				builder.addItem(new ActionMenu.MenuItem(1, "扬声器播放"));
			} else {
				builder.addItem(new ActionMenu.MenuItem(1, "听筒播放"));
			}
			if (StringUtil.isNotEmpty(record.getAudioText())) {
				builder.addItem(new ActionMenu.MenuItem(2, "清空识别"));
			} else {
				builder.addItem(new ActionMenu.MenuItem(2, "语音识别"));
			}
			builder.addItem(new ActionMenu.MenuItem(3, "收藏"));
			builder.addItem(new ActionMenu.MenuItem(4, "删除"));
			builder.addItem(new ActionMenu.MenuItem(5, "多选"));
			break;
		case 4:
			builder.addItem(new ActionMenu.MenuItem(1, "静音播放"));
			builder.addItem(new ActionMenu.MenuItem(2, "收藏"));
			builder.addItem(new ActionMenu.MenuItem(3, "删除"));
			builder.addItem(new ActionMenu.MenuItem(4, "多选"));
			break;
		case 31:
			builder.addItem(new ActionMenu.MenuItem(1, "复制"));
			builder.addItem(new ActionMenu.MenuItem(3, "转发"));
			break;
		default:
			break;
		}
		builder.show();
	}
	
	/**
	 * Publishes the record (text content for type 1, the uploaded media list otherwise) and uses
	 * the returned id for sharing; video first waits for a forward path, other types open the
	 * share dialog at once.
	 */
	private void sendRecordMessage(final MyRecord record, String content, ArrayList<MediaResource> mediaList) {
		String json = (record.getType() == 1)
				? RecordSender.getInstance().buildRecordJson(content, null)
				: RecordSender.getInstance().buildRecordJson("", mediaList);
		AldeRioApi.publishRecord(record.getType(), json, new RoomApi.JsonCallback() {
			@Override
			public void onFailure(Object tag, String errMsg) {
				self.dismissTipDelayed();
			}

			@Override
			public void onSuccess(Object tag, JSONObject obj) {
				uploadedId = obj.optLong("id");
				if (record.getType() == 4) {
					uploadVideoAndForward(uploadedId, record);
				} else {
					self.dismissTipDelayed();
					showShareDialog(uploadedId, record);
				}
			}
		});
	}
	
	/**
	 * Scene 0 is favoriting, 1 sending and 2 selecting; any other value shows an empty message.
	 */
	private void showOversizeDialog(int scene) {
		String tip = "";
		switch (scene) {
		case 0:
			tip = "内容超过50M，暂时无法收藏";
			break;
		case 1:
			tip = "内容超过50M，暂时无法发送";
			break;
		case 2:
			tip = "内容超过50M，暂时无法选择";
			break;
		}
		new CommonDialog.DialogBuilder(self).setCancelable(true).setMessage(tip)
				.setPositiveTextColor(R.color.blackzi)
				.setPositiveButton("我知道了", new CommonDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface di, View view) {
						di.dismiss();
					}
				})
				.create().show();
	}
	
	/**
	 * Rebinds every row: each gets a remove icon that drops its field from phoneEdits by identity
	 * and its view from the container, then the last row's icon is replaced by the add icon.
	 */
	private void bindPhoneItems() {
		for (int i = 0; i < phoneContainer.getChildCount(); i++) {
			final View child = phoneContainer.getChildAt(i);
			ImageView addImg = (ImageView) child.findViewById(R.id.act_remark_phone_item_img);
			final EditText edit = (EditText) child.findViewById(R.id.act_remark_phone_item_edit);
			addImg.setImageResource(R.drawable.icon_moble_remove);
			addImg.setTag("remove");
			addImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < phoneEdits.size(); i++) {
						if (phoneEdits.get(i) == edit) {
							phoneEdits.remove(i);
							break;
						}
					}
					phoneContainer.removeView(child);
					topbar.setRightAreaTextBtnClickable(true);
				}
			});
			if (i == phoneContainer.getChildCount() - 1) {
				ImageView addIcon = (ImageView) child.findViewById(R.id.act_remark_phone_item_img);
				addIcon.setImageResource(R.drawable.icon_moble_add);
				addIcon.setTag("add");
				addIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adding is allowed while there are at most 4 rows (so up to 5 in total)
						// and either there are already several fields or the first one holds text;
						// a single empty row cannot be extended.
						if (phoneContainer.getChildCount() <= 4 && (phoneEdits.size() > 1 || !TextUtils.isEmpty(phoneEdits.get(0).getText()))) {
							View newView = LayoutInflater.from(self).inflate(R.layout.item_add_phone, null);
							addPhoneItem(newView);
						}
					}
				});
				// phoneLine belongs to the first row inflated by addPhoneItem, so only that row's
				// divider is hidden here.
				phoneLine.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uploads localImagePath to the GIF or the image URL depending on the extension (.gif or
	 * .GIF), and on success replaces remarkImage, which held the local path, with the server
	 * filePath from the response.
	 */
	private void uploadHeadImage() {
		showWaiting();
		try {
			String uploadUrl = (localImagePath.endsWith(".gif") || localImagePath.endsWith(".GIF"))
					? AppSingleton.getInstance3().getGifUploadUrl()
					: AppSingleton.getInstance3().getImageUploadUrl();
			HttpClient.uploadFile(uploadUrl, localImagePath, new RequestListener() {
				@Override
				public void onFailure(Object key, HTTPException ex) {
					dismissTip();
					showToast("头像上传失败");
				}

				@Override
				public void onSuccess(Object key, String rsp) {
					dismissTip();
					showToast("图片上传成功");
					try {
						JSONObject obj = new JSONObject(rsp);
						JSONObject data = obj.optJSONObject("data");
						String filePath = data.optString("filePath");
						remarkImage = filePath;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new UploadProgressListener() {
				@Override
				public void onProgress(long transferredBytes, long totalBytes, float timeEllapse, float transferSpeed) {}
			});
		} catch (IOException e) {
			e.printStackTrace();
			dismissTip();
		}
	}
	
	/**
	 * Handed to handler.postDelayed and removeCallbacks as a Runnable, so run executes on the
	 * handler's looper, posting message 1010 each time it is scheduled.
	 */
	Thread playbackThread = new Thread() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1010);
			super.run();
		}
	};
	
	/**
	 * A real id deletes the matching record from the store and the list; -1 removes the list entry
	 * at selectedPosition without touching the store.
	 */
	public void deleteRecord(long recordId) {
		if (recordId != -1) {
			MyRecord target = null;
			for (int i = 0; i < records.size(); i++) {
				if (recordId == records.get(i).getId()) {
					target = records.get(i);
					break;
				}
			}
			if (target != null) {
				RecordManager.getInstance().deleteById(self, target.getId());
				records.remove(target);
				recordAdapter.notifyDataSetChanged();
			}
		} else {
			records.remove(selectedPosition);
			recordAdapter.notifyItemRemoved(selectedPosition);
		}
	}
	
	/**
	 * When dstPath already exists okRun runs at once. Otherwise the media path is downloaded in
	 * the background to a timestamped .amr file in the user audio folder, the media path is
	 * switched to that file, and errRun is posted so playRecordAudio can retry with the local
	 * copy.
	 */
	protected void prepareAudio(final MyRecord record, final int position, final String dstPath, final Runnable okRun, final Runnable errRun) {
		final MediaResource mr = record.getMediaList().get(0);
		if (StringUtil.isNotEmpty(dstPath) && new File(dstPath).exists()) {
			if (okRun != null) {
				okRun.run();
			}
			return;
		}
		final String localPath = mr.getFilePath();
		if (TextUtils.isEmpty(localPath)) {
			Toast.makeText(self, "获取语音文件失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Thread downLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String cachePath = StoragePaths.getUserDir("AUDIO") + File.separator + System.currentTimeMillis() + ".amr";
					int status = FileUtil.download(ImageUrlUtil.toDownloadUrl(localPath), cachePath);
					if (status > 0) {
						mr.setFilePath(cachePath);
						// 下载完成后用本地文件重新播放
						if (!self.isFinishing() && errRun != null) {
							self.runOnUiThread(errRun);
						}
					} else {
						Message.obtain(handler, 1011, status);
					}
				} catch (Exception e) {
				}
			}
		});
		downLoad.start();
	}
	
	public int getPlaybackProgress() {
		return playProgress;
	}

	/**
	 * Binds the visible row's seek bar to the shared player, then starts, stops or switches
	 * playback once the audio file is available locally.
	 */
	protected void playRecordAudio(final MyRecord record, final int position, final String audioPath, final int streamType) {
		// Rows scrolled out of view have no holder, so their seek bar is left unbound while
		// playback still proceeds.
		RecyclerView.ViewHolder viewHolder = recordRecyclerView.findViewHolderForAdapterPosition(position);
		if (viewHolder != null && viewHolder instanceof BaseViewHolder) {
			currentVoiceSeekBar = (CusVoiceSeekBarView) ((BaseViewHolder) viewHolder)
					.getView(R.id.cus_voice_seekbarview_friend);
			currentVoiceSeekBar.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.OnVoiceSeekBarChangeListener() {
				@Override
				public void onProgressChanged(int progress) {
					if (!multiSelectMode) {
						playProgress = progress;
						audioPlayer.seekTo(playProgress);
					}
				}

				@Override
				public void onPlay() {
					if (audioPlayer != null) {
						audioPlayer.getMediaPlayer().start();
					}
				}

				@Override
				public void onPause() {
					if (audioPlayer != null) {
						audioPlayer.getMediaPlayer().pause();
					}
				}
			});
		}
		if (!self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
			self.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
			return;
		}
		final MediaResource mr = record.getMediaList().get(0);
		mr.getFileTime();
		prepareAudio(record, position, audioPath, new Runnable() {
			public void run() {
				// Three cases: nothing playing starts this row at progress 50; tapping the playing
				// row stops it; tapping another row stops the current one and plays the new one.
				// In every case playbackThread is rescheduled or removed to match.
				if (!recordAdapter.isPlaying()) {
					recordAdapter.setPlaying(true);
					playProgress = 50;
					audioPlayer.play(audioPath, streamType);
					recordAdapter.setPlayingPosition(position);
					handler.postDelayed(playbackThread, 50);
				} else {
					if (recordAdapter.getPlayingPosition() == position) {
						audioPlayer.stop();
						recordAdapter.setPlayingPosition(-1);
						recordAdapter.setPlaying(false);
						playProgress = 0;
						handler.removeCallbacks(playbackThread);
					} else {
						handler.removeCallbacks(playbackThread);
						audioPlayer.stop();
						recordAdapter.setPlayingPosition(position);
						playProgress = 0;
						audioPlayer.play(audioPath, streamType);
						handler.postDelayed(playbackThread, 50);
					}
				}
				recordAdapter.notifyDataSetChanged();
			}
		}, new Runnable() {
			@Override
			public void run() {
				String tmp = mr.getFilePath();
				playRecordAudio(record, position, tmp, streamType);
			}
		});
	}
	
	/**
	 * Stops the player, resets the adapter's playing state and progress ticks, and cancels every
	 * queued speech recognition.
	 */
	public void stopPlayback(int progress) {
		playProgress = progress;
		audioPlayer.stop();
		recordAdapter.setPlayingPosition(-1);
		recordAdapter.setPlaying(false);
		recordAdapter.notifyDataSetChanged();
		handler.removeCallbacks(playbackThread);
		VoiceTranslator.getInstance().cancelAll();
	}
	
	public void setMultiSelectMode(boolean enable) {
		setMultiSelectMode(enable, true);
	}

	/**
	 * Enabling stops any playback and seeds the selection with the record at selectedPosition, so
	 * that index must be current. A local voice or video of 50 MiB or more is refused with a count
	 * of 0, yet the mode stays on. Disabling clears the selection and the uploaded path map.
	 */
	public void setMultiSelectMode(boolean enable, boolean showTranspond) {
		if (enable) {
			multiSelectMode = true;
			recordAdapter.setMultiSelectMode(true);
			bottomBar.showMultiSelectBar(showTranspond);
			bottomBar.setSelectedCount(1);
			bottomBar.setVisibility(View.VISIBLE);
			recordFooter.setVisibility(View.GONE);
			if (recordAdapter.isPlaying()) {
				audioPlayer.stop();
				recordAdapter.setPlayingPosition(-1);
				recordAdapter.setPlaying(false);
				handler.removeCallbacks(playbackThread);
				playProgress = 0;
			}
			MyRecord current = records.get(selectedPosition);
			if (current.getType() == 4 || current.getType() == 3) {
				String filePath = current.getMediaList().get(0).getFilePath();
				if (!filePath.startsWith("/upload")) {
					File f = new File(filePath);
					if (f.length() >= 52428800L) {
						self.dismissTipDelayed();
						showOversizeDialog(2);
						bottomBar.setSelectedCount(0);
						return;
					}
				}
			}
			selectedRecords.add(records.get(selectedPosition));
			recordAdapter.setSelectedRecords(selectedRecords);
		} else {
			multiSelectMode = false;
			selectedRecords.clear();
			uploadedPathMap.clear();
			recordAdapter.setMultiSelectMode(false);
			bottomBar.hideMultiSelectBar(showTranspond);
			recordAdapter.setSelectedRecords(selectedRecords);
		}
	}
	
	public void setCurrentRecord(MyRecord record) {
		currentRecord = record;
	}

	public MyRecord getCurrentRecord() {
		return currentRecord;
	}
	
	/**
	 * Each watcher overwrites hasChanges from its own field alone, so the last edited field
	 * decides the button state.
	 */
	public void bindTextWatchers() {
		topbar.setRightAreaTextBtnClickable(hasChanges);
		remarkNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Disables the button while the remark text is changing; afterTextChanged then
				// re-enables it only if the trimmed text differs from originalRemark.
				topbar.setRightAreaTextBtnClickable(false);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hasChanges = !s.toString().trim().equals(originalRemark);
				topbar.setRightAreaTextBtnClickable(hasChanges);
			}
		});
		addNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// currentDesc stays null until saveRemark runs, and trimmed text never equals
				// null, so any edit to a description field counts as a change.
				hasChanges = !s.toString().trim().equals(currentDesc);
				topbar.setRightAreaTextBtnClickable(hasChanges);
			}
		});
		descEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hasChanges = !s.toString().trim().equals(currentDesc);
				topbar.setRightAreaTextBtnClickable(hasChanges);
			}
		});
		firstPhoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hasChanges = !s.toString().trim().equals(phoneText);
				topbar.setRightAreaTextBtnClickable(hasChanges);
			}
		});
		// Done saves and hides the keyboard; back goes through confirmFinish, which asks before
		// discarding when hasChanges is set.
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View v) {
				saveRemark();
				KeyboardUtil.hideKeyboard(self, remarkNameEdit);
			}
			@Override
			public void onTitleClick(View v) {}
			@Override
			public void onLeftClick(View v) {
				confirmFinish();
				SetFansMoneyActivity.hideKeyboard(self);
			}
		});
	}
	
	/**
	 * Splits the tag names on runs of whitespace; for example "work  family" yields two labels. An
	 * empty result shows the add prompt instead, and labelContainer is hidden in both cases.
	 */
	public void refreshTags() {
		personTags = PersonTagStateController.getInstance().getTagNameOf(accountId);
		if (!TextUtils.isEmpty(personTags)) {
			String[] lables = personTags.split("\\s+");
			phoneList = new ArrayList<String>(Arrays.asList(lables));
			labelLayout.setVisibility(View.VISIBLE);
			labelLayout.setLabels(phoneList);
			labelAddText.setVisibility(View.GONE);
		} else {
			labelAddText.setVisibility(View.VISIBLE);
			labelLayout.setVisibility(View.GONE);
		}
		labelContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the target for recordToIm, then takes one of three routes: pendingAction 3 sends the
	 * record at selectedPosition, showAll sends each prepared IM separately, and otherwise local
	 * media is uploaded before a merged message is built in uploadHandler.
	 */
	public void onForwardTarget(long toUserId, long toGroupId, int privacyFlag) {
		this.toAccountId = toUserId;
		this.imGroupId = toGroupId;
		this.privacy = privacyFlag;
		if (pendingAction == 3) {
			MyRecord record = records.get(selectedPosition);
			IM im = recordToIm(record, 0);
			im.setWatchRoomIM(privacyFlag == 0);
			// The thread id is resolved from the IM before the target is written into it, and is
			// then stored as the IM's group id.
			long threadId = ImThreadManager.getOrCreateThreadId(self, im, 0);
			im.setToAccount(toUserId);
			im.setImGroupId(toGroupId);
			im.setGroupId(threadId);
			sendIm(im);
		} else if (ImMessageManager.getInstance().isShowAll()) {
			for (int i = 0; i < imForwardList.size(); i++) {
				IM im = imForwardList.get(i);
				im.setWatchRoomIM(privacyFlag == 0);
				long threadId = ImThreadManager.getOrCreateThreadId(self, im, 0);
				im.setToAccount(toUserId);
				im.setImGroupId(toGroupId);
				im.setGroupId(threadId);
				sendIm(im);
			}
			ImMessageManager.getInstance().clearMessages();
			setMultiSelectMode(false);
			Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
			imForwardList.clear();
		} else {
			List<MyRecord> recordsToUpload = new ArrayList<MyRecord>();
			for (MyRecord item : selectedRecords) {
				if (item.getType() == 2 || item.getType() == 4 || item.getType() == 3) {
					String filePath = item.getMediaList().get(0).getFilePath();
					if (!filePath.startsWith("/upload")) {
						recordsToUpload.add(item);
					}
				}
			}
			self.showTipMessage("正在转发...");
			uploadForwardRecords(recordsToUpload);
		}
	}
	
	/**
	 * Reloads only the first 10 records and scrolls to the newest; this is called right after a
	 * record is sent, so records.get(0) below has an entry to use.
	 */
	public void reloadRecords() {
		/**清空之前的内容*/
		records.clear();
		// 本地加载
		records.addAll(RecordManager.getInstance().getRecordsByTag(self, accountId,tagFriend,"10"));
		recordAdapter.notifyDataSetChanged();
		// When the flag is 0, the first record in the list is queued for speech recognition
		// straight away.
		if (BaseApplication.getInstance().getAudioChangeFlag2() == 0) {
			Runnable run = new Runnable() {
				public void run() {
					selectedPosition = 0;
					SpeechManager.getInstance().getRecognizer().setParameter("audio_source", "-2");
					VoiceTranslator.getInstance().enqueue(records.get(0), SpeechManager.getInstance().getRecognizer());
				}
			};
			run.run();
		}
		if (records.size()>0){
			recordRecyclerView.scrollToPosition(records.size()-1);
		}
	}
	
	// 处理返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 111) {
			remarkImage="";
			headImage.setVisibility(View.GONE);
			imageHintText.setVisibility(View.VISIBLE);
			topbar.setRightAreaTextBtnClickable(true);
			return;
		}
		if (resultCode ==112) {
			remarkImage=data.getStringExtra("remarkImage");
			headImage.setVisibility(View.VISIBLE);
			ImageLoader2.getInstance().display(self, headImage, ImageUrlUtil.toImageUrl(remarkImage));
			return;
		}
		//拍照返回
		if (requestCode == 7015) {
			if (data != null) {
				localImagePath = data.getStringExtra("back_with_photo");

				if(StringUtil.isEmpty(localImagePath)) {
					headImage.setVisibility(View.VISIBLE);
					localImagePath = data.getStringExtra("back_with_token_photo");
					headImage.setImageURI(Uri.fromFile(new File(localImagePath)));
					remarkImage = localImagePath;
					uploadHeadImage();
					topbar.setRightAreaTextBtnClickable(true);
				}

				if (StringUtil.isNotEmpty(localImagePath)){
					AppSingleton.getInstance3().cropPhoto(self,null,localImagePath,7012);
				}else {
					Notifier.showError(self,"拍照错误，请重试");
				}
			}
		}
		else if(requestCode == 7015){
			headImage.setVisibility(View.VISIBLE);
			int type = data.getIntExtra("type", -1);
			if (type == 0) {
				localImagePath = data.getStringExtra("back_with_photo");
				headImage.setImageURI(Uri.fromFile(new File(localImagePath)));
				remarkImage = localImagePath;
				uploadHeadImage();
				topbar.setRightAreaTextBtnClickable(true);
			}
		}
		else if(requestCode == 188){
			headImage.setVisibility(View.VISIBLE);
			if (data != null) {
				// 图片选择结果回调
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				localImagePath = selectList.get(0).getPath(); // 获取选择的图片路径
				headImage.setImageURI(Uri.fromFile(new File(localImagePath)));
				remarkImage = localImagePath;
				uploadHeadImage();
				topbar.setRightAreaTextBtnClickable(true);
			}
		}
		else if (requestCode == 1001 && resultCode == 111) {
			remarkImage="";
			headImage.setVisibility(View.GONE);
		} else if (requestCode == 1001 && resultCode == 112) {
			remarkImage=data.getStringExtra("remarkImage");
			uploadHeadImage();
		}

		// The hint shows only while there is no remark image, after any of the branches above has
		// run.
		if(StringUtil.isEmpty(remarkImage)){
			imageHintText.setVisibility(View.VISIBLE);
		}else{
			imageHintText.setVisibility(View.GONE);
		}
		
		if (data != null) {
			switch (requestCode) {
			case 32:
				// Type 1 reports the friend request as sent; any other type shows the returned
				// reason.
				int type=data.getIntExtra("type", 1);
				String reason=data.getStringExtra("reason");
				if(type==1){
					HeartPointTipsDialog dialog=new HeartPointTipsDialog(self, "好友申请已发送", "请耐心等待对方确认");
					dialog.setIcon(R.drawable.ic_dialog_smell);
					dialog.show();
				}else{
					HeartPointTipsDialog dialog=new HeartPointTipsDialog(self, "抱歉", reason);
					dialog.setIcon(R.drawable.ic_dialog_sad);
					dialog.show();
				}
				break;
			case 1000:
				// 选择转发目标：由 SelectTransmitTargetAct 返回 receiverId/roomId/privacy
				long receiverId = data.getLongExtra("toAccountId", -1);
				long roomId = data.getLongExtra("roomId", -1);
				int privacy = data.getIntExtra("privacy", -1);
				// The local privacy variable shadows the field; onForwardTarget is what stores it
				// for later IMs.
				onForwardTarget(receiverId, roomId, privacy);
				break;
			// Forwards the record saved by setCurrentRecord to the first selected friend only,
			// setting the media file type from the record type: 2 → 1, 4 → 5, 3 → 3.
			case 1001:
				MyRecord currentRecord = getCurrentRecord();
				@SuppressWarnings("unchecked")
				List<CloudContact> selectedFriends = (List<CloudContact>) data.getSerializableExtra("selected_friend");
				if (selectedFriends != null && selectedFriends.size() > 0) {
					if (currentRecord.getType() == 1) {
						ImDbHelper.sendTextMessage(this, "", "", currentRecord.getContent(), 0, selectedFriends.get(0).getAccountId());
					} else if (currentRecord.getType() == 2) {
						MediaResource mediaResource = currentRecord.getMediaList().get(0);
						mediaResource.setFileType(1);
						ImDbHelper.sendMediaResource(this, mediaResource, selectedFriends.get(0).getAccountId(), 0);
					} else if (currentRecord.getType() == 4) {
						MediaResource mediaResource = currentRecord.getMediaList().get(0);
						mediaResource.setFileType(5);
						ImDbHelper.sendMediaResource(this, mediaResource, selectedFriends.get(0).getAccountId(), 0);
					} else if (currentRecord.getType() == 3) {
						MediaResource mediaResource = currentRecord.getMediaList().get(0);
						mediaResource.setFileType(3);
						ImDbHelper.sendMediaResource(this, mediaResource, selectedFriends.get(0).getAccountId(), 0);
					}
					showToastById(R.string.transpond_success);
				}
				break;
			}
		}
	}
	
	/**
	 * Without changes it finishes at once. Cancel discards and finishes, while confirm saves and
	 * leaves finishing to saveRemark's success callbacks.
	 */
	public void confirmFinish() {
		if (hasChanges) {
			CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
			builder.setMessage("保存此次编辑");
			builder.setNegativeButton("取消", new CommonDialog.DialogBuilder.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, View v) {
					finish();
				}
			});
			builder.setPositiveButton("确认", new CommonDialog.DialogBuilder.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, View v) {
					saveRemark();
					ToastUtil.showToast("保存成功");
				}
			});
			builder.setPositiveTextColor(R.color.public_txt_color_101010);
			builder.setNegativeTextColor(R.color.public_txt_color_101010);
			builder.create().show();
		} else {
			finish();
		}
	}
	
	private void initRecordAdapter() {
		// Created before loadRecords because the adapter is constructed with this player.
		audioPlayer = new VoiceRecorder(self);
		audioPlayer.setPlayListener(new VoiceRecorder.PlayListener() {
			@Override
			public void onPlayFinished() {
				audioPlayer.stop();
				recordAdapter.setPlayingPosition(-1);
				recordAdapter.setPlaying(false);
				playProgress = 0;
				handler.removeCallbacks(playbackThread);
				recordAdapter.notifyDataSetChanged();
			}
		});


		recordRecyclerView.setHasFixedSize(true);
		recordRecyclerView.setLayoutManager(new LinearLayoutManager(self));
		//加载数据
		loadRecords();
		recordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				bottomBar.toggleSoftInput(false);
			}
		});
		recordAdapter.setOnRecordClickListener(new MyFriendRecordAdapter.OnRecordClickListener() {
			@Override
			public void onRecordClick(final int type, final int position, final MyRecord record) {
				// Every record tap needs storage permission; without it the tap only requests it.
				if (!self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
					self.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
					return;
				}
				bottomBar.toggleSoftInput(false);
				if (!multiSelectMode) {
					// Outside multi-select: type 3 plays voice, 21 opens the record editor, and 22
					// starts a single send with pendingAction 3. Both 21 and 22 store the position
					// first for later lookups.
					if (type == 3) {
						// 播放语音文件
						audioOutputMode = MsgNotifySettings.isSpeakerOn(self)
								? VoiceRecorder.VOICE_CALL_STREAM
								: VoiceRecorder.MUSIC_STREAM;
						playRecordAudio(record, position, record.getMediaList().get(0).getFilePath(),
								audioOutputMode);
					} else if (type == 21) {
						selectedPosition = position;
						record.setTagFriend(tagFriend);
						ActivityNavigator.startEditRecord(self, record, position);
					} else if (type == 22) {
						selectedPosition = position;
						self.showWaiting();
						pendingAction = 3;
						handleRecordAction(record);
					}
				}
			}

			@Override
			public void onRecordLongClick(int key, int position, MyRecord record, int x, int y) {
				if (!multiSelectMode) {
					bottomBar.toggleSoftInput(false);
					showRecordMenu(key, position, record, x, y);
				}
			}

			@Override
			public void onRecordsChanged() {
				// A full first page of exactly 10 re-enables paging after an earlier short page
				// switched it off.
				if (records != null && records.size() == 10) {
					hasMoreRecords = true;
				}
				if (records.size()>5){
					addRecordContainer.setVisibility(View.GONE);
					recordFooter.setVisibility(View.VISIBLE);
				}else {
					addRecordContainer.setVisibility(View.VISIBLE);
					recordFooter.setVisibility(View.GONE);
				}
			}

			@Override
			public void onRecordSelected(MyRecord record) {
				// A tap toggles membership in selectedRecords and updates the bar's count; only a
				// local voice file of 50 MiB or more is refused here.
				if (multiSelectMode) {
					if (record.getType() == 3) {
						String filePath = record.getMediaList().get(0).getFilePath();
						if (!filePath.startsWith("/upload")) {
							File f = new File(filePath);
							if (f.length() >= 52428800L) {
								showOversizeDialog(2);
								return;
							}
						}
					}
					if (selectedRecords.contains(record)) {
						selectedRecords.remove(record);
					} else {
						selectedRecords.add(record);
					}
					bottomBar.setSelectedCount(selectedRecords.size());
					recordAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Uploads one voice file. With pendingAction 2 or 3 the server path is written into the
	 * record, which is then favorited or published. Otherwise the file is part of the forward or
	 * favorite queue and onRecordUploaded advances it; a failure sends message 2 to handler.
	 */
	private void uploadAudioRecord(final MyRecord record, String filePath) {
		MediaUploader uploader = new MediaUploader(self);
		uploader.setListener(new MediaUploader.UploadListener() {
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ArrayList<MediaResource> uploaded) {
				if (pendingAction == 2 || pendingAction == 3) {
					record.getMediaList().get(0).setFilePath(uploaded.get(0).getFilePath());
					RecordManager.getInstance().updateExistingRecord(self, record);
					if (pendingAction == 2) {
						FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(), "", uploaded, null);
					} else {
						sendRecordMessage(record, "", uploaded);
					}
				} else {
					onRecordUploaded(uploaded.get(0).getFilePath());
				}
			}

			@Override public void onCanceled() {}
		});
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(filePath);
		uploader.uploadFiles(paths);
	}

	/**
	 * Loads the first 10 records; the adapter and its empty view, whose text is hidden, are
	 * created only once, and later calls just refresh it.
	 */
	private void loadRecords() {
		records.clear();
		List<MyRecord> initialRecords = RecordManager.getInstance().getRecordsByTag(self, accountId,tagFriend,"10");
		records.addAll(initialRecords);
		
		if (recordAdapter == null){
			recordAdapter = new MyFriendRecordAdapter(self, records,audioPlayer);
			recordRecyclerView.setAdapter(recordAdapter);
			View empty = LayoutInflater.from(self).inflate(R.layout.view_empty_myrecord, null);
			TextView tv = (TextView) empty.findViewById(R.id.tv_no_data);
			ImageView iv = (ImageView) empty.findViewById(R.id.im_no_data);
			iv.setVisibility(View.GONE);
			tv.setText("没有数据");
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setVisibility(View.GONE);
			recordAdapter.setEmptyView(empty);
		}else {
			recordAdapter.notifyDataSetChanged();
		}

		// More than 5 records switches from the inline add row to the footer row.
		if (records.size()>5){
			addRecordContainer.setVisibility(View.GONE);
			recordFooter.setVisibility(View.VISIBLE);
		}else {
			addRecordContainer.setVisibility(View.VISIBLE);
			recordFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for the video's forward path; an error whose JSON code is 2 retries after
	 * 3000 ms, other errors clear the tip, and success stores the path and opens the share dialog.
	 */
	private void uploadVideoAndForward(final long videoId, final MyRecord record) {
		AldeRioApi.queryVideoForwardPath(record.getMediaList().get(0).getFilePath(), GroupApplication.getInstance2().getUserId(), 0, 0, new RoomApi.JsonCallback() {
			@Override
			public void onFailure(Object p0, String p1) {
			}

			@Override
			public void onError(Object tag, String url, String errMsg) {
				super.onError(tag, url, errMsg);
				try {
					JSONObject json = new JSONObject(errMsg);
					if (json.optInt("code") == 2) {
						handler.postDelayed(new Runnable() {
							public void run() {
								uploadVideoAndForward(uploadedId, record);
							}
						}, 3000);
					} else {
						self.dismissTipDelayed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(Object tag, JSONObject data) {
				record.setForwardPath(data.optString("filePath"));
				showShareDialog(videoId, record);
				self.dismissTipDelayed();
			}
		});
	}

	/**
	 * Builds share content by record type (1 text, 2 image, 4 video) with the share URL made from
	 * SHARE_URL plus the published id; the menu's extra items forward inside the app, start a
	 * publish, or open the system share chooser.
	 */
	private void showShareDialog(final long pointId, final MyRecord record) {
		ShareContent sc = new ShareContent();
		sc.setTitle("自我记录");
		sc.setHttpImg(true);
		sc.setQQOnlyImg(false);
		sc.setPicUrl(ShareHelper.PIC_URL);
		if (record.getType() == 2) {
			sc.setType(1);
			sc.setContent("分享图片");
			sc.setImage(BitmapFactory.decodeFile(record.getMediaList().get(0).getFileLocalPath()));
		} else if (record.getType() == 1) {
			sc.setType(0);
			sc.setContent(record.getContent());
		} else if (record.getType() == 4) {
			sc.setType(5);
			sc.setContent("分享视频");
			sc.setFilePath(ServerUrls.SHARE_URL + pointId);
			sc.setFileImagePath(
					ImageUrlUtil.joinHost(record.getMediaList().get(0).getFileImagePath(), ServerUrls.FILE_HOST));
		}
		sc.setUrl(ServerUrls.SHARE_URL + pointId);
		sc.setWxUrl(ServerUrls.SHARE_URL + pointId);
		ShareMenuDialog menuDialog = new ShareMenuDialog(self, "", sc,
				record.getType() == 3 ? 2 : 0,
				12);
		menuDialog.display();
		menuDialog.setMoreShareListener(new ShareMenuDialog.MoreShareListener() {
			@Override
			public void onItemClick(int type) {
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					builder.detectFileUriExposure();
				}
				// In-app forward: the single record goes through the target picker, and the 1000
				// result reaches onForwardTarget while pendingAction is still 3, sending the
				// record at selectedPosition.
				if (type == 0) {
					setCurrentRecord(record);
					ImMessageManager.getInstance().clearMessages();
					ImMessageManager.getInstance().setShowAll(true);
					ImMessageManager.getInstance().setAllowAllFileTypes(true);
					ImMessageManager.getInstance().addMessage(recordToIm(record, 0));
					Intent intent = new Intent(self, SelectTransmitTargetAct.class);
					com.calnonia.ismpbc.helper.ActivityNavigator.startForResult(self, intent, 1000);
					return;
				}
				if (type == 1) {
					if (record.getType() == 1) {
						ActivityNavigator.startPublish(self, 0, record.getContent(), null, null);
					} else if (record.getType() == 2) {
						ArrayList<ImageBean> mediaList = new ArrayList<ImageBean>();
						ImageBean imageBean = new ImageBean();
						imageBean.setPath(record.getMediaList().get(0).getFilePath());
						mediaList.add(imageBean);
						ActivityNavigator.startPublish(self, 1, "", mediaList, null);
					} else if (record.getType() == 4) {
						ActivityNavigator.startPublish(self, 5, "", null, record.getMediaList().get(0));
					}
					return;
				}
				if (type == 2) {
					Intent sendIntent = new Intent("android.intent.action.SEND");
					if (record.getType() == 1) {
						sendIntent.setType("text/plain");
						sendIntent.putExtra("android.intent.extra.TEXT", record.getContent());
					} else if (record.getType() == 2) {
						sendIntent.setType("image/*");
						sendIntent.putExtra("android.intent.extra.STREAM",
								Uri.fromFile(new File(record.getMediaList().get(0).getFileLocalPath())));
					} else if (record.getType() == 4) {
						sendIntent.setType("video/*");
						sendIntent.putExtra("android.intent.extra.STREAM",
								Uri.fromFile(new File(record.getMediaList().get(0).getFileLocalPath())));
					}
					sendIntent.putExtra("android.intent.extra.SUBJECT", "subject");
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					self.startActivity(Intent.createChooser(sendIntent, "分享"));
				}
			}
		});
	}

	/**
	 * Maps a record to an outgoing IM: type 1 → file type 0 with the text, 2 → 1, 3 → 3, and 4 → 5
	 * with the thumbnail. Voice duration is multiplied by 1000 (12 becomes 12000), while video
	 * duration is copied unchanged.
	 */
	private IM recordToIm(MyRecord record, int index) {
		IM im = new IM();
		im.setId(index);
		im.setStatus(0);
		im.setAccountId(BaseApplication.getInstance().getUserId());
		im.setFromAccount(BaseApplication.getInstance().getUserId());
		im.setToAccount(toAccountId);
		im.setImGroupId(imGroupId);
		im.setWatchRoomIM(privacy == 0);
		im.setDate(record.getCreateTime());
		im.setTopicId(0);
		im.setType(0);
		if (record.getType() == 1) {
			im.setFileType(0);
			im.setMsg(record.getContent());
		} else if (record.getType() == 3) {
			im.setFileTime(record.getMediaList().get(0).getFileTime() * 1000);
			im.setFileType(3);
			im.setFilePath(record.getMediaList().get(0).getFilePath());
		} else if (record.getType() == 4) {
			im.setFileTime(record.getMediaList().get(0).getFileTime());
			im.setFileType(5);
			im.setFilePath(record.getMediaList().get(0).getFilePath());
			im.setFileImagePath(record.getMediaList().get(0).getFileImagePath());
		} else if (record.getType() == 2) {
			im.setFileType(1);
			im.setFilePath(record.getMediaList().get(0).getFilePath());
		}
		return im;
	}

	/**
	 * IM ids follow selection order: 0, 1, 2, and so on.
	 */
	private List<IM> collectSelectedIms() {
		List<IM> ims = new ArrayList<IM>();
		for (MyRecord r : selectedRecords) {
			ims.add(recordToIm(r, ims.size()));
		}
		return ims;
	}

	/**
	 * Media IMs whose path starts with "/upload" are already on the server and skip uploading; all
	 * others are flagged for upload before MessageSender sends them with code 6.
	 */
	private void sendIm(IM im) {
		if (im == null) {
			return;
		}
		if (im.getFileType() == 1 || im.getFileType() == 5 || im.getFileType() == 5
				|| im.getFileType() == 4 || im.getFileType() == 2 || im.getFileType() == 3) {
			if (im.getFilePath().startsWith("/upload")) {
				im.setNeedToUpload(false);
			} else {
				im.setNeedToUpload(true);
			}
		}
		MessageSender.getInstance().send(self, 6, im);
	}

	/**
	 * Copies the recording into the user audio folder under a millisecond-timestamp .amr name and
	 * returns "" when the copy reports nothing copied.
	 */
	private String copyAudioToLocal(String path) {
		String directory = StoragePaths.getUserDir("AUDIO") + File.separator;
		File dirFile = new File(directory);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File srcFile = new File(path);
		String fileName = System.currentTimeMillis() + ".amr";
		String dstPath = directory + fileName;
		File dstFile = new File(dstPath);
		boolean success = FileUtil.copy(srcFile, dstFile, Boolean.valueOf(true)) > 0;
		return success ? dstPath : "";
	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();
		// Without a remark image this opens the camera or album picker; with one it opens the
		// remark image screen, whose 111 or 112 result is handled in onActivityResult.
		if (id == R.id.ll_imgbg) {
			if (StringUtil.isEmpty(remarkImage)) {
				showImagePicker();
			} else {
				ActivityNavigator.startRemarkImage(self, accountId, remarkImage, 1001);
			}

		} else if (id == R.id.act_remark_describe_ll) {
			descEdit.requestFocus();
			KeyboardUtil.showKeyboard(this, descEdit);
		} else if (id == R.id.act_remark_label || id == R.id.et_label) {
			// Both label rows open the same screen, passing the id under the key "accoutId" as
			// spelled; its result comes back as the tag-update event, not through
			// onActivityResult.
			launchIntent = new Intent(this, SettingLabelActivity.class);
			launchIntent.putExtra("accoutId", accountId);
			startActivity(launchIntent);
		} else if (id == R.id.act_remark_customlabel) {
			launchIntent = new Intent(this, SettingLabelActivity.class);
			launchIntent.putExtra("accoutId", accountId);
			startActivity(launchIntent);
		}
	}

	/**
	 * Reads the description from the field matching the friend flag, joins the phone numbers, then
	 * chooses between a name-only update and a name update followed by the remark info update.
	 */
	public void saveRemark() {
		String remarkName=remarkNameEdit.getText().toString();
		if (cloudContact.getFriendFlag() == 0) {
			currentDesc=descEdit.getText().toString();
		}else{
			currentDesc=addNameEdit.getText().toString();
		}

		//获取所有的电话号码，拼接字符串
		phoneText = "";
		// Empty rows are skipped; for example "111", "" and "222" build "111,222," and
		// removeLastComma trims that to "111,222".
		for (int i = 0; i < phoneEdits.size(); i++) {
			if (!TextUtils.isEmpty(phoneEdits.get(i).getText().toString())) {
				phoneText += phoneEdits.get(i).getText().toString() +",";
			}
		}
		phoneText = StringUtil.removeLastComma(phoneText);

		final  JSONObject jsonObject=new JSONObject();
		// Only the name is sent when it is non-empty and changed and there are no phones, no
		// description and no remark image; success notifies tag listeners and finishes.
		if(!StringUtil.isEmpty(remarkName)&&!remarkName.equals(originalRemark)&&
				StringUtil.isEmpty(phoneText) && StringUtil.isEmpty(currentDesc)&&
				StringUtil.isEmpty(phoneText) && StringUtil.isEmpty(remarkImage)){
			AldeRioApi.setRemarkName(accountId, remarkName, new RoomApi.JsonCallback() {
				@Override
				public void onFailure(Object tag, String errMsg) {
				}
				@Override
				public void onSuccess(Object tag, JSONObject result) {
					ToastUtil.showToast("修改完成");
					PersonTagStateController.getInstance().notifyTagsUpdated();
					finish();
				}
			});
		}
		else {
			// remarkImage may still be a local path if the head image upload has not yet replaced
			// it.
			try {
				jsonObject.put("remarkDes", currentDesc);
				jsonObject.put("mobiles", phoneText);
				jsonObject.put("remarkImage", remarkImage);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Both branches chain setRemarkName and then setRemarkInfo, finishing only after the
			// second call succeeds; failures leave the screen open.
			if(StringUtil.isEmpty(phoneText)){
				AldeRioApi.setRemarkName(accountId, remarkName, new RoomApi.JsonCallback() {
					@Override
					public void onFailure(Object tag, String errMsg) {
					}
					@Override
					public void onSuccess(Object tag, JSONObject result) {
						AldeRioApi.setRemarkInfo(accountId, jsonObject.toString(), new RoomApi.JsonCallback() {
							@Override
							public void onFailure(Object tag, String errMsg) {
							}
							@Override
							public void onSuccess(Object tag, JSONObject result) {
								PersonTagStateController.getInstance().notifyTagsUpdated();
								finish();
							}
						});
					}
				});
			}
			else {
				AldeRioApi.setRemarkName(accountId, remarkName, new RoomApi.JsonCallback() {
					@Override
					public void onFailure(Object tag, String errMsg) {
					}
					@Override
					public void onSuccess(Object tag, JSONObject result) {
						AldeRioApi.setRemarkInfo(accountId, jsonObject.toString(), new RoomApi.JsonCallback() {
							@Override
							public void onFailure(Object tag, String errMsg) {
							}
							@Override
							public void onSuccess(Object tag, JSONObject result) {
								PersonTagStateController.getInstance().notifyTagsUpdated();
								finish();
							}
						});
					}
				});
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped when leaving the screen only if progress is above 0, which
		// playRecordAudio sets to 50 on start.
		if (getPlaybackProgress() > 0) {
			stopPlayback(0);
		}
	}
	
	/**
	 * Item 0 opens the camera and item 1 the album; the album needs storage permission and only
	 * requests it when missing.
	 */
	private void showImagePicker() {
		String[] items = new String[]{"拍摄", "相册"};
		ListMenuDialog dialog = new ListMenuDialog(self, items);
		dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(BaseAdapter adapter, int position) {
				if (position == 0) {
					AppSingleton.getInstance3().takePhoto(RemarkActivity.this.self, 1,
							new ArrayList<>(), false, false, 1);
				} else if (position == 1) {
					if (!RemarkActivity.this.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
						RemarkActivity.this.requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
						ToastUtil.showToast("需要读取本地相册权限");
					} else {
						PhotoPicker.getInstance().openAlbum(RemarkActivity.this, false);
					}
				}
			}
		});
		dialog.showMenu();
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null){
			return;
		}
		if ("EVENT_UPDATE_TAGS".equals(intent.getAction())) {
			String currentTags=PersonTagStateController.getInstance().getTagNameOf(accountId);
			if (currentTags.equals(personTags)){
				hasChanges=false;
			}else {
				hasChanges=true;
			}
			refreshTags();
			topbar.setRightAreaTextBtnClickable(hasChanges);
		}
		String action = intent.getAction();
		if("com.calnonia.action.ACTION_MODIFY_ONE_FRIEND_RECORD".equals(action)){
			String content = intent.getStringExtra("content");
			boolean isTextEdited = intent.getBooleanExtra("isAudioTextEdited", false);
			String audioPath = intent.getStringExtra("filePath");
			long recordId = intent.getLongExtra("recordId", -1);
			if (StringUtil.isNotEmpty(audioPath)) {
				this.updateRecordContent(recordId, audioPath, content, isTextEdited);
			}else{
				this.updateRecordContentWithoutId(content, isTextEdited);
			}
		}
		if("com.calnonia.action.ACTION_DELETE_ONE_FRIEND_RECORD".equals(action)){
			this.deleteRecord(intent.getLongExtra("recordId", -1));
		}
	}

	/**
	 * A text edit deletes the old stored row and re-inserts the record with the current time as
	 * both id and create time, moving it to the end of the list; it removes the list entry at
	 * selectedPosition, so that index must point at the edited record. A voice edit only updates
	 * the recognized text.
	 */
	public void updateRecordContent(long recordId, String audioPath, String content,boolean isTextEdited){
		MyRecord myRecord = null;
		if (recordId != -1) {
			for (int i = 0; i < records.size(); i++) {
				if (recordId == records.get(i).getId()) {
					myRecord = records.get(i);
					break;
				}
			}
		}else{
			// updateRecordContentWithoutId passes -1, so the record at selectedPosition is the one
			// updated.
			if (selectedPosition != -1) {
				myRecord = records.get(selectedPosition);
			}
		}
		if (myRecord != null){
			myRecord.setOpen(true);
			//如果更改的是文字
			if (myRecord.getType()==1){
				RecordManager.getInstance().deleteById(self, myRecord.getId());
				myRecord.setId(System.currentTimeMillis());
				myRecord.setCreateTime(System.currentTimeMillis());

				myRecord.setContent(content);
				records.remove(selectedPosition);
				records.add(myRecord);
				RecordManager.getInstance().insertFriendRecord(self, myRecord,accountId,tagFriend);
			}
			//如果更改的是语音
			else if (myRecord.getType()==3){
				if (StringUtil.isNotEmpty(content)) {
					myRecord.setAudioText(content);
					myRecord.setAudioTextEdited(isTextEdited);
				} else {
					myRecord.setAudioText("");
					myRecord.setAudioTextEdited(isTextEdited);
				}
				RecordManager.getInstance().updateExistingRecord(self, myRecord);
			}
			recordAdapter.notifyDataSetChanged();
			if (myRecord.getType() != 3&&records.size()>0){
				recordRecyclerView.scrollToPosition(records.size()-1);
			}
		}
	}
	public void updateRecordContentWithoutId(String content,boolean isTextEdited){
		updateRecordContent(-1,"",content,isTextEdited);
	}
	
	/**
	 * The parameter shadows the records field. For a forward (pendingAction 0) multi-select ends
	 * first, while merged favoriting keeps the selection because uploadHandler rebuilds the
	 * favorites from it. An empty queue goes straight to the completion message.
	 */
	public void uploadForwardRecords(List<MyRecord> records){
		if (pendingAction==0){
			setMultiSelectMode(false);
		}
		if (records != null && records.size() > 0) {
			playRecords = records;
			// Starts at uploadIndex, which uploadHandler reset to 0 after the previous run.
			MyRecord record = records.get(uploadIndex);
			if (record.getType() == 2) {
				uploadFileRecord(record, record.getMediaList().get(0).getFilePath());
			} else if (record.getType() == 3) {
				uploadAudioRecord(record, record.getMediaList().get(0).getFilePath());
			} else if (record.getType() == 4) {
				uploadVideoRecord(record, record.getMediaList().get(0).getFilePath());
			}
		} else {
			postSendResult();
		}
	}
	/**
	 * Uploads one image to the URL from getUploadUrl. The single-record path builds a fresh
	 * MediaResource that carries only the server path, while the queued path hands the path to
	 * onRecordUploaded.
	 */
	private void uploadFileRecord(final MyRecord record, String filePath) {
	    FileUploader uploader = new FileUploader();
	    uploader.setCallback(new FileUploader.Callback() {
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ArrayList<String> uploaded) {
				if (pendingAction == 2 || pendingAction == 3) {
					record.getMediaList().get(0).setFilePath(uploaded.get(0));
					RecordManager.getInstance().updateExistingRecord(self, record);
					ArrayList<MediaResource> list = new ArrayList<MediaResource>();
					MediaResource mr = new MediaResource();
					mr.setFilePath(uploaded.get(0));
					list.add(mr);
					if (pendingAction == 2) {
						FavoriteManager.getInstance().collect(
								self,
								cloudContact.getAccountId(),
								record.getType(),
								"",
								list,
								null
						);
					} else {
						sendRecordMessage(record, "", list);
					}
				} else {
					onRecordUploaded(uploaded.get(0));
				}
			}

			@Override
			public void onCanceled() {
			}
	    });
	    String url = AldeRioApi.getUploadUrl(
	            1,
	            0,
	            2,
	            filePath
	    );
	    ArrayList<String> list = new ArrayList<String>();
	    list.add(filePath);
	    uploader.upload(url,list,false);
	}

	/**
	 * On the single-record path the server path, thumbnail and duration × 1000 are copied into the
	 * record, and the uploaded list gets the same multiplied duration before being favorited or
	 * published.
	 */
	private void uploadVideoRecord(final MyRecord record, String filePath) {
		MediaUploadHandler videoUploader = new MediaUploadHandler(self);
		videoUploader.setCallback(new MediaUploadHandler.UploadCallback() {
			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(ArrayList<MediaResource> uploaded) {
				if (pendingAction == 2 || pendingAction == 3) {
					record.getMediaList().get(0).setFilePath(uploaded.get(0).getFilePath());
					record.getMediaList().get(0).setFileImagePath(uploaded.get(0).getFileImagePath());
					record.getMediaList().get(0).setFileTime(uploaded.get(0).getFileTime() * 1000);
					uploaded.get(0).setFileTime(uploaded.get(0).getFileTime() * 1000);
					RecordManager.getInstance().updateExistingRecord(self, record);
					if (pendingAction == 2) {
						FavoriteManager.getInstance().collect(self, cloudContact.getAccountId(), record.getType(), "", uploaded, null);
					} else {
						sendRecordMessage(record, "", uploaded);
					}
				} else {
					onRecordUploaded(uploaded.get(0).getFilePath());
				}
			}

			@Override
			public void onComplete() {
			}
		});
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(filePath);
		videoUploader.uploadVideos(paths);
	}

	/**
	 * Message 1 finishes a drained upload queue: pendingAction 0 sends the merged forward and 1
	 * saves the merged favorite. Message 2 only clears the tip. Both reset uploadIndex for the
	 * next run.
	 */
	@SuppressLint("HandlerLeak")
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				self.dismissTipDelayed();
				if (pendingAction == 0) {
					// Image, voice and video IMs were built before uploading, so their local paths
					// are replaced with the server paths recorded by onRecordUploaded.
					for (IM im : imForwardList) {
						if (im.getFileType() == 1
								|| im.getFileType() == 3
								|| im.getFileType() == 5) {
							if (!im.getFilePath().startsWith("/upload")) {
								im.setFilePath(uploadedPathMap.get(im.getFilePath()));
							}
						}
					}
					List<IM> messages = imForwardList;
					IM message = buildTransmitIm(messages, toAccountId, imGroupId, privacy);
					// A null message means the record JSON or its compression failed, so nothing
					// is sent.
					if (message == null) {
						Notifier.showTip("转发失败");
						self.dismissTipDelayed();
						return;
					}
					sendIm(message);
					imForwardList.clear();
					ImMessageManager.getInstance().clearMessages();
					Toast.makeText(self, "已转发", Toast.LENGTH_SHORT).show();
				} else if (pendingAction == 1) {
					// The record's own media object is reused; its path was already rewritten to
					// the server path by onRecordUploaded or was on the server from the start.
					List<MediaResource> mediaList = new ArrayList<MediaResource>();
					for (int i = 0; i < selectedRecords.size(); i++) {
						MyRecord item = selectedRecords.get(i);
						MediaResource mr = new MediaResource();
						if (item.getType() == 1) {
							mr.setContent(item.getContent());
							mr.setFileType(0);
						} else if (item.getType() == 2) {
							mr = item.getMediaList().get(0);
							mr.setFileType(1);
						} else if (item.getType() == 3) {
							mr = item.getMediaList().get(0);
							mr.setFileType(3);
						} else if (item.getType() == 4) {
							mr = item.getMediaList().get(0);
							mr.setFileType(5);
						}
						mr.setFromCreateTime(item.getCreateTime());
						mr.setFromPersonAid(GroupApplication.getInstance2().getUserId());
						mr.setFromPersonLogo(GroupApplication.getInstance2().getLogo2());
						mr.setFromPersonName(GroupApplication.getInstance2().getName2());
						mediaList.add(mr);
					}
					FavoriteManager.getInstance().collectMedia(self, GroupApplication.getInstance2().getUserId(), mediaList,
							new FavoriteManager.FavoriteCallback() {
								@Override
								public void onSuccess() {
									self.dismissTipDelayed();
									setMultiSelectMode(false);
								}

								@Override
								public void onFailure() {
									self.dismissTipDelayed();
								}
							});
				}
				uploadIndex = 0;
				break;
			case 2:
				self.dismissTipDelayed();
				uploadIndex = 0;
				break;
			}
		}
	};

	/**
	 * Wraps the IMs in a JSON record set (one entry per IM plus the title, sender and createTime),
	 * compresses it into the clientJson node, and returns a file type 15 IM with its thread id
	 * assigned. It returns null if the envelope or the compression fails.
	 */
	private IM buildTransmitIm(List<IM> messages, long toAccountId, long roomId, int privacy) {
		//标题
		String title = GroupApplication.getInstance2().getName2() + "的记录";
		long accountId = BaseApplication.getInstance().getUserId();
		String logoUrl = BaseApplication.getInstance().getLogo2();
		String name = BaseApplication.getInstance().getName2();
		long createTime = System.currentTimeMillis();
		/**recordList 合并消息*/
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < messages.size(); i++) {
			IM im = messages.get(i);
			try {
				JSONObject obj = new JSONObject();
				obj.put("sLogo", BaseApplication.getInstance().getLogo2());
				obj.put("fileTime", im.getFileTime());
				obj.put("fileSize", im.getFileSize());
				obj.put("sAid", accountId);
				obj.put("sName", name);
				obj.put("sourceId", im.getImId());
				obj.put("createTime", im.getDate());
				obj.put("fromCreateTime", im.getDate());
				obj.put("fileImagePath", im.getFileImagePath());
				obj.put("filePath", im.getFilePath());
				obj.put("fileType", im.getFileType());
				obj.put("msg", im.getMsg());
				array.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			json.put("recordList", array);
			json.put("title", title);
			json.put("sAid", accountId);
			json.put("sLogo", logoUrl);
			json.put("sName", name);
			json.put("createTime", createTime);
			json.put("recordType", 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		IM message = new IM();
		message.setSendToNet(true);
		message.setNeedToUpload(false);
		message.setSendExtJson(true);
		message.setWatchRoomIM(privacy == 0);
		message.setAccountId(BaseApplication.getInstance().getUserId());
		message.setFromAccount(BaseApplication.getInstance().getUserId());
		message.setRoomType(0);
		message.setImGroupId(roomId);
		message.setToAccount(toAccountId);
		message.setFileType(15);
		message.setMsg("");
		message.setDate(System.currentTimeMillis());
		try {
			JSONObject jsonObject = new JSONObject();
			String compressedString = StringUtil.compress(json.toString());
			if (TextUtils.isEmpty(compressedString)) {
				Notifier.logError("IM转发", "IM转发 - 压缩错误");
				return null;
			}
			// After compression every "/" becomes "_" and every "+" becomes "-" before the string
			// is stored under recordSet.
			jsonObject.put("recordSet", compressedString.replaceAll("/", "_").replaceAll("\\+", "-"));
			message.addExtJsonNode("clientJson", jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		message.setStatus(0);
		// The thread id is resolved only after all routing fields above are set on the message.
		message.setGroupId(ImThreadManager.getOrCreateThreadId(self, message, 0));
		return message;
	}
}
