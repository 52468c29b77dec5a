/*
 * Turns message text into a SpannableString with mention, face and link spans. formatRichText is
 * the main path: it normalizes the text and turns <br> into newlines, resolves @id mentions
 * through an id-to-name map, lets FaceConversionUtil add faces, and then marks http and https
 * links. A link span either opens the URL or reports clicks to a LinkCallback. Most other public
 * methods are aliases that fill in a null map, a zero post id or a null callback, or run part of
 * that chain on an already built span.
 */
package com.calnonia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.res.ColorRes;
import span.ClickableTextSpan;
import com.calnonia.core.widget.view.CallbackClickableSpan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextUtil {

    public static SpannableString linkifyMentions(String text, Context context,
			HashMap<Long, String> name) {
    	// The first pattern takes the digits after @ as group 2; the second finds a name wrapped
    	// in single spaces, which is how the first pass writes names back.
    	Pattern IllegalExp = Pattern.compile( "(@(\\d+))"); // @人的规则  匹配@
    	Pattern AtNameExp = Pattern.compile( " [\\u4e00-\\u9fa5\\w\\-]+ "); // @人的名称 匹配前后带空格的名称
    	Matcher Matcher =IllegalExp.matcher(text);
    	    	
		// Each @id with a non-blank name in the map is replaced by the name padded with spaces,
		// e.g. "hi @42" with 42 mapped to Tom becomes "hi  Tom "; ids missing from the map stay as
		// written. Matching runs over the original string while each replacement edits the new
		// copy at the first remaining occurrence.
		while (Matcher.find()) {
			String group = Matcher.group(2);
			
			try {
				String name2 = name==null?null:name.get(Long.parseLong(group));
				if (name != null && StringUtil.isNotBlank(name2)) {

					text = text.replaceFirst(Matcher.group(), " "
							+ name2.trim() + " ");
				}
			} catch (NumberFormatException e) {
				// Digits too long for a long, e.g. twenty nines, throw here and that mention is
				// left unchanged.
				e.printStackTrace();
			}
		}
		
		SpannableString spanText = new SpannableString(text);
		
		Matcher atMatcher = AtNameExp.matcher(text);
		
		// This pass needs a non-null map with non-null values; formatRichText only calls in when
		// the map is non-empty. The span covers the padding spaces too, and since those spaces are
		// consumed, two names separated by a single space are not both matched.
		while (atMatcher.find()) {
			String nameAt = atMatcher.group().replace("@", "").trim();//@Name--->Name
			int start = atMatcher.start();
			int end = atMatcher.end();
		  	
			long at=0;
			Iterator<Long> iterator = name.keySet().iterator();
			while(iterator.hasNext()){
				long next = iterator.next();
				// The first id whose name equals the matched text wins, in HashMap order, so
				// duplicate names link to only one id; an id of 0 is treated as no match.
				if(name.get(next).equals(nameAt)){
					at = next;
					break;
				}
			}
				if(at!=0)
					spanText.setSpan(new ClickableTextSpan(context,  new ClickableTextSpan.SpanClickListener() {  
	                    // The click handler is empty, so a mention span is clickable but does
	                    // nothing on click.
	                    @Override  
	                    public void onClick() {  
	                    }
	                }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			
		}
		
		return spanText;
	}
    
    public static SpannableString formatRichText(String text, Context context,
			HashMap<Long, String> name,  boolean needPreview, boolean linkState,TextView textView, long postId,LinkCallback linkCallback) {
        
    	// Null or empty text gives an empty span without running any formatter.
    	if (StringUtil.isEmpty(text)) {
            return new SpannableString("");
        }
    	
    	text = StringUtil.normalizeText(text).replaceAll("\\<br\\>", "\n");
    	
        SpannableString spanText = new SpannableString(text);   // 转成SpannableString
        // Mentions are resolved only for a non-empty map, which also keeps linkifyMentions from
        // reading a null map.
        if (name!=null && name.size()>0) 
        	spanText = linkifyMentions(text, context, name);    // @格式化

        // Faces run on the mention result before links; linkState becomes needPreview for the link
        // step.
        spanText = applyFaces(spanText, context,textView);     //表情格式化  替换
        spanText = linkifyUrlsWithListener(spanText, context, linkState,postId,linkCallback); // 链接格式化---给链接添加点击事件

        return spanText;
    }
    
    /*
     * ----------转接方法------------------------	 
     */
    public static SpannableString formatText(String text, Context context,boolean linkState,TextView textView) {
        // Runs formatRichText without a mention map, with post id 0 and no callback.
        return formatTextWithCallback(text, context, linkState, textView, 0L,null);
    }

    public static SpannableString formatTextWithCallback(String text, Context context, boolean linkState, TextView textView, long postId, LinkCallback linkCallback) {
        return formatRichText(text, context, null, false, linkState, textView, postId,linkCallback);
    }

    public static SpannableString applyFaces(SpannableString spanText,
            Context mContext,TextView expressionTv) {
        return applyFacesWithSize(spanText, mContext,expressionTv, -1);
    }

    public static SpannableString applyFacesWithSize(SpannableString spanText,
            Context mContext,TextView expressionTv, int expressionSize) {
        return FaceConversionUtil.getInstance().applyFaces(mContext, spanText,expressionTv,expressionSize);
    }

    /** Faces and links of an already built text. */
    public static SpannableString formatText(SpannableString spanText, Context context) {
        // Uses needPreview true and id 0, so links open directly on click.
        return toRichText(spanText, context, true, 0L);
    }

    /** Faces of an already built text, sized to textView. */
    public static SpannableString applyRichText(SpannableString spanText, Context context, TextView textView) {
        return applyFaces(spanText, context, textView);
    }

    public static SpannableString formatTextForView(SpannableString spanText, Context context, TextView textView) {
        return applyFaces(spanText, context, textView);
    }

    public static SpannableString buildRichText(String text, Context context, boolean linkState, TextView textView) {
        return formatText(text, context, linkState, textView);
    }

    /** Faces, then links (with preview when needPreview), of an already built text. */
    public static SpannableString toRichText(SpannableString spanText, Context context, boolean needPreview, long id) {
        // Faces are applied without a TextView, then links are added to the result.
        return linkifyUrlsWithId(applyFaces(spanText, context, null), context, needPreview, id);
    }

    public static SpannableString applySpans(SpannableString spanText, Context context, boolean needPreview, long id) {
        return toRichText(spanText, context, needPreview, id);
    }

    public static SpannableString linkifyUrls(SpannableString text, Context context) {
        return linkifyUrlsWithClick(text, context, true);
    }

    public static SpannableString linkifyUrlsWithClick(SpannableString text, Context context, boolean needPreview) {
        return linkifyUrlsWithListener(text, context, needPreview, 0L, null);
    }

    public static SpannableString linkifyUrlsWithId(SpannableString text, Context context, boolean needPreview, long postId) {
        return linkifyUrlsWithListener(text, context, needPreview, postId, null);
    }

    @SuppressLint("ResourceAsColor")
    public static SpannableString linkifyUrlsWithListener(SpannableString text, Context context, boolean needPreview , long postId , final LinkCallback listener) {

        Pattern pattern = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2E80-\u9FFF]");  // 如 http://www.baidu.com 与中文之间不能有空格
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Intent intent = null;
            final String url = matcher.group();     // 匹配中取出链接
            int start = matcher.start();
            int end = matcher.end();

            // With needPreview the span opens the URL through UrlClickCallback and is colored
            // public_text_167aee.
            if (needPreview) {
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);

                // 为链接文字加上点击事件
                text.setSpan(new ClickableTextSpan(context, new UrlClickCallback(context,url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(
                        new ForegroundColorSpan(ColorRes.public_text_167aee),
                        start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Otherwise a CallbackClickableSpan carries the url and postId with a fixed color
                // and hands its events to the callback.
                CallbackClickableSpan span = new CallbackClickableSpan(url,postId);
                span.setColor(0xFF82EEFF);
                span.setListener(new CallbackClickableSpan.DismissableSpanListener() {
					@Override
					public void onSpanClick(View v) {
						// onSpanClick is reported as onLinkLongClick and onDismiss as onLinkClick;
						// with a null listener both do nothing.
						if(listener!=null){
							listener.onLinkLongClick(url);
						}
					}
					
					@Override
					public void onDismiss() {
						if(listener!=null){
							listener.onLinkClick(url);
						}
					}
				});
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);               
            }

        }
        // Spans are added to the given object, which is itself returned.
        return text;
    }

    /**
     * Receives link events from the non-preview spans made by linkifyUrlsWithListener.
     */
    public static interface LinkCallback {
    	
    	public void onLinkClick(String url);
    	public void onLinkLongClick(String url);
    }
    
}
