/*
 * Builds a four-tab filter bar for area, school, dorm and sort, where each tab is a FilterView
 * whose drop-down list is set up here. The constructors run init, which inflates the layout, finds
 * the tabs and wires each popup. It then starts two requests: one fills the area and sub-area
 * columns, the other fills the school list. A tap on any row marks that row, refreshes its
 * adapter, notifies the optional FilterChangeListener, writes the title on the tab and closes the
 * popup. Finishing an area choice stores its area code, clears the keyword and reloads schools,
 * which resets the school tab to its first, all-schools row.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.FilterModel;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter2.OptionAdapter;
import http.RequestListener;

public class FilterHeader extends LinearLayout {
    private Context context;
    private FilterView areaFilter, schoolFilter, dormFilter, sortFilter;

    private ListView areaList;
    private ListView districtList;
    /**
     * Backs districtList. It is cleared and refilled from districtsByArea whenever an area row is
     * tapped, and this same list object is handed to setData on every refresh.
     */
    private ArrayList<FilterModel> districtItems = new ArrayList<>(); // 右侧：子地区

    private OptionAdapter areaAdapter;
    private OptionAdapter districtAdapter;

    private ArrayList<FilterModel> areaItems = new ArrayList<>(); // 左侧：地区

    /**
     * Maps an area title to its sub-areas. Only areas whose response array is non-empty get an
     * entry, plus the all-areas placeholder with an empty list. A tap on an area with no entry, or
     * with an empty one, ends the choice at that area.
     */
    private HashMap<String, ArrayList<FilterModel>> districtsByArea = new HashMap<>();

    private ListView schoolList;
    private OptionAdapter schoolAdapter;
    private ArrayList<FilterModel> schoolItems = new ArrayList<>();

    private ListView dormList;
    private OptionAdapter dormAdapter;
    private ArrayList<FilterModel> dormItems = new ArrayList<>();

    private FilterChangeListener listener;
    /**
     * Query values for the next school request. Both start empty. In this class the keyword is
     * only ever set back to empty, and the area code follows the last final area or sub-area
     * choice.
     */
    private String keyword = "";
    private String areaCode = "";

    public FilterHeader(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void initExtras() {

    }

    /**
     * Builds the single-column school list. schoolItems is still empty at this point; loadSchools,
     * run later in initViews, adds the all-schools row and then the fetched schools.
     */
    private void initSchoolPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);

        schoolList = (ListView) popupView.findViewById(R.id.selectot_list);
        // Creating and attaching the adapter now means later request replies only have to reset
        // its data and notify.
        updateSchoolAdapter();

        schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flags only row i as selected before the adapter refresh, so the redrawn list
                // shows the new choice.
                markSelected(schoolItems, i);
                updateSchoolAdapter();
                if (listener != null) {
                    listener.onSchoolSelected(schoolItems.get(i));
                }
                schoolFilter.setFilterText(schoolItems.get(i).getTitle());

                schoolFilter.dismissPopup();
            }
        });
        schoolFilter.setPopupView(popupView);
    }

    /**
     * Order matters here. The four tabs must be found before the popup setup, because each setup
     * calls setPopupView on its tab. Each popup must create its ListView before its first adapter
     * update. The two requests start last, once every list that their replies refresh exists.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.filter_layout, this);
        /**
         * 地区
         * 学校
         * 宿舍
         * 排序
         */
        this.areaFilter = (FilterView) findViewById(R.id.filter_1);
        this.schoolFilter = (FilterView) findViewById(R.id.filter_2);
        this.dormFilter = (FilterView) findViewById(R.id.filter_3);
        this.sortFilter = (FilterView) findViewById(R.id.filter_4);
        initExtras();

        initAreaPopup();
        initSchoolPopup();
        initDormPopup();
        initSortPopup();
        getArea();//加载地区信息
        loadSchools(keyword, areaCode);
    }

    /**
     * Creates the adapter lazily on the first call and attaches it to areaList; later calls only
     * pass areaItems again and notify. areaList must already exist, which initAreaPopup ensures.
     */
    private void updateAreaAdapter() {
        if (areaAdapter == null) {
            areaAdapter = new OptionAdapter(context);
            areaAdapter.setData(areaItems);
            areaList.setAdapter(areaAdapter);
            areaAdapter.notifyDataSetChanged();
        } else {
            areaAdapter.setData(areaItems);
            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same lazy create-then-refresh pattern, for the sub-area column.
     */
    private void updateDistrictAdapter() {
        if (districtAdapter == null) {
            districtAdapter = new OptionAdapter(context);
            districtAdapter.setData(districtItems);
            districtList.setAdapter(districtAdapter);
            districtAdapter.notifyDataSetChanged();
        } else {
            districtAdapter.setData(districtItems);
            districtAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern for the dorm list; dormList must be created first.
     */
    private void updateDormAdapter() {
        if (dormAdapter == null) {
            dormAdapter = new OptionAdapter(context);
            dormAdapter.setData(dormItems);
            dormList.setAdapter(dormAdapter);
            dormAdapter.notifyDataSetChanged();
        } else {
            dormAdapter.setData(dormItems);
            dormAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern for the school list; called both from the tap handler and from request replies.
     */
    private void updateSchoolAdapter() {
        if (schoolAdapter == null) {
            schoolAdapter = new OptionAdapter(context);
            schoolAdapter.setData(schoolItems);
            schoolList.setAdapter(schoolAdapter);
            schoolAdapter.notifyDataSetChanged();
        } else {
            schoolAdapter.setData(schoolItems);
            schoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the select flag to true on the row at position and to false on every other non-null
     * row; null rows are skipped. For three rows and position 1 the flags become false, true,
     * false. A position outside the list clears them all.
     */
    private void markSelected(ArrayList list, int position) {
        for (int i = 0; i < list.size(); i++) {
            FilterModel f = (FilterModel) list.get(i);
            if (f != null) f.setSelect(i == position);
        }
    }

    /**
     * Synchronously resets the list to a single selected all-schools row, then asks RoomApi for
     * schools matching the keyword and area code. Because the placeholder is added before the
     * request and replies only append, index 0 is always the all-schools row, and the area tap
     * handlers rely on this.
     */
    private void loadSchools(String keyword, String areacode) {
        schoolItems.clear();
        schoolItems.add(new FilterModel("所有学校", 0, true));

        RoomApi.searchSchool(keyword, areacode, new RequestListener() {
            @Override
            public void onSuccess(Object tag, String json) {
                try {
                    // A reply is used only when its ok flag is true; the entries of data.list are
                    // then turned into school models and appended after the placeholder. Otherwise
                    // the code and msg are logged.
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code"); //错误结果码
                    if (ok) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray sdArray = data.optJSONArray("list");
                        // A missing or empty list still reaches the adapter refresh below, so only
                        // the all-schools row is shown.
                        if (sdArray != null && sdArray.length() > 0) {
                            for (int i = 0; i < sdArray.length(); i++) {
                                JSONObject obj = sdArray.getJSONObject(i);
                                FilterModel model = FilterModel.filterModelSchool(obj);
                                schoolItems.add(model);
                            }
                        }
                        updateSchoolAdapter();
                    } else {
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {

            }
        });
    }

    private void init() {
        initViews();//渲染
    }

    /**
     * 初始化地区选项
     */
    private void initAreaPopup() {
        // Two-column popup: areaList on the left, and districtList on the right showing the
        // sub-areas of the tapped area.
        View popupView = LayoutInflater.from(context).inflate(R.layout.filter_list_two_popupwindow, null);

        areaList = (ListView) popupView.findViewById(R.id.selectot_list_one);
        districtList = (ListView) popupView.findViewById(R.id.selectot_list_two);
        // Seeds a selected all-areas row with an empty sub-area list. Until getArea answers, the
        // popup shows that single row, and tapping it completes the area choice at once.
        areaItems.add(new FilterModel("全部地区", 0, true));
        ArrayList<FilterModel> models = new ArrayList<>();
        districtsByArea.put("全部地区", models);

        districtItems.addAll(districtsByArea.get("全部地区"));
        updateAreaAdapter();
        updateDistrictAdapter();

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                markSelected(areaItems, i);
                updateAreaAdapter();

                // The lookup goes by title, so area titles act as keys. An area for which getArea
                // stored no array yields null here.
                ArrayList<FilterModel> districts = districtsByArea.get(areaItems.get(i).getTitle());
                districtItems.clear();
                // areas without sub-areas have no entry in the map
                if (districts != null) {
                    districtItems.addAll(districts);
                }
                // Scrolls the sub-area column back to its first row for the new area.
                districtList.setSelection(0);
                updateDistrictAdapter();
                // With no sub-areas, the area itself is the final choice: the tab shows it, the
                // popup closes and schools reload for its area code. An area that has sub-areas
                // keeps the popup open for a second tap in the right column.
                if (districts == null || districts.size() <= 0) {
                    if (listener != null) {
                        listener.onAreaSelected(areaItems.get(i));
                    }
                    areaFilter.setFilterText(areaItems.get(i).getTitle());
                    areaFilter.dismissPopup();

                    //对学校模块进行初始化
                    areaCode = areaItems.get(i).getAreacode();
                    keyword = "";
                    // loadSchools resets schoolItems before returning, so get(0) just below is the
                    // all-schools row, not a fetched school; the listener and the school tab are
                    // both reset to it.
                    loadSchools(keyword, areaCode);
                    if (listener != null) {
                        listener.onSchoolSelected(schoolItems.get(0));
                    }
                    schoolFilter.setFilterText(schoolItems.get(0).getTitle());
                }
            }
        });

        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A sub-area tap always ends the choice. It is reported through onAreaSelected
                // just like a top-level area, and its area code drives the same school reload and
                // reset to the all-schools row.
                markSelected(districtItems, i);
                updateDistrictAdapter();
                if (listener != null) {
                    listener.onAreaSelected(districtItems.get(i));
                }
                areaFilter.setFilterText(districtItems.get(i).getTitle());
                areaFilter.dismissPopup();

                areaCode = districtItems.get(i).getAreacode();
                keyword = "";
                loadSchools(keyword, areaCode);
                if (listener != null) {
                    listener.onSchoolSelected(schoolItems.get(0));
                }
                schoolFilter.setFilterText(schoolItems.get(0).getTitle());
            }
        });
        areaFilter.setPopupView(popupView);//为view增加了筛选条件的option
    }

    /**
     * Expects data to be an object whose keys are area titles and whose values are arrays of
     * sub-areas. Each non-empty key becomes a title-only row appended after the all-areas row, in
     * the order the JSONObject iterator yields them.
     */
    private void getArea() {
        RoomApi.getArea(new RequestListener() {
            @Override
            public void onSuccess(Object tag, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code"); //错误结果码
                    if (ok) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        Iterator iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            if (!TextUtils.isEmpty(key)) {
                                FilterModel areaModel = new FilterModel();
                                areaModel.setTitle(key);
                                areaItems.add(areaModel);

                                JSONArray array = data.optJSONArray(key);
                                // A key whose array is missing or empty gets no map entry, so
                                // tapping that area selects it directly.
                                if (array != null && array.length() > 0) {
                                    ArrayList<FilterModel> list = new ArrayList<FilterModel>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonSchool = array.getJSONObject(i);
                                        FilterModel st = FilterModel.filterModelArea(jsonSchool);
                                        list.add(st);
                                    }
                                    districtsByArea.put(key, list);
                                }
                            }
                        }
                        // Both adapters refresh once, after every key has been read. districtItems
                        // is not touched here, so the right column keeps its current rows.
                        updateAreaAdapter();
                        updateDistrictAdapter();
                    } else {
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
            }
        });
    }

    /**
     * 初始化宿舍选项
     */
    private void initDormPopup() {
        // Fixed dorm list with no request behind it; the first row starts selected.
        View popupView = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);

        dormList = (ListView) popupView.findViewById(R.id.selectot_list);
        dormItems.add(new FilterModel("所有宿舍", 0, true));
        dormItems.add(new FilterModel("女宿舍", 2, false));
        dormItems.add(new FilterModel("男宿舍", 1, false));
        updateDormAdapter();

        dormList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                markSelected(dormItems, i);
                updateDormAdapter();
                if (listener != null) {
                    listener.onDormSelected(dormItems.get(i));
                }
                dormFilter.setFilterText(dormItems.get(i).getTitle());

                dormFilter.dismissPopup();
            }
        });
        dormFilter.setPopupView(popupView);
    }

    /**
     * 初始排序选项
     */
    private void initSortPopup() {
        // The sort options are fixed, so the list and the adapter stay local finals captured by
        // the click listener rather than fields. The first row starts selected.
        View popupView = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);
        ListView sortList = (ListView) popupView.findViewById(R.id.selectot_list);

        final ArrayList<FilterModel> sortItems = new ArrayList<FilterModel>();
        sortItems.add(new FilterModel("智能排序", 1, true));
        sortItems.add(new FilterModel("距离我近", 2, false));
        sortItems.add(new FilterModel("评价最高", 3, false));
        sortItems.add(new FilterModel("威望最高", 4, false));
        sortItems.add(new FilterModel("人气最高", 5, false));
        sortItems.add(new FilterModel("人数最多", 6, false));

        final OptionAdapter sortAdapter = new OptionAdapter(context);
        sortAdapter.setData(sortItems);
        sortList.setAdapter(sortAdapter);
        sortAdapter.notifyDataSetChanged();

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                markSelected(sortItems, i);
                sortAdapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSortSelected(sortItems.get(i));
                }
                sortFilter.setFilterText(sortItems.get(i).getTitle());
                sortFilter.dismissPopup();
            }
        });
        sortFilter.setPopupView(popupView);
    }

    /**
     * Optional. Every callback site checks for null, so choices made before this call are not
     * reported.
     */
    public void setOnFilterChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen row for each tab. onAreaSelected gets either a top-level area that has
     * no sub-areas or a sub-area.
     */
    public interface FilterChangeListener {
        public void onAreaSelected(FilterModel item);

        public void onSchoolSelected(FilterModel item);

        public void onDormSelected(FilterModel item);

        public void onSortSelected(FilterModel item);
    }

    /**
     * Android uses this constructor when inflating from XML. All three constructors store the
     * context before init, because every view and adapter is built from it.
     */
    public FilterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FilterHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
}
