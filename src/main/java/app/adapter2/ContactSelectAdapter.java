/*
 * Lists CloudContacts in a RecyclerView, each row showing a logo, a name and an optional delete
 * icon. Account ids -1 and -2 mark action rows, which show fixed drawables instead of a loaded
 * logo. A delete-mode flag decides which rows show the delete icon.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.image.CircleImg;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;

public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.ContactViewHolder> {
	private LayoutInflater inflater;
	private ArrayList<CloudContact> contacts;
	private Context context;
	private ContactSelectAdapter.OnItemClickListener itemClickListener;
	private boolean deleteMode = false;

	public static class ContactViewHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		CircleImg logo;
		ImageView deleteIcon;

		public ContactViewHolder(View itemView) {
			super(itemView);
		}
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public void onBindViewHolder(final ContactViewHolder holder, final int position) {
		// The color and logo are set in every branch because holders are recycled. Otherwise a row
		// that last showed -1 would keep its highlight color.
		if (contacts.get(position).getAccountId() == -1) {
			ImageLoader2.getInstance().loadResource(context, holder.logo, R.drawable.icon_qj_info_invent);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.public_txt_color_f0853d));
		} else if (contacts.get(position).getAccountId() == -2) {
			ImageLoader2.getInstance().loadResource(context, holder.logo, R.drawable.icon_qj_info_remove);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.public_txt_color_333333));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.public_txt_color_333333));
			ImageLoader2.getInstance().loadImage(context, holder.logo, contacts.get(position).getLogo());
		}
		holder.nameView.setText(contacts.get(position).getName());
		// Only contacts with an account id above zero get the icon, so the -1 and -2 rows never
		// show it, even in delete mode.
		if (deleteMode && contacts.get(position).getAccountId() > 0) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		// The click listener is attached only if it was set before this bind, and it reports the
		// position passed to this bind.
		if (itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.item_privacy_feed_person, parent, false);
		ContactViewHolder holder = new ContactViewHolder(view);
		holder.logo = (CircleImg) view.findViewById(R.id.logo);
		holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_del);
		holder.nameView = (TextView) view.findViewById(R.id.tv_name);
		return holder;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public ContactSelectAdapter(Context context, ArrayList<CloudContact> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept, not copied, so edits to it appear once the caller notifies
		// the adapter.
		this.contacts = contacts;
	}

	public void setItemClickListener(ContactSelectAdapter.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * This does not notify the adapter. The caller must refresh it for visible rows to show or
	 * hide the icon.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}
}
