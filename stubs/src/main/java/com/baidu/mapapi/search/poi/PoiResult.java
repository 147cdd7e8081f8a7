// Stand-in for Baidu Map SDK's com.baidu.mapapi.search.poi.PoiResult: one page of the places a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;
    private int currentPageNum;
    private int totalPageNum;
    private int totalPoiNum;

    public PoiResult() {
    }

    public PoiResult(ERRORNO error) {
        super(error);
    }

    /** The places of this page; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
