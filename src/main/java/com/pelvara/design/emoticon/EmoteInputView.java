/*
 * Emotion keyboard: a grid of Emotions whose clicks edit a linked EmoticonsEditText. A click on a
 * delete entry removes text before the cursor, and any other click inserts the entry's code at the
 * cursor; setting the text again makes the edit text turn codes into images. setEditText must be
 * called before clicks have any effect, since both paths do nothing while the edit text is null.
 */
package com.pelvara.design.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘
 */
public class EmoteInputView extends LinearLayout implements
        AdapterView.OnItemClickListener {

    private EmoticonsEditText mEEtView;
    private boolean mIsSelectedDefault;

    private List<Emotions> mEmoticons_Zem = new ArrayList<Emotions>();

    public EmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public EmoteInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list is stored before init runs because init hands it to the adapter; the other
     * constructors leave it empty.
     */
    public EmoteInputView(Context context, List<Emotions> emoticons) {
        super(context);
        mEmoticons_Zem = emoticons;
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.common_emotionbar, this);
        GridView gv = (GridView) findViewById(R.id.emotionbar_gv_display);
        gv.setOnItemClickListener(this);
        gv.setAdapter(new EmoteAdapter(getContext(), mEmoticons_Zem));
        mIsSelectedDefault = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The last position and every entry sharing its code delete; with the list built by
        // EmoticonsTextView.init the last one is the delete entry at index 73.
        if (position == mEmoticons_Zem.size() - 1 || TextUtils.equals(mEmoticons_Zem.get(position).code,
                mEmoticons_Zem.get(mEmoticons_Zem.size() - 1).code)) { // delete

            deleteEmotions();

        } else {
            String emote = null;

            if (mIsSelectedDefault) {
                emote = mEmoticons_Zem.get(position).code;
            }

            // Example: text "ab" with cursor 1 and code "[x]" becomes "a[x]b", and the cursor is
            // then placed at 4, just after the code.
            if (mEEtView != null && !TextUtils.isEmpty(emote)) {
                int curIndex = mEEtView.getSelectionStart();
                Editable edit = mEEtView.getText();
                edit.insert(curIndex, emote);
                // Setting the edited text back sends it through EmoticonsEditText.setText, which
                // adds the image spans; the cursor is then placed explicitly after the inserted
                // code.
                mEEtView.setText(edit);
                Editable text = mEEtView.getText();
                if (text != null) {
                    Selection.setSelection((Spannable) text, curIndex
                            + emote.length());
                }
            }
        }
    }

    public void setEditText(EmoticonsEditText eetView) {
        this.mEEtView = eetView;
    }

    /**
     * Removes a whole bracketed code when the character before the cursor is ']' and a '[' lies
     * after the last earlier ']'; otherwise removes one character. Example: "hi[smile]" with
     * cursor 9 gives leftStart 2 and leftEnd -1, so the text becomes "hi" with cursor 2.
     */
    public void deleteEmotions() {
        if (mEEtView != null) {
            int curIndex = mEEtView.getSelectionStart();
            // Nothing precedes the cursor, so there is nothing to delete, and curIndex - 1 below
            // would be out of range.
            if (curIndex == 0) {
                return;
            }
            String text = mEEtView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            String leftStr = text.substring(0, curIndex);
            String rightStr = text.substring(curIndex, text.length());
            String emote = text.substring(curIndex - 1, curIndex);

            int leftStart = leftStr.lastIndexOf("[");
            // Drops the ']' itself so that leftEnd finds only an earlier closing bracket.
            String sub = leftStr.substring(0, leftStr.length() - 1);
            int leftEnd = sub.lastIndexOf("]");

            if ("]".equals(emote) && leftStart > leftEnd && leftStart != -1) {

                String temp = leftStr.substring(0, leftStart);
                mEEtView.setText(temp + rightStr);
                Editable et = mEEtView.getText();
                if (et != null) {
                    Selection.setSelection((Spannable) et, leftStart);
                }
                return;
            }

            mEEtView.setText(leftStr.substring(0, curIndex - 1) + rightStr);
            Editable et = mEEtView.getText();
            if (et != null) {
                Selection.setSelection((Spannable) et, curIndex - 1);
            }
        }
    }
}
