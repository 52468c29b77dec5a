/*
 * Shows an appointment's detail page for the id passed in the intent's "id" extra. initViews looks
 * up the views, then initData sets the title, builds the reply and time rows with fillList, wires
 * the cancel button and finally calls requestDetail. requestDetail fetches the appointment through
 * AldeRioApi and stores the parsed result in the appointment field. A failed request shows the
 * server's message as a toast.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.view.CusEngagementTypeView;
import com.calnonia.ismpbc.view.CusScrollView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupEngagementSuccessAct extends BaseActivity implements View.OnClickListener {
    private Topbar topBar;
    private CusScrollView replyScrollView;
    private LinearLayout replyContainer;
    private CusScrollView timeScrollView;
    private LinearLayout timeContainer;
    private Button cancelButton;

    private long appointmentId;
    private Appointment appointment;
    /**
     * This is the list passed to both fillList calls, and fillList also reads this field's size,
     * not its list argument, to size the scroll box.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Shows the waiting tip, and both callbacks dismiss it. Success parses the JSON into a new
     * Appointment, and failure toasts the error text.
     */
    private void requestDetail() {
        showWaiting();
        AldeRioApi.getAppointmentDetail(appointmentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                dismissTipDelayed();
                showToast(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissTipDelayed();
                appointment = new Appointment(jsonObject);
            }
        });
    }

    /**
     * Inflates one row per list entry with the select icon hidden. A cfm of 100 hides the
     * right-hand text, as used for the reply block, and any other value shows it, as for the time
     * block with 101. Fewer than 3 items gives a non-scrolling box that wraps its content;
     * otherwise the box scrolls at a fixed 60dp. For example, 2 items wrap and 5 items scroll
     * within 60dp.
     */
    private void fillList(final LinearLayout itemContainer, CusScrollView svScroll, List<String> list, int cfm) {
        // Clears earlier rows so calling this again does not stack duplicates.
        itemContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View itemLayout = View.inflate(self, R.layout.item_deal_engagement, null);
            TextView tvLeft = itemLayout.findViewById(R.id.tv_left);
            TextView tvRight = itemLayout.findViewById(R.id.tv_right);
            ImageView ivSelect = itemLayout.findViewById(R.id.iv_select);
            ivSelect.setVisibility(View.GONE);
            if (cfm == 100) {
                tvRight.setVisibility(View.GONE);
            } else {
                tvRight.setVisibility(View.VISIBLE);
            }

            itemContainer.addView(itemLayout);
        }
        //行数小于3不让滚动并且改变滚动框高度,否则让滚动并且固定高度
        LinearLayout.LayoutParams params;
        if (items.size() < 3) {
            svScroll.setScroll(false);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            svScroll.setScroll(true);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dp2px(self, 60));
        }
        svScroll.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_engagement_success;
    }

    @Override
    protected void bindViews(View view) {
        initViews();
        initData();
    }

    private void initViews() {
        topBar = findView(R.id.topbar);
        CircularImage ivHead = findView(R.id.iv_head);
        TextView tvName = findView(R.id.tv_name);
        TextView tvContent = findView(R.id.tv_content);
        //回复
        TextView tvEngagementTypeTop = findView(R.id.tv_engagement_type_top);
        replyScrollView = findView(R.id.sv_replay);
        replyContainer = findView(R.id.ll_replay);
        //时间
        timeScrollView = findView(R.id.sv_time);
        timeContainer = findView(R.id.ll_time);
        TextView tvTime = findView(R.id.tv_time);//时间
        //相约类型
        TextView tvEngagementTypeBottom = findView(R.id.tv_engagement_type_bottom);
        TextView tvEngagementType = findView(R.id.tv_engagement_type);
        CusEngagementTypeView cusEngagementType = findView(R.id.cus_engagement_type);
        //地点 距离
        TextView tvAddress = findView(R.id.tv_address);
        TextView tvDistance = findView(R.id.tv_distance);
        //按钮
        cancelButton = findView(R.id.bt_cancel);
        Button btPass = findView(R.id.bt_pass);

    }

    private void initData() {
        //数据
        appointmentId = getIntent().getLongExtra("id", -1L);
        //页面
        topBar.setTitle("相约信息");
        topBar.setButtonVisibility(true, false, false);
        // The reply block uses mode 100, so its right text is hidden; the time block below uses
        // 101, so it is shown.
        fillList(replyContainer, replyScrollView, items, 100);
        fillList(timeContainer, timeScrollView, items, 101);
        //事件
        cancelButton.setOnClickListener(this);
        //请求
        requestDetail();
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is registered with this listener, and it just shows a toast.
        switch (view.getId()) {
            //取消相约
            case R.id.bt_cancel:
                showToast("取消");
                break;
        }
    }
}
