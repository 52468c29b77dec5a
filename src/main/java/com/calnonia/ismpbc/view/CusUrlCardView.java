/*
 * Shows a shared-link card, with a title, a text line and a thumbnail parsed from a message's
 * extension JSON, inside a bubble background chosen by side. Each constructor inflates the layout
 * and caches the child views, so setData and the background setters depend on those lookups having
 * found their ids. setData resets the bubble to the plain left-side style before it parses
 * anything, so a caller that wants another side must call setBubbleSide or setBubbleBackground
 * after setData.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtil;

import org.json.JSONObject;

/**
 * 卡片链接
 */
public class CusUrlCardView extends RelativeLayout
{
	private TextView		titleView, contentView;
	private ImageView		imageView;
	protected View			rootView;	//需要更新背景资源


	public CusUrlCardView(Context context) {
		super(context);
		initViews();
	}

	public CusUrlCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CusUrlCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Subclasses can override this to inflate another layout, but that layout must still contain
	 * url_card_title, url_card_content, url_card_img and url_card_root, or the matching fields are
	 * left null by findViewById.
	 */
	protected int getInflateLayout() {
		return R.layout.layout_cus_url_card;
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this);
		titleView = (TextView) findViewById(R.id.url_card_title);
		contentView = (TextView) findViewById(R.id.url_card_content);
		imageView = (ImageView) findViewById(R.id.url_card_img);
		rootView = findViewById(R.id.url_card_root);
	}

	/**
	 * 设置气泡的方向
	 */
	public void setBubbleSide(int side) {
		setBubbleBackground(side, false);
	}

	/**
	 * 设置气泡的方向
	 */
	public void setBubbleBackground(int side, boolean gray) {
		// Side 0 picks the left bubble, gray or plain. Side 2 picks the white right-hand card
		// whatever gray is. Every other value picks the right bubble, gray or plain.
		if (side == 0) {
			rootView.setBackgroundResource(gray ? R.drawable.bg_url_card_left_side_f4f4f4 : R.drawable.bubble_from_left_bg);
		} else {
			if (side == 2) {
				rootView.setBackgroundResource(R.drawable.bg_url_card_right_side_white);
			} else {
				rootView.setBackgroundResource(gray ? R.drawable.bg_url_card_right_side_f4f4f4 : R.drawable.bubble_from_right_bg);
			}
		}
	}

	public void setData(IM im) {
		setData(im.getExtJson());
	}

	public void setData(String extJson) {
		if (TextUtils.isEmpty(extJson)) {
			return;
		}
		try {
			setBubbleSide(0);
			JSONObject json = new JSONObject(extJson);
			// The link object is read from clientJson when that key holds an object, and from the
			// top level otherwise. If neither has a link, jsonObj stays null and the next line
			// throws, so the catch leaves the texts and image as they were, with only the bubble
			// reset.
			JSONObject clientJson = json.optJSONObject("clientJson");
			JSONObject jsonObj = null;
			if (clientJson == null)
				jsonObj = json.optJSONObject("link");
			else
				jsonObj = clientJson.optJSONObject("link");
			String title = jsonObj.optString("title");
			String url = jsonObj.optString("url");
			String content = jsonObj.optString("content");
			String img = jsonObj.optString("img");
			if (TextUtils.isEmpty(title)) {
				title = "[网页]";
			}
			// A non-empty content replaces the url as the second line, so when content is set the
			// url is never shown.
			if (!TextUtils.isEmpty(content)) {
				url = content;
			}
			// Only a non-empty img that StringUtil.isUrl accepts is fetched. Anything else loads
			// the default web icon, so the image view is reassigned on every successful parse.
			if (!TextUtils.isEmpty(img) && StringUtil.isUrl(img)) {
				ImageLoader2.getInstance().loadImage(getContext(), imageView, img);
			} else {
				ImageLoader2.getInstance().loadResource(getContext(), imageView, R.drawable.icon_shareweb);
			}
			titleView.setText(title);
			contentView.setText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
