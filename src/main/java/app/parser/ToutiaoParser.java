/*
 * Overrides two fill hooks of BaseHtmlParser: the title entry of the inherited dataMap is copied
 * from its content entry, and the source site is set to a fixed name.
 */
package app.parser;

import com.calnonia.util.StringUtil;

import org.jsoup.nodes.Document;

import htmlparser.BaseHtmlParser;

public class ToutiaoParser extends BaseHtmlParser {

    public ToutiaoParser(String string, Document document) {
        super(string, document);
    }

    @Override
    protected void fillTitle() {
        String title = dataMap.get("content");
        // An empty or missing content leaves any existing title entry as it is.
        if (StringUtil.isNotEmpty(title)) {
            dataMap.put("title", title);
        }
    }

    @Override
    protected void fillSourceWeb() {
        dataMap.put("sourceWeb", "今日头条");
    }
}
