package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

/**
 * Shows one thumbnail for a chat record, a post or an Rmsg, as either the text frame or the image
 * frame, with an optional bottom frame and video cover.
 */
public class PostThumbnailView extends RelativeLayout{

	private Context context;
	//text frame
	private View textFrame;
	//image frame
	private View imageFrame;
	
	private View bottomFrame;
	private TextView contentText;
	private ImageView imageView;
	private ImageView videoCover;
	
	public PostThumbnailView(Context context) {
		super(context);
		initViews(context);
	}
	
	public PostThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PostThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_post_thumbnail, this);
		textFrame = findViewById(R.id.frame_with_text);
		imageFrame = findViewById(R.id.frame_with_image);

		bottomFrame = findViewById(R.id.bottom_frame);
		contentText = (TextView) findViewById(R.id.content_text);
		imageView = (ImageView) findViewById(R.id.image);
		videoCover = (ImageView) findViewById(R.id.video_cover);
		
	}
	
	/** 显示Chat记录 */
	public void setChatRecordInfo(IM chatRecord){
		// Every setter hides all four frames first, so a reused view keeps nothing from the
		// previous item. A type that matches no branch leaves the thumbnail blank.
		videoCover.setVisibility(View.GONE);
		imageFrame.setVisibility(View.GONE);
		bottomFrame.setVisibility(View.GONE);
		textFrame.setVisibility(View.GONE);
		// fileType 0 shows text, 1 an image, 3 text with the bottom frame, and 4 or 5 an image
		// with the video cover.
		if(chatRecord.getFileType() == 0){
			textFrame.setVisibility(View.VISIBLE);
			contentText.setText(chatRecord.getMsg());
			// Equal max and min lines give the text a fixed three-line height, so short messages
			// take the same space as long ones.
			contentText.setMaxLines(3);
			contentText.setMinLines(3);
		}else if(chatRecord.getFileType() == 1){
			imageFrame.setVisibility(View.VISIBLE);
			String imageFileName = ImageUrlUtil.getImageUrl(chatRecord.getFilePath());
			ImageLoader2.getInstance().loadImage(context, imageView, imageFileName);
		}else if(chatRecord.getFileType() == 3){
			textFrame.setVisibility(View.VISIBLE);
			bottomFrame.setVisibility(View.VISIBLE);
			contentText.setText(chatRecord.getFromAccountName());
			contentText.setMaxLines(2);
			contentText.setMinLines(2);
		}else if((chatRecord.getFileType() == 5)||(chatRecord.getFileType() == 4)){
			imageFrame.setVisibility(View.VISIBLE);
			String imageFileName = ImageUrlUtil.getImageUrl(chatRecord.getFileImagePath());
			ImageLoader2.getInstance().loadImage(context, imageView, imageFileName);
			videoCover.setVisibility(View.VISIBLE);
		}
	}
	
	/** 显示Post */
	public void setPostInfo(AldeRioPostInfo postInfo){
		//type 1 - Txt
		//type 2 - Image (Single Image or Multi-images)
		//type 4 - short video
		int type = postInfo.getType();
		ArrayList<MediaResource> mediaList = postInfo.getMediaList();
		// A type 1 post that carries any media is shown as an image post.
		if(type == 1) if(mediaList!=null && !mediaList.isEmpty()) type = 2;
		String title = postInfo.getTitle();
		// The content is used when the title is null or empty.
		if(TextUtils.isEmpty(title)) title = postInfo.getContent();
		
		videoCover.setVisibility(View.GONE);
		imageFrame.setVisibility(View.GONE);
		bottomFrame.setVisibility(View.GONE);
		textFrame.setVisibility(View.GONE);
		
		switch(type){
			case 1:
				textFrame.setVisibility(View.VISIBLE);
				contentText.setText(title);
				contentText.setMaxLines(4);
				contentText.setMinLines(4);
				break;
			case 2:
				imageFrame.setVisibility(View.VISIBLE);
				// Cases 2 and 4 read only the first media item, so those types need a non-empty
				// media list. fileType 2 goes through getFileUrl and loadImageDefault; the rest
				// use getImageUrl.
				if(mediaList.get(0).getFileType() == 2){
					String imageFileName = ImageUrlUtil.getFileUrl(mediaList.get(0).getFilePath());
					ImageLoader2.getInstance().loadImageDefault(getContext(), imageView, imageFileName);
				}else{
					String imageFileName = ImageUrlUtil.getImageUrl(mediaList.get(0).getFilePath());
					ImageLoader2.getInstance().loadImage(getContext(), imageView, imageFileName);
				}
				break;
			case 3:
				textFrame.setVisibility(View.VISIBLE);
				bottomFrame.setVisibility(View.VISIBLE);
				contentText.setText(title);
				contentText.setMaxLines(3);
				contentText.setMinLines(3);
				break;
			case 4:
				imageFrame.setVisibility(View.VISIBLE);
				String imageFileName = ImageUrlUtil.getImageUrl(mediaList.get(0).getFileImagePath());
				ImageLoader2.getInstance().loadImage(context, imageView, imageFileName);
				videoCover.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public void setRmsgInfo(Rmsg rmsg){
		// A null rmsg is replaced by a placeholder with a fixed title, so it renders as a text
		// thumbnail.
		if (rmsg == null) {
			rmsg = new Rmsg();
			rmsg.setTitle("联信息");
		}
		//type 1 - Txt
		//type 2 - Image (Single Image or Multi-images)
		//type 4 - short video
		int type = 1;
		ArrayList<MediaResource> mediaList = rmsg.getMediaList();
		if (mediaList != null && !mediaList.isEmpty()) {
			MediaResource mediaRes = mediaList.get(0);
			if ((mediaRes.getFileType() == 1) || (mediaRes.getFileType() == 2)) {
				type = 2;
			} else if ((mediaRes.getFileType() == 5) || (mediaRes.getFileType() == 4)) {
				type = 4;
			}
		}
		String title = rmsg.getTitle();
		if (TextUtils.isEmpty(title)) title = rmsg.getContent();
		
		videoCover.setVisibility(View.GONE);
		imageFrame.setVisibility(View.GONE);
		bottomFrame.setVisibility(View.GONE);
		textFrame.setVisibility(View.GONE);
		
		switch(type){
			case 1:
				textFrame.setVisibility(View.VISIBLE);
				contentText.setText(title);
				contentText.setMaxLines(4);
				contentText.setMinLines(4);
				break;
			case 2:
				imageFrame.setVisibility(View.VISIBLE);
				// mediaList is non-empty here, because type becomes 2 only after that check.
				if(mediaList.get(0).getFileType() == 2){
					String imageFileName = ImageUrlUtil.getFileUrl(mediaList.get(0).getFilePath());
					ImageLoader2.getInstance().loadImageDefault(getContext(), imageView, imageFileName);
				}else{
					String imageFileName = ImageUrlUtil.getImageUrl(mediaList.get(0).getFilePath());
					ImageLoader2.getInstance().loadImage(getContext(), imageView, imageFileName);
				}
				break;
			case 3:
				textFrame.setVisibility(View.VISIBLE);
				bottomFrame.setVisibility(View.VISIBLE);
				contentText.setText(title);
				contentText.setMaxLines(3);
				contentText.setMinLines(3);
				break;
			case 4:
				imageFrame.setVisibility(View.VISIBLE);
				String imageFileName = ImageUrlUtil.getImageUrl(mediaList.get(0).getFileImagePath());
				ImageLoader2.getInstance().loadImage(context, imageView, imageFileName);
				videoCover.setVisibility(View.VISIBLE);
				break;
		}
	}
}
