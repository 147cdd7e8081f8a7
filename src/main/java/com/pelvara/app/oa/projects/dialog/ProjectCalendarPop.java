/*
 * A full-width, wrap-height popup with two filter rows (board and principal), a reset button and a
 * confirm button. Clicks are forwarded to an OnPopSelectedClickListener. Text watchers hide each
 * value text while it is empty and show it once it has content. Reset notifies the listener and
 * then clears both texts, which hides them. Confirm notifies and dismisses.
 */
package com.pelvara.app.oa.projects.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class ProjectCalendarPop extends PopupWindow {

    private TextView boardText, principalText;
    /**
     * Public and also set through setListener. While it is null, every button click is ignored.
     */
    public OnPopSelectedClickListener listener;

    public ProjectCalendarPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A ColorDrawable of 0 is fully transparent, so only the inflated content is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // Dismiss on touches above the content, swallow touches below it and outside events
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The y coordinate is relative to the popup, so a negative value lies above the
                // content's top. Returning false lets touches inside the content reach its views.
                int height = (int) event.getY();
                int contentHeight = getContentView().getMeasuredHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (height < 0) {
                        ProjectCalendarPop.this.dismiss();
                        return true;
                    } else if (height > contentHeight) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        View contentView = LayoutInflater.from(context).inflate(R.layout.project_calendar_pop_layout, null);
        setContentView(contentView);
        boardText = (TextView) contentView.findViewById(R.id.board_txt);
        boardText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, whether from reset or from setBoard with an empty value, hides the
                // view. The watcher fires only on change, so the initial visibility comes from the
                // layout.
                boardText.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        principalText = (TextView) contentView.findViewById(R.id.principal_txt);
        principalText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                principalText.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        contentView.findViewById(R.id.board_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.principal_layout).setOnClickListener(clickListener);
        contentView.findViewById(R.id.reset).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ok).setOnClickListener(clickListener);
    }

    /**
     * The board text becomes visible only when the value is non-empty, through the watcher above.
     */
    public void setBoard(String board) {
        if (boardText != null) {
            boardText.setText(board);
        }
    }

    public void setPrincipal(String principal) {
        if (principalText != null) {
            principalText.setText(principal);
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Returning here also means reset leaves the texts as they are and confirm does not
            // dismiss.
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.board_layout:
                    listener.onBoardClick();
                    break;
                case R.id.principal_layout:
                    listener.onPrincipalClick();
                    break;
                case R.id.reset:
                    listener.onReset();
                    // The listener is notified before the texts are cleared, so it still sees the
                    // old values during onReset.
                    boardText.setText("");
                    principalText.setText("");
                    break;
                case R.id.ok:
                    listener.onConfirm();
                    // Only confirm dismisses the popup; the board and principal rows leave it
                    // open.
                    dismiss();
                    break;
            }
        }
    };

    public void setListener(OnPopSelectedClickListener listener) {
        this.listener = listener;
    }

    public interface OnPopSelectedClickListener {
        void onBoardClick();

        void onPrincipalClick();

        void onReset();

        void onConfirm();
    }
}
