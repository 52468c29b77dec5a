/*
 * Shows one circle's profile screen. The circle id comes from the intent, and the circle is
 * fetched through the per-account entity cache. The header, labels, intro, member grid and
 * follower count are filled from the loaded AldeRioInfo, and the member list is requested once on
 * the first load and then written back to the cache. Only the creator gets the edit entry points,
 * and the screen repaints when a group-info update intent arrives on the event bus. bindViews ends
 * by starting the load, so every view field is set before any callback reads it.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.QJInformationPersonNewAdapter;
import com.calnonia.imcache.helper.PageJumpHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.PublicEditController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusSmallIconView;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.UrlUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCircleInfoAct extends BaseActivity implements View.OnClickListener {
    private TopBarForMultiFunc topBar;
    /**
     * Read from the intent extra; used for the cache fetch and passed under the same key to the
     * edit and notice screens.
     */
    private long homeId;
    /**
     * Stays null until the first onLoaded. isCreator, refreshUi and the comparator all dereference
     * it, so they must only run after that callback.
     */
    private AldeRioInfo homeInfo;
    private ImageView homeLogoView;
    private View baseInfoRightArrow;
    private View baseInfoFrame;
    private TextView circleNameText;
    private TextView circleIdText;
    private TextView creatorNameText;
    private CusPersonLogoView creatorLogoView;
    private CustomLabelLayout labelLayout;
    private TextView introText;
    private CusSettingBar labelBar;
    private CusSettingBar introBar;
    private RecyclerView guestRecycler;
    private CusSettingBar guestBar;

    private CusSettingBar fanBar;
    /**
     * Built lazily once. It reads the homeInfo field at compare time, so it sees the current
     * creator id even after the model is replaced.
     */
    private Comparator<AldeRioMember> memberComparator;
    /**
     * Shared by reference with memberAdapter. refreshMembers refills it in place and notifies the
     * adapter, so this field must never be reassigned.
     */
    private ArrayList<AldeRioMember> displayMembers = new ArrayList();
    private QJInformationPersonNewAdapter memberAdapter;

    /**
     * Runs at the end of refreshUi, after the click listeners are attached. Android's
     * setOnClickListener marks a view clickable, so this must come last for the false branch to
     * hold for non-creators.
     */
    private void updateEditableState() {
        if (isCreator()) {
            baseInfoRightArrow.setVisibility(View.VISIBLE);
            baseInfoFrame.setClickable(true);
            labelBar.setClickable(true);
            introBar.setClickable(true);
        } else {
            baseInfoRightArrow.setVisibility(View.GONE);
            baseInfoFrame.setClickable(false);
            labelBar.setClickable(false);
            introBar.setClickable(false);
        }
    }

    /**
     * A failure is ignored, so the member list and guest count keep their previous values.
     */
    private void loadGuests() {
        AldeRioApi.loadMemberList(homeInfo.getId(), new GroupController.GroupCallback() {
            @Override
            public void onFailure(Object object, String errorMsg) {
            }

            @Override
            public void onSuccess(Object object, JSONObject obj) {
                // A missing or empty "list" still saves an empty member list and a guest count of
                // 0.
                JSONArray list = obj.optJSONArray("list");
                try {
                    ArrayList<AldeRioMember> listx = new ArrayList<>();
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            // If any entry throws, setMemberList is never reached, so homeInfo
                            // keeps its old list and no cache save happens.
                            listx.add(AldeRioMember.homePersonJson(list.getJSONObject(i)));
                        }
                    }
                    homeInfo.setMemberList(listx);
                    homeInfo.setGuestNum(listx.size());
                    EntityCacheController.switchAccountCache().saveHome(homeInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called outside the try, so the grid repaints even when parsing failed.
                refreshMembers();
            }
        });
    }

    private void loadHomeInfo() {
        // On error the message is toasted and the screen closes. A not-cached result does nothing.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onLoaded(AldeRioInfo model, boolean remote, JSONObject extInfo) {
                // the member list is only requested on the first load
                boolean loadRefreshList = homeInfo == null;
                homeInfo = model;
                if (loadRefreshList) {
                    loadGuests();
                }
                // Runs on every load, before the member request returns, so the grid first shows
                // whatever member list the fetched model already carries.
                refreshUi();
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.show(errMsg);
                finish();
            }

            @Override
            public void onNotCached() {
            }
        });
    }

    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleList("圈子资料");
        topBar.showArrowBack();
        topBar.setRightButtons(new int[]{6, 5});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onButtonClick(int functionCode) {
                // Function code 6 opens the notice list. The notice screen reads the id under this
                // same key.
                if (functionCode == 6) {
                    Intent intent = new Intent(self, ArticleCircleNoticeListAct.class);
                    intent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
                    ActivityNavigator.startActivity(self, intent);
                }
            }
        });
    }

    private boolean isCreator() {
        return homeInfo.isCreator();
    }

    /**
     * Sorts homeInfo's own list in place, so the cached list is reordered too. Example: creator C,
     * managers A with pay time 100 and B with pay time 200, plain members X and Y gives C, B, A,
     * X, Y. Collections.sort is stable, so plain members keep their server order.
     */
    private void sortMembers() {
        if (memberComparator == null) {
            // creator first, then managers ordered by pay time, newest first
            memberComparator = new Comparator<AldeRioMember>() {
                @Override
                public int compare(AldeRioMember m1, AldeRioMember m2) {
                    if (m1.getAccountId() == homeInfo.getCreatorAid()) {
                        return -1;
                    }
                    if (m2.getAccountId() == homeInfo.getCreatorAid()) {
                        return 1;
                    }
                    if (m1.isManager() && !m2.isManager()) {
                        return -1;
                    }
                    if (!m1.isManager() && m2.isManager()) {
                        return 1;
                    }
                    if (m1.isManager() && m2.isManager()) {
                        if (m1.getPayTime() > m2.getPayTime()) {
                            return -1;
                        } else if (m1.getPayTime() < m2.getPayTime()) {
                            return 1;
                        }
                    }
                    return 0;
                }
            };
        }
        // Every member lookup the screen makes goes through getMemberList, so a sorted copy would
        // not be seen.
        Collections.sort(homeInfo.getMemberList(), memberComparator);
    }

    private void refreshMembers() {
        sortMembers();
        displayMembers.clear();

        // Caps the grid at 15 entries. With 20 members, the first 15 after sorting are shown; with
        // 3, all 3 are shown.
        for (int i = 0; i < Math.min(15, homeInfo.getMemberList().size()); i++) {
            displayMembers.add(homeInfo.getMemberList().get(i));
        }
        memberAdapter.notifyDataSetChanged();
    }

    private void refreshUi() {
        // Listeners are attached here rather than in bindViews, so taps can only happen once
        // homeInfo exists.
        ImageLoader2.getInstance().loadImage(self, homeLogoView, UrlUtil.getImageUrl(homeInfo.getLogo()));
        circleNameText.setText(homeInfo.getName());
        circleIdText.setText("ID：" + String.valueOf(homeInfo.getId()));
        creatorNameText.setText(homeInfo.getCreator().getName());
        creatorLogoView.setPerson(homeInfo.getCreator());
        baseInfoFrame.setOnClickListener(this);
        labelBar.setOnClickListener(this);

        // Keywords are space-separated. For example, "a b" gives two labels, while a null or empty
        // value hides the layout and clears its old labels.
        String labelStr = homeInfo.getKeywords();
        String[] labels = null;
        if (!TextUtils.isEmpty(labelStr)) {
            labels = labelStr.split(" ");
        }
        if (labels == null) {
            labelLayout.setVisibility(View.GONE);
            labelLayout.clearLabels();
        } else {
            labelLayout.setVisibility(View.VISIBLE);
            labelLayout.setLabels(labels);
        }

        introBar.setOnClickListener(this);
        if (TextUtils.isEmpty(homeInfo.getDes())) {
            introText.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
            introText.setText(homeInfo.getDes());
        }

        refreshMembers();
        // The count shown is the full member list size, not the up-to-15 entries in the grid.
        guestBar.setTailText(homeInfo.getMemberList().size() + "人");
        guestBar.setOnClickListener(this);


        fanBar.setTailText(homeInfo.getNewFollowerNum() + "人");
        fanBar.setOnClickListener(this);
        updateEditableState();
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View convertView) {
        // The top bar is set up first. Its button handler only uses homeId, which is already read
        // from the intent.
        initTopBar();
        baseInfoRightArrow = findViewById(R.id.base_info_right_arrow);
        baseInfoFrame = findViewById(R.id.base_info_frame);
        homeLogoView = findViewById(R.id.home_logo);
        circleNameText = findViewById(R.id.circle_name);
        circleIdText = findViewById(R.id.circle_id);
        creatorNameText = findViewById(R.id.creator_name);
        creatorLogoView = findViewById(R.id.creator_logo);
        labelBar = findViewById(R.id.label_bar);
        labelBar.attachFrame(R.id.label_frame);
        labelLayout = findViewById(R.id.label_view);
        labelLayout.setStandardWidgetWidth(DimenUtils.dp2px(self, 53.0F));
        labelLayout.setLabelStyle(getResources().getColor(R.color.white), getResources().getColor(R.color.white), R.drawable.label_blue, R.drawable.label_blue);
        labelLayout.setSingleCellHorizontalSpacingDp(10);
        labelLayout.setBodyTextSizeSp(12);
        labelLayout.setCellPadding(DimenUtils.dp2px(self, 2.0F), DimenUtils.dp2px(self, 2.0F));
        labelLayout.setAllowClick(false);
        introBar = findViewById(R.id.intro_bar);
        introBar.attachFrame(R.id.intro_frame);
        introText = findViewById(R.id.intro_text);
        guestBar = findViewById(R.id.guest_bar);
        guestBar.attachFrame(R.id.guest_frame);
        CusSmallIconView inviteView = new CusSmallIconView(self);
        inviteView.show("+邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.showInviteLinkShareDialog(self, homeInfo, WidgetUtil.CircleInviteType.GUEST);
            }
        });
        guestBar.addRightView(inviteView);
        guestRecycler = findViewById(R.id.guest_recycler);
        // Frozen so that the grid neither scrolls nor re-lays out on its own. With 5 columns, the
        // 15-member cap fills at most three rows.
        guestRecycler.setLayoutFrozen(true);
        guestRecycler.setLayoutManager(new GridLayoutManager(self, 5));
        memberAdapter = new QJInformationPersonNewAdapter(self, displayMembers);
        guestRecycler.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(new QJInformationPersonNewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Invalid positions return early. Any exception while routing is printed and
                    // swallowed.
                    if (position < 0 || position > displayMembers.size()) {
                        return;
                    }
                    AldeRioMember info = displayMembers.get(position);
                    // A profile id of -1 opens the friend picker with the room id, -2 opens the
                    // all-members screen in delete mode, and any other id opens that member's
                    // person page by account id.
                    if (info.getProfileSimple().getId() == -1l) {
                        Intent intent = new Intent(self, SelectFriendToCreateTalkGroupAct.class);
                        intent.putExtra("ARG_ROOM_ID", homeInfo.getId());
                        ActivityNavigator.startActivity(self, intent);
                    } else if (info.getProfileSimple().getId() == -2l) {
                        Intent intent = new Intent(self, TalkGroupAllMembersAct.class);
                        intent.putExtra("homeId", homeInfo.getId());
                        intent.putExtra("deleteMode", true);
                        ActivityNavigator.startActivity(self, intent);
                    } else {
                        PageJumpHelper.openPersonPage(self, info.getAccountId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fanBar = findViewById(R.id.fan_bar);
        CusSmallIconView inviteFView = new CusSmallIconView(self);
        inviteFView.show("+邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.showInviteLinkShareDialog(self, homeInfo, WidgetUtil.CircleInviteType.FAN);
            }
        });
        fanBar.addRightView(inviteFView);

        // Called last, so every view field used by refreshUi and refreshMembers is assigned before
        // the callback fires.
        loadHomeInfo();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_circle_info;
    }

    /**
     * The three checks are independent. Each view only gets this listener in refreshUi, and
     * updateEditableState leaves it clickable only for the creator.
     */
    @Override
    public void onClick(View v) {
        if (v == baseInfoFrame) {
            Intent intent = new Intent(self, ArticleCircleEditInfoAct.class);
            intent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
            ActivityNavigator.startActivity(self, intent);
        }
        if (v == labelBar) {
            Intent intent = new Intent(self, ArticleCircleEditLabelAct.class);
            intent.putExtra("BUNDLE_KEY_HOME_ID", homeId);
            ActivityNavigator.startActivity(self, intent);
        }
        if (v == introBar) {
            WidgetUtil.openPublicEdit(self, PublicEditController.EditType.CIRCLE_INTRO, homeId, "编辑介绍", homeInfo.getDes(), 200);
        }
    }

    /**
     * Repaints from the in-memory homeInfo without refetching, so the screen only changes if that
     * instance was already updated.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if ("com.calnonia.help.action.update.group.info".equals(intent.getAction())) {
            refreshUi();
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // A missing key yields 0 from Bundle.getLong.
        homeId = bundle.getLong("BUNDLE_KEY_HOME_ID");
    }


}
