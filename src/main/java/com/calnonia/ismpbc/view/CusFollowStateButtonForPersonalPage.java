/*
 * Renders a follow toggle for a person's page. bindContact hides the button for a null contact or
 * for the signed-in user. Otherwise it paints a followed or not-followed look from the contact's
 * relation flag and installs a click handler that follows at once, or unfollows after a
 * confirmation dialog. Following calls AldeRioApi.followUser directly. Unfollowing hands this
 * button, the contact and the listener to UnfollowConfirmListener, and its UnfollowResultCallback
 * finishes the work. Both success paths update the shared contact's flag in place, call
 * bindContact again to repaint and rewire, then report the new flag. applyFollowState and
 * setFollow only paint; they touch neither visibility nor the click handler.
 */
package com.calnonia.ismpbc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class CusFollowStateButtonForPersonalPage extends CusFollowStateButton {

    public CusFollowStateButtonForPersonalPage(Context context) {
        super(context);
    }

    public CusFollowStateButtonForPersonalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusFollowStateButtonForPersonalPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Supplies the personal-page layout resource for this variant, where the small and medium
     * variants return the small one.
     */
    @Override
    protected int getInflateLayout() {
        return R.layout.layout_cus_follow_state_button_for_personal_page;
    }

    /**
     * Returns whether the contact counts as followed, and false when the button is hidden.
     * Example: flag 5 gives the gray '已关注' look and returns true, while flag 1 gives white '+关注'
     * on the solid background and returns false.
     */
    @Override
    public boolean bindContact(final CloudContact contact, final FollowChangeListener listener) {
        boolean result;
        try {
            // Hidden for a missing contact, or when the contact's account id equals the current
            // user's id, so no follow button appears on the user's own page.
            if (contact == null ||
                    GroupApplication.getInstance2().getUserId() == contact.getAccountId()) {
                setVisibility(GONE);
                return false;
            } else {
                setVisibility(VISIBLE);
            }
            // 关系状态为 2、5、4、6 时视为已关注
            int relationFlag = contact.getRelationFlag();
            result = relationFlag == 2 || relationFlag == 5 || relationFlag == 4 || relationFlag == 6;
            if (!result) {
                textView.setTextColor(getContext().getResources().getColor(R.color.white));
                textView.setText("+关注");
                backgroundView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_666666));
                textView.setText("已关注");
                // A stored unclickable resource id above zero overrides the default gray drawable;
                // 0, the unset value, keeps the default.
                backgroundView.setBackgroundResource(unclickableColorResId > 0 ? unclickableColorResId : R.drawable.cus_follow_state_button_gray_bg_solid);
            }
            return result;
        } finally {
            // The finally block installs the click handler on every path, including the hidden
            // early return. Each bind replaces the previous handler, so it always captures the
            // latest contact and listener.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires this view to sit in an Activity context; when
                    // checkLoggedIn returns true the click ends here and nothing is toggled.
                    if (WidgetUtil.checkLoggedIn((Activity) getContext())) {
                        return;
                    }
                    toggleFollow(contact, listener);

                }

            });
        }
    }

    /**
     * Decides from the flag at click time rather than at bind time, so a flag changed since the
     * last bind still picks the matching action.
     */
    private void toggleFollow(final CloudContact contact, final FollowChangeListener listener) {

        // 判断是否是已关注
        int flag = contact.getRelationFlag();
        // Uses the same followed set as bindContact. A followed contact gets a '取消关注' confirm
        // dialog whose OK button runs UnfollowConfirmListener; anyone else is followed immediately
        // with no confirmation.
        if (flag == 2
                || flag == 5
                || flag == 4
                || flag == 6) {
            // 如果已经关注，则取消关注
            new EditDialog.DialogBuilder(getContext()).setMessage("取消关注").setOkButton(new UnfollowConfirmListener(this, contact, listener)).create().show();
        } else {
            // 未关注，则开始关注
            AldeRioApi.followUser(contact.getAccountId(), contact.getName(),
                    new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String reason) {
                            // A failed follow only shows the reason; the contact and the button
                            // keep their current state.
                            ToastUtil.showToast(reason);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject jsonObject) {
                            // Updates the shared contact's flag in place with
                            // changeRelationFlag(true, false), so the rebind and the listener both
                            // read the new flag. The rebind must come after this change, or the
                            // button would repaint from the old flag.
                            contact.changeRelationFlag(true, false);
                            bindContact(contact, listener);
                            if (listener != null) {
                                listener.onFollowChanged(contact, contact.getRelationFlag());
                            }
                        }
                    });
        }
    }

    /**
     * Paints by precedence: member beats friend, friend beats follow, and all three false gives
     * the '+关注' look. Example: isFriend and isFollow both true shows '好友'. Unlike bindContact, it
     * leaves visibility and the click handler alone.
     */
    @Override
    public void applyFollowState(boolean isMember, boolean isFriend, boolean isFollow) {
        if (isMember) {
            textView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_555555));
            textView.setText("已加入");
            backgroundView.setBackgroundResource(unclickableColorResId > 0 ? unclickableColorResId : R.drawable.cus_gray_f4f4f4_radius_1000dp);
            return;
        }
        if (isFriend) {
            textView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_555555));
            textView.setText("好友");
            backgroundView.setBackgroundResource(unclickableColorResId > 0 ? unclickableColorResId : R.drawable.cus_gray_f4f4f4_radius_1000dp);
            return;
        }
        if (isFollow) {
            textView.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_555555));
            textView.setText("已关注");
            backgroundView.setBackgroundResource(unclickableColorResId > 0 ? unclickableColorResId : R.drawable.cus_gray_f4f4f4_radius_1000dp);
            return;
        }

        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        textView.setText("+关注");
        backgroundView.setBackgroundResource(R.drawable.cus_follow_state_button_bg_solid);
    }


    /**
     * Shorthand for the follow-only case: true shows '已关注' and false shows '+关注'.
     */
    @Override
    public void setFollow(boolean isFollow) {
        applyFollowState(false, false, isFollow);
    }

    /**
     * Only stores the id, which takes effect at the next bindContact or applyFollowState call.
     */
    @Override
    public void setUnClickableColorResId(int resId) {
        this.unclickableColorResId = resId;
    }

}
