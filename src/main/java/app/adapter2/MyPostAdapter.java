/*
 * Fills list rows that each pair a subject with the description at the same index, and shows the
 * opposite view on one chosen row.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class MyPostAdapter extends ArrayAdapter<String> {

	private Context context;
	private String[] subjects;
	private String[] descriptions;
	private int nIndex = 0;

	public MyPostAdapter(Context context, String[] subjects, String[] descriptions,int index) {

		// The -1 resource id is never used because getView inflates its own layout. The subjects
		// array sets the count, so descriptions must have at least as many entries.
		super(context, -1, subjects);

		this.context = context;
		this.subjects = subjects;
		this.descriptions = descriptions;
		this.nIndex = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.item_publishdynamic_mypost, parent, false);

		RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.layout);
		TextView subjectView = (TextView) rowView.findViewById(R.id.subject);
		TextView descriptionView = (TextView) rowView.findViewById(R.id.description);
		ImageView oppositeView = (ImageView) rowView.findViewById(R.id.opposite);

		subjectView.setText(subjects[position]);
		descriptionView.setText(descriptions[position]);

		// Rows are inflated fresh on every call, so only the row at nIndex shows the marker and no
		// other row needs resetting.
		if(nIndex == position){
			oppositeView.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
