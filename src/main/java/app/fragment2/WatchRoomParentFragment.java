/*
 * Switches between tab fragments under one multi-function top bar, starting with a
 * WatchRoomFragment added in initViews. selectedTab and currentTab together track the visible tab:
 * selectTab updates the index, and switchFragment hides the old fragment, shows the new one and
 * hands it the top bar. Back presses, activity results and top-bar button clicks are forwarded to
 * currentTab. Event-bus Intents and profile events update the badges, the mood icon, the logo and
 * a second-floor overlay that fades in and out, from onViewReady until onCleanup.
 */
package app.fragment2;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import app.fragment.BaseFragment;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.view.FixedSwipeBackLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.view.SelectHeartDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.StringUtils;

public class WatchRoomParentFragment extends BaseFragment {
    /**
     * Created in addWatchRoomFragment; it is the tab for selectedTab 0.
     */
    private BaseFragment watchRoomTab;
    /**
     * Visible tab; switchFragment hides it and then reassigns it, so it must be set before any
     * switch.
     */
    private BaseFragment currentTab;
    private BaseFragment secondTab;
    private BaseFragment thirdTab;
    private View floorView;
    /**
     * The fade handles are kept so a new fade can stop one still running on floorView.
     */
    private YoYo.YoYoString showFloorAnimation;
    private YoYo.YoYoString hideFloorAnimation;
    /**
     * Index of the selected title: 0, 1 or 2.
     */
    private int selectedTab = 0;
    private TopBarForMultiFunc topBar;


    /**
     * The animation direction follows the index change. Going up, for example from 0 to 1, uses
     * right-in and left-out; going down reverses this. The outgoing tab receives markActive and
     * the incoming tab receives onRefreshTick. currentTab is reassigned only after the hide,
     * because the hide must target the old tab.
     */
    private void switchFragment(int lastIndex, int index, BaseFragment from) {
        FragmentTransaction trans = getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(lastIndex < index ? R.anim.alpha_right_in : R.anim.alpha_left_in
                        , lastIndex < index ? R.anim.alpha_left_out : R.anim.alpha_right_out, 0, 0)
                .hide(currentTab).show(from);
        trans.commit();
        currentTab.markActive();
        from.onRefreshTick();
        currentTab = from;
        // Tabs that implement AttachCallback receive the shared top bar each time they are shown.
        if (from instanceof TopBarForMultiFunc.AttachCallback) {
            ((TopBarForMultiFunc.AttachCallback) from).onAttach(topBar);
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (((BaseActivity) activity).getBackHandler().consumeBackPressed()) {
            return true;
        }
        if (currentTab != null) {
            if (currentTab.handleBackPressed()) {
                return true;
            }
        }
        return super.handleBackPressed();
    }

    @Override
    public void markActive() {
        super.markActive();
        if (currentTab == watchRoomTab) {
            currentTab.markActive();
            return;
        }

    }

    @Override
    public void onRefreshTick() {
        super.onRefreshTick();
        if (currentTab == watchRoomTab) {
            if (currentTab != null)
                currentTab.onRefreshTick();
            return;
        }
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_watch_room_multi_fragment_parent;
    }

    @Override
    protected void initViews(View view) {
        addWatchRoomFragment();
        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        topBar.setTitleList("我的客厅");
        topBar.setRightButtons(new int[]{0, 3});
        topBar.setLogoUrl(BaseApplication.getInstance().getLogo2());
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {


            @Override
            public void onMoodClick() {
                new SelectHeartDialog(activity).show();
            }

            @Override
            public void onLogoClick() {
                Intent intent = new Intent(activity, HomeMyselfAct.class);
                activity.startActivity(intent);
            }

            @Override
            public void onTitleClick(int index) {
                if (selectTab(index)) {
                    topBar.selectTitle(index);
                }
            }

            @Override
            public void onButtonClick(int btnResId) {
                if (currentTab instanceof TopBarForMultiFunc.ButtonListener) {
                    ((TopBarForMultiFunc.ButtonListener) currentTab).onButtonClick(btnResId);
                }

            }
        });
        floorView = view.findViewById(R.id.second_floor_most_hot_watch_room_topbar);
        refreshMood();
        refreshPlaceholder();
        updateTopBarTab();
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }


    /**
     * Reads the static unread counters on MainActivity. A non-zero group count wins and goes to
     * badge slot 0; otherwise the friend count goes to slot 1. For example, group 0 and friend 3
     * shows 3 at slot 1, while group 2 and friend 5 shows 2 at slot 0.
     */
    private void updateTopBarTab() {
        int albumCount = MainActivity.unreadGroupCount;
        int friendCount = MainActivity.unreadFriendCount;
        if (topBar != null) {
            if (albumCount == 0) {
                topBar.setMsgBadge(friendCount, 1);
            } else {
                topBar.setMsgBadge(albumCount, 0);
            }
        }
    }


    private void addWatchRoomFragment() {
        watchRoomTab = new WatchRoomFragment();
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // Added under tag "tab_watch_room" into the fragment container, and made current to match
        // the initial selectedTab of 0.
        transaction.add(R.id.fragment, watchRoomTab, "tab_watch_room");
        transaction.commit();
        currentTab = watchRoomTab;
    }

    /**
     * Returns false, with no switch, when the index is already selected. Otherwise it records the
     * old index, stores the new one and switches to the fragment for 0, 1 or 2. Any other index
     * still updates selectedTab and returns true, but changes no fragment.
     */
    public boolean selectTab(int index) {
        if (selectedTab == index) {
            return false;
        }
        int lastIndex = this.selectedTab;
        this.selectedTab = index;
        if (selectedTab == 0) {

            switchFragment(lastIndex, selectedTab, watchRoomTab);
        }
        if (selectedTab == 1) {

            switchFragment(lastIndex, selectedTab, secondTab);
        }
        if (selectedTab == 2) {

            switchFragment(lastIndex, selectedTab, thirdTab);


        }


        return true;
    }

    public void refreshMood() {
        if (topBar == null) return;
        CloudContact contact = BaseApplication.getInstance().getContact2();
        // With a colon, the text before the first colon names the drawable
        // icon_person_heart_small_<id>, and the second segment becomes the marquee text shown with
        // the feeling time. For example, "3:hi:there" gives id 3 and text "hi". The limit -1 keeps
        // trailing empties, so "3:" yields an empty text instead of a one-element array. Without a
        // colon, the whole value is the id. An empty feeling leaves the view untouched.
        if (StringUtils.isNotEmpty(contact.getFeeling())) {
            if (contact.getFeeling().contains(":")) {
                String moodId = contact.getFeeling().split(":")[0];
                topBar.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_" + moodId, "drawable", activity.getPackageName()));
                String text = contact.getFeeling().split(":", -1)[1];
                long time = contact.getFeelingTime();
                topBar.showMarquee(text, time, false);
            } else {
                String moodId = String.valueOf(contact.getFeeling());
                topBar.getMoodView().setImageResource(getResources().getIdentifier("icon_person_heart_small_" + moodId, "drawable", activity.getPackageName()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the tab that is currently visible.
        if (currentTab != null) {
            currentTab.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshPlaceholder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        if ("MainActivity_INTENT_UPDATE_SINGLE_CHAT_UNREAD_RED_POINT".equals(intent.getAction())) {
            updateTopBarTab();
        }

        if ("WatchRoomMultiFragmentParentFrag_INTENT_UPDATE_ACTIVE_UNREAD_COUNT".equals(intent.getAction())) {
            // A missing "unReadNum" counts as 0, and the count is shown on title index 1.
            int unreadMsgNum = intent.getIntExtra("unReadNum", 0);
            if (topBar != null) {
                topBar.setTitleRedPoint(1, unreadMsgNum, 1);
            }
        }


        if ("FixedSwipeBackLayout_INTENT_START_TO_SECOND_FLOOR".equals(intent.getAction())) {
            FixedSwipeBackLayout.SupportSecondFloor supportSecondFloor = (FixedSwipeBackLayout.SupportSecondFloor) intent.getSerializableExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT");
            // Only payloads whose floor type is the watch-room floor toggle the overlay; a missing
            // extra or another floor type is ignored.
            if (supportSecondFloor != null && supportSecondFloor.getFloorType() == FixedSwipeBackLayout.SupportSecondFloor.FLOOR_TYPE.FLOOR_TYPE_WATCH_ROOM) {
                showFloor();
            }
        }
        if ("FixedSwipeBackLayout_INTENT_END_SECOND_FLOOR".equals(intent.getAction())) {
            FixedSwipeBackLayout.SupportSecondFloor supportSecondFloor = (FixedSwipeBackLayout.SupportSecondFloor) intent.getSerializableExtra("VALUE_SUPPORT_SECOND_FLOOR_OBJECT");
            if (supportSecondFloor != null && supportSecondFloor.getFloorType() == FixedSwipeBackLayout.SupportSecondFloor.FLOOR_TYPE.FLOOR_TYPE_WATCH_ROOM) {
                hideFloor();
            }
        }
        // Cycles the tab from 0 to 1, from 1 to 2, and from any other index back to 0.
        if ("com.calnonia.action.ACTION_WATCH_ROOM_PAGE_TOP_TAB".equals(intent.getAction())) {
            if (selectedTab == 0) {
                if (selectTab(1)) {
                    topBar.selectTitle(1);
                }
            } else if (selectedTab == 1) {
                if (selectTab(2)) {
                    topBar.selectTitle(2);
                }
            } else {
                if (selectTab(0)) {
                    topBar.selectTitle(0);
                }
            }
        }
        if ("com.calnonia.action.update.my.profile".equals(intent.getAction())) {
            topBar.setLogoUrl(BaseApplication.getInstance().getContact2().getLogo());
        }
        if ("com.calnonia.action.ACTION_CHANGE_HEART".equals(intent.getAction())) {
            refreshMood();
        }
    }

    @Override
    public void onEventMainThread(ProfileUpdateEvent eventMessage) {
        super.onEventMainThread(eventMessage);
        if (eventMessage == null) {
            return;
        }
        // Type 105 is the event PersonalSettingFragment posts after a rename; the mood is re-read
        // from the cached contact.
        if (eventMessage.getType() == 105) {
            refreshMood();
        }

    }

    @Override
    public void onEventMainThread(EventMessage ev) {
        if (ev != null) {
            // Types 128 and 101 both lead only to the placeholder refresh.
            if (ev.getType() == 128 || ev.getType() == 101) {
                refreshPlaceholder();
            }
        }
    }

    private void showFloor() {
        // Any running show or hide fade is stopped first, so only one fade ever drives floorView.
        // The view becomes visible when the 400 ms fade-in starts.
        if (showFloorAnimation != null && showFloorAnimation.isRunning()) {
            showFloorAnimation.stop();
        }
        if (hideFloorAnimation != null && hideFloorAnimation.isRunning()) {
            hideFloorAnimation.stop();
        }
        showFloorAnimation = YoYo.with(Techniques.FadeIn)
                .duration(400)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        floorView.setVisibility(View.VISIBLE);

                    }
                }).playOn(floorView);


    }

    /**
     * Mirror of showFloor, except that the view is set to GONE only in onEnd, after the 400 ms
     * fade-out, so it stays laid out while it fades.
     */
    private void hideFloor() {
        if (showFloorAnimation != null && showFloorAnimation.isRunning()) {
            showFloorAnimation.stop();


        }
        if (hideFloorAnimation != null && hideFloorAnimation.isRunning()) {
            hideFloorAnimation.stop();


        }
        hideFloorAnimation = YoYo.with(Techniques.FadeOut)
                .duration(400)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        floorView.setVisibility(View.GONE);
                    }
                }).playOn(floorView);

    }

}
