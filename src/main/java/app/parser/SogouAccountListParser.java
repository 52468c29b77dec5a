/*
 * Turns a search result page into a list of official account records. It adds one record for every
 * element child of every "news-list2" block, then fills that record from the descendants of each
 * element child of the entry: the logo image, the name, account and detail link from
 * "div.txt-box", and the description from a "dl" list. When several children or images match,
 * later matches overwrite earlier values on the same record.
 */
package app.parser;

import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import htmlparser.BaseHtmlParser;

public class SogouAccountListParser<T> extends BaseHtmlParser {

	public SogouAccountListParser(String string, Document document) {
		super(string, document);
	}

	@Override
	public List<WeChatOfficialAccount> parse() {
		List<WeChatOfficialAccount> accounts = new ArrayList<>();
		// 获取新闻标签
		Elements colums = document.getElementsByClass("news-list2");
		// Text and other non-element nodes are skipped, so only element entries produce records.
		for (Element colum : colums) {
			for (int m = 0; m < colum.childNodeSize(); m++) {
				Node node = colum.childNode(m);
				if (node instanceof Element) {
					WeChatOfficialAccount account = new WeChatOfficialAccount();
					// 公众号的 id
					String wxId = node.attr("d");
					// An entry without the "d" attribute still gets a record, with an empty id.
					account.setWxId(StringUtil.isNotEmpty(wxId) ? wxId : "");
					// 公众号的logo 图片
					for (int j = 0; j < node.childNodeSize(); j++) {
						if (!(node.childNode(j) instanceof Element))
							continue;
						Element ch = (Element) node.childNode(j);
						// 公众号logo
						ArrayList<Element> tmp = ch.select("img[src]");
						if (tmp.size() > 0)
							for (int k = 0; k < tmp.size(); k++) {
								String logoElement = tmp.get(k).attr("src");
								// indexOf must be greater than 0, so the host has to appear after
								// the start of the src; a protocol-relative value such as
								// "//img01..." matches at index 2 and is prefixed with "https:".
								if (StringUtil.isNotEmpty(logoElement) && logoElement.indexOf("img01.sogoucdn.com") > 0) {
									String wxLogo = "https:" + logoElement; // 公众号的
																			// logo
									account.setWxLogo(wxLogo);
								}
							}
						// 公众号的名称、微信号、详情链接
						Elements txtElement = ch.select("div.txt-box");
						if (txtElement.size() > 0) {
							String nameStr = txtElement.select("a").text();
							// The name is set only when some anchor has text; otherwise wxName
							// keeps its previous value.
							if (txtElement.select("a").hasText()) {
								String wxName = StringUtil.isNotEmpty(nameStr) ? nameStr : ""; // 公众号名称
								account.setWxName(wxName);
							}

							String wxAccountStr = txtElement.select("[name=em_weixinhao]").text();
							if (txtElement.select("[name=em_weixinhao]").hasText()) {
								String wxAccount = StringUtil.isNotEmpty(wxAccountStr) ? wxAccountStr : ""; // 微信号
								account.setWxAccount(wxAccount);
							}
							// 详情链接
							String wxDescUrlStr = txtElement.select("a").attr("href");
							// The href is taken from the first anchor, must contain "link" after
							// its first character, and is resolved against a fixed host prefix.
							if (StringUtil.isNotEmpty(wxDescUrlStr) && wxDescUrlStr.indexOf("link") > 0) {
								String wxDescUrl = "https://weixin.sogou.com" + wxDescUrlStr;
								account.setWxDescUrl(wxDescUrl);
							}
						}

						// 公众号描述
						if (ch.select("dl").size() > 0) {
							// The description is read only when a dt label contains the
							// feature-introduction text, and it joins the text of every dd under
							// the entry's dl elements.
							if (ch.select("dl").select("dt").text().indexOf("功能介绍") >= 0) {
								String wxDescStr = ch.select("dl").select("dd").text();
								String wxDesc = StringUtil.isNotEmpty(wxDescStr) ? wxDescStr : ""; // 公众号描述
								account.setWxDesc(wxDesc);
							}
						}
					}
					// A record is added even when none of its fields were found.
					accounts.add(account);
				}
			}
		}
		return accounts;
	}
}
