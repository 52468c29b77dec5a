/*
 * Turns each article and article-comment action into one server call: every method fills a new
 * DefaultRequestParams from its arguments and hands it to HttpClient, together with an endpoint
 * built from ServerUrls.baseUrlSlash. Most calls report back through the caller's RequestListener.
 * checkArticleUrl, getGuessArticleList and the methods built on them use HttpClient.requestSync
 * and return the response string instead. No state is kept between calls apart from the constant
 * endpoint strings, so the methods need no call order. Only createComment wraps its listener, and
 * only parseArticle re-encodes an argument; the methods after getCommentListByTargetAid are
 * aliases that delegate to the ones above them.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.config.ChannelConfig;
import com.calnonia.core.http.HttpClient;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;
import http.DefaultRequestParams;
import http.RequestListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * All members are static and there are no instance fields, so callers use the class name and never
 * need an object of it.
 */
public class ArticleApi {
    /**
     * Each endpoint string is joined once, when the class is initialised, from
     * ServerUrls.baseUrlSlash and a fixed path, so a later change to the base does not reach these
     * values.
     */
    private static final String checkArticleUrlUrl = ServerUrls.baseUrlSlash + "article/checkArticleUrl";
    private static final String createArticleUrl = ServerUrls.baseUrlSlash + "article/createArticle";
    private static final String updateArticleUrl = ServerUrls.baseUrlSlash + "article/updateArticle";
    private static final String getArticleUrl = ServerUrls.baseUrlSlash + "article/getArticle";
    private static final String getHomeArticleListUrl = ServerUrls.baseUrlSlash + "article/getHomeArticleList";
    private static final String viewArticleUrl = ServerUrls.baseUrlSlash + "article/viewArticle";
    private static final String saveArticleUrl = ServerUrls.baseUrlSlash + "article/saveArticle";
    private static final String unSaveArticleUrl = ServerUrls.baseUrlSlash + "article/unSaveArticle";
    private static final String getSaveArticleListUrl = ServerUrls.baseUrlSlash + "article/getSaveArticleList";
    private static final String parseArticleUrl = ServerUrls.baseUrlSlash + "article/parseArticle";

    /**
     * Paths are mixed from here on: the guess, hot-tag and level-tag lists stay under article/,
     * while the topic lookup and every comment call go under articleComment/.
     */
    private static final String getGuessArticleListUrl = ServerUrls.baseUrlSlash + "article/getGuessArticleList";
    private static final String getHotTagListUrl = ServerUrls.baseUrlSlash + "article/getHotTagList";
    private static final String getLevelTagListUrl = ServerUrls.baseUrlSlash + "article/getLevelTagList";
    private static final String getArticleTopicListUrl = ServerUrls.baseUrlSlash + "articleComment/getArticleTopicList";
    private static final String createCommentUrl = ServerUrls.baseUrlSlash + "articleComment/createComment";
    private static final String saveCommentUrl = ServerUrls.baseUrlSlash + "articleComment/saveComment";
    private static final String unSaveCommentUrl = ServerUrls.baseUrlSlash + "articleComment/unSaveComment";
    private static final String getSonCommentListUrl = ServerUrls.baseUrlSlash + "articleComment/getSonCommentList";
    private static final String getHotCommentListUrl = ServerUrls.baseUrlSlash + "articleComment/getHotCommentList";
    private static final String getRelationCommentListUrl = ServerUrls.baseUrlSlash + "articleComment/getRelationCommentList";
    private static final String getCommentListByIdsUrl = ServerUrls.baseUrlSlash + "articleComment/getCommentListByIds";
    private static final String getSaveCommentListUrl = ServerUrls.baseUrlSlash + "articleComment/getSaveCommentList";
    private static final String deleteCommentUrl = ServerUrls.baseUrlSlash + "articleComment/deleteComment";
    private static final String getHomeCommentListUrl = ServerUrls.baseUrlSlash + "articleComment/getHomeCommentList";
    private static final String getCommentUrl = ServerUrls.baseUrlSlash + "articleComment/getComment";
    private static final String getCommentStatUrl = ServerUrls.baseUrlSlash + "articleComment/getCommentStat";
    private static final String viewCommentUrl = ServerUrls.baseUrlSlash + "articleComment/viewComment";
    private static final String getCommentListBySenderAidUrl = ServerUrls.baseUrlSlash + "articleComment/getCommentListBySenderAid";
    private static final String getCommentListByTargetAidUrl = ServerUrls.baseUrlSlash + "articleComment/getCommentListByTargetAid";

    /**
     * 检查文章是否存在
     */
    public static String checkArticleUrl(String url) {
        // The answer comes back as the return value instead of through a listener, so the caller
        // waits for it. queryArticleSync, getArticleId and getArticleInfo all return this same
        // string unchanged.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("url", url);
        return HttpClient.requestSync(checkArticleUrlUrl, params);
    }

    /**
     * 创建文章
     */
    public static void createArticle(String url, String sourceWeb, String sourceIcon, String author, String title,
                                     String content, String image, String ext, RequestListener listener) {
        // Each argument is put without an emptiness check, unlike the optional keys in the list
        // methods below; addArticle forwards here with the same argument order.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("url", url);
        params.putString("sourceWeb", sourceWeb);
        params.putString("sourceIcon", sourceIcon);
        params.putString("author", author);
        params.putString("title", title);
        params.putString("content", content);
        params.putString("image", image);
        params.putString("ext", ext);
        HttpClient.request(createArticleUrl, params, listener);
    }

    public static void updateArticle(long articleId, String sourceWeb, String sourceIcon, String author, String title,
                                     String content, String image, String ext, RequestListener listener) {
        // Identifies the article by articleId instead of url; the content keys are the same as in
        // createArticle and are also put unchecked.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        params.putString("sourceWeb", sourceWeb);
        params.putString("sourceIcon", sourceIcon);
        params.putString("author", author);
        params.putString("title", title);
        params.putString("content", content);
        params.putString("image", image);
        params.putString("ext", ext);
        HttpClient.request(updateArticleUrl, params, listener);
    }

    /**
     * Posts to the same endpoint as updateArticle but fills only articleId and tag, so none of the
     * content keys are in the request.
     */
    public static void updateArticleTag(long articleId, String tag, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        params.putString("tag", tag);
        HttpClient.request(updateArticleUrl, params, listener);
    }

    /**
     * 查看文章
     */
    public static void viewArticle(long articleId, RequestListener listener) {
        // Sends only the articleId key; the outcome reaches the caller through listener, as with
        // the other single-id calls below.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        HttpClient.request(viewArticleUrl, params, listener);
    }

    /**
     * 保存文章
     */
    public static void saveArticle(long articleId, RequestListener listener) {
        // saveArticle(long) and unsaveArticle send the same single articleId key to opposite
        // endpoints, and collectArticle and uncollectArticle are aliases for them. The saveArticle
        // overload with a url argument further down goes to parseArticle instead.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        HttpClient.request(saveArticleUrl, params, listener);
    }

    /**
     * 取消保存文章
     */
    public static void unsaveArticle(long articleId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        HttpClient.request(unSaveArticleUrl, params, listener);
    }

    /**
     * 解析文章内容
     */
    public static void parseArticle(String url, int articleId, String htmlText, String sourceWeb, String sourceIcon, String author, String title,
                                    String content, String image, RequestListener listener) {
        // articleId is an int here, while the other article methods take a long, so a caller
        // holding a long id has to narrow it before calling.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("url", url);
        params.putInt("articleId", articleId);
        //编码后将 "/" 和 "+" 替换为 "_" 和 "-"
        if (StringUtil.isNotEmpty(htmlText)) {
            // replaceAll reads its first argument as a regular expression, which is why the plus
            // sign is escaped. For example, an encoded value a+b/c= becomes a-b_c=, and trailing =
            // padding is left as it is. When StringUtil.isNotEmpty rejects htmlText, the value is
            // put unencoded.
            htmlText = StringUtil.base64Encode(htmlText).replaceAll("/", "_").replaceAll("\\+", "-");
        }
        params.putString("htmlText", htmlText);
        // clientType is always the constant 1, and clientVersion is whatever
        // ChannelConfig.getVersionCode() returns at call time.
        params.putInt("clientType", 1);
        params.putInt("clientVersion", ChannelConfig.getVersionCode());
        params.putString("sourceWeb", sourceWeb);
        params.putString("sourceIcon", sourceIcon);
        params.putString("author", author);
        params.putString("title", title);
        params.putString("content", content);
        params.putString("image", image);
        HttpClient.request(parseArticleUrl, params, listener);
    }

    /**
     * Works synchronously like checkArticleUrl. All four keys are put without checks, including
     * zero times and an empty existIds, and the response string is returned.
     */
    public static String getGuessArticleList(long minCtime, long maxCtime, int rows, String existIds) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("minCtime", minCtime);
        params.putLong("maxCtime", maxCtime);
        params.putInt("rows", rows);
        params.putString("existIds", existIds);
        return HttpClient.requestSync(getGuessArticleListUrl, params);
    }

    public static String getDefaultGuessArticleList(String existIds) {
        // Traced defaults: minCtime 0, maxCtime 0 and rows 20 are passed on. Because
        // getGuessArticleList has no greater-than-zero check, the zeros are sent rather than
        // dropped.
        return getGuessArticleList(0L, 0L, 20, existIds);
    }

    public static void getHomeArticleList(long homeId, int rows, String existIds,
                                          RequestListener listener) {
        // existIds is added only when TextUtils.isEmpty is false, so null and "" both leave the
        // key out; homeId and rows are always sent.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putInt("rows", rows);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getHomeArticleListUrl, params, listener);
    }

    public static void getHomeCommentList(long homeId, long articleId, String topic, String tag, int status,
                                          int rows, String existIds, RequestListener listener) {
        // homeId, articleId, rows and status are always sent, while existIds, topic and tag are
        // each dropped when null or empty. For example, topic "" with tag "x" sends a tag key but
        // no topic key.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId", homeId);
        params.putLong("articleId", articleId);
        params.putInt("rows", rows);
        params.putInt("status", status);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        if (!TextUtils.isEmpty(topic)) {
            params.putString("topic", topic);
        }
        if (!TextUtils.isEmpty(tag)) {
            params.putString("tag", tag);
        }
        HttpClient.request(getHomeCommentListUrl, params, listener);
    }

    public static void getRelationCommentList(long articleId, int status,
                                              int rows, String existIds, RequestListener listener) {
        // The existIds check here uses StringUtil.isNotEmpty instead of TextUtils.isEmpty.
        // getArticleComments forwards here with the same argument order.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("rows", rows);
        params.putLong("articleId", articleId);
        params.putInt("status", status);
        if (StringUtil.isNotEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getRelationCommentListUrl, params, listener);
    }

    public static void searchArticleTopic(int sortType, String rtag, int relationFlag, int pageNum, int pageSize,
                                          RequestListener listener) {
        // The argument names differ from the keys that are sent: rtag goes out as keyword and
        // relationFlag as status, while sortType, pageNum and pageSize keep their names.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("sortType", sortType);
        params.putString("keyword", rtag);
        params.putInt("status", relationFlag);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        HttpClient.request(getArticleTopicListUrl, params, listener);
    }

    public static void createComment(long articleId, long targetId, int scoreFlag,
                                     double score, String content, String atAids, final String atHomeIds, String ext,
                                     final int forwardFlag, String topic,
                                     RequestListener listener) {
        // score goes out as a double next to its separate scoreFlag int; publishComment forwards
        // here with the identical argument order.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        params.putLong("targetId", targetId);
        params.putInt("scoreFlag", scoreFlag);
        params.putDouble("score", score);
        params.putString("content", content);
        params.putString("atAids", atAids);
        params.putString("atHomeIds", atHomeIds);
        params.putString("ext", ext);
        params.putInt("forwardFlag", forwardFlag);
        params.putString("topic", topic);
        if (!TextUtils.isEmpty(atHomeIds)) {
            params.putString("atHomeIds", atHomeIds);
        }
        if (!TextUtils.isEmpty(topic)) {
            params.putString("topic", topic);
        }
        // 转发时，成功后延迟发送“创建评论并转发”事件
        RequestListener realListener = listener;
        // Only the two RoomApi callback types are wrapped, with JsonCallback checked first. Any
        // other listener, or null, reaches HttpClient unchanged, and no forward event is posted
        // for it.
        if (listener instanceof RoomApi.JsonCallback) {
            final RoomApi.JsonCallback tempListener = (RoomApi.JsonCallback) listener;
            // The wrapper passes both outcomes through to the caller's listener. On success with
            // forwardFlag 1, it schedules the event and then calls the caller's onSuccess right
            // away, without waiting for the event to be posted.
            realListener = new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object requestParams, JSONObject jsonObject) {
                    if (forwardFlag == 1) {
                        // The application's handler delays the post by 1000 ms. The Intent carries
                        // only its action string and atHomeIds and is posted on the default
                        // EventBus rather than broadcast, so a receiver must subscribe to Intent
                        // events there and match the action.
                        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("WidgetUtil_EVENT_CREATE_COMMENT_AND_FORWARD");
                                intent.putExtra("EVENT_CREATE_COMMENT_AND_FORWARD_KEY_AT_HOME_IDS", atHomeIds);
                                EventBus.getDefault().post(intent);
                            }
                        }, 1000);

                    }
                    tempListener.onSuccess(requestParams, jsonObject);
                }

                @Override
                public void onFailure(Object requestParams, String throwableDesc) {
                    // A failure is passed straight through and never schedules the forward event.
                    tempListener.onFailure(requestParams, throwableDesc);
                }
            };
        } else if (listener instanceof RoomApi.MainThreadParsingCallback) {
            final RoomApi.MainThreadParsingCallback tempListener = (RoomApi.MainThreadParsingCallback) listener;
            // For MainThreadParsingCallback, the parsing onSuccess is passed through and returns
            // the caller's own result. The delayed event is scheduled in onResponse instead, just
            // before the caller's onResponse receives that result.
            realListener = new RoomApi.MainThreadParsingCallback() {
                @Override
                public Object onSuccess(Object requestParams, JSONObject jsonObject) {
                    return tempListener.onSuccess(requestParams, jsonObject);
                }

                @Override
                public void onResponse(Object requestParams, Object result) {
                    if (forwardFlag == 1) {
                        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("WidgetUtil_EVENT_CREATE_COMMENT_AND_FORWARD");
                                intent.putExtra("EVENT_CREATE_COMMENT_AND_FORWARD_KEY_AT_HOME_IDS", atHomeIds);
                                EventBus.getDefault().post(intent);
                            }
                        }, 1000);
                    }
                    tempListener.onResponse(requestParams, result);
                }

                @Override
                public void onFailure(Object requestParams, String throwableDesc) {
                    tempListener.onFailure(requestParams, throwableDesc);
                }
            };
        }
        // realListener is the wrapper when one was built, and otherwise the caller's own listener.
        HttpClient.request(createCommentUrl, params, realListener);
    }

    public static void deleteComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(deleteCommentUrl, params, listener);
    }

    /**
     * saveComment and unsaveComment mirror the article save pair but use the commentId key;
     * collectComment and uncollectComment are aliases for them.
     */
    public static void saveComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(saveCommentUrl, params, listener);
    }

    public static void unsaveComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(unSaveCommentUrl, params, listener);
    }

    /**
     * rows is always sent and existIds only when it is non-empty, the same rule that
     * getSaveArticleList follows below.
     */
    public static void getSaveCommentList(int rows, String existIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("rows", rows);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getSaveCommentListUrl, params, listener);
    }

    public static void getSaveArticleList(int rows, String existIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("rows", rows);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getSaveArticleListUrl, params, listener);
    }

    /**
     * commentIds is passed through as one string without any check.
     */
    public static void getCommentsByIds(String commentIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("commentIds", commentIds);
        HttpClient.request(getCommentListByIdsUrl, params, listener);
    }

    /**
     * Paging here is by pageNum and pageSize, together with channelId, rather than by the existIds
     * list that the comment lists use.
     */
    public static void getHotTagListByChannel(long channelId, int pageNum,
                                              int pageSize, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("channelId", channelId);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        HttpClient.request(getHotTagListUrl, params, listener);
    }

    /**
     * Sends the status key alone.
     */
    public static void getLevelTagList(int status, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("status", status);
        HttpClient.request(getLevelTagListUrl, params, listener);
    }

    /**
     * Unlike most list methods here, existIds is put even when null or empty, and so are
     * articleId, targetId and attitudeFlag.
     */
    public static void getSonCommentList(long articleId, long targetId, int attitudeFlag, int rows,
                                         String existIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        params.putLong("targetId", targetId);
        params.putInt("attitudeFlag", attitudeFlag);
        params.putInt("rows", rows);
        params.putString("existIds", existIds);
        HttpClient.request(getSonCommentListUrl, params, listener);
    }

    /**
     * existIds is sent unchecked, and clientType is fixed at 1, the same constant that
     * parseArticle sends.
     */
    public static void getHotCommentList(int day, int num, String existIds,
                                         RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("day", day);
        params.putInt("num", num);
        params.putString("existIds", existIds);
        params.putInt("clientType", 1);
        HttpClient.request(getHotCommentListUrl, params, listener);
    }

    /**
     * getComment, viewComment and getCommentStat each send only commentId and differ only in their
     * endpoint.
     */
    public static void getComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(getCommentUrl, params, listener);
    }

    public static void viewComment(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(viewCommentUrl, params, listener);
    }

    public static void getCommentStat(long commentId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", commentId);
        HttpClient.request(getCommentStatUrl, params, listener);
    }

    /**
     * Looks up an article by id and answers through the listener, whereas checkArticleUrl looks
     * one up by url and returns its answer directly.
     */
    public static void getArticle(long articleId, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("articleId", articleId);
        HttpClient.request(getArticleUrl, params, listener);
    }

    /**
     * level is the only key this sender list adds over getCommentListByTargetAid; existIds is
     * dropped when null or empty.
     */
    public static void getCommentListBySenderAid(long showAccountId, int level, int attitudeFlag,
                                             int rows, String existIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("showAccountId", showAccountId);
        params.putInt("level", level);
        params.putInt("attitudeFlag", attitudeFlag);
        params.putInt("rows", rows);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getCommentListBySenderAidUrl, params, listener);
    }

    public static void getCommentListByTargetAid(long showAccountId, int attitudeFlag,
                                             int rows, String existIds, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("showAccountId", showAccountId);
        params.putInt("attitudeFlag", attitudeFlag);
        params.putInt("rows", rows);
        if (!TextUtils.isEmpty(existIds)) {
            params.putString("existIds", existIds);
        }
        HttpClient.request(getCommentListByTargetAidUrl, params, listener);
    }

    /** The same as createArticle (url, source, author, title, content, image, ext). */
    public static void addArticle(String url, String sourceWeb, String sourceIcon, String author, String title,
                                  String content, String image, String ext, RequestListener listener) {
        createArticle(url, sourceWeb, sourceIcon, author, title, content, image, ext, listener);
    }

    /** Synchronous article lookup by link: the answer of checkArticleUrl (data.id). */
    public static String queryArticleSync(String url) {
        return checkArticleUrl(url);
    }

    /**
     * Returns the full response string from checkArticleUrl unparsed, exactly as getArticleInfo
     * and queryArticleSync do.
     */
    public static String getArticleId(String url) {
        return checkArticleUrl(url);
    }

    public static String getArticleInfo(String url) {
        return checkArticleUrl(url);
    }

    /** Hands the parsed page of an article to the server (parseArticle). */
    public static void reportParsedHtml(String url, int articleId, String htmlText, String sourceWeb, String sourceIcon,
                                        String author, String title, String content, String image, RequestListener listener) {
        parseArticle(url, articleId, htmlText, sourceWeb, sourceIcon, author, title, content, image, listener);
    }

    /**
     * Another alias of parseArticle with the same argument order, so htmlText is base64-encoded
     * and has its characters swapped there as well.
     */
    public static void uploadArticleDetail(String url, int articleId, String htmlText, String sourceWeb, String sourceIcon,
                                           String author, String title, String content, String image, RequestListener listener) {
        parseArticle(url, articleId, htmlText, sourceWeb, sourceIcon, author, title, content, image, listener);
    }

    /** The same as createComment. */
    public static void publishComment(long articleId, long targetId, int scoreFlag, double score, String content,
                                      String atAids, String atHomeIds, String ext, int forwardFlag, String topic,
                                      RequestListener listener) {
        createComment(articleId, targetId, scoreFlag, score, content, atAids, atHomeIds, ext, forwardFlag, topic, listener);
    }

    /**
     * collectArticle, uncollectArticle, collectComment and uncollectComment each forward to the
     * matching save or unsave method without change.
     */
    public static void collectArticle(long articleId, RequestListener listener) {
        saveArticle(articleId, listener);
    }

    public static void uncollectArticle(long articleId, RequestListener listener) {
        unsaveArticle(articleId, listener);
    }

    public static void collectComment(long commentId, RequestListener listener) {
        saveComment(commentId, listener);
    }

    public static void uncollectComment(long commentId, RequestListener listener) {
        unsaveComment(commentId, listener);
    }

    /** The comments of the people related to me on an article (getRelationCommentList). */
    public static void getArticleComments(long articleId, int status, int rows, String existIds, RequestListener listener) {
        getRelationCommentList(articleId, status, rows, existIds, listener);
    }

    public static void getCommentsByTargetAid(long showAccountId, int rows, int attitudeFlag, String existIds,
                                              RequestListener listener) {
        // This method's own order puts rows before attitudeFlag, and the call swaps them back to
        // match getCommentListByTargetAid. Both are int, so passing them in the wrong order
        // compiles and mixes the two values up silently.
        getCommentListByTargetAid(showAccountId, attitudeFlag, rows, existIds, listener);
    }

    /** Saves a parsed article page (the same as parseArticle). */
    public static void saveArticle(String url, int articleId, String htmlText, String sourceWeb, String sourceIcon,
                                   String author, String title, String content, String image, RequestListener listener) {
        // Overload resolution picks this saveArticle by its argument list. It reaches the parse
        // endpoint, not the one used by saveArticle(long, RequestListener).
        parseArticle(url, articleId, htmlText, sourceWeb, sourceIcon, author, title, content, image, listener);
    }
}
