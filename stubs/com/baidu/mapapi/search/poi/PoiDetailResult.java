// Stand-in for the Baidu search SDK's PoiDetailResult (SDK not served).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
