/*
 * Shows the current account's joined watch rooms in a pull-to-refresh list, filled first from the
 * local entity cache and then from a network request whose rooms are merged into the cached
 * entities. Two lists work together: cachedList holds the most recently loaded rooms, and
 * displayedList, which the adapter renders, is rebuilt from it and sorted by to-do flag, pin flag
 * and latest activity time. initViews wires the views and starts both loads, and the event bus is
 * registered in onViewReady and unregistered in onCleanup. Handled events and intents re-sort the
 * shown list in place, except one intent action that reloads from the network. Top-bar buttons and
 * a full-screen popup open the create, find, join, scan, search and message screens, and a long
 * press on a row toggles its to-do or pin state.
 */
package app.fragment2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllHotWatchRoomListAct;
import com.calnonia.ismpbc.activity.CreateWatchRoomAct;
import com.calnonia.ismpbc.activity.GroupAddFriendActivity;
import com.calnonia.ismpbc.activity.GroupIMAct;
import com.calnonia.ismpbc.activity.SearchGlobalHomeAct;
import com.calnonia.ismpbc.activity.SearchWatchRoomAct;
import com.calnonia.ismpbc.activity.VideoChatMessageListAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.imcache.helper.GroupDataUri;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.CusWatchRoomView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import app.chat2.WatchRoomEntry;
import app.fragment.BaseFragment;
import listener.BaseItemClickListener;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchRoomFragment extends BaseFragment implements
		GroupDataUri.OnCountRefreshListener,
		TopBarForMultiFunc.ButtonListener,
		TopBarForMultiFunc.AttachCallback {

	/**
	 * Static, so it is shared by every instance; onResume sets it to true.
	 */
	public static boolean resumed = false;
	private SpringView refreshLayout;
	private RecyclerView recyclerView;
	private View topSearchBar;
	// 展示数据的list
	private ArrayList<AldeRioInfo> displayedList = new ArrayList<>();
	// 加载到的数据
	private ArrayList<AldeRioInfo> cachedList = new ArrayList<>();
	/**
	 * Created in initViews and null before then, which is why the event handlers check it before
	 * re-sorting.
	 */
	WatchRoomAdapter adapter;

	// 网络请求部分
	private void loadRemoteList() {
		// On success the callback refills cachedList and rebuilds the shown list. On failure it
		// only stops the loading and refresh indicators, so the rooms already shown stay as they
		// were.
		AldeRioApi.requestHomeList(5, new RoomApi.JsonCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject result) {
				try {
					// Cleared before parsing, so a response with a missing or empty "list" array
					// leaves cachedList empty, and the refreshAdapter call below then shows no
					// rooms.
					cachedList.clear();
					JSONArray jsonArray = result.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							AldeRioInfo gi = new AldeRioInfo(item);
							// Every room from this response is marked with watch type 0 and join
							// flag 1 before it is merged.
							gi.setWatchType(0);
							gi.setJoinFlag(1);

							// 1. 先查询缓存
							AldeRioInfo cachedHome = EntityCacheController.switchAccountCache()
									.getModelById(AldeRioInfo.class, gi.getId());

							// 2. 判断本地是否已存在此数据
							if (cachedHome != null) {
								// The fresh fields in gi are copied onto the cached entity, and
								// the cached object is the one added, so the entity held by the
								// cache stays the instance that is shown. The third argument is
								// the negated isCached result from the fully qualified
								// AldeRioCache, which is a different class from the imported one.
								EntityCacheController.switchAccountCache().copyHomeFieldsFull(
										gi, cachedHome, !com.calnonia.ismpbc.controller.AldeRioCache.getInstance().isCached(gi.getId()), true
								);
								cachedList.add(cachedHome);
							} else {
								// 单个保存
								EntityCacheController.switchAccountCache().saveHomeWithFlag(gi, false);
								// No entity was cached for this id, so the parsed object is saved
								// with flag false and is itself shown.
								cachedList.add(gi);
							}
						}
						// 3. 批量保存新拉取的房间
						EntityCacheController.switchAccountCache().updateJoinedHomes(cachedList);
					}
				} catch (Exception e) {
					// Exceptions are only printed. The UI steps below still run, so a parse
					// failure partway through shows the rooms added before it.
					e.printStackTrace();
				}

				// refreshAdapter rebuilds displayedList from the new cachedList, and the refresh
				// header is finished so the pull gesture can be used again.
				hideLoading();
				refreshAdapter(-1);
				refreshLayout.onFinishFreshAndLoad();
				AldeRioCache.scheduleRefresh();
			}

			@Override
			public void onFailure(Object tag, String msg) {
				hideLoading();
				refreshLayout.onFinishFreshAndLoad();
			}
		});
	}

	// 缓存部分
	private void loadCachedList() {
		// Called before loadRemoteList in initViews, so stored rooms appear at once while the
		// request is still pending. The loading indicator shown there is hidden only by the
		// network callback.
		ArrayList<AldeRioInfo> joinedComponent = EntityCacheController.switchAccountCache().getJoinedHomes();
		cachedList.clear();
		cachedList.addAll(joinedComponent);
		refreshAdapter(-1);

		AldeRioCache.scheduleRefresh();
	}

	/**
	 * Returns true when it shows the dialog, which happens when the friend map is null or empty,
	 * and the caller then stops. Example: a map with 0 entries shows the dialog and returns true,
	 * so the create screen is not opened.
	 */
	private boolean showAddFriendDialogIfNeeded() {
		HashMap<Long, CloudContact> friendMap = ContactHelper.getFriendMap(activity);
		if (friendMap == null || friendMap.size() < 1) {
			new EditDialog.DialogBuilder(activity)
					.addMessage("最少有1个好友，才可以创建客厅")
					.addMessage("客厅内有聊天、脸聊等多维度有意思的功能。可围观各个领域内不同嘉宾的风采。可认识更多有趣的人。")
					.setPositiveButton("去添加", new EditDialog.DialogBuilder.OnButtonClickListener() {
						@Override
						public void onClick(DialogInterface dialog, View root) {
							Intent intent = new Intent(activity, GroupAddFriendActivity.class);
							ActivityNavigator.startActivity(activity, intent);
						}
					})
					.setNegativeButton("知道了", null)
					.create().show();
			return true;
		}
		return false;
	}

	/**
	 * Built on the first sortList call and then reused.
	 */
	private Comparator<AldeRioInfo> comparator;
	/**
	 * Sorts displayedList in place. Each caller calls notifyDataSetChanged on the adapter
	 * afterwards.
	 */
	final void sortList() {
		if (comparator == null) {
			// Orders rooms marked as to-do first, then pinned rooms, then the newest activity.
			// Example: if o1 is not to-do and o2 is, compare returns 1 and o2 is placed before o1,
			// whatever their times.
			comparator = new Comparator<AldeRioInfo>() {
				@Override
				public int compare(AldeRioInfo o1, AldeRioInfo o2) {
					// 1. 先按待办状态排序
					if (!o1.isWaitToDoFlag() && o2.isWaitToDoFlag()) {
						return 1;
					} else if (o1.isWaitToDoFlag() && !o2.isWaitToDoFlag()) {
						return -1;
					}

					// 2. 置顶排序
					boolean toppedFlag1 = o1.isTopMsgFlag();
					boolean toppedFlag2 = o2.isTopMsgFlag();
					if (!toppedFlag1 && toppedFlag2) {
						return 1;
					}else if (toppedFlag1 && !toppedFlag2) {
						return -1;
					}

					// 3. 最后根据最后动态时间和IM消息时间排序
					IM lastImId1 = o1.getLastChatRecord();
					IM lastImId2 = o2.getLastChatRecord();

					long latestImTime1 = AldeRioCache.getInstance().getLatestImTime(lastImId1, o1);
					long latestImTime2 = AldeRioCache.getInstance().getLatestImTime(lastImId2, o2);
					long latestFeedTime1 = AldeRioCache.getInstance().getLatestFeedTime(o1, o1.getId());
					long latestFeedTime2 = AldeRioCache.getInstance().getLatestFeedTime(o2, o2.getId());
					// 加上最近的点赞和评论时间
					long lastTime1 = o1.getNewCommentOrPraiseTime();
					long lastTime2 = o2.getNewCommentOrPraiseTime();

					// A room's activity time is the largest of its IM time, feed time and comment
					// or praise time. Example: IM 100, feed 250 and praise 180 give 250. Against
					// another room whose largest time is 200, compare returns -1, so the first
					// room sorts earlier.
					latestImTime1 = Math.max(latestImTime1, latestFeedTime1);
					latestImTime1 = Math.max(latestImTime1, lastTime1);
					latestImTime2 = Math.max(latestImTime2, latestFeedTime2);
					latestImTime2 = Math.max(latestImTime2, lastTime2);
					// An explicit comparison returns only -1, 0 or 1 and cannot overflow, as
					// subtracting two longs and casting to int could.
					if (latestImTime1 < latestImTime2) {
						return 1;
					} else if (latestImTime1 > latestImTime2) {
						return -1;
					} else {
						return 0;
					}
				}
			};
		}
		// Collections.sort is stable, so rooms that tie on all three keys keep their order from
		// cachedList.
		Collections.sort(displayedList, comparator);
	}

	/**
	 * Rebuilds from cachedList instead of only re-sorting, so rooms dropped from cachedList
	 * disappear from the view. The lock is held across the clear, fill, sort and notify steps.
	 */
	private void refreshAdapter(int pos) {
		synchronized (displayedList) {
			displayedList.clear();
			displayedList.addAll(cachedList);
			sortList();
			adapter.notifyDataSetChanged();
		}
	}

	private PopupWindow popupWindow;
	/**
	 * Each call inflates a new view and replaces the popupWindow field. The click handlers dismiss
	 * whichever popup the field refers to when they run.
	 */
	public void showPopupWindow() {
		View popUpView = LayoutInflater.from(activity).inflate(R.layout.layout_watch_room_fragment_pop_up_window, null);

		// The board view fills the popup, so a tap outside the option frames lands here and closes
		// it.
		popUpView.findViewById(R.id.board).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// 1. 创建
		popUpView.findViewById(R.id.create_watch_room_frame)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						// The popup closes first, then the friend check runs. If the dialog
						// appears, the create screen is not started.
						if(showAddFriendDialogIfNeeded()) return;
						Intent intent = new Intent(activity, CreateWatchRoomAct.class);
						ActivityNavigator.startActivity(activity, intent);
					}
				});
		// 2. 找房间
		popUpView.findViewById(R.id.find_watch_room_frame)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(activity, AllHotWatchRoomListAct.class);
						ActivityNavigator.startActivity(activity, intent);
					}
				});
		// 3. 加房间
		popUpView.findViewById(R.id.add_watch_room_frame)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(activity, SearchGlobalHomeAct.class);
						ActivityNavigator.startActivity(activity, intent);
					}
				});
		// 4. 扫一扫
		popUpView.findViewById(R.id.qrcode_frame)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(activity, CaptureActivityDeprecated.class);
						ActivityNavigator.startActivity(activity, intent);
					}
				});

		// Both dimensions are MATCH_PARENT, so the popup covers the whole window and the board
		// view can catch taps anywhere.
		popupWindow = new PopupWindow(popUpView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 是否可触摸
		popupWindow.setTouchable(true);
		// 点击其他区域是否退出
		popupWindow.setOutsideTouchable(true);

		/* 设置弹出窗体显示时，背景层的颜色和透明度 */
		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.transparent));
		// The transparent color keeps the screen behind the popup visible.
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.GuidePopupAnimation);
		popupWindow.update();
		// Placed at offset 0,0 from the container in rootView with NO_GRAVITY, so it starts at the
		// window's top-left.
		popupWindow.showAtLocation((View) rootView.findViewById(R.id.container), Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public boolean handleBackPressed() {
		// The host's back handler gets the first chance to consume the press. This cast requires
		// the fragment to be hosted by a BaseActivity.
		if (((BaseActivity)activity).getBackHandler().onBackPressed()){
			return true;
		}
		return super.handleBackPressed();
	}

	@Override
	public void onViewReady() {
		// Paired with the unregister in onCleanup. The onEventMainThread handlers receive events
		// only between these two calls.
		eventBus.register(this);
	}

	@Override
	protected void initViews(View rootView) {

		refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
		recyclerView = rootView.findViewById(R.id.recyclerView);

		topSearchBar = rootView.findViewById(R.id.top_search_bar);
		topSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SearchWatchRoomAct reads rooms from its static localRooms list, so the list is
				// replaced with the sorted rooms now shown before the screen starts.
				// KEY_SEARCH_LOCAL set to true goes with it.
				SearchWatchRoomAct.localRooms.clear();
				SearchWatchRoomAct.localRooms.addAll(displayedList);
				Intent intent = new Intent(activity, SearchWatchRoomAct.class);
				intent.putExtra("KEY_SEARCH_LOCAL", true);
				startActivity(intent);
			}
		});

		refreshLayout.setHeader(new SpringHeaderView(getContext()));
		refreshLayout.setGive(SpringView.Give.TOP);
		// Only onRefresh does work, by reloading from the network. onLoadMore and the top-check
		// callback are empty.
		refreshLayout.setListener(new SpringView.SpringListener() {
			@Override
			public void onRefresh() {
				loadRemoteList();
			}

			@Override
			public void onLoadMore() {
			}
		});
		refreshLayout.setCheckIsTopCallback(new SpringView.CheckIsTopCallback() {
			@Override
			public void onCheckIsTop(boolean topFlag) {
			}
		});

		// The adapter is given displayedList, which refreshAdapter and sortList change in place
		// before notifying it.
		adapter = new WatchRoomAdapter(displayedList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Adds 15 dp of space after the last row.
		RecyclerViewUtil.addFooterSpace(activity, adapter, ScreenUtil.dp2px(activity, 15.0F));
		new BaseItemClickListener() {};
		recyclerView.setAdapter(adapter);

		initSecondaryViews();
		initTertiaryViews();
		// The indicator is hidden by the network callback on success or failure.
		showLoading();

		// The cache is shown first and then replaced when the network response arrives.
		loadCachedList();
		loadRemoteList();
	}

	@Override
	public void markActive() {

	}

	@Override
	public void onRefreshTick() {

	}

	@Override
	protected void initArguments(Bundle arguments) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fra_watch_room_list;
	}

	private void initSecondaryViews() {
	}

	private void initTertiaryViews() {

	}



	@Override
	public void onCleanup() {
		eventBus.unregister(this);
	}

	@Override
	public void onButtonClick(int index) {
		// Index 0 opens the popup, 1 opens the local room search, 2 opens the video chat list and
		// 3 opens the group IM screen. The checks are independent, but an index can match at most
		// one of them.
		if (index == 0) {
			showPopupWindow();
		}
		if (index == 2) {
			Intent intent = new Intent(activity, VideoChatMessageListAct.class);
			ActivityNavigator.startActivity(activity, intent);
		}
		if (index == 1) {
			SearchWatchRoomAct.localRooms.clear();
			SearchWatchRoomAct.localRooms.addAll(displayedList);
			Intent intent = new Intent(activity, SearchWatchRoomAct.class);
			intent.putExtra("KEY_SEARCH_LOCAL", true);
			startActivity(intent);
		}
		if (index == 3) {
			Intent intent = new Intent(activity, GroupIMAct.class);
			ActivityNavigator.startActivity(activity, intent);
		}
	}

	@Override
	public void onAttach(TopBarForMultiFunc topBar) {
		// Passes the button indexes 0, 2 and 1 in that order. onButtonClick handles them by these
		// same values.
		topBar.setRightButtons(new int[]{0, 2, 1});
	}


	@Override
	public void onEventMainThread(EventMessage evt) {
		// Types 111 and 128 re-sort the current displayedList without reloading cachedList. The
		// adapter check skips them until initViews has run.
		if (evt.getType() == 111 &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if (evt.getType() == 128 &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEventMainThread(ProfileUpdateEvent evt) {
		super.onEventMainThread(evt);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		// A null intent is ignored.
		if (intent == null) return;

		// Every action here except REFRESH_DATA only re-sorts the rooms already shown. These
		// values only change how the rooms are ordered.
		if ("WatchRoomFragment_INTENT_RESET_HOME_TOP_IM_SETTING".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if ("WatchRoomFragment_INTENT_RESET_HOME_LAST_UNREAD_IM_ID".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if ("WatchRoomFragment_INTENT_RESET_HOME_LAST_UNREAD_FEED_ID".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if ("WatchRoomFragment_INTENT_RESET_HOME_UNREAD_IM_COUNT".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if ("WatchRoomFragment_INTENT_RESET_HOME_UNREAD_FEED_COUNT".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		if ("WatchRoomFragment_INTENT_RESET_SOME_HOME_VALUE".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
		// Starts a network reload with no adapter check. The rebuild happens later in the request
		// callback.
		if ("WatchRoomFragment_INTENT_REFRESH_DATA".equals(intent.getAction())) {
			loadRemoteList();
		}
		if ("WatchRoomFragment_INTENT_REFRESH_ADAPTER".equals(intent.getAction()) &&
				adapter != null) {
			sortList();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	/**
	 * One item type, 1300, is registered and mapped to the row layout.
	 */
	class WatchRoomAdapter extends BaseMultiItemQuickAdapter<AldeRioInfo, BaseViewHolder> {

		public WatchRoomAdapter(List<AldeRioInfo> data) {
			super(data);
			addItemType(1300, R.layout.item_watch_room_list);
		}

		@Override
		protected void convert(BaseViewHolder helper, final AldeRioInfo item) {
			CusWatchRoomView cus = helper.getView(R.id.cus_watch_room);
			cus.setData(item);
			// The divider is hidden on the last room. Example: with one header and 3 rooms, the
			// last row's adapter position 3 minus 1 gives 2, which equals size - 1, so the divider
			// is not shown.
			cus.setDividerVisible(helper.getAdapterPosition() - getHeaderLayoutCount() != displayedList.size() - 1);

			View frame = cus.getContentFrame();
			// Captured when the row binds, with to-do read from the cache and pin read from the
			// item. Each toggle below ends with notifyDataSetChanged, which binds the rows again
			// with fresh values.
			int waitToDoFlag = AldeRioCache.getInstance().isWaitToDo(item.getId()) ? 1 : 0;
			int topMsgFlag = item.isTopMsgFlag() ? 1 : 0;
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tap on the content frame enters the room with the remaining arguments
					// fixed at 0L, -1, null and 0L.
					WatchRoomEntry.enterHomeAtMessage((BaseActivity) activity, item.getId(), 0L, -1, null, 0L);
				}
			});
			frame.setOnLongClickListener(new WatchRoomLongClickListener(item, waitToDoFlag, topMsgFlag));
		}

		class WatchRoomLongClickListener implements View.OnLongClickListener {
			final AldeRioInfo item;
			final int waitToDoFlag;
			final int topMsgFlag;
			WatchRoomLongClickListener(AldeRioInfo item, int waitToDoFlag, int topMsgFlag) {
				this.item = item;
				this.waitToDoFlag = waitToDoFlag;
				this.topMsgFlag = topMsgFlag;
			}

			@Override
			public boolean onLongClick(View view) {
				// The menu opens at the raw touch point held by RecordTouchEventRelativeLayout and
				// carries the item as its tag.
				ActionMenu.PopupMenuBuilder builder = ActionMenu.create(view)
						.setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
						.setTag(item)
						.setListener(new WatchRoomActionListener());
				// 菜单项 id：1 置顶，2 取消置顶，3 标为待办，4 取消待办
				if (waitToDoFlag == 0) {
					builder.addItem(new ActionMenu.PopupMenuItem(3, "标为待办"));
				} else {
					builder.addItem(new ActionMenu.PopupMenuItem(4, "取消待办"));
				}
				if (topMsgFlag == 0) {
					builder.addItem(new ActionMenu.PopupMenuItem(1, "置顶聊天"));
				} else {
					builder.addItem(new ActionMenu.PopupMenuItem(2, "取消置顶"));
				}
				builder.show();

				return true;
			}

			class WatchRoomActionListener implements ActionMenu.PopupMenuItemListener {

				@Override
				public void onItemClick(int pos, ActionMenu.PopupMenuItem menuItem, Object var) {
					int menuId = menuItem.getId();
					// Pin changes go to the server: menu id 1 calls setTopMsg and id 2 calls
					// cancelTopMsg. Local state changes only in TopMsgCallback.onSuccess.
					if (menuId == 1 || menuId == 2) {
						int pinFlag = menuItem.getId() == 1 ? 1 : 0;
						TopMsgCallback callback = new TopMsgCallback(pinFlag);
						if (pinFlag == 1) {
							AldeRioApi.setTopMsg(2, item.getId(), callback);
						} else {
							AldeRioApi.cancelTopMsg(2, item.getId(), callback);
						}
					} else if (menuId == 3 || menuId == 4) {
						// The to-do state changes only locally. It reads the current value from
						// the cache, not the flag captured at bind time, and writes the negated
						// value to both the cache and the item.
						boolean cacheFlag = AldeRioCache.getInstance().isWaitToDo(item.getId());
						AldeRioCache.getInstance().updateWaitToDoFlag(item.getId(), !cacheFlag);
						item.setWaitToDoFlag(!cacheFlag);
						sortList();
						adapter.notifyDataSetChanged();
					}
				}

				class TopMsgCallback extends RoomApi.JsonCallback {
					final int pinFlag;
					TopMsgCallback(int pinFlag) {
						this.pinFlag = pinFlag;
					}
					@Override
					public void onFailure(Object tag, String msg) {
						// The server message is shown and the pin state is left unchanged.
						ToastUtil.show(msg);
					}

					@Override
					public void onSuccess(Object tag, JSONObject result) {
						// The cache and the item are both updated so that the comparator and later
						// binds agree. The list is then re-sorted in place.
						AldeRioCache.getInstance().updateTopMsgFlag(
								item.getId(), pinFlag == 1);
						item.setTopMsgFlag(pinFlag == 1);
						sortList();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
