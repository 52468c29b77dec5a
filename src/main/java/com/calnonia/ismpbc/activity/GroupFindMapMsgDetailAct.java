/*
 * Shows one appointment, taken from the intent's serializable "appointment" extra, together with
 * its find map and the last few replies. initData sets the title, makes the reply text clickable
 * and calls loadFindMap. That call fetches the find map by appointment id and either attaches it
 * and binds the page, or shows the empty layout when the server reports a failure in detail.
 * bindContent picks the sender or receiver layout by comparing the sender's account id with the
 * current user id, and gives receivers a complaint menu. Tapping reply opens text input with
 * request code 100, and onActivityResult passes the text to sendReply, which posts it, appends it
 * locally and re-renders.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.TimeAddress;
import com.calnonia.ismpbc.util.AppointmentCache;
import com.calnonia.ismpbc.view.CusFindMapItemView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.TextInputLauncher;
import compat.ColorUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFindMapMsgDetailAct extends BaseActivity implements View.OnClickListener {

    private Topbar topBar;
    private CardView findMapCard;
    private CusFindMapItemView findMapView;
    private CircularImage headImage;
    private TextView senderNameText;
    private TextView engagementText;
    private LinearLayout replyContainer;
    private TextView replyText;
    private CardView replyCard;
    private LinearLayout receiverLayout;
    private ConstraintLayout senderLayout;
    private CusFindMapItemView senderFindMapView;
    private TextView sayHiText;
    private RelativeLayout emptyLayout;
    private Appointment appointment;
    /**
     * Set in bindContent, where true means the current user sent this appointment.
     */
    private boolean isSender = false;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_findmap_msg_detail;
    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    private void initViews() {
        topBar = findView(R.id.topbar);
        findMapCard = findView(R.id.cv_cus_findmap_view);
        findMapView = findView(R.id.cus_findmap_view);
        headImage = findView(R.id.iv_head_appointment);
        senderNameText = findView(R.id.tv_username);
        engagementText = findView(R.id.tv_engagement);
        replyContainer = findView(R.id.ll_replay_content);
        replyText = findView(R.id.tv_replay);
        replyCard = findView(R.id.cv_replay);
        receiverLayout = findView(R.id.ll_receiver);
        senderLayout = findView(R.id.constraintLayout_sender);
        senderFindMapView = findView(R.id.cus_findmap_view_sender);
        sayHiText = findView(R.id.tv_say_hi);
        emptyLayout = findView(R.id.rl_empty);
    }

    private void initData() {
        GroupApplication.getInstance2().getUserId();
        //数据
        appointment = (Appointment) getIntent().getSerializableExtra("appointment");
        //页面
        topBar.setTitle("相约信息");
        topBar.setButtonVisibility(true, false, false);
        //事件
        replyText.setOnClickListener(this);
        // Runs last, so the title and the reply click listener are already set when the result
        // arrives.
        loadFindMap();
    }

    /**
     * @param comment
     * @description 发送回复
     */
    private void sendReply(final String comment) {
        // Sends the reply with the appointment's comment id and the id of its attached find map,
        // plus the fixed arguments shown. On success the reply goes into the local reply list
        // instead of being fetched again.
        showWaiting();
        AldeRioApi.sendAppointment(-1L, appointment.getCommentId(), appointment.getFindMap().getId(), comment, "", -1L, 10003, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                // optLong gives 0 when "id" is missing, and this id is handed to AppointmentCache
                // together with the updated appointment.
                long appointmentId = jsonObject.optLong("id");
                dismissTipDelayed();
                // The reply's aid is the current user, so renderReplies labels it with the "我: "
                // prefix.
                TimeAddress reply = new TimeAddress();
                reply.setAid(GroupApplication.getInstance2().getUserId());
                reply.setMsg(comment);
                appointment.getReplyJarList().add(reply);
                // The card is shown here because renderReplies gets null for the card in this call
                // and so cannot change its visibility.
                replyCard.setVisibility(View.VISIBLE);
                renderReplies(appointment, replyContainer, null, appointment.getReplyJarList());
                AppointmentCache.getInstance().updateAppointment(appointment, appointmentId);
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissTipDelayed();
                showToast(s);
            }
        });
    }

    /**
     * 获取appointment对应的findmap详情
     */
    private void loadFindMap() {
        // Requests the find map by appointment id. There are three outcomes: success binds the
        // page, a detailed failure shows the empty layout, and a plain failure only toasts.
        showWaiting();
        AldeRioApi.getAppointmentFindMap(appointment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissTipDelayed();
                FindMap findMap = new FindMap(jsonObject);
                appointment.setFindMap(findMap);
                bindContent(true);
            }

            @Override
            public void onFailureDetail(Object data, String error, String result) {
                dismissTipDelayed();
                try {
                    JSONObject rootObject = new JSONObject(result);
                    if (rootObject.optString("code").equals("-1")) {
                        showToast("地盘已被删除~");
                    }
                    bindContent(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissTipDelayed();
                showToast(s);
            }
        });
    }

    private void bindContent(boolean isFindMapExist) {
        // Returning early skips the menu, the layouts and the replies, so only the empty layout is
        // shown.
        if (!isFindMapExist) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Users other than the sender get a one-item complaint menu. Choosing it reports the find
        // map id and the sender's id with report kind 4 through openReport mode 3.
        if (appointment.getSender().getAccountId() != GroupApplication.getInstance2().getUserId()) {
            topBar.setButtonImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
            topBar.setmListener(new Topbar.TopbarListener() {
                @Override
                public void onRightClick(View view) {
                    String[] items = {"投诉"};
                    ListMenuDialog listMenuDialog = new ListMenuDialog(self, items, false);
                    listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseAdapter baseAdapter, int pos) {
                            long cId = appointment.getFindMap().getId();
                            long userId = appointment.getSender().getId();
                            GroupReportModel reportPostModel = new GroupReportModel(cId, userId, 4);
                            ActivityNavigator.openReport(self, 3, reportPostModel);
                        }
                    });
                    listMenuDialog.showAtBottom();
                }

                @Override
                public void onLeftClick(View view) {
                    finish();
                }

                @Override
                public void onCenterClick(View view) {

                }
            });
        }

        if (appointment.getSender().getAccountId() == GroupApplication.getInstance2().getUserId()) {
            isSender = true;
        } else {
            isSender = false;
        }

        // The sender sees their own find map and a greeting line with the find map owner's name.
        // The receiver sees the find map card plus the sender's avatar, name and greeting.
        if (isSender) {
            receiverLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.VISIBLE);
            senderFindMapView.setVisibility(View.VISIBLE);
            senderFindMapView.bindFindMap(appointment.getFindMap(), true, true, false, false, true, false, -1);
            sayHiText.setVisibility(View.VISIBLE);
            sayHiText.setText("我向" + appointment.getFindMap().getSender().getName() + "打招呼");
        } else {
            receiverLayout.setVisibility(View.VISIBLE);
            senderLayout.setVisibility(View.GONE);
            sayHiText.setVisibility(View.GONE);
            //绑定自己发的地盘
            if (appointment.getFindMap() != null) {
                findMapView.bindFindMap(appointment.getFindMap(), false, false, true, false, false, false, -1);
                findMapView.setOnClickListener(new CusFindMapItemView.OnFindMapClickListener() {
                    @Override
                    public void onFindMapClick(long contentId, int mType) {
                        //详情
                        ActivityNavigator.openEngagementDetail(self, appointment.getFindMap().getId(),
                                appointment.getFindMap().getMtype(), appointment.getFindMap());
                    }
                });
            } else {
                findMapCard.setVisibility(View.GONE);
            }
            //绑定相约数据
            ImageLoader2.getInstance().loadImage(self, headImage, appointment.getSender().getLogo());
            senderNameText.setText(appointment.getSender().getName());
            engagementText.setText("向你打招呼");
        }
        // The card is passed here, so an empty reply list hides it. sendReply passes null and shows
        // the card itself before rendering.
        renderReplies(appointment, replyContainer, replyCard, appointment.getReplyJarList());
    }

    /**
     * 渲染回复数据
     */
    private void renderReplies(Appointment appointment, LinearLayout container,
                               CardView cardView, List<TimeAddress> list) {
        // Rows are cleared, and then at most the last 3 replies are shown. With 5 replies
        // startIndex is 2, so indices 2 to 4 appear; with 2 replies both appear from index 0.
        container.removeAllViews();
        int startIndex = list.size() > 3 ? list.size() - 3 : 0;
        // This only ever hides the card, and only when a card is passed and the list is empty;
        // showing it is left to the caller.
        if (list.size() == 0 && cardView != null) {
            cardView.setVisibility(View.GONE);
        }
        for (int i = startIndex; i < list.size(); i++) {
            TimeAddress reply = list.get(i);
            View itemLayout = View.inflate(self, R.layout.item_deal_engagement, null);
            LinearLayout llLayout = itemLayout.findViewById(R.id.ll_ll);
            TextView tvLeft = itemLayout.findViewById(R.id.tv_left);
            TextView tvRight = itemLayout.findViewById(R.id.tv_right);
            ImageView ivSelect = itemLayout.findViewById(R.id.iv_select);
            llLayout.setOrientation(LinearLayout.HORIZONTAL);
            tvRight.setVisibility(View.GONE);
            ivSelect.setVisibility(View.GONE);
            // Replies from the current user get the "我: " prefix, while others get the sender's
            // name.
            if (reply.getAid() == GroupApplication.getInstance2().getUserId()) {
                tvLeft.setText("我: " + reply.getMsg());
            } else {
                tvLeft.setText(reply.getPersonName() + ": " + reply.getMsg());
            }
            tvRight.setTextColor(ColorUtil.getColor(
                    self, R.color.public_txt_color_222222));
            container.addView(itemLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data for request code 100 is sent as a reply; resultCode is not checked.
        if (data != null && requestCode == 100) {
            String returnValue = data.getStringExtra("return_value");
            sendReply(returnValue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_replay:
                // Request code 100 here must match the code checked in onActivityResult.
                TextInputLauncher.startForResult(self, 100, 2, 200, "描述", "引用", "");
                break;
        }
    }
}
