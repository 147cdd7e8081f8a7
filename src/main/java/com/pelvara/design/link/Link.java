package com.pelvara.design.link;

import android.graphics.Color;

import java.util.regex.Pattern;

/**
 * A piece of text a {@link LinkBuilder} makes clickable: every occurrence of a word, every match
 * of a pattern, or one range of characters. It is drawn in its colour (underlined unless told
 * not to) and tells its listener the text tapped.
 */
public class Link {

    public static final int DEFAULT_COLOR = Color.parseColor("#33B5E5");
    public static final float DEFAULT_ALPHA = .20f;

    private String text;
    private Pattern pattern;
    private int start = -1;
    private int end = -1;
    private int textColor = 0;
    private int textColorOfHighlightedLink = 0;
    private float highlightAlpha = DEFAULT_ALPHA;
    private boolean underlined = true;
    private boolean bold = false;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;

    /** Tapped: told the text of the link. */
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    /** Long pressed: told the text of the link. */
    public interface OnLongClickListener {
        void onLongClick(String clickedText);
    }

    /** Copies a link, so one made from a pattern can stand for each of its matches. */
    public Link(Link link) {
        this.text = link.text;
        this.pattern = link.pattern;
        this.start = link.start;
        this.end = link.end;
        this.textColor = link.textColor;
        this.textColorOfHighlightedLink = link.textColorOfHighlightedLink;
        this.highlightAlpha = link.highlightAlpha;
        this.underlined = link.underlined;
        this.bold = link.bold;
        this.clickListener = link.clickListener;
        this.longClickListener = link.longClickListener;
    }

    /** Every occurrence of text. */
    public Link(String text) {
        this.text = text;
    }

    /** Every match of pattern. */
    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    /** The characters from start (included) to end (excluded) of the text. */
    public Link(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public Link setText(String text) {
        this.text = text;
        this.pattern = null;
        return this;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public Link setPattern(Pattern pattern) {
        this.pattern = pattern;
        this.text = null;
        return this;
    }

    public boolean isRange() {
        return text == null && pattern == null && start >= 0 && end >= start;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getTextColor() {
        return textColor;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColorOfHighlightedLink() {
        return textColorOfHighlightedLink;
    }

    public Link setTextColorOfHighlightedLink(int color) {
        this.textColorOfHighlightedLink = color;
        return this;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public Link setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
        return this;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public Link setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public Link setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }
}
