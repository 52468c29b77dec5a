/*
 * Lets the user turn on the "add me as a fan friend" setting, pick how many days it lasts, and
 * send it to the server. bindViews reads the CloudContact extra, sets the enable box and marks the
 * duration row that matches its stored day string. Row clicks in onClick and the day and price
 * edit boxes update the shared selectedDay and selectedPrice fields. The topbar's right button
 * turns these fields into a JSON object with "day" and "price" keys and posts it through
 * AldeRioApi.setFansAddSetting; on success it shows a toast, notifies PersonTagStateController and
 * closes the screen.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加我为粉丝好友
 **/
public class SetFansMoneyActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cbEnable;
    private LinearLayout llBg;
    private LinearLayout llTime1, llTime2, llTime3, llTime4, llTimeYear, llNoLimit;
    private ImageView imgTime1, imgTime2, imgTime3, imgTime4, imgCustomDay, imgPriceEdit, imgNoPrice, imgYear;
    private EditText etDay;
    private EditText etMoney;
    private CloudContact cloudContact;
    /**
     * Day string as stored on the contact; it may be a bare number such as "7" or a labelled form
     * such as "7天".
     */
    private String currentDay;
    /**
     * Pending day choice, normalised only on save; it defaults to "365" to match the year row that
     * the check box marks when the setting is enabled.
     */
    private String selectedDay = "365";
    /**
     * Price choice set by the price box or the no-price row; the enabled save path sends "-1"
     * instead of this field.
     */
    private String selectedPrice = "-1";
    private JSONObject settingJson;
    /**
     * Parsed day count used to validate the enabled save; it is only reassigned when selectedDay
     * is non-empty, so an empty choice keeps the earlier value, which is 0 on the first save.
     */
    private int dayCount = 0;

    /**
     * Clears all six duration marks so that the caller can then show exactly one.
     */
    private void hideTimeIcons() {
        imgTime1.setVisibility(View.GONE);
        imgTime2.setVisibility(View.GONE);
        imgTime3.setVisibility(View.GONE);
        imgTime4.setVisibility(View.GONE);
        imgCustomDay.setVisibility(View.GONE);
        imgYear.setVisibility(View.GONE);
    }

    /**
     * Clears both price marks, the counterpart of hideTimeIcons for the price rows.
     */
    private void hidePriceIcons() {
        imgPriceEdit.setVisibility(View.GONE);
        imgNoPrice.setVisibility(View.GONE);
    }

    /**
     * 隐藏键盘
     *
     * @param mActivity
     */
    public static void hideKeyboard(Activity mActivity) {
        // Hides the soft keyboard for whichever view has focus; if nothing is focused it does
        // nothing.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shown when the setting is enabled but has no usable day count; its only control is the close
     * icon, which dismisses it.
     */
    private void showDayDialog() {
        final EditDialog dialog = new EditDialog(self, R.style.transparentFrameWindowStyle);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_fans_day, null);
        ImageView iv_del = (ImageView) dialogView.findViewById(R.id.iv_del);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of addContentView and show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_fans_money;
    }

    @Override
    protected void bindViews(View parentView) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitleAndAreas("设置加我为粉丝好友", true, true, true);
        // The right-hand text button is the save action handled in onRightAreaClick below.
        topbar.setRightAreaTextBtn("完成", Topbar.POSITION_RIGHT);
        topbar.setRightAreaTextBtnClickable(true);
        cbEnable = (CheckBox) findView(R.id.check_box);
        cbEnable.setOnClickListener(this);
        llBg = (LinearLayout) findView(R.id.ll_bg);
        // The options stay hidden until the stored day or the check box says the setting is on.
        llBg.setVisibility(View.GONE);
        llTime1 = (LinearLayout) findView(R.id.ll_time_1);
        llTime2 = (LinearLayout) findView(R.id.ll_time_2);
        llTime3 = (LinearLayout) findView(R.id.ll_time_3);
        llTime4 = (LinearLayout) findView(R.id.ll_time_4);
        llTimeYear = (LinearLayout) findView(R.id.ll_time_year);
        llNoLimit = (LinearLayout) findView(R.id.ll_null);
        llNoLimit.setOnClickListener(this);
        llTime1.setOnClickListener(this);
        llTime2.setOnClickListener(this);
        llTime3.setOnClickListener(this);
        llTime4.setOnClickListener(this);
        llTimeYear.setOnClickListener(this);

        imgTime1 = (ImageView) findView(R.id.img_1);
        imgTime2 = (ImageView) findView(R.id.img_2);
        imgTime3 = (ImageView) findView(R.id.img_3);
        imgTime4 = (ImageView) findView(R.id.img_4);
        imgCustomDay = (ImageView) findView(R.id.img_5);
        imgPriceEdit = (ImageView) findView(R.id.img_6);
        imgNoPrice = (ImageView) findView(R.id.img_7);
        imgYear = (ImageView) findView(R.id.img_year);

        etDay = (EditText) findView(R.id.et_day);
        etMoney = (EditText) findView(R.id.et_money);

        // The caller must pass a CloudContact under this key, because getDay is called on it
        // straight away.
        cloudContact = (CloudContact) getIntent().getSerializableExtra("cloudContact");
        currentDay = cloudContact.getDay();
        // An empty day string means the setting is off, which is also what the disabled save path
        // writes back.
        if (StringUtil.isEmpty(currentDay)) {
            cbEnable.setChecked(false);
            llBg.setVisibility(View.GONE);
        } else {
            cbEnable.setChecked(true);
            llBg.setVisibility(View.VISIBLE);
            // Both bare and labelled forms are matched: "24小时" and "1" mark the first row, and
            // "long", "-1" and "永久" mark the unlimited row (imgTime4).
            if (currentDay.equals("1") || currentDay.equals("24小時") || currentDay.equals("24小时")) {
                hideTimeIcons();
                imgTime1.setVisibility(View.VISIBLE);
            } else if (currentDay.equals("7") || currentDay.equals("7天")) {
                hideTimeIcons();
                imgTime2.setVisibility(View.VISIBLE);
            } else if (currentDay.equals("30") || currentDay.equals("30天")) {
                hideTimeIcons();
                imgTime3.setVisibility(View.VISIBLE);
            } else if (currentDay.equals("365") || currentDay.equals("365天")) {
                hideTimeIcons();
                imgYear.setVisibility(View.VISIBLE);
            } else if (currentDay.equals("long") || currentDay.equals("-1") || currentDay.equals("永久")) {
                hideTimeIcons();
                imgTime4.setVisibility(View.VISIBLE);
            } else {
                // Any other value counts as a custom day count: "45天" marks the custom row and
                // puts "45" into the day box.
                hideTimeIcons();
                imgCustomDay.setVisibility(View.VISIBLE);
                etDay.setText(currentDay.endsWith("天") ? currentDay.substring(0, currentDay.length() - 1) : currentDay);
            }
            // The raw stored form is kept, for example "7天"; the save step strips the suffix
            // before parsing.
            selectedDay = currentDay;
        }


        etDay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the day box switches the mark to the custom row; each later edit copies
                // the box text into selectedDay.
                etDay.requestFocus();
                hideTimeIcons();
                imgCustomDay.setVisibility(View.VISIBLE);
                etDay.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        selectedDay = etDay.getText().toString();
                    }
                });
                // Returning false leaves the touch unconsumed, so the EditText still places the
                // cursor and opens the keyboard.
                return false;
            }
        });

        etMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same pattern as the day box: touching marks the price edit row and copies later
                // edits into selectedPrice.
                etMoney.requestFocus();
                hidePriceIcons();
                imgPriceEdit.setVisibility(View.VISIBLE);
                etMoney.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        selectedPrice = etMoney.getText().toString();
                    }
                });
                return false;
            }
        });

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightAreaClick(View v) {
                // 完成
                settingJson = new JSONObject();
                //若未启用加我为粉丝
                if (!cbEnable.isChecked()) {
                    selectedDay = "";
                    selectedPrice = "";
                    try {
                        settingJson.put("day", selectedDay);
                        settingJson.put("price", selectedPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AldeRioApi.setFansAddSetting(settingJson.toString(), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object userTag, String errorMsg) {
                        }

                        @Override
                        public void onSuccess(Object userTag, JSONObject data) {
                            ToastUtil.showToast("价格设置成功");
                            PersonTagStateController.getInstance().notifyTagsUpdated();
                            finish();
                        }
                    });
                } else {
                    // Normalises selectedDay into a number string: "30天" becomes "30", any value
                    // containing 小时 or 小時 becomes "1", and "long" or "永久" becomes "-1".
                    if (StringUtil.isNotEmpty(selectedDay)) {
                        if (selectedDay.contains("天")) {
                            selectedDay = selectedDay.substring(0, selectedDay.length() - 1);
                        }
                        if (selectedDay.contains("小时") || selectedDay.contains("小時")) {
                            selectedDay = "1";
                        }
                        if (selectedDay.equals("long") || selectedDay.equals("永久")) {
                            selectedDay = "-1";
                        }
                        dayCount = Integer.parseInt(selectedDay);
                    }
                    // Accepts -1 (unlimited) and counts up to 10000; 0 or anything above 10000
                    // opens the day dialog instead of saving.
                    if (dayCount != 0 && dayCount <= 10000) {
                        try {
                            settingJson.put("day", selectedDay);
                            // In the enabled path the price is always sent as "-1", whatever
                            // selectedPrice holds.
                            settingJson.put("price", "-1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // onFailure is empty, so a failed request leaves the screen open with no
                        // message.
                        AldeRioApi.setFansAddSetting(settingJson.toString(), new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object userTag, String errorMsg) {
                            }

                            @Override
                            public void onSuccess(Object userTag, JSONObject data) {
                                ToastUtil.showToast("价格设置成功");
                                PersonTagStateController.getInstance().notifyTagsUpdated();
                                finish();
                            }
                        });
                    } else {
                        showDayDialog();
                    }
                }
            }

            @Override
            public void onLeftAreaClick(View v) {
                finish();
            }

            @Override
            public void onCenterAreaClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each duration row marks its own icon, clears the custom day box and stores a bare number
        // as selectedDay.
        switch (v.getId()) {
            case R.id.ll_time_1:
                hideTimeIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgTime1.setVisibility(View.VISIBLE);
                // setText("") fires any text watchers that the day box has added, and they set
                // selectedDay to ""; the assignment that follows must come after it so that the
                // row's value wins.
                etDay.setText("");
                selectedDay = "1";
                break;
            case R.id.ll_time_2:
                hideTimeIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgTime2.setVisibility(View.VISIBLE);
                etDay.setText("");
                selectedDay = "7";
                break;
            case R.id.ll_time_3:
                hideTimeIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgTime3.setVisibility(View.VISIBLE);
                etDay.setText("");
                selectedDay = "30";
                break;
            case R.id.ll_time_4:
                hideTimeIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgTime4.setVisibility(View.VISIBLE);
                etDay.setText("");
                // "-1" is the unlimited choice and passes the save check, since that check only
                // rejects 0 and values above 10000.
                selectedDay = "-1";
                break;
            case R.id.ll_time_year:
                hideTimeIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgYear.setVisibility(View.VISIBLE);
                etDay.setText("");
                selectedDay = "365";
                break;
            case R.id.ll_null:
                hidePriceIcons();
                hideKeyboard(SetFansMoneyActivity.this);
                imgNoPrice.setVisibility(View.VISIBLE);
                etMoney.setText("");
                // The no-price row resets the price choice to "-1" and empties the price box.
                selectedPrice = "-1";
                break;
            case R.id.check_box:
                // By the time this listener runs, the CheckBox has already toggled itself, so
                // isChecked gives the new state.
                if (cbEnable.isChecked()) {
                    cbEnable.setChecked(true);
                    llBg.setVisibility(View.VISIBLE);
                    hideTimeIcons();
                    // Enabling marks the year row but leaves selectedDay as it was; the disable
                    // branch resets it to "365", so after an off-then-on toggle the mark and the
                    // value agree.
                    imgYear.setVisibility(View.VISIBLE);
                } else {
                    cbEnable.setChecked(false);
                    llBg.setVisibility(View.GONE);
                    selectedDay = "365";
                    selectedPrice = "";
                }
                break;

        }
    }
}
