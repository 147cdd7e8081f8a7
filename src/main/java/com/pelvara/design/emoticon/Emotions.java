/*
 * Pairs a drawable id with the text code the grid inserts and matches.
 */
package com.pelvara.design.emoticon;

/**
 * 表情封装类
 */
public class Emotions {
    public int resId;
    public String code;

    public Emotions(int resId, String code) {
        this.resId = resId;
        this.code = code;
    }

}
