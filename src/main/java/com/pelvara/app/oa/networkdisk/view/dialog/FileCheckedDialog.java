/*
 * Builds its whole layout in code in onCreate. A header row holds a title and a "完成" text that
 * dismisses the dialog. Below it, a fixed-height ListView uses a FileCheckedAdapter given the
 * files list and listener passed to the constructor. The window is then pinned to the bottom edge
 * at full width. The files list is held as given, not copied.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * The files chosen so far, shown from the bottom of the screen; each can be unchosen (the listener
 * is told, and the list keeps its rows so a file can be chosen again).
 */
public class FileCheckedDialog extends Dialog {

    private final List<CommonFileModel> files;
    private final FileCheckedAdapter.OnFileCheckedChangeListener listener;

    public FileCheckedDialog(Context context, int theme, List<CommonFileModel> files,
                             FileCheckedAdapter.OnFileCheckedChangeListener listener) {
        super(context, theme);
        this.files = files;
        this.listener = listener;
    }

    /**
     * Converts dp to pixels for the current screen and truncates: at density 1.5, dp(15) is 22.5
     * and becomes 22.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since requesting a window feature after content has been
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(15), dp(12), dp(15), dp(12));
        TextView title = new TextView(getContext());
        title.setText("已选文件");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(Color.parseColor("#333333"));
        // A zero width with weight 1 lets the title take all the space left of the close text.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(getContext());
        close.setText("完成");
        close.setTextColor(Color.parseColor("#289bf0"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(close);
        root.addView(header);

        ListView listView = new ListView(getContext());
        listView.setAdapter(new FileCheckedAdapter(getContext(), files, listener));
        // The list is 360 dp high whatever the number of files, for example 720 px at density 2;
        // longer lists scroll inside it.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(360)));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // setAttributes is what makes the changed width take effect on the window.
            window.setAttributes(params);
        }
    }
}
