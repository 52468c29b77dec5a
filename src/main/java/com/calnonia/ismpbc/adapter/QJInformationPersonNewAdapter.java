/*
 * Binds AldeRioMember items to a grid of person cells, where negative ids are special cells: -1 an
 * invite button, -2 a remove button, -3 left untouched. Real members get their contact logo, an
 * optional cover role from the home info, and a display name. A row click is forwarded to the
 * listener with the adapter position.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;

import java.util.ArrayList;

public class QJInformationPersonNewAdapter extends BaseQuickAdapter<AldeRioMember,BaseViewHolder> {

	private AldeRioInfo homeInfo;
	private OnItemClickListener itemClickListener;
	private Context context;

	public QJInformationPersonNewAdapter(Context context, ArrayList<AldeRioMember> data)
	{
		super(R.layout.item_qj_information_person,data);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder helper, AldeRioMember item) {
		CusPersonLogoView logoView = helper.getView(R.id.logo);
		ImageView iconTitleImg =helper.getView(R.id.iv_title);
		TextView contactName = helper.getView(R.id.tv_name);

		// Cleared first because recycled holders keep the previous member's name, and the special
		// cells set no text.
		contactName.setText("");
		if(item.getId()==-1) {
			logoView.showPlainLogo(R.drawable.icon_qj_info_invent);
			//邀请
			iconTitleImg.setVisibility(View.GONE);
		}else if(item.getId()==-2) {
			//移除
            logoView.showPlainLogo(R.drawable.icon_qj_info_remove);
            iconTitleImg.setVisibility(View.GONE);
        }else if(item.getId()==-3) {
			// 不处理
        }else {
            logoView.bindContact(item);
			// The cover role needs the home's privacy and creator aid, so it is skipped while
			// homeInfo is null.
			if (homeInfo!=null){
				logoView.setCoverRole( item.getLogoCoverType(homeInfo.getPrivacy(),homeInfo.getCreatorAid()));
			}

            contactName.setTextColor(context.getResources().getColor(R.color.public_txt_color_333333));
            contactName.setText(item.getNameConcernBackupConcernQuanNick(item.getHomeId()));
        }


		// The listener is read at bind time, so rows bound before setOnItemClickListener keep no
		// click handler until they are rebound.
		if (null != itemClickListener) {
			helper.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(helper.itemView, helper.getAdapterPosition());
				}
			});
		}

	}

	/**
	 * 提供点击回调接口
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	/**
	 * 提供点击回调方法的set方法
     */
	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}

}
