/*
 * Holds one keyword topic used by article comments: reference counts over all time, the last day,
 * week and month, view counters, a weight, refresh counters, status flags and the most recent
 * Comment. An instance is filled either field by field through the setters after the no-argument
 * constructor, or in one pass from a JSONObject. It is Serializable, so every field, including
 * lastComment, travels with it when the object is serialized.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ArticleCommentTopic implements Serializable {
	/**
	 * Fixed at 0, so Java serialization uses this value instead of computing one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 0;
	private int allUsedNum;// 总引用数量
	private int dayUsedNum;// 最近24小时引用数量
	private int weekUsedNum;// 最近1周引用数量
	private int monthUsedNum;// 最近1月引用数量
	private long createTime;
	private int weight;// 权重
	private String id;
	private String keyword;// 关键词
	private int articleTopicViewCount;
	private int articleTopicViewPeopleCount;
	private int userViewArticleTopicCount;
	/**
	 * Stays null unless a value is set or the JSON carried a lastComment key.
	 */
	private Comment lastComment;
	private int refreshWeek;// 刷新数字(按星期数)
	private int refreshDay;// 刷新数字(按天数)
	private int refreshMonth;// 刷新月数
	private int status;
	private int saveFlag;

	/**
	 * Leaves every number at 0 and id, keyword and lastComment null until the setters are called.
	 */
	public ArticleCommentTopic() {
	}

	public int getAllUsedNum() {
		return allUsedNum;
	}

	public int getArticleTopicViewCount() {
		return articleTopicViewCount;
	}

	public int getArticleTopicViewPeopleCount() {
		return articleTopicViewPeopleCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDayUsedNum() {
		return dayUsedNum;
	}

	public String getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	public Comment getLastComment() {
		return lastComment;
	}

	public int getMonthUsedNum() {
		return monthUsedNum;
	}

	public int getRefreshDay() {
		return refreshDay;
	}

	public int getRefreshMonth() {
		return refreshMonth;
	}

	public int getRefreshWeek() {
		return refreshWeek;
	}

	public int getSaveFlag() {
		return saveFlag;
	}

	public int getStatus() {
		return status;
	}

	public int getUserViewArticleTopicCount() {
		return userViewArticleTopicCount;
	}

	public int getWeekUsedNum() {
		return weekUsedNum;
	}

	public int getWeight() {
		return weight;
	}

	public void setAllUsedNum(int allUsedNum) {
		this.allUsedNum = allUsedNum;
	}

	public void setArticleTopicViewCount(int articleTopicViewCount) {
		this.articleTopicViewCount = articleTopicViewCount;
	}

	public void setArticleTopicViewPeopleCount(int articleTopicViewPeopleCount) {
		this.articleTopicViewPeopleCount = articleTopicViewPeopleCount;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDayUsedNum(int dayUsedNum) {
		this.dayUsedNum = dayUsedNum;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLastComment(Comment lastComment) {
		this.lastComment = lastComment;
	}

	public void setMonthUsedNum(int monthUsedNum) {
		this.monthUsedNum = monthUsedNum;
	}

	public void setRefreshDay(int refreshDay) {
		this.refreshDay = refreshDay;
	}

	public void setRefreshMonth(int refreshMonth) {
		this.refreshMonth = refreshMonth;
	}

	public void setRefreshWeek(int refreshWeek) {
		this.refreshWeek = refreshWeek;
	}

	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserViewArticleTopicCount(int userViewArticleTopicCount) {
		this.userViewArticleTopicCount = userViewArticleTopicCount;
	}

	public void setWeekUsedNum(int weekUsedNum) {
		this.weekUsedNum = weekUsedNum;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Reads each field by its own key. The opt calls never throw for a missing or unconvertible
	 * value but give 0 for numbers and an empty string for text, so a partial object yields zeros
	 * rather than an error. createTime is read as a long and the rest of the counters as ints.
	 */
	public ArticleCommentTopic(JSONObject json) {
		this.weekUsedNum = json.optInt("weekUsedNum");
		this.userViewArticleTopicCount = json.optInt("userViewArticleTopicCount");
		this.weight = json.optInt("weight");
		this.monthUsedNum = json.optInt("monthUsedNum");
		this.articleTopicViewPeopleCount = json.optInt("articleTopicViewPeopleCount");
		this.articleTopicViewCount = json.optInt("articleTopicViewCount");
		this.refreshDay = json.optInt("refreshDay");
		this.dayUsedNum = json.optInt("dayUsedNum");
		this.createTime = json.optLong("createTime");
		this.allUsedNum = json.optInt("allUsedNum");
		this.saveFlag = json.optInt("saveFlag");
		this.refreshMonth = json.optInt("refreshMonth");
		// Only runs when the key exists. The nested object is handed to the JSON constructor of
		// Comment, and without the key lastComment keeps its null default.
		if (json.has("lastComment"))
			this.lastComment = new Comment(json.optJSONObject("lastComment"));
		// A missing id or keyword becomes an empty string here, unlike the null that the
		// no-argument constructor leaves.
		this.id = json.optString("id");
		this.keyword = json.optString("keyword");
		this.refreshWeek = json.optInt("refreshWeek");
		this.status = json.optInt("status");
	}

}
