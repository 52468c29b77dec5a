/*
 * Models a comment as the server sends it: counts, sender and target contacts, the article it
 * belongs to, a score, its place in a reply tree, and its replies. The JSON constructor fills most
 * fields and recurses into targetComment, sourceComment and each sonCommentList element, so the
 * nesting depth follows the JSON. A few list fields and the separator line flags are set only
 * through setters. The class also serves list adapters through getItemType and the position and
 * line accessors, returns fixed placeholders for the AbsModel contact members, and maps attitude
 * codes to names in EnumScoreFlag.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.Reputation;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Comment extends AbsModel implements MultiItemEntity, ListItem {

    private static final long serialVersionUID = 0L;

    private long id;
    private long saveTime;
    /**
     * Filled from the itemType key and overwritten by setSpecialMark, but not by the specialMark
     * key during JSON parsing.
     */
    private int itemType;
    private int attitudeFlag;
    private int agreeNum;
    private int disAgreeNum;
    private int replyNum;
    private String atAids;
    /**
     * targetComment and sourceComment are Comments parsed with this same constructor; each stays
     * null when its key is absent or not a JSON object.
     */
    private Comment targetComment;
    private long createTime;
    private Article article;
    private int scoreFlag;
    private CloudContact sender;
    /**
     * Holds NaN after JSON parsing when the score key is absent, because optDouble defaults to NaN
     * rather than 0.
     */
    private double score;
    private int status;
    private String content;
    private int year;
    private int month;
    /**
     * slipList and sysRecommendUserCommentList are not read from JSON and have no setter here, so
     * their getters return null; showSonCommentList is filled only through its setter.
     */
    private List<Comment> slipList;
    private boolean showRedirectLayout;
    private long targetId;
    private long targetAid;
    private CloudContact targeter;
    private long articleId;
    private long senderAid;
    private String scoreDisplayString;
    /**
     * Starts as an empty list so the JSON constructor can append replies; setSonCommentList can
     * later replace it, including with null.
     */
    private ArrayList<Comment> sonCommentList = new ArrayList<Comment>();
    private int moreSonCommentNum;
    private int sonCommentFlag;
    private String parentIds;
    private int level;
    private String bodyJsonStr;
    private List<Comment> showSonCommentList;
    private List<Comment> sysRecommendUserCommentList;
    private boolean hasBottomThickLine;
    private int specialMark;
    private int iconDashStyleMode;
    private Comment sourceComment;

    public Comment() {
    }

    public Comment(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each opt call falls back to a default (0, false, empty string or NaN) when a key is
        // missing or has the wrong type, so partial JSON yields defaults instead of errors.
        this.id = json.optLong("id");
        this.saveTime = json.optLong("saveTime");
        this.itemType = json.optInt("itemType");
        this.attitudeFlag = json.optInt("attitudeFlag");
        this.agreeNum = json.optInt("agreeNum");
        this.disAgreeNum = json.optInt("disAgreeNum");
        this.replyNum = json.optInt("replyNum");
        // optString turns a missing key into an empty string, so atAids, content, parentIds and
        // the other strings are empty rather than null after parsing.
        this.atAids = json.optString("atAids");
        this.targetComment = json.optJSONObject("targetComment") == null ? null : new Comment(json.optJSONObject("targetComment"));
        this.createTime = json.optLong("createTime");
        this.article = json.optJSONObject("article") == null ? null : new Article(json.optJSONObject("article"));
        this.scoreFlag = json.optInt("scoreFlag");
        // sender and targeter are both read through CloudContact.toCloudContact, each with its own
        // key name.
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.score = json.optDouble("score");
        this.status = json.optInt("status");
        this.content = json.optString("content");
        this.year = json.optInt("year");
        this.month = json.optInt("month");
        this.showRedirectLayout = json.optBoolean("showRedirectLayout");
        this.targetId = json.optLong("targetId");
        this.targetAid = json.optLong("targetAid");
        this.targeter = CloudContact.toCloudContact(json, "targeter");
        this.articleId = json.optLong("articleId");
        this.senderAid = json.optLong("senderAid");
        this.scoreDisplayString = json.optString("scoreDisplayString");
        // Elements that are not objects are skipped and each kept one is parsed recursively, so
        // replies of replies are built too; an array of object, number, object gives two son
        // comments.
        JSONArray sonCommentListArray = json.optJSONArray("sonCommentList");
        if (sonCommentListArray != null) {
            JSONArray array = sonCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    sonCommentList.add(new Comment(array.optJSONObject(i)));
                }
            }
        }
        this.moreSonCommentNum = json.optInt("moreSonCommentNum");
        this.sonCommentFlag = json.optInt("sonCommentFlag");
        this.parentIds = json.optString("parentIds");
        this.level = json.optInt("level");
        // Kept as the raw string; nothing in this class parses it.
        this.bodyJsonStr = json.optString("bodyJsonStr");
        this.hasBottomThickLine = json.optBoolean("hasBottomThickLine");
        // Assigned directly, so unlike setSpecialMark it leaves itemType as read from the itemType
        // key.
        this.specialMark = json.optInt("specialMark");
        this.iconDashStyleMode = json.optInt("iconDashStyleMode");
        this.sourceComment = json.optJSONObject("sourceComment") == null ? null : new Comment(json.optJSONObject("sourceComment"));
    }

    public long getId() {
        return id;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public int getItemType() {
        return itemType;
    }

    public int getAttitudeFlag() {
        return attitudeFlag;
    }

    public int getAgreeNum() {
        return agreeNum;
    }

    public int getDisAgreeNum() {
        return disAgreeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public String getAtAids() {
        return atAids;
    }

    public Comment getTargetComment() {
        return targetComment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Article getArticle() {
        return article;
    }

    public int getScoreFlag() {
        return scoreFlag;
    }

    public CloudContact getSender() {
        return sender;
    }

    public double getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public List<Comment> getSlipList() {
        return slipList;
    }

    public boolean isShowRedirectLayout() {
        return showRedirectLayout;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getTargetAid() {
        return targetAid;
    }

    public CloudContact getTargeter() {
        return targeter;
    }

    public long getArticleId() {
        return articleId;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public String getScoreDisplayString() {
        return scoreDisplayString;
    }

    /**
     * Returns the live list, so changes made by the caller alter this comment's replies.
     */
    public ArrayList<Comment> getSonCommentList() {
        return sonCommentList;
    }

    public int getMoreSonCommentNum() {
        return moreSonCommentNum;
    }

    public int getSonCommentFlag() {
        return sonCommentFlag;
    }

    public String getParentIds() {
        return parentIds;
    }

    public int getLevel() {
        return level;
    }

    public String getBodyJsonStr() {
        return bodyJsonStr;
    }

    public List<Comment> getShowSonCommentList() {
        return showSonCommentList;
    }

    public List<Comment> getSysRecommendUserCommentList() {
        return sysRecommendUserCommentList;
    }

    public void setHasBottomThickLine(boolean hasBottomThickLine) {
        this.hasBottomThickLine = hasBottomThickLine;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * Takes an Object and casts it: null is accepted, while a value that is not an ArrayList
     * throws ClassCastException at this line.
     */
    public void setSonCommentList(Object sonCommentList) {
        this.sonCommentList = (ArrayList<Comment>) sonCommentList;
    }

    /** The mark is the row type that the comment lists' adapters read (getItemType). */
    public void setSpecialMark(int specialMark) {
        this.specialMark = specialMark;
        this.itemType = specialMark;
    }

    public void setIconDashStyleMode(int iconDashStyleMode) {
        this.iconDashStyleMode = iconDashStyleMode;
    }

    public void setShowSonCommentList(List<Comment> showSonCommentList) {
        this.showSonCommentList = showSonCommentList;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setScoreFlag(int scoreFlag) {
        this.scoreFlag = scoreFlag;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setTargetComment(Comment targetComment) {
        this.targetComment = targetComment;
    }

    public void setAgreeNum(int agreeNum) {
        this.agreeNum = agreeNum;
    }

    public void setDisAgreeNum(int disAgreeNum) {
        this.disAgreeNum = disAgreeNum;
    }

    public void setAttitudeFlag(int attitudeFlag) {
        this.attitudeFlag = attitudeFlag;
    }

    public void setSourceComment(Comment sourceComment) {
        this.sourceComment = sourceComment;
    }

    /**
     * getName returns an empty string and getRealName, getNameOnlyQuanNick and getNameConcernAll
     * delegate to it, so all four give an empty string.
     */
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getLogo() {
        return "";
    }

    @Override
    public int getPersonGender() {
        return 0;
    }

    @Override
    public String getRemark() {
        return "";
    }

    @Override
    public String getRealName() {
        return getName();
    }

    @Override
    public String getNameOnlyQuanNick() {
        return getName();
    }

    @Override
    public String getNameConcernAll() {
        return getName();
    }

    @Override
    public List<Reputation> getReputations() {
        // A new empty list on every call, so anything a caller adds to it is not kept.
        return new ArrayList<Reputation>();
    }

    /**
     * The notify flag is ignored; parsing is the same as the one-argument constructor.
     */
    public Comment(JSONObject json, boolean notify) {
        this(json);
    }

    /**
     * Attitude of a comment towards its article: code sent to the server and the name shown.
     */
    public enum EnumScoreFlag {
        Echo(1, "认同"), NonEcho(2, "不认同"), Neutral(3, "中立"), Agree(4, "赞同"), Disagree(5, "反对"),
        Support(6, "支持"), Oppose(7, "反对"), Like(8, "喜欢"), Dislike(9, "不喜欢"), Believe(10, "相信"),
        Doubt(11, "怀疑"), MakeSense(12, "有道理"), Nonsense(13, "没道理");

        private final int code;
        private final String name;

        EnumScoreFlag(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        // The text shown for the attitude.
        public String getCodeStr() {
            return name;
        }

        /**
         * Scans values() in declaration order and returns the first match, so the name shared by
         * Disagree and Oppose always yields 5, never 7; an unknown or null name yields 0.
         */
        public static int getCodeByName(String name) {
            for (EnumScoreFlag flag : values()) {
                if (flag.name.equals(name)) {
                    return flag.code;
                }
            }
            return 0;
        }

        /**
         * Returns an empty string for any code outside 1 to 13, such as the 0 that getCodeByName
         * gives on a miss.
         */
        public static String getNameByCode(int code) {
            for (EnumScoreFlag flag : values()) {
                if (flag.code == code) {
                    return flag.name;
                }
            }
            return "";
        }
    }

    // Place in a mixed list (search results) and the separator line under the row there.
    private int itemPosition;
    private boolean hasBottomThinLine;

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    @Override
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    @Override
    public boolean hasThinBottomLine() {
        return hasBottomThinLine;
    }

    @Override
    public void setHasBottomThinLine(boolean hasLine) {
        this.hasBottomThinLine = hasLine;
    }

    /**
     * The thick line comes from the hasBottomThickLine JSON key or setHasBottomThickLine, while
     * the thin line is set only through setHasBottomThinLine.
     */
    @Override
    public boolean hasThickBottomLine() {
        return hasBottomThickLine;
    }

}
