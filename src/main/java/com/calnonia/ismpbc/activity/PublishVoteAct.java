/*
 * Builds a vote post from a subject field, an option list and a single-choice end-time label row.
 * The option list starts with two entries and grows by button, and choosing the custom end time
 * opens a time picker. The right topbar button runs collectSelectedTags, which validates the input
 * and stores subject, the non-blank options and the end-time choice in fields. onMediaChanged
 * reads those fields together with customEndTime and the inherited privacy, so it only works after
 * a successful collectSelectedTags; it turns them into a JSON message for sendVote. sendVote posts
 * through AldeRioApi.publish and handles sensitive-word failures, the success score and closing
 * the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CreatePublishVoteOptionAdp;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.VoteOption;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImCopyUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import listener.DismissListener;
import com.calnonia.util.Logger;
import picker.TimePickerDialog;
import note.publish.PublishFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布投票 act
 */

public class PublishVoteAct extends WebArticleImportAct implements PublishFragment.MediaListener {
    private static final String TAG = PublishVoteAct.class.getSimpleName();
    private EditText subjectEdit;
    private RecyclerView optionRecyclerView;
    private CreatePublishVoteOptionAdp optionAdapter;
    /**
     * Options with blank content removed; only assigned in collectSelectedTags and then read by
     * onMediaChanged, so it is null before the first validation.
     */
    private List<VoteOption> voteOptions;
    /**
     * Subject captured during validation; sendVote receives this value, not the live EditText
     * text.
     */
    private String subject;

    private ArrayList<String> endTimeSelection ;//结束时间数据（下例中的一项）
    /**
     * Label texts for the end-time row; the same literal strings are compared in the label
     * listener, collectSelectedTags and onMediaChanged, so renaming one means changing every
     * comparison.
     */
    private ArrayList<String> timeOptions;

    private CustomLabelLayout labelLayout;

    private Date customEndTime;//自定义时间结果

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_vote;
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        topbar.setTitle("发布投票");
        subjectEdit = (EditText) root.findViewById(R.id.subject);

        // The publisher fragment is added to R.id.container only when it is non-null; otherwise
        // nothing is placed in that container.
        if (publisher != null) {
            // 将Fragment加入到指定的布局ID
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, publisher);
            transaction.commit();
        }

        onPublishEvent(this);

        //1.构造选项列表
        optionRecyclerView = (RecyclerView) root.findViewById(R.id.optionRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionRecyclerView.setHasFixedSize(true);
        optionRecyclerView.setLayoutManager(layoutManager);
        //设置默认两个空的投票选择
        List<VoteOption> voteOptions = new ArrayList<>();
        voteOptions.add(new VoteOption(1));
        voteOptions.add(new VoteOption(2));

        optionAdapter = new CreatePublishVoteOptionAdp(this, voteOptions);

        optionRecyclerView.setAdapter(optionAdapter);

        TextView addNewOption = (TextView) root.findViewById(R.id.addNewOption);
        addNewOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New options are numbered size + 1, so the two defaults are 1 and 2 and the first
                // added one is 3. These numbers are not what is sent, because onMediaChanged
                // renumbers the non-blank options from 1.
                optionAdapter.getData().add(new VoteOption(optionAdapter.getData().size() + 1));
                optionAdapter.notifyDataSetChanged();
            }
        });


        //创建标签选择
        labelLayout = root.findViewById(R.id.cus_label);
        labelLayout.setVisibility(View.VISIBLE);
        //需要【加号】吗 即：能新建标签？不需要
        labelLayout.setAddFlagNeedShown(false);
        //是否是可滚动的多行？不是
        labelLayout.setIsAllowScroll(false);
        //标签是否点击可以出现效果  是
        labelLayout.setAllowClick(true);
        //标签字体大小设置13
        labelLayout.setBodyTextSizeSp(13);
        //设置为单选吗？是
        labelLayout.setSingleSelection(true);
        //标签左右空白设置
        labelLayout.setTextPaddingHorizontalDp(10, 10);
        //单个标签的水平间距 15
        labelLayout.setSingleCellHorizontalSpacingDp(15);
        //如果是点对点主题，有一个扩展的最小宽度
        labelLayout.setCellExtWidthForPoint9Theme(20);

        //标签文字颜色与背景
        labelLayout.setCellStyle(getResources().getColor(R.color.main_blue), getResources().getColor(R.color.public_txt_color_222222), R.drawable.label_normal, R.drawable.label_normal);

        labelLayout.setChangeToSelectedWhenAppend(true);

        labelLayout.setOuterBodyStateChangeListener(new CustomLabelLayout.OuterBodyStateChangeListener() {
            @Override
            public void onBodyStateChanged(CustomLabelLayout.LabelItem item) {
                // Only selecting the 自定义 label opens the picker. Picking a fixed label leaves
                // customEndTime as it was, and that old value goes unused because onMediaChanged
                // tests the fixed labels first.
                if (item.isSelected() && item.getBody().toString().equals("自定义")) {//如果被选中
                    //点击了自定义
                    Logger.e(TAG, "自定义");
                    showCustomTimePicker();
                }

            }
        });

        //初始化数据
        timeOptions = new ArrayList<>();
        timeOptions.add("一天");//截止时间
        timeOptions.add("一周");
        timeOptions.add("从不");
        timeOptions.add("自定义");
        //将数据传入
        labelLayout.setLabelList(timeOptions);

    }

    /**
     * dateTimeFormat renders the picked date as the appended label text and in the log. The other
     * two label the picker columns in the Chinese locale, and hourMinuteFormat uses the am/pm
     * marker with a 12-hour hour field.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH时mm分");
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM 月\t\tdd 日", Locale.CHINA);
    private final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("a\t\thh\t\tmm", Locale.CHINA);

    private void showCustomTimePicker() {
        TimePickerDialog pvTime = new TimePickerDialog.Builder(this, 96, new TimePickerDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePickerDialog dialog, Date d) {//选中事件回调
                // The picked Date is kept as customEndTime and later sent as its epoch
                // milliseconds.
                customEndTime = d;
                String time = dateTimeFormat.format(d);
                Logger.e(TAG, "onTimeSelect: " + time);

                // Clearing before appending means a second pick replaces the label from the first
                // instead of adding another one.
                labelLayout.clearAppendedLabel();//先清理原有的 若有
                labelLayout.appendLabel(time);
            }
        })

                .setMinuteInterval(60)
                .setTimeRange(1540361760000L, 1893563460000L).setLabelFormatter(new TimePickerDialog.LabelFormatter() {
                    @Override
                    public CharSequence format(TimePickerDialog view, int unit, int value, long timeStamp) {
                        // 按列类型格式化显示文字
                        if (unit == 32) {
                            // Columns reporting unit 32 show month and day, unit 64 shows the
                            // am/pm hour and minute, and every other column falls back to the
                            // dialog's default text.
                            return monthDayFormat.format(timeStamp);
                        } else if (unit == 64) {
                            return hourMinuteFormat.format(timeStamp);
                        } else {
                            return super.format(view, unit, value, timeStamp);
                        }
                    }
                }).build();
        // The wheels start at the current time.
        pvTime.setCurrentTime(System.currentTimeMillis());

        pvTime.show();
    }


    @Override
    public int getPublishType() {
        // sendVote passes the same value 3 as a literal argument to AldeRioApi.publish.
        return 3;
    }

    @Override
    protected boolean collectSelectedTags() {
        // The superclass checks run first; a false there stops validation before any vote field is
        // read.
        if (!super.collectSelectedTags()) {
            return false;
        }
        //校验基本信息
        subject = subjectEdit.getText().toString();
        if (StringUtil.isEmpty(subject)) {
            ToastUtil.showToast("请填写投票主题!");
            return false;
        }
        //校验item
        voteOptions = ImCopyUtil.copyList(optionAdapter.getData());
        for (Iterator it = voteOptions.iterator(); it.hasNext(); ) {
            VoteOption voteOption = (VoteOption) it.next();
            if (StringUtil.isEmpty(voteOption.getContent())) {
                it.remove();
            }
        }
        // Only filled-in options count, so three entries with one blank pass, while two entries
        // with one blank fail.
        if (voteOptions.size() < 2) {
            ToastUtil.showToast("投票选项至少需要填写2条!");
            return false;
        }
        //校验时间
        endTimeSelection = labelLayout.getCurrentSelection();

        if (endTimeSelection == null || endTimeSelection.size() == 0) {
            ToastUtil.showToast("请选择'结束时间'!");
            return false;
        }
        String selectedEndTime = endTimeSelection.get(0);
        // The three fixed labels need nothing more. Any other selection, such as 自定义 itself or the
        // appended time label, passes only after the picker has set customEndTime; a custom choice
        // with no picked time shows the same toast.
        if (!selectedEndTime.equals("一天") && !selectedEndTime.equals("一周") && !selectedEndTime.equals("从不") && customEndTime == null) {
            ToastUtil.showToast("请选择'结束时间'!");
            return false;
        }

        //可以走到发布的环节
        KeyboardUtil.hideKeyboard(self, subjectEdit);
        // clearPublishState runs only after every check has passed, just before returning true.
        clearPublishState();
        return true;
    }

    @Override
    public void onLoadFinished(String dataUrl) {
    }

    @Override
    public void prepareLoad() {
    }

    @Override
    public void onMediaChanged(Fragment fragment, String dataUrl) {
        try {
            // Privacy value 3 marks the vote anonymous; sendVote receives this as 1, and any other
            // privacy as 0.
            boolean voteAnonymous = privacy == 3 ? true : false;
            JSONObject voteJson = new JSONObject();
            //数目
            voteJson.put("voteItemNum", voteOptions.size());
            //截止时间
            String endTime = endTimeSelection.get(0);
            // End times are absolute epoch milliseconds computed at send time. One day adds
            // 86,400,000 ms to the current clock and one week adds 604,800,000 ms. Never sends -1,
            // and anything else uses customEndTime.
            if (endTime.equals("一天")) {
                voteJson.put("voteEndTime", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
            } else if (endTime.equals("一周")) {
                voteJson.put("voteEndTime", System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L);
            } else if (endTime.equals("从不")) {
                voteJson.put("voteEndTime", -1);//从不则传 -1
            } else {//自定义
                Logger.e(TAG, "自定义voteEndTime: " + customEndTime.getTime() + "; time:" + dateTimeFormat.format(customEndTime));
                voteJson.put("voteEndTime", customEndTime.getTime());
            }
            //选项内容
            JSONObject itemsJson = new JSONObject();
            // Options are keyed by their 1-based position in the filtered list. For example, 'A'
            // and 'B' become {"1":"A","2":"B"} with voteItemNum 2.
            for (int i = 0; i < voteOptions.size(); i++) {
                itemsJson.put(String.valueOf(i + 1), voteOptions.get(i).getContent());
            }
            voteJson.put("voteItems", itemsJson);
            String pics = dataUrl;
            // With no media URL, the pics argument becomes the text of an empty JSON array instead
            // of an empty string.
            if (StringUtil.isEmpty(dataUrl)) {
                pics = new JSONArray().toString();
            }
            sendVote(subject, privacy, voteAnonymous ? 1 : 0, voteJson.toString(), pics);
        } catch (Exception ex) {
            // Any exception thrown while building the message or calling sendVote is logged and
            // shown as a generic failure toast.
            Logger.e(TAG, "onMediaChanged: " + ex);
            ToastUtil.showToast("发布失败");
        }

    }

    /**
     * The literal type 3 matches getPublishType. Tag text, channel, position, location and the
     * white, black and invite lists come from inherited fields and getters.
     */
    private void sendVote(String subject, int privacy, int isVoteAnonymous, String message, String pic) {
        showTipMessage("正在发布");
        AldeRioApi.publish(""
                , subject
                , this.tagText
                , this.channelId
                , 3
                , this.positionLat
                , this.positionLng
                , this.positionTitle
                , this.location
                , pic
                , 0
                , 0
                , privacy
                , isVoteAnonymous
                , getWhiteListIds()
                , getBlackListIds()
                , message
                , getInviteAccountIds()
                , this.pendingCount
                , new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {

                    }

                    @Override
                    public void onFailureDetail(Object tag, String msg, String data) {
                        // Only a detail body containing the sensitiveList marker after its first
                        // character leads to the warning dialog; other failures just toast the
                        // message.
                        if (data.indexOf("sensitiveList") > 0) {
                            //显示敏感词弹框
                            if (SensitiveWordChecker.showSensitiveWarning(self, data)) {
                                // pendingCount is passed to AldeRioApi.publish, so the next
                                // publish attempt carries this value.
                                pendingCount = 1;
                            }
                        } else {
                            showToast(msg);
                        }
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        int score = json.optInt("addActiveScore");
                        // The floating score view is shown only for a positive addActiveScore; a
                        // missing key reads as 0 through optInt.
                        if (score > 0) {
                            WidgetUtil.showFloatIntegralView(self, score);
                        }
                        showSuccessWithCallback("发布成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                // After the success dialog closes, a refresh intent is posted on
                                // the event bus and this screen finishes.
                                PublishVoteAct.this.eventBus.post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                                PublishVoteAct.this.finish();
                            }
                        });
                    }
                });
    }

    @Override
    protected void initTopbar(View root) {
        super.initTopbar(root);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                // The boolean result is not used here; collectSelectedTags shows its own toast
                // when a check fails.
                collectSelectedTags();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

        });
    }

}
