/*
 * Feeds a city list view in which the hot cities come first, followed by cities sorted by their
 * sort letters, so one adapter position maps into one of two lists. The SectionIndexer methods
 * work with upper-case first letters (or '#') instead of a sections array, and getView uses them
 * to show a letter header only on the first row of each group. updateData swaps in new lists plus
 * optional search match offsets, which getView turns into a coloured span over each matched name.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;
import app.res2.ColorIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import model.CityItem;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	private List<CityItem> sortedCities = null; // 按索引排序的列表
	private List<CityItem> hotCities = null; // 热门城市列表
	private Context context;
	/**
	 * Number of characters coloured from each match start; it only matters while matchPositions is
	 * non-empty.
	 */
	private int highlightLength = 0;
	/**
	 * One match start offset per sorted city, read by the same index as sortedCities; an empty
	 * list turns highlighting off.
	 */
	private List<Integer> matchPositions = new ArrayList<Integer>();

	public CityListAdapter(Context context, List<CityItem> sortedCities, List<CityItem> hotCities) {
		this.context = context;
		this.sortedCities = sortedCities;
		this.hotCities = hotCities;
	}

	/**
	 * When matchPositions is non-empty it needs an entry for every index of sortedCities, because
	 * getView reads it by that index for each sorted row.
	 */
	public void updateData(List<CityItem> sortedCities, List<CityItem> hotCities, List<Integer> matchPositions,
			int highlightLength) {
		this.sortedCities = sortedCities;
		this.hotCities = hotCities;
		this.matchPositions = matchPositions;
		this.highlightLength = highlightLength;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both lists must be non-null; the total is hot rows plus sorted rows.
		return sortedCities.size() + hotCities.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 hot cities, position 2 is the last hot city and position 5 is sortedCities index
		// 2.
		if (position < hotCities.size()) {
			return hotCities.get(position);
		} else {
			return sortedCities.get(position - hotCities.size());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		// No section array is supplied; sections are handled as character codes by the two methods
		// below.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan over every sorted index (the bound equals sortedCities.size()); it returns
		// the first index whose upper-cased first sort letter equals the section code, or -1 if
		// none does. An empty sort string counts as character 35, which is '#'.
		for (int i = 0; i < getCount() - hotCities.size(); i++) {
			String sortStr = sortedCities.get(i).getSortLetters();
			char firstChar = StringUtil.isNotEmpty(sortStr) ? sortStr.toUpperCase().charAt(0) : (char) 35;
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The argument is an index into sortedCities, not an adapter position, which is why
		// getView passes position2.
		if (StringUtil.isNotEmpty(sortedCities.get(position).getSortLetters()))
			return sortedCities.get(position).getSortLetters().toUpperCase().charAt(0);
		else
			return 35;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Views are recycled through the ViewHolder tag, so every branch below sets each
			// visibility again instead of relying on the layout's defaults.
			convertView = LayoutInflater.from(context).inflate(LayoutIds.citysortlistview_item, null);
			holder.titleView = (TextView) convertView.findViewById(IdRes.title);
			holder.catalogView = (TextView) convertView.findViewById(IdRes.catalog);
			holder.descView = (TextView) convertView.findViewById(IdRes.tv_desc);
			holder.divider = convertView.findViewById(IdRes.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < hotCities.size()) {
			// Only the first hot row carries the header, and the divider is hidden wherever a
			// header is shown.
			if (position == 0) {
				holder.catalogView.setVisibility(View.VISIBLE);
				holder.catalogView.setText("热门城市");
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.catalogView.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}

			holder.titleView.setText(hotCities.get(position).getName());
			holder.descView.setVisibility(View.GONE);
			// descView is reset to GONE first and shown again only when the name equals the
			// contact address, so a recycled row never keeps a stale marker.
			if (hotCities.get(position).getName().equals(BaseApplication.getInstance().getContact2().getAddress())) {
				holder.descView.setVisibility(View.VISIBLE);
			}
		} else {
			int position2 = position - hotCities.size();
			CityItem mContent = sortedCities.get(position2);
			int section = getSectionForPosition(position2);
			// A header appears only on the first row of a letter group: with sorted names Anqing,
			// Beijing, Baoding, position2 2 gives section 'B', whose first index is 1, so row 2
			// gets a divider instead.
			if (position2 == getPositionForSection(section)) {
				holder.catalogView.setVisibility(View.VISIBLE);
				holder.catalogView.setText(mContent.getSortLetters());
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.catalogView.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}

			if (matchPositions.size() != 0) { // 模糊搜索
				ForegroundColorSpan redSpan = new ForegroundColorSpan(ColorIds.public_blue_6a70f8);
				SpannableStringBuilder stylebuilder = new SpannableStringBuilder(sortedCities.get(position2).getName());
				// The span runs from the match offset to offset plus highlightLength, and that
				// range has to lie inside the name, because setSpan throws when it does not.
				stylebuilder.setSpan(redSpan, matchPositions.get(position2),
						matchPositions.get(position2) + highlightLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.titleView.setText(stylebuilder);
			} else { // 普通加载
				holder.titleView.setText(sortedCities.get(position2).getName());
			}
			holder.descView.setVisibility(View.GONE);
			if (sortedCities.get(position2).getName().equals(BaseApplication.getInstance().getContact2().getAddress())) {
				holder.descView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one inflated row so findViewById runs only when a row is
	 * first inflated.
	 */
	static final class ViewHolder {
		TextView catalogView;
		TextView titleView;
		TextView descView;
		View divider;
	}
}
