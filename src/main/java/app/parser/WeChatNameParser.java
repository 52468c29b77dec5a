/*
 * Overrides two fill hooks of BaseHtmlParser: the title hook does nothing, and the source site
 * hook only logs the anchors with id js_name without writing to dataMap.
 */
package app.parser;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import htmlparser.BaseHtmlParser;
import com.calnonia.util.ToastUtil;

public class WeChatNameParser extends BaseHtmlParser {
	private final static String TAG = "e";

	public WeChatNameParser(String string, Document document) {
		super(string, document);
	}

	/**
	 * Left empty, so this parser never writes a title entry.
	 */
	@Override
	protected void fillTitle() {
	}

	@Override
	protected void fillSourceWeb() {
		Elements jsnames = document.select("a[id=js_name]");
		ToastUtil.e(TAG, "js_name----->:" + jsnames);
	}
}
