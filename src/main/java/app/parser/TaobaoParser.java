/*
 * Overrides four fill hooks of BaseHtmlParser so that the source site, author, image and source
 * icon entries of the inherited dataMap get fixed values instead of being read from the page.
 */
package app.parser;

import org.jsoup.nodes.Document;

import htmlparser.BaseHtmlParser;

public class TaobaoParser extends BaseHtmlParser {
    public TaobaoParser(String string, Document document) {
        super(string, document);
    }

    @Override
    protected void fillSourceWeb() {
        dataMap.put("sourceWeb", "淘宝");
    }

    @Override
    protected void fillAuthor() {
        dataMap.put("author", "淘宝");
    }

    @Override
    protected void fillImage() {
        // Image and source icon both use the same fixed image address.
        dataMap.put("image", "https://gw.alicdn.com/imgextra/i3/O1CN01uRz3de23mzWofmPYX_!!6000000007299-2-tps-143-59.png");
    }

    @Override
    protected void fillSourceIcon() {
        dataMap.put("sourceIcon", "https://gw.alicdn.com/imgextra/i3/O1CN01uRz3de23mzWofmPYX_!!6000000007299-2-tps-143-59.png");
    }
}
