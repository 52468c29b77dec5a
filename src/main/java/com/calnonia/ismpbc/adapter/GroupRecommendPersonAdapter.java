/*
 * Extends the base person list row with an add/type button, a row background, click handling and a
 * secondary info line for contacts. Each bind calls the base convert first and then applies this
 * class's extra views. Two flags set from outside, selectMode and checkBoxEnabled, decide whether
 * row clicks open the account page or go to the action listener, whether the add button is
 * clickable, and whether the check box is hidden. The button is styled from the contact's type
 * string, unless the inherited listener, cast to ContactViewFiller, fills it itself.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

import app.account.BaseApplication;

public class GroupRecommendPersonAdapter<T extends BaseContact> extends NormalPersonAdapter<T> {
    /**
     * When true, clicks go to the action listener for selection instead of opening pages, and the
     * add button loses its click handler. It is read only during binding, so it affects rows bound
     * after it changes.
     */
    private boolean selectMode = false;
    /**
     * When false, contacts without a cloud account or with friendFlag 1 cannot be clicked in
     * select mode and have their check box hidden.
     */
    private boolean checkBoxEnabled = true;

    protected ContactActionListener actionListener;

    public void setActionListener(ContactActionListener listener) {
        this.actionListener = listener;
    }

    public interface ContactActionListener {
        /**
         * Receives add-button clicks. onItemClick can stop the default account-page navigation by
         * returning true.
         */
        void onAddButtonClick(BaseContact contact);

        /** Returns true when the click has been handled. */
        boolean onItemClick(BaseContact contact);
    }

    public interface ContactViewFiller {
        /**
         * Returning true tells bindAddButton that the button has been filled, so default styling
         * and the click handler are skipped.
         */
        boolean fillView(BaseViewHolder holder, BaseContact contact, TextView view);
    }

    protected void updateRootBackground(BaseViewHolder helper, final T contact) {
        View root = helper.getView(R.id.root);

        // Cloud contacts marked as new friends get the yellow selector. All others have their
        // background cleared with resource 0, so recycled rows do not keep the highlight.
        if (contact instanceof CloudContact && ((CloudContact) contact).isMarkAsNewFriend()) {
            root.setBackgroundResource(R.drawable.list_selector_yellow);
        } else {
            root.setBackgroundResource(0);
        }
    }

    public GroupRecommendPersonAdapter(Context context, ArrayList<T> data) {
        this(context, R.layout.item_recommend_friend_list, data);
    }

    public GroupRecommendPersonAdapter(Context context, int layoutId, ArrayList<T> itemList) {
        super(context, layoutId, itemList);
    }

    @Override
    public void convert(BaseViewHolder helper, final T contact) {
        super.convert(helper, contact);
        TextView btnAdd = (TextView) helper.getView(R.id.btn_add);
        bindAddButton(helper, contact, btnAdd);
        updateRootBackground(helper, contact);
        View contentFrame = helper.getView(R.id.content_frame);
        if (contact instanceof Contact) {
            Contact contactWrapper = (Contact) contact;
            // A cloud-backed contact outside select mode is clickable. The listener gets the first
            // chance and, if it does not consume the click, the contact's cloud account page
            // opens.
            if (contactWrapper.getCloudContact() != null && !selectMode) {
                contentFrame.setBackgroundResource(R.drawable.public_full_divider_blank_selector);
                contentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactActionListener listener = GroupRecommendPersonAdapter.this.actionListener;
                        if (listener != null) {
                            boolean consume = listener.onItemClick(contact);
                            if (consume) {
                                return;
                            }
                        }
                        ActivityNavigator.openAccountPage(context, ((Contact) contact).getCloudContact().getAccountId());

                    }
                });
            } else {
                contentFrame.setBackgroundResource(R.drawable.public_full_divider_blank_normal);
                // Without a cloud account, or in select mode, the frame uses the plain background.
                // It forwards clicks only in select mode and otherwise clears any listener left
                // from a recycled row.
                if (selectMode) {
                    contentFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With the checkbox disabled, a contact that has no cloud account or
                            // whose friendFlag is 1 ignores clicks in select mode.
                            if (!checkBoxEnabled && (((Contact) contact).getCloudContact() == null || ((Contact) contact).getCloudContact().getFriendFlag() == 1)) {
                                return;
                            }

                            ContactActionListener listener = GroupRecommendPersonAdapter.this.actionListener;
                            if (listener != null) {
                                listener.onItemClick(contact);
                            }
                        }
                    });
                } else {
                    contentFrame.setOnClickListener(null);
                }
            }
            // Uses the same condition as the click guard above. It only hides the check box and
            // never sets it back to visible.
            if ((!checkBoxEnabled && (((Contact) contact).getCloudContact() == null || ((Contact) contact).getCloudContact().getFriendFlag() == 1))) {
                helper.getView(R.id.check_box).setVisibility(View.GONE);
            }
        }

        TextView contentView = (TextView) helper.getView(R.id.contentView);
        if (contact instanceof Contact) {
            contentView.setVisibility(View.VISIBLE);
            Contact contact2 = (Contact) contact;
            // The info line shows one of two labels. A contact with both cloud and local records
            // shows a label with the cloud name, and one with only a local record shows a label
            // with the mobile number. Non-Contact items and contacts with neither record hide the
            // line.
            if (contact2.getCloudContact() != null && contact2.getLocalContact() != null) {
                contentView.setText("星聊：" + contact2.getCloudContact().getName());
            } else if (contact2.getLocalContact() != null) {
                contentView.setText("手机号：" + contact.getMobile());
            } else {
                contentView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }

    }

    /**
     * Forwards add-button clicks to the action listener, if one is set. Nothing happens otherwise.
     */
    protected void dispatchContactClick(T contact) {
        if (actionListener != null) {
            actionListener.onAddButtonClick(contact);
        }
    }

    /**
     * Casts to Contact, so every T that reaches this method must be a Contact.
     */
    protected void styleContactTypeButton(TextView view, T contact) {
        Contact contact2 = (Contact) contact;
        String btnStr = contact2.getContactTypeStrForLocalList();
        ScreenUtil.dip2px(context, 13);
        view.setText(btnStr);
        // For cloud contacts, the add label gets a colourful 65x26dp pill with white text, and any
        // other label becomes transparent wrap-content text in grey. Contacts with only a local
        // record get a grey 65x26dp pill.
        if (contact2.getCloudContact() != null) {
            if (btnStr.equals("添加")) {
                view.setBackgroundResource(R.drawable.cus_round_colorful_1000dp);
                view.getLayoutParams().width = ScreenUtil.dip2px(BaseApplication.getInstance(),
                        65);
                view.getLayoutParams().height = ScreenUtil.dip2px(BaseApplication.getInstance(),
                        26);
                // The layout params are changed in place, so requestLayout is needed for the new
                // size to take effect.
                view.requestLayout();
                view.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundResource(R.color.transparent);
                view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                view.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color
                        .public_bg_color_999999));
            }
        } else {
            view.setBackgroundResource(R.drawable.cus_gray_f4f4f4_radius_1000dp);
            view.getLayoutParams().width = ScreenUtil.dip2px(BaseApplication.getInstance(),
                    65);
            view.getLayoutParams().height = ScreenUtil.dip2px(BaseApplication.getInstance(),
                    26);
            view.requestLayout();
            view.setTextColor(context.getResources().getColor(R.color.public_txt_color_555555));
        }

    }

    protected void bindAddButton(BaseViewHolder helper, final T contact, TextView view) {
        // The inherited listener is cast to ContactViewFiller, so any non-null listener must
        // implement that interface.
        if (listener != null && ((ContactViewFiller) listener).fillView(helper, contact, view)) {
            return;
        } else if (view != null) {
            styleContactTypeButton(view, contact);
            // In select mode the click handler is cleared, because the row click handles selection
            // and recycled views may still hold an old handler.
            if (!selectMode) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchContactClick(contact);
                    }
                });
            } else {
                view.setOnClickListener(null);
            }
        }
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    /**
     * Only stores the flag. Rows pick it up when they are next bound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Only stores the flag. It takes effect on the next bind.
     */
    public void setCheckBoxEnabled(boolean checkBoxEnabled) {
        this.checkBoxEnabled = checkBoxEnabled;
    }
}
