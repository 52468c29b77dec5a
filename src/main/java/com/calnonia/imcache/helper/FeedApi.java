/*
 * Wraps the feed and feed-comment endpoints: each method builds a new DefaultRequestParams, fills
 * keys from its arguments and passes them with a fixed URL to HttpClient.request, and the outcome
 * goes to the RequestListener. Several keys are optional and are left out when an id, type or time
 * is not positive or a string is empty. getLatestFriendFeed, getDefaultPersonFeed, like and unlike
 * only forward to fuller methods, and no state is kept between calls.
 */
package com.calnonia.imcache.helper;

import android.text.TextUtils;

import app.config.ServerUrls;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.StringUtil;
import http.DefaultRequestParams;
import http.RequestListener;

public class FeedApi {
    private static final String getFeedUrl = ServerUrls.baseUrlSlash + "feed/getFeed";
    private static final String deleteFeedUrl = ServerUrls.baseUrlSlash + "feed/deleteFeed";
    private static final String likeFeedUrl = ServerUrls.baseUrlSlash + "feed/like";
    private static final String unlikeFeedUrl = ServerUrls.baseUrlSlash + "feed/unlike";
    private static final String addCommentUrl = ServerUrls.baseUrlSlash + "feedComment/addComment";
    private static final String deleteFeedCommentUrl = ServerUrls.baseUrlSlash + "feedComment/deleteComment";
    private static final String getCommentListUrl = ServerUrls.baseUrlSlash + "feedComment/getCommentList";
    /**
     * These two endpoints are public while the others are private, so code outside the class can
     * read them.
     */
    public static final String getFriendFeedUrl = ServerUrls.baseUrlSlash + "feed/getFriendFeed";
    public static final String getPersonFeedUrl = ServerUrls.baseUrlSlash + "feed/getPersonFeed";
    private static final String getAllCommentListUrl = ServerUrls.baseUrlSlash + "feedComment/getAllCommentList";

    public static void getFeed(long feed_id, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feed_id", feed_id);
        // setTag labels the request params with a name; only getFeed, getFriendFeed and
        // getPersonFeed set one.
        params.setTag("getFeedUrl");
        HttpClient.request(getFeedUrl, params, listener);
    }

    public static void deleteFeed(String feed_id, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The string argument is sent under the key ids rather than feed_id.
        params.putString("ids", feed_id);
        HttpClient.request(deleteFeedUrl, params, listener);
    }

    public static void likeFeed(long feed_id, int likeType, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feed_id", feed_id);
        // A likeType of 0 or less leaves the key out. For example, likeType 2 sends likeType=2
        // together with feed_id, while likeType 0 sends feed_id alone.
        if (likeType > 0) {
            params.putInt("likeType", likeType);
        }
        HttpClient.request(likeFeedUrl, params, listener);
    }

    public static void unlikeFeed(long feed_id, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feed_id", feed_id);
        HttpClient.request(unlikeFeedUrl, params, listener);
    }

    /**
     * 新增评论或回复
     */
    public static void addComment(long targetId, long appId, String content, String medialist,
                                  int appType, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // targetId is put only when it is positive, so passing 0 sends the request without a
        // targetId key.
        if (targetId > 0) {
            params.putLong("targetId", targetId);
        }
        params.putInt("appType", appType);
        params.putLong("appId", appId);
        params.putString("content", content);
        params.putString("medialist", medialist);
        HttpClient.request(addCommentUrl, params, listener);
    }

    /**
     * 删除评论或回复
     */
    public static void deleteFeedComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The commentId argument is sent under the snake-case key comment_id.
        params.putLong("comment_id", commentId);
        HttpClient.request(deleteFeedCommentUrl, params, listener);
    }

    public static void getAllCommentList(long feed_id, int appType, int sortType, String existIds,
                                         RequestListener listener) {
        // getAllCommentList and getCommentList build identical params and differ only in their
        // endpoint.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feed_id", feed_id);
        params.putInt("sortType", sortType);
        params.putInt("appType", appType);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getAllCommentListUrl, params, listener);
    }

    public static void getCommentList(long feed_id, int appType, int sortType, String existIds,
                                      RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feed_id", feed_id);
        params.putInt("sortType", sortType);
        params.putInt("appType", appType);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getCommentListUrl, params, listener);
    }

    public static void getFriendFeed(int rows, String existIds, String keyword, long minCtime,
                                     long maxCtime, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // keyword, minCtime and maxCtime are optional and are added only when they pass their
        // checks, whereas rows and existIds are always put, even when existIds is empty.
        if (StringUtil.isNotEmpty(keyword)) {
            params.putString("keyword", keyword);
        }
        if (minCtime > 0) {
            params.putLong("minCtime", minCtime);
        }
        if (maxCtime > 0) {
            params.putLong("maxCtime", maxCtime);
        }
        params.putInt("rows", rows);
        params.putString("existIds", existIds);
        params.setTag("getFriendFeed");
        HttpClient.request(getFriendFeedUrl, params, listener);
    }

    public static void getLatestFriendFeed(int rows, String existIds,
                                           RequestListener listener) {
        // Traced: the zero times fail the greater-than-zero checks in getFriendFeed and are not
        // sent, and the empty keyword goes through the isNotEmpty check there.
        getFriendFeed(rows, existIds, "", 0, 0, listener);
    }

    public static void getPersonFeed(long showAccountId, int mtype, int rows, String existIds,
                                     String keyword, long minCtime, long maxCtime,
                                     RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        if (StringUtil.isNotEmpty(keyword)) {
            params.putString("keyword", keyword);
        }
        if (minCtime > 0) {
            params.putLong("minCtime", minCtime);
        }
        if (maxCtime > 0) {
            params.putLong("maxCtime", maxCtime);
        }
        // showAccountId and mtype are always put; the optional keys follow the same rules as in
        // getFriendFeed.
        params.putLong("showAccountId", showAccountId);
        params.putInt("mtype", mtype);
        params.putInt("rows", rows);
        params.putString("existIds", existIds);
        params.setTag("getPersonFeed");
        HttpClient.request(getPersonFeedUrl, params, listener);
    }

    public static void getDefaultPersonFeed(long showAccountId,int mtype,
                                            int rows, String existIds, RequestListener listener) {
        // Passes "" and two zeros like getLatestFriendFeed, so neither time key is sent.
        getPersonFeed(showAccountId,mtype, rows, existIds, "", 0, 0, listener);
    }

    /**
     * like and unlike forward unchanged, so a likeType of 0 or less is still dropped by likeFeed.
     */
    public static void like(long feed_id, int likeType, RequestListener listener) {
        likeFeed(feed_id, likeType, listener);
    }

    public static void unlike(long feed_id, RequestListener listener) {
        unlikeFeed(feed_id, listener);
    }
}
