/*
 * Static helpers used by many screens. Most build an Intent and open an activity through
 * ActivityNavigator. Others assemble CusShareMenuNewDialog share sheets and fill ShareContent for
 * each platform, call ArticleApi and AldeRioApi to collect, delete or load items, and report
 * results as Intents or EventMessage objects posted on EventBus. Several entry points first call
 * checkLoggedIn, which returns true and shows a login prompt when no user is signed in, so the
 * caller stops early. The static shine fields highlight one list row once per setShiningId:
 * checkShiningView schedules the animation when a row bound to that id appears, and
 * startShiningAnimation clears the id. The rest are text and view utilities: input filters, SQL
 * where clauses for the conversation provider, QR encoding, reply-chain layout, and decor-view
 * popups found by scanning the window's children.
 */
package com.calnonia.ismpbc.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleCircleInfoAct;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.activity.ArticleFirstPublishAct;
import com.calnonia.ismpbc.activity.ArticleRecommendPublishAct;
import com.calnonia.ismpbc.activity.CardSwipeTagRmsgListAct;
import com.calnonia.ismpbc.activity.CloudContactMoreSettingAct;
import com.calnonia.ismpbc.activity.CloudContactStatisticAct;
import com.calnonia.ismpbc.activity.CusFloatView;
import com.calnonia.ismpbc.activity.DiscussDescriptionNewAct;
import com.calnonia.ismpbc.activity.InterimPublishArticleNoChoiceModuleAct;
import com.calnonia.ismpbc.activity.InterimPublishRecommendArticleAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MyCircleListAct;
import com.calnonia.ismpbc.activity.NoteSessionDetailsAct;
import com.calnonia.ismpbc.activity.PopularityAct;
import com.calnonia.ismpbc.activity.PublicEditAct;
import com.calnonia.ismpbc.activity.PublishMomentAct;
import com.calnonia.ismpbc.activity.PublishRecommendArticleAct;
import com.calnonia.ismpbc.activity.PublishVoteAct;
import com.calnonia.ismpbc.activity.RelationDegreeHelpAct;
import com.calnonia.ismpbc.activity.RemarkActivity;
import com.calnonia.ismpbc.activity.RewardHelpRmsgListAct;
import com.calnonia.ismpbc.activity.RmsgCommentSessionDetailsAct;
import com.calnonia.ismpbc.activity.RmsgDescRewardHelpAct;
import com.calnonia.ismpbc.activity.RmsgDescriptionAct;
import com.calnonia.ismpbc.activity.SearchTopicAct;
import com.calnonia.ismpbc.activity.ShareAccountRmsgListAct;
import com.calnonia.ismpbc.activity.SubscribeAccountRmsgListAct;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.ChannelManager;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.JumpHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.login.LoginDlgList;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusCommentShareInfoView;
import com.calnonia.ismpbc.view.CusInviteCircleMemberShareInfoView;
import com.calnonia.ismpbc.view.CusShareMenuNewDialog;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.ismpbc.view.SelectChannelPopupView;
import com.calnonia.ismpbc.view.ShowYourAttitudePopupView;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMQuoteLayout;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.CloneUtil;
import com.calnonia.util.DeviceUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import app.config.ServerUrls;
import app.chat.ImagePreviewHelper;
import settings.CacheKeys;
import settings.ChatSettings;
import app.share.ShareHelper;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scanqr.zxinglibrary.android.CaptureActivity;
import scanqr.zxinglibrary.bean.ZxingConfig;

/**
 * Every member is static. The shine fields and lastAttitudeClickTime are therefore process-wide
 * state shared by all callers and all activities, not kept per screen or per list.
 */
public class WidgetUtil {
    /**
     * Animator of the row highlight that is running or last ran. checkShiningView ends it when its
     * row is rebound to another id, and resetShining drops the reference.
     */
    private static AnimatorSet shineAnimator;
    /**
     * Id of the row waiting to be highlighted; 0 means nothing is pending. setShiningId sets it
     * and startShiningAnimation clears it as soon as a highlight starts.
     */
    private static long shiningId;
    /**
     * Row view being highlighted. checkShiningView compares it by reference, and the fade-out
     * update listener sets it back to null.
     */
    private static View shiningView;
    /**
     * Runnable posted last, kept so scheduleShining can remove it from the application handler
     * before posting a newer one.
     */
    private static ShineRunnable shineRunnable;

    public static void setShiningId(long id) {
        // Ids of 0 or below are ignored, so calling this with 0 cannot cancel a pending highlight;
        // resetShining does that.
        if (id > 0) {
            shiningId = id;
        }
    }

    /**
     * Shows a full-screen guide layout in the anchor's window. A tap on closeId dismisses it. Each
     * id in viewId reports its position in the varargs, so viewId {a, b} calls the listener with
     * index 0 for a and 1 for b, and the listener decides whether to dismiss the returned popup.
     */
    public static PopupWindow showGuidePopup(Context activity, View anchor, int layout, int closeId, PopupItemListener listener, int... viewId) {
        View popupView = LayoutInflater.from(activity).inflate(layout, null);
        View close = popupView.findViewById(closeId);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets PopupWindow handle outside touches and dismissal; the
        // transparent colour keeps the inflated layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        popupWindow.setAnimationStyle(R.style.GuidePopupAnimation);
        popupWindow.update();
        // NO_GRAVITY with offset 0,0 places the MATCH_PARENT window at the top left of the
        // anchor's window.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        for (int index = 0; index < viewId.length; index++) {
            // Copy of the loop index, because the anonymous listener can capture only effectively
            // final locals.
            int finalIndex = index;
            // Each id in viewId must exist in the inflated layout, since the result of
            // findViewById is used without a null check.
            popupView.findViewById(viewId[index]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(popupWindow, finalIndex);
                }
            });
        }
        return popupWindow;
    }

    /**
     * Callback for guide buttons. It receives the popup so the handler can dismiss it, and the
     * index of the tapped id in viewId.
     */
    public interface PopupItemListener {
        void onItemClick(PopupWindow popupWindow, int itemIndex);
    }

    /**
     * Stores per-account text under prefKey. Blank input removes the entry instead, so a later
     * restore never fills a field with whitespace only.
     */
    public static void saveText(Context context, String prefKey, String acouuntID, String text) {
        // Null, empty and whitespace-only text such as "   " all take the remove branch.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            SharedPrefUtils.saveString(context, prefKey, acouuntID, text);
        } else {
            SharedPrefUtils.remove(context, prefKey, acouuntID);
        }
    }

    /**
     * Puts saved text back into the field. A missing or blank stored value leaves the field's
     * current text untouched.
     */
    public static void restoreEditText(String prefKey, String acouuntID, EditText editText) {
        String text = SharedPrefUtils.getString(editText.getContext(), prefKey, acouuntID);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            editText.setText(text);
        }

    }

    /**
     * Same restore for the chat input bar. setFirstInit(true) is called before setEditString. When
     * nothing is stored, neither call happens.
     */
    public static void restoreBottomBar(String prefKey, String acouuntID, BottomIMBar bottomIMBar) {
        String text = SharedPrefUtils.getString(bottomIMBar.getContext(), prefKey, acouuntID);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            bottomIMBar.setFirstInit(true);
            bottomIMBar.setEditString(text);
        }

    }

    /**
     * Shortcut that opens the editor in multi-line mode with request code 0.
     */
    public static void openPublicEdit(BaseActivity activity, PublicEditController.EditType editType, long accountId, String topbarTitle, String oriContent, int limitCount) {
        openPublicEditAct(activity, editType, accountId, topbarTitle, oriContent, limitCount, false, 0);
    }

    /**
     * Opens PublicEditAct for a result. The extra keys are the contract with that activity and
     * must match what it reads.
     */
    public static void openPublicEditAct(BaseActivity activity, PublicEditController.EditType editType, long accountId, String topbarTitle, String oriContent, int limitCount, boolean singleLine, int requestCode) {
        Intent intent = new Intent(activity, PublicEditAct.class);
        intent.putExtra("BUNDLE_KEY_ENUM_TYPE", editType);
        intent.putExtra("BUNDLE_KEY_HOME_ID", accountId);
        intent.putExtra("BUNDLE_KEY_LIMIT_COUNT", limitCount);
        intent.putExtra("BUNDLE_KEY_ORI_CONTENT", oriContent);
        intent.putExtra("BUNDLE_KEY_TOPBAR_TITLE", topbarTitle);
        intent.putExtra("BUNDLE_KEY_SINGLE_LINE_MODE", singleLine);
        ActivityNavigator.openActivityForResult(activity, intent, requestCode);
    }

    /**
     * Both events hit the centre of the view with the same timestamp. The gesture ends with
     * ACTION_UP, so View's default touch handling clears the pressed state and calls
     * performClick.
     */
    public static void simulateClick(View v) {
        // Coordinates are in the view's own space: half its width and height, for example (50, 20)
        // for a 100 x 40 view. Meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                MotionEvent.ACTION_DOWN,
                v.getWidth() / 2f,
                v.getHeight() / 2f,
                0);
        // dispatchTouchEvent runs synchronously, so the DOWN is fully handled before the UP is
        // built.
        v.dispatchTouchEvent(event);
        MotionEvent event2 = MotionEvent.obtain(
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                MotionEvent.ACTION_UP,
                v.getWidth() / 2f,
                v.getHeight() / 2f,
                0);
        v.dispatchTouchEvent(event2);
    }

    public static void createCircleListIntent(FragmentActivity activity, ArrayList<Long> accountIdList, RmsgSelectCallback callback) {
        Intent intent = new Intent(activity, MyCircleListAct.class);
        intent.putExtra("BUNDLE_KEY_SELECTED_CIRCLE_ID_LIST", accountIdList);
    }

    public static void createSearchTopicIntent(FragmentActivity activity, RmsgSelectCallback callback) {
        Intent intent = new Intent(activity, SearchTopicAct.class);

    }

    public interface RmsgSelectCallback {

    }

    /**
     * Progress contract for a share: onStart before work begins, onProgress with current and total
     * counts, onEvent for extra codes with an int reply, and onResult with a success flag and an
     * error text.
     */
    public interface ShareCallback {

        void onStart();

        void onResult(boolean success, String error);

        int onEvent(int eventCode, int param1, Object... objs);

        void onProgress(int current, int total);
    }

    /**
     * Returns an InputFilter that drops every char for which isInvalidXmlChar is true from typed
     * or pasted text. InputFilter replaces source's start..end range with the returned value, so
     * the result holds only the kept chars. For example, typing "a", char 0x01, "b" yields "ab".
     */
    public static InputFilter createInvalidCharFilter() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A new buffer on every call keeps the filter stateless, so one instance can serve
                // any number of edits.
                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isInvalidXmlChar(codePoint)) {
                        buffer.append(codePoint);
                    } else {
                        // Only the rejected character is left out. For a surrogate pair, both
                        // halves fall in 0xD800–0xDFFF and are flagged, so this removes an emoji or
                        // other supplementary character whole instead of leaving a lone low
                        // surrogate.
                    }
                }
                // When the source carries spans, such as styled pasted text, they are copied onto
                // the filtered text so the formatting is kept. Span offsets are shifted by start
                // so they begin at offset 0 of the result.
                if (source instanceof Spanned) {
                    SpannableString toReturn = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, toReturn, 0);
                    return toReturn;
                } else {
                    // Plain sources get the buffer back. It is returned even when nothing was
                    // removed, so every edit passes through this replacement.
                    return buffer;
                }
            }

        };
    }

    /**
     * Same filter shape as createInvalidCharFilter, but the test is isControlChar, whose category
     * check covers more than control characters (see isControlChar).
     */
    public static InputFilter createControlCharFilter() {
        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isControlChar(codePoint)) {
                        buffer.append(codePoint);
                    } else {
                        // Same as the XML filter: only the rejected character is left out.
                    }
                }
                if (source instanceof Spanned) {
                    SpannableString spannedString = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, spannedString, 0);
                    return spannedString;
                } else {
                    return buffer;
                }
            }

        };
    }

    // True for characters that are not allowed in XML text.
    public static boolean isInvalidXmlChar(char c) {
        // Returns false for 0x0, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Returns true
        // for the other chars below 0x20, for 0xD800 to 0xDFFF, and for 0xFFFE and 0xFFFF. For
        // example, 0x1B gives true and 'A' (0x41) gives false.
        return c != 0x0 && c != 0x9 && c != 0xA && c != 0xD && (c < 0x20 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD) && (c < 0x10000 || c > 0x10FFFF);
    }


    /**
     * Invite kind. showInviteShareDialog passes 0 for GUEST and 1 for FAN to the card view, and
     * showInviteLinkShareDialog forwards the value unchanged.
     */
    public enum CircleInviteType {GUEST, FAN}

    /**
     * Builds an image-card share sheet for inviting people into a circle. A
     * CusInviteCircleMemberShareInfoView renders the card, and platform and save clicks turn it
     * into an image. The context must be a BaseActivity, because the permission checks cast it.
     */
    public static void showInviteShareDialog(Context context, AldeRioInfo aldeRioInfo, CircleInviteType inviteType) {
        ShareContent mShareContent = new ShareContent();
        mShareContent.setType(1);
        final CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(mShareContent);
        CusInviteCircleMemberShareInfoView cusShareInfoView = new CusInviteCircleMemberShareInfoView(context);
        // The signed-in user's contact is drawn on the card, so account info must be loaded before
        // this is called.
        cusShareInfoView.bindShareInfo(aldeRioInfo, BaseApplication.getInstance().getAccountInfo().getContact(), inviteType == CircleInviteType.GUEST ? 0 : 1);
        builder.setCustomView(cusShareInfoView);
        builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.SAVE_PICTURE, -1);
        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {
                // Saving needs storage permission. Without it, the permission is requested and
                // false is returned, so this tap saves nothing and the user must tap again.
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.SAVE_PICTURE) {
                    if (!((BaseActivity) context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                        ((BaseActivity) context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    dialog.saveShareImage(true);
                    ToastUtil.show("已保存到相册");
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                // QQ and QQ_SPACE get a local image file: saveShareImage(false) writes the card
                // and returns its path, and an empty path aborts the share with false.
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.QQ || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ_SPACE) {
                    if (!((BaseActivity) context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                        ((BaseActivity) context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    String imageUrl = dialog.saveShareImage(false);
                    if (TextUtils.isEmpty(imageUrl))
                        return false;
                    // Switches the content to a local image-only share, replacing the HTTP-image
                    // defaults of a fresh ShareContent.
                    shareContent.setQQOnlyImg(true);
                    shareContent.setHttpImg(false);
                    shareContent.setPicUrl(imageUrl);
                } else if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_CIRCLE || item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND) {
                    // WeChat targets take the captured bitmap from memory, so this branch checks
                    // no storage permission.
                    shareContent.setImage(dialog.captureBitmap());
                }
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        // The function row is hidden, leaving only the third-party and save buttons.
        customShare.hideFuncList();
        customShare.showAtBottom();
    }

    /**
     * Same flow as showInviteShareDialog, but the card is a CusCommentShareInfoView bound to one
     * comment. showArticleShareDialog opens it from its picture-card button.
     */
    public static void showCommentShareDialog(Context context, Comment comment) {
        ShareContent mShareContent = new ShareContent();
        mShareContent.setType(1);
        final CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(mShareContent);
        CusCommentShareInfoView cusShareInfoView = new CusCommentShareInfoView(context);
        cusShareInfoView.setData(comment);
        builder.setCustomView(cusShareInfoView);
        builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.SAVE_PICTURE, -1);
        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.SAVE_PICTURE) {
                    if (!((BaseActivity) context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                        ((BaseActivity) context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    dialog.saveShareImage(true);
                    ToastUtil.show("已保存到相册");
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.QQ || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ_SPACE) {
                    if (!((BaseActivity) context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                        ((BaseActivity) context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    String imageUrl = dialog.saveShareImage(false);
                    if (TextUtils.isEmpty(imageUrl))
                        return false;
                    shareContent.setQQOnlyImg(true);
                    shareContent.setHttpImg(false);
                    shareContent.setPicUrl(imageUrl);
                } else if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_CIRCLE || item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND) {
                    shareContent.setImage(dialog.captureBitmap());
                }
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        customShare.hideFuncList();
        customShare.showAtBottom();
    }

    /**
     * Offers viewing or regenerating a cached snapshot of a web page. No branch captures or
     * displays anything here; each only requests storage permission with a request code, 1002 to
     * view and 1000 to generate. The request code is therefore the only thing that carries the
     * user's choice forward.
     */
    public static void showWebSnapshotDialog(BaseActivity context, String reportUrl, long articleId, WebView webView) {
        // checkLoggedIn returns true when the user is NOT signed in, after showing a login prompt,
        // so guests stop here.
        if (checkLoggedIn(context)) return;

        // If a snapshot already exists for this URL and article id, a two-item menu appears:
        // position 0 views it and position 1 regenerates it.
        if (WebPageCapture.hasCapture(reportUrl, articleId)) {
            ListMenuDialog dialog = new ListMenuDialog(context, new String[]{"查看内容快照", "重新生成内容快照"});
            dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 0) {
                        context.requestPermissionsWithCode(1002, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                    }
                    if (position == 1) {
                        // Regenerating needs the live WebView. Without one, a toast is shown and
                        // no permission is requested.
                        if (webView != null) {
                            context.requestPermissionsWithCode(1000, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        } else {
                            ToastUtil.show("无法生成内容快照");
                        }
                    }
                }
            });
            dialog.showAtBottom();
        } else {
            // No snapshot yet, so the method goes straight to generation with code 1000.
            context.requestPermissionsWithCode(1000, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Share sheet for a feed post. Template 2 posts share their article's URL; other posts share
     * ServerUrls.rmShareUrl formatted with the post id and the current user id. statusOrigin
     * controls reporting: -1 hides the report button, 6 reports the post and 5 reports its
     * article. Any other value shows the button, but tapping it does nothing.
     */
    public static void showRmsgShareMenu(Context context, Rmsg rmsg, int statusOrigin ) {
        ShareContent shareContent = new ShareContent();
        String picUrl = ShareHelper.defaultPicUrl;
        shareContent.setPicUrl(picUrl);
        String httpUrl = "";

        if (rmsg.getTemplateId() == 2) {
            httpUrl = rmsg.getArticle().getUrl();
        } else {
            httpUrl = String.format(ServerUrls.rmShareUrl, rmsg.getId(), GroupApplication.getInstance2().getUserId());
        }
        // Effectively final copy for the anonymous listener, which uses it for copy-link and
        // in-app republishing.
        final String finalHttpUrl = httpUrl;
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(httpUrl);
        shareContent.setWxUrl(httpUrl);

        String title = "";
        if (rmsg.getTemplateId() == 2) {
            title = rmsg.getArticle().getTitle();
        } else {
            title = rmsg.getContent();
        }
        // Titles are cut to their first 20 chars. A 25-char text keeps chars 0 to 19; a text of
        // exactly 20 chars, or shorter, is unchanged.
        if (title.length() >= 20) title = title.substring(0, 20);
        shareContent.setTitle(title);

        // The detail line names the sender and the post's channel, or a fixed fallback word when
        // the post has no channel.
        String detail = new StringBuffer("来自 ").append(rmsg.getSender().getName()).append("的").append(rmsg.getChannel() != null ? rmsg.getChannel().getName() : "动态").toString();

        shareContent.setContent(detail);
        CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(shareContent);
        // saveFlag 1 means the post is already collected, so the button is shown as un-collect.
        boolean isCollected = rmsg.getSaveFlag() == 1;

        builder.addFunctionButton(isCollected ? CusShareMenuNewDialog.FunctionButtonEnum.UN_COLLECT : CusShareMenuNewDialog.FunctionButtonEnum.COLLECT);
        builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK);
        // Delete is offered only when the sender id equals the signed-in user id.
        if (rmsg.getSender().getId() == GroupApplication.getInstance2().getUserId()) {
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.DELETE);
        }
        if (statusOrigin != -1) {
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.REPORT);
        }

        // Article posts get an in-app republish button at position 0 and friend forwarding at 1.
        // Other posts get forwarding only, at position 0.
        if (rmsg.getTemplateId() == 2) {
            builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.APP, 0);
            builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.APP_FRIEND, 1);
        } else {
            builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.APP_FRIEND, 0);
        }

        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {

                if (item == CusShareMenuNewDialog.FunctionButtonEnum.COLLECT || item == CusShareMenuNewDialog.FunctionButtonEnum.UN_COLLECT) {
                    // toggleCollect decides between collecting and un-collecting, so both buttons
                    // share this single call.
                    CommonRmsgAdapter.toggleCollect(rmsg);
                } else if (item == CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK) {
                    DeviceUtil.copyToClipboard(context, finalHttpUrl);
                    ToastUtil.show("分享链接已复制到剪贴板");
                } else if (item == CusShareMenuNewDialog.FunctionButtonEnum.DELETE) {
                    // Delete asks for confirmation first. On success the hosting activity is
                    // finished, so the context must be an Activity, and a refresh Intent for the
                    // main feed list is posted on EventBus.
                    Dialog finalDialog = new EditDialog.DialogBuilder(context).setMessage("是否删除该条内容")
                            .setOkListener(new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view) {
                                    AldeRioApi.deleteRmsg(rmsg.getId() + "", new RoomApi.JsonCallback() {
                                        @Override
                                        public void onFailure(Object tag, String errMsg) {
                                            ToastUtil.show(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(Object tag, JSONObject result) {
                                            ((Activity) context).finish();
                                            EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
                                        }
                                    });
                                }
                            }).create();
                    finalDialog.setCancelable(true);
                    finalDialog.show();
                } else if (item == CusShareMenuNewDialog.FunctionButtonEnum.REPORT) {
                    // The report path depends on where the menu was opened. 6 uses
                    // CommonRmsgAdapter.reportRmsg; 5 opens report type 5 with the attached
                    // article's id and URL.
                    if (statusOrigin == 6) {
                        CommonRmsgAdapter.reportRmsg(context, rmsg);
                    } else if (statusOrigin == 5) {
                        GroupReportModel reportModel = new GroupReportModel();
                        reportModel.setArticleId(rmsg.getArticle().getId());
                        reportModel.setReportedcurl(rmsg.getArticle().getUrl());
                        JumpHelper.openReport(context, 5, reportModel);
                    }
                } else if (item == CusShareMenuNewDialog.ThirdButtonEnum.APP) {
                    // Republish passes the share URL to InterimPublishRecommendArticleAct and
                    // finishes the caller when it is an ArticleDescActivity, so Back does not
                    // return to it.
                    Intent intent = new Intent(context, InterimPublishRecommendArticleAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", finalHttpUrl);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    if (context instanceof ArticleDescActivity) {
                        ((ArticleDescActivity) context).finish();
                    }
                } else if (item == CusShareMenuNewDialog.ThirdButtonEnum.APP_FRIEND) {
                    ImTransmitHelper.getInstance().forwardRmsg(context, rmsg);
                }

                return true;
            }

            // Platform clicks keep the ShareContent prepared above unchanged.
            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        customShare.showAtBottom();
    }


    /**
     * Opens the article page with the whole Article plus its id and URL as separate extras.
     * enterMode tells ArticleDescActivity how it was reached; for example, openArticleDesc passes
     * "description".
     */
    public static void openArticleWithMode(Context context, Article article, String enterMode) {
        Intent intent = new Intent(context, ArticleDescActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);
        bundle.putLong("articleId", article.getId());
        bundle.putString("url", article.getUrl());
        bundle.putString("enterMode", enterMode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openArticleDesc(Context context, Article article) {
        openArticleWithMode(context, article, "description");
    }

    /**
     * Opens the login screen and passes the caller's class name under the clear-top key.
     */
    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginDlgList.class);
        intent.putExtra("BUNDLE_KEY_CLEAR_TOP_ACTIVITY", activity.getClass().getName());
        ActivityNavigator.openActivity(activity, intent);
    }

    public static void openTagRmsgList(Context context, String tag) {

        // Channel type 2 opens the card-swipe list; every other type opens RewardHelpRmsgListAct.
        // The two targets use different extra keys, BUNDLE_TAG and BUNDLE_KEY_TAG, so each key
        // must stay with its class.
        if (ChannelManager.getInstance().getChannelType(tag) == 2) {
            Intent intent = new Intent(context, CardSwipeTagRmsgListAct.class);
            intent.putExtra("BUNDLE_TAG", tag);
            ActivityNavigator.openActivityWithAnim(context, intent);
        } else {
            Intent intent = new Intent(context, RewardHelpRmsgListAct.class);
            intent.putExtra("BUNDLE_KEY_TAG", tag);
            ActivityNavigator.openActivityWithAnim(context, intent);
        }
    }

    public static void openChannel(Context context, long channelId) {
        openChannelRmsgList(context, channelId, 0);
    }

    /**
     * The context must be an Activity because of the cast for the login check. A non-zero status
     * means the channel is deleted and only a notice is shown. Category 2 opens the share-account
     * list with the id as a String extra; every other channel goes to its feed.
     */
    public static void openChannelDetail(Context context, Channel channel) {
        if (checkLoggedIn((Activity) context)) return;

        if (channel.getStatus() != 0) {
            ToastUtil.showNotice("该俱乐部已删除");
        } else if (channel.getCategory() == 2) {
            Intent mIntent = new Intent(context, ShareAccountRmsgListAct.class);
            mIntent.putExtra("BUNDLE_KEY_CHANNEL_ID", "" + channel.getId());
            ActivityNavigator.openActivityWithAnim(context, mIntent);
        } else {
            openChannel(context, channel.getId());
        }
    }

    public static void openPublishByTemplate(Context context, Channel channel) {
        // Picks a publish screen by substring tests on the template id string, checked in the
        // order 1, 2, 3. "2,3" opens the article-recommend screen, "1,3" opens moments, "3" opens
        // voting, and "4" opens nothing. A value such as "12" also matches "1". An empty or null
        // string defaults to the article-recommend screen.
        String templateIds = channel.getTemplateIds();
        Class<?> target;
        if (StringUtil.isEmpty(templateIds)) {
            target = PublishRecommendArticleAct.class;
        } else if (templateIds.contains("1")) {
            target = PublishMomentAct.class;
        } else if (templateIds.contains("2")) {
            target = PublishRecommendArticleAct.class;
        } else if (templateIds.contains("3")) {
            target = PublishVoteAct.class;
        } else {
            target = null;
        }
        if (target == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        intent.putExtras(bundle);
        intent.setClass(context, target);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * The channel extra is optional; a null channel opens the screen without it. The context must
     * be an Activity.
     */
    public static void openPublishRecommendArticle(Context context, Channel channel) {
        Intent intent = new Intent(context, PublishRecommendArticleAct.class);
        if (channel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", channel);
            intent.putExtras(bundle);
        }
        ActivityNavigator.openActivity((Activity) context, intent);
    }

    /**
     * After a short delay, finds the first URL on the clipboard and posts it on EventBus as an
     * Intent with the match action and a "url" extra. This runs only when the user is signed in,
     * MainActivity is on the stack and none of the publish screens are, so no link is offered
     * while one is being published.
     */
    public static void checkClipboardLink(BaseActivity context) {
        if (context == null) return;
        if (BaseApplication.getInstance().isLoggedIn()
                && ActivityStack.getInstance().containsActivity(MainActivity.class.getName())
                && !ActivityStack.getInstance().containsActivity(ArticleFirstPublishAct.class.getName())
                && !ActivityStack.getInstance().containsActivity(InterimPublishArticleNoChoiceModuleAct.class.getName())
                && !ActivityStack.getInstance().containsActivity(PublishMomentAct.class.getName())
                && !ActivityStack.getInstance().containsActivity(PublishRecommendArticleAct.class.getName())
                && !ActivityStack.getInstance().containsActivity(ArticleRecommendPublishAct.class.getName())
        ) {

            // Posting on the decor view runs the clipboard read on the UI thread 500 ms later. The
            // captured activity must still exist at that point.
            context.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null) {
                        for (int index = 0; index < clipData.getItemCount(); index++) {
                            ClipData.Item item = clipData.getItemAt(index);
                            // Items without text, such as URI-only clips, are skipped.
                            if (item != null && !TextUtils.isEmpty(item.getText())) {
                                String content = item.getText().toString();
                                if (!StringUtil.isEmpty(content)) {
                                    Pattern pattern = Pattern.compile("([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)([-A-Za-z0-9+&@#/%?=~_|!:,;'\\.\\/]|[\\u4e00-\\u9fa5])+");
                                    Matcher matcher = pattern.matcher(content);
                                    if (matcher.find()) {
                                        Intent intent = new Intent("com.calnonia.action.clipboard.match.http.https");
                                        intent.putExtra("url", matcher.group());
                                        EventBus.getDefault().post(intent);
                                        // Only the first match in the first matching item is
                                        // posted.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * A negative status means the organization is deleted, so a notice is shown instead of the
     * chat.
     */
    public static void openOrganization(Context context, AldeRioInfo aldeRioInfo) {
        if (aldeRioInfo.getStatus() < 0) {
            ToastUtil.showNotice("该组织已删除");
            return;
        }
        openIMChatById(context, aldeRioInfo.getId());
    }

    /** The organization's chat, by its id. */
    public static void openOrganization(Context context, long organizationId) {
        openIMChatById(context, organizationId);
    }

    /**
     * Same as setDividerVisibility, with the item never treated as the last in its section.
     */
    public static void updateDividerLines(ListItem cloudContact, BaseViewHolder baseViewHolder) {
        setDividerVisibility(cloudContact, baseViewHolder, false);
    }

    /**
     * Both dividers are hidden first because view holders are reused, then at most one is shown.
     * Thick wins over thin, and the last item in a section shows neither. Divider views missing
     * from the layout are skipped.
     */
    public static void setDividerVisibility(ListItem cloudContact, BaseViewHolder baseViewHolder, boolean isLastOneInSection) {
        View thickLine = baseViewHolder.getView(R.id.divider_line);
        View thinLine = baseViewHolder.getView(R.id.divider_line_thin);

        if (thickLine != null) {
            thickLine.setVisibility(View.GONE);
        }
        if (thinLine != null) {
            thinLine.setVisibility(View.GONE);
        }

        if (cloudContact.hasThickBottomLine() && thickLine != null && !isLastOneInSection) {
            thickLine.setVisibility(View.VISIBLE);
        } else if (cloudContact.hasThinBottomLine() && thinLine != null && !isLastOneInSection) {
            thinLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the publish screen preset to channel 9998, the id that getChannelName and
     * getChannelIcon map to the reward-help channel.
     */
    public static void openHelpPublish(Context context) {
        Intent intent = new Intent(context, PublishMomentAct.class);
        intent.putExtra("channelId", 9998L);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    public static void openPublishMoment(Context context, long channelId) {
        Intent intent = new Intent(context, PublishMomentAct.class);
        intent.putExtra("channelId", channelId);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * Opens the feed of one channel. Every branch, including the default, builds an intent for
     * RewardHelpRmsgListAct. The channel id is sent as a String extra and the person id as a long.
     */
    public static void openChannelRmsgList(Context context, long channelId, long channelOfPypuAid) {
        Intent intent;
        // The context must be an Activity for this cast.
        if (checkLoggedIn((Activity) context)) return;

        if (channelId == 9999L) {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        } else if (channelId == 9998L) {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        } else if (channelId == 2L) {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        } else if (channelId == 3L) {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        } else if (channelId == 20L) {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        } else {
            intent = new Intent(context, RewardHelpRmsgListAct.class);
        }

        intent.putExtra("BUNDLE_KEY_CHANNEL_ID", "" + channelId);
        intent.putExtra("BUNDLE_KEY_PERSON_AID", channelOfPypuAid);

        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * Opens topic search and returns its result under requestCode.
     */
    public static void openSearchTopic(Activity context, int requestCode) {
        Intent intent = new Intent(context, SearchTopicAct.class);
        ActivityNavigator.openActivityForResult(context, intent, requestCode);
    }

    /**
     * Share sheet for an article or one of its comments. type 0 shares the article URL, 2 the
     * article level URL with level 1, and 1 the comment URL built from the article and comment
     * ids; any other type shows an error toast and returns. A WebView in params[0] adds snapshot
     * and reload buttons. Titles and descriptions are chosen only when a platform is tapped, in
     * onPlatformClick.
     */
    public static void showArticleShareDialog(final Context context, int type , final Article article, final Comment comment, final Object... params) {
        if (checkLoggedIn((Activity) context)) return;

        ShareContent shareContent = new ShareContent();
        String picUrl = ShareHelper.defaultPicUrl;
        shareContent.setPicUrl(picUrl);
        String httpUrl = "";

        // For types 0, 1 and 2, the article image, when present, replaces the default share
        // picture.
        if (type == 0) {
            if (!TextUtils.isEmpty(article.getImage())) {
                picUrl = ImageUrlUtil.toImageUrl(article.getImage());
                shareContent.setPicUrl(picUrl);
            }
            httpUrl = String.format(ServerUrls.articleUrl, article.getId());
        }
        if (type == 2) {
            if (!TextUtils.isEmpty(article.getImage())) {
                picUrl = ImageUrlUtil.toImageUrl(article.getImage());
                shareContent.setPicUrl(picUrl);
            }
            httpUrl = String.format(ServerUrls.articleLevelUrl, article.getId(), 1);
        }
        if (type == 1) {
            if (!TextUtils.isEmpty(article.getImage())) {
                picUrl = ImageUrlUtil.toImageUrl(article.getImage());
                shareContent.setPicUrl(picUrl);
            }
            httpUrl = String.format(ServerUrls.commentUrl, article.getId(), comment.getId());
        }
        // Catches type values other than 0, 1 and 2, which leave httpUrl empty.
        if (TextUtils.isEmpty(httpUrl)) {
            ToastUtil.show("分享数据错误");
            return;
        }
        final String finalHttpUrl = httpUrl;
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(finalHttpUrl);
        shareContent.setWxUrl(finalHttpUrl);

        // && binds tighter than ||, so this reads (own comment and type 1) or (own article and
        // type 0). Type 2 is never counted as the user's own, so it always gets the report button.
        boolean isMy = comment != null && comment.getSenderAid() == BaseApplication.getInstance().getUserId() && type == 1 || article.getSenderAid() == BaseApplication.getInstance().getUserId() && type == 0;
        boolean canReport = !isMy;

        CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(shareContent);
        // The picture-card button is offered only for comment shares that have a comment.
        if (type == 1 && comment != null) {
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.BUILD_PICTURE_CARD);
        }

        // A comment counts as collected when it has a save time; without a comment, the article's
        // saveFlag of 1 decides.
        boolean isCollected = comment != null ? (comment.getSaveTime() > 0) : (article.getSaveFlag() == 1);
        // Snapshot and reload buttons are added only when params[0] is a WebView. The listener
        // casts params[0] for those buttons, which exist only in this case.
        if (params != null && params.length > 0 && params[0] instanceof WebView) {
            // The snapshot button's variant depends on whether a snapshot is already cached for
            // this article.
            if (WebPageCapture.hasCapture(article.getUrl(), article.getId())) {
                builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.WEB_VIEW_CAPTURED);
            } else {
                builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.WEB_VIEW_NOT_CAPTURED);
            }
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.REFRESH);
        }


        builder.addFunctionButton(isCollected ? CusShareMenuNewDialog.FunctionButtonEnum.UN_COLLECT : CusShareMenuNewDialog.FunctionButtonEnum.COLLECT);
        builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK);
        if (canReport) {
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.REPORT);
        }
        // Delete needs both ownership and a comment; articles cannot be deleted from this menu.
        if (isMy && comment != null) {
            builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.DELETE);
        }

        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {

                // Each button is tested separately. When a comment is present, report and collect
                // act on the comment; otherwise they act on the article.
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.REPORT) {
                    if (comment != null) {
                        reportComment(context, comment);
                    } else {
                        reportArticle(context, article);
                    }
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.COLLECT) {
                    if (comment != null) {
                        collectComment(comment);
                    } else {
                        collectArticle(article, "收藏成功");
                    }
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.REFRESH) {
                    if (params[0] instanceof WebView) {
                        WebView webView = (WebView) params[0];
                        webView.reload();
                    }
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.UN_COLLECT) {
                    if (comment != null) {
                        uncollectComment(comment);
                    } else {
                        uncollectArticle(article);
                    }
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK) {
                    // Copies the article's own URL and shows a toast saying the article link was
                    // copied.
                    DeviceUtil.copyToClipboard(context, article.getUrl());
                    ToastUtil.show("文章链接已复制到剪贴板");
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.DELETE) {
                    // DELETE is added only when comment is non-null, so getId runs only in that
                    // case.
                    deleteComment(context, comment.getId());
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.WEB_VIEW_NOT_CAPTURED || item == CusShareMenuNewDialog.FunctionButtonEnum.WEB_VIEW_CAPTURED) {
                    showWebSnapshotDialog((BaseActivity) context, article.getUrl(), article.getId(), (WebView) params[0]);
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.BUILD_PICTURE_CARD) {
                    showCommentShareDialog(context, comment);
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                // A deleted article (status -1) shows a placeholder string resource instead of its
                // title; a deleted comment is handled the same way below.
                String articleTitle = article.getStatus() == -1 ? context.getResources().getString(R.string.article_delete) : article.getTitle();
                String scoreStr = article.getRealScoreDisplayString();
                // detail combines the score string, comment count and attitude count. For type 0
                // it is the description for WECHAT_FRIEND and QQ.
                String detail = String.format("本文分值%s  %d评论 %d表态", scoreStr, article.getCommentNum(), article.getAttitudeCount());
                String articleScore = String.format("【本文分值%s】", scoreStr);
                String commentContent = comment == null ? "" : comment.getStatus() == -1 ? context.getResources().getString(R.string.discuss_delete) : comment.getContent();
                if (comment != null) {
                    comment.getScoreDisplayString();
                }
                String commentTitle = comment == null ? "" : String.format("评主%s：%s", comment.getSender().getName(), commentContent);
                String title;

                // For type 0, WECHAT_FRIEND and QQ use the title plus detail as the description.
                // WECHAT_CIRCLE and QQ_SPACE merge both into the title and leave the description
                // empty. Other platforms get a generic title. Types 1 and 2 start from the generic
                // title and are overwritten below.
                if (type == 0) {
                    if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ) {
                        title = articleTitle;
                    } else {
                        if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_CIRCLE || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ_SPACE) {
                            title = articleTitle + "  " + detail;
                        } else {
                            title = "分享";
                        }
                        detail = "";
                    }
                } else {
                    title = "分享";
                    detail = "";
                }
                // For type 2, WECHAT_FRIEND and QQ use the comment title, with the article title
                // plus score as the description, adding "..." when truncate shortened the title.
                // WECHAT_CIRCLE and QQ_SPACE use the comment title alone.
                if (type == 2) {
                    if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ) {
                        String sub = StringUtil.truncate(articleTitle, 18 * 2);
                        articleTitle = sub.equals(articleTitle) ? articleTitle : (sub + "...");
                        detail = articleTitle + "  " + articleScore;
                        title = commentTitle;
                    } else if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_CIRCLE || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ_SPACE) {
                        title = commentTitle;
                    }
                }
                // For type 1, a comment with no text is described by its attitude instead: one
                // verb when score >= 0, another when it is negative, followed by the target's
                // name.
                if (type == 1) {
                    String action = comment.getScore() >= 0 ? "抬" : "杠";
                    if (TextUtils.isEmpty(commentContent)) {
                        String attitudeText = String.format("%s %s", action, comment.getTargeter().getName());
                        commentTitle = comment == null ? "" : String.format("评主%s %s", comment.getSender().getName(), attitudeText);
                    }
                    // WECHAT_FRIEND and QQ also get the possibly shortened article title with its
                    // score as the description.
                    if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ) {
                        String sub = StringUtil.truncate(articleTitle, 18 * 2);
                        detail = (sub.equals(articleTitle) ? articleTitle : (sub + "...")) + "  " + articleScore;
                    }
                    title = commentTitle;
                }
                shareContent.setTitle(title);
                shareContent.setContent(detail);
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        // The level share (type 2) hides the function row, leaving only the platform buttons.
        if (type == 2) {
            customShare.hideFuncList();
        }
        customShare.showAtBottom();
    }

    /**
     * Shares the daily selected-comments page for key. Copy link sits in the third-party row at
     * position -2, the function row is hidden, and the title is fixed.
     */
    public static void showSelectedCommentShareDialog(Context context, String key) {
        ShareContent shareContent = new ShareContent();
        shareContent.setPicUrl(ShareHelper.defaultPicUrl);
        String httpUrl = String.format(ServerUrls.selectedCommentUrl, key);
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(httpUrl);
        shareContent.setWxUrl(httpUrl);
        CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(shareContent);
        builder.addThirdButton(CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK, -2);

        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK) {
                    DeviceUtil.copyToClipboard(context, httpUrl);
                    ToastUtil.show("分享链接已复制到剪贴板");
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                String detail = "";
                // Only WECHAT_FRIEND and QQ get a description; every other platform shares the
                // title alone.
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ) {
                    detail = "根据用户讨论的热度与评论的关注度选出的精彩评论";
                }
                shareContent.setTitle("知圈每日精选评论");
                shareContent.setContent(detail);
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        customShare.hideFuncList();
        customShare.showAtBottom();
    }

    /**
     * Shares a help page URL. type 0 uses the copy-link wording; any other value uses the
     * system-share wording.
     */
    public static void showHelpShareDialog(Context context, String httpUrl, int type) {
        ShareContent shareContent = new ShareContent();
        String picUrl = ShareHelper.defaultPicUrl;
        shareContent.setPicUrl(picUrl);
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(httpUrl);
        shareContent.setWxUrl(httpUrl);
        CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(shareContent);
        builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK);

        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.COPY_LINK) {
                    DeviceUtil.copyToClipboard(context, httpUrl);
                    ToastUtil.show("帮助链接已复制到剪贴板");
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                String title = type == 0 ? "任何app的内容可通过“复制链接”的方式分享到知圈并发布评论" : "任何app的内容可通过“系统分享”的方式分享到知圈并发布评论";
                String detail = type == 0 ? "点击任何app内容的“复制链接”后，打开“知圈”，本app会自动调用该链接，可分享内容并发布评论" : "点击任何app内容的“系统分享”找到“知圈”，点击“发送到知圈”会自动调取该内容，可分享内容并发布评论";
                // Only WECHAT_CIRCLE and QQ_SPACE fold the detail into the title and clear the
                // description; every other platform keeps both parts.
                if (item != CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND && item != CusShareMenuNewDialog.ThirdButtonEnum.QQ
                        && (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_CIRCLE || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ_SPACE)) {
                    title = title + "：" + detail;
                    detail = "";
                }
                shareContent.setTitle(title);
                shareContent.setContent(detail);
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        customShare.showAtBottom();
    }

    /**
     * Link share for circle invites. The picture-card button reopens the flow as
     * showInviteShareDialog with the same info and type, and the in-app button only shows a
     * notice.
     */
    public static void showInviteLinkShareDialog(Context context, AldeRioInfo info, CircleInviteType type) {
        ShareContent shareContent = new ShareContent();
        String picUrl = ShareHelper.defaultPicUrl;
        shareContent.setPicUrl(picUrl);
        String httpUrl = "";
        shareContent.setHttpImg(true);
        shareContent.setQQOnlyImg(false);
        shareContent.setType(82);
        shareContent.setUrl(httpUrl);
        shareContent.setWxUrl(httpUrl);
        CusShareMenuNewDialog.ShareMenuBuilder builder = new CusShareMenuNewDialog.ShareMenuBuilder(context).setShareContent(shareContent);
        builder.addThirdButton(CusShareMenuNewDialog.ThirdButtonEnum.APP, -1);
        builder.addFunctionButton(CusShareMenuNewDialog.FunctionButtonEnum.BUILD_PICTURE_CARD);

        builder.setListener(new CusShareMenuNewDialog.ShareMenuListener() {

            @Override
            public boolean onItemClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item) {
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.APP) {
                    ToastUtil.showNotice("APP内分享");
                }
                if (item == CusShareMenuNewDialog.FunctionButtonEnum.BUILD_PICTURE_CARD) {
                    showInviteShareDialog(context, info, type);
                }
                return true;
            }

            @Override
            public boolean onPlatformClick(CusShareMenuNewDialog dialog, CusShareMenuNewDialog.ShareMenuItem item, ShareContent shareContent) {
                String detail = "";
                if (item == CusShareMenuNewDialog.ThirdButtonEnum.WECHAT_FRIEND || item == CusShareMenuNewDialog.ThirdButtonEnum.QQ) {
                    detail = "根据用户讨论的热度与评论的关注度选出的精彩评论";
                }
                shareContent.setTitle("知圈每日精选评论");
                shareContent.setContent(detail);
                return true;
            }
        });

        CusShareMenuNewDialog customShare = builder.build();
        customShare.showAtBottom();
    }

    /**
     * Previews one media item by passing its size, paths and type to loadImageMessage.
     */
    public static void showMediaPreview(Activity activity, MediaResource mediaResource, ImageView imageView, View dismissView, int keyBoardHeight, int realWidth) {
        loadImageMessage(activity, mediaResource.getImageSize(), mediaResource.getFilePath(), mediaResource.getFileLocalPath(), mediaResource.getFileType(), imageView, dismissView, keyBoardHeight, realWidth);
    }

    /**
     * Builds a temporary IM message so the chat image helpers can load and preview a picture
     * outside a conversation. fileType 1 goes through ImMessageImageHelper.loadImageMessage. Other
     * types compute the display size and load the local file when it exists and is an image,
     * otherwise the remote URL. A tap on dismissView, or on imageView when dismissView is null,
     * opens the full preview.
     */
    public static void loadImageMessage(Activity activity, String imageSize, String filePath, String fileLocalPath, int fileType, ImageView imageView, View dismissView, int keyBoardHeight, int realWidth) {
        IM im = new IM();
        im.setTempFilePath(fileLocalPath);
        im.setFilePath(filePath);
        im.setFileImagePath(filePath);
        // imageSize is "width,height": "640,480" stores width "640" and height "480" as strings in
        // the imageSize node. A value without a comma throws inside the try, and no size is
        // stored.
        if (!TextUtils.isEmpty(imageSize)) {
            try {
                JSONObject sizeObj = new JSONObject();
                sizeObj.put("width", imageSize.split(",")[0]);
                sizeObj.put("height", imageSize.split(",")[1]);

                im.addExtJsonNode("imageSize", sizeObj);
            } catch (Exception e) {}
        }
        File localFile = null;
        if (fileType == 1) {
            im.setActiveType(true, 0);
            ImMessageImageHelper.loadImageMessage(activity, imageView, im, null);
        } else {
            String loadPath = ImageUrlUtil.toImageUrl(im.getFilePath());
            String filePathLocal = im.getTempFilePath();
            if (!TextUtils.isEmpty(filePathLocal)) {
                localFile = new File(filePathLocal);
            }
            im.setActiveType(true, 0);
            ImMessageImageHelper.getDisplaySizeFromIm(activity, im);

            if (ImageUrlUtil.isImageFile(filePathLocal) && localFile != null && localFile.exists()) {
                ImageLoader2.getInstance().loadImage(activity, imageView, filePathLocal);
            } else {
                ImageLoader2.getInstance().loadImage(activity, imageView, loadPath);
            }
        }

        // A realWidth of 0 means the preview uses the screen width.
        int width = realWidth == 0 ? DeviceUtil.getScreenWidth(activity) : realWidth;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewHelper.showImageMessage(activity, im, imageView, keyBoardHeight, width);
            }
        };
        (dismissView == null ? imageView : dismissView).setOnClickListener(onClickListener);
    }

    /**
     * Fills the quote bar with the replied-to comment as the sender name, a colon, then content. A
     * location takes priority over media. Otherwise only the first media item sets the label and
     * tap action: types 1 and 2 show an image label and open the image viewer, 4 and 5 a video
     * label and open the player, and 3 a voice label with no tap. With no target comment, the text
     * is empty and no listener is set.
     */
    public static void bindRmsgCommentQuote(Context context, RmsgComment comment, IMQuoteLayout quoteLayout) {
        String text = "";
        View.OnClickListener onClickListener = null;
        if (comment.getTargetComment() != null) {
            String name = comment.getTargetComment().getSender().getName();
            String content = comment.getTargetComment().getContent();
            if (comment.getTargetComment().getLocationJson() != null) {
                content = comment.getTargetComment().getContent();
                JSONObject locationJSon = comment.getTargetComment().getLocationJson();
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            double lng = locationJSon.optDouble("lng");
                            double lat = locationJSon.optDouble("lat");
                            String location = locationJSon.optString("location");
                            JumpHelper.openMapLocation(context, location, lat, lng);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
            } else if (comment.getTargetComment().getMediaList() != null && !comment.getTargetComment().getMediaList().isEmpty()) {
                final MediaResource mediaResource = comment.getTargetComment().getMediaList().get(0);
                if (mediaResource.getFileType() == 1 || mediaResource.getFileType() == 2) {
                    content = "[图片]";
                    // getImageSizeArr must hold at least two entries: index 0 is the width and
                    // index 1 the height.
                    int imgWidth = mediaResource.getImageSizeArr()[0];
                    int imgHeight = mediaResource.getImageSizeArr()[1];
                    // Without a remote path, the label still shows but the quote cannot be tapped.
                    if (!TextUtils.isEmpty(mediaResource.getFilePath())) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ImagePreviewHelper.showImageListDefault(((Activity) context), mediaResource.getFilePath(), mediaResource.getFileImagePath(), imgWidth, imgHeight, quoteLayout, 0, DeviceUtil.getScreenWidth(context));
                            }
                        };
                    }
                }
                if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                    content = "[视频]";
                    if (!TextUtils.isEmpty(mediaResource.getFilePath())) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.openVideoPlayer(context, ImageUrlUtil.toVideoUrl(mediaResource.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.toImageUrl(mediaResource.getFileImagePath()), "", false, 0L);
                            }
                        };
                    }
                }
                if (mediaResource.getFileType() == 3) {
                    content = "[语音]";
                }
            }
            text += name + "：" + content;
        }

        quoteLayout.setQuoteText(text, onClickListener);
    }

    /**
     * Same quote layout for notes, with a fixed prefix instead of a sender name. The target's
     * media list is a JSON array string and only its first element is read. A parse failure leaves
     * the plain content as the text.
     */
    public static void bindNoteQuote(Context context, Note note, IMQuoteLayout quoteLayout) {
        String text = "";
        View.OnClickListener onClickListener = null;
        if (note.getTargetNote() != null) {
            Note targetNote = note.getTargetNote();
            String content = targetNote.getContent();
            try {
                JSONArray mediaJson = new JSONArray(targetNote.getMediaList());
                if (mediaJson.length() != 0) {
                    final MediaResource mediaResource = MediaResource.newInstanceWithStr(mediaJson.getJSONObject(0));
                    if (mediaResource.getFileType() == 1 || mediaResource.getFileType() == 2) {
                        content = "[图片]";
                        int imgWidth = mediaResource.getImageSizeArr()[0];
                        int imgHeight = mediaResource.getImageSizeArr()[1];
                        if (!TextUtils.isEmpty(mediaResource.getFilePath())) {
                            onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImagePreviewHelper.showImageListDefault(((Activity) context), mediaResource.getFilePath(), mediaResource.getFileImagePath(), imgWidth, imgHeight, quoteLayout, 0, DeviceUtil.getScreenWidth(context));
                                }
                            };
                        }
                    }
                    if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                        content = "[视频]";
                        if (!TextUtils.isEmpty(mediaResource.getFilePath())) {
                            onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The player gets the target note's own file and cover paths.
                                    ActivityNavigator.openVideoPlayer(context, ImageUrlUtil.toVideoUrl(targetNote.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.toImageUrl(targetNote.getFileImagePath()), "", false, 0L);
                                }
                            };
                        }
                    }
                    if (mediaResource.getFileType() == 3) {
                        content = "[语音]";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            text += "引用：" + content;
        }

        quoteLayout.setQuoteText(text, onClickListener);
    }

    public static ArrayList<MediaResource> buildMediaResources(ArrayList<String> filePaths) {
        ArrayList<MediaResource> mediaResources = new ArrayList<>();
        if (filePaths != null && filePaths.size() > 0) {
            for (int index = 0; index < filePaths.size(); index++) {
                String filePath = filePaths.get(index);
                filePath = filePath.replace("file://", "");
                if (ImageUrlUtil.isImageFile(filePath)) {
                    int height = 0, width = 0;
                    byte[] imgData = FileUtil.readBytes(filePath);
                    // When the bytes cannot be read, the size stays "0,0".
                    if (imgData != null) {
                        Bitmap loadedImage = BitmapUtils.decodeSafely(filePath, imgData);
                        height = loadedImage.getHeight();
                        width = loadedImage.getWidth();
                    }

                    MediaResource mediaResource = new MediaResource();
                    int fileType = FileUtil.isGifFile(filePath, null) ? 2 : 1;
                    mediaResource.setFileName("");
                    mediaResource.setFilePath(filePaths.get(index));
                    mediaResource.setFileSize(new File(filePath).length());
                    mediaResource.setFileTime(0L);
                    mediaResource.setImageSize(width + "," + height);
                    mediaResource.setFileImagePath("");
                    mediaResource.setSourcePathType(0);
                    mediaResource.setFileType(fileType);
                    mediaResource.setPageJSon("");
                    mediaResource.setFileImagePath("");
                    mediaResources.add(mediaResource);
                }
            }
        }
        return mediaResources;
    }


    public static void openCloudContactStatistic(Activity context, long accountId) {
        Intent intent = new Intent(context, CloudContactStatisticAct.class);
        intent.putExtra("accountId", accountId);
        ActivityNavigator.openActivity(context, intent);
    }

    /**
     * Passes the contact's remark fields one by one and the whole CloudContact as well.
     */
    public static void openRemark(Activity context, CloudContact cloudContact) {
        Intent intent = new Intent(context, RemarkActivity.class);
        intent.putExtra("accountId", cloudContact.getAccountId());
        intent.putExtra("remark", cloudContact.getName());
        intent.putExtra("mobiles", cloudContact.getMobiles());
        intent.putExtra("remarkImage", cloudContact.getRemarkImage());
        intent.putExtra("remarkDes", cloudContact.getRemarkDes());
        intent.putExtra("cloudContact", cloudContact);
        ActivityNavigator.openActivity(context, intent);
    }

    /**
     * Relation details open only for the user's own contact or when forceShare is set; otherwise a
     * privacy notice is shown.
     */
    public static void openRelationDegree(final Activity context, CloudContact cloudContact, boolean forceShare) {
        if (cloudContact.getAccountId() != BaseApplication.getInstance().getUserId() && !forceShare) {
            ToastUtil.showNotice("为了保护用户隐私，不\n能查看人脉关系详情");
            return;
        }
        Intent intent = new Intent(context, RelationDegreeHelpAct.class);
        context.startActivity(intent);
        // Fade-in enter animation, with no exit animation for the caller.
        context.overridePendingTransition(R.anim.act_fade_in, 0);
    }

    public static void openMoreSetting(Activity context, long accountId) {
        Intent intent = new Intent(context, CloudContactMoreSettingAct.class);
        intent.putExtra("accountId", accountId);
        ActivityNavigator.openActivity(context, intent);
    }

    /**
     * Gives every clickable view in the subtree the same long-press action, reporting the pressed
     * view and the message to the listener. Non-clickable views get no listener, but their
     * children are still visited, so a clickable child inside a plain layout is bound too.
     */
    public static void bindLongClickRecursive(View v, final IM im, final ChatListPresenter.ChatItemListener listener) {
        if (listener == null) return;
        if (v != null && v.isClickable()) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick2(view, im, 0);
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            bindLongClickRecursive(viewGroup.getChildAt(i), im, listener);
        }
    }

    /**
     * Floats a CusFloatView showing count over the whole window and animates it once. The view is
     * added to the decor view, so the context must be an Activity.
     */
    public static void showFloatIntegralView(Context context, int count) {
        ViewGroup rootDecorView = (ViewGroup) ((Activity) context).getWindow()
                .getDecorView();
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final CusFloatView floatView = new CusFloatView(context);
        floatView.setGravity(Gravity.RIGHT);
        floatView.setData(count);
        rootDecorView.addView(floatView, flp);


        int screenWidth = DeviceUtil.getScreenWidth(context);
        ToastUtil.logInfo("addFloatIntegralView", "floatView: " + screenWidth);
        // The view moves up by a seventh of the screen width over 1 s; a 1080 px wide screen gives
        // -154 px through integer division.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(floatView, View.TRANSLATION_Y, 0, -screenWidth * 1 / 7);
        animator1.setDuration(1000L);

        // Eight keyframes spread over 1 s: opacity stays 1 for the first six of seven intervals
        // and drops to 0 in the last one, about 143 ms.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(floatView, View.ALPHA, 1, 1, 1, 1, 1, 1, 1, 0);
        animator2.setDuration(1000L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();

    }

    /**
     * Icon for a known channel id; unknown ids fall back to the moment icon.
     */
    public static int getChannelIcon(long channelId) {
        if (channelId == 9998L) {
            return R.drawable.discover_icon_reward_help;
        } else if (channelId == 2L) {
            return R.drawable.discover_icon_moment;
        } else if (channelId == 9999L) {
            return R.drawable.discover_icon_qa;
        } else if (channelId == 3L) {
            return R.drawable.discover_icon_comment;
        } else if (channelId == 20L) {
            return R.drawable.discover_icon_vote;
        } else if (channelId == -9999L) {
            return R.drawable.discover_icon_organization;
        }
        return R.drawable.discover_icon_moment;
    }

    /**
     * Display name for the same ids as getChannelIcon; unknown ids return an empty string.
     */
    public static String getChannelName(long channelId) {
        if (channelId == 9998L) {
            return "求助悬赏";
        } else if (channelId == 2L) {
            return "精彩瞬间";
        } else if (channelId == 9999L) {
            return "朋友问答";
        } else if (channelId == 3L) {
            return "外链内转";
        } else if (channelId == 20L) {
            return "投票";
        } else if (channelId == -9999L) {
            return "聊天室";
        }
        return "";
    }

    public static void openArticleCircleInfo(Context context, long rid) {
        Intent intent = new Intent(context, ArticleCircleInfoAct.class);
        intent.putExtra("BUNDLE_KEY_HOME_ID", rid);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * Opens the circle picker with the already selected ids and returns its result under
     * mRequestCode.
     */
    public static void openCircleListForResult(Activity context, int mRequestCode, ArrayList<Long> ridList) {
        Intent intent = new Intent(context, MyCircleListAct.class);
        intent.putExtra("BUNDLE_KEY_SELECTED_CIRCLE_ID_LIST", ridList);
        ActivityNavigator.openActivityForResult(context, intent, mRequestCode);
    }



    /**
     * Posted runnable that starts the highlight on the view captured when it was scheduled.
     */
    private static class ShineRunnable implements Runnable {
        View v;

        public ShineRunnable(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            startShiningAnimation(v);
        }
    }

    /**
     * Highlights v by animating its background. Alpha rises from 0x10 to 0xff over 500 ms, holds
     * for 1000 ms through the second animator's start delay, then falls to 0 over 500 ms.
     * shiningId is cleared first so later binds do not schedule the highlight again.
     */
    private static void startShiningAnimation(View v) {
        shiningId = 0;
        shiningView = v;
        if (v == null) {
            ToastUtil.log("test", "--- Shining view not found ---");
            return;
        }
        ValueAnimator anim = new ValueAnimator();
        anim.setIntValues(0x10, 0xff);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Builds an ARGB colour: an animated value of 0x80 shifted left by 24 gives
                // 0x80000000, and ORing 0xdddddd gives 0x80dddddd.
                int alpha = ((int) animation.getAnimatedValue()) << 24;
                int color = alpha | (0xdddddd);
                v.setBackgroundColor(color);
            }
        });
        ValueAnimator anim2 = new ValueAnimator();
        anim2.setStartDelay(1000);
        anim2.setIntValues(0xff, 0x00);
        anim2.setDuration(500);
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = ((int) animation.getAnimatedValue()) << 24;
                int color = alpha | (0xdddddd);
                v.setBackgroundColor(color);
                // Cleared on each fade-out frame, so checkShiningView stops treating v as the
                // shining row once the fade begins.
                shiningView = null;
            }
        });
        shineAnimator = new AnimatorSet();
        shineAnimator.playSequentially(anim, anim2);
        shineAnimator.start();
    }

    /**
     * Keeps only the newest request: a still-pending runnable is removed, so only the most recent
     * view starts 500 ms later.
     */
    private static void scheduleShining(View v) {
        if (shineRunnable != null) {
            BaseApplication.getInstance().getHandler().removeCallbacks(shineRunnable);
        }
        shineRunnable = new ShineRunnable(v);
        BaseApplication.getInstance().getHandler().postDelayed(shineRunnable, 500);
    }

    /**
     * Takes a row view and the id it is bound to. If that view is the one shining but now shows
     * another id, as with a recycled row, the highlight is ended. If a highlight is pending and
     * aid matches it, the highlight is scheduled on this view.
     */
    public static void checkShiningView(View v, long aid) {
        if (shiningView == v && aid != shiningId && shineAnimator != null) {
            shineAnimator.end();
            shiningView = null;
        }
        if (shiningId > 0) {
            if (aid == shiningId) {
                scheduleShining(v);
            }
        }
    }

    /**
     * Forgets the target id, the view and the animator.
     */
    public static void resetShining() {
        shiningId = 0;
        shiningView = null;
        shineAnimator = null;
    }

    /**
     * Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE and 6 is
     * SCREEN_ORIENTATION_SENSOR_LANDSCAPE. The current configuration is checked too, so either a
     * requested or an actual landscape counts.
     */
    public static boolean isLandscape(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        int actOrientation = activity.getResources().getConfiguration().orientation;
        return (orientation == 6 || orientation == 0 || actOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Lowers the text size, in px, from fontSizeMax by step until the text fits maxWidth or the
     * next size would fall below fontSizeMin. With max 30, min 20 and step 4, text too wide at 30,
     * 26 and 22 stops at 22 because 18 < 20, even if it still overflows at 22.
     */
    public static void shrinkTextToWidth(TextView mTvArtTitle, int maxWidth, float fontSizeMax, float fontSizeMin, int step) {
        mTvArtTitle.setMaxWidth(maxWidth);
        float fontSize0 = fontSizeMax;
        mTvArtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize0);
        Paint paint = mTvArtTitle.getPaint();
        String textContent = mTvArtTitle.getText().toString();
        float len = paint.measureText(textContent);
        // Because the test is >=, text exactly maxWidth wide is shrunk too.
        while (len >= maxWidth) {
            fontSize0 = fontSize0 - step;
            if (fontSize0 < fontSizeMin) {
                break;
            }
            mTvArtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize0);
            // After setTextSize the paint reflects the new size, so the next measurement uses it.
            paint = mTvArtTitle.getPaint();
            textContent = mTvArtTitle.getText().toString();
            len = paint.measureText(textContent);
        }

    }

    /**
     * Adds the draft to the account cache when no model exists for its key. Otherwise it only
     * saves the cache and does not put the passed draft.
     */
    public static void saveDraftIfAbsent(final Draft draft) {
        Draft modle = (Draft) EntityCacheController.switchAccountCache().getModelByKey(draft.getModelUstr());
        if (modle == null) {
            EntityCacheController.switchAccountCache().putModel(draft, true);
        } else {
            EntityCacheController.saveCache();
        }
    }

    /**
     * Post share menu without a report button (statusOrigin -1).
     */
    public static void showRmsgShareDialog(Context context, Rmsg rmsg) {
        showRmsgShareMenu(context, rmsg, -1);
    }

    /**
     * On success, the local article is marked as uncollected and collection lists are told to
     * refresh through EventBus; a failure shows the server message.
     */
    public static void uncollectArticle(Article article) {
        ArticleApi.uncollectArticle(article.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                article.setSaveTime(0L);
                article.setSaveFlag(0);
                EventBus.getDefault().post(new Intent("MyArticleCollectionListFragment_INTENT_UPDATE"));
                ToastUtil.show("取消收藏成功");
            }
        });
    }

    /**
     * replyMsg is shown on success; an empty replyMsg also suppresses the failure toast.
     */
    public static void collectArticle(Article article, String replyMsg) {
        ArticleApi.collectArticle(article.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                article.setSaveTime(System.currentTimeMillis());
                article.setSaveFlag(1);
                EventBus.getDefault().post(new Intent("MyArticleCollectionListFragment_INTENT_UPDATE"));
                ToastUtil.show(replyMsg);
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                if (!TextUtils.isEmpty(replyMsg)) ToastUtil.show(errMsg);
            }
        });
    }

    /**
     * Comment collection is tracked only by save time. On success, the comment-collection refresh
     * event is posted.
     */
    public static void collectComment(Comment comment) {
        ArticleApi.collectComment(comment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                comment.setSaveTime(System.currentTimeMillis());
                EventBus.getDefault().post(new Intent("MyCommentCollectionListFragment_INTENT_UPDATE"));
                ToastUtil.show("收藏成功");
            }
        });
    }

    /**
     * Clearing the save time to 0 is what marks the comment as uncollected for
     * showArticleShareDialog.
     */
    public static void uncollectComment(Comment comment) {
        ArticleApi.uncollectComment(comment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                comment.setSaveTime(0L);
                EventBus.getDefault().post(new Intent("MyCommentCollectionListFragment_INTENT_UPDATE"));
                ToastUtil.show("取消收藏成功");
            }
        });
    }

    /**
     * Fetches the post detail first, so the screen opens only for posts the server still returns.
     * The screen receives the passed rmsg, not the fetched JSON. Channel 9998 posts open
     * RmsgDescRewardHelpAct; all others open RmsgDescriptionAct.
     */
    public static void openRmsgDescription(final Context context, final Rmsg rmsg, int defaultPagePosition, long homeId) {
        if (checkLoggedIn((Activity) context)) return;

        AldeRioApi.getRmsgDetail(rmsg.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                Intent intent = new Intent();
                if (rmsg.getChannelId() == 9998L) {
                    intent.setClass(context, RmsgDescRewardHelpAct.class);
                } else {
                    intent.setClass(context, RmsgDescriptionAct.class);
                }
                Bundle bundle = new Bundle();
                bundle.putLong("rmsgCommentId", rmsg.getId());
                bundle.putSerializable("BUNDLE_RMSG_OBJECT_WHEN_NOT_LOGIN", rmsg);
                bundle.putInt("BUNDLE_DEFAULT_PAGE_POSITION", defaultPagePosition);
                bundle.putLong("BUNDLE_CURRENT_HOME_ID", homeId);
                intent.putExtras(bundle);
                ActivityNavigator.openActivityWithAnim(context, intent);
            }

            @Override
            public void onFailureDetail(Object tag, String errMsg, String jsonResult) {
                ToastUtil.show(errMsg);
                JsonUtil.getValue(jsonResult, "code", Integer.class).intValue();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    public static void openRmsgDetail(final Context context, final Rmsg rmsg) {
        openRmsgDetailWithHome(context, rmsg, 0L);
    }

    public static void openRmsgDetailWithHome(final Context context, final Rmsg rmsg, long homeId) {
        openRmsgDescription(context, rmsg, 0, homeId);
    }

    /**
     * Same server check as openRmsgDescription, then opens the comment session. direct is true
     * when aid equals the post sender's account id.
     */
    public static void openRmsgCommentSession(Context context, Rmsg rmsg, RmsgComment comment, long aid, String name, long rmsgCommentId, long homeId) {
        if (checkLoggedIn((Activity) context)) return;
        AldeRioApi.getRmsgDetail(rmsg.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                boolean direct = aid == rmsg.getSender().getAccountId();
                Intent intent = new Intent(context, RmsgCommentSessionDetailsAct.class);
                intent.putExtra("BUNDLE_RMSG_ID", rmsg.getId());
                intent.putExtra("BUNDLE_SESSION_NAME", name);
                intent.putExtra("BUNDLE_SESSION_AID", aid);
                intent.putExtra("BUNDLE_TARGET_RMSG_COMMENT_ID", rmsgCommentId);
                intent.putExtra("BUNDLE_IS_DIRECT_FRIEND_COMMENT_MODE", direct);
                intent.putExtra("BUNDLE_CURRENT_HOME_ID", homeId);
                intent.putExtra("BUNDLE_FIRST_COMMENT", comment);
                ActivityNavigator.openActivityWithAnim(context, intent);
            }

            @Override
            public void onFailureDetail(Object tag, String errMsg, String jsonResult) {
                ToastUtil.show(errMsg);
                JsonUtil.getValue(jsonResult, "code", Integer.class).intValue();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {

            }
        });
    }

    /**
     * Posts a share-to-IM request on EventBus carrying an article and a comment; shareRmsgToIM
     * uses the same action with a post instead.
     */
    public static void shareCollectionToIM(final Comment comment, final Article article) {
        Intent intent = new Intent("SHARE_MY_COLLECTION_TO_IM");
        intent.putExtra("SHARE_KEY_ARTICLE", article);
        intent.putExtra("SHARE_KEY_COMMENT", comment);
        EventBus.getDefault().post(intent);
    }

    public static void shareRmsgToIM(final Rmsg rmsg) {
        Intent intent = new Intent("SHARE_MY_COLLECTION_TO_IM");
        intent.putExtra("SHARE_KEY_RMSG", rmsg);
        EventBus.getDefault().post(intent);
    }

    /**
     * On success, posts the update event and then the finish event, both with article id 0.
     */
    public static void deleteComment(Context context, long commentId) {
        ArticleApi.deleteComment(commentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject observableResult) {
                notifyCommentAndArticleUpdated(commentId, 0L);
                postFinishCommentAndArticle(commentId, 0L);
                ToastUtil.show("评论已删除");
            }
        });
    }

    // Appends the ids that are not yet in the comma separated list.
    public static String mergeIds(String s, long... longIds) {
        // A null varargs array returns s unchanged.
        if (longIds == null) return s;
        // With an empty s, each id is appended with a trailing comma and the string is passed
        // through StringUtil.normalize after every step.
        if (TextUtils.isEmpty(s)) {
            String s2 = "";
            for (int i = 0; i < longIds.length; i++) {
                s2 += "" + longIds[i] + ",";
                s2 = StringUtil.normalize(s2);
            }
            return s2;
        } else {
            // Otherwise, ids already present as exact string entries are skipped and the rest
            // appended in order: s "1,2" with ids 2 and 3 gives "1,2,3". An id repeated in longIds
            // but absent from s is appended once per occurrence.
            List<Long> missingIds = new ArrayList<Long>();
            String[] ss = s.split(",");
            for (int i = 0; i < longIds.length; i++) {
                boolean findByAid = false;
                for (int j = 0; j < ss.length; j++) {
                    if (ss[j].equals("" + longIds[i])) {
                        findByAid = true;
                        break;
                    }
                }
                if (!findByAid) {
                    missingIds.add(longIds[i]);
                }
            }
            for (int i = 0; i < missingIds.size(); i++) {
                s = s + "," + missingIds.get(i);
            }
            return s;
        }
    }

    /**
     * Maps the note's app id, join id, session id and id onto openNoteSession's parameters.
     */
    public static void openNoteSessionFromNote(Context context, Note note , long targetNoteCommentId) {
        openNoteSession(context, note.getAppId(), note.getJoinId(), targetNoteCommentId, note.getSessionId(), note.getId());
    }

    /**
     * Opens a note discussion identified by sessionId; selfChatCircleId is sent as the note id.
     */
    public static void openNoteSession(Context context, long ocid, long joinId, long rmsgCommentId, String sessionId, long selfChatCircleId) {
        if (checkLoggedIn((Activity) context)) return;
        Intent intent = new Intent(context, NoteSessionDetailsAct.class);
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_HOME_ID", ocid);
        bundle.putString("BUNDLE_SESSION_ID", sessionId);
        bundle.putLong("BUNDLE_JOIN_ID", joinId);
        bundle.putLong("BUNDLE_TARGET_NOTE_COMMENT_ID", rmsgCommentId);
        bundle.putLong("BUNDLE_NOTE_ID", selfChatCircleId);
        intent.putExtras(bundle);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * Appends the XML and control-char filters after any existing ones: a length filter at index 0
     * stays, and the new ones take indexes 1 and 2. Filters run in array order, so existing
     * filters see the raw input first.
     */
    public static void addInputFilters(EditText editText) {

        InputFilter[] filters = editText.getFilters();
        int originalLength = filters == null ? 0 : filters.length;
        filters = Arrays.copyOf(filters, originalLength + 2);

        filters[filters.length - 2] = WidgetUtil.createInvalidCharFilter();
        filters[filters.length - 1] = WidgetUtil.createControlCharFilter();
        editText.setFilters(filters);
    }

    /**
     * SQL where clause for the user's homes in the conversation table. Checked: ungrouped rows
     * need rids > 10000 and show_flag_new 1. Unchecked: rids < 10000 or show_flag_new 1. Grouped
     * rows need home_privacy 6, and status -200 is always excluded. For user 42, checked, the
     * clause starts "accountid =42 and ((imgroupid =0 and (rids >10000 and show_flag_new =1 ))".
     */
    public static String buildHomeWhereClause(boolean isChecked) {
        String checkCond = isChecked ? "rids >10000 and " : "rids <10000 or ";
        String queryByHomeId = "accountid =" + BaseApplication.getInstance().getUserId() + " and ((imgroupid =0 and (" + checkCond + "show_flag_new =1 )) or (imgroupid >0 and (home_privacy =6 or home_privacy =6))) and status !=-200 ";
        return queryByHomeId;
    }

    /**
     * Sort order: type_1 first, then wait_to_do_time, type, imgroupnum and latesttime, all
     * descending.
     */
    public static String getDraftSortOrder() {
        return "type_1 desc,wait_to_do_time desc,type desc,imgroupnum desc,latesttime desc";
    }

    /**
     * Rows of grouped homes with home_privacy 8 or 9, the same values syncPrivateHomeConversations
     * queries.
     */
    public static String buildPrivateGroupWhereClause(boolean isChecked) {
        String queryByHomeId = "accountid =" + BaseApplication.getInstance().getUserId() + " and ((imgroupid >0 and (home_privacy =8 or home_privacy =9))) and status !=-200 ";
        return queryByHomeId;
    }

    /**
     * Without a group id, the row is found by rid with imgroupid 0; with a group id, by that id
     * alone.
     */
    public static String buildArticleWhereClause(long rid, long imgroupid) {
        String queryByHomeId = imgroupid == 0 ? "accountid =" + BaseApplication.getInstance().getUserId() + " and rids =" + rid + " and imgroupid =0" : "accountid =" + BaseApplication.getInstance().getUserId() + " and imgroupid =" + imgroupid;
        return queryByHomeId;
    }


    /**
     * Report type 5 carries the article URL, title (a placeholder when deleted) and author;
     * comment reports use type 4 with the author only.
     */
    public static void reportArticle(Context context, Article article) {
        GroupReportModel groupReportModel = new GroupReportModel();
        groupReportModel.setReportedcurl(article.getUrl());
        groupReportModel.setReportTitle(article.getStatus() == -1 ? context.getResources().getString(R.string.article_delete) : article.getTitle());
        groupReportModel.setShowAccountId(article.getSenderAid());
        JumpHelper.openReport(context, 5, groupReportModel);
    }

    public static void reportComment(Context context, Comment comment) {
        GroupReportModel groupReportModel = new GroupReportModel();
        groupReportModel.setShowAccountId(comment.getSenderAid());
        JumpHelper.openReport(context, 4, groupReportModel);
    }

    /**
     * Shows the attitude popup for a comment, reusing one already attached to the decor view.
     * Before showing, the window's soft input mode is switched to ADJUST_RESIZE, and it is
     * restored on dismiss.
     */
    public static void showAttitudePopup(Activity activity, Comment comment, ShowYourAttitudePopupView.Attitude attitude, ShowYourAttitudePopupView.AttitudeCallback callback) {
        if (checkLoggedIn(activity)) return;

        // Taps within 300 ms of the last accepted one are ignored: with the last tap at 1000, a
        // tap at 1200 returns and one at 1350 proceeds. The third test lets a tap through when the
        // clock reads earlier than the stored time.
        if (lastAttitudeClickTime > 0 && System.currentTimeMillis() - lastAttitudeClickTime < 300
                && System.currentTimeMillis() >= lastAttitudeClickTime) {
            return;
        }
        lastAttitudeClickTime = System.currentTimeMillis();
        boolean alreadyHave = false;
        ShowYourAttitudePopupView popupView = null;
        // An existing popup is brought to the front and reused, so this method adds at most one
        // popup per window.
        for (int i = 0; i < ((ViewGroup) activity.getWindow().getDecorView()).getChildCount(); i++) {
            if (((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i) instanceof ShowYourAttitudePopupView) {
                ((ViewGroup) activity.getWindow().getDecorView()).bringChildToFront(((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                popupView = ((ShowYourAttitudePopupView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                alreadyHave = true;
                break;
            }
        }
        if (!alreadyHave) {
            popupView = new ShowYourAttitudePopupView(activity);
            View bodyView = popupView.getContentFrame();
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The height is the bottom edge of the visible frame, so the popup ends where system
            // bars or the keyboard begin.
            int screenHeight = frame.bottom;
            popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(popupView);
            // Only a newly created popup registers the keyboard listener, so repeated calls do not
            // register it twice.
            bindKeyboardListener(activity, bodyView);
        }

        // The mode is read before switching, so dismissing restores the caller's own setting.
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupView.setDismissListener(new ShowYourAttitudePopupView.DismissListener() {
            @Override
            public void onDismiss() {
                activity.getWindow().setSoftInputMode(softInputMode);
            }
        });
        popupView.show(comment, attitude, callback);
    }

    /**
     * Time of the last accepted attitude tap, shared by all activities.
     */
    private static long lastAttitudeClickTime;

    // Moves the given view along with the soft keyboard.
    public static void bindKeyboardListener(Activity activity, View contentView) {
        KeyboardUtil.observe(activity, new KeyboardUtil.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(int state, int keyboardHeight) {
                // Posting with 0 delay runs the move on a later turn of the UI loop instead of
                // inside the keyboard callback.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A height of 0 means the keyboard closed, so the view returns to its
                        // resting position.
                        if (keyboardHeight == 0) {
                            KeyboardUtil.resetView(contentView);
                        } else {
                            KeyboardUtil.liftView(contentView, keyboardHeight);
                        }
                    }
                }, 0L);
            }
        });
    }

    /**
     * Back-key hook: returns the popup's handleBack result when an attitude popup is attached and
     * shown, otherwise false so the caller handles Back normally.
     */
    public static boolean handleBackForAttitudePopup(Activity activity) {
        ShowYourAttitudePopupView popupView = null;

        for (int i = 0; i < ((ViewGroup) activity.getWindow().getDecorView()).getChildCount(); i++) {
            if (((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i) instanceof ShowYourAttitudePopupView) {
                ((ViewGroup) activity.getWindow().getDecorView()).bringChildToFront(((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                popupView = ((ShowYourAttitudePopupView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                break;
            }
        }
        if (popupView != null && popupView.isShown()) {
            return popupView.handleBack();
        }
        return false;
    }



    /**
     * Clears any brightness override on the top activity's window so it follows the system setting
     * again. The stack must have a top activity.
     */
    public static void resetScreenBrightness() {
        Activity activity = ActivityStack.getInstance().top();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Posts a finish request on EventBus carrying both ids; a zero id marks that side as not set,
     * as deleteComment does with the article.
     */
    public static void postFinishCommentAndArticle(long commentId, long articleId) {
        Intent intent = new Intent("WidgetUtil_EVENT_FINISH_ACTIVITY_COMMENT_AND_ARTICLE");
        intent.putExtra("commentId", commentId);
        intent.putExtra("articleId", articleId);
        EventBus.getDefault().post(intent);
    }

    public static void notifyCommentAndArticleUpdated(long commentId, long articleId) {
        updateCommentAndArticle(commentId, articleId, null);
    }

    public static void updateCommentAndArticle(long commentId, long articleId, Comment comment) {
        postUpdateCommentEvent(commentId, articleId, comment, 0L);
    }

    /**
     * Posts the update event on the application handler after delayMills; even with 0 it runs
     * later, never inside this call. The Intent is built now, so it holds the values passed at
     * call time.
     */
    public static void postUpdateCommentEvent(long commentId, long articleId, Comment comment, long delayMills) {
        final Intent intent = new Intent("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE");
        intent.putExtra("commentId", commentId);
        intent.putExtra("articleId", articleId);
        if (comment != null) {
            intent.putExtra("comment", comment);
        }
        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(intent);
            }
        }, delayMills);
    }

    /**
     * Returns true when the user is NOT signed in, after showing a prompt whose confirm button
     * opens login; returns false when signed in. Callers therefore write if (checkLoggedIn(a))
     * return;.
     */
    public static boolean checkLoggedIn(final Activity activity) {
        if (BaseApplication.getInstance().isLoggedIn()) return false;

        final Dialog dialog = new EditDialog.DialogBuilder(activity)
                .setTitle("你还没有登录")
                .setMessage("请先登录再进行操作")
                .setCancelButton("再看看", null)
                .setOkButton("立即登录", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        openLogin(activity);
                    }
                }).create();
        dialog.show();
        return true;
    }

    /**
     * Returns the first cached draft whose comment's article has this id, or null. Every cached
     * draft must carry a comment with an article.
     */
    public static Draft findDraftByArticleId(long articleId) {
        ArrayList<Draft> articleList = getDrafts();
        for (int index = 0; index < articleList.size(); index++) {
            Draft draft = articleList.get(index);
            if (draft.getComment().getArticle().getId() == articleId) {
                return draft;
            }
        }
        return null;
    }

    public static ArrayList<Draft> getDrafts() {
        return EntityCacheController.switchAccountCache().getDrafts();
    }

    /**
     * Encodes url as a width x height QR bitmap and crops the white margin. Returns null for an
     * empty url or a size below 1.
     */
    public static Bitmap encodeQrCode(String url, int width, int height) throws WriterException {
        Bitmap bitmap = null;
        if (StringUtil.isEmpty(url) || width < 1 || height < 1) {
            Log.e("error", "CreateTwoDCode param is null " + url + ",h=" + height + ",w=" + width);
            return bitmap;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, width, height);
        Point leftPointQRCode = new Point(0, 0);
        // Row-major ARGB buffer: pixel (x, y) is at index y * width + x, opaque black for dark
        // modules and opaque white otherwise.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Records the first dark module in scan order. Later ones do not overwrite it
                    // unless it sits at (0, 0), so it gives the symbol's top-left corner.
                    if (leftPointQRCode.x == 0 && leftPointQRCode.y == 0) {
                        leftPointQRCode.x = x;
                        leftPointQRCode.y = y;
                    }
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Crop the quiet zone found before the first dark module.
        int qrWhiteSpace = Math.min(leftPointQRCode.x, leftPointQRCode.y) * 2;
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Example: a 300 x 300 code whose first dark module is at (24, 24) has a margin of 48, so
        // the crop starts at (24, 24) and is 252 x 252. The smaller of x and y is used for both
        // axes, keeping a square input square.
        return Bitmap.createBitmap(bitmap, qrWhiteSpace / 2, qrWhiteSpace / 2, width - qrWhiteSpace, height - qrWhiteSpace);
    }

    /**
     * QR code for the signed-in user's invite page, including the reset time, so a new reset time
     * gives a new code. Returns null when encoding fails.
     */
    public static Bitmap createInviteQrCode(int width, int height) {
        Bitmap mBitmap = null;
        String url = ServerUrls.hostUrl + "/fanrenlian/invite-friends/friends.html?showAccountId=" + BaseApplication.getInstance().getUserId() + "&resetQRCodeTime=" + BaseApplication.getInstance().getAccountInfo().getResetQRCodeTime() + "&inviteType=1";
        try {
            mBitmap = encodeQrCode( url , width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    public static void openPopularity(Activity activity) {
        Intent intent = new Intent(activity, PopularityAct.class);
        ActivityNavigator.openActivity(activity, intent);
    }

    /**
     * Back-key hook for the channel picker: when it is attached and shown, its saveAndDismiss
     * result is returned.
     */
    public static boolean handleBackForChannelPopup(Activity activity) {
        SelectChannelPopupView popupView = null;
        for (int i = 0; i < ((ViewGroup) activity.getWindow().getDecorView()).getChildCount(); i++) {
            if (((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i) instanceof SelectChannelPopupView) {
                ((ViewGroup) activity.getWindow().getDecorView()).bringChildToFront(((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                popupView = ((SelectChannelPopupView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(i));
                break;
            }
        }
        if (popupView != null && popupView.isShown()) {
            return popupView.saveAndDismiss();
        }
        return false;
    }

    /**
     * Note session of the current user in a home. The session id comes from
     * Note.generateSessionId, and note id 0 is passed.
     */
    public static void openHomeNoteSession(Context context, AldeRioInfo aldeRioInfo, long rmsgCommentId) {
        long accountId = BaseApplication.getInstance().getUserId();
        openNoteSession(context, aldeRioInfo.getId(), accountId, rmsgCommentId, Note.generateSessionId(aldeRioInfo.getId(), accountId), 0L);
    }

    public static void openSubscribeAccount(final Context context, final long rids) {
        openSubscribeAccountList(context, rids, 0L);
    }

    /**
     * rids is the subscribed home; curHomeId is the home the user is in, or 0 when there is none.
     */
    public static void openSubscribeAccountList(final Context context, final long rids, long curHomeId) {
        Intent intent = new Intent(context, SubscribeAccountRmsgListAct.class);
        intent.putExtra("BUNDLE_HOME_ID", rids);
        intent.putExtra("BUNDLE_CURRENT_HOME_ID", curHomeId);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }

    /**
     * Uses a per-user key, so each account keeps its own code; null or empty is stored as an empty
     * string.
     */
    public static void saveCheckCode(Context context, String checkCode) {
        SharedPrefUtils.putString(context, "SP_CHECK_CODE", "KEY_ACCOUNT_ID_" + BaseApplication.getInstance().getUserId(), TextUtils.isEmpty(checkCode) ? "" : checkCode);
    }

    public static String getCheckCode(Context context) {
        String checkCode = SharedPrefUtils.getStringOrDefault(context, "SP_CHECK_CODE", "KEY_ACCOUNT_ID_" + BaseApplication.getInstance().getUserId(), "");
        return checkCode;
    }

    /**
     * Overwrites the primary clip with an empty text clip; the log line reads it back.
     */
    public static void clearClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData data = ClipData.newPlainText(null, "");
            clipboardManager.setPrimaryClip(data);
            if (clipboardManager.hasPrimaryClip()){
                ToastUtil.log("emptyClipboard", "onDestory:" + clipboardManager.getPrimaryClip().getItemAt(0).getText());
            }
        }
    }

    /**
     * Scanner config: beep off, shake on, bar codes decoded too, white frame, corners and scan
     * line, and a full-screen scan area.
     */
    public static void openQrScanner(Activity context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(false);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.white);
        config.setFrameLineColor(R.color.white);
        config.setScanLineColor(R.color.white);
        config.setFullScreenScan(true);

        intent.putExtra("zxingConfig", config);
        ActivityNavigator.openActivity(context, intent);
    }

    /**
     * A negative status means the chat room is deleted, so only a notice is shown.
     */
    public static void openHomeChatChecked(Context context, AldeRioInfo homeInfo, long mHomeId, long mCurChatId) {
        if (homeInfo.getStatus() < 0) {
            ToastUtil.showNotice("该聊天室已删除");
        } else {
            openIMChat(context, homeInfo.getId(), mHomeId, mCurChatId);
        }
    }

    public static void openHomeChat(Context context, AldeRioInfo homeInfo) {
        openHomeChatChecked(context, homeInfo, 0L, 0L);
    }

    public static void openIMChat(Context context, long homeId, long mCircleId, long mTopicId) {
        ChatNavigator.openChatRoom(context, homeId, 0, mCircleId, 0, mTopicId);
    }

    /**
     * Chooses the screen by privacy: 6 opens the home chat, 7 the IM chat, 9 the circle chat and 8
     * the subscribe-account feed. Any other value opens nothing.
     */
    public static void openHomeByPrivacy(Context context, long homeId, int privacy, long mCircleId, long mTopicId) {
        if (privacy == 6) {
            ChatNavigator.openHomeChat(context, homeId, 0, mCircleId, 0, mTopicId);
        } else if (privacy == 7) {
            openIMChat(context, homeId, mCircleId, mTopicId);
        } else if (privacy == 9) {
            openIMChatWithTarget(context, homeId, mCircleId, mTopicId);
        } else if (privacy == 8) {
            openSubscribeAccount(context, homeId);
        }
    }

    public static void openTargetChat(Context context, long homeId) {
        openIMChatWithTarget(context, homeId, 0L, 0L);
    }

    public static void openIMChatWithTarget(Context context, long homeId, long mCircleId, long mTopicId) {
        ChatNavigator.openCircleChat(context, homeId, 0, mCircleId, 0, mTopicId);
    }

    public static void openIMChatById(Context context, long id) {
        ChatNavigator.openOrganizationChat(context, id, 0, 0L, 0);
    }

    public static boolean isControlChar(char c) {
        // Character.getType values above 10 (LETTER_NUMBER) cover every category from OTHER_NUMBER
        // on: space, line and paragraph separators, CONTROL, FORMAT, PRIVATE_USE, SURROGATE, and
        // all punctuation and symbol types. So ' ', ',' and '\n' give true, while letters, marks,
        // decimal digits and UNASSIGNED give false.
        return Character.getType(c) > 10;
    }

    /**
     * Replaces whatever is on the right of the top bar with a submit button. addView must come
     * first: RelativeLayout assigns the child its LayoutParams there, and the cast below relies on
     * that.
     */
    public static CusSubmitButton addSubmitButton(Topbar topbar, CusSubmitButton.ClickListener clickListener) {
        RelativeLayout mRightContainer = topbar.getContainer(Topbar.POSITION_RIGHT);
        mRightContainer.removeAllViews();

        CusSubmitButton cusSubmitButton = new CusSubmitButton(topbar.getContext());
        cusSubmitButton.setText("完成");
        mRightContainer.addView(cusSubmitButton);
        cusSubmitButton.setListener(clickListener);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cusSubmitButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 14 dp right margin, converted to px for this display.
        layoutParams.rightMargin = ScreenUtil.dip2px(topbar.getContext(), 14.0F);
        cusSubmitButton.requestLayout();
        return cusSubmitButton;
    }

    public static void openDiscussDescription(Context context, long commentId, long targetId, long articleId ) {
        Intent intent = new Intent(context, DiscussDescriptionNewAct.class);
        Bundle bundle = new Bundle();
        bundle.putLong("commentId", commentId);
        bundle.putLong("articleId", articleId);
        bundle.putLong("targetId", targetId);

        intent.putExtras(bundle);
        ActivityNavigator.openActivityWithAnim(context, intent);
    }


    /**
     * Drops the second newline of every pair of adjacent newlines, so runs collapse to one:
     * "a\n\n\nb" becomes "a\nb". On any exception, the original text is returned.
     */
    public static String removeBlankLines(String originalText) {

        try {
            List<Integer> spanPositions = new ArrayList<>();
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(originalText);
            // Position of the last newline seen; -2 so a lone newline at index 1 is kept.
            int continuousCount = -2;
            for (int i = 0; i < originalText.length(); i++) {
                String appendString = "" + originalText.charAt(i);
                if (appendString.equals("\n")) {
                    // continuousCount holds the index of the previous newline; after ++ it equals
                    // i only when that newline was at i - 1.
                    continuousCount++;
                    if (continuousCount == i) {
                        // Inserting at index 0 keeps positions in descending order, so deleting
                        // the highest first leaves the lower positions valid.
                        spanPositions.add(0, i);
                    }
                    continuousCount = i;
                }
            }
            for (int j = 0; j < spanPositions.size(); j++) {
                spanBuilder.delete(spanPositions.get(j), spanPositions.get(j) + 1);
            }
            return spanBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalText;
    }

    /**
     * Turns off clickable on v and on every descendant.
     */
    public static void disableClickableRecursive(View v) {
        if (v != null) {
            v.setClickable(false);
        }
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            disableClickableRecursive(viewGroup.getChildAt(i));
        }
    }

    /**
     * First build: the reply chain is made from the comment's own sons.
     */
    public static void initSonCommentList(Comment comment) {
        buildSonCommentList(comment, false, null);
    }

    // Builds the displayed reply chain and sets the dash style of each item's icon.
    public static void buildSonCommentList(Comment comment, boolean rebuild, List<Comment> list) {
        // Without a list, the chain starts from CloneUtil.copyList of the comment's sons.
        if (list == null) {
            list = CloneUtil.copyList(comment.getSonCommentList());
        }
        // On a first build, a copy of the parent heads the chain with its son list set to null, so
        // the head does not carry the chain itself.
        if (!rebuild) {
            Comment parentCopy = CloneUtil.copy(comment);
            parentCopy.setSonCommentList(null);
            list.add(0, parentCopy);
        }
        // The more entry links to the full chain. On a first build its text includes
        // getMoreSonCommentNum and it gets mark 7; on a rebuild, the entry already in the list is
        // found by its text.
        Comment moreItem = new Comment();
        if (!rebuild) {
            moreItem.setContent(String.format("查看评论链（%d条）", comment.getMoreSonCommentNum()));
            moreItem.setSpecialMark(7);
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getContent().indexOf("查看评论链") >= 0) {
                    moreItem = list.get(i);
                }
            }
        }
        // Flag 0 puts the more entry last. With two sons and 3 more, [parent, s1, s2, more] gets
        // dash modes 0, 3, 5, 2: the last son takes 5 and the more entry 2.
        if (comment.getSonCommentFlag() == 0) {
            if (comment.getMoreSonCommentNum() > 0 && !rebuild) {
                list.add(moreItem);
            }
            for (int i = 0; i < list.size(); i++) {
                // Every entry whose text differs from the more entry gets mark 1.
                if (!list.get(i).getContent().equals(moreItem.getContent())) {
                    list.get(i).setSpecialMark(1);
                }
                // i == 0 is tested first, so a one-entry chain always gets mode 0.
                if (i == 0) {
                    list.get(i).setIconDashStyleMode(0);
                } else if (i == list.size() - 1) {
                    if (comment.getMoreSonCommentNum() > 0) {
                        list.get(i).setIconDashStyleMode(2);
                        list.get(i - 1).setIconDashStyleMode(5);
                    } else {
                        list.get(i).setIconDashStyleMode(5);
                    }
                } else {
                    list.get(i).setIconDashStyleMode(3);
                }
            }
        } else if (comment.getSonCommentFlag() == 1) {
            // Flag 1 puts the more entry right after the parent. With two sons and 3 more,
            // [parent, more, s1, s2] gets dash modes 1, 7, 3, 5.
            if (comment.getMoreSonCommentNum() > 0 && !rebuild) {
                list.add(1, moreItem);
            }
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getContent().equals(moreItem.getContent())) {
                    list.get(i).setSpecialMark(1);
                }
                if (comment.getMoreSonCommentNum() > 0) {
                    if (i == 0) {
                        list.get(i).setIconDashStyleMode(1);
                    } else if (i == list.size() - 1) {
                        list.get(i).setIconDashStyleMode(5);
                    } else if (list.get(i).getContent().equals(moreItem.getContent())) {
                        list.get(i).setIconDashStyleMode(7);
                    } else {
                        list.get(i).setIconDashStyleMode(3);
                    }
                } else if (i == 0) {
                    list.get(i).setIconDashStyleMode(0);
                } else if (i == list.size() - 1) {
                    list.get(i).setIconDashStyleMode(5);
                } else {
                    list.get(i).setIconDashStyleMode(3);
                }
            }
        }
        // Marks the parent with 4 and attaches the finished chain for display.
        comment.setSpecialMark(4);
        comment.setShowSonCommentList(list);
    }

    // Adds the horizontal paddings and margins of the view and all its parents.
    public static int addHorizontalSpacing(View view, int width) {
        if (view == null) {
            return width;
        }
        // Example: width 100 in a view with 8 + 8 padding and 4 + 4 margin, inside a parent with
        // 16 + 16 padding and no margins, adds 16, 8 and 32 for 156, plus any further ancestors.
        int total = width + (view.getPaddingLeft() + view.getPaddingRight());
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            total += params.leftMargin + params.rightMargin;
        }
        ViewParent parent = view.getParent();
        // Recursion stops at the first parent that is not a View, such as the view root, which is
        // passed on as null.
        return addHorizontalSpacing(parent instanceof View ? (View) parent : null, total);
    }

    /**
     * Colours the first case-insensitive match of keyword; an empty keyword or no match returns
     * text unchanged. "Hello World" with "world" colours 6..11.
     */
    public static CharSequence highlightKeyword(CharSequence text, String keyword, int color) {
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.toString().toLowerCase().indexOf(keyword.toLowerCase());
        // end is computed before the start < 0 check but is used only after it.
        int end = keyword.length() + start;
        if (start < 0) {
            return text;
        }
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Posts a tab-and-page event, then a plain tab-selection event for the same tab.
     */
    public static void gotoTabAndPage(int tab, int page) {
        Intent intent = new Intent("INTENT_GOTO_SPECIFIC_TAB_AND_PAGE");
        intent.putExtra("tab", tab);
        intent.putExtra("page", page);
        EventBus.getDefault().post(intent);
        Intent tabIntent = new Intent("com.calnonia.action.select.home.tab");
        tabIntent.putExtra("tab", tab);
        EventBus.getDefault().post(tabIntent);
    }

    public static void selectHomeTab(int tab) {
        Intent intent = new Intent("com.calnonia.action.select.home.tab");
        intent.putExtra("tab", tab);
        EventBus.getDefault().post(intent);
    }

    /**
     * Sets the info's flag to 3 or 1, saves the entity cache, then updates a comma-separated id
     * list in ChatSettings and posts EventMessage 9000000. Saved "5,7" with 9 enabled gains 9;
     * disabling 7 from "5,7" leaves 5, joined by StringUtil.join.
     */
    public static void setMyMessageFlag(AldeRioInfo info, boolean enable) {
        ChatSettings settings = ChatSettings.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getUserId());
        info.setMyMessageFlag(enable ? 3 : 1);
        EntityCacheController.saveCache();
        String key = CacheKeys.myMessageFlagKey();
        String saved = settings.getString(key, "");
        // With nothing saved and enable true, the id itself seeds the list, and the later contains
        // check then skips adding it a second time.
        List<String> ids = Arrays.asList((TextUtils.isEmpty(saved) && enable ? saved + info.getId() : saved).split(","));
        ArrayList<String> idList = new ArrayList<>(ids);
        if (idList.contains("" + info.getId()) && !enable) {
            idList.remove("" + info.getId());
        }
        if (!idList.contains("" + info.getId()) && enable) {
            idList.add("" + info.getId());
        }
        String joined = StringUtil.join(idList);
        settings.putString(BaseApplication.getInstance(), key, joined);
        EventBus.getDefault().post(new EventMessage(9000000));
    }

    // Removes local conversations of private homes that are gone and stores the given ones.
    public static void syncPrivateHomeConversations(Context context, ArrayList<AldeRioInfo> homeList) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImConversationUri.getUri(context);
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "" + BaseApplication.getInstance().getUserId();
        selectionArgs[1] = "8";
        selectionArgs[2] = "9";
        // Selects this user's conversation rows with home_privacy 8 or 9.
        Cursor cursor = contentResolver.query(uri, null, "accountid =? and (home_privacy =? or home_privacy =? )", selectionArgs,
                null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                long groupId = cursor.getLong(cursor.getColumnIndex("imgroupid"));
                boolean found = false;
                // Each local row that matches a home removes that home from homeList, so the
                // caller's list is changed. Rows with no match are deleted.
                for (int i = 0; i < homeList.size(); i++) {
                    if (homeList.get(i).getId() == groupId) {
                        homeList.remove(i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ImDbHelper.deleteConversation(context, groupId);
                }
            } while (cursor.moveToNext());
        }
        // After the scan, homeList holds only homes without a local row, and each gets a new
        // conversation stamped with the current time.
        cursor.close();
        // The default last message is a string resource; it is replaced by the home's latest
        // record text whenever reading that text succeeds.
        String lastMessage = BaseApplication.getInstance().getString(R.string.politics_warning);
        for (int i = 0; i < homeList.size(); i++) {
            AldeRioInfo info = homeList.get(i);
            try {
                lastMessage = info.getLastChatRecord().getMsgMax100();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImDbHelper.insertConversation(context, 0L, info.getId(), lastMessage, System.currentTimeMillis(), 0,
                    info.getPrivacy(), "");
        }
    }
}
