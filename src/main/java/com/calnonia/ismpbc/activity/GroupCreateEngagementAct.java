/*
 * Collects a map post made of text, chosen appointment types, an optional time window, a picked
 * location and a visibility setting, then sends it with AldeRioApi.createFindMap. bindViews runs
 * findViews and then initData, which sets the screen up for type 3 (temporary, with a begin and
 * end time row) or any other type (fixed, time row hidden), wires the listeners and seeds the
 * times. Clicks open a shared time picker or child screens whose results return through
 * onActivityResult under request codes 1001 (location), 1002 (appointment types) and 222
 * (visibility), each updating shared fields. updatePublishButton and submit both require
 * appointments, content and address, and a successful post hands the new FindMap back to the
 * caller with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.FindMap;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pickerbuilder.TimePickerBuilder;
import pickerlistener.OnTimeSelectListener;
import pickerview.TimePickerView;

/**
 * 创建群约会活动
 */
public class GroupCreateEngagementAct extends BaseActivity implements View.OnClickListener {

    /**
     * Sentinel meaning no coordinates have been picked; it is also the fallback when the location
     * result lacks latitude or longitude extras.
     */
    private final double defLatLngValue = -180;
    private Topbar topbar;

    private EditText contentEdit;
    private LinearLayout engagementLayout;

    private CusEngagementTypeView engagementTypeView1, engagementTypeView2;
    private LinearLayout timeLayout;
    private TextView beginTimeText, endTimeText;
    private LinearLayout addressLayout;
    private TextView addressText;
    private LinearLayout lookLayout;
    private TextView lookText;
    private TextView hintText;
    private LinearLayout engagementTypeLayout;
    /**
     * 时间线
     */
    private View timeLine;


    /**
     * Read from the launching intent's "type" extra with 3 as default; it picks titles, hints,
     * time-row visibility and the JSON shape in submit, and is also sent as msgType.
     */
    private int type; // 3:临时位置 其他:固定位置


    private double lat = defLatLngValue;  // 纬度
    private double lng = defLatLngValue; // 经度
    private String address; // 位置名字

    /**
     * Set by onClick right before the shared picker is shown, so onTimeSelect knows whether the
     * chosen time updates the begin or the end bound.
     */
    private int pickMode = 0; // 0 开始时间  1 结束时间
    private TimePickerView timePicker;
    private long beginTime, endTime;
    /**
     * Six hours in milliseconds, 6*60*60*1000 = 21,600,000, which fits in an int; it is the
     * largest gap accepted between begin and end time.
     */
    private final int maxDuration = 6 * 60 * 60 * 1000;

    /**
     * Replaced as a whole by the 1002 result, and passed to the selection screen so it can show
     * the current choice.
     */
    private ArrayList<Appointment> appointments = new ArrayList<Appointment>();
    /**
     * 1 means hide from the listed contacts (blackAids); any other value takes the allow-list
     * branch (whiteAids). The default 1 matches the initial "公开" label.
     */
    private int privacy = 1;

    /**
     * After each 222 result at most one of these is non-null; both are passed back to
     * LookPermissionsActivity so it can restore the current selection.
     */
    private String whiteAids, blackAids; // 允许查看或隐藏


    /**
     * Set from the location result and used only there while shortening the picked title into an
     * address.
     */
    private String city; // 定位城市

    @Override
    protected void bindViews(View view) {
        // findViews must run first, because initData reads and configures the view fields it
        // fills.
        findViews();
        initData();
    }

    private void initData() {
        // Read before anything else in this method, since the title, hints and hidden rows below
        // all depend on it.
        type = getIntent().getIntExtra("type", 3);
        topbar.showButtons(true, false, true);
        topbar.setButtonTexts("", "", "发布");
        // Publishing starts disabled. It is re-evaluated when the content changes and when a
        // picker result returns.
        topbar.setRightButtonEnabled(false, self.getResources().getColor(R.color.public_gray_e7e7ef));

        if (type == 3) {
            topbar.setTitle("临时位置");
            hintText.setText("临时位置时长可设置6个小时\n时间过期后临时位置将会自动消失");
            contentEdit.setHint("造访本地...");

        } else {
            topbar.setTitle("固定位置");
            hintText.setText("如需发布新的固定位置，将会替换上次发布的固定位置");
            contentEdit.setHint("地盘宣言...");

            // Fixed positions carry no shared time window, so the row and its divider are hidden;
            // submit takes times from each appointment instead.
            timeLayout.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // submit validates everything again itself, so it does not rely on the button's
                // enabled state.
                submit();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        engagementLayout.setOnClickListener(this);
        beginTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        lookLayout.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit so the button follows the content without waiting for another
                // picker result.
                updatePublishButton();
            }
        });


        // Default window is now to two hours later (2*60*60*1000 = 7,200,000 ms); started at 14:00
        // the labels show 14:00 and 16:00. Only type 3 sends these.
        beginTime = System.currentTimeMillis();
        endTime = beginTime + 2 * 60 * 60 * 1000;
        lookText.setText("公开");
        beginTimeText.setText(formatTime(beginTime));
        endTimeText.setText(formatTime(endTime));
        // Built after the times are seeded, because the picker callback compares new choices
        // against beginTime and endTime.
        initTimePicker();

    }

    private void submit() {
        // Trimmed, so content made only of whitespace fails the emptiness check below.
        final String content = contentEdit.getText().toString().trim();


        // Checks run in order types, content, address; the first failure shows its toast and stops
        // before any request is sent.
        if (appointments.size() == 0) {
            showToast("请选择相约类型");
            return;
        }
        if (StringUtils.isEmpty(content)) {
            showToast("地盘宣言不能为空");
            return;
        }
        if (StringUtils.isEmpty(address)) {
            showToast("请选择所在位置");
            return;
        }
        // Type 3 yields {"appointmentList":[{type,des},...],"beginTime":..,"endTime":..}; other
        // types give each entry its own rRule, beginTime and endTime and send no top-level times.
        JSONArray jsonArray = new JSONArray();
        JSONObject selectJson = new JSONObject();
        try {
            // 临时位置
            if (type == 3) {
                for (int i = 0; i < appointments.size(); i++) {
                    JSONObject appointJson = new JSONObject();
                    appointJson.put("type", appointments.get(i).getType());
                    appointJson.put("des", appointments.get(i).getDes());
                    jsonArray.put(i, appointJson);
                }
                selectJson.put("beginTime", beginTime);
                selectJson.put("endTime", endTime);
            }
            // 固定位置
            else {
                for (int i = 0; i < appointments.size(); i++) {
                    Appointment appointment = appointments.get(i);
                    JSONObject appointJson = new JSONObject();
                    appointJson.put("type", appointment.getType());
                    appointJson.put("des", appointment.getDes());
                    appointJson.put("rRule", appointment.getrRule());
                    appointJson.put("beginTime", appointment.getBeginTime());
                    appointJson.put("endTime", appointment.getEndTime());
                    jsonArray.put(i, appointJson);
                }
            }
            selectJson.put("appointmentList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String arrStr = selectJson.toString();
        showWaiting();

        // Sent as 1 for both types; the temporary or fixed distinction travels in msgType.
        int isTmp = 1;

        int msgType = this.type;

        // The appointment JSON goes as a string along with coordinates, address and visibility
        // lists; both callbacks dismiss the waiting tip shown just before.
        AldeRioApi.createFindMap(content, isTmp, msgType, arrStr, lat, lng, address, privacy, whiteAids, blackAids, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject dataObj) {
                dismissTipDelayed();
                // optLong returns 0 when the response has no "id".
                long id = dataObj.optLong("id");

                // Apart from the id, the returned post is built from the form's own fields, so the
                // caller can show it without fetching it again.
                FindMap findMap = new FindMap();
                findMap.setId(id);
                findMap.setContent(content);
                findMap.setAppointmentList(appointments);
                findMap.setMtype(type);
                findMap.setAddress(address);
                findMap.setLat(lat);
                findMap.setLng(lng);
                findMap.setSender(GroupApplication.getInstance2().getContact2());

                Intent intent = new Intent();
                intent.putExtra("findMap", findMap);
                // The caller receives the new post under the "findMap" extra before this screen
                // closes.
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                dismissTipDelayed();
                showToast(errMsg);
            }
        });
    }


    /**
     * Keeps only hour and minute, for example 14:05; both time labels use it.
     */
    public static String formatTime(long time) {
        return DateUtil.formatTimestamp(time, "HH:mm");
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // One picker serves both bounds. A start must not be before now nor after endTime, with
        // equal to endTime accepted; an end must be strictly after beginTime and at most
        // maxDuration later, so begin 10:00 allows end 16:00 (exactly 21,600,000 ms) but rejects
        // 16:01. A rejected choice only shows a toast and leaves the stored time and label
        // unchanged.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (pickMode == 0) {
                    long diffNow = date.getTime() - System.currentTimeMillis();
                    if (diffNow < 0) {
                        showToast("开始时间必须在当前时间之后");
                        return;
                    }
                    long diffEnd = date.getTime() - endTime;
                    if (diffEnd > 0) {
                        showToast("开始时间必须在结束时间之前");
                        return;
                    }
                    beginTime = date.getTime();
                    beginTimeText.setText(formatTime(beginTime));
                } else {
                    long diffStart = date.getTime() - beginTime;
                    if (diffStart > 0) {
                        if (diffStart > maxDuration) {
                            showToast("开始时间和结束时间最多只能相差6小时");
                            return;
                        } else {
                            endTime = date.getTime();
                            endTimeText.setText(formatTime(endTime));
                        }
                    } else {
                        showToast("结束时间必须在开始时间之后");
                        return;
                    }
                }
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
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
                .setTitleBgColor(0xfff5f5f5)
                .setBgColor(0xfff5f5f5)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
    }

    /**
     * Each cast must match the view type declared for that id in the act_create_engagement layout.
     */
    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        contentEdit = (EditText) findView(R.id.et_content);
        engagementLayout = (LinearLayout) findView(R.id.ll_engagement);
        engagementTypeView1 = (CusEngagementTypeView) findView(R.id.cus_engagement_type1);
        engagementTypeView2 = (CusEngagementTypeView) findView(R.id.cus_engagement_type2);
        timeLayout = (LinearLayout) findView(R.id.ll_time);
        beginTimeText = (TextView) findView(R.id.tv_begin_time);
        endTimeText = (TextView) findView(R.id.tv_end_time);
        addressLayout = (LinearLayout) findView(R.id.ll_address);
        addressText = (TextView) findView(R.id.tv_address);
        lookLayout = (LinearLayout) findView(R.id.ll_look);
        lookText = (TextView) findView(R.id.tv_look);
        hintText = (TextView) findView(R.id.tv_hint);
        engagementTypeLayout = (LinearLayout) findView(R.id.ll_engagement_type);
        timeLine = findView(R.id.line_time);
    }


    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] grantedArray, boolean[] grantResults) {
        // The location picker opens only when every requested permission is granted; its result
        // comes back to onActivityResult under 1001.
        if (hasAllPermissions(grantResults)) {
            ActivityNavigator.openLocationPicker(this, 1001);
        } else {
            showToast("需要定位权限");
        }
        return super.onPermissionsResult(requestCode, grantedArray, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Children that return no data are ignored, and results other than RESULT_OK are ignored
        // as well.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    String title2 = data.getStringExtra("key_return_title2");
                    city = data.getStringExtra("key_return_position_city");
                    // Missing coordinates fall back to the -180 sentinel rather than to 0.
                    lat = data.getDoubleExtra("key_return_position_lat", defLatLngValue);
                    lng = data.getDoubleExtra("key_return_position_lng", defLatLngValue);

                    // Derives an address from title2 by removing a leading "中国" and the city name,
                    // otherwise using the city alone; when title2 is non-empty the block below
                    // overwrites this with title2.
                    if (!title2.startsWith("中国") || TextUtils.isEmpty(title2)) {
                        if (title2.startsWith(city)) {
                            String[] cs = title2.split(city);
                            if (cs.length > 0) {
                                address = cs[1];
                            } else {
                                address = city;
                            }
                        } else {
                            address = city;
                        }
                    } else {
                        String[] strings = title2.split("中国");
                        if (strings.length > 0) {
                            String s = strings[1];

                            if (city.startsWith(title2)) {
                                String[] cs = s.split(city);
                                if (cs.length > 0) {
                                    address = cs[1];
                                } else {
                                    address = city;
                                }
                            } else {
                                address = city;
                            }
                        } else {
                            address = city;
                        }
                    }

                    // An empty title clears the label; a non-empty one becomes both the stored
                    // address and the label.
                    if (TextUtils.isEmpty(title2)) {
                        addressText.setText("");
                    } else {
                        address = title2;

                        addressText.setText(title2);
                    }

                    break;
                case 1002:
                    // The returned selection replaces the old list instead of adding to it.
                    appointments.clear();
                    appointments.addAll((ArrayList) data.getSerializableExtra("selectList"));
                    ArrayList<Appointment> appointment1s = new ArrayList<>();
                    ArrayList<Appointment> appointments2s = new ArrayList<>();
                    engagementTypeView1.setVisibility(View.VISIBLE);
                    // Up to five types fit one 30dp row; more are split, first five in row one and
                    // the rest in row two, with the block 50dp tall. Seven types give rows of five
                    // and two.
                    if (appointments.size() <= 5) {
                        engagementTypeView2.setVisibility(View.GONE);
                        appointment1s.addAll(appointments);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ScreenUtil.dp2px(self, 30));
                        layoutParams.weight = 1;
                        engagementTypeLayout.setLayoutParams(layoutParams);
                    } else if (appointments.size() > 5) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ScreenUtil.dp2px(self, 50));
                        layoutParams.weight = 1;
                        engagementTypeLayout.setLayoutParams(layoutParams);
                        for (int i = 0; i < appointments.size(); i++) {
                            if (i < 5) {
                                appointment1s.add(appointments.get(i));
                            } else {
                                appointments2s.add(appointments.get(i));
                            }
                        }
                        engagementTypeView2.setVisibility(View.VISIBLE);
                        engagementTypeView2.showAppointments(appointments2s, false);
                    }
                    engagementTypeView1.showAppointments(appointment1s, false);
                    break;
                case 222:
                    //记录选择的白名单和黑名单id
                    String list = data.getStringExtra("BLACKAIDS");
                    // Defaults to 0 when the extra is missing, which takes the allow-list branch
                    // below.
                    privacy = data.getIntExtra("privacy", 0);
                    String showName = data.getStringExtra("showName");
                    String[] showNames = null;
                    if (!StringUtils.isEmpty(showName)) {
                        showNames = showName.split(",");
                    }
                    // In hide mode an empty list means public; otherwise the label shows the first
                    // returned name followed by an ellipsis.
                    if (privacy == 1) {//隐藏联系人
                        whiteAids = null;
                        if (StringUtils.isEmpty(list)) {
                            lookText.setText("公开");
                            blackAids = null;
                        } else {
                            lookText.setText("除去   " + showNames[0] + "...");
                            blackAids = list;
                        }

                    } else {//允许查看
                        // In allow mode with an empty list, the label and whiteAids keep their
                        // previous values.
                        blackAids = null;
                        if (!StringUtils.isEmpty(list)) {
                            lookText.setText("允许   " + showNames[0] + "...");
                            whiteAids = list;
                        }
                    }


                    break;
            }


            // Runs after every OK result with data, since the appointments or the address may have
            // changed.
            updatePublishButton();
        }
    }

    // 设置发布按钮的状态
    private void updatePublishButton() {
        // Same three requirements that submit checks, so an enabled button matches a form that
        // passes those checks apart from whitespace-only content.
        if (appointments.size() == 0 || StringUtils.isEmpty(contentEdit.getText().toString()) || StringUtils.isEmpty(address)) {
            topbar.setRightButtonEnabled(false, self.getResources().getColor(R.color.public_gray_e7e7ef));
        } else {
            topbar.setRightButtonEnabled(true, self.getResources().getColor(R.color.public_txt_color_6a70f8));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any picker or child screen opens over the form.
        KeyboardUtil.hideKeyboard(self, contentEdit);

        switch (v.getId()) {
            case R.id.ll_engagement:
                // Passes the type and the current selection; the updated list comes back under
                // request code 1002.
                ActivityNavigator.openSelectEngagement(self, type, appointments, 1002);
                break;
            case R.id.tv_begin_time:
                pickMode = 0;
                timePicker.setTitleText("选择开始时间");
                timePicker.show();
                break;
            case R.id.tv_end_time:
                pickMode = 1;
                timePicker.setTitleText("选择结束时间");
                timePicker.show();
                break;
            case R.id.ll_address:
                //弹出获取位置的权限
                requestPermissions(IPermissionEnum.PERMISSION.LOCATION);
                break;
            case R.id.ll_look:
                Intent lookPermissionsIntent = new Intent(this, LookPermissionsActivity.class);
                // The current allow and hide lists are passed along so the visibility screen can
                // restore them; its result returns under 222.
                lookPermissionsIntent.putExtra("type", 1);
                lookPermissionsIntent.putExtra("whiteAids", whiteAids);
                lookPermissionsIntent.putExtra("blackAids", blackAids);
                startActivityForResult(lookPermissionsIntent, 222);
                break;
        }
    }

    @Override
    protected int getLayoutId2() {
        // Layout that must supply every id looked up in findViews.
        return R.layout.act_create_engagement;
    }
}
