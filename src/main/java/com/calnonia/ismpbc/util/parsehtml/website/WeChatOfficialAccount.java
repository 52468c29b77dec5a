/*
 * Holds one WeChat official account or mini-program, plus its binding state and an optional linked
 * Article, as an item for lists and search. The JSON constructor unwraps the entity and reads
 * account fields from a nested "wxgzh" object when one is present, otherwise from the entity
 * itself. bindStatus, topicId and article are always read from the outer entity. Missing keys fall
 * back to JSONObject defaults: "" for strings and 0 for numbers. The ListItem methods return a
 * fixed item type and search type, plus the row's divider flags and position, which the list code
 * can set.
 */
package com.calnonia.ismpbc.util.parsehtml.website;

import com.calnonia.core.model.BaseBean;
import com.calnonia.core.model.ContactJsonUtils;
import com.calnonia.core.model.ListItem;
import com.calnonia.ismpbc.model.Article;

import org.json.JSONObject;

public class WeChatOfficialAccount extends BaseBean implements ListItem {
	private String wxDescUrl;
	/**
	 * A row draws a thick bottom divider and no thin one unless the list changes these flags.
	 */
	private boolean hasBottomLine = false;
	private boolean hasBottomThickLine = true;
	private int itemPosition = 0;
	/** 绑定状态 */
	private int bindStatus;
	/**
	 * Named values that bindStatus can hold, as read from the "bindStatus" key.
	 */
	public static final int BINDSTATUS_1 = 1;
	public static final int BINDSTATUS_2 = 2;
	private long id;
	/**
	 * 公众号或小程序的原始id
	 */
	private String wxId;
	/**
	 * 公众号名称 或 小程序名称
	 */
	private String wxName;
	// 公众号账号
	private String wxAccount;
	/**
	 * 公众号或小程序的logo
	 */
	private String wxLogo;
	// 公众号的描述
	private String wxDesc;
	// 公众号的biz参数
	private String wxBiz;

	// 绑定了的id
	private String beBindHomeIds;
	// 申请中的id
	private String beApplyHomeIds;

	// 创建时间
	private long createTime;

	private String extJson;
	private int status;
	
	/**
	 * Filled from the outer entity's "id"; this differs from id whenever the account data is
	 * nested under "wxgzh".
	 */
	private long topicId;

	private Article article;

	public Article getArticle() {
		return article;
	}



	public String getBeApplyHomeIds() {
		return beApplyHomeIds;
	}

	public String getBeBindHomeIds() {
		return beBindHomeIds;
	}

	public int getBindStatus() {
		return bindStatus;
	}
	

	public long getCreateTime() {
		return createTime;
	}

	public String getExtJson() {
		return extJson;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getItemPosition() {
		return itemPosition;
	}

	public int getStatus() {
		return status;
	}

	public String getWxAccount() {
		return wxAccount;
	}

	public String getWxBiz() {
		return wxBiz;
	}

	public String getWxDesc() {
		return wxDesc;
	}

	public String getWxDescUrl() {
		return wxDescUrl;
	}

	public String getWxId() {
		return wxId;
	}

	public String getWxLogo() {
		return wxLogo;
	}

	public String getWxName() {
		return wxName;
	}


	@Override
	public int getItemType() {
		// Fixed type code that lists use to pick the layout for this item.
		return 1600;
	}
	@Override
	public int getSearchType() {
		// Fixed search-category code that search results use for official accounts.
		return 998;
	}
	@Override
	public boolean hasThickBottomLine() {
		return hasBottomThickLine;
	}

	@Override
	public boolean hasThinBottomLine() {
		return hasBottomLine;
	}

	public void setBeApplyHomeIds(String beApplyHomeIds) {
		this.beApplyHomeIds = beApplyHomeIds;
	}

	public void setBeBindHomeIds(String beBindHomeIds) {
		this.beBindHomeIds = beBindHomeIds;
	}

	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	@Override
	public void setHasBottomThickLine(boolean hasBottomThickLine) {
		this.hasBottomThickLine = hasBottomThickLine;
	}

	@Override
	public void setHasBottomThinLine(boolean hasBottomLine) {
		this.hasBottomLine = hasBottomLine;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWxAccount(String wxAccount) {
		this.wxAccount = wxAccount;
	}

	public void setWxBiz(String wxBiz) {
		this.wxBiz = wxBiz;
	}

	public void setWxDesc(String wxDesc) {
		this.wxDesc = wxDesc;
	}

	public void setWxDescUrl(String wxDescUrl) {
		this.wxDescUrl = wxDescUrl;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public void setWxLogo(String wxLogo) {
		this.wxLogo = wxLogo;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

	public WeChatOfficialAccount() {
		super();

	}

	/**
	 * 从JSON解析，公众号信息可能包在wxgzh字段中
	 * 
	 * @param joEntity
	 */
	public WeChatOfficialAccount(JSONObject joEntity) {
		// Passed through ContactJsonUtils.unwrap first, so callers can hand in the entity either
		// in wrapped or in bare form.
		joEntity = ContactJsonUtils.unwrap(joEntity);
		this.bindStatus = joEntity.optInt("bindStatus");
		JSONObject wxgzh = joEntity;
		// With {"id":5,"wxgzh":{"id":9}}, id becomes 9 and topicId 5; without "wxgzh", both take
		// the same top-level "id".
		if (joEntity.has("wxgzh")) {
			wxgzh = joEntity.optJSONObject("wxgzh");
		}
		id = wxgzh.optLong("id");

		wxId = wxgzh.optString("wxId");
		wxName = wxgzh.optString("wxName");
		wxAccount = wxgzh.optString("wxAccount");
		// Some JSON keys differ from the field names: the logo comes from "logo" and the
		// description from "des".
		wxLogo = wxgzh.optString("logo");
		wxDesc = wxgzh.optString("des");
		wxBiz = wxgzh.optString("wxBiz");

		beBindHomeIds = wxgzh.optString("beBindHomeIds");
		beApplyHomeIds = wxgzh.optString("beApplyHomeIds");
		createTime = wxgzh.optLong("createTime");

		extJson = wxgzh.optString("extJson");
		status = wxgzh.optInt("status");
		topicId = joEntity.optLong("id");
		// article stays null unless the outer entity has an "article" key.
		if (joEntity.has("article")) {
			article = new Article(joEntity.optJSONObject("article"));
		}
	}

}
