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

    /** A page of places found: the page asked for, of the pages and places all the matches make. */
    public PoiResult(List<PoiInfo> allPoi, int currentPageNum, int totalPageNum, int totalPoiNum) {
        super(ERRORNO.NO_ERROR);
        this.allPoi = allPoi;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
        this.totalPoiNum = totalPoiNum;
    }

    /** The places of this page; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
