/*
 * Flat set of string fields for a collected chat message, covering text, voice, image and location
 * kinds; every value, including sizes and coordinates, is kept as text.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Description: msg对象
 */

@JsonSerializable
public class CollectionMsgObject implements Serializable {
    public String title;
    public String text;
    public String duration; // 语音
    public String url;
    public String length;
    public String name;
    public String id;
    public String audioType;
    public String datetime;
    public String width;
    public String height;
    public String content;
    public String image;    // 图片
    public String lati; // 位置
    public String longi;
}
