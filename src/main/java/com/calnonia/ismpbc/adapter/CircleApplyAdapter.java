package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.ChannelApplyStatus;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of circles, each with a checkbox and an apply status. The checked state lives in cbStates,
 * keyed by layout position, so it survives view recycling.
 */
public class CircleApplyAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
    private Context context;
    private List<AldeRioInfo> items;
    private List<ChannelApplyStatus> circleApplyStatusList;
    private Map<Integer, Boolean> cbStates = new HashMap<>();

    /**
     * The context is cast to Activity, so any other context throws here. circleApplyStatusList
     * must be empty or indexed by the same positions as the rows.
     */
    public CircleApplyAdapter(Context context, List<AldeRioInfo> items, List<ChannelApplyStatus> circleApplyStatusList) {
        super(R.layout.item_circleapply_list, items);
        this.context = context;
        Activity activity = (Activity) context;
        this.items = items;
        this.circleApplyStatusList = circleApplyStatusList;
        initCheckBoxstates();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AldeRioInfo item) {
        final int position = helper.getLayoutPosition();

        final CheckBox cbCheck = helper.getView(R.id.check_box);
        ImageView iVHead = helper.getView(R.id.iv_head);/*圈子图标*/
        TextView tVName = helper.getView(R.id.tv_name);/*圈子名称*/
        TextView tVStates = helper.getView(R.id.tv_status);/*申请的返回值状态（申请中、申请成功）*/

        String onlyLogo = item.getOnlyLogo();
        if (TextUtils.isEmpty(onlyLogo)) {
            iVHead.setImageResource(R.color.public_bg_color_999999);
        } else {
            ImageLoader2.getInstance().loadImage(context, iVHead, ImageUrlUtil.getImageUrl(onlyLogo));
        }
        cbCheck.setVisibility(View.VISIBLE);
        // The checkbox itself is not clickable. Its state changes only through setChecked.
        cbCheck.setClickable(false);
        // The listener is detached before restoring the state. Otherwise setChecked on a recycled
        // view would write into cbStates under the old position's listener.
        cbCheck.setOnCheckedChangeListener(null);

        if (cbStates.get(position) != null) {
            cbCheck.setChecked(cbStates.get(position));
        }
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbStates.put(position, isChecked);
            }
        });

        // Status codes: -1 shows blank and -5 shows 申请中. -4 shows 申请成功 with the checked
        // background. Any other code shows blank and unchecks. An empty status list skips this
        // block.
        Object[] originalBackground = (Object[]) cbCheck.getTag(R.id.check_box);
        if (originalBackground == null) {
            originalBackground = new Object[]{cbCheck.getBackground()};
            cbCheck.setTag(R.id.check_box, originalBackground);
        }
        cbCheck.setBackgroundDrawable((android.graphics.drawable.Drawable) originalBackground[0]);
        if (circleApplyStatusList.size() > 0) {
            ChannelApplyStatus applyStatus = circleApplyStatusList.get(position);
            if (applyStatus.getStatus() == -1) {
                tVStates.setText("");
            } else if (applyStatus.getStatus() == -5) {
                tVStates.setText("申请中");
            } else if (applyStatus.getStatus() == -4) {
                tVStates.setText("申请成功");
                cbCheck.setClickable(false);
                cbCheck.setBackgroundResource(R.drawable.icon_check_true);
            } else {
                tVStates.setText("");
                cbCheck.setChecked(false);
            }
        }
        tVName.setText(item.getName());

        LinearLayout llDivider = helper.getView(R.id.public_divider_line);
        // Only the last data row hides its divider.
        if (helper.getAdapterPosition() - getHeaderLayoutCount() != items.size() - 1) {
            llDivider.setVisibility(View.VISIBLE);
        } else {
            llDivider.setVisibility(View.GONE);//最后一条线不画
        }
    }

    /**
     * Seeds every index existing at call time with false. Rows added later have no entry until
     * their checkbox changes.
     */
    public void initCheckBoxstates() {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                cbStates.put(i, false);
            }
        }
    }
}
