/*
 * Picks an HTML parser based on which site the URL belongs to, runs it on an already loaded jsoup
 * Document and returns the result cast to whatever type the caller expects. Toutiao hosts are
 * tested first, then WeChat, Taobao and Sogou, with sub-paths choosing between parser classes. Any
 * other URL falls back to BaseHtmlParser. A single enum constant serves as the shared instance.
 */
package com.calnonia.ismpbc.util.parsehtml;

import htmlparser.BaseHtmlParser;

import com.calnonia.util.LogUtil;

import app.parser.TaobaoParser;
import app.parser.ToutiaoParser;
import app.parser.WeChatBizParser;
import app.parser.SogouAccountListParser;
import app.parser.WeChatNameParser;

import org.jsoup.nodes.Document;

public enum ParseHtmlWorkerSingleton {

    INSTANCE;

    public  <T> T getParseResult(String url, Document document)
    {

        BaseHtmlParser parser = null;
        if (url.indexOf("zjurl.cn") > 0 ||
                url.indexOf("zjbyte.com") > 0 ||
                url.indexOf("toutiaocdn.com") > 0 ||
                url.indexOf("toutiaoimg.cn") > 0 ||
                url.indexOf("toutiao.com") > 0) {
            parser = new ToutiaoParser(url, document);
        } else if (url.indexOf("mp.weixin.qq.com") > 0) {
            // A WeChat profile page is parsed as an account page, and any other mp.weixin.qq.com
            // URL goes to WeChatNameParser.
            if (url.indexOf("mp.weixin.qq.com/profile") > 0) {
                parser = new WeChatBizParser(url, document);
            } else {
                parser = new WeChatNameParser(url, document);
            }
        } else if (url.indexOf("taobao.com") > 0) {
            parser = new TaobaoParser(url, document);
        } else if(url.indexOf("weixin.sogou.com") > 0) {
            if (url.indexOf("weixin.sogou.com/weixin") > 0) {
                parser = new SogouAccountListParser(url, document);
            } else if (url.indexOf("weixin.sogou.com/link") > 0) {
                parser = new WeChatBizParser(url, document);
            }
        }else {
            parser = new BaseHtmlParser(url, document);
        }

        LogUtil.e("ParseHtmlWorkerSingleton","instance class:"+parser.toString());

        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result, not here.
        return (T) parser.parse();
    }

}
