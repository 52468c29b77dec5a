/*
 * Summary of one contact: account id, name, nickname, logo, mobile, birthday, gender, age,
 * address, relation to the current user (contactType) and blacklist state. Name reads go through
 * StringUtil.formatName, and getLogo strips the API base URL so the stored logo becomes relative.
 * getStatusStrForNewFriend turns contactType into a label for the new-friend list. Every name
 * variant and the remark resolve to the formatted name, so subclasses override them to show room
 * nicknames or remarks. getTopChar repeats AbsModel's logic unchanged.
 */
package com.calnonia.core.model;

import android.text.TextUtils;

import app.config.ServerUrls;

import com.calnonia.util.CollectionUtil;
import com.calnonia.util.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * 人脉的简要信息
 *
 */
public class BaseContact extends AbsModel {
    private static final long serialVersionUID = 0L;
    /**
     * 与当前登陆用户的关系
     */
    public static final int TYPE_CONTACT_LOCAL = 0;//本地
    public static final int TYPE_CONTACT_NOT_FRIEND = 1;//不是好友，可以添加好友
    public static final int TYPE_CONTACT_ONLY_I_LIKE = 2;//等待验证，只是我关注
    public static final int TYPE_CONTACT_ONLY_LIKE_ME = 3;//接受
    public static final int TYPE_CONTACT_LIKE_EACH_OTHER = 4;//已添加，互相关注。。。
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_CLOUD = 1;
    public static final int TYPE_DUPLI = 2;
    public static final int TYPE_STRANGE = -1;
    /**
     * 账号ID（accountId）
     */
    private long id;
    /**
     * A long kept apart from contactType and from AbsModel's modelType.
     */
    private long type;
    private String name;
    private String nickname;
    private String logo;
    private String mobile = "";
    private String birthday;
    private boolean isOften;
    private int friendFlag;
    /**
     * Starts at 1, so a new contact's status label is "添加" until another type is set.
     */
    private int contactType = 1;// 默认为不是好友，可以添加好友
    /**
     * isBlack() is true only for 1 and isOthersBlack() only for 2; 0 or any other value means
     * neither.
     */
    protected int blackFlag;//黑名单标记：1自己拉黑人，2被人拉黑
    private String address;//地址
    private int gender;
    private int age;

    /**
     * An alias for id; setAccountId writes the same field.
     */
    public long getAccountId() {
        return getId();
    }

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getBlackFlag() {
        return blackFlag;
    }

    public int getContactType() {
        return contactType;
    }

    public int getFriendFlag() {
        return friendFlag;
    }

    public int getGender() {
        return gender;
    }

    public long getId() {
        return id;
    }

    public String getIdStr() {
        return id + "";
    }


    @Override
    public String getLogo() {
        // Null or empty gives "". Otherwise every occurrence of ServerUrls.apiBaseUrl is removed
        // and the result is written back to the field, so the stripping lasts. For example, with a
        // base of "B/", "B/img/1.png" becomes and stays "img/1.png".
        if (TextUtils.isEmpty(logo)) {
            return "";
        } else {
            if (logo.startsWith(ServerUrls.apiBaseUrl)) {
                logo = logo.replace(ServerUrls.apiBaseUrl, "");
            }
            return logo;
        }
    }

    /**
     * Same steps as AbsModel.getTopChar: '#' for a first letter outside A..Z, a rebuild from the
     * name when fAlpha is unreadable, and 'A' if the rebuild fails.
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
                c = 'A';
            }

        }
        return c;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Formatting runs on every read; only setName sees the raw value.
     */
    public String getName() {
        return StringUtil.formatName(this.name);
    }

    public String getNameConcernAll() {
        return getName();
    }

    public String getNameOnlyQuanNick() {
        return getName();
    }

    /**
     * The nickname in the room of the id; a plain contact has no room nickname and answers its
     * name. Room members override this.
     */
    public String getNameOnlyQuanNick(long homeId) {
        // Here homeId is ignored and the plain name is returned.
        return getNameOnlyQuanNick();
    }

    public String getNickname() {
        return nickname;
    }

    public int getPersonGender() {
        return getGender();
    }

    public String getRealName() {
        return StringUtil.formatName(this.name);
    }

    /**
     * There is no separate remark field, so the remark is the formatted name.
     */
    public String getRemark() {
        return getName();
    }

    /**
     * Maps the five TYPE_CONTACT_* values to labels and anything else to "无效". For example,
     * contactType 2 gives "等待验证".
     */
    public String getStatusStrForNewFriend() { // 连系人列表中的状态显示
        String sas = "";
        switch (this.getContactType()) {
            case TYPE_CONTACT_LOCAL:// 本地
                sas = "邀请";
                break;
            case TYPE_CONTACT_NOT_FRIEND:// 不是好友，可以添加好友
                sas = "添加";
                break;
            case TYPE_CONTACT_ONLY_I_LIKE:// 等待验证，只是我关注
                sas = "等待验证";
                break;
            case TYPE_CONTACT_ONLY_LIKE_ME:// 接受
                sas = "接受";
                break;
            case TYPE_CONTACT_LIKE_EACH_OTHER:// 已添加，互相关注。。。
                sas = "已添加";
                break;
            default:
                sas = "无效";
                break;
        }

        return sas;
    }

    public long getType() {
        return type;
    }

    public boolean isBlack() {
        return blackFlag == 1;
    }

    public boolean isOften() {
        return isOften;
    }

    public boolean isOthersBlack() {
        return blackFlag == 2;
    }

    public void setAccountId(long id) {
        setId(id);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBlackFlag(int blackFlag) {
        this.blackFlag = blackFlag;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public void setFriendFlag(int friendFlag) {
        this.friendFlag = friendFlag;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsOften(boolean isOften) {
        this.isOften = isOften;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(long type) {
        this.type = type;
    }

    @Override
    public List<Reputation> getReputations() {
        // Returns null, not an empty list, so callers must check before iterating.
        return null;
    }
}
