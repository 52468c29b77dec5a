/*
 * Shows the details page of one circle, identified by homeId from the launch arguments. It pairs a
 * collapsing header with a DiscussTabFragment below. bindViews sets up the top bar, asks
 * EntityCacheController for the circle and fills the header through showHomeInfo. It then installs
 * the fragment with setupFragment. The fragment container's CanRefreshBehavior reports scrolls,
 * and these switch the header's scroll flags and turn the fragment's pull-to-refresh on or off.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.ismpbc.view.behavior.CanRefreshBehavior;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;

import org.json.JSONObject;

import listener.DismissListener;
import app.chat.ImagePreviewHelper;
import com.calnonia.util.ToastUtil;

/**
 * 圈子详细资料界面
 */
public class ArticleCircleDetailsAct extends BaseActivity
{

    private AppBarLayout.LayoutParams  toolbarParams;
    private CollapsingToolbarLayout    collapsingToolbar;
    private long                       homeId;
    private AldeRioInfo            homeInfo;
    private ImageView                  circleLogo;
    private TextView                   circleName, circleIntro;
    private TopBarForMultiFunc         topBar;
    private FrameLayout                fragmentContainer;
    
    /**
     * A missing or zero KEY_HOME_ID force-finishes the screen with an error toast, because every
     * later lookup needs the id.
     */
    @Override
    protected void readIntentArgs(Bundle b)
    {
        super.readIntentArgs(b);
        if (b != null)
        {
            this.homeId = b.getLong("KEY_HOME_ID", 0);
        }
        
        if (homeId == 0)
        {
            forceFinish();
            ToastUtil.showMessage("获取圈子信息失败");
            return;
        }
    }
    
    @Override
    protected int getLayoutId2()
    {
        return R.layout.act_article_circle_details;
    }
    
    /**
     * The fragment already in the container is reused, for example after recreation, so a second
     * copy is not added. Only a newly created fragment gets the homeId argument and an add
     * transaction.
     */
    private void setupFragment()
    {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        androidx.fragment.app.Fragment existing = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        final DiscussTabFragment fragment = existing instanceof DiscussTabFragment ? (DiscussTabFragment) existing : new DiscussTabFragment();
        if (!(existing instanceof DiscussTabFragment))
        {
            Bundle args = new Bundle();
            args.putLong("KEY_HOME_ID", homeId);
            fragment.setArguments(args);
            androidx.fragment.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(fragmentContainer.getId(), fragment);
            trans.commit();
        }
        
        final CoordinatorLayout.LayoutParams p   = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        CoordinatorLayout.Behavior      b = p.getBehavior();
        // Runs only when the layout gives the container a CanRefreshBehavior. toolbarParams is
        // read inside the listener, so bindViews must set it before this method runs.
        if (b instanceof CanRefreshBehavior)
        {
            CanRefreshBehavior crb = (CanRefreshBehavior) b;
            crb.setOnScrollListener(new CanRefreshBehavior.OnScrollListener()
            {
                @Override
                public void onScroll(boolean isRefresh, float curY, float dy)
                {
                    // Scrolling up or still while the content is offset lets the header collapse
                    // and stay collapsed. Scrolling down at offset 0 adds enter-always, so the
                    // header can expand again. requestLayout applies the new flags.
                    if (dy <= 0 && curY > 0)
                    {
                        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                        collapsingToolbar.requestLayout();
                    }
                    else if (dy > 0 && curY == 0)
                    {
                        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                        collapsingToolbar.requestLayout();
                    }
                    
                    if (isRefresh)
                    {
                        fragment.enableRefresh();
                    }
                    else
                    {
                        fragment.disableRefresh();
                    }
                }
            });
        }
    }
    
    @Override
    protected void bindViews(View view)
    {
        circleLogo = (ImageView) findViewById(R.id.circle_logo);
        circleName = (TextView) findViewById(R.id.circle_name);
        circleIntro = (TextView) findViewById(R.id.circle_intro);
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        topBar.showArrowBack();
        // The codes 3, 4 and 0 choose the right-hand buttons. In the click handler, 99 closes the
        // screen and 4 opens the circle info page.
        topBar.setRightButtons(new int[] { 3, 4, 0 });
        topBar.makeRootTransparent();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener()
        {
            @Override
            public void onButtonClick(int type)
            {
                if (type == 99) finish();
                if (type == 4) WidgetUtil.openArticleCircleInfo(self, homeId);
            }
            
            @Override
            public void onMoodClick()
            {
            
            }
            
            @Override
            public void onTitleClick(int type)
            {
            
            }
            
            @Override
            public void onLogoClick()
            {
            
            }
        });
        
        // onNotCached shows a loading tip, onLoaded dismisses it and fills the header, and onError
        // closes the screen once the error dialog is dismissed.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>()
        {
            @Override
            public void onLoaded(AldeRioInfo vhi, boolean isFromCache, JSONObject resp)
            {
                dismissTip();
                homeInfo = vhi;
                showHomeInfo();
            }
            
            @Override
            public void onNotCached()
            {
                showTipMessage("正在获取圈子信息");
            }
            
            @Override
            public void onError(String errorMsg)
            {
                showErrorWithCallback("获取圈子信息异常", new DismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        finish();
                    }
                });
            }
        });
        // Called after toolbarParams and collapsingToolbar are set, because its scroll listener
        // uses both.
        setupFragment();
    }
    
    /**
     * Returns early while no circle data has loaded, so the header stays empty. The logo click
     * previews the full logo image from the loaded info.
     */
    private void showHomeInfo()
    {
        if (homeInfo == null) return;
        ImageLoader2.getInstance().loadImage(self, circleLogo, ImageUrlUtil.getImageUrl(homeInfo.getLogo()));
        circleName.setText(homeInfo.getName());
        circleIntro.setText(homeInfo.getDes());
        circleLogo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImagePreviewHelper.showImageListDefault(self, homeInfo.getLogo(), ImageUrlUtil.getImageUrl(homeInfo.getLogo()), 1, 1, circleLogo, 0, KeyboardUtil.getKeyboardHeight(self));
            }
        });
    }
}
