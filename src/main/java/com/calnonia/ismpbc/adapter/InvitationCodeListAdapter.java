/*
 * Fills each row of an invitation-code list from an InvitationCode model. The model's index picks
 * a rank badge: status images for indexes 0 to 2, otherwise number text. The row also loads the
 * avatar, shortens long names and shows the used count and the code id.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.util.ImageLoader2;

import java.util.List;

public class InvitationCodeListAdapter extends BaseQuickAdapter<InvitationCode,BaseViewHolder> {

    private Context context;
    /**
     * Reassigned on every convert call, so it refers to the code text view of whichever row was
     * bound last.
     */
    private TextView codeView;

    public InvitationCodeListAdapter(Context context,List<InvitationCode> list) {
        super(R.layout.item_invitationcode_list, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, InvitationCode model) {
        final int position = holder.getLayoutPosition();
        int headPosition = position - getHeaderLayoutCount();
        TextView tv_status = holder.getView(R.id.tv_status);
        ImageView iv_status = holder.getView(R.id.iv_status);
        CusPersonLogoView iv_head = holder.getView(R.id.iv_head);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_num = holder.getView(R.id.tv_num);
        codeView = holder.getView(R.id.tv_code);
        ImageView iv_copy = holder.getView(R.id.iv_copy);


        if(model != null){
            int index = model.getInviteCodeIndex();//索引位置
            // Indexes 0, 1 and 2 each get their own status drawable and hide the text badge. Every
            // branch sets both views' visibility because a reused row may still show the other
            // badge.
            if (index == 0){
                tv_status.setVisibility(View.GONE);
                iv_status.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadResource(context,iv_status,R.drawable.icon_invitation_status_one);
            }
            else if (index == 1){
                tv_status.setVisibility(View.GONE);
                iv_status.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadResource(context,iv_status,R.drawable.icon_invitation_status_two);
            }
            else if (index == 2){
                tv_status.setVisibility(View.GONE);
                iv_status.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().loadResource(context,iv_status,R.drawable.icon_invitation_status_three);
            }else{
                // Index is zero-based, so the badge text shows index+1. For example, index 5
                // displays "6", on a transparent background.
                tv_status.setVisibility(View.VISIBLE);
                iv_status.setVisibility(View.GONE);
                tv_status.setText(""+(index+1));
                tv_status.setBackgroundResource(R.color.transparent);
            }


            iv_head.loadLogoWithType(model.getAid(), null,model.getImg(),0);

            // Names longer than 8 characters keep their first 8 plus "...", so a 10-character name
            // shows 8 characters and the ellipsis. getName must not be null here.
            if(model.getName().length() > 8){
                tv_name.setText(model.getName().substring(0,8) + "...");
            }else {
                tv_name.setText(model.getName());
            }
            // The used count is shown with the fixed 粉丝 suffix appended.
            tv_num.setText(model.getUsedNum() +"粉丝");
            codeView.setText(model.getId());
        }

    }



}
