/*
 * Shows a person's avatar inside an inflated layout, together with optional badges: an auth mark,
 * a relation-degree label, an NFT flag and a role cover. At init, switchLogoView picks one of
 * three image views as currentImage depending on the hardware-acceleration attribute and API
 * level; every image load targets that view. All binding and show methods end in loadLogoInternal.
 * That method resolves the logo from the passed contact, the friend map or a fallback URL, updates
 * the badges, loads the image, and in its finally block installs the click behaviour. onMeasure
 * rescales the NFT flag against a 40dp reference and sizes the auth badge from the measured width.
 * lastBoundContact lets setLogoType redraw the last bound person with another image type.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;

import app.account.BaseApplication;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleableRes;

public class CusPersonLogoView extends RelativeLayout {
    /**
     * SharedPreferences file name; the key inside it is the account id and the value is the last
     * image type stored for that account.
     */
    private static final String SP_CONTACT_LASTEST_LOGO_TYPE = "CusPersonLogoView_SP_CONTACT_LASTEST_LOGO_TYPE";

    private ImageView cornerImage;
    private ImageView borderImage;
    private RCRelativeLayout logoFrame;
    private ImageView coverImage;
    protected ImageView authVImage;
    private ImageView logoImage;
    private ImageView logoCircular;
    private ImageView logoCircularApi21;
    /**
     * The one image view among the three logo views that is currently visible and receives loaded
     * images.
     */
    private ImageView currentImage;
    private boolean showBorder = false;
    private boolean useSmallBorder = false;
    private boolean useHardwareAccelerate = true;
    private int borderWidth;
    protected boolean authVisible = true;
    protected boolean canJumpToPersonalPage = true;
    private View.OnClickListener outerClickListener;
    private boolean smallWidth = false;
    private ImageView nftFlag;
    private TextView degreeText;
    private int depthMode = 0;
    private float scale = 1.f;


    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableRes.CusPersonLogoView);
            showBorder = array.getBoolean(StyleableRes.CusPersonLogoView_showBorder, false);
            showBorder = false;
            useSmallBorder = array.getBoolean(StyleableRes.CusPersonLogoView_useSmallBorder, false);
            useHardwareAccelerate = array.getBoolean(StyleableRes.CusPersonLogoView_useHardwareAccelerate, true);
            array.getBoolean(StyleableRes.CusPersonLogoView_useBigBorder, false);
            // Defaults to 1dp when the attribute is absent.
            borderWidth = array.getDimensionPixelSize(StyleableRes.CusPersonLogoView_borderWidth, ScreenUtil.dp2px(getContext(), 1.0F));
            array.recycle();
        }
        // The layout is inflated after the attributes are read and before any findViewById, so
        // every view field is non-null once this returns.
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_cus_person_logo, this);
        nftFlag = findViewById(IdRes.nft_flag);
        degreeText = findViewById(IdRes.degree_text);
        borderImage = findViewById(IdRes.layout_person_border);
        cornerImage = findViewById(IdRes.layout_person_cornor);
        logoFrame = findViewById(IdRes.layout_person_logo_frame);
        coverImage = findViewById(IdRes.layout_person_logo_cover);
        authVImage = findViewById(IdRes.layout_person_auth_v);
        logoImage = findViewById(IdRes.layout_person_logo);
        logoCircular = findViewById(IdRes.layout_person_logo_circular);
        logoCircularApi21 = findViewById(IdRes.layout_person_logo_circular_api21);
        ViewGroup rootContainer = findViewById(IdRes.layout_person_logo_root);

        switchLogoView(useHardwareAccelerate);
        borderImage.setVisibility(showBorder ? View.VISIBLE : View.GONE);
        cornerImage.setVisibility(showBorder ? View.VISIBLE : View.GONE);
        // Without borders the width becomes 0, so the frame and auth-badge margins applied later
        // collapse to 0.
        borderWidth = showBorder ? borderWidth : 0;
    }

    /**
     * Chooses currentImage. With useNewLogo on API 21+ it is logoCircularApi21. Below API 21 it is
     * logoImage inside the visible logoFrame. Without useNewLogo it is logoCircular.
     */
    public void switchLogoView(boolean useNewLogo) {
        if (useNewLogo) {
            //只有android 5.0 以上 才可以尝试使用硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                logoFrame.setVisibility(View.GONE);
                currentImage = logoCircularApi21;
            } else {
                logoFrame.setVisibility(View.VISIBLE);
                currentImage = logoImage;
            }
        } else {
            logoFrame.setVisibility(View.GONE);
            currentImage = logoCircular;
        }
        // show only the chosen image view
        logoImage.setVisibility(View.VISIBLE);
        logoCircularApi21.setVisibility(View.VISIBLE);
        logoCircular.setVisibility(View.VISIBLE);
        if (currentImage != logoImage) logoImage.setVisibility(View.GONE);
        if (currentImage != logoCircularApi21) logoCircularApi21.setVisibility(View.GONE);
        if (currentImage != logoCircular) logoCircular.setVisibility(View.GONE);

        // The frame gets a solid background only in the logoImage case, the only case where the
        // frame itself is shown.
        if (logoImage.getVisibility() == View.VISIBLE) {
            logoFrame.setBackgroundColor(0xFFE5E7ED);
        } else {
            logoFrame.setBackgroundResource(ColorRes.transparent);
        }
    }

    public CusPersonLogoView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CusPersonLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CusPersonLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * depthMode 1 anchors the label to the logo root's bottom-right with 4dp side padding and
     * short text. Mode 2 centres it at the bottom with 8dp padding and the full relation name. The
     * opposite mode's rules are removed first so switching modes leaves no conflicting alignment.
     */
    protected void updateDegreeText(CloudContact contact) {
        if (contact == null) {
            degreeText.setVisibility(View.GONE);
            return;
        }
        int depth = contact.getMinDepth(0);
        degreeText.setVisibility(View.VISIBLE);
        if (depthMode == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) degreeText.getLayoutParams();
            params.removeRule(ALIGN_PARENT_BOTTOM);
            params.removeRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_RIGHT, IdRes.layout_person_logo_root);
            params.addRule(ALIGN_BOTTOM, IdRes.layout_person_logo_root);
            degreeText.setPadding(ScreenUtil.dp2px(getContext(), 4.0F), 0, ScreenUtil.dp2px(getContext(), 4.0F), 0);
            degreeText.setText(contact.getCurDepthRelationStr(0));
        } else if (depthMode == 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) degreeText.getLayoutParams();
            params.removeRule(ALIGN_RIGHT);
            params.removeRule(ALIGN_BOTTOM);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            degreeText.setPadding(ScreenUtil.dp2px(getContext(), 8.0F), 0, ScreenUtil.dp2px(getContext(), 8.0F), 0);
            degreeText.setText(contact.getCurDepthRelationStrFullName(0));
        } else {
            degreeText.setVisibility(View.GONE);
        }
        // Overrides the mode choice: a depth of 0 or the current user's own account always hides
        // the label.
        if (depth == 0 || BaseApplication.getInstance().getUserId() == contact.getAccountId()) {
            degreeText.setVisibility(View.GONE);
        }
    }

    private void updateNftFlag(CloudContact contact) {
        if (contact == null) {
            nftFlag.setVisibility(View.GONE);
            return;
        }
        int isNft = contact.getLogoFlag();
        // Once the view has measured under 28dp, smallWidth keeps the flag hidden even for NFT
        // logos.
        if (isNft != 0 && !smallWidth) {
            nftFlag.setVisibility(View.VISIBLE);
            applyNftScale();
        } else {
            nftFlag.setVisibility(View.GONE);
        }
    }

    /**
     * The pivot is the top-left corner, so scaling shrinks the flag toward that corner and keeps
     * its anchor in place.
     */
    private void applyNftScale() {
        nftFlag.setPivotX(0f);
        nftFlag.setPivotY(0f);
        nftFlag.setScaleX(scale);
        nftFlag.setScaleY(scale);
    }

    /**
     * The passed contact's auth flag decides the badge when a contact is given and authVisible is
     * set. With toUid 0 and no contact, the current user's own contact decides. Otherwise the
     * badge is hidden.
     */
    protected void updateAuthV(long toUid, CloudContact info, CloudContact others) {
        if (info != null && authVisible && info.getAuthFlag() == 1) {
            authVImage.setVisibility(View.VISIBLE);
            hideAuthV(info.getIdentity());
        } else if (toUid == 0 && info == null) {
            int isCurrentUserV = BaseApplication.getInstance().getContact2().getAuthFlag();
            authVImage.setVisibility(isCurrentUserV == 1 ? VISIBLE : GONE);
            if (isCurrentUserV == 1) {
                hideAuthV(BaseApplication.getInstance().getContact2().getIdentity());
            }
        } else {
            authVImage.setVisibility(View.GONE);
        }
    }

    private void hideAuthV(int identity) {
        authVImage.setVisibility(View.GONE);
    }

    /**
     * Reports 0 whenever borders are off, even if borderWidth holds a value.
     */
    public int getBorderWidthIfUse() {
        if (!showBorder) return 0;
        return this.borderWidth;
    }

    /**
     * When enabled, the border images keep their space but draw at alpha 0. The role cover is
     * hidden so a cover from an earlier bind does not carry over.
     */
    private void resetBorders() {
        borderImage.setVisibility(showBorder ? View.VISIBLE : View.GONE);
        cornerImage.setVisibility(showBorder ? View.VISIBLE : View.GONE);
        borderImage.setImageAlpha(0);
        cornerImage.setImageAlpha(0);
        coverImage.setVisibility(View.GONE);
    }

    public ImageView getImageView() {
        return currentImage;
    }

    public void setDepth(CloudContact info, int depth) {
        depthMode = depth;
        depthMode = 0;

        // info must be non-null because getMinDepth is called on it.
        int curDepth = info.getMinDepth(0);
        if (curDepth == 0 || depth == 0 || BaseApplication.getInstance().getUserId() == info.getAccountId()) {
            degreeText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a local drawable with no badges and no frame background, keeping the frame inset by
     * borderWidth as the URL path does.
     */
    public void showPlainLogo(int logoResId) {
        borderImage.setVisibility(View.GONE);
        cornerImage.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        logoFrame.setBackgroundResource(ColorRes.transparent);

        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) logoFrame.getLayoutParams();
        params.topMargin = params.leftMargin = params.rightMargin = params.bottomMargin = borderWidth;
        logoFrame.requestLayout();

        ImageLoader2.getInstance().loadResource(getContext(), currentImage, logoResId);
    }

    public void loadLogo(long toUid, CloudContact info, String backUpLogoUrl) {
        loadLogoWithType(toUid, info, backUpLogoUrl, 0);
    }

    public void loadLogoWithType(long toUid, CloudContact info, String backUpLogoUrl, int imageType) {
        this.loadLogoInternal(toUid, info, backUpLogoUrl, imageType, false);
    }

    /**
     * Margins and borders are reset before anything is looked up, so a recycled view drops the
     * previous person's decorations. Both lookups use toUid, which is 0 for the current user.
     */
    public void loadLogoInternal(long toUid, CloudContact info, String backUpLogoUrl, int imageType, boolean saveImageType) {
        try {
            borderImage.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) logoFrame.getLayoutParams();
            params.topMargin = params.leftMargin = params.rightMargin = params.bottomMargin = borderWidth;
            logoFrame.requestLayout();

            ViewGroup.MarginLayoutParams cornerParams = (MarginLayoutParams) cornerImage.getLayoutParams();
            cornerParams.topMargin = cornerParams.rightMargin = borderWidth;
            cornerImage.requestLayout();

            resetBorders();

            CloudContact localContact = ContactHelper.getCachedCloudContacts(getContext()).get(toUid);
            BaseContact friendInfo = ContactHelper.getFriendMap(getContext()).get(toUid);
            if (toUid == 9529) friendInfo = null;
            // Precedence is the passed contact's logo, then the friend's logo, then the fallback
            // URL; this value is only used on the stored-type path below.
            String logoUrl = "";
            if (info != null) {
                logoUrl = info.getLogo();
            } else if (friendInfo != null) {
                logoUrl = friendInfo.getLogo();
            } else {
                logoUrl = backUpLogoUrl;
            }

            updateAuthV(toUid, info, localContact);

            updateDegreeText(info);

            updateNftFlag(info);

            // Friend path: a non-empty fallback URL wins over the friend's own logo. With
            // saveImageType, type 1 is stored under the friend's account id.
            if (friendInfo != null) {
                String localUrl = TextUtils.isEmpty(backUpLogoUrl) ? friendInfo.getLogo() : backUpLogoUrl;
                ImageLoader2.getInstance().loadImageRounded(getContext(), currentImage, ImageUrlUtil.getHeadPath(localUrl), false);
                if (saveImageType) {
                    SharedPrefUtils.putIntPref(getContext(), SP_CONTACT_LASTEST_LOGO_TYPE, "" + friendInfo.getAccountId(), 1);
                }
            } else {
                // An account not in the cache, bound with imageType 1 and saveImageType, whose
                // stored type is non-zero, loads its rounded image and returns early. The finally
                // block still sets the click behaviour.
                if (saveImageType && localContact == null && imageType == 1) {
                    int showType = SharedPrefUtils.getIntPref(getContext(), SP_CONTACT_LASTEST_LOGO_TYPE, "" + toUid, 0);
                    if (showType != 0) {
                        String localUrl = TextUtils.isEmpty(backUpLogoUrl) ? logoUrl : backUpLogoUrl;
                        ImageLoader2.getInstance().loadImageRounded(getContext(), currentImage, ImageUrlUtil.getHeadPath(localUrl), false);
                        return;
                    }
                } else if (localContact != null) {
                    //情况缓存类型
                    SharedPrefUtils.putIntPref(getContext(), SP_CONTACT_LASTEST_LOGO_TYPE, localContact.getAccountId() + "", 0);
                }
                borderImage.setVisibility(View.GONE);
                cornerImage.setVisibility(View.GONE);
                // Without a fallback URL the group default drawable is shown; otherwise the
                // fallback URL is loaded rounded.
                if (TextUtils.isEmpty(backUpLogoUrl)) {
                    ImageLoader2.getInstance().loadResource(getContext(), currentImage, DrawableRes.head_default_group_bg);
                } else {
                    ImageLoader2.getInstance().loadImageRounded(getContext(), currentImage, ImageUrlUtil.getHeadPath(backUpLogoUrl), false);
                }

            }
        } finally {
            // The finally block runs on early return and on exceptions too, so click handling is
            // always refreshed. Example: loadLogo(0, null, url) leaves toUid 0, and a click passes
            // the current user's id to onRoomChanged.
            if (toUid == 0) toUid = info == null ? 0 : info.getAccountId();
            if (canJumpToPersonalPage) {
                final long finalToUid = toUid;
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalToUid == 0) {
                            BaseApplication.getInstance().onRoomChanged(BaseApplication.getInstance().getUserId());
                        } else {
                            BaseApplication.getInstance().onRoomChanged(finalToUid);
                        }
                    }
                });
            } else {
                // When jumping is disabled, the outer listener is used if one is set; otherwise
                // the view is made non-clickable.
                if (outerClickListener != null) {
                    setOnClickListener(outerClickListener);
                } else {
                    setOnClickListener(null);
                    setClickable(false);
                }
            }
        }
    }

    /**
     * Example: measured 30dp wide gives scale 0.75, and under 28dp the degree label and NFT flag
     * are hidden. smallWidth stays true afterwards because nothing in this class sets it back.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < ScreenUtil.dp2px(getContext(), 28.0F)) {
            depthMode = 0;
            if (degreeText != null) degreeText.setVisibility(View.GONE);
            smallWidth = true;
            if (nftFlag != null) nftFlag.setVisibility(View.GONE);
        }
        // 按 40dp 基准等比例缩小 NFT 角标尺寸
        scale = getMeasuredWidth() / (float) ScreenUtil.dp2px(getContext(), 40.0F);
        applyNftScale();

        if (useSmallBorder) {
            authVisible = false;
            authVImage.setVisibility(View.GONE);
        } else {
            //default
            authVisible = true;
            ViewGroup.MarginLayoutParams authLP = (ViewGroup.MarginLayoutParams) authVImage.getLayoutParams();
            authLP.bottomMargin = authLP.rightMargin = borderWidth;
            // Example: 90px wide with border 0 gives 30px. half is 15, so the badge is 45x45 with
            // 15px padding top and left, and the icon occupies the bottom-right 30x30.
            authLP.width = ((int) ((getMeasuredWidth() - 2 * borderWidth) / 3f));
            authLP.height = (int) ((getMeasuredWidth() - 2 * borderWidth) / 3f);
            int half = authLP.width / 2;
            authLP.width = authLP.width + half;
            authLP.height = authLP.height + half;
            authVImage.setPadding(half, half, 0, 0);
            authVImage.requestLayout();
        }
    }

    public void bindContact(CloudContact contact) {
        bindContactWithType(contact, 0);
    }

    public void bindContact(CloudContact contact, int imageType) {
        bindContactWithType(contact, imageType);
    }

    /**
     * Set by bindPerson, bindMember and bindAccount; the plain bindContact overloads leave it
     * unchanged.
     */
    private CloudContact lastBoundContact;

    public void bindPerson(CloudContact contact) {
        lastBoundContact = contact;
        bindContact(contact);
    }

    public void setPerson(CloudContact contact) {
        bindPerson(contact);
    }

    public void setContact(CloudContact contact) {
        bindPerson(contact);
    }

    /** A member of a room, with its image type; saveImageType keeps the type for the account. */
    public void bindMember(CloudContact member, int imageType, boolean saveImageType) {
        lastBoundContact = member;
        bindContactInternal(member, imageType, saveImageType);
    }

    /** An account known only by id, with a logo to fall back to. */
    public void bindAccount(long accountId, CloudContact info, String backUpLogoUrl, int imageType, boolean saveImageType) {
        lastBoundContact = info;
        loadLogoInternal(accountId, info, backUpLogoUrl, imageType, saveImageType);
    }

    public void setLogo(long toUid, CloudContact info, String backUpLogoUrl) {
        loadLogo(toUid, info, backUpLogoUrl);
    }

    public void showLogo(long toUid, CloudContact info, String backUpLogoUrl) {
        loadLogo(toUid, info, backUpLogoUrl);
    }

    public void showLogo(long toUid, CloudContact info, String backUpLogoUrl, int imageType) {
        loadLogoWithType(toUid, info, backUpLogoUrl, imageType);
    }

    /** Draws the person bound last again with the image type. */
    public void setLogoType(int imageType) {
        // Nothing is redrawn if none of those three methods has run yet.
        if (lastBoundContact != null) {
            bindContactWithType(lastBoundContact, imageType);
        }
    }

    public void setCoverType(int role) {
        setCoverRole(role);
    }

    public void showRoleTag(int role) {
        setCoverRole(role);
    }

    public void bindContactWithType(CloudContact contact, int imageType) {
        bindContactInternal(contact, imageType, false);
    }

    /**
     * contact must be non-null. The current user's own account goes through toUid 0 with no
     * contact, which selects the own-user auth branch and the click fallback, and saveImageType is
     * not passed on.
     */
    public void bindContactInternal(CloudContact contact, int imageType, boolean saveImageType) {
        if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
            loadLogoWithType(0, null, contact.getLogo(), imageType);
        } else {
            loadLogoInternal(contact.getAccountId(), contact, contact.getLogo(), imageType, saveImageType);
        }
    }

    public static void drawCoverStub(Context context, Canvas canvas, CloudContact contact, int logoSize) {
    }

    /**
     * Draws the stable-friend ring onto the canvas at 0..logoSize in both directions, only for
     * accounts found in the friend map.
     */
    public static void drawStableFriendLogo(Context context, Canvas canvas, CloudContact contact, int logoSize) {
        CloudContact friendInfo = ContactHelper.getFriendMap(context).get(contact.getAccountId());
        if (friendInfo != null) {
            Drawable logo = context.getResources().getDrawable(DrawableRes.contact_logo_circle_stable_friend);
            logo.setBounds(0, 0, logoSize, logoSize);
            logo.draw(canvas);
        }
    }

    /**
     * Roles 1 to 3 pick a cover drawable in its small or big variant depending on useSmallBorder;
     * any other value hides the cover.
     */
    public void setCoverRole(int role) {
        coverImage.setVisibility(View.VISIBLE);
        if (role == 1) {
            coverImage.setImageResource(useSmallBorder ? DrawableRes.contact_logo_cover_group_creator_small : DrawableRes.contact_logo_cover_group_creator_big);
        } else if (role == 2) {
            coverImage.setImageResource(useSmallBorder ? DrawableRes.contact_logo_cover_watch_room_creator_small : DrawableRes.contact_logo_cover_watch_room_creator_big);
        } else if (role == 3) {
            coverImage.setImageResource(useSmallBorder ? DrawableRes.contact_logo_cover_watch_room_manager_small : DrawableRes.contact_logo_cover_watch_room_manager_big);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Triggers no relayout; the new width is used at the next load or measure pass.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCanJumpToPersonalPage(boolean canJumpToPersonalPage) {
        this.canJumpToPersonalPage = canJumpToPersonalPage;
    }

    /**
     * Jumping is switched off so the next loadLogoInternal installs this listener in its finally
     * block.
     */
    public void setOuterClickListener(OnClickListener outerClickListener) {
        this.outerClickListener = outerClickListener;
        setCanJumpToPersonalPage(false);
    }
}
