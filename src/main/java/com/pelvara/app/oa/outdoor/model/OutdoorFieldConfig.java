package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * Display rule for one outdoor form field. Both flags hold 0 or 1.
 */
public class OutdoorFieldConfig implements Serializable{
    public int show;//是否显示 0隐藏 1显示
    public int mustFull;//是否必填 0非必填 1必填
}
