/*
 * Lets the user pick a city and returns its name in the "return_value" extra with RESULT_OK. The
 * cities come from a raw resource, and the screen adds an alphabet side bar, a search box and an
 * optional header row for the located city. bindViews reads the Intent flags, then initViews
 * builds the sorted city list, a second list from a string array resource, the adapter, the letter
 * index and every listener. Typing re-filters cityList through filterCities by name, full pinyin
 * or pinyin initials, sends the result to the adapter and hides the side bar. Side bar letters
 * scroll the list using the index built from the sorted cities.
 */
package com.calnonia.plugin.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.SideBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.sidebar.QuickSideBarBubbleView;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.CityListAdapter;
import app.location.LocationHelper;
import listener.SideBarListener;
import model.CityItem;
import app.res2.ArrayResources;
import app.res2.IdRes;
import app.res2.LayoutIds;
import app.res2.SoundResources;

public class SelectArea2Activity extends BaseActivity {
	private TextView addressText;
	private LinearLayout headerLayout;
	private View headerView;
	private CityListAdapter adapter;
	private Topbar mTop;

	/**
	 * Holds the date string array, not city names; its length is the offset added to side bar
	 * jumps.
	 */
	private String[] cityNames = null;
	private QuickSideBarBubbleView bubbleView;

	// 供搜索使用的cityList
	private List<CityItem> cityList;
	/**
	 * Items built from the date array; passed to the adapter alongside cityList, and sent again
	 * only when the search is empty.
	 */
	private List<CityItem> dateList = null;

	// 排序比较器
	private LetterComparator comparator;

	private SideBar sideBar;
	private EditText searchEdit;
	private RelativeLayout clearSearchButton;
	private ListView listView;
	/**
	 * When set, the first entry of the date array is skipped.
	 */
	private boolean excludeFirst = false;
	private boolean showLocate = false;

	@Override
	protected int getLayoutId2() {
		return LayoutIds.act_seclet_area2;
	}

	@Override
	protected void bindViews(View view) {
		// Both flags are read before initViews, which uses them.
		excludeFirst = getIntent().getBooleanExtra("is_not_have_buxian", false);
		showLocate = getIntent().getBooleanExtra("showLocateAddress", false);
		initViews();
	}

	/**
	 * 搜索事件
	 */
	private void filterCities(String query) {
		// 搜索事件
		String upperQuery = query.toUpperCase(Locale.getDefault());
		// 放搜索后的结果
		List<CityItem> fltList = new ArrayList<CityItem>();
		// For a non-empty query this list stays empty, so only matching cities are sent.
		List<CityItem> fltDList = new ArrayList<CityItem>();
		// For each match, in the order found, holds the character offset in the city name where
		// the highlight starts.
		List<Integer> matchStartIndexList = new ArrayList<Integer>();
		// Overwritten by every match, so the adapter gets the length from the last matching city,
		// or 0 when nothing matches.
		int matchCount = 0;
		if (TextUtils.isEmpty(upperQuery)) {// 输入框没有字符
			// The original list objects are passed on; sorting cityList again keeps its order
			// because it is already sorted by the same comparator.
			fltList = cityList;// 显示原始的所有数据
			fltDList = dateList;
		} else {// 输入框字符不为空
			fltList.clear();
			fltDList.clear();
			matchStartIndexList.clear();
			String nameStr = "";// 拼音
			String pinStr = "";// 拼音缩写
			for (CityItem city : cityList) {
				String name = city.getName();
				// Space-separated pinyin syllables whose first letters make up pinStr.
				String[] pinyinParts = CollectionUtil.getPinyin(name).split(" ");
				// The loop further down reads nameStr as space-separated pairs: a pinyin syllable
				// followed by its character.
				nameStr = CollectionUtil.getPinyinAndChars(name);// 将所有拼音组合起来

				// 每个城市重新拼出缩写
				pinStr = "";
				for (int i = 0; i < pinyinParts.length; i++) {
					String initial = pinyinParts[i].substring(0, 1);
					pinStr += initial;
				}

				// First tier: the query appears directly in the upper-cased name, and the match
				// must end within the name.
				if (name.toUpperCase(Locale.getDefault()).indexOf(upperQuery) >= 0
						&& name.toUpperCase(Locale.getDefault()).indexOf(upperQuery)
								+ upperQuery.length() <= name.length()) {
					matchStartIndexList.add(name.indexOf(upperQuery
							.toUpperCase()));
					fltList.add(city);
					matchCount = upperQuery.length();
				} else if (nameStr.indexOf(upperQuery) >= 0) {
					String[] nameTokens = nameStr.split(" ");
					for (int i = 0; i < nameTokens.length; i = i + 2) {
						if (nameTokens[i].indexOf(upperQuery) >= 0) {
							String matchedChar = nameTokens[i + 1];
							if (name.indexOf(matchedChar)>-1&&name.indexOf(matchedChar)+matchedChar.length()<=name.length()) {
								matchStartIndexList.add(name.indexOf(matchedChar));
								fltList.add(city);
								matchCount = matchedChar.length();
								break;
							}
						}
					}
				} else if (pinStr.indexOf(upperQuery) >= 0) {

					// Third tier: the query is found in the string of initials.
					int tokenIndex = pinStr.indexOf(upperQuery);// 在拼音缩写中的坐标
					// Initial k pairs with syllable token 2k and character token 2k+1; for
					// initials "BJ" and query "J", index 1 becomes token 3.
					tokenIndex = 2 * tokenIndex + 1;// 在nameStr中对应的坐标
					if (tokenIndex < nameStr.split(" ").length) {
						String matchedChar = nameStr.split(" ")[tokenIndex];
						// The highlight length here is the query length, one character per initial
						// typed.
						if (name.indexOf(matchedChar)>-1&&name.indexOf(matchedChar)+upperQuery.length()<=name.length()) {
							matchStartIndexList.add(name.indexOf(matchedChar));
							fltList.add(city);
							matchCount = upperQuery.length();
						}
					}
				}
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(fltList, comparator);
		// The adapter receives the sorted matches together with the start offsets and the
		// highlight length.
		adapter.updateData(fltList, fltDList, matchStartIndexList, matchCount);
	}

	/**
	 * 初始化listview界面
	 *
	 */
	private void initViews() {

		// The header holds the located-city row and the search box, and it is added as the list's
		// only header view.
		headerView = LayoutInflater.from(this).inflate(
				LayoutIds.select_area_header, null);
		headerLayout = (LinearLayout) headerView
				.findViewById(IdRes.ll_locate_address);

		addressText = (TextView) headerView.findViewById(IdRes.tv_locate_address);
		addressText.setText(LocationHelper.getMainMapCity(SelectArea2Activity.this));
		// The located-city row shows only when the Intent asks for it and a located city name
		// exists.
		if (showLocate && StringUtil.isNotEmpty(LocationHelper.getMainMapCity(SelectArea2Activity.this))) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns the located city directly, without a list tap.
				intent.putExtra("return_value", LocationHelper.getMainMapCity(SelectArea2Activity.this));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Created before any sort, since initViews and filterCities both use it.
		comparator = new LetterComparator();

		// 读取城市名称，并组成cityItem列表
		cityList = buildCityList(readCityNames());

		// 读取时间，并组成cityItem列表
		cityNames = getResources().getStringArray(ArrayResources.date);
		dateList = new ArrayList<CityItem>();
		// Each date array entry becomes an item that holds only a name and no sort letter.
		for (int i = 0; i < cityNames.length; i++) {
			if (excludeFirst && i == 0)
				continue;
			CityItem city = new CityItem();
			city.setName(cityNames[i]);
			dateList.add(city);
		}
		// 根据a-z进行排序
		Collections.sort(cityList, comparator);

		sideBar = (SideBar) findViewById(IdRes.sidrbar);
		bubbleView = (QuickSideBarBubbleView) findViewById(IdRes.sideBarBubble);

		TextView dialog = (TextView) findViewById(IdRes.dialog);
		mTop = (Topbar) findViewById(IdRes.topbar);
		mTop.setTitle(getIntent().getStringExtra("title"));
		mTop.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRightClick(View v) {
			}

			@Override
			public void onTitleClick(View v) {
			}
		});
		listView = (ListView) findViewById(IdRes.country_lvcountry);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Taps on the header are ignored; the single header shifts list positions by one,
				// so pos-1 is the adapter index.
				if (pos < listView.getHeaderViewsCount()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("return_value", ((CityItem)adapter.getItem(pos-1)).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		adapter = new CityListAdapter(this, cityList, dateList);
		// Built from the sorted cityList, so each letter's value is the index of its first city.
		HashMap<Character, Integer> sectionIndex = buildSectionIndex(cityList);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		sideBar.setIndexer(null, sectionIndex);
		sideBar.setOnTouchingLetterChangedListener(new SideBarListener() {

			@Override
			public void onTouchStateChanged(String letter, boolean show) {
				if (bubbleView != null) {
					// The bubble shows only while a real letter is touched; "#" or an empty letter
					// hides it.
					if (show && !"#".equals(letter)
							&& !TextUtils.isEmpty(letter)) {
						bubbleView.setVisibility(View.VISIBLE);
					} else {
						bubbleView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onTouchingLetterChanged(String letter, int position, float y) {
				int cityPosition = 0;
				// A null index, meaning no city has a sort letter, leaves the list where it is.
				if (sectionIndex != null) {
					Iterator<Map.Entry<Character, Integer>>  iter = sectionIndex.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Character, Integer> entry = iter.next();
						if (String.valueOf(entry.getKey()).equals(letter)) {
							// The city index is shifted by the date array length: if "B" starts at
							// city 3 and the array has 5 entries, position 8 is selected.
							cityPosition = entry.getValue()
									+ cityNames.length;
							break;
						}
					}

					// A letter that is not in the index selects position 0, the top of the list.
					listView.setSelection(cityPosition);
				}

				if (bubbleView != null) {
					bubbleView.setVisibility(View.VISIBLE);

					// "#" hides the bubble, "*" shows a star, and any other letter is drawn in it.
					if ("#".equals(letter)) {
						bubbleView.setVisibility(View.INVISIBLE);
					} else if ("*".equals(letter)) {
						bubbleView.showStar();
					} else {
						bubbleView.setLetter(letter);
					}

					bubbleView.setPositionY(y);
				}

			}
		});

		searchEdit = (EditText) headerView.findViewById(IdRes.EditText_Search);

		clearSearchButton = (RelativeLayout) headerView.findViewById(IdRes.btn_del_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// While a query is present the side bar is hidden; its index positions refer to
				// the unfiltered list.
				if (StringUtil.isNotEmpty(s.toString())) {
					clearSearchButton.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
				} else {
					clearSearchButton.setVisibility(View.INVISIBLE);
					sideBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every text change, including clearing to empty, re-runs filterCities, and an empty
			// query restores the full lists.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterCities(s.toString());
			}
		});

		clearSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearchButton.setVisibility(View.INVISIBLE);
				// Setting empty text fires onTextChanged, which restores the full list.
				searchEdit.setText("");
				KeyboardUtil.hideKeyboard(getApplicationContext(), searchEdit);
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtil.hideKeyboard(getApplicationContext(), searchEdit);
				// Returns false so the list still scrolls and handles taps after the keyboard is
				// hidden.
				return false;
			}
		});
	}

	protected HashMap<Character, Integer> buildSectionIndex(
			List<CityItem> array) {
		// Becomes true once any city has a non-empty sort letter; if none does, null is returned
		// and side bar jumps are skipped.
		boolean a0exist = false;
		for (int i = 0; i < array.size(); i++) {
			if (!array.get(i).getSortLetter().equals("")) {
				a0exist = true;
				break;
			}
		}

		if (a0exist) {
			return buildLetterIndex(array);
		}
		return null;
	}

	/**
	 * Helper method to build a a-z list index for the letters
	 */
	public static HashMap<Character, Integer> buildLetterIndex(
			List<? extends CityItem> array) {
		// Maps each letter to the first index where it appears, which on a sorted list is the
		// start of its section: cities sorted A, A, B give {A=0, B=2}.
		HashMap<Character, Integer> indexer = new HashMap<Character, Integer>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				char ch = array.get(i).getSortChar();
				// Any sort character outside A–Z is grouped under "#", keeping the first such
				// index.
				if (ch > 'Z' || ch < 'A') {
					ch = '#';
				}

				if (!indexer.containsKey(ch)) {
					indexer.put(ch, i);
				}
			}
		}
		return indexer;
	}

	/**
	 * 由城市名称组成cityItem列表
	 */
	private List<CityItem> buildCityList(String[] cityList) {
		List<CityItem> result = new ArrayList<CityItem>();
		for (int i = 0; i < cityList.length; i++) {
			CityItem city = new CityItem();
			city.setName(cityList[i]);

			// 取拼音首字母作为index
			String pinyin = CollectionUtil.getPinyin(cityList[i]);
			// A city whose pinyin is empty gets no sort letter.
			if (!StringUtil.isEmpty(pinyin) && pinyin.length() > 0) {
				pinyin = pinyin.substring(0, 1).toUpperCase();// 取第一个字母
				// Only a single capital A–Z becomes the section letter; anything else goes under
				// "#".
				if (pinyin.matches("[A-Z]")) {
					city.setSortLetter(pinyin.toUpperCase());
				} else {
					city.setSortLetter("#");
				}
			}

			result.add(city);
		}
		return result;
	}

	/**
	 * 读取城市列表资源，以逗号分隔
	 */
	public String[] readCityNames() {
		String allNames = "";
		String cityName = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources()
							.openRawResource(SoundResources.city)));
			while ((cityName = reader.readLine()) != null) {
				// Lines are joined without a separator and names are split only on commas, so a
				// name broken across lines is joined back together.
				allNames += cityName;
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return allNames.trim().split(",");
	}

	/*
	 * 按索引字母排序，"@"排在最前，"#"排在最后。
	 */
	class LetterComparator implements Comparator<CityItem> {

		@Override
		public int compare(CityItem lhs, CityItem rhs) {
			// Items with the same letter compare equal, and the stable sort keeps their input
			// order.
			if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
				return 0;
			}
			// With lhs "#" and rhs "B", this check passes but the inner one fails, so it returns 1
			// and "#" goes after "B".
			if (!(lhs.getSortLetter().equals("@"))
					&& !(rhs.getSortLetter().equals("#"))) {
				if (!(lhs.getSortLetter().equals("#"))
						&& !(rhs.getSortLetter().equals("@"))) {
					return lhs.getSortLetter().compareTo(rhs.getSortLetter());
				} else {
					return 1;
				}
			} else {
				// Reached when lhs is "@" or rhs is "#", so lhs goes first.
				return -1;
			}
		}
	}

}
