/*
 * Builds a shareable invitation card for a circle by inflating a fixed layout into this view;
 * bindShareInfo then fills in the sender's avatar and name, an invitation sentence, the circle's
 * logo, name, creator and description, and a QR code. All lookups go through a BaseViewHolder that
 * wraps this view, so they search the inflated layout. bindShareInfo can only run after
 * construction, and it can be called again to rebind.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.zxing.WriterException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.plugin.qrcode.QrCodeUrls;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;

public class CusInviteCircleMemberShareInfoView extends LinearLayout {

    public CusInviteCircleMemberShareInfoView(Context context) {
        super(context);
        initView();
    }

    public CusInviteCircleMemberShareInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusInviteCircleMemberShareInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_circle_member_invite_share_info, this);
    }

    /**
     * A circleType of 0 selects the 圈咖 wording and the guest URL, and any other value selects 圈粉
     * and the follower URL; for example, 2 behaves like follower. sender and homeInfo.getCreator()
     * are dereferenced directly, so neither may be null.
     */
    public void bindShareInfo(AldeRioInfo homeInfo, CloudContact sender, int circleType) {
        BaseViewHolder holder = new BaseViewHolder(this);
        CusPersonLogoView cusPersonLogoView = holder.getView(R.id.sender_logo);
        // Both avatar views get switchLogoView(false) before bindContact, so the sender and the
        // creator are shown the same way.
        cusPersonLogoView.switchLogoView(false);
        cusPersonLogoView.bindContact(sender);
        holder.setText(R.id.sender_name, sender.getName());
        // The first %s is the circle name and the second is the role word. For example, a circle
        // named "Run" with type 0 produces 邀请你成为【Run】圈的圈咖.
        holder.setText(R.id.sender_content, String.format("邀请你成为【%s】圈的%s", homeInfo.getName(), circleType == 0 ? "圈咖" : "圈粉"));
        holder.setText(R.id.circle_name, homeInfo.getName());
        ImageView circleLogoView = holder.getView(R.id.circle_logo);
        ImageLoader2.getInstance().loadImage(getContext(), circleLogoView, ImageUrlUtil.getImageUrl(homeInfo.getLogo()));
        CusPersonLogoView creatorPersonLogoView = holder.getView(R.id.circle_creator_logo);
        creatorPersonLogoView.switchLogoView(false);
        creatorPersonLogoView.bindContact(homeInfo.getCreator());
        holder.setText(R.id.circle_creator_name, homeInfo.getCreator().getName());

        holder.setText(R.id.circle_intro, homeInfo.getDes());
        // This looks the view up directly instead of through holder, which searches the same
        // inflated tree and gives the same view.
        ImageView qrCodeView = findViewById(R.id.qr_code);
        try {
            // The QR bitmap is 115 dp square, converted to pixels so it keeps the same physical
            // size on every density. It holds the circle's guest or follower invitation page, as
            // the room's QR screen builds it. A WriterException is only logged, and the view keeps
            // its previous image.
            String qrUrl = (circleType == 0 ? QrCodeUrls.guestUrl : QrCodeUrls.followerUrl) + "?homeId=" + homeInfo.getId() + "&nickname=" + sender.getName();
            qrCodeView.setImageBitmap(CaptureActivityDeprecated.CreateTwoDCode(qrUrl, ScreenUtil.dp2px(getContext(), 115.0F), ScreenUtil.dp2px(getContext(), 115.0F)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
