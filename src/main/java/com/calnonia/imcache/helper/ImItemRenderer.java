/*
 * Binds rows for the chat list. It resolves display names and posts an at-mention Intent on
 * EventBus when another user's avatar is long-pressed. bindExtraFooter chooses the row content by
 * type and file type, then always binds the reaction area and footer. resolveLayoutId gives file
 * types 10 and 11 their own layouts. Edit mode relies on the shared ImMessageManager:
 * bindEditCheck shows the covers and checks, a tap toggles the selection, and setCheckBox updates
 * the pending-message list and announces the change on EventBus.
 */
package com.calnonia.imcache.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.Topic;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.ismpbc.view.IMPost;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.IMPictureUploadCompleteAnimView;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;

import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Chat-row binder on top of ChatListPresenter. It adds post cards, topic recommendations,
 * virtual-home nicknames and edit-mode selection.
 */
public class ImItemRenderer extends ChatListPresenter {
    public ImItemRenderer(Activity activity) {
        super(activity);
    }

    @Override
    protected String getNameOverride(IM im) {
        // Only privacy 6 takes the group nickname from an AldeRioController set up for the current
        // user; every other privacy shows the message's own nickname.
        int p = im.getPrivacy();
        long groupId = im.getImGroupId();
        // A fromAccount of 0 means the message is the current user's own.
        long accountId = (im.getFromAccount() == 0) ? BaseApplication.getInstance().getUserId() : im.getFromAccount();
        if (p == 6) {
            return AldeRioController.initForAccount(BaseApplication.getInstance().getUserId()).getMemberNickname(groupId, accountId);
        }
        return im.getNickName();
    }

    @Override
    protected boolean onLogoLongClick(IM im) {
        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
        long senderId = im.getFromAccount();
        long groupId = im.getImGroupId();
        String senderName = im.getFromAccountRealName();
        // Same guard as the group renderer, but the real name is sent without any group-nickname
        // lookup.
        if (senderId > 0 && senderId != BaseApplication.getInstance().getUserId()) {
            intent.putExtra("name", senderName);
            intent.putExtra("accountId", senderId);
            EventBus.getDefault().post(intent);
        }
        return true;
    }

    @Override
    protected void bindExtraFooter(BaseViewHodler holder, IM im) {
        super.bindExtraFooter(holder, im);
        // Type 99 is checked before file type, and only these rows have their divider lines
        // hidden.
        if (im.getType() == 99) {
            bindExtraViews(holder, im);
        } else if (im.getFileType() == 10) {
            IMPost item = (IMPost) holder.getView(R.id.im_post);
            // The post card is bound only when feedJson can be read from the ext JSON; otherwise
            // the view is not rebound.
            JSONObject json = JsonUtil.getFromJsonString(im.getExtJson(), "feedJson", JSONObject.class);
            if (json != null) {
                item.bindPost(new AldeRioPostInfo(json), holder, im);
                item.setOnItemClickListener(listener);
            }
        } else if (im.getFileType() == 11) {//同问 推荐
            // Topic and sender come from clientJson.topicJson. The count text uses the like count,
            // so 5 with topic type 1 reads "5人同问" and any other type reads "5人参与".
            JSONObject topicJson = im.getExtJsonNode("clientJson", "topicJson", JSONObject.class);
            Topic topic = new Topic(topicJson);
            JSONObject userJson = JsonUtil.getFromJsonObject(topicJson, "sender", JSONObject.class);
            String logoUrl = userJson.optString("logo");
            ImageView imvLogo = (ImageView) holder.getView(R.id.topic_recommend_logo);
            ImageLoader2.getInstance().loadImage(activity, imvLogo, ImageUrlUtil.getFullUrl(logoUrl));
            ((TextView) holder.getView(R.id.topic_recommend_sender_name)).setText(userJson.optString("nickname"));
            ((TextView) holder.getView(R.id.topic_recommend_same_ask)).setText(topic.getLikeCount() + (topic.getType() == 1 ? "人同问" : "人参与"));
            ((TextView) holder.getView(R.id.topic_recommend_content)).setText(topic.getContent());
            // The home id is captured as a final local so the click listener can pass it along
            // with the topic.
            final long hid = topic.getHid();
            holder.getView(R.id.click_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JoinAndQuitHomePresenter.enterHomeWithRefresh((BaseActivity) activity, hid, JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_IN_SIDE, topic, true);
                }
            });
        } else {
            bindNormalContent(holder, im);
            // The underline is hidden only for normal rows whose current under-count is 0.
            if (im.getCurUnderCount() == 0) {
                hideUnderLine(holder, im);
            }
        }
        // These run for every branch, after the branch-specific content.
        bindReactionArea(holder, im);
        bindFooter(holder, im);
    }

    /**
     * The empty override means no quote is bound for rows drawn by this class.
     */
    @Override
    protected void bindQuote(BaseViewHodler holder, IM im) {
    }

    @Override
    protected void bindContent(BaseViewHodler holder, IM im) {
        super.bindContent(holder, im);
    }

    protected void bindTopLine(BaseViewHodler holder) {
        throw null;
    }

    @Override
    protected void bindLogo(BaseViewHodler holder, IM im) {
        super.bindLogo(holder, im);
        // The top line is bound only for kind 2, which getMessageKind gives to every type except
        // 99.
        if (getMessageKind(im) != 2) {
            return;
        }
        bindTopLine(holder);
    }

    protected void bindNormalContent(BaseViewHodler holder, IM im) {
        throw null;
    }

    protected void bindReactionArea(BaseViewHodler holder, IM im) {
        throw null;
    }

    @Override
    protected int getMessageKind(IM im) {
        // Type 99 maps to kind 3 and everything else to kind 2.
        return (im.getType() == 99) ? 3 : 2;
    }

    protected void bindFooter(BaseViewHodler holder, IM im) {
        throw null;
    }

    private void bindExtraViews(BaseViewHodler holder, IM im) {
        hideBesideLine(holder, im);
        hideUnderLine(holder, im);
    }

    private void hideUnderLine(BaseViewHodler holder, IM im) {
        // Hides the underline only when comment_under_line is the last child of the board's
        // RelativeLayout parent; an empty parent leaves the id at 0, so nothing changes.
        View view = holder.getView(R.id.chat_normal_board);
        RelativeLayout parent = (RelativeLayout) view.getParent();
        int lastChildId = 0;
        if (parent.getChildCount() > 0) {
            lastChildId = parent.getChildAt(parent.getChildCount() - 1).getId();
        }
        if (lastChildId == R.id.comment_under_line) {
            parent.getChildAt(parent.getChildCount() - 1).setVisibility(View.GONE);
        }
    }

    private void hideBesideLine(BaseViewHodler holder, IM im) {
        // The low 12 bits of the layout key pick the variant, so a key of 0x2001 counts as 1:
        // variant 1 checks the second child of click_frame, and variant 2 checks the last child of
        // chat_frame_internal_parent.
        if ((getLayoutKey(im) & 0xfff) == 1) {
            LinearLayout internalParent = (LinearLayout) holder.getView(R.id.click_frame);
            int secondChildId = 0;
            if (internalParent.getChildCount() > 0) {
                secondChildId = internalParent.getChildAt(1).getId();
            }
            if (secondChildId == R.id.comment_beside_line) {
                internalParent.getChildAt(1).setVisibility(View.GONE);
            }
        }
        if ((getLayoutKey(im) & 0xfff) == 2) {
            RelativeLayout internalParent = (RelativeLayout) holder.getView(R.id.chat_frame_internal_parent);
            int childCount = internalParent.getChildCount();
            int secondChildId = 0;
            if (internalParent.getChildCount() > 0) {
                int ds = internalParent.getChildAt(internalParent.getChildCount() - 1).getId();
                secondChildId = ds;
            }
            if (secondChildId == R.id.comment_beside_line) {
                internalParent.getChildAt(childCount - 1).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int resolveLayoutId(int key, int type) {
        // Types 10 and 11 get their own layouts whatever the key is.
        if (type == 10) {
            return R.layout.im_high_performance_layout_other_post_im;
        } else if (type == 11) { //同问推荐消息
            return R.layout.im_high_performance_layout_other_topic_recommend;
        }
        return super.resolveLayoutId(key, type);
    }

    @Override
    protected void setCheckBox(boolean isSelected, ImageView checkView, IM im, boolean onlyForDisplay) {
        if (checkView == null) {
            return;
        }
        // Passing a null message or onlyForDisplay changes only the image; otherwise the message
        // is added to or removed from the pending list.
        if (isSelected) {
            checkView.setImageResource(R.drawable.im_check_box_select);
            if (im != null && !onlyForDisplay) {
                ImMessageManager.getInstance().addPendingMessage(im);
            }
        } else {
            checkView.setImageResource(R.drawable.im_check_box_unselect);
            if (im != null && !onlyForDisplay) {
                ImMessageManager.getInstance().removePendingMessage(im);
            }
        }
        // The selection-change event is posted only for real changes, so display refreshes from
        // bindEditCheck post no event.
        if (!onlyForDisplay) {
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE");
            EventBus.getDefault().post(intent);
        }
    }

    @Override
    protected void bindOtherExtra(BaseViewHodler holder, IM im) {
        // Only rows that contain chat_pic are handled; the upload animation view is tagged with
        // the message's id.
        IMPictureParentLayout pic = (IMPictureParentLayout) holder.getView(R.id.chat_pic);
        if (pic == null) return;
        IMPictureUploadCompleteAnimView pictureUploadCompleteAnimView = pic.getImPictureUploadCompleteAnimView();
        if (pictureUploadCompleteAnimView != null)
            pictureUploadCompleteAnimView.setUid(im.getId());
    }

    @Override
    protected void bindEditCheck(BaseViewHodler holder, IM im) {
        final ImageView checkView = (ImageView) holder.getView(R.id.chat_im_is_check);
        // In edit mode every row gets the cover, but only forwardable messages show a check box.
        if (editMode) {
            holder.getView(R.id.chat_cover_in_edit_mode).setVisibility(View.VISIBLE);
            if (ImMessageManager.getInstance().isForwardable(im)) {
                if (checkView != null) checkView.setVisibility(View.VISIBLE);
            } else {
                if (checkView != null) checkView.setVisibility(View.GONE);
            }
        } else {
            if (checkView != null) checkView.setVisibility(View.GONE);
            holder.getView(R.id.chat_cover_in_edit_mode).setVisibility(View.GONE);
        }
        // Redraws the check from the stored selection by imId, passing a null message so the
        // pending list is untouched.
        setCheckBox(ImMessageManager.getInstance().isSelectedByImId(im.getImId()), checkView, null, true);
        holder.getView(R.id.chat_cover_in_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ImMessageManager.getInstance().isForwardable(im)) {
                    return;
                }
                // After the toggle, if the pending count is 100 or more, the toggle is reversed, a
                // toast shows the limit and setCheckBox is skipped.
                boolean nowSelected = ImMessageManager.getInstance().toggleSelectedByImId(im.getId(), im.getImId());
                if (nowSelected && ImMessageManager.getInstance().getPendingCount() >= 100) {
                    ImMessageManager.getInstance().toggleSelectedByImId(im.getId(), im.getImId());
                    ToastUtil.show(String.format("选择精华内容最多%d条", 100));
                    return;
                }
                setCheckBox(nowSelected, checkView, im, false);
            }
        });
    }
}
