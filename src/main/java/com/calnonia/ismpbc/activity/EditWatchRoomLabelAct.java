/*
 * Edits up to three short labels of a home and shows a row of category items with the home's
 * current category highlighted. The labels come from the space-separated keywords of the cached
 * AldeRioInfo, and each is edited in its own dialog. On save they are joined back with single
 * spaces and sent through AldeRioApi.updateKeywords. A successful save updates the cached info,
 * posts two refresh intents on the event bus and closes the screen. bindViews reads homeInfo at
 * once, so it relies on readIntentArgs having looked it up.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.ReboundHScrollView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SpecialCharFilter;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EditWatchRoomLabelAct extends BaseActivity {
    private Topbar topBar;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;

    /**
     * Current label texts; null or empty means the slot is unset and is skipped when saving.
     */
    private String label1;
    private String label2;
    private String label3;

    private AldeRioInfo homeInfo;
    private long homeId;

    /**
     * The three label views in slot order, so the keywords loaded in bindViews can be placed by
     * index.
     */
    private ArrayList<TextView> labelViews = new ArrayList<>();

    /**
     * Category type of the home taken from homeInfo; -1 until bindViews reads it.
     */
    private int type = -1;
    private LinearLayout labelContainer;

    private ReboundHScrollView scrollView;
    /**
     * One item per cached category, built in bindViews and drawn by renderLabels.
     */
    private List<PersonLabel> personLabels = new ArrayList<>();

    /**
     * Position in personLabels to highlight, derived from type.
     */
    private int selectedIndex = 0;

    private void saveLabel() {
        // Joins the set labels with single spaces and skips unset ones, so no leading or double
        // space appears. With label1 unset, label2 "a" and label3 "b", the result is "a b".
        String keywords = "";
        if (!TextUtils.isEmpty(label1)) {
            keywords += label1;
        }
        if (!TextUtils.isEmpty(label2)) {
            if (TextUtils.isEmpty(keywords)) {
                keywords += label2;
            } else {
                keywords += " " + label2;
            }
        }
        if (!TextUtils.isEmpty(label3)) {
            if (TextUtils.isEmpty(keywords)) {
                keywords += label3;
            } else {
                keywords += " " + label3;
            }
        }
        // When all three slots are unset, no request is sent.
        if (TextUtils.isEmpty(keywords)) {
            ToastUtil.showShortToast("标签不能为空");
            return;
        }
        showWaiting();
        // A copy for the callback, which needs an effectively final value.
        final String finalKeywords = keywords;
        AldeRioApi.updateKeywords(homeInfo.getId(), keywords, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissTipDelayed();

                // Only the in-memory cached info is updated here; the two posted intents tell
                // other screens to reload.
                homeInfo.setKeywords(finalKeywords);
                ToastUtil.showShortToast("已修改");

                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                finish();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                dismissTipDelayed();
                ToastUtil.showToast(self, "" + errMsg);
            }
        });
    }

    private void renderLabels() {
        // Cleared first so that repeated calls rebuild the row instead of appending to it.
        labelContainer.removeAllViews();
        int value1 = ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 110.0F);
        // Five items fit across the screen width minus 110dp. On a 1080px screen at density 3,
        // 110dp is 330px, so each item is (1080 - 330) / 5 = 150px wide.
        int getWidth = value1 / 5;
        for (int i = 0; i < personLabels.size(); i++) {
            View convertView = View.inflate(self, R.layout.item_person_label_father, null);
            LinearLayout llFahter = (LinearLayout) convertView.findViewById(R.id.ll_ll);
            TextView tvBQFather = (TextView) convertView.findViewById(R.id.tv_label);
            ImageView iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10dp gap follows every item except the last.
            if (i < personLabels.size() - 1) {
                params.rightMargin = ScreenUtil.dp2px(self, 10.0F);
            } else {
                params.rightMargin = 0;
            }
            llFahter.setLayoutParams(params);

            tvBQFather.setText(personLabels.get(i).getName());
            // Only the item at selectedIndex gets the arrow and the selected state; when
            // selectedIndex is outside 0..size-1, no item is highlighted.
            if (i == selectedIndex) {
                iv_arrow.setVisibility(View.VISIBLE);
                tvBQFather.setSelected(true);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space reserved in every item.
                iv_arrow.setVisibility(View.INVISIBLE);
                tvBQFather.setSelected(false);
            }

            labelContainer.addView(convertView);
        }
        // For type 6 the row is scrolled 80px to the right once a 200ms delay has passed.
        if (type == 6) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so the scroll is posted to the view's
                    // thread; cancel then stops this task from running again.
                    scrollView.post(() -> scrollView.scrollTo(80, 0));
                    cancel();
                }
            }, 200L);
        }
    }

    private void bindLabelClicks() {
        label1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a fresh dialog; the label changes only when save is pressed.
                EditDialog dlg1 = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String value = editDialog.getEditText().getText().toString().trim();
                                // Empty input clears the slot: the label becomes null and the view
                                // shows the grey placeholder. Otherwise the trimmed text is stored
                                // and shown in blue.
                                if (TextUtils.isEmpty(value)) {
                                    label1 = null;
                                    label1View.setText("点击输入");
                                    label1View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label1 = value;
                                    label1View.setText(label1);
                                    label1View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                            }
                        }).create();
                // Limits input to 6 characters and applies SpecialCharFilter; the dialog opens
                // showing the current label when one is set.
                dlg1.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                if (!TextUtils.isEmpty(label1)) {
                    dlg1.getEditText().setText(label1);
                }
                dlg1.show();
            }
        });

        label2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog as slot 1, but writes label2.
                EditDialog dlg2 = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String value = editDialog.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(value)) {
                                    label2 = null;
                                    label2View.setText("点击输入");
                                    label2View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label2 = value;
                                    label2View.setText(label2);
                                    label2View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                            }
                        }).create();
                dlg2.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                if (!TextUtils.isEmpty(label2)) {
                    dlg2.getEditText().setText(label2);
                }
                dlg2.show();
            }
        });

        label3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog as slot 1, but writes label3.
                EditDialog dlg3 = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String value = editDialog.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(value)) {
                                    label3 = null;
                                    label3View.setText("点击输入");
                                    label3View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label3 = value;
                                    label3View.setText(label3);
                                    label3View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                            }
                        }).create();
                dlg3.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                if (!TextUtils.isEmpty(label3)) {
                    dlg3.getEditText().setText(label3);
                }
                dlg3.show();
            }
        });
    }

    private void setupTopbar() {
        topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitle("客厅标签");
        topBar.setRightAreaText("保存", Topbar.POSITION_RIGHT);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                saveLabel();
            }

            @Override
            public void onLeftClick(View view) {
                // Leaving by the top-left button drops label edits without asking.
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    @Override
    protected void bindViews(View v) {
        // The label views are found after the top bar is set up; the save listener reads the
        // labels only when clicked.
        setupTopbar();
        label1View = (TextView) findViewById(R.id.set_label_1);
        label2View = (TextView) findViewById(R.id.set_label_2);
        label3View = (TextView) findViewById(R.id.set_label_3);
        labelViews.add(label1View);
        labelViews.add(label2View);
        labelViews.add(label3View);

        type = homeInfo.getType();
        String keywords = homeInfo.getKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            // Word i of the stored keywords fills slot i, which is made visible and shown in blue.
            // The words also seed label1 to label3, so an unchanged save sends them back.
            String[] array = keywords.split(" ");
            for (int i = 0; i < array.length; i++) {
                labelViews.get(i).setVisibility(View.VISIBLE);
                labelViews.get(i).setText(array[i]);
                labelViews.get(i).setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                if (i == 0) {
                    label1 = array[i];
                }
                if (i == 1) {
                    label2 = array[i];
                }
                if (i == 2) {
                    label3 = array[i];
                }
            }
        }
        // Type 1 highlights the first category item and type 2 the second; type 0 gives -1, which
        // highlights none.
        selectedIndex = type;
        selectedIndex -= 1;

        labelContainer = (LinearLayout) findView(R.id.ll_father_label);
        scrollView = (ReboundHScrollView) findView(R.id.horizontal_scrollview);
        new ArrayList<PersonLabel>();
        // A null or empty cache leaves personLabels empty, so the row shows no items.
        List<QuanType> quanTypeCache = (ArrayList<QuanType>) BaseApplication.getInstance().getQuanTypeCache();
        if (quanTypeCache != null && quanTypeCache.size() != 0) {
            for (int i = 0; i < quanTypeCache.size(); i++) {
                PersonLabel tmp = new PersonLabel();
                // The category type is stored as text in PersonLabel.
                tmp.setType("" + quanTypeCache.get(i).getType());
                tmp.setName(quanTypeCache.get(i).getName());
                personLabels.add(tmp);
            }
        }

        // Runs after labelContainer, scrollView and personLabels are ready, since it needs all
        // three.
        renderLabels();
        bindLabelClicks();
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        homeId = extras.getLong("homeId");
        // Looked up from the cache by the id in the intent; bindViews then reads its type and
        // keywords.
        homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_watch_room_label;
    }
}
