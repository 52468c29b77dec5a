package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

/**
 * Shows up to three circular logos, each inside a parent container that holds a highlight
 * background.
 */
public class QuanGuessTalkLogosView extends RelativeLayout{

	private ArrayList<CircularImage> logoViews = new ArrayList<CircularImage>();
	private ArrayList<ImageView> bgViews  = new ArrayList<ImageView>();
	private ArrayList<String> urls = new ArrayList<String>();
	protected String highLightKey = null;
	
	public QuanGuessTalkLogosView(Context context) {
		super(context);
		initViews();
	}
	
	public QuanGuessTalkLogosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public QuanGuessTalkLogosView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Slots 2 and 3 start with their whole container hidden; slot 1 always stays shown.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_quan_guest_talk_logos, this);
		logoViews.add((CircularImage)findViewById(R.id.logo_1));
		logoViews.add((CircularImage)findViewById(R.id.logo_2));
		logoViews.add((CircularImage)findViewById(R.id.logo_3));
		
		bgViews.add((ImageView)findViewById(R.id.bg_1));
		bgViews.add((ImageView)findViewById(R.id.bg_2));
		bgViews.add((ImageView)findViewById(R.id.bg_3));
		
		((View)logoViews.get(1).getParent()).setVisibility(View.GONE);
		((View)logoViews.get(2).getParent()).setVisibility(View.GONE);
	}
	
	public void setData(ArrayList<String> urls){
		if(urls == null) return;
		boolean ignore = false;
		// An unchanged list returns early, so a new highLightKey alone does not redraw. Call
		// setHighLightKey before setData.
		if(urls.size() == this.urls.size()){
			ignore = true;
			for(int i=0;i<this.urls.size();i++){
				if(!this.urls.get(i).equals(urls.get(i))){
					ignore = false;
					break;
				}
			}
		}
		if(ignore) return;
		this.urls.clear();
		for (int i = 0; i< logoViews.size(); i++) {
			String url = (i >= urls.size()) ?null :urls.get(i);
			if(TextUtils.isEmpty(url)){
				// Hiding the parent removes the highlight background along with the logo.
				if(i!=0) ((View)logoViews.get(i).getParent()).setVisibility(View.GONE);
				ImageLoader2.getInstance().loadResource(getContext(), logoViews.get(i), R.color.transparent);
			}else{
				this.urls.add(url);
				((View)logoViews.get(i).getParent()).setVisibility(View.VISIBLE);
				ImageLoader2.getInstance().loadImage(getContext(), logoViews.get(i), ImageUrlUtil.getLogoUrl(url));
			}
			
			// Only a slot whose URL equals highLightKey shows its background. INVISIBLE keeps the
			// slot's space.
			if(TextUtils.isEmpty(highLightKey) || !highLightKey.equals(url)){
				bgViews.get(i).setVisibility(View.INVISIBLE);
			}else{
				bgViews.get(i).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only stores the key; it takes effect on the next setData that is not skipped.
	 */
	public void setHighLightKey(String highLightKey) {
		this.highLightKey = highLightKey;
	}
}
