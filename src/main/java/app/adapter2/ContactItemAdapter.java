/*
 * Fills each item_channel_detail_fan row from a CloudContact: the name view shows the contact's
 * name, and the logo view is bound with the whole contact.
 */
package app.adapter2;

import android.content.Context;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;

public class ContactItemAdapter extends AbsViewHolderAdapter<CloudContact> {

	public ContactItemAdapter(Context context) {
		super(context);
	}

	@Override
	public void convert(BaseViewHodler helper, CloudContact item) {
		TextView txtName = helper.getView(R.id.name);
		CusPersonLogoView img = helper.getView(R.id.logo);
		txtName.setText(item.getName());
		img.bindContact(item);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_channel_detail_fan;
	}
}
