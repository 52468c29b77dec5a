/*
 * Abstract base for the app's model objects, holding what every model shares: an id string
 * (modelUid), a model type, a sort key with its first-letter index, and an update time that only
 * moves forward. Subclasses supply the name, logo, remark and reputation accessors.
 * initSortIndexByName derives sort_key and fAlpha from getName(), and getTopChar() reads fAlpha
 * and rebuilds both from the name when fAlpha cannot be read, so the two fields go stale whenever
 * the name changes and they are not refreshed.
 */
package com.calnonia.core.model;

import com.calnonia.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsModel implements Serializable {
    private static final long serialVersionUID = 0L;
    /**
     * Values for modelType; the field's default of 0 equals TYPE_CLOUD_CONTACT.
     */
    public static final int TYPE_CLOUD_CONTACT = 0; //人/人脉
    public static final int TYPE_GROUP = 1;//群
    public static final int TYPE_TALK_GROUP = 2;//讨论组
    public static final String MODE_USTR_PREFIX_HOME = "home_";
    public static final String MODE_USTR_PREFIX_CLOUD_CONTACT = "person_";
    public static final String MODE_USTR_PREFIX_CHANNEL = "channel_";
    public static final String MODE_USTR_PREFIX_FUNCTION = "FUNCTION_";
    public static final String MODE_USTR_PREFIX_RMSG = "rmsg_";
    public static final String MODE_USTR_PREFIX_DRAFT = "draft_";//草稿箱
    public static final String MODE_USTR_PREFIX_COMMENT = "comment_";//评论
    public static final String MODE_USTR_PREFIX_ARTICLE = "article_";//文章

    private int modelType = 0;
    private String modelUid;
    /**
     * Both start as "" rather than null, so on a fresh object getTopChar() hits charAt(0) on an
     * empty string, throws, and takes the rebuild path.
     */
    private String sort_key = "";//修改模型名字时注意相应的sort_key
    private String fAlpha = "";//修改模型名字时注意相应的fAlpha
    protected boolean isNeedRemarkName = true;//默认需要备注
    private long updateDataTime = 0;

    public abstract long getId();

    public abstract String getName();

    public abstract String getNameOnlyQuanNick();

    public abstract String getRealName();

    public abstract String getNameConcernAll();

    public abstract String getRemark();

    public abstract String getLogo();

    public abstract List<Reputation> getReputations();

    /**
     * Default is an empty array; models with several logos override this and the counted overload
     * below.
     */
    public String[] getMultiLogos() {
        return new String[]{};
    }

    public String getModelUstr() {
        return "unknown";
    }

    /**
     * The base version ignores number and always returns a new empty list.
     */
    public ArrayList<String> getMultiLogos(int number) {
        return new ArrayList<>();
    }

    /**
     * 多模型统一的标志
     */
    public void setModelUid(String modelUid) {
        this.modelUid = modelUid;
    }

    public String getModelUid() {
        return modelUid;
    }

    /**
     * 多模型统一的类型
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getModelType() {
        return modelType;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getSort_key() {
        return sort_key;
    }

    /**
     * Works from sort_key, so it sees only "" until initSortIndexByName or setSort_key has run.
     */
    public String getAllPinYin() {
        return CollectionUtil.getAllPinYin(sort_key);
    }

    public void setfAlpha(String fAlpha) {
        this.fAlpha = fAlpha;
    }

    public String getfAlpha() {
        return fAlpha;
    }

    public abstract int getPersonGender();

    /**
     * 根据名字计算拼音排序索引字段
     */
    public void initSortIndexByName() {
        // The sort key is computed twice from getName(); fAlpha is taken from the upper-cased key
        // in the default locale.
        setSort_key(CollectionUtil.getSortKey(getName()));
        setfAlpha(CollectionUtil.getFirstAlpha(CollectionUtil.getSortKey(getName()).toUpperCase(Locale.getDefault())));
    }


    /**
     * Returns fAlpha's first character when it lies in 'A'..'Z' and '#' otherwise; for example, an
     * fAlpha of "b" gives '#' because 'b' is above 'Z'.
     */
    public char getTopChar() {
        char c = '#';
        try {
            c = getfAlpha().charAt(0);
            if (c > 'Z' || c < 'A') {
                c = '#';
            }
        } catch (Exception e) {
            setSort_key(CollectionUtil.getSortKey(getName()));
            try {
                setfAlpha(CollectionUtil.getFirstAlpha(CollectionUtil.getSortKey(getName()).toUpperCase(Locale.getDefault())));
                c = getfAlpha().charAt(0);
                if (c > 'Z' || c < 'A') {
                    c = '#';
                }
            } catch (Exception e2) {
                // If the rebuild also fails, the answer is 'A', not '#'.
                c = 'A';
            }

        }
        return c;
    }

    public void setUpdateDataTime(long updateDataTime) {
        // Once a positive time is stored, an older value is ignored, while an equal or newer one
        // replaces it. For example, with 100 stored, 90 is dropped and 120 is kept. While the
        // stored value is 0, any value is accepted.
        if (this.updateDataTime > 0 && updateDataTime < this.updateDataTime) {
            return;
        }
        this.updateDataTime = updateDataTime;
    }

    public long getUpdateDataTime() {
        return updateDataTime;
    }

    /**
     * isNeedRemarkName defaults to true and has no getter here, so subclasses read the protected
     * field directly.
     */
    public void setNeedRemarkName(boolean needRemarkName) {
        isNeedRemarkName = needRemarkName;
    }
}
