// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.poi.PoiDetailSearchResult: details of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {

    public PoiDetailSearchResult(ERRORNO error) {
        super(error);
    }
}
