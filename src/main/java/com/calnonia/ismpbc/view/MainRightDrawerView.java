/*
 * A slide-in panel that shows either a profile header or a login prompt above a list of navigation
 * entries, and moves itself along the X axis to show or hide. applyMode sets up the header for the
 * chosen mode and rebuilds the entries; only mode 0 produces entries. showDrawer and hideDrawer
 * track the target state in `shown`, stop any running animation, and start a new one whose
 * duration scales with the distance still to travel. lockDrawer and unlockDrawer block showing and
 * restore it. Tapping an entry opens an activity through ActivityNavigator, and tapping the
 * background posts a close Intent on the EventBus.
 */
package com.calnonia.ismpbc.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.FriendQuestionAndAnswerRmsgListAct;
import com.calnonia.ismpbc.activity.GroupIMAct;
import com.calnonia.ismpbc.activity.HomeMyselfAct;
import com.calnonia.ismpbc.activity.RmsgChannelListActivity;
import com.calnonia.ismpbc.activity.RmsgDiscoverListAct;
import com.calnonia.ismpbc.activity.RmsgFollowListAct;
import com.calnonia.ismpbc.activity.ShareAccountListAct;
import com.calnonia.imcache.helper.NavigationHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainRightDrawerView extends FrameLayout {
    private View drawerRoot;
    private CusPersonLogoView logoView;
    private View loginTip;
    private View personFrame;
    private TextView nameText;
    private RecyclerView recyclerView;
    private NodeAdapter adapter;
    /**
     * Only mode 0 gets the profile header, the background close handler and any list entries.
     */
    private int mode = 0;
    /**
     * This same list instance is handed to the adapter, so rebuildNodes must refill it in place
     * rather than replace it.
     */
    private ArrayList<DrawerNode> nodes = new ArrayList<>();
    /**
     * Target state, set when an animation starts rather than when it ends, so repeated calls
     * during an animation are ignored.
     */
    private boolean shown = false;
    private boolean locked = false;
    /**
     * The animation started last; it is stopped before a new one starts so two translations never
     * run together.
     */
    private YoYo.YoYoString animator;

    public MainRightDrawerView(Context context) {
        super(context);
        initView();
    }

    public MainRightDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainRightDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * For any mode other than 0 the list is left empty, which also keeps lockDrawer and
     * unlockDrawer from moving the drawer.
     */
    private void rebuildNodes() {
        nodes.clear();
        if (mode == 0) {
            DrawerNode n;
            n = new DrawerNode();
            n = new DrawerNode();
            n.title = "俱乐部";
            n.action = 2;
            nodes.add(n);
            n = new DrawerNode();
            n.title = "关注";
            n.action = 3;
            nodes.add(n);
            n = new DrawerNode();
            n.title = "热推";
            n.action = 4;
            nodes.add(n);
            n = new DrawerNode();
            n.title = "分享号";
            n.action = 5;
            nodes.add(n);
            n = new DrawerNode();
            n.title = "商城";
            n.action = 7;
            nodes.add(n);
        }

        // The adapter wraps the nodes list directly, so it only needs to be told to redraw.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_right_drawer, this);
        drawerRoot = findViewById(R.id.right_drawer_root);
        logoView = findViewById(R.id.right_drawer_logo);
        personFrame = findViewById(R.id.right_drawer_person_frame);
        loginTip = findViewById(R.id.tv_tip_login);
        nameText = findViewById(R.id.right_drawer_name);
        recyclerView = findViewById(R.id.right_drawer_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built with the shared nodes list, which is empty until applyMode calls rebuildNodes.
        adapter = new NodeAdapter(nodes);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing if already hidden.
     */
    public void hideDrawer() {
        if (!shown)
            return;
        shown = false;
        if (animator != null) {
            animator.stop(false);
        }
        int distance = getWidth();
        // Scales the duration with the distance left to the hidden position: for width 400 and
        // translationX 100, (1 - 100/400) * 200 = 150 ms, and from fully shown (0) it takes the
        // full 200 ms.
        int duration = (int) ((1 - Math.abs(getTranslationX()) / distance) * 200);
        animator = YoYo.with(new HideAnimator()).duration(duration).playOn(this);
    }

    public void lockDrawer() {
        locked = true;
        // Hides only when there are entries to hide.
        if (shown && !nodes.isEmpty()) {
            hideDrawer();
        }
    }

    public void unlockDrawer() {
        locked = false;
        // locked is cleared first, so the showDrawer call here is not blocked by the lock.
        if (!shown && !nodes.isEmpty()) {
            showDrawer();
        }
    }

    public void showDrawer() {
        // A locked drawer stays hidden until unlockDrawer is called.
        if (shown || locked)
            return;

        shown = true;

        if (animator != null) {
            animator.stop(false);
        }

        int width = getWidth();
        // Duration is proportional to the remaining offset: for width 400, from 400 it takes 200
        // ms and from 100 it takes 50 ms.
        int duration = (int) (Math.abs(getTranslationX()) / width * 200);
        animator = YoYo.with(new ShowAnimator()).duration(duration).playOn(this);
    }

    /**
     * Slides from the current offset to a translation equal to the view's width, moving it fully
     * off to the right.
     */
    private class HideAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // getWidth refers to the enclosing drawer view, which is also the target because
            // playOn is given this.
            int distance = getWidth();
            float from = getTranslationX();
            float to = distance;

            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", from, to));
        }

        /**
         * Left empty so the final translation is kept after the animation ends.
         */
        @Override
        public void reset(View target) {

        }
    }

    private class ShowAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            int distance = getWidth();
            float from = getTranslationX();
            float to = -Math.abs(getTranslationX());

            // Always ends at translationX 0, the fully shown position, starting from wherever the
            // view currently is.
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", from, 0));
        }

        @Override
        public void reset(View target) {

        }
    }

    /**
     * Binds each node's title, badge and divider, and a click handler that opens the node's
     * destination.
     */
    private class NodeAdapter extends BaseQuickAdapter<DrawerNode, BaseViewHolder> {
        public NodeAdapter(List<DrawerNode> data) {
            super(R.layout.item_main_right_drawer_node, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final DrawerNode node) {
            ((TextView) helper.getView(R.id.node_name)).setText(node.title);
            CusRedPointView redPointView = helper.getView(R.id.node_red_point);
            // A positive badgeCount is shown as a number; otherwise showDot is passed through in
            // point mode.
            if (node.badgeCount > 0) {
                redPointView.showRedPoint(node.badgeCount, CusRedPointView.MODE_COUNT);
            } else {
                redPointView.showRedPoint(node.showDot, CusRedPointView.MODE_POINT);
            }
            helper.getView(R.id.node_root).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 7 skips the login check; every other action goes ahead only when
                    // WidgetUtil.checkLoggedIn returns false.
                    if (node.action == 7 || !WidgetUtil.checkLoggedIn((Activity) MainRightDrawerView.this.getContext())) {
                        // Maps action codes to destinations; rebuildNodes creates actions 2, 3, 4,
                        // 5 and 7.
                        switch (node.action) {
                            case 0: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), GroupIMAct.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                            case 1: {
                                NavigationHelper.openGroupContacts(MainRightDrawerView.this.getContext());
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), RmsgChannelListActivity.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                            case 3: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), RmsgFollowListAct.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                            case 4: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), RmsgDiscoverListAct.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                            case 5: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), ShareAccountListAct.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                            case 6: {
                                Intent intent = new Intent(MainRightDrawerView.this.getContext(), FriendQuestionAndAnswerRmsgListAct.class);
                                ActivityNavigator.startActivity(MainRightDrawerView.this.getContext(), intent);
                                break;
                            }
                        }
                    }
                }
            });
            // Hides the divider on the last row: with five entries, positions 0 to 3 show it and
            // position 4 does not.
            helper.getView(R.id.node_line).setVisibility(helper.getAdapterPosition() < getData().size() - 1 ? VISIBLE : GONE);
        }
    }

    /**
     * An action code picks the click destination, and showDot and badgeCount drive the red point.
     */
    private class DrawerNode {
        private int action;
        private String title;
        private int showDot;
        private int badgeCount;
    }


    /**
     * Reads the login state once when called, so the header changes with login only if applyMode
     * is called again. It finishes by rebuilding the entries for the new mode.
     */
    public void applyMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            if (BaseApplication.getInstance().isLoggedIn()) {
                loginTip.setVisibility(GONE);
                personFrame.setVisibility(VISIBLE);
                personFrame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), HomeMyselfAct.class);
                        ActivityNavigator.startActivity(getContext(), intent);
                    }
                });
                // Header contents come from BaseApplication's current contact and name.
                logoView.bindContact(BaseApplication.getInstance().getContact2());
                nameText.setText(BaseApplication.getInstance().getName2());
            } else {
                personFrame.setVisibility(GONE);
                loginTip.setVisibility(VISIBLE);
                loginTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WidgetUtil.openLogin((Activity) getContext());
                    }
                });
            }
            // Only mode 0 installs the background handler that asks listeners to close the drawer.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.calnonia.action.ACTION_RIGHT_DRAWER_CLOSE");
                    EventBus.getDefault().post(intent);
                }
            });
        } else {
            loginTip.setVisibility(GONE);
            personFrame.setVisibility(GONE);
            // Outside mode 0 the header is hidden and the root is narrowed to 100 dp;
            // requestLayout applies the new width.
            ViewGroup.LayoutParams lp = drawerRoot.getLayoutParams();
            lp.width = ScreenUtil.dp2px(getContext(), 100.0F);
            drawerRoot.requestLayout();
        }

        // Rebuilt last so the entry list matches the mode just set.
        rebuildNodes();
    }
}
