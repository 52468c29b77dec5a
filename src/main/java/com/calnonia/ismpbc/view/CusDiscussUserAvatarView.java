/*
 * Avatar view for a comment's sender. bindComment shows the sender through the base class, and
 * tapping this view or an optional second view opens the sender's personal page.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Comment;

public class CusDiscussUserAvatarView extends CusPersonLogoView {
	private Context context;

	public CusDiscussUserAvatarView(Context context) {
		super(context);
		this.context=context;
	}
	public CusDiscussUserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public CusDiscussUserAvatarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public void bindComment(final Comment comment,View selectView){
		// Without a sender nothing is bound, and any earlier click listeners stay as they were.
		if(null==comment.getSender()){
			return;
		}
		bindContact(comment.getSender());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论人头像点击
				ActivityNavigator.openPersonPage(context,comment.getSender().getAccountId());
			}
		});

		// The second view is optional; when one is given, it gets the same tap action.
		if(null!=selectView){
			selectView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//评论人头像点击
					ActivityNavigator.openPersonPage(context,comment.getSender().getAccountId());
				}
			});
		}

	}
}
