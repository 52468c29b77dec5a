/*
 * Group-chat row renderer built on AldeRioImHelper. A long press on another member's avatar posts
 * an Intent on EventBus with a name and account id, preferring that member's group nickname from
 * the account's entity cache. Displayed names come from the AldeRioCache entry or from
 * AldeRioController, falling back to the message's own nickname. Footers pick a variant by message
 * type and file type, show a forward count for file types 26 and 27, and add an award badge driven
 * by the message's cream flag.
 */
package com.calnonia.imcache.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.IM;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AldeRioImItemRenderer extends AldeRioImHelper {
    public AldeRioImItemRenderer(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean onLogoLongClick(IM im) {
        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
        long senderId = im.getFromAccount();
        long groupId = im.getImGroupId();
        String senderName = im.getFromAccountRealName();
        // Skips ids of zero or below and the current user's own messages, but still returns true
        // so the long press counts as handled either way.
        if (senderId > 0 && senderId != BaseApplication.getInstance().getUserId()) {
            {
                // The real name from the message stays unless the cached group has a member with
                // the sender's id and a non-empty group nickname; the first such member wins.
                AldeRioInfo info = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, groupId);
                if (info != null) {
                    ArrayList<AldeRioMember> memberList = info.getMemberList();
                    if (memberList != null) {
                        for (int i = 0; i < memberList.size(); i++) {
                            AldeRioMember member = memberList.get(i);
                            if (member.getAccountId() == senderId) {
                                String quanNick = member.getNameOnlyQuanNick();
                                if (!TextUtils.isEmpty(quanNick)) {
                                    senderName = quanNick;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            intent.putExtra("name", senderName);
            intent.putExtra("accountId", senderId);
            EventBus.getDefault().post(intent);
        }
        return true;
    }

    @Override
    protected String getNameOverride(IM im) {
        long groupId = im.getImGroupId();
        // A fromAccount of 0 counts as the current user, so the user's own rows still resolve a
        // group nickname.
        long accountId = (im.getFromAccount() == 0) ? BaseApplication.getInstance().getUserId() : im.getFromAccount();
        AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(groupId);
        // A cached group is read directly; otherwise the controller looks up by group id, and an
        // empty result falls back to the message's nickname.
        if (info != null && info.getId() == groupId) {
            return AldeRioController.getInstance().getMemberNicknameIn(info, accountId);
        }
        String name = AldeRioController.getInstance().getMemberNickname(groupId, accountId);
        if (TextUtils.isEmpty(name)) {
            return im.getNickName();
        }
        return name;
    }

    @Override
    protected void bindSocialBar(BaseViewHodler holder, IM im) {
        // Type 99 and file types 13 and 14 use bindExtraFooter2; every other message uses
        // bindExtraSection.
        if (im.getType() == 99) {
            bindExtraFooter2(holder, im);
        } else {
            if (im.getFileType() == 13 || im.getFileType() == 14) {
                bindExtraFooter2(holder, im);
            } else {
                bindExtraSection(holder, im);
            }
        }
        // Only file types 26 and 27 show the forward count, loaded into transmit_num; otherwise
        // the frame is hidden, and the null check covers layouts that lack it.
        if (im.getFileType() == 26 || im.getFileType() == 27) {
            holder.getView(R.id.transmit_count_frame).setVisibility(View.VISIBLE);
            ForwardCountManager.getInstance().loadForwardCount(im, (TextView) holder.getView(R.id.transmit_num));
        } else {
            if (holder.getView(R.id.transmit_count_frame) != null)
                holder.getView(R.id.transmit_count_frame).setVisibility(View.GONE);
        }
    }

    @Override
    protected int resolveLayoutId(int key, int type) {
        // Key 1 with type 3 gets the watch-room voice layout; every other pair is left to the
        // parent class.
        if (key == 1 && type == 3) {
            return R.layout.im_high_performance_layout_me_voice_for_watch_room;
        }
        return super.resolveLayoutId(key, type);
    }

    @Override
    protected void bindExtraFooter(BaseViewHodler holder, IM im) {
        // The parent binds the footer first, so the badge is applied on top of its result.
        super.bindExtraFooter(holder, im);
        //最具影响奖标记
        bindBestAwardBadge(holder, im);
    }

    protected void bindBestAwardBadge(BaseViewHodler holder, IM im) {
        View itemView = holder.getView(R.id.best_im_award_parent);
        View awardView = holder.getView(R.id.best_im_award);
        // Layouts without the badge container are skipped; a cream flag of 0 hides it and any
        // other value shows it.
        if (itemView == null) return;

        itemView.setVisibility(im.getCreamFlag() == 0 ? View.GONE : View.VISIBLE);
    }
}
