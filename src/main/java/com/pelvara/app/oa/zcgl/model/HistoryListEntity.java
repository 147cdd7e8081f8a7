package com.pelvara.app.oa.zcgl.model;

public class HistoryListEntity {
}
