/*
 * Bottom-sheet dialog for choosing the user's current feeling. The choice is either one of eight
 * preset entries in a snapping horizontal carousel, or a custom text with an end time.
 * selectionMode holds the two modes: 0 uses the carousel position alone, 1 adds the text and an
 * end time from a date-time picker. The constructor restores the last state from the logged-in
 * contact's stored feeling string and from a per-user saved carousel position. Carousel changes,
 * item taps, touches on the text field and the toggle icon all switch modes through
 * updateSelectionMode, which also resets the fields the adapter reads to draw its markers. The
 * confirm button validates the input and submits it through AldeRioApi; on success it writes the
 * result back to the contact and posts a change Intent on EventBus.
 */
package com.calnonia.ismpbc.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.view.discreteScrollView.DiscreteScrollView;
import com.calnonia.ismpbc.view.discreteScrollView.transform.ItemTransformer;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SelectHeartDialog extends Dialog
        implements View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<BaseViewHolder>, DiscreteScrollView.OnItemChangedListener<BaseViewHolder> {
    private static final String TAG = SelectHeartDialog.class.getName();
    private Context context;
    private ImageView closeButton;
    private LinearLayout selectHeartLayout;
    private DiscreteScrollView recyclerView;
    private LinearLayout selectTextLayout;
    private ImageView textIcon;
    private EditText contentEdit;
    private TextView numberText;
    private TextView endTimeText;
    private TextView ensureText;
    private DateTimePickerView timePicker;

    private HeartAdapter adapter;
    private List<String> feelings;
    /**
     * Mirrors the checked state of textIcon: true in mode 1, false in mode 0.
     */
    private boolean textSelected = false;
    /**
     * Entry the adapter draws as checked with a background; empty in text mode, so no entry is
     * checked then.
     */
    private String selectedFeeling = "";
    /**
     * Entry the adapter draws with an unchecked marker in text mode, showing which preset the
     * custom text goes with.
     */
    private String pendingFeeling = "";
    /**
     * Carousel index of the current preset; it is also saved per user in shared preferences.
     */
    private int selectedPosition = 0;
    private int selectionMode = 0; // 0: preset feeling, 1: custom text
    /**
     * Index sent to the server as the numeric part of the feeling string.
     */
    private int feelingIndex = 0;
    /**
     * Largest window y of the measured field seen while the keyboard was open; it only grows.
     */
    private int scrollOffset = 0;
    /**
     * End time in epoch milliseconds; 0 until it is restored from the contact or defaulted to one
     * day ahead.
     */
    private long feelingTime = 0;
    private Handler handler = new Handler();
    /**
     * Gates dismissal through the R.id.view click; only show() sets it.
     */
    private boolean canDismiss = false;

    public SelectHeartDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        initView();
    }

    /**
     * Registers a global layout listener that scrolls the whole dialog view so the given field
     * stays above the keyboard. The hidden height is the root height minus the bottom of the
     * visible frame, and more than 100 px of it is treated as an open keyboard. The listener stays
     * attached for the life of the view, so it runs on every later layout pass.
     */
    private void adjustScrollForKeyboard(final View scrollView, final View inputField) {
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect visibleFrame = new Rect();
                        scrollView.getWindowVisibleDisplayFrame(visibleFrame);
                        // height hidden below the visible frame, i.e. the keyboard
                        int scrollViewHeight = scrollView.getRootView().getHeight() - visibleFrame.bottom;

                        if (scrollViewHeight > 100) { // keyboard is shown
                            int[] location = new int[2];

                            inputField.getLocationInWindow(location);
                            // Once the view has scrolled, the field's window y drops, so keeping
                            // the largest value holds the scroll target steady across repeated
                            // layout passes.
                            if (scrollOffset < location[1]) {
                                scrollOffset = location[1];
                            }

                            ToastUtil.debug(TAG, " RECT.BOTTOM = " + visibleFrame.bottom + " rootInvisibleHeight = " + scrollViewHeight
                                    + " location[1] = " + location[1]);
                            // Example: visible bottom 1200, field top 1500, field height 60 gives
                            // diff 360, and the view scrolls to 460, leaving a 100 px margin above
                            // the keyboard.
                            int diff = scrollOffset + inputField.getHeight() - visibleFrame.bottom;

                            scrollView.scrollTo(0, diff + 100);
                        } else {
                            scrollView.scrollTo(0, 0); // keyboard hidden, scroll back
                        }
                    }
                });
    }

    /**
     * Submits the selected feeling.
     */
    private void submitFeeling(final int saveType, final String content) {
        ((BaseActivity) context).showWaiting();
        // The string is the preset index alone in mode 0, or index:text in mode 1, so index 2 with
        // text "busy" gives "2:busy"; initView splits the same format back apart. context is cast
        // to BaseActivity here and in both callbacks, so the dialog must be created with one.
        String feeling = "";
        if (saveType == 0) {
            feeling = feelingIndex + "";
        } else {
            feeling = feelingIndex + ":" + content;
        }

        // feelingTime is sent in both modes, even when only a preset index is saved.
        AldeRioApi.updateFeeling(feeling, feelingTime, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String error) {
                ((BaseActivity) context).dismissTipDelayed();
                ((BaseActivity) context).showToast(error);
                // The dialog also closes on failure, after the error toast, so a retry means
                // opening it again.
                dismiss();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                ((BaseActivity) context).dismissTipDelayed();
                // The local contact is updated to match what was sent, but the feeling time is
                // only written in text mode.
                CloudContact loginContact = GroupApplication.getInstance2().getContact2();
                if (saveType == 0) {
                    loginContact.setFeeling(feelingIndex + "");
                } else {
                    loginContact.setFeeling(feelingIndex + ":" + content);
                    loginContact.setFeelingTime(feelingTime);
                }
                BaseApplication.getInstance().updateContactAsync(loginContact);

                // Subscribers on the default EventBus receive an Intent with this action string as
                // the change notice.
                EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_CHANGE_HEART"));

                dismiss();
            }
        });
    }

    /**
     * Runs once from the constructor: window setup, view lookup, listeners, carousel data, state
     * restore, then the text and picker listeners. Restoring calls updateSelectionMode, which
     * needs textIcon, the picker, contentEdit and the adapter already assigned, so it must stay
     * after them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_heart, null);

        // Must be requested before setContentView, or the window rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        dialogWindow.setWindowAnimations(R.style.share_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = -1;
        lp.y = -1;
        // Full display width together with bottom gravity pins the sheet to the bottom edge.
        lp.width = width;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);

        closeButton = view.findViewById(R.id.iv_cancel);
        selectHeartLayout = view.findViewById(R.id.ll_select_heart);
        recyclerView = view.findViewById(R.id.recycle_view);
        selectTextLayout = view.findViewById(R.id.ll_select_text);
        textIcon = view.findViewById(R.id.iv_text);
        contentEdit = view.findViewById(R.id.et_content);
        numberText = view.findViewById(R.id.tv_number);
        endTimeText = view.findViewById(R.id.tv_end_time);
        ensureText = view.findViewById(R.id.tv_ensure);
        timePicker = view.findViewById(R.id.select_time);

        closeButton.setOnClickListener(this);
        selectHeartLayout.setOnClickListener(this);
        selectTextLayout.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        ensureText.setOnClickListener(this);
        view.findViewById(R.id.view).setOnClickListener(this);

        // numberText is the view that gets measured, so the scroll is sized to bring that counter
        // into view.
        adjustScrollForKeyboard(view, numberText);
        // Eight entries; the list position is also the feeling index stored on the server and the
        // suffix of each heart drawable name.
        feelings = new ArrayList<>();
        feelings.add("\u65e0");
        feelings.add("\u5f00\u5fc3");
        feelings.add("\u751f\u75c5");
        feelings.add("\u751f\u6c14");
        feelings.add("\u4f24\u5fc3");
        feelings.add("\u5fd9\u788c");
        feelings.add("\u60ca\u8bb6");
        feelings.add("\u4f11\u5047");
        adapter = new HeartAdapter(feelings);
        recyclerView.setAdapter(adapter);

        recyclerView.setSlideOnFling(true);
        recyclerView.addScrollStateChangeListener(this);
        recyclerView.addOnItemChangedListener(this);
        recyclerView.setItemTransitionTimeMillis(200);
        recyclerView.setSlideOnFlingThreshold(500);
        recyclerView.setItemTransformer(
                new ItemTransformer.Builder().setMinScale(0.6f).setMaxScale(1.0f).build());
        // Defaults to 0. The key includes the user id, so each account keeps its own saved
        // position.
        selectedPosition =
                SharedPrefUtils.getInt(context, "cusSelectHeartPosition", "cusSelectHeartPosition"
                        + GroupApplication.getInstance2().getUserId(), 0);
        selectedFeeling = feelings.get(selectedPosition);
        // Starts at 0 rather than at the saved position; only a stored contact feeling or a later
        // selection changes it.
        feelingIndex = 0;

        adapter.notifyDataSetChanged();
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // A tap on a preset switches to mode 0, moves the carousel to it, saves the position and
        // hides the keyboard. updateSelectionMode(0) also clears any custom text.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedFeeling = feelings.get(position);
                pendingFeeling = "";
                selectedPosition = position;
                feelingIndex = position;
                SelectHeartDialog.this.adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(selectedPosition);
                selectionMode = 0;
                updateSelectionMode(selectionMode);
                SharedPrefUtils.putInt(context, "cusSelectHeartPosition",
                        "cusSelectHeartPosition" + GroupApplication.getInstance2().getUserId(),
                        selectedPosition);
                KeyboardUtil.hideKeyboard(context, contentEdit);

            }
        });

        // Toggles the mode. Entering text mode keeps the current preset as pendingFeeling; leaving
        // it marks that preset as selected again.
        textIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!textSelected) {
                    selectionMode = 1;
                    updateSelectionMode(selectionMode);
                    textIcon.setImageResource(R.drawable.cb_public_checked);

                } else {
                    selectionMode = 0;
                    updateSelectionMode(selectionMode);
                    // Mode 0 in updateSelectionMode does not restore selectedFeeling, which text
                    // mode emptied, so it is rebuilt from the position here.
                    selectedFeeling = feelings.get(selectedPosition);
                    SelectHeartDialog.this.adapter.notifyDataSetChanged();
                }

            }
        });

        // restore the feeling saved on the logged-in contact: "index" or "index:text"
        CloudContact loginContact = GroupApplication.getInstance2().getContact2();
        if (StringUtils.isNotEmpty(loginContact.getFeeling())) {
            // A colon marks the text form. The part after the first colon fills the field, and the
            // counter becomes 20 minus its length, so "3:tired" shows 15.
            if (loginContact.getFeeling().contains(":")) {
                selectionMode = 1;
                pendingFeeling = "";
                contentEdit.setText(loginContact.getFeeling().split(":", -1)[1]);
                numberText.setText(20 - contentEdit.getText().length() + "");
                textIcon.setImageResource(R.drawable.cb_public_checked);
                textSelected = true;
                // With a time restored here, the one-day default below is skipped.
                feelingTime = loginContact.getFeelingTime();
                Date date = new Date(feelingTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                timePicker.setDate(calendar);
            } else {
                selectionMode = 0;
                // In the plain form the whole string is the index. The loop selects the matching
                // entry, and an index outside the list matches nothing, so the saved position
                // stays shown.
                feelingIndex = Integer.valueOf(loginContact.getFeeling());
                for (int i = 0; i < feelings.size(); i++) {
                    if (feelingIndex == i) {
                        selectedFeeling = feelings.get(i);
                        pendingFeeling = "";
                        selectedPosition = i;
                        SelectHeartDialog.this.adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(selectedPosition);
                        break;
                    }
                }
            }
            // In text mode this sets feelingIndex from selectedPosition, the saved carousel
            // position, not from the prefix of the stored string.
            updateSelectionMode(selectionMode);

        }
        // Runs whenever no nonzero time was restored, including after a plain preset, so
        // feelingTime is set before the label is formatted.
        if (feelingTime == 0) {
            // default end time: one day from now
            Calendar calendar = Calendar.getInstance();
            calendar.getTime();
            // Calendar.add rolls over month ends, so 31 January becomes 1 February.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            feelingTime = calendar.getTimeInMillis();
            timePicker.setDate(calendar);

        }
        // The pattern uses HH, so the label shows a 24-hour time.
        endTimeText.setText(
                DateUtil.formatTimestamp(feelingTime, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));

        // Any touch switches to mode 1. Returning false lets the EditText still handle the touch,
        // so focus and the keyboard behave normally.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectionMode = 1;
                updateSelectionMode(selectionMode);
                textIcon.setImageResource(R.drawable.cb_public_checked);
                textSelected = true;
                return false;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if (StringUtils.isNotEmpty(content)) {
                    // Counts down from 20: seven characters show 13, and an empty field shows 20
                    // through the else branch.
                    numberText.setText(20 - content.length() + "");
                } else {
                    numberText.setText("20");
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });

        timePicker.setOnSelectDateListener(new DateTimePickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {
                // A picked date replaces the end time at once; the future check only runs on
                // confirm.
                feelingTime = date.getTime();
                endTimeText.setText(
                        DateUtil.formatTimestamp(feelingTime, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm"));
            }
        });
    }

    /**
     * Updates the selection mode.
     *
     * @param mode 0: preset feeling, 1: custom text
     */
    private void updateSelectionMode(int mode) {
        // Clearing the text also resets the counter to 20 through the text watcher.
        if (mode == 0) {
            textIcon.setImageResource(R.drawable.cb_public_unchecked);
            textSelected = false;
            timePicker.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            contentEdit.setText("");
        } else {
            textIcon.setImageResource(R.drawable.cb_public_checked);
            textSelected = true;
            timePicker.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            // With selectedFeeling empty and pendingFeeling set, the adapter draws the current
            // preset with an unchecked marker and no background.
            selectedFeeling = "";
            pendingFeeling = feelings.get(selectedPosition);
            feelingIndex = selectedPosition;
            SelectHeartDialog.this.adapter.notifyDataSetChanged();

        }
    }

    /**
     * Draws each entry from the dialog's selection fields, so every change to those fields must be
     * followed by notifyDataSetChanged.
     */
    private class HeartAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public HeartAdapter(List<String> data) {
            super(R.layout.item_select_heart_dialog, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView ivBg = helper.getView(R.id.iv_bg);
            ImageView ivHeart = helper.getView(R.id.iv_img);
            TextView tvName = helper.getView(R.id.tv_name);
            ImageView ivSelect = helper.getView(R.id.iv_select);

            tvName.setText(item);
            ivHeart.setVisibility(View.VISIBLE);

            // The drawable is found by name from the layout position, so position 3 resolves
            // icon_person_heart_big_3; getIdentifier returns 0 when no such drawable exists.
            int rid =
                    mContext.getResources().getIdentifier("icon_person_heart_big_" + helper.getLayoutPosition(),
                            "drawable", mContext.getPackageName());

            ivHeart.setImageResource(rid);
            if (selectedFeeling.equals(item)) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setImageResource(R.drawable.cb_public_checked);
                ivBg.setVisibility(View.VISIBLE);
            } else {
                // The pending marker is skipped when the value is empty or equals the first
                // entry's string, so the first preset never shows it.
                if (!pendingFeeling.equals("") && !pendingFeeling.equals("\u65e0")
                        && pendingFeeling.equals(item)) {
                    ivSelect.setVisibility(View.VISIBLE);
                    ivSelect.setImageResource(R.drawable.cb_public_unchecked);
                    ivBg.setVisibility(View.INVISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                    ivBg.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Fires when the carousel settles on an item. It acts like an item tap: it selects the item,
     * switches to mode 0, saves the position and hides the keyboard.
     */
    @Override
    public void onCurrentItemChanged(BaseViewHolder viewHolder, int position) {
        if (adapter != null) {
            selectedFeeling = feelings.get(position);
            pendingFeeling = "";
            selectedPosition = position;
            feelingIndex = position;
            selectionMode = 0;
            updateSelectionMode(selectionMode);
            SharedPrefUtils.putInt(context, "cusSelectHeartPosition",
                    "cusSelectHeartPosition" + GroupApplication.getInstance2().getUserId(),
                    selectedPosition);
            KeyboardUtil.hideKeyboard(context, contentEdit);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyItemTransform(View view, float position) {

    }

    /**
     * Scroll callbacks are required by the listener interface but do nothing; selection is handled
     * in onCurrentItemChanged.
     */
    @Override
    public void onScrollStart(BaseViewHolder currentHolder, int currentPosition) {

    }

    @Override
    public void onScrolled(float positionOffset, int positionOffsetPixels, int currentPosition,
            BaseViewHolder currentHolder, BaseViewHolder newCurrentHolder) {

    }

    @Override
    public void onScrollEnd(BaseViewHolder viewHolder, int adapterPosition) {

    }

    @Override
    public void onScrollStateChanged(int newCurrent) {

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                KeyboardUtil.hideKeyboard(context, contentEdit);
                dismiss();
                break;
            // Returns to mode 0 without changing the carousel position.
            case R.id.ll_select_heart:
                selectionMode = 0;
                updateSelectionMode(selectionMode);
                break;
            // Enters text mode, which also makes the picker visible.
            case R.id.tv_end_time:
                selectionMode = 1;
                updateSelectionMode(selectionMode);

                break;
            case R.id.tv_ensure:

                // The text is trimmed first, so whitespace-only input counts as empty in mode 1.
                String content = contentEdit.getText().toString().trim();
                if (selectionMode == 1) {
                    if (StringUtils.isEmpty(content)) {
                        Toast.makeText(context, "\u8bf7\u586b\u5199\u5f53\u524d\u72b6\u6001", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // the end time must lie more than a minute in the future
                    if (feelingTime <= System.currentTimeMillis() + 60000) {
                        // The bound is inclusive: an end time exactly 60,000 ms ahead is still
                        // rejected.
                        Toast.makeText(context, "\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u665a\u4e8e\u5f53\u524d\u65f6\u95f4", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // After a switch through text mode, selectedFeeling stays empty unless a
                    // preset is picked again, and this check catches that case.
                    if (StringUtils.isEmpty(selectedFeeling)) {
                        Toast.makeText(context, "\u8bf7\u9009\u62e9\u5f53\u524d\u5fc3\u60c5\u72b6\u6001", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // selectionMode is passed as saveType, so submitFeeling's branches follow the same
                // 0/1 meaning.
                submitFeeling(selectionMode, content);
                break;
            case R.id.view:
                if (canDismiss) {
                    dismiss();
                }
                break;

        }
    }

    @Override
    public void show() {
        // canDismiss is never reset, so on any later show() the R.id.view click dismisses at once.
        super.show();
        // outside taps only dismiss after the show animation has had time to run
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                canDismiss = true;
            }
        }, 700);
    }

}
