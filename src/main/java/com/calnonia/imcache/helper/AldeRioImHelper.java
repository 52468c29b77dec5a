/*
 * Extends the chat-list presenter with layouts and binders for extra message types.
 * resolveLayoutId picks a me or other layout for each type, and the type binders either hand the
 * message to a custom card view or first parse a JSON node from its extJson into a model. Notice
 * rows get tappable spans that post intents on EventBus or start activities, and formatMessage
 * turns digit runs into phone spans that open a call, copy or add-contact menu. Avatars and
 * nicknames are resolved through group membership, using the info from setHomeInfo when it is set.
 * Type 10 rows fetch post details once per id into postInfoList, which updatePostCounts later
 * patches and writes back to the IM database.
 */
package com.calnonia.imcache.helper;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.SpanTouchMovementMethod;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ConfirmHomeInvitationAct;
import com.calnonia.ismpbc.adapter.CommonActiveAdapter;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusAppointmentCardInIM;
import com.calnonia.ismpbc.view.CusBestImSetForFaceChatView;
import com.calnonia.ismpbc.view.CusCreateTopicView;
import com.calnonia.ismpbc.view.CusForwardImView;
import com.calnonia.ismpbc.view.CusHotTopicImView;
import com.calnonia.ismpbc.view.CusIMSubscribeCardView;
import com.calnonia.ismpbc.view.CusRecordSetView;
import com.calnonia.ismpbc.view.CusSyncToSonHomeImView;
import com.calnonia.ismpbc.view.CusUrlCardView;
import com.calnonia.ismpbc.view.CusWatchRoomShareCardView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.IMPost;
import com.calnonia.ismpbc.view.IMSendFileLayout;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Binds virtual-home message types on top of ChatListPresenter. It keeps per-instance caches of
 * post details and a single say-hi animation handle that is shared by all rows.
 */
public class AldeRioImHelper extends ChatListPresenter {

    /**
     * Set only through setExtraTag. It is handed to a CommonActiveAdapter only when a type 105 row
     * creates that adapter, so it must be set before the first such bind; rows that reuse an
     * adapter keep the board they were created with.
     */
    protected FaceChatListCommentBoardView commentBoardView;
    /**
     * One handle for the whole presenter. Each say-hi bind stops the previous loop before it
     * starts a new one, so only the most recently bound say-hi row keeps shaking. State 3 stops
     * the loop without starting another.
     */
    private YoYo.YoYoString sayHiAnimation;
    /**
     * Optional. When it is non-null and the message has a group id, bindPersonLogo searches
     * members in it directly, without checking that its id matches the message's group id. When it
     * is null, the cache and controller lookups are used instead.
     */
    private AldeRioInfo homeInfo;
    /**
     * Post details fetched for type 10 rows. The list grows by one entry per successful fetch and
     * nothing here removes entries. bindItemType10 and updatePostCounts both search it linearly by
     * post id.
     */
    private ArrayList<AldeRioPostInfo> postInfoList = new ArrayList<>();
    /**
     * Post ids whose detail request is still in flight. This keeps a row that rebinds before the
     * response arrives from sending a second request. An id is removed again in onSuccess and
     * onFailure.
     */
    private ArrayList<Long> pendingPostIds = new ArrayList<>();

    /**
     * The activity is passed to the superclass; the activity field used throughout for resources
     * and starting intents is read from there.
     */
    public AldeRioImHelper(Activity activity) {
        super(activity);
    }

    // 拨打电话
    private void dialPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // The number is used as given, so spaces kept from formatMessage's match stay in the tel:
        // URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Picks one of four sub-layouts by item type: 1003 selects the vote layout, 1002 the share-url
     * layout, 1001 the picture-and-text layout, and any other type the unknown layout. The wxgzh
     * layout is always hidden in this variant. For example, type 1151 lands on the unknown layout
     * here but on wxgzh in bindForwardHome8Rmsg.
     */
    private void bindForwardRmsg(final BaseViewHodler hodler, Rmsg rmsg) {
        View view;
        // Each check below overwrites view, so the picture-and-text layout is only the default
        // that the later tests replace.
        final int modelType = rmsg.getItemType();
        View mImgTxtView = hodler.getView(R.id.rmsg_layout_pic_and_text);
        mImgTxtView.setVisibility(View.GONE);
        view = mImgTxtView;

        View mVoteView = hodler.getView(R.id.rmsg_layout_vote);
        mVoteView.setVisibility(View.GONE);
        if (modelType == 1003) {
            view = mVoteView;
        }

        View mShareUrlView = hodler.getView(R.id.rmsg_layout_share_url);
        mShareUrlView.setVisibility(View.GONE);
        if (modelType == 1002) {
            view = mShareUrlView;
        }

        View mWxGzhView = hodler.getView(R.id.rmsg_layout_wxgzh);
        mWxGzhView.setVisibility(View.GONE);

        View unKnowItem = hodler.getView(R.id.rmsg_layout_unknown);
        unKnowItem.setVisibility(View.GONE);
        // This test must stay after the others because it is the only one that overrides every
        // earlier choice for types outside the known set.
        if (modelType != 1001 && modelType != 1002
                && modelType != 1003) {
            view = unKnowItem;
        }

        // All four sub-layouts were hidden above, so exactly one is visible after this, even on a
        // recycled row that showed a different type before.
        view.setVisibility(View.VISIBLE);
        // 操作按钮配置
        if (view != unKnowItem) {
            // The unknown layout is only shown and gets no content binding. The chosen known
            // layout loses its own padding so the chat bubble supplies the spacing.
            view.setPadding(0, 0, 0, 0);
            // Wrapping the chosen sub-layout lets CommonRmsgAdapter find its child views by id
            // inside that sub-layout rather than in the whole row.
            BaseViewHolder viewHolder = new BaseViewHolder(view);
            final CommonRmsgAdapter.RenderConfig config = new CommonRmsgAdapter.RenderConfig();
            config.setContext(activity);

            // Passes 138 dp, converted to pixels for the current screen, to the render config
            // before the display mode is set. FUNCTION_MORE_DISABLE is chosen as the display mode.
            config.onPageChanged(ScreenUtil.dp2px(activity, 138));
            config.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_DISABLE);

            // When the rendered data changes, the whole selection is rerun on the same holder with
            // the same captured rmsg, and a fresh config is built each time.
            config.setDataChangedListener(new CommonRmsgAdapter.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    bindForwardRmsg(hodler, rmsg);
                }
            });
            CommonRmsgAdapter.bindRmsg(viewHolder, rmsg, config);
        }
    }

    /**
     * Same selection as bindForwardRmsg with one more case: type 1151 shows the wxgzh layout. The
     * config also carries the session's target IM id and turns off the avatar frame.
     */
    private void bindForwardHome8Rmsg(final BaseViewHodler hodler, Rmsg rmsg) {
        View view;
        final int modelType = rmsg.getItemType();
        View mImgTxtView = hodler.getView(R.id.rmsg_layout_pic_and_text);
        mImgTxtView.setVisibility(View.GONE);
        view = mImgTxtView;

        View mVoteView = hodler.getView(R.id.rmsg_layout_vote);
        mVoteView.setVisibility(View.GONE);
        if (modelType == 1003) {
            view = mVoteView;
        }

        View mShareUrlView = hodler.getView(R.id.rmsg_layout_share_url);
        mShareUrlView.setVisibility(View.GONE);
        if (modelType == 1002) {
            view = mShareUrlView;
        }

        View mWxGzhView = hodler.getView(R.id.rmsg_layout_wxgzh);
        mWxGzhView.setVisibility(View.GONE);
        // Placed before the unknown test, so 1151 is kept only because the final condition also
        // excludes it.
        if (modelType == 1151) {
            view = mWxGzhView;
        }

        View unKnowItem = hodler.getView(R.id.rmsg_layout_unknown);
        unKnowItem.setVisibility(View.GONE);
        if (modelType != 1001 && modelType != 1002
                && modelType != 1003 && modelType != 1151) {
            view = unKnowItem;
        }

        view.setVisibility(View.VISIBLE);
        // 操作按钮配置
        if (view != unKnowItem) {
            view.setPadding(0, 0, 0, 0);
            BaseViewHolder viewHolder = new BaseViewHolder(view);
            final CommonRmsgAdapter.RenderConfig config = new CommonRmsgAdapter.RenderConfig();
            config.setContext(activity);
            // Tells the renderer which chat this forwarded item appears in; bindForwardRmsg leaves
            // this unset.
            config.setSessionAid(getTargetImId());
            config.onPageChanged(ScreenUtil.dp2px(activity, 138));
            config.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_DISABLE);
            config.setShowAvatarFrame(false);
            config.setDataChangedListener(new CommonRmsgAdapter.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    bindForwardHome8Rmsg(hodler, rmsg);
                }
            });
            CommonRmsgAdapter.bindRmsg(viewHolder, rmsg, config);
        }
    }

    /**
     * Expects the row layout to hold a CusIMSubscribeCardView under card_frame. The cast fails
     * with ClassCastException for any other view type.
     */
    private void bindHomeCard(final BaseViewHodler hodler, AldeRioInfo info) {
        CusIMSubscribeCardView cardView = (CusIMSubscribeCardView) hodler.getView(R.id.card_frame);
        cardView.setData(info);
    }

    /**
     * The menu items map by position: 0 opens the dialer, 1 copies the number and shows a toast,
     * and 2 opens the contacts insert screen. Positions beyond 2 do nothing.
     */
    private void showPhoneActions(final String phone) {
        String[] strings = new String[]{"呼叫", "复制号码", "添加到手机通讯录"};
        ListMenuDialog dialog = new ListMenuDialog(activity, strings);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                if (position == 0) {
                    dialPhone(phone);
                }
                if (position == 1) {
                    ClipboardUtil.copyToClipboard(activity, phone);
                    ToastUtil.show("已复制到剪贴板");
                }
                if (position == 2) {
                    // Opens the system contact editor with the number prefilled through the
                    // Insert.PHONE extra, so the user finishes and saves the entry there.
                    Intent intent = new Intent(
                            Intent.ACTION_INSERT,
                            Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                                    "contacts"));
                    intent.setType("vnd.android.cursor.dir/person");
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    activity.startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * The shared item listener is passed into the view so taps inside the hot-topic card reach the
     * presenter's listener.
     */
    @Override
    protected void bindItemType25(BaseViewHodler hodler, IM im) {
        CusHotTopicImView hotTopic = (CusHotTopicImView) hodler.getView(R.id.hot_topic);
        hotTopic.setData(im, listener);
    }

    /**
     * Must receive a FaceChatListCommentBoardView, or the cast throws. A null tag clears the board
     * for adapters created afterwards.
     */
    @Override
    public void setExtraTag(Object tag) {
        commentBoardView = (FaceChatListCommentBoardView) tag;
    }

    @Override
    protected void bindItemType24(BaseViewHodler hodler, IM im) {
        CusSyncToSonHomeImView syncToSonHome = (CusSyncToSonHomeImView) hodler.getView(R.id.sync_to_son_home_im);
        syncToSonHome.bind(im, listener);
    }

    /**
     * The bubble side is only forced to 1; for other layout keys the view keeps whatever side it
     * already had. bindItemType10 also calls this for URL-card posts, with the post's extJson
     * swapped in.
     */
    @Override
    protected void bindItemType23(BaseViewHodler hodler, IM im) {
        CusUrlCardView urlCardView = (CusUrlCardView) hodler.getView(R.id.url_card_view);
        urlCardView.setData(im);
        // Only the low 12 bits of the layout key are compared. For example, 0x2001 & 0xfff is 1,
        // which selects side 1, while 0x2002 gives 2 and leaves the side unchanged.
        if ((getLayoutKey(im) & 0xfff) == 1) {
            urlCardView.setBubbleSide(1);
        }
    }

    /**
     * Layouts without a chat_logo view are skipped. Anonymous messages are tested first, then type
     * 34 rows that are not on layout 1, which show the forwarded home's logo; every other row goes
     * through bindPersonLogo.
     */
    @Override
    protected void bindLogo(BaseViewHodler hodler, IM im) {
        CusPersonLogoView logoView = (CusPersonLogoView) hodler.getView(R.id.chat_logo);
        if (logoView == null) {
            return;
        }

        // An anonymous row gets the placeholder only when extJson holds an anonymousjson object.
        // Otherwise the logo view is left as it was.
        if (isHideName(im)) {
            if (!TextUtils.isEmpty(im.getExtJson())) {
                // JSON errors are swallowed here, so a malformed extJson leaves the logo view
                // untouched.
                try {
                    JSONObject anonymousJson = JsonUtil.getValue(im.getExtJson(), "anonymousjson",
                            JSONObject.class);
                    if (anonymousJson != null) {
                        logoView.showPlainLogo(R.drawable.im_comment_hide_name_logo);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // This is the same type 34 and layout-key test that bindChatName uses, so the logo and
            // the name switch together.
            int layout = getLayoutKey(im) & 0xfff;
            if (im.getFileType() == 34 && layout != 1) {
                bindSubscribeAccount(hodler, im);
            } else {
                bindPersonLogo(logoView, im.getSender(), im.getImGroupId(), im.getFromAccount(),
                        im.getShowFlagNew(), im.getFromAccountLogo());
            }
        }
    }

    /**
     * Resolves a member and a home for the message's group, then draws the logo. The current user
     * gets the app's own logo, known members get contact binding plus a cover role, and anyone
     * else triggers a contact fetch. When gid is 0 or less, no member lookup happens at all.
     */
    public void bindPersonLogo(final CusPersonLogoView logoView, final CloudContact contact, final long gid, final long accountId,
                               final int showFlag, final String logo) {
        if (logoView == null)
            return;
        // Starts from the helper's homeInfo, so a caller that set it avoids the cache and
        // controller lookups below.
        AldeRioInfo sendIMHome = this.homeInfo;
        AldeRioMember member = null;
        // With no preset home, the cached info is used only if its id equals gid. For example, a
        // cached home with id 12 for a gid of 15 falls through to findMember and findInfo on the
        // controller.
        if (gid > 0 && sendIMHome == null) {
            sendIMHome = AldeRioCache.getInstance().getCachedInfo(gid);
            if (sendIMHome != null && sendIMHome.getId() == gid) {
                member = AldeRioController.getInstance().findMemberIn(sendIMHome, accountId);
            } else {
                member = AldeRioController.getInstance().findMember(gid, accountId);
                sendIMHome = AldeRioController.getInstance().findInfo(gid);
            }
        } else if (gid > 0) {
            // A preset home is trusted as the group's home, whatever its id.
            member = AldeRioController.getInstance().findMemberIn(sendIMHome, accountId);
        }
        // For the current user the message's logo argument is ignored and the app's stored logo is
        // shown. The cover role is set only when both the home and the member were found.
        if (accountId == BaseApplication.getInstance().getUserId()) {
            logoView.loadLogo(0, null, BaseApplication.getInstance().getLogo2());
            if (sendIMHome != null && member != null) {
                logoView.setCoverRole(member.getLogoCoverType(sendIMHome.getPrivacy(), sendIMHome.getCreatorAid()));
            }
        } else {
            // The last argument, gid == 0, is true for one-to-one messages.
            if (member != null) {
                logoView.bindContactInternal(member, showFlag, gid == 0);
                if (sendIMHome != null) {
                    logoView.setCoverRole(member.getLogoCoverType(sendIMHome.getPrivacy(), sendIMHome.getCreatorAid()));
                }
            } else {
                // With no member found, the contact is fetched by account id and the logo is drawn
                // when the result comes back. This may happen after this method has returned.
                EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class,
                        accountId, false, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                            @Override
                            public void onLoaded(CloudContact contact, boolean isChanged, JSONObject extra) {
                                // Inside onLoaded the name contact is the callback's own
                                // parameter, so the freshly loaded contact is used here.
                                logoView.loadLogoInternal(accountId, contact, logo, showFlag, gid == 0);
                            }

                            @Override
                            public void onNotCached() {
                                // In onNotCached and onError, contact is the one the caller passed
                                // in, so the logo falls back to the caller's data and logo URL.
                                logoView.loadLogoInternal(accountId, contact, logo, showFlag, gid == 0);
                            }

                            @Override
                            public void onError(String error) {
                                logoView.loadLogoInternal(accountId, contact, logo, showFlag, gid == 0);
                            }
                        });
            }
        }
    }

    /**
     * Returns false for one-to-one messages. For any group message it returns true, including the
     * case where nothing is posted because the sender is the current user or has account id 0.
     */
    @Override
    protected boolean onLogoLongClick(IM im) {
        // 只能处理群聊
        if (im.getImGroupId() == 0)
            return false;
        long accountId = im.getFromAccount();
        long groupId = im.getImGroupId();
        // The event carries a display name and an account id. The name is the member's group-aware
        // nickname when the member is known, otherwise the real name stored on the message.
        if (accountId > 0 && accountId != BaseApplication.getInstance().getUserId()) {
            AldeRioMember member = AldeRioController.initForAccount(
                    BaseApplication.getInstance().getUserId()).findMember(groupId,
                    im.getFromAccount());
            String name = null;
            if (member != null)
                name = member.getNameConcernQuanNick(groupId);
            else
                name = im.getFromAccountRealName();
            // The intent is posted on EventBus and is not sent as a system broadcast, so only
            // EventBus subscribers receive it.
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
            intent.putExtra("name", name);
            intent.putExtra("accountId", accountId);
            EventBus.getDefault().post(intent);
        }
        return true;
    }

    /**
     * Only type 34 rows off layout 1 get a name here, taken from the home object inside
     * forwardHome8Rmsg. optString yields an empty string when name is missing. All other rows
     * leave the name views as they are.
     */
    @Override
    public void bindChatName(BaseViewHodler hodler, IM im) {
        int layout = getLayoutKey(im) & 0xfff;
        if (im.getFileType() == 34 && layout != 1) {
            // getExtJsonNode looks up the nested forwardHome8Rmsg, then home path in the message's
            // extJson.
            String toFullName = im.getExtJsonNode("forwardHome8Rmsg", "home", JSONObject.class).optString("name");
            hodler.setText(R.id.chat_name, toFullName);
            hodler.getView(R.id.chat_name_parent).setVisibility(View.VISIBLE);
            TextView tvFlagIcon = (TextView) hodler.getView(R.id.group_admin_flag_icon);
            if (tvFlagIcon != null) {
                tvFlagIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null for one-to-one chats. In a group, a from-account of 0 is read as the current
     * user. For example, group 55 with from-account 0 gives the current user's nickname in group
     * 55.
     */
    @Override
    protected String getNameOverride(IM im) {
        long gid = im.getImGroupId();
        if (gid == 0)
            return null;
        // The controller is initialised for the current user's account before the nickname lookup.
        long accountId = im.getFromAccount() == 0 ? BaseApplication.getInstance().getUserId()
                : im.getFromAccount();
        return AldeRioController
                .initForAccount(BaseApplication.getInstance().getUserId())
                .getMemberNickname(gid, accountId);
    }

    /**
     * The text tests run in order and the first match wins, so a message matching several patterns
     * gets only the earliest treatment. Each span branch puts a CallbackClickableSpan over the
     * last occurrence of its keyword. SpanTouchMovementMethod lets that span receive taps.
     */
    @Override
    protected void bindNotice(BaseViewHodler hodler, IM im) {
        // The span calls followAccount for the message's sender with an empty extra and a true
        // flag. Success shows a fixed toast; failure shows the server's message.
        if (im.getMsg().contains("目前的状态是你“悄悄关注”对方") || im.getMsg().contains("已经取消对你的关注。请先关注对方后")) {
            TextView textView = (TextView) hodler.getView(R.id.noti);
            final String msg = im.getMsg();
            SpannableString spannableString = new SpannableString(msg);
            textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            CallbackClickableSpan clickableSpan = new CallbackClickableSpan("立即关注");
            clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    String extra = "";
                    AldeRioApi.followAccount(im.getFromAccount(), extra, true, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object target, String msg) {
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void onSuccess(Object target, JSONObject data) {
                            ToastUtil.show("关注成功");
                        }
                    });
                }
            });
            // lastIndexOf targets the final occurrence of the keyword. For a 20-character message
            // ending in the 4-character keyword, the span covers 16 to 20.
            spannableString.setSpan(clickableSpan, msg.lastIndexOf("立即关注"), msg.lastIndexOf("立即关注") + "立即关注".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (im.getMsg()
                .contains("粉丝好友关系已到期，如果想继续聊天，请按对方当前粉丝好友")) {
            // The click goes to FriendVerifyClickListener, which keeps this presenter and the
            // message so the profile callback can reach the activity and the sender.
            TextView textView = (TextView) hodler.getView(R.id.noti);
            final String msg = im.getMsg();
            SpannableString spannableString = new SpannableString(msg);
            textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            CallbackClickableSpan clickableSpan = new CallbackClickableSpan("去验证");
            clickableSpan.setListener(new FriendVerifyClickListener(this, im));
            spannableString.setSpan(clickableSpan, msg.lastIndexOf("去验证"), msg.lastIndexOf("去验证") + "去验证".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (im.getMsg().equals("设置快捷回复")) {
            // This branch matches the whole message exactly, so lastIndexOf returns 0 and the span
            // covers the entire text.
            TextView textView = (TextView) hodler.getView(R.id.noti);
            final String msg = im.getMsg();
            SpannableString spannableString = new SpannableString(msg);
            textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            CallbackClickableSpan clickableSpan = new CallbackClickableSpan("设置快捷回复");
            clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_GOTO_FAST_REPLY_SETTING_ACT");
                    EventBus.getDefault().post(intent);
                }
            });
            spannableString.setSpan(clickableSpan, msg.lastIndexOf("设置快捷回复"), msg.lastIndexOf("设置快捷回复") + "设置快捷回复".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (im.getMsg().endsWith("你还不是他（她）的朋友，请先发送朋友验证请求，对方验证通过后，才能聊天。发送朋友验证")) {
            // 发送加好友消息
            TextView textView = (TextView) hodler.getView(R.id.noti);
            // Matched with endsWith, so the keyword is the message's tail and the span covers its
            // last characters. The tap posts an EventBus intent without extras.
            final String msg = im.getMsg();
            SpannableString spannableString = new SpannableString(msg);
            textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            CallbackClickableSpan clickableSpan = new CallbackClickableSpan("发送朋友验证");
            clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SEND_ADD_FRIEND_MSG");
                    EventBus.getDefault().post(intent);
                }
            });
            spannableString.setSpan(clickableSpan, msg.lastIndexOf("发送朋友验证"), msg.lastIndexOf("发送朋友验证") + "发送朋友验证".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else if (im.getMsg().startsWith("你撤回了一条消息")) {
            // The re-edit link needs all of the following: extJson parses, self equals 1,
            // ext_content is non-empty, and the message is recent. Every other case falls back to
            // the superclass notice.
            String json = im.getExtJson();
            try {
                JSONObject object = new JSONObject(json);
                if (object.optInt("self") == 1) {
                    final String msg = object.optString("ext_content");
                    if (TextUtils.isEmpty(msg)) {
                        super.bindNotice(hodler, im);
                        return;
                    }
                    TextView textView = (TextView) hodler.getView(R.id.noti);

                    // The window is five minutes, 300000 ms, measured when the row is bound. A
                    // message dated 4 minutes ago, 240000 ms, gets the link; one dated 6 minutes
                    // ago does not. A link already shown stays until the row is bound again.
                    if ((System.currentTimeMillis() - im.getDate()) < 5 * 60 * 1000) {
                        // The link words are appended after a space and the span is placed on
                        // them, so the visible notice grows by that suffix.
                        final String tipMsg = im.getMsg() + " 重新编辑";
                        textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
                        SpannableString spannableString = new SpannableString(tipMsg);
                        CallbackClickableSpan clickableSpan = new CallbackClickableSpan("重新编辑");
                        clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                            @Override
                            public void onSpanClick(View view) {
                                // The intent carries ext_content, the text held for re-editing,
                                // not the notice text.
                                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_REVOCATION_RE_EDIT");
                                intent.putExtra("msg", msg);
                                EventBus.getDefault().post(intent);
                            }
                        });
                        spannableString.setSpan(clickableSpan, tipMsg.indexOf("重新编辑"), tipMsg.indexOf("重新编辑") + "重新编辑".length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    } else {
                        super.bindNotice(hodler, im);
                    }
                } else {
                    super.bindNotice(hodler, im);
                    return;
                }
            } catch (Exception e) {
                // A null or malformed extJson makes the JSONObject constructor throw, which ends
                // up here and falls back to the plain notice.
                super.bindNotice(hodler, im);
                return;
            }

        } else if (im.getFileType() == 13) {
            // File type 13 is the say-hi card. The click listeners are attached before the
            // state-specific layout is applied.
            bindClickListeners(hodler, im);
            try {

                View sysClickFrame = hodler.getView(R.id.sys_click_frame);
                View sayHiFrame = hodler.getView(R.id.say_hi_frame);

                TextView view = (TextView) hodler.getView(R.id.noti);
                TextView sayHiContent = (TextView) hodler.getView(R.id.say_hi_content_view);
                ImageView sayHiIv = (ImageView) hodler.getView(R.id.say_hi_img);
                View sayHiBtn = hodler.getView(R.id.say_hi_btn);
                TextView sayHiStatus = (TextView) hodler.getView(R.id.say_hi_status_view);
                // All four say-hi views are made visible first, because a recycled row may have
                // had some hidden by a previous state.
                sayHiContent.setVisibility(View.VISIBLE);
                sayHiIv.setVisibility(View.VISIBLE);
                sayHiBtn.setVisibility(View.VISIBLE);
                sayHiStatus.setVisibility(View.VISIBLE);
                // The state comes from the sayHi key in extJson. If the lookup returns null,
                // unboxing throws and the catch below only logs it.
                int state = JsonUtil.getValue(im.getExtJson(), "sayHi", Integer.class);
                // The states map as follows: -3 to -1 show the plain notice frame; 0 shows the
                // content and button; 1 shows only the status; 2 shows the other-side image with
                // its status; 3 shows the mutual image without animation. Any other value, such as
                // 4, keeps the reset views and leaves both frames as they were.
                if (state >= -3 && state <= -1) {
                    sysClickFrame.setVisibility(View.VISIBLE);
                    sayHiFrame.setVisibility(View.GONE);
                    view.setText(im.getMsg());
                } else if (state == 0) {
                    sysClickFrame.setVisibility(View.GONE);
                    sayHiFrame.setVisibility(View.VISIBLE);
                    sayHiIv.setImageResource(R.drawable.icon_i_say_hi_to_ta);
                    // The shared loop is stopped before the new one starts, so the previously
                    // bound say-hi row stops shaking.
                    if (sayHiAnimation != null) {
                        sayHiAnimation.stop();
                    }
                    // Each cycle lasts 1200 ms, and repeat(-1) loops it until the handle is
                    // stopped.
                    sayHiAnimation = YoYo.with(new SayHiShakeAnimator()).duration(1200)
                            .repeat(-1).playOn(sayHiIv);
                    sayHiContent.setText(im.getMsg());
                    sayHiStatus.setVisibility(View.GONE);
                } else if (state == 1) {
                    sysClickFrame.setVisibility(View.GONE);
                    sayHiFrame.setVisibility(View.VISIBLE);
                    sayHiIv.setImageResource(R.drawable.icon_i_say_hi_to_ta);
                    if (sayHiAnimation != null) {
                        sayHiAnimation.stop();
                    }
                    sayHiAnimation = YoYo.with(new SayHiShakeAnimator()).duration(1200)
                            .repeat(-1).playOn(sayHiIv);
                    sayHiContent.setVisibility(View.GONE);
                    sayHiStatus.setText(im.getMsg());
                    sayHiBtn.setVisibility(View.GONE);
                } else if (state == 2) {
                    sysClickFrame.setVisibility(View.GONE);
                    sayHiFrame.setVisibility(View.VISIBLE);
                    sayHiIv.setImageResource(R.drawable.icon_ta_say_hi_to_me);
                    if (sayHiAnimation != null) {
                        sayHiAnimation.stop();
                    }
                    sayHiAnimation = YoYo.with(new SayHiShakeAnimator()).duration(1200)
                            .repeat(-1).playOn(sayHiIv);
                    sayHiStatus.setText(im.getMsg());
                    sayHiContent.setVisibility(View.GONE);
                    sayHiBtn.setVisibility(View.GONE);
                } else if (state == 3) {
                    sysClickFrame.setVisibility(View.GONE);
                    sayHiFrame.setVisibility(View.VISIBLE);
                    sayHiIv.setImageResource(R.drawable.icon_say_hi_to_each);
                    if (sayHiAnimation != null) {
                        sayHiAnimation.stop();
                    }
                    // State 3 only stops the shared loop and starts no new one, so the mutual
                    // image stays still.
                    sayHiIv.clearAnimation();
                    sayHiStatus.setText(im.getMsg());
                    sayHiContent.setVisibility(View.GONE);
                    sayHiBtn.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // In the default case the superclass binds the notice first, and the code below then
            // replaces its text with a spanned version.
            super.bindNotice(hodler, im);
            // 入会确认弹窗
            if (im.getMsg().indexOf("朋友加入") > 2) {
                // Applies only when the join keyword starts at index 3 or later; a message that
                // begins with it is not matched. One of two suffixes is appended: the first when
                // extJson is empty, the second otherwise.
                String text = "";
                if (TextUtils.isEmpty(im.getExtJson())) {
                    text = " 已确认";
                } else {
                    text = " 去确认";
                }
                String noti = im.getMsg() + text;
                // The suffix was just appended, so lastIndexOf returns the original message
                // length. For a 10-character message and a 4-character suffix, the span covers 10
                // to 14.
                int start = noti.lastIndexOf(text);
                TextView textView = (TextView) hodler.getView(R.id.noti);
                // This branch uses LinkMovementMethod rather than the shared
                // SpanTouchMovementMethod used by the other spans.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString ss = new SpannableString(noti);
                CallbackClickableSpan span = new CallbackClickableSpan(noti.substring(start, start + text.length()));
                span.setListener(new CallbackClickableSpan.SpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        // A tap on the suffix does nothing when there is no extJson to confirm.
                        if (TextUtils.isEmpty(im.getExtJson())) {
                            return;
                        }
                        Intent intent = new Intent(activity,
                                ConfirmHomeInvitationAct.class);
                        // The confirm screen gets the raw extJson and the message's database id,
                        // not a parsed model.
                        intent.putExtra("KEY_EXTJSON", im.getExtJson());
                        intent.putExtra("KEY_DATABASE_ID", im.getId());
                        activity.startActivity(intent);
                    }
                });

                ss.setSpan(span, start, start + text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss);
            } else {
                // Every other notice is passed on for account-link ranges encoded in extJson.
                TextView textView = (TextView) hodler.getView(R.id.noti);
                linkifyExtRanges(im, textView);
            }
        }
    }

    /**
     * Finds phone-like digit runs with three patterns. The main one, p2, allows up to four groups
     * of three or more digits, each optionally followed by one whitespace. A matching run longer
     * than 27 characters is skipped. A run gets a span only when its trimmed text has 7 or more
     * characters.
     */
    @Override
    protected CharSequence formatMessage(int fileType, String msg, final TextView textView, final IM im) {
        Pattern pattern = Pattern.compile("[0-9]{7,23}");// 一般手机号码长度
        Pattern p = Pattern.compile("[0-9]{7,}");// 七个或七个以上数字的为电话
        // For example, "call 138 1234 5678 now" matches "138 1234 5678 " with its trailing space.
        // The match is 14 characters, within the 27 limit, and trims to 13 characters, so it gets
        // a span.
        Pattern p2 = Pattern.compile("([0-9]{3,}\\s?){1,4}");// 每段至少三个数字，段间可有空格
        final SpannableString ss = new SpannableString(msg);
        Matcher mc = pattern.matcher(msg);
        Matcher mc2 = p.matcher(msg);
        Matcher mc3 = p2.matcher(msg);
        // i is the search offset, and every iteration moves it to the end of the current match.
        int i = 0;
        boolean hasPhone = false;
        while (true) {
            // The single | makes mc3.find(i) run on every pass, so mc3.start() below always
            // reflects a search from the current offset. The loop stops once no pattern finds
            // anything from i.
            if (!((mc.find(i) && mc2.find(i)) | mc3.find(i))) {
                break;
            }
            int start, end;
            try {
                // mc3.start() throws IllegalStateException when mc3's latest find failed, which
                // sends control to the catch.
                start = mc3.start();
                i = mc3.end();
                // A run of 30 contiguous digits matches as one group of length 30, which is over
                // 27, so it is skipped and the search resumes after it.
                if (i - start > 27) // 相连的数字
                    continue;
                end = i;
            } catch (Exception e) {
                // If mc3 has no current match, the span bounds come from the 7-to-23 digit match
                // and the search resumes after the unbounded 7-or-more match.
                start = mc.start();
                end = mc.end();
                i = mc2.end();
            }
            // In the mc3 path end equals i, so this test passes. In the other path a span is made
            // only when the bounded match reaches as far as the unbounded one.
            if (end >= i) {
                String phone = msg.substring(start, end).trim();
                // Length is checked after trimming. "123 " trims to "123", only 3 characters, so
                // no span is made, though i still moves past it.
                if (phone.length() >= 7) {
                    hasPhone = true;
                    // The span text keeps internal spaces, and the span covers the untrimmed range
                    // including any trailing whitespace. The link colour follows the layout key:
                    // low 12 bits equal to 1 use the me colour, anything else the other colour.
                    final CallbackClickableSpan span = new CallbackClickableSpan(phone);
                    // 按消息方向选择链接颜色
                    span.setColor((getLayoutKey(im) & 0xfff) == 1 ? activity.getResources()
                            .getColor(R.color.im_linkcolor_me) : activity.getResources().getColor(
                            R.color.im_linkcolor_other));
                    final String number = phone;
                    // Taps open the phone menu. Dismissal is forwarded to the item listener, when
                    // one is set, together with the view, the message and the file type.
                    span.setListener(new CallbackClickableSpan.DismissableSpanListener() {
                        @Override
                        public void onDismiss() {
                            if (listener != null) {
                                listener.onTextSpanDismissed(textView, im, fileType);
                            }
                        }

                        @Override
                        public void onSpanClick(View widget) {
                            showPhoneActions(number);
                        }
                    });
                    ss.setSpan(span, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The next search starts after this match whether or not a span was added.
            i = end;
        }

        // The two branches differ only in movement method: without phone spans none is installed,
        // so the text takes no span taps. Faces are applied to the same spannable after the phone
        // spans, in both branches.
        if (!hasPhone) {
            textView.setMovementMethod(null);
            textView.setClickable(false);
            textView.setLongClickable(false);
            RichTextUtil.applyFaces(ss, activity, textView);
            return ss;
        } else {
            textView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            textView.setClickable(false);
            textView.setLongClickable(false);
            RichTextUtil.applyFaces(ss, activity, textView);
            return ss;
        }
    }

    /**
     * The superclass footer and the social bar run first. Then exactly one of the independent
     * file-type checks can match, since a message has a single file type.
     */
    @Override
    protected void bindExtraFooter(final BaseViewHodler hodler, final IM im) {
        super.bindExtraFooter(hodler, im);
        bindSocialBar(hodler, im);
        //贴子分享
        if (im.getFileType() == 12) {
            IMPost imPost = (IMPost) hodler.getView(R.id.im_post);
            imPost.setInQuanChat(false);
            // A share without a feedJson object leaves the post view unbound.
            JSONObject feedObj = JsonUtil.getValue(im.getExtJson(), "feedJson", JSONObject.class);
            if (feedObj != null) {
                AldeRioPostInfo info = new AldeRioPostInfo(feedObj);
                imPost.bindPost(info, hodler, im);
                imPost.setOnItemClickListener(listener);
            }
        }
        if (im.getFileType() == 14) {
            CusAppointmentCardInIM appointmentCardInIM = (CusAppointmentCardInIM) hodler.getView(R.id.appointment_card);
            appointmentCardInIM.setData(im);
        }
        // The bubble side is set in both cases, so a recycled row never keeps the opposite side.
        if (im.getFileType() == 15) {
            CusRecordSetView RecordSetView = (CusRecordSetView) hodler.getView(R.id.record_set_card);
            RecordSetView.setData(im);
            if ((getLayoutKey(im) & 0xfff) == 1) {
                RecordSetView.setBubbleSide(1);
            } else {
                RecordSetView.setBubbleSide(0);
            }
        }
        if (im.getFileType() == 22) {
            CusBestImSetForFaceChatView videoSetImView = (CusBestImSetForFaceChatView) hodler.getView(R.id.video_feed_set);
            JSONObject setObj = JsonUtil.getValue(im.getExtJson(), "videoSetFeed", JSONObject.class);
            if (setObj != null) {
                AldeRioPostInfo set = new AldeRioPostInfo(setObj);
                videoSetImView.bindSet(set, null);
            }
        }
        if (im.getFileType() == 7) {
            CusWatchRoomShareCardView watchRoomShareView = (CusWatchRoomShareCardView) hodler.getView(R.id.watch_room_share);
            long roomId = 0;
            try {
                // The message text is parsed as the room id; a non-numeric text leaves it at 0.
                roomId = Long.parseLong(im.getMsg());
            } catch (Exception e) {
            }
            long groupId = im.getImGroupId();
            // This is the other party of a one-to-one chat: the sender when the message was
            // addressed to the current user, otherwise the recipient. A positive group id takes
            // precedence. For example, group 0, from 7 and to the current user gives 7.
            long accountId = im.getToAccount() == BaseApplication.getInstance().getUserId() ? im.getFromAccount() : im.getToAccount();
            watchRoomShareView.bindHomeInfo(roomId, groupId > 0 ? groupId : accountId);
        }
    }

    /**
     * File types 26 and 27 show the forward, praise and comment frames and fill in the forward
     * count. All other types go to the bindExtraFooter2 hook instead.
     */
    protected void bindSocialBar(BaseViewHodler hodler, IM im) {
        if (im.getFileType() == 26 || im.getFileType() == 27) {
            bindExtraSection(hodler, im);
            View transmitFrame = hodler.getView(R.id.transmit_count_frame);
            transmitFrame.setVisibility(View.VISIBLE);
            View praiseFrame = hodler.getView(R.id.praise_frame);
            praiseFrame.setVisibility(View.VISIBLE);
            View commentFrame = hodler.getView(R.id.comment_frame);
            commentFrame.setVisibility(View.VISIBLE);
            TextView number = (TextView) hodler.getView(R.id.transmit_num);
            // ForwardCountManager fills in the count text for this message.
            ForwardCountManager.getInstance().loadForwardCount(im, number);
        } else {
            bindExtraFooter2(hodler, im);
        }
    }

    /**
     * Called from bindLogo for type 34 rows off layout 1. The logo and id come from the home
     * object inside forwardHome8Rmsg, and a tap opens that subscribe account.
     */
    protected void bindSubscribeAccount(BaseViewHodler hodler, IM im) {
        ImageView logoIv = (ImageView) hodler.getView(R.id.subscribe_account_logo);
        View logoFrame = hodler.getView(R.id.subscribe_account_logo_frame);
        CusPersonLogoView cusPersonLogoView = (CusPersonLogoView) hodler.getView(R.id.chat_logo);
        // optString returns an empty logo and optLong returns id 0 when these keys are missing.
        JSONObject homeJson = im.getExtJsonNode("forwardHome8Rmsg", "home", JSONObject.class);
        String logo = homeJson.optString("logo");
        final long accountId = homeJson.optLong("id");
        // Layouts with a dedicated subscribe-logo frame use it and hide the person logo view.
        // Other layouts load the logo into the person logo view's own image.
        if (logoFrame != null) {
            logoFrame.setVisibility(View.VISIBLE);
            cusPersonLogoView.setVisibility(View.GONE);
            ImageLoader2.getInstance().loadImage(activity, logoIv, ImageUrlUtil.getFullUrl(logo));
        } else {
            cusPersonLogoView.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(activity, cusPersonLogoView.getImageView(), ImageUrlUtil.getFullUrl(logo));
        }
        // The click listener is attached to the person logo view even when that view was just
        // hidden.
        cusPersonLogoView.setOuterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openSubscribeAccount(activity, accountId);
            }
        });
    }

    /**
     * Empty hook that bindSocialBar calls for file types 26 and 27, for subclasses to fill in.
     */
    protected void bindExtraSection(BaseViewHodler hodler, IM im) {

    }

    /**
     * Empty hook that bindSocialBar calls for every other file type.
     */
    protected void bindExtraFooter2(BaseViewHodler hodler, IM im) {

    }

    /**
     * extJson holds entries separated by '#', each a comma-separated start, length and account id;
     * the second field is a length, not an end index. For example, "0,3,42#5,2,7" on "Tom and Al"
     * links 0 to 3 to account 42 and 5 to 7 to account 7. An empty extJson changes nothing.
     */
    protected void linkifyExtRanges(IM im, TextView textView) {
        try {
            String msg = im.getMsg();
            String ext = im.getExtJson();
            if (TextUtils.isEmpty(ext)) {
                return;
            }
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Any parse or index error aborts the whole loop before setText. The text then stays
            // as it was, but the movement method has already been switched.
            String[] arr = ext.split("#");
            SpannableString ss = new SpannableString(msg);
            for (int i = 0; i < arr.length; i++) {
                int start = Integer.parseInt(arr[i].split(",")[0]);
                int end = Integer.parseInt(arr[i].split(",")[1]);
                final long accountId = Long.parseLong(arr[i].split(",")[2]);
                // The span's text is the linked substring itself, start to start plus length.
                CallbackClickableSpan span = new CallbackClickableSpan(msg.substring(start, start + end));
                span.setListener(new CallbackClickableSpan.SpanClickListener() {
                    @Override
                    public void onSpanClick(View view) {
                        ActivityNavigator.openPersonPage(activity, accountId);
                    }
                });
                ss.setSpan(span, start, start + end,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ss);
        } catch (Exception e) {
        }
    }

    /**
     * A second argument of 1 selects the me variant and any other value the other variant. Types
     * 24 and 25 have one shared layout, and 26 with 27 and 33 with 34 share layout pairs. Unlisted
     * types fall back to the superclass.
     */
    @Override
    protected int resolveLayoutId(int position, int itemViewType) {
        if (itemViewType == 12) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_post_share;
            else
                return R.layout.im_high_performance_layout_other_post_share;
        } else if (itemViewType == 14) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_appointment;
            else
                return R.layout.im_high_performance_layout_other_appointment;
        } else if (itemViewType == 15) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_im_recordset;
            else
                return R.layout.im_high_performance_layout_other_im_recordset;
        } else if (itemViewType == 22) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_video_feed_set;
            else
                return R.layout.im_high_performance_layout_other_video_feed_set;
        } else if (itemViewType == 7) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_watch_room_share;
            else
                return R.layout.im_high_performance_layout_other_watch_room_share;
        } else if (itemViewType == 105) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_active;
            else
                return R.layout.im_high_performance_layout_other_active;
        } else if (itemViewType == 10) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_post_im;
            else
                return R.layout.im_high_performance_layout_other_post_im;
        }
        else if (itemViewType == 23) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_url_card;
            else
                return R.layout.im_high_performance_layout_other_url_card;
        } else if (itemViewType == 9) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_file;
            else
                return R.layout.im_high_performance_layout_other_file;
        }  else if (itemViewType == 28) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_create_new_topic;
            else
                return R.layout.im_high_performance_layout_other_create_new_topic;
        } else if (itemViewType == 26) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_im;
            else
                return R.layout.im_high_performance_layout_other_forward_im;
        } else if (itemViewType == 27) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_im;
            else
                return R.layout.im_high_performance_layout_other_forward_im;
        } else if (itemViewType == 24) {
            // Sync-to-son and hot-topic rows use one layout regardless of side.
            return R.layout.im_high_performance_layout_sync_to_son;
        } else if (itemViewType == 25) {
            return R.layout.im_high_performance_layout_hot_topic;
        } else if (itemViewType == 29) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_article;
            else
                return R.layout.im_high_performance_layout_other_forward_article;
        } else if (itemViewType == 30) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_article_comment;
            else
                return R.layout.im_high_performance_layout_other_forward_article_comment;
        } else if (itemViewType == 33) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_rmsg;
            else
                return R.layout.im_high_performance_layout_other_forward_rmsg;
        } else if (itemViewType == 34) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_forward_rmsg;
            else
                return R.layout.im_high_performance_layout_other_forward_rmsg;
        } else if (itemViewType == 35) {
            if (position == 1)
                return R.layout.im_high_performance_layout_me_home_8_card;
            else
                return R.layout.im_high_performance_layout_other_home_8_card;
        } else {
            return super.resolveLayoutId(position, itemViewType);
        }
    }

    /**
     * The time view is hidden when the layout has one. The activity list always holds one item,
     * parsed from the active node of extJson.
     */
    @Override
    protected void bindItemType105(BaseViewHodler hodler, IM im) {
        TextView time = (TextView) hodler.getView(R.id.time);
        if (time != null) {
            time.setVisibility(View.GONE);
        }
        RecyclerView listView = (RecyclerView) hodler.getView(R.id.active_recycler_view);
        // A new LinearLayoutManager is set on every bind, including rebinds of a recycled view.
        listView.setLayoutManager(new LinearLayoutManager(activity));
        String extjson = im.getExtJson();
        JSONObject jsonObject = JsonUtil.getValue(extjson, "active", JSONObject.class);
        ActiveAboutHome info = new ActiveAboutHome(jsonObject);
        ArrayList<ActiveAboutHome> activeInfos = new ArrayList<>();
        activeInfos.add(info);
        // The adapter survives recycling. On first bind it is created with list type 1, the
        // presenter's display mode and the current comment board; later binds only swap the single
        // item.
        CommonActiveAdapter adapter = (CommonActiveAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new CommonActiveAdapter(activity, activeInfos);
            adapter.setListType(1);
            adapter.setSourceType(displayMode);
            adapter.setCommentBoard(commentBoardView);
            listView.setAdapter(adapter);
        } else {
            // The item is swapped inside the existing data list and the list is refreshed.
            adapter.getData().clear();
            adapter.getData().add(info);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItemType28(BaseViewHodler hodler, IM im) {
        CusCreateTopicView view = (CusCreateTopicView) hodler.getView(R.id.create_topic_view);
        view.setData(im);
        // Both sides are set explicitly, so recycled views never keep the wrong bubble.
        if (((getLayoutKey(im) & 0xfff) == 1)) {
            view.setBubbleSide(1);
        } else {
            view.setBubbleSide(0);
        }
    }

    @Override
    protected void bindItemType9(BaseViewHodler hodler, IM im) {
        IMSendFileLayout fileSendView = (IMSendFileLayout) hodler.getView(R.id.file_view);
        fileSendView.setData(im);
        if (((getLayoutKey(im) & 0xfff) == 1)) {
            fileSendView.setBubbleSide(1);
        } else {
            fileSendView.setBubbleSide(0);
        }
    }

    /**
     * The article is read from clientJson.forwardArticle without recursion. Long clicks are bound
     * across the click frame's subtree so the whole card reports to the item listener.
     */
    @Override
    protected void bindItemType29(BaseViewHodler hodler, IM im) {
        JSONObject jsonObject = im.getExtJsonNodeNoRecursion("clientJson", "forwardArticle", JSONObject.class);
        Article info = new Article(jsonObject);
        DiscussFollowAndRecommendAdapter.bindArticle(activity, hodler.getBaseViewHolder(), null, info);
        View clickFrame = hodler.getView(R.id.click_frame);
        WidgetUtil.bindLongClickRecursive(clickFrame, im, getListener());
    }

    /**
     * Call before binding rows of a home chat so that bindPersonLogo searches this home's members
     * directly. Passing null restores the cache and controller lookup.
     */
    public void setHomeInfo(AldeRioInfo sendIMHome) {
        this.homeInfo = sendIMHome;
    }

    /**
     * Binds the comment with the shared feed binder, then removes its info board and bottom line
     * from the tree and sets a 5 dp bottom padding.
     */
    @Override
    protected void bindItemType30(BaseViewHodler hodler, IM im) {
        JSONObject commentJson = im.getExtJsonNode("clientJson", "forwardArticleComment", JSONObject.class);
        Comment cmtInfo = new Comment(commentJson);
        DiscussFollowAndRecommendAdapter.bindCommentItem(activity, hodler.getBaseViewHolder(), cmtInfo, null);
        // 去除评论信息栏和底线
        View boardView = hodler.getView(R.id.comment_data_info_board);
        // Once removed, the view has no parent, so the null-parent checks let a rebind of the same
        // holder skip the removal.
        if (boardView != null && boardView.getParent() != null) {
            ((ViewGroup) boardView.getParent()).removeView(boardView);
        }
        View bottomLine = hodler.getView(R.id.bottom_line);
        if (bottomLine != null && bottomLine.getParent() != null) {
            ((ViewGroup) bottomLine.getParent()).removeView(bottomLine);
        }
        // 底部间距
        ViewGroup container = (ViewGroup) hodler.getView(R.id.ll_ll);
        // Only the bottom padding changes; the other sides keep their layout values.
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), ScreenUtil.dp2px(activity, 5));
        View clickFrame = hodler.getView(R.id.click_frame);
        WidgetUtil.bindLongClickRecursive(clickFrame, im, getListener());
    }

    /**
     * Same binding as type 26. The bubble background is set explicitly for both sides.
     */
    @Override
    protected void bindItemType27(BaseViewHodler hodler, IM im) {
        CusForwardImView forwardImView = (CusForwardImView) hodler.getView(R.id.forward_im_view);
        forwardImView.bindIm(im, listener);
        if (((getLayoutKey(im) & 0xfff) == 1)) {
            forwardImView.setBubbleBackground(1);
        } else {
            forwardImView.setBubbleBackground(0);
        }
    }

    /**
     * Patches a cached post and its IM row; an argument of -1 means leave that field unchanged.
     * For example, (9, 3, -1, -1, -1) writes only comment_count 3 for post 9. An id not in
     * postInfoList is a no-op with no database write.
     */
    public void updatePostCounts(long id, int commentCount, int isLiked, int likeCount, int essenceState) {
        AldeRioPostInfo param = null;
        for (int i = 0; i < postInfoList.size(); i++) {
            if (postInfoList.get(i).getId() == id) {
                param = postInfoList.get(i);
                break;
            }
        }
        if (param == null) {
            return;
        }
        // The ContentValues collect only the changed columns. With all arguments -1 an empty set
        // is still passed to updateIm.
        ContentValues values = new ContentValues();
        if (commentCount != -1) {
            values.put("comment_count", commentCount);
            param.setCommentsNum(commentCount);
        }

        if (likeCount != -1) {
            values.put("like_count", likeCount);
            param.setLikeCount(likeCount);
        }
        if (isLiked != -1) {
            values.put("cur_like_flag", isLiked);
            param.setLikeType(isLiked);
        }
        if (essenceState != -1) {
            values.put("best_im_flag", essenceState);
            param.setLikeType(isLiked);
        }
        // The row is found through the IM id that bindItemType10 stored on the post when it cached
        // it.
        ImDbHelper.updateIm(activity, param.getImId(), values);
    }

    /**
     * Same binding as type 27.
     */
    @Override
    protected void bindItemType26(BaseViewHodler hodler, IM im) {
        CusForwardImView forwardImView = (CusForwardImView) hodler.getView(R.id.forward_im_view);
        forwardImView.bindIm(im, listener);
        if (((getLayoutKey(im) & 0xfff) == 1)) {
            forwardImView.setBubbleBackground(1);
        } else {
            forwardImView.setBubbleBackground(0);
        }
    }

    /**
     * The embedded forwardRmsg copy is built first, then the cache is asked for the same id. The
     * loaded copy is drawn when available, the embedded copy on a cache miss or error.
     */
    @Override
    protected void bindItemType33(final BaseViewHodler hodler, final IM im) {
        JSONObject rmsgObj = im.getExtJsonNode("clientJson", "forwardRmsg", JSONObject.class);
        final Rmsg rmsg = new Rmsg(rmsgObj);
        // switchAccountCache selects the cache of the current account.
        EntityCacheController.switchAccountCache().loadRmsg(rmsg.getId(),
                new EntityCacheController.AbsCacheCallback<Rmsg>() {
                    @Override
                    public void onNotCached() {
                        bindForwardRmsg(hodler, rmsg);
                    }

                    @Override
                    public void onError(String error) {
                        bindForwardRmsg(hodler, rmsg);
                    }

                    @Override
                    public void onLoaded(Rmsg rmsg2, boolean isChanged, JSONObject extra) {
                        bindForwardRmsg(hodler, rmsg2);
                    }
                });

        // Long-click wiring runs right after the load request is issued and does not wait for its
        // callback.
        View clickFrame = hodler.getView(R.id.click_frame);
        WidgetUtil.bindLongClickRecursive(clickFrame, im, getListener());
    }

    /**
     * The home card is parsed from the homeCard node of extJson and bound as a subscribe card,
     * with long clicks over the click frame.
     */
    @Override
    protected void bindItemType35(final BaseViewHodler hodler, final IM im) {
        JSONObject homeObj = JsonUtil.getValue(im.getExtJson(), "homeCard", JSONObject.class);
        AldeRioInfo info = new AldeRioInfo(homeObj);

        bindHomeCard(hodler, info);

        View clickFrame = hodler.getView(R.id.click_frame);
        WidgetUtil.bindLongClickRecursive(clickFrame, im, getListener());
    }

    /**
     * Like type 33, but the copy comes from extJson.forwardHome8Rmsg and is drawn with the home-8
     * variant.
     */
    @Override
    protected void bindItemType34(final BaseViewHodler hodler, final IM im) {
        JSONObject rmsgObj = JsonUtil.getValue(im.getExtJson(), "forwardHome8Rmsg", JSONObject.class);
        final Rmsg rmsg = new Rmsg(rmsgObj);
        EntityCacheController.switchAccountCache().loadRmsg(rmsg.getId(),
                new EntityCacheController.AbsCacheCallback<Rmsg>() {
                    @Override
                    public void onNotCached() {
                        bindForwardHome8Rmsg(hodler, rmsg);
                    }

                    @Override
                    public void onError(String error) {
                        bindForwardHome8Rmsg(hodler, rmsg);
                    }

                    @Override
                    public void onLoaded(Rmsg rmsg2, boolean isChanged, JSONObject extra) {
                        bindForwardHome8Rmsg(hodler, rmsg2);
                    }
                });

        View clickFrame = hodler.getView(R.id.click_frame);
        WidgetUtil.bindLongClickRecursive(clickFrame, im, getListener());
    }

    /**
     * The message text holds the post id, and a non-numeric text throws here. A cache miss starts
     * at most one detail fetch per id. Both branches then render the row the same way from the
     * message's own feedJson or file path, so the fetched data reaches the row only through the
     * database update.
     */
    @Override
    protected void bindItemType10(final BaseViewHodler hodler, final IM im, boolean change) {
        final long id = Long.parseLong(im.getMsg());
        AldeRioPostInfo param = null;
        for (int i = 0; i < postInfoList.size(); i++) {
            if (postInfoList.get(i).getId() == id) {
                param = postInfoList.get(i);
                break;
            }
        }
        // The row renders now from local data while the fetch is pending.
        if (param == null) {
            // Dedup by id keeps a row that rebinds before the response from sending a second
            // request.
            if (!pendingPostIds.contains(id)) {
                pendingPostIds.add(id);

                AldeRioApi.getPostDetail(id, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object target, JSONObject data) {
                        final AldeRioPostInfo info = new AldeRioPostInfo(data);
                        // Storing the IM id on the post lets updatePostCounts find the row to
                        // update later.
                        info.setImId(im.getImId());
                        postInfoList.add(info);
                        pendingPostIds.remove(id);

                        int commentCount = info.getCommentsNum();
                        int isLiked = info.getLikeType();
                        int likeCount = info.getLikeCount();
                        int essenceState = info.getEssenceStatus();
                        // All four count columns are written on success, overwriting whatever the
                        // row held.
                        ContentValues values = new ContentValues();
                        values.put("comment_count", commentCount);
                        values.put("like_count", likeCount);
                        values.put("cur_like_flag", isLiked);
                        values.put("best_im_flag", essenceState);
                        ImDbHelper.updateIm(activity, im.getImId(), values);
                    }

                    @Override
                    public void onFailure(Object target, String error) {
                        pendingPostIds.remove(id);
                    }

                    @Override
                    public void onFailureDetail(Object target, String error, String errorResponse) {
                        // An error code of -1 rewrites the row in the database as a recall notice:
                        // the message becomes the recaller's name plus the recall text, with file
                        // type 0 and type 99. The current user's own messages use the
                        // second-person form.
                        Integer code = JsonUtil.getValue(errorResponse, "code", Integer.class);
                        if (code != null && code == -1) {
                            // For a one-to-one chat getNameOverride returns null.
                            String name = getNameOverride(im);
                            String msg = (im.getFromAccount() == BaseApplication.getInstance().getUserId() ? "你"
                                    : name) + "撤回了一条消息";
                            ContentValues values = new ContentValues();
                            values.put("msg", msg);
                            values.put("filetype", 0);
                            values.put("type", 99);
                            ImDbHelper.updateIm(activity, im.getImId(), values);
                        }
                    }
                });
            }
            // The URL card starts hidden and the picture and time views visible, undoing any state
            // left by a previous bind of this view.
            CusUrlCardView urlCardView = (CusUrlCardView) hodler.getView(R.id.url_card_view);
            View chatView = hodler.getView(R.id.chat_pic);
            View fileTimeView = hodler.getView(R.id.file_time);
            urlCardView.setVisibility(View.GONE);
            chatView.setVisibility(View.VISIBLE);
            fileTimeView.setVisibility(View.VISIBLE);
            JSONObject feedObj = JsonUtil.getValue(im.getExtJson(), "feedJson", JSONObject.class);
            // Without feedJson the file path decides: a path ending in .mp4 binds a video,
            // anything else an image.
            if (feedObj == null) {
                String path = im.getFilePath();
                if (path.endsWith(".mp4")) {
                    bindVideo(hodler, im);
                } else {
                    bindImage(hodler, im);
                }
            } else {
                // When the post has an address it is shown; otherwise the address view is hidden.
                AldeRioPostInfo info = new AldeRioPostInfo(feedObj);
                // 绑定位置
                String address = info.getAddress();
                TextView addressTv = (TextView) hodler.getView(R.id.address);
                if (TextUtils.isEmpty(address)) {
                    addressTv.setVisibility(View.GONE);
                } else {
                    addressTv.setVisibility(View.VISIBLE);
                    addressTv.setText(address);
                }
                // A URL-card post is drawn as a type 23 card only when its extJson has "link"; the
                // IM's extJson is swapped for it during that bind and then restored.
                if (info.isUrlCardType()) {
                    // The URL card is shown even when the post's extJson has no link, and in that
                    // case the picture view stays visible.
                    urlCardView.setVisibility(View.VISIBLE);
                    try {
                        String extJson = info.getExtJsonStr();
                        JSONObject obj = new JSONObject(extJson);
                        if (obj.has("link")) {
                            String feedExtJson = im.getExtJson();
                            im.setExtJson(extJson);
                            chatView.setVisibility(View.GONE);
                            fileTimeView.setVisibility(View.GONE);
                            bindItemType23(hodler, im);
                            im.setExtJson(feedExtJson);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Non-URL posts use the first media item and copy its paths, duration and size
                    // into the message before the shared video or image binder runs.
                    MediaResource media = info.getMediaList().get(0);
                    im.setFilePath(media.getFilePath());
                    im.setFileImagePath(media.getFileImagePath());
                    // The media duration is multiplied by 1000 before being stored on the message;
                    // for example, 15 becomes 15000.
                    im.setFileTime(media.getFileTime() * 1000L);
                    String size = media.getImageSize();
                    if (!TextUtils.isEmpty(size)) {
                        try {
                            // The size string is split on a comma into width and height, stored as
                            // strings. For example, "720,1280" gives width "720" and height
                            // "1280". Parse errors are ignored and the imageSize node is then not
                            // added.
                            JSONObject sizeJson = new JSONObject();
                            sizeJson.put("width", size.split(",")[0]);
                            sizeJson.put("height", size.split(",")[1]);
                            im.addExtJsonNode("imageSize", sizeJson);
                        } catch (Exception e) {
                        }
                    }
                    // Media types 4 and 5 bind as video and 1 and 2 as image; any other type
                    // leaves the media views unbound.
                    if (media.getFileType() == 5 || media.getFileType() == 4) {
                        bindVideo(hodler, im);
                    } else if (media.getFileType() == 1 || media.getFileType() == 2) {
                        bindImage(hodler, im);
                    }
                }
            }
            // The cache-miss path returns here so the identical rendering below does not run a
            // second time.
            return;
        }
        // Cache hit: the same rendering, with no network request.
        CusUrlCardView urlCardView = (CusUrlCardView) hodler.getView(R.id.url_card_view);
        View chatView = hodler.getView(R.id.chat_pic);
        View fileTimeView = hodler.getView(R.id.file_time);
        urlCardView.setVisibility(View.GONE);
        chatView.setVisibility(View.VISIBLE);
        fileTimeView.setVisibility(View.VISIBLE);
        JSONObject feedObj = JsonUtil.getValue(im.getExtJson(), "feedJson", JSONObject.class);
        if (feedObj == null) {
            String path = im.getFilePath();
            if (path.endsWith(".mp4")) {
                bindVideo(hodler, im);
            } else {
                bindImage(hodler, im);
            }
        } else {
            AldeRioPostInfo info = new AldeRioPostInfo(feedObj);
            // 绑定位置
            String address = info.getAddress();
            TextView addressTv = (TextView) hodler.getView(R.id.address);
            if (TextUtils.isEmpty(address)) {
                addressTv.setVisibility(View.GONE);
            } else {
                addressTv.setVisibility(View.VISIBLE);
                addressTv.setText(address);
            }
            if (info.isUrlCardType()) {
                urlCardView.setVisibility(View.VISIBLE);
                try {
                    String extJson = info.getExtJsonStr();
                    JSONObject obj = new JSONObject(extJson);
                    if (obj.has("link")) {
                        String feedExtJson = im.getExtJson();
                        im.setExtJson(extJson);
                        chatView.setVisibility(View.GONE);
                        fileTimeView.setVisibility(View.GONE);
                        bindItemType23(hodler, im);
                        im.setExtJson(feedExtJson);
                    }
                } catch (Exception e) {
                }
            } else {
                MediaResource media = info.getMediaList().get(0);
                im.setFilePath(media.getFilePath());
                im.setFileImagePath(media.getFileImagePath());
                im.setFileTime(media.getFileTime() * 1000L);
                String size = media.getImageSize();
                if (!TextUtils.isEmpty(size)) {
                    try {
                        JSONObject sizeJson = new JSONObject();
                        sizeJson.put("width", size.split(",")[0]);
                        sizeJson.put("height", size.split(",")[1]);
                        im.addExtJsonNode("imageSize", sizeJson);
                    } catch (Exception e) {
                    }
                }
                if (media.getFileType() == 5 || media.getFileType() == 4) {
                    bindVideo(hodler, im);
                } else if (media.getFileType() == 1 || media.getFileType() == 2) {
                    bindImage(hodler, im);
                }
            }
        }
    }

    /**
     * Rocks the say-hi image from 0 to -5 degrees, back through 0 to 5 degrees, and to 0 again.
     */
    private class SayHiShakeAnimator extends BaseViewAnimator {

        /**
         * Sizes are computed once per animator from the application context. The pivot sits 22 dp
         * from the left and 44 dp from the top.
         */
        int baseSize = ScreenUtil.dp2px(BaseApplication.getInstance(), 22);
        int doubleSize = baseSize * 2;

        @Override
        protected void prepare(View target) {
            // The pivot animators hold constant values, so playing them together with the rotation
            // fixes the pivot for the whole run.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "rotation", 0, -5, 0, 5, 0),
                    ObjectAnimator.ofFloat(target, "pivotX", baseSize, baseSize, baseSize, baseSize,
                            baseSize),
                    ObjectAnimator.ofFloat(target, "pivotY", doubleSize, doubleSize, doubleSize,
                            doubleSize, doubleSize));
        }
    }

}
