// Stand-in for the Baidu search SDK's PoiResult (SDK not served).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> poiList;

    public PoiResult() {
    }

    /** The places a search found; none is RESULT_NOT_FOUND. */
    PoiResult(List<PoiInfo> found) {
        poiList = found;
        error = found.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<PoiInfo> getAllPoi() { return poiList; }
    public int getTotalPoiNum() { return poiList == null ? 0 : poiList.size(); }
}
