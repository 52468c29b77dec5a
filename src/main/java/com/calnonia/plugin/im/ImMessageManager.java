/*
 * Holds one process-wide list of IM messages, a separate pending list and the selection state, and
 * reports selection changes to java.util.Observable observers. Messages enter through addMessage
 * or the forward helpers. They are stamped for sending by fillMessageDefaults or
 * prepareTransmitMessage, and the prepare*All methods first replace each list entry with an
 * ImCopyUtil copy and finish by sorting by id. Messages are read back through filters built on
 * static file-type lists. Selection is stored in two maps, one keyed by id and one by imId, which
 * the setters and toggles write together; clearMessages and clearForward reset the list and the
 * display flags between uses.
 */
package com.calnonia.plugin.im;

import android.content.Context;

import app.account.BaseApplication;

import com.calnonia.util.ImCopyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 全局唯一的消息管理器，管理消息的选择、转发与显示
 */
public class ImMessageManager extends Observable {

	/**
	 * Allow-lists of fileType values, checked with ArrayList.contains by isVisibleFileType,
	 * isOpenable, isForwardable and isDownloadable. The order within a list has no effect, and a
	 * type missing from a list fails that check.
	 */
	public static final ArrayList<Integer> shownFileTypes;
	public static final ArrayList<Integer> openableFileTypes;
	public static final ArrayList<Integer> forwardableFileTypes;
	public static final ArrayList<Integer> downloadableFileTypes;

	/**
	 * Selection flags keyed by message id and by imId. Unselecting stores false instead of
	 * removing the key, so readers filter on the value.
	 */
	private HashMap<Long, Boolean> selectedIds = new HashMap<Long, Boolean>();
	private HashMap<Long, Boolean> selectedImIds = new HashMap<Long, Boolean>();
	/**
	 * messages is the working list for forwarding and viewing; pendingMessages is kept apart and
	 * is only added to, removed from, counted and cleared in this class.
	 */
	private ArrayList<IM> messages = new ArrayList<IM>();
	private ArrayList<IM> pendingMessages = new ArrayList<IM>();
	/**
	 * editMode is only stored and read here; showAll and allowAllFileTypes feed getVisibleMessages
	 * and isVisibleFileType and are reset by clearMessages.
	 */
	private boolean editMode = false;
	private boolean showAll = true;
	private boolean allowAllFileTypes = false;

	static {
		shownFileTypes = new ArrayList<Integer>();
		shownFileTypes.add(0);
		shownFileTypes.add(1);
		shownFileTypes.add(2);
		shownFileTypes.add(5);
		shownFileTypes.add(3);
		shownFileTypes.add(4);
		shownFileTypes.add(12);
		shownFileTypes.add(15);
		shownFileTypes.add(22);
		shownFileTypes.add(23);
		shownFileTypes.add(6);
		shownFileTypes.add(7);
		shownFileTypes.add(8);
		shownFileTypes.add(9);
		shownFileTypes.add(26);
		shownFileTypes.add(27);
		shownFileTypes.add(29);
		shownFileTypes.add(30);
		shownFileTypes.add(33);
		shownFileTypes.add(34);
		shownFileTypes.add(35);

		downloadableFileTypes = new ArrayList<Integer>();
		downloadableFileTypes.add(0);
		downloadableFileTypes.add(1);
		downloadableFileTypes.add(2);
		downloadableFileTypes.add(5);
		downloadableFileTypes.add(3);
		downloadableFileTypes.add(4);
		downloadableFileTypes.add(15);
		downloadableFileTypes.add(20);
		downloadableFileTypes.add(12);
		downloadableFileTypes.add(6);
		downloadableFileTypes.add(7);
		downloadableFileTypes.add(8);
		downloadableFileTypes.add(22);
		downloadableFileTypes.add(10);
		downloadableFileTypes.add(17);
		downloadableFileTypes.add(23);
		downloadableFileTypes.add(104);
		downloadableFileTypes.add(9);
		downloadableFileTypes.add(28);
		downloadableFileTypes.add(26);
		downloadableFileTypes.add(27);
		downloadableFileTypes.add(29);
		downloadableFileTypes.add(30);
		downloadableFileTypes.add(33);
		downloadableFileTypes.add(34);
		downloadableFileTypes.add(35);

		forwardableFileTypes = new ArrayList<Integer>();
		forwardableFileTypes.add(0);
		forwardableFileTypes.add(1);
		forwardableFileTypes.add(2);
		forwardableFileTypes.add(5);
		forwardableFileTypes.add(4);
		forwardableFileTypes.add(10);
		forwardableFileTypes.add(3);
		forwardableFileTypes.add(7);
		forwardableFileTypes.add(23);
		forwardableFileTypes.add(9);

		openableFileTypes = new ArrayList<Integer>();
		openableFileTypes.add(0);
		openableFileTypes.add(1);
		openableFileTypes.add(2);
		openableFileTypes.add(5);
		openableFileTypes.add(4);
		openableFileTypes.add(10);
		openableFileTypes.add(3);
		openableFileTypes.add(8);
		openableFileTypes.add(15);
		openableFileTypes.add(22);
		openableFileTypes.add(9);
		openableFileTypes.add(23);
	}

	/**
	 * Eager singleton created when the class loads; the private constructor leaves getInstance as
	 * the only way to reach it.
	 */
	private static ImMessageManager instance = new ImMessageManager();
	private ImMessageManager() {}
	public static ImMessageManager getInstance() {
		return instance;
	}

	/**
	 * 取出队首消息
	 */
	public IM popFirstMessage() {
		// Returns null on an empty list; otherwise removes and returns index 0, which after a
		// prepare*All call holds the smallest id.
		if (messages.size() == 0) {
			return null;
		}
		return messages.remove(0);
	}

	/**
	 * 通知数据监听者有选择项的修改
	 */
	public void notifySelectionChanged() {
		// With no observers nothing is counted. setChanged must come before notifyObservers,
		// because Observable skips notification otherwise. The argument is the number of true
		// entries in selectedIds; for example {5: true, 6: false, 7: true} sends 2. selectedImIds
		// is not counted.
		if (this.countObservers() == 0) {
			return;
		}

		setChanged();
		int count = 0;
		for (Map.Entry<Long, Boolean> entry : selectedIds.entrySet()) {
			if (entry.getValue()) {
				++count;
			}
		}
		notifyObservers(count);
	}

	/**
	 * 添加未完成的消息到队尾
	 */
	public void addPendingMessage(IM msg) {
		/*将消息放到挂起队列*/
		for (int i = 0; i < pendingMessages.size(); ++i) {
			// Duplicates are detected by imId here, whereas addMessage uses id; a message whose
			// imId is already pending is ignored without notice.
			if (pendingMessages.get(i).getImId() == msg.getImId()) {
				return;
			}
		}
		pendingMessages.add(msg);
	}

	/**
	 * 添加消息到队尾
	 */
	public void addMessage(IM msg) {
		for (int i = 0; i < messages.size(); ++i) {
			// A message whose id is already in the list is ignored, so messages holds at most one
			// entry per id.
			if (messages.get(i).getId() == msg.getId()) {
				return;
			}
		}
		messages.add(msg);
	}

	/**
	 * 从未完成队列中删除某条消息
	 */
	public void removePendingMessage(IM msg) {
		for (int i = 0; i < pendingMessages.size(); ++i) {
			if (pendingMessages.get(i).getImId() == msg.getImId()) {
				// Removes only the first entry with a matching imId and stops.
				pendingMessages.remove(i);
				return;
			}
		}
	}

	/**
	 * 从消息列表中删除某条消息
	 */
	public void removeMessage(IM msg) {
		for (int i = 0; i < messages.size(); ++i) {
			if (messages.get(i).getId() == msg.getId()) {
				messages.remove(i);
				return;
			}
		}
	}

	public void prepareAllMessages(Context context, long targetId, long targetImGroupId, boolean isOpen, int showFlagNew) {
		// Each slot is overwritten with its copy before filling, so the list ends up holding only
		// prepared copies; sortById then orders them by ascending id.
		for (int i = 0; i < messages.size(); ++i) {
			//先复制一份，不直接修改原消息
			IM msg = ImCopyUtil.copy(messages.get(i));
			messages.set(i, msg);
			fillMessageDefaults(context, msg, targetId, targetImGroupId, isOpen, showFlagNew);
		}
		sortById();
	}

	/**
	 * 以当前账号为发送者，设置消息的默认字段和接收目标
	 */
	public void fillMessageDefaults(Context context, IM msg, long targetId, long targetImGroupId, boolean isOpen, int showFlagNew) {
		// Stamps the message as sent now by the current account. The sender comes from
		// BaseApplication, the receiver from targetId and targetImGroupId, and watch-room is the
		// inverse of isOpen. The thread id is computed last, from msg with all these fields
		// already set.
		msg.setDate(System.currentTimeMillis()); // 设置日期
		msg.setStatus(0);                        // 设置状态
		msg.setAccountId(BaseApplication.getInstance().getUserId()); // 设置账号
		msg.setFromAccount(BaseApplication.getInstance().getUserId()); // 设置发送者
		msg.setFromAccountName(BaseApplication.getInstance().getName2()); // 设置发送者姓名
		msg.setFromAccountLogo(BaseApplication.getInstance().getLogo2()); // 设置发送者头像
		msg.setFromAccountGender(BaseApplication.getInstance().getContact2().getGender()); // 设置发送者性别
		msg.setToAccount(targetId);           // 设置指定发送的接收者账号
		msg.setImGroupId(targetImGroupId);   // 设置指定发送的接收者群组
		msg.setShowFlagNew(showFlagNew);
		msg.setTopicId(0L);
		msg.setType(0);
		msg.setWatchRoomIM(!isOpen);
		msg.setGroupId(ImThreadManager.getOrCreateThreadId(context, msg, 0));
	}

	/**
	 * 设置需要转发到的目标对象
	 */
	public void prepareTransmitAll(Context context, long targetId, long targetImGroupId, boolean isOpen, int targetTalkChannel) {
		prepareTransmitAllWithFlag(context, targetId, targetImGroupId, isOpen, false, targetTalkChannel);
	}

	/**
	 * 设置需要转发到的目标对象
	 */
	public void prepareTransmitAllWithFlag(Context context, long targetId, long targetImGroupId, boolean isOpen, boolean filePathNotSet, int targetTalkChannel) {
		// Uses the same copy-then-sort pattern as prepareAllMessages, but only the transmit target
		// fields are set, so each copy keeps its sender, date and status.
		for (int i = 0; i < messages.size(); ++i) {
			//先复制一份，不直接修改原消息
			IM msg = ImCopyUtil.copy(messages.get(i));
			messages.set(i, msg);
			this.prepareTransmitMessage(context, msg, targetId, targetImGroupId, isOpen, filePathNotSet, targetTalkChannel);
		}
		sortById();
	}

	/**
	 * 设置成员消息需要转发到的目标对象
	 */
	public void prepareTransmitMessage(Context context, IM msg,  long targetId, long targetImGroupId, boolean isOpen, boolean filePathNotSet, int targetTalkChannel) {
		// Writes the forward destination into the separate transmit fields, leaving the message's
		// own toAccount and imGroupId as they were.
		msg.setTransmitTargetImGroupId(targetImGroupId);
		msg.setTransmitTargetAccountId(targetId);
		msg.setTransmitTargetTalkChannel(targetTalkChannel);
		msg.setWatchRoomIM(!isOpen);
		if (!filePathNotSet) {
			msg.getFileType();
		}
	}


	// 设置全部文件类型
	public void setAllowAllFileTypes(boolean allowAllFileTypes) {
		this.allowAllFileTypes = allowAllFileTypes;
	}

	// 设置编辑状态
	public void setEditMode(boolean flag){
		this.editMode = flag;
	}

	// 设置是否显示全部类别的消息
	public void setShowAll(boolean showall){
		this.showAll = showall;
	}

	// 是否是编辑状态
	public boolean isEditMode(){
		return editMode;
	}

	// 设置信息是否被选中
	public void setSelected(long id, long imId, boolean flag){
		selectedIds.put(id, flag);
		selectedImIds.put(imId, flag);
		notifySelectionChanged();
	}

	//判断信息是否可以被下载
	public boolean isDownloadable(IM msg){
		// Type 99 is rejected before the file type is looked at, here and in the other three
		// checks.
		int fileType = msg.getFileType();
		if (msg.getType() == 99) {
			return false;
		}
		if (downloadableFileTypes.contains(fileType)) {
			return true;
		}
		return false;
	}

	//判断信息是否可以被转发
	public boolean isForwardable(IM msg){
		int fileType = msg.getFileType();
		if (msg.getType() == 99) {
			return false;
		}

		// A message with imId 0 is never forwardable, whatever its file type.
		if (msg.getImId() == 0) {
			return false;
		}

		if (forwardableFileTypes.contains(fileType)) {
			return true;
		}
		return false;
	}

	//判断消息是否可以被打开
	public boolean isOpenable(IM msg){
		int fileType = msg.getFileType();
		if (msg.getType() == 99) {
			return false;
		}
		if (openableFileTypes.contains(fileType)) {
			return true;
		}
		return false;
	}

	// 判断消息是否是可见的
	public boolean isVisibleFileType(IM msg){
		int fileType = msg.getFileType();
		if (msg.getType() == 99) {
			return false;
		}
		// allowAllFileTypes bypasses the allow-list but not the type 99 rejection.
		if (allowAllFileTypes || shownFileTypes.contains(fileType)) {
			return true;
		}
		return false;
	}

	/**
	 * 按消息的 id 来选择消息，id 为 0 时按 imId 查找选中状态
	 * @return ： 是否被选中
	 */
	public boolean toggleSelectedById(long id, long imId) {
		boolean flag;
		long key = id;
		HashMap<Long, Boolean> lookup = selectedIds;
		// The lookup falls back to imId in selectedImIds when id is 0, while the writes below still
		// use id and imId as given.
		if (id == 0) {
			key = imId;
			lookup = selectedImIds;
		}
		// A missing key counts as unselected, so the first toggle selects. Example: id 0 and imId
		// 42 with selectedImIds {42: true} read true, so flag becomes false and both
		// selectedIds[0] and selectedImIds[42] are set to false. Every message with id 0 shares
		// the single selectedIds key 0.
		if (lookup.get(key) == null) {
			flag = true;
			selectedIds.put(id, true);
			selectedImIds.put(imId, true);
		} else {
			flag = !lookup.get(key);
			selectedIds.put(id, flag);
			selectedImIds.put(imId, flag);
		}

		notifySelectionChanged();
		return flag;
	}

	/**
	 * 按消息的 imid 来选择消息
	 * @return ： 是否被选中
	 */
	public boolean toggleSelectedByImId(long id, long imId) {
		boolean flag;
		// The lookup always uses imId, even when id is nonzero; both maps are then written.
		if (selectedImIds.get(imId) == null) {
			flag = true;
			selectedIds.put(id, true);
			selectedImIds.put(imId, true);
		} else {
			flag = !selectedImIds.get(imId);
			selectedIds.put(id, flag);
			selectedImIds.put(imId, flag);
		}

		notifySelectionChanged();
		return flag;
	}

	// 清除消息的选中状态
	public void clearSelection() {
		// Observers are not notified; the last count they received stands until the next
		// setSelected or toggle.
		selectedIds.clear();
		selectedImIds.clear();
	}

	// 清除未处理的消息
	public void clearPendingMessages() {
		pendingMessages.clear();
	}

	// 清除消息
	public void clearMessages() {
		// Also restores showAll to true and allowAllFileTypes to false; the selection, pending
		// messages and editMode are left unchanged.
		messages.clear();
		this.showAll = true;
		this.allowAllFileTypes = false;
	}

	// 获取所有消息选中项的 id
	public ArrayList<Long> getSelectedIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, Boolean> entry : selectedIds.entrySet()) {
			if (entry.getValue()) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}

	// 获取所有消息选中项的 imId
	public ArrayList<Long> getSelectedImIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, Boolean> entry : selectedImIds.entrySet()) {
			if (entry.getValue()) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}

	// 获取消息的计数
	public int getMessageCount() {
		return messages.size();
	}

	// 获取未处理消息的计数
	public int getPendingCount() {
		return pendingMessages.size();
	}

	// 获取所有消息
	public ArrayList<IM> getMessages() {
		// Returns the manager's own list, so a caller's changes to it change the manager's state.
		return messages;
	}

	/**
	 * 获取所有可打开的消息
	 */
	public ArrayList<IM> getOpenableMessages() {
		ArrayList<IM> openable = new ArrayList<IM>();
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (isOpenable(msg)) {
				openable.add(msg);
			}
		}
		return openable;
	}

	/**
	 * 获取所有可转发的消息
	 */
	public ArrayList<IM> getForwardableMessages() {
		ArrayList<IM> forwardable = new ArrayList<IM>();
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (isForwardable(msg)) {
				forwardable.add(msg);
			}
		}
		return forwardable;
	}

	/**
	 * 获取可显示的消息（根据 showAll 和 allowAllFileTypes 过滤）
	 */
	public ArrayList<IM> getVisibleMessages() {
		ArrayList<IM> visible = new ArrayList<IM>();
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			// Reduces to: a visible file type, or, when showAll is false, also fileType 20.
			// Example: with allowAllFileTypes false, a message with fileType 20 is hidden while
			// showAll is true and shown once it is false.
			if ((showAll && isVisibleFileType(msg)) || (!showAll && (msg.getFileType() == 20 || isVisibleFileType(msg)))) {
				visible.add(msg);
			}
		}
		return visible;
	}

	// 根据 Id 排序消息
	private void sortById() {
		if (messages == null || messages.isEmpty()) {
			return;
		}

		// Selection sort: for each position i, the first message with the smallest id in i..end is
		// removed and reinserted at i, which keeps equal ids in their earlier order. Example: ids
		// [3, 1, 2] become [1, 3, 2] at i = 0 and [1, 2, 3] at i = 1. Cost grows with the square
		// of the list size.
		for (int i = 0; i < messages.size() - 1; ++i) {
			int index = messages.size() - 1;
			long min = Integer.MAX_VALUE;
			for (int j = i; j < messages.size(); ++j) {
				IM msg = messages.get(j);
				if (msg.getId() < min) {
					min = msg.getId();
					index = j;
				}
			}
			IM msg = messages.remove(index);
			messages.add(i, msg);
		}
	}

	// 判断是否有不可打开的消息
	public boolean hasNonOpenableMessages() {
		if (messages == null) {
			return false;
		}
		// This scan and the three below stop at the first message that decides the answer and
		// return false for an empty list.
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (!isOpenable(msg)) {
				return true;
			}
		}
		return false;
	}

	// 判断是否有不可转发的消息
	public boolean hasNonForwardableMessages() {
		if (messages == null) {
			return false;
		}
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (!isForwardable(msg)) {
				return true;
			}
		}
		return false;
	}

	// 判断是否有不可显示的消息
	public boolean hasNonVisibleMessages() {
		if (messages == null) {
			return false;
		}
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (!isVisibleFileType(msg)) {
				return true;
			}
		}
		return false;
	}

	// 判断是否有可转发的消息
	public boolean hasForwardableMessages() {
		if (messages == null) {
			return false;
		}
		for (int i = 0; i < messages.size(); ++i) {
			IM msg = messages.get(i);
			if (isForwardable(msg)) {
				return true;
			}
		}
		return false;
	}

	// 判断是否已经被选择
	public boolean isSelectedByImId(long imId) {
		// A missing key reads as not selected; isSelectedById follows the same rule.
		if (selectedImIds.get(imId) == null) {
			return false;
		}
		return selectedImIds.get(imId);
	}

	public boolean isSelectedById(long id) {
		if (selectedIds.get(id) == null) {
			return false;
		}
		return selectedIds.get(id);
	}

	public boolean isShowAll() {
		return showAll;
	}

	// ---------- the message being forwarded (the list of messages to transmit) ----------

	private boolean shareForward = false;

	/**
	 * Ends a forward: clearMessages empties the list and resets the display flags, and
	 * shareForward goes back to false; the selection is not cleared.
	 */
	public void clearForward() {
		clearMessages();
		shareForward = false;
	}

	/**
	 * clearTransmitData and clearTransmitList do exactly what clearForward does.
	 */
	public void clearTransmitData() {
		clearForward();
	}

	public void clearTransmitList() {
		clearForward();
	}

	/**
	 * Both add methods delegate to addMessage and so drop duplicates by id.
	 */
	public void addTransmitIm(IM im) {
		addMessage(im);
	}

	public void addTransmitMessage(IM im) {
		addMessage(im);
	}

	/** Makes im the one message to forward. */
	public void setForwardIm(IM im) {
		// Clearing first makes im the only entry and also resets showAll and allowAllFileTypes.
		clearMessages();
		addMessage(im);
	}

	public IM getForwardIm() {
		// Returns the first entry in list order, or null when the list is empty.
		return messages.isEmpty() ? null : messages.get(0);
	}

	/** While forwarding, every kind of message may be sent on. */
	public void setForwarding(boolean forwarding) {
		// setForwarding and setTransmitting only write showAll, which getVisibleMessages reads.
		setShowAll(forwarding);
	}

	public void setTransmitting(boolean transmitting) {
		setShowAll(transmitting);
	}

	/** The forward comes from a share (an invitation card), not from a chat. */
	public void setShareForward(boolean shareForward) {
		this.shareForward = shareForward;
	}

	public boolean isShareForward() {
		return shareForward;
	}
}
