// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.poi.PoiDetailResult: details of one place (the older form).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    public PoiDetailResult(ERRORNO error) {
        super(error);
    }
}
