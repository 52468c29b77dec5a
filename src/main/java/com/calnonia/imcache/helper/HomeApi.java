/*
 * Wraps the server's home-guest endpoints as static calls. Each call fills a DefaultRequestParams
 * with its arguments, tags it with the method's own name and posts it through HttpClient to one of
 * the URL constants. The constants are built once, when the class loads, from
 * ServerUrls.baseUrlSlash, so each endpoint path stays fixed for the process. No state is kept
 * between calls, and results reach the caller only through the RequestListener passed in. The last
 * two methods send no request of their own and forward to setNickname and addHomeGuest.
 */
package com.calnonia.imcache.helper;

import app.config.ServerUrls;
import com.calnonia.core.http.HttpClient;
import http.DefaultRequestParams;
import http.RequestListener;

public class HomeApi {

    /**
     * Each constant joins the base URL with a "home/..." path, and each serves as the target of
     * one POST method below.
     */
    public static final String setGuestInfoUrl = ServerUrls.baseUrlSlash + "home/setGuestInfo";

    public static final String addHomeGuestUrl = ServerUrls.baseUrlSlash + "home/addHomeGuest";
    public static final String deleteGuestUrl = ServerUrls.baseUrlSlash + "home/deleteGuest";

    public static final String setNicknameUrl = ServerUrls.baseUrlSlash + "home/setNickname";
    public static final String getHomeGuestListUrl = ServerUrls.baseUrlSlash + "home/getHomeGuestList";

    public static final String agreeHomeGuestUrl = ServerUrls.baseUrlSlash + "home/agreeHomeGuest";

    public static final String updatePriceUrl = ServerUrls.baseUrlSlash + "home/updatePrice";

    // 删除访问者
    public static void deleteGuest(long homeId, String personIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        // personIds travels as one string exactly as given, and the method neither splits nor
        // checks it.
        params.putString("personIds", personIds);
        params.setTag("deleteGuest");
        HttpClient.post(deleteGuestUrl, params, listener);
    }

    // 查询访客列表
    public static void getHomeGuestList(long homeId, int pageNum, int pageSize, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        params.setTag("getHomeGuestList");
        HttpClient.post(getHomeGuestListUrl, params, listener);
    }

    // 人的主页自己添加访问者
    public static void addHomeGuest(long homeId, String guestAids, String guestInfo, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putString("guestAids", guestAids);
        // The guestInfo argument is sent under the key "reason", not under "guestInfo" as
        // setGuestInfo does.
        params.putString("reason", guestInfo);
        params.setTag("addHomeGuest");
        HttpClient.post(addHomeGuestUrl, params, listener);
    }

    // 修改访问者资料
    public static void setGuestInfo(long homeId, long personId, String guestInfo, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putLong("personId", personId);
        params.putString("guestInfo", guestInfo);
        params.setTag("setGuestInfo");
        HttpClient.post(setGuestInfoUrl, params, listener);
    }

    //修改昵称
    public static void setNickname(long homeId, String nickname, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putString("nickname", nickname);
        params.setTag("setNickname");
        HttpClient.post(setNicknameUrl, params, listener);
    }

    //主页改价
    public static void updatePrice(long homeId, double paidPrice, int shareFlag, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        // The price is rounded to a whole number before sending, so Math.round turns 9.5 into 10
        // and 9.49 into 9, and any fraction is lost.
        params.putLong("price", Math.round(paidPrice));
        // shareFlag is sent unchanged under the key "approvalFlag".
        params.putInt("approvalFlag", shareFlag);
        params.setTag("updatePrice");
        HttpClient.post(updatePriceUrl, params, listener);
    }

    //人的主页同意访问者
    public static void agreeHomeGuest(long homeId, long personId, long inviteId, long dealId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        // personId is sent under the key "guestAid".
        params.putLong("guestAid", personId);
        params.putLong("inviteId", inviteId);
        params.putLong("dealId", dealId);
        params.setTag("agreeHomeGuest");
        HttpClient.post(agreeHomeGuestUrl, params, listener);
    }

    /** My name in the home: the same as setNickname. */
    public static void setAlias(long homeId, String nickname, RequestListener listener) {
        // Sends exactly the setNickname request, including its "setNickname" tag.
        setNickname(homeId, nickname, listener);
    }

    /** Invites people into the home with an introduction (the same as addHomeGuest). */
    public static void inviteWithReason(long homeId, String guestAids, String guestInfo, RequestListener listener) {
        // Sends exactly the addHomeGuest request, so guestInfo again travels as "reason" and the
        // tag stays "addHomeGuest".
        addHomeGuest(homeId, guestAids, guestInfo, listener);
    }
}
