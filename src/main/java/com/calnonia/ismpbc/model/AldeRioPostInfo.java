/*
 * Holds one post parsed from a server JSON object. The JSON constructor reads each scalar with
 * org.json's opt* defaults and turns the nested arrays into lists of media, comments, IM messages,
 * homes, likers and nested posts. It also keeps the raw JSON text, which the static toJson later
 * parses again instead of rebuilding from fields. As a background-upload entity it supplies the
 * grouping key, turn and kill hooks that BaseUploadInBackgroundEntity calls, and generateUidStr
 * gives a locally created post its uidStr and uidLong before it is queued. appendToAllCommentList
 * merges later pages of comments into allCommentList by id.
 */
package com.calnonia.ismpbc.model;

import app.account.BaseApplication;
import com.calnonia.core.model.BaseUploadInBackgroundEntity;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.plugin.im.IM;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getItemType returns the parsed itemType unchanged, so the multi-type adapter picks this post's
 * row layout from the server's value.
 */
public class AldeRioPostInfo extends BaseUploadInBackgroundEntity implements MultiItemEntity, Cloneable {

    private static final long serialVersionUID = 0L;

    private long id;
    private int followFlag;
    private CloudContact sender;
    private int essenceStatus;
    private String content;
    private long homeId;
    /**
     * The list fields start as empty ArrayLists so the JSON constructor can append to them
     * directly, and a post built with either other constructor has empty lists rather than null;
     * only the setters can put null here.
     */
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    private long ctime;
    private long aid;
    private String uidStr;
    private int itemType;
    private int price;
    private int seeMp4;
    /**
     * This field and saveFlag and duiFlag come from integer flags: only the integer 1 gives true,
     * while 0, a missing key or any other number give false.
     */
    private boolean buyFlag;
    private String title;
    private int commentsNum;
    private int likeCount;
    private boolean likeFlag;
    private int likeType;
    private int videoStatus;
    private long deleteTime;
    private String localFilePath;
    private ArrayList<PostComment> allCommentList = new ArrayList<PostComment>();
    private ArrayList<PostComment> commentList = new ArrayList<PostComment>();
    private ArrayList<IM> chatImList = new ArrayList<IM>();
    private int mtype;
    /**
     * The JSON text that toJson parses back, either a body the server sent under this key or this
     * post's own full JSON.
     */
    private String wholeBodyJsonStr;
    private boolean urlCardType;
    private String extJsonStr;
    private int type;
    private int homePrivacy;
    private ArrayList<AldeRioPostInfo> bestImFeedList = new ArrayList<AldeRioPostInfo>();
    private AldeRioInfo homeInfo;
    private ArrayList<PostComment> newestPostCommentList = new ArrayList<PostComment>();
    private long imId;
    private String address;
    private int contentType;
    private long uidLong;
    private int publishType;
    private long singleChatId;
    private double lat;
    /**
     * Longitude is kept as a String while lat is a double; setLng takes a double and stores its
     * text form.
     */
    private String lng;
    private String areacode;
    private String pubHomeIds;
    private ArrayList<Object> displayInFaceChatCoverList = new ArrayList<Object>();
    private int talkChannel;
    private String pageStr;
    private boolean collected;
    private long createTime;
    private boolean feelings;
    private ArrayList<CloudContact> likePersonList = new ArrayList<CloudContact>();
    private boolean likeFlag_1;
    private boolean likeFlag_2;
    private boolean likeFlag_3;
    private boolean likeFlag_4;
    private boolean likeFlag_5;
    private boolean likeFlag_6;
    private boolean likeFlag_7;
    private String feelingTextColor;
    private long activeId;
    private int saveCount;
    private boolean saveFlag;
    private int seeImg;
    private AldeRioMember lookerMember;
    private int seeMp3;
    private int shareSign;
    private int allCommentCount;
    private boolean duiFlag;
    private int duiCount;
    private int commentSign;
    private int seeContent;
    private ArrayList<AldeRioInfo> homeList = new ArrayList<AldeRioInfo>();
    private ActiveAboutHome activeAboutHome;
    private long utime;
    private int showFlagNew;

    public AldeRioPostInfo() {
    }

    /** A shallow copy: lists and nested objects are shared with this post. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A null json returns at once, leaving numbers at 0, booleans false, strings and nested
     * objects null and every list empty.
     */
    public AldeRioPostInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // For a missing key, optLong and optInt give 0, optString gives "" and optBoolean gives
        // false, so absent fields never stay null here.
        this.id = json.optLong("id");
        this.followFlag = json.optInt("followFlag");
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.essenceStatus = json.optInt("essenceStatus");
        this.content = json.optString("content");
        this.homeId = json.optLong("homeId");
        // A missing or non-array mediaList leaves the list empty, and entries that are not JSON
        // objects are skipped rather than added as null. Every list below is read the same way.
        JSONArray mediaListArray = json.optJSONArray("mediaList");
        if (mediaListArray != null) {
            JSONArray array = mediaListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    mediaList.add(MediaResource.newInstanceWithStr(array.optJSONObject(i)));
                }
            }
        }
        this.ctime = json.optLong("ctime");
        this.aid = json.optLong("aid");
        this.uidStr = json.optString("uidStr");
        this.itemType = json.optInt("itemType");
        this.price = json.optInt("price");
        this.seeMp4 = json.optInt("seeMp4");
        this.buyFlag = json.optInt("buyFlag") == 1;
        this.title = json.optString("title");
        this.commentsNum = json.optInt("commentsNum");
        this.likeCount = json.optInt("likeCount");
        this.likeFlag = json.optInt("likeFlag") == 1;
        this.likeType = json.optInt("likeType");
        this.videoStatus = json.optInt("videoStatus");
        this.deleteTime = json.optLong("deleteTime");
        this.localFilePath = json.optString("localFilePath");
        JSONArray allCommentListArray = json.optJSONArray("allCommentList");
        if (allCommentListArray != null) {
            JSONArray array = allCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    allCommentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        JSONArray commentListArray = json.optJSONArray("commentList");
        if (commentListArray != null) {
            JSONArray array = commentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    commentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        JSONArray chatImListArray = json.optJSONArray("chatImList");
        if (chatImListArray != null) {
            JSONArray array = chatImListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    chatImList.add(new IM(array.optJSONObject(i)));
                }
            }
        }
        this.mtype = json.optInt("mtype");
        // If the object has a wholeBodyJsonStr key, that string is kept as the body. Otherwise the
        // body is json.toString(), so every key the server sent is kept, including keys this class
        // never reads.
        this.wholeBodyJsonStr = json.has("wholeBodyJsonStr") ? json.optString("wholeBodyJsonStr") : json.toString();
        this.urlCardType = json.optBoolean("urlCardType");
        this.extJsonStr = json.optString("extJsonStr");
        this.type = json.optInt("type");
        this.homePrivacy = json.optInt("homePrivacy");
        JSONArray bestImFeedListArray = json.optJSONArray("bestImFeedList");
        if (bestImFeedListArray != null) {
            JSONArray array = bestImFeedListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    // Nested posts go through this same constructor, so each one gets its own
                    // lists and its own wholeBodyJsonStr.
                    bestImFeedList.add(new AldeRioPostInfo(array.optJSONObject(i)));
                }
            }
        }
        // homeInfo, lookerMember and activeAboutHome are null when their key is missing or is not
        // a JSON object.
        this.homeInfo = json.optJSONObject("homeInfo") == null ? null : new AldeRioInfo(json.optJSONObject("homeInfo"));
        JSONArray newestPostCommentListArray = json.optJSONArray("newestPostCommentList");
        if (newestPostCommentListArray != null) {
            JSONArray array = newestPostCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    newestPostCommentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        this.imId = json.optLong("imId");
        this.address = json.optString("address");
        this.contentType = json.optInt("contentType");
        this.uidLong = json.optLong("uidLong");
        this.publishType = json.optInt("publishType");
        this.singleChatId = json.optLong("singleChatId");
        // optDouble gives NaN, not 0, when lat is missing, so callers that compare it with 0 do
        // not see a missing latitude as 0.
        this.lat = json.optDouble("lat");
        this.lng = json.optString("lng");
        this.areacode = json.optString("areacode");
        this.pubHomeIds = json.optString("pubHomeIds");
        this.talkChannel = json.optInt("talkChannel");
        this.pageStr = json.optString("pageStr");
        // These flags use optBoolean, so they are true only for a JSON true or the string "true";
        // a 1 sent here reads as false, unlike the integer flags read with == 1.
        this.collected = json.optBoolean("collected");
        this.createTime = json.optLong("createTime");
        this.feelings = json.optBoolean("feelings");
        JSONArray likePersonListArray = json.optJSONArray("likePersonList");
        if (likePersonListArray != null) {
            JSONArray array = likePersonListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    likePersonList.add(CloudContact.toCloudContact(array.optJSONObject(i), ""));
                }
            }
        }
        this.likeFlag_1 = json.optBoolean("likeFlag_1");
        this.likeFlag_2 = json.optBoolean("likeFlag_2");
        this.likeFlag_3 = json.optBoolean("likeFlag_3");
        this.likeFlag_4 = json.optBoolean("likeFlag_4");
        this.likeFlag_5 = json.optBoolean("likeFlag_5");
        this.likeFlag_6 = json.optBoolean("likeFlag_6");
        this.likeFlag_7 = json.optBoolean("likeFlag_7");
        this.feelingTextColor = json.optString("feelingTextColor");
        this.activeId = json.optLong("activeId");
        this.saveCount = json.optInt("saveCount");
        this.saveFlag = json.optInt("saveFlag") == 1;
        this.seeImg = json.optInt("seeImg");
        this.lookerMember = json.optJSONObject("lookerMember") == null ? null : new AldeRioMember(json.optJSONObject("lookerMember"));
        this.seeMp3 = json.optInt("seeMp3");
        this.shareSign = json.optInt("shareSign");
        this.allCommentCount = json.optInt("allCommentCount");
        this.duiFlag = json.optInt("duiFlag") == 1;
        this.duiCount = json.optInt("duiCount");
        this.commentSign = json.optInt("commentSign");
        this.seeContent = json.optInt("seeContent");
        JSONArray homeListArray = json.optJSONArray("homeList");
        if (homeListArray != null) {
            JSONArray array = homeListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    homeList.add(new AldeRioInfo(array.optJSONObject(i)));
                }
            }
        }
        this.activeAboutHome = json.optJSONObject("activeAboutHome") == null ? null : new ActiveAboutHome(json.optJSONObject("activeAboutHome"));
        this.utime = json.optLong("utime");
        this.showFlagNew = json.optInt("showFlagNew");
    }

    public long getId() {
        return id;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public CloudContact getSender() {
        return sender;
    }

    public int getEssenceStatus() {
        return essenceStatus;
    }

    public String getContent() {
        return content;
    }

    public long getHomeId() {
        return homeId;
    }

    /**
     * Each list getter returns the field itself, not a copy, so a caller that adds to or clears
     * the result changes this post.
     */
    public ArrayList<MediaResource> getMediaList() {
        return mediaList;
    }

    public long getCtime() {
        return ctime;
    }

    public long getAid() {
        return aid;
    }

    public String getUidStr() {
        return uidStr;
    }

    public int getItemType() {
        return itemType;
    }

    public int getPrice() {
        return price;
    }

    public int getSeeMp4() {
        return seeMp4;
    }

    public boolean isBuyFlag() {
        return buyFlag;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentsNum() {
        return commentsNum;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public int getLikeType() {
        return likeType;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * This is the list appendToAllCommentList merges into, so changes made through it affect later
     * duplicate checks.
     */
    public ArrayList<PostComment> getAllCommentList() {
        return allCommentList;
    }

    public ArrayList<PostComment> getCommentList() {
        return commentList;
    }

    public ArrayList<IM> getChatImList() {
        return chatImList;
    }

    public int getMtype() {
        return mtype;
    }

    /**
     * Null only for a post made without the JSON constructor, unless a setter stored null; toJson
     * leaves such posts out.
     */
    public String getWholeBodyJsonStr() {
        return wholeBodyJsonStr;
    }

    public boolean isUrlCardType() {
        return urlCardType;
    }

    public String getExtJsonStr() {
        return extJsonStr;
    }

    public int getType() {
        return type;
    }

    public int getHomePrivacy() {
        return homePrivacy;
    }

    public ArrayList<AldeRioPostInfo> getBestImFeedList() {
        return bestImFeedList;
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    public ArrayList<PostComment> getNewestPostCommentList() {
        return newestPostCommentList;
    }

    public long getImId() {
        return imId;
    }

    public String getAddress() {
        return address;
    }

    public int getContentType() {
        return contentType;
    }

    public long getUidLong() {
        return uidLong;
    }

    public int getPublishType() {
        return publishType;
    }

    public long getSingleChatId() {
        return singleChatId;
    }

    public double getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAreacode() {
        return areacode;
    }

    public String getPubHomeIds() {
        return pubHomeIds;
    }

    public ArrayList<Object> getDisplayInFaceChatCoverList() {
        return displayInFaceChatCoverList;
    }

    public int getTalkChannel() {
        return talkChannel;
    }

    public String getPageStr() {
        return pageStr;
    }

    public boolean isCollected() {
        return collected;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isFeelings() {
        return feelings;
    }

    public ArrayList<CloudContact> getLikePersonList() {
        return likePersonList;
    }

    public boolean isLikeFlag_1() {
        return likeFlag_1;
    }

    public boolean isLikeFlag_2() {
        return likeFlag_2;
    }

    public boolean isLikeFlag_3() {
        return likeFlag_3;
    }

    public boolean isLikeFlag_4() {
        return likeFlag_4;
    }

    public boolean isLikeFlag_5() {
        return likeFlag_5;
    }

    public boolean isLikeFlag_6() {
        return likeFlag_6;
    }

    public boolean isLikeFlag_7() {
        return likeFlag_7;
    }

    public String getFeelingTextColor() {
        return feelingTextColor;
    }

    public long getActiveId() {
        return activeId;
    }

    public int getSaveCount() {
        return saveCount;
    }

    public boolean isSaveFlag() {
        return saveFlag;
    }

    public int getSeeImg() {
        return seeImg;
    }

    public AldeRioMember getLookerMember() {
        return lookerMember;
    }

    public int getSeeMp3() {
        return seeMp3;
    }

    public int getShareSign() {
        return shareSign;
    }

    public int getAllCommentCount() {
        return allCommentCount;
    }

    public boolean isDuiFlag() {
        return duiFlag;
    }

    public int getDuiCount() {
        return duiCount;
    }

    public int getCommentSign() {
        return commentSign;
    }

    public int getSeeContent() {
        return seeContent;
    }

    public ArrayList<AldeRioInfo> getHomeList() {
        return homeList;
    }

    public ActiveAboutHome getActiveAboutHome() {
        return activeAboutHome;
    }

    public void setEssenceStatus(int essenceStatus) {
        this.essenceStatus = essenceStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setCommentsNum(int commentsNum) {
        this.commentsNum = commentsNum;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * appendToAllCommentList iterates and adds to whatever list is set here, so the list must not
     * be null when it is called.
     */
    public void setAllCommentList(ArrayList<PostComment> allCommentList) {
        this.allCommentList = allCommentList;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public void setWholeBodyJsonStr(String wholeBodyJsonStr) {
        this.wholeBodyJsonStr = wholeBodyJsonStr;
    }

    public void setActiveAboutHome(ActiveAboutHome activeAboutHome) {
        this.activeAboutHome = activeAboutHome;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setImId(long imId) {
        this.imId = imId;
    }

    public void setHomePrivacy(int homePrivacy) {
        this.homePrivacy = homePrivacy;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * The double is stored through String.valueOf, so 121.5 becomes "121.5", and getLng returns
     * that text.
     */
    public void setLng(double lng) {
        this.lng = String.valueOf(lng);
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setExtJsonStr(String extJsonStr) {
        this.extJsonStr = extJsonStr;
    }

    public void setPubHomeIds(String pubHomeIds) {
        this.pubHomeIds = pubHomeIds;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public void setLikeFlag_1(boolean likeFlag_1) {
        this.likeFlag_1 = likeFlag_1;
    }

    public void setLikeFlag_2(boolean likeFlag_2) {
        this.likeFlag_2 = likeFlag_2;
    }

    public void setLikeFlag_3(boolean likeFlag_3) {
        this.likeFlag_3 = likeFlag_3;
    }

    public void setLikeFlag_4(boolean likeFlag_4) {
        this.likeFlag_4 = likeFlag_4;
    }

    public void setLikeFlag_5(boolean likeFlag_5) {
        this.likeFlag_5 = likeFlag_5;
    }

    public void setLikeFlag_6(boolean likeFlag_6) {
        this.likeFlag_6 = likeFlag_6;
    }

    public void setLikeFlag_7(boolean likeFlag_7) {
        this.likeFlag_7 = likeFlag_7;
    }

    public void setAllCommentCount(int allCommentCount) {
        this.allCommentCount = allCommentCount;
    }

    public void setSaveFlag(boolean saveFlag) {
        this.saveFlag = saveFlag;
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public void setSingleChatId(long singleChatId) {
        this.singleChatId = singleChatId;
    }

    public void setShowFlagNew(int showFlagNew) {
        this.showFlagNew = showFlagNew;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentList(ArrayList<PostComment> commentList) {
        this.commentList = commentList;
    }

    public void setSaveCount(int saveCount) {
        this.saveCount = saveCount;
    }

    public void setMediaList(ArrayList<MediaResource> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Only id and followFlag are set; wholeBodyJsonStr stays null, so toJson leaves this post out
     * until a body is set.
     */
    public AldeRioPostInfo(long id, int followFlag) {
        this.id = id;
        this.followFlag = followFlag;
    }

    /**
     * Same as the JSON constructor, including the empty post for a null argument.
     */
    public static AldeRioPostInfo newInstanceWithStr(JSONObject json) {
        return new AldeRioPostInfo(json);
    }

    // Appends a page of comments, skipping those already in the list.
    public void appendToAllCommentList(ArrayList<PostComment> list) {
        // A null page is a no-op.
        if (list == null) {
            return;
        }
        // Each incoming comment is checked against the list as it grows, so duplicates inside one
        // page are dropped as well. For example, existing ids {1, 2} and a page {2, 3, 3} add
        // comment 3 once. The cost is the page size times the list size.
        for (PostComment comment : list) {
            boolean exists = false;
            for (PostComment old : allCommentList) {
                if (old.getId() == comment.getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                allCommentList.add(comment);
            }
        }
    }

    // Local unique id of a post being published, so its upload can be matched later.
    public void generateUidStr() {
        // uidLong is the current time in milliseconds and uidStr joins the user id to it with "_".
        // A user id 42 and a time of 1000 give "42_1000".
        uidLong = System.currentTimeMillis();
        uidStr = BaseApplication.getInstance().getUserId() + "_" + uidLong;
    }

    /**
     * The lists read their own pending uploads back by this key: "active" for a published active
     * (publishType 1), "AldeRioPostInfo_<singleChatId>_<homeId>" for a post in a face chat.
     */
    @Override
    public String getBelongToStr() {
        // Only publishType 1 maps to the shared key. Any other value uses the chat and home ids,
        // so singleChatId 5 and homeId 7 give "AldeRioPostInfo_5_7".
        if (publishType == 1) {
            return "active";
        }
        return "AldeRioPostInfo_" + singleChatId + "_" + homeId;
    }

    /** A post's files are local, so it never waits for another transfer: upload it now. */
    @Override
    public int yourTurn() {
        return 0;
    }

    /** Nothing is kept for a dropped post beyond the queue the controller already saved. */
    @Override
    public void killed() {
    }

    /**
     * Either source counts: a post whose likeCount is 0 still has praise if likePersonList holds
     * at least one contact, and a post with likeCount 3 and an empty list also does.
     */
    public boolean hasPraise() {
        return likeCount > 0 || !likePersonList.isEmpty();
    }

    /**
     * Checks commentList, not allCommentList, together with commentsNum, so comments added only
     * through appendToAllCommentList do not change the result.
     */
    public boolean hasComment() {
        return commentsNum > 0 || !commentList.isEmpty();
    }

    /**
     * A null list gives an empty array. Elements that are not posts, and posts with a null body,
     * are skipped, and the order of the rest is kept.
     */
    public static JSONArray toJson(ArrayList list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof AldeRioPostInfo && ((AldeRioPostInfo) o).getWholeBodyJsonStr() != null) {
                    try {
                        // Each body is parsed from its stored text, so changes made through
                        // setters such as setLikeCount do not appear unless setWholeBodyJsonStr
                        // also updated the text. A body that fails to parse prints its stack trace
                        // and is left out, and the remaining posts are still added.
                        array.put(new JSONObject(((AldeRioPostInfo) o).getWholeBodyJsonStr()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }

}
