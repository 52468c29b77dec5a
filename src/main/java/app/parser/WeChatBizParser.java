/*
 * Pulls the biz value out of a page's inline script by matching the first `var biz = "..."`
 * declaration in the rendered document, and returns it, or an empty string when nothing matches.
 */
package app.parser;

import com.calnonia.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

import htmlparser.BaseHtmlParser;
import com.calnonia.util.ToastUtil;

public class WeChatBizParser<T> extends BaseHtmlParser {
	private final static String TAG = "c";

	public WeChatBizParser(String string, Document document) {
		super(string, document);
	}

	@Override
	public String parse() {
		String biz = "";
		// 查找 html 中的 var biz 声明
		Pattern p = Pattern.compile("var biz = \"[a-zA-Z0-9]{12,14}(|==)\"");
		// The pattern takes 12 to 14 letters or digits with an optional trailing "==", so `var biz
		// = "ABCDEFGHIJKL=="` gives ABCDEFGHIJKL==.
		Matcher m = p.matcher(document.toString());
		if (m.find()) {
			String bizSentence = m.group();
			ToastUtil.e(TAG, "解析的 bizSentence: " + bizSentence);
			if (StringUtil.isNotEmpty(bizSentence))
				biz = bizSentence.replaceAll("var biz = ", "").replace("\"", "");
		}
		return biz;
	}

}
