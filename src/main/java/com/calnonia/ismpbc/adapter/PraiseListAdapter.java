/*
 * Binds each member who liked a post to a row with avatar, name and gender icon. In the owner view
 * the avatar style follows the member's title and follow flag; otherwise every avatar uses the
 * plain style.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.util.ImageUrlUtil;

import java.util.List;

import app.config.ServerUrls;

public class PraiseListAdapter extends BaseQuickAdapter<AldeRioMember,BaseViewHolder> {

    private Context context;
    private boolean isOwnerView;

    public PraiseListAdapter(Context context, List<AldeRioMember> data, boolean isOwnerView) {
        super(R.layout.item_list_praise,data);
        this.context = context;
        this.isOwnerView = isOwnerView;
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioMember item) {
        CircularLogoImage head_view = helper.getView(R.id.user_head);//头像
        TextView praiseNameTxt = helper.getView(R.id.tv_username);//点赞人名字
        ImageView genderImg= helper.getView(R.id.genderImg);



        if (item != null) {
            // 头像
            if (!isOwnerView) {
                head_view.showLogo(context, ImageUrlUtil.getFullUrl(item.getLogo(), ServerUrls.domainUrl),CircularLogoImage.STYLE_PLAIN);
            } else {
                if ("1".equals(item.getTitle())) {
                    head_view.showLogo(context, ImageUrlUtil.getFullUrl(item.getLogo(), ServerUrls.domainUrl),CircularLogoImage.STYLE_CREATOR);
                } else if ("3".equals(item.getTitle())) {
                    head_view.showLogo(context, ImageUrlUtil.getFullUrl(item.getLogo(), ServerUrls.domainUrl),CircularLogoImage.STYLE_MANAGER);
                } else {
                    if (item.getFollowFlag() == 2) {
                        head_view.showLogo(context, ImageUrlUtil.getFullUrl(item.getLogo(), ServerUrls.domainUrl),CircularLogoImage.STYLE_FOLLOWED);
                    } else {
                        head_view.showLogo(context, ImageUrlUtil.getFullUrl(item.getLogo(), ServerUrls.domainUrl),CircularLogoImage.STYLE_OTHER);
                    }
                }
            }
            praiseNameTxt.setText(item.getName());

            // Gender 1 and 2 pick the boy and girl icons; any other value keeps the neutral icon.
            int genderResource = R.drawable.icon_public_gender_boy_or_girl;
            if (item.getGender() == 1) {
                genderResource = R.drawable.icon_public_gender_boy;
            } else if (item.getGender() == 2) {
                genderResource = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(genderResource);
        }
    }
}
