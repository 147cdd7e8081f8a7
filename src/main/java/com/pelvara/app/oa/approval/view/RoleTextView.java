/*
 * A text view that replaces tagged runs of its text with spans from registered parsers.
 * setRoleText scans the text once per parser, in the order the parsers were registered. Each
 * parser returns the style for the text between its start and end tags. convertViewToBitmap lets
 * parsers draw an offscreen view into an image.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RoleTextView extends AppCompatTextView {

    private List<TagParser> tags = new ArrayList<>();

    public RoleTextView(Context context) {
        super(context);
    }

    public RoleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The span covers the whole run, both tags included, so an ImageSpan hides the markup. For
     * example, "a<red>x</red>" gives start 1, end 7, body "x" and a span from 1 to 13. Start and
     * end searches advance separately, so the nth start tag is paired with the nth end tag. Empty
     * or null input returns without changing the current text.
     */
    public void setRoleText(String body) {
        if (TextUtils.isEmpty(body)){
            return;
        }
        SpannableString spannableString = new SpannableString(body);
        for (TagParser parser : tags) {
            int start, end;
            int nextSearchIndex = 0;
            int nextEndSearchIndex = 0;
            while ((start = body.indexOf(parser.getStartTag(), nextSearchIndex)) >= 0) {
                nextSearchIndex = start + 1;
                end = body.indexOf(parser.getEndTag(), nextEndSearchIndex);
                if (end < 0) {
                    break;
                }
                String text = body.substring(start + parser.getStartTag().length(), end);
                Log.d(RoleTextView.class.getSimpleName(), text);

                CharacterStyle imageSpan = parser.parse(text);
                spannableString.setSpan(imageSpan, start, end + parser.getEndTag().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                nextEndSearchIndex = end + 1;
            }
        }
        setText(spannableString);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addTagParser(TagParser parser) {
        tags.add(parser);
    }

    /**
     * Measures the view with no size limits, lays it out at its measured size and returns the
     * bitmap from its drawing cache, so the size read afterwards from the view matches the image.
     */
    public static Bitmap convertViewToBitmap(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Start and end tags are matched literally with indexOf, and parse receives only the text
     * between them.
     */
    public interface TagParser {
        String getStartTag();

        String getEndTag();


        CharacterStyle parse(String body);
    }


}
