package htmlparser;

import java.net.URI;
import java.util.HashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads the share card of a web page: url, title, content (the summary), image, author,
 * sourceWeb and sourceIcon. Every key is present in the result, "" when the page has no value.
 * Site parsers override single fill steps, or parse as a whole.
 */
public class BaseHtmlParser {
    protected final String url;
    protected final Document document;
    protected final HashMap<String, String> dataMap = new HashMap<String, String>();

    public BaseHtmlParser(String url, Document document) {
        this.url = url;
        this.document = document;
    }

    /**
     * Fills dataMap and returns it. The summary is read before the title, so a title step may
     * fall back on it.
     */
    public Object parse() {
        String[] keys = {"url", "title", "content", "image", "author", "sourceWeb", "sourceIcon"};
        for (String key : keys) {
            dataMap.put(key, "");
        }
        dataMap.put("url", url == null ? "" : url);
        fillContent();
        fillTitle();
        fillImage();
        fillAuthor();
        fillSourceWeb();
        fillSourceIcon();
        return dataMap;
    }

    protected void fillTitle() {
        String title = meta("og:title");
        if (title.length() == 0 && document != null) {
            title = document.title();
        }
        dataMap.put("title", title);
    }

    protected void fillContent() {
        String content = meta("og:description");
        if (content.length() == 0) {
            content = meta("description");
        }
        dataMap.put("content", content);
    }

    protected void fillImage() {
        String image = meta("og:image");
        if (image.length() == 0 && document != null) {
            Element img = document.select("img[src]").first();
            if (img != null) {
                image = img.absUrl("src").length() > 0 ? img.absUrl("src") : img.attr("src");
            }
        }
        dataMap.put("image", image);
    }

    protected void fillAuthor() {
        dataMap.put("author", meta("author"));
    }

    protected void fillSourceWeb() {
        String site = meta("og:site_name");
        if (site.length() == 0) {
            site = host();
        }
        dataMap.put("sourceWeb", site);
    }

    protected void fillSourceIcon() {
        String icon = "";
        if (document != null) {
            Element link = document.select("link[rel~=(?i)icon][href]").first();
            if (link != null) {
                icon = link.absUrl("href").length() > 0 ? link.absUrl("href") : link.attr("href");
            }
        }
        if (icon.length() == 0 && host().length() > 0) {
            icon = "https://" + host() + "/favicon.ico";
        }
        dataMap.put("sourceIcon", icon);
    }

    /**
     * Content of the meta tag with this property or name, "" when there is none.
     */
    protected String meta(String name) {
        if (document == null) {
            return "";
        }
        Element e = document.select("meta[property=" + name + "], meta[name=" + name + "]").first();
        return e == null ? "" : e.attr("content").trim();
    }

    private String host() {
        try {
            String host = new URI(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url=" + url + "}";
    }
}
