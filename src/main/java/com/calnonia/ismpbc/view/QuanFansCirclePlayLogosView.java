package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

/**
 * Shows up to four circular logos, one per URL.
 */
public class QuanFansCirclePlayLogosView extends RelativeLayout{

	private ArrayList<CircularImage> logoViews = new ArrayList<CircularImage>();
	private ArrayList<String> currentUrls = new ArrayList<String>();
	
	public QuanFansCirclePlayLogosView(Context context) {
		super(context);
		initViews();
	}
	
	public QuanFansCirclePlayLogosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public QuanFansCirclePlayLogosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_quan_fan_logos, this);
		
		logoViews.add((CircularImage)findViewById(R.id.logo_1));
		logoViews.add((CircularImage)findViewById(R.id.logo_2));
		logoViews.add((CircularImage)findViewById(R.id.logo_3));
		logoViews.add((CircularImage)findViewById(R.id.logo_4));
		
		// The first logo always stays visible; the others appear only when given a URL.
		logoViews.get(1).setVisibility(View.GONE);
		logoViews.get(2).setVisibility(View.GONE);
		logoViews.get(3).setVisibility(View.GONE);
	}
	
	public void setData(ArrayList<String> urls){
		if(urls == null) return;
		boolean ignore = false;
		// An identical list skips reloading. currentUrls keeps only non-empty URLs, so a list with
		// empty entries never matches and always reloads.
		if(urls.size() == currentUrls.size()){
			ignore = true;
			for(int i=0;i<currentUrls.size();i++){
				if(!currentUrls.get(i).equals(urls.get(i))){
					ignore = false;
					break;
				}
			}
		}
		if(ignore) return;
		currentUrls.clear();
		for (int i = 0; i< logoViews.size(); i++) {
			// URLs after the fourth are ignored. An empty or missing slot is cleared to
			// transparent, and slot 0 stays visible even then.
			String url = (i >= urls.size()) ?null :urls.get(i);
			if(TextUtils.isEmpty(url)){
				if(i!=0) logoViews.get(i).setVisibility(View.GONE);
				ImageLoader2.getInstance().loadResource(getContext(), logoViews.get(i), R.color.transparent);
			}else{
				currentUrls.add(url);
				logoViews.get(i).setVisibility(View.VISIBLE);
				ImageLoader2.getInstance().loadImage(getContext(), logoViews.get(i), ImageUrlUtil.getLogoUrl(url));
			}
		}
	}
}
