/*
 * Lets the user pick how a calendar entry repeats and returns the choice to the caller. bindViews
 * reads the numeric "rrule" extra before calling setupViews, which wires five rows and shows the
 * check icon for that rule. onClick marks the tapped row, puts a text label under
 * "repetitleContent" and finishes with the value of requestCode as the result code. The caller
 * therefore gets back a label rather than the numeric rule it passed in. Back finishes without
 * setting a result.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class RepetitleActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView repeatImage1, repeatImage2, repeatImage3,
            repeatImage4, repeatImage5;
    private Intent resultIntent;
    /**
     * Passed to setResult for every choice, so callers match the result code against this value.
     */
    public static int requestCode = 309;
    /**
     * Holds the incoming numeric rule. It only decides which icon starts visible and is never
     * returned.
     */
    private int repeatRule;

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findViewById(R.id.act_repetitle_topbar);
        // Must be read before setupViews runs, because setupViews uses it to pick the initial
        // icon. A missing extra gives 0, which checks the first row.
        repeatRule = getIntent().getIntExtra("rrule", 0);
        topbar.setTitleAndButtonsVisible("重复", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        setupViews();
    }

    /**
     * Needs setupViews to have assigned the icon fields first. It hides every icon so the caller
     * can then show exactly one.
     */
    public void hideAllIcons() {
        repeatImage1.setVisibility(View.GONE);
        repeatImage2.setVisibility(View.GONE);
        repeatImage3.setVisibility(View.GONE);
        repeatImage4.setVisibility(View.GONE);
        repeatImage5.setVisibility(View.GONE);
    }

    public void setupViews() {
        LinearLayout RepeatitleLL1 = findViewById(R.id.act_repetitle_ll1);
        LinearLayout RepeatitleLL2 = findViewById(R.id.act_repetitle_ll2);
        LinearLayout RepeatitleLL3 = findViewById(R.id.act_repetitle_ll3);
        LinearLayout RepeatitleLL4 = findViewById(R.id.act_repetitle_ll4);
        LinearLayout RepeatitleLL5 = findViewById(R.id.act_repetitle_ll5);
        repeatImage1 = findViewById(R.id.act_repetitle_img1);
        repeatImage2 = findViewById(R.id.act_repetitle_img2);
        repeatImage3 = findViewById(R.id.act_repetitle_img3);
        repeatImage4 = findViewById(R.id.act_repetitle_img4);
        repeatImage5 = findViewById(R.id.act_repetitle_img5);
        // All five rows are clickable whatever the incoming rule is.
        RepeatitleLL1.setOnClickListener(this);
        RepeatitleLL2.setOnClickListener(this);
        RepeatitleLL3.setOnClickListener(this);
        RepeatitleLL4.setOnClickListener(this);
        RepeatitleLL5.setOnClickListener(this);
        hideAllIcons();
        // Only 0, 1, 5, 6 and 7 are mapped; any other value, such as 2, leaves every icon hidden.
        if (repeatRule == 0) {
            repeatImage1.setVisibility(View.VISIBLE);
        } else if (repeatRule == 1) {
            repeatImage2.setVisibility(View.VISIBLE);
        } else if (repeatRule == 5) {
            repeatImage3.setVisibility(View.VISIBLE);
        } else if (repeatRule == 6) {
            repeatImage4.setVisibility(View.VISIBLE);
        } else if (repeatRule == 7) {
            repeatImage5.setVisibility(View.VISIBLE);
        }
    }

    // 重复规则(0:不重复 1:每天 5:每周
    // 6:每月 7:每年
    @Override
    public void onClick(View v) {
        // Rows map to labels in order: 永不, 每天, 每周, 每月 and 每年. This matches the rule order 0, 1, 5,
        // 6, 7 used in setupViews. The text, not the number, is what the caller receives.
        switch (v.getId()) {
            case R.id.act_repetitle_ll1:
                hideAllIcons();
                repeatImage1.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RepetitleActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("repetitleContent", "永不");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_repetitle_ll2:
                hideAllIcons();
                repeatImage2.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RepetitleActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("repetitleContent", "每天");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_repetitle_ll3:
                hideAllIcons();
                repeatImage3.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RepetitleActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("repetitleContent", "每周");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_repetitle_ll4:
                hideAllIcons();
                repeatImage4.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RepetitleActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("repetitleContent", "每月");
                setResult(requestCode, resultIntent);
                finish();
                break;
            case R.id.act_repetitle_ll5:
                hideAllIcons();
                repeatImage5.setVisibility(View.VISIBLE);
                resultIntent = new Intent(RepetitleActivity.this,
                        CreateCalendarActivity.class);
                resultIntent.putExtra("repetitleContent", "每年");
                setResult(requestCode, resultIntent);
                finish();
                break;
        }
    }

    /**
     * The layout must contain the topbar, row and icon ids looked up in bindViews and setupViews.
     */
    @Override
    protected int getLayoutId2() {
        return R.layout.activity_repetitle;
    }
}
