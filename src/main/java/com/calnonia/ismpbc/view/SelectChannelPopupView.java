/*
 * Runs a full-screen filter panel where the user picks a relation depth and channels, working on a
 * copy of the shared config held by CurrentSelectedChannelListController. Choosing a depth,
 * refreshing or loading more requests channels through AldeRioApi, and after each page the
 * selected channels are merged to the top of the list. Channel checks follow two modes: with
 * see-all off, selectedList acts as a whitelist, and with it on, noSelectedList acts as a
 * blacklist. The confirm button writes the copy back to the controller and reports depth, symbol
 * and display text through FinishCallback, then dismiss slides the panel out.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.CurrentSelectedChannelListController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.plugin.im.RequestCallbacks;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

public class SelectChannelPopupView extends RelativeLayout implements View.OnClickListener
{
    private DismissListener dismissListener;
    private TopBarForMultiFunc topBar;
    private CusPersonRelationDepthSelectorForSelectChannelPopupWindow depthSelector;
    private CusCanRefreshLayout refreshLayout;
    private TextView seeAllChannelView;
    private TextView seeAllQaView;
    private ChannelAdapter2 channelAdapter;
    private FinishCallback finishCallback;
    /**
     * Depth options 1 to 5 filled by fillDepthItems; the selector listener looks entries up here
     * by requestInt.
     */
    private ArrayList<DepthItem> depthItems = new ArrayList();
    /**
     * List handed to the adapter at construction; onLoadMore joins its ids as the request key and
     * confirm scans it for explicit targets.
     */
    private ArrayList<Channel> channels = new ArrayList();
    /**
     * Working copy set by loadConfig; every toggle edits this copy, and only confirm writes it
     * back to the controller.
     */
    private CurrentSelectedChannelListController.SelectedChannelConfig config = null;

    public SelectChannelPopupView(Context context)
    {
        super(context);
        init();
    }

    public SelectChannelPopupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SelectChannelPopupView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // loadConfig runs first so config is set for the listeners and for updateTopBarState
        // below; the adapter does not exist yet, so its merge step returns early here.
        loadConfig();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_select_channel_board, this);
        contentFrame = findViewById(R.id.bg_root);
        // Starts invisible; dismiss later hides it with GONE once its animation ends.
        setVisibility(View.INVISIBLE);

        topBar = findViewById(R.id.select_channel_topbar);
        // The cast requires the view to be created with an Activity context; any other context
        // throws ClassCastException.
        ImmersionBar.setTitleBar((Activity) getContext(), topBar);
        topBar.showCloseButton();
        topBar.setTitleList("筛选");
        // 13 is the id registered here for the right button, so onButtonClick receives it when
        // that button is tapped and starts confirm.
        topBar.setRightButtons(new int[]{13});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener()
        {
            @Override
            public void onTitleClick(int type)
            {
            }

            @Override
            public void onButtonClick(int button)
            {
                if (button == 13)
                {
                    confirm();//选择完毕
                }
                // 99 is handled as the close action, which goes through saveAndDismiss and does
                // not write the edited copy back.
                if (button == 99)
                {
                    //关闭
                    saveAndDismiss();
                }
            }

            @Override
            public void onMoodClick()
            {

            }

            @Override
            public void onLogoClick()
            {

            }
        });

        depthSelector = findViewById(R.id.person_relation_depth_selector);
        depthSelector.setOnSeekTypeChangeListener(new CusPersonRelationDepthSelectorForSelectChannelPopupWindow.OnSeekTypeChangeListener()
        {
            @Override
            public void onSeekTypeChanged(CusPersonRelationDepthSelectorForSelectChannelPopupWindow.SeekType seekType)
            {
                // Maps the selector position to a depth number and finds the DepthItem with that
                // requestInt; a number outside 1 to 5 finds none and is ignored.
                int requestInt = CusPersonRelationDepthSelectorForSelectChannelPopupWindow.depthNumber(seekType);
                DepthItem finalItem = null;
                for (int j = 0; j < depthItems.size(); j++)
                {
                    if (depthItems.get(j).requestInt == requestInt)
                    {
                        finalItem = depthItems.get(j);
                        break;
                    }
                }
                if (finalItem != null)
                {
                    onDepthSelected(finalItem);
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_view);
        // 20 matches the minimum pageSize that loadChannels sends.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh passes no key, so loadChannels replaces the list and asks for at least
                // as many items as are already shown.
                loadChannels(null, false, false);
            }

            @Override
            public void onLoadMore()
            {
                // Load-more sends the ids of the loaded channels as the key; a non-empty key makes
                // loadChannels request 20 items and append instead of clearing.
                loadChannels(IdListJoiner.joinIds(channels), false, false);
            }
        });
        channelAdapter = new ChannelAdapter2(getContext(), channels);
        // The empty view is attached to the RecyclerView's parent so it can stand in for the list
        // when there are no channels.
        channelAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(channelAdapter);

        seeAllChannelView = findViewById(R.id.see_all_channel);
        seeAllChannelView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //清空目标
                config.getSelectedList().clear();
                config.getNoSelectedList().clear();
                // Both lists are emptied before the mode flips because each mode reads a different
                // list, so exceptions from the old mode would come back if the user switched back.
                setSeeAll(!config.isSeeAll());
            }
        });
        seeAllQaView = findViewById(R.id.see_all_question_and_answer);
        seeAllQaView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles only the friend Q&A flag; the channel lists are left as they are.
                setSeeFriendQA(!config.isSeeFriendQA());
            }
        });

        // Depth items must exist before the selector reports a change, and the top bar starts
        // enabled or disabled from the loaded copy.
        fillDepthItems();
        updateTopBarState();
    }

    private void fillDepthItems()
    {
        // Builds the five depth options with requestInt 1 to 5 and symbol 0; onDepthSelected
        // copies both into config.
        depthItems.clear();
        DepthItem firstDepth = new DepthItem();
        {
            firstDepth.requestInt = 1;
            firstDepth.symbol = 0;
        }
        depthItems.add(firstDepth);

        DepthItem secondDepth = new DepthItem();
        {
            secondDepth.requestInt = 2;
            secondDepth.symbol = 0;
        }
        depthItems.add(secondDepth);

        DepthItem thirdDepth = new DepthItem();
        {
            thirdDepth.requestInt = 3;
            thirdDepth.symbol = 0;
        }
        depthItems.add(thirdDepth);

        DepthItem fourDepth = new DepthItem();
        {
            fourDepth.requestInt = 4;
            fourDepth.symbol = 0;
        }
        depthItems.add(fourDepth);

        DepthItem fiveDepth = new DepthItem();
        {
            fiveDepth.requestInt = 5;
            fiveDepth.symbol = 0;
        }
        depthItems.add(fiveDepth);
    }

    private boolean isChannelChecked(Channel channel)
    {
        // Blacklist membership is checked first, so a channel in noSelectedList is unchecked in
        // either mode.
        if (CurrentSelectedChannelListController.containsChannel(config.getNoSelectedList(), channel))
        {
            return false;
        }
        // 真正选中的判断：
        // - 如果 isSeeAll = true，只要不在黑名单里就算选中
        // - 如果 isSeeAll = false，必须在白名单里才算选中
        return config.isSeeAll() || CurrentSelectedChannelListController.containsChannel(config.getSelectedList(), channel);
    }

    //选择了一个框
    private void onDepthSelected(final DepthItem depthItem)
    {
        // Tapping the depth that is already active returns without reloading.
        int lastRequestInt = config.getRequestInt();
        if (lastRequestInt == depthItem.requestInt)
        {
            return;
        }
        // 写入当前选择
        config.setRequestInt(depthItem.requestInt);
        config.setSymbol(depthItem.symbol);
        // 刷新列表
        loadChannels(null, true, true);
    }

    private void updateTopBarState()
    {
        // checkSameCondition compares the working copy with a fresh copy of the controller's
        // config. The confirm button is enabled only when they differ and the copy is not the
        // default config; for example, turning see-all on and then off again restores the stored
        // state and disables it.
        boolean isLastSameCondition = CurrentSelectedChannelListController.SelectedChannelConfig.checkSameCondition(config, CurrentSelectedChannelListController.getInstance().copyConfig());
        boolean isSameCondition = !isLastSameCondition;
        //判断是否真的选中了目标
        if (CurrentSelectedChannelListController.getInstance().isDefaultConfig(config))
        {
            isSameCondition = false;
        }
        topBar.setRightButtonEnabled(13, isSameCondition);
    }

    //融合选择的到列表，就是把选择的融合到adapter里面
    private void mergeSelectedIntoAdapter(boolean isReloadData)
    {
        // Does nothing while the adapter is null or nothing is selected.
        if (config.getSelectedList() == null || config.getSelectedList().isEmpty() || channelAdapter == null)
        {
            return;
        }
        //插入选中频道到开头
        channelAdapter.getData().addAll(0, config.getSelectedList());
        //这里会把重复的加进去两次，因为这一页中也许有选中的频道，我们要删除一次
        for (int i = 0; i < config.getSelectedList().size(); i++)
        {
            long selectedId = config.getSelectedList().get(i).getId();
            for (int j = config.getSelectedList().size(); j < channelAdapter.getData().size(); j++)
            {
                if (channelAdapter.getData().get(j).getId() == selectedId)
                {
                    channelAdapter.getData().remove(j);
                    j--;
                }
            }
        }
        // Only notifies the adapter when asked; the call from getItemCount passes false.
        if (isReloadData)
        {
            channelAdapter.notifyDataSetChanged();
        }
    }

    private void setSeeAll(boolean seeAll)
    {
        config.setSeeAll(seeAll);
        if (!seeAll)
        {
            Drawable drawable = ColorUtil.getDrawable(getContext(), R.drawable.cb_public_unchecked);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            seeAllChannelView.setCompoundDrawables(drawable, null, null, null);
        }
        else
        {
            Drawable drawable = ColorUtil.getDrawable(getContext(), R.drawable.cb_public_checked);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            seeAllChannelView.setCompoundDrawables(drawable, null, null, null);
        }
        updateTopBarState();
        // Rebinding re-runs isChannelChecked for every row, since what a check means depends on
        // seeAll.
        channelAdapter.notifyDataSetChanged();
    }

    private void setSeeFriendQA(boolean seeQaFriend)
    {
        config.setSeeFriendQA(seeQaFriend);
        if (!seeQaFriend)
        {
            Drawable drawable = ColorUtil.getDrawable(getContext(), R.drawable.cb_public_unchecked);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            seeAllQaView.setCompoundDrawables(drawable, null, null, null);
        }
        else
        {
            Drawable drawable = ColorUtil.getDrawable(getContext(), R.drawable.cb_public_checked);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            seeAllQaView.setCompoundDrawables(drawable, null, null, null);
        }
        updateTopBarState();
        channelAdapter.notifyDataSetChanged();
    }

    private void onChannelToggled(CheckBox checkBox, Channel channel)
    {
        // In see-all mode a tap adds the channel to the blacklist or removes it; otherwise it does
        // the same with the whitelist. The adapter refresh then redraws every checkbox from
        // config.
        if (config.isSeeAll())
        {
            //非选择的
            toggleNoSelected(channel);
        }
        else
        {
            //选择的
            toggleSelected(channel);
        }
        updateTopBarState();
        channelAdapter.notifyDataSetChanged();
    }

    private void toggleNoSelected(Channel user)
    {
        // Matches by id, removes the first match and returns; with no match the channel is
        // appended, so this method never adds a duplicate id.
        for (int i = 0; i < config.getNoSelectedList().size(); i++)
        {
            if (user.getId() == config.getNoSelectedList().get(i).getId())
            {
                config.getNoSelectedList().remove(i);
                return;
            }
        }
        config.getNoSelectedList().add(user);
    }

    private void toggleSelected(Channel user)
    {
        // Same id-based toggle as toggleNoSelected, applied to the whitelist.
        for (int i = 0; i < config.getSelectedList().size(); i++)
        {
            if (user.getId() == config.getSelectedList().get(i).getId())
            {
                config.getSelectedList().remove(i);
                return;
            }
        }
        config.getSelectedList().add(user);
    }

    private void confirm()
    {
        // Saves the working copy to the controller first; dismiss runs whether or not a callback
        // is set.
        CurrentSelectedChannelListController.getInstance().updateConfig(config);
        if (finishCallback != null)
        {
            //将具体的目标打包为发布内容的目标可见性配置
            ArrayList<Channel> visibilityTargetForRoomMessagePublishChannelList = new ArrayList<>();
            // 显式可见目标（仅 seeAll==true 且 noSelectedList 非空时才需要）
            if (config.isSeeAll() && !config.getNoSelectedList().isEmpty())
            {
                int limit = 10;//最多10个
                // Walks the loaded channels in list order, skipping blacklisted ids, until 10 are
                // collected. Example: channels [A,B,C] with B blacklisted give [A,C].
                int oldChannelCount = channels.size();
                // 从上到下遍历当前已加载频道列表
                for (int i = 0; i < oldChannelCount  && visibilityTargetForRoomMessagePublishChannelList.size() < limit; i++)
                {
                    Channel candidate = channels.get(i);
                    // 黑名单频道不进显式目标
                    boolean inBlacklist = false;
                    for (int j = 0; j < config.getNoSelectedList().size(); j++)
                    {
                        if (config.getNoSelectedList().get(j).getId() == candidate.getId())
                        {
                            inBlacklist = true;
                            break;
                        }
                    }
                    if (!inBlacklist){
                        visibilityTargetForRoomMessagePublishChannelList.add(candidate);
                    }

                }
            }
            // The explicit list stays empty unless see-all is on and the blacklist is non-empty.
            String displayText = CurrentSelectedChannelListController.getInstance().getSelectedChannelNames(config,visibilityTargetForRoomMessagePublishChannelList);
            finishCallback.onFinish(config.getRequestInt(), config.getSymbol(), displayText);
        }
        dismiss();
    }

    private void loadChannels(final String key, final boolean isClear, final boolean forceReset)
    {
        // A clear resets the refresh layout and shows its loading state before the request goes
        // out.
        if (isClear)
        {
            refreshLayout.resetData();
            refreshLayout.showLoading();
        }
        refreshLayout.setAutoLoadMoreEnable(true);
        // The depth is captured at call time so onResponse can compare it with the current depth.
        final int requestInt = config.getRequestInt();
        int pageSize;
        boolean isSearching = !TextUtils.isEmpty(key);
        if (isSearching)
        {
            pageSize = 20;
        }
        else
        {
            // Without a key the request asks for at least as many items as are shown, so a refresh
            // keeps the list length: with 35 channels loaded pageSize is 35, and with 8 it is 20.
            int currentSize = (channelAdapter == null) ? 0 : channelAdapter.getData().size();
            pageSize = Math.max(20, currentSize);
        }
        AldeRioApi.requestChannelList(
                null,
                null,
                null,
                null,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                requestInt,
                config.getSymbol(),
                null,
                key,
                pageSize,
                new RequestCallbacks.MainThreadParsingCallback()
                {
                    @Override
                    public void onFailure(Object src, String msg)
                    {
                        // On failure the message is shown and the layout is given a null page.
                        ToastUtil.show(msg);
                        refreshLayout.showFirstPageData(null);
                    }

                    @Override
                    public Object onSuccess(Object src, JSONObject response)
                    {
                        // Items that fail to parse are skipped; a missing or empty list yields an
                        // empty result.
                        JSONArray array = JsonUtil.getValue(response, "list", JSONArray.class);
                        ArrayList<Channel> friends = new ArrayList<>();
                        if (array != null && array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                try
                                {
                                    JSONObject item = array.getJSONObject(i);
                                    friends.add(new Channel(item));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return friends;
                    }

                    @Override
                    public void onResponse(Object src, Object result)
                    {
                        // 过期深度结果丢弃
                        if (requestInt != config.getRequestInt())
                        {
                            return;
                        }
                        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider()
                        {
                            @Override
                            public int getItemCount()
                            {
                                // The cast expects the list type that onSuccess returns.
                                ArrayList<Channel> friends = (ArrayList<Channel>) result;
                                // An empty key means a first page, so the old rows are replaced; a
                                // keyed load-more response is appended.
                                if (StringUtil.isEmpty(key) && channelAdapter.getData().size() > 0)
                                {
                                    channelAdapter.getData().clear();
                                }
                                if (friends != null)
                                {
                                    channelAdapter.getData().addAll(friends);
                                    // 把已选频道融合到列表开头
                                    mergeSelectedIntoAdapter(false);
                                }
                                // Returns the size of this page only, not the adapter total.
                                return friends != null ? friends.size() : 0;
                            }
                        });
                    }
                });
    }

    /**
     * Read by isShown and dismiss; while it is false, dismiss returns false and skips the
     * animation.
     */
    private boolean shown;
    private View contentFrame;

    public void loadConfig()
    {
        // Takes a fresh copy on each call, which replaces any edits that were not confirmed.
        config = CurrentSelectedChannelListController.getInstance().copyConfig();
        if (!config.getSelectedList().isEmpty())
        {
            mergeSelectedIntoAdapter(true);
        }
    }

    public View getContentFrame()
    {
        return contentFrame;
    }

    @Override
    public boolean isShown()
    {
        // Reports the shown flag rather than the view hierarchy's visibility.
        return shown;
    }

    @Override
    public void onClick(View v)
    {
    }

    public boolean saveAndDismiss()
    {
        // Closes without calling updateConfig, so edits that were not confirmed stay out of the
        // controller.
        CurrentSelectedChannelListController.SelectedChannelConfig.checkSameCondition(config, CurrentSelectedChannelListController.getInstance().copyConfig());
        return dismiss();
    }

    public void setDismissListener(DismissListener listener)
    {
        this.dismissListener = listener;
    }

    public void setOnFinishCallback(FinishCallback l)
    {
        this.finishCallback = l;
    }

    public boolean dismiss()
    {
        if (!shown)
        {
            return false;
        }
        // Slides and fades contentFrame for 250ms and sets the whole panel GONE when the animation
        // ends.
        YoYo.with(new SlideFadeAnimator())
                .duration(250L)
                .onEnd(new YoYo.AnimatorCallback()
                {
                    @Override
                    public void call(Animator animator)
                    {
                        setVisibility(View.GONE);
                    }
                })
                .playOn(contentFrame);

        // The listener and the shown flag change at once, before the animation finishes, so a
        // second dismiss during the animation returns false.
        if (dismissListener != null)
        {
            dismissListener.onDismiss();
        }
        shown = false;
        return true;
    }

    //动画
    private static class SlideFadeAnimator extends BaseViewAnimator
    {
        @Override
        protected void prepare(View target)
        {
            // Fades alpha from 1 to 0 while moving down from the current offset to a quarter of
            // the height, using integer division: an 800px view ends 200px lower.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), target.getHeight() / 4)
            );
        }

        @Override
        public void reset(View target)
        {
        }
    }

    /**
     * Binds each channel row: logo, name with an optional official flag, description, count and a
     * checkbox whose state comes from isChannelChecked.
     */
    private class ChannelAdapter2 extends BaseMultiItemQuickAdapter<Channel, BaseViewHolder>
    {
        private Context context;

        public ChannelAdapter2(Context context, List<Channel> data)
        {
            super(data);
            this.context = context;
            // 频道条目类型
            addItemType(1200, R.layout.item_channel_for_select_relation_depth);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Channel item)
        {
            // Rows of type 1202 are left unbound.
            if (item.getItemType() == 1202)
            {
                return;
            }
            ImageView logoView = helper.getView(R.id.logo);
            ImageLoader2.getInstance().loadImage(context, logoView, ImageUrlUtil.getImageUrl(item.getLogo()));
            TextView nameView = helper.getView(R.id.channel_name);
            nameView.setText(item.getName());
            int platformFlag = item.getPlatformFlag();
            // The else branch clears the drawables because row views are reused; without it a
            // recycled row could keep another channel's flag.
            if (platformFlag == 1)
            {
                Drawable drawable = ColorUtil.getDrawable(context, R.drawable.icon_official_channel_flag);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
                nameView.setCompoundDrawablePadding(ScreenUtil.dp2px(context, 5.0F));
            }
            else
            {
                nameView.setCompoundDrawables(null, null, null, null);
            }
            ((TextView) helper.getView(R.id.channel_des)).setText(item.getDes());
            ((TextView) helper.getView(R.id.channel_content_count)).setText("" + item.getRmsgCount());
            View line = helper.getView(R.id.line);
            View gotoFloatLayout = helper.getView(R.id.channel_root);
            gotoFloatLayout.setBackgroundResource(item.hasRmsgContent() ? R.drawable.default_ripple : R.drawable.default_ripple_mark_as_gray);
            CheckBox checkBox = helper.getView(R.id.checkbox);
            // The check state is recomputed from config on every bind, and tapping anywhere on the
            // row toggles it through onChannelToggled.
            checkBox.setChecked(isChannelChecked(item));
            gotoFloatLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onChannelToggled(checkBox, item);
                }
            });
            // The divider is hidden on the last data row; header rows are subtracted so the layout
            // position lines up with the data index.
            if (helper.getLayoutPosition() - getHeaderLayoutCount() == getData().size() - 1)
            {
                line.setVisibility(View.GONE);
            }
            else
            {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One depth choice: requestInt is sent to the API and stored in config, and symbol is stored
     * with it.
     */
    private class DepthItem
    {
        int requestInt;
        int symbol;
    }

    public interface DismissListener
    {
        void onDismiss();
    }

    public interface FinishCallback
    {
        /**
         * Receives the confirmed depth, the symbol and the display text built in confirm.
         */
        void onFinish(int requestInt, int symbol, String displayText);
    }
}
