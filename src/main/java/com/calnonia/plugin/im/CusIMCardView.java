/*
 * Compound card view that inflates cus_im_card_view into itself and shows a contact's logo, name,
 * account id and a title. It switches between two states. One is the card frame with its details.
 * The other is the bare "名片请求" info title that showCardRequest displays. Both setLogo overloads
 * and setNameView switch back to the card frame, and each constructor calls initView first so
 * every child reference is set before any setter runs.
 */
package com.calnonia.plugin.im;

import com.calnonia.ismpbc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.RoundedImageView;
import com.calnonia.util.ImageUrlUtil;

public class CusIMCardView extends RelativeLayout {
	private View cardFrame;

	private CusPersonLogoView logoView;
	private TextView nameView;
	private TextView idView;
	private TextView titleView;
	private RoundedImageView groupLogo;
	private TextView infoTitleView;
	private View meFrame;

	public CusIMCardView(Context context) {
		super(context);
		initView(context);
	}

	public CusIMCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CusIMCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.cus_im_card_view, this);

		@SuppressWarnings("unused")
		LinearLayout card_entity = (LinearLayout) findViewById(R.id.card_entity);
		meFrame = findViewById(R.id.card_frame_me);

		logoView = (CusPersonLogoView) findViewById(R.id.chat_card_logo_me);
		nameView = (TextView) findViewById(R.id.chat_card_contact_name_me);
		idView = (TextView) findViewById(R.id.chat_card_contact_account_id_me);
		titleView = (TextView) findViewById(R.id.chat_card_title_board_me);
		groupLogo = (RoundedImageView) findViewById(R.id.chat_card_group_logo_me);

		cardFrame = findViewById(R.id.cus_im_card_frame);
		infoTitleView = (TextView) findViewById(R.id.personal_info_card_title);
		// The info title starts hidden, and only showCardRequest makes it visible.
		infoTitleView.setVisibility(View.GONE);
	}

	public void showCardRequest() {
		cardFrame.setVisibility(View.GONE);
		infoTitleView.setVisibility(View.VISIBLE);
		// The text goes to titleView through setTitle, not to infoTitleView.
		setTitle("名片请求");
	}

	public void setIdView(long accountId) {
		// Concatenating with "" turns the number into text, for example 12345 becomes "12345".
		// TextView has no setText(long) overload.
		idView.setText(""+accountId);
	}

	public void setLogo(String url) {
		cardFrame.setVisibility(View.VISIBLE);
		infoTitleView.setVisibility(View.GONE);

		logoView.setVisibility(View.VISIBLE);
		// Loads the logo from the formatted URL with an id of 0 and no name, and hides groupLogo
		// so only the person logo shows.
		logoView.loadLogo(0L, null, ImageUrlUtil.formatImageUrl(url));
		groupLogo.setVisibility(View.GONE);
	}

	public void setLogo(CloudContact contact) {
		cardFrame.setVisibility(View.VISIBLE);
		infoTitleView.setVisibility(View.GONE);

		logoView.setVisibility(View.VISIBLE);
		// The contact supplies the logo data directly, with no URL formatting.
		logoView.bindContact(contact);
		groupLogo.setVisibility(View.GONE);
	}

	public void setNameView(String nickName) {
		cardFrame.setVisibility(View.VISIBLE);
		infoTitleView.setVisibility(View.GONE);
		nameView.setText(nickName);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void resetView() {

	}

	public void clearView() {

	}

	public void setReport(boolean b) {

	}

	public void setIdView(String idView) {
		// The string is shown exactly as given, with no formatting.
		this.idView.setText(idView);
	}
}
