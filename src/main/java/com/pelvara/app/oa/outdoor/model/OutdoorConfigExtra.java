/*
 * Groups one field config object for each of six form fields; initTempField fills all six with
 * local defaults.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 外勤 额外配置项模型 : OutdoorConfigExtra
 */
public class OutdoorConfigExtra implements Serializable {
    public OutdoorFieldConfig title;        //标题
    public OutdoorFieldConfig copy;        //抄送
    public OutdoorFieldConfig report;       //上报
    public OutdoorFieldConfig relate;       //关联
    public OutdoorFieldConfig tag;         //标签
    public OutdoorFieldConfig describe;   //描述


    /**
     * 添加临时字段
     */
    public void initTempField() {
        // Replaces any configs already held, so calling it after configs are loaded discards them.
        // Every default sets mustFull to 1; only show differs.
        title = new OutdoorFieldConfig();
        title.mustFull = 1;
        title.show = 1;

        copy = new OutdoorFieldConfig();
        copy.mustFull = 1;
        copy.show = 1;

        // Report, relate and tag default to hidden with show 0, while title, copy and describe are
        // shown.
        report = new OutdoorFieldConfig();
        report.mustFull = 1;
        report.show = 0;

        relate = new OutdoorFieldConfig();
        relate.mustFull = 1;
        relate.show = 0;

        tag = new OutdoorFieldConfig();
        tag.mustFull = 1;
        tag.show = 0;

        describe = new OutdoorFieldConfig();
        describe.mustFull = 1;
        describe.show = 1;
    }
}
