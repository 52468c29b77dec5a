/*
 * Shows three groups of voice command keywords, each in its own CustomLabelLayout. All three
 * layouts get identical sizing, colors, drawables, spacing and text size, and each is filled with
 * three fixed keywords. The only live control is the top bar's back button, which finishes the
 * activity; the right and title clicks do nothing.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

public class VoiceCommandSetAct extends BaseActivity {
    private Topbar topbar;
    private CustomLabelLayout chatLabel, recordLabel, agendaLabel;


    /**
     * Wires the top bar: back closes the screen, and the right and title handlers are left empty.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("指令集");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

        });
    }

    @Override
    protected void bindViews(View view) {
        // The top bar is set up before the label views are looked up and styled.
        this.initTopbar();

        chatLabel = findViewById(R.id.label_chat);
        recordLabel = findViewById(R.id.label_record);
        agendaLabel = findViewById(R.id.label_agenda);

        // 65 dp is converted to pixels for the current screen density via ScreenUtil.
        chatLabel.setStandardWidgetWidth(ScreenUtil.dp2px(self, 65.0F));
        // The same color is passed twice and the same drawable twice, so both variants this method
        // takes look identical.
        chatLabel.setCellStyle(getResources()
                .getColor(R.color.public_txt_color_555555), getResources().getColor(R.color.public_txt_color_555555),
                R.drawable.label_normal, R.drawable.label_normal);
        chatLabel.setCellExtWidthForPoint9Theme(8);
        chatLabel.setSingleCellHorizontalSpacingDp(8);
        chatLabel.setBodyTextSizeSp(13);
        chatLabel.setCellPadding(ScreenUtil.dp2px(self, 4.0F), ScreenUtil.dp2px(self, 4.0F));
        // Each string becomes one cell, in the order given.
        chatLabel.setLabels("找", "查找", "搜索");

        // Styled exactly like chatLabel; only the keywords differ.
        recordLabel.setStandardWidgetWidth(ScreenUtil.dp2px(self, 65.0F));
        recordLabel.setCellStyle(getResources()
                .getColor(R.color.public_txt_color_555555), getResources().getColor(R.color.public_txt_color_555555),
                R.drawable.label_normal, R.drawable.label_normal);
        recordLabel.setCellExtWidthForPoint9Theme(8);
        recordLabel.setSingleCellHorizontalSpacingDp(8);
        recordLabel.setBodyTextSizeSp(13);
        recordLabel.setCellPadding(ScreenUtil.dp2px(self, 4.0F), ScreenUtil.dp2px(self, 4.0F));
        recordLabel.setLabels("记录", "添加记录", "创建记录");

        // Styled exactly like chatLabel; only the keywords differ.
        agendaLabel.setStandardWidgetWidth(ScreenUtil.dp2px(self, 65.0F));
        agendaLabel.setCellStyle(getResources()
                .getColor(R.color.public_txt_color_555555), getResources().getColor(R.color.public_txt_color_555555),
                R.drawable.label_normal, R.drawable.label_normal);
        agendaLabel.setCellExtWidthForPoint9Theme(8);
        agendaLabel.setSingleCellHorizontalSpacingDp(8);
        agendaLabel.setBodyTextSizeSp(13);
        agendaLabel.setCellPadding(ScreenUtil.dp2px(self, 4.0F), ScreenUtil.dp2px(self, 4.0F));
        agendaLabel.setLabels("日程", "添加日程", "创建日程");

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_voice_command_set;
    }
}
