/*
 * Binds one organization row: a multi-image logo, the name with a highlighted keyword, a creator
 * or manager badge, a one-line count summary, a tap handler and a trailing divider. All binding
 * lives in the static bindOrganization, so callers outside this adapter can reuse it by passing
 * their own position, item count and listener, while convert passes the header-adjusted position,
 * the data size, the stored listener and the publish flag. A tap goes to the listener when one is
 * set; otherwise it either starts the publish screen and finishes the current Activity, or opens
 * the organization.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.OrganizePublishMomentAct;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.List;

public class OrganizationAdapter extends BaseMultiItemQuickAdapter<AldeRioInfo, BaseViewHolder> {
    private boolean publishMode;
    private OnOrganizationClickListener clickListener;

    public OrganizationAdapter(Context context, List<AldeRioInfo> list, boolean publishMode) {
        super(list);
        this.publishMode = publishMode;
        // Registers the single row layout under item type 1311; items are expected to report that
        // type to get this layout.
        addItemType(1311, R.layout.item_organization);
    }

    public interface OnOrganizationClickListener {
        void onItemClick(AldeRioInfo aldeRioInfo);
    }

    /**
     * Same as bindOrganization with publishMode false, so without a listener a tap opens the
     * organization.
     */
    public static void bindOrganizationDefault(BaseViewHolder helper, AldeRioInfo aldeRioInfo, String keyword, int position, int itemCount, OnOrganizationClickListener listener) {
        bindOrganization(helper, aldeRioInfo, keyword, position, itemCount, listener, false);
    }

    public static void bindOrganization(BaseViewHolder helper, AldeRioInfo aldeRioInfo, String keyword, int position, int itemCount, OnOrganizationClickListener listener, boolean publishMode) {
        final Context context = helper.itemView.getContext();
        final OnOrganizationClickListener l = listener;
        MultiLogoLikeWechat logo = (MultiLogoView) helper.getView(R.id.logo);
        // The second argument is the guest count only when the organization has no logo of its
        // own; with a logo it is 0.
        logo.setImages(aldeRioInfo.getChatGroupLogos(), TextUtils.isEmpty( aldeRioInfo.getLogo()) ? aldeRioInfo.getGuestNumFirstCheckListSize() : 0 );
        View v = helper.getView(R.id.measure_frame);
        if (v instanceof CusMeasureSizeFromTailLayout)
            ((CusMeasureSizeFromTailLayout) v).refreshTail(true);

        TextView organizationName = helper.getView(R.id.organization_name);
        final AldeRioInfo vh = aldeRioInfo;
        organizationName.setText(WidgetUtil.highlightKeyword(vh.getName(), keyword, 0xfffc962c));

        int labelResId;
        ImageView labelImg = helper.getView(R.id.organization_manager_flag);
        // Creator is checked first, so a creator who is also above manager shows the crown; 0
        // means no badge and hides the image.
        if (vh.isCreator())
            labelResId = R.drawable.icon_small_crown;
        else if (vh.isAboveManager())
            labelResId = R.drawable.chat_group_setting_icon_manage;
        else
            labelResId = 0;


        if (labelResId == 0)
            labelImg.setVisibility(View.GONE);
        else {
            labelImg.setVisibility(View.VISIBLE);
            labelImg.setImageResource(labelResId);
        }

        HighLightKeyWordMultiLinesTextView organizationDes = helper.getView(R.id.organization_des);
        organizationDes.setMaxLines(1);
        organizationDes.setKeywordText(aldeRioInfo.getPersonCountAndSonCountInfo(), "");


        helper.getView(R.id.organization_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener, when set, takes over the tap entirely and skips both navigation
                // paths.
                if (null != l) {
                    l.onItemClick(vh);
                    return;
                }

                if (publishMode) {
                    // In publish mode context must be an Activity, since it is cast and finished
                    // right after starting the publish screen with this organization's id.
                    Intent intent = new Intent(context, OrganizePublishMomentAct.class);
                    intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", vh.getId());
                    ActivityNavigator.startIntent(context, intent);
                    ((Activity) context).finish();

                } else
                    WidgetUtil.openOrganization(context, vh);
            }
        });

        View divider = helper.getView(R.id.divider_line);
        // Hides the divider on the last row: with itemCount 3, positions 0 and 1 show it and
        // position 2 hides it.
        divider.setVisibility(position == itemCount - 1 ? View.GONE : View.VISIBLE);
    }


    public void setClickListener(OnOrganizationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioInfo aldeRioInfo) {
        // Subtracting header views makes the position index into getData(), so the last data row
        // loses its divider; no keyword is passed.
        bindOrganization(helper, aldeRioInfo, null, helper.getLayoutPosition() - getHeaderLayoutCount(), getData().size(), clickListener, publishMode);

    }
}
