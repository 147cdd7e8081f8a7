/*
 * Draws one Link's text and reports taps on it. Both colours are settled once, in the constructor.
 * The movement method sets the touched flag, and after it invalidates the view, updateDrawState
 * paints the pressed look. On a tap or long press, the text handed to the listener is cut from the
 * view's text at this span's own position; the link's text is the fallback.
 */
package com.pelvara.design.link;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * The span of one {@link Link} in a text: drawn in the link's colour, shaded while pressed, and
 * telling the link's listener the text it covers.
 */
public class TouchableSpan extends ClickableSpan {

    private final Link link;
    private boolean touched = false;
    private final int textColor;
    private final int highlightedColor;

    public TouchableSpan(TextView view, Link link) {
        this.link = link;
        // A colour of 0 means unset, so a link with neither colour set draws in DEFAULT_COLOR both
        // normally and while pressed.
        int color = link.getTextColor() == 0 ? Link.DEFAULT_COLOR : link.getTextColor();
        this.textColor = color;
        this.highlightedColor = link.getTextColorOfHighlightedLink() == 0 ? color : link.getTextColorOfHighlightedLink();
    }

    public Link getLink() {
        return link;
    }

    @Override
    public void onClick(View widget) {
        // With no listener set, a tap does nothing.
        if (link.getClickListener() != null) {
            link.getClickListener().onClick(clickedText(widget));
        }
    }

    /**
     * This is not an override of ClickableSpan; it runs only when some caller invokes it.
     */
    public void onLongClick(View widget) {
        if (link.getLongClickListener() != null) {
            link.getLongClickListener().onLongClick(clickedText(widget));
        }
    }

    /** @return the text under this span in the view */
    String clickedText(View widget) {
        if (widget instanceof TextView) {
            CharSequence text = ((TextView) widget).getText();
            if (text instanceof android.text.Spanned) {
                android.text.Spanned spanned = (android.text.Spanned) text;
                // Both are -1 when this span is not in the view's text. The fallback is then the
                // link's text, which is null for a pattern or range link.
                int start = spanned.getSpanStart(this);
                int end = spanned.getSpanEnd(this);
                if (start >= 0 && end >= start) {
                    return text.subSequence(start, end).toString();
                }
            }
        }
        return link.getText();
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs on every draw, so a change to touched shows after the view is invalidated.
        ds.setUnderlineText(link.isUnderlined());
        ds.setFakeBoldText(link.isBold());
        ds.setColor(touched ? highlightedColor : textColor);
        // The pressed background is the text colour at reduced alpha; the default colour with
        // alpha 0.20 gives a background alpha of 51.
        ds.bgColor = touched ? adjustAlpha(textColor, link.getHighlightAlpha()) : Color.TRANSPARENT;
        if (link.isBold()) {
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private static int adjustAlpha(int color, float factor) {
        // An opaque colour (alpha 255) with factor 0.20 gives round(51.0) = 51.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
