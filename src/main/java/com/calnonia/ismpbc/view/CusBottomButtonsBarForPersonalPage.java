/*
 * Holds the follow, friend and bridge buttons at the bottom of a personal page and slides the bar
 * in and out. bindContact() hides the bar for the signed-in user's own profile and otherwise hands
 * the contact to each button. show() and hide() flip the shown flag, stop any running animation
 * where it is, and start a YoYo animation. Its duration and starting alpha are scaled by how far
 * the bar is already translated, so reversing midway takes only the remaining share of 300 ms.
 */
package com.calnonia.ismpbc.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import app.account.BaseApplication;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;

/**
 * 个人中心底部按钮栏
 */
public class CusBottomButtonsBarForPersonalPage extends FrameLayout {
    private CusFollowStateButtonForPersonalPage followButton;
    private CusFriendStateButtonForPersonalPage friendButton;
    private CusBridgeStateButtonForPersonalPage bridgeButton;

    public CusBottomButtonsBarForPersonalPage(Context context) {
        super(context);
        initViews();
    }

    public CusBottomButtonsBarForPersonalPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusBottomButtonsBarForPersonalPage(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_buttom_button, this);
        followButton = findViewById(R.id.follow_btn);
        friendButton = findViewById(R.id.friend_btn);
        bridgeButton = findViewById(R.id.bridge_btn);
        // The bar starts hidden until bindContact() makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Starts true, so show() returns at once until hide() has run; the flag, not the current
     * translation, decides whether a call is ignored.
     */
    private boolean shown = true;
    private YoYo.YoYoString animator;

    public void show() {
        if (shown) return;
        shown = true;
        // stop(false) cancels the running animation without resetting the view, so translationY
        // stays where it stopped and the new animation starts from there.
        if (animator != null) animator.stop(false);
        int height = getHeight();
        float value;
        // This reduces to |translationY| / height: with height 200 and the bar pushed down 100,
        // value is 0.5 and the slide back takes 150 ms.
        value = 1 - (1 - Math.abs(getTranslationY()) / height);
        int duration = (int) (300 * value);
        animator = YoYo.with(new ShowAnimator())
                .duration(duration)
                .playOn(CusBottomButtonsBarForPersonalPage.this);
    }

    public void hide() {
        if (!shown) return;
        shown = false;
        if (animator != null) animator.stop(false);
        int height = getHeight();
        float value;
        // At rest (translation 0) this gives the full 300 ms; half hidden gives 150 ms.
        value = 1 - Math.abs(getTranslationY()) / height;
        int duration = (int) (300 * value);
        animator = YoYo.with(new HideAnimator())
                .duration(duration)
                .playOn(CusBottomButtonsBarForPersonalPage.this);
    }

    private class ShowAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // Computed again at start time: alpha begins at the visible fraction 1 -
            // |translationY| / height, and the duration is 300 times the hidden fraction, the same
            // number show() passed.
            int height = getHeight();
            float current = getTranslationY();
            float value = 1 - Math.abs(getTranslationY()) / height;
            int duration = (int) (300 * (1 - value));
            setDuration(duration);
            float begin = value;
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", begin, 1),
                    ObjectAnimator.ofFloat(target, "translationY", current, 0));
        }

        @Override
        public void reset(View target) {
        }
    }

    private class HideAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // Moves translationY from its current value down to the full height while alpha fades
            // from the visible fraction to 0, over 300 times the visible fraction.
            int height = getHeight();
            float current = getTranslationY();
            float value;
            value = 1 - Math.abs(getTranslationY()) / height;
            int duration = (int) (300 * value);
            setDuration(duration);
            float begin = value;
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", begin, 0),
                    ObjectAnimator.ofFloat(target, "translationY", current, height));
        }

        @Override
        public void reset(View target) {
        }
    }

    public void bindContact(CloudContact contact, String source) {
        // The bar stays hidden when the contact's account id equals the signed-in user's id.
        long userId = BaseApplication.getInstance().getUserId();
        if (contact.getAccountId() == userId) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The follow button gets a listener that ignores changes, so follow updates have no effect
        // on this bar.
        followButton.bindContact(contact, new CusFollowStateButton.FollowChangeListener() {
            @Override
            public void onFollowChanged(CloudContact cloudContact, int followState) {
            }
        });

        friendButton.bindFriendState(contact);
        friendButton.setSource(source);
        bridgeButton.updateBridgeState(contact);
    }

    /**
     * Binds with the source value "0".
     */
    public void setData(CloudContact contact) {
        bindContact(contact, "0");
    }
}
