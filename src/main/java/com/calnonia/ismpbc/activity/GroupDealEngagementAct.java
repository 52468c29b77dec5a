/*
 * Shows one appointment's details and lets the signed-in user act on it. The appointment is loaded
 * by the intent's id, and the screen decides whether the user is the sender or the receiver, then
 * renders a layout that depends on status and on the time and address flags. Each action (reply,
 * supplement, propose a new time or place, agree to one item, agree to or cancel the whole
 * appointment, add it to the schedule) makes an asynchronous server call. Its success callback
 * edits the in-memory Appointment, hands it to AppointmentMsgController, posts an
 * ACTION_POST_APPOINTMENT_SUCCESS intent on the event bus, and usually reloads through
 * refreshAppointment. The bottom button's text carries the screen state: setActionButton writes it
 * and onClick dispatches on it, and a picked time or place is held in fields until "提交相约信息"
 * submits both together.
 */
package com.calnonia.ismpbc.activity;

import androidx.core.content.ContextCompat;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.TimeAddress;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.view.CusFindMapItemView;
import com.calnonia.ismpbc.view.CusScrollView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.EditInputUtil;
import com.calnonia.util.ImageLoader2;

import java.util.Date;
import java.util.List;

import app.location.LocationHelper;

import org.json.JSONObject;

/**
 * A single detail screen for one appointment. The activity is its own click listener, and initData
 * registers it on every tappable text view, so onClick tells them apart by view id.
 */
public class GroupDealEngagementAct extends BaseActivity implements View.OnClickListener {
    // 顶部导航栏：提供返回按钮标题
    private Topbar topbar;
    /**
     * Card wrapping the receiver-side find-map view. It is hidden when the appointment has no find
     * map, when both sides agreed (status 3) and when it was cancelled (status -1).
     */
    private CardView findMapCard;
    // 对应的地盘
    private CusFindMapItemView findMapView;

    /**
     * Sender avatar shown in the receiver layout, loaded from the sender's logo in refreshView.
     */
    private CircularImage headImage;
    /**
     * Sender name shown in the receiver layout.
     */
    private TextView usernameText;
    // 预约类型
    private ImageView typeImage;
    /**
     * Type label in the receiver layout; it holds the application's type name, or the local
     * getTypeName text when the application returns "{}".
     */
    private TextView engagementText;
    // 备注 回复
    private TextView replayText;
    /**
     * Holds the reply rows built by fillJarList with request code 100. It is emptied and rebuilt
     * on every render.
     */
    private LinearLayout replyContainer;
    /**
     * Reply card; fillJarList makes it visible when the reply list is empty, and IM mode hides it.
     */
    private CardView replyCard;
    // 提出的约会时间(列表容器：支持多行更新)
    private LinearLayout timeContainer;
    /**
     * Opens the time picker; it is hidden once the time has been agreed (timeFlag 3).
     */
    private TextView modifyTimeText;
    /**
     * Row holding the time modify and agree controls; the flag matrix in refreshView toggles it
     * per role.
     */
    private LinearLayout modifyTimeLayout;
    /**
     * Agrees to the latest proposed time. After agreement it is restyled as a grey "已同意" label,
     * and it is hidden once the user picks a new time locally.
     */
    private TextView agreeTimeText;
    // 提出的预约地点(列表容器：支持多行更新)
    private LinearLayout addressLayout;
    /**
     * Opens the location picker after the location permission is granted.
     */
    private TextView modifyAddressText;
    /**
     * Row holding the address modify and agree controls, toggled like the time row.
     */
    private LinearLayout modifyAddressLayout;
    /**
     * Agrees to the latest proposed place; it is restyled as "已同意" at addressFlag 3 and hidden
     * after a local pick.
     */
    private TextView agreeAddressText;
    // 补充
    private TextView otherText;
    /**
     * Holds the supplement rows built by fillJarList with request code 103.
     */
    private LinearLayout otherContentLayout;
    /**
     * Supplement card; it is made visible when the supplement list is empty.
     */
    private CardView otherCard;
    // 同意/取消(底部操作按钮)
    private TextView agreeButton;
    // 接收方布局
    private LinearLayout receiverLayout;
    // 发送方布局
    private ConstraintLayout senderLayout;
    /**
     * Find-map view in the sender layout, shown only when the screen is not in IM mode.
     */
    private CusFindMapItemView senderFindMapView;
    /**
     * Shows "我约<receiver name>：" in the sender layout.
     */
    private TextView senderNameText;
    /**
     * Type icon in the sender layout, resolved from a drawable name built from the type number.
     */
    private ImageView senderTypeImage;
    /**
     * Type name in the sender layout, taken from the application without the "{}" fallback.
     */
    private TextView senderTypeText;
    // 约会结果
    private CardView successCard;
    /**
     * Headline of the result card, such as agreed, cancelled or expired. refreshView resets its
     * colour to dark before each render because the agreed branch turns it blue.
     */
    private TextView successHintText;
    /**
     * Meeting time text, shown as "今日HH:mm" for today and "MM-dd HH:mm" otherwise; showExpired
     * replaces it with "未达成相约".
     */
    private TextView successTimeText;
    /**
     * Type name in the result card; showExpired hides it.
     */
    private TextView successTypeText;
    /**
     * Opens the add-to-schedule dialog only while its text is "一键添加至日历". After a successful add it
     * turns into the "已添加到日程" label.
     */
    private TextView joinCalendarText;
    // 空布局（地盘已被删除时显示）
    private View emptyView;
    /**
     * Sender avatar used instead of the find-map view when the sender opens the screen in IM mode.
     */
    private CircularImage imHeadImage;
    /**
     * Sender name shown next to imHeadImage in IM mode.
     */
    private TextView imUsernameText;

    // 约会信息
    private Appointment appointment;
    /**
     * Read from the intent extra "id", defaulting to -1. Every server call on this screen is keyed
     * by it.
     */
    private long appointmentId;
    /**
     * Recomputed on each render by comparing the sender's account id with the current user id.
     */
    private boolean isSender = false; // 是否为发送方
    /**
     * When true, replies are hidden, the find-map check is skipped and any future time passes the
     * picker's range check.
     */
    private boolean isImMode = false; // 入口类型为1时为true
    /**
     * Value 1 switches refreshView into IM mode; any other value requires a find map.
     */
    private int entryType = 0; // 入口类型，来自Intent的type
    // 我的账号id缓存
    private long myAccountId = 0L;
    // 时间选择器
    private pickerview.TimePickerView timePicker;
    // 选择的时间戳（毫秒）
    private long selectedTime = 0;
    // 地址信息（临时缓存）
    private String addressTitle = "";
    /**
     * Latitude from the location picker result, which defaults to -180 when the extra is missing.
     * It holds 0.0 until a location result arrives.
     */
    private double addressLat;
    /**
     * Longitude paired with addressLat, using the same -180 default from the picker result.
     */
    private double addressLng;
    // 循环结束时间
    private long repeatEndTime = 0;
    /**
     * Repeat mode passed to the schedule call; a nonzero value makes addToCalendar set
     * repeatEndTime first.
     */
    private int repeatMode = 0;
    /**
     * Id sent with the report: the appointment id, else the find map id, else 1.
     */
    private long reportTargetId;


    // 通用发送回复方法 回复类型 0回复 1补充
    private void sendReply(final int type, final String msg) {
        // A blocking waiting tip shows until the callback dismisses it, on success or on failure.
        showWaiting();
        // Type 0 is a reply and type 1 a supplement, matching the request codes 100 and 103 that
        // onActivityResult maps to these types.
        AldeRioApi.sendAppointmentReply(appointmentId, type, msg, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseObject) {
                // On success the new row is added locally instead of reloading the whole
                // appointment.
                dismissTipDelayed();
                // 构造TimeAddress对象添加到对应列表
                TimeAddress ta = new TimeAddress();
                // The user id is read from the application here, while other code uses the cached
                // myAccountId; both come from the same getter.
                ta.setAid(GroupApplication.getInstance2().getUserId());
                ta.setMsg(msg);
                Intent intent = new Intent("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS");
                // Only the affected container is rebuilt. The card argument is null, so the card's
                // visibility stays as it was.
                if (type == 0) {
                    appointment.getReplyJarList().add(ta);
                    fillJarList(appointment, replyContainer, null, appointment.getReplyJarList(), 100);
                    intent.putExtra("content", "添加了回复");
                } else {
                    appointment.getAddJarList().add(ta);
                    fillJarList(appointment, otherContentLayout, null, appointment.getAddJarList(), 103);
                    intent.putExtra("content", "添加了补充");
                }
                // The server's response JSON and a short Chinese summary travel with the event so
                // listeners can update their own views of the appointment.
                intent.putExtra("json", responseObject.toString());
                eventBus.post(intent);
            }

            @Override
            public void onFailure(Object tag, String responseString) {
                dismissTipDelayed();
                showToast(responseString);
            }
        });
    }

    // 同意约会变更（通用方法：type=0时同意时间；type=1时同意地点）
    private void agreeModify(int type) {
        // Type 0 agrees to the latest time and type 1 to the latest place. The appointment's
        // version goes with the request.
        showWaiting();
        AldeRioApi.agreeAppointmentItem(appointmentId, type, appointment.getVersion(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseObject) {
                dismissTipDelayed();
                showToast("同意成功");
                // 更新约会flag
                if (appointment.getSender().getAccountId() == GroupApplication.getInstance2().getUserId()) {
                    if (type == 0) { // 同意时间
                        if (appointment.getTimeFlag() == 2) {
                            appointment.setTimeFlag(3);
                        } else {
                            appointment.setTimeFlag(1);
                        }
                    } else { // 同意地点
                        if (appointment.getAddressFlag() == 2) {
                            appointment.setAddressFlag(3);
                        } else {
                            appointment.setAddressFlag(1);
                        }
                    }
                } else {
                    if (type == 0) { // 同意时间
                        if (appointment.getTimeFlag() == 2) {
                            appointment.setTimeFlag(3);
                        } else {
                            appointment.setTimeFlag(1);
                        }
                    } else { // 同意地点
                        if (appointment.getAddressFlag() == 2) {
                            appointment.setAddressFlag(3);
                        } else {
                            appointment.setAddressFlag(1);
                        }
                    }
                }
                // The modify mark and the controller update happen before the reload, so the
                // controller sees the locally adjusted flags right away.
                appointment.setModify(true);
                AppointmentMsgController.getInstance().updateAppointment(appointment);
                // The reload replaces appointment with the server's copy once it returns, and the
                // screen is redrawn from that copy.
                refreshAppointment();
                // 抛事件通知刷新
                Intent intent = new Intent("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS");
                intent.putExtra("json", responseObject.toString());
                // Listeners receive the response JSON plus the summary "同意了相约".
                intent.putExtra("content", "同意了相约");
                eventBus.post(intent);
            }

            @Override
            public void onFailure(Object tag, String responseString) {
                dismissTipDelayed();
                showToast(responseString);
            }
        });
    }

    // 添加到日程
    private void addToCalendar(String name, long startTime, long endTime) {
        // Adds the meeting as a schedule entry and, on success, turns the calendar button into a
        // finished label.
        showWaiting();
        // A fixed end time for the repeat is set only when repeatMode is nonzero; otherwise
        // repeatEndTime stays as it was.
        if (repeatMode != 0) {
            // 循环日程的结束时间
            repeatEndTime = DateUtil.parseDate("2058-01-01");
        }
        // The schedule starts and ends at the given timestamps; the caller passes the meeting time
        // and one hour later.
        AldeRioApi.addSchedule(0L, 3, name, "", "", startTime, endTime,
                startTime, 1, "0", 0, 0, repeatMode, repeatEndTime, 0L,
                0, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject responseObject) {
                        dismissTipDelayed();
                        // Notifies tag listeners so other screens can pick up the new schedule
                        // entry.
                        PersonTagStateController.getInstance().notifyTagsUpdated();
                        showToast("添加日程成功");
                        // Changing the text to "已添加到日程" also blocks a second add, because onClick
                        // opens the dialog only while the text equals "一键添加至日历".
                        joinCalendarText.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_6a70f8));
                        joinCalendarText.setBackgroundResource(R.drawable.bg_bt_cancel_appointment);
                        joinCalendarText.setText("已添加到日程");
                    }

                    @Override
                    public void onFailure(Object tag, String responseString) {
                        dismissTipDelayed();
                        showToast("添加日程失败");
                    }
                });
    }

    // 刷新预约详情
    private void refreshAppointment() {
        // This is the only place appointment is assigned. It runs from initData on first load and
        // again after every agree, respond or modify success.
        showWaiting();
        AldeRioApi.getAppointmentDetail(appointmentId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseObject) {
                dismissTipDelayed();
                // The whole object is rebuilt from the response, so any local edits to its lists
                // or flags are dropped.
                appointment = new Appointment(responseObject);
                // 初始化时间选择器
                initTimePicker();
                // refreshView reads the new appointment to rebuild every section.
                refreshView();
            }

            @Override
            public void onFailure(Object tag, String responseString) {
                dismissTipDelayed();
                showToast(responseString);
            }
        });
    }

    /**
     * Hides the reply, time-modify, address-modify and supplement entries. It is used for finished
     * appointments: agreed, cancelled or expired.
     */
    private void hideModifyViews() {
        // 隐藏回复、修改与补充入口
        replayText.setVisibility(View.GONE);
        modifyTimeLayout.setVisibility(View.GONE);
        modifyAddressLayout.setVisibility(View.GONE);
        otherText.setVisibility(View.GONE);
    }

    /**
     * Called by the base activity with the inflated layout. It looks up every view, then starts
     * loading the data.
     */
    @Override
    protected void bindViews(View view) {
        // findView is the base activity's lookup, and each result is cast to the widget type the
        // layout declares.
        topbar = ((Topbar) findView(R.id.topbar));

        findMapCard = ((CardView) findView(R.id.cv_cus_findmap_view));
        findMapView = ((CusFindMapItemView) findView(R.id.cus_findmap_view));

        headImage = ((CircularImage) findView(R.id.iv_head_appointment));
        usernameText = ((TextView) findView(R.id.tv_username));
        // 预约类型
        typeImage = ((ImageView) findView(R.id.iv_type));
        engagementText = ((TextView) findView(R.id.tv_engagement));

        replyContainer = ((LinearLayout) findView(R.id.ll_replay_content));
        replayText = ((TextView) findView(R.id.tv_replay));
        // 提出的约会时间
        timeContainer = ((LinearLayout) findView(R.id.ll_time));
        modifyTimeLayout = ((LinearLayout) findView(R.id.ll_modify_time));
        modifyTimeText = ((TextView) findView(R.id.tv_modify_time));
        agreeTimeText = ((TextView) findView(R.id.tv_agree_time));
        // 提出的预约地点
        addressLayout = ((LinearLayout) findView(R.id.ll_address_Appointment));
        modifyAddressLayout = ((LinearLayout) findView(R.id.ll_modify_address));
        modifyAddressText = ((TextView) findView(R.id.tv_modify_address));
        agreeAddressText = ((TextView) findView(R.id.tv_agree_address));
        // 补充
        otherContentLayout = ((LinearLayout) findView(R.id.ll_other_content));
        otherText = ((TextView) findView(R.id.tv_other));
        // 同意/取消
        agreeButton = ((TextView) findView(R.id.tv_agree));
        // card
        replyCard = ((CardView) findView(R.id.cv_replay));
        // These two scroll views are looked up only as locals; no field keeps them.
        CusScrollView scrollView_container = (CusScrollView) findView(R.id.sv_time);
        CusScrollView scrollViewAddress = (CusScrollView) findView(R.id.sv_address);
        otherCard = ((CardView) findView(R.id.cv_other));

        // 接收方布局初始化
        receiverLayout = (LinearLayout) findView(R.id.ll_receiver);
        // 发送方布局初始化
        senderLayout = (ConstraintLayout) findView(R.id.constraintLayout_sender);
        senderFindMapView = (CusFindMapItemView) findView(R.id.cus_findmap_view_sender);
        senderNameText = (TextView) findView(R.id.tv_sender_name);
        senderTypeImage = (ImageView) findView(R.id.iv_sender_type);

        // 约会结果
        successCard = (CardView) findView(R.id.cv_appointment_success);
        successHintText = (TextView) findView(R.id.tv_appointment_success_hint);
        successTimeText = (TextView) findView(R.id.tv_appointment_success_time);
        successTypeText = (TextView) findView(R.id.tv_appointment_success_type);
        joinCalendarText = (TextView) findView(R.id.tv_join_calendar);

        // 发送方布局2
        senderTypeText = ((TextView) findView(R.id.tv_sender_type));
        imHeadImage = ((CircularImage) findView(R.id.iv_head_im));
        imUsernameText = ((TextView) findView(R.id.tv_username_im));
        // 空布局（地盘已被删除时显示）
        emptyView = findView(R.id.rl_empty);
        // initData runs only after every field is bound, because it registers listeners and starts
        // the load that later fills these views.
        initData();
    }

    /**
     * Reads the intent, registers click listeners, starts the first load and installs the default
     * top bar listener.
     */
    private void initData() {
        // Cached so fillJarList, the pickers and the result card can tell the user's own rows and
        // actions from the other side's.
        myAccountId = GroupApplication.getInstance2().getUserId();
        // Missing extras give -1 for the id and 0 for the entry type. The id is used for every
        // later request.
        appointmentId = getIntent().getLongExtra("id", -1L);
        entryType = getIntent().getIntExtra("type", 0);

        topbar.setTitle("相约信息");
        // The first flag shows the back button; the action button starts hidden.
        topbar.showButtons(true, false, false);
        replayText.setOnClickListener(this);
        modifyTimeText.setOnClickListener(this);
        agreeTimeText.setOnClickListener(this);
        modifyAddressText.setOnClickListener(this);
        agreeAddressText.setOnClickListener(this);
        otherText.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        joinCalendarText.setOnClickListener(this);

        // The load is asynchronous, so the listener below is in place well before its result draws
        // the screen.
        refreshAppointment();

        // This default listener cancels on the action button. refreshView replaces it for
        // non-senders with a report menu, so only the sender's "取消相约" action reaches
        // showCancelDialog.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onActionClick(View view) {
                // 发送方取消相约
                showCancelDialog();
            }

            @Override
            public void onBackClick(View view) {
                // 返回
                finish();
            }

            @Override
            public void onExtraClick(View view) {

            }
        });
    }

    // 刷新详情
    private void refreshView() {
        // 默认标题
        topbar.showButtons(true, false, false);
        // The colour is reset because the agreed branch below overrides it with blue, and a later
        // render might take a different branch.
        successHintText.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_222222));
        // 判断角色（发送方/接收方）
        if (appointment.getSender().getAccountId() == GroupApplication.getInstance2().getUserId()) {
            isSender = true;
        } else {
            isSender = false;
        }
        // A non-sender gets a menu icon on the right whose only entry is a complaint.
        if (appointment.getSender().getAccountId() != GroupApplication.getInstance2().getUserId()) {
            // 举报
            topbar.setActionImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
            topbar.setmListener(new Topbar.TopbarListener() {
                @Override
                public void onActionClick(View view) {
                    final String[] datas = {"投诉"};
                    ListMenuDialog dialog = new ListMenuDialog(self, datas, false);
                    dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(BaseAdapter adapter, int position) {
                            // The report target is the appointment id when nonzero, else the find
                            // map id, else 1. For example, an id of 0 with find map 42 reports 42.
                            if (appointment.getId() != 0L) {
                                reportTargetId = appointment.getId();
                            } else if (appointment.getFindMap() != null) {
                                reportTargetId = appointment.getFindMap().getId();
                            } else {
                                reportTargetId = 1L;
                            }
                            long from = appointment.getSender().getId();
                            // The third argument 3 matches the type passed to startReport; the
                            // sender's id is the reported party.
                            GroupReportModel model = new GroupReportModel(reportTargetId, from, 3);
                            // 备注：如果相约id为0，则使用findmap的id
                            ActivityNavigator.startReport(self, 3, model);
                        }
                    });
                    dialog.showMenu();
                }

                @Override
                public void onBackClick(View view) {
                    finish();
                }

                @Override
                public void onExtraClick(View view) {
                }
            });
        }
        // Entry type 1 is IM mode and skips the find-map check; in every other mode a missing find
        // map shows the empty view and returns early.
        if (entryType == 1) {
            isImMode = true;
        } else {
            isImMode = false;
            if (appointment.getFindMap() == null) {
                showToast("地盘已被删除~");
                emptyView.setVisibility(View.VISIBLE);
                // The early return skips every section below, so the role layouts, result card and
                // lists keep whatever they showed before.
                return;
            }
        }
        // 判断角色：是否为自己的约会
        if (isSender) { // 发送方：显示senderLayout
            // The sender sees their own summary layout: IM header or find map, then
            // "我约<receiver>：" with the type.
            receiverLayout.setVisibility(View.GONE);
            senderLayout.setVisibility(View.VISIBLE);
            if (isImMode) {
                senderFindMapView.setVisibility(View.GONE);
                imHeadImage.setVisibility(View.VISIBLE);
                imUsernameText.setVisibility(View.VISIBLE);
                // In IM mode the header shows the sender's logo and name, which here belong to the
                // current user.
                ImageLoader2.getInstance().loadImage(self, imHeadImage, appointment.getSender().getLogo());
                imUsernameText.setText(appointment.getSender().getName());
            } else {
                senderFindMapView.setVisibility(View.VISIBLE);
                imHeadImage.setVisibility(View.GONE);
                imUsernameText.setVisibility(View.GONE);
                // The boolean flags and -1 configure how the find map item is displayed; the
                // receiver branch passes a different combination.
                senderFindMapView.setData(appointment.getFindMap(), true, true, false, false, true, false, -1);
            }
            senderNameText.setText("我约" + appointment.getReceiver().getName() + "：");
            // The drawable is found by name, for example type 3 resolves
            // "icon_appointtype_small_3"; getIdentifier returns 0 when no such drawable exists.
            senderTypeImage.setImageResource(getResources().getIdentifier("icon_appointtype_small_" + appointment.getType(), "drawable", getPackageName()));
            senderTypeText.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
        } else { // 接收方：显示receiverLayout
            receiverLayout.setVisibility(View.VISIBLE);
            senderLayout.setVisibility(View.GONE);

            // The receiver sees the find map card, which opens the find map's detail page on tap.
            if (appointment.getFindMap() != null) {
                findMapView.setData(appointment.getFindMap(), false, false, true, false, false, false, -1);
                findMapView.setOnClickListener(new CusFindMapItemView.OnFindMapClickListener() {
                    @Override
                    public void onFindMapClick(long mapId, int displyType) {
                        // 跳转到地盘详情页
                        ActivityNavigator.startFindMapDetail(self, appointment.getFindMap().getId(), appointment.getFindMap().getMtype(), appointment.getFindMap());
                    }
                });
            } else {
                findMapCard.setVisibility(View.GONE);
            }

            ImageLoader2.getInstance().loadImage(self, headImage, appointment.getSender().getLogo());
            usernameText.setText(appointment.getSender().getName());
            // 预约类型
            typeImage.setImageResource(getResources().getIdentifier("icon_appointtype_small_" + appointment.getType(), "drawable", getPackageName()));
            // "{}" from the application means no name is known, so the local getTypeName text is
            // used instead.
            if (!GroupApplication.getInstance2().getAppointTypeName(appointment.getType()).equals("{}")) { // 不等于 -{}
                engagementText.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
            } else {
                engagementText.setText(getTypeName(appointment.getType()));
            }
        }
        // 判断状态（是否是已同意的后续界面，以及过期后的界面）
        if (appointment.getStatus() == 3) { // 双方同意（状态码为成功界面）
            // 相约成功不显示地盘 卡片
            findMapCard.setVisibility(View.GONE);
            // In the agreed state the bottom button cancels, and onClick routes this exact text to
            // showCancelDialog.
            setActionButton("取消此次相约");
            // 隐藏所有的修改提示框（相约成功的显示）
            hideModifyViews();
            successCard.setVisibility(View.VISIBLE);
            joinCalendarText.setVisibility(View.VISIBLE);
            // 相约时间<=当前系统时间 --> 相约结果显示已过期
            if (appointment.getMeetTime() <= System.currentTimeMillis()) {
                joinCalendarText.setVisibility(View.INVISIBLE);
                agreeButton.setVisibility(View.GONE);
                successHintText.setText("相约已过期");
                successTimeText.setText("相约于" +
                        (DateUtil.isToday(appointment.getMeetTime()) ?
                                "今日" + DateUtil.formatTimestamp(appointment.getMeetTime(), "HH:mm") :
                                DateUtil.formatTimestamp(appointment.getMeetTime(), "MM-dd HH:mm")));
                // 缺省情况"{}" -> 使用本地类型名称
                if (!GroupApplication.getInstance2().getAppointTypeName(appointment.getType()).equals("{}")) { // 不等于 -{}
                    successTypeText.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
                } else {
                    successTypeText.setText(getTypeName(appointment.getType()));
                }
            } else { // 未到相约时间 --> 相约结果显示“同意”
                // 判断我(Lastaid)or对方同意
                if (appointment.getLastAid() == myAccountId) {
                    successHintText.setText("我同意了此次相约");
                } else {
                    successHintText.setText("对方同意了此次相约");
                }
                // 复写为蓝色色值
                successHintText.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_6a70f8));
                successTimeText.setText("相约于" +
                        (DateUtil.isToday(appointment.getMeetTime()) ?
                                "今日" + DateUtil.formatTimestamp(appointment.getMeetTime(), "HH:mm") :
                                DateUtil.formatTimestamp(appointment.getMeetTime(), "MM-dd HH:mm")));
                if (!GroupApplication.getInstance2().getAppointTypeName(appointment.getType()).equals("{}")) { // 不等于 -{}
                    successTypeText.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
                } else {
                    successTypeText.setText(getTypeName(appointment.getType()));
                }
            }
        } else if (appointment.getStatus() == -1) { // 已取消
            agreeButton.setVisibility(View.GONE);
            // 不显示地盘卡片
            findMapCard.setVisibility(View.GONE);
            hideModifyViews();
            successCard.setVisibility(View.VISIBLE);
            joinCalendarText.setVisibility(View.INVISIBLE);
            if (appointment.getLastAid() == myAccountId) {
                successHintText.setText("我取消了此次相约");
            } else {
                successHintText.setText("对方取消了此次相约");
            }
            successTimeText.setText("相约于" +
                    (DateUtil.isToday(appointment.getMeetTime()) ?
                            "今日" + DateUtil.formatTimestamp(appointment.getMeetTime(), "HH:mm") :
                            DateUtil.formatTimestamp(appointment.getMeetTime(), "MM-dd HH:mm")));
            if (!GroupApplication.getInstance2().getAppointTypeName(appointment.getType()).equals("{}")) { // 不等于 -{}
                successTypeText.setText(GroupApplication.getInstance2().getAppointTypeName(appointment.getType()));
            } else {
                successTypeText.setText(getTypeName(appointment.getType()));
            }
        } else { // 仍处于进行中
            // checkExpired also draws the expired card and hides the modify entries, so only the
            // bottom button needs hiding here.
            if (checkExpired()) { // 过期 隐藏底部按钮
                agreeButton.setVisibility(View.GONE);
            } else { // 未过期，进入正常逻辑
                // Only the sender gets the top bar action; its listener is still the one from
                // initData, which opens the cancel dialog.
                if (isSender) { // 发送方可取消相约
                    topbar.showButtons(true, false, true);
                    topbar.setActionText("取消相约", Topbar.POSITION_RIGHT);
                }
                // Flags 1/1 mean the sender's version is pending, so the receiver may modify or
                // agree and the sender waits. Flags 2/2 mean the reverse.
                if (appointment.getTimeFlag() == 1 && appointment.getAddressFlag() == 1) {
                    if (isSender) { // 发送方=>等待对方同意
                        modifyTimeLayout.setVisibility(View.GONE);
                        modifyAddressLayout.setVisibility(View.GONE);
                        setActionButton("信息已提交，等待对方同意");
                    } else { // 接收方=>显示两个修改入口
                        modifyTimeLayout.setVisibility(View.VISIBLE);
                        modifyAddressLayout.setVisibility(View.VISIBLE);
                        setActionButton("同意相约");
                    }
                } else if (appointment.getTimeFlag() == 2 && appointment.getAddressFlag() == 2) {
                    if (isSender) { // 发送方=>显示两个修改入口
                        modifyTimeLayout.setVisibility(View.VISIBLE);
                        modifyAddressLayout.setVisibility(View.VISIBLE);
                        setActionButton("同意相约");
                    } else { // 接收方=>等待对方同意
                        modifyTimeLayout.setVisibility(View.GONE);
                        modifyAddressLayout.setVisibility(View.GONE);
                        setActionButton("信息已提交，等待对方同意");
                    }
                } else {
                    // 时间已同意
                    if (appointment.getTimeFlag() == 3) {
                        modifyTimeLayout.setVisibility(View.VISIBLE);
                        modifyTimeText.setVisibility(View.GONE);
                        agreeTimeText.setText("已同意");
                        agreeTimeText.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_555555));
                        agreeTimeText.setBackgroundResource(R.color.transparent);
                        // With the time agreed and the place at flag 1, the sender waits while the
                        // receiver gets the address entries.
                        if (appointment.getAddressFlag() == 1) {
                            if (isSender) { // 发送方=>等待对方同意
                                modifyAddressLayout.setVisibility(View.GONE);
                                setActionButton("信息已提交，等待对方同意");
                            } else { // 接收方=>显示地点修改入口
                                modifyAddressLayout.setVisibility(View.VISIBLE);
                                setActionButton("同意相约");
                            }
                        }
                    }
                    // 地点已同意
                    if (appointment.getAddressFlag() == 3) {
                        modifyAddressLayout.setVisibility(View.GONE);
                        modifyAddressLayout.setVisibility(View.VISIBLE);
                        modifyAddressText.setVisibility(View.GONE);
                        agreeAddressText.setText("已同意");
                        agreeAddressText.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_555555));
                        agreeAddressText.setBackgroundResource(R.color.transparent);
                        if (appointment.getTimeFlag() == 1) {
                            if (isSender) {
                                // 发送方=>等待对方同意
                                modifyTimeLayout.setVisibility(View.GONE);
                                setActionButton("信息已提交，等待对方同意");
                            } else {
                                // 接收方=>显示时间修改入口
                                modifyTimeLayout.setVisibility(View.VISIBLE);
                                setActionButton("同意相约");
                            }
                        }
                    }
                    // 地点/时间都同意 但消息仍然是进行中 -> 替换底部按钮
                    if (appointment.getAddressFlag() == 3 && appointment.getTimeFlag() == 3) {
                        // 发送方已同意
                        if (appointment.getStatus() == 1) {
                            if (isSender) {
                                setActionButton("信息已提交，等待对方同意");
                            } else {
                                setActionButton("同意相约");
                            }
                        }
                        // 接收方已同意
                        if (appointment.getStatus() == 2) {
                            if (isSender) {
                                setActionButton("同意相约");
                            } else {
                                setActionButton("信息已提交，等待对方同意");
                            }
                        }
                    }

                }
            }
        }

        // 回复/补充/时间变更/地点变更列表渲染
        if (isImMode) {
            replyCard.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
        } else {
            fillJarList(appointment, replyContainer, replyCard, appointment.getReplyJarList(), 100);
        }
        // Time and address lists pass a null card, so their visibility is decided by the layout
        // alone.
        fillJarList(appointment, timeContainer, null, appointment.getTimeJarList(), 101);
        fillJarList(appointment, addressLayout, null, appointment.getAddressJarList(), 102);
        fillJarList(appointment, otherContentLayout, otherCard, appointment.getAddJarList(), 103);
    }

    /**
     * 填充列表容器（100回复/101时间列表/102地点列表/103补充）
     * 最多显示最新3条
     */
    private void fillJarList(Appointment appointment, LinearLayout container, CardView card, List<TimeAddress> list, int requestCode) {
        // Rebuilds a list section from scratch. Codes 100 and 103 render single-line "name: text"
        // rows, while 101 and 102 render two-part rows with a check on the newest agreed item.
        container.removeAllViews();
        // 超过3条只展示最新三条
        int startIndex = 0;
        // Only the newest three rows are drawn: with five items startIndex is 2, so rows 2, 3 and
        // 4 are shown.
        if (list.size() > 3) {
            startIndex = list.size() - 3;
        } else {
            // 如果回复和补充无内容显示card
            if (list.size() == 0 && card != null) {
                if (requestCode == 100 || requestCode == 103) {
                    card.setVisibility(View.VISIBLE);
                } else {
                    card.setVisibility(View.GONE);
                }
            }
        }

        for (int i = startIndex; i < list.size(); i++) {
            TimeAddress item = list.get(i);
            // A new item view is inflated per row, because the container was emptied above.
            View view = View.inflate(self, R.layout.item_deal_engagement, null);
            LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_ll);
            TextView text_left = (TextView) view.findViewById(R.id.tv_left);
            TextView text_right = (TextView) view.findViewById(R.id.tv_right);
            ImageView tv_select = (ImageView) view.findViewById(R.id.iv_select);

            // Replies and supplements lay out horizontally with only the left text, prefixed by
            // the author label.
            if (requestCode == 100 || requestCode == 103) { // 回复、补充
                ll_item.setOrientation(LinearLayout.HORIZONTAL);
                text_right.setVisibility(View.GONE);
                tv_select.setVisibility(View.GONE);
                // The author label is "我" for the current user, the receiver's name for the
                // receiver's id, and otherwise the sender's name.
                if (item.getAid() == GroupApplication.getInstance2().getUserId()) {
                    text_left.setText("我: " + item.getMsg());
                } else {
                    if (appointment.getReceiver() != null && item.getAid() == appointment.getReceiver().getAccountId()) {
                        text_left.setText(appointment.getReceiver().getName() + ": " + item.getMsg());
                    } else {
                        text_left.setText(appointment.getSender().getName() + ": " + item.getMsg());
                    }
                }
            } else { // 时间 or 地址
                ll_item.setOrientation(LinearLayout.VERTICAL);
                text_right.setVisibility(View.VISIBLE);

                // 区分时间（TimeAddress.time）和地点（TimeAddress.msg）
                if (requestCode == 101) {
                    // 时间场景的处理（高亮选中最后一条：timeFlag = 3的状态）
                    if (appointment.getTimeFlag() == 3 && i == list.size() - 1) {
                        tv_select.setVisibility(View.VISIBLE);
                        // 选中项字体加粗
                        text_left.getPaint().setFakeBoldText(true);
                        text_right.getPaint().setFakeBoldText(true);
                    } else {
                        tv_select.setVisibility(View.GONE);
                        text_left.getPaint().setFakeBoldText(false);
                        text_right.getPaint().setFakeBoldText(false);
                    }
                    // 时间展示（ms时间戳）
                    if (item.getAid() == myAccountId) {
                        text_left.setText("我将相约时间定在: ");
                    } else {
                        if (appointment.getReceiver() != null && item.getAid() == appointment.getReceiver().getAccountId()) {
                            text_left.setText(appointment.getReceiver().getName() + "将相约时间定在: ");
                        } else {
                            text_left.setText(appointment.getSender().getName() + "将相约时间定在: ");
                        }
                    }
                    // 格式：今天/月份+日期
                    if (DateUtil.isToday(item.getTime())) {
                        text_right.setText("今天：" + DateUtil.formatTimestamp(item.getTime(), "HH:mm"));
                    } else {
                        text_right.setText(DateUtil.formatTimestamp(item.getTime(), "MM-dd HH:mm"));
                    }
                } else {
                    // 地点场景的处理（选中最后一条：addressFlag = 3的状态）
                    if (appointment.getAddressFlag() == 3 && i == list.size() - 1) {
                        tv_select.setVisibility(View.VISIBLE);
                    } else {
                        tv_select.setVisibility(View.GONE);
                    }
                    // 地址展示
                    if (item.getAid() == myAccountId) {
                        text_left.setText("我将相约地点定在: ");
                    } else {
                        if (appointment.getReceiver() != null && item.getAid() == appointment.getReceiver().getAccountId()) {
                            text_left.setText(appointment.getReceiver().getName() + "将相约地点定在: ");
                        } else {
                            text_left.setText(appointment.getSender().getName() + "将相约地点定在: ");
                        }
                    }
                    text_right.setText(item.getMsg());
                }
            }

            // 地址的颜色处理
            if (requestCode == 102) {
                text_right.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_6a70f8));
            } else {
                text_right.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_222222));
            }
            container.addView(view);
        }
    }

    /**
     * 获取约会类型名称
     */
    private String getTypeName(int type) {
        // Local fallback names for types 1 to 12, used when the application returns "{}". Any
        // other number gives the default "一起吃饭".
        switch (type) {
            case 1:
                return "吃饭";
            case 2:
                return "聊天";
            case 3:
                return "K歌";
            case 4:
                return "咖啡";
            case 5:
                return "电影";
            case 6:
                return "逛街";
            case 7:
                return "运动健身";
            case 8:
                return "喝酒";
            case 9:
                return "桌游";
            case 10:
                return "读书写作";
            case 11:
                return "游戏";
            case 12:
                return "户外";
            default:
                return "一起吃饭";
        }
    }

    /**
     * 检查约定时间是否过期
     */
    private boolean checkExpired() {
        // A meeting time at or before now counts as expired. As a side effect, the expired UI is
        // drawn before true is returned.
        if (appointment.getMeetTime() <= System.currentTimeMillis()) {
            showExpired();
            return true;
        }
        return false;
    }

    /**
     * 初始化日期选择器 自定义时间
     */
    private void initTimePicker() {
        // Builds the time picker. A picked time is checked, staged in selectedTime and shown as
        // the user's own proposal until submitted.
        timePicker = new pickerbuilder.TimePickerBuilder(this, new pickerlistener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // 点击确定后的回调
                long selectTimeMs = date.getTime();
                // 不能早于当前时间
                if (selectTimeMs <= System.currentTimeMillis()) {
                    showToast("选择时间不能在当前时间之前");
                    return;
                }
                // 通过时间戳判断是否在约会时间范围内
                boolean inRange = DateUtil.isInRepeatTimeRange(appointment.getBeginTime(), appointment.getEndTime(), selectTimeMs, appointment.getrRule()) || isImMode;
                if (!inRange) {
                    showToast("时间没有在邀约范围内");
                    return;
                }
                // 允许时间范围内，记录选择的时间
                selectedTime = selectTimeMs;

                // 组装时间列表（选中时间后，修改底部Btn为：提交相约信息）
                TimeAddress ta = new TimeAddress();
                ta.setAid(myAccountId);
                ta.setTime(selectedTime);
                // Only a non-empty list is edited. If its last row is the user's own, that row is
                // replaced, so [other, me] becomes [other, me-new]; otherwise the new row is
                // appended. With a null or empty list the time is still staged but no row is
                // added.
                if (appointment.getTimeJarList() != null && appointment.getTimeJarList().size() > 0) {
                    // 先检测最后一条是否由自己发布的时间消息
                    if (appointment.getTimeJarList().get(appointment.getTimeJarList().size() - 1).getAid() != myAccountId) {
                        appointment.getTimeJarList().add(ta);
                    } else {
                        // 如果是：先删除原有的一条消息 -> 再进行新的插入
                        appointment.getTimeJarList().remove(appointment.getTimeJarList().size() - 1);
                        appointment.getTimeJarList().add(ta);
                    }
                }

                // 选中后刷新&隐藏同意按钮
                fillJarList(appointment, timeContainer, null, appointment.getTimeJarList(), 101);
                agreeTimeText.setVisibility(View.GONE);
                // Switching the button to "提交相约信息" makes the next bottom tap submit the staged
                // time and place.
                setActionButton("提交相约信息");
            }
        }).setType(new boolean[]{false, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(16)
                .setTitleSize(18)
                .setTitleText("选择时间")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.GRAY)
                .setCancelColor(Color.GRAY)
                .setTitleBgColor(0xFFF5F5F5)
                .setBgColor(0xFFF5F5F5)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps from the views registered in initData by id.
        switch (v.getId()) {
            case R.id.tv_replay:
                // 备注
                EditInputUtil.startEditForResult(self, 100, 2, 200, "描述", "引用", "");
                break;
            case R.id.tv_modify_time:
                // 修改时间(拉起日期选择器)
                timePicker.show();
                break;
            case R.id.tv_agree_time:
                // 时间同意
                if (appointment.getTimeFlag() != 3) {
                    agreeModify(0);
                }
                break;
            case R.id.tv_modify_address:
                // 修改地点（先申请定位权限）
                requestPermissions(IPermissionEnum.PERMISSION.LOCATION);
                break;
            case R.id.tv_agree_address:
                // 地址同意
                if (appointment.getAddressFlag() != 3) {
                    agreeModify(1);
                }
                break;
            case R.id.tv_other:
                // 补充
                EditInputUtil.startEditForResult(self, 103, 2, 200, "描述", "补充", "");
                break;
            case R.id.tv_join_calendar:
                // 一键添加至日历
                if (joinCalendarText.getText().toString().equals("一键添加至日历")) {
                    showCalendarDialog();
                }
                break;
            case R.id.tv_agree:
                // 底部Btn
                String btnText = agreeButton.getText().toString().trim();
                if (btnText.equals("同意相约")) {
                    respondAppointment(1); // 同意相约
                } else if (btnText.equals("取消此次相约")) {
                    showCancelDialog();
                } else if (btnText.equals("提交相约信息")) {
                    // 提交修改后的时间与地点
                    submitModify(selectedTime, addressTitle, addressLat, addressLng);
                }
                break;
            default:
                break;
        }
    }

    // 提交修改后的相约时间与地点
    private void submitModify(long selectedTime, String addressTitle, double addressLat, double addressLng) {
        // A latitude of -180 marks a missing location result, so the device's saved location is
        // used instead. Reassigning the parameter does not change the fields.
        if (addressLat == -180) {
            addressLat = LocationHelper.getSavedLatitude(self);
            addressLng = LocationHelper.getSavedLongitude(self);
        }
        showWaiting();
        // The version goes with the modification, as with the agree and respond calls.
        AldeRioApi.modifyAppointment(appointmentId, selectedTime, addressTitle,
                appointment.getVersion(), addressLat, addressLng,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject responseObject) {
                        dismissTipDelayed();
                        // The outer-class prefix is needed because the parameters shadow these
                        // fields; the staged title and time are cleared after a successful submit.
                        GroupDealEngagementAct.this.addressTitle = "";
                        GroupDealEngagementAct.this.selectedTime = 0L;
                        // The local copy is marked modified and handed to the controller before
                        // the reload replaces it.
                        appointment.setModify(true);
                        AppointmentMsgController.getInstance().updateAppointment(appointment);
                        // 更新内容详情（刷新页面）
                        refreshAppointment();
                        // 抛事件通知刷新
                        Intent intent = new Intent("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS");
                        intent.putExtra("json", responseObject.toString());
                        intent.putExtra("content", "修改了信息");
                        eventBus.post(intent);
                    }

                    @Override
                    public void onFailure(Object tag, String responseString) {
                        dismissTipDelayed();
                        showToast(responseString);
                    }
                });
    }

    /**
     * 相约过期 UI
     */
    private void showExpired() {
        // Expired-without-agreement UI: the result card reads "未达成相约", with no type, calendar
        // button, bottom button or modify entries.
        successCard.setVisibility(View.VISIBLE);
        joinCalendarText.setVisibility(View.INVISIBLE);
        successHintText.setText("相约已过期");
        successTimeText.setText("未达成相约");
        successTypeText.setVisibility(View.GONE);
        agreeButton.setVisibility(View.GONE);
        hideModifyViews();
    }

    /**
     * Sets the bottom button's text and matching style. The strings must match exactly those
     * onClick compares against, and any other text keeps the previous style.
     */
    private void setActionButton(String text) {
        agreeButton.setText(text);

        // The cancel button is dark on a neutral background; "提交相约信息" and "同意相约" are white on the
        // filled background; waiting is accent-coloured on the outlined background.
        if (text.equals("取消此次相约")) {
            agreeButton.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_222222));
            agreeButton.setBackgroundResource(R.drawable.bgd_group_search);
        } else if (text.equals("提交相约信息")) {
            agreeButton.setTextColor(ContextCompat.getColor(self, R.color.white));
            agreeButton.setBackgroundResource(R.drawable.bg_circle_of_friend_message);
        } else if (text.equals("信息已提交，等待对方同意")) {
            agreeButton.setTextColor(ContextCompat.getColor(self, R.color.public_txt_color_6a70f8));
            agreeButton.setBackgroundResource(R.drawable.bg_bt_cancel_appointment);
        } else if (text.equals("同意相约")) {
            agreeButton.setTextColor(ContextCompat.getColor(self, R.color.white));
            agreeButton.setBackgroundResource(R.drawable.bg_circle_of_friend_message);
        }
    }

    private void showCalendarDialog() {
        // The other party is the receiver when the user sent the appointment, and the sender
        // otherwise.
        String otherName = (isSender ? appointment.getReceiver() : appointment.getSender()).getName();
        // 添加日程弹窗
        new EditDialog.DialogBuilder(self)
                .setTitle("相约成功!")
                .setMessage(DateUtil.formatTimestamp(appointment.getMeetTime(), "MM月dd日 EE HH:mm") +
                        "\n和" + "“" + otherName +
                        GroupApplication.getInstance2().getAppointTypeName(appointment.getType())
                        + "”\n地点：" + appointment.getMeetAddress())
                .setSubMessage("是否将此次相约添加日程？")
                .setPositiveButton("一键添加日程", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View confirmView) {
                        dialog.dismiss();
                        // 添加日程（相约时间起一小时）
                        addToCalendar(otherName + "相约日程", appointment.getMeetTime(), appointment.getMeetTime() + 3600 * 1000);
                    }
                })
                .setNegativeButton("跳过", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View cancelView) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showCancelDialog() {
        // Confirmation before cancelling. It is reached from the sender's top bar action and from
        // the "取消此次相约" bottom button.
        new EditDialog.DialogBuilder(self)
                .setMessage("确认取消此次相约？")
                .setPositiveButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View confirmView) {
                        // Action -1 cancels; respondAppointment updates status and reloads on
                        // success.
                        respondAppointment(-1);
                    }
                })
                .setNegativeButton("暂不", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View cancelView) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    // 响应预约（1同意，-1取消）
    private void respondAppointment(int action) {
        // Sends an overall agree (1) or cancel (-1) with the appointment's version. On success it
        // updates status locally, notifies listeners and reloads.
        showWaiting();
        AldeRioApi.respondAppointment(appointmentId, action, appointment.getVersion(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseObject) {
                dismissTipDelayed();
                // 更新约会消息状态
                if (appointment.getSender().getAccountId() == GroupApplication.getInstance2().getUserId()) { // 发起者 -> 更新status
                    if (action == -1) { // 发起者取消
                        appointment.setStatus(-1);
                    } else {
                        if (appointment.getStatus() == 2) { // 接收方已同意
                            appointment.setStatus(3);
                        } else {
                            appointment.setStatus(1);
                        }
                    }
                } else {
                    // 响应者
                    if (action == -1) {
                        appointment.setStatus(-2);
                    } else {
                        if (appointment.getStatus() == 1) { // 发起者已同意
                            appointment.setStatus(3);
                        } else {
                            appointment.setStatus(2);
                        }
                    }
                }
                // The controller gets the new status before the event is posted and before the
                // reload replaces the object.
                AppointmentMsgController.getInstance().updateAppointment(appointment);
                // 抛事件通知刷新
                Intent intent = new Intent("com.calnonia.action.ACTION_POST_APPOINTMENT_SUCCESS");
                intent.putExtra("json", responseObject.toString());
                // The summary depends on the action: "已同意相约" for 1 and "已取消相约" for -1.
                intent.putExtra("content", action == 1 ? "已同意相约" : "已取消相约");
                eventBus.post(intent);
                // 刷新界面
                refreshAppointment();
            }

            @Override
            public void onFailure(Object tag, String responseString) {
                dismissTipDelayed();
                showToast(responseString);
            }
        });
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] ok) {
        // The base class handles results it owns first; only when it declines does this screen
        // look at the first permission.
        if (super.onPermissionsResult(requestCode, permissions, ok)) {
            return true;
        }

        // 回调后执行逻辑（修改地址 -> 拉起选址页）
        if (permissions[0] == IPermissionEnum.PERMISSION.LOCATION && ok[0]) {
            // Request code 1001 returns to onActivityResult as a location pick.
            ActivityNavigator.startSelectLocation(this, 1001);
        } else if (permissions[0] == IPermissionEnum.PERMISSION.LOCATION) {
            showToast("需要定位权限");
        }
        // 回调后执行逻辑（添加到日历）
        else if (permissions[0] == IPermissionEnum.PERMISSION.CALENDAR && ok[0]) {
            String otherName = (isSender ? appointment.getReceiver() : appointment.getSender()).getName();
            String meetTime = DateUtil.formatTimestamp(appointment.getMeetTime(), "MM-dd HH:mm");
            String typeName = GroupApplication.getInstance2().getAppointTypeName(appointment.getType());
            String meetAddress = appointment.getMeetAddress();
        }
        // Every path returns true, including permissions this screen does not act on.
        return true;
    }

    @Override
    protected int getLayoutId2() {
        // Layout inflated by the base activity before bindViews runs.
        return R.layout.act_deal_engagement;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example a cancelled editor or picker, is ignored.
        if (data == null) return;

        switch (requestCode) {
            case 100: {
                // The editor returns its text under "return_value"; code 100 sends it as a reply
                // and 103 as a supplement.
                sendReply(0, data.getStringExtra("return_value"));
                break;
            }
            case 103: {
                sendReply(1, data.getStringExtra("return_value"));
                break;
            }
            case 1001: {
                // 地址选择返回
                addressTitle = data.getStringExtra("key_return_title2");
                addressLat = data.getDoubleExtra("key_return_position_lat", -180);
                addressLng = data.getDoubleExtra("key_return_position_lng", -180);
                // 组装地点列表（地址选中后 修改底部Btn为：提交相约信息）
                TimeAddress ta = new TimeAddress();
                ta.setAid(myAccountId);
                ta.setMsg(addressTitle);
                // Same replace-or-append rule as the time picker: the user's own pending row is
                // replaced, otherwise the new one is appended; a null or empty list gets no row.
                if (appointment.getAddressJarList() != null && appointment.getAddressJarList().size() > 0) {
                    // 先检测最后一条是否由自己发布的地点消息
                    if (appointment.getAddressJarList().get(appointment.getAddressJarList().size() - 1).getAid() != myAccountId) {
                        appointment.getAddressJarList().add(ta);
                    } else {
                        // 如果是：先删除原有的一条消息 -> 再进行新的插入
                        appointment.getAddressJarList().remove(appointment.getAddressJarList().size() - 1);
                        appointment.getAddressJarList().add(ta);
                    }
                }
                // 选中后刷新&隐藏同意按钮
                fillJarList(appointment, addressLayout, null, appointment.getAddressJarList(), 102);
                agreeAddressText.setVisibility(View.GONE);
                // As with a picked time, the bottom button now submits the staged time and place
                // together.
                setActionButton("提交相约信息");
                break;
            }
            default:
                break;
        }
    }
}
