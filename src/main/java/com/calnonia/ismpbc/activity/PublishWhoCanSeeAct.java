/*
 * Lets the user choose who can see a post: one of three privacy rows, a partly-visible list, or a
 * do-not-show list. Both lists are filled by a member picker started for result. Starting values
 * for privacy and both lists come from the intent bundle, and the 完成 button returns them as the
 * privacy, whiteList and blackList extras. Choosing a privacy row clears both lists, while opening
 * a list picker clears only that list. A returned list sets privacy to 2 for the partly-visible
 * list or 1 for the other. The two update methods redraw each list as up to three avatars,
 * shortened names and a counted title.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

public class PublishWhoCanSeeAct extends BaseActivity implements View.OnClickListener {

    /**
     * Returned under the whiteList key; replaced wholesale by the picker result for request 1001.
     */
    private ArrayList<CloudContact> partlyVisibleContacts = new ArrayList<>();//部分可见
    /**
     * Returned under the blackList key; replaced wholesale by the picker result for request 1002.
     */
    private ArrayList<CloudContact> donotWhoSeeContacts = new ArrayList<>();//不给谁看

    private TextView partlyVisibleName, donotWhoSeeName, partlyVisibleTitle, donotWhoSeeTitle;
    private CircularImage partlyVisibleLogo1, partlyVisibleLogo2, partlyVisibleLogo3;
    private CircularImage partlyVisibleLogo1Bg, partlyVisibleLogo2Bg, partlyVisibleLogo3Bg;
    private CircularImage donotWhoSeeLogo1, donotWhoSeeLogo2, donotWhoSeeLogo3;
    private CircularImage donotWhoSeeLogo1Bg, donotWhoSeeLogo2Bg, donotWhoSeeLogo3Bg;
    private ImageView donotWhoSeeArrow, partlyVisibleArrow;

    private ImageView privacyOpenIcon, privacyPrivateIcon, privacyDuIcon;
    /**
     * Privacy mode returned to the caller: onClick sets 1, 2 or 3 from the open, private and du
     * rows, and each list result also overwrites it.
     */
    private int privacy = 1;


    /**
     * 重置所有
     */
    private void resetAll() {
        // Used by every privacy row, so choosing a row discards any members picked for either
        // list.
        resetPartlyVisible();
        resetDoNotWhoSee();
    }

    /**
     * 重置部分可见
     */

    private void resetPartlyVisible() {
        partlyVisibleContacts.clear();
        partlyVisibleName.setText("");
        // showNames swaps this arrow for a check icon, so resetting puts the plain arrow back.
        this.partlyVisibleArrow.setImageResource(R.drawable.bg_right_arrow);
        updatePartlyVisibleView();
    }

    /**
     * 重置不给谁看
     */
    private void resetDoNotWhoSee() {
        donotWhoSeeContacts.clear();
        this.donotWhoSeeName.setText("");
        donotWhoSeeArrow.setImageResource(R.drawable.bg_right_arrow);
        updateDoNotWhoSeeView();
    }


    /**
     * 0：只显示第一个人的名字  1：显示前两个人的名字  2：显示前3个人的名字
     */
    public static void showNames(TextView tv, ArrayList<CloudContact> contacts, int type, ImageView iv) {
        // type is the index of the last name shown and also sets the length limit per name: 8
        // characters for one name, 4 for two and 3 for three, with '...' marking a cut. Names
        // before the last get a '、' separator. Example for type 1 with 'Alexander' and 'Bo':
        // 'Alex...、' then 'Bo', giving 'Alex...、Bo'.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < contacts.size(); i++) {
            String name = contacts.get(i).getName();
            // A type other than 0, 1 or 2 skips every branch, so names are appended whole and
            // without separators up to index type.
            if (type == 0) {
                if (name.length() > 8) {
                    name = name.substring(0, 8) + "...";
                }
            } else if (type == 1) {
                if (name.length() > 4) {
                    name = name.substring(0, 4) + (i == type ? "..." : "...、");
                } else {
                    name = name + (i == type ? "" : "、");
                }
            } else if (type == 2) {
                if (name.length() > 3) {
                    name = name.substring(0, 3) + (i == type ? "..." : "...、");
                } else {
                    name = name + (i == type ? "" : "、");
                }
            }
            sb.append(name);
            // The loop stops after index type. With fewer contacts than type + 1 it ends earlier,
            // and the last name keeps its separator; the callers here always pass a type below the
            // list size.
            if (i == type) {
                break;
            }
        }
        tv.setText(sb.toString());

        // iv may be null; when given, it gets the check icon marking the row as filled.
        if (iv != null) {
            iv.setImageResource(R.drawable.icon_duihao);
        }
    }

    /**
     * Binds the do-not-show row and routes its clicks to onClick; resetDoNotWhoSee and
     * updateDoNotWhoSeeView dereference the fields set here.
     */
    private void initDoNotWhoSeeViews(View root) {
        root.findViewById(R.id.rl_donotWhoSee).setOnClickListener(this);
        donotWhoSeeName = (TextView) root.findViewById(R.id.donotWhoSee_name);
        donotWhoSeeArrow = (ImageView) root.findViewById(R.id.donotWhoSee_tail_right_img);
        donotWhoSeeLogo1 = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_1);
        donotWhoSeeLogo2 = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_2);
        donotWhoSeeLogo3 = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_3);
        donotWhoSeeLogo1Bg = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_1_bg);
        donotWhoSeeLogo2Bg = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_2_bg);
        donotWhoSeeLogo3Bg = (CircularImage) root.findViewById(R.id.donotWhoSee_logo_3_bg);
        donotWhoSeeTitle = (TextView) root.findViewById(R.id.donotWhoSee_title);
    }

    /**
     * Binds the partly-visible row and routes its clicks to onClick; resetPartlyVisible and
     * updatePartlyVisibleView dereference the fields set here.
     */
    private void initPartlyVisibleViews(View root) {
        root.findViewById(R.id.rl_partlyVisible).setOnClickListener(this);

        partlyVisibleName = (TextView) root.findViewById(R.id.partlyVisible_name);
        partlyVisibleArrow = (ImageView) root.findViewById(R.id.partlyVisible_tail_right_img);

        partlyVisibleLogo1 = (CircularImage) root.findViewById(R.id.partlyVisible_logo_1);
        partlyVisibleLogo2 = (CircularImage) root.findViewById(R.id.partlyVisible_logo_2);
        partlyVisibleLogo3 = (CircularImage) root.findViewById(R.id.partlyVisible_logo_3);

        partlyVisibleLogo1Bg = (CircularImage) root.findViewById(R.id.partlyVisible_logo_1_bg);
        partlyVisibleLogo2Bg = (CircularImage) root.findViewById(R.id.partlyVisible_logo_2_bg);
        partlyVisibleLogo3Bg = (CircularImage) root.findViewById(R.id.partlyVisible_logo_3_bg);
        partlyVisibleTitle = (TextView) root.findViewById(R.id.partlyVisible_title);
    }

    /**
     * All three privacy rows route to onClick. The icons are their check marks, and onClick and
     * bindViews hide all of them before showing at most one.
     */
    private void initPrivacyViews(View root) {
        root.findViewById(R.id.rl_privacy_open).setOnClickListener(this);
        root.findViewById(R.id.rl_privacy_private).setOnClickListener(this);
        root.findViewById(R.id.rl_privacy_du).setOnClickListener(this);

        privacyOpenIcon = (ImageView) root.findViewById(R.id.img_privacy_open);
        privacyPrivateIcon = (ImageView) root.findViewById(R.id.img_privacy_private);
        privacyDuIcon = (ImageView) root.findViewById(R.id.img_privacy_du);
    }


    /**
     * Fills the right button area with a custom 52 by 25 dp 完成 label with 13 dip text and a 15 dp
     * right margin, then wires the topbar clicks.
     */
    private void setupTopbar(View root) {
        Topbar topbar = root.findViewById(R.id.topbar);
        topbar.showButtons(true,false,false);
        topbar.setButtonText("完成",Topbar.POSITION_RIGHT);
        RelativeLayout rightLayout2 = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        // The default right-button views are removed so only the custom label shows.
        rightLayout2.removeAllViews();
        RelativeLayout.LayoutParams boardLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView completeButton = new TextView(this);
        completeButton.setText("完成");
        completeButton.setTextColor(this.self.getResources().getColor(R.color.white));
        completeButton.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        completeButton.setGravity(Gravity.CENTER);
        completeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        completeButton.setHeight(ScreenUtil.dp2px(this, 25));
        completeButton.setWidth(ScreenUtil.dp2px(this, 52));
        boardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        boardLp.setMargins(0, 0, ScreenUtil.dp2px(this, 15), 0);
        completeButton.setLayoutParams(boardLp);
        rightLayout2.addView(completeButton);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {//【完成】
                //隐私权限设置
                Intent data = new Intent();
                // Returns the current state as it stands: either list may be empty, and privacy
                // holds whatever the last row or list result set.
                data.putExtra("privacy", privacy);
                data.putExtra("whiteList", partlyVisibleContacts);
                data.putExtra("blackList", donotWhoSeeContacts);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onLeftClick(View v) {
                // Leaving by the left button sets no result, so the caller receives a cancel.
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

        });
    }

    /**
     * Clears every privacy check mark; callers show one afterwards when a row applies.
     */
    private void hidePrivacyChecks() {
        privacyOpenIcon.setVisibility(View.GONE);
        privacyPrivateIcon.setVisibility(View.GONE);
        privacyDuIcon.setVisibility(View.GONE);
    }


    /**
     * 更新不给谁看控件
     */
    private void updateDoNotWhoSeeView() {
        // All six avatar views are hidden first, so a shorter list leaves no stale avatars. Each
        // size threshold then shows one more avatar and recomputes the names with a larger type,
        // and the last call wins. Example: five contacts give three avatars, three names and the
        // title 不给谁看(5).
        donotWhoSeeLogo1.setVisibility(View.GONE);
        donotWhoSeeLogo2.setVisibility(View.GONE);
        donotWhoSeeLogo3.setVisibility(View.GONE);
        donotWhoSeeLogo1Bg.setVisibility(View.GONE);
        donotWhoSeeLogo2Bg.setVisibility(View.GONE);
        donotWhoSeeLogo3Bg.setVisibility(View.GONE);
        if (donotWhoSeeContacts.size() > 0) {
            showNames(donotWhoSeeName, donotWhoSeeContacts, 0, donotWhoSeeArrow);
            donotWhoSeeLogo1Bg.setVisibility(View.VISIBLE);
            donotWhoSeeLogo1.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, donotWhoSeeLogo1, ImageUrlUtil.getImageUrl(donotWhoSeeContacts.get(0).getLogo()));
        }
        if (donotWhoSeeContacts.size() > 1) {
            showNames(donotWhoSeeName, donotWhoSeeContacts, 1, donotWhoSeeArrow);
            donotWhoSeeLogo2Bg.setVisibility(View.VISIBLE);
            donotWhoSeeLogo2.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, donotWhoSeeLogo2, ImageUrlUtil.getImageUrl(donotWhoSeeContacts.get(1).getLogo()));
        }
        if (donotWhoSeeContacts.size() > 2) {
            PublishWhoCanSeeAct.showNames(donotWhoSeeName, donotWhoSeeContacts, 2, donotWhoSeeArrow);
            donotWhoSeeLogo3Bg.setVisibility(View.VISIBLE);
            donotWhoSeeLogo3.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, donotWhoSeeLogo3, ImageUrlUtil.getImageUrl(donotWhoSeeContacts.get(2).getLogo()));
        }

        if (donotWhoSeeContacts == null || donotWhoSeeContacts.isEmpty()) {
            donotWhoSeeTitle.setText("不给谁看");
        } else {
            donotWhoSeeTitle.setText(String.format("不给谁看(%d)", donotWhoSeeContacts.size()));
        }
    }

    /**
     * 部分可见 显示
     */
    private void updatePartlyVisibleView() {
        // Same scheme as the do-not-show row: hide everything, reveal up to three avatars with
        // names, and title 部分可见(n) when the list is non-empty.
        partlyVisibleLogo1.setVisibility(View.GONE);
        partlyVisibleLogo2.setVisibility(View.GONE);
        partlyVisibleLogo3.setVisibility(View.GONE);
        partlyVisibleLogo1Bg.setVisibility(View.GONE);
        partlyVisibleLogo2Bg.setVisibility(View.GONE);
        partlyVisibleLogo3Bg.setVisibility(View.GONE);
        if (partlyVisibleContacts.size() > 0) {
            PublishWhoCanSeeAct.showNames(partlyVisibleName, partlyVisibleContacts, 0, partlyVisibleArrow);
            partlyVisibleLogo1Bg.setVisibility(View.VISIBLE);
            partlyVisibleLogo1.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, partlyVisibleLogo1, ImageUrlUtil.getImageUrl(partlyVisibleContacts.get(0).getLogo()));
        }
        if (partlyVisibleContacts.size() > 1) {
            PublishWhoCanSeeAct.showNames(partlyVisibleName, partlyVisibleContacts, 1, partlyVisibleArrow);
            partlyVisibleLogo2Bg.setVisibility(View.VISIBLE);
            partlyVisibleLogo2.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, partlyVisibleLogo2, ImageUrlUtil.getImageUrl(partlyVisibleContacts.get(1).getLogo()));
        }
        if (partlyVisibleContacts.size() > 2) {
            PublishWhoCanSeeAct.showNames(partlyVisibleName, partlyVisibleContacts, 2, partlyVisibleArrow);
            partlyVisibleLogo3Bg.setVisibility(View.VISIBLE);
            partlyVisibleLogo3.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(self, partlyVisibleLogo3, ImageUrlUtil.getImageUrl(partlyVisibleContacts.get(2).getLogo()));
        }

        if (partlyVisibleContacts == null || partlyVisibleContacts.isEmpty()) {
            partlyVisibleTitle.setText("部分可见");
        } else {
            partlyVisibleTitle.setText(String.format("部分可见(%d)", partlyVisibleContacts.size()));
        }
    }


    @Override
    protected void bindViews(View thisView) {
        // The views are bound first because hidePrivacyChecks and both update methods dereference
        // them.
        setupTopbar(thisView);

        initPrivacyViews(thisView);

        initPartlyVisibleViews(thisView);

        initDoNotWhoSeeViews(thisView);

        hidePrivacyChecks();


        // A privacy check is drawn only when both lists are empty; with members in either list, no
        // row is marked.
        if (partlyVisibleContacts.isEmpty() && donotWhoSeeContacts.isEmpty()) {
            // Values 1, 2 and 3 map to the open, private and du rows. Any other value, such as the
            // 0 that Bundle.getInt gives for a missing key, marks none.
            if (privacy == 1) {
                privacyOpenIcon.setVisibility(View.VISIBLE);
            } else if (privacy == 2) {
                privacyPrivateIcon.setVisibility(View.VISIBLE);
            } else if (privacy == 3) {
                privacyDuIcon.setVisibility(View.VISIBLE);
            }
        }


        //初始化【部分可见的人】
        updatePartlyVisibleView();

        // 不给谁看
        updateDoNotWhoSeeView();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_who_can_see;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // These values replace the field defaults; bindViews draws whatever the fields hold when
        // it runs.
        if (bundle != null) {
            partlyVisibleContacts = (ArrayList<CloudContact>) bundle.getSerializable("whiteList");
            donotWhoSeeContacts = (ArrayList<CloudContact>) bundle.getSerializable("blackList");
            privacy = bundle.getInt("privacy");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, the list that onClick reset stays empty and privacy is unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 1001 is the partly-visible picker and 1002 the do-not-show picker, matching the request
        // codes in onClick.
        if (requestCode == 1001) {
            partlyVisibleContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            // A partly-visible result forces privacy 2 without redrawing the privacy check marks.
            privacy = 2;
            updatePartlyVisibleView();
        } else if (requestCode == 1002) {
            donotWhoSeeContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            // A do-not-show result forces privacy 1; the partly-visible list is left as it was.
            privacy = 1;
            updateDoNotWhoSeeView();
        }
    }


    @Override
    public void onClick(View view) {
        // One picker intent serves both list rows; only the request code differs.
        Intent data = new Intent(self, OrganizeSelectUserSubscribe.class);
        data.putExtra("INTENT_TOPBAR_TITLE", "添加成员");
        // Check marks are cleared on every click, including the list rows, so opening a picker
        // leaves no privacy row marked.
        hidePrivacyChecks();
        switch (view.getId()) {
            case R.id.rl_privacy_open:
                // Each privacy row discards both lists and draws only its own check.
                resetAll();
                privacyOpenIcon.setVisibility(View.VISIBLE);
                privacy = 1;
                break;
            case R.id.rl_privacy_private:
                resetAll();
                privacyPrivateIcon.setVisibility(View.VISIBLE);
                privacy = 2;
                break;
            case R.id.rl_privacy_du:
                resetAll();
                privacyDuIcon.setVisibility(View.VISIBLE);
                privacy = 3;
                break;
            case R.id.rl_partlyVisible://部分可见
                // Only this list is emptied before the picker opens; the other list and privacy
                // are kept until a result arrives.
                resetPartlyVisible();
                ActivityNavigator.startActivityForResult(self, data, 1001);
                break;
            case R.id.rl_donotWhoSee://不给谁看
                resetDoNotWhoSee();
                ActivityNavigator.startActivityForResult(self, data, 1002);
                break;
        }
    }
}
