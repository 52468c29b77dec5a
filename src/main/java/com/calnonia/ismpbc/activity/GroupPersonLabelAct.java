/*
 * Lets the signed-in user edit personal labels grouped by category: a row of category tiles, the
 * sub-label slots of the highlighted category, and a summary of the categories that have at least
 * one filled slot. initData copies the saved labels from the application's current contact, adds
 * any missing default categories and pads the slots, then the three refresh methods rebuild every
 * view from allLabels, selectedLabels and selectedFather. Editing a slot or deleting one from the
 * summary changes those lists and redraws. Saving sends selectedLabels to the server as a
 * JSON-style string, or, when nothing is selected, updates the contact only on the device.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import compat.ColorUtil;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.ReboundHScrollView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Every view is rebuilt from scratch on each refresh, so the lists below are the only state that
 * matters; the views keep no label data of their own.
 */
public class GroupPersonLabelAct extends BaseActivity {
    private Topbar topbar;
    private LinearLayout fatherLabelLayout;
    private LinearLayout sonLabelLayout;
    private LinearLayout labelLayout;
    private LinearLayout labelContainer;
    private ReboundHScrollView horizontalScrollView;
    private List<PersonLabel> allLabels = new ArrayList<>();   //所有父级标签（含子标签）
    /**
     * Holds the same PersonLabel objects as allLabels (added in initData or when a slot is first
     * filled), so a son-list change made through one list shows up in the other.
     */
    private List<PersonLabel> selectedLabels = new ArrayList<>(); //选中的有子标签列表
    private List<PersonLabel> contactLabels = new ArrayList<>(); //当前用户已保存标签的副本
    /**
     * Index into allLabels of the highlighted category. It is restored from preferences per user
     * and stored again only in saveLabels, so it must stay within allLabels or refreshSonLabels
     * fails on get.
     */
    private int selectedFather = 0;
    /**
     * Set by any slot edit or deletion; it decides whether leaving the screen asks to save.
     */
    private boolean edited = false;

    @Override
    protected void bindViews(View convertView) {
        // Views must be looked up before initData, because initData ends by calling the refresh
        // methods that fill them.
        initViews();
        initData();
    }

    private void initData() {
        topbar.setTitle("个人分类、标签");
        topbar.setMenuVisible(true, false, true);
        topbar.setMenuText("", "", "保存");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                saveLabels();
            }
            @Override
            public void onLeftClick(View v) {
                confirmExit();
            }
            @Override
            public void onCenterClick(View v) {

            }
        });
        // Each saved label is cloned into a new PersonLabel so that edits stay local until a save.
        // A label that throws is printed and skipped, and the others are still copied. The rename
        // below changes the shared contact itself, not the copy.
        for (int i = 0; i < GroupApplication.getInstance2().getContact2().getLabelList().size(); i++) {
            try {
                if (GroupApplication.getInstance2().getContact2().getLabelList().get(i).getName().contains("网红")) {
                    GroupApplication.getInstance2().getContact2().getLabelList().get(i).setName("达人");
                }
                PersonLabel label = new PersonLabel();
                label.clone(GroupApplication.getInstance2().getContact2().getLabelList().get(i));
                contactLabels.add(label);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        allLabels.addAll(contactLabels);
        if (allLabels == null) {
            allLabels = new ArrayList<>();
        }
        List<QuanType> quanTypeCache = new ArrayList<>();
        quanTypeCache = BaseApplication.getInstance().getQuanTypeCache();

        // With no saved labels, the categories come from the application's type cache when it has
        // entries, otherwise from the fixed list of six. Each category starts with three
        // placeholder slots and none is selected.
        if (allLabels.size() == 0) {
            if (quanTypeCache == null || quanTypeCache.size() == 0) {
                for (int i = 0; i < 6; i++) {
                    PersonLabel ll = new PersonLabel();
                    switch (i + 1) {
                        case 1:
                            ll.setType("1");
                            ll.setName("行业");
                            break;
                        case 2:
                            ll.setType("2");
                            ll.setName("兴趣");
                            break;
                        case 3:
                            ll.setType("3");
                            ll.setName("游戏");
                            break;
                        case 4:
                            ll.setType("4");
                            ll.setName("达人");
                            break;
                        case 5:
                            ll.setType("5");
                            ll.setName("学术");
                            break;
                        case 6:
                            ll.setType("6");
                            ll.setName("教育");
                            break;
                        default:
                            break;
                    }
                    ArrayList<String> str = new ArrayList<>();
                    for (int j = 0; j < 3; j++) {
                        str.add("点击输入");
                    }
                    ll.setSonLabelList(str);
                    allLabels.add(ll);
                }
            } else {
                for (int i = 0; i < quanTypeCache.size(); i++) {
                    PersonLabel ll = new PersonLabel();
                    ll.setType("" + quanTypeCache.get(i).getType());
                    ll.setName(quanTypeCache.get(i).getName());
                    ArrayList<String> str = new ArrayList<>();
                    for (int j = 0; j < 3; j++) {
                        str.add("点击输入");
                    }
                    ll.setSonLabelList(str);
                    allLabels.add(ll);
                }
            }

        } else {
            // With saved labels, every saved label counts as selected, and one flag per built-in
            // type 1 to 6 records whether that type exists already.
            boolean isAddXy = false;
            boolean isAddXq = false;
            boolean isAddYx = false;
            boolean isAddDr = false;
            boolean isAddXs = false;
            boolean isAddJy = false;
            for (int i = 0; i < allLabels.size(); i++) {
                PersonLabel l = allLabels.get(i);
                selectedLabels.add(l);
                // Integer.valueOf throws NumberFormatException if the stored type is not numeric;
                // types outside 1 to 6 set no flag.
                switch (Integer.valueOf(l.getType())) {
                    case 1:
                        isAddXy = true;
                        break;
                    case 2:
                        isAddXq = true;
                        break;
                    case 3:
                        isAddYx = true;
                        break;
                    case 4:
                        isAddDr = true;
                        break;
                    case 5:
                        isAddXs = true;
                        break;
                    case 6:
                        isAddJy = true;
                        break;
                    default:
                        break;
                }
                // Pads the slots up to three with the placeholder; a label with two sub-labels
                // gets one placeholder, and a list of three or more is left unchanged.
                int sonLabelListSize = l.getSonLabelList().size();
                for (int j = 0; j < 3 - sonLabelListSize; j++) {
                    l.getSonLabelList().add("点击输入");
                }
            }
            // Missing built-in types are inserted in ascending order at index type minus one. Each
            // earlier type is already in the list by then, so the index never exceeds the size;
            // the sort below fixes the final order anyway.
            if (!isAddXy) {
                PersonLabel ll = new PersonLabel();
                ll.setType("1");
                ll.setName("行业");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(0, ll);
            }
            if (!isAddXq) {
                PersonLabel ll = new PersonLabel();
                ll.setType("2");
                ll.setName("兴趣");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(1, ll);
            }
            if (!isAddYx) {
                PersonLabel ll = new PersonLabel();
                ll.setType("3");
                ll.setName("游戏");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(2, ll);
            }
            if (!isAddDr) {
                PersonLabel ll = new PersonLabel();
                ll.setType("4");
                ll.setName("达人");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(3, ll);
            }
            if (!isAddXs) {
                PersonLabel ll = new PersonLabel();
                ll.setType("5");
                ll.setName("学术");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(4, ll);
            }
            if (!isAddJy) {
                PersonLabel ll = new PersonLabel();
                ll.setType("6");
                ll.setName("教育");
                for (int j = 0; j < 3; j++) {
                    ll.getSonLabelList().add("点击输入");
                }
                allLabels.add(5, ll);
            }
        }

        labelLayout.removeAllViews();
        // Restores the last highlighted category for this user, defaulting to the first one.
        selectedFather = SharedPrefUtils.getIntPref(self, "fatherLabelArrow", "fatherLabelArrowVisibile" + GroupApplication.getInstance2().getUserId(), 0);
        // 排序
        Collections.sort(allLabels);
        Collections.sort(selectedLabels);

        refreshFatherLabels();
        refreshSonLabels();
        refreshSelectedLabels();
    }

    /**
     * Shared by the back key and the top bar's left button. Without edits it closes at once;
     * otherwise the dialog either closes without saving or runs saveLabels, which closes the
     * screen itself on success.
     */
    private void confirmExit() {
        if (!edited) {
            finish();
        } else {
            EditDialog.DialogBuilder b = new EditDialog.DialogBuilder(self);
            b.
                    setMessage("将此次编辑内容保存？").
                    setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View which) {
                    dialog.dismiss();
                    saveLabels();
                }
            }).create().show();
        }
    }

    /**
     * 刷新父级标签
     */
    private void refreshFatherLabels() {
        fatherLabelLayout.removeAllViews();
        // Five tiles share the screen width minus a fixed 110 dp. For example, a 1080 px screen
        // where 110 dp converts to 330 px gives 750 px, so each tile is 150 px wide.
        int width = ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 110);
        int f = width / 5;
        for (int i = 0; i < allLabels.size(); i++) {
            View ll = View.inflate(self, R.layout.item_person_label_father, null);
            LinearLayout llLabel = (LinearLayout) ll.findViewById(R.id.ll_ll);
            final TextView tvLabel = (TextView) ll.findViewById(R.id.tv_label);
            final ImageView ivArrow = (ImageView) ll.findViewById(R.id.iv_arrow);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(f, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 dp gap is added after every tile except the last, so the row ends flush.
            if (i < allLabels.size() - 1) {
                param.rightMargin = ScreenUtil.dp2px(self, 10);
            } else {
                param.rightMargin = 0;
            }
            llLabel.setLayoutParams(param);
            tvLabel.setText(allLabels.get(i).getName());
            // Only the highlighted category shows its arrow and the selected text state.
            if (i == selectedFather) {
                ivArrow.setVisibility(View.VISIBLE);
                tvLabel.setSelected(true);
            } else {
                ivArrow.setVisibility(View.GONE);
                tvLabel.setSelected(false);
            }
            final int finalI = i;
            llLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a tile only changes the highlight and the visible slots; it does
                    // not mark the screen as edited.
                    selectedFather = finalI;
                    refreshFatherLabels();
                    refreshSonLabels();
                    // The scroll view is moved only for the first and the sixth tile; other
                    // indices keep the current scroll position.
                    if (finalI == 0) {
                        horizontalScrollView.scrollTo(0, 0);
                    } else if (finalI == 5) {
                        horizontalScrollView.scrollTo(50, 0);
                    }

                }
            });
            fatherLabelLayout.addView(ll);
        }
    }

    /**
     * 刷新选中的标签（带子标签）
     */
    private void refreshSelectedLabels() {
        // Categories are listed in the same order as selectedLabels, and the whole summary is
        // hidden when that list is empty.
        labelLayout.removeAllViews();
        if (selectedLabels.size() != 0) {
            labelContainer.setVisibility(View.VISIBLE);
        } else {
            labelContainer.setVisibility(View.GONE);
        }
        for (int i = 0; i < selectedLabels.size(); i++) {
            final PersonLabel label = selectedLabels.get(i);
            View ll = View.inflate(self, R.layout.item_person_label, null);
            TextView tvLabelName = (TextView) ll.findViewById(R.id.tv_label_name);
            LinearLayout llSonLabels = (LinearLayout) ll.findViewById(R.id.ll_ll_label);
            tvLabelName.setText(label.getName());
            llSonLabels.removeAllViews();
            final ArrayList<String> sonLabels = label.getSonLabelList();
            for (int j = 0; j < sonLabels.size(); j++) {
                final String f = sonLabels.get(j);
                View ll1 = View.inflate(self, R.layout.item_item_person_label, null);
                // Placeholder slots are left out of the summary, so a category shows only its
                // filled sub-labels.
                if (!f.equals("点击输入")) {
                    final TextView tvContent = (TextView) ll1.findViewById(R.id.tv_content);
                    final ImageView ivDel = (ImageView) ll1.findViewById(R.id.iv_del);
                    TextView tvPlus = (TextView) ll1.findViewById(R.id.tv_plus);
                    // The plus sign is shown after the first or second filled item when the next
                    // slot or the last slot is filled. With slots "a", placeholder, "c", item "a"
                    // gets a plus (the last slot is filled) and "c" gets none (it is third).
                    if (j <= 1 && (!sonLabels.get(j + 1).equals("点击输入") || !sonLabels.get(sonLabels.size() - 1).equals("点击输入"))) {
                        tvPlus.setVisibility(View.VISIBLE);
                        tvPlus.setText("+");
                    }
                    tvContent.setText(f);
                    final int finalJ = j;
                    final int finalI = i;
                    ivDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edited = true;
                            // Deleting puts the placeholder back in that slot instead of removing
                            // it, so the slot count stays the same.
                            sonLabels.set(finalJ, "点击输入");
                            // Writes the list back at index type minus one, which relies on
                            // allLabels holding types 1 to N in order after sorting.
                            int position = Integer.valueOf(label.getType()) - 1;
                            allLabels.get(position).setSonLabelList(sonLabels);
                            boolean hasSonLabel = false;
                            for (int i = 0; i < sonLabels.size(); i++) {
                                if (!sonLabels.get(i).equals("点击输入")) {
                                    hasSonLabel = true;
                                }
                            }
                            // Once the category has no filled slot left, its entry is removed by
                            // its position in the summary, and both views are redrawn from the
                            // changed lists.
                            if (!hasSonLabel) {
                                selectedLabels.remove(finalI);
                            }
                            refreshSelectedLabels();
                            refreshSonLabels();
                        }
                    });
                    llSonLabels.addView(ll1);
                }

            }
            labelLayout.addView(ll);
        }
    }

    /**
     * 刷新子标签
     */
    private void refreshSonLabels() {
        sonLabelLayout.removeAllViews();
        // Shows the slots of the highlighted category. Filled slots and placeholders use different
        // text colours, and tapping any slot opens the edit dialog for that index.
        final List<String> sonLabels = allLabels.get(selectedFather).getSonLabelList();
        for (int i = 0; i < sonLabels.size(); i++) {
            View ll = View.inflate(self, R.layout.item_person_label_father, null);
            LinearLayout llLabel = (LinearLayout) ll.findViewById(R.id.ll_ll);
            final TextView tvLabel = (TextView) ll.findViewById(R.id.tv_label);
            final ImageView ivArrow = (ImageView) ll.findViewById(R.id.iv_arrow);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.rightMargin = ScreenUtil.dp2px(self, 10);
            llLabel.setLayoutParams(param);
            tvLabel.setText(sonLabels.get(i));
            ivArrow.setVisibility(View.GONE);
            tvLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cus_white_corners_bg_15dp));
            if (!tvLabel.getText().equals("点击输入"))
                tvLabel.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_6a70f8));
            else
                tvLabel.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_999999));
            final int finalI = i;
            llLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditLabelDialog(finalI);
                }
            });
            sonLabelLayout.addView(ll);
        }

    }

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        fatherLabelLayout = (LinearLayout) findView(R.id.ll_father_label);
        sonLabelLayout = (LinearLayout) findView(R.id.ll_son_label);
        labelLayout = (LinearLayout) findView(R.id.ll_label);
        labelContainer = (LinearLayout) findView(R.id.ll_tag_layout);
        horizontalScrollView = (ReboundHScrollView) findView(R.id.horizontal_scrollview);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_person_label;
    }

    /**
     * Builds one "type":"words" pair for each selected category with at least one filled slot,
     * joining the filled slots with spaces. For example, type 1 with slots "a", placeholder, "b"
     * gives {"1":"a b"}. If every slot is a placeholder, the result is {}.
     */
    private void saveLabels() {
        if (selectedLabels.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedLabels.size(); i++) {
                PersonLabel label = selectedLabels.get(i);
                String sonLabel = "";
                for (int j = 0; j < label.getSonLabelList().size(); j++) {
                    if (!label.getSonLabelList().get(j).equals("点击输入")) {
                        sonLabel = sonLabel + label.getSonLabelList().get(j) + " ";
                    }
                }
                sonLabel = sonLabel.trim();
                if (StringUtil.isNotEmpty(sonLabel)) {
                    sb.append("\"" + label.getType() + "\":\"" + sonLabel + "\",");
                }
            }
            String s = sb.toString();
            // Cuts off the trailing comma left by the last appended pair.
            if (!s.equals("")) {
                submitLabels("{" + s.substring(0, s.length() - 1) + "}");
            } else
                submitLabels("{}");
        } else {//保存空标签
            // With nothing selected, the server is not called: the empty list is stored on the
            // contact, the contact update starts asynchronously and the screen closes.
            CloudContact cloudContact2 = GroupApplication.getInstance2().getContact2();
            cloudContact2.setLabelList(selectedLabels);
            BaseApplication.getInstance().updateContactAsync(cloudContact2);
            finish();
        }
        // The highlighted category is stored even if the server request then fails, so reopening
        // the screen starts on the same tile.
        SharedPrefUtils.putIntPref(self, "fatherLabelArrow", "fatherLabelArrowVisibile" + GroupApplication.getInstance2().getUserId(), selectedFather);
    }

    /**
     * Sends the label string and shows a waiting indicator until the callback runs.
     */
    private void submitLabels(String label) {
        showWaiting();
        AldeRioApi.updatePersonLabel(label, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String msg) {
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject data) {
                dismissTipDelayed();
                CloudContact cloudContact2 = GroupApplication.getInstance2().getContact2();
                cloudContact2.setLabelList(selectedLabels);
                BaseApplication.getInstance().updateContactAsync(cloudContact2);
                GroupPersonLabelAct.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same save prompt as the top bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 显示编辑标签对话框
     */
    private void showEditLabelDialog(final int index) {
        EditDialog.DialogBuilder b = new EditDialog.DialogBuilder(self);
        b.setEditable(true);
        // The dialog limits input to six characters, which matches the hint text set below.
        b.setMaxLength(6);
        b.setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View which) {
                // The screen is marked as edited even when the user saves an empty name, which
                // changes nothing else.
                edited = true;
                String name = ((EditDialog) dialog).getEditText().getText().toString();
                // An empty name leaves the slot as it was. A non-empty name replaces the slot at
                // index in the highlighted category.
                if (StringUtil.isNotEmpty(name)) {
                    PersonLabel currentLabel = allLabels.get(selectedFather);
                    currentLabel.getSonLabelList().set(index, name);
                    boolean isAdd = false;

                    // Finds the summary entry by category name. If it exists, it gets this
                    // category's son list; if not, the category object itself is added, so both
                    // lists then share it.
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if (currentLabel.getName().equals(selectedLabels.get(i).getName())) {
                            isAdd = true;
                            selectedLabels.get(i).setSonLabelList(currentLabel.getSonLabelList());
                            break;
                        }
                    }
                    if (!isAdd) {
                        selectedLabels.add(currentLabel);
                    }
                    // The list is sorted again because a newly added category is placed at the
                    // end.
                    Collections.sort(selectedLabels);
                    refreshSonLabels();
                    refreshSelectedLabels();
                }
                // The keyboard is hidden whether or not a name was entered.
                KeyboardUtil.hideKeyboard(self, labelLayout);

            }
        });
        b.setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View which) {
                dialog.dismiss();
            }
        });
        b.setMessage("输入标签");
        EditDialog dialog = b.create();
        dialog.getEditText().setHint("标签字数控制在6个字内");
        dialog.show();
    }
}
