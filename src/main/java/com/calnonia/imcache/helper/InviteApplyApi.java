package com.calnonia.imcache.helper;

import http.RequestListener;

/** Invites people into a group with a reason for its managers to approve (home/inviteWithReason). */
public class InviteApplyApi {

    public static void submitInviteRequest(long roomId, String accountIds, String reason, RequestListener listener) {
        HomeApi.inviteWithReason(roomId, accountIds, reason, listener);
    }
}
