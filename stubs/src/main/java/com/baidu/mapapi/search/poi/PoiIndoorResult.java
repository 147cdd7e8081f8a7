// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.poi.PoiIndoorResult: places found inside a building.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    public PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}
