/*
 * Builds the screen for publishing a vote to an organization: a subject field, a growing list of
 * options, an optional media attachment and a single-choice end-time row. submitVote checks the
 * input and stores the subject, the filled options and the chosen end time in fields, then calls
 * submitMedia. onDataReady, the listener registered in bindViews, receives the media id JSON,
 * builds the vote JSON from those stored fields and calls publishVote. publishVote sends the
 * request through AldeRioApi.postVote. Because onDataReady reads what submitVote stored, those
 * fields must be set before the media submission starts.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.calnonia.util.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import listener.DismissListener;
import timepicker.DateTimePicker;

/**
 * Implements OnPublishDataListener so the activity can pass itself to setCallback and receive the
 * media result in onDataReady.
 */
public class OrganizePublishVoteAct extends BasePublishActivity implements BasePublishActivity.OnPublishDataListener {

    private EditText subjectEdit;
    private RecyclerView optionRecycler;
    private CreatePublishVoteOptionAdp optionAdapter;
    private CustomLabelLayout timeLabelLayout;
    private ArrayList<String> timeOptions;
    /**
     * Turns a custom end date into the label added to the time row, so a pick of 5 March 14:30
     * becomes "03月05日 14时30分"; the same text is logged when the vote is sent.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH时mm分");

    /**
     * Filtered copy of the adapter's options, written by submitVote and read by onDataReady to
     * count and number the items.
     */
    private List<VoteOption> voteOptions;//投票选项列表
    /**
     * Read from the time row in submitVote; onDataReady uses only its first entry.
     */
    private ArrayList<String> selectedEndTime;//选定的结束时长，如，"一天","一周"等等
    /**
     * Set only by the picker callback; onDataReady reads it when the selected label is none of the
     * three fixed choices.
     */
    private Date customEndDate;//自定义的结束日期
    /**
     * Column text for two of the picker's units; used by the formatter in showCustomTimePicker.
     */
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM \u6708\t\tdd \u65e5", Locale.CHINA);
    private final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("a\t\thh\t\tmm", Locale.CHINA);

    /**
     * Copied from the edit box in submitVote before any check and sent later by onDataReady.
     */
    private String subjectText;//投票主题
    // Sent with the vote: who may see it (1 public), the accounts it is limited to and the
    // accounts reminded of it. This screen picks none of them, so they keep these values.
    private int privacy = 1;
    private String whiteList = "";
    private String remindList = "";


    @Override
    public int getSelectedType() {
        return 3;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_publish_vote;
    }

    @Override
    protected void initTopbar(View parent) {
        super.initTopbar(parent);
        topbar.setTitle(getPublishButtonText());
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                // Nothing is sent unless submitVote passes all of its checks.
                submitVote();
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        subjectEdit = v.findViewById(R.id.subject);
        {
            // The base class's imageAdapter fragment is added to the container only when it
            // exists; setCallback(this) is what routes the media result into onDataReady.
            if (imageAdapter != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, imageAdapter);
                transaction.commit();
            }
            setCallback(this);
        }
        optionRecycler = v.findViewById(R.id.optionRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        optionRecycler.setHasFixedSize(true);
        optionRecycler.setLayoutManager(layoutManager);
        // Starts with two empty options numbered 1 and 2, the fewest submitVote accepts once they
        // are filled.
        List<VoteOption> datas = new ArrayList<>();
        datas.add(new VoteOption(1));
        datas.add(new VoteOption(2));
        optionAdapter = new CreatePublishVoteOptionAdp(this, datas);
        optionRecycler.setAdapter(optionAdapter);
        TextView addNewOption = v.findViewById(R.id.addNewOption);
        addNewOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New options are numbered by list size, so with three present the next one is 4;
                // notifyDataSetChanged redraws the whole list.
                optionAdapter.getData().add(new VoteOption(optionAdapter.getData().size() + 1));
                optionAdapter.notifyDataSetChanged();
            }
        });

        timeLabelLayout = v.findViewById(R.id.cus_label);
        timeLabelLayout.setVisibility(View.VISIBLE);
        timeLabelLayout.setAddFlagNeedShown(false);
        timeLabelLayout.setIsAllowScroll(false);
        timeLabelLayout.setAllowClick(true);
        timeLabelLayout.setBodyTextSizeSp(13);
        // Single selection lets submitVote read one end-time choice from the first selection
        // entry.
        timeLabelLayout.setSingleSelection(true);
        timeLabelLayout.setCellMarginDp(10, 10);
        timeLabelLayout.setSingleCellHorizontalSpacingDp(15);
        timeLabelLayout.setCellExtWidthForPoint9Theme(20);
        timeLabelLayout.setCellStyle(getResources().getColor(R.color.main_blue),
                getResources().getColor(R.color.public_txt_color_222222),
                R.drawable.label_normal, R.drawable.label_normal
        );
        // With this set, the label added after a custom pick becomes the selected one and replaces
        // "自定义" as the selection.
        timeLabelLayout.setChangeToSelectedWhenAppend(true);
        timeLabelLayout.setOuterBodyStateChangeListener(new CustomLabelLayout.OnBodyStateChangeListener() {
            @Override
            public void onBodyStateChange(CustomLabelLayout.LabelItem labelItem) {
                // Only selecting the custom label opens the picker; the fixed choices simply stay
                // selected.
                if (labelItem.isSelected() && labelItem.getBody().toString().equals("自定义")) {
                    Logger.e(TAG, "自定义");
                    showCustomTimePicker();
                }
            }
        });
        // onDataReady matches the fixed labels by exact text, so renaming one here needs the same
        // change there.
        timeOptions = new ArrayList<>();
        timeOptions.add("一天");
        timeOptions.add("一周");
        timeOptions.add("从不");
        timeOptions.add("自定义");
        timeLabelLayout.setLabels(timeOptions);
    }

    /**
     * Stops at the first failed check with a toast: an empty subject, fewer than two filled
     * options, or no usable end time.
     */
    private void submitVote() {
        subjectText = subjectEdit.getText().toString();


        if (StringUtil.isEmpty(subjectText)) {
            ToastUtil.showToast("请填写投票主题!");
            return;
        }
        // Works on a copy, so dropping blank options does not remove rows the user still sees;
        // options "A", "", "C" leave two and pass.
        voteOptions = ImCopyUtil.copy(optionAdapter.getData());

        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // walked.
        for (Iterator<VoteOption> itr = voteOptions.iterator(); itr.hasNext(); ) {
            VoteOption vo = itr.next();
            if (StringUtil.isEmpty(vo.getContent())) {
                itr.remove();
            }
        }
        if (voteOptions.size() < 2) {
            ToastUtil.showToast("投票选项至少需要填写2条!");
            return;
        }
        selectedEndTime = timeLabelLayout.getCurrentSelection();
        // "自定义" still being selected means the picker closed without a time, because a pick
        // replaces that selection with the formatted date label.
        if (selectedEndTime == null || selectedEndTime.size() == 0 || "自定义".equals(selectedEndTime.get(0))) {
            ToastUtil.showToast("请选择'结束时间'!");
            return;
        }
        // The keyboard is hidden and the waiting state shown before submitMedia; the publish
        // continues in onDataReady.
        KeyboardUtil.hideKeyboard(self, subjectEdit);
        showWaiting();
        submitMedia();
    }


    /**
     * Opens a date-time picker set to the current time; a confirmed pick stores the date and adds
     * its formatted text as the selected label.
     */
    private void showCustomTimePicker() {
        DateTimePicker pickerView = new DateTimePicker.Builder(this, 96, new DateTimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(DateTimePicker bv, Date date) {
                customEndDate = date;
                String time = dateTimeFormat.format(date);
                Logger.e(TAG, "onTimeSelect: " + time);
                // Clearing first keeps the single selection on the new label.
                timeLabelLayout.clearSelection();
                timeLabelLayout.appendLabel(time);
            }
        })
                .setInterval(60)
                .setTimeRange(1540361760000L, 1893563460000L)
                .setFormatter(new DateTimePicker.Formatter() {
                    @Override
                    public CharSequence format(DateTimePicker pickerView, int unit, int number, long timeMillis) {
                        // Units 32 and 64 get this screen's own column text; any other unit keeps
                        // the picker's default formatting.
                        if (unit == 32) {
                            return monthDayFormat.format(timeMillis);
                        }
                        if (unit == 64) {
                            return hourMinuteFormat.format(timeMillis);
                        }
                        return super.format(pickerView, unit, number, timeMillis);
                    }
                })
                .build();
        pickerView.setSelectedTime(System.currentTimeMillis());
        pickerView.show();
    }

    @Override
    public void onDataReady(String jsonArrayStr) {
        // Builds the vote JSON from what submitVote stored and hands it, with the media ids, to
        // publishVote.
        int type = publishType;
        try {
            // orgVisible is 1 only when publishType is 3, otherwise 0.
            int orgVisible = (type == 3) ? 1 : 0;
            JSONObject rootObj = new JSONObject();
            rootObj.put("voteItemNum", voteOptions.size());
            String timeSelect = selectedEndTime.get(0);
            if (timeSelect.equals("一天")) {
                // One day is 1000*60*60*24 = 86,400,000 ms past now; a week is 604,800,000 ms,
                // still within int range before it is added to the long time.
                rootObj.put("voteEndTime", System.currentTimeMillis() + 1000 * 60 * 60 * 24);
            } else if (timeSelect.equals("一周")) {
                rootObj.put("voteEndTime", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);
            } else if (timeSelect.equals("从不")) {
                // -1 is the end time sent for a vote that never ends.
                rootObj.put("voteEndTime", -1);
            } else {
                // Any other label is the date added by the custom picker, so customEndDate has
                // been set by the time this runs.
                Logger.e(TAG, "自定义voteEndTime: " + customEndDate.getTime() + "; time:" + dateTimeFormat.format(customEndDate));
                rootObj.put("voteEndTime", customEndDate.getTime());
            }
            JSONObject voteItemsObj = new JSONObject();
            // Items are keyed "1", "2", ... by position in the filtered list, so options "A", "",
            // "C" are sent as {"1":"A","2":"C"}.
            for (int i = 0; i < voteOptions.size(); i++) {
                voteItemsObj.put(String.valueOf(i + 1), voteOptions.get(i).getContent());
            }
            rootObj.put("voteItems", voteItemsObj);
            // An empty media result is sent as the empty array "[]".
            String mediaIdsStr = StringUtil.isEmpty(jsonArrayStr) ? new JSONArray().toString() : jsonArrayStr;
            publishVote(subjectText, type, orgVisible, rootObj.toString(), mediaIdsStr);
        } catch (Exception e) {
            showError("上传失败");
        }
    }

    private void publishVote(String subject, int seeType, int orgVisible, String voteJson, String mediaIdsJson) {
        // Passes empty home-id strings; sendVoteRequest fills them in from seePrivacy.
        sendVoteRequest(subject, seeType, orgVisible, voteJson, "", "", mediaIdsJson);
    }

    private void sendVoteRequest(String subject, int seeType, int orgVisible, String paramJson,
                                 String pubHomeIds,
                                 String parentHomeids, String imgUrls) {
        //按发布范围决定发布的家ID和上级家ID
        if (seePrivacy == 1) {
            // seePrivacy 1 publishes to organizationId itself, 2 sends it as the parent id
            // instead, 3 uses the generated id lists; any other value keeps both ids empty.
            pubHomeIds = String.valueOf(organizationId);
            parentHomeids = "";
        } else if (seePrivacy == 2) {
            pubHomeIds = "";
            parentHomeids = String.valueOf(organizationId);
        } else if (seePrivacy == 3) {
            pubHomeIds = generatePubHomeIds();
            parentHomeids = generateParentHomeIds();
        }
        // organizationId is passed twice, and privacy, whiteList, remindList, discussType,
        // locationName and pendingType are sent as they stand; pendingType changes only in the
        // failure callback below.
        AldeRioApi.postVote("",
                subject,
                "",
                0L,
                3,
                privacy,
                whiteList,
                discussType,
                locationName,
                imgUrls,
                remindList,
                2,
                seeType,
                orgVisible,
                getHint(),
                getSubHint(),
                paramJson,
                "",
                organizationId,
                organizationId,
                pubHomeIds,
                parentHomeids,
                1,
                pendingType,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailureDetail(Object o, String error, String moreInfo) {
                        // An error whose detail contains "sensitiveList" shows the warning instead
                        // of the error text. If the user accepts, the next postVote call carries
                        // pendingType = 1.
                        if (moreInfo.indexOf("sensitiveList") > 0) {
                            if (SensitiveWordChecker.showSensitiveWarning(self, moreInfo)) {
                                pendingType = 1;
                            }
                        } else {
                            showError(error);
                        }
                    }

                    @Override
                    public void onSuccess(Object o, JSONObject result) {
                        // optInt gives 0 when addActiveScore is absent, so no score view is shown
                        // then.
                        int addActiveScore = result.optInt("addActiveScore");
                        if (addActiveScore > 0) {
                            WidgetUtil.showFloatIntegralView(self, addActiveScore);
                        }
                        // The screen finishes only when the success dialog closes, after the
                        // update intent is posted on eventBus.
                        showSuccessWithCallback("发布成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                eventBus.post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_DATA_LIST"));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object o, String error) {
                    }
                }
        );
    }
}
