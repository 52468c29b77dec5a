/*
 * Lists the members of one chat group and lets the user re-sort them by name, join time or last
 * activity. readArguments reads the options, then loadGroup copies the group's members into
 * members. In default mode prepareMembers appends a flagged copy of each starred member, so
 * starred people appear twice, and it builds the comparator for the current sortMode.
 * getMemberList filters and sorts that same list in place before handing it over. onFillingSection
 * decides each row's header by comparing it with the previous row. The sort dialog and
 * group-update events both rebuild the list through loadGroup, prepareMembers and refreshData.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.plugin.im.ChatGroupManager;
import com.calnonia.plugin.im.GroupMember;
import com.calnonia.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import settings.CacheKeys;
import settings.ChatSettings;
import com.calnonia.util.ToastUtil;

public class GroupMemberListAct extends ModelActivity<GroupMember> {
	/**
	 * When nonzero, this animation is applied as the exit transition in finish.
	 */
	protected int overridePendingAnim;

	protected String title = "群成员";
	/**
	 * When true, tapping a member returns it as the activity result instead of calling
	 * ActivityNavigator.noOp.
	 */
	protected boolean isReturnOnClick = false;  
	/**
	 * Id of the group whose members this screen shows; each instance keeps its own.
	 */
	protected long groupId;
	/**
	 * Owned by this screen: loadGroup refills it, prepareMembers appends star copies, the adapter
	 * receives it, and onSortData reorders it in place.
	 */
	protected ArrayList<GroupMember> members = new ArrayList<GroupMember>();
	protected ChatGroup chatGroup; 
	protected ChatSettings specialFriendSet;
	protected Comparator<GroupMember> memberComparator;
	protected boolean isDefaultSort = true; // true 默认排序， false 其他排序
	/**
	 * Equals the position picked in the sort dialog, which also indexes its label arrays.
	 */
	protected int sortMode = 0;// 0默认排序，1、加群时间优先，2、最后活跃时间优先

	protected AbsFilter filter;

	@Override
	protected void readArguments(Bundle savedInstanceState) {
		// With no bundle, groupId stays 0, loadGroup is never called and chatGroup stays null, so
		// group-update events are ignored as well.
		if (savedInstanceState == null)
			return;
		title = savedInstanceState.getString("ARG_TITLE", title);
		isReturnOnClick = savedInstanceState.getBoolean("ARG_IS_RETURN_ON_CLICK", false);
		groupId = savedInstanceState.getLong("ARG_GROUP_ID");
		filter = (AbsFilter) savedInstanceState.getSerializable("ARG_FILTER");
		overridePendingAnim = savedInstanceState.getInt("ARG_OVER_ANIM");
		// loadGroup must run first, because prepareMembers scans the members it loads.
		loadGroup();
		prepareMembers();
	}

	@Override
	protected void registerEventBus() {
		eventBus.register(this);
	}

	@Override
	protected void setupTopbar(Topbar topbar) {
		topbar.setTitleWithButtons(title, true, false, true);
		topbar.setRightText("排序", Topbar.POSITION_RIGHT);
		topbar.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onRightClick(View v) {
				showSortDialog();
			}

			@Override
			public void onLeftClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onCenterClick(View v) {
			}
		});
	}

	@Override
	public boolean onFillingSection(BaseViewHolder baseViewHolder, GroupMember item, GroupMember preItem, TextView target) {
		target.setVisibility(View.VISIBLE);
		// In default mode a header appears on the first row, where starred copies give way to the
		// others, where admins give way to plain members, or where the initial changes between
		// plain members. For example, a previous row with admin flag 2 followed by one with flag 0
		// and initial 'C' shows the header "C".
		if (sortMode == 0) {
			// 第一个永远显示
			if (baseViewHolder.getPosition() == 0 || (preItem != null && preItem.isSpecialFlag() != item.isSpecialFlag())
					|| (preItem != null && !preItem.isSpecialFlag() && preItem.getAdminFlag() > 0 && item.getAdminFlag() == 0)
					|| (preItem != null && !preItem.isSpecialFlag() && preItem.getAdminFlag() == 0 && item.getAdminFlag() == 0 && preItem.getTopChar() != item.getTopChar())) {
				if (item.isSpecialFlag()){  
					target.setText("星标好友");
				} else if (item.getAdminFlag() == 2)
					target.setText("群主、管理员");
				else if (item.getAdminFlag() == 1)
					target.setText("群主、管理员");
				else
					target.setText(item.getTopChar() + "");
			} else {
				target.setVisibility(View.GONE);
			}
			return true;
		} else {
			long preTime = 0;
			long itemTime = 0;
			if (sortMode == 1) {
				preTime = preItem == null ? 0 : preItem.getJoinTime();
				itemTime = item.getJoinTime();
			}
			if (sortMode == 2) {
				preTime = preItem == null ? 0 : preItem.getLastActiveTime();
				itemTime = item.getLastActiveTime();
			}
			if (sortMode == 1 || sortMode == 2) {
				// In the time modes a row after the first gets no header while it stays in its
				// predecessor's age bucket; an empty bucket label also hides the header.
				if (baseViewHolder.getPosition() != 0 && (preItem == null || isSameActiveBucket(preTime, itemTime))) {
					target.setVisibility(View.GONE);
				} else {
					String text = formatActiveTime(itemTime);
					if (!TextUtils.isEmpty(text)) {
						target.setText(text);
					} else {
						target.setVisibility(View.GONE);
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder baseViewHolder, GroupMember item, CheckBox target) {
		// 暂时没有多选功能
		return false;
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder baseViewHolder, GroupMember item, ImageView target) {
		// logo已经自动处理了
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder baseViewHolder, GroupMember item, ImageView target) {
		if (item.getAdminFlag() == 2) {
			target.setVisibility(View.VISIBLE);
			target.setImageResource(R.drawable.icon_group_creator);
		} else if (item.getAdminFlag() == 1) {
			target.setVisibility(View.VISIBLE);
			target.setImageResource(R.drawable.icon_group_manager);
		}
		else if ( item.isSpecialFlag()) {// 已星标的成员
			target.setVisibility(View.VISIBLE);
			target.setImageResource(R.drawable.icon_group_special_concern);
		} else {
			target.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onFillingName(BaseViewHolder baseViewHolder, GroupMember item, TextView target) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder baseViewHolder, GroupMember item, ImageView target) {
		return false;
	}

	@Override
	public void onEventMainThread(final Intent intent) {
		if (intent == null) {
			return;
		}
		if ("com.calnonia.help.action.update.group.info".equals(intent.getAction())) {
			long changeGroupId = intent.getLongExtra("groupId", 0);
			// A groupId extra of 0 reloads whatever group is shown; otherwise only the matching
			// group reloads.
			if (chatGroup != null && ((changeGroupId != 0 && changeGroupId == chatGroup.getId()) || changeGroupId == 0)) {
				loadGroup();
				prepareMembers();
				refreshData();
			}
		}
	}

	@Override
	protected ArrayList<GroupMember> getMemberList() {
		// The list is filtered and sorted each time it is requested, so the order always follows
		// the current comparator.
		onSortData(members);
		return members;
	}

	protected void loadGroup() {
		chatGroup = ChatGroupManager.getInstance().getGroupWithCallback(BaseApplication.getInstance().getUserId(), groupId, 0, false, null);
		if (chatGroup == null) {
			ToastUtil.showIn(self, "该群不存在");
			finish();
			return;
		}
		members.clear();
		// Clearing first drops the star copies from any earlier prepareMembers, so a reload does
		// not duplicate them.
		members.addAll(chatGroup.getMembers());   
	}

	protected void prepareMembers() {
		specialFriendSet = ChatSettings.open(self, BaseApplication.getInstance().getUserId());
		if (sortMode == 0) {
			// The count is taken before the loop, so copies appended during it are not scanned
			// again.
			int count = members.size();
			for (int i = 0; i < count; i++) {
				GroupMember member = members.get(i);
				String key = CacheKeys.groupMemberKey(groupId, member.getAccountId());
				boolean isSpecial = specialFriendSet.getBoolean(key, false);
				if (isSpecial) {
					GroupMember specialMember = member.toNewInstance();
					specialMember.setSpecialFlag(true);
					members.add(specialMember);
				}
			}
		}
		if (personAdapter != null)
			personAdapter.setData(members);
		// The comparator reads sortMode at compare time. Default mode orders starred before plain,
		// then higher admin flag first, then by initial.
		memberComparator = new Comparator<GroupMember>() {
			@Override
			public int compare(GroupMember lhs, GroupMember rhs) {
				if (sortMode == 0) {
					if (!lhs.isSpecialFlag() && rhs.isSpecialFlag()) {
						return 1;
					} else if (lhs.isSpecialFlag() && !rhs.isSpecialFlag()) {
						return -1;
					}
					if (lhs.getAdminFlag() < rhs.getAdminFlag()) {
						return 1;
					} else if (lhs.getAdminFlag() > rhs.getAdminFlag()) {
						return -1;
					}
					if (lhs.getAdminFlag() == rhs.getAdminFlag()) {
						// Non-letter initials sort after letters. For example, lhs '#' and rhs 'B'
						// makes the outer test false and returns 1, placing '#' after 'B'. Two
						// non-letters such as '#' and '$' fall through to a plain character
						// comparison.
						if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z' || !(rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')) {
							if (!(lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z') || rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z') {
								if (lhs.getTopChar() > rhs.getTopChar()) {
									return 1;
								} else if (lhs.getTopChar() < rhs.getTopChar()) {
									return -1;
								} else {
									return 0;
								}
							}
							return -1; // 让不是字母的排在后面
						} else {
							return 1; // 让不是字母的排在后面
						}
					}
				}
				// Both time modes put larger timestamps first; equal times return 0.
				if (sortMode == 1) {
					if (lhs.getJoinTime() > rhs.getJoinTime()) {
						return -1;
					} else if (lhs.getJoinTime() < rhs.getJoinTime()) {
						return 1;
					}
				}
				if (sortMode == 2) {
					if (lhs.getLastActiveTime() > rhs.getLastActiveTime()) {
						return -1;
					} else if (lhs.getLastActiveTime() < rhs.getLastActiveTime()) {
						return 1;
					}
				}

				return 0;
			}
		};
	}

	
	@Override
	protected void unregisterEventBus() {
		eventBus.unregister(this); 
	}

	@Override
	protected void onItemClicked(GroupMember item) {
		if (isReturnOnClick) {
			Intent intent = new Intent();
			intent.putExtra("RETURN_KEY_ITEM", item);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}
		ActivityNavigator.noOp(self, groupId, item.getAccountId(), 0);
	}

	@Override
	public void finish() {
		super.finish();
		// The animation is set after super.finish. A value of 0 keeps the default transition.
		if (overridePendingAnim != 0) {
			overridePendingTransition(0, overridePendingAnim);
		}
	}



	@Override
	public boolean onSortData(ArrayList<GroupMember> displayMembers) {
		// The filter, when set, runs on the same list before sorting.
		if (filter != null) {
			filter.doFilter(displayMembers);
		}
		Collections.sort(displayMembers, memberComparator);
		return true;
	}

	@Override
	protected void refreshList() {
		updateFooterView();
	}
   
	protected void updateFooterView() {
		if (isDefaultSort) {
			getBottomBar().setVisibility(View.VISIBLE);
			// The footer count leaves out star copies. For example, 10 members with 2 starred make
			// a 12-row list but a footer count of 10.
			getBottomBar().bind(null, CollectionUtil.countOf(membersWithoutStarCopies()));
		} else {
			getBottomBar().setVisibility(View.GONE);
		}
	}

	private ArrayList<GroupMember> membersWithoutStarCopies() {
		ArrayList<GroupMember> list = new ArrayList<GroupMember>();
		for (GroupMember m : members) {
			if (m == null || !m.isSpecialFlag())
				list.add(m);
		}
		return list;
	}

	/**
	 * A time of 0 means "never spoke". Otherwise the age is bucketed at 7, 30, 90 and 180 days, in
	 * milliseconds. For example, 45 days is about 3.9e9 ms, which is above 2.592e9 but not above
	 * 7.776e9, so it gives "一个月前".
	 */
	private String formatActiveTime(long time) {
		long now = System.currentTimeMillis();
		long diff = time == 0L ? 0 : now - time;
		if (diff == 0) {
			return "从未发言";
		} else if (diff <= 604800000L) {
			return "一周内";
		} else if (diff <= 2592000000L) {
			return "一周前";
		} else if (diff <= 7776000000L) {
			return "一个月前";
		} else if (diff <= 15552000000L) {
			return "三个月前";
		} else if (diff > 15552000000L) {
			return "六个月前";
		} else {
			return "";
		}
	}
	/**
	 * Uses the same thresholds as formatActiveTime. Two zero times match each other but never a
	 * nonzero one. Otherwise it returns false only when the item lies past a threshold that the
	 * previous row is within, which fits the newest-first order.
	 */
	private boolean isSameActiveBucket(long prevTime, long itemTime) {
		long now = System.currentTimeMillis();
		long prevDiff = prevTime == 0L ? 0 : now - prevTime;
		long itemDiff = itemTime == 0L ? 0 : now - itemTime;
		if (prevDiff == 0 || itemDiff == 0) {
			return prevDiff == itemDiff;
		}
		if (prevDiff <= 604800000L && itemDiff > 604800000L) {
			return false;
		}
		if (prevDiff <= 2592000000L && itemDiff > 2592000000L) {
			return false;
		}
		if (prevDiff <= 7776000000L && itemDiff > 7776000000L) {
			return false;
		}
		if (prevDiff <= 15552000000L && itemDiff > 15552000000L) {
			return false;
		}
		return true;
	}

	private void showSortDialog() {
		String[] items = new String[] { "默认排序", "加群时间优先", "最后活跃时间优先" };
		final String[] topbarLabels = new String[] { "排序", "加群优先", "活跃优先" };
		ListMenuDialog dialog = new ListMenuDialog(self, items);
		dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(BaseAdapter adapter, int position) {
				// The position selects both the mode and the topbar label. The group is then
				// reloaded, because star copies exist only in default mode and the comparator is
				// rebuilt for the new mode.
				sortMode = position;
				isDefaultSort = position == 0;
				viewCache.findViewOfType(9000, Topbar.class).setRightText(topbarLabels[position], Topbar.POSITION_RIGHT);
				resetList();
				loadGroup();
				prepareMembers();
				updateFooterView();
				refreshData();
			}
		});
		dialog.showAtBottom();
	}

}
