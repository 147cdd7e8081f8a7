package com.lanritor.file.view;

/**
 * A text put on a picture in the photo editor: its words, colour and place (picture coordinates of
 * its baseline start).
 */
public class TextInfo {
    public String text;
    public int color;
    public float x;
    public float y;
    public float textSize;

    public TextInfo(String text, int color, float x, float y, float textSize) {
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }
}
