/*
 * Shows saved articles and saved comments as two pages of a pager, driven by a top bar with two
 * title tabs. Tapping a title moves the pager, and swiping the pager selects the matching title.
 * The bar's left icon reflects whether any drafts exist and is refreshed whenever the
 * "activate_draft_icon" event arrives. The first time drafts are found, a tip fades in and then
 * fades out. hideRightButtons should be set before initViews, because it decides the right
 * buttons, the children's edit mode and whether a back arrow replaces the draft icon.
 */
package com.calnonia.ismpbc.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.fragment2.ArticleCollectionListFragment;
import app.fragment2.CommentCollectionListFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class ArticleCollectionFragment extends BaseFragment {

    private TopBarForMultiFunc topBar;
    private CusViewPager viewPager;
    private ArticleCollectionListFragment articlesFragment;
    private CommentCollectionListFragment commentsFragment;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private View tipsFrame;
    private TextView tipsText;
    /**
     * Latest fade-in or fade-out animation played on tipsFrame; it is non-null once showTips has
     * run.
     */
    private YoYo.YoYoString tipsAnimation;
    /**
     * Created once and then reused, so that removeCallbacks can find and cancel a fade-out that is
     * still pending.
     */
    private Runnable hideTipsRunnable;
    /**
     * True while the draft tip is still due; it flips to false on first display, so the tip
     * appears at most once per fragment instance.
     */
    private boolean draftTipShown = true;
    private boolean hideRightButtons = false;

    /**
     * When hideRightButtons is set, the bar shows a back arrow and drafts are never read.
     * Otherwise a null or empty draft list gives the normal icon, a non-empty one the pressed
     * icon, and both open DiscussDraftAct unless checkLoggedIn returns true.
     */
    private void updateDraftIcon() {
        if (hideRightButtons) {
            topBar.showArrowBack();
            return;
        }
        final List drafts = WidgetUtil.getDrafts();
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetUtil.checkLoggedIn(activity)) {
                    return;
                }
                Intent intent = new Intent(activity, DiscussDraftAct.class);
                ActivityNavigator.startActivity(activity, intent);
            }
        };
        if (drafts != null && drafts.size() > 0) {
            topBar.setLeftIcon(R.drawable.icon_draft_pressed, l);
            if (draftTipShown) {
                draftTipShown = false;
                showTips("您的草稿保存在这里");
            }
        } else {
            topBar.setLeftIcon(R.drawable.icon_draft_normal, l);
        }
    }

    /**
     * If an earlier tip is still animating, it is stopped and its pending fade-out is cancelled,
     * so an old timer cannot hide the new text early. The fade-in lasts 300 ms, then the fade-out
     * is posted 2700 ms later, so fading out starts 3000 ms after the call.
     */
    private void showTips(final String text) {
        tipsText.setText(text);
        if (tipsAnimation != null) {
            tipsAnimation.stop(true);
            if (hideTipsRunnable != null) {
                BaseApplication.getInstance().getHandler().removeCallbacks(hideTipsRunnable);
            }
        }
        if (hideTipsRunnable == null) {
            hideTipsRunnable = new Runnable() {
                @Override
                public void run() {
                    tipsAnimation = YoYo.with(Techniques.FadeOut).
                            duration(300).playOn(tipsFrame);
                }
            };
        }
        tipsAnimation = YoYo.with(Techniques.FadeIn).duration(300).
                onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // Removing before posting keeps at most one fade-out queued on the shared
                        // handler.
                        BaseApplication.getInstance().getHandler().removeCallbacks(hideTipsRunnable);
                        BaseApplication.getInstance().getHandler().postDelayed(hideTipsRunnable, 2700);
                    }
                }).playOn(tipsFrame);
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View viewRoot) {
        // The listener below uses viewPager, which is assigned later in this method; that only
        // works because taps arrive after initViews returns.
        topBar = (TopBarForMultiFunc) viewRoot.findViewById(R.id.top_selection_bar);
        topBar.setTitleList("文章", "评论");
        if (!hideRightButtons) {
            // Button ids 1 and 0 here are the ids matched in onButtonClick: 1 opens search, 0
            // opens publishing.
            topBar.setRightButtons(new int[]{1, 0});
        }
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int position) {
                viewPager.setCurrentItem(position, true);
            }

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onButtonClick(int id) {
                // These are separate checks, not else-if; id 99 finishes the host activity.
                if (id == 99) {
                    finishActivity();
                }
                if (id == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (id == 0) {
                    if (WidgetUtil.checkLoggedIn(activity)) {
                        return;
                    }
                    Intent intent = new Intent(activity, ArticleFirstPublishAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
            }
        });
        articlesFragment = new ArticleCollectionListFragment();
        articlesFragment.setEditMode(hideRightButtons);
        commentsFragment = new CommentCollectionListFragment();
        commentsFragment.setEditMode(hideRightButtons);
        // Articles are added first and comments second, matching titles 0 and 1, so pager
        // positions and title positions map one-to-one.
        fragments.add(articlesFragment);
        fragments.add(commentsFragment);
        viewPager = (CusViewPager) viewRoot.findViewById(R.id.view_pager);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments, "文章", "评论");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                topBar.selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tip views must be found before updateDraftIcon runs, because it may call showTips,
        // which uses them.
        tipsFrame = viewRoot.findViewById(R.id.tips_frame);
        tipsText = (TextView) viewRoot.findViewById(R.id.tips);
        updateDraftIcon();
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("activate_draft_icon".equals(intent.getAction())) {
            // 更新草稿按钮图标
            updateDraftIcon();
        }
    }

    @Override
    protected void initArguments(Bundle argu) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_article_collection;
    }

    /**
     * Read in initViews and in updateDraftIcon; a change after the view is built only affects the
     * icon on later draft events.
     */
    public void setHideRightButtons(boolean hideRightButtons) {
        this.hideRightButtons = hideRightButtons;
    }
}
