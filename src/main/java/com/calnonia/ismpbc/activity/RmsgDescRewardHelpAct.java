/*
 * Shows the detail page of a reward-help message named by the rmsgCommentId extra. bindViews sets
 * up the list and top bar, then loadRmsg fetches the detail; only that fetch's success callback
 * runs initViews and bindRmsg, because both read rmsg. The list has a header row that renders the
 * message and a pager row with four tabs (forwards, comments, praise, help takers), built by
 * RewardAdapter and PagerHolder from the shared rmsg and rmsgList fields. Like, unlike, accept and
 * status actions call AldeRioApi. Like, unlike and status updates post EVENT_UPDATE_RMSG_LIST,
 * which onEventMainThread turns into a delayed reload through refreshRunnable.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.AbsCategoryView;
import com.calnonia.ismpbc.view.CusBottomImBarView;
import com.calnonia.ismpbc.view.CusRmsgCategoryPraiseView;
import com.calnonia.ismpbc.view.CusRmsgDescCommentChainView;
import com.calnonia.ismpbc.view.CusRmsgDescForwardView;
import com.calnonia.ismpbc.view.CusRmsgDescRewardHelpView;
import com.calnonia.ismpbc.view.RewardReasonDialog;
import com.calnonia.ismpbc.view.TopbarForDetail;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;
import common.MessageUtil;
import compat.ColorUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the message state and the views, and reacts to clicks from the like button,
 * the attitude panel and the reward buttons.
 */
public class RmsgDescRewardHelpAct extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RmsgDescRewardHelpAct.class.getSimpleName();
    /**
     * Id sent to every AldeRioApi call here and to the help-taker page. Bundle.getLong yields 0
     * when the extra is absent.
     */
    private long rmsgCommentId;
    /**
     * Message currently shown. loadRmsg replaces it on each successful fetch, and when the fetched
     * message carries a target it is replaced by that target. The header, the tab counts and the
     * like state all read it.
     */
    private Rmsg rmsg;
    private ParentRecyclerViewUseCanRefresh contentView;
    private RewardAdapter adapter;
    /**
     * The same instance is handed to RewardAdapter, so clear and add calls made here change what
     * the adapter's rmsgs field sees.
     */
    private ArrayList<Rmsg> rmsgList = new ArrayList<>();
    private TopbarForDetail topbar;
    private CanRefreshLayout refreshLayout;
    /**
     * Passed on to the bottom bar, to the forward and comment pages, and to the header render
     * config as the session aid.
     */
    private long homeId;
    private ImageView iv_likeit;
    /**
     * Full input bar. It stays hidden until the attitude panel is tapped.
     */
    private CusBottomImBarView cus_bottom_bar;
    /**
     * Compact panel shown in place of the bottom bar after each initViews.
     */
    private View edit_panel;
    /**
     * Container for the finish and cancel buttons. Only the message's sender sees it.
     */
    private LinearLayout ll_reward_status;
    private View rl_reward_finish;
    private View rl_reward_cancel;
    /**
     * Container for the accept-help button. Only users other than the sender see it.
     */
    private LinearLayout ll_reward_help;
    private View rl_reward_help;
    /**
     * Forwarded unchanged to the bottom bar's bindRmsg.
     */
    protected int displayMode = 0;

    @Override
    protected void readIntentArgs(Bundle mBundle) {
        // Missing keys read as 0, so an intent without them loads detail id 0.
        rmsgCommentId = mBundle.getLong("rmsgCommentId");
        homeId = mBundle.getLong("BUNDLE_CURRENT_HOME_ID");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_description_reward_help;
    }

    /**
     * Puts the fetched message into the list and refreshes the top bar, the bottom bar and the
     * like icon. The adapter is created only on the first call and reused by later calls.
     */
    private void bindRmsg() {
        // For template ids of 100 or more that carry a target message, the target is what is
        // displayed. For example, a message with template 120 that wraps another message shows the
        // wrapped one.
        if (rmsg.getTemplateId() >= 100 && rmsg.getTargetRmsg() != null) {
            rmsg = rmsg.getTargetRmsg();
        }
        rmsgList.add(rmsg);
        // The same Rmsg is added twice on purpose: getViewType maps position 0 to the header and
        // every later position to the bottom pager, so the list must hold exactly two entries.
        // loadRmsg clears the list when a reply arrives so repeated loads don't pile up extra rows.
        rmsgList.add(rmsg);
        // The first call attaches a new adapter. Later calls, from refreshes, only notify it, so
        // bottomPager and its pages survive.
        if (null == adapter) {
            adapter = new RewardAdapter(rmsgList);
            contentView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        topbar.setData(rmsg);
        cus_bottom_bar.bindRmsg(rmsg, homeId,rmsgCommentId, displayMode);
        // The icon comes from the local flag, which likeRmsg and unlikeRmsg update after the
        // server replies.
        if (rmsg.isLikeFlag()) {
            iv_likeit.setImageResource(FeedPraiseHelper.praiseIconSmall(1));
            cus_bottom_bar.showLikedIcon();
        } else {
            iv_likeit.setImageResource(R.drawable.icon_active_praise_normal);
            cus_bottom_bar.showUnlikedIcon();
        }
        // Ends the loading state started around the fetch in bindViews. Failures end it in
        // loadRmsg's onFailure instead.
        stopLoading();
    }

    /**
     * Wires the bottom panel and chooses which reward buttons apply. It runs after every
     * successful loadRmsg, so listeners are set again and the input area returns to the compact
     * panel each time.
     */
    private void initViews() {

        EditText et_attitude = (EditText) findViewById(R.id.et_attitude);
        findViewById(R.id.ll_likeit).setOnClickListener(this);
        // 点赞
        iv_likeit = (ImageView) findViewById(R.id.likeit);

        cus_bottom_bar = (CusBottomImBarView) findViewById(R.id.cus_bottom_bar);
        cus_bottom_bar.setVisibility(View.GONE);
        edit_panel = findViewById(R.id.edit_panel);
        edit_panel.setVisibility(View.VISIBLE);

        findViewById(R.id.ll_attitude).setOnClickListener(this);

        ll_reward_status = (LinearLayout) findViewById(R.id.ll_reward_status);
        rl_reward_finish = findViewById(R.id.rl_reward_finish);
        rl_reward_finish.setOnClickListener(this);
        rl_reward_cancel = findViewById(R.id.rl_reward_cancel);
        rl_reward_cancel.setOnClickListener(this);

        ll_reward_help = (LinearLayout) findViewById(R.id.ll_reward_help);
        rl_reward_help = findViewById(R.id.rl_reward_help);
        rl_reward_help.setOnClickListener(this);

        // The sender of the message gets finish and cancel. Everyone else gets accept-help.
        if (rmsg.getSender().getId() == GroupApplication.getInstance2().getUserId()) {
            ll_reward_status.setVisibility(View.VISIBLE);
            ll_reward_help.setVisibility(View.GONE);

            // Status 1 or 2 is what cancel and finish send through updateRewardStatus. For those,
            // the true argument greys the buttons and makes them unclickable. Status 0 leaves them
            // coloured and clickable. Any other status leaves the layout's defaults untouched.
            if (rmsg.getStatus() == 1 || rmsg.getStatus() == 2) {
                setRewardButtonsEnabled(true);
            } else if (rmsg.getStatus() == 0) {
                setRewardButtonsEnabled(false);
            }
        } else {
            ll_reward_status.setVisibility(View.GONE);
            ll_reward_help.setVisibility(View.VISIBLE);

            // For a non-sender, a finished or cancelled reward greys the help button. An open
            // reward (status 0) greys it only when helpFlag is 1, and otherwise leaves it
            // clickable.
            if (rmsg.getStatus() == 1 || rmsg.getStatus() == 2) {
                setHelpButtonEnabled(true);
            } else if (rmsg.getStatus() == 0) {
                if (rmsg.getHelpFlag() == 1) {
                    setHelpButtonEnabled(true);
                } else {
                    setHelpButtonEnabled(false);
                }
            }
        }
    }

    /**
     * Finds the recycler and the refresh layout and wires the share button. It runs before
     * loadRmsg, so contentView exists when bindRmsg later sets the adapter.
     */
    private void initTopbar(View view) {
        contentView = (ParentRecyclerViewUseCanRefresh) findViewById(R.id.can_content_view);
        contentView.init();

        topbar = (TopbarForDetail) view.findViewById(R.id.topbar);
        topbar.setmListener(new TopbarForDetail.TopbarClickListener() {
            @Override
            public void onClick(View btn) {
                // Uses rmsg at click time, so a share after a refresh sends the reloaded message.
                WidgetUtil.showRmsgShareDialog(self, rmsg);
            }
        });

        refreshLayout = (CanRefreshLayout) findViewById(R.id.can_refresh);
        // Pull-to-refresh and auto load-more are both switched off. Reloads here come only from
        // events, through refreshRunnable.
        refreshLayout.setAutoLoadMoreEnabled(false);
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setStyle(0, 0);
    }

    /**
     * Category page that lists the users who praised the message, loaded through
     * AldeRioApi.getPraiseList.
     */
    public class RewardPraiseView extends AbsCategoryView {
        RmsgDescRewardHelpAct activity;
        private ArrayList<CloudContact> contacts;

        protected RewardPraiseView() {
            super(null);
        }

        @Override
        public void initViews() {
            loadContacts(null);
        }

        /**
         * A non-empty keyword appends its results to the current contacts. An empty keyword first
         * clears them, so the list starts from the new results.
         */
        private void loadContacts(final String keyword) {
            AldeRioApi.getPraiseList(activity.rmsg.getId(), 20, keyword, 0, 0, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object o, String s) {
                    MessageUtil.showError(s);
                    // A null provider is passed on failure, so the page still leaves its loading
                    // state after the error message.
                    showFirstPageData(null);
                }

                @Override
                public void onSuccess(Object o, final JSONObject object) {
                    showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                        @Override
                        public int getItemCount() {
                            // Runs inside the provider, so the clearing happens only when the page
                            // asks for the count.
                            if (StringUtils.isEmpty(keyword) && contacts.size() > 0) {
                                contacts.clear();
                            }
                            JSONArray array = object.optJSONArray("list");
                            // This local list shadows the field. Parsed entries go here first and
                            // are then appended to the field through RewardPraiseView.this.
                            ArrayList<CloudContact> contacts = new ArrayList<>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        contacts.add(CloudContact.toCloudContact(array.getJSONObject(i), ""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                RewardPraiseView.this.contacts.addAll(contacts);
                                return contacts.size();
                            }
                            // A missing or empty "list" array reports zero items and leaves the
                            // contacts as they are.
                            return 0;
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a new reward status with the user's reason. onClick passes 1 for cancel and 2 for
     * finish. Failures only show the server message and change no button.
     */
    protected void updateRewardStatus(int status, String reason) {
        AldeRioApi.updateRewardStatus(rmsgCommentId, status, reason, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                MessageUtil.showError(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject object) {
                // The true argument greys and locks both buttons, the same state initViews shows
                // for status 1 or 2.
                setRewardButtonsEnabled(true);
                // onEventMainThread reacts to this action by scheduling refreshRunnable, which
                // reloads the detail and the pages.
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_RMSG_LIST"));
            }
        });
    }

    /**
     * True greys both buttons and makes them unclickable. False gives finish the main colour and
     * cancel its own colour, and makes both clickable.
     */
    private void setRewardButtonsEnabled(boolean isEnabled) {
        if (isEnabled) {
            rl_reward_finish.setBackgroundResource(R.color.black_transparent);
            rl_reward_finish.setClickable(false);
            rl_reward_cancel.setBackgroundResource(R.color.black_transparent);
            rl_reward_cancel.setClickable(false);
        } else {
            rl_reward_finish.setBackgroundResource(R.color.main_blue);
            rl_reward_finish.setClickable(true);
            rl_reward_cancel.setBackgroundResource(R.color.public_bg_color_bba953);
            rl_reward_cancel.setClickable(true);
        }

    }

    /**
     * Same convention as setRewardButtonsEnabled: true greys and locks the help button, false
     * colours it and makes it clickable.
     */
    private void setHelpButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            rl_reward_help.setBackgroundResource(R.color.black_transparent);
            rl_reward_help.setClickable(false);
        } else {
            rl_reward_help.setBackgroundResource(R.color.public_bg_color_e86f00);
            rl_reward_help.setClickable(true);
        }
    }

    /**
     * Fetches the message detail. On success it empties rmsgList before bindRmsg adds the two rows
     * again, then runs initViews before bindRmsg, because the button states depend on the new
     * rmsg.
     */
    private void loadRmsg(long rmsgCommentId2) {
        AldeRioApi.getRmsgDetail(rmsgCommentId2, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                MessageUtil.showError(s);
                stopLoading();
            }

            @Override
            public void onSuccess(Object o, JSONObject object) {
                rmsgList.clear();

                rmsg = new Rmsg(object);
                // The target is unwrapped here as well, so initViews checks the sender and status
                // of the displayed message.
                if (rmsg.getTemplateId() >= 100 && rmsg.getTargetRmsg() != null) {
                    rmsg = rmsg.getTargetRmsg();
                }
                initViews();
                bindRmsg();
            }
        });
    }

    @Override
    public void afterContentSet() {
        // Registration here is paired with the unregister in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        initTopbar(view);
        hideLoading();
        loadRmsg(rmsgCommentId);
    }

    /**
     * Marks the current user as a helper. On success the help button is greyed so it cannot be
     * tapped again. No refresh event is posted.
     */
    protected void acceptReward() {
        AldeRioApi.acceptRewardHelp(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                MessageUtil.showError(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject object) {
                setHelpButtonEnabled(true);
                ToastUtil.showToast("您已承接！");
            }
        });
    }

    /**
     * Likes the message. The UI flag changes only after the server accepts the like, so a failure
     * leaves the icon as it was.
     */
    protected void likeRmsg() {
        AldeRioApi.likeRmsg(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                MessageUtil.showError(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject object) {
                iv_likeit.setImageResource(FeedPraiseHelper.praiseIconSmall(1));
                rmsg.setLikeFlag(true);
                cus_bottom_bar.showLikedIcon();
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_RMSG_LIST"));
                // optInt yields 0 when the key is absent, so the floating score appears only for a
                // positive award, such as 5.
                int addActiveScore = object.optInt("addActiveScore");
                if (addActiveScore > 0) {
                    WidgetUtil.showFloatIntegralView(self,addActiveScore);
                }
            }
        });
    }

    /**
     * Reverses likeRmsg: the icon, the bottom bar and the flag go back to unliked, and a list
     * refresh is posted.
     */
    protected void unlikeRmsg() {
        AldeRioApi.unlikeRmsg(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                MessageUtil.showError(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject object) {
                iv_likeit.setImageResource(R.drawable.icon_active_praise_normal);
                cus_bottom_bar.showUnlikedIcon();
                rmsg.setLikeFlag(false);
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_RMSG_LIST"));
            }
        });
    }

    /**
     * 刷新
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only when the adapter's current page is an AbsCategoryView. It reloads the
            // detail, then calls initViews on each created page. The cast requires every entry in
            // bottomPager.pages to be an AbsCategoryView.
            if (adapter.getCurrentPageView() instanceof AbsCategoryView) {
                loadRmsg(rmsgCommentId);
                // bottomPager is set in createBottomHolder, so this loop needs the pager row to
                // have been created.
                for (int i = 0; i < adapter.bottomPager.pages.size(); i++) {
                    ((AbsCategoryView) adapter.bottomPager.pages.get(i)).initViews();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        String results = null;
        // Request 10003 with a non-empty RETURN_KEY_PIC uploads the pictures and stops. An empty
        // value falls through to the checks below, which do not match 10003.
        if (requestCode == 10003) {
            results = intent.getStringExtra("RETURN_KEY_PIC");
            if (!TextUtils.isEmpty(results)) {
                cus_bottom_bar.uploadPictures(results);
                return;
            }
        }
        if (requestCode == 188) {
            cus_bottom_bar.handlePictureResult(intent);
        }
        // 9000 is the request code used by openLocationSearch in onEventMainThread, so a picked
        // location comes back here.
        if (requestCode == 9000) {//地图返回
            cus_bottom_bar.sendLocation(intent);
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches EventBus intents by action. Refresh actions are debounced: any pending
     * refreshRunnable is removed before a new one is posted. For example, three events within one
     * second lead to a single reload one second after the last.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if ("EVENT_UPDATE_RMSG_LIST".equals(intent.getAction())) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }
        if ("EVENT_MODIFY_QUOTE_LAYOUT".equals(intent.getAction())) {
            // The quote arrives as a Serializable extra and is handed to the bottom bar to show as
            // the reply target.
            RmsgComment quote = (RmsgComment) intent.getSerializableExtra("INTENT_QUOTE_BEAN");
            cus_bottom_bar.bindComment(quote);
        }
        if ("EVENT_UPDATE_PAGE".equals(intent.getAction())) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
            // A second fetch, one second later, replaces rmsg and refreshes only the tab counts
            // and the list. It does not clear rmsgList or run initViews. This runnable is not
            // removed by later events.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AldeRioApi.getRmsgDetail(rmsgCommentId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object o, String s) {
                            MessageUtil.showError(s);
                            stopLoading();
                        }

                        @Override
                        public void onSuccess(Object o, JSONObject object) {
                            rmsg = new Rmsg(object);
                            adapter.bottomPager.updateCounts();
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }, 1000);
            // The input is cleared right away, not after the delayed fetches.
            cus_bottom_bar.clearInput();
        }

        if ("com.calnonia.calendar.action.im.location".equals(intent.getAction())) {
            // Only the activity on top opens the location picker, so other instances that also
            // receive this event do nothing.
            if (!isTopActivity())
                return;
            ActivityNavigator.openLocationSearch(self, 9000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_likeit:
                // The choice between like and unlike is made from the local flag, which only
                // changes after a server reply.
                MessageUtil.log(TAG, "iv_likeit.setOnClickListener:" + rmsg.isLikeFlag());
                if (!rmsg.isLikeFlag()) {
                    likeRmsg();
                } else {
                    unlikeRmsg();
                }
                break;
            case R.id.ll_attitude:
                // Swaps the compact edit panel for the full input bar. initViews swaps them back
                // on the next reload.
                cus_bottom_bar.setVisibility(View.VISIBLE);
                cus_bottom_bar.refreshBar();
                edit_panel.setVisibility(View.GONE);
                break;
            case R.id.rl_reward_cancel:
                final RewardReasonDialog cancelDialog = new RewardReasonDialog(this, RewardReasonDialog.TYPE_CANCEL);
                cancelDialog.show();
                // Back presses and outside touches do not close the dialog. Only its cancel button
                // or a valid confirm does.
                cancelDialog.setCancelable(false);
                cancelDialog.setListener(new RewardReasonDialog.ReasonListener() {
                    @Override
                    public void onCancel() {
                        cancelDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(EditText editText) {
                        // An empty reason shows a prompt and keeps the dialog open. Nothing is
                        // sent.
                        if (StringUtils.isEmpty(editText.getText().toString()))
                            ToastUtil.showToast("您还没有输入原因");
                        else {
                            // Status 1 records a cancellation with its reason.
                            updateRewardStatus(1, editText.getText().toString());
                            cancelDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.rl_reward_finish:
                final RewardReasonDialog finishDialog = new RewardReasonDialog(this, RewardReasonDialog.TYPE_FINISH);
                finishDialog.show();
                finishDialog.setCancelable(false);
                finishDialog.setListener(new RewardReasonDialog.ReasonListener() {
                    @Override
                    public void onCancel() {
                        finishDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(EditText editText) {
                        if (StringUtils.isEmpty(editText.getText().toString()))
                            ToastUtil.showToast("您还没有发表感言");
                        else {
                            // Status 2 records completion with the user's closing words as the
                            // reason.
                            updateRewardStatus(2, editText.getText().toString());
                            finishDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.rl_reward_help:
                // Asks for confirmation first. Only the OK button calls acceptReward.
                new EditDialog.DialogBuilder(self).setMessage("是否确认帮助承接此事？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View btn) {
                        acceptReward();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Adapter with exactly two rows: a header that renders the message, and one bottom pager row
     * that holds the tab pages.
     */
    public class RewardAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<Rmsg> {
        /**
         * Kept so the activity can reach the pages and the tab counts. It is null until the bottom
         * row has been created.
         */
        protected PagerHolder bottomPager;
        private ArrayList<Rmsg> rmsgs;

        public RewardAdapter(ArrayList<Rmsg> rmsgs) {
            super(rmsgs);
            this.rmsgs = rmsgs;
        }

        @Override
        protected ViewType getViewType(Rmsg rmsg, int position) {
            // Any position after 0 maps to the pager, which is why bindRmsg adds the message a
            // second time.
            return position == 0 ? ViewType.HEADER : ViewType.BOTTOM_VIEW_PAGER;
        }

        @Override
        protected ParentRecyclerViewHolder createBottomHolder(ViewGroup parent) {
            // The created holder is stored as well as returned, so refreshRunnable and the
            // EVENT_UPDATE_PAGE handler can reach it.
            bottomPager = new PagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rmsg_desc_reward_bottom_pager, parent, false));
            return bottomPager;
        }

        @Override
        protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
            // The header layout is chosen from the first list entry. Item type 1150 is checked
            // before any template id. Template ids 1, 2 and 3 have their own layouts, and every
            // other id uses the unknown layout.
            Rmsg rmsg = rmsgs.get(0);
            if (rmsg.getItemType() == 1150)
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_share_account, parent, false));
            if (rmsg.getTemplateId() == 1)
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_pic_and_text, parent, false));
            else if (rmsg.getTemplateId() == 2)
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_share_url, parent, false));
            else if (rmsg.getTemplateId() == 3)
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_vote, parent, false));
            else
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rmsg_list_unknown, parent, false));
        }

        /**
         * Notifies every page's inner adapter. Any exception, such as a page without an adapter,
         * is ignored.
         */
        @Override
        protected void refreshPages(ParentRecyclerViewHolder bottomHolder, int pagePositionOfBottomHolder, Rmsg data) {
            try {
                for (int i = 0; i < bottomPager.pages.size(); i++) {
                    bottomPager.pages.get(i).getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Renders the message through the shared CommonRmsgAdapter with settings for the
         * description page. It is forced plain, drawn without the avatar frame and with the reward
         * title. A rendering exception is only printed.
         */
        @Override
        protected void bindHeader(BaseViewHolder holder, int position, Rmsg data) {
            try {
                CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
                renderConfig.setContext(RmsgDescRewardHelpAct.this);
                renderConfig.setDisplayMode(com.calnonia.ismpbc.adapter.CommonRmsgAdapter.Mode.FUNCTION_DESC_PAGE);
                renderConfig.setForcePlain(true);
                renderConfig.setShowAvatarFrame(false);
                renderConfig.setSessionAid(homeId);
                renderConfig.setShowRewardTitle(true);
                CommonRmsgAdapter.bindRmsg(holder, data, renderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for the pager row. It builds the four pages and keeps the tab labels, their counts
     * and the highlight state.
     */
    public class PagerHolder extends ParentRecyclerViewHolder implements View.OnClickListener {
        private TextView forwardText;
        private TextView commentText;
        private TextView praiseText;
        /**
         * Filled in the order createPage is called, so an entry's index matches a page index only
         * if the pages are created in order.
         */
        protected ArrayList<CusCanRefreshLayout> pages = new ArrayList<>();
        private ViewPager viewPager;
        private TextView rewardHelpText;

        public PagerHolder(View view) {
            super(view);
        }

        @Override
        protected void initViews(View view) {
            forwardText = (TextView) view.findViewById(R.id.forward);
            commentText = (TextView) view.findViewById(R.id.comment);
            praiseText = (TextView) view.findViewById(R.id.praise);
            rewardHelpText = (TextView) view.findViewById(R.id.rewardHelp);
            // Counts are filled before the first highlight, and selectTab(0) marks the forward tab
            // as the starting one.
            updateCounts();
            selectTab(0);
            forwardText.setOnClickListener(this);
            commentText.setOnClickListener(this);
            rewardHelpText.setOnClickListener(this);
            praiseText.setOnClickListener(this);
        }

        @Override
        protected CusCanRefreshLayout createPage(int index) {
            if (index == 0) {
                CusRmsgDescForwardView view = new CusRmsgDescForwardView(self, rmsg, homeId);
                pages.add(view);
                view.setupView();
                return view;
            } else if (index == 1) {
                CusRmsgDescCommentChainView view = new CusRmsgDescCommentChainView(self, rmsg, homeId);
                pages.add(view);
                view.setupView();
                return view;
            } else if (index == 2) {
                CusRmsgCategoryPraiseView view = new CusRmsgCategoryPraiseView(self, rmsg);
                pages.add(view);
                view.setupView();
                return view;
            } else {
                CusRmsgDescRewardHelpView view = new CusRmsgDescRewardHelpView(self, rmsgCommentId);
                pages.add(view);
                view.setupList();
                return view;
            }
        }

        @Override
        public int getHeaderCount() {
            // Matches the single header row that RewardAdapter places at position 0.
            return 1;
        }

        @Override
        protected int getPageCount() {
            // Four pages, matching the four tab labels and the index cases in createPage.
            return 4;
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up lazily and cached. onClick uses the cached field directly, so it relies on
            // this getter having run first.
            if (viewPager == null) {
                viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            }
            return viewPager;
        }

        /**
         * All four tabs are reset to grey normal text, then only the selected one turns dark and
         * bold. An index outside 0 to 3 leaves every tab grey.
         */
        @Override
        protected void selectTab(int index) {
            forwardText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            commentText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            praiseText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            rewardHelpText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            forwardText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            commentText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            praiseText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            rewardHelpText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            if (index == 0) {
                forwardText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                forwardText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (index == 1) {
                commentText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                commentText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (index == 2) {
                praiseText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                praiseText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (index == 3) {
                rewardHelpText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                rewardHelpText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        }

        /**
         * Each label shows its count in parentheses only when the count is positive. For example,
         * a forward count of 3 shows "转发(3)", and 0 shows "转发".
         */
        protected void updateCounts() {
            if (rmsg.getForwardCount() > 0) {
                forwardText.setText(String.format("转发(%d)", rmsg.getForwardCount()));
            } else {
                forwardText.setText("转发");
            }

            if (rmsg.getCommentCount() > 0) {
                commentText.setText(String.format("评论(%d)", rmsg.getCommentCount()));
            } else {
                commentText.setText("评论");
            }

            // The help-taker tab is shown only to the message's sender. Other users never see tab
            // 3's label.
            if (rmsg.getSender().getId() == BaseApplication.getInstance().getUserId()) {
                rewardHelpText.setVisibility(View.VISIBLE);
                if (rmsg.getHelpCount() > 0) {
                    rewardHelpText.setText(String.format("承接(%d)", rmsg.getHelpCount()));
                } else {
                    rewardHelpText.setText("承接");
                }
            } else {
                rewardHelpText.setVisibility(View.GONE);
            }

            if (rmsg.getLikeCount() > 0) {
                praiseText.setText(String.format("赞(%d)", rmsg.getLikeCount()));
            } else {
                praiseText.setText("赞");
            }
        }

        @Override
        public void onClick(View v) {
            if (v == forwardText) {
                viewPager.setCurrentItem(0, true);
            }
            if (v == commentText) {
                viewPager.setCurrentItem(1, true);
            }
            if (v == praiseText) {
                viewPager.setCurrentItem(2, true);
            }
            if (v == rewardHelpText) {
                viewPager.setCurrentItem(3, true);
            }
        }
    }
}
