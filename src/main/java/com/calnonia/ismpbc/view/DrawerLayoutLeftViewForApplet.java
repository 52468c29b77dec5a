/*
 * Builds a vertical drawer panel that inflates its own layout and fills a four-column grid with
 * menu entries taken from two parallel resource arrays. Each tapped grid position runs a fixed
 * action: it starts an activity, shows the cover view, asks for location access, or toggles a view
 * inside the layout. During setup, initCoverView creates a cover view and a red-point cleaner
 * view, then attaches both to the activity's decor view once layout has run. The context must be
 * an Activity, and a MainActivity for the back button and the location entry.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.controller.ImListKeys;
import com.calnonia.core.widget.view.CusRedPointCleanerView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AppletLeftViewActivity;
import com.calnonia.ismpbc.activity.CalendarListActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MyArticleAndCommentCollectionAct;
import com.calnonia.ismpbc.activity.PublishCommentAct;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.ismpbc.controller.RedPointController;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.luck.picture.lib.tools.ScreenUtils;

import app.account.BaseApplication;
import app.location.LocationHelper;
import app.share.ShareItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Every constructor ends in init, so each instance builds its grid and cover views exactly once.
 */
public class DrawerLayoutLeftViewForApplet extends LinearLayout {
    private Context context;
    private CusMultiFuncCoverView coverView;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private List<ShareItem> menuItems = new ArrayList<>();
    /**
     * This value is recomputed on every getItemOffsets call and is never read anywhere else.
     */
    private float itemWidth = 0;
    /**
     * refreshRedPoints skips any of these three views that is null.
     */
    private View redPointView1;
    private View redPointView2;
    private View redPointView14;

    public DrawerLayoutLeftViewForApplet(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated first, because each findViewById below searches the children it
     * adds.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.layout_drawerlayout_left_applet, this);
        Topbar topbar = findViewById(R.id.topbar);
        recyclerView = findViewById(R.id.recycle_view_left);
        ImageView ivThreePoint = findViewById(R.id.iv_three_point_left);
        // The three-point icon forwards to the host's back handling, so the context must be a
        // MainActivity or this cast throws.
        ivThreePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onBackPressed();
            }
        });
        initCoverView();
        String[] menuNames = context.getResources().getStringArray(R.array.left_drawer_names_title);
        // Icon i is paired with name i, so both arrays must list entries in the same order and the
        // icon array must be at least as long.
        TypedArray icons = context.getResources().obtainTypedArray(R.array.left_drawer_names_icons);
        for (int i = 0; i < menuNames.length; i++) {
            ShareItem item = new ShareItem();
            item.setIcon(icons.getDrawable(i));
            item.setName(menuNames[i]);
            menuItems.add(item);
        }
        GridLayoutManager manager = new GridLayoutManager(this.context, 4);
        recyclerView.setLayoutManager(manager);
        // The offsets reserve 50dp for each of the four columns and split the rest of the screen
        // into five equal gaps. For example, a 1080 px screen at density 3 gives 1080 - 4*150 =
        // 480, so itemWidth = 96 and padding = 15. The call then receives 66 and 81.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                float screenwidth = RecyclerViewUtil.getScreenWidth((Activity)context);
                float paddingWidth = screenwidth - ScreenUtils.dip2px(context,50f)*4;
                itemWidth = paddingWidth / 5f;//计算一个 item 的宽度
                float padding = ScreenUtils.dip2px(context,5f);
                RecyclerViewUtil.setGridItemOffsets(1, 4, outRect, parent.getChildAdapterPosition(view), (int) (itemWidth - 2 * padding), (int) (itemWidth - padding));
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new MyAdapter(context,menuItems);
        recyclerView.setAdapter(adapter);
        // The switch matches positions by array index, so reordering the resource arrays changes
        // which action each entry runs.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Cases 0 and 1 share this field; the later cases use their own local intents.
            private Intent intent;
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position) {
                    case 0:
                        intent = new Intent(context, CalendarListActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        break;
                    case 1:
                        intent = new Intent(context, AppletLeftViewActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                        break;
                    case 2:
                        // Shows the cover, updates red point 14 with null, then re-syncs the bound
                        // red-point views.
                        if(coverView!=null){
                            coverView.showCover();
                            RedPointController.getInstance().updateRedPoint(14, null);
                            refreshRedPoints();
                        }
                        break;
                    case 3:
                        // When location services are off, the user gets the settings dialog.
                        // Otherwise MainActivity requests the location permission.
                        if(!LocationHelper.isLocationServiceEnabled(context)){//定位没有打开定位服务
                            LocationHelper.showLocationServiceDialog(context);
                        }else{
                            ((MainActivity)context).requestPermissions(IPermissionEnum.PERMISSION.LOCATION);//动态注册Location权限
                        }

                        break;
                    case 4:
                        CusCommentSupportDetailsView detailsView = findViewById(R.id.comment_support_view);
                        // Visibility flips on each tap, but the counts are set on every tap,
                        // including the one that hides the view.
                        if (detailsView.getVisibility() == GONE) {
                            detailsView.setVisibility(VISIBLE);
                        } else {
                            detailsView.setVisibility(GONE);
                        }
                        detailsView.setCounts(33, 44, 55, 66, 77, 55, 66, 77, 88, 99, 200);
                        break;
                    case 5:
                        // Index 1 of test_frame is used as a toggle slot: if it holds this view
                        // type, that view is removed; otherwise a new one is inserted there.
                        // getChildAt returns null past the end, which fails the instanceof test.
                        // addView at index 1 needs the frame to already hold at least one child,
                        // or it throws.
                        ViewGroup parent = findViewById(R.id.test_frame);
                        if (parent.getChildAt(1) instanceof CusShowYourAttitudeView) {
                            parent.removeViewAt(1);
                        } else {
                            CusShowYourAttitudeView rectView = new CusShowYourAttitudeView(context);
                            parent.addView(rectView, 1);
                        }
                        break;
                    case 6:
                        ViewGroup parent1 = findViewById(R.id.test_frame);
                        // Same toggle as case 5. If index 1 holds the other case's view, that view
                        // is not removed; the new bar is inserted ahead of it and pushes it to
                        // index 2.
                        if (parent1.getChildAt(1) instanceof CusDoubleScoreProgressBar) {
                            parent1.removeViewAt(1);
                        } else {
                            CusDoubleScoreProgressBar scoreProgressBar = new CusDoubleScoreProgressBar(context);
                            scoreProgressBar.setTriRectValues(1F, 0.3F, 0.8F);
                            scoreProgressBar.setScore(4.50F);
                            parent1.addView(scoreProgressBar, 1);
                        }
                        break;
                    case 7:
                        Comment targetPirically = new Comment();
                        targetPirically.setSender(BaseApplication.getInstance().getContact2());
                        targetPirically.setScore(3.30D);
                        targetPirically.setTargetComment(targetPirically);
                        break;
                    case 8:
                            // Cases 8 to 10 start their screens through ActivityNavigator instead
                            // of calling startActivity directly.
                            Intent intent = new Intent(context, PublishCommentAct.class);
                            ActivityNavigator.startActivity(context, intent);
                            break;
                    case 9://我的收藏
                            Intent collectionIntent = new Intent(context, MyArticleAndCommentCollectionAct.class);
                            ActivityNavigator.startActivity(context, collectionIntent);
                            break;
                    case 10://搜索
                        Intent searchIntent = new Intent(context, SearchAllAct.class);
                        ActivityNavigator.startActivity(context, searchIntent);
                        break;
                    }
            }
        });
    }

    /**
     * 初始化coverView<br/>
     * 已经在初始化蒙层红点
     */
    private void initCoverView() {
        // The cleaner view is kept in the static ImListKeys.redPointView, so each new instance
        // replaces the one from an earlier instance.
        ImListKeys.redPointView = new CusRedPointCleanerView(context);
        // These params are final so the posted runnable can set their heights once the content
        // height is known.
        final ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImListKeys.redPointView.setLayoutParams(containerParams);
        final FrameLayout frameLayout = new FrameLayout(context);
        final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameParams);
        coverView = new CusMultiFuncCoverView(context);
        frameLayout.addView(coverView);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        coverView.setLayoutParams(params2);
        ((Activity) context).getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // content_frame must be inside this view's inflated layout, because the lookup
                // searches only this view's subtree.
                frameParams.height = findViewById(R.id.content_frame).getHeight();
                frameLayout.setLayoutParams(frameParams);
                containerParams.height = frameParams.height;
                ImListKeys.redPointView.setLayoutParams(containerParams);
                ViewGroup rootContainer = (ViewGroup) ((Activity) context).getWindow().getDecorView();
                // The frame is added before the cleaner view, so the cleaner view draws on top of
                // it.
                rootContainer.addView(frameLayout);
                ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(ImListKeys.redPointView);
                // Shifting the view down by the full screen height starts it off-screen below the
                // bottom edge.
                ImListKeys.redPointView.setTranslationY(KeyboardUtil.getScreenHeight(context));
            }
        });
        Techniques.SlideOutDown.getAnimator();
        Techniques.SlideInUp.getAnimator();
    }

    /**
     * For ids 1, 2 and 14, each non-null view is shown or hidden from the controller's current
     * state and then bound to that id.
     */
    public void refreshRedPoints() {
        if (redPointView1 != null) {
            redPointView1.setVisibility(RedPointController.getInstance().hasRedPoint(1) ? VISIBLE : GONE);
            RedPointController.getInstance().bindRedPointView(redPointView1, 1);
        }
        if (redPointView2 != null) {
            redPointView2.setVisibility(RedPointController.getInstance().hasRedPoint(2) ? VISIBLE : GONE);
            RedPointController.getInstance().bindRedPointView(redPointView2, 2);
        }
        if (redPointView14 != null) {
            redPointView14.setVisibility(RedPointController.getInstance().hasRedPoint(14) ? VISIBLE : GONE);
            RedPointController.getInstance().bindRedPointView(redPointView14, 14);
        }
    }

    /**
     * Binds each row's icon and label from its ShareItem.
     */
    public class MyAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {
        public MyAdapter(Context context, List<ShareItem> data) {
            super(R.layout.cus_group_share_article_menu_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareItem item) {
            LinearLayout view = helper.getView(R.id.ll_ll);
            TextView txt = helper.getView(R.id.share_way);
            ImageView icon = helper.getView(R.id.share_icon);
            icon.setImageDrawable(item.getIcon());
            txt.setText(item.getName());
        }
    }

    /**
     * Runs the same init as the other constructors, so XML inflation also builds the grid and
     * cover views.
     */
    public DrawerLayoutLeftViewForApplet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerLayoutLeftViewForApplet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
