/*
 * Lets the user pick a mood for their own contact. The mood is either one of eight presets in a
 * horizontal scaling carousel, or a custom status text with an end time and a counter of
 * characters left out of 20. The mode lives in selectType (0 preset, 1 custom), and
 * switchSelectType keeps the checkbox, time picker, end-time row and adapter markers in step with
 * it. Tapping or swiping the carousel sets the preset position, saves it per user and returns to
 * preset mode, while touching the text box or ticking the checkbox enters custom mode. On confirm
 * the choice is sent with endTime; on success the cached contact is updated, a change event is
 * posted on EventBus and the screen closes.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.DateTimePickerView;
import com.calnonia.ismpbc.view.discreteScrollView.DiscreteScrollView;
import com.calnonia.ismpbc.view.discreteScrollView.transform.ScaleTransformer;
import com.calnonia.ismpbc.view.discreteScrollView.transform.DiscreteScrollItemTransformer;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registers itself as the carousel's item-changed and scroll-state listener, but only
 * onCurrentItemChanged does any work. The other interface callbacks, transformItem included, are
 * empty because the scaling comes from the ScaleTransformer set in initData.
 */
public class GroupSelectHeartAct extends BaseActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener<BaseViewHolder>, DiscreteScrollView.ScrollStateChangeListener<BaseViewHolder>, DiscreteScrollItemTransformer {
    private Topbar topbar;
    private DiscreteScrollView recyclerView;

    private LinearLayout selectTextLayout; //选择文字的布局
    private LinearLayout endTimeLayout; //结束时间的布局
    private TextView ensureView; //确定
    private ImageView heartImage; //自定义状态的勾选框
    private EditText contentEdit; //输入的内容
    private TextView numberText; //剩余可输入字数
    private TextView endTimeText; //心情结束的时间
    private DateTimePickerView timePicker; //结束时间选择器


    private boolean heartChecked = false; //选中状态（false：默认 true：自定义）

    private List<String> heartNames; //心情名称

    private String selectedName = ""; //选中的值
    private String customName = ""; //自定义模式下保留的预设心情名称

    private int selectedPosition = 0;//选中的位置

    private int selectType = 0; // 选中的类型（默认=0 自定义=1）

    private int feelingIndex = 0; //存入的值

    /**
     * End of a custom status in epoch milliseconds. initData starts it at the current time and
     * replaces it with the stored feeling time for a custom mood, and each date picked overwrites
     * it. It is sent on every submit but written to the contact only for custom moods.
     */
    private long endTime = 0;

    private HeartAdapter adapter;


    @Override
    protected int getLayoutId2() {
        return R.layout.act_select_heart;
    }

    @Override
    protected void bindViews(View view) {
        // Views must be found before initData, which attaches listeners to them and loads saved
        // state into them.
        bindViews();
        initData();
    }


    private void bindViews() {
        topbar = (Topbar) this.findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);

        recyclerView = (DiscreteScrollView) this.findView(R.id.recycle_view);
        selectTextLayout = (LinearLayout) this.findView(R.id.ll_select_text);
        endTimeLayout = (LinearLayout) this.findView(R.id.ll_end_time_layout);
        ensureView = (TextView) this.findView(R.id.tv_ensure);
        heartImage = (ImageView) this.findView(R.id.iv_text);
        contentEdit = (EditText) this.findView(R.id.et_content);
        numberText = (TextView) this.findView(R.id.tv_number);
        endTimeText = (TextView) this.findView(R.id.tv_end_time);
        timePicker = (DateTimePickerView) this.findView(R.id.select_time);

        // Runs the same checks as the top bar's Done button. In custom mode the text must be
        // non-empty and endTime must be more than one minute (60 * 1000 ms) after now: at 10:00:00
        // an end of 10:00:30 is refused and 10:02 is accepted. In preset mode a preset name must
        // be selected.
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String heartContent = contentEdit.getText().toString().trim();
                if (selectType == 1) {
                    if (StringUtil.isEmpty(heartContent)) {
                        showToast("请填写当前状态");
                        return;
                    }

                    if (endTime <= System.currentTimeMillis() + 60 * 1000) {
                        showToast("结束时间不能晚于当前时间");
                        return;
                    }
                } else {
                    if (StringUtil.isEmpty(selectedName)) {
                        showToast("请选择当前心情状态");
                        return;
                    }
                }
                submitHeart(selectType, heartContent);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        topbar.setTitle("设置心情");
        topbar.setButtonTexts("", "", "完成");
        // Back hides the keyboard before finishing; Done repeats the confirm button's checks
        // before submitting.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                KeyboardUtil.hideKeyboard(self, contentEdit);
                finish();
            }

            @Override
            public void onRightClick(View v) {
                String heartContent = contentEdit.getText().toString().trim();
                if (selectType == 1) {
                    if (StringUtil.isEmpty(heartContent)) {
                        showToast("请填写当前状态");
                        return;
                    }

                    if (endTime <= System.currentTimeMillis() + 60 * 1000) {
                        showToast("结束时间不能晚于当前时间");
                        return;
                    }
                } else {
                    if (StringUtil.isEmpty(selectedName)) {
                        showToast("请选择当前心情状态");
                        return;
                    }
                }
                submitHeart(selectType, heartContent);
            }

            @Override
            public void onExtraClick(View v) {

            }
        });
        // The index of each name is the value submitted and stored as the feeling, and it also
        // picks the icon drawable in HeartAdapter, so reordering this list changes what stored
        // indices mean.
        heartNames = new ArrayList<>();
        heartNames.add("无");
        heartNames.add("开心");
        heartNames.add("生病");
        heartNames.add("生气");
        heartNames.add("伤心");
        heartNames.add("忙碌");
        heartNames.add("惊讶");
        heartNames.add("休假");
        adapter = new HeartAdapter(self, heartNames);
        recyclerView.setAdapter(adapter);
        recyclerView.setSlideOnFling(false);
        recyclerView.addScrollStateChangeListener(this);
        recyclerView.addOnItemChangedListener(this);
        recyclerView.setItemTransitionTimeMillis(100);
        recyclerView.setSlideOnFlingThreshold(100);
        // Items shrink toward 60% scale away from the centre and reach full size at the centre.
        recyclerView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6F)
                .setMaxScale(1.0F)
                .build());

        // Starts from the last preset position saved for this user, or 0 ("无") when none is saved.
        // The key ends with the user ID, so each account on the device keeps its own choice. A
        // feeling already on the cached contact overrides this below.
        selectedPosition = SharedPrefUtils.getInt(self, "cusPersonalSelectHeartPosition", "cusPersonalSelectHeartPosition" + GroupApplication.getInstance2().getUserId(), 0);
        selectedName = heartNames.get(selectedPosition);
        feelingIndex = selectedPosition;
        adapter.notifyDataSetChanged();
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // Tapping a preset makes it the selection, centres it in the carousel and returns to
        // preset mode, which clears the custom text. It then saves the position for this user.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedName = heartNames.get(position);
                customName = "";
                selectedPosition = position;
                feelingIndex = selectedPosition;

                adapter.notifyDataSetChanged();
                selectType = 0;
                recyclerView.scrollToPosition(selectedPosition);

                switchSelectType(selectType);

                SharedPrefUtils.putInt(self, "cusPersonalSelectHeartPosition", "cusPersonalSelectHeartPosition" + GroupApplication.getInstance2().getUserId(), selectedPosition);
                KeyboardUtil.hideKeyboard(self, contentEdit);
            }
        });

        selectTextLayout.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        // The default end time is now, so a new custom status needs its time moved more than a
        // minute ahead before it passes the submit check.
        endTime = System.currentTimeMillis();

        CloudContact cloudContact = GroupApplication.getInstance2().getContact2();
        // A feeling without a colon is a preset index, e.g. "3" selects "生气". One with a colon is
        // custom: "2:在开会" puts "在开会" in the box, sets the counter to 17 and restores the stored
        // end time. Only the second field of the split is shown.
        if (StringUtil.isNotEmpty(cloudContact.getFeeling())) {
            if (!cloudContact.getFeeling().contains(":")) {
                selectType = 0;
                feelingIndex = Integer.valueOf(cloudContact.getFeeling());
                // Finds the list entry whose index matches. An index outside 0 to 7 matches
                // nothing, leaving the name and position read from preferences.
                for (int i = 0; i < heartNames.size(); i++) {
                    if (feelingIndex == i) {
                        selectedName = heartNames.get(i);
                        customName = "";

                        selectedPosition = i;
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(selectedPosition);
                        break;
                    }
                }
            } else {
                selectType = 1;
                customName = "";
                contentEdit.setText(cloudContact.getFeeling().split(":", -1)[1]);
                numberText.setText((20 - contentEdit.getText().length()) + "");
                heartImage.setImageResource(R.drawable.cb_public_checked);
                heartChecked = true;

                endTime = cloudContact.getFeelingTime();
            }

            // Applied after the branch so the views match the mode. In custom mode this keeps the
            // restored text and makes customName the preset at selectedPosition.
            switchSelectType(selectType);
        }

        // The label and the picker are both seeded from endTime, which is either now or the
        // restored custom end time.
        endTimeText.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日 HH:mm"));
        Date date = new Date(endTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        timePicker.setDate(calendar);

        // Any touch on the text box switches to custom mode. Returning false lets the EditText
        // still take focus and place the cursor.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectType = 1;
                switchSelectType(selectType);
                heartImage.setImageResource(R.drawable.cb_public_checked);
                heartChecked = true;
                return false;
            }
        });

        // The counter shows 20 minus the current length, e.g. 5 characters typed shows 15, and an
        // empty box shows 20.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if(StringUtil.isNotEmpty(text)) {
                    numberText.setText((20-text.length())+"");
                } else {
                    numberText.setText("20");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Toggles the mode. Unchecked enters custom mode. Checked returns to preset mode, which
        // clears the text, and reselects the name at selectedPosition so the carousel marks it as
        // chosen again.
        heartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!heartChecked) {
                    selectType = 1;
                    switchSelectType(selectType);
                    heartImage.setImageResource(R.drawable.cb_public_checked);
                } else {
                    selectType = 0;
                    switchSelectType(selectType);
                    selectedName = heartNames.get(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Each date picked becomes the new end time and relabels the end-time text with the same
        // pattern used at start-up.
        timePicker.setOnSelectDateListener(new DateTimePickerView.OnSelectDateListener() {

            @Override
            public void onSelectDate(Date date) {
                endTime = date.getTime();
                endTimeText.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日 HH:mm"));
            }
        });
    }

    /**
     * Type 0 is preset mode: the checkbox is unchecked, the picker and end-time row are hidden and
     * the custom text is cleared. Any other value is custom mode: the picker and row are shown and
     * selectedName is emptied so no preset is marked as chosen. customName becomes the preset at
     * selectedPosition, which the adapter shows with an unchecked marker, and feelingIndex keeps
     * that position as the number sent before the colon.
     */
    private void switchSelectType(int type) {
        if (type == 0) {
            heartImage.setImageResource(R.drawable.cb_public_unchecked);
            heartChecked = false;

            timePicker.setVisibility(View.GONE);
            endTimeText.setVisibility(View.INVISIBLE);
            endTimeLayout.setVisibility(View.INVISIBLE);
            contentEdit.setText("");
        } else {
            heartImage.setImageResource(R.drawable.cb_public_checked);
            heartChecked = true;

            timePicker.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);

            selectedName = "";
            customName = heartNames.get(selectedPosition);
            feelingIndex = selectedPosition;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A swipe that settles on a new item acts like tapping it: it selects that preset, leaves
     * custom mode, saves the position for this user and hides the keyboard. The null check skips
     * calls made before the adapter field is set.
     */
    @Override
    public void onCurrentItemChanged(BaseViewHolder viewHolder, int adapterPosition) {//滑动选中预设心情
        if (adapter != null) {
            selectedName = heartNames.get(adapterPosition);
            customName = "";
            selectedPosition = adapterPosition;
            feelingIndex = selectedPosition;
            selectType = 0;
            switchSelectType(selectType);
            SharedPrefUtils.putInt(self, "cusPersonalSelectHeartPosition", "cusPersonalSelectHeartPosition" + GroupApplication.getInstance2().getUserId(), selectedPosition);
            KeyboardUtil.hideKeyboard(self, contentEdit);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStart(BaseViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, BaseViewHolder currentHolder, BaseViewHolder newCurrent) {

    }

    @Override
    public void onScrollEnd(BaseViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public void transformItem(View item, float position) {

    }

    /**
     * Shows a waiting tip that either callback dismisses. selectType and the content are held in
     * locals, so the success handler writes back exactly what was sent. endTime is sent in both
     * modes.
     */
    private void submitHeart(int selectType, String heartContent) {
        showWaiting();
        int type = selectType;
        final String content = heartContent;

        // 预设心情只提交序号，自定义状态提交“序号:内容”
        String selectContent = "";
        if (type == 0) {
            selectContent = feelingIndex + "";
        } else {
            selectContent = feelingIndex + ":" + heartContent;
        }

        AldeRioApi.updateFeeling(selectContent, endTime, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissTipDelayed();
                CloudContact cloudContact = GroupApplication.getInstance2().getContact2();

                // Mirrors the sent value onto the cached contact, so reopening this screen
                // restores the same mode and text, then saves the contact asynchronously.
                if (type == 0) {
                    cloudContact.setFeeling(feelingIndex + "");
                } else {
                    cloudContact.setFeeling(feelingIndex + ":" + content);
                    cloudContact.setFeelingTime(endTime);
                }

                BaseApplication.getInstance().updateContactAsync(cloudContact);


                // The action string travels inside an Intent posted on EventBus, not as a
                // broadcast, so only EventBus subscribers receive it.
                Intent intent = new Intent("com.calnonia.action.ACTION_CHANGE_HEART");

                EventBus.getDefault().post(intent);
                finish();
            }

            @Override
            public void onFailure(Object tag, String message) {
                // On failure the screen stays open with the current choice, so the user can retry.
                dismissTipDelayed();
                showToast(message);
            }
        });
    }

    /**
     * Handles the text-row and end-time clicks registered in initData. The text row only reveals
     * the end-time row, and tapping the end-time text enters custom mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_text:
                endTimeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_select_heart:
                selectType = 0;
                switchSelectType(selectType);
                break;
            case R.id.tv_end_time:
                selectType = 1;
                switchSelectType(selectType);
                break;
            default:
                break;
        }
    }

    /**
     * Binds each preset name to a carousel card. The icon is chosen by layout position, e.g.
     * position 3 looks up the drawable named "icon_person_heart_big_3". The view fields hold the
     * card currently being bound and are overwritten on every convert call.
     */
    private class HeartAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private TextView nameView;
        private ImageView imageView;
        private ImageView selectView;
        private ImageView backgroundView;

        public HeartAdapter(Context context, List<String> list) {
            super(R.layout.item_select_heart_dialog, list);
            mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            backgroundView = helper.getView(R.id.iv_bg);
            imageView = helper.getView(R.id.iv_img);
            nameView = helper.getView(R.id.tv_name);
            selectView = helper.getView(R.id.iv_select);
            nameView.setText(item);

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(mContext.getResources().getIdentifier("icon_person_heart_big_" + helper.getLayoutPosition(), "drawable", mContext.getPackageName()));



            // Each card takes one of three states. The name equal to selectedName gets a checked
            // marker and the highlighted background. In custom mode the kept preset, never "无",
            // gets an unchecked marker without background. All other cards hide both.
            if (selectedName.equals(item)) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setImageResource(R.drawable.cb_public_checked);
                backgroundView.setVisibility(View.VISIBLE);
            } else if (!customName.equals("") && !customName.equals("无") && customName.equals(item)) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setImageResource(R.drawable.cb_public_unchecked);
                backgroundView.setVisibility(View.INVISIBLE);
            } else {
                selectView.setVisibility(View.INVISIBLE);
                backgroundView.setVisibility(View.INVISIBLE);
            }


        }

    }


}
