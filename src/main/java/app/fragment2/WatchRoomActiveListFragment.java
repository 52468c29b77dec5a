/*
 * Shows a pull-to-refresh list of activity entries for one scope, fetched from AldeRioApi by id
 * range and mixed with posts still waiting in UploadInBackgroundController. The scope is either
 * one person (personId) or a dataType/homeId pair. initArguments sets the scope and display flags,
 * and initViews then builds the list, optional reply header, topbars and comment board, and may
 * start the first load. The loadActives callback and the event-bus handlers all change activeList,
 * which the adapter was given at construction, so each change is followed by a notify call. Event
 * registration happens in onViewReady and is undone in onCleanup.
 */
package app.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.fragment.LazyFragment;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.ReplyMeListAct;
import com.calnonia.ismpbc.activity.VideoChatMessageListAct;
import com.calnonia.ismpbc.adapter.CommonActiveForPersonAdapter;
import com.calnonia.ismpbc.controller.ReplyMeController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.imcache.helper.GroupDataUri;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.SelectHeartDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.NetworkUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该界面作为一个公用的fragment
 */
public class WatchRoomActiveListFragment extends LazyFragment implements TopBarForMultiFunc.ButtonListener, TopBarForMultiFunc.AttachCallback, GroupDataUri.OnCountRefreshListener {
    protected Topbar topbar;
    protected SpringView springView;
    protected RecyclerView recyclerView;
    /**
     * Built in initViews around activeList itself, so it must exist before addMessageHeader,
     * initCommentBoard or any loadActives callback touches it.
     */
    protected CommonActiveForPersonAdapter adapter;
    protected Comparator<ActiveAboutHome> activeComparator;
    /**
     * Kept sorted by sortActives: entries with id 0 first, then the rest by descending id, so the
     * last element holds the oldest server id used for paging.
     */
    protected ArrayList<ActiveAboutHome> activeList = new ArrayList<ActiveAboutHome>();
    /**
     * A value of 0 means no home filter. Together with personId it also decides whether
     * loadActives records the latest active id.
     */
    protected long homeId = 0;
    /**
     * A nonzero value switches loadActives to the per-person endpoint and forces the
     * multi-function topbar off in initArguments.
     */
    protected long personId = 0;
    protected boolean showTopbar = false;
    protected boolean showMultiFuncTopbar = true;//显示多功能的标题,
    private View topLineView;
    private TopBarForMultiFunc topbarMultiFunc;
    /**
     * Stays true until the first onRefreshTick or an immediate load in initViews, so the initial
     * (0, 0) load runs only once.
     */
    private boolean firstLoad = true;
    private boolean getDataFromNetImmediately = false;
    /**
     * Only when true does the refresh-count-only intent register this fragment as GroupDataUri's
     * count listener.
     */
    private boolean canUpdateSomething = false;
    private FaceChatListCommentBoardView commentBoardView;
    /**
     * Passed to getActiveList and used to filter local posts. 0 enables tick-driven reloads, 1
     * keeps local posts with homeId 0, 2 keeps none, and 3 keeps those with a positive homeId and
     * adds the reply header.
     */
    private int dataType = 0;//请求服务器数据的类型
    protected Handler handler = new Handler();
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private View messageHeaderView;
    private View circleRootView;
    private TextView messageNumText;
    private CircularImage newMessageLogo;
    /**
     * Time of the last keyboard-listener run. Compared against the next run to detect bursts
     * closer than 200 ms.
     */
    private long lastScrollTime;

    /**
     * Title text for the plain topbar, read once in initTopbar. It is protected so subclasses can
     * supply another.
     */
    protected String getTitle2() {
        return "动态";
    }

    /**
     * After this call, GroupDataUri drives onRefreshTick on this fragment.
     */
    private void initActiveHelper() {
        GroupDataUri.setOnCountRefreshListener(this);
    }

    @Override
    public void onRefreshTick() {
        // The first tick does the full (0, 0) load after a 500 ms delay and clears the pending
        // active count. If initViews already loaded immediately, firstLoad is false and this
        // branch is skipped.
        if (firstLoad) {
            firstLoad = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadActives(0, 0);
                }
            }, 500);
            GroupDataUri.resetActiveCount();
        } else {
            // Later ticks fetch only when dataType is 0 and the unread count is positive. They use
            // the same request as loadMoreActives, for example last id 40 gives (39,
            // Integer.MAX_VALUE).
            if (dataType == 0 && AldeRioCache.getInstance().getUnreadImCount(-1) > 0) {
                long lastId = activeList.isEmpty() ? 0 : activeList.get(activeList.size() - 1).getId() - 1;
                loadActives(lastId, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * The comparator is created on the first call and reused. Collections.sort is stable, so id-0
     * entries keep their relative order. For example, ids [35, 0, 40, 0] become [0, 0, 40, 35].
     */
    protected void sortActives() {
        if (activeComparator == null) {
            activeComparator = new Comparator<ActiveAboutHome>() {
                @Override
                public int compare(ActiveAboutHome o1, ActiveAboutHome o2) {
                    // An id-0 entry sorts before any positive id. Between two positive ids the
                    // larger one comes first.
                    if (o1.getId() == 0 && o2.getId() > 0) {
                        return -1;
                    }
                    if (o1.getId() > 0 && o2.getId() == 0) {
                        return 1;
                    }
                    if (o1.getId() > o2.getId()) {
                        return -1;
                    }
                    if (o1.getId() < o2.getId()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(activeList, activeComparator);
    }

    /**
     * @return 本次合并了多少本地的数据
     */
    private int mergeLocalPosts() {
        // Drops every id-0 entry, rebuilds entries from the upload controller's "active" items
        // that fit dataType, then re-sorts. It returns the net gain, never below zero: 2 removed
        // and 3 added gives 1, while 2 removed and 1 added gives max(0, -1) = 0.
        int localCount = 0;
        for (int i = 0; i < activeList.size(); i++) {
            if (activeList.get(i).getId() == 0) {
                localCount++;
                // Stepping i back after remove keeps the next element, which shifted into slot i,
                // from being skipped.
                activeList.remove(i);
                i--;
            }
        }
        ArrayList<ActiveAboutHome> localActiveList = new ArrayList<>();
        ArrayList<?> list = UploadInBackgroundController.getInstance().getEntitiesByBelongTo("active");
        for (int i = 0; i < list.size(); i++) {
            AldeRioPostInfo aldeRioPostInfo = (AldeRioPostInfo) list.get(i);
            ActiveAboutHome activeAboutHome = new ActiveAboutHome();
            // Filters by dataType. Type 3 keeps posts with a positive homeId, type 1 keeps posts
            // with homeId 0, type 2 keeps none, and any other type keeps all.
            if (dataType == 3) {
                if (aldeRioPostInfo.getHomeId() <= 0) {
                    continue;
                }
            } else if (dataType == 1) {
                if (aldeRioPostInfo.getHomeId() != 0) {
                    continue;
                }
            } else if (dataType == 2) {
                continue;
            }
            activeAboutHome.setSender(aldeRioPostInfo.getSender());
            activeAboutHome.setSenderAid(aldeRioPostInfo.getSender().getAccountId());
            activeAboutHome.setCreateTime(aldeRioPostInfo.getCtime());
            // Each rebuilt entry is given type 1 and feed type 1 and carries the post info, sender
            // and home data.
            activeAboutHome.setType(1);
            activeAboutHome.setFeedType(1);
            activeAboutHome.setPostInfo(aldeRioPostInfo);
            activeAboutHome.setHomeInfo(aldeRioPostInfo.getHomeInfo());
            activeAboutHome.setHomeId(aldeRioPostInfo.getHomeId());
            localActiveList.add(activeAboutHome);
        }
        activeList.addAll(localActiveList);
        sortActives();
        return Math.max(0, localActiveList.size() - localCount);
    }

    @Override
    public boolean handleBackPressed() {
        // If the comment board exists and hideBoard returns false, the back press is consumed
        // here. Otherwise it goes to the parent handling.
        if (commentBoardView != null) {
            if (!commentBoardView.hideBoard()) {
                return true;
            }
        }
        return super.handleBackPressed();
    }

    /**
     * Runs only for dataType 3. It must run after the adapter is created and before it is set on
     * the RecyclerView. messageHeaderView is assigned only here, so the other header methods may
     * be called only when dataType is 3.
     */
    private void addMessageHeader(){
        if(dataType!=3) {
            return;
        }
        messageHeaderView = LayoutInflater.from(activity).inflate(R.layout.view_circle_of_friend_message_header, null);
        adapter.addHeaderView(messageHeaderView);
        circleRootView = messageHeaderView.findViewById(R.id.circle_root);
        newMessageLogo = (CircularImage) messageHeaderView.findViewById(R.id.iv_new_message_logo);
        messageNumText = (TextView)messageHeaderView.findViewById(R.id.tv_message_num);
        circleRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReplyMeListAct.class);
                ActivityNavigator.navigate(activity, intent);
            }
        });
        // Sets the header's initial visibility and count right after inflation.
        refreshReplyMeHeader();
    }

    private void refreshReplyMeHeader(){
        // With unread replies, the header shows the count and the first unread node's logo, or a
        // default drawable when there are no nodes. With none, the header is hidden.
        int num = ReplyMeController.getInstance().getUnreadCount();
        if(num>0){
            messageHeaderView.setVisibility(View.VISIBLE);
            messageNumText.setText(num+"条新消息");
            ArrayList<ReplyMeController.ReplyMeNode> nodes = ReplyMeController.getInstance().getUnreadNodes();
            if(nodes!=null&&nodes.size()>0) {
                ImageLoader2.getInstance().loadImage(activity, newMessageLogo,
                        nodes.get(0).getCurrentCommentPersonLogo());
            }
            else
            {
                ImageLoader2.getInstance().
                        loadResource(activity,newMessageLogo,
                                R.drawable.default_boy);
            }
        }
        else
        {
            messageHeaderView.setVisibility(View.GONE);
        }

    }

    /**
     * Adds a full-width board to the activity's decor view and hands it to the adapter, so the
     * adapter must already exist.
     */
    private void initCommentBoard(View rootView) {
        commentBoardView = new FaceChatListCommentBoardView(activity);
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Uses the bottom of the visible window frame as the board height, which leaves out the
        // area the window frame does not cover.
        int h = r.bottom;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        commentBoardView.setLayoutParams(params);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(commentBoardView);
        ViewGroup finalRoot = (ViewGroup) rootView.findViewById(R.id.final_root);
        adapter.setCommentBoardView(commentBoardView);
        final CusInputBottomBar inputBar = (CusInputBottomBar) commentBoardView.getInputView();
        ViewUtils.addKeyboardListener(activity, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int orientation, final int keyboardHeight) {
                // A negative keyboard height is applied after 100 ms, any other height at once. If
                // the previous run was under 200 ms ago, the bar is reset to translation 0
                // instead. For example, two changes 50 ms apart leave the bar at 0.
                inputBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        if (time - lastScrollTime < 200) {
                            inputBar.setTranslationY(0);
                        } else {
                            inputBar.setTranslationY(keyboardHeight);
                        }
                        lastScrollTime = System.currentTimeMillis();
                    }
                }, keyboardHeight < 0 ? 100 : 0);
            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewGeneric(R.id.topbar);
        topbar.initTitleBar(getTitle2(), true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                activity.finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onSecondRightClick(View view) {

            }
        });
        // The plain topbar is shown only when showTopbar is set. Its left button finishes the host
        // activity.
        topbar.setVisibility(showTopbar ? View.VISIBLE : View.GONE);

        topbarMultiFunc = (TopBarForMultiFunc) findViewGeneric(R.id.topbar_multi_func);
        // The multi-function bar is configured only when the plain topbar is hidden. The
        // showMultiFuncTopbar check below can still hide it afterwards.
        if (!showTopbar) {
            topbarMultiFunc.setVisibility(View.VISIBLE);
            topbarMultiFunc.setTitleList("动态");
            topbarMultiFunc.setLogoUrl(BaseApplication.getInstance().getLogo2());
            // This call must come after topbarMultiFunc is assigned, because refreshMood returns
            // early while the field is null.
            refreshMood();
            topbarMultiFunc.setListener(new TopBarForMultiFunc.TopBarListener() {
                @Override
                public void onButtonClick(int pos) {
                }

                @Override
                public void onMoodClick() {
                    new SelectHeartDialog(activity).show();
                }

                @Override
                public void onTitleClick(int position) {

                }

                public void onTitleReselected(int position) {

                }

                @Override
                public void onLogoClick() {
                    Intent intent = new Intent(activity, HomeMyselfAct.class);
                    activity.startActivity(intent);
                }
            });
        }
        if (!showMultiFuncTopbar) {
            topbarMultiFunc.setVisibility(View.GONE);
        }
    }

    /**
     * Registered here and unregistered in onCleanup, so the onEventMainThread handlers run only
     * between these two calls.
     */
    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_watch_room_active_list;
    }


    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onButtonClick(int position) {
        // Only position 2 is handled. It opens the video chat message list.
        if (position == 2) {
            Intent intent = new Intent(activity, VideoChatMessageListAct.class);
            ActivityNavigator.navigate(activity, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only successful results for request code 10102 are forwarded to the adapter. All other
        // results stop at the parent.
        if (requestCode == 10102) {
            adapter.onActivityResultForward(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent e) {
        super.onEventMainThread(e);
        if (e == null) return;
        // Only profile updates of type 105 refresh the mood icon.
        if (e.getType() == 105) {
            refreshMood();
        }
    }

    public void refreshMood() {
        if (topbarMultiFunc == null) {
            return;
        }
        CloudContact c = BaseApplication.getInstance().getContact2();
        if (StringUtil.isNotEmpty(c.getFeeling())) {
            // A feeling of the form "key:text" picks the drawable icon_person_heart_small_key and
            // shows the text as a marquee. For example, "3:happy" gives icon_person_heart_small_3
            // and "happy". Without a colon, the whole value names the icon and no marquee is
            // shown.
            if (c.getFeeling().contains(":")) {
                topbarMultiFunc.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_" + c.getFeeling().split(":")[0], "drawable", activity.getPackageName()));
                // Only the part between the first and second colon is shown. The -1 limit keeps a
                // trailing empty part, so "3:" still has an index 1.
                String text = c.getFeeling().split(":", -1)[1];
                long feelingTime = c.getFeelingTime();
                topbarMultiFunc.showMarquee(text, feelingTime, false);
            } else {
                topbarMultiFunc.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_" + c.getFeeling(), "drawable", activity.getPackageName()));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks the id up in rootView and casts unchecked to whatever view type the caller assigns to.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T extends View> T findViewGeneric(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    protected void initArguments(Bundle args) {
        // When args is null the field initializers remain, so getDataFromNetImmediately stays
        // false. A bundle that lacks the key defaults it to true.
        if (args != null) {
            homeId = args.getLong("BUNDLE_KEY_HOME_ID", 0);
            personId = args.getLong("BUNDLE_KEY_PERSON_ID", 0);
            showTopbar = args.getBoolean("BUNDLE_KEY_SHOW_TOPBAR", false);
            showMultiFuncTopbar = args.getBoolean("BUNDLE_KEY_SHOW_MULTI_FUNC_TOPBAR", true);
            // A person-specific list never shows the multi-function topbar, whatever the argument
            // says.
            showMultiFuncTopbar = personId > 0 ? false : showMultiFuncTopbar;
            getDataFromNetImmediately = args.getBoolean("BUNDLE_KEY_GET_DATA_FROM_NET_IMM", true);
            dataType = args.getInt("BUNDLE_KEY_DATA_TYPE", 0);
            canUpdateSomething = args.getBoolean("BUNDLE_KEY_CAN_UPDATE_SOMETHING", false);
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) return;
        // Removes only the first entry with a matching id. The header count is added so the
        // adapter position lines up when the reply header is present. An id of 0 is ignored.
        if ("WatchRoomActiveListFragment_INTENT_DELETE_ONE_ACTIVE".equals(intent.getAction())) {
            long activeId = intent.getLongExtra("activeId", 0);
            if (activeId == 0) {
                return;
            }
            for (int i = 0; i < activeList.size(); i++) {
                if (activeList.get(i).getId() == activeId) {
                    activeList.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i + adapter.getHeaderLayoutCount());
                    }
                    break;
                }
            }
        }
        if ("UploadInBackgroundController_INTENT_UPDATE_POST_ID".equals(intent.getAction())) {
            String uidStr = intent.getStringExtra("uidStr");
            long id = intent.getLongExtra("id", 0);
            for (int i = 0; i < activeList.size(); i++) {
                // Looks for the first id-0 entry whose post uidStr matches and writes the server
                // id into its post info.
                if (activeList.get(i).getId() == 0 && activeList.get(i).getPostInfo().getUidStr().equals(uidStr)) {
                    activeList.get(i).getPostInfo().setId(id);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        if ("INTENT_UPDATE_VIDEO_CURRENT_POSTION".equals(intent.getAction())) {
        }

        // Reloads entries older than the current last one, in the same way as a pull-down refresh.
        if ("UploadInBackgroundController_INTENT_UPDATE_ALL_DATA".equals(intent.getAction())) {
            loadMoreActives();
        }
        if ("UploadInBackgroundController_INTENT_UPDATE_BY_UPLOAD_IN_BACKGROUND_CONTROLLER".equals(intent.getAction())) {
            if (adapter != null) {
                //更新本地的数据到列表中
                int localCount = mergeLocalPosts();
                // Re-merges pending local posts. When there is a net gain, the list jumps to the
                // top, where id-0 entries sort.
                if (localCount == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }

            }
        }

        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            // A value of -1 marks an extra as absent, and only fields sent as 0 or more are
            // applied. A positive praise flag also sets the like flag.
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId = intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceState = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            if (postId > 0) {
                for (int i = 0; i < activeList.size(); i++) {
                    AldeRioPostInfo info = activeList.get(i).getPostInfo();
                    if (info != null && info.getId() == postId) {
                        //判断commentNum是否更新
                        if (commentNum >= 0) {
                            info.setCommentsNum(commentNum);
                        }
                        //判断praiseFlag是否更新
                        if (praiseFlag >= 0) {
                            info.setLikeFlag(praiseFlag > 0);
                            info.setLikeType(praiseFlag);
                        }
                        //判断praiseCount是否更新
                        if (praiseCount >= 0) {
                            info.setLikeCount(praiseCount);
                        }
                        //判断essenceState是否更新
                        if (essenceState >= 0) {
                            info.setEssenceStatus(essenceState);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Returns after the first matching post, so the action checks below are
                        // skipped for this intent.
                        return;
                    }
                }
            }
        }

        // Registers the count listener on request. Fragments without canUpdateSomething never
        // receive onRefreshTick this way.
        if ("WatchRoomFragment_INTENT_REFRESH_NEW_ACTIVE_MSG_COUNT_ONLY".equals(intent.getAction())) {
            if (canUpdateSomething) {
                initActiveHelper();
            }
        }

        // A heart change re-reads the current user's feeling into the topbar.
        if ("com.calnonia.action.ACTION_CHANGE_HEART".equals(intent.getAction())) {
            refreshMood();
        }
    }

    @Override
    protected void initViews(View rootView) {
        // The divider line follows showMultiFuncTopbar, which initArguments has already settled.
        topLineView = findViewGeneric(R.id.top_line);
        if (!showMultiFuncTopbar) {
            topLineView.setVisibility(View.GONE);
        } else {
            topLineView.setVisibility(View.VISIBLE);
        }
        springView = (SpringView) findViewGeneric(R.id.springView);
        springView.setHeader(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView(activity), ScreenUtil.dp2px(activity, 50));
        springView.setFooter(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView(activity), -ScreenUtil.dp2px(activity, 56));
        // Pulling up requests (0, lastId) with the last entry's id. Pulling down goes through
        // loadMoreActives, which requests (lastId - 1, Integer.MAX_VALUE).
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onLoadmore() {
                // If the list is empty, this sends (0, 0), which loadActives treats as a full
                // reload that clears the list.
                long lastId = activeList.isEmpty() ? 0 : activeList.get(activeList.size() - 1).getId();
                loadActives(0, lastId);
            }

            @Override
            public void onRefresh() {
                loadMoreActives();
            }
        });
        recyclerView = (RecyclerView) findViewGeneric(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonActiveForPersonAdapter(activity, activeList);
        // The header must be added after the adapter exists and before setAdapter, so it is
        // present from the first layout.
        addMessageHeader();
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // 列表布局完成后把它在屏幕上的纵坐标交给adapter
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Element 1 of the location array is the screen y coordinate, read after a 500 ms
                // delay.
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                adapter.setSourceType(location[1]);
            }
        }, 500);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The idle callback fires only when the network type string equals "WIFI".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (NetworkUtil.getNetworkType(activity).equals("WIFI")) {
                        onScrollIdle(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Records the visible range on every scroll event.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        initTopbar();
        // An immediate load clears firstLoad, so the first onRefreshTick does not repeat the (0,
        // 0) load.
        if (getDataFromNetImmediately) {
            firstLoad = false;
            loadActives(0, 0);
        }
        showLoading();
        // Runs last because it needs both the adapter and the activity window.
        initCommentBoard(rootView);
    }

    /**
     * 当wifi条件下滚动停止时
     */
    private void onScrollIdle(RecyclerView recyclerView) {
    }

    /**
     * 主要是加载更多的数据
     */
    private void loadMoreActives() {
        // This asks for entries older than the last one shown. With a last id of 40 the request is
        // (39, Integer.MAX_VALUE). Because startId is positive, the success handler appends the
        // results to the list already shown.
        long lastId = activeList.isEmpty() ? 0 : activeList.get(activeList.size() - 1).getId() - 1;
        loadActives(lastId, Integer.MAX_VALUE);
    }

    /**
     * 按起止id获取动态，合并本地未上传的动态后刷新列表
     *
     * @param startId
     * @param endId
     */
    public void loadActives(long startId, long endId) {
        // The request range decides how the callback updates activeList. Both success and failure
        // stop the loading indicator and end the spring animation.
        RoomApi.JsonCallback jsonCallback = new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject rootObj) {
                // Replaces the empty view with a text tip, but only when the adapter currently has
                // no empty view.
                if (adapter.getEmptyViewCount() == 0) {
                    View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
                    TextView tv = (TextView) emptyView.findViewById(R.id.tv_tip);
                    tv.setText("还没有新的动态");
                    adapter.setEmptyView(emptyView);
                }
                int resultCount = 0;
                try {
                    // A first load (0, 0) replaces the list. A load with a positive startId or a
                    // pull-down refresh (startId 0, endId > 0) appends its results to what is
                    // already shown.
                    if (startId == 0 && endId == 0) {
                        activeList.clear();
                    }
                    // Entries parsed before a JSON error stay in the list. The exception is
                    // caught, and merging and sorting still run.
                    JSONArray arr = rootObj.optJSONArray("arr");
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            ActiveAboutHome activeAboutHome = new ActiveAboutHome(obj);
                            activeList.add(activeAboutHome);
                            resultCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-adds pending local posts on every successful load, after the id-0 entries
                // were dropped or cleared.
                mergeLocalPosts();
                sortActives();
                // For the unscoped list only, records the first entry after sorting. This is an
                // id-0 entry whenever one is present.
                if (!activeList.isEmpty() && homeId == 0 && personId == 0) {
                    //不是查看圈子、不是查看某个人的动态时记录最新的动态id
                    GroupDataUri.recordLatestActiveId(activeList.get(0).getId());
                }
                // For a (0, lastId) request, the scroll-back flag follows whether any results came
                // back. The list is then scrolled down by the header height after the notify.
                if (endId > 0 && startId == 0) {
                    springView.setDisableScrollBackFlag(resultCount > 0);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollBy(0, springView.getHeaderView().getHeight());
                } else if (startId > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
                hideLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                hideLoading();
                springView.onFinishFreshAndLoad();
            }
        };

        // Person lists use a separate endpoint that takes no dataType. Every other list passes
        // dataType and homeId.
        if (personId == 0) {
            AldeRioApi.getActiveList(startId, endId, dataType, homeId, 0, 0, 0, jsonCallback);
        } else {
            AldeRioApi.getPersonActiveList(personId, startId, endId, homeId, 0, 0, jsonCallback);
        }
    }

    @Override
    protected void onLazyShown() {

    }

    @Override
    protected void onVisibilityChanged(boolean mVisibility) {

    }

    @Override
    public void onAttach(TopBarForMultiFunc mTopBarForMultiFunc) {

    }


    @Override
    public void onEventMainThread(EventMessage e) {
        // Type 128 refreshes the reply header only for dataType 3, the only case in which
        // addMessageHeader created it.
        if (e.getType() == 128) {
            if(dataType==3) {
                refreshReplyMeHeader();
            }
        }
    }

}
