// Stand-in for the Baidu search SDK's PoiResult (SDK not served).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> poiList;

    public List<PoiInfo> getAllPoi() { return poiList; }
    public int getTotalPoiNum() { return poiList == null ? 0 : poiList.size(); }
}
