/*
 * Shows only the logo of each CloudContact in item_qj_info_remove_select_logo rows, and passes
 * taps with their position to an optional listener. The contact list belongs to the caller and is
 * held by reference.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.image.CircleImg;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;

public class LogoSelectAdapter extends RecyclerView.Adapter<LogoSelectAdapter.LogoViewHolder> {
	private LayoutInflater inflater;
	private ArrayList<CloudContact> contacts;
	private Context context;
	private LogoSelectAdapter.OnItemClickListener itemClickListener;

	public static class LogoViewHolder extends RecyclerView.ViewHolder {
		CircleImg logo;

		public LogoViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public void onBindViewHolder(final LogoViewHolder holder, final int position) {

		// Loads the contact's logo on every bind, replacing whatever a recycled holder last
		// showed.
		ImageLoader2.getInstance().loadImage(context, holder.logo, contacts.get(position).getLogo());
		// The click listener is installed only if one was set before this bind. Setting it later
		// affects only rows bound afterwards.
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
	public LogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.item_qj_info_remove_select_logo, parent, false);
		LogoViewHolder holder = new LogoViewHolder(view);
		holder.logo = (CircleImg) view.findViewById(R.id.logo);
		return holder;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(LogoSelectAdapter.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * The list is not copied, so the caller must notify the adapter after changing it.
	 */
	public LogoSelectAdapter(Context context, ArrayList<CloudContact> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.contacts = contacts;
	}

}
