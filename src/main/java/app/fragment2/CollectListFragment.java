/*
 * Shows the user's saved favourites in a paged list and lets the user open, delete or forward each
 * one. Pages come from AldeRioApi.getCollectList, which receives the ids already loaded and
 * appends results to the records list that the adapter shares. When fromType is 0, a tap opens a
 * record by its type and a long press deletes it. Any other fromType makes a tap forward the
 * record to targetContact through RecommendDialog and forwardRecord. Voice records are downloaded
 * if needed, then played, with a 50 ms tick loop on handler tracking progress; deletions come back
 * through eventBus to remove rows.
 */
package app.fragment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.FileDownloadActivity;
import com.calnonia.ismpbc.activity.RecordSetListAct;
import com.calnonia.ismpbc.adapter.MyCollectAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.chat.ClientJsonBuilder;
import app.chat.VoiceTranslator;
import app.chat2.FavoriteManager;
import app.fragment.BaseFragment;
import app.handler.WeakHandler;
import message.MessageSender;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

/**
 * Fragment state: records, adapter and handler are created in setupList and initHandler, which run
 * from initViews. Lifecycle callbacks such as onPause assume those calls have already happened.
 */
public class CollectListFragment extends BaseFragment {


	private RecyclerView recyclerView;

	private MyCollectAdapter adapter;
	/**
	 * The same list instance is given to MyCollectAdapter, so every add or remove here must be
	 * followed by a notify call on the adapter.
	 */
	private List<MyRecord> records;
	private SpringView springView;
	/**
	 * Paging cursor sent to the server: null before the first load-more, then the ids of every
	 * loaded record, joined by commas.
	 */
	private String recordIds;
	private WeakHandler handler;
	/**
	 * Length of the voice clip now playing, in milliseconds; the tick loop stops once playProgress
	 * passes it.
	 */
	private int audioDuration;
	/**
	 * Milliseconds of playback counted so far, in steps of 50 per tick.
	 */
	private int playProgress;
	/**
	 * Type filter sent to the server and matched against delete events; 0 acts as "all types" in
	 * onEventMainThread.
	 */
	private int collectType;
	/**
	 * 0 selects browse mode (open or delete on tap); any other value selects forward mode.
	 */
	private int fromType;
	private String keyword;
	protected VoiceRecorder audioPlayer;
	/**
	 * Forward destination: an AldeRioInfo is treated as a group, a CloudContact as a single user.
	 */
	private AbsModel targetContact;

	/**
	 * Packs the arguments into a Bundle so the fragment can be recreated by the system;
	 * initArguments reads them back under the same keys.
	 */
	public static CollectListFragment newInstance(long accId, int type, int fromType, AbsModel targetContact) {
		CollectListFragment fragment = new CollectListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("showAccountId", accId);
		bundle.putInt("type", type);
		bundle.putInt("fromType", fromType);
		bundle.putSerializable("targetContact", targetContact);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewReady() {
		// Registration is needed for onEventMainThread to receive delete broadcasts; onCleanup
		// undoes it.
		eventBus.register(this);
	}

	/**
	 * This object is only ever posted to handler as a Runnable, so run executes on the handler's
	 * thread and no new thread starts. Each run sends 1010, and that case may post this same
	 * object again 50 ms later, forming the progress loop.
	 */
	Thread progressRunnable = new Thread() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1010);
			super.run();
		}
	};


	@Override
	protected void initArguments(Bundle bundle) {
		if (null == bundle) return;
		bundle.getLong("showAccountId");
		collectType = bundle.getInt("type");
		fromType = bundle.getInt("fromType");
		// Stays null when the caller passed no contact; only forward mode reads it.
		targetContact = (AbsModel) bundle.getSerializable("targetContact");

	}

	@Override
	protected int getLayoutId() {
		return   R.layout.fragment_person_in_formation;
	}


	@Override
	protected void initViews(View rootView) {
		recyclerView = rootView.findViewById(R.id.recyclerView);
		springView = rootView.findViewById(R.id.swipeRefreshLayout);
		setupList();
	}

	/**
	 * 设置list
	 */
	private void setupList() {
		recyclerView.setHasFixedSize(true);
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		records = new ArrayList<MyRecord>();
		springView.setFooter(new SpringFooterView(activity));
		springView.setHeader(new SpringHeaderView(activity));
		adapter = new MyCollectAdapter(activity, records);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		// With change animations off, the repeated notifyDataSetChanged calls made during playback
		// redraw rows in place instead of cross-fading them.
		itemAnimator.setSupportsChangeAnimations(false);
		springView.setListener(new SpringView.SpringListener() {

			@Override
			public void onRefresh() {
				// Pull-down only ends the spring animation; the list grows only through load-more
				// and never reloads from scratch.
				springView.onFinishFreshAndLoad();

			}

			@Override
			public void onLoadMore() {
				showWaitDialog();
				// comma-separated ids of the records already loaded
				if (records != null && records.size() > 0) {
					// Rebuilt from the whole list each time. For example, loaded ids 7 and 9
					// produce ",7,9", and the substring below trims this to "7,9".
					recordIds = "";
					for (MyRecord record : records) {
						recordIds = recordIds + "," + record.getId();
					}
				}
				if (StringUtil.isNotEmpty(recordIds)) {
					// Drops the leading comma left by the loop above.
					recordIds = recordIds.substring(1);
				}
				loadRecords();

			}
		});
		// The adapter shows this layout while records is empty.
		adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
		showWaitDialog();
		// First page request: recordIds is still null here, so the server returns the newest page.
		loadRecords();
		initHandler();
		audioPlayer = new VoiceRecorder(activity);
		adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				// Position comes from the adapter, so it is checked against records before use.
				if (position < 0 || position >= records.size())
					return false;
				if (fromType == 0) {
					confirmDelete(position);
				}
				// Returning true consumes the long press in both modes, so no click follows it.
				return true;
			}
		});
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (position < 0 || position >= records.size())
					return;
				final MyRecord record = records.get(position);
				if (fromType == 0) {
					// Type 5 holds several saved items. They are packed into a record-set IM, and
					// its JSON is passed to RecordSetListAct through the ChatSummaryHelper cache;
					// the Intent itself carries only from=10 and the collect id.
					if (record.getType() == 5) {
						IM im = buildCollectRecordIM(record.getCreateTime(), record.getMediaList());
						String json = im.getExtJson();
						try {
							JSONObject jsonObject = new JSONObject(json);
							ChatSummaryHelper.cacheJson(jsonObject);
							Intent intent = new Intent(activity, RecordSetListAct.class);
							intent.putExtra("from", 10);
							intent.putExtra("collectId", record.getId());
							IntentUtil.startActivity(activity, intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (record.getType() == 6) {
						try {
							MediaResource resource = record.getMediaList().get(0);
							String extJson = ClientJsonBuilder.buildClientJson(resource.getContent());
							ChatSummaryHelper.cacheJson(new JSONObject(extJson));
							Intent intent = new Intent(activity, RecordSetListAct.class);
							intent.putExtra("from", 10);
							intent.putExtra("collectId", record.getId());
							IntentUtil.startActivity(activity, intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (record.getType() == 7) {
						try {
							MediaResource resource = record.getMediaList().get(0);
							JSONObject jsonObject = new JSONObject(resource.getContent());
							double lat = jsonObject.optDouble("lat");
							double lng = jsonObject.optDouble("lng");
							String address = jsonObject.optString("location");
							ActivityNavigator.openLocation(activity, address, lat, lng);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (record.getType() == 8) {
						IM im = buildLinkIM(record);
						ActivityNavigator.openWebLink(activity, im);
					} else if (record.getType() == 9) {
						MediaResource resource = record.getMediaList().get(0);
						IM saveIM = buildFileIM(resource);
						Intent intent = new Intent(activity, FileDownloadActivity.class);
						intent.putExtra("im", saveIM);
						startActivity(intent);
					} else {
						// Every other type, such as 1, 2, 3 and 4, opens the generic detail screen
						// with the record id.
						ActivityNavigator.openCollectDetail(activity, record.getId(), 1000);
					}
				} else {
					if (record.getType() == 3) {
						// Forward mode refuses voice records (type 3) with a toast and opens no
						// dialog.
						showToastText("语音不能转发");
					} else {
						String resourceUrl = "";
						String content = "";
						// Defaults reach the dialog unchanged for types with no branch below, such
						// as 8 and 9: fileType 0 and empty content and URL.
						int fileType = 0;

						// These fileType values match the ones forwardRecord writes into the media
						// before sending: 2 becomes 1, 4 becomes 5, 5 and 6 become 15, and 7
						// becomes 8.
						if (record.getType() == 1) {
							content = record.getContent();
						} else if (record.getType() == 2) {
							resourceUrl = record.getMediaList().get(0).getFilePath();
							content = record.getContent();
							fileType = 1;
						} else if (record.getType() == 4) {
							resourceUrl = record.getMediaList().get(0).getFileImagePath();
							content = record.getContent();
							fileType = 5;
						} else if (record.getType() == 5) {
							fileType = 15;
							content = "[合并收藏]";
						} else if (record.getType() == 6) {
							fileType = 15;
							content = "[聊天记录]";
						} else if (record.getType() == 7) {
							fileType = 8;
							content = "[位置]";
						}
						RecommendDialog dialog = new RecommendDialog(activity, fileType, targetContact, content, resourceUrl);
						dialog.show();
						dialog.setConfirmListener(new RecommendDialog.OnOkListener() {
							@Override
							public void onOk(String extInfo) {
								// The text the user typed in the dialog arrives as extInfo and is
								// sent ahead of the record as a separate text message.
								forwardRecord(activity, record, targetContact, extInfo, dialog);
							}
						});
					}
				}
			}
		});
		adapter.setOnMediaClickListener(new MyCollectAdapter.OnMediaClickListener() {
			@Override
			public void onMediaClick(int type, int position) {
				// Only media clicks of type 3 (voice) do anything; the first media item's path may
				// be a remote path, which downloadAudioThen resolves.
				if (type == 3) {
					final MyRecord record = records.get(position);
					MediaResource resource = record.getMediaList().get(0);
					final String filePath = resource.getFilePath();
					int streamType = VoiceRecorder.VOICE_CALL_STREAM;
					playAudio(record, position, filePath, streamType);
				}

			}
		});
	}


	/**
	 * 初始化handler
	 */
	private void initHandler() {
		// Both message codes are handled on this handler. Code 1011 comes from the download
		// thread, and code 1010 comes from progressRunnable.
		handler = new WeakHandler<>(activity, new WeakHandler.Callback() {
			@Override
			public void handleMessage(Message msg) {
				// 1011: audio download result, 1010: playback progress tick
				switch (msg.what) {
					case 1011:
						int result = (int) msg.obj;
						// Positive results from FileUtil.download mean success, matching the check
						// in downloadAudioThen.
						if (result > 0) {
							Toast.makeText(activity, "下载成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1010:
						// Example: a 3 s clip gives audioDuration 3000. Starting from 50, ticks
						// add 50 until playProgress reaches 3050, and the next tick resets it.
						// This resets only the adapter's playing flags, not audioPlayer.
						if (playProgress <= audioDuration) {
							playProgress += 50;
							handler.postDelayed(progressRunnable, 50);
						} else {
							playProgress = 0;
							adapter.setPlaying(false);
							adapter.setPlayingPosition(-1);
							adapter.notifyDataSetChanged();
						}
						break;
				}

			}
		});
	}

	/**
	 * If filePath names an existing local file, `then` runs at once on the calling thread.
	 * Otherwise the resource's own path is treated as a remote path and downloaded on a new
	 * thread. On success the local path is written back into the resource, and then2 runs on the
	 * UI thread.
	 */
	protected void downloadAudioThen(final MyRecord record, int position, String filePath, Runnable then, final Runnable then2) {
		final MediaResource resource = record.getMediaList().get(0);
		if (StringUtil.isNotEmpty(filePath) && new File(filePath).exists()) {
			if (then != null) then.run();
		} else {
			if (TextUtils.isEmpty(resource.getFilePath())) {
				Toast.makeText(activity, "获取语音文件失败", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String audioExt = ".amr";
						try {
							// The current time in milliseconds gives each download its own file
							// name in the AUDIO directory.
							String audioPath = StoragePaths.getDir("AUDIO") + File.separator
									+ System.currentTimeMillis() + audioExt;
							int result = FileUtil.download(ImageUrlUtil.getFullUrl(resource.getFilePath()), audioPath);
							if (result > 0) {
								// Storing the local path here means the next playAudio call finds
								// the file and skips the download.
								resource.setFilePath(audioPath);
								// then2 is skipped when the activity is finishing, so nothing
								// touches views that are being torn down.
								if (!activity.isFinishing())
									if (then2 != null)
										activity.runOnUiThread(then2);
							} else {
								Message.obtain(handler, 1011, result).sendToTarget();
							}
						} catch (Exception e) {

						}
					}
				}).start();

			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops sound and clears the row highlight. Removing pending progressRunnable posts also
		// ends the tick loop, so no stale ticks arrive after resume.
		playProgress = 0;
		audioPlayer.stopPlayback();
		adapter.setPlayingPosition(-1);
		adapter.setPlaying(false);
		adapter.notifyDataSetChanged();
		handler.removeCallbacks(progressRunnable);
		VoiceTranslator.getInstance().cancelAll();
	}

	protected void playAudio(final MyRecord record, final int position, final String path, final int streamType) {
		// Without storage permission this call only asks for it and returns; nothing is downloaded
		// or played.
		if (!hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
			requestPermissionsDefault(PERMISSION.WRITE_EXTERNAL_STORAGE);
		} else {
			MediaResource resource = record.getMediaList().get(0);

			// The cast binds to getFileTime() before the multiplication, so a value of 2.5 becomes
			// 2 and then 2000 ms.
			audioDuration = (int) resource.getFileTime() * 1000;

			downloadAudioThen(record, position, path, new Runnable() {
				@Override
				public void run() {
					// Three cases. If the tapped row is already playing, playback stops as a
					// toggle. If another row is playing, it switches to this one. If nothing is
					// playing, this row starts.
					if (adapter.isPlaying()) {
						if (adapter.getPlayingPosition() == position) {
							/** 暂停播放 **/
							audioPlayer.stopPlayback();
							adapter.setPlayingPosition(-1);
							adapter.setPlaying(false);
							handler.removeCallbacks(progressRunnable);
							playProgress = 0;
						} else {
							// Pending ticks are removed before a new one is posted, so only one
							// progress loop runs at a time.
							handler.removeCallbacks(progressRunnable);
							audioPlayer.stopPlayback();
							adapter.setPlayingPosition(position);
							playProgress = 0;
							audioPlayer.startPlayback(path, streamType);
							handler.postDelayed(progressRunnable, 50);
						}
					} else {
						adapter.setPlaying(true);
						// A fresh start counts its first 50 ms here, while a switch between rows
						// restarts at 0.
						playProgress = 50;
						audioPlayer.startPlayback(path, streamType);
						adapter.setPlayingPosition(position);
						handler.postDelayed(progressRunnable, 50);
					}

					// Redraws every row, so both the old and the new playing rows update.
					adapter.notifyDataSetChanged();
				}
			}, new Runnable() {
				@Override
				public void run() {
					// Runs after a download, and getFilePath now returns the local file, so this
					// recursive call takes the direct-play path.
					String filePath = resource.getFilePath();
					playAudio(record, position, filePath, streamType);
				}
			});
		}

	}

	/**
	 * Builds one IM per media item, addressed to a group id for AldeRioInfo or to an account
	 * otherwise, and dated with the item's original create time. Fields are copied by fileType: 0
	 * copies text; 3 copies duration and path; 5 copies duration, path and preview image; 1 copies
	 * path; 15 and 8 copy content into extJson. Other types carry only the type.
	 */
	private List<IM> convertToIMs(AbsModel targetContact, ArrayList<MediaResource> mediaList) {
		List<IM> ims = new ArrayList<>();
		for (MediaResource resource : mediaList) {
			IM im = new IM();
			im.setStatus(0);
			im.setAccountId(BaseApplication.getInstance().getUserId());
			im.setFromAccount(BaseApplication.getInstance().getUserId());
			if (targetContact instanceof AldeRioInfo) {
				im.setImGroupId(targetContact.getId());
			} else {
				im.setToAccount(targetContact.getId());
			}

			im.setDate(resource.getFromCreateTime());
			im.setTopicId(0L);
			im.setType(0);
			int type = resource.getFileType();
			if (type == 0) {
				im.setMsg(resource.getContent());
			} else if (type == 3) {
				im.setFileTime(resource.getFileTime());
				im.setFilePath(resource.getFilePath());
			} else if (type == 5) {
				im.setFileTime(resource.getFileTime());
				im.setFilePath(resource.getFilePath());
				im.setFileImagePath(resource.getFileImagePath());
			} else if (type == 1) {
				im.setFilePath(resource.getFilePath());
			} else if (type == 15 || type == 8) {
				im.setExtJson(resource.getContent());
			}
			im.setFileType(type);
			ims.add(im);
		}
		return ims;
	}

	/**
	 * Wraps the converted IMs into one record-set message (fileType 15) from the current user.
	 * Each entry becomes a JSON object in recordList with the current user as sender, and the
	 * whole object is compressed into clientJson.recordSet. Returns null if the envelope JSON
	 * fails or compression yields an empty string.
	 */
	private IM buildForwardRecordIM(List<IM> imList, AbsModel targetContact, int channelType) {
		long userId = BaseApplication.getInstance().getUserId();
		String logo = BaseApplication.getInstance().getLogo2();
		String name = BaseApplication.getInstance().getName2();
		long createTime = System.currentTimeMillis();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < imList.size(); i++) {
			IM view = imList.get(i);
			try {
				JSONObject newObject = new JSONObject();
				newObject.put("sLogo", BaseApplication.getInstance().getLogo2());
				newObject.put("fileTime", view.getFileTime());
				newObject.put("fileSize", view.getFileSize());
				newObject.put("sAid", userId);
				newObject.put("sName", name);
				newObject.put("sourceId", view.getImId());
				newObject.put("createTime", view.getDate());
				newObject.put("fromCreateTime", view.getDate());
				newObject.put("fileImagePath", view.getFileImagePath());
				newObject.put("filePath", view.getFilePath());
				newObject.put("fileType", view.getFileType());
				newObject.put("msg", view.getMsg());
				newObject.put("extJson", view.getExtJson());
				jsonArray.put(newObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObject.put("recordList", jsonArray);
			jsonObject.put("title", "收藏");
			jsonObject.put("sAid", userId);
			jsonObject.put("sLogo", logo);
			jsonObject.put("sName", name);
			jsonObject.put("createTime", createTime);
			// The same recordType 1 is written by buildCollectRecordIM, so both envelopes share
			// one format.
			jsonObject.put("recordType", 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		IM im = new IM();
		im.setSendToNet(true);
		im.setNeedToUpload(false);
		im.setSendExtJson(true);
		im.setAccountId(BaseApplication.getInstance().getUserId());
		im.setFromAccount(BaseApplication.getInstance().getUserId());
		im.setRoomType(0);
		if (targetContact instanceof AldeRioInfo) {
			im.setImGroupId(targetContact.getId());
		} else {
			// Addressing must be set before getThreadId below so the message is filed in the right
			// conversation.
			im.setToAccount(targetContact.getId());
		}
		im.setFileType(15);
		im.setMsg("");
		im.setDate(System.currentTimeMillis());
		im.setShowFlagNew(channelType);
		try {
			JSONObject newObject2 = new JSONObject();
			String content = jsonObject.toString();
			content = StringUtil.compress(content);
			if (TextUtils.isEmpty(content)) {
				ToastUtil.log("IM转发", "IM转发 - 压缩错误");
				return null;
			}
			// The regex swaps every '/' for '_' and every '+' for '-' in the compressed text; '+'
			// is escaped because replaceAll takes a regular expression.
			newObject2.put("recordSet", content.replaceAll("/", "_").replaceAll("\\+", "-"));
			im.addExtJsonNode("clientJson", newObject2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setStatus(0);
		// Status and addressing are set first, then the conversation thread id is computed and
		// stored as the group id.
		long threadId = ImThreadManager.getThreadId(activity, im, 0);
		im.setGroupId(threadId);
		return im;
	}

	/**
	 * Builds the same record-set envelope as buildForwardRecordIM, but from saved media items.
	 * Each entry keeps its original sender id and name, and the record's createTime is used for
	 * every entry. The content goes into both extJson and msg. No recipient is set; the shown
	 * caller only reads its ext JSON to open the record-set screen.
	 */
	private IM buildCollectRecordIM(long createTime, ArrayList<MediaResource> mediaList) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mediaList.size(); i++) {
			MediaResource view = mediaList.get(i);
			try {
				JSONObject newObject = new JSONObject();
				newObject.put("sLogo", BaseApplication.getInstance().getLogo2());
				newObject.put("fileTime", view.getFileTime());
				newObject.put("fileSize", view.getFileSize());
				newObject.put("sAid", view.getFromPersonAid());
				newObject.put("sName", view.getFromPersonName());
				newObject.put("createTime", createTime);
				newObject.put("fromCreateTime", view.getFromCreateTime());
				newObject.put("fileImagePath", view.getFileImagePath());
				newObject.put("filePath", view.getFilePath());
				newObject.put("fileType", view.getFileType());
				newObject.put("extJson", view.getContent());
				newObject.put("msg", view.getContent());
				jsonArray.put(newObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			jsonObject.put("recordList", jsonArray);
			jsonObject.put("title", "我的收藏");
			jsonObject.put("recordType", 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		IM im = new IM();
		im.setSendToNet(true);
		im.setNeedToUpload(false);
		im.setSendExtJson(true);
		im.setAccountId(BaseApplication.getInstance().getUserId());
		im.setFromAccount(BaseApplication.getInstance().getUserId());
		im.setRoomType(0);
		im.setFileType(15);
		im.setMsg("");
		im.setDate(System.currentTimeMillis());
		try {
			JSONObject newObject2 = new JSONObject();
			String content = jsonObject.toString();
			content = StringUtil.compress(content);
			if (TextUtils.isEmpty(content)) {
				ToastUtil.log("IM转发", "IM转发 - 压缩错误");
				return null;
			}
			newObject2.put("recordSet", content.replaceAll("/", "_").replaceAll("\\+", "-"));
			im.addExtJsonNode("clientJson", newObject2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		im.setStatus(0);
		long threadId = ImThreadManager.getThreadId(activity, im, 0);
		im.setGroupId(threadId);
		return im;
	}

	/**
	 * Turns the link fields saved in the record's ext JSON (url, title, content, img) into a link
	 * message of fileType 23. The URL is the message text, and the fields are nested under
	 * clientJson.link. No recipient is set here; forwardRecord adds one for type 8.
	 */
	private IM buildLinkIM(MyRecord record) {
		String linksJson = record.getExtJsonStr();
		String url = JsonUtil.getValue(linksJson, "url", String.class);
		String title = JsonUtil.getValue(linksJson, "title", String.class);
		String des = JsonUtil.getValue(linksJson, "content", String.class);
		String iamgeUrl = JsonUtil.getValue(linksJson, "img", String.class);
		//设置消息参数
		IM im = new IM();
		im.setSendToNet(true);
		im.setAccountId(BaseApplication.getInstance().getUserId());
		im.setFromAccount(BaseApplication.getInstance().getUserId());
		im.setFileType(23);
		im.setDate(System.currentTimeMillis());
		im.setMsg(url);
		im.setSendExtJson(true);
		im.setNeedToUpload(false);
		//设置链接参数
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject3 = new JSONObject();
		try {
			jsonObject3.put("url", url);
			jsonObject3.put("title", title);
			jsonObject3.put("content", des);
			jsonObject3.put("img", iamgeUrl);
			jsonObject2.put("link", jsonObject3);
			jsonObject.put("clientJson", jsonObject2);
			im.setExtJson(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return im;
	}

	/**
	 * Builds a file message (fileType 9) for FileDownloadActivity, with the file name as the
	 * message text.
	 */
	private IM buildFileIM(MediaResource resource) {
		IM saveIM = new IM();
		saveIM.setSendToNet(true);
		saveIM.setAccountId(BaseApplication.getInstance().getUserId());
		saveIM.setFromAccount(BaseApplication.getInstance().getUserId());
		saveIM.setFileType(9);
		saveIM.setFilePath(resource.getFilePath());
		saveIM.setMsg(resource.getFileName());
		saveIM.setFileSize(resource.getFileSize());
		saveIM.setFileImagePath(resource.getFileImagePath());
		return saveIM;
	}

	/**
	 * 转发
	 */
	public void forwardRecord(final Activity activity, final MyRecord record, final AbsModel conversationInfo, final String msg, final Dialog dialog) {
		// For a group, isHide is true unless its privacy value is 6; the send calls below pass its
		// inverse.
		boolean isHide = false;
		long uid = 0, homeId = 0;
		int chatChannel = 1;
		if (conversationInfo instanceof AldeRioInfo) {
			homeId = conversationInfo.getId();
			chatChannel = 1;
			isHide = ((AldeRioInfo) conversationInfo).getPrivacy() != 6;
		} else if (conversationInfo instanceof CloudContact) {
			uid = conversationInfo.getId();
			chatChannel = ((CloudContact) conversationInfo).getTalkChannel();
		} else return;

		final boolean hide = isHide;
		final int channelType = chatChannel;

		final long targetUid = uid, teamId = homeId;
		// Sending waits 200 ms on a Handler bound to the calling thread's looper; the shown caller
		// is the dialog callback on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The optional text from the dialog is sent before the record, as a separate
				// message.
				if (StringUtil.isNotEmpty(msg)) {
					ImDbHelper.sendText(activity, "", "", msg, 0, targetUid, teamId,
							!hide, channelType);
				}

				if (record.getType() == 1) {
					ImDbHelper.sendText(activity, "", "", record.getContent(), 0, targetUid, teamId,
							!hide, channelType);
				} else if (record.getType() == 2) {
					MediaResource resource = record.getMediaList().get(0);
					// Each branch writes the chat fileType into the saved MediaResource in place
					// before sending it: 2 becomes 1, 4 becomes 5, 6 becomes 15, 7 becomes 8, and
					// 9 stays 9.
					resource.setFileType(1);
					ImDbHelper.sendMediaResource(activity, resource, targetUid, teamId,
							!hide, channelType);
				} else if (record.getType() == 4) {
					MediaResource resource = record.getMediaList().get(0);
					resource.setFileType(5);
					ImDbHelper.sendMediaResource(activity, resource, targetUid, teamId,
							!hide, channelType);
				} else if (record.getType() == 5) {
					// Type 5 is sent as one combined record-set message rather than as separate
					// items.
					IM im = buildForwardRecordIM(convertToIMs(conversationInfo, record.getMediaList()), conversationInfo, channelType);
					MessageSender.getInstance().send(activity, 6, im);
				} else if (record.getType() == 6) {
					MediaResource resource = record.getMediaList().get(0);
					resource.setFileType(15);
					ImDbHelper.sendMediaResource(activity, resource, targetUid, teamId, !hide, channelType);
				} else if (record.getType() == 7) {
					MediaResource resource = record.getMediaList().get(0);
					resource.setFileType(8);
					ImDbHelper.sendMediaResource(activity, resource, targetUid, teamId, !hide, channelType);
				} else if (record.getType() == 8) {
					IM im = buildLinkIM(record);
					// Link messages get their recipient, channel and thread here, because
					// buildLinkIM leaves them unset.
					im.setRoomType(0);
					if (conversationInfo instanceof AldeRioInfo) {
						im.setImGroupId(teamId);
					} else {
						im.setToAccount(targetUid);
					}
					im.setShowFlagNew(channelType);
					im.setStatus(0);
					im.setGroupId(ImThreadManager.getThreadId(activity, im, 0));
					MessageSender.getInstance().send(activity, 6, im);
				} else if (record.getType() == 9) {
					MediaResource resource = record.getMediaList().get(0);
					resource.setFileType(9);
					ImDbHelper.sendMediaResource(activity, resource, targetUid, teamId, !hide, channelType);
				}
				if (activity instanceof FragmentActivity) {
					showToast(R.string.transpond_success);
				}

				// After the sends are issued, the dialog closes and the host activity finishes,
				// ending the forward flow.
				dialog.dismiss();
				activity.finish();
			}
		}, 200);
	}


	@Override
	public void onCleanup() {
		eventBus.unregister(this);
	}




	/**
	 * 确认是否删除该收藏
	 */
	private void confirmDelete( final int position) {
		// Deletion runs only after the user confirms in this dialog.
		new EditDialog.DialogBuilder(activity)
				.setMessage("确定删除收藏吗？")
				.setOkTextColor(R.color.blackzi)
				.setOkButton("确定", new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View v) {
						deleteCollect(position);
					}
				})
				.setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View v) {
						dialog.dismiss();
					}
				})
				.create().show();
	}


	@Override
	public void onEventMainThread(Intent v) {
		super.onEventMainThread(v);
		if (null == v) return;
		String action = v.getAction();
		// Removal is driven by this broadcast, so every open favourites list updates, including
		// the one that issued the delete.
		if (action.equals("com.calnonia.action.ACTION_DELETE_COLLECT")) {
			int type = v.getIntExtra("type", -1);
			long id = v.getLongExtra("id", -1l);
			// Example: deleting a type 2 record removes it from the type 2 list and from the
			// all-types list (collectType 0), but not from a type 4 list.
			if (collectType == type || collectType == 0) {
				int index = -1;
				// The row is found by id rather than by position, because the same record sits at
				// different positions in different lists.
				for (int i = 0; i < records.size(); i++) {
					if (records.get(i).getId() == id) {
						index = i;
						break;
					}
				}
				if (index > -1) {
					records.remove(index);
					// A single-item notify keeps the other rows in place; no row changes if the id
					// is not present.
					adapter.notifyItemRemoved(index);
				}

			}
		}
	}

	/**
	 * 删除一条收藏
	 */
	private void deleteCollect(final int position) {
		showWaitDialog();
		// The position was captured when the dialog opened; the server is asked to delete the
		// record at that index.
		AldeRioApi.deleteCollect(records.get(position).getId(),
				new RoomApi.JsonCallback() {
					@Override
					public void onSuccess(Object tag, JSONObject json) {
						showTipDialog();
						MyRecord record = records.get(position);
						// For type 4 records, the saved-favourite state kept by FavoriteManager is
						// also cleared, keyed by the id as a string and the first media item's
						// path.
						if (record.getType() == 4) {
							FavoriteManager.getInstance().saveCollectState(activity, false, record.getId() + "", record.getMediaList().get(0).getFilePath());
						}
						Intent v = new Intent("com.calnonia.action.ACTION_DELETE_COLLECT");
						// Type and id are read before posting, since handling the event removes
						// this row from records.
						v.putExtra("type", records.get(position).getType());
						v.putExtra("id", records.get(position).getId());
						eventBus.post(v);
					}

					@Override
					public void onFailure(Object tag, String message) {
						showTipDialog();
						showToastText(message);
					}
				});
	}

	/**
	 * 分页加载收藏
	 */
	private void loadRecords() {
		// Requests up to 10 records after the ids in recordIds, filtered by collectType and
		// keyword, and appends the "list" array to records.
		AldeRioApi.getCollectList(10, recordIds,
				collectType, keyword, new RoomApi.JsonCallback() {
					@Override
					public void onSuccess(Object tag, JSONObject json) {
						showTipDialog();
						springView.onFinishFreshAndLoad();
						JSONArray array = json.optJSONArray("list");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								MyRecord record = new MyRecord(array.optJSONObject(i));
								records.add(record);
							}
						} else {
							// An empty page shows "no more" only when rows already exist; on the
							// first load the empty view covers it.
							if (records.size() > 0)
								showToastText("没有更多了");
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Object tag, String message) {
						// On failure the spring animation still stops and the server message is
						// shown; records stay unchanged.
						springView.onFinishFreshAndLoad();
						showTipDialog();
						showToastText(message);
					}
				});
	}

}
